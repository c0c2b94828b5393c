/*
 * Walks through four info pages reached from the "more" tab. page() opens each one and asserts its
 * title with the tab bar hidden, and close() presses the page's own back control and asserts that
 * the "more" tab and the tab bar are back. The two web pages are checked through loadedPage on
 * their WebView. Clear cache is then tried twice: cancel only closes the dialog, while OK must
 * empty the image loader's memory cache.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.JETApplication;
import com.garvalin.mobilejet.bmfw.BmfwTestBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

/** The "more" tab's pages (about, delivery scope, after-sales, copyright) open and close; clear cache asks first. */
public class MoreFragmentTest extends BmfwTestBase {

	@Test
	public void theInfoPagesOpenAndCloseAndClearCacheAsks() throws Exception {
		openMall();
		View about = page(R.id.about, "about", R.id.title, "关于小e");
		assertEquals(JETApplication.getInstance().getAppVersionName(), text(about, R.id.tvVersion));
		assertEquals("家e通：社区购物、便民、订餐、物业与家政服务。", text(about, R.id.tvAboutUs));
		assertEquals("2014-06-01", text(about, R.id.tvUpdate));
		close(about, R.id.btnBack);
		View scope = page(R.id.delivery_scope, "deliveryScopeFragment", R.id.tvTitle, "配送范围");
		String html = loadedPage((WebView) scope.findViewById(R.id.wvScope));
		assertTrue(html, html.contains("配送范围") && html.contains("便民商城各店铺配送"));
		close(scope, R.id.btnBack);
		View service = page(R.id.after_service, "afterServiceFragment", R.id.title, "售后服务");
		html = loadedPage((WebView) service.findViewById(R.id.advertisement_page));
		assertTrue(html, html.contains("售后服务") && html.contains("商城商品签收后"));
		close(service, R.id.btnBack);
		close(page(R.id.versions_declare, "versionDeclareFragment", R.id.title, "版权声明"), R.id.left_btn);

		more(R.id.clear_cache);
		AlertDialog ask = dialog();
		ask.findViewById(R.id.btnCancel_clean).performClick();
		assertFalse(ask.isShowing());
		// Waiting until the cache holds entries gives the final empty check meaning, since an
		// already-empty cache would pass it without clearing anything.
		runUntil(() -> !ImageLoader.getInstance().getMemoryCache().keys().isEmpty()); // the home's images
		more(R.id.clear_cache);
		dialog().findViewById(R.id.btnOk_clean).performClick();
		assertFalse(ask.isShowing());
		assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
	}

	/** More → the entry's page, which shows its title with the tab bar hidden. */
	private View page(int entry, String tag, int titleId, String title) throws Exception {
		more(entry);
		View page = shown(tag).getView();
		assertEquals(title, text(page, titleId));
		assertEquals(View.GONE, mall.findViewById(android.R.id.tabs).getVisibility());
		return page;
	}

	/** The page's back button returns to the "more" tab with the tab bar. */
	private void close(View page, int back) throws Exception {
		page.findViewById(back).performClick();
		// idle() runs before the assertions, so the return to "more" and the tab bar change may
		// settle after the click.
		idle();
		shown("more");
		assertEquals(View.VISIBLE, mall.findViewById(android.R.id.tabs).getVisibility());
	}
}
