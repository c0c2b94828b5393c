/*
 * Seeds two favourites for the test user through DataService, then checks the collection page
 * built from them. It checks the first row's fields and its cart icon, which stores the goods'
 * store id on the in-memory cart. It then opens the second row and deletes both rows in edit mode.
 * Each delete is confirmed through a dialog and checked against the adapter count, and the first
 * also against the favourites DataService reports.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.BmfwTestBase;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.bmfw.service.DataService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My collection: the collected goods, their cart icon, a row opening the goods, and deleting in edit mode. */
public class MyCollectFragmentTest extends BmfwTestBase {

	@Test
	public void collectedGoodsGoIntoTheCartOpenAndAreDeletedInEditMode() throws Exception {
		signIn();
		// The favourites are added before openMall, so the page lists them when it is first shown.
		DataService.addFavorite(USER_ID, null, "10001", "android");
		DataService.addFavorite(USER_ID, null, "10022", "android");
		openMall();
		more(R.id.tv_collection);
		View page = shown("mycollect").getView();
		ListView goods = rows(shown("mycollect"), R.id.goods_list_view, 2);
		View water = goods.getAdapter().getView(0, null, goods);
		assertEquals("清泉山泉水", text(water, R.id.tv_goods_name));
		assertEquals("清泉", text(water, R.id.tv_goods_brand));
		assertEquals("￥ 2.00", text(water, R.id.tv_real_price));
		assertEquals("￥ 2.50", text(water, R.id.tv_market_price));

		water.findViewById(R.id.iv_add_shop_cart).performClick();
		assertEquals("成功加入购物车", ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals("1", cartBadge().getText().toString());
		assertEquals("101", BmfwMemData.getInstance().shopCart.getGoods().get(0).store_id);

		tap(goods, 1);
		goodsDetail("红富士苹果");
		back();
		shown("mycollect");

		// The delete button starts hidden; after the edit click the row is rebuilt through
		// getView, reusing the old view, to pick up the edit-mode visibility.
		assertEquals(View.GONE, water.findViewById(R.id.imgbtn_del).getVisibility());
		page.findViewById(R.id.btn_edit).performClick();
		water = goods.getAdapter().getView(0, water, goods);
		water.findViewById(R.id.imgbtn_del).performClick();
		assertEquals("是否取消该收藏？", shadowOf(dialog()).getMessage().toString());
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		runUntil(() -> goods.getAdapter().getCount() == 1);
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		// The one remaining favourite is confirmed through DataService as well, not only in the
		// adapter.
		assertEquals(1, DataService.getGoodsFavorLst(USER_ID, "1", "20").size());
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.imgbtn_del).performClick();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		runUntil(() -> goods.getAdapter().getCount() == 0);
		// With no rows left the edit button is expected invisible, not gone.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.btn_edit).getVisibility());
	}
}
