/*
 * Holds a present's id, name, picture, code, price, available count, shop type and the ids of its
 * shop and business. Only setters are declared, so values can be written through bean-style
 * setters but read back only by direct field access. Unlike the order beans beside it, the class
 * does not implement Serializable.
 */
package cn.welsavik.pojo;

public class ShopOrderPresent {
    private Integer id;
    private String presentName;
    private String presentPicure;
    private String presentCode;
    private Double presentPrice;
    private Integer shopId;
    private String shopType;
    private Integer businessId;
    /**
     * Wrapper type that stays null until set, so unboxing it to int throws NullPointerException.
     */
    private Integer presentAvailableNum;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPresentName(String presentName) {
        this.presentName = presentName;
    }

    public void setPresentPicure(String presentPicure) {
        this.presentPicure = presentPicure;
    }

    public void setPresentCode(String presentCode) {
        this.presentCode = presentCode;
    }

    public void setPresentPrice(Double presentPrice) {
        this.presentPrice = presentPrice;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public void setShopType(String shopType) {
        this.shopType = shopType;
    }

    public void setBusinessId(Integer businessId) {
        this.businessId = businessId;
    }

    public void setPresentAvailableNum(Integer presentAvailableNum) {
        this.presentAvailableNum = presentAvailableNum;
    }
}
