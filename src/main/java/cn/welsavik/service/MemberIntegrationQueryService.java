package cn.welsavik.service;

import android.content.Context;

import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SignActivity;
import cn.welsavik.pojo.SignMemberNotes;
import cn.welsavik.pojo.SignMemberPrize;

import java.util.Map;

/**
 * Description:会员积分查询service
 */
public interface MemberIntegrationQueryService {
    /**
     * 查询会员签到规则
     * <br/> result为null表示为查询到签到规则
     * <br/> 若创建时间 == 修改时间 则表示 该会员没有签到表（没签过到）
     * @param context 环境变量
     */
    SignActivity querySignActivity(Context context,SignActivity signActivity);

    /**
     * 查询会员签到奖品信息(通过类型)
     * <li>prizeType = 1，表示VIP专享福利
     * <li>prizeType = 2，表示上周王者（上周福利在抽奖之后通过动态查询接口获取）
     * <li>prizeType = 3，表示普通会员礼品
     * @param context 环境变量
     * @param prizeType 奖品类型
     */
    SignMemberPrize queryMemberSignPrizeInfo(Context context, Integer prizeType);

    /**
     * 查询会员签到奖品信息(分页处理)
     * @param context 环境
     * @param pageNo 分页号
     * @param prizeType 奖品类型
     * @return PageBean
     */
    PageBean queryMemberSignPrizePageBean(Context context, Integer pageNo, Integer prizeType);

    /**
     * 保存会员签到记录（签到）
     * <br/> result为null表示无网络
     * <br/> result答对"1"则保存签到成功
     * <br/> result为"2"表示前后两次签到时间间隔大于24小时，前一天未签到
     * <br/> result为"3"表示已签到，以后请勿重复签到
     * <br/> result为"4"表示缺少必要条件"会员ID","所属企业ID","签到天数","签到ID"
     * @param context 环境变量
     */
    Map<String,String> addSign(Context context);

    /**
     * 保存会员抽奖记录（抽奖）
     * <br/> 若保存成功，则返回签到奖品表在数据库中的主键
     * @param signMemberPrize 签到奖品对象
     * @param context 环境变量
     */
    Integer saveMemberSignPrize(SignMemberPrize signMemberPrize, Context context);

    /**
     * 保存会员签到记录(返回名次)
     * <br/> 若保存成功，则返回true
     * <br/> 若保存失败，则返回false
     * @param signMemberNotes 签到记录对象
     * @param context 环境变量
     */
    boolean saveMemberSignNotes(Context context, SignMemberNotes signMemberNotes);

    /**
     * 查询是否已签到
     * @param context
     * @return result为null表示无网络
     * <br/> result为0表示未签到
     * <br/> result为1表示已签到
     */
    Map<String, String> queryIsSign(Context context);
}
