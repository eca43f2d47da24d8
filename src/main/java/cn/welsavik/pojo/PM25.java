/*
 * Holds one air-quality reading: the AQI, NO2, SO2, PM2.5 and PM10 values as Integers and the name
 * of the primary pollutant.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class PM25 implements Serializable {
    private Integer aqi;
    private Integer no2;
    private Integer so2;
    /**
     * Every reading is an Integer, so a missing value stays null and callers unboxing to int must
     * check for null first. The underscored field names carry into the accessor names, as in
     * getPm2_5.
     */
    private Integer pm2_5;
    private Integer pm10;
    private String primary_pollutant;

    public Integer getAqi() {
        return aqi;
    }

    public void setAqi(Integer aqi) {
        this.aqi = aqi;
    }

    public Integer getNo2() {
        return no2;
    }

    public void setNo2(Integer no2) {
        this.no2 = no2;
    }

    public Integer getSo2() {
        return so2;
    }

    public void setSo2(Integer so2) {
        this.so2 = so2;
    }

    public Integer getPm2_5() {
        return pm2_5;
    }

    public void setPm2_5(Integer pm2_5) {
        this.pm2_5 = pm2_5;
    }

    public Integer getPm10() {
        return pm10;
    }

    public void setPm10(Integer pm10) {
        this.pm10 = pm10;
    }

    public void setPrimary_pollutant(String primary_pollutant) {
        this.primary_pollutant = primary_pollutant;
    }
}
