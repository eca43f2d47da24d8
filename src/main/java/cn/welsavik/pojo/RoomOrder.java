/*
 * Carries one room order as a mutable serializable bean: order code, state, shop, times, contact,
 * party size, room, line items and several text fields. Each value sits in a private field behind
 * plain accessors that do no validation and derive nothing. Times and the total are kept as
 * strings, so any parsing or arithmetic happens in callers.
 */
package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.List;

public class RoomOrder implements Serializable {
    private String orderCode;
    private String state;
    /**
     * Java serialization of a RoomOrder throws NotSerializableException if this field is non-null
     * and CanYinShop is not serializable.
     */
    private CanYinShop shop;
    private String startTime;
    private String createUser;
    private String telPhone;
    private Integer partInNum;
    private String roomName;
    /**
     * The getter returns this exact list reference and the setter stores the caller's list, so a
     * change made through any holder is seen by all of them.
     */
    private List<RoomOrderItem> roomOrderItem;
    private String diningTime;
    /**
     * Kept as text rather than summed from the items' totals, and nothing here keeps the two
     * consistent.
     */
    private String total;
    private String message;
    private String description;
    private String shopAddress;
    private String sellType;

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public CanYinShop getShop() {
        return shop;
    }

    public void setShop(CanYinShop shop) {
        this.shop = shop;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public void setTelPhone(String telPhone) {
        this.telPhone = telPhone;
    }

    public Integer getPartInNum() {
        return partInNum;
    }

    public void setPartInNum(Integer partInNum) {
        this.partInNum = partInNum;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public List<RoomOrderItem> getRoomOrderItem() {
        return roomOrderItem;
    }

    public void setRoomOrderItem(List<RoomOrderItem> roomOrderItem) {
        this.roomOrderItem = roomOrderItem;
    }

    public String getDiningTime() {
        return diningTime;
    }

    public void setDiningTime(String diningTime) {
        this.diningTime = diningTime;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Like setSellType, this setter has no matching getter, so the value can only be read back by
     * serialization or direct field access.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public void setSellType(String sellType) {
        this.sellType = sellType;
    }
}
