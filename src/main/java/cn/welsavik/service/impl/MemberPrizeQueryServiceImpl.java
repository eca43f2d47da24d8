/*
 * Fetches a member's prize records page by page, and the details of a single activity, turning the
 * JSON replies into Reward, PageBean and SocietyInfoActivity objects. Both methods look up their
 * endpoint URL by config key through the stored Context, send string parameters over HTTP, and
 * return null when the reply is exactly "time_out". An empty reply gives back a fresh, unfilled
 * object. On a JSON error the error is printed and the fields set before it are kept.
 * queryMemberPrize needs the logged-in member's id in CommonConstant.MEMBER_INFO.
 */
package cn.welsavik.service.impl;

import android.content.Context;
import android.text.TextUtils;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.Reward;
import cn.welsavik.pojo.SocietyInfoActivity;
import cn.welsavik.pojo.SocietyInfoCollection;
import cn.welsavik.service.MemberPrizeQueryService;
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
 * 查询会员奖品接口实现类
 */
public class MemberPrizeQueryServiceImpl implements MemberPrizeQueryService {
	/**
	 * Used only to read endpoint URLs from the app config.
	 */
	private Context context;

	public MemberPrizeQueryServiceImpl(Context context) {
		this.context = context;
	}

	/**
	 * Returns one page of prize records for the logged-in member. The page counts are set first,
	 * then the records from "list".
	 */
	@Override
	public PageBean queryMemberPrize(Integer currentPage) {
		String url = FileUtil.getConfigProperty(context, "queryMemberPrize");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		paramsMap.put("currentPage", String.valueOf(currentPage));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		PageBean pageBean=new PageBean();
		if (!StringUtil.isNull(result)){
			if(result.equals("time_out")){
				pageBean=null;
			}else{
				try {
					JSONObject jsonObject = new JSONObject(result);
					pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
					pageBean.setAllRow(jsonObject.getInt("allRow"));
					pageBean.setTotalPage(jsonObject.getInt("totalPage"));
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					// Stays null when "list" is empty, so an empty page carries a null list rather
					// than an empty one.
					List<Reward>  rewardList=null;
					if (jsonArray != null && jsonArray.length() > 0) {
						 rewardList=new ArrayList<Reward>();
						JSONObject jObject = new JSONObject();
						for (int i = 0; i < jsonArray.length(); i++) {
							jObject = jsonArray.getJSONObject(i);
							Reward reward =new Reward();
							reward.setRecodeId(jObject.getInt("id"));
							reward.setActivityId(jObject.getInt("activityId"));
							reward.setActivityType(jObject.getString("activityType"));
							reward.setActivityTitle(jObject.getString("activityTitle"));
							reward.setBusinessId(jObject.getInt("businessId"));
							reward.setBusinessName(jObject.getString("businessName"));
							reward.setBusinessAdr(jObject.getString("businessAdr"));
							// contentId is set only when prizeId is non-empty and all digits: "12"
							// gives 12, while an empty value or one containing any other
							// character, including a minus sign, leaves it unset.
							if(!TextUtils.isEmpty(jObject.getString("prizeId")) && TextUtils.isDigitsOnly(jObject.getString("prizeId"))){
								reward.setContentId(jObject.getInt("prizeId"));
							}
							reward.setPrizeName(jObject.getString("prizeName"));
							// An empty prizePrice becomes 0.0 instead of failing getDouble: ""
							// gives 0.0, "9.5" gives 9.5.
							if ( !StringUtil.isNull(jObject
									.getString("prizePrice"))) {
								reward.setPrizePrice(jObject.getDouble("prizePrice"));
							}else {
								reward.setPrizePrice(0.0);
							}
							reward.setPrizeImage(jObject.getString("prizeImage"));
							reward.setAwardTime(jObject.getString("awardTime"));
							reward.setAwardComment(jObject.getString("awardComment"));
							reward.setState(jObject.getString("state"));
							reward.setCode(jObject.getString("code"));
							reward.setAcceptTime(jObject.getString("acceptTime"));
							reward.setExpiredTime(jObject.getString("expiredTime"));
							reward.setPrizeContent(jObject.getString("prizeContent"));
							rewardList.add(reward);
						}
					}
					// This is reached only if the whole loop succeeds; an error inside it leaves
					// the page with counts but no list.
					pageBean.setList(rewardList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return pageBean;
	}
	
	/**
	 * Fetches the details of one activity by id. It returns null on "time_out", or an unfilled
	 * object when the reply is empty.
	 */
	@Override
	public SocietyInfoActivity queryActivity(Integer activityId) {
		SocietyInfoActivity sInfoActivity=new SocietyInfoActivity();
		String url=FileUtil.getConfigProperty(context,
				"queryActivity");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("activityId", String.valueOf(activityId));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result)) {
			if(result.equals("time_out")){
				sInfoActivity=null;
			}else{
				try {
					JSONObject jsonObject = new JSONObject(result);
					sInfoActivity.setId(jsonObject.getInt("id"));
					sInfoActivity.setActivityType(jsonObject.getString("activityType"));
					sInfoActivity.setInitiating(jsonObject.getString("initiating"));
					sInfoActivity.setSocietyJoinId(jsonObject
							.getInt("businessId"));
					sInfoActivity.setSocietyInfoTitle(jsonObject
							.getString("businessTitle"));
					sInfoActivity.setActivityAddress(jsonObject
							.getString("businessAddress"));
					// Without a non-empty "businessGrade" the activity is graded "ordinary".
					if ( jsonObject.has("businessGrade") && !StringUtil.isNull(jsonObject
							.getString("businessGrade")) ) {
						sInfoActivity
						.setGrade(jsonObject.getString("businessGrade"));
					}else{
						sInfoActivity
						.setGrade("ordinary");
					}
					sInfoActivity.setSocietyId(jsonObject.getInt("societyId"));
					sInfoActivity.setTitle(jsonObject.getString("title"));
					sInfoActivity.setContent(jsonObject.getString("content"));
					sInfoActivity.setBeginTime(jsonObject
							.getString("beginTime"));
					sInfoActivity.setEndTime(jsonObject.getString("endTime"));
					sInfoActivity.setStartTime(jsonObject
							.getString("startTime"));
					sInfoActivity.setStopTime(jsonObject.getString("stopTime"));
					sInfoActivity.setPubTime(jsonObject.getString("pubTime"));
					sInfoActivity.setActivityBackground(jsonObject
							.getString("activityBackground"));
					sInfoActivity.setHousingId(jsonObject
							.getInt("housingId"));
					sInfoActivity.setExchangeExpiredTime(jsonObject
							.getString("exchangeExpiredTime"));
					sInfoActivity.setIsParticipate(jsonObject.getString("isParticipate"));
					sInfoActivity.setCollection(jsonObject.getBoolean("isCollection"));
					sInfoActivity.setLotteryPlan(jsonObject.getString("lotteryPlan"));
					SocietyInfoCollection collection = new SocietyInfoCollection();
					// This uses the same digits-only check as prizeId: the collection id is set
					// only for a numeric mcId.
					if (!TextUtils.isEmpty(jsonObject.getString("mcId")) && TextUtils.isDigitsOnly(jsonObject.getString("mcId"))) {
						collection.setCollectionId(jsonObject.getInt("mcId"));
					}
					// The collection is attached even without an id, so a reply that parses this
					// far always yields a non-null collection.
					sInfoActivity.setInfoCollection(collection);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		   }
	  }
		return sInfoActivity;
	}
}
