/*
 * Checks checkout from the mall's cart. The first test puts goods of two stores in the cart, sets
 * a note and a delivery time and confirms. It expects one order per store, an emptied cart, a
 * hidden badge and the my-orders tab. The second does the same from a store's own layout, where my
 * orders is a different tab. The third sends a line with no store and expects the refusal shown
 * and the cart kept.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.BmfwTestBase;
import com.garvalin.mobilejet.bmfw.bean.Goods;
import com.garvalin.mobilejet.bmfw.bean.Order;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** The checkout: lines, count and amount, note, delivery time, and the order placed per store, or refused. */
public class CartCheckFragmentTest extends BmfwTestBase {

	@Test
	public void goodsOfTwoStoresBecomeTwoOrdersTheCartEmptiesAndMyOrdersOpen() throws Exception {
		signIn();
		openMall();
		homeItem(0, R.id.iv_goods1);
		// One water, added from the detail of the home's first item.
		goodsDetail("清泉山泉水").findViewById(R.id.btn_shop_car).performClick();
		back();
		homeItem(1, R.id.iv_goods2);
		View apples = goodsDetail("红富士苹果");
		// Plus before adding makes two apples, so 1 water + 2 apples gives the count 3.
		apples.findViewById(R.id.iv_plus).performClick();
		apples.findViewById(R.id.btn_add_cart).performClick();
		idle();
		shown("cart").getView().findViewById(R.id.btnCheck).performClick();
		View check = shown("cartCheckFragment").getView();
		rows(shown("cartCheckFragment"), R.id.lvGoodsLst, 2);
		assertEquals("3", text(check, R.id.tvGoodsCount));
		// 15.60 = 2.00 for the water + 2 × 6.80 for the apples; the two orders later carry 2.00
		// and 13.60.
		assertEquals("15.60", text(check, R.id.tvGoodsAmount));

		check.findViewById(R.id.btnComment).performClick();
		assertEquals(View.VISIBLE, check.findViewById(R.id.noteLayout).getVisibility());
		((EditText) check.findViewById(R.id.etNote)).setText("放门口");
		check.findViewById(R.id.deliverTimeLayout).performClick();
		// Row 1 of the delivery-time list is tomorrow 11:00-13:00.
		tap((ListView) shadowOf(dialog()).getView(), 1);
		assertEquals(LocalDate.now().plusDays(1) + " 11:00-13:00", text(check, R.id.tvDeliverTime));

		check.findViewById(R.id.btnSubmitOrder).performClick();
		AlertDialog confirm = dialog();
		assertEquals("是否提交订单？", shadowOf(confirm).getMessage().toString());
		press(confirm, DialogInterface.BUTTON_POSITIVE);
		runUntil(() -> "下单成功".equals(shadowOf(dialog()).getTitle().toString()));
		// The two stores' orders may come back in either order, so both numberings are accepted.
		assertTrue(Arrays.asList("下单成功，订单号为：3,4。", "下单成功，订单号为：4,3。").contains(shadowOf(dialog()).getMessage().toString()));
		assertEquals(0, BmfwMemData.getInstance().shopCart.getCartGoodsCount());
		assertEquals(View.GONE, cartBadge().getVisibility());
		// In this layout my orders is tab 3; in a store's layout it is tab 2.
		assertEquals(3, tabHost().getCurrentTab());
		ListView orders = rows(shown("myorders"), R.id.shopping_cart_list_view, 4);
		Order first = (Order) orders.getAdapter().getItem(0), second = (Order) orders.getAdapter().getItem(1);
		// Rows 0 and 1 are matched by amount in either order.
		assertEquals(new HashSet<String>(Arrays.asList("2.00", "13.60")), new HashSet<String>(Arrays.asList(first.order_amount, second.order_amount)));
		assertEquals("未确认", first.status);
		// The tab bar, which the checkout hides, is shown again on my orders.
		assertEquals(View.VISIBLE, mall.findViewById(android.R.id.tabs).getVisibility());
	}

	@Test
	public void inAStoresLayoutTheOrdersTabOpens() throws Exception {
		signIn();
		// The type 2 banner opens a store's categories; its first category lists eight goods.
		openMallAdvert(2);
		tap(rows(shown("shopCategoryFragment"), R.id.lv_category_first, 3), 0);
		ListView goods = rows(shown("goodsLstFragment"), R.id.listView_goodslist, 8);
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.iv_shop_cart).performClick();
		tabHost().setCurrentTab(1);
		shown("cart").getView().findViewById(R.id.btnCheck).performClick();
		shown("cartCheckFragment").getView().findViewById(R.id.btnSubmitOrder).performClick();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		runUntil(() -> "下单成功".equals(shadowOf(dialog()).getTitle().toString()));
		// In a store's layout my orders is tab 2.
		assertEquals(2, tabHost().getCurrentTab());
		rows(shown("myorders"), R.id.shopping_cart_list_view, 3);
	}

	@Test
	public void aLineWithoutItsStoreIsSentAsStoreZeroAndTheRefusalIsShown() throws Exception {
		signIn();
		openMall();
		// Only the id and price are set, so the line carries no store and is sent under store 0.
		Goods water = new Goods();
		water.goods_id = "10001";
		water.price = "2.00";
		BmfwMemData.getInstance().shopCart.addShopCart(water);
		tabHost().setCurrentTab(2);
		shown("cart").getView().findViewById(R.id.btnCheck).performClick();
		shown("cartCheckFragment").getView().findViewById(R.id.btnSubmitOrder).performClick();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		runUntil(() -> "信息".equals(shadowOf(dialog()).getTitle().toString()));
		// The refusal names the line as 0:10001:1.
		assertEquals("下单失败，店铺里没有这个商品：0:10001:1", shadowOf(dialog()).getMessage().toString());
		// A refused order leaves the cart as it was.
		assertEquals(1, BmfwMemData.getInstance().shopCart.getCartGoodsCount());
	}
}
