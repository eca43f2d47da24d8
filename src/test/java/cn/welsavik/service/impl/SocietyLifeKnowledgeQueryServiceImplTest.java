package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.welsavik.pojo.LifeKnowledge;
import cn.welsavik.pojo.PageBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Life knowledge: the tips of one type, a tip read counts a view. */
@RunWith(RobolectricTestRunner.class)
public class SocietyLifeKnowledgeQueryServiceImplTest {

	private StubServer server;
	private final Context context = RuntimeEnvironment.getApplication();
	private final SocietyLifeKnowledgeQueryServiceImpl service = new SocietyLifeKnowledgeQueryServiceImpl();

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
	public void tipsOfATypeAndTheirViews() {
		int homeTips = new LifeKnowledgeTypeServiceImpl().queryLifeKnowledgeType(context).get(0).getLkTypeId();
		PageBean page = service.queryLifeKnowledgelist(context, 1, homeTips);
		assertEquals(2, page.getList().size());
		LifeKnowledge tip = (LifeKnowledge) page.getList().get(1);
		assertEquals("去除水垢的小妙招", tip.getLkTitle());

		assertEquals(31, (int) service.queryListKnowledgeDetail(context, tip.getLkId()).getLkViewCount());
		assertEquals(3, service.queryLifeKnowledgelist(context, 1, null).getList().size());
	}
}
