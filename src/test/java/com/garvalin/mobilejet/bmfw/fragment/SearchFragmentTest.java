/*
 * Opens search from the category tab and checks that an empty keyword is refused by toast. A
 * keyword opens the shop list titled as results, and row 1 opens its shop detail. After backing
 * out to the search page, the same keyword is sent again while the activity is paused, saved and
 * stopped. Once the progress dialog closes and the activity resumes, the shop list must show the
 * same two rows.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.BmfwTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Searching shops by name from the category tab. */
public class SearchFragmentTest extends BmfwTestBase {

	@Test
	public void shopsAreFoundByNameAndAnEmptyKeywordIsRefused() throws Exception {
		openMall();
		tabHost().setCurrentTab(1);
		shown("list").getView().findViewById(R.id.search).performClick();
		View search = shown("searchFragment").getView();

		search.findViewById(R.id.btnSearch).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.etSearchInput)).setText("果");
		search.findViewById(R.id.btnSearch).performClick();
		ShopLstFragment shops = shown("shoplist");
		assertEquals("搜索结果", text(shops.getView(), R.id.bmfw_titlebar_tv_title));
		ListView list = rows(shops, R.id.bmfw_b_goodslist_listview, 2);
		tap(list, 1);
		View shop = shown("shopDetailFragment").getView();
		assertEquals("骏景果蔬店", text(shop, R.id.bmfw_shop_detail_shopname));
		back();
		shown("shoplist");

		back();
		shown("searchFragment");
		// The input still holds "果", so this repeats the earlier search.
		search.findViewById(R.id.btnSearch).performClick();
		mallController.pause().saveInstanceState(new Bundle()).stop(); // the app goes to the background before the answer
		runUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		mallController.start().resume();
		rows(shown("shoplist"), R.id.bmfw_b_goodslist_listview, 2);
	}
}
