/*
 * Base activity that measures how long each screen lives and reports it when the screen is
 * destroyed. onCreate stamps the start time. onDestroy builds a "stay" log entry with the elapsed
 * milliseconds, the device ID, and the mobile and user ID from preferences. When the saved last
 * area parses, it also adds that area's coordinates and area code, then hands the entry to
 * PostLogService. Subclasses also get one reusable progress dialog and an EventBus subscriber
 * method.
 */
package com.weather.spt.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.weather.spt.bean.LogsBean;
import com.weather.spt.db.Area;
import com.weather.spt.service.PostLogService;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.Logger;
import com.weather.spt.util.PrefsUtil;

import org.greenrobot.eventbus.Subscribe;

public class BaseActivity extends AppCompatActivity {

    protected final String logTag = "BaseActivity";
    protected ProgressDialog progressDialog;
    /**
     * Subclasses set this before destruction to name their page; the log records it as "app." plus
     * the value, so the default gives "app.main".
     */
    public String pageName = "main";
    private long startTime;


    /**
     * Creates the dialog once and reuses it, so repeated calls only change the message; the user
     * can cancel it with back or by touching outside.
     */
    protected void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setCancelable(true);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    protected Activity getActivity() {
        return this;
    }

    protected Context getContext() {
        return this;
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with onDestroy: created at 1000 ms and destroyed at 6500 ms gives a logged time of
        // "5500".
        startTime = System.currentTimeMillis();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogsBean bean = new LogsBean();
        bean.setDevID(DeviceUtils.getDeviceId(BaseActivity.this));
        bean.setMobile(PrefsUtil.getString("mobile", BaseActivity.this));
        bean.setUserID(PrefsUtil.getString("userId", BaseActivity.this));
        bean.setEventType("stay");
        bean.setPage("app." + pageName);
        bean.setTime(String.valueOf(System.currentTimeMillis() - startTime));

        String data = PrefsUtil.getString("last_area", BaseActivity.this);

        // Posting sits inside the try, so if the stored area fails to parse or a coordinate or
        // area code is not numeric, nothing is posted and only an error is logged.
        try {
            if (!TextUtils.isEmpty(data) && !data.contains("Unknown")) {
                Area location = new Gson().fromJson(data, Area.class);
                bean.setLat(Double.parseDouble(location.getLat()));
                bean.setLng(Double.parseDouble(location.getLng()));
                bean.setAreaNum(Integer.valueOf(location.getAreaCode()));
            }

            PostLogService.postLog(getApplicationContext(), bean);
        } catch (Exception e) {
            Logger.error(logTag, " error = " + e.getLocalizedMessage());
        }
    }

    /**
     * With an Object parameter, an EventBus that registers this activity delivers every posted
     * event here, and the empty body ignores them.
     */
    @Subscribe
    public void onEventMainThread(Object obj) {

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
