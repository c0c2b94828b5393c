/*
 * Adds a favourite restaurant for the signed-in user, opens the restaurant module, leaves it on a
 * sub-page and opens it again, then walks through the tabs and Back. HotelMemData holds the
 * favourites and the list of shown page tags that Back pops; both are checked after each step.
 * Back from the second tab returns to home, from a sub-page to the page below it, and from home
 * finishes the activity.
 */
package com.garvalin.mobilejet.hotel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TabHost;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.hotel.HotelTestBase;
import com.garvalin.mobilejet.hotel.service.HotelMemData;

import java.util.Arrays;

import org.junit.Test;

/** The module host: two tabs, sub-pages on the tag list, Back, the favourites of a signed-in user. */
public class HotelActivityTest extends HotelTestBase {

	@Test
	public void tabsSubPagesAndBackLeadHomeAndOut() throws Exception {
		signIn();
		// The result code is checked so the favourite is on the server before the module starts
		// and loads favourites.
		assertEquals("208", DataService.addFavorite(USER_ID, "5002", null, "3").getResultCode());
		open();
		view("home", R.id.rl_diancai).performClick();
		page("list");
		closeModule(); // left on a sub-page: the next start begins at home all the same
		open();
		runUntil(() -> HotelMemData.getInstance().myCollect.containHotel("5002"));
		// Only restaurant 5002 was added, so 5001 must not be among the favourites.
		assertFalse(HotelMemData.getInstance().myCollect.containHotel("5001"));

		TabHost tabs = (TabHost) hotel.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(1);
		assertTrue(page("more").isVisible());
		// Switching tabs hides home without removing it.
		assertFalse(hotel.getSupportFragmentManager().findFragmentByTag("home").isVisible());
		back();
		assertEquals(0, tabs.getCurrentTab());
		assertTrue(page("home").isVisible());

		view("home", R.id.btn_rightfunc).performClick();
		page("searchFragment");
		assertEquals(View.GONE, hotel.findViewById(android.R.id.tabs).getVisibility());
		// The tag list keeps the order in which pages were shown: the two tab pages first, the
		// search page on top.
		assertEquals(Arrays.asList("more", "home", "searchFragment"), HotelMemData.getInstance().fragmentTagLst);
		back();
		assertTrue(page("home").isVisible());
		assertFalse(hotel.getSupportFragmentManager().findFragmentByTag("searchFragment").isAdded());
		assertEquals(Arrays.asList("more", "home"), HotelMemData.getInstance().fragmentTagLst);
		assertEquals(View.VISIBLE, hotel.findViewById(android.R.id.tabs).getVisibility());
		assertFalse(hotel.isFinishing());

		// With only the tab pages left, Back from home finishes the activity.
		back();
		assertTrue(hotel.isFinishing());
	}
}
