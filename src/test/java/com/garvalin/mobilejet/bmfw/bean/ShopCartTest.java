/*
 * Exercises the cart singleton: adding goods under their stock limits, then the unit count, the
 * fee total, removal and clearing. Each test starts from a cleared cart because the same instance
 * is shared across tests.
 */
package com.garvalin.mobilejet.bmfw.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The mall's cart: units added within stock (a blank stock has no limit), the count of units and the amount. */
public class ShopCartTest {

	private final ShopCart cart = ShopCart.getInstance();

	@Before
	public void empty() {
		// getInstance hands every test the same cart, so without this clear one test's lines would
		// carry into the next.
		cart.clear();
	}

	@Test
	public void unitsAreAddedWithinStockAndCounted() {
		assertTrue(cart.addShopCart(goods("10012", "15.00", "3", 0))); // 0 puts one in
		assertTrue(cart.addShopCart(goods("10012", "15.00", "3", 2)));
		assertFalse(cart.addShopCart(goods("10012", "15.00", "3", 0)));
		assertFalse(cart.addShopCart(goods("10013", "4.00", "2", 3)));
		assertTrue(cart.addShopCart(goods("10001", "2.00", "", 5)));
		assertTrue(cart.addShopCart(goods("10001", "2.00", "", 50)));
		// 58 = 3 of 10012 + 55 of 10001. For 10012, the first add puts in 1 and the second adds 2;
		// the third add would exceed stock 3 and is refused. 10013 asks for 3 against a stock of 2
		// and is refused. 10001 gets 5 + 50 because a blank stock sets no limit.
		assertEquals(58, cart.getCartGoodsCount());

		// a detail's goods cost its first spec's price
		GoodsInfo detail = new GoodsInfo();
		detail.goods_id = "10022";
		detail.goodsSpecs = new GoodsInfo.GoodsSpec[] { new GoodsInfo.GoodsSpec() };
		detail.goodsSpecs[0].spec_id = "1002201";
		detail.goodsSpecs[0].price = "6.80";
		assertTrue(cart.addShopCart(detail));
		// The detail's line takes the spec_id of its first spec.
		assertEquals("1002201", cart.getGoods().get(cart.getGoods().indexOf(detail)).spec_id);
		// 3 × 15.00 + 55 × 2.00 + 6.80 for the detail = 161.8.
		assertEquals(3 * 15 + 55 * 2 + 6.8f, cart.getTotalFee(), 0.001);

		// A probe carrying only the id 10012 finds the cart's line, and that line's own object is
		// kept.
		Goods jerky = cart.getGoods().get(cart.getGoods().indexOf(goods("10012", null, null, 0)));
		cart.removeGoods("10012");
		// Removal sets the count to 0 on the object held by the cart.
		assertEquals(0, jerky.count);
		// 56 = 58 + 1 for the detail − 3 for the removed 10012.
		assertEquals(56, cart.getCartGoodsCount());
		cart.clear();
		assertEquals(0, cart.getCartGoodsCount());
	}

	@Test
	public void aPromotionsPriceCountsAndAGoodsWithoutAPriceAddsNothing() {
		Goods promoted = goods("10003", "5.00", "30", 2);
		promoted.is_promote = "1";
		promoted.promote_price = "4.50";
		cart.addShopCart(promoted);
		cart.addShopCart(goods("10004", "", "90", 3));
		cart.addShopCart(goods("10005", "3.00", "50", 1));
		assertEquals(6, cart.getCartGoodsCount());
		// 2 × 4.50 promote price + 1 × 3.00 = 12.00. The 3 units of 10004, which has a blank
		// price, add to the count (2 + 3 + 1 = 6) but not to the fee.
		assertEquals(12.0f, cart.getTotalFee(), 0.001);
	}

	@Test
	public void aGoodsOutOfStockStaysOutOfTheCart() {
		// A stock of "0" refuses even the single unit that a count of 0 stands for.
		assertFalse(cart.addShopCart(goods("10014", "3.00", "0", 0)));
		assertEquals(0, cart.getCartGoodsCount());
	}

	private static Goods goods(String id, String price, String stock, int count) {
		Goods g = new Goods();
		g.goods_id = id;
		g.price = price;
		g.stock = stock;
		g.count = count;
		return g;
	}
}
