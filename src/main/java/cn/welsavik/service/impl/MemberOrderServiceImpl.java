/*
 * Talks to the order server for three kinds of member orders: MenDian commodity orders, CanYin
 * food orders and CanYin room or seat orders. Every method looks up its endpoint URL by a key with
 * FileUtil.getConfigProperty, builds a flat String map of form-style parameters (dotted names and
 * indexed names such as list[0].price), sends it through HttpRequestUtil.parsedResponseData, and
 * turns the reply text into a result map, a PageBean, a model object, a Boolean or a plain String.
 * The reply "time_out" is a sentinel that most methods turn into a null return, so callers can
 * tell a timeout from an empty or failed result. The methods keep no state between calls apart
 * from the shared formatter; many read the logged-in member from CommonConstant.MEMBER_INFO, so
 * that must be set before they are called.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.CanYinShop;
import cn.welsavik.pojo.FoodOrder;
import cn.welsavik.pojo.FoodOrderItem;
import cn.welsavik.pojo.FoodWare;
import cn.welsavik.pojo.MenDianOrderitem;
import cn.welsavik.pojo.MenDianOrders;
import cn.welsavik.pojo.MenDianShop;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.RoomOrder;
import cn.welsavik.pojo.RoomOrderItem;
import cn.welsavik.service.MemberOrderService;
import cn.welsavik.util.DateUtil;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberOrderServiceImpl implements MemberOrderService {
	/**
	 * Formats a point value with no fraction digits, rounding half to even: 25.0 gives "25", 12.5
	 * gives "12" and 13.5 gives "14".
	 */
	private DecimalFormat dFormat = new DecimalFormat("0");
	@Override
	public Map<String, String> addCommodityOrder(Context context,
			MenDianOrders orders, List<MenDianOrderitem> productList) {
		// An empty productList skips the request entirely and returns this map with no
		// "requestResult" key, so callers must treat a missing key as "nothing sent".
		Map<String, String> resultMap = new HashMap<String, String>();
		if(productList != null && productList.size()>0){
			String url = FileUtil.getConfigProperty(context, "addCommodityOrder");
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("member.id", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
			paramsMap.put("member.userName", CommonConstant.MEMBER_INFO.getUserName());
			// getShop() and getAddress() must both be non-null, or building the parameters throws
			// before any request is made.
			paramsMap.put("shop.id", String.valueOf(orders.getShop().getShopId()));
			paramsMap.put("memberAddress.id", String.valueOf(orders.getAddress().getId()));
			paramsMap.put("memberAddress.realName", orders.getTranRealname());
			paramsMap.put("memberAddress.province", orders.getTranProv());
			paramsMap.put("memberAddress.city", orders.getTranCity());
			paramsMap.put("memberAddress.district", orders.getTranArea());
			paramsMap.put("memberAddress.street", orders.getTranAddr());
			paramsMap.put("memberAddress.phone", orders.getTranPhone());
			paramsMap.put("tran_remark", orders.getTranRemark());
			paramsMap.put("orderSellType", orders.getSellType());
			for (int i = 0; i < productList.size(); i++) {
				MenDianOrderitem orderItem = productList.get(i);
				// Items are numbered from 0 in list order, so the server receives
				// list[0].productId, list[1].productId and so on; the index must stay contiguous
				// for each item's fields to be grouped together.
				paramsMap.put("list[" + i + "].productId", String.valueOf(orderItem.getProdId()));
				paramsMap.put("list[" + i + "].wareName", orderItem.getProdName());
				paramsMap.put("list[" + i + "].wareNumber", String.valueOf(orderItem.getItemNum()));
				paramsMap.put("list[" + i + "].wareCard", orderItem.getProductCode());
				double total;
				// The activity price is used only when it is set, above zero, and
				// DateUtil.isTimeInNow accepts the activity start and stop times; otherwise the
				// regular sell price applies. Example: 3 items with an activity price of 9.5 in
				// its window give a total of 28.5, while the same items outside the window at a
				// sell price of 12.0 give 36.0.
				if(orderItem.getProdActivityPrice() != null && orderItem.getProdActivityPrice()>0 && DateUtil.isTimeInNow(orderItem.getProdActivityStartTime(), orderItem.getProdActivityStopTime())){
					paramsMap.put("list[" + i + "].wareSellprice", String.valueOf(orderItem.getProdActivityPrice()));
					total = orderItem.getItemNum() * orderItem.getProdActivityPrice();
				}else{
					paramsMap.put("list[" + i + "].wareSellprice", String.valueOf(orderItem.getProdSellPrice()));
					total = orderItem.getItemNum() * orderItem.getProdSellPrice();
				}
				// The line total, not the unit price, is sent as "price"; the unit price is the
				// "wareSellprice" chosen above.
				paramsMap.put("list[" + i + "].price", String.valueOf(total));
				paramsMap.put("list[" + i + "].wareImage", orderItem.getProdPicture());
				// Points are the line total cut down to an int, so 28.5 becomes 28; this
				// truncates, unlike the half-even rounding of dFormat used by the food and room
				// orders.
				paramsMap.put("list[" + i + "].point", String.valueOf((int)total));
				// Only the exact text "give" marks a free item; anything else, including an empty
				// or null buy type, is sent as "sell".
				if(!StringUtil.isNull(orderItem.getProductBuyType()) && "give".equals(orderItem.getProductBuyType())){
					paramsMap.put("list[" + i + "].productType", "give");
				}else{
					paramsMap.put("list[" + i + "].productType", "sell");
				}
			}
			String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
			if (!StringUtil.isNull(result)) {
				// The two text sentinels are checked before JSON parsing because they are not JSON
				// and would otherwise throw.
				if("time_out".equals(result)){
					resultMap.put("requestResult", "time_out");
				}else if("presentNumNoHave".equals(result)){
					resultMap.put("requestResult", "presentNumNoHave");
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						// "success" is recorded before the optional keys are read, so a reply that
						// parses but lacks resultId or orderCode still counts as success with
						// those keys missing. A reply that is not valid JSON throws in the
						// constructor and leaves the map without "requestResult".
						resultMap.put("requestResult", "success");
						if(jsonObject.has("resultId") && !StringUtil.isNull(jsonObject.getString("resultId"))){
							resultMap.put("orderId", jsonObject.getString("resultId"));
                        }
                        if (jsonObject.has("orderCode") && !StringUtil.isNull(jsonObject.getString("orderCode"))) {
							resultMap.put("orderCode", jsonObject.getString("orderCode"));
                        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else{
				// An empty reply, as judged by StringUtil.isNull, is reported as "error", distinct
				// from "time_out".
				resultMap.put("requestResult", "error");
			}
		}
		return resultMap;
	}

	@Override
	public PageBean queryMenDianOrderByMemId(Context context,
			Integer currentPage, String orderState,String sellType) {
		// Returns null only on "time_out"; an empty reply or a JSON failure returns this PageBean
		// with whatever fields were set before the failure.
		PageBean pageBean = new PageBean();
		String url = FileUtil.getConfigProperty(context, "queryMenDianOrderByMemId");
		Map<String, String> paramsMap = new HashMap<String, String>();
		String memId = String.valueOf(CommonConstant.MEMBER_INFO.getMemId());
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		paramsMap.put("currentPage", String.valueOf(currentPage));
		// "all" means no state filter and omits the parameter; any other value, including null, is
		// sent as the filter.
		if(!"all".equals(orderState)){
			paramsMap.put("orderState", orderState);
		}
		// Only the empty string omits the sell-type filter; a null sellType is still put into the
		// map.
		if(!"".equals(sellType)){
			paramsMap.put("sellType", sellType);
		}
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result)) {
			if(result.equals("time_out")){
				pageBean = null;
			}else{
				try {
					JSONObject jsonObject = new JSONObject(result);
					pageBean.setAllRow(jsonObject.getInt("allRow"));
					pageBean.setTotalPage(jsonObject.getInt("totalPage"));
					pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
					JSONArray jsonArray = jsonObject.getJSONArray("orderList");

					// The order list is attached only when the page has at least one order, so an
					// empty page leaves the PageBean list as it was constructed.
					if(jsonArray != null && jsonArray.length() > 0){
						List<MenDianOrders> orderList = new ArrayList<MenDianOrders>();
						for (int i = 0; i < jsonArray.length(); i++) {
							MenDianOrders orders = new MenDianOrders();
							JSONObject object = jsonArray.getJSONObject(i);
							orders.setId(object.getInt("orderId"));
							orders.setOrderState(object.getString("orderState"));
							orders.setOrderCode(object.getString("orderCode"));
							// The list reply carries only the shop name, so this MenDianShop has
							// no id or address.
							MenDianShop shop = new MenDianShop();
							shop.setShopName(object.getString("shopName"));
							orders.setShop(shop);
							orders.setOrderPrice(object.getDouble("orderPrice"));
							orders.setOrderTotal(object.getDouble("orderTotal"));
							orders.setTranProv(object.getString("tranProv"));
							orders.setTranCity(object.getString("tranCity"));
							orders.setTranArea(object.getString("tranArea"));
							orders.setTranAddr(object.getString("tranAddr"));
							orders.setTranRealname(object.getString("tranRealname"));
							orders.setTranPhone(object.getString("tranPhone"));
							// sellType is optional in each order; orders without it keep their
							// default sell type.
							if(object.has("sellType") && object.get("sellType")!=null){
								orders.setSellType(object.getString("sellType"));
							}
							JSONArray jsonItemArray = object.getJSONArray("orderItems");
							List<MenDianOrderitem> orderitemList = null;
							// An order with no items keeps a null item list rather than an empty
							// one.
							if(jsonItemArray != null && jsonItemArray.length()>0){
								orderitemList = new ArrayList<MenDianOrderitem>();
								for (int j = 0; j < jsonItemArray.length(); j++) {
									JSONObject itemObject = jsonItemArray.getJSONObject(j);
									MenDianOrderitem orderitem = new MenDianOrderitem();
									orderitem.setId(itemObject.getInt("orderItemId"));
									orderitem.setProdName(itemObject.getString("prodName"));
									orderitem.setProdId(itemObject.getInt("prodId"));
									// Price and quantity are optional per item and are read only
									// when present and non-empty; otherwise the item keeps its
									// default values.
									if(itemObject.has("prodSellPrice") && !StringUtil.isNull(itemObject.getString("prodSellPrice"))){
										orderitem.setProdSellPrice(itemObject.getDouble("prodSellPrice"));
									}
									if(itemObject.has("itemNum") && !StringUtil.isNull(itemObject.getString("itemNum"))){
										orderitem.setItemNum(itemObject.getInt("itemNum"));
									}
									orderitemList.add(orderitem);
								}
							}
							if(orderitemList!=null && orderitemList.size()>0){
								orders.setOrderitemList(orderitemList);
							}
							orderList.add(orders);
						}
					if(orderList!=null && orderList.size()>0){
							pageBean.setList(orderList);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return pageBean;
	}

	@Override
	public MenDianOrders queryMenDianOrderDetail(Context context,Integer orderId) {
		// Unlike the list query, every field here is read with a required getter, so one missing
		// key throws and returns a partly filled order.
		MenDianOrders menDianOrder = new MenDianOrders();
		String url = FileUtil.getConfigProperty(context, "queryMenDianOrderDetail");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("orders.id", String.valueOf(orderId));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result)) {
			if(result.equals("time_out")){
				// A timeout returns null; an empty reply returns the blank order created above.
				menDianOrder = null;
			}else{
				try {
					JSONObject jsonObject = new JSONObject(result);
					menDianOrder.setId(jsonObject.getInt("orderId"));
					menDianOrder.setOrderCode(jsonObject.getString("orderCode"));
					menDianOrder.setOrderState(jsonObject.getString("orderState"));
					MenDianShop shop = new MenDianShop();
					shop.setShopId(jsonObject.getInt("shopId"));
					shop.setShopName(jsonObject.getString("shopName"));
					shop.setAddress(jsonObject.getString("shopAddress"));
					menDianOrder.setShop(shop);
					menDianOrder.setOrderPrice(jsonObject.getDouble("orderPrice"));
					menDianOrder.setTranAddr(jsonObject.getString("tranAddr"));
					menDianOrder.setTranRealname(jsonObject.getString("tranRealname"));
					menDianOrder.setTranPhone(jsonObject.getString("tranPhone"));
					List<MenDianOrderitem> itemList = new ArrayList<MenDianOrderitem>();
					JSONArray jsonArray = jsonObject.getJSONArray("orderItems");
					for (int i = 0; i < jsonArray.length(); i++) {
						MenDianOrderitem orderItem = new MenDianOrderitem();
						JSONObject goodsJsonObject = jsonArray.getJSONObject(i);
						orderItem.setId(goodsJsonObject.getInt("orderItemId"));
						orderItem.setProdId(goodsJsonObject.getInt("prodId"));
						orderItem.setProdName(goodsJsonObject.getString("prodName"));
						orderItem.setProdSellPrice(goodsJsonObject.getDouble("prodSellPrice"));
						orderItem.setItemNum(goodsJsonObject.getInt("itemNum"));
						// Only the buy type is optional; items without it keep their default buy
						// type.
						if(goodsJsonObject.has("productType") && !StringUtil.isNull(goodsJsonObject.getString("productType"))){
							orderItem.setProductBuyType(goodsJsonObject.getString("productType"));
						}
						itemList.add(orderItem);
					}
					menDianOrder.setOrderitemList(itemList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return menDianOrder;
	}

	@Override
	public Boolean addUrgeMes(Context context, Integer orderId) {
		// Tri-state result: null for a timeout or an empty reply, true only when the reply is
		// "true" ignoring case, and false for any other text.
		Boolean falg = null;
		String url = FileUtil.getConfigProperty(context, "sendUrgeMes");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("orderId", String.valueOf(orderId));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result)) {
			if(result.equals("time_out")){
				falg = null;
			}else{
				falg = Boolean.parseBoolean(result);
			}
		}
		return falg;
	}

	@Override
	public Boolean cancleGoodsOrder(Context context, Integer orderId) {
		// Same tri-state mapping as addUrgeMes: null on timeout or empty reply, otherwise
		// Boolean.parseBoolean of the reply.
		Boolean falg = null;
		String url = FileUtil.getConfigProperty(context, "cancleGoodsOrder");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("orders.id", String.valueOf(orderId));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result)) {
			if(result.equals("time_out")){
				falg = null;
			}else{
				falg = Boolean.parseBoolean(result);
			}
		}
		return falg;
	}

	@Override
	public Boolean canclePaymentOnlineOrder(Context context, Integer orderId) {
		// Uses the same "orders.id" parameter as cancleGoodsOrder but its own endpoint key, and
		// the same tri-state mapping of the reply.
		Boolean falg = null ;
		String url = FileUtil.getConfigProperty(context, "canclePaymentOnlineOrder");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("orders.id", String.valueOf(orderId));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result)) {
			if(result.equals("time_out")){
				falg = null;
			}else{
				falg = Boolean.parseBoolean(result);
			}
		}
		return falg;
	}

	@Override
	public String addDishesOrder(Context context,FoodOrder order,List<FoodOrderItem> list) {
		String url = FileUtil.getConfigProperty(context, "addDishesOrder");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("member.id", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		// getCanYinShop() must be non-null or this throws before the request is built.
		paramsMap.put("shopId", String.valueOf(order.getCanYinShop().getId()));
		paramsMap.put("canyinFoodOrder.memberName", order.getMemberName());
		paramsMap.put("canyinFoodOrder.postTel", order.getPostTel());
		paramsMap.put("canyinFoodOrder.postRemark", order.getMessage());
		paramsMap.put("canyinFoodOrder.postAddress", order.getPostAddress());
		paramsMap.put("sellType", order.getSellType());
		if(list != null && list.size() > 0){
			for (int i = 0; i < list.size(); i++) {
				paramsMap.put("list["+i+"].id", String.valueOf(list.get(i).getProductId()));
				paramsMap.put("list["+i+"].name", list.get(i).getProuductName());
				paramsMap.put("list["+i+"].count", String.valueOf(list.get(i).getItemNumber()));
				paramsMap.put("list["+i+"].price", String.valueOf(list.get(i).getItemPrice()));
				// Line total is unit price times count, e.g. a price of 12.5 with a count of 2
				// sends totalMoney "25.0" and point "25"; with a count of 1 the point is "12"
				// because dFormat rounds half to even.
				paramsMap.put("list["+i+"].totalMoney", String.valueOf(list.get(i).getItemPrice() * list.get(i).getItemNumber()));
				paramsMap.put("list["+i+"].point", dFormat.format(list.get(i).getItemPrice() * list.get(i).getItemNumber()));
				paramsMap.put("list["+i+"].warepic", list.get(i).getProductPic());
				// Only the exact text "give" marks a free item; every other buy type is sent as
				// "sell".
				if(!StringUtil.isNull(list.get(i).getProductBuyType()) && "give".equals(list.get(i).getProductBuyType())){
				paramsMap.put("list["+i+"].productType", "give");
				}else{
				paramsMap.put("list["+i+"].productType", "sell");
				}
			}
			String s = HttpRequestUtil.parsedResponseData(url, paramsMap);
			try {
				// Net effect of this chain: an empty reply becomes "error", a reply that
				// StringUtil.isContainChinese accepts becomes "iscontainchinese", and every other
				// reply, including "time_out", "presentNumNoHave" and "error", is returned
				// unchanged. "time_out" is tested before the Chinese check, so it is never
				// rewritten.
				if(!StringUtil.isNull(s)){
					if("time_out".equals(s)){
						s = "time_out";
					}else if(StringUtil.isContainChinese(s)){
						s = "iscontainchinese";
					}else if("presentNumNoHave".equals(s)){
						s = "presentNumNoHave";
					}else if("error".equals(s)){
						s = "error";
					}
				}else{
					s = "error";
				}
			} catch (Exception e) {
				e.printStackTrace();
				s = null;
			}
			return s;
		}
		return null;
	}

	@Override
	public PageBean queryCanYinFoodOrderByMemId(Context context,
			Integer currentPage, String orderState) {
		// Returns null only on "time_out"; otherwise a PageBean that may be partly filled if
		// parsing fails.
		PageBean pageBean = new PageBean();
		String url = FileUtil.getConfigProperty(context, "queryCanYinFoodOrderByMemId");
		Map<String, String> foodMap = new HashMap<String, String>();
		foodMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		foodMap.put("currentPage", String.valueOf(currentPage));
		// "all" omits the state filter; any other value is sent through String.valueOf, so a null
		// state is sent as the text "null".
		if(!"all".equals(orderState)){
			foodMap.put("orderState", String.valueOf(orderState));
		}
		String result = HttpRequestUtil.parsedResponseData(url, foodMap);
		if (!StringUtil.isNull(result)) {
			if(result.equals("time_out")){
				pageBean = null;
			}else{
				try {
					// Stays null when the page has no orders, so setList below stores null rather
					// than an empty list, unlike the room order query.
					List<FoodOrder> foodList = null;
					JSONObject jsonObject = new JSONObject(result);
					pageBean.setAllRow(jsonObject.getInt("allRow"));
					pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
					pageBean.setTotalPage(jsonObject.getInt("totalPage"));
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					
					if(jsonArray != null && jsonArray.length()>0){
						foodList = new ArrayList<FoodOrder>();
						for (int i = 0; i < jsonArray.length(); i++) {
							FoodOrder foodOrder = new FoodOrder();
							CanYinShop shop = new CanYinShop();
							JSONObject object = jsonArray.getJSONObject(i);
							// The server's "orderId" field holds the order code, which is the key
							// later passed to the detail, urge and cancel calls.
							foodOrder.setOrderCode(object.getString("orderId"));
							foodOrder.setMemberId(object.getInt("memberId"));
							foodOrder.setMemberName(object.getString("memberName"));
							shop.setId(object.getInt("shopId"));
							shop.setShopName(object.getString("shopName"));
							shop.setAddress(object.getString("shopAddress"));
							foodOrder.setCanYinShop(shop);
							foodOrder.setTotal(object.getDouble("total"));
							foodOrder.setPostAddress(object.getString("postAddress"));
							foodOrder.setPostTel(object.getString("postTel"));
							foodOrder.setSfRemindTime(object.getString("remindTime"));
							foodOrder.setState(object.getString("state"));
							// The remark and sell type are optional; orders without them keep
							// their defaults.
							if(object.has("postRemark") && object.getString("postRemark")!=null){
								foodOrder.setMessage(object.getString("postRemark"));
							}
							if(object.has("sellType") && object.get("sellType")!=null){
								foodOrder.setSellType(object.getString("sellType"));
							}
							// The item array is read only when the key is present and its text
							// form is non-empty; an empty array still sets a null item list.
							if(object.has("shopFoodOrderItemList") && !StringUtil.isNull(object.getString("shopFoodOrderItemList"))){
								JSONArray jsonItemArray = object.getJSONArray("shopFoodOrderItemList");
								List<FoodOrderItem> foodorderItemList = null;
								if(jsonItemArray != null && jsonItemArray.length() > 0){
									foodorderItemList = new ArrayList<FoodOrderItem>();
									for (int j = 0; j < jsonItemArray.length(); j++) {
										JSONObject itemObject = jsonItemArray.getJSONObject(j);
										FoodOrderItem foodOrderItem = new FoodOrderItem();
										foodOrderItem.setItemNumber(itemObject.getInt("orderitemNumber"));
										foodOrderItem.setItemPrice(itemObject.getDouble("orderitemPrice"));
										foodOrderItem.setProuductName(itemObject.getString("orderitemProductName"));
										foodOrderItem.setProductId(itemObject.getString("orderitemProductId"));
										foodorderItemList.add(foodOrderItem);
									}
								}
								foodOrder.setFoodOrderItem(foodorderItemList);
							}
							foodList.add(foodOrder);
						}
					}
				pageBean.setList(foodList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return pageBean;
	}

	@Override
	public FoodOrder queryCanYinFoodOrderDetail(Context context, String orderCode) {
		// Returns null on timeout; an empty reply returns this blank order, and a missing required
		// key returns it partly filled.
		FoodOrder foodOrder = new FoodOrder();
		String url = FileUtil.getConfigProperty(context, "queryCanYinFoodOrderDetail");
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The lookup key is the order code, sent under the name "canyinFoodOrder.orderId".
		paramsMap.put("canyinFoodOrder.orderId", orderCode);
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result)) {
			if(result.equals("time_out")){
				foodOrder = null;
			}else{
				try {
					JSONObject jsonObject = new JSONObject(result);
					foodOrder.setOrderCode(jsonObject.getString("orderId"));
					foodOrder.setMemberId(jsonObject.getInt("memberId"));
					CanYinShop shop = new CanYinShop();
					shop.setId(jsonObject.getInt("shopId"));
					shop.setShopName(jsonObject.getString("shopName"));
					shop.setAddress(jsonObject.getString("shopAddress"));
					foodOrder.setCanYinShop(shop);
					foodOrder.setTotal(jsonObject.getDouble("total"));
					foodOrder.setMemberName(jsonObject.getString("memberName"));
					foodOrder.setPostAddress(jsonObject.getString("postAddress"));
					foodOrder.setPostTel(jsonObject.getString("postTel"));
					foodOrder.setState(jsonObject.getString("state"));
					List<FoodOrderItem> orderItemList = new ArrayList<FoodOrderItem>();
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						FoodOrderItem foodOrderItem = new FoodOrderItem();
						JSONObject foodJsonObject = jsonArray.getJSONObject(i);
						foodOrderItem.setItemNumber(foodJsonObject.getInt("orderitemNumber"));
						// Each item's id is taken from the item's "orderId" field.
						foodOrderItem.setId(foodJsonObject.getInt("orderId"));
						foodOrderItem.setItemPrice(foodJsonObject.getDouble("orderitemPrice"));
						foodOrderItem.setProuductName(foodJsonObject.getString("orderitemProductName"));
						// The buy type is optional and read only when present and non-empty.
						if(foodJsonObject.has("orderitemProductBuyType") && !StringUtil.isNull(foodJsonObject.getString("orderitemProductBuyType"))){
							foodOrderItem.setProductBuyType(foodJsonObject.getString("orderitemProductBuyType"));
						}
						orderItemList.add(foodOrderItem);
					}
					foodOrder.setFoodOrderItem(orderItemList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return foodOrder;
	}

	@Override
	public String addUrgeMesCanyin(Context context, String orderCode) {
		
		String url = FileUtil.getConfigProperty(context, "addUrgeMesCanyin");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("foodOrder.orderId", orderCode);
		return HttpRequestUtil.parsedResponseData(url, paramsMap);
	}

	@Override
	public Boolean cancleFoodOrder(Context context,FoodOrder foodOrder) {
		// Same tri-state mapping as the other Boolean cancels: null on timeout or empty reply,
		// otherwise Boolean.parseBoolean of the reply.
		Boolean falg = null;
		String url = FileUtil.getConfigProperty(context, "cancleFoodOrder");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("foodOrder.orderId", foodOrder.getOrderCode());
		paramsMap.put("member.id", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		paramsMap.put("member.userName", CommonConstant.MEMBER_INFO.getUserName());
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result)) {
			if(result.equals("time_out")){
				falg = null;
			}else{
				falg = Boolean.parseBoolean(result);
			}
		}
		return falg;
	}

	@Override
	public String cancleFoodOnlineOrder(Context context,
			FoodOrder foodOrder) {
		// Returns null on timeout; any other reply, including an empty one, is returned unchanged
		// for the caller to interpret.
		String url = FileUtil.getConfigProperty(context, "cancleFoodOnlineOrder");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("canyinFoodOrder.orderId", foodOrder.getOrderCode());
		paramsMap.put("member.id", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		paramsMap.put("member.userName", CommonConstant.MEMBER_INFO.getUserName());
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if(!StringUtil.isNull(result)){
			if(result.equals("time_out")){
				result = null;
			} 
		}
		return result;
	}

	@Override
	public String addCanYinRoomOrder(Context context,
			Map<String, String> map, List<FoodWare> list) {
		// Has the same pattern as the dFormat field, so room order points round half to even like
		// food order points.
		DecimalFormat format = new DecimalFormat("0");
		String url = FileUtil.getConfigProperty(context, "addCanYinRoomOrder");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("roomOrder.memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		// The booking details come from the caller's map by fixed keys; a missing key puts null
		// for that parameter.
		paramsMap.put("shopId", map.get("shopId"));
		paramsMap.put("shopRoomMsgVO.num", map.get("num"));
		paramsMap.put("shopRoomMsgVO.date", map.get("date"));
		paramsMap.put("shopRoomMsgVO.time", map.get("time"));
		paramsMap.put("roomOrder.createUser", map.get("createUser"));
		paramsMap.put("roomOrder.telPhone", map.get("telPhone"));
		paramsMap.put("sellType", map.get("sellType"));
		// The message is optional and is sent as the order description only when present and
		// non-empty.
		if(map.containsKey("message") && !StringUtil.isNull(map.get("message")))
		paramsMap.put("roomOrder.description", map.get("message"));
		// Unlike addDishesOrder, an empty or null item list still sends the booking, just without
		// any shopCarList entries.
		if(list!=null && list.size()>0){
			for (int i = 0; i < list.size(); i++) {
				paramsMap.put("shopCarList["+i+"].id", String.valueOf(list.get(i).getId()));
				paramsMap.put("shopCarList["+i+"].name", list.get(i).getName());
				paramsMap.put("shopCarList["+i+"].count", String.valueOf(list.get(i).getNumber()));
				paramsMap.put("shopCarList["+i+"].price", String.valueOf(list.get(i).getPrice()));
				paramsMap.put("shopCarList["+i+"].totalMoney", String.valueOf(list.get(i).getNumber()* list.get(i).getPrice()));
				// Example: 3 items at 8.5 send totalMoney "25.5" and point "26" under half-even
				// rounding.
				paramsMap.put("shopCarList["+i+"].point", format.format(list.get(i).getNumber()* list.get(i).getPrice()));
				paramsMap.put("shopCarList["+i+"].warepic", String.valueOf(list.get(i).getPicture()));
				// Only the exact text "give" marks a free item; every other buy type is sent as
				// "sell".
				if(!StringUtil.isNull(list.get(i).getProductBuyType()) && "give".equals(list.get(i).getProductBuyType())){
					paramsMap.put("shopCarList["+i+"].productType", "give");
				}else{
				paramsMap.put("shopCarList["+i+"].productType", "sell");
				}
			}
		}
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		// Net effect: an empty reply becomes "error" and every other reply, including "time_out"
		// and "presentNumNoHave", is returned unchanged.
		if(!StringUtil.isNull(result)){
			if(result.equals("time_out")){
				result = "time_out";
			}else if("error".equals(result)){
				result = "error";
			}else if("presentNumNoHave".equals(result)){
				result = "presentNumNoHave";
			}
		}else{
			result = "error";
		}
		return result;
	}

	@Override
	public PageBean queryCanYinRoomOrderByMemId(Context context,
			Integer currentPage, String orderState) {
		// Returns null only on "time_out"; the list is always set here, possibly empty, once the
		// page fields parse.
		PageBean pageBean = new PageBean();
		String url = FileUtil.getConfigProperty(context, "queryCanYinRoomOrderByMemId");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		paramsMap.put("currentPage", String.valueOf(currentPage));
		// "all" omits the state filter; other values are sent through String.valueOf, so null
		// becomes the text "null".
		if(!"all".equals(orderState)){
			paramsMap.put("orderState", String.valueOf(orderState));
		}
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result)) {
			if(result.equals("time_out")){
				pageBean = null;
			}else{
				try {
					JSONObject jsonObject = new JSONObject(result);
					pageBean.setAllRow(jsonObject.getInt("allRow"));
					pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
					pageBean.setTotalPage(jsonObject.getInt("totalPage"));
					JSONArray jsonArray = jsonObject.getJSONArray("roomList");
					List<RoomOrder> roomOrderList = new ArrayList<RoomOrder>();
					for (int i = 0; i < jsonArray.length(); i++) {
						RoomOrder orders = new RoomOrder();
						JSONObject object = jsonArray.getJSONObject(i);
						CanYinShop shop = new CanYinShop();
						shop.setShopName(object.getString("shopName"));
						orders.setShop(shop);
						// An empty member count is stored as 0; a non-empty value that is not a
						// number makes getInt throw and ends parsing of the page.
						if(!StringUtil.isNull(object.getString("roomOrderMemNum"))){
							orders.setPartInNum(object.getInt("roomOrderMemNum"));
						}else{
							orders.setPartInNum(0);
						}
						orders.setOrderCode(object.getString("roomOrderId"));
						orders.setState(object.getString("roomOrderState"));
						orders.setCreateUser(object.getString("roomOrderMemName"));
						orders.setTelPhone(object.getString("roomOrderMemPhone"));
						orders.setDescription(object.getString("roomOrderDescription"));
						orders.setRoomName(object.getString("roomOrderRoomName"));
						orders.setStartTime(object.getString("roomOrderStartTime"));
						// The description field is copied into both the description and the
						// message of the order.
						if(object.has("roomOrderDescription")&& object.getString("roomOrderDescription")!=null){
							orders.setMessage(object.getString("roomOrderDescription"));
						}
						if(object.has("shopAddress")&& object.getString("shopAddress")!=null){
							orders.setShopAddress(object.getString("shopAddress"));
						}
						if(object.has("sellType") && object.get("sellType")!=null){
							orders.setSellType(object.getString("sellType"));
						}
						// Orders without an item list keep their default item list; one that has
						// the key gets a list even when it is empty.
						if(object.has("shopRoomItemList")){
							JSONArray foodJsonArray = object.getJSONArray("shopRoomItemList");
							List<RoomOrderItem> roomOrderItemList = new ArrayList<RoomOrderItem>();
							for (int j = 0; j < foodJsonArray.length(); j++) {
								JSONObject foodJsonObject = foodJsonArray.getJSONObject(j);
								RoomOrderItem roomOrderItem = new RoomOrderItem();
								roomOrderItem.setNumber(foodJsonObject.getInt("orderitemNumber"));
								// The price is parsed from its text form, so a value that is not a
								// number throws NumberFormatException, which the JSONException
								// handler below does not catch.
								roomOrderItem.setPrice(Double.parseDouble(foodJsonObject.getString("orderitemPrice")));
								roomOrderItem.setProductName(foodJsonObject.getString("orderitemProductName"));
								roomOrderItemList.add(roomOrderItem);
							}
							orders.setRoomOrderItem(roomOrderItemList);
						}
						roomOrderList.add(orders);
					}
					pageBean.setList(roomOrderList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return pageBean;
	}

	@Override
	public RoomOrder queryCanYinRoomOrderDetail(Context context, String orderCode) {
		// Returns null on timeout; an empty reply returns this blank order, and a missing required
		// key returns it partly filled.
		RoomOrder roomOrder = new RoomOrder();
		String url = FileUtil.getConfigProperty(context, "queryCanYinRoomOrderDetail");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("roomOrder.orderId", orderCode);
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result)) {
			if(result.equals("time_out")){
				roomOrder = null;
			}else{
				try {
					JSONObject jsonObject = new JSONObject(result);
					CanYinShop shop = new CanYinShop();
					shop.setShopName(jsonObject.getString("shopName"));
					roomOrder.setShop(shop);
					roomOrder.setOrderCode(jsonObject.getString("roomOrderId"));
					// Unlike the list query, the member count is required here, with no fallback
					// to 0.
					roomOrder.setPartInNum(jsonObject.getInt("roomOrderMemNum"));
					roomOrder.setState(jsonObject.getString("roomOrderState"));
					roomOrder.setCreateUser(jsonObject.getString("roomOrderMemName"));
					roomOrder.setTelPhone(jsonObject.getString("roomOrderMemPhone"));
					roomOrder.setRoomName(jsonObject.getString("roomOrderRoomName"));
					roomOrder.setStartTime(jsonObject.getString("roomOrderStartTime"));
					List<RoomOrderItem> orderItemList = new ArrayList<RoomOrderItem>();
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						RoomOrderItem roomOrderItem = new RoomOrderItem();
						JSONObject itemJsonObject = jsonArray.getJSONObject(i);
						roomOrderItem.setNumber(itemJsonObject.getInt("orderitemNumber"));
						roomOrderItem.setPrice(itemJsonObject.getDouble("orderitemPrice"));
						roomOrderItem.setTotal(itemJsonObject.getDouble("orderitemTotal"));
						roomOrderItem.setProductName(itemJsonObject.getString("orderitemProductName"));
						// The buy type is optional and read only when present and non-empty.
						if(itemJsonObject.has("orderitemProductBuyType") && !StringUtil.isNull(itemJsonObject.getString("orderitemProductBuyType"))){
							roomOrderItem.setProductBuyType(itemJsonObject.getString("orderitemProductBuyType"));
						}
						orderItemList.add(roomOrderItem);
					}
					roomOrder.setRoomOrderItem(orderItemList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return roomOrder;
	}

	@Override
	public Boolean cancleSeatOrder(Context context, String orderCode) {

		// Same tri-state mapping as the other Boolean cancels: null on timeout or empty reply,
		// otherwise Boolean.parseBoolean of the reply.
		Boolean falg = null;
		String url = FileUtil.getConfigProperty(context, "cancleSeatOrder");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("rommOrder.orderId", orderCode);
		paramsMap.put("member.id", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		paramsMap.put("member.userName", CommonConstant.MEMBER_INFO.getUserName());
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result)) {
			if(result.equals("time_out")){
				falg = null;
			}else{
				falg = Boolean.parseBoolean(result);
			}
		}
		return falg;
	
	}

	@Override
	public String cancleSeatOnlineOrder(Context context, String orderCode) {
		// Returns null on timeout and any other reply unchanged, matching cancleFoodOnlineOrder.
		String url = FileUtil.getConfigProperty(context, "cancleSeatOnlineOrder");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("roomOrder.orderId", orderCode);
		paramsMap.put("member.id", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		paramsMap.put("member.userName", CommonConstant.MEMBER_INFO.getUserName());
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result)) {
			if(result.equals("time_out")){
				result = null;
			}
		}
		return result;
	}

}
