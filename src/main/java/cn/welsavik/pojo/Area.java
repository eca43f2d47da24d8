package cn.welsavik.pojo;

import java.io.Serializable;

public class Area implements Serializable {
    private String isCheckedVO;
    private String name;
    private Integer id;
    private Address address;

    public String getIsCheckedVO() {
        return isCheckedVO;
    }

    public void setIsCheckedVO(String isCheckedVO) {
        this.isCheckedVO = isCheckedVO;
    }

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

    public void setAddress(Address address) {
        this.address = address;
    }
}
