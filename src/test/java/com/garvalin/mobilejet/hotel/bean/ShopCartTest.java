/*
 * Exercises ShopCart on its own, with dishes built by a helper whose label equals the spec id.
 * Carts are kept per store id: adding a spec id again replaces its quantity, the count sums
 * quantities, and the total leaves out dishes with an empty price. Saving writes each store's cart
 * to the cartDishList prefs under a user part and the store id. Before user_id is set in the
 * prefs, that user part is "0".
 */
package com.garvalin.mobilejet.hotel.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garvalin.mobilejet.AppTestBase;

import java.util.Collections;

import org.junit.Test;

/** The cart of the menu: counts, totals, and its text in the prefs under the user's key. */
public class ShopCartTest extends AppTestBase {

	private final ShopCart cart = new ShopCart();

	@Test
	public void countsSumQuantitiesAndTotalsSkipADishWithoutAPrice() {
		cart.addShopCart("5001", dish("60001", "58.00", 2));
		cart.addShopCart("5001", dish("60003", "18.00", 1));
		cart.addShopCart("5005", dish("60007", "22.00", 1));
		cart.addShopCart("5001", dish("60001", "58.00", 1)); // a new quantity replaces the old one
		assertEquals(2, cart.getCartDishCount("5001"));
		// With 60001 replaced at quantity 1, the total is 58 + 18 = 76, and store 5005's dish is
		// not included.
		assertEquals(76.0f, cart.getTotalFee("5001"), 0);

		cart.addShopCart("5001", dish("60010", "", 3)); // 时价: no price
		// The dish without a price adds its 3 to the count, 2 + 3 = 5, but nothing to the total.
		assertEquals(5, cart.getCartDishCount("5001"));
		assertEquals(76.0f, cart.getTotalFee("5001"), 0);

		cart.addShopCart("5001", dish("60003", "18.00", 0));
		// Setting 60003 to 0 takes its 1 off the count, 5 − 1 = 4, and store 5005 is untouched.
		assertEquals(4, cart.getCartDishCount("5001"));
		assertEquals(1, cart.getCartDishCount("5005"));
	}

	@Test
	public void theSavedTextIsKeptPerUserAndStore() {
		cart.addShopCart("5001", dish("60001", "58.00", 2));
		cart.saveCartDishData(app);
		// Each saved line is specId#quantity followed by a bar.
		assertEquals("60001#2|", app.getSharedPreferences("cartDishList", Context.MODE_PRIVATE).getString("0_5001", null));
		assertEquals(Collections.singletonMap("60001", "2"), cart.loadCartDishData(app, "5001"));

		prefs.edit().putString("user_id", USER_ID).commit();
		// Nothing has been saved yet under the new user's key, so the load is empty.
		assertTrue(cart.loadCartDishData(app, "5001").isEmpty());
		cart.saveCartDishData(app);
		assertEquals(Collections.singletonMap("60001", "2"), cart.loadCartDishData(app, "5001"));
		cart.removeXMLCartDishData(app, "5001");
		// After removal, the current user's key for this store has nothing to load.
		assertTrue(cart.loadCartDishData(app, "5001").isEmpty());
	}

	private static CartDishBean dish(String specId, String price, int quantity) {
		CartDishBean dish = new CartDishBean();
		dish.setLabel(specId);
		dish.setSpecId(specId);
		dish.setPrice(price);
		dish.setQuantity(quantity);
		return dish;
	}
}
