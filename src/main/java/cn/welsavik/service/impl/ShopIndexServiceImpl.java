/*
 * Fetches a shop's home-page data from a server endpoint whose URL is read from config by key, and
 * maps the JSON reply onto model objects. Each method puts the shop id into a parameter map and
 * sends it through HttpRequestUtil.parsedResponseData. It then parses the returned string with
 * org.json. Two methods also write whether Alipay is available into static fields on
 * CommonConstant, so other code reading those fields sees the value from the most recent call. On
 * an empty reply or a JSONException, the methods return the object or list built so far rather
 * than throwing.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.CanYinShop;
import cn.welsavik.pojo.FoodWare;
import cn.welsavik.pojo.MenDianShop;
import cn.welsavik.pojo.Product;
import cn.welsavik.pojo.ShopOrderPresent;
import cn.welsavik.service.ShopIndexService;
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
 * 店铺首页
 */
public class ShopIndexServiceImpl implements ShopIndexService{


	/**
	 * 查询门店首页信息
	 * @param shopId
	 * @return
	 */
	@Override
	public MenDianShop queryMendianIndex(Context context,Integer shopId) {
		String url = FileUtil.getConfigProperty(context, "queryMendianIndex");
		
		//参数
		Map<String , String> paramsMap = new HashMap<String, String>();
		paramsMap.put("shopId", String.valueOf(shopId));
		
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		
		MenDianShop menDianShop = new MenDianShop();
		
		// Only a result that StringUtil.isNull does not flag is parsed; a flagged result returns a
		// MenDianShop with no fields set.
		if(!StringUtil.isNull(result)){
			try {
				// No "time_out" check is made here, unlike the present-list query; any text that
				// is not a JSON object makes this constructor throw, and the catch below absorbs
				// it.
				JSONObject jsonObject = new JSONObject(result);
				// getString throws JSONException when a key is absent, so a missing shopName stops
				// parsing here and leaves every later field unset.
				menDianShop.setShopName(jsonObject.getString("shopName"));
				if(jsonObject.has("isOpenAlipay")&&!StringUtil.isNull(jsonObject.getString("isOpenAlipay"))){
					menDianShop.setIsOpenAlipay(jsonObject.getString("isOpenAlipay"));
					//设置common中的是否支持支付宝支付
					CommonConstant.MENDIAN_ISOPENALIPAY = jsonObject.getString("isOpenAlipay");
				}else{
					
					// Clearing the shared flag keeps an earlier shop's Alipay setting from
					// carrying over when this reply has none.
					CommonConstant.MENDIAN_ISOPENALIPAY = null;
					menDianShop.setIsOpenAlipay(null);
				}
				
				menDianShop.setShopAdv(jsonObject.getString("shopAdv"));
				// getDouble also accepts a numeric string, so "15" gives 15.0; an empty value
				// falls back to 0 instead of failing inside getDouble.
				if(!StringUtil.isNull(jsonObject.getString("shopDeliveryBase"))){
					menDianShop.setDeliveryBase(jsonObject.getDouble("shopDeliveryBase"));	
				}else{
					menDianShop.setDeliveryBase(0);
				}
				menDianShop.setTime(jsonObject.getString("shopTime"));
				
				List<Product> productList = null;
				// productList stays null when the array is absent or empty, and the setter below
				// is then skipped, so no product list is assigned.
				if(jsonObject.has("productRecommList")&&jsonObject.getJSONArray("productRecommList")!=null){
					JSONArray jsonArray = new JSONArray();
					jsonArray = jsonObject.getJSONArray("productRecommList");
					if(jsonArray!=null&&jsonArray.length()>0){
						productList = new ArrayList<Product>();
						for(int i =0 ;i<jsonArray.length();i++){
							Product product = new Product();
							JSONObject jO = jsonArray.getJSONObject(i);
							product.setProductId(jO.getInt("id"));
							product.setProductName(jO.getString("name"));
							product.setIndexPicture(jO.getString("indexPicture"));
							// The price is first read as a string so that an empty price becomes 0
							// rather than throwing in getDouble.
							if(!StringUtil.isNull(jO.getString("price"))){
								product.setPrice(jO.getDouble("price"));
							}else{
								product.setPrice(0);
							}
							// An activity price of 0 stands for no activity price; the start and
							// stop times are set only when present, so otherwise they stay unset.
							if(jO.has("activityPrice")&&!StringUtil.isNull(jO.getString("activityPrice"))){
								product.setActivityPrice(jO.getDouble("activityPrice"));
							}else{
								product.setActivityPrice(0);
							}
							if(jO.has("activityStartTime")&&!StringUtil.isNull(jO.getString("activityStartTime"))){
								product.setActivityStartTime(jO.getString("activityStartTime"));
							}
							if(jO.has("activityEndTime")&&!StringUtil.isNull(jO.getString("activityEndTime"))){
								product.setActivityStopTime(jO.getString("activityEndTime"));
							}
							
							productList.add(product);
						}
					}
				}
				if(productList!=null&&productList.size()>0){
					menDianShop.setProductList(productList);
				}
				
			} catch (JSONException e) {
				// A parse failure is only printed; fields assigned before the failing key remain,
				// so callers can receive a partly filled shop.
				e.printStackTrace();
			}
		}
		return menDianShop;
	}

	/**
	 * 查询餐饮店铺信息
	 * @param shopId
	 * @return
	 */
	@Override
	public CanYinShop queryCanYinIndex(Context context,Integer shopId) {
		String url = FileUtil.getConfigProperty(context, "queryCanyinIndex");
		
		//参数
		Map<String , String> paramsMap = new HashMap<String, String>();
		paramsMap.put("shopId", String.valueOf(shopId));
		
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		
		CanYinShop canYinShop = new CanYinShop();
		
		if(!StringUtil.isNull(result)){
			try {
				JSONObject jsonObject = new JSONObject(result);
				// These getString calls are unguarded, so a missing key here aborts parsing at
				// that point and leaves the later fields unset.
				canYinShop.setShopAdv(jsonObject.getString("shopAdvbg"));
				canYinShop.setBussinessModel(jsonObject.getString("shopBusinessModel"));
				canYinShop.setShopName(jsonObject.getString("shopName"));
				
				canYinShop.setStartTime(jsonObject.getString("shopStartTime"));
				canYinShop.setEndTime(jsonObject.getString("shopEndTime"));
				// shopTime is built only when both ends are non-empty, e.g. "09:00" and "21:00"
				// give "09:00-21:00"; otherwise it stays unset while start and end are still
				// stored on their own.
				if(!StringUtil.isNull(jsonObject.getString("shopStartTime"))&&!StringUtil.isNull(jsonObject.getString("shopEndTime"))){
					canYinShop.setShopTime(new StringBuilder(String.valueOf(jsonObject.getString("shopStartTime"))).append("-").append(jsonObject.getString("shopEndTime")).toString());
				}
				
				canYinShop.setShopPhoto(jsonObject.getString("shopPhoto"));
				canYinShop.setShopSmallPhoto(jsonObject.getString("shopSmallPhoto"));
				canYinShop.setShopMiddlePhoto(jsonObject.getString("shopMiddlePhoto"));
				canYinShop.setShopLargePhoto(jsonObject.getString("shopLargePhoto"));
				
				if(!StringUtil.isNull(jsonObject.getString("shopDeliveryBase"))){
					canYinShop.setDeliveryBase(jsonObject.getDouble("shopDeliveryBase"));	
				}else{
					canYinShop.setDeliveryBase(0);
				}
				canYinShop.setDeliveryTime(jsonObject.getString("shopDeliveryTime"));
				//是否开通支付宝
				if(jsonObject.has("alipayState")&&!StringUtil.isNull(jsonObject.getString("alipayState"))){
					if("enabled".equals(jsonObject.getString("alipayState"))){
						canYinShop.setIsOpenAlipay("yes");
						//设置全局中的餐饮是否支持支付宝支付
						CommonConstant.CANYIN_ISOPENALIPAY = "yes";
					}else if("disabled".equals(jsonObject.getString("alipayState"))){
						canYinShop.setIsOpenAlipay("no");
						//设置全局中的餐饮是否支持支付宝支付
						CommonConstant.CANYIN_ISOPENALIPAY = "no";
					}else{
						canYinShop.setIsOpenAlipay("no");
						//设置全局中的餐饮是否支持支付宝支付
						CommonConstant.CANYIN_ISOPENALIPAY = "no";
					}
				}else{
					canYinShop.setIsOpenAlipay("no");
					CommonConstant.CANYIN_ISOPENALIPAY = "no";
				}
				
				
				
				List<FoodWare> foodWareList = null;
				if(jsonObject.has("foodList")&&jsonObject.getJSONArray("foodList")!=null){
					JSONArray foodJsonArray = jsonObject.getJSONArray("foodList");
					if(foodJsonArray!=null&&foodJsonArray.length()>0){
						foodWareList = new ArrayList<FoodWare>();
						for(int i =0 ;i<foodJsonArray.length();i++){
							JSONObject foodObject =	foodJsonArray.getJSONObject(i);
								FoodWare foodWare = new FoodWare();
								foodWare.setId(foodObject.getInt("foodId"));
								foodWare.setName(foodObject.getString("foodName"));
								// Old and current prices are set only when present and non-empty,
								// so a food without them keeps FoodWare's default price.
								if(foodObject.has("foodOldPrice")&&!StringUtil.isNull(foodObject.getString("foodOldPrice"))){
									foodWare.setOldPrice(foodObject.getDouble("foodOldPrice"));
								}
								if(foodObject.has("foodPrice")&&!StringUtil.isNull(foodObject.getString("foodPrice"))){
									foodWare.setPrice(foodObject.getDouble("foodPrice"));
								}
								foodWare.setPicture(foodObject.getString("foodFoodPic"));
								// Only the exact string "yes" marks a food as special; any other
								// value gives false.
								if(foodObject.getString("isSpecial")!=null&&"yes".equals(foodObject.getString("isSpecial"))){
									foodWare.setSpecial(true);
								}else{
									foodWare.setSpecial(false);
								}
								foodWareList.add(foodWare);

						}
					}
				}
				// The list is attached only when at least one food was parsed.
				if(foodWareList!=null&&foodWareList.size()>0){
					canYinShop.setList(foodWareList);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return canYinShop;
	}

	/**
	 * 查询商家赠品
	 * @param shopId
	 * @param shopType
	 * @return
	 */
	@Override
	public List<ShopOrderPresent> queryShopPresentList(Context context,Integer shopId,String shopType) {
		String url = FileUtil.getConfigProperty(context, "queryShopPresentList");
		//参数
		Map<String , String> paramsMap = new HashMap<String, String>();
		paramsMap.put("shopId", String.valueOf(shopId));
		paramsMap.put("shopType", shopType);
		
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		
		// There are three outcomes: null when the reply is "time_out", an empty list when the
		// reply is empty or holds no items, and the parsed presents otherwise.
		List<ShopOrderPresent> shopOrderPresentList = new ArrayList<ShopOrderPresent>();
		
		if(!StringUtil.isNull(result)){
			if("time_out".equals(result)){
				shopOrderPresentList = null;
			}else{
				try {
					JSONObject integralPresentObject = new JSONObject(result);
					JSONArray jsonArray = integralPresentObject.getJSONArray("list");
					if(jsonArray!=null&&jsonArray.length()>0){
						for(int i = 0 ;i<jsonArray.length();i++){
							JSONObject object = jsonArray.getJSONObject(i);
							ShopOrderPresent shopOrderPresent = new ShopOrderPresent();
							shopOrderPresent.setId(object.getInt("id"));
							shopOrderPresent.setPresentName(object.getString("presentName"));
							shopOrderPresent.setPresentPicure(object.getString("presentPicure"));
							shopOrderPresent.setPresentCode(object.getString("presentCode"));
							// The price is read from the plural key presentPrices.
							shopOrderPresent.setPresentPrice(object.getDouble("presentPrices"));
							shopOrderPresent.setShopId(object.getInt("shopId"));
							shopOrderPresent.setShopType(object.getString("shopType"));
							shopOrderPresent.setBusinessId(object.getInt("businessId"));
							shopOrderPresent.setPresentAvailableNum(object.getInt("presentAvailableNum"));
							shopOrderPresentList.add(shopOrderPresent);
						}
					}
				} catch (JSONException e) {
					// A failure partway through the array returns the presents added before it.
					e.printStackTrace();
				}
			}
		}
		return shopOrderPresentList;
	}

}
