/*
 * Top-level serializable bean of a weather reply: error and status text, a date, and the geography
 * entry that holds the city data, the index list and the forecast list.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class WeatherResults implements Serializable {
    private String error;
    private String status;
    private String date;
    private WeatherGeography geography;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public WeatherGeography getGeography() {
        return geography;
    }

    public void setGeography(WeatherGeography geography) {
        this.geography = geography;
    }
}
