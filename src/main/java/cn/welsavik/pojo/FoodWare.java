/*
 * Serializable record of a single item: price and old price, a count in number, type id and name,
 * several picture strings, stock and flags. It carries shop details twice. One copy is the strings
 * shopName, shopSendTime, shopTime and isOpenAlipay. The other is a full CanYinShop reference,
 * whose list may contain this FoodWare. Nothing here keeps those copies, shopId and the referenced
 * shop in agreement, so code that changes one must update the others.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class FoodWare implements Serializable {
    private Integer id;
    /**
     * addCar, special and active are primitive flags: they start false and can never be null,
     * unlike the boxed fields around them.
     */
    private boolean addCar;
    private Integer number;
    /**
     * price and oldPrice are boxed Doubles and either may be null. A difference such as oldPrice
     * minus price (12.0 - 9.5 = 2.5) needs both checked first.
     */
    private Double price;
    /**
     * Held as a String, unlike CanYinShop's Double deliveryBase, so parse it before comparing it
     * with numeric amounts.
     */
    private String shopSendPrice;
    private String name;
    /**
     * shopId repeats canYinShop's id when both are set; the class does not enforce that.
     */
    private Integer shopId;
    private boolean special;
    private Double oldPrice;
    private String content;
    private String maxPicture;
    private Integer typeId;
    private String typeName;
    private String picture;
    private String productBuyType;
    private String isOpenAlipay;
    private String shopName;
    private String shopSendTime;
    private String shopTime;
    /**
     * stock and number are separate fields; no method here compares them or caps number at stock.
     */
    private Integer stock;
    private String smallPicture;
    private String mobilepicture;
    private String omnivorous;
    private Double comments;
    private boolean active;
    /**
     * Back-reference to a shop whose list may hold this object. Any recursive walk of the graph
     * must stop at one side or it loops. Java serialization copes because it writes each object
     * once.
     */
    private CanYinShop canYinShop;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * is-prefixed getters for primitive booleans follow the JavaBeans convention, so bean tools
     * see a property named addCar.
     */
    public boolean isAddCar() {
        return addCar;
    }

    public void setAddCar(boolean addCar) {
        this.addCar = addCar;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getShopSendPrice() {
        return shopSendPrice;
    }

    public void setShopSendPrice(String shopSendPrice) {
        this.shopSendPrice = shopSendPrice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getShopId() {
        return shopId;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public Double getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(Double oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMaxPicture() {
        return maxPicture;
    }

    public void setMaxPicture(String maxPicture) {
        this.maxPicture = maxPicture;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getProductBuyType() {
        return productBuyType;
    }

    public String getIsOpenAlipay() {
        return isOpenAlipay;
    }

    public void setIsOpenAlipay(String isOpenAlipay) {
        this.isOpenAlipay = isOpenAlipay;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopSendTime() {
        return shopSendTime;
    }

    public void setShopSendTime(String shopSendTime) {
        this.shopSendTime = shopSendTime;
    }

    public String getShopTime() {
        return shopTime;
    }

    public void setShopTime(String shopTime) {
        this.shopTime = shopTime;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
    }

    public void setSmallPicture(String smallPicture) {
        this.smallPicture = smallPicture;
    }

    public void setMobilepicture(String mobilepicture) {
        this.mobilepicture = mobilepicture;
    }

    public void setOmnivorous(String omnivorous) {
        this.omnivorous = omnivorous;
    }

    public void setComments(Double comments) {
        this.comments = comments;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public CanYinShop getCanYinShop() {
        return canYinShop;
    }

    public void setCanYinShop(CanYinShop canYinShop) {
        this.canYinShop = canYinShop;
    }
}
