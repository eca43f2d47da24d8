/*
 * Sends new posts, replies and like or bookmark toggles to the server and turns each response into
 * a Boolean or a SocietyCard. Each method reads its endpoint URL from config by key and builds a
 * form map from the signed-in member in CommonConstant plus fields of the given cards. Posts and
 * first-level replies go through HttpRequestUtil.uploadFile with pictures under the field
 * "postsPicture". Replies to replies and the two toggles go through parsedResponseData with no
 * files. Empty responses and JSONException end in false or null; the exception is only printed.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.service.SocietyCardAddService;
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
 * 发帖、回帖相关操作
 *
 */
public class SocietyCardAddServiceImpl implements SocietyCardAddService{
	/**
	 * Used only to look up endpoint URLs through FileUtil.getConfigProperty.
	 */
	private Context context;
	
	/**
	 * 构造函数，初始化参数
	 * @param context
	 */
	public SocietyCardAddServiceImpl(Context context){
		this.context =  context;
	}


	@Override
	public Boolean addSocietyCard(File[] file, SocietyCard societyCard) {
		String url = FileUtil.getConfigProperty(context, "addSocietyCard");
		
		Map<String, String> paramsMap = new HashMap<String, String>();
		// MEMBER_INFO is dereferenced without a check, so it must be set before any method here is
		// called or a NullPointerException follows.
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		// housingId is sent only when both the housing info and its id exist; otherwise the field
		// is left out of the form.
		if(CommonConstant.HOUSING_INFO != null && CommonConstant.HOUSING_INFO.getId() != null){
			 paramsMap.put("housingId", String.valueOf(CommonConstant.HOUSING_INFO.getId()));
		}
		// The card type must be non-null here, because its id is read directly.
		paramsMap.put("postsTypeId", String.valueOf(societyCard.getCardType().getId()));
		paramsMap.put("postsTitle", societyCard.getCardTitle());
		paramsMap.put("postsContent", societyCard.getPostsClientContent());
		paramsMap.put("postsFrom", "Android");
		
		//文件上传
		String result = HttpRequestUtil.uploadFile(url, "postsPicture", file, paramsMap);
		
		// Success needs the raw body to be exactly "true"; any other text, such as JSON or "true"
		// with surrounding spaces, gives false.
		if(!StringUtil.isNull(result)){
			if("true".equals(result)){
				return true;
			}
		}
		
		return false;
	}


	/**
	 * Replies to a theme post: themeId is the parent card's id, and unlike a new post no title or
	 * type is sent. Returns the server's echo of the reply as a new card, or null when the body is
	 * empty or its JSON cannot be parsed.
	 */
	@Override
	public SocietyCard addSocietyCardReply(File[] file,
			SocietyCard fatherSocietyCard, SocietyCard societyCard) {
		SocietyCard societyCardResult = null;
		
		String url = FileUtil.getConfigProperty(context, "addSocietyCardReply");
		
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		if(CommonConstant.HOUSING_INFO != null && CommonConstant.HOUSING_INFO.getId() != null){
			 paramsMap.put("housingId", String.valueOf(CommonConstant.HOUSING_INFO.getId()));
		}
		paramsMap.put("themeId", String.valueOf(fatherSocietyCard.getId()));
		paramsMap.put("postsContent", societyCard.getPostsClientContent());
		paramsMap.put("postsFrom", "Android");
		
		String result = HttpRequestUtil.uploadFile(url, "postsPicture", file, paramsMap);
		
		if(!StringUtil.isNull(result)){
			try {
				JSONObject jsonObject = new JSONObject(result);
				
				// All of these keys must be present in the response; getInt or getString throws
				// JSONException on a missing key.
				societyCardResult = new SocietyCard();
				societyCardResult.setId(jsonObject.getInt("id"));
				societyCardResult.setMemberId(jsonObject.getInt("memberId"));
				societyCardResult.setMemberName(jsonObject.getString("memberName"));
				societyCardResult.setNickName(jsonObject.getString("nickName"));
				societyCardResult.setMemberSex(jsonObject.getString("sex"));
				societyCardResult.setMemberPhoto(jsonObject.getString("memberPhoto"));
				societyCardResult.setCardAddtime(jsonObject.getString("postsAddTime"));
				societyCardResult.setCardPicture(jsonObject.getString("postsPicture"));
				societyCardResult.setCardPictureSize(jsonObject.getString("pictureSize"));
				
				//解析内容
				JSONArray contentJSarray = jsonObject.getJSONArray("postsContent");
				List<SocietyCard.ContentContainer> containers = new ArrayList<SocietyCard.ContentContainer>();
				for(int i = 0;i < contentJSarray.length();i++){
					JSONObject containerJson = contentJSarray.getJSONObject(i);
					
					SocietyCard.ContentContainer container = new SocietyCard.ContentContainer();
					container.type = containerJson.getString("type");
					container.value = containerJson.getString("value");
					
					if(containerJson.getString("type").equals("image")){
						container.width = containerJson.getInt("width");
						container.height = containerJson.getInt("height");
					}
					
					containers.add(container);
				}
				
				societyCardResult.setContainerList(containers);
				
				return societyCardResult;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return societyCardResult;
	}


	/**
	 * Replies to a follow post under a theme: themeId is the grandfather card's id, followId is
	 * the father card's id, and replyMemberId names the member being answered. No pictures are
	 * sent.
	 */
	@Override
	public SocietyCard addSocietyCardReplyToReple(Member replyMember,SocietyCard grandfatherSocietyCard,
			SocietyCard fatherSocietyCard, SocietyCard societyCard) {
		SocietyCard sd = null;
		
		String url = FileUtil.getConfigProperty(context, "addSocietyCardReplyToReple");
		
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		if(CommonConstant.HOUSING_INFO != null && CommonConstant.HOUSING_INFO.getId() != null){
			 paramsMap.put("housingId", String.valueOf(CommonConstant.HOUSING_INFO.getId()));
		}
		paramsMap.put("themeId", String.valueOf(grandfatherSocietyCard.getId()));
		paramsMap.put("followId", String.valueOf(fatherSocietyCard.getId()));
		// replySocietyId is added only when a society is set and its id is above zero, so an id of
		// 0 or below leaves the field out.
		if(CommonConstant.SOCIETY_INFO != null && CommonConstant.SOCIETY_INFO.getId() != null){
			if(CommonConstant.SOCIETY_INFO.getId() > 0){
				paramsMap.put("replySocietyId", String.valueOf(CommonConstant.SOCIETY_INFO.getId()));
			}
		}
		paramsMap.put("replyMemberId", String.valueOf(replyMember.getMemId()));
		paramsMap.put("postsContent", societyCard.getPostsClientContent());
		paramsMap.put("postsFrom", "Android");
		
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		
		if(!StringUtil.isNull(result)){
			try {
				JSONObject jsonObject = new JSONObject(result);
				
				sd = new SocietyCard();
				sd.setId(jsonObject.getInt("id"));
				sd.setMemberId(jsonObject.getInt("memberId"));
				sd.setNickName(jsonObject.getString("nickName"));
				// The response's replyMemberId is kept in followOrReplyId.
				sd.setFollowOrReplyId(jsonObject.getInt("replyMemberId"));
				sd.setReplyNickName(jsonObject.getString("replyNickName"));
				sd.setCardAddtime(jsonObject.getString("postsAddTime"));
				sd.setPostsClientContent(jsonObject.getString("postsContent"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return sd;
	}

	/**
	 * Same request as addSocietyCardReplyToReple, with replyId added from brotherSociety to name
	 * the sibling reply being answered.
	 */
	@Override
	public SocietyCard addSocietyCardReplyToReple2(Member replyMember, SocietyCard grandfatherSocietyCard,
			SocietyCard fatherSocietyCard, SocietyCard brotherSociety, SocietyCard societyCard) {
		SocietyCard sd = null;
		
		// Uses the same config key, and so the same endpoint, as addSocietyCardReplyToReple.
		String url = FileUtil.getConfigProperty(context, "addSocietyCardReplyToReple");
		
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		if(CommonConstant.HOUSING_INFO != null && CommonConstant.HOUSING_INFO.getId() != null){
			 paramsMap.put("housingId", String.valueOf(CommonConstant.HOUSING_INFO.getId()));
		}
		paramsMap.put("themeId", String.valueOf(grandfatherSocietyCard.getId()));
		paramsMap.put("followId", String.valueOf(fatherSocietyCard.getId()));
		if(CommonConstant.SOCIETY_INFO != null && CommonConstant.SOCIETY_INFO.getId() != null){
			if(CommonConstant.SOCIETY_INFO.getId() > 0){
				paramsMap.put("replySocietyId", String.valueOf(CommonConstant.SOCIETY_INFO.getId()));
			}
		}
		paramsMap.put("replyMemberId", String.valueOf(replyMember.getMemId()));
		paramsMap.put("postsContent", societyCard.getPostsClientContent());
		paramsMap.put("postsFrom", "Android");
		paramsMap.put("replyId", String.valueOf(brotherSociety.getId()));
		
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		
		if(!StringUtil.isNull(result)){
			try {
				JSONObject jsonObject = new JSONObject(result);
				
				sd = new SocietyCard();
				sd.setId(jsonObject.getInt("id"));
				sd.setMemberId(jsonObject.getInt("memberId"));
				sd.setNickName(jsonObject.getString("nickName"));
				sd.setFollowOrReplyId(jsonObject.getInt("replyMemberId"));
				sd.setReplyNickName(jsonObject.getString("replyNickName"));
				sd.setCardAddtime(jsonObject.getString("postsAddTime"));
				sd.setPostsClientContent(jsonObject.getString("postsContent"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return sd;
	}

	/**
	 * Both "add" and "cannel" send the same three fields; only operatType tells the server which
	 * action to take. Any other value sends an empty form.
	 */
	@Override
	public Boolean operateSocietyCardGood(String operatType,
			SocietyCard societyCard) {
		String url = FileUtil.getConfigProperty(context, "operateSocietyCardGood");
		
		Map<String, String> paramsMap = new HashMap<String, String>();
		
		// Calling equals on operatType means a null argument throws NullPointerException.
		if(operatType.equals("add")){
			paramsMap.put("operatType", operatType);
			paramsMap.put("myMId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
			paramsMap.put("themeId", String.valueOf(societyCard.getId()));
			
		}else if(operatType.equals("cannel")){
			paramsMap.put("operatType", operatType);
			paramsMap.put("myMId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
			paramsMap.put("themeId", String.valueOf(societyCard.getId()));
		}
		
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		
		if(!StringUtil.isNull(result)){
			try {
				JSONObject jsonObject = new JSONObject(result);
				
				// Success is read from the JSON field "result" as the string "true"; a missing
				// field throws JSONException and ends in false.
				if("true".equals(jsonObject.getString("result"))){
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}

	/**
	 * Same request and response pattern as operateSocietyCardGood, read from the
	 * "operateSocietyCardMark" config key.
	 */
	@Override
	public Boolean operateSocietyCardMark(String operatType,
			SocietyCard societyCard) {
		String url = FileUtil.getConfigProperty(context, "operateSocietyCardMark");
		
		Map<String, String> paramsMap = new HashMap<String, String>();
		
		if(operatType.equals("add")){
			paramsMap.put("operatType", operatType);
			paramsMap.put("myMId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
			paramsMap.put("themeId", String.valueOf(societyCard.getId()));
			
		}else if(operatType.equals("cannel")){
			paramsMap.put("operatType", operatType);
			paramsMap.put("myMId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
			paramsMap.put("themeId", String.valueOf(societyCard.getId()));
		}
		
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		
		if(!StringUtil.isNull(result)){
			try {
				JSONObject jsonObject = new JSONObject(result);
				
				if("true".equals(jsonObject.getString("result"))){
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}


}
