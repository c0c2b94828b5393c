/*
 * Opens restaurant details from the home row and checks the shown fields, the dial intent, the
 * favourite flow and which tiles open which page with which arguments. The favourite is clicked
 * three times in order: before signIn it must show a dialog, after it the restaurant is added, and
 * a repeat only reports it is already there. The second test stops the server before opening a
 * detail, so the page has nothing loaded, and expects the tiles to add no fragment. It then
 * restarts the server on the same port.
 */
package com.garvalin.mobilejet.hotel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.hotel.HotelTestBase;
import com.garvalin.mobilejet.hotel.bean.HotelInfo;
import com.garvalin.mobilejet.hotel.service.HotelMemData;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.stubserver.StubServer;

import java.net.URI;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The restaurant detail: what it shows, dialling, the favourite, and the tiles by the status bits. */
public class HotelDetailFragmentTest extends HotelTestBase {

	@Test
	public void detailShowsTheRestaurantDialsCollectsAndOpensItsTiles() throws Exception {
		open();
		openDetail(0, "天河粤海酒家");
		assertEquals("天河路88号", text("hotelDetailFragment", R.id.hotel_address));
		assertEquals(2, ((LinearLayout) view("hotelDetailFragment", R.id.w_hotel_advert).findViewById(R.id.llAdvertDots)).getChildCount());
		LinearLayout services = (LinearLayout) view("hotelDetailFragment", R.id.ll_hotel_support_service);
		assertEquals(2, services.getChildCount());
		// Each service row is a LinearLayout whose second child holds the label, hence the nested
		// index.
		assertEquals("免费停车", ((TextView) ((LinearLayout) services.getChildAt(0)).getChildAt(1)).getText().toString());
		WebView description = (WebView) view("hotelDetailFragment", R.id.wv_hotel_description);
		// The description reaches the WebView through loadDataWithBaseURL, so the shadow's record
		// of the last such call holds its HTML.
		assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("正宗粤菜"));

		view("hotelDetailFragment", R.id.rl_hotel_contact).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:020-85551001"), dial.getData());

		view("hotelDetailFragment", R.id.iv_hotel_collect).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // sign in first
		signIn();
		view("hotelDetailFragment", R.id.iv_hotel_collect).performClick();
		// The in-memory favourites are waited on first; the toast and the server-side list are
		// checked only once they hold 5001.
		runUntil(() -> HotelMemData.getInstance().myCollect.containHotel("5001"));
		assertEquals("收藏成功", toast());
		// Reading the server's list for this user shows the add reached the server, not just
		// memory.
		assertEquals("5001", DataService.getMallShopFavorLst(USER_ID, "1").get(0).store_id);
		view("hotelDetailFragment", R.id.iv_hotel_collect).performClick();
		assertEquals("已经收藏", toast());

		view("hotelDetailFragment", R.id.rl_dine_diancai).performClick();
		assertEquals("天河粤海酒家", detailHandedTo("dishLstFragment").getName());
		// operateType tells the tiles apart: the dine-in tile hands 1 to the dish list along with
		// the restaurant, and the take-away tile below hands 3.
		assertEquals(1, page("dishLstFragment").getArguments().getInt("operateType"));
		back();
		view("hotelDetailFragment", R.id.rl_waimai).performClick();
		assertEquals(3, page("dishLstFragment").getArguments().getInt("operateType"));
		back();
		view("hotelDetailFragment", R.id.rl_order_book).performClick();
		assertEquals("天河粤海酒家", text("bookSeatFragment", R.id.tv_page_title));
		back();
		// One back closes the booking page and the next closes the detail, so openDetail starts
		// again from home.
		back();

		openDetail(3, "花园海鲜酒楼"); // books seats only
		// For this restaurant only booking is enabled, so the two ordering tiles are expected
		// unclickable and the booking tile clickable.
		assertFalse(view("hotelDetailFragment", R.id.rl_dine_diancai).isClickable());
		assertFalse(view("hotelDetailFragment", R.id.rl_waimai).isClickable());
		assertTrue(view("hotelDetailFragment", R.id.rl_order_book).isClickable());
	}

	@Test
	public void withoutItsDetailTheTilesOpenNothing() throws Exception {
		open();
		// With the server stopped the detail request cannot succeed, so the page holds no
		// restaurant data to hand on when a tile is clicked.
		server.stop();
		otherRestaurants().performItemClick(null, 0, 0);
		page("hotelDetailFragment");
		// idle lets the failed load run its course before the tiles are clicked.
		idle();
		view("hotelDetailFragment", R.id.rl_dine_diancai).performClick();
		view("hotelDetailFragment", R.id.rl_order_book).performClick();
		idle();
		assertNull(hotel.getSupportFragmentManager().findFragmentByTag("dishLstFragment"));
		assertNull(hotel.getSupportFragmentManager().findFragmentByTag("bookSeatFragment"));
		// The server field is reassigned to a new server on the port taken from HttpConn.SERVER,
		// since the one it held was stopped above.
		server = StubServer.start(URI.create(HttpConn.SERVER).getPort());
	}

	/**
	 * Reads the HotelInfo a page was given under the hotelDetail argument; the cast fails if
	 * something else was stored there.
	 */
	private HotelInfo detailHandedTo(String tag) throws Exception {
		Fragment f = page(tag);
		return (HotelInfo) f.getArguments().getSerializable("hotelDetail");
	}
}
