/*
 * Holds one advertisement linked to a community activity: image, link type and target, name and
 * summary, a contact person, and the advertising enterprise's details. Every field is a private
 * String except the Integer id. Each field has a getter and setter that read or assign it directly
 * with no checks, so unset values stay null. Implementing Serializable lets the whole record pass
 * through Java serialization as one object.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

/********************************************
 * 功能说明: 社区活动关联广告信息
 ********************************************
 */
public class SocietyJoinAdv  implements Serializable {
    private Integer id;         // 社区活动ID
    private String advImage;    // 广告图片
    private String advLinkType; // 广告链接类型
    /**
     * Link type and URL are independent strings, and nothing here checks that the URL's form
     * matches advLinkType.
     */
    private String advLinkUrl;  // 广告链接（外链 + Android Activity）
    private String advName;     // 广告名称
    private String advAbstract; // 广告简述
    private String advLinkMan;  // 联系人
    /**
     * Phone, address and the other contact fields are unvalidated free text.
     */
    private String advLinkManPhone; // 联系电话
    private String advLinkManAddr; // 联系地址
    private String enterpriseName; // 企业名称
    private String enterpriseAddr; // 企业地址
    private String enterpriseScope; // 企业业务范围
    private String enterpriseAbstract; // 企业简述

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
	
	public String getAdvImage() {
		return advImage;
	}
	
	public void setAdvImage(String advImage) {
		this.advImage = advImage;
	}

	public String getAdvLinkType() {
		return advLinkType;
	}

	public void setAdvLinkType(String advLinkType) {
		this.advLinkType = advLinkType;
	}

	public String getAdvLinkUrl() {
		return advLinkUrl;
	}

	public void setAdvLinkUrl(String advLinkUrl) {
		this.advLinkUrl = advLinkUrl;
	}

	/**
	 * From here the accessors have one-line bodies but behave the same as the longer ones: a
	 * direct read or a direct assignment.
	 */
	public String getAdvName(){ return advName; }

	public void setAdvName(String advName){ this.advName=advName; }

	public String getAdvAbstract(){ return advAbstract; }

	public void setAdvAbstract(String advAbstract){ this.advAbstract=advAbstract; }


	public String getAdvLinkMan(){ return advLinkMan; }

	public void setAdvLinkMan(String advLinkMan){ this.advLinkMan=advLinkMan; }

	public String getAdvLinkManPhone(){ return advLinkManPhone; }

	public void setAdvLinkManPhone(String advLinkManPhone){ this.advLinkManPhone = advLinkManPhone; }

	public String getAdvLinkManAddr(){ return advLinkManAddr; }

	public void setAdvLinkManAddr(String advLinkManAddr){ this.advLinkManAddr =advLinkManAddr; }

	public String getEnterpriseName(){ return enterpriseName; }

	public void setEnterpriseName(String enterpriseName){ this.enterpriseName = enterpriseName; }

	public String getEnterpriseAddr(){ return enterpriseAddr; }

	public void setEnterpriseAddr(String enterpriseAddr){ this.enterpriseAddr = enterpriseAddr; }

	public String getEnterpriseScope(){ return enterpriseScope; }

	public void setEnterpriseScope(String enterpriseScope){ this.enterpriseScope = enterpriseScope; }

	public String getEnterpriseAbstract(){ return enterpriseAbstract; }

	public void setEnterpriseAbstract(String enterpriseAbstract){ this.enterpriseAbstract = enterpriseAbstract; }
}
