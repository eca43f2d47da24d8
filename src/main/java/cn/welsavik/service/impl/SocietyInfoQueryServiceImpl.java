/*
 * Fetches community reference data (hot cities, covered cities, boroughs with their areas, nearby
 * housing and neighbours) from server endpoints and maps the JSON replies into pojo objects. Each
 * query looks up its URL by key through FileUtil with the stored Context, builds a parameter map
 * and calls HttpRequestUtil.parsedResponseData. It then screens the sentinel replies and parses
 * the rest. Each list or page query returns null when the reply is "time_out" and an empty result
 * when the reply is empty, so callers can tell a timeout from no data. The neighbour query and
 * addSettle read static session state in CommonConstant, which must be filled before they are
 * called. JSON errors are printed, and whatever was parsed before the failure is returned.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.Address;
import cn.welsavik.pojo.Area;
import cn.welsavik.pojo.Borough;
import cn.welsavik.pojo.City;
import cn.welsavik.pojo.Housing;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.service.SocietyInfoQueryService;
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
 * 公共基本信息 逻辑业务层实现
 * 
 */
public class SocietyInfoQueryServiceImpl implements SocietyInfoQueryService {

	/**
	 * Passed to FileUtil.getConfigProperty by every query to look up that query's endpoint URL by
	 * key.
	 */
	private Context context;

	public SocietyInfoQueryServiceImpl(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 门禁系统：查询出可查询的所有热门城市信息。
	 * 
	 * @return
	 */
	public List<City> queryHostCityInfo() {
		// Returned empty for an empty or "no_result" reply; only "time_out" makes the method
		// return null instead.
		List<City> cityList = new ArrayList<City>();
		String url = FileUtil.getConfigProperty(context, "queryHostCityInfo");
		String result = HttpRequestUtil.parsedResponseData(url, null);
		if (StringUtil.isNull(result) || "no_result".equals(result)) {
			return cityList;
		} else if ("time_out".equals(result)) {
			return null;
		}
		// Strips a leading byte order mark, because JSONObject would otherwise see it where the
		// opening brace must be and fail to parse.
		if (result.startsWith("\ufeff")) {
			result = result.substring(1);
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = new JSONArray();
			// getJSONArray throws JSONException when "hostCity" is missing, so such a reply ends
			// in the catch and yields the empty list.
			jsonArray = jsonObject.getJSONArray("hostCity");
			if (jsonArray != null && jsonArray.length() > 0) {
				JSONObject jsonObject2;
				City city;
				// All five fields are required. If an entry lacks one, the exception ends the loop
				// and the cities already added are still returned; a failure at index 2 returns
				// the first two.
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject2 = new JSONObject();
					city = new City();
					jsonObject2 = jsonArray.getJSONObject(i);
					city.setCityId(jsonObject2.getInt("cityId"));
					city.setProvinceId(jsonObject2.getInt("provinceId"));
					city.setCityName(jsonObject2.getString("cityName"));
					city.setCitySign(jsonObject2.getString("citySign"));
					city.setProvinceName(jsonObject2.getString("provinceName"));
					cityList.add(city);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cityList;
	}

	/**
	 * 门禁系统：查询所有已经覆盖业务的城市信息。
	 * 
	 * @return
	 */
	public List<City> queryAlreadyCoverCityInfo() {
		// "no_result" is not screened here. Such a reply fails JSON parsing and ends as an empty
		// list through the catch.
		List<City> cityList = new ArrayList<City>();
		String url = FileUtil.getConfigProperty(context, "queryAllCity");
		String result = HttpRequestUtil.parsedResponseData(url, null);
		if (StringUtil.isNull(result)) {
			return cityList;
		} else if (result.equals("time_out")) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = new JSONArray();
			jsonArray = jsonObject.getJSONArray("cityList");
			if (jsonArray != null && jsonArray.length() > 0) {
				JSONObject jsonObject2;
				City city;
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject2 = new JSONObject();
					city = new City();
					jsonObject2 = jsonArray.getJSONObject(i);
					city.setCityId(jsonObject2.getInt("cityId"));
					city.setCityName(jsonObject2.getString("cityName"));
					city.setCitySign(jsonObject2.getString("citySign"));
					city.setState(jsonObject2.getString("state"));
					// provinceId and provinceName are optional. Each is set only when present and
					// non-empty, tested as a string even for the numeric id; otherwise the pojo
					// default is kept.
					if (jsonObject2.has("provinceId")
							&& !StringUtil.isNull(jsonObject2
									.getString("provinceId"))) {
						city.setProvinceId(jsonObject2.getInt("provinceId"));
					}
					if (jsonObject2.has("provinceName")
							&& !StringUtil.isNull(jsonObject2
									.getString("provinceName"))) {
						city.setProvinceName(jsonObject2
								.getString("provinceName"));
					}
					cityList.add(city);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cityList;
	}

	/**
	 * 门禁系统：市/自治州/直辖县级行政单位 与 县/区的对应关系
	 * 
	 * @param cityId
	 * @return
	 */
	public List<Borough> queryCountyByCityId(Integer cityId, String province,
			String city) {
		List<Borough> boroughList = new ArrayList<Borough>();
		String url = FileUtil.getConfigProperty(context,
				"queryBoroughByCity");
		Map<String, String> map = new HashMap<String, String>();
		// The name-based lookup applies only when both province and city are non-empty. Otherwise
		// the numeric id is sent, and a null cityId goes out as the string "null" through
		// String.valueOf.
		if (!StringUtil.isNull(province) && !StringUtil.isNull(city)) {
			map.put("city.provinceName", province);
			map.put("city.city", city);
		} else {
			map.put("city.cityId", String.valueOf(cityId));
		}
		String result = HttpRequestUtil.parsedResponseData(url, map);
		if (StringUtil.isNull(result)) {
			return boroughList;
		} else if ("no_result".equals(result)) {
			return boroughList;
		} else if (result.equals("time_out")) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = new JSONArray();
			// A reply without "boroughList" throws and returns the empty list from the catch.
			jsonArray = jsonObject.getJSONArray("boroughList");
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					Borough borough = new Borough();
					JSONObject jsonObject2 = new JSONObject();
					jsonObject2 = jsonArray.getJSONObject(i);
					borough.setBoroughId(jsonObject2.getInt("boroughId"));
					borough.setBorougName(jsonObject2.getString("boroughName"));
					borough.setBoroughSign(jsonObject2.getString("boroughSign"));
					boroughList.add(borough);
				}
			} else {
				// A present but empty "boroughList" returns null, the same as a timeout, while an
				// empty reply returns an empty list.
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return boroughList;
	}

	/**
	 * 门禁系统：(根据省份、城市)查询 县/区、县/区下的小区 
	 * 
	 * @param provinceName
	 * @param cityName
	 * @return
	 */
	public List<Borough> queryBroughAndAreaByProvinceCity(String provinceName,
			String cityName) {
		List<Borough> boroughList = new ArrayList<Borough>();
		String url = FileUtil.getConfigProperty(context,
				"queryBroughAndAreaByProvinceCity");
		Map<String, String> params = new HashMap<String, String>();
		params.put("provinceName", provinceName);
		params.put("cityName", cityName);
		String result = HttpRequestUtil.parsedResponseData(url, params);
		if (StringUtil.isNull(result)) {
			return boroughList;
		} else if (result.equals("time_out")) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = new JSONArray();
			jsonArray = jsonObject.getJSONArray("boroughList");
			if (jsonArray != null && jsonArray.length() > 0) {
				// A null-id entry labelled "全" plus the city name is put first and stands for the
				// whole city. It is added only when the server returned at least one borough, so 3
				// boroughs give a list of 4.
				Borough fistBorough = new Borough();
				fistBorough.setBoroughId(null);
				fistBorough.setBorougName("全" + cityName);
				boroughList.add(fistBorough);
				for (int i = 0; i < jsonArray.length(); i++) {
					Borough borough = new Borough();
					JSONObject borObj = new JSONObject();
					borObj = jsonArray.getJSONObject(i);
					borough.setBoroughId(borObj.getInt("boroughId"));
					borough.setBorougName(borObj.getString("boroughName"));
					borough.setBoroughSign(borObj.getString("boroughSign"));
					JSONArray areaJSONArray = new JSONArray();
					// areaList is required on every borough. A borough without it throws and ends
					// parsing, keeping the boroughs added before it.
					areaJSONArray = borObj.getJSONArray("areaList");
					if (areaJSONArray != null && areaJSONArray.length() > 0) {
						List<Area> areaList = new ArrayList<Area>();
						// Each borough's areas get the same kind of null-id "全部" placeholder
						// first, so a borough with 5 areas gets 6. A borough with an empty
						// areaList gets no areas set at all.
						Area fistArea = new Area();
						fistArea.setId(null);
						fistArea.setName("全部");
						areaList.add(fistArea);
						for (int j = 0; j < areaJSONArray.length(); j++) {
							Area area = new Area();
							JSONObject areaObj = new JSONObject();
							areaObj = areaJSONArray.getJSONObject(j);
							area.setId(areaObj.getInt("areaId"));
							area.setName(areaObj.getString("areaName"));
							areaList.add(area);
						}
						if (areaList != null && areaList.size() > 0) {
							borough.setAreas(areaList);
						}
					}
					boroughList.add(borough);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return boroughList;
	}

	/**
	 * 门禁安全系统：加入小区（完善基本信息时）
	 * 
	 * 
	 */
	public boolean addSettle(Housing housing) {
		// Needs CommonConstant.MEMBER_INFO to be set and housing to be non-null before the call,
		// since both are dereferenced while building the parameters.
		String url = FileUtil.getConfigProperty(context, "addSettle");
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO
				.getMemId()));
		map.put("housingId", String.valueOf(housing.getId()));
		String result = HttpRequestUtil.parsedResponseData(url, map);
		// Only the exact reply "success" counts. Empty, timeout and any other text all give false,
		// so callers cannot tell them apart.
		if (StringUtil.isNull(result) || "time_out".equals(result)) {
			return false;
		} else if (!"success".equals(result)) {
			return false;
		}
		return true;
	}

	/**
	 * （门禁安全系统）分页查询附近邻居列表
	 * 
	 * @param currentPage
	 * @param filterType
	 * @return
	 */
	public PageBean queryNeighborList(Integer currentPage, String filterType) {
		PageBean pageBean = new PageBean();
		String url = FileUtil.getConfigProperty(context, "queryNeighborList");
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The housing id and member id come from static CommonConstant state, so both HOUSING_INFO
		// and MEMBER_INFO must be set first. filterType is sent under the key "sex".
		paramsMap.put("hoursingId", String.valueOf(CommonConstant.HOUSING_INFO
				.getId()));
		paramsMap.put("currentPage", String.valueOf(currentPage));
		paramsMap.put("sex", filterType);
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO
				.getMemId()));

		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (StringUtil.isNull(result)) {
			return pageBean;
		} else if (result.equals("time_out")) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			// currentPage, allRow and totalPage are required. If one is missing, the catch returns
			// the bean with only the fields set before it.
			pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
			pageBean.setAllRow(jsonObject.getInt("allRow"));
			pageBean.setTotalPage(jsonObject.getInt("totalPage"));
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			// The list stays null when the page has no members, so callers must check for null
			// rather than an empty list.
			List<Member> memberList = null;
			if (jsonArray != null && jsonArray.length() > 0) {
				memberList = new ArrayList<Member>();
				JSONObject jObject;
				Member member;
				for (int i = 0; i < jsonArray.length(); i++) {
					jObject = jsonArray.getJSONObject(i);
					member = new Member();
					member.setMemId(jObject.getInt("memberId"));
					member.setMemberPhoto(jObject.getString("memberImage"));
					member.setNickName(jObject.getString("nickName"));
					member.setUserName(jObject.getString("memberName"));
					member.setSex(jObject.getString("memberSex"));
					member.setSignature(jObject.getString("signature"));
					memberList.add(member);
				}
			}
			pageBean.setList(memberList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pageBean;
	}
	
	/**
	 * 门禁安全系统：根据城市和行政单位--查询附近的小区（不作分页查询）
	 * 
	 * @param cityId
	 * @param broughId
	 * @param location_lat
	 * @param location_lng
	 * @return
	 */
	public List<Housing> queryHousingCheck(Integer cityId, Integer broughId,
			String location_lat, String location_lng) {
		List<Housing> housingList = new ArrayList<Housing>();
		String url = FileUtil.getConfigProperty(context, "queryHousingCheck");
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Both ids go through String.valueOf, so a null id is sent as "null". The coordinates are
		// added only when both are non-empty.
		paramsMap.put("cityId", String.valueOf(cityId));
		paramsMap.put("boroughId", String.valueOf(broughId));
		if(!StringUtil.isNull(location_lat) && !StringUtil.isNull(location_lng)){
			paramsMap.put("myLat", location_lat);
			paramsMap.put("myLng", location_lng);
		}
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (StringUtil.isNull(result)) {
			return housingList;
		} else if ("time_out".equals(result)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.getJSONArray("housingList");
			JSONObject object;
			Housing housing;
			Address address;
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					housing = new Housing();
					object = jsonArray.getJSONObject(i);
					housing.setId(object.getInt("housingId"));
					housing.setName(object.getString("housingName"));

					// Optional fields share one rule: set only if the key is present and its
					// string form is non-empty, otherwise left at the pojo default.
					if (object.has("province")
							&& !StringUtil.isNull(object.getString("province"))) {
						housing.setProvinceName(object.getString("province"));
					}

					if (object.has("provinceId")
							&& !StringUtil.isNull(object
									.getString("provinceId"))) {
						housing.setProvinceId(object.getInt("provinceId"));

					}

					if (object.has("city")
							&& !StringUtil.isNull(object.getString("city"))) {
						housing.setCityName(object.getString("city"));
					}

					if (object.has("cityId")
							&& !StringUtil
									.isNull(object.getString("cityId"))) {
						housing.setCityId(object.getInt("cityId"));
					}

					if (object.has("borough")
							&& !StringUtil.isNull(object.getString("borough"))) {
						housing.setBoroughName(object.getString("borough"));
					}

					if (object.has("boroughId")
							&& !StringUtil.isNull(object
									.getString("boroughId"))) {
						housing.setBoroughId(object.getInt("boroughId"));
					}

					if (object.has("societyId")
							&& !StringUtil.isNull(object
									.getString("societyId"))) {
						housing.setSocietyId(object.getInt("societyId"));
					}

					if (object.has("areaId")
							&& !StringUtil.isNull(object.getString("areaId"))) {
						housing.setAreaId(object.getInt("areaId"));
					}

					// areaName, firstLetter and housingDescn are required. Missing any of them
					// throws, ending the loop with the earlier housings kept.
					housing.setArea(object.getString("areaName"));
					housing.setFirstLetter(object.getString("firstLetter"));
					address = new Address();
					// The description text is wrapped in a new Address holding only the detail
					// address.
					address.setDetailAddress(object.getString("housingDescn"));
					housing.setAddress(address);

					if (object.has("housingLat")
							&& !StringUtil.isNull(object
									.getString("housingLat"))) {
						housing.setLat(object.getDouble("housingLat"));
					}

					if (object.has("housingLng")
							&& !StringUtil.isNull(object
									.getString("housingLng"))) {
						housing.setLng(object.getDouble("housingLng"));
					}

					// Unlike the other optional fields, memberCount is given an explicit 0 when
					// absent or empty, so every returned housing has a member count.
					if (object.has("memberCount")
							&& !StringUtil.isNull(object
									.getString("memberCount"))) {
						housing.setCurrentMem(object.getInt("memberCount"));
					}else{
						housing.setCurrentMem(0);
					}

					housingList.add(housing);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return housingList;
	}
}
