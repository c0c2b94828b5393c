/*
 * Places orders through the checkout reached from the cart, for the seeded account whose
 * server-side cart is filled first. The total adds a shipping fee of 5 only for home delivery
 * below the free-shipping limit of 38. Choosing pickup, by the choice dialog or by the radio
 * button, takes the fee off and hides the delivery time. Home delivery needs a time before
 * submitting, the order is sent after a confirm dialog, and the placed page follows with the cart
 * emptied on the server.
 */
package com.garvalin.mobilejet.rycg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.rycg.ShopTestBase;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;
import com.garvalin.mobilejet.service.DataService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The checkout: address, goods, shipment, time and payment, the order made from the cart, the shipping fee. */
public class CartCheckFragmentTest extends ShopTestBase {

	@Test
	public void theCheckoutTakesATimeAndAPaymentAndPlacesTheOrderMadeFromTheCart() throws Exception {
		signIn();
		DataService.addCart(USER_ID, "101", "2", app);
		DataService.addCart(USER_ID, "102", "1", app);
		SxsgActivity shop = openShop(1);
		View check = checkout(shop);
		runUntil(() -> "天河花园3栋1201".equals(text(check, R.id.addressinfo)));
		assertEquals("张三", text(check, R.id.consignee));
		assertEquals(2, ((ViewGroup) check.findViewById(R.id.layoutlist)).getChildCount());
		assertEquals("送货上门", text(check, R.id.deliveryinfotext));
		assertEquals("￥23.10", text(check, R.id.tvGoodsAmount)); // 18.10 and the fee of 5 below the limit of 38

		check.findViewById(R.id.btnSubmitOrder).performClick();
		// Without a delivery time the submit is refused at once with a toast, and no order is
		// made.
		assertEquals("请先选择配送时间", ShadowToast.getTextOfLatestToast());
		// Item 1 is the second time slot; the chosen text is the slot followed by a bracketed
		// part.
		choose(check, R.id.getdeliverytime, 1);
		assertTrue(text(check, R.id.deliverytimetext).startsWith("14:00-18:00("));
		choose(check, R.id.paymentwaylayout, 0);
		assertEquals("货到付款", text(check, R.id.textViewPay));
		check.findViewById(R.id.btnSubmitOrder).performClick();
		// The confirm dialog's positive button sends the order.
		press(DialogInterface.BUTTON_POSITIVE);

		View placed = shown(shop, "secussinfo").getView();
		assertEquals("RY0003", text(placed, R.id.ordernumer)); // after the account's two seeded orders
		assertEquals("￥23.10", text(placed, R.id.orderCost));
		// The ordered goods leave the server's cart, so the cart list is empty.
		assertEquals(0, com.garvalin.mobilejet.rycg.service.DataService.getCartList(app).size());
		assertEquals("继续购物", text(placed, R.id.btn_jixu)); // cash on delivery
		placed.findViewById(R.id.btn_jixu).performClick();
		// The continue button returns to the home tab.
		runUntil(() -> "home".equals(currentTab(shop)));
	}

	@Test
	public void theFeeGoesWithHomeDeliveryBelowTheLimitOnly() throws Exception {
		signIn();
		DataService.addCart(USER_ID, "102", "1", app); // 4.50
		SxsgActivity shop = openShop(1);
		View check = checkout(shop);
		// 9.50 is the 4.50 line plus the fee of 5, since home delivery is the default shipment.
		assertEquals("￥9.50", text(check, R.id.tvGoodsAmount));
		choose(check, R.id.rshipment, 1); // 上门自提: no fee, no time
		assertEquals("￥4.50", text(check, R.id.tvGoodsAmount));
		assertEquals(View.GONE, check.findViewById(R.id.deliverylayout).getVisibility());
		choose(check, R.id.paymentwaylayout, 0);
		check.findViewById(R.id.btnSubmitOrder).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("￥4.50", text(shown(shop, "secussinfo").getView(), R.id.orderCost));

		// A line of 59.00 added while the shop is open shows once the cart tab reloads; above the
		// limit of 38 the free-shipping note hides.
		DataService.addCart(USER_ID, "501", "1", app); // 59.00, above the limit
		View cart = openTab(shop, "cart");
		runUntil(() -> "￥59.00".equals(text(cart.findViewById(R.id.rl_cart_merchant_bottom), R.id.price)));
		assertEquals(View.GONE, cart.findViewById(R.id.notes_text).getVisibility());
		View again = checkout(shop);
		assertEquals("￥59.00", text(again, R.id.tvGoodsAmount));
		// Above the limit the fee row is hidden and the total is the goods alone.
		assertEquals(View.GONE, again.findViewById(R.id.shipfeelayout).getVisibility());
	}

	@Test
	public void pickupChosenByItsRadioButtonDropsTheFeeAndAsksNoDeliveryTime() throws Exception {
		signIn();
		DataService.addCart(USER_ID, "102", "1", app); // 4.50
		SxsgActivity shop = openShop(1);
		View check = checkout(shop);
		assertEquals("￥9.50", text(check, R.id.tvGoodsAmount));
		check.findViewById(R.id.rdgPayWay).findViewById(2).performClick(); // 上门自提 (shipment 2)
		// The radio button alone takes the fee off, with no dialog.
		assertEquals("￥4.50", text(check, R.id.tvGoodsAmount));
		choose(check, R.id.paymentwaylayout, 0);
		check.findViewById(R.id.btnSubmitOrder).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("￥4.50", text(shown(shop, "secussinfo").getView(), R.id.orderCost));
	}
}
