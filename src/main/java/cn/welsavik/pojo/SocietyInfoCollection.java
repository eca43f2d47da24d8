/*
 * Links a collection id to a SocietyInfoActivity and a background string. The class is
 * serializable, so infoActivity must also be serializable whenever it is non-null.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class SocietyInfoCollection implements Serializable {
    private Integer collectionId;
    private String activityBackground;
    private SocietyInfoActivity infoActivity;

    public Integer getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(Integer collectionId) {
        this.collectionId = collectionId;
    }

    /**
     * activityBackground has only a setter; no getter returns it, so it is write-only through
     * accessors.
     */
    public void setActivityBackground(String activityBackground) {
        this.activityBackground = activityBackground;
    }

    public SocietyInfoActivity getInfoActivity() {
        return infoActivity;
    }

    public void setInfoActivity(SocietyInfoActivity infoActivity) {
        this.infoActivity = infoActivity;
    }
}
