/*
 * Loads a housing estate's announcements and contact phones from configured server endpoints, and
 * reports announcement views back. Each call looks up its URL by key with FileUtil and posts a
 * parameter map through HttpRequestUtil.parsedResponseData. It then maps the JSON reply with
 * org.json. The two queries return null when the reply is the string "time_out", so callers can
 * tell a timeout apart from an empty result.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.pojo.Announcement;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.Phone;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.service.SocietyAnnouncementService;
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
 * 小区通告服务实现
 */
public class SocietyAnnouncementServiceImpl implements SocietyAnnouncementService{

	
	/**
	 * 查询小区公告
	 * @param currentPage
	 * @param housingId
	 * @return
	 */
	@Override
	public PageBean querySocietyAnnouncement(Context context,Integer currentPage,Integer housingId) {
		// pageBean starts non-null, so an empty reply returns a PageBean with no paging data and
		// no list.
		PageBean pageBean = new PageBean();
		List<Announcement> announcementList = null;
		
		String url = FileUtil.getConfigProperty(context, "querySocietyAnnouncement");
		
		Map<String , String> paramsMap = new HashMap<String, String>();
		paramsMap.put("currentPage", String.valueOf(currentPage));
		paramsMap.put("housingId", String.valueOf(housingId));
		
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		
		if(!StringUtil.isNull(result)){
			if(result.equals("time_out")){
				pageBean = null;
			}else{
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The list array is fetched before the paging fields, so a reply without
					// "list" throws before any paging value is set.
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					//获取pagebean部分
					pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
					pageBean.setTotalPage(jsonObject.getInt("totalPage"));
					pageBean.setAllRow(jsonObject.getInt("allRow"));
					
					if(jsonArray!=null&&jsonArray.length()>0){
						announcementList = new ArrayList<Announcement>();
						for(int i =0 ;i<jsonArray.length();i++){
							JSONObject jObject = jsonArray.getJSONObject(i);
							Announcement announcement = new Announcement();
							announcement.setId(jObject.getInt("id"));
							announcement.setTitle(jObject.getString("title"));
							announcement.setAddTime(jObject.getString("addTime"));
							announcement.setAuthor(jObject.getString("author"));
							announcement.setClientContent(jObject.getString("clientContent"));
							announcement.setViewCount(jObject.getInt("viewCount"));
							// Each announcement's body is an array of typed blocks; only blocks
							// whose type is "image" also have width and height read as ints.
							JSONArray contentJSarray = jObject.getJSONArray("content");
							List<SocietyCard.ContentContainer> containers = new ArrayList<SocietyCard.ContentContainer>(); 
							for(int j=0 ;j<contentJSarray.length();j++){
								JSONObject containerJson = contentJSarray.getJSONObject(j);
								SocietyCard.ContentContainer container = new SocietyCard.ContentContainer();
								container.type = containerJson.getString("type");
								container.value = containerJson.getString("value");
								if(containerJson.getString("type").equals("image")){
									container.width = containerJson.getInt("width");
									container.height = containerJson.getInt("height");
								}
								containers.add(container);
							}
							announcement.setContent(containers);
							announcementList.add(announcement);
						}
					}
					// This is reached whenever paging was read, so a page with no announcements
					// gets a null list rather than an empty one.
					pageBean.setList(announcementList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		
		
		return pageBean;
	}
	/**
	 * 查询小区联系电话
	 * @param housingId
	 * @return
	 */
	@Override
	public List<Phone> queryTenementPhoneNumber(Context context,Integer housingId) {
		
		// Starts empty, so an empty reply or an empty array returns an empty list; only "time_out"
		// yields null.
		List<Phone> tenementList = new ArrayList<Phone>();
		
		String url = FileUtil.getConfigProperty(context, "tenementPhoneNumList");
		
		Map<String , String> paramsMap = new HashMap<String, String>();
		// The parameter is named phone.housingId here, not housingId as in the announcement query.
		paramsMap.put("phone.housingId", String.valueOf(housingId));
		
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if(!StringUtil.isNull(result)){
			if(result.equals("time_out")){
				tenementList = null;
			}else{
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					if(jsonArray!=null&&jsonArray.length()>0){
						for(int i =0 ; i<jsonArray.length();i++){
							JSONObject object = jsonArray.getJSONObject(i);
							Phone tenement = new Phone();
							tenement.setpFixedTelephone(object.getString("pFixedTelephone"));
							tenement.setpMobilePhone(object.getString("pMobilePhone"));
							tenement.setpName(object.getString("pName"));
							tenementList.add(tenement);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return tenementList;
	}
	/**
	 * 给小区公告进行增加浏览量
	 * @param id
	 */
	@Override
	public void addSocietyAnnouncementViewCount(Context context,Integer id) {
		String url = FileUtil.getConfigProperty(context, "addSocietyAnnouncementViewCount");
		Map<String , String> map = new HashMap<String, String>();
		map.put("id", String.valueOf(id));
		// The reply is discarded, so neither a result nor a timeout reaches the caller.
		HttpRequestUtil.parsedResponseData(url, map);
		
	}
}
