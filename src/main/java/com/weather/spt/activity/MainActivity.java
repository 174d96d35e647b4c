/*
 * Runs the app's main screen: a pager with one weather page per area, a side drawer, a sliding
 * panel and a circular menu. On first open, onCreate shows an agreement dialog and then a
 * permission dialog, and only the second one calls initPage. initPage inflates the layout, binds
 * the views, then builds cityList: the located area at index 0, then the home and school areas
 * rebuilt from prefs, then the user's other cities. It also starts location, push registration and
 * an update check. Location fixes, presenter and DB callbacks, the bound CityManageService and
 * EventBus events all rewrite cityList and hand it to WeatherAdapter. The circle menu's centre
 * shows the current page's stop-class signal and cycles its background frames.
 */
package com.weather.spt.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvevio.tingkeling.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.weather.spt.adapter.WeatherAdapter;
import com.weather.spt.app.AppState;
import com.weather.spt.app.WeatherApplication;
import com.weather.spt.bean.ChildrenBean;
import com.weather.spt.bean.HomeBean;
import com.weather.spt.bean.LocationCodeBean;
import com.weather.spt.bean.LogsBean;
import com.weather.spt.bean.UpdateInfo;
import com.weather.spt.bean.UserBean;
import com.weather.spt.bean.UserHomeAndChildSchool;
import com.weather.spt.bean.WeatherBean;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.common.SessionState;
import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.db.Area;
import com.weather.spt.db.OperationDB;
import com.weather.spt.event.CircleMenuEvent;
import com.weather.spt.event.CloseEvent;
import com.weather.spt.event.MessageEvent;
import com.weather.spt.event.AlphaEvent;
import com.weather.spt.event.StateEvent;
import com.weather.spt.event.RefreshEvent;
import com.weather.spt.event.SchoolChangeEvent;
import com.weather.spt.event.SwitchEvent;
import com.weather.spt.event.TkCodeEvent;
import com.weather.spt.fragment.HomeWeatherFragment3;
import com.weather.spt.graytest.GrayTestActivity;
import com.weather.spt.presenter.AddHomePresenter;
import com.weather.spt.presenter.LocationPresenter;
import com.weather.spt.presenter.TyphoonApi;
import com.weather.spt.presenter.UserInfoPresenter;
import com.weather.spt.presenter.WeatherLoader;
import com.weather.spt.service.CityManageService;
import com.weather.spt.service.PostLogService;
import com.weather.spt.service.RegisterPushService;
import com.weather.spt.util.AppUtil;
import com.weather.spt.util.BitmapUtil;
import com.weather.spt.util.DateUtil;
import com.weather.spt.util.DeviceInfo;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.ForegroundTracker;
import com.weather.spt.util.Logger;
import com.weather.spt.util.NetworkUtils;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.util.SignatureChecker;
import com.weather.spt.util.UpdateChecker;
import com.weather.spt.view.CircleMenuView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for location fixes, panel slides, DB results and presenter callbacks,
 * so every result lands on this activity and can reach the shared cityList and pager.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, TencentLocationListener, SlidingUpPanelLayout.PanelSlideListener, OperationDB.DBCallback, LocationPresenter.PresenterCallback, AddHomePresenter.SchoolDataCallback, UserInfoPresenter.UserInfoCallback {

    private UserInfoPresenter userInfoPresenter;
    private WeatherAdapter weatherAdapter;
    private OperationDB operationDb;
    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;
    /**
     * Holds the areas shown as pages, in pager order. Index 0 holds the current-location area,
     * which updateCityList and reloadCityList take off and put back first. Because it is a
     * CopyOnWriteArrayList, the for-each loops in onEventMainThread(Area) iterate a snapshot, so
     * removing inside them does not throw.
     */
    private List<Area> cityList;
    private ImageView personalIcon;
    private TextView usernameText;
    /**
     * One-shot flag set by RefreshEvent type 4. The next refreshUserAvatar evicts the photo URL
     * from the disk and memory caches, so a changed picture at the same URL is fetched again.
     */
    private boolean needAvatarCacheReset;
    /**
     * Created and bound in initData and unbound in onDestroy; stays null while the first-open
     * dialogs are shown.
     */
    private CityServiceConnection cityConnection;
    /**
     * Set when CityManageService connects and nulled on disconnect. Code that calls it directly,
     * such as the "AddForClient" branch, needs the service to be connected.
     */
    private CityManageService.LocalBinder cityManageBinder;

    private LocationPresenter locationHelper;
    private ImageView dragHandle;
    private ImageView innerDragHandle;

    private AddHomePresenter homePresenter;

    private ImageView innerDragHint;
    private View dragLayout;
    /**
     * True only when the sliding panel's offset is exactly 0 or 1. dispatchTouchEvent drops new
     * touches while it is false.
     */
    private boolean panelAtRest = true;

    /**
     * Static flag for a fix the user asked for. While it is true, onLocationChanged writes the
     * result into page 0. Every callback clears it, so later periodic updates leave page 0 alone.
     */
    public static boolean locating = false;

    private TextView navLocation;
    private TextView navInfo;
    private TextView navSetting;
    private TextView navPersonal;
    private TextView navFeedback;
    private TextView navAbout;
    private TextView navLive;
    private TextView navGrayTest;

    private TextView navShareApp;
    private TextView navCheckUpdate;
    private TextView navClearData;
    private RelativeLayout circleCenterItem;
    private ImageView centerGifBg;
    private ImageView centerItemBg;
    private TextView centerItemText;

    public ViewPager weatherPager;
    private DrawerLayout drawerLayout;
    private RelativeLayout homeLayout;
    private RelativeLayout personalLayout;
    private LinearLayout dragView;

    private SlidingUpPanelLayout slidingPanel;
    private CircleMenuView circleMenu;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 until the first
     * press.
     */
    private long lastBackPressTime = 0;
    private final String homePageName = "主页";

    /**
     * Labels, icons and CircleMenuEvent.ITEM_IDS are paired by position when bindViews passes them
     * to circleMenu.setItems.
     */
    private String[] circleMenuTexts = {"天气实况 ", "分钟降水", "小时预报", "逐天预报", "更多产品", "天气追踪", "台风路径"};
    private int[] circleMenuIcons = {R.drawable.bg_circle_item1, R.drawable.bg_circle_item2, R.drawable.bg_circle_item3,
            R.drawable.bg_circle_item7, R.drawable.bg_circle_item5, R.drawable.bg_circle_item6, R.drawable.bg_circle_item4};
    /**
     * Stays -1 until the first successful fix sets the real coordinates.
     */
    public double latitude = -1;
    public double longitude = -1;
    /**
     * Receives the current cityList whenever RefreshEvent type 10 arrives, which reloadCityList
     * posts after each rebuild.
     */
    WeatherLoader cityDataHolder = new WeatherLoader();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // Every Logger level follows the app's debuggable flag, so a release build logs
            // nothing through Logger.
            boolean debuggable = isDebuggable(this);
            Logger.infoEnabled = debuggable;
            Logger.debugEnabled = debuggable;
            Logger.verboseEnabled = debuggable;
            Logger.warnEnabled = debuggable;
            Logger.errorEnabled = debuggable;

            // On first open the agreement dialog comes first, and initPage waits until the user
            // accepts both dialog steps. Otherwise the page is built at once.
            if (PrefsUtil.getBoolean("isFirstOpen",true,this)){
                showTipDialog("agreement");
            }else {
                initPage();
            }
        }catch (Exception e){
            // Any failure during setup is reported to Bugly instead of crashing the activity.
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * Swaps a drawer entry's left icon and text colour: primary colour while pressed, side text
     * colour otherwise.
     */
    private void applyNavStyle(int resId, TextView navText, boolean on) {
        Drawable drawable = getResources().getDrawable(resId);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // from the drawable's minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        navText.setCompoundDrawables(drawable, null, null, null);
        if (on) {
            navText.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            navText.setTextColor(getResources().getColor(R.color.side_text_color));
        }
    }


    @Override
    protected void onDestroy() {
        // Undoes the register call made in initPage.
        if (WeatherApplication.sdkManager instanceof ForegroundTracker) {
            ((ForegroundTracker) WeatherApplication.sdkManager).unregister();
        }

        EventBus.getDefault().unregister(this);
        // Clears the service's back-reference so the running service no longer holds the finished
        // activity.
        if (cityManageBinder != null) {
            cityManageBinder.setMainActivity(null);
        }
        // Both are set up by initData, which has not run while the first-open dialogs are shown.
        if (cityConnection != null) {
            unbindService(cityConnection);
        }
        // Stops the periodic updates requested by startLocationUpdates; the manager is null if
        // initData never ran.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //统计时长
        MobclickAgent.onPageStart(homePageName);
        MobclickAgent.onResume(this);
        // The menu exists only after initPage, so this is skipped while the first-open dialogs are
        // shown.
        if (circleMenu != null) {
            circleMenu.fling();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //统计时长
        MobclickAgent.onPageEnd(homePageName);
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug("MainActivity1", "onStart: ");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void panelStatusEvent(CloseEvent event) {
        // Action 1 expands the sliding panel and action 2 selects the first circle-menu item;
        // other actions do nothing.
        if (event.getAction() == 1) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        } else if (event.getAction() == 2) {
            circleMenu.clickItem(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Area area) {
        if (area.getSetting() != null) {
            if (area.getSetting().contains("Add")) {
                boolean existed = false;
                for (Area city : cityList) {
                    if (city.getAreaType() == Area.AREA_TYPE_OTHER_CITY && city.getAreaCode().equals(area.getAreaCode())) {
                        existed = true;
                    }
                }
                if (!existed) {
                    if (area.getSetting().equals("AddForClient")) {
                        try {
                            // Needs a connected service; a JSONException from the binder is
                            // printed and the page list stays unchanged.
                            cityManageBinder.addCity(area.getAreaCode());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (area.getSetting().equals("AddForLocal")) {
                        // The area must join cityList before saveUserAreas, which serialises the
                        // list as it is. Logged-in users keep their cities in prefs; others keep
                        // them in the local DB.
                        cityList.add(area);
                        if (PrefsUtil.getBoolean("isLogin", false, getApplication())) {
                            saveUserAreas();
                        } else {
                            operationDb.addAreaItem(area, false);
                        }
                        weatherAdapter.addItem(area);
                    }
                }
            } else {
                // The return after the first match means a duplicate code later in the list stays.
                // Because every type is matched, a code equal to the located area's can remove
                // index 0.
                if (area.getSetting().equals("DeleteForClient")) {
                    for (Area city : cityList) {
                        if (city.getAreaCode().equals(area.getAreaCode())) {
                            cityList.remove(city);
                            if (PrefsUtil.getBoolean("isLogin", false, getApplication())) {
                                saveUserAreas();
                            } else {
                                operationDb.deleteAreaItem(city.getAreaCode(), false);
                            }
                            weatherAdapter.removeItem(city);
                            return;
                        }
                    }
                } else if (area.getSetting().equals("ClicentReturnMessage")) {
                    boolean existed = false;
                    for (Area city : cityList) {
                        if (city.getAreaCode().equals(area.getAreaCode())) {
                            existed = true;
                        }
                    }
                    if (!existed) {
                        cityList.add(area);
                        weatherAdapter.addItem(area);
                    }
                }
            }
        }
    }

    /**
     * The indefinite snackbar offered after a push-registration failure; kept so event code 2 can
     * dismiss it.
     */
    Snackbar pushSnackbar;
    /**
     * Counts push-registration retries from both the silent path and the snackbar button; one
     * counter caps both.
     */
    int pushRetryCount;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        switch (event.getCode()) {
            case 2:
                if (pushSnackbar != null) {
                    pushSnackbar.dismiss();
                }
                break;
            case -6:
            case -5:
            case -4:
                if (pushRetryCount >= 3) {
                    break;
                }
                RegisterPushService.startRegisterService(getActivity());
                pushRetryCount++;
                break;
            case -1:
                if (pushRetryCount >= 1) {
                    break;
                }
                pushSnackbar = Snackbar.make(weatherPager, event.getMessage(), Snackbar.LENGTH_INDEFINITE)
                        .setAction("重试", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RegisterPushService.startRegisterService(getActivity());
                                pushRetryCount++;
                            }
                        });
                pushSnackbar.show();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setViewPagerPosition(SwitchEvent event) {
        if (event.getPosition() == 0) {
            weatherPager.setCurrentItem(0, false);
        } else if (event.getPosition() == 1) {
            weatherPager.setCurrentItem(1, false);
        } else if (event.getPosition() == 2) {
            // Positions 2 and 3 depend on how many homes are stored, so
            // AppState.userHomeAndChildSchool must have its data filled.
            weatherPager.setCurrentItem(DeviceUtils.computePageIndex(AppState.userHomeAndChildSchool.getData().getHome().size(), 2), false);
        } else if (event.getPosition() == 3) {
            weatherPager.setCurrentItem(DeviceUtils.computePageIndex(AppState.userHomeAndChildSchool.getData().getHome().size(), 3), false);
        }
    }

    /**
     * Runs on each first-open pass after the dialogs, and directly on later launches. Overlay
     * screens come first: the guide after 2 s on first open, a splash when cached splash images
     * exist, and a splash carrying an ad URL. The theme and layout follow, then view binding,
     * data, location, push registration and the update check.
     */
    private void initPage() {
        if(PrefsUtil.getBoolean("isFirstOpen",true,this)){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(MainActivity.this,GuideActivity.class));
                    overridePendingTransition(0,0);
                }
            },2000);
        }

        try {
            // Any failure while reading the cached splash images is printed and the launch goes on
            // without that splash.
            if (BitmapUtil.getCachedSplashImages() != null && BitmapUtil.getCachedSplashImages().length > 0) {
                startActivity(new Intent(this,SplashActivity.class));
                overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Picks the ad image URL from the stored ad object. With a stored time that falls on
            // the same day as the object's "status" value, isUpdate "1" takes and stores the new
            // URL; any other value reuses the stored one. On a different day the stored URL is
            // reused. With no stored time, the new URL is taken and both values are stored.
            // Whenever the result is non-empty, a splash is started with it.
            String imgAdUrlString = "";
            String imgObjString = PrefsUtil.getString("splash_ads_img_obj", this);
            if (!TextUtils.isEmpty(imgObjString)) {
                JSONObject jsonObject = new JSONObject(imgObjString);
                String updateTime = jsonObject.getString("status");
                String sourceUpdateTime = PrefsUtil.getString("splash_ads_update_time", MainActivity.this);
                JSONObject imgJsonObject = jsonObject.getJSONObject("pic_ad");
                String isUpdate = imgJsonObject.getString("isUpdate");
                if (sourceUpdateTime != null) { //说明有缓存
                    if (DateUtil.isSameDay(sourceUpdateTime, updateTime)) { //说明同一天
                        if ("1".equals(isUpdate)) {//1需要更新
                            imgAdUrlString = imgJsonObject.getString("imageUrl");
                            PrefsUtil.putString("splash_ads_update_time", updateTime, MainActivity.this.getApplication());
                            PrefsUtil.putString("splash_ads_url", imgAdUrlString, MainActivity.this.getApplication());
                        } else {//返回了不更新，读取缓存
                            imgAdUrlString = PrefsUtil.getString("splash_ads_url", this);
                        }
                    } else { //不是同一天
                        imgAdUrlString = PrefsUtil.getString("splash_ads_url", this);
                    }
                } else { //没有缓存
                    imgAdUrlString = imgJsonObject.getString("imageUrl");
                    PrefsUtil.putString("splash_ads_update_time", updateTime, MainActivity.this.getApplication());
                    PrefsUtil.putString("splash_ads_url", imgAdUrlString, MainActivity.this.getApplication());
                }
            }
            if (!TextUtils.isEmpty(imgAdUrlString)) {
                Intent intent = new Intent(MainActivity.this,SplashActivity.class);
                intent.putExtra("imgAdUrl",imgAdUrlString);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The theme must be set before setContentView so the inflated layout uses it.
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main);
        if (PrefsUtil.getBoolean("isFirstOpen",true,this)){
            showLoginTipDialog();
        }

        pageName = "main";
        WeatherApplication.debugMode = true;
        if (WeatherApplication.sdkManager instanceof ForegroundTracker) {
            ((ForegroundTracker) WeatherApplication.sdkManager).register(this);
        }

        MobclickAgent.setDebugMode(true);
        EventBus.getDefault().register(this);
        // adjustStatusBar reads the content view's first child, so it has to run after
        // setContentView.
        adjustStatusBar();
        // bindViews creates weatherAdapter and weatherPager, which initData uses at once, so the
        // order matters.
        bindViews();
        initData();
        initLocation();
        RegisterPushService.startRegisterService(getActivity());
        Logger.debug("BaseActivity", "onCreate: "+buildDeviceInfo(this));
        Logger.info("dev", "MainActivity onCreate");
        checkAppUpdate(false);
        try {
            // Compares the app's signing certificate with a fixed fingerprint. On a mismatch, a
            // download link goes to the clipboard and a dialog that cannot be cancelled leaves
            // exit as the only button. An exception during the check is only printed, so the page
            // stays usable.
            if (!new SignatureChecker(this, "A8:18:10:76:FF:5C:73:13:5C:F9:2F:C4:04:AF:79:BF:47:B9:C4:B6").verify()) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", "https://android.myapp.com/myapp/detail.htm?apkName=com.example.weatherapp&ADTAG=mobile");
                cm.setPrimaryClip(mClipData);
                String msg = "检测到APP被非法篡改, \n\n请前往官方渠道下载正版app, \n\n" + "https://android.myapp.com/myapp/detail.htm?apkName=com.example.weatherapp&ADTAG=mobile";
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(msg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        })
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one non-cancellable dialog for either step. In the "agreement" step, disagree exits
     * the process and agree replaces the dialog with the "permission" step; the two text links
     * open the service and privacy agreements in a web view. In the permission step, the single
     * button dismisses the dialog and calls initPage.
     */
    private void showTipDialog(String type) {
        tipDialog = new Dialog(this);
        tipDialog.setContentView(R.layout.dialog_tip);
        LinearLayout permissionMsg = (LinearLayout) tipDialog.findViewById(R.id.permission_msg);
        LinearLayout agreementMsg = (LinearLayout) tipDialog.findViewById(R.id.agreement_msg);
        if ("agreement".equals(type)){
            permissionMsg.setVisibility(View.GONE);
            agreementMsg.setVisibility(View.VISIBLE);
            TextView noAgree = (TextView) tipDialog.findViewById(R.id.noagree);
            TextView agree = (TextView) tipDialog.findViewById(R.id.agree);
            TextView dialogMsgAgreement1 = (TextView) tipDialog.findViewById(R.id.dialog_msg_agreement1);
            TextView dialogMsgAgreement2 = (TextView) tipDialog.findViewById(R.id.dialog_msg_agreement2);
            noAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.exit(0);
                }
            });
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipDialog.dismiss();
                    // Cleared before the next step so the field always refers to the dialog on
                    // screen.
                    tipDialog = null;
                    showTipDialog("permission");
                }
            });
            dialogMsgAgreement1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this,CommWebViewActivity.class);
                    intent.putExtra("title","服务协议");
                    intent.putExtra("url", UrlConstants.serviceAgreementUrl);
                    startActivity(intent);
                }
            });
            dialogMsgAgreement2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this,CommWebViewActivity.class);
                    intent.putExtra("title","隐私协议");
                    intent.putExtra("url", UrlConstants.privacyAgreementUrl);
                    startActivity(intent);
                }
            });
        }else {
            permissionMsg.setVisibility(View.VISIBLE);
            agreementMsg.setVisibility(View.GONE);
            TextView textView = (TextView) tipDialog.findViewById(R.id.permission);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipDialog.dismiss();
                    tipDialog = null;
                    initPage();
                }
            });
        }
        tipDialog.setCancelable(false);
        tipDialog.show();
    }
    /**
     * The dialog currently shown by showTipDialog, or null between steps and after the last one.
     */
    Dialog tipDialog;

    /**
     * On API 19 and above, the status bar becomes translucent and content is kept out from under
     * it. The first content child gets a top margin of the status-bar height unless its margin is
     * already at least that high; for example, a margin of 0 with a 72 px bar becomes 72. A
     * transparent spacer of that height is then inserted at index 0, unless child 0 already has
     * that height.
     */
    private void adjustStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            Window window = getWindow();
            ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = DeviceUtils.statusBarHeight;
            View mContentChild = mContentView.getChildAt(0);
            if (mContentChild != null) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContentChild.getLayoutParams();
                if (lp != null && lp.topMargin < statusBarHeight && lp.height != statusBarHeight) {
                    // 如果已经为 ChildView 设置过 marginTop, 则不再重新设置
                    ViewCompat.setFitsSystemWindows(mContentChild, false);
                    lp.topMargin += statusBarHeight;
                    mContentChild.setLayoutParams(lp);
                }
            }
            View statusBarChild = mContentView.getChildAt(0);
            if (statusBarChild != null && statusBarChild.getLayoutParams() != null && statusBarChild.getLayoutParams().height == statusBarHeight) {
                statusBarChild.setBackgroundColor(getResources().getColor(R.color.transparent));
                return;
            }
            statusBarChild = new View(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBarChild.setBackgroundColor(getResources().getColor(R.color.transparent));
            mContentView.addView(statusBarChild, 0, lp);
        }
    }

    /**
     * Returns the area saved by saveLastArea, or a fixed default area with its code and
     * coordinates when nothing is saved yet.
     */
    private Area getLastArea() {
        String json = PrefsUtil.getString("last_area", this);
        Area area;
        if (TextUtils.isEmpty(json)) {
            area = new Area();
            area.setAreaCode("440106");
            area.setName("广州市-天河区");
            area.setLng("113.345356");
            area.setLat("23.163358");
        } else {
            Gson gson = new Gson();
            area = gson.fromJson(json, Area.class);
        }
        return area;
    }

    /**
     * Builds the page list in its fixed order. The last known area takes index 0. A logged-in user
     * then gets home and school areas and the cities saved in prefs, all added to the adapter
     * here. Otherwise the DB is queried, and the answer arrives later through DBOperationFinish.
     * Permissions, session values, the city service, school data and typhoon status follow.
     */
    private void initData() {
        operationDb = new OperationDB(this);
        userInfoPresenter = new UserInfoPresenter();
        userInfoPresenter.setCallback(this);

        // Periodic updates every 10 × 60 × 1000 = 600,000 ms; the updates start only in
        // startLocationUpdates.
        locationRequest = TencentLocationRequest.create()
                .setRequestLevel(3)
                .setInterval(10 * 60 * 1000);
        locationManager = TencentLocationManager.getInstance(this);

        cityList = new CopyOnWriteArrayList<Area>();
        cityList.add(getLastArea());

        if (PrefsUtil.getBoolean("isLogin", false, getApplication())) {
            CrashReport.setUserId(PrefsUtil.getString("userId", this));
            List<Area> schoolAreas = buildHomeAndChildAreas();
            cityList.addAll(schoolAreas);

            Gson gson = new Gson();
            String javaBeanStr = PrefsUtil.getString("UserBean", this);
            // Restores the user saved in prefs before refreshUserAvatar reads it.
            AppState.currentUser = gson.fromJson(javaBeanStr, UserBean.class);
            refreshUserAvatar();

            String localAreaJson = PrefsUtil.getString("userLocalData", getApplicationContext());
            if (!TextUtils.isEmpty(localAreaJson)) {
                List<Area> userAreas = gson.fromJson(localAreaJson, new TypeToken<List<Area>>() {}.getType());
                cityList.addAll(userAreas);
            }
            weatherAdapter.addItems(cityList);
        } else {
            operationDb.selectAreaItem(true);
        }

        // Asks for the startup permission set under request code 127; onRequestPermissionsResult
        // handles the answer.
        requestPermissionGroup(false);
        weatherPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change refreshes the centre item's label and background frames for the
                // newly shown page.
                updateCurrentPage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Joins three pref values with "&" in the order token, userId, clientId; for example "t",
        // "u" and "c" give "t&u&c".
        SessionState.token = PrefsUtil.getString("token", this) + "&" + PrefsUtil.getString("userId", this) + "&" + PrefsUtil.getString("clientId", this);
        SessionState.isLoggedIn = PrefsUtil.getBoolean("isLogin", false, this);

        Intent intent = new Intent(this, CityManageService.class);
        // Started as well as bound, so the service keeps running after onDestroy unbinds it.
        startService(intent);
        cityConnection = new CityServiceConnection();
        bindService(intent, cityConnection, Context.BIND_AUTO_CREATE);
        homePresenter = new AddHomePresenter();
        homePresenter.setCallback(this);
        // An empty home and children structure lets callers such as setViewPagerPosition read
        // getHome().size() before the server answers.
        if (AppState.userHomeAndChildSchool == null) {
            AppState.userHomeAndChildSchool = new UserHomeAndChildSchool();
            AppState.userHomeAndChildSchool.setData(new UserHomeAndChildSchool.DataBean());
            AppState.userHomeAndChildSchool.getData().setHome(new ArrayList<>());
            AppState.userHomeAndChildSchool.getData().setChildren(new ArrayList<>());
        }
        // The answer comes through onSchoolDataLoaded, which stores it and rebuilds cityList.
        homePresenter.loadSchoolData(PrefsUtil.getString("userId", this), PrefsUtil.getString("clientId", this), PrefsUtil.getString("token", this));

        loadTyphoonStatus();
    }

    /**
     * Finds the views, attaches the adapter, wires the touch and click handlers and sets up the
     * circle menu. Drawer entries that show a pressed state use onTouch; the update, clear-data
     * and share entries use onClick.
     */
    private void bindViews() {
        homeLayout = (RelativeLayout) findViewById(R.id.home_relativelayout);
        dragView = (LinearLayout) findViewById(R.id.dragView);
        weatherPager = (ViewPager) findViewById(R.id.weather_viewpager);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        personalLayout = (RelativeLayout) findViewById(R.id.personal_layout);
        innerDragHint = (ImageView) findViewById(R.id.inner_drag_hint);

        weatherAdapter = new WeatherAdapter(this);
        // Keeps up to three pages on each side of the current one alive, so neighbouring fragments
        // keep their loaded data.
        weatherPager.setOffscreenPageLimit(3);
        weatherPager.setAdapter(weatherAdapter);

        personalIcon = (ImageView) findViewById(R.id.personal_icon_imageview);
        navLocation = (TextView) findViewById(R.id.nav_menu_location);
        navInfo = (TextView) findViewById(R.id.nav_menu_info);
        navSetting = (TextView) findViewById(R.id.nav_menu_setting);
        navPersonal = (TextView) findViewById(R.id.nav_menu_personal);
        navFeedback = (TextView) findViewById(R.id.nav_menu_feedback);
        navAbout = (TextView) findViewById(R.id.nav_menu_about);
        navGrayTest = (TextView)findViewById(R.id.nav_menu_gray_test);
        navLive = (TextView) findViewById(R.id.nav_menu_live);
        usernameText = (TextView) findViewById(R.id.personal_username_textview);
        navCheckUpdate = (TextView) findViewById(R.id.nav_menu_check_update);
        navClearData = (TextView) findViewById(R.id.nav_menu_clear_data);
        navShareApp = (TextView) findViewById(R.id.nav_menu_share_app);

        personalLayout.setOnTouchListener(this);
        navLocation.setOnTouchListener(this);
        navInfo.setOnTouchListener(this);
        navSetting.setOnTouchListener(this);
        navPersonal.setOnTouchListener(this);
        navFeedback.setOnTouchListener(this);
        navAbout.setOnTouchListener(this);
        navGrayTest.setOnTouchListener(this);
        navLive.setOnTouchListener(this);
        navCheckUpdate.setOnClickListener(this);
        navClearData.setOnClickListener(this);
        navShareApp.setOnClickListener(this);

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.main_slidinglayout);
        slidingPanel.addPanelSlideListener(this);
        dragHandle = (ImageView) findViewById(R.id.dragHandle);
        dragHandle.setOnClickListener(this);
        dragLayout = findViewById(R.id.dragLayout);
        dragLayout.setOnTouchListener(this);
        innerDragHandle = (ImageView) findViewById(R.id.inner_dragHandle);
        Glide.with(this).asGif().load(R.mipmap.ic_push_down).into(innerDragHandle);
        innerDragHandle.setOnClickListener(this);

        circleMenu = (CircleMenuView) findViewById(R.id.id_menulayout);
        circleCenterItem = (RelativeLayout) findViewById(R.id.id_circle_menu_item_center);
        // Starts the centre background animation after 1 s; bgCycleRunnable then posts itself
        // every 500 ms.
        circleCenterItem.postDelayed(bgCycleRunnable, 1000);
        centerGifBg = (ImageView) findViewById(R.id.center_item_gif_bg);
        centerItemBg = (ImageView) findViewById(R.id.center_item_bg);
        centerItemText = (TextView) findViewById(R.id.center_item_tv);

        circleMenu.setItems(circleMenuIcons, circleMenuTexts, CircleMenuEvent.ITEM_IDS);
        circleMenu.setOnMenuItemClickListener(new CircleMenuView.OnMenuItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap on a menu item rotates the menu so that item sits in the selected sector.
                circleMenu.snapToSector(view.getX(), view.getY());
            }

            @Override
            public void onCenterClick(View view) {
                openCurrentPageUrl();
            }
        });

        // The gray-test entry is hidden, but its touch handler stays wired in onTouch.
        navGrayTest.setVisibility(View.GONE);

    }

    /**
     * Starts the LocationPresenter only when the device's location service is on. It is separate
     * from the TencentLocationManager that feeds onLocationChanged.
     */
    private void initLocation() {
        locationHelper = new LocationPresenter();
        locationHelper.setCallback(this);
        if (DeviceUtils.isLocationServiceOn(this)) {
            locationHelper.start();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions != null && permissions.length != 0 && permissions[0] != null && !"".equals(permissions[0])) {
            if (requestCode == 127) {
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i] == null || "".equals(permissions[i])) {
                        continue;
                    }
                    switch (permissions[i]) {
                        case Manifest.permission.READ_PHONE_STATE:
                            // A granted phone-state permission lets the service get the device id,
                            // the phone info be uploaded and the IMEI be attached to crash
                            // reports.
                            if (checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                                if (cityManageBinder != null) {
                                    cityManageBinder.setClientId(DeviceUtils.getDeviceId(getApplication()));
                                }
                                uploadPhoneInfo();
                                CrashReport.putUserData(getApplicationContext(), "IMEI", DeviceUtils.getImei(getApplicationContext()));
                            }
                            break;
                        case Manifest.permission.ACCESS_FINE_LOCATION:
                            if (checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                                // Marked as user-requested, so the first fix also updates page 0.
                                locating = true;
                                startLocationUpdates();
                            }
                            break;
                        case Manifest.permission.CAMERA:
                            break;
                    }
                }
            } else if (requestCode == 129) {
                if (checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                    startLocating();
                }
            } else if (requestCode == 123) {
                if (checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The parameter chooses which missing permissions to ask for and the matching request code
     * (129 or 127) that routes the answer. Below Android 6, or when nothing is missing, no request
     * is made.
     */
    private void requestPermissionGroup(boolean locationRequest) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = null;
            int permissionCode = 0;
            if (locationRequest) {
                permissions = DeviceUtils.getMissingPermissions(this, 1291);
                permissionCode = 129;
            } else {
                permissions = DeviceUtils.getMissingPermissions(this, 1290);
                permissionCode = 127;
            }
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), permissionCode);
            }
        }
    }

    /**
     * Uploads the mobile number and device id only when a network is present and the user is
     * logged in; otherwise it does nothing.
     */
    private void uploadPhoneInfo() {
        if (NetworkUtils.getNetworkType(this) != NetworkUtils.NETWORK_NONE && PrefsUtil.getBoolean("isLogin", false, getActivity())) {
            userInfoPresenter.uploadPhoneInfo(PrefsUtil.getString("mobile", this), DeviceUtils.getDeviceId(this), PrefsUtil.getString("token", this));
        }
    }

    /**
     * With a user, a null photo, an empty photo or one containing "moreng.png" shows a bundled
     * image. Any other photo is loaded from its URL as a circle, after cache eviction when
     * needAvatarCacheReset is set. The nickname is shown, or the account when it is null. Without
     * a user, another bundled image and the login hint are shown.
     */
    private void refreshUserAvatar() {
        if (AppState.currentUser != null) {
            UserBean userBean = AppState.currentUser;
            DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).displayer(new CircleBitmapDisplayer()).build();
            if (userBean.getUser_info().getPhoto() == null) {
                ImageLoader.getInstance().displayImage("drawable://2130837736", personalIcon, displayOptions);
            } else if ("".equals(userBean.getUser_info().getPhoto()) || userBean.getUser_info().getPhoto().contains("moreng.png")) {
                ImageLoader.getInstance().displayImage("drawable://2130837736", personalIcon, displayOptions);
            } else {
                if (needAvatarCacheReset) {
                    DiskCacheUtils.removeFromCache(userBean.getUser_info().getPhoto(), ImageLoader.getInstance().getDiskCache());
                    MemoryCacheUtils.removeFromCache(userBean.getUser_info().getPhoto(), ImageLoader.getInstance().getMemoryCache());
                    needAvatarCacheReset = false;
                }
                ImageLoader.getInstance().displayImage(userBean.getUser_info().getPhoto(), personalIcon, displayOptions);
            }
            if (userBean.getUser_info().getNickname() != null) {
                usernameText.setText(userBean.getUser_info().getNickname());
            } else {
                usernameText.setText(userBean.getUser_center().getAccount());
            }
        } else {
            ImageLoader.getInstance().displayImage("drawable://2130903464", personalIcon);
            usernameText.setText(getString(R.string.personal_icon_tip));
        }
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        Area newArea = new Area();
        if (tencentLocation == null || TextUtils.isEmpty(tencentLocation.getCityCode()) || TextUtils.isEmpty(tencentLocation.getStreet()) || error != 0) {
            Logger.info("tencent location", "定位失败 -- " + reason);
        } else {
            latitude = tencentLocation.getLatitude();
            longitude = tencentLocation.getLongitude();

            String cityCode = tencentLocation.getCityCode();
            String areaName = tencentLocation.getStreet();
            if ("Unknown".equals(cityCode) || "".equals(cityCode)) {
                Logger.info("tencent location", "获取定位失败 -- ");
                cityCode = "440106";
                areaName = "广州市-天河区";
                latitude = 23.163358;
                longitude = 113.345356;
            }
            newArea.setAreaCode(cityCode);
            newArea.setName(areaName);
            newArea.setProvince(tencentLocation.getProvince());
            newArea.setCityName(tencentLocation.getCity());
            newArea.setDistrict(tencentLocation.getDistrict());
            newArea.setLat(String.valueOf(latitude));
            newArea.setLng(String.valueOf(longitude));
            AppState.location = new LocationCodeBean(tencentLocation.getCity(), areaName, latitude, longitude);
            // Saved on every successful fix, so getLastArea and buildPageLog use the newest
            // position even when page 0 is not updated.
            saveLastArea(newArea);
            if (locating) {
                // Only the code and name of the list entry change here; the fragment receives
                // newArea with the coordinates too.
                cityList.get(0).setAreaCode(cityCode);
                cityList.get(0).setName(areaName);
                WeatherAdapter.PageItem pageItem = weatherAdapter.getFirstItem();
                if (pageItem != null) {
                    if (pageItem.fragment != null) {
                        pageItem.fragment.setArea(newArea);
                        pageItem.fragment.refreshLocationName();
                        pageItem.fragment.refreshFromUser();
                    }
                }
            }
            Logger.info("tencent location", "定位成功 -- " + cityCode + "," + areaName);
        }
        // Cleared after every callback, failed or not, so the next periodic update does not
        // refresh page 0 unasked.
        locating = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainActivityEvent(RefreshEvent event) {
        switch (event.getType()) {
            case 1:
                Intent intent = new Intent(this, AlertInfoActivity.class);
                intent.putExtra("weatherAreaQueue", (Serializable) cityList);
                startActivity(intent);
                break;
            case 2:
                Logger.debug("BaseActivity", "onMainActivityEvent: MainActivityEvent.User_Login2");
                Gson gson = new Gson();
                String json = PrefsUtil.getString("userLocalData", getApplicationContext());
                List<Area> userAreas;
                if (!TextUtils.isEmpty(json)) {
                    userAreas = gson.fromJson(json, new TypeToken<List<Area>>() {
                    }.getType());
                } else {
                    userAreas = new ArrayList<Area>();
                }
                onServerCitiesLoaded(userAreas);
                break;
            case 3:
                Logger.debug("BaseActivity", "onMainActivityEvent: MainActivityEvent.User_Logout3");
                reloadDbCities();
                updateCurrentPage();
                break;
            case 4:
                needAvatarCacheReset = true;
                refreshUserAvatar();
                break;
            case 5:
                startLocating();
                break;
            case 7:
                updateCurrentPage();
                postMaxTkCode();
                break;
            case 8:
                weatherPager.requestDisallowInterceptTouchEvent(false);
                break;
            case 9:
                weatherPager.requestDisallowInterceptTouchEvent(true);
                break;
            case 10:
                cityDataHolder.setCityList(cityList);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSchoolOrChildEvent(SchoolChangeEvent event) {
        reloadCityList();
    }

    @Override
    public void DBOperationFinish(List<Area> cities) {
        Logger.debug("BaseActivity", "88-DBOperationFinish: ");
        List<Area> areaList = new ArrayList<Area>();
        if (cities != null && cities.size() > 0) {
            for (int i = 0; i < cities.size(); i++) {
                if (cities.get(i).getName().length() > 1) {
                    areaList.add(cities.get(i));
                }
            }
        }
        updateCityList(areaList);
    }

    /**
     * Passes the page list to the started activity; CopyOnWriteArrayList is Serializable, so the
     * cast holds.
     */
    public void startCityActivityForResult(Class activityClass, int requestId) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtra("cityData", (Serializable) cityList);
        startActivityForResult(intent, requestId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A selected index of 0 means the location page, which triggers a fresh fix instead of a
        // jump.
        if (requestCode == 1100 && resultCode == RESULT_OK) {
            int currentItem = data.getIntExtra("selectCityView", 0);
            if (currentItem != 0) {
                weatherPager.setCurrentItem(currentItem, false);
            } else {
                startLocating();
            }
        }
        // Every result, whatever its request code, is also passed to the share SDK.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && !panelAtRest) {
            return false;
        } else {
            return super.dispatchTouchEvent(motionEvent);
        }
    }

    /**
     * A non-cancellable prompt: close only dismisses it, confirm asks again for the location
     * permissions under code 129.
     */
    private void showLocationPermissionTip(String tip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(tip);
        builder.setNegativeButton(getString(R.string.clos), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermissionGroup(true);
            }
        });
        builder.show();
    }


    /**
     * Opens the current page's detail in a web view titled with the centre item's label. With a
     * typhoon warning, the URL takes the area code plus tk_code and is_tk from the first row of
     * the weather answer, and stays empty when the answer has not loaded. Otherwise it is built
     * from the area code alone. Nothing opens without a fragment or area.
     */
    private void openCurrentPageUrl() {
        HomeWeatherFragment3 currentFragment = (HomeWeatherFragment3) weatherAdapter.getItem(weatherPager.getCurrentItem());
        Area area = currentFragment != null ? currentFragment.getArea() : null;

        if (currentFragment != null && area != null) {
            String url = "";
            if (currentFragment.hasTyphoonWarning()) {
                WeatherBean weatherBean = currentFragment.getWeatherBean();
                if (weatherBean != null) {
                    url = String.format(UrlConstants.warningDetailUrlFormat, area.getAreaCode(), weatherBean.getRows().get(0).getTk_code(), weatherBean.getRows().get(0).getIs_tk());
                }
            } else {
                url = String.format(UrlConstants.areaUrlFormat, area.getAreaCode());
            }

            String pageTxt = centerItemText.getText().toString();

            Logger.info("BaseActivity", "user click url " + url);
            CommWebViewActivity.start(this, pageTxt, url);
        }
    }

    /**
     * A non-zero "Status" sets the shared typhoon flag and calls circleMenu.replaceItem(6, 5);
     * zero clears the flag. A parse failure or request error is only logged and leaves the flag
     * unchanged.
     */
    private void loadTyphoonStatus() {
        TyphoonApi.getTyphoonStatus(new TyphoonApi.TyphoonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                Logger.info("typhoon", "success-------------");
                try {
                    int status = json.getInt("Status");
                    if (status != 0) {
                        AppState.typhoonWarning = true;
                        circleMenu.replaceItem(6, 5);
                    } else {
                        AppState.typhoonWarning = false;
                    }
                } catch (JSONException e) {
                    Logger.info("typhoon", "error-------------" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.info("typhoon", "error-------------" + e.toString());
            }
        });
    }

    /**
     * Without a network, the user is told, page 0's refresh spinner stops for a user-requested
     * fix, and a ConnectivityReceiver is registered to retry once the network returns. Updates are
     * requested in either case. Passing the main looper delivers onLocationChanged on the main
     * thread.
     */
    protected void startLocationUpdates() {
        if (NetworkUtils.getNetworkType(getApplication()) == 0) {
            Toast.makeText(this, "请连接到网络", Toast.LENGTH_SHORT).show();
            if (locating && weatherAdapter.getFirstItem() != null) {
                WeatherAdapter.PageItem pageItem = weatherAdapter.getFirstItem();
                if (pageItem != null && pageItem.fragment != null) {
                    pageItem.fragment.stopRefreshing();
                }
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(new ConnectivityReceiver(), filter);
        }
        locationManager.requestLocationUpdates(locationRequest, this, getMainLooper());
    }

    /**
     * Does nothing while a fix is already pending. The prompt appears only when both fine and
     * coarse location are denied on Android 6 and above. Otherwise it shows page 0, closes the
     * drawer, and removes the old registration before making a new one, so only one listener
     * registration exists.
     */
    private void startLocating() {
        if (!locating) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                showLocationPermissionTip("无法取得定位权限，是否获取权限？");
            } else {
                locating = true;
                try {
                    weatherAdapter.getFirstItem();
                    weatherPager.setCurrentItem(0, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                drawerLayout.closeDrawers();
                locationManager.removeUpdates(this);
                startLocationUpdates();
            }
        }
    }

    /**
     * Rebuilds the list as the location entry, then fresh home and school areas from prefs, then
     * the existing AREA_TYPE_OTHER_CITY entries in their old order. Old home and school pages are
     * dropped. For example, [location, home, schoolA, cityX], with prefs now holding home, schoolA
     * and schoolB, becomes [location, home, schoolA, schoolB, cityX]. RefreshEvent 10 then hands
     * the new list to cityDataHolder.
     */
    private void reloadCityList() {
        // remove(0) throws on an empty list, so cityList must already hold the location entry.
        Area currentLocalArea = cityList.remove(0);
        List<Area> homeAndSchoolAreas = buildHomeAndChildAreas();
        List<Area> localAreas = new ArrayList<Area>();
        for (Area area : cityList) {
            if (area.getAreaType() == Area.AREA_TYPE_OTHER_CITY) {
                localAreas.add(area);
            }
        }

        cityList.clear();
        cityList.add(currentLocalArea);
        cityList.addAll(homeAndSchoolAreas);
        cityList.addAll(localAreas);

        weatherAdapter.replaceItems(cityList);
        EventBus.getDefault().post(new RefreshEvent(10));
    }

    @Override
    public void onStatusUpdate(String provider, int status, String extras) {

    }


    /**
     * Each set holds four frame images then a plain colour; bgCycleRunnable shows them in order,
     * indices 0 to 4.
     */
    int[] redBgIds = new int[]{
            R.mipmap.noschool_bg_red_1,
            R.mipmap.noschool_bg_red_2,
            R.mipmap.noschool_bg_red_3,
            R.mipmap.noschool_bg_red_4,
            R.color.center_no_school_red};

    int[] orangeBgIds = new int[]{
            R.mipmap.noschool_bg_orange_1,
            R.mipmap.noschool_bg_orange_2,
            R.mipmap.noschool_bg_orange_3,
            R.mipmap.noschool_bg_orange_4,
            R.color.center_no_school_orange};

    int[] yellowBgIds = new int[]{
            R.mipmap.noschool_bg_yellow_1,
            R.mipmap.noschool_bg_yellow_2,
            R.mipmap.noschool_bg_yellow_3,
            R.mipmap.noschool_bg_yellow_4,
            R.color.center_no_school_yellow};
    /**
     * All zeros, so each frame clears the background through setBackgroundResource(0).
     */
    int[] noBgIds = new int[]{0, 0, 0, 0, 0};

    /**
     * The frame set chosen by updateCurrentPage and read by bgCycleRunnable; starts with no
     * frames.
     */
    int[] currentBgIds = noBgIds;
    /**
     * Next frame index, wrapped back to 0 once it reaches 5.
     */
    int bgFrameIndex = 0;

    /**
     * Reads the fragment on the current page. Page 0 is told it is shown. The label is set from
     * hasTyphoonWarning and then replaced by the row's tk_name when that is present. A non-empty
     * tk_code picks the centre colour and frame set, and any code not listed gets none. An empty
     * code keeps the previous frame set, so the animation can still show the last page's colours.
     */
    private void updateCurrentPage() {
        HomeWeatherFragment3 currentFragment = (HomeWeatherFragment3) weatherAdapter.getItem(weatherPager.getCurrentItem());
        if (weatherPager.getCurrentItem() >= 0 && currentFragment != null) {
            if (weatherPager.getCurrentItem() == 0) {
                currentFragment.onShown();
            }
            if (currentFragment.hasTyphoonWarning()) {
                centerItemText.setText("停课信号");
            } else {
                centerItemText.setText("无停课信号");
            }

            WeatherBean weatherBean = currentFragment.getWeatherBean();
            if (weatherBean != null) {
                // Reads the first row only, so the answer must hold at least one row.
                String tkCode = weatherBean.getRows().get(0).getTk_code();
                if (!TextUtils.isEmpty(tkCode)) {
                    switch (tkCode) {
                        case "11B44_1":
                            circleCenterItem.setBackgroundResource(R.color.center_no_school_red);
                            currentBgIds = redBgIds;
                            break;
                        case "11B44_2":
                            circleCenterItem.setBackgroundResource(R.color.center_no_school_orange);
                            currentBgIds = orangeBgIds;
                            break;
                        case "11B44_3":
                            circleCenterItem.setBackgroundResource(R.color.center_no_school_yellow);
                            currentBgIds = yellowBgIds;
                            break;
                        case "11B44_6":
                            circleCenterItem.setBackgroundResource(0);
                            currentBgIds = noBgIds;
                            break;
                        default:
                            circleCenterItem.setBackgroundResource(0);
                            currentBgIds = noBgIds;
                            break;
                    }
                }

                if (!TextUtils.isEmpty(weatherBean.getRows().get(0).getTk_name())) {
                    centerItemText.setText(weatherBean.getRows().get(0).getTk_name());
                }
            }
        }
    }

    /**
     * Hands the pages' school tabs the most severe stop-class code that the pages' answers hold
     * (levels of HomeWeatherFragment3.alertLevelByCode), or "" when none holds one.
     */
    private void postMaxTkCode() {
        // Keeps the code with the highest level; codes missing from the map are skipped. For
        // example, pages with levels 2, none and 3 give the level-3 code. A tie keeps the earlier
        // page, because the comparison is strict.
        String maxTkCode = "";
        for (int i = 0; i < weatherAdapter.getCount(); i++) {
            WeatherBean weatherBean = ((HomeWeatherFragment3) weatherAdapter.getItem(i)).getWeatherBean();
            String tkCode = weatherBean == null ? null : weatherBean.getRows().get(0).getTk_code();
            Integer level = HomeWeatherFragment3.alertLevelByCode.get(tkCode);
            if (level != null && (maxTkCode.isEmpty() || level > HomeWeatherFragment3.alertLevelByCode.get(maxTkCode))) {
                maxTkCode = tkCode;
            }
        }
        EventBus.getDefault().post(new TkCodeEvent(maxTkCode));
    }

    /**
     * Receives the service's local binder. Its callbacks run when the bind in initData completes
     * and when the service's process goes away.
     */
    public class CityServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for a service in the same process that returns its LocalBinder.
            cityManageBinder = (CityManageService.LocalBinder) service;
            // Gives the service a reference to this activity; onDestroy clears it.
            cityManageBinder.setMainActivity(MainActivity.this);
            if (PrefsUtil.getBoolean("isLogin", false, getActivity())) {
                cityManageBinder.refreshCities();

            }
            // Up to Android 5.1, permissions are granted at install, so location, the device id
            // and the phone-info upload start at once. From Android 6, each starts only when its
            // permission is already held. Otherwise onRequestPermissionsResult starts it after the
            // grant. Here both fine and coarse location are needed.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                startLocationUpdates();
                cityManageBinder.setClientId(DeviceUtils.getDeviceId(getApplication()));
                uploadPhoneInfo();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                }
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    cityManageBinder.setClientId(DeviceUtils.getDeviceId(getApplication()));
                    uploadPhoneInfo();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Nulled so later null checks skip the service.
            cityManageBinder = null;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCircleMenuSelectEvent(CircleMenuEvent event) {
        switch (event.getIndex()) {
            case 0:
                slidingPanel.setEnabled(true);
                ((View) innerDragHandle.getParent()).setVisibility(View.VISIBLE);
                innerDragHint.setVisibility(View.VISIBLE);
                innerDragHint.setBackground(getResources().getDrawable(R.drawable.drag_air_quality));
                break;
            case 1:
                slidingPanel.setEnabled(true);
                ((View) innerDragHandle.getParent()).setVisibility(View.VISIBLE);
                innerDragHint.setVisibility(View.VISIBLE);
                innerDragHint.setBackground(getResources().getDrawable(R.drawable.drag_radar_pic));
                break;
            default:
                slidingPanel.setEnabled(false);
                ((View) innerDragHandle.getParent()).setVisibility(View.INVISIBLE);
                innerDragHint.setVisibility(View.INVISIBLE);
                break;

        }
    }

    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            ((View) dragHandle.getParent()).setAlpha(0f);
            ((View) dragHandle.getParent()).setVisibility(View.VISIBLE);
            ((View) dragHandle.getParent()).animate().alpha(1.0f).setDuration(500);
            EventBus.getDefault().post(new StateEvent("COLLAPSED"));
            SessionState.panelCollapsed = true;
        } else {
            SessionState.panelCollapsed = false;
            ((View) dragHandle.getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        EventBus.getDefault().post(new AlphaEvent(slideOffset));
        panelAtRest = slideOffset == 0f || slideOffset == 1f;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dragHandle:
                if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
                break;
            case R.id.inner_dragHandle:
                if (v.getId() == R.id.inner_dragHandle) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
                break;
            case R.id.nav_menu_check_update:
                checkAppUpdate(true);
                break;
            case R.id.nav_menu_clear_data:
                showClearDataDialog();
                break;
            case R.id.nav_menu_share_app:
                UMWeb web = new UMWeb("www.baidu.com");
                web.setTitle("停课铃APP");
                UMImage thumb = null;
                // The board's own content has no thumbnail; shareBoardListener builds the content
                // that is actually shared.
                web.setThumb(thumb);
                web.setDescription(" ");
                new ShareAction(MainActivity.this).withMedia(web)
                        .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(shareResultListener)
                        .setShareboardclickCallback(shareBoardListener)
                        .open();
                drawerLayout.closeDrawers();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.nav_menu_location:
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    applyNavStyle(R.mipmap.location_no, navLocation, false);
                    startLocating();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    applyNavStyle(R.mipmap.locaton_yes, navLocation, true);
                }
                break;
            case R.id.personal_layout:
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (PrefsUtil.getBoolean("isLogin", false, getActivity())) {
                        startActivity(new Intent(this, PersonalActivity.class));
                    } else {
                        startActivity(new Intent(this, LoginActivity.class));
                    }
                }
                break;
            case R.id.nav_menu_info:
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    applyNavStyle(R.mipmap.alert_no, navInfo, false);
                    Intent intent = new Intent(this, AlertInfoActivity.class);
                    intent.putExtra("weatherAreaQueue", (Serializable) cityList);
                    startActivity(intent);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    applyNavStyle(R.mipmap.alert_yes, navInfo, true);
                }
                break;
            case R.id.nav_menu_setting:
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    applyNavStyle(R.mipmap.alertset_no, navSetting, false);
                    // Guest mode also opens notification settings; a logged-out user is sent to
                    // login with a hint.
                    if (AppState.guestMode || PrefsUtil.getBoolean("isLogin", false, getActivity())) {
                        PostLogService.postLog(this, buildPageLog("app.warningPushSetting"));
                        startActivity(new Intent(this, NotificationSettingActivity.class));
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.login_hint), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(this, LoginActivity.class));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    applyNavStyle(R.mipmap.alertset_yes, navSetting, true);
                }
                break;
            case R.id.nav_menu_personal:
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    applyNavStyle(R.mipmap.person_no, navPersonal, false);
                    if (!PrefsUtil.getBoolean("isLogin", false, getActivity())) {
                        Toast.makeText(getActivity(), getString(R.string.login_hint), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(this, LoginActivity.class);
                        // Passes the activity to open after a successful login.
                        intent.putExtra("nextActivity", PersonalActivity.class.getSimpleName());
                        startActivity(intent);
                    } else {
                        PostLogService.postLog(this, buildPageLog("app.personal"));
                        startActivity(new Intent(this, PersonalActivity.class));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    applyNavStyle(R.mipmap.person_yes, navPersonal, true);
                }
                break;
            case R.id.nav_menu_feedback:
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    applyNavStyle(R.mipmap.feedback_no, navFeedback, false);
                    startActivity(new Intent(getApplication(), FeedbackActivity.class));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    applyNavStyle(R.mipmap.feedback_yes, navFeedback, true);
                }
                break;
            case R.id.nav_menu_live:
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    applyNavStyle(R.mipmap.nav_guide_no, navLive, false);
                    PostLogService.postLog(this, HomeWeatherFragment3.buildLogBean("h5.moreProductTravel"));
                    Intent intent = new Intent(this, CommWebViewActivity.class);
                    intent.putExtra("title", "使用攻略");
                    intent.putExtra("url", UrlConstants.guideUrl);
                    startActivity(intent);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    applyNavStyle(R.mipmap.nav_guide_yes, navLive, true);
                }
                break;
            case R.id.nav_menu_about:
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    applyNavStyle(R.mipmap.about_no, navAbout, false);
                    startActivity(new Intent(this, WebAboutActivity.class));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    applyNavStyle(R.mipmap.about_yes, navAbout, true);
                }
                break;
            case R.id.nav_menu_gray_test:
                if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() ==MotionEvent.ACTION_CANCEL){
                    applyNavStyle(R.mipmap.about_no,navGrayTest,false);
                    startActivity(new Intent(this, GrayTestActivity.class));
                }else if(event.getAction() ==MotionEvent.ACTION_DOWN){
                    applyNavStyle(R.mipmap.about_yes,navGrayTest,true);
                }
                break;
        }
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.dragLayout) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registered by startLocationUpdates when there is no network. On the first broadcast that
     * finds a network it unregisters itself, then starts a fix and uploads the phone info.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (NetworkUtils.getNetworkType(getApplication()) != 0) {
                    unregisterReceiver(this);
                    startLocating();
                    uploadPhoneInfo();
                }
            }
        }
    }


    /**
     * Shows a non-cancellable update dialog with the HTML version notes. An optional update gets a
     * cancel button, and a forced one gets an exit button. The positive listener is set on the
     * button after show(), because getButton returns it only then and this listener does not close
     * the dialog by itself. A forced update therefore keeps the dialog open after opening a store.
     */
    private void showUpdateDialog(final UpdateInfo data) {
        final String[] markets = {"com.qihoo.appstore", "com.tencent.android.qqdownloader", "com.baidu.appsearch", "com.wandoujia.phoenix2",
                "com.xiaomi.market", "com.huawei.appmarket", "com.oppo.market", "com.bbk.appstore"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("更新提示");
        builder.setMessage(Html.fromHtml(data.getVersion_desc()));
        builder.setPositiveButton(getString(R.string.update), null);
        if (data.getMust_update() == 0) {
            builder.setNegativeButton(getString(R.string.cancel), null);
        } else {
            builder.setNegativeButton(getString(R.string.exit_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
        }
        final AlertDialog dialog = builder.create();
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The device brand picks a store package by index (5, 4, 6 or 7); any other
                    // brand goes to openFallbackMarket. If anything throws, the download URL opens
                    // in a browser.
                    switch (DeviceInfo.getBrand(getActivity())) {
                        case "huawei":
                            openMarketApp(markets[5]);
                            break;
                        case "hongmi":
                        case "xiaomi":
                            openMarketApp(markets[4]);
                            break;
                        case "oppo":
                            openMarketApp(markets[6]);
                            break;
                        case "vivo":
                            openMarketApp(markets[7]);
                            break;
                        default:
                            openFallbackMarket();
                            break;
                    }
                    if (data.getMust_update() == 0) dialog.dismiss();
                } catch (Exception e) {
                    Uri uri = Uri.parse(UrlConstants.appDownloadUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Opens the first installed store of four, checked in array order, and otherwise opens the
     * download URL in a browser.
     */
    private void openFallbackMarket() {
        String[] markets = {"com.qihoo.appstore", "com.tencent.android.qqdownloader", "com.baidu.appsearch", "com.wandoujia.phoenix2"};
        if (DeviceUtils.isAppInstalled(getApplicationContext(), markets[0])) {
            openMarketApp(markets[0]);
        } else if (DeviceUtils.isAppInstalled(getApplicationContext(), markets[1])) {
            openMarketApp(markets[1]);
        } else if (DeviceUtils.isAppInstalled(getApplicationContext(), markets[2])) {
            openMarketApp(markets[2]);
        } else if (DeviceUtils.isAppInstalled(getApplicationContext(), markets[3])) {
            openMarketApp(markets[3]);
        } else {
            Uri uri = Uri.parse(UrlConstants.appDownloadUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    private void openMarketApp(String packageName) {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (DeviceUtils.isAppInstalled(getApplicationContext(), packageName)) {
            intent.setPackage(packageName);
        } else {
            openFallbackMarket();
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onStringsReceived(List<String> strings) {
    }

    /**
     * Puts home and school areas first, then the server cities whose names have more than one
     * character, and replaces every page after the location entry.
     */
    public void onServerCitiesLoaded(List<Area> cities) {
        Logger.debug("BaseActivity", "88-ServerLodingFinish: ");
        List<Area> areaList = new ArrayList<Area>();
        List<Area> homeAndSchoolAreas = buildHomeAndChildAreas();
        areaList.addAll(homeAndSchoolAreas);
        if (cities != null && cities.size() > 0) {
            for (int i = 0; i < cities.size(); i++) {
                if (cities.get(i).getName().length() > 1) {
                    areaList.add(cities.get(i));
                }
            }
        }
        updateCityList(areaList);
    }


    /**
     * Keeps index 0, replaces the rest of cityList with the given areas, and gives the adapter the
     * whole new list. The list must not be empty, or remove(0) throws.
     */
    public void updateCityList(List<Area> cities) {
        Logger.debug("BaseActivity", "88-LoadCityDataChoice: ");
        Area currentArea = cityList.remove(0);
        cityList.clear();
        cityList.add(currentArea);
        cityList.addAll(cities);
        weatherAdapter.replaceItems(cityList);
    }

    @Override
    public void onUserInfoLoaded(UserBean info) {
        // Only status 0 replaces the shared user and reloads the avatar; any other status leaves
        // the old user.
        if (info.getStatus() == 0) {
            AppState.currentUser = info;
            if (AppState.currentUser != null) {
                refreshUserAvatar();
            }
        }
    }

    @Override
    public void onSchoolDataLoaded(UserHomeAndChildSchool homeAndChild) {
        // Stored first, because reloadCityList calls buildHomeAndChildAreas, which reads this pref
        // and resets AppState.userHomeAndChildSchool from it.
        PrefsUtil.putString("HomeAndSchoolBean", new Gson().toJson(homeAndChild), this);
        AppState.userHomeAndChildSchool = homeAndChild;
        reloadCityList();
    }

    @Override
    public void onLoadError(Throwable e) {
    }

    @Override
    public void onRequestError(Throwable e) {
    }

    @Override
    public void onUserBeanReceived(UserBean info) {

    }

    @Override
    public void onQueryError(Throwable e) {
        Logger.error("query", "error: " + e.toString());
    }

    /**
     * Shows frames 0, 1, 2, 3, 4, 0 and onward, one every 500 ms, from whichever set
     * updateCurrentPage last chose. The wrap check runs before the lookup, so the index stays
     * within the five entries.
     */
    Runnable bgCycleRunnable = new Runnable() {
        @Override
        public void run() {
            if (bgFrameIndex == 5) {
                bgFrameIndex = 0;
            }
            circleCenterItem.setBackgroundResource(currentBgIds[bgFrameIndex]);
            bgFrameIndex++;
            circleCenterItem.postDelayed(bgCycleRunnable, 500);
        }
    };

    /************************************************分享***************************************************************/

    private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA media) {
            Logger.info("share", "begin share ");
            if (media == null) {
                if (snsPlatform.mKeyword.equals("umeng_sharebutton_custom")) {
                    Toast.makeText(MainActivity.this, "add button", Toast.LENGTH_SHORT).show();
                }
            } else {
                UMImage image = new UMImage(MainActivity.this, R.mipmap.application_icon);
                UMWeb web = new UMWeb(UrlConstants.appDownloadUrl);
                web.setTitle("停课铃APP");
                web.setThumb(image);
                web.setDescription(" ");
                if (!media.equals(SHARE_MEDIA.WEIXIN) && !media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                    if (media.equals(SHARE_MEDIA.QQ) || media.equals(SHARE_MEDIA.QZONE)) {
                        if (!DeviceUtils.isQQInstalled(getActivity())) {
                            Toast.makeText(getActivity(), "您还未安装QQ", Toast.LENGTH_SHORT).show();
                        } else {
                            new ShareAction(MainActivity.this).setPlatform(media).setCallback(shareResultListener)
                                    .withMedia(web).share();
                        }
                    }
                } else if (!DeviceUtils.isWeixinInstalled(getActivity())) {
                    Toast.makeText(getActivity(), "您还未安装微信", Toast.LENGTH_SHORT).show();
                } else {
                    new ShareAction(MainActivity.this).setPlatform(media).setCallback(shareResultListener)
                            .withMedia(web).share();
                }
            }
        }
    };

    /**
     * Reports each share outcome to the user with a long toast and logs it.
     */
    private UMShareListener shareResultListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA media) {
            Logger.error("share", media + " 分享 开始了");
        }

        @Override
        public void onResult(SHARE_MEDIA media) {
            Toast.makeText(getActivity(), "成功分享到" + media, Toast.LENGTH_LONG).show();
            Logger.error("share", media + " 分享 成功了");
        }

        @Override
        public void onError(SHARE_MEDIA media, Throwable t) {
            Toast.makeText(getActivity(), "分享到" + media + "失败", Toast.LENGTH_LONG).show();
            Logger.error("share", media + "  " + t.toString());
        }

        @Override
        public void onCancel(SHARE_MEDIA media) {
            Toast.makeText(getActivity(), "取消" + media + "分享", Toast.LENGTH_LONG).show();
            Logger.info("share", media + " 分享 取消了");
        }
    };

    /**
     * After confirmation, the local city DB and the login prefs are cleared, the session is marked
     * logged out, and the user and home and child lists are emptied. RefreshEvent 3 then reloads
     * the empty DB, leaving only the location page. The progress view closes after a fixed 3 s.
     */
    private void showClearDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.delete_file_tips));
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgress("正在清空缓存...");
                new OperationDB(null).deleteAllItem(false);

                PrefsUtil.remove(MainActivity.this, "mobile",
                        "token",
                        "userId",
                        SessionState.token,
                        "HomeAndSchoolBean",
                        "UserBean");

                PrefsUtil.putBoolean("isLogin", false, MainActivity.this);
                SessionState.isLoggedIn = false;
                SessionState.pendingSync = false;

                AppState.currentUser = null;
                // Needs AppState.userHomeAndChildSchool to be set, which initData ensures.
                AppState.userHomeAndChildSchool.getData().setChildren(new ArrayList<>());
                AppState.userHomeAndChildSchool.getData().setHome(new ArrayList<>());

                EventBus.getDefault().post(new RefreshEvent(3));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        Toast.makeText(getActivity(), "清除成功！", Toast.LENGTH_SHORT).show();
                    }
                }, 3000);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();


    }

    /**
     * Stores every entry after index 0 that is neither home nor school, in list order, as JSON
     * under "userLocalData". initData and RefreshEvent 2 read it back.
     */
    private void saveUserAreas() {
        List<Area> userAreas = new ArrayList<Area>();
        for (int i = 0; i < cityList.size(); i++) {
            if (i != 0) {
                Area city = cityList.get(i);
                if (city.getAreaType() != Area.AREA_TYPE_HOME && city.getAreaType() != Area.AREA_TYPE_SCHOOL) {
                    userAreas.add(city);
                }
            }
        }
        String json = new Gson().toJson(userAreas);
        PrefsUtil.putString("userLocalData", json, getApplicationContext());
    }

    /**
     * Serialisation errors are only logged, leaving the previous saved area in place.
     */
    private void saveLastArea(Area newArea) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(newArea);
            PrefsUtil.putString("last_area", json, this);
        } catch (Exception e) {
            Logger.info("saveLastArea", " ----------- " + e.getLocalizedMessage());
        }
    }

    /**
     * Also replaces AppState.userHomeAndChildSchool with the stored copy. Empty prefs give an empty
     * list and leave the shared state as it was.
     */
    public List<Area> buildHomeAndChildAreas() {
        List<Area> schoolAreas = new ArrayList<Area>();
        String jsonStr = PrefsUtil.getString("HomeAndSchoolBean", this);
        if (!TextUtils.isEmpty(jsonStr)) {
            Gson gson = new Gson();
            UserHomeAndChildSchool homeAndChild = gson.fromJson(jsonStr, UserHomeAndChildSchool.class);
            AppState.userHomeAndChildSchool = homeAndChild;
            if (homeAndChild.getData().getHome().size() > 0) {
                HomeBean home = homeAndChild.getData().getHome().get(0);
                Area homeArea = new Area();
                homeArea.setPlaceholderArea(false);
                homeArea.setAreaCode(home.getHome_areacode());
                homeArea.setName(home.getHome_name());
                homeArea.setLng(home.getHome_lnglat().split(",")[0]);
                homeArea.setLat(home.getHome_lnglat().split(",")[1]);
                homeArea.setAreaType(Area.AREA_TYPE_HOME);
                schoolAreas.add(homeArea);
            }
            // Takes at most one home (the first) and up to three children (indices 0 to 2). Each
            // lnglat is split on the comma as "lng,lat"; for example "113.3,23.1" gives lng 113.3
            // and lat 23.1.
            for (int i = 0; i < homeAndChild.getData().getChildren().size() && i <= 2; i++) {
                ChildrenBean childrenBean = homeAndChild.getData().getChildren().get(i);
                Area schoolArea = new Area();
                schoolArea.setPlaceholderArea(false);
                schoolArea.setAreaCode(childrenBean.getSchool_areacode());
                schoolArea.setName(childrenBean.getChild_school());
                schoolArea.setLng(childrenBean.getSchool_lnglat().split(",")[0]);
                schoolArea.setLat(childrenBean.getSchool_lnglat().split(",")[1]);
                schoolArea.setAreaType(Area.AREA_TYPE_SCHOOL);
                schoolAreas.add(schoolArea);

            }
        }
        return schoolAreas;
    }

    /**
     * A manual check (showNoUpdate true) shows the dialog for a newer version, or the
     * latest-version toast, and reports a failed check with a toast. An automatic check shows the
     * dialog only for a newer version that is forced or when more than 24 × 3600 × 1000 =
     * 86,400,000 ms have passed since "lastChecked". The stored default of -1 makes the first
     * check count as past that window. "lastChecked" is stamped after every answer.
     */
    protected void checkAppUpdate(final boolean showNoUpdate) {
        UpdateChecker.check(new UpdateChecker.UpdateCallback() {
            @Override
            public void onCheckFailed() {
                if (showNoUpdate) {
                    Toast.makeText(MainActivity.this, R.string.check_update_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUpdateAvailable(UpdateInfo info) {
                boolean newVersionAvailable = info.getVersion() > AppUtil.getVersionCode(MainActivity.this) ? true : false;
                boolean updateMustInstalled = info.getMust_update() == 1 ? true : false;
                boolean needReUpdate = System.currentTimeMillis() - PrefsUtil.getLong("lastChecked", -1L, MainActivity.this) > 24 * 3600 * 1000;

                if (showNoUpdate) {
                    if (newVersionAvailable) {
                        showUpdateDialog(info);
                    } else {
                        UpdateChecker.showToast(getActivity(), getResources().getString(R.string.lastest_version));
                    }
                } else if (newVersionAvailable && (updateMustInstalled || needReUpdate)) {
                    showUpdateDialog(info);
                }
                PrefsUtil.putLong("lastChecked", System.currentTimeMillis(), MainActivity.this);
            }
        });
    }

    /**
     * True when the app was built with the debuggable flag.
     */
    public boolean isDebuggable(Context context) {
        return (context.getApplicationInfo() != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * The DB answers through DBOperationFinish, which rebuilds the pages; the avatar is refreshed
     * at once.
     */
    public void reloadDbCities() {
        Logger.debug("BaseActivity", "88-LoadingDBData: ");
        operationDb.selectAreaItem(true);
        refreshUserAvatar();
    }

    /**
     * Builds a page-view log entry with the device, mobile number and user, plus the coordinates
     * and area code from the saved last area when it has no "Unknown". For example, code "440106"
     * becomes areaNum 440106. If parsing fails, the whole entry is replaced by an empty LogsBean.
     */
    public LogsBean buildPageLog(String path) {
        LogsBean log = new LogsBean();
        log.setDevID(DeviceUtils.getDeviceId(this));
        log.setMobile(PrefsUtil.getString("mobile", this));
        log.setUserID(PrefsUtil.getString("userId", this));
        log.setEventType("pv");
        log.setPage(path);
        String jsonStr = PrefsUtil.getString("last_area", this);
        try {
            if (!TextUtils.isEmpty(jsonStr) && !jsonStr.contains("Unknown")) {
                Gson gson = new Gson();
                Area locArea = gson.fromJson(jsonStr, Area.class);
                double lat = Double.parseDouble(locArea.getLat());
                double lon = Double.parseDouble(locArea.getLng());
                log.setLat(lat);
                log.setLng(lon);
                log.setAreaNum(Integer.valueOf(locArea.getAreaCode()));
            }
        } catch (Exception e) {
            Logger.debug("BaseActivity", " error = " + e.getLocalizedMessage());
            log = new LogsBean();
        }
        return log;
    }

    @Override
    public void handleAdsResponse(JSONObject json) {
        if (json != null) {
            try {
                String sourceUpdateTime = json.getString("update_time");
                PrefsUtil.putString("ads_background_update_time", null, getApplication());
                String updateTime = PrefsUtil.getString("ads_background_update_time", MainActivity.this);
                //如果更新时间比本地记录的还要老，说明无需更新
                if (updateTime != null) {
                    if (DateUtil.isNewer(updateTime, sourceUpdateTime)) {
                        loadAdBackground(json);
                    }
                } else {
                    loadAdBackground(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the first "ads" entry. An image URL longer than one character is downloaded as a
     * bitmap, then saved under its last path segment; for example, "a/b/pic.jpg" is saved as
     * "pic.jpg". The click URL is stored only once the image has loaded. A shorter URL clears the
     * cached image and the stored click URL.
     */
    private void loadAdBackground(JSONObject json) {
        String imageUrl = null;
        try {
            JSONArray array = json.getJSONArray("ads");
            if (array != null && array.length() > 0) {
                imageUrl = array.getJSONObject(0).getString("img_url");
                final String clickUrl = array.getJSONObject(0).getString("click_url");
                if (imageUrl != null && imageUrl.length() > 1) {
                    final String[] urlParts = imageUrl.split("/");
                    Glide.with(this).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            new ImageSaveThread(urlParts[urlParts.length - 1], resource).start();
                            PrefsUtil.putString("ads_background_click_url", clickUrl, MainActivity.this);
                        }
                    });
                } else {
                    BitmapUtil.clearCache();
                    PrefsUtil.remove(MainActivity.this, "ads_background_click_url");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the downloaded ad image to storage on its own thread, keeping the disk write off the
     * main thread.
     */
    class ImageSaveThread extends Thread {
        String imageName;
        Bitmap bitmap;

        ImageSaveThread(String imageName, Bitmap bitmap) {
            this.imageName = imageName;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            super.run();
            BitmapUtil.saveBitmap(MainActivity.this, imageName, bitmap);
        }
    }

    @Override
    public void onSocketError(Throwable e) {
        if (e instanceof SocketTimeoutException) {
            Logger.error(" throwable", "用户信息异常，超时或无连接");
        }
    }

    /**
     * Shows a non-cancellable tip offering login or dismissal. The window width is set after
     * show(), to 80% of the screen; for example, 1080 px gives 864.
     */
    public void showLoginTipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(getActivity(), R.layout.dialog_tips, null);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        view.findViewById(R.id.btn_to_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            }
        });
        view.findViewById(R.id.btn_thank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (DeviceUtils.getScreenWidth(this) * 0.8);
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();//设置默认
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(findViewById(R.id.navigation))) {
            drawerLayout.closeDrawers();
        } else {
            long now = System.currentTimeMillis();
            if (now - lastBackPressTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = now;
            } else {
                System.exit(0);
            }
        }
    }

    /**
     * From Android 6, checks through Context.checkSelfPermission called by reflection, and any
     * reflection failure counts as not granted. Earlier versions ask PackageManager for this
     * package.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class<?> contextClass = Class.forName("android.content.Context");
                Method checkSelfPermission = contextClass.getMethod("checkSelfPermission", String.class);
                int result = (int) checkSelfPermission.invoke(context, permission);
                if (result == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns JSON with "mac" and "device_id". The device id falls back from the IMEI, read only
     * with the phone-state permission, to the MAC address, then to ANDROID_ID. The MAC is read
     * from the wlan0 address file, or from eth0 when wlan0 is missing. If both files are missing,
     * the second open throws and the method returns null, as it does for any other exception.
     */
    public static String buildDeviceInfo(Context context) {
        JSONObject deviceJson = null;
        try {
            deviceJson = new JSONObject();
            TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = null;
            if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                imei = phone.getDeviceId();
            }
            FileReader fstream = null;
            try {
                fstream = new FileReader("/sys/class/net/wlan0/address");
            } catch (FileNotFoundException fnfe) {
                fstream = new FileReader("/sys/class/net/eth0/address");
            }
            String mac = null;
            if (fstream != null) {
                BufferedReader in = null;
                try {
                    in = new BufferedReader(fstream, 1024);
                    mac = in.readLine();
                } catch (IOException e) {
                } finally {
                    if (fstream != null) {
                        try {
                            fstream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            deviceJson.put("mac", mac);
            if (TextUtils.isEmpty(imei)) {
                imei = mac;
            }
            if (TextUtils.isEmpty(imei)) {
                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            deviceJson.put("device_id", imei);
            return deviceJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
