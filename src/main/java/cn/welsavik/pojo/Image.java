/*
 * Serializable holder of an Integer width and height and a path string. The sizes read as null
 * until set, so check both before dividing, such as to get an aspect ratio.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class Image implements Serializable {
    private Integer width;
    private Integer height;
    private String path;

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
