/*
 * Shows the shopping cart. Once the user is known to be logged in, it loads the cart off the UI
 * thread, then either shows an empty-cart panel or binds the items to a list adapter with a
 * running total and a shipping-fee note. sumTotalPrice sets totalPrice from the full list, and the
 * adapter's CallBack then adds or subtracts single amounts as quantities change. Checkout hides
 * this fragment and adds a CartCheckFragment on top, passing the total. The back button pops a tag
 * stack kept in GlobalParam to choose which fragment to show next.
 */
package com.garvalin.mobilejet.rycg.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.Product;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.rycg.adapter.ShoppingCarAdapter;
import com.garvalin.mobilejet.rycg.service.DataService;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;

public class CartFragment extends BaseFragment {

    private ListView listview;
    private ShoppingCarAdapter carAdapter;
    private GlobalParam globalParam;
    private TextView price, notesText, freighttext;
    private ImageLoader imageLoader;
    /**
     * Set only when a load returns a non-null list, and createCart reads it, so it stays null
     * until the first successful load.
     */
    private List<Product> cartList;
    private Button toHome, back, balance;
    private LinearLayout llEmptyCartList;
    private LinearLayout llBottomCartSummary;
    private RelativeLayout bottom;
    private TextView tv;
    private String userid;
    /**
     * Running cart total, in the same units as shop_price. sumTotalPrice resets and rebuilds it,
     * then sumPrice and descPrice move it up or down as the adapter reports changes.
     */
    private float totalPrice;
    /**
     * Read once in onCreate, so this fragment never sees a fee changed in GlobalParam later. A
     * value of zero or less keeps the shipping note hidden whatever the total.
     */
    private float shippingFee;

    /**
     * fragment加载时调用
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = ImageLoader.getInstance();
        globalParam = GlobalParam.getInstace();
        InitImageviewConfig.init(getActivity(), imageLoader);
        MobclickAgent.onError(getActivity());
        shippingFee = GlobalParam.getInstace().getShippingFee();
    }



    /**
     * fragment失活暂停时调用
     */
    @Override
    public void onPause() {
        super.onPause();
        // The adapter exists only after a non-empty load, so this check covers an empty cart or
        // one not yet loaded.
        if(carAdapter!=null){
            carAdapter.notifyDataSetChanged();
        }
        MobclickAgent.onPageEnd("购物车Fragment");
    }

    @Override
    public void onStart() {
        super.onStart();
        if(carAdapter!=null){
            carAdapter.notifyDataSetChanged();
        }
    }

    /**
     * fragment重新激活时调用
     */
    @Override
    public void onResume() {
        super.onResume();
        JETLog.d("Car_Fragment","onResume");
        MobclickAgent.onPageStart("购物车Fragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JETLog.d("Fragment", "CartFragment onActivityResult,requestCode=" + requestCode);
        // Only request code 1 is handled. The user id is read from GlobalParam again, and the cart
        // reloads only when that user's type is 1.
        if (requestCode == 1) {
            userid = globalParam.getUserId(getActivity());
            int userType = GlobalParam.getUserType(userid);
            if (userType == 1) {
                loadCartList();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        showTabSpec();//显示底部导航栏
        View view = inflater.inflate(R.layout.act_cart, container, false);
        tv = (TextView) view.findViewById(R.id.tv_center);
        freighttext = (TextView) view.findViewById(R.id.freight_text);
        notesText = (TextView) view.findViewById(R.id.notes_text);
        price = (TextView) view.findViewById(R.id.price);
        llEmptyCartList = (LinearLayout) view.findViewById(R.id.ll_empty_cart_list);
        llBottomCartSummary = (LinearLayout) view.findViewById(R.id.ll_bottom_car_summary);
        toHome = (Button) view.findViewById(R.id.btn_tohome);
        balance = (Button) view.findViewById(R.id.balance);
        bottom = (RelativeLayout) view.findViewById(R.id.rl_cart_merchant_bottom);
        back = (Button) view.findViewById(R.id.btn_left);
        back.setVisibility(View.VISIBLE);
        listview = (ListView) view.findViewById(R.id.cart_list);
        tv.setText(getResources().getString(R.string.cart_title));
        tv.setTextSize(22);
        setListener();
        // userid is cached here, but whether a load starts depends only on checkHasLogin. When it
        // is false, no task is started.
        userid = globalParam.getUserId(getActivity());
        if (checkHasLogin()) {//如果已登陆，就加载购物车数据
            loadCartList();
        }
        return view;
    }

    /**
     * Each call starts a new task and nothing cancels an earlier one. If two loads run, each
     * onPostExecute builds the adapter again, and the one that finishes last wins.
     */
    private void loadCartList() {
        GetCartListTask task = new GetCartListTask();
        task.execute();
    }

    public void setListener() {
        toHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTabSpec(0);
            }
        });

        // Pauses image loading while the list is dragged or flung and resumes it when scrolling
        // stops, so image work does not run during the scroll.
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        imageLoader.resume();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        imageLoader.pause();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        imageLoader.pause();
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createCart();
                CartCheckFragment ctCheckFragment = new CartCheckFragment();
                ctCheckFragment.setParentFgTag("cart");
                GlobalParam.getInstace().addFgTag("cartCheckFragment");
                Bundle bundle = new Bundle();
                // The total goes in as a double under the key "momey", so any reader must use that
                // exact key.
                bundle.putDouble("momey", totalPrice);
                ctCheckFragment.setArguments(bundle);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // Hiding rather than replacing keeps this fragment and its list alive.
                // addToBackStack lets the system back key undo the hide and the add together.
                ft.hide(CartFragment.this);//隐藏上一个
                ft.add(R.id.content, ctCheckFragment, "cartCheckFragment");//添加下一个
                ft.addToBackStack("cart");
                ft.commit();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no parent tag, back switches to tab 0 instead of walking the tag stack.
                if (getParentFgTag() == null) {
                    changeTabSpec(0);
                } else {
                    // fragmentTagLst is used as a stack whose last entry is the fragment on
                    // screen. It must be non-empty here, and after a non-base tag is removed
                    // another tag must remain to become the new top.
                    int size = GlobalParam.getInstace().fragmentTagLst.size();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                            .beginTransaction();
                    String currentTag = GlobalParam.getInstace().fragmentTagLst.get(size - 1);
                    Fragment fragment = getActivity().getSupportFragmentManager()
                            .findFragmentByTag(currentTag);
                    transaction.detach(fragment);

                    // Base tags are moved to the front instead of being dropped. For example,
                    // [home, cart, detail] with detail non-base becomes [home, cart] and cart is
                    // shown. With [home, cart] and cart a base tag, the list becomes [cart, home]
                    // and home is shown.
                    if (GlobalParam.getInstace().getBaseFragmentTagLst().contains(currentTag)) {
                        GlobalParam.getInstace().fragmentTagLst.remove(currentTag);
                        GlobalParam.getInstace().fragmentTagLst.add(0, currentTag);
                    } else {
                        GlobalParam.getInstace().fragmentTagLst.remove(size - 1);
                    }

                    String preTag = GlobalParam.getInstace().fragmentTagLst.get(GlobalParam.getInstace().fragmentTagLst.size() - 1);

                    Intent intent = new Intent("com.garvalin.intent.action.HIDE_TAB_SPEC");
                    getActivity().sendBroadcast(intent);

                    Fragment lastSecFg = getActivity().getSupportFragmentManager().findFragmentByTag(preTag);
                    transaction.show(lastSecFg);
                    transaction.commit();
                    // Clearing the parent tag makes the next back press take the tab-0 branch.
                    setParentFgTag(null);
                }
            }
        });
    }

    /**
     * 计算总价
     */
    private void sumTotalPrice(List<Product> mapToList) {
        // Rebuilds the total from scratch as the sum of count times shop_price, both parsed from
        // strings; Float.parseFloat throws NumberFormatException on a non-numeric value. For
        // example, counts 2 and 1 at prices 9.50 and 5 give 24.0, shown as ￥24.00.
        totalPrice = 0.0f;
        for (int i = 0; i < mapToList.size(); i++) {
            Product product = mapToList.get(i);
            String count = product.getCount();
            float goodsPrice = Float.parseFloat(count)
                    * Float.parseFloat(product.getShop_price());
            totalPrice = totalPrice + goodsPrice;
        }
        DecimalFormat df = new DecimalFormat("0.00");
        price.setText("￥" + df.format(totalPrice));
        float limitAmount = globalParam.getShippingLimitAmount();
        // The note and freight text show only when the total is below the free-shipping limit and
        // the fee is positive. At or above the limit both are hidden.
        if (totalPrice < limitAmount) {
            if (shippingFee > 0) {
                notesText.setVisibility(View.VISIBLE);
                freighttext.setVisibility(View.VISIBLE);
                notesText.setText(globalParam.getShippingLimitNotes());
            } else {
                freighttext.setVisibility(View.GONE);
                notesText.setVisibility(View.GONE);
            }
        } else {
            freighttext.setVisibility(View.GONE);
            notesText.setVisibility(View.GONE);
        }
    }

    /**
     * Subtracts an amount the adapter reports with stat 0, then applies the same display and note
     * rules as sumTotalPrice. For example, 24.00 less 5 shows ￥19.00, and with a limit of 20 and a
     * positive fee the note appears.
     */
    private void descPrice(String changprice) {
        float goodsprice = Float.parseFloat(changprice);
        totalPrice = totalPrice - goodsprice;
        DecimalFormat df = new DecimalFormat("0.00");
        price.setText("￥" + df.format(totalPrice));
        float limitAmount = GlobalParam.getInstace().getShippingLimitAmount();
        if (totalPrice < limitAmount) {
            if (shippingFee > 0) {
                notesText.setVisibility(View.VISIBLE);
                freighttext.setVisibility(View.VISIBLE);
                notesText.setText(globalParam.getShippingLimitNotes());
            } else {
                freighttext.setVisibility(View.GONE);
                notesText.setVisibility(View.GONE);
            }
        } else {
            notesText.setVisibility(View.GONE);
            freighttext.setVisibility(View.GONE);
        }
    }

    /**
     * Adds an amount the adapter reports with stat 1, otherwise matching descPrice. A total that
     * rises to or past the limit hides the note.
     */
    private void sumPrice(String changprice) {
        float goodsprice = Float.parseFloat(changprice);
        totalPrice = totalPrice + goodsprice;
        DecimalFormat df = new DecimalFormat("0.00");
        price.setText("￥" + df.format(totalPrice));
        float limitAmount = GlobalParam.getInstace().getShippingLimitAmount();
        if (totalPrice < limitAmount) {
            if (shippingFee > 0) {
                notesText.setVisibility(View.VISIBLE);
                freighttext.setVisibility(View.VISIBLE);
                notesText.setText(globalParam.getShippingLimitNotes());
            } else {
                freighttext.setVisibility(View.GONE);
                notesText.setVisibility(View.GONE);
            }
        } else {
            notesText.setVisibility(View.GONE);
            freighttext.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a progress dialog while the cart is fetched off the UI thread, then hands the list to
     * onFinishLoadCartList on the UI thread.
     */
    private class GetCartListTask extends AsyncTask<Void, Void, List<Product>> {

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected List<Product> doInBackground(Void... params) {
            return DataService.getCartList(attachActivity);
        }

        @Override
        protected void onPostExecute(List<Product> result) {
            onFinishLoadCartList(result);
        }
    }

    /**
     * There are three outcomes. A null result hides the summary and the note but leaves the list
     * as it was. An empty list shows the empty-cart panel and the bottom tabs. A non-empty list
     * hides the tabs, seeds GlobalParam's in-memory cart, builds a new adapter and computes the
     * total.
     */
    private void onFinishLoadCartList(List<Product> cartList) {
        dismissProgressDialog();
        if (cartList == null) {
            notesText.setVisibility(View.GONE);
            freighttext.setVisibility(View.GONE);
            llBottomCartSummary.setVisibility(View.GONE);
        } else {
            this.cartList = cartList;
            if (cartList.size() <= 0) {
                showTabSpec();//显示底部导航栏
                listview.setVisibility(View.GONE);
                llEmptyCartList.setVisibility(View.VISIBLE);
                llBottomCartSummary.setVisibility(View.GONE);
                notesText.setVisibility(View.GONE);
                freighttext.setVisibility(View.GONE);
            } else {
                hideTabSpec();
                GlobalParam.getInstace().initRycgMemCart(cartList);
                llEmptyCartList.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
                llBottomCartSummary.setVisibility(View.VISIBLE);
                bottom.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_in);
                llEmptyCartList.startAnimation(anim);
                // The adapter reports quantity changes through CallBack as an amount plus a
                // direction. Through ViewCallBack, the fragment swaps the summary for the empty
                // panel.
                carAdapter = new ShoppingCarAdapter(getActivity(), cartList, imageLoader, new CallBack() {
                    @Override
                    public void chang(String price, int stat) {
                        if (stat == 0) {
                            descPrice(price);
                        } else if (stat == 1) {
                            sumPrice(price);
                        }
                    }
                }, new ViewCallBack() {
                    @Override
                    public void dismiss() {
                        llEmptyCartList.setVisibility(View.VISIBLE);
                        llBottomCartSummary.setVisibility(View.GONE);
                    }
                });
                if (GlobalParam.getInstace().getCartAllProdsTotalNumber()==0){
                    carAdapter.notifyDataSetChanged();
                }
                listview.setAdapter(carAdapter);
                // The callbacks only adjust totalPrice, so this full sum is the base they build
                // on.
                sumTotalPrice(cartList);
            }
        }
    }

    /**
     * Joins goods_id:count pairs with "|", skipping zero counts, and handles the last item apart
     * so no separator trails. For example, a=2, b=0, c=3 gives a:2|c:3, and a=2, b=0 gives a:2
     * after the trailing "|" is cut. A null or empty cart gives an empty string.
     */
    String createCart() {
        String temp = "";
        if (cartList == null || cartList.size() == 0) {
            return temp;
        }
        List<Product> oriList = cartList;
        // For a one-item cart the loop does not run and only the last-item branch applies.
        int last_count = oriList.size() - 1;
        for (int i = 0; i < last_count; i++) {
            Product product = oriList.get(i);
            int count = Integer.parseInt(product.getCount());
            if (count == 0) {
                continue;
            }
            temp += product.getGoods_id() + ":" + product.getCount()
                    + "|";
        }
        int lastIndex = Integer.parseInt(oriList.get(last_count).getCount());
        if (lastIndex == 0) {
            // 去掉末尾的分隔符
            if (temp.length() > 0) {
                temp = temp.substring(0, temp.length() - 1);
            }
        } else {
            temp += oriList.get(last_count).getGoods_id() + ":"
                    + oriList.get(last_count).getCount();
        }
        return temp;
    }

    /**
     * A stat of 0 means subtract the amount and 1 means add it; any other value is ignored.
     */
    public interface CallBack {
        void chang(String price, int stat);
    }

    /**
     * Called by the adapter; the fragment answers by showing the empty panel and hiding the
     * summary.
     */
    public interface ViewCallBack {
        void dismiss();
    }

}
