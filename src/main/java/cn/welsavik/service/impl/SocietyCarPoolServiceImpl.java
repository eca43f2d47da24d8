/*
 * Carpool posts and their replies are sent to and fetched from a remote server. Each method reads
 * an endpoint URL from configuration through the stored Context, builds a flat map of form
 * parameters with dotted keys, and sends it through HttpRequestUtil, either as a multipart upload
 * carrying picture files or as a plain request. Write methods report success only when the
 * response body is exactly "success". Query methods parse the JSON reply into a PageBean: an empty
 * reply gives an empty PageBean and "time_out" gives null, so callers can tell a timeout from no
 * data.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.pojo.SocietyCarpool;
import cn.welsavik.pojo.SocietyCarpoolReplay;
import cn.welsavik.service.SocietyCarPoolService;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the Context, the class keeps no state, so each call is an independent request and
 * calls may come in any order.
 */
public class SocietyCarPoolServiceImpl implements SocietyCarPoolService {
	/**
	 * Used only to resolve the endpoint URL for each call by its configuration key.
	 */
	private Context context;

	public SocietyCarPoolServiceImpl(Context context) {
		super();
		this.context = context;
	}

	@Override
	public Boolean addCarPool(SocietyCarpool societyCarpool, File[] file) {
		// If the "addCarPool" key is absent from configuration, the URL passed on below is
		// whatever getConfigProperty returns for a missing key.
		String url = FileUtil.getConfigProperty(context, "addCarPool");
		Map<String, String> paramsMap = new HashMap<String, String>();

		// The poster id comes from the global CommonConstant.MEMBER_INFO, not from the
		// societyCarpool argument, and there is no null check, so MEMBER_INFO must be set before
		// this call or a NullPointerException is thrown.
		paramsMap.put("carpool.memberId",String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		paramsMap.put("carpool.content",societyCarpool.getContent());
		paramsMap.put("carpool.startingPlace",societyCarpool.getStartingPlace());
		paramsMap.put("carpool.endPlace",societyCarpool.getEndPlace());
		paramsMap.put("carpool.startTime",societyCarpool.getStartTime());
		// The car details are optional, and each one is left out of the request when null rather
		// than being sent.
		if (societyCarpool.getCarPlateNumber() != null) {
			paramsMap.put("carpool.carPlateNumber",societyCarpool.getCarPlateNumber());
		}
		if (societyCarpool.getCarBrand() != null) {
			paramsMap.put("carpool.carBrand",societyCarpool.getCarBrand());
		}
		if (societyCarpool.getCarModels() != null) {
			paramsMap.put("carpool.carModels",societyCarpool.getCarModels());
		}
		paramsMap.put("carpool.infoState",societyCarpool.getInfoState());
		// Unlike queryCarpoolList, this reads HOUSING_INFO without a null check, so the housing
		// must already be loaded.
		paramsMap.put("carpool.housingId",String.valueOf(CommonConstant.HOUSING_INFO.getId()));
		// The files go out under the form field "picture" together with the text parameters in one
		// multipart request.
		String result = HttpRequestUtil.uploadFile(url, "picture", file,
				paramsMap);
		// Any reply other than the literal "success", including "time_out" or an error message, is
		// reported as failure.
		if (StringUtil.isNull(result) || !"success".equals(result)) {
			return false;
		}
		return true;
	}

	/**
	 * Fetches one page of carpool posts, narrowed by the current housing's city and coordinates
	 * and by an optional state and search text, and returns them in a PageBean.
	 */
	@Override
	public PageBean queryCarpoolList(Integer currentPage, String state,String seachInfo) {
		PageBean pageBean = new PageBean();
		String url = FileUtil.getConfigProperty(context, "queryCarpoolList");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("currentPage",String.valueOf(currentPage));
		// Each housing field is checked on its own, so a partly filled HOUSING_INFO still sends
		// what it has, and a null HOUSING_INFO sends no location parameters at all.
		if (CommonConstant.HOUSING_INFO != null && CommonConstant.HOUSING_INFO.getCityId() != null) {
			paramsMap.put("carpool.cityId",String.valueOf(CommonConstant.HOUSING_INFO.getCityId()));
		}
		if (CommonConstant.HOUSING_INFO != null && CommonConstant.HOUSING_INFO.getLat() != null) {
			paramsMap.put("carpool.housingLat",String.valueOf(CommonConstant.HOUSING_INFO.getLat()));
		}
		if (CommonConstant.HOUSING_INFO != null && CommonConstant.HOUSING_INFO.getLng() != null) {
			paramsMap.put("carpool.housingLng",String.valueOf(CommonConstant.HOUSING_INFO.getLng()));
		}
		// A blank state or search text is left out of the request instead of being sent as an
		// empty value.
		if (!StringUtil.isNull(state)) {
			paramsMap.put("carpool.infoState",state);
		}
		if (!StringUtil.isNull(seachInfo)) {
			paramsMap.put("carpool.seachInfo",seachInfo);
		}
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (StringUtil.isNull(result)) {
			return pageBean;
		}
		// The "time_out" sentinel maps to null, while an empty reply above maps to an empty
		// PageBean.
		if ("time_out".equals(result)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			// getInt throws JSONException when a key is missing, which jumps to the catch. For
			// example, if "totalPage" is absent, allRow and currentPage are already set but the
			// list never is.
			pageBean.setAllRow(jsonObject.getInt("allRow"));
			pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
			pageBean.setTotalPage(jsonObject.getInt("totalPage"));
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			// The list is set only for a non-empty array, so an empty page leaves the PageBean's
			// list at its default.
			if (jsonArray != null && jsonArray.length() > 0) {
				List<SocietyCarpool> carpoolList = new ArrayList<SocietyCarpool>();
				for (int i = 0; i < jsonArray.length(); i++) {
					SocietyCarpool societyCarpool = new SocietyCarpool();
					JSONObject object = jsonArray.getJSONObject(i);
					// Every getInt and getString here requires its key. A single missing field in
					// any item aborts the whole loop, and because the list is assigned only after
					// the loop, no posts from that page are returned.
					societyCarpool.setId(object.getInt("id"));
					societyCarpool.setMemberId(object.getInt("memberId"));
					societyCarpool.setMemberNickName(object
							.getString("memberNickName"));
					societyCarpool.setMemberUserName(object
							.getString("memberUserName"));
					societyCarpool.setMemberPhoto(object
							.getString("memberPhoto"));
					societyCarpool.setContent(object.getString("content"));
					societyCarpool.setClientPic(object.getString("clientPic"));
					societyCarpool.setClientPicList(object.getString("clientPicList"));
					societyCarpool.setClientPicDetail(object.getString("clientPicDetail"));
					if (object.has("clientPicDetailList") && !StringUtil.isNull(object.getString("clientPicDetailList"))) {
						JSONArray contentJSarray = object.getJSONArray("clientPicDetailList");
						List<SocietyCard.ContentContainer> containers = new ArrayList<SocietyCard.ContentContainer>();
						for (int j = 0; j < contentJSarray.length(); j++) {
							JSONObject containerJson = contentJSarray.getJSONObject(j);
							SocietyCard.ContentContainer container = new SocietyCard.ContentContainer();
							container.type = "image";
							container.value = containerJson.getString("value");
							container.width = containerJson.getInt("width");
							container.height = containerJson.getInt("height");
							containers.add(container);
						}
					}
					societyCarpool.setStartingPlace(object
							.getString("startingPlace"));
					societyCarpool.setEndPlace(object.getString("endPlace"));
					societyCarpool.setStartTime(object.getString("startTime"));
					societyCarpool.setCarPlateNumber(object
							.getString("carPlateNumber"));
					societyCarpool.setCarBrand(object.getString("carBrand"));
					societyCarpool.setCarModels(object.getString("carModels"));
					societyCarpool.setInfoState(object.getString("infoState"));
					societyCarpool.setPublishTime(object
							.getString("publishTime"));
					// The has check runs first because getString on a missing key would throw. A
					// count that is absent or blank becomes 0 instead of failing the parse.
					if (object.has("browseCount") && !StringUtil.isNull(object.getString("browseCount"))) {
						societyCarpool.setBrowseCount(object
								.getInt("browseCount"));
					} else {
						societyCarpool.setBrowseCount(0);
					}
					if (object.has("replyCount") && !StringUtil.isNull(object.getString("replyCount"))) {
						societyCarpool.setReplyCount(object.getInt("replyCount"));
					} else {
						societyCarpool.setReplyCount(0);
					}
					societyCarpool.setHousingName(object.getString("housingName"));
					carpoolList.add(societyCarpool);
				}
				pageBean.setList(carpoolList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pageBean;

	}

	/**
	 * Sends only the post id. The result follows the same "success" rule as the other write
	 * methods.
	 */
	@Override
	public boolean addCarPoolBrowseNum(Integer carpoolId) {
		String url = FileUtil.getConfigProperty(context, "addCarPoolBrowseNum");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("carpool.id", String.valueOf(carpoolId));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (StringUtil.isNull(result) || !"success".equals(result)) {
			return false;
		}
		return true;
	}

	/**
	 * Reply fields come from the carpoolReplay argument itself rather than from the global member
	 * and housing, and any picture files go out under the "picture" field.
	 */
	@Override
	public boolean addCarPoolReplayMsg(SocietyCarpoolReplay carpoolReplay,
			File[] file) {
		String url = FileUtil
				.getConfigProperty(context, "addCarPoolReplayMsg");
		Map<String, String> paramsMap = new HashMap<String, String>();

		paramsMap.put("carpoolReplay.memberId",
				String.valueOf(carpoolReplay.getMemberId()));
		paramsMap.put("carpoolReplay.themeId",
				String.valueOf(carpoolReplay.getThemeId()));
		paramsMap.put("carpoolReplay.content", carpoolReplay.getContent());
		paramsMap.put("carpoolReplay.housingId",
				String.valueOf(carpoolReplay.getReplayHousingId()));
		paramsMap.put("carpoolReplay.housingName", carpoolReplay
				.getReplayHousing());
		String result = HttpRequestUtil.uploadFile(url, "picture", file,
				paramsMap);
		if (StringUtil.isNull(result) || !"success".equals(result)) {
			return false;
		}
		return true;
	}

	/**
	 * Posts a reply to an existing reply. It sends the same fields as addCarPoolReplayMsg plus
	 * followId, uses a plain request, and attaches no files.
	 */
	@Override
	public boolean addReplayCarPoolReplayMsg(SocietyCarpoolReplay carpoolReplay) {
		String url = FileUtil.getConfigProperty(context,
				"addReplayCarPoolReplayMsg");
		Map<String, String> paramsMap = new HashMap<String, String>();

		paramsMap.put("carpoolReplay.memberId",
				String.valueOf(carpoolReplay.getMemberId()));
		paramsMap.put("carpoolReplay.themeId",
				String.valueOf(carpoolReplay.getThemeId()));
		paramsMap.put("carpoolReplay.followId",
				String.valueOf(carpoolReplay.getFollowId()));
		paramsMap.put("carpoolReplay.content", carpoolReplay.getContent());
		paramsMap.put("carpoolReplay.housingId",
				String.valueOf(carpoolReplay.getReplayHousingId()));
		paramsMap.put("carpoolReplay.housingName", carpoolReplay
				.getReplayHousing());
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (StringUtil.isNull(result) || !"success".equals(result)) {
			return false;
		}
		return true;
	}

	/**
	 * Loads every reply for one post. Top-level replies go into the PageBean list and follow-up
	 * replies go into orterList, with the same empty and "time_out" handling as queryCarpoolList.
	 */
	@Override
	public PageBean queryCarpoolRepalyMsg(Integer carpoolId) {
		PageBean pageBean = new PageBean();
		String url = FileUtil.getConfigProperty(context,
				"queryCarpoolRepalyMsg");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("carpoolReplay.themeId", String.valueOf(carpoolId));
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (StringUtil.isNull(result)) {
			return pageBean;
		}
		if ("time_out".equals(result)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			// themeRplayList is required: if it is missing, getJSONArray throws and nothing is
			// parsed, the follow-up replies included.
			JSONArray themeJsonArray = jsonObject.getJSONArray("themeRplayList");
			if (themeJsonArray != null && themeJsonArray.length() > 0) {
				List<SocietyCarpoolReplay> themeRplayList = new ArrayList<SocietyCarpoolReplay>();
				// The loop walks backwards, so the list is in the reverse of server order. A
				// server order of A, B, C becomes C, B, A.
				for (int i = themeJsonArray.length() - 1; i >= 0; i--) {
					SocietyCarpoolReplay themeCarpoolReplay = new SocietyCarpoolReplay();
					JSONObject object = themeJsonArray.getJSONObject(i);
					themeCarpoolReplay.setId(object.getInt("id"));
					themeCarpoolReplay.setMemberId(object.getInt("memberId"));
					themeCarpoolReplay.setMemberNickName(object
							.getString("memberNickName"));
					themeCarpoolReplay.setMemberName(object
							.getString("memberName"));
					themeCarpoolReplay.setMemberPhoto(object
							.getString("memberPhoto"));
					themeCarpoolReplay.setContent(object.getString("content"));
					themeCarpoolReplay.setClientPicSmall(object
							.getString("clientPicSmall"));
					if (object.has("clientPicSmallList") && !StringUtil.isNull(object.getString("clientPicSmallList"))) {
						JSONArray contentJSarray = object.getJSONArray("clientPicSmallList");
						List<SocietyCard.ContentContainer> containers = new ArrayList<SocietyCard.ContentContainer>();
						for (int j = 0; j < contentJSarray.length(); j++) {
							JSONObject containerJson = contentJSarray.getJSONObject(j);
							SocietyCard.ContentContainer container = new SocietyCard.ContentContainer();
							container.type = "image";
							// value_addition and value both receive the same picture string.
							container.value_addition = containerJson.getString("value");
							container.value = containerJson.getString("value");
							container.width = containerJson.getInt("width");
							container.height = containerJson.getInt("height");
							containers.add(container);
						}
						// Containers are attached only when clientPicSmallList is present and not
						// blank, so a reply without pictures keeps its default container list.
						themeCarpoolReplay.setContainerList(containers);
					}
					themeCarpoolReplay.setClientPicbig(object
							.getString("clientPicBig"));
					themeCarpoolReplay.setPublishTime(object
							.getString("publishTime"));
					themeCarpoolReplay.setReplayHousing(object
							.getString("husingName"));
					themeRplayList.add(themeCarpoolReplay);
				}
				pageBean.setList(themeRplayList);
			}
			// Unlike themeRplayList, follow-up replies are optional. The has check keeps a missing
			// key from throwing.
			if (jsonObject.has("followRplayList") && !StringUtil.isNull(jsonObject.getString("followRplayList"))) {
				JSONArray followJsonArray = jsonObject.getJSONArray("followRplayList");
				if (followJsonArray != null && followJsonArray.length() > 0) {
					List<SocietyCarpoolReplay> followRplayList = new ArrayList<SocietyCarpoolReplay>();
					// Follow-up replies are reversed in the same way as the top-level ones.
					for (int i = followJsonArray.length() - 1; i >= 0; i--) {
						SocietyCarpoolReplay followCarpoolReplay = new SocietyCarpoolReplay();
						JSONObject object = followJsonArray.getJSONObject(i);
						followCarpoolReplay.setId(object.getInt("id"));
						followCarpoolReplay.setFollowId(object
								.getInt("followId"));
						followCarpoolReplay.setMemberId(object
								.getInt("memberId"));
						followCarpoolReplay.setMemberNickName(object
								.getString("memberNickName"));
						followCarpoolReplay.setMemberName(object
								.getString("memberName"));
						followCarpoolReplay.setContent(object
								.getString("content"));
						followCarpoolReplay.setPublishTime(object
								.getString("publishTime"));
						followRplayList.add(followCarpoolReplay);
					}
					pageBean.setOrterList(followRplayList);
				}
			}
		} catch (JSONException e) {
			// The exception is swallowed and the partly filled PageBean is still returned. For
			// example, if one follow-up reply lacks "followId", the top-level list is already set
			// but orterList stays unset.
			e.printStackTrace();
		}
		return pageBean;
	}
}
