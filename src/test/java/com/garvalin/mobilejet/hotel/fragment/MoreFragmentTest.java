/*
 * Without signing in, each of the four user rows on the my tab must raise the sign-in dialog.
 * Dismissing it with the negative button must leave the tab in place and add none of the user
 * pages. The hotline row must then start a dial intent for the hotline number.
 */
package com.garvalin.mobilejet.hotel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.hotel.HotelTestBase;

import org.junit.Test;

/** The "my" tab: its rows ask a signed-out user to sign in first; the hotline dials. */
public class MoreFragmentTest extends HotelTestBase {

	@Test
	public void theUsersRowsAskToSignInFirstAndTheHotlineDials() throws Exception {
		open();
		for (int row : new int[] { R.id.rl_mycollect, R.id.rl_my_order_dishes, R.id.rl_my_book_seat, R.id.rl_my_waimai }) {
			openMy(row);
			assertEquals("亲，请先登录！", shadowOf(dialog()).getMessage());
			press(DialogInterface.BUTTON_NEGATIVE); // 再逛逛
		}
		// The title still reads the tab's own, so no row navigated away.
		assertEquals("我的", text("more", R.id.tv_title));
		// Three tags cover four rows because the take-away row opens under the myorders tag as
		// well, as PaySubmitFragmentTest shows.
		for (String tag : new String[] { "mycollect", "myorders", "myBookedSeat" }) {
			assertNull(hotel.getSupportFragmentManager().findFragmentByTag(tag));
		}

		view("more", R.id.rl_hotline).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:4001234567"), dial.getData());
	}
}
