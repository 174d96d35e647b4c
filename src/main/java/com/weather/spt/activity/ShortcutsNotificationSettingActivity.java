/*
 * Lets the user choose which weather warning types and levels to receive for one area, which
 * arrives in the launching intent. On Android M and later the screen first asks for the
 * phone-state permission, and initData runs only once it is held. initData loads the user's saved
 * warning settings, either from the shared AppState.warningInfo or through a Retrofit query, and
 * initCheckBoxes turns the entry for this area into selectedItems. Confirm converts selectedItems
 * into a WarningInformationAdd and uploads it. On success it posts an Area on EventBus, then
 * queries again so the cache is refreshed before the screen closes. The alert text view opens
 * AlertTypeSetActivity with the current list, and that screen's result is forwarded back.
 */
package com.weather.spt.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.umeng.analytics.MobclickAgent;
import com.weather.spt.api.client.RetrofitClient;
import com.weather.spt.api.WarningApi;
import com.weather.spt.app.AppState;
import com.weather.spt.bean.ResponseResult;
import com.weather.spt.bean.WarningInformationAdd;
import com.weather.spt.bean.WarningInformationQuery;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.db.Area;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.util.NetworkUtils;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.view.ToastBuilder;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShortcutsNotificationSettingActivity extends BaseActivity implements View.OnClickListener {

    private Button confirmButton;
    private CheckBox defaultCheckBox;
    private TextView alertTextView, cityNameTextView;
    private ImageView icon2, icon3, icon4, icon5, icon6, icon7, icon8, icon9, icon10, icon11, icon12, icon13, icon14, backButton;
    /**
     * Both come from intent extras and default to 0 when absent. requestCode is also reused as the
     * request code for AlertTypeSetActivity, and the value 2200 makes setupSettingsView set a
     * result.
     */
    private int requestCode, areaCode;
    /**
     * Holds "type-level" strings. It is shared by the checkbox listener, containsItem,
     * buildWarningAdd and the extra passed to AlertTypeSetActivity. Every assignment creates an
     * ArrayList, which the cast in onClick relies on.
     */
    private List<String> selectedItems = new ArrayList<>();
    private WarningApi myApiService;
    private ProgressDialog progressDialog;
    private String areaName;
    /**
     * Assigned in onClick just before the upload. The upload's success callback reads the area
     * code and name from this field, not from its parameter; both hold the same object.
     */
    private WarningInformationAdd warningAdd;
    private final String pageTitle = "便捷预警设置页";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcuts_notification_setting);
        super.pageName = "shortcutsNotificationSetting";
        bindViews();
        // The dialog appears only when the permission is missing, which is the same test as the
        // one below. Either path therefore leads to initData once the permission is held.
        requestPhonePermission();

        // initData fills selectedItems and creates the API service. Without READ_PHONE_STATE it is
        // deferred to onRequestPermissionsResult; until then selectedItems stays empty and the
        // service null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            //没有相应权限，直接返回
        } else {
            initData();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 129 is the request code passed by the confirm button in requestPhonePermission. Only the
        // first returned permission is rechecked before initData runs.
        if (requestCode == 129) {
            if (permissions.length > 0 && checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                initData();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPhonePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog is not cancelable, so the user must either close it, which finishes the
            // screen, or confirm.
            builder.setCancelable(false);
            builder.setMessage("无法取得相应权限，是否获取权限？");
            builder.setNegativeButton(getString(R.string.clos), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ArrayList<String> denyPermission = DeviceUtils.getMissingPermissions(ShortcutsNotificationSettingActivity.this, 1292);
                    // If no missing permission is reported, nothing is requested, and
                    // onRequestPermissionsResult is not reached from this dialog.
                    if (denyPermission.size() > 0) {
                        requestPermissions(denyPermission.toArray(new String[denyPermission.size()]), 129);
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Must run before initData, because initData writes cityNameTextView and initCheckBoxes wires
     * defaultCheckBox.
     */
    public void bindViews() {
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        alertTextView = (TextView) findViewById(R.id.custom_alert_textview);
        cityNameTextView = (TextView) findViewById(R.id.city_name_textview);
        backButton = (ImageView) findViewById(R.id.back);
        defaultCheckBox = (CheckBox) findViewById(R.id.defautl_checkBox);
        // The field is declared further down the class. It is bound here so that uploadWarningArea
        // can show and hide it.
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);

        icon2 = (ImageView) findViewById(R.id.icon_2);
        icon3 = (ImageView) findViewById(R.id.icon_3);
        icon4 = (ImageView) findViewById(R.id.icon_4);
        icon5 = (ImageView) findViewById(R.id.icon_5);
        icon6 = (ImageView) findViewById(R.id.icon_6);
        icon7 = (ImageView) findViewById(R.id.icon_7);
        icon8 = (ImageView) findViewById(R.id.icon_8);
        icon9 = (ImageView) findViewById(R.id.icon_9);
        icon10 = (ImageView) findViewById(R.id.icon_10);
        icon11 = (ImageView) findViewById(R.id.icon_11);
        icon12 = (ImageView) findViewById(R.id.icon_12);
        icon13 = (ImageView) findViewById(R.id.icon_13);
        icon14 = (ImageView) findViewById(R.id.icon_14);

        // Only these three views route to onClick. Its switch handles exactly these ids.
        confirmButton.setOnClickListener(this);
        alertTextView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    public void initData() {
        Intent intent = getIntent();
        requestCode = intent.getIntExtra("requestCode", 0);
        // With no extra, areaCode stays 0, and initCheckBoxes then matches only an area whose code
        // parses to 0.
        areaCode = intent.getIntExtra("areaCode", 0);
        areaName = intent.getStringExtra("areaName");
        // A fresh list replaces the field, so later code, including the checkbox listener, works
        // on this instance.
        selectedItems = new ArrayList<>();
        cityNameTextView.setText(areaName);

        // The service is created here, so queryWarningSettings, including the error dialog's
        // retry, needs initData to have run first.
        myApiService = RetrofitClient.getRetrofit().create(WarningApi.class);

        // AppState.warningInfo is shared across screens; once loaded it is reused without a new
        // request.
        if (null == AppState.warningInfo) {
            queryWarningSettings(0);
        } else {
            setupSettingsView();
        }
    }

    /**
     * With closeAfterSuccess 1 the screen finishes after a successful refresh; with 0 the result
     * sets up the checkboxes. On failure the cache is cleared, so the next initData queries again.
     */
    private void queryWarningSettings(final int closeAfterSuccess) {
        // The dialog opened here is closed in both callbacks before any further dialog or
        // navigation.
        showProgress("查询预警设置信息...");
        myApiService.queryWarningSettings(PrefsUtil.getValue("userId", getApplication()), DeviceUtils.getClientId(this))
                .enqueue(new Callback<WarningInformationQuery>() {
                    @Override
                    public void onFailure(Call<WarningInformationQuery> call, Throwable t) {
                        // A connection failure also triggers the app-wide network error, and then
                        // the retry dialog. Status -1 selects close and retry.
                        if (t instanceof ConnectException) {
                            NetworkUtils.showNetworkError();
                        }
                        dismissProgressDialog();
                        showErrorDialog(1, "获取预警设置信息失败，请重试？", -1, -1, -1);
                    }

                    @Override
                    public void onResponse(Call<WarningInformationQuery> call, Response<WarningInformationQuery> response) {
                        dismissProgressDialog();
                        // Success needs both an HTTP 2xx response and a body status of 0. Anything
                        // else falls to the error branch.
                        if (response.isSuccessful() && response.body().getStatus() == 0) {
                            AppState.warningInfo = response.body();
                            // The upload path passes 1, so the fresh settings are cached before
                            // the screen finishes.
                            if (closeAfterSuccess == 1) {
                                ShortcutsNotificationSettingActivity.this.finish();
                            } else {
                                setupSettingsView();
                            }
                        } else {
                            AppState.warningInfo = null;
                            showErrorDialog(1, "获取预警设置信息失败，请重试？", -1, -1, -1);
                        }
                    }
                });
    }

    /**
     * Only status is read. Status 0 gives one button that just dismisses the dialog. Any other value
     * gives close, which finishes the screen, and retry, which queries again with
     * closeAfterSuccess 0.
     */
    private void showErrorDialog(int type, String errorMessage, int position, int id, int status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(errorMessage);

        // Both callers pass -1, so they reach the close and retry branch.
        if (status == 0) {
            builder.setNegativeButton(getString(R.string.clos), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            builder.setNegativeButton(getString(R.string.clos), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    queryWarningSettings(0);
                }
            });
            builder.show();
        }
    }

    @Override
    protected void showProgress(String message) {
        // Each call replaces the stored dialog, so dismissProgressDialog closes only the latest one.
        progressDialog = ProgressDialog.show(this, "温馨提示", message, true, false);
        progressDialog.show();
    }

    /**
     * The null check covers a call made before any progress dialog was ever shown.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    private ProgressBar loadingProgressBar;

    /**
     * The request body is a list with exactly one element. The inline progress bar stays visible
     * until either callback hides it.
     */
    private void uploadWarningArea(String userid, final WarningInformationAdd warningAdd) {
        loadingProgressBar.setVisibility(View.VISIBLE);
        List<WarningInformationAdd> list = new ArrayList<>();
        list.add(warningAdd);
        // A new WarningApi instance is built for this call instead of reusing myApiService.
        RetrofitClient.getRetrofit().create(WarningApi.class).addWarningSettings(userid, list)
                .enqueue(new Callback<ResponseResult>() {
                    @Override
                    public void onFailure(Call<ResponseResult> call, Throwable t) {
                        // A failed upload shows no dialog, so the screen and selectedItems stay as
                        // they were and the user can confirm again.
                        if (t instanceof ConnectException) {
                            NetworkUtils.showNetworkError();
                        }
                        dismissProgressDialog();
                        loadingProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(Call<ResponseResult> call, Response<ResponseResult> response) {
                        dismissProgressDialog();
                        loadingProgressBar.setVisibility(View.GONE);
                        // A non-2xx response or a non-zero status only hides the progress
                        // indicators, and nothing is posted.
                        if (response.isSuccessful() && response.body().getStatus() == 0) {

                            Area area = new Area();
                            area.setAreaCode(ShortcutsNotificationSettingActivity.this.warningAdd.getArea_code());
                            area.setName(ShortcutsNotificationSettingActivity.this.warningAdd.getArea_name());
                            area.setSetting("AddForClient");
                            // The Area, tagged "AddForClient", goes to whatever subscribers are
                            // registered on the default EventBus. queryWarningSettings(1) then
                            // refreshes the cache and closes the screen.
                            EventBus.getDefault().post(area);

                            queryWarningSettings(1);
                        }
                    }
                });
    }

    /**
     * If an exception stops the loop, the beans added before it are kept, and the object is still
     * built below.
     */
    public WarningInformationAdd buildWarningAdd() {
        WarningInformationAdd addValue = null;
        List<WarningInformationAdd.WeatherBean> weatherList = new ArrayList<>();

        try {
            //保存预警类型
            for (String alertType : selectedItems) {
                WarningInformationAdd.WeatherBean weather = new WarningInformationAdd.WeatherBean();
                // Trimming before the split keeps surrounding spaces out of the type and level
                // parts.
                alertType = alertType.trim();
                // Items are "type-level" strings. "T-L" gives type getWeatherTypeCode("T") and level
                // getWeatherLevelCode("L"). Parts after a second "-" are ignored, and an item without "-"
                // is dropped.
                String[] typeAndLevel = alertType.split("-");
                weather.setWeather_type(DeviceUtils.getWeatherTypeCode(typeAndLevel[0]));
                if (typeAndLevel.length > 1) {
                    weather.setWeather_level(DeviceUtils.getWeatherLevelCode(typeAndLevel[1]));
                    weatherList.add(weather);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Built after the try block, so a non-null value is returned even when the loop fails.
        addValue = new WarningInformationAdd();
        addValue.setApp_type(2);
        addValue.setArea_name(areaName);
        // areaCode is sent as a decimal string, for example 101 becomes "101".
        addValue.setArea_code(String.valueOf(areaCode));
        addValue.setClient_id(DeviceUtils.getClientId(this));
        addValue.setWeather(weatherList);
        return addValue;
    }

    public void setupSettingsView() {
        initCheckBoxes();
        // The result code 2202 is the same one that onActivityResult forwards when it comes back
        // from AlertTypeSetActivity.
        if (this.requestCode == 2200) {
            Intent returnIntent = new Intent();
            returnIntent.setFlags(12131);
            setResult(2202, returnIntent);
        }
    }

    private void initCheckBoxes() {
        // Clearing first keeps a repeat call from duplicating entries.
        selectedItems.clear();
        // Both callers reach here only after AppState.warningInfo has been set.
        for (WarningInformationQuery.ListBean area : AppState.warningInfo.getList()) {
            // A non-numeric area_code would throw NumberFormatException out of this method. If
            // several entries share this code, all of them contribute items.
            if (Integer.parseInt(area.getArea_code()) == areaCode) {
                for (WarningInformationQuery.ListBean.WeatherBean wt : area.getWeather()) {
                    String weatherType = DeviceUtils.getWeatherTypeName(wt.getWeather_type());
                    String weatherLevel = DeviceUtils.getWeatherLevelName(String.valueOf(wt.getWeather_level()));

                    if ("蓝色预警".equals(weatherLevel) && "雷雨大风".equals(weatherType) ) {
                        com.weather.spt.util.Logger.logInfo("BaseActivity","initCheckBoxInformat: 过滤蓝色雷雨大风预警"+"----"+weatherLevel+weatherType);
                        continue;
                    }

                    // For example, type name "X" and level name "Y" give "X-Y". This is the form
                    // that buildWarningAdd splits on "-".
                    selectedItems.add(weatherType + "-" + weatherLevel);
                }
            }
        }


        defaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    defaultCheckBox.setTextColor(getResources().getColor(R.color.colorPrimary));
                    // Adds each type not already present, so the items loaded from the server are
                    // kept and none is duplicated. Unchecking clears every item, including the
                    // loaded ones.
                    ArrayList<String> list = DeviceUtils.getAllWarningTypes();
                    for (int i = 0; i < list.size(); i++) {
                        if (!containsItem(list.get(i)))

                        {
                            selectedItems.add(list.get(i));
                        }
                    }

                } else {
                    defaultCheckBox.setTextColor(getResources().getColor(R.color.alert_check_default));
                    selectedItems.clear();
                }
            }
        });

        // Checking the box here fires the listener above only if the box was not already checked,
        // because CompoundButton reports only changes of state.
        defaultCheckBox.setChecked(true);
    }

    /**
     * Compares items by equals, the same way List.contains would. An empty list gives false.
     */
    private boolean containsItem(String data) {
        boolean found = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (data.equals(selectedItems.get(i))) {
                found = true;
                break;
            }
        }

        return found;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For 2200/2202, the child's data becomes this screen's result and the screen closes. For
        // 2210/2212 it closes with no new result. Any other pair leaves the screen open.
        if (requestCode == 2200 && resultCode == 2202) {
            setResult(2202, data);
            finish();
        } else if (requestCode == 2210 && resultCode == 2212) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm:
                // The list is empty until initData and initCheckBoxes have run, so confirm is
                // refused with a toast before then.
                if (selectedItems.size() > 0) {
                    showProgress("正在设置预警信息...");
                    this.warningAdd = buildWarningAdd();
                    uploadWarningArea(PrefsUtil.getValue("userId", getApplication()), this.warningAdd);
                } else {
                    ToastBuilder.make(this, "请至少选择一项", 2000).setStyle(R.style.PopToast).show();
                }
                break;
            case R.id.custom_alert_textview:
                Intent alertSelectIntent = new Intent(ShortcutsNotificationSettingActivity.this, AlertTypeSetActivity.class);
                alertSelectIntent.putStringArrayListExtra("cityAlert", (ArrayList<String>) selectedItems);
                alertSelectIntent.putExtra("areaCode", areaCode);
                alertSelectIntent.putExtra("requestCode", requestCode);
                // The request code is whatever the launching intent supplied, so the branches of
                // onActivityResult depend on that caller.
                startActivityForResult(alertSelectIntent, requestCode);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd use the same pageTitle so that each visit is paired.
        MobclickAgent.onPageStart(pageTitle);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, ending the same page name that onResume started.
        MobclickAgent.onPageEnd(pageTitle);
        MobclickAgent.onPause(this);
    }
}
