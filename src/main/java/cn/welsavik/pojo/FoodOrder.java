/*
 * Serializable data holder for one order, with flat fields for the member, amounts, delivery
 * contact, status strings and shop location, plus a list of FoodOrderItem lines, a CanYinShop and
 * a FoodActivity. Each accessor only reads or writes its own field; nothing is computed, validated
 * or kept consistent between fields.
 */
package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.List;

public class FoodOrder implements Serializable {
    private int memberId;
    private String memberName;
    private String message;
    /**
     * The primitive counts read 0 when never set, while the Double and String fields read null.
     */
    private int number;
    private int foodNumber;
    /**
     * Boxed, so a caller that unboxes getPrice or getTotal before they are set gets a
     * NullPointerException.
     */
    private Double price;
    /**
     * Stored as given; it is not derived from price, number or the item list.
     */
    private Double total;
    private String postAddress;
    private String postTel;
    /**
     * The time fields are plain strings; no parsing or format check happens here.
     */
    private String sfRemindTime;
    private String state;
    private String sellType;
    private String finishTime;
    private String isComment;
    private String orderTime;
    private String orderCode;
    /**
     * Held separately from canYinShop; setting one does not update the other.
     */
    private String shopPrivince;
    private String shopCity;
    private String shopBorough;
    private String shopAddress;

    /**
     * Java serialization writes this list and the two objects below along with the order, so each
     * must be serializable for writeObject to succeed; FoodOrderItem is.
     */
    private List<FoodOrderItem> foodOrderItem;
    private CanYinShop canYinShop;
    private FoodActivity foodActivity;

    public void setShopPrivince(String shopPrivince) {
        this.shopPrivince = shopPrivince;
    }

    public void setShopCity(String shopCity) {
        this.shopCity = shopCity;
    }

    public void setShopBorough(String shopBorough) {
        this.shopBorough = shopBorough;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public String getShopPrivince() {
        return shopPrivince;
    }

    public String getShopCity() {
        return shopCity;
    }

    public String getShopBorough() {
        return shopBorough;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this order.
     */
    public List<FoodOrderItem> getFoodOrderItem() {
        return foodOrderItem;
    }

    public void setFoodOrderItem(List<FoodOrderItem> foodOrderItem) {
        this.foodOrderItem = foodOrderItem;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public CanYinShop getCanYinShop() {
        return canYinShop;
    }

    public void setCanYinShop(CanYinShop canYinShop) {
        this.canYinShop = canYinShop;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getFoodNumber() {
        return foodNumber;
    }

    public void setFoodNumber(int foodNumber) {
        this.foodNumber = foodNumber;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public String getPostAddress() {
        return postAddress;
    }

    public void setPostAddress(String postAddress) {
        this.postAddress = postAddress;
    }

    public String getPostTel() {
        return postTel;
    }

    public void setPostTel(String postTel) {
        this.postTel = postTel;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSellType() {
        return sellType;
    }

    public void setSellType(String sellType) {
        this.sellType = sellType;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getIsComment() {
        return isComment;
    }

    public void setIsComment(String isComment) {
        this.isComment = isComment;
    }

    public String getSfRemindTime() {
        return sfRemindTime;
    }

    public void setSfRemindTime(String sfRemindTime) {
        this.sfRemindTime = sfRemindTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public FoodActivity getFoodActivity() {
        return foodActivity;
    }

    public void setFoodActivity(FoodActivity foodActivity) {
        this.foodActivity = foodActivity;
    }
}
