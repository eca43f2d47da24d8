/*
 * Serializable order line for a store purchase. It holds the product id, name, picture and code, a
 * market value string, sell and activity prices, the activity window, quantity, total, integral,
 * state flags and the linked MenDianShop. Each accessor reads or writes one field; no value is
 * derived or checked.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class MenDianOrderitem  implements Serializable  {

	/**
	 * Every field is boxed or a String, so each reads null until set.
	 */
	private Integer id;
	
	private Integer prodId;
    private String prodName;                //商品名称
    private String prodPicture;
    private String productCode;                //商品编号
    /**
     * Kept as a String, unlike the Double prices, so it cannot be used in arithmetic without
     * parsing.
     */
    private String marketValue;                //商品标准价格
    private String productBuyType;

    /**
     * Both prices are stored independently; nothing here chooses between them or checks whether
     * the activity window is current.
     */
    private Double prodSellPrice;            //原价
    private Double prodActivityPrice;        //现价，即活动价

    //活动时间
    private String prodActivityStartTime;    //活动开始时间
    /**
     * The window bounds are plain strings and are not parsed here.
     */
    private String prodActivityStopTime;

    private Integer itemNum;                //购买数量
    /**
     * Holds what the setter received; it is not computed from itemNum and either price.
     */
    private Double itemTotal;                //小计
    private Integer itemIntegral;            //积分
    private String itemState;                //状态
    private String itemIsOpenAlipay;
    /**
     * Serialized with the item, so MenDianShop must be serializable for writeObject to succeed.
     */
    private MenDianShop shop;                //商户信息

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getProdId() {
        return prodId;
    }

    public void setProdId(Integer prodId) {
        this.prodId = prodId;
    }

    public String getProdName() {
        return prodName;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public String getProdPicture() {
        return prodPicture;
    }

    public void setProdPicture(String prodPicture) {
        this.prodPicture = prodPicture;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getMarketValue() {
        return marketValue;
    }

    public void setMarketValue(String marketValue) {
        this.marketValue = marketValue;
    }

    public Double getProdSellPrice() {
        return prodSellPrice;
    }

    public void setProdSellPrice(Double prodSellPrice) {
        this.prodSellPrice = prodSellPrice;
    }

    public Double getProdActivityPrice() {
        return prodActivityPrice;
    }

    public void setProdActivityPrice(Double prodActivityPrice) {
        this.prodActivityPrice = prodActivityPrice;
    }

    public String getProdActivityStartTime() {
        return prodActivityStartTime;
    }

    public void setProdActivityStartTime(String prodActivityStartTime) {
        this.prodActivityStartTime = prodActivityStartTime;
    }

    public String getProdActivityStopTime() {
        return prodActivityStopTime;
    }

    public void setProdActivityStopTime(String prodActivityStopTime) {
        this.prodActivityStopTime = prodActivityStopTime;
    }

    public Integer getItemNum() {
        return itemNum;
    }

    /**
     * Accepts null and negative values alike.
     */
    public void setItemNum(Integer itemNum) {
        this.itemNum = itemNum;
    }

    public Double getItemTotal() {
        return itemTotal;
    }

    public void setItemTotal(Double itemTotal) {
        this.itemTotal = itemTotal;
    }

    public Integer getItemIntegral() {
        return itemIntegral;
    }

    public void setItemIntegral(Integer itemIntegral) {
        this.itemIntegral = itemIntegral;
    }

    public String getItemState() {
        return itemState;
    }

    public void setItemState(String itemState) {
        this.itemState = itemState;
    }

    public String getItemIsOpenAlipay() {
        return itemIsOpenAlipay;
    }

    public void setItemIsOpenAlipay(String itemIsOpenAlipay) {
        this.itemIsOpenAlipay = itemIsOpenAlipay;
    }

    public MenDianShop getShop() {
        return shop;
    }

    public void setShop(MenDianShop shop) {
        this.shop = shop;
    }

    public String getProductBuyType() {
        return productBuyType;
    }

    public void setProductBuyType(String productBuyType) {
        this.productBuyType = productBuyType;
    }
}
