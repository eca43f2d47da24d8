/*
 * Logs a member out by posting their id to the "loginOut" endpoint, returning true only when the
 * reply is exactly "success" and false for any other or empty reply.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.service.MemberUpdateService;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * cn.welsavik.service.MemberUpdateService接口实现
 * 
 */
public class MemberUpdateServiceImpl implements MemberUpdateService {

	/**
	 * 用户退出
	 */
	@Override
	public boolean loginOut(Context context, Integer memberId) {

		String url = FileUtil.getConfigProperty(context, "loginOut");
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The id comes from the argument rather than from CommonConstant.MEMBER_INFO, and is sent
		// under the dotted key "societyMember.memberId".
		paramsMap.put("societyMember.memberId", String.valueOf(memberId));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if(!StringUtil.isNull(result)){
			if("success".equals(result)){
				return true;
			}
		}
		return false;
	}

}
