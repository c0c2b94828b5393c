/*
 * Opens settings from the more tab as a signed-in user and visits each row through page, which
 * clicks the row and returns the fragment shown under the expected tag. The delivery and service
 * pages are checked by the HTML their WebView loaded, the information page by the nickname it
 * fills in, and feedback only by its tag, with back after each. Last, the cache dialog is
 * cancelled, and logout clears the stored user id, starts PlatHomeActivity and finishes the shop.
 */
package com.garvalin.mobilejet.rycg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.PlatHomeActivity;
import com.garvalin.mobilejet.rycg.ShopTestBase;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;

import org.junit.Test;

/** Settings from the "more" tab: its pages, clearing the image caches, logging out. */
public class PersonalSettingFragmentTest extends ShopTestBase {

	/**
	 * The settings fragment is looked up again on every call, because back brings it to the front
	 * again between visits.
	 */
	private View page(SxsgActivity shop, int row, String tag) throws Exception {
		shown(shop, "personalSettingFragment").getView().findViewById(row).performClick();
		return shown(shop, tag).getView();
	}

	@Test
	public void theSettingsOpenTheirPagesClearTheCachesAndLogOut() throws Exception {
		signIn();
		SxsgActivity shop = openShop(1);
		more(shop, R.id.login_common_title_right);

		String html = loadedPage((WebView) page(shop, R.id.rl_delivery, "delivery").findViewById(R.id.jet_url_webview));
		assertTrue(html, html.contains("配送范围") && html.contains("生鲜采购配送"));
		back(shop);
		html = loadedPage((WebView) page(shop, R.id.rl_service, "service").findViewById(R.id.jet_url_webview));
		assertTrue(html, html.contains("客户服务") && html.contains("生鲜商品签收时"));
		back(shop);
		View info = page(shop, R.id.rl_information, "information");
		runUntil(() -> "张三".equals(text(info, R.id.tvNickName)));
		back(shop);
		page(shop, R.id.rl_feedback, "feedbackFragment");
		back(shop);

		shown(shop, "personalSettingFragment").getView().findViewById(R.id.rl_clear).performClick();
		AlertDialog caches = dialog();
		// Cancel only closes the dialog, and the test checks nothing beyond it no longer showing.
		caches.findViewById(R.id.cleancancle).performClick();
		assertFalse(caches.isShowing());

		shown(shop, "personalSettingFragment").getView().findViewById(R.id.btn_exit).performClick();
		// Logout removes user_id from the preferences as well as leaving for the platform home.
		assertNull(prefs.getString("user_id", null));
		assertEquals(PlatHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(shop.isFinishing());
	}
}
