/*
 * Client-side calls for daily sign-in, sign activities and sign prizes. Each method reads its
 * endpoint from the config through the passed Context, posts string parameters through
 * HttpRequestUtil and maps the text reply to a bean, a map or a flag. The bare replies "time_out"
 * and "noResult" are carried through as the resultState of the returned bean where a bean is
 * returned. Methods that read CommonConstant.MEMBER_INFO need a logged-in member to be set first.
 * Prize rows in both the single and the paged prize queries are filled by parseSignMemberPrize.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SignActivity;
import cn.welsavik.pojo.SignActivityPrize;
import cn.welsavik.pojo.SignMemberNotes;
import cn.welsavik.pojo.SignMemberPrize;
import cn.welsavik.pojo.SignPrizeBusiness;
import cn.welsavik.service.MemberIntegrationQueryService;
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
 * MemberIntegrationQueryService接口实现：签到、签到活动与签到奖品
 */
public class MemberIntegrationQueryServiceImpl implements MemberIntegrationQueryService {

	/**
	 * Loads the sign activity of the area/borough with the member's sign notes and prizes. The
	 * state is "time_out", "noResult" or "success"; null when there was no reply or it could not
	 * be read.
	 */
	@Override
	public SignActivity querySignActivity(Context context, SignActivity signActivity) {
		String url = FileUtil.getConfigProperty(context, "querySignActivity");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		// Area and borough ids are optional, and a null one is left out of the request rather than
		// sent as "null".
		if (signActivity.getAreaId() != null) {
			paramsMap.put("areaId", String.valueOf(signActivity.getAreaId()));
		}
		if (signActivity.getBoroughId() != null) {
			paramsMap.put("boroughId", String.valueOf(signActivity.getBoroughId()));
		}
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (StringUtil.isNull(result)) {
			return null;
		}
		SignActivity activity = new SignActivity();
		// Checked before any JSON parsing because these replies are bare words, not JSON.
		if ("time_out".equals(result) || "noResult".equals(result)) {
			activity.setResultState(result);
			return activity;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Required fields use getInt and getString, so a missing one throws and the whole
			// method returns null.
			activity.setId(jsonObject.getInt("id"));
			activity.setName(jsonObject.getString("name"));
			activity.setStartTime(jsonObject.getString("startTime"));
			activity.setEndTime(jsonObject.getString("endTime"));
			// Without notes the member has not signed in this activity yet.
			JSONObject notesObj = jsonObject.optJSONObject("signMemberNotes");
			if (notesObj != null) {
				SignMemberNotes notes = new SignMemberNotes();
				notes.setId(notesObj.getInt("id"));
				notes.setSignDay(notesObj.getInt("signDay"));
				notes.setSignTime(notesObj.optString("signTime"));
				notes.setEndSignTime(notesObj.optString("endSignTime"));
				// The notes and every prize take the activity id from the parsed activity, not
				// from their own nested objects.
				notes.setSignActivityId(activity.getId());
				activity.setSignMemberNotes(notes);
			}
			List<SignActivityPrize> prizeList = new ArrayList<SignActivityPrize>();
			// getJSONArray makes prizeList required: without it the method returns null, while an
			// empty array gives an empty prize list.
			JSONArray jsonArray = jsonObject.getJSONArray("prizeList");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				SignActivityPrize prize = new SignActivityPrize();
				prize.setId(object.getInt("id"));
				prize.setSignActivityId(activity.getId());
				prize.setSignDays(object.getInt("signDays"));
				prize.setSignPrizeName(object.getString("signPrizeName"));
				prize.setSignPrizeNum(object.getInt("signPrizeNum"));
				prize.setSignPrizePicture(object.optString("signPrizePicture"));
				prize.setSignMemberIsAcceptState(object.optString("signMemberIsAcceptState"));
				// memberSignPrizeId is read as a number only when optString gives non-empty text,
				// so a missing key leaves the prize without that id.
				if (!StringUtil.isNull(object.optString("memberSignPrizeId"))) {
					prize.setMemberSignPrizeId(object.getInt("memberSignPrizeId"));
				}
				prizeList.add(prize);
			}
			activity.setSignActivityPrizeList(prizeList);
			activity.setResultState("success");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return activity;
	}

	/**
	 * Loads one prize the member won (by its memberSignPrizeId, as the prize screens pass it). The
	 * state is "time_out", "noResult" or "success"; null when there was no reply.
	 */
	@Override
	public SignMemberPrize queryMemberSignPrizeInfo(Context context, Integer memberSignPrizeId) {
		String url = FileUtil.getConfigProperty(context, "queryMemberSignPrizeInfo");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberSignPrizeId", String.valueOf(memberSignPrizeId));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (StringUtil.isNull(result)) {
			return null;
		}
		SignMemberPrize prize = new SignMemberPrize();
		if ("time_out".equals(result) || "noResult".equals(result)) {
			prize.setResultState(result);
			return prize;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			// parseSignMemberPrize fills the fields shared with the paged list; prizeAddress and
			// the business list are read only here.
			parseSignMemberPrize(prize, jsonObject);
			prize.setPrizeAddress(jsonObject.optString("prizeAddress"));
			List<SignPrizeBusiness> businessList = new ArrayList<SignPrizeBusiness>();
			// optJSONArray lets the list be missing; the loop condition then skips it, and an
			// empty list is still set.
			JSONArray jsonArray = jsonObject.optJSONArray("businessList");
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				SignPrizeBusiness business = new SignPrizeBusiness();
				business.setBusinessId(object.getInt("businessId"));
				business.setBusinessName(object.getString("businessName"));
				business.setBusinessAddress(object.optString("businessAddress"));
				// Both coordinates must be non-empty before either is read; getDouble throws on
				// non-numeric text, and that turns the whole reply into "noResult".
				if (!StringUtil.isNull(object.optString("businessLat"))
						&& !StringUtil.isNull(object.optString("businessLng"))) {
					business.setBusinessLat(object.getDouble("businessLat"));
					business.setBusinessLng(object.getDouble("businessLng"));
				}
				businessList.add(business);
			}
			prize.setSignPrizeBusinesseList(businessList);
			prize.setResultState("success");
		} catch (JSONException e) {
			e.printStackTrace();
			// Unlike querySignActivity, a parse failure still returns the bean, marked "noResult",
			// with whatever fields were set before the failure.
			prize.setResultState("noResult");
		}
		return prize;
	}

	/**
	 * Loads one page of the prizes a member won (the prize list screen passes the member id and
	 * the page). Returns null on "time_out"; the list stays null when there are none, and the result
	 * state is then "noResult" ("success" with prizes).
	 */
	@Override
	public PageBean queryMemberSignPrizePageBean(Context context, Integer memberId, Integer pageNo) {
		String url = FileUtil.getConfigProperty(context, "queryMemberSignPrizeList");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", String.valueOf(memberId));
		paramsMap.put("currentPage", String.valueOf(pageNo));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		// An empty or missing reply returns this PageBean with no counts, no list and no
		// resultState set.
		PageBean pageBean = new PageBean();
		if (!StringUtil.isNull(result)) {
			if ("time_out".equals(result)) {
				pageBean = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					pageBean.setAllRow(jsonObject.getInt("allRow"));
					pageBean.setTotalPage(jsonObject.getInt("totalPage"));
					pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					if (jsonArray.length() > 0) {
						List<SignMemberPrize> list = new ArrayList<SignMemberPrize>();
						for (int i = 0; i < jsonArray.length(); i++) {
							SignMemberPrize prize = new SignMemberPrize();
							parseSignMemberPrize(prize, jsonArray.getJSONObject(i));
							list.add(prize);
						}
						pageBean.setList(list);
					}
					// 奖品列表页按此状态显示列表或无结果
					pageBean.setResultState(jsonArray.length() > 0 ? "success" : "noResult");
				} catch (JSONException e) {
					e.printStackTrace();
					pageBean.setResultState("noResult");
				}
			}
		}
		return pageBean;
	}

	/**
	 * Signs the member in today. The reply's code becomes "result": 1 or 2 (signed; 2 when the day
	 * before was missed) give "success", 3 gives "signBefore", anything else "error";
	 * balancesNum and signNum are copied as they come. Null on "time_out" or no reply.
	 */
	@Override
	public Map<String, String> addSign(Context context) {
		String url = FileUtil.getConfigProperty(context, "addSign");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		// housingId is sent only when a housing with an id is set; otherwise the sign is posted
		// with the member id alone.
		if (CommonConstant.HOUSING_INFO != null && CommonConstant.HOUSING_INFO.getId() != null) {
			paramsMap.put("housingId", String.valueOf(CommonConstant.HOUSING_INFO.getId()));
		}
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (StringUtil.isNull(result) || "time_out".equals(result)) {
			return null;
		}
		Map<String, String> signMap = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Example: the reply {"result":"2","balancesNum":"15","signNum":"3"} yields result
			// success, balancesNum 15 and signNum 3. If balancesNum or signNum is missing, the
			// catch overwrites "success" with "error".
			String code = jsonObject.getString("result");
			if ("1".equals(code) || "2".equals(code)) {
				signMap.put("result", "success");
				signMap.put("balancesNum", jsonObject.getString("balancesNum"));
				signMap.put("signNum", jsonObject.getString("signNum"));
			} else if ("3".equals(code)) {
				signMap.put("result", "signBefore");
			} else {
				signMap.put("result", "error");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			signMap.put("result", "error");
		}
		return signMap;
	}

	/**
	 * Saves the prize the member takes; returns the new memberSignPrizeId, or null when the reply
	 * is not a number.
	 */
	@Override
	public Integer saveMemberSignPrize(SignMemberPrize signMemberPrize, Context context) {
		String url = FileUtil.getConfigProperty(context, "saveMemberSignPrize");
		Map<String, String> paramsMap = new HashMap<String, String>();
		// All four values go through String.valueOf, so a null one is sent as the text "null".
		paramsMap.put("memberId", String.valueOf(signMemberPrize.getMemberId()));
		paramsMap.put("signActivityId", String.valueOf(signMemberPrize.getSignActivityId()));
		paramsMap.put("prizeId", String.valueOf(signMemberPrize.getPrizeId()));
		paramsMap.put("prizeNum", String.valueOf(signMemberPrize.getPrizeNum()));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		// The reply must be all digits: "42" gives 42, while "time_out", "-1" or an empty reply
		// give null. A digit run beyond the int range makes Integer.valueOf throw
		// NumberFormatException, and nothing here catches it.
		if (!StringUtil.isNull(result) && result.matches("\\d+")) {
			return Integer.valueOf(result);
		}
		return null;
	}

	/**
	 * Saves today's sign in the activity: updates the notes with the given id, or starts notes
	 * for the given activity. Only the reply "success" counts.
	 */
	@Override
	public boolean saveMemberSignNotes(Context context, SignMemberNotes signMemberNotes) {
		String url = FileUtil.getConfigProperty(context, "saveMemberSignNotes");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		if (signMemberNotes.getId() != null) {
			paramsMap.put("id", String.valueOf(signMemberNotes.getId()));
		}
		if (signMemberNotes.getSignActivityId() != null) {
			paramsMap.put("signActivityId", String.valueOf(signMemberNotes.getSignActivityId()));
		}
		return "success".equals(HttpRequestUtil.parsedResponseData(url, paramsMap));
	}

	/**
	 * Asks whether the member signed today: reply "1" gives isSign "true", "0" gives "false".
	 * Null on "time_out" or no reply, an empty map on any other reply.
	 */
	@Override
	public Map<String, String> queryIsSign(Context context) {
		String url = FileUtil.getConfigProperty(context, "queryIsSign");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (StringUtil.isNull(result) || "time_out".equals(result)) {
			return null;
		}
		Map<String, String> isSignMap = new HashMap<String, String>();
		// Only the exact texts count. Any other reply, such as "noResult", yields an empty map, so
		// a missing isSign key means something different from "false".
		if ("1".equals(result)) {
			isSignMap.put("isSign", "true");
		} else if ("0".equals(result)) {
			isSignMap.put("isSign", "false");
		}
		return isSignMap;
	}

	/**
	 * Shared by the single and the paged prize queries. id, prizeName and state are required and
	 * throw when absent, while the other fields default to empty text through optString.
	 */
	private void parseSignMemberPrize(SignMemberPrize prize, JSONObject object) throws JSONException {
		prize.setId(object.getInt("id"));
		prize.setPrizeName(object.getString("prizeName"));
		prize.setPrizePicture(object.optString("prizePicture"));
		prize.setState(object.getString("state"));
		prize.setCode(object.optString("code"));
		prize.setAcceptPrizeTime(object.optString("acceptPrizeTime"));
	}
}
