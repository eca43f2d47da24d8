/*
 * Client-side voucher service that fetches and submits voucher data over HTTP and maps the JSON
 * replies onto PageBean, VoucherItem, VoucherOrder, Voucher and HandselVoucher objects. Every
 * method follows the same path: it looks up a request URL by key with FileUtil.getConfigProperty,
 * fills a string parameter map, calls HttpRequestUtil.parsedResponseData, then branches on the
 * reply text. For the object-returning methods, a reply of "time_out" yields null. An empty reply
 * yields the freshly built empty object, except in placeVoucherOrder, which returns null. Any
 * other reply is parsed as JSON. The methods without a Context parameter use the one stored at
 * construction, and the member-scoped calls read the member id from the global
 * CommonConstant.MEMBER_INFO.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.HandselVoucher;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.Voucher;
import cn.welsavik.pojo.VoucherItem;
import cn.welsavik.pojo.VoucherOrder;
import cn.welsavik.service.SocietyVoucherService;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the Context; each call builds its own parameter map and result object, so
 * calls share only that Context and the global member info.
 */
public class SocietyVoucherServiceIml implements SocietyVoucherService {
	
	/**
	 * Read only by queryVoucherOrderList, queryVoucherOrderInfo and cancleVoucherOrder; the other
	 * methods take their own Context argument, which shadows this field.
	 */
	private Context context;

	public SocietyVoucherServiceIml(Context context) {
		super();
		this.context = context;
	}

	
	/**
	 * 功能：查询代金券列表
	 * 
	 */
	@Override
	public PageBean queryVoucherList(Context context, int currentPage, Integer cityId, Integer boroughId, Integer areaId,
			Double myLat, Double myLng, Integer typeFirstId, Integer typeSecondId) {
		// Starts as an empty page so that an empty reply still returns a non-null object; it
		// becomes null only when the reply is "time_out".
		PageBean pageBean = new PageBean();
		String urlJsonInfo = FileUtil.getConfigProperty(context, "queryVoucher");
		HashMap<String, String> params = new HashMap<String, String>();
		// The page number is always sent, while every filter below is optional.
		params.put("currentPage", String.valueOf(currentPage));
		// Each id filter is sent only when non-null and positive, so passing 0 or null for cityId
		// omits the cityId key entirely.
		if(cityId != null && cityId > 0){  //城市id
			params.put("cityId", String.valueOf(cityId));
		}
		if(boroughId != null && boroughId > 0){  //  行政区id
			params.put("boroughId", String.valueOf(boroughId));
		}
		if(areaId != null && areaId > 0){  //   商圈id或学校id
			params.put("areaId", String.valueOf(areaId));
		}
		// Coordinates have no sign check and are sent whenever non-null, including 0.0.
		if(myLat != null){  //我的纬度
			params.put("myLat", String.valueOf(myLat));
		}
		if(myLng != null){  //我的经度   
			params.put("myLng", String.valueOf(myLng));
		}
		if(typeFirstId != null && typeFirstId > 0){  //  分类id
			params.put("typeFirstId", String.valueOf(typeFirstId));
		}
		if(typeSecondId != null && typeSecondId > 0){   //分类子id
			params.put("typeSecondId", String.valueOf(typeSecondId));
		}
		String result = HttpRequestUtil.parsedResponseData(urlJsonInfo, params);
		if (!StringUtil.isNull(result)) {
			if ("time_out".equals(result)) {
				pageBean = null;
			} else {
				try {
					JSONObject jsonItems = new JSONObject(result);
					// Only allRow and totalPage are copied here; the page's currentPage is left as
					// constructed.
					pageBean.setAllRow(jsonItems.getInt("allRow"));
					pageBean.setTotalPage(jsonItems.getInt("totalPage"));
					JSONArray jsonInfo = jsonItems.getJSONArray("list");
					// With an empty list array setList is never called, so the page keeps whatever
					// list PageBean starts with.
					if (null != jsonInfo && jsonInfo.length() > 0) {
						List<VoucherItem> vousList = new ArrayList<VoucherItem>();
						JSONObject temp;
						for (int i = 0; i < jsonInfo.length(); i++) {
							temp = jsonInfo.getJSONObject(i);
							VoucherItem item = new VoucherItem();
							// Keys read with getInt or getString are required. A missing key
							// throws, the catch below swallows it, and all items parsed so far are
							// dropped because setList runs only after the loop.
							item.setVsId(temp.getInt("vsId"));
							item.setVsVoucherId(temp.getInt("vsVoucherId"));
							item.setVsGiveNumber(temp.getInt("vsGiveNumber"));
							item.setVsVoucherName(temp.getString("vsVoucherName"));
							item.setVsVoucherPicture(temp.getString("vsVoucherPicture"));
							item.setVsEndTime(temp.getString("vsEndTime"));
							item.setVsVoucherDenomination(temp.getString("vsVoucherDenomination"));
							item.setVsVoucherPrice(temp.getString("vsVoucherPrice"));
							item.setVsVoucherAvailableStoc(temp.getInt("vsVoucherAvailableStoc"));
							item.setVsVoucherStartTime(temp.getString("vsVoucherStartTime"));
							item.setVsVoucherEndTime(temp.getString("vsVoucherEndTime"));
							item.setVsHandselVoucherDenominations(temp.getString("vsHandselVoucherDenominations"));
							item.setVsBusinessId(temp.getInt("vsBusinessId"));
							item.setVsBusinessName(temp.getString("vsBusinessName"));
							// Business coordinates, tag and tag id are optional. Each is read only
							// when the key exists and its text is non-empty, so a blank value
							// keeps the item's default instead of making getDouble or getInt
							// throw.
							if(temp.has("vsBusinessLat") && !StringUtil.isNull(temp.getString("vsBusinessLat"))){
								item.setVsBusinessLat(temp.getDouble("vsBusinessLat"));  //商家纬度
							}
							if(temp.has("vsBusinessLng") && !StringUtil.isNull(temp.getString("vsBusinessLng"))){
								item.setVsBusinessLng(temp.getDouble("vsBusinessLng"));  //商家经度
							}
							if(temp.has("vsBusinessZanType") && !StringUtil.isNull(temp.getString("vsBusinessZanType"))){
								item.setVsBusinessZanType(temp.getString("vsBusinessZanType"));  //商家标签
							}
							if(temp.has("vsBusinessZanTypeId") && !StringUtil.isNull(temp.getString("vsBusinessZanTypeId"))){
								item.setVsBusinessZanTypeId(temp.getInt("vsBusinessZanTypeId"));  //商家标签ID
							}
							item.setVsVoucherInstructions(temp.getString("vsVoucherInstructions")); //代金券说明
							item.setVsBusinessAddress(temp.getString("vsBusinessAddress")); //商家地址
							// The list picture needs only to be present; an empty string is copied
							// as is.
							if(temp.has("vsVoucherListPicture")){
								item.setVsVoucherListPicture(temp.getString("vsVoucherListPicture"));
							}
							vousList.add(item);
						}
						pageBean.setList(vousList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
		return pageBean;
	}


	/**
	 * 功能：查询代金券详情
	 * 
	 */
	@Override
	public VoucherItem queryVoucherDetail(Context context, Integer voucherSellId) {
		// Fetches one voucher on sale together with its gift vouchers.
		String urlJsonInfo = FileUtil.getConfigProperty(context, "queryVoucherDetail");
		HashMap<String, String> params = new HashMap<String, String>();
		// String.valueOf on a null Integer sends the literal text "null".
		params.put("voucherSellId", String.valueOf(voucherSellId));
		String result = HttpRequestUtil.parsedResponseData(urlJsonInfo, params);
		VoucherItem item = new VoucherItem();
		if (!StringUtil.isNull(result)) {
			if ("time_out".equals(result)) {
				item = null;
			} else {
				try {
					// The reply is a single object with the same keys as one entry of
					// queryVoucherList, plus a "list" array of gift vouchers.
					JSONObject temp = new JSONObject(result);
					item.setVsId(temp.getInt("vsId"));
					item.setVsVoucherId(temp.getInt("vsVoucherId"));
					item.setVsGiveNumber(temp.getInt("vsGiveNumber"));
					item.setVsVoucherName(temp.getString("vsVoucherName"));
					item.setVsVoucherPicture(temp.getString("vsVoucherPicture"));
					item.setVsEndTime(temp.getString("vsEndTime"));
					item.setVsVoucherDenomination(temp.getString("vsVoucherDenomination"));
					item.setVsVoucherPrice(temp.getString("vsVoucherPrice"));
					item.setVsVoucherAvailableStoc(temp.getInt("vsVoucherAvailableStoc"));
					item.setVsVoucherStartTime(temp.getString("vsVoucherStartTime"));
					item.setVsVoucherEndTime(temp.getString("vsVoucherEndTime"));
					item.setVsHandselVoucherDenominations(temp.getString("vsHandselVoucherDenominations"));
					item.setVsBusinessId(temp.getInt("vsBusinessId"));
					item.setVsBusinessName(temp.getString("vsBusinessName"));
					if(temp.has("vsBusinessLat") && !StringUtil.isNull(temp.getString("vsBusinessLat"))){
						item.setVsBusinessLat(temp.getDouble("vsBusinessLat"));  //商家纬度
					}
					if(temp.has("vsBusinessLng") && !StringUtil.isNull(temp.getString("vsBusinessLng"))){
						item.setVsBusinessLng(temp.getDouble("vsBusinessLng"));  //商家经度
					}
					if(temp.has("vsBusinessZanType") && !StringUtil.isNull(temp.getString("vsBusinessZanType"))){
						item.setVsBusinessZanType(temp.getString("vsBusinessZanType"));  //商家标签
					}
					if(temp.has("vsBusinessZanTypeId") && !StringUtil.isNull(temp.getString("vsBusinessZanTypeId"))){
						item.setVsBusinessZanTypeId(temp.getInt("vsBusinessZanTypeId"));  //商家标签ID
					}
					item.setVsVoucherInstructions(temp.getString("vsVoucherInstructions")); //代金券说明
					item.setVsBusinessAddress(temp.getString("vsBusinessAddress")); //商家地址
					if(temp.has("vsVoucherListPicture")){
						item.setVsVoucherListPicture(temp.getString("vsVoucherListPicture"));
					}
					// The gift array is required. If the key is missing, getJSONArray throws and
					// the catch below handles it, so handselVoucherList stays unset while the
					// fields above remain filled.
					JSONArray jsonInfo = temp.getJSONArray("list");
					// Stays null when the array is empty, so callers see null rather than an empty
					// list.
					List<HandselVoucher> handselVoucherList = null;
					if (null != jsonInfo && jsonInfo.length() > 0) {
						handselVoucherList = new ArrayList<HandselVoucher>();
						for (int i = 0; i < jsonInfo.length(); i++) {
							HandselVoucher vou = new HandselVoucher();
							JSONObject jsonObject = jsonInfo.getJSONObject(i);
							vou.setId(jsonObject.getInt("vsHandselVoucherId"));
							vou.setName(jsonObject.getString("vsHandselVoucherName"));
							vou.setDenomination(jsonObject.getString("vsHandselVoucherDenomination"));
							vou.setStartTime(jsonObject.getString("vsHandselVoucherStartTime"));
							vou.setEndTime(jsonObject.getString("vsHandselVoucherEndTime"));
							vou.setBusinessId(jsonObject.getInt("vsHandselVoucherBusinessId")); //商家Id
							vou.setBusinessName(jsonObject.getString("vsHandselVoucherBusinessName"));
							// The tag text needs only to be present, while the tag id must also be
							// non-empty text because getInt fails on a blank string.
							if(jsonObject.has("vsHandselVoucherBusinessZanType")){
								vou.setBusinessZanType(jsonObject.getString("vsHandselVoucherBusinessZanType"));  //商家标签
							}
							if(jsonObject.has("vsHandselVoucherBusinessZanTypeId") && !StringUtil.isNull(jsonObject.getString("vsHandselVoucherBusinessZanTypeId"))){
								vou.setBusinessZanTypeId(jsonObject.getInt("vsHandselVoucherBusinessZanTypeId"));
							}
							handselVoucherList.add(vou);
						}
					}
					item.setHandselVoucherList(handselVoucherList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		return item;
	}

	
	/**
	 * 功能：提交代金券订单
	 * 
	 */
	@Override
	public VoucherOrder placeVoucherOrder(Context context, Integer voucherId, double voucherTotalPrice, Integer voucherSellId,
					Integer sellVoucherCount, List<HandselVoucher> vouchers, String phoneNumber) {
		// Unlike the query methods, this returns null for an empty reply as well as for
		// "time_out", so a non-null result means the server answered with text.
		VoucherOrder order = new VoucherOrder();

		String urlJsonInfo = FileUtil.getConfigProperty(context, "voucherOrder");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("voucherOrder.voucherId", ""+voucherId);
		// CommonConstant.MEMBER_INFO must be non-null when this runs, because getMemId is called
		// on it directly.
		params.put("voucherOrder.memberId", ""+CommonConstant.MEMBER_INFO.getMemId());
		// Concatenating the double gives Java's default text, so 30 becomes "30.0" and 12.5
		// becomes "12.5".
		params.put("voucherOrder.price", ""+voucherTotalPrice+"");
		params.put("voucherOrder.voucherSellId", ""+voucherSellId);
		params.put("voucherOrder.sellVoucherCount", ""+sellVoucherCount);
		params.put("voucherOrder.mobilePhone", phoneNumber);
		// Gift vouchers are sent as indexed keys in list order, list[0].voucherId,
		// list[1].voucherId and so on; a null or empty list adds none.
		if(vouchers != null && vouchers.size() > 0){
			for(int i=0;i<vouchers.size();i++){
				HandselVoucher vou = vouchers.get(i);
				params.put("list["+i+"].voucherId", ""+vou.getId());
			}
		}	
		String result = HttpRequestUtil.parsedResponseData(urlJsonInfo, params);
		if (!StringUtil.isNull(result)) {
			if ("time_out".equals(result)) {
				order = null;
			} else {
				try {
					JSONObject temp = new JSONObject(result);
					// submitSuccess is set only when "result" is present and non-empty. "success"
					// sets it to true, any other value sets it to false, and otherwise the order
					// keeps its default.
					if(temp.has("result") && !StringUtil.isNull(temp.getString("result"))){
						if("success".equals(temp.getString("result"))){
							order.setSubmitSuccess(true);
						}else {
							order.setSubmitSuccess(false);
						}
					}
					// orderId, orderNum and stock are each optional; a reply carrying only result
					// and stock fills just those two fields.
					if(temp.has("orderId")){
						order.setOrderId(temp.getInt("orderId"));
					}
					if(temp.has("orderNum")){
						order.setOrderCode(temp.getString("orderNum"));  //订单的编号
					}
					if(temp.has("stock")){
						order.setAvailableStock(temp.getInt("stock"));  //代金券可用库存
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}else{
			order = null;
		}
		return order;
	}
	

	/**
	 * 功能：查询会员代金券订单列表
	 * 
	 */
	@Override
	public PageBean queryVoucherOrderList(Integer currentPage, String state) {
		// Lists the current member's voucher orders page by page, optionally filtered by state.
		String urlJsonInfo = FileUtil.getConfigProperty(context, "queryVoucherOrderList");
		PageBean pageBean = new PageBean();
		Map<String, String> params = new HashMap<String, String>();
		params.put("currentPage", String.valueOf(currentPage));
		// The member id comes from CommonConstant.MEMBER_INFO, which must be non-null here.
		params.put("voucherOrder.memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		// The state filter is added only for non-empty text; null or "" omits the
		// voucherOrder.state key.
		if(!StringUtil.isNull(state)){
			params.put("voucherOrder.state", state);
		}
		String result =HttpRequestUtil.parsedResponseData(urlJsonInfo, params);
		if (!StringUtil.isNull(result)) {
			if ("time_out".equals(result)) {
				pageBean = null;
			} else {
				// Created before parsing, so a reply with an empty list still sets an empty,
				// non-null list on the page.
				List<VoucherOrder> orderList = new ArrayList<VoucherOrder>();
				try { 
					JSONObject temp = new JSONObject(result);
					pageBean.setAllRow(temp.getInt("allRow"));
					// Unlike queryVoucherList, currentPage is also copied back from the reply.
					pageBean.setCurrentPage(temp.getInt("currentPage"));
					pageBean.setTotalPage(temp.getInt("totalPage"));
					JSONArray jsonInfo = temp.getJSONArray("list");
					if (null != jsonInfo && jsonInfo.length() > 0) {
						for(int i=0;i<jsonInfo.length();i++){
							VoucherOrder order = new VoucherOrder();
							JSONObject item = jsonInfo.getJSONObject(i);
							order.setOrderId(item.getInt("orderId"));
							order.setOrderState(item.getString("orderState"));  //订单的状态
							order.setOrderCode(item.getString("orderNum"));  //订单的编号
							order.setVoucherNum(item.getInt("orderVoucherAmount"));  //订单的代金券数量
							order.setBusinessId(item.getInt("businessId")); 
							order.setBusinessName(item.getString("businessName"));  //订单的商家名称
							// Only the tag id is optional; businessZanType is read with getString,
							// so its absence aborts parsing.
							if(item.has("businessZanTypeId") && !StringUtil.isNull(item.getString("businessZanTypeId"))){
								order.setBusinessZanTypeId(item.getInt("businessZanTypeId"));  //商家标签Id
							}
							order.setBusinessZanType(item.getString("businessZanType"));  //商家标签
							order.setVoucherName(item.getString("voucherName"));  //代金券名称
							order.setVoucherWorth(item.getString("voucherDenomination"));  //代金券价值
							// The gift total is optional and stays at the order's default when the
							// key is absent.
							if(item.has("handselVoucherDenomination")){
								order.setHandselVoucherWorth(item.getString("handselVoucherDenomination"));  //赠送代金券的价值
							}
							order.setOrderPrice(item.getString("orderPrice"));  //订单的总金额
							// Gift vouchers are optional per order; an absent key or an empty
							// array leaves the order's vouchersList unset.
							if(item.has("handselVoucherList")){
								JSONArray vouchersList = item.getJSONArray("handselVoucherList");
								if (null != vouchersList && vouchersList.length() > 0) {
									List<HandselVoucher> vous = new ArrayList<HandselVoucher>();
									for(int j=0;j<vouchersList.length();j++){
										HandselVoucher vou = new HandselVoucher();
										JSONObject v = vouchersList.getJSONObject(j);
										vou.setId(v.getInt("handselVoucherId"));  //赠送代金券Id
										vou.setName(v.getString("handselVoucherName")); //赠送代金券名称
										vou.setDenomination(v.getString("handselVoucherDenomination")); //赠送代金券面值
										vou.setStartTime(v.getString("handselVoucherStartTime")); //赠送代金券开始时间 
										vou.setEndTime(v.getString("handselVoucherEndTime")); //赠送代金券结束时间
										vous.add(vou);
									}
									order.setVouchersList(vous);
								}
							}
							orderList.add(order);
						}
					}
				// Runs only if every entry parsed; a JSONException in any entry leaves the page
				// with its counts but no list.
				pageBean.setList(orderList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return pageBean;
	}


	/**
	 * 功能：订购代金券订单详情
	 */
	@Override
	public VoucherOrder queryVoucherOrderInfo(Integer id) {
		// Fetches one order by id, with its gift vouchers.
		String urlJsonInfo = FileUtil.getConfigProperty(context, "queryVoucherOrderInfo");
		VoucherOrder order = new VoucherOrder();
		Map<String, String> params = new HashMap<String, String>();
		params.put("voucherOrder.id", String.valueOf(id));
		String result =HttpRequestUtil.parsedResponseData(urlJsonInfo, params);
		if (!StringUtil.isNull(result)) {
			if ("time_out".equals(result)) {
				order = null;
			} else {
				try { 
					JSONObject temp = new JSONObject(result);
					// Every field down to voucherEndTime is required; the first missing key stops
					// parsing, and later fields keep their defaults.
					order.setOrderId(temp.getInt("orderId"));
					order.setOrderState(temp.getString("orderState"));  //订单的状态
					order.setOrderCode(temp.getString("orderNum"));  //订单的编号
					order.setVoucherNum(temp.getInt("orderVoucherAmount"));  //订单的代金券数量
					order.setOrderPrice(temp.getString("orderPrice"));  //订单的总金额
					order.setBusinessId(temp.getInt("businessId"));  //商家Id
					order.setBusinessName(temp.getString("businessName"));  //商家名称
					order.setVoucherName(temp.getString("voucherName"));  //代金券名称
					order.setVoucherWorth(temp.getString("voucherDenomination"));  //代金券价值
					order.setVoucherStartTime(temp.getString("voucherStartTime"));  //代金券开始使用时间
					order.setVoucherEndTime(temp.getString("voucherEndTime"));  //代金券结束使用时间
					// When "list" is present, vouchersList is set even for an empty array, giving
					// an empty list; when it is absent, vouchersList is not set.
					// queryVoucherDetail instead stores null for an empty array.
					if(temp.has("list")){
						JSONArray vouchersList = temp.getJSONArray("list");
						List<HandselVoucher> vous = new ArrayList<HandselVoucher>();
						if (null != vouchersList && vouchersList.length() > 0) {
							for(int j=0;j<vouchersList.length();j++){
								HandselVoucher vou = new HandselVoucher();
								JSONObject v = vouchersList.getJSONObject(j);
								vou.setName(v.getString("handselVoucherName")); //赠送代金券名称
								vou.setDenomination(v.getString("handselVoucherDenomination")); //赠送代金券面值
								vou.setId(v.getInt("handselVoucherId"));  //赠送代金券Id
								vou.setStartTime(v.getString("handselVoucherStartTime")); //赠送代金券开始时间 
								vou.setEndTime(v.getString("handselVoucherEndTime")); //赠送代金券结束时间
								vous.add(vou);
							}
						}
						order.setVouchersList(vous);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return order;
	}


	/**
	 * 功能：取消订单
	 * 
	 */
	@Override
	public boolean cancleVoucherOrder(Integer id) {
		String urlJsonInfo = FileUtil.getConfigProperty(context, "cancleVoucherOrder");
		Map<String, String> params = new HashMap<String, String>();
		params.put("voucherOrder.id", String.valueOf(id));
		String result =HttpRequestUtil.parsedResponseData(urlJsonInfo, params);
		// Only a body that is exactly "success" counts. "time_out", an empty reply and any other
		// text all return false, so callers cannot tell a timeout from a refusal.
		if (!StringUtil.isNull(result) && "success".equals(result)) {
			return true;
		}else{
			return false;
		}
	}


	/**
	 * 功能：查询会员代金券列表
	 * 
	 */
	@Override
	public PageBean queryMemberVoucherList(Context context, Integer currentPage) {
		// Lists the vouchers the member holds, both bought and received as gifts.
		PageBean pageBean = new PageBean();

		String urlJsonInfo = FileUtil.getConfigProperty(context, "queryMemberVoucherList");
		
		HashMap<String, String> params = new HashMap<String, String>();
		// This is the only method that checks MEMBER_INFO for null; when it is null, the memberId
		// key is omitted.
		if(CommonConstant.MEMBER_INFO != null){
			
			params.put("memberId", ""+CommonConstant.MEMBER_INFO.getMemId());
			
		}
		params.put("currentPage", ""+currentPage);
		
		
		String result = HttpRequestUtil.parsedResponseData(urlJsonInfo, params);

		if (!StringUtil.isNull(result)) {
			if ("time_out".equals(result)) {
				pageBean = null;
			} else {
				try {
					JSONObject jsonInfo = new JSONObject(result);
					
					// The page counts are set before the items, so they survive a failure in any
					// entry.
					pageBean.setAllRow(jsonInfo.getInt("allRow"));
					pageBean.setCurrentPage(jsonInfo.getInt("currentPage"));
					pageBean.setTotalPage(jsonInfo.getInt("totalPage"));
					JSONArray jsonItems = jsonInfo.getJSONArray("list");

					if (null != jsonItems && jsonItems.length() > 0) {
						List<Voucher> vousList = new ArrayList<Voucher>();
						JSONObject temp;
						for (int i = 0; i < jsonItems.length(); i++) {
							temp = jsonItems.getJSONObject(i);
							Voucher item = new Voucher();
							item.setId(temp.getInt("voucherId"));
							item.setName(temp.getString("voucherName"));
							item.setState(temp.getString("voucherState"));
							
							// Only the exact trade way "sell" marks a bought voucher. Any other
							// value, even "SELL" in a different case, sets handsel to true.
							if("sell".equals(temp.getString("voucherTradeWay"))){
								
								item.setHandsel(false);
							}else{
								item.setHandsel(true);
							}
							item.setCode(temp.getString("voucherNum"));
							item.setPassWord(temp.getString("voucherPassWord"));
							item.setStartTime(temp.getString("voucherStartTime"));
							item.setEndTime(temp.getString("voucherEndTime"));
							item.setBusinessId(temp.getInt("voucherBusinessId"));
							item.setBusinessName(temp.getString("voucherBusinessName"));
							
							item.setDenomination(temp.getString("voucherDenomination"));
							item.setBusinessZanType(temp.getString("voucherBusinessZanType"));
							
							// The tag id is optional and must be non-empty text before getInt is
							// used. The tag text above is required.
							if(temp.has("voucherBusinessZanTypeId") && !StringUtil.isNull(temp.getString("voucherBusinessZanTypeId"))){
								
								item.setBusinessZanTypeId(temp.getInt("voucherBusinessZanTypeId"));
								
							}
							
							// Coordinates need only the key to exist. A present but blank or
							// non-numeric value makes getDouble throw and ends parsing, unlike the
							// blank checks in queryVoucherList.
							if(temp.has("voucherBusinessLat")){
								
								item.setBusinessLat(temp.getDouble("voucherBusinessLat"));
								
							}
							
							if(temp.has("voucherBusinessLng")){
								
								item.setBusinessLng(temp.getDouble("voucherBusinessLng"));
								
							}
							// The phone number and business address are required keys, while the
							// instructions below are optional.
							item.setPhoneNumber(temp.getString("voucherMobilePhone"));
							item.setBusinessAddress(temp.getString("voucherBusinessAddress"));
							
							if(temp.has("voucherInstructions")){
								
								item.setInstruction(temp.getString("voucherInstructions"));
							}
							
							
							
							vousList.add(item);
						}
						pageBean.setList(vousList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
		return pageBean;
	}
}
