package com.garvalin.mobilejet.rycg.fragment;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.rycg.ShopTestBase;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;
import com.garvalin.mobilejet.rycg.service.GlobalParam;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My collection from the "more" tab: the favourites, the cart icon, cancelling in edit mode, a row's product. */
public class MyCollectFragmentTest extends ShopTestBase {

	@Test
	public void theCollectionAddsToTheCartCancelsOneFavouriteAndOpensAProduct() throws Exception {
		GlobalParam.getInstace().myCollect.clear();
		SxsgActivity shop = openShop(1);
		signIn(); // after the shop's start, which loads the favourites of a signed-in user only
		more(shop, R.id.about_rl_rycg_page);
		View page = shown(shop, "mycollect").getView();
		ListView goods = rows(page, R.id.listView, 2);
		assertEquals("砀山酥梨", rowText(goods, 0, R.id.goods_name));
		assertEquals("￥9.90", rowText(goods, 1, R.id.real_price)); // 赣南脐橙's promotion price

		goods.getAdapter().getView(0, null, goods).findViewById(R.id.ivShopCart).performClick();
		runUntil(() -> "1".equals(cartBadge(shop).getText().toString()));

		page.findViewById(R.id.btnRight).performClick();
		assertEquals("取消", text(page, R.id.btnRight));
		View orange = goods.getAdapter().getView(1, null, goods);
		assertEquals(View.VISIBLE, orange.findViewById(R.id.imgBtnDel).getVisibility());
		orange.findViewById(R.id.imgBtnDel).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		runUntil(() -> ShadowToast.showedToast("已取消收藏"));
		assertEquals(1, goods.getAdapter().getCount()); // the page shown, less the cancelled one
		assertEquals("砀山酥梨", rowText(goods, 0, R.id.goods_name));

		clickRow(goods, 0);
		View detail = shown(shop, "goodsDetailFragment").getView();
		runUntil(() -> "砀山酥梨".equals(text(detail, R.id.tvGoodsName)));
	}
}
