package com.weather.spt.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import co.dorvevio.tingkeling.R;

import com.google.gson.Gson;
import com.weather.spt.activity.MainActivity;
import com.weather.spt.bean.StopClassBean;
import com.weather.spt.bean.WeatherBean;
import com.weather.spt.db.Area;
import com.weather.spt.request.WeatherLoader;
import com.weather.spt.util.Logger;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.widget.WeatherWidgetUpdater;

/**
 * Loads weather for the last saved area and pushes it into the home-screen widget.
 */
public class JobIntentWeatherService extends JobIntentService implements WeatherLoader.WeatherLoadCallback {

    /**
     * Any network in CONNECTED state counts. A null array from the system means no network.
     */
    private boolean isNetworkAvailable() {
        Context context = getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
//获取当前网络状态的所有的网络信息的集合
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
//判断当前网络是否已经连接
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    // A service has no window for a dialog: without a network the user is told with a toast,
    // shown on the main thread since the work runs on a worker thread.
    private void showNoNetworkToast() {
        final Context context = getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "网络连接未打开", Toast.LENGTH_LONG).show();
            }
        });
    }

    private Area currentArea;

    private RemoteViews widgetViews;

    private CompositeSubscription subscription;

    private WeatherLoader weatherLoader;

    /**
     * Returns the Area stored as JSON under "last_area". When nothing is stored, a fixed default
     * Area is built, so onHandleWork always has an area code.
     */
    private Area loadLastArea() {
        final String json = PrefsUtil.getString("last_area", this);
        Area area = null;
        if (TextUtils.isEmpty(json)) {
            area = new Area();
            area.setAreaCode("440106");
            area.setName("广州市-天河区");
            area.setLng("113.345356");
            area.setLat("23.163358");
        } else {
            area = new Gson().fromJson(json, Area.class);
        }
        return area;
    }

    /**
     * Written as the widget reads it, so the widget redraws every view and keeps its click
     * targets.
     */
    private void updateWidget(WeatherBean weatherBean) {
        WeatherWidgetUpdater.update(getApplicationContext(), weatherBean);
    }

    @Override
    public void onLoadError(int loadingType, Throwable throwable) {

    }

    @Override
    public void onStopClassLoaded(StopClassBean stopClassBean) {

    }

    @Override
    public void onWeatherLoaded(WeatherBean weatherBean, boolean fromRemote) {
        // Assumes at least one row; an empty list throws IndexOutOfBoundsException.
        WeatherBean.RowsBean rowsBean = weatherBean.getRows().get(0);
        Logger.debug("AppWidget", "开始了更新服务" + rowsBean.toString());
        updateWidget(weatherBean);
    }

    @Override
    public void onRefreshError(int type, Throwable error) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("AppWidget", "开始了更新服务");
        // Views and click target are built once per service instance. Tapping the weather view
        // opens MainActivity through an immutable PendingIntent with request code 0.
        widgetViews = new RemoteViews(getApplication().getPackageName(), R.layout.new_app_weather_widget);

        subscription = new CompositeSubscription();
        weatherLoader = new WeatherLoader(this);
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        widgetViews.setOnClickPendingIntent(R.id.weather, pendingIntent);
    }

    @Override
    public void onDestroy() {
        Logger.debug("AppWidget", "服务被杀了");
        // Unsubscribe before super.onDestroy so pending loads added in onHandleWork are released
        // with the service.
        subscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Read again for every work item, so a changed "last_area" is used on the next run.
        currentArea = loadLastArea();
        if (isNetworkAvailable()) {
            Subscription load = weatherLoader.loadWeather(currentArea.getAreaCode(), "", "");
            subscription.add(load);
            // The service is stopped once this returns, so the work lasts until the load has
            // ended (its subscription is then released) or onDestroy released it.
            try {
                while (!load.isUnsubscribed()) {
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            showNoNetworkToast();
        }
    }
}
