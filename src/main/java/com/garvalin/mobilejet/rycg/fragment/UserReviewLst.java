/*
 * Shows a paged list of reviews for the product named by the "goodsId" and "goodsName" arguments.
 * onCreateView sends the first request for page "1". The scroll listener asks for the next page
 * when the list stops on its last row, as long as no load is running and the last page has not
 * been reached. Every LoadReviewLstTask is kept in loadTaskLst, so freeResource can cancel them
 * all and clear the adapter when the view is destroyed or the back button is pressed.
 * onPostExecute appends the rows, sets isLast and clears isloading, which opens the way for the
 * next scroll load.
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.ReviewBean;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.rycg.adapter.ReviewAdapter;
import com.garvalin.mobilejet.rycg.service.GlobalParam;

import java.util.ArrayList;
import java.util.List;

/***
  * 用户评价的列表界面
  */
public class UserReviewLst extends BaseFragment{
	private Button btnBack;
	private TextView tvTitile;
	private ListView lvReviews; 
	private ReviewAdapter adapter;
	private String goodsId,goodsName;
	private List<LoadReviewLstTask> loadTaskLst;   //存放 任务列表
	/**
	 * The first request sends "1" directly; each scroll load increments this before sending it.
	 */
	private int startIndex=1;    //加载的开始限制索引
	/**
	 * This is also the page-end test: a reply with fewer rows than this, or a null reply, marks
	 * the last page.
	 */
	private int onePageSize = 50;       // 每次加载的内容大小
	/**
	 * This value is handed to ReviewAdapter as its data limit.
	 */
	private int memMaxDataSize = 500;   // 内存最大存放数据
	List<ReviewBean> reviewLst;
	private boolean isLast =false;      // flag当加载到最后一个的时候不在加载
	/**
	 * It starts as true, so scroll loading stays blocked until the first task finishes. If goodsId
	 * is blank, no task runs and the flag never clears.
	 */
	private boolean isloading = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideTabSpec();    //隐藏地部的tabspec
		View view = inflater.inflate(R.layout.layout_user_review_lst, null);
		
		btnBack = (Button) view.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		
		tvTitile = (TextView) view.findViewById(R.id.tv_title);
		tvTitile.setText(getResources().getString(R.string.title_user_review_lst));
		
		lvReviews = (ListView) view.findViewById(R.id.lv_reviews);
		List<ReviewBean> reviewBeanLst = new ArrayList<ReviewBean>();
		adapter = new ReviewAdapter(getActivity(),reviewBeanLst,memMaxDataSize);
		lvReviews.setAdapter(adapter);
		
		loadTaskLst = new ArrayList<LoadReviewLstTask>();   
		addListener();
		
		Bundle bundle = getArguments();
		// The fragment needs an arguments bundle, otherwise getArguments returns null and this
		// line throws.
		goodsId = bundle.getString("goodsId");
		goodsName = bundle.getString("goodsName");
		if(goodsId != null && !"".equals(goodsId.trim())){
			LoadReviewLstTask loadTask = new LoadReviewLstTask();
			loadTask.execute(goodsId,goodsName,"1",onePageSize+"");
			loadTaskLst.add(loadTask);
		}
		
		return view;
	}
	
	/***
	  * 释放资源
	  */
	@Override
	public void onDestroyView() {
		freeResource();
		super.onDestroyView();
	}
	
	/***
	  * 释放资源
	  */
	private void freeResource(){
		if(loadTaskLst!= null && loadTaskLst.size()>0){
			for (LoadReviewLstTask task : loadTaskLst) {
				// cancel(true) may interrupt a request that is still running, and a cancelled task
				// never reaches onPostExecute.
				task.cancel(true);
			}
		}
		if(adapter != null){
			adapter.clearData();
		}
	}
	
	/***
	  * 添加监听器
	  */
	private void addListener(){
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				freeResource();
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// Back always returns to the fragment tagged "goodsDetailFragment" and removes
				// "userReviewFragment" from the tag list by value, not by position.
				Fragment parentFg = fm.findFragmentByTag("goodsDetailFragment");
				FragmentTransaction bt = fm.beginTransaction();
				bt.show(parentFg);
				bt.remove(UserReviewLst.this).commit();
				GlobalParam.getInstace().fragmentTagLst.remove("userReviewFragment");
			}
		});
		
		
		lvReviews.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// This runs on every scroll state change. With 50 rows, the end is reached when
				// the last visible position is 49.
				int position = lvReviews.getLastVisiblePosition();
				int total = adapter.getCount();
				if(!isloading ){
						if((position == total-1)){
							Log.i("lslsl","我被拖到了最下方啊. 加载更多的数据");
							if(!isLast){
								// The first scroll load sends page "2", the next sends "3", and so
								// on.
								startIndex++;
								isloading = true;
								LoadReviewLstTask task = new LoadReviewLstTask();
								task.execute(goodsId,goodsName,startIndex+"",onePageSize+"");
								loadTaskLst.add(task);
							}else{
								Toast.makeText(getActivity(), "亲，没有更多的订单了！！", 100).show();
							}
					    }
				}
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
					
			}
		});
	}
	
	/**
	  * 加载完毕后调用的方法 
	  */
	private void onFinishLoad(List<ReviewBean> reviewLst) {
		adapter.appendData(reviewLst);
	}
	
	
	/**
	  * 加载评价数据的任务类
	  */
	private class LoadReviewLstTask extends AsyncTask<String, String, List<ReviewBean>>{

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected void onPostExecute(List<ReviewBean> result) {
			onFinishLoad(result);
			// 不满一页即已到最后
			isLast = result == null || result.size() < onePageSize;
			dismissProgressDialog();
			// The adapter is already created in onCreateView, so normally only the notify branch
			// runs.
			if(adapter == null){
				adapter = new ReviewAdapter(getActivity() , result,memMaxDataSize);
				lvReviews.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			// Clearing the flag last lets the next bottom scroll start a new page.
			isloading =false;
		}

		@Override
		protected List<ReviewBean> doInBackground(String... params) {
			// The arguments are goods id, goods name, page index and page size, followed by the
			// current user id. The reply is also stored in the reviewLst field, and that write
			// happens on the background thread.
			reviewLst = GetNetInfo.getReviewLst(params[0], params[1], params[2], params[3], GlobalParam.getInstace().getUserId(getActivity()), getActivity());
			return reviewLst;
		}
	}
}
