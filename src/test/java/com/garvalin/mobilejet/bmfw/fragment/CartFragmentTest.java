/*
 * Edits the cart tab's lines: a water with no known stock and a beef jerky with stock 15. They are
 * raised, capped, lowered and removed while the line fees, the total and the tab badge follow. The
 * test then opens the checkout, which hides the tab bar. The second test checks that, with nobody
 * signed in, the cart tab prompts for sign-in and the positive button starts LoginActivity for a
 * result.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.LoginActivity;
import com.garvalin.mobilejet.bmfw.BmfwTestBase;
import com.garvalin.mobilejet.bmfw.bean.Goods;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The cart tab: its lines change within stock, go away, sum up and go to the checkout; nobody signed in is asked to sign in. */
public class CartFragmentTest extends BmfwTestBase {

	@Test
	public void linesChangeWithinTheirStockAreRemovedAndSumUpAndTheCheckoutOpens() throws Exception {
		signIn();
		openMall();
		// the water from its detail, where no stock is known; the beef jerky (15 in stock) from its store's list
		homeItem(0, R.id.iv_goods1);
		goodsDetail("清泉山泉水").findViewById(R.id.btn_shop_car).performClick();
		back();
		ListView goods = storeGoods();
		// Row 11 of the store's goods list is the beef jerky.
		goods.getAdapter().getView(11, null, goods).findViewById(R.id.iv_shop_cart).performClick();
		tabHost().setCurrentTab(2);
		View cart = shown("cart").getView();
		ListView lines = rows(shown("cart"), R.id.lstcart, 2);
		View water = line(lines, "清泉山泉水"), jerky = line(lines, "牛肉干");
		// At a count of 1 the minus button is disabled.
		assertFalse(water.findViewById(R.id.ivEditCartDesencMount).isEnabled());

		assertEquals("￥ 2.00", text(water, R.id.tvEditCartGoodsFee));
		water.findViewById(R.id.ivEditCartIncreaMount).performClick();
		assertEquals("2", text(water, R.id.etEditCartGoodsMount));
		assertEquals("￥ 4.00", text(water, R.id.tvEditCartGoodsFee));
		// Fourteen taps bring the jerky from 1 to its stock of 15; the next tap is refused with a
		// toast.
		for (int i = 1; i < 15; i++) {
			jerky.findViewById(R.id.ivEditCartIncreaMount).performClick();
		}
		jerky.findViewById(R.id.ivEditCartIncreaMount).performClick();
		assertEquals("已达到最大库存", ShadowToast.getTextOfLatestToast());
		assertEquals("15", text(jerky, R.id.etEditCartGoodsMount));
		jerky.findViewById(R.id.ivEditCartDesencMount).performClick();
		// Back down to 14: 14 × 15.00 = 210.00.
		assertEquals("￥ 210.00", text(jerky, R.id.tvEditCartGoodsFee));
		// 214.00 = 210.00 + 4.00 for two waters.
		assertEquals("￥ 214.00", text(cart, R.id.tvTotalFee));
		idle();
		// After idling, the badge shows units, 14 + 2.
		assertEquals("16", cartBadge().getText().toString());

		jerky.findViewById(R.id.ivEditCartRemove).performClick();
		idle();
		// Only the water's line is left, so the total is 4.00 and the badge shows 2.
		assertEquals(1, lines.getAdapter().getCount());
		assertEquals("￥ 4.00", text(cart, R.id.tvTotalFee));
		assertEquals("2", cartBadge().getText().toString());

		cart.findViewById(R.id.btnCheck).performClick();
		assertEquals("结算", text(shown("cartCheckFragment").getView(), R.id.title));
		// Opening the checkout hides the mall's tab bar.
		assertEquals(View.GONE, mall.findViewById(android.R.id.tabs).getVisibility());
	}

	@Test
	public void nobodySignedInIsAskedToSignIn() throws Exception {
		openMall();
		tabHost().setCurrentTab(2);
		shown("cart");
		AlertDialog prompt = dialog();
		assertEquals("亲，请先登录！", shadowOf(prompt).getMessage().toString());
		press(prompt, DialogInterface.BUTTON_POSITIVE);
		// The mall activity starts LoginActivity for a result.
		assertEquals(LoginActivity.class.getName(), shadowOf(mall).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** The cart's row of the goods of this name. */
	private static View line(ListView lines, String name) {
		// Rows are found by goods name, so the test does not depend on their order.
		for (int i = 0; i < lines.getAdapter().getCount(); i++) {
			if (name.equals(((Goods) lines.getAdapter().getItem(i)).goods_name)) {
				return lines.getAdapter().getView(i, null, lines);
			}
		}
		// A missing name fails the test with the name in the message.
		throw new AssertionError(name + " not in the cart");
	}
}
