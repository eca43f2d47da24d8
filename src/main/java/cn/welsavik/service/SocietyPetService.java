package cn.welsavik.service;

import android.content.Context;

import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.SocietyPets;
import cn.welsavik.pojo.SocietyPetsReplay;

import java.io.File;

/**
 * 小区宠物业务接口
 */
public interface SocietyPetService {
	//宠物信息发布
	public boolean publishPetInfo(Context context,SocietyPets pet,File[] file);
	
	//查看宠物信息浏览
	public boolean addPetInfoBrowse(Context context,SocietyPets pet);
	
	//查看宠物评论
	public PageBean queryPetComment(Context context,SocietyPetsReplay replay);
	
	//查看宠物列表
	public PageBean queryPetList(Context context,SocietyPets pet, int currentPage);
	
	//宠物发布申请
	public boolean addPetAplyPersonAply(Context context,SocietyPetsReplay apply);
	
	//宠物申请评论
	public boolean addPetInfoAply(Context context,SocietyPetsReplay replay, File[] files);
}
