/*
 * Describes a post category: its id, a type name, a client-side type name and a count of posts in
 * it, as a Serializable bean.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class PostsType implements Serializable {
    private Integer id;
    private String clientTypeName;
    private String typeName;
    /**
     * The count is an Integer, so it is null rather than 0 until set.
     */
    private Integer typeCount;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setClientTypeName(String clientTypeName) {
        this.clientTypeName = clientTypeName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setTypeCount(Integer typeCount) {
        this.typeCount = typeCount;
    }
}
