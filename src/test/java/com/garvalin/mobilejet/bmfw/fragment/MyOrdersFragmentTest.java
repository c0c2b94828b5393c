/*
 * myOrders(n) is given the number of rows each test expects. The first test checks both rows'
 * fields and cancels the unconfirmed order through a confirm dialog. It expects the row, its
 * cancel icon and DataService's history to change, then opens the completed order's detail with
 * the tab bar hidden. The second test pauses the AsyncTask executor, so one cancel stays pending
 * while another row's cancel dialog is opened and declined. After the queued work runs, only the
 * first order may be marked cancelled.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.BmfwTestBase;
import com.garvalin.mobilejet.bmfw.bean.Order;
import com.garvalin.mobilejet.bmfw.service.DataService;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** My orders: the user's orders, newest first; an unconfirmed one is cancelled; a row opens its detail. */
public class MyOrdersFragmentTest extends BmfwTestBase {

	@Test
	public void theOrdersListNewestFirstAnUnconfirmedOneIsCancelledAndARowOpensItsDetail() throws Exception {
		signIn();
		openMall();
		ListView orders = myOrders(2);
		View unconfirmed = orders.getAdapter().getView(0, null, orders), completed = orders.getAdapter().getView(1, null, orders);
		assertEquals("201409140002", text(unconfirmed, R.id.tv_order_story_sn));
		assertEquals("6.80", text(unconfirmed, R.id.tv_amount));
		assertEquals("未确认", text(unconfirmed, R.id.tv_order_status));
		assertEquals(View.VISIBLE, unconfirmed.findViewById(R.id.iv_cancel_order).getVisibility());
		assertEquals("10.50", text(completed, R.id.tv_amount));
		assertEquals("已完成", text(completed, R.id.tv_order_status));
		assertEquals(View.GONE, completed.findViewById(R.id.iv_cancel_order).getVisibility());

		unconfirmed.findViewById(R.id.iv_cancel_order).performClick();
		assertEquals("是否取消该订单？", shadowOf(dialog()).getMessage().toString());
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		// The result comes in a new dialog whose message carries the cancelled order's number.
		runUntil(() -> "订单:201409140002 取消成功".equals(shadowOf(dialog()).getMessage().toString()));
		// The row is rebound into its old view, so the status and the hidden cancel icon are
		// checked on the same view object.
		assertEquals("已取消", text(orders.getAdapter().getView(0, unconfirmed, orders), R.id.tv_order_status));
		assertEquals(View.GONE, unconfirmed.findViewById(R.id.iv_cancel_order).getVisibility());
		assertEquals("已取消", DataService.getOrderHistory(USER_ID, null).get(0).status);

		tap(orders, 1);
		OrderDetailFragment detail = shown("orderDetailFragment");
		// The detail gets the tapped order's id and status as fragment arguments.
		assertEquals("1", detail.getArguments().getString("orderId"));
		assertEquals("已完成", detail.getArguments().getString("orderstatus"));
		assertEquals(View.GONE, mall.findViewById(android.R.id.tabs).getVisibility());
	}

	@Test
	public void aCancelMarksItsOwnOrderThoughAnotherRowWasTappedWhileItRan() throws Exception {
		signIn();
		// One extra order is placed, so three rows exist and both of the top two carry a cancel
		// icon.
		DataService.PlaceOrder(USER_ID, "101:10001:1", null, null, null, null);
		openMall();
		ListView orders = myOrders(3);
		PausedExecutorService background = new PausedExecutorService();
		// With the executor paused, the first cancel's background work is queued but not run, so
		// the second row's dialog opens while it is pending.
		ShadowPausedAsyncTask.overrideExecutor(background);
		orders.getAdapter().getView(0, null, orders).findViewById(R.id.iv_cancel_order).performClick();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		orders.getAdapter().getView(1, null, orders).findViewById(R.id.iv_cancel_order).performClick();
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		// runAll and then idle deliver the first cancel's result after the second row was touched;
		// it must land on row 0 only.
		background.runAll();
		idle();
		assertEquals("已取消", ((Order) orders.getAdapter().getItem(0)).status);
		assertEquals("未确认", ((Order) orders.getAdapter().getItem(1)).status);
	}
}
