package cn.welsavik.service;

import android.content.Context;

import cn.welsavik.pojo.ConvenientType;
import cn.welsavik.pojo.IndexAdv;
import cn.welsavik.pojo.SocietyType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description:小区首页二级页面查询Service接口类
 */
public interface SocietyIndexQueryService {

    /**
     * <pre>
     * 方法名:  queryboroughIdByCityId
     * Description 根据城市ID查询区编号和区名称
     *
     * @param:市ID
     *
     * <pre/>
     */
    public HashMap<String, List> queryboroughIdByCityId(Context context, Integer countyId);

    /**
     * <pre>
     * 方法名:queryCityIdByCityName
     * Description:根据城市的name来获得市id,区id,街道id
     *
     * @param:countName 县名称
     * cityId 市ID
     * streetId 街道ID
     * </pre>
     */
    public Map<String, Integer> queryCityIdByCityName(Context context, String countyName, String cityId, String streetId);
 
    /**
     * 查询小区常用服务最新列表
     * @param: convience 便民分类信息 便民以前99列表上下循环滚动，4个视图位置静止
     */
    public List<SocietyType> queryIndexServiceSort(Context context);

    /**
     * 查询小区便民分类
     * @param orderId orderId 为查询的顺序信息标示 SQL中查询数字类型对应
     * 生活服务orderId = 2
     * 便民服务orderId = 3
     * 其他服务orderId = 4
     * 便民服务
     * 新闻orderId = 4
     * 娱乐orderId = 5
     * 二手市场编号orderId = 6
     * 热门商户orderId = 7
     * 线下消费orderId = 8
     *
     */
    public List<SocietyType> queryIndexConvenienceSort(Context context, String orderId);

   /**
     * 查询其他服务分类
    * @param orderId orderId 为查询的顺序信息标示 SQL中查询数字类型对应
    * 官方优惠orderId = 99
    * 主原创orderId = 98
    * 视频频道orderId = 97
    * 其他栏目页code=1
    *
    */
    public List<ConvenientType> queryOtherConvenienceSort(Context context, String orderId);

    /**
     * 查询热点广告信息
     * @param convenientDetailId 模块ID，精准
     * 非模块动态查询
     * @param societyId 小区ID
     * @return IndexAdv
     */
    public IndexAdv queryIndexAdv(Context context, Integer convenientDetailId,Integer societyId);
}
