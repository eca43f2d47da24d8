package cn.welsavik.service;

import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyJoin;
import cn.welsavik.pojo.SocietyJoinCollection;

/**
 * Description:会员收藏查询service
 */
public interface MemberCollectQueryService {
    /**
     * 查询会员收藏的资讯
     * <br/> 若没有查询到则pageBean.getPageRows() == null
     */
    PageBean queryInfoCollection(Integer pageNo, Integer pageSize);

    /**
     * 查询会员所有收藏的入驻信息
     * <br/> 若没有查询到则pageBean.getPageRows() == null
     */
    PageBean queryJoinCollection(Integer pageNo, Integer pageSize);

    /**
     * 查询对应条目计数为0的的入驻收藏信息
     * <br/> 若查询收藏计数不为0则返回null
     */
    SocietyJoinCollection isCollectionBussiness(Integer bussinessId);

    /**
     * 添加
     * <br/> 若更新失败，则返回为空（条目在数据库中不唯一）
     * <br/> 若更新成功，则返回主键id (即collectionId)
     * @param association 入驻信息对象
     */
    Integer addMemberBussinessCollection(SocietyJoin association);

    /**
     * 取消收藏
     * <br/> 返回false则更新失败
     * <br/> 返回true则更新成功
     * @param collectionId 入驻收藏ID
     */
    boolean cancelMemberBussinessCollection(Integer collectionId);
}
