package cn.welsavik.service;

import android.content.Context;

/**
 * Search history for society cards, kept separately per type. deleteSocietyCard removes one
 * matching entry, clearSearchSocietyCard removes all entries of that type, and
 * hasResultSocietyCard reports whether any remain.
 */
public interface SocietyCardHistoryService {
    /**
     * 读取搜索历史记录
     * @param context
     * @param type 1：有地址发帖；2：无发帖
     * @return
     */
    public String readSearchSocietyCard(Context context, int type);

    /**
     * 增加搜索历史记录
     * @param context
     * @param type
     * @param content
     */
    public void addSearchSocietyCard(Context context, int type, String content);

    /**
     * 删除有选中项目的历史记录
     * @param context
     * @param type
     * @param content
     */
    public void deleteSocietyCard(Context context, int type, String content);

    /**
     * 判断是否还有搜索记录内容.true：还有搜索历史纪录；false:已经没有搜索历史纪录
     * @param context
     * @param type
     * @param content
     * @return
     */
    boolean hasResultSocietyCard(Context context, int type, String content);

    /**
     * 删除所有的历史记录
     * @param context
     * @param type
     */
    void clearSearchSocietyCard(Context context, int type);
}
