/*
 * Registers this device with the server for push alerts, one queued start at a time on the
 * IntentService worker thread. onHandleIntent checks the network and the channel and device info,
 * then polls the push SDK for a registration id. It builds a JSON body with user, device and
 * last-area data and sends it through registerPushClient, then queues a "boot" log with
 * PostLogService. Outcomes are posted as MessageEvents: -1 no network, -6 missing channel or
 * device info, -5 id not obtained, -4 request failed, 1 success. Server answers may set
 * AppState.updateRequired and the "IsPushRegistrationIDToService" pref.
 */
package com.weather.spt.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.google.gson.Gson;
import com.weather.spt.api.ApiService;
import com.weather.spt.api.client.ResponseConverter;
import com.weather.spt.api.client.RetrofitClient;
import com.weather.spt.app.AppState;
import com.weather.spt.app.WeatherApplication;
import com.weather.spt.bean.LogsBean;
import com.weather.spt.bean.TempUserInfo;
import com.weather.spt.db.Area;
import com.weather.spt.event.MessageEvent;
import com.weather.spt.util.AppUtil;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.Logger;
import com.weather.spt.util.NetworkUtils;
import com.weather.spt.util.PrefsUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPushService extends IntentService {

    /**
     * A field, so it carries over between intents handled by the same instance. It is reset only
     * when an id is found.
     */
    private int retryCount;

    private String channelId = "channelId_1";
    private String channelName = "channelName_1";
    private Notification notification = null;

    public RegisterPushService() {
        super("RegisterPushService");
    }

    /**
     * Calls are queued, and onHandleIntent runs for each in turn.
     */
    public static void startRegisterService(Context context) {
        Intent intent = new Intent(context, RegisterPushService.class);
        context.startService(intent);
    }

    public void registerPushClient(final JSONObject body) {

        // The request runs on the io scheduler, and the observeOn before flatMap puts the flatMap
        // and both subscribe actions on the main thread. This method returns before any answer.
        RetrofitClient.getRetrofit().create(ApiService.class)
                .addOrUpdateClient(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .flatMap(new Func1<JSONObject, rx.Observable<TempUserInfo>>() {
                    @Override
                    public rx.Observable<TempUserInfo> call(JSONObject jsonObject) {
//                        解析版本号；registration_id 非空且 status 为0时记录已上报
                        int version;
                        try {
                            version = jsonObject.getInt("version");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A response without "version" counts as version 0 and does not set
                            // the update flag.
                            version = 0;
                        }
                        try {
                            if (version == 1) {
                                AppState.updateRequired = true;
                            }
                            // The pref is recorded only when the sent body had a non-empty
                            // registration_id and the server answered status 0. A missing "status"
                            // is caught, and conversion still runs.
                            if (!TextUtils.isEmpty(body.getString("registration_id"))) {
                                int status = jsonObject.getInt("status");
                                if (status == 0) {
                                    PrefsUtil.putBoolean("IsPushRegistrationIDToService", true, getApplicationContext());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A failed conversion reaches the error action below instead of the
                        // success one.
                        return ResponseConverter.convert(jsonObject, TempUserInfo.class);
                    }
                })
                .subscribe(new Action1<TempUserInfo>() {
                    @Override
                    public void call(TempUserInfo tempUserInfo) {
                        if (tempUserInfo.getVersion() == 1 && tempUserInfo.getUser_id() == -1) {
                            AppState.updateRequired = true;
                        }
                        // Posted for every converted response, whatever its status field says.
                        EventBus.getDefault().post(new MessageEvent(1, "设置预警信息推送成功！"));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.warn("RegisterPushService", "addOrUpdateClient-call: ");
                        Logger.warn("RegisterPushService", throwable.getLocalizedMessage());
                        boolean isPushSucceed = PrefsUtil.getBoolean("IsPushRegistrationIDToService", false, getApplicationContext());
                        // Once any earlier registration was recorded, later failures are only
                        // logged, with no -4 event.
                        if (!isPushSucceed) {
                            EventBus.getDefault().post(new MessageEvent(-4, "设置预警信息推送失败，请重试!"));
                        }
                    }
                });
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.debug("RegisterPushService", "onHandleIntent: 回调了");
        if (!NetworkUtils.isNetworkAvailable()) {
            EventBus.getDefault().post(new MessageEvent(-1, getResources().getString(co.dorvevio.tingkeling.R.string.internet_error)));
        } else {
            // Both values are needed in the body, so the service gives up here without sending
            // anything.
            if (WeatherApplication.channel == null || WeatherApplication.deviceId == null) {
                EventBus.getDefault().post(new MessageEvent(-6, "设置预警信息推送失败，请重试"));
                Logger.info("RegisterPushService", "onHandleIntent: MANUFACTOR PHONE_INFO获取失败");
                return;
            }
            try {
                // The id is polled up to six times (i from 0 to 5), one second apart, the first
                // after one second. Reaching 5 failures posts event -5, and the request is still
                // sent afterwards.
                for (int i = 0; i <= 5; i++) {
                    Thread.sleep(1000);
                    // Any non-null id ends polling, including an empty string.
                    if (WeatherApplication.sdkManager.getRegistrationId(this) != null) {
                        retryCount = 0;
                        Logger.debug("RegisterPushService", "设置预警推送成功");
                        break;
                    }
                    WeatherApplication.sdkManager.getRegistrationId(this);
                    retryCount++;
                    // Starting from 0, the fifth failure (i = 4) posts -5, and a sixth failure (i
                    // = 5) posts it again.
                    if (retryCount >= 5) {
                        EventBus.getDefault().post(new MessageEvent(-5, "设置预警信息推送失败，请重试"));
                    }
                    Logger.debug("RegisterPushService", "设置预警推送-获取RregistrationID失败");
                }
            } catch (InterruptedException e) {
                // An interruption skips the remaining polls, but the request is still built and
                // sent below.
                e.printStackTrace();
            }
            JSONObject bodyPost = new JSONObject();
            try {
                String location = "";
                String areaId = "";
                // location is set only when province, city and district are all non-empty, joined
                // with "-". For example "广东省", "广州市" and "天河区" give "广东省-广州市-天河区". Otherwise it
                // stays "".
                if (!TextUtils.isEmpty(PrefsUtil.getString("last_area", this))) {
                    String lastArea = PrefsUtil.getString("last_area", this);
                    Area area = new Gson().fromJson(lastArea, Area.class);
                    if (area != null) {
                        String province = area.getProvince();
                        String city = area.getCityName();
                        String district = area.getDistrict();
                        areaId = area.getAreaCode();
                        if (TextUtils.isEmpty(areaId)) {
                            areaId = "";
                        }
                        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(district)) {
                            location = "";
                        } else {
                            location = province + "-" + city + "-" + district;
                        }
                    }
                }
                // org.json's put removes the key for a null value, so a signed-out device sends no
                // user_id.
                bodyPost.put("user_id", PrefsUtil.getString("userId", this));
                bodyPost.put("client_id", DeviceUtils.getDeviceId(this));
                bodyPost.put("app_type", "2");
                bodyPost.put("registration_id", WeatherApplication.sdkManager.getRegistrationId(this));
                bodyPost.put("manufactory", WeatherApplication.channel);
                bodyPost.put("phone_info", WeatherApplication.deviceId);
                bodyPost.put("location", location);
                bodyPost.put("last_city_code", areaId);
            } catch (JSONException e) {
                // A JSONException stops the remaining puts, and the partly filled body is still
                // sent.
                e.printStackTrace();
            }
            Logger.debug("RegisterPushService", "onHandleIntent: " + bodyPost.toString());
            Logger.debug("RegisterPushService", "Content.Token="
                    + (TextUtils.isEmpty(PrefsUtil.getString("token", this)) ? "empty" : "set"));
            registerPushClient(bodyPost);

            // The boot log is built and queued whatever the outcome of the registration request.
            LogsBean logsBean = new LogsBean();
            logsBean.setDevID(DeviceUtils.getDeviceId(this));
            logsBean.setMobile(PrefsUtil.getString("mobile", this));
            logsBean.setUserID(PrefsUtil.getString("userId", this));
            logsBean.setEventType("boot");
            logsBean.setDevType(WeatherApplication.deviceId);
            logsBean.setDevOS("android");
            logsBean.setOSVersion(WeatherApplication.deviceBrand);
            logsBean.setAppVersion(AppUtil.getVersionName(this));

            String jsonString = PrefsUtil.getString("last_area", this);
            Logger.debug("RegisterPushService", "onHandleIntent: Content.LAST_AREA=last_area");
            try {
                // Coordinates and area number are added only when last_area exists and does not
                // contain "Unknown". A non-numeric lat, lng or area code throws here, so the log
                // is not posted.
                if (!TextUtils.isEmpty(jsonString) && !jsonString.contains("Unknown")) {
                    Area area = new Gson().fromJson(jsonString, Area.class);
                    logsBean.setLat(Double.parseDouble(area.getLat()));
                    logsBean.setLng(Double.parseDouble(area.getLng()));
                    logsBean.setAreaNum(Integer.valueOf(area.getAreaCode()));
                }
                PostLogService.postLog(getApplicationContext(), logsBean);
            } catch (Exception e) {
                Logger.debug("RegisterPushService", " error = " + e.getLocalizedMessage());
            }
        }
    }
}
