package com.garvalin.mobilejet.bmfw.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.BmfwTestBase;
import com.garvalin.mobilejet.bmfw.bean.Goods;

import java.util.Arrays;

import org.junit.Test;

/** The store layout that a store link opens: the store's categories, their goods, search in the store. */
public class ShopCategoryFragmentTest extends BmfwTestBase {

	@Test
	public void aStoreLinkOpensFourTabsLedByItsCategoriesWhichOpenTheirGoodsAndSearchIsInTheStore() throws Exception {
		openMallAdvert(2);
		assertEquals(Arrays.asList("店铺分类", "购物车", "我的订单", "更多"), tabLabels());
		ShopCategoryFragment store = shown("shopCategoryFragment");
		assertEquals("邻里便利店（天河北店）", text(store.getView(), R.id.tvTitle));
		tap(rows(store, R.id.lv_category_first, 3), 0);
		GoodsLstFragment goods = shown("goodsLstFragment");
		assertEquals("饮料", text(goods.getView(), R.id.bmfw_title));
		rows(goods, R.id.listView_goodslist, 8);
		back();

		shown("shopCategoryFragment").getView().findViewById(R.id.btnSearch).performClick();
		View search = shown("searchFragment").getView();
		// "果" is also in the other fruit store's goods; only this store's are found
		((EditText) search.findViewById(R.id.etSearchInput)).setText("果");
		search.findViewById(R.id.btnSearch).performClick();
		GoodsLstFragment found = shown("goodsLstFragment");
		assertEquals("搜索结果", text(found.getView(), R.id.bmfw_title));
		assertEquals("橙汁", ((Goods) rows(found, R.id.listView_goodslist, 1).getAdapter().getItem(0)).goods_name);
	}
}
