/*
 * Shows the home screen of the platform: it fetches a VersionConfig for the current user's area on
 * a background task, then fills an advert strip and a column of module tiles from it. Taps on
 * tiles, adverts and push notices all go through shared routing on the link's type and project
 * codes, which opens the matching activity. Type-1 links go through AppModuleManager and an update
 * dialog. updateHandler receives that manager's download messages and drives per-tile progress
 * bars, found through progBarMap, which createModuleView rebuilds on every load. onCreate must
 * call preInit before setupView, because setupView reads userid. A push notice from the launching
 * intent is held back until the first load has finished.
 */
package com.garvalin.mobilejet.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.AppLink;
import com.garvalin.mobilejet.bean.AppModuleLink;
import com.garvalin.mobilejet.bean.BaseLink;
import com.garvalin.mobilejet.bean.IconLink;
import com.garvalin.mobilejet.bean.VersionConfig;
import com.garvalin.mobilejet.bmfw.activity.BmfwActivity;
import com.garvalin.mobilejet.bmfw.activity.FamilySrvActivity;
import com.garvalin.mobilejet.fragment.BaseFragment;
import com.garvalin.mobilejet.hotel.activity.HotelActivity;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.property.activity.HomeActivity;
import com.garvalin.mobilejet.push.MessageReceiver;
import com.garvalin.mobilejet.push.PushSetting;
import com.garvalin.mobilejet.rycg.activity.SxsgActivity;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.service.AppModuleManager;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.utils.DensityUtil;
import com.garvalin.mobilejet.utils.InitImageviewConfig;
import com.garvalin.mobilejet.widget.AdvertWidget;
import com.garvalin.mobilejet.widget.NLPullRefreshView;
import com.garvalin.mobilejet.widget.dialog.ModuleUpdateDialog;
import com.garvalin.mobilejet.widget.dialog.UnLimitProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the pull-to-refresh callback, so dragging mRefreshableView reloads the same data as
 * startup; the load ends by calling finishRefresh to close the refresh header.
 */
public class PlatHomeActivity extends InstrumentedActivity implements NLPullRefreshView.RefreshListener {

    /**
     * Progress dialog shown before each load (startup, area switch, login return) and dismissed in
     * onFinishLoadPlatHomeData whether or not a config came back.
     */
    private UnLimitProgressDialog upd;
    private TextView tvCurSelectArea;
    private ImageView ivToMy; // 切换账号与登录
    private AdvertWidget advWidget;
    private LinearLayout llBundles; //图标集合
    private NLPullRefreshView mRefreshableView;

    /**
     * Re-read from the application on create, on a new intent, on the account button, on menu
     * preparation and on activity result, then sent as the user_id and area_id extras to every
     * launched screen.
     */
    private String userid = null;
    private String areaid = null; //当前选择的小区id

    private Handler updateHandler; // 模块更新消息处理
    private AppModuleManager moduleManager;
    private SharedPreferences preferences;
    private String currMainVersion;

    /**
     * Holds the progress bar of each type-1 tile, keyed by the tile's target; cleared and refilled
     * by createModuleView, so progress messages only reach bars of the current tiles.
     */
    private Map<String, ProgressBar> progBarMap; //缓存操作某应用后正在更新的应用
    /**
     * Link read from the launching intent, kept until the first data load finishes so it opens
     * after the tiles and module state are ready; cleared afterwards so it is handled once.
     */
    private BaseLink receivePushNotice;
    private int advWidth, advHeight; //广告的宽度和高度
    /**
     * Two back presses closer than waitTime milliseconds exit the app; touchTime records the last
     * press that only showed the toast.
     */
    private long waitTime = 2000; //两次按返回键的间隔
    private long touchTime = 0;
    LinearLayout mainbg;

    DisplayImageOptions options;
    LinearLayout.LayoutParams mImageViewLayoutParams = new LinearLayout.LayoutParams(
            12, 12);

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private LayoutInflater inflater;

    /**
     * 获取推送通知内容
     *
     * @param bundle
     * @return null 代表没有推送消息
     */
    private BaseLink readPushNotice(Bundle bundle) {
        // Parses the JSON string in the push extra and builds a link only when target is
        // non-blank, so a notice with no target is ignored; missing project or type become 0
        // through optInt, and a malformed payload is logged and gives null.
        BaseLink pushInfo = null;
        if (bundle != null) {
            String extra = bundle
                    .getString(JPushInterface.EXTRA_EXTRA);
            if (extra != null) {
                try {
                    JSONObject obj = new JSONObject(extra);
                    int project = obj.optInt("project");
                    int type = obj.optInt("type");
                    String target = obj.optString("target");
                    String title = obj.optString("title");
                    if (target != null && !"".equals(target.trim())) {
                        pushInfo = new BaseLink();
                        pushInfo.setType(type);
                        pushInfo.setProject(project);
                        pushInfo.setTarget(target);
                        if (title == null) {
                            title = "";
                        }
                        pushInfo.setName(title);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return pushInfo;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // An intent with extras is treated as a push tap and routed like a tile click; one without
        // extras is treated as a return from area switching, so the ids and area label are
        // refreshed and the home data reloaded.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            BaseLink pushInfo = readPushNotice(bundle);
            if (pushInfo != null) {
                baseLinkOnClick(pushInfo);
            }
        } else {
            // 切换小区
            upd.show();
            userid = ((JETApplication) getApplication()).getUserId_2();
            areaid = ((JETApplication) getApplication()).getAreaId();
            tvCurSelectArea.setText(((JETApplication) getApplication())
                    .getAreaName());
            loadPlatHomeData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plat_home_main_activity);

        // Push is initialised and the receiver registered before preInit, which sets the push
        // alias and tag for the user and area.
        JPushInterface.init(getApplicationContext());
        registerMessageReceiver(); // used for receive msg

        // Order matters: preInit creates the inflater, map, preferences, dialog, ids and
        // moduleManager; setupView finds the views; setAdvertWH needs advWidget from setupView;
        // addListener needs the views and manager.
        preInit();
        setupView();
        setAdvertWH();
        addListener();

        // Writes "0" to the first-use preference once the hint popup is touched, so the check for
        // "1" after each load no longer shows it.
        touchCallBack = new BaseFragment.PopupWindowTouchCallBack() {
            @Override
            public void onTouchCallBack() {
                //点击后，设置首次提示不再显示
                preferences.edit().putString("platHomePageFirstUse", "0").commit();
            }
        };

        // The hint popup is posted here after a 150 ms delay rather than shown directly, giving
        // the anchor view time to be measured; any message shows it, whatever its what value.
        popupwindowHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                popupFullScreenWindow(anchor,R.drawable.usehint,touchCallBack);
            }

        };
        loadPlatHomeData(); // 加载平台首页数据
    }

    private View anchor;

    private Handler popupwindowHandler;

    private BaseFragment.PopupWindowTouchCallBack touchCallBack;

    /**
     * Builds a full-screen, focusable popup over the anchor; a touch anywhere dismisses it and
     * then runs the callback, and the background is set only when the resource id is neither 0 nor
     * -1.
     */
    private void popupFullScreenWindow(View anchor, int backGroundResId, final BaseFragment.PopupWindowTouchCallBack callBack){
        final View popupLayout = inflater.inflate(R.layout.common_popup_full_screen,null);

        final PopupWindow filterPopContent = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        filterPopContent.setFocusable(true);
        filterPopContent.setOutsideTouchable(true);


        if (backGroundResId != -1 && backGroundResId != 0) {
            popupLayout.setBackgroundResource(backGroundResId);
        }

        popupLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                filterPopContent.dismiss();
                if(callBack != null){
                    callBack.onTouchCallBack();
                }
                return false;
            }

        });

        // A y offset of minus the anchor's measured height places the popup's top at the anchor's
        // top instead of below it.
        filterPopContent.showAsDropDown(anchor, 0, -anchor.getMeasuredHeight());// 偏移一个自身的高度
    }

    /**
     * 设置广告的尺寸
     */
    private void setAdvertWH() {
        // Keeps a 720:315 aspect ratio at full screen width, e.g. 1080 px wide gives 1080 * 315 /
        // 720 = 472 px high after integer division.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        advWidth = dm.widthPixels;
        advHeight = (advWidth * 315) / 720;
        // 设置广告控件的尺寸
        ViewGroup.LayoutParams advParams = advWidget.getLayoutParams();
        advParams.width = advWidth;
        advParams.height = advHeight;
        advWidget.setLayoutParams(advParams);
    }

    private void setupView() {
        anchor = findViewById(R.id.anchor);
        // 广告
        advWidget = (AdvertWidget) findViewById(R.id.ad_strip);
        mainbg = (LinearLayout) findViewById(R.id.main_bg);
        mainbg.setBackgroundColor(Color.WHITE);

        //TextView 切换小区
        tvCurSelectArea = (TextView) findViewById(R.id.tv_curselectarea);
        // 切换账号
        ivToMy = (ImageView) findViewById(R.id.ll_to_my);

        // A user type of 2 hides the account button; userid here is the value loaded in preInit.
        if (GlobalParam.getUserType(userid) == 2) {
            ivToMy.setVisibility(View.GONE);
        }
        tvCurSelectArea.setText(((JETApplication) getApplication())
                .getAreaName());



        llBundles = (LinearLayout) findViewById(R.id.ll_plat_home_show_bundle);

        mRefreshableView = (NLPullRefreshView) findViewById(R.id.mRefreshableView);
    }

    private void createModuleView(List<AppModuleLink> bundles) {

        // A null or empty list returns before clearing, so tiles from the previous load stay on
        // screen.
        if (bundles == null || bundles.size() == 0)
            return;

        llBundles.removeAllViews();
        progBarMap.clear();

        final int size = bundles.size();

        // The icon is 60/64 of the screen width and 300/768 of it in height, e.g. 1080 px gives
        // 1012 by 421 px after integer division.
        final int px2dppt = getResources().getDisplayMetrics().widthPixels; //Pixel
        final LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                px2dppt * 60 / 64, px2dppt * 300 / 768);
        params2.gravity = Gravity.CENTER_HORIZONTAL;

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Every tile shares the same params, giving an 8dp gap under each one.
        int mar8dip = DensityUtil.dip2px(this, 8);
        params.bottomMargin = mar8dip;//间隔8dp

        for (int i = 0; i < size; i++) {

            AppModuleLink modVer = bundles.get(i);
            String title = modVer.getTitle();
            final View style3Item = inflater.inflate(
                    R.layout.plat_homegv_module_style3_item, null);
            style3Item.setBackgroundColor(Color.WHITE);
            style3Item.setLayoutParams(params);

            // title,image

            TextView tvTitle = (TextView) style3Item
                    .findViewById(R.id.tv_plat_homeitem_title);
            final ImageView ivCenter = (ImageView) style3Item
                    .findViewById(R.id.iv_plat_homeitem_icon);
            ivCenter.setLayoutParams(params2);

            // 进度条
            final LinearLayout updateLayout = (LinearLayout) style3Item
                    .findViewById(R.id.ll_plat_home_update_progress);
            final ProgressBar pgBar = (ProgressBar) style3Item
                    .findViewById(R.id.pb_plat_home_update_progress);
            // The tag keeps the bar's container, so showProgressBar and hideProgressBar toggle the
            // whole progress row rather than the bar alone.
            pgBar.setTag(updateLayout);//PragressBar 绑定对应的容纳Ta的LinearLayout
            // 标题
            if (title == null) {
                title = "";
            }
            tvTitle.setText(title);

            // Only type-1 tiles get an entry, so update messages for other tiles find no bar and
            // are ignored.
            if (modVer.getType() == 1) {
                progBarMap.put(modVer.getTarget(), pgBar);
            }

            // 图标
            if (modVer.getImage() != null
                    && !modVer.getImage().trim().equals("")) {
                String imgUrl = modVer.getImage();
                // Any URL without "http" anywhere in it is treated as a path and prefixed with the
                // host; others are used as given.
                if (imgUrl.indexOf("http") == -1) {
                    imgUrl = HttpConn.RYCG_HOST + imgUrl;
                }
                imageLoader.displayImage(imgUrl, ivCenter, options);
            }

            // The link is stored on the view and read back in the listener, so each click routes
            // the link of its own tile.
            ivCenter.setTag(modVer);
            ivCenter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    IconLink moduleVer = (IconLink) v.getTag();
                    baseLinkOnClick(moduleVer);
                }
            });
            llBundles.addView(style3Item);
        }
    }

    /**
     * Routing checks type 1 first, then type 3, and only then the project code, so a link's type
     * wins over its project; a link matching none of the branches does nothing.
     */
    private void baseLinkOnClick(BaseLink moduleVer) {
        if (moduleVer != null) {
            if (moduleVer.getType() == 1) { // 弹出应用更新对话框，判断此应用是否更新,是否安装

                AppLink newAppLink = moduleManager
                        .queryAppLink(moduleVer.getTarget());
                // A null target means the module has no launchable intent here; only a present
                // target gets the user and area extras.
                if (newAppLink.target != null) {// 设置用户id,小区id
                    String curModuleId = newAppLink.packageName.replace('.',
                            '_');
                    newAppLink.target.putExtra("user_id", userid);//
                    newAppLink.target.putExtra("area_id", areaid);
                }
                ModuleUpdateDialog dlg = new ModuleUpdateDialog(this,
                        moduleManager, newAppLink.packageName, newAppLink.target);

                // With an update pending, the dialog shows only if no update is already running,
                // with a message depending on whether the module is missing; with no update, an
                // existing target is started and a missing one shows the dialog.
                if (moduleManager.moduleHasUpdate(newAppLink.packageName)) {// 有更新
                    boolean onUpdate = moduleManager
                            .moduleOnUpdate(newAppLink.packageName);
                    if (!onUpdate) {
                        // 未在更新中时弹出更新对话框
                        if (newAppLink.target == null) {
                            dlg.setMessage("此功能未安装,想使用须要更新");
                        } else {
                            dlg.setMessage("此功能有更新,是否需要更新?");
                        }
                        dlg.show();
                    }
                } else {// 没有更新功能
                    if (newAppLink.target != null) {
                        startActivity(newAppLink.target);
                    } else if (newAppLink.target == null) {// 没有更新但是还没安装
                        dlg.setMessage("此功能未安装,想使用须要更新");
                        dlg.show();
                    }
                }
            } else if (moduleVer.getType() == 3) {
                // 跳转外链
                Intent intent = new Intent(this, UserProtocol.class);
                intent.putExtra("title", moduleVer.getName());
                intent.putExtra("url", moduleVer.getTarget());
                startActivity(intent);
            } else if (moduleVer.getProject() == 1
                    || moduleVer.getProject() == 4) {
                Intent intent = new Intent(this, SxsgActivity.class);
                appendIntenExtr(intent, moduleVer);
                if (moduleVer instanceof AppModuleLink) {
                    // Projects 1, 4 and 6 also store the tile's notice under "mainnotice" before
                    // launching; adverts never do this.
                    preferences.edit().putString("mainnotice", ((AppModuleLink) moduleVer).getNotice()).commit();
                }
                startActivity(intent);
            } else if (moduleVer.getProject() == 2) {
                Intent intent = new Intent(this, BmfwActivity.class);
                appendIntenExtr(intent, moduleVer);
                startActivity(intent);
            } else if (moduleVer.getProject() == 10) {
                Intent intent = new Intent(this, FamilySrvActivity.class);
                appendIntenExtr(intent, moduleVer);
                startActivity(intent);
            } else if (moduleVer.getProject() == 3) {
                Intent intent = new Intent(this, HotelActivity.class);
                appendIntenExtr(intent, moduleVer);
                startActivity(intent);
            } else if (moduleVer.getProject() == 6) {
                Intent intent = new Intent(this, HomeActivity.class);
                appendIntenExtr(intent, moduleVer);
                if (moduleVer instanceof AppModuleLink) {
                    preferences.edit().putString("mainnotice", ((AppModuleLink) moduleVer).getNotice()).commit();
                }
                startActivity(intent);
            }
        }

    }

    /**
     * Sets the shared extras used by every project screen; an AppModuleLink adds its notice and
     * bannerPosition, and a null intent or link leaves the intent as it is.
     */
    private void appendIntenExtr(Intent intent, BaseLink data) {
        if (intent != null && data != null) {
            intent.putExtra("project", data.getProject());
            intent.putExtra("type", data.getType());
            intent.putExtra("target", data.getTarget());
            intent.putExtra("title", data.getName());
            intent.putExtra("user_id", userid);
            intent.putExtra("area_id", areaid);
            if (data instanceof AppModuleLink) {
                intent.putExtra("notice", ((AppModuleLink) data).getNotice());
                intent.putExtra("bannerPosition", ((AppModuleLink)data).bannerPosition);
            }
        }
    }


    private void preInit() {

        // This version name is sent as the second parameter of every config request.
        currMainVersion = JETApplication.getInstance().getAppVersionName();//当前应用版本号

        inflater = LayoutInflater.from(this);
        progBarMap = new HashMap<String, ProgressBar>();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        options = InitImageviewConfig.getImageOptions(R.drawable.qtfb_bg);
        upd = new UnLimitProgressDialog(this);
        upd.show();
        userid = ((JETApplication) getApplication()).getUserId_2(); // 当前用户的id
        areaid = ((JETApplication) getApplication()).getAreaId(); // 当前用户所选择的小区

        // 当前用户所选择的小区当作标签
        PushSetting pushSetting = PushSetting.getInPushSetting();//推送
        // An alias is set only for a non-blank user id, but the area tag is always set, even when
        // areaid is null.
        if (userid != null && !"".equals(userid.trim())) {//登录用户id
            pushSetting.setAlias(PlatHomeActivity.this, userid);
        }
        pushSetting.setTag(PlatHomeActivity.this, areaid);

        pushSetting.setStyleBasic(PlatHomeActivity.this);

        // 更新的Handler--在AppModuleManager类中也有引用
        updateHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {

                if (msg.what == 1) {// 更新检查完毕
                    final int configVersion = msg.arg1;
                    if (configVersion != 21) {
                    }
                } else if (msg.what == 2) {// 更新完毕
                    String packname = (String) msg.obj;

                    hideProgressBar(packname);
                    moduleManager.setModuleOnUpdate(packname, false);
                } else if (msg.what == 3) {// 开始下载
                    String packname = (String) msg.obj;
                    showProgressBar(packname);
                } else if (msg.what == 5) {// 进度跟新
                    String packname = (String) msg.obj;
                    updateProgressBar(packname, msg.arg1);
                } else if (msg.what == 4) {// 进入更新对话框
                    String packname = (String) msg.obj;
                    updateProgressBar(packname, 0);
                } else if (msg.what == 12) {// 取消下载
                    String packname = (String) msg.obj;
                    updateProgressBar(packname, 0);
                    hideProgressBar(packname);
                    moduleManager.setModuleOnUpdate(packname, false);
                } else if (msg.what == 6) {// onComplate
                    // On completion the bar is filled, hidden and reset, then code 7 with arg1 2
                    // is posted 2000 ms later; since 2 is not 1 it clears the updating flag, so
                    // the tile cannot restart an update during those two seconds.
                    String packname = (String) msg.obj;
                    updateProgressBar(packname, 100);
                    hideProgressBar(packname);
                    updateProgressBar(packname, 0);
                    // 延时2秒清除更新中状态
                    Message onUpdateMsg = Message.obtain();
                    onUpdateMsg.what = 7;
                    onUpdateMsg.obj = packname;
                    onUpdateMsg.arg1 = 2;
                    updateHandler.sendMessageDelayed(onUpdateMsg, 2000);
                } else if (msg.what == 7) {// 设置更新
                    String packname = (String) msg.obj;
                    // Only arg1 equal to 1 marks the module as updating; any other value clears
                    // the flag.
                    boolean onUpdate = msg.arg1 == 1 ? true : false;
                    moduleManager.setModuleOnUpdate(packname, onUpdate);
                }


            }
        };

        // The manager gets updateHandler so that it can post the download messages handled above.
        moduleManager = new AppModuleManager(this, updateHandler);
        receivePushNotice = null;
        Intent intend = getIntent();
        if (intend != null) {
            // getExtras may be null; readPushNotice then returns null and no push is pending.
            receivePushNotice = readPushNotice(intend.getExtras());// 看看是不是推送消息
        }
    }

    private void addListener() {
        // 切换账号
        ivToMy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userid = ((JETApplication) getApplication()).getUserId_2(); // 当前用户的id
                areaid = ((JETApplication) getApplication()).getAreaId(); // 当前用户所选择的小区
                int logintype = GlobalParam.getUserType(userid);
                if (logintype == 1) {// 普通登录

                    //登录用户直接到我的列表页面
                    Intent intent = new Intent(PlatHomeActivity.this, SxsgActivity.class);
                    intent.putExtra("user_id", userid);
                    intent.putExtra("area_id", areaid);
                    intent.putExtra("target", "0");
                    intent.putExtra("tabIndex", 4);
                    intent.putExtra("type", 4);
                    intent.putExtra("project", 1);
                    PlatHomeActivity.this.startActivity(intent);

                } else if (logintype == 0) {
                    popLoginWindow();
                }

            }
        });


        // 广告栏
        advWidget.setOnItemClickListener(new AdvertWidget.AdvertOnClickListener() {
            @Override
            public void onClick(IconLink ik) {
                advertOnClick(ik);
            }
        });
        mRefreshableView.setRefreshListener(this);
    }

    /**
     * Routes adverts the same way as baseLinkOnClick, but with no type-1 module branch and without
     * saving the notice preference.
     */
    protected void advertOnClick(IconLink ik) {
        if (ik != null) {
            if (ik.getType() == 3) {
                Intent intent = new Intent(this, UserProtocol.class);
                intent.putExtra("title", ik.getName());
                intent.putExtra("url", ik.getTarget());
                startActivity(intent);
            } else if (ik.getProject() == 1
                    || ik.getProject() == 4) {
                Intent intent = new Intent(this, SxsgActivity.class);
                appendIntenExtr(intent, ik);
                startActivity(intent);
            } else if (ik.getProject() == 2) {
                Intent intent = new Intent(this, BmfwActivity.class);
                appendIntenExtr(intent, ik);
                startActivity(intent);
            } else if (ik.getProject() == 10) {
                Intent intent = new Intent(this, FamilySrvActivity.class);
                appendIntenExtr(intent, ik);
                startActivity(intent);
            } else if (ik.getProject() == 3) {
                Intent intent = new Intent(this, HotelActivity.class);
                appendIntenExtr(intent, ik);
                startActivity(intent);
            } else if (ik.getProject() == 6) {
                Intent intent = new Intent(this, HomeActivity.class);
                appendIntenExtr(intent, ik);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Items 0 and 1 are removed before being added again, so reopening the menu does not stack
        // duplicates; type 1 gets only account switching, and every other type gets area switching
        // and login.
        userid = ((JETApplication) getApplication()).getUserId_2(); // 当前用户的id
        int loginTyoe = GlobalParam.getUserType(userid);
        menu.removeItem(1);
        menu.removeItem(0);
        if (loginTyoe == 1) {
            menu.add(0, 0, 1, "切换账号").setIcon(R.drawable.menu_login_switch);
        } else {
            menu.add(0, 1, 0, "切换小区").setIcon(R.drawable.menu_my);
            menu.add(0, 0, 1, "登录").setIcon(R.drawable.menu_login_switch);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Item 0 opens login with request code 1, which onActivityResult answers by reloading;
        // item 1 opens area selection and finishes this screen.
        switch (item.getItemId()) {
            case 0:
                if (preferences != null) {// 直接进入登录判断.账号切换
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("change", true);
                    intent.putExtra("jump", "jump");
                    startActivityForResult(intent, 1);
                }
                break;
            case 1:// 跳转区域选择页面
                if (preferences != null) {
                    Intent intent = new Intent(this, AreaSelectActivity.class);
                    intent.putExtra("switchArea", true);
                    startActivity(intent);
                    this.finish();
                }
                break;
            default:
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onDestroy() {
        // Frees the module manager and unregisters the receiver registered in onCreate; the
        // pending push link is dropped.
        if (moduleManager != null) {
            moduleManager.freeResource();
        }
        unregisterReceiver(mMessageReceiver); //解注册消息通道
        receivePushNotice = null;
        super.onDestroy();
    }


    /**
     * True between onResume and onPause; public and static so code outside this activity can check
     * whether the home screen is visible.
     */
    public static boolean isForeground = false;

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("平台首页");// 统计页面
        MobclickAgent.onPause(this);// 友盟统计时长
        isForeground = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Auto-scroll starts again on every resume and is stopped in onStop, so the carousel does
        // not run while the screen is hidden.
        advWidget.startAutoScroll(); // 重启轮播
        isForeground = true;
        super.onResume();
        MobclickAgent.onPageStart("平台首页");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStop() {
        advWidget.stopScroll();
        super.onStop();
    }

    private void popLoginWindow() { // 弹出登陆窗口
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("小e提醒您");
        builder.setMessage("亲，请先登录！");
        builder.setPositiveButton("去登录", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(PlatHomeActivity.this,
                        LoginActivity.class);
                intent.putExtra("jump", "jump");
                startActivityForResult(intent, 1);
            }
        });
        builder.setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void showProgressBar(String packageName) {
        ProgressBar pb = progBarMap.get(packageName);
        if (pb != null) {
            ((LinearLayout) pb.getTag()).setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressBar(String packageName) {
        ProgressBar pb = progBarMap.get(packageName);
        if (pb != null) {
            ((LinearLayout) pb.getTag()).setVisibility(View.GONE);
        }
    }

    /**
     * A new task is created on each call, since an AsyncTask runs only once; parameters are the
     * fixed id "3", the version name and the area id, in that order.
     */
    private void loadPlatHomeData() { // 加载平台首页数据
        LoadPlatHomeDataTask Task = new LoadPlatHomeDataTask();
        Task.execute("3",currMainVersion, areaid);
    }

    /**
     * A null config still loads local modules, checks the first-use hint, dismisses the dialog,
     * ends the refresh and opens any pending push; only the adverts, tiles, version check and
     * GlobalParam values are skipped.
     */
    private void onFinishLoadPlatHomeData(VersionConfig versionConfig) { // 加载完平台首页数据
        JETApplication.getInstance().setVersionConfig(versionConfig);

        moduleManager.loadLocalModules();
        // 判断当前加载至首页时的状态，如果是首次加载将显示操作提示
        String firstUse = preferences.getString("platHomePageFirstUse", null);
        // The hint is shown only when the stored value is exactly "1"; a missing value shows
        // nothing.
        if(firstUse != null && firstUse.equals("1")){
            popupwindowHandler.sendEmptyMessageDelayed(1,150);
        }

        saveShippingFeeInfo(versionConfig);

        if (versionConfig != null) {
            String notice = versionConfig.getNotice();


            // A force_upgrade value of 1 makes the version check forced; any other value does not.
            moduleManager.checkVersion((versionConfig.force_upgrade == 1 ? true : false));// 检查更新
            // The validcode setting is updated only when the config carries a notice;
            // need_validcode is stored as its decimal string.
            if (notice != null) {
                //是否启用验证码
                GlobalParam gb = GlobalParam.getInstace();
                gb.setValidcode(Integer.toString(versionConfig.need_validcode), this);
            }
            // An empty or missing advert list hides the strip instead of showing an empty
            // carousel.
            if (versionConfig.getAds() != null && versionConfig.getAds().size() > 0) {

                advWidget.setVisibility(View.VISIBLE);
                advWidget.setAdvertDatas(versionConfig.getAds(), advWidth, advHeight);
            } else {
                advWidget.setVisibility(View.GONE);
            }
            createModuleView(versionConfig.getBundles());
        }
        upd.dismiss();
        mRefreshableView.finishRefresh();
        // 开始执行推送消息
        if (receivePushNotice != null) {
            baseLinkOnClick(receivePushNotice);
            // 置空
            receivePushNotice = null;
        }

    }

    /**
     * Copies config fields into the GlobalParam singleton; the float amounts are stored as strings
     * by Float.toString, e.g. 5f becomes "5.0".
     */
    private void saveShippingFeeInfo(VersionConfig pVersionConfig) {
        if (pVersionConfig != null) {
            GlobalParam gb = GlobalParam.getInstace();
            gb.setUpDate(pVersionConfig.date);// 更新日期
            gb.setAbout(pVersionConfig.about);// 关于
            gb.setIsExpercenNotes(pVersionConfig.notice);// 体验区提示
            gb.setShippingLimitAmount(Float
                    .toString(pVersionConfig.shipping_limit_amount));// 配送范围额度
            gb.setShippingFee(Float.toString(pVersionConfig.shipping_fee));// 配送费用
            gb.setShippingLimitNotes(pVersionConfig.shipping_limit_notice);// 配送提示
        }
    }

    private final class LoadPlatHomeDataTask extends
            AsyncTask<String, Void, VersionConfig> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected VersionConfig doInBackground(String... params) { // pid ver area
            // Runs off the main thread with params in the order id, version, area; onPostExecute
            // then passes the result, possibly null, to onFinishLoadPlatHomeData on the main
            // thread.
            VersionConfig versionConfig = DataService.getAppConfig(params[0],
                    params[1], params[2], PlatHomeActivity.this);

            return versionConfig;
        }

        @Override
        protected void onPostExecute(VersionConfig result) {
            onFinishLoadPlatHomeData(result);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The ids are refreshed for any result, but only request code 1, used by both login
        // launches, reloads the data and the area label.
        userid = ((JETApplication) getApplication()).getUserId_2(); // 当前用户的id
        areaid = ((JETApplication) getApplication()).getAreaId(); // 当前用户所选择的小区
        if (requestCode == 1) {
            upd.show();
            loadPlatHomeData();
            tvCurSelectArea.setText(((JETApplication) getApplication())
                    .getAreaName());
        }
    }

    private void updateProgressBar(String packname, int value) {
        ProgressBar pb = progBarMap.get(packname);
        if (pb != null) {
            pb.setProgress(value);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                // For example, a press at 10000 ms followed by one at 11500 ms is 1500 ms apart,
                // below 2000, so the app exits; a second press at 12500 ms would instead show the
                // toast again and restart the window.
                long currentTime = System.currentTimeMillis();
                if ((currentTime - touchTime) >= waitTime) {
                    Toast.makeText(PlatHomeActivity.this, "再按一次退出家e通", Toast.LENGTH_SHORT).show();
                    touchTime = currentTime;
                } else {
                    this.finish();
                    // finish alone would leave the process alive; System.exit ends it right after.
                    System.exit(0);
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @desc 下拉刷新请求
     * @param view
     */
    @Override
    public void onRefresh(NLPullRefreshView view) {
        // Reuses the startup load; the dialog is not shown here because the pull header already
        // shows progress.
        loadPlatHomeData();
    }

    private MessageReceiver mMessageReceiver;

    /**
     * Listens at high priority for the push message action; must be called only once per onCreate,
     * since onDestroy unregisters just the receiver held in mMessageReceiver.
     */
    public void registerMessageReceiver() { //注册消息通道
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.garvalin.mobilejet.push.MESSAGE_RECEIVED_ACTION");
        registerReceiver(mMessageReceiver, filter);
    }
}
