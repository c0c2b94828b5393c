/*
 * Lets the user write a review of one Goods and submit it. setGoods must be called before the view
 * is created for the product name to appear, and submit does nothing while goods is null.
 * Submitting hides the keyboard, rejects blank text, and runs a ReviewTask that passes "3", the
 * user id, the goods id and the text to DataService.reviewGoods on a background thread, then
 * reports the ExeResult in a toast. A result code of "401" also closes the screen through
 * backLastPage, which shows the parent fragment, removes this one and drops "userReviewFragment"
 * from BmfwMemData's tag list.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bmfw.bean.Goods;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.log.JETLog;

/**
 * 用户评论
 *
 */
public class UserReviewFragment extends BaseFragment {

	// 商品
	private Goods goods;

	private TextView tvTitile;
	private Button btnBack;
	private Button btnSubmit;
	private EditText etContent;
	private TextView tvGoodsName;
	
	/**
	 * Log tag passed to JETLog when the task gets the wrong parameters.
	 */
	private String tag = "UserReviewFragment";

	/**
	 * Read both when the view is built and when submit is pressed, so it should be set before the
	 * fragment is shown.
	 */
	public void setGoods(Goods goods) {
		this.goods = goods;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_review, null);
		tvTitile = (TextView) view.findViewById(R.id.title);
		tvTitile.setText("用户评论");
		btnBack = (Button) view.findViewById(R.id.left_btn);
		btnBack.setVisibility(View.VISIBLE);
		btnSubmit = (Button) view.findViewById(R.id.right_btn);
		btnSubmit.setText("提 交");
		btnSubmit.setVisibility(View.VISIBLE);
		etContent = (EditText) view.findViewById(R.id.user_review_content);
		tvGoodsName = (TextView) view.findViewById(R.id.user_review_product);
		if (goods != null) {
			tvGoodsName.setText(goods.goods_name);
		}
		addListener();
		return view;
	}

	/**
	 * Uses the edit box's window token; both buttons call this first so the keyboard does not stay
	 * open over the next screen.
	 */
	private void hideSoftInput() {
		InputMethodManager m = (InputMethodManager) etContent.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
	}

	private void backLastPage() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		Fragment parentFg = fm.findFragmentByTag(getParentFgTag());
		FragmentTransaction bt = fm.beginTransaction();
		bt.show(parentFg);
		bt.remove(this).commit();
		BmfwMemData.getInstance().fragmentTagLst.remove("userReviewFragment");
	}

	/**
	 * Trims before testing, so text of only spaces such as "   " is rejected with a toast just
	 * like empty text.
	 */
	private boolean checkSubmit() {
		String content = etContent.getText().toString();
		if (content == null || "".equals(content.trim())) {
			Toast.makeText(getActivity(), "内容不允许为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void addListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput();
				backLastPage();
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInput();
				// The && short-circuits: blank text shows the toast and stops, while a null goods
				// stops without any message.
				if (checkSubmit() && goods != null) {
					ReviewTask reviewTask = new ReviewTask();
					// The four values are positional; doInBackground reads them in this order as
					// the first to fourth arguments of reviewGoods.
					reviewTask.execute("3", getUserId(), goods.goods_id,
							etContent.getText().toString());
				}
			}
		});
	}

	/**
	 * 提交评论任务
	 * 
	 */
	private class ReviewTask extends AsyncTask<String, String, ExeResult> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(ExeResult result) {
			dismissProgressDialog();
			// Only code "401" closes the screen; any other result stays on the page with "操作失败"
			// plus the server message, and a null result shows just "操作失败".
			if (result != null && "401".equals(result.getResultCode())) {
				Toast.makeText(UserReviewFragment.this.getActivity(),
						result.getResultMsg(), Toast.LENGTH_SHORT).show();
				backLastPage();
			} else if (result != null) {
				Toast.makeText(UserReviewFragment.this.getActivity(),
						"操作失败:" + result.getResultMsg(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(UserReviewFragment.this.getActivity(),
						"操作失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected ExeResult doInBackground(String... params) {
			ExeResult result = null;
			// Anything but exactly four parameters leaves result null, which onPostExecute reports
			// as a plain failure.
			if(params != null && params.length == 4){
				result = DataService.reviewGoods(params[0], params[1],
						 params[2],  params[3]);
			}else{
				JETLog.d(tag, "doninBackground params is null or not enough");
			}
			return result;
		}

	}

}
