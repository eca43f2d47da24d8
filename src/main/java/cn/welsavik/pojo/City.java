/*
 * Serializable record of a city and its province, with a getter and setter for every field and no
 * logic. Province data is kept both as an id and as a name. Nothing here keeps the two in step, so
 * a caller that changes one must set the other itself. The Integer ids read as null until set.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class City implements Serializable {
    private String cityName;
    private String citySign;
    private Integer cityId;
    private String state;
    private Integer provinceId;
    private String provinceName;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCitySign() {
        return citySign;
    }

    public void setCitySign(String citySign) {
        this.citySign = citySign;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Integer getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(Integer provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }
}
