/*
 * Serializable record of a voucher: denomination, name, start and end time strings, a count in
 * num, a business id, name and two business type fields, plus a select flag. The denomination is a
 * String, so totals need parsing first. For example "5" and "10" must become numbers to sum to 15;
 * joining the strings gives "510". businessId here is an Integer, while FavorableMerchant stores
 * its businessId as a String.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class HandselVoucher implements Serializable {
    private String denomination;
    private String name;
    private String startTime;
    private String endTime;
    private Integer num;
    /**
     * Primitive flag that is false on construction; isSelect is its JavaBeans getter, so bean
     * tools see the property as select.
     */
    private boolean select;
    private Integer businessZanTypeId;
    private String businessZanType;
    private Integer businessId;
    private Integer id;
    private String businessName;

    public String getDenomination() {
        return denomination;
    }

    public void setDenomination(String denomination) {
        this.denomination = denomination;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public Integer getBusinessZanTypeId() {
        return businessZanTypeId;
    }

    public void setBusinessZanTypeId(Integer businessZanTypeId) {
        this.businessZanTypeId = businessZanTypeId;
    }

    public String getBusinessZanType() {
        return businessZanType;
    }

    public void setBusinessZanType(String businessZanType) {
        this.businessZanType = businessZanType;
    }

    public Integer getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Integer businessId) {
        this.businessId = businessId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }
}
