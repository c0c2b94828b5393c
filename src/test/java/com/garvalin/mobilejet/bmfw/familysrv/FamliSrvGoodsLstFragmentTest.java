/*
 * Checks the service list in two ways. From a category cell, a row's 预约 button opens the form and
 * tapping the row opens its detail. From a recommended section's more link, the first page holds
 * 20 rows, and scrolling to the end brings the 21st.
 */
package com.garvalin.mobilejet.bmfw.familysrv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garvalin.mobilejet.R;

import org.junit.Test;

/** The service list: a category's services, the recommended list with its pages, a row's detail and its "预约". */
public class FamliSrvGoodsLstFragmentTest extends FamilySrvTestBase {

	@Test
	public void aCategoryListsItsServicesWhoseRowsOpenTheDetailAndTheReservationForm() throws Exception {
		signIn();
		View home = openHomeService();
		tap((GridView) home.findViewById(R.id.gdvCategory), 0);
		Fragment services = page("goodsLstFragment");
		assertEquals("日常保洁", text(services.getView(), R.id.tvCategory));
		ListView list = rows(services, R.id.listview, 4);
		// Row 1, the second service, is checked for name and price; the same row is tapped further
		// down.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("开荒保洁", text(row, R.id.tv_goods_name));
		assertEquals("399.00", text(row, R.id.tv_real_price));

		row.findViewById(R.id.btn_pre_order).performClick();
		assertTrue(latestDialog().isShowing());
		// The form is closed before the row itself is tapped.
		latestDialog().findViewById(R.id.btnCancel).performClick();

		tap(list, 1);
		View detail = page("goodsDetailFragment").getView();
		assertEquals("开荒保洁", text(detail, R.id.tvGoodsName));
		runUntil(() -> "399.00".equals(text(detail, R.id.tvRealPrice)));
	}

	@Test
	public void aBundlesMoreOpensTheRecommendedServicesPageByPage() throws Exception {
		View home = openHomeService();
		LinearLayout sections = (LinearLayout) home.findViewById(R.id.llRecomm);
		runUntil(() -> sections.getChildCount() == 3);
		// Child 2 is the third section. Its more link lists the recommended bundles under the
		// title 推荐套餐, not under the section's own title.
		sections.getChildAt(2).findViewById(R.id.tvGoodsMore).performClick();
		Fragment services = page("goodsLstFragment");
		assertEquals("推荐套餐", text(services.getView(), R.id.tvCategory));
		ListView list = rows(services, R.id.listview, 20);
		assertEquals("日常保洁", text(list.getAdapter().getView(0, null, list), R.id.tv_goods_name));
		// Scrolling to the last row asks for the next page.
		scrollToEnd(list);
		// The second page holds one service, 门窗维修, appended after the first twenty.
		runUntil(() -> list.getAdapter().getCount() == 21);
		assertEquals("门窗维修", text(list.getAdapter().getView(20, null, list), R.id.tv_goods_name));
	}
}
