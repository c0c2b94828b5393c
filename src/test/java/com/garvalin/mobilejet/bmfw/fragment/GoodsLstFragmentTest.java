package com.garvalin.mobilejet.bmfw.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.BmfwTestBase;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** A store's goods: paging, the category pop-up, the cart icon and a row opening the goods. */
public class GoodsLstFragmentTest extends BmfwTestBase {

	@Test
	public void aStoresGoodsPageFilterByCategoryGoIntoTheCartAndOpen() throws Exception {
		signIn();
		openMall();
		ListView list = storeGoods();
		GoodsLstFragment goods = shown("goodsLstFragment");
		scrollToEnd(list);
		rows(goods, R.id.listView_goodslist, 21);

		// the cart icon adds one and the cart tab counts it
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_shop_cart).performClick();
		assertEquals("成功加入购物车", ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals(View.VISIBLE, cartBadge().getVisibility());
		assertEquals("1", cartBadge().getText().toString());

		// the category pop-up lists the store's categories; one replaces the list with its goods
		goods.getView().findViewById(R.id.bmfw_iBtnSearch).performClick();
		ListView categories = (ListView) Shadows.shadowOf(app).getLatestPopupWindow()
				.getContentView().findViewById(R.id.gridview_sort);
		assertEquals(3, categories.getAdapter().getCount());
		tap(categories, 1);
		assertEquals("零食", ((TextView) goods.getView().findViewById(R.id.bmfw_title)).getText().toString());
		rows(goods, R.id.listView_goodslist, 8);

		tap(list, 0);
		TextView name = (TextView) shown("goodsDetailFragment").getView().findViewById(R.id.tv_goods_name);
		runUntil(() -> "原味薯片".equals(name.getText().toString()));
	}
}
