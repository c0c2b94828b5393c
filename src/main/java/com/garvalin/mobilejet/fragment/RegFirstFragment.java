/*
 * First step of a registration flow, in which the user picks a province, city, district and
 * community from four cascaded spinners, then enters a phone number and a verification code. When
 * the view is created, a background task loads the area tree. initSpinnerData indexes that tree
 * into position-to-item maps and into name lists that the spinner adapters share, and each
 * selection refills the lists of the levels below it. The code button runs a request task and, on
 * success, a 60-second countdown: a Timer posts ticks to a Handler on the UI thread. The next
 * button validates the input and asks the server to check the code; on success it pushes the
 * second fragment with the chosen ids.
 */
package com.garvalin.mobilejet.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bean.SupportArea;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.service.UserService;
import com.garvalin.mobilejet.utils.StringUtils;
import com.garvalin.mobilejet.utils.UUIDGenerator;
import com.garvalin.mobilejet.widget.spinner.AbstractSpinerAdapter;
import com.garvalin.mobilejet.widget.spinner.CustomSpinner;
import com.garvalin.mobilejet.widget.spinner.NormalSpinerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegFirstFragment extends BaseFragment {
	
	private String tag = "RegFirstFragment";
	
	/**
	 * Set in onAttach and used for toasts and finishing, so it is only usable after the fragment
	 * is attached.
	 */
	private Activity activity;
	
	private CustomSpinner spProv;
	private NormalSpinerAdapter provAdapter;
	
	private CustomSpinner spCity;
	private NormalSpinerAdapter cityAdapter;
	
	private CustomSpinner spCityArea;
	private NormalSpinerAdapter cityAreaAdapter;
	
	private CustomSpinner spCmuty;
	private NormalSpinerAdapter cmutyAdapter;
	
	private EditText etPhoneNum;
	private EditText etCode;
	
	private Button btnGetCode;
	private Button btnBack;
	private Button btnNext;
	
	/**
	 * These are the same list objects passed to the adapters through refreshData, so the code
	 * changes them in place and calls notifyDataSetChanged instead of replacing them.
	 */
	private List<String> provNameLst;
	private List<String> cityNameLst;
	private List<String> oneAreaNameLst;
	private List<String> comutyNameLst;
	
	private String phoneNumber;
	private String code;
	
	/**
	 * Keeps one generated 16-length id per phone number, so the send request and the later check
	 * use the same id for a given number. initSpinnerData keeps it across reloads.
	 */
	private Map<String,String> phone2UIDMap=new HashMap<String,String>();
	
	/**
	 * Keyed by spinner position and filled in the same order as the matching name list, so
	 * position n maps to the item whose name is at index n.
	 */
	private Map<Integer,SupportArea.Province>  idx2ProMap;
	private Map<Integer,SupportArea.City>  idx2CityMap;
	private Map<Integer,SupportArea.OneArea>  idx2AreaMap;
	private Map<Integer,SupportArea.Comunty>  idx2CmutyMap;
	
	
	private Map<String,List<SupportArea.City>> proId2CtyLstMap;
	private Map<String,List<SupportArea.OneArea>> id2AreLstMap;
	private Map<String,List<SupportArea.Comunty>> id2CmutyLstMap;
	
	
	private Timer timer;
	private Handler handler;
	/**
	 * Matches the what value of 3 that UpdateTimeTask puts on its messages.
	 */
	private final int MSG_SEND_TIMELEFT=3;
	private CodeAsyncTask codeTask;
	private LoadCityDataTask cityTask;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity=activity;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_reg_first, container, false);
		initSpinner(view);
		
		btnBack=(Button)view.findViewById(R.id.btn_back);
		
		btnGetCode=(Button)view.findViewById(R.id.btn_identifyingcode);
		btnNext=(Button)view.findViewById(R.id.btn_regnext_first);
		etPhoneNum=(EditText)view.findViewById(R.id.login_edit_account);
		etCode=(EditText)view.findViewById(R.id.et_identifyingcode);
		
		
		// The first countdown schedules on this Timer; countDownBegin replaces it for later
		// countdowns.
		timer=new Timer();
		// The Handler is created on the UI thread here, so handleMessage runs there even though
		// the ticks come from the Timer thread. arg1 is the number of seconds left; at 0 the
		// button is re-enabled and relabelled, and the timer is cancelled to stop further ticks.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==MSG_SEND_TIMELEFT){
					btnGetCode.setText(msg.arg1+"秒后重新获取");
					if(msg.arg1==0){
						btnGetCode.setClickable(true);
						btnGetCode.setEnabled(true);
						btnGetCode.setText("获取验证码");
						timer.cancel();
					}
				}
			}
		};
		// Must run after the buttons are found; it also sets the tag on btnGetCode that
		// countDownBegin reads.
		addListener();
		
		// Starts only after initSpinner has created the adapters, because onPostExecute fills
		// their lists.
		cityTask=new LoadCityDataTask();
		cityTask.execute();
		return view;
	}
	
	@Override
	public void onDestroyView() {
		freeResource();
		super.onDestroyView();
	}
	

	
	private void countDownBegin(){
		// The tag is the Boolean set in addListener, unboxed here; true means the Timer from
		// onCreateView has not been scheduled yet.
		boolean isFirst=(boolean)btnGetCode.getTag();
		btnGetCode.setEnabled(false);
		btnGetCode.setClickable(false);
		
		// Later runs need a fresh Timer, because the previous one was cancelled at 0 and
		// java.util.Timer refuses to schedule after cancel.
		if(isFirst){
			btnGetCode.setTag(false);
		}else{
			timer=null;
			timer=new Timer();
		}
		
		// Fires at once and then every 1000 ms. Starting at 60, the ticks show 60, 59, … 0, which
		// is 61 ticks, and the last one, about 60 seconds in, re-enables the button.
		timer.scheduleAtFixedRate(new UpdateTimeTask(60), 0, 1000);
	}
	
	private void initSpinner(View view){
		provNameLst=new ArrayList<String>(1);
		cityNameLst=new ArrayList<String>(1);
		oneAreaNameLst=new ArrayList<String>(1);
		comutyNameLst=new ArrayList<String>(1);

		spProv=(CustomSpinner)view.findViewById(R.id.spinner_user_prov);
		spProv.setTitle("省份:");
		spCity=(CustomSpinner)view.findViewById(R.id.spinner_user_city);
		spCity.setTitle("城市:");
		spCityArea=(CustomSpinner)view.findViewById(R.id.spinner_user_cityarea);
		spCityArea.setTitle("区域:");
		spCmuty=(CustomSpinner)view.findViewById(R.id.spinner_user_cmuty);
		spCmuty.setTitle("小区:");
		
		// Each adapter is given its list once here; from then on only the list contents change.
		provAdapter=new NormalSpinerAdapter(getActivity());
		provAdapter.refreshData(provNameLst);
		
		cityAdapter=new NormalSpinerAdapter(getActivity());
		cityAdapter.refreshData(cityNameLst);
		
		cityAreaAdapter=new NormalSpinerAdapter(getActivity());
		cityAreaAdapter.refreshData(oneAreaNameLst);
		
		cmutyAdapter=new NormalSpinerAdapter(getActivity());
		cmutyAdapter.refreshData(comutyNameLst);
		
		spProv.setCustSpAdapter(provAdapter);
		spCity.setCustSpAdapter(cityAdapter);
		spCityArea.setCustSpAdapter(cityAreaAdapter);
		spCmuty.setCustSpAdapter(cmutyAdapter);
	}
	
	
	private void addListener(){
		// Marks the first countdown, so countDownBegin reuses the Timer from onCreateView.
		btnGetCode.setTag(true);
		
		btnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneNumber=etPhoneNum.getText().toString();
				// An empty field shows the enter-number toast, and a number that fails
				// StringUtils.isPhoneNumber shows the invalid-number toast.
				if(phoneNumber!=null&&!phoneNumber.equals("")){
					if(StringUtils.isPhoneNumber(phoneNumber)){
						// The button is disabled before the request so it cannot be sent twice. On
						// failure onPostExecute re-enables it; on success the countdown keeps it
						// disabled.
						btnGetCode.setEnabled(false);
						btnGetCode.setClickable(false);
						String uid=phone2UIDMap.get(phoneNumber);
						if(uid==null){
							uid=UUIDGenerator.getFixNumUUID(16);
							phone2UIDMap.put(phoneNumber, uid);
						}
						// Type 1 requests a code; the parameters are the phone number and the id,
						// in the order doInBackground reads them.
						codeTask=new CodeAsyncTask(1);
						codeTask.execute(phoneNumber,uid);
					}else{
						Toast.makeText(getActivity(), "请输入合法手机号",Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(activity, "请输入手机号",Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// checkValue also reloads phoneNumber and code from the fields, so the id lookup
				// uses the number currently typed.
				if(checkValue()){
					String uid=phone2UIDMap.get(phoneNumber);
					if(uid==null){
						uid=UUIDGenerator.getFixNumUUID(16);
						phone2UIDMap.put(phoneNumber, uid);
					}
					// Type 2 checks the code; the parameters are the phone number, the code and
					// the id.
					new CodeAsyncTask(2).execute(phoneNumber,code,uid);
				}
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops the countdown and any pending area load before the activity closes.
				freeResource();
				activity.finish();
			}
		});
		
		
		spProv.setOnItemSelectListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int position) {
				// Clears the three lower levels, then rebuilds the city map and names from the
				// chosen province, starting at index 0. For example, a province with cities [A, B]
				// gives idx2CityMap {0:A, 1:B} and names [A, B]; the area and community lists stay
				// empty until a city is chosen.
				spProv.setTvValue(position);
				spCity.clear();
				spCityArea.clear();
				spCmuty.clear();
				
				JETLog.i(tag,"spProv selected,position="+position);
				SupportArea.Province prov=idx2ProMap.get(position);
				idx2CityMap.clear();
				idx2AreaMap.clear();
				idx2CmutyMap.clear();
				
				cityNameLst.clear();
				
				List<SupportArea.City> cityLst=prov.cities;
				
				if(cityLst!=null){
					int idx=0;
					for(SupportArea.City city:cityLst){
						idx2CityMap.put(idx, city);
						cityNameLst.add(city.name);
						idx++;
					}
				}
				
				oneAreaNameLst.clear();
				comutyNameLst.clear();
				
				cityAdapter.notifyDataSetChanged();
				cityAreaAdapter.notifyDataSetChanged();
				cmutyAdapter.notifyDataSetChanged();
				
			}
		});
		
		spCity.setOnItemSelectListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int position) {
				// Same cascade one level down: the district and community data are cleared, and
				// the district list is refilled from the chosen city's areas.
				spCity.setTvValue(position);
				spCityArea.clear();
				spCmuty.clear();
				
				SupportArea.City city=idx2CityMap.get(position);
				JETLog.i(tag,"spCity selected,position="+position);
				
				idx2AreaMap.clear();
				idx2CmutyMap.clear();
				
				oneAreaNameLst.clear();
				comutyNameLst.clear();
				
				List<SupportArea.OneArea> areas = city.areas;
				int idx=0;
				
				if(areas!=null){
					for(SupportArea.OneArea oneArea:areas){
						idx2AreaMap.put(idx, oneArea);
						oneAreaNameLst.add(oneArea.name);
						idx++;
					}
				}
				
				
				cityAreaAdapter.notifyDataSetChanged();
				cmutyAdapter.notifyDataSetChanged();
				
			}
		});
		
		spCityArea.setOnItemSelectListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int position) {
				JETLog.i(tag,"spArea selected,position="+position);
				// Only the community level is rebuilt, from the chosen district's list.
				spCityArea.setTvValue(position);
				spCmuty.clear();
				SupportArea.OneArea oneArea=idx2AreaMap.get(position);
				idx2CmutyMap.clear();
				comutyNameLst.clear();
				
				List<SupportArea.Comunty> comunties = oneArea.comunties;
				
				int idx=0;
				if(comunties!=null){
					for(SupportArea.Comunty cmty:comunties){
						idx2CmutyMap.put(idx, cmty);
						comutyNameLst.add(cmty.name);
						idx++;
					}
				}
				cmutyAdapter.notifyDataSetChanged();
				
			}
		});
		
		spCmuty.setOnItemSelectListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int position) {
				// Last level: it only shows the choice, and goToSecondStep reads its position
				// later.
				spCmuty.setTvValue(position);
				JETLog.i(tag,"spComunty selected,position="+position);
				
			}
		});
		
		
		
	}


	/**释放资源*/
	private void freeResource() {
		// cancel(true) interrupts the load, and a cancelled AsyncTask calls onCancelled instead of
		// onPostExecute. Exceptions are only printed, so teardown goes on.
		try{
			if(timer!=null){
				timer.cancel();
			}
			if(cityTask!=null){
				cityTask.cancel(true);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	
	private class UpdateTimeTask extends TimerTask{
		/**
		 * Seconds left. run executes on the Timer thread, and post-decrement sends the current
		 * value first: 60, then 59.
		 */
		private int timeGap;
		public UpdateTimeTask(int timeGap){
			this.timeGap=timeGap;
		}
		@Override
		public void run() {
			// Obtaining the message with handler as its target lets sendToTarget deliver it to
			// that Handler.
			Message msg=Message.obtain(handler, 3);
			msg.arg1=timeGap--;
			msg.sendToTarget();
		}
	}
	
	
	private void goToSecondStep(){
		// The second fragment is added to the container and to the back stack, so pressing back
		// returns here. The ids are read through the position maps for each spinner's current
		// selection.
		FragmentManager fm=getActivity().getSupportFragmentManager();
		FragmentTransaction ft=fm.beginTransaction();
		RegSecondFragment secondFragment = new RegSecondFragment();
		ft.add(R.id.fragment_left_menu_content, secondFragment);
		Bundle bundle=new Bundle();
		bundle.putString("mobile", phoneNumber);
		bundle.putString("province_id", idx2ProMap.get(spProv.getSelectedItemPosition()).id);
		bundle.putString("city_id", idx2CityMap.get(spCity.getSelectedItemPosition()).id);
		bundle.putString("dist_id", idx2AreaMap.get(spCityArea.getSelectedItemPosition()).id);
		bundle.putString("area_id", idx2CmutyMap.get(spCmuty.getSelectedItemPosition()).id);
		secondFragment.setArguments(bundle);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	private boolean checkValue(){
		// Checks run in order, and the first failure shows its toast and returns false. A position
		// of -1 counts as no selection. As a side effect, phoneNumber and code are refreshed.
		boolean result=false; 
		phoneNumber=etPhoneNum.getText().toString();
		code=etCode.getText().toString();
		if(spProv.getSelectedItemPosition()==-1){
			Toast.makeText(activity, "请选择省份",Toast.LENGTH_LONG).show();
		}else if(spCity.getSelectedItemPosition()==-1){
			Toast.makeText(activity, "请选择城市",Toast.LENGTH_LONG).show();
		}else if(spCityArea.getSelectedItemPosition()==-1){
			Toast.makeText(activity, "请选择区域",Toast.LENGTH_LONG).show();
		}else if(spCmuty.getSelectedItemPosition()==-1){
			Toast.makeText(activity, "请选择片区",Toast.LENGTH_LONG).show();
		}else if(phoneNumber==null||phoneNumber.equals("")){
			Toast.makeText(activity, "请输入手机号",Toast.LENGTH_LONG).show();
		}else if(!StringUtils.isPhoneNumber(phoneNumber)){
			Toast.makeText(activity, "手机号不合法",Toast.LENGTH_LONG).show();
		}else if(code==null||code.equals("")){
			Toast.makeText(activity, "请输入验证码",Toast.LENGTH_LONG).show();
		}else{
			result = true;
		}
		return result;
	}
	
	
	/**初始化选择数据*/
	private void initSpinnerData(SupportArea result) {
		// Every area map is rebuilt on each load. The phone-to-uid pairs are kept.
		if(phone2UIDMap==null){
			phone2UIDMap=new HashMap<String,String>();
		}
		// New map instances replace the old ones, so the listeners look up only this load's data.
		idx2ProMap=new HashMap<Integer,SupportArea.Province>();
		idx2CityMap=new HashMap<Integer,SupportArea.City>();
		idx2AreaMap=new HashMap<Integer,SupportArea.OneArea>();
		idx2CmutyMap=new HashMap<Integer,SupportArea.Comunty>();
		
		proId2CtyLstMap=new HashMap<String,List<SupportArea.City>>();
		id2AreLstMap=new HashMap<String,List<SupportArea.OneArea>>();
		id2CmutyLstMap=new HashMap<String,List<SupportArea.Comunty>>();
		
		// A null result or a null province list leaves the lists and spinners as they were.
		if(result!=null&&result.provLst!=null){
			cmutyAdapter.clear();
			cityAdapter.clear();
			cityAreaAdapter.clear();
			cmutyAdapter.clear();
			
			provNameLst.clear();
			cityNameLst.clear();
			oneAreaNameLst.clear();
			comutyNameLst.clear();
			
			int idx=0;
			for(SupportArea.Province prov:result.provLst){
				idx2ProMap.put(idx, prov);
				provNameLst.add(prov.name);
				List<SupportArea.City> cityLst=prov.cities;
				proId2CtyLstMap.put(prov.id, cityLst);
				if(cityLst!=null){
					for(SupportArea.City city:cityLst){
						List<SupportArea.OneArea> areas=city.areas;
						// Keys join ids as strings: province "11" with city "01" gives "1101", and
						// an area adds its own id on the end.
						String proctyId=prov.id+city.id;
						id2AreLstMap.put(proctyId, areas);
						if(areas!=null){
							for(SupportArea.OneArea oneArea:areas){
								String proctyAreaId=prov.id+city.id+oneArea.id;
								id2CmutyLstMap.put(proctyAreaId,oneArea.comunties);
							}
						}
					}
				}
				idx++;
			}
			
			// By default the city spinner is filled with the first province's cities, while
			// districts and communities stay empty until the user selects.
			List<SupportArea.City> ctyLst=idx2ProMap.get(0).cities;
			
			//缺省加载第一个省份的所有城市
			if(ctyLst!=null){
				idx=0;
				for(SupportArea.City city:ctyLst){
					cityNameLst.add(city.name);
					idx2CityMap.put(idx, city);
					idx++;
				}
			}
			JETLog.d(tag,"comutyNameLst="+comutyNameLst.toArray());
			// All four adapters are notified so every spinner redraws from the refilled lists.
			provAdapter.notifyDataSetChanged();
			cityAdapter.notifyDataSetChanged();
			cityAreaAdapter.notifyDataSetChanged();
			cmutyAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**校验验证码或者获取验证码*/
	class CodeAsyncTask extends AsyncTask<String, String, ExeResult> {
		// taskType为1表示获取验证码，2表示校验验证码
		private int taskType;

		public CodeAsyncTask(int taskType) {
			this.taskType = taskType;
		}

		@Override
		protected void onPreExecute() {
			// progressDialog comes from BaseFragment and is shown only if it is non-null; its tip
			// text depends on the task type.
			if (taskType == 1) {
				if (progressDialog != null) {
					progressDialog.setLucdDlgTip("正在请求验证码...");
					progressDialog.show();
				}
			} else if (taskType == 2) {
				if (progressDialog != null) {
					progressDialog.setLucdDlgTip("正在校验验证码...");
					progressDialog.show();
				}
			}

		}

		@Override
		protected void onPostExecute(ExeResult result) {
			// The dialog is dismissed first, whatever the result.
			dismissProgressDialog();
			if (result != null) {
				if (taskType == 2) {
					if (result.success) {
						goToSecondStep();
					} else {
						Toast.makeText(activity, result.detail,
								Toast.LENGTH_LONG).show();
					}
				} else if (taskType == 1) {
					// On success the countdown starts and keeps the button disabled; on failure
					// the button is re-enabled so the user can retry, and the server's detail is
					// shown.
					if (result.success) {
						countDownBegin();
						Toast.makeText(activity, "验证码已发送", Toast.LENGTH_LONG).show();
					} else {
						btnGetCode.setEnabled(true);
						btnGetCode.setClickable(true);
						Toast.makeText(activity, "操作失败:" + result.detail,
								Toast.LENGTH_LONG).show();
					}
				}

			}
		}

		@Override
		protected ExeResult doInBackground(String... params) {
			ExeResult result = null;

			if (taskType == 1) {
				// Runs on a worker thread, and each call creates its own UserService with the
				// activity.
				UserService userSrv = new UserService(getActivity());
				// params[0]:手机号码,params[1]:UUID
				result = userSrv.sendCodeReq(params[0], params[1]);
			} else if (taskType == 2) {
				UserService userSrv = new UserService(getActivity());
				// params[0]:手机号码,params[1]:验证码，params[2]:UUID
				result = userSrv.validCode(params[0], params[1], params[2]);

			}

			return result;
		}

	}
	
	
	class LoadCityDataTask extends AsyncTask<Void, String, SupportArea> {

		@Override
		protected void onPostExecute(SupportArea result) {
			// Runs on the UI thread, so initSpinnerData can change the adapters; a null result is
			// handled by its check.
			JETLog.i(tag,"LoadCityDataTask ok, result="+result);
			initSpinnerData(result);
		}

		@Override
		protected void onPreExecute() {
			JETLog.i(tag,"begin to execute LoadCityDataTask");
		}

		@Override
		protected SupportArea doInBackground(Void... param) {
			UserService userSrv=new UserService(getActivity());
			SupportArea supportArea = userSrv.getSupportCityData();
			return supportArea;
		}
		
	}
	
	
	
	
}
