/*
 * Serializable bean for one category node that can hold a list of child nodes of the same type, so
 * nodes form a tree that also points upward through fatherId and fatherName. Each field is set and
 * read through a plain accessor, with no checks or copying.
 */
package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.List;

public class SocietyType implements Serializable {
    private String name;
    private Integer id;
    /**
     * A String rather than a boolean, so the flag travels as text and stays null until it is set.
     */
    private String isClicked;
    /**
     * Holds the very list passed to setChildren, so changes through either reference are shared;
     * it is null until set.
     */
    private List<SocietyType> children;
    /**
     * Boxed Integer, so it can be null, for example before it is set.
     */
    private Integer fatherId;
    private String clientName;
    private String fatherName;
    private String type;
    private String clientIconPath;
    private String iconPath;
    private String useTable;
    private String infoType;
    private String typePublishState;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getIsClicked() {
        return isClicked;
    }

    public void setIsClicked(String isClicked) {
        this.isClicked = isClicked;
    }

    public List<SocietyType> getChildren() {
        return children;
    }

    public void setChildren(List<SocietyType> children) {
        this.children = children;
    }

    public Integer getFatherId() {
        return fatherId;
    }

    public void setFatherId(Integer fatherId) {
        this.fatherId = fatherId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The fields from here to the end have setters but no getters in this class.
     */
    public void setClientIconPath(String clientIconPath) {
        this.clientIconPath = clientIconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setUseTable(String useTable) {
        this.useTable = useTable;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    public void setTypePublishState(String typePublishState) {
        this.typePublishState = typePublishState;
    }
}
