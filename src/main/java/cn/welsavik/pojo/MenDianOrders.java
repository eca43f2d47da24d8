/*
 * Holds one order as a mutable bean: order identifiers, links to the buyer, address and shop,
 * product, price and point figures, delivery contact fields, a run of time stamps kept as text,
 * and two query switches. Every field is private and is reached only through a matching getter and
 * setter that store or return the value unchanged, with no checks, conversions or derived values.
 * Wrapper-typed fields stay null until set, while the two int switches start at 0. Because the
 * class implements Serializable, whole instances can be written by Java serialization together
 * with the objects and lists they link to.
 */
package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * No constructor is declared, so the implicit no-argument one runs and every field begins at its
 * Java default; when the linked Member, address, shop, item or product objects are set,
 * serializing the order serializes them too, so their types must be serializable for that to
 * succeed.
 */
public class MenDianOrders implements Serializable{
	//订单编号
	private Integer id;
	private String orderCode;
	/**
	 * Every time value in this class is a plain String, so no format is enforced and comparing two
	 * of them compares text, not moments.
	 */
	private String memSendTime;// 商家发货时间
	private String memConfirmTime;// 会员确认收货时间
	private String sendTime;// 确认发货时间
	//连接会员信息，获取下单人的手机
	private Member member;
	//商品名
	private String productName;
	private String productPicture;
	//订单数量
	private Integer orderAmount;
	//商品单价
	private Double orderPrice;
	//订单总价
	private Double orderTotal;
	//交易积分
	private Integer orderIntegral;
	//交易状态
	private String orderState;
	//交易方式
	private String sellType;
	//会员地址
	private MemberAddress address;
	/**
	 * These delivery fields are kept apart from address; nothing in this class copies values
	 * between the two, so they can disagree unless a caller keeps them in step.
	 */
	private String tranProv;
	private String tranCity;
	private String tranArea;
	private String tranAddr;
	private String tranRealname;
	private String tranFamiTel;
	private String tranPhone;
	private String tranRemark;
	//配送时间
	private String startXiaTime;
	private String endXiaTime;
	private Integer arriveTime;
	private String orderXiatime;
	private String orderPaytime;
	private String orderPayManner;
	private String orderFinitime;
	// 催单次数
	private Integer expeditingCount;
	private String expeditingLastTime;// 催单最后一次时间
    private String confirmTime;
    /**
     * The setter stores the caller's list reference itself, so later changes to that list show
     * through getOrderitemList, and a list set to null stays null; products behaves the same way.
     */
    private List<MenDianOrderitem> orderitemList;
	private MenDianShop shop;
	private List<Product> products;
	/**
	 * Primitive, so a new instance reads 0 here, the value the trailing note ties to all orders,
	 * and unlike the Integer fields it can never be null.
	 */
	private int item_type; //判断获取本月还是全部的订单 0为所有    1为本月订单   2为快递订单
	/**
	 * Also a primitive int that starts at 0; the class only stores it and attaches no behaviour to
	 * any value.
	 */
	private int whether_hasten; //是否列出催单中的订单
	/**
	 * A plain String with no initializer, so it stays null until setMessage is called.
	 */
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getWhether_hasten() {
		return whether_hasten;
	}

	public void setWhether_hasten(int whether_hasten) {
		this.whether_hasten = whether_hasten;
	}

	/**
	 * The accessor names keep the underscore, so bean-based tools see the properties as item_type
	 * and whether_hasten.
	 */
	public int getItem_type() {
		return item_type;
	}

	public void setItem_type(int item_type) {
		this.item_type = item_type;
	}

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getOrderCode() {
		return orderCode;
	}
	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}
	public Member getMember() {
		return member;
	}
	public void setMember(Member member) {
		this.member = member;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getProductPicture() {
		return productPicture;
	}
	public void setProductPicture(String productPicture) {
		this.productPicture = productPicture;
	}
	public Integer getOrderAmount() {
		return orderAmount;
	}
	public void setOrderAmount(Integer orderAmount) {
		this.orderAmount = orderAmount;
	}
	public Double getOrderPrice() {
		return orderPrice;
	}
	public void setOrderPrice(Double orderPrice) {
		this.orderPrice = orderPrice;
	}
	/**
	 * Returns the stored total as set; nothing here multiplies orderAmount by orderPrice, so an
	 * amount of 3 at 2.5 yields 7.5 only if a caller set 7.5, and an unset total is null.
	 */
	public Double getOrderTotal() {
		return orderTotal;
	}
	public void setOrderTotal(Double orderTotal) {
		this.orderTotal = orderTotal;
	}
	public Integer getOrderIntegral() {
		return orderIntegral;
	}
	public void setOrderIntegral(Integer orderIntegral) {
		this.orderIntegral = orderIntegral;
	}
	public String getOrderState() {
		return orderState;
	}
	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}
	public MemberAddress getAddress() {
		return address;
	}
	public void setAddress(MemberAddress address) {
		this.address = address;
	}
	public String getTranProv() {
		return tranProv;
	}
	public void setTranProv(String tranProv) {
		this.tranProv = tranProv;
	}
	public String getTranCity() {
		return tranCity;
	}
	public void setTranCity(String tranCity) {
		this.tranCity = tranCity;
	}
	public String getTranArea() {
		return tranArea;
	}
	public void setTranArea(String tranArea) {
		this.tranArea = tranArea;
	}
	public String getTranAddr() {
		return tranAddr;
	}
	public void setTranAddr(String tranAddr) {
		this.tranAddr = tranAddr;
	}
	public String getTranRealname() {
		return tranRealname;
	}
	public void setTranRealname(String tranRealname) {
		this.tranRealname = tranRealname;
	}
	public String getTranFamiTel() {
		return tranFamiTel;
	}
	public void setTranFamiTel(String tranFamiTel) {
		this.tranFamiTel = tranFamiTel;
	}
	public String getTranPhone() {
		return tranPhone;
	}
	public void setTranPhone(String tranPhone) {
		this.tranPhone = tranPhone;
	}
	public String getTranRemark() {
		return tranRemark;
	}
	public void setTranRemark(String tranRemark) {
		this.tranRemark = tranRemark;
	}


	public String getSellType() {
		return sellType;
	}
	public void setSellType(String sellType) {
		this.sellType = sellType;
	}
	public String getStartXiaTime() {
		return startXiaTime;
	}
	public void setStartXiaTime(String startXiaTime) {
		this.startXiaTime = startXiaTime;
	}
	public String getEndXiaTime() {
		return endXiaTime;
	}
	public void setEndXiaTime(String endXiaTime) {
		this.endXiaTime = endXiaTime;
	}
	public Integer getArriveTime() {
		return arriveTime;
	}
	public void setArriveTime(Integer arriveTime) {
		this.arriveTime = arriveTime;
	}
	public Integer getExpeditingCount() {
		return expeditingCount;
	}
	public void setExpeditingCount(Integer expeditingCount) {
		this.expeditingCount = expeditingCount;
	}
	public String getConfirmTime() {
		return confirmTime;
	}
	public void setConfirmTime(String confirmTime) {
		this.confirmTime = confirmTime;
	}

	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getMemConfirmTime() {
		return memConfirmTime;
	}
	public void setMemConfirmTime(String memConfirmTime) {
		this.memConfirmTime = memConfirmTime;
	}
	public String getMemSendTime() {
		return memSendTime;
	}
	public void setMemSendTime(String memSendTime) {
		this.memSendTime = memSendTime;
	}
	public String getExpeditingLastTime() {
		return expeditingLastTime;
	}
	public void setExpeditingLastTime(String expeditingLastTime) {
		this.expeditingLastTime = expeditingLastTime;
	}
	public String getOrderXiatime() {
		return orderXiatime;
	}
	public void setOrderXiatime(String orderXiatime) {
		this.orderXiatime = orderXiatime;
	}
	public String getOrderPaytime() {
		return orderPaytime;
	}
	public void setOrderPaytime(String orderPaytime) {
		this.orderPaytime = orderPaytime;
	}
	public String getOrderPayManner() {
		return orderPayManner;
	}
	public void setOrderPayManner(String orderPayManner) {
		this.orderPayManner = orderPayManner;
	}
	public String getOrderFinitime() {
		return orderFinitime;
	}
	public void setOrderFinitime(String orderFinitime) {
		this.orderFinitime = orderFinitime;
	}

	public List<MenDianOrderitem> getOrderitemList() {
		return orderitemList;
	}

	public void setOrderitemList(List<MenDianOrderitem> orderitemList) {
		this.orderitemList = orderitemList;
	}

	public MenDianShop getShop() {
		return shop;
	}

	public void setShop(MenDianShop shop) {
		this.shop = shop;
	}

	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}
}
