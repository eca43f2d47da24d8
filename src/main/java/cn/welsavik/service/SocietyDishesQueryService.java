package cn.welsavik.service;

import android.content.Context;

import cn.welsavik.pojo.FoodActivity;
import cn.welsavik.pojo.FoodOrder;
import cn.welsavik.pojo.FoodType;
import cn.welsavik.pojo.FoodWare;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.Product;
import cn.welsavik.pojo.ProductType;

import java.util.List;

/**
 * Description:小区餐饮相关Service类
 */
public interface SocietyDishesQueryService {
    /**
     * boolean 删除所有商品信息
     */
    public boolean deleteDishesDitAll();

    /**
     * 删除某个商品
     * @param dishesId boolean
     * 商品ID
     */
    public boolean deleteDishesDitFoodId(Integer dishesId);

    /**
     * 删除某个商店的商品
     * @param shopId boolean
     */
    public boolean deleteDishesDitShopId(Integer shopId);

    /**
     * 判断商品是否存在于当前购物车
     * @param foodId FoodWare
     * 商品ID
     */
    public FoodWare isJudgeAddShopCar(Integer foodId);

    /**
     * 查询菜品是否有活动
     * @param foodId 菜品ID
     * @param activityType 1:优惠活动 2：取消优惠活动
     * @return 返回null: 表示无活动,
     * 返回值未null: 表示存在活动
     */
    public FoodActivity queryFoodIsActivity(Integer foodId, String activityType);

    /**
     * 获取餐饮的商品信息
     * @param shopId 商铺ID
     * @return
     */
    public FoodActivity queryCanYinActivit(Integer shopId);

    /**
     * 保存菜品活动
     * @param foodActivity
     * @return
     */
    public boolean saveCanYinActivity(FoodActivity foodActivity);

    /**
     * 查询菜品分类信息
     * @param shopId boolean
     * 商店ID
     */
    public List<FoodType> queryDishesType(Integer shopId);

    /**
     * 查询菜品列表
     * @param shopId 商店ID
     * @param foodtypeId 菜单ID
     * @param name 菜品名称
     * @return
     */
    public PageBean queryDishesList(Integer shopId, Integer foodtypeId, String name, Integer pageNo);

    public PageBean queryDishesListNew(Integer shopId, String conditions);

    /**
     * 查询利他联网商品列表
     * @param context 环境上下文
     * @param shopId 商家ID
     * @param typeId 类型分类ID
     * @param pageNo 分页信息
     * @param name 查询字段
     */
    public PageBean queryPTProductList(Context context, Integer shopId, Integer typeId, Integer pageNo, String name);

    /**
     * 查询菜单详情
     * @param dishesId 菜品ID
     * @return
     */
    public FoodWare queryDishesDetail(Integer dishesId);

    /**
     * 查询店铺类型列表
     * @param who 当who为
     * <li> 1时表示中心报表接口调用，返回结果集合要包含"全部"类型
     * <li> 2时表示商铺端调用，返回结果集合为"登录商品所属类型集合
     * @return
     */
    public List<ProductType> queryProductTypeList(Integer who);

    /**
     * 获取优惠商品列表(联网)
     * @param context 环境变量
     * @param name 分页处理
     * @param pageNo 分页
     * @param shopId 当前商家ID
     * @param typeId 当前id类型
     * @return
     */
    public PageBean queryGoodsList(Context context, String name, Integer pageNo, double shopId, double typeId);

    /**
     * 获取优惠商品详情
     * @param goodsId 当前优惠商品id
     * @return
     */
    public Product queryGoodsInfo(Integer goodsId);

    /**
     * 查询简单商铺信息（商品列表——商家列表）——调用联网接口)
     * @param searchType 搜索类型--商品或商家(0表示搜索商品,不传或者其他值默认为搜索商家)
     * @return list
     */
    public List<FoodOrder> queryShopCarFromXml(Integer searchType);

    /**
     * 更新购物车（门店和餐饮）--点菜码确认
     * @return boolean
     */
    public boolean saveDishesOrdersToXml(FoodWare foodOrderItem);

    /**
     * 更新购物车（门店和餐饮）--点菜码确认
     * @param orderItems
     * @param updType "0":相同菜品增加数量,"1":不同菜口味取，"2":相同餐品且相同口味 ，"3":只改变口味
     * @return boolean
     */
    public boolean updateDishesOrdersXml(FoodWare orderItems,String updType);

}
