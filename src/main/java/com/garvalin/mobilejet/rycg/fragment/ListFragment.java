/*
 * Shows a list of product categories. It picks a parent id from a "categoryId" argument, else from
 * the host Intent's "target" extra, else "0". It loads that category's children on a background
 * thread and hands them to ListHandler, which binds a CategoryAdapter on the main thread. Tapping
 * a row adds either a ProductListFragment (when the row's childNum is "0") or a SecondListFragment
 * to fragment_container, hides this fragment and records the new tag in GlobalParam. A notice
 * banner read from shared preferences is shown unless the id is "0", and onStart/onStop start and
 * stop a two-second timer that steps the ViewPager index.
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.rycg.adapter.CategoryAdapter;
import com.garvalin.mobilejet.rycg.bean.ProductCategory;
import com.garvalin.mobilejet.rycg.service.DataService;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.utils.NetWorkStatusHelper;
import com.garvalin.mobilejet.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ListFragment extends BaseFragment {

	private View view; // 绑定布局
	private ListView listView; // 定义listview控件
	private RelativeLayout noticelayout; // 公告整个布局
	private Button main_head_back;// 返回上一页按钮
	private TextView notices; // 公告内容
	private GifView gf1; // 动态gif图
	private Button closebt; // 关闭公告按钮
	private TextView tv; // 标题栏文本内容
	private String id;
	private List<ImageView> imageViews; // 滚动图片
	private SharedPreferences preferences;
	/**
	 * Written by the ScrollTask timer thread and read by handler1 on the thread that owns the
	 * handler.
	 */
	private int currentItem = 0; // 当前图片索引
	private int tagSize;
	LinearLayout.LayoutParams mImageViewLayoutParams = new LinearLayout.LayoutParams(10, 10);
	private ViewPager viewPager;
	private ScheduledExecutorService scheduledExecutorService;
	/*
	 * 刷新viewPager索引
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This handler is built with the Looper of the thread that constructs the fragment, so
			// the ViewPager change runs there while the timer thread only posts an empty message.
			viewPager.setCurrentItem(currentItem);
		}
	};
	
	/*
	 * 线程处理类
	 */
	private Handler ListHandler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			List<ProductCategory> list = (List<ProductCategory>) msg.obj;
			// The dialog is dismissed before the attach check, so it closes even when the fragment
			// has already left its activity and the list is not bound.
			dismissProgressDialog();
			if (attachActivity != null) {//容错处理，防止崩溃
				listView.setAdapter(new CategoryAdapter(list, attachActivity));
				// Called after setAdapter so the height is measured from the rows of the new
				// adapter.
				UIUtils.setListViewHeightBasedOnChildren(listView);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JETLog.d("Fragment", "ListFragment oncreate");
		// Only a warning: when checkNetworkState reports no connection, a dialog with a no-op
		// positive button is shown, but creation continues and onCreateView still starts the load.
		NetWorkStatusHelper helper = new NetWorkStatusHelper(getActivity());
		//网络请求判断
		if (!helper.checkNetworkState()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("\u6e29\u99a8\u63d0\u793a");
			builder.setMessage("\u7f51\u7edc\u4e0d\u7ed9\u529b\u52a0\u8f7d\u5931\u8d25");
			builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.create().show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("分类列表Fragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		showTabSpec();
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		id = getActivity().getIntent().getStringExtra("target");// 从Intent中取得本Fragment的id

		// An argument set by the fragment that pushed this one overrides the Intent extra; if
		// neither is present id stays null and the load below falls back to "0".
		Bundle bundle = getArguments();// 获取从别的Fragment传递参数
		if (bundle != null) {
			id = bundle.getString("categoryId");
		}
		view = inflater.inflate(R.layout.fragment_list, container, false);
		noticelayout = (RelativeLayout) view.findViewById(R.id.noticelayout);
		notices = (TextView) view.findViewById(R.id.notices);
		closebt = (Button) view.findViewById(R.id.closebt);
		gf1 = (GifView) view.findViewById(R.id.gif1);
		// A missing or empty "listnotice" value, or the root id "0", hides the banner; otherwise
		// the stored text and the gongg GIF are shown.
		String notice = preferences.getString("listnotice", null);
		// 滚动设置
		notices.setFocusable(true);
		notices.setFocusableInTouchMode(true);
		notices.requestFocus();
		// Focus plus selection keep the notice TextView selected so its text can scroll; the same
		// focus calls are repeated after row clicks, notice clicks and in setTextMarque to take
		// focus back.
		notices.setSelected(true);
		if (notice == null || "".equals(notice)
				|| "0".equals(id)) {
			noticelayout.setVisibility(View.GONE);//若为首页时隐藏公告
		} else {
			noticelayout.setVisibility(View.VISIBLE);
			notices.setText(notice);
			gf1.setGifImage(R.drawable.gongg);
		}
		
		
		
		
		
		tv = (TextView) view.findViewById(R.id.top_title_textview);
		tv.setTextSize(22);
		listView = (ListView) view.findViewById(R.id.listView1);
		// The list is made unfocusable so it does not take focus away from the scrolling notice.
		listView.setFocusable(false);
		listView.setFocusableInTouchMode(false);
		main_head_back = (Button) view.findViewById(R.id.main_head_back);
		tv.setText("分类");
		viewPager = (ViewPager) view.findViewById(R.id.vp);// 创建ViewPager
		addListener();
		// Snapshot of the GlobalParam tag count at view creation; only a count of exactly 4 shows
		// the back button, and its click handler checks the same value, so with 3 or 5 tags back
		// does nothing.
		tagSize = GlobalParam.getInstace().tabSpecFgTagLst.size();
		if (tagSize == 4) {
			main_head_back.setVisibility(View.VISIBLE);
		}
		if (id != null) {
			getListInfo(id, 1);
		} else {
			getListInfo("0", 1);
		}

		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("分类列表Fragment"); 
	}

	/**
	 * 派生子线程去获取远程数据
	 * 
	 * @param id 父节点id
	 * @param leve 分类层级
	 * 
	 */
	private void getListInfo(final String id, final int leve) {
		// 根据id获取分类信息
		showProgressDialog();
		// Each call starts a new plain thread; the result goes through ListHandler so that views
		// are only touched on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 模型层提供数据 传递上下文
				List<ProductCategory> list = DataService.GetCategoryList(id, attachActivity);
				// obtainMessage takes a Message from the shared pool and targets it at
				// ListHandler, so sendMessage delivers it to handleMessage above.
				Message msg = ListHandler.obtainMessage();
				msg.obj = list;
				ListHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 对本页面控件添加监听事件
	 */
	private void addListener() {
		// 返回按钮监听事件
		main_head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tagSize == 4) {
					if (attachActivity != null) {
						attachActivity.finish();
					}
				}

			}
		});

		// 关闭公告监听事件
		closebt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the banner only for this view; the "listnotice" preference is left as is,
				// so the next onCreateView shows it again.
				noticelayout.setVisibility(View.GONE);
			}
		});

		// 子节点列表点击进入相应Fragment监听事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				notices.setFocusable(true);
				notices.setFocusableInTouchMode(true);
				notices.requestFocus();

				// The clicked row's childNum picks the target: "0" marks a leaf and opens the
				// product list, while any other value, including null, opens the next category
				// level.
				CategoryAdapter adapter = (CategoryAdapter) parent.getAdapter();
				ProductCategory category = (ProductCategory) adapter.getItem(position);
				String cat_id = category.getCate_id();
				String childNum = category.getChildNum();
				String cat_name = category.getCate_name();
				if ("0".equals(childNum)) {
					/** 分类列表转入产品列表Fragment */
					toProdutList(cat_id, cat_name);
				} else {
					toListFragment(cat_id, cat_name);
				}

			}
		});

		notices.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				notices.setFocusable(true);
				notices.setFocusableInTouchMode(true);
				notices.requestFocus();
			}
		});

	}

	/**
	 * Description:
	 * 转入产品列表
	 * @param categoryId
	 * @param categoryName
	 */
	private void toProdutList(String categoryId,String categoryName) {
		// This fragment is hidden, not replaced, and the transaction is put on the back stack
		// under "list", so popping it shows this fragment again with its loaded list.
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction bt = fragmentManager.beginTransaction();
		ProductListFragment list_product = new ProductListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("categoryId", categoryId);// 使用Bundle传递参数
		bundle.putString("title",categoryName);
		list_product.setParentFgTag("list");
		// The tag is added to GlobalParam before the commit so the shared tag list already names
		// the new fragment when it is created.
		GlobalParam.getInstace().addFgTag("product_list");
		list_product.setArguments(bundle);
		bt.hide(ListFragment.this);
		bt.addToBackStack("list");
		bt.add(R.id.fragment_container, list_product, "product_list").commit();
	}

	/**
	 * Description:
	 * 转入SecondLevelList
	 * @param categoryId
	 * @param categoryName
	 */
	private void toListFragment(String categoryId,String categoryName) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		SecondListFragment listFragment = new SecondListFragment();
		listFragment.setParentFgTag("list");
		Bundle bundle = new Bundle();
		bundle.putString("categoryId", categoryId);// 使用Bundle传递参数
		bundle.putString("title", categoryName);
		listFragment.setArguments(bundle);
		GlobalParam.getInstace().addFgTag("list_new");
		ft.hide(ListFragment.this);
		ft.addToBackStack("list");
		ft.add(R.id.fragment_container, listFragment, "list_new");//将下一个Fragment加入到Container
		// From API 11 on, commitAllowingStateLoss lets the commit go through after the activity
		// has saved its state instead of throwing, at the cost that this change may not survive a
		// restore.
		if(Build.VERSION.SDK_INT < 11){
			ft.commit();
		}else{
			ft.commitAllowingStateLoss();
		}
		// Runs the queued transaction right away rather than on a later main-loop pass, so the
		// SecondListFragment is added before this method returns.
		fragmentManager.executePendingTransactions();//提交结束判定
	}

	/**
	 * 轮播开始
	 */
	public void onStart() {
		// A new executor is made on each start because onStop shuts the previous one down and a
		// shut-down executor cannot be reused; the first tick comes after 1 s, then every 2 s.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2, TimeUnit.SECONDS);
		super.onStart();
	}

	/**
	 * 轮播停止
	 */
	public void onStop() {
		// shutdown stops further ticks but does not interrupt a tick that is already running.
		scheduledExecutorService.shutdown();
		super.onStop();
	}
	
	/**
	 * 重写获取父节点方法
	 */
	public String getParentFgTag() {
		return super.getParentFgTag();
	}
	
	/**
	 * 本Fragment按Back键需调用此方法给予公告滚动焦点
	 */
	public void setTextMarque(){
		notices.setFocusable(true);
		notices.setFocusableInTouchMode(true);
		notices.requestFocus();
	};
	
	
	/**
	 * Timer job run on the executor thread; it only changes currentItem and signals handler1,
	 * which applies the index to the ViewPager.
	 */
	private class ScrollTask implements Runnable {

		public void run() {

			synchronized (viewPager) {
				currentItem = (currentItem + 1) % imageViews.size();
				handler1.obtainMessage().sendToTarget();
			}

		}
	}
}
