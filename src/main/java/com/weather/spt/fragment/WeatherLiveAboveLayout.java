/*
 * Fills a home-screen weather panel from a WeatherLiveData event and mirrors part of it to the
 * app's desktop widget. updateWeather is the single entry point. It writes each value into its
 * view, storing temperature, weather text and AQI text in preferences as it goes, then rebuilds
 * the alert and emergency icon rows through setAlertMessage. Only after that does it refresh the
 * widget, so the widget reads the values just stored. The alertInfos list and the tag on each icon
 * are shared with onClick, which turns a tapped icon back into its group of alerts and opens a
 * detail screen or a web page.
 */
package com.weather.spt.fragment;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.activity.AlertInfoDetailActivity;
import com.weather.spt.activity.CommWebViewActivity;
import com.weather.spt.event.WeatherLiveData;
import com.weather.spt.bean.AlertInfo;
import com.weather.spt.bean.LogsBean;
import com.weather.spt.bean.WeatherBean;
import com.weather.spt.db.Area;
import com.weather.spt.service.PostLogService;
import com.weather.spt.util.AqiIconUtils;
import com.weather.spt.util.DateUtil;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.Logger;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.view.WeatherTypefacedTextView;
import com.weather.spt.widget.MyWeatherWidget;
import com.weather.spt.widget.WeatherWidgetUpdater;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeatherLiveAboveLayout extends FrameLayout implements View.OnClickListener {
    View rootView;
    Area area;
    /**
     * Every active alert from the last update, including repeats of the same type and category;
     * onClick filters this list by the key stored on the tapped icon.
     */
    List<AlertInfo> alertInfos;
    List<List<AlertInfo>> alertGroups;
    private TextView temperatureText;
    private TextView temperatureDecimalText;
    private TextView weatherText;
    private TextView forecastText;
    private ImageView aqiIcon;
    private TextView aqiText;
    private TextView updateTimeText;
    private ImageView[] alertIcons;
    private ImageView[] emergencyIcons;
    private WeatherTypefacedTextView humidityText;
    private WeatherTypefacedTextView windText;
    private WeatherTypefacedTextView windNameText;
    private WeatherTypefacedTextView airPressureText;
    private WeatherTypefacedTextView sunriseText;
    private WeatherTypefacedTextView sunsetText;
    private Context context;

    public WeatherLiveAboveLayout(@NonNull Context context) {
        this(context, null);
    }

    public WeatherLiveAboveLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherLiveAboveLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(LayoutInflater.from(context));
    }

    /**
     * Builds a fresh RemoteViews from values saved in preferences rather than from the current
     * views, so it only shows what updateWeather has already stored.
     */
    private void updateWidget() {
        // 获取RemoteViews
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.new_app_weather_widget);
        String temperature = PrefsUtil.getString("widget_temperature", context);
        String weathermessage = PrefsUtil.getString("widget_wearthermessage", context);

        //像RemoteViews中设置数据
        String weather = "";

        // Empty parts are left out. A stored temperature of "23.0" with message "晴" gives "23.0 °
        // 晴", and with no temperature it gives " 晴".
        if(!TextUtils.isEmpty(temperature)) {
            weather = weather + temperature + " °";
        }

        if(!TextUtils.isEmpty(weathermessage)) {
            weather = weather + " " + weathermessage;
        }

        remoteViews.setTextViewText(R.id.city, weather);

        String lastAreaStr = PrefsUtil.getString("last_area", context);
        // With no saved area the widget shows a fixed district name; otherwise the area name is
        // parsed from the saved JSON.
        remoteViews.setTextViewText(R.id.condition,
                TextUtils.isEmpty(lastAreaStr) ? "天河区" : new Gson().fromJson(lastAreaStr, Area.class).getName());

        Date curDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
        String mTime = sdf.format(curDate);
        //星期
        String weekdayName = getWeekdayName(curDate);
        remoteViews.setTextViewText(R.id.date, mTime);
        remoteViews.setTextViewText(R.id.tem, weekdayName);


        // 获取AppWidgetManager
        AppWidgetManager appWidgetManager= AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, MyWeatherWidget.class);
        // 更新Widget: only these texts, so the widget keeps its click targets
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
    }

    /**
     * Rebuilds both icon rows from scratch: lists are emptied and all fourteen icons hidden first,
     * so icons from an earlier area or update never linger.
     */
    private void setAlertMessage(WeatherBean weatherBean){
        alertGroups.clear();
        alertInfos.clear();
        for(ImageView iv: alertIcons){
            iv.setVisibility(View.GONE);
        }

        for(ImageView iv: emergencyIcons){
            iv.setVisibility(View.GONE);
        }
        // Only the first row of the bean is read; its yjrows hold the alert entries.
        List<WeatherBean.RowsBean.YjrowsBean> yjrows = weatherBean.getRows().get(0).getYjrows();
        List<String> alerts = new ArrayList<>();
        int alertIndex = 0,  emergencyIndex = 0;
        for(WeatherBean.RowsBean.YjrowsBean bean: yjrows) {
            // Entries whose severity name is "解除" are dropped, as is category "11B44", so neither
            // reaches alertInfos nor gets an icon.
            if(!bean.getYjseverity_cnname().equals("解除")) {
                if(bean.getCategory().equals("11B44")){
                    continue;
                }
                // 获取预警信息bar
                AlertInfo alertInfo = new AlertInfo();
                alertInfo.setAreaName(area.getName());
                alertInfo.setTitle(bean.getYjtitle());
                alertInfo.setPublishDate(bean.getPublishdate());
                alertInfo.setPublisher(bean.getSender_cnname());
                alertInfo.setIcon(bean.getYjicon());
                alertInfo.setAlertType(bean.getYjseverity());
                alertInfo.setContent(bean.getContent());
                alertInfo.setCategory(bean.getCategory());
                alertInfo.setAreaCode(bean.getAreacode());
                // Each entry is added before the duplicate check, so repeats still reach the
                // detail screen even though they share one icon.
                alertInfos.add(alertInfo);
                String key = alertInfo.getAlertType() + alertInfo.getCategory();
                // One icon per key: two entries with type "3" and category "X" both give key "3X",
                // so the second is listed but shows no extra icon.
                if(alerts.contains(key)){
                    continue;
                }

                alerts.add(key);

                ImageView iv;
                // Alert type "2" goes to the alert row and every other type to the emergency row;
                // each row has seven slots, and keys beyond that are dropped without an icon.
                if ("2".equals(bean.getAlerttype())){
                    if(alertIndex > alertIcons.length - 1) continue;
                    iv = alertIcons[alertIndex];
                    alertIndex += 1;
                } else {
                    if(emergencyIndex > emergencyIcons.length - 1) {
                        Logger.warn("WeatherLiveAboveLayout", "setAlertMessage: 应急数据太多，会丢掉部分应急数据！");
                        continue;
                    }
                    iv = emergencyIcons[emergencyIndex];
                    emergencyIndex += 1;

                }
                iv.setVisibility(View.VISIBLE);
                // The key is stored under the icon's own id as tag key, which is how onClick reads
                // it back.
                iv.setTag(iv.getId(), key);
                Glide.with(this).load(bean.getYjicon()).into(iv);

            }
        }

    }

    /**
     * Must run before any update, because it creates the alert lists and looks up every view the
     * other methods write to.
     */
    public View initViews(LayoutInflater inflater) {
        alertInfos = new ArrayList<>();
        alertGroups = new ArrayList<>();
        // Inflating with this as parent attaches the layout, so rootView is this view itself.
        rootView = inflater.inflate(R.layout.fragment_home_above_weatherlive, this);
        temperatureText = (TextView) rootView.findViewById(R.id.home_temperature);
        weatherText = (TextView) rootView.findViewById(R.id.home_weather);
        forecastText = (TextView) rootView.findViewById(R.id.run_focecast_text1);
        aqiText = (TextView) rootView.findViewById(R.id.home_aqi);
        aqiIcon = (ImageView) rootView.findViewById(R.id.img_home_aqi);
        temperatureDecimalText = (TextView) rootView.findViewById(R.id.home_temperature_decimal);
        humidityText = (WeatherTypefacedTextView) rootView.findViewById(R.id.home_humidity);
        windText = (WeatherTypefacedTextView) rootView.findViewById(R.id.home_wind);
        windNameText = (WeatherTypefacedTextView) rootView.findViewById(R.id.home_windName);
        airPressureText = (WeatherTypefacedTextView) rootView.findViewById(R.id.home_air_pressure);
        sunriseText = (WeatherTypefacedTextView) rootView.findViewById(R.id.sunrise_time);
        sunsetText = (WeatherTypefacedTextView) rootView.findViewById(R.id.sunset_time);

        int[] alertIconIds = {R.id.alert_icon1, R.id.alert_icon2, R.id.alert_icon3, R.id.alert_icon4, R.id.alert_icon5, R.id.alert_icon6, R.id.alert_icon7};
        alertIcons = new ImageView[alertIconIds.length];

        // Ids are paired with the icons array by position, so setAlertMessage's slot index n maps
        // to alert_icon n+1.
        for(int i = 0; i < alertIconIds.length; i++) {
            alertIcons[i] = (ImageView) rootView.findViewById(alertIconIds[i]);
            alertIcons[i].setOnClickListener(this);
        }

        int[] emergencyIconIds = {R.id.emergency_icon1, R.id.emergency_icon2, R.id.emergency_icon3, R.id.emergency_icon4, R.id.emergency_icon5, R.id.emergency_icon6, R.id.emergency_icon7};
        emergencyIcons = new ImageView[emergencyIconIds.length];

        for(int i = 0; i < emergencyIconIds.length; i++) {
            emergencyIcons[i] = (ImageView) rootView.findViewById(emergencyIconIds[i]);
            emergencyIcons[i].setOnClickListener(this);
        }

        updateTimeText = (TextView) rootView.findViewById(R.id.update_time);

        return rootView;
    }

    /**
     * Builds a page-view log record for the device and user, adding the location of the last saved
     * area when one is known.
     */
    public LogsBean createLogBean(String page, String code) {
        LogsBean bean = new LogsBean();
        bean.setDevID(DeviceUtils.getDeviceId(context));
        bean.setMobile(PrefsUtil.getString("mobile", context));
        bean.setUserID(PrefsUtil.getString("userId", context));
        bean.setEventType("pv");
        bean.setPage(page);
        bean.setWarnType(code);
        String strArea = PrefsUtil.getString("last_area", context);

        try{
            // A saved area containing "Unknown" is skipped, leaving latitude, longitude and area
            // number unset.
            if(!TextUtils.isEmpty(strArea) && !strArea.contains("Unknown")) {
                Area area = (new Gson()).fromJson(strArea, Area.class);
                bean.setLat(Double.parseDouble(area.getLat()));
                bean.setLng(Double.parseDouble(area.getLng()));
                bean.setAreaNum(Integer.valueOf(area.getAreaCode()));
            }
        } catch (Exception e){
            Logger.error("WeatherLiveAboveLayout", " error = " + e.getLocalizedMessage());
            // Any parse failure, for example a latitude of "abc", replaces the record with an
            // empty one, so device and user fields are lost as well.
            bean = new LogsBean();
        }
        return bean;

    }

    public String getWeekdayName(Date date){
        String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六",};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // array; Monday is 2, which gives index 1 and "星期一".
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (day < 0) {
            day = 0;
        }
        return WEEK_DAYS[day];
    }

    public void updateWeather(WeatherLiveData liveData) {
        Bundle mData = liveData.getBundle();
        WeatherBean weatherBean = liveData.getWeatherBean();
        // Stored here because setAlertMessage and onClick both read the area name and code.
        area = liveData.getArea();

        if (mData.getString("teramlNumber") != null) {
            // The integer part comes from the float cast and the decimals from the raw string:
            // "23.5" shows "23" and ".5", and "-3.7" shows "-3" and ".7".
            float temperature = Float.parseFloat(mData.getString("teramlNumber"));
            temperatureText.setText((int) temperature + "");
            // The float is stored, not the raw text, so "23" is saved as "23.0" and the widget
            // shows that.
            PrefsUtil.putString("widget_temperature", temperature + "", context);
            if(mData.getString("teramlNumber").contains(".")) {
                temperatureDecimalText.setText("." + mData.getString("teramlNumber").split("\\.")[1]);
            } else {
                temperatureDecimalText.setText(".0");
            }
        } else {
            temperatureText.setText("N/A");
        }

        // Bundle.getInt returns 0 for a missing key, so a zero AQI counts as absent and the widget
        // AQI text is left unchanged.
        if (mData.getInt("aqiNumber") != 0 && mData.getString("aqiMessage") != null) {
            int number = mData.getInt("aqiNumber");
            PrefsUtil.putString("widget_aqiMessage", mData.getString("aqiMessage"), context);
        }

        if (mData.getString("wearthermessage") != null) {
            weatherText.setText(mData.getString("wearthermessage"));
            PrefsUtil.putString("widget_wearthermessage", mData.getString("wearthermessage"), context);
        }

        if (mData.getString("focecastMessage") != null) {
            forecastText.setText(mData.getString("focecastMessage"));
        }

        // Missing ints also read as 0 here; whether 0 is shown or replaced by N/A is decided by
        // DeviceUtils.isInvalidNumber.
        if(DeviceUtils.isInvalidNumber(mData.getInt("humidity"))){
            humidityText.setText("N/A" + "%");
        } else {
            humidityText.setText(String.valueOf(mData.getInt("humidity")) + "%");
        }

        if(DeviceUtils.isEmptyValue(mData.getString("wind"))) {
            windText.setText("N/A");
        } else {
            windText.setText(mData.getString("wind"));
        }

        if(DeviceUtils.isInvalidNumber(mData.getInt("airPressure"))){
            airPressureText.setText("N/A" + "hPa");
        } else {
            airPressureText.setText(mData.getInt("airPressure") + "hPa");
        }

        if (mData.getString("srt") != null) {
            sunriseText.setText(DateUtil.formatTime(mData.getString("srt")));
        } else {
            sunriseText.setText("N/A");
        }

        if (mData.getString("sst") != null) {
            sunsetText.setText(DateUtil.formatTime(mData.getString("sst")));
        } else {
            sunsetText.setText("N/A");
        }

        // The icon depends only on the AQI text; AqiIconUtils maps that text to a drawable.
        if (mData.getString("aqiMessage") != null) {
            aqiIcon.setVisibility(View.VISIBLE);
            aqiIcon.setImageResource(AqiIconUtils.getAqiIcon(mData.getString("aqiMessage")));
        } else {
            aqiIcon.setVisibility(View.GONE);
        }

        setAlertMessage(weatherBean);

        // An empty update time still shows the bracketed label, with N/A in place of the time.
        if (!mData.getString("updateTime").equals("")) {
            updateTimeText.setText("[" + mData.getString("updateTime") + "更新]");
        } else {
            updateTimeText.setText("[" + "N/A" + "更新]");
        }
        //更新桌面插件
        WeatherWidgetUpdater.update(context, mData, weatherBean);
        // Runs after WeatherWidgetUpdater.update and partially updates the same widget, so its
        // texts are the ones left on screen.
        updateWidget();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.alert_icon1:
            case R.id.alert_icon2:
            case R.id.alert_icon3:
            case R.id.alert_icon4:
            case R.id.alert_icon5:
            case R.id.alert_icon6:
            case R.id.alert_icon7:
            case R.id.emergency_icon1:
            case R.id.emergency_icon2:
            case R.id.emergency_icon3:
            case R.id.emergency_icon4:
            case R.id.emergency_icon5:
            case R.id.emergency_icon6:
            case R.id.emergency_icon7:
                // The tag set in setAlertMessage; every icon clicked here had one set when it was
                // made visible.
                String key = (String) view.getTag(view.getId());
                List<AlertInfo> alertInfoList = new ArrayList<>();
                for(AlertInfo alertInfo: alertInfos){
                    if(key.equals(alertInfo.getAlertType() + alertInfo.getCategory())){
                        alertInfoList.add(alertInfo);
                    }
                }
                // The log's warn type is the area code of the first matching alert.
                PostLogService.postLog(context, createLogBean("app.warningInfo",
                        alertInfoList.get(0).getAreaCode()));
                String alertKey = alertInfoList.get(0).getAlertType() + alertInfoList.get(0).getCategory();


                // Keys ending in "11B44" open a web page. The URL is built from the current area
                // code, "category_alertType", and a flag that is false only for alert type "6".
                if(key.endsWith("11B44") && alertInfoList.size() > 0){
                    AlertInfo alertInfo = alertInfoList.get(0);
                    boolean is_tyt = ("6".equals(alertInfo.getAlertType())) ? false : true;
                    String parmas = alertInfo.getCategory() + "_" + alertInfo.getAlertType();
                    String url = String.format(UrlConstants.SCHOOL_SUSPENSION_URL,
                            area.getAreaCode(), parmas, is_tyt);
                    CommWebViewActivity.start(context, "停课信号", url);
                } else {
                    Intent intent = new Intent(context, AlertInfoDetailActivity.class);
                    intent.putExtra("alertInfo", (Serializable) alertInfoList);
                    // The detail screen receives every alert sharing the key, plus the first four
                    // characters of the area code, so "440106" becomes "4401".
                    intent.putExtra("code", area.getAreaCode().substring(0, 4));
                    context.startActivity(intent);
                }
                break;
        }
    }
}
