/*
 * Serializable record that can act both as a single entry and as a container of entries. Besides
 * its own picture, name, link, state, location and style strings, it holds one nested IndexAdv and
 * three lists of IndexAdv. An entry may also name a business (id, name, picture, zanType and
 * zanTypeId) and a voucher (id, image, name). Nothing limits the nesting depth or stops an
 * instance from containing itself, so recursive walks must guard against cycles. Java
 * serialization tolerates cycles by writing each object once.
 */
package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.List;

public class IndexAdv implements Serializable {
    /**
     * Nested entry of the same type, null until set.
     */
    private IndexAdv topIndexAdv;
    private String state;
    private String advPic;
    /**
     * centerIndexAdvList, bottomIndexAdvList and bottomIndexAdvContentList are independent lists
     * stored by reference. The class does not relate their lengths or contents, so filling one
     * leaves the others untouched.
     */
    private List<IndexAdv> centerIndexAdvList;
    private List<IndexAdv> bottomIndexAdvList;
    private String advLocation;
    private List<IndexAdv> bottomIndexAdvContentList;
    private Integer businessId;
    private String zanType;
    /**
     * zanType and zanTypeId are kept side by side, with no check that they agree.
     */
    private Integer zanTypeId;
    private String requestState;
    /**
     * Kept as a String, so numeric ordering needs parsing: as text, "10" sorts before "9".
     */
    private String advStyleNum;
    private String advName;
    private Integer id;
    private String advLink;
    /**
     * voucherId is a boxed Integer and null until set; voucherImage and voucherName are assigned
     * separately from it.
     */
    private Integer voucherId;
    private String voucherImage;
    private String voucherName;
    private String businessPic;
    private String businessName;

    public IndexAdv getTopIndexAdv() {
        return topIndexAdv;
    }

    public void setTopIndexAdv(IndexAdv topIndexAdv) {
        this.topIndexAdv = topIndexAdv;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAdvPic() {
        return advPic;
    }

    public void setAdvPic(String advPic) {
        this.advPic = advPic;
    }

    public List<IndexAdv> getCenterIndexAdvList() {
        return centerIndexAdvList;
    }

    public void setCenterIndexAdvList(List<IndexAdv> centerIndexAdvList) {
        this.centerIndexAdvList = centerIndexAdvList;
    }

    public List<IndexAdv> getBottomIndexAdvList() {
        return bottomIndexAdvList;
    }

    public void setBottomIndexAdvList(List<IndexAdv> bottomIndexAdvList) {
        this.bottomIndexAdvList = bottomIndexAdvList;
    }

    public String getAdvLocation() {
        return advLocation;
    }

    public void setAdvLocation(String advLocation) {
        this.advLocation = advLocation;
    }

    public List<IndexAdv> getBottomIndexAdvContentList() {
        return bottomIndexAdvContentList;
    }

    public void setBottomIndexAdvContentList(List<IndexAdv> bottomIndexAdvContentList) {
        this.bottomIndexAdvContentList = bottomIndexAdvContentList;
    }

    public Integer getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Integer businessId) {
        this.businessId = businessId;
    }

    public String getZanType() {
        return zanType;
    }

    public void setZanType(String zanType) {
        this.zanType = zanType;
    }

    public Integer getZanTypeId() {
        return zanTypeId;
    }

    public void setZanTypeId(Integer zanTypeId) {
        this.zanTypeId = zanTypeId;
    }

    public String getRequestState() {
        return requestState;
    }

    public void setRequestState(String requestState) {
        this.requestState = requestState;
    }

    public String getAdvStyleNum() {
        return advStyleNum;
    }

    public void setAdvStyleNum(String advStyleNum) {
        this.advStyleNum = advStyleNum;
    }

    public String getAdvName() {
        return advName;
    }

    public void setAdvName(String advName) {
        this.advName = advName;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setAdvLink(String advLink) {
        this.advLink = advLink;
    }

    public Integer getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(Integer voucherId) {
        this.voucherId = voucherId;
    }

    public String getVoucherImage() {
        return voucherImage;
    }

    public void setVoucherImage(String voucherImage) {
        this.voucherImage = voucherImage;
    }

    public void setVoucherName(String voucherName) {
        this.voucherName = voucherName;
    }

    public String getBusinessPic() {
        return businessPic;
    }

    public void setBusinessPic(String businessPic) {
        this.businessPic = businessPic;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }
}
