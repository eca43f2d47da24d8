/*
 * Serializable line of an order, holding the product reference and name, quantity, current and old
 * price, line total, state flags and the linked FoodWare and CanYinShop. Accessors read and write
 * single fields with no checks or derived values.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class FoodOrderItem implements Serializable {
    private Integer id;
    private String productId;
    /**
     * Stored boxed but read through getItemNumber as an int.
     */
    private Integer itemNumber;
    /**
     * Exposed through isSpecial and setSpecial, so JavaBeans introspection sees the property as
     * special.
     */
    private boolean isSpecial;  //是否是特价
    private Double itemPrice;
    private Double itemOldPrice;
    private String itemPoint;
    /**
     * Not computed from itemNumber and itemPrice; it holds whatever the setter was given.
     */
    private Double itemTotal;
    private String prouductName;
    private String productPic;
    private String itemState;
    private String itemIsOpenAlipay;
    private String productBuyType;

    /**
     * Both references are serialized with the item, so FoodWare and CanYinShop must be
     * serializable for writeObject to succeed.
     */
    private FoodWare foodWare;
    private CanYinShop shop;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Unboxes itemNumber, so calling this before setItemNumber, or after setItemNumber(null),
     * throws NullPointerException.
     */
    public int getItemNumber() {
        return itemNumber;
    }

    public Double getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(Double itemPrice) {
        this.itemPrice = itemPrice;
    }

    public Double getItemOldPrice() {
        return itemOldPrice;
    }

    public void setItemOldPrice(Double itemOldPrice) {
        this.itemOldPrice = itemOldPrice;
    }

    public boolean isSpecial() {
        return isSpecial;
    }

    public void setSpecial(boolean special) {
        isSpecial = special;
    }

    public Double getItemTotal() {
        return itemTotal;
    }

    public void setItemTotal(Double itemTotal) {
        this.itemTotal = itemTotal;
    }

    public String getItemPoint() {
        return itemPoint;
    }

    public void setItemPoint(String itemPoint) {
        this.itemPoint = itemPoint;
    }

    public String getProuductName() {
        return prouductName;
    }

    public void setProuductName(String prouductName) {
        this.prouductName = prouductName;
    }

    public String getProductPic() {
        return productPic;
    }

    public void setProductPic(String productPic) {
        this.productPic = productPic;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getItemState() {
        return itemState;
    }

    public void setItemState(String itemState) {
        this.itemState = itemState;
    }

    public FoodWare getFoodWare() {
        return foodWare;
    }

    public void setFoodWare(FoodWare foodWare) {
        this.foodWare = foodWare;
    }

    public void setItemNumber(Integer itemNumber) {
        this.itemNumber = itemNumber;
    }

    public String getItemIsOpenAlipay() {
        return itemIsOpenAlipay;
    }

    public void setItemIsOpenAlipay(String itemIsOpenAlipay) {
        this.itemIsOpenAlipay = itemIsOpenAlipay;
    }

    public CanYinShop getShop() {
        return shop;
    }

    public void setShop(CanYinShop shop) {
        this.shop = shop;
    }

    public String getProductBuyType() {
        return productBuyType;
    }

    public void setProductBuyType(String productBuyType) {
        this.productBuyType = productBuyType;
    }
}
