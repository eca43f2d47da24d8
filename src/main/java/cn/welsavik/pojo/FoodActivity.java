/*
 * Serializable record tied to a shop through shopId. It holds theme, begin and end time strings,
 * state, image, content, the form and type strings, and two boxed amounts, condition and discount.
 * No method here combines condition and discount or checks shopId against a CanYinShop's id;
 * callers must do both. Times are plain Strings, so comparing them needs parsing.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class FoodActivity implements Serializable {
    private Integer id;
    private Integer shopId;
    private String theme;
    private String beginTime;
    private String endTime;
    private String state;
    private String image;
    private String content;
    private String form;
    private String type;
    /**
     * Boxed, so null until set. Unboxing condition or discount in arithmetic without a null check
     * throws NullPointerException.
     */
    private Double condition;
    private Double discount;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getShopId() {
        return shopId;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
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

    public void setState(String state) {
        this.state = state;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Double getCondition() {
        return condition;
    }

    public void setCondition(Double condition) {
        this.condition = condition;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }
}
