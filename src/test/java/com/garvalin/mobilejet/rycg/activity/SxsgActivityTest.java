/*
 * Drives SxsgActivity, the shop's host, through ShopTestBase against the test server. Each test
 * opens it either from the platform home's card or with a hand-built intent whose type picks the
 * start page. It then checks the tabs, the cart badge, the fragment shown and what Back does. The
 * shop's pages load over the network, so every check on a page goes through runUntil or shown,
 * which keep idling until the page is there. Back is checked as a stack: a detail returns to its
 * list, a list or a non-home tab returns to home, and Back from home finishes the activity.
 */
package com.garvalin.mobilejet.rycg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.UserProtocol;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.rycg.ShopTestBase;
import com.garvalin.mobilejet.rycg.fragment.GoodsDetailFragment;
import com.garvalin.mobilejet.rycg.fragment.Home_Fragment;
import com.garvalin.mobilejet.rycg.fragment.ListFragment;
import com.garvalin.mobilejet.rycg.fragment.ProductListFragment;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.stubserver.StubServer;

import java.net.URI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shop's host: tabs, cart badge, start links, tab index and Back. */
public class SxsgActivityTest extends ShopTestBase {

	@Test
	public void theFreshFoodCardOpensFiveTabsOnTheHomeWithTheCartBadge() throws Exception {
		signIn();
		// Two units of goods 101 go into the seeded account's cart on the server before the shop
		// opens, so the badge must read 2 once the cart has loaded; the add must answer with the
		// code shown, or the later wait would fail for an unrelated reason.
		assertEquals("304", DataService.addCart(USER_ID, "101", "2", app).getCode());
		SxsgActivity shop = openShop(1);
		for (String tag : new String[] { "home", "list", "bottomSearchFragment", "cart", "more" }) {
			assertNotNull(tag, tab(shop, tag));
		}
		assertEquals("home", currentTab(shop));
		shown(shop, "home");
		runUntil(() -> "2".equals(cartBadge(shop).getText().toString()));
		assertEquals(View.VISIBLE, cartBadge(shop).getVisibility());
	}

	@Test
	public void aCategoryLinkOpensFourTabsOnThatCategoryAndItsBackButtonLeaves() throws Exception {
		// Type 2 opens a category: the shop starts on that category's list with no home tab, and
		// for category 1 the list holds two rows.
		SxsgActivity shop = openLink(2, "1", "新鲜水果");
		assertNull(tab(shop, "home"));
		assertNotNull(tab(shop, "list"));
		ListFragment list = shown(shop, "list");
		ListView rows = (ListView) list.getView().findViewById(R.id.listView1);
		runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		assertEquals("国产水果", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.shopsjbt)).getText().toString());
		// With no home tab to go back to, the list's own back button ends the activity instead of
		// switching tabs.
		list.getView().findViewById(R.id.main_head_back).performClick();
		assertTrue(shop.isFinishing());
	}

	@Test
	public void linksOfTypesThreeFiveAndSixOpenTheWebPageTheProductAndTheProductList() throws Exception {
		// Type 3 shows no tab page; the shop starts UserProtocol as a separate activity and passes
		// the target as its url.
		openLink(3, "http://127.0.0.1/notice.html", "公告");
		Intent web = nextStarted();
		assertEquals(UserProtocol.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/notice.html", web.getStringExtra("url"));

		// Type 5 opens the detail of the product whose id is the target, and type 6 the product
		// list of the category whose id is the target; each waits for its data because the
		// fragment shows before the answer comes.
		GoodsDetailFragment detail = shown(openLink(5, "103", "赣南脐橙"), "goodsDetailFragment");
		TextView name = (TextView) detail.getView().findViewById(R.id.tvGoodsName);
		runUntil(() -> "赣南脐橙".equals(name.getText().toString()));

		ProductListFragment products = shown(openLink(6, "12", "进口水果"), "product_list");
		ListView rows = (ListView) products.getView().findViewById(R.id.lv_product_list);
		runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3); // header and two goods
	}

	@Test
	public void theMyIconsTabIndexOpensThatTabAndBackReturnsHomeThenLeaves() throws Exception {
		// Tab index 4 is the last of the five tabs, so the shop starts on "more" instead of home.
		Intent my = new Intent(app, SxsgActivity.class).putExtra("target", "0").putExtra("tabIndex", 4).putExtra("type", 4)
				.putExtra("project", 1);
		SxsgActivity shop = Robolectric.buildActivity(SxsgActivity.class, my).setup().get();
		assertEquals("more", currentTab(shop));
		shown(shop, "more");

		// Back from a tab other than home switches to home first, and only a second Back, from
		// home, finishes the shop.
		shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("home", currentTab(shop));
		shown(shop, "home");
		shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shop.isFinishing());
	}

	@Test
	public void backWalksTheTagStackFromADetailToItsListToTheHomeAndLeaves() throws Exception {
		SxsgActivity shop = openShop(1);
		Home_Fragment home = shown(shop, "home");
		LinearLayout bundles = (LinearLayout) home.getView().findViewById(R.id.ly_scrollitems);
		runUntil(() -> bundles.getChildCount() == 4);
		bundles.getChildAt(1).findViewById(R.id.iv_a_c_item_1).performClick();
		// The row count includes the list's header, as rows() counts it; the detail comes from
		// tapping row 3.
		ListView goods = rows(((ProductListFragment) shown(shop, "product_list")).getView(), R.id.lv_product_list, 21);
		clickRow(goods, 3);
		shown(shop, "goodsDetailFragment");

		// Each Back removes the top page rather than hiding it, which is why isAdded is false for
		// the page left behind.
		back(shop);
		shown(shop, "product_list");
		assertFalse(shop.getSupportFragmentManager().findFragmentByTag("goodsDetailFragment").isAdded());
		back(shop);
		shown(shop, "home");
		assertFalse(shop.getSupportFragmentManager().findFragmentByTag("product_list").isAdded());
		back(shop);
		assertTrue(shop.isFinishing());
	}

	@Test
	public void aSignedInUsersFavouritesAreLoadedAtStart() throws Exception {
		signIn();
		// GlobalParam is a singleton that outlives a test, so favourites left by an earlier test
		// would satisfy the wait below without any load.
		GlobalParam.getInstace().myCollect.clear();
		openShop(1);
		// The favourites arrive in the background after the shop starts; the account holds two of
		// them, one being goods 103.
		runUntil(() -> GlobalParam.getInstace().myCollect.hasGoods("103"));
		assertEquals(2, GlobalParam.getInstace().myCollect.getGoods().size());
	}

	@Test
	public void withoutTheServerThePagesStayEmptyOrSaySo() throws Exception {
		// With the server stopped every request fails; the finally block starts it again on the
		// port in HttpConn.SERVER so that later tests can reach it.
		server.stop();
		try {
			SxsgActivity shop = openLink(0, "0", null);
			Home_Fragment home = shown(shop, "home");
			// The sleep gives the failing requests time to end, and idling the main looper then
			// runs what they posted before the home's rows are counted.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, ((LinearLayout) home.getView().findViewById(R.id.ly_scrollitems)).getChildCount());
			assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog is gone

			// A failed product list and a failed product detail each report the failure with a
			// toast instead of staying silent.
			shown(openLink(6, "11", "国产水果"), "product_list");
			runUntil(() -> ShadowToast.showedToast("暂无数据!"));
			shown(openLink(5, "101", "红富士苹果"), "goodsDetailFragment");
			runUntil(() -> ShadowToast.showedToast("该商品不存在或已下架"));
		} finally {
			server = StubServer.start(URI.create(HttpConn.SERVER).getPort());
		}
	}
}
