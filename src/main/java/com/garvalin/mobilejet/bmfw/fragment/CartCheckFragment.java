/*
 * Checkout screen for the shared cart held in BmfwMemData. It lists the cart goods, shows their
 * count and total fee, and lets the user add a note, pick a delivery time and submit the order.
 * onCreateView binds the views and addListener wires them, building the confirmation dialog in
 * advance so the submit button only has to show it. Confirming starts SubmitOrderTask, which calls
 * DataService.PlaceOrder in the background with the string built by createCart. On success the
 * task clears the cart, replaces this screen with the "myorders" entry, broadcasts a pre-order
 * count update and switches tabs. GetDeliverTimeTask fetches next-day delivery slots, and
 * onGetTimeFinish offers them in a single-choice dialog.
 */
package com.garvalin.mobilejet.bmfw.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bmfw.adapter.CartCheckGoodsAdapter;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bmfw.bean.Goods;
import com.garvalin.mobilejet.bmfw.bean.ShopCart;
import com.garvalin.mobilejet.bmfw.service.BmfwMemData;
import com.garvalin.mobilejet.bmfw.service.DataService;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.garvalin.mobilejet.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class CartCheckFragment extends BaseFragment {
    private String tag = "CartCheckFragment";
    private Button btnBack;
    private TextView tvTitle;
    private ListView lvGoodsLst;
    private CartCheckGoodsAdapter adapter;
    private List<Goods> shopCartGoodsLst;
    private DecimalFormat df;
    private Button btnComment;
    private Button btnClearNote;
    private LinearLayout noteLayout;
    private EditText etNote;
    private RelativeLayout deliverTimeLayout;
    private TextView tvDeliverTime;
    private RadioGroup rdgPayWay;
    private RadioButton rdbtnCash;
    private RadioButton rdbtnAlipay;
    private Button btnSubmitOrder;
    private TextView tvGoodsCount;
    private TextView tvGoodsAmount;
    /**
     * Local copy kept by the setParentFgTag override; the back button uses it to find the fragment
     * to show again.
     */
    private String parentFgTag;
    private AlertDialog submitDlg;
    /**
     * Holds the most recently started submission so the back button can cancel it; a cancelled
     * AsyncTask runs onCancelled instead of onPostExecute, so no dialog or navigation follows.
     */
    private SubmitOrderTask submitOrdTask;
    /**
     * Captured in onAttach and used for the adapter, dialogs, toasts and the broadcast, so
     * onAttach must run before onCreateView.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        JETLog.d(tag, tag + "onAttach");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hideTabSpec();
        JETLog.d(tag, tag + "onCreateView");
        View view = inflater.inflate(R.layout.fragment_cart_check, container, false);
        tvTitle = (TextView) view.findViewById(R.id.title);
        tvTitle.setText("结算");
        btnBack = (Button) view.findViewById(R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = InitImageviewConfig.getImageOptions();

        lvGoodsLst = (ListView) view.findViewById(R.id.lvGoodsLst);
        // The pattern "0.00" always prints two decimals; a total fee of 12.5 shows as "12.50".
        df = new DecimalFormat("0.00");
        ShopCart shopCart = BmfwMemData.getInstance().shopCart;
        // The adapter, the empty-cart check and createCart all read this one list, so they all see
        // the same goods.
        shopCartGoodsLst = shopCart.getGoods();
        adapter = new CartCheckGoodsAdapter(activity, shopCartGoodsLst,
        imageLoader, options);
        lvGoodsLst.setAdapter(adapter);
        btnComment = (Button) view.findViewById(R.id.btnComment);

        noteLayout = (LinearLayout) view.findViewById(R.id.noteLayout);
        etNote = (EditText) view.findViewById(R.id.etNote);
        btnClearNote = (Button) view.findViewById(R.id.btnClearNote);
        deliverTimeLayout = (RelativeLayout) view.findViewById(R.id.deliverTimeLayout);
        tvDeliverTime = (TextView) view.findViewById(R.id.tvDeliverTime);

        rdgPayWay = (RadioGroup) view.findViewById(R.id.rdgPayWay);
        rdbtnCash = (RadioButton) view.findViewById(R.id.rdbtnCash);
        rdbtnAlipay = (RadioButton) view.findViewById(R.id.rdbtnAlipay);

        tvGoodsCount = (TextView) view.findViewById(R.id.tvGoodsCount);
        tvGoodsAmount = (TextView) view.findViewById(R.id.tvGoodsAmount);

        // The empty-string prefix turns the count into text; an int passed on its own would pick
        // the setText(int) overload, which treats the value as a string resource id.
        tvGoodsCount.setText("" + shopCart.getCartGoodsCount());
        tvGoodsAmount.setText("" + df.format(shopCart.getTotalFee()));

        btnSubmitOrder = (Button) view.findViewById(R.id.btnSubmitOrder);

        addListener();

        return view;
    }

    /**
     * Fetches delivery times off the UI thread and hands them to onGetTimeFinish on the UI thread.
     */
    private class GetDeliverTimeTask extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected void onCancelled() {

            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<String> result) {
            onGetTimeFinish(result);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            return DataService.getDeliveryTime(getActivity());
        }

    }

    /**
     * Note and delivery time are captured when the user confirms, so later edits to the fields do
     * not change an order already being sent.
     */
    private class SubmitOrderTask extends AsyncTask<Void, Void, ExeResult> {
        private String note;
        private String deliverTime;

        public SubmitOrderTask(String note, String deliverTime) {
            this.note = note;
            this.deliverTime = deliverTime;
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ExeResult result) {
            dismissProgressDialog();
            if (result != null) {
                // Success needs both a non-empty array of order ids and the result code "111"; any
                // other result shows the server message in a failure dialog.
                if ((result.getOrderId() != null && result.getOrderId().length > 0) && "111".equals(result.getResultCode())) {
                    String orderInfo = "下单成功，订单号为：";
                    String[] orderids = result.getOrderId();
                    for (String orderid : orderids) {
                        orderInfo += orderid + ",";
                    }
                    BmfwMemData.getInstance().shopCart.clear();
                    // The trailing comma is swapped for a full stop, so ids "A1" and "B2" give
                    // "…A1,B2。".
                    orderInfo = orderInfo.substring(0, orderInfo.length() - 1) + "。";
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("下单成功");
                    builder.setMessage(orderInfo);
                    builder.setPositiveButton("确定", null);
                    builder.setCancelable(true);
                    AlertDialog dlg = builder.create();
                    dlg.show();
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction beginTransaction = fm.beginTransaction();
                    // The same transaction records a "myorders" back-stack entry and removes this
                    // fragment, while the shared tag list gains "myorders" and loses
                    // "cartCheckFragment", keeping the two in step.
                    beginTransaction.addToBackStack("myorders");
                    BmfwMemData.getInstance().addFgTag("myorders");
                    List<String> tagLst = BmfwMemData.getInstance().fragmentTagLst;
                    Log.d(tag, "before remove tagLst = " + tagLst.toString());
                    tagLst.remove("cartCheckFragment");
                    Log.d(tag, "after remove tagLst = " + tagLst.toString());

                    beginTransaction.remove(CartCheckFragment.this);
                    beginTransaction.commit();

                    // Receivers registered for this action refresh their pre-order counts after a
                    // successful order.
                    Intent updateIntent = new Intent("com.garvalin.intent.action.UPDATE_PREORDER_COUNTS");
                    activity.sendBroadcast(updateIntent);
                    // Switches to the "myorders" tab (index 3 of five tabs, 2 of four).
                    changeTabSpec(BmfwMemData.getInstance().getBaseFragmentTagLst().indexOf("myorders"));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("信息");
                    builder.setMessage("下单失败，" + result.getResultMsg());
                    builder.setPositiveButton("确定", null);
                    builder.setCancelable(true);
                    AlertDialog dlg = builder.create();
                    dlg.show();
                }
            } else {
                // A null result means either no user id was available or PlaceOrder itself
                // returned null.
                Toast.makeText(activity, "下单失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected ExeResult doInBackground(Void... params) {
            ExeResult result = null;
            // With no logged-in user id the request is skipped and null is returned, which
            // onPostExecute reports as a failed order.
            if (getUserId() != null) {
                result = DataService.PlaceOrder(getUserId(), createCart(), note,
                        null,
                        null, deliverTime);
            }
            return result;
        }

    }

    @Override
    public void setParentFgTag(String parentFgTag) {
        super.setParentFgTag(parentFgTag);
        this.parentFgTag = parentFgTag;
    }

    /**
     * Returns true in every case, so submission is gated only by the empty-cart check in the
     * submit handler.
     */
    private boolean checkValue() {
        boolean isValid = true;
        return isValid;
    };

    private void onGetTimeFinish(final List<String> timesLst) {
        // isAdded stops a late result from building a dialog after the fragment has been detached;
        // a null or empty list shows nothing.
        if (isAdded() && timesLst != null && timesLst.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("第二天的配送时间");
            ListView listView = new ListView(getActivity());
            listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, timesLst));
            builder.setView(listView);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // A tap copies the chosen slot into tvDeliverTime, which the confirm handler reads
            // when the order is submitted.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    tvDeliverTime.setText(timesLst.get(position));
                    alertDialog.dismiss();
                }
            });
        }
    }

    private void addListener() {
        // Built once per view creation; because it cannot be cancelled, only its two buttons close
        // it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("订单");
        builder.setMessage("是否提交订单？");
        builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
                // If no slot was picked, whatever text tvDeliverTime already holds is sent as the
                // delivery time.
                submitOrdTask = new SubmitOrderTask(etNote.getText().toString(), tvDeliverTime.getText().toString());
                submitOrdTask.execute();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.setCancelable(false);
        submitDlg = builder.create();
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The running submission is cancelled first so its result cannot act on a fragment
                // that has already been removed.
                if (submitOrdTask != null) {
                    submitOrdTask.cancel(true);
                }
                FragmentManager fm = getActivity().getSupportFragmentManager();
                Fragment parentFg = fm.findFragmentByTag(parentFgTag);
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(CartCheckFragment.this);
                // The parent is shown only if the fragment manager still has it under the stored
                // tag.
                if (parentFg != null) {
                    ft.show(parentFg);
                }
                ft.commit();

                BmfwMemData.getInstance().fragmentTagLst.remove("cartCheckFragment");
                showTabSpec();

            }
        });

        btnComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isShown toggles the note area between visible and gone on each tap.
                if (noteLayout.isShown()) {
                    noteLayout.setVisibility(View.GONE);
                } else {
                    noteLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        btnClearNote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                etNote.setText("");
            }
        });

        deliverTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap starts a new task, since an AsyncTask instance can be executed only
                // once.
                GetDeliverTimeTask timeTask = new GetDeliverTimeTask();
                timeTask.execute();
            }
        });
        btnSubmitOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkValue()) {
                    // An empty or missing goods list blocks the dialog and shows a toast instead.
                    if (shopCartGoodsLst != null && shopCartGoodsLst.size() > 0) {
                        submitDlg.show();
                    } else {
                        Toast.makeText(activity, "不可提交空订单", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    // Builds "storeId:goodsId:count" entries joined by "|", skipping goods with zero count
    private String createCart() {
        String temp = "";
        for (int i = 0, n = shopCartGoodsLst.size(); i < n; i++) {
            // Example: goods (store rejected by checkStrNotNull, goods 7, count 2), (store "3",
            // goods 9, count 0) and (store "3", goods 10, count 1) build "0:7:2|3:10:1|"; the
            // zero-count item is skipped.
            if (shopCartGoodsLst.get(i).count != 0) {
                String tmpStoreId = shopCartGoodsLst.get(i).store_id;
                if (!StringUtils.checkStrNotNull(tmpStoreId)) {
                    tmpStoreId = "0";
                }
                temp += tmpStoreId + ":" + shopCartGoodsLst.get(i).goods_id + ":" + shopCartGoodsLst.get(i).count + "|";
            }
        }
        // Every entry ends with "|", so a non-empty string always has one to strip, giving
        // "0:7:2|3:10:1"; if every count is zero the result stays empty.
        if (StringUtils.checkStrNotNull(temp)) {
            int lastSplit = temp.lastIndexOf("|");
            if (lastSplit != -1) {
                temp = temp.substring(0, lastSplit);
            }
        }
        return temp;
    }

}
