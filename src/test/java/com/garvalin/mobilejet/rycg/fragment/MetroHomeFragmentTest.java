/*
 * Checks the project-4 supermarket home, which shows MetroHomeFragment under the home tag with its
 * own view ids. After waiting for two bundle rows, it clicks the first bundle's more link, a tile
 * in each bundle and both banner pages. Each click confirms the tag of the fragment shown and is
 * followed by back. Banner pages are found by id 1000 plus their index, and the second page is
 * brought to the front, with the main looper idled, before it is clicked.
 */
package com.garvalin.mobilejet.rycg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.rycg.ShopTestBase;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;

import org.junit.Test;

/** The supermarket home (project 4): its card, bundles of styles 1 and 2 with their tiles, banner taps. */
public class MetroHomeFragmentTest extends ShopTestBase {


	@Test
	public void theSupermarketCardOpensItsHomeWhoseTilesAndBannerOpenTheirTargets() throws Exception {
		SxsgActivity shop = openShop(4);
		// The home tab must exist before its fragment is looked up under the same tag.
		assertNotNull(tab(shop, "home"));
		View home = ((MetroHomeFragment) shown(shop, "home")).getView();
		assertEquals("进口食品 粮油副食", text(home, R.id.ncticetv));
		LinearLayout bundles = (LinearLayout) home.findViewById(R.id.layCateContainer);
		// There are two rows, style 1 first and style 2 second, and the index reads below rely on
		// that order.
		runUntil(() -> bundles.getChildCount() == 2);
		View style1 = bundles.getChildAt(0), style2 = bundles.getChildAt(1);
		assertEquals("进口食品", text(style1, R.id.tvTitle));
		assertEquals("原装进口 品质保证", text(style1, R.id.tvDesc));
		assertEquals("粮油副食", text(style2, R.id.tvTitle));

		style1.findViewById(R.id.layItemMore).performClick();
		View more = ((ProductListFragment) shown(shop, "product_list")).getView();
		assertEquals("更多进口", text(more, R.id.tv_top_title));
		rows(more, R.id.lv_product_list, 3);
		back(shop);
		// The tile id ivGoods2 opens a category list in the style-1 bundle here.
		style1.findViewById(R.id.ivGoods2).performClick();
		rows(((SecondListFragment) shown(shop, "list_new")).getView(), R.id.listview, 2);
		back(shop);
		// In the style-2 bundle the same tile id opens a description page instead.
		style2.findViewById(R.id.ivGoods2).performClick();
		WebView page = (WebView) ((ProductUrlFragment) shown(shop, "productUrl")).getView().findViewById(R.id.jet_url_webview);
		String html = loadedPage(page);
		assertTrue(html, html.contains("五常大米") && html.contains("5kg"));
		back(shop);

		ViewPager banner = (ViewPager) home.findViewById(R.id.pager);
		assertEquals(2, banner.getAdapter().getCount());
		// Page 0 is in front without moving the pager, so it is clicked directly.
		banner.findViewById(1000).performClick();
		View detail = ((GoodsDetailFragment) shown(shop, "goodsDetailFragment")).getView();
		runUntil(() -> "五常大米".equals(text(detail, R.id.tvGoodsName)));
		back(shop);
		shown(shop, "home");
		banner.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		banner.findViewById(1001).performClick();
		assertEquals("粮油副食", text(((ProductListFragment) shown(shop, "product_list")).getView(), R.id.tv_top_title));
	}
}
