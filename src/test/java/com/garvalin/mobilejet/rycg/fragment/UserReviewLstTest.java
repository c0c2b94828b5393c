/*
 * Opens a product by link and then its review list, which loads fifty rows first and the remaining
 * three when the list is scrolled to its end. A further scroll at the end only shows a toast and
 * adds no rows.
 */
package com.garvalin.mobilejet.rycg.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.rycg.ShopTestBase;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The review list of a product, paged on scroll. */
public class UserReviewLstTest extends ShopTestBase {


	@Test
	public void theReviewsRowListsTheProductsReviewsPageByPageToTheLast() throws Exception {
		SxsgActivity shop = openLink(5, "101", "红富士苹果");
		View detail = ((GoodsDetailFragment) shown(shop, "goodsDetailFragment")).getView();
		runUntil(() -> "(53条)".equals(((TextView) detail.findViewById(R.id.tvgoods_comment)).getText().toString()));
		detail.findViewById(R.id.reviews).performClick();
		View page = ((UserReviewLst) shown(shop, "userReviewFragment")).getView();
		ListView reviews = rows(page, R.id.lv_reviews, 50);
		assertEquals("李四", rowText(reviews, 0, R.id.tv_username));
		assertEquals("很新鲜，很甜", rowText(reviews, 0, R.id.tv_review_content));

		scrollToEnd(reviews);
		// 50 rows from the first page plus 3 from the second give 53; row 49 ends the first page
		// and row 50 begins the second.
		runUntil(() -> reviews.getAdapter().getCount() == 53);
		assertEquals("当天就送到了，点赞", rowText(reviews, 49, R.id.tv_review_content)); // no row twice
		assertEquals("很新鲜，很甜", rowText(reviews, 50, R.id.tv_review_content));
		scrollToEnd(reviews);
		assertEquals("亲，没有更多的订单了！！", ShadowToast.getTextOfLatestToast());
		assertEquals(53, reviews.getAdapter().getCount());
	}
}
