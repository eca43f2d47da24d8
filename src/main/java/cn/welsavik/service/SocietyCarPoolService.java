package cn.welsavik.service;

import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyCarpool;
import cn.welsavik.pojo.SocietyCarpoolReplay;

import java.io.File;

/**
 * description:顺风车service 用于搭顺风车or送顺风车帖子，以及顺风车评论的查询和添加
 * <br/> 添加请检查Boolean值是否为TUre
 * <br/>
 */
public interface SocietyCarPoolService {

    /**
     * 查询机主送车或搭车
     * 根据trip_status和category  进行分页和查询条件进行数据筛选。
     * @param pageNO
     * @param tripStatus
     * @param category
     * @return
     */
    public PageBean queryCarpoolList(Integer pageNO, String tripStatus, String category);

    /**
     * 添加搭车或送车浏览信息数量时，需要添加机主信息哪个添加了，然后再进行比较添加上去
     * @param societyCarpoolId
     * @return
     */
    public boolean addCarPoolBrowseNum(Integer societyCarpoolId);

    /**
     * 添加搭车或送车评论回复信息时，
     * 一级目录和二级目录都可以进行的添加和更新
     * 如果有图片，更新信息
     * @param societyCarpoolReplay
     * @param file
     * @return
     */
    public boolean addCarPoolReplayMsg(SocietyCarpoolReplay societyCarpoolReplay, File[] file);

    /**
     * 查询搭车或送车的评论回复
     * @param societyCarpoolId
     * @return
     */
    public PageBean queryCarpoolRepalyMsg(Integer societyCarpoolId);

    /**
     * 添加评论回复--如果是一级目录时候，动态更新parrent_id，rende_id信息；
     * 如果是二级目录信息的时候，则不影响里面已经有的数据，进行其他数据的添加和更新
     * @param societyCarpoolReplay
     * @return
     */
    public boolean addReplayCarPoolReplayMsg(SocietyCarpoolReplay societyCarpoolReplay);

    /**
     * 创建送车搭车，添加信息和图片，json和具体的图片进行更新；
     * json中的index对应file数组中的index
     * @param societyCarpool
     * @param file
     * @return
     */
    public Boolean addCarPool(SocietyCarpool societyCarpool, File[] file);
}
