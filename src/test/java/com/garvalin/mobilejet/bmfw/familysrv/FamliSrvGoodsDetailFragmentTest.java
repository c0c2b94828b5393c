/*
 * Opens a service's detail from the first recommended section and checks its name, price, sales
 * and HTML description. It then checks that the dial button starts a dial intent for the store
 * number and that 预约 shows the reservation form.
 */
package com.garvalin.mobilejet.bmfw.familysrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.garvalin.mobilejet.R;

import org.junit.Test;

/** A service's detail, opened from a recommended bundle: price, sales, description, dialling the store, "预约". */
public class FamliSrvGoodsDetailFragmentTest extends FamilySrvTestBase {

	@Test
	public void aRecommendedServiceShowsItsDetailDialsTheStoreAndOpensTheReservationForm() throws Exception {
		signIn();
		View home = openHomeService();
		LinearLayout sections = (LinearLayout) home.findViewById(R.id.llRecomm);
		runUntil(() -> sections.getChildCount() == 3);
		// The first cell of the first section, 居家保洁, is its lead service, 日常保洁.
		tap((GridView) sections.getChildAt(0).findViewById(R.id.gdvRecomData), 0);
		View detail = page("goodsDetailFragment").getView();
		assertEquals("日常保洁", text(detail, R.id.tvGoodsName));
		// The name is asserted straight away but the price only after a wait, since it fills in
		// later.
		runUntil(() -> "80.00".equals(text(detail, R.id.tvRealPrice)));
		assertEquals("268", text(detail, R.id.tvSales));
		// The description goes into the WebView as data with a base URL, so the shadow's last
		// loaded data holds the raw HTML.
		assertEquals("<p>日常保洁：客厅、卧室、厨房、卫生间的擦拭、拖地和整理。</p>",
				shadowOf((WebView) detail.findViewById(R.id.wvContent)).getLastLoadDataWithBaseURL().data);

		detail.findViewById(R.id.btnDial).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008008001", dial.getDataString());

		detail.findViewById(R.id.btnToOrder).performClick();
		// 预约 shows the reservation form as the latest dialog.
		assertTrue(latestDialog().isShowing());
	}
}
