/*
 * Follows one reservation from the unfinished tab, through its detail page, to its cancellation,
 * and back to my reservations. The cancelled tab is loaded once while still empty before the
 * cancel. The checks after returning therefore show the counts and lists after the cancel, not a
 * first load.
 */
package com.garvalin.mobilejet.bmfw.familysrv;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.adapter.FamilySrvOrderAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A reservation's detail: cancelled while it can be, after which my reservations list it as cancelled. */
public class FamilySrvOrderDetailFragmentTest extends FamilySrvTestBase {

	@Test
	public void anUnfinishedReservationIsCancelledAndTheListsShowItCancelled() throws Exception {
		signIn();
		reserve(1);
		Fragment orders = openMyReservations();
		ListView unfinished = rows(orders, R.id.lv_my_orders_0, 1);
		orders.getView().findViewById(R.id.rl_status_2).performClick();
		ListView cancelled = (ListView) orders.getView().findViewById(R.id.lv_my_orders_2);
		// hasNext turning false means the cancelled tab's first page has arrived with nothing in
		// it.
		runUntil(() -> !((FamilySrvOrderAdapter) cancelled.getAdapter()).hasNext()); // its first page came, empty
		orders.getView().findViewById(R.id.rl_status_0).performClick();
		tap(unfinished, 0);

		View detail = page("orderDetailFragment").getView();
		// The detail's fields fill in after a load, so the wait keys on the order number before
		// the other fields are read.
		runUntil(() -> "FS000002".equals(text(detail, R.id.tv_order_sn)));
		assertEquals("日常保洁（2小时）", text(detail, R.id.tv_order_goods_name));
		assertEquals("第1次", text(detail, R.id.tv_customer_notes));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_cancel_order).getVisibility());
		detail.findViewById(R.id.btn_cancel_order).performClick();
		// The cancel button first asks for confirmation, which the positive button gives.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		runUntil(() -> "预约已取消".equals(ShadowToast.getTextOfLatestToast()));
		runUntil(() -> "已取消".equals(text(detail, R.id.tv_status_desc)));
		assertEquals(View.GONE, detail.findViewById(R.id.btn_cancel_order).getVisibility());

		detail.findViewById(R.id.iv_back).performClick();
		page("myorders");
		// Back on the list, the counts change after the cancel: one cancelled, none unfinished.
		// The unfinished ListView kept from before empties as well.
		runUntil(() -> "1".equals(text(orders.getView(), R.id.tv_count_2)));
		assertEquals("0", text(orders.getView(), R.id.tv_count_0));
		assertEquals(0, unfinished.getCount());
		orders.getView().findViewById(R.id.rl_status_2).performClick();
		rows(orders, R.id.lv_my_orders_2, 1);
		// The cancelled tab's single row shows the cancelled status.
		assertEquals("已取消", text(cancelled.getAdapter().getView(0, null, cancelled), R.id.tv_order_status));
	}
}
