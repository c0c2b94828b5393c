/*
 * Shows product categories in a grid, one cell per ProductCategory with its name, an optional
 * description and an optional icon. The list, inflater, image loader and getItem come from
 * AbstractCategoryAdapter. This class only builds the cell in newView and chooses the image
 * options used for icons.
 */
package com.garvalin.mobilejet.rycg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.adapter.AbstractCategoryAdapter;
import com.garvalin.mobilejet.rycg.bean.ProductCategory;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 适配器分类
 * 
 */
public class CategoryAdapter extends AbstractCategoryAdapter {

	private DisplayImageOptions imageOptions ;
	
	public CategoryAdapter(List<ProductCategory> categorylist, Context context) {
		super(categorylist, context);
		// imageLoader is the field inherited from the superclass, read after super() has run.
		imageOptions = InitImageviewConfig.getAdImageOptions(imageLoader);
	}

	class ViewHolder {
		TextView tv;//分类名称
		TextView desc;//分类描述
		ImageView im;//分类图标
	}
	
	
	/**
	 * 分类信息显示，有图标时显示图标
	 */
	@Override
	public View newView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no inflater and no view to reuse, nothing is built and newView returns null.
		if (convertView == null && inflater != null) {
			convertView = inflater.inflate(R.layout.griditem1, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.shopsjbt);
			holder.desc = (TextView) convertView.findViewById(R.id.shopsxx_img_desc);
			holder.im = (ImageView) convertView.findViewById(R.id.shopsxx_img);
			
			convertView.setTag(holder);
			
		}
		
        if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
			ProductCategory goods = (ProductCategory) getItem(position);
			// A null name leaves whatever text the recycled cell already showed.
			if(goods.getCate_name() != null){
				holder.tv.setText(goods.getCate_name());
			}
			
			String desc = goods.getDesc();
			// An empty description hides its view, so a recycled cell does not keep showing the
			// previous category's text.
			if(desc != null && !"".equals(desc)){
				holder.desc.setVisibility(View.VISIBLE);
				holder.desc.setText(goods.getDesc());
			}else{
				holder.desc.setVisibility(View.GONE);
			}
			String iconurl = goods.getIcon();
			// The icon view is hidden for a null or empty URL and made visible again otherwise,
			// since the cell may come from a row that had hidden it.
			if(iconurl  == null || "".equals(iconurl)){//图标网址无效
				holder.im.setVisibility(View.GONE);
			}else{
				holder.im.setVisibility(View.VISIBLE);
				imageLoader.displayImage(iconurl, holder.im, imageOptions);
			}
		}
		return convertView;
	}

}
