/*
 * Shows product categories in a grid, one cell per ProductCategory, with its name, a description
 * and an icon loaded from the icon URL. Cells are recycled through a static holder kept in the
 * view's tag. Unlike the other category adapter, the description's visibility follows the icon.
 * Both are hidden when the category has no icon URL, and both are shown when it has one.
 */
package com.garvalin.mobilejet.rycg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.rycg.bean.ProductCategory;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CategoryNewAdapter extends BaseAdapter {
	private List<ProductCategory> categorylist;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	
	public CategoryNewAdapter(List<ProductCategory> categorylist,
			Context context) {
		super();
		this.categorylist = categorylist;
		// With a null context no inflater is made, and getView then only fills views it is given;
		// with none it returns null.
		if(context != null){
			inflater = LayoutInflater.from(context);
		}
		this.imageLoader = ImageLoader.getInstance();
		imageOptions = InitImageviewConfig.getAdImageOptions(imageLoader);
	}

	@Override
	public int getCount() {
		return categorylist.size();
	}
	
	@Override
	public Object getItem(int position) {
		return categorylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null && inflater != null) {
			convertView = inflater.inflate(R.layout.new_gridite, null);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.shopsjbt);
			holder.desc = (TextView) convertView.findViewById(R.id.shopsxx_img_desc);
			holder.im = (ImageView) convertView.findViewById(R.id.shopsxx_img);
			convertView.setTag(holder);
		}
		
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
			// A reused view whose tag holds no holder is returned unchanged.
			if(holder!=null){
		
				ProductCategory goods = categorylist.get(position);
					// Both texts are set on every call, so a recycled cell never keeps the
					// previous category's name or description.
					holder.tv.setText(goods.getCate_name());					
					holder.desc.setText(goods.getDesc());
	
				String iconurl= goods.getIcon();
				// With no icon the description is hidden too, even if it has text. For example, a
				// category with the description "fresh" and an empty icon URL shows only its name.
				if(iconurl  == null || "".equals(iconurl)){//图标网址无效
					if(holder.im != null)
						holder.im.setVisibility(View.GONE);
					if(holder.desc != null)
						holder.desc.setVisibility(View.GONE);
				}else{
					if(holder.im != null)
						holder.im.setVisibility(View.VISIBLE);
					if(holder.desc != null)
						holder.desc.setVisibility(View.VISIBLE);
					imageLoader.displayImage(iconurl, holder.im, imageOptions);
				}
				
				}
			}
		return convertView;
	}
	
	static class ViewHolder {
		TextView tv;//商品分类名称
		TextView desc;//分类描述
		ImageView im;//商品分类图标
	}

}
