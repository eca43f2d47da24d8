package cn.welsavik.service;

import android.content.Context;

import cn.welsavik.pojo.CanYinShop;
import cn.welsavik.pojo.MenDianShop;
import cn.welsavik.pojo.ShopOrderPresent;

import java.util.List;

/**
 * description:餐饮门店首页interface
 */
public interface ShopIndexService {
    /**
     * 获取餐饮店家首页信息
     * @param context
     * @param businessId
     * @return
     */
    public CanYinShop queryCanYinIndex(Context context, Integer businessId);
    /**
     * 获取便民店家首页信息
     * @param context
     * @param merchantId
     * @return
     */
    public MenDianShop queryMendianIndex(Context context, Integer merchantId);

    /**
     * 获取动态店铺信息
     * @param context
     * @param businessId
     * @param ordertype （1点菜类型，2为预约类型）
     * @return
     */
    public List<ShopOrderPresent> queryShopPresentList(Context context, Integer businessId, String ordertype);
}
