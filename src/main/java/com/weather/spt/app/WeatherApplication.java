/*
 * Runs process-wide setup when the app starts and publishes the results in static fields that
 * other code reads through this class. onCreate first clears stored preferences when their version
 * marker is below 4. It then registers the sharing and analytics SDKs and records the app context,
 * channel and device values, then starts the image loader and a channel-specific SdkManager.
 * Finally it reads map keys from manifest meta-data, configures crash reporting and installs leak
 * watching. The order matters: initCrashReport reads appContext, so it must run after appContext
 * is assigned, and SdkFactory.create needs channel to be set.
 */
package com.weather.spt.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.weather.spt.util.DeviceInfo;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.Logger;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.util.SdkFactory;
import com.weather.spt.util.SdkManager;

public class WeatherApplication extends MultiDexApplication {
    public static boolean debugMode = false;

    /**
     * Set partway through onCreate, so getAppContext returns null before that point.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static String channel;
    /**
     * Both start as empty strings and are replaced with DeviceInfo values in onCreate.
     */
    public static String deviceId = "";
    public static String deviceBrand = "";
    /**
     * Both map keys are read from manifest meta-data and stay null if the package lookup fails.
     */
    public static String tencentMapKey;
    public static String staticMapKey;

    public static IWXAPI wxApi;

    public static SdkManager sdkManager;

    /**
     * Built by initImageLoader and handed to ImageLoader.init right after.
     */
    ImageLoaderConfiguration imageConfig;


    /**
     * Stays null when running in the leak analyzer's process, because install is skipped there.
     */
    private RefWatcher refWatcher;

    private void initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * The memory cache limit is a quarter of the maximum heap; (int) applies to maxMemory() before
     * the division, so a 268435456-byte heap gives 67108864. LIFO makes the newest requests load
     * first. The downloader uses a 5000 ms connect timeout and a 30000 ms read timeout. RGB_565
     * uses 2 bytes per pixel instead of the 4 used by ARGB_8888.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();
        imageConfig = new ImageLoaderConfiguration.Builder(this).threadPoolSize(6).threadPriority(3).denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache((int) Runtime.getRuntime().maxMemory() / 4)).memoryCacheSize((int) Runtime.getRuntime().maxMemory() / 4).tasksProcessingOrder(QueueProcessingType.LIFO).defaultDisplayImageOptions(defaultOptions).imageDownloader(new BaseImageDownloader(this, 5000, 30000)).writeDebugLogs().build();
    }

    /**
     * Reads appContext, so it is only valid after onCreate has assigned it.
     */
    private void initCrashReport() {
        CrashReport.setIsDevelopmentDevice(appContext, false);
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(appContext);
        strategy.setAppChannel("tencent");
        strategy.setAppVersion("2.8.6");
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);
        boolean isLogin = PrefsUtil.getBoolean("isLogin", false, appContext);
        // The crash-report user id is the stored userId when the isLogin preference is true;
        // otherwise it is the device IMEI.
        if (isLogin) {
            CrashReport.setUserId(PrefsUtil.getString("userId", this));
        } else {
            CrashReport.setUserId(DeviceUtils.getImei(appContext));
        }
        CrashReport.putUserData(appContext, "appBuildTime", "2021-10-28 17:29:45:438");
        CrashReport.putUserData(appContext, "IMEI", DeviceUtils.getImei(appContext));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so that classes in the secondary dex files can load
        // before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A missing marker reads as 0, so the preferences of a fresh install or an older version
        // are wiped once. After that the marker is 4 and later starts skip the clear; for example,
        // 3 leads to a clear and then to 4 being stored.
        int sharedPreferencesVersion = PrefsUtil.getInt("SharedPreferencesVersion", 0, this);
        if (sharedPreferencesVersion < 4) {
            PrefsUtil.clear(this);
            PrefsUtil.putInt("SharedPreferencesVersion", 4, this);
        }
        android.os.StrictMode.VmPolicy.Builder builder = new android.os.StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();


        initWxApi();

        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, null);
        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        UMConfigure.setLogEnabled(false);

        // Calls above this line pass this directly, because appContext is still null there.
        appContext = this;
        channel = DeviceInfo.getChannel(this);
        deviceId = DeviceInfo.getDeviceId(this);
        deviceBrand = DeviceInfo.getDeviceBrand(this);
        Logger.debug("WeatherApplication", "厂商: " + channel);
        org.xutils.x.Ext.init(this);

        // Image loading
        initImageLoader();
        ImageLoader.getInstance().init(imageConfig);

        // Depends on channel, which is set a few lines above.
        sdkManager = SdkFactory.create(channel);
        sdkManager.init(this);

        try {
            // Two separate getApplicationInfo lookups read the two keys. If the package is not
            // found, a stack trace is printed and both keys keep their previous value.
            tencentMapKey = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("TencentMapSDK");
            staticMapKey = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("StaticMap_AMapKey");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        initCrashReport();


        // The analyzer runs in its own process; installing only outside it keeps a second watcher
        // from starting there.
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            refWatcher = LeakCanary.install(this);
        }


    }

    /**
     * Casts the application context to this class and returns its watcher, which is null in the
     * analyzer process.
     */
    public static RefWatcher getRefWatcher(Context context) {
        WeatherApplication application = (WeatherApplication) context.getApplicationContext();
        return application.refWatcher;
    }

}
