/*
 * Holds one member's delivery address as a mutable bean: contact name and phone, the province,
 * city, district and street levels plus a free-text address, a default flag, and the row id and
 * owning member id. It is Serializable and Cloneable, and clone gives an editable copy that leaves
 * the original untouched.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class MemberAddress implements Serializable, Cloneable {
    private String realName;
    private String phone;
    private String province;
    private String city;
    private String district;
    private String street;
    private String address;
    /**
     * The default flag is a String, not a boolean, so callers compare its text; it is null until
     * set.
     */
    private String isDefault;
    private Integer id;
    private Integer memId;

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMemId(Integer memId) {
        this.memId = memId;
    }

    /** 复制一份地址（修改地址时提交的副本） */
    @Override
    public Object clone() {
        // Object.clone copies every field by reference, but all fields are String or Integer,
        // which are immutable, so setting a field on the copy never changes the original. The
        // class implements Cloneable, so CloneNotSupportedException cannot happen here and the
        // catch only rethrows it as an AssertionError.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
