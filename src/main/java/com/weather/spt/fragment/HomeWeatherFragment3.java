/*
 * Shows the weather panel for one Area and keeps it current. Arguments set by newInstance are read
 * when the fragment is attached. The first onCreateView builds the views once, loads cached
 * weather and cached class-suspension data, then starts a network request. Cached and network
 * results both go through onWeatherLoaded, which feeds the forecast, live, rain and radar layouts.
 * The live fields are built on a worker thread and handed back to the main thread through
 * messageHandler. EventBus events choose which layer is visible, set the radar alpha, recolour the
 * school tab and fill the products list, and RefreshEvent codes report refresh progress to other
 * listeners.
 */
package com.weather.spt.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import rx.subscriptions.CompositeSubscription;

import co.dorvevio.tingkeling.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.weather.spt.activity.EditPlaceActivity;
import com.weather.spt.activity.LoginActivity;
import com.weather.spt.activity.MainActivity;
import com.weather.spt.api.ApiClient;
import com.weather.spt.request.WeatherLoader;
import com.weather.spt.app.AppState;
import com.weather.spt.app.WeatherApplication;
import com.weather.spt.bean.ChildrenBean;
import com.weather.spt.bean.LogsBean;
import com.weather.spt.bean.StopClassBean;
import com.weather.spt.bean.WeatherBean;
import com.weather.spt.app.AppState;
import com.weather.spt.common.BaseFragment;
import com.weather.spt.db.Area;
import com.weather.spt.event.AlphaEvent;
import com.weather.spt.event.CircleMenuEvent;
import com.weather.spt.event.ForecastData;
import com.weather.spt.event.ForecastRequest;
import com.weather.spt.event.ProductListEvent;
import com.weather.spt.event.RadarData;
import com.weather.spt.event.RefreshEvent;
import com.weather.spt.event.StateEvent;
import com.weather.spt.event.SwitchEvent;
import com.weather.spt.event.TkCodeEvent;
import com.weather.spt.event.WeatherLiveData;
import com.weather.spt.event.WeatherPmData;
import com.weather.spt.service.PostLogService;
import com.weather.spt.storage.WeatherCacheTask;
import com.weather.spt.storage.WeatherStorage;
import com.weather.spt.util.AqiIconUtils;
import com.weather.spt.util.AreaNameUtil;
import com.weather.spt.util.DateUtil;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.Logger;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.view.NavigationView;

import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面的天气面板组合。
 * <p>
 * 包含了对应于{@link Area}的天气信息组合。
 * </p>
 */
public class HomeWeatherFragment3 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, View.OnTouchListener, WeatherCacheTask.Callback,
        ApiClient.Listener, WeatherLoader.WeatherLoadCallback {
    /**
     * Argument key for the home-page flag; newInstance writes it and initArgs reads it back.
     */
    private static final String KEY_CITY_INFO = "cityInfo";
    private static final String KEY_IS_HOME_PAGER = "isHomePager";

    /**
     * Public lookup table from four codes to levels 4 down to 1, filled once by the static block
     * below when the class loads.
     */
    public static final Map<String, Integer> alertLevelByCode = new HashMap<>();

    static {
        alertLevelByCode.put("11B44_1", 4);
        alertLevelByCode.put("11B44_2", 3);
        alertLevelByCode.put("11B44_3", 2);
        alertLevelByCode.put("11B44_6", 1);
    }

    /**
     * Number of worker threads in the pool that initData creates; live-field building and the
     * forecast layouts share this pool.
     */
    private int threadPoolSize = 3;
    ExecutorService executor;

    /**
     * Created in initData with this fragment as its callback, so its results arrive at
     * onWeatherLoaded, onStopClassLoaded and onLoadError; requestData adds each of its
     * subscriptions to subscription.
     */
    private WeatherLoader requestHelper;
    /**
     * Set by updateRadar from either the Area or the first weather row, then passed to the radar
     * layout inside RadarData.
     */
    private double currentLat;
    private double currentLng;
    private String radarAreaName = null;
    /**
     * Used as msg.what by sendWeatherMessage; handleMessage acts only on 0, and nothing in this
     * class changes the value from 0.
     */
    private int refreshMessageCode = 0; // Handler 消息类型
    /**
     * Static, so every instance shares it. It stays -1 until initSwipeAndViews sets it to 0,
     * onCircleMenuSelectEvent stores the chosen index, and onCreateView re-posts it so a newly
     * built page opens on the same layer as the others.
     */
    public static int selectedMenu = -1;
    /**
     * Generated once in the first onCreateView and attached to every data object given to the
     * sub-layouts, which tags each payload with the page it came from.
     */
    private String fragmentUuid; // 每个fragment的Uuid

    View rootView, overviewLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    ScrollView scrollView;

    NavigationView navigationView;
    private ImageView homeTabImage, locationTabImage, schoolTabImage;

    PopupWindow childPopup;
    private ImageView firstChildImage, secondChildImage;

    private DisplayImageOptions options, optionsRound;
    TextView locationNameText, locationTimeText;
    private ImageView backgroundImage, cityMenuImage, cityAddImage;

    WeatherLiveAboveLayout liveAboveLayout;// 实况上部分布局
    WeatherLiveBelowLayout liveBelowLayout;// 实况下部分布局
    WebRainingLayout rainingLayout;// 降雨
    RadarBelowLayout radarLayout; // 雷达
    RefineForecastAboveLayout refineAboveLayout; // 精细化上部分
    RefineForecastBelowLayout refineBelowLayout; // 精细化下部分
    ProductsAboveLayout productsLayout;
    // 当前页面在fragment参数传递中的Area
    Area area;

    /**
     * Opened in initData; it stays null if opening throws NullPointerException, and the cache
     * tasks then receive null.
     */
    WeatherStorage weatherCache;
    // 此fragment持有的后台数据
    WeatherBean weatherBean;
    // 视图是否已初始化
    boolean isViewCreated;
    // 表征此fragment是否是主页面。
    private boolean isHomePage;

    /** 0=实况，1=降雨，2=逐时预报，3=逐日预报，4=产品，5=台风 */
    int activeLayoutIndex = -1;
    /**
     * onCircleMenuSelectEvent walks these indexes to show the chosen layer and hide the rest;
     * showLayer has no case for 6, so that index changes no view.
     */
    int[] menuIndexes = {0, 1, 2, 3, 4, 5, 6};
    /**最后一次刷新时间*/
    long lastRefreshTime;
    /**
     * Collects loader subscriptions so that onDestroyView can cancel them together. A fresh one is
     * made in onCreate and again in every onViewCreated, because an unsubscribed
     * CompositeSubscription immediately unsubscribes anything added to it later.
     */
    CompositeSubscription subscription;

    private String pendingCode = "";

    /**缓存的停课数据*/
    private StopClassBean stopClassBean;

    /**
     * Found inside radarLayout during view setup; onStart attaches the touch listener that keeps
     * swipe-to-refresh from taking gestures on the radar.
     */
    private WebView radarWebView;

    private String qpfJson;
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    private ApiClient apiClient;
    /**
     * Static, so each newInstance call overwrites the value for all instances; the last page
     * created wins.
     */
    private static int sourceIndex;

    /**
     * Stores the Area and home-page flag as arguments so they survive fragment recreation.
     * onAttach reads them through initArgs before any view exists.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public static HomeWeatherFragment3 newInstance(Area area, boolean isHomePager, int source) {
        HomeWeatherFragment3 fragment = new HomeWeatherFragment3();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_IS_HOME_PAGER, isHomePager);
        bundle.putParcelable(KEY_CITY_INFO, area);
        fragment.setArguments(bundle);
        sourceIndex = source;
        return fragment;
    }

    /** 属性方法 */
    @Override
    public void onClick(View view) {
        // Both branches cast the host to MainActivity, so this fragment only works inside that
        // activity. The add button logs a page view first and then opens the city editor with
        // request code 1100, the same code the tab buttons use.
        switch (view.getId()) {
            case R.id.city_menu_image:
                // 左菜单
                ((MainActivity) getActivity()).getDrawerLayout().openDrawer(Gravity.START);
                break;
            case R.id.city_add_image:
                // 城市管理
                PostLogService.postLog(getActivity(), buildLogBean("app.cityManager"));
                ((MainActivity) getActivity()).startCityActivityForResult(EditPlaceActivity.class, 1100);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes the event, so the ScrollView's own touch handling does not run;
        // touches on any other view return false and pass through.
        boolean isNeedInterceptTouchEvent = false;
        if (view.getId() == android.support.design.R.id.scrollView) {
            isNeedInterceptTouchEvent = true;
        } else if (view.getId() == R.id.hourForecastAboveLayout) {
        }
        return isNeedInterceptTouchEvent;
    }
    /** ui回调方法 */
    @Override
    public void onRequestFailed(int statusCode, Throwable throwable) {
        // Posts the same RefreshEvent(7) that onWeatherLoaded posts, so listeners learn the
        // refresh has ended whether it succeeded or failed. A toast appears only for a timeout and
        // only while this page is visible to the user.
        EventBus.getDefault().post(new RefreshEvent(7));
        if (getUserVisibleHint()) {
            if (throwable instanceof SocketTimeoutException) {
                Toast.makeText(getFragmentContext(), getString(R.string.net_error_tip), Toast.LENGTH_SHORT).show();
            }
        }
        stopRefresh();
    }

    @Override
    public void onLoadError(int loadingType, Throwable throwable) {
        // Forwards to onRequestFailed with the loading type in place of a status code; the code is
        // not read there.
        onRequestFailed(loadingType, throwable);
    }

    @Override
    public void onStopClassLoaded(StopClassBean stopClassBean) {
        // The held value is cleared first, so a null result or missing area leaves no stale data.
        // A non-null result is written to preferences under "StopClass_" plus the area code and
        // kept in memory. initData also calls this with the stored value, which writes it back
        // unchanged.
        this.stopClassBean = null;
        if (area != null && stopClassBean != null) {
            saveStopClass(area.getAreaCode(), stopClassBean);
            this.stopClassBean = stopClassBean;
        }
    }

    public void updateRadar(WeatherBean weatherBean) {
        // Default radar code, replaced on the home page unless the area code is "UnKnown". Pages
        // that are not the home page take coordinates and the radar code from the first weather
        // row, while the home page parses the Area's coordinate strings, which must be numeric.
        // The radar area name needs an area code that parses as an int, unless the code is
        // "UnKnown", which gives "N/A".
        String radarCode = "440106";
        if (isHomePage) {
            currentLng = Double.valueOf(area.getLng());
            currentLat = Double.valueOf(area.getLat());
            if (!area.getAreaCode().equals("UnKnown")) {
                radarCode = area.getAreaCode();
            }
        } else {
            currentLng = weatherBean.getRows().get(0).getSk_lng();
            currentLat = weatherBean.getRows().get(0).getSk_lat();
            radarCode = weatherBean.getRows().get(0).getR();
        }
        if (!area.getAreaCode().equals("UnKnown")) {
            radarAreaName = AreaNameUtil.getRadarAreaName(getFragmentContext(), Integer.parseInt(area.getAreaCode()));
        } else {
            radarAreaName = "N/A";
        }

        radarLayout.onRadarDataEvent(new RadarData(fragmentUuid, radarCode, radarAreaName, currentLng, currentLat));
    }

    @Override
    public void onWeatherLoaded(WeatherBean bean, boolean reloadFlag) {
        // Stamped even when bean is null, so the five-minute check in setUserVisibleHint counts
        // from the last completed attempt, not the last success.
        lastRefreshTime = System.currentTimeMillis();
        if (bean != null) {
            weatherBean = bean;

            //刷新精细化数据
            refineAboveLayout.setForecastData(new ForecastData(fragmentUuid, area, weatherBean, executor));
            // Both forecast layouts get the shared executor so that they can do their own work off
            // the main thread.
            refineBelowLayout.setForecastData(new ForecastRequest(fragmentUuid, weatherBean, executor));
            // 发布时间
            showUpdateTime(weatherBean);
            // 更新天气
            sendWeatherMessage(weatherBean);
            // 降雨
            loadRainingData(weatherBean);
            // 雷达
            updateRadar(weatherBean);
            // Sets the app-wide typhoon flag only for school areas; this class never sets it back
            // to false.
            if (weatherBean.getRows().get(0).getIs_tk() && area.getAreaType() == Area.AREA_TYPE_SCHOOL) {
                AppState.typhoonWarning = true;
            }

            // Picks the page background from the new data; getActivity() must be non-null here.
            BackgroundHelper.with(getActivity(), backgroundImage, weatherBean).apply();

            // Only network results (reloadFlag true) are stamped and written back. Cache hits
            // arrive with false, so they are not rewritten, and their original saveTime stays
            // comparable in onCacheLoaded.
            if (area != null && reloadFlag) {
                weatherBean.setSaveTime(System.currentTimeMillis());
                saveWeatherCache();
            }
        }
        // Posted even when bean is null, so the refresh always ends with the same signal.
        EventBus.getDefault().post(new RefreshEvent(7));
        stopRefresh();
    }

    @Override
    public void onCacheFailed(int errorCode, Throwable throwable) {
    }

    @Override
    public void onCacheLoaded(WeatherBean weatherBean) {
        // The && binds tighter than ||. Cached data is applied when nothing is held yet, or when
        // it is newer: held saveTime 1000 and cached 2000 replaces it, cached 500 is ignored. With
        // nothing held and a null cache result, onWeatherLoaded only stamps the time and ends the
        // refresh.
        if (this.weatherBean == null || weatherBean != null && this.weatherBean.getSaveTime() < weatherBean.getSaveTime()) {
            onWeatherLoaded(weatherBean, false);
        }
    }
    /** ui 刷新方法 */
    public void adjustBackgroundHeight() {
        // Makes the overview exactly one visible screen tall: for example 1920 px of display
        // height minus a 72 px status bar and a 144 px navigation bar gives 1704 px.
        int indicateHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight() - DeviceUtils.statusBarHeight - DeviceUtils.navigationBarHeight;
        overviewLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, indicateHeight));
    }

    public void onShown() {
    }

    public boolean hasTyphoonWarning() {
        // No data yet counts as no warning; otherwise the flag comes from the first weather row.
        if (weatherBean == null) {
            return false;
        }
        return weatherBean.getRows().get(0).getIs_tk();
    }

    public void saveWeatherCache() {
        if (area != null) {
            // Mode 1 writes the held bean under the area code; initData uses mode 0 with a
            // callback to read it back.
            new WeatherCacheTask(1, area.getAreaCode(), weatherCache, weatherBean).execute();
        }
    }

    public void refreshFromUser() {
        // The time is stamped before refreshing, so a page switch during the request does not
        // trigger a second five-minute refresh.
        lastRefreshTime = System.currentTimeMillis();
        startRefresh();
    }

    public void refreshLocationName() {
        if (locationNameText != null) {
            // Shows the raw Area name, without the parent-name prefix that initTitleAndTabs may
            // add.
            locationNameText.setText(area.getName());
        }
    }

    public void stopRefreshing() {
        stopRefresh();
    }
    /** 数据获取*/
    public Area getArea() {
        return area;
    }

    public WeatherBean getWeatherBean() {
        return weatherBean;
    }
    /************************************     Analytics统计     *****************************************************/

    public static LogsBean buildLogBean(String eventType) {
        // Static and based on the application context, so it works without an attached fragment.
        // The argument becomes the page field, and the event type is always "pv". Location comes
        // from the "last_area" JSON preference. Any parse failure replaces the whole bean with an
        // empty one, which drops the device and user fields as well.
        LogsBean logsBean = new LogsBean();
        logsBean.setDevID(DeviceUtils.getDeviceId(WeatherApplication.getAppContext()));
        logsBean.setMobile(PrefsUtil.getString("mobile",WeatherApplication.getAppContext()));
        logsBean.setUserID(PrefsUtil.getString("userId",WeatherApplication.getAppContext()));
        logsBean.setEventType("pv");
        logsBean.setPage(eventType);
        String last_area = PrefsUtil.getString("last_area", WeatherApplication.getAppContext());
        try {
            if (!TextUtils.isEmpty(last_area) && !last_area.contains("Unknown")) {
                Area lastArea = new Gson().fromJson(last_area, Area.class);
                logsBean.setLat(Double.parseDouble(lastArea.getLat()));
                logsBean.setLng(Double.parseDouble(lastArea.getLng()));
                logsBean.setAreaNum(Integer.valueOf(lastArea.getAreaCode()));
            }
        } catch (Exception e) {
            Logger.d("HomeTag", " error = " + e.getLocalizedMessage());
            logsBean = new LogsBean();
        }
        return logsBean;
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logEvent(StateEvent event) {
        // Reacts only to the "COLLAPSED" state. The active layer index chooses the page name, and
        // indexes above 2 log nothing.
        if (event.getState().equals("COLLAPSED")) {
            switch (activeLayoutIndex) {
                case 0:
                    PostLogService.postLog(getActivity(), buildLogBean("app.actuallyQuality"));
                    break;
                case 1:
                    PostLogService.postLog(getActivity(), buildLogBean("app.radarThum"));
                    break;
                case 2:
                    PostLogService.postLog(getActivity(), buildLogBean("app.dayForecast"));
                    break;
                default:
                    break;
            }
        }
    }

    /**Radar alpha变化*/
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logEvent(AlphaEvent event) {
        // The radar fades in as the event alpha falls: an event alpha of 0.3 gives the radar 0.7.
        // It is hidden whenever the rain/radar menu is not selected or the event alpha is 1 or
        // more.
        if (selectedMenu == 1 && event.getAlpha() < 1) {
            radarLayout.setAlpha(1 - event.getAlpha());
        } else {
            radarLayout.setAlpha(0);
        }
    }
    /************************************     生命周期方法     ****************************************************/
    @Override
    public void onAttach(Activity activity) {
        // Arguments are read only before the view exists, so a re-attach does not overwrite an
        // Area set later through setArea. The log lines in this and the other lifecycle methods
        // require area to be set.
        super.onAttach(activity);
        if (!isViewCreated) {
            initArgs();
        }
        Logger.d(TAG + "=", area.getAreaCode()+"--"+area.getName()+"---onAttach: ");
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCircleMenuSelectEvent(CircleMenuEvent event) {
        // Events that arrive before the views are built are dropped, because showLayer touches the
        // layouts.
        if (!isViewCreated) {
            return;
        }
        int index = event.getIndex();
        // Each index except the chosen one is hidden, and the chosen one is shown and recorded
        // both here and in the shared static selectedMenu. An index outside 0..6 hides every layer
        // and leaves activeLayoutIndex unchanged.
        for (int i : menuIndexes) {
            if (index != i) {
                showLayer(i, false);
            } else {
                activeLayoutIndex = index;
                selectedMenu = index;
                showLayer(index, true);
            }
        }
        // The radar overlay shows only on layer 1, and only when radar is enabled app-wide.
        if ((activeLayoutIndex == 1) && AppState.radarEnabled) {
            radarLayout.setAlpha(1);
        } else {
            radarLayout.setAlpha(0);
        }
        // The tab navigation is shown for the home page and for home or school areas, except while
        // the daily-forecast layer (3) is active.
        if ((isHomePage || area.getAreaType() == Area.AREA_TYPE_SCHOOL || area.getAreaType() == Area.AREA_TYPE_HOME) && activeLayoutIndex != 3) {
            setNavigationVisible(true);
        } else {
            setNavigationVisible(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG + "=", area.getAreaCode()+"--"+area.getName()+"---onCreate: ");
        // Registered here and unregistered in onDetach, so events reach this page for as long as
        // it is attached, even while its view is gone.
        EventBus.getDefault().register(this);
        // 初始化订阅集合
        subscription=new CompositeSubscription();
        Logger.i("dbg","HomeWeatherFragment3 onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.d(TAG + "=", area.getAreaCode()+"--"+area.getName()+"---onCreateView: ");
        // The view is built only once and rootView is kept, so later onCreateView calls return the
        // same tree with its state. Order matters: the uuid must exist before data is tagged, the
        // layouts must exist before initData's cache callback reaches onWeatherLoaded, and
        // onRefresh runs last.
        if (!isViewCreated) {
            Logger.d(TAG + "=", area.getAreaCode()+"--"+area.getName()+"---初始化一下---onCreateView: ");
            fragmentUuid = UUID.randomUUID().toString();
            rootView = inflater.inflate(R.layout.fragment_home_weater3, container, false);
            overviewLayout = rootView.findViewById(R.id.overview_ll);
            initSwipeAndViews(rootView);
            initData();
            onRefresh();
        }
        isViewCreated = true;
        // With isViewCreated now true, this re-post makes every registered page, including this
        // one, show the shared selectedMenu layer.
        EventBus.getDefault().post(new CircleMenuEvent(selectedMenu));
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG + "=", area.getAreaCode()+"--"+area.getName()+"---onDestroy: ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(TAG + "=", area.getAreaCode()+"--"+area.getName()+"---onDestroyView: ");
        // Cancels any pending loader requests so that their callbacks do not touch a destroyed
        // view.
        subscription.unsubscribe();
        // Hands the fragment to the application's reference watcher so that it is checked for
        // leaks after its view is destroyed.
        WeatherApplication.getRefWatcher(getActivity()).watch(this);
    }

    @Override
    public void onDetach() {
        Logger.d(TAG + "=", area.getAreaCode()+"--"+area.getName()+"---onDetach: ");
        // Clears the spinner before unregistering, so no refresh indicator is left running on a
        // detached page.
        stopRefresh();
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(ProductListEvent event) {
        // Products that arrive before the layout exists are dropped, not stored.
        if (event != null && event.getProducts() != null && productsLayout != null) {
            productsLayout.setProductList(event.getProducts());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(getActivity());
        Logger.d(TAG + "=", area.getAreaCode()+"--"+area.getName()+"---onPause: ");
    }

    /** 刷新方法*/
    @Override
    public void onRefresh() {
        // Does nothing without an activity. Otherwise it may ask for a location fix and then
        // always requests data.
        Logger.d(TAG, "onRefresh: ");
        if (getActivity() != null) {
            // True only on Android M or later with both fine and coarse location granted at
            // runtime.
            boolean fineLocation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean locationFlag;
            // On API 22 and below, runtime permissions do not apply, so location is allowed. For
            // example, API 21 posts the location request, while API 26 without both permissions
            // does not.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                locationFlag = false;
            } else {
                locationFlag = true;
            }
            // RefreshEvent(5) asks for a new location fix, only for the home page and only when
            // MainActivity is not already locating.
            if (isHomePage && !MainActivity.locating && (fineLocation || locationFlag)) {
                EventBus.getDefault().post(new RefreshEvent(5));
            }
            requestData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(getActivity());
        Logger.d(TAG + "=", area.getAreaCode()+"--"+area.getName()+"---onResume: ");
    }
    @Override
    public void onStart() {
        super.onStart();
        Logger.d(TAG + "=", area.getAreaCode()+"--"+area.getName()+"---onStart: ");
        // Replaced on every onStart. Down and move events on the radar, while layer 1 is active,
        // disable swipe-to-refresh and post 9 so that panning the map is not taken as a pull; up
        // re-enables it and posts 8 whatever the layer.
        radarWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (activeLayoutIndex == 1) {
                            EventBus.getDefault().post(new RefreshEvent(9));
                            swipeRefreshLayout.setEnabled(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        EventBus.getDefault().post(new RefreshEvent(8));
                        swipeRefreshLayout.setEnabled(true);
                        break;
                    default:
                        break;
                }
                // Returning false lets the WebView still receive the touch for its own panning.
                return false;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        swipeRefreshLayout.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        Logger.d(TAG + "=", area.getAreaCode()+"--"+area.getName()+"---onStop: ");
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTkCodeEvent(TkCodeEvent event) {
        // The school tab's colour follows the highest typhoon code, but only on the home page or
        // non-other-city areas, and only after the tabs exist.
        Logger.d(TAG, "onTkCodeEvent:max_tk_code = " + event.getCode());
        if (area != null && schoolTabImage != null) {
            if ((isHomePage || (area.getAreaType() != Area.AREA_TYPE_OTHER_CITY))) {
                updateTabBackground(event.getCode());
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d(TAG + "=", area.getAreaCode()+"--"+area.getName()+"---onViewCreated: ");
        // A new subscription set for this view, because onDestroyView unsubscribed the previous
        // one.
        subscription=new CompositeSubscription();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Logs with or without an Area, because the pager may call this before onAttach has read
        // the arguments.
        super.setUserVisibleHint(isVisibleToUser);
        if(area!=null){
            Logger.d(TAG + "=", area.getAreaCode()+"--"+area.getName()+"---setUserVisibleHint: "+isVisibleToUser);
        }else{
            Logger.d(TAG + "=", "setUserVisibleHint: "+isVisibleToUser);
        }

        // Runs only for a built page that has become visible. Any leftover spinner is cleared
        // first, then data older than 300000 ms (five minutes) is reloaded: a last refresh 6
        // minutes ago gives 360000 ms and reloads. A lastRefreshTime of 0 means no load has
        // finished, so the reload is skipped.
        if (isVisibleToUser && isViewCreated) {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                stopRefresh();
            }
            onShown();
            // 距上次刷新超过5分钟则重新刷新
            if (lastRefreshTime > 0L && System.currentTimeMillis() - lastRefreshTime > 300000L) {
                lastRefreshTime = System.currentTimeMillis();
                startRefresh();
            }
        }
    }

    /*****************************************业务逻辑区域**********************************************************/

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is created at field initialisation on the main thread, so this runs on
            // the main thread even though sendWeatherMessage sends from a pool thread. The bundle
            // gets the page uuid and is passed to both live layouts together with the current
            // weatherBean.
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    bundle.putString("fragmentUUID", fragmentUuid);
                    liveAboveLayout.updateWeather(new WeatherLiveData(fragmentUuid, area, weatherBean, bundle));
                    liveBelowLayout.updateAirQuality(new WeatherPmData(fragmentUuid, bundle));
                    break;
                default:
                    break;
            }
        }
    };
    private void loadRainingData(WeatherBean bean) {
        // Gson turns the six-minute rainfall list into JSON text so that it can be re-parsed as a
        // JSONArray. The web layout then receives an object with code, qpf6min and
        // qpf6min_summary.
        String qpf6minJson = new Gson().toJson(bean.getRows().get(0).getQpf6min());
        JSONObject jsonObject = new JSONObject();
        qpfJson = jsonObject.toString();
        try {
            jsonObject.put("code", area.getAreaCode());
            JSONArray jsonArray = new JSONArray(qpf6minJson);
            jsonObject.put("qpf6min", jsonArray);
            jsonObject.put("qpf6min_summary", bean.getRows().get(0).getQpf6min_summary());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // If a JSONException occurs, the object is sent with whatever keys were added before the
        // failure.
        rainingLayout.setWebView(jsonObject.toString());
    }

    private void initArgs() {
        // Without arguments, area and isHomePage keep their defaults (null and false), and the
        // lifecycle logs that follow will then fail on area.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            isHomePage = bundle.getBoolean(KEY_IS_HOME_PAGER, false);
            area = bundle.getParcelable(KEY_CITY_INFO);
        } else {
            Logger.d(TAG, "initArgs: " + bundle);
        }
    }

    private void initTitleAndTabs() {
        // Home page, home and school areas show their plain name. Other areas get the parent
        // area's name as a prefix unless the name already contains it, so parent "Parent" and name
        // "District" show "Parent-District". A null name leaves the text unchanged, and this
        // branch needs an int-parsable area code.
        if (isHomePage || area.getAreaType() == Area.AREA_TYPE_HOME || area.getAreaType() == Area.AREA_TYPE_SCHOOL) {
            locationNameText.setText(area.getName());
        } else if (area.getName() != null) {
            if (area.getName().contains(AreaNameUtil.getParentAreaName(getFragmentContext(), Integer.parseInt(area.getAreaCode())))) {
                locationNameText.setText(area.getName());
            } else {
                locationNameText.setText(AreaNameUtil.getParentAreaName(getFragmentContext(), Integer.parseInt(area.getAreaCode())) + "-" + area.getName());
            }
        }

        navigationView = (NavigationView) rootView.findViewById(R.id.id_navigation_view);

        homeTabImage = (ImageView) rootView.findViewById(R.id.img_home);
        locationTabImage = (ImageView) rootView.findViewById(R.id.img_location);
        schoolTabImage = (ImageView) rootView.findViewById(R.id.img_school);

        // Highlights the tab matching this page; other-city pages keep the layout's default icons.
        if (isHomePage) {
            updateTabIcons(Area.AREA_TYPE_POSITION);
        } else if (area.getAreaType() == Area.AREA_TYPE_HOME) {
            updateTabIcons(Area.AREA_TYPE_HOME);
        } else if (area.getAreaType() == Area.AREA_TYPE_SCHOOL) {
            updateTabIcons(Area.AREA_TYPE_SCHOOL);
        }

        // Needs the tab images found above. The popup must exist before the school tab listener
        // can show it.
        positionTabs();

        initChildPopup();

        setTabClickListeners();
    }

    /**调整导航icon位置*/
    private void positionTabs() {
        // Places the three tabs on an arc above the centre: 270 degrees points straight up, and
        // 235 and 305 sit 35 degrees to either side.
        float[] angles = {235.0F, 270.0F, 305.0F};
        float[] p0 = computeTabPosition(angles[0]);
        setViewPosition((View) homeTabImage.getParent(), (int) p0[0], (int) p0[1]);
        float[] p1 = computeTabPosition(angles[1]);
        setViewPosition((View) locationTabImage.getParent(), (int) p1[0], (int) p1[1]);
        float[] p2 = computeTabPosition(angles[2]);
        setViewPosition((View) schoolTabImage.getParent(), (int) p2[0], (int) p2[1]);
    }

    private void setTabClickListeners() {
        // The home tab needs a login and at least one home. Otherwise it shows a toast and opens
        // the place editor (request 1100) or the login screen. AppState.userHomeAndChildSchool data must be
        // non-null once logged in.
        homeTabImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefsUtil.getBoolean("isLogin", false, getActivity())) {
                    if (AppState.userHomeAndChildSchool.getData().getHome()!=null&&AppState.userHomeAndChildSchool.getData().getHome().size()>0) {
                        EventBus.getDefault().post(new SwitchEvent(1));
                    }else {
                        Toast.makeText(getFragmentContext(), "请先添加家", Toast.LENGTH_SHORT).show();
                        ((MainActivity)getActivity()).startCityActivityForResult(EditPlaceActivity.class,1100);
                    }
                } else {
                    Toast.makeText(getFragmentContext(), "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        // The location tab needs no login and always asks for page 0.
        locationTabImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SwitchEvent(0));
            }
        });
        schoolTabImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One child asks for page 2 directly. With two or more, only the first two logos
                // are loaded into the popup, which is shown below the school tab offset by -15 and
                // 15 px. A null logo or a failed load shows the same bundled drawable instead.
                if (PrefsUtil.getBoolean("isLogin", false, getActivity())) {
                    if (AppState.userHomeAndChildSchool.getData().getChildren()!=null&&AppState.userHomeAndChildSchool.getData().getChildren().size()>0) {
                        if (AppState.userHomeAndChildSchool.getData().getChildren().size()==1){
                            EventBus.getDefault().post(new SwitchEvent(2));
                        }else if (AppState.userHomeAndChildSchool.getData().getChildren().size()>=2){
                            if (AppState.userHomeAndChildSchool.getData().getChildren().get(0).getChild_logo()!=null){
                                ImageLoader.getInstance().displayImage(AppState.userHomeAndChildSchool.getData().getChildren().get(0).getChild_logo(),firstChildImage,optionsRound,new SimpleImageLoadingListener()
                                {
                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason reason)
                                    {
                                        ImageLoader.getInstance().displayImage("drawable://2130837736",
                                                firstChildImage, optionsRound);
                                    }
                                });
                            }else{
                                ImageLoader.getInstance().displayImage("drawable://2130837736",
                                        firstChildImage, optionsRound);
                            }
                            if (AppState.userHomeAndChildSchool.getData().getChildren().get(1).getChild_logo()!=null){
                                ImageLoader.getInstance().displayImage(AppState.userHomeAndChildSchool.getData().getChildren().get(1).getChild_logo(),secondChildImage,optionsRound,new SimpleImageLoadingListener()
                                {
                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason reason)
                                    {
                                        ImageLoader.getInstance().displayImage("drawable://2130837736",
                                                secondChildImage, optionsRound);
                                    }
                                });
                            }else{
                                ImageLoader.getInstance().displayImage("drawable://2130837736",
                                        secondChildImage, optionsRound);
                            }
                            firstChildImage.setVisibility(View.VISIBLE);
                            secondChildImage.setVisibility(View.VISIBLE);
                            childPopup.showAsDropDown(schoolTabImage,-15,15);
                        }

                    }else {
                        Toast.makeText(getFragmentContext(), "请先添加小孩", Toast.LENGTH_SHORT).show();
                        ((MainActivity)getActivity()).startCityActivityForResult(EditPlaceActivity.class,1100);
                    }
                } else {
                    Toast.makeText(getFragmentContext(), "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }

            }
        });
    }

    private void initChildPopup() {
        // The transparent background together with outside-touchable and focusable lets a tap
        // outside the popup dismiss it. The first child image asks for page 2 and the second for
        // page 3, and each closes the popup.
        childPopup=new PopupWindow(getActivity());
        childPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        childPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView= LayoutInflater.from(getActivity()).inflate(R.layout.item_children,null);
        childPopup.setContentView(contentView);
        firstChildImage=(ImageView)contentView.findViewById(R.id.img_first_child);
        secondChildImage=(ImageView)contentView.findViewById(R.id.img_second_child);
        childPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        childPopup.setOutsideTouchable(true);
        childPopup.setFocusable(true);
        firstChildImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SwitchEvent(2));
                childPopup.dismiss();
            }
        });
        secondChildImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SwitchEvent(3));
                childPopup.dismiss();
            }
        });
    }

    private void initData() {
        // Must run after initSwipeAndViews, because the cache callback it starts can reach
        // onWeatherLoaded, which uses the layouts.
        executor = Executors.newFixedThreadPool(threadPoolSize);
        //网络请求监听者注册
        requestHelper=new WeatherLoader(this);
        apiClient = new ApiClient();
        apiClient.setListener(this);
        try {
            weatherCache = WeatherStorage.open(new WeatherStorage.Options(getFragmentContext(), "WeatherData"));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // 读取缓存
        if (area != null && area.getAreaCode() != null && !area.getAreaCode().equals("UnKnown") && !area.getAreaCode().equals("")) {
            // Cached weather is read only for a real area code (not null, "UnKnown" or empty). The
            // result arrives at onCacheLoaded, and stored class-suspension data is loaded back
            // into memory through onStopClassLoaded.
            WeatherCacheTask task = new WeatherCacheTask(0, area.getAreaCode(), weatherCache);
            task.setCallback(this);
            task.execute();
            // 载入缓存学校
            onStopClassLoaded(loadStopClass(area.getAreaCode()));
        }
    }

    private void requestData() {
        //没有网络，停止刷新
        if (!DeviceUtils.isNetworkAvailable(getActivity())) {
            // Without a network, the spinner is cleared and nothing is requested.
            stopRefresh();
            return;
        }
        // 非法区域，停止加载
        if (area != null && area.getAreaCode() != null && !area.getAreaCode().equals(getResources().getString(R.string.error_area_code))) {
            // 主页及200、300类型的区域按经纬度请求
            if ((isHomePage || area.getAreaType() == Area.AREA_TYPE_HOME||area.getAreaType()==Area.AREA_TYPE_SCHOOL))
            {
                // Home page, home and school areas are requested by coordinates and post
                // RefreshEvent(10); other areas send empty coordinates. Every valid area also
                // requests class-suspension data. An invalid or missing code only clears the
                // spinner.
                subscription.add(requestHelper.loadWeather(area.getAreaCode(),area.getLng(),area.getLat()));
                EventBus.getDefault().post(new RefreshEvent(10));
            }else
            {
                subscription.add(requestHelper.loadWeather(area.getAreaCode(),"",""));
            }
            subscription.add(requestHelper.requestStopClass(area.getAreaCode()));
        }else{
            stopRefresh();
        }

    }

    private void startRefresh() {
        // Without a SwipeRefreshLayout, nothing is requested, because onRefresh is called only
        // inside this check.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
            onRefresh();
        }
        Logger.d(TAG, "startRefresh: ");
    }

    private void stopRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        Logger.d(TAG, "stopRefresh: ");
    }

    /**计算导航icon的位置*/
    private float[] computeTabPosition(float angle) {
        // x is half the screen width plus a horizontal radius times cos(angle), and y is a base
        // offset plus a vertical radius times sin(angle), with 3.14 used for pi. Large screens use
        // a 360 dp base, 380 dp horizontal and 340 dp vertical radii; medium 260, 280 and 240;
        // small 260, 240 and 240. On a large screen 270 degrees gives about (W/2, 20 dp) and 235
        // degrees about (W/2 − 218 dp, 82 dp).
        float[] position = new float[2];
        float tabX, tabY;
        if (DeviceUtils.isLargeScreen(getActivity())) {
            tabX = (float) (DeviceUtils.getScreenWidth(getActivity()) / 2 + (DeviceUtils.dip2px(getActivity(), 360) + DeviceUtils.dip2px(getActivity(), 20)) * Math.cos(angle * 3.14 / 180));
            tabY = (float) (DeviceUtils.dip2px(getActivity(), 360) + (DeviceUtils.dip2px(getActivity(), 360) - DeviceUtils.dip2px(getActivity(), 20)) * Math.sin(angle * 3.14 / 180));
        } else if (DeviceUtils.isMediumScreen(getActivity())) {
            tabX = (float) (DeviceUtils.getScreenWidth(getActivity()) / 2 + (DeviceUtils.dip2px(getActivity(), 260) + DeviceUtils.dip2px(getActivity(), 20)) * Math.cos(angle * 3.14 / 180));
            tabY = (float) (DeviceUtils.dip2px(getActivity(), 260) + (DeviceUtils.dip2px(getActivity(), 260) - DeviceUtils.dip2px(getActivity(), 20)) * Math.sin(angle * 3.14 / 180));
        } else {
            tabX = (float) (DeviceUtils.getScreenWidth(getActivity()) / 2 + (DeviceUtils.dip2px(getActivity(), 260) - DeviceUtils.dip2px(getActivity(), 20)) * Math.cos(angle * 3.14 / 180));
            tabY = (float) (DeviceUtils.dip2px(getActivity(), 260) + (DeviceUtils.dip2px(getActivity(), 260) - DeviceUtils.dip2px(getActivity(), 20)) * Math.sin(angle * 3.14 / 180));
        }
        position[0] = tabX;
        position[1] = tabY;
        return position;
    }

    void initSwipeAndViews(View rootView) {
        // The spinner starts on because onCreateView calls onRefresh right after setup. The scroll
        // view gets this fragment's onTouch.
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperereshlayout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_purple, android.R.color.holo_orange_light, android.R.color.holo_red_light);
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setRefreshing(true);
            scrollView = (ScrollView) rootView.findViewById(android.support.design.R.id.scrollView);
            scrollView.setOnTouchListener(this);
        }
        locationNameText = (TextView) rootView.findViewById(R.id.location_name);
        locationTimeText = (TextView) rootView.findViewById(R.id.location_time);
        cityMenuImage = (ImageView) rootView.findViewById(R.id.city_menu_image);
        cityAddImage = (ImageView) rootView.findViewById(R.id.city_add_image);
        cityMenuImage.setOnClickListener(this);
        cityAddImage.setOnClickListener(this);

        backgroundImage = (ImageView) rootView.findViewById(R.id.weather_background);
        // Finds the tab images, sets the title and builds the child popup before the weather
        // layouts are looked up.
        initTitleAndTabs();
        // 调整概览区域高度
        adjustBackgroundHeight();
        // 天气布局
        liveAboveLayout = (WeatherLiveAboveLayout) rootView.findViewById(R.id.weatherLiveAboveLayout);
        liveBelowLayout = (WeatherLiveBelowLayout) rootView.findViewById(R.id.weatherLiveBelowLayout);
        rainingLayout = (WebRainingLayout) rootView.findViewById(R.id.hourForecastAboveLayout);
        radarLayout = (RadarBelowLayout) rootView.findViewById(R.id.radarBelowLayout);
        // The radar WebView is looked up inside radarLayout, not the root view.
        radarWebView = (WebView) radarLayout.findViewById(R.id.radar_webView);
        refineAboveLayout = (RefineForecastAboveLayout) rootView.findViewById(R.id.refineForecastAboveLayout);
        refineBelowLayout = (RefineForecastBelowLayout) rootView.findViewById(R.id.refineForecastBelowLayout);
        productsLayout = (ProductsAboveLayout) rootView.findViewById(R.id.productsAboveLayout);
        productsLayout.setShow(area.getAreaCode());
        // The first page ever built defaults the shared menu to layer 0, the live view.
        if (selectedMenu == -1) {
            selectedMenu = 0;
        }
        // Full-colour images cached on disk only. The round variant caches in memory as well, uses
        // RGB_565 and crops to a circle for the child logos.
        options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();

        optionsRound = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new CircleBitmapDisplayer()).build();
    }

    private void setNavigationVisible(boolean isVisible) {
        // Toggles the navigation view and the parents of the three tab images, which are the views
        // positionTabs moves.
        if (!isVisible) {
            navigationView.setVisibility(View.GONE);
            ((View) homeTabImage.getParent()).setVisibility(View.GONE);
            ((View) schoolTabImage.getParent()).setVisibility(View.GONE);
            ((View) locationTabImage.getParent()).setVisibility(View.GONE);
        } else {
            navigationView.setVisibility(View.VISIBLE);
            ((View) homeTabImage.getParent()).setVisibility(View.VISIBLE);
            ((View) schoolTabImage.getParent()).setVisibility(View.VISIBLE);
            ((View) locationTabImage.getParent()).setVisibility(View.VISIBLE);
        }
    }

    private StopClassBean loadStopClass(String areaCode) {
        Gson gson = new Gson();
        // Stored JSON under "StopClass_" plus the area code; a missing or empty value returns
        // null.
        String stopClassStr = PrefsUtil.getString("StopClass_" + areaCode, getActivity());
        if (!TextUtils.isEmpty(stopClassStr)) {
            return gson.fromJson(stopClassStr, StopClassBean.class);
        }
        return null;
    }

    private void saveStopClass(String areaCode, StopClassBean stopClassBean) {

        // Mirror of loadStopClass: serialises with Gson under the same key.
        Gson gson = new Gson();
        String stopClassStr = gson.toJson(stopClassBean);
        PrefsUtil.putString("StopClass_" + areaCode, stopClassStr, getActivity());
    }

    public void setViewPosition(View view, int left, int top) {
        // Shifts the view 17 dp left and 12 dp up from the given point. The new params are
        // RelativeLayout params, so the parent must be a RelativeLayout.
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        margin.setMargins(left - DeviceUtils.dip2px(getActivity(), 17), top - DeviceUtils.dip2px(getActivity(), 12), margin.width + left, margin.height + top);
        view.setLayoutParams(new RelativeLayout.LayoutParams(margin));
    }

    public void setArea(Area area) {
        // Only replaces the field; it does not refresh the title or reload data.
        this.area = area;

    }

    /**
     * 显示实况的发布时间
     */
    private void showUpdateTime(WeatherBean weatherBean) {
        String month = "";
        String day = "";
        String hourStr = "";
        // With sk_time in "yyyy-MM-dd HH:mm:ss" form, characters 5–7 give the month, 8–10 the day
        // and the first five of the time part give HH:mm, so the label reads "MM/dd  HH:mm 发布". A
        // null sk_time leaves all three parts empty.
        WeatherBean.RowsBean rowsBean = weatherBean.getRows().get(0);
        if (rowsBean.getSk_time() != null) {
            String dateStr = rowsBean.getSk_time().split(" ")[0];
            month = dateStr.substring(5, 7);
            day = dateStr.substring(8, 10);
            hourStr = rowsBean.getSk_time().split(" ")[1].substring(0, 5);
        }
        DateUtil.formatDate(DateUtil.parseDate(rowsBean.getSk_time(), "yyyy-MM-dd HH:mm:ss"));
        if (weatherBean.getLn_sdt() != null) {
            weatherBean.getLn_sdt();
        }

        locationTimeText.setText(month + "/" + day + "  " + hourStr + " 发布");
    }

    /**更新tab的背景*/
    private void updateTabIcons(int from) {
        // The position case leaves the school icon alone, because onTkCodeEvent sets it from the
        // typhoon code.
        if (from == Area.AREA_TYPE_HOME) {
            homeTabImage.setBackgroundResource(R.mipmap.ic_tab_home_press);
            locationTabImage.setBackgroundResource(R.mipmap.ic_tab_location_normal);
            schoolTabImage.setBackgroundResource(R.mipmap.ic_tab_no_school_gray_normal);
        } else if (from == Area.AREA_TYPE_POSITION) {
            homeTabImage.setBackgroundResource(R.mipmap.ic_tab_home_normal);
            locationTabImage.setBackgroundResource(R.mipmap.ic_tab_location_press);
        } else if (from == Area.AREA_TYPE_SCHOOL) {
            homeTabImage.setBackgroundResource(R.mipmap.ic_tab_home_normal);
            locationTabImage.setBackgroundResource(R.mipmap.ic_tab_location_normal);
            schoolTabImage.setBackgroundResource(R.mipmap.ic_tab_no_school_gray_press);
        }
    }

    private void showLayer(int index, boolean isActived) {
        String postLogFixedString = "app.actually";
        // Layer map: 0 is both live layouts, 1 the rain web layout, 2 the hourly forecast, 3 the
        // daily forecast, 4 the products and 5 only a log label with no view. Products are
        // refreshed on every call for index 4, including when they are hidden.
        switch (index) {
            case 0:
                setVisibilityPair(liveAboveLayout, liveBelowLayout, isActived);
                postLogFixedString = "app.actually";
                break;
            case 3:
                setVisibilityPair(refineBelowLayout, null, isActived);
                postLogFixedString = "app.dayForecast";
                break;
            case 1:
                setVisibilityPair(rainingLayout, null, isActived);
                postLogFixedString = "app.rain";
                break;
            case 4:
                productsLayout.refresh();
                setVisibilityPair(productsLayout, null, isActived);
                break;
            case 2:
                setVisibilityPair(refineAboveLayout,null,isActived);
                postLogFixedString = "app.hourForecast";
                break;
            case 5:
                postLogFixedString = "app.typhoonThum";
                break;
            default:
                break;
        }
        // Only the layer being shown is logged, and products are never logged here; index 6 would
        // log the default "app.actually".
        if (isActived&&index!=4) {
            PostLogService.postLog(getActivity(), buildLogBean(postLogFixedString));
        }
    }

    private void setVisibilityPair(View aboveLayout, View belowLayout, boolean active) {
        // Either argument may be null, so single-layout layers pass null for the second.
        if (aboveLayout != null) {
            aboveLayout.setVisibility(active ? View.VISIBLE : View.GONE);
        }
        if (belowLayout != null) {
            belowLayout.setVisibility(active ? View.VISIBLE : View.GONE);
        }
    }
    /**icon 文件设置*/
    private void updateTabBackground(String code) {
        int backgroundResID;
        int tkLevel = 0;
        // The pressed variant is used only when this page is a school area and not the home page.
        boolean isPressed = (!isHomePage && area.getAreaType() == Area.AREA_TYPE_SCHOOL);
        // Codes map to levels _1 → 0 red, _2 → 1 orange, _3 → 2 yellow and _6 → 3 gray, and any
        // other non-empty code falls to gray. For example "11B44_3" on a school page gives the
        // yellow pressed icon.
        if (!TextUtils.isEmpty(code)) {
            switch (code) {
                case "11B44_1":
                    break;
                case "11B44_2":
                    tkLevel = 1;
                    break;
                case "11B44_3":
                    tkLevel = 2;
                    break;
                case "11B44_6":
                    tkLevel = 3;
                    break;
                default:
                    tkLevel = -1;
                    break;
            }
            switch (tkLevel) {
                case 0:
                    backgroundResID = isPressed ? R.mipmap.ic_tab_no_school_red_press : R.mipmap.ic_tab_no_school_red_normal;
                    break;
                case 1:
                    backgroundResID = isPressed ? R.mipmap.ic_tab_no_school_orange_press : R.mipmap.ic_tab_no_school_orange_normal;
                    break;
                case 2:
                    backgroundResID = isPressed ? R.mipmap.ic_tab_no_school_yellow_press : R.mipmap.ic_tab_no_school_yellow_normal;
                    break;
                case 3:
                    backgroundResID = isPressed ? R.mipmap.ic_tab_no_school_gray_press : R.mipmap.ic_tab_no_school_gray_normal;
                    break;
                default:
                    backgroundResID = isPressed ? R.mipmap.ic_tab_no_school_gray_press : R.mipmap.ic_tab_no_school_gray_normal;
                    break;
            }
        } else {
            // A null or empty code shows the no-school icon, whatever the pressed state.
            backgroundResID = R.mipmap.school_no;
        }
        schoolTabImage.setBackgroundResource(backgroundResID);
    }
    /**发送主指数更新数据*/
    private void sendWeatherMessage(final WeatherBean weatherBean) {
        // Builds the live-weather bundle on a pool thread, then hands it to messageHandler for
        // main-thread display; the pool must exist, so initData must have run.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                Bundle bundle = new Bundle();
                Date currentDate = new Date();

                WeatherBean.RowsBean dataResultEntity = weatherBean.getRows().get(0);
                String skTime = weatherBean.getRows().get(0).getSk_time();
                int aqiNumber = dataResultEntity.getPm_aqi_city();
                String aqiMessage = dataResultEntity.getPm_q_city();
                String wearthermessage = dataResultEntity.getSk_s();
                int humidity = dataResultEntity.getSk_h();
                String wind = dataResultEntity.getSk_w();;
                int airPressure = dataResultEntity.getSk_p();
                String teramlNumber = null;
                if (dataResultEntity.getSk_t() != null) {
                    teramlNumber = dataResultEntity.getSk_t();
                }
                // Takes HH:mm from the time part of sk_time; a null sk_time gives an empty string.
                String updateTime = null;
                if (skTime != null) {
                    String[] strings = skTime.split(" ");
                    updateTime = strings[1].substring(0, 5);
                } else {
                    updateTime = "";
                }

                String currentHour = DateUtil.getCurrentHour();
                // Today's date text and weekday joined by three spaces.
                String[] dateString = {
                        DateUtil.getDateText(0, currentDate)
                                + "   "
                                +
                                DateUtil.getWeekText(0,
                                        currentDate)};
                int weatherResId = 0;
                int alertResId = 0;
                String alertColor = "#6ACD06";
                List<WeatherBean.RowsBean.FRowsBean> f_rows = dataResultEntity.getF_rows();

                // The AQI category string picks an icon and colour. An unknown or null category
                // keeps the green default colour with icon id 0.
                if (dataResultEntity.getPm_q_city() != null) {
                    switch (dataResultEntity.getPm_q_city()) {
                        case "优":
                            alertResId = R.mipmap.aqi_1;
                            alertColor = "#6ACD06";
                            break;
                        case "良":
                            alertResId = R.mipmap.aqi_2;
                            alertColor = "#FBD128";
                            break;
                        case "轻度污染":
                            alertResId = R.mipmap.aqi_3;
                            alertColor = "#FD8700";
                            break;
                        case "中度污染":
                            alertResId = R.mipmap.aqi_4;
                            alertColor = "#FD0000";
                            break;
                        case "重度污染":
                            alertResId = R.mipmap.aqi_5;
                            alertColor = "#970454";
                            break;
                        case "严重污染":
                            alertResId = R.mipmap.aqi_6;
                            alertColor = "#62001E";
                            break;
                        default:
                            alertColor = "#6ACD06";
                            break;
                    }
                }
                float minT = 0;
                float maxT = 0;
                // The icon, max and min are added only when forecast rows exist; otherwise the
                // bundle has no such keys.
                if (f_rows != null) {
                    // The day icon is used for hours 7 through 17 (strictly between 6 and 18),
                    // otherwise the night icon: hour "14" is day, "06" and "18" are night.
                    if (wearthermessage != null && Integer.parseInt(currentHour.trim()) > 6 && Integer.parseInt(currentHour.trim()) < 18) {
                        weatherResId = AqiIconUtils.getDayIcon(wearthermessage);
                    } else if (wearthermessage != null) {
                        weatherResId = AqiIconUtils.getNightIcon(wearthermessage);
                    }
                    if (dataResultEntity.getF_et() != null) {
                        String[] strings = dataResultEntity.getF_et().split(":");
                        // The last two characters before the first colon of f_et give the hour.
                        // "08" means the rows start with the daytime high, so row 0 is the max and
                        // row 1 the min; otherwise only row 0 is available, as the min, and the
                        // max is 0. Values are rounded, so 27.6 becomes 28.
                        if (strings[0].substring(strings[0].length() - 2).equals("08")) {
                            maxT = Float.parseFloat(f_rows.get(0).getT());
                            minT = Float.parseFloat(f_rows.get(1).getT());
                        } else {
                            maxT = 0;
                            minT = Float.parseFloat(f_rows.get(0).getT());
                        }
                    } else {
                        maxT = 0;
                        minT = 0;
                    }
                    bundle.putInt("max", Math.round(maxT));
                    bundle.putInt("min", Math.round(minT));
                    bundle.putInt("weatherResourser", weatherResId);
                }
                bundle.putString("wearthermessage", wearthermessage);
                bundle.putInt("aqiNumber", aqiNumber);
                bundle.putInt("airPressure", airPressure);
                bundle.putString("aqiMessage", aqiMessage);
                bundle.putString("teramlNumber", teramlNumber);
                bundle.putInt("alertResourser", alertResId);
                bundle.putString("alertColor", alertColor);
                bundle.putString("yangDateMessage", dateString[0]);
                bundle.putString("updateTime", updateTime);

                // Uses the first summary when the list is non-empty and its first item is
                // non-null, otherwise an empty string.
                if((weatherBean.getNow_summarys()!=null)&&weatherBean.getNow_summarys().size()>0&&weatherBean.getNow_summarys().get(0)!=null)
                {
                    bundle.putString("focecastMessage", weatherBean.getNow_summarys().get(0));
                }else
                {
                    bundle.putString("focecastMessage", "");
                }
                bundle.putInt("humidity", humidity);
                bundle.putString("pm_pm25",String.valueOf(dataResultEntity.getPm_pm25()));
                bundle.putString("pm_pm10",String.valueOf(dataResultEntity.getPm_pm10()));
                bundle.putString("pm_co",String.valueOf(dataResultEntity.getPm_co()));
                bundle.putString("pm_so2",String.valueOf(dataResultEntity.getPm_so2()));
                bundle.putString("pm_no2",String.valueOf(dataResultEntity.getPm_no2()));
                bundle.putString("pm_o3",String.valueOf(dataResultEntity.getPm_o3()));
                bundle.putString("pm_aqi_city_rank",String.valueOf(dataResultEntity.getPm_aqi_city_rank()));
                bundle.putString("srt",weatherBean.getSrt());
                bundle.putString("sst",weatherBean.getSst());
                bundle.putString("wind",wind);
                // Sent last, after every key is set, so the main thread never sees a half-filled
                // bundle.
                Message msg = messageHandler.obtainMessage();
                msg.what = refreshMessageCode;
                msg.setData(bundle);
                messageHandler.sendMessage(msg);

            }
        });
    }
}
