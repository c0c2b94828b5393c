/*
 * Walks the project-1 category tab. Switching to tab 1 shows the top list, and a category with
 * children opens list_new. A sub-category or a leaf opens product_list titled with its name. Back
 * steps one fragment at a time, and the top list captured at the start is clicked again after
 * returning.
 */
package com.garvalin.mobilejet.rycg.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.rycg.ShopTestBase;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;

import org.junit.Test;

/** The category tab: top categories, sub-categories, and a leaf opening its products. */
public class ListFragmentTest extends ShopTestBase {

	@Test
	public void categoriesOpenTheirChildrenAndLeavesOpenTheirProducts() throws Exception {
		SxsgActivity shop = openShop(1);
		((TabHost) shop.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The tab index is switched to 1 before the fragment tagged list is looked up, and the
		// test waits for its four top rows.
		ListView top = rows(((ListFragment) shown(shop, "list")).getView(), R.id.listView1, 4);
		assertEquals("新鲜水果", rowText(top, 0, R.id.shopsjbt));
		assertEquals("当季鲜果，产地直采", rowText(top, 0, R.id.shopsxx_img_desc));

		clickRow(top, 0);
		ListView sub = rows(((SecondListFragment) shown(shop, "list_new")).getView(), R.id.listview, 2);
		assertEquals("进口水果", rowText(sub, 1, R.id.shopsjbt));
		clickRow(sub, 1);
		View products = ((ProductListFragment) shown(shop, "product_list")).getView();
		assertEquals("进口水果", ((TextView) products.findViewById(R.id.tv_top_title)).getText().toString());
		ListView goods = rows(products, R.id.lv_product_list, 3);
		assertEquals("智利车厘子", rowText(goods, 1, R.id.good_name));

		// Two backs are needed: the first returns to the sub-category list, the second to the top
		// list.
		back(shop);
		shown(shop, "list_new");
		back(shop);
		shown(shop, "list");
		clickRow(top, 2); // a leaf: its products at once
		ListView meat = rows(((ProductListFragment) shown(shop, "product_list")).getView(), R.id.lv_product_list, 3);
		assertEquals("土鸡蛋", rowText(meat, 1, R.id.good_name));
	}
}
