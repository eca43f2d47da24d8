/*
 * Holds a name, an id, an icon string and a publish-state string. It is not Serializable, so Java
 * serialization cannot write it as part of another object, and its Integer id reads as null until
 * set.
 */
package cn.welsavik.pojo;

public class ConvenientType {
    private String name;
    private Integer id;
    private String clientIcon;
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

    public String getClientIcon() {
        return clientIcon;
    }

    public void setClientIcon(String clientIcon) {
        this.clientIcon = clientIcon;
    }

    public void setTypePublishState(String typePublishState) {
        this.typePublishState = typePublishState;
    }
}
