/*
 * Holds one line of a room order: product name, buy type, quantity, unit price and line total,
 * with plain accessors and no checks.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class RoomOrderItem implements Serializable {
    private String productName;
    private Integer number;
    private String productBuyType;
    private Double price;
    /**
     * Stored apart from number and price: with number 3 and price 2.5 the class does not compute
     * 7.5, so callers must set it themselves.
     */
    private Double total;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public String getProductBuyType() {
        return productBuyType;
    }

    public void setProductBuyType(String productBuyType) {
        this.productBuyType = productBuyType;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }
}
