/*
 * Collects pages of product reviews into one growing list and binds each review to a row with user
 * name, content, date, star rating and a round portrait. The constructor passes the first page to
 * appendData, and later pages are added through the same method. clearData empties the list
 * without notifying, so the caller must append or notify afterwards for the list view to catch up.
 * Rows alternate background by position, and each loaded portrait is cut round before it is shown.
 */
package com.garvalin.mobilejet.rycg.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.ReviewBean;
import com.garvalin.mobilejet.utils.FileUtils;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ReviewAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<ReviewBean> reviewLst;

	private DisplayImageOptions options;

	private ImageLoader imageLoader;

	/**
	 * Shared across calls and rebound on each getView, so it only ever holds the views of the most
	 * recently bound row.
	 */
	private ViewHolder holder;

	private int maxDataSize;

	public ReviewAdapter(Context context, List<ReviewBean> reviewLst,
			int maxDataSize) {
		inflater = LayoutInflater.from(context);
		this.maxDataSize = maxDataSize;
		imageLoader = ImageLoader.getInstance();
		options = InitImageviewConfig.getImageOptions(R.drawable.default_portrait);
		appendData(reviewLst);
	}

	/**
	 * Creates the list on first use. A null or empty page leaves the list unchanged and sends no
	 * change notification.
	 */
	public void appendData(List<ReviewBean> reviewLst) {
		if (this.reviewLst == null) {
			this.reviewLst = new ArrayList<ReviewBean>();
		}
		if (reviewLst != null && reviewLst.size() > 0) {
			this.reviewLst.addAll(reviewLst);
			notifyDataSetChanged();
		}
	}

	/**
	 * Does not call notifyDataSetChanged; the list view keeps its old count until the next append
	 * or notify.
	 */
	public void clearData() {
		if (reviewLst != null) {
			reviewLst.clear();
		}
	}

	@Override
	public int getCount() {
		return reviewLst.size();
	}

	@Override
	public ReviewBean getItem(int position) {
		return reviewLst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_good_review_item,
					null);
			holder = new ViewHolder();
			holder.ivPortrait = (ImageView) convertView
					.findViewById(R.id.iv_user_portrait);
			holder.tvUserName = (TextView) convertView
					.findViewById(R.id.tv_username);
			holder.rtbReview = (RatingBar) convertView
					.findViewById(R.id.rtb_user_review);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_review_content);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			// The inflated layout's own background, kept so odd rows can get it back after a
			// recycled view was striped.
			holder.defaultBg = convertView.getBackground();
			
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		// The stripe is applied on every bind, at the position being shown.
		if(position%2==0){
			// Positions 0, 2, 4 get bluef2, and positions 1, 3, 5 get the saved default.
			convertView.setBackgroundResource(R.color.bluef2);
		} else {
			convertView.setBackgroundDrawable(holder.defaultBg);
		}
		ReviewBean review = getItem(position);
		holder.tvUserName.setText(review.getUserName());
		holder.tvContent.setText(review.getReviewContent());
		holder.tvDate.setText(review.getDate());
		holder.rtbReview.setRating(review.getRank());
		// A null or blank portrait starts no load.
		if (null != review.getPortrait()
				&& !"".equals(review.getPortrait().trim())) {
			imageLoader.displayImage(review.getPortrait(), holder.ivPortrait,
					options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imgUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imgUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imgUri, View view,
								Bitmap loadedImgBitmap) {
							// The bitmap is cut round before display; the null check below covers
							// a failed conversion.
							loadedImgBitmap = FileUtils
									.toRoundBitmap(loadedImgBitmap);
							// set the round portrait on the view that was loaded, not the last bound row
							if(loadedImgBitmap != null && view instanceof ImageView){
								((ImageView) view)
								.setImageDrawable(new BitmapDrawable(
										loadedImgBitmap));
							}
							
						}

						@Override
						public void onLoadingCancelled(String imgUri, View view) {
						}
					});
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivPortrait;
		TextView tvUserName;
		TextView tvContent;
		TextView tvDate;
		RatingBar rtbReview;
		Drawable defaultBg;
	}

}
