package cn.welsavik.service;

import android.content.Context;

import cn.welsavik.pojo.FavorableMerchant;
import cn.welsavik.pojo.PageBean;

/**
 * description:便民首页测试Service类
 */
public interface FavorableMerchantService {

    /**
     * 便民app查询优惠商家信息和分页处理
     *
     * @param pageNo
     * @param pageSize
     * @return
     */
    public PageBean getFavorableMerchantInfo(Context context,
                                             Integer pageNo, Integer pageSize, Integer serviceTypeId, String foodName);
    
    
  /**
   *   便民app查询优惠商家详情
   * @param context
   * @param favorableMerchantId
   * @return
   */
    public FavorableMerchant getFavorableMerchantInfoDetail(Context context,Integer favorableMerchantId);
    

}
