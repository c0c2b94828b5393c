/*
 * Places twelve orders through placeOrder: one take-away and eleven dine-in, the last paid with
 * option 2. The dine-in list is expected to show ten a page, newest first, with only the newest
 * marked for Alipay. It must reach eleven after one scroll, so the take-away is never listed. The
 * newest order's detail must show its number, restaurant, two dish lines and amount, dial the
 * store and open the restaurant detail.
 */
package com.garvalin.mobilejet.hotel.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.hotel.HotelTestBase;

import org.junit.Test;

/** My dish orders: the user's dine-in orders page by page, the pay label, an order's detail with its dishes, store and phone. */
public class MyOrderDishFragmentTest extends HotelTestBase {

	@Test
	public void myDineInOrdersPageShowThePayLabelAndOpenTheirDetail() throws Exception {
		signIn();
		open();
		placeOrder("2", "60007:1", "1"); // a take-away, not listed here
		for (int i = 0; i < 10; i++) {
			placeOrder("1", "60001:1", "1"); // 货到付款
		}
		// Eleven dine-in orders at ten a page give a full first page and a second page of one.
		String sn = placeOrder("1", "60001:2|60003:1", "2"); // 支付宝, the newest
		openMy(R.id.rl_my_order_dishes);
		assertEquals("我的点菜", text("myorders", R.id.tvTitle));
		ListView orders = (ListView) view("myorders", R.id.lvBookSetMeal);
		runUntil(() -> orders.getAdapter().getCount() == 10);
		// idle lets the rows lay out before getChildAt reads them.
		idle();
		// Row 0 is the newest order, paid with option 2, so its pay label shows; row 1 used option
		// 1 and hides it.
		assertEquals(View.VISIBLE, orders.getChildAt(0).findViewById(R.id.tv_alipay).getVisibility());
		assertEquals(View.GONE, orders.getChildAt(1).findViewById(R.id.tv_alipay).getVisibility());
		scrollToEnd(orders);
		runUntil(() -> orders.getAdapter().getCount() == 11);
		scrollToEnd(orders);
		assertEquals("亲！没有更多的数据了...", toast());

		orders.performItemClick(null, 0, 0);
		assertEquals(sn, text("orderDishDetail", R.id.tv_order_sn));
		assertEquals("天河粤海酒家", text("orderDishDetail", R.id.tv_hotel_name));
		assertEquals("天河路88号", text("orderDishDetail", R.id.tv_hotel_address));
		LinearLayout dishes = (LinearLayout) view("orderDishDetail", R.id.ll_order_dish_lst);
		assertEquals(2, dishes.getChildCount());
		assertEquals("白切鸡", ((TextView) dishes.getChildAt(0).findViewById(R.id.tv_dish_name)).getText().toString());
		assertEquals("2", ((TextView) dishes.getChildAt(0).findViewById(R.id.tv_dish_num)).getText().toString());
		assertEquals("134.0", text("orderDishDetail", R.id.tv_dish_amount));
		view("orderDishDetail", R.id.ll_store_tel).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:020-85551001"), dial.getData());
		view("orderDishDetail", R.id.rl_store_name).performClick();
		runUntil(() -> "天河粤海酒家".equals(text("hotelDetailFragment", R.id.hotel_fullname)));
	}
}
