/*
 * Opens the first order's detail through firstOrder() and checks the first line's sn, name, count
 * and price and the second line's name. Adding the first line puts its count of 2 in the cart
 * badge and stores 101 as the cart goods' store id. A second tap must be refused with a toast. The
 * review button opens the review page for that goods.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.BmfwTestBase;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** An order's detail: its goods; a line goes into the cart (with its store) once; "write review" opens the review page. */
public class OrderDetailFragmentTest extends BmfwTestBase {

	@Test
	public void anOrdersLinesShowGoIntoTheCartAndOpenTheReviewPage() throws Exception {
		signIn();
		openMall();
		ListView lines = firstOrder();
		View water = lines.getAdapter().getView(0, null, lines);
		assertEquals("201409120001", text(water, R.id.order_detail_item_tv_order_sn));
		assertEquals("清泉山泉水", text(water, R.id.order_detail_item_tv_goods_name));
		assertEquals("2", text(water, R.id.order_detail_item_tv_counts));
		assertEquals("2.00", text(water, R.id.order_detail_item_tv_price));
		assertEquals("原味薯片", text(lines.getAdapter().getView(1, null, lines), R.id.order_detail_item_tv_goods_name));

		water.findViewById(R.id.order_detail_item_btn_shopcart).performClick();
		idle();
		// One click gives a badge of 2, because the line's count of 2 goes into the cart rather
		// than a single unit.
		assertEquals("2", cartBadge().getText().toString());
		assertEquals("101", BmfwMemData.getInstance().shopCart.getGoods().get(0).store_id);
		water.findViewById(R.id.order_detail_item_btn_shopcart).performClick();
		assertEquals("购物车中已存在此商品", ShadowToast.getTextOfLatestToast());

		water.findViewById(R.id.order_detail_item_btn_review).performClick();
		assertEquals("清泉山泉水", text(shown("userReviewFragment").getView(), R.id.user_review_product));
	}
}
