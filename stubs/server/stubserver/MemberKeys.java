package stubserver;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import com.easemob.chat.EMChatManager;

/**
 * The member keys of the stand-in server: start and home, account, member centre, friends, moods,
 * messages and the member's orders; also the QQ and Sina sign-in pages, weather, PM2.5 and
 * app-update lookups.
 */
final class MemberKeys {

	private static final int PAGE = 10;
	private static final Random RANDOM = new Random();

	static void register(Map<String, Handler> keys) {
		account(keys);
		places(keys);
		friends(keys);
		moods(keys);
		centre(keys);
		orders(keys);
		signIn(keys);
		finding(keys);
		signs(keys);
		businesses(keys);
		vouchers(keys);
	}

	// ---------------------------------------------------------------- account

	private static void account(Map<String, Handler> keys) {
		keys.put("memberLogin", r -> {
			String name = r.p("member.userName");
			JSONObject m = first(r.db.where("members", "userName", name));
			if (m == null) {
				m = first(r.db.where("members", "phone", name));
			}
			if (m == null) {
				m = first(r.db.where("members", "email", name));
			}
			if (m == null || !m.optString("password").equals(r.p("member.password"))) {
				return o("result", "error");
			}
			located(r, m);
			return login(r, m);
		});
		keys.put("phoneIsExist", r -> r.db.where("members", "phone", r.p("phoneNum")).isEmpty() ? "success" : "error");
		keys.put("phoneRegisterSendCaptcha", r -> captcha(r, r.db.where("members", "phone", r.p("phoneNum")).isEmpty()));
		keys.put("sendResetCaptcha", r -> captcha(r, !r.db.where("members", "phone", r.p("phoneNum")).isEmpty()));
		keys.put("checkvClidateCode", r -> captchaOk(r) ? "success" : "error");
		keys.put("memberRegister", r -> {
			String name = r.p("member.userName");
			String email = r.p("member.email");
			if (empty(name) || empty(r.p("member.password"))) {
				return "fail";
			}
			if (!r.db.where("members", "userName", name).isEmpty()) {
				return "username_error";
			}
			if (!empty(email) && !r.db.where("members", "email", email).isEmpty()) {
				return "email_error";
			}
			return login(r, newMember(r, name, "", email));
		});
		keys.put("phoneRegister", r -> {
			String phone = r.p("member.phone");
			if (empty(phone) || empty(r.p("member.password"))) {
				return "fail";
			}
			if (!r.db.where("members", "phone", phone).isEmpty()) {
				return "phone_error";
			}
			if (!captchaOk(r)) {
				return "code_error";
			}
			return login(r, newMember(r, phone, phone, ""));
		});
		keys.put("registerMemberBusiness", r -> {
			String phone = r.p("member.phone");
			if (empty(phone) || empty(r.p("member.password")) || r.db.byId("businesses", int0(r.p("businessId"))) == null) {
				return "fail";
			}
			if (!r.db.where("members", "phone", phone).isEmpty()) {
				return "phone_error";
			}
			if (!captchaOk(r)) {
				return "code_error";
			}
			JSONObject m = newMember(r, phone, phone, "");
			put(m, "businessId", int0(r.p("businessId")));
			return login(r, m);
		});
		keys.put("resetPassword", r -> {
			JSONObject m = first(r.db.where("members", "phone", r.p("member.phone")));
			if (m == null || empty(r.p("member.password")) || !captchaOk(r)) {
				return o("result", "update_error");
			}
			put(m, "password", r.p("member.password"));
			return login(r, m);
		});
		keys.put("StartchangePasswd", r -> {
			JSONObject m = member(r, r.p("memberId"));
			if (m == null || empty(r.p("newPassword"))) {
				return "upd_error";
			}
			if (!m.optString("password").equals(r.p("oldPassword"))) {
				return "oldPassword_error";
			}
			put(m, "password", r.p("newPassword"));
			return "success";
		});
		keys.put("quickLoginByPhone", r -> {
			String field = "qqLogin".equals(r.p("quickLoginSign")) ? "qqOpenId" : "sinaLogin".equals(r.p("quickLoginSign")) ? "sinaOpenId" : null;
			if (field == null || empty(r.p("openId"))) {
				return o("result", "error");
			}
			JSONObject m = first(r.db.where("members", field, r.p("openId")));
			if (m == null) {
				m = newMember(r, field.substring(0, field.length() - 6) + "_" + r.p("openId"), "", "");
				put(m, field, r.p("openId"));
				put(m, "nickName", str(r.p("member.nickName")));
			}
			located(r, m);
			return login(r, m);
		});
		keys.put("loginOut", r -> {
			JSONObject m = member(r, r.p("societyMember.memberId"));
			if (m == null) {
				return "error";
			}
			put(m, "channelId", "");
			return "success";
		});
		keys.put("uploadMemberPhoto", r -> {
			JSONObject m = member(r, r.p("memberId"));
			if (m == null || r.files.isEmpty()) {
				return "error";
			}
			put(m, "photo", upload(r));
			return "success";
		});
	}

	/** Issues a 6-digit code for the phone when allowed; the code goes to the server's output in place of a text message. */
	private static String captcha(Req r, boolean allowed) throws Exception {
		String phone = r.p("phoneNum");
		if (!allowed || phone == null || !phone.matches("1\\d{10}")) {
			return "error";
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		for (JSONObject old : r.db.where("captchas", "phone", phone)) {
			remove(r.db, "captchas", old);
		}
		r.db.insert("captchas", o("phone", phone, "code", code));
		System.out.println("captcha for " + phone + ": " + code);
		return "success";
	}

	private static boolean captchaOk(Req r) {
		JSONObject c = first(r.db.where("captchas", "phone", r.p("member.phone")));
		return c != null && c.optString("code").equals(r.p("validateCode"));
	}

	private static JSONObject newMember(Req r, String userName, String phone, String email) throws Exception {
		JSONObject m = o("userName", userName, "password", str(r.p("member.password")), "nickName", "", "realName", "",
				"phone", phone, "email", str(email), "sex", "", "photo", "", "background", "", "score", 0, "level", 0, "signature", "", "birthday", "", "hobby", "", "qqOpenId", "", "sinaOpenId", "",
				"updateInfoState", "no");
		Integer housing = r.i("housingId");
		put(m, "housingId", housing != null && r.db.byId("housings", housing) != null ? housing : 0);
		located(r, m);
		r.db.insert("members", m);
		EMChatManager.getInstance().addAccount(m.optString("id"));
		return m;
	}

	/** Keeps the position and push ids a log-in or register sends. */
	private static void located(Req r, JSONObject m) throws Exception {
		for (String field : new String[] { "lat", "lng", "channelId", "userId" }) {
			if (!empty(r.p(field))) {
				put(m, field, r.p(field));
			}
		}
	}

	/** The reply of log-in, register and password reset. */
	private static JSONObject login(Req r, JSONObject m) throws Exception {
		JSONObject p = place(r.db, m);
		JSONObject h = r.db.byId("housings", m.optInt("housingId"));
		return o("result", "success", "memberId", m.optInt("id"), "memberName", m.optString("userName"),
				"password", m.optString("password"), "memberNickName", m.optString("nickName"),
				"memberPhone", m.optString("phone"), "memberEmail", m.optString("email"), "memberSex", m.optString("sex"),
				"memberBalance", m.optString("score"), "memberBalanceNum", m.optString("score"),
				"memberPhoto", m.optString("photo"), "province", p.optString("province"), "city", p.optString("city"),
				"cityId", p.optString("cityId"), "borough", p.optString("borough"), "boroughId", p.optString("boroughId"),
				"settledArea", p.optString("area"), "settledAreaId", orNull(p.optString("areaId")),
				"settledHousing", p.optString("housing"), "settledHousingId", orNull(p.optString("housingId")),
				"settledHousingMemberCount", h == null ? "" : r.db.where("members", "housingId", h.optInt("id")).size(),
				"settledHousingLat", h == null ? "" : h.optString("lat"), "settledHousingLng", h == null ? "" : h.optString("lng"),
				"settledSocietyId", p.optString("societyId"), "updateInfoState", m.optString("updateInfoState"));
	}

	/** A member not settled yet has no area and housing id: null in the reply, as the parsers read it. */
	private static Object orNull(String id) {
		return id.isEmpty() ? JSONObject.NULL : id;
	}

	/** The names and ids of the province, city, borough, area, street and society of a member's housing. */
	private static JSONObject place(Store db, JSONObject m) throws Exception {
		JSONObject h = db.byId("housings", m.optInt("housingId"));
		if (h == null) {
			return new JSONObject();
		}
		JSONObject area = db.byId("areas", h.optInt("areaId"));
		JSONObject borough = db.byId("boroughs", area.optInt("boroughId"));
		JSONObject city = db.byId("cities", borough.optInt("cityId"));
		JSONObject province = db.byId("provinces", city.optInt("provinceId"));
		JSONObject street = db.byId("streets", h.optInt("streetId"));
		return o("province", province.optString("name"), "provinceId", province.optInt("id"), "city", city.optString("name"),
				"cityId", city.optInt("id"), "borough", borough.optString("name"), "boroughId", borough.optInt("id"),
				"area", area.optString("name"), "areaId", area.optInt("id"), "housing", h.optString("name"),
				"housingId", h.optInt("id"), "societyId", h.optInt("societyId"),
				"street", street == null ? "" : street.optString("name"));
	}

	// ---------------------------------------------------------------- cities, housings, addresses, home

	private static void places(Map<String, Handler> keys) {
		keys.put("queryHostCityInfo", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject c : r.db.where("cities", "hot", 1)) {
				list.put(city(r.db, c));
			}
			return o("hostCity", list);
		});
		keys.put("queryAllCity", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject c : all(r.db, "cities")) {
				list.put(city(r.db, c));
			}
			return o("cityList", list);
		});
		keys.put("queryBoroughByCity", r -> {
			JSONObject c = empty(r.p("city.city")) ? r.db.byId("cities", int0(r.p("city.cityId")))
					: cityByName(r.db, r.p("city.provinceName"), r.p("city.city"));
			return c == null ? "no_result" : o("boroughList", boroughs(r.db, c, false));
		});
		keys.put("queryboroughIdByCityId", r -> {
			JSONObject c = r.db.byId("cities", int0(r.p("city.cityId")));
			return o("boroughList", c == null ? new JSONArray() : boroughs(r.db, c, false));
		});
		keys.put("queryBroughAndAreaByProvinceCity", r -> {
			JSONObject c = cityByName(r.db, r.p("provinceName"), r.p("cityName"));
			return o("boroughList", c == null ? new JSONArray() : boroughs(r.db, c, true));
		});
		keys.put("queryCityIdByCityName", r -> {
			JSONObject c = cityByName(r.db, r.p("provinceName"), r.p("cityName"));
			JSONObject b = c == null ? null : boroughByName(r.db, c, r.p("boroughName"));
			return o("cityId", c == null ? "" : c.optInt("id"), "boroughId", b == null ? "" : b.optInt("id"));
		});
		keys.put("queryPCB", r -> {
			JSONArray provinces = new JSONArray();
			for (JSONObject p : all(r.db, "provinces")) {
				provinces.put(o("provinceId", p.optString("id"), "provinceName", p.optString("name"), "provinceSign", p.optString("sign")));
			}
			JSONArray cities = new JSONArray();
			JSONArray boroughs = new JSONArray();
			for (JSONObject c : all(r.db, "cities")) {
				cities.put(city(r.db, c));
				JSONArray bs = boroughs(r.db, c, false);
				for (int n = 0; n < bs.length(); n++) {
					boroughs.put(put(bs.getJSONObject(n), "cityId", c.optInt("id")));
				}
			}
			return o("provinceList", provinces, "cityList", cities, "boroughList", boroughs);
		});
		keys.put("queryHousingCheck", r -> {
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject a : r.db.where("areas", "boroughId", str(r.p("boroughId")))) {
				found.addAll(r.db.where("housings", "areaId", a.optInt("id")));
			}
			if (!empty(r.p("myLat")) && !empty(r.p("myLng"))) {
				double lat = Double.parseDouble(r.p("myLat"));
				double lng = Double.parseDouble(r.p("myLng"));
				found.sort((x, y) -> Double.compare(distance(x, lat, lng), distance(y, lat, lng)));
			}
			JSONArray list = new JSONArray();
			for (JSONObject h : found) {
				JSONObject p = place(r.db, o("housingId", h.optInt("id")));
				list.put(o("housingId", h.optInt("id"), "housingName", h.optString("name"), "province", p.optString("province"),
						"provinceId", p.optString("provinceId"), "city", p.optString("city"), "cityId", p.optString("cityId"),
						"borough", p.optString("borough"), "boroughId", p.optString("boroughId"), "societyId", h.optString("societyId"),
						"areaId", h.optString("areaId"), "areaName", p.optString("area"), "firstLetter", h.optString("firstLetter"),
						"housingDescn", h.optString("descn"), "housingLat", h.optString("lat"), "housingLng", h.optString("lng"),
						"memberCount", r.db.where("members", "housingId", h.optInt("id")).size()));
			}
			return o("housingList", list);
		});
		keys.put("addSettle", r -> {
			JSONObject m = member(r, r.p("memberId"));
			if (m == null || r.db.byId("housings", int0(r.p("housingId"))) == null) {
				return "error";
			}
			put(m, "housingId", int0(r.p("housingId")));
			return "success";
		});
		keys.put("addRecommendHoursing", r -> {
			if (empty(r.p("discover.name"))) {
				return "error";
			}
			r.db.insert("recommendHousings", o("name", r.p("discover.name"), "memberId", str(r.p("discover.memberId")),
					"provinceId", str(r.p("discover.provinceId")), "cityId", str(r.p("discover.cityId")),
					"boroughId", str(r.p("discover.boroughId")), "provinceName", str(r.p("discover.provinceName")),
					"cityName", str(r.p("discover.cityName")), "boroughName", str(r.p("discover.boroughName")), "addTime", now()));
			return "success";
		});
		keys.put("queryAddressList", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject a : r.db.where("addresses", "memId", str(r.p("memberAddress.memId")))) {
				list.put(address(a));
			}
			return list.length() == 0 ? "noAddrList" : o("addrList", list);
		});
		keys.put("addAddress", r -> {
			String mem = str(r.p("memberAddress.memId"));
			if (member(r, mem) == null) {
				return "error";
			}
			if (r.db.where("addresses", "memId", mem).size() >= 10) {
				return "more";
			}
			JSONObject a = r.db.insert("addresses", o("memId", int0(mem), "isDefault", "no"));
			saveAddress(r, a);
			return o("Address", new JSONArray().put(address(a)));
		});
		keys.put("updateAddress", r -> {
			JSONObject a = r.db.byId("addresses", int0(r.p("memberAddress.id")));
			if (a == null || !a.optString("memId").equals(r.p("memberAddress.memId"))) {
				return "error";
			}
			saveAddress(r, a);
			return "success";
		});
		keys.put("closeAddress", r -> {
			JSONObject a = r.db.byId("addresses", int0(r.p("memberAddress.id")));
			if (a == null || !a.optString("memId").equals(r.p("memberAddress.memId"))) {
				return "error";
			}
			remove(r.db, "addresses", a);
			return "success";
		});
		keys.put("queryIndexAdv", r -> {
			JSONArray top = new JSONArray();
			JSONArray center = new JSONArray();
			JSONArray bottom = new JSONArray();
			for (JSONObject a : r.db.where("indexAdvs", "cityId", str(r.p("cityId")))) {
				String at = a.optString("location");
				if ("top".equals(at)) {
					top.put(o("id", a.optInt("id"), "advPic", a.optString("advPic"), "state", a.optString("state")));
				} else if ("center".equals(at)) {
					center.put(o("id", a.optInt("id"), "image", a.optString("image"), "link", a.optString("link"), "state", a.optString("state")));
				} else {
					JSONArray contents = a.optJSONArray("contents");
					bottom.put(o("id", a.optInt("id"), "state", a.optString("state"), "advLocation", a.optString("advLocation"),
							"advName", a.optString("advName"), "advStytleNum", a.optString("advStytleNum"), "bottomContentList", contents == null ? new JSONArray() : contents));
				}
			}
			return o("topIndexAdv", top, "centerIndexAdv", center, "bottomindexAdv", bottom);
		});
		keys.put("requestThemeBackground", r -> {
			JSONObject theme = last(r.db.where("loadingThemes", "state", "open"));
			return theme == null ? null : o("loadingPath", theme.optString("loadingPath"));
		});
		keys.put("forApkVersion", r -> {
			JSONObject v = last(all(r.db, "versions"));
			if (v == null) {
				return null;
			}
			JSONArray info = new JSONArray();
			JSONArray lines = v.optJSONArray("info");
			for (int n = 0; lines != null && n < lines.length(); n++) {
				info.put(o("info", lines.getString(n)));
			}
			return o("versionCode", v.optInt("versionCode"), "updateType", v.optInt("updateType"),
					"versionName", v.optString("versionName"), "updateInfo", info);
		});
		keys.put("forNewApk", r -> {
			JSONObject v = last(all(r.db, "versions"));
			if (v == null) {
				return null;
			}
			// An archive standing for the newest version's package.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				zip.putNextEntry(new ZipEntry("version.txt"));
				zip.write((v.optString("versionName") + " (" + v.optInt("versionCode") + ")").getBytes("UTF-8"));
			}
			return bytes.toByteArray();
		});
		keys.put("weather", r -> {
			JSONObject w = weather(r);
			if (w == null) {
				return o("error", -3, "status", "No result available", "date", today());
			}
			JSONArray days = new JSONArray();
			String[] names = { "今天", "明天", "后天" };
			// The real weather service forecasts each day on its own. Here all three days repeat
			// one row's weather and wind, with high and low each lowered by one per day. A row
			// with high 20 and low 10 gives "20 ~ 10℃", then "19 ~ 9℃", then "18 ~ 8℃".
			for (int n = 0; n < names.length; n++) {
				days.put(o("date", names[n], "dayPictureUrl", r.url("day.png"), "nightPictureUrl", r.url("night.png"),
						"weather", w.optString("weather"), "wind", w.optString("wind"),
						"temperature", (w.optInt("high") - n) + " ~ " + (w.optInt("low") - n) + "℃"));
			}
			// Only the dressing index is given here, while the real weather service lists several
			// indexes, such as car washing, cold risk, sport and ultraviolet.
			JSONArray index = new JSONArray().put(o("title", "穿衣", "zs", w.optString("dress"), "tipt", "穿衣指数",
					"des", "最高" + w.optInt("high") + "℃，最低" + w.optInt("low") + "℃。"));
			return o("error", 0, "status", "success", "date", today(), "results", new JSONArray().put(
					o("currentCity", w.optString("city"), "pm25", w.optString("pm2_5"), "index", index, "weather_data", days)));
		});
		keys.put("pm25", r -> {
			JSONObject w = weather(r);
			if (w == null) {
				return o("error", "Sorry，您这个城市还没有空气质量数据");
			}
			// The real PM2.5 service lists every monitoring station of the city plus a city-wide
			// row, each timed by its measurement hour. This stub returns a single row for the city
			// and stamps time_point with the moment of the request.
			return new JSONArray().put(o("area", w.optString("city"), "aqi", w.optInt("aqi"), "no2", w.optInt("no2"),
					"so2", w.optInt("so2"), "pm2_5", w.optInt("pm2_5"), "pm10", w.optInt("pm10"),
					"primary_pollutant", w.optString("primary_pollutant"), "time_point", now()));
		});
	}

	private static JSONObject weather(Req r) {
		String city = str(r.p("location") != null ? r.p("location") : r.p("city"));
		return first(r.db.where("weather", "city", city.endsWith("市") ? city.substring(0, city.length() - 1) : city));
	}

	private static JSONObject city(Store db, JSONObject c) throws Exception {
		JSONObject p = db.byId("provinces", c.optInt("provinceId"));
		return o("cityId", c.optInt("id"), "provinceId", c.optInt("provinceId"), "cityName", c.optString("name"),
				"citySign", c.optString("sign"), "state", c.optString("state"), "provinceName", p == null ? "" : p.optString("name"));
	}

	/** A city by its name, within the province whose name begins with the given one (the callers drop 省 or 市). */
	private static JSONObject cityByName(Store db, String province, String name) {
		for (JSONObject c : all(db, "cities")) {
			JSONObject p = db.byId("provinces", c.optInt("provinceId"));
			if (!c.optString("name").equals(str(name)) && !c.optString("name").equals(str(name) + "市")) {
				continue;
			}
			if (empty(province) || p != null && (p.optString("name").startsWith(province) || province.startsWith(p.optString("name")))) {
				return c;
			}
		}
		return null;
	}

	private static JSONObject boroughByName(Store db, JSONObject city, String name) {
		for (JSONObject b : db.where("boroughs", "cityId", city.optInt("id"))) {
			if (b.optString("name").equals(name)) {
				return b;
			}
		}
		return null;
	}

	private static JSONArray boroughs(Store db, JSONObject city, boolean withAreas) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject b : db.where("boroughs", "cityId", city.optInt("id"))) {
			JSONObject row = o("boroughId", b.optInt("id"), "boroughName", b.optString("name"), "boroughSign", b.optString("sign"));
			if (withAreas) {
				JSONArray areas = new JSONArray();
				for (JSONObject a : db.where("areas", "boroughId", b.optInt("id"))) {
					areas.put(o("areaId", a.optInt("id"), "areaName", a.optString("name")));
				}
				put(row, "areaList", areas);
			}
			list.put(row);
		}
		return list;
	}

	private static double distance(JSONObject row, double lat, double lng) {
		return Math.hypot(row.optDouble("lat") - lat, row.optDouble("lng") - lng);
	}

	private static JSONObject address(JSONObject a) throws Exception {
		return o("addrId", a.optInt("id"), "memId", a.optInt("memId"), "realName", a.optString("realName"), "phone", a.optString("phone"),
				"province", a.optString("province"), "city", a.optString("city"), "district", a.optString("district"),
				"street", a.optString("street"), "isDefault", a.optString("isDefault"));
	}

	private static void saveAddress(Req r, JSONObject a) throws Exception {
		for (String f : new String[] { "realName", "phone", "province", "city", "district", "street", "isDefault" }) {
			if (r.p("memberAddress." + f) != null) {
				put(a, f, r.p("memberAddress." + f));
			}
		}
		if ("yes".equals(a.optString("isDefault"))) {
			for (JSONObject other : r.db.where("addresses", "memId", a.optInt("memId"))) {
				if (other != a) {
					put(other, "isDefault", "no");
				}
			}
		}
	}

	// ---------------------------------------------------------------- friends, attention, visitors, letters

	private static void friends(Map<String, Handler> keys) {
		keys.put("queryFriendList", r -> {
			List<JSONObject> found = new ArrayList<>();
			String ids = str(r.p("memberId"));
			if (ids.matches("\\d+")) {
				for (JSONObject f : r.db.where("friends", "memberId", ids)) {
					JSONObject m = member(r, f.optString("friendId"));
					if (m != null) {
						found.add(put(m, "remark", f.optString("remark")));
					}
				}
			} else {
				for (String name : ids.split("66split88")) {
					found.addAll(r.db.where("members", "userName", name));
				}
			}
			JSONArray list = new JSONArray();
			for (JSONObject m : found) {
				JSONObject p = place(r.db, m);
				list.put(o("friendId", m.optInt("id"), "memberName", m.optString("userName"), "userName", m.optString("userName"),
						"memberImage", m.optString("photo"), "memberPhoto", m.optString("photo"),
						"nickName", m.optString("nickName"), "remark", m.optString("remark"), "signature", m.optString("signature"),
						"sex", m.optString("sex"), "city", p.optString("city"), "phone", m.optString("phone")));
			}
			return o("friendList", list);
		});
		keys.put("deleteFriend", r -> {
			JSONObject f = friendship(r.db, r.p("memberId"), r.p("friendId"));
			if (f == null) {
				return "error";
			}
			remove(r.db, "friends", f);
			JSONObject back = friendship(r.db, r.p("friendId"), r.p("memberId"));
			if (back != null) {
				remove(r.db, "friends", back);
			}
			return "success";
		});
		keys.put("updateRemark", r -> {
			JSONObject f = friendship(r.db, r.p("memberId"), r.p("friendId"));
			if (f == null) {
				return "error";
			}
			put(f, "remark", str(r.p("remark")));
			return "success";
		});
		keys.put("queryFriendInfoById", r -> {
			JSONObject m = member(r, r.p("memberId"));
			if (m == null) {
				return "no_result";
			}
			visit(r, m, r.p("onwerMemberId"));
			JSONObject p = place(r.db, m);
			JSONObject a = attention(r.db, r.p("onwerMemberId"), m.optString("id"));
			return o("memberId", m.optInt("id"), "memberName", m.optString("userName"), "nickName", m.optString("nickName"),
					"sex", m.optString("sex"), "photo", m.optString("photo"), "birthday", m.optString("birthday"),
					"signature", m.optString("signature"), "balance", m.optString("score"),
					"themeBackground", m.optString("background"), "city", p.optString("city"), "borough", p.optString("borough"),
					"breastCount", r.db.where("moods", "memberId", m.optInt("id")).size(),
					"postsCount", r.db.where("posts", "memberId", m.optInt("id")).size(),
					"collectionCount", r.db.where("collections", "memberId", m.optInt("id")).size(),
					"zoneBrowse", r.db.where("visits", "memberId", m.optInt("id")).size(),
					"relation", relation(r.db, r.p("onwerMemberId"), m.optString("id")), "relationId", a == null ? "" : a.optInt("id"));
		});
		keys.put("queryMemberVisitorList", r -> visitors(r, "memberId", "visitorId"));
		keys.put("queryMemberLookList", r -> visitors(r, "visitorId", "memberId"));
		keys.put("query_FAL", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject a : newest(r.db.where("friendApplies", "replyMemberId", str(r.p("replyMemberId"))), "applyTime")) {
				rows.add(apply(r, a));
			}
			return Store.page(rows, r.i("currentPage"), PAGE);
		});
		keys.put("query_FA", r -> {
			JSONObject a = r.db.byId("friendApplies", int0(r.p("friendApplyId")));
			if (a == null) {
				return "no_result";
			}
			JSONObject m = member(r, a.optString("memberId"));
			JSONObject p = place(r.db, m);
			String birthday = m.optString("birthday");
			return put(put(put(put(apply(r, a), "memberSex", m.optString("sex")), "operatTime", a.optString("operatTime")),
					"age", birthday.length() < 4 ? "" : String.valueOf(Integer.parseInt(today().substring(0, 4)) - Integer.parseInt(birthday.substring(0, 4)))),
					"address", p.optString("city") + p.optString("borough") + p.optString("housing"));
		});
		keys.put("inviteFriendSocietyCrad", r -> {
			String ids = str(r.p("friendIds"));
			if (!ids.startsWith("array:") || ids.length() == 6 || r.db.byId("posts", int0(r.p("postsId"))) == null) {
				return "error";
			}
			for (String id : ids.substring(6).split(",")) {
				r.db.insert("invitations", o("memberId", int0(id), "inviterId", int0(r.p("myMId")), "postsId", int0(r.p("postsId")), "addTime", now()));
			}
			return "success";
		});
		keys.put("memberAddAttention", r -> {
			String me = str(r.p("memberId"));
			String other = str(r.p("replyMemberId"));
			if (member(r, me) == null || member(r, other) == null || me.equals(other)) {
				return o("result", "false");
			}
			JSONObject a = attention(r.db, me, other);
			if (a == null) {
				a = r.db.insert("attentions", o("memberId", int0(me), "replyMemberId", int0(other)));
			}
			return o("result", "true", "attentionId", a.optInt("id"));
		});
		keys.put("memberCancelAttention", r -> {
			JSONObject a = r.db.byId("attentions", int0(r.p("attentionId")));
			if (a == null) {
				return "false";
			}
			remove(r.db, "attentions", a);
			return "true";
		});
		keys.put("queryMemberAttention", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject a : r.db.where("attentions", "memberId", str(r.p("memberId")))) {
				JSONObject m = member(r, a.optString("replyMemberId"));
				if (m != null) {
					list.put(put(follower(r, m), "id", a.optInt("id")));
				}
			}
			return o("attentionList", list);
		});
		keys.put("queryMemberFans", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject a : r.db.where("attentions", "replyMemberId", str(r.p("memberId")))) {
				JSONObject m = member(r, a.optString("memberId"));
				if (m != null) {
					list.put(put(follower(r, m), "isAttention", attention(r.db, r.p("memberId"), m.optString("id")) == null ? "no" : "yes"));
				}
			}
			return o("attentionList", list);
		});
		keys.put("queryMemberPrivateLetter", r -> {
			String me = str(r.p("memberId"));
			Map<String, JSONObject> last = new java.util.LinkedHashMap<>();
			Map<String, List<String>> unread = new java.util.HashMap<>();
			for (JSONObject l : newest(all(r.db, "letters"), "sendTime")) {
				String other = me.equals(l.optString("senderId")) ? l.optString("consigneeId") : me.equals(l.optString("consigneeId")) ? l.optString("senderId") : null;
				if (other == null) {
					continue;
				}
				last.putIfAbsent(other, l);
				unread.putIfAbsent(other, new ArrayList<>());
				if (me.equals(l.optString("consigneeId")) && "no".equals(l.optString("isRead"))) {
					unread.get(other).add(l.optString("id"));
				}
			}
			JSONArray sessions = new JSONArray();
			for (Map.Entry<String, JSONObject> e : last.entrySet()) {
				JSONObject m = member(r, e.getKey());
				JSONObject l = e.getValue();
				if (m != null) {
					sessions.put(o("id", l.optInt("id"), "memberId", m.optInt("id"), "memberName", m.optString("userName"),
							"nickName", m.optString("nickName"), "memberPhoto", m.optString("photo"),
							"letterContent", l.optString("content"), "contentType", l.optString("contentType"), "sendTime", l.optString("sendTime"),
							"unReadCount", unread.get(e.getKey()).size(), "unReadLSIds", String.join(",", unread.get(e.getKey()))));
				}
			}
			return o("sessionList", sessions);
		});
		keys.put("queryPrivateLetterList", r -> {
			String me = str(r.p("memberId"));
			String other = str(r.p("senderId"));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject l : newest(all(r.db, "letters"), "sendTime")) {
				if (me.equals(l.optString("senderId")) && other.equals(l.optString("consigneeId"))
						|| other.equals(l.optString("senderId")) && me.equals(l.optString("consigneeId"))) {
					rows.add(letter(r, l));
				}
			}
			JSONObject sender = member(r, other);
			return put(Store.page(rows, r.i("currentPage"), PAGE), "sendPhoto", sender == null ? "" : sender.optString("photo"));
		});
		keys.put("sendPrivateLetter", r -> {
			if (member(r, r.p("memberId")) == null || member(r, r.p("consigneeId")) == null) {
				return null;
			}
			String type = str(r.p("contentType"));
			String picture = "";
			if (!"text".equals(type)) {
				if (r.files.isEmpty()) {
					return null;
				}
				picture = upload(r);
			} else if (empty(r.p("letterContent"))) {
				return null;
			}
			return letter(r, r.db.insert("letters", o("senderId", int0(r.p("memberId")), "consigneeId", int0(r.p("consigneeId")),
					"content", "text".equals(type) ? str(r.p("letterContent")) : picture, "contentType", type, "picture", picture, "sendTime", now(), "isRead", "no")));
		});
		keys.put("readPrivateLetter", r -> {
			String ids = str(r.p("batchOperatIds"));
			if (!ids.startsWith("array:") || ids.length() == 6) {
				return o("result", "error");
			}
			for (String id : ids.substring(6).split(",")) {
				JSONObject l = r.db.byId("letters", int0(id));
				if (l != null) {
					put(l, "isRead", "yes");
				}
			}
			return o("result", "success");
		});
	}

	private static JSONObject friendship(Store db, String memberId, String friendId) {
		for (JSONObject f : db.where("friends", "memberId", str(memberId))) {
			if (f.optString("friendId").equals(friendId)) {
				return f;
			}
		}
		return null;
	}

	private static JSONObject attention(Store db, String memberId, String replyMemberId) {
		for (JSONObject a : db.where("attentions", "memberId", str(memberId))) {
			if (a.optString("replyMemberId").equals(replyMemberId)) {
				return a;
			}
		}
		return null;
	}

	/** How the viewer stands to a member: "friend", "attention" (follows) or "noRelation". */
	private static String relation(Store db, String viewer, String memberId) {
		return friendship(db, viewer, memberId) != null ? "friend" : attention(db, viewer, memberId) != null ? "attention" : "noRelation";
	}

	/** Records that the viewer opened another member's page. */
	private static void visit(Req r, JSONObject m, String viewer) throws Exception {
		if (member(r, viewer) != null && !viewer.equals(m.optString("id"))) {
			r.db.insert("visits", o("memberId", m.optInt("id"), "visitorId", int0(viewer), "time", now()));
		}
	}

	private static JSONObject visitors(Req r, String field, String other) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject v : newest(r.db.where("visits", field, str(r.p("memberId"))), "time")) {
			JSONObject m = member(r, v.optString(other));
			if (m != null) {
				rows.add(o("memberId", m.optInt("id"), "memberName", m.optString("userName"), "memberPhoto", m.optString("photo"),
						"memberNickName", m.optString("nickName"), "signature", m.optString("signature"), "vositedTime", v.optString("time")));
			}
		}
		return Store.page(rows, r.i("currentPage"), PAGE);
	}

	private static JSONObject apply(Req r, JSONObject a) throws Exception {
		JSONObject m = member(r, a.optString("memberId"));
		return o("id", a.optInt("id"), "memberId", m.optInt("id"), "memberName", m.optString("userName"), "nickName", m.optString("nickName"),
				"memberPhoto", m.optString("photo"), "applyTime", a.optString("applyTime"), "applyStatus", a.optString("applyStatus"),
				"applyDesc", a.optString("applyDesc"), "applyType", a.optString("applyType"));
	}

	private static JSONObject follower(Req r, JSONObject m) throws Exception {
		return o("replayMemberId", m.optInt("id"), "memberName", m.optString("userName"), "nickName", m.optString("nickName"),
				"memberImage", m.optString("photo"), "signature", m.optString("signature"));
	}

	private static JSONObject letter(Req r, JSONObject l) throws Exception {
		return o("id", l.optInt("id"), "senderId", l.optInt("senderId"), "letterContent", l.optString("content"),
				"contentType", l.optString("contentType"), "contentPicSmall", l.optString("picture"),
				"sendTime", l.optString("sendTime"), "sendTimeTwo", l.optString("sendTime"), "isRead", l.optString("isRead"));
	}

	// ---------------------------------------------------------------- moods

	private static void moods(Map<String, Handler> keys) {
		keys.put("releaseMemberMood", r -> {
			if (member(r, r.p("memberId")) == null || empty(r.p("content")) || r.p("content").trim().isEmpty()) {
				return "false";
			}
			r.db.insert("moods", o("memberId", int0(r.p("memberId")), "content", r.p("content"), "addTime", now(), "browseCount", 0, "picture", ""));
			return "true";
		});
		keys.put("deleteMemberMood", r -> {
			JSONObject mood = r.db.byId("moods", int0(r.p("memberBreastId")));
			if (mood == null) {
				return "false";
			}
			remove(r.db, "moods", mood);
			for (String table : new String[] { "moodComments", "moodPraises" }) {
				for (JSONObject row : r.db.where(table, "moodId", mood.optInt("id"))) {
					remove(r.db, table, row);
				}
			}
			return "true";
		});
		keys.put("queryMemberMoods", r -> moodPage(r, r.db.where("moods", "memberId", str(r.p("memberId"))), r.p("onwerMemberId")));
		keys.put("queryFriendMoods", r -> moodPage(r, r.db.where("moods", "memberId", str(r.p("memberId"))), r.p("onwerMemberId")));
		keys.put("queryFriendDynamicById", r -> moodPage(r, r.db.where("moods", "memberId", str(r.p("memberId"))), r.p("myMId")));
		keys.put("queryFriendRingInfo", r -> {
			String me = str(r.p("memberId"));
			List<JSONObject> rows = new ArrayList<>(r.db.where("moods", "memberId", me));
			for (JSONObject f : r.db.where("friends", "memberId", me)) {
				rows.addAll(r.db.where("moods", "memberId", f.optInt("friendId")));
			}
			return moodPage(r, rows, me);
		});
		keys.put("queryMemberMoodDetails", r -> {
			JSONObject mood = r.db.byId("moods", int0(r.p("memberBreastId")));
			return mood == null ? "no_result" : mood(r, mood, r.p("memberId"));
		});
		keys.put("queryMemberMoodDetailReplay", r -> {
			JSONArray list = comments(r, int0(r.p("memberBreastId")));
			return list.length() == 0 ? "no_result" : o("list", list);
		});
		keys.put("memberAddMoodBrowseNum", r -> {
			JSONObject mood = r.db.byId("moods", int0(r.p("memberBreastId")));
			if (mood == null) {
				return "false";
			}
			put(mood, "browseCount", mood.optInt("browseCount") + 1);
			return "true";
		});
		keys.put("memberAddMoodPraise", r -> {
			JSONObject mood = r.db.byId("moods", int0(r.p("memberBreastId")));
			if (mood == null || member(r, r.p("memberId")) == null) {
				return o("result", "false", "goodId", "");
			}
			JSONObject praise = praise(r.db, mood.optInt("id"), r.p("memberId"));
			if (praise != null) {
				return o("result", "false", "goodId", praise.optInt("id"));
			}
			praise = r.db.insert("moodPraises", o("moodId", mood.optInt("id"), "memberId", int0(r.p("memberId"))));
			return o("result", "true", "goodId", praise.optInt("id"));
		});
		keys.put("memberCancleMoodPraise", r -> {
			JSONObject praise = r.db.byId("moodPraises", int0(r.p("goodRecordId")));
			if (praise == null || !praise.optString("moodId").equals(r.p("memberBreastId"))) {
				return o("result", "false", "goodId", "");
			}
			remove(r.db, "moodPraises", praise);
			return o("result", "true", "goodId", "");
		});
		keys.put("memberAddMoodComment", r -> {
			JSONObject mood = r.db.byId("moods", int0(r.p("memberBreastId")));
			if (mood == null || member(r, r.p("memberId")) == null || empty(r.p("content"))) {
				return o("result", "false");
			}
			JSONObject c = r.db.insert("moodComments", o("moodId", mood.optInt("id"), "memberId", int0(r.p("memberId")), "content", r.p("content"),
					"addTime", now(), "advisorType", "advisor", "replyMemberId", "", "replayAdvisorId", ""));
			return o("result", "true", "breastAdvisorsId", c.optInt("id"));
		});
		keys.put("memberAddReplayMoodComment", r -> {
			JSONObject mood = r.db.byId("moods", int0(r.p("memberBreastId")));
			JSONObject to = r.db.byId("moodComments", int0(r.p("replayAdvisorId")));
			if (mood == null || to == null || member(r, r.p("memberId")) == null || member(r, r.p("replyMemberId")) == null || empty(r.p("content"))) {
				return o("result", "false");
			}
			JSONObject c = r.db.insert("moodComments", o("moodId", mood.optInt("id"), "memberId", int0(r.p("memberId")), "content", r.p("content"),
					"addTime", now(), "advisorType", "advisors", "replyMemberId", int0(r.p("replyMemberId")), "replayAdvisorId", to.optInt("id")));
			JSONObject out = comment(r, c);
			return put(put(put(out, "result", "true"), "breastAdvisorsId", c.optInt("id")), "replyAdvisorsId", to.optInt("id"));
		});
	}

	private static JSONObject praise(Store db, int moodId, String memberId) {
		for (JSONObject p : db.where("moodPraises", "moodId", moodId)) {
			if (p.optString("memberId").equals(memberId)) {
				return p;
			}
		}
		return null;
	}

	private static JSONObject moodPage(Req r, List<JSONObject> moods, String viewer) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject mood : newest(moods, "addTime")) {
			rows.add(mood(r, mood, viewer));
		}
		return Store.page(rows, r.i("currentPage"), PAGE);
	}

	/** A mood as every mood list and detail reads it, with its praises and comments, seen by the viewer. */
	private static JSONObject mood(Req r, JSONObject mood, String viewer) throws Exception {
		JSONObject m = member(r, mood.optString("memberId"));
		List<String> praisers = new ArrayList<>();
		for (JSONObject p : r.db.where("moodPraises", "moodId", mood.optInt("id"))) {
			JSONObject pm = member(r, p.optString("memberId"));
			if (pm != null) {
				praisers.add(empty(pm.optString("nickName")) ? pm.optString("userName") : pm.optString("nickName"));
			}
		}
		JSONObject mine = praise(r.db, mood.optInt("id"), str(viewer));
		JSONArray comments = comments(r, mood.optInt("id"));
		String picture = mood.optString("picture");
		return o("id", mood.optInt("id"), "contentId", mood.optInt("id"), "contentType", "edit_breast",
				"memberId", m.optInt("id"), "moodMemberId", m.optInt("id"), "wsMemberId", str(viewer),
				"memberName", m.optString("userName"), "moodMemberName", m.optString("userName"),
				"nickName", m.optString("nickName"), "memberNickName", m.optString("nickName"), "memberSex", m.optString("sex"),
				"memberPhoto", m.optString("photo"), "content", mood.optString("content"), "addTime", mood.optString("addTime"),
				"lastTime", mood.optString("addTime"), "browseCount", mood.optInt("browseCount"), "answerCount", comments.length(),
				"goodCount", praisers.size(), "goodMembersCount", praisers.size(), "goodMembers", String.join(",", praisers),
				"alreadyGood", mine == null ? "false" : "true", "goodId", mine == null ? "" : mine.optInt("id"),
				"pictureName", picture, "pictureUrl", r.url(picture), "pictureContent", "", "advisorsList", comments);
	}

	private static JSONArray comments(Req r, int moodId) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject c : r.db.where("moodComments", "moodId", moodId)) {
			list.put(comment(r, c));
		}
		return list;
	}

	private static JSONObject comment(Req r, JSONObject c) throws Exception {
		JSONObject m = member(r, c.optString("memberId"));
		JSONObject to = member(r, c.optString("replyMemberId"));
		return o("advisorsId", c.optInt("id"), "breastId", c.optInt("moodId"), "memberId", m.optInt("id"), "memberName", m.optString("userName"),
				"memberNickName", m.optString("nickName"), "memberPhoto", m.optString("photo"), "advisorsContent", c.optString("content"),
				"advisorsAddTime", c.optString("addTime"), "advisorType", c.optString("advisorType"),
				"replyMemberId", to == null ? "" : to.optInt("id"), "replyMemberName", to == null ? "" : to.optString("userName"),
				"replyNickName", to == null ? "" : to.optString("nickName"), "replayAdvisorId", c.optString("replayAdvisorId"));
	}

	// ---------------------------------------------------------------- member centre

	private static void centre(Map<String, Handler> keys) {
		keys.put("queryMemberData", r -> {
			JSONObject m = member(r, r.p("friendMemberId"));
			if (m == null) {
				return "no_result";
			}
			JSONObject data = memberData(r, m);
			for (String f : new String[] { "province", "city", "borough", "street" }) {
				if (m.has(f)) {
					put(data, f, m.optString(f));
				}
			}
			if ("seach".equals(r.p("state"))) {
				JSONObject a = attention(r.db, r.p("memberId"), m.optString("id"));
				put(data, "relation", relation(r.db, r.p("memberId"), m.optString("id")));
				put(data, "relationId", a == null ? "" : a.optInt("id"));
			}
			return data;
		});
		keys.put("queryOwnerMemberData", r -> {
			JSONObject m = member(r, r.p("memberId"));
			return m == null ? "no_result" : memberData(r, m);
		});
		keys.put("updateMemberData", r -> {
			JSONObject m = member(r, r.p("memberId"));
			if (m == null) {
				return "false";
			}
			for (String f : new String[] { "nickName", "sex", "realName", "signature", "birthday", "email", "phone", "province", "city", "borough", "street" }) {
				if (r.p("societyMember." + f) != null) {
					put(m, f, r.p("societyMember." + f));
				}
			}
			if (!r.files.isEmpty()) {
				put(m, "photo", upload(r));
			}
			put(m, "updateInfoState", "yes");
			return "true";
		});
		keys.put("uploadMemberCenterBackground", r -> {
			JSONObject m = member(r, r.p("memberId"));
			if (m == null || r.files.isEmpty()) {
				return null;
			}
			put(m, "background", upload(r));
			return "success";
		});
		keys.put("queryMemberTodayVisitNumber", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject v : r.db.where("visits", "memberId", str(r.p("memberId")))) {
				if (v.optString("time").startsWith(today())) {
					list.put(v);
				}
			}
			return o("browseList", list);
		});
		keys.put("queryScoreRecord", r -> {
			List<JSONObject> rows = newest(r.db.where("scoreRecords", "memberId", str(r.p("memberId"))), "time");
			return rows.isEmpty() ? "noResult" : Store.page(rows, r.i("currentPage"), PAGE);
		});
		keys.put("queryMemberPrize", r -> {
			return Store.page(newest(r.db.where("prizes", "memberId", str(r.p("memberId"))), "awardTime"), r.i("currentPage"), PAGE);
		});
	}

	/** A member's data as queryMemberData and queryOwnerMemberData read it. */
	private static JSONObject memberData(Req r, JSONObject m) throws Exception {
		JSONObject p = place(r.db, m);
		String photo = m.optString("photo");
		return o("memberImage", photo, "memberImageSmall", photo, "memberImageMedium", photo, "memberImageBig", photo,
				"nickName", m.optString("nickName"), "memberName", m.optString("userName"), "realName", m.optString("realName"),
				"memberLevel", m.optString("level"), "memberSex", m.optString("sex"), "signature", m.optString("signature"),
				"birthday", m.optString("birthday"), "email", m.optString("email"), "phone", m.optString("phone"),
				"province", p.optString("province"), "city", p.optString("city"), "borough", p.optString("borough"),
				"area", p.optString("area"), "areaId", p.optString("areaId"), "hoursing", p.optString("housing"),
				"hoursingId", p.optString("housingId"), "street", p.optString("street"), "balance", m.optString("score"),
				"balanceNum", m.optString("score"), "hobby", m.optString("hobby"), "relation", "noRelation", "relationId", "",
				"themeBackground", m.optString("background"), "updateInfoState", m.optString("updateInfoState"));
	}

	// ---------------------------------------------------------------- orders of the member centre

	private static void orders(Map<String, Handler> keys) {
		keys.put("queryMenDianOrderByMemId", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject g : newest(r.db.where("goodsOrders", "memberId", str(r.p("memberId"))), "addTime")) {
				if ((r.p("orderState") == null || r.p("orderState").equals(g.optString("orderState")))
						&& (r.p("sellType") == null || r.p("sellType").equals(g.optString("sellType")))) {
					rows.add(goodsOrder(g));
				}
			}
			return rename(Store.page(rows, r.i("currentPage"), PAGE), "orderList");
		});
		keys.put("queryMenDianOrderDetail", r -> {
			JSONObject g = r.db.byId("goodsOrders", int0(r.p("orders.id")));
			return g == null ? "no_result" : goodsOrder(g);
		});
		keys.put("sendUrgeMes", r -> urge(r, r.db.byId("goodsOrders", int0(r.p("orderId"))), "orderState", "wait_operate", "confirm", "product_sending"));
		keys.put("cancleGoodsOrder", r -> cancel(r.db.byId("goodsOrders", int0(r.p("orders.id"))), "orderState", "close", "wait_operate"));
		keys.put("queryCanYinFoodOrderByMemId", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject f : newest(r.db.where("foodOrders", "memberId", str(r.p("memberId"))), "addTime")) {
				if (r.p("orderState") == null || r.p("orderState").equals(f.optString("state"))) {
					rows.add(put(foodOrder(f), "shopFoodOrderItemList", foodItems(f, false)));
				}
			}
			return Store.page(rows, r.i("currentPage"), PAGE);
		});
		keys.put("queryCanYinFoodOrderDetail", r -> {
			JSONObject f = first(r.db.where("foodOrders", "orderCode", str(r.p("canyinFoodOrder.orderId"))));
			return f == null ? "no_result" : put(foodOrder(f), "list", foodItems(f, false));
		});
		keys.put("addUrgeMesCanyin", r -> "true".equals(urge(r, first(r.db.where("foodOrders", "orderCode", str(r.p("foodOrder.orderId")))),
				"state", "wait_confirm", "wait_send", "trade_sending")) ? "success" : "false");
		keys.put("cancleFoodOrder", r -> cancel(mine(r, first(r.db.where("foodOrders", "orderCode", str(r.p("foodOrder.orderId"))))),
				"state", "trade_closed", "wait_pay", "wait_confirm", "wait_send"));
		keys.put("addCanYinRoomOrder", r -> {
			JSONObject shop = r.db.byId("canyinShops", int0(r.p("shopId")));
			if (shop == null || member(r, r.p("roomOrder.memberId")) == null || empty(r.p("shopRoomMsgVO.date"))) {
				return "error";
			}
			JSONArray items = new JSONArray();
			for (int n = 0; r.p("shopCarList[" + n + "].id") != null; n++) {
				String at = "shopCarList[" + n + "].";
				items.put(o("id", n + 1, "productId", r.p(at + "id"), "productName", str(r.p(at + "name")), "number", int0(r.p(at + "count")),
						"price", Double.parseDouble(r.p(at + "price")), "productType", str(r.p(at + "productType"))));
			}
			JSONObject business = r.db.byId("businesses", shop.optInt("businessId"));
			String code = "R" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + r.db.nextId("roomOrders");
			r.db.insert("roomOrders", o("orderCode", code, "memberId", int0(r.p("roomOrder.memberId")), "shopId", shop.optInt("id"),
					"shopName", shop.optString("shopName"), "shopAddress", business == null ? shop.optString("address") : business.optString("address"),
					"memNum", int0(r.p("shopRoomMsgVO.num")), "state", "online".equals(r.p("sellType")) || "alipay".equals(r.p("sellType")) ? "wait_pay" : "wait_confirm",
					"createUser", str(r.p("roomOrder.createUser")), "telPhone", str(r.p("roomOrder.telPhone")),
					"description", str(r.p("roomOrder.description")), "roomName", "", "sellType", str(r.p("sellType")),
					"startTime", r.p("shopRoomMsgVO.date") + " " + str(r.p("shopRoomMsgVO.time")) + ":00", "addTime", now(), "items", items));
			return code;
		});
		keys.put("queryCanYinRoomOrderByMemId", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject o : newest(r.db.where("roomOrders", "memberId", str(r.p("memberId"))), "addTime")) {
				if (r.p("orderState") == null || r.p("orderState").equals(o.optString("state"))) {
					rows.add(put(roomOrder(o), "shopRoomItemList", foodItems(o, false)));
				}
			}
			return rename(Store.page(rows, r.i("currentPage"), PAGE), "roomList");
		});
		keys.put("queryCanYinRoomOrderDetail", r -> {
			JSONObject o = first(r.db.where("roomOrders", "orderCode", str(r.p("roomOrder.orderId"))));
			return o == null ? "no_result" : put(roomOrder(o), "list", foodItems(o, true));
		});
		keys.put("cancleSeatOrder", r -> cancel(mine(r, first(r.db.where("roomOrders", "orderCode", str(r.p("rommOrder.orderId"))))),
				"state", "trade_closed", "wait_pay", "wait_confirm", "wait_send"));
	}

	/** The order when it belongs to the member the request names, else null. */
	private static JSONObject mine(Req r, JSONObject order) {
		return order != null && order.optString("memberId").equals(r.p("member.id")) ? order : null;
	}

	/** Closes an order that is in one of the given states: "true", else "false". */
	private static String cancel(JSONObject order, String field, String closed, String... open) throws Exception {
		if (order == null || !java.util.Arrays.asList(open).contains(order.optString(field))) {
			return "false";
		}
		put(order, field, closed);
		return "true";
	}

	/** Records a reminder to the shop for an order still on its way: "true", else "false". */
	private static String urge(Req r, JSONObject order, String field, String... open) throws Exception {
		if (order == null || !java.util.Arrays.asList(open).contains(order.optString(field))) {
			return "false";
		}
		put(order, "remindTime", now());
		r.db.insert("urges", o("orderCode", order.optString("orderCode"), "time", now()));
		return "true";
	}

	private static JSONObject rename(JSONObject page, String list) throws Exception {
		put(page, list, page.get("list"));
		page.remove("list");
		return page;
	}

	private static JSONObject goodsOrder(JSONObject g) throws Exception {
		JSONArray items = new JSONArray();
		JSONArray rows = g.optJSONArray("items");
		for (int n = 0; rows != null && n < rows.length(); n++) {
			JSONObject i = rows.getJSONObject(n);
			items.put(o("orderItemId", i.optInt("id"), "prodId", i.optInt("prodId"), "prodName", i.optString("prodName"),
					"prodSellPrice", i.optDouble("prodSellPrice"), "itemNum", i.optInt("itemNum"), "productType", i.optString("productType")));
		}
		return o("orderId", g.optInt("id"), "orderState", g.optString("orderState"), "orderCode", g.optString("orderCode"),
				"shopId", g.optInt("shopId"), "shopName", g.optString("shopName"), "shopAddress", g.optString("shopAddress"),
				"orderPrice", g.optDouble("orderPrice"), "orderTotal", g.optDouble("orderTotal"), "tranProv", g.optString("tranProv"),
				"tranCity", g.optString("tranCity"), "tranArea", g.optString("tranArea"), "tranAddr", g.optString("tranAddr"),
				"tranRealname", g.optString("tranRealname"), "tranPhone", g.optString("tranPhone"), "sellType", g.optString("sellType"),
				"orderItems", items);
	}

	private static JSONObject foodOrder(JSONObject f) throws Exception {
		return o("orderId", f.optString("orderCode"), "memberId", f.optInt("memberId"), "memberName", f.optString("memberName"),
				"shopId", f.optInt("shopId"), "shopName", f.optString("shopName"), "shopAddress", f.optString("shopAddress"),
				"total", f.optDouble("total"), "postAddress", f.optString("postAddress"), "postTel", f.optString("postTel"),
				"remindTime", f.optString("remindTime"), "state", f.optString("state"), "postRemark", f.optString("postRemark"),
				"sellType", f.optString("sellType"));
	}

	private static JSONObject roomOrder(JSONObject o) throws Exception {
		return o("shopName", o.optString("shopName"), "shopAddress", o.optString("shopAddress"), "roomOrderId", o.optString("orderCode"),
				"roomOrderMemNum", o.optString("memNum"), "roomOrderState", o.optString("state"), "roomOrderMemName", o.optString("createUser"),
				"roomOrderMemPhone", o.optString("telPhone"), "roomOrderDescription", o.optString("description"),
				"roomOrderRoomName", o.optString("roomName"), "roomOrderStartTime", o.optString("startTime"), "sellType", o.optString("sellType"));
	}

	private static JSONArray foodItems(JSONObject order, boolean withTotal) throws Exception {
		JSONArray items = new JSONArray();
		JSONArray rows = order.optJSONArray("items");
		for (int n = 0; rows != null && n < rows.length(); n++) {
			JSONObject i = rows.getJSONObject(n);
			JSONObject item = o("orderId", i.optInt("id"), "orderitemNumber", i.optInt("number"), "orderitemPrice", i.optDouble("price"),
					"orderitemProductName", i.optString("productName"), "orderitemProductId", i.optString("productId"),
					"orderitemProductBuyType", i.optString("productType"));
			items.put(withTotal ? put(item, "orderitemTotal", i.optDouble("price") * i.optInt("number")) : item);
		}
		return items;
	}

	// ---------------------------------------------------------------- finding members, friend applies, red dots

	private static void finding(Map<String, Handler> keys) {
		keys.put("queryNearbyMemberList", r -> {
			if (empty(r.p("lat")) || empty(r.p("lng")) || !r.p("lat").matches("-?[\\d.]+") || !r.p("lng").matches("-?[\\d.]+")) {
				return Store.page(new ArrayList<>(), 1, PAGE);
			}
			double lat = Double.parseDouble(r.p("lat"));
			double lng = Double.parseDouble(r.p("lng"));
			List<JSONObject> near = new ArrayList<>();
			for (JSONObject m : all(r.db, "members")) {
				if (!m.optString("id").equals(r.p("memberId")) && m.optDouble("lat", 0) > 0 && m.optDouble("lng", 0) > 0
						&& distance(m, lat, lng) < 0.5) {
					near.add(m);
				}
			}
			near.sort((x, y) -> Double.compare(distance(x, lat, lng), distance(y, lat, lng)));
			return Store.page(found(r, near), r.i("currentPage"), PAGE);
		});
		keys.put("queryMemberListBy", r -> {
			List<JSONObject> hits = !empty(r.p("phone")) ? r.db.where("members", "phone", r.p("phone"))
					: !empty(r.p("userName")) ? r.db.where("members", "userName", r.p("userName")) : new ArrayList<>();
			return Store.page(found(r, hits), r.i("currentPage"), PAGE);
		});
		keys.put("queryFriendShake", r -> {
			JSONObject me = member(r, r.p("memberId"));
			if (me == null) {
				return new JSONObject();
			}
			long now = System.currentTimeMillis();
			JSONObject match = null;
			for (JSONObject s : all(r.db, "shakes")) {
				if (!s.optString("memberId").equals(me.optString("id")) && now - s.optLong("time") < 60000) {
					match = member(r, s.optString("memberId"));
				}
			}
			r.db.insert("shakes", o("memberId", me.optInt("id"), "time", now));
			if (match == null) {
				return new JSONObject();
			}
			JSONObject p = place(r.db, match);
			return put(put(put(found(r, java.util.Collections.singletonList(match)).get(0), "realName", match.optString("realName")),
					"city", p.optString("city")), "borough", p.optString("borough"));
		});
		keys.put("addFriendApply", r -> {
			String me = str(r.p("memberId"));
			String other = str(r.p("replyMemberId"));
			if (member(r, me) == null || member(r, other) == null || me.equals(other) || friendship(r.db, me, other) != null) {
				return "error";
			}
			r.db.insert("friendApplies", o("memberId", int0(me), "replyMemberId", int0(other), "applyTime", now(), "applyStatus", "wait_operat",
					"applyDesc", str(r.p("applyDesc")), "applyType", "add_notice", "operatTime", "", "read", "no"));
			return "success";
		});
		keys.put("addReadRelation", r -> {
			for (JSONObject a : r.db.where("friendApplies", "replyMemberId", str(r.p("replyMemberId")))) {
				if (a.optString("memberId").equals(r.p("memberId"))) {
					put(a, "read", "yes");
				}
			}
			return "success";
		});
		keys.put("successFriendApply", r -> {
			JSONObject a = openApply(r);
			if (a == null) {
				return "error";
			}
			put(put(a, "applyStatus", "success"), "operatTime", now());
			for (String[] pair : new String[][] { { a.optString("memberId"), a.optString("replyMemberId") }, { a.optString("replyMemberId"), a.optString("memberId") } }) {
				if (friendship(r.db, pair[0], pair[1]) == null) {
					r.db.insert("friends", o("memberId", int0(pair[0]), "friendId", int0(pair[1]), "remark", ""));
				}
			}
			return "success";
		});
		keys.put("refuseFriendApply", r -> {
			JSONObject a = openApply(r);
			if (a == null) {
				return "error";
			}
			put(put(a, "applyStatus", "refuse"), "operatTime", now());
			return "success";
		});
		keys.put("queryMemberMimRed", r -> {
			JSONObject m = member(r, r.p("memberId"));
			if (m == null) {
				return null;
			}
			JSONObject seen = first(r.db.where("mims", "memberId", m.optInt("id")));
			if (seen != null) {
				return o("newFansNumber", seen.optString("newFansNumber"), "newVisitorNumber", seen.optString("newVisitorNumber"),
						"newNoticeNumber", seen.optString("newNoticeNumber"));
			}
			int notices = 0;
			for (JSONObject a : r.db.where("friendApplies", "replyMemberId", m.optInt("id"))) {
				notices += "wait_operat".equals(a.optString("applyStatus")) ? 1 : 0;
			}
			return o("newFansNumber", String.valueOf(r.db.where("attentions", "replyMemberId", m.optInt("id")).size()),
					"newVisitorNumber", String.valueOf(r.db.where("visits", "memberId", m.optInt("id")).size()),
					"newNoticeNumber", String.valueOf(notices));
		});
		keys.put("updateMemberMim", r -> {
			JSONObject m = member(r, r.p("memberId"));
			if (m == null) {
				return "error";
			}
			JSONObject seen = first(r.db.where("mims", "memberId", m.optInt("id")));
			if (seen == null) {
				seen = r.db.insert("mims", o("memberId", m.optInt("id")));
			}
			for (String f : new String[] { "newFansNumber", "newVisitorNumber", "newNoticeNumber" }) {
				put(seen, f, String.valueOf(int0(r.p(f))));
			}
			return "success";
		});
	}

	/** The waiting apply the request names, sent by memberId to replyMemberId. */
	private static JSONObject openApply(Req r) {
		JSONObject a = r.db.byId("friendApplies", int0(r.p("friendApplyId")));
		return a != null && "wait_operat".equals(a.optString("applyStatus")) && a.optString("memberId").equals(r.p("memberId"))
				&& a.optString("replyMemberId").equals(r.p("replyMemberId")) ? a : null;
	}

	private static List<JSONObject> found(Req r, List<JSONObject> members) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject m : members) {
			rows.add(o("memberId", m.optInt("id"), "memberName", m.optString("userName"), "nickName", m.optString("nickName"),
					"memberPhoto", m.optString("photo"), "signature", m.optString("signature"), "sex", m.optString("sex"),
					"lat", m.optString("lat"), "lng", m.optString("lng")));
		}
		return rows;
	}

	// ---------------------------------------------------------------- daily sign-in and sign prizes

	private static void signs(Map<String, Handler> keys) {
		keys.put("addSign", r -> {
			JSONObject m = member(r, r.p("memberId"));
			if (m == null) {
				return o("result", "4");
			}
			List<JSONObject> signs = r.db.where("signs", "memberId", m.optInt("id"));
			if (signedOn(signs, today())) {
				return o("result", "3");
			}
			String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
			String code = signs.isEmpty() || signedOn(signs, yesterday) ? "1" : "2";
			r.db.insert("signs", o("memberId", m.optInt("id"), "time", now()));
			put(m, "score", m.optInt("score") + 5);
			r.db.insert("scoreRecords", o("memberId", m.optInt("id"), "content", "每日签到 +5", "time", now()));
			return o("result", code, "balancesNum", m.optString("score"), "signNum", String.valueOf(signs.size() + 1));
		});
		keys.put("queryIsSign", r -> signedOn(r.db.where("signs", "memberId", str(r.p("memberId"))), today()) ? "1" : "0");
		keys.put("querySignActivity", r -> {
			JSONObject m = member(r, r.p("memberId"));
			JSONObject p = m == null ? new JSONObject() : place(r.db, m);
			String area = empty(r.p("areaId")) ? p.optString("areaId") : r.p("areaId");
			String borough = empty(r.p("boroughId")) ? p.optString("boroughId") : r.p("boroughId");
			JSONObject a = first(r.db.where("signActivities", "areaId", area));
			if (a == null) {
				a = first(r.db.where("signActivities", "boroughId", borough));
			}
			if (a == null || m == null) {
				return "noResult";
			}
			JSONObject out = o("id", a.optInt("id"), "name", a.optString("name"), "startTime", a.optString("startTime"), "endTime", a.optString("endTime"));
			JSONObject notes = signNotes(r.db, m.optInt("id"), a.optInt("id"));
			if (notes != null) {
				put(out, "signMemberNotes", o("id", notes.optInt("id"), "signDay", notes.optInt("signDay"),
						"signTime", notes.optString("signTime"), "endSignTime", a.optString("endTime")));
			}
			JSONArray prizes = new JSONArray();
			for (JSONObject prize : r.db.where("signPrizes", "activityId", a.optInt("id"))) {
				JSONObject taken = takenPrize(r.db, m.optInt("id"), prize.optInt("id"));
				prizes.put(o("id", prize.optInt("id"), "signDays", prize.optInt("signDays"), "signPrizeName", prize.optString("name"),
						"signPrizeNum", prize.optInt("num"), "signPrizePicture", prize.optString("picture"),
						"signMemberIsAcceptState", taken == null ? "no" : "yes", "memberSignPrizeId", taken == null ? "" : taken.optInt("id")));
			}
			return put(out, "prizeList", prizes);
		});
		keys.put("saveMemberSignNotes", r -> {
			JSONObject m = member(r, r.p("memberId"));
			JSONObject notes = !empty(r.p("id")) ? r.db.byId("signNotes", int0(r.p("id")))
					: m == null ? null : signNotes(r.db, m.optInt("id"), int0(r.p("signActivityId")));
			if (notes == null && m != null && r.db.byId("signActivities", int0(r.p("signActivityId"))) != null) {
				notes = r.db.insert("signNotes", o("memberId", m.optInt("id"), "activityId", int0(r.p("signActivityId")), "signDay", 0, "signTime", ""));
			}
			if (notes == null || !notes.optString("memberId").equals(r.p("memberId")) || notes.optString("signTime").startsWith(today())) {
				return "error";
			}
			put(put(notes, "signDay", notes.optInt("signDay") + 1), "signTime", now());
			return "success";
		});
		keys.put("saveMemberSignPrize", r -> {
			JSONObject m = member(r, r.p("memberId"));
			JSONObject prize = r.db.byId("signPrizes", int0(r.p("prizeId")));
			JSONObject notes = m == null || prize == null ? null : signNotes(r.db, m.optInt("id"), prize.optInt("activityId"));
			if (notes == null || notes.optInt("signDay") < prize.optInt("signDays") || takenPrize(r.db, m.optInt("id"), prize.optInt("id")) != null) {
				return "error";
			}
			return String.valueOf(r.db.insert("memberSignPrizes", o("memberId", m.optInt("id"), "prizeId", prize.optInt("id"),
					"prizeNum", Math.max(1, int0(r.p("prizeNum"))), "state", "unaccepted", "code", token().substring(0, 8).toUpperCase(),
					"acceptPrizeTime", "", "addTime", now())).optInt("id"));
		});
		keys.put("queryMemberSignPrizeList", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject taken : newest(r.db.where("memberSignPrizes", "memberId", str(r.p("memberId"))), "addTime")) {
				rows.add(signPrize(r, taken));
			}
			return Store.page(rows, r.i("currentPage"), PAGE);
		});
		keys.put("queryMemberSignPrizeInfo", r -> {
			JSONObject taken = r.db.byId("memberSignPrizes", int0(r.p("memberSignPrizeId")));
			if (taken == null) {
				return "noResult";
			}
			JSONObject prize = r.db.byId("signPrizes", taken.optInt("prizeId"));
			JSONArray businesses = new JSONArray();
			JSONArray ids = prize.optJSONArray("businessIds");
			for (int n = 0; ids != null && n < ids.length(); n++) {
				JSONObject b = r.db.byId("businesses", ids.getInt(n));
				if (b != null) {
					businesses.put(o("businessId", b.optInt("id"), "businessName", b.optString("title"), "businessAddress", b.optString("address"),
							"businessLat", b.optDouble("lat"), "businessLng", b.optDouble("lng")));
				}
			}
			return put(put(signPrize(r, taken), "prizeAddress", prize.optString("prizeAddress")), "businessList", businesses);
		});
	}

	private static boolean signedOn(List<JSONObject> signs, String day) {
		for (JSONObject s : signs) {
			if (s.optString("time").startsWith(day)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject signNotes(Store db, int memberId, int activityId) {
		for (JSONObject n : db.where("signNotes", "memberId", memberId)) {
			if (n.optInt("activityId") == activityId) {
				return n;
			}
		}
		return null;
	}

	private static JSONObject takenPrize(Store db, int memberId, int prizeId) {
		for (JSONObject t : db.where("memberSignPrizes", "memberId", memberId)) {
			if (t.optInt("prizeId") == prizeId) {
				return t;
			}
		}
		return null;
	}

	private static JSONObject signPrize(Req r, JSONObject taken) throws Exception {
		JSONObject prize = r.db.byId("signPrizes", taken.optInt("prizeId"));
		return o("id", taken.optInt("id"), "prizeName", prize.optString("name"), "prizePicture", prize.optString("picture"),
				"state", taken.optString("state"), "code", taken.optString("code"), "acceptPrizeTime", taken.optString("acceptPrizeTime"));
	}

	// ---------------------------------------------------------------- businesses, collections, the member's posts

	private static void businesses(Map<String, Handler> keys) {
		keys.put("querySocietyBussinessTypeList", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject t : r.db.where("businessTypes", "fatherId", 0)) {
				JSONArray sons = new JSONArray();
				for (JSONObject son : r.db.where("businessTypes", "fatherId", t.optInt("id"))) {
					sons.put(businessType(r, son));
				}
				list.put(put(businessType(r, t), "sonTypeList", sons));
			}
			return o("businessTypeList", list);
		});
		keys.put("querySocietyBussinessFirstTypeList", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject t : r.db.where("businessTypes", "fatherId", 0)) {
				list.put(o("id", t.optInt("id"), "name", t.optString("name"), "clientName", t.optString("clientName")));
			}
			return o("firstTypeList", list);
		});
		keys.put("querySocietyBussinessTwoTypeList", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject t : r.db.where("businessTypes", "fatherId", int0(r.p("firstTypeId")))) {
				list.put(o("id", t.optInt("id"), "name", t.optString("name"), "clientName", t.optString("clientName")));
			}
			return o("secondTypeList", list);
		});
		keys.put("queryBusinessKeyWord", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject k : all(r.db, "businessKeywords")) {
				list.put(o("keywordName", k.optString("keywordName")));
			}
			return o("list", list);
		});
		keys.put("querySocietyBussinessList", r -> {
			String lat = r.p("business.myLat");
			String lng = r.p("business.myLng");
			boolean located = lat != null && lng != null && lat.matches("-?[\\d.]+") && lng.matches("-?[\\d.]+");
			String[][] filters = { { "business.servingType.id", "servingTypeId" }, { "business.servingTypeId", "servingTypeId" },
					{ "business.servingFatherTypeId", "servingFatherTypeId" }, { "business.isEnterprise", "isEnterprise" },
					{ "business.cityId", "cityId" }, { "business.boroughId", "boroughId" }, { "business.areaId", "areaId" },
					{ "business.housingId", "housingId" }, { "business.zanType", "zanType" } };
			List<JSONObject> hits = new ArrayList<>();
			for (JSONObject b : all(r.db, "businesses")) {
				boolean keep = true;
				for (String[] f : filters) {
					keep &= empty(r.p(f[0])) || r.p(f[0]).equals(b.optString(f[1]));
				}
				String title = r.p("business.title");
				String word = r.p("business.keyword");
				keep &= empty(title) || b.optString("title").contains(title);
				keep &= empty(word) || b.optString("title").contains(word) || b.optString("keyword").contains(word);
				if (located && !empty(r.p("business.queryDistance")) && r.p("business.queryDistance").matches("\\d+")) {
					keep &= CommunityKeys.distance(Double.parseDouble(lat), Double.parseDouble(lng), b.optDouble("lat"), b.optDouble("lng"))
							<= Integer.parseInt(r.p("business.queryDistance"));
				}
				if (keep) {
					hits.add(b);
				}
			}
			String order = str(r.p("business.orderType"));
			if ("distance".equals(order) && located) {
				double la = Double.parseDouble(lat);
				double ln = Double.parseDouble(lng);
				hits.sort((x, y) -> Double.compare(CommunityKeys.distance(la, ln, x.optDouble("lat"), x.optDouble("lng")),
						CommunityKeys.distance(la, ln, y.optDouble("lat"), y.optDouble("lng"))));
			} else if ("commentScore".equals(order)) {
				hits.sort((x, y) -> Integer.compare(commentScore(r.db, y), commentScore(r.db, x)));
			} else if ("promotion".equals(order)) {
				hits.sort((x, y) -> Integer.compare(r.db.where("merchantActivities", "businessId", y.optInt("id")).size(),
						r.db.where("merchantActivities", "businessId", x.optInt("id")).size()));
			}
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject b : hits) {
				JSONArray acts = new JSONArray();
				for (JSONObject a : r.db.where("merchantActivities", "businessId", b.optInt("id"))) {
					acts.put(o("activityId", a.optInt("id"), "activityTitle", a.optString("title"), "activityContent", a.optString("content"),
							"activityStartTime", a.optString("startTime"), "activityEndTime", a.optString("endTime"),
							"activityPublishTime", a.optString("publishTime")));
				}
				rows.add(put(put(business(r, b), "isCollection", String.valueOf(collection(r.db, r.p("memberId"), b.optInt("id")) != null)),
						"businessActivityList", acts));
			}
			return Store.page(rows, r.i("currentPage"), PAGE);
		});
		keys.put("submitBussiness", r -> {
			if (empty(r.p("discover.name")) || member(r, r.p("discover.memberId")) == null) {
				return "error";
			}
			List<String> pictures = new ArrayList<>();
			for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
				pictures.add(r.save(f.getValue(), f.getKey()));
			}
			r.db.insert("discoveries", o("name", r.p("discover.name"), "memberId", int0(r.p("discover.memberId")),
					"societyId", str(r.p("discover.societyId")), "fatherTypeId", str(r.p("discover.societyTypeFatherId")),
					"typeId", str(r.p("discover.societyTypeId")), "contact", str(r.p("discover.contact")),
					"address", str(r.p("discover.address")), "lat", str(r.p("discover.lat")), "lng", str(r.p("discover.lng")),
					"pictures", String.join(";", pictures), "addTime", now()));
			return "success";
		});
		keys.put("queryMemberCollection", r -> {
			boolean activities = "activity".equals(r.p("contentType"));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject c : newest(r.db.where("collections", "memberId", str(r.p("memberId"))), "addTime")) {
				JSONObject m = member(r, c.optString("memberId"));
				if (activities && c.has("activityId")) {
					JSONObject l = r.db.byId("lotteries", c.optInt("activityId"));
					if (l != null) {
						rows.add(put(activity(r, l, c), "collectionId", c.optInt("id")));
					}
				} else if (!activities && c.has("businessId")) {
					JSONObject b = r.db.byId("businesses", c.optInt("businessId"));
					if (b != null) {
						rows.add(put(put(put(business(r, b), "collectionId", c.optInt("id")), "memberName", m == null ? "" : m.optString("userName")),
								"status", "normal"));
					}
				}
			}
			return Store.page(rows, r.i("currentPage"), PAGE);
		});
		keys.put("cancelBussinessCollection", r -> {
			JSONObject c = r.db.byId("collections", int0(r.p("memberCollectionId")));
			if (c == null) {
				return "false";
			}
			remove(r.db, "collections", c);
			return "true";
		});
		keys.put("queryMemberCardList", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject p : newest(r.db.where("posts", "memberId", str(r.p("myMId"))), "addTime")) {
				rows.add(CommunityKeys.card(r, p, r.p("myMId")));
			}
			return Store.page(rows, r.i("currentPage"), PAGE);
		});
		keys.put("queryMemberAttentionMoving", r -> {
			List<JSONObject> posts = new ArrayList<>();
			for (JSONObject a : r.db.where("attentions", "memberId", str(r.p("memberId")))) {
				posts.addAll(r.db.where("posts", "memberId", a.optInt("replyMemberId")));
			}
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject p : newest(posts, "addTime")) {
				rows.add(CommunityKeys.card(r, p, r.p("memberId")));
			}
			return Store.page(rows, r.i("currentPage"), PAGE);
		});
	}

	private static JSONObject businessType(Req r, JSONObject t) throws Exception {
		return o("id", t.optInt("id"), "name", t.optString("name"), "clientName", t.optString("clientName"),
				"iconPath", t.optString("iconPath"), "clientIconPath", t.optString("iconPath"));
	}

	private static int commentScore(Store db, JSONObject b) {
		List<JSONObject> comments = db.where("comments", "businessId", b.optInt("id"));
		int sum = 0;
		for (JSONObject c : comments) {
			sum += c.optInt("commentScore");
		}
		return comments.isEmpty() ? 0 : Math.round((float) sum / comments.size());
	}

	private static JSONObject collection(Store db, String memberId, int businessId) {
		for (JSONObject c : db.where("collections", "memberId", str(memberId))) {
			if (c.optInt("businessId", -1) == businessId) {
				return c;
			}
		}
		return null;
	}

	/** A business as the business list and the collections read it. */
	private static JSONObject business(Req r, JSONObject b) throws Exception {
		return o("id", b.optInt("id"), "logo", b.optString("logo"), "user", b.optString("user"),
				"pictureShow", b.optString("pictureShow"), "title", b.optString("title"), "address", b.optString("address"),
				"mobile", b.optString("mobile"), "commentCount", r.db.where("comments", "businessId", b.optInt("id")).size(),
				"browseCount", b.optInt("browseCount"), "commentScore", commentScore(r.db, b), "lat", b.optString("lat"),
				"lng", b.optString("lng"), "grade", b.optString("grade"), "zanType", b.optString("zanType"),
				"zanTypeId", b.optString("zanTypeId"), "businessModel", b.optString("businessModel"), "isEnterprise", b.optString("isEnterprise"));
	}

	/** A society's lottery activity as queryActivity and the activity collections read it. */
	private static JSONObject activity(Req r, JSONObject l, JSONObject collection) throws Exception {
		JSONObject h = first(r.db.where("housings", "societyId", l.optInt("societyId")));
		return o("id", l.optInt("id"), "activityId", l.optInt("id"), "activityType", "lottery", "initiating", "society",
				"businessId", 0, "businessTitle", "", "businessAddress", "", "businessGrade", "ordinary", "societyId", l.optInt("societyId"),
				"title", l.optString("title"), "content", l.optString("title"), "beginTime", l.optString("beginTime"),
				"endTime", l.optString("endTime"), "startTime", l.optString("startTime"), "stopTime", l.optString("stopTime"),
				"pubTime", l.optString("beginTime"), "activityBackground", l.optString("background"),
				"housingId", h == null ? 0 : h.optInt("id"), "exchangeExpiredTime", l.optString("endTime"),
				"isParticipate", "no", "isCollection", collection != null, "mcId", collection == null ? JSONObject.NULL : collection.optInt("id"),
				"lotteryPlan", "每次抽奖消耗" + l.optInt("lotteryScore") + "积分");
	}

	// ---------------------------------------------------------------- the member's vouchers and voucher orders

	private static void vouchers(Map<String, Handler> keys) {
		keys.put("queryVoucherOrderList", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject order : newest(r.db.where("voucherOrders", "memberId", str(r.p("voucherOrder.memberId"))), "addTime")) {
				if (empty(r.p("voucherOrder.state")) || r.p("voucherOrder.state").equals(order.optString("orderState"))) {
					JSONObject out = voucherOrder(r, order);
					JSONArray handsels = out.getJSONArray("list");
					out.remove("list");
					rows.add(put(put(out, "handselVoucherList", handsels), "handselVoucherDenomination",
							handsels.length() == 0 ? "" : handsels.getJSONObject(0).optString("handselVoucherDenomination")));
				}
			}
			return Store.page(rows, r.i("currentPage"), PAGE);
		});
		keys.put("queryVoucherOrderInfo", r -> {
			JSONObject order = r.db.byId("voucherOrders", int0(r.p("voucherOrder.id")));
			return order == null ? "no_result" : voucherOrder(r, order);
		});
		keys.put("cancleVoucherOrder", r -> {
			JSONObject order = r.db.byId("voucherOrders", int0(r.p("voucherOrder.id")));
			if (order == null || !"wait_pay".equals(order.optString("orderState"))) {
				return "error";
			}
			put(order, "orderState", "closed");
			JSONObject sell = r.db.byId("vouchers", order.optInt("voucherSellId"));
			if (sell != null) {
				put(sell, "stock", sell.optInt("stock") + order.optInt("orderVoucherAmount"));
			}
			return "success";
		});
		keys.put("queryMemberVoucherList", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject order : newest(r.db.where("voucherOrders", "memberId", str(r.p("memberId"))), "addTime")) {
				JSONObject sell = r.db.byId("vouchers", order.optInt("voucherSellId"));
				JSONObject b = r.db.byId("businesses", order.optInt("businessId"));
				if (sell == null || b == null || "closed".equals(order.optString("orderState"))) {
					continue;
				}
				for (int n = 1; n <= order.optInt("orderVoucherAmount"); n++) {
					rows.add(memberVoucher(order, n, "sell", sell.optString("name"), sell.optString("denomination"),
							sell.optString("startTime"), sell.optString("endTime"), sell.optString("instructions"), b));
				}
				JSONArray ids = order.optJSONArray("handselIds");
				for (int n = 0; ids != null && n < ids.length() * order.optInt("orderVoucherAmount"); n++) {
					JSONObject h = r.db.byId("handselVouchers", ids.optInt(n % ids.length()));
					JSONObject hb = h == null ? null : r.db.byId("businesses", h.optInt("businessId"));
					if (hb != null) {
						rows.add(memberVoucher(order, 50 + n, "give", h.optString("name"), h.optString("denomination"),
								h.optString("startTime"), h.optString("endTime"), "", hb));
					}
				}
			}
			return Store.page(rows, r.i("currentPage"), PAGE);
		});
	}

	/** A voucher order as its detail reads it, with its gift vouchers under "list". */
	private static JSONObject voucherOrder(Req r, JSONObject order) throws Exception {
		JSONObject sell = r.db.byId("vouchers", order.optInt("voucherSellId"));
		JSONObject b = r.db.byId("businesses", order.optInt("businessId"));
		JSONArray handsels = new JSONArray();
		JSONArray ids = order.optJSONArray("handselIds");
		for (int n = 0; ids != null && n < ids.length(); n++) {
			JSONObject h = r.db.byId("handselVouchers", ids.optInt(n));
			if (h != null) {
				handsels.put(o("handselVoucherId", h.optInt("id"), "handselVoucherName", h.optString("name"),
						"handselVoucherDenomination", h.optString("denomination"), "handselVoucherStartTime", h.optString("startTime") + " 00:00:00",
						"handselVoucherEndTime", h.optString("endTime") + " 23:59:59"));
			}
		}
		return o("orderId", order.optInt("id"), "orderState", order.optString("orderState"), "orderNum", order.optString("orderNum"),
				"orderVoucherAmount", order.optInt("orderVoucherAmount"), "orderPrice", order.optString("orderPrice"),
				"businessId", b == null ? 0 : b.optInt("id"), "businessName", b == null ? "" : b.optString("title"),
				"businessZanType", b == null ? "" : b.optString("zanType"), "businessZanTypeId", b == null ? "" : b.optString("zanTypeId"),
				"voucherName", sell == null ? "" : sell.optString("name"), "voucherDenomination", sell == null ? "" : sell.optString("denomination"),
				// the voucher order's detail reads its times as yyyy-MM-dd HH:mm:ss
				"voucherStartTime", sell == null ? "" : sell.optString("startTime") + " 00:00:00",
				"voucherEndTime", sell == null ? "" : sell.optString("endTime") + " 23:59:59", "list", handsels);
	}

	/** The n-th voucher an order gave the member; its number and password follow from the order. */
	private static JSONObject memberVoucher(JSONObject order, int n, String way, String name, String denomination, String start,
			String end, String instructions, JSONObject b) throws Exception {
		int id = order.optInt("id") * 100 + n;
		return o("voucherId", id, "voucherName", name, "voucherState", order.optString("orderState"), "voucherTradeWay", way,
				"voucherNum", order.optString("orderNum") + String.format("%02d", n),
				"voucherPassWord", String.format("%06d", Math.floorMod(id * 7919L + order.optString("orderNum").hashCode(), 1000000L)),
				// the member's voucher list reads both times as yyyy-MM-dd HH:mm:ss
				"voucherStartTime", start.length() == 10 ? start + " 00:00:00" : start,
				"voucherEndTime", end.length() == 10 ? end + " 23:59:59" : end, "voucherBusinessId", b.optInt("id"), "voucherBusinessName", b.optString("title"),
				"voucherDenomination", denomination, "voucherBusinessZanType", b.optString("zanType"),
				"voucherBusinessZanTypeId", b.optString("zanTypeId"), "voucherBusinessLat", b.optDouble("lat"),
				"voucherBusinessLng", b.optDouble("lng"), "voucherMobilePhone", order.optString("mobilePhone"),
				"voucherBusinessAddress", b.optString("address"), "voucherInstructions", instructions);
	}

	// ---------------------------------------------------------------- QQ and Sina sign-in pages

	private static void signIn(Map<String, Handler> keys) {
		// QQ's authorization page signs the user in with a QQ account and answers the app's
		// registered redirect address. This stub instead asks only for a nickname and accepts any
		// nickname without a password. It makes up the openid and token itself and always sends
		// the browser back to its own /qqOauth with both in the query, ignoring any client id or
		// redirect address the request carries.
		keys.put("qqOauth", r -> {
			if (!empty(r.p("done"))) {
				return "<html><body>OK</body></html>";
			}
			if (empty(r.p("nickname"))) {
				return page("QQ 登录", "/qqOauth");
			}
			JSONObject user = r.db.insert("qqUsers", o("nickname", r.p("nickname"), "token", token()));
			// The openid comes from the row id, so the first user gets QQ100001, unlike QQ, which
			// issues its own opaque openids.
			put(user, "openId", "QQ" + (100000 + user.optInt("id")));
			return redirect("/qqOauth?done=1&openid=" + user.optString("openId") + "&access_token=" + user.optString("token"));
		});
		// QQ's get_user_info also requires the app's oauth_consumer_key and returns many more
		// profile fields. This stub checks only that the openid and access token match, and
		// returns just the nickname and one figure address.
		keys.put("qqGetUserInfo", r -> {
			JSONObject user = first(r.db.where("qqUsers", "openId", str(r.p("openid"))));
			if (user == null || !user.optString("token").equals(r.p("access_token"))) {
				return o("ret", 100013, "msg", "access token is illegal");
			}
			return o("ret", 0, "nickname", user.optString("nickname"), "figureurl_1", r.url("qq_" + user.optString("openId") + ".png"));
		});
		// Weibo's authorize page needs the app's client_id and redirect_uri and a sign-in with a
		// Weibo account. This stub takes any nickname, reads neither parameter and always
		// redirects to the fixed sina.com address carrying the new code.
		keys.put("sinaOauth", r -> {
			if (empty(r.p("nickname"))) {
				return page("微博登录", "/sinaOauth");
			}
			JSONObject user = r.db.insert("sinaUsers", o("nickname", r.p("nickname"), "code", token(), "token", ""));
			put(user, "uid", String.valueOf(5000000 + user.optInt("id")));
			return redirect("http://www.sina.com/?code=" + user.optString("code"));
		});
		// Weibo's access_token endpoint also requires client_id, client_secret, grant_type and
		// redirect_uri. This stub checks only the code, clears it so it works once, and always
		// reports the same expires_in.
		keys.put("sinaAccessToken", r -> {
			JSONObject user = first(r.db.where("sinaUsers", "code", str(r.p("code"))));
			if (user == null || empty(r.p("code"))) {
				return o("error", "invalid_grant", "error_code", 21325);
			}
			put(user, "code", "");
			put(user, "token", token());
			return "{\"access_token\":" + JSONObject.quote(user.optString("token")) + ",\"expires_in\":157679999,\"uid\":"
					+ JSONObject.quote(user.optString("uid")) + "}";
		});
		// Weibo's users/show returns a numeric id, with its string form in idstr, and many more
		// profile fields. This stub puts the uid as a string in id and adds only screen_name and
		// profile_image_url.
		keys.put("sinaGetUserInfo", r -> {
			JSONObject user = first(r.db.where("sinaUsers", "uid", str(r.p("uid"))));
			if (user == null || empty(r.p("access_token")) || !user.optString("token").equals(r.p("access_token"))) {
				return o("error", "invalid_access_token", "error_code", 21332);
			}
			return o("id", user.optString("uid"), "screen_name", user.optString("nickname"),
					"profile_image_url", r.url("sina_" + user.optString("uid") + ".png"));
		});
	}

	private static String page(String title, String action) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><form method=\"get\" action=\""
				+ action + "\"><p>" + title + "</p><p>昵称 <input name=\"nickname\"></p>"
				+ "<p><input type=\"submit\" value=\"授权并登录\"></p></form></body></html>";
	}

	private static String redirect(String url) {
		return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + url + "\"></head><body><a href=\"" + url + "\">继续</a></body></html>";
	}

	private static String token() {
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
	}

	// ---------------------------------------------------------------- helpers

	private static JSONObject o(Object... kv) throws Exception {
		JSONObject row = new JSONObject();
		for (int n = 0; n < kv.length; n += 2) {
			row.put((String) kv[n], kv[n + 1] == null ? "" : kv[n + 1]);
		}
		return row;
	}

	private static JSONObject put(JSONObject row, String field, Object value) throws Exception {
		return row.put(field, value == null ? "" : value);
	}

	private static JSONObject member(Req r, String id) {
		return id == null || !id.matches("\\d+") ? null : r.db.byId("members", Integer.parseInt(id));
	}

	private static List<JSONObject> all(Store db, String table) {
		List<JSONObject> rows = new ArrayList<>();
		for (int n = 0; n < db.t(table).length(); n++) {
			rows.add(db.t(table).optJSONObject(n));
		}
		return rows;
	}

	private static List<JSONObject> newest(List<JSONObject> rows, String timeField) {
		List<JSONObject> sorted = new ArrayList<>(rows);
		sorted.sort((x, y) -> y.optString(timeField).compareTo(x.optString(timeField)));
		return sorted;
	}

	private static void remove(Store db, String table, JSONObject row) {
		JSONArray rows = db.t(table);
		for (int n = 0; n < rows.length(); n++) {
			if (rows.opt(n) == row) {
				rows.remove(n);
				return;
			}
		}
	}

	private static String upload(Req r) {
		String name = r.files.keySet().iterator().next();
		return r.save(r.files.get(name), name);
	}

	private static JSONObject first(List<JSONObject> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static JSONObject last(List<JSONObject> rows) {
		return rows.isEmpty() ? null : rows.get(rows.size() - 1);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static int int0(String s) {
		return s != null && s.matches("\\d+") ? Integer.parseInt(s) : 0;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String today() {
		return now().substring(0, 10);
	}
}
