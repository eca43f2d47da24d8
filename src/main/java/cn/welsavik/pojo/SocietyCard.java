/*
 * A serializable data holder for one card record: private fields are exposed only through getter
 * and setter pairs, with no logic, validation or defaults beyond Java's own, so boxed and String
 * fields read as null and booleans as false until set. Data flows in only through setters and out
 * through getters, and no call order is needed. replyList nests further SocietyCard instances, so
 * one card can carry a tree of replies. containerList carries ContentContainer items whose fields
 * are public. The SocietyType, CardType and SocietyJoin references must also be serializable, when
 * non-null, for a card to serialize.
 */
package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Implementing Serializable means everything reachable from the non-transient fields is written
 * out, including each nested reply in replyList and each ContentContainer. No serialVersionUID is
 * declared, so Java computes one from the class structure. Adding, removing or retyping a field
 * therefore changes it, and streams written before the change can no longer be read back.
 */
public class SocietyCard implements Serializable {
    /**
     * Identifier fields are Integer, not int, so an unset id reads back as null rather than 0. On
     * a fresh card, int key = card.getId() throws NullPointerException while unboxing.
     */
    private Integer id;
    private Integer societyId;
    private String societyDomain;
    private Integer memberId;
    private String memberName;
    private String memberPhoto;
    private String cardTitle;
    private String cardTitleSearchKeyWord;
    /**
     * Two separate SocietyType references: each setter writes only its own field, and no relation
     * between them is checked.
     */
    private SocietyType societyFatherType;
    private SocietyType societyType;
    private String cardContent;
    private String cardPicture;
    private String cardPictureSize;
    private String cardState;
    /**
     * Times are plain Strings with no parsing or format check, so the exact text set is returned.
     * Comparing two of them compares characters, not instants.
     */
    private String cardAddtime;
    private Integer cardReplayId;
    /**
     * No method here updates these counts. Raising one means reading, adding and setting it, for
     * example get 4 and set 5. A null count must be handled before adding, or unboxing throws.
     */
    private Integer cardBrowseCount;
    private Integer cardAnswerCount;
    private Integer cardGoodCount;
    private Integer cardStepCount;
    private String cardMusicLink;
    private String cardVedioLink;

    /**
     * Each element is another SocietyCard that may carry its own replyList, so replies can nest to
     * any depth and serializing the top card writes all of them. Java serialization tracks objects
     * already written, so a card reached twice in the graph is stored once.
     */
    private List<SocietyCard> replyList;
    private String cardLink;
    private String goodState;
    private Integer villagerId;
    private Integer replaySocietyInfoId;
    private Integer cardReplayAdvisorId;
    private String advisorType;
    private String cardTypeName;
    private String cardClassType;
    private String lastAnswerTime;
    private String memberSex;
    private CardType cardType;
    private String nickName;
    private String postsClientContent;// 自定义内容
    private String lastOperatTime;
    private Integer postsMarkCount;// 帖子收藏数量
    private Integer followOrReplyId;// 引用回复的id

    /**
     * Stored as plain text next to followOrReplyId, with nothing here keeping the two in step.
     */
    private String replyMemberName;
    private String replyNickName;

    private Integer replyAllRow;
    private Integer replyOverRow;
    private Integer housingId;
    private String housingName;

    /**
     * Primitive booleans, unlike the boxed fields, start as false, so a fresh card reports false
     * for all three rather than an unknown state. They are not derived from goodId, stepId, markId
     * or the counts.
     */
    private boolean alreadyGood;// 是否已经点过赞
    private boolean alreadyStep;
    private boolean alreadyMark;
    /**
     * Kept apart from postsClientContent; setting one leaves the other as it was.
     */
    private String postsClientListContent;
    /**
     * These ids are independent of the boolean flags above. A card can hold alreadyGood true with
     * a null goodId, since no code here ties them together.
     */
    private Integer goodId;
    private Integer stepId;
    private Integer markId;

    /**
     * Held by reference. For a card to serialize, the list and each non-null SocietyJoin element
     * must be serializable.
     */
    private List<SocietyJoin> societyJoinList;
    private String mentionedBusiness;// 作者会员提及数据

    private String postsFrom;
    private List<ContentContainer> containerList;// 宫格图片显示

    /**
     * Static nested, so it carries no hidden reference to an enclosing SocietyCard and can be
     * built alone. It is Serializable because cards hold lists of it. SocietyCarpoolReplay uses
     * the same type, so changing its fields affects both classes.
     */
    public static class ContentContainer implements Serializable {
        /**
         * Public fields with no accessors: callers read and write them directly, and nothing
         * validates the three text values.
         */
        public String type;
        public String value;
        public String value_addition;
        /**
         * Boxed, so either may be null when a container has no size set, and unboxing such a value
         * throws NullPointerException.
         */
        public Integer width;
        public Integer height;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to the returned list changes this
     * card's replies. It is null until setReplyList is called.
     */
    public List<SocietyCard> getReplyList() {
        return replyList;
    }

    /**
     * Stores the caller's list by reference, so later changes the caller makes to that list show
     * up in this card.
     */
    public void setReplyList(List<SocietyCard> replyList) {
        this.replyList = replyList;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getSocietyId() {
        return societyId;
    }

    public void setSocietyId(Integer societyId) {
        this.societyId = societyId;
    }

    public String getSocietyDomain() {
        return societyDomain;
    }

    public void setSocietyDomain(String societyDomain) {
        this.societyDomain = societyDomain;
    }

    public Integer getMemberId() {
        return memberId;
    }

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberPhoto() {
        return memberPhoto;
    }

    public void setMemberPhoto(String memberPhoto) {
        this.memberPhoto = memberPhoto;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public String getCardTitleSearchKeyWord() {
        return cardTitleSearchKeyWord;
    }

    public void setCardTitleSearchKeyWord(String cardTitleSearchKeyWord) {
        this.cardTitleSearchKeyWord = cardTitleSearchKeyWord;
    }

    public SocietyType getSocietyFatherType() {
        return societyFatherType;
    }

    public void setSocietyFatherType(SocietyType societyFatherType) {
        this.societyFatherType = societyFatherType;
    }

    public SocietyType getSocietyType() {
        return societyType;
    }

    public void setSocietyType(SocietyType societyType) {
        this.societyType = societyType;
    }

    public String getCardContent() {
        return cardContent;
    }

    public void setCardContent(String cardContent) {
        this.cardContent = cardContent;
    }

    public String getCardPicture() {
        return cardPicture;
    }

    public void setCardPicture(String cardPicture) {
        this.cardPicture = cardPicture;
    }

    public String getCardPictureSize() {
        return cardPictureSize;
    }

    public void setCardPictureSize(String cardPictureSize) {
        this.cardPictureSize = cardPictureSize;
    }

    public String getCardState() {
        return cardState;
    }

    public void setCardState(String cardState) {
        this.cardState = cardState;
    }

    public String getCardAddtime() {
        return cardAddtime;
    }

    public void setCardAddtime(String cardAddtime) {
        this.cardAddtime = cardAddtime;
    }

    public Integer getCardReplayId() {
        return cardReplayId;
    }

    public void setCardReplayId(Integer cardReplayId) {
        this.cardReplayId = cardReplayId;
    }

    public Integer getCardBrowseCount() {
        return cardBrowseCount;
    }

    public void setCardBrowseCount(Integer cardBrowseCount) {
        this.cardBrowseCount = cardBrowseCount;
    }

    public Integer getCardAnswerCount() {
        return cardAnswerCount;
    }

    public void setCardAnswerCount(Integer cardAnswerCount) {
        this.cardAnswerCount = cardAnswerCount;
    }

    public Integer getCardGoodCount() {
        return cardGoodCount;
    }

    public void setCardGoodCount(Integer cardGoodCount) {
        this.cardGoodCount = cardGoodCount;
    }

    public Integer getCardStepCount() {
        return cardStepCount;
    }

    public void setCardStepCount(Integer cardStepCount) {
        this.cardStepCount = cardStepCount;
    }

    public String getCardMusicLink() {
        return cardMusicLink;
    }

    public void setCardMusicLink(String cardMusicLink) {
        this.cardMusicLink = cardMusicLink;
    }

    public String getCardVedioLink() {
        return cardVedioLink;
    }

    public void setCardVedioLink(String cardVedioLink) {
        this.cardVedioLink = cardVedioLink;
    }

    public String getAdvisorType() {
        return advisorType;
    }

    public void setAdvisorType(String advisorType) {
        this.advisorType = advisorType;
    }

    public String getCardLink() {
        return cardLink;
    }

    public void setCardLink(String cardLink) {
        this.cardLink = cardLink;
    }

    public String getGoodState() {
        return goodState;
    }

    public void setGoodState(String goodState) {
        this.goodState = goodState;
    }

    public Integer getVillagerId() {
        return villagerId;
    }

    public void setVillagerId(Integer villagerId) {
        this.villagerId = villagerId;
    }

    public Integer getReplaySocietyInfoId() {
        return replaySocietyInfoId;
    }

    public void setReplaySocietyInfoId(Integer replaySocietyInfoId) {
        this.replaySocietyInfoId = replaySocietyInfoId;
    }

    public Integer getCardReplayAdvisorId() {
        return cardReplayAdvisorId;
    }

    public void setCardReplayAdvisorId(Integer cardReplayAdvisorId) {
        this.cardReplayAdvisorId = cardReplayAdvisorId;
    }

    public String getCardClassType() {
        return cardClassType;
    }

    public void setCardClassType(String cardClassType) {
        this.cardClassType = cardClassType;
    }

    public String getLastAnswerTime() {
        return lastAnswerTime;
    }

    public void setLastAnswerTime(String lastAnswerTime) {
        this.lastAnswerTime = lastAnswerTime;
    }

    public String getMemberSex() {
        return memberSex;
    }

    public void setMemberSex(String memberSex) {
        this.memberSex = memberSex;
    }

    public CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCardTypeName() {
        return cardTypeName;
    }

    public void setCardTypeName(String cardTypeName) {
        this.cardTypeName = cardTypeName;
    }

    public String getPostsClientContent() {
        return postsClientContent;
    }

    public void setPostsClientContent(String postsClientContent) {
        this.postsClientContent = postsClientContent;
    }

    public String getLastOperatTime() {
        return lastOperatTime;
    }

    public void setLastOperatTime(String lastOperatTime) {
        this.lastOperatTime = lastOperatTime;
    }

    public Integer getPostsMarkCount() {
        return postsMarkCount;
    }

    public void setPostsMarkCount(Integer postsMarkCount) {
        this.postsMarkCount = postsMarkCount;
    }

    public Integer getFollowOrReplyId() {
        return followOrReplyId;
    }

    public void setFollowOrReplyId(Integer followOrReplyId) {
        this.followOrReplyId = followOrReplyId;
    }

    public String getReplyMemberName() {
        return replyMemberName;
    }

    public void setReplyMemberName(String replyMemberName) {
        this.replyMemberName = replyMemberName;
    }

    public String getReplyNickName() {
        return replyNickName;
    }

    public void setReplyNickName(String replyNickName) {
        this.replyNickName = replyNickName;
    }

    public Integer getReplyAllRow() {
        return replyAllRow;
    }

    public void setReplyAllRow(Integer replyAllRow) {
        this.replyAllRow = replyAllRow;
    }

    public Integer getReplyOverRow() {
        return replyOverRow;
    }

    public void setReplyOverRow(Integer replyOverRow) {
        this.replyOverRow = replyOverRow;
    }

    public Integer getHousingId() {
        return housingId;
    }

    public void setHousingId(Integer housingId) {
        this.housingId = housingId;
    }

    public String getHousingName() {
        return housingName;
    }

    public void setHousingName(String housingName) {
        this.housingName = housingName;
    }

    /**
     * Boolean accessors use the is prefix that JavaBeans expects for a primitive boolean, giving
     * the property names alreadyGood, alreadyStep and alreadyMark.
     */
    public boolean isAlreadyGood() {
        return alreadyGood;
    }

    public void setAlreadyGood(boolean alreadyGood) {
        this.alreadyGood = alreadyGood;
    }

    public boolean isAlreadyStep() {
        return alreadyStep;
    }

    public void setAlreadyStep(boolean alreadyStep) {
        this.alreadyStep = alreadyStep;
    }

    public boolean isAlreadyMark() {
        return alreadyMark;
    }

    public void setAlreadyMark(boolean alreadyMark) {
        this.alreadyMark = alreadyMark;
    }

    public String getPostsClientListContent() {
        return postsClientListContent;
    }

    public void setPostsClientListContent(String postsClientListContent) {
        this.postsClientListContent = postsClientListContent;
    }

    public Integer getGoodId() {
        return goodId;
    }

    public void setGoodId(Integer goodId) {
        this.goodId = goodId;
    }

    public Integer getStepId() {
        return stepId;
    }

    public void setStepId(Integer stepId) {
        this.stepId = stepId;
    }

    public Integer getMarkId() {
        return markId;
    }

    public void setMarkId(Integer markId) {
        this.markId = markId;
    }

    public List<SocietyJoin> getSocietyJoinList() {
        return societyJoinList;
    }

    public void setSocietyJoinList(List<SocietyJoin> societyJoinList) {
        this.societyJoinList = societyJoinList;
    }

    public String getMentionedBusiness() {
        return mentionedBusiness;
    }

    public void setMentionedBusiness(String mentionedBusiness) {
        this.mentionedBusiness = mentionedBusiness;
    }

    public String getPostsFrom() {
        return postsFrom;
    }

    public void setPostsFrom(String postsFrom) {
        this.postsFrom = postsFrom;
    }

    /**
     * Returns the live list or null; no empty list is ever created here, so callers iterating it
     * must check for null.
     */
    public List<ContentContainer> getContainerList() {
        return containerList;
    }

    public void setContainerList(List<ContentContainer> containerList) {
        this.containerList = containerList;
    }

    /**
     * Declared after the accessors, these are still ordinary instance state: they start as null
     * and are serialized with the rest.
     */
    private Integer groupId;// 聊天群id
    private Integer groupTypeFatherId;
    private Integer groupTypeId;
    private String fromType;// 发帖人类型

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public Integer getGroupTypeFatherId() {
        return groupTypeFatherId;
    }

    public void setGroupTypeFatherId(Integer groupTypeFatherId) {
        this.groupTypeFatherId = groupTypeFatherId;
    }

    public Integer getGroupTypeId() {
        return groupTypeId;
    }

    public void setGroupTypeId(Integer groupTypeId) {
        this.groupTypeId = groupTypeId;
    }

    public String getFromType() {
        return fromType;
    }

    /**
     * Stores whatever String is passed, null included, with no check against a set of allowed
     * values.
     */
    public void setFromType(String fromType) {
        this.fromType = fromType;
    }
}
