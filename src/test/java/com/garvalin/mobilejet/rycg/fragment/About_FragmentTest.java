package com.garvalin.mobilejet.rycg.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.rycg.ShopTestBase;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;

import org.junit.Test;

/** About from the "more" tab: the app's version and the platform config's about text and date. */
public class About_FragmentTest extends ShopTestBase {

	@Test
	public void aboutShowsTheVersionAndTheConfigsText() throws Exception {
		SxsgActivity shop = openShop(1); // the platform home stores the config's texts
		more(shop, R.id.about_rl_about_mobilejet);
		View about = shown(shop, "about").getView();
		assertEquals("1.0", text(about, R.id.version));
		assertEquals("家e通：社区购物、便民、订餐、物业与家政服务。", text(about, R.id.about));
		assertEquals("2014-06-01", text(about, R.id.update_info));

		about.findViewById(R.id.titlebar_availabled_btn).performClick();
		shown(shop, "more");
		assertEquals(View.VISIBLE, shop.findViewById(android.R.id.tabs).getVisibility());
	}
}
