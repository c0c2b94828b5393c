/*
 * Shows an order confirmation screen for one set meal passed in through the fragment arguments,
 * then submits that order. Onboard data calls run on plain worker threads, each posting its result
 * to a Handler field whose handleMessage updates the views. Those handlers load the delivery
 * address, build the shipment-mode radio buttons and show a delivery-time picker. The chosen mode
 * (sid, sname), the arguments and the delivery-time text are shared state that the submit button
 * validates. The confirm dialog then passes them to SubmitOrderTask. onCreateView must find the
 * views and read the arguments before initView and addListener run, because both read those
 * fields.
 */
package com.garvalin.mobilejet.hotel.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.DeliveryInfo;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bean.Shipment;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.activity.HotelActivity;
import com.garvalin.mobilejet.hotel.bean.DishBasicInfo;
import com.garvalin.mobilejet.hotel.service.HotelMemData;
import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.utils.DensityUtil;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookSetMealFragment extends BaseFragment{
	
	/**
	 * Name of the selected shipment mode. The first option's name is set by getShipmentHandler and
	 * later changes come from listen; submit checks it to decide whether a delivery time is
	 * required.
	 */
	private String sname;
	/**
	 * Id of the selected shipment mode as text, sent as the seventh order parameter.
	 */
	private String sid;
	
	private DishBasicInfo currRecommSetMeal;
	/**
	 * String array from the arguments. It is only used when it has exactly three entries: index 1
	 * and index 2 are sent with the order, and index 2 is also the copy count used for the total.
	 */
	private String[] idNumsCopies;
	/**
	 * Set by deliveryHandler and handed to AddressInfo under the key "userinfo" so that screen can
	 * start from the current details.
	 */
	private DeliveryInfo deliveryInfo;
	
	private ImageView ivSetMealIcon;
	private TextView tvSetMealName,tvGoodsCount,tvCopies,tvPrice,tvDeliverTime;
	
	private RadioGroup rdgPayWay; //支付方式
	
	private TextView tvGoodsAmount;
	
	private List<Shipment> listShipment;
	/**
	 * Keyed by the shipment id parsed to int, which is also the radio button's view id, so listen
	 * can look up the shipment from checkedId.
	 */
	private Map<Integer, Shipment> shipmentMap;
	
	private RelativeLayout delivery_time,delivery_address;
	private TextView tvTitle;
	private ImageButton btnBack;
	private Button btnSubmitOrder;
	private TextView addressinfo;
	
	private AlertDialog submitDlg;
	private SubmitOrderTask submitOrdTask;
	//自定义handler
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj is the list of time strings fetched in the delivery_time click thread. It is
			// copied into an array for the single-choice ArrayAdapter.
			final List<String> times = (List<String>) msg.obj;
			String[] timearr = new String[times.size()];
			for (int i = 0; i < times.size(); i++) {
				timearr[i] = times.get(i);
			}
			final AlertDialog.Builder builder = new AlertDialog.Builder(BookSetMealFragment.this.getActivity());
			builder.setTitle("第二天的配送时间");
			ListView listView = new ListView(BookSetMealFragment.this.getActivity());
			ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(BookSetMealFragment.this.getActivity(), android.R.layout.simple_list_item_single_choice,timearr);
			listView.setAdapter(itemsAdapter);
			builder.setView(listView);
			final AlertDialog alertDialog = builder.create();
			alertDialog.show();
			
			// The listener can be attached after show() because a tap can only come later; the
			// chosen string becomes the delivery time that submit checks and sends.
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,int position, long arg3) {
					BookSetMealFragment.this.tvDeliverTime.setText(times.get(position));
					alertDialog.dismiss();
				}
			});
		}
	};
	private Handler getShipmentHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // listShipment is the field assigned by the worker thread in onCreateView just before
            // it sent this message.
            int size = listShipment.size();
            shipmentMap = new HashMap<Integer, Shipment>();
            Resources res = getActivity().getResources();
            for (int i = 0; i < size; i++) {
            	Shipment shipment = listShipment.get(i);
            	RadioButton rButton = new RadioButton(getActivity());
                // The shipment id must parse as an int. For example, id "2" gives the button view
                // id 2 and map key 2, which keeps the button and the map entry matched.
                rButton.setId(Integer.parseInt(shipment.getId()));
                rButton.setText(shipment.getName());
                rButton.setTextColor(res.getColor(R.color.text_color));
                rButton.setButtonDrawable(BookSetMealFragment.this.getActivity().getResources().getDrawable(R.drawable.icon_filter_bg_selector));
                rButton.setPadding(DensityUtil.dip2px(BookSetMealFragment.this.getActivity(), 20), 0, 0, 0);
                rdgPayWay.addView(rButton);
                shipmentMap.put(Integer.parseInt(shipment.getId()), shipment);
                // The first option is checked and sid/sname are copied here directly. The change
                // listener is only attached at the end of this method, so this setChecked does not
                // reach it.
                if(i==0){
                	rButton.setChecked(true);
                	sid = rButton.getId()+"";
                	sname = shipment.getName();
                }
            }
            dismissProgressDialog();
            // Attaching the listener only after all buttons are added means building the group
            // triggers no mode changes.
            rdgPayWay.setOnCheckedChangeListener(listen);
        }
	};
	
	Handler deliveryHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            deliveryInfo = (DeliveryInfo) msg.obj;
            // A null result or an empty address leaves the address label unchanged.
            if (null != deliveryInfo) {
                String address = deliveryInfo.getAddress();
                if (null != address && !"".equals(address)) {
                    addressinfo.setText(address);
                }
            }
        }
    };
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Kept from onAttach and used as the context for the dialogs and one toast built later.
     */
    private Activity activity;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the address label is refreshed again each time the fragment
        // comes back into view.
        getDeliveryInfo();
    }
    
    public void getDeliveryInfo(){
        // The data call runs off the main thread; only deliveryHandler touches the views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeliveryInfo deliveryInfo = DataService.getDeliveryInfo(getUserId(), getActivity());
                Message msg = deliveryHandler.obtainMessage();
                msg.obj = deliveryInfo;
                deliveryHandler.sendMessage(msg);
            }
        }).start();
        
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	hideTabSpec();
    	View view = inflater.inflate(R.layout.fragment_book_setmeal_check, container, false);
    	tvTitle = (TextView)view.findViewById(R.id.txt_hot_title);
    	tvTitle.setText("提交订单");
    	btnBack = (ImageButton)view.findViewById(R.id.ibtn_hot_back);
    	btnBack.setVisibility(View.VISIBLE);
        //商品图标
        ivSetMealIcon = (ImageView)view.findViewById(R.id.iv_setmeal_icon);
        //商品名称
        tvSetMealName = (TextView)view.findViewById(R.id.tv_setmeal_name);
        //商品数量
        tvGoodsCount = (TextView)view.findViewById(R.id.tv_setmeal_goods_count);
        //订餐份数
        tvCopies = (TextView)view.findViewById(R.id.tv_setmeal_copies);
        //订餐价格
        tvPrice = (TextView)view.findViewById(R.id.tv_setmeal_price);
        //配送时间
        delivery_time = (RelativeLayout) view.findViewById(R.id.layout_delivery_time);
        //配送地址
        delivery_address = (RelativeLayout) view.findViewById(R.id.delivery_address);
        addressinfo = (TextView) view.findViewById(R.id.addressinfo);
        //支付方式
        rdgPayWay = (RadioGroup)(view.findViewById(R.id.rg_payway));
        tvDeliverTime = (TextView)(view.findViewById(R.id.tv_delivertime9));
        
        // Fetching starts while the views are still being set up. getShipmentHandler builds the
        // radio buttons when the list arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                listShipment = DataService.getPaymentAndShipment(getUserId(), getActivity());
                Message msg = getShipmentHandler.obtainMessage();
                msg.obj = listShipment;
                getShipmentHandler.sendMessage(msg);
            }
        }).start();
        
        //商品总额
        tvGoodsAmount = (TextView)(view.findViewById(R.id.tv_payAmount));
        btnSubmitOrder = (Button) view.findViewById(R.id.btn_submit_order);
        // Without arguments both fields stay null, and initView then fills neither the meal
        // details nor the counts.
        Bundle bundle = this.getArguments();
        if(null != bundle){
        	currRecommSetMeal = (DishBasicInfo)bundle.getSerializable("setMealBasicInfo");
        	idNumsCopies = bundle.getStringArray("idNumsCopies");
        }
        
        // initView and addListener both depend on the views found above and the arguments read
        // just before.
        initView();
        addListener();
        
        return view;
    }
    
    private void initView(){
        //填充商品信息
    	if(currRecommSetMeal!=null){
	    	ImageLoader imageLoader = ImageLoader.getInstance();
	        if(currRecommSetMeal.getIcon()!=null)
	        {
	        	//判断图片名是否包含有http请求
	        	if(currRecommSetMeal.getIcon().indexOf("http")!=-1)
	        		imageLoader.displayImage(currRecommSetMeal.getIcon(), ivSetMealIcon ,InitImageviewConfig.getImageOptions(R.drawable.no_wifisetmeal_small));
	        	else
	        		imageLoader.displayImage(HttpConn.BMFW_HOST+currRecommSetMeal.getIcon(), ivSetMealIcon ,InitImageviewConfig.getImageOptions(R.drawable.no_wifisetmeal_small));
	        }
	        tvSetMealName.setText(currRecommSetMeal.getName());
	        tvPrice.setText(currRecommSetMeal.getPrice());	        
    	}
    	//填充份数人数
        if(idNumsCopies!=null && idNumsCopies.length==3){
        	tvGoodsCount.setText(idNumsCopies[2]+"");
	        tvCopies.setText(idNumsCopies[2]+"");
	        tvGoodsAmount.setText(getTotalFee());
        }
    }
    
    private void addListener(){
    	//定义下单对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("订单");
        builder.setMessage("是否提交订单？");
        builder.setPositiveButton("提交", new  DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {
            	submitOrdTask = new SubmitOrderTask();
				// The eight strings are passed to bookMeal in this order: the two fixed values,
				// user id, meal label, idNumsCopies[1], idNumsCopies[2], sid, and the
				// delivery-time text as it reads when "提交" is pressed.
				submitOrdTask.execute("3","1.3.0",getUserId(),currRecommSetMeal.getLabel(),idNumsCopies[1],idNumsCopies[2],sid,tvDeliverTime.getText().toString());
            }  
        });  
        builder.setNegativeButton("取消", null);
        builder.setCancelable(false);
        submitDlg = builder.create();
        
    	btnBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Any running submit is cancelled with interruption before HotelActivity pages
				// back.
				if(submitOrdTask!=null)
					submitOrdTask.cancel(true);
				((HotelActivity)BookSetMealFragment.this.getActivity()).pageBackOff();
			}
    		
    	});
        
		btnSubmitOrder.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	// Checks run in this order: a non-empty address, then a chosen shipment
                    	// mode, then a delivery time, which is required only when the mode is
                    	// "送货上门".
                    	String address=addressinfo.getText().toString();
                    	if(address!=null && !"".equals(address)){
                    		if(sname!=null && !"".equals(sname)){
                        		if("送货上门".equals(sname)){
                        			String 	sdeliverTime = tvDeliverTime.getText().toString();
                            		if(sdeliverTime!=null && !"".equals(sdeliverTime)){
                            			submitDlg.show();	
                            		}else{
                            			Toast.makeText(getActivity(), "请先设置配送时间", 300).show();
                            		}                    			
                        		}else{
                        			// For other modes the delivery-time label is set to the mode
                        			// name. The task reads that label only when "提交" is pressed,
                        			// so the mode name is what goes out as the eighth parameter.
                        			submitDlg.show();
                        			tvDeliverTime.setText(sname);
                        		}
                    		}else{
                    			Toast.makeText(getActivity(), "请选择配送方式", 300).show();
                    		}
                    	}else{
	   						Toast.makeText(activity, "请填写收货地址", Toast.LENGTH_SHORT).show();
	   					}
                    }
            });
		// Each tap fetches the time list again on a worker thread; handler then shows it as a
		// picker.
		delivery_time.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                    new Thread(new Runnable() {
                            @Override
                            public void run() {
                                   List<String> deliveryTime = GetNetInfo.getDeliveryTime(getUserId(), getActivity());
                                   Message message = handler.obtainMessage();
                                   message.obj = deliveryTime;
                                   handler.sendMessage(message);
                           }
                    }).start();
            }
	  });
    delivery_address.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The address screen reports an edited address through the callback, which updates the
            // label here.
            final AddressInfo addFragment = new AddressInfo();
            addFragment.setParentFgTag("setMealCheckFragment");
            addFragment.setCallBack(new AddressInfo.DeliveryInfoChanged() {

                @Override
                public void onChange(DeliveryInfo info) {
                    if(null != info && null != info.getAddress()){
                        addressinfo.setText(info.getAddress());
                    }
                }
            });
            HotelMemData.getInstance().addFgTag("Addinfo");
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle() ;
            bundle.putSerializable("userinfo", deliveryInfo);
            addFragment.setArguments(bundle);
            // This fragment is hidden, not removed, and the transaction goes on the back stack.
            // Going back therefore shows this screen again with its state.
            ft.hide(BookSetMealFragment.this);
            ft.add(R.id.hotel_content, addFragment, "Addinfo");
            ft.addToBackStack("setMealCheckFragment");
            ft.commit();
        }
    });

    }
    
    //切换配送方式
    private RadioGroup.OnCheckedChangeListener listen=new RadioGroup.OnCheckedChangeListener() {
        // The shipment is looked up by the checked button id. "送货上门" or an empty name shows the
        // delivery-time row and clears any earlier time, so a new one must be picked; any other
        // mode hides the row.
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            group.getCheckedRadioButtonId();
            RadioButton button=(RadioButton) group.findViewById(checkedId);
            sname=shipmentMap.get(checkedId).getName();
            sid =  shipmentMap.get(checkedId).getId();
            if("送货上门".equals(sname) || "".equals(sname)){
                delivery_time.setVisibility(View.VISIBLE);
                tvDeliverTime.setText("");
            }else
                delivery_time.setVisibility(View.GONE);
        }
    };  
    /**
     * onPreExecute shows the progress dialog, doInBackground places the order through
     * DataService.bookMeal, and onPostExecute dismisses the dialog and reports the result.
     */
    private class SubmitOrderTask extends AsyncTask<String, Void, ExeResult>{

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ExeResult result) {
			dismissProgressDialog();
			if(result!=null){
				// Result code "1" is success, and the result message is shown as the order number.
				// The fragment's tag is then dropped from HotelMemData, the fragment is removed,
				// and the tab bar switches to tab 2.
				if(result.getResultCode().equals("1")){
					String orderInfo = "下单成功，订单号为：" + result.getResultMsg();
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
			        builder.setTitle("温馨提示");
			        builder.setMessage(orderInfo+"，我们将尽快处理！");
			        builder.setPositiveButton("确定", null);
			        builder.setCancelable(true);
			        builder.create().show();
					FragmentManager fm = getActivity().getSupportFragmentManager();
		            FragmentTransaction beginTransaction = fm.beginTransaction();
		            HotelMemData.getInstance().fragmentTagLst.remove("setMealCheckFragment");
		            beginTransaction.remove(BookSetMealFragment.this);
		            beginTransaction.commit();
					changeTabSpec(2);
				}else{
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
			        builder.setTitle("信息");
			        String failMsg = result.getResultMsg();
			        if(failMsg !=null ){
			            builder.setMessage("下单失败，"+failMsg);
			            builder.setPositiveButton("确定", null);
			            builder.setCancelable(true);
			            builder.create().show();
			        }else
			            Toast.makeText(getActivity(), "下单失败", 300).show();
				}
			}else{
				Toast.makeText(activity, "下单失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected ExeResult doInBackground(String... params) {
			return DataService.bookMeal(getActivity(), params[0], params[1], params[2], params[3], params[4],params[5], params[6], params[7]);
		}
    	
    }
    
    /**
     * The total is the copy count times the unit price, formatted to two decimals. For example,
     * "2" copies at "18.5" gives 37.0, shown as "37.00". It expects a non-null meal and numeric
     * strings; dFee adds zero.
     */
    private String getTotalFee(){
    	DecimalFormat df = new DecimalFormat("0.00");
	    float dFee = 0;
		return df.format(dFee + Integer.parseInt(idNumsCopies[2])*Float.parseFloat(currRecommSetMeal.getPrice()));
    }
}
