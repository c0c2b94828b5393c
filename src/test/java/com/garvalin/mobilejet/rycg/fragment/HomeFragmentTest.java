/*
 * Drives the project-1 fresh-food home through the shop test base, and each test first calls
 * openHome, which opens the shop, takes the fragment tagged "home" and waits for its four bundle
 * rows. The tests read the notice, the banner and the bundle contents. They click tiles and banner
 * pages and check which tagged fragment comes to the front, going back before each next click so
 * that it starts from home again. The refresh test feeds a synthetic down, move and up gesture to
 * the pull view, then steps the main looper in 100 ms slices until the hint text returns.
 */
package com.garvalin.mobilejet.rycg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.rycg.ShopTestBase;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;
import com.garvalin.mobilejet.widget.NLPullRefreshView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;

/** The fresh-food home (project 1): notice, banner, bundles of styles 1–4 and their targets, refresh, first-use hint. */
public class HomeFragmentTest extends ShopTestBase {

	/**
	 * These are set by openHome and shared within one test method. JUnit makes a new instance for
	 * each test, so nothing carries over between tests.
	 */
	private SxsgActivity shop;
	private View home;
	private LinearLayout bundles;

	private void openHome() throws Exception {
		shop = openShop(1);
		home = ((Home_Fragment) shown(shop, "home")).getView();
		bundles = (LinearLayout) home.findViewById(R.id.ly_scrollitems);
		// The bundle rows arrive after the view exists, so the container is polled until all four
		// are present; the tests index them 0 to 3 by style.
		runUntil(() -> bundles.getChildCount() == 4);
	}


	@Test
	public void theHomeShowsTheCardsNoticeTheBannerTheBundlesAndOnceTheHint() throws Exception {
		// The flag is set before openHome because the hint popup is asserted as showing right
		// after the home opens; the touch at the end must turn the flag to "0".
		prefs.edit().putString("rycgHomePageFirstUse", "1").commit(); // as the guide leaves it
		openHome();
		assertEquals("生鲜当日送达", text(home, R.id.noticetextview));
		assertEquals(View.VISIBLE, home.findViewById(R.id.notone1).getVisibility());
		// This is the same four-page banner that bannerTapsOpenByType walks page by page.
		assertEquals(4, ((ViewPager) home.findViewById(R.id.home_ad_viewPager)).getAdapter().getCount());
		// The titles are listed in layout order, one for each bundle style 1 to 4.
		String[] titles = { "今日推荐", "鲜果专区", "应季推荐", "品牌蔬菜" };
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], text(bundles.getChildAt(i), R.id.tv_category_name));
		}
		// Each bundle style has its own layout, so each one is probed through an id that only its
		// style has: a tile name in the first, a description in the third and the brand row count
		// in the fourth.
		assertEquals("智利车厘子", text(bundles.getChildAt(0), R.id.tv_name4_item_1));
		assertEquals("烟台红富士，脆甜多汁", text(bundles.getChildAt(2), R.id.tv_e_description));
		assertEquals(2, ((ViewGroup) bundles.getChildAt(3).findViewById(R.id.lv_f_brand)).getChildCount());

		// The hint is the latest popup window recorded by the application shadow; a single
		// ACTION_DOWN on its content is all it takes to store "0".
		PopupWindow hint = shadowOf(app).getLatestPopupWindow();
		assertTrue(hint.isShowing());
		long now = SystemClock.uptimeMillis();
		hint.getContentView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("0", prefs.getString("rycgHomePageFirstUse", null));
	}

	@Test
	public void eachTileOpensItsTargetAndBackReturnsHome() throws Exception {
		openHome();
		bundles.getChildAt(0).findViewById(R.id.ll_iconname1_item_1).performClick(); // category with children
		// A category that has children opens the sub-category list tagged list_new, which is
		// expected to have two rows.
		View sub = ((SecondListFragment) shown(shop, "list_new")).getView();
		assertEquals("国产水果", rowText(rows(sub, R.id.listview, 2), 0, R.id.shopsjbt));
		// After each target, a return through its own back button or through back(shop) is
		// followed by shown(shop, "home"), so the next tile is clicked with home in front.
		sub.findViewById(R.id.main_head_back).performClick();
		shown(shop, "home");

		bundles.getChildAt(0).findViewById(R.id.ll_iconname2_item_1).performClick(); // leaf category
		ProductListFragment products = shown(shop, "product_list");
		assertEquals("肉禽蛋品", text(products.getView(), R.id.tv_top_title));
		rows(products.getView(), R.id.lv_product_list, 3);
		back(shop);
		shown(shop, "home");

		bundles.getChildAt(1).findViewById(R.id.iv_a_c_item_4).performClick(); // description page
		// A tile that points at a description page opens productUrl, and loadedPage gives the HTML
		// its WebView received.
		WebView page = (WebView) ((ProductUrlFragment) shown(shop, "productUrl")).getView().findViewById(R.id.jet_url_webview);
		String html = loadedPage(page); // the product's own page on the server
		assertTrue(html, html.contains("海南香蕉") && html.contains("1kg"));
		// A direct request for an id the server does not know gets a 404, so the page checked
		// above must have come from that product's id.
		HttpURLConnection unknown = (HttpURLConnection) new URL(HttpConn.RYCG_HOST + "/goods_desc.php?id=999").openConnection();
		assertEquals(404, unknown.getResponseCode());
		back(shop);
		shown(shop, "home");

		bundles.getChildAt(2).findViewById(R.id.iv_e_inseason).performClick(); // product
		View detail = ((GoodsDetailFragment) shown(shop, "goodsDetailFragment")).getView();
		// The product name fills in after the detail fragment is shown, so it is polled rather
		// than read once.
		runUntil(() -> "红富士苹果".equals(text(detail, R.id.tvGoodsName)));
		back(shop);
		shown(shop, "home");
		bundles.getChildAt(2).findViewById(R.id.ll_more).performClick(); // the bundle's "more" link
		ProductListFragment more = shown(shop, "product_list");
		assertEquals("更多鲜果", text(more.getView(), R.id.tv_top_title));
		rows(more.getView(), R.id.lv_product_list, 21);
		back(shop);
		shown(shop, "home");

		((ViewGroup) bundles.getChildAt(3).findViewById(R.id.lv_f_brand)).getChildAt(0).performClick(); // product list
		assertEquals("叶菜类", text(((ProductListFragment) shown(shop, "product_list")).getView(), R.id.tv_top_title));
	}

	@Test
	public void bannerTapsOpenByType() throws Exception {
		openHome();
		ViewPager banner = (ViewPager) home.findViewById(R.id.home_ad_viewPager);
		// These are the expected fragment tags for pages 0 to 3 in order; each page opens a
		// different kind of target.
		String[] tags = { "goodsDetailFragment", "product_list", "list_new", "Advertisement" };
		for (int i = 0; i < 4; i++) {
			// The pager is moved to the page and the main looper is idled before the page's view,
			// found by id 1000 plus its index, is clicked.
			banner.setCurrentItem(i);
			shadowOf(Looper.getMainLooper()).idle();
			banner.findViewById(1000 + i).performClick();
			shown(shop, tags[i]);
			back(shop);
			shown(shop, "home");
		}
		// Page 3 is opened again after the loop so that the URL loaded by the advertisement
		// WebView can be checked: the host plus /res/banner.png.
		banner.findViewById(1003).performClick();
		WebView page = (WebView) ((AdvertisementFragment) shown(shop, "Advertisement")).getView().findViewById(R.id.webView);
		assertEquals(HttpConn.RYCG_HOST + "/res/banner.png", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void pullingDownReloadsTheHome() throws Exception {
		openHome();
		NLPullRefreshView pull = (NLPullRefreshView) home.findViewById(R.id.ll_main);
		// The hint is the second child of the pull view's first child, the header.
		TextView hint = (TextView) ((ViewGroup) pull.getChildAt(0)).getChildAt(1);
		View firstBundle = bundles.getChildAt(0);
		pullDown(pull);
		// Right after the gesture the hint shows the refreshing text, and reloaded then waits for
		// the pull text to come back.
		assertEquals("正在刷新...", hint.getText().toString());
		reloaded(hint);
		assertEquals(4, bundles.getChildCount());
		// A different view object at index 0 shows that the rows were rebuilt by the reload and
		// not simply kept.
		assertNotSame(firstBundle, bundles.getChildAt(0));

		pullDown(pull); // leaving before the reload comes: it arrives without ending the app
		back(shop);
		assertTrue(shop.isFinishing());
		// The controller takes the destroyed activity through pause, stop and destroy while the
		// reload is still pending; reloaded then steps the looper past the delay, and the test
		// passes only if nothing throws.
		shopController.pause().stop().destroy();
		reloaded(hint);
	}

	/**
	 * All three events share one timestamp, and the move from y 10 to y 600 drags 590 pixels,
	 * which the first refresh test shows is enough to reach the refreshing state.
	 */
	private static void pullDown(NLPullRefreshView pull) {
		long now = SystemClock.uptimeMillis();
		pull.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 600, 0));
		pull.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	/** Waits until the reload, 2 s after the pull, has come and the pull's hint is back. */
	private void reloaded(TextView hint) throws Exception {
		runUntil(() -> {
			// Each check advances the main looper clock by 100 ms, so the 2 s delay is passed
			// after about 20 checks; checking without advancing the clock would never reach the
			// delayed reload.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return "下拉刷新".equals(hint.getText().toString());
		});
	}
}
