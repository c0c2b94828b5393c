/*
 * Opens BmfwActivity through BmfwTestBase's platform-home paths or a hand-built intent, then
 * checks its five tabs, its Back handling and its start extras. A goods advert shows the detail
 * over home with the tab bar hidden. A type 3 start passes its target to UserProtocol as the url.
 */
package com.garvalin.mobilejet.bmfw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.UserProtocol;
import com.garvalin.mobilejet.bmfw.BmfwTestBase;
import com.garvalin.mobilejet.bmfw.fragment.GoodsDetailFragment;
import com.garvalin.mobilejet.net.HttpConn;

import java.util.Arrays;

import org.junit.Test;

/** The mall's host: its tabs, its start modes by link type and Back through its tag list. */
public class BmfwActivityTest extends BmfwTestBase {

	@Test
	public void theMallCardOpensFiveTabsThatSwitchAndBackReturnsToTheFirstThenCloses() throws Exception {
		openMall();
		assertEquals(Arrays.asList("首页", "分类", "购物车", "我的订单", "更多"), tabLabels());
		shown("home");

		// Back from the second tab returns to the first instead of closing; only Back on home
		// finishes the activity.
		tabHost().setCurrentTab(1);
		shown("list");
		back();
		assertEquals(0, tabHost().getCurrentTab());
		shown("home");
		assertFalse(mall.isFinishing());
		back();
		assertTrue(mall.isFinishing());
	}

	@Test
	public void aGoodsLinkOpensItsDetailOverHomeAndBackReturnsHome() throws Exception {
		openMallAdvert(5);
		GoodsDetailFragment detail = shown("goodsDetailFragment");
		TextView name = (TextView) detail.getView().findViewById(R.id.tv_goods_name);
		runUntil(() -> "清泉山泉水".equals(name.getText().toString()));
		assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.back).getVisibility());
		// The tab bar stays hidden while the detail is shown and comes back with home.
		assertEquals(View.GONE, mall.findViewById(android.R.id.tabs).getVisibility());

		back();
		shown("home");
		assertEquals(View.VISIBLE, mall.findViewById(android.R.id.tabs).getVisibility());
		assertFalse(mall.isFinishing());
	}

	@Test
	public void aWebLinkOpensItsPage() {
		// With type 3 the target goes unchanged to UserProtocol as its url extra.
		start(new Intent(app, BmfwActivity.class).putExtra("project", 2).putExtra("type", 3)
				.putExtra("target", HttpConn.BMFW_HOST + "/banner.png?ad=3").putExtra("title", "商城公告"));
		Intent page = nextStarted();
		assertEquals(UserProtocol.class.getName(), page.getComponent().getClassName());
		assertEquals(HttpConn.BMFW_HOST + "/banner.png?ad=3", page.getStringExtra("url"));
	}
}
