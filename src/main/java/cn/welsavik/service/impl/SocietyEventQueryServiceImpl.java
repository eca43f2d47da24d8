/*
 * Calls remote endpoints for society activities and lotteries and turns their JSON replies into
 * Reward, SocietyInfoActivity and PageBean objects. Each method reads its URL from configuration,
 * under a key equal to the method name, through FileUtil.getConfigProperty. It then builds a
 * string parameter map, sends it with HttpRequestUtil.parsedResponseData and parses the reply.
 * Member and society identity come from the shared static CommonConstant.MEMBER_INFO and
 * CommonConstant.SOCIETY_INFO, so these must be set before most calls. The query methods return
 * null when the reply is the text "time_out", an empty or partly filled object when the reply is
 * empty or malformed, and a filled object otherwise.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.Reward;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.pojo.SocietyInfoActivity;
import cn.welsavik.service.SocietyEventQueryService;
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

public class SocietyEventQueryServiceImpl implements SocietyEventQueryService {

	/**
	 * Used only to look up endpoint URLs from configuration; it is never changed after
	 * construction.
	 */
	private Context context ;
	
	public SocietyEventQueryServiceImpl(Context context) {
		this.context = context;
	}
	
	@Override
	public List<Reward> queryLotteryPrizeList(Integer activityID) {
		List<Reward> list = new ArrayList<Reward>();
		String url = FileUtil.getConfigProperty(context, "queryLotteryPrizeList");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("activityId", String.valueOf(activityID));
		// MEMBER_INFO is dereferenced directly, so if it is null this throws NullPointerException
		// before any request is sent.
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		// An empty reply returns the empty list, while "time_out" returns null, so callers can
		// tell a timeout apart from an activity with no prizes.
		if(!StringUtil.isNull(result)) {
			if(result.equals("time_out")) {
				list = null;
			} else {
				try {
					// The reply is expected to look like {"resultList":[{...}]}, with every listed
					// field present on each prize.
					JSONArray jsonArray = new JSONObject(result).getJSONArray("resultList");
					for(int i=0 ; i<jsonArray.length() ;i ++) {
						Reward reward = new Reward();
						JSONObject jObject =  jsonArray.getJSONObject(i);
						reward.setId(jObject.getInt("id"));
						reward.setPrizeType(jObject.getString("prizeType"));
						reward.setContentId(jObject.getInt("contentId"));
						reward.setPrizeName(jObject.getString("prizeName"));
						reward.setPrizePrice(jObject.getDouble("prizePrice"));
						reward.setPrizeImage(jObject.getString("prizeImage"));
						reward.setPrizeCount(jObject.getInt("prizeCount"));
						reward.setBusinessId(jObject.getInt("businessId"));
						reward.setProbability(jObject.getDouble("probability"));
						list.add(reward);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	@Override
	public List<HashMap<String, String>> queryLastLotteryRecord(Integer activityID) {
		String url = FileUtil.getConfigProperty(context, "queryLastLotteryRecord");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("activityId", String.valueOf(activityID));
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		if(!StringUtil.isNull(result)) {
			if("time_out".equals(result)) {
				list = null;
			} else {
				try {
					// This reply keeps its records under "list", not "resultList", and only id and
					// participateTime are copied into each map.
					JSONArray jsonArray = new JSONObject(result).getJSONArray("list");
					for(int i=0 ; i<jsonArray.length() ;i ++) {
						JSONObject jObject =  jsonArray.getJSONObject(i);
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("id", jObject.getString("id"));
						hashMap.put("participateTime", jObject.getString("participateTime"));
						list.add(hashMap);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
	

	@Override
	public boolean addParticipateRecord(Integer activityID, Integer lotteryScore, Integer prizeId,boolean isWinning) {
		String url = FileUtil.getConfigProperty(context, "addParticipateRecord");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("activityId", String.valueOf(activityID));
		paramsMap.put("lotteryScore", String.valueOf(lotteryScore));
		paramsMap.put("prizeId", String.valueOf(prizeId));
		paramsMap.put("isWinning", String.valueOf(isWinning));
		// societyId is sent only for a set society with a positive id, so a null or 0 id leaves
		// the parameter out entirely.
		if(CommonConstant.SOCIETY_INFO != null && CommonConstant.SOCIETY_INFO.getId() != null && CommonConstant.SOCIETY_INFO.getId() > 0) {
			paramsMap.put("societyId", String.valueOf(CommonConstant.SOCIETY_INFO.getId()));
		}
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if(!StringUtil.isNull(result)) {
			try {
				// get("result") is compared with equals, so only the exact string "success"
				// counts. A reply without a "result" key throws JSONException and falls through to
				// false.
				if("success".equals(new JSONObject(result).get("result"))) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// False covers an empty reply, a non-JSON reply such as "time_out" that fails to parse,
		// and any result value other than "success".
		return false;
	}

	@Override
	public Reward addAwardRecord(Integer activityID, Reward reward) {
		Reward rewardResult = null;
		String url = FileUtil.getConfigProperty(context, "addAwardRecord");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("activityId", String.valueOf(activityID));
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		paramsMap.put("memberName", CommonConstant.MEMBER_INFO.getUserName());
		paramsMap.put("nickName", CommonConstant.MEMBER_INFO.getNickName());
		paramsMap.put("memberPhone", CommonConstant.MEMBER_INFO.getPhone());
		paramsMap.put("memberRealName", CommonConstant.MEMBER_INFO.getRealName());
		paramsMap.put("businessId", String.valueOf(reward.getBusinessId()));
		paramsMap.put("prizeId", String.valueOf(reward.getId()));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		JSONObject jsonObject;
		try {
			// The reply is parsed without an emptiness check first; an empty string makes
			// JSONObject throw JSONException, and the method then returns null.
			jsonObject = new JSONObject(result);
			// The known result values "error", "success", "understock" and "resubmit" each produce
			// a Reward that carries that string in its result field. Any other value leaves
			// rewardResult null, as does a missing key, which throws in get.
			if("error".equals(jsonObject.get("result"))) {
				//中奖失败
				rewardResult = new Reward();
				rewardResult.setResult(jsonObject.getString("result"));
			} else if(!StringUtil.isNull(result) && "success".equals(jsonObject.get("result"))) {
				//中奖成功
				rewardResult = new Reward();
				// Only a successful award also carries the redemption code and the business name
				// and address. A missing one of these throws and returns null, even though the
				// server reported success.
				rewardResult.setCode(jsonObject.getString("code"));
				rewardResult.setBusinessName(jsonObject.getString("businessName"));
				// The reply key is "businessAddr", stored through setBusinessAdr.
				rewardResult.setBusinessAdr(jsonObject.getString("businessAddr"));
				rewardResult.setResult(jsonObject.getString("result"));
			} else if("understock".equals(jsonObject.get("result"))){
				rewardResult = new Reward();
				rewardResult.setResult(jsonObject.getString("result"));
			} else if("resubmit".equals(jsonObject.get("result"))){
				rewardResult = new Reward();
				rewardResult.setResult(jsonObject.getString("result"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rewardResult;
	}
	

	@Override
	public boolean addMemberAwardRecord(Integer integralNum) {
		String url = FileUtil.getConfigProperty(context, "addMemberAwardRecord");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		paramsMap.put("integralNum", String.valueOf(integralNum));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		// Unlike the other write methods, this reply is compared as raw text rather than parsed as
		// JSON, so it must be exactly "success".
		if(!StringUtil.isNull(result) && result.equals("success")) {
			return true;
		}
		return false;
	}

	@Override
	public boolean consumeIntegration(int lotteryScore) {
		String url = FileUtil.getConfigProperty(context, "consumeIntegration");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		paramsMap.put("integralNum", String.valueOf(lotteryScore));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		// Uses the same raw-text "success" check as addMemberAwardRecord, sending lotteryScore
		// under the same integralNum parameter name.
		if(!StringUtil.isNull(result) && result.equals("success")) {
			return true;
		}
		return false;
	}
	
	@Override
	public PageBean queryDoingList(Integer currentPage) {
		PageBean pageBean = new PageBean();
		List<SocietyInfoActivity> infoActivitiesList = new ArrayList<SocietyInfoActivity>();
		String url = FileUtil.getConfigProperty(context, "queryDoingList");
		Map<String,String> map = new HashMap<String,String>();
		map.put("currentPage", String.valueOf(currentPage));
		// Unlike addParticipateRecord, any non-null society id is accepted here. With no society
		// set, an empty PageBean is returned without a request, which is distinct from the null
		// returned on timeout.
		if(CommonConstant.SOCIETY_INFO != null && CommonConstant.SOCIETY_INFO.getId() != null) {
			map.put("societyId", String.valueOf(CommonConstant.SOCIETY_INFO.getId()));
		} else {
			return pageBean;
		}
		String result = HttpRequestUtil.parsedResponseData(url, map);
		if(!StringUtil.isNull(result)) {
			if("time_out".equals(result)) {
				pageBean = null; 
			} else {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					// The paging fields are read before the list, so a missing one throws and
					// leaves the PageBean without setList ever being called.
					pageBean.setAllRow(jsonObject.getInt("allRow"));
					pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
					pageBean.setTotalPage(jsonObject.getInt("totalPage"));
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					// An empty array still reaches setList below, so the page gets an empty list
					// rather than none.
					if(jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							SocietyInfoActivity infoActivity = new SocietyInfoActivity();
							JSONObject object = jsonArray.getJSONObject(i);
							infoActivity.setId(object.getInt("activityId"));
							infoActivity.setTitle(object.getString("activityTitle"));
							// The start time is stored through setBeginTime here, while
							// queryDoingDetail stores the same reply key through setStartTime.
							infoActivity.setBeginTime(object.getString("activityStartTime"));
							infoActivity.setEndTime(object.getString("activityEndTime"));		
							// getString throws if the key is absent, so the address must be
							// present. Only an empty or null value is replaced with the fallback
							// text.
							if(!StringUtil.isNull(object.getString("activityAddress"))) {
								infoActivity.setActivityAddress(object.getString("activityAddress"));
							} else {
								infoActivity.setActivityAddress("暂无！");
							}
							infoActivitiesList.add(infoActivity);
						}
					}
					pageBean.setList(infoActivitiesList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return pageBean;
	}

	@Override
	public SocietyInfoActivity queryDoingDetail(Integer activityId) {
		// A fresh object is returned even for an empty reply, so only "time_out" yields null.
		SocietyInfoActivity societyInfoActivity = new SocietyInfoActivity();
		String url = FileUtil.getConfigProperty(context, "queryDoingDetail");
		Map<String,String> paramsMap = new HashMap<String,String>();
		paramsMap.put("activityId",String.valueOf(activityId));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if(!StringUtil.isNull(result)) {
			if(result.equals("time_out")) {
				societyInfoActivity = null;
			} else {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					societyInfoActivity.setId(jsonObject.getInt("activityId"));
					societyInfoActivity.setTitle(jsonObject.getString("activityTitle"));
					societyInfoActivity.setStartTime(jsonObject.getString("activityStartTime"));
					societyInfoActivity.setEndTime(jsonObject.getString("activityEndTime"));
					societyInfoActivity.setActivityAddress(jsonObject.getString("activityAddress"));
					//内容
					JSONArray contentJSarray = jsonObject.getJSONArray("activityContent");
					List<SocietyCard.ContentContainer> containers = new ArrayList<SocietyCard.ContentContainer>();
					for (int j = 0; j < contentJSarray.length(); j++) {
						JSONObject containerJson  = contentJSarray.getJSONObject(j);
						SocietyCard.ContentContainer container = new SocietyCard.ContentContainer();
						container.type = containerJson.getString("type");
						container.value = containerJson.getString("value");
						// Width and height are read only for "image" blocks; other block types
						// keep the container's default sizes.
						if(containerJson.getString("type").equals("image")) {
							container.width = containerJson.getInt("width");
							container.height = containerJson.getInt("height");
						}
						containers.add(container);
					}
					// The block list is attached only after the whole array parses. A failure
					// leaves the id, title, times and address set but no container list.
					societyInfoActivity.setContainerList(containers);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return societyInfoActivity;
	}

	@Override
	public PageBean queryLotteryList(Integer currentPage) {
		PageBean pageBean = new PageBean();
		List<SocietyInfoActivity> infoActivitiesList = new ArrayList<SocietyInfoActivity>();
		String url = FileUtil.getConfigProperty(context, "queryLotteryList");
		Map<String,String> map = new HashMap<String,String>();
		map.put("currentPage", String.valueOf(currentPage));
		// Same society precondition as queryDoingList: with no society set, an empty page is
		// returned without a request.
		if(CommonConstant.SOCIETY_INFO != null && CommonConstant.SOCIETY_INFO.getId() != null) {
			map.put("societyId", String.valueOf(CommonConstant.SOCIETY_INFO.getId()));
		} else {
			return pageBean;
		}
		String result = HttpRequestUtil.parsedResponseData(url, map);
		if(!StringUtil.isNull(result)) {
			if("time_out".equals(result)) {
				pageBean = null; 
			} else {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					pageBean.setAllRow(jsonObject.getInt("allRow"));
					pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
					pageBean.setTotalPage(jsonObject.getInt("totalPage"));
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					if(jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							SocietyInfoActivity infoActivity = new SocietyInfoActivity();
							JSONObject object = jsonArray.getJSONObject(i);
							infoActivity.setId(object.getInt("activityId"));
							infoActivity.setTitle(object.getString("activityTitle"));
							// Lottery items carry two time pairs, begin/end and start/stop, plus
							// lotteryScore, each read from its own reply key and stored
							// separately.
							infoActivity.setBeginTime(object.getString("activityBeginTime"));
							infoActivity.setEndTime(object.getString("activityEndTime"));	
							infoActivity.setLotteryScore(object.getInt("lotteryScore"));
							infoActivity.setStartTime(object.getString("activityStartTime"));
							infoActivity.setStopTime(object.getString("activityStopTime"));		
							infoActivitiesList.add(infoActivity);
						}
					}
					// As in queryDoingList, a parse failure before this line leaves the page
					// without a list.
					pageBean.setList(infoActivitiesList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return pageBean;
	}
}
