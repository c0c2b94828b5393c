/*
 * Runs a bottom-tab shopping screen in which each tab is a fragment swapped into the single
 * container R.id.fragment, while the TabHost only supplies the indicators. onCreate reads the
 * launch extras, picks either four tabs or five tabs (the five-tab layout starts with "home"), and
 * builds one fragment per tab tag. Tab changes, broadcasts and back presses all end in fragment
 * transactions. These keep the tag lists held by the GlobalParam singleton in step with what the
 * FragmentManager shows. baseLinkOnClick stacks secondary pages on top of the tabs, pageBackOff
 * unwinds them, and cart broadcasts plus a background load keep the cart badge current.
 */
package com.garvalin.mobilejet.rycg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.activity.BaseActivity;
import com.garvalin.mobilejet.activity.JETApplication;
import com.garvalin.mobilejet.activity.UserProtocol;
import com.garvalin.mobilejet.bean.BaseLink;
import com.garvalin.mobilejet.bean.Product;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.log.JETLog;
import com.garvalin.mobilejet.net.GetNetInfo;
import com.garvalin.mobilejet.rycg.fragment.BottomSearchFragment;
import com.garvalin.mobilejet.rycg.fragment.CartFragment;
import com.garvalin.mobilejet.rycg.fragment.GoodsDetailFragment;
import com.garvalin.mobilejet.rycg.fragment.Home_Fragment;
import com.garvalin.mobilejet.rycg.fragment.ListFragment;
import com.garvalin.mobilejet.rycg.fragment.Message_Fragment;
import com.garvalin.mobilejet.rycg.fragment.MetroHomeFragment;
import com.garvalin.mobilejet.rycg.fragment.ProductListFragment;
import com.garvalin.mobilejet.rycg.service.DataService;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.utils.DummyTabContent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SxsgActivity extends BaseActivity {
    /**
     * Read only by onKeyDown. While true, Back jumps to tab 0 and resets this flag to false
     * instead of unwinding pages through pageBackOff.
     */
    public static boolean isflag = false;
    TabHost tabHost;
    TabWidget tabWidget;
    /**
     * projectId and type come from the "project" and "type" extras and default to -1. The home tab
     * exists only when projectId is 4 or 1 and type is not 2, and that test appears in onCreate,
     * findTabView and initTab.
     */
    int projectId;
    int type;
    String target;
    String title;
    /**
     * Both launch branches at the end of onCreate set this to true, so it is true once onCreate
     * returns.
     */
    public static boolean homeFgGuideOpen = true;

    /**
     * tabIndicator1 is only inflated under the home-tab condition, and initTab passes it to
     * setIndicator only under the same condition, so the two checks must stay identical.
     */
    RelativeLayout tabIndicator1;
    RelativeLayout tabIndicator2;
    RelativeLayout tabIndicator3;
    RelativeLayout tabIndicator4;
    RelativeLayout tabIndicator5;

    /**
     * Badge on the cart indicator (its third child) showing the cart's total item count; it is
     * hidden whenever the count is zero or below.
     */
    private TextView tvTab13;

    /**
     * Tab tags in TabHost order: position i here must be tab index i. The receiver and
     * changeFragmentPage turn indices into tags through this array, and initTab adds tabs in the
     * same sequence.
     */
    private String[] tabSpecTags;

    /**
     * One fragment instance per base tab tag, created once in onCreate and reused on every switch.
     * attachFragment adds it the first time and reattaches it afterwards.
     */
    private Map<String, BaseFragment> tagFgMap;

    private String tag = "MainActivity";
    private int CURRENT_TAB = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sxsgtab);
        // Fragment管理器和事务是用来执行fragment的事务处理的(添加、删除、降低、使隐藏等等都是fragment的事务处理)
        JETLog.d("Fragment", "SxsgActivity oncreate");
        Intent data = getIntent();
        // The user id is captured as final so the favourites thread below can read it.
        final String uid = ((JETApplication) getApplication()).getUserId_2();
        MobclickAgent.openActivityDurationTrack(false);// 关闭Activity自动时长统计
        type = data.getIntExtra("type", -1);
        projectId = data.getIntExtra("project", -1);

        target = data.getStringExtra("target");
        title = data.getStringExtra("title");

        // Default four-tab layout. For example project=4, type=0 gives five tags with "home"
        // (MetroHomeFragment) at index 0 and "list" at 1, while project=1, type=2 keeps these
        // four, with "list" at index 0.
        tabSpecTags = new String[]{"list", "bottomSearchFragment", "cart",
                "more"};
        tagFgMap = new HashMap<String, BaseFragment>();

        if (type != 2) {
            if (projectId == 4) {
                tabSpecTags = new String[]{"home", "list",
                        "bottomSearchFragment", "cart", "more"};
                tagFgMap.put("home", new MetroHomeFragment());

            } else if (projectId == 1) {
                tabSpecTags = new String[]{"home", "list",
                        "bottomSearchFragment", "cart", "more"};
                tagFgMap.put("home", new Home_Fragment());
            }
        }

        tagFgMap.put("list", new ListFragment());
        tagFgMap.put("bottomSearchFragment", new BottomSearchFragment());
        tagFgMap.put("cart", new CartFragment());
        tagFgMap.put("more", new Message_Fragment());

        // GlobalParam's base tag list is built from the same project and type. Later code reads
        // its size (5 or not) to choose "home" or "list", so it must agree with tabSpecTags.
        GlobalParam.getInstace().inittabSpecFgTaglst(projectId, type);

        // findTabView assigns tabHost and the indicators, so it has to run before tabHost.setup()
        // and initTab().
        findTabView();

        tabHost.setup();
        // Favourites are preloaded only for a non-blank user id other than "0". The fetch runs on
        // a plain thread and its result is added to the shared collection in GlobalParam.
        if (!(uid == null || "".equals(uid.trim()) || "0".equals(uid.trim()))) {
            new Thread(new Runnable() {
                public void run() {
                    List<Product> goodsFavorLst = GetNetInfo.getGoodsFavorLst(uid, "1", "100", SxsgActivity.this);
                    GlobalParam.getInstace().myCollect.addCollect(goodsFavorLst);
                }
            }).start();
        }
        // Every tab switch, from the user or from setCurrentTab, is routed into attachFragment
        // with the tab's tag.
        OnTabChangeListener tabChangeListener = new OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                attachFragment(tabId);
            }
        };

        JETLog.d(tag, "currentTab=" + tabHost.getCurrentTab() + ",count="
                + tabHost.getChildCount());
        initTab();
        // The listener is set only after initTab. Adding the first tab makes it current, and a
        // listener set earlier would already attach a fragment at that point; the initial fragment
        // is attached explicitly below instead.
        tabHost.setOnTabChangedListener(tabChangeListener);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.garvalin.intent.action.UPDATE_CART_COUNTS");
        mFilter.addAction("com.garvalin.intent.action.LOAD_CARTDATAS");
        mFilter.addAction("com.garvalin.intent.action.CHANGE_TAB_SPEC");
        mFilter.addAction("com.garvalin.intent.action.HIDE_TAB_SPEC");
        mFilter.addAction("com.garvalin.intent.action.SHOW_TAB_SPEC");
        // The receiver registered here is unregistered in onDestroy.
        registerReceiver(mReceiver, mFilter);

        // An explicit "tabIndex" extra selects the start tab. setCurrentTab fires onTabChanged,
        // and so attachFragment, when the index differs from the current tab.
        int tableIndex = data.getIntExtra("tabIndex", -1);
        // The launch extras are wrapped in a BaseLink so a launch can open its target page
        // directly through the same dispatch used for in-app links.
        BaseLink baseLink = new BaseLink();
        baseLink.setProject(projectId);
        baseLink.setType(type);
        baseLink.setName(title);
        baseLink.setTarget(target);
        homeFgGuideOpen = false;

        if (tableIndex > -1) {
            homeFgGuideOpen = true;
            tabHost.setCurrentTab(tableIndex);
        } else {
            homeFgGuideOpen = true;
            // With type 2 and four tabs, toCategoryList adds its own "list" fragment and
            // broadcasts a switch to index 0, so no base fragment is attached first. Any other
            // combination attaches the first tab's fragment, then handles the link; types without
            // a case in baseLinkOnClick do nothing further.
            if (baseLink.type == 2 && tabSpecTags.length == 4) {
                baseLinkOnClick(baseLink, null);
            } else {
                attachFragment(tabSpecTags[0]);
                baseLinkOnClick(baseLink, null);
            }

        }
    }

    /**
     * Opens the page a link points to, chosen by its type. Unknown types are ignored. A non-null
     * parentFgTag names the fragment that is hidden and used as the back-stack name; with null,
     * neither happens.
     */
    public void baseLinkOnClick(BaseLink baseLink, String parentFgTag) {
        int type = baseLink.getType();
        switch (type) {
            case 2: // 产品分类列表页
                toCategoryList(parentFgTag, baseLink.getTarget(),
                        baseLink.getName());
                break;
            case 3: // 网页
                toWebView(baseLink.getTarget(), baseLink.getName());
                break;
            case 5: // 单品详情
                toProdDetail(parentFgTag, baseLink.getTarget());
                break;
            case 6: // 商品列表
                toProdLst(parentFgTag, baseLink.getTarget(), baseLink.getName());
                break;
            default:
                break;
        }
    }

    /**
     * Web links open a separate activity with "title" and "url" extras and leave the fragment
     * stack and tag lists untouched.
     */
    private void toWebView(String url, String title) {
        Intent intent = new Intent(this, UserProtocol.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Adds a product detail page over the current content. The tag is registered in GlobalParam
     * first so attachFragment and pageBackOff can find and remove the page later. The parent tag
     * is stored on the new fragment as well as used for the back stack.
     */
    private void toProdDetail(String parentFgTag, String prodId) {
        GoodsDetailFragment prodDetailFg = new GoodsDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("productId", prodId);
        prodDetailFg.setArguments(bundle);

        GlobalParam.getInstace().addFgTag("goodsDetailFragment");

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (parentFgTag != null) {
            prodDetailFg.setParentFgTag(parentFgTag);
            ft.addToBackStack(parentFgTag);
            ft.hide(fragmentManager.findFragmentByTag(parentFgTag));
        }
        ft.add(R.id.fragment, prodDetailFg, "goodsDetailFragment");
        // Five base tags means a home tab exists, so the home fragment is hidden; otherwise the
        // list fragment is. For example, with four tabs "list" is hidden.
        if (GlobalParam.getInstace().getBaseFragmentTagLst().size() == 5) {
            ft.hide(tagFgMap.get("home"));
        } else {
            ft.hide(tagFgMap.get("list"));
        }
        ft.commit();
    }

    /**
     * Adds a fresh ListFragment under the tag "list", the same tag the category tab uses. It then
     * asks the receiver to select that tab, which attaches "list" directly or switches to it.
     */
    private void toCategoryList(String parentFgTag, String cid, String title) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction bt = fragmentManager.beginTransaction();

        ListFragment list = new ListFragment();
        if (parentFgTag != null) {
            list.setParentFgTag(parentFgTag);
            bt.addToBackStack(parentFgTag);
            bt.hide(fragmentManager.findFragmentByTag(parentFgTag));
        }
        GlobalParam.getInstace().addFgTag("list");

        Bundle bundle = new Bundle();
        bundle.putString("categoryId", cid);
        bundle.putString("title", title);
        list.setArguments(bundle);
        // The add is committed before the broadcast is sent. The receiver handles the broadcast
        // later, so the new fragment is already in the manager when the tab switch runs.
        bt.add(R.id.fragment, list, "list").commit();

        Intent turnTabIntent = new Intent("com.garvalin.intent.action.CHANGE_TAB_SPEC");
        if (GlobalParam.getInstace().getBaseFragmentTagLst().size() == 5) {
            // The index must be where "list" sits in tabSpecTags: 1 in the five-tab layout, 0 in
            // the four-tab one.
            turnTabIntent.putExtra("tabIndex", 1); // 0:首页选项卡,1:分类选项卡
        } else {
            turnTabIntent.putExtra("tabIndex", 0); // 0:分类选项卡
        }

        sendBroadcast(turnTabIntent);
    }

    private void toProdLst(String parentFgTag, String categoryId, String title) {
        ProductListFragment prodLstFragment = new ProductListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryId", categoryId);
        // A null title is stored as "" so the fragment always receives a string.
        bundle.putString("title", title == null ? "" : title);
        prodLstFragment.setArguments(bundle);

        GlobalParam.getInstace().addFgTag("product_list");

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Unlike toProdDetail and toCategoryList, the parent tag is not stored on the new
        // fragment; it is only used for the back stack and for hiding the parent.
        ft.add(R.id.fragment, prodLstFragment, "product_list");
        if (parentFgTag != null) {
            ft.addToBackStack(parentFgTag);
            ft.hide(fragmentManager.findFragmentByTag(parentFgTag));
        }
        if (GlobalParam.getInstace().getBaseFragmentTagLst().size() == 5) {
            ft.hide(tagFgMap.get("home"));
        } else {
            ft.hide(tagFgMap.get("list"));
        }

        ft.commit();
    }

    /**
     * Loads the cart off the UI thread and hands the list to onFinishLoadCartList on the UI
     * thread, where the badge view can be touched.
     */
    private class GetCartListTask extends AsyncTask<Void, Void, List<Product>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<Product> doInBackground(Void... params) {
            return DataService.getCartList(SxsgActivity.this);
        }

        @Override
        protected void onPostExecute(List<Product> result) {
            onFinishLoadCartList(result);
        }
    }

    /**
     * Replaces the in-memory cart with the loaded list, then recomputes the badge from
     * GlobalParam's total rather than from the list size.
     */
    private void onFinishLoadCartList(List<Product> cartList) {
        GlobalParam.getInstace().initRycgMemCart(cartList);
        int cartNum = GlobalParam.getInstace().getCartAllProdsTotalNumber();
        tvTab13.setText(Integer.toString(cartNum));
        if (cartNum <= 0) {
            tvTab13.setVisibility(View.GONE);
        } else {
            tvTab13.setVisibility(View.VISIBLE);
        }
        notifyCartDataChange();
    }

    /**
     * Handles the actions registered in onCreate. LOAD_CARTDATAS reloads the cart in the
     * background; UPDATE_CART_COUNTS only refreshes the badge from memory; the other three control
     * tab selection and tab bar visibility.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context _context, Intent _int) {
            String action = _int.getAction();
            if (action.equals("com.garvalin.intent.action.LOAD_CARTDATAS")) {
                loadCartList();
            } else if (action.equals("com.garvalin.intent.action.UPDATE_CART_COUNTS")) {
                int cartNum = GlobalParam.getInstace().getCartAllProdsTotalNumber();
                tvTab13.setText(Integer.toString(cartNum));
                if (cartNum <= 0) {
                    tvTab13.setVisibility(View.GONE);
                } else {
                    tvTab13.setVisibility(View.VISIBLE);
                }
            } else if (action.equals("com.garvalin.intent.action.CHANGE_TAB_SPEC")) {
                // A missing "tabIndex" means tab 0, and indices outside tabSpecTags are ignored.
                // For example, index 4 with only four tags does nothing.
                int index = _int.getIntExtra("tabIndex", 0);
                if (index > -1 && index < tabSpecTags.length) {
                    String parentFgTag = _int.getStringExtra("parentFgTag");
                    // The optional parent tag is stored on the target tab's fragment so the next
                    // attachFragment keeps that parent page instead of removing it.
                    if (parentFgTag != null) {
                        tagFgMap.get(tabSpecTags[index]).setParentFgTag(
                                parentFgTag);
                    }
                    // setCurrentTab on the already-current tab does not fire onTabChanged, so that
                    // case attaches the fragment directly to re-show it.
                    if (tabHost.getCurrentTab() == index) {
                        attachFragment(tabSpecTags[index]);
                    } else {
                        tabHost.setCurrentTab(index);
                    }
                    tabWidget.setVisibility(View.VISIBLE);
                }
            } else if (action.equals("com.garvalin.intent.action.SHOW_TAB_SPEC")) {
                tabWidget.setVisibility(View.VISIBLE);
            } else if (action.equals("com.garvalin.intent.action.HIDE_TAB_SPEC")) {
                tabWidget.setVisibility(View.GONE);
            }
        }
    };

    /**
     * A new task is created on each call because an AsyncTask instance can only be executed once.
     */
    private void loadCartList() {
        GetCartListTask task = new GetCartListTask();
        task.execute(new Void[0]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasLogin()) {
            notifyReloadCartData();
        }

        // 友盟数据统计代码
        MobclickAgent.onPageStart("生鲜蔬果首页"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        JETLog.d("Fragment", "SxsgActivity onActivityResult,requestCode="
                + requestCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟数据统计代码
        MobclickAgent.onPageEnd("生鲜蔬果首页");
        MobclickAgent.onPause(this);

    }

    /**
     * Makes changeTag's fragment the visible tab. Base tab fragments are detached, which keeps
     * their instances for reuse. Secondary pages are removed and their tags dropped, except the
     * destination's parent page. For example, with tags [list, bottomSearchFragment,
     * goodsDetailFragment] and a switch to "cart" with no parent: list and bottomSearchFragment
     * are detached, the detail page is removed with its tag, and cart is added.
     */
    public void attachFragment(String changeTag) {
        FragmentManager fm = getSupportFragmentManager(); // 真正操作Fragment的API
        FragmentTransaction ft = fm.beginTransaction(); // 开启Fragment事务

        BaseFragment destFragment = tagFgMap.get(changeTag);

        List<String> parentFgTagLst = new ArrayList<String>();
        // Holds at most one tag, the destination's parent; when non-empty, only pages other than
        // that parent are removed.
        if (destFragment != null) {
            if (destFragment.getParentFgTag() != null) {
                parentFgTagLst.add(destFragment.getParentFgTag());
                BaseFragment fragment = (BaseFragment) fm
                        .findFragmentByTag(destFragment.getParentFgTag());
            }
        }

        JETLog.d(tag, "parentFgTagLst=" + parentFgTagLst.toString());

        List<String> fragmentTagLst = GlobalParam.getInstace().getFragmentTagLst();
        Iterator<String> iter = fragmentTagLst.iterator();

        // The tag is dropped through the iterator, so the list GlobalParam returned is changed in
        // place without a ConcurrentModificationException.
        while (iter.hasNext()) {
            String fgTag = iter.next();
            Fragment tmpFragment = fm.findFragmentByTag(fgTag);
            if (tmpFragment != null) {
                if (GlobalParam.getInstace().getBaseFragmentTagLst().contains(fgTag)) {
                    ft.detach(tmpFragment);
                } else {
                    if (parentFgTagLst.size() > 0) {
                        if (!parentFgTagLst.contains(fgTag)) {
                            ft.remove(tmpFragment);
                            iter.remove();
                        }
                    } else {
                        ft.remove(tmpFragment);
                        iter.remove();
                    }
                }
            }
        }

        BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(changeTag);
        // Only base tab tags are attached here. The first time, the map instance is added under
        // its tag; after that, the existing fragment is shown if hidden and reattached. The tag is
        // then recorded again through addFgTag.
        if (GlobalParam.getInstace().getBaseFragmentTagLst().contains(changeTag)) {
            if (fragment == null) {
                BaseFragment tabSpecFg = tagFgMap.get(changeTag);
                if (tabSpecFg.isHidden()) {
                    ft.show(tabSpecFg);
                }
                ft.add(R.id.fragment, tabSpecFg, changeTag);
            } else {
                if (fragment.isHidden()) {
                    ft.show(fragment);
                }
                ft.attach(fragment);
            }
            GlobalParam.getInstace().addFgTag(changeTag);

        }

        // From API 11 on, commitAllowingStateLoss lets this run even after the activity state was
        // saved, which a broadcast can trigger, without throwing.
        if (Build.VERSION.SDK_INT < 11) {
            ft.commit();
        } else {
            ft.commitAllowingStateLoss();
        }
        // Runs the transaction at once so later findFragmentByTag calls, for example in
        // pageBackOff, see the new state.
        fm.executePendingTransactions();
    }

    /**
     * Locates the TabHost and inflates one indicator per tab. The code relies on the layout: the
     * TabHost's first child is a LinearLayout whose second child is the TabWidget. Each indicator
     * holds an image at child 0 and a label at child 1, and the cart layout adds the badge at
     * child 2.
     */
    public void findTabView() {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabWidget = (TabWidget) findViewById(android.R.id.tabs);

        LinearLayout linearLayout = (LinearLayout) tabHost.getChildAt(0);
        TabWidget tw = (TabWidget) linearLayout.getChildAt(1);
        // 首页选项卡只在onCreate中创建了首页Fragment时才有
        if ((projectId == 4 || projectId == 1) && type != 2) {
            tabIndicator1 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator_main, tw, false);
            TextView tvTab1 = (TextView) tabIndicator1.getChildAt(1);
            ImageView ivTab1 = (ImageView) tabIndicator1.getChildAt(0);
            ivTab1.setBackgroundResource(R.drawable.tab_home_btn);
            tvTab1.setText(R.string.tab_bottom_home);
        }

        tabIndicator2 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator_main, tw, false);
        TextView tvTab2 = (TextView) tabIndicator2.getChildAt(1);
        ImageView ivTab2 = (ImageView) tabIndicator2.getChildAt(0);
        ivTab2.setBackgroundResource(R.drawable.tab_wall_btn);
        tvTab2.setText(R.string.tab_bottom_wall);

        tabIndicator3 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator_main, tw, false);
        TextView tvTab3 = (TextView) tabIndicator3.getChildAt(1);
        ImageView ivTab3 = (ImageView) tabIndicator3.getChildAt(0);
        ivTab3.setBackgroundResource(R.drawable.tab_mejet_btn);
        tvTab3.setText(R.string.tab_bottom_mejet);

        tabIndicator4 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator_cart, tw, false);
        TextView tvTab4 = (TextView) tabIndicator4.getChildAt(1);
        ImageView ivTab4 = (ImageView) tabIndicator4.getChildAt(0);
        tvTab13 = (TextView) tabIndicator4.getChildAt(2);
        ivTab4.setBackgroundResource(R.drawable.tab_cart_btn);
        tvTab4.setText(R.string.tab_bottom_cart);

        tabIndicator5 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_indicator_main, tw, false);
        TextView tvTab5 = (TextView) tabIndicator5.getChildAt(1);
        ImageView ivTab5 = (ImageView) tabIndicator5.getChildAt(0);
        ivTab5.setBackgroundResource(R.drawable.tab_mine_btn);
        tvTab5.setText(R.string.tab_bottom_mine);
    }

    /**
     * Adds tabs in exactly the order of tabSpecTags. Each tab gets a DummyTabContent because real
     * pages live in R.id.fragment, not in the TabHost content area.
     */
    public void initTab() {
        TabSpec tSpecHome = tabHost.newTabSpec("home");
        if ((projectId == 4 || projectId == 1) && type != 2) {
            tSpecHome.setIndicator(tabIndicator1);
            tSpecHome.setContent(new DummyTabContent(getBaseContext()));
            tabHost.addTab(tSpecHome);
        }

        TabSpec tSpecWall = tabHost.newTabSpec("list");
        tSpecWall.setIndicator(tabIndicator2);
        tSpecWall.setContent(new DummyTabContent(getBaseContext()));
        tabHost.addTab(tSpecWall);

        TabSpec tSpecMe = tabHost.newTabSpec("bottomSearchFragment");
        tSpecMe.setIndicator(tabIndicator3);
        tSpecMe.setContent(new DummyTabContent(getBaseContext()));
        tabHost.addTab(tSpecMe);

        TabSpec tSpecCamera = tabHost.newTabSpec("cart");
        tSpecCamera.setIndicator(tabIndicator4);
        tSpecCamera.setContent(new DummyTabContent(getBaseContext()));
        tabHost.addTab(tSpecCamera);

        TabSpec tSpecMessage = tabHost.newTabSpec("more");
        tSpecMessage.setIndicator(tabIndicator5);
        tSpecMessage.setContent(new DummyTabContent(getBaseContext()));
        tabHost.addTab(tSpecMessage);
    }

    /**
     * Handles Back by comparing the tracked tag count with the number of base tabs. When they are
     * equal, the last tag, if it is a base tab, either switches to tab 0 or finishes the activity
     * when it already is the first tab. When there are more tags, the top page is popped and the
     * one below is shown. A smaller count does nothing.
     */
    public void pageBackOff() {
        int size = GlobalParam.getInstace().fragmentTagLst.size();
        int maxLen = GlobalParam.getInstace().getBaseFragmentTagLst().size();
        if (size == maxLen) {
            List<String> fragmentTagLst = GlobalParam.getInstace().fragmentTagLst;
            String lastTag = fragmentTagLst.get((fragmentTagLst.size() - 1));// 获得tag
            if (GlobalParam.getInstace().getBaseFragmentTagLst().contains(lastTag)) { // 比较切换前所在Tab对应的Tag
                // The first tab is "home" with five base tabs and "list" with four, matching index
                // 0 used below.
                String rtlmartTabIndexTag = maxLen == 5 ? "home" : "list";
                if (!lastTag.equals(rtlmartTabIndexTag)) {// 如果切换前Tab不是索引Tab
                    tabWidget.setVisibility(View.VISIBLE);
                    tabHost.setCurrentTab(0);
                    return;
                } else {
                    finish();
                    return;
                }
            }
        } else if (size > maxLen) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            String currentTag = GlobalParam.getInstace().fragmentTagLst.get(size - 1);
            JETLog.d(tag, "current Fragment tag = " + currentTag);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                    currentTag);
            // A base tab tag is moved to the front rather than dropped, so it still counts toward
            // the base total while the tag below it becomes the last entry.
            if (GlobalParam.getInstace().getBaseFragmentTagLst().contains(currentTag)) {
                GlobalParam.getInstace().fragmentTagLst.remove(currentTag);
                GlobalParam.getInstace().fragmentTagLst.add(0, currentTag);
                transaction.detach(fragment);
            } else {
                // Example: with four base tabs and tags [list, bottomSearchFragment, cart, more,
                // product_list], size is 5, so product_list is removed and "more" becomes preTag.
                GlobalParam.getInstace().fragmentTagLst.remove(size - 1);
                transaction.remove(fragment);
            }
            String preTag = GlobalParam.getInstace().fragmentTagLst.get((GlobalParam.getInstace().fragmentTagLst.size() - 1));
            // Returning to a base tab brings the tab bar back and reselects or re-shows that tab;
            // returning to a secondary page hides the tab bar and un-hides the page.
            if (GlobalParam.getInstace().getBaseFragmentTagLst().contains(preTag)) {
                tabWidget.setVisibility(View.VISIBLE);
                changeFragmentPage(transaction, preTag);
                // A "list" fragment coming back to view also gets its setTextMarque call.
                if ("list".equals(preTag)) {
                    ((ListFragment) getSupportFragmentManager()
                            .findFragmentByTag(preTag)).setTextMarque();
                }
            } else {
                tabWidget.setVisibility(View.GONE);
                Fragment lastSecFg = getSupportFragmentManager().findFragmentByTag(preTag);
                JETLog.d(tag, "pre Tag = " + preTag + ",pre Fragment = "
                        + lastSecFg);
                transaction.show(lastSecFg);
                if ("list".equals(preTag)) {
                    ((ListFragment) lastSecFg).setTextMarque();
                }
            }

            transaction.commit();
        }
    }

    /**
     * Back is always consumed here, so the activity only closes through finish() in pageBackOff.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isflag) {
                pageBackOff();
            } else {
                tabHost.setCurrentTab(0);
                isflag = false;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Brings the tab for fgTag to the front. If it is already current, its fragment is shown
     * inside the caller's transaction, and the caller must commit it. Otherwise a CHANGE_TAB_SPEC
     * broadcast lets the receiver switch tabs later. Tags that are not tabs are ignored.
     */
    public void changeFragmentPage(FragmentTransaction transaction, String fgTag) {
        if (transaction == null || fgTag == null) {
            return;
        }

        for (int i = 0; i < tabSpecTags.length; i++) {
            if (tabSpecTags[i].equals(fgTag)) {
                if (i == tabHost.getCurrentTab()) {
                    Fragment preFg = getSupportFragmentManager().findFragmentByTag(fgTag);
                    if (preFg != null) {
                        transaction.show(preFg);
                    }
                } else {
                    Intent switchIntent = new Intent("com.garvalin.intent.action.CHANGE_TAB_SPEC");
                    switchIntent.putExtra("tabIndex", i);
                    sendBroadcast(switchIntent);
                }
                return;
            }
        }

    }

    /**
     * Empties the shared favourites and in-memory cart that this screen filled, since GlobalParam
     * outlives the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalParam.getInstace().myCollect.clear();
        GlobalParam.getInstace().clearRycgMemCart();
        // 解绑Receiver
        unregisterReceiver(mReceiver);
    }

}
