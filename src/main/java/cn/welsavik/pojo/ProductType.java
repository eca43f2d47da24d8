/*
 * Describes a product category node: id, name, icon path, a click flag, and a list of child
 * ProductType nodes, so categories form a tree of any depth.
 */
package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.List;

public class ProductType implements Serializable {
    private Integer productTypeId;
    private String productTypeName;
    private boolean isClick;
    /**
     * Children are the same type, so a category tree is built by nesting lists; the setter keeps
     * the caller's list, and if none was set the getter returns null.
     */
    private List<ProductType> productTypeChildren;
    private String iconPath;

    public Integer getProductTypeId() {
        return productTypeId;
    }

    public void setProductTypeId(Integer productTypeId) {
        this.productTypeId = productTypeId;
    }

    public String getProductTypeName() {
        return productTypeName;
    }

    public void setProductTypeName(String productTypeName) {
        this.productTypeName = productTypeName;
    }

    public void setIsClick(boolean isClick) {
        this.isClick = isClick;
    }

    public List<ProductType> getProductTypeChildren() {
        return productTypeChildren;
    }

    public void setProductTypeChildren(List<ProductType> productTypeChildren) {
        this.productTypeChildren = productTypeChildren;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }
}
