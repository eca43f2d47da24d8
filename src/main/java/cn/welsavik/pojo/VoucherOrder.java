/*
 * Represents one voucher order: identifiers and code, the business and its type, voucher name and
 * state, worth and price strings, quantity, redemption window, remaining stock, the list of gifted
 * vouchers, and a flag for whether submission succeeded. Each private field has a getter and
 * setter that read or assign it directly, with no validation and no computed values. The submit
 * flag is the only field with an explicit initial value; the rest are null or 0 until set.
 */
package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 功能说明:  创赞券订单
 */
public class VoucherOrder implements Serializable{
    /**
     * Primitive int, so an order without an id reads as 0, unlike the nullable Integer ids below.
     */
    private int orderId; // 订单ID
    private String orderCode; // 订单编号
    private Integer businessId;  //商家ID
    private String businessName;//商家名称
    private String voucherName; // 创赞券名称
    private String orderState; // 订单状态
    /**
     * Worth and price values are Strings and no totals are computed here. orderPrice is stored as
     * given and is not derived from voucherNum and voucherWorth.
     */
    private String voucherWorth; // 赞券面值
    private String handselVoucherWorth; // 赠送赞券面值
    private String orderPrice; // 订单总价
    /**
     * Nullable Integer, and no check rejects zero or negative counts.
     */
    private Integer voucherNum;//购买了多少创赞券
    private String voucherStartTime; // 兑换开始时间
    private String voucherEndTime; // 兑换结束时间
    private List<HandselVoucher> vouchersList;//赠送创赞券列表
    private String businessZanType;//商家创赞类型名称
    private Integer businessZanTypeId;//商家创赞类型id
    /**
     * Nullable, so unboxing an unset stock value throws NullPointerException.
     */
    private Integer availableStock;//剩余库存
    //订单提交成功标识
    private boolean isSubmitSuccess=false;

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    /**
     * The explicit false matches Java's default for boolean, so a new order starts as not
     * submitted. Because of the is/set naming, JavaBeans introspection calls this property
     * submitSuccess.
     */
    public boolean isSubmitSuccess() {
        return isSubmitSuccess;
    }

    public void setSubmitSuccess(boolean submitSuccess) {
        isSubmitSuccess = submitSuccess;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public Integer getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Integer businessId) {
        this.businessId = businessId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getVoucherName() {
        return voucherName;
    }

    public void setVoucherName(String voucherName) {
        this.voucherName = voucherName;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getVoucherWorth() {
        return voucherWorth;
    }

    public void setVoucherWorth(String voucherWorth) {
        this.voucherWorth = voucherWorth;
    }

    public String getHandselVoucherWorth() {
        return handselVoucherWorth;
    }

    public void setHandselVoucherWorth(String handselVoucherWorth) {
        this.handselVoucherWorth = handselVoucherWorth;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public Integer getVoucherNum() {
        return voucherNum;
    }

    public void setVoucherNum(Integer voucherNum) {
        this.voucherNum = voucherNum;
    }

    public String getVoucherStartTime() {
        return voucherStartTime;
    }

    public void setVoucherStartTime(String voucherStartTime) {
        this.voucherStartTime = voucherStartTime;
    }

    public String getVoucherEndTime() {
        return voucherEndTime;
    }

    public void setVoucherEndTime(String voucherEndTime) {
        this.voucherEndTime = voucherEndTime;
    }

    public List<HandselVoucher> getVouchersList() {
        return vouchersList;
    }

    /**
     * Keeps the caller's list reference without copying, so outside edits to that list show
     * through getVouchersList.
     */
    public void setVouchersList(List<HandselVoucher> vouchersList) {
        this.vouchersList = vouchersList;
    }

    public String getBusinessZanType() {
        return businessZanType;
    }

    public void setBusinessZanType(String businessZanType) {
        this.businessZanType = businessZanType;
    }

    public Integer getBusinessZanTypeId() {
        return businessZanTypeId;
    }

    public void setBusinessZanTypeId(Integer businessZanTypeId) {
        this.businessZanTypeId = businessZanTypeId;
    }

    public Integer getAvailableStock() {
        return availableStock;
    }

    public void setAvailableStock(Integer availableStock) {
        this.availableStock = availableStock;
    }
}
