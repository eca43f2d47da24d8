package cn.welsavik.service;

import android.content.Context;

import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyComment;

/**
 * Description:测试小区商品评论Service
 */
public interface SocietyCommentQueryService {
    /**
     * 分页查询小区商品评论
     * @param context 环境变量
     * @param param 请求参数
     * @param pageNo 页号
     */
    public PageBean querySocietyCommentList(Context context, SocietyComment param, Integer pageNo);

    /**
     * 小区商品评论-发表评论
     * @param context 环境变量
     * @param param 请求参数
     */
    public boolean addSocietyComment(Context context, SocietyComment param);
}
