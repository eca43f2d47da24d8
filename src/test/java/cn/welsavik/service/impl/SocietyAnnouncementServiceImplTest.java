package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.welsavik.pojo.Announcement;
import cn.welsavik.pojo.PageBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A housing's announcements, newest first, with their view count, and its property phones. */
@RunWith(RobolectricTestRunner.class)
public class SocietyAnnouncementServiceImplTest {

	private StubServer server;
	private final Context context = RuntimeEnvironment.getApplication();
	private final SocietyAnnouncementServiceImpl service = new SocietyAnnouncementServiceImpl();

	@Before
	public void startServer() {
		server = StubServer.start(0);
		System.setProperty("server", "http://127.0.0.1:" + server.port());
	}

	@After
	public void stopServer() {
		server.stop();
	}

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
