/*
 * Serializable record of a location. It keeps names and ids for province, city and borough, area
 * and areaId, plus street, a society id, a first-letter string, coordinates, an Address object and
 * a currentMem count. Names and ids for the same level are stored separately, such as cityId and
 * cityName. Nothing here checks that they match or that the levels nest. Member refers to a
 * Housing through its housing field and also keeps hoursingId and hoursing, so the same data can
 * exist in two places.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class Housing implements Serializable {
    private String cityName;
    /**
     * areaId and area are set independently, with no check that they agree.
     */
    private Integer areaId;
    private Integer boroughId;
    private Integer id;
    private String name;
    private String provinceName;
    private Integer provinceId;
    private Integer cityId;
    private String boroughName;
    private Integer societyId;
    private String area;
    private String firstLetter;
    /**
     * Java serialization writes this Address along with the Housing, so Address must be
     * serializable for that to succeed.
     */
    private Address address;
    /**
     * Boxed Doubles, null until set. Member keeps lat and lng as Strings, while these can be used
     * directly in arithmetic once checked for null.
     */
    private Double lat;
    private Double lng;
    /**
     * Boxed count where null and 0 are distinct: null means never set.
     */
    private Integer currentMem;
    private String street;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }

    public Integer getBoroughId() {
        return boroughId;
    }

    public void setBoroughId(Integer boroughId) {
        this.boroughId = boroughId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public Integer getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(Integer provinceId) {
        this.provinceId = provinceId;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public String getBoroughName() {
        return boroughName;
    }

    public void setBoroughName(String boroughName) {
        this.boroughName = boroughName;
    }

    public Integer getSocietyId() {
        return societyId;
    }

    public void setSocietyId(Integer societyId) {
        this.societyId = societyId;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Integer getCurrentMem() {
        return currentMem;
    }

    public void setCurrentMem(Integer currentMem) {
        this.currentMem = currentMem;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
