/*
 * Drives the mall from its second tab through a category and its first sub-category to that shop
 * list, then checks paging and opening a shop. The list holds one page of 20 first, 21 after one
 * scroll to the end, and toasts the end-of-list message on a second scroll.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.BmfwTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The shops of a category, paged 20 at a time; a row opens its shop. */
public class ShopLstFragmentTest extends BmfwTestBase {

	@Test
	public void aCategoryOfTwentyOneShopsPagesAtTheBottomAndARowOpensItsShop() throws Exception {
		openMall();
		tabHost().setCurrentTab(1);
		CategoryFragment categories = shown("list");
		tap(rows(categories, R.id.gridview, 3), 0);
		tap((GridView) mall.getWindow().getDecorView().findViewById(R.id.childSubGridView), 0);
		ShopLstFragment shops = shown("shoplist");
		ListView list = rows(shops, R.id.bmfw_b_goodslist_listview, 20);

		// The first scroll to the end loads the next page, which holds only the one remaining
		// shop.
		scrollToEnd(list);
		rows(shops, R.id.bmfw_b_goodslist_listview, 21);
		// A second scroll finds no more shops and toasts instead of loading.
		scrollToEnd(list);
		assertEquals("亲！已到底部,没有更多的商品了...", ShadowToast.getTextOfLatestToast());

		// Position 20 is the twenty-first shop, the one the second page brought in.
		tap(list, 20);
		ShopDetailFragment shop = shown("shopDetailFragment");
		TextView name = (TextView) shop.getView().findViewById(R.id.bmfw_shop_detail_shopname);
		assertEquals("和平小卖部", name.getText().toString());
	}
}
