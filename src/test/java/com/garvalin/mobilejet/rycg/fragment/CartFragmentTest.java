/*
 * Works the cart tab for the seeded account, whose server-side cart holds two lines, and checks
 * the line totals and the summary total after each change. Rows are reached through views the
 * adapter builds for a position. Changes go to the server and come back before the page shows
 * them, hence the waits. The run ends by leaving to the checkout and back, then emptying the cart
 * and going home.
 */
package com.garvalin.mobilejet.rycg.fragment;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.rycg.ShopTestBase;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;
import com.garvalin.mobilejet.service.DataService;

import org.junit.Test;

/** The cart tab: its lines, +/-, delete, the total with the shipping notes, the checkout and the home button. */
public class CartFragmentTest extends ShopTestBase {

	/** The summary's total (the rows have a price of that id too). */
	private static String total(View cart) {
		return text(cart.findViewById(R.id.rl_cart_merchant_bottom), R.id.price);
	}

	@Test
	public void theCartChangesItsLinesAndTotalsThenGoesToTheCheckoutAndHome() throws Exception {
		signIn();
		DataService.addCart(USER_ID, "101", "2", app); // 6.80 each
		DataService.addCart(USER_ID, "102", "1", app); // 4.50
		SxsgActivity shop = openShop(1);
		View cart = openTab(shop, "cart");
		ListView lines = rows(cart, R.id.cart_list, 2);
		assertEquals("红富士苹果", rowText(lines, 0, R.id.goods_name));
		// The line total is quantity times unit price, 2 × 6.80 = 13.60, and the summary adds the
		// 4.50 line for 18.10.
		assertEquals("￥13.60", rowText(lines, 0, R.id.totleprice));
		assertEquals("￥18.10", total(cart));
		assertEquals("满38元免运费", text(cart, R.id.notes_text)); // below the config's limit of 38
		assertEquals(View.VISIBLE, cart.findViewById(R.id.freight_text).getVisibility());

		lines.getAdapter().getView(0, null, lines).findViewById(R.id.add_num).performClick();
		runUntil(() -> "3".equals(rowText(lines, 0, R.id.goods_numbers)));
		// With three apples the total is 3 × 6.80 + 4.50 = 24.90, and the badge counts units, 3 +
		// 1 = 4.
		assertEquals("￥24.90", total(cart));
		runUntil(() -> "4".equals(cartBadge(shop).getText().toString()));
		lines.getAdapter().getView(0, null, lines).findViewById(R.id.des_num).performClick();
		runUntil(() -> "2".equals(rowText(lines, 0, R.id.goods_numbers)));
		assertEquals("￥18.10", total(cart));

		// Deleting the second line asks for confirmation; after it only the 13.60 line is left.
		lines.getAdapter().getView(1, null, lines).findViewById(R.id.delete).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		runUntil(() -> lines.getAdapter().getCount() == 1);
		assertEquals("￥13.60", total(cart));
		assertEquals("2", com.garvalin.mobilejet.rycg.service.DataService.getCartList(app).get(0).getCount()); // the server's cart

		cart.findViewById(R.id.balance).performClick();
		View check = shown(shop, "cartCheckFragment").getView();
		// Back from the checkout returns to the cart with the tab bar shown again.
		check.findViewById(R.id.btn_back).performClick();
		shown(shop, "cart");
		assertEquals(View.VISIBLE, shop.findViewById(android.R.id.tabs).getVisibility());

		lines.getAdapter().getView(0, null, lines).findViewById(R.id.delete).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// Deleting the last line swaps the list for the empty-cart view, whose button goes to the
		// home tab.
		runUntil(() -> cart.findViewById(R.id.ll_empty_cart_list).getVisibility() == View.VISIBLE);
		cart.findViewById(R.id.btn_tohome).performClick();
		runUntil(() -> "home".equals(currentTab(shop)));
	}
}
