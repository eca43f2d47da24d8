/*
 * Client-side calls for finding and adding friends. Each method looks up its endpoint in the
 * config by key, builds a map of string parameters, posts it through HttpRequestUtil and turns the
 * text reply into beans or status strings. The logged-in member's id is read from
 * CommonConstant.MEMBER_INFO, so that must be set before any method that uses it, or the call
 * fails with a NullPointerException. Paged replies go through parseMemberPage, and each member
 * object goes through parseMember, which the shake lookup also uses.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.MemberMessageRelation;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.service.MemberFriendsAddService;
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
 * MemberFriendsAddService接口实现：好友申请、附近的人、摇一摇、精确查找
 */
public class MemberFriendsAddServiceImpl implements MemberFriendsAddService {
	/**
	 * Used here only to read endpoint URLs from the config.
	 */
	private Context context;

	public MemberFriendsAddServiceImpl(Context context) {
		this.context = context;
	}

	/**
	 * Marks the applies of member id to the logged-in member as read. Only the reply "success"
	 * counts.
	 */
	@Override
	public boolean addReadRelation(Integer id) {
		String url = FileUtil.getConfigProperty(context, "addReadRelation");
		Map<String, String> paramsMap = new HashMap<String, String>();
		// String.valueOf on a null Integer gives the text "null", and that text is sent as it is.
		paramsMap.put("memberId", String.valueOf(id));
		paramsMap.put("replyMemberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		return "success".equals(HttpRequestUtil.parsedResponseData(url, paramsMap));
	}

	/**
	 * Loads one page of members near the member's lat/lng. Returns null on "time_out"; the list
	 * stays null when nothing is found.
	 */
	@Override
	public PageBean queryNearbyList(Member member, Integer pageNo) {
		String url = FileUtil.getConfigProperty(context, "queryNearbyMemberList");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", String.valueOf(member.getMemId()));
		paramsMap.put("lat", String.valueOf(member.getLat()));
		paramsMap.put("lng", String.valueOf(member.getLng()));
		paramsMap.put("currentPage", String.valueOf(pageNo));
		return parseMemberPage(HttpRequestUtil.parsedResponseData(url, paramsMap));
	}

	/**
	 * Sends a friend apply and returns the reply as it came ("success" when sent), or null when
	 * there was no reply.
	 */
	@Override
	public String addFriendApply(Integer toMemberId, String pleaApplyFriendMsg) {
		String url = FileUtil.getConfigProperty(context, "addFriendApply");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		paramsMap.put("replyMemberId", String.valueOf(toMemberId));
		paramsMap.put("applyDesc", pleaApplyFriendMsg);
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		// Only an empty or missing reply becomes null; any other text passes through unchanged,
		// "time_out" included, so callers must check for it themselves.
		return StringUtil.isNull(result) ? null : result;
	}

	/**
	 * Asks for a member who shook at the same time. Returns null on "time_out" or no reply, and a
	 * Member without id when nobody was found.
	 */
	@Override
	public Member queryFriendShake() {
		String url = FileUtil.getConfigProperty(context, "queryFriendShake");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (StringUtil.isNull(result) || "time_out".equals(result)) {
			return null;
		}
		// A reply without memberId returns this empty Member. So does a reply that is not valid
		// JSON or that lacks memberName, because the assignment from parseMember never happens.
		Member member = new Member();
		try {
			JSONObject object = new JSONObject(result);
			if (object.has("memberId")) {
				member = parseMember(object);
				// These three fields are read only for the shake result; the list parsers leave
				// them unset.
				member.setRealName(object.optString("realName"));
				member.setCity(object.optString("city"));
				member.setBorough(object.optString("borough"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return member;
	}

	/**
	 * Looks members up by phone or user name (whichever member carries), optionally by area and
	 * sort. Returns null on "time_out"; the list stays null when nothing is found.
	 */
	@Override
	public PageBean queryFriendListBy(Integer pageNo, Member member, String area, String sort) {
		String url = FileUtil.getConfigProperty(context, "queryMemberListBy");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("currentPage", String.valueOf(pageNo));
		// Each filter is added only when it is non-empty, so a blank field leaves its key out of
		// the request entirely, and phone and userName are both sent when both are set.
		if (!StringUtil.isNull(member.getPhone())) {
			paramsMap.put("phone", member.getPhone());
		}
		if (!StringUtil.isNull(member.getUserName())) {
			paramsMap.put("userName", member.getUserName());
		}
		if (!StringUtil.isNull(area)) {
			paramsMap.put("area", area);
		}
		if (!StringUtil.isNull(sort)) {
			paramsMap.put("sort", sort);
		}
		return parseMemberPage(HttpRequestUtil.parsedResponseData(url, paramsMap));
	}

	/**
	 * Accept and refuse differ only in the config key; both send the apply id, the applicant and
	 * the logged-in member.
	 */
	@Override
	public String successFriendApply(MemberMessageRelation applyInfo) {
		return answerFriendApply("successFriendApply", applyInfo);
	}

	@Override
	public String refuseFriendApply(MemberMessageRelation applyInfo) {
		return answerFriendApply("refuseFriendApply", applyInfo);
	}

	/**
	 * Unlike answerFriendApply, this sends only the apply id and no member ids.
	 */
	@Override
	public String ignoreFriendApply(Integer applyId) {
		String url = FileUtil.getConfigProperty(context, "ignoreFriendApply");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("friendApplyId", String.valueOf(applyId));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		return StringUtil.isNull(result) ? null : result;
	}

	/**
	 * Accepts or refuses an apply; returns the reply as it came ("success", "time_out", ...), or
	 * null when there was no reply.
	 */
	private String answerFriendApply(String key, MemberMessageRelation applyInfo) {
		String url = FileUtil.getConfigProperty(context, key);
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The relation's own id is sent as friendApplyId, and its memberId is sent as the
		// applicant.
		paramsMap.put("friendApplyId", String.valueOf(applyInfo.getId()));
		paramsMap.put("memberId", String.valueOf(applyInfo.getMemberId()));
		paramsMap.put("replyMemberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		return StringUtil.isNull(result) ? null : result;
	}

	/**
	 * Shared by the nearby search and the lookup search. An empty or missing reply gives a
	 * PageBean with nothing set, "time_out" gives null, and malformed JSON gives a PageBean filled
	 * up to the field that failed. For example, a reply with allRow 0 and an empty list sets the
	 * three counts but leaves the list null.
	 */
	private PageBean parseMemberPage(String result) {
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
					// An empty array leaves the list unset rather than empty, so callers have to
					// check for null.
					if (jsonArray.length() > 0) {
						List<Member> list = new ArrayList<Member>();
						for (int i = 0; i < jsonArray.length(); i++) {
							list.add(parseMember(jsonArray.getJSONObject(i)));
						}
						pageBean.setList(list);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return pageBean;
	}

	private Member parseMember(JSONObject object) throws JSONException {
		Member member = new Member();
		// getInt and getString throw when memberId or memberName is missing, and that aborts the
		// whole page in parseMemberPage; the other fields use optString and default to empty text.
		member.setMemId(object.getInt("memberId"));
		member.setUserName(object.getString("memberName"));
		member.setNickName(object.optString("nickName"));
		member.setMemberPhoto(object.optString("memberPhoto"));
		member.setSignature(object.optString("signature"));
		member.setSex(object.optString("sex"));
		member.setLat(object.optString("lat"));
		member.setLng(object.optString("lng"));
		return member;
	}
}
