/*
 * Serves the dish, product and activity screens of an Android client. Remote queries build a
 * parameter map, look up the endpoint URL by key with FileUtil.getConfigProperty, send it with
 * HttpRequestUtil.parsedResponseData and turn the JSON reply into FoodWare, Product, ProductType,
 * FoodType, FoodActivity or PageBean objects; a "time_out" reply becomes a null result. The
 * shopping cart and the per-shop activities live in local XML files
 * ("caterOrdersXml"/"caterOrdersItem" and "caterActivityXml"/"caterActivityItem"). Each of those
 * methods reads the whole list of string maps with FileUtil.xmlParser, changes it in memory and
 * writes it all back with FileUtil.xmlWriter. foodFormatChange and mapFormatChange fix the cart
 * record's keys in both directions, and the logged-in member id comes from the shared
 * CommonConstant.MEMBER_INFO.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.CanYinShop;
import cn.welsavik.pojo.FoodActivity;
import cn.welsavik.pojo.FoodOrder;
import cn.welsavik.pojo.FoodOrderItem;
import cn.welsavik.pojo.FoodType;
import cn.welsavik.pojo.FoodWare;
import cn.welsavik.pojo.MenDianShop;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.Product;
import cn.welsavik.pojo.ProductType;
import cn.welsavik.service.SocietyDishesQueryService;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no cart or activity data in memory between calls; every cart and activity operation
 * rereads its XML file, so that file is the only copy shared by all instances.
 */
public class SocietyDishesQueryServiceImpl implements SocietyDishesQueryService {

	/**
	 * Used to resolve endpoint URLs from config and to locate the XML files; queryPTProductList
	 * and queryGoodsList take their own Context and use that argument for the URL lookup instead.
	 */
	private Context context;
	
	/**
	 * The "0" pattern formats a total as a whole number with DecimalFormat's default half-even
	 * rounding, e.g. 13.5 becomes "14" and 12.5 becomes "12"; it produces the "foodPoint" value
	 * stored next to each cart total.
	 */
	private DecimalFormat dFormat = new DecimalFormat("0");
	
	/**
	 * The Context is kept for the lifetime of the service and is used by its config and XML calls.
	 */
	public SocietyDishesQueryServiceImpl(Context context){
		this.context = context;
	}
	
	/**
	 * Fetches one page of a shop's dishes. Returns null on "time_out", a blank PageBean when the
	 * reply is empty or "no_result", and otherwise a PageBean with the paging counts and, when
	 * "foodWareList" has entries, a list of FoodWare. A JSONException is only printed, so a
	 * failure inside the loop leaves the paging counts set but no list.
	 */
	@Override
	public PageBean queryDishesList(Integer currentPage, Integer shopId, String omnivorous, Integer typeId) {
		PageBean pageBean = new PageBean();
		Map<String, String> map = new HashMap<String, String>();
		// Optional filters are sent only when set: omnivorous when non-empty and the type id when
		// positive, so a typeId of 0 asks for all types.
		map.put("currentPage", String.valueOf(currentPage));
		map.put("shop.id", String.valueOf(shopId));
		if(!StringUtil.isNull(omnivorous))
			map.put("foodWare.omnivorous", omnivorous);
		if(typeId > 0)
			map.put("foodWare.foodType.id", String.valueOf(typeId));
		String url = FileUtil.getConfigProperty(context, "queryDeshesList");
		String result = HttpRequestUtil.parsedResponseData(url, map);
		// The order of checks matters: empty and "no_result" skip parsing and keep the blank
		// PageBean, while "time_out" turns the result into null so callers can tell a timeout from
		// an empty page.
		if (!StringUtil.isNull(result) && !"no_result".equals(result)) {
			if("time_out".equals(result)) {
				pageBean = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					pageBean.setAllRow(jsonObject.getInt("allRow"));
					pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
					pageBean.setTotalPage(jsonObject.getInt("totalPage"));
					JSONArray jsonArray = jsonObject.getJSONArray("foodWareList");
					// An empty array leaves the PageBean list unset rather than setting an empty
					// list.
					if(jsonArray != null && jsonArray.length() > 0) {
						List<FoodWare> foodList = new ArrayList<FoodWare>();
						for(int i = 0; i < jsonArray.length(); i++) {
							FoodWare foodWare = new FoodWare();
							JSONObject object = jsonArray.getJSONObject(i);
							foodWare.setId(object.getInt("foodWareId"));
							foodWare.setName(object.getString("foodWareName"));
							foodWare.setPrice(object.getDouble("foodWarePrice"));
							// A missing or empty shopId in an item falls back to the requested
							// shopId, so every item carries a shop id; stock likewise falls back
							// to 0.
							if(object.has("shopId") && !StringUtil.isNull(object.getString("shopId"))) 
								foodWare.setShopId(object.getInt("shopId"));
							else 
								foodWare.setShopId(shopId);
							foodWare.setShopName(object.getString("shopName"));
							if(object.has("foodWareStock") && !StringUtil.isNull(object.getString("foodWareStock")))
								foodWare.setStock(object.getInt("foodWareStock"));
							else
								foodWare.setStock(0);
							// Only the exact string "yes" marks a dish special; "no", any other
							// text, an empty value or a missing key all give false.
							if(object.has("isSpecial") && !StringUtil.isNull(object.getString("isSpecial"))) {
								if("no".equals(object.getString("isSpecial")))
									foodWare.setSpecial(false);
								else if("yes".equals(object.getString("isSpecial")))
									foodWare.setSpecial(true);
								else
									foodWare.setSpecial(false);
							}else{
								foodWare.setSpecial(false);
							}
							foodWare.setContent(object.getString("foodWareContent"));
							foodWare.setPicture(object.getString("foodWareMiddlePic"));
							foodWare.setSmallPicture(object.getString("foodWarePic"));
							foodWare.setMobilepicture(object.getString("foodWareSmallPic"));
							foodWare.setMaxPicture(object.getString("foodWareLargePic"));
							foodWare.setOmnivorous(object.getString("foodWareOmnivorou"));
							// Every listed dish starts as not in the cart with quantity 1;
							// isJudgeAddShopCar is the method here that reads the stored cart
							// state for one dish.
							foodWare.setAddCar(false);
							foodWare.setNumber(1);
							foodList.add(foodWare);
						}
						pageBean.setList(foodList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return pageBean;
	}
	
	/**
	 * Searches a shop's dishes by name text through the same "queryDeshesList" endpoint as
	 * queryDishesList, but sends no page number or type filter and reads no paging counts, so the
	 * PageBean carries only the list. Timeout, empty and "no_result" replies are handled as in
	 * queryDishesList.
	 */
	@Override
	public PageBean queryDishesListNew(Integer shopId, String conditions) {
		PageBean pageBean = new PageBean();
		Map<String, String> map = new HashMap<String, String>();
		map.put("shop.id", String.valueOf(shopId));
		map.put("foodWare.name", conditions);
		String url = FileUtil.getConfigProperty(context, "queryDeshesList");
		String result = HttpRequestUtil.parsedResponseData(url, map);
		if (!StringUtil.isNull(result) && !"no_result".equals(result)) {
			if("time_out".equals(result)) {
				pageBean = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("foodWareList");
					if(jsonArray != null && jsonArray.length() > 0) {
						List<FoodWare> foodList = new ArrayList<FoodWare>();
						for(int i = 0; i < jsonArray.length(); i++) {
							FoodWare foodWare = new FoodWare();
							JSONObject object = jsonArray.getJSONObject(i);
							foodWare.setId(object.getInt("foodWareId"));
							foodWare.setName(object.getString("foodWareName"));
							foodWare.setPrice(object.getDouble("foodWarePrice"));
							if(object.has("shopId") && !StringUtil.isNull(object.getString("shopId"))) 
								foodWare.setShopId(object.getInt("shopId"));
							else 
								foodWare.setShopId(shopId);
							// Unlike queryDishesList, this also keeps the dish type id and the old
							// price, each only when present and non-empty; otherwise those fields
							// keep FoodWare's defaults.
							if(object.has("foodTypeId") && !StringUtil.isNull(object.getString("foodTypeId"))) 
								foodWare.setTypeId(object.getInt("foodTypeId"));
							foodWare.setShopName(object.getString("shopName"));
							if(object.has("foodWareStock") && !StringUtil.isNull(object.getString("foodWareStock")))
								foodWare.setStock(object.getInt("foodWareStock"));
							else
								foodWare.setStock(0);
							if(object.has("isSpecial") && !StringUtil.isNull(object.getString("isSpecial"))) {
								if("yes".equals(object.getString("isSpecial")))
									foodWare.setSpecial(true);
								else
									foodWare.setSpecial(false);
							}else{
								foodWare.setSpecial(false);
							}
							if(object.has("foodWareOldPrice") && !StringUtil.isNull(object.getString("foodWareOldPrice")))
								foodWare.setOldPrice(object.getDouble("foodWareOldPrice"));
							foodWare.setContent(object.getString("foodWareContent"));
							foodWare.setPicture(object.getString("foodWareMiddlePic"));
							foodWare.setSmallPicture(object.getString("foodWarePic"));
							foodWare.setMobilepicture(object.getString("foodWareSmallPic"));
							foodWare.setMaxPicture(object.getString("foodWareLargePic"));
							foodWare.setOmnivorous(object.getString("foodWareOmnivorou"));
							foodWare.setAddCar(false);
							foodWare.setNumber(1);
							foodList.add(foodWare);
						}
						pageBean.setList(foodList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return pageBean;
	}
	
	/**
	 * Loads one dish by id. Returns null on "time_out", a blank FoodWare on an empty or
	 * "no_result" reply, and otherwise a FoodWare filled from the top-level JSON object, partly
	 * filled if a required key is missing.
	 */
	@Override
	public FoodWare queryDishesDetail(Integer foodId) {
		FoodWare foodWare = new FoodWare();
		Map<String, String> map = new HashMap<String, String>();
		map.put("foodId", String.valueOf(foodId));
		String url = FileUtil.getConfigProperty(context, "queryDishesDetail");
		String result = HttpRequestUtil.parsedResponseData(url, map);
		if (!StringUtil.isNull(result) && !"no_result".equals(result)) {
			if("time_out".equals(result)) {
				foodWare = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Falls back to the requested id when the reply has no usable foodWareId, so
					// the returned object stays tied to the id that was asked for.
					if(jsonObject.has("foodWareId") && !StringUtil.isNull(jsonObject.getString("foodWareId")))
						foodWare.setId(jsonObject.getInt("foodWareId"));
					else
						foodWare.setId(foodId);
					foodWare.setSmallPicture(jsonObject.getString("foodWareSmallPic"));
					foodWare.setMaxPicture(jsonObject.getString("foodWareLargePic"));
					foodWare.setPicture(jsonObject.getString("foodWareMiddlePic"));
					foodWare.setName(jsonObject.getString("foodWareName"));
					// A missing or empty price becomes 0.0, while a missing old price or comments
					// value is simply left unset.
					if(jsonObject.has("foodWarePrice") && !StringUtil.isNull(jsonObject.getString("foodWarePrice")))
						foodWare.setPrice(jsonObject.getDouble("foodWarePrice"));
					else
						foodWare.setPrice(0.0);
					foodWare.setContent(jsonObject.getString("foodWareContent"));
					if(jsonObject.has("foodWareComments") && !StringUtil.isNull(jsonObject.getString("foodWareComments"))) 
						foodWare.setComments(jsonObject.getDouble("foodWareComments"));
					// The active and special flags follow the same rule: true only for the exact
					// string "yes", false for anything else or when absent.
					if(jsonObject.has("foodWareIsActive") && !StringUtil.isNull(jsonObject.getString("foodWareIsActive"))) {
						if("yes".equals(jsonObject.getString("foodWareIsActive")))
							foodWare.setActive(true);
						else
							foodWare.setActive(false);
					} else {
						foodWare.setActive(false);
					}
					if(jsonObject.has("foodWareOldPrice") && !StringUtil.isNull(jsonObject.getString("foodWareOldPrice")))
						foodWare.setOldPrice(jsonObject.getDouble("foodWareOldPrice"));
					if(jsonObject.has("isSpecial") && !StringUtil.isNull(jsonObject.getString("isSpecial")))
						if("yes".equals(jsonObject.getString("isSpecial")))
							foodWare.setSpecial(true);
						else
							foodWare.setSpecial(false);
					else
						foodWare.setSpecial(false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return foodWare;
	}
	
	/**
	 * Adds one dish to the cart file. If an entry with the same foodId exists, its quantity rises
	 * by exactly one whatever number the passed FoodWare carries; otherwise a record built by
	 * foodFormatChange is appended with the FoodWare's own number. The whole list is then written
	 * back and the write result returned.
	 */
	@Override
	public boolean saveDishesOrdersToXml(FoodWare foodWare) {
		boolean wareFlag = false;
		List<Map<String, String>> orderListMap = FileUtil.xmlParser(context, "caterOrdersXml", "caterOrdersItem");
		// A missing or empty file counts as an empty cart so the first dish can be appended.
		if(orderListMap == null || orderListMap.size() <= 0) 
			orderListMap = new ArrayList<Map<String,String>>();
		for(Map<String, String> map : orderListMap) {
			// Ids are compared as strings, matching the way foodFormatChange stores them.
			if(!map.get("foodId").equals(String.valueOf(foodWare.getId()))) 
				continue;
			// A stored empty foodNum counts as 1 before the increment.
			int num = 0;
			if(!StringUtil.isNull(map.get("foodNum")))
				num = Integer.parseInt(map.get("foodNum"));
			else
				num = 1;
			num = num + 1;
			map.put("foodNum", String.valueOf(num));
			// The total is recomputed from the stored unit price rather than added to; e.g.
			// foodNum "2" and foodPrice "4.5" give num 3, totalPrice "13.5" and foodPoint "14".
			Double totalPrice = num * Double.valueOf(map.get("foodPrice"));
			map.put("totalPrice", String.valueOf(totalPrice));
			map.put("foodPoint", String.valueOf(dFormat.format(totalPrice)));
			wareFlag = true;
			break;
		}
		// A new record is added only for a non-null FoodWare with a positive id that matched no
		// existing entry.
		if(foodWare != null && foodWare.getId() > 0 && !wareFlag) 
			orderListMap.add(this.foodFormatChange(foodWare));
		// The file is written even when nothing changed, e.g. for a FoodWare with id 0 that
		// matched nothing.
		return FileUtil.xmlWriter(context, "caterOrdersXml", "caterOrdersItem", orderListMap);
	}
	
	/**
	 * 查询购物车 如果传店铺Id则返回该餐饮店的购物车订单，否则返回
	 * 储存的xml文件下的所有菜单订单项
	 */
	@Override
	public List<FoodOrder> queryShopCarFromXml(Integer shopId) {
		// Returns null when the cart file yields no entries, and otherwise a list that is empty if
		// no stored item matches the requested shop. The member id on each order is set only when
		// login info is present.
		List<FoodOrder> orderList = null;
		List<Map<String, String>> orderListMap = FileUtil.xmlParser(context, "caterOrdersXml", "caterOrdersItem");
		if(orderListMap != null && orderListMap.size() > 0) {
			orderList = new ArrayList<FoodOrder>();
			FoodOrder foodOrder = new FoodOrder();
			List<FoodOrderItem> orderItemList = new ArrayList<FoodOrderItem>();
			for(int i = 0; i < orderListMap.size(); i++) {
				FoodOrderItem orderItem = new FoodOrderItem();
				// Records are turned into items with mapFormatChange; with a shop filter, records
				// without a shopId are skipped and the rest are matched by string comparison.
				if(StringUtil.isNull(String.valueOf(shopId)) || shopId <= 0) {
					orderItem = this.mapFormatChange(orderListMap.get(i));
					orderItemList.add(orderItem);
				} else {
					if(!StringUtil.isNull(orderListMap.get(i).get("shopId"))) {
						if(orderListMap.get(i).get("shopId").equals(String.valueOf(shopId))) {
							orderItem = this.mapFormatChange(orderListMap.get(i));
							orderItemList.add(orderItem);
						}
					}
				}
			}
			if(StringUtil.isNull(String.valueOf(shopId)) || shopId <= 0) {
				if(orderItemList != null && orderItemList.size() > 0) {
					List<String> shopIdList = new ArrayList<String>();
					for(int i = 0; i < orderItemList.size(); i++) 
						shopIdList.add(String.valueOf(orderItemList.get(i).getFoodWare().getCanYinShop().getId()));
					// 去除重复的店铺Id
					if(shopIdList != null && shopIdList.size() > 0) {
						// Passing the ids through a HashSet drops duplicates but also loses their
						// first-seen order, so the per-shop orders do not follow cart order.
						HashSet<String> setList = new HashSet<String>(shopIdList);
						shopIdList.clear();
						shopIdList.addAll(setList);
					}
					// Each distinct shop id gets its own FoodOrder: e.g. items from shops 3, 3 and
					// 5 with item totals 10, 6 and 4 give two orders with totals 16 and 4 and
					// numbers 2 and 1. The number counts item lines, not the sum of quantities.
					for(int j = 0; j < shopIdList.size(); j++) {
						List<FoodOrderItem> itemList = new ArrayList<FoodOrderItem>();
						Double totalPrice = 0.0;
						for(int i = 0; i < orderItemList.size(); i++) {
							if(String.valueOf(orderItemList.get(i).getFoodWare().getCanYinShop().getId()).equals(shopIdList.get(j))) {
								itemList.add(orderItemList.get(i));
								totalPrice += orderItemList.get(i).getItemTotal();
							}
						}
						FoodOrder shopOrder = new FoodOrder();
						shopOrder.setFoodOrderItem(itemList);
						shopOrder.setTotal(totalPrice);
						shopOrder.setNumber(itemList.size());
						if(CommonConstant.MEMBER_INFO != null && CommonConstant.MEMBER_INFO.getMemId() != null)
							shopOrder.setMemberId(CommonConstant.MEMBER_INFO.getMemId());
						// The shop details come from the group's first item; the group cannot be
						// empty because its id was taken from one of these items.
						shopOrder.setCanYinShop(itemList.get(0).getFoodWare().getCanYinShop());
						orderList.add(shopOrder);
					}
				}
			} else {
				if(orderItemList != null && orderItemList.size() > 0) {
					Double totalPrice = 0.0;
					for(int i = 0; i < orderItemList.size(); i++) 
						totalPrice += orderItemList.get(i).getItemTotal();
					foodOrder.setFoodOrderItem(orderItemList);
					foodOrder.setTotal(totalPrice);
					foodOrder.setNumber(orderItemList.size());
					if(CommonConstant.MEMBER_INFO != null && CommonConstant.MEMBER_INFO.getMemId() != null)
						foodOrder.setMemberId(CommonConstant.MEMBER_INFO.getMemId());
					// get(0) is reached only after the size check above, and all these items share
					// the requested shop id.
					foodOrder.setCanYinShop(orderItemList.get(0).getFoodWare().getCanYinShop());
					orderList.add(foodOrder);
				}
			}
		}
		return orderList;
	}

	/**
	 * Changes the quantity of the first cart entry with a matching foodId. "add" raises it by one;
	 * "reduce" lowers it by one, or removes the entry when the quantity is 1 or less; any other
	 * flag changes nothing. The file is rewritten whenever it had entries, match or not, and false
	 * is returned only for an empty file or a failed write.
	 */
	@Override
	public boolean updateDishesOrdersXml(FoodWare foodWare, String flag) {
		boolean isUpdate = false;
		List<Map<String, String>> orderListMap = FileUtil.xmlParser(context, "caterOrdersXml", "caterOrdersItem");
		if(orderListMap != null && orderListMap.size() > 0) {
			for(int i = 0; i < orderListMap.size(); i++) {
				int num = 0;
				Double totalPrice = 0.00;
				if(!orderListMap.get(i).get("foodId").equals(String.valueOf(foodWare.getId())))
					continue;
				if(!StringUtil.isNull(orderListMap.get(i).get("foodNum")))
					num = Integer.parseInt(orderListMap.get(i).get("foodNum"));
				else
					num = 1;
				// The stored total read here is overwritten in both branches, since each
				// recomputes quantity times unit price; e.g. quantity 3 at price 2.5 reduced gives
				// quantity 2 and total 5.0.
				if(!StringUtil.isNull(orderListMap.get(i).get("totalPrice")))
					totalPrice = Double.valueOf(orderListMap.get(i).get("totalPrice"));
				else
					totalPrice = 0.00;
				if("add".equals(flag)) {
					num += 1;
					totalPrice = num * Double.valueOf(orderListMap.get(i).get("foodPrice"));
					orderListMap.get(i).put("foodNum", String.valueOf(num));
					orderListMap.get(i).put("totalPrice", String.valueOf(totalPrice));
					orderListMap.get(i).put("foodPoint", String.valueOf(dFormat.format(totalPrice)));
				} else if("reduce".equals(flag)) {
					if(num > 1) {
						num -= 1;
						totalPrice = num * Double.valueOf(orderListMap.get(i).get("foodPrice"));
						orderListMap.get(i).put("foodNum", String.valueOf(num));
						orderListMap.get(i).put("totalPrice", String.valueOf(totalPrice));
						orderListMap.get(i).put("foodPoint", String.valueOf(dFormat.format(totalPrice)));
					} else {
						// The break below ends the loop right after the removal, so the shifted
						// indices are never visited.
						orderListMap.remove(i);
					}
				}
				break;
			}
			isUpdate = FileUtil.xmlWriter(context, "caterOrdersXml", "caterOrdersItem", orderListMap);
		}
		return isUpdate;
	}

	/**
	 * Removes only the first cart entry with the given foodId, if any, then rewrites the file and
	 * returns the write result.
	 */
	@Override
	public boolean deleteDishesDitFoodId(Integer foodId) {
		List<Map<String, String>> orderListMap = FileUtil.xmlParser(context, "caterOrdersXml", "caterOrdersItem");
		if(orderListMap != null && orderListMap.size() > 0) {
			for(int i = 0; i < orderListMap.size(); i++) {
				if(orderListMap.get(i).get("foodId").equals(String.valueOf(foodId))) {
					orderListMap.remove(i);
					break;
				}
			}
		}
		return FileUtil.xmlWriter(context, "caterOrdersXml", "caterOrdersItem", orderListMap);
	}

	@Override
	public boolean deleteDishesDitShopId(Integer shopId) {
		List<Map<String, String>> orderListMap = FileUtil.xmlParser(context, "caterOrdersXml", "caterOrdersItem");
		if(orderListMap != null && orderListMap.size() > 0) {
			for(int i = 0; i < orderListMap.size(); i++) {
				// Stepping i back after each removal rechecks the element that shifted into slot
				// i, so adjacent entries of the same shop are all removed; e.g. shops [4, 4, 7]
				// with shopId 4 leave [7].
				if(orderListMap.get(i).get("shopId").equals(String.valueOf(shopId))) {
					orderListMap.remove(i);
					i--;
				}
			}
		}
		return FileUtil.xmlWriter(context, "caterOrdersXml", "caterOrdersItem", orderListMap);
	}

	/**
	 * Empties the cart and writes the empty list back, returning the write result.
	 */
	@Override
	public boolean deleteDishesDitAll() {
		List<Map<String, String>> orderListMap = FileUtil.xmlParser(context, "caterOrdersXml", "caterOrdersItem");
		if(orderListMap != null && orderListMap.size() > 0) {
			for(int i = 0; i < orderListMap.size();) {
				// remove(i--) followed by i++ keeps i at 0, so each pass removes the current head
				// until the list is empty.
				orderListMap.remove(i--);
				i++;
			}
		}
		return FileUtil.xmlWriter(context, "caterOrdersXml", "caterOrdersItem", orderListMap);
	}

	/**
	 * Reports whether a dish is already in the cart. On the first match it returns a new FoodWare
	 * with addCar true and the stored quantity, or 1 if blank; for an empty cart addCar is set
	 * false; for a non-empty cart without a match addCar keeps FoodWare's default. Only addCar and
	 * number are ever filled.
	 */
	@Override
	public FoodWare isJudgeAddShopCar(Integer foodId) {
		FoodWare foodWare = new FoodWare();
		List<Map<String, String>> orderListMap = FileUtil.xmlParser(context, "caterOrdersXml", "caterOrdersItem");
		if(orderListMap != null && orderListMap.size() > 0) {
			for(int i = 0; i < orderListMap.size(); i++) {
				if(orderListMap.get(i).get("foodId").equals(String.valueOf(foodId))) {
					foodWare.setAddCar(true);
					if(!StringUtil.isNull(orderListMap.get(i).get("foodNum"))) 
						foodWare.setNumber(Integer.parseInt(orderListMap.get(i).get("foodNum")));
					else
						foodWare.setNumber(1);
					return foodWare;
				}
			}
		} else {
			foodWare.setAddCar(false);
		}
		return foodWare;
	}

	//美食的对象转换成独立的HashMap
  	public Map<String, String> foodFormatChange(FoodWare foodWare) {
  		// Builds the cart record written to the XML file; mapFormatChange reads the same keys
  		// back, so a key renamed here must be renamed there. shopId, shopName and shopAddress are
  		// written only when available, and memberId only for a positive member id.
  		Map<String, String> map = new HashMap<String, String>();
  		if(foodWare.getShopId() != null) 
  			map.put("shopId", String.valueOf(foodWare.getShopId()));
  		if(foodWare.getShopName() != null)
  			map.put("shopName", String.valueOf(foodWare.getShopName()));
  		if(foodWare.getCanYinShop() != null && !StringUtil.isNull(foodWare.getCanYinShop().getAddress())) 
  			map.put("shopAddress", String.valueOf(foodWare.getCanYinShop().getAddress()));
  		if(CommonConstant.MEMBER_INFO != null && CommonConstant.MEMBER_INFO.getMemId() != null 
  				&& CommonConstant.MEMBER_INFO.getMemId() > 0) 
  			map.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
  		map.put("foodId", String.valueOf(foodWare.getId()));
  		map.put("foodName", String.valueOf(foodWare.getName()));
  		map.put("foodNum", String.valueOf(foodWare.getNumber()));
  		map.put("foodPrice", String.valueOf(foodWare.getPrice()));
  		// totalPrice is unit price times quantity and foodPoint the same value rounded to a whole
  		// number; e.g. price 4.5 with number 3 stores "13.5" and "14".
  		map.put("totalPrice", String.valueOf(foodWare.getPrice() * foodWare.getNumber()));
  		map.put("foodPicture", String.valueOf(foodWare.getPicture()));
  		map.put("foodPoint", String.valueOf(dFormat.format(foodWare.getPrice() * foodWare.getNumber())));
  		return map;
  	}
  	
  	//独立的HashMap转换成美食的对象
  	public FoodOrderItem mapFormatChange(Map<String, String> map) {
  		// Rebuilds a FoodOrderItem with a nested FoodWare and CanYinShop from one cart record.
  		// Shop fields and foodNum are optional, foodNum defaulting to 1, but foodId, foodPrice and
  		// totalPrice are parsed unchecked and must hold numbers or an exception reaches the
  		// caller. memberId and foodPoint are not read back.
  		FoodOrderItem orderItem = new FoodOrderItem();
  		FoodWare foodWare = new FoodWare();
  		CanYinShop shop = new CanYinShop();
  		if(!StringUtil.isNull(map.get("shopId"))) 
  			shop.setId(Integer.parseInt(map.get("shopId")));
  		if(!StringUtil.isNull(map.get("shopName")))
  			shop.setShopName(map.get("shopName"));
  		if(!StringUtil.isNull(map.get("shopAddress"))) 
  			shop.setAddress(map.get("shopAddress"));
  		foodWare.setCanYinShop(shop);
  		foodWare.setId(Integer.parseInt(map.get("foodId")));
  		foodWare.setName(map.get("foodName"));
  		foodWare.setPrice(Double.valueOf(map.get("foodPrice")));
  		foodWare.setPicture(map.get("foodPicture"));
  		orderItem.setFoodWare(foodWare);
  		if(!StringUtil.isNull(map.get("foodNum"))) 
  			orderItem.setItemNumber(Integer.parseInt(map.get("foodNum")));
  		else
  			orderItem.setItemNumber(1);
  		// The item total is the stored totalPrice, not recomputed, so queryShopCarFromXml sums
  		// whatever totals the cart writers last stored.
  		orderItem.setItemPrice(Double.valueOf(map.get("foodPrice")));
  		orderItem.setItemTotal(Double.valueOf(map.get("totalPrice")));
  		orderItem.setProductPic(map.get("foodPicture"));
  		return orderItem;
  	}
  	
	/**
	 * Fetches a shop's activity for the given state. Only an empty reply and "time_out", which
	 * gives null, are special-cased; any other text goes to the JSON parser, and a JSONException
	 * leaves the FoodActivity filled up to the failing field.
	 */
	@Override
	public FoodActivity queryFoodIsActivity(Integer shopId, String state) {
		FoodActivity activity = new FoodActivity();
		String url = FileUtil.getConfigProperty(context, "queryFoodIsActivity");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("shop.id", String.valueOf(shopId));
		paramsMap.put("shop.shopActivity", state);
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if(!StringUtil.isNull(result)) {
			if("time_out".equals(result)) {
				activity = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					activity.setId(jsonObject.getInt("id"));
					// A missing or empty shopId in the reply falls back to the requested shopId.
					if(jsonObject.has("shopId") && !StringUtil.isNull(jsonObject.getString("shopId")))
						activity.setShopId(jsonObject.getInt("shopId"));
					else
						activity.setShopId(shopId);
					activity.setTheme(jsonObject.getString("theme"));
					activity.setBeginTime(jsonObject.getString("beginTime"));
					activity.setEndTime(jsonObject.getString("endTime"));
					activity.setState(jsonObject.getString("state"));
					activity.setImage(jsonObject.getString("image"));
					activity.setContent(jsonObject.getString("content"));
					activity.setForm(jsonObject.getString("activityFrom"));
					activity.setType(jsonObject.getString("activityType"));
					// baseTotal becomes the activity's condition and baseDiscount its discount;
					// both stay unset when missing or empty, and saveCanYinActivity later stores a
					// missing discount as 1.00.
					if(jsonObject.has("baseTotal") && !StringUtil.isNull(jsonObject.getString("baseTotal")))
						activity.setCondition(jsonObject.getDouble("baseTotal"));
					if(jsonObject.has("baseDiscount") && !StringUtil.isNull(jsonObject.getString("baseDiscount")))
						activity.setDiscount(jsonObject.getDouble("baseDiscount"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return activity;
	}
	
	/**
	 * Fetches one page of a shop's products. The type id and sort condition are sent only when
	 * given. Returns null on "time_out" and a blank PageBean on an empty reply; a JSONException
	 * inside the loop leaves the paging counts set but no list.
	 */
	@Override
	public PageBean queryPTProductList(Context context, Integer shopId, 
			Integer productTypeId, Integer currentPage, String orderCondition) {
		PageBean pageBean = new PageBean();
		String url = FileUtil.getConfigProperty(context, "getPTProductList");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("shopProduct.shopId", String.valueOf(shopId));
		paramsMap.put("currentPage", String.valueOf(currentPage));
		if(productTypeId != null)
			paramsMap.put("productTypeId", String.valueOf(productTypeId));
		if(!StringUtil.isNull(orderCondition)) 
			paramsMap.put("orderMap.ORDERNAME", orderCondition);
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if(!StringUtil.isNull(result)) {
			if(result.equals("time_out")) {
				pageBean = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					pageBean.setAllRow(jsonObject.getInt("allRow"));
					pageBean.setTotalPage(jsonObject.getInt("totalPage"));
					pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
					JSONArray productJsonArray = jsonObject.getJSONArray("list");
					if(productJsonArray != null && productJsonArray.length() > 0) {
						List<Product> productList = new ArrayList<Product>();
						for(int i = 0; i < productJsonArray.length(); i++) {
							JSONObject object = productJsonArray.getJSONObject(i);
							Product product = new Product();
							product.setProductId(object.getInt("id"));
							product.setProductName(object.getString("name"));
							product.setIndexPicture(object.getString("picture"));
							// price, activityPrice and stock must be present, since org.json's
							// getString throws on a missing key; an empty value becomes 0.
							if(!StringUtil.isNull(object.getString("price")))
								product.setPrice(object.getDouble("price"));
							else
								product.setPrice(0.00);
							if(!StringUtil.isNull(object.getString("activityPrice")))
								product.setActivityPrice(object.getDouble("activityPrice"));
							else 
								product.setActivityPrice(0.00);
							if(object.has("activityStartTime") && !StringUtil.isNull(object.getString("activityStartTime")))
								product.setActivityStartTime(object.getString("activityStartTime"));
							if(object.has("activityStopTime") && !StringUtil.isNull(object.getString("activityStopTime")))
								product.setActivityStopTime(object.getString("activityStopTime"));
							if(!StringUtil.isNull(object.getString("stock")))
								product.setStock(object.getInt("stock"));
							else
								product.setStock(0);
							product.setIsOnclick(false);
							if(object.has("code"))
								product.setProductCode(object.getString("code"));
							// The isActivity, isNew and recommend flags are only ever set to true
							// here, otherwise keeping Product's defaults; recommended means the
							// numeric recommend field equals CommonConstant.PRODUCT_RECOMMEND.
							if(object.has("isActivity") && "yes".equals(object.getString("isActivity")))
								product.setIsActivity(true);
							if(object.has("isNew") && "yes".equals(object.getString("isNew")))
								product.setIsNew(true);
							if(object.has("recommend") && CommonConstant.PRODUCT_RECOMMEND == object.getInt("recommend"))
								product.setRecommend(true);
							// Each product gets its own MenDianShop built from the shop fields
							// repeated in every list entry.
							MenDianShop shop = new MenDianShop();
							shop.setShopId(object.getInt("shopId"));
							shop.setShopName(object.getString("shopName"));
							shop.setDeliveryBase(object.getDouble("shopSendPrice"));
							shop.setTime(object.getString("shopTime"));
							product.setShop(shop);
							productList.add(product);
						}
						pageBean.setList(productList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return pageBean;
	}
	
	/**
	 * Reads a two-level product type tree for a shop: each top-level type may hold children from
	 * "sonShopProductTypeList", and deeper levels are not read. Returns an empty list on an empty
	 * reply, null on "time_out", and otherwise the types parsed before any JSONException.
	 */
	@Override
	public List<ProductType> queryProductTypeList(Integer shopId) {
		List<ProductType> productTypeList = new ArrayList<ProductType>();
		String url = FileUtil.getConfigProperty(context, "queryProductTypeList");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("shopId", String.valueOf(shopId));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if(!StringUtil.isNull(result)) {
			if(result.equals("time_out")) {
				productTypeList = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("productTypeList");
					for(int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						ProductType productType = new ProductType();
						productType.setProductTypeId(object.getInt("id"));
						productType.setProductTypeName(object.getString("name"));
						productType.setIconPath(object.getString("clientIconPath"));
						if(object.has("sonShopProductTypeList")) {
							JSONArray childJsonArray = object.getJSONArray("sonShopProductTypeList");
							if(childJsonArray != null && childJsonArray.length() > 0) {
								List<ProductType> childList = new ArrayList<ProductType>();
								for(int j = 0; j < childJsonArray.length(); j++) {
									JSONObject childJsonObject = childJsonArray.getJSONObject(j);
									ProductType childProductType = new ProductType();
									childProductType.setProductTypeId(childJsonObject.getInt("id"));
									childProductType.setProductTypeName(childJsonObject.getString("name"));
									childProductType.setIconPath(childJsonObject.getString("clientIconPath"));
									childList.add(childProductType);
								}
								productType.setProductTypeChildren(childList);
							}
						}
						productTypeList.add(productType);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return productTypeList;
	}
	
	/**
	 * Loads one product's detail with its shop. The price keys must exist but an empty value
	 * becomes 0; returns null on "time_out" and a blank Product on an empty reply.
	 */
	@Override
	public Product queryGoodsInfo(Integer goodsId) {
		Product product = new Product();
		String url = FileUtil.getConfigProperty(context, "queryGoodsInfo");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("shopProduct.id", String.valueOf(goodsId));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if(!StringUtil.isNull(result)) {
			if(result.equals("time_out")) {
				product = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					product.setProductId(jsonObject.getInt("id"));
					product.setProductName(jsonObject.getString("name"));
					product.setIndexPicture(jsonObject.getString("indexPicture"));
					product.setBigPicture(jsonObject.getString("clientBigPicture"));
					product.setBrandName(jsonObject.getString("brandName"));
					product.setMarketContent(jsonObject.getString("marketContent"));
					if(!StringUtil.isNull(jsonObject.getString("marketPrice")))
						product.setMarketPrice(jsonObject.getDouble("marketPrice"));
					else
						product.setMarketPrice(0.00);
					if(!StringUtil.isNull(jsonObject.getString("price")))
						product.setPrice(jsonObject.getDouble("price"));
					else
						product.setPrice(0.00);
					if(!StringUtil.isNull(jsonObject.getString("activityPrice")))
						product.setActivityPrice(jsonObject.getDouble("activityPrice"));
					else 
						product.setActivityPrice(0.00);
					if(jsonObject.has("activityStartTime") && !StringUtil.isNull(jsonObject.getString("activityStartTime")))
						product.setActivityStartTime(jsonObject.getString("activityStartTime"));
					if(jsonObject.has("activityStopTime") && !StringUtil.isNull(jsonObject.getString("activityStopTime")))
						product.setActivityStopTime(jsonObject.getString("activityStopTime"));
					product.setProductCode(jsonObject.getString("productCode"));
					product.setSimpleDesc(jsonObject.getString("simpleDesc"));
					MenDianShop shop = new MenDianShop();
					shop.setShopId(jsonObject.getInt("shopId"));
					shop.setShopName(jsonObject.getString("shopName"));
					shop.setDeliveryBase(jsonObject.getDouble("shopSendPrice"));
					shop.setTime(jsonObject.getString("shopTime"));
					// businessId is the only optional shop field; the other shop keys are
					// required.
					if(jsonObject.has("businessId") && !StringUtil.isNull(jsonObject.getString("businessId"))) 
						shop.setBusinessId(jsonObject.getInt("businessId"));
					product.setShop(shop);
					// stock is read last, so when it is missing every other field is already set
					// by the time the JSONException is printed.
					product.setStock(jsonObject.getInt("stock"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return product;
	}
	
	/**
	 * Returns the shop's dish categories as id and name pairs: an empty list for an empty reply or
	 * empty array, null on "time_out".
	 */
	@Override
	public List<FoodType> queryDishesType(Integer shopId) {
		List<FoodType> foodTypesList = new ArrayList<FoodType>();
		String url = FileUtil.getConfigProperty(context, "queryDishesType");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("foodType.shop.id", String.valueOf(shopId));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result)) {
			if ("time_out".equals(result)) {
				foodTypesList = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("foodTypeList");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							FoodType foodType = new FoodType();
							JSONObject object = jsonArray.getJSONObject(i);
							foodType.setId(object.getInt("foodTypeId"));
							foodType.setName(object.getString("foodTypeName"));
							foodTypesList.add(foodType);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return foodTypesList;
	}
	
	/**
	 * Stores at most one activity per shop: if the file already holds a record with this shopId it
	 * returns true without writing, so a newer activity for that shop does not replace the stored
	 * one. Otherwise the activity is appended and the write result returned.
	 */
	@Override
	public boolean saveCanYinActivity(FoodActivity activity) {
		boolean isSuccess = false;
		List<Map<String, String>> orderListMap = FileUtil.xmlParser(context, 
				"caterActivityXml", "caterActivityItem");
		if(orderListMap != null && orderListMap.size() > 0) {
			for(int i = 0; i < orderListMap.size(); i++) {
				if(orderListMap.get(i).containsKey("shopId")
						&& orderListMap.get(i).get("shopId").equals(String.valueOf(activity.getShopId()))) {
					return true;
				}
			}
		} else {
			orderListMap = new ArrayList<Map<String, String>>();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("shopId", String.valueOf(activity.getShopId()));
		map.put("id", String.valueOf(activity.getId()));
		map.put("theme", activity.getTheme());
		map.put("beginTime", activity.getBeginTime());
		map.put("endTime", activity.getEndTime());
		map.put("image", activity.getImage());
		map.put("content", activity.getContent());
		// These keys ("from", "type", "total", "discount") are the ones queryCanYinActivit reads
		// back, not the server's field names.
		map.put("from", activity.getForm());
		map.put("type", activity.getType());
		map.put("total", String.valueOf(activity.getCondition()));
		// A missing discount is stored as 1.0, the same default queryCanYinActivit applies to an
		// empty value.
		if(activity.getDiscount() != null)
			map.put("discount", String.valueOf(activity.getDiscount()));
		else
			map.put("discount", String.valueOf(1.00d));
		orderListMap.add(map);
		isSuccess = FileUtil.xmlWriter(context, "caterActivityXml", "caterActivityItem", orderListMap);
		return isSuccess;
	}
	
	/**
	 * Returns null for an empty activity file, a blank FoodActivity when no record matches the
	 * shop, and otherwise one filled from the matching record; the loop does not stop, so with
	 * several matches the last one wins. Empty total and discount become 0.00 and 1.00.
	 */
	@Override
	public FoodActivity queryCanYinActivit(Integer shopId) {
		FoodActivity foodActivity = null;
		List<Map<String, String>> orderListMap = FileUtil.xmlParser(context, "caterActivityXml", "caterActivityItem");
		if(orderListMap != null && orderListMap.size() > 0) {
			foodActivity = new FoodActivity();
			for(Map<String, String> map : orderListMap) {
				if(map.get("shopId").equals(String.valueOf(shopId))) {
					foodActivity.setShopId(Integer.parseInt(map.get("shopId")));
					foodActivity.setId(Integer.parseInt(map.get("id")));
					foodActivity.setTheme(map.get("theme"));
					foodActivity.setBeginTime(map.get("beginTime"));
					foodActivity.setEndTime(map.get("endTime"));
					foodActivity.setImage(map.get("image"));
					foodActivity.setContent(map.get("content"));
					foodActivity.setForm(map.get("from"));
					foodActivity.setType(map.get("type"));
					foodActivity.setCondition(StringUtil.isNull(map.get("total")) ? 0.00 : Double.valueOf(map.get("total")));
					foodActivity.setDiscount(StringUtil.isNull(map.get("discount")) ? 1.00 : Double.valueOf(map.get("discount")));
				}
			}
		}
		return foodActivity;
	}
	
	/**
	 * Searches products across shops by keyword, sending the caller's latitude and longitude with
	 * the page number. Every product field is required here: a missing or non-numeric value
	 * throws, and the PageBean keeps its paging counts but gets no list. Returns null on
	 * "time_out" and a blank PageBean on an empty or "no_result" reply.
	 */
	@Override
	public PageBean queryGoodsList(Context context, String keyword, Integer currentPage, double myLat, double myLng) {
		PageBean pageBean = new PageBean();
		Map<String, String> map = new HashMap<String, String>();
		map.put("mendianShop.productKeyword", keyword);
		map.put("currentPage", String.valueOf(currentPage));
		map.put("mendianShop.myLat", String.valueOf(myLat));
		map.put("mendianShop.myLng", String.valueOf(myLng));
		String url = FileUtil.getConfigProperty(context, "searchGoodsList");
		String result = HttpRequestUtil.parsedResponseData(url, map);
		if (!StringUtil.isNull(result) && !"no_result".equals(result)) {
			if ("time_out".equals(result)) {
				pageBean = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					pageBean.setAllRow(jsonObject.getInt("allRow"));
					pageBean.setTotalPage(jsonObject.getInt("totalPage"));
					pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					if(jsonArray != null && jsonArray.length() > 0) {
						List<Product> productList = new ArrayList<Product>();
						for(int i = 0; i < jsonArray.length(); i++) {
							Product product = new Product();
							JSONObject object = jsonArray.getJSONObject(i);
							product.setProductId(object.getInt("id"));
							MenDianShop shop = new MenDianShop();
							shop.setShopId(object.getInt("shopId"));
							shop.setShopName(object.getString("shopName"));
							shop.setDeliveryBase(object.getDouble("shopSendPrice"));
							product.setShop(shop);
							product.setProductName(object.getString("name"));
							product.setIndexPicture(object.getString("picture"));
							product.setPrice(object.getDouble("price"));
							product.setActivityPrice(object.getDouble("activityPrice"));
							product.setProductCode(object.getString("code"));
							product.setStock(object.getInt("stock"));
							productList.add(product);
						}
						pageBean.setList(productList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return pageBean;
	}

}
