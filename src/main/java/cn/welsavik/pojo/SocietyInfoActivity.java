/*
 * Carries the data of one community activity as a serializable bean: identifiers, title and
 * content, several time values kept as text, lottery settings, type labels, per-user flags such as
 * participation and collection, and nested objects for the related society record, the collection
 * record and the content list. There is no logic. Each private field has a plain getter and setter
 * with no checks, so values stay exactly as callers set them. Reference fields are null and the
 * one primitive flag is false until set.
 */
package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Implementing Serializable lets Java serialization write every non-transient field, including the
 * nested SocietyJoin, SocietyInfoCollection and content-container objects. writeObject fails if
 * any object referenced at run time is not serializable.
 */
public class SocietyInfoActivity implements Serializable{
	private Integer id; //活动ID
    /**
     * Holds a SocietyJoin object. Setting it leaves societyId, societyJoinId and societyInfoTitle
     * unchanged, so callers must keep these related values consistent themselves.
     */
    private SocietyJoin societyInfo; //公益信息
    private Integer societyId;        //动态所属的公益信息ID
    private String title;         //标题
    private String content;       //内容
    /**
     * All time values in this class are plain strings. Nothing here parses them or checks that
     * beginTime comes before endTime.
     */
    private String beginTime;     //开始时间
    private String endTime;       //结束时间
    private String state;         //状态
    private String pubTime;       //发布时间
    private String activityType;  //活动模式
    private String activityBackground;  //活动背景
    private String startTime;    //开启创赞时间
    private String stopTime;  //产品下架时间
    /**
     * Both lottery values are nullable Integer wrappers, so unboxing an unset value into an int
     * throws NullPointerException.
     */
    private Integer percent;//福利全抽比例
    private Integer lotteryScore;//福利轮抽比例
    private String expired;//过期时间（系统设定。如天、小时、分钟）
    /**
     * Kept as a String flag rather than a boolean, so its allowed values are decided by callers,
     * not by this class.
     */
    private String expiredOrNot;//是否过期
    private String societyInfoTitle;//所属公益活动标题
    /**
     * Every selected ID shares this one String, and this class neither splits nor validates it.
     */
    private String productIds;//全抽所选产品ID
    /**
     * Nullable Long, so auto-unboxing an unset value throws NullPointerException.
     */
    private Long minutes;//只针对轮抽，时间单位
    private String activityFrom;//活动来源
    private Integer housingId;//小区id
    private Integer societyJoinId;//所属活动创赞的id
    private String isParticipate;//是否参加了本次活动，即用户创赞状态
    /**
     * Primitive, so it defaults to false and cannot represent an unknown state, unlike the String
     * flags isParticipate and expiredOrNot.
     */
    private boolean isCollection;//活动是否被收藏
    private String grade;//积分可产生的level值



    private String typeValue;//活动类型英文
    private String typeName;//活动名称
    private String typeDesc;//活动介绍
    private String exchangeExpiredTime;//福利抽奖兑换倒计时 小时
    private SocietyInfoCollection infoCollection;//社区活动收藏
    private String lotteryPlan;//抽奖方案
    private String activityAddress;
    private List<SocietyCard.ContentContainer> containerList; //活动内容
    /**
     * Stored as text; nothing here limits it to 0 or 1.
     */
    private String initiating; //是否发起活动，0否1是

    
    
    
    
    
    
    public String getActivityAddress() {
		return activityAddress;
	}

	public void setActivityAddress(String activityAddress) {
		this.activityAddress = activityAddress;
	}

	public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

	public SocietyJoin getSocietyInfo() {
		return societyInfo;
	}

	public void setSocietyInfo(SocietyJoin societyInfo) {
		this.societyInfo = societyInfo;
	}

	public Integer getSocietyId() {
        return societyId;
    }

    public void setSocietyId(Integer societyId) {
        this.societyId = societyId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public String getActivityBackground() {
		return activityBackground;
	}

	public void setActivityBackground(String activityBackground) {
		this.activityBackground = activityBackground;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStopTime() {
		return stopTime;
	}

	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}

	public Integer getPercent() {
		return percent;
	}

	public void setPercent(Integer percent) {
		this.percent = percent;
	}

	public Integer getLotteryScore() {
		return lotteryScore;
	}

	public void setLotteryScore(Integer lotteryScore) {
		this.lotteryScore = lotteryScore;
	}

	public String getSocietyInfoTitle() {
		return societyInfoTitle;
	}

	public void setSocietyInfoTitle(String societyInfoTitle) {
		this.societyInfoTitle = societyInfoTitle;
	}

	public String getExpiredOrNot() {
		return expiredOrNot;
	}

	public void setExpiredOrNot(String expiredOrNot) {
		this.expiredOrNot = expiredOrNot;
	}

	public String getExpired() {
		return expired;
	}

	public void setExpired(String expired) {
		this.expired = expired;
	}

	public String getProductIds() {
		return productIds;
	}

	public void setProductIds(String productIds) {
		this.productIds = productIds;
	}

	public Long getMinutes() {
		return minutes;
	}

	public void setMinutes(Long minutes) {
		this.minutes = minutes;
	}

	public String getActivityFrom() {
		return activityFrom;
	}

	public void setActivityFrom(String activityFrom) {
		this.activityFrom = activityFrom;
	}

	public Integer getSocietyJoinId() {
		return societyJoinId;
	}

	public void setSocietyJoinId(Integer societyJoinId) {
		this.societyJoinId = societyJoinId;
	}

	public String getIsParticipate() {
		return isParticipate;
	}

	public void setIsParticipate(String isParticipate) {
		this.isParticipate = isParticipate;
	}

	public Integer getHousingId() {
		return housingId;
	}

	public void setHousingId(Integer housingId) {
		this.housingId = housingId;
	}

	/**
	 * With the is/set pattern for a boolean, JavaBeans introspection reports this property as
	 * collection rather than isCollection.
	 */
	public boolean isCollection() {
		return isCollection;
	}

	public void setCollection(boolean isCollection) {
		this.isCollection = isCollection;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getTypeValue() {
		return typeValue;
	}

	public void setTypeValue(String typeValue) {
		this.typeValue = typeValue;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTypeDesc() {
		return typeDesc;
	}

	public void setTypeDesc(String typeDesc) {
		this.typeDesc = typeDesc;
	}

	public String getExchangeExpiredTime() {
		return exchangeExpiredTime;
	}

	public void setExchangeExpiredTime(String exchangeExpiredTime) {
		this.exchangeExpiredTime = exchangeExpiredTime;
	}

	/**
	 * Returns the stored reference itself, so the caller and this activity share the same
	 * collection object.
	 */
	public SocietyInfoCollection getInfoCollection() {
		return infoCollection;
	}

	public String getLotteryPlan() {
		return lotteryPlan;
	}

	public void setLotteryPlan(String lotteryPlan) {
		this.lotteryPlan = lotteryPlan;
	}

	public String getInitiating() {
		return initiating;
	}

	public void setInitiating(String initiating) {
		this.initiating = initiating;
	}

	public void setInfoCollection(SocietyInfoCollection infoCollection) {
		this.infoCollection = infoCollection;
	}

	public List<SocietyCard.ContentContainer> getContainerList() {
		return containerList;
	}

	/**
	 * Keeps the caller's list reference without copying. Later edits to that list, or to the one
	 * returned by getContainerList, change this activity's content.
	 */
	public void setContainerList(List<SocietyCard.ContentContainer> containerList) {
		this.containerList = containerList;
	}
}
