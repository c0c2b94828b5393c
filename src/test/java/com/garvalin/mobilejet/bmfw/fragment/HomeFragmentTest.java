package com.garvalin.mobilejet.bmfw.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.BmfwTestBase;

import org.junit.Test;

/** The mall's home tab: adverts and category blocks, each opening its page. */
public class HomeFragmentTest extends BmfwTestBase {

	@Test
	public void advertsAndTheItemsOfEachBlockLayoutOpenTheirPages() throws Exception {
		openMall();
		HomeFragment home = shown("home");
		LinearLayout blocks = (LinearLayout) home.getView().findViewById(R.id.ll_cate_container);
		runUntil(() -> blocks.getChildCount() == 3);
		for (int i = 0; i < 3; i++) {
			assertEquals(new String[] { "今日特惠", "品牌商家", "热门分类" }[i],
					((TextView) blocks.getChildAt(i).findViewById(R.id.tv_category_name)).getText().toString());
		}

		// layout 1: a goods (type 1), its web page (type 3), a shop (type 4)
		blocks.getChildAt(0).findViewById(R.id.iv_goods1).performClick();
		assertGoods("清泉山泉水");
		blocks.getChildAt(0).findViewById(R.id.iv_goods2).performClick();
		String html = loadedPage((WebView) this.<ProductUrlFragment>shown("productUrl").getView().findViewById(R.id.webview_product_url_fragment));
		assertTrue(html, html.contains("柠檬茶 500ml"));
		back();
		blocks.getChildAt(0).findViewById(R.id.iv_goods3).performClick();
		ShopDetailFragment shop = shown("shopDetailFragment");
		TextView shopName = (TextView) shop.getView().findViewById(R.id.bmfw_shop_detail_shopname);
		runUntil(() -> "邻里便利店（天河北店）".equals(shopName.getText().toString()));
		back();
		// layout 2 shows its first three items too; layout 3 is a grid of category names (type 2)
		blocks.getChildAt(1).findViewById(R.id.iv_goods2).performClick();
		assertGoods("红富士苹果");
		GridView hot = (GridView) blocks.getChildAt(2).findViewById(R.id.gv_hot_category);
		assertEquals(5, hot.getAdapter().getCount());
		tap(hot, 0);
		ShopLstFragment shops = shown("shoplist");
		assertEquals("便利店", ((TextView) shops.getView().findViewById(R.id.bmfw_titlebar_tv_title)).getText().toString());
		rows(shops, R.id.bmfw_b_goodslist_listview, 20);
		back();

		// adverts by link: goods → its detail, category → its goods list, any other → the web page
		shown("home");
		ViewPager ads = (ViewPager) home.getView().findViewById(R.id.vp);
		advert(ads, "goods").performClick();
		assertGoods("清泉山泉水");
		advert(ads, "category").performClick();
		rows(shown("goodsLstFragment"), R.id.listView_goodslist, 8);
		back();
		advert(ads, "banner").performClick();
		assertTrue(this.<AdvertisementFragment>shown("Advertisement").getArguments().getString("url").endsWith("/bmfw/banner.png?ad=3"));
	}

	/** The goods detail shows the goods; Back returns home. */
	private void assertGoods(String name) throws Exception {
		GoodsDetailFragment detail = shown("goodsDetailFragment");
		TextView tvName = (TextView) detail.getView().findViewById(R.id.tv_goods_name);
		runUntil(() -> name.equals(tvName.getText().toString()));
		back();
		shown("home");
	}
}
