/*
 * Follows a review from the first order's detail to the goods' review list. The form refuses an
 * empty text with a toast, accepts a written one and returns to the order detail. From the home
 * tab, the goods' review count then reads three, and the list's last entry is the new review under
 * the signed-in user.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.ReviewBean;
import com.garvalin.mobilejet.bmfw.BmfwTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Writing a review of an ordered goods: an empty one is refused, a written one shows in the goods' reviews. */
public class UserReviewFragmentTest extends BmfwTestBase {

	@Test
	public void aReviewWrittenFromAnOrderShowsInTheGoodsReviews() throws Exception {
		signIn();
		openMall();
		ListView lines = firstOrder();
		// The review button is found in a row view built from the adapter for position 0, not in
		// the list's own children.
		lines.getAdapter().getView(0, null, lines).findViewById(R.id.order_detail_item_btn_review).performClick();
		View review = shown("userReviewFragment").getView();
		review.findViewById(R.id.right_btn).performClick();
		assertEquals("内容不允许为空", ShadowToast.getTextOfLatestToast());
		((EditText) review.findViewById(R.id.user_review_content)).setText("第二次买了，还是很好。");
		review.findViewById(R.id.right_btn).performClick();
		// Posting is waited on until the success toast appears; only then does the order detail
		// show again.
		runUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		shown("orderDetailFragment");

		tabHost().setCurrentTab(0);
		homeItem(0, R.id.iv_goods1);
		View goods = goodsDetail("清泉山泉水");
		assertEquals("(3条)", text(goods, R.id.tv_usr_review));
		goods.findViewById(R.id.rl_review_layout).performClick();
		ListView reviews = rows(shown("userReviewLstFragment"), R.id.user_review_listview, 3);
		// Position 2, the last of the three, is the review just written.
		ReviewBean mine = (ReviewBean) reviews.getAdapter().getItem(2);
		assertEquals("第二次买了，还是很好。", mine.getReviewContent());
		assertEquals(USER, mine.getUserName());
	}
}
