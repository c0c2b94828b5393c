/*
 * An empty search only toasts a prompt. Searching one character lists two results, a restaurant
 * then a dish, and tapping each opens its page: the restaurant detail by full name and the dish
 * detail by title. back() between the taps returns to the results, so the second item is still
 * there to click.
 */
package com.garvalin.mobilejet.hotel.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.hotel.HotelTestBase;
import com.garvalin.mobilejet.hotel.bean.HotelSearchResult;

import org.junit.Test;

/** Search by keyword in the user's community; a restaurant opens its detail, a dish its dish detail. */
public class SearchFragmentTest extends HotelTestBase {

	@Test
	public void keywordFindsRestaurantsAndDishesOfTheCommunity() throws Exception {
		open();
		view("home", R.id.btn_rightfunc).performClick();
		view("searchFragment", R.id.btnSearch).performClick();
		assertEquals("请输入搜索关键字", toast());

		((EditText) view("searchFragment", R.id.etSearchInput)).setText("川");
		view("searchFragment", R.id.btnSearch).performClick();
		ListView results = (ListView) view("searchFragment", R.id.lvResult);
		runUntil(() -> results.getAdapter().getCount() == 2); // not those of 骏景花园
		assertEquals("蜀香川菜馆", name(results, 0));
		assertEquals("川味回锅肉", name(results, 1));

		results.performItemClick(null, 0, 0);
		runUntil(() -> "蜀香川菜馆".equals(text("hotelDetailFragment", R.id.hotel_fullname)));
		back();
		results.performItemClick(null, 1, 1);
		runUntil(() -> "川味回锅肉".equals(text("dishDetailFragment", R.id.goods_detail_tv_title)));
	}

	/**
	 * Reads a result's name straight from the adapter, so no laid-out row is needed; the cast
	 * assumes a HotelSearchResult.
	 */
	private static String name(ListView results, int position) {
		return ((HotelSearchResult) results.getAdapter().getItem(position)).getName();
	}
}
