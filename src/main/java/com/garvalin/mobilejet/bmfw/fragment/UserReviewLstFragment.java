/*
 * Shows the reviews of one goods in pages of onePageSize items. The arguments "goodsId" and
 * "goodsName" are read in onCreateView, which loads page "1" when goodsId is not blank. Each time
 * the list stops scrolling with its last row visible, the next page is loaded if the adapter
 * reports more, otherwise a toast says the end was reached. Every LoadReviewLstTask is recorded in
 * loadTaskLst so that freeResource, run on back and in onDestroyView, can cancel them all and
 * clear the adapter; each loaded page is appended to the adapter on the UI thread.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.adapter.ReviewAdapter;
import com.garvalin.mobilejet.bean.ReviewBean;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.log.JETLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户评论列表
 * 
 */
public class UserReviewLstFragment extends BaseFragment {

	private TextView tvTitile;
	private Button btnBack;
	private ReviewAdapter adapter;
	private ListView lvReviews;

	/**
	 * Used both as the adapter's page size and as the size sent with every request, so both agree
	 * on how many rows make a page.
	 */
	private int onePageSize = 20;
	private String tag = "UserReviewLstFragment";

	private String goodsId;
	private String goodsName;

	/**
	 * Grows by one per page requested and is never pruned; cancelling a task that has already
	 * finished has no effect.
	 */
	private List<LoadReviewLstTask> loadTaskLst;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_review_lst, null);
		btnBack = (Button) view.findViewById(R.id.left_btn);
		btnBack.setVisibility(View.VISIBLE);
		tvTitile = (TextView) view.findViewById(R.id.title);
		tvTitile.setText("用户评论列表");
		lvReviews = (ListView) view.findViewById(R.id.user_review_listview);
		// 初始化评论列表
		List<ReviewBean> reviewBeanLst = new ArrayList<ReviewBean>();
		adapter = new ReviewAdapter(getActivity(), reviewBeanLst, onePageSize);
		lvReviews.setAdapter(adapter);
		addListener();
		Bundle arguments = getArguments();
		// Assumes arguments were set before the fragment was shown; a null Bundle would throw
		// here.
		goodsId = arguments.getString("goodsId");
		goodsName = arguments.getString("goodsName");
		loadTaskLst = new ArrayList<LoadReviewLstTask>();
		// With a blank goodsId no task starts and the list stays empty.
		if (goodsId == null || "".equals(goodsId.trim())) {

		} else {
			LoadReviewLstTask loadTask = new LoadReviewLstTask();
			// Parameters are goodsId, goodsName, page and size as strings; the first request is
			// page "1" with size "20".
			loadTask.execute(goodsId, goodsName, "1", "" + onePageSize);
			loadTaskLst.add(loadTask);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		// Cancels loads before the view is torn down so no task appends to an adapter whose list
		// is gone; after back this runs a second time, which does no harm.
		freeResource();
		super.onDestroyView();
	}
	/**
	 * 回收已经耗用的资源
	 */
	private void freeResource(){
		if(loadTaskLst != null && loadTaskLst.size() > 0){
			for(LoadReviewLstTask task : loadTaskLst){
				task.cancel(true);
			}
		}
		if (adapter != null) {
			adapter.clearData();
		}
	}
	
	private void addListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				freeResource();
				FragmentManager fm = getActivity()
						.getSupportFragmentManager();
				Fragment parentFg = fm.findFragmentByTag(getParentFgTag());
				FragmentTransaction bt = fm.beginTransaction();
				bt.show(parentFg);
				bt.remove(UserReviewLstFragment.this).commit();
				BmfwMemData.getInstance().fragmentTagLst
						.remove("userReviewLstFragment");

			}
		});
		lvReviews.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						if (adapter.hasNext()) {
							JETLog.d(tag, "page=" + adapter.getTotalPage());
							LoadReviewLstTask task = new LoadReviewLstTask();
							// The next page is one past adapter.getTotalPage(); if it returns 1,
							// page "2" is requested.
							task.execute(goodsId, goodsName, (adapter.getTotalPage() + 1)+"", onePageSize+"");
							loadTaskLst.add(task);
						} else {
							Toast.makeText(
									UserReviewLstFragment.this.getActivity(),
									"亲！已到底部,没有更多的商品了...", Toast.LENGTH_SHORT)
									.show();
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * 刷新评论列表界面
	 * 
	 * @param reviewLst
	 *            评论列表
	 */
	private void onFinishLoad(List<ReviewBean> reviewLst) {
		adapter.appendData(reviewLst);
	}

	private class LoadReviewLstTask extends
			AsyncTask<String, String, List<ReviewBean>> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(List<ReviewBean> result) {
			// Rows are appended before the dialog is dismissed, so the list is already updated
			// when the dialog goes away.
			onFinishLoad(result);
			dismissProgressDialog();
		}

		@Override
		protected List<ReviewBean> doInBackground(String... params) {
			List<ReviewBean> reviewLst = DataService.getReviewLst(params[0],
					params[1], params[2], params[3]);
			return reviewLst;
		}

	}

}
