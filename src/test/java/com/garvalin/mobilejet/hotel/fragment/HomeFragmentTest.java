/*
 * Drives the home page: it waits for the advert strip and the other-restaurants row to fill, then
 * clicks each tile and checks the title of the list page it opens. It goes back between clicks so
 * each one starts from home. The second test feeds the advert pager's own touch listener a move
 * and then a release, once as ACTION_UP and once as ACTION_CANCEL. After three seconds of
 * main-looper time it expects the pager to have advanced one page.
 */
package com.garvalin.mobilejet.hotel.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.hotel.HotelTestBase;
import com.garvalin.mobilejet.hotel.bean.LabelUrlPair;
import com.garvalin.mobilejet.widget.HorizontalListView;

import java.time.Duration;

import org.junit.Test;

/** The restaurant home: adverts, other restaurants, the list tiles and the search button. */
public class HomeFragmentTest extends HotelTestBase {

	@Test
	public void homeShowsAdvertsAndRestaurantsAndOpensListsDetailAndSearch() throws Exception {
		open();
		assertEquals("酒楼餐饮", text("home", R.id.tv_title));
		LinearLayout adDots = (LinearLayout) view("home", R.id.w_advert).findViewById(R.id.llAdvertDots);
		runUntil(() -> adDots.getChildCount() == 2); // one dot an advert
		HorizontalListView others = otherRestaurants();
		// Six entries are expected in the other-restaurants adapter; index 2 is opened further
		// down.
		assertEquals(6, others.getAdapter().getCount());

		view("home", R.id.rl_diancai).performClick();
		assertEquals("酒楼列表", text("list", R.id.tv_title));
		back();
		view("home", R.id.rl_waimai).performClick();
		assertEquals("快餐厅列表", text("list", R.id.tv_title));
		back();
		view("home", R.id.btn_seemore).performClick();
		assertEquals("酒楼列表", text("list", R.id.tv_title));
		back();

		// The label of the third entry is checked before it is opened, so the name asserted on the
		// detail belongs to id 5003.
		assertEquals("5003", ((LabelUrlPair) others.getAdapter().getItem(2)).getLabel());
		openDetail(2, "蜀香川菜馆");
		back();

		view("home", R.id.btn_rightfunc).performClick();
		page("searchFragment");
	}

	@Test
	public void theAdvertsMoveOnAgainAfterADragIsReleasedOrCancelled() throws Exception {
		open();
		LinearLayout adDots = (LinearLayout) view("home", R.id.w_advert).findViewById(R.id.llAdvertDots);
		runUntil(() -> adDots.getChildCount() == 2);
		ViewPager pager = (ViewPager) view("home", R.id.w_advert).findViewById(R.id.vpAdvertImgs);
		View.OnTouchListener touch = shadowOf(pager).getOnTouchListener();
		for (int release : new int[] { MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL }) {
			// The expected page is read afresh each round, so the ACTION_CANCEL pass checks one
			// step beyond wherever the ACTION_UP pass left the pager.
			int shown = pager.getCurrentItem();
			touch.onTouch(pager, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
			touch.onTouch(pager, MotionEvent.obtain(0, 0, release, 10, 10, 0));
			// Advancing the main looper by three seconds lets anything posted with a delay after
			// the release run; the assertion demands exactly one step in that time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals(shown + 1, pager.getCurrentItem());
		}
	}
}
