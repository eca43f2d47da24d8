package cn.welsavik.service;

import android.content.Context;

import cn.welsavik.pojo.LifeKnowledge;
import cn.welsavik.pojo.PageBean;

/**
 * 小区生活知识查询接口
 */
public interface SocietyLifeKnowledgeQueryService {
	//查询小区生活知识列表
	public PageBean queryLifeKnowledgelist(Context context,Integer currentPage,Integer lktypeId);
	
	//查询小区生活知识的详情
	public LifeKnowledge queryListKnowledgeDetail(Context context, Integer lkId);
}
