/*
 * Lets the user edit a delivery address, prefilled from the DeliveryInfo passed under "userinfo",
 * and send it to the server. Checks run on the UI thread, then a worker thread calls
 * DataService.modifyDeliveryInfo and posts the Result to changhandler, which toasts the message
 * and dismisses the progress dialog. The area row fetches an area list through GetNetInfo on
 * another thread, caches it in areas, and handler shows it in a dialog whose choice fills the
 * fields and CartCheckFragment.pos. Leaving goes through backtop, which refreshes and shows the
 * fragment tagged "cartCheckFragment".
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.DeliveryInfo;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.rycg.adapter.DataAdapter;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.utils.StringUtils;

import java.util.List;

public class AddressInfo extends BaseFragment {
	private EditText username;
	private EditText mobile_phone;
	private RelativeLayout getdeliveryarea;
	private Button confirm;
	private Button btnBack;
	private TextView title;
	private TextView phone;
	private EditText address;
	/**
	 * Reset to true on each confirm click and cleared by any failed check, so the submit branch
	 * runs only when every check passed.
	 */
	private boolean flag = true;
	private String userId;
	/**
	 * Cache of area names; null until handler first receives a list, after which clicks on the
	 * area row reuse it without a network call.
	 */
	private List<String> areas;
	String consignee;
	String adds;
	String tel;
	String mobile;
	private DeliveryInfo deliveryInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold a DeliveryInfo under "userinfo"; onCreateView reads it with no
		// null check.
		deliveryInfo = (DeliveryInfo) getArguments().get("userinfo");
		userId = this.getUserId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.customer_info, null);
		title = (TextView) view.findViewById(R.id.titlebar_text);
		username = (EditText) view.findViewById(R.id.selfusername);
		mobile_phone = (EditText) view.findViewById(R.id.selfmobile_phone);
		getdeliveryarea = (RelativeLayout) view
				.findViewById(R.id.getdeliveryarea);
		confirm = (Button) view.findViewById(R.id.confirm);
		phone = (TextView) view.findViewById(R.id.mobile_phone1);
		address = (EditText) view.findViewById(R.id.address);
		title.setText(getResources().getString(R.string.getda));
		consignee = deliveryInfo.getConsignee();
		username.setText(consignee);
		mobile_phone.setText(deliveryInfo.getMobile());
		// The phone TextView shows the district, and the area dialog later overwrites it with the
		// chosen area.
		phone.setText(deliveryInfo.getDistrict());
		
		address.setText(deliveryInfo.getAddress());
		btnBack = (Button) view.findViewById(R.id.titlebar_availabled_btn);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backtop();

			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flag = true;
				consignee = username.getText().toString();
				adds = address.getText().toString();
				tel = phone.getText().toString();
				mobile = mobile_phone.getText().toString();

				// Checks run in the order name, mobile, address, and only the first failing one is
				// reported; for example an empty name with a bad number shows only the name
				// message.
				if (consignee != null && "".equals(consignee)) {
					Toast.makeText(getActivity(), "姓名不能为空", 300).show();
					flag = false;
				} else if (!StringUtils.isPhoneNumber(mobile)) {
					Toast.makeText(getActivity(), "请输入正确的手机号码", 300).show();
					flag = false;
				} else if (adds != null && "".equals(adds)) {
					Toast.makeText(getActivity(), "收货地址不能为空", 300).show();
					flag = false;
				} else {
					if (flag) {
						// The progress dialog shown here is dismissed by changhandler once the
						// worker thread posts its message.
						showProgressDialog();
						new Thread(new Runnable() {
							@Override
							public void run() {
								boolean inValueData = inValueData(consignee,
										adds, mobile);
								if (!inValueData) {
									com.garvalin.mobilejet.bean.Result result = DataService
											.modifyDeliveryInfo(userId,
													consignee, adds, "",
													mobile, getActivity());
									// The server call runs off the UI thread and its Result goes
									// to changhandler; the empty message 0 below carries no
									// Result, so changhandler then only dismisses the dialog.
									Message message = changhandler
											.obtainMessage();
									message.obj = result;
									changhandler.sendMessage(message);
								} else {
									changhandler.sendEmptyMessage(0);
								}
							}
						}).start();
					}
				}
			}
		});
		getdeliveryarea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list is fetched only when no cached list exists; both branches end in
				// handler, so the dialog is always built on the handler's thread.
				if (areas == null || areas.size() == 0) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							List<String> areas = GetNetInfo
									.getCmutyLstByArea(getActivity());
							Message message = handler.obtainMessage();
							message.obj = areas;
							handler.sendMessage(message);
						}
					}).start();
				} else {
					Message message = handler.obtainMessage();
					message.obj = areas;
					handler.sendMessage(message);
				}
			}
		});
		return view;
	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the fragment;
	 * worker threads post here so views are only touched on that thread.
	 */
	private Handler changhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			com.garvalin.mobilejet.bean.Result result = (com.garvalin.mobilejet.bean.Result) msg.obj;
			if (result != null) {
				// On result code "503" the screen closes back to the cart check screen after the
				// toast; any other code only toasts result.msg and stays.
				if ("503".equals(result.getCode())) {
					Toast.makeText(getActivity(), result.msg, 300).show();
					backtop();
				} else {
					Toast.makeText(getActivity(), result.msg, 300).show();
				}
			}
			dismissProgressDialog();
		}
	};

	/**
	 * Calls getDeliveryInfo on the cart check fragment before showing it so it reloads the
	 * delivery data this screen may have changed, then removes this fragment and its "Addinfo"
	 * tag.
	 */
	private void backtop() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		CartCheckFragment parentFg = (CartCheckFragment) fm
				.findFragmentByTag("cartCheckFragment");
		FragmentTransaction bt = fm.beginTransaction();
		parentFg.getDeliveryInfo();
		bt.show(parentFg);
		bt.remove(this).commit();
		GlobalParam.getInstace().fragmentTagLst.remove("Addinfo");
	}

	private boolean inValueData(String consignee, String adds, String mobile) {
		return consignee == null && !"".equals(consignee) && adds == null
				&& !"".equals(adds) && mobile == null && !"".equals(mobile);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			areas = (List<String>) msg.obj;
			String[] areaarr = new String[areas.size()];
			for (int i = 0; i < areas.size(); i++) {
				areaarr[i] = areas.get(i);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			ListView listView = new ListView(getActivity());
			listView.setAdapter(new ArrayAdapter(getActivity(),
					android.R.layout.simple_list_item_single_choice,
					areaarr));

			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.getlist, null);
			ListView datalist = (ListView) view.findViewById(R.id.commutiylist);
			TextView title = (TextView) view.findViewById(R.id.titlebar_text);
			title.setText("配送小区");
			// The dialog's visible list is the getlist layout filled by DataAdapter over the same
			// areas list, so a clicked position indexes straight into areas.
			DataAdapter dataAdapter = new DataAdapter(areas, getActivity());
			datalist.setAdapter(dataAdapter);
			final AlertDialog alertDialog = builder.create();
			alertDialog.setView(view, 0, 0, 0, 0);
			alertDialog.show();
			datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					phone.setText(areas.get(arg2));
					address.setText(areas.get(arg2));
					// The chosen index is stored in the static CartCheckFragment.pos, shared with
					// that fragment.
					CartCheckFragment.pos = arg2;
					alertDialog.dismiss();
				}
			});
		}
	};
}
