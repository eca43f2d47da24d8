/*
 * Wraps each remote address lookup in one pattern: read the endpoint URL from configuration by key
 * through the stored Context, post a parameter map with HttpRequestUtil, and turn the string reply
 * into model objects. A reply equal to "time_out" makes a query return null, while an empty reply
 * leaves the freshly created empty result, so callers can tell a timeout from no data. JSON errors
 * are printed and swallowed, so whatever was parsed before the error is returned. The logged-in
 * member comes from the shared CommonConstant.MEMBER_INFO rather than from parameters.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.Address;
import cn.welsavik.pojo.Area;
import cn.welsavik.pojo.Borough;
import cn.welsavik.pojo.City;
import cn.welsavik.pojo.MemberAddress;
import cn.welsavik.pojo.Province;
import cn.welsavik.service.MemberAddressQueryService;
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

/**查询地址信息（省市区街道相关联）
 *
 */
public class MemberAddressQueryServiceImpl implements MemberAddressQueryService {
	/**
	 * Held only to resolve endpoint URLs through FileUtil.getConfigProperty in each method.
	 */
	private Context context;
	public MemberAddressQueryServiceImpl(Context context){
		this.context=context;
	}


	/**会员地址列表
	 */
	@Override
	public List<MemberAddress> queryAddressByMemberId() {
		// Starts empty so an empty reply or the "noAddrList" reply returns an empty list; only
		// "time_out" turns it into null.
		List<MemberAddress> memberAddresseList = new ArrayList<MemberAddress>();
		String url = FileUtil.getConfigProperty(context, "queryAddressList");
		Map<String,String> paramsMap= new HashMap<String, String>();
		// The member id is read from the shared CommonConstant.MEMBER_INFO, so a member must be
		// set there before this call; String.valueOf turns a null id into the text "null".
		paramsMap.put("memberAddress.memId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		String result= HttpRequestUtil.parsedResponseData(url, paramsMap);
		// The "noAddrList" marker is compared after trimming, while "time_out" below is compared
		// exactly, so surrounding whitespace matters only for the latter.
		if(!StringUtil.isNull(result) && ! result.trim().equals("noAddrList")){ 
			if (result.equals("time_out")) {
				memberAddresseList = null;
			} else {
				JSONObject addList = null;
				JSONArray memberAddressArray = null;
				try {
					addList = new JSONObject(result);
					// getJSONArray throws if "addrList" is missing, which lands in the catch and
					// returns the still-empty list.
					memberAddressArray = addList.getJSONArray("addrList");
					for (int i = 0; i < memberAddressArray.length(); i++) {
						JSONObject object = memberAddressArray.getJSONObject(i);
						MemberAddress memberAddress = new MemberAddress();
						memberAddress.setId(object.getInt("addrId"));
						memberAddress.setRealName(object.getString("realName"));
						memberAddress.setPhone(object.getString("phone"));
						memberAddress.setProvince(object.getString("province"));
						memberAddress.setCity(object.getString("city"));
						memberAddress.setDistrict(object.getString("district"));
						memberAddress.setStreet(object.getString("street"));
						memberAddress.setIsDefault(object.getString("isDefault"));
						// If a later element lacks a field, the exception stops the loop but
						// addresses already added stay in the returned list, e.g. a bad third
						// entry yields a two-element list.
						memberAddresseList.add(memberAddress);
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return memberAddresseList;
	}
	@Override
	public List<Area> queryArea(Address address) {
		// Same reply handling as the address list: an empty reply gives an empty list, "time_out"
		// gives null.
		List<Area> areaList = new ArrayList<Area>();
		String url = FileUtil.getConfigProperty(context, "queryArea");
		Map<String,String> paramsMap= new HashMap<String, String>();
		paramsMap.put("provinceName", address.getProvinceName());
		paramsMap.put("cityName", address.getCityName());
		// The district name is sent under the "boroughName" parameter.
		paramsMap.put("boroughName", address.getDistrictName());
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result)) { 
			if (result.equals("time_out")) {
				areaList = null;
			} else {
				JSONObject objPerson = null;
				JSONArray jsonAreaList = null;
				try {
					objPerson = new JSONObject(result);
					jsonAreaList = objPerson.getJSONArray("areaList");
                    // getJSONArray throws rather than returning null, so this guard in practice
                    // only skips the loop for an empty array.
                    if (jsonAreaList != null && jsonAreaList.length() > 0) {
                        for (int i = 0; i < jsonAreaList.length(); i++) { 
                            Area area = new Area();
                            JSONObject jObject = jsonAreaList.getJSONObject(i);
                            // Each Area carries its ids and name inside a nested Address rather
                            // than in its own fields, unlike queryStreetById, which sets the
                            // Area's id and name directly.
                            Address areaAdress = new Address();
                            areaAdress.setCityId(jObject.getInt("cityId"));
                            areaAdress.setDistrictId(jObject.getInt("boroughId"));
                            areaAdress.setAreaId(jObject.getInt("areaId"));
                            areaAdress.setAreaName(jObject.getString("areaName"));
                            area.setAddress(areaAdress);
                            areaList.add(area);
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
		}
		return areaList;
	}

/**查询省、市、区
 */
	@Override
	public HashMap<String, List> queryPCB() {
		// The request carries an empty parameter map; the single reply is expected to hold the
		// province, city and borough arrays together.
		String url = FileUtil.getConfigProperty(context, "queryPCB");
		Map<String, String> paramsMap = new HashMap<String, String>();
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		// Keys of this map are "provinceList", "cityList" and "boroughList"; a key is present only
		// when its array was found and non-empty, so callers must handle absent keys.
		HashMap<String, List> hashMap = new HashMap<String, List>();
		if (!StringUtil.isNull(result)) { 
			if (result.equals("time_out")) {
				hashMap = null;
			} else {
				JSONObject obj = null;
				JSONArray provinceJsonArray = null;
                JSONArray cityJsonArray = null;
                JSONArray bouroughJsonArray = null;
				try {
					obj = new JSONObject(result);
					// 省
					provinceJsonArray = obj.getJSONArray("provinceList");
					if (provinceJsonArray != null && provinceJsonArray.length() > 0) {
						List<Province> provinceList = new ArrayList<Province>();
						for (int i = 0; i < provinceJsonArray.length(); i++) {
							Province province = new Province();
							JSONObject provincejObject = provinceJsonArray.getJSONObject(i);
							// Province ids are read as strings, while city and borough ids below
							// are read with getInt.
							province.setProvinceId(provincejObject.getString("provinceId"));
							province.setProvinceName(provincejObject.getString("provinceName"));
							province.setProvinceSign(provincejObject.getString("provinceSign"));
							provinceList.add(province);
						}
						hashMap.put("provinceList", provinceList);
					}
					// 市
					cityJsonArray = obj.getJSONArray("cityList");
					if (cityJsonArray != null && cityJsonArray.length() > 0) {
						List<City> cityList = new ArrayList<City>();
						for (int i = 0; i < cityJsonArray.length(); i++) {
							City city = new City();
							JSONObject cityjObject = cityJsonArray.getJSONObject(i);
							city.setCityId(cityjObject.getInt("cityId"));
							city.setCityName(cityjObject.getString("cityName"));
							city.setCitySign(cityjObject.getString("citySign"));
							// These parent ids, provinceId on each city and cityId on each
							// borough, are the only link between the three flat lists.
							city.setProvinceId(cityjObject.getInt("provinceId"));
							cityList.add(city);
						}
						hashMap.put("cityList", cityList);
					}
					// 区
					bouroughJsonArray = obj.getJSONArray("boroughList");
					if (bouroughJsonArray != null && bouroughJsonArray.length() > 0) {
						List<Borough> boroughList = new ArrayList<Borough>();
						for (int i = 0; i < bouroughJsonArray.length(); i++) {
							Borough borough = new Borough();
							JSONObject boroughjObject = bouroughJsonArray.getJSONObject(i);
							borough.setBoroughId(boroughjObject.getInt("boroughId"));
							borough.setBorougName(boroughjObject.getString("boroughName"));
							borough.setBoroughSign(boroughjObject.getString("boroughSign"));
							borough.setCityId(boroughjObject.getInt("cityId"));
							boroughList.add(borough);
						}
						hashMap.put("boroughList", boroughList);
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return hashMap;
	}

/**查询街道
 * 
 */
	@Override
	public List<Area> queryStreetById(String boroughId) {
        // Unlike the other queries, both "no_result" and "time_out" give null here, so callers
        // cannot tell the two apart; an empty reply still gives an empty list.
        List<Area> list = new ArrayList<Area>();
        String url = FileUtil.getConfigProperty(context, "queryStreet");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("borough.boroughId", boroughId);
        String result = HttpRequestUtil.parsedResponseData(url, map);
        if (!StringUtil.isNull(result)) {
            // 判断无结果或超时
            if ("no_result".equals(result)) {
                list = null;
            } else if ("time_out".equals(result)) {
                list = null;
            } else {
                JSONObject obj = null;
                JSONArray areaList = null;
                try {
                    obj = new JSONObject(result);
                    areaList = obj.getJSONArray("areaList");
                    if (areaList != null && areaList.length() > 0) {
                        for (int i = 0; i < areaList.length(); i++) {
                            JSONObject object = areaList.getJSONObject(i);
                            Area area = new Area();
                            area.setId(object.getInt("areaId"));
                            area.setName(object.getString("areaName"));
                            list.add(area);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
	}

/**推荐楼盘
 * 
 */
	@Override
	public boolean addRecommendHoursing(String discoverName, String provinceName, String cityName, String boroughName, String provinceId, String cityId, String boroughId) {
        String url = FileUtil.getConfigProperty(context, "addRecommendHoursing");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("discover.name", discoverName);
        // The member id is sent only when MEMBER_INFO and its id are set, so the recommendation is
        // still posted without a logged-in member.
        if(CommonConstant.MEMBER_INFO!=null&&CommonConstant.MEMBER_INFO.getMemId()!=null){
            map.put("discover.memberId",CommonConstant.MEMBER_INFO.getMemId()+"");
        }
        map.put("discover.provinceId", provinceId);
        map.put("discover.cityId", cityId);
        map.put("discover.boroughId", boroughId);
        map.put("discover.provinceName", provinceName);
        map.put("discover.cityName", cityName);
        map.put("discover.boroughName", boroughName);
        String response = HttpRequestUtil.parsedResponseData(url, map);
        boolean returnVale;
        // Comparing from the constant side makes a null response count as false; any reply other
        // than exactly "success", including "time_out", yields false.
        if ("success".equals(response)) {
            returnVale = true;
        }else{
            returnVale = false;
        }
        return  returnVale;
	}
}
