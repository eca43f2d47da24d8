/*
 * Turns server JSON about merchant promotion activities into app objects. One method builds a
 * paged list of activities, and the other builds a single activity together with its text and
 * image content blocks. Each method looks up its endpoint under a config key and sends its
 * parameters through HttpRequestUtil. A reply of "time_out" makes the method return null. A blank
 * reply leaves the fresh result object as it was created, and a JSON error is printed while the
 * object is returned with whatever fields were set before the error. The class keeps no state, so
 * its calls need no particular order.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.pojo.FavorableMerchant;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.service.FavorableMerchantService;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠商家功能业务实现类
 */
public class FavorableMerchantServiceImpl implements FavorableMerchantService{

	/*
	 * 优惠商家活动列表
	 */
	@Override
	public PageBean getFavorableMerchantInfo(Context context, Integer currentPage,
						Integer societyId, Integer businessId, String justQueryEnabledActivity) {
		// Returned with nothing set when the reply is blank.
		PageBean pageBean =new PageBean();
		List<FavorableMerchant> list =new ArrayList<FavorableMerchant>();
		String requestUrl=FileUtil.getConfigProperty(context, "queryFavarablMerchant");
		Map<String,String> paramsMap = new HashMap<String,String>();
		// currentPage is always sent, and String.valueOf turns a null page into the text "null"
		// rather than leaving the key out.
		paramsMap.put("currentPage", String.valueOf(currentPage));
		// The society and business ids are added only when they are given, so a null id leaves its
		// key out of the request.
		if(societyId!=null){
			paramsMap.put("societyId", String.valueOf(societyId));
		}
		if(businessId != null){
			paramsMap.put("businessId", String.valueOf(businessId));
		}
		if(justQueryEnabledActivity != null){
			// Only whether the argument is null matters: any value, even "no", sends
			// justQueryEnabledAc=yes.
			paramsMap.put("justQueryEnabledAc", "yes");
		}
		// 返回信息
		String response = HttpRequestUtil.parsedResponseData(requestUrl,paramsMap);
		if(!StringUtil.isNull(response)){
			// The exact text "time_out" marks a timeout and gives the caller null instead of an
			// empty page.
			if(response.equals("time_out")){//请求超时
				pageBean=null;
			}else{
				try {
					JSONObject jsonObject=new JSONObject(response);
					// The paging totals are set before the list is parsed, so a failure inside the
					// loop still leaves them filled. The list stays unset in that case, because
					// setList runs only after the loop.
					pageBean.setAllRow(jsonObject.getInt("allRow"));
					pageBean.setTotalPage(jsonObject.getInt("totalPage"));
					pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
					JSONArray array=jsonObject.getJSONArray("list");
					FavorableMerchant favorableMerchant;
					if(array!=null && array.length()>0){
						for(int i=0;i<array.length();i++){
							JSONObject favorableMerchantObject=array.getJSONObject(i);
							favorableMerchant=new FavorableMerchant();
							// getString reads the id whether it arrives as a JSON string or a
							// number, and parseInt then turns "42" into 42.
							favorableMerchant.setId(Integer.parseInt(favorableMerchantObject.getString("activityId")));
							favorableMerchant.setTitle(favorableMerchantObject.getString("activityTitle"));
							favorableMerchant.setContent(favorableMerchantObject.getString("activityContent"));
							favorableMerchant.setStartTime(favorableMerchantObject.getString("activityStartTime"));
							favorableMerchant.setEndTime(favorableMerchantObject.getString("activityEndTime"));
							favorableMerchant.setBusinessName(favorableMerchantObject.getString("businessName"));
							favorableMerchant.setBusinessAdress(favorableMerchantObject.getString("businessAdress"));
							//判断商圈坐标属性是否存在
							if(!StringUtil.isNull(favorableMerchantObject.getString("businessLat")) && !StringUtil.isNull(favorableMerchantObject.getString("businessLng"))){
								// The coordinates are set only when both are non-blank. For
								// example, "31.2" and "121.5" become 31.2 and 121.5, while a blank
								// longitude leaves both unset. An absent key makes getString
								// throw, which ends parsing of the rest of the page.
								favorableMerchant.setBusinessLat(Double.parseDouble(favorableMerchantObject.getString("businessLat")));
								favorableMerchant.setBusinessLng(Double.parseDouble(favorableMerchantObject.getString("businessLng")));
							}
							//判断商圈等级是否存在
							if(favorableMerchantObject.has("businessGreade") && !StringUtil.isNull(favorableMerchantObject.getString("businessGreade"))){
								favorableMerchant.setGrade(favorableMerchantObject.getString("businessGreade"));
							}else{
								favorableMerchant.setGrade("ordinary");//设置默认普通
							}
							//判断商圈标签是否存在
							if(favorableMerchantObject.has("businessZanType") && !StringUtil.isNull(favorableMerchantObject.getString("businessZanType"))){
								favorableMerchant.setBusinessZanType(favorableMerchantObject.getString("businessZanType"));
							}
							
							if(favorableMerchantObject.has("businessZanTypeId") && !StringUtil.isNull(favorableMerchantObject.getString("businessZanTypeId"))){
								// The value is checked as a string first so that a blank one is
								// skipped, and getInt then accepts either a number or a numeric
								// string.
								favorableMerchant.setBusinexsZanTypeId(favorableMerchantObject.getInt("businessZanTypeId"));
							}
							
							favorableMerchant.setActivityPublishTime(favorableMerchantObject.getString("activityPublishTime"));
							list.add(favorableMerchant);
						}
						
					}
					// An empty array still gives a non-null, empty list.
					pageBean.setList(list);
				} catch (Exception e) {
					// The error is only printed, and the caller gets the page with whatever was
					// set before the failure.
					e.printStackTrace();
				}
			}
		}
		return pageBean;
	}
	
	/*
	 * 优惠商家活动详情信息
	 */
	@Override
	public FavorableMerchant getFavorableMerchantInfoDetail(Context context,
																Integer activityId) {
		// Stays non-null but empty if the reply is blank.
		FavorableMerchant favorableMerchant=new FavorableMerchant();
		String requestUrl=FileUtil.getConfigProperty(context, "queryFavarablMerchantDetail");
		Map<String,String> paramsMap = new HashMap<String,String>();
		paramsMap.put("activityId", String.valueOf(activityId));
		// 返回信息
		String response = HttpRequestUtil.parsedResponseData(requestUrl,paramsMap);
		if(!StringUtil.isNull(response)){
			if(response.equals("time_out")){//请求超时
				favorableMerchant=null;
			}else{
				try {
					JSONObject jsonObject=new JSONObject(response);
					// Unlike the list method, this one reads the id directly with getInt.
					favorableMerchant.setId(jsonObject.getInt("activityId"));
					favorableMerchant.setTitle(jsonObject.getString("activityTitle"));
					favorableMerchant.setStartTime(jsonObject.getString("activityStartTime"));
					favorableMerchant.setEndTime(jsonObject.getString("activityEndTime"));
					favorableMerchant.setBusinessId(jsonObject.getString("businessId"));
					favorableMerchant.setBusinessName(jsonObject.getString("businessName"));
					favorableMerchant.setBusinessAdress(jsonObject.getString("businessAdress"));
					
					//判断商圈坐标属性是否存在
					if(!StringUtil.isNull(jsonObject.getString("businessLat")) && !StringUtil.isNull(jsonObject.getString("businessLng"))){
						favorableMerchant.setBusinessLat(jsonObject.getDouble("businessLat"));
						favorableMerchant.setBusinessLng(jsonObject.getDouble("businessLng"));
					}
					//判断商圈等级是否存在
					if(jsonObject.has("businessGrade") && !StringUtil.isNull(jsonObject.getString("businessGrade"))){
						favorableMerchant.setGrade(jsonObject.getString("businessGrade"));
					}else{
						favorableMerchant.setGrade("ordinary");//设置默认普通
					}
					//判断商圈标签是否存在
					if(jsonObject.has("businessZanType") && !StringUtil.isNull(jsonObject.getString("businessZanType"))){
						favorableMerchant.setBusinessZanType(jsonObject.getString("businessZanType"));
					}
					
					if(jsonObject.has("businessZanTypeId") && !StringUtil.isNull(jsonObject.getString("businessZanTypeId"))){
						favorableMerchant.setBusinexsZanTypeId(jsonObject.getInt("businessZanTypeId"));
					}
					
					//活动内容：文字与图片块列表
					JSONArray contentJSarray=jsonObject.getJSONArray("activityContent");
					List<SocietyCard.ContentContainer> containers = new ArrayList<SocietyCard.ContentContainer>();
					SocietyCard.ContentContainer container = null;
					for(int j=0; j<contentJSarray.length(); j++){
						JSONObject containerJson = contentJSarray.getJSONObject(j);
						container = new SocietyCard.ContentContainer();
						container.type = containerJson.getString("type");
						container.value = containerJson.getString("value");
						if(containerJson.getString("type").equals("image")){
							container.width = containerJson.getInt("width");
							container.height = containerJson.getInt("height");
						}
						containers.add(container);
					}
					favorableMerchant.setContainerList(containers);
					// Returns the same object as the final return and simply skips the
					// fall-through.
					return favorableMerchant;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return favorableMerchant;
	}

}
