/*
 * Describes a shop with its name, id, address, opening time text, delivery base amount and owning
 * business id, and lists the Product items it sells. Product in turn holds a MenDianShop, so a
 * shop and its products can refer to each other.
 */
package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.List;

public class MenDianShop implements Serializable {
    private String shopName;
    private Integer shopId;
    /**
     * The field is a Double but setDeliveryBase takes a primitive double, so it is null until
     * first set and can never be set back to null; unboxing a null getter result throws a
     * NullPointerException.
     */
    private Double deliveryBase;
    private String time;
    private List<Product> productList;
    private String address;
    private String isOpenAlipay;
    private String shopAdv;
    private Integer businessId;

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public Integer getShopId() {
        return shopId;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public Double getDeliveryBase() {
        return deliveryBase;
    }

    public void setDeliveryBase(double deliveryBase) {
        this.deliveryBase = deliveryBase;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<Product> getProductList() {
        return productList;
    }

    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setIsOpenAlipay(String isOpenAlipay) {
        this.isOpenAlipay = isOpenAlipay;
    }

    public void setShopAdv(String shopAdv) {
        this.shopAdv = shopAdv;
    }

    public Integer getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Integer businessId) {
        this.businessId = businessId;
    }
}
