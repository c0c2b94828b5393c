package com.garvalin.mobilejet.hotel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.hotel.HotelTestBase;

import org.junit.Test;

/** About, from the "my" tab: the update date and the text of the platform's config, the app's version. */
public class AboutFragmentTest extends HotelTestBase {

	@Test
	public void aboutShowsTheConfigsDateAndTextAndTheVersion() throws Exception {
		open();
		openMy(R.id.rl_about);
		assertEquals("关于小e", text("about", R.id.title));
		assertEquals("2014-06-01", text("about", R.id.tv_about_update));
		assertEquals("家e通：社区购物、便民、订餐、物业与家政服务。", text("about", R.id.tv_about_us));
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, text("about", R.id.tv_about_version));
		view("about", R.id.btnBack).performClick();
		assertTrue(page("more").isVisible());
	}
}
