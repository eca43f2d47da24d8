/*
 * Talks to a remote comment endpoint for one business. One method sends a paging request and turns
 * the JSON reply into a PageBean of SocietyComment objects. The other sends a new comment built
 * from the given comment plus the member stored in CommonConstant.MEMBER_INFO. Both read their
 * endpoint URL from config through FileUtil, send form parameters through HttpRequestUtil, and
 * treat the reply "time_out" specially.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyComment;
import cn.welsavik.service.SocietyCommentQueryService;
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

public class SocietyCommentQueryServiceImpl implements SocietyCommentQueryService {

	/**
	 * 查询评论列表
	 */
	@Override
	public PageBean querySocietyCommentList(Context context,
			SocietyComment societyComment, Integer currentPage) {
		String url = FileUtil.getConfigProperty(context, "querySocietyComment");
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The page number is sent as text, so a null currentPage becomes the string "null" through
		// String.valueOf.
		paramsMap.put("currentPage", String.valueOf(currentPage));
		paramsMap.put("business.id",
				String.valueOf(societyComment.getBussinessId()));
		// queryType is only sent when it is non-empty; otherwise the request carries just the page
		// and the business id.
		if (!StringUtil.isNull(societyComment.getQueryType())) {
			paramsMap.put("queryType", societyComment.getQueryType());
		}
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		// There are three outcomes: an empty reply returns this PageBean with nothing set,
		// "time_out" returns null, and any other reply is parsed as JSON.
		PageBean pageBean = new PageBean();
		List<SocietyComment> societyComments = null;
		if (!StringUtil.isNull(result)) {
			if (result.equals("time_out")) {
				pageBean = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					pageBean.setAllRow(jsonObject.getInt("allRow"));
					pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
					pageBean.setTotalPage(jsonObject.getInt("totalPage"));
					// A missing "list" key already throws at getJSONArray, so this guard only
					// matters for an empty array, which leaves the list unset.
					if (jsonArray != null && jsonArray.length() > 0) {
						societyComments = new ArrayList<SocietyComment>();
						for (int i = 0; i < jsonArray.length(); i++) {
							SocietyComment sComment = new SocietyComment();
							JSONObject jObject = jsonArray.getJSONObject(i);
							sComment.setId(jObject.getInt("id"));
							sComment.setCommentTime(jObject
									.getString("commentTime"));
							sComment.setCommentScore(jObject
									.getInt("commentScore"));
							sComment.setComment(jObject.getString("comment"));
							sComment.setMemberId(jObject.getInt("memberId"));
							sComment.setCommentUserSex(jObject
									.getString("memberSex"));
							sComment.setCommentUser(jObject
									.getString("commentUser"));
							societyComments.add(sComment);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The list is only attached when it holds at least one comment, so callers see no
				// list rather than an empty one.
				if (societyComments != null && societyComments.size() > 0) {
					pageBean.setList(societyComments);
				}
			}
		}
		return pageBean;
	}

	/**
	 * 添加评论
	 */
	@Override
	public boolean addSocietyComment(Context context, SocietyComment societyComment) {
		String url = FileUtil.getConfigProperty(context, "addSocietyComment");
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The author's identity comes from the shared CommonConstant.MEMBER_INFO, not from the
		// passed comment, so it must be filled in before this call. Only the text, score and
		// business id come from the argument.
		paramsMap.put("societyComment.comment", societyComment.getComment());
		paramsMap.put("societyComment.commentScore",
				String.valueOf(societyComment.getCommentScore()));
		paramsMap.put("societyComment.memberId",
				String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		// The display name prefers the nickname and falls back to the user name when the nickname
		// is empty.
		if (!StringUtil.isNull(CommonConstant.MEMBER_INFO.getNickName())) {
			paramsMap.put("societyComment.commentUser",
					String.valueOf(CommonConstant.MEMBER_INFO.getNickName()));
		} else {
			paramsMap.put("societyComment.commentUser",
					String.valueOf(CommonConstant.MEMBER_INFO.getUserName()));
		}
		paramsMap.put("societyComment.commentPhoto",
				String.valueOf(CommonConstant.MEMBER_INFO.getMemberPhoto()));
		paramsMap.put("societyComment.business.id",
				String.valueOf(societyComment.getBussinessId()));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		// Any non-empty response other than "time_out" counts as success; its content is not inspected.
		return StringUtil.isNull(result) || result.equals("time_out") ? false : true;
	}

}
