/*
 * Fetches and updates social circles by posting form parameters to server endpoints and turning
 * the JSON replies into Group, Member, SocietyCard and PageBean objects. Every method follows the
 * same path: it builds a parameter map, often adds the current member's id from the global
 * CommonConstant.MEMBER_INFO, resolves the endpoint URL with FileUtil.getConfigProperty and the
 * stored Context, calls HttpRequestUtil, and then checks the reply. The reply is first checked
 * against the sentinel strings "time_out" and, in most methods, "no_result", and only then parsed.
 * The list, page and detail queries return null on "time_out". The join-status methods instead
 * return a Group whose addGroup is false. queryCircleDetails also writes the member's
 * joined-circle count back into MEMBER_INFO, so other screens that read MEMBER_INFO see that
 * update.
 */
package cn.welsavik.service.impl;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.Group;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.service.SocietyCircleService;
import cn.welsavik.util.ActivityUtil;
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
 * 社会圈服务层实现类
 * */
public class SocietyCircleServiceImpl implements SocietyCircleService {

	/**
	 * Used only to read endpoint URLs from configuration and to ask ActivityUtil whether a member
	 * is logged in.
	 */
	private Context context;
	
	public SocietyCircleServiceImpl(Context context) {
		this.context = context;
	}
	
	/**
	 * 获取圈子的list集合
	 * 
	 * @param currentPage 当前的页数
	 * */
	public PageBean queryCircleList(Integer currentPage) {
		// Three outcomes: null when the reply is "time_out"; this fresh PageBean with nothing set
		// when the reply is empty or "no_result"; a filled PageBean otherwise. If parsing throws
		// part way, the counts already set are kept but the list may be missing.
		PageBean pageBean = new PageBean();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("currentPage", String.valueOf(currentPage));
		String url = FileUtil.getConfigProperty(context, "queryCricleList");
		// 获取服务器返回数据
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		// "no_result" and empty replies are screened first, so the "time_out" test only runs on
		// non-empty replies that are not "no_result".
		if (!StringUtil.isNull(result) && !"no_result".equals(result)) { // 返回正确数据
			if ("time_out".equals(result)) { // 连接超时
				pageBean = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					pageBean.setAllRow(jsonObject.getInt("allRow"));
					pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
					pageBean.setTotalPage(jsonObject.getInt("totalPage"));
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					// For an empty "list" array setList is never called, so callers must handle a
					// PageBean whose list was not assigned.
					if (jsonArray != null && jsonArray.length() > 0) {
						List<Group> groupList = new ArrayList<Group>();
						for (int i = 0; i < jsonArray.length(); i++) {
							Group group = new Group();
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							group.setId(jsonObject2.getInt("id"));
							group.setName(jsonObject2.getString("name"));
							group.setLogo(jsonObject2.getString("logo"));
							// cardCount is optional: has() covers an absent key and the StringUtil
							// check covers an empty value. For example, {"cardCount":12} gives 12,
							// and a reply without the key gives 0.
							if (jsonObject2.has("cardCount") && !StringUtil.isNull(jsonObject2.getString("cardCount"))) {
								// A non-empty, non-numeric value makes getInt throw. The loop then
								// stops, and because setList runs after the loop, no groups from
								// this page reach the PageBean.
								group.setCardCount(jsonObject2.getInt("cardCount"));
							} else {
								group.setCardCount(0);
							}
							if (jsonObject2.has("memberCount") && !StringUtil.isNull(jsonObject2.getString("memberCount"))) {
								group.setMemberCount(jsonObject2.getInt("memberCount"));
							} else {
								group.setMemberCount(0);
							}
							group.setContent(jsonObject2.getString("content"));
							groupList.add(group);
						}
						// The list is attached only after every element has parsed, so a failure
						// on any element drops the whole page's list.
						pageBean.setList(groupList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} 
		return pageBean;
	}

	/**
	 * 获取个人的圈子集合
	 * */
	public List<Group> queryMemberCircleList() {
		// Returns an empty list for an empty or "no_result" reply and null on "time_out". Groups
		// are added one by one, so those parsed before a JSONException stay in the returned list.
		List<Group> groupList = new ArrayList<Group>();
		Map<String, String> paramsMap = new HashMap<String, String>();
		// No login check is made here, so MEMBER_INFO must already be set; a null MEMBER_INFO
		// throws NullPointerException before any request is sent.
		paramsMap.put("myId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		String url = FileUtil.getConfigProperty(context, "queryMemberCircleList");
		// 获取服务器返回数据
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result) && !"no_result".equals(result)) { // 返回正确数据
			if ("time_out".equals(result)) { // 连接超时
				groupList = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							Group group = new Group();
							// This Member carries only the memberId from the reply and is attached
							// to the group as its member.
							Member member = new Member();
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							group.setId(jsonObject2.getInt("groupId"));
							member.setMemId(jsonObject2.getInt("memberId"));
							group.setMember(member);
							group.setName(jsonObject2.getString("groupName"));
							group.setContent(jsonObject2.getString("groupCoutent"));
							// The reply's groupMemberId is stored with setMemberId on the group,
							// not with setGroupMemberId as in the detail and join methods.
							group.setMemberId(jsonObject2.getInt("groupMemberId"));
							group.setBackground(jsonObject2.getString("background"));
							group.setLogo(jsonObject2.getString("groupLogo"));
							if (jsonObject2.has("groupCardCount") && !StringUtil.isNull(jsonObject2.getString("groupCardCount"))) {
								group.setCardCount(jsonObject2.getInt("groupCardCount"));
							} else {
								group.setCardCount(0);
							}
							if (jsonObject2.has("groupMemberCount") && !StringUtil.isNull(jsonObject2.getString("groupMemberCount"))) {
								group.setMemberCount(jsonObject2.getInt("groupMemberCount"));
							} else {
								group.setMemberCount(0);
							}
							group.setAddTime(jsonObject2.getString("groupAddTime"));
							group.setState(jsonObject2.getString("groupState"));
							groupList.add(group);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} 
		return groupList;
	}

	/**
	 * 查询圈子详情
	 * 
	 * @param id 圈子的id
	 * */
	public Group queryCircleDetails(Integer id) {
		// Returns null on "time_out" and a blank Group on an empty or "no_result" reply. Otherwise
		// it returns the group, its member, the join state and a sample of members.
		Group group = new Group();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("groupId", String.valueOf(id));
		// myId is added only for a logged-in member, so an anonymous request carries groupId
		// alone.
		if (ActivityUtil.isLogin(context)) {
			paramsMap.put("myId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		}
		String url = FileUtil.getConfigProperty(context, "queryCircleDetails");
		// 获取服务器返回数据
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result) && !"no_result".equals(result)) { // 返回正确数据
			if ("time_out".equals(result)) { // 连接超时
				group = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The requested id is used when the reply's id is absent, empty or not
					// positive. For example, a reply with "id":0 for a request with id 7 yields a
					// group id of 7.
					if (jsonObject.has("id") && !StringUtil.isNull(jsonObject.getString("id")) && jsonObject.getInt("id") > 0) {
						group.setId(jsonObject.getInt("id"));
					} else {
						group.setId(id);
					}
					group.setName(jsonObject.getString("name"));
					group.setLogo(jsonObject.getString("logo"));
					// getString throws if the key is absent. A non-numeric value makes
					// getInt throw JSONException, which the JSONException
					// handler below catches.
					if (!StringUtil.isNull(jsonObject.getString("groupTypeFatherId"))) {
						group.setGroupTypeFatherId(jsonObject.getInt("groupTypeFatherId"));
					}
					if (!StringUtil.isNull(jsonObject.getString("groupTypeSecondId"))) {
						group.setGroupTypeChildId(jsonObject.getInt("groupTypeSecondId"));
					}
					if (jsonObject.has("cardCount") && !StringUtil.isNull(jsonObject.getString("cardCount"))) {
						group.setCardCount(jsonObject.getInt("cardCount"));
					} else {
						group.setCardCount(0);
					}
					if (jsonObject.has("memberCount") && !StringUtil.isNull(jsonObject.getString("memberCount"))) {
						group.setMemberCount(jsonObject.getInt("memberCount"));
					} else {
						group.setMemberCount(0);
					}
					group.setContent(jsonObject.getString("content"));
					// The member is attached to the group only at the end. If any later getString
					// or getInt throws, the returned group keeps the fields set so far but has no
					// member.
					Member member = new Member();
					member.setMemId(jsonObject.getInt("memberId"));
					member.setUserName(jsonObject.getString("memberName"));
					member.setNickName(jsonObject.getString("nickName"));
					member.setMemberPhoto(jsonObject.getString("memberImg"));
					member.setSex(jsonObject.getString("sex"));
					member.setSignature(jsonObject.getString("signature"));
					// Follower and following counts are stored as strings, unlike the group's
					// integer counts.
					member.setFansCount(jsonObject.getString("attentionMeCount"));
					member.setAttentionNum(jsonObject.getString("meAttentionCount"));
					// Only the exact strings "false" and "true" are mapped. Any other non-empty
					// value leaves setAttention uncalled, and an absent or empty value gives
					// false.
					if (jsonObject.has("isAttention") && !StringUtil.isNull(jsonObject.getString("isAttention"))) {
						if ("false".equals(jsonObject.getString("isAttention"))) {
							member.setAttention(false);
						} else if ("true".equals(jsonObject.getString("isAttention"))) {
							member.setAttention(true);
						}
					} else {
						member.setAttention(false);
					}
					if (jsonObject.has("attentionId") && !StringUtil.isNull(jsonObject.getString("attentionId"))) {
						member.setAttentionId(jsonObject.getInt("attentionId"));
					}
					// The join flag uses the same mapping as isAttention: exact "true" or "false",
					// false when absent or empty, and otherwise untouched.
					if (jsonObject.has("isAdd") && !StringUtil.isNull(jsonObject.getString("isAdd"))) {
						if ("false".equals(jsonObject.getString("isAdd"))) {
							group.setAddGroup(false);
						} else if ("true".equals(jsonObject.getString("isAdd"))) {
							group.setAddGroup(true);
						}
					} else {
						group.setAddGroup(false);
					}
					// Side effect on shared state: the member's joined-circle count is overwritten
					// with myJoinGroupCount, or reset to 0 when the key is missing. MEMBER_INFO is
					// null-checked here rather than relying on the login check.
					if (jsonObject.has("myJoinGroupCount") && !StringUtil.isNull(jsonObject.getString("myJoinGroupCount"))) {
						if (CommonConstant.MEMBER_INFO != null) {
							CommonConstant.MEMBER_INFO.setCircleNum(jsonObject.getInt("myJoinGroupCount"));
						}
					} else {
						if (CommonConstant.MEMBER_INFO != null) {
							CommonConstant.MEMBER_INFO.setCircleNum(0);
						}
					}
					// This group-member id is the value quitSocietyCircle expects, so it is kept
					// when the server sends it.
					if (jsonObject.has("groupMemberId") && !StringUtil.isNull(jsonObject.getString("groupMemberId"))) {
						group.setGroupMemberId(jsonObject.getInt("groupMemberId"));
					}
					// memberList is optional. Within each entry memberId may be missing or empty,
					// but memberImage must be present or parsing aborts before setMemberList.
					if (jsonObject.has("memberList")) {
						JSONArray jsonArray = jsonObject.getJSONArray("memberList");
						if (jsonArray != null && jsonArray.length() > 0) {
							List<Member> list = new ArrayList<Member>();
							for (int index = 0; index < jsonArray.length(); index++) {
								Member mb = new Member();
								JSONObject mbObject = jsonArray.getJSONObject(index);
								if (mbObject.has("memberId") && !StringUtil.isNull(mbObject.getString("memberId"))) {
									mb.setMemId(mbObject.getInt("memberId"));
								}
								mb.setMemberPhoto(mbObject.getString("memberImage"));
								list.add(mb);
							}
							group.setMemberList(list);
						}
					}
					group.setMember(member);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} 
		return group;
	}

	/**
	 * 查询圈子详情热门卡片list集合
	 * 
	 * @param id 圈子的id
	 * */
	public List<SocietyCard> queryCircleDetailHotCard(Integer id) {
		// Only an empty reply is screened before parsing. A "no_result" text reaches new
		// JSONObject, which throws, and the handler leaves this list empty.
		List<SocietyCard> societyCardList = new ArrayList<SocietyCard>();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("groupId", String.valueOf(id));
		if (ActivityUtil.isLogin(context)) {
			// Logged-in members are sent under the key myMId here, not myId.
			paramsMap.put("myMId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		}
		String url = FileUtil.getConfigProperty(context, "queryCircleDetailHotCard");
		// 获取服务器返回数据
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result)) { // 返回正确数据
			if ("time_out".equals(result)) { // 连接超时
				societyCardList = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							SocietyCard card = new SocietyCard();
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							// Every field read with getString or getInt in this block must be
							// present. A missing one aborts the loop, but cards already added stay
							// in the returned list.
							card.setId(jsonObject2.getInt("id"));
							card.setMemberId(jsonObject2.getInt("memberId"));
							card.setNickName(jsonObject2.getString("nickName"));
							card.setMemberSex(jsonObject2.getString("sex"));
							card.setMemberPhoto(jsonObject2.getString("memberPhoto"));
							card.setCardTitle(jsonObject2.getString("postsTitle"));
							card.setPostsClientContent(jsonObject2.getString("clientContent"));
							card.setCardPicture(jsonObject2.getString("postsPicture"));
							card.setCardPictureSize(jsonObject2.getString("pictureSize"));
							card.setCardBrowseCount(jsonObject2.getInt("postsBroweCount"));
							card.setCardAnswerCount(jsonObject2.getInt("postsAnswerCount"));
							card.setCardGoodCount(jsonObject2.getInt("postsGoodCount"));
							card.setCardStepCount(jsonObject2.getInt("postsStepCount"));
							card.setPostsMarkCount(jsonObject2.getInt("postsMarkCount"));
							card.setLastAnswerTime(jsonObject2.getString("lastOperatTime"));
							card.setGoodState(jsonObject2.getString("postsMarrowState"));
							card.setCardAddtime(jsonObject2.getString("postsAddTime"));
							card.setPostsFrom(jsonObject2.getString("postsFrom"));
							// alreadyGood, alreadyStep and alreadyMark are read without has(), so
							// each key must exist. Only the exact string "true" sets a flag, and
							// anything else clears it.
							if (!StringUtil.isNull(jsonObject2.getString("alreadyGood")) && "true".equals(jsonObject2.getString("alreadyGood"))) {
								card.setAlreadyGood(true);
							} else {
								card.setAlreadyGood(false);
							}
							if (!StringUtil.isNull(jsonObject2.getString("alreadyStep")) && "true".equals(jsonObject2.getString("alreadyStep"))) {
								card.setAlreadyStep(true);
							} else {
								card.setAlreadyStep(false);
							}
							if (!StringUtil.isNull(jsonObject2.getString("alreadyMark")) && "true".equals(jsonObject2.getString("alreadyMark"))) {
								card.setAlreadyMark(true);
							} else {
								card.setAlreadyMark(false);
							}
							societyCardList.add(card);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} 
		return societyCardList;
	}

	/**
	 * 获取圈子详情圈子内容(圈子卡片)
	 * 
	 * @param currentPage 当前页数
	 * @param groupId 圈子的id
	 * */
	public PageBean queryCircleContentPostList(Integer currentPage, Integer groupId) {
		// Follows the same outcome rules as queryCircleList, but builds SocietyCard entries for
		// one circle. Unlike the hot-card query, the counts and flags here may be absent.
		PageBean pageBean = new PageBean();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("currentPage", String.valueOf(currentPage));
		paramsMap.put("groupId", String.valueOf(groupId));
		if (ActivityUtil.isLogin(context)) {
			paramsMap.put("myMId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		}
		String url = FileUtil.getConfigProperty(context, "queryCircleContentPostList");
		// 获取服务器返回数据
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result) 
				&& !"no_result".equals(result)) { // 返回正确数据
			if ("time_out".equals(result)) { // 连接超时
				pageBean = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
					pageBean.setTotalPage(jsonObject.getInt("totalPage"));
					pageBean.setAllRow(jsonObject.getInt("allRow"));
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					if (jsonArray != null && jsonArray.length() > 0) {
						List<SocietyCard> societyCardList = new ArrayList<SocietyCard>();
						for (int i = 0; i < jsonArray.length(); i++) {
							SocietyCard societyCard = new SocietyCard();
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							societyCard.setId(jsonObject2.getInt("id"));
							societyCard.setMemberId(jsonObject2.getInt("memberId"));
							societyCard.setMemberName(jsonObject2.getString("memberName"));
							societyCard.setNickName(jsonObject2.getString("nickName"));
							societyCard.setMemberPhoto(jsonObject2.getString("memberPhoto"));
							societyCard.setCardTitle(jsonObject2.getString("postsTitle"));
							societyCard.setPostsClientContent(jsonObject2.getString("clientContent"));
							societyCard.setCardPicture(jsonObject2.getString("postsPicture"));
							societyCard.setCardPictureSize(jsonObject2.getString("pictureSize"));
							// Browse, answer and good counts default to 0 when the key is absent
							// or empty. For example, {"postsGoodCount":""} yields 0.
							if (jsonObject2.has("postsBroweCount") && !StringUtil.isNull(jsonObject2.getString("postsBroweCount"))) {
								societyCard.setCardBrowseCount(jsonObject2.getInt("postsBroweCount"));
							} else {
								societyCard.setCardBrowseCount(0);
							}
							if (jsonObject2.has("postsAnswerCount") && !StringUtil.isNull(jsonObject2.getString("postsAnswerCount"))) {
								societyCard.setCardAnswerCount(jsonObject2.getInt("postsAnswerCount"));
							} else {
								societyCard.setCardAnswerCount(0);
							}
							if (jsonObject2.has("postsGoodCount") && !StringUtil.isNull(jsonObject2.getString("postsGoodCount"))) {
								societyCard.setCardGoodCount(jsonObject2.getInt("postsGoodCount"));
							} else {
								societyCard.setCardGoodCount(0);
							}
							// postsAddTime, like the identity and text fields above it, is
							// required. A missing key aborts the page's list.
							societyCard.setCardAddtime(jsonObject2.getString("postsAddTime"));
							
							// An absent or empty flag is treated as false, and any value other
							// than exactly "true" is also false.
							if (jsonObject2.has("alreadyGood") && !StringUtil.isNull(jsonObject2.getString("alreadyGood"))) {
								if ("true".equals(jsonObject2.getString("alreadyGood"))) {
									societyCard.setAlreadyGood(true);
								} else {
									societyCard.setAlreadyGood(false);
								}
							} else {
								societyCard.setAlreadyGood(false);
							}
							if (jsonObject2.has("alreadyStep") && !StringUtil.isNull(jsonObject2.getString("alreadyStep"))) {
								if ("true".equals(jsonObject2.getString("alreadyStep"))) {
									societyCard.setAlreadyStep(true);
								} else {
									societyCard.setAlreadyStep(false);
								}
							} else {
								societyCard.setAlreadyStep(false);
							}
							if (jsonObject2.has("alreadyMark") && !StringUtil.isNull(jsonObject2.getString("alreadyMark"))) {
								if ("true".equals(jsonObject2.getString("alreadyMark"))) {
									societyCard.setAlreadyMark(true);
								} else {
									societyCard.setAlreadyMark(false);
								}
							} else {
								societyCard.setAlreadyMark(false);
							}
							societyCardList.add(societyCard);
						}
						// As in queryCircleList, the list is set only after all cards have parsed.
						pageBean.setList(societyCardList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} 
		return pageBean;
	}
	
	/**
	 * 是否已加入过该圈子
	 * 
	 * @param groupId 圈子的id
	 * */
	public Group queryIsAddCircle(Integer groupId) {
		// Never returns null. A timeout, empty reply or "no_result" all give a Group with addGroup
		// false.
		Group group = new Group();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("groupId", String.valueOf(groupId));
		if (ActivityUtil.isLogin(context)) {
			paramsMap.put("myId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		}
		String url = FileUtil.getConfigProperty(context, "queryIsAddCircle");
		// 获取服务器返回数据
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result) && !"no_result".equals(result)) { // 返回正确数据
			if ("time_out".equals(result)) { // 连接超时
				group.setAddGroup(false);
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// isAdd is required; its absence throws before groupMemberId is read. A value
					// other than "true" or "false" leaves addGroup unset.
					String add = jsonObject.getString("isAdd");
					if ("false".equals(add)) {
						group.setAddGroup(false);
					} else if ("true".equals(add)) {
						group.setAddGroup(true);
					}
					// When present, groupMemberId is what a later quitSocietyCircle call must
					// receive.
					if (jsonObject.has("groupMemberId") && !StringUtil.isNull(jsonObject.getString("groupMemberId"))) {
						group.setGroupMemberId(jsonObject.getInt("groupMemberId"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			group.setAddGroup(false);
		}
		return group;
	}

	/**
	 * 加入圈子
	 * 
	 * @param groupId 圈子id
	 * */
	@SuppressWarnings("static-access")
	public Group addSocietyCircle(Integer groupId) {
		// Joins the circle for the logged-in member. When no member is logged in, the request
		// carries only groupId.
		Group group = new Group();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("groupId", String.valueOf(groupId));
		if (ActivityUtil.isLogin(context)) {
			paramsMap.put("myId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		}
		String url = FileUtil.getConfigProperty(context, "addSocietyCircle");
		// 获取服务器返回数据
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		// Only an empty reply is screened. A non-JSON reply such as "no_result" makes the
		// JSONObject constructor throw, and the Group then comes back with setAddGroup never
		// called.
		if (!StringUtil.isNull(result)) { // 返回正确数据
			if ("time_out".equals(result)) { // 连接超时
				group.setAddGroup(false);
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Success needs the JSON field result to equal exactly "success". Any other
					// value marks the join as failed.
					if ("success".equals(jsonObject.getString("result"))) {
						group.setAddGroup(true);
						if (jsonObject.has("groupMemberId") && !StringUtil.isNull(jsonObject.getString("groupMemberId"))) {
							group.setGroupMemberId(jsonObject.getInt("groupMemberId"));
						}
					} else {
						group.setAddGroup(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			group.setAddGroup(false);
		}
		return group;
	}
	
	/**
	 * 退出圈子
	 * 
	 * @param groupMmberId 圈子成员id
	 * */
	@SuppressWarnings("static-access")
	public boolean quitSocietyCircle(Integer groupMmberId) {
		// The reply is compared as plain text, not parsed as JSON. Only exactly "success" returns
		// true; "time_out", "error", an empty reply or any other text all return false.
		boolean quitSuccess = false;
		Map<String, String> paramsMap = new HashMap<String, String>();
		// Takes the group-member id obtained from the join, join-status or detail queries, not the
		// circle id.
		paramsMap.put("groupMemberId", String.valueOf(groupMmberId));
		String url = FileUtil.getConfigProperty(context, "quitSocietyCircle");
		// 获取服务器返回数据
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result) && "time_out".equals(result)) { // 连接超时
			quitSuccess = false;
		} else if (!StringUtil.isNull(result) && "error".equals(result)) { // 退出失败
			quitSuccess = false;
		} else if (!StringUtil.isNull(result) && "success".equals(result)) { // 退出成功
			quitSuccess = true;
		}
		return quitSuccess;
	}

	/**
	 * 获取圈子成员详情列表
	 * 
	 * @param groupId 圈子id
	 * @param currentPage 当前页数
	 * */
	public PageBean queryCircleMemberList(Integer groupId, Integer currentPage) {
		// Returns null on "time_out". An empty reply returns this blank PageBean, and a
		// "no_result" text fails to parse and leaves it blank too.
		PageBean pageBean = new PageBean();
		String url = FileUtil.getConfigProperty(context, "queryCircleMemberList");
		Map<String, String> paramsMap = new HashMap<String, String>();
		List<Member> memberList = new ArrayList<Member>();
		paramsMap.put("groupId", String.valueOf(groupId));
		paramsMap.put("currentPage", String.valueOf(currentPage));
		
		// myId is sent only when both MEMBER_INFO and its id are non-null. This check stands in
		// for ActivityUtil.isLogin.
		if (CommonConstant.MEMBER_INFO != null && CommonConstant.MEMBER_INFO.getMemId() != null) {
			paramsMap.put("myId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		}
		String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
		if (!StringUtil.isNull(result)) {
			if ("time_out".equals(result)) { // 连接超时
				pageBean = null;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					pageBean.setAllRow(jsonObject.getInt("allRow"));
					pageBean.setTotalPage(jsonObject.getInt("totalPage"));
					pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
					// There is no length check here, so an empty array still gives an empty list
					// through setList. A missing "list" key throws instead.
					JSONArray FriendListJsonArray = jsonObject.getJSONArray("list");
					for (int i = 0; i < FriendListJsonArray.length(); i++) {
						Member member = new Member();
						JSONObject object = FriendListJsonArray.getJSONObject(i);
						// memberId is optional per entry; the name, nickname, image, sex and
						// signature keys are all required.
						if (object.has("memberId") && !StringUtil.isNull(object.getString("memberId"))) {
							member.setMemId(object.getInt("memberId"));
						}
						member.setUserName(object.getString("memberName"));
						member.setNickName(object.getString("nickName"));
						member.setMemberPhoto(object.getString("memberImage"));
						member.setSex(object.getString("sex"));
						member.setSignature(object.getString("signature"));
						memberList.add(member);
					}
					// Members are collected first and attached once, so a failure on any entry
					// leaves the list unset.
					pageBean.setList(memberList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return pageBean;
	}

	/**
	 * 添加社会圈帖子
	 * 
	 * @param file 上传文件
	 * @param societyCard 社会圈帖子对象
	 * */
	@SuppressWarnings("static-access")
	public Boolean addSocietyCircleCard(File[] file, SocietyCard societyCard) {
		// Uploads the post and its pictures with HttpRequestUtil.uploadFile, sending the file
		// array under the part name postsPicture. Success is reported only when the reply is
		// exactly "true".
		Boolean isSuccess = false;
		String result = "";
		String url = FileUtil.getConfigProperty(context, "addSocietyCircleCard");
		Map<String, String> paramsMap = new HashMap<String, String>();
		// MEMBER_INFO must be set before calling; a null MEMBER_INFO throws NullPointerException
		// before the upload.
		paramsMap.put("myId", String.valueOf(CommonConstant.MEMBER_INFO.getMemId()));
		// housingId is included only when housing information with an id is available.
		if (CommonConstant.HOUSING_INFO != null && CommonConstant.HOUSING_INFO.getId() != null) {
			paramsMap.put("housingId", String.valueOf(CommonConstant.HOUSING_INFO.getId()));
		}
		paramsMap.put("postsTitle", societyCard.getCardTitle());
		paramsMap.put("postsContent", societyCard.getPostsClientContent());
		paramsMap.put("postsFrom", "Android");
		paramsMap.put("groupId", String.valueOf(societyCard.getGroupId()));
		paramsMap.put("groupTypeFatherId", String.valueOf(societyCard.getGroupTypeFatherId()));
		// The card's getGroupTypeId value is sent under the server key groupTypeSecondId.
		paramsMap.put("groupTypeSecondId", String.valueOf(societyCard.getGroupTypeId()));
		result = HttpRequestUtil.uploadFile(url, "postsPicture", file, paramsMap);
		if (!StringUtil.isNull(result) && "true".equals(result)) {
			isSuccess = true;
		}
		return isSuccess;
	}

}
