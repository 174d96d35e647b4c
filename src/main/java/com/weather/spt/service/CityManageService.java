/*
 * A bound service that keeps the signed-in user's saved cities in step with the server through
 * CityRequest. Clients bind, get a LocalBinder and call it to query, add or delete cities.
 * CityRequest answers through the callback methods below, which pass results to MainActivity,
 * EditPlaceActivity or EventBus. The binder and the callbacks share userId, clientId and
 * pendingAreaCode. onQueryResult calls MainActivity directly, so setMainActivity must run before a
 * refresh's answer arrives. Without a network, a refresh waits on a connectivity receiver, which
 * reruns it and restarts push registration once a network appears.
 */
package com.weather.spt.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import co.dorvevio.tingkeling.R;

import com.google.gson.Gson;
import com.weather.spt.activity.EditPlaceActivity;
import com.weather.spt.activity.MainActivity;
import com.weather.spt.bean.CityBean;
import com.weather.spt.bean.CityManageBean;
import com.weather.spt.db.Area;
import com.weather.spt.event.MessageEvent;
import com.weather.spt.event.StatusEvent;
import com.weather.spt.request.CityRequest;
import com.weather.spt.util.AreaNameUtil;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.Logger;
import com.weather.spt.util.NetworkUtils;
import com.weather.spt.util.PrefsUtil;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CityManageService extends Service implements CityRequest.CityRequestCallback {

    /**
     * Built in onCreate with this service as its callback, so every request's answer comes back to
     * the on*Result / on*Error methods here.
     */
    private CityRequest cityRequest;
    /**
     * Null means no user: syncCityList and addCity then send nothing. onCreate reads it only when
     * "isLogin" is true, but deleteCity and isLoggedIn reread "userId" without that check.
     */
    private String userId = null;
    private MainActivity mainActivity;
    /**
     * When null, a successful add is posted on EventBus as an Area instead.
     */
    private EditPlaceActivity editActivity;
    private String clientId;
    /**
     * Holds the area code of the latest addCity until onAddResult builds its Area from it. A
     * second add sent before the first is answered overwrites it.
     */
    private String pendingAreaCode;

    /**
     * Every LocalBinder reads and writes the outer service's fields, so all bound clients share
     * one set of state.
     */
    public class LocalBinder extends Binder {
        public void refreshCities() {
            syncCityList();
        }

        public void deleteCity(int cityId) {
            try {
                // Re-read so a sign-in or sign-out since onCreate decides the path. The server's
                // answer arrives as a StatusEvent through onStatusResult or onStatusError.
                userId = PrefsUtil.getString("userId", getApplication());
                if (userId != null) {
                    cityRequest.deleteCity(cityId);
                } else { // signed out: the city is only in the local database
                    // Status 0 is the same success code that onStatusResult forwards from the
                    // server.
                    EventBus.getDefault().post(new StatusEvent("删除成功", 0));
                }
            } catch (Exception e) {
                // An exception is only printed, so no StatusEvent is posted for this delete.
                e.printStackTrace();
            }
        }

        public void setEditActivity(EditPlaceActivity activity) {
            editActivity = activity;
        }

        public void setMainActivity(MainActivity activity) {
            mainActivity = activity;
        }

        /**
         * Sends only when a userId is cached and setClientId has run; otherwise the add is
         * dropped with just a debug log.
         */
        public void addCity(String areaCode) throws JSONException {
            if (userId != null && clientId != null) {
                Logger.debug("CityManageService", "addCityOnCloud: ");
                // Stored before sending, because onAddResult has only the server's id and needs
                // the code for the name lookup.
                pendingAreaCode = areaCode;
                CityBean city = new CityBean();
                city.setArea_code(areaCode);
                city.setUser_id(userId);
                // The bean is turned into a JSON string by Gson and parsed back into a JSONObject.
                // A parse JSONException goes to the caller through the throws clause.
                cityRequest.addCity(clientId, new JSONObject(new Gson().toJson(city)));
            } else {
                Logger.debug("CityManageService", "addCityOnCloud: fals3e===");
            }
        }

        public void setClientId(String deviceId) {
            // Replaces the device id that onCreate set.
            clientId = deviceId;
        }

        /**
         * Refreshes the cached userId as a side effect; signed in means the "isLogin" pref with a
         * user id, as the rest of the app reads it.
         */
        public boolean isLoggedIn() {
            userId = PrefsUtil.getString("userId", getApplication());
            return userId != null && PrefsUtil.getBoolean("isLogin", false, getApplication());
        }
    }

    private void syncCityList() {
        // Both a network and a user are needed to query. With no user, nothing happens at all.
        if (NetworkUtils.getNetworkType(getApplication()) != NetworkUtils.NETWORK_NONE && userId != null) {
            cityRequest.queryCities(userId);
        } else {
            if (userId != null) {
                // 无网络时等待网络恢复后再同步
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                ConnectivityReceiver receiver = new ConnectivityReceiver();
                // The receiver unregisters itself in onReceive once a network is back, so each
                // registration fires its resync only once.
                registerReceiver(receiver, filter);
            }
        }
    }

    @Override
    public void onQueryResult(CityManageBean cityManageBean) {
        List<CityBean> cityBeenList = cityManageBean.getList();
        List<Area> areaList = Collections.synchronizedList(new ArrayList<Area>());
        if (cityBeenList != null) {
            for (CityBean cityBean : cityBeenList) {
                Area area = new Area();
                area.setCid(cityBean.getId());
                area.setAreaCode(cityBean.getArea_code());
                // area_code must parse as an int, e.g. "440106" gives 440106 for the name lookup.
                // A non-numeric code throws NumberFormatException here.
                area.setName(AreaNameUtil.getAreaName(getApplication(), Integer.parseInt(cityBean.getArea_code())));
                areaList.add(area);
            }
        }
        if (userId != null) {
            Gson gson = new Gson();
            String cityList = gson.toJson(areaList);
            // The list is cached as JSON under "userLocalData". An empty or missing server list
            // stores "[]".
            PrefsUtil.putString("userLocalData", cityList, getApplicationContext());
        }
        mainActivity.onServerCitiesLoaded(areaList);
    }

    @Override
    public void onQueryError(Throwable throwable) {
        // Only timeouts are logged. Any other error is dropped, and no screen is told.
        if (throwable instanceof SocketTimeoutException) {
            Logger.warn("onQueryError throwable", "查询城市异常，超时或无连接");
        }
    }

    @Override
    public void onAddResult(CityManageBean cityManageBean) {
        // A non-zero status gets no callback and no event.
        if (cityManageBean.getStatus() == 0) {
            if (editActivity != null) {
                editActivity.onCloudCityAdded(cityManageBean.getId());
            } else {
                Area area = new Area();
                area.setName(AreaNameUtil.getAreaName(getApplication(), Integer.parseInt(pendingAreaCode)));
                area.setAreaCode(pendingAreaCode);
                area.setCid(cityManageBean.getId());
                // A fixed marker value is placed in setting before the Area goes onto EventBus.
                area.setSetting("ClicentReturnMessage");
                EventBus.getDefault().post(area);
            }
        }
    }

    @Override
    public void onAddError(Throwable throwable) {
        // Every add error restores the edit screen and shows the toast.
        if (editActivity != null) {
            editActivity.showContent(true);
        }
        Toast.makeText(getApplication(),
                getResources().getText(R.string.get_city_error), Toast.LENGTH_LONG)
                .show();
        Logger.warn("onAddError throwable", "添加城市异常，超时或无连接");
    }

    @Override
    public void onStatusResult(CityManageBean cityManageBean) {
        // The server's desc and status are passed through unchanged.
        EventBus.getDefault().post(new StatusEvent(cityManageBean.getDesc(), cityManageBean.getStatus()));
    }

    @Override
    public void onStatusError(Throwable throwable) {
        // A failed request is reported with status 1, as opposed to the 0 used for success.
        EventBus.getDefault().post(new StatusEvent("失败", 1));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        cityRequest = new CityRequest();
        cityRequest.setCallback(this);
        // If "isLogin" is false, userId stays null until isLoggedIn or deleteCity rereads it.
        if (PrefsUtil.getBoolean("isLogin", false, getApplication())) {
            userId = PrefsUtil.getString("userId", getApplication());
        }
        // The cloud add sends this device's id as its client id (MainActivity hands the same).
        clientId = DeviceUtils.getDeviceId(getApplication());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Lets the system recreate the service after it is killed, without the promise of a
        // redelivered intent.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                int connectivityStatus = NetworkUtils.getNetworkType(getApplication());
                if (connectivityStatus != NetworkUtils.NETWORK_NONE) {
                    // Unregistered first, so later connectivity broadcasts cannot trigger another
                    // sync.
                    unregisterReceiver(this);
                    syncCityList();
                    // Event 2 tells subscribers to close the no-network notice. Push registration
                    // is then retried with the network back.
                    EventBus.getDefault().post(new MessageEvent(2, "关闭提示"));
                    RegisterPushService.startRegisterService(context);
                }
            }
        }
    }
}
