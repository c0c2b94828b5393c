/*
 * Signs in, puts two of the first dish and one of the first dim sum from the first restaurant's
 * dine-in menu into the cart, and goes to the checkout. The checkout lists two lines totalling
 * 134.0, hides the delivery address and defaults to cash on delivery; the pay way is switched
 * through a dialog. Submission is refused until a people count and a reach time are given. The
 * deposit dialog's pay-later button then opens my dishes with the new order, and the store's cart
 * is cleared in memory and in the prefs.
 */
package com.garvalin.mobilejet.hotel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.hotel.HotelTestBase;
import com.garvalin.mobilejet.hotel.bean.BookedSetMeal;
import com.garvalin.mobilejet.hotel.service.HotelMemData;
import com.garvalin.mobilejet.service.DataService;

import org.junit.Test;

/** The checkout of a dine-in order: cart lines, people, pay way, time, remark, the order placed, the deposit asked. */
public class CartCheckFragmentTest extends HotelTestBase {

	@Test
	public void aDineInOrderIsPlacedWithItsDepositLeftForLaterAndTheCartClears() throws Exception {
		signIn();
		open();
		openDetail(0, "天河粤海酒家");
		LinearLayout categories = openMenu(R.id.rl_dine_diancai, 3);
		// The first tap adds the dish and the second adds one more.
		addDish(0, 2); // 白切鸡 ×2
		categories.getChildAt(1).performClick();
		addDish(0, 1); // 水晶虾饺
		view("dishLstFragment", R.id.btnSelectOk).performClick();

		// One line per dish, not per portion: two lines for three portions.
		assertEquals(2, ((LinearLayout) view("cartCheckFragment", R.id.llCartDishLst)).getChildCount());
		assertEquals("134.0", text("cartCheckFragment", R.id.tvGoodsAmount));
		assertEquals(View.GONE, view("cartCheckFragment", R.id.llDeliveryAddr).getVisibility());
		assertEquals("货到付款", text("cartCheckFragment", R.id.tvPayWayValue));
		view("cartCheckFragment", R.id.rlPayWayValue).performClick();
		ListView ways = (ListView) dialog().findViewById(R.id.shipping_list);
		// Position 1 of the pay-way list is 支付宝.
		ways.performItemClick(null, 1, 1);
		assertEquals("支付宝", text("cartCheckFragment", R.id.tvPayWayValue));

		view("cartCheckFragment", R.id.btnSubmitOrder).performClick();
		// The checks run in order: people first, then the reach time.
		assertEquals("人数不允许为空", toast());
		((EditText) view("cartCheckFragment", R.id.etNums)).setText("4");
		view("cartCheckFragment", R.id.btnSubmitOrder).performClick();
		assertEquals("请填写到店时间", toast());
		pickTimeAYearAhead(view("cartCheckFragment", R.id.rlReachTime), R.id.btnOk);
		((EditText) view("cartCheckFragment", R.id.etNote)).setText("靠窗");
		view("cartCheckFragment", R.id.btnSubmitOrder).performClick();
		press(DialogInterface.BUTTON_POSITIVE); // 提交
		// The deposit dialog comes after the order is placed on the server; its positive button
		// reads 稍后支付.
		runUntil(() -> "稍后支付".contentEquals(dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText()));
		assertEquals("需要预先支付定金50.0", shadowOf(dialog()).getMessage());
		// Paying later leaves the deposit unpaid and opens the orders page.
		press(DialogInterface.BUTTON_POSITIVE);

		assertEquals("我的点菜", text("myorders", R.id.tvTitle));
		ListView orders = (ListView) view("myorders", R.id.lvBookSetMeal);
		runUntil(() -> orders.getAdapter().getCount() == 1);
		BookedSetMeal order = (BookedSetMeal) orders.getAdapter().getItem(0);
		// The server's amount has two decimals, unlike the checkout's 134.0.
		assertEquals("134.00", order.getOrderAmount());
		assertEquals("天河粤海酒家", order.getStoreName());
		assertEquals("4", order.getPeopleQuantity());
		assertEquals(2, order.getOrderDishLst().size());
		// The list's first order and the first order on the server's first page for this user
		// share one order number.
		assertEquals(order.getOrderSN(), DataService.getBookedSetMealLst(app, USER_ID, "1", "0", "1", "10").getBookedSetMealLst().get(0).getOrderSN());

		// Placing the order empties store 5001's cart and removes its saved text under the user's
		// key.
		assertEquals(0, HotelMemData.getInstance().shopCart.getCartDishCount("5001"));
		assertNull(app.getSharedPreferences("cartDishList", Context.MODE_PRIVATE).getString(USER_ID + "_5001", null));
		assertFalse(page("myorders").isHidden());
	}
}
