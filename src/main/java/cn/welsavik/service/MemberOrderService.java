package cn.welsavik.service;

import android.content.Context;

import cn.welsavik.pojo.FoodOrder;
import cn.welsavik.pojo.FoodOrderItem;
import cn.welsavik.pojo.FoodWare;
import cn.welsavik.pojo.MenDianOrderitem;
import cn.welsavik.pojo.MenDianOrders;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.RoomOrder;

import java.util.List;
import java.util.Map;

/**
 * Description:会员订单Service
 */
public interface MemberOrderService {
    /**
     * 查询会员门店订单
     * result:-4 表示不是机主订单，无法访问
     * @param condition 查询条件（"全部","待付款","已完成"）
     */
    PageBean queryMenDianOrderByMemId(Context context, Integer pageNo, String condition, String searchName);

    /**
     * 查询会员餐饮订单
     * result:-4 表示不是机主订单，无法访问
     * @param condition 查询条件（"全部","待付款","已完成"）
     */
    PageBean queryCanYinRoomOrderByMemId(Context context, Integer pageNo, String condition);

    /**
     * 查询会员点餐订单
     * result:-4 表示不是机主订单，无法访问
     * @param condition 查询条件（"全部","待付款","已完成"）
     */
    PageBean queryCanYinFoodOrderByMemId(Context context, Integer pageNo, String condition);

    /**
     * 查询门店订单信息
     * result:-4 表示不是机主订单，无法访问
     * @param orderId 订单对象ID
     */
    MenDianOrders queryMenDianOrderDetail(Context context, Integer orderId);

    /**
     * 查询餐饮局部预定取消
     * @param OrderNo 订单号
     */
    Boolean cancleSeatOrder(Context context, String OrderNo);


    /**
     * 查询餐饮点菜取消
     * @param order 订单
     */
    Boolean cancleFoodOrder(Context context, FoodOrder order);

    /**
     * 查询餐饮订位详情信息
     * result:-4 表示不是机主订单，无法访问
     * @param orderNo 订位单号
     */
    RoomOrder queryCanYinRoomOrderDetail(Context context, String orderNo);

    /**
     * 查询餐饮点菜详情信息
     * result:-4 表示不是机主订单，无法访问
     * @param orderNo 点餐单号
     */
    FoodOrder queryCanYinFoodOrderDetail(Context context, String orderNo);

    /**
     * 商城点餐下单
     * <li> result:-1 表示扣除机主欣享值失败
     * @param foodOrder 点餐信息
     * @param dishlist 点餐的菜品列表
     */
    String addDishesOrder(Context context, FoodOrder foodOrder, List<FoodOrderItem> dishlist);


    /**
     * 提交预约订位
     * result:-4 表示不是机主订单，无法访问
     * @param roomOrder 订位信息
     */
    Map<String, String>  addCommodityOrder(Context context, MenDianOrders roomOrder,List<MenDianOrderitem> commditylist);

    /**
     * 确定点菜码
     */
    String addCanYinRoomOrder(Context context, Map<String, String> lookMap,List<FoodWare> foodWares);

    /**
     * 查看取消
     * result:-4 表示不是机主订单，无法访问
     * @param order 订单
     */
    String cancleFoodOnlineOrder(Context context, FoodOrder order);

    /**
     * 查看取消
     * result:-4 表示不是机主订单，无法访问
     * @param orderId 订单号
     */
    Boolean canclePaymentOnlineOrder(Context context, Integer orderId);

    /**
     * 商城和门店催单
     * result:-4 表示不是机主订单，无法访问
     * @param orderId 订单号
     */
    Boolean addUrgeMes(Context context, Integer orderId);

    /**
     * 餐饮局部预定取消
     * result:-4 表示不是机主订单，无法访问
     * @param orderNo 订单号
     */
    String cancleSeatOnlineOrder(Context context, String orderNo);

    /**
     * 餐饮点菜预定--取消预定单
     * result:-4 表示不是机主订单，无法访问
     * @param orderId 订单号
     */
    Boolean cancleGoodsOrder(Context context, Integer orderId);

    /**
     * 餐饮餐位催单
     * result:-4 表示不是机主订单，无法访问
     * @param OrderNo 订单号
     */
    String addUrgeMesCanyin(Context context, String OrderNo);


}
