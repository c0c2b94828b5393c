/*
 * A signed-in user with no bookings first sees the empty view, whose button returns to home. The
 * test then books three restaurants through DataService directly and reopens the bookings to check
 * paging: two rows first, three items after scrolling to the end. The first row is 5002's
 * restaurant, the last one booked, so bookings list newest first, and its contact dials that
 * restaurant.
 */
package com.garvalin.mobilejet.hotel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.hotel.HotelTestBase;
import com.garvalin.mobilejet.service.DataService;

import org.junit.Test;

/** My table bookings: none yet leads back home; then the user's bookings page by page, a row's contact dials. */
public class MyBookSeatFragmentTest extends HotelTestBase {

	@Test
	public void myBookingsPageAndTheirContactDials() throws Exception {
		signIn();
		open();
		openMy(R.id.rl_my_book_seat);
		runUntil(() -> view("myBookedSeat", R.id.llEmpty).getVisibility() == View.VISIBLE);
		view("myBookedSeat", R.id.btnToLst).performClick();
		idle();
		assertTrue(page("home").isVisible());

		// Seconds since the epoch plus 3600, as a string, so the booking time lies an hour in the
		// future.
		String inAnHour = String.valueOf(System.currentTimeMillis() / 1000 + 3600);
		for (String store : new String[] { "5001", "5004", "5002" }) {
			assertEquals("1", DataService.bookSeat(app, USER_ID, store, "张三", "1", "13800138000", inAnHour, "4", "").getResultCode());
		}
		openMy(R.id.rl_my_book_seat);
		ListView seats = (ListView) view("myBookedSeat", R.id.lvBookSeat);
		// getChildCount counts laid-out rows, here the first page of two.
		runUntil(() -> seats.getChildCount() == 2); // a page of two
		assertEquals("珠江鲜味楼", ((TextView) seats.getChildAt(0).findViewById(R.id.tv_hotelName)).getText().toString());
		assertEquals("4", ((TextView) seats.getChildAt(0).findViewById(R.id.tv_peopleQuantity)).getText().toString());
		scrollToEnd(seats);
		// The adapter count, not the child count, shows the third booking was appended.
		runUntil(() -> seats.getAdapter().getCount() == 3);

		seats.getChildAt(0).findViewById(R.id.ll_contact_container).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:020-85551002"), dial.getData());
	}
}
