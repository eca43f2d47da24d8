/*
 * Declares friend operations without bodies: paged nearby and filtered member lists, a
 * single-member lookup, marking by id, and sending or answering friend applications, with outcomes
 * reported as String or boolean.
 */
package cn.welsavik.service;

import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.MemberMessageRelation;
import cn.welsavik.pojo.PageBean;

/**
 * Description: 机主添加朋友
 *
 */
public interface MemberFriendsAddService {
    public boolean addReadRelation(Integer id);

    public PageBean queryNearbyList(Member member, Integer pageNo);

    public String addFriendApply(Integer toMemberId, String pleaApplyFriendMsg);

    public Member queryFriendShake();

    public PageBean queryFriendListBy(Integer pageNo,Member member,String area,String sort);

    /**
     * Accepting and refusing take the whole application record, while ignoring needs only its id.
     */
    public String successFriendApply(MemberMessageRelation applyInfo);

    public String refuseFriendApply(MemberMessageRelation applyInfo);

    public String ignoreFriendApply(Integer applyId);
}
