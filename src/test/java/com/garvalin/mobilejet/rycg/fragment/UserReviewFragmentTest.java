/*
 * Signs in with one placed order, opens its detail and reviews the first item. An empty review is
 * refused by a toast, and a 3.5 rating drag shows as 4. The sent review then appears as the last
 * of three in the product's review list, with the user and 4 stars.
 */
package com.garvalin.mobilejet.rycg.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.rycg.ShopTestBase;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Writing a review from an order's detail; the review then shows in the product's review list. */
public class UserReviewFragmentTest extends ShopTestBase {

	@Test
	public void aReviewWrittenFromAnOrderShowsInTheProductsReviews() throws Exception {
		signIn();
		placeOrder("201:1", "1");
		SxsgActivity shop = openShop(1);
		ListView goods = orderDetail(shop, 1);
		// Rows are built through the adapter with no view to reuse, and the button is clicked on
		// that fresh row.
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.btn_review).performClick();
		View review = shown(shop, "userReviewFragment").getView();
		review.findViewById(R.id.btn_settings).performClick();
		assertEquals("内容不允许为空", ShadowToast.getTextOfLatestToast());

		RatingBar stars = (RatingBar) review.findViewById(R.id.rate_bar);
		// Calling the listener directly skips the bar's own stepping, so only the fragment turns
		// 3.5 into the shown 4.
		stars.getOnRatingBarChangeListener().onRatingChanged(stars, 3.5f, true); // dragged between 3 and 4
		assertEquals("4", text(review, R.id.rate_score));
		((EditText) review.findViewById(R.id.et_review)).setText("甜度高，颗颗饱满");
		review.findViewById(R.id.btn_settings).performClick();
		runUntil(() -> ShadowToast.showedToast("评论成功"));
		shown(shop, "orderDetailFragment");

		goods.getAdapter().getView(0, null, goods).findViewById(R.id.buyagin).performClick();
		View detail = shown(shop, "goodsDetailFragment").getView();
		runUntil(() -> "(3条)".equals(text(detail, R.id.tvgoods_comment)));
		detail.findViewById(R.id.reviews).performClick();
		ListView reviews = rows(shown(shop, "userReviewFragment").getView(), R.id.lv_reviews, 3);
		assertEquals("甜度高，颗颗饱满", rowText(reviews, 2, R.id.tv_review_content));
		assertEquals(USER, rowText(reviews, 2, R.id.tv_username));
		assertEquals(4f, ((RatingBar) reviews.getAdapter().getView(2, null, reviews).findViewById(R.id.rtb_user_review)).getRating(), 0);
	}
}
