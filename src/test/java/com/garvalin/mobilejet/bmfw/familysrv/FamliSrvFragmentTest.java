/*
 * Drives the home-service home reached from the platform home's card. The first test checks the
 * notice, banner, category grid and three recommended sections, plus the stored store telephone
 * that the title bar's right button dials. The second taps each banner type in turn, going back
 * home between them. The third checks that my reservations needs a signed-in user.
 */
package com.garvalin.mobilejet.bmfw.familysrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.net.HttpConn;

import org.junit.Test;

/** The home-service home: banner and its taps by type, notice, categories, recommended bundles, telephone, my reservations. */
public class FamliSrvFragmentTest extends FamilySrvTestBase {

	@Test
	public void theCardOpensTheHomeWithItsNoticeCategoriesEveryBundleInItsOwnSectionAndTheStoreTelephone() throws Exception {
		View home = openHomeService();
		assertEquals("家政服务", text(home, R.id.tv_title_text));
		// The notice and the banner are shown once their data arrive, so both are waited for
		// rather than asserted at once.
		runUntil(() -> home.findViewById(R.id.llNotice).getVisibility() == View.VISIBLE);
		assertEquals("家政服务每天8:00-20:00上门，请提前一天预约。", text(home, R.id.tvNotice));
		runUntil(() -> home.findViewById(R.id.advWidget).getVisibility() == View.VISIBLE);

		GridView categories = (GridView) home.findViewById(R.id.gdvCategory);
		assertEquals("日常保洁", text(categories.getAdapter().getView(0, null, categories), R.id.tv_category_name));
		// Position 5, the last of the grid's six cells, is the 更多 entry rather than a category.
		assertEquals("更多", text(categories.getAdapter().getView(5, null, categories), R.id.tv_category_name));

		LinearLayout sections = (LinearLayout) home.findViewById(R.id.llRecomm);
		// There is one section per recommended bundle. Each section has its own grid of three
		// services, and its first service names the bundle's lead item.
		runUntil(() -> sections.getChildCount() == 3);
		String[][] expected = { { "居家保洁", "日常保洁" }, { "家电清洗", "挂机空调清洗" }, { "生活服务", "住家保姆" } };
		for (int i = 0; i < 3; i++) {
			View section = sections.getChildAt(i);
			assertEquals(expected[i][0], text(section, R.id.tvRecommTitle));
			GridView goods = (GridView) section.findViewById(R.id.gdvRecomData);
			assertEquals(3, goods.getCount());
			assertEquals(expected[i][1], text(goods.getAdapter().getView(0, null, goods), R.id.tv__title));
		}

		// The store telephone is kept in preferences under famlisrvStoreTel, and the dial intent
		// uses that number.
		assertEquals("4008008001", prefs.getString("famlisrvStoreTel", null));
		home.findViewById(R.id.btn_right).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008008001", dial.getDataString());
	}

	@Test
	public void eachBannerTypeOpensItsPage() throws Exception {
		View home = openHomeService();

		// Type 2 opens the store categories page. Going back returns home, so the next banner is
		// looked up on the home's current view.
		banner(home, 2).performClick();
		Fragment categories = page("shopCategoryFragment");
		rows(categories, R.id.lv_category_first, 2);
		assertEquals("家电清洗", text(categories.getView(), R.id.tvTitle));
		categories.getView().findViewById(R.id.btnBack).performClick();

		// Type 3 loads a page under BMFW_HOST into the page's WebView.
		banner(page("home").getView(), 3).performClick();
		WebView web = (WebView) page("productUrl").getView().findViewById(R.id.webview_product_url_fragment);
		assertEquals(HttpConn.BMFW_HOST + "/banner.png?ad=familysrv", shadowOf(web).getLastLoadedUrl());
		page("productUrl").getView().findViewById(R.id.btn_topbar_back).performClick();

		// Type 5 opens one service's detail, whose price fills in after a wait.
		banner(page("home").getView(), 5).performClick();
		View detail = page("goodsDetailFragment").getView();
		runUntil(() -> "80.00".equals(text(detail, R.id.tvRealPrice)));
		assertEquals("日常保洁 限时特惠", text(detail, R.id.tvGoodsName));
		detail.findViewById(R.id.btnBack).performClick();

		// Type 6 opens a service list, here the 日常保洁 category with four rows.
		banner(page("home").getView(), 6).performClick();
		Fragment services = page("goodsLstFragment");
		rows(services, R.id.listview, 4);
		assertEquals("日常保洁", text(services.getView(), R.id.tvCategory));
	}

	@Test
	public void myReservationsNeedSignIn() throws Exception {
		View home = openHomeService();
		home.findViewById(R.id.rlToMyOrders).performClick();
		// Without a signed-in user the tap shows a sign-in prompt, and no myorders page is added.
		assertEquals("亲，请先登录！", shadowOf(dialog()).getMessage());
		assertNull(familySrv.getSupportFragmentManager().findFragmentByTag("myorders"));

		signIn();
		// After signing in, the same tap opens the page.
		home.findViewById(R.id.rlToMyOrders).performClick();
		assertEquals("我的预定", text(page("myorders").getView(), R.id.tv_title));
	}
}
