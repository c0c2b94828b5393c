/*
 * Opens the set-meal category of the first restaurant's dine-in menu and then the first set meal's
 * detail. The detail shows the original price struck through, the set price, a gallery strip with
 * two dots and an introduction loaded into a WebView.
 */
package com.garvalin.mobilejet.hotel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.hotel.HotelTestBase;

import org.junit.Test;

/** A dish or set meal of the menu: prices, gallery, introduction. */
public class DishDetailFragmentTest extends HotelTestBase {

	@Test
	public void aSetMealShowsItsPricesGalleryAndIntroduction() throws Exception {
		open();
		openDetail(0, "天河粤海酒家");
		openMenu(R.id.rl_dine_diancai, 3).getChildAt(2).performClick(); // 套餐
		((ListView) view("dishLstFragment", R.id.list)).performItemClick(null, 0, 0);

		// The title is filled after the detail loads, so this waits for it.
		runUntil(() -> "四人粤味套餐".equals(text("dishDetailFragment", R.id.goods_detail_tv_title)));
		TextView original = (TextView) view("dishDetailFragment", R.id.goods_detail_tv_origin_price);
		assertEquals("256.00", original.getText().toString());
		// The original price is drawn struck through.
		assertTrue((original.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("198.00", text("dishDetailFragment", R.id.goods_detail_tv_price));
		// The gallery's dot strip holds two dots.
		assertEquals(2, ((LinearLayout) view("dishDetailFragment", R.id.goods_detail_advert_widget).findViewById(R.id.llAdvertDots)).getChildCount());
		WebView introduction = (WebView) view("dishDetailFragment", R.id.goods_detail_wv_introduce);
		// The introduction is loaded as data with a base URL and read back from the WebView's
		// shadow.
		assertTrue(shadowOf(introduction).getLastLoadDataWithBaseURL().data.contains("适合4人"));
	}
}
