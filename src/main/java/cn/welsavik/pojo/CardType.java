/*
 * Serializable holder for an id and a name; an unset id reads as null.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class CardType implements Serializable {
    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
