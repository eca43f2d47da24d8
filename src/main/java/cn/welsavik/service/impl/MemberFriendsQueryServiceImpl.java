/*
 * Fetches friend, mood, visitor and friend-application data from the server and sends the related
 * actions (praise, comment, delete, invite, remark). The replies become PageBean pages, Member,
 * MemberBreast, MemberBreastAdvisors and MemberMessageRelation objects, or plain string maps keyed
 * for the screens that use them. Every method takes the same path: look up an endpoint URL by key
 * through FileUtil.getConfigProperty with the stored Context, fill a String-to-String parameter
 * map, call HttpRequestUtil.parsedResponseData, then interpret the returned string as JSON or as a
 * bare status word. The methods share state only through the static MEMBER_INFO and SOCIETY_INFO
 * constants, which describe the signed-in member and the current society, and several methods
 * dereference MEMBER_INFO without a null check.
 */
package cn.welsavik.service.impl;

import static cn.welsavik.common.CommonConstant.MEMBER_INFO;
import static cn.welsavik.common.CommonConstant.SOCIETY_INFO;

import android.content.Context;
import android.text.TextUtils;

import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.MemberBreast;
import cn.welsavik.pojo.MemberBreastAdvisors;
import cn.welsavik.pojo.MemberMessageRelation;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.service.MemberFriendsQueryService;
import cn.welsavik.util.ActivityUtil;
import cn.welsavik.util.CharacterParser;
import cn.welsavik.util.FileUtil;
import cn.welsavik.util.HttpRequestUtil;
import cn.welsavik.util.PinyinComparator;
import cn.welsavik.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method is independent of the others and keeps no cached results. Each one calls
 * HttpRequestUtil.parsedResponseData directly and works on the string it returns, so a caller
 * waits for that call and for the parsing before it gets a value. The query methods that check for
 * it turn the literal reply "time_out" into a null result. An empty reply leaves the freshly built
 * return object unpopulated rather than null, so callers can tell a timeout apart from an empty
 * answer.
 */
public class MemberFriendsQueryServiceImpl implements MemberFriendsQueryService {

    /**
     * The only instance state. It is used to read endpoint URLs from the configuration through
     * FileUtil.getConfigProperty and to ask ActivityUtil.isLogin whether a member is signed in. It
     * is never reassigned after construction.
     */
    private Context context;

    /**
     * The given Context is stored as is. Every later call depends on it to resolve endpoint URLs,
     * so it must be usable for the whole time this service is in use.
     */
    public MemberFriendsQueryServiceImpl(Context context) {
        this.context = context;
    }

    /**
     * Loads one page of the signed-in member's friend feed as a PageBean whose list holds one Map
     * per feed item. The map keys depend on the item's contentType. The result is null when the
     * reply is "time_out". It is an empty PageBean when the reply is empty. When the header JSON
     * or the list cannot be read, it is a PageBean with whatever paging fields were set before the
     * failure and no list.
     */
    @Override
    public PageBean queryFriendsRing(Integer currentPage) {
        PageBean pageBean = new PageBean();

        // The endpoint is named in the configuration rather than written here, so this key must
        // exist in the config that FileUtil reads.
        String url = FileUtil.getConfigProperty(context, "queryFriendRingInfo");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("currentPage", String.valueOf(currentPage));
        // MEMBER_INFO is dereferenced without a null check, so this method needs a signed-in
        // member before it is called.
        paramsMap.put("memberId", String.valueOf(MEMBER_INFO.getMemId()));
        String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
        if (!StringUtil.isNull(result)) {
            // "time_out" is matched as an exact string reply, not as JSON, and it is the only case
            // that turns the result into null.
            if ("time_out".equals(result)) {
                pageBean = null;
            } else {
                pageBean = new PageBean();
                JSONObject jsonObject = null;
                List<Map<String, Object>> friendRingList = null;
                JSONArray friendRingArray = null;
                // Paging fields and the list are read in one try block. If, for example, totalPage
                // is missing, allRow stays set, currentPage and the array stay unset, and the loop
                // below is skipped because friendRingArray is still null.
                try {
                    jsonObject = new JSONObject(result);
                    pageBean.setAllRow(jsonObject.getInt("allRow"));
                    pageBean.setTotalPage(jsonObject.getInt("totalPage"));
                    pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
                    friendRingArray = jsonObject.getJSONArray("list");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The loop runs only for a non-empty array. An empty "list" leaves friendRingList
                // null, so no list is set on the page.
                if (friendRingArray != null && friendRingArray.length() > 0) {
                    friendRingList = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < friendRingArray.length(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        // The try block covers a single item. A JSONException on one entry, such
                        // as a missing key read with getString, drops that entry only, and the
                        // loop goes on with the next one.
                        try {
                            JSONObject friendRingObj = friendRingArray.getJSONObject(i);

                            // These common fields are required for every item. getString throws
                            // when any of them is absent, and the whole item is then skipped. The
                            // feed item's own "id" is stored under the key "moveingId", and
                            // "contentId" is stored separately.
                            map.put("moveingId", friendRingObj.getString("id"));
                            map.put("memberId", friendRingObj.getString("memberId"));
                            map.put("wsMemberId", friendRingObj.getString("wsMemberId"));
                            map.put("memberName", friendRingObj.getString("memberName"));
                            map.put("nickName", friendRingObj.getString("nickName"));
                            map.put("memberSex", friendRingObj.getString("memberSex"));
                            map.put("memberPhoto", friendRingObj.getString("memberPhoto"));
                            map.put("contentId", friendRingObj.getString("contentId"));
                            map.put("contentType", friendRingObj.getString("contentType"));
                            map.put("lastTime", friendRingObj.getString("lastTime"));

                            // The branch is chosen by exact contentType. "edit_breast" is a mood
                            // post. "edit_posts" and "collection_posts" share one post layout.
                            // "collection_activity" and "collection_business" have their own
                            // layouts. Any other type is still added to the list with only the
                            // common fields above.
                            if (friendRingObj.getString("contentType").equals("edit_breast")) {
                                map.put("content", friendRingObj.getString("content"));
                                map.put("addTime", friendRingObj.getString("addTime"));
                                // Counters fall back to the string "0" when the key is absent or
                                // StringUtil.isNull reports it empty. Screens that show these
                                // counts therefore always find a value.
                                if (friendRingObj.has("browseCount")
                                        && !StringUtil.isNull(friendRingObj.getString("browseCount"))) {
                                    map.put("browseCount", friendRingObj.getString("browseCount"));
                                } else {
                                    map.put("browseCount", "0");
                                }
                                if (friendRingObj.has("answerCount")
                                        && !StringUtil.isNull(friendRingObj.getString("answerCount"))) {
                                    map.put("answerCount", friendRingObj.getString("answerCount"));
                                } else {
                                    map.put("answerCount", "0");
                                }
                                // alreadyGood is read with getString without a has() check, so an
                                // item without that key is dropped by the catch below. goodId is
                                // copied only when the value is exactly "true".
                                if (!StringUtil.isNull(friendRingObj.getString("alreadyGood"))
                                        && "true".equals(friendRingObj.getString("alreadyGood"))) {
                                    map.put("alreadyGood", "true");
                                    map.put("goodId", friendRingObj.getString("goodId"));
                                } else {
                                    map.put("alreadyGood", "false");
                                }

                                // goodCount is taken from goodMembersCount only when goodMembers
                                // is present. Without goodMembers, goodCount is "0" and the
                                // goodMembers key is left out of the map.
                                if (friendRingObj.has("goodMembers")) {
                                    map.put("goodMembers", friendRingObj.getString("goodMembers"));
                                    map.put("goodCount", friendRingObj.getString("goodMembersCount"));
                                } else {
                                    map.put("goodCount", "0");
                                }

                                // Replies become MemberBreastAdvisors objects stored under
                                // "replaySign". If any reply lacks one of its required keys, the
                                // exception escapes this inner loop and the whole feed item is
                                // dropped, not just that reply.
                                if (friendRingObj.has("advisorsList")) {
                                    JSONArray replyArray = friendRingObj.getJSONArray("advisorsList");
                                    List<MemberBreastAdvisors> replayList = new ArrayList<MemberBreastAdvisors>();
                                    JSONObject replayObj = null;
                                    MemberBreastAdvisors replayResult = null;
                                    for (int j = 0; j < replyArray.length(); j++) {
                                        replayObj = replyArray.getJSONObject(j);
                                        replayResult = new MemberBreastAdvisors();
                                        replayResult.setId(replayObj.getInt("advisorsId"));
                                        replayResult.setBreastId(replayObj.getInt("breastId"));
                                        replayResult.setMemberId(replayObj.getInt("memberId"));
                                        replayResult.setMemberUserName(replayObj.getString("memberName"));
                                        replayResult.setMemberNickName(replayObj.getString("memberNickName"));
                                        replayResult.setContent(replayObj.getString("advisorsContent"));
                                        // replyMemberId and replayAdvisorId are parsed only when
                                        // non-empty, because a top-level comment has no reply
                                        // target. getString still requires both keys to be
                                        // present.
                                        if (!StringUtil.isNull(replayObj.getString("replyMemberId"))) {
                                            replayResult.setReplyMemberId(replayObj.getInt("replyMemberId"));
                                        }
                                        replayResult.setReplyMemberName(replayObj.getString("replyMemberName"));
                                        replayResult.setReplyNickName(replayObj.getString("replyNickName"));
                                        if (!StringUtil.isNull(replayObj.getString("replayAdvisorId"))) {
                                            replayResult.setReplayAdvisorId(replayObj.getInt("replayAdvisorId"));
                                        }
                                        replayList.add(replayResult);
                                    }
                                    map.put("replaySign", replayList);
                                }
                            } else if (friendRingObj.getString("contentType").equals("edit_posts")
                                    || friendRingObj.getString("contentType").equals("collection_posts")) {
                                // Post fields are renamed for the map. For example, postsTitle
                                // becomes "postTitle" and postsContent becomes
                                // "postClientListContent", so readers of this map must use these
                                // keys.
                                map.put("postTitle", friendRingObj.getString("postsTitle"));
                                map.put("postClientListContent", friendRingObj.getString("postsContent"));
                                // postsBroweCount and the good, step and mark counts are read
                                // without has(), so those keys must exist. Only postsAnswerCount
                                // may be absent. Each count defaults to "0" when its value is
                                // empty.
                                if (!StringUtil.isNull(friendRingObj.getString("postsBroweCount"))) {
                                    map.put("postsBroweCount", friendRingObj.getString("postsBroweCount"));
                                } else {
                                    map.put("postsBroweCount", "0");
                                }
                                if (friendRingObj.has("postsAnswerCount")
                                        && !StringUtil.isNull(friendRingObj.getString("postsAnswerCount"))) {
                                    map.put("postsAnswerCount", friendRingObj.getString("postsAnswerCount"));
                                } else {
                                    map.put("postsAnswerCount", "0");
                                }
                                if (!StringUtil.isNull(friendRingObj.getString("postsGoodCount"))) {
                                    map.put("postsGoodCount", friendRingObj.getString("postsGoodCount"));
                                } else {
                                    map.put("postsGoodCount", "0");
                                }
                                if (!StringUtil.isNull(friendRingObj.getString("postsStepCount"))) {
                                    map.put("postsStepCount", friendRingObj.getString("postsStepCount"));
                                } else {
                                    map.put("postsStepCount", "0");
                                }
                                if (!StringUtil.isNull(friendRingObj.getString("postsMarkCount"))) {
                                    map.put("postsMarkCount", friendRingObj.getString("postsMarkCount"));
                                } else {
                                    map.put("postsMarkCount", "0");
                                }
                                map.put("lastOperatTime", friendRingObj.getString("lastOperatTime"));
                                map.put("postMarrowState", friendRingObj.getString("postsMarrowState"));
                                map.put("housingName", friendRingObj.getString("housingName"));
                                map.put("postAddTime", friendRingObj.getString("postsAddTime"));

                                // The picture value and its size are copied as raw strings under
                                // "postsPicture" and "postsPictureSize". Pairing them is left to
                                // the screen that reads this map.
                                map.put("postsPicture", friendRingObj.getString("postsPicture"));
                                map.put("postsPictureSize", friendRingObj.getString("pictureSize"));
                            } else if (friendRingObj.getString("contentType").equals("collection_activity")) {
                                // 添加type
                                map.put("activityType", friendRingObj.getString("activityType"));
                                map.put("initiating", friendRingObj.getString("initiating"));
                                map.put("businessTitle", friendRingObj.getString("businessTitle"));
                                map.put("businessAddress", friendRingObj.getString("businessAddress"));
                                // businessId and businessGrade are written only for activities
                                // tied to a business. When a business id exists but its grade is
                                // empty, the grade defaults to "ordinary". Without a business id,
                                // neither key is written.
                                if (friendRingObj.has("businessId")
                                        && !StringUtil.isNull(friendRingObj.getString("businessId"))) {
                                    map.put("businessId", friendRingObj.getString("businessId"));
                                    if (friendRingObj.has("businessGrade")
                                            && !StringUtil.isNull(friendRingObj.getString("businessGrade"))) {
                                        map.put("businessGrade", friendRingObj.getString("businessGrade"));
                                    } else {
                                        map.put("businessGrade", "ordinary");
                                    }
                                }
                                // The remaining activity fields are all required. Missing any of
                                // them, for example lotteryPlan, drops the item through the catch
                                // below.
                                map.put("societyId", friendRingObj.getString("societyId"));
                                map.put("title", friendRingObj.getString("title"));
                                map.put("content", friendRingObj.getString("content"));
                                map.put("beginTime", friendRingObj.getString("beginTime"));
                                map.put("endTime", friendRingObj.getString("endTime"));
                                map.put("startTime", friendRingObj.getString("startTime"));
                                map.put("stopTime", friendRingObj.getString("stopTime"));
                                map.put("pubTime", friendRingObj.getString("pubTime"));
                                map.put("activityBackground", friendRingObj.getString("activityBackground"));
                                map.put("housingId", friendRingObj.getString("housingId"));
                                map.put("exchangeExpiredTime", friendRingObj.getString("exchangeExpiredTime"));
                                map.put("lotteryPlan", friendRingObj.getString("lotteryPlan"));
                            } else if (friendRingObj.getString("contentType").equals("collection_business")) {
                                // Business items take their display fields as raw strings. lat and
                                // lng stay strings here, so any numeric use must parse them later.
                                map.put("logo", friendRingObj.getString("logo"));
                                map.put("user", friendRingObj.getString("user"));
                                map.put("pictureShow", friendRingObj.getString("pictureShow"));
                                map.put("title", friendRingObj.getString("title"));
                                map.put("commentScore", friendRingObj.getString("commentScore"));
                                map.put("address", friendRingObj.getString("address"));
                                map.put("mobile", friendRingObj.getString("mobile"));
                                map.put("lat", friendRingObj.getString("lat"));
                                map.put("lng", friendRingObj.getString("lng"));
                                map.put("commentCount", friendRingObj.getString("commentCount"));
                                // grade defaults to "ordinary", zanType to the empty string and
                                // zanTypeId to "-1" when absent or empty. A reader can therefore
                                // test zanTypeId against "-1" to learn that no zan record exists.
                                if (friendRingObj.has("grade")
                                        && !StringUtil.isNull(friendRingObj.getString("grade"))) {
                                    map.put("grade", friendRingObj.getString("grade"));
                                } else {
                                    map.put("grade", "ordinary");
                                }
                                if (friendRingObj.has("zanType")
                                        && !StringUtil.isNull(friendRingObj.getString("zanType"))) {
                                    map.put("zanType", String.valueOf(friendRingObj.getString("zanType")));
                                } else {
                                    map.put("zanType", "");
                                }
                                if (friendRingObj.has("zanTypeId")
                                        && !StringUtil.isNull(friendRingObj.getString("zanTypeId"))) {
                                    map.put("zanTypeId", String.valueOf(friendRingObj.getString("zanTypeId")));
                                } else {
                                    map.put("zanTypeId", "-1");
                                }
                            }
                            // An item is added only after all its fields have been read. A failure
                            // part-way through never leaves a half-filled map in the list.
                            friendRingList.add(map);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The list is set only when at least one item survived. If all items failed, the
                // page keeps its paging numbers but has no list.
                if (friendRingList != null && friendRingList.size() > 0) {
                    pageBean.setList(friendRingList);
                }
            }
        }
        return pageBean;
    }

    /**
     * Loads one page of a given friend's mood posts as MemberBreast objects. The friend's id goes
     * in "memberId" and the signed-in member's id in "onwerMemberId", so the server can report
     * whether the viewer has already praised each mood. The rules for null and empty results match
     * the friend feed above.
     */
    @Override
    public PageBean queryFriendMoods(Integer friendId, Integer currentPage) {
        PageBean pageBean = new PageBean();

        String url = FileUtil.getConfigProperty(context, "queryFriendMoods");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("currentPage", String.valueOf(currentPage));
        paramsMap.put("memberId", String.valueOf(friendId));
        // MEMBER_INFO must be non-null here. The server parameter name is spelled "onwerMemberId"
        // and must match the endpoint exactly.
        paramsMap.put("onwerMemberId", String.valueOf(MEMBER_INFO.getMemId()));

        String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
        if (!StringUtil.isNull(result)) {
            if ("time_out".equals(result)) {
                pageBean = null;
            } else {
                JSONObject jsonObject = null;
                JSONArray friendMoodArray = null;
                List<MemberBreast> friendMoodList = null;
                // A failure on the header leaves friendMoodArray null. The page then keeps
                // whatever paging fields were set before the failing key, and it has no list.
                try {
                    jsonObject = new JSONObject(result);
                    pageBean.setAllRow(jsonObject.getInt("allRow"));
                    pageBean.setTotalPage(jsonObject.getInt("totalPage"));
                    pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
                    friendMoodArray = jsonObject.getJSONArray("list");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (friendMoodArray != null && friendMoodArray.length() > 0) {
                    friendMoodList = new ArrayList<MemberBreast>();
                    for (int i = 0; i < friendMoodArray.length(); i++) {
                        MemberBreast friendMood = new MemberBreast();
                        // The try block covers one mood. Note that Integer.parseInt throws
                        // NumberFormatException, not JSONException, so a non-numeric id or count
                        // is not caught by this handler and leaves the method.
                        try {
                            JSONObject friendMoodObj = friendMoodArray.getJSONObject(i);
                            friendMood.setId(Integer.parseInt(friendMoodObj.getString("id")));
                            friendMood.setMemberId(Integer.parseInt(friendMoodObj.getString("moodMemberId")));
                            friendMood.setMemberUserName(friendMoodObj.getString("moodMemberName"));
                            friendMood.setAddTime(friendMoodObj.getString("addTime"));
                            friendMood.setContent(friendMoodObj.getString("content"));
                            // Empty browse and answer counts become 0. The keys themselves must be
                            // present, because getString is called without has().
                            if (!StringUtil.isNull(friendMoodObj.getString("browseCount"))) {
                                friendMood.setBrowseCount(Integer.parseInt(friendMoodObj.getString("browseCount")));
                            } else {
                                friendMood.setBrowseCount(0);
                            }

                            if (!StringUtil.isNull(friendMoodObj.getString("answerCount"))) {
                                friendMood.setAnswerCount(Integer.parseInt(friendMoodObj.getString("answerCount")));
                            } else {
                                friendMood.setAnswerCount(0);
                            }

                            // praise becomes true only when alreadyGood is exactly "true" and
                            // goodId is non-empty. The goodId is needed later to cancel the
                            // praise. An alreadyGood of "true" with an empty goodId is therefore
                            // treated as not praised. When alreadyGood is absent, neither praise
                            // nor goodId is set here.
                            if (friendMoodObj.has("alreadyGood")) {
                                if (StringUtil.isNull(friendMoodObj.getString("alreadyGood"))
                                        || !"true".equals(friendMoodObj.getString("alreadyGood"))
                                        || StringUtil.isNull(friendMoodObj.getString("goodId"))) {
                                    friendMood.setPraise(false);
                                } else {
                                    friendMood.setPraise(true);
                                    friendMood.setGoodId(Integer.parseInt(friendMoodObj.getString("goodId")));
                                }
                            }
                            // goodCount is set only when both goodMembers and goodMembersCount
                            // exist and the count is non-empty. Otherwise goodCount keeps whatever
                            // default MemberBreast has.
                            if (friendMoodObj.has("goodMembers") && friendMoodObj.has("goodMembersCount")) {
                                friendMood.setPraiseMan(friendMoodObj.getString("goodMembers"));
                                if (!StringUtil.isNull(friendMoodObj.getString("goodMembersCount"))) {
                                    friendMood.setGoodCount(Integer.parseInt(friendMoodObj.getString("goodMembersCount")));
                                }
                            }

                            // When advisorsList exists, the mood always receives a list, even an
                            // empty one, because replayList is created before the length check. In
                            // this method only advisorsId is required to parse. memberId and the
                            // reply fields are optional and are copied only when non-empty.
                            if (friendMoodObj.has("advisorsList")) {
                                JSONArray replyArray = friendMoodObj.getJSONArray("advisorsList");
                                List<MemberBreastAdvisors> replayList = new ArrayList<MemberBreastAdvisors>();
                                if (replyArray != null && replyArray.length() > 0) {
                                    for (int j = 0; j < replyArray.length(); j++) {
                                        MemberBreastAdvisors replayResult = new MemberBreastAdvisors();
                                        JSONObject replayObj = replyArray.getJSONObject(j);
                                        replayResult.setId(Integer.parseInt(replayObj.getString("advisorsId")));
                                        if (!StringUtil.isNull(replayObj.getString("replayAdvisorId"))) {
                                            replayResult.setReplayAdvisorId(Integer.parseInt(replayObj
                                                    .getString("replayAdvisorId")));
                                        }

                                        if (replayObj.has("memberId")
                                                && !StringUtil.isNull(replayObj.getString("memberId"))) {
                                            replayResult.setMemberId(Integer.parseInt(replayObj.getString("memberId")));
                                        }
                                        replayResult.setMemberUserName(replayObj.getString("memberName"));
                                        replayResult.setMemberNickName(replayObj.getString("memberNickName"));
                                        replayResult.setContent(replayObj.getString("advisorsContent"));
                                        replayResult.setAddTime(replayObj.getString("advisorsAddTime"));
                                        if (!StringUtil.isNull(replayObj.getString("replyMemberId"))) {
                                            replayResult.setReplyMemberId(Integer.parseInt(replayObj
                                                    .getString("replyMemberId")));
                                        }
                                        if (!StringUtil.isNull(replayObj.getString("replyMemberName"))) {
                                            replayResult.setReplyMemberName(replayObj.getString("replyMemberName"));
                                        }
                                        if (!StringUtil.isNull(replayObj.getString("replyNickName"))) {
                                            replayResult.setReplyNickName(replayObj.getString("replyNickName"));
                                        }
                                        if (!StringUtil.isNull(replayObj.getString("advisorType"))) {
                                            replayResult.setAdvisorType(replayObj.getString("advisorType"));
                                        }
                                        replayList.add(replayResult);
                                    }
                                }
                                friendMood.setMemberBreastAdvisorList(replayList);
                            }
                            // The mood is added only after every field and reply has parsed, so
                            // the list never holds a partly filled MemberBreast.
                            friendMoodList.add(friendMood);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (friendMoodList != null && friendMoodList.size() > 0) {
                    pageBean.setList(friendMoodList);
                }
            }
        }

        return pageBean;
    }

    /**
     * Returns the signed-in member's whole friend list, with each Member's signFirst set and the
     * list sorted by PinyinComparator, ready for an index sidebar. It returns an empty list when
     * no member is signed in or the reply is empty. It returns null on "time_out".
     */
    @Override
    public List<Member> queryFriendList() {
        String url = FileUtil.getConfigProperty(context, "queryFriendList");
        Map<String, String> paramsMap = new HashMap<String, String>();
        List<Member> friendList = new ArrayList<Member>();
        String result = "";
        JSONObject jsonObject = null;
        // This is the only method that checks MEMBER_INFO and its id before using them. When it is
        // not signed in, it makes no request and returns the empty list.
        if (MEMBER_INFO != null && MEMBER_INFO.getMemId() != null) {
            paramsMap.put("memberId", String.valueOf(MEMBER_INFO.getMemId()));
            result = HttpRequestUtil.parsedResponseData(url, paramsMap);
            if (!StringUtil.isNull(result)) {
                if ("time_out".equals(result)) {
                    friendList = null;
                } else {
                    // Parsing and sorting share one try block. A bad entry stops the loop, but the
                    // members parsed so far remain in the list. In that case the list is returned
                    // unsorted and without signFirst set, because the sort step lies after the
                    // loop inside the same try block.
                    try {
                        jsonObject = new JSONObject(result);
                        JSONArray FriendListJsonArray = jsonObject.getJSONArray("friendList");
                        for (int i = 0; i < FriendListJsonArray.length(); i++) {
                            Member member = new Member();
                            JSONObject object = FriendListJsonArray.getJSONObject(i);
                            // Each friend's id comes from "friendId" and is stored as the Member's
                            // memId. Callers should treat memId in this list as the friend's id,
                            // not the owner's.
                            member.setMemId(object.getInt("friendId"));
                            member.setUserName(object.getString("memberName"));
                            member.setMemberPhoto(object.getString("memberImage"));
                            member.setNickName(object.getString("nickName"));
                            member.setRemarkName(object.getString("remark"));
                            member.setSignature(object.getString("signature"));
                            friendList.add(member);
                        }
                        if (friendList != null && friendList.size() > 0) {
                            CharacterParser characterParser = CharacterParser.getInstance();
                            PinyinComparator pinyinComparator = new PinyinComparator();

                            // The index letter comes from the nickname when it is non-empty and
                            // from the user name otherwise. All whitespace is removed first, so a
                            // leading space does not decide the letter.
                            for (int j = 0; j < friendList.size(); j++) {
                                String name = "";
                                if (!StringUtil.isNull(friendList.get(j).getNickName())) {
                                    name = friendList.get(j).getNickName().replaceAll("\\s*", "");
                                } else {
                                    name = friendList.get(j).getUserName().replaceAll("\\s*", "");
                                }

                                // The first character of the spelling from
                                // characterParser.getSelling is upper-cased. If getSelling returns
                                // "zhangsan", sortString is "Z" and signFirst becomes "Z". A
                                // spelling that starts with a digit or a symbol, such as "8bit",
                                // gives "#".
                                String pinyin = characterParser.getSelling(name);
                                String sortString = pinyin.substring(0, 1).toUpperCase();
                                if (sortString.matches("[A-Z]")) {
                                    friendList.get(j).setSignFirst(sortString.toUpperCase());
                                } else {
                                    friendList.get(j).setSignFirst("#");
                                }
                            }
                            // The sort runs after every signFirst is filled, and the comparator
                            // may rely on those values. Moving the sort above the loop would order
                            // the list on unset letters.
                            Collections.sort(friendList, pinyinComparator);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return friendList;
    }

    /**
     * Asks the server to delete the friendship between the signed-in member and friendId. The
     * method returns true only when the reply is exactly "success". An empty reply, "time_out" or
     * any other text gives false.
     */
    @Override
    public boolean deleteFriend(Integer friendId) {
        boolean flag = false;
        String url = FileUtil.getConfigProperty(context, "deleteFriend");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("memberId", String.valueOf(MEMBER_INFO.getMemId()));
        paramsMap.put("friendId", String.valueOf(friendId));
        String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
        if (!StringUtil.isNull(result)) {
            if ("success".equals(result)) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Loads one member's profile for display. When someone is signed in, it also sends the
     * viewer's id and, when the society id is positive, the current society id, so the server can
     * fill in the relation fields. The result is null on "time_out". It is a blank Member on an
     * empty reply. On a JSON failure it keeps the fields parsed before the failure.
     */
    @Override
    public Member queryFriendInfoById(Integer memberId) {
        Member member = new Member();
        String url = FileUtil.getConfigProperty(context, "queryFriendInfoById");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("memberId", String.valueOf(memberId));
        // The login check guards both this block and the relation field below. Without it, a guest
        // would dereference MEMBER_INFO.
        if (ActivityUtil.isLogin(context)) {
            paramsMap.put("onwerMemberId", String.valueOf(MEMBER_INFO.getMemId()));
            if (SOCIETY_INFO != null && SOCIETY_INFO.getId() != null && SOCIETY_INFO.getId() > 0) {
                paramsMap.put("societyId", String.valueOf(SOCIETY_INFO.getId()));
            }
        }

        String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
        if (!StringUtil.isNull(result)) {
            if ("time_out".equals(result)) {
                member = null;
            } else {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // The required keys are read without has(): memberId, memberName, nickName,
                    // sex, photo, signature, balance, themeBackground, city, borough, the counts,
                    // zoneBrowse, and relation when signed in. A missing one ends parsing at that
                    // point. Optional fields are copied only when non-empty, so the Member keeps
                    // its defaults for them.
                    member.setMemId(Integer.parseInt(String.valueOf(jsonObject.getString("memberId"))));
                    if (!StringUtil.isNull(String.valueOf(jsonObject.getString("memberName")))) {
                        member.setUserName(jsonObject.getString("memberName"));
                    }
                    if (!StringUtil.isNull(String.valueOf(jsonObject.getString("nickName")))) {
                        member.setNickName(String.valueOf(jsonObject.getString("nickName")));
                    }
                    if (!StringUtil.isNull(String.valueOf(jsonObject.getString("sex")))) {
                        member.setSex(String.valueOf(jsonObject.getString("sex")));
                    }

                    member.setMemberPhoto(jsonObject.getString("photo"));

                    // birthday is the only field guarded by has(). It is copied even when empty.
                    if (jsonObject.has("birthday")) {
                        member.setBirthday(jsonObject.getString("birthday"));
                    }
                    if (!StringUtil.isNull(String.valueOf(jsonObject.getString("signature")))) {
                        member.setSignature(String.valueOf(jsonObject.getString("signature")));
                    }
                    // balance is checked as a string and then read with getInt. org.json converts
                    // a numeric string such as "120" to 120, and it throws JSONException for
                    // non-numeric text.
                    if (!StringUtil.isNull(String.valueOf(jsonObject.getString("balance")))) {
                        member.setBalance(jsonObject.getInt("balance"));
                    }
                    if (!StringUtil.isNull(String.valueOf(jsonObject.getString("themeBackground")))) {
                        member.setMemberBackground(String.valueOf(jsonObject.getString("themeBackground")));
                    }
                    member.setCity(jsonObject.getString("city"));
                    member.setBorough(jsonObject.getString("borough"));
                    if (!StringUtil.isNull(String.valueOf(jsonObject.getString("breastCount")))) {
                        member.setMoodNum(String.valueOf(jsonObject.getString("breastCount")));
                    }
                    if (!StringUtil.isNull(String.valueOf(jsonObject.getString("postsCount")))) {
                        member.setPostsNum(String.valueOf(jsonObject.getString("postsCount")));
                    }
                    if (!StringUtil.isNull(String.valueOf(jsonObject.getString("collectionCount")))) {
                        member.setCollectNum(String.valueOf(jsonObject.getString("collectionCount")));
                    }
                    if (!StringUtil.isNull(String.valueOf(jsonObject.getString("zoneBrowse")))) {
                        member.setVisitorsNum(String.valueOf(jsonObject.getString("zoneBrowse")));
                    }
                    // A guest always gets "noRelation", whatever the server sent. Screens can
                    // therefore rely on this value to hide friend actions from visitors who are
                    // not signed in.
                    if (ActivityUtil.isLogin(context)) {
                        member.setRelationShip(jsonObject.getString("relation"));
                    } else {
                        member.setRelationShip("noRelation");
                    }
                    // attentionId is filled only when relationId is present and non-empty. It
                    // stays at its default when no follow relation exists.
                    if (jsonObject.has("relationId")
                            && !StringUtil.isNull(jsonObject.getString("relationId"))) {
                        member.setAttentionId(jsonObject.getInt("relationId"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return member;
    }

    /**
     * Loads one page of a member's activity timeline as string maps. Each map's "flag" holds the
     * contentType and picks its layout. Unlike the friend feed, items with an unknown contentType
     * are left out. The result is null on "time_out" and an empty PageBean on an empty reply.
     */
    @Override
    public PageBean queryFriendDynamicById(Integer memberId, Integer currentPage) {
        List<Map<String, Object>> friendInfoList = new ArrayList<Map<String, Object>>();
        PageBean pageBean = new PageBean();
        JSONObject jsonObject = null;
        String url = FileUtil.getConfigProperty(context, "queryFriendDynamicById");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("memberId", String.valueOf(memberId));
        // "onwerMemberId" is sent only for a signed-in viewer. The next "myMId" line still
        // dereferences MEMBER_INFO unconditionally, so MEMBER_INFO must be non-null even for a
        // guest.
        if (ActivityUtil.isLogin(context)) {
            paramsMap.put("onwerMemberId", String.valueOf(MEMBER_INFO.getMemId()));
        }
        paramsMap.put("currentPage", String.valueOf(currentPage));
        paramsMap.put("myMId", String.valueOf(MEMBER_INFO.getMemId()));
        String result = HttpRequestUtil.parsedResponseData(url, paramsMap);

        if (!StringUtil.isNull(result)) {
            if ("time_out".equals(result)) {
                pageBean = null;
            } else {
                // The whole page, items included, is parsed in one try block. A JSONException on
                // any item skips the setList call, so the page returns its paging fields with no
                // list, even if earlier items parsed.
                try {
                    jsonObject = new JSONObject(result);
                    JSONArray jsonArray = new JSONArray();
                    pageBean.setAllRow(Integer.parseInt(String.valueOf(jsonObject.getString("allRow"))));
                    // An allRow of "0" skips currentPage, totalPage and the list. The page then
                    // has only allRow set, and its other fields keep their defaults.
                    if (!jsonObject.getString("allRow").equals("0")) {
                        pageBean.setCurrentPage(Integer.parseInt(String.valueOf(jsonObject.getString("currentPage"))));
                        pageBean.setTotalPage(Integer.parseInt(String.valueOf(jsonObject.getString("totalPage"))));
                        jsonArray = jsonObject.getJSONArray("list");

                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject object = null;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String, Object> map = new HashMap<String, Object>();
                                object = new JSONObject();
                                object = jsonArray.getJSONObject(i);
                                String flag = String.valueOf(object.getString("contentType"));
                                // Mood entries ("edit_breast") map their fields to mood-specific
                                // keys such as "moodId", "moodTime" and "moodContent".
                                // browseCount, answerCount and goodCount are required here and
                                // copied as strings, with no "0" fallback.
                                if (!StringUtil.isNull(flag) && flag.equals("edit_breast")) {
                                    map.put("flag", String.valueOf(object.getString("contentType")));
                                    map.put("moodId", String.valueOf(object.getString("contentId")));
                                    map.put("moodTime", String.valueOf(object.getString("addTime")));
                                    map.put("moodContent", String.valueOf(object.getString("content")));
                                    map.put("lastTime", String.valueOf(object.getString("lastTime")));
                                    map.put("browseCount", String.valueOf(object.getString("browseCount")));
                                    map.put("answerCount", String.valueOf(object.getString("answerCount")));
                                    map.put("goodCount", String.valueOf(object.getString("goodCount")));

                                    // Picture name, URL and caption are optional and are added
                                    // only when present and non-empty. A text-only mood has none
                                    // of these keys.
                                    if (object.has("pictureName") && !StringUtil.isNull(object.getString("pictureName"))) {
                                        map.put("pictureName", String.valueOf(object.getString("pictureName")));
                                    }

                                    if (object.has("pictureUrl") && !StringUtil.isNull(object.getString("pictureUrl"))) {
                                        map.put("pictureUrl", String.valueOf(object.getString("pictureUrl")));
                                    }

                                    if (object.has("pictureContent")
                                            && !StringUtil.isNull(object.getString("pictureContent"))) {
                                        map.put("pictureContent", String.valueOf(object.getString("pictureContent")));
                                    }

                                    // goodId, praiseMan and goodMembersCount are added only when
                                    // present and non-empty. A reader must handle their absence
                                    // instead of expecting default values.
                                    if (object.has("goodId") && !StringUtil.isNull(object.getString("goodId"))) {
                                        map.put("goodId", String.valueOf(object.getString("goodId")));
                                    }
                                    
                                    if (object.has("goodMembers") && !StringUtil.isNull(object.getString("goodMembers"))) {
                                        map.put("praiseMan", String.valueOf(object.getString("goodMembers")));
                                    }
                                    
                                    if (object.has("goodMembersCount") && !StringUtil.isNull(object.getString("goodMembersCount"))) {
                                        map.put("goodMembersCount", String.valueOf(object.getString("goodMembersCount")));
                                    }

                                    // alreadyGood keeps the server value only for a signed-in
                                    // viewer. A guest always sees "false", as do moods without the
                                    // key.
                                    if (object.has("alreadyGood")
                                            && !StringUtil.isNull(object.getString("alreadyGood"))) {
                                        if (ActivityUtil.isLogin(context)) {
                                            map.put("alreadyGood", object.getString("alreadyGood"));
                                        } else {
                                            map.put("alreadyGood", "false");
                                        }
                                    } else {
                                        map.put("alreadyGood", "false");
                                    }

                                    // The loop below reassigns the variable object to each reply.
                                    // This is why all the mood's own fields are read before it:
                                    // reading them after the loop would take values from the last
                                    // reply instead.
                                    JSONArray array = null;
                                    if (object.has("advisorsList")) {
                                        array = object.getJSONArray("advisorsList");
                                    }
                                    List<MemberBreastAdvisors> advisorsList = null;
                                    if (array != null && array.length() > 0) {
                                        advisorsList = new ArrayList<MemberBreastAdvisors>();
                                        for (int j = 0; j < array.length(); j++) {
                                            object = new JSONObject();
                                            MemberBreastAdvisors advisors = new MemberBreastAdvisors();
                                            object = array.getJSONObject(j);
                                            // breastId and advisorsId are required for every reply
                                            // in this method, while memberId and replyMemberId are
                                            // optional. getInt converts numeric strings, and it
                                            // throws on any other text.
                                            advisors.setBreastId(object.getInt("breastId"));
                                            advisors.setId(object.getInt("advisorsId"));
                                            if (object.has("memberId")
                                                    && !StringUtil.isNull(object.getString("memberId"))) {
                                                advisors.setMemberId(object.getInt("memberId"));
                                            }
                                            advisors.setMemberUserName(object.getString("memberName"));
                                            advisors.setMemberNickName(object.getString("memberNickName"));
                                            advisors.setContent(object.getString("advisorsContent"));
                                            advisors.setAddTime(object.getString("advisorsAddTime"));
                                            if (!StringUtil.isNull(object.getString("replyMemberId"))) {
                                                advisors.setReplyMemberId(object.getInt("replyMemberId"));
                                            }
                                            advisors.setReplyMemberName(object.getString("replyMemberName"));
                                            advisors.setReplyNickName(object.getString("replyNickName"));
                                            advisors.setAdvisorType(object.getString("advisorType"));
                                            if (!StringUtil.isNull(object.getString("replayAdvisorId"))) {
                                                advisors.setReplayAdvisorId(object.getInt("replayAdvisorId"));
                                            }
                                            // Replies are kept only when their id is non-null.
                                            // advisorsList is put in the map only when at least
                                            // one reply was kept, so an absent key means no
                                            // replies.
                                            if (advisors != null && advisors.getId() != null) {
                                                advisorsList.add(advisors);
                                            }
                                        }
                                    }

                                    if (advisorsList != null && advisorsList.size() > 0) {
                                        map.put("advisorsList", advisorsList);
                                    }
                                    friendInfoList.add(map);
                                } else if (!StringUtil.isNull(flag)
                                        && (flag.equals("collection_posts") || flag.equals("edit_posts"))) {
                                    // Post entries use card-named keys ("cardId", "cardTitle",
                                    // "cardBrowseNum", and so on), unlike the friend feed's post
                                    // keys. All the counts are required and have no "0" fallback.
                                    // postsContent is the only optional field.
                                    map.put("cardId", String.valueOf(object.getString("contentId")));
                                    map.put("flag", String.valueOf(object.getString("contentType")));
                                    map.put("lastTime", String.valueOf(object.getString("lastTime")));
                                    map.put("cardTitle", String.valueOf(object.getString("postsTitle")));
                                    if (object.has("postsContent")
                                            && !StringUtil.isNull(object.getString("postsContent"))) {
                                        map.put("postsContent", object.getString("postsContent"));

                                    }
                                    map.put("cardBrowseNum", String.valueOf(object.getString("postsBroweCount")));
                                    map.put("cardReplayNum", String.valueOf(object.getString("postsAnswerCount")));
                                    map.put("cardPraiseNum", String.valueOf(object.getString("postsGoodCount")));
                                    map.put("postsStepCount", String.valueOf(object.getString("postsStepCount")));
                                    map.put("postsMarkCount", String.valueOf(object.getString("postsMarkCount")));
                                    map.put("lastOperatTime", String.valueOf(object.getString("lastOperatTime")));
                                    map.put("postsMarrowState", String.valueOf(object.getString("postsMarrowState")));
                                    map.put("housingName", String.valueOf(object.getString("housingName")));
                                    map.put("postsAddTime", String.valueOf(object.getString("postsAddTime")));
                                    friendInfoList.add(map);
                                } else if (!StringUtil.isNull(flag) && flag.equals("collection_business")) {

                                    // Business entries use "join" keys for id, time, logo, name,
                                    // address and phone. The same defaults as the friend feed
                                    // apply: grade "ordinary", zanType "" and zanTypeId "-1".
                                    map.put("flag", String.valueOf(object.getString("contentType")));
                                    map.put("joinId", String.valueOf(object.getString("contentId")));
                                    map.put("joinTime", String.valueOf(object.getString("lastTime")));
                                    map.put("joinPhoto", String.valueOf(object.getString("logo")));
                                    map.put("user", String.valueOf(object.getString("user")));
                                    map.put("pictureShow", String.valueOf(object.getString("pictureShow")));
                                    map.put("joinName", String.valueOf(object.getString("title")));
                                    map.put("commentScore", String.valueOf(object.getString("commentScore")));
                                    map.put("joinAddress", String.valueOf(object.getString("address")));
                                    map.put("joinPhone", String.valueOf(object.getString("mobile")));
                                    map.put("lat", String.valueOf(object.getString("lat")));
                                    map.put("lng", String.valueOf(object.getString("lng")));
                                    map.put("commentCount", String.valueOf(object.getString("commentCount")));
                                    if (object.has("grade") && !StringUtil.isNull(object.getString("grade"))) {
                                        map.put("grade", String.valueOf(object.getString("grade")));
                                    } else {
                                        map.put("grade", "ordinary");
                                    }
                                    if (object.has("zanType") && !StringUtil.isNull(object.getString("zanType"))) {
                                        map.put("zanType", String.valueOf(object.getString("zanType")));
                                    } else {
                                        map.put("zanType", "");
                                    }
                                    if (object.has("zanTypeId") && !StringUtil.isNull(object.getString("zanTypeId"))) {
                                        map.put("zanTypeId", String.valueOf(object.getString("zanTypeId")));
                                    } else {
                                        map.put("zanTypeId", "-1");
                                    }
                                    friendInfoList.add(map);
                                } else if (!StringUtil.isNull(flag) && flag.equals("collection_activity")) {

                                    // Activity entries store their id as "activitysId" and their
                                    // title, content and background under "activitys" keys. The
                                    // business id and grade are written only for activities tied
                                    // to a business.
                                    map.put("activitysId", String.valueOf(object.getString("contentId")));
                                    map.put("flag", String.valueOf(object.getString("contentType")));
                                    map.put("lastTime", String.valueOf(object.getString("lastTime")));
                                    map.put("activityType", String.valueOf(object.getString("activityType")));
                                    map.put("initiating", object.getString("initiating"));
                                    map.put("businessTitle", object.getString("businessTitle"));
                                    map.put("businessAddress", object.getString("businessAddress"));
                                    if (object.has("businessId")
                                            && !StringUtil.isNull(object.getString("businessId"))) {
                                        map.put("businessId", String.valueOf(object.getString("businessId")));
                                        if (object.has("businessGrade")
                                                && !StringUtil.isNull(object.getString("businessGrade"))) {
                                            map.put("businessGrade", object.getString("businessGrade"));
                                        } else {
                                            map.put("businessGrade", "ordinary");
                                        }
                                    }
                                    map.put("societyId", object.getString("societyId"));
                                    map.put("activitysTitle", String.valueOf(object.getString("title")));
                                    map.put("activitysContent", String.valueOf(object.getString("content")));
                                    map.put("beginTime", String.valueOf(object.getString("beginTime")));
                                    map.put("endTime", String.valueOf(object.getString("endTime")));
                                    map.put("startTime", String.valueOf(object.getString("startTime")));
                                    map.put("stopTime", String.valueOf(object.getString("stopTime")));
                                    map.put("pubTime", String.valueOf(object.getString("pubTime")));
                                    map.put("activitysPhoto", String.valueOf(object.getString("activityBackground")));
                                    map.put("housingId", String.valueOf(object.getString("housingId")));
                                    map.put("exchangeExpiredTime",
                                            String.valueOf(object.getString("exchangeExpiredTime")));
                                    map.put("lotteryPlan", String.valueOf(object.getString("lotteryPlan")));
                                    friendInfoList.add(map);
                                }
                            }
                        }
                        // The list is attached only when it has at least one recognised item. A
                        // page made entirely of unknown content types has paging numbers and no
                        // list.
                        if (friendInfoList != null && friendInfoList.size() > 0) {
                            pageBean.setList(friendInfoList);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return pageBean;
    }

    /**
     * Loads one page of the members who visited memberId's space, as Member objects carrying the
     * visit time. The result is null on "time_out" and an empty PageBean on an empty reply.
     */
    @Override
    public PageBean queryMemberVisitorList(Integer memberId, Integer currentPage) {
        PageBean pageBean = new PageBean();
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        List<Member> visitorList = new ArrayList<Member>();
        String url = FileUtil.getConfigProperty(context, "queryMemberVisitorList");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("memberId", String.valueOf(memberId));
        paramsMap.put("currentPage", String.valueOf(currentPage));
        String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
        if (!StringUtil.isNull(result)) {
            if ("time_out".equals(result)) {
                pageBean = null;
            } else {
                // Unlike the timeline, setList runs outside the try block. When one visitor fails
                // to parse, the loop stops there, but the visitors read before it are still
                // returned. The paging fields must parse first, or the loop never runs.
                try {
                    jsonObject = new JSONObject(result);
                    pageBean.setAllRow(Integer.parseInt(jsonObject.getString("allRow")));
                    pageBean.setCurrentPage(Integer.parseInt(jsonObject.getString("currentPage")));
                    pageBean.setTotalPage(Integer.parseInt(jsonObject.getString("totalPage")));
                    jsonArray = new JSONArray();
                    jsonArray = jsonObject.getJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Member member = new Member();
                            JSONObject object = null;
                            object = new JSONObject();
                            object = jsonArray.getJSONObject(i);
                            member.setMemId(object.getInt("memberId"));
                            member.setUserName(object.getString("memberName"));
                            member.setMemberPhoto(object.getString("memberPhoto"));
                            member.setNickName(object.getString("memberNickName"));
                            member.setSignature(object.getString("signature"));
                            // The visit time is read from the key "vositedTime", spelled exactly
                            // as the server sends it. Renaming it here alone would make every
                            // entry fail to parse.
                            member.setVisitorTime(object.getString("vositedTime"));
                            visitorList.add(member);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (visitorList != null && visitorList.size() > 0) {
                    pageBean.setList(visitorList);
                }
            }
        }
        return pageBean;
    }

    /**
     * Loads one page of the members whose spaces memberId has visited, through the
     * "queryMemberLookList" endpoint. It parses the same visitor JSON shape as
     * queryMemberVisitorList and has the same partial-list and null rules.
     */
    @Override
    public PageBean queryMemberLookList(Integer memberId, Integer currentPage) {
        PageBean pageBean = new PageBean();
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        List<Member> visitorList = new ArrayList<Member>();
        String url = FileUtil.getConfigProperty(context, "queryMemberLookList");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("memberId", String.valueOf(memberId));
        paramsMap.put("currentPage", String.valueOf(currentPage));
        String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
        if (!StringUtil.isNull(result)) {
            if ("time_out".equals(result)) {
                pageBean = null;
            } else {
                try {
                    jsonObject = new JSONObject(result);
                    pageBean.setAllRow(Integer.parseInt(jsonObject.getString("allRow")));
                    pageBean.setCurrentPage(Integer.parseInt(jsonObject.getString("currentPage")));
                    pageBean.setTotalPage(Integer.parseInt(jsonObject.getString("totalPage")));
                    jsonArray = new JSONArray();
                    // Each entry needs memberId, memberName, memberPhoto, memberNickName,
                    // signature and vositedTime. The first entry missing one of them ends the
                    // loop, and the members parsed before it are kept.
                    jsonArray = jsonObject.getJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Member member = new Member();
                            JSONObject object = null;
                            object = new JSONObject();
                            object = jsonArray.getJSONObject(i);
                            member.setMemId(object.getInt("memberId"));
                            member.setUserName(object.getString("memberName"));
                            member.setMemberPhoto(object.getString("memberPhoto"));
                            member.setNickName(object.getString("memberNickName"));
                            member.setSignature(object.getString("signature"));
                            member.setVisitorTime(object.getString("vositedTime"));
                            visitorList.add(member);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (visitorList != null && visitorList.size() > 0) {
                    pageBean.setList(visitorList);
                }
            }
        }
        return pageBean;
    }

    /**
     * Loads one page of a member's own moods, with the signed-in member as the viewer, into
     * MemberBreast objects. It differs from queryFriendMoods in its defaults: praiseMan becomes
     * null and goodCount becomes 0 when they are missing, and no praise flag or browse count is
     * read.
     */
    @Override
    public PageBean queryMemberMoods(Integer memberId, Integer currentPage) {
        PageBean pageBean = new PageBean();
        JSONObject pageBeanObject = null;
        JSONArray friendMoodArray = null;
        List<MemberBreast> friendMoodList = null;
        MemberBreast friendMood = null;
        String url = FileUtil.getConfigProperty(context, "queryMemberMoods");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("currentPage", String.valueOf(currentPage));
        paramsMap.put("onwerMemberId", String.valueOf(MEMBER_INFO.getMemId()));
        paramsMap.put("memberId", String.valueOf(memberId));
        String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
        if (!StringUtil.isNull(result)) {
            if ("time_out".equals(result)) {
                pageBean = null;
            } else {
                // A failure in the header leaves friendMoodArray null and skips the loop. An empty
                // array also skips it, so the page has no list in either case.
                try {
                    pageBeanObject = new JSONObject(result);
                    pageBean.setAllRow(pageBeanObject.getInt("allRow"));
                    pageBean.setTotalPage(pageBeanObject.getInt("totalPage"));
                    pageBean.setCurrentPage(pageBeanObject.getInt("currentPage"));
                    friendMoodArray = pageBeanObject.getJSONArray("list");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (friendMoodArray != null && friendMoodArray.length() > 0) {
                    friendMoodList = new ArrayList<MemberBreast>();
                    for (int i = 0; i < friendMoodArray.length(); i++) {
                        friendMood = new MemberBreast();
                        JSONObject moodMoodObj = new JSONObject();
                        // The try block covers one mood. answerCount and moodMemberId are read
                        // with getInt and are required. A mood missing either one is left out of
                        // the page.
                        try {
                            moodMoodObj = friendMoodArray.getJSONObject(i);

                            friendMood.setId(Integer.parseInt(moodMoodObj.getString("id")));
                            friendMood.setAddTime(moodMoodObj.getString("addTime"));
                            friendMood.setContent(moodMoodObj.getString("content"));
                            friendMood.setAnswerCount(moodMoodObj.getInt("answerCount"));
                            friendMood.setMemberId(moodMoodObj.getInt("moodMemberId"));
                            friendMood.setMemberUserName(moodMoodObj.getString("moodMemberName"));

                            if (moodMoodObj.has("advisorsList")) {
                                JSONArray replyArray = moodMoodObj.getJSONArray("advisorsList");
                                List<MemberBreastAdvisors> replayList = null;
                                // The reply list is created only for a non-empty advisorsList and
                                // is set on the mood only when it holds at least one reply. An
                                // empty list is therefore never attached here.
                                if (replyArray != null && replyArray.length() > 0) {
                                    replayList = new ArrayList<MemberBreastAdvisors>();
                                    for (int j = 0; j < replyArray.length(); j++) {
                                        MemberBreastAdvisors replayResult = new MemberBreastAdvisors();
                                        JSONObject replayObj = new JSONObject();
                                        replayObj = replyArray.getJSONObject(j);
                                        replayResult.setId(Integer.parseInt(replayObj.getString("advisorsId")));

                                        if (!StringUtil.isNull(replayObj.getString("memberId"))) {
                                            replayResult.setMemberId(Integer.parseInt(replayObj.getString("memberId")));
                                        }
                                        replayResult.setMemberUserName(replayObj.getString("memberName"));
                                        replayResult.setMemberNickName(replayObj.getString("memberNickName"));
                                        replayResult.setContent(replayObj.getString("advisorsContent"));
                                        if (!StringUtil.isNull(replayObj.getString("replyMemberId"))) {
                                            replayResult.setReplyMemberId(replayObj.getInt("replyMemberId"));
                                        }
                                        replayResult.setReplyMemberName(replayObj.getString("replyMemberName"));
                                        replayResult.setReplyNickName(replayObj.getString("replyNickName"));
                                        replayResult.setAdvisorType(replayObj.getString("advisorType"));
                                        // replayAdvisorId is guarded by has() in this method, so
                                        // top-level comments may omit it. memberId and
                                        // replyMemberId must still be present, even when empty.
                                        if (replayObj.has("replayAdvisorId")
                                                && !StringUtil.isNull(replayObj.getString("replayAdvisorId"))) {
                                            replayResult.setReplayAdvisorId(replayObj.getInt("replayAdvisorId"));
                                        }

                                        replayList.add(replayResult);
                                    }
                                }
                                if (replayList != null && replayList.size() > 0) {
                                    friendMood.setMemberBreastAdvisorList(replayList);
                                }
                            }

                            if (moodMoodObj.has("goodMembers")
                                    && !StringUtil.isNull(moodMoodObj.getString("goodMembers"))) {
                                friendMood.setPraiseMan(moodMoodObj.getString("goodMembers"));
                            } else {
                                friendMood.setPraiseMan(null);
                            }

                            if (moodMoodObj.has("goodCount")
                                    && !StringUtil.isNull(moodMoodObj.getString("goodCount"))) {
                                friendMood.setGoodCount(moodMoodObj.getInt("goodCount"));
                            } else {
                                friendMood.setGoodCount(0);
                            }
                            friendMoodList.add(friendMood);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The list is set whenever the array was non-empty, even if every mood failed
                    // to parse. A page can therefore carry an empty list rather than no list.
                    pageBean.setList(friendMoodList);
                }
            }
        }
        return pageBean;
    }

    /**
     * Loads a single mood for its detail screen, with the signed-in member's id sent so the server
     * can report whether the viewer has praised it. The result is null on "time_out". id, content,
     * addTime, browseCount and answerCount are required, and the later fields are copied only when
     * present.
     */
    @Override
    public MemberBreast queryMemberMoodDetails(Integer memberBreastId) {
        MemberBreast memberBreast = new MemberBreast();
        JSONObject jsonObject = null;
        String url = FileUtil.getConfigProperty(context, "queryMemberMoodDetails");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("memberBreastId", String.valueOf(memberBreastId));
        paramsMap.put("memberId", String.valueOf(MEMBER_INFO.getMemId()));
        String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
        if (!StringUtil.isNull(result)) {
            if ("time_out".equals(result)) {
                memberBreast = null;
            } else {
                try {
                    jsonObject = new JSONObject(result);
                    memberBreast.setId(jsonObject.getInt("id"));
                    memberBreast.setContent(jsonObject.getString("content"));
                    memberBreast.setAddTime(jsonObject.getString("addTime"));
                    memberBreast.setBrowseCount(jsonObject.getInt("browseCount"));
                    memberBreast.setAnswerCount(jsonObject.getInt("answerCount"));
                    if (jsonObject.has("goodMembers") && !StringUtil.isNull(jsonObject.getString("goodMembers"))) {
                        memberBreast.setPraiseMan(jsonObject.getString("goodMembers"));
                    }

                    if (jsonObject.has("goodCount") && !StringUtil.isNull(jsonObject.getString("goodCount"))) {
                        memberBreast.setGoodCount(jsonObject.getInt("goodCount"));
                    }
                    if (jsonObject.has("goodId") && !StringUtil.isNull(jsonObject.getString("goodId"))) {
                        memberBreast.setGoodId(jsonObject.getInt("goodId"));
                    }

                    // praise is false unless alreadyGood is exactly "true". A missing or empty
                    // value counts as not praised. goodId is parsed independently, so a praised
                    // mood still depends on the server to send goodId before it can be cancelled.
                    if (jsonObject.has("alreadyGood") && !StringUtil.isNull(jsonObject.getString("alreadyGood"))) {
                        if ("true".equals(jsonObject.getString("alreadyGood"))) {
                            memberBreast.setPraise(true);
                        } else {
                            memberBreast.setPraise(false);
                        }
                    } else {
                        memberBreast.setPraise(false);
                    }

                    if (jsonObject.has("memberId") && !StringUtil.isNull(jsonObject.getString("memberId"))) {
                        memberBreast.setMemberId(jsonObject.getInt("memberId"));
                    }
                    if (jsonObject.has("memberNickName")
                            && !StringUtil.isNull(jsonObject.getString("memberNickName"))) {
                        memberBreast.setMemberNickName(jsonObject.getString("memberNickName"));
                    }

                    if (jsonObject.has("memberName") && !StringUtil.isNull(jsonObject.getString("memberName"))) {
                        memberBreast.setMemberUserName(jsonObject.getString("memberName"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return memberBreast;
    }

    /**
     * Loads every reply for one mood. The result is an empty list when the reply is empty or
     * "no_result", and null on "time_out". A JSON failure keeps the replies parsed up to that
     * point.
     */
    @Override
    public List<MemberBreastAdvisors> queryMoodDetailReplay(Integer memberBreastId) {
        List<MemberBreastAdvisors> advisorsReplayList = new ArrayList<MemberBreastAdvisors>();
        String url = FileUtil.getConfigProperty(context, "queryMemberMoodDetailReplay");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("memberBreastId", String.valueOf(memberBreastId));
        String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
        // "no_result" is handled like an empty reply. Passing it on would make the JSON parser
        // throw, and the result would be the same empty list anyway.
        if (!StringUtil.isNull(result) && !"no_result".equals(result)) {
            if (result.equals("time_out")) {
                advisorsReplayList = null;
            } else {
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                    JSONArray jsonArray = object.getJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject receiveObj = null;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            receiveObj = jsonArray.getJSONObject(i);
                            MemberBreastAdvisors breastAdvisors = new MemberBreastAdvisors();
                            // advisorsId, memberName, memberNickName, memberPhoto,
                            // advisorsContent, advisorsAddTime, replyMemberName, replyNickName and
                            // advisorType are required. memberId, replyMemberId and
                            // replayAdvisorId are optional. This is the only reply parser in this
                            // class that also reads memberPhoto.
                            breastAdvisors.setId(receiveObj.getInt("advisorsId"));
                            if (receiveObj.has("memberId") && !StringUtil.isNull(receiveObj.getString("memberId"))) {
                                breastAdvisors.setMemberId(receiveObj.getInt("memberId"));
                            }
                            breastAdvisors.setMemberUserName(receiveObj.getString("memberName"));
                            breastAdvisors.setMemberNickName(receiveObj.getString("memberNickName"));
                            breastAdvisors.setMemberPhoto(receiveObj.getString("memberPhoto"));
                            breastAdvisors.setContent(receiveObj.getString("advisorsContent"));
                            breastAdvisors.setAddTime(receiveObj.getString("advisorsAddTime"));
                            if (receiveObj.has("replyMemberId")
                                    && !StringUtil.isNull(receiveObj.getString("replyMemberId"))) {
                                breastAdvisors.setReplyMemberId(receiveObj.getInt("replyMemberId"));
                            }
                            breastAdvisors.setReplyMemberName(receiveObj.getString("replyMemberName"));
                            breastAdvisors.setReplyNickName(receiveObj.getString("replyNickName"));
                            breastAdvisors.setAdvisorType(receiveObj.getString("advisorType"));
                            if (receiveObj.has("replayAdvisorId")
                                    && !StringUtil.isNull(receiveObj.getString("replayAdvisorId"))) {
                                breastAdvisors.setReplayAdvisorId(receiveObj.getInt("replayAdvisorId"));
                            }
                            advisorsReplayList.add(breastAdvisors);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return advisorsReplayList;
    }

    /**
     * Records a praise from the signed-in member on a mood. The result carries praise true only
     * when the JSON "result" is "true", plus the new goodId needed to cancel that praise later. An
     * empty reply gives praise false.
     */
    @Override
    public MemberBreast memberAddMoodPraise(Integer memberBreastId) {
        MemberBreast memberBreast = new MemberBreast();
        JSONObject jsonObject = null;
        String url = FileUtil.getConfigProperty(context, "memberAddMoodPraise");
        Map<String, String> map = new HashMap<String, String>();
        map.put("memberId", String.valueOf(MEMBER_INFO.getMemId()));
        map.put("memberBreastId", String.valueOf(memberBreastId));
        // String.valueOf turns a null user name or nickname into the text "null", so the server
        // receives that literal text instead of a missing parameter.
        map.put("memberName", String.valueOf(MEMBER_INFO.getUserName()));
        map.put("nickName", String.valueOf(MEMBER_INFO.getNickName()));

        String result = HttpRequestUtil.parsedResponseData(url, map);
        // There is no "time_out" check here. That reply goes to the JSON parser, which throws, and
        // the returned object then has no praise value set by this method.
        if (StringUtil.isNull(result)) {
            memberBreast.setPraise(false);
        } else {
            try {
                jsonObject = new JSONObject(result);

                if ("true".equals(jsonObject.getString("result"))) {
                    memberBreast.setPraise(true);
                } else {
                    memberBreast.setPraise(false);
                }
                // goodId is read after praise is set. If the reply lacks goodId, the exception is
                // caught and the praise flag already set is kept.
                if (!StringUtil.isNull(jsonObject.getString("goodId"))) {
                    memberBreast.setGoodId(jsonObject.getInt("goodId"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return memberBreast;
    }

    /**
     * Cancels a praise using the goodRecordId from an earlier praise. The flag is inverted
     * relative to adding: praise false means the cancel succeeded. An empty reply reports praise
     * true, so the screen keeps showing the mood as praised.
     */
    @Override
    public MemberBreast memberCancleMoodPraise(Integer goodRecordId, Integer memberBreastId) {
        MemberBreast memberBreast = new MemberBreast();
        JSONObject jsonObject = null;
        String url = FileUtil.getConfigProperty(context, "memberCancleMoodPraise");
        Map<String, String> map = new HashMap<String, String>();
        map.put("goodRecordId", String.valueOf(goodRecordId));
        map.put("memberBreastId", String.valueOf(memberBreastId));

        String result = HttpRequestUtil.parsedResponseData(url, map);
        if (StringUtil.isNull(result)) {
            memberBreast.setPraise(true);
        } else {
            try {
                jsonObject = new JSONObject(result);
                if ("true".equals(jsonObject.getString("result"))) {
                    memberBreast.setPraise(false);
                } else {
                    memberBreast.setPraise(true);
                }

                if (!StringUtil.isNull(jsonObject.getString("goodId"))) {
                    memberBreast.setGoodId(jsonObject.getInt("goodId"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return memberBreast;
    }

    /**
     * Asks the server to count one more view of a mood. The result is true only when the reply is
     * exactly "true", and false for an empty reply, "time_out" or any other text.
     */
    @Override
    public boolean memberAddMoodBrowseNum(Integer memberBreastId) {
        String url = FileUtil.getConfigProperty(context, "memberAddMoodBrowseNum");
        Map<String, String> map = new HashMap<String, String>();
        map.put("memberBreastId", String.valueOf(memberBreastId));
        String result = HttpRequestUtil.parsedResponseData(url, map);
        boolean isAdd = false;
        if (!StringUtil.isNull(result)) {
            if ("true".equals(result)) {
                isAdd = true;
            }
        }
        return isAdd;
    }

    /**
     * Posts a top-level comment from the signed-in member on a mood. replayAdvisor is true when
     * the JSON "result" is "true", and id holds the new comment's breastAdvisorsId when one is
     * sent. The result is null on "time_out". After an empty reply or a JSON failure it is
     * returned with no flag set here.
     */
    @Override
    public MemberBreastAdvisors memberAddMoodComment(Integer moodId, String content) {
        MemberBreastAdvisors isComment = new MemberBreastAdvisors();
        JSONObject jsonObject = null;
        String url = FileUtil.getConfigProperty(context, "memberAddMoodComment");
        Map<String, String> map = new HashMap<String, String>();
        map.put("memberId", String.valueOf(MEMBER_INFO.getMemId()));
        map.put("memberName", MEMBER_INFO.getUserName());
        map.put("nickName", MEMBER_INFO.getNickName());
        map.put("memberBreastId", String.valueOf(moodId));
        map.put("content", content);
        String result = HttpRequestUtil.parsedResponseData(url, map);

        // The try block also covers the JSON parse. A malformed reply leaves isComment non-null
        // but with replayAdvisor unset, so callers should check the flag, not only test for null.
        try {
            if (!StringUtil.isNull(result)) {
                if (result.equals("time_out")) {
                    isComment = null;
                } else {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.has("result") && "true".equals(jsonObject.getString("result"))) {
                        isComment.setReplayAdvisor(true);
                        if (jsonObject.has("breastAdvisorsId")
                                && !StringUtil.isNull(jsonObject.getString("breastAdvisorsId"))) {
                            isComment.setId(jsonObject.getInt("breastAdvisorsId"));
                        }
                    } else {
                        isComment.setReplayAdvisor(false);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isComment;
    }

    /**
     * Posts a reply to an existing comment on a mood. It sends who is replying (the signed-in
     * member), who is being replied to (replaymember) and the parent comment id. When the server
     * reports success and includes breastAdvisorsId, it returns the new reply filled from the
     * server's echo. The result is null on "time_out".
     */
    @Override
    public MemberBreastAdvisors memberAddReplayMoodComment(Member replaymember, Integer moodId, Integer replayMoodId,
            String content) {
        MemberBreastAdvisors breastAdvisors = new MemberBreastAdvisors();
        JSONObject jsonObject = null;
        String url = FileUtil.getConfigProperty(context, "memberAddReplayMoodComment");
        Map<String, String> map = new HashMap<String, String>();
        // Society id and domain are added independently, and each only when usable: the id when
        // positive, the domain when non-empty. A reply outside any society sends neither.
        if (SOCIETY_INFO != null && SOCIETY_INFO.getId() != null && SOCIETY_INFO.getId() > 0) {
            map.put("societyId", String.valueOf(SOCIETY_INFO.getId()));
        }
        if (SOCIETY_INFO != null && !StringUtil.isNull(SOCIETY_INFO.getDomain())) {
            map.put("societyDomain", SOCIETY_INFO.getDomain());
        }
        map.put("memberId", String.valueOf(MEMBER_INFO.getMemId()));
        map.put("memberName", MEMBER_INFO.getUserName());
        map.put("nickName", MEMBER_INFO.getNickName());
        // replaymember is dereferenced directly, so callers must pass the member being replied to,
        // never null.
        map.put("replyMemberId", String.valueOf(replaymember.getMemId()));
        map.put("replyMemberName", replaymember.getUserName());
        map.put("replyNickName", replaymember.getNickName());
        map.put("memberBreastId", String.valueOf(moodId));
        map.put("replayAdvisorId", String.valueOf(replayMoodId));
        map.put("content", content);
        String result = HttpRequestUtil.parsedResponseData(url, map);

        try {
            if (!StringUtil.isNull(result)) {
                if ("time_out".equals(result)) {
                    breastAdvisors = null;
                } else {
                    jsonObject = new JSONObject(result);
                    if (!StringUtil.isNull(jsonObject.getString("result"))
                            && "true".equals(jsonObject.getString("result"))) {
                        breastAdvisors.setReplayAdvisor(true);
                        // When breastAdvisorsId is present, all the echoed fields become required.
                        // The parent id is read from "replyAdvisorsId", while the request sends
                        // "replayAdvisorId". A missing echoed field leaves the object with
                        // replayAdvisor true and only part of its fields set.
                        if (jsonObject.has("breastAdvisorsId")) {
                            breastAdvisors.setId(jsonObject.getInt("breastAdvisorsId"));
                            breastAdvisors.setAdvisorType(jsonObject.getString("advisorType"));
                            breastAdvisors.setAddTime(jsonObject.getString("advisorsAddTime"));
                            breastAdvisors.setContent(jsonObject.getString("advisorsContent"));
                            breastAdvisors.setMemberId(jsonObject.getInt("memberId"));
                            breastAdvisors.setMemberUserName(jsonObject.getString("memberName"));
                            breastAdvisors.setMemberNickName(jsonObject.getString("memberNickName"));
                            breastAdvisors.setReplayAdvisorId(jsonObject.getInt("replyAdvisorsId"));
                            breastAdvisors.setReplyMemberId(jsonObject.getInt("replyMemberId"));
                            breastAdvisors.setReplyMemberName(jsonObject.getString("replyMemberName"));
                            breastAdvisors.setReplyNickName(jsonObject.getString("replyNickName"));
                        }
                    } else {
                        breastAdvisors.setReplayAdvisor(false);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return breastAdvisors;
    }

    /**
     * Loads one page of friend applications addressed to the signed-in member, who is sent as
     * "replyMemberId", as MemberMessageRelation objects. The result is null on "time_out" and an
     * empty PageBean on an empty reply.
     */
    @Override
    public PageBean queryUnReadAddFriendApplyList(Integer currentPage) {
        PageBean pageBean = new PageBean();
        String url = FileUtil.getConfigProperty(context, "query_FAL");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("replyMemberId", String.valueOf(MEMBER_INFO.getMemId()));
        paramsMap.put("currentPage", String.valueOf(currentPage));

        String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
        if (!StringUtil.isNull(result)) {
            if (result.equals("time_out")) {
                pageBean = null;
            } else {

                JSONObject jsonObject = null;
                List<MemberMessageRelation> friendApplyList = new ArrayList<MemberMessageRelation>();
                // Paging, the loop and setList share one try block. If one application fails to
                // parse, the list is never attached, even for the entries parsed before it. The
                // list is attached, possibly empty, only when every entry parses.
                try {
                    jsonObject = new JSONObject(result);
                    pageBean.setAllRow(jsonObject.getInt("allRow"));
                    pageBean.setTotalPage(jsonObject.getInt("totalPage"));
                    pageBean.setCurrentPage(jsonObject.getInt("currentPage"));
                    JSONArray friendApplyJsonArray = jsonObject.getJSONArray("list");
                    for (int i = 0; i < friendApplyJsonArray.length(); i++) {
                        MemberMessageRelation relation = new MemberMessageRelation();
                        JSONObject object = null;
                        object = friendApplyJsonArray.getJSONObject(i);
                        relation.setId(object.getInt("id"));
                        relation.setMemberId(object.getInt("memberId"));
                        relation.setMemberName(object.getString("memberName"));
                        relation.setNickName(object.getString("nickName"));
                        relation.setMemberPhoto(object.getString("memberPhoto"));
                        relation.setApplyTime(object.getString("applyTime"));
                        relation.setApplyStatus(object.getString("applyStatus"));
                        relation.setApplyDesc(object.getString("applyDesc"));
                        relation.setApplyType(object.getString("applyType"));
                        friendApplyList.add(relation);
                    }
                    pageBean.setList(friendApplyList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return pageBean;
    }

    /**
     * Loads a single friend application with the applicant's details. The result is null on
     * "time_out" and an empty MemberMessageRelation on an empty reply. A JSON failure keeps the
     * fields set before it.
     */
    @Override
    public MemberMessageRelation queryFriendApplyById(Integer friendApplyId) {
        String url = FileUtil.getConfigProperty(context, "query_FA");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("friendApplyId", String.valueOf(friendApplyId));
        String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
        JSONObject object = null;
        MemberMessageRelation relation = new MemberMessageRelation();
        if (!StringUtil.isNull(result)) {
            if (result.equals("time_out")) {
                relation = null;
            } else {
                try {
                    object = new JSONObject(result);
                    relation.setId(object.getInt("id"));
                    relation.setMemberId(object.getInt("memberId"));
                    relation.setMemberName(object.getString("memberName"));
                    relation.setNickName(object.getString("nickName"));
                    relation.setMemberPhoto(object.getString("memberPhoto"));
                    relation.setMemberSex(object.getString("memberSex"));
                    // age is set only when it is present, non-empty and made of digits only. "25"
                    // becomes 25, while "25y" or "-1" are skipped, so getInt never sees
                    // non-numeric text.
                    if (object.has("age") && !StringUtil.isNull(object.getString("age"))
                            && TextUtils.isDigitsOnly(object.getString("age"))) {
                        relation.setAge(object.getInt("age"));
                    }
                    // address is optional, but it is copied even when empty. The fields after it,
                    // including operatTime, are required.
                    if (object.has("address")) {
                        relation.setAddress(object.getString("address"));
                    }
                    relation.setApplyTime(object.getString("applyTime"));
                    relation.setApplyStatus(object.getString("applyStatus"));
                    relation.setApplyDesc(object.getString("applyDesc"));
                    relation.setOperatTime(object.getString("operatTime"));
                    relation.setApplyType(object.getString("applyType"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return relation;
    }

    /**
     * Deletes one of the signed-in member's moods by id. The result is true only when the reply is
     * exactly "true".
     */
    @Override
    public boolean deleteMemberMood(Integer moodId) {
        String url = FileUtil.getConfigProperty(context, "deleteMemberMood");
        Map<String, String> map = new HashMap<String, String>();
        map.put("memberBreastId", String.valueOf(moodId));
        String result = HttpRequestUtil.parsedResponseData(url, map);
        boolean deleteInfo = false;
        if (!StringUtil.isNull(result)) {
            if ("true".equals(result)) {
                deleteInfo = true;
            }
        }
        return deleteInfo;
    }

    /**
     * Publishes a new mood for the signed-in member and returns the raw reply unchanged. The
     * caller must interpret it, including an empty reply and "time_out", because this method
     * applies no success rule.
     */
    @Override
    public String releaseMemberMood(String content) {
        String url = FileUtil.getConfigProperty(context, "releaseMemberMood");
        Map<String, String> map = new HashMap<String, String>();
        map.put("memberId", String.valueOf(MEMBER_INFO.getMemId()));
        map.put("content", content);
        String result = HttpRequestUtil.parsedResponseData(url, map);
        return result;
    }

    /**
     * Invites several friends to a post. The ids are sent as one "friendIds" value in the form
     * "array:" followed by the ids joined with commas. For example, {"3","7"} becomes "array:3,7",
     * and an empty array sends just "array:". The result is true only when the reply is exactly
     * "success".
     */
    @Override
    public boolean inviteFriendSocietyCrad(String[] friendIds, Integer postsId) {
        boolean flag = false;
        String url = FileUtil.getConfigProperty(context, "inviteFriendSocietyCrad");
        Map<String, String> paramsMap = new HashMap<String, String>();
        String params = "array:";
        // The comma is added before every id except the first, so the value never has a trailing
        // or leading separator after the prefix.
        for (int i = 0; i < friendIds.length; i++) {
            if (i != 0) {
                params += ",";
            }
            params += friendIds[i];
        }
        paramsMap.put("friendIds", params);
        paramsMap.put("myMId", String.valueOf(MEMBER_INFO.getMemId()));
        paramsMap.put("postsId", String.valueOf(postsId));
        String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
        if (!StringUtil.isNull(result)) {
            if ("success".equals(result)) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Reads the friendship record between two members, returning a Member whose memId and friendId
     * come from the reply and whose remarkName is set when non-empty. The result is null on
     * "time_out" and a blank Member on an empty reply.
     */
    @Override
    public Member getFriendShip(Integer memberId, Integer friendId) {
        Member member = new Member();
        String url = FileUtil.getConfigProperty(context, "getFriendShip");
        Map<String, String> paramsMap = new HashMap<String, String>();
        // The arguments are sent crossed over: the friendId argument goes to the "memberId"
        // parameter and the memberId argument to "friendId". Callers must pass them in the order
        // the server expects for this crossed mapping.
        paramsMap.put("memberId", String.valueOf(friendId));
        paramsMap.put("friendId", String.valueOf(memberId));
        String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
        if (!StringUtil.isNull(result)) {
            if ("time_out".equals(result)) {
                member = null;
            } else {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // memberId and friendId are parsed with Integer.parseInt, which throws
                    // NumberFormatException for non-numeric text. That exception is not caught by
                    // the JSONException handler below.
                    member.setMemId(Integer.parseInt(String.valueOf(jsonObject.getString("memberId"))));
                    member.setFriendId(Integer.parseInt(String.valueOf(jsonObject.getString("friendId"))));
                    if (!StringUtil.isNull((jsonObject.getString("remark")))) {
                        member.setRemarkName(jsonObject.getString("remark"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return member;
    }

    /**
     * Sets the remark name that memberId keeps for friendId, with the parameters sent in their
     * natural order, unlike getFriendShip. The result is true only when the reply is exactly
     * "success".
     */
    @Override
    public boolean updateRemark(Integer memberId, Integer friendId, String remark) {
        boolean flag = false;
        String url = FileUtil.getConfigProperty(context, "updateRemark");
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("memberId", String.valueOf(memberId));
        paramsMap.put("friendId", String.valueOf(friendId));
        paramsMap.put("remark", remark);
        String result = HttpRequestUtil.parsedResponseData(url, paramsMap);
        if (!StringUtil.isNull(result)) {
            if ("success".equals(result)) {
                flag = true;
            }
        }
        return flag;
    }

}
