/*
 * Opens product details by link and works their buttons for a signed-in user: quantity, add to
 * cart, buy now, favourite, share, the description page and the reviews. Cart changes are read off
 * the tab badge, which counts units. Pages opened from the detail are left with Back. A second
 * test covers a product without stock or reviews.
 */
package com.garvalin.mobilejet.rycg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.rycg.ShopTestBase;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;
import com.garvalin.mobilejet.rycg.service.GlobalParam;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The product detail: gallery, quantity, cart and buy now, favourite, description page, share, reviews row. */
public class GoodsDetailFragmentTest extends ShopTestBase {


	/**
	 * Polls the name field until it equals name, so the detail's product data has arrived before
	 * any check.
	 */
	private View detail(SxsgActivity shop, String name) throws Exception {
		View detail = ((GoodsDetailFragment) shown(shop, "goodsDetailFragment")).getView();
		runUntil(() -> name.equals(text(detail, R.id.tvGoodsName)));
		return detail;
	}

	@Test
	public void aSignedInUserBuysFavouritesAndReadsAboutAProduct() throws Exception {
		signIn();
		SxsgActivity shop = openLink(5, "101", "红富士苹果");
		View detail = detail(shop, "红富士苹果");
		assertEquals("￥6.80", text(detail, R.id.tvRealPrice));
		assertEquals("烟台", text(detail, R.id.textbrand));
		// For product 101 the gallery has three pages and the page count reads 3; the review count
		// comes in brackets.
		assertEquals(3, ((ViewPager) detail.findViewById(R.id.myViewPager)).getAdapter().getCount());
		assertEquals("3", text(detail, R.id.tvTotalPage1));
		assertEquals("(53条)", text(detail, R.id.tvgoods_comment));

		detail.findViewById(R.id.ivIncrease).performClick();
		assertEquals("2", text(detail, R.id.tvNumber));
		// Add to cart puts the chosen quantity, 2, into the cart, so the badge and the count label
		// both read 2.
		detail.findViewById(R.id.btnShopCart).performClick();
		runUntil(() -> "2".equals(cartBadge(shop).getText().toString()));
		assertEquals("2", text(detail, R.id.tv_quantity6));

		// The favourite button toggles: the first tap adds 101 to GlobalParam's favourites.
		detail.findViewById(R.id.btnCollect).performClick();
		runUntil(() -> ShadowToast.showedToast("收藏成功"));
		assertTrue(GlobalParam.getInstace().myCollect.hasGoods("101"));
		detail.findViewById(R.id.btnCollect).performClick(); // a second tap takes it back
		runUntil(() -> ShadowToast.showedToast("取消成功"));

		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnShare).getVisibility());
		detail.findViewById(R.id.btnShare).performClick(); // the share stand-in shows nothing
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

		detail.findViewById(R.id.goods_desc).performClick();
		WebView page = (WebView) ((ProductUrlFragment) shown(shop, "productUrl")).getView().findViewById(R.id.jet_url_webview);
		String html = loadedPage(page); // the server's own page
		assertTrue(html, html.contains("红富士苹果") && html.contains("脆甜多汁"));
		// Back from the description page, and later from the reviews, returns to the detail.
		back(shop);
		shown(shop, "goodsDetailFragment");
		detail.findViewById(R.id.reviews).performClick();
		shown(shop, "userReviewFragment");
		back(shop);

		shown(shop, "goodsDetailFragment");
		// Buy now adds the chosen quantity again, 2 + 2 = 4 units, and switches to the cart tab.
		detail.findViewById(R.id.btnToBuy).performClick();
		runUntil(() -> "cart".equals(currentTab(shop)));
		runUntil(() -> "4".equals(cartBadge(shop).getText().toString())); // two more of the chosen quantity
	}

	@Test
	public void aProductOutOfStockCannotBeAddedAndOneWithoutReviewsSaysSo() throws Exception {
		signIn();
		View detail = detail(openLink(5, "105", "麒麟西瓜"), "麒麟西瓜");
		// Product 105 has no stock: a notice shows, buy now is hidden and the add-to-cart text is
		// greyed; tapping it only shows a toast, at once.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.on_repertory_text).getVisibility());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.btnToBuy).getVisibility());
		assertEquals(0xFF999999, ((TextView) detail.findViewById(R.id.btn_addcar_text)).getCurrentTextColor());
		detail.findViewById(R.id.btnShopCart).performClick();
		assertEquals("暂无库存，您可以加入收藏，待补货购买！", ShadowToast.getTextOfLatestToast());
		// Without reviews, the reviews row shows a toast instead of opening a page.
		detail.findViewById(R.id.reviews).performClick();
		assertEquals("暂无用户评论！", ShadowToast.getTextOfLatestToast());
	}
}
