/*
 * Holds the fields of a business entry to submit: a two-level type choice (parent type id and type
 * id), a map position, a title, an address and two contact numbers. Accessors are plain, with no
 * checks, and every field is a reference type that starts as null.
 */
package cn.welsavik.pojo;

public class SubmitBussiness {
    private Integer servingFatherTypeId;
    private Integer servingTypeId;
    /**
     * Boxed Double, so an unset position stays null instead of 0.0, which is itself a valid
     * coordinate.
     */
    private Double lat;
    private Double lng;
    private String title;
    private String address;
    private String mobile;
    private String phone;

    public Integer getServingFatherTypeId() {
        return servingFatherTypeId;
    }

    public void setServingFatherTypeId(Integer servingFatherTypeId) {
        this.servingFatherTypeId = servingFatherTypeId;
    }

    public Integer getServingTypeId() {
        return servingTypeId;
    }

    public void setServingTypeId(Integer servingTypeId) {
        this.servingTypeId = servingTypeId;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
