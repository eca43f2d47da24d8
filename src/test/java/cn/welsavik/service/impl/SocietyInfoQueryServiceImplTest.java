package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.Housing;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Choosing a housing of a borough, nearest first, and settling in it. */
@RunWith(RobolectricTestRunner.class)
public class SocietyInfoQueryServiceImplTest {

	private StubServer server;
	private final Context context = RuntimeEnvironment.getApplication();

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
	public void settleInTheNearestHousing() {
		CommonConstant.MEMBER_INFO = new MemberQueryServiceImpl(context).queryMemberInfo(MemberQueryServiceImplTest.login("liuyang", "333333"));
		SocietyInfoQueryServiceImpl service = new SocietyInfoQueryServiceImpl(context);
		List<Housing> housings = service.queryHousingCheck(1, 1, "22.5409", "113.9519");
		assertEquals(3, housings.size());
		assertEquals("科技园公寓", housings.get(0).getName());

		assertTrue(service.addSettle(housings.get(0)));
		Housing settled = new MemberQueryServiceImpl(context).queryMemberInfo(MemberQueryServiceImplTest.login("liuyang", "333333")).getHousing();
		assertEquals("科技园公寓", settled.getName());
		assertEquals(Integer.valueOf(2), settled.getSocietyId());
	}
}
