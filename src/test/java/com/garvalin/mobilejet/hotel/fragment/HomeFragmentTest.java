package com.garvalin.mobilejet.hotel.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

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
		assertEquals("酒楼餐饮", ((TextView) view("home", R.id.tv_title)).getText().toString());
		LinearLayout adDots = (LinearLayout) view("home", R.id.w_advert).findViewById(R.id.llAdvertDots);
		runUntil(() -> adDots.getChildCount() == 2); // one dot an advert
		HorizontalListView others = otherRestaurants();
		assertEquals(6, others.getAdapter().getCount());

		view("home", R.id.rl_diancai).performClick();
		assertEquals("酒楼列表", title("list"));
		back();
		view("home", R.id.rl_waimai).performClick();
		assertEquals("快餐厅列表", title("list"));
		back();
		view("home", R.id.btn_seemore).performClick();
		assertEquals("酒楼列表", title("list"));
		back();

		assertEquals("5003", ((LabelUrlPair) others.getAdapter().getItem(2)).getLabel());
		others.performItemClick(null, 2, 2);
		TextView name = (TextView) view("hotelDetailFragment", R.id.hotel_fullname);
		runUntil(() -> "蜀香川菜馆".equals(name.getText().toString()));
		back();

		view("home", R.id.btn_rightfunc).performClick();
		page("searchFragment");
	}

	private String title(String tag) throws Exception {
		return ((TextView) view(tag, R.id.tv_title)).getText().toString();
	}
}
