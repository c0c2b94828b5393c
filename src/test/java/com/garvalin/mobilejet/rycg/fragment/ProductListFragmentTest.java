/*
 * Tests the product list opened through openLink with a category id and title. It covers paging,
 * recycled-row badges, the filter menu and the cart icon in separate tests. Paging and filtering
 * wait on the adapter count. The badge test calls getView directly and passes one row back in as
 * convertView. The cart icon is tried first as a guest and then as a signed-in user in a newly
 * opened shop. Category 11 yields 21 rows and then 23 after the second page, category 1 is a
 * parent whose sub-categories fill the filter, and category 12 holds three products.
 */
package com.garvalin.mobilejet.rycg.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.rycg.ShopTestBase;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The product list: paging on scroll, the filter side menu, the cart icon on a row, a row opening the detail. */
public class ProductListFragmentTest extends ShopTestBase {


	@Test
	public void scrollingToTheEndLoadsTheSecondPage() throws Exception {
		SxsgActivity shop = openLink(6, "11", "国产水果");
		ListView goods = rows(((ProductListFragment) shown(shop, "product_list")).getView(), R.id.lv_product_list, 21);
		assertEquals("红富士苹果", rowText(goods, 1, R.id.good_name));
		scrollToEnd(goods);
		// The second page adds 2 rows to the first page's 21, giving 23.
		runUntil(() -> goods.getAdapter().getCount() == 23);
		// Index 22 is the last row, the final product of the second page.
		assertEquals("秭归脐橙", rowText(goods, 22, R.id.good_name));
	}

	@Test
	public void aRecycledRowDropsTheSoldOutAndPromotionBadgesOfTheProductItShowedBefore() throws Exception {
		SxsgActivity shop = openLink(6, "11", "国产水果");
		ListView goods = rows(((ProductListFragment) shown(shop, "product_list")).getView(), R.id.lv_product_list, 21);
		// A null convertView builds a fresh row for the sold-out product, whose saleover badge is
		// visible.
		View row = goods.getAdapter().getView(5, null, goods); // 麒麟西瓜, out of stock
		assertEquals(View.VISIBLE, row.findViewById(R.id.saleover).getVisibility());
		// Passing the same row back in as convertView imitates ListView recycling. The test
		// requires the in-stock product to hide the badge and show the normal cart drawable again,
		// so no sold-out state carries over.
		goods.getAdapter().getView(4, row, goods); // 海南香蕉
		assertEquals(View.GONE, row.findViewById(R.id.saleover).getVisibility());
		assertEquals(R.drawable.rycg_ic_cart, shadowOf(((ImageView) row.findViewById(R.id.car)).getDrawable()).getCreatedFromResId());

		// The same recycling check is made for the promotion badge and the market price line, and
		// binding a plain product after a promoted one must hide both.
		goods.getAdapter().getView(3, row, goods); // 赣南脐橙, promoted
		assertEquals(View.VISIBLE, row.findViewById(R.id.promote).getVisibility());
		goods.getAdapter().getView(4, row, goods);
		assertEquals(View.GONE, row.findViewById(R.id.promote).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.good_mprice).getVisibility());
	}

	@Test
	public void theFilterMenuHoldsTheSubCategoriesAndNarrowsTheList() throws Exception {
		SxsgActivity shop = openLink(6, "1", "新鲜水果");
		View page = ((ProductListFragment) shown(shop, "product_list")).getView();
		rows(page, R.id.lv_product_list, 21);
		// For a parent category the filter button is visible, and the side menu lv_menu_set
		// already lists the same sub-categories.
		View filter = page.findViewById(R.id.ibtn_filtrate_category);
		assertEquals(View.VISIBLE, filter.getVisibility());
		assertEquals("进口水果", rowText(rows(page, R.id.lv_menu_set, 2), 1, R.id.tv)); // the side menu

		filter.performClick();
		// The filter opens as a popup window, taken as the latest one recorded by the application
		// shadow.
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ListView choices = (ListView) menu.getContentView().findViewById(R.id.lv_filtrate_category);
		assertEquals("进口水果", rowText(choices, 1, R.id.shopsjbt));
		clickRow(choices, 1);
		ListView goods = (ListView) page.findViewById(R.id.lv_product_list);
		// The list is replaced in place by the chosen sub-category's three products. Both the
		// count and a row name are polled, so a list that only happens to have three rows does not
		// pass.
		runUntil(() -> goods.getAdapter().getCount() == 3 && "智利车厘子".equals(rowText(goods, 1, R.id.good_name)));
	}

	@Test
	public void theCartIconAddsTheRowToTheCartOfASignedInUserAndTheRowOpensItsDetail() throws Exception {
		SxsgActivity guest = openLink(6, "12", "进口水果");
		ListView goods = rows(((ProductListFragment) shown(guest, "product_list")).getView(), R.id.lv_product_list, 3);
		// As a guest, the cart icon brings up the login prompt instead of adding the product.
		goods.getAdapter().getView(1, null, goods).findViewById(R.id.car).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲，请先登录！", shadowOf(ask).getMessage().toString());

		signIn();
		// A new shop is opened after signIn, so this list starts with the user already signed in.
		SxsgActivity shop = openLink(6, "12", "进口水果");
		View page = ((ProductListFragment) shown(shop, "product_list")).getView();
		ListView list = rows(page, R.id.lv_product_list, 3);
		list.getAdapter().getView(2, null, list).findViewById(R.id.car).performClick();
		// The new count must show both on the tab's cart badge and on the page's own cart
		// shortcut, which becomes visible.
		runUntil(() -> "1".equals(cartBadge(shop).getText().toString()));
		assertEquals("1", ((TextView) page.findViewById(R.id.tv_cart_shortcut_num)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_cart_shortcut).getVisibility());

		// Clicking the same row opens its detail, whose product name arrives after the fragment is
		// shown and is therefore polled.
		clickRow(list, 2);
		View detail = ((GoodsDetailFragment) shown(shop, "goodsDetailFragment")).getView();
		runUntil(() -> "新西兰奇异果".equals(((TextView) detail.findViewById(R.id.tvGoodsName)).getText().toString()));
	}
}
