/*
 * Exercises the two search pages: the shop's search tab and the search opened from a product
 * list's header. Typed or submitted words go to the test server, and the results open as a
 * product_list fragment. Back from the results returns to the search tab, where the word then
 * appears in its history. The scanner is started for a result that the activity handles: a
 * cancelled scan leaves the search page, and a barcode opens its product's detail.
 */
package com.garvalin.mobilejet.rycg.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.rycg.ShopTestBase;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import org.junit.Test;

/** The search tab and the search opened from a product list: hot words, autocomplete, history, results, scan. */
public class BottomSearchFragmentTest extends ShopTestBase {


	@Test
	public void theSearchTabOffersHotWordsCompletesAndKeepsHistoryAndShowsResultsWithPictures() throws Exception {
		SxsgActivity shop = openShop(1);
		((TabHost) shop.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// Tab index 2 is the search tab, third of the five; its hot words load from the server,
		// and the first of the six is the one checked.
		View search = ((BottomSearchFragment) shown(shop, "bottomSearchFragment")).getView();
		assertEquals("苹果", rowText(rows(search, R.id.lv_hot_keys, 6), 0, R.id.tv_search_item));

		AutoCompleteTextView input = (AutoCompleteTextView) search.findViewById(R.id.et_search_input);
		input.setText("苹");
		// The suggestions come in the background after typing, so the wait polls the adapter until
		// the three names for one character have come.
		runUntil(() -> input.getAdapter() != null && input.getAdapter().getCount() == 3);
		assertEquals("红富士苹果", input.getAdapter().getItem(1));

		input.setText("苹果");
		search.findViewById(R.id.btn_search).performClick();
		shopController.pause().saveInstanceState(new Bundle()).stop(); // the app goes to the background before the answer
		// While the activity is stopped and its state saved, the results must still be added as a
		// fragment; only then is it started again and the page checked.
		runUntil(() -> shop.getSupportFragmentManager().findFragmentByTag("product_list") != null);
		shopController.start().resume();
		View results = ((ProductListFragment) shown(shop, "product_list")).getView();
		assertEquals("搜索结果", text(results, R.id.tv_top_title));
		ListView goods = rows(results, R.id.lv_product_list, 2);
		assertEquals("阿克苏苹果", rowText(goods, 1, R.id.good_name));
		// A ListView builds its child rows only on layout, so each poll measures and lays it out
		// again until the first row's picture has loaded as a bitmap.
		runUntil(() -> {
			goods.measure(0, 0);
			goods.layout(0, 0, 480, 800);
			return ((ImageView) goods.getChildAt(0).findViewById(R.id.good_pic)).getDrawable() instanceof BitmapDrawable;
		});

		back(shop);
		shown(shop, "bottomSearchFragment");
		// The history row shows the searched word as its only entry.
		search.findViewById(R.id.rl_search_item1).performClick();
		assertEquals("苹果", rowText(rows(search, R.id.lv_history_keys, 1), 0, R.id.tv_search_item));
	}

	@Test
	public void theScannerStartsAndAScannedBarcodeOpensItsProduct() throws Exception {
		SxsgActivity shop = openShop(1);
		((TabHost) shop.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		View search = ((BottomSearchFragment) shown(shop, "bottomSearchFragment")).getView();
		search.findViewById(R.id.btn_two_code_scan).performClick();
		// The scanner is started for a result, so its answer comes back through receiveResult with
		// the same intent.
		Intent scan = shadowOf(shop).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(shop).receiveResult(scan, Activity.RESULT_CANCELED, null); // what the stand-in answers
		// A cancelled scan leaves the search page showing.
		shown(shop, "bottomSearchFragment");

		// A successful scan carries the code in the RESULT extra, and the shop opens the detail of
		// the matching product.
		shadowOf(shop).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("RESULT", "6901234000103"));
		View detail = ((GoodsDetailFragment) shown(shop, "goodsDetailFragment")).getView();
		assertEquals("赣南脐橙", text(detail, R.id.tvGoodsName));
	}

	@Test
	public void theListHeaderOpensASearchWithABackButton() throws Exception {
		SxsgActivity shop = openLink(6, "12", "进口水果");
		View list = ((ProductListFragment) shown(shop, "product_list")).getView();
		// Category 12 gives three rows, the header and two goods; the header is built through the
		// adapter to reach its search row.
		ListView goods = rows(list, R.id.lv_product_list, 3);
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.rl_search_goods).performClick(); // the header
		View search = ((ExtSearchFragment) shown(shop, "searchFragment")).getView();
		assertEquals(View.VISIBLE, search.findViewById(R.id.btn_left).getVisibility());
		((TextView) search.findViewById(R.id.et_search_input)).setText("车厘子");
		search.findViewById(R.id.btn_search).performClick();
		// The results replace the list under the same tag, so waiting for a view other than the
		// old one keeps shown() from returning the list that was already showing.
		runUntil(() -> ((ProductListFragment) shop.getSupportFragmentManager().findFragmentByTag("product_list")).getView() != list);
		View results = ((ProductListFragment) shown(shop, "product_list")).getView();
		assertEquals("智利车厘子", rowText(rows(results, R.id.lv_product_list, 1), 0, R.id.good_name));
	}
}
