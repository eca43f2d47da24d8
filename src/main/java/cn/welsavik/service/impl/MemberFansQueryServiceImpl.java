/*
 * Loads a member's fans from the configured queryMemberFans endpoint and returns them as Member
 * objects ready for an alphabetical index. queryMemberFans parses the attentionList array and tags
 * each member with an index letter taken from the pinyin of its display name. It then sorts the
 * list with PinyinComparator. The Context is kept only to resolve the endpoint URL.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.pojo.Member;
import cn.welsavik.service.MemberFansQueryService;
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

public class MemberFansQueryServiceImpl implements MemberFansQueryService {

	private Context context;
	public MemberFansQueryServiceImpl(Context context) {
		this.context = context;
	}
	/**
	 * Returns null on a time_out response, and an empty list on an empty reply or an empty array.
	 * On a JSONException it returns whatever members were parsed before the failure, unsorted and
	 * without index letters.
	 */
	public List<Member> queryMemberFans(Member member) {
		String url = FileUtil.getConfigProperty(context, "queryMemberFans");
		Map<String,String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", String.valueOf(member.getMemId()));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);	
		JSONObject jsonObject;
		List<Member> memberFansList = new ArrayList<Member>();
		if(!StringUtil.isNull(result)) {
			if(result.equals("time_out")) {
				memberFansList=null;
			}else {
				try {
					jsonObject = new JSONObject(result);
					JSONArray jsonArray=jsonObject.getJSONArray("attentionList");
					if(jsonArray!=null && jsonArray.length()>0){
						for(int i=0;i<jsonArray.length();i++){
							Member member1 = new Member();
							JSONObject jObject = jsonArray.getJSONObject(i);
							member1.setMemId(jObject.getInt("replayMemberId"));
							member1.setUserName(jObject.getString("memberName"));
							member1.setNickName(jObject.getString("nickName"));
							member1.setMemberPhoto(jObject.getString("memberImage"));
							//设置用户签名
							member1.setSignature(jObject.getString("signature"));
							// isAttention is required: yes and no set the flag, and any other
							// non-empty value leaves it untouched.
							if(!StringUtil.isNull(jObject.getString("isAttention"))){
								if("yes".equals(jObject.getString("isAttention"))){
									member1.setAttention(true);
								}else if("no".equals(jObject.getString("isAttention"))){
									member1.setAttention(false);
								}
							}
							memberFansList.add(member1);
						}
						if(memberFansList.size()>0){
							CharacterParser characterParser=CharacterParser.getInstance();
							PinyinComparator pinyinComparator = new PinyinComparator();
							String nickName;
							for(int j=0;j<memberFansList.size();j++){
								// The nickname is preferred for the index letter, and the user
								// name is used when the nickname is empty.
								if(!StringUtil.isNull(memberFansList.get(j).getNickName())){
									nickName=memberFansList.get(j).getNickName();
								}else{
									nickName=memberFansList.get(j).getUserName();
								}
								
								// The first pinyin character picks the index letter: a pinyin of
								// zhang gives Z, while one starting with a digit, such as 1abc,
								// gives #. An empty pinyin makes substring throw
								// StringIndexOutOfBoundsException.
								String pinyin = characterParser.getSelling(nickName);
								//获取中文拼音的首字母，大写
								String sortString = pinyin.substring(0, 1).toUpperCase();

								//正则表达式，判断首字母是否是英文字母
								if(sortString.matches("[A-Z]")){
									memberFansList.get(j).setSignFirst(sortString.toUpperCase());
								}else{
									memberFansList.get(j).setSignFirst("#");
								}
							}
							//根据a-z进行排序源数据
							Collections.sort(memberFansList, pinyinComparator);
							return memberFansList;
						}else{
							return memberFansList;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		return memberFansList;
	}

}
