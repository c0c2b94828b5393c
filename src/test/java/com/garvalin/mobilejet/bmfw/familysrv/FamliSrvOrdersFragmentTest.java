/*
 * Checks my reservations by status tab. Eleven new reservations fill the unfinished tab over two
 * pages, and the finished tab holds one reservation whose detail opens and links to its service.
 * The second test switches tabs while the first tab is still loading and expects the finished tab
 * to fill anyway.
 */
package com.garvalin.mobilejet.bmfw.familysrv;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.garvalin.mobilejet.R;

import org.junit.Test;

/** My reservations: three status tabs with their counts and pages, a reservation's detail. */
public class FamliSrvOrdersFragmentTest extends FamilySrvTestBase {

	@Test
	public void reservationsShowByStatusPageByPageWithTheirCountsAndOpenTheirDetail() throws Exception {
		signIn();
		// Eleven reservations, so the unfinished tab needs a second page beyond its first ten
		// rows.
		reserve(11);
		Fragment orders = openMyReservations();
		ListView unfinished = rows(orders, R.id.lv_my_orders_0, 10);
		assertEquals("11", text(orders.getView(), R.id.tv_count_0));
		// The one finished reservation is already in the server's data, not one made here.
		assertEquals("1", text(orders.getView(), R.id.tv_count_1));
		assertEquals("0", text(orders.getView(), R.id.tv_count_2));
		View newest = unfinished.getAdapter().getView(0, null, unfinished);
		// Newest first. The finished one is FS000001, so the eleven made here run from FS000002 to
		// FS000012.
		assertEquals("FS000012", text(newest, R.id.tv_order_sn));
		assertEquals("待上门", text(newest, R.id.tv_order_status));
		assertEquals("80.00", text(newest, R.id.tv_amount));
		scrollToEnd(unfinished);
		// The eleventh arrives on the second page after the scroll.
		runUntil(() -> unfinished.getAdapter().getCount() == 11);

		orders.getView().findViewById(R.id.rl_status_1).performClick();
		ListView finished = rows(orders, R.id.lv_my_orders_1, 1);
		// Switching tabs hides the previous tab's list.
		assertEquals(View.GONE, unfinished.getVisibility());
		tap(finished, 0);
		View detail = page("orderDetailFragment").getView();
		runUntil(() -> "FS000001".equals(text(detail, R.id.tv_order_sn)));
		assertEquals("油烟机清洗（标准）", text(detail, R.id.tv_order_goods_name));
		assertEquals("已完成", text(detail, R.id.tv_status_desc));
		assertEquals("2014-09-20 10:00", text(detail, R.id.tv_arrive_time));
		assertEquals("2014-09-20 11:30", text(detail, R.id.tv_finsh_time));
		assertEquals("张三", text(detail, R.id.tv_contact_name));
		// A finished reservation shows no cancel button.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_cancel_order).getVisibility());

		// The goods-name row opens the service's detail, priced 150.00.
		detail.findViewById(R.id.rl_goods_name).performClick();
		View service = page("goodsDetailFragment").getView();
		runUntil(() -> "150.00".equals(text(service, R.id.tvRealPrice)));
	}

	@Test
	public void aTabTappedWhileTheFirstTabStillLoadsShowsItsReservations() throws Exception {
		signIn();
		openHomeService().findViewById(R.id.rlToMyOrders).performClick();
		// Unlike page(), this waits for no load, so the tab tap below lands while the unfinished
		// tab may still be loading.
		familySrv.getSupportFragmentManager().executePendingTransactions(); // the first tab's load is on its way
		Fragment orders = familySrv.getSupportFragmentManager().findFragmentByTag("myorders");
		orders.getView().findViewById(R.id.rl_status_1).performClick();
		rows(orders, R.id.lv_my_orders_1, 1); // the seeded finished reservation
	}
}
