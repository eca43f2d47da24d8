/*
 * Fetches and changes a member's favourites through HTTP calls whose endpoints come from
 * configuration. Each method looks up its URL by key with FileUtil.getConfigProperty, sends a
 * parameter map through HttpRequestUtil.parsedResponseData, and turns the returned text into pojos
 * with org.json. Both query methods call the same queryMemberCollection endpoint and differ only
 * by contentType, giving a PageBean of business or activity favourites. The add, cancel and check
 * methods act on a single business favourite, and add and check read the member from
 * CommonConstant.MEMBER_INFO, which must be set before they run. The only state held is the
 * Context used for those lookups.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyInfoActivity;
import cn.welsavik.pojo.SocietyInfoCollection;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.pojo.SocietyJoinCollection;
import cn.welsavik.service.MemberCollectQueryService;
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

public class MemberCollectQueryServiceImpl implements
		MemberCollectQueryService {

	/**
	 * Used only to resolve endpoint URLs from configuration.
	 */
	private Context context;
	public MemberCollectQueryServiceImpl(Context context) {
		this.context = context;
	}
	/**
	 * Returns one page of business favourites for memberId. It returns null when the response is
	 * the text time_out, and a PageBean with nothing set when the response is empty. If parsing
	 * fails partway, the counters already set stay, and the list is left unset because setList
	 * runs only after the loop.
	 */
	public PageBean queryJoinCollection(Integer current, Integer memberId) {
		List<SocietyJoinCollection> joinCollectionList = new ArrayList<SocietyJoinCollection>();
		PageBean pageBean = new PageBean();
		String url = FileUtil.getConfigProperty(context, "queryMemberCollection");
		Map<String,String> paramsMap = new HashMap<String, String>();
		paramsMap.put("currentPage", String.valueOf(current));
		paramsMap.put("memberId", String.valueOf(memberId));
		paramsMap.put("contentType", "business");
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if(!StringUtil.isNull(result)) {
			if("time_out".equals(result)) {
				pageBean = null;
			}else {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					// Each paging counter is read as a string and then parsed, so a JSON value of
					// "12" or 12 both give 12. A non-numeric value raises NumberFormatException,
					// which the JSONException catch below does not handle.
					pageBean.setAllRow(Integer.parseInt(String.valueOf(jsonObject.getString("allRow"))));
					pageBean.setCurrentPage(Integer.parseInt(String.valueOf(jsonObject.getString("currentPage"))));
					pageBean.setTotalPage(Integer.parseInt(String.valueOf(jsonObject.getString("totalPage"))));
					
					JSONArray jsonArray = new JSONArray();
					jsonArray = (JSONArray) jsonObject.getJSONArray("list");
					//判断查询到的集合是否有数据
					if(jsonArray != null && jsonArray.length() > 0) {
						// Walks the array from last to first, so the list holds entries in reverse
						// of the server order; with three entries the indices visited are 2, 1, 0.
						for(int i = jsonArray.length() - 1 ;i >= 0;i--) {
							JSONObject temp = new JSONObject();
							SocietyJoinCollection joinCollection = new SocietyJoinCollection();
							SocietyJoin societyJoin = new SocietyJoin();
							temp = jsonArray.getJSONObject(i);
							joinCollection.setCollectionId(temp.getInt("collectionId"));
							joinCollection.setMemberUserName(temp.getString("memberName"));
							joinCollection.setStatus(temp.getString("status"));
							
							societyJoin.setId(temp.getInt("id"));
							societyJoin.setLogo(temp.getString("logo"));
							societyJoin.setUser(temp.getString("user"));
							societyJoin.setPictureShow(temp.getString("pictureShow"));
							societyJoin.setTitle(temp.getString("title"));
							// commentScore, lat, lng, commentCount, zanTypeId and the plain
							// getString fields have no has() check. A missing key therefore throws
							// JSONException, ends parsing and leaves the page without a list. A
							// score that is present but empty falls back to 0.
							if(!StringUtil.isNull(temp.getString("commentScore"))) {
								societyJoin.setCommentScore(temp.getInt("commentScore"));
							}else {
								societyJoin.setCommentScore(0);
							}
							
							// Only browseCount, businessModel, grade and isEnterprise are guarded
							// by has(). When missing or empty, browseCount becomes 0, grade
							// becomes ordinary and isEnterprise becomes no, while businessModel is
							// left unset.
							if(temp.has("browseCount") &&
									!StringUtil.isNull(temp.getString("browseCount"))) {
								societyJoin.setBrowseCount(temp.getInt("browseCount"));
							}else {
								societyJoin.setBrowseCount(0);
							}
							
							societyJoin.setAddress(temp.getString("address"));
							societyJoin.setMobile(temp.getString("mobile"));
							// Coordinates are set only when non-empty, so an absent position
							// leaves lat and lng unset rather than 0.
							if(!StringUtil.isNull(temp.getString("lat"))) {
								societyJoin.setLat(Double.valueOf(temp.getString("lat")));
							}
							if(!StringUtil.isNull(temp.getString("lng"))) {
								societyJoin.setLng(Double.valueOf(temp.getString("lng")));
							}
							
							if(!StringUtil.isNull(temp.getString("commentCount"))) {
								societyJoin.setCommentCount(temp.getInt("commentCount"));
							}
							societyJoin.setZanType(temp.getString("zanType"));
							
							if(!StringUtil.isNull(temp.getString("zanTypeId"))) {
								societyJoin.setZanTypeId(temp.getInt("zanTypeId"));
							}
							
							if(temp.has("businessModel") &&
									!StringUtil.isNull(temp.getString("businessModel"))) {
								societyJoin.setBussinessModel(temp.getString("businessModel"));
							}
							if(temp.has("grade") &&
									!StringUtil.isNull(temp.getString("grade"))) {
								societyJoin.setGrade(temp.getString("grade"));
							}else {
								societyJoin.setGrade("ordinary");
							}
							if(temp.has("isEnterprise") &&
									!StringUtil.isNull(temp.getString("isEnterprise"))) {
								societyJoin.setIsEnterprise(temp.getString("isEnterprise"));
							}else {
								societyJoin.setIsEnterprise("no");
							}
							joinCollection.setSocietyJoin(societyJoin);
							joinCollectionList.add(joinCollection);
						}
					}
					// A page with no entries never gets setList, so callers see whatever list a
					// fresh PageBean holds rather than this empty one.
					if(joinCollectionList != null && joinCollectionList.size() > 0) {
						pageBean.setList(joinCollectionList);
					}//end if
				} catch (JSONException e) {
					e.printStackTrace();
				}//end try
			} //end if
		}//end if
		return pageBean;
	}

	/**
	 * Uses the same request, time_out handling and paging parsing as queryJoinCollection, but with
	 * contentType activity. Entries are kept in server order.
	 */
	public PageBean queryInfoCollection(Integer current,Integer memberId) {
		List<SocietyInfoCollection> infoCollectionList = new ArrayList<SocietyInfoCollection>();
		PageBean pageBean = new PageBean();
		String url = FileUtil.getConfigProperty(context, "queryMemberCollection");
		Map<String,String> paramsMap = new HashMap<String, String>();
		paramsMap.put("currentPage", String.valueOf(current));
		paramsMap.put("memberId", String.valueOf(memberId));
		paramsMap.put("contentType", "activity");
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if(!StringUtil.isNull(result)) {
			if("time_out".equals(result)) {
				pageBean = null;
			}else {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					pageBean.setAllRow(Integer.parseInt(String.valueOf(jsonObject.getString("allRow"))));
					pageBean.setCurrentPage(Integer.parseInt(String.valueOf(jsonObject.getString("currentPage"))));
					pageBean.setTotalPage(Integer.parseInt(String.valueOf(jsonObject.getString("totalPage"))));
					
					JSONArray jsonArray = new JSONArray();
					jsonArray = (JSONArray) jsonObject.getJSONArray("list");
					//判断查询到的集合是否有数据
					if(jsonArray != null && jsonArray.length() > 0) {
						for(int i = 0;i < jsonArray.length();i++) {
							JSONObject temp = new JSONObject();
							SocietyInfoCollection infoCollection = new SocietyInfoCollection();
							SocietyInfoActivity infoActivity = new SocietyInfoActivity();
							temp = jsonArray.getJSONObject(i);
							infoCollection.setCollectionId(temp.getInt("collectionId"));
							// activityId, businessId, societyId and housingId are optional. The
							// other fields are required, and a missing one throws JSONException
							// and ends the page as in queryJoinCollection.
							if(temp.has("activityId") 
									&& !StringUtil.isNull(temp.getString("activityId"))) {
								infoActivity.setId(temp.getInt("activityId"));
							}
							infoActivity.setActivityType(temp.getString("activityType"));
							infoActivity.setInitiating(temp.getString("initiating"));
							/*
							 * 如果是商圈内的活动则设置商圈ID
							 */
							if(temp.has("businessId") 
									&& !StringUtil.isNull(temp.getString("businessId"))) {
								infoActivity.setSocietyJoinId(temp.getInt("businessId"));
								// businessGrade is read only for activities tied to a business,
								// where it defaults to ordinary; other activities get no grade at
								// all.
								if(temp.has("businessGrade") &&
										!StringUtil.isNull(temp.getString("businessGrade"))) {
									infoActivity.setGrade(temp.getString("businessGrade"));
								}else {
									infoActivity.setGrade("ordinary");
								}
							}
							/*
							 * 如果是根据圈子获取活动则获取圈子ID
							 */
							if(temp.has("societyId") 
									&& !StringUtil.isNull(temp.getString("societyId"))) {
								infoActivity.setSocietyId(temp.getInt("societyId"));
							}
							infoActivity.setTitle(temp.getString("title"));
							infoActivity.setContent(temp.getString("content"));
							infoActivity.setBeginTime(temp.getString("beginTime"));
							infoActivity.setEndTime(temp.getString("endTime"));
							infoActivity.setStartTime(temp.getString("startTime"));
							infoActivity.setStopTime(temp.getString("stopTime"));
							infoActivity.setPubTime(temp.getString("pubTime"));
							// The background image is stored on the collection entry, not on the
							// activity object.
							infoCollection.setActivityBackground(temp.getString("activityBackground"));
							
							if(temp.has("housingId") 
									&& !StringUtil.isNull(temp.getString("housingId"))) {
								infoActivity.setHousingId(temp.getInt("housingId"));
							}
							
							infoActivity.setExchangeExpiredTime(temp.getString("exchangeExpiredTime"));
							infoActivity.setIsParticipate(temp.getString("isParticipate"));
							infoActivity.setLotteryPlan(temp.getString("lotteryPlan"));
							infoCollection.setInfoActivity(infoActivity);
							if(infoCollection != null && infoCollection.getCollectionId() != null
								&& infoCollection.getInfoActivity() != null) {
								infoCollectionList.add(infoCollection);
							}
							
						}
					}
					if(infoCollectionList != null && infoCollectionList.size() > 0) {
						pageBean.setList(infoCollectionList);
					}//end if
				
				} catch (JSONException e) {
					e.printStackTrace();
				}//end try
				
			} //end if
		}//end if
		return pageBean;
	}

	
	//添加商家的记录到个人收藏中
	public Integer addMemberBussinessCollection(SocietyJoin societyJoin) {
		// Stays null when the response is empty or cannot be parsed. A time_out reply is not
		// matched here and fails JSON parsing, so it also yields null.
		Integer memberBussinessCollectionId = null;
		String url = FileUtil.getConfigProperty(context, "addBussinessCollection");
		Map<String,String> paramsMap = new HashMap<String, String>();
		// business.id is always sent, as the text null if the id is null. Title and logo are sent
		// only when non-empty, and housingId only when a housing with an id is selected.
		paramsMap.put("business.id", String.valueOf(societyJoin.getId()));
		if(!StringUtil.isNull(societyJoin.getTitle()))
			paramsMap.put("business.title", societyJoin.getTitle());
		if(!StringUtil.isNull(societyJoin.getLogo()))
			paramsMap.put("business.logo", societyJoin.getLogo());
		// MEMBER_INFO must be non-null here, or this line throws before any request is made.
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		if(CommonConstant.HOUSING_INFO != null && CommonConstant.HOUSING_INFO.getId() != null)
			paramsMap.put("housingId", String.valueOf(CommonConstant.HOUSING_INFO.getId()));
		
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if(!StringUtil.isNull(result)) {
			JSONObject jobject;
			try {
				jobject = new JSONObject(result);
				memberBussinessCollectionId = Integer.parseInt(jobject.getString("memberCollectionId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return memberBussinessCollectionId;
	}

	/**
	 * Reports success only when the response body is exactly true; an empty, time_out or any other
	 * reply gives false.
	 */
	public boolean cancelMemberBussinessCollection(Integer memberCollectionId) {
		String url = FileUtil.getConfigProperty(context, "cancelBussinessCollection");
		Map<String,String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberCollectionId", String.valueOf(memberCollectionId));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if(!StringUtil.isNull(result)) {
			if("true".equals(result)) {
				return true;
			}
		}
		return false;
	}

	public SocietyJoinCollection isCollectionBussiness(Integer bussinessId) {
		String url = FileUtil.getConfigProperty(context, "queryBussinessIsCollection");
		// Returns null when the reply is empty, cannot be parsed or lacks isCollection. Otherwise
		// it returns an entry whose collectionId is set from mcId only when isCollection is true,
		// so callers test the id rather than the object. For example,
		// {"isCollection":"true","mcId":"7"} gives id 7, while {"isCollection":"false"} gives an
		// entry without an id.
		SocietyJoinCollection scollCollection = null;
		Map<String,String> paramsMap = new HashMap<String, String>();
		paramsMap.put("business.id", String.valueOf(bussinessId));
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if(!StringUtil.isNull(result)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				
				if(jsonObject.has("isCollection")) {
					scollCollection = new SocietyJoinCollection();
					String res = jsonObject.getString("isCollection") ;
					if("true".equals(res)) {
						scollCollection.setCollectionId(Integer.parseInt(jsonObject.getString("mcId")));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return scollCollection;
	}

}
