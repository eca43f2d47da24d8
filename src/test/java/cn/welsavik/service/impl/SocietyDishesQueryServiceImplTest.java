package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;

import cn.welsavik.ServerTest;
import cn.welsavik.pojo.FoodWare;
import cn.welsavik.pojo.PageBean;
import cn.welsavik.pojo.Product;

import org.junit.Before;
import org.junit.Test;

/** A shop's goods of a type in price order, and a restaurant's dishes of a type or by name. */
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
		assertEquals(3, (int) service.queryPTProductList(context, 1, null, 1, null).getAllRow());
	}

	@Test
	public void dishesOfATypeOrByName() {
		int seafood = service.queryDishesType(1).get(2).getId();
		PageBean page = service.queryDishesList(1, 1, null, seafood);
		assertEquals(1, (int) page.getAllRow());
		assertEquals("清蒸鲈鱼", ((FoodWare) page.getList().get(0)).getName());
		assertEquals("宫保鸡丁", ((FoodWare) service.queryDishesListNew(1, "鸡").getList().get(0)).getName());
		assertEquals(32.0, service.queryDishesDetail(1).getPrice(), 0.001);
	}
}
