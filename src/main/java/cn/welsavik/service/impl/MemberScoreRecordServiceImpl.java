/*
 * Fetches one page of the logged-in member's score records, keeping only each entry's content and
 * time as ScoreRecord objects inside a PageBean. The Context is passed with each call instead of
 * being held by the instance. The reply "time_out" gives null, and "noResult" gives an unfilled
 * page.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.ScoreRecord;
import cn.welsavik.service.MemberScoreRecordService;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MemberScoreRecordService的实现类
 * 
 */
public class MemberScoreRecordServiceImpl implements
		MemberScoreRecordService {

	/**
	 * Any exception during parsing, not only a JSON error, is printed, and the partly filled page
	 * is returned. A list is attached only when the reply has at least one record.
	 */
	@Override
	public PageBean queryScoreRecord(Context context, Integer currentPage) {
		PageBean pageBean=new PageBean();
		String url = FileUtil.getConfigProperty(context, "queryScoreRecord");
		Map<String, String> paramMap = new HashMap<String, String>();
		// String concatenation turns a null currentPage into the text "null" instead of throwing.
		paramMap.put("currentPage", ""+currentPage);
		paramMap.put("memberId", ""+CommonConstant.MEMBER_INFO.getMemId());
		String result = HttpRequestUtil.parsedResponseData(url, paramMap);
		if (!StringUtil.isNull(result)) {
			if("time_out".equals(result)){
				pageBean=null;
			}else if(!"noResult".equals(result)){
				try {
					JSONObject jsonObject = new JSONObject(result);
					pageBean.setAllRow(jsonObject.getInt("allRow"));
					pageBean.setTotalPage(jsonObject.getInt("totalPage"));
					pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					if (jsonArray != null && jsonArray.length() > 0) {
						ArrayList<ScoreRecord> list = new ArrayList<ScoreRecord>();
						JSONObject object;
						for (int i = 0; i < jsonArray.length(); i++) {
							ScoreRecord scoreRecord = new ScoreRecord();
							object = jsonArray.getJSONObject(i);
							scoreRecord.setContent(object.getString("content"));
							scoreRecord.setTime(object.getString("time"));
							list.add(scoreRecord);
						}
						pageBean.setList(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return pageBean;
	}

}
