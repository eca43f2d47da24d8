/*
 * Talks to a server over HTTP to list a member's private-letter conversations, page through the
 * letters of one conversation, send a letter, and mark letters as read. Each method looks up its
 * endpoint URL by config key through the stored Context, builds a map of string parameters and
 * turns the JSON reply into PrivateLetter or PageBean objects. Every method except
 * readPrivateLetter sends the logged-in member's id from CommonConstant.MEMBER_INFO, so that
 * member info must be set before those methods are called. Where a method checks for it, a reply
 * of exactly "time_out" makes it return null, while an empty reply leaves an empty or unfilled
 * result. JSON errors are printed, and whatever was parsed before the error is returned.
 */
package cn.welsavik.service.impl;

import android.content.Context;
import android.text.TextUtils;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.PrivateLetter;
import cn.welsavik.service.MemberPrivateLetterQueryService;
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

public class MemberPrivateLetterQueryServiceImpl implements MemberPrivateLetterQueryService {
	/**
	 * Used only to read endpoint URLs from the app config.
	 */
	private Context context;

	public MemberPrivateLetterQueryServiceImpl(Context context) {
		this.context = context;
	}

	/**
	 * Builds one PrivateLetter per conversation in "sessionList". It returns null on "time_out",
	 * an empty list on an empty reply, and on a JSON error the entries added before the failing
	 * one.
	 */
	@Override
	public List<PrivateLetter> queryMemberPrivateLetter() {
		List<PrivateLetter> privateLetterList = new ArrayList<PrivateLetter>();
		String url = FileUtil.getConfigProperty(context,
				"queryMemberPrivateLetter");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		paramsMap.put("memberFrom", "android");
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result)) {
			if(result.equals("time_out")){
				// Null, as opposed to an empty list, lets a caller tell a timeout apart from
				// having no conversations.
				privateLetterList=null;
			}else{
				try {
					JSONObject jObject = new JSONObject(result);
					JSONArray PrivateLetterJsonArray = jObject
							.getJSONArray("sessionList");
					for (int i = 0; i < PrivateLetterJsonArray.length(); i++) {
						PrivateLetter privateLetter = new PrivateLetter();
						JSONObject object = PrivateLetterJsonArray
								.getJSONObject(i);
						privateLetter.setId(object.getInt("id"));
						privateLetter.setSenderId(object.getInt("memberId"));
						privateLetter
								.setSenderMemberName(object
										.getString("memberName"));
						privateLetter.setSenderNickName(object
								.getString("nickName"));
						privateLetter.setSenderPhoto(object
								.getString("memberPhoto"));
						privateLetter.setLetterContent(object
								.getString("letterContent"));
						// contentType is optional and stays unset when absent. The other keys are
						// required: a missing one makes getInt or getString throw, which ends the
						// loop early.
						if(object.has("contentType")){
							privateLetter.setContentType(object
								.getString("contentType"));}
						privateLetter.setSendTime(object.getString("sendTime"));
						// The count is first read as a string so that an empty value gives 0
						// instead of failing getInt: "" gives 0, "3" gives 3. A missing key still
						// throws.
						if ( !StringUtil.isNull(object
								.getString("unReadCount"))) {
							privateLetter.setUnReadCount(object
									.getInt("unReadCount"));
						} else {
							privateLetter.setUnReadCount(0);
						}
						privateLetter.setUnReadLSIds(object
								.getString("unReadLSIds"));
						privateLetterList.add(privateLetter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return privateLetterList;
	}

	/**
	 * Fetches one page of the letters exchanged with receiveId, which is sent as "senderId". It
	 * returns null on "time_out", or an unfilled PageBean on an empty reply.
	 */
	@Override
	public PageBean queryPrivateLetter(Integer currentPage,Integer receiveId) {
		PageBean pageBean = new PageBean();
		 String url = FileUtil.getConfigProperty(context,
		 "queryPrivateLetterList");
		 Map<String, String> paramsMap = new HashMap<String, String>();
		 paramsMap.put("senderId", String.valueOf(receiveId));
		 paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		 paramsMap.put("currentPage", String.valueOf(currentPage));
		 paramsMap.put("memberFrom", "android");
		 String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result)) {
			if ("time_out".equals(result)) {
				pageBean=null;
			} else {
				List<PrivateLetter> privateLetterList = new ArrayList<PrivateLetter>();
				try {
					JSONObject jObject = new JSONObject(result);
					pageBean.setAllRow(jObject.getInt("allRow"));
					pageBean.setTotalPage(jObject.getInt("totalPage"));
					pageBean.setCurrentPage(jObject.getInt("currentPage"));
					JSONArray PrivateLetterJsonArray = jObject
							.getJSONArray("list");
					for (int i = 0; i < PrivateLetterJsonArray.length(); i++) {
						PrivateLetter privateLetter = new PrivateLetter();
						JSONObject object = PrivateLetterJsonArray
								.getJSONObject(i);
						privateLetter.setId(object.getInt("id"));
						privateLetter.setSenderId(object.getInt("senderId"));
						privateLetter.setLetterContent(object.getString("letterContent"));
						// sendTimeTwo is used only when it is present and non-empty; otherwise the
						// send time stays unset.
						if(object.has("sendTimeTwo") && !StringUtil.isNull(object.getString("sendTimeTwo"))){
							privateLetter.setSendTime(object.getString("sendTimeTwo"));}
						if(object.has("contentType")){
							privateLetter.setContentType(object
								.getString("contentType"));}
						if(object.has("contentPicSmall")){
							privateLetter.setContentPicSmall(object.getString("contentPicSmall"));}
						// The photo is read from the top-level reply, not from the entry, so every
						// letter on the page gets the same sendPhoto.
						privateLetter.setSenderPhoto(jObject.getString("sendPhoto") );
						if(object.has("isRead")){
							privateLetter.setIsRead( object.getString("isRead"));}
						privateLetterList.add(privateLetter);
					}
					// The list is attached only after every entry parses. An error inside the loop
					// leaves the page counts set but no list.
					pageBean.setList(privateLetterList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return pageBean;
	}
	/**
	 * contentType decides how the letter is sent. "text" posts only the parameters, while
	 * "picture" and "voice" upload the files under "letterPicture" or "letterVoice". Any other
	 * value sends nothing and returns null. The result is the letter as echoed by the server, or
	 * null when the reply is empty or not valid JSON; a "time_out" reply fails to parse and so
	 * also gives null.
	 */
	@Override
	public PrivateLetter sendPrivateLetter(File [] file,Integer receiveId,String receivePhoto, String letterContent,String contentType) {
		PrivateLetter privateLetter=null;
		String url = FileUtil.getConfigProperty(context,"sendPrivateLetter");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		paramsMap.put("consigneeId", String.valueOf(receiveId));
		paramsMap.put("letterContent", letterContent);
		paramsMap.put("contentType", contentType);
		paramsMap.put("memberSendPhoto", CommonConstant.MEMBER_INFO.getMemberPhoto());
		paramsMap.put("memberConsPhoto", receivePhoto);
		paramsMap.put("memberFrom", "android");
		 String result = null;
		// TextUtils.equals accepts null, so a null contentType matches no branch and result stays
		// null.
		if (TextUtils.equals(contentType, "text")) {
			 result=HttpRequestUtil.parsedResponseData(url, paramsMap);
		}else if(TextUtils.equals(contentType, "picture")){
			 result=HttpRequestUtil.uploadFile(url, "letterPicture", file, paramsMap);
		}else if(TextUtils.equals(contentType, "voice")){
			 result=HttpRequestUtil.uploadFile(url, "letterVoice", file, paramsMap);
		}
		if(!StringUtil.isNull(result)){
			 try{
				 privateLetter = new PrivateLetter();
				 JSONObject jObject = new JSONObject(result);
				 privateLetter.setId(jObject.getInt("id"));
				 privateLetter.setSenderId(jObject.getInt("senderId"));
				 privateLetter.setLetterContent(jObject.getString("letterContent"));
				 privateLetter.setContentType(jObject.getString("contentType"));
				 privateLetter.setContentPicSmall(jObject.getString("contentPicSmall"));
				 privateLetter.setSendTime(jObject.getString("sendTime"));
			 }catch (JSONException e) {
				 e.printStackTrace();
				 // Cleared so that a half-filled letter is never returned.
				 privateLetter=null;
			}
		}
		return privateLetter;
	}
	/**
	 * Joins the ids into one parameter: {"5","9"} becomes "array:5,9", and an empty array sends
	 * just "array:". It returns true only when the reply is JSON whose "result" is "success".
	 */
	@Override
	public boolean readPrivateLetter(String[] privateLetterArray) {
		String url = FileUtil.getConfigProperty(context,"readPrivateLetter");
		Map<String, String> paramsMap = new HashMap<String, String>();
		String params="array:";
		for(int i=0;i<privateLetterArray.length;i++){
			// A comma goes before every id except the first, so the joined string has no trailing
			// comma.
			if(i!=0){
				params=params+",";
			}
			params=params+privateLetterArray[i];
		}
		paramsMap.put("batchOperatIds", params);
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if ("success".equals(jsonObject.getString("result"))) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			return false;
	}
}
