/*
 * Covers two ways into the pay page. The first places a dine-in order from the menu and chooses to
 * prepay in the dialog that follows. It checks the pay page shows the new order and its deposit,
 * the cart page is gone, and the cart is emptied in memory and in shared preferences. Paying
 * leaves the page open with the order still first in the list. The second opens an online
 * take-away from my take-aways by its pay label; with PaidAliPay shadowing AliPay, the pay page
 * closes back onto that list.
 */
package com.garvalin.mobilejet.hotel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.android.app.sdk.AliPay;
import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.hotel.HotelTestBase;
import com.garvalin.mobilejet.hotel.service.HotelMemData;
import com.garvalin.mobilejet.service.DataService;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** The pay page: the deposit right after the order, or an unpaid online order from my orders; Alipay's answer. */
public class PaySubmitFragmentTest extends HotelTestBase {

	/** For these tests only: an Alipay client that answers paid (the stand-in in stubs/sdk answers unpaid). */
	@Implements(AliPay.class)
	public static class PaidAliPay {
		/**
		 * Replaces AliPay.pay only in a test that names this class among its shadows; the reply
		 * wraps the order info unchanged, with status 9000.
		 */
		@Implementation
		protected String pay(String orderInfo) {
			// resultStatus 9000 is Alipay's success code, which the second test relies on to see
			// the pay page close.
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
	}

	@Test
	public void theDepositPaidNowIsLeftUnpaidByTheStandIn() throws Exception {
		signIn();
		open();
		openDetail(0, "天河粤海酒家");
		openMenu(R.id.rl_dine_diancai, 3);
		addDish(0, 1); // 白切鸡
		view("dishLstFragment", R.id.btnSelectOk).performClick();
		((EditText) view("cartCheckFragment", R.id.etNums)).setText("2");
		// The count and the arrival time, a year ahead, are both set before the order is
		// submitted.
		pickTimeAYearAhead(view("cartCheckFragment", R.id.rlReachTime), R.id.btnOk);
		view("cartCheckFragment", R.id.btnSubmitOrder).performClick();
		press(DialogInterface.BUTTON_POSITIVE); // 提交
		// The prepay dialog appears only once the order returns, so the test waits for its
		// negative button to read the prepay label before pressing it.
		runUntil(() -> "现在预付".contentEquals(dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText()));
		press(DialogInterface.BUTTON_NEGATIVE);

		// The order number is read from the server list, taking its first entry as the order just
		// placed; the same call is repeated after paying.
		String sn = DataService.getBookedSetMealLst(app, USER_ID, "1", "0", "1", "10").getBookedSetMealLst().get(0).getOrderSN();
		assertEquals(sn, text("submitPay", R.id.order_sn));
		// The pay page shows the deposit for this order, 50.0, not a dish total.
		assertEquals("50.0", text("submitPay", R.id.price));
		assertFalse(hotel.getSupportFragmentManager().findFragmentByTag("cartCheckFragment").isAdded());
		View menuBar = hotel.getSupportFragmentManager().findFragmentByTag("dishLstFragment").getView().findViewById(R.id.llSelectOk);
		runUntil(() -> menuBar.getVisibility() == View.GONE); // the menu under it reloaded with an empty cart
		assertEquals(0, HotelMemData.getInstance().shopCart.getCartDishCount("5001"));
		// The saved cart is keyed by user id and store id, so null here means the entry for 5001
		// is gone.
		assertNull(app.getSharedPreferences("cartDishList", Context.MODE_PRIVATE).getString(USER_ID + "_5001", null));

		view("submitPay", R.id.btn_submit).performClick();
		// The progress dialog is captured right after the click so the wait below tracks that
		// dialog and not a later one.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		runUntil(() -> !progress.isShowing());
		assertTrue(page("submitPay").isVisible());
		assertEquals(sn, DataService.getBookedSetMealLst(app, USER_ID, "1", "0", "1", "10").getBookedSetMealLst().get(0).getOrderSN());
	}

	/**
	 * The shadow takes effect on AliPay only if Robolectric instruments its package, hence
	 * instrumentedPackages.
	 */
	@Test
	@Config(shadows = PaidAliPay.class, instrumentedPackages = "com.alipay.android.app.sdk")
	public void anOnlineOrderPaidFromMyTakeAwaysLeadsBackToMyTakeAways() throws Exception {
		signIn();
		open();
		String sn = placeOrder("2", "60007:2", "2"); // 蜜汁叉烧饭 ×2, 支付宝
		openMy(R.id.rl_my_waimai);
		ListView orders = (ListView) view("myorders", R.id.lvBookSetMeal);
		runUntil(() -> orders.getChildCount() == 1);
		View label = orders.getChildAt(0).findViewById(R.id.tv_alipay);
		assertEquals(View.VISIBLE, label.getVisibility());
		label.performClick();
		assertEquals(sn, text("submitPay", R.id.order_sn));
		assertEquals("44.0", text("submitPay", R.id.price)); // the order's amount

		view("submitPay", R.id.btn_submit).performClick();
		// submitPay no longer added means the page was removed once the paid reply came back.
		runUntil(() -> !hotel.getSupportFragmentManager().findFragmentByTag("submitPay").isAdded());
		assertEquals("我的外卖", text("myorders", R.id.tvTitle));
		// The title and the page not being hidden show the user landed back on take-aways.
		assertFalse(page("myorders").isHidden());
	}
}
