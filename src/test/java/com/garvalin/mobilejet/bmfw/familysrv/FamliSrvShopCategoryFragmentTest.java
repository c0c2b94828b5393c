/*
 * Taps the home's sixth category cell, 更多, which opens the store's full list of six categories. It
 * then taps the fourth category and checks the service list it opens and its first row's name,
 * summary and price.
 */
package com.garvalin.mobilejet.bmfw.familysrv;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.garvalin.mobilejet.R;

import org.junit.Test;

/** The home's "更多" category entry: all the store's categories, each opening its services. */
public class FamliSrvShopCategoryFragmentTest extends FamilySrvTestBase {

	@Test
	public void moreOpensAllCategoriesAndACategoryOpensItsServices() throws Exception {
		View home = openHomeService();
		// Position 5 is 更多, and the categories page takes that cell's name as its title.
		tap((GridView) home.findViewById(R.id.gdvCategory), 5);
		Fragment categories = page("shopCategoryFragment");
		assertEquals("更多", text(categories.getView(), R.id.tvTitle));
		ListView list = rows(categories, R.id.lv_category_first, 6);
		assertEquals("管道疏通", text(list.getAdapter().getView(5, null, list), R.id.tv_category_name));

		// Position 3 is 搬家服务, whose list holds three services.
		tap(list, 3);
		Fragment services = page("goodsLstFragment");
		assertEquals("搬家服务", text(services.getView(), R.id.tvCategory));
		ListView rows = rows(services, R.id.listview, 3);
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("小型搬家", text(first, R.id.tv_goods_name));
		assertEquals("一房一厅，面包车", text(first, R.id.tv_goods_summary));
		assertEquals("200.00", text(first, R.id.tv_real_price));
	}
}
