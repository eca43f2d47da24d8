/*
 * Fetches one page of merchant activities for a city from the endpoint configured under the key
 * christmasActivity, and maps the reply into a PageBean. The PageBean carries the paging counts,
 * the activity's title and top image, and the list of BusinessActivity entries.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.pojo.BusinessActivity;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.service.SocietyBusinessActivityService;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 查询小区商家活动
 *
 */
public class SocietyBusinessActivityServiceImpl implements SocietyBusinessActivityService{

	@Override
	public PageBean queryBussinessAction(Context context,Integer currentPage,
			Integer cityId) {
		String url = FileUtil.getConfigProperty(context, "christmasActivity");
		
		// Returned as is on an empty reply; replaced by null when the reply is "time_out".
		PageBean pageBean = new PageBean();
		
		Map<String , String> map = new HashMap<String, String>();
		map.put("currentPage", String.valueOf(currentPage));
		map.put("cityId", String.valueOf(cityId));
		
		String result = HttpRequestUtil.parsedResponseData(url, map);
		
		if(!StringUtil.isNull(result)){
			if("time_out".equals(result)){
				pageBean = null;
			}else{
				try {
					JSONObject christmasObject = new JSONObject(result); 
					// Paging and title fields are read with unguarded getters, so a missing key
					// throws before the list is parsed.
					pageBean.setAllRow(christmasObject.getInt("allRow"));
					pageBean.setCurrentPage(christmasObject.getInt("currentPage"));
					pageBean.setTotalPage(christmasObject.getInt("totalPage"));
					//设置活动名称
					pageBean.setTitleName(christmasObject.getString("businessActivityName"));
					pageBean.setTopImage(christmasObject.getString("businessActivityNameTopImage"));
					
					
					JSONArray jsonArray = christmasObject.getJSONArray("list");
					// The list is set only when the array has items, so an empty page leaves
					// PageBean's list unassigned, whereas the announcement query sets it to null
					// explicitly.
					if(jsonArray!=null&&jsonArray.length()>0){
						List<BusinessActivity> businessActivityList = new ArrayList<BusinessActivity>();
						for(int i =0 ;i<jsonArray.length();i++){
							JSONObject object = jsonArray.getJSONObject(i);
							BusinessActivity businessActivity = new BusinessActivity();
							businessActivity.setId(object.getInt("id"));
							businessActivity.setBusinessId(object.getInt("businessId"));
							businessActivity.setBusinessName(object.getString("businessName"));
							businessActivity.setBusinessPic(object.getString("businessPic"));
							businessActivity.setBusinessContent(object.getString("businessContent"));
							businessActivity.setBusinessZanType(object.getString("businessZanType"));
							businessActivity.setBusinessZanTypeId(object.getInt("businessZanTypeId"));
							businessActivityList.add(businessActivity);
						}
						pageBean.setList(businessActivityList);
					}
				} catch (JSONException e) {
					// On a parse failure the partly filled PageBean is still returned.
					e.printStackTrace();
				}
			}
		}                  
		
		
		return pageBean;
	}

}
