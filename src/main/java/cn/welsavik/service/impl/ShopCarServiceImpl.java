/*
 * Keeps a shopping cart of "mendian" and "canyin" goods as flat string maps, stored in an XML file
 * through FileUtil and cached in CommonConstant.SHOPCAR_LIST. Each public operation first reads
 * the current user's rows through getShopCarList, then changes that list and saves it with
 * writeShopCar, which merges it with the other users' rows still in the file. The cache is
 * replaced only after a successful write. Private converters turn product and order-item objects
 * into maps and back, and the query methods filter or group by shop id and build order items for
 * checkout. The login state from ActivityUtil decides which user id is stamped on new rows and
 * which rows are loaded.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.CanYinShop;
import cn.welsavik.pojo.FoodOrderItem;
import cn.welsavik.pojo.FoodWare;
import cn.welsavik.pojo.MenDianOrderitem;
import cn.welsavik.pojo.MenDianShop;
import cn.welsavik.pojo.Product;
import cn.welsavik.service.ShopCarService;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;

/**
 * 购物车业务实现
 */
public class ShopCarServiceImpl implements ShopCarService {

	/**
	 * Each cart entry is one flat string map saved as a shopCarItem element. These constants are
	 * its keys, so the writers and the readers here must use the same key for a field to survive a
	 * save and a reload.
	 */
	private static final String DELETE_SIGN = "delete_sign";

	private static final String DELETE_SIGN_YES = "yes";

	private static final String DELETE_SIGN_NO = "no";

	// 商品活动价格活动时间
	private static final String PRODUCT_ACTIVITY_PRICE = "prod_activity_price";

	private static final String PRODUCT_ACTIVITY_STARTTIME = "prod_activity_starttime";

	private static final String PRODUCT_ACTIVITY_STOPTIME = "prod_activity_stoptime";

	// 店铺
	private static final String PRODUCT_SHOPID = "shop_id";
	private static final String PRODUCT_SHOPNAME = "shop_name";
	private static final String PRODUCT_SHOPSENDPRICE = "shop_send_price";
	private static final String PRODUCT_SHOPSENDTIME = "shop_send_time";
	private static final String PRODUCT_SHOPTIME = "shop_time";

	// 商品信息
	private static final String PRODUCT_ID = "prod_id";
	private static final String PRODUCT_NAME = "prod_name";
	private static final String PRODUCT_PRICE = "prod_price";
	private static final String PRODUCT_OLD_PRICE = "prod_old_price";
	private static final String PRODUCT_IS_SPECIAL = "prod_is_special";
	private static final String PRODUCT_PICTURE = "prod_picture";
	private static final String PRODUCT_CODE = "prod_code";
	private static final String PRODUCT_AMOUNT = "prod_amount";

	// 用户
	private static final String USER_ID = "user_id";
	/**
	 * Stored in user_id for entries added while nobody is logged in. getShopCarList later hands
	 * such entries to the first logged-in user who has no cart rows of their own.
	 */
	private static final String USER_DEFAULT = "no_login";

	// 类型
	private static final String PRODUCT_TYPE = "prod_type";
	// 是否开启支付宝
	private static final String SHOP_ISOPENALIPAY = "isOpenAlipay";

	/**
	 * Used for every login check and for reading and writing the cart file.
	 */
	private Context context;

	public ShopCarServiceImpl(Context context) {
		this.context = context;
	}

	/**
	 * 添加到购物车
	 * 
	 * @param object
	 *            pojo对象
	 * @param typeName
	 *            商品类型
	 * @param activityFlag
	 *            区分相同商品的标记 single独立提交订单 multi多个mendian商品合并一起提交订单(选择多个商品后结算，去提交订单页面)
	 */
	@Override
	public boolean addToShopCar(Object object, String typeName, String activityFlag) {

		// 购物车放入新的商品
		Map<String, String> newProduct = new HashMap<String, String>();

		// 根据提交方式转换商品数据
		if (!StringUtil.isNull(activityFlag) && "single".equals(activityFlag)) {
			// typeName must be non-null. When activityFlag is "single", the object is an order
			// item, and any other value, null included, means a product object. A typeName other
			// than "mendian" or "canyin" leaves newProduct an empty map.
			if (typeName.equals("mendian")) {
				// 门店订单项
				newProduct = MendianMap((MenDianOrderitem) object);
			} else if (typeName.equals("canyin")) {
				// 餐饮订单项
				newProduct = CanyinMap((FoodOrderItem) object);
			}
		} else {
			// 商品对象
			if (typeName.equals("mendian")) {
				newProduct = Mendian2Map((Product) object);
			} else if (typeName.equals("canyin")) {
				newProduct = Canyin2Map((FoodWare) object);
			}
		}
		// 获取购物车中的所有商品
		List<Map<String, String>> oldProductMapList = getShopCarList();
		// 是否新增一条数据
		boolean isExistFlag = false;

		// An existing row matches only when both product id and type agree, so the same id under
		// "mendian" and under "canyin" stays as two rows.
		for (Map<String, String> oldProduct : oldProductMapList) {
			if (oldProduct.get(PRODUCT_ID).equals(newProduct.get(PRODUCT_ID))
					&& typeName.equals(oldProduct.get(PRODUCT_TYPE))) {
				// 商品数量改为新添加的数量
				int num = Integer.valueOf(newProduct.get(PRODUCT_AMOUNT));

				// The quantity is replaced, not added: a row holding 2 that is added again with
				// amount 3 ends up at 3.
				oldProduct.put(PRODUCT_AMOUNT, String.valueOf(num));
				// 如果活动价格存在,且大于0,修改为最近一次添加的活动价格
				if (!StringUtil.isNull(newProduct.get(PRODUCT_ACTIVITY_PRICE))
						&& Double.parseDouble(newProduct
								.get(PRODUCT_ACTIVITY_PRICE)) > 0
						&& !StringUtil.isNull(newProduct
								.get(PRODUCT_ACTIVITY_STARTTIME))
						&& !StringUtil.isNull(newProduct
								.get(PRODUCT_ACTIVITY_STOPTIME))) {

					// The plain price is overwritten only together with a valid activity, meaning
					// an activity price above 0 plus both times. Otherwise the row keeps its
					// earlier prices.
					oldProduct.put(PRODUCT_PRICE,
							newProduct.get(PRODUCT_PRICE));
					oldProduct.put(PRODUCT_ACTIVITY_PRICE,
							newProduct.get(PRODUCT_ACTIVITY_PRICE));
					oldProduct.put(PRODUCT_ACTIVITY_STARTTIME,
							newProduct.get(PRODUCT_ACTIVITY_STARTTIME));
					oldProduct.put(PRODUCT_ACTIVITY_STOPTIME,
							newProduct.get(PRODUCT_ACTIVITY_STOPTIME));
				}

				// 增加特价信息
				if (!StringUtil.isNull(newProduct.get(PRODUCT_OLD_PRICE))
						&& Double.parseDouble(newProduct.get(PRODUCT_OLD_PRICE)) > 0
						&& !StringUtil.isNull(newProduct
								.get(PRODUCT_IS_SPECIAL))) {
					// Original-price and special data are copied only when the new original price
					// is above 0 and the special flag is non-empty.
					oldProduct.put(PRODUCT_OLD_PRICE,
							newProduct.get(PRODUCT_OLD_PRICE));
					oldProduct.put(PRODUCT_IS_SPECIAL,
							newProduct.get(PRODUCT_IS_SPECIAL));
				}

				isExistFlag = true;
				break;
			}
		}

		// 如果购物车中没有该商品，就将当前商品加入购物车数据
		if (newProduct != null && !isExistFlag) {
			// Only an entry with no matching row becomes a new row, so each id and type pair
			// appears at most once through this path.
			oldProductMapList.add(newProduct);
		}

		boolean isSuccess = false;
		isSuccess = writeShopCar(oldProductMapList);
		// 保存内存购物车数据
		if (isSuccess) {
			// The list may already be the cached object itself, because getShopCarList returns the
			// cache directly when it is non-empty. The assignment matters when the list was
			// freshly loaded from the file.
			CommonConstant.SHOPCAR_LIST = oldProductMapList;
			isSuccess = true;
		}

		return isSuccess;
	}

	/**
	 * 添加活着合并购物车数据
	 * 
	 * @param mapObj
	 *            购物车数据
	 * @return
	 */
	@Override
	public boolean addOrUpdateShopCar(Map<String, String> mapObj) {
		// 获取购物车中的所有商品
		List<Map<String, String>> oldProductMapList = getShopCarList();
		// 是否新增一条数据
		boolean isExistFlag = false;
		for (Map<String, String> oldProduct : oldProductMapList) {
			// Matching uses both product id and type, as addToShopCar does, but here the amount
			// always comes from mapObj. No price fields are merged.
			if (oldProduct.get(PRODUCT_ID)
					.equals(mapObj.get(PRODUCT_ID))
					&& oldProduct.get(PRODUCT_TYPE)
							.equals(mapObj.get(PRODUCT_TYPE))) {
				// 商品数量
				oldProduct.put(PRODUCT_AMOUNT, mapObj.get(PRODUCT_AMOUNT));
				isExistFlag = true;
				break;
			}
		}
		// 如果购物车中没有该商品，就将当前商品加入购物车数据
		if (!isExistFlag) {
			// 判断登录状态
			if (ActivityUtil.isLogin(context)) {
				// Only rows added new get a user id, taken from the current login state. Rows that
				// already matched keep the one they had.
				mapObj.put(USER_ID, String
						.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
			} else {
				mapObj.put(USER_ID, USER_DEFAULT);
			}
			// The caller's map object itself is stored, so later changes the caller makes to it
			// also change the cached cart.
			oldProductMapList.add(mapObj);
		}
		boolean isSuccess = false;
		isSuccess = writeShopCar(oldProductMapList);
		// 保存内存购物车数据
		if (isSuccess) {
			CommonConstant.SHOPCAR_LIST = oldProductMapList;
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 更新购物车内数据信息
	 * 
	 * @param list
	 * @return
	 */
	@Override
	public boolean updateShopCar(List<Map<String, String>> list) {
		// 获取购物车中的所有商品
		List<Map<String, String>> oldProductMapList = getShopCarList();
		// The given rows are appended with no matching by id or type, so a product already in the
		// cart can end up in two rows.
		oldProductMapList.addAll(list);
		boolean isSuccess = false;
		isSuccess = writeShopCar(oldProductMapList);
		// 保存内存购物车数据
		if (isSuccess) {
			CommonConstant.SHOPCAR_LIST = oldProductMapList;
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 删除观物车内被标记为删除的商品
	 * 
	 * @return
	 */
	@Override
	public boolean deleteShopCarBySign() {
		boolean isSuccess = false;
		List<Map<String, String>> listMaps = getShopCarList();
		for (int i = 0; i < listMaps.size(); i++) {
			// Rows are removed in place. The index steps back after a removal so that the element
			// shifted into slot i is checked too: with [A yes, B yes, C no], removing A at 0 moves
			// B to 0, and it is examined next.
			if (listMaps.get(i).get(DELETE_SIGN).equals(DELETE_SIGN_YES)) {
				// 删除后，角标向前移动一位
				listMaps.remove(i);
				i--;
			}
		}
		isSuccess = writeShopCar(listMaps);
		// 保存内存购物车数据
		if (isSuccess) {
			CommonConstant.SHOPCAR_LIST = listMaps;
		}
		return isSuccess;
	}

	/**
	 * 更新购物车内商品的状态,分为删除或未删除
	 * 
	 * @param prodId
	 * @param flag
	 *            标记是需要修改商品的状态，true为删除
	 * @return
	 */
	@Override
	public boolean updateShopCarSign(String prodId, boolean flag) {
		boolean isSuccess = false;
		List<Map<String, String>> listMaps = getShopCarList();
		// Only the product id is compared, not the type, and only the first matching row is
		// flagged. The row is removed later by deleteShopCarBySign.
		for (Map<String, String> map : listMaps) {
			if (map.get(PRODUCT_ID) != null
					&& map.get(PRODUCT_ID).equals(prodId)) {
				if (flag) {
					map.put(DELETE_SIGN, DELETE_SIGN_YES);
				} else {
					map.put(DELETE_SIGN, DELETE_SIGN_NO);
				}
				break;
			}
		}
		isSuccess = writeShopCar(listMaps);
		// 保存内存购物车数据
		if (isSuccess) {
			CommonConstant.SHOPCAR_LIST = listMaps;
		}
		return isSuccess;
	}

	/**
	 * 删除所有购物车商品
	 * 
	 * @return
	 */
	@Override
	public boolean clearShopCar() {
		boolean isSuccess = false;
		List<Map<String, String>> listMaps = getShopCarList();
		if (listMaps != null && listMaps.size() > 0) {
			int i = 0;
			// The decrement and increment cancel out, so each pass removes index 0 until the list
			// is empty.
			while (listMaps.size() > 0) {
				listMaps.remove(i);
				i--;
				i++;
			}
		}
		// Writing an empty list drops the current user's rows from the file, because writeShopCar
		// always counts the current user as an owner of the list. Rows of other users stay.
		isSuccess = writeShopCar(listMaps);
		// 保存内存购物车数据
		if (isSuccess) {
			// The cache is set to null instead of to the empty list, so the next getShopCarList
			// reads the file again.
			CommonConstant.SHOPCAR_LIST = null;
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 删除购物车中对应ID产品
	 * 
	 * @param type
	 *            产品类型
	 * @param productId
	 *            产品ID
	 * @return
	 */
	@Override
	public boolean deleteShopCarDirect(String type, String productId) {
		// 是否成功标记
		boolean isSuccess = false;
		List<Map<String, String>> listMaps = getShopCarList();
		for (int i = 0; i < listMaps.size(); i++) {
			Map<String, String> map = listMaps.get(i);
			// Every row with this id and type is removed, not just the first. The index steps back
			// after each removal so that the row that slides into slot i is still checked.
			if (map.get(PRODUCT_ID) != null
					&& map.get(PRODUCT_ID).equals(productId)
					&& map.get(PRODUCT_TYPE).equals(type)) {
				// 删除对应ID商品
				listMaps.remove(map);
				i--;
			}
		}
		isSuccess = writeShopCar(listMaps);
		// 保存内存购物车数据
		if (isSuccess) {
			CommonConstant.SHOPCAR_LIST = listMaps;
		}
		return isSuccess;
	}

	/**
	 * 删除当前店铺所有商品
	 * 
	 * @param type
	 *            产品类型
	 * @param shopId
	 *            店铺ID
	 * @return
	 */
	@Override
	public boolean deleteShopCarByShopId(String type, Integer shopId) {
		// 是否成功标记
		boolean isSuccess = false;
		// With a null type or shopId nothing is read or written, and the result is false.
		if (shopId != null && type != null) {
			List<Map<String, String>> listMaps = queryShopCar();
			for (int i = 0; i < listMaps.size(); i++) {
				Map<String, String> map = listMaps.get(i);
				// The shop id is compared as text, so shopId 12 matches a stored "12".
				if (map.get(PRODUCT_TYPE).equals(type)
						&& map.get(PRODUCT_SHOPID).equals(
								String.valueOf(shopId))) {
					// 删除对应ID商品
					listMaps.remove(i);
					i--;
				}
			}
			isSuccess = writeShopCar(listMaps);
			// 保存内存购物车数据
			if (isSuccess) {
				CommonConstant.SHOPCAR_LIST = listMaps;
			}
		}
		return isSuccess;
	}

	/**
	 * 删除购物车多项商品,可以一个或多个商品
	 * 
	 * @param delList
	 *            要删除的商品，按商品类型和商品id匹配
	 * @return
	 */
	@Override
	public boolean deleteMoreItem(List<Map<String, String>> delList) {
		// 是否成功标记
		boolean isSuccess = false;
		List<Map<String, String>> originMaps = getShopCarList();
		for (int i = 0; i < delList.size(); i++) {
			Map<String, String> map = delList.get(i);
			// For each entry to delete, only the first cart row with the same type and id is
			// removed, then the inner loop stops.
			for (int j = 0; j < originMaps.size(); j++) {
				Map<String, String> originMap = originMaps.get(j);
				// 如果购物车中商品有所删除者，则进行购物车删除操作
				if (originMap.get(PRODUCT_TYPE).equals(map.get(PRODUCT_TYPE))
						&& originMap.get(PRODUCT_ID).equals(
								map.get(PRODUCT_ID))) {
					// 删除对应ID商品
					originMaps.remove(j);
					j--;
					break;
				}
			}
		}
		isSuccess = writeShopCar(originMaps);
		// 保存内存购物车数据
		if (isSuccess) {
			CommonConstant.SHOPCAR_LIST = originMaps;
		}
		return isSuccess;
	}

	/**
	 * 查询购物车信息
	 * 
	 * @return
	 */
	@Override
	public List<Map<String, String>> queryShopCar() {
		// Returns the same list object that getShopCarList gives, which may be the live cache, so
		// callers that change it change the cart in memory.
		List<Map<String, String>> listMaps = getShopCarList();
		return listMaps;
	}

	/**
	 * 查询出全部的购物车餐饮商品
	 * 
	 * @return
	 */
	@Override
	public List<FoodWare> queryShopCarCanyinPojo() {
		List<FoodWare> resultList = new ArrayList<FoodWare>();
		List<Map<String, String>> listMaps = getShopCarList();
		for (int i = 0; i < listMaps.size(); i++) {
			Map<String, String> map = listMaps.get(i);
			// 如果是餐饮商品
			if (map.get(PRODUCT_TYPE).equals("canyin")) {
				FoodWare foodWare = Map2Canyin(map);
				if (foodWare != null) {
					resultList.add(foodWare);
				}
			}
		}
		return resultList;
	}

	@Override
	public List<Product> queryShopCarMendianPojo() {
		List<Product> resultList = new ArrayList<Product>();
		List<Map<String, String>> listMaps = getShopCarList();
		for (int i = 0; i < listMaps.size(); i++) {
			Map<String, String> map = listMaps.get(i);
			// 如果是门店商品
			if (map.get(PRODUCT_TYPE).equals("mendian")) {
				// Rows whose numbers cannot be parsed become null in Map2Mendian and are left out.
				Product product = Map2Mendian(map);
				if (product != null) {
					resultList.add(product);
				}
			}
		}
		return resultList;
	}

	/**
	 * 查询物业购物车的商品
	 * 
	 * @return
	 */
	@Override
	public List<List<Map<String, String>>> querySocietyShopCar() {
		List<List<Map<String, String>>> resuList = new ArrayList<List<Map<String, String>>>();

		// 先产品进行分组
		List<Map<String, String>> shopCarList = getShopCarList();
		// Each HashMap is used as a set of shop ids; the stored values are never read.
		Map<String, String> menDianGroup = new HashMap<String, String>();
		Map<String, String> canYinGroup = new HashMap<String, String>();
		for (Map<String, String> map : shopCarList) {
			if ("mendian".equals(map.get(PRODUCT_TYPE))) {
				menDianGroup.put(map.get(PRODUCT_SHOPID), null);
			} else if ("canyin".equals(map.get(PRODUCT_TYPE))) {
				canYinGroup.put(map.get(PRODUCT_SHOPID), null);
			}
		}
		// 根据shopid重新抽出
		for (String shopId : menDianGroup.keySet()) {
			List<Map<String, String>> paramList = new ArrayList<Map<String, String>>();
			for (Map<String, String> map : shopCarList) {
				// Each inner list holds the rows of one shop and one type, so a shop id found
				// under both types gives two separate groups.
				if (shopId.equals(map.get(PRODUCT_SHOPID))
						&& map.get(PRODUCT_TYPE).equals("mendian")) {
					paramList.add(map);
				}
			}
			// 如果数据不为空
			if (paramList != null && paramList.size() > 0) {
				resuList.add(paramList);
			}
		}

		// 根据shopid重新抽出
		for (String shopId : canYinGroup.keySet()) {
			List<Map<String, String>> paramList = new ArrayList<Map<String, String>>();
			for (Map<String, String> map : shopCarList) {
				if (shopId.equals(map.get(PRODUCT_SHOPID))
						&& map.get(PRODUCT_TYPE).equals("canyin")) {
					paramList.add(map);
				}
			}
			// 如果数据不为空
			if (paramList != null && paramList.size() > 0) {
				resuList.add(paramList);
			}
		}

		return resuList;
	}

	/**
	 * 查询出店铺购物车的数据
	 * 
	 * @return
	 */
	@Override
	public List<Map<String, String>> queryShopCarByShopId(Integer shopId) {
		List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
		// 根据店铺id查询出店铺购物车数据
		if (shopId != null) {
			List<Map<String, String>> listMaps = queryShopCar();
			for (int i = 0; i < listMaps.size(); i++) {
				Map<String, String> map = listMaps.get(i);
				// Both types are included. The shop id is compared as text, so 5 matches the
				// stored "5".
				if (map.get(PRODUCT_SHOPID).equals(String.valueOf(shopId))) {
					resultList.add(map);
				}
			}
		}
		return resultList;
	}

	/**
	 * 查询出当前餐饮店铺购物车商品
	 * 
	 * @return
	 */
	@Override
	public List<FoodWare> queryShopCarCanyinPojoByShopId(Integer shopId) {
		List<FoodWare> resultList = new ArrayList<FoodWare>();

		if (shopId != null) {
			// 比对店铺id,查询出该店铺的商品
			List<FoodWare> foodWareList = queryShopCarCanyinPojo();
			for (int i = 0; i < foodWareList.size(); i++) {
				FoodWare foodWare = foodWareList.get(i);
				// Both sides are turned into text before comparing, so shop id 5 matches a
				// FoodWare whose shop id prints as "5".
				if (String.valueOf(foodWare.getShopId()).equals(
						String.valueOf(shopId))) {
					resultList.add(foodWare);
				}
			}
		}
		return resultList;
	}

	/**
	 * 查询出本次提交的对应餐饮商品对象
	 * 
	 * @param shopId
	 *            店铺ID
	 * @return
	 */
	@Override
	public List<FoodOrderItem> queryCanyinOrderItem(Integer shopId) {
		// Returns null, not an empty list, when this shop has no canyin items, so callers must
		// check for null.
		List<FoodOrderItem> foodOrderList = null;
		List<FoodWare> foodList = queryShopCarCanyinPojoByShopId(shopId);
		// 购物车关联数据转化
		if (foodList != null && foodList.size() > 0) {
			foodOrderList = new ArrayList<FoodOrderItem>();
			for (int i = 0; i < foodList.size(); i++) {
				FoodOrderItem orderItem = new FoodOrderItem();
				// The product id is set only for positive ids. Otherwise the item keeps whatever
				// default FoodOrderItem has.
				if (foodList.get(i).getId() > 0) {
					orderItem.setProductId(String.valueOf(foodList.get(i).getId()));
				}
				orderItem.setProuductName(foodList.get(i).getName());
				orderItem.setItemPrice(foodList.get(i).getPrice());
				// 设置原价
				if (foodList.get(i).getOldPrice() != null
						&& foodList.get(i).getOldPrice() > 0) {
					orderItem.setItemOldPrice(foodList.get(i).getOldPrice());
				}
				orderItem.setSpecial(foodList.get(i).isSpecial());
				orderItem.setProductPic(foodList.get(i).getPicture());
				// 数量为空或不大于0时默认为1
				if (foodList.get(i).getNumber() != null
						&& foodList.get(i).getNumber() > 0) {
					orderItem.setItemNumber(foodList.get(i).getNumber());
				} else {
					orderItem.setItemNumber(1);
				}
				// 设置是否开启支付宝
				if (!StringUtil.isNull(foodList.get(i).getIsOpenAlipay())) {
					orderItem.setItemIsOpenAlipay(foodList.get(i)
							.getIsOpenAlipay());
				} else {
					orderItem.setItemIsOpenAlipay(null);
				}
				// 加入到订单商品项中
				foodOrderList.add(orderItem);
			}
		}
		return foodOrderList;
	}

	/**
	 * 查询出当前门店购物车所有商品
	 * 
	 * @return
	 */
	@Override
	public List<Product> queryShopCarMendianPojoByShopId(Integer shopId) {
		List<Product> resultList = new ArrayList<Product>();
		if (shopId != null) {
			// 查询出全部的门店商品，如果当前门店商品用的着就返回
			List<Product> productList = queryShopCarMendianPojo();
			for (int i = 0; i < productList.size(); i++) {
				Product product = productList.get(i);
				// The Integer ids are compared with equals, which checks their values rather than
				// their identity.
				if (product.getShop().getShopId().equals(shopId)) {
					resultList.add(product);
				}
			}
		}
		return resultList;
	}

	/**
	 * 查询出本次提交的对应门店商品订单对象
	 * 
	 * @param shopId
	 *            店铺ID
	 * @return
	 */
	@Override
	public List<MenDianOrderitem> queryMendianOrderItem(Integer shopId) {
		// As with the canyin version, the result is null when the shop has no mendian items.
		List<MenDianOrderitem> productOrderList = null;
		List<Product> producList = queryShopCarMendianPojoByShopId(shopId);
		if (producList != null && producList.size() > 0) {
			productOrderList = new ArrayList<MenDianOrderitem>();
			for (int i = 0; i < producList.size(); i++) {
				MenDianOrderitem dianOrderitem = new MenDianOrderitem();
				dianOrderitem.setProdId(producList.get(i).getProductId());
				// 设置商品原价格
				dianOrderitem.setProdSellPrice(producList.get(i).getPrice());
				// 如果是活动价格，设置活动价
				if (producList.get(i).getActivityPrice() != null
						&& producList.get(i).getActivityPrice() > 0) {
					dianOrderitem.setProdActivityPrice(producList.get(i)
							.getActivityPrice());
					dianOrderitem.setProdActivityStartTime(producList.get(i)
							.getActivityStartTime());
					dianOrderitem.setProdActivityStopTime(producList.get(i)
							.getActivityStopTime());
				}
				dianOrderitem.setProdName(producList.get(i).getProductName());
				dianOrderitem.setItemNum(producList.get(i).getProductNum());
				dianOrderitem.setProdPicture(producList.get(i)
						.getIndexPicture());
				dianOrderitem.setProductCode(producList.get(i)
						.getProductCode());
				// 设置支付宝开关
				dianOrderitem.setItemIsOpenAlipay(producList.get(i)
						.getIsOpenAlipay());
				// 加入到订单项中
				productOrderList.add(dianOrderitem);
			}
		}
		return productOrderList;
	}

	// 将product对象转换成map对象
	private Map<String, String> Mendian2Map(Product obj) {
		// Flattens a Product and its MenDianShop into the stored row format, tagging it "mendian"
		// and stamping the current user id.
		Map<String, String> resultMap = new HashMap<String, String>();
		// 判断登录状态
		if (ActivityUtil.isLogin(context)) {
			resultMap.put(USER_ID, String
					.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		} else {
			resultMap.put(USER_ID, USER_DEFAULT);
		}
		MenDianShop shop = obj.getShop();
		resultMap.put(PRODUCT_SHOPID, String.valueOf(shop.getShopId()));
		resultMap.put(PRODUCT_SHOPNAME, String.valueOf(shop.getShopName()));
		resultMap.put(PRODUCT_SHOPSENDPRICE,
				String.valueOf(shop.getDeliveryBase()));
		resultMap.put(PRODUCT_SHOPTIME, String.valueOf(shop.getTime()));
		resultMap.put(PRODUCT_ID, String.valueOf(obj.getProductId()));
		resultMap.put(PRODUCT_PICTURE, obj.getIndexPicture());
		resultMap.put(PRODUCT_PRICE, String.valueOf(obj.getPrice()));
		// 添加活动时间
		resultMap.put(PRODUCT_ACTIVITY_PRICE,
				String.valueOf(obj.getActivityPrice()));
		resultMap.put(PRODUCT_ACTIVITY_STARTTIME, obj.getActivityStartTime());
		resultMap.put(PRODUCT_ACTIVITY_STOPTIME, obj.getActivityStopTime());
		resultMap.put(PRODUCT_NAME, obj.getProductName());
		resultMap.put(PRODUCT_CODE, obj.getProductCode());
		resultMap.put(PRODUCT_AMOUNT, String.valueOf(obj.getProductNum()));

		// Every new row starts unmarked, because deleteShopCarBySign reads this key on every row.
		resultMap.put(DELETE_SIGN, DELETE_SIGN_NO);
		// 添加商品类型
		resultMap.put(PRODUCT_TYPE, "mendian");
		// 如果存在店铺标记
		if (!StringUtil.isNull(CommonConstant.MENDIAN_ISOPENALIPAY)) {
			resultMap.put(SHOP_ISOPENALIPAY, CommonConstant.MENDIAN_ISOPENALIPAY);
		}

		return resultMap;
	}

	/**
	 * 将门店订单项对象转成map数据存储到xml文件中
	 * 
	 * @param obj
	 * @return
	 */
	private Map<String, String> MendianMap(MenDianOrderitem obj) {
		// Builds the same row layout as Mendian2Map, but from an order item, so both kinds of
		// input can be read back by Map2Mendian.
		Map<String, String> resultMap = new HashMap<String, String>();
		// 判断登录状态
		if (ActivityUtil.isLogin(context)) {
			resultMap.put(USER_ID, String
					.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		} else {
			resultMap.put(USER_ID, USER_DEFAULT);
		}
		MenDianShop shop = obj.getShop();
		resultMap.put(PRODUCT_SHOPID, String.valueOf(shop.getShopId()));
		resultMap.put(PRODUCT_SHOPNAME, String.valueOf(shop.getShopName()));
		resultMap.put(PRODUCT_SHOPSENDPRICE,
				String.valueOf(shop.getDeliveryBase()));
		resultMap.put(PRODUCT_SHOPTIME, String.valueOf(shop.getTime()));
		resultMap.put(PRODUCT_ID, String.valueOf(obj.getProdId()));
		resultMap.put(PRODUCT_PICTURE, obj.getProdPicture());
		resultMap.put(PRODUCT_PRICE, String.valueOf(obj.getProdSellPrice()));
		// 添加门店上的活动时间
		resultMap.put(PRODUCT_ACTIVITY_PRICE,
				String.valueOf(obj.getProdActivityPrice()));
		resultMap.put(PRODUCT_ACTIVITY_STARTTIME,
				obj.getProdActivityStartTime());
		resultMap.put(PRODUCT_ACTIVITY_STOPTIME, obj.getProdActivityStopTime());

		resultMap.put(PRODUCT_NAME, obj.getProdName());
		resultMap.put(PRODUCT_CODE, obj.getProductCode());
		resultMap.put(PRODUCT_AMOUNT, String.valueOf(obj.getItemNum()));

		resultMap.put(DELETE_SIGN, DELETE_SIGN_NO);
		// 添加商品类型
		resultMap.put(PRODUCT_TYPE, "mendian");
		// 如果存在店铺标记
		if (!StringUtil.isNull(CommonConstant.MENDIAN_ISOPENALIPAY)) {
			resultMap.put(SHOP_ISOPENALIPAY, CommonConstant.MENDIAN_ISOPENALIPAY);
		}
		return resultMap;
	}

	// 将商品转成对象
	private Product Map2Mendian(Map<String, String> map) {
		// Rebuilds a Product from a stored row. Any unparsable numeric field, such as shop id,
		// delivery base, product id, price or amount, makes the whole result null.
		Product product = new Product();
		try {
			MenDianShop shop = new MenDianShop();
			shop.setShopId(Integer.parseInt(map.get(PRODUCT_SHOPID)));
			shop.setShopName(map.get(PRODUCT_SHOPNAME));
			shop.setDeliveryBase(Double.parseDouble(map
					.get(PRODUCT_SHOPSENDPRICE)));
			shop.setTime(map.get(PRODUCT_SHOPTIME));
			product.setShop(shop);
			product.setProductId(Integer.parseInt(map.get(PRODUCT_ID)));
			product.setIndexPicture(map.get(PRODUCT_PICTURE));
			product.setPrice(Double.parseDouble(map.get(PRODUCT_PRICE)));
			// 判断是否有活动价格存在
			if (!StringUtil.isNull(map.get(PRODUCT_ACTIVITY_PRICE))) {
				product.setActivityPrice(Double.parseDouble(map
						.get(PRODUCT_ACTIVITY_PRICE)));
				product.setActivityStartTime(map
						.get(PRODUCT_ACTIVITY_STARTTIME));
				product.setActivityStopTime(map
						.get(PRODUCT_ACTIVITY_STOPTIME));
			}
			product.setProductNum(Integer.parseInt(map.get(PRODUCT_AMOUNT)));
			product.setProductName(map.get(PRODUCT_NAME));
			product.setProductCode(map.get(PRODUCT_CODE));
			// 设置是否支付宝的开关
			product.setIsOpenAlipay(map.get(SHOP_ISOPENALIPAY));
		} catch (NumberFormatException e) {
			product = null;
		}
		return product;
	}

	private Map<String, String> Canyin2Map(FoodWare obj) {
		// Flattens a FoodWare into the stored row format, tagging it "canyin". Unlike the mendian
		// rows, it also records the send time, the original price and the special flag.
		Map<String, String> resultMap = new HashMap<String, String>();
		// 判断登录状态
		if (ActivityUtil.isLogin(context)) {
			resultMap.put(USER_ID, String
					.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		} else {
			resultMap.put(USER_ID, USER_DEFAULT);
		}

		resultMap.put(PRODUCT_SHOPID, String.valueOf(obj.getShopId()));
		resultMap.put(PRODUCT_SHOPNAME, obj.getShopName());
		resultMap.put(PRODUCT_SHOPSENDPRICE, obj.getShopSendPrice());
		resultMap.put(PRODUCT_SHOPSENDTIME, obj.getShopSendTime());

		resultMap.put(PRODUCT_SHOPTIME, obj.getShopTime());
		resultMap.put(PRODUCT_ID, String.valueOf(obj.getId()));
		resultMap.put(PRODUCT_NAME, obj.getName());
		resultMap.put(PRODUCT_PRICE, String.valueOf(obj.getPrice()));
		// 记录商品的原价
		resultMap.put(PRODUCT_OLD_PRICE, String.valueOf(obj.getOldPrice()));
		// 记录特价标记
		if (obj.isSpecial()) {
			// The flag is written as the text "yes" or "no". Map2Canyin reads it back by comparing
			// it with DELETE_SIGN_YES, which holds the same "yes", so changing either value breaks
			// the round trip.
			resultMap.put(PRODUCT_IS_SPECIAL, "yes");
		} else {
			resultMap.put(PRODUCT_IS_SPECIAL, "no");
		}

		resultMap.put(PRODUCT_PICTURE, String.valueOf(obj.getPicture()));
		resultMap.put(PRODUCT_AMOUNT, String.valueOf(obj.getNumber()));
		// 因为餐饮无商品码所以这里固定为空
		resultMap.put(PRODUCT_CODE, " ");

		resultMap.put(DELETE_SIGN, DELETE_SIGN_NO);
		// 添加商品类型
		resultMap.put(PRODUCT_TYPE, "canyin");
		// 如果存在店铺标记
		if (!StringUtil.isNull(CommonConstant.CANYIN_ISOPENALIPAY)) {
			resultMap.put(SHOP_ISOPENALIPAY, CommonConstant.CANYIN_ISOPENALIPAY);
		}
		return resultMap;
	}

	/**
	 * 订单自立即购买项转成map数据
	 * 
	 * @param obj
	 * @return
	 */
	private Map<String, String> CanyinMap(FoodOrderItem obj) {
		// Builds the same canyin row layout from an order item. The shop id comes from the
		// CanYinShop id, and a missing delivery base is stored as "0.00".
		Map<String, String> resultMap = new HashMap<String, String>();
		// 判断登录状态
		if (ActivityUtil.isLogin(context)) {
			resultMap.put(USER_ID, String
					.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		} else {
			resultMap.put(USER_ID, USER_DEFAULT);
		}

		CanYinShop shop = obj.getShop();
		resultMap.put(PRODUCT_SHOPID, String.valueOf(shop.getId()));
		resultMap.put(PRODUCT_SHOPNAME, shop.getShopName());
		// 如果店铺配送价格不为null
		resultMap.put(
				PRODUCT_SHOPSENDPRICE,
				shop.getDeliveryBase() != null ? String.valueOf(shop
						.getDeliveryBase()) : "0.00");
		resultMap.put(PRODUCT_SHOPSENDTIME, shop.getDeliveryTime());

		resultMap.put(PRODUCT_SHOPTIME, shop.getShopTime());
		resultMap.put(PRODUCT_ID, String.valueOf(obj.getProductId()));
		resultMap.put(PRODUCT_NAME, obj.getProuductName());
		resultMap.put(PRODUCT_PRICE, String.valueOf(obj.getItemPrice()));
		// 记录商品的原价
		resultMap.put(PRODUCT_OLD_PRICE, String.valueOf(obj.getItemOldPrice()));
		// 记录特价标记
		if (obj.isSpecial()) {
			resultMap.put(PRODUCT_IS_SPECIAL, "yes");
		} else {
			resultMap.put(PRODUCT_IS_SPECIAL, "no");
		}

		resultMap.put(PRODUCT_PICTURE, String.valueOf(obj.getProductPic()));
		resultMap.put(PRODUCT_AMOUNT, String.valueOf(obj.getItemNumber()));
		// 因为餐饮无商品码所以这里固定为空
		resultMap.put(PRODUCT_CODE, " ");

		resultMap.put(DELETE_SIGN, DELETE_SIGN_NO);
		// 添加商品类型
		resultMap.put(PRODUCT_TYPE, "canyin");
		// 如果存在店铺标记
		if (!StringUtil.isNull(CommonConstant.CANYIN_ISOPENALIPAY)) {
			resultMap.put(SHOP_ISOPENALIPAY, CommonConstant.CANYIN_ISOPENALIPAY);
		}
		return resultMap;
	}

	// 将商品转成对象
	private FoodWare Map2Canyin(Map<String, String> map) {
		// Rebuilds a FoodWare from a stored row. A NumberFormatException in any parse makes the
		// whole result null, and callers drop null results.
		FoodWare foodWare = new FoodWare();
		try {
			foodWare.setShopId(Integer.parseInt(map.get(PRODUCT_SHOPID)));
			foodWare.setShopName(map.get(PRODUCT_SHOPNAME));
			foodWare.setShopSendPrice(map.get(PRODUCT_SHOPSENDPRICE));
			foodWare.setShopSendTime(map.get(PRODUCT_SHOPSENDTIME));
			foodWare.setShopTime(map.get(PRODUCT_SHOPTIME));
			foodWare.setId(Integer.parseInt(map.get(PRODUCT_ID)));

			foodWare.setName(map.get(PRODUCT_NAME));
			foodWare.setPrice(Double.parseDouble(map.get(PRODUCT_PRICE)));
			// 设置原价
			if (!StringUtil.isNull(map.get(PRODUCT_OLD_PRICE))
					&& Double.parseDouble(map.get(PRODUCT_OLD_PRICE)) > 0) {
				foodWare.setOldPrice(Double.parseDouble(map
						.get(PRODUCT_OLD_PRICE)));
			}
			// 设置特价标记
			if (!StringUtil.isNull(map.get(PRODUCT_IS_SPECIAL))
					&& (DELETE_SIGN_YES.equals(map.get(PRODUCT_IS_SPECIAL)))) {
				foodWare.setSpecial(true);
			} else {
				foodWare.setSpecial(false);
			}

			foodWare.setPicture(map.get(PRODUCT_PICTURE));
			// 数量为空时默认为1
			if (StringUtil.isNull(map.get(PRODUCT_AMOUNT))) {
				foodWare.setNumber(1);
			} else {
				foodWare.setNumber(Integer.parseInt(map.get(PRODUCT_AMOUNT)));
			}

			// 设置是否支付宝的开关
			if (map.containsKey(SHOP_ISOPENALIPAY)
					&& !StringUtil.isNull(map.get(SHOP_ISOPENALIPAY))) {
				foodWare.setIsOpenAlipay(map.get(SHOP_ISOPENALIPAY));
			}
		} catch (NumberFormatException e) {
			foodWare = null;
		}

		return foodWare;
	}

	// 获取购物车数据 ,如果内存存在数据
	private List<Map<String, String>> getShopCarList() {
		List<Map<String, String>> totalDataMaps;
		// A non-empty cache is returned as the live list. An empty or null cache always causes a
		// reload from the file.
		if (CommonConstant.SHOPCAR_LIST != null
				&& CommonConstant.SHOPCAR_LIST.size() > 0) {
			// 直接返回内存购物车数据
			totalDataMaps = CommonConstant.SHOPCAR_LIST;
		} else {
			// 从文件中取
			totalDataMaps = FileUtil
					.xmlParser(context, "shopCar", "shopCarItem");

			// A missing or unreadable file is treated as an empty cart.
			if (totalDataMaps == null) {
				totalDataMaps = new ArrayList<Map<String, String>>();
			}

			String currentUserId = getUserIdStr();
			// 加入只保存该用户的物品的集合
			List<Map<String, String>> tmpListMaps = new ArrayList<Map<String, String>>();
			// 将本地数据遍历，以区分用户的购物车物品
			for (Map<String, String> map : totalDataMaps) {
				// Only rows whose user_id equals the current id are kept. Rows without a user_id
				// are never loaded.
				if (map.get(USER_ID) != null
						&& map.get(USER_ID).equals(currentUserId)) {
					// 将该用户的物品记录
					tmpListMaps.add(map);
				}
			}
			// 当且仅当为登录用户且在本地未查询到数据时，在xml文件中将no_login更改为用户id,这样便于登录的保存
			if (!currentUserId.equals(USER_DEFAULT) && tmpListMaps.size() == 0) {
				for (Map<String, String> map : totalDataMaps) {
					if (map.get(USER_ID) != null
							&& map.get(USER_ID).equals(USER_DEFAULT)) {
						// 将no_login置换为当前用户的id，以完成将登录但为标记的购物车数据与当前用户关联
						map.put(USER_ID, getUserIdStr());
						tmpListMaps.add(map);
					}
				}
				// 保存数据到本地xml
				updateGoodsUserId(totalDataMaps);
			}
			// 将得到的购物车属于该用户的物品赋值给返回容器
			totalDataMaps.clear();
			// The loaded list is reused as the return value, so after this point it holds only the
			// current user's rows.
			totalDataMaps.addAll(tmpListMaps);
		}
		return totalDataMaps;
	}

	/**
	 * Writes the full list as given, replacing the file's contents, with no merging.
	 */
	private boolean updateGoodsUserId(List<Map<String, String>> listMaps) {
		return FileUtil.xmlWriter(context, "shopCar", "shopCarItem", listMaps);
	}

	// 保存当前用户购物车数据，同时保留文件中其他用户的物品
	private boolean writeShopCar(List<Map<String, String>> listMaps) {
		// Owners are the current user plus every user id found in listMaps. File rows belonging to
		// any owner are dropped and replaced by listMaps; for example, with current user 7 and a
		// file holding rows for 7 and 9, only the rows for 9 are kept before listMaps is appended.
		Set<String> ownerIds = new HashSet<String>();
		ownerIds.add(getUserIdStr());
		for (Map<String, String> map : listMaps) {
			ownerIds.add(map.get(USER_ID));
		}
		List<Map<String, String>> allMaps = new ArrayList<Map<String, String>>();
		List<Map<String, String>> fileMaps = FileUtil.xmlParser(context,
				"shopCar", "shopCarItem");
		// File rows that have no user_id are not carried over into the new file.
		if (fileMaps != null) {
			for (Map<String, String> map : fileMaps) {
				if (map.get(USER_ID) != null
						&& !ownerIds.contains(map.get(USER_ID))) {
					allMaps.add(map);
				}
			}
		}
		allMaps.addAll(listMaps);
		return FileUtil.xmlWriter(context, "shopCar", "shopCarItem", allMaps);
	}

	/**
	 * Returns the logged-in member id as text, or "no_login" when nobody is logged in. This is the
	 * key that decides which file rows count as the current cart.
	 */
	private String getUserIdStr() {
		// 获取当前用户的Id
		String userIdStr = USER_DEFAULT;

		// 判断登录状态
		if (ActivityUtil.isLogin(context)) {
			userIdStr = String.valueOf(CommonConstant.MEMBER_INFO.getMemId());
		}
		return userIdStr;
	}

}
