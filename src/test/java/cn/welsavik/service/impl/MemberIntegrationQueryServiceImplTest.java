package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;

import cn.welsavik.ServerTest;
import cn.welsavik.common.CommonConstant;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** The daily sign-in: once a day, with points. */
public class MemberIntegrationQueryServiceImplTest extends ServerTest {

	@Before
	public void logIn() {
		logIn("hanmeimei", "654321");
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
