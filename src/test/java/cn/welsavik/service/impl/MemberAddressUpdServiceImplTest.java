package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.MemberAddress;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The member's delivery addresses: a new one becomes the only default; a closed one is gone. */
@RunWith(RobolectricTestRunner.class)
public class MemberAddressUpdServiceImplTest {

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
	public void addedAddressIsTheOnlyDefaultUntilClosed() {
		MemberAddress address = new MemberAddress();
		address.setRealName("李雷");
		address.setPhone("13800000001");
		address.setProvince("广东省");
		address.setCity("深圳市");
		address.setDistrict("福田区");
		address.setStreet("香蜜湖一号2栋");
		MemberAddress added = new MemberAddressUpdServiceImpl(context).addAddress(address);

		List<MemberAddress> list = new MemberAddressQueryServiceImpl(context).queryAddressByMemberId();
		assertEquals(3, list.size());
		for (MemberAddress a : list) {
			assertEquals(a.getId().equals(added.getId()) ? "yes" : "no", a.getIsDefault());
		}

		assertTrue(new MemberAddressUpdServiceImpl(context).deleteAddress(added.getId()));
		assertEquals(2, new MemberAddressQueryServiceImpl(context).queryAddressByMemberId().size());
	}
}
