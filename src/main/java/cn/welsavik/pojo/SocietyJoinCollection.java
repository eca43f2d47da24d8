/*
 * Pairs a collection id with the SocietyJoin it refers to, plus a member user name and a status.
 * The class is serializable, so the nested SocietyJoin and everything it holds must serialize too.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class SocietyJoinCollection implements Serializable {
    private SocietyJoin societyJoin;
    private Integer collectionId;
    private String memberUserName;
    private String status;

    public SocietyJoin getSocietyJoin() {
        return societyJoin;
    }

    public void setSocietyJoin(SocietyJoin societyJoin) {
        this.societyJoin = societyJoin;
    }

    public Integer getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(Integer collectionId) {
        this.collectionId = collectionId;
    }

    /**
     * memberUserName and status can only be set.
     */
    public void setMemberUserName(String memberUserName) {
        this.memberUserName = memberUserName;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
