package com.garvalin.mobilejet.hotel.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.hotel.HotelTestBase;
import com.garvalin.mobilejet.hotel.bean.LabelUrlPair;
import com.garvalin.mobilejet.widget.HorizontalListView;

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

		assertEquals("5003", ((LabelUrlPair) others.getAdapter().getItem(2)).getLabel());
		openDetail(2, "蜀香川菜馆");
		back();

		view("home", R.id.btn_rightfunc).performClick();
		page("searchFragment");
	}
}
