/*
 * Shows a three-wheel picker (city, district, community) in a dialog, fills it from data fetched
 * on worker threads, and saves the chosen community before opening PlatHomeActivity. Unless the
 * switchArea extra is set, a saved area id skips the picker entirely; otherwise a greeting fetch
 * and a location lookup start. The location result decides whether only the located city's
 * districts are fetched or the whole province/city tree first. Replies land on main-thread
 * handlers that fill the wheels through shared fields: the flattened city lists, currCityRegion
 * and the three wheel indexes. A community whose id is "-1" opens a pre-registration form instead
 * of being saved.
 */
package com.garvalin.mobilejet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.garvalin.mobilejet.R;
import com.garvalin.mobilejet.bean.CityInfo;
import com.garvalin.mobilejet.bean.ExperienceUser;
import com.garvalin.mobilejet.bean.Region;
import com.garvalin.mobilejet.rycg.service.GlobalParam;
import com.garvalin.mobilejet.service.DataService;
import com.garvalin.mobilejet.utils.StringUtils;
import com.garvalin.mobilejet.widget.adapters.AbstractWheelTextAdapter;
import com.garvalin.mobilejet.widget.adapters.ArrayWheelAdapter;
import com.garvalin.mobilejet.widget.dialog.UnLimitProgressDialog;
import com.garvalin.mobilejet.widget.wheel.OnWheelChangedListener;
import com.garvalin.mobilejet.widget.wheel.OnWheelScrollListener;
import com.garvalin.mobilejet.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 片区选择界面
 */
public class AreaSelectActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Spinner created first in onCreate and shown while the first data fetch runs; districthandler
     * dismisses it on any reply.
     */
    private UnLimitProgressDialog limitProgressDialog;
    /**
     * Exit confirmation built once in createAreaSelectDlg and shown when Back is pressed in the
     * picker dialog. Confirming finishes the activity.
     */
    private AlertDialog.Builder exitbulid;
    /**
     * Default shared preferences. area_id is read in onCreate; area_id, area_name, district and
     * cityname are written when an area is chosen.
     */
    private SharedPreferences preferences;

    // 省市区 wheelview 控件
    private View areaSelectDlgthView;
    /**
     * District wheel. It is refilled each time the current city's district list is known.
     */
    private WheelView wheelArea;
    private WheelView wheelCity;
    /**
     * Community wheel for the district currently selected on wheelArea.
     */
    private WheelView wheelCommuty;
    private Button btnOk;
    /**
     * Filled by handler with the fetched greeting, or with a fixed fallback text.
     */
    private TextView tvGreeting;
    /**
     * Shows the name of the community currently picked; the wheel listeners and the loaders keep
     * it in step with cname.
     */
    private TextView plotname;
    /**
     * Location client shared through the application object, taken in openBDLbs.
     */
    private LocationClient mLocationClient;

    /**
     * Dialog holding the wheels; districthandler shows it when the first reply arrives.
     */
    private Dialog dlgAreaSelect;
    /**
     * Longitude and latitude are kept as strings from the location result and sent with a
     * pre-registration; they stay null when location fails.
     */
    private String longitude;
    private String latitude;
    /**
     * City in use. It comes from saved preferences on a switch, from the location result, or from
     * the city wheel. getSupportAreaData asks for this city, and districthandler drops district
     * replies for any other city.
     */
    private String cityName;
    /**
     * Community name last shown. It is saved as area_name and sent along with the pre-registration
     * result.
     */
    private String cname;

    /**
     * Counts location callbacks. A null location ends the lookup only from the second callback on.
     */
    private int localTimes;
    /**
     * Set when the location lookup concludes, so the listener calls onFinishBDLbs only once.
     */
    private boolean lbsFinished;
    /**
     * Result of validating the pre-registration form. It gates the submit thread.
     */
    private boolean flag;
    /**
     * Area id saved by an earlier selection; null or empty means none.
     */
    private String areaId;

    /**
     * Index into both cityNameLst and supportAllCityRegionLst, which share positions.
     */
    private int wheelCityIndex = 0; // 当前城市index
    /**
     * Index into currCityRegion's district list.
     */
    private int wheelAreaIndex = 0;
    /**
     * Index into the community list of the district at wheelAreaIndex.
     */
    private int wheelCommutyIndex = 0;

    // 保存后台返回支持的省份城市名字，和city相关联
    private List<String> cityNameLst;
    // 保存后台返回的市区下的地区信息，和area相关联
    private Region currCityRegion;
    // 保存所有支持的城市信息
    private List<Region> supportAllCityRegionLst;

    /**
     * Set only when the location result carried a city. When it is null, the default wheel
     * positions are 0.
     */
    private CityInfo cityInfo;
    /**
     * Name of the selected district. It is saved as "district" and prefixes the pre-registration
     * address.
     */
    private String districtName;

    /**
     * True while the city or area wheel is being dragged. The area change listener then skips
     * refilling communities, and onScrollingFinished refills them once instead.
     */
    private boolean scrolling = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any branch, because the handlers dismiss it whichever path started the
        // fetches.
        limitProgressDialog = new UnLimitProgressDialog(this);
        setContentView(R.layout.areaselect_activity);
        // The dialog and its views must exist before any fetch, since the handlers write into
        // them.
        createAreaSelectDlg();
        Intent intentData = getIntent();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        areaId = preferences.getString("area_id", null);

        // With switchArea the picker is shown even if an area is saved. It starts from the saved
        // city name, which a successful location result replaces.
        boolean swtichArea = intentData.getBooleanExtra("switchArea", false);
        if (swtichArea) {
            limitProgressDialog.show();
            this.cityName = preferences.getString("cityname", null);
            getWelcomeData();
            openBDLbs();
        } else if (areaId == null || "".equals(areaId)) {
            limitProgressDialog.show();
            getWelcomeData();
            openBDLbs();
        } else {
            Intent intent = new Intent(AreaSelectActivity.this, PlatHomeActivity.class);
            intent.putExtra("area_id", areaId);
            startActivity(intent);
            finish();
        }
    }

    private void createAreaSelectDlg() {

        // Both buttons dismiss the alert. Only the positive one also closes the activity; the
        // negative listener adds nothing.
        exitbulid = new AlertDialog.Builder(this);
        exitbulid.setTitle("温馨提示");
        exitbulid.setMessage("是否要退出家e通?");
        exitbulid.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        exitbulid.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        areaSelectDlgthView = LayoutInflater.from(this).inflate(R.layout.areaselect_dialog, null);
        // 背景完全透明
        areaSelectDlgthView.getBackground().setAlpha(0);
        // The picker dialog uses the app's Dialog style. The Back handling below and the
        // outside-touch setting leave OK or the exit confirmation as the only ways out.
        dlgAreaSelect = new Dialog(this, R.style.Dialog);
        dlgAreaSelect.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back asks once, on its first key-down (not on auto-repeats or the key-up), and is
                // consumed so that the dialog is not cancelled. Other keys are left to the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    exitbulid.show();
                }

                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // Touching outside must not close the picker, or the user would be left on an empty
        // activity.
        dlgAreaSelect.setCanceledOnTouchOutside(false);
        dlgAreaSelect.setContentView(areaSelectDlgthView);
        tvGreeting = (TextView) areaSelectDlgthView.findViewById(R.id.tv_greeting);
        plotname = (TextView) areaSelectDlgthView.findViewById(R.id.tv_commty_name);

        wheelCity = (WheelView) areaSelectDlgthView.findViewById(R.id.wheel_city);
        wheelArea = (WheelView) areaSelectDlgthView.findViewById(R.id.wheel_area);
        wheelCommuty = (WheelView) areaSelectDlgthView.findViewById(R.id.wheel_gommuty);
        btnOk = (Button) areaSelectDlgthView.findViewById(R.id.btn_ok);
        // City and district wheels show 3 rows; the community wheel shows 5.
        wheelCity.setVisibleItems(3);
        wheelCity.setWheelBackground(R.drawable.areaselect_city);
        wheelCity.setDrawingCacheBackgroundColor(R.color.transparent);

        wheelArea.setVisibleItems(3);
        wheelArea.setWheelBackground(R.drawable.areaselect_city);
        wheelArea.setDrawingCacheBackgroundColor(R.color.transparent);

        wheelCommuty.setVisibleItems(5);
        wheelCommuty.setWheelBackground(R.drawable.areaselect_city);

        wheelCity.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // During a drag this only records the index and the matching name. Reloading
                // districts waits for onScrollingFinished. The size check covers changes that
                // happen before cityNameLst is loaded.
                wheelCityIndex = newValue;
                if (cityNameLst != null && cityNameLst.size() > wheelCityIndex) {
                    cityName = cityNameLst.get(wheelCityIndex);
                }
            }
        });
        wheelArea.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Outside a drag, for example from setCurrentItem, communities are refilled right
                // away. During a drag that is left to onScrollingFinished. The label then shows
                // the district's first community, or "无" when the district has none.
                wheelAreaIndex = newValue;
                if (!scrolling) {
                    updateCommutyWheelForAreaCheck(newValue);
                }
                if (currCityRegion != null
                        && currCityRegion.getSubRegionLst() != null
                        && currCityRegion.getSubRegionLst().size() > newValue
                        && currCityRegion.getSubRegionLst().get(wheelAreaIndex) != null) {
                    districtName = currCityRegion.getSubRegionLst().get(
                            wheelAreaIndex).getName();
                    if (currCityRegion.getSubRegionLst().get(wheelAreaIndex).getSubRegionLst() != null
                            && currCityRegion.getSubRegionLst().get(wheelAreaIndex).getSubRegionLst().size() > 0) {
                        cname = currCityRegion.getSubRegionLst().get(wheelAreaIndex).getSubRegionLst().get(0).getName();
                    } else {
                        cname = "无";
                    }
                    if (cname != null) {
                        plotname.setText(cname);
                    }
                }

            }
        });
        wheelCommuty.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Records the picked community and shows its name. currCityRegion is set before
                // this wheel ever gets items, because only updateCommutyWheelForAreaCheck fills
                // it, and that method needs currCityRegion.
                wheelCommutyIndex = newValue;
                if (currCityRegion.getSubRegionLst() != null
                        && currCityRegion.getSubRegionLst().size() > wheelAreaIndex
                        && currCityRegion.getSubRegionLst().get(wheelAreaIndex) != null
                        && currCityRegion.getSubRegionLst().get(wheelAreaIndex).getSubRegionLst() != null
                        && currCityRegion.getSubRegionLst().get(wheelAreaIndex).getSubRegionLst().size() > wheelCommutyIndex) {
                    Region commuty = currCityRegion.getSubRegionLst()
                            .get(wheelAreaIndex).getSubRegionLst().get(wheelCommutyIndex);
                    if (commuty != null) {
                        cname = commuty.getName();
                        if (cname != null)
                            plotname.setText(cname);
                    }

                }
            }
        });

        wheelCity.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // After a city drag, currCityRegion switches to the chosen city's entry. If that
                // city's districts are not loaded yet, they are fetched; meanwhile the refills
                // below empty the district and community wheels until the reply arrives. Example:
                // stopping on index 2 with an empty district list triggers a fetch for
                // cityNameLst[2].
                scrolling = false;
                if (supportAllCityRegionLst != null && supportAllCityRegionLst.size() > wheelCityIndex) {
                    currCityRegion = supportAllCityRegionLst.get(wheelCityIndex);
                    if (currCityRegion != null
                            && (currCityRegion.getSubRegionLst() == null || currCityRegion.getSubRegionLst().size() == 0)) {
                        getSupportAreaData();
                    }
                }
                updateAreaWheelForCityCheck(wheelCity.getCurrentItem());
                updateCommutyWheelForAreaCheck(wheelArea.getCurrentItem());
            }
        });

        wheelArea.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Refills the community wheel once for the district the drag stopped on, since the
                // change listener skipped refills during the drag.
                scrolling = false;
                updateCommutyWheelForAreaCheck(wheelArea.getCurrentItem());
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    // Walks city, then district at wheelAreaIndex, then community at
                    // wheelCommutyIndex. If any level is missing, for example districts still
                    // loading, control falls through to the toast.
                    String areadId;
                    if (currCityRegion != null && currCityRegion.getSubRegionLst() != null
                            && currCityRegion.getSubRegionLst().size() > wheelAreaIndex) {
                        Region areaRegion = currCityRegion.getSubRegionLst().get(wheelAreaIndex);
                        if (areaRegion != null && areaRegion.getSubRegionLst() != null && areaRegion.getSubRegionLst().size() > wheelCommutyIndex) {
                            Region commutyRegion = areaRegion.getSubRegionLst().get(wheelCommutyIndex);
                            if (commutyRegion != null) {
                                districtName = areaRegion.getName();
                                areadId = commutyRegion.getId();
                                cname = commutyRegion.getName();

                                plotname.setText(cname);
                                // Id "-1" marks a community that is not yet opened. Nothing is
                                // saved; the pre-registration form opens and the picker stays up.
                                if ("-1".equals(areadId)) {
                                    showPreRegistrationForm(exitbulid);
                                    return;
                                } else {
                                    // 选择已开通的小区时，清空原先登录保存的UserId
                                    GlobalParam instace = GlobalParam.getInstace();
                                    instace.setUserId("", AreaSelectActivity.this);
                                }
                                Intent intent = new Intent(
                                        AreaSelectActivity.this,
                                        PlatHomeActivity.class);
                                intent.putExtra("area_id", areadId);
                                // The prefs are committed before the home screen starts. The next
                                // launch then finds area_id in onCreate and skips the picker.
                                preferences.edit().putString("area_id", areadId)
                                        .putString("area_name", cname)
                                        .putString("district", districtName)
                                        .putString("cityname", cityName)
                                        .commit();
                                startActivity(intent);
                                finish();
                                return;
                            }
                        }
                    }
                    // Reached only when the selection could not be resolved to a community.
                    Toast.makeText(getApplicationContext(), "请选择正确的片区", 300).show();
                }
        });
    }

    /**
     * Required by the implemented listener interface; does nothing here.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
    /**
     * Receives the pre-registration reply on the main thread. Only a non-empty userid that parses
     * to a negative integer is acted on: it becomes the global user id along with its notice, area
     * "-1" is saved and the home screen opens. Example: "-15" proceeds, "12" does nothing. A
     * userid that is not an integer makes parseInt throw.
     */
    private Handler experienceHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            ExperienceUser stExperienceUser = (ExperienceUser) msg.obj;
            if (stExperienceUser != null && stExperienceUser.getUserid() != null && !"".equals(stExperienceUser.getUserid())) {
                int iExperienceUser = Integer.parseInt(stExperienceUser.getUserid());
                if (iExperienceUser < 0) {
                    GlobalParam instace = GlobalParam.getInstace();
                    instace.setUserId(stExperienceUser.getUserid(), AreaSelectActivity.this);
                    instace.setIsExpercenNotes(stExperienceUser.getNotice());

                    // area_id 为 -1 的时候表示未开通的片区
                    Intent intent = new Intent(
                            AreaSelectActivity.this,
                            PlatHomeActivity.class);
                    intent.putExtra("area_id", "-1");
                    // Unlike the OK path, cityname is not rewritten here, so any earlier saved
                    // city stays.
                    preferences.edit().putString("area_id", "-1")
                            .putString("area_name", cname)
                            .putString("district", districtName)
                            .commit();
                    startActivity(intent);
                    finish();
                }
            }
        }
    };

    Handler districthandler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            // Any reply, including an empty one, dismisses the spinner and shows the selection
            // dialog, unless the activity is finishing. what == 0 carries the province/city tree,
            // and what == 1 carries the districts of the city named in its data; a reply for a
            // city the user has since scrolled away from is dropped (scrolling back fetches again).
            if (isFinishing()) {
                return;
            }
            // show() is harmless on later replies; the dialog just stays up.
            limitProgressDialog.dismiss();
            dlgAreaSelect.show();

            if (msg.what == 0) {
                // Tree reply: provinces, each holding its cities, possibly null.
                List<Region> supportCityRegions = (List<Region>) msg.obj;
                onFinishLoadSupportProvCity(supportCityRegions);
            } else if (msg.what == 1) {
                if (cityName != null && !cityName.equals(msg.getData().getString("city"))) {
                    return;
                }
                @SuppressWarnings("unchecked")
                List<Region> supportCityAreas = (List<Region>) msg.obj;
                // An empty or null reply still falls through, so the wheels are emptied rather
                // than left showing another city's data.
                if (supportCityAreas == null || supportCityAreas.size() == 0) {
                    Toast.makeText(AreaSelectActivity.this, "获取数据失败 请联系客服 4001234567！", 300).show();
                }
                // After the check above, the field cityName is the requested city, or null.
                onFinishLoadSupportCityArea(cityName, supportCityAreas);
            }
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String greet = (String) msg.obj;
            // A null or empty greeting falls back to the built-in welcome text.
            if (greet == null || "".equals(greet)) {
                tvGreeting.setText("家e通欢迎您");
            } else {
                tvGreeting.setText(greet);
            }
        }
    };

    /**
     * 获取cityName 下的区
     */
    private void getSupportAreaData() {
        // The network call runs off the main thread. Only the handler touches views, so the result
        // is posted to districthandler with what == 1 and the city it was asked for.
        final String city = cityName;
        new Thread(new Runnable() {
            public void run() {
                List<Region> supportCityRegions = DataService.getDistrictInfo(city, null, "1", "0", AreaSelectActivity.this);
                Message message = districthandler.obtainMessage();
                message.obj = supportCityRegions;
                message.what = 1;
                // The city tag is what districthandler compares against cityName to discard stale
                // replies.
                message.getData().putString("city", city);
                districthandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 获取支持的省市区
     */
    private void getSupportProvCity() {
        // Fetches the full province/city tree without a city filter. The reply is tagged what == 0
        // and flattened by onFinishLoadSupportProvCity.
        new Thread(new Runnable() {
            public void run() {
                List<Region> supportCityRegions = DataService.getDistrictInfo(
                        null, "0", "1", "0", AreaSelectActivity.this);
                Message message = districthandler.obtainMessage();
                message.obj = supportCityRegions;
                message.what = 0;
                districthandler.sendMessage(message);
            }
        }).start();
    }

    private void getWelcomeData() {
        // The greeting comes in off the main thread; handler copes with a null result.
        new Thread(new Runnable() {
            public void run() {
                String greeting = DataService.getGreetings("3",
                        GlobalParam.version, AreaSelectActivity.this);
                Message message = handler.obtainMessage();
                message.obj = greeting;
                handler.sendMessage(message);
            }
        }).start();
    }

    private void onFinishBDLbs() {
        // With a located city, only that city's districts are fetched. The city wheel and
        // supportAllCityRegionLst stay empty, so onFinishLoadSupportCityArea builds a standalone
        // currCityRegion. Without a location, the whole tree is fetched instead.
        if (cityInfo != null) {
            longitude = cityInfo.getLongitude();
            latitude = cityInfo.getLatitude();
            cityName = cityInfo.getCity();
            // An empty city name is not saved, but the district fetch still runs with it.
            if (cityName != null && !"".equals(cityName)) {
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString("cityname", cityName).commit();
            }
            getSupportAreaData();
        } else {
            getSupportProvCity();
        }
    }

    /**
     * 获取所有支持省的所有市
     *
     * @param supportProvCity
     */
    private void onFinishLoadSupportProvCity(List<Region> supportProvCity) {
        // Each call restarts the city position at 0 and clears the flattened region list before it
        // is rebuilt.
        wheelCity.setVisibility(View.VISIBLE);
        wheelCityIndex = 0;

        if (cityNameLst == null) {
            cityNameLst = new ArrayList<String>();
        }
        if (supportAllCityRegionLst == null) {
            supportAllCityRegionLst = new ArrayList<Region>();
        }

        supportAllCityRegionLst.clear();

        // Cities of every province are appended in order, names and regions side by side, so one
        // index works for both lists. Example: provinces A[c1,c2], B[], C[c3] give [c1,c2,c3], and
        // index 2 is c3.
        if (supportProvCity != null && supportProvCity.size() > 0) {
            int provSize = supportProvCity.size();
            cityNameLst.clear();
            for (int i = 0; i < provSize; i++) {
                Region prov = supportProvCity.get(i);
                List<Region> cityRegionLst = prov.getSubRegionLst();
                if (cityRegionLst != null && cityRegionLst.size() > 0) {
                    // 存储所有省下的城市信息
                    supportAllCityRegionLst.addAll(prov.getSubRegionLst());
                    int citySize = cityRegionLst.size();
                    for (int j = 0; j < citySize; j++) {
                        cityNameLst.add(cityRegionLst.get(j).getName());
                    }
                }
            }
        }

        if (cityNameLst != null && cityNameLst.size() > 0) {
            String tmpCities[] = new String[cityNameLst.size()];
            cityNameLst.toArray(tmpCities);
            wheelCity.setViewAdapter(new CountryAdapter(this, tmpCities));

            // 定位成功时选中定位到的城市
            if (cityInfo != null) {
                // When cityInfo is set, the wheel starts on the city matching its name exactly,
                // falling back to 0.
                wheelCityIndex = findNameIdxByName(cityInfo.getCity(), cityNameLst);
            }
            wheelCity.setCurrentItem(wheelCityIndex);

            // -> 获取城市下的地区信息
            cityName = cityNameLst.get(wheelCityIndex);
            if (supportAllCityRegionLst != null) {
                if (supportAllCityRegionLst.get(wheelCityIndex) != null
                        && supportAllCityRegionLst.get(wheelCityIndex).getSubRegionLst() != null
                        && supportAllCityRegionLst.get(wheelCityIndex).getSubRegionLst().size() != 0) {
                    updateAreaWheelForCityCheck(wheelCity.getCurrentItem());
                } else {
                    getSupportAreaData();
                }
            }

        } else {
            // No cities at all: the city wheel gets an empty adapter.
            wheelCity.setViewAdapter(new CountryAdapter(this, null));
        }
    }

    private void onFinishLoadSupportCityArea(String cityName,
                                             List<Region> supportCityAreas) {

        // Without the flattened list (the location path), districts hang off a standalone
        // currCityRegion named after the city. Otherwise they are attached to the matching city
        // entry, which becomes current, so scrolling back to that city later finds them loaded and
        // skips the fetch. findCityIdxByName falls back to entry 0 on a miss.
        if (supportAllCityRegionLst == null) {
            if (currCityRegion == null) {
                currCityRegion = new Region();
                currCityRegion.setName(cityName);
                currCityRegion.setSubRegionLst(supportCityAreas);
            } else {
                currCityRegion.setName(cityName);
                currCityRegion.setSubRegionLst(supportCityAreas);
            }
        } else {
            int idx = findCityIdxByName(cityName);
            if (supportAllCityRegionLst.size() > idx) {
                Region cityRegion = supportAllCityRegionLst.get(idx);
                if (cityRegion != null) {
                    cityRegion.setSubRegionLst(supportCityAreas);
                    currCityRegion = cityRegion;
                }
            }
        }

        if (currCityRegion != null) {
            // getNamesFromDistrict gives an empty list for null input, which becomes an empty
            // wheel.
            List<String> areas = getNamesFromDistrict(supportCityAreas);
            if (areas.size() == 0) {
                wheelArea.setViewAdapter(new CountryAdapter(this, null));
            } else {
                String[] tmpAreas = new String[areas.size()];
                areas.toArray(tmpAreas);
                wheelArea.setViewAdapter(new CountryAdapter(this, tmpAreas));
            }

            wheelAreaIndex = 0;
            if (supportCityAreas != null
                    && supportCityAreas.size() >= 0) {
                if (cityInfo != null) {
                    // The located district is selected by exact name, else 0. Example: if the
                    // located district is fourth in the list, wheelAreaIndex becomes 3.
                    wheelAreaIndex = findNameIdxByName(cityInfo.getDistrict(), areas);
                }
                wheelArea.setCurrentItem(wheelAreaIndex);


                // Shows the community at the current community index for the chosen district and
                // records the district name.
                if (currCityRegion.getSubRegionLst() != null && (currCityRegion.getSubRegionLst().size() > 0)) {
                    List<Region> areaRegionLst = currCityRegion.getSubRegionLst();
                    if (areaRegionLst.get(wheelAreaIndex) != null && areaRegionLst.get(wheelAreaIndex).getSubRegionLst() != null) {
                        List<Region> commutyRegionLst = areaRegionLst.get(wheelAreaIndex).getSubRegionLst();
                        if (commutyRegionLst != null && commutyRegionLst.size() > wheelCommutyIndex) {
                            plotname.setText(commutyRegionLst.get(wheelCommutyIndex).getName());
                        }
                        districtName = areaRegionLst.get(wheelAreaIndex).getName();
                    }
                }
            }
        }
        // Refills communities for the chosen district. This resets the community wheel to item 0
        // and overwrites cname and the label with the first community.
        updateCommutyWheelForAreaCheck(wheelAreaIndex);
    }

    /**
     * Returns a new list in the same order as the input, empty for null or empty input, so callers
     * can test its size without a null check.
     */
    private List<String> getNamesFromDistrict(List<Region> districtInfoLst) {
        List<String> areas;
        if (districtInfoLst == null
                || districtInfoLst.size() == 0) {
            areas = new ArrayList<String>();
        } else {
            int size = districtInfoLst.size();
            areas = new ArrayList<String>(size);
            for (int i = 0; i < districtInfoLst.size(); i++) {
                areas.add(districtInfoLst.get(i).getName());
            }
        }
        return areas;
    }

    /**
     * 根据city 获取在 cityNameLst 中的 index
     *
     * @param cityName
     * @return
     */
    private int findCityIdxByName(String cityName) {
        // Exact, case-sensitive match that returns the first hit. A null or blank name, a missing
        // list or a miss all return 0, so 0 cannot tell a first-place hit from no match.
        if (cityName == null || "".equals(cityName.trim()) || cityNameLst == null || cityNameLst.size() == 0) {
            return 0;
        }
        int size = cityNameLst.size();
        for (int i = 0; i < size; i++) {
            if (cityName.equals(cityNameLst.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 根据name 获取在 names 集合中对应的 index
     *
     * @param name
     * @param names
     * @return
     */
    private int findNameIdxByName(String name, List<String> names) {
        // Same rules as findCityIdxByName, over any list: first exact match, otherwise 0.
        if (name == null || "".equals(name.trim()) || names == null || names.size() == 0) {
            return 0;
        }

        int len = names.size();
        for (int i = 0; i < len; i++) {
            if (name.equals(names.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The district wheel is filled from currCityRegion and reset to its first item. With no
     * districts, both the district and community wheels are emptied so no stale community stays
     * selectable.
     */
    private void updateAreaWheelForCityCheck(int index) {
        if (currCityRegion != null && currCityRegion.getSubRegionLst() != null && currCityRegion.getSubRegionLst().size() != 0) {
            List<Region> districtInfoLst = currCityRegion.getSubRegionLst();
            int len = districtInfoLst.size();
            String areas[] = new String[len];
            for (int i = 0; i < len; i++) {
                areas[i] = districtInfoLst.get(i).getName();
            }
            wheelArea.setViewAdapter(new CountryAdapter(this, areas));
            wheelArea.setCurrentItem(0);
        } else {
            wheelArea.setViewAdapter(new CountryAdapter(this, null));
            // 地区为空的时候，清空小区
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, new String[] {});
            adapter.setTextSize(20);
            adapter.setTextColor(getResources().getColor(R.color.text_color_333));
            wheelCommuty.setViewAdapter(adapter);
        }
    }

    /**
     * index must lie within currCityRegion's district list. With communities present, the wheel is
     * filled, set to the first one, and districtName, cname and the label are updated. Otherwise
     * the wheel is only emptied and the recorded names stay as they were.
     */
    private void updateCommutyWheelForAreaCheck(int index) {

        if (currCityRegion != null && currCityRegion.getSubRegionLst() != null && currCityRegion.getSubRegionLst().size() != 0 &&
                currCityRegion.getSubRegionLst().get(index) != null && currCityRegion.getSubRegionLst().get(index).getSubRegionLst() != null && currCityRegion.getSubRegionLst().get(index).getSubRegionLst().size() != 0) {
            Region areaRegion = currCityRegion.getSubRegionLst().get(index);
            List<Region> commutyRegionLst = areaRegion.getSubRegionLst();
            int size = commutyRegionLst.size();
            String commutyStr[] = new String[size];
            for (int i = 0; i < size; i++) {
                commutyStr[i] = commutyRegionLst.get(i).getName();
            }
            // The same text size and color as the empty-wheel adapters, so both states look alike.
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, commutyStr);
            adapter.setTextSize(20);
            adapter.setTextColor(getResources().getColor(R.color.text_color_333));
            wheelCommuty.setViewAdapter(adapter);
            wheelCommuty.setCurrentItem(0);

            districtName = areaRegion.getName();
            cname = commutyStr[0];
            if (cname != null) {
                plotname.setText(cname);
            }
        } else {
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, new String[] {});
            adapter.setTextSize(20);
            adapter.setTextColor(getResources().getColor(R.color.text_color_333));
            wheelCommuty.setViewAdapter(adapter);
        }
    }

    /**
     * Collects details for a community that is not yet opened. The community name is required; the
     * phone is optional but must pass StringUtils.checkIsNumber when given. The parameter is not
     * read in the body shown.
     */
    public void showPreRegistrationForm(
            android.app.AlertDialog.Builder exitbulid) {
        View experienceview = LayoutInflater.from(this).inflate(
                R.layout.experience_include_layout, null);
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(experienceview);
        dialog.show();

        final EditText areaname = (EditText) experienceview
                .findViewById(R.id.et_plot_name);
        final EditText username = (EditText) experienceview
                .findViewById(R.id.et_name);
        final EditText phone = (EditText) experienceview
                .findViewById(R.id.et_phone);

        Button button = (Button) experienceview.findViewById(R.id.btn_submit);
        ImageView bView = (ImageView) experienceview
                .findViewById(R.id.btn_cancel);
        bView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // flag starts true on each submit and ends false when the name is empty or the
                // phone fails the check. An empty phone skips the check, so flag stays true.
                flag = true;
                final String areanameText = areaname.getText().toString();
                final String usernametext = username.getText().toString();
                final String phonetext = phone.getText()
                        .toString();

                if (areanameText == null || "".equals(areanameText)) {
                    Toast.makeText(AreaSelectActivity.this, "小区不能为空", 300)
                            .show();
                    flag = false;
                } else {
                    // The address is the selected district name followed by the typed name.
                    // Example: district "D" and input "Garden" give "DGarden".
                    final String address = districtName
                            + areanameText;
                    if (phonetext != null && !"".equals(phonetext)) {
                        flag = StringUtils.checkIsNumber(phonetext);
                        if (!flag) {
                            Toast.makeText(AreaSelectActivity.this, "请输入正确的电话号码",
                                    300).show();
                            return;
                        }
                    }
                    if (flag) {
                        // The request runs off the main thread with coordinates, phone, name and
                        // the Wi-Fi MAC. experienceHandler decides what happens with the reply.
                        new Thread(new Runnable() {
                            public void run() {
                                ExperienceUser stExperienceUser = DataService.experienceLogin(address, longitude, latitude, phonetext, usernametext, getWiFiMac(), AreaSelectActivity.this);
                                Message message = experienceHandler.obtainMessage();
                                message.obj = stExperienceUser;
                                experienceHandler.sendMessage(message);
                            }
                        }).start();
                    }
                }
            }
        });

    }
    /**
     * Reads the MAC from the current Wi-Fi connection info through WifiManager. It is only used in
     * the pre-registration request.
     */
    private String getWiFiMac() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String wifiMac = info.getMacAddress();
        return wifiMac;
    }

    /**
     * Text-only wheel adapter over a fixed array. A null array becomes an empty one, so
     * getItemsCount returns 0 instead of failing.
     */
    private class CountryAdapter extends AbstractWheelTextAdapter {
        private String areas[];

        protected CountryAdapter(Context context, String[] areas) {
            super(context, R.layout.areaselect_wheel_item, NO_RESOURCE);
            setItemTextResource(R.id.wheel_item_name);
            if (areas == null) {
                this.areas = new String[] {};
            } else {
                this.areas = areas;
            }
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            // Each row layout has an image view. It is hidden so rows show only the name.
            ImageView img = (ImageView) view.findViewById(R.id.wheel_item_img);
            img.setVisibility(View.GONE);
            return view;
        }

        @Override
        public int getItemsCount() {
            return areas.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // index must be below getItemsCount.
            return areas[index];
        }
    }

    /**
     * Required by View.OnClickListener; the activity's own click callback does nothing.
     */
    @Override
    public void onClick(View v) {

    }

    public void openBDLbs() {
        // The shared client is started only after the listener is registered, so the first result
        // is not missed.
        mLocationClient = ((JETApplication) getApplication()).mLocationClient;
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null location is ignored the first time. From the second callback on it ends
                // the lookup with cityInfo null, which leads to the full tree fetch. Example: null
                // then null ends without a location; null then a fix uses the fix.
                localTimes++;
                if (location == null) {
                    if (localTimes >= 2 && !lbsFinished) {
                        lbsFinished = true;
                        mLocationClient.stop();
                        onFinishBDLbs();
                    }
                } else {
                    if (!lbsFinished) {
                        lbsFinished = true;
                        // A fix without a city leaves cityInfo null, so it is handled like a
                        // failed lookup.
                        if (location.getCity() != null) {
                            cityInfo = new CityInfo();
                            cityInfo.setCity(location.getCity());
                            cityInfo.setDistrict(location.getDistrict());
                            // Coordinates become strings by concatenation with an empty string.
                            cityInfo.setLongitude(location.getLongitude() + "");
                            cityInfo.setLatitude(location.getLatitude() + "");
                        }
                        // The client is stopped so no further callbacks arrive once the lookup has
                        // concluded.
                        mLocationClient.stop();
                        onFinishBDLbs();
                    }
                }
            }
        });
        mLocationClient.start();
    }
}
