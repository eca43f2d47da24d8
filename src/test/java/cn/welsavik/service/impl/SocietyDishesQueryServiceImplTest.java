/*
 * Checks SocietyDishesQueryServiceImpl's product queries on the data behind ServerTest's context.
 * The first product type of shop 1 is looked up, then that type's goods are paged by price in both
 * directions.
 */
package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;

import cn.welsavik.ServerTest;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.Product;

import org.junit.Before;
import org.junit.Test;

/** A shop's goods of a type in price order. */
public class SocietyDishesQueryServiceImplTest extends ServerTest {

	private SocietyDishesQueryServiceImpl service;

	@Before
	public void setUp() {
		service = new SocietyDishesQueryServiceImpl(context);
	}

	@Test
	public void goodsOfATypeByPrice() {
		int food = service.queryProductTypeList(1).get(0).getProductTypeId();
		PageBean cheapFirst = service.queryPTProductList(context, 1, food, 1, "price-ASC");
		assertEquals(2, (int) cheapFirst.getAllRow());
		assertEquals("面包", ((Product) cheapFirst.getList().get(0)).getProductName());
		assertEquals("牛奶", ((Product) service.queryPTProductList(context, 1, food, 1, "price-DESC").getList().get(0)).getProductName());
		// With a null type and a null sort the query spans the whole shop, giving 3 goods against
		// 2 for the first type alone.
		assertEquals(3, (int) service.queryPTProductList(context, 1, null, 1, null).getAllRow());
	}
}
