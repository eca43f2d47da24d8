package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.welsavik.common.CommonConstant;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The daily sign-in: once a day, with points. */
@RunWith(RobolectricTestRunner.class)
public class MemberIntegrationQueryServiceImplTest {

	private StubServer server;
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void logIn() {
		server = StubServer.start(0);
		System.setProperty("server", "http://127.0.0.1:" + server.port());
		CommonConstant.MEMBER_INFO = new MemberQueryServiceImpl(context).queryMemberInfo(MemberQueryServiceImplTest.login("hanmeimei", "654321"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void signsOnceADay() {
		MemberIntegrationQueryServiceImpl service = new MemberIntegrationQueryServiceImpl();
		assertEquals("false", service.queryIsSign(context).get("isSign"));
		Map<String, String> signed = service.addSign(context);
		assertEquals("success", signed.get("result"));
		assertEquals(String.valueOf(CommonConstant.MEMBER_INFO.getBalance() + 5), signed.get("balancesNum"));

		assertEquals("true", service.queryIsSign(context).get("isSign"));
		assertEquals("signBefore", service.addSign(context).get("result"));
	}
}
