/*
 * Tests the local cart service with no server, under Robolectric. `CommonConstant.MEMBER_INFO`
 * decides whose cart is used, and `CommonConstant.SHOPCAR_LIST` holds the cart in memory. Setting
 * the list to null forces the next query to read the XML store again. The tests set both statics
 * themselves, because they are shared by every test in the JVM.
 */
package cn.welsavik.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.welsavik.common.CommonConstant;
import cn.welsavik.pojo.MenDianShop;
import cn.welsavik.pojo.Member;
import cn.welsavik.pojo.Product;
import cn.welsavik.service.ShopCarService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local cart as the goods and cart screens use it, read back from its XML store. */
@RunWith(RobolectricTestRunner.class)
public class ShopCarServiceImplTest {

	@Test
	public void addChangeReadBackAndRemoveAGoodsItem() {
		Context context = RuntimeEnvironment.getApplication();
		CommonConstant.MEMBER_INFO = null;
		// Both statics are reset: a null member means a guest, and a null list means no cached
		// cart.
		CommonConstant.SHOPCAR_LIST = null;
		ShopCarService service = new ShopCarServiceImpl(context);

		// The item goes in as type "mendian" with an empty last argument.
		assertTrue(service.addToShopCar(milk(7), "mendian", ""));

		// The cart screen changes the amount of the row it shows.
		Map<String, String> row = new HashMap<String, String>(service.queryShopCar().get(0));
		row.put("prod_amount", "5");
		// The amount changes from the item's initial 2 to 5.
		assertTrue(service.addOrUpdateShopCar(row));

		// Read back from the stored file, not from memory.
		CommonConstant.SHOPCAR_LIST = null;
		List<Product> inShop = service.queryShopCarMendianPojoByShopId(3);
		assertEquals(1, inShop.size());
		assertEquals(Integer.valueOf(7), inShop.get(0).getProductId());
		assertEquals(Integer.valueOf(5), inShop.get(0).getProductNum());
		// A name containing "&" must come back unchanged from the XML store.
		assertEquals("牛奶 & 面包", inShop.get(0).getProductName());
		// Prices are compared within 0.001, since they are doubles.
		assertEquals(12.5, inShop.get(0).getPrice(), 0.001);
		assertEquals("小区超市", inShop.get(0).getShop().getShopName());

		// The item is removed by its type and its product id, given as text.
		assertTrue(service.deleteShopCarDirect("mendian", "7"));
		CommonConstant.SHOPCAR_LIST = null;
		assertTrue(service.queryShopCar().isEmpty());
	}

	@Test
	public void aMembersCartOutlastsAGuestsCartInTheSameFile() {
		Context context = RuntimeEnvironment.getApplication();
		ShopCarService service = new ShopCarServiceImpl(context);
		Member member = new Member();
		member.setMemId(5);
		CommonConstant.MEMBER_INFO = member;
		CommonConstant.SHOPCAR_LIST = null;
		assertTrue(service.addToShopCar(milk(7), "mendian", ""));

		// logged out, a guest fills a cart of his own
		CommonConstant.MEMBER_INFO = null;
		CommonConstant.SHOPCAR_LIST = null;
		assertTrue(service.addToShopCar(milk(8), "mendian", ""));

		// the member logs in again and finds his milk
		CommonConstant.MEMBER_INFO = member;
		CommonConstant.SHOPCAR_LIST = null;
		List<Product> inShop = service.queryShopCarMendianPojoByShopId(3);
		// Only product 7 is found: the guest's product 8 is not in the member's cart.
		assertEquals(1, inShop.size());
		assertEquals(Integer.valueOf(7), inShop.get(0).getProductId());
		// The statics are reset so later tests start as a guest with no cached cart.
		CommonConstant.MEMBER_INFO = null;
		CommonConstant.SHOPCAR_LIST = null;
	}

	private static Product milk(int id) {
		MenDianShop shop = new MenDianShop();
		// Shop id 3 is the one the tests query by.
		shop.setShopId(3);
		shop.setShopName("小区超市");
		shop.setDeliveryBase(20.0);
		shop.setTime("08:00-22:00");
		Product product = new Product();
		product.setShop(shop);
		product.setProductId(id);
		product.setProductName("牛奶 & 面包");
		product.setPrice(12.5);
		product.setProductNum(2);
		return product;
	}
}
