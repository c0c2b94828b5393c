/*
 * Builds the property home screen. onCreate sizes the banner, then loads the home data through an
 * AsyncTaskCallBack, showing a progress dialog until onFinishLoad fills the weather views, copies
 * the weather into GlobalParam, and binds the module grid, the phone grid with its PathView menu,
 * and the banner. Click listeners are attached only once that load finishes, and they read the
 * prooertyHome field written by doInBackground. Module and banner taps both go through
 * jumpToActivity, which maps a type and target code to a screen. Some screens need a logged-in
 * user: userid "0" marks a guest and brings up a login prompt, and the login result refreshes
 * userid.
 */
package com.garvalin.mobilejet.property.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.activity.JETApplication;
import com.garvalin.mobilejet.activity.LoginActivity;
import com.garvalin.mobilejet.bean.IconLink;
import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.property.adapter.CallGridAdapter;
import com.garvalin.mobilejet.property.adapter.GridAdapter;
import com.garvalin.mobilejet.property.bean.Home;
import com.garvalin.mobilejet.property.bean.Modules;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.utils.FileUtils;
import com.garvalin.mobilejet.utils.StringUtils;
import com.garvalin.mobilejet.utils.UIUtils;
import com.garvalin.mobilejet.widget.AdvertWidget;
import com.garvalin.mobilejet.widget.JetdGridView;
import com.garvalin.mobilejet.widget.NewScrollView;
import com.garvalin.mobilejet.widget.PathView;
import com.garvalin.mobilejet.widget.dialog.UnLimitProgressDialog;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 首页
 */
public class HomeActivity extends PropBaseActivity {

	@InjectView(tag = "scroller")
	NewScrollView scroller;
	@InjectView(tag = "weather_icon")
	ImageView weather_icon;
	@InjectView(tag = "temperaturetext")
	TextView temText;
	@InjectView(tag = "weathertext")
	TextView wethText;
	@InjectView(tag = "grid")
	JetdGridView gridView;
	@InjectView(tag = "grid1")
	JetdGridView callgridView;
	@InjectView(tag = "close")
	Button close;
	@InjectView(tag = "title")
	TextView tvTitle;
	@InjectView(tag = "advw_property_home_page")
	AdvertWidget advertWidget;
	@InjectView(tag = "mPathView")
	PathView mPathView;

	private UnLimitProgressDialog limitProgressDialog;

	/**
	 * Set by doInBackground and null until the first load returns; pathViewInit and the grid click
	 * listeners index into its modules and calls lists by position.
	 */
	private Home prooertyHome;// 实例家园首頁对象
	/**
	 * "0" stands for a guest; jumpToActivity checks it before opening the screens that need a
	 * login.
	 */
	private String userid;// 用户ID
	/**
	 * Holds the news category sent as CATEGORYID; it is set to 1 or 2 just before each jump.
	 */
	private int tab = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(2130903252);

		// A null or empty id is turned into "0", so later checks only need to compare against "0".
		userid = ((JETApplication) this.getApplication()).getUserId_2();
		if (userid == null || "".equals(userid)) {
			userid = "0";
		}
		String title = getIntent().getStringExtra("title");
		if (StringUtils.checkStrNotNull(title))
			tvTitle.setText(title);

		scroller.setBackgroundColor(Color.WHITE);
		limitProgressDialog = new UnLimitProgressDialog(this);
		ViewGroup.LayoutParams layoutParams = advertWidget.getLayoutParams();
		// The banner keeps a 7:3 width-to-height ratio; for example, a 1080-pixel-wide screen
		// gives 1080 * 3 / 7 = 462 pixels of height.
		layoutParams.height = UIUtils.getDisplayMetrics(this).widthPixels * 3 / 7;
		advertWidget.setLayoutParams(layoutParams);
		advertWidget.setOnItemClickListener(new AdvertWidget.AdvertOnClickListener() {
			@Override
			public void onClick(IconLink iconLink) {
				jumpToActivity(iconLink.getTarget(), iconLink.getType(), iconLink.getName());
			}
		});

		AsyncTaskCallBack callBack = new AsyncTaskCallBack() {

			@Override
			public void onFinishLoad(Object result) {
				limitProgressDialog.dismiss();
				// This local shadows the field but holds the same object that doInBackground
				// stored there.
				Home prooertyHome = (Home) result;
				if (prooertyHome != null) {

					// The weather icon name is used as a file name under the assets folder
					// "weather/".
					weather_icon.setImageBitmap(FileUtils.getImageFromAssetsFile("weather/" + prooertyHome.weather.icon, HomeActivity.this));
					temText.setText(prooertyHome.weather.celsius);
					wethText.setText(prooertyHome.weather.text);
					GlobalParam.setWeatherText(prooertyHome.weather.text);
					GlobalParam.setTempText(prooertyHome.weather.celsius);
					GlobalParam.setWeathicon(prooertyHome.weather.icon);

					if (prooertyHome.modules != null && prooertyHome.modules.size() != 0) {
						GridAdapter adapter = new GridAdapter(HomeActivity.this, prooertyHome.modules);
						gridView.setAdapter(adapter);
					}
					// A fully transparent selector stops the phone grid from drawing a highlight
					// on tap.
					callgridView.setSelector(new ColorDrawable(0));
					if (prooertyHome.calls != null && prooertyHome.calls.size() != 0) {
						CallGridAdapter callGridAdapter = new CallGridAdapter(HomeActivity.this, prooertyHome.calls);
						callgridView.setAdapter(callGridAdapter);
						// The radial menu is built only when calls is non-empty, because
						// pathViewInit makes one view per call entry.
						pathViewInit();
					}
					if (prooertyHome.banners != null && prooertyHome.banners.size() != 0) {
						int width = UIUtils.getDisplayMetrics(HomeActivity.this).widthPixels;
						int height = width * 3 / 7;
						advertWidget.setAdvertDatas(convertModules(prooertyHome.banners), width, height);
					}
				}
				// Listeners are attached after every load, whether or not data arrived.
				onClick();
			}

			@Override
			public Object doInBackground(String... params) {
				// Stores the response in the field so that listeners attached later can look up
				// entries by position.
				prooertyHome = GetNetInfo.getProoertyHome(params[0], params[1], params[2], HomeActivity.this);
				return prooertyHome;
			}

			@Override
			public void onPrepareLoad(String... params) {
				limitProgressDialog.show();
			}
		};

		loadDatas(callBack, userid, "/api/setting/index", JETApplication.getInstance().getAreaId());

	}

	/**
	 * 转换类型
	 * 
	 * @return List<IconLink>
	 */
	private List<IconLink> convertModules(List<Modules> banners) {
		// Returns null for a null or empty list; onFinishLoad calls this only with a non-empty
		// list.
		List<IconLink> datas = null;
		if (banners != null && banners.size() > 0) {
			datas = new ArrayList<IconLink>();
			for (int i = 0; i < banners.size(); i++) {
				IconLink iconLink = new IconLink();
				Modules modules = banners.get(i);
				iconLink.setImage(modules.image);
				iconLink.setType(modules.type);
				iconLink.setTarget(modules.target);
				// The module text becomes the link name, which jumpToActivity later sends on as
				// the screen title.
				iconLink.setName(modules.text);
				datas.add(iconLink);
			}
		}

		return datas;
	}

	/**
	 * Fills the PathView menu with one image per phone entry; tapping an item opens the dialer for
	 * that entry's target.
	 */
	private void pathViewInit() {
		ImageButton ib = new ImageButton(this);
		ib.setBackgroundResource(2130837988);
		mPathView.setStartMenu(ib);

		// These four drawable ids are passed to PathView together with the generated item views.
		int[] resIds = new int[] { 2130837994, 2130837990, 2130837996, 2130837992, };
		int len = prooertyHome.calls.size();
		View[] mViews = new View[len];
		for (int i = 0; i < len; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundColor(Color.argb(0, 0, 0, 0));
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(imageView.getWidth() * 2, imageView.getHeight() * 2);
			imageView.setLayoutParams(lp);
			mViews[i] = imageView;
			// Each item's picture is loaded from the image field of the matching call entry.
			UIUtils.loadImage(imageView, prooertyHome.calls.get(i).image);
		}
		mPathView.setItems(mViews, resIds, this);
		mPathView.setOnItemClickListener(new PathView.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.DIAL");
					// ACTION_DIAL opens the dialer with the number filled in instead of placing
					// the call. Any exception, such as a device with no dialer, ends in a short
					// toast.
					intent.setData(Uri.parse("tel:" + prooertyHome.calls.get(position).target));
					HomeActivity.this.startActivity(intent);
				} catch (Exception ex) {
					Toast.makeText(HomeActivity.this, "没有通话功能", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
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

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 点击事件处理
	 */
	private void onClick() {
		// GridAdapter was built from prooertyHome.modules, so the tapped position arg2 indexes
		// that same list directly.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String target = prooertyHome.modules.get(arg2).target;
				int type = prooertyHome.modules.get(arg2).type;
				String text = prooertyHome.modules.get(arg2).text;
				jumpToActivity(target, type, text);
			}
		});
		// Works like the PathView items: the tapped call's target is prefilled in the dialer, and
		// any failure shows a toast.
		callgridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.DIAL");
					intent.setData(Uri.parse("tel:" + prooertyHome.calls.get(arg2).target));
					HomeActivity.this.startActivity(intent);
				} catch (Exception ex) {
					Toast.makeText(HomeActivity.this, "没有通话功能", Toast.LENGTH_SHORT).show();
				}
			}
		});
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				close();
			}
		});
	}

	/**
	 * 点击页面跳转
	 * 
	 * @param target
	 * @param type
	 * @param text
	 */
	private void jumpToActivity(String target, int type, String text) {
		// Type 1 opens a fixed screen chosen by target, and an empty target does nothing. Type 3
		// opens UserProtocol with target as its url. Type 5 opens news with target as the
		// category. Type 2 and any other type are ignored.
		if (type == 1) {
			if (target == null || "".equals(target)) {

			} else {
				if ("1".equals(target)) {
					// Fee query, complaints (4), repairs (5) and DisCloseActivity (6) ask a guest
					// to log in first; news targets 2 and 3 do not.
					if (!"0".equals(userid)) {
						Intent intent1 = new Intent(HomeActivity.this, FeeQueryList.class);
						startActivity(intent1);
					} else {
						popLoginWindow();
					}
				} else if ("2".equals(target)) {
					// Target "2" sends CATEGORYID "1", and target "3" sends "2".
					tab = 1;
					Intent intent2 = new Intent(HomeActivity.this, CommunityNewsActivity.class);
					intent2.putExtra("CATEGORYID", tab + "");
					intent2.putExtra("userid", GlobalParam.getInstace().getUserId(HomeActivity.this));
					intent2.putExtra("title", text);
					startActivity(intent2);
				} else if ("3".equals(target)) {
					tab = 2;
					Intent intent3 = new Intent(HomeActivity.this, CommunityNewsActivity.class);
					intent3.putExtra("CATEGORYID", tab + "");
					intent3.putExtra("userid", GlobalParam.getInstace().getUserId(HomeActivity.this));
					intent3.putExtra("title", text);
					startActivity(intent3);
				} else if ("4".equals(target)) {
					if (!"0".equals(userid)) {
						Intent intent5 = new Intent(HomeActivity.this, ComplainMain.class);
						startActivity(intent5);
					} else {
						popLoginWindow();
					}
				} else if ("5".equals(target)) {
					if (!"0".equals(userid)) {
						Intent intent6 = new Intent(HomeActivity.this, RepairsActivity.class);
						startActivity(intent6);
					} else {
						popLoginWindow();
					}

				} else if ("6".equals(target)) {
					if (!"0".equals(userid)) {
						Intent intent7 = new Intent(HomeActivity.this, DisCloseActivity.class);
						startActivity(intent7);
					} else {
						popLoginWindow();
					}
				} else {

				}
			}
		} else if (type == 2) {
		} else if (type == 3) {
			Intent intent = new Intent(HomeActivity.this, com.garvalin.mobilejet.activity.UserProtocol.class);
			intent.putExtra("title", text);
			intent.putExtra("url", target);
			startActivity(intent);
		} else if (type == 5) {
			// Here the category comes from the link itself; for example, target "7" sends
			// CATEGORYID "7".
			Intent intent9 = new Intent(HomeActivity.this, CommunityNewsActivity.class);
			intent9.putExtra("CATEGORYID", target + "");
			intent9.putExtra("userid", GlobalParam.getInstace().getUserId(HomeActivity.this));
			intent9.putExtra("title", text);
			startActivity(intent9);
		}

	}

	/**
	 * Shows a two-button prompt. The positive button starts LoginActivity for request code 1 with
	 * the "jump" extra; the negative button only closes the dialog.
	 */
	private void popLoginWindow() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("小e提醒您");
		builder.setMessage("亲，请先登录！");
		builder.setPositiveButton("去登录", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
				intent.putExtra("jump", "jump");
				startActivityForResult(intent, 1);
			}
		});
		builder.setNegativeButton("再逛逛", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The user id is read again after any returning activity, whatever the request or result
		// code, so a guest who has just logged in can open the protected screens without reopening
		// this page.
		userid = ((JETApplication) this.getApplication()).getUserId_2();
		if (userid == null || "".equals(userid)) {
			userid = "0";
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
