/*
 * Serializable bean for one index entry in a city's weather, holding four text fields that are set
 * through setters; this class offers no getters.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class WeatherIndex implements Serializable {
    private String title;
    private String zs;
    private String tipt;
    private String des;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setZs(String zs) {
        this.zs = zs;
    }

    public void setTipt(String tipt) {
        this.tipt = tipt;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
