/*
 * A home-screen widget provider that draws weather from two JSON strings kept in preferences: one
 * for current conditions, one for a forecast list whose entries 0 to 3 fill today and the next
 * three days. onUpdate and two custom broadcast actions each build a fresh RemoteViews, fill it
 * from the stored data, bind the open-app and refresh click targets, and push it to every instance
 * of this provider. The refresh button sends the refresh action back to this provider, which
 * starts the update service and asks it for new weather. All other broadcasts go to the base
 * class, which dispatches the standard widget callbacks.
 */
package com.weather.spt.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import co.dorvevio.tingkeling.R;

import com.weather.spt.activity.MainActivity;
import com.weather.spt.util.AqiIconUtils;
import com.weather.spt.util.Logger;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.service.UpdateWeatherService;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyWeatherWidget extends AppWidgetProvider {
    @Override
    public void onAppWidgetOptionsChanged(Context context,
            AppWidgetManager appWidgetManager, int appWidgetId,
            Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
                newOptions);
    }

    /**
     * Runs for each removed instance; onDisabled below runs only once the last instance is gone,
     * and both log the same message.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Logger.info("AppWidget", "删除成功！");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Logger.info("AppWidget", "删除成功！");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Logger.info("AppWidget", "创建成功！");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("log", "MyWeatherWidget - onReceive - getAction - "
                + intent.getAction());
        Logger.debug("log", "MyWeatherWidget - onReceive - package - "
                + context.getPackageName());

        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        String action = intent.getAction();
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.new_app_weather_widget);

        // A switch on a String compares the action with equals.
        switch (action) {
        case "co.dorvevio.tingkeling.updateWeather":
            Logger.debug("log", "MyWeatherWidget - onReceive定时刷新");
            // Redraws from the stored data only; nothing is requested here.
            updateWeatherViews(context, rv);
            // The views replace the whole widget, so the two click targets go in again.
            bindOpenAppClick(context, rv);
            bindRefreshClick(context, rv);
            appWidgetManager.updateAppWidget(new ComponentName(context,
                    MyWeatherWidget.class), rv);
            break;
        case "co.dorvevio.tingkeling.refresh":

            // The service is started before drawing, so the views show the stored values while
            // requestWeather asks for fresh data.
            UpdateWeatherService.start(context);
            Logger.debug("log", "MyWeatherWidget - onReceive点了刷新");
            updateWeatherViews(context, rv);
            UpdateWeatherService.requestWeather(context);
            bindOpenAppClick(context, rv);
            bindRefreshClick(context, rv);

            appWidgetManager.updateAppWidget(new ComponentName(context,
                    MyWeatherWidget.class), rv);
            break;

        default:
            // Unhandled actions must reach the base class, or onUpdate, onDeleted and the others
            // would never be called.
            super.onReceive(context, intent);
            break;
        }
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        Logger.debug("log", "MyWeatherWidget - onReceive - package" + context.getPackageName());
        Logger.debug("log", "小组件开始了更新");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Each update, including the first placement of a widget, also starts the weather service.
        UpdateWeatherService.start(context);
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.new_app_weather_widget);
        // The views replace the whole widget, so the stored weather goes in with the click targets.
        updateWeatherViews(context, rv);
        // 打开应用
        bindOpenAppClick(context, rv);
        bindRefreshClick(context, rv);
        // Updates every instance rather than just appWidgetIds.
        appWidgetManager.updateAppWidget(new ComponentName(context,
                MyWeatherWidget.class), rv);
    }

    // 根据今日天气更新视图
    private void updateWeatherViews(Context context, RemoteViews rv) {
        // A missing or empty string skips its half of the drawing, and those views keep what the
        // layout defines.
        String todayWeatherJsonStr = PrefsUtil.getString("TODAY_WEATHER_DATA",
                context);
        String afterWeatherJsonStr = PrefsUtil
                .getString("TODAY_AFTER_WEATHER_DATA", context);// 今日后三天天气预报
        Logger.debug("log", "小组件-today = " + todayWeatherJsonStr);
        Logger.debug("log", "小组件-next_today" + afterWeatherJsonStr);
        if (!TextUtils.isEmpty(todayWeatherJsonStr)) {
            try {
                JSONObject todayWeatherJson = new JSONObject(
                        todayWeatherJsonStr);
                // 实时温度
                String temperature = todayWeatherJson
                        .optString("temperature");
                // Example: "23" becomes "23 °". optString returns an empty string for a missing
                // key, which shows " °".
                String temperatureStr = temperature + " °";
                rv.setTextViewText(R.id.real_time_temperature, temperatureStr);

                // 实时天气状态
                String real_time_weather = todayWeatherJson
                        .optString("weather_status");
                rv.setTextViewText(R.id.real_time_weather, real_time_weather);

                String today_date = todayWeatherJson
                        .optString("date_and_week");
                rv.setTextViewText(R.id.today_date, today_date);

                String date_nl = todayWeatherJson.optString("date_nl");
                rv.setTextViewText(R.id.today_date_nl, date_nl);

                String cityName = todayWeatherJson.optString("location");
                rv.setTextViewText(R.id.location, cityName);

                // optBoolean gives false for a missing key, which shows waring_imgview and hides
                // waring_imgview1.
                boolean is_tk = todayWeatherJson.optBoolean("is_tk");
                // 天气提示的叹号

                if (is_tk) {
                    rv.setViewVisibility(R.id.waring_imgview, View.GONE);
                    rv.setViewVisibility(R.id.waring_imgview1, View.VISIBLE);
                } else {
                    rv.setViewVisibility(R.id.waring_imgview, View.VISIBLE);
                    rv.setViewVisibility(R.id.waring_imgview1, View.GONE);
                }
            } catch (Exception e) {
                // A parse failure keeps the views that were already set and skips the rest of this
                // block.
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(afterWeatherJsonStr)) {
            try {
                JSONObject afterWeatherJson = new JSONObject(
                        afterWeatherJsonStr);
                // getJSONArray throws when next_weather is missing, and the catch then skips the
                // whole forecast block.
                JSONArray afterWeatherArray = afterWeatherJson
                        .getJSONArray("next_weather");
                // 基础数据（今日）
                if (afterWeatherArray.length() >= 1) {
                    JSONObject todayWeatherJson = afterWeatherArray
                            .getJSONObject(0);
                    String temperature = todayWeatherJson
                            .optString("temperature");
                    rv.setTextViewText(R.id.temperature, temperature);
                }
                // 明天
                if (afterWeatherArray.length() >= 2) {
                    JSONObject tomorrowWeatherJson = afterWeatherArray
                            .getJSONObject(1);
                    String pictureStr = tomorrowWeatherJson
                            .optString("weather_img");
                    // The icon comes from the resource id that AqiIconUtils returns for the
                    // weather_img string.
                    int drawableId = AqiIconUtils.getIconResId(pictureStr);
                    rv.setImageViewResource(R.id.tomorrow_icon, drawableId);

                    String tomorrowDateStr = tomorrowWeatherJson
                            .optString("date_str");
                    rv.setTextViewText(R.id.tomorrow_date, tomorrowDateStr);

                    String tomorrowtemperatureStr = tomorrowWeatherJson
                            .optString("temperature");
                    rv.setTextViewText(R.id.tomorrow_temperature,
                            tomorrowtemperatureStr);
                } else {
                    // 隐藏布局
                    rv.setViewVisibility(R.id.tomorrow_icon, View.GONE);
                }
                // 后天
                if (afterWeatherArray.length() >= 3) {
                    JSONObject tomorrowWeatherJson = afterWeatherArray
                            .getJSONObject(2);
                    String pictureStr = tomorrowWeatherJson
                            .optString("weather_img");
                    int drawableId = AqiIconUtils.getIconResId(pictureStr);
                    rv.setImageViewResource(R.id.after_tomorrow_icon, drawableId);

                    String tomorrowDateStr = tomorrowWeatherJson
                            .optString("date_str");
                    rv.setTextViewText(R.id.after_tomorrow_date, tomorrowDateStr);

                    String tomorrowtemperatureStr = tomorrowWeatherJson
                            .optString("temperature");
                    rv.setTextViewText(R.id.after_tomorrow_temperature,
                            tomorrowtemperatureStr);
                } else {
                    // 隐藏布局
                    rv.setViewVisibility(R.id.after_tomorrow_lin, View.GONE);
                }
                // 大后天
                if (afterWeatherArray.length() >= 4) {
                    JSONObject tomorrowWeatherJson = afterWeatherArray
                            .getJSONObject(3);
                    String pictureStr = tomorrowWeatherJson
                            .optString("weather_img");
                    int drawableId = AqiIconUtils.getIconResId(pictureStr);
                    rv.setImageViewResource(R.id.three_after_tomorrow_icon, drawableId);
                    String tomorrowDateStr = tomorrowWeatherJson
                            .optString("date_str");
                    rv.setTextViewText(R.id.tree_after_tomorrow_date, tomorrowDateStr);
                    String tomorrowtemperatureStr = tomorrowWeatherJson
                            .optString("temperature");
                    rv.setTextViewText(R.id.tree_after_tomorrow_temperature,
                            tomorrowtemperatureStr);
                } else {
                    // 隐藏布局
                    rv.setViewVisibility(R.id.three_after_tomorrow_lin, View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开应用
     */
    private void bindOpenAppClick(Context context, RemoteViews rv) {
        // The application context is used so the PendingIntent doesn't hold the receiver's
        // short-lived context.
        Intent intent = new Intent(context.getApplicationContext(),
                MainActivity.class);
        // Request code 0 and only the immutability flag (required from Android 12), so the system
        // reuses an existing matching PendingIntent as it is.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // Tapping the bg view opens the main activity.
        rv.setOnClickPendingIntent(R.id.bg, pendingIntent);
    }

    /**
     * 刷新事件广播
     */
    private void bindRefreshClick(Context context, RemoteViews rv) {
        Logger.debug("log", "刷新按钮事件广播设置开始");
        Intent intent = new Intent();
        intent.setAction("co.dorvevio.tingkeling.refresh");
        // The explicit component sends the broadcast to this provider, where onReceive matches the
        // refresh action.
        intent.setComponent(new ComponentName(context, MyWeatherWidget.class));
        // FLAG_UPDATE_CURRENT with request code 0 makes an existing matching broadcast
        // PendingIntent take this intent's extras instead of a new one being created.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Only refresh_lin sends the refresh action; the rest of the widget opens the app.
        rv.setOnClickPendingIntent(R.id.refresh_lin, pi);
        Logger.debug("log", "刷新按钮事件广播设置完成");
    }

}
