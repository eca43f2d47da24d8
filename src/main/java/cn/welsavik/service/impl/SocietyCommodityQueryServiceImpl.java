/*
 * Looks up products over HTTP and maps the JSON replies onto Product and MenDianShop objects. The
 * code lookup returns one product for a shop and product code, the name search returns a list of
 * matches in a shop, and the content call returns the raw reply text. Each call reads its URL from
 * config through FileUtil, sends form parameters via HttpRequestUtil and checks for the "time_out"
 * reply. In every method, null stands for a timeout.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.pojo.MenDianShop;
import cn.welsavik.pojo.Product;
import cn.welsavik.service.SocietyCommodityQueryService;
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

public class SocietyCommodityQueryServiceImpl implements
		SocietyCommodityQueryService {

	/**
	 * Used by the lookups that take no Context argument; queryProductContent uses its own
	 * parameter instead.
	 */
	private Context context;

	public SocietyCommodityQueryServiceImpl(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 根据门店id和商品code码查询商品
	 */
	@Override
	public Product queryProductDetailQRCode(Integer shopId,String codeId) {
		// An empty Product is returned when the reply is empty or "no_result", null on "time_out",
		// and a Product filled from the JSON otherwise.
		Product product = new Product();
		String url = FileUtil.getConfigProperty(context,
				"queryProductDetailQRCode");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("shopProduct.shop.id", String.valueOf(shopId));
		paramsMap
				.put("shopProduct.product.productCode", String.valueOf(codeId));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result) && !"no_result".equals(result)) {
			if ("time_out".equals(result)) {
				product = null;
			} else {
				MenDianShop dianShop = new MenDianShop();
				try {
					JSONObject jsonObject = new JSONObject(result);
					product.setProductId(jsonObject.getInt("id"));
					product.setProductName(jsonObject.getString("name"));
					// Optional fields are read only when the key exists and its text is non-empty.
					// Stock, shopId, delivery base and activity price fall back to 0, the
					// requested shopId, 0.0 and 0.0. Market price, price, activity times and type
					// id stay unset.
					if (jsonObject.has("stock")&&!StringUtil.isNull(jsonObject.getString("stock"))) {
						product.setStock(jsonObject.getInt("stock"));
					}else {
						product.setStock(0);
					}
					if (jsonObject.has("shopId")&&!StringUtil.isNull(jsonObject.getString("shopId"))) {
						dianShop.setShopId(jsonObject.getInt("shopId"));
					}else {
						dianShop.setShopId(shopId);
					}
					if (jsonObject.has("shopSendPrice")&&!StringUtil.isNull(jsonObject.getString("shopSendPrice"))) {
						dianShop.setDeliveryBase(jsonObject.getDouble("shopSendPrice"));
					}else {
						dianShop.setDeliveryBase(0.0);
					}
					// shopName is required: if it is missing, the JSONException is thrown before
					// setShop, so the returned product has no shop and none of the later fields.
					dianShop.setShopName(jsonObject.getString("shopName"));
					product.setShop(dianShop);
					product.setIndexPicture(jsonObject
							.getString("indexPicture"));
					product.setBigPicture(jsonObject
							.getString("clientBigPicture"));
					product.setBrandName(jsonObject.getString("brandName"));
					product.setMarketContent(jsonObject.getString("marketContent"));
					if (jsonObject.has("marketPrice")&&!StringUtil.isNull(jsonObject.getString("marketPrice"))) {
						product.setMarketPrice(jsonObject
							.getDouble("marketPrice"));
					}
					if (jsonObject.has("price")&&!StringUtil.isNull(jsonObject.getString("price"))) {
						product.setPrice(jsonObject
							.getDouble("price"));
					}
					if (jsonObject.has("activityPrice")&&!StringUtil.isNull(jsonObject.getString("activityPrice"))) {
						product.setActivityPrice(jsonObject
								.getDouble("activityPrice"));
					} else {
						product.setActivityPrice(0.0);
					}
					
					if (jsonObject.has("activityStartTime")&&!StringUtil.isNull(jsonObject.getString("activityStartTime"))) {
						product.setActivityStartTime(jsonObject
								.getString("activityStartTime"));
					}
					if (jsonObject.has("activityStopTime")&&!StringUtil.isNull(jsonObject.getString("activityStopTime"))) {
						product.setActivityStopTime(jsonObject
								.getString("activityStopTime"));
					}
					product.setProductCode(jsonObject
							.getString("productCode"));
					if (jsonObject.has("productOneTypeId")&&!StringUtil.isNull(jsonObject.getString("productOneTypeId"))) {
						product.setProductOneTypeId(jsonObject
								.getInt("productOneTypeId"));
					}
					product.setSimpleDesc(jsonObject
							.getString("simpleDesc"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return product;
	}

	@Override
	public String queryProductContent(Context context, int productId) {
		String url = FileUtil.getConfigProperty(context, "getProductContent");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("productId", String.valueOf(productId));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		// There are three outcomes: "time_out" gives null, an empty reply gives the four-letter
		// string "null", and anything else is returned unchanged.
		if (!StringUtil.isNull(result)) {
			if (result.equals("time_out")) {
				result = null;
			}
		} else {
			result = "null";
		}
		return result;
	}

	@Override
	public List<Product> queryProductByName(Integer shopId, String productName) {
		List<Product> productList = new ArrayList<Product>();
		String url = FileUtil.getConfigProperty(context, "queryProductByName");
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The shop parameter here is named shopProduct.shopId, unlike shopProduct.shop.id in the
		// code lookup.
		paramsMap.put("shopProduct.shopId", String.valueOf(shopId));
		paramsMap.put("shopProduct.name", productName);
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result)) {
			if (result.equals("time_out")) {
				// null signals a timeout, while an empty reply leaves the list empty instead.
				productList = null;
			} else {
				try {
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						Product product = new Product();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						product.setProductId(jsonObject.getInt("id"));
						MenDianShop menDianShop = new MenDianShop();
						menDianShop.setShopId(jsonObject.getInt("shopId"));
						menDianShop.setShopName(jsonObject.getString("shopName"));
						// Unlike the code lookup, these fields are read without has() checks, so a
						// missing shopId, shopName, shopSendPrice, activityPrice or activity time
						// aborts parsing.
						menDianShop.setDeliveryBase(jsonObject.getDouble("shopSendPrice"));
						product.setShop(menDianShop);
						product.setProductName(jsonObject.getString("name"));
						product.setIndexPicture(jsonObject.getString("picture"));
						// price and stock are checked only for empty text; the key itself must
						// still be present, or getString throws.
						if (!StringUtil.isNull(jsonObject
								.getString("price"))) {
							product.setPrice(jsonObject
								.getDouble("price"));
						} else {
							product.setPrice(0.0);
						}
						product.setActivityPrice(jsonObject
								.getDouble("activityPrice"));
						product.setActivityStartTime(jsonObject
								.getString("activityStartTime"));
						product.setActivityStopTime(jsonObject
								.getString("activityStopTime"));
						if (!StringUtil.isNull(jsonObject.getString("stock"))) {
							product.setStock(jsonObject.getInt("stock"));
						}else {
							product.setStock(0);
						}
						// Each listed product starts with its click flag cleared.
						product.setIsOnclick(false);
						productList.add(product);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return productList;
	}
}
