/*
 * Checkout screen that shows the cart goods, delivery address, shipping method, delivery time and
 * payment method, then submits the order. onCreate takes the goods total from the arguments.
 * onCreateView binds the views and starts GetCartListTask. onStart starts two threads whose
 * results come back through getFormDataHandler and deliveryHandler. The form data fills the
 * shipment radio group and the time and payment pickers, and each pick writes shared fields (sid,
 * sname, needTime, deliveryTime, paymentId, totleprice1). The submit button checks those fields,
 * asks for confirmation and runs SubmitOrderTask, which on success replaces this fragment with the
 * success fragment.
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.DeliveryInfo;
import com.garvalin.mobilejet.bean.Product;
import com.garvalin.mobilejet.bean.Shipment;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.net.JsonParse.Order;
import com.garvalin.mobilejet.rycg.adapter.CartCheckGoodsAdapter;
import com.garvalin.mobilejet.rycg.adapter.DataAdapter;
import com.garvalin.mobilejet.rycg.adapter.PayMentAdapter;
import com.garvalin.mobilejet.rycg.adapter.ShipmentAdapter;
import com.garvalin.mobilejet.rycg.bean.FormData;
import com.garvalin.mobilejet.rycg.bean.Payment;
import com.garvalin.mobilejet.rycg.service.DataService;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.garvalin.mobilejet.widget.KeyboardLayout;
import com.garvalin.mobilejet.widget.KeyboardLayout.onKybdsChangeListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 结算页面 */
@SuppressLint("HandlerLeak")
public class CartCheckFragment extends BaseFragment {

	/** 载入购物车列表异步任务 */
	private class GetCartListTask extends AsyncTask<Void, Void, List<Product>> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected List<Product> doInBackground(Void... params) {
			// Reads the cart on a worker thread. The result may be null or empty, and
			// onFinishLoadCartList then adds no rows.
			return DataService.getCartList(attachActivity);
		}

		@Override
		protected void onPostExecute(List<Product> result) {
			onFinishLoadCartList(result);
		}
	}

	/**
	 * Sends the order on a worker thread. In onPostExecute, a null reply, a reply without an order
	 * number and a placed order each take a different path.
	 */
	private class SubmitOrderTask extends AsyncTask<Void, Void, Order> {

		/**
		 * Holds the note text read when the confirmation button is pressed, so edits to etNote
		 * after that do not change this order.
		 */
		private String note;

		public SubmitOrderTask(String note) {
			this.note = note;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Order result) {
			dismissProgressDialog();
			if (result != null) {
				// A null or empty order number means the order was not placed. Only a reply whose
				// order_sn has text counts as success.
				if (result.order_sn == null || "".equals(result.order_sn)) {

					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("信息");
					List<Product> faileproduct = result.faileproduct;
					String goods_name = "";
					if (faileproduct != null) {
						// Example: if faileproduct holds goods named Milk and Eggs, the loop
						// builds "Milk,Eggs," and the dialog reads 下单失败，Milk,Eggs,库存不足. Each name
						// keeps its trailing comma.
						for (int i = 0; i < faileproduct.size(); i++) {
							goods_name += faileproduct.get(i).getGoods_name() + ",";
							Log.i("goodname", goods_name);
						}
						builder.setMessage("下单失败，" + goods_name + "库存不足");
						builder.setPositiveButton("确定", null);
						builder.setCancelable(true);
						builder.create().show();
					} else {
						// With no failed-goods list, the server's errno text is shown, falling
						// back to 下单失败 when it is empty.
						String message = result.errno;
						if (message.length() <= 0)
							message = "下单失败";
						Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					}
				} else {
					// 清空购物车
					globalParam.clearRycgMemCart();

					CartCheckFragment.this.notifyCartDataChanged();
					adapter.notifyDataSetChanged();

					// 跳转到 下单成功界面
					getActivity().getSupportFragmentManager();
					SucessInfo_Fragment me = new SucessInfo_Fragment();

					// The success fragment looks these values up by key, so the key strings,
					// including odernum and momey as spelled, must stay exactly as they are.
					Bundle bundle = new Bundle();
					bundle.putString("odernum", result.order_sn);
					bundle.putString("momey", result.order_amount);
					bundle.putString("paymentId", paymentId);
					bundle.putString("event_server", result.event_server);
					me.setArguments(bundle);

					globalParam.clearRycgMemCart();
					globalParam.addFgTag("secussinfo");
					// This fragment is removed outright and the transaction is not added to the
					// back stack, so the submitted checkout is not kept behind the success screen.
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					ft.remove(CartCheckFragment.this);
					ft.add(R.id.framlayoutnav, me, "secussinfo");
					ft.commit();
				}

			} else {
				String message = "下单失败";
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();

			super.onPreExecute();
		}

		@Override
		protected Order doInBackground(Void... params) {

			// Reads deliveryTime, sid, sname and paymentId when the task runs, so they hold
			// whatever the last radio, dialog or picker choice stored. productList has already
			// passed the non-empty check in the submit handler before this task can start.
			Order result = GetNetInfo.createOrder(getUserId(),
					createCart(productList), deliveryTime, note, null, null,
					sid, sname, paymentId, attachActivity);
			return result;
		}
	}

	/**
	 * Confirmation dialog built once in addListener. Its positive button starts a new
	 * SubmitOrderTask on every confirmation.
	 */
	private AlertDialog submitDlg;

	/** 上级Fragment 标识 */
	private String parentFgTag;
	private Activity activity;
	private List<Shipment> listShipment;
	private Map<Integer, Shipment> shipmentMap;
	/**
	 * Static, so the last chosen time-slot index is shared by all instances of this fragment and
	 * outlives any one of them.
	 */
	public static int pos = 0;
	/**
	 * Static index of the last shipment picked in the shipment dialog, shared the same way as pos.
	 */
	public static int shippos = 0;
	private DeliveryInfo deliveryInfo;
	/**
	 * Starts as "1" and is replaced by the ID of the payment picked in the payment dialog. It is
	 * sent with the order and passed to the success fragment.
	 */
	private String paymentId = "1";// 支付方式的ID

	private List<Product> productList;
	private String deliveryTime;// 具体的时间
	private EditText etNote;
	private TextView tvGoodsAmount;

	private Button btnBack, btnClearNote;

	private Button btnSubmitOrder;

	/**
	 * totleprice is the goods total from the "momey" argument. totleprice1 is the total on screen,
	 * which adds shippingFee when the goods total is below limitAmount and the chosen shipment
	 * needs a delivery time or has an empty flag.
	 */
	private double totleprice, totleprice1;// 商品总金额
	private CartCheckGoodsAdapter adapter;

	private LinearLayout layout, layoutlist, shipfeelayout;
	private KeyboardLayout cartlayout;

	/**
	 * needTime is the chosen shipment's need_delivery_time flag, and a value of "1" makes
	 * submission require a delivery time. dateTime is the (明天)/(后天) suffix shown after the chosen
	 * slot.
	 */
	private String needTime, dateTime;

	private TextView textView, textViewPay;

	private AlertDialog alertDialog, alertDialogpay;

	private RadioGroup rdgPayWay;

	private TextView consignee, mobile, addressinfo, deliverytimetext,
			shipfee, deliveryinfotext;

	/** 处理下单任务 */
	private SubmitOrderTask submitOrdTask;
	private RelativeLayout getdeliverytime, delivery_time, delivery_address,
			rshipment, paymentwaylayout, deliverylayout;

	private Shipment shipment1;

	/**
	 * The fee is added only when it is positive and the goods total is strictly below limitAmount.
	 */
	private float shippingFee;// 运费

	private int whiteColor;

	/**
	 * ID and name of the selected shipment, both sent with the order. An empty sid blocks
	 * submission.
	 */
	private String sid, sname;

	private GlobalParam globalParam;
	private float limitAmount;

	private TextView tvTitle;

	private boolean isloading = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		globalParam = GlobalParam.getInstace();
		limitAmount = globalParam.getShippingLimitAmount();

		// Arguments must be set before this fragment is added. getDouble yields 0.0 when "momey"
		// is absent, and then any positive limitAmount brings in the fee.
		Bundle bundle = getArguments();
		shippingFee = GlobalParam.getInstace().getShippingFee();
		totleprice = bundle.getDouble("momey");
		// The two dialogs come from one builder but are separate instances. Their content views
		// are set only later, in deliveryTime and payMent, once form data arrives.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		alertDialog = builder.create();
		alertDialogpay = builder.create();

		showProgressDialog();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;

	}

	/**
	 * Both loads run on plain threads and report back through the Handlers declared below, whose
	 * handleMessage methods update views bound in onCreateView, which the fragment lifecycle runs
	 * before onStart.
	 */
	@Override
	public void onStart() {
		super.onStart();

		getDeliveryInfo();
		getFormDate();
	}

	/**
	 * getActivity() is read on the worker thread. The FormData, which may be null, is posted to
	 * getFormDataHandler.
	 */
	private void getFormDate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				FormData fm = DataService.getFormDate(getUserId(),
						getActivity());
				Message msg = getFormDataHandler.obtainMessage();
				msg.obj = fm;
				getFormDataHandler.sendMessage(msg);

			}
		}).start();
	}

	private Handler getFormDataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			final FormData formData = (FormData) msg.obj;
			// A null FormData only dismisses the progress dialog, and the pickers stay without
			// content.
			if (formData == null) {
				dismissProgressDialog();
				return;
			}

			if (formData.shipments != null && formData.shipments.size() > 0) {
				deliveryInfo(formData.shipments);
			} else {
				dismissProgressDialog();
			}

			if (formData.arrTimes != null && formData.arrTimes.size() > 0) {
				final List<String> times = formData.arrTimes;
				final String[] arr = formData.arrTimes
						.toArray(new String[] {});
				deliveryTime(arr, times);
			}

			if (formData.payments != null && formData.payments.size() > 0) {
				final List<Payment> payments = formData.payments;
				payMent(payments);
			}

		}
	};

	/**
	 * Fills alertDialog with the time slots. Picking a row stores the raw slot text in
	 * deliveryTime, which is sent with the order, and shows it with the day suffix.
	 */
	private void deliveryTime(final String[] timearr, final List<String> times) {
		ListView listView = new ListView(getActivity());
		ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_list_item_single_choice, timearr);
		listView.setAdapter(arrayAdapter);

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.client_layout, null);
		ListView datalist = (ListView) view.findViewById(R.id.in_datalist);
		datalist.setBackgroundColor(whiteColor);
		TextView title = (TextView) view.findViewById(R.id.tile_title);
		Date date = new Date();

		final int hours = date.getHours();

		// Example: at 20:59 the slots are labelled for tomorrow, and at 21:00 or later for the day
		// after. The hour is read once, when form data arrives, not when a slot is picked.
		if (hours < 21) {
			title.setText("明天配送时间");
			dateTime = "(明天)";
		} else {
			title.setText("后天配送时间");
			dateTime = "(后天)";
		}

		DataAdapter dataAdapter = new DataAdapter(times, getActivity());
		datalist.setAdapter(dataAdapter);
		alertDialog.setView(view, 0, 0, 0, 0);// 这里设置将alertDialog.显示其中
		alertDialog.setCanceledOnTouchOutside(true);
		datalist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			// 这里位置被选中的条目的位置
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes times, the same list DataAdapter shows, so the position maps
				// straight to the slot.
				deliveryTime = times.get(arg2);
				deliverytimetext.setText(deliveryTime + dateTime);
				pos = arg2;
				alertDialog.dismiss();
			}
		});

	}

	/**
	 * Builds the payment dialog from the payments' names. paynames is filled in the same order as
	 * payments, so a row position indexes both.
	 */
	private void payMent(final List<Payment> payments) {
		final List<String> paynames = new ArrayList<String>();
		for (int i = 0; i < payments.size(); i++) {
			paynames.add(payments.get(i).name);
		}
		ListView listView = new ListView(getActivity());
		listView.setBackgroundColor(whiteColor);
		ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_list_item_single_choice, paynames);
		listView.setAdapter(arrayAdapter);

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.client_layout, null);
		ListView datalist = (ListView) view.findViewById(R.id.in_datalist);
		TextView title = (TextView) view.findViewById(R.id.tile_title);
		datalist.setBackgroundColor(whiteColor);
		title.setText("支付方式");
		PayMentAdapter dataAdapter = new PayMentAdapter(paynames, getActivity());
		datalist.setAdapter(dataAdapter);
		alertDialogpay.setView(view, 0, 0, 0, 0);// 这里设置将alertDialog.显示其中
		alertDialogpay.setCanceledOnTouchOutside(true);
		datalist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				Payment payment = payments.get(arg2);
				// In this file textViewPay gets text only here, and the submit handler refuses to
				// continue while that text is empty.
				textViewPay.setText(payment.name);
				paymentId = payment.id;
				alertDialogpay.dismiss();

			}
		});

	}

	/**
	 * Stores whatever arrives, null included. The address row later passes this DeliveryInfo to
	 * AddressInfo, and a null value leaves the views unchanged.
	 */
	Handler deliveryHandler = new Handler() {

		public void handleMessage(Message msg) {

			deliveryInfo = (DeliveryInfo) msg.obj;

			if (deliveryInfo != null) {
				String address = deliveryInfo.getAddress();

				String consigneeText = deliveryInfo.getConsignee();
				String moblieText = deliveryInfo.getMobile();
				// Consignee and mobile become visible only when non-empty values arrive. An empty
				// address keeps the current text, which the submit handler checks.
				if ((consigneeText != null) && !"".equals(consigneeText)) {
					consignee.setVisibility(View.VISIBLE);
					consignee.setText(consigneeText);
				}
				if ((moblieText != null) && !"".equals(moblieText)) {
					mobile.setVisibility(View.VISIBLE);
					mobile.setText(moblieText);
				}
				if ((address != null) && !"".equals(address)) {
					addressinfo.setText(address);
				}

			}

		};
	};

	/**
	 * Called only with a non-empty shipment list. The first shipment becomes the default choice,
	 * and its values are written directly because the radio listener is not attached yet.
	 */
	private void deliveryInfo(List<Shipment> shipments) {

		listShipment = shipments;

		// Example: limitAmount 99, goods 50 and fee 10 give totleprice1 = 60, shown as ￥60.00.
		// With goods of 120 the total shows ￥120.00 and the fee row is left as it was.
		if (limitAmount > totleprice) {

			if (shippingFee > 0) {
				totleprice1 = totleprice + shippingFee;
				shipfeelayout.setVisibility(View.VISIBLE);
				shipfee.setText("￥" + shippingFee);
			} else {
				totleprice1 = totleprice;
			}
		} else {
			totleprice1 = totleprice;
		}

		DecimalFormat df = new DecimalFormat("0.00");
		tvGoodsAmount.setText("￥" + df.format(totleprice1));

		shipment1 = shipments.get(0);

		deliverylayout.setVisibility(View.VISIBLE);
		isloading = true;

		deliveryinfotext.setText(shipment1.getName());
		needTime = shipment1.getNeed_delivery_time();
		sname = shipment1.getName();
		sid = shipment1.getId();
		final int size = shipments.size();

		shipmentMap = new HashMap<Integer, Shipment>();
		// The listener is detached first, so clearCheck and the first button's setChecked do not
		// call listen while the rebuilt shipmentMap has no entry for the checked ID.
		rdgPayWay.setOnCheckedChangeListener(null);
		rdgPayWay.clearCheck();
		rdgPayWay.removeAllViews();
		for (int i = 0; i < size; i++) {
			Shipment shipment = listShipment.get(i);
			RadioButton rButton = new RadioButton(getActivity());
			// Each button's view ID is the shipment ID parsed as an int, and shipmentMap uses the
			// same key, so listen can map checkedId back to its shipment. Shipment IDs must parse
			// as ints and be distinct.
			rButton.setId(Integer.parseInt(shipment.getId()));
			rButton.setText(shipment.getName());
			rButton.setTextColor(Color.BLACK);
			rdgPayWay.addView(rButton);
			shipmentMap.put(Integer.parseInt(shipment.getId()), shipment);
			if (i == 0)
				rButton.setChecked(true);
		}
		// This dismisses the progress dialog shown by onCreate and GetCartListTask once shipments
		// have arrived, not when the cart list finishes loading. Without shipments the form data
		// handler dismisses it.
		dismissProgressDialog();

		rdgPayWay.setOnCheckedChangeListener(listen);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 隐藏tabbar
		this.hideTabSpec();
		// Binds every view that the handlers and listeners touch, then wires the listeners and
		// starts the cart load.
		View result = inflater.inflate(R.layout.cartcheckgoods, container,
				false);
		tvTitle = (TextView) result.findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.submit_order));
		cartlayout = (KeyboardLayout) result.findViewById(R.id.cartlayout);

		deliveryinfotext = (TextView) result
				.findViewById(R.id.deliveryinfotext);
		deliverytimetext = (TextView) result
				.findViewById(R.id.deliverytimetext);
		rshipment = (RelativeLayout) result.findViewById(R.id.rshipment);
		getdeliverytime = (RelativeLayout) result
				.findViewById(R.id.getdeliverytime);
		paymentwaylayout = (RelativeLayout) result
				.findViewById(R.id.paymentwaylayout);
		delivery_time = (RelativeLayout) result
				.findViewById(R.id.delivery_time);
		deliverylayout = (RelativeLayout) result
				.findViewById(R.id.deliverylayout);

		layout = (LinearLayout) result.findViewById(R.id.piclayout);
		layoutlist = (LinearLayout) result.findViewById(R.id.layoutlist);
		shipfeelayout = (LinearLayout) result.findViewById(R.id.shipfeelayout);
		shipfee = (TextView) result.findViewById(R.id.shipfee);

		textViewPay = (TextView) result.findViewById(R.id.textViewPay);

		// Shows or hides the bottom layout according to the state code KeyboardLayout reports. Any
		// other code leaves it as it is.
		cartlayout.setOnkbdStateListener(new onKybdsChangeListener() {

			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case -2:
					layout.setVisibility(View.VISIBLE);
					break;
				case -3:
					layout.setVisibility(View.INVISIBLE);
					break;
				}

			}
		});
		delivery_address = (RelativeLayout) result
				.findViewById(R.id.delivery_address);
		btnBack = (Button) result.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		textView = (TextView) result.findViewById(R.id.textView);
		addressinfo = (TextView) result.findViewById(R.id.addressinfo);
		consignee = (TextView) result.findViewById(R.id.consignee);
		mobile = (TextView) result.findViewById(R.id.mobile);

		etNote = (EditText) result.findViewById(R.id.etNoteRemark);
		btnClearNote = (Button) result.findViewById(R.id.btnClearNoteRemark);

		rdgPayWay = (RadioGroup) result.findViewById(R.id.rdgPayWay);

		tvGoodsAmount = (TextView) result.findViewById(R.id.tvGoodsAmount);

		btnSubmitOrder = (Button) result.findViewById(R.id.btnSubmitOrder);

		// whiteColor stays 0 if attachActivity is null here.
		if (attachActivity != null)
			whiteColor = attachActivity.getResources().getColor(R.color.white);

		addListener();

		loadCartList();

		return result;
	}

	/**
	 * The back button uses this tag to find and show the fragment that opened checkout.
	 */
	public void setParentFgTag(String parentFgTag) {

		this.parentFgTag = parentFgTag;
	}

	public void getDeliveryInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Uses the DataService in com.garvalin.mobilejet.service, not the rycg one
				// imported by this file.
				DeliveryInfo deliveryInfo = com.garvalin.mobilejet.service.DataService
						.getDeliveryInfo(getUserId(), getActivity());
				Message msg = deliveryHandler.obtainMessage();
				msg.obj = deliveryInfo;
				deliveryHandler.sendMessage(msg);
			}
		}).start();
	}

	/** 载入购物车数据 */
	private void loadCartList() {
		GetCartListTask getCartListTask = new GetCartListTask();
		getCartListTask.execute();
	}

	/** 完成购物车载入，处理相关UI及数据操作 */
	private void onFinishLoadCartList(List<Product> cartList) {
		// A null or empty list adds no rows, and the submit check later rejects the order.
		productList = cartList;
		if (productList != null && productList.size() > 0) {
			adapter = new CartCheckGoodsAdapter(activity, productList);
			addListView(productList);
		}
	}

	/**
	 * Called once from onCreateView after the views are bound. Builds the confirmation dialog and
	 * attaches every click handler.
	 */
	private void addListener() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("订单");
		builder.setMessage("是否提交订单？");
		builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {// 监听方法

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The note is read when the user confirms in the dialog, not when submit
						// was first tapped.
						submitOrdTask = new SubmitOrderTask(etNote.getText()
								.toString());
						submitOrdTask.execute();
					}
				});
		builder.setNegativeButton("取消", null);

		builder.setCancelable(false);
		submitDlg = builder.create();

		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so a
				// reply that arrives after leaving does not act on this fragment.
				if (submitOrdTask != null)
					submitOrdTask.cancel(true);

				FragmentManager fm = getActivity()
						.getSupportFragmentManager();
				Fragment parentFg = fm.findFragmentByTag(parentFgTag);
				FragmentTransaction ft = fm.beginTransaction();
				if (parentFg != null)
					ft.show(parentFg);
				ft.remove(CartCheckFragment.this);
				ft.commit();

				// The tab bar comes back only when the parent is one of the base tab fragments,
				// undoing hideTabSpec from onCreateView.
				GlobalParam.getInstace().fragmentTagLst.remove("cartCheckFragment");
				if (GlobalParam.getInstace().getBaseFragmentTagLst()
						.contains(parentFgTag)) {
					showTabSpec();
				}

			}
		});

		btnClearNote.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				etNote.setText("");
			}
		});

		/** 提交订单 */
		btnSubmitOrder.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Animation shake = AnimationUtils.loadAnimation(getActivity(),
						R.anim.shake);// 加载动画资源文件

				// Checks run in a fixed order: address, goods, shipment, then delivery time when
				// needTime is "1", then payment. The first failure stops the rest, and the last
				// two failures shake the row that needs input.
				String address = addressinfo.getText().toString();
				String text = textViewPay.getText().toString();

				if (address == null || "".equals(address)) {

					Toast.makeText(activity, "请填写收货地址", Toast.LENGTH_SHORT)
							.show();
				} else if (productList == null || productList.size() <= 0) {

					Toast.makeText(activity, "不可提交空订单", Toast.LENGTH_SHORT)
							.show();
				} else if (sid == null || "".equals(sid)) {
					Toast.makeText(getActivity(), "请选择配送方式",
							Toast.LENGTH_SHORT).show();

				} else {

					if ("1".equals(needTime)) {
						String result = deliverytimetext.getText().toString();

						if (result == null || "".equals(result)) {
							Toast.makeText(getActivity(), "请先选择配送时间",
									300).show();
							getdeliverytime.startAnimation(shake);
						} else

						{
							if (text == null || "".equals(text)) {
								Toast.makeText(getActivity(), "请先选择支付方式",
										300).show();
								paymentwaylayout.startAnimation(shake);
							} else {
								submitDlg.show();

							}
						}

					} else if (text == null || "".equals(text)) {
						Toast.makeText(getActivity(), "请先选择支付方式",
								300).show();
						paymentwaylayout.startAnimation(shake);
					} else {
						submitDlg.show();
						textView.setText(sname);

					}
				}

			}
		});
		getdeliverytime.setOnClickListener(new LinearLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.show();
			}
		});
		paymentwaylayout.setOnClickListener(new LinearLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialogpay.show();
			}
		});

		delivery_address.setOnClickListener(new LinearLayout.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides this fragment instead of removing it and adds the transaction to the back
				// stack, so popping it returns to the same checkout state. The current
				// DeliveryInfo, possibly null, goes to AddressInfo under "userinfo".
				AddressInfo addFragment = new AddressInfo();
				addFragment.setParentFgTag("cartCheckFragment");
				GlobalParam.getInstace().addFgTag("Addinfo");
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

				Bundle bundle = new Bundle();
				bundle.putSerializable("userinfo", deliveryInfo);
				addFragment.setArguments(bundle);

				ft.hide(CartCheckFragment.this);
				ft.add(R.id.framlayoutnav, addFragment, "Addinfo");
				ft.addToBackStack("cartCheckFragment");
				ft.commit();

			}
		});
		rshipment.setOnClickListener(new LinearLayout.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a new shipment dialog on every tap from listShipment, which stays null
				// until form data with shipments arrives.
				if (isloading) {
					if (listShipment != null && attachActivity != null) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								attachActivity);
						View view = LayoutInflater.from(attachActivity)
								.inflate(R.layout.client_layout, null);
						ListView datalist = (ListView) view
								.findViewById(R.id.in_datalist);
						datalist.setBackgroundColor(whiteColor);
						TextView title = (TextView) view
								.findViewById(R.id.tile_title);
						title.setText("配送方式");

						ShipmentAdapter dataAdapter = new ShipmentAdapter(
								listShipment, attachActivity);
						datalist.setAdapter(dataAdapter);
						final AlertDialog alertDialog = builder.create();
						alertDialog.setView(view, 0, 0, 0, 0);
						// 这里设置将alertDialog.显示其中
						alertDialog.setCanceledOnTouchOutside(true);
						alertDialog.show();

						datalist.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								// A choice here updates the fields the order uses but not which
								// radio button is checked.
								Shipment shipment = listShipment.get(position);
								deliveryinfotext.setText(shipment.getName());
								sid = shipment.getId();
								sname = shipment.getName();
								needTime = shipment.getNeed_delivery_time();

								alertDialog.dismiss();
								shippos = position;

								// Example: goods 50, limit 99, fee 10. A shipment whose flag is
								// "1" or empty sets the total to 60. Any other shipment hides the
								// delivery row and fee and shows 50. When the goods total already
								// meets the limit, totleprice1 keeps its previous value.
								if ("1".equals(shipment
										.getNeed_delivery_time())
										|| "".equals(shipment
												.getNeed_delivery_time())) {
									deliverylayout.setVisibility(View.VISIBLE);

									if (limitAmount > totleprice) {

										if (shippingFee > 0) {
											totleprice1 = totleprice + shippingFee;
											shipfeelayout.setVisibility(View.VISIBLE);
											shipfee.setText("￥" + shippingFee);
										}
									}

								} else {
									deliverylayout.setVisibility(View.GONE);
									totleprice1 = totleprice;
									shipfeelayout.setVisibility(View.GONE);
								}

								DecimalFormat df = new DecimalFormat("0.00");
								tvGoodsAmount.setText("￥" + df.format(totleprice1));

							}
						});
					}
				}

			}
		});

	}

	/** 拼接 "商品ID:数量|..." 形式的购物车串，跳过数量为零的商品 */
	String createCart(List<Product> goodsLst) {
		int count;
		String temp = "";
		List<Product> oriList = goodsLst;
		int last_count = oriList.size() - 1;
		Product product = null;

		// The loop stops before the last item, which is handled separately so that no '|' is left
		// at the end.
		for (int i = 0; i < last_count; i++) {
			product = oriList.get(i);
			count = Integer.parseInt(product.getCount());

			if (count != 0) {
				temp += product.getGoods_id() + ":"
						+ product.getCount() + "|";
			}
		}

		// Example: counts A 2, B 0, C 3 give "A:2|C:3". Counts A 2, B 3, C 0 make the loop leave
		// "A:2|B:3|", and this branch strips the final '|' to give "A:2|B:3". Every count must
		// parse as an int.
		int lastIndex = Integer.parseInt(oriList.get(last_count).getCount());
		if (lastIndex == 0) {
			temp = temp.substring(0, temp.length() - 1);
		} else {
			temp += oriList.get(last_count).getGoods_id() + ":" + oriList.get(last_count).getCount();
		}
		return temp;
	}

	/**
	 * Appends one inflated row per product to layoutlist in cart order. Rows are added, not
	 * replaced, so each call adds to the rows already shown.
	 */
	private void addListView(List<Product> productList) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		if (productList != null && productList.size() > 0) {

			for (Product goods : productList) {
				View view = inflater
						.inflate(R.layout.cart_check_list, null);
				ImageView ivGoodsPic = (ImageView) view
						.findViewById(R.id.ivCartGoodsPic);
				TextView tvGoodsName = (TextView) view
						.findViewById(R.id.tvCartGoodsName);

				TextView tvRealPrice = (TextView) view
						.findViewById(R.id.tvCartRealPrice);
				TextView tvGoodsMount = (TextView) view
						.findViewById(R.id.tvCartGoodsNumber);

				ImageLoader imageLoader = ImageLoader.getInstance();
				DisplayImageOptions options = InitImageviewConfig
						.getImageOptions();

				tvGoodsName.setText(goods.getGoods_name());
				tvRealPrice.setText(goods.getShop_price());
				tvGoodsMount.setText("" + goods.getCount());

				String imgUrl = goods.getGoods_img();
				if (imgUrl != null && !"".equals(imgUrl.trim())) {
					// A URL that contains neither "http:" nor "https:" is treated as a relative
					// path and prefixed with the RYCG host.
					if (imgUrl.indexOf("http:") == -1 && imgUrl.indexOf("https:") == -1) {
						imgUrl = HttpConn.RYCG_HOST + goods.getGoods_img();
					}
					imageLoader.displayImage(imgUrl.trim(), ivGoodsPic, options);
				}
				layoutlist.addView(view);
			}
		}
	}

	private OnCheckedChangeListener listen = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// checkedId is the shipment ID that deliveryInfo set as the button's view ID, so it is
			// the key into shipmentMap.
			sname = shipmentMap.get(checkedId).getName();
			sid = shipmentMap.get(checkedId).getId();
			needTime = shipmentMap.get(checkedId).getNeed_delivery_time();
			// In this branch totleprice1 keeps its earlier value when the limit is met or the fee
			// is zero. Example: goods 50, limit 99, fee 10 gives ￥60.00.
			if ("1".equals(needTime) || "".equals(needTime)) {
				if (limitAmount > totleprice && shippingFee > 0) {
					totleprice1 = totleprice + shippingFee;
					shipfeelayout.setVisibility(View.VISIBLE);
					shipfee.setText("￥" + shippingFee);
				}
			} else {
				totleprice1 = totleprice;
				shipfeelayout.setVisibility(View.GONE);
			}
			tvGoodsAmount.setText("￥" + new DecimalFormat("0.00").format(totleprice1));
			// The delivery-time row is hidden either way. deliveryTime is cleared only for a
			// non-empty shipment name other than 送货上门.
			if (!"送货上门".equals(sname) && !"".equals(sname)) {
				delivery_time.setVisibility(View.GONE);
				deliveryTime = "";

			} else {
				delivery_time.setVisibility(View.GONE);
			}

		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end use the same page name, so the analytics library pairs them to time
		// this screen.
		MobclickAgent.onPageStart("结算页面Fragment"); // 统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("结算页面Fragment");
	}

}
