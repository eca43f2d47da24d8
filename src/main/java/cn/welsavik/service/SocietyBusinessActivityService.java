package cn.welsavik.service;

import android.content.Context;

import cn.welsavik.pojo.PageBean;

/**
 * description:机追聚集中商铺开展活动的接口List<BussinessAction>
 */
public interface SocietyBusinessActivityService{
    /**
     * 业务条件为如果动态商家表中商户id等于bussinessId，则数据保留展示出来，按照其中指定的顺序展示
     */
    public PageBean queryBussinessAction(Context context, Integer tenementId, Integer bussinessId);
}
