/*
 * Describes a sign-in activity: its name, start and end times as strings, area and borough ids,
 * result state, id, a nested SignMemberNotes and a list of SignActivityPrize entries. Each getter
 * and setter pair returns or stores the value as given, with no check that endTime follows
 * startTime. The class does not implement Serializable.
 */
package cn.welsavik.pojo;

import java.util.List;

public class SignActivity {
    private SignMemberNotes signMemberNotes;
    private String name;
    private String startTime;
    private String endTime;
    /**
     * The setter keeps the caller's list and the getter hands back the same reference, so edits
     * through either are shared; the field is null until set.
     */
    private List<SignActivityPrize> signActivityPrizeList;
    private Integer areaId;
    private Integer boroughId;
    private String resultState;
    private Integer id;

    public SignMemberNotes getSignMemberNotes() {
        return signMemberNotes;
    }

    public void setSignMemberNotes(SignMemberNotes signMemberNotes) {
        this.signMemberNotes = signMemberNotes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public List<SignActivityPrize> getSignActivityPrizeList() {
        return signActivityPrizeList;
    }

    public void setSignActivityPrizeList(List<SignActivityPrize> signActivityPrizeList) {
        this.signActivityPrizeList = signActivityPrizeList;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }

    public Integer getBoroughId() {
        return boroughId;
    }

    public void setBoroughId(Integer boroughId) {
        this.boroughId = boroughId;
    }

    public String getResultState() {
        return resultState;
    }

    public void setResultState(String resultState) {
        this.resultState = resultState;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
