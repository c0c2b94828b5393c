/*
 * Shows a paged list of articles for the category passed in the starting Intent, with a close
 * button and the current weather above it. onCreate builds an AsyncTaskCallBack and requests page
 * 1 through loadDatas; pulling up requests later pages after a two-second delay. page, loadfinsh
 * and islast are shared by onLoadMore and the callback. onPrepareLoad clears loadfinsh, and
 * onFinishLoad sets it back, installs or appends the rows, advances page and turns off further
 * loading once a page comes back short or empty. Tapping a row opens UserProtocol with the
 * article's title and redirect URL.
 */
package com.garvalin.mobilejet.property.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.property.adapter.NewsAdapter;
import com.garvalin.mobilejet.property.bean.Article;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.utils.FileUtils;
import com.garvalin.mobilejet.widget.XListView;
import com.garvalin.mobilejet.widget.dialog.UnLimitProgressDialog;

import java.util.List;

import roboguice.inject.InjectView;

public class CommunityNewsActivity extends PropBaseActivity implements
		XListView.IXListViewListener {

	private UnLimitProgressDialog limitProgressDialog;
	private NewsAdapter newsAdapter;
	private List<Article> articles;
	private String categoryId;
	private String userid;
	private String title;
	/**
	 * Next page number to request; advanced only after a non-empty response.
	 */
	private int page = 1;
	/**
	 * False while a request is in progress, so onLoadMore ignores pulls until onFinishLoad runs.
	 */
	private boolean loadfinsh = true;
	@InjectView(tag = "title")
	private TextView titleView;
	@InjectView(tag="news")
	private XListView newsList;
	@InjectView(tag = "close")
	private Button close;
	private AsyncTaskCallBack callBack;
	/**
	 * Set once an empty later page arrives; after that onLoadMore only shows messages.
	 */
	private boolean islast = false;
	@InjectView(tag="temperaturetext")
	private TextView temText;
	@InjectView(tag="weathertext")
	private TextView wethText;
	@InjectView(tag="weather_icon")
	private ImageView weather_icon;
	/**
	 * Counts end-of-list messages; after five, onLoadMore shows a different message.
	 */
	private int count = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903238);
		
		
		//获取传递的数据
		Intent intent = getIntent();
		categoryId = intent.getStringExtra("CATEGORYID");
		this.userid = intent.getStringExtra("userid");
		this.title = intent.getStringExtra("title");
		
		titleView.setText(this.title);
		// Pull-load starts enabled and is switched off by onFinishLoad when a page holds fewer
		// than 10 rows.
		newsList.setPullLoadEnable(true);
		limitProgressDialog = new UnLimitProgressDialog(this);
		limitProgressDialog.show();
		newsList.setXListViewListener(this);
		onClick();
		callBack = new AsyncTaskCallBack() {
			
			@Override
			public void onPrepareLoad(String... params) {
				loadfinsh = false;
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void onFinishLoad(Object result) {
				// Dismissed on every response, including later pages where the dialog is already
				// closed.
				if (limitProgressDialog != null) {
	                limitProgressDialog.dismiss();
	            }
				loadfinsh = true;
				// A null result is handled the same as an empty list.
				List<Article> listarArticles = (List<Article>) result;
				//加载的第一页数据
				if(page == 1){
					//没有数据
					if(listarArticles == null || listarArticles.size() == 0){
						Toast.makeText(CommunityNewsActivity.this, "暂无数据",
				                Toast.LENGTH_SHORT).show();
					}else{
						articles = listarArticles;
						newsAdapter = new NewsAdapter(articles, CommunityNewsActivity.this);
						newsList.setAdapter(newsAdapter);
						// Example: a first page of 7 rows sets page to 2 and, being under 10,
						// disables pull-load at once.
						page++;
						// Weather fields are filled only when the first page has data.
						wethText.setText(GlobalParam.getWeatherText());
						temText.setText(GlobalParam.getTempText());
						weather_icon.setImageBitmap(FileUtils.getImageFromAssetsFile("weather/"+GlobalParam.getWeathericon(), CommunityNewsActivity.this));
						if(listarArticles.size() < 10){
							newsList.setPullLoadEnable(false);
						}
					}
				}else if(page > 1){
					//有数据就添加，没有数据即提示用户没有数据了
					if(listarArticles != null && listarArticles.size() != 0){
						// Appends to the list given to the adapter on page 1, then notifies the
						// adapter.
						articles.addAll(listarArticles);
						newsAdapter.notifyDataSetChanged(); //通知数据源发生变化
						page++;
						if(listarArticles.size() < 10){
							newsList.setPullLoadEnable(false);
						}
					}else{
						Toast.makeText(CommunityNewsActivity.this, "没有更多的数据了",
				                Toast.LENGTH_SHORT).show();
						islast = true;
						newsList.setPullLoadEnable(false);
					}
				}
				newsList.stopRefresh();
	            newsList.stopLoadMore();
			}
			
			@Override
			public Object doInBackground(String... params) {
				// Runs off the UI thread; the five strings are read by position and forwarded to
				// GetNetInfo.getArticles in that order.
				List<Article> loadarticles = GetNetInfo.getArticles(params[0], params[1], params[2], params[3], params[4],CommunityNewsActivity.this);
				return loadarticles;
			}
		};
		// The first request uses 0 when no user id was passed; later pages take the id from
		// GlobalParam instead.
		if(userid == null || "".equals(userid.trim())){
			userid = "0";
		}
		setupView();
		loadDatas(callBack, categoryId, page+"", "10",
            userid, "/api/article/index");
	}

	private void onClick() {
		newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent intent = new Intent(CommunityNewsActivity.this,
						com.garvalin.mobilejet.activity.UserProtocol.class);
				// 列表带有头部视图，位置需减一
				Article article = articles.get(position -1);
				intent.putExtra("title", article.title);
				intent.putExtra("url", article.redirect);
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
			newsList.setBackgroundColor(getResources().getColor(2131099719));	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Pull-down refresh only closes the indicator; nothing is reloaded.
		newsList.stopRefresh();
	}

	private Handler mHandler = new Handler();
	@Override
	public void onLoadMore() {
		if(loadfinsh){
			if(!islast){
				// The request is posted two seconds later and uses the value of page at that
				// moment.
				mHandler.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	loadDatas(callBack, categoryId, page+"", "10",
		                        GlobalParam.getInstace().getUserId(CommunityNewsActivity.this), "/api/article/index");
		            }
		        }, 2000);
			}else{
				newsList.stopLoadMore();
				// The first five pulls past the end show the end-of-list message; every later pull
				// shows the second message.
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
