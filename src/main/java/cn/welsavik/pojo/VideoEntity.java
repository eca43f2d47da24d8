/*
 * Plain holder of a video's path, title, duration, size and ID in public mutable fields.
 */
package cn.welsavik.pojo;

public class VideoEntity {
    /**
     * 路径
     */
    public String filePath;
    /**
     * 标题
     */
    public String title;

    public int duration;
    public int size;
    public int ID;
}
