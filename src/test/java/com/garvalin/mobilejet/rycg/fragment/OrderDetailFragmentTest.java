/*
 * Places one order and opens its detail through orderDetail, then checks the order number and the
 * first line's name, count and price. The second line's buy-again button leads to that product's
 * detail. After back, the first line's review button opens userReviewFragment for that product.
 */
package com.garvalin.mobilejet.rycg.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.rycg.ShopTestBase;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;

import org.junit.Test;

/** An order's detail from my orders: its goods, "再次购买" and "评论". */
public class OrderDetailFragmentTest extends ShopTestBase {

	@Test
	public void theDetailListsTheOrdersGoodsAndLeadsToBuyingAgainAndToAReview() throws Exception {
		signIn();
		// The goods string lists two product lines separated by "|", the first with quantity 2,
		// which row 0 shows.
		placeOrder("101:2|201:1", "1");
		SxsgActivity shop = openShop(1);
		ListView goods = orderDetail(shop, 2);
		assertEquals("RY0003-1", text(shown(shop, "orderDetailFragment").getView(), R.id.tvordersn_orderdetail_item));
		assertEquals("红富士苹果", rowText(goods, 0, R.id.tv_goods_name));
		assertEquals("2", rowText(goods, 0, R.id.tv_goods_count));
		assertEquals("6.80", rowText(goods, 0, R.id.tv_goods_price));

		goods.getAdapter().getView(1, null, goods).findViewById(R.id.buyagin).performClick();
		View detail = shown(shop, "goodsDetailFragment").getView();
		runUntil(() -> "智利车厘子".equals(text(detail, R.id.tvGoodsName)));

		// Back returns to the order detail, and the goods list captured earlier is used again for
		// the review click.
		back(shop);
		shown(shop, "orderDetailFragment");
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.btn_review).performClick();
		assertEquals("红富士苹果", text(shown(shop, "userReviewFragment").getView(), R.id.tv_goods_name));
	}
}
