/*
 * Talks to the member-centre server about the red-dot counts of new fans, visitors and notices.
 * One call fetches the counts as a JSON object and turns them into a string map; the other posts
 * the three counts back. Both build the address from a configured key through
 * FileUtil.getConfigProperty and send a string map through HttpRequestUtil.parsedResponseData, so
 * the Context given at construction is only used to read the settings.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.service.MemberNewMimService;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MemberNewMimService接口实现：会员中心红点（新增粉丝、访客、通知数量）
 */
public class MemberNewMimServiceImpl implements MemberNewMimService {
	private Context context;

	public MemberNewMimServiceImpl(Context context) {
		this.context = context;
	}

	/**
	 * Loads the member's red-dot counts: newFansNumber, newVisitorNumber and newNoticeNumber.
	 * Null on "time_out", no reply or a reply that is not read.
	 */
	@Override
	public Map<String, String> getMimRedbyMemberId(Integer memberId) {
		String url = FileUtil.getConfigProperty(context, "queryMemberMimRed");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", String.valueOf(memberId));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		// A reply that StringUtil.isNull rejects and the marker "time_out" both end here, so
		// callers get null rather than an empty map.
		if (StringUtil.isNull(result) || "time_out".equals(result)) {
			return null;
		}
		Map<String, String> resultMap = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			// getString throws when any of the three keys is missing, so one absent count makes
			// the whole result null rather than a map with gaps.
			resultMap.put("newFansNumber", jsonObject.getString("newFansNumber"));
			resultMap.put("newVisitorNumber", jsonObject.getString("newVisitorNumber"));
			resultMap.put("newNoticeNumber", jsonObject.getString("newNoticeNumber"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return resultMap;
	}

	/**
	 * Stores the member's red-dot counts as the member centre now holds them. Only the reply
	 * "success" counts.
	 */
	@Override
	public boolean updateMim(Integer memberId, Integer newFansNumber, Integer newVisitorNumber,
			Integer newNoticeNumber) {
		String url = FileUtil.getConfigProperty(context, "updateMemberMim");
		Map<String, String> paramsMap = new HashMap<String, String>();
		// String.valueOf on a null Integer gives the text "null", and that text is what gets sent
		// for any null argument.
		paramsMap.put("memberId", String.valueOf(memberId));
		paramsMap.put("newFansNumber", String.valueOf(newFansNumber));
		paramsMap.put("newVisitorNumber", String.valueOf(newVisitorNumber));
		paramsMap.put("newNoticeNumber", String.valueOf(newNoticeNumber));
		// Any other reply, including null or "time_out", gives false, so false does not tell a
		// refusal from a network failure.
		return "success".equals(HttpRequestUtil.parsedResponseData(url, paramsMap));
	}
}
