/*
 * Serializable record with coordinates, title, address, two phone fields, an id, content, a time
 * string and an image string, each with a plain getter and setter. addTime is a String, so
 * ordering or comparing times needs the caller to parse it.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class Convenient implements Serializable {
    /**
     * lat and lng are boxed Doubles that are set independently. Either may be null, and unboxing a
     * null in arithmetic such as a distance calculation throws NullPointerException, so check both
     * first.
     */
    private Double lat;
    private Double lng;
    private String title;
    private String address;
    private String phone;
    private String telephone;
    private Integer id;
    private String addTime;
    private String content;
    private String clientSmallImage;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getClientSmallImage() {
        return clientSmallImage;
    }

    public void setClientSmallImage(String clientSmallImage) {
        this.clientSmallImage = clientSmallImage;
    }
}
