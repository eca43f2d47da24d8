package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.welsavik.ServerTest;
import cn.welsavik.pojo.Housing;

import java.util.List;

import org.junit.Test;

/** Choosing a housing of a borough, nearest first, and settling in it. */
public class SocietyInfoQueryServiceImplTest extends ServerTest {

	@Test
	public void settleInTheNearestHousing() {
		logIn("liuyang", "333333");
		SocietyInfoQueryServiceImpl service = new SocietyInfoQueryServiceImpl(context);
		List<Housing> housings = service.queryHousingCheck(1, 1, "22.5409", "113.9519");
		assertEquals(3, housings.size());
		assertEquals("科技园公寓", housings.get(0).getName());

		assertTrue(service.addSettle(housings.get(0)));
		Housing settled = new MemberQueryServiceImpl(context).queryMemberInfo(login("liuyang", "333333")).getHousing();
		assertEquals("科技园公寓", settled.getName());
		assertEquals(Integer.valueOf(2), settled.getSocietyId());
	}
}
