/*
 * Drives the checkout screen for one store's shopping cart: it reads the store id, operateType and
 * store details from the fragment arguments, shows the cart dishes and total held in the
 * HotelMemData singleton, and, for delivery orders, loads the user's default delivery address
 * through GetDeliveryInfo. The submit button runs login and field checks and then a confirmation
 * dialog, and the dialog starts SubmitOrderTask, which passes seven positional strings to
 * DataService.orderDish. On success the cart is cleared in memory and in XML, and this fragment is
 * swapped for either the order list or the payment fragment, depending on whether a deposit is
 * due. Navigation also updates HotelMemData's fragment tag list, so tag adds and removals must
 * stay paired with the transactions.
 */
package com.garvalin.mobilejet.hotel.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.DeliveryInfo;
import com.garvalin.mobilejet.bean.IdName;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.activity.HotelActivity;
import com.garvalin.mobilejet.hotel.bean.CartDishBean;
import com.garvalin.mobilejet.hotel.bean.HotelInfo;
import com.garvalin.mobilejet.hotel.bean.OrderDishResult;
import com.garvalin.mobilejet.hotel.service.HotelMemData;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.rycg.adapter.ShipmentAdapter;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.garvalin.mobilejet.utils.StringUtils;
import com.garvalin.mobilejet.widget.KeyboardLayout;
import com.garvalin.mobilejet.widget.time.DateTimeWheel;
import com.garvalin.mobilejet.widget.time.JudgeDate;
import com.garvalin.mobilejet.widget.time.ScreenInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 结算
 * 
 */
@SuppressLint("HandlerLeak")
public class CartCheckFragment extends BaseFragment {

	private TextView tvTitle; // 标题
	private ImageButton btnBack; // 返回按钮
	private LinearLayout llDeliveryAddr; // 送货地址(Linearlayout)
	private TextView tvConsignee; // 送货地址上面的收货人
	private TextView tvMobile; // 送货地址上面小的手机号
	private TextView tvAddress; // 送货地址
	private KeyboardLayout cartlayout;
	private LinearLayout llNumOfPeople; // 人数的linearlayout
	private EditText etNums; // 人数
	private TextView tvReachTimeName; // 指定时间名称
	/**
	 * Shows the chosen time in dateFormat1; its tag holds the same moment as an epoch-milliseconds
	 * string, set by the time picker's OK button and read on submit.
	 */
	private TextView tvReachTime; // 指定时间
	private EditText etNote; // 备注
	private RelativeLayout rlReachTime; // 指定时间的布局（可以单击）
	private LinearLayout llBottomSubmit;
	private LinearLayout llCartDishLst; // 购物车菜品列表（用LinearLayout包裹）
	private Button btnSubmitOrder; // 提交订单按钮
	private RelativeLayout rlPayWay; // 支付方式
	/**
	 * The tag of this view holds the selected payment id, which is sent as the fifth order
	 * parameter; it stays null when the store offers no payment methods.
	 */
	private RelativeLayout rlPayWayValue; // 支付方式的布局
	private TextView tvPayWayValue; // 支付方式值
	private TextView tvGoodsAmount; // 商品总额
	private Activity activity; // activity
	private DateTimeWheel wheelMain; // 时间选择滚轮

	private String storeId; // 门店Id
	private HotelInfo hotelDetail;// 门店的完整信息
	private int operateType; // 操作类型: 1-堂吃；2-预定；3-送货
	/**
	 * Derived in onCreateView: operateType 1 or 2 gives 1, and any other value, including 3, gives
	 * 2.
	 */
	private int orderType; // 订单类型：1-堂吃,预定;2-送货

	/**
	 * dateFormat1 formats the label and parses it back, dateFormat2 parses the wheel's output, and
	 * dateFormat3 gives only the current year to bound the wheel.
	 */
	private SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	private SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy");
	/**
	 * Kept in a field so that the back button can cancel an order submission that is still
	 * running.
	 */
	private SubmitOrderTask submitOrdTask; // 提交订单任务

	private String TAG = "CartCheckFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The Activity captured here is used for dialogs and toasts, and is also passed to DataService
	 * from the background tasks.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Page timing for analytics; onResume's onPageStart is paired with onPageEnd in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("结算页面Fragment");
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("结算页面Fragment");
	};

	/**
	 * Needs an arguments bundle containing storeId and operateType, because a null bundle throws
	 * on the first get; hotelDetail may be missing, in which case the payment row is hidden.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		hideTabSpec();
		Bundle bundle = getArguments();
		storeId = (String) bundle.get("storeId");
		operateType = bundle.getInt("operateType");
		// For example, operateType 2 (booking) gives orderType 1, and 3 (delivery) gives orderType
		// 2, which later selects the validation path and the order parameters.
		if (operateType == 1 || operateType == 2) {
			orderType = 1;
		} else {
			orderType = 2;
		}
		hotelDetail = (HotelInfo) bundle.getSerializable("hotelDetail");

		View view = inflater.inflate(R.layout.activity_hoteldish_cartcheck, container, false);

		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.hotel_cartcheck));

		btnBack = (ImageButton) view.findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);

		llDeliveryAddr = (LinearLayout) view.findViewById(R.id.llDeliveryAddr);
		tvConsignee = (TextView) view.findViewById(R.id.tvConsignee);
		tvMobile = (TextView) view.findViewById(R.id.tvMobile);
		tvAddress = (TextView) view.findViewById(R.id.tvAddress);
		cartlayout = (KeyboardLayout) view.findViewById(R.id.cartlayout);

		llNumOfPeople = (LinearLayout) view.findViewById(R.id.llNumOfPeople);
		etNums = (EditText) view.findViewById(R.id.etNums);
		tvReachTimeName = (TextView) view.findViewById(R.id.tvReachTimeName);
		tvReachTime = (TextView) view.findViewById(R.id.tvReachTime);
		etNote = (EditText) view.findViewById(R.id.etNote);
		rlReachTime = (RelativeLayout) view.findViewById(R.id.rlReachTime);
		llBottomSubmit = (LinearLayout) view.findViewById(R.id.llBottomSubmit);

		llCartDishLst = (LinearLayout) view.findViewById(R.id.llCartDishLst);

		rlPayWay = (RelativeLayout) view.findViewById(R.id.rlPayWay);
		rlPayWayValue = (RelativeLayout) view.findViewById(R.id.rlPayWayValue);
		tvPayWayValue = (TextView) view.findViewById(R.id.tvPayWayValue);

		tvGoodsAmount = (TextView) view.findViewById(R.id.tvGoodsAmount);
		btnSubmitOrder = (Button) view.findViewById(R.id.btnSubmitOrder);

		// Dine-in and booking ask for a head count, and delivery shows the address block instead;
		// any operateType outside 1 to 3 keeps the layout's own visibility.
		if (operateType == 1
				|| operateType == 2) {
			llNumOfPeople.setVisibility(View.VISIBLE); // 人数：堂吃
			rlPayWay.setVisibility(View.VISIBLE); // 支付方式：堂吃
			llDeliveryAddr.setVisibility(View.GONE);
		} else if (operateType == 3) {
			llNumOfPeople.setVisibility(View.GONE);
			rlPayWay.setVisibility(View.VISIBLE);
			llDeliveryAddr.setVisibility(View.VISIBLE);
		}

		// The first payment entry is preselected and its id goes into the tag. Hiding the row when
		// there are no entries also makes checkValue skip the payment check, so the order is sent
		// with a null payment id.
		if (hotelDetail != null) {
			if (hotelDetail.getPayment() == null || hotelDetail.getPayment().size() == 0) {
				rlPayWay.setVisibility(View.GONE); // 没有支付方式时,隐藏支付方式
			} else {
				// 只取第一个支付方式
				IdName idName = hotelDetail.getPayment().get(0);
				tvPayWayValue.setText(idName.getName());
				rlPayWayValue.setTag(idName.getId());
			}
		} else {
			rlPayWay.setVisibility(View.GONE); // 没有门店信息时也没有支付方式可选
		}

		// Listeners are attached only after all views are found, because addListener dereferences
		// them right away.
		addListener(); // 添加事件

		// 第一步：加载购物车列表
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The worker thread only queues a message; getCartListHandler runs on the looper
				// of the thread that created it, and that is where the cart rows and total are
				// built.
				Message msg = getCartListHandler.obtainMessage();
				getCartListHandler.sendMessage(msg);
			}
		}).start();

		// Only delivery orders preload the user's default address, using the user id from
		// getUserId.
		if(operateType==3){
			GetDeliveryInfo deliveryInfo = new GetDeliveryInfo();
			deliveryInfo.execute(getUserId());
		}
		return view;
	}
	
	/**
	 * The last address received, either from GetDeliveryInfo or from the AddressInfo callback; it
	 * is passed to AddressInfo as "userinfo" and may be null.
	 */
	private DeliveryInfo deliveryInfo;
	
	/**
	 * A positive deposit opens a dialog that cannot be cancelled and offers two choices: pay
	 * later, which clears the cart and opens the order list, or pay now, which opens the payment
	 * screen for the deposit; a zero deposit goes straight to the order list.
	 */
	private void onFinishSubmitOrder(final OrderDishResult result) {
		if (result.getDeposit() > 0) {
			String msg = "需要预先支付定金" + result.getDeposit();
			AlertDialog dlg = new AlertDialog.Builder(activity)
					.setTitle("下单成功").setCancelable(false).setMessage(msg)
					.setPositiveButton("稍后支付", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {											
									clearCartData();
									toOrderLstFragment();
								}
							})
					.setNegativeButton("现在预付",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// toPaySubmitFragment clears the cart itself, so this branch
									// does not call clearCartData first.
									toPaySubmitFragment(result);
								}

							}).create();
			dlg.show();
		} else {
			clearCartData();
			toOrderLstFragment();
		}
	}

	/**
	 * 清空购物车中的数据
	 */
	private void clearCartData() {
		// Removes both the in-memory cart and its persisted XML copy for this store, so a
		// submitted order's dishes are not restored when the cart is reopened.
		HotelMemData.getInstance().shopCart.removeMemCartDishData(storeId);
		HotelMemData.getInstance().shopCart.removeXMLCartDishData(activity,storeId);
	}

	/**
	 * 跳到我的订单界面
	 */
	private void toOrderLstFragment() {
		// Swaps this fragment for the order list by remove plus add in one transaction without the
		// back stack, so Back does not return to a checkout that was already submitted; orderType
		// goes in as "type" so the list matches the order kind.
		HotelMemData.getInstance().fragmentTagLst.remove("cartCheckFragment");
		HotelMemData.getInstance().addFgTag("myorders");
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction bt = fm.beginTransaction();
		MyOrderDishFragment myOrdersFg = new MyOrderDishFragment();
		Bundle args = new Bundle();
		args.putInt("type", orderType);
		myOrdersFg.setArguments(args);
		myOrdersFg.setParentFgTag(null);
		bt.remove(CartCheckFragment.this);
		bt.add(R.id.container, myOrdersFg, "myorders").commit();
	}

	/**
	 * 装入支付界面
	 * 
	 * @param result
	 */
	private void toPaySubmitFragment(OrderDishResult result) {
		// If the parent fragment is a DishLstFragment, it is reloaded so its quantities reflect
		// the now-empty cart; then the payment fragment gets the event server, the order serial
		// number, the deposit as payAmount and orderType.
		clearCartData();
		String parentFgTag = getParentFgTag();
		FragmentManager fm = getActivity().getSupportFragmentManager();
		Fragment parentFg = fm.findFragmentByTag(parentFgTag);
		FragmentTransaction ft = fm.beginTransaction();
		if (parentFg != null && parentFg instanceof DishLstFragment) {
			// 刷新上级 重新加载列表
			((DishLstFragment) parentFg).reloadDishLst();
		}

		// 装入支付界面
		HotelMemData.getInstance().fragmentTagLst.remove("cartCheckFragment");
		PaySubmitFragment submitPayFg = new PaySubmitFragment();
		submitPayFg.setParentFgTag(null);
		HotelMemData.getInstance().addFgTag("submitPay");
		Bundle bundle = new Bundle();
		bundle.putString("eventServer", result.getEventServer());
		bundle.putString("orderSN", result.getOrder_sn());
		bundle.putDouble("payAmount", result.getDeposit()); // 预定金额
		bundle.putInt("orderType", orderType); // 订单类型
		submitPayFg.setArguments(bundle);
		ft.add(R.id.container, submitPayFg, "submitPay");
		ft.remove(CartCheckFragment.this);
		ft.commit();
	}

	/**
	 * 收货地址界面
	 */
	private void toAddressInfo() {
		// Unlike the order-completion paths, this hides the checkout and adds the transaction to
		// the back stack, so popping it returns here with the entered fields intact; edited
		// addresses come back through the callback.
		AddressInfo addFragment = new AddressInfo();
		addFragment.setParentFgTag("cartCheckFragment");
		addFragment.setCallBack(new AddressInfo.DeliveryInfoChanged() {
			@Override
			public void onChange(DeliveryInfo info) {
				onFinishGetDelivery(info);
			}
		});
		HotelMemData.getInstance().addFgTag("Addinfo");
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putSerializable("userinfo", deliveryInfo);
		addFragment.setArguments(bundle);
		ft.hide(CartCheckFragment.this);
		ft.add(R.id.container, addFragment, "Addinfo");
		ft.addToBackStack("cartCheckFragment");
		ft.commit();
	}

	
	/**
	 * 获得送货地址
	 * @param result
	 */
	private void onFinishGetDelivery(DeliveryInfo result) {
		// deliveryInfo is overwritten even with null, while the labels keep their previous text
		// for a null result or for any null field; checkDelivery validates these labels, not
		// deliveryInfo.
		deliveryInfo = result;
		if (result != null) {
			if (result.getConsignee() != null)
				tvConsignee.setText(result.getConsignee());
			if (result.getMobile() != null)
				tvMobile.setText(result.getMobile());
			if (result.getAddress() != null)
				tvAddress.setText(result.getAddress());
		}
	}

	/**
	 * 用于下单的购物信息
	 * 
	 * @return
	 */
	private String createDisheCart() {
		// Builds "specId:quantity" pairs joined by "|"; for example spec 11 with quantity 2 and
		// spec 15 with quantity 1 give "11:2|15:1". A null or empty cart gives "", and the
		// trailing "|" left by the loop is deleted.
		List<CartDishBean> cartDishBeanLst = HotelMemData.getInstance().shopCart.getCartDishes(storeId);
		StringBuilder sb = new StringBuilder();
		if (cartDishBeanLst != null) {
			int size = cartDishBeanLst.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					CartDishBean cartDish = cartDishBeanLst.get(i);
					sb.append(cartDish.getSpecId());
					sb.append(":");
					sb.append(cartDish.getQuantity() + "");
					sb.append("|");
				}
				int index = sb.lastIndexOf("|");
				if (index != -1)
					sb.deleteCharAt(index); // 去掉最后的"|"
			}
		}
		return sb.toString();
	}

	/**
	 * Runs once per view creation. Rows are appended to llCartDishLst without clearing it first,
	 * and the total comes from the shop cart's getTotalFee for this store.
	 */
	private Handler getCartListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 加载购物车列表
			List<CartDishBean> goodsLst = HotelMemData.getInstance().shopCart.getCartDishes(storeId);
			// 将到购物车列表中
			if (goodsLst != null && goodsLst.size() > 0) {
				// An empty cart leaves both the list and the amount label untouched, and
				// submitting still sends an empty cart string.
				addListView(goodsLst);
				tvGoodsAmount.setText(""+ HotelMemData.getInstance().shopCart.getTotalFee(storeId));
			}
		}
	};

	/**
	 * Built once in addListener and shown again on every submit click that passes validation.
	 */
	private AlertDialog submitDlg;

	/**
	 * 给页面中各元素添加事件
	 */
	private void addListener() {
		llDeliveryAddr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳到新增收货地址界面
				toAddressInfo();
			}
		});

		// Hides the bottom submit bar while the soft keyboard is up, using KeyboardLayout's state
		// codes.
		cartlayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case -2: // 键盘隐藏
					llBottomSubmit.setVisibility(View.VISIBLE);
					break;
				case -3: // 键盘显示
					llBottomSubmit.setVisibility(View.INVISIBLE);
					break;
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("订单");
		builder.setMessage("是否提交订单？");
		builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 第一步：创建需要提交的购物车字符串
				String cart = createDisheCart();

				// 第二步：获得要提交的参数
				String numOfPeople = etNums.getText().toString();
				// The tag is epoch milliseconds, and its first 10 digits give seconds; for example
				// "1500000000000" becomes "1500000000". A null tag is passed on as null.
				String tmpBookTime = (String) tvReachTime.getTag();
				if (tmpBookTime != null && tmpBookTime.length() > 10)
					tmpBookTime = tmpBookTime.substring(0, 10);

				// 预定时，默认送货地址Id 为空
				submitOrdTask = new SubmitOrderTask();
				// The positional order is: type, cart, head count, shipping id, payment id, time
				// and note. Dine-in and booking send no shipping id, and delivery sends no head
				// count.
				if (orderType == 1) // 预定
				{
					submitOrdTask.execute(Integer.toString(orderType),
							cart,
							numOfPeople,
							null,
							(String) rlPayWayValue.getTag(),
							tmpBookTime,
							etNote.getText().toString());
				} else if (orderType == 2) // 送货
				{
					String shipId = null;
					// Only the first shipping entry of the store is used; with no entries the
					// shipping id stays null.
					if (hotelDetail != null && hotelDetail.getShipping() != null && hotelDetail.getShipping().size() > 0)
						shipId = hotelDetail.getShipping().get(0).getId(); // 只取第一个下级Id
					submitOrdTask.execute(Integer.toString(orderType),
							cart,
							null,
							shipId,
							(String) rlPayWayValue.getTag(),
							tmpBookTime,
							etNote.getText().toString());
				}
			}
		});
		builder.setNegativeButton("取消", null); // 点取消,则什么也不执行
		builder.setCancelable(false);
		submitDlg = builder.create();

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Cancels an order submission that is still running, with interruption, before
				// leaving; the cast requires the host activity to be a HotelActivity.
				if (submitOrdTask != null) {
					submitOrdTask.cancel(true);
				}
				((HotelActivity) getActivity()).pageBackOff();
			}
		});

		// 下单
		btnSubmitOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The login check comes first and short-circuits, so the field toasts do not
				// appear while logged out.
				if (checkHasLogin() && checkValue()) {
					submitDlg.show();
				}
			}
		});

		// 选择到店时间
		rlReachTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Seeds the wheel from the label when it parses as dateFormat1 and from the
				// current time otherwise, then adds one minute; for example, an empty label at
				// 12:30 opens the wheel at 12:31.
				LayoutInflater inflatert = LayoutInflater.from(getActivity());
				final View timepickerview = inflatert.inflate(R.layout.timepicker, null);
				ScreenInfo screenInfo = new ScreenInfo(getActivity());
				wheelMain = new DateTimeWheel(timepickerview, true);
				wheelMain.setYearCanCircle(false);
				wheelMain.screenheight = screenInfo.getHeight();
				String time = tvReachTime.getText().toString();
				GregorianCalendar cal = new GregorianCalendar();
				int year, month, day, hour, min;
				if (!JudgeDate.isDate(time, "yyyy年MM月dd日 HH:mm")) {
					time = dateFormat1.format(new Date());
				}
				try {
					// If parsing still fails, cal keeps the current time it was constructed with.
					cal.setTime(dateFormat1.parse(time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// 当前时间加1分钟
				cal.add(GregorianCalendar.MINUTE, 1);
				year = cal.get(GregorianCalendar.YEAR);
				month = cal.get(GregorianCalendar.MONTH);
				day = cal.get(GregorianCalendar.DATE);
				hour = cal.get(GregorianCalendar.HOUR_OF_DAY);
				min = cal.get(GregorianCalendar.MINUTE);
				// Limits the wheel to the current year and the next one; the month read from the
				// calendar is zero-based and is passed to the wheel as it is.
				int currentYear = Integer.parseInt(dateFormat3.format(new Date()));
				DateTimeWheel.setSTART_YEAR(currentYear);
				DateTimeWheel.setEND_YEAR(currentYear + 1);

				wheelMain.initDateTimePicker(year, month, day, hour, min);
				final Dialog dlg = new Dialog(getActivity(),R.style.FullHeightDialog);
				dlg.setContentView(timepickerview);
				dlg.setCanceledOnTouchOutside(false); // 不可点击取消
				Button btnCancel = (Button) timepickerview.findViewById(R.id.btnCancel); // 取消按钮
				Button btnOk = (Button) timepickerview.findViewById(R.id.btnOk); // 确定按钮

				btnCancel.setOnClickListener(new OnClickListener() // 取消按钮点击事件
						{
							@Override
							public void onClick(View v) {
								dlg.dismiss();
							}
						});

				btnOk.setOnClickListener(new OnClickListener() // 确定按钮点击事件
						{
							@Override
							public void onClick(View v) {
								// The wheel returns text in dateFormat2. Only a moment strictly
								// after now is accepted, in which case it is stored as
								// milliseconds in the tag and formatted into the label; otherwise
								// a toast appears and the dialog stays open.
								String wheelTime = wheelMain.getTime();
								try {
									Date selectDate = new Date(dateFormat2.parse(wheelTime).getTime());
									Date curDate = new Date();

									if (selectDate.after(curDate)) {
										tvReachTime.setTag(dateFormat2.parse(wheelTime).getTime() + "");
										String showTime = dateFormat1.format(selectDate);
										tvReachTime.setText(showTime);
										dlg.dismiss();
									} else {
										Toast.makeText(activity, "选择的时间要在当前时间之后", Toast.LENGTH_LONG)
												.show();
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						});
				dlg.show();
			}
		});

		// 选择支付方式
		rlPayWayValue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View view = inflater.inflate(R.layout.pop_sharelayout, null);
				ListView datalist = (ListView) view.findViewById(R.id.shipping_list);
				TextView payTitle = (TextView) view.findViewById(2131165541);
				payTitle.setText("支付方式");
				// The list lets the user change the preselected first payment method to any entry
				// of the store's payment list.
				final ShipmentAdapter dataAdapter = new ShipmentAdapter(hotelDetail.getPayment(), getActivity());
				datalist.setAdapter(dataAdapter);
				final AlertDialog alertDialog = builder.create();
				alertDialog.setView(view, 0, 0, 0, 0);
				alertDialog.setCanceledOnTouchOutside(true);
				alertDialog.show();

				datalist.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,int position, long id) {
						// Picking an entry replaces both the shown name and the id tag that submit
						// reads.
						IdName idName = dataAdapter.getItem(position);
						tvPayWayValue.setText(idName.getName());
						rlPayWayValue.setTag(idName.getId());
						alertDialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * Checks in this order: head count for orderType 1 or address fields for orderType 2, then the
	 * payment method if its row is visible, then the time. The first failure shows a toast and
	 * returns false, and a missing time also shakes the time row.
	 */
	private boolean checkValue() {
		boolean bRet = false;

		// 人数
		if (orderType == 1) {
			String strNumOfPeople = etNums.getText().toString();
			if (strNumOfPeople == null || "".equals(strNumOfPeople.trim())) {
				Toast.makeText(getActivity(), "人数不允许为空", Toast.LENGTH_LONG).show();
				return bRet;
			} else {
				// A non-empty head count must also pass StringUtils.checkNumberNotZero before the
				// order can be submitted.
				if (!StringUtils.checkNumberNotZero(strNumOfPeople)) {
					Toast.makeText(getActivity(), "人数输入不合法", Toast.LENGTH_LONG).show();
					return bRet;
				}
			}
		} else if (orderType == 2) {
			if (!checkDelivery()) {
				return bRet;
			}
		}

		// 支付方式
		if (rlPayWay.getVisibility() == View.VISIBLE) {
			String payWay = tvPayWayValue.getText().toString();
			if (payWay == null || "".equals(payWay.trim())) {
				Toast.makeText(getActivity(), "支付方式不允许为空", Toast.LENGTH_LONG).show();
				return bRet;
			}
		}

		// 到店时间
		String strReachTime = tvReachTime.getText().toString();
		if (strReachTime == null || "".equals(strReachTime.trim())) {
			bRet = false;
			Toast.makeText(getActivity(), "请填写" + tvReachTimeName.getText().toString(), 300).show();
			Animation shake = AnimationUtils.loadAnimation(getActivity(),R.anim.shake);
			rlReachTime.startAnimation(shake);
		} else {
			bRet = true;
		}

		return bRet;
	}

	/**
	 * Checks the consignee, then the mobile number (non-empty and accepted by
	 * StringUtils.isPhoneNumber), then the address, stopping at the first failure so that only one
	 * toast appears.
	 */
	private boolean checkDelivery() {
		boolean checkOk = true;
		if (tvConsignee.getText() == null || tvConsignee.getText().toString() == null || "".equals(tvConsignee.getText().toString().trim())) {
			Toast.makeText(getActivity(), "收货人不能为空", 300).show();
			checkOk = false;
		} else {
			if (tvMobile.getText() == null || tvMobile.getText().toString() == null
					|| "".equals(tvMobile.getText().toString().trim())) {
				Toast.makeText(activity, "手机号不能为空", 300).show();
				checkOk = false;
			} else {
				if (!StringUtils.isPhoneNumber(tvMobile.getText().toString())) {
					Toast.makeText(activity, "请输入正确的手机号码", 300).show();
					checkOk = false;
				} else {
					if (tvAddress.getText() == null || tvAddress.getText().toString() == null
							|| "".equals(tvAddress.getText().toString().trim())) {
						Toast.makeText(activity, "收货地址不能为空", 300).show();
						checkOk = false;
					}
				}
			}
		}
		return checkOk;
	}

	/**
	 * 添加商品列表
	 */
	private void addListView(List<CartDishBean> cartDishLst) {
		// One row is inflated per dish, with its name, price and quantity text. An icon path that
		// contains no "http" is treated as relative; for example "/img/a.jpg" becomes
		// HttpConn.BMFW_HOST + "/img/a.jpg" before loading.
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		if (cartDishLst != null && cartDishLst.size() > 0) {
			for (CartDishBean cartDish : cartDishLst) {
				View view = inflater.inflate(R.layout.fragment_paysubmit_item,null);
				ImageView ivGoodsPic = (ImageView) view.findViewById(R.id.ivGoodsPic);
				TextView tvGoodsName = (TextView) view.findViewById(R.id.tvGoodsName);
				TextView tvRealPrice = (TextView) view.findViewById(R.id.tvRealPrice);
				TextView tvGoodsMount = (TextView) view.findViewById(R.id.tvGoodsMount);

				ImageLoader imageLoader = ImageLoader.getInstance();
				DisplayImageOptions options = InitImageviewConfig.getImageOptions();

				tvGoodsName.setText(cartDish.getName());
				tvRealPrice.setText(cartDish.getPrice());
				tvGoodsMount.setText(cartDish.getQuantity() + "");
				String imgUrl = cartDish.getIcon();
				if (imgUrl != null && !"".equals(imgUrl.trim())) {
					// 相对路径时补全主机地址
					if (imgUrl.indexOf("http") == -1) {
						imgUrl = HttpConn.BMFW_HOST + imgUrl;
					}
					imageLoader.displayImage(imgUrl.trim(), ivGoodsPic,options);
				}
				llCartDishLst.addView(view);
			}
		}
	}

	/**
	 * 提交订单任务
	 * 
	 */
	private class SubmitOrderTask extends AsyncTask<String, Void, OrderDishResult> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * The progress dialog is opened in onPreExecute and closed here. A result code of "1"
		 * means success and leads to onFinishSubmitOrder; a null result, from a wrong parameter
		 * count or from the service, only closes the dialog.
		 */
		@Override
		protected void onPostExecute(OrderDishResult result) {
			dismissProgressDialog();
			if (result != null) {
				if ("1".equals(result.getCode())) {
					Toast.makeText(activity, "下单成功", 0).show();
					onFinishSubmitOrder(result);
				} else {
					Toast.makeText(activity, "下单失败:" + result.getMessage(), 0).show();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected OrderDishResult doInBackground(String... params) {
			OrderDishResult result = null;
			// Exactly seven parameters are required, in the order built by the submit dialog; any
			// other count skips the request.
			if (params != null && params.length == 7) {
				// 开始下单
				result = DataService.orderDish(activity, params[0], params[1],params[2], params[3], params[4], params[5], params[6]);
			}

			return result;
		}
	}
	
	/**
	 * 获得用户默认地址
	 *
	 */
	private class GetDeliveryInfo extends AsyncTask<String, Void, DeliveryInfo> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		/**
		 * Takes the user id as its single parameter. The result, null included, is handed to
		 * onFinishGetDelivery after the progress dialog is closed.
		 */
		@Override
		protected DeliveryInfo doInBackground(String... params) {
			DeliveryInfo deliveryInfo = null;
			if (params != null && params.length == 1) {
				deliveryInfo = DataService.getDeliveryInfo(params[0], activity);
			}
			return deliveryInfo;
		}

		@Override
		protected void onPostExecute(DeliveryInfo result) {
			dismissProgressDialog();
			onFinishGetDelivery(result);
		}
	}
}
