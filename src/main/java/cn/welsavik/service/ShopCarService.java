package cn.welsavik.service;

import cn.welsavik.pojo.FoodOrderItem;
import cn.welsavik.pojo.FoodWare;
import cn.welsavik.pojo.MenDianOrderitem;
import cn.welsavik.pojo.Product;

import java.util.List;
import java.util.Map;

/**
 * description:购物车Service接口
 * <ul>
 * <li>主要实现购物车功能
 * <ul/>
 */
public interface ShopCarService {
    /**
     * 添加购物车信息
     * @return true：表示成功，false失败
     */
    public boolean addToShopCar(Object o,String sign,String action);

    /**
     * 查询利他购物车
     */
    public List<Product> queryShopCarMendianPojo();
    /**
     * 查询餐饮购物车
     */
    public List<FoodWare> queryShopCarCanyinPojo();

    /**
     * 按照商家获取门店购物车信息列表
     * @param merchantId
     * @return
     */
    public List<Product> queryShopCarMendianPojoByShopId(Integer merchantId);

    /**
     * 按照商家获取餐饮购物车信息列表
     * @param merchantId
     * @return
     */
    public List<FoodWare> queryShopCarCanyinPojoByShopId(Integer merchantId);

    /**
     * 判断类型决定查询餐饮或门店
     * @return
     */
    public List<List<Map<String, String>>> querySocietyShopCar();
    /**
     * 添加信息到购物车
     */
    public boolean addOrUpdateShopCar(Map<String, String> param);

    /**
     * 查询门店购物车
     */
    public List<MenDianOrderitem> queryMendianOrderItem(Integer typeId);

    /**
     * 查询餐饮购物车
     */
    public List<FoodOrderItem> queryCanyinOrderItem(Integer typeId);
    /**
     * 查询购物车
     */
    public List<Map<String, String>> queryShopCar();

    /**
     * 按照商铺分类,查询为某人出餐
     * @param merId
     * @return
     */
    public List<Map<String, String>> queryShopCarByShopId(Integer merId);

    /**
     * 跟新信息
     * @return true：表示成功，false失败
     */
    public boolean updateShopCarSign(String merId, boolean updType);
    /**
     * 跟新单组信息
     * @return true：表示成功，false失败
     */
    public boolean updateShopCar(List<Map<String, String>> param);

    /**
     * 删除所有数据
     * @return true：表示成功，false失败
     */
    public boolean clearShopCar();

    /**
     * 删除单组信息
     * @return true：表示成功，false失败
     */
    public boolean deleteShopCarBySign();

    /**
     * 删除购物车单个项目
     * @return true：表示成功，false失败
     */
    public boolean deleteShopCarDirect(String sign,String signId);

    /**
     * 删除购物车单个标签商铺多个项目
     * @return true：表示成功，false失败
     */
    public boolean deleteMoreItem(List<Map<String, String>> param);

    /**
     * 删除所有数据
     * @param typeId
     * @param id
     * @return true：表示成功，false失败
     */
    public boolean deleteShopCarByShopId(String typeId, Integer id);
}
