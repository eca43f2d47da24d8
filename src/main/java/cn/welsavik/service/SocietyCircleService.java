package cn.welsavik.service;

import cn.welsavik.pojo.Group;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyCard;

import java.io.File;
import java.util.List;

/**
 * description:小区中的社会圈主题
 */
public interface SocietyCircleService {

    /**
     * 查询所有的社会圈主题信息
     * @param pageNO
     * @return
     */
    public PageBean queryCircleList(Integer pageNO);

    /**
     * 查询机主入驻的社会圈信息
     * @return
     */
    public List<Group> queryMemberCircleList();

    /**
     * 查询主题信息,查询返回Map没有值，则表示该小区刚创建的主题
     * @param circleId
     * @return
     */
    public Group queryCircleDetails(Integer circleId);

    /**
     * 查询是否已加入主题
     */
    public Group queryIsAddCircle(Integer circleId);

    /**
     * 查询具体的内容分页
     * @param circleId
     * @param pageNo
     * @return
     */
    public PageBean queryCircleContentPostList(Integer circleId,Integer pageNo);

    /**
     * 查询具体分页的成员分页
     * @param circleId
     * @param pageNo
     * @return
     * 
     * 返回KEY：memberHead 会员头像、memberId 会员ID、 memberNick 会员昵称、
     * <li>
   	 * 会员性别memberSex 数据库查询字典类型id，对应字典表 2：男 ，1：女，0：未设置 <li>
     */
    public PageBean queryCircleMemberList(Integer circleId,Integer pageNo);

    /**
     * 查询小区中的热门内容滚动
     * @param tenementId > 0, 查询该小区的热门debates, 无则查询pop<br>
    <= 0, 查询pop热门debates<br>
    null, 无事发生
     * @return
     */
    public List<SocietyCard> queryCircleDetailHotCard(Integer tenementId);

    /**
     * 增加属于自己的社会圈主题，返回图片上面的Groupd表的id
     * @param tenementId
     * @return
     */
    public Group addSocietyCircle(Integer tenementId);

    /**
     * 填写属于自己的主题分圈
     * @param file
     * @param societyCard
     * @return
     */
    public Boolean addSocietyCircleCard(File[] file, SocietyCard societyCard);

    /**
     * 退出主题
     * @param circleId
     * @return
     */
    public boolean quitSocietyCircle(Integer circleId);
}
