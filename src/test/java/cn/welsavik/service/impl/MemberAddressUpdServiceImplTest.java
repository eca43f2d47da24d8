package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.welsavik.ServerTest;
import cn.welsavik.pojo.MemberAddress;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The member's delivery addresses: a new one becomes the only default; a closed one is gone. */
public class MemberAddressUpdServiceImplTest extends ServerTest {

	@Before
	public void logIn() {
		logIn("lilei", "123456");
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
