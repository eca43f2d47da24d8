package cn.welsavik.service;

import android.content.Context;

import cn.welsavik.pojo.PageBean;

/**
 * Description:会员积分和欣享值记录Service类
 */
public interface MemberScoreRecordService {
    /**
     * 查询会员积分和欣享值记录
     * @param pageNo 页号
     */
    PageBean queryScoreRecord(Context context, Integer pageNo);
}
