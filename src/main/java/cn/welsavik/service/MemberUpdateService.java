package cn.welsavik.service;

import android.content.Context;

/**
 * Description:会员更新service
 */
public interface MemberUpdateService {
    /**
     * 退出登录
     * @param context 上下文变量
     * @param memberId 会员ID
     * @return
     */
    boolean loginOut(Context context, Integer memberId);

}
