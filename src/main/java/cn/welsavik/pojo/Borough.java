package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.List;

public class Borough implements Serializable {
    private Integer boroughId;
    private String isClickedVo;
    private List<Area> areas;
    private String borougName;
    private City city;
    private String boroughSign;
    private Integer cityId;

    public Integer getBoroughId() {
        return boroughId;
    }

    public void setBoroughId(Integer boroughId) {
        this.boroughId = boroughId;
    }

    public String getIsClickedVo() {
        return isClickedVo;
    }

    public void setIsClickedVo(String isClickedVo) {
        this.isClickedVo = isClickedVo;
    }

    public List<Area> getAreas() {
        return areas;
    }

    public void setAreas(List<Area> areas) {
        this.areas = areas;
    }

    public String getBorougName() {
        return borougName;
    }

    public void setBorougName(String borougName) {
        this.borougName = borougName;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public String getBoroughSign() {
        return boroughSign;
    }

    public void setBoroughSign(String boroughSign) {
        this.boroughSign = boroughSign;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }
}
