package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;

import cn.welsavik.ServerTest;
import cn.welsavik.pojo.Announcement;
import cn.welsavik.pojo.PageBean;

import org.junit.Test;

/** A housing's announcements, newest first, with their view count, and its property phones. */
public class SocietyAnnouncementServiceImplTest extends ServerTest {

	private final SocietyAnnouncementServiceImpl service = new SocietyAnnouncementServiceImpl();

	@Test
	public void readAnnouncementCountsAView() {
		PageBean page = service.querySocietyAnnouncement(context, 1, 1);
		assertEquals(2, (int) page.getAllRow());
		Announcement latest = (Announcement) page.getList().get(0);
		assertEquals("电梯年检", latest.getTitle());

		service.addSocietyAnnouncementViewCount(context, latest.getId());
		assertEquals(4, (int) ((Announcement) service.querySocietyAnnouncement(context, 1, 1).getList().get(0)).getViewCount());
		assertEquals(2, service.queryTenementPhoneNumber(context, 1).size());
		assertEquals(1, service.queryTenementPhoneNumber(context, 3).size());
	}
}
