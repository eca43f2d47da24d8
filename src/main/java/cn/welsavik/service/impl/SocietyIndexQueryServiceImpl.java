/*
 * Fetches home-page data from server endpoints and turns the JSON replies into SocietyType,
 * ConvenientType, IndexAdv and Borough objects. Each method reads its URL from a config property
 * by key, posts a string parameter map through HttpRequestUtil, checks the reply text, then parses
 * it. Methods share no state and need no call order. On a parse error the exception is printed and
 * whatever was built up to that point is returned. Most list methods return null for a "time_out"
 * reply and an empty collection for an empty or unparseable one, so callers can tell the two cases
 * apart.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.pojo.Borough;
import cn.welsavik.pojo.ConvenientType;
import cn.welsavik.pojo.IndexAdv;
import cn.welsavik.pojo.SocietyType;
import cn.welsavik.service.SocietyIndexQueryService;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.StringUtil;

import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class declares no fields, so every call depends only on its arguments, the config and the
 * server reply.
 */
public class SocietyIndexQueryServiceImpl implements SocietyIndexQueryService {

	//首页商圈分类展示
    public List<SocietyType> queryIndexServiceSort(Context context){
    	// Starts empty rather than null, so an empty reply or a failed parse yields an empty list,
    	// while only the "time_out" branch turns it into null.
    	List<SocietyType> societyTypeList=new ArrayList<SocietyType>();
    	 String url=FileUtil.getConfigProperty(context, "queryIndexServiceSort");
       Map<String, String> paramsMap=new HashMap<String, String>();
        // The parameter map stays empty because this endpoint is called without arguments.
        String result=HttpRequestUtil.parsedResponseData(url, paramsMap);
        if(!StringUtil.isNull(result)){
        	// "time_out" is a literal sentinel returned by HttpRequestUtil in place of a body, so
        	// it is checked before any JSON parsing is attempted.
        	if("time_out".equals(result)){
				societyTypeList=null;
			}else {
				//解析JSON字符串
				try {
		       	   JSONObject queryIndexServiceSortObject=new JSONObject(result);
		       	   // If "typeList" is missing, getJSONArray throws, the catch below prints it, and
		       	   // the caller gets the empty list.
		       	   JSONArray typeListJosnArray=queryIndexServiceSortObject.getJSONArray("typeList");
		       	   if(typeListJosnArray!=null&&typeListJosnArray.length()>0){
		       		   for (int i = 0; i < typeListJosnArray.length(); i++) {
		       			   SocietyType societyType=new SocietyType();
		       			   JSONObject societyTypeJsonObject=typeListJosnArray.getJSONObject(i);
		       			   // id, name, clientName and clientIconPath are required. If any one is
		       			   // missing, the loop stops at that entry, and the entries already added
		       			   // are returned as a partial list.
		       			   societyType.setId(societyTypeJsonObject.getInt("id"));
		       			   societyType.setName(societyTypeJsonObject.getString("name"));
		       			   societyType.setClientName(societyTypeJsonObject.getString("clientName"));
		       			  // fatherId and fatherName are optional. The has() and non-blank checks
		       			  // keep getInt from throwing on an absent or empty value, so
		       			  // "fatherId":"" just leaves the field unset.
		       			  if(societyTypeJsonObject.has("fatherId")&&!StringUtil.isNull(societyTypeJsonObject.getString("fatherId")))
		       				    societyType.setFatherId(societyTypeJsonObject.getInt("fatherId"));
		       				 if(societyTypeJsonObject.has("fatherName")&&!StringUtil.isNull(societyTypeJsonObject.getString("fatherName")))
		       				    societyType.setFatherName(societyTypeJsonObject.getString("fatherName"));
		       			  
		       			   societyType.setClientIconPath(societyTypeJsonObject.getString("clientIconPath"));
		       			   societyTypeList.add(societyType);
		       		   }
		       	   }
				
				} catch (JSONException e) {
					// The exception is only printed. The method still returns the list, possibly
					// partly filled, and never null here.
					e.printStackTrace();
				}
			}
        }
        return societyTypeList;
    }
	
	//通过城市名称查询城市ID
	   public Map<String,Integer> queryCityIdByCityName(Context context,String cityName,String provinceName,String boroughName){
		   Map<String,Integer> resultMap=new HashMap<String, Integer>();
		   // Province and city are both required. Without them the map holds -1 for both ids and
		   // no request is made.
		   if(StringUtil.isNull(provinceName)||StringUtil.isNull(cityName)){
			   Log.v("queryCityIdByCityName", "request Parameter provinceName and cityName is null");
			   resultMap.put("cityId", -1);
			   resultMap.put("boroughId", -1);
			   return resultMap;
		   }
		   
		   String newProvinceName="";//省份
		   // Strips one trailing 市 or 省 from the province name before sending it. For example,
		   // "广东省" becomes "广东" and "北京市" becomes "北京", while "广西壮族自治区" is sent unchanged.
		   if(provinceName.substring(provinceName.length()-1, provinceName.length()).equals("市")||provinceName.substring(provinceName.length()-1, provinceName.length()).equals("省")){
			   newProvinceName=provinceName.substring(0, provinceName.length()-1);
		   }else {
			   newProvinceName=provinceName;
		   }
		   
		   //地级市ID
		   Integer cityId=-1;
		   //行政ID
		   Integer boroughId=-1;
		   // cityId and boroughId keep their -1 default whenever the reply omits a field or leaves
		   // it blank.
		   String url=FileUtil.getConfigProperty(context, "queryCityIdByCityName");
	       Map<String, String> paramsMap=new HashMap<String, String>();
	       paramsMap.put("cityName", cityName);
	       paramsMap.put("provinceName", newProvinceName);
	       paramsMap.put("boroughName", boroughName);
	       String result=HttpRequestUtil.parsedResponseData(url, paramsMap);
	       // Unlike the other methods, this one has no "time_out" check. That text is not JSON, so
	       // the constructor throws and an empty map is returned. Callers therefore see -1 values,
	       // real ids, or an empty map.
	       if(!StringUtil.isNull(result)){
	       	try {
				JSONObject queryCityIdByCityNameObject=new JSONObject(result);
			   	   if (queryCityIdByCityNameObject.has("cityId")&&!StringUtil.isNull(queryCityIdByCityNameObject.getString("cityId"))) {
			   		   cityId=queryCityIdByCityNameObject.getInt("cityId");
			   	   }
			   	   if (queryCityIdByCityNameObject.has("boroughId")&&!StringUtil.isNull(queryCityIdByCityNameObject.getString("boroughId"))) {
			   		   boroughId=queryCityIdByCityNameObject.getInt("boroughId");
			   	   }
			   	   // Both keys are put only after the whole object has parsed, so a parse error
			   	   // never leaves one key without the other.
			   	   resultMap.put("cityId", cityId);
			   	   resultMap.put("boroughId", boroughId);
	       	} catch (JSONException e) {
	       		e.printStackTrace();
	       	}
	       }
		   
		   return resultMap;
	   }
	   //查询首页便民信息分类(通过传入首页是否显示)
	   public List<SocietyType> queryIndexConvenienceSort(Context context,String clientIndexShow){
		   
		   List<SocietyType> societyTypesList=new ArrayList<SocietyType>();
		   String url=FileUtil.getConfigProperty(context, "queryIndexConvenienceSort");
		   Map<String, String> paramsMap=new HashMap<String, String>();
		   // The parameter name contains a dot and is sent exactly as written. clientIndexShow is
		   // the filter for which categories come back.
		   paramsMap.put("convenientType.clientIndexShow", clientIndexShow);
		   String result=HttpRequestUtil.parsedResponseData(url, paramsMap);
		   if(!StringUtil.isNull(result)){
				if("time_out".equals(result)){
					societyTypesList=null;
				}else {
		          JSONObject queryIndexConvenienceSortObject;
				try {
					queryIndexConvenienceSortObject = new JSONObject(result);
					JSONArray listJsonArray=queryIndexConvenienceSortObject.getJSONArray("list");
					if(listJsonArray!=null&&listJsonArray.length()>0){
						for (int i = 0; i < listJsonArray.length(); i++) {
							SocietyType societyType=new SocietyType();
							JSONObject societyTypeObject=listJsonArray.getJSONObject(i);
							societyType.setId(societyTypeObject.getInt("id"));
							// The reply's "name" and "clientIcon" go into clientName and
							// clientIconPath. These are the same fields queryIndexServiceSort
							// fills, so both kinds of item can be handled as one SocietyType list.
							societyType.setClientName(societyTypeObject.getString("name"));
							societyType.setClientIconPath(societyTypeObject.getString("clientIcon"));
							societyType.setTypePublishState(societyTypeObject.getString("typePublishState"));
							//标识为便民信息分类
							societyType.setType("bianMin");
							societyTypesList.add(societyType);
							}
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
					}
			    }
		   
		return societyTypesList;		
	   }
	   
	   //首页便民展示列表
	   public List<ConvenientType> queryOtherConvenienceSort(Context context,String clientIndexShow){
		   // Calls the same config key with the same parameter as queryIndexConvenienceSort. It
		   // keeps the reply's own field names on ConvenientType and adds no type marker.
		   List<ConvenientType> societyTypesList=new ArrayList<ConvenientType>();
		   String url=FileUtil.getConfigProperty(context, "queryIndexConvenienceSort");
		   Map<String, String> paramsMap=new HashMap<String, String>();
		   paramsMap.put("convenientType.clientIndexShow", clientIndexShow);
		   String result=HttpRequestUtil.parsedResponseData(url, paramsMap);
		   if(!StringUtil.isNull(result)){
				if("time_out".equals(result)){
					societyTypesList=null;
				}else {
		          JSONObject queryIndexConvenienceSortObject;
				try {
					queryIndexConvenienceSortObject = new JSONObject(result);
					JSONArray listJsonArray=queryIndexConvenienceSortObject.getJSONArray("list");
					if(listJsonArray!=null&&listJsonArray.length()>0){
						for (int i = 0; i < listJsonArray.length(); i++) {
							ConvenientType convenientType=new ConvenientType();
							JSONObject societyTypeObject=listJsonArray.getJSONObject(i);
							convenientType.setId(societyTypeObject.getInt("id"));
							convenientType.setName(societyTypeObject.getString("name"));
							convenientType.setClientIcon(societyTypeObject.getString("clientIcon"));
							// typePublishState is required here just as in
							// queryIndexConvenienceSort, so an entry without it stops the loop and
							// leaves a partial list.
							convenientType.setTypePublishState(societyTypeObject.getString("typePublishState"));
							societyTypesList.add(convenientType);							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
		   }
		   
		return societyTypesList;
	   }
	   
	   //首页广告展示
	    public IndexAdv queryIndexAdv(Context context,Integer cityId,Integer boroughId){
	    	String url=FileUtil.getConfigProperty(context, "queryIndexAdv");
	    	Map<String, String> paramsMap=new HashMap<String, String>();
	    	 // String.valueOf on a null Integer produces the text "null", and that text is sent as
	    	 // the parameter value.
	    	 paramsMap.put("cityId", String.valueOf(cityId));
		     paramsMap.put("boroughId", String.valueOf(boroughId));
		     String result=HttpRequestUtil.parsedResponseData(url, paramsMap);
		     // IndexAdv serves both as the response wrapper (requestState plus the top, center and
		     // bottom slots) and as each individual ad inside it.
		     IndexAdv indexAdv=new IndexAdv();
		     if(!StringUtil.isNull(result)){
		    	 // This branch does not return. Parsing then fails on the non-JSON text, and
		    	 // because "success" is set only at the end of the try, requestState stays
		    	 // "time_out".
		    	 if("time_out".equals(result)){
		    		 indexAdv.setRequestState("time_out");
		    	 }
		    	 try {
					JSONObject queryIndexAdvJsonObject=new JSONObject(result);
					// All three arrays must be present, or the parse fails before any slot is
					// filled. The keys, including "bottomindexAdv", are matched exactly as
					// written.
					JSONArray topIndexAdvJosnArray=queryIndexAdvJsonObject.getJSONArray("topIndexAdv");
					JSONArray centerIndexAdvJosnArray=queryIndexAdvJsonObject.getJSONArray("centerIndexAdv");
					JSONArray bottomIndexAdvJosnArray=queryIndexAdvJsonObject.getJSONArray("bottomindexAdv");
					 if(topIndexAdvJosnArray!=null&&topIndexAdvJosnArray.length()>0){
						 // Only the first top entry is used; any later ones are ignored. It reads
						 // "advPic", while center entries read their picture from "image".
						 JSONObject topIndexAdvJsonObject=topIndexAdvJosnArray.getJSONObject(0);
						 if(topIndexAdvJsonObject!=null){
							 IndexAdv topIndexAdv=new IndexAdv();
							 topIndexAdv.setId(topIndexAdvJsonObject.getInt("id"));
							 topIndexAdv.setAdvPic(topIndexAdvJsonObject.getString("advPic"));
							 topIndexAdv.setState(topIndexAdvJsonObject.getString("state"));
							 indexAdv.setTopIndexAdv(topIndexAdv);
						 }
					 }
					 
					 if(centerIndexAdvJosnArray!=null&&centerIndexAdvJosnArray.length()>0){
						 List<IndexAdv> centerIndexAdvsList=new ArrayList<IndexAdv>();
						 for (int i = 0; i < centerIndexAdvJosnArray.length(); i++) {
							 JSONObject centerIndexAdvJsonObject=centerIndexAdvJosnArray.getJSONObject(i);
							 IndexAdv centerIndexAdv=new IndexAdv();
							 centerIndexAdv.setId(centerIndexAdvJsonObject.getInt("id"));
							 centerIndexAdv.setAdvPic(centerIndexAdvJsonObject.getString("image"));
							 centerIndexAdv.setAdvLink(centerIndexAdvJsonObject.getString("link"));
							 centerIndexAdv.setState(centerIndexAdvJsonObject.getString("state"));
							 centerIndexAdvsList.add(centerIndexAdv);
						 }
						 indexAdv.setCenterIndexAdvList(centerIndexAdvsList);
					 }
					 
					 if(bottomIndexAdvJosnArray!=null&&bottomIndexAdvJosnArray.length()>0){
						 List<IndexAdv> bottomIndexAdvsList=new ArrayList<IndexAdv>();
						 for (int i = 0; i < bottomIndexAdvJosnArray.length(); i++) {
							 JSONObject bottomIndexAdvJsonObject=bottomIndexAdvJosnArray.getJSONObject(i);
							 IndexAdv bottomIndexAdv=new IndexAdv();
							 bottomIndexAdv.setId(bottomIndexAdvJsonObject.getInt("id"));
							 bottomIndexAdv.setState(bottomIndexAdvJsonObject.getString("state"));
							 bottomIndexAdv.setAdvLocation(bottomIndexAdvJsonObject.getString("advLocation"));
							 bottomIndexAdv.setAdvName(bottomIndexAdvJsonObject.getString("advName"));
							 // The key "advStytleNum" is read as spelled. If it is missing, the
							 // whole parse fails.
							 bottomIndexAdv.setAdvStyleNum(bottomIndexAdvJsonObject.getString("advStytleNum"));
							 // "bottomContentList" is required for every bottom entry. An empty
							 // array leaves the content list null rather than empty.
							 JSONArray bottomContentArray=bottomIndexAdvJsonObject.getJSONArray("bottomContentList");
							 List<IndexAdv> bottomContentList=null;
							 if(bottomContentArray!=null&&bottomContentArray.length()>0){
								 bottomContentList=new ArrayList<IndexAdv>();
								 for (int j = 0; j < bottomContentArray.length(); j++) {
									JSONObject bottomContentObject=bottomContentArray.getJSONObject(j); 
									IndexAdv bottomAdvContent=new IndexAdv();
									// advLocation chooses which fields to read.
									// "index_bottom_voucher" fills the voucher fields and
									// "index_bottom_shop" fills the shop fields. Any other
									// location still adds one empty IndexAdv per content entry.
									if("index_bottom_voucher".equals(bottomIndexAdvJsonObject.getString("advLocation"))){
										   if(bottomContentObject.has("voucherId")&&!StringUtil.isNull(bottomContentObject.getString("voucherId")))
										    bottomAdvContent.setVoucherId(bottomContentObject.getInt("voucherId"));
										   bottomAdvContent.setVoucherImage(bottomContentObject.getString("voucherImage"));
										   bottomAdvContent.setVoucherName(bottomContentObject.getString("voucherName"));
									}else if("index_bottom_shop".equals(bottomIndexAdvJsonObject.getString("advLocation"))){
										// businessId and zanTypeId are guarded the same way as
										// fatherId, while zanType, shopImage and shopName must be
										// present.
										if(bottomContentObject.has("businessId")&&!StringUtil.isNull(bottomContentObject.getString("businessId")))
											bottomAdvContent.setBusinessId(bottomContentObject.getInt("businessId"));
										bottomAdvContent.setZanType(bottomContentObject.getString("zanType"));
										if(bottomContentObject.has("zanTypeId")&&!StringUtil.isNull(bottomContentObject.getString("zanTypeId")))
										    bottomAdvContent.setZanTypeId(bottomContentObject.getInt("zanTypeId"));
										
										bottomAdvContent.setBusinessPic(bottomContentObject.getString("shopImage"));
										bottomAdvContent.setBusinessName(bottomContentObject.getString("shopName"));
									}
									
									bottomContentList.add(bottomAdvContent);
								}
								 
							 }
							 
							 bottomIndexAdv.setBottomIndexAdvContentList(bottomContentList);
							 bottomIndexAdvsList.add(bottomIndexAdv);
						 }
						 indexAdv.setBottomIndexAdvList(bottomIndexAdvsList);
					 }
					 // Reached only when every array has parsed. The catch takes any Exception and
					 // leaves requestState unset, or "time_out" if that branch ran.
					 indexAdv.setRequestState("success");
				} catch (Exception e) {
					e.printStackTrace();
				}
		     }else {
				// An empty reply gives "noResult", so the possible states are "success",
				// "time_out", "noResult", or unset after a failed parse.
				indexAdv.setRequestState("noResult");
			}
	    	return indexAdv;
	    }
		
		//通过城市Id获取城市内的所有行政区
	    public HashMap<String,List> queryboroughIdByCityId(Context context,Integer switchCityId){
	    	String url=FileUtil.getConfigProperty(context, "queryboroughIdByCityId");
	        Map<String, String> paramsMap=new HashMap<String, String>();
	        // The city id is sent under the dotted name "city.cityId". A null id is sent as the
	        // text "null".
	        paramsMap.put("city.cityId", String.valueOf(switchCityId));
	        String result=HttpRequestUtil.parsedResponseData(url, paramsMap);
	        // The result is null for "time_out", a map with the single key "boroughList" when the
	        // array has entries, and otherwise an empty map.
	        HashMap<String,List> hashMap=new HashMap<String,List>();
	        if(!StringUtil.isNull(result)){
	        	if(result.equals("time_out")){
					hashMap=null;
					
				}else {
					try {
						JSONObject queryboroughIdByCityIdObject=new JSONObject(result);
						JSONArray bouroughJsonArray=queryboroughIdByCityIdObject.getJSONArray("boroughList");
						if(bouroughJsonArray!=null&&bouroughJsonArray.length()>0){
							List<Borough> boroughList=new ArrayList<Borough>();
							for (int i = 0; i < bouroughJsonArray.length(); i++) {
								Borough borough=new Borough();
								JSONObject boroughjObject=bouroughJsonArray.getJSONObject(i);
								// boroughId, boroughName and boroughSign are all required. If one
								// is missing, the partly built list is discarded, because it is
								// put into the map only after the loop.
								borough.setBoroughId(boroughjObject.getInt("boroughId"));
								borough.setBorougName(boroughjObject.getString("boroughName"));
								borough.setBoroughSign(boroughjObject.getString("boroughSign"));
								boroughList.add(borough);
								
							}
							hashMap.put("boroughList", boroughList);
							// Returns the same map object as the final return; the early exit only
							// skips the catch path.
							return hashMap;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					}
				}
	        
	        return hashMap;
	    }
}
