/*
 * Fetches forum posts, their replies, post types and category trees from a remote service, and
 * turns the JSON replies into SocietyCard, PageBean, PostsType and SocietyType objects. Every
 * method looks up its endpoint URL by key through FileUtil with the stored Context, fills a map of
 * string parameters, and passes both to HttpRequestUtil.parsedResponseData. The reply is then
 * handled three ways. Empty text gives back the default result built before parsing, and that
 * result is null in the SocietyCard overload of querySocietyCardList. The literal "time_out" gives
 * null. Any other text is parsed. A JSONException is printed and swallowed, so a caller may get an
 * object filled only up to the failing key. querySocietyCardList and querySocietyPostType also
 * read the shared CommonConstant.MEMBER_INFO and HOUSING_INFO to add the signed-in member and
 * housing to the request.
 */
package cn.welsavik.service.impl;

import android.content.Context;
import android.text.TextUtils;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.Housing;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.PostsType;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.pojo.SocietyType;
import cn.welsavik.service.SocietyCardQueryService;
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
 * Holds only the Context, so calls share no state with each other apart from the CommonConstant
 * statics they read.
 */
public class SocietyCardQueryServiceImpl implements SocietyCardQueryService {
	/**
	 * Used only to resolve endpoint URLs from configuration by key; each method passes it to
	 * FileUtil.getConfigProperty.
	 */
	private Context context;
	public SocietyCardQueryServiceImpl (Context context) {
		this.context = context;
	}

	/**
	 * Loads one post's full detail by its id, sent as postsId. myMId is sent only when a member is
	 * given, and the reply's alreadyGood flag is stored on the card. Returns null on "time_out"
	 * and an empty SocietyCard on an empty reply. On a JSONException it returns the card filled up
	 * to the failing key.
	 */
	@Override
	public SocietyCard queryCardDetail(SocietyCard societyCard, Member member) {
		String url = FileUtil.getConfigProperty(context, "queryCardDetail");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("postsId", String.valueOf(societyCard.getId()));
		if (member != null) {
			paramsMap.put("myMId", String.valueOf(member.getMemId()));
		}
		// An empty result leaves the blank card built below untouched, so the caller gets a
		// SocietyCard whose fields all keep their defaults.
		String result = HttpRequestUtil.parsedResponseData(url,paramsMap);
		SocietyCard sCard = new SocietyCard();
		
		if (!StringUtil.isNull(result)) {
			if (result.equals("time_out")) {
				sCard = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					sCard.setMemberId(jsonObject.getInt("memberId"));
					sCard.setMemberName(jsonObject.getString("memberName"));
					sCard.setNickName(jsonObject.getString("nickName"));
					sCard.setMemberSex(jsonObject.getString("sex"));
					sCard.setMemberPhoto(jsonObject.getString("memberPhoto"));
					sCard.setCardTitle(jsonObject.getString("postsTitle"));
					// A count is read as an int only when its text is all digits. getString also
					// returns the text of a JSON number, so 12 passes, while "-3" or "12a" fall
					// back to 0.
					if (TextUtils.isDigitsOnly(jsonObject.getString("postsAnswerCount"))) {
						sCard.setCardAnswerCount(jsonObject.getInt("postsAnswerCount"));
					} else {
						sCard.setCardAnswerCount(0);
					}
					if (TextUtils.isDigitsOnly(jsonObject.getString("postsGoodCount"))) {
						sCard.setCardGoodCount(jsonObject.getInt("postsGoodCount"));
					} else {
						sCard.setCardGoodCount(0);
					}
					if (TextUtils.isDigitsOnly(jsonObject.getString("postsMarkCount"))) {
						sCard.setPostsMarkCount(jsonObject.getInt("postsMarkCount"));
					} else {
						sCard.setPostsMarkCount(0);
					}
					
					// A missing or empty postsAddTime leaves the time as null instead of reaching
					// getString on an absent key.
					if (jsonObject.has("postsAddTime") && !StringUtil.isNull(jsonObject.getString("postsAddTime"))) {
						sCard.setCardAddtime(jsonObject.getString("postsAddTime"));
					} else {
						sCard.setCardAddtime(null);
					}
					sCard.setAlreadyGood(jsonObject.getBoolean("alreadyGood"));
					
					// postsContent is an ordered list of blocks, and every block has a type and a
					// value. Only image blocks also read width and height, with value_addition set
					// to the empty string when absent. For example, a text block followed by an
					// image block yields two containers in that order.
					JSONArray contentJSarray = jsonObject.getJSONArray("postsContent");
					List<SocietyCard.ContentContainer> containers = new ArrayList<SocietyCard.ContentContainer>();
					for (int i = 0; i < contentJSarray.length(); i++) {
						JSONObject containerJson = contentJSarray.getJSONObject(i);
						SocietyCard.ContentContainer container = new SocietyCard.ContentContainer();
						container.type = containerJson.getString("type");
						container.value = containerJson.getString("value");
						if (containerJson.getString("type").equals("image")) {
							container.width = containerJson.getInt("width");
							container.height = containerJson.getInt("height");
							if(containerJson.has("value_addition")){
								container.value_addition = containerJson.getString("value_addition");
								}
							else{
								container.value_addition = "";
								}
						}
						containers.add(container);
					}
					sCard.setContainerList(containers);
					
					// Linked businesses are optional: the key may be missing. The join list is set
					// on the card only when at least one entry was parsed, so an empty array
					// leaves the card's list as it was.
					if (jsonObject.has("mentionedBusiness") && jsonObject.get("mentionedBusiness") != null) {
						JSONArray businesJsArray = jsonObject.getJSONArray("mentionedBusiness");
						List<SocietyJoin> societyJoinList = null;
						if (businesJsArray != null && businesJsArray.length() > 0) {
							societyJoinList = new ArrayList<SocietyJoin>();
							for (int i = 0; i < businesJsArray.length(); i++) {
								JSONObject businessJsObject = businesJsArray.getJSONObject(i);
								SocietyJoin societyJoin = new SocietyJoin();
								societyJoin.setId(businessJsObject.getInt("businessId"));
								societyJoin.setTitle(businessJsObject.getString("businessTitle"));
								societyJoin.setAddress(businessJsObject.getString("businessAddress"));
								societyJoin.setZanType(businessJsObject.getString("zanType"));
								if(businessJsObject.get("zanTypeId")!=null){
									societyJoin.setZanTypeId(businessJsObject.getInt("zanTypeId"));
								}
								societyJoinList.add(societyJoin);
							}
						}
						if (societyJoinList != null && societyJoinList.size() > 0) {
							sCard.setSocietyJoinList(societyJoinList);
						}
					}
					
					// Returning here hands back the fully parsed card. The shared return below is
					// reached for the empty, timeout and failed-parse cases.
					return sCard;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return sCard;
	}
	
	/**
	 * Loads one page of the top-level replies under a post, identified by themeId and currentPage.
	 * Each reply carries its own content blocks. When the server includes replyList, a reply also
	 * carries a preview of its nested replies plus their totals. Returns null on "time_out" and an
	 * empty PageBean on an empty reply.
	 */
	@Override
	public PageBean queryCardDetailReply(SocietyCard societyCard,Integer currentPage) {
		PageBean pageBean = new PageBean();
		String url = FileUtil.getConfigProperty(context, "queryCardDetailReply");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("themeId", String.valueOf(societyCard.getId()));
		paramsMap.put("currentPage", String.valueOf(currentPage));
		
		String result = HttpRequestUtil.parsedResponseData(url,paramsMap);
		
		if (!StringUtil.isNull(result)) {
			if (result.equals("time_out")) {
				pageBean = null;
			} else {
				List<SocietyCard> postList = new ArrayList<SocietyCard>();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Paging totals are set before the list is parsed. A JSONException inside the
					// list therefore leaves a PageBean with totals but no list.
					pageBean.setAllRow(jsonObject.getInt("allRow"));
					pageBean.setTotalPage(jsonObject.getInt("totalPage"));
					pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
					JSONArray cardDetailReplyJsonArray = jsonObject.getJSONArray("list");
					for (int i = 0; i < cardDetailReplyJsonArray.length(); i++) {
						SocietyCard SocietyCard1 = new SocietyCard();
						JSONObject object = cardDetailReplyJsonArray.getJSONObject(i);
						SocietyCard1.setId(object.getInt("id"));
						SocietyCard1.setMemberId(object.getInt("memberId"));
						SocietyCard1.setMemberName(object.getString("memberName"));
						SocietyCard1.setNickName(object.getString("nickName"));
						SocietyCard1.setMemberSex(object.getString("sex"));
						SocietyCard1.setMemberPhoto(object.getString("memberPhoto"));
						SocietyCard1.setCardAddtime(object.getString("postsAddTime"));
						
						// Content blocks follow the same layout as in queryCardDetail: image
						// blocks add width, height and an optional value_addition.
						JSONArray contentJSarray = object.getJSONArray("postsContent");
						List<SocietyCard.ContentContainer> containers = new ArrayList<SocietyCard.ContentContainer>();
						for (int j = 0; j < contentJSarray.length(); j++) {
							JSONObject containerJson = contentJSarray.getJSONObject(j);
							SocietyCard.ContentContainer container = new SocietyCard.ContentContainer();
							container.type = containerJson.getString("type");
							container.value = containerJson.getString("value");
							if (containerJson.getString("type").equals("image")) {
								container.width = containerJson.getInt("width");
								container.height = containerJson.getInt("height");
								if(containerJson.has("value_addition")){
									container.value_addition = containerJson.getString("value_addition");
									}
								else{
									container.value_addition = "";
									}
							}
							containers.add(container);
						}
						SocietyCard1.setContainerList(containers);
						
						// Nested replies are read only when replyList is present. replyAllRow and
						// replyOverRow must then be present too, or getInt throws and parsing of
						// the page stops here.
						if (object.has("replyList")) {
							SocietyCard1.setReplyAllRow(object.getInt("replyAllRow"));
							SocietyCard1.setReplyOverRow(object.getInt("replyOverRow"));
							JSONArray cardDetailReply2JsonArray = object.getJSONArray("replyList");
							List<SocietyCard> postReplyList = new ArrayList<SocietyCard>();
							for (int j = 0; j < cardDetailReply2JsonArray.length(); j++) {
								SocietyCard SocietyCardReply = new SocietyCard();
								JSONObject objectReply = cardDetailReply2JsonArray.getJSONObject(j);
								SocietyCardReply.setId(objectReply.getInt("id"));
								SocietyCardReply.setMemberId(objectReply.getInt("memberId"));
								SocietyCardReply.setNickName(objectReply.getString("nickName"));
								// In a nested reply, replyMemberId goes into followOrReplyId. Its
								// postsContent is kept as plain text in postsClientContent, not as
								// content blocks.
								SocietyCardReply.setFollowOrReplyId(objectReply.getInt("replyMemberId"));
								SocietyCardReply.setReplyNickName(objectReply.getString("replyNickName"));
								SocietyCardReply.setPostsClientContent(objectReply.getString("postsContent"));
								SocietyCardReply.setCardAddtime(objectReply.getString("postsAddTime"));
								postReplyList.add(SocietyCardReply);
							}
							
							// The nested list is attached only when non-empty, so an empty
							// replyList leaves the reply's list unset.
							if (postReplyList != null && postReplyList.size() > 0) {
								SocietyCard1.setReplyList(postReplyList);
							}
						}
						postList.add(SocietyCard1);
					}
					pageBean.setList(postList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return pageBean;

	}

	/**
	 * Loads one page of posts, optionally filtered by type, by title and by whose posts to show,
	 * and scoped to the signed-in member's location. Returns null on "time_out" and an empty
	 * PageBean on an empty reply.
	 */
	@Override
	public PageBean querySocietyCardList(Integer friendId,PostsType type, Integer currentPage, String postsTitle) {
		PageBean pageBean = new PageBean();
		String url = FileUtil.getConfigProperty(context, "querySocietyCardList");
		Map<String,String> paramsMap = new HashMap<String, String>();
		// A type filter is sent only for a positive id. A null type, a null id or an id of 0 sends
		// no postsTypeId.
		if(type != null && type.getId() != null && type.getId() > 0) {
			paramsMap.put("postsTypeId", String.valueOf(type.getId()));
		}
		
		// With a title, the search also scopes by location. This branch calls
		// MEMBER_INFO.getHousing() directly, so it requires MEMBER_INFO to be set.
		if(!StringUtil.isNull(postsTitle)) {
			paramsMap.put("postsTitle", postsTitle);
			Housing housing = CommonConstant.MEMBER_INFO.getHousing();
			if(housing != null) {
				String settleCityName = housing.getCityName();
				// For the four listed city names, the scope is the housing's areaId. Any other
				// city, or a null name, sends boroughId instead; for example, a housing elsewhere
				// with boroughId 7 sends boroughId=7.
				if(settleCityName != null && (settleCityName.equals("北京市")
								|| settleCityName.equals("上海市")
								|| settleCityName.equals("天津市")
								|| settleCityName.equals("重庆市"))) {
					paramsMap.put("areaId", String.valueOf(housing.getAreaId()));
				} else {
					paramsMap.put("boroughId", String.valueOf(housing.getBoroughId()));
				}
			}
		}else {
			// Without a title the same area-or-borough rule applies. Here, however, a missing
			// MEMBER_INFO or housing simply sends no location filter.
			Housing housing = CommonConstant.MEMBER_INFO != null ? CommonConstant.MEMBER_INFO.getHousing() : null;
			if(housing != null) {
				String settleCityName = housing.getCityName();
				if(settleCityName != null) {
					if(settleCityName.equals("北京市")
							|| settleCityName.equals("上海市")
							|| settleCityName.equals("天津市")
							|| settleCityName.equals("重庆市")) {
						paramsMap.put("areaId", String.valueOf(housing.getAreaId()));
					} else {
						paramsMap.put("boroughId", String.valueOf(housing.getBoroughId()));
					}
				} else {
					paramsMap.put("boroughId", String.valueOf(housing.getBoroughId()));
				}
			}
		}
		// A positive friendId limits the list to one member. When it equals the signed-in member's
		// own id, housingId is also sent; any other id sends only memberId.
		if (friendId != null && friendId > 0) {
			if (CommonConstant.MEMBER_INFO != null && CommonConstant.MEMBER_INFO.getMemId() != null && friendId.equals(CommonConstant.MEMBER_INFO.getMemId())) {
				paramsMap.put("memberId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
				// HOUSING_INFO is read without a null test here, so asking for the signed-in
				// member's own posts requires it to be set.
				paramsMap.put("housingId", String.valueOf(CommonConstant.HOUSING_INFO.getId()));
			} else {
				paramsMap.put("memberId", String.valueOf(friendId));
			}
		}

	    // myMId is sent whenever a member with an id is signed in, independent of the friendId
	    // filter.
	    if (CommonConstant.MEMBER_INFO != null && CommonConstant.MEMBER_INFO.getMemId() != null) {
			paramsMap.put("myMId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		}

		// String.valueOf turns a null currentPage into the text "null".
		paramsMap.put("currentPage", String.valueOf(currentPage));
		
		String result = HttpRequestUtil.parsedResponseData(url,paramsMap);
		
		if(!StringUtil.isNull(result)) {
			if (result.equals("time_out")) {
				pageBean = null;
			} else {
				List<SocietyCard> postList = new ArrayList<SocietyCard>();
				try {
					JSONObject jsonObject = new JSONObject(result);
					pageBean.setAllRow(jsonObject.getInt("allRow"));
					pageBean.setTotalPage(jsonObject.getInt("totalPage"));
					pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
					JSONArray MemberMessagePostJsonArray = jsonObject.getJSONArray("list");
					for(int i = 0; i < MemberMessagePostJsonArray.length(); i++) {
						SocietyCard societyCard = new SocietyCard();
						JSONObject object = MemberMessagePostJsonArray.getJSONObject(i);
						societyCard.setId(object.getInt("id"));
						societyCard.setMemberId(object.getInt("memberId"));
						societyCard.setMemberName(object.getString("memberName"));
						societyCard.setNickName(object.getString("nickName"));
						societyCard.setMemberPhoto(object.getString("memberPhoto"));
						societyCard.setCardTypeName(object.getString("postsType"));
						societyCard.setCardTitle(object.getString("postsTitle"));
						societyCard.setPostsClientContent(object.getString("clientContent"));
						societyCard.setCardPicture(object.getString("postsPicture"));
						societyCard.setCardPictureSize(object.getString("pictureSize"));
						// Counts use the all-digits test from queryCardDetail, so non-digit text
						// such as "-1" becomes 0.
						if(TextUtils.isDigitsOnly(object.getString("postsBroweCount"))) {
							societyCard.setCardBrowseCount(object.getInt("postsBroweCount"));
						}else{
							societyCard.setCardBrowseCount(0);
						}
						if(TextUtils.isDigitsOnly(object.getString("postsAnswerCount"))) {
							societyCard.setCardAnswerCount(object.getInt("postsAnswerCount"));
						}else{
							societyCard.setCardAnswerCount(0);
						}
						if(TextUtils.isDigitsOnly(object.getString("postsGoodCount"))) {
							societyCard.setCardGoodCount(object.getInt("postsGoodCount"));
						}else{
							societyCard.setCardGoodCount(0);
						}

						// postsMarrowState is kept as raw text in goodState.
						societyCard.setGoodState(object.getString("postsMarrowState"));
						societyCard.setCardAddtime(object.getString("postsAddTime"));
						postList.add(societyCard);
					}
					pageBean.setList(postList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return pageBean;
	}

	/**
	 * Loads the post category tree with no parameters: each top-level type comes from typeList,
	 * and its children come from its sonTypeList. Returns null on "time_out" and an empty list on
	 * an empty reply. On a failed parse it returns the types added up to that point.
	 */
	@Override
	public List<SocietyType> querySocietyCardType() {
		String url = FileUtil.getConfigProperty(context, "querySocietyCardType");
		String result = HttpRequestUtil.parsedResponseData(url, null);
		List<SocietyType> societyTypeList = new ArrayList<SocietyType>();
		if(!StringUtil.isNull(result)) {
			if ("time_out".equals(result)) {
				societyTypeList = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// typeList is required; without it getJSONArray throws and the list is
					// returned empty.
					JSONArray societyTypeListJsonArray = jsonObject.getJSONArray("typeList");
					for (int i = 0; i < societyTypeListJsonArray.length(); i++) {
						SocietyType societyType = new SocietyType();
						JSONObject object = societyTypeListJsonArray.getJSONObject(i);
						societyType.setId(object.getInt("id"));
						societyType.setName(object.getString("name"));
						societyType.setClientName(object.getString("clientName"));
						societyType.setType(object.getString("type"));
						societyType.setClientIconPath(object.getString("clientIconPath"));
						societyType.setIconPath(object.getString("iconPath"));
						
						// A top-level type is added to the result only inside this branch, so an
						// entry without a sonTypeList key is not returned.
						if (object.has("sonTypeList") && object.getJSONArray("sonTypeList") != null) {
							JSONArray societyTypeChildListJsonArray = object.getJSONArray("sonTypeList");
							List<SocietyType> societyTypeChildList = new ArrayList<SocietyType>();
							
							for (int j = 0; j < societyTypeChildListJsonArray.length(); j++) {
								JSONObject objectChild = societyTypeChildListJsonArray.getJSONObject(j);
								SocietyType societyTypeChild = new SocietyType();
								societyTypeChild.setId(objectChild.getInt("id"));
								// A child's clientName is taken from its name field, while
								// fatherId and fatherName copy the parent's id and name.
								societyTypeChild.setClientName(objectChild.getString("name"));
								societyTypeChild.setIconPath(objectChild.getString("iconPath"));
								societyTypeChild.setClientIconPath(objectChild.getString("clientIconPath"));
								societyTypeChild.setFatherId(object.getInt("id"));
								societyTypeChild.setFatherName(object.getString("name"));
								
								societyTypeChild.setType(objectChild.getString("type"));
								// useTable and infoType are optional and stay unset when absent.
								if (objectChild.has("useTable")) {
									societyTypeChild.setUseTable(objectChild.getString("useTable"));
								}
								if (objectChild.has("infoType") && objectChild.getString("infoType") != null) {
									societyTypeChild.setInfoType(objectChild.getString("infoType"));
								}
								societyTypeChild.setFatherId(object.getInt("id"));
								societyTypeChild.setFatherName(object.getString("name"));
								societyTypeChildList.add(societyTypeChild);
							}
							
							// Children are attached only when sonTypeList had entries. A type with
							// an empty sonTypeList has no children but is still added below.
							if (societyTypeChildList != null && societyTypeChildList.size() > 0) {
								societyType.setChildren(societyTypeChildList);
							}
							
							societyTypeList.add(societyType);
							
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return societyTypeList;
	}
	
	/**
	 * Loads one page of the nested replies under a single reply, identified by followId. The total
	 * comes from replyAllRow rather than allRow. Each entry has the same fields as the nested
	 * replies read in queryCardDetailReply. Returns null on "time_out" and an empty PageBean on an
	 * empty reply.
	 */
	@Override
	public PageBean queryCardDetailReplyList(SocietyCard societyCard,Integer currentPage) {
			PageBean pageBean = new PageBean();
			String url = FileUtil.getConfigProperty(context, "queryCardDetailReplyList");
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("followId", String.valueOf(societyCard.getId()));
			paramsMap.put("currentPage", String.valueOf(currentPage));
			
			String result = HttpRequestUtil.parsedResponseData(url,paramsMap);
			if (!StringUtil.isNull(result)) {
				if (result.equals("time_out")) {
					pageBean = null;
				} else {
					List<SocietyCard> postList = new ArrayList<SocietyCard>();
					try {
						JSONObject jsonObject = new JSONObject(result);
						pageBean.setAllRow(jsonObject.getInt("replyAllRow"));
						pageBean.setTotalPage(jsonObject.getInt("totalPage"));
						pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
						
						JSONArray cardDetailReplyJsonArray = jsonObject.getJSONArray("replyList");//获取jsonarry数组
						for (int i = 0; i < cardDetailReplyJsonArray.length(); i++) {
							SocietyCard SocietyCardRes = new SocietyCard();
							JSONObject object = cardDetailReplyJsonArray.getJSONObject(i);//获取Json对象
							SocietyCardRes.setId(object.getInt("id"));
							SocietyCardRes.setMemberId(object.getInt("memberId"));
							SocietyCardRes.setNickName(object.getString("nickName"));
							SocietyCardRes.setFollowOrReplyId(object.getInt("replyMemberId"));
							SocietyCardRes.setReplyNickName(object.getString("replyNickName"));
							SocietyCardRes.setPostsClientContent(object.getString("postsContent"));
							SocietyCardRes.setCardAddtime(object.getString("postsAddTime"));
							postList.add(SocietyCardRes);
						}
						pageBean.setList(postList);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return pageBean;
		}

	/**
	 * Looks up posts by id, title and type id, sent under societyCard.* keys to the same
	 * configured querySocietyCardList endpoint as the paged overload. An empty reply returns null.
	 * There is no "time_out" test: that text fails to parse as a JSON object, so the method
	 * returns an empty list.
	 */
	@Override
	public List<SocietyCard> querySocietyCardList(SocietyCard societyCard) {
		String url = FileUtil.getConfigProperty(context, "querySocietyCardList");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("societyCard.id", String.valueOf(societyCard.getId()));
		// String.valueOf turns a null title into the text "null". getSocietyType() must return a
		// type, since its id is read here.
		paramsMap.put("societyCard.cardTitle", String.valueOf(societyCard.getCardTitle()));
		paramsMap.put("societyCard.typeId", String.valueOf(societyCard.getSocietyType().getId()));
		
		String result = HttpRequestUtil.parsedResponseData(url,paramsMap);
		List<SocietyCard> societyCardList = null;
		
		if (!StringUtil.isNull(result)) {
			societyCardList = new ArrayList<SocietyCard>();
			try {
				JSONObject jsonObject = new JSONObject(result);
				
				JSONArray jsonArray = jsonObject.getJSONArray("societyCardList");
				// A missing array makes getJSONArray throw. An empty array falls through to return
				// the empty list built above.
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jObject = jsonArray.getJSONObject(i);
						SocietyCard societyCard2 = new SocietyCard();
						societyCard2.setId(jObject.getInt("societyId"));
						societyCard2.setCardTitle(jObject.getString("societyCardTitle"));
						societyCard2.setCardAddtime(jObject.getString("societyCardAddTime"));
						societyCardList.add(societyCard2);
					}
					return societyCardList;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return societyCardList;
	}

	/**
	 * Loads the post types with their counts. The request is scoped to the current housing only
	 * when HOUSING_INFO has an id. Returns null on "time_out", and an empty list on an empty reply
	 * or an empty array.
	 */
	@Override
	public List<PostsType> querySocietyPostType() {
		String url = FileUtil.getConfigProperty(context, "querySocietyPostType");
		Map<String, String> paramsMap = new HashMap<String, String>();
		if (CommonConstant.HOUSING_INFO != null && CommonConstant.HOUSING_INFO.getId() != null) {
			paramsMap.put("housingId", String.valueOf(CommonConstant.HOUSING_INFO.getId()));
		}
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		List<PostsType> postTypeList = new ArrayList<PostsType>();
		if(!StringUtil.isNull(result)) {
			if (result.equals("time_out")) {
				
				postTypeList = null;
			} else {
			
				try {
					JSONObject jsonObject = new JSONObject(result);
					
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = jsonArray.getJSONObject(i);
							PostsType postsType = new PostsType();
							postsType.setClientTypeName(jObject.getString("clientTypeName"));
							postsType.setId(jObject.getInt("id"));
							postsType.setTypeName(jObject.getString("typeName"));
							// typeCount is read with getInt, so each entry must carry it as a
							// number or as numeric text.
							postsType.setTypeCount(jObject.getInt("typeCount"));
							postTypeList.add(postsType);
						}
					}		
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return postTypeList;
	}

	/**
	 * Loads one page of a member's posts. memOrFriendId is sent as myMId, and a null page number
	 * is sent as the text "null". Returns null on "time_out" and an empty PageBean on an empty
	 * reply.
	 */
	@Override
	public PageBean queryMemberCardList(Integer memOrFriendId,
			Integer currentPage) {
		PageBean pageBean = new PageBean();
		String url = FileUtil.getConfigProperty(context, "queryMemberCardList");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("currentPage",String.valueOf(currentPage));
		paramsMap.put("myMId",String.valueOf(memOrFriendId));
		
		String result = HttpRequestUtil.parsedResponseData(url,paramsMap);
		
		if (!StringUtil.isNull(result)) {
			if (result.equals("time_out")) {
				pageBean = null;
			} else {
				List<SocietyCard> cardsList = new ArrayList<SocietyCard>();
				try {
					JSONObject jsonObject = new JSONObject(result);
					//处理接返回值中pageBean
					pageBean.setAllRow(Integer.parseInt(String.valueOf(jsonObject.getString("allRow"))));
					// Paging fields, ids and counts are read as text and passed to
					// Integer.parseInt, so each must be plain integer text. A
					// NumberFormatException from text such as "" or "1.5" is not a JSONException,
					// so it leaves this method.
					pageBean.setCurrentPage(Integer.parseInt(String.valueOf(jsonObject.getString("currentPage"))));
					pageBean.setTotalPage(Integer.parseInt(String.valueOf(jsonObject.getString("totalPage"))));
					
					JSONArray jsonArray = new JSONArray();
					jsonArray = jsonObject.getJSONArray("list");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonobject = new JSONObject();
							SocietyCard card = new SocietyCard();
							jsonobject = jsonArray.getJSONObject(i);
							card.setId(Integer.parseInt(String.valueOf(jsonobject.getString("id"))));
							card.setMemberId(Integer.parseInt(String.valueOf(jsonobject.getString("memberId"))));
							card.setMemberName(String.valueOf(jsonobject.getString("memberName")));
							card.setNickName(jsonobject.getString("nickName"));
							card.setCardTypeName(jsonobject.getString("postsType"));
							card.setMemberPhoto(String.valueOf(jsonobject.getString("memberPhoto")));
							card.setCardTitle(jsonobject.getString("postsTitle"));
							// clientContent always fills postsClientContent but fills cardContent
							// only when non-empty. The picture and picture size are likewise set
							// only when non-empty.
							card.setPostsClientContent(jsonobject.getString("clientContent"));
							if (jsonobject.has("clientContent") && !StringUtil.isNull(jsonobject.getString("clientContent"))) {
								card.setCardContent(String.valueOf(jsonobject.getString("clientContent")));
							}
							if (jsonobject.has("postsPicture") && !StringUtil.isNull(jsonobject.getString("postsPicture"))) {
								card.setCardPicture(jsonobject.getString("postsPicture"));
							}
							if (jsonobject.has("pictureSize") && !StringUtil.isNull(jsonobject.getString("pictureSize"))) {
								card.setCardPictureSize(jsonobject.getString("pictureSize"));
							}
							card.setCardBrowseCount(Integer.parseInt(String.valueOf(jsonobject.getString("postsBroweCount"))));
							card.setCardAnswerCount(Integer.parseInt(String.valueOf(jsonobject.getString("postsAnswerCount"))));
							card.setCardGoodCount(Integer.parseInt(jsonobject.getString("postsGoodCount")));
							// Each flag is true only for the exact text "true". getString also
							// gives "true" for a JSON boolean true, so both forms count, while "1"
							// or "TRUE" give false.
							if (!StringUtil.isNull(jsonobject.getString("alreadyGood")) && "true".equals(jsonobject.getString("alreadyGood"))) {
								// 已经顶帖
								card.setAlreadyGood(true);
							} else {
								// 没顶帖
								card.setAlreadyGood(false);
							}
							if (!StringUtil.isNull(jsonobject.getString("alreadyStep")) && "true".equals(jsonobject.getString("alreadyStep"))) {
								// 已经踩帖
								card.setAlreadyStep(true);
							} else {
								// 未踩帖
								card.setAlreadyStep(false);
							}
							if (!StringUtil.isNull(jsonobject.getString("alreadyMark")) && "true".equals(jsonobject.getString("alreadyMark"))) {
								// 已经收藏
								card.setAlreadyMark(true);
							} else {
								// 没收藏
								card.setAlreadyMark(false);
							}
							card.setCardAddtime(String.valueOf(jsonobject.getString("postsAddTime")));
							cardsList.add(card);
						}
					} 
					// The list is set even when the array was empty, so a page with no posts
					// carries an empty list.
					pageBean.setList(cardsList);	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return pageBean;
	}

    /**
     * Loads the same configured category tree as querySocietyCardType. It also puts a placeholder
     * entry, whose only field is its client name and which has no id, at the head of the top-level
     * list and of each child list.
     */
    @Override
    public List<SocietyType> queryClassificationServiceType() {
        String url = FileUtil.getConfigProperty(context, "querySocietyCardType");
        String result = HttpRequestUtil.parsedResponseData(url, null);
        List<SocietyType> societyTypeList = new ArrayList<SocietyType>();
        if(!StringUtil.isNull(result)) {
            if ("time_out".equals(result)) {
                societyTypeList = null;
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray societyTypeListJsonArray = jsonObject.getJSONArray("typeList");
                    // The placeholder is added before the loop, so the returned list starts with
                    // it even when typeList is empty or parsing fails later.
                    SocietyType tempSocietyType = new SocietyType();
                    tempSocietyType.setClientName("不限");
                    societyTypeList.add(tempSocietyType);
                    for (int i = 0; i < societyTypeListJsonArray.length(); i++) {
                        SocietyType societyType = new SocietyType();
                        JSONObject object = societyTypeListJsonArray.getJSONObject(i);
                        societyType.setId(object.getInt("id"));
                        societyType.setName(object.getString("name"));
                        societyType.setClientName(object.getString("clientName"));
                        societyType.setType(object.getString("type"));
                        societyType.setClientIconPath(object.getString("clientIconPath"));
                        societyType.setIconPath(object.getString("iconPath"));

                        if (object.has("sonTypeList") && object.getJSONArray("sonTypeList") != null) {
                            JSONArray societyTypeChildListJsonArray = object.getJSONArray("sonTypeList");
                            List<SocietyType> societyTypeChildList = new ArrayList<SocietyType>();

                            // 加一个不限
                            SocietyType tempChild = new SocietyType();
                            // Because of this placeholder the child list is never empty, so
                            // setChildren always runs. A sonTypeList of two entries gives three
                            // children, with the placeholder first.
                            tempChild.setClientName("不限");
                            societyTypeChildList.add(tempChild);

                            for (int j = 0; j < societyTypeChildListJsonArray.length(); j++) {
                                JSONObject objectChild = societyTypeChildListJsonArray.getJSONObject(j);
                                SocietyType societyTypeChild = new SocietyType();
                                societyTypeChild.setId(objectChild.getInt("id"));
                                societyTypeChild.setClientName(objectChild.getString("name"));
                                societyTypeChild.setIconPath(objectChild.getString("iconPath"));
                                societyTypeChild.setClientIconPath(objectChild.getString("clientIconPath"));
                                societyTypeChild.setFatherId(object.getInt("id"));
                                societyTypeChild.setFatherName(object.getString("name"));

                                societyTypeChild.setType(objectChild.getString("type"));
                                if (objectChild.has("useTable")) {
                                    societyTypeChild.setUseTable(objectChild.getString("useTable"));
                                }
                                if (objectChild.has("infoType") && objectChild.getString("infoType") != null) {
                                    societyTypeChild.setInfoType(objectChild.getString("infoType"));
                                }
                                societyTypeChild.setFatherId(object.getInt("id"));
                                societyTypeChild.setFatherName(object.getString("name"));
                                societyTypeChildList.add(societyTypeChild);
                            }

                            if (societyTypeChildList != null && societyTypeChildList.size() > 0) {
                                societyType.setChildren(societyTypeChildList);
                            }

                            // As in querySocietyCardType, a top-level type without a sonTypeList
                            // key is not added, so the top-level list may hold only the
                            // placeholder.
                            societyTypeList.add(societyType);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return societyTypeList;
    }
}
