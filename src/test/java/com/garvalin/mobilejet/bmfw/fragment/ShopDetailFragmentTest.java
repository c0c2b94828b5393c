/*
 * Each of the three tests opens a shop detail from a home block after waiting for the three
 * blocks. The first checks the shop's fields, rating and three-image gallery, and collects the
 * shop. It confirms the favourite through a direct Mall.getStoreList request to the stub server,
 * then checks the dial intent and that entering the shop opens its goods list with storeId 101.
 * The second expects a shop without a gallery to show its one image. The third stops the stub
 * server, so the detail fails to load, and expects no dial intent.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.RequestParam;
import com.garvalin.mobilejet.bmfw.BmfwTestBase;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.stubserver.StubServer;
import com.garvalin.mobilejet.utils.HttpReqHelper;

import java.net.URI;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A shop's detail: its data, favourite, dial and the way into its goods. */
public class ShopDetailFragmentTest extends BmfwTestBase {

	@Test
	public void aShopShowsItsDetailIsCollectedDialledAndEntered() throws Exception {
		signIn();
		openMall();
		LinearLayout blocks = (LinearLayout) shown("home").getView().findViewById(R.id.ll_cate_container);
		// The blocks arrive only after a load, so the test waits for all three before tapping an
		// item.
		runUntil(() -> blocks.getChildCount() == 3);
		blocks.getChildAt(0).findViewById(R.id.iv_goods3).performClick();
		View shop = shown("shopDetailFragment").getView();
		runUntil(() -> "邻里便利店（天河北店）".equals(text(shop, R.id.bmfw_shop_detail_shopname)));
		assertEquals("李店长", text(shop, R.id.bmfw_shop_detail_linkman));
		assertEquals("020-85550101", text(shop, R.id.bmfw_my_account_phone));
		assertEquals("天河北路101号", text(shop, R.id.bmfw_shop_detail_address));
		assertEquals("  24小时营业，满38元免费送货上门。", text(shop, R.id.bmfw_shop_detail_shopinfo));
		assertEquals(4.5f, ((RatingBar) shop.findViewById(R.id.bmfw_shop_detail_ratingbar)).getRating(), 0f);
		runUntil(() -> ((Gallery) shop.findViewById(R.id.bmfw_goods_detail_gallery_goods_pic)).getAdapter().getCount() == 3);

		shop.findViewById(R.id.bmfw_shop_detail_collect).performClick();
		runUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The request is built with HttpConn and fetched with HttpReqHelper for user_id and
		// category_id 11, and the first store's "favorited" field must read "1".
		String list = new HttpReqHelper().getFile(new HttpConn(null, "Mall.getStoreList", 1, Arrays.asList(
				new RequestParam("user_id", USER_ID), new RequestParam("category_id", "11"))).genUrl(), app);
		assertEquals("1", new JSONArray(list).getJSONObject(0).getString("favorited"));

		shop.findViewById(R.id.bmfw_shop_detail_consult).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:020-85550101", dial.getDataString());

		assertEquals("进入店铺", text(shop, R.id.bmfw_shop_detail_intoshop));
		shop.findViewById(R.id.bmfw_shop_detail_intoshop).performClick();
		assertEquals("101", shown("goodsLstFragment").getArguments().getString("storeId"));
	}

	@Test
	public void aShopWithoutAGalleryShowsItsOneImage() throws Exception {
		openMall();
		LinearLayout blocks = (LinearLayout) shown("home").getView().findViewById(R.id.ll_cate_container);
		runUntil(() -> blocks.getChildCount() == 3);
		blocks.getChildAt(1).findViewById(R.id.iv_goods1).performClick();
		View shop = shown("shopDetailFragment").getView();
		Gallery gallery = (Gallery) shop.findViewById(R.id.bmfw_goods_detail_gallery_goods_pic);
		runUntil(() -> gallery.getAdapter().getCount() == 1);
		// The one item is a full URL built on HttpConn.BMFW_HOST.
		assertEquals(HttpConn.BMFW_HOST + "/banner.png", gallery.getAdapter().getItem(0));
	}

	@Test
	public void aShopWhoseDetailDoesNotLoadDialsNothingOnTheHotline() throws Exception {
		openMall();
		LinearLayout blocks = (LinearLayout) shown("home").getView().findViewById(R.id.ll_cate_container);
		runUntil(() -> blocks.getChildCount() == 3);
		// The server stops only after the home blocks have loaded, so only the shop detail request
		// fails.
		server.stop();
		blocks.getChildAt(0).findViewById(R.id.iv_goods3).performClick();
		View shop = shown("shopDetailFragment").getView();
		runUntil(() -> shop.findViewById(R.id.bmfw_titlebar_ib_search).getVisibility() == View.INVISIBLE); // the load is over
		shop.findViewById(R.id.bmfw_shop_detail_consult).performClick();
		assertNull(nextStarted());
		// The field gets a new stub server on the port taken from HttpConn.SERVER, so server
		// refers to a running instance after this test.
		server = StubServer.start(URI.create(HttpConn.SERVER).getPort());
	}
}
