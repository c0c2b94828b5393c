/*
 * Lists the signed-in user's feedback entries page by page, with a top button that opens
 * ComplaintActivity to submit a new entry and a close button. onCreate shows a progress dialog and
 * requests page 1 through loadDatas with the callBack field; pulling up requests later pages two
 * seconds after the pull. callBack shares page, loadfinsh and islast with onLoadMore. It installs
 * the first page or appends later ones, and disables further loading when a page is short or
 * empty. An empty first page hides the list and shows the empty layout instead.
 */
package com.garvalin.mobilejet.property.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.property.adapter.ComplAdvceAdapter;
import com.garvalin.mobilejet.property.bean.Feedback;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.widget.XListView;
import com.garvalin.mobilejet.widget.dialog.UnLimitProgressDialog;

import java.util.List;

import roboguice.inject.InjectView;

public class ComplainMain extends PropBaseActivity implements XListView.IXListViewListener {

	@InjectView(tag = "complaintlist")
	private XListView listview;
	@InjectView(tag = "close")
	private Button close;
	private ComplAdvceAdapter feedbackAdapter;
	private List<Feedback> feedbacks;
	private UnLimitProgressDialog limitProgressDialog;
	private boolean loadfinsh = true;
	private boolean islast = false;
	@InjectView(tag="topbutton")
	private LinearLayout linearLayout;
	private Handler mHandler = new Handler();
	private int page = 1;
	@InjectView(tag="empytlayout")
	private LinearLayout empty;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903243);
		listview.setPullLoadEnable(true);
		listview.setRefreshTime(0 + "");
		listview.setXListViewListener(this);
		setupView();
		onClick();
		limitProgressDialog = new UnLimitProgressDialog(this);
		limitProgressDialog.show();
		// The five strings are page number, page size 10, user id, endpoint path and a fixed 0;
		// onLoadMore repeats the same order.
		loadDatas(callBack, page+"", "10", GlobalParam.getInstace()
                .getUserId(this), "/api/feedback/index", "0");
		
	}

	private void onClick() {

		linearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ComplainMain.this, ComplaintActivity.class);
				startActivity(intent);
			}
		});
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
	}
	
	/**
	 * Created as a field initializer, so it already exists when onCreate passes it to loadDatas.
	 */
	AsyncTaskCallBack callBack = new AsyncTaskCallBack() {
		
		@Override
		public void onPrepareLoad(String... params) {
			loadfinsh = false;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void onFinishLoad(Object result) {
			// Cleared in onPrepareLoad and restored here, which lets onLoadMore start the next
			// request.
			loadfinsh = true;
			if (limitProgressDialog != null) {
                limitProgressDialog.dismiss();
            }
			List<Feedback> listFeedback = (List<Feedback>) result;
			//加载的第一页数据
			if(page == 1){
				//没有数据
				if(listFeedback == null || listFeedback.size() == 0){
					Toast.makeText(ComplainMain.this, "暂无数据",
			                Toast.LENGTH_SHORT).show();
					listview.setVisibility(View.GONE);
					empty.setVisibility(View.VISIBLE);
				}else{
					listview.setVisibility(View.VISIBLE);
					empty.setVisibility(View.GONE);
					feedbacks = listFeedback;
					feedbackAdapter = new ComplAdvceAdapter(feedbacks, ComplainMain.this);
					listview.setAdapter(feedbackAdapter);
					// Example: a first page of 10 rows sets page to 2 and leaves pull-load on; 4
					// rows would also turn it off.
					page++;
					if(listFeedback.size() < 10){
						listview.setPullLoadEnable(false);
					}
				}
			}else if(page > 1){
				//有数据就添加，没有数据即提示用户没有数据了
				if(listFeedback != null && listFeedback.size() != 0){
					// Appends to the list handed to the adapter on page 1, then notifies the
					// adapter.
					feedbacks.addAll(listFeedback);
					feedbackAdapter.notifyDataSetChanged(); //通知数据源发生变化
					page++;
					if(listFeedback.size() < 10){
						listview.setPullLoadEnable(false);
					}
				}else{
					Toast.makeText(ComplainMain.this, "没有更多的数据了",
			                Toast.LENGTH_SHORT).show();
					// An empty later page marks the end, and page is not advanced.
					islast = true;
					listview.setPullLoadEnable(false);
				}
			}
			listview.stopRefresh();
            listview.stopLoadMore();
		}
		
		@Override
		public Object doInBackground(String... params) {
			// Runs off the UI thread and forwards the five params by position to
			// GetNetInfo.getFeedbacks.
			List<Feedback> loadFeedbacks = GetNetInfo.getFeedbacks(params[0], params[1], params[2],
	                params[3], params[4], ComplainMain.this);
			return loadFeedbacks;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void setupView() {
		try {
			listview.setBackgroundColor(getResources().getColor(2131099719));	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Pull-down refresh only closes the indicator and does not reload.
		listview.stopRefresh();
	}
	/**
	 * Counts end-of-list messages; after five, a different message is shown.
	 */
	private int count = 0;
	@Override
	public void onLoadMore() {
		if(loadfinsh){
			if(!islast){
				// Runs after two seconds and reads page at that moment.
				mHandler.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	loadDatas(callBack, page+"", "10", GlobalParam.getInstace()
		                        .getUserId(ComplainMain.this), "/api/feedback/index", "0");
		            }
		        }, 2000);
			}else{
				listview.stopLoadMore();
				if(count < 5){
					Toast.makeText(this, "没有更多的数据了", Toast.LENGTH_SHORT).show();
					count++;
				}else{
					Toast.makeText(this, "累了 让我休息一下吧！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
