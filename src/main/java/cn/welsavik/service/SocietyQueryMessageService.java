package cn.welsavik.service;

import cn.welsavik.pojo.PageBean;

/**
 * 小区信息查询业务接口
 */
public interface SocietyQueryMessageService {
	//查询小区便民信息列表
	public PageBean queryConvenienceList(Integer societyId,Integer currentPage,String keyword,String eachCategory);
	
}
