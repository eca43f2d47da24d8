package cn.welsavik.service;

import android.content.Context;

import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.Phone;

import java.util.List;

/**
 * description:小区公告类
 */
public interface SocietyAnnouncementService {
    /**
     * 添加小区公告的浏览数量
     * @param context
     * @param id
     */
    public void addSocietyAnnouncementViewCount(Context context, Integer id);

    /**
     * 获取该小区所有的公告信息以及分页处理
     * @param context
     * @param tenementId
     * @param pageNo
     * @return
     */
	public PageBean querySocietyAnnouncement(Context context, Integer tenementId, Integer pageNo);

    /**
     * 调用手机拨号公共方法时候，请根据该小区所有的手机号码列表来选择，无重复数据;
     * @param context
     * @param tenementId
     * @return
     */
    public List<Phone> queryTenementPhoneNumber(Context context, Integer tenementId);
}
