/*
 * Opens a goods detail from the first home block and checks its fields, then exercises quantity,
 * cart, collect, description and reviews. Last comes the buy button, which must switch to the cart
 * tab (index 2) with the tab bar visible. The cart badge counts across the whole test: the cart
 * button adds two units, and buying with the quantity still at 2 brings it to 4.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.BmfwTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A goods' detail: its data, quantity, cart and buy, collect, its description and its reviews. */
public class GoodsDetailFragmentTest extends BmfwTestBase {

	@Test
	public void aGoodsShowsItsDetailGoesIntoTheCartIsCollectedAndOpensItsDescriptionAndReviews() throws Exception {
		signIn();
		openMall();
		homeItem(0, R.id.iv_goods1);
		View goods = goodsDetail("清泉山泉水");
		assertEquals("￥ 2.00", text(goods, R.id.tv_real_price));
		assertEquals("550ml", text(goods, R.id.tv_guige));
		assertEquals("2.50", text(goods, R.id.tv_mark_price));
		assertEquals("(2条)", text(goods, R.id.tv_usr_review));

		// With two plus clicks and one minus, the expected 2 means the field starts at 1 and each
		// click moves it by one.
		goods.findViewById(R.id.iv_plus).performClick();
		goods.findViewById(R.id.iv_plus).performClick();
		goods.findViewById(R.id.iv_decutity).performClick();
		assertEquals("2", text(goods, R.id.et_goods_number));
		goods.findViewById(R.id.btn_shop_car).performClick();
		assertEquals("成功加入购物车", ShadowToast.getTextOfLatestToast());
		// The badge is read only after idle(), so its update is expected after pending work rather
		// than inside the click.
		idle();
		assertEquals("2", cartBadge().getText().toString());

		goods.findViewById(R.id.btn_collect).performClick();
		runUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The second collect is checked without waiting, so the already-collected answer must be
		// known by the time the click returns.
		goods.findViewById(R.id.btn_collect).performClick();
		assertEquals("此商品已经在收藏列表中", ShadowToast.getTextOfLatestToast());

		goods.findViewById(R.id.rl_goods_description_layout).performClick();
		assertEquals("<p>清泉山泉水，取自深层水源。</p>", shown("goodsDescription").getArguments().getString("description"));
		back();
		shown("goodsDetailFragment");
		goods.findViewById(R.id.rl_review_layout).performClick();
		View reviews = rows(shown("userReviewLstFragment"), R.id.user_review_listview, 2).getAdapter().getView(1, null, null);
		assertEquals("价格实惠。", text(reviews, R.id.review_item_review));
		back();

		// buying adds to the cart and opens the cart tab
		shown("goodsDetailFragment");
		goods.findViewById(R.id.btn_add_cart).performClick();
		idle();
		assertEquals(2, tabHost().getCurrentTab());
		shown("cart");
		// 4 is the 2 already in the cart plus the quantity field, still at 2, added by the buy
		// button.
		assertEquals("4", cartBadge().getText().toString());
		assertEquals(View.VISIBLE, mall.findViewById(android.R.id.tabs).getVisibility());
	}
}
