package cn.welsavik.service;

import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyInfoActivity;

/**
 * Description:会员奖品Service类
 */
public interface MemberPrizeQueryService {
    /**
     * 查询会员的奖品列表(分页)
     */
    PageBean queryMemberPrize(Integer memberId);

    /**
     * 查询活动奖励:只查询有效奖励(不包括成员亲密度)
     * @param activityId 活动ID
     * @return SocietyInfoActivity
     */
    SocietyInfoActivity queryActivity(Integer activityId);
}
