/*
 * Shows the user's per-area weather-warning push settings and lets them switch global push on or
 * off, toggle, delete or open an area, and add a new one, all through WarningApi calls. onCreate
 * binds the views, looks up the province on a background thread, and loads settings only once
 * READ_PHONE_STATE is granted (or the device is below M). Settings come from the cached
 * AppState.warningInfo if present, or else from a server query. Each network action shows a
 * blocking progress dialog and hides it in its callback. On success, showWarningList redraws from
 * alertList; on failure, showRetryDialog maps a type code back to the call to repeat. New areas
 * come back from CityDetailActivity via onActivityResult, are sent with addWarning, and trigger a
 * full reload.
 */
package com.weather.spt.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvevio.tingkeling.R;

import com.umeng.analytics.MobclickAgent;
import com.weather.spt.api.WarningApi;
import com.weather.spt.api.client.RetrofitClient;
import com.weather.spt.app.AppState;
import com.weather.spt.bean.Province;
import com.weather.spt.bean.ResponseResult;
import com.weather.spt.bean.WarningInformationAdd;
import com.weather.spt.bean.WarningInformationQuery;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.db.Area;
import com.weather.spt.util.AreaNameUtil;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.Logger;
import com.weather.spt.util.NetworkUtils;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.view.ListViewForScrollView;

import org.greenrobot.eventbus.EventBus;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set by loadProvince's background thread, or looked up synchronously in onClick if still
     * null; the add button opens nothing while it stays null.
     */
    private Province province;
    /**
     * Built once in onCreate and used by every call except addWarning, which creates its own
     * WarningApi instance.
     */
    WarningApi api;
    private ImageView backButton;
    private ListViewForScrollView listView;
    private ImageView addButton;
    /**
     * Global push switch; showWarningList enables it and attaches its listener, so it has no
     * listener from this class until settings have loaded.
     */
    private Switch notificationSwitch;

    /**
     * Reported to MobclickAgent as the page name in onResume and onPause.
     */
    private final String pageTitle = "预警推送设置页";
    /**
     * Rows shown in the list, taken from AppState.warningInfo.getList(); edited in place by
     * updateWarningSetting (status) and deleteWarning (removal) before each redraw, and set to
     * null after a failed query, which makes the adapter count 0.
     */
    private List<WarningInformationQuery.ListBean> alertList;
    private NotificationAdapter adapter;
    /**
     * Holds only the dialog from the latest showProgress call.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        this.pageName = "notificationSetting";
        api = RetrofitClient.getRetrofit().create(WarningApi.class);
        // initViews must run before checkPhonePermission, because with a cached
        // AppState.warningInfo showWarningList runs at once and uses the views.
        initViews();
        // Runs off the main thread so the province lookup does not hold up onCreate.
        loadProvince();
        checkPhonePermission();
    }

    private void loadProvince() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                province = AreaNameUtil.getProvince(NotificationSettingActivity.this);
            }
        }).start();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPhonePermission() {
        // Below M there are no runtime permissions, so the check is skipped. With the permission
        // held, cached settings are reused without a network call; otherwise they are queried.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (AppState.warningInfo == null) {
                loadWarningSettings();
            } else {
                alertList = AppState.warningInfo.getList();
                showWarningList();
            }
        } else {
            // Without the permission, this dialog is shown; Close only dismisses it, leaving the
            // list empty and the add button without a listener.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("无法取得相应权限，是否获取权限？");
            builder.setNegativeButton(getString(R.string.clos), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Asks DeviceUtils for the denied permissions for the value 1292; if none are
                    // denied nothing is requested and nothing loads. The request code 129 is the
                    // one onRequestPermissionsResult checks.
                    ArrayList<String> deniedPermissions = DeviceUtils.getDeniedPermissions(NotificationSettingActivity.this, 1292);
                    if (deniedPermissions.size() > 0) {
                        requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), 129);
                    }
                }
            });
            builder.show();
        }
    }

    private void loadWarningSettings() {
        showProgress("查询预警设置信息...");
        // Old users who are not logged in query as "-1"; new users and logged-in users use the
        // stored userId.
        String userId = "-1";
        if (!AppState.isOldUser || PrefsUtil.getBoolean("isLogin", false, getApplication())) {
            userId = PrefsUtil.getString("userId", getApplication());
        }
        // The query is keyed by both the user id and the device client id.
        api.queryWarningSettings(userId, DeviceUtils.getClientId(NotificationSettingActivity.this)).enqueue(new Callback<WarningInformationQuery>() {
            @Override
            public void onResponse(Call<WarningInformationQuery> call, Response<WarningInformationQuery> response) {
                hideProgress();
                // A null body (error response or failed parse) and any non-zero status are both
                // treated as failure.
                if (response.body() != null && response.body().getStatus() == 0) {
                    AppState.warningInfo = response.body();
                    alertList = AppState.warningInfo.getList();
                    showWarningList();
                } else {
                    // Clearing the cache makes the next checkPhonePermission query again. Type 1
                    // with status -1 gives a Retry that reloads and a Close that finishes the
                    // activity.
                    AppState.warningInfo = null;
                    alertList = null;
                    showRetryDialog(1, "获取预警设置信息失败，请重试？", -1, -1, -1);
                }

            }

            @Override
            public void onFailure(Call<WarningInformationQuery> call, Throwable t) {
                // A ConnectException is passed to NetworkUtils before the same retry dialog as a
                // bad response.
                if(t instanceof ConnectException){
                    NetworkUtils.onConnectionFailed();
                }
                hideProgress();
                showRetryDialog(1, "获取预警设置信息失败，请重试？", -1, -1, -1);
            }
        });

    }

    private void initViews() {
        listView = (ListViewForScrollView) findViewById(R.id.city_recyclerview);
        notificationSwitch = (Switch) findViewById(R.id.notification_switch);
        backButton = (ImageView) findViewById(R.id.back);
        addButton = (ImageView) findViewById(R.id.add);
        backButton.setOnClickListener(this);
    }

    /**
     * Called after every successful change. It builds a new adapter each time instead of notifying
     * the old one, and re-attaches the switch listener.
     */
    private void showWarningList() {
        notificationSwitch.setEnabled(true);
        addButton.setOnClickListener(this);
        // setChecked runs while the listener from an earlier call may still be attached, and fires
        // it only if the stored state differs from what the switch shows. That is why the status-0
        // Close path detaches it first.
        notificationSwitch.setChecked(AppState.warningInfo.getAlarm_push_status() == 1);
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // For an old user who is not logged in, the switch is flipped back and nothing is
                // sent. CompoundButton does not call its listener for a setChecked made during its
                // own callback, so the revert does not re-enter here.
                if (AppState.isOldUser && !PrefsUtil.getBoolean("isLogin", false, getApplication())) {
                    buttonView.setChecked(isChecked ? false : true);
                    Toast.makeText(NotificationSettingActivity.this, "旧用户需要登录后才能修改设置！", Toast.LENGTH_LONG).show();
                } else {
                    // Sends 1 for on and 0 for off.
                    updatePushStatus(isChecked ? 1 : 0);
                }

            }
        });
        adapter = new NotificationAdapter(this, alertList);
        listView.setAdapter(adapter);
        // Long-press delete and tap-to-open are attached only for new or logged-in users;
        // otherwise rows only display.
        if (!AppState.isOldUser || PrefsUtil.getBoolean("isLogin", false, getApplication())) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NotificationSettingActivity.this);
                    TextView tv = new TextView(NotificationSettingActivity.this);
                    tv.setText(getString(R.string.delete_tips));
                    tv.setTextSize(18);
                    // Places the text view with 80 left and 60 top spacing inside the dialog.
                    builder.setView(tv, 80, 60, 0, 0);
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the position captured at long-press time to pick the id and
                            // area code to delete.
                            deleteWarning(alertList.get(position).getId(), alertList.get(position).getArea_code(),position);
                        }
                    });
                    builder.show();
                    return true;
                }
            });

            //单项点击事件回调
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(NotificationSettingActivity.this, AlertTypeSetActivity.class);
                    // parseAlertData builds an ArrayList, so the cast holds.
                    ArrayList<String> listToPass = (ArrayList<String>) parseAlertData(position);
                    intent.putStringArrayListExtra("cityAlert", listToPass);
                    // The area code is stored as a string and parsed here; a non-numeric code
                    // throws NumberFormatException.
                    intent.putExtra("areaCode", Integer.parseInt(AppState.warningInfo.getList().get(position).getArea_code()));
                    // 2200 is the request code onActivityResult checks, both as an extra and as
                    // the result request code.
                    intent.putExtra("requestCode", 2200);
                    startActivityForResult(intent, 2200);
                }
            });
        }

    }

    /**
     * On success, writes status into the row at position and redraws. On failure, offers retry
     * type 2 with the same arguments. A failed switch-off (status 0) gets only Close, which
     * redraws from the stored state.
     */
    private void updateWarningSetting(final int position, final int id, final int status) {
        showProgress("更新预警设置信息...");
        api.updateWarningStatus(id, status).enqueue(new Callback<ResponseResult>() {
            @Override
            public void onResponse(Call<ResponseResult> call, Response<ResponseResult> response) {
                hideProgress();
                if (response.isSuccessful() && response.body().getStatus() == 0) {
                    // The row's stored status changes only after the server accepts, so a redraw
                    // after failure shows the old value.
                    alertList.get(position).setStatus(status);
                    showWarningList();
                } else {
                    showRetryDialog(2, "修改预警设置信息失败，是否重试？", position, id, status);
                }
            }

            @Override
            public void onFailure(Call<ResponseResult> call, Throwable t) {
                if(t instanceof ConnectException){
                    NetworkUtils.onConnectionFailed();
                }
                hideProgress();
                showRetryDialog(2, "修改预警设置信息失败，是否重试？", position, id, status);
            }
        });
    }

    private void updatePushStatus(final int status) {
        showProgress((status == 1 ? "开启" : "关闭") + "预警信息推送...");
        // Sends the stored userId directly, with no "-1" fallback; the switch listener only calls
        // this for new or logged-in users.
        api.setPushStatus(DeviceUtils.getClientId(NotificationSettingActivity.this), PrefsUtil.getString("userId", getApplication()), status)
                .enqueue(new Callback<ResponseResult>() {
                    @Override
                    public void onResponse(Call<ResponseResult> call, Response<ResponseResult> response) {
                        hideProgress();
                        if (response.isSuccessful() && response.body().getStatus() == 0) {
                            // Updates the cached global flag, then redraws. The adapter enables
                            // area switches only when this flag is 1, so turning push off disables
                            // every area switch.
                            AppState.warningInfo.setAlarm_push_status(status);
                            showWarningList();
                        } else {
                            showRetryDialog(4, (status == 1 ? "开启" : "关闭") + "预警推送设置失败，是否重试？", -1, -1, status);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseResult> call, Throwable t) {
                        if(t instanceof ConnectException){
                            NetworkUtils.onConnectionFailed();
                        }
                        hideProgress();
                        showRetryDialog(4, (status == 1 ? "开启" : "关闭") + "预警推送设置失败，是否重试？", -1, -1, status);
                    }
                });

    }

    /**
     * areaCode is used only in the failure log; the delete itself is keyed by id.
     */
    private void deleteWarning(final int id, final String areaCode, final int position) {
        showProgress("删除预置设置信息");
        api.deleteWarningSetting(id).enqueue(new Callback<ResponseResult>() {
            @Override
            public void onResponse(Call<ResponseResult> call, Response<ResponseResult> response) {
                hideProgress();
                if (response.isSuccessful() && response.body().getStatus() == 0) {
                    // Removes by index, so later rows shift up one place in the redrawn list.
                    alertList.remove(position);
                    showWarningList();
                } else {
                    Logger.log("test4", response.body() + "id:" + id + "code:" + areaCode);
                    // Type 3 with status -1 shows Retry and a Close that finishes the activity.
                    showRetryDialog(3, "修改预警设置信息失败，是否重试？", position, id, -1);
                }
            }

            @Override
            public void onFailure(Call<ResponseResult> call, Throwable t) {
                if(t instanceof ConnectException){
                    NetworkUtils.onConnectionFailed();
                }
                hideProgress();
                Logger.log("test4", t.toString());
                showRetryDialog(3, "修改预警设置信息失败，是否重试？", position, id, -1);
            }
        });
    }

    /**
     * Retry dialog. The type selects what Retry repeats: 1 reload settings, 2 update one area, 3
     * delete one area, 4 set global push, 5 redraw. When status is 0 only a Close button is shown,
     * which puts the switches back as stored, so a failed switch-off offers no retry. Any other
     * status, including -1, shows Retry plus a Close that finishes the activity.
     */
    private void showRetryDialog(final int type, String msg, final int position, final int id, final int status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(NotificationSettingActivity.this);
        // Not cancelable, so only one of its buttons can close it.
        builder.setCancelable(false);
        builder.setTitle(msg);
        if (status == 0) {
            builder.setNegativeButton(getString(R.string.clos), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Redraws from the stored states; the old listener is dropped first so the
                    // global switch's revert sends nothing.
                    notificationSwitch.setOnCheckedChangeListener(null);
                    showWarningList();
                }
            });
            builder.show();
        } else {
            builder.setNegativeButton(getString(R.string.clos), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Each case repeats the failed call with the arguments captured when the
                    // dialog was built.
                    switch (type) {
                        case 1:
                            loadWarningSettings();
                            break;
                        case 2:
                            updateWarningSetting(position, id, status);
                            break;
                        case 3:
                            // The area code is re-read from alertList at position, so the row must
                            // still be there when Retry is pressed.
                            deleteWarning(id, alertList.get(position).getArea_code(),position);
                            break;
                        case 4:
                            updatePushStatus(status);
                            break;
                        case 5:
                            showWarningList();
                            break;
                    }
                }
            });
            builder.show();
        }
    }

    //解析预警数据
    private List<String> parseAlertData(int position) {
        // A local list that hides the field of the same name; the row is read from
        // AppState.warningInfo's list, not from the field.
        List<String> alertList = new ArrayList<>();
        try {
            if (AppState.warningInfo.getList().get(position).getWeather() != null) {
                for (WarningInformationQuery.ListBean.WeatherBean bean : AppState.warningInfo.getList().get(position).getWeather()) {
                    // Turns the stored type code and level number into display names through
                    // DeviceUtils.
                    String alertType = DeviceUtils.getWeatherTypeName(bean.getWeather_type());
                    String level = DeviceUtils.getWeatherLevelName(String.valueOf(bean.getWeather_level()));
                    //放弃蓝色雷雨大风的显示
                    if ("蓝色预警".equals(level) && "雷雨大风".equals(alertType)) {
                        Logger.debug("BaseActivity", "parsAlertData: 过滤蓝色雷雨大风预警" + "----" + level + alertType);
                    } else {
                        // Entries are written as "type-level", the form buildAddRequest later
                        // splits on "-".
                        alertList.add(alertType + "-" + level);
                    }
                }
            } else {
                // A row with no weather list shows a toast and returns an empty list.
                Toast.makeText(getApplicationContext(), "查询失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception, such as a bad position, is only printed; the entries built so far are
            // still returned.
            e.printStackTrace();
        }
        return alertList;
    }

    /**
     * Wraps the single setting in a list for the API. On success it reloads all settings from the
     * server instead of inserting locally; on failure it only hides the progress dialog and offers
     * no retry.
     */
    private void addWarning(String userId, WarningInformationAdd add) {
        showProgress("正在设置预警内容");
        List<WarningInformationAdd> addList = new ArrayList<>();
        addList.add(add);
        RetrofitClient.getRetrofit().create(WarningApi.class).addWarningSettings(userId, addList).enqueue(new Callback<ResponseResult>() {
            @Override
            public void onResponse(Call<ResponseResult> call, Response<ResponseResult> response) {
                hideProgress();
                if (response.isSuccessful() && response.body().getStatus() == 0) {
                    loadWarningSettings();
                }
            }

            @Override
            public void onFailure(Call<ResponseResult> call, Throwable t) {
                if(t instanceof ConnectException){
                    NetworkUtils.onConnectionFailed();
                }
                hideProgress();
            }
        });
    }

    //适配器
    class NotificationAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<WarningInformationQuery.ListBean> items;
        //构造函数
        public NotificationAdapter(Context context, List<WarningInformationQuery.ListBean> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as 0 rows, so the list shows empty after a failed query.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click handlers in showWarningList work from position
            // only.
            return 0;
        }

        //每个条目的界面【关键】
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, ignoring convertView. Each switch is
            // therefore new, and setChecked below runs before any listener is attached, so it
            // sends nothing.
            View view = inflater.inflate(R.layout.item_notification, parent, false);
            TextView textView = (TextView) view.findViewById(R.id.item_content);
            Switch itemSwitch = (Switch) view.findViewById(R.id.notification_switch);
            textView.setText(items.get(position).getArea_name());
            itemSwitch.setChecked(items.get(position).getStatus() == 1);
            // Area switches can be changed only while global push is on (flag 1).
            itemSwitch.setEnabled(AppState.warningInfo.getAlarm_push_status() == 1);
            itemSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Same old-user guard and revert as the global switch in showWarningList.
                    if (AppState.isOldUser && !PrefsUtil.getBoolean("isLogin", false, getApplication())) {
                        buttonView.setChecked(isChecked ? false : true);
                        Toast.makeText(NotificationSettingActivity.this, "旧用户需要登录后才能修改设置！", Toast.LENGTH_LONG).show();
                    } else {
                        // Sends the row's id and the new state, 1 or 0; position is the one this
                        // view was built for.
                        updateWarningSetting(position, items.get(position).getId(), isChecked ? 1 : 0);
                    }
                }
            });
            return view;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only results with request code 2200, result code 2202 and non-null data from the
        // activities started here.
        if (requestCode == 2200 && resultCode == 2202 && data != null) {
            // When the returned intent's flags equal 12131, the list is only redrawn from the
            // cache; any other flags treat the intent as a new area to add.
            if (data.getFlags() == 12131) {
                alertList = AppState.warningInfo.getList();
                showWarningList();
            } else {
                WarningInformationAdd add = buildAddRequest(data);
                addWarning(PrefsUtil.getString("userId", getApplication()), add);
                // An Area marked "AddForClient" is posted on the default EventBus right after the
                // add is enqueued, before the server answers.
                Area area = new Area();
                area.setAreaCode(add.getArea_code());
                area.setName(add.getArea_name());
                area.setSetting("AddForClient");
                EventBus.getDefault().post(area);
            }

        }
    }

    /**
     * Each "cityAlertData" string is trimmed and split on "-": for example "A-B" gives the type
     * code for A and the level code for B. A string with no "-" part is dropped. A missing list
     * throws inside the try, leaving the weather list empty.
     */
    public WarningInformationAdd buildAddRequest(Intent data) {
        WarningInformationAdd add = new WarningInformationAdd();
        List<WarningInformationAdd.WeatherBean> weatherBeen = new ArrayList<>();
        ArrayList<String> list = data.getStringArrayListExtra("cityAlertData");
        try {
            for (String s : list) {

                WarningInformationAdd.WeatherBean weatherBean = new WarningInformationAdd.WeatherBean();
                String[] alertData = s.trim().split("-");
                weatherBean.setWeather_type(DeviceUtils.getWeatherTypeCode(alertData[0]));
                if (alertData.length > 1) {
                    weatherBean.setWeather_level(DeviceUtils.getWeatherLevelCode(alertData[1]));
                    weatherBeen.add(weatherBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        add.setApp_type(2);
        add.setArea_name(data.getStringExtra("areaName"));
        // A missing "areaCode" extra becomes "0".
        add.setArea_code(String.valueOf(data.getIntExtra("areaCode", 0)));
        add.setClient_id(DeviceUtils.getClientId(this));
        add.setWeather(weatherBeen);
        return add;
    }


    protected void hideProgress() {
        // Does nothing when no dialog has been shown or the latest one is already dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void showProgress(String message) {
        // Non-cancelable, so the user waits for the callback. Each call replaces progressDialog,
        // and hideProgress dismisses only the latest one.
        progressDialog = ProgressDialog.show(this, "温馨提示", message, true, false);
        progressDialog.show();
    }

    /**
     * 按钮点击事件
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                // Falls back to a synchronous lookup if the background thread from onCreate has
                // not yet set province.
                if (province == null) {
                    province = AreaNameUtil.getProvince(NotificationSettingActivity.this);
                }
                if (AppState.isOldUser && !PrefsUtil.getBoolean("isLogin", false, getApplication())) {
                    Toast.makeText(NotificationSettingActivity.this, "旧用户需要登录后才能修改设置！", Toast.LENGTH_LONG).show();
                } else {
                    // If the province still cannot be found, the tap does nothing.
                    if (province != null) {
                        Intent intent = new Intent(NotificationSettingActivity.this, CityDetailActivity.class);
                        intent.putExtra("notification", true);
                        intent.putExtra("province", province);
                        intent.putExtra("requestCode", 2200);
                        // Sets the intent's flags to 2222 before starting the activity.
                        intent.setFlags(2222);
                        startActivityForResult(intent, 2200);
                    }
                }

                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Ends the page and session that onResume started, keeping MobclickAgent's start and end
        // calls paired.
        MobclickAgent.onPageEnd(pageTitle);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageTitle);
        MobclickAgent.onResume(this);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry of permissions decides whether loading continues. A cut-off request
        // (empty arrays) loads nothing.
        if (requestCode == 129 && permissions.length > 0 && checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            // Same branch as in checkPhonePermission: reuse the cache or query the server.
            if (AppState.warningInfo == null) {
                loadWarningSettings();
            } else {
                alertList = AppState.warningInfo.getList();
                showWarningList();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
