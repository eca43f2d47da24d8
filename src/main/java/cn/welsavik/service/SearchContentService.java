package cn.welsavik.service;

import android.content.Context;

/**
 * description: 用于更新或获得搜索的内容的接口方法(以一个文档来取代数据库)
 *
 */
public interface SearchContentService {
	/**
	 * 读取搜索历史记录
	 * @param context
	 * @param tableId 1-便民，2-兑换，3-小区，4-社会圈主题，5-兑换商户
	 * @return
	 */
	String readSearchContent(Context context,int tableId);

	/**
	 * 增加搜索记录内容
	 * @param context
	 * @param tableId
	 * @param content
	 */
	void addSearchContent(Context context, int tableId, String content);

	/**
	 * 删除选中的搜索记录内容
	 * 并不删除整个文档，只删除文档中对应的内容
	 * @param context
	 * @param tableId
	 * @param content 删除记录内容
	 */
	void emptySearchContent(Context context, int tableId, String content);

	/**
	 * 判断是否还有搜索记录内容.true：还有搜索历史纪录；false:已经没有搜索历史纪录
	 * @param context
	 * @param tableId
	 * @param content
	 * @return
	 */
	boolean hasResult(Context context, int tableId, String content);
}
