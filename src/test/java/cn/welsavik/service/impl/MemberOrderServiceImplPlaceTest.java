package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.welsavik.ServerTest;
import cn.welsavik.pojo.CanYinShop;
import cn.welsavik.pojo.FoodOrder;
import cn.welsavik.pojo.FoodOrderItem;
import cn.welsavik.pojo.MemberAddress;
import cn.welsavik.pojo.MenDianOrderitem;
import cn.welsavik.pojo.MenDianOrders;
import cn.welsavik.pojo.MenDianShop;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** Placing orders: goods with a present take stock and can be cancelled; dishes need their present in stock. */
public class MemberOrderServiceImplPlaceTest extends ServerTest {

	private final MemberOrderServiceImpl service = new MemberOrderServiceImpl();

	@Before
	public void logIn() {
		logIn("lilei", "123456");
	}

	@Test
	public void goodsOrderTakesTheLastItemAndIsCancelled() {
		MenDianOrders order = new MenDianOrders();
		MenDianShop shop = new MenDianShop();
		shop.setShopId(1);
		order.setShop(shop);
		MemberAddress home = new MemberAddress();
		home.setId(1);
		order.setAddress(home);
		order.setTranRealname("李雷");
		order.setTranPhone("13800000001");
		order.setTranAddr("海湾花园3栋1201");
		order.setSellType("cash_on_delivery");
		MenDianOrderitem soap = item(3, "洗衣液", 25.0, "sell");
		MenDianOrderitem bag = item(1, "环保购物袋", 5.0, "give");

		Map<String, String> placed = service.addCommodityOrder(context, order, Arrays.asList(soap, bag));
		assertEquals("success", placed.get("requestResult"));
		assertNull(service.addCommodityOrder(context, order, Arrays.asList(soap)).get("requestResult"));

		int id = Integer.parseInt(placed.get("orderId"));
		assertEquals("wait_operate", service.queryMenDianOrderDetail(context, id).getOrderState());
		assertTrue(service.cancleGoodsOrder(context, id));
	}

	@Test
	public void dishesOrderNeedsItsPresentInStock() {
		FoodOrder order = new FoodOrder();
		CanYinShop shop = new CanYinShop();
		shop.setId(1);
		order.setCanYinShop(shop);
		order.setMemberName("李雷");
		order.setPostTel("13800000001");
		order.setPostAddress("海湾花园3栋1201");
		order.setSellType("cash_on_delivery");
		FoodOrderItem chicken = new FoodOrderItem();
		chicken.setProductId("1");
		chicken.setProuductName("宫保鸡丁");
		chicken.setItemNumber(2);
		chicken.setItemPrice(32.0);

		assertTrue(service.addDishesOrder(context, order, Arrays.asList(chicken)).startsWith("F"));

		FoodOrderItem juice = new FoodOrderItem();
		juice.setProductId("2");
		juice.setProuductName("鲜榨橙汁");
		juice.setItemNumber(1);
		juice.setItemPrice(12.0);
		juice.setProductBuyType("give");
		assertEquals("presentNumNoHave", service.addDishesOrder(context, order, Arrays.asList(chicken, juice)));
		order.setPostAddress("");
		assertFalse(service.addDishesOrder(context, order, Arrays.asList(chicken)).startsWith("F"));
	}

	private static MenDianOrderitem item(int id, String name, double price, String buyType) {
		MenDianOrderitem item = new MenDianOrderitem();
		item.setProdId(id);
		item.setProdName(name);
		item.setItemNum(1);
		item.setProdSellPrice(price);
		item.setProductBuyType(buyType);
		return item;
	}
}
