/*
 * Carries the details of one voucher offer: voucher identity, name, denomination and price
 * strings, stock, validity times, the issuing business with its location, address and type,
 * pictures, usage instructions, and a list of gift vouchers. There is no logic. Each private field
 * has a getter and setter that read or assign it directly, so values are whatever the caller set
 * and unset fields are null. Implementing Serializable means Java serialization also writes the
 * HandselVoucher list, which succeeds only if each element's class is serializable.
 */
package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 创赞券详情bean
 */
public class VoucherItem implements Serializable{

    private Integer vsId;
    private Integer vsVoucherId;            //创赞券id
    /**
     * Nullable Integer, and zero or negative values are not rejected.
     */
    private Integer vsGiveNumber;           //赠送给多少人
    private String vsVoucherName;           //创赞券名称
    private String vsEndTime;               //有效期
    /**
     * Denomination and price are held as Strings, so any arithmetic needs parsing by callers, and
     * this class accepts any text.
     */
    private String vsVoucherDenomination;
    private String vsVoucherPrice;
    /**
     * Nullable Integer, so unboxing an unset stock value throws NullPointerException.
     */
    private Integer vsVoucherAvailableStoc;
    /**
     * Start and end times are strings stored as given, with no ordering check. vsEndTime is a
     * separate field that is set independently.
     */
    private String vsVoucherStartTime;
    private String vsVoucherEndTime;
    /**
     * A single String for the gift voucher denominations, separate from handselVoucherList;
     * nothing keeps the two consistent.
     */
    private String vsHandselVoucherDenominations;
    private Integer vsBusinessId;
    private String vsBusinessName; //商家名称
    /**
     * vsVoucherPicture and vsVoucherListPicture are separate links, and setting one does not fill
     * the other.
     */
    private String vsVoucherPicture; //创赞券封面图片链接
    /**
     * Nullable Double coordinates that stay null until set, so any caller using them must handle
     * null.
     */
    private Double vsBusinessLat;//商家纬度
    private Double vsBusinessLng;//商家经度
    private String vsBusinessAddress;//商家地址
    /**
     * The type name and type id are set separately and never cross-checked here.
     */
    private String vsBusinessZanType;   // 商家赞类型名称
    private Integer vsBusinessZanTypeId;    //商家创赞类型id
    private String vsVoucherListPicture;//列表封面
    private String vsVoucherInstructions;//使用说明
    private List<HandselVoucher> handselVoucherList;//赠送创赞券列表

    public String getVsVoucherInstructions() {
        return vsVoucherInstructions;
    }

    public void setVsVoucherInstructions(String vsVoucherInstructions) {
        this.vsVoucherInstructions = vsVoucherInstructions;
    }

    public Integer getVsId() {
        return vsId;
    }

    public void setVsId(Integer vsId) {
        this.vsId = vsId;
    }

    public Integer getVsVoucherId() {
        return vsVoucherId;
    }

    public void setVsVoucherId(Integer vsVoucherId) {
        this.vsVoucherId = vsVoucherId;
    }

    public Integer getVsGiveNumber() {
        return vsGiveNumber;
    }

    public void setVsGiveNumber(Integer vsGiveNumber) {
        this.vsGiveNumber = vsGiveNumber;
    }

    public String getVsVoucherName() {
        return vsVoucherName;
    }

    public void setVsVoucherName(String vsVoucherName) {
        this.vsVoucherName = vsVoucherName;
    }

    public String getVsEndTime() {
        return vsEndTime;
    }

    public void setVsEndTime(String vsEndTime) {
        this.vsEndTime = vsEndTime;
    }

    public String getVsVoucherDenomination() {
        return vsVoucherDenomination;
    }

    public void setVsVoucherDenomination(String vsVoucherDenomination) {
        this.vsVoucherDenomination = vsVoucherDenomination;
    }

    public String getVsVoucherPrice() {
        return vsVoucherPrice;
    }

    public void setVsVoucherPrice(String vsVoucherPrice) {
        this.vsVoucherPrice = vsVoucherPrice;
    }

    public Integer getVsVoucherAvailableStoc() {
        return vsVoucherAvailableStoc;
    }

    public void setVsVoucherAvailableStoc(Integer vsVoucherAvailableStoc) {
        this.vsVoucherAvailableStoc = vsVoucherAvailableStoc;
    }

    public String getVsVoucherStartTime() {
        return vsVoucherStartTime;
    }

    public void setVsVoucherStartTime(String vsVoucherStartTime) {
        this.vsVoucherStartTime = vsVoucherStartTime;
    }

    public String getVsVoucherEndTime() {
        return vsVoucherEndTime;
    }

    public void setVsVoucherEndTime(String vsVoucherEndTime) {
        this.vsVoucherEndTime = vsVoucherEndTime;
    }

    public String getVsHandselVoucherDenominations() {
        return vsHandselVoucherDenominations;
    }

    public void setVsHandselVoucherDenominations(String vsHandselVoucherDenominations) {
        this.vsHandselVoucherDenominations = vsHandselVoucherDenominations;
    }

    public Integer getVsBusinessId() {
        return vsBusinessId;
    }

    public void setVsBusinessId(Integer vsBusinessId) {
        this.vsBusinessId = vsBusinessId;
    }

    public String getVsBusinessName() {
        return vsBusinessName;
    }

    public void setVsBusinessName(String vsBusinessName) {
        this.vsBusinessName = vsBusinessName;
    }

    public String getVsVoucherPicture() {
        return vsVoucherPicture;
    }

    public void setVsVoucherPicture(String vsVoucherPicture) {
        this.vsVoucherPicture = vsVoucherPicture;
    }

    public Double getVsBusinessLat() {
        return vsBusinessLat;
    }

    public void setVsBusinessLat(Double vsBusinessLat) {
        this.vsBusinessLat = vsBusinessLat;
    }

    public Double getVsBusinessLng() {
        return vsBusinessLng;
    }

    public void setVsBusinessLng(Double vsBusinessLng) {
        this.vsBusinessLng = vsBusinessLng;
    }

    public String getVsBusinessZanType() {
        return vsBusinessZanType;
    }

    public void setVsBusinessZanType(String vsBusinessZanType) {
        this.vsBusinessZanType = vsBusinessZanType;
    }

    public Integer getVsBusinessZanTypeId() {
        return vsBusinessZanTypeId;
    }

    public void setVsBusinessZanTypeId(Integer vsBusinessZanTypeId) {
        this.vsBusinessZanTypeId = vsBusinessZanTypeId;
    }

    public String getVsBusinessAddress() {
        return vsBusinessAddress;
    }

    public void setVsBusinessAddress(String vsBusinessAddress) {
        this.vsBusinessAddress = vsBusinessAddress;
    }

    public String getVsVoucherListPicture() {
        return vsVoucherListPicture;
    }

    public void setVsVoucherListPicture(String vsVoucherListPicture) {
        this.vsVoucherListPicture = vsVoucherListPicture;
    }

    public List<HandselVoucher> getHandselVoucherList() {
        return handselVoucherList;
    }

    /**
     * Stores the caller's list reference as is, so later edits to that list change this voucher's
     * gift list.
     */
    public void setHandselVoucherList(List<HandselVoucher> handselVoucherList) {
        this.handselVoucherList = handselVoucherList;
    }
}
