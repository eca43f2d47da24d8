/*
 * Fetches one page of convenience listings, filtered by type, distance and city and, when a
 * switched location is saved, by nearness to it, then turns the JSON reply into a PageBean of
 * Convenient items. The Context given at construction serves both the saved location in the
 * "switch_title" preferences and the endpoint address from config.
 */
package cn.welsavik.service.impl;

import android.content.Context;
import android.content.SharedPreferences;

import cn.welsavik.pojo.Convenient;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.service.SocietyQueryMessageService;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocietyQueryMessageServiceImpl implements
		SocietyQueryMessageService {
	/**
	 * Must be non-null, since every query dereferences it for preferences and config.
	 */
	private Context context;

	public SocietyQueryMessageServiceImpl(Context context) {
		this.context = context;
	}

	// 便民信息列表显示
	@Override
	public PageBean queryConvenienceList(Integer currentPage, Integer typeId,
			String distance, String cityId) {
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences sp = context.getSharedPreferences("switch_title",0);
		PageBean pb = new PageBean();

		// Created up front, so a reply with no items yields an empty list rather than null, unlike
		// the pet theme list.
		List<Convenient> convenientList = new ArrayList<Convenient>();
		String url = FileUtil.getConfigProperty(context,"queryConvenienceList");
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("currentPage", String.valueOf(currentPage));
		// Both null and -1 mean all types, so no typeId is sent; e.g. typeId 3 is sent as "3".
		if (typeId != null && typeId != -1) {
			parameters.put("convenient.typeId", String.valueOf(typeId));
		}
		// Nearby mode needs both saved coordinates; if either is empty, isNearBy goes as "false"
		// and no coordinates are sent.
		if (!StringUtil.isNull(sp.getString("switch_lat", "")) && !StringUtil.isNull(sp.getString("switch_lng", ""))) {
			parameters.put("convenient.myLat", sp.getString("switch_lat", ""));
			parameters.put("convenient.myLng", sp.getString("switch_lng", ""));
			parameters.put("convenient.isNearBy", "true");

			Set<String> keys = parameters.keySet();
			for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
				String key = iterator.next();

			}
		} else {

			parameters.put("convenient.isNearBy", "false");
		}
		if (!StringUtil.isNull(distance)) {
			parameters.put("convenient.QueryDistance", distance);
		}
		// cityId is put even when null, which HashMap allows.
		parameters.put("convenient.cityId", cityId);

		String comeBack = HttpRequestUtil.parsedResponseData(url, parameters);

		if (!StringUtil.isNull(comeBack)) {
			if (!"time_out".equals(comeBack)) {
				try {

					JSONObject json = new JSONObject(comeBack);

					// 分页信息
					pb.setAllRow(json.getInt("allRow"));
					pb.setCurrentPage(json.getInt("currentPage"));
					pb.setTotalPage(json.getInt("totalPage"));

					// getJSONArray throws on a missing list; the catch then leaves the bean with
					// its paging numbers but no list set.
					JSONArray jsonlist = json.getJSONArray("list");
					Convenient convenient = null;
					if (jsonlist != null && jsonlist.length() > 0) {
						for (int i = 0; i < jsonlist.length(); i++) {
							convenient = new Convenient();
							JSONObject obj = jsonlist.getJSONObject(i);
							convenient.setId(obj.getInt("id"));
							convenient.setTitle(obj.getString("title"));
							convenient.setContent(obj.getString("content"));
							convenient.setAddress(obj.getString("address"));
							convenient.setTelephone(obj.getString("telephone"));
							convenient.setPhone(obj.getString("phone"));
							convenient.setClientSmallImage(obj.getString("clientSmallImage"));

							// Coordinates are read as doubles only when the key exists and its
							// text is not empty; the other fields throw on a missing key.
							if (obj.has("lat")) {
								if (!StringUtil.isNull(obj.getString("lat"))) {
									convenient.setLat(obj.getDouble("lat"));
								}
							}
							if (obj.has("lng")) {
								if (!StringUtil.isNull(obj.getString("lng"))) {
									convenient.setLng(obj.getDouble("lng"));
								}
							}
							convenient.setAddTime(obj.getString("addTime"));

							convenientList.add(convenient);

						}
					}
					pb.setList(convenientList);
				} catch (JSONException e) {
					// Only JSONException is caught; on it the partly filled bean is returned.
					e.printStackTrace();
				}
			} else {
				// 超时!
				pb = null;
			}
		}
		// Empty bean for an empty reply, null for "time_out", otherwise the parsed page.
		return pb;
	}
}
