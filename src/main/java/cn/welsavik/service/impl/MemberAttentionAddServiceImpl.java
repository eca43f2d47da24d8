/*
 * Follows and unfollows other members through configured endpoints and reports the resulting
 * relationship in a fresh Member object. The Context is passed into each call rather than stored.
 * A "time_out" reply yields null, an empty reply yields a Member with no relationship fields set,
 * and otherwise attention and relationShip are set from the reply.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.Member;
import cn.welsavik.service.MemberAttentionAddService;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**会员加关注
 *
 */


public class MemberAttentionAddServiceImpl implements MemberAttentionAddService {

	/**
	 *加关注
	 */
	@Override
	public Member memberAddAttention(Context context, Integer memberId,Integer relpyMemberId) {
	    Member member = new Member();
	    // 根据配置项获取
	    String url = FileUtil.getConfigProperty(context, "memberAddAttention");
	    Map<String, String> map = new HashMap<String, String>(); 
	    map.put("memberId", String.valueOf(memberId)); 
	    // The follower's user name comes from the shared CommonConstant.MEMBER_INFO, while the
	    // follower id comes from the memberId argument.
	    map.put("memberName", String.valueOf(CommonConstant.MEMBER_INFO.getUserName()));  
	    map.put("replyMemberId", String.valueOf(relpyMemberId));  
	    String result = HttpRequestUtil.parsedResponseData(url, map); 
	    if (!StringUtil.isNull(result)) {   
	        if ("time_out".equals(result)) { 
	            member = null;
	        } else {  
	            try {
	                JSONObject jsonObject = new JSONObject(result);
	                // The reply is JSON whose "result" field holds the string "true" on success;
	                // attentionId is copied only when present, and it is the value
	                // memberCancelAttention takes.
	                if (jsonObject.getString("result").equals("true")) { //true："已关注"
	                	member.setAttention(true);
	                	member.setRelationShip("attention");
	                	if(jsonObject.has("attentionId")){
	                		Integer attentionId=jsonObject.getInt("attentionId"); 
	                		member.setAttentionId(attentionId);
	                	}
	                } else {
	                	member.setAttention(false);	  
	                	member.setRelationShip("noRelation");
	                }
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return member;
	}
	/**
	 * 取消关注
	 * @param context
	 * @param attentionId
	 * @return
	 */
	@Override
    public Member memberCancelAttention(Context context, Integer attentionId) {
        Member member = new Member();
        // 根据配置项获取
        String url = FileUtil.getConfigProperty(context, "memberCancelAttention");
        Map<String, String> map = new HashMap<String, String>(); 
        map.put("attentionId", String.valueOf(attentionId)); 
        String result = HttpRequestUtil.parsedResponseData(url, map); 
        if (!StringUtil.isNull(result)) {   
            if ("time_out".equals(result)) { 
            	member = null;
            } else {  
            	// Unlike the follow reply, this reply is compared as plain text, not parsed as
            	// JSON; anything other than "true" leaves the member marked as still followed.
            	if(result.equals("true")){ //true:"取消关注成功"
            		member.setAttention(false);	
                	member.setRelationShip("noRelation");
            	}else{
            		member.setAttention(true);	
                	member.setRelationShip("attention");
            	} 
            } 
        }
        return member;
    }
	
}
