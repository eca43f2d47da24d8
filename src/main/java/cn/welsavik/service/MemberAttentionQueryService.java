package cn.welsavik.service;

import android.content.Context;

import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.PageBean;

import java.util.List;

/**
 * description:会员 谁关注我,我关注的Service类
 */
public interface MemberAttentionQueryService {

    /**
     * 谁关注我,我关注的
     *
     * @param memberId 0 谁关注我 ，1 我关注的
     * @return 关注你的 或 你关注的信息列表
     */
    List<Member> queryMemberAttention(Context context,Integer memberId);
//查询关注的人动态
    public PageBean queryMemberAttentionMoving(Context context,Member member,Integer memberId);

}
