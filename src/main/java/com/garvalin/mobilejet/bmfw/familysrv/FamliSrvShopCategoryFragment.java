/*
 * Reuses the shop category screen with its search button hidden and the title bar set to the theme
 * colour, and turns a category click into a goods list. When the base class hands categories to
 * onFinishLoadShopCategory, they are wrapped in an adapter on firstLstView. A click reads its
 * category from that adapter and pushes a FamliSrvGoodsLstFragment over this one, passing the
 * category id, its name and the store id.
 */
package com.garvalin.mobilejet.bmfw.familysrv;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garvalin.mobilejet.bean.Category;
import com.garvalin.mobilejet.bmfw.adapter.CategoryHorzontalAdapter;
import com.garvalin.mobilejet.bmfw.bean.ShopCategory;
import com.garvalin.mobilejet.bmfw.fragment.ShopCategoryFragment;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;

import java.util.List;

public class FamliSrvShopCategoryFragment extends ShopCategoryFragment {

	private CategoryHorzontalAdapter firstLstViewAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		btnSearch.setVisibility(View.INVISIBLE);
		firstLstView.setDivider(null);
		
		View toolBarView = view.findViewById(com.garvalin.mobilejet.R.id.RL_title);
		Resources res = attachActivity.getResources();
		if (res != null)
			toolBarView.setBackgroundColor(res.getColor(com.garvalin.mobilejet.R.color.theme_red));
		addListener();
		return view;
	}

	private void addListener() {
		// The adapter is read at click time, so the click uses whatever list
		// onFinishLoadShopCategory set last.
		firstLstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				Category category = firstLstViewAdapter
						.getItem(position);
				toGoodList(category.cate_id, category.cate_name);
			}
		});
	}

	private void toGoodList(String cid, String title) {
		// A category with a null id does nothing.
		if (cid != null) {
			FragmentManager fragmentManager = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction bt = fragmentManager.beginTransaction();
			FamliSrvGoodsLstFragment list_product = new FamliSrvGoodsLstFragment();
			list_product.setParentFgTag("shopCategoryFragment");
			Bundle bundle = new Bundle();
			bundle.putString("categoryId", cid);
			bundle.putString("title", title);
			// storeId comes from the base class, which carries the current store through to the
			// goods list.
			bundle.putString("storeId", storeId);
			list_product.setArguments(bundle);
			bt.addToBackStack("shopCategoryFragment");
			BmfwMemData.getInstance().addFgTag("goodsLstFragment");
			// This fragment is hidden and the transaction goes on the back stack as
			// "shopCategoryFragment", so going back shows it again; the goods fragment's tag is
			// also added to the shared tag list.
			bt.hide(this);
			bt.add(com.garvalin.mobilejet.R.id.activity_main, list_product,
					"goodsLstFragment").commit();
		}
	}

	@Override
	protected void onFinishLoadShopCategory(List<ShopCategory> result) {
		// Each load replaces the whole adapter instead of updating the old one.
		firstLstViewAdapter = new CategoryHorzontalAdapter(result,
				attachActivity);
		firstLstView.setAdapter(firstLstViewAdapter);
	}
}
