/*
 * Shows a list of CategoryTree entries as rows, each with an icon loaded by the shared ImageLoader
 * and a name. Image options come from InitImageviewConfig at construction. A null list counts as
 * empty. A null context leaves no inflater, and getView then returns null for new rows.
 */
package com.garvalin.mobilejet.bmfw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.bean.CategoryTree;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.garvalin.mobilejet.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 用于显示图片和对应订单或商圈
 *
 *
 */
public class PictureAdapter extends BaseAdapter {

	/**
	 * May be null; getCount then reports 0, so getItem is not reached through normal list binding.
	 */
	private List<CategoryTree> pictures;
	private LayoutInflater inflater;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * 构造方法
	 * 
	 * @param pictures
	 *            图片
	 * @param context
	 *            上下文
	 * @param imageLoader
	 *            加载图片
	 */
	public PictureAdapter(List<CategoryTree> pictures, Context context,
			ImageLoader imageLoader) {
		this.pictures = pictures;
		this.imageLoader = imageLoader;
		// Without a context no inflater exists, and getView cannot build new rows.
		if (context != null)
			this.inflater = LayoutInflater.from(context);
		initData();
	}

	/**
	 * 初始化图片加载属性
	 */
	private void initData() {
		options = InitImageviewConfig.getImageOptions();
	}

	public List<CategoryTree> getPictures() {
		return pictures;
	}

	@Override
	public int getCount() {
		return pictures != null ? pictures.size() : 0;
	}

	@Override
	public CategoryTree getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			if (inflater != null) {
				convertView = inflater.inflate(R.layout.layout_item, null);
				// Setting the tag before the holder's fields are filled is fine, because the tag
				// refers to the same object that is filled next.
				convertView.setTag(holder);
				holder.image = (ImageView) convertView
						.findViewById(R.id.layout_item_image);
				holder.title = (TextView) convertView
						.findViewById(R.id.layout_item_title);
			}
		}
		// Skips binding when no view could be inflated, so the method returns null in that case.
		if (convertView != null) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			CategoryTree cateTree = getItem(position);
			// A null item leaves the row as it was; an empty url or name clears that part of the row.
			if (cateTree != null) {
				String url = cateTree.getIconUrl();
				if (StringUtils.checkStrNotNull(url))
					imageLoader.displayImage(url, holder.image, options);
				else {
					// Cancelling first stops a still-running load from the row's earlier use from
					// setting its image after the image has been cleared.
					imageLoader.cancelDisplayTask(holder.image);
					holder.image.setImageDrawable(null);
				}
				if (StringUtils.checkStrNotNull(cateTree.getName()))
					holder.title.setText(cateTree.getName());
				else
					holder.title.setText("");
			}

		}
		return convertView;
	}
}
