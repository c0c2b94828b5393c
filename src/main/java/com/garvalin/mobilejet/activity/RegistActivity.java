/*
 * Registers a new user by phone number and password, and can require an SMS code first. onCreate
 * wires the views, reads the saved area, city and district from default preferences, and reads a
 * global setting that decides whether the code row appears. Network work runs off the UI thread,
 * in a plain Thread or in CodeAsyncTask, and results come back through Handlers to update the UI.
 * Picking a district opens a dialog with two linked wheels, and the chosen area is saved back to
 * preferences. Requesting a code starts a one-second countdown driven by a Timer, and a successful
 * registration returns the phone number and password to the caller and finishes.
 */
package com.garvalin.mobilejet.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bean.Region;
import com.garvalin.mobilejet.bean.RegistInfo;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.service.UserService;
import com.garvalin.mobilejet.utils.StringUtils;
import com.garvalin.mobilejet.utils.UUIDGenerator;
import com.garvalin.mobilejet.widget.adapters.AbstractWheelTextAdapter;
import com.garvalin.mobilejet.widget.adapters.ArrayWheelAdapter;
import com.garvalin.mobilejet.widget.dialog.NormalProgressDlg;
import com.garvalin.mobilejet.widget.dialog.UnLimitProgressDialog;
import com.garvalin.mobilejet.widget.wheel.OnWheelChangedListener;
import com.garvalin.mobilejet.widget.wheel.OnWheelScrollListener;
import com.garvalin.mobilejet.widget.wheel.WheelView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegistActivity extends FragmentActivity {
	private LinearLayout layout;
	private TextView tv;
	private EditText phonenumber;
	private EditText password;
	private Button back;
	private Button submit;
	private String phoneNum;
	private String passWd;
	private UnLimitProgressDialog limitProgressDialog;
	/**
	 * Maps each phone number to the identifier sent with its code request, so repeated requests
	 * and the registration-time check for the same number reuse one identifier.
	 */
	private Map<String, String> phone2UIDMap;
	private TextView userprotocl;
	private TextView plotname;
	private TextView tvpotl;
	private SharedPreferences preferences;
	private String cname;
	private String cname1;
	private View view1;
	private TextView district;
	private AlertDialog dialog1;
	private int cityvalue = 0;// 区的值
	private int areadid = 0;// 片区的值 
	private String cityname;
	private String districtname;
	private List<Region> districtInfos;
	private String areadId1;
	private Resources res;
	private String validcode;// 验证码是否开启
	private LinearLayout registlayout;
	private EditText etCode;
	private Timer timer;
	private NormalProgressDlg progressDlg;//等待进度框
	private Button btnGetCode;
	private Handler handler;//计时及倒计时事件处理handler
	private final int MSG_SEND_TIMELEFT = 3;//消息类型
	private CodeAsyncTask codeTask;//验证码请求及校验异步任务线程
	private String code;//验证码
	private CheckBox checkBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置验证码是否开启
		validcode = GlobalParam.getInstace().getValidcode(this);
		setContentView(R.layout.activity_regist);
		phone2UIDMap = new HashMap<String, String>();
		limitProgressDialog = new UnLimitProgressDialog(this);
		res = getResources();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		cname1 = preferences.getString("area_name", null);
		cityname = preferences.getString("cityname", null);
		districtname = preferences.getString("district", null);
		btnGetCode = (Button) findViewById(R.id.regist_getcodebtn);
		etCode = (EditText) findViewById(R.id.editTextCode);
		phonenumber = (EditText) findViewById(R.id.tv_regist_name);
		layout = (LinearLayout) findViewById(R.id.selectplot);
		tvpotl = (TextView) findViewById(R.id.tv_regist_plotname);
		userprotocl = (TextView) findViewById(R.id.tv_userprotocl);
		tvpotl.setText(cname1);
		password = (EditText) findViewById(R.id.tv_regist_pwd);
		submit = (Button) findViewById(R.id.btn_regist);
		back = (Button) findViewById(R.id.header_newleft_btn);
		registlayout = (LinearLayout) findViewById(R.id.regist_getcode);
		back.setVisibility(View.VISIBLE);
		checkBox = (CheckBox) findViewById(R.id.regist_box);
		tv = (TextView) findViewById(R.id.header_newtitle_text);
		// Only the value "1" shows the SMS code row; null or any other value leaves the row as the
		// layout defines it.
		if (validcode!=null) {
			if ("1".equals(validcode)) {
				//开启短信验证
				registlayout.setVisibility(View.VISIBLE);
			}
		}
		progressDlg = new NormalProgressDlg(this);
		timer = new Timer();
		// Created on the UI thread, so countdown ticks posted from the Timer thread are handled
		// here and may touch the button. Each tick shows the seconds left; the tick carrying 0
		// restores the button and cancels the timer, which is why countDownBegin must make a new
		// Timer for later rounds.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what==MSG_SEND_TIMELEFT) {//显示剩余时间
					btnGetCode.setText(msg.arg1+res.getString(R.string.regist_second_remain));
					if (msg.arg1 == 0) {//倒计时结束
						btnGetCode.setClickable(true);
						btnGetCode.setEnabled(true);
						btnGetCode.setText(res.getString(R.string.regist_code_retry));
						timer.cancel();//关闭定时器
					}
				}
			}
		};
		tv.setText(res.getString(R.string.regist_title));
		view1 = LayoutInflater.from(this).inflate(R.layout.layout_select_plot,
				null);
		plotname = (TextView) view1.findViewById(R.id.txt_title);
		district = (TextView) findViewById(R.id.tv_regist_region);
		district.setText(districtname);
		// The dialog and its view are built once; the wheel contents are filled each time district
		// data arrives.
		dialog1 = new AlertDialog.Builder(this).create();
		dialog1.setView(view1, 0, 0, 0, 0);

		submit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				flag = true;
				phoneNum = phonenumber.getText().toString();
				passWd = password.getText().toString();
				// Checks run in order and stop at the first failure: empty phone, phone format,
				// empty password, unticked agreement, then an empty code only when SMS checking is
				// on. Because code is only read in that last branch, it stays null when SMS
				// checking is off.
				if (phoneNum != null && "".equals(phoneNum)) {
					Toast.makeText(RegistActivity.this,
							"手机号码不能为空", 300)
							.show();
					flag = false;
				} else if (!StringUtils.isPhoneNumber(phoneNum)) {
					Toast.makeText(RegistActivity.this,
							"请输入正确的手机号码",
							300).show();
					flag = false;
				} else if (passWd != null && "".equals(passWd)) {
					Toast.makeText(RegistActivity.this,
							"密码不能为空",
							300).show();
					flag = false;
				} else if (!checkBox.isChecked()) {
					Toast.makeText(RegistActivity.this, "请先同意家易通协议哦！", 300).show();
					flag = false;
				} else if (validcode!=null && "1".equals(validcode)) {//开启短信校验
					code = etCode.getText().toString();
					if (code != null && "".equals(code)) {
						Toast.makeText(RegistActivity.this, "验证码不能为空", 300).show();
						flag = false;
					}
				}
				
				if (flag) {
					limitProgressDialog.show();
					// Registration runs on a worker thread; the result is posted to
					// registerHandler so the toasts and finish happen on the UI thread.
					new Thread(new Runnable() {
						public void run() {
							RegistInfo info = new RegistInfo();
							info.area_id = ((JETApplication) getApplication())
									.getAreaId();
							info.password = passWd;
							info.mobile = phoneNum;// 手机号码
							info.username = phoneNum;
							info.referer = "androidphone";
							info.version = GlobalParam.version;
							info.code = code;

							UserService userSrv = new UserService(
									RegistActivity.this);
							// 开启短信校验时先校验验证码 (同一手机号请求验证码时的设备标识)
							ExeResult regist = code == null ? null : userSrv.validCode(phoneNum, code, phone2UIDMap.get(phoneNum));
							if (regist == null || regist.success) {
								regist = userSrv.regist(info);
							}
							Message message = registerHandler.obtainMessage();
							message.obj = regist;
							registerHandler.sendMessage(message);
						}
					}).start();
				}
			}
		});

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		userprotocl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RegistActivity.this,
						UserProtocol.class);
				startActivity(intent);
			}
		});
		layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				limitProgressDialog.show();
				new Thread(new Runnable() {
					public void run() {
						// Loads districts for the saved city name; the list is posted to
						// districthandler, which either builds the wheels or reports the failure.
						List<Region> districtInfos = DataService
								.getDistrictInfo(cityname, null,
										"1","0",RegistActivity.this);
						Message message = districthandler.obtainMessage();
						message.obj = districtInfos;
						RegistActivity.this.districthandler
								.sendMessage(message);
					}
				}).start();
			}
		});
		btnGetCode.setTag(true);
		btnGetCode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				phoneNum = phonenumber.getText().toString();
				if (phoneNum == null || phoneNum.equals("")) {
					Toast.makeText(RegistActivity.this, "请输入手机号", Toast.LENGTH_LONG)
							.show();
				} else if (!StringUtils.isPhoneNumber(phoneNum)) {// 格式不正确
					Toast.makeText(RegistActivity.this, "请输入合法手机号",
							Toast.LENGTH_LONG).show();
				} else {
					btnGetCode.setEnabled(false);//手机号校验通过，禁用验证码获取按钮
					btnGetCode.setClickable(false);
					// Reuses the identifier already made for this number, so the later check
					// matches the request; a new number gets one from UUIDGenerator, which is
					// remembered.
					String uid = phone2UIDMap.get(phoneNum);
					if (uid == null) {
						uid = UUIDGenerator.getFixNumUUID(16);
						phone2UIDMap.put(phoneNum, uid);
					}
					codeTask = new CodeAsyncTask(1);
					codeTask.execute(phoneNum,uid);
				}
			}
		});
	}

	protected void onDestroy() {
		// Stops the countdown ticks so none are posted after the screen is gone.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Reset to true on each submit click and cleared by any failed check; only a true value starts
	 * registration.
	 */
	private boolean flag = true;
	

	private Handler registerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ExeResult regist = (ExeResult) msg.obj;
			// Only the result code "406" counts as registered: the phone number and password are
			// returned with result code 8 and the screen closes. Any other code just shows the
			// detail text, and the progress dialog is dismissed in both cases.
			if ("406".equals(regist.code)) {
				Toast.makeText(RegistActivity.this, regist.detail, 300).show();
				Intent intent = new Intent();
				intent.putExtra("user_name", phoneNum);
				intent.putExtra("password", passWd);
				setResult(8, intent);
				finish();
			} else {
				Toast.makeText(RegistActivity.this, regist.detail, 300).show();
			}
			limitProgressDialog.dismiss();
		}

	};

	Handler districthandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Stores the list in the field that initWheel and the wheel listeners index into. A
			// null or empty list shows a failure toast and opens no dialog.
			districtInfos = (List<Region>) msg.obj;
			limitProgressDialog.dismiss();
			if (districtInfos == null || districtInfos.isEmpty()) {
				Toast.makeText(RegistActivity.this, "获取数据失败", 300).show();
				return;
			}
			initWheel(view1);
			dialog1.show();
		}
	};

	/**
	 * True while the district wheel is being dragged; during that time the change listener leaves
	 * rebuilding the area wheel to onScrollingFinished.
	 */
	private boolean scrolling = false;

	/**
	 * Fills the selection dialog: the left wheel lists districts, the right wheel lists the areas
	 * of the current district, and the confirm button saves the chosen area.
	 */
	private void initWheel(View view) {
		WheelView country = (WheelView) view.findViewById(R.id.country);
		Button btn_plot = (Button) view.findViewById(R.id.sure);
		country.setVisibleItems(3);
		country.setWheelBackground(R.drawable.selector_ysf_overlay);
		country.setDrawingCacheBackgroundColor(R.color.account_ysf_transparent);
		country.setViewAdapter(new CountryAdapter(this));
		int size = districtInfos.size();
		// cities[i] holds the area names of district i; for example, districts with 3 and 1 areas
		// give rows of length 3 and 1, and the right wheel is rebuilt from the row of the district
		// on show.
		final String cities[][] = new String[size][];
		for (int i = 0; i < size; i++) {
			String[] xq = new String[districtInfos.get(i).getSubRegionLst().size()];
			for (int j = 0; j < xq.length; j++) {
				xq[j] = districtInfos.get(i).getSubRegionLst().get(j).getName();
			}
			cities[i] = xq;
		}
		// cityvalue and areadid are fields, so they are reset here to stay valid indexes into the
		// newly fetched list.
		cityvalue = 0;
		areadid = 0;
		plotname.setText(districtInfos.get(cityvalue).getSubRegionLst()
				.get(areadid).getName());
		btn_plot.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				List<Region> community = districtInfos.get(cityvalue)
						.getSubRegionLst();
				district.setText(districtInfos.get(cityvalue).getName());
				// Saving writes area_id and area_name to default preferences, and onCreate reads
				// area_name back as the area shown on the next visit. A district with no areas
				// keeps the dialog open and shows a toast.
				if (community != null && community.size() > 0) {
					areadId1 = community.get(areadid).getId();
					cname = community.get(areadid).getName();
					plotname.setText(cname);
					tvpotl.setText(cname);
					Editor edit = preferences.edit();
					edit.putString("area_id", areadId1)
							.putString("area_name", cname).commit();
					dialog1.cancel();
				} else {
					Toast.makeText(getApplicationContext(),
							"请选择正确的片区",
							300).show();
				}
			}
		});
		final WheelView city = (WheelView) view.findViewById(R.id.city);
		city.setVisibleItems(5);
		city.setWheelBackground(R.drawable.selector_ysf_overlay);

		// While dragging, the right wheel is rebuilt only when scrolling stops, not once per step.
		// cityvalue and the labels still follow every change and show the first area of the new
		// district.
		country.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updateCities(city, cities, newValue);// 城区
				}
				cityvalue = newValue;

				String names = districtInfos.get(cityvalue).getName();
				district.setText(names);

				List<Region> subs = districtInfos.get(cityvalue).getSubRegionLst();
				if (subs.size() > 0) {
					cname = subs.get(0)
							.getName();// 小区
					plotname.setText(cname);
					tvpotl.setText(cname);
				}
			}
		});

		city.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// areadid indexes the area list of the district in cityvalue, so the confirm
				// button saves the area under this selection.
				areadid = newValue;
				cname = districtInfos.get(cityvalue).getSubRegionLst()
						.get(newValue).getName();
				plotname.setText(cname);
				tvpotl.setText(cname);
			}
		});

		country.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateCities(city, cities, country.getCurrentItem());
			}
		});

		// Fills the right wheel for the initial district before any change event fires.
		updateCities(city, cities, country.getCurrentItem());
		country.setCurrentItem(0);

	}

	/**
	 * Updates the city wheel
	 */
	private void updateCities(WheelView city, String cities[][], int index) {
		// Swaps in a fresh adapter over the chosen row and moves to its first item, so the area
		// wheel starts at the top for every district.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				cities[index]);
		adapter.setTextSize(20);
		adapter.setTextColor(getResources().getColor(R.color.black));
		city.setViewAdapter(adapter);
		int size = cities[index].length;
		city.setCurrentItem(0);
	}

	/**
	 * Adapter for countries
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {
		/**
		 * Sized from districtInfos when the adapter is built, so it has to be created after the
		 * list has been stored, as initWheel does.
		 */
		private String countries[] = new String[districtInfos.size()];
		// Country flags
		private int flags[] = new int[] { R.drawable.icon_normal,
				R.drawable.icon_normal, R.drawable.icon_normal,
				R.drawable.icon_normal, };

		protected CountryAdapter(Context context) {
			super(context, R.layout.country_layout, 0);
			setItemTextResource(R.id.country_name);
			for (int i = 0; i < districtInfos.size(); i++) {
				countries[i] = districtInfos.get(i).getName();
			}
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			ImageView img = (ImageView) view.findViewById(R.id.flag);
			TextView tv_country_name = (TextView) view
					.findViewById(R.id.country_name);
			// Rows show only the district name; the flag image from the row layout is hidden.
			img.setVisibility(View.GONE);
			return view;
		}

		@Override
		public int getItemsCount() {
			return countries.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return countries[index];
		}
	}
	
	class CodeAsyncTask  extends AsyncTask<String, String, ExeResult> {
		
		/**
		 * 1 requests a code for (phone, identifier) and 2 checks a code for (phone, code,
		 * identifier). The same value also picks the progress text and decides how onPostExecute
		 * reacts.
		 */
		private int taskType;
		
		public CodeAsyncTask(int taskType) {
			super();
			this.taskType = taskType;
		}

		@Override
		protected void onPreExecute() {
			if (taskType == 1) {
				progressDlg.setContent("正在请求验证码...");
				progressDlg.show();
			} else if (taskType == 2) {
				progressDlg.setContent("正在校验验证码...");
				progressDlg.show();
			}
		};
		
		@Override
		protected void onPostExecute(ExeResult result) {
			if (progressDlg.isShowing()) {
				progressDlg.dismiss();
			}
			if (result != null) {
				if (taskType == 2)  {//验证码校验结果返回
					Toast.makeText(RegistActivity.this, result.detail, Toast.LENGTH_LONG).show();
				} else if (taskType == 1) {//验证码请求结果返回，失败则恢复按钮
					// A sent code starts the countdown, which keeps the button disabled. A failed
					// request re-enables the button at once so the user can retry.
					if (result.success) {
						countDownBegin();//开启倒计时
						Toast.makeText(RegistActivity.this, "验证码已发送", Toast.LENGTH_LONG).show();
					} else {
						btnGetCode.setEnabled(true);
						btnGetCode.setClickable(true);
						Toast.makeText(RegistActivity.this, "操作失败:" + result.detail, Toast.LENGTH_LONG).show();
					}
				}
			}
		};
		
		@Override
		protected ExeResult doInBackground(String... params) {
			ExeResult result = null;
			if (taskType == 1) {
				UserService userSrv = new UserService(
						RegistActivity.this);
				result = userSrv.sendCodeReq(params[0],params[1]);
			} else  if (taskType == 2) {
				UserService userSrv = new UserService(
						RegistActivity.this);
				result = userSrv.validCode(params[0],params[1],params[2]);
			}
			return result;
		}
	}
	
	/**
	 * 开启倒计时
	 */
	private void countDownBegin() {
		UpdateTimeTask timerTask;
		// The tag starts true in onCreate, so the first countdown uses the Timer made there. Later
		// countdowns need a new Timer because the previous round cancelled the old one, and a
		// cancelled Timer accepts no more tasks.
		boolean isFirst = (Boolean) btnGetCode.getTag();
		btnGetCode.setEnabled(false);//开启倒计时
		btnGetCode.setClickable(false);
		if (isFirst) {
			btnGetCode.setTag(false);//标志非第一次显示倒计时
		} else {
			timer = null;//之前的定时器已取消，重新创建
			timer = new Timer();
		}
		timerTask = new UpdateTimeTask(60);
		// The first tick fires at once and then one fires each second, sending 60 down to 0; the
		// tick about 60 seconds in carries 0 and ends the countdown.
		timer.scheduleAtFixedRate(timerTask, 0, 1000);
	}

	private class UpdateTimeTask extends TimerTask {

		private int timeGap;
		public UpdateTimeTask(int timeGap) {
			this.timeGap = timeGap;
		}
		
		@Override
		public void run() {
			Message msg = Message.obtain(handler,MSG_SEND_TIMELEFT);
			// Sends the current value before decrementing it, so the first message carries the
			// starting count.
			msg.arg1=timeGap--;
			msg.sendToTarget();
		}
	}
	
}
