package cn.welsavik.service;

import java.util.Map;

/**
 * description:会员新版秘钥
 */
public interface MemberNewMimService {
    /**
     * 获取用户秘钥
     * @param societyId 小区ID
     * @return 返回字段值<br/>
     * <ul>
     * <li> rMessage:  返回错误信息
     * <li> mimId:  秘钥Id
     * <li> remainPrivilege:  剩余权限
     * <li> rStatus: 0 没有返回错误信息 -1 会员编号、小区编号为空 -2 机主不在此小区内 -3 此小区已欠费，让用户缴费 -4 获取秘钥失败
     * </ul>
     */
    public Map<String, String> getMimRedbyMemberId(Integer  societyId);

    /**
     * 更新会员的秘钥Key
     * @param societyId 小区ID
     * @param mimId 秘钥ID
     * @param privilege 剩余权限
     * @param pairId 是否为配对钥匙 1或0
     * @return true 表示修改成功，false表示修改失败
     */
    public boolean updateMim(Integer  societyId, Integer  mimId, Integer  privilege, Integer  pairId);
}
