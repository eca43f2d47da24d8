/*
 * Loads the members a member follows and a paged feed of their posts from configured endpoints,
 * turning JSON replies into Member lists and PageBean objects. Both methods post a parameter map
 * with HttpRequestUtil, return null on a "time_out" reply and an empty result on an empty reply.
 * The followed list then gets a first-letter sign on each member and is sorted with
 * PinyinComparator. The feed parses each post in its own try, so one malformed post is dropped
 * without losing the page.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.pojo.CardType;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.service.MemberAttentionQueryService;
import cn.welsavik.util.CharacterParser;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.PinyinComparator;
import cn.welsavik.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**查询会员的动态、关注列表
 *
 */
public class MemberAttentionQueryServiceImpl implements MemberAttentionQueryService {

	@Override
	public List<Member> queryMemberAttention(Context context, Integer memberId) {
        // 根据配置项获取
        String url = FileUtil.getConfigProperty(context, "queryMemberAttention");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("memberId", String.valueOf(memberId)); 
        String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
        // Created after the request, so an empty reply returns this empty list while "time_out"
        // replaces it with null.
        List<Member> attentionMemberList = new ArrayList<Member>();
        if (!StringUtil.isNull(result)) {   
            if ("time_out".equals(result)) {
                attentionMemberList = null;
            } else {
                JSONObject jsonObject = null;
                JSONArray jsonArray = null; 
                try {
                    jsonObject = new JSONObject(result);  
                    jsonArray = jsonObject.getJSONArray("attentionList");  
                    if (jsonArray != null && jsonArray.length() > 0) { 
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Member member = new Member();
                            JSONObject jObject = jsonArray.getJSONObject(i);
                            // "id" is the follow record's id, stored as attentionId, while the
                            // followed member's own id comes from "replayMemberId".
                            member.setAttentionId(jObject.getInt("id"));
                            member.setMemId(jObject.getInt("replayMemberId")); 
                            member.setUserName(jObject.getString("memberName"));
                            member.setMemberPhoto(jObject.getString("memberImage"));  
                            member.setNickName(jObject.getString("nickName"));
                            member.setSignature(jObject.getString("signature"));
                            attentionMemberList.add(member);  
                        }
                        //处理关注成员List
						if(attentionMemberList!= null && attentionMemberList.size() > 0){
							CharacterParser characterParser = CharacterParser.getInstance();
							PinyinComparator pinyinComparator = new PinyinComparator();
							
							for (int i = 0; i < attentionMemberList.size(); i++) {
								//汉字转换成拼音
								String name="";
								// The nickname is preferred for the sign; the user name is used
								// only when StringUtil.isNull rejects the nickname.
								if(!StringUtil.isNull(attentionMemberList.get(i).getNickName())){
									name=attentionMemberList.get(i).getNickName();
								}else{
									name=attentionMemberList.get(i).getUserName();
								}
								String pinyin = characterParser.getSelling(name); 
								// Only the first character of the converted text is kept,
								// upper-cased; e.g. text beginning with "w" gives "W", while text
								// beginning with a digit or symbol fails the A to Z test and gets
								// "#".
								String sortString = pinyin.substring(0, 1).toUpperCase();
								// 正则表达式，判断首字母是否是英文字母
								if (sortString.matches("[A-Z]")) {
									attentionMemberList.get(i).setSignFirst(sortString.toUpperCase());
								}else{
									attentionMemberList.get(i).setSignFirst("#");
								} 
							}
							// The sort runs in place on the list that is returned, after every
							// member has its sign set.
							Collections.sort(attentionMemberList, pinyinComparator);
						} 
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return attentionMemberList;
	}

	/**查询关注成员动态
	 * 
	 */

	@Override
	public PageBean queryMemberAttentionMoving(Context context, Member member,
			Integer currentPage) {
		 String url = FileUtil.getConfigProperty(context, "queryMemberAttentionMoving");  
	        Map<String, String> paramsMap = new HashMap<String, String>();
	        // Only the member's id is sent, along with the requested page number as text.
	        paramsMap.put("memberId", String.valueOf(member.getMemId()));  
	        paramsMap.put("currentPage", String.valueOf(currentPage));  
	        String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
	        // Created up front, so an empty reply returns a PageBean with no fields set, and only
	        // "time_out" gives null.
	        PageBean pageBean = new PageBean();
	        if (!StringUtil.isNull(result)) {   
	            if ("time_out".equals(result)) {
	                pageBean = null;
	            } else {
	                JSONObject jsonObject = null;
	                List<SocietyCard> friendCardList = null;
	                JSONArray friendCardArray = null;
	                try {
	                    // allRow, totalPage and the list are read in order in one try; a missing
	                    // key skips the later ones, e.g. no "totalPage" leaves both totalPage and
	                    // the list unset.
	                    jsonObject = new JSONObject(result);
	                    pageBean.setAllRow(jsonObject.getInt("allRow"));
	                    pageBean.setTotalPage(jsonObject.getInt("totalPage"));
	                    friendCardArray = jsonObject.getJSONArray("list");  
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	                // friendCardArray stays null when the top-level parse failed, which skips item
	                // parsing entirely.
	                if (friendCardArray != null && friendCardArray.length() > 0) {
	                    friendCardList = new ArrayList<SocietyCard>();
	                    for (int i = 0; i < friendCardArray.length(); i++) { 
	                        SocietyCard societyCard = new SocietyCard();
	                        // The try sits inside the loop, so a post with a missing field is
	                        // dropped alone and the rest of the page still loads.
	                        try {
		                        JSONObject societyCardObj = friendCardArray.getJSONObject(i);
		                        // Both ids arrive as strings and are converted with
		                        // Integer.parseInt.
		                        societyCard.setId(Integer.parseInt(societyCardObj.getString("id")));
		                        societyCard.setMemberId(Integer.parseInt(societyCardObj.getString("memberId")));
		                        societyCard.setMemberName(societyCardObj.getString("memberName")); 
		                        societyCard.setNickName(societyCardObj.getString("nickName"));
		                        societyCard.setMemberSex(societyCardObj.getString("sex"));
		                        societyCard.setMemberPhoto(societyCardObj.getString("memberPhoto"));
		                        //评论卡片
		                        societyCard.setCardTitle(societyCardObj.getString("postsTitle"));
		                        societyCard.setCardContent(societyCardObj.getString("clientContent"));
		                        societyCard.setCardPicture(societyCardObj.getString("postsPicture"));
		                        societyCard.setCardPictureSize(societyCardObj.getString("pictureSize"));
		                      //浏览量、回帖数、点赞、踩、标记、发布时间
		                        if(!StringUtil.isNull(societyCardObj.getString("postsBroweCount"))){
		                            societyCard.setCardBrowseCount(societyCardObj.getInt("postsBroweCount"));
		                        }else{
		                            societyCard.setCardBrowseCount(0);
		                        }                    
		                        if(!StringUtil.isNull(societyCardObj.getString("postsAnswerCount"))){
		                            societyCard.setCardAnswerCount(societyCardObj.getInt("postsAnswerCount"));
		                        }else{
		                            societyCard.setCardAnswerCount(0);
		                        }                     
		                        if(!StringUtil.isNull(societyCardObj.getString("postsGoodCount"))){
		                            societyCard.setCardGoodCount(societyCardObj.getInt("postsGoodCount"));
		                        }else{
		                            societyCard.setCardGoodCount(0);
		                        }
		                        if(!StringUtil.isNull(societyCardObj.getString("postsStepCount"))){
		                            // The step count alone is parsed with Integer.parseInt instead
		                            // of getInt.
		                            societyCard.setCardStepCount(Integer.parseInt(societyCardObj.getString("postsStepCount")));
		                        }else{
		                            societyCard.setCardStepCount(0);
		                        }
		                        if(!StringUtil.isNull(societyCardObj.getString("postsMarkCount"))){
		                            societyCard.setPostsMarkCount(societyCardObj.getInt("postsMarkCount"));
		                        }else{
		                        	societyCard.setPostsMarkCount(0);
		                        } 
		                        societyCard.setCardAddtime(societyCardObj.getString("postsAddTime")); 
		                        societyCard.setPostsFrom(societyCardObj.getString("postsFrom"));
		                       //点赞、踩
		                        if(!StringUtil.isNull(societyCardObj.getString("alreadyGood")) && "true".equals(societyCardObj.getString("alreadyGood"))){
		                            societyCard.setAlreadyGood(true);
		                        }else{
		                            societyCard.setAlreadyGood(false);
		                        }
		                        if(!StringUtil.isNull(societyCardObj.getString("alreadyStep")) && "true".equals(societyCardObj.getString("alreadyStep"))){
		                            societyCard.setAlreadyStep(true);
		                        }else{
		                            societyCard.setAlreadyStep(false);
		                        }  
		                        //标记
		                        if(!StringUtil.isNull(societyCardObj.getString("alreadyMark")) && "true".equals(societyCardObj.getString("alreadyMark"))){
		                        	societyCard.setAlreadyMark(true);
		                        }else{
		                        	societyCard.setAlreadyMark(false);
		                        }   
		                        //卡片类型  
		                        CardType cardType = new CardType();
		                        cardType.setName(societyCardObj.getString("postsType"));
		                        societyCard.setCardType(cardType);
		                        
		                        friendCardList.add(societyCard); 
	                        } catch (JSONException e) {
	                            e.printStackTrace();
	                        } 
	                    } 
	                }
	                // The list is attached only when at least one post parsed; otherwise setList
	                // is never called and the PageBean keeps whatever list it starts with.
	                if (friendCardList != null && friendCardList.size() > 0) { 
	                    pageBean.setList(friendCardList);
	                } 
	            }
	        }
	        return pageBean;
	}
}
