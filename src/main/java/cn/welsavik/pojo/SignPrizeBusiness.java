/*
 * Describes a business tied to a sign-in prize by name, address, id and latitude and longitude,
 * with plain accessors.
 */
package cn.welsavik.pojo;

public class SignPrizeBusiness {
    private String businessName;
    private String businessAddress;
    private Integer businessId;
    /**
     * The coordinates are boxed Double values that start as null. Nothing here checks ranges, such
     * as latitude lying between -90 and 90, or that lat and lng are set together.
     */
    private Double businessLat;
    private Double businessLng;

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getBusinessAddress() {
        return businessAddress;
    }

    public void setBusinessAddress(String businessAddress) {
        this.businessAddress = businessAddress;
    }

    public Integer getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Integer businessId) {
        this.businessId = businessId;
    }

    public Double getBusinessLat() {
        return businessLat;
    }

    public void setBusinessLat(Double businessLat) {
        this.businessLat = businessLat;
    }

    public Double getBusinessLng() {
        return businessLng;
    }

    public void setBusinessLng(Double businessLng) {
        this.businessLng = businessLng;
    }
}
