/*
 * Client-side member account services: phone duplicate checks, captcha sending, registration
 * (ordinary and via a business), business lookup, password reset and password change. Every method
 * follows the same path: it reads an endpoint URL from a config property named after the action,
 * builds a flat form map, and sends it through HttpRequestUtil.parsedResponseData. The returned
 * text is then either passed through, compared with fixed status words, or parsed as JSON into a
 * result. The static fields on CommonConstant act as shared state across methods: the registration
 * methods read CHANNEL_ID, USER_ID, SOCIETY_INFO and HOUSING_INFO, while resetPassword and the
 * channel fallback overwrite them.
 */
package cn.welsavik.service.impl;

import android.content.Context;
import android.content.SharedPreferences;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.Address;
import cn.welsavik.pojo.Housing;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.Society;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.service.MemberAddService;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员注册
 */
public class MemberAddServiceImpl implements MemberAddService {	
	
	/**
	 * 手机验证重复
	 */
	@Override
	public String phoneIsExist(String phone, Context ctx) {
		// The server's text is returned as is, unless StringUtil.isNull reports it empty, in which
		// case the caller gets "" rather than a null.
		String url = FileUtil.getConfigProperty(ctx, "phoneIsExist");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("phoneNum", phone);
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		String returnStr = "";
		if (!StringUtil.isNull(result)) {
			returnStr = result;
		}
		return returnStr;
	}
	
	/**
	 * 发送验证码
	 */
	@Override
	public boolean sendCaptcha(String phone, Context ctx) {
		String url = FileUtil.getConfigProperty(ctx, "phoneRegisterSendCaptcha");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("phoneNum", phone);
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		// True only when the response text is exactly "success"; an empty reply or any other word
		// gives false.
		if (!StringUtil.isNull(result) && "success".equals(result)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 重置密码发送验证码
	 */
	@Override
	public boolean sendResetCaptcha(String phone, Context ctx) {
		// Same request shape as sendCaptcha; only the config key, and so the endpoint, differs.
		String url = FileUtil.getConfigProperty(ctx, "sendResetCaptcha");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("phoneNum", phone);
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result) && "success".equals(result)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 会员注册
	 */
	@Override
	public Map<String, String> registerMember(Member member, String state, Context ctx) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		String url = "";
		// The state picks both the endpoint and the identity fields. "phoneRegister" sends phone
		// plus captcha; any other value, including null, sends user name plus email instead.
		if ("phoneRegister".equals(state)) {
			url = FileUtil.getConfigProperty(ctx, "phoneRegister");	
			paramsMap.put("member.phone", member.getPhone());
			paramsMap.put("validateCode", member.getCaptcha());
		} else {
			url = FileUtil.getConfigProperty(ctx, "memberRegister");
			paramsMap.put("member.userName", member.getUserName());
			paramsMap.put("member.email", member.getEmail());
		}
		// The password is sent on both branches.
		paramsMap.put("member.password", member.getPassword());
		// Coordinates are sent only as a pair: if either lat or lng is empty, neither is sent.
		if (!StringUtil.isNull(member.getLat())&&!StringUtil.isNull(member.getLng())) {
			paramsMap.put("lat", member.getLat());
			paramsMap.put("lng", member.getLng());
		}
		//获得用户channelId
		if (CommonConstant.CHANNEL_ID!=null && CommonConstant.USER_ID!=null) {
			paramsMap.put("channelId", CommonConstant.CHANNEL_ID);
			paramsMap.put("userId", CommonConstant.USER_ID);
		} else {
			//通过配置文件获得
			SharedPreferences mPreferences = ctx.getSharedPreferences("channel_user_id",
					ctx.MODE_PRIVATE);
			String channelId = mPreferences.getString("channel_id", "");
			String userId = mPreferences.getString("user_id", "");
			if (!StringUtil.isNull(channelId)&&!StringUtil.isNull(userId)) {
				paramsMap.put("channelId", channelId);
				paramsMap.put("userId", userId);
				// Copying the preference values into CommonConstant lets the next call take the
				// static branch without reading preferences again.
				CommonConstant.CHANNEL_ID = channelId;
				CommonConstant.USER_ID = userId;
			}
		}
		// Always tagged "android", whichever branch was taken.
		paramsMap.put("memberFrom", "android");
		Map<String, String> resultMap = new HashMap<String, String>();
		//返回数据形式：username_error/email_error/code_error/phone_error/fail/数据
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		// An empty reply becomes flag "fail"; the five listed words are returned as the flag
		// itself; any other text is treated as the member JSON.
		if (!StringUtil.isNull(result)) {
			if (result.equals("username_error") || result.equals("email_error")
					|| result.equals("fail") || result.equals("phone_error") || result.equals("code_error")) {
				resultMap.put("flag", result);
			} else {
				try {
					// If the text is not valid JSON, the catch leaves the map with no "flag" at
					// all. If a required key is missing later, the map keeps "success" plus only
					// the keys put before the failing one.
					JSONObject jsonObject = new JSONObject(result);
					resultMap.put("flag", "success");
					resultMap.put("memberId", jsonObject.getString("memberId"));
					resultMap.put("memberUserName", jsonObject.getString("memberName"));
					resultMap.put("memberNickName", jsonObject.getString("memberNickName"));
					resultMap.put("memberPhone", jsonObject.getString("memberPhone"));
					resultMap.put("memberEmail", jsonObject.getString("memberEmail"));
					resultMap.put("memberBalance", jsonObject.getString("memberBalance"));
					resultMap.put("memberSex", jsonObject.getString("memberSex"));
					// The server's "password" and "memberName" keys are renamed to memberPassword
					// and memberUserName for callers.
					resultMap.put("memberPassword", jsonObject.getString("password"));
					resultMap.put("memberPhoto", jsonObject.getString("memberPhoto"));
					// The settled location keys are optional here and copied only when present and
					// non-empty, so callers must check containsKey before reading them.
					if (jsonObject.has("city") && !StringUtil.isNull(jsonObject.getString("city"))) {
						resultMap.put("city", jsonObject.getString("city"));
					}
					if (jsonObject.has("settledArea") && !StringUtil.isNull(jsonObject.getString("settledArea"))) {
						resultMap.put("settledArea", jsonObject.getString("settledArea"));
					}
					if (jsonObject.has("settledAreaId") && !StringUtil.isNull(jsonObject.getString("settledAreaId"))) {
						resultMap.put("settledAreaId", jsonObject.getString("settledAreaId"));
					}
					if (jsonObject.has("settledHousing") && !StringUtil.isNull(jsonObject.getString("settledHousing"))) {
						resultMap.put("settledHousing", jsonObject.getString("settledHousing"));
					}
					if (jsonObject.has("settledHousingId") && !StringUtil.isNull(jsonObject.getString("settledHousingId"))) {
						resultMap.put("settledHousingId", jsonObject.getString("settledHousingId"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			resultMap.put("flag", "fail");
		}
		return resultMap;
	}
	
	/**
	 * 根据专属码查找商家信息
	 */
	@Override
	public SocietyJoin queryBusinessByCode(String businessCode, Context ctx) {
		// Stays null when the reply is empty or "result_error", or when parsing fails before the
		// object is created.
		SocietyJoin business = null;
		String url = FileUtil.getConfigProperty(ctx, "queryBusinessByCode");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("businessCode", businessCode);
		//返回数据形式：result_error/数据
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result)&&!"result_error".equals(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				//商家主要信息
				business = new SocietyJoin();
				// The id is read as text and parsed. Non-numeric text throws
				// NumberFormatException, which the JSONException handler below does not catch.
				business.setId(Integer.parseInt(jsonObject.getString("businessId")));
				business.setTitle(jsonObject.getString("businessName"));
				business.setPhone(jsonObject.getString("businessTelephone"));
				business.setMobile(jsonObject.getString("businessPhone"));
				business.setBusinessTime(jsonObject.getString("businessTime"));
				// Only the detail line of the address is filled from the reply.
				Address address = new Address();
				address.setDetailAddress(jsonObject.getString("businessAddress"));
				business.setBusinessAddress(address);
				// getDouble accepts either a JSON number or numeric text; when the key is absent
				// or empty, lat is simply left unset.
				if (jsonObject.has("businessLat") && !StringUtil.isNull(jsonObject.getString("businessLat"))) {
					business.setLat(jsonObject.getDouble("businessLat"));
				}
				if (jsonObject.has("businessLng") && !StringUtil.isNull(jsonObject.getString("businessLng"))) {
					business.setLng(jsonObject.getDouble("businessLng"));
				}
				// The businessType text and businessTypeId number are stored under the ZanType
				// setters.
				business.setZanType(jsonObject.getString("businessType"));
				if (jsonObject.has("businessTypeId") && !StringUtil.isNull(jsonObject.getString("businessTypeId"))) {
					business.setZanTypeId(jsonObject.getInt("businessTypeId"));
				}
				business.setGrade(jsonObject.getString("businessGrade"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return business;
	}
	
	/**
	 * 商家注册会员
	 */
	@Override
	public Map<String, String> registerMemberBusiness(Member member, Integer businessId, String validateCode,
			Context ctx) {
		String url = FileUtil.getConfigProperty(ctx, "registerMemberBusiness");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("member.phone", member.getPhone());
		paramsMap.put("validateCode", validateCode);
		paramsMap.put("member.password", member.getPassword());
		// String.valueOf on a null businessId sends the text "null".
		paramsMap.put("businessId", String.valueOf(businessId));		
		//社区信息不为空则直接传入
		if (CommonConstant.SOCIETY_INFO!=null&&CommonConstant.SOCIETY_INFO.getId()!=null&&CommonConstant.SOCIETY_INFO.getId()>0) {
			paramsMap.put("societyId", String.valueOf(CommonConstant.SOCIETY_INFO.getId()));
		}
		if (CommonConstant.SOCIETY_INFO!=null && !StringUtil.isNull(CommonConstant.SOCIETY_INFO.getDomain())) {
			paramsMap.put("societyDomain", CommonConstant.SOCIETY_INFO.getDomain());
		}
		// Housing id and name come from the global HOUSING_INFO, which resetPassword rebuilds on
		// each successful reset.
		if (CommonConstant.HOUSING_INFO!=null&&CommonConstant.HOUSING_INFO.getId()!=null) {
			paramsMap.put("housingId", String.valueOf(CommonConstant.HOUSING_INFO.getId()));
			paramsMap.put("housingName", CommonConstant.HOUSING_INFO.getName());
		}
		
		if (!StringUtil.isNull(member.getLat())&&!StringUtil.isNull(member.getLng())) {
			paramsMap.put("lat", member.getLat());
			paramsMap.put("lng", member.getLng());
		}
		//获得用户channelId
		if (CommonConstant.CHANNEL_ID!=null && CommonConstant.USER_ID!=null) {
			paramsMap.put("channelId", CommonConstant.CHANNEL_ID);
			paramsMap.put("userId", CommonConstant.USER_ID);
		} else {
			//通过配置文件获得
			SharedPreferences mPreferences = ctx.getSharedPreferences("channel_user_id",
					ctx.MODE_PRIVATE);
			String channelId = mPreferences.getString("channel_id", "");
			String userId = mPreferences.getString("user_id", "");
			if (!StringUtil.isNull(channelId)&&!StringUtil.isNull(userId)) {
				paramsMap.put("channelId", channelId);
				paramsMap.put("userId", userId);
				CommonConstant.CHANNEL_ID = channelId;
				CommonConstant.USER_ID = userId;
			}
		}
		paramsMap.put("memberFrom", "android");
		Map<String, String> resultMap = new HashMap<String, String>();
		//返回数据形式：数据/fail/code_error/phone_error
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result)) {
			// Only three status words are recognised here. Any other non-JSON reply fails in the
			// JSONObject constructor and yields an empty map.
			if (result.equals("fail") || result.equals("phone_error") || result.equals("code_error")) {
				resultMap.put("flag", result);
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					resultMap.put("flag", "success");
					resultMap.put("memberId", jsonObject.getString("memberId"));
					resultMap.put("memberUserName", jsonObject.getString("memberName"));
					resultMap.put("memberNickName", jsonObject.getString("memberNickName"));
					resultMap.put("memberPassword", jsonObject.getString("password"));
					resultMap.put("memberBalance", jsonObject.getString("memberBalance"));
					resultMap.put("memberPhoto", jsonObject.getString("memberPhoto"));
					// Unlike registerMember, the settled fields are read as required keys. If one
					// is missing, the catch stops the remaining puts and leaves flag "success".
					resultMap.put("settledArea", jsonObject.getString("settledArea"));
					resultMap.put("settledAreaId", jsonObject.getString("settledAreaId"));
					resultMap.put("settledHousing", jsonObject.getString("settledHousing"));
					resultMap.put("settledHousingId", jsonObject.getString("settledHousingId"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			resultMap.put("flag", "fail");
		}
		return resultMap;
	}
	
	/**
	 * 重置密码
	 */
	@Override
	public Member resetPassword(String phone, String passdword, String code, Context ctx) {
		// Four outcomes: null on "time_out"; an empty Member on an empty reply, "update_error" or
		// a parse failure; a filled Member on "success".
		Member member = new Member();
		String url = FileUtil.getConfigProperty(ctx, "resetPassword");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("member.phone", phone);
		paramsMap.put("validateCode", code);
		paramsMap.put("member.password", passdword);
		//返回数据形式：time_out/数据
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result)) {
			if ("time_out".equals(result)) {
				member = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A JSON reply whose "result" is neither value also returns the empty Member.
					if (jsonObject.has("result") && jsonObject.getString("result").equals("update_error")) {
						//更新失败，返回未填充的会员
					} else if (jsonObject.has("result") && jsonObject.getString("result").equals("success")) {
						member.setMemId(jsonObject.getInt("memberId"));
						member.setUserName(jsonObject.getString("memberName"));
						member.setNickName(jsonObject.getString("memberNickName"));
						member.setPhone(jsonObject.getString("memberPhone"));
						member.setEmail(jsonObject.getString("memberEmail"));
						//会员钱包余额
						if (jsonObject.has("memberBalance") && !StringUtil.isNull(jsonObject.getString("memberBalance"))) {
							// The balance is read as an int and defaults to 0, while the balance
							// text defaults to "0". For example, a reply without memberBalanceNum
							// gives balancesNum "0".
							member.setBalance(jsonObject.getInt("memberBalance"));
						} else {
							member.setBalance(0);
						}
						//会员钱包余额数值
						if (jsonObject.has("memberBalanceNum") && !StringUtil.isNull(jsonObject.getString("memberBalanceNum"))) {
							member.setBalancesNum(jsonObject.getString("memberBalanceNum"));
						} else {
							member.setBalancesNum("0");
						}
						member.setSex(jsonObject.getString("memberSex"));
						member.setMemberPhoto(jsonObject.getString("memberPhoto"));
						// Each successful reset replaces the global housing with a fresh object,
						// dropping any earlier values; its fields are set only for keys the reply
						// carries.
						CommonConstant.HOUSING_INFO = new Housing();
						if (jsonObject.has("province") && !StringUtil.isNull(jsonObject.getString("province"))) {
							CommonConstant.HOUSING_INFO.setProvinceName(jsonObject.getString("province"));
						}
						if (jsonObject.has("city") && !StringUtil.isNull(jsonObject.getString("city"))) {
							CommonConstant.HOUSING_INFO.setCityName(jsonObject.getString("city"));
						}
						if (jsonObject.has("cityId") && !StringUtil.isNull(jsonObject.getString("cityId"))) {
							CommonConstant.HOUSING_INFO.setCityId(jsonObject.getInt("cityId"));
						}
						if (jsonObject.has("borough") && !StringUtil.isNull(jsonObject.getString("borough"))) {
							CommonConstant.HOUSING_INFO.setBoroughName(jsonObject.getString("borough"));
						}
						if (jsonObject.has("boroughId") && !StringUtil.isNull(jsonObject.getString("boroughId"))) {
							CommonConstant.HOUSING_INFO.setBoroughId(jsonObject.getInt("boroughId"));
						}
						if (jsonObject.has("settledArea") && !StringUtil.isNull(jsonObject.getString("settledArea"))) {
							CommonConstant.HOUSING_INFO.setArea(jsonObject.getString("settledArea"));
						}
						if (jsonObject.has("settledAreaId") && !StringUtil.isNull(jsonObject.getString("settledAreaId"))) {
							CommonConstant.HOUSING_INFO.setAreaId(jsonObject.getInt("settledAreaId"));
						}
						if (jsonObject.has("settledHousing") && !StringUtil.isNull(jsonObject.getString("settledHousing"))) {
							// The housing name and id go both onto the member and onto the global
							// housing.
							member.setHoursing(jsonObject.getString("settledHousing"));
							CommonConstant.HOUSING_INFO.setName(jsonObject.getString("settledHousing"));
						}
						if (jsonObject.has("settledHousingId") && !StringUtil.isNull(jsonObject.getString("settledHousingId"))) {
							member.setHoursingId(jsonObject.getInt("settledHousingId"));
							CommonConstant.HOUSING_INFO.setId(jsonObject.getInt("settledHousingId"));
						}
						// SOCIETY_INFO is also replaced. Its id stays unset when settledSocietyId
						// is absent, so registerMemberBusiness then skips societyId.
						CommonConstant.SOCIETY_INFO = new Society();
						if (jsonObject.has("settledSocietyId") && !StringUtil.isNull(jsonObject.getString("settledSocietyId"))) {
							CommonConstant.SOCIETY_INFO.setId(jsonObject.getInt("settledSocietyId"));
							CommonConstant.HOUSING_INFO.setSocietyId(jsonObject.getInt("settledSocietyId"));
							member.setSocietyId(jsonObject.getInt("settledSocietyId"));
						}
						// The member holds the same Housing instance as
						// CommonConstant.HOUSING_INFO, so later changes to that object's fields
						// show through the member until the global is reassigned.
						member.setHousing(CommonConstant.HOUSING_INFO);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		}
		return member;
	}

	/**
	 * Returns the server's reply unchanged, so callers must handle a null or empty result
	 * themselves.
	 */
	@Override
	public String checkvClidateCode(String phone, String code, Context ctx) {
		// 这是验证电话获取的验证码
				String url = FileUtil.getConfigProperty(ctx, "checkvClidateCode");
				//参数集
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("member.phone", phone);
				paramsMap.put("validateCode", code);
				String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
				return result;
	}

	/**
	 * Sends the member id with the old and new passwords, and returns the raw reply without
	 * interpreting any status word.
	 */
	@Override
	public String StartchangePasswd(String memberId, String oldpwd,String newpwd,Context ctx) {
		
		String url = FileUtil.getConfigProperty(ctx, "StartchangePasswd");
		//参数集
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("memberId", memberId);
		paramsMap.put("oldPassword", oldpwd);
		paramsMap.put("newPassword", newpwd);
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		
		return result;
	}
}
