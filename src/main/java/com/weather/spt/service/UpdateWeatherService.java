/*
 * Keeps a home-screen weather widget up to date from a foreground Android service. onCreate shows
 * the foreground notification and starts a Timer that fires after 1 ms and then every ten minutes.
 * Each tick goes to a WeatherHandler on the main thread, which broadcasts a widget update and
 * calls requestWeather. requestWeather checks for a connected network, reads the saved area from
 * preferences or uses a fixed default, and passes only remotely loaded weather to
 * WeatherWidgetUpdater. onStartCommand shows the notification again and broadcasts a widget
 * update, and onDestroy cancels the timer and starts the service again through start.
 */
package com.weather.spt.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import co.dorvevio.tingkeling.R;

import com.google.gson.Gson;
import com.weather.spt.request.WeatherLoader;
import com.weather.spt.bean.StopClassBean;
import com.weather.spt.bean.WeatherBean;
import com.weather.spt.db.Area;
import com.weather.spt.util.Logger;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.widget.MyWeatherWidget;
import com.weather.spt.widget.WeatherWidgetUpdater;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateWeatherService extends Service {

    private Timer retryTimer;
    /**
     * Runs the periodic weather request. It is created in onCreate and cancelled in onDestroy, so
     * a restarted instance gets a fresh timer.
     */
    private Timer refreshTimer;

    /**
     * Because it is static, it has no implicit reference to the service and keeps only the Context
     * it is given. It is built in onCreate on the main thread, so handleMessage runs there even
     * though the timer posts from its own thread.
     */
    private static class WeatherHandler extends Handler {
        private Context context;
        public WeatherHandler(Context context){
            this.context = context;
        }
        @Override
        public void handleMessage(Message msg) {
            // STOP_UPDATE_WEATHER only refreshes the widget. TIME_TASK_RESTART, sent by the
            // refresh timer, also starts a new network request. Any other code is ignored.
            switch (msg.what) {
                case STOP_UPDATE_WEATHER:
                    Logger.log("log","更新天气");
                    sendWidgetBroadcast(context);
                    break;
                case TIME_TASK_RESTART:
                    Logger.log("log","定时任务开开始，开始请求天气数据" + new Date().getTime());
                    sendWidgetBroadcast(context);
                    requestWeather(context);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Posts the notification that keeps the service in the foreground. Notification id 1 is reused
     * on every call, so the calls from onCreate and onStartCommand replace one notification
     * instead of adding more.
     */
    private void showForegroundNotification() {
        Notification.Builder builder = new Notification.Builder(this);
        // From Android 8.0 a notification needs a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not make a duplicate, so this can
            // run on every start.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "天气更新", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        }
        // Without a small icon startForeground rejects the notification.
        Notification notification = builder.setSmallIcon(R.drawable.ic_launcher).build();
        startForeground(1, notification);
    }

    /**
     * Starts the service with the call the platform version needs. On Android 8.0 and later the
     * service must then call startForeground soon, which onStartCommand does through
     * showForegroundNotification.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UpdateWeatherService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8.0使用startForegroundService在前台启动新service
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Sends the update action straight to the MyWeatherWidget receiver. The explicit component
     * lets the broadcast reach it even where Android 8.0 and later limit implicit broadcasts.
     */
    public static void sendWidgetBroadcast(Context context){
        Intent updateIntent = new Intent();
        updateIntent.setComponent(new ComponentName(context, MyWeatherWidget.class));
        updateIntent.setAction("co.dorvevio.tingkeling.updateWeather");
        context.sendBroadcast(updateIntent);
        Logger.log("log", "发送更新天气小组件广播");
    }

    /**
     * Fetches weather for the saved area and hands it to the widget. With no connected network it
     * returns before any request. Results with fromRemote false are only logged, so the widget
     * changes only on fresh data; the other callbacks only log.
     */
    public static void requestWeather(final Context context){
        if(!isNetworkConnected(context)){
            Logger.log("log", "没有网络");
            return;
        }
        Area area = loadSavedArea(context);
        new WeatherLoader(new WeatherLoader.WeatherLoadCallback() {
            @Override
            public void onWeatherLoaded(WeatherBean weatherBean, boolean fromRemote) {
                Logger.log("log", "实时查询到天气 : " + fromRemote);
                if (fromRemote) {
                    WeatherWidgetUpdater.update(context, weatherBean);
                }
            }

            @Override
            public void onStopClassLoaded(StopClassBean stopClassBean) {
                Logger.log("log", "查询到天气 - onStopClassSucess");
            }

            @Override
            public void onLoadError(int status, Throwable error) {
                Logger.log("log", "查询到天气 - onTransmissionError : " + status);
            }

            @Override
            public void onRefreshError(int status, Throwable error) {
                Logger.log("log", "查询到天气 - onStopClassError");
            }
        }).loadWeather(area.getAreaCode(), "", "");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler is created here on the main thread so that its messages run there.
        final WeatherHandler handler = new WeatherHandler(this);

        showForegroundNotification();
        Logger.log("log","天气更新服务启动");
        refreshTimer = new Timer();
        // With FIRST_RUN_DELAY_TIME at 1 ms the first request starts almost at once. The period
        // TIME_TASK_DELAY_TIME is 10*60*1000 = 600000 ms, ten minutes, and fixed-rate scheduling
        // measures it from planned start times, so late ticks are followed by catch-up ticks
        // instead of drifting.
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // 定时请求天气数据
                Message msg = handler.obtainMessage();
                msg.what = TIME_TASK_RESTART;
                handler.sendMessage(msg);
            }
        }, FIRST_RUN_DELAY_TIME, TIME_TASK_DELAY_TIME);
    }

    @Override
    public void onDestroy() {
        // Removes the notification, stops the timer and asks for a new instance, so the service is
        // started again each time this instance is destroyed.
        super.onDestroy();
        Logger.log("log","天气更新服务被杀掉了");
        stopForeground(true);
        // The timer is stopped before the restart below starts a new one.
        refreshTimer.cancel();
        refreshTimer = null;
        retryTimer = null;
        start(this); //重启自己
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request. Showing the notification here meets the startForeground
        // requirement that follows startForegroundService, and the widget gets an immediate
        // broadcast.
        showForegroundNotification();
        Logger.log("log","更新天气");
        sendWidgetBroadcast(this);
        return super.onStartCommand(intent, flags, startId);
    }

    //获取缓存的地区
    private static Area loadSavedArea(Context context) {
        // Reads the area last stored as JSON under "last_area". A null or empty value gives a
        // fixed default area with its code, name and coordinates; otherwise Gson parses the JSON
        // into an Area.
        String json = PrefsUtil.getString("last_area", context);
        Area useArea = null;
        if (TextUtils.isEmpty(json)) {
            useArea = new Area();
            useArea.setAreaCode("440106");
            useArea.setName("广州市-天河区");
            useArea.setLng("113.345356");
            useArea.setLat("23.163358");
        } else {
            Gson gson = new Gson();
            useArea = gson.fromJson(json, Area.class);
        }
        return useArea;
    }

    private static boolean isNetworkConnected(Context context) {
        // Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED. A null
        // array or no connected entry gives false.
        boolean isConnected = false;
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infos = connectivity.getAllNetworkInfo();
        if (infos != null) {
            for (NetworkInfo info : infos) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    isConnected = true;
                    break;
                }
            }
        }
        return isConnected;
    }

    private static final String CHANNEL_ID = "weather_update";
    /**
     * Message codes read by WeatherHandler.handleMessage.
     */
    private static final int STOP_UPDATE_WEATHER = 291;
    private static final int TIME_TASK_RESTART = 292;

    /**
     * 定时任务首次执行延迟时间
     */
    private static final long FIRST_RUN_DELAY_TIME = 1L;

    /**
     * 定时任务时间间隔
     */
    private static final long TIME_TASK_DELAY_TIME = 10*60*1000;
}
