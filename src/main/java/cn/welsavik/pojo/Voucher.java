/*
 * Serializable bean for one voucher together with the business it belongs to. It holds the
 * voucher's name, state, denomination, validity window, code and credentials, plus the business's
 * name, address, coordinates and type. Values are stored exactly as set, and times and amounts are
 * kept as text, so any parsing or comparison happens where they are used.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class Voucher implements Serializable {
    private String name;
    /**
     * Kept as a String, so whether it falls after startTime depends on the text format the caller
     * supplies; nothing here checks the order.
     */
    private String endTime;
    private String state;
    private String phoneNumber;
    private String passWord;
    /**
     * The amount is stored as text, and no range or format is enforced here.
     */
    private String denomination;
    /**
     * Primitive boolean, so it reads false when never set, never null.
     */
    private boolean handsel;
    private String instruction;
    private String businessName;
    private String startTime;
    private String code;
    private String businessAddress;
    /**
     * Boxed, so a business without coordinates leaves both values null, and callers must check for
     * null before unboxing to double.
     */
    private Double businessLat;
    private Double businessLng;
    /**
     * The type id and the type text are held in separate fields, and this class does not keep them
     * in step.
     */
    private Integer businessZanTypeId;
    private String businessZanType;
    private Integer businessId;
    /**
     * Has a setter but no getter in this class.
     */
    private Integer id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getDenomination() {
        return denomination;
    }

    public void setDenomination(String denomination) {
        this.denomination = denomination;
    }

    public boolean isHandsel() {
        return handsel;
    }

    public void setHandsel(boolean handsel) {
        this.handsel = handsel;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBusinessAddress() {
        return businessAddress;
    }

    public void setBusinessAddress(String businessAddress) {
        this.businessAddress = businessAddress;
    }

    public Double getBusinessLat() {
        return businessLat;
    }

    public void setBusinessLat(Double businessLat) {
        this.businessLat = businessLat;
    }

    public Double getBusinessLng() {
        return businessLng;
    }

    public void setBusinessLng(Double businessLng) {
        this.businessLng = businessLng;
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

    public void setId(Integer id) {
        this.id = id;
    }
}
