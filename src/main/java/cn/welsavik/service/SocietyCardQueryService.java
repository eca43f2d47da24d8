package cn.welsavik.service;

import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.PostsType;
import cn.welsavik.pojo.SocietyCard;
import cn.welsavik.pojo.SocietyType;

import java.util.List;

/**
 * Description:社会圈主题查询service类
 */
public interface SocietyCardQueryService {
    /**
     * 查询所在小区入住分类信息
     * <br/> 返回对象为 （1，服务）和（2，咨询）
     */
    List<SocietyType> queryClassificationServiceType();

    /**
     * 查询所在小区的提问帖（经验帖）
     * @param cardTypeId 查询条件，1为查询经验帖，2为提问贴
     * @param pageNo 页面分页
     * @return
     */
    public PageBean queryMemberCardList(Integer cardTypeId, Integer pageNo);

    /**
     * 查询方法 用pojo作为条件记性查询
     * @param societyCard
     * @return
     */
    public List<SocietyCard>  querySocietyCardList(SocietyCard societyCard);

    /**
     * 查询自己发帖类型内容
     * @return
     */
    List<PostsType> querySocietyPostType();

    /**
     * 查询所在小区入住分类信息
     * @param postsType 条件
     * @param keyword 搜索关键字
     * @return
     */
    PageBean querySocietyCardList(Integer cardTypeId, PostsType postsType, Integer pageNo, String keyword);

    /**
     * 对社圈主题进行详情查询
     * @param societyCard
     * @param cardId
     * @return
     */
    public SocietyCard queryCardDetail(SocietyCard societyCard,Member cardId);

    /**
     * 商户入驻主题时动态获取主题的方法，进行查询，根据具体业务逻辑，进行数字返回，进行展示
     * @return
     */
    public List<SocietyType> querySocietyCardType();

    /**
     * 查询发帖回复的列表并进行分页
     * @param cardForumId
     * @param pageNo
     * @return
     */
    public PageBean queryCardDetailReply(SocietyCard cardForumId,Integer pageNo);

    /**
     * 查询所有的评论回复的内容并且分页
     * @param societyCard
     * @return
     */
    public PageBean queryCardDetailReplyList(SocietyCard societyCard,Integer pageNo);
}
