/*
 * Fetches the business-district's merchant data from server endpoints, parses the JSON replies
 * with org.json into pojo objects, and uploads new merchant applications with pictures. Each query
 * follows the same path: look up the URL by a config key through FileUtil.getConfigProperty, build
 * a String parameter map, call HttpRequestUtil, and compare the reply with the literal "time_out"
 * before parsing. All but the order-present query report a "time_out" reply as null. An empty
 * reply leaves each method's starting value, which is an empty list, a blank object or null,
 * depending on the method. A JSONException is printed and whatever was filled in before it is
 * returned; only submitBussiness reads the shared CommonConstant state.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.control.activity.societyContent.SocietyMapNearByBusinessActivity;
import cn.welsavik.pojo.BusinessOrderPresent;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyComment;
import cn.welsavik.pojo.SocietyInfoActivity;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.pojo.SocietyJoinAdv;
import cn.welsavik.pojo.SocietyType;
import cn.welsavik.pojo.SubmitBussiness;
import cn.welsavik.service.SocietyBussinessQueryService;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能：商圈商家查询服务接口实现
 */
public class SocietyBussinessQueryServiceImpl implements SocietyBussinessQueryService{

	/**
	 * 功能：查询商圈商家类别列表
	 */
	@Override
	public List<SocietyType> queryBussinessTypeList(Context context) {
		// Starts as an empty list, so an empty reply or a parse failure returns an empty or
		// partial list. Only a "time_out" reply turns it into null, which lets a caller tell a
		// failed request (null) from no data (empty).
		List<SocietyType> productList = new ArrayList<SocietyType>();
		String url = FileUtil.getConfigProperty(context, "querySocietyBussinessTypeList");
		// The two-argument overload is called with a null map because this endpoint takes no query
		// parameters.
		String responseText = HttpRequestUtil.parsedResponseData(url,null);
		if (!StringUtil.isNull(responseText)) {
			if("time_out".equals(responseText)){
				productList = null;
			}else{
				JSONObject jsonObject;
				try{
					jsonObject = new JSONObject(responseText);
					// org.json's getJSONArray throws when the key is absent, so a reply without
					// "businessTypeList" goes to the catch and the empty list is returned.
					JSONArray jsonArray = jsonObject.getJSONArray("businessTypeList");
					if (jsonArray != null&&jsonArray.length()>0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject childJsonObject = new JSONObject();
							childJsonObject = jsonArray.getJSONObject(i);
							SocietyType fatherSocietyType = new SocietyType();
							// getInt and getString throw on a missing key, so one incomplete
							// element aborts the loop and only the parents added before it are
							// returned.
							fatherSocietyType.setId(childJsonObject.getInt("id"));
							fatherSocietyType.setName(childJsonObject.getString("name"));
							fatherSocietyType.setClientName(childJsonObject.getString("clientName"));
							fatherSocietyType.setIconPath(childJsonObject.getString("iconPath"));
							fatherSocietyType.setClientIconPath(childJsonObject.getString("clientIconPath"));
							// Children are optional. Without a "sonTypeList" key they stay unset,
							// and with an empty array they are set to null, because the son list
							// is only created when the array has elements.
							if(childJsonObject.has("sonTypeList")){
								JSONArray sonJsonArray = childJsonObject.getJSONArray("sonTypeList");
								List<SocietyType> sonSocietyTypeList = null;
								if (sonJsonArray != null&&sonJsonArray.length()>0) {
									sonSocietyTypeList = new ArrayList<SocietyType>();
									for (int j = 0; j < sonJsonArray.length(); j++) {
										JSONObject sonJsonObject = new JSONObject();
										sonJsonObject = sonJsonArray.getJSONObject(j);
										SocietyType societyType = new SocietyType();
										societyType.setId(sonJsonObject.getInt("id"));
										societyType.setName(sonJsonObject.getString("name"));
										societyType.setClientName(sonJsonObject.getString("clientName"));
										societyType.setIconPath(sonJsonObject.getString("iconPath"));
										societyType.setClientIconPath(sonJsonObject.getString("clientIconPath"));
										sonSocietyTypeList.add(societyType);
									}
								}
								fatherSocietyType.setChildren(sonSocietyTypeList);
							}
							// The parent is added only after its children parse, so a failure
							// inside a child drops that parent entirely.
							productList.add(fatherSocietyType);
						}
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		}
		return productList;
	}

	/**
	 * 功能：查询商圈商家一级类别列表
	 */
	@Override
	public List<SocietyType> queryBussinessFirstTypeList(Context context) {
		// Empty on an empty reply or a parse failure; a "time_out" reply returns null directly
		// instead.
		List<SocietyType> bussinessFirstTypeList = new ArrayList<SocietyType>();
		String url = FileUtil.getConfigProperty(context, "querySocietyBussinessFirstTypeList");
		// The single-argument overload is used, because this endpoint needs no parameters.
		String responseText = HttpRequestUtil.parsedResponseData(url); 
		if (!StringUtil.isNull(responseText)) {
			if("time_out".equals(responseText)){
				return null;
			}else{
				JSONObject jsonObject;
				try{
					jsonObject = new JSONObject(responseText);
					// Only id, name and clientName are read for first-level types; their icon
					// paths stay unset, unlike in queryBussinessTypeList.
					JSONArray jsonArray = jsonObject.getJSONArray("firstTypeList");
					if (jsonArray != null&&jsonArray.length()>0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject childJsonObject = new JSONObject();
							childJsonObject = jsonArray.getJSONObject(i);
							SocietyType societyType = new SocietyType();
							societyType.setId(childJsonObject.getInt("id"));
							societyType.setName(childJsonObject.getString("name"));
							societyType.setClientName(childJsonObject.getString("clientName"));
							bussinessFirstTypeList.add(societyType);
						}
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		}
		return bussinessFirstTypeList;
	}
	
	/**
	 * 功能：查询商圈商家二级类别列表
	 */
	@Override
	public List<SocietyType> queryBussinessTwoTypeList(Context context, Integer firstTypeId) {
		List<SocietyType> productList = new ArrayList<SocietyType>();
		String url = FileUtil.getConfigProperty(context, "querySocietyBussinessTwoTypeList");
		Map<String, String> paramsMap = new HashMap<String, String>();
		// String.valueOf on a null Integer yields the text "null", so a null firstTypeId is sent
		// as "null".
		paramsMap.put("firstTypeId", String.valueOf(firstTypeId));
		String responseText = HttpRequestUtil.parsedResponseData(url,paramsMap);
		if (!StringUtil.isNull(responseText)) {
			if("time_out".equals(responseText)){
				productList = null;
			}else{
				JSONObject jsonObject;
				try{
					jsonObject = new JSONObject(responseText);
					JSONArray jsonArray = jsonObject.getJSONArray("secondTypeList");
					if (jsonArray != null&&jsonArray.length()>0) {
						// A synthetic "全部" (all) entry with a null id goes first, but only when
						// the server returned at least one type. For example, three server types
						// give a four-entry list with "全部" at index 0, while an empty array gives
						// an empty list. queryBussinessInfo adds a type filter only for a non-null
						// positive id, so picking this entry sends no type filter.
						SocietyType allSocietyType = new SocietyType();
						allSocietyType.setId(null);
						allSocietyType.setName("全部");
						allSocietyType.setClientName("全部");
						productList.add(allSocietyType);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject childJsonObject = new JSONObject();
							childJsonObject = jsonArray.getJSONObject(i);
							SocietyType societyType = new SocietyType();
							societyType.setId(childJsonObject.getInt("id"));
							societyType.setName(childJsonObject.getString("name"));
							societyType.setClientName(childJsonObject.getString("clientName"));
							productList.add(societyType);
						}
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		}
		return productList;
	}

	/**
	 * 功能：查询商圈商家基本信息(商圈商家名称、地址、网址、电话、商机图片等)
	 */
	@Override
	public PageBean queryBussinessInfo(Context context,SocietyJoin societyJoin,
			Integer currentPage) {
		// Starts blank and is returned with no fields set when the reply is empty; a "time_out"
		// reply replaces it with null.
		PageBean pageBean = new PageBean();
		List<SocietyJoin> societyBussinessList = null;
		String url = FileUtil.getConfigProperty(context, "querySocietyBussinessList");
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Always sent; a null page number goes out as the text "null".
		paramsMap.put("currentPage", String.valueOf(currentPage));
		// An orderType of "distance" is sent only together with both coordinates; any other order
		// type is sent either way. For example, orderType "distance" with myLat null adds no
		// orderType parameter, while "distance" with both myLat and myLng set sends all three.
		if(societyJoin.getMyLat()!=null&&societyJoin.getMyLng()!=null){
			paramsMap.put("business.myLat", String.valueOf(societyJoin.getMyLat()));
			paramsMap.put("business.myLng", String.valueOf(societyJoin.getMyLng()));
			if(!StringUtil.isNull(societyJoin.getOrderType())){
				paramsMap.put("business.orderType", String.valueOf(societyJoin.getOrderType()));
			}
		}else if(!StringUtil.isNull(societyJoin.getOrderType())&&!"distance".equals(societyJoin.getOrderType())){
			paramsMap.put("business.orderType", String.valueOf(societyJoin.getOrderType()));
		}
		if(!StringUtil.isNull(societyJoin.getTitle())){
			paramsMap.put("business.title", societyJoin.getTitle());
		}
		if(!StringUtil.isNull(societyJoin.getKeyWord())){
			paramsMap.put("business.keyword", societyJoin.getKeyWord());
		}
		// Requires a non-null, positive type id, so the "全部" entry built in
		// queryBussinessTwoTypeList adds no filter.
		if(societyJoin.getSocietyType()!=null&&societyJoin.getSocietyType().getId()!=null&&societyJoin.getSocietyType().getId()>0){
			paramsMap.put("business.servingType.id", String.valueOf(societyJoin.getSocietyType().getId()));
		}
		if(societyJoin.getServingFatherTypeId()!=null&&societyJoin.getServingFatherTypeId()>0){
			paramsMap.put("business.servingFatherTypeId", String.valueOf(societyJoin.getServingFatherTypeId()));
		}
		if(societyJoin.getServingTypeId()!=null&&societyJoin.getServingTypeId()>0){
			paramsMap.put("business.servingTypeId", String.valueOf(societyJoin.getServingTypeId()));
		}
		
		if(!StringUtil.isNull(societyJoin.getQueryDistance())){
			paramsMap.put("business.queryDistance", String.valueOf(societyJoin.getQueryDistance()));
		}
		
		if(!StringUtil.isNull(societyJoin.getIsEnterprise())){
			paramsMap.put("business.isEnterprise", String.valueOf(societyJoin.getIsEnterprise()));
		}
		// Each address id is sent only when set, so a partial address narrows the query only by
		// the levels it has.
		if(societyJoin.getBusinessAddress()!=null){
			if(societyJoin.getBusinessAddress().getCityId()!=null){
				paramsMap.put("business.cityId", String.valueOf(societyJoin.getBusinessAddress().getCityId()));
			}
			if(societyJoin.getBusinessAddress().getDistrictId()!=null){
				// The district id is sent under the parameter name "business.boroughId", not a
				// district key.
				paramsMap.put("business.boroughId", String.valueOf(societyJoin.getBusinessAddress().getDistrictId()));
			}
			if(societyJoin.getBusinessAddress().getAreaId()!=null){
				paramsMap.put("business.areaId", String.valueOf(societyJoin.getBusinessAddress().getAreaId()));
			}
		}
		if(societyJoin.getHousingId()!=null){
			paramsMap.put("business.housingId", String.valueOf(societyJoin.getHousingId()));
		}
		if(societyJoin.getZanType()!=null){
			paramsMap.put("business.zanType", societyJoin.getZanType());
		}
		//商圈首页地图周边商家标记页面
		if(context.getClass().getName().equals(SocietyMapNearByBusinessActivity.class.getName())){
			paramsMap.put("dataFrom", "map");
		}
		String responseText = HttpRequestUtil.parsedResponseData(url,paramsMap);
		if (!StringUtil.isNull(responseText)){
			if(responseText.equals("time_out")){
				pageBean = null;
			}else{
				JSONObject jsonObject;
				try{
					jsonObject = new JSONObject(responseText);
					// The paging counts are read as strings and parsed. A non-numeric value throws
					// NumberFormatException, which the JSONException handler below does not catch,
					// so it leaves the method.
					pageBean.setAllRow(Integer.parseInt(String.valueOf(jsonObject.getString("allRow"))));
					pageBean.setCurrentPage((Integer.parseInt(String.valueOf(jsonObject.getString("currentPage")))));
					pageBean.setTotalPage((Integer.parseInt(String.valueOf(jsonObject.getString("totalPage")))));
					// A missing "list" key throws after the three counts are already set, so the
					// page is returned with counts but no list.
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					// An empty array leaves societyBussinessList null, so the page's list is set
					// to null rather than to an empty list.
					if (jsonArray != null&&jsonArray.length()>0){
						societyBussinessList = new ArrayList<SocietyJoin>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject childJsonObject = new JSONObject();
							childJsonObject = jsonArray.getJSONObject(i);
							SocietyJoin societyBussines = new SocietyJoin();
							// The keys id, logo, user, pictureShow, title, address, mobile,
							// commentCount, grade, zanType and isCollection are read without a has
							// check. A missing one throws and ends the whole page's parse.
							societyBussines.setId(Integer.parseInt(childJsonObject.getString("id")));
							societyBussines.setLogo(childJsonObject.getString("logo"));
							societyBussines.setUser(childJsonObject.getString("user"));
							societyBussines.setPictureShow(childJsonObject.getString("pictureShow"));
							societyBussines.setTitle(childJsonObject.getString("title"));
							societyBussines.setAddress(childJsonObject.getString("address"));
							societyBussines.setMobile(childJsonObject.getString("mobile"));
							// commentCount must be present but may be empty, in which case it
							// becomes 0; browseCount and commentScore below may also be absent and
							// then default to 0.
							if(!StringUtil.isNull(childJsonObject.getString("commentCount"))){
								societyBussines.setCommentCount(Integer.parseInt(childJsonObject.getString("commentCount")));
							}else{
								societyBussines.setCommentCount(0);
							}
							if(childJsonObject.has("browseCount") && !StringUtil.isNull(childJsonObject.getString("browseCount"))){
								societyBussines.setBrowseCount(Integer.parseInt(childJsonObject.getString("browseCount")));
							}else{
								societyBussines.setBrowseCount(0);
							}
							if(childJsonObject.has("commentScore") && !StringUtil.isNull(childJsonObject.getString("commentScore"))){
								societyBussines.setCommentScore(Integer.parseInt(childJsonObject.getString("commentScore")));
							}else{
								societyBussines.setCommentScore(0);
							}
							// Coordinates are set only when present and non-empty; otherwise they
							// keep whatever the new SocietyJoin holds.
							if(childJsonObject.has("lat") && !StringUtil.isNull(childJsonObject.getString("lat"))){
								societyBussines.setLat(Double.valueOf(childJsonObject.getString("lat")));
							}
							if(childJsonObject.has("lng") && !StringUtil.isNull(childJsonObject.getString("lng"))){
								societyBussines.setLng(Double.valueOf(childJsonObject.getString("lng")));
							}
							// Here the "grade" key must exist, and an empty value falls back to
							// "ordinary"; queryBussinessBaseInfo also tolerates an absent key.
							if(!StringUtil.isNull(childJsonObject.getString("grade"))){
								societyBussines.setGrade(childJsonObject.getString("grade"));
							}else{
								societyBussines.setGrade("ordinary");
							}
							societyBussines.setZanType(childJsonObject.getString("zanType"));
							
							if(childJsonObject.has("zanTypeId") && !StringUtil.isNull(childJsonObject.getString("zanTypeId"))){
								societyBussines.setZanTypeId(Integer.parseInt(childJsonObject.getString("zanTypeId")));
							}
							
							if(childJsonObject.has("businessModel")
									&& !StringUtil.isNull(childJsonObject.getString("businessModel"))){
								societyBussines.setBussinessModel(childJsonObject.getString("businessModel"));
                            }
                            if(childJsonObject.has("isEnterprise")
                                    && !StringUtil.isNull(childJsonObject.getString("isEnterprise"))){
                                societyBussines.setIsEnterprise(childJsonObject.getString("isEnterprise"));
                            }
							societyBussines.setIsCollection(childJsonObject.getString("isCollection"));
							List<SocietyInfoActivity> businessActivityList = null;
							// An empty activity array sets the activity list to null, while an
							// absent key leaves it untouched. The reply's activityId,
							// activityTitle and similar keys map to plain id, title and so on.
							if(childJsonObject.has("businessActivityList")
									&& !StringUtil.isNull(childJsonObject.getString("businessActivityList"))){
								JSONArray businessActivityArray = childJsonObject.getJSONArray("businessActivityList");
								if(businessActivityArray!=null && businessActivityArray.length()>0){
									businessActivityList = new ArrayList<SocietyInfoActivity>();
									for(int j=0;j<businessActivityArray.length();j++){
										JSONObject businessActivityObject = new JSONObject();
										businessActivityObject = businessActivityArray.getJSONObject(j);
										SocietyInfoActivity businessActivity = new SocietyInfoActivity();
										businessActivity.setId(businessActivityObject.getInt("activityId"));
										businessActivity.setTitle(businessActivityObject.getString("activityTitle"));
										businessActivity.setContent(businessActivityObject.getString("activityContent"));
										businessActivity.setBeginTime(businessActivityObject.getString("activityStartTime"));
										businessActivity.setEndTime(businessActivityObject.getString("activityEndTime"));
										businessActivity.setPubTime(businessActivityObject.getString("activityPublishTime"));
										businessActivityList.add(businessActivity);
									}
								}
								societyBussines.setSocietyInfoActivityList(businessActivityList);
							}
							
							societyBussinessList.add(societyBussines);
						}
					}
					// Reached only when every item parsed, so a failure on any item leaves the
					// page without a list even though the earlier items were built.
					pageBean.setList(societyBussinessList);
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		}
		return pageBean;
	}

	/**
	 * 功能：查询商圈商家基本信息
	 */
	@Override
	public SocietyJoin queryBussinessBaseInfo(Context context,Integer bussinessId) {
		// A blank object is returned for an empty reply; a "time_out" reply gives null.
		SocietyJoin societyJoin = new SocietyJoin();
		String url = FileUtil.getConfigProperty(context, "queryBussinessBaseInfo");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("business.id", String.valueOf(bussinessId));
		String responseText = HttpRequestUtil.parsedResponseData(url,paramsMap);
		if (!StringUtil.isNull(responseText)) {
			if("time_out".equals(responseText)){
				societyJoin = null;
			}else{
				JSONObject jsonObject;
				try{
					jsonObject = new JSONObject(responseText);
					// The id arrives as a string and is parsed with Integer.parseInt; a
					// non-numeric value throws NumberFormatException, which the JSONException
					// catch does not handle.
					societyJoin.setId(Integer.parseInt(jsonObject.getString("id")));
					societyJoin.setLogo(jsonObject.getString("logo"));
					societyJoin.setUser(jsonObject.getString("user"));
					societyJoin.setPictureShow(jsonObject.getString("pictureShow"));
					societyJoin.setTitle(jsonObject.getString("title"));
					// commentScore must be present here; an empty value becomes 0.
					if(StringUtil.isNull(jsonObject.getString("commentScore"))){
						societyJoin.setCommentScore(0);
					}else{
						societyJoin.setCommentScore(Integer.parseInt(jsonObject.getString("commentScore")));
					}
					if(jsonObject.has("everyCost") && !StringUtil.isNull(jsonObject.getString("everyCost"))){
						societyJoin.setEveryCost(jsonObject.getString("everyCost"));
					}
					if(jsonObject.has("sendPrice") && !StringUtil.isNull(jsonObject.getString("sendPrice"))){
						societyJoin.setSendPrice(jsonObject.getString("sendPrice"));
					}
					// The reply's trafficInfo is stored as the bus field.
					societyJoin.setBus(jsonObject.getString("trafficInfo"));
					societyJoin.setAddress(jsonObject.getString("address"));
					societyJoin.setMobile(jsonObject.getString("mobile"));
					if(jsonObject.has("lat") && !StringUtil.isNull(jsonObject.getString("lat"))){
						societyJoin.setLat(Double.valueOf(jsonObject.getString("lat")));
					}
					if(jsonObject.has("lng") && !StringUtil.isNull(jsonObject.getString("lng"))){
						societyJoin.setLng(Double.valueOf(jsonObject.getString("lng")));
					}
					// commentCount is parsed directly, with no empty-string fallback as in the
					// list query.
					societyJoin.setCommentCount(Integer.parseInt(jsonObject.getString("commentCount")));
					societyJoin.setBusinessTime(jsonObject.getString("businessTime"));
					
					if(jsonObject.has("grade") && !StringUtil.isNull(jsonObject.getString("grade"))){
						societyJoin.setGrade(jsonObject.getString("grade"));
					}else{
						societyJoin.setGrade("ordinary");
					}
					
					societyJoin.setZanType(jsonObject.getString("zanType"));
					
					// The "zanTypeId" key must be present here, though it may be empty, in which
					// case the field stays unset.
					if(!StringUtil.isNull(jsonObject.getString("zanTypeId"))){
						societyJoin.setZanTypeId(Integer.parseInt(jsonObject.getString("zanTypeId")));
					}
					
					// This runs after all scalar fields are set. A missing "businessAdvList" key
					// therefore returns a mostly filled object with the ad list unset, and an
					// empty array sets the ad list to null.
					JSONArray adJsonArray = jsonObject.getJSONArray("businessAdvList");
					List<SocietyJoinAdv> businessAdList = null;
					if (adJsonArray != null&&adJsonArray.length()>0) {
						businessAdList = new ArrayList<SocietyJoinAdv>();
						for (int i = 0; i < adJsonArray.length(); i++) {
							SocietyJoinAdv adInfo = new SocietyJoinAdv();
							JSONObject childJsonObject = new JSONObject();
							childJsonObject = adJsonArray.getJSONObject(i);
							adInfo.setId(childJsonObject.getInt("businessAdvId"));
							adInfo.setAdvImage(childJsonObject.getString("businessAdvImg"));
							businessAdList.add(adInfo);
						}
					}
					societyJoin.setSocietyJoinAdvList(businessAdList);
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		}
		return societyJoin;
	}
	
	/**
	 * 功能：查询商圈商家普通信息
	 */
	@Override
	public SocietyComment queryBussinessCommonInfo(Context context,Integer bussinessId) {
		// Filled from the reply. A "time_out" reply gives null, and an empty reply falls to the
		// final else, which zeroes the counts.
		SocietyComment societyComment = new SocietyComment();
		String url = FileUtil.getConfigProperty(context, "queryBussinessCommonInfo");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("business.id", String.valueOf(bussinessId));
		String responseText = HttpRequestUtil.parsedResponseData(url,paramsMap);
		if (!StringUtil.isNull(responseText)) {
			if("time_out".equals(responseText)){
				societyComment = null;
			}else{
				JSONObject jsonObject;
				try{
					jsonObject = new JSONObject(responseText);
					//会员编号
					societyComment.setMemberId(jsonObject.getInt("memberId"));
					//用户名称
					societyComment.setCommentUser(jsonObject.getString("memberName"));
					//会员性别
					societyComment.setCommentUserSex(jsonObject.getString("memberSex"));
					//获取高级评论条数
					if(!StringUtil.isNull(jsonObject.getString("gcCount"))){
						// Each count key must be present; an empty value maps to 0 instead of
						// being read with getInt.
						societyComment.setHighCommentNum(jsonObject.getInt("gcCount"));
					}else{
						societyComment.setHighCommentNum(0);
					}
					//获取中级评论条数
					if(!StringUtil.isNull(jsonObject.getString("mcCount"))){
						societyComment.setCenterCommentNum(jsonObject.getInt("mcCount"));
					}else{
						societyComment.setCenterCommentNum(0);
					}
					//获取低级评论条数
					if(!StringUtil.isNull(jsonObject.getString("ecCount"))){
						societyComment.setLowCommentNum(jsonObject.getInt("ecCount"));
					}else{
						societyComment.setLowCommentNum(0);
					}
					//获取商圈平均得分
					if(!StringUtil.isNull(jsonObject.getString("average"))){
						societyComment.setAverageScore(jsonObject.getInt("average"));
					}else{
						societyComment.setAverageScore(0);
					}
					//获取会员对商圈评论的已有评分信息(0表示没有评分)
					if(!StringUtil.isNull(jsonObject.getString("memberCommentScore"))){
						societyComment.setCommentScore(jsonObject.getInt("memberCommentScore"));
					}else{
						societyComment.setCommentScore(0);
					}
					//会员评论信息
					societyComment.setComment(jsonObject.getString("comment"));
					// The comment time is the only field read behind a has check, so a member with
					// no comment can omit it.
					if(jsonObject.has("memberCommentTime")){
						//会员评论时间
						societyComment.setCommentTime(jsonObject.getString("memberCommentTime"));
					}
					//会员评论商圈编号
					societyComment.setBussinessId(bussinessId);
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		}else{
			//获取高级评论条数
			societyComment.setHighCommentNum(0);
			//获取中级评论条数
			societyComment.setCenterCommentNum(0);
			//获取低级评论条数
			societyComment.setLowCommentNum(0);
			//获取商圈平均得分
			societyComment.setAverageScore(0);
		}
		return societyComment;
	}

	/**
	 * 功能：提交入驻商家信息
	 */
	@Override
	public boolean submitBussiness(Context context,File[] files,SubmitBussiness submitBussiness) {
		// Stays false unless the reply equals "success" exactly; any other text, including
		// "time_out", reports failure.
		boolean submitFlag = false;
		String url = FileUtil.getConfigProperty(context, "submitBussiness");
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The society id is sent only when a current society with a positive id is set; otherwise
		// the parameter is omitted.
		if(CommonConstant.SOCIETY_INFO!= null && CommonConstant.SOCIETY_INFO.getId()!= null&&CommonConstant.SOCIETY_INFO.getId()>0){
			paramsMap.put("discover.societyId", String.valueOf(CommonConstant.SOCIETY_INFO.getId()));
		}
		// The type ids go through String.valueOf, so null ids are sent as the text "null".
		paramsMap.put("discover.societyTypeFatherId", String.valueOf(submitBussiness.getServingFatherTypeId()));
		paramsMap.put("discover.societyTypeId", String.valueOf(submitBussiness.getServingTypeId()));
		//商家名称
		paramsMap.put("discover.name", submitBussiness.getTitle());
		//会员编号
		paramsMap.put("discover.memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		//手机号码
		if(!StringUtil.isNull(submitBussiness.getMobile())){
			// The contact falls back to the phone number when the mobile number is empty.
			paramsMap.put("discover.contact", submitBussiness.getMobile());
		}else{
			paramsMap.put("discover.contact", submitBussiness.getPhone());
		}
		//商家地址
		paramsMap.put("discover.address", submitBussiness.getAddress());
		//商家纬度
		paramsMap.put("discover.lat", String.valueOf(submitBussiness.getLat()));
		//商家经度
		paramsMap.put("discover.lng", String.valueOf(submitBussiness.getLng()));
		// The files are uploaded under the form field "picture" together with the discover.*
		// parameters in one request.
		String responseText = HttpRequestUtil.uploadFile(url, "picture", files, paramsMap);
		if (!StringUtil.isNull(responseText)&&"success".equals(responseText)){
			submitFlag = true;
		}
		return submitFlag;
	}

	/**
	 * 功能：查询热门商圈商家关键字
	 */
	@Override
	public List<String> queryBusinessKeyWord(Context context) {
		// Stays null for an empty reply, a "time_out" reply, an empty or missing "list", or a
		// parse failure before the first element. It is non-null only when at least one element
		// was processed.
		List<String> hotBussinessList = null;
		String url = FileUtil.getConfigProperty(context, "queryBusinessKeyWord");
		String responseText = HttpRequestUtil.parsedResponseData(url);
		if (!StringUtil.isNull(responseText)) {
			if("time_out".equals(responseText)){
				return null;
			}else{
				JSONObject jsonObject;
				try{
					jsonObject = new JSONObject(responseText);
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					if (jsonArray != null&&jsonArray.length() > 0) {
						hotBussinessList = new ArrayList<String>();
						for (int i = 0; i < jsonArray.length(); i++) {
							// Only "keywordName" is taken from each element; a missing key ends
							// the loop with the keywords collected so far.
							JSONObject user = jsonArray.getJSONObject(i);
							String keyWord = user.getString("keywordName");
							hotBussinessList.add(keyWord);
						}
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		}
		return hotBussinessList;
	}
	
	/**
	 * 功能：查询商圈商家广告信息(包括：广告信息、商家信息)
	 */
	@Override
	public SocietyJoinAdv queryBusinessAdvInfo(Context context,Integer id) {
		String url = FileUtil.getConfigProperty(context, "queryBusinessAdvInfo");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("id", String.valueOf(id));
		String responseText = HttpRequestUtil.parsedResponseData(url,paramsMap);
		// Created after the request, so an empty reply returns a blank object and a "time_out"
		// reply returns null.
		SocietyJoinAdv societyJoinAdv = new SocietyJoinAdv();
		if (!StringUtil.isNull(responseText)){
			if("time_out".equals(responseText)){
				societyJoinAdv = null;
			}else{
				JSONObject jsonObject;
				try{
					jsonObject = new JSONObject(responseText);
					societyJoinAdv.setId(jsonObject.getInt("id"));
					societyJoinAdv.setAdvName(jsonObject.getString("advName"));
					societyJoinAdv.setAdvAbstract(jsonObject.getString("advAbstract"));
					// The linkman fields are read from keys spelled with a lowercase "l"
					// (advlinkMan and so on).
					societyJoinAdv.setAdvLinkMan(jsonObject.getString("advlinkMan"));
					societyJoinAdv.setAdvLinkManPhone(jsonObject.getString("advlinkManPhone"));
					societyJoinAdv.setAdvLinkManAddr(jsonObject.getString("advlinkManAddr"));
					societyJoinAdv.setEnterpriseName(jsonObject.getString("enterpriseName"));
					// The reply key "enterpriseAddress" maps to the EnterpriseAddr field.
					societyJoinAdv.setEnterpriseAddr(jsonObject.getString("enterpriseAddress"));
					societyJoinAdv.setEnterpriseScope(jsonObject.getString("enterpriseScope"));
					societyJoinAdv.setEnterpriseAbstract(jsonObject.getString("enterpriseAbstract"));
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
		}
		return societyJoinAdv;
	}

	/**
		 * 功能：查询商圈商家订单赠品信息
		 */
		@Override
		public List<BusinessOrderPresent> queryBussinesOrderPresent(Context context,
				Integer shopId, String shopType) {
			// shopId and shopType are both sent; a null shopId goes out as the text "null".
			String url = FileUtil.getConfigProperty(context, "queryBusinessOrderPresent");
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("shopId", String.valueOf(shopId));
			paramsMap.put("shopType", shopType);
			String responseText = HttpRequestUtil.parsedResponseData(url,paramsMap);
			// Never null. "time_out" and "noResult" each give a one-element list whose only set
			// field is requestResult, and parsed items carry "success", so the first element's
			// requestResult tells the cases apart. An empty reply returns an empty list.
			List<BusinessOrderPresent> businessOrderPresentList = new ArrayList<BusinessOrderPresent>();
			if (!StringUtil.isNull(responseText)){
				if("time_out".equals(responseText)){
					BusinessOrderPresent businessOrderPresent = new BusinessOrderPresent();
					businessOrderPresent.setRequestResult("time_out");
					businessOrderPresentList.add(businessOrderPresent);
				}else if("noResult".equals(responseText)){
					BusinessOrderPresent businessOrderPresent = new BusinessOrderPresent();
					businessOrderPresent.setRequestResult("noResult");
					businessOrderPresentList.add(businessOrderPresent);
				}else{
					JSONObject jsonObject;
					try{
						jsonObject = new JSONObject(responseText);
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						if (jsonArray != null&&jsonArray.length()>0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								BusinessOrderPresent businessOrderPresent = new BusinessOrderPresent();
								JSONObject jObject=jsonArray.getJSONObject(i);
								businessOrderPresent.setId(jObject.getInt("id"));
								businessOrderPresent.setPresentId(jObject.getInt("presentId"));
								businessOrderPresent.setPresentName(jObject.getString("presentName"));
								// The picture comes from the reply key "presentPicure".
								businessOrderPresent.setPresentPicture(jObject.getString("presentPicure"));
								businessOrderPresent.setPresentCode(jObject.getString("presentCode"));
								businessOrderPresent.setPresentPrice(jObject.getString("presentPrice"));
								businessOrderPresent.setShopId(jObject.getInt("shopId"));
								businessOrderPresent.setShopType(jObject.getString("shopType"));
								businessOrderPresent.setBusinessId(jObject.getInt("businessId"));
								businessOrderPresent.setPresentAvailableNum(jObject.getInt("presentAvailableNum"));
								businessOrderPresent.setRequestResult("success");
								businessOrderPresentList.add(businessOrderPresent);
							}
						}
					}catch (JSONException e){
						// The items parsed before a failure stay in the list, each marked
						// "success", so a partial list looks like a full one. A missing "list" key
						// or an empty array gives an empty list.
						e.printStackTrace();
					}
				}
			}
			return businessOrderPresentList;
		}

}
