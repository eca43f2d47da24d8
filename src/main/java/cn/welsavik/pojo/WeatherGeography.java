/*
 * Serializable bean for one city's weather: the city name, a pm25 value as text, a list of index
 * entries and a list of forecast entries.
 */
package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WeatherGeography implements Serializable {
    private String currentCity;
    private String pm25;
    /**
     * Both lists are typed as ArrayList, so their setters accept only that class, and they are
     * stored by reference.
     */
    private ArrayList<WeatherIndex> indexList;
    private ArrayList<WeatherData> dataList;

    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
    }

    public String getPm25() {
        return pm25;
    }

    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    public void setIndexList(ArrayList<WeatherIndex> indexList) {
        this.indexList = indexList;
    }

    public ArrayList<WeatherData> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<WeatherData> dataList) {
        this.dataList = dataList;
    }
}
