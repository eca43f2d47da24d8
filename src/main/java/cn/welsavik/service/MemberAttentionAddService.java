package cn.welsavik.service;

import android.content.Context;

import cn.welsavik.pojo.Member;

/**
 * Description: 会员新增、取消关注
 *
 */
public interface MemberAttentionAddService {


    /**
     * 会员新增关注
     *
     * @param context
     * @param demandTypeId
     * @param demandMsgId
     * @return 返回值为null表示新增关注信息异常
     */
    public Member memberAddAttention(Context context,
                                     Integer demandTypeId,
                                     Integer demandMsgId);

    /**
     * 会员取消关注
     *
     * @param context
     * @param attentionMemberId
     * @return 返回值为null表示取消关注信息异常
     */
    public Member memberCancelAttention(Context context,
                                        Integer attentionMemberId);

}
