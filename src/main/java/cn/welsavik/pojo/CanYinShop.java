/*
 * Serializable data holder for a shop record. Its private fields are reached only through getters
 * and setters, with no logic, checks or defaults beyond Java's nulls. It links to goods through a
 * list of FoodWare and to one FoodActivity. A FoodWare can point back to a CanYinShop, so one
 * object graph may contain a cycle. Java serialization writes each shared object once and restores
 * such back-references on reading.
 */
package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.List;

public class CanYinShop implements Serializable {
    private String address;
    private String shopName;
    private String bussinessModel;
    private Integer id;
    /**
     * Boxed, so it reads as null until setDeliveryBase is called. The setter takes a primitive, so
     * once set the field can never return to null through this class.
     */
    private Double deliveryBase;
    private String deliveryTime;
    private String shopTime;
    /**
     * Holds the caller's list reference itself, not a copy.
     */
    private List<FoodWare> list;
    private FoodActivity foodActivity;
    private String shopAdv;
    private String startTime;
    private String endTime;
    private String shopPhoto;
    private String shopSmallPhoto;
    private String shopMiddlePhoto;
    private String shopLargePhoto;
    private String isOpenAlipay;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getBussinessModel() {
        return bussinessModel;
    }

    public void setBussinessModel(String bussinessModel) {
        this.bussinessModel = bussinessModel;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Double getDeliveryBase() {
        return deliveryBase;
    }

    /**
     * Auto-boxes the primitive argument. Passing a null Double, such as
     * setDeliveryBase(otherShop.getDeliveryBase()) when the other value was never set, throws
     * NullPointerException on unboxing before the body runs.
     */
    public void setDeliveryBase(double deliveryBase) {
        this.deliveryBase = deliveryBase;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getShopTime() {
        return shopTime;
    }

    public void setShopTime(String shopTime) {
        this.shopTime = shopTime;
    }

    /**
     * Returns the stored reference, so changes made through it, or through the list given to
     * setList, are seen by this shop.
     */
    public List<FoodWare> getList() {
        return list;
    }

    public void setList(List<FoodWare> list) {
        this.list = list;
    }

    public FoodActivity getFoodActivity() {
        return foodActivity;
    }

    public void setShopAdv(String shopAdv) {
        this.shopAdv = shopAdv;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setShopPhoto(String shopPhoto) {
        this.shopPhoto = shopPhoto;
    }

    public void setShopSmallPhoto(String shopSmallPhoto) {
        this.shopSmallPhoto = shopSmallPhoto;
    }

    public void setShopMiddlePhoto(String shopMiddlePhoto) {
        this.shopMiddlePhoto = shopMiddlePhoto;
    }

    public void setShopLargePhoto(String shopLargePhoto) {
        this.shopLargePhoto = shopLargePhoto;
    }

    public void setIsOpenAlipay(String isOpenAlipay) {
        this.isOpenAlipay = isOpenAlipay;
    }
}
