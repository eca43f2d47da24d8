/*
 * Fetches life-knowledge articles: a paged list optionally filtered by type, and a single
 * article's detail whose body is a sequence of typed content blocks. Each method takes the Context
 * as a parameter and uses it only to look up its endpoint URL by key. Both return null when the
 * reply is "time_out" and an empty object when the reply is empty. Parse errors are printed, and
 * whatever was filled before them is returned.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.pojo.LifeKnowledge;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.service.SocietyLifeKnowledgeQueryService;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生活知识  逻辑业务层实现
 *
 */
public class SocietyLifeKnowledgeQueryServiceImpl implements
		SocietyLifeKnowledgeQueryService {
	
	
	/**
	 * 生活百科：分页查询生活百科列表
	 * @param currentPage
	 * @return
	 */
	public PageBean queryLifeKnowledgelist(Context context,Integer currentPage,Integer typeId) {
		PageBean pageBean = new PageBean();
		String url = FileUtil.getConfigProperty(context, "lifeKnowledgeList");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("currentPage", String.valueOf(currentPage));
		// The type filter is optional; without it no type parameter is sent.
		if(typeId!=null)
		{
			map.put("lifeknow.typeId", String.valueOf(typeId));
		}
		String result = HttpRequestUtil.parsedResponseData(url, map);
		if(StringUtil.isNull(result)){
			return pageBean;
		}
		else if("time_out".equals(result)){
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Only currentPage and totalPage are read, so allRow keeps the PageBean default.
			pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
			pageBean.setTotalPage(jsonObject.getInt("totalPage"));
			JSONArray lkJsonArray = jsonObject.getJSONArray("list");
			List<LifeKnowledge> liftKnowledgesList = null;
			if(lkJsonArray != null && lkJsonArray.length()>0){
				liftKnowledgesList = new ArrayList<LifeKnowledge>();
				// Every listed field is required. A missing one throws, and because the list is
				// attached only after the loop, the bean is returned with no list at all.
				for(int i=0;i<lkJsonArray.length();i++){
					JSONObject lkJosn = lkJsonArray.getJSONObject(i);
					LifeKnowledge lifeKnowledge = new LifeKnowledge();
					lifeKnowledge.setLkId(lkJosn.getInt("lkId"));
					lifeKnowledge.setLkTitle(lkJosn.getString("lktitle"));
					lifeKnowledge.setLkSummary(lkJosn.getString("lkSummary"));
					lifeKnowledge.setLkIndexPicture(lkJosn.getString("lkIndexPicture"));
					lifeKnowledge.setLkPictureLayout(lkJosn.getString("lkPictureLayout"));
					lifeKnowledge.setLkViewCount(lkJosn.getInt("lkViewCount"));
					lifeKnowledge.setLkAddTime(lkJosn.getString("lkAddTime"));
					lifeKnowledge.setLkTypeId(lkJosn.getInt("lkTypeId"));
					liftKnowledgesList.add(lifeKnowledge);
				}
			}
			// The list is attached only when non-empty, so an empty page leaves the bean's list at
			// its default.
			if(liftKnowledgesList!=null && liftKnowledgesList.size()>0){
				pageBean.setList(liftKnowledgesList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pageBean;
	}
	
	/**
	 * 生活百科：查询生活百科明细
	 * @param context
	 * @param knowId
	 * @return
	 */
	public LifeKnowledge queryListKnowledgeDetail(Context context, Integer knowId) {
		LifeKnowledge lifeKnowledge = new LifeKnowledge();
		String url = FileUtil.getConfigProperty(context, "lifeKnowledgeDetail");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("knowId", String.valueOf(knowId));
		String result = HttpRequestUtil.parsedResponseData(url, map);
		if(StringUtil.isNull(result)){
			return lifeKnowledge;
		}
		else if("time_out".equals(result)){
			return null;
		}
		
		try {
			
			JSONObject object=  new JSONObject(result);
			
			// Each header field is read only when present, and a missing key keeps the pojo
			// default. lkDetail is parsed only when its key exists.
			if( object.has("lkId") )
			{
				lifeKnowledge.setLkId(object.getInt("lkId"));
			}
			
			if( object.has("lktitle") )
			{
				lifeKnowledge.setLkTitle(object.getString("lktitle"));
			}
			
			if( object.has("lkViewCount") )
			{
				lifeKnowledge.setLkViewCount(object.getInt("lkViewCount"));
			}
			
			if(object.has("lkAddTime"))
			{
				lifeKnowledge.setLkAddTime(object.getString("lkAddTime"));
			}
			
			if(object.has("lkDetail"))
			{
				JSONArray array = object.getJSONArray("lkDetail");
				
				SocietyCard.ContentContainer container;
				List<SocietyCard.ContentContainer> containers = new ArrayList<SocietyCard.ContentContainer>();
				if(array!=null && array.length()>0)
				{
					JSONObject containerJson;
					for(int j=0;j<array.length();j++)
					{
						containerJson = array.getJSONObject(j);//一段描述
						container = new SocietyCard.ContentContainer();
						container.type = containerJson.getString("type");
						container.value = containerJson.getString("value");
						// Only "image" blocks carry width and height, and for them both are
						// required. A text block needs just type and value.
						if(containerJson.getString("type").equals("image")){
							container.width = containerJson.getInt("width");
							container.height = containerJson.getInt("height");
						}
						containers.add(container);
					}
					// Set only after every block has parsed. One bad block leaves the article with
					// no content, while the header fields set above remain.
					lifeKnowledge.setContainerList(containers);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return lifeKnowledge;
		
	}
}
