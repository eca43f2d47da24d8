package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.SocietyJoin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Collecting a business from its page: once per member, and the page then shows it collected. */
@RunWith(RobolectricTestRunner.class)
public class MemberCollectQueryServiceImplAddTest {

	private StubServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void logIn() {
		server = StubServer.start(0);
		System.setProperty("server", "http://127.0.0.1:" + server.port());
		CommonConstant.MEMBER_INFO = new MemberQueryServiceImpl(context).queryMemberInfo(MemberQueryServiceImplTest.login("lilei", "123456"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void businessIsCollectedOnce() {
		MemberCollectQueryServiceImpl service = new MemberCollectQueryServiceImpl(context);
		assertNull(service.isCollectionBussiness(3).getCollectionId());
		SocietyJoin ktv = new SocietyJoin();
		ktv.setId(3);
		Integer id = service.addMemberBussinessCollection(ktv);
		assertEquals(id, service.addMemberBussinessCollection(ktv));
		assertEquals(id, service.isCollectionBussiness(3).getCollectionId());
	}
}
