/*
 * Seeds orders for the signed-in user with placeOrder before opening the shop, then reads them on
 * the my-orders page. That page has two lists: recent orders in lvOrders and older ones in
 * fifteenListView behind the filter row. The first test cancels the newest cash-on-delivery order,
 * fails an online payment and inspects an older two-part order. The second places 31 orders to
 * check that the recent list loads 30 and fetches the 31st when scrolled to the end. Two orders
 * are already seeded, so the first order placed in a test is RY0003.
 */
package com.garvalin.mobilejet.rycg.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.rycg.ShopTestBase;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My orders from the "more" tab: the last 15 days and older, cancelling, paying, paging. */
public class MyOrdersFragmentTest extends ShopTestBase {

	@Test
	public void myOrdersListRecentAndOlderOrdersCancelOneAndPayAnother() throws Exception {
		signIn();
		placeOrder("102:1", "3"); // RY0003, online
		placeOrder("401:1", "1"); // RY0004, cash on delivery
		SxsgActivity shop = openShop(1);
		more(shop, R.id.rycg_myorders_rl);
		View page = shown(shop, "myorders").getView();
		ListView recent = rows(page, R.id.lvOrders, 2);
		assertEquals("RY0004-1", rowText(recent, 0, R.id.tv_newsuborder_sn)); // newest first
		// The price line includes the 5.00 delivery fee, so of the 31.80 shown, 26.80 is for the
		// goods.
		assertEquals("31.80(含运费:5.00元)", rowText(recent, 0, R.id.tv_newsuborder_price));

		// Rows are built fresh from the adapter with a null convertView, so each check reads the
		// adapter's current data rather than a stale list child.
		View unconfirmed = recent.getAdapter().getView(0, null, recent);
		assertEquals("未确认", text(unconfirmed, R.id.tv_newsuborder_status));
		unconfirmed.findViewById(R.id.iv_cancelorder).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		runUntil(() -> "订单:RY0004-1 取消成功".equals(shadowOf(dialog()).getMessage().toString()));
		assertEquals("已取消", rowText(recent, 0, R.id.tv_newsuborder_status));
		assertEquals(View.GONE, recent.getAdapter().getView(0, null, recent).findViewById(R.id.iv_cancelorder).getVisibility());

		View online = recent.getAdapter().getView(1, null, recent);
		assertEquals("付款", text(online, R.id.btn_payforsuborder));
		online.findViewById(R.id.btn_payforsuborder).performClick();
		runUntil(() -> ShadowToast.showedToast("付款失败:用户中途取消")); // the Alipay stand-in answers unpaid
		assertEquals("未支付", rowText(recent, 1, R.id.tv_newsuborder_orderPaymentStatus));

		// Tapping the filter row brings the list of older orders into view.
		page.findViewById(R.id.rlSeatFliter).performClick();
		ListView older = rows(page, R.id.fifteenListView, 2);
		assertEquals(View.VISIBLE, older.getVisibility());
		assertEquals("RY0002-1", rowText(older, 0, R.id.tv_newsuborder_sn));
		View twoParts = older.getAdapter().getView(1, null, older);
		assertEquals("RY0001", text(twoParts, R.id.tv_neworder_bigsn)); // the big order over its two sub-orders
		assertEquals(View.VISIBLE, twoParts.findViewById(R.id.rl_bigorderinfo).getVisibility());
		assertEquals(2, ((ViewGroup) twoParts.findViewById(R.id.ll_suborders)).getChildCount());
		assertEquals("已支付", text(twoParts, R.id.tv_newsuborder_orderPaymentStatus));
	}

	@Test
	public void theLast15DaysPageByThirtyAndLeaveOlderOrdersToTheOtherList() throws Exception {
		signIn();
		// 31 orders is one more than the 30 rows expected on the first page, so the second page
		// carries exactly one.
		for (int i = 0; i < 31; i++) {
			placeOrder("118:1", "1");
		}
		SxsgActivity shop = openShop(1);
		more(shop, R.id.rycg_myorders_rl);
		View page = shown(shop, "myorders").getView();
		ListView recent = rows(page, R.id.lvOrders, 30);
		ListView older = rows(page, R.id.fifteenListView, 2); // the seeded orders of 2014
		scrollToEnd(recent);
		runUntil(() -> recent.getAdapter().getCount() == 31);
		// The list is newest first, so the last row, at index 30, is the earliest order placed
		// here, RY0003-1.
		assertEquals("RY0003-1", rowText(recent, 30, R.id.tv_newsuborder_sn));
		// The older list is untouched, because all the new orders count as recent.
		assertEquals(2, older.getAdapter().getCount());
	}
}
