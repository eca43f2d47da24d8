package cn.welsavik.service;

import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.SocietyCard;

import java.io.File;

/**
 * Description:社会圈主题回复评论service类
 */
public interface SocietyCardAddService {

    /**
     * 会员回复所在小区入住回复的或回复发帖的信息和图片
     *
     * @param file 上传图片
     * @param card 添加的社会圈主题评论信息对象
     */

    public Boolean addSocietyCard(File file[], SocietyCard card);

    /**
     * 回复评论内容
     * 社圈主题评论
     *
     * @param file 上传图片
     * @param societyCard 添加的社会圈主题评论信息对象
     * @return SocietyCard
     */
    public SocietyCard addSocietyCardReply(File file[], SocietyCard societyCard, SocietyCard formId);

    /**
     * 会员回复评论的信息
     * 三级回复评论的信息
     * @param societyCard 添加的社会圈主题评论信息对象
     * @param belongCircleId  小区ID
     * @param replyCardId 每个回复评论的ID（如回复的前面庐山热情的人很多的那一个回复信息）
     * @return societyCard
     */
    public SocietyCard addSocietyCardReplyToReple(Member replayId, SocietyCard societyCard, SocietyCard belongCircleId, SocietyCard replyCardId);

    /**
     * 会员回复评论的信息
     * 三级回复评论的信息
     * @param societyCard 添加的社会圈主题评论信息对象
     * @param belongCircleId  小区ID
     * @param replyCardId 每个回复评论的ID（如回复的前面庐山热情的人很多的那一个回复信息）
     * @param replyToReplyCardId 回复二级评论的评论的ID（如回复的前面庐山热情的人很多-----祝您搬新居快乐的快乐评论）
     * @return societyCard
     */
    public SocietyCard addSocietyCardReplyToReple2(Member replayId, SocietyCard societyCard, SocietyCard belongCircleId, SocietyCard replyCardId, SocietyCard replyToReplyCardId);

    /**
     * 会员点赞社会圈主题
     * @param cardId 会员ID
     * @param isUpdType 0取消点赞，1点赞
     * @return true:操作成功，false表明操作失败
     */
    public Boolean operateSocietyCardGood(String cardId, SocietyCard isUpdType);

    /**
     * 会员把社圈主题的标记（黑榜，白榜）
     * @param markType 标记类型（1白榜，2黑榜）
     * @param societyCard 社会主圈对象
     * @return true:操作成功，false表明操作失败
     */
    public Boolean operateSocietyCardMark(String markType, SocietyCard societyCard);
}
