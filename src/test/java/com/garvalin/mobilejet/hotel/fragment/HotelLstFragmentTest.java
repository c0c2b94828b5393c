/*
 * Exercises the restaurant list opened from the dine-in tile: the first page holds two rows,
 * scrolling to the end appends the next two, and a further scroll only toasts that nothing is
 * left. Picking the first dish-style option reloads the list to its filtered first page, and the
 * next scroll must keep that filter. The second test checks the same after the price dropdown is
 * opened and closed without a pick. labels turns the adapter's rows into ids for whole-list
 * comparisons.
 */
package com.garvalin.mobilejet.hotel.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.hotel.HotelTestBase;
import com.garvalin.mobilejet.hotel.bean.FilterData;
import com.garvalin.mobilejet.hotel.bean.HotelBasicInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The restaurant list: pages on scroll with and without a filter, the filters, a row opens the detail. */
public class HotelLstFragmentTest extends HotelTestBase {

	@Test
	public void listPagesOnScrollWithAndWithoutAFilterAndOpensTheDetail() throws Exception {
		open();
		view("home", R.id.rl_diancai).performClick();
		ListView list = (ListView) view("list", R.id.lv_hotel_lst);
		// Two rows make a page here, so four items after one scroll means the second page was
		// appended to the first.
		runUntil(() -> list.getCount() == 2);
		scrollToEnd(list);
		runUntil(() -> list.getCount() == 4);
		assertEquals(Arrays.asList("5001", "5002", "5003", "5004"), labels(list));
		scrollToEnd(list);
		assertEquals("亲！没有更多的数据了...", toast());

		view("list", R.id.rl_dish_style_filter).performClick();
		// The dropdown is a popup window, found as the latest one the shadow app saw; its options
		// arrive later, hence the wait.
		ListView options = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_filter_lst);
		runUntil(() -> options.getCount() == 2);
		assertEquals("粤菜", ((FilterData) options.getAdapter().getItem(0)).getLabel());
		options.performItemClick(null, 0, 0);
		// Filtered, the first page is 5001 and 5002 and the next adds only 5004, leaving out 5003,
		// which the unfiltered list had.
		runUntil(() -> labels(list).equals(Arrays.asList("5001", "5002")));
		scrollToEnd(list);
		runUntil(() -> labels(list).equals(Arrays.asList("5001", "5002", "5004")));

		// Position 2 is the third filtered row, 5004, whose detail name is checked.
		list.performItemClick(null, 2, 2);
		runUntil(() -> "花园海鲜酒楼".equals(text("hotelDetailFragment", R.id.hotel_fullname)));
	}

	@Test
	public void aDropdownOpenedAndClosedWithoutAPickKeepsTheFilterOfTheNextPage() throws Exception {
		open();
		view("home", R.id.rl_diancai).performClick();
		ListView list = (ListView) view("list", R.id.lv_hotel_lst);
		runUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the list and the filter options are in
		view("list", R.id.rl_dish_style_filter).performClick();
		ListView options = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_filter_lst);
		runUntil(() -> options.getCount() == 2);
		options.performItemClick(null, 0, 0); // 粤菜
		runUntil(() -> labels(list).equals(Arrays.asList("5001", "5002")));

		view("list", R.id.rl_price_filter).performClick(); // opened ...
		view("list", R.id.rl_price_filter).performClick(); // ... and closed again
		// The expected list leaves out 5003, so the appended page must still be the dish-style
		// filtered one.
		scrollToEnd(list);
		runUntil(() -> labels(list).equals(Arrays.asList("5001", "5002", "5004")));
	}

	/**
	 * Collects each adapter item's label in order over list.getCount() items; the cast assumes
	 * every item is a HotelBasicInfo.
	 */
	private static List<String> labels(ListView list) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			labels.add(((HotelBasicInfo) list.getAdapter().getItem(i)).getLabel());
		}
		return labels;
	}
}
