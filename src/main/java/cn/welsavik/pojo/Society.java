/*
 * Holds an id and a domain; domain has a getter but no setter, so no method in this class ever
 * assigns it.
 */
package cn.welsavik.pojo;

public class Society {
    private Integer id;
    private String domain;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDomain() {
        return domain;
    }
}
