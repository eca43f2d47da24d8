/*
 * Client-side service for the pet circle that talks to the server over HTTP and keeps no state of
 * its own. Each method looks up an endpoint address in the app config by key, puts its arguments
 * into form fields prefixed with societyPets. or societyPetsReplay., and sends them through
 * HttpRequestUtil. Write calls (publish, reply with pictures, reply to a reply, count a view)
 * report success only when the reply text is exactly "success". The two queries parse a JSON page
 * into a PageBean and return null when the reply is "time_out". The theme list also reads the
 * housing and member info held in CommonConstant.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.Image;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyPets;
import cn.welsavik.pojo.SocietyPetsReplay;
import cn.welsavik.service.SocietyPetService;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 宠物圈业务逻辑层
 * @ClassName: SocietyPetServiceImpl 
 */
public class SocietyPetServiceImpl implements SocietyPetService {
	
	/**
	 * 主题发布
	 */
	@Override
	public boolean publishPetInfo(Context context, SocietyPets sockPets, File[] files) {
		// Stays false unless the reply is exactly "success"; a null, empty or any other reply
		// gives false.
		boolean isPublish = false;
		
		String uri = FileUtil.getConfigProperty(context, "addPetInfo");
		
		Map<String, String> paramsMap = new HashMap<String, String>(); 
		// Title, content and content type are always sent, while the pet details below are added
		// only when set, so an unset detail is left out of the request rather than sent empty.
		paramsMap.put("societyPets.title", sockPets.getTitle());
		paramsMap.put("societyPets.content", sockPets.getContent());
		paramsMap.put("societyPets.contentType", sockPets.getContentType());
		if(!StringUtil.isNull(sockPets.getPetVarieties())){
			paramsMap.put("societyPets.petVarieties", sockPets.getPetVarieties());
		}
		if(!StringUtil.isNull(sockPets.getPetSex())){
			paramsMap.put("societyPets.petSex", sockPets.getPetSex());
		}
		if(sockPets.getPetAge() != null){
			paramsMap.put("societyPets.petAge", sockPets.getPetAge().toString());
		}
		if(!StringUtil.isNull(sockPets.getPetHabits())){
			paramsMap.put("societyPets.petHabits", sockPets.getPetHabits());
		}
		// Member and housing ids are converted with toString, so both must be non-null before
		// calling.
		paramsMap.put("societyPets.memberId", sockPets.getMemberId().toString());
		paramsMap.put("societyPets.memberPhoto", sockPets.getMemberPhoto());
		paramsMap.put("societyPets.housingId", sockPets.getHousingId().toString());

		// Uploads the files under the field name "picture" together with the form fields in one
		// request.
		String comeBack = HttpRequestUtil.uploadFile(uri, "picture", files, paramsMap); 
		
		if(!StringUtil.isNull(comeBack)){
			if("success".equals(comeBack)){
				isPublish = true;
			}
		}
		
		return isPublish;
	}

	/**
	 * 主题列表
	 */
	@Override
	public PageBean queryPetList(Context context, SocietyPets sockPetes, int currentPage) {
		// An empty bean is returned when the reply is null or empty, null when it is "time_out",
		// and otherwise a bean filled as far as parsing got.
		PageBean pageBean = new PageBean(); 
		
		String uri = FileUtil.getConfigProperty(context, "queryPet");
		Map<String, String> parameters = new HashMap<String, String>(); // 封装查询条件
		// Location filters go out only when the shared housing info and that coordinate are both
		// present; lat and lng are checked separately, so one can be sent without the other.
		if (null != CommonConstant.HOUSING_INFO && CommonConstant.HOUSING_INFO.getLat() != null) {
			parameters.put("societyPets.housingLat",  String.valueOf(CommonConstant.HOUSING_INFO.getLat()));
		}
		if (null != CommonConstant.HOUSING_INFO && CommonConstant.HOUSING_INFO.getLng() != null) {
			parameters.put("societyPets.housingLng",  String.valueOf(CommonConstant.HOUSING_INFO.getLng()));
		}
		
		// MEMBER_INFO itself is dereferenced without a check, so it must be set before this call;
		// only its housing and city id may be missing.
		if (CommonConstant.MEMBER_INFO.getHousing() != null
				&& CommonConstant.MEMBER_INFO.getHousing().getCityId() != null) {
			parameters.put("societyPets.cityId", String.valueOf(CommonConstant.MEMBER_INFO.getHousing().getCityId()));
		}

		// contentType is skipped only when null, whereas title is skipped when StringUtil treats
		// it as empty, so an empty content type is still sent.
		if(sockPetes.getContentType() != null){
			parameters.put("societyPets.contentType", sockPetes.getContentType());
		}
		if(!StringUtil.isNull(sockPetes.getTitle())){
			parameters.put("societyPets.title", sockPetes.getTitle());
		}
		
		// The page number is sent as text, e.g. 2 becomes "2".
		parameters.put("currentPage", currentPage+"");
		String comeBack = HttpRequestUtil.parsedResponseData(uri, parameters);

		if(!StringUtil.isNull(comeBack)){
			if(!"time_out".equals(comeBack)){
				try {
					JSONObject json = new JSONObject(comeBack);
					
					// getInt throws when a paging key is missing, which jumps to the catch below
					// and leaves the bean with whatever was set before it.
					pageBean.setAllRow(json.getInt("allRow"));
					pageBean.setTotalPage(json.getInt("totalPage"));
					pageBean.setCurrentPage(json.getInt("currentPage"));
					
					JSONArray jsonArray = json.getJSONArray("list");
					List<SocietyPets> sockPetesList = null;
					// The list stays null, not empty, when the server's array has no entries, so
					// readers of getList must handle null.
					if(jsonArray != null && jsonArray.length() > 0){
						sockPetesList = new ArrayList<SocietyPets>();
						for (int j = 0; j < jsonArray.length(); j++) {
							
							SocietyPets sockPetsIndex= new SocietyPets();
							
							JSONObject obj = jsonArray.getJSONObject(j);
							
							sockPetsIndex.setId(obj.getInt("id"));
							sockPetsIndex.setTitle(obj.getString("title"));
							sockPetsIndex.setContent(obj.getString("content"));
							sockPetsIndex.setContentType(obj.getString("contentType"));
							// Optional picture fields are copied only when the key exists and its
							// text is not empty; the plain getString calls below throw on a
							// missing key and abort parsing of the whole page.
							if(obj.has("clientPic")){
								if(!StringUtil.isNull(obj.getString("clientPic"))){
									sockPetsIndex.setClientPic(obj.getString("clientPic"));
								}
							}
							if(obj.has("clientPicList")){
								if(!StringUtil.isNull(obj.getString("clientPicList"))){
									sockPetsIndex.setClientPicList(obj.getString("clientPicList"));
								}
							}
							if(obj.has("clientPicDetail")){
								if(!StringUtil.isNull(obj.getString("clientPicDetail"))){
									sockPetsIndex.setClientPicDetail(obj.getString("clientPicDetail"));
								}
							}
							sockPetsIndex.setPetVarieties(obj.getString("petVarieties"));
							sockPetsIndex.setPetHabits(obj.getString("petHabits"));
							sockPetsIndex.setPetSex(obj.getString("petSex"));
							// petAge is checked as text first and then read with getInt, which
							// also accepts a numeric string such as "3".
							if(obj.has("petAge")){
								if(!StringUtil.isNull(obj.getString("petAge"))){
									sockPetsIndex.setPetAge(obj.getInt("petAge"));
								}
							}
							
							// The detail list is tested as text for emptiness, then read as an
							// array; each element becomes an Image with its path from "value" plus
							// its width and height.
							if(obj.has("clientPicDetailList")){
								if(!StringUtil.isNull(obj.getString("clientPicDetailList"))){
									JSONArray imgJsonArray = obj.getJSONArray("clientPicDetailList");
									if(imgJsonArray != null && imgJsonArray.length() > 0){
										
										List<Image> imgList = new ArrayList<Image>();
										for (int i = 0; i < imgJsonArray.length(); i++) {
											
											JSONObject objImg = imgJsonArray.getJSONObject(i);
											Image img = new Image();
											img.setPath(objImg.getString("value"));
											img.setWidth(objImg.getInt("width"));
											img.setHeight(objImg.getInt("height"));
											
											imgList.add(img);
										}
										sockPetsIndex.setImgList(imgList);
									}
								}
							}
							
							sockPetsIndex.setPublishTime(obj.getString("publishTime"));
							sockPetsIndex.setMemberId(obj.getInt("memberId"));
							sockPetsIndex.setMemberPhoto(obj.getString("memberPhoto"));
							sockPetsIndex.setBrowseCount(obj.getInt("browseCount"));
							sockPetsIndex.setReplyCount(obj.getInt("replyCount"));
							sockPetsIndex.setHousingName(obj.getString("housingName"));
							sockPetsIndex.setMemberNickName(obj.getString("memberNickName"));
							sockPetsIndex.setMemberName(obj.getString("memberName"));
							
							sockPetesList.add(sockPetsIndex);
						}
					}
					// The list passed here may be null.
					pageBean.setList(sockPetesList);
				} catch (Exception e) {
					// A parse failure is only printed; the method still returns the partly filled
					// bean rather than null.
					e.printStackTrace();
				}
			}else{
				//超时!
				pageBean = null;
			}
		}
		
		return pageBean;
	}

	/**
	 * 主题回复(带有图片)
	 */
	@Override
	public boolean addPetInfoAply(Context context, SocietyPetsReplay sockPetsReplay, File[] files) {
		// True only when the upload reply is exactly "success".
		boolean isAddPetInfoAply = false;
		
		String uri = FileUtil.getConfigProperty(context, "addPetReplay");
		
		Map<String, String> paramsMap = new HashMap<String, String>(); 
		// Ids become text by string concatenation, e.g. theme 15 is sent as "15".
		paramsMap.put("societyPetsReplay.themeId", (sockPetsReplay.getThemeId())+"");
		paramsMap.put("societyPetsReplay.memberId", (sockPetsReplay.getMemberId())+"");
		paramsMap.put("societyPetsReplay.content", sockPetsReplay.getContent());
		paramsMap.put("societyPetsReplay.housingId", sockPetsReplay.getHousingId()+"");
		paramsMap.put("societyPetsReplay.housingName", sockPetsReplay.getHousingName());
		
		// Same upload call and "picture" field name as publishing a theme, so a reply can carry
		// images.
		String comBack = HttpRequestUtil.uploadFile(uri, "picture", files, paramsMap);
		
		if(!StringUtil.isNull(comBack)){
			if("success".equals(comBack)){
				isAddPetInfoAply = true;
			}
		}
		
		return isAddPetInfoAply;
	}

	/**
	 * 回复的回复
	 */
	@Override
	public boolean addPetAplyPersonAply(Context context, SocietyPetsReplay sockPetsReplay) {
		// Unlike the theme reply, this adds followId, sends no files and uses parsedResponseData
		// instead of uploadFile.
		boolean isAddPetAplyPersonAply = false;
		
		String uri = FileUtil.getConfigProperty(context, "addPetReplyToReply");
		
		Map<String, String> paramsMap = new HashMap<String, String>(); 
		paramsMap.put("societyPetsReplay.themeId", (sockPetsReplay.getThemeId())+"");
		paramsMap.put("societyPetsReplay.memberId", (sockPetsReplay.getMemberId())+"");
		paramsMap.put("societyPetsReplay.followId", (sockPetsReplay.getFollowId())+"");
		paramsMap.put("societyPetsReplay.content", sockPetsReplay.getContent());
		paramsMap.put("societyPetsReplay.housingId", (sockPetsReplay.getHousingId())+"");
		paramsMap.put("societyPetsReplay.housingName", sockPetsReplay.getHousingName());
		
		String comBack = HttpRequestUtil.parsedResponseData(uri, paramsMap);
		
		if(!StringUtil.isNull(comBack)){
			if("success".equals(comBack)){
				isAddPetAplyPersonAply = true;
			}
		}
		
		return isAddPetAplyPersonAply;
	}
	
	/**
	 * 宠物回复回复查询
	 */
	@Override
	public PageBean queryPetComment(Context context, SocietyPetsReplay sockPetsReplay) {
		// Only the theme id is sent, so no paging numbers are set on the result; it carries the
		// direct replies in list and the nested replies in orterList.
		String urs = FileUtil.getConfigProperty(context, "queryPetComment");
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("societyPetsReplay.themeId", (sockPetsReplay.getThemeId())+"");
		
		String comeBack = HttpRequestUtil.parsedResponseData(urs, paramMap);
		PageBean pb = new PageBean();
		if(!StringUtil.isNull(comeBack)){
			if(!"time_out".equals(comeBack)){
				try {
					JSONObject json = new JSONObject(comeBack);
					//第一个参数,回复信息
					JSONArray jsonArr = json.getJSONArray("themePetsReplayList");
					List<SocietyPetsReplay> sockPetsReaplayList = null;
					// list stays null when no direct replies come back.
					if(jsonArr != null && jsonArr.length() > 0){
						sockPetsReaplayList = new ArrayList<SocietyPetsReplay>();
						for (int j = 0; j < jsonArr.length(); j++) {
							JSONObject obje = jsonArr.getJSONObject(j);
							
							SocietyPetsReplay sockReplay = new SocietyPetsReplay();
							sockReplay.setId(obje.getInt("id"));
							sockReplay.setMemberId(obje.getInt("memberId"));
							sockReplay.setContent(obje.getString("content"));
							
							// Big and small picture addresses are optional and copied only when
							// the key exists and its text is not empty.
							if(obje.has("clientPicBig")){
								if(!StringUtil.isNull(obje.getString("clientPicBig"))){
									sockReplay.setClientPicbig(obje.getString("clientPicBig"));
								}
							}
							if(obje.has("clientPicSmall")){
								if(!StringUtil.isNull(obje.getString("clientPicSmall"))){
									sockReplay.setClientPicSmall(obje.getString("clientPicSmall"));
								}
							}
							// The small-picture array becomes the image list, with the same
							// value/width/height layout as theme pictures.
							if(obje.has("clientPicSmallList")){
								if(!StringUtil.isNull(obje.getString("clientPicSmallList"))){
									JSONArray jaList = obje.getJSONArray("clientPicSmallList");
									if(jaList != null && jaList.length() > 0){
										List<Image> imgList = new ArrayList<Image>();
										for (int i = 0; i < jaList.length(); i++) {
											
											JSONObject objImg = jaList.getJSONObject(i);
											Image img = new Image();
									
											img.setPath(objImg.getString("value"));
											img.setWidth(objImg.getInt("width"));
											img.setHeight(objImg.getInt("height"));
											
											imgList.add(img);
										}
										sockReplay.setImgList(imgList);
									}
								}
							}
							
							sockReplay.setPublishTime(obje.getString("publishTime"));
							sockReplay.setHousingName(obje.getString("housingName"));
							sockReplay.setNickName(obje.getString("nickName"));
							sockReplay.setMemberPhoto(obje.getString("memberPhoto"));
							sockReplay.setMemberName(obje.getString("memberName"));
							
							sockPetsReaplayList.add(sockReplay);
						}
					}
					pb.setList(sockPetsReaplayList);
					
					//第二个参数,回复的回复
					if(json.has("followPetsReplayList")){
						if(json.getJSONArray("followPetsReplayList") != null){
							List<SocietyPetsReplay> sockPetsFollowList = null;
							JSONArray jsListFollowArr = json.getJSONArray("followPetsReplayList");
							if(jsListFollowArr != null && jsListFollowArr.length() > 0){
								sockPetsFollowList = new ArrayList<SocietyPetsReplay>();
								
								for (int j = 0; j < jsListFollowArr.length(); j++) {
									JSONObject object = jsListFollowArr.getJSONObject(j);

									SocietyPetsReplay sockPetsFollow = new SocietyPetsReplay();
									sockPetsFollow.setId(object.getInt("id"));
									// Nested entries carry followId but no pictures or member
									// photo, unlike direct replies.
									sockPetsFollow.setFollowId(object.getInt("followId"));
									sockPetsFollow.setMemberId(object.getInt("memberId"));
									sockPetsFollow.setContent(object.getString("content"));
									sockPetsFollow.setPublishTime(object.getString("publishTime"));
									sockPetsFollow.setHousingName(object.getString("housingName"));
									sockPetsFollow.setNickName(object.getString("nickName"));
									sockPetsFollow.setMemberName(object.getString("memberName"));
										
									sockPetsFollowList.add(sockPetsFollow);
								}
							}
							pb.setOrterList(sockPetsFollowList);
						}
					}
				} catch (Exception e) {
					// An error while reading nested replies still returns the direct replies
					// already set, with orterList left unset.
					e.printStackTrace();
				}
			}else{
				//超时
				pb = null;
			}
		}
		return pb;
	}
	
	/**
	 * 浏览量统计
	 */
	@Override
	public boolean addPetInfoBrowse(Context context, SocietyPets sockPets) {
		// Asks the server to count one view of this theme id; any reply other than "success" gives
		// false and nothing is retried.
		boolean ifAddPetInfoBrowse = false;
		
		String uri = FileUtil.getConfigProperty(context, "addPetInfoBrowse");
		
		Map<String, String> paramsMap = new HashMap<String, String>(); 
		paramsMap.put("societyPets.id", sockPets.getId()+"");
		
		String comBack = HttpRequestUtil.parsedResponseData(uri, paramsMap);
		
		if(!StringUtil.isNull(comBack)){
			if("success".equals(comBack)){
				ifAddPetInfoBrowse = true;
			}
		}
		
		return ifAddPetInfoBrowse;
	}
}
