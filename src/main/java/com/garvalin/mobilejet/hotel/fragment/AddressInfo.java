/*
 * Lets the user edit a delivery address, with the form prefilled from the DeliveryInfo passed
 * under the "userinfo" argument. Tapping the community row loads the community list in the
 * background and shows it in a picker dialog. Submit validates the fields and sends them through
 * DataService.modifyDeliveryInfo. The two SimpleAsyncTask objects doing this work are built in
 * initBasicInfo, so it must run before addListener hands them to executeAsyncTask. On result code
 * "503" the edited values go to the registered DeliveryInfoChanged callback and the page closes
 * through HotelActivity.
 */
package com.garvalin.mobilejet.hotel.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.DeliveryInfo;
import com.garvalin.mobilejet.bean.Result;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.activity.HotelActivity;
import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.rycg.adapter.DataAdapter;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.utils.StringUtils;

import java.util.List;

/**
 * 修改收货地址
 */
public class AddressInfo extends BaseFragment {
	private ImageButton btnBack;
	private EditText etMobile;
	private EditText etConsignee;
	private EditText etAddress;
	private Button btnOk;

	/**
	 * Built once in initBasicInfo and handed to executeAsyncTask on every submit that passes
	 * checkValue.
	 */
	private SimpleAsyncTask modifyDeliveryTask;

	private TextView tvCommunity;
	private RelativeLayout rlSelectCommunity;
	private SimpleAsyncTask getCommunityTask;
	/**
	 * Cached community names; while null or empty, the next tap on the community row fetches the
	 * list again instead of opening the picker.
	 */
	private List<String> communityLst;

	/**
	 * Set only through setCallBack; while null, a successful save closes the page without telling
	 * anyone.
	 */
	private DeliveryInfoChanged deliveryChanged;
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getUserId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_address_info, null);
		btnBack = (ImageButton) view.findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);

		TextView title = (TextView) view.findViewById(R.id.title);

		title.setText(getResources().getString(R.string.hotle_changemaildlist));
		etConsignee = (EditText) view.findViewById(R.id.et_hotle_changemaildlist_Consignee);
		etMobile = (EditText) view.findViewById(R.id.et_hotle_changemaildlist_phone);
		rlSelectCommunity = (RelativeLayout) view.findViewById(R.id.rl_hotle_changemaildlist_community);
		tvCommunity = (TextView) view.findViewById(R.id.tv_hotle_changemaildlist_community);
		etAddress = (EditText) view.findViewById(R.id.et_hotle_changemaildlist_address);
		btnOk = (Button) view.findViewById(R.id.btn_hotle_changemaildlist_submit);

		Bundle bundle = getArguments();
		// getArguments() must not be null here or this throws NullPointerException; a missing
		// "userinfo" entry just leaves the form unfilled.
		DeliveryInfo deliveryInfo = (DeliveryInfo) bundle.getSerializable("userinfo");
		initBasicInfo(deliveryInfo);
		addListener();
		return view;
	}

	private void initBasicInfo(final DeliveryInfo deliveryInfo) {
		// Each field is filled only when its value is non-null, so a null value keeps the layout's
		// text.
		if (deliveryInfo != null) {
			if (deliveryInfo.getConsignee() != null) {
				etConsignee.setText(deliveryInfo.getConsignee());
			}
			if (deliveryInfo.getMobile() != null) {
				etMobile.setText(deliveryInfo.getMobile());
			}
			if (deliveryInfo.getDistrict() != null) {
				tvCommunity.setText(deliveryInfo.getDistrict());
			}
			if (deliveryInfo.getAddress() != null) {
				etAddress.setText(deliveryInfo.getAddress());
			}
		}
		modifyDeliveryTask = new SimpleAsyncTask<Result>() {

			@Override
			public Result doInBackground(final String... arg0) {
				// The five values arrive in the order the submit listener passes them: user id,
				// consignee, address, a fourth value passed as an empty string, then mobile.
				return DataService.modifyDeliveryInfo(arg0[0], arg0[1], arg0[2], arg0[3], arg0[4], getActivity());
			}

			@Override
			public void onFinishLoad(final Result result) {
				// The result is handled before the dialog is dismissed; onFinishModify may also
				// leave the page through pageBackOff.
				onFinishModify(result);
				progressDialog.dismiss();
			}

			@Override
			public void onPrepareLoad(final String... values) {
				progressDialog.show();
			}
		};

		getCommunityTask = new SimpleAsyncTask<List<String>>() {

			@Override
			public List<String> doInBackground(final String... arg0) {
				return GetNetInfo.getCmutyLstByArea(AddressInfo.this.getActivity());
			}

			@Override
			public void onFinishLoad(final List<String> result) {
				// Dismisses the progress dialog before onFinishGetCommunity may open the picker
				// dialog.
				dismissProgressDialog();
				onFinishGetCommunity(result);
			}

			@Override
			public void onPrepareLoad(final String... values) {
				showProgressDialog();
			}
		};

	}

	private void addListener() {
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				((HotelActivity) getActivity()).pageBackOff();
			}
		});

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Nothing is sent unless checkValue passes; checkValue shows its own message for
				// the first field that fails.
				if (checkValue()) {
					executeAsyncTask(modifyDeliveryTask, userId, etConsignee.getText().toString(), etAddress.getText()
							.toString(), "", etMobile.getText().toString());
				}

			}
		});

		rlSelectCommunity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The first tap, or any tap after an empty result, starts the fetch, and its
				// completion opens the picker; later taps reuse the cached list.
				if ((communityLst == null) || (communityLst.size() == 0)) {
					executeAsyncTask(getCommunityTask, (String[]) null);
				} else {
					popSelectCmutyDlg();
				}
			}
		});
	}

	private void popSelectCmutyDlg() {
		// Returns early on a null or empty list so no empty picker dialog is shown.
		if ((communityLst == null) || (communityLst.size() == 0)) {
			return;
		}
		String[] areaarr = new String[communityLst.size()];
		for (int i = 0; i < communityLst.size(); i++) {
			areaarr[i] = communityLst.get(i);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.sidebar_data, null);
		final ListView datalist = (ListView) view.findViewById(R.id.lv_data);
		final TextView tv_df = (TextView) view.findViewById(R.id.tv_dialog_df);
		tv_df.setText("配送小区");
		DataAdapter dataAdapter = new DataAdapter(communityLst, getActivity());
		datalist.setAdapter(dataAdapter);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setView(view, 0, 0, 0, 0);
		alertDialog.show();

		datalist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> arg0, final View arg1, final int position, final long id) {
				// A choice writes the same name to both the community label and the address field,
				// replacing any address text already typed.
				tvCommunity.setText(communityLst.get(position));
				etAddress.setText(communityLst.get(position));
				alertDialog.dismiss();
			}
		});

	}

	private void onFinishGetCommunity(final List<String> areas) {
		// The list is stored even when null or empty; the guard in popSelectCmutyDlg then shows
		// nothing, and the next tap fetches again.
		communityLst = areas;
		popSelectCmutyDlg();
	}

	private void onFinishModify(final Result result) {

		// A null result produces no message and leaves the page open.
		if (result != null) {
			// Only the code "503" is handled as success; any other code shows the failure text
			// followed by the server's message.
			if (("503").equals(result.getCode())) {
				Toast.makeText(getActivity(), result.getMsg(), 300).show();
				if (deliveryChanged != null) {
					// The callback gets a new object built from the current consignee, mobile and
					// address fields.
					DeliveryInfo deliveryInfo = new DeliveryInfo();
					deliveryInfo.setConsignee(etConsignee.getText().toString());
					deliveryInfo.setMobile(etMobile.getText().toString());
					deliveryInfo.setAddress(etAddress.getText().toString());
					deliveryChanged.onChange(deliveryInfo);
				}
				((HotelActivity) getActivity()).pageBackOff();
			} else {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.hotle_changemaildlist_modifyfailed) + result.getMsg(), 300)
						.show();
			}

		}
	}

	/**
	 * Fields are checked in this order: consignee, mobile present, mobile format, address. Only
	 * the first failure is reported. Text that is blank after trim counts as empty, so "   "
	 * fails. The format check runs StringUtils.isPhoneNumber on the untrimmed mobile text.
	 */
	private boolean checkValue() {
		boolean checkOk = true;
		if ((etConsignee.getText() == null) || (etConsignee.getText().toString() == null)
				|| ("").equals(etConsignee.getText().toString().trim())) {
			checkOk = false;
			Toast.makeText(getActivity(), "收货人不能为空", 300).show();
		} else if ((etMobile.getText() == null) || (etMobile.getText().toString() == null)
				|| ("").equals(etMobile.getText().toString().trim())) {
			checkOk = false;
			Toast.makeText(getActivity(), "手机号不能为空", 300).show();
		} else if (!StringUtils.isPhoneNumber(etMobile.getText().toString())) {
			checkOk = false;
			Toast.makeText(getActivity(), "请输入正确的手机号码", 300).show();
		} else if ((etAddress.getText() == null) || (etAddress.getText().toString() == null)
				|| ("").equals(etAddress.getText().toString().trim())) {
			checkOk = false;
			Toast.makeText(getActivity(), "收货地址不能为空", 300).show();
		}
		return checkOk;
	}

	/**
	 * Registers the listener that onFinishModify calls after a successful save; a later call
	 * replaces the earlier listener.
	 */
	public void setCallBack(final DeliveryInfoChanged changed) {
		deliveryChanged = changed;
	}

	public interface DeliveryInfoChanged {
		void onChange(DeliveryInfo deliveryInfo);
	}
}
