package com.garvalin.mobilejet.rycg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.UserProtocol;
import com.garvalin.mobilejet.rycg.ShopTestBase;
import com.garvalin.mobilejet.rycg.fragment.GoodsDetailFragment;
import com.garvalin.mobilejet.rycg.fragment.ListFragment;
import com.garvalin.mobilejet.rycg.fragment.ProductListFragment;
import com.garvalin.mobilejet.service.DataService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The shop's host: tabs, cart badge, start links, tab index and Back. */
public class SxsgActivityTest extends ShopTestBase {

	@Test
	public void theFreshFoodCardOpensFiveTabsOnTheHomeWithTheCartBadge() throws Exception {
		signIn();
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
		SxsgActivity shop = openLink(2, "1", "新鲜水果");
		assertNull(tab(shop, "home"));
		assertNotNull(tab(shop, "list"));
		ListFragment list = shown(shop, "list");
		ListView rows = (ListView) list.getView().findViewById(R.id.listView1);
		runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		assertEquals("国产水果", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.shopsjbt)).getText().toString());
		list.getView().findViewById(R.id.main_head_back).performClick();
		assertTrue(shop.isFinishing());
	}

	@Test
	public void linksOfTypesThreeFiveAndSixOpenTheWebPageTheProductAndTheProductList() throws Exception {
		openLink(3, "http://127.0.0.1/notice.html", "公告");
		Intent web = nextStarted();
		assertEquals(UserProtocol.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/notice.html", web.getStringExtra("url"));

		GoodsDetailFragment detail = shown(openLink(5, "103", "赣南脐橙"), "goodsDetailFragment");
		TextView name = (TextView) detail.getView().findViewById(R.id.tvGoodsName);
		runUntil(() -> "赣南脐橙".equals(name.getText().toString()));

		ProductListFragment products = shown(openLink(6, "12", "进口水果"), "product_list");
		ListView rows = (ListView) products.getView().findViewById(R.id.lv_product_list);
		runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3); // header and two goods
	}

	@Test
	public void theMyIconsTabIndexOpensThatTabAndBackReturnsHomeThenLeaves() throws Exception {
		Intent my = new Intent(app, SxsgActivity.class).putExtra("target", "0").putExtra("tabIndex", 4).putExtra("type", 4)
				.putExtra("project", 1);
		SxsgActivity shop = Robolectric.buildActivity(SxsgActivity.class, my).setup().get();
		assertEquals("more", currentTab(shop));
		shown(shop, "more");

		shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("home", currentTab(shop));
		shown(shop, "home");
		shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shop.isFinishing());
	}
}
