package com.garvalin.mobilejet.bmfw.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.BmfwTestBase;

import org.junit.Test;

/** The mall's category tab: adverts, the category tree, the folder of subcategories, the search icon. */
public class CategoryFragmentTest extends BmfwTestBase {

	@Test
	public void categoriesOpenTheirShopsThroughTheFolderAndAdvertsAndSearchOpenTheirPages() throws Exception {
		openMall();
		tabHost().setCurrentTab(1);
		CategoryFragment categories = shown("list");
		GridView tree = rows(categories, R.id.gridview, 3);

		// a category with children opens the folder of its subcategories, each opening its shops
		tap(tree, 0);
		GridView folder = (GridView) mall.getWindow().getDecorView().findViewById(R.id.childSubGridView);
		assertEquals(2, folder.getAdapter().getCount());
		tap(folder, 1);
		assertShops("水果生鲜", 2);
		// a category without children opens its shops at once
		tap(tree, 2);
		assertShops("洗衣干洗", 1);

		// two adverts: the goods one opens its detail
		advert((ViewPager) categories.getView().findViewById(R.id.vPager), "goods").performClick();
		GoodsDetailFragment detail = shown("goodsDetailFragment");
		TextView name = (TextView) detail.getView().findViewById(R.id.tv_goods_name);
		runUntil(() -> "原味薯片".equals(name.getText().toString()));
		back();

		shown("list").getView().findViewById(R.id.search).performClick();
		SearchFragment search = shown("searchFragment");
		assertEquals("店铺名", ((EditText) search.getView().findViewById(R.id.etSearchInput)).getHint().toString());
	}

	private void assertShops(String category, int count) throws Exception {
		ShopLstFragment shops = shown("shoplist");
		assertEquals(category, ((TextView) shops.getView().findViewById(R.id.bmfw_titlebar_tv_title)).getText().toString());
		rows(shops, R.id.bmfw_b_goodslist_listview, count);
		back();
		shown("list");
	}
}
