package cn.welsavik.service;

import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.MemberBreast;
import cn.welsavik.pojo.MemberBreastAdvisors;
import cn.welsavik.pojo.MemberMessageRelation;
import cn.welsavik.pojo.PageBean;

import java.util.List;

/**
 * description:查询机主朋友的Service接口
 */
public interface MemberFriendsQueryService {
    /**
     * 邀请朋友入住小区
     * @param phoneNumber
     * @param societyId
     * @return boolean
     */
    public boolean inviteFriendSocietyCrad(String[] phoneNumber,Integer societyId);
    /**
     * 查询机主完整的好友列表
     * @return
     *  withNotes = 1 需要获取备注
     *
     *  withSocietyName = 1 需要获取机主入驻小区名称
     *
     *  withSocietyNear = 1 需要判断机主身份是否允许被搜索
     */
    List<Member> queryFriendList();

    /**
     * 删除朋友
     * @param friendId
     * @return boolean
     */
    public boolean deleteFriend(Integer friendId);

    /**
     * 更新朋友备注
     * @param memberId
     * @param friendId
     * @param remark
     * @return boolean
     */
    public boolean updateRemark(Integer memberId,Integer friendId,String remark);

    /**
     * 获取朋友信息
     * @param memberId
     * @param friendId
     * @return
     */
    public Member getFriendShip(Integer memberId,Integer friendId);

    /**
     * 获取好友详细信息
     * @param friendId
     * @return
     */
    public Member queryFriendInfoById(Integer friendId);

    /**
     * 获取小区朋友圈列表
     * <br/>
     * <li>当浏览小区时，查询出小区内朋友的所有朋友圈
     * <li>当查询机主自己的朋友圈时，查询机主自己的所有朋友圈
     * @param pageNo 当前页
     * @return
     */
    public PageBean queryFriendsRing(Integer pageNo);
    /**
     * 获取会员朋友圈列表
     *
     * @param memberId 会员ID, 当membeId=null 则查询自己的朋友圈
     *                 当不为null时，查询当前ID的朋友圈
     * @param pageNo   当前页
     * @return
     */
    public PageBean queryMemberMoods(Integer memberId, Integer pageNo);

    /**
     * 获取会员浏览记录
     *
     * @param lookId   需要被浏览的机主ID
     * @param pageNo   访问页面分页
     * @return
     */
    public PageBean queryMemberLookList(Integer lookId, Integer pageNo);

    /**
     * 获取访客记录--正式版中，需要将memberId改为null
     * @param memberId 会员ID
     * @param pageNo 分页页码
     * @return
     */
    public PageBean queryMemberVisitorList(Integer memberId, Integer pageNo);

    /**
     * 机主删除自己的朋友圈动态
     * @param friendCricleId
     * @return
     */
    public boolean deleteMemberMood(Integer friendCricleId);

    /**
     * 机主查询朋友圈详情
     * @param friendCircleId
     * @return
     */
    public MemberBreast queryMemberMoodDetails(Integer friendCircleId);

    /**
     * 机主增加朋友圈浏览次数
     * @param friendCircleId
     * @return
     */
    public boolean memberAddMoodBrowseNum(Integer friendCircleId);

    /**
     * 机主点赞朋友圈
     * @param friendCircleId
     * @return
     */
    public MemberBreast memberAddMoodPraise(Integer friendCircleId);

    /**
     * 机主取消赞
     * @param friendCircleId
     * @param relationId
     * @return
     */
    public MemberBreast memberCancleMoodPraise(Integer friendCircleId,Integer relationId);

    /**
     * 机主发布朋友圈
     * @param circleInfo
     * @return
     */
    public String releaseMemberMood(String circleInfo);

    /**
     * 机主评论朋友圈动态
     * @param moodId
     * @param commentInfo
     * @return
     */
    public MemberBreastAdvisors memberAddMoodComment(Integer moodId,String commentInfo);


    /**
     * 机主查询朋友圈评论列表
     * @param moodId
     * @return
     */
    public List<MemberBreastAdvisors> queryMoodDetailReplay(Integer moodId);

    /**
     * 机主回复评论
     *
     * @param replayId
     * @param moodId
     * @param relatedMemberId
     * @param commentInfo
     * @return
     */
    public MemberBreastAdvisors memberAddReplayMoodComment(Member replayId, Integer moodId, Integer relatedMemberId, String commentInfo);

    /**
     * 机主查询朋友圈新的朋友信息
     * @param updateApplyTime
     * @return
     */
    public PageBean queryUnReadAddFriendApplyList(Integer updateApplyTime);

    /**
     * 获取请求来源信息
     * @param applyId
     * @return
     */
    public MemberMessageRelation queryFriendApplyById(Integer applyId);

    /**
     * Pages through one friend's moods and returns a PageBean, like queryMemberMoods. Unlike that
     * method, no rule is given here for a null id, so pass a real friendId. To list the caller's
     * own moods, use queryMemberMoods with null. pageNo is the page to fetch, as in the other
     * PageBean queries of this interface.
     */
    PageBean queryFriendMoods(Integer friendId, Integer pageNo);

    /**
     * Pages through the dynamics of the member given by toMemberId, the same parameter name
     * addFriendApply uses for the member an apply is sent to. The target comes first and the page
     * second, the reverse of queryFriendListBy, so keep the argument order when calling. No null
     * rule is given for either argument.
     */
    PageBean queryFriendDynamicById(Integer toMemberId,Integer pageNo);
}
