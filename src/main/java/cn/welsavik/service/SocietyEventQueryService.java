package cn.welsavik.service;

import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.Reward;
import cn.welsavik.pojo.SocietyInfoActivity;

import java.util.HashMap;
import java.util.List;

/**
 * Description:小区社会圈主题活动查询Service
 */
public interface SocietyEventQueryService {
    /**
     * Takes only circleId, which queryDoingDetail documents as the activity ID, and no memberId,
     * unlike addAwardRecord. It returns a boolean rather than the saved Reward, so callers learn
     * success or failure but get no record back.
     */
    public boolean addMemberAwardRecord(Integer circleId);

    /**
     * 查询小区抽奖列表(分页)
     */
    PageBean queryLotteryList(Integer pageNo);
    /**
     * 查询新的活动列表(分页)
     */
    PageBean queryDoingList(Integer pageNo);


    /**
     * 根据活动ID获取活动的详情
     * @param circleId 活动ID
     * @return
     */
    SocietyInfoActivity queryDoingDetail(Integer circleId);

    /**
     * 查询抽奖活动的所有参与记录(分页)
     * @param page 页号
     */
    List<Reward> queryLotteryPrizeList(Integer page);

    /**
     * 保存抽奖活动记录
     * @param memberId 会员ID
     * @param reward 获奖对象
     */
    Reward addAwardRecord(Integer memberId, Reward reward);

    /**
     * 获取某次活动所有会员参与记录
     * 活动订单状态(0:已取消 ;1:支付中; 2:支付完成; 3申请退款; 4退款中; 5:已退款; 6:已完成（活动结束）)
     * @param activityId 活动ID
     */
    List<HashMap<String, String>> queryLastLotteryRecord(Integer activityId);

    /**
     * 查询会员参与活动记录
     * @param memberId 会员ID
     * @param paymentId
     * @param orderType 活动订单类型（1为活动专用订单）
     * @param isDrawn
     * @return boolean
     */
    boolean addParticipateRecord(Integer memberId, Integer paymentId, Integer orderType, boolean isDrawn);

    /**
     * 会员消耗积分
     * @param integration 消耗积分值
     * @return boolean
     */
    boolean consumeIntegration(int integration);
}
