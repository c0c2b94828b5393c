/*
 * Shows a review form for one product and sends the typed text and a whole-number rating to the
 * server. The product must be passed in through setGoods, and its name fills the header when the
 * view is built. The rating listener snaps each drag to a whole star and mirrors it in
 * tvRateValue, and submit reads the score back from that label. ReviewTask runs
 * GetNetInfo.reviewGoods off the main thread behind a progress dialog. backLastPage, used by the
 * back button and by a "502" reply, shows the parent fragment again and pops the shared tag list
 * in GlobalParam.
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bean.Product;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.rycg.service.GlobalParam;

import java.util.List;

/**
 * 商品评价
 */
public class UserReviewFragment extends BaseFragment{
	
	private Button btnBack,btnSubmit;
	private TextView tvTitile,tvRateValue;
	private TextView tvGoodsName;  //商品名称
	private EditText etContent;    //评价内容
	private RatingBar rateBar;
	private Product goods;
	/**
	 * Call this before onCreateView. While goods is null, the name label stays unset and the
	 * submit button does nothing.
	 */
	public void setGoods(Product goods) {
		this.goods = goods;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();    //隐藏地部的tabspec
		View view = inflater.inflate(R.layout.layout_user_review, null);
		
		btnBack = (Button) view.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		
		tvTitile = (TextView) view.findViewById(R.id.tv_title);
		tvTitile.setText(getResources().getString(R.string.title_user_review));
		
		btnSubmit = (Button) view.findViewById(R.id.btn_settings);
		btnSubmit.setText(getResources().getString(R.string.btn_submit_review));
		btnSubmit.setVisibility(View.VISIBLE);
		
		rateBar = (RatingBar) view.findViewById(R.id.rate_bar);
		tvRateValue = (TextView) view.findViewById(R.id.rate_score);
		etContent = (EditText) view.findViewById(R.id.et_review);
		tvGoodsName = (TextView) view.findViewById(R.id.tv_goods_name);
		if (goods != null) {
			tvGoodsName.setText(goods.getGoods_name());
		}
		addListener();
		return view;
	}
	
	/**
	  * 返回上一界面
	  */
	private void backLastPage() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		// The parent is found by the tag from getParentFgTag, so that tag must still be registered
		// with the FragmentManager when going back.
		Fragment parentFg = fm.findFragmentByTag(getParentFgTag());
		FragmentTransaction bt = fm.beginTransaction();
		bt.show(parentFg);
		List<String> tagLst = GlobalParam.getInstace().fragmentTagLst;
		// This drops the last entry of the shared tag stack on the assumption that it belongs to
		// this page. An empty list throws IndexOutOfBoundsException here.
		tagLst.remove(tagLst.size() - 1);
		bt.remove(this).commit();
		// The bottom tab bar is shown again only if the parent is one of the base tabbed pages.
		if (GlobalParam.getInstace().getBaseFragmentTagLst().contains(getParentFgTag())) {
			showTabSpec();   //遇到再底部有tab的界面,重新显示tab
		}
	}
	
	/**
	  * 检查提交内容是否为空
	  */
	private boolean checkSubmit() {
		boolean valid = false;;
		String content = etContent.getText().toString();
		// Text made only of whitespace, for example "   ", trims to "" and is rejected like empty
		// text.
		if (content == null || "".equals(content.trim())) {
			Toast.makeText(getActivity(), "内容不允许为空", Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid; 
	}
	
	/**
	  * 添加监听器
	  */
	private void addListener() {
		//显示评价分数
		rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// The setRating calls below come back into this listener with fromUser false, so
				// they do not snap again. A drag to 2.5 sets the bar to 3 and the label to "3".
				if(fromUser){
					//用户拖动
					if(rating==0){
						tvRateValue.setText("0");
					}else if (rating>0 && rating<=1) {
						rateBar.setRating(1);
						tvRateValue.setText("1");
					}else if (rating>1 && rating<=2) {
						rateBar.setRating(2);
						tvRateValue.setText("2");
					}else if (rating>2 && rating<=3) {
						rateBar.setRating(3);
						tvRateValue.setText("3");
					}else if (rating>3 && rating<=4) {
						rateBar.setRating(4);
						tvRateValue.setText("4");
					}else if(rating>4 && rating<=5){
						rateBar.setRating(5);
						tvRateValue.setText("5");
					}
				}
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backLastPage();
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isOk = checkSubmit();
				// The score is taken from the label text rather than from the bar, so only the
				// snapped whole number is sent.
				if (isOk && goods != null) {
					new ReviewTask().execute("3", getUserId(), getUserName(), goods.getGoods_id(),
							etContent.getText().toString(), tvRateValue.getText().toString());
				}
			}
		});
	}
	
	/***
	  * 订单评价任务类
	  */
	private class ReviewTask extends AsyncTask<String, String, ExeResult> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(ExeResult result) {
			dismissProgressDialog();
			// Only result code "502" closes the page. Any other result just shows its message, so
			// the user can edit and submit again.
			if (result != null && "502".equals(result.getResultCode())) {
				Toast.makeText(getActivity(), result.getResultMsg(), Toast.LENGTH_SHORT).show();
				backLastPage();
			} else if(result != null){
				Toast.makeText(getActivity(), result.getResultMsg(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected ExeResult doInBackground(String... params) {
			ExeResult result = null;
			// The params follow the order given in execute: "3", user id, user name, goods id,
			// content and score.
			if (params != null) {
				result = GetNetInfo.reviewGoods(params[0], params[1], params[2], 
						params[3], params[4], params[5], getActivity());
			}
			return result;
		}

	}
}
