/*
 * Fetches member data from a backend and turns the JSON replies into Member objects, sometimes
 * with an attached Housing. Covered calls are account login, QQ and Sina quick login, profile and
 * detail lookup, the signed-in user's own profile, activity counters and today's visit count. Each
 * method reads an endpoint URL from configuration through FileUtil.getConfigProperty, fills a
 * String-to-String parameter map, sends it through HttpRequestUtil.parsedResponseData and copies
 * fields out of the returned JSON. Shared state lives in the static fields of CommonConstant: the
 * login can copy stored channel and user ids into it, and the own-profile query creates or
 * overwrites HOUSING_INFO. Several methods read MEMBER_INFO, SOCIETY_INFO or HOUSING_INFO, so they
 * only send those ids once earlier calls have set them.
 */
package cn.welsavik.service.impl;

import android.content.Context;
import android.content.SharedPreferences;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.Housing;
import cn.welsavik.pojo.Member;
import cn.welsavik.service.MemberQueryService;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户查询/获取信息
 */
public class MemberQueryServiceImpl implements MemberQueryService{

	/**
	 * Used both to look up endpoint URLs and to open SharedPreferences, so it must be a valid
	 * Android Context for the life of this service.
	 */
	private Context context;

	public MemberQueryServiceImpl(Context context){
		this.context = context;
	}

	@Override
	public Member queryMemberInfo(Member member) {

		// Starts as an empty Member, so an empty reply, or one whose result flag is not "success",
		// returns this blank object rather than null; only "time_out" or a JSONException yields
		// null.
		Member queryMem = new Member();
		// 登录时需要的 url地址
		String url = FileUtil.getConfigProperty(context, "memberLogin");
		// 参数封装在 map集合中
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("member.userName", member.getUserName());
		paramsMap.put("member.password", member.getPassword());

		// The in-memory ids take priority; when either is missing, both are read from the
		// "channel_user_id" preferences file. Stored values are copied back into CommonConstant,
		// so later calls in this class see them without touching preferences again.
		if(!StringUtil.isNull(CommonConstant.CHANNEL_ID) && !StringUtil.isNull(CommonConstant.USER_ID)){
			paramsMap.put("channelId", CommonConstant.CHANNEL_ID);
			paramsMap.put("userId", CommonConstant.USER_ID);
		}else {
			SharedPreferences sharedPreferences = context.getSharedPreferences("channel_user_id", Context.MODE_PRIVATE);
			String channelId = sharedPreferences.getString("channel_id", "");
			String userId = sharedPreferences.getString("user_id", "");
			// Both stored ids must be present, otherwise neither is sent; for example a stored
			// channel id with an empty user id adds nothing to the map.
			if(!StringUtil.isNull(channelId) && !StringUtil.isNull(userId)){
				paramsMap.put("channelId", channelId);
				paramsMap.put("userId", userId);
				CommonConstant.CHANNEL_ID = channelId;
				CommonConstant.USER_ID = userId;
			}
		}
		// 经纬度
		if(!StringUtil.isNull(member.getLat()) && !StringUtil.isNull(member.getLng())){
			paramsMap.put("lat", member.getLat());
			paramsMap.put("lng", member.getLng());
		}

		// 判断登录来源
		paramsMap.put("memberFrom", "android");

		// 发送请求返回数据
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		// Three outcomes follow: an empty reply keeps the blank Member, the literal "time_out"
		// reply returns null, and anything else is parsed as JSON.
		if(!StringUtil.isNull(result)){

			if("time_out".equals(result)){
				queryMem = null;
			}else{

				try {
					JSONObject jsonObject = new JSONObject(result);
					// getString throws JSONException when the "result" key is absent, which sends
					// control to the catch block and makes the method return null.
					String flag = jsonObject.getString("result");
					if((!StringUtil.isNull(flag)) && flag.equals("success")){

						Housing housing = new Housing();

						// Integer.valueOf throws NumberFormatException on a non-numeric memberId;
						// that exception is not a JSONException, so it escapes this method to the
						// caller instead of turning into a null return.
						queryMem.setMemId(Integer.valueOf(jsonObject.getString("memberId")));
						queryMem.setUserName(jsonObject.getString("memberName"));
						queryMem.setPassword(jsonObject.getString("password"));
						queryMem.setNickName(jsonObject.getString("memberNickName"));
						queryMem.setPhone(jsonObject.getString("memberPhone"));
						queryMem.setEmail(jsonObject.getString("memberEmail"));
						queryMem.setSex(jsonObject.getString("memberSex"));

						// The memberBalance key must exist because getString throws when it is
						// absent; an empty value falls back to a balance of 0 instead of being
						// parsed.
						if(!StringUtil.isNull(jsonObject.getString("memberBalance"))){
							queryMem.setBalance(Integer.valueOf(jsonObject.getString("memberBalance")));
						}else{
							queryMem.setBalance(0);
						}

						queryMem.setBalancesNum(jsonObject.getString("memberBalanceNum"));
						// Keys wrapped in has() are optional. The unguarded ones, such as borough,
						// settledArea, settledAreaId and updateInfoState, must be present, or the
						// JSONException makes the whole login return null.
						if(jsonObject.has("memberPhoto") && (!StringUtil.isNull(jsonObject.getString("memberPhoto")))){
							queryMem.setMemberPhoto(jsonObject.getString("memberPhoto"));
						}

						if(jsonObject.has("province") && !StringUtil.isNull(jsonObject.getString("province"))){
							housing.setProvinceName(jsonObject.getString("province"));
						}
						if(jsonObject.has("city") && !StringUtil.isNull(jsonObject.getString("city"))){
							housing.setCityName(jsonObject.getString("city"));
						}
						if(jsonObject.has("cityId") && !StringUtil.isNull(jsonObject.getString("cityId"))){
							// org.json getInt also accepts numeric strings, so a cityId sent as
							// "12" still becomes the integer 12.
							housing.setCityId(jsonObject.getInt("cityId"));
						}

						housing.setBoroughName(jsonObject.getString("borough"));
						if(jsonObject.has("boroughId") && !StringUtil.isNull(jsonObject.getString("boroughId"))){
							housing.setBoroughId(jsonObject.getInt("boroughId"));
						}
						housing.setArea(jsonObject.getString("settledArea"));
						if(!StringUtil.isNull(jsonObject.getString("settledAreaId"))){
							 housing.setAreaId(jsonObject.getInt("settledAreaId"));
						}
						if(jsonObject.has("settledHousing") && !StringUtil.isNull(jsonObject.getString("settledHousing"))){
							// The housing name and id are written both to the Member and to the
							// Housing object, so callers can read them from either place.
							queryMem.setHoursing(jsonObject.getString("settledHousing"));
							housing.setName(jsonObject.getString("settledHousing"));
						}
						if(jsonObject.has("settledHousingId") && !StringUtil.isNull(jsonObject.getString("settledHousingId"))){
							queryMem.setHoursingId(jsonObject.getInt("settledHousingId"));
							housing.setId(jsonObject.getInt("settledHousingId"));
						}

						// 小区当前入驻人数，缺省为1
						if(jsonObject.has("settledHousingMemberCount") && !StringUtil.isNull(jsonObject.getString("settledHousingMemberCount"))){
							housing.setCurrentMem(jsonObject.getInt("settledHousingMemberCount"));
						}else{
							housing.setCurrentMem(1);
						}
						// 小区经纬度
						if(jsonObject.has("settledHousingLat") && !StringUtil.isNull(jsonObject.getString("settledHousingLat"))){
							housing.setLat(jsonObject.getDouble("settledHousingLat"));
						}
						if(jsonObject.has("settledHousingLng") && !StringUtil.isNull(jsonObject.getString("settledHousingLng"))){
							housing.setLng(jsonObject.getDouble("settledHousingLng"));
						}

						// 获取用户所在社区id
						if(jsonObject.has("settledSocietyId") && (!StringUtil.isNull(jsonObject.getString("settledSocietyId")))){
							housing.setSocietyId(jsonObject.getInt("settledSocietyId"));
						}

						// 判断是否需要更新用户信息
						queryMem.setUpdateInfoState(jsonObject.getString("updateInfoState"));

						// The Housing is attached only on a successful reply, so a blank Member
						// returned for a failed login has no housing set.
						queryMem.setHousing(housing);

					}
				} catch (JSONException e) {
					e.printStackTrace();
					queryMem = null;
				}

			}
		}

		return queryMem;
	}

	/**
	 * Sends an openId-based QQ login; it differs from the Sina method only in the quickLoginSign
	 * value "qqLogin".
	 */
	@Override
	public Member qqQuickLoginByPhone(Member member) {

		// Stays null unless the reply carries result "success", so callers get null for an empty
		// reply, a failure flag or an unparseable reply.
		Member queryMember = null;

		// url
		String url = FileUtil.getConfigProperty(context, "quickLoginByPhone");
		// 参数
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("openId", member.getQuickLoginOpenId());
		paramsMap.put("quickLoginSign", "qqLogin");
		paramsMap.put("member.nickName", member.getNickName());
		// 经纬度
		if(!StringUtil.isNull(member.getLat()) && !StringUtil.isNull(member.getLng())){
			paramsMap.put("lat", member.getLat());
			paramsMap.put("lng", member.getLng());
		}
		// channelId和userId参数
		if(CommonConstant.CHANNEL_ID != null && CommonConstant.USER_ID != null){
			paramsMap.put("channelId", CommonConstant.CHANNEL_ID);
			paramsMap.put("userId", CommonConstant.USER_ID);
		}
		// 判断客户端来源参数
		paramsMap.put("memberFrom", "android");
		// 当前社区id
		if(CommonConstant.SOCIETY_INFO != null
				&& CommonConstant.SOCIETY_INFO.getId() != null
				&& CommonConstant.SOCIETY_INFO.getId() > 0){
			paramsMap.put("societyId", String.valueOf(CommonConstant.SOCIETY_INFO.getId()));
		}
		// 当前住宅
		if(CommonConstant.HOUSING_INFO != null
				&& CommonConstant.HOUSING_INFO.getId() != null){
			paramsMap.put("housingId", String.valueOf(CommonConstant.HOUSING_INFO.getId()));
			// String.valueOf turns a null housing name into the text "null", which is then sent as
			// the housingName parameter.
			paramsMap.put("housingName", String.valueOf(CommonConstant.HOUSING_INFO.getName()));
		}

		// 后台返回结果
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if(!StringUtil.isNull(result)){
			try {
				JSONObject jsonObject = new JSONObject(result);
				String flag = jsonObject.getString("result");
				if(!StringUtil.isNull(flag) && flag.equals("success")){

					// The Member is created before the remaining fields are read. If a later
					// getString throws, the catch leaves this partly filled object in place and it
					// is returned rather than null.
					queryMember = new Member();

					queryMember.setMemId(Integer.valueOf(jsonObject.getString("memberId")));
					queryMember.setUserName(jsonObject.getString("memberName"));
					// The nickname is copied from the caller's Member, not from the reply.
					queryMember.setNickName(member.getNickName());
					// 用户余额
					if(!StringUtil.isNull(jsonObject.getString("memberBalance"))){
						queryMember.setBalance(Integer.parseInt(jsonObject.getString("memberBalance")));
					}else{
						queryMember.setBalance(0);
					}
					// 用户头像、当前社区、当前住宅
					queryMember.setMemberPhoto(jsonObject.getString("memberPhoto"));
					queryMember.setArea(jsonObject.getString("settledArea"));
					if(!StringUtil.isNull(jsonObject.getString("settledAreaId"))){
						queryMember.setAreaId(jsonObject.getInt("settledAreaId"));
					}
					queryMember.setHoursing(jsonObject.getString("settledHousing"));
					if(!StringUtil.isNull(jsonObject.getString("settledHousingId"))){
						queryMember.setHoursingId(jsonObject.getInt("settledHousingId"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return queryMember;
	}

	/**
	 * Same request and parsing as the QQ variant, but it marks the login as "sinaLogin".
	 */
	@Override
	public Member sinaQuickLoginByPhone(Member member) {

		Member queryMember = null;

		// url
		String url = FileUtil.getConfigProperty(context, "quickLoginByPhone");
		// 参数
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("openId", member.getQuickLoginOpenId());
		paramsMap.put("quickLoginSign", "sinaLogin");
		paramsMap.put("member.nickName", member.getNickName());
		// 经纬度
		if(!StringUtil.isNull(member.getLat()) && !StringUtil.isNull(member.getLng())){
			paramsMap.put("lat", member.getLat());
			paramsMap.put("lng", member.getLng());
		}
		// channelId和userId参数
		if(CommonConstant.CHANNEL_ID != null && CommonConstant.USER_ID != null){
			paramsMap.put("channelId", CommonConstant.CHANNEL_ID);
			paramsMap.put("userId", CommonConstant.USER_ID);
		}
		// 判断客户端来源参数
		paramsMap.put("memberFrom", "android");
		// 当前社区id
		if(CommonConstant.SOCIETY_INFO != null
				&& CommonConstant.SOCIETY_INFO.getId() != null
				&& CommonConstant.SOCIETY_INFO.getId() > 0){
			paramsMap.put("societyId", String.valueOf(CommonConstant.SOCIETY_INFO.getId()));
		}
		// 当前住宅
		if(CommonConstant.HOUSING_INFO != null
				&& CommonConstant.HOUSING_INFO.getId() != null){
			paramsMap.put("housingId", String.valueOf(CommonConstant.HOUSING_INFO.getId()));
			paramsMap.put("housingName", String.valueOf(CommonConstant.HOUSING_INFO.getName()));
		}

		// 后台返回结果
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if(!StringUtil.isNull(result)){
			try {
				JSONObject jsonObject = new JSONObject(result);
				String flag = jsonObject.getString("result");
				if(!StringUtil.isNull(flag) && flag.equals("success")){

					queryMember = new Member();

					queryMember.setMemId(Integer.valueOf(jsonObject.getString("memberId")));
					queryMember.setUserName(jsonObject.getString("memberName"));
					queryMember.setNickName(member.getNickName());
					// 用户余额
					if(!StringUtil.isNull(jsonObject.getString("memberBalance"))){
						queryMember.setBalance(Integer.parseInt(jsonObject.getString("memberBalance")));
					}else{
						queryMember.setBalance(0);
					}
					// 用户头像、当前社区、当前住宅
					queryMember.setMemberPhoto(jsonObject.getString("memberPhoto"));
					queryMember.setArea(jsonObject.getString("settledArea"));
					if(!StringUtil.isNull(jsonObject.getString("settledAreaId"))){
						queryMember.setAreaId(jsonObject.getInt("settledAreaId"));
					}
					queryMember.setHoursing(jsonObject.getString("settledHousing"));
					if(!StringUtil.isNull(jsonObject.getString("settledHousingId"))){
						queryMember.setHoursingId(jsonObject.getInt("settledHousingId"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return queryMember;
	}

	/**
	 * Looks up another member by friendMemberId. The reply has no success flag, and every field is
	 * read without has(), so all listed keys are expected.
	 */
	@Override
	public Member queryMemberData(Member member) {
		String url = FileUtil.getConfigProperty(context, "queryMemberData");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("friendMemberId",String.valueOf(member.getMemId()));
		
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		Member memberResult = new Member();
		if(!StringUtil.isNull(result)){
			
			// An empty reply returns a blank Member, and "time_out" returns null.
			if(result.equals("time_out")){
				memberResult = null;
			}else{
				
				try {
					JSONObject jsonObject = new JSONObject(result);
					
					// Fields are filled in this order. Because the catch below handles any
					// Exception, a missing key stops filling at that point and the partly filled
					// Member is still returned.
					memberResult.setMemberPhoto(jsonObject.getString("memberImage"));
					memberResult.setNickName(jsonObject.getString("nickName"));
					memberResult.setUserName(jsonObject.getString("memberName"));
					memberResult.setRealName(jsonObject.getString("realName"));
					// A memberLevel key that is present but empty gives level 0; the same fallback
					// applies to balance further down.
					if(!StringUtil.isNull(jsonObject.getString("memberLevel"))){
						memberResult.setMemberLevel(jsonObject.getInt("memberLevel"));
					}else{
						memberResult.setMemberLevel(0);
					}
					memberResult.setSex(jsonObject.getString("memberSex"));
					memberResult.setSignature(jsonObject.getString("signature"));
					memberResult.setBirthday(jsonObject.getString("birthday"));
					memberResult.setEmail(jsonObject.getString("email"));
					memberResult.setPhone(jsonObject.getString("phone"));
					memberResult.setProvince(jsonObject.getString("province"));
					memberResult.setCity(jsonObject.getString("city"));
					memberResult.setBorough(jsonObject.getString("borough"));
					memberResult.setArea(jsonObject.getString("area"));
					memberResult.setHoursing(jsonObject.getString("hoursing"));
					memberResult.setStreet(jsonObject.getString("street"));
					if(!StringUtil.isNull(jsonObject.getString("balance"))){
						memberResult.setBalance(jsonObject.getInt("balance"));
					}else{
						memberResult.setBalance(0);
					}
					memberResult.setHobby(jsonObject.getString("hobby"));
					memberResult.setRelationShip(jsonObject.getString("relation"));
					
					// updateInfoState is the only optional key in this reply.
					if(jsonObject.has("updateInfoState")){
						memberResult.setUpdateInfoState(jsonObject.getString("updateInfoState"));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
		
		return memberResult;
	}

	
	/**
	 * 获取某个用户的详细信息，其状态为：当前登录用户去搜索其它用户的详情，这时需要加入参数搜索状态为：“seach”，
	 * 只有具备此参数，服务端才会查询用户某些好友状态，否则不需此参数
	 */
	@Override
	public Member queryMemberDetailInfo(Member mem) {
		// Blank by default: an empty reply returns this Member with no fields set, and "time_out"
		// returns null.
		Member member = new Member();

		// url
		String url = FileUtil.getConfigProperty(context, "queryMemberData");
		// 参数
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The sign "noSeach" sends only friendMemberId. Any other sign, including null, adds
		// state=seach and, when a user is signed in, that user's memberId, so that the server also
		// looks up friend status.
		if(mem != null && !StringUtil.isNull(mem.getIsQuerySign()) && "noSeach".equals(mem.getIsQuerySign())){
			paramsMap.put("friendMemberId", String.valueOf(mem.getMemId()));
		}else if(mem != null){
			paramsMap.put("friendMemberId", String.valueOf(mem.getMemId()));
			paramsMap.put("state", "seach");
			// 当前登录用户id
			if(CommonConstant.MEMBER_INFO != null && CommonConstant.MEMBER_INFO.getMemId() != null){
				paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
			}
		}

		// 获取服务端返回结果
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if(!StringUtil.isNull(result)){

			if("time_out".equals(result)){
				member = null;
			}else{
				try {
					JSONObject jsonObject = new JSONObject(result);

					// The id comes from the request argument, because the reply carries no member
					// id.
					member.setMemId(mem.getMemId());//设置用户id
					if(!StringUtil.isNull(jsonObject.getString("memberImage"))){
						member.setMemberPhoto(jsonObject.getString("memberImage"));
					}
					if(!StringUtil.isNull(jsonObject.getString("nickName"))){
						member.setNickName(jsonObject.getString("nickName"));
					}else{
						// A missing or empty nickname becomes an empty string. Other empty fields
						// are simply left unset, but each key must still exist, because getString
						// throws before the emptiness test runs.
						member.setNickName("");;
					}
					if(!StringUtil.isNull(jsonObject.getString("realName"))){
						member.setRealName(jsonObject.getString("realName"));
					}
					if(!StringUtil.isNull(jsonObject.getString("memberName"))){
						member.setUserName(jsonObject.getString("memberName"));
					}
					if(!StringUtil.isNull(jsonObject.getString("memberLevel"))){
						member.setMemberLevel(jsonObject.getInt("memberLevel"));
					}
					if(!StringUtil.isNull(jsonObject.getString("memberSex"))){
						member.setSex(jsonObject.getString("memberSex"));
					}
					if(!StringUtil.isNull(jsonObject.getString("signature"))){
						member.setSignature(jsonObject.getString("signature"));
					}
					if(!StringUtil.isNull(jsonObject.getString("birthday"))){
						member.setBirthday(jsonObject.getString("birthday"));
					}
					if(!StringUtil.isNull(jsonObject.getString("email"))){
						member.setEmail(jsonObject.getString("email"));
					}
					if(!StringUtil.isNull(jsonObject.getString("phone"))){
						member.setPhone(jsonObject.getString("phone"));
					}
					if(!StringUtil.isNull(jsonObject.getString("province"))){
						member.setProvince(jsonObject.getString("province"));
					}
					if(!StringUtil.isNull(jsonObject.getString("city"))){
						member.setCity(jsonObject.getString("city"));
					}
					if(!StringUtil.isNull(jsonObject.getString("borough"))){
						member.setBorough(jsonObject.getString("borough"));
					}
					if(!StringUtil.isNull(jsonObject.getString("street"))){
						member.setStreet(jsonObject.getString("street"));
					}
					if(!StringUtil.isNull(jsonObject.getString("hoursing"))){
						member.setHoursing(jsonObject.getString("hoursing"));
					}
					if(!StringUtil.isNull(jsonObject.getString("themeBackground"))){
						member.setMemberBackground(jsonObject.getString("themeBackground"));
					}
					if(!StringUtil.isNull(jsonObject.getString("balance"))){
						member.setBalance(jsonObject.getInt("balance"));
					}
					if(!StringUtil.isNull(jsonObject.getString("hobby"))){
						member.setHobby(jsonObject.getString("hobby"));
					}
					// relation is set without an emptiness check, so an empty value is stored as
					// it is.
					member.setRelationShip(jsonObject.getString("relation"));
					
					if(jsonObject.has("relationId") && !StringUtil.isNull(jsonObject.getString("relationId"))){
						// parseInt throws NumberFormatException on a non-numeric relationId; only
						// JSONException is caught below, so that exception reaches the caller.
						member.setAttentionId(Integer.parseInt(jsonObject.getString("relationId")));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}


		return member;
	}

	@Override
	public Member queryOwnerMemberData() {
		Member member = new Member();

		// url
		String url = FileUtil.getConfigProperty(context, "queryOwnerMemberData");
		// 参数
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Without a signed-in member the request is sent with no memberId parameter at all.
		if(CommonConstant.MEMBER_INFO != null){
			paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		}

		// 保存服务端返回数据
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		// "no_result" is handled like an empty reply and returns the blank Member, while
		// "time_out" returns null.
		if(!StringUtil.isNull(result) && !"no_result".equals(result)){

			if("time_out".equals(result)){
				member = null;
			}else{

				try {
					JSONObject jsonObject = new JSONObject(result);
					if(CommonConstant.MEMBER_INFO != null){
						member.setMemId(CommonConstant.MEMBER_INFO.getMemId());
					}
					member.setMemberPhoto(jsonObject.getString("memberImage"));
					// 用户小图像、中图像、大图像
					member.setMemberPhotoSmall(jsonObject.getString("memberImageSmall"));
					member.setMemberPhotoMedium(jsonObject.getString("memberImageMedium"));
					member.setMemberPhotoBig(jsonObject.getString("memberImageBig"));

					member.setNickName(jsonObject.getString("nickName"));
					member.setUserName(jsonObject.getString("memberName"));
					member.setRealName(jsonObject.getString("realName"));
					member.setSex(jsonObject.getString("memberSex"));
					member.setSignature(jsonObject.getString("signature"));
					member.setBirthday(jsonObject.getString("birthday"));
					member.setEmail(jsonObject.getString("email"));
					member.setPhone(jsonObject.getString("phone"));

					// The global housing is created only when absent, so an existing one is
					// updated in place, and location fields from the reply overwrite its earlier
					// values.
					if(CommonConstant.HOUSING_INFO == null){
						CommonConstant.HOUSING_INFO = new Housing();
					}
					CommonConstant.HOUSING_INFO.setProvinceName(jsonObject.getString("province"));
					CommonConstant.HOUSING_INFO.setCityName(jsonObject.getString("city"));
					CommonConstant.HOUSING_INFO.setBoroughName(jsonObject.getString("borough"));
					CommonConstant.HOUSING_INFO.setArea(jsonObject.getString("area"));
					if(jsonObject.has("areaId") && !StringUtil.isNull(jsonObject.getString("areaId"))){
						 CommonConstant.HOUSING_INFO.setAreaId(jsonObject.getInt("areaId"));
					}
					if(jsonObject.has("hoursing") && !StringUtil.isNull(jsonObject.getString("hoursing"))){
						member.setHoursing(jsonObject.getString("hoursing"));
						CommonConstant.HOUSING_INFO.setName(jsonObject.getString("hoursing"));
					}

					// 住宅id
					if(jsonObject.has("hoursingId") && !StringUtil.isNull(jsonObject.getString("hoursingId"))){
						member.setHoursingId(jsonObject.getInt("hoursingId"));
						CommonConstant.HOUSING_INFO.setId(jsonObject.getInt("hoursingId"));
					}
					CommonConstant.HOUSING_INFO.setStreet(jsonObject.getString("street"));

					// The Member holds the same Housing instance as CommonConstant, so later
					// changes made through either reference show up in both.
					member.setHousing(CommonConstant.HOUSING_INFO);
					member.setMemberBackground(jsonObject.getString("themeBackground"));
					// 用户余额
					if(jsonObject.has("balance") && !StringUtil.isNull(jsonObject.getString("balance"))){
						member.setBalance(jsonObject.getInt("balance"));
					}else{
						member.setBalance(0);
					}
					// 是否需要去填写相关的信息
					if(jsonObject.has("updateInfoState") && !StringUtil.isNull(jsonObject.getString("updateInfoState"))){
						member.setUpdateInfoState(jsonObject.getString("updateInfoState"));
					}else{
						member.setUpdateInfoState("no");
					}
					// 余额数量
					if(jsonObject.has("balanceNum") && !StringUtil.isNull(jsonObject.getString("balanceNum"))){
						member.setBalancesNum(jsonObject.getString("balanceNum"));
					}else{
						member.setBalancesNum("0");
					}

					member.setHobby(jsonObject.getString("hobby"));

					// 是否需要去填写相关的信息
					if(jsonObject.has("updateInfoState") && !StringUtil.isNull(jsonObject.getString("updateInfoState"))){
						member.setUpdateInfoState(jsonObject.getString("updateInfoState"));
					}else{
						member.setUpdateInfoState("no");
					}

					member.setHobby(jsonObject.getString("hobby"));

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		return member;
	}

	@Override
	public Member queryMemberEveryNumber() {

		Member member = new Member();

		// url
		String url = FileUtil.getConfigProperty(context, "queryMemberEveryNumber");
		// 参数
		Map<String, String> paramsMap = new HashMap<String, String>();
		// With no signed-in member id, memberId is not sent.
		if(CommonConstant.MEMBER_INFO != null && CommonConstant.MEMBER_INFO.getMemId() != null){
			paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		}

		// 保存服务端返回数据
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if(!StringUtil.isNull(result)){

			// An empty reply gives a Member with no counters set, "time_out" gives null, and a
			// JSONException keeps whatever counters were read before it.
			if("time_out".equals(result)){
				member = null;
			}else{

				try {
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.has("attentionCount")){
						member.setAttentionNum(jsonObject.getString("attentionCount"));
					}
					if(jsonObject.has("fansCount")){
						member.setFansCount(jsonObject.getString("fansCount"));
					}
					if(jsonObject.has("friendCount")){
						member.setFriendNum(jsonObject.getString("friendCount"));
					}
					if(jsonObject.has("zoneBrowse")){
						member.setVisitorsNum(jsonObject.getString("zoneBrowse"));
					}
					if(jsonObject.has("breastCount")){
						member.setMoodNum(jsonObject.getString("breastCount"));
					}
					if(jsonObject.has("collectionCount")){
						member.setCollectNum(jsonObject.getString("collectionCount"));
					}
					if(jsonObject.has("postsCount")){
						member.setPostsNum(jsonObject.getString("postsCount"));
					}
					if(jsonObject.has("sixinCount")){
						member.setPrivateLetterNum(jsonObject.getString("sixinCount"));
					}
					if(jsonObject.has("memberMesCount")){
						member.setNewsNum(jsonObject.getString("memberMesCount"));
					}
					if(jsonObject.has("footCount")){
						member.setFootprintsNum(jsonObject.getString("footCount"));
					}

					// 小组数量
					if(jsonObject.has("memberGroupCount")){
						// getInt throws when memberGroupCount is not numeric; the catch then
						// leaves the other counters that were already set.
						member.setCircleNum(jsonObject.getInt("memberGroupCount"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		return member;
	}

	@Override
	public Integer queryMemberTodayVisitNumber(Integer memberId) {
		Integer integer = null;
		Integer todayNum = null;

		String url = FileUtil.getConfigProperty(context, "queryMemberTodayVisitNumber");
		Map<String, String> paramsMap = new HashMap<String, String>();
		// A null or non-positive id is not sent; for example, 0 leaves the map empty.
		if(memberId != null && memberId > 0){
			paramsMap.put("memberId", String.valueOf(memberId));
		}

		String resultJson = HttpRequestUtil.parsedResponseData(url, paramsMap);
		// Here the no-data reply is compared against "no-result"; such a reply, or an empty one,
		// returns null.
		if(!StringUtil.isNull(resultJson) && !"no-result".equals(resultJson)){
			try {
				JSONObject jsonObject = new JSONObject(resultJson);
				JSONArray jsonArray = jsonObject.getJSONArray("browseList");
				// "time_out" gets no special case here, so it fails JSON parsing and leaves
				// todayNum null.
				todayNum = jsonArray.length();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Copied after the try block, so a parse failure returns null instead of a count.
			integer = todayNum;
		}
		return integer;
	}

}
