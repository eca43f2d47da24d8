/*
 * Holds a count, a name and an id. Count and id are boxed, so null (unset) differs from zero.
 */
package cn.welsavik.pojo;

public class FoodType {
    private Integer count;
    private String name;
    private Integer id;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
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
}
