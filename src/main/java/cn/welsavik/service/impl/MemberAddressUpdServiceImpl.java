/*
 * Sends address saves, deletes and additions for the member in CommonConstant.MEMBER_INFO to
 * endpoints found in configuration through the stored Context, and maps each string reply to a
 * result. Each method builds a flat map of "memberAddress.*" parameters, posts it with
 * HttpRequestUtil and reports timeout or failure in its own form: a status string, a three-state
 * Boolean, or a null address.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.MemberAddress;
import cn.welsavik.service.MemberAddressUpdService;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *收货地址保存 
 */


public class MemberAddressUpdServiceImpl implements MemberAddressUpdService {
	private Context context;
	public MemberAddressUpdServiceImpl(Context context){
		this.context=context;
	}

 
	@Override
	public String updAddress(MemberAddress memberAddress) {
		String url = FileUtil.getConfigProperty(context, "updateAddress");
		Map<String,String> paramsMap= new HashMap<String, String>();
		
		// The existing address id selects which record to update; MEMBER_INFO must be set before
		// calling, since its member id is read directly.
		paramsMap.put("memberAddress.id", String.valueOf(memberAddress.getId()));
		paramsMap.put("memberAddress.memId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		paramsMap.put("memberAddress.realName", memberAddress.getRealName());  
		paramsMap.put("memberAddress.phone", memberAddress.getPhone()); 
		paramsMap.put("memberAddress.province", memberAddress.getProvince());
		paramsMap.put("memberAddress.city", memberAddress.getCity());
		paramsMap.put("memberAddress.district", memberAddress.getDistrict());
		paramsMap.put("memberAddress.street", memberAddress.getStreet());
		paramsMap.put("memberAddress.isDefault", memberAddress.getIsDefault());
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		// Returns one of three strings: "updsuccess" for a "success" reply, "time_out" on timeout,
		// and "faile" for anything else, including null.
		if(result!=null && result.equals("success")){
			return "updsuccess";
		}else if(result!=null && result.equals("time_out")){
			return "time_out";
		}else{
			return "faile";
		}
	}


/**
 *收货地址删除 
 */
	@Override
	public Boolean deleteAddress(Integer addressId) {
		// Three-state result: null for an empty reply or a timeout, true for "success", false for
		// any other reply.
		Boolean flag = null;
		String url = FileUtil.getConfigProperty(context, "closeAddress");
		Map<String,String> closeMap= new HashMap<String, String>();
		closeMap.put("memberAddress.id", String.valueOf(addressId)); 
		closeMap.put("memberAddress.memId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		String result = HttpRequestUtil.parsedResponseData(url, closeMap);
		if(!StringUtil.isNull(result)){
			if (result.equals("time_out")) {
				flag = null;
			} else if (result.equals("success")) {
				flag = true;
			} else {
				flag = false;
			}
		}
		return flag;
	}

/**添加会员地址信息
 * 
 */
	@Override
	public MemberAddress addAddress(MemberAddress memberAddress) {
		String url = FileUtil.getConfigProperty(context, "addAddress");
		Map<String,String> paramsMap= new HashMap<String, String>();
		paramsMap.put("memberAddress.memId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		paramsMap.put("memberAddress.realName", memberAddress.getRealName()); 
		paramsMap.put("memberAddress.phone", memberAddress.getPhone()); 
		paramsMap.put("memberAddress.province", memberAddress.getProvince());
		paramsMap.put("memberAddress.city", memberAddress.getCity());
		paramsMap.put("memberAddress.district", memberAddress.getDistrict());
		paramsMap.put("memberAddress.street", memberAddress.getStreet());
		
		// A newly added address is always sent as the default one, whatever isDefault holds in the
		// argument.
		paramsMap.put("memberAddress.isDefault", "yes");
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		JSONObject addAddress = null;
		JSONArray newMemberAddress = null;
		MemberAddress newAddress = new MemberAddress();
		if (!StringUtil.isNull(result)) { 
			// A "more" reply returns null; only that exact string is checked, so a "time_out"
			// reply goes to the JSON parser, fails there, and returns the empty new MemberAddress.
			if (result.equals("more")) {
				newAddress = null;
			} else {
				try {
					addAddress = new JSONObject(result);
					newMemberAddress = addAddress.getJSONArray("Address");
					// Every element writes into the same object, so with two elements the returned
					// address holds the second one's fields.
					for (int i = 0; i < newMemberAddress.length(); i++) {
						JSONObject object = newMemberAddress.getJSONObject(i);
						newAddress.setId(object.getInt("addrId"));
						newAddress.setMemId(object.getInt("memId"));
						newAddress.setRealName(object.getString("realName"));
						newAddress.setPhone(object.getString("phone"));
						newAddress.setProvince(object.getString("province"));
						newAddress.setCity(object.getString("city"));
						newAddress.setDistrict(object.getString("district"));
						newAddress.setStreet(object.getString("street"));
						newAddress.setIsDefault(object.getString("isDefault"));
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} 
		return newAddress;
	}

}
