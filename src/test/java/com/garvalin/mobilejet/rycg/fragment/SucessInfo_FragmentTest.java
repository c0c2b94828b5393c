/*
 * Places an order for the signed-in user through the shop's checkout screen with the second
 * payment option and confirms the dialog. It then follows the success screen: the payment that
 * starts at once and the one started again from its button both end in the cancel toast. The
 * feedback button opens this user's feedback page, and the orders button lists the order as
 * unpaid. ShopTestBase's helpers drive the shop activity and wait on its background work.
 */
package com.garvalin.mobilejet.rycg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.UserProtocol;
import com.garvalin.mobilejet.rycg.ShopTestBase;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;
import com.garvalin.mobilejet.service.DataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The order placed with online payment: paying at once and again through the Alipay stand-in, which leaves it unpaid; 我有话说. */
public class SucessInfo_FragmentTest extends ShopTestBase {

	@Test
	public void anOnlineOrderIsPaidForAtOnceStaysUnpaidAndLeadsToMyOrders() throws Exception {
		signIn();
		DataService.addCart(USER_ID, "401", "2", app); // 53.60, no fee
		SxsgActivity shop = openShop(1);
		View check = checkout(shop);
		choose(check, R.id.getdeliverytime, 0);
		choose(check, R.id.paymentwaylayout, 1); // 支付宝
		check.findViewById(R.id.btnSubmitOrder).performClick();
		press(DialogInterface.BUTTON_POSITIVE);

		View placed = shown(shop, "secussinfo").getView();
		assertEquals("￥53.60", text(placed, R.id.orderCost));
		// Payment starts by itself once the success screen shows, so the first cancel toast comes
		// without any tap.
		runUntil(() -> ShadowToast.showedToast("付款失败:用户中途取消"));
		assertEquals("在线支付", text(placed, R.id.btn_yuding));
		// Clearing the toasts keeps the next wait from passing on the toast that is already shown.
		ShadowToast.reset();
		placed.findViewById(R.id.btn_yuding).performClick();
		runUntil(() -> ShadowToast.showedToast("付款失败:用户中途取消"));

		placed.findViewById(R.id.btn_about).performClick(); // 我有话说: the feedback page for this user
		UserProtocol feedback = Robolectric.buildActivity(UserProtocol.class, nextStarted()).setup().get();
		String html = loadedPage((WebView) feedback.findViewById(R.id.wv_protocol));
		assertTrue(html, html.contains("我有话说") && html.contains("用户 " + USER_ID));

		assertEquals("查看订单", text(placed, R.id.btn_jixu));
		placed.findViewById(R.id.btn_jixu).performClick();
		ListView orders = rows(shown(shop, "myorders").getView(), R.id.lvOrders, 1);
		assertEquals("RY0003-1", rowText(orders, 0, R.id.tv_newsuborder_sn));
		assertEquals("未支付", rowText(orders, 0, R.id.tv_newsuborder_orderPaymentStatus));
	}
}
