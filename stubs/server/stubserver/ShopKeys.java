/*
 * Registers request handlers that read parameters, look up and change rows in the shared Store,
 * and build JSON replies field by field; reads can write too, as the base-info key bumps
 * browseCount. A missing business, shop or member, or a bad value, usually yields null or a fixed
 * string such as no_result or error. Orders pass through items, which empties the whole list on
 * any bad line, then take, which checks every line before subtracting any stock, so a refused
 * order changes nothing. Order codes join a letter, today's yyyyMMdd date and the id from insert,
 * zero-padded to four digits.
 */
package stubserver;

import static stubserver.CommunityKeys.all;
import static stubserver.CommunityKeys.business;
import static stubserver.CommunityKeys.byId;
import static stubserver.CommunityKeys.content;
import static stubserver.CommunityKeys.empty;
import static stubserver.CommunityKeys.eq;
import static stubserver.CommunityKeys.filter;
import static stubserver.CommunityKeys.intOf;
import static stubserver.CommunityKeys.list;
import static stubserver.CommunityKeys.mem;
import static stubserver.CommunityKeys.newest;
import static stubserver.CommunityKeys.now;
import static stubserver.CommunityKeys.o;
import static stubserver.CommunityKeys.page;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop keys of the stand-in server: businesses with their adverts, comments, collection and offers; goods
 * shops (mendian) with goods types and goods; restaurants (canyin) with dish types and dishes; presents; goods,
 * dish and voucher orders; vouchers for sale.
 */
final class ShopKeys {

	static void register(Map<String, Handler> keys) {
		// Businesses
		keys.put("queryBussinessBaseInfo", r -> {
			JSONObject b = byId(r.db, "businesses", r.p("business.id"));
			if (b == null) {
				return null;
			}
			Store.set(b, "browseCount", b.optInt("browseCount") + 1);
			List<JSONObject> comments = r.db.where("comments", "businessId", b.optInt("id"));
			return o("id", b.optInt("id"), "logo", b.optString("logo"), "user", b.optString("user"),
					"pictureShow", b.optString("pictureShow"), "title", b.optString("title"), "commentScore", average(comments),
					"everyCost", b.optString("everyCost"), "sendPrice", b.optString("sendPrice"), "trafficInfo", b.optString("trafficInfo"),
					"address", b.optString("address"), "mobile", b.optString("mobile"), "lat", b.optString("lat"), "lng", b.optString("lng"),
					"commentCount", comments.size(), "businessTime", b.optString("businessTime"), "grade", b.optString("grade"),
					"zanType", b.optString("zanType"), "zanTypeId", b.optInt("zanTypeId"),
					"businessAdvList", list(r.db.where("businessAdvs", "businessId", b.optInt("id")),
							a -> o("businessAdvId", a.optInt("id"), "businessAdvImg", a.optString("image"))));
		});
		keys.put("queryBussinessCommonInfo", r -> {
			if (byId(r.db, "businesses", r.p("business.id")) == null) {
				return null;
			}
			List<JSONObject> comments = newest(r.db.where("comments", "businessId", r.p("business.id")));
			JSONObject last = comments.isEmpty() ? o("memberId", 0) : comments.get(0);
			return o("memberId", last.optInt("memberId"), "memberName", last.optString("commentUser"),
					"memberSex", mem(r.db, last.opt("memberId")).optString("sex"),
					"gcCount", filter(comments, c -> "good".equals(grade(c))).size(),
					"mcCount", filter(comments, c -> "medium".equals(grade(c))).size(),
					"ecCount", filter(comments, c -> "error".equals(grade(c))).size(), "average", average(comments),
					"memberCommentScore", last.optInt("commentScore"), "comment", last.optString("comment"),
					"memberCommentTime", last.optString("commentTime"));
		});
		keys.put("querySocietyComment", r -> page(r, newest(filter(r.db.where("comments", "businessId", r.p("business.id")),
				c -> r.p("queryType") == null || r.p("queryType").equals(grade(c)))),
				c -> o("id", c.optInt("id"), "commentTime", c.optString("commentTime"), "commentScore", c.optInt("commentScore"),
						"comment", c.optString("comment"), "memberId", c.optInt("memberId"),
						"memberSex", mem(r.db, c.opt("memberId")).optString("sex"), "commentUser", c.optString("commentUser"))));
		keys.put("addSocietyComment", r -> {
			Integer score = r.i("societyComment.commentScore");
			if (byId(r.db, "businesses", r.p("societyComment.business.id")) == null || score == null || score < 1 || score > 5
					|| byId(r.db, "members", r.p("societyComment.memberId")) == null || empty(r.p("societyComment.comment"))) {
				return null;
			}
			return r.db.insert("comments", o("businessId", r.i("societyComment.business.id"), "memberId", r.i("societyComment.memberId"),
					"commentUser", r.p("societyComment.commentUser"), "commentPhoto", r.p("societyComment.commentPhoto"),
					"comment", r.p("societyComment.comment"), "commentScore", score, "commentTime", now()));
		});
		keys.put("queryBusinessAdvInfo", r -> {
			JSONObject a = byId(r.db, "businessAdvs", r.p("id"));
			return a == null ? null : o("id", a.optInt("id"), "advName", a.optString("advName"), "advAbstract", a.optString("advAbstract"),
					"advlinkMan", a.optString("advlinkMan"), "advlinkManPhone", a.optString("advlinkManPhone"),
					"advlinkManAddr", a.optString("advlinkManAddr"), "enterpriseName", a.optString("enterpriseName"),
					"enterpriseAddress", a.optString("enterpriseAddress"), "enterpriseScope", a.optString("enterpriseScope"),
					"enterpriseAbstract", a.optString("enterpriseAbstract"));
		});
		keys.put("queryBusinessByCode", r -> {
			List<JSONObject> found = r.db.where("businesses", "code", r.p("businessCode"));
			if (found.isEmpty()) {
				return "result_error";
			}
			JSONObject b = found.get(0);
			return o("businessId", b.optInt("id"), "businessName", b.optString("title"), "businessTelephone", b.optString("phone"),
					"businessPhone", b.optString("mobile"), "businessTime", b.optString("businessTime"),
					"businessAddress", b.optString("address"), "businessLat", b.optString("lat"), "businessLng", b.optString("lng"),
					"businessType", b.optString("zanType"), "businessTypeId", b.optInt("zanTypeId"), "businessGrade", b.optString("grade"));
		});
		keys.put("addBussinessCollection", r -> {
			JSONObject b = byId(r.db, "businesses", r.p("business.id"));
			if (b == null || byId(r.db, "members", r.p("memberId")) == null) {
				return null;
			}
			JSONObject c = collection(r.db, r.p("business.id"), r.p("memberId"));
			if (c == null) {
				c = r.db.insert("collections", o("memberId", r.i("memberId"), "businessId", b.optInt("id"), "title", b.optString("title"),
						"logo", b.optString("logo"), "housingId", intOf(r.p("housingId")), "addTime", now()));
			}
			return o("memberCollectionId", c.optInt("id"));
		});
		keys.put("queryBussinessIsCollection", r -> {
			JSONObject c = collection(r.db, r.p("business.id"), r.p("memberId"));
			return c == null ? o("isCollection", "false") : o("isCollection", "true", "mcId", c.optInt("id"));
		});
		keys.put("queryFavarablMerchant", r -> page(r, newest(filter(all(r.db, "merchantActivities"), a -> {
			JSONObject b = business(r.db, a.opt("businessId"));
			return (r.p("businessId") == null || eq(a.opt("businessId"), r.p("businessId")))
					&& (r.p("societyId") == null || eq(b.opt("societyId"), r.p("societyId")))
					&& (r.p("justQueryEnabledAc") == null || a.optString("endTime").compareTo(now()) >= 0);
		})), a -> {
			JSONObject b = business(r.db, a.opt("businessId"));
			return o("activityId", a.optInt("id"), "activityTitle", a.optString("title"), "activityContent", a.optString("content"),
					"activityStartTime", a.optString("startTime"), "activityEndTime", a.optString("endTime"),
					"businessName", b.optString("title"), "businessAdress", b.optString("address"), "businessLat", b.optString("lat"),
					"businessLng", b.optString("lng"), "businessGreade", b.optString("grade"), "businessZanType", b.optString("zanType"),
					"businessZanTypeId", b.optInt("zanTypeId"), "activityPublishTime", a.optString("publishTime"));
		}));
		keys.put("queryFavarablMerchantDetail", r -> {
			JSONObject a = byId(r.db, "merchantActivities", r.p("activityId"));
			if (a == null) {
				return null;
			}
			JSONObject b = business(r.db, a.opt("businessId"));
			return o("activityId", a.optInt("id"), "activityTitle", a.optString("title"), "activityStartTime", a.optString("startTime"),
					"activityEndTime", a.optString("endTime"), "businessId", b.optInt("id"), "businessName", b.optString("title"),
					"businessAdress", b.optString("address"), "businessLat", b.optString("lat"), "businessLng", b.optString("lng"),
					"businessGrade", b.optString("grade"), "businessZanType", b.optString("zanType"), "businessZanTypeId", b.optInt("zanTypeId"),
					"activityContent", content(r, a.optString("content"), a.optString("image"), "640,360"));
		});

		// Goods shops and goods
		keys.put("queryMendianIndex", r -> {
			JSONObject s = byId(r.db, "shops", r.p("shopId"));
			return s == null ? null : o("shopName", s.optString("shopName"), "isOpenAlipay", s.optString("isOpenAlipay"),
					"shopAdv", s.optString("shopAdv"), "shopDeliveryBase", s.optDouble("deliveryBase"), "shopTime", s.optString("shopTime"),
					"productRecommList", list(filter(r.db.where("products", "shopId", s.optInt("id")), p -> p.optInt("recommend") == 1),
							p -> o("id", p.optInt("id"), "name", p.optString("name"), "indexPicture", p.optString("picture"),
									"price", p.optDouble("price"), "activityPrice", p.optDouble("activityPrice"),
									"activityStartTime", p.optString("activityStartTime"), "activityEndTime", p.optString("activityStopTime"))));
		});
		keys.put("queryProductTypeList", r -> o("productTypeList", list(filter(r.db.where("productTypes", "shopId", r.p("shopId")),
				t -> t.optInt("fatherId") == 0), t -> Store.set(productType(r, t), "sonShopProductTypeList",
						list(r.db.where("productTypes", "fatherId", t.optInt("id")), c -> productType(r, c))))));
		keys.put("getPTProductList", r -> {
			Integer type = r.i("productTypeId");
			List<JSONObject> rows = newest(filter(r.db.where("products", "shopId", r.p("shopProduct.shopId")), p -> type == null
					|| p.optInt("typeId") == type || r.db.byId("productTypes", p.optInt("typeId")).optInt("fatherId") == type));
			String order = String.valueOf(r.p("orderMap.ORDERNAME"));
			if (order.startsWith("price")) {
				rows.sort(Comparator.comparingDouble(p -> p.optDouble("price")));
			} else if (order.startsWith("sell_count")) {
				rows.sort(Comparator.comparingInt(p -> -sold(r.db, p.optInt("id"))));
			}
			if (order.endsWith("-DESC")) {
				Collections.reverse(rows);
			}
			return page(r, rows, p -> product(r, p));
		});
		keys.put("queryGoodsInfo", r -> {
			JSONObject p = byId(r.db, "products", r.p("shopProduct.id"));
			return p == null ? null : productInfo(r, p);
		});
		keys.put("queryProductDetailQRCode", r -> {
			List<JSONObject> found = filter(r.db.where("products", "code", r.p("shopProduct.product.productCode")),
					p -> eq(p.opt("shopId"), r.p("shopProduct.shop.id")));
			if (found.isEmpty()) {
				return "no_result";
			}
			JSONObject info = productInfo(r, found.get(0));
			JSONObject type = r.db.byId("productTypes", found.get(0).optInt("typeId"));
			return Store.set(info, "productOneTypeId", type == null ? "" : type.optInt("fatherId"));
		});
		keys.put("getProductContent", r -> {
			JSONObject p = byId(r.db, "products", r.p("productId"));
			return p == null ? null : p.optString("content");
		});
		keys.put("queryProductByName", r -> {
			String name = r.p("shopProduct.name");
			JSONArray out = new JSONArray();
			if (!empty(name)) {
				for (JSONObject p : filter(r.db.where("products", "shopId", r.p("shopProduct.shopId")), p -> p.optString("name").contains(name))) {
					out.put(product(r, p));
				}
			}
			return out;
		});
		keys.put("searchGoodsList", r -> {
			String word = r.p("mendianShop.productKeyword");
			return page(r, filter(all(r.db, "products"), p -> !empty(word)
					&& (p.optString("name") + p.optString("brandName") + p.optString("marketContent")).contains(word)), p -> product(r, p));
		});

		// Restaurants and dishes
		keys.put("queryCanyinIndex", r -> {
			JSONObject s = byId(r.db, "canyinShops", r.p("shopId"));
			return s == null ? null : o("shopAdvbg", s.optString("shopAdvbg"), "shopBusinessModel", s.optString("businessModel"),
					"shopName", s.optString("shopName"), "shopStartTime", s.optString("startTime"), "shopEndTime", s.optString("endTime"),
					"shopPhoto", s.optString("photo"), "shopSmallPhoto", s.optString("photo"),
					"shopMiddlePhoto", s.optString("photo"), "shopLargePhoto", s.optString("photo"),
					"shopDeliveryBase", s.optDouble("deliveryBase"), "shopDeliveryTime", s.optString("deliveryTime"),
					"alipayState", s.optString("alipayState"),
					"foodList", list(filter(r.db.where("foods", "shopId", s.optInt("id")), f -> "yes".equals(f.optString("isSpecial"))),
							f -> o("foodId", f.optInt("id"), "foodName", f.optString("name"), "foodOldPrice", f.optDouble("oldPrice"),
									"foodPrice", f.optDouble("price"), "foodFoodPic", f.optString("pic"), "isSpecial", f.optString("isSpecial"))));
		});
		keys.put("queryDishesType", r -> o("foodTypeList", list(r.db.where("foodTypes", "shopId", r.p("foodType.shop.id")),
				t -> o("foodTypeId", t.optInt("id"), "foodTypeName", t.optString("name")))));
		keys.put("queryDeshesList", r -> {
			JSONObject s = byId(r.db, "canyinShops", r.p("shop.id"));
			if (s == null) {
				return "no_result";
			}
			String name = r.p("foodWare.name");
			List<JSONObject> rows = filter(r.db.where("foods", "shopId", s.optInt("id")),
					f -> (r.p("foodWare.omnivorous") == null || eq(f.opt("omnivorous"), r.p("foodWare.omnivorous")))
							&& (r.p("foodWare.foodType.id") == null || eq(f.opt("typeId"), r.p("foodWare.foodType.id")))
							&& (empty(name) || f.optString("name").contains(name)));
			Function<JSONObject, JSONObject> dish = f -> o("foodWareId", f.optInt("id"),
					"foodWareName", f.optString("name"), "foodWarePrice", f.optDouble("price"), "shopId", s.optInt("id"),
					"shopName", s.optString("shopName"), "foodWareStock", f.optInt("stock"), "isSpecial", f.optString("isSpecial"),
					"foodTypeId", f.optInt("typeId"), "foodWareOldPrice", f.optDouble("oldPrice"), "foodWareContent", f.optString("content"),
					"foodWareMiddlePic", f.optString("pic"), "foodWarePic", f.optString("pic"),
					"foodWareSmallPic", f.optString("pic"), "foodWareLargePic", f.optString("pic"),
					"foodWareOmnivorou", f.optString("omnivorous"));
			if (r.p("currentPage") == null) {
				return o("foodWareList", list(rows, dish));
			}
			JSONObject page = page(r, rows, dish);
			return Store.set(page, "foodWareList", page.remove("list"));
		});
		keys.put("queryDishesDetail", r -> {
			JSONObject f = byId(r.db, "foods", r.p("foodId"));
			return f == null ? "no_result" : o("foodWareId", f.optInt("id"), "foodWareSmallPic", f.optString("pic"),
					"foodWareLargePic", f.optString("pic"), "foodWareMiddlePic", f.optString("pic"),
					"foodWareName", f.optString("name"), "foodWarePrice", f.optDouble("price"), "foodWareContent", f.optString("content"),
					"foodWareComments", f.optDouble("comments"), "foodWareIsActive", f.optString("isActive"),
					"foodWareOldPrice", f.optDouble("oldPrice"), "isSpecial", f.optString("isSpecial"));
		});

		// Presents
		keys.put("queryBusinessOrderPresent", r -> {
			List<JSONObject> found = filter(presents(r), p -> p.optInt("presentAvailableNum") > 0);
			if (found.isEmpty()) {
				return "noResult";
			}
			return o("list", list(found, p -> {
				JSONObject row = present(r, p);
				Store.set(row, "presentId", p.optInt("id"));
				return Store.set(row, "presentPrice", String.valueOf(p.optDouble("presentPrices")));
			}));
		});

		// Orders
		keys.put("addCommodityOrder", r -> {
			JSONObject m = byId(r.db, "members", r.p("member.id"));
			JSONObject s = byId(r.db, "shops", r.p("shop.id"));
			List<JSONObject> items = items(r, "list", "productId", "wareNumber");
			if (m == null || s == null || items.isEmpty() || empty(r.p("memberAddress.street"))) {
				return null;
			}
			String lack = take(r, items, "products", "stock", s.optInt("id"), "mendian");
			if (lack != null) {
				return "error".equals(lack) ? null : lack;
			}
			JSONArray lines = new JSONArray();
			double total = 0;
			for (JSONObject x : items) {
				double price = CommunityKeys.dbl(r.p(x.optString("pre") + "wareSellprice"));
				total += "give".equals(x.optString("type")) ? 0 : price * x.optInt("count");
				lines.put(o("id", lines.length() + 1, "prodId", x.optInt("id"), "prodName", r.p(x.optString("pre") + "wareName"),
						"prodSellPrice", price, "itemNum", x.optInt("count"), "productType", x.optString("type")));
			}
			JSONObject b = business(r.db, s.opt("businessId"));
			JSONObject order = r.db.insert("goodsOrders", o("memberId", m.optInt("id"), "shopId", s.optInt("id"),
					"shopName", s.optString("shopName"), "shopAddress", b.optString("address"),
					"orderState", "wait_operate", "sellType", r.p("orderSellType"),
					"orderPrice", total, "orderTotal", total, "tranProv", r.p("memberAddress.province"), "tranCity", r.p("memberAddress.city"),
					"tranArea", r.p("memberAddress.district"), "tranAddr", r.p("memberAddress.street"),
					"tranRealname", r.p("memberAddress.realName"), "tranPhone", r.p("memberAddress.phone"), "tranRemark", r.p("tran_remark"),
					"addTime", now(), "items", lines));
			Store.set(order, "orderCode", code("G", order.optInt("id")));
			return o("resultId", order.optInt("id"), "orderCode", order.optString("orderCode"));
		});
		keys.put("addDishesOrder", r -> {
			JSONObject m = byId(r.db, "members", r.p("member.id"));
			JSONObject s = byId(r.db, "canyinShops", r.p("shopId"));
			List<JSONObject> items = items(r, "list", "id", "count");
			if (m == null || s == null || items.isEmpty() || empty(r.p("canyinFoodOrder.postAddress"))
					|| empty(r.p("canyinFoodOrder.postTel"))) {
				return "error";
			}
			String lack = take(r, items, "foods", "stock", s.optInt("id"), "canyin");
			if (lack != null) {
				return lack;
			}
			JSONObject order = r.db.insert("foodOrders", o("memberId", m.optInt("id"), "memberName", r.p("canyinFoodOrder.memberName"),
					"shopId", s.optInt("id"), "shopName", s.optString("shopName"), "shopAddress", s.optString("address"),
					"total", total(r, items), "postAddress", r.p("canyinFoodOrder.postAddress"), "postTel", r.p("canyinFoodOrder.postTel"),
					"postRemark", r.p("canyinFoodOrder.postRemark"), "remindTime", "",
					"state", "alipay".equals(r.p("sellType")) ? "wait_pay" : "wait_confirm", "sellType", r.p("sellType"),
					"addTime", now(), "items", lines(r, items)));
			Store.set(order, "orderCode", code("F", order.optInt("id")));
			return order.optString("orderCode");
		});

		// Vouchers
		keys.put("queryVoucher", r -> page(r, newest(filter(all(r.db, "vouchers"), v -> {
			JSONObject b = business(r.db, v.opt("businessId"));
			return (r.p("cityId") == null || eq(b.opt("cityId"), r.p("cityId")))
					&& (r.p("boroughId") == null || eq(b.opt("boroughId"), r.p("boroughId")))
					&& (r.p("areaId") == null || eq(b.opt("areaId"), r.p("areaId")))
					&& (r.p("typeFirstId") == null || eq(b.opt("servingFatherTypeId"), r.p("typeFirstId")))
					&& (r.p("typeSecondId") == null || eq(b.opt("servingTypeId"), r.p("typeSecondId")));
		})), v -> voucher(r, v)));
		keys.put("queryVoucherDetail", r -> {
			JSONObject v = byId(r.db, "vouchers", r.p("voucherSellId"));
			if (v == null) {
				return null;
			}
			JSONObject detail = voucher(r, v);
			return Store.set(detail, "list", list(handsels(r.db, v), h -> {
				JSONObject b = business(r.db, h.opt("businessId"));
				return o("vsHandselVoucherId", h.optInt("id"), "vsHandselVoucherName", h.optString("name"),
						"vsHandselVoucherDenomination", h.optString("denomination"), "vsHandselVoucherStartTime", h.optString("startTime"),
						"vsHandselVoucherEndTime", h.optString("endTime"), "vsHandselVoucherBusinessId", b.optInt("id"),
						"vsHandselVoucherBusinessName", b.optString("title"), "vsHandselVoucherBusinessZanType", b.optString("zanType"),
						"vsHandselVoucherBusinessZanTypeId", b.optInt("zanTypeId"));
			}));
		});
		keys.put("voucherOrder", r -> {
			JSONObject v = byId(r.db, "vouchers", r.p("voucherOrder.voucherSellId"));
			Integer count = r.i("voucherOrder.sellVoucherCount");
			if (v == null || count == null || count < 1 || byId(r.db, "members", r.p("voucherOrder.memberId")) == null
					|| empty(r.p("voucherOrder.mobilePhone"))) {
				return null;
			}
			if (v.optInt("stock") < count || v.optString("sellEndTime").compareTo(now()) < 0) {
				return o("result", "fail", "stock", v.optInt("stock"));
			}
			Store.set(v, "stock", v.optInt("stock") - count);
			JSONArray handsel = new JSONArray();
			for (int n = 0; r.p("list[" + n + "].voucherId") != null; n++) {
				handsel.put(r.i("list[" + n + "].voucherId"));
			}
			JSONObject order = r.db.insert("voucherOrders", o("memberId", r.i("voucherOrder.memberId"), "voucherSellId", v.optInt("id"),
					"voucherId", v.optInt("voucherId"), "businessId", v.optInt("businessId"), "orderState", "wait_pay",
					"orderVoucherAmount", count, "orderPrice", CommunityKeys.dbl(v.optString("price")) * count,
					"mobilePhone", r.p("voucherOrder.mobilePhone"), "handselIds", handsel, "addTime", now()));
			Store.set(order, "orderNum", code("V", order.optInt("id")));
			return o("result", "success", "orderId", order.optInt("id"), "orderNum", order.optString("orderNum"), "stock", v.optInt("stock"));
		});
	}

	/** A comment's grade as the comment filters name it: good (4-5), medium (3) or error (1-2). */
	private static String grade(JSONObject c) {
		int score = c.optInt("commentScore");
		return score >= 4 ? "good" : score == 3 ? "medium" : "error";
	}

	private static int average(List<JSONObject> comments) {
		int sum = 0;
		for (JSONObject c : comments) {
			sum += c.optInt("commentScore");
		}
		return comments.isEmpty() ? 0 : Math.round((float) sum / comments.size());
	}

	private static JSONObject collection(Store db, String businessId, String memberId) {
		List<JSONObject> found = filter(db.where("collections", "businessId", businessId), c -> eq(c.opt("memberId"), memberId));
		return found.isEmpty() ? null : found.get(0);
	}

	private static JSONObject productType(Req r, JSONObject t) {
		return o("id", t.optInt("id"), "name", t.optString("name"), "clientIconPath", t.optString("icon"));
	}

	/** A goods row as the lists read it. */
	private static JSONObject product(Req r, JSONObject p) {
		JSONObject s = r.db.byId("shops", p.optInt("shopId"));
		return o("id", p.optInt("id"), "name", p.optString("name"), "picture", p.optString("picture"), "price", p.optDouble("price"),
				"activityPrice", p.optDouble("activityPrice"), "activityStartTime", p.optString("activityStartTime"),
				"activityStopTime", p.optString("activityStopTime"), "stock", p.optInt("stock"), "code", p.optString("code"),
				"isActivity", p.optString("isActivity"), "isNew", p.optString("isNew"), "recommend", p.optInt("recommend"),
				"shopId", s.optInt("id"), "shopName", s.optString("shopName"), "shopSendPrice", s.optDouble("deliveryBase"),
				"shopTime", s.optString("shopTime"));
	}

	/** A goods page's data. */
	private static JSONObject productInfo(Req r, JSONObject p) {
		JSONObject s = r.db.byId("shops", p.optInt("shopId"));
		return o("id", p.optInt("id"), "name", p.optString("name"), "indexPicture", p.optString("picture"),
				"clientBigPicture", p.optString("bigPicture"), "brandName", p.optString("brandName"),
				"marketContent", p.optString("marketContent"), "marketPrice", p.optDouble("marketPrice"), "price", p.optDouble("price"),
				"activityPrice", p.optDouble("activityPrice"), "activityStartTime", p.optString("activityStartTime"),
				"activityStopTime", p.optString("activityStopTime"), "productCode", p.optString("code"), "simpleDesc", p.optString("simpleDesc"),
				"shopId", s.optInt("id"), "shopName", s.optString("shopName"), "shopSendPrice", s.optDouble("deliveryBase"),
				"shopTime", s.optString("shopTime"), "businessId", s.optInt("businessId"), "stock", p.optInt("stock"));
	}

	/** How many of a goods item the goods orders hold. */
	private static int sold(Store db, int productId) {
		int count = 0;
		for (JSONObject order : all(db, "goodsOrders")) {
			JSONArray lines = order.optJSONArray("items");
			for (int n = 0; lines != null && n < lines.length(); n++) {
				if (lines.optJSONObject(n).optInt("prodId") == productId && !"give".equals(lines.optJSONObject(n).optString("productType"))) {
					count += lines.optJSONObject(n).optInt("itemNum");
				}
			}
		}
		return count;
	}

	private static List<JSONObject> presents(Req r) {
		return filter(r.db.where("presents", "shopId", r.p("shopId")), p -> eq(p.opt("shopType"), r.p("shopType")));
	}

	private static JSONObject present(Req r, JSONObject p) {
		return o("id", p.optInt("id"), "presentName", p.optString("presentName"), "presentPicure", p.optString("presentPicure"),
				"presentCode", p.optString("presentCode"), "presentPrices", p.optDouble("presentPrices"), "shopId", p.optInt("shopId"),
				"shopType", p.optString("shopType"), "businessId", p.optInt("businessId"), "presentAvailableNum", p.optInt("presentAvailableNum"));
	}

	/** An order's lines list[n].*: id, count, sell/give type and the parameter prefix. */
	private static List<JSONObject> items(Req r, String name, String idField, String countField) {
		List<JSONObject> items = new ArrayList<>();
		for (int n = 0; r.p(name + "[" + n + "]." + idField) != null; n++) {
			String pre = name + "[" + n + "].";
			Integer id = r.i(pre + idField), count = r.i(pre + countField);
			if (id == null || count == null || count < 1) {
				return new ArrayList<>();
			}
			items.add(o("pre", pre, "id", id, "count", count, "type", "give".equals(r.p(pre + "productType")) ? "give" : "sell"));
		}
		return items;
	}

	/**
	 * Takes an order's lines from stock: sold lines from the shop's goods or dishes, given lines from its presents.
	 * Returns null when all are there, else the reply for the order (presentNumNoHave or error) and takes nothing.
	 */
	private static String take(Req r, List<JSONObject> items, String table, String stockField, int shopId, String shopType) {
		for (JSONObject x : items) {
			JSONObject row = r.db.byId("give".equals(x.optString("type")) ? "presents" : table, x.optInt("id"));
			if ("give".equals(x.optString("type"))) {
				if (row == null || row.optInt("shopId") != shopId || !shopType.equals(row.optString("shopType"))
						|| row.optInt("presentAvailableNum") < x.optInt("count")) {
					return "presentNumNoHave";
				}
			} else if (row == null || row.optInt("shopId") != shopId || row.optInt(stockField) < x.optInt("count")) {
				return "error";
			}
		}
		for (JSONObject x : items) {
			boolean give = "give".equals(x.optString("type"));
			JSONObject row = r.db.byId(give ? "presents" : table, x.optInt("id"));
			String field = give ? "presentAvailableNum" : stockField;
			Store.set(row, field, row.optInt(field) - x.optInt("count"));
		}
		return null;
	}

	/** A dish order's lines in the shape the order tables keep. */
	private static JSONArray lines(Req r, List<JSONObject> items) {
		JSONArray lines = new JSONArray();
		for (JSONObject x : items) {
			String pre = x.optString("pre");
			lines.put(o("id", lines.length() + 1, "productId", String.valueOf(x.optInt("id")), "productName", r.p(pre + "name"),
					"number", x.optInt("count"), "price", CommunityKeys.dbl(r.p(pre + "price")), "productType", x.optString("type")));
		}
		return lines;
	}

	private static double total(Req r, List<JSONObject> items) {
		double total = 0;
		for (JSONObject x : items) {
			if (!"give".equals(x.optString("type"))) {
				total += CommunityKeys.dbl(r.p(x.optString("pre") + "price")) * x.optInt("count");
			}
		}
		return total;
	}

	private static String code(String kind, int id) {
		return kind + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", id);
	}

	private static List<JSONObject> handsels(Store db, JSONObject v) {
		List<JSONObject> rows = new ArrayList<>();
		JSONArray ids = v.optJSONArray("handselIds");
		for (int n = 0; ids != null && n < ids.length(); n++) {
			JSONObject h = db.byId("handselVouchers", ids.optInt(n));
			if (h != null) {
				rows.add(h);
			}
		}
		return rows;
	}

	/** A voucher on sale as the list and the detail read it. */
	private static JSONObject voucher(Req r, JSONObject v) {
		JSONObject b = business(r.db, v.opt("businessId"));
		StringBuilder given = new StringBuilder();
		for (JSONObject h : handsels(r.db, v)) {
			given.append(given.length() == 0 ? "" : ",").append(h.optString("denomination"));
		}
		return o("vsId", v.optInt("id"), "vsVoucherId", v.optInt("voucherId"), "vsGiveNumber", v.optInt("giveNumber"),
				"vsVoucherName", v.optString("name"), "vsVoucherPicture", v.optString("picture"), "vsEndTime", v.optString("sellEndTime"),
				"vsVoucherDenomination", v.optString("denomination"), "vsVoucherPrice", v.optString("price"),
				"vsVoucherAvailableStoc", v.optInt("stock"), "vsVoucherStartTime", v.optString("startTime"),
				"vsVoucherEndTime", v.optString("endTime"), "vsHandselVoucherDenominations", given.toString(),
				"vsBusinessId", b.optInt("id"), "vsBusinessName", b.optString("title"), "vsBusinessLat", b.optString("lat"),
				"vsBusinessLng", b.optString("lng"), "vsBusinessZanType", b.optString("zanType"), "vsBusinessZanTypeId", b.optInt("zanTypeId"),
				"vsVoucherInstructions", v.optString("instructions"), "vsBusinessAddress", b.optString("address"),
				"vsVoucherListPicture", v.optString("listPicture"));
	}
}
