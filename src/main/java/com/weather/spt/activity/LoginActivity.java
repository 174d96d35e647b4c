/*
 * Runs a phone-number-and-password sign-in screen. login checks the form and passes the mobile
 * number plus a JSON body to a LoginPresenter, which answers through onLoginResult or
 * onLoginError. On status 0 the response is written to shared preferences and static session
 * state, the user's city list is rebuilt as Area records and a RefreshEvent is posted, a login log
 * is sent, and every activity tracked by ActivityHelper is finished before PersonalActivity opens.
 * onCreate binds the views before attaching the presenter, because both callbacks use the progress
 * bar and confirm button. From API 23 the screen offers to request phone-state permission and
 * closes if the user refuses.
 */
package com.weather.spt.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.wxapi.WXEntryActivity;

import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.app.WeatherApplication;
import com.weather.spt.app.AppState;
import com.weather.spt.event.RefreshEvent;
import com.weather.spt.bean.CityBean;
import com.weather.spt.bean.LoginUserBean;
import com.weather.spt.bean.LogsBean;
import com.weather.spt.common.ActivityHelper;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.common.SessionState;
import com.weather.spt.db.Area;
import com.weather.spt.presenter.LoginPresenter;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.util.Logger;
import com.weather.spt.util.NetworkUtils;
import com.weather.spt.util.AreaNameUtil;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.fragment.HomeWeatherFragment3;
import com.weather.spt.service.PostLogService;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is both the click listener for every bound control and the presenter's callback
 * target, so form input and server results meet in the same fields.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginPresenter.AuthCodeListener {
    private final String pageTitle = "登录页";
    private TextView registerTextView, forgetPwdTextView, userPrivateTextView;
    private ImageView backImageView, weChatLoginImageView;
    private Button confirmButton;
    private EditText mobileEditText, passwordEditText;
    private ProgressBar loadingProgressBar;
    /**
     * mobile is captured when login is pressed and reused after success for storage and the login
     * log, so later edits to the field do not change what is saved.
     */
    private String mobile, password, clientId;
    private Context mContext;
    LoginPresenter loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        pageName = "login";
        mContext = this;
        bindViews();
        checkPhonePermission();
        loginPresenter = new LoginPresenter();
        loginPresenter.attachView(this);
        // Registers this screen with the same ActivityHelper whose finishAllActivities runs before
        // PersonalActivity opens.
        ActivityHelper.addActivity(this);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPhonePermission() {
        // Below API 23, or when the permission is already granted, no dialog appears. The dialog
        // cannot be cancelled, so the user must choose close, which finishes the screen, or
        // confirm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("无法取得相应权限，是否获取权限？");
            builder.setNegativeButton(getString(R.string.clos), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 请求尚未授予的权限
                    ArrayList<String> listPermission = DeviceUtils.getDeniedPermissions(LoginActivity.this, 1292);
                    // A request is made only when the helper returns a non-empty list. With an
                    // empty list nothing is requested, and the screen stays open with no result
                    // callback.
                    if (listPermission.size() > 0) {
                        // Request code 129 is the value onRequestPermissionsResult checks before
                        // it decides whether to close.
                        requestPermissions(listPermission.toArray(new String[listPermission.size()]), 129);
                    }
                }
            });
            builder.show();
        }
    }

    private void bindViews() {
        registerTextView = (TextView) findViewById(R.id.to_register);
        forgetPwdTextView = (TextView) findViewById(R.id.forget_pwd);
        userPrivateTextView = (TextView) findViewById(R.id.user_private);
        backImageView = (ImageView) findViewById(R.id.back);
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        mobileEditText = (EditText) findViewById(R.id.mobile_EditText);
        passwordEditText = (EditText) findViewById(R.id.password_EditText);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        weChatLoginImageView = (ImageView) findViewById(R.id.img_weChat_login);
        forgetPwdTextView.setOnClickListener(this);
        userPrivateTextView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        registerTextView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        weChatLoginImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id, and each id here is one registered in bindViews.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bt_confirm:
                login();
                break;
            case R.id.forget_pwd:
                // Logs a page view before leaving. The mobile field's current text goes along as
                // phoneNumber and may be an empty string.
                PostLogService.postLog(this, buildPageViewLog("app.forgot"));
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                intent.putExtra("phoneNumber", mobileEditText.getText().toString());
                startActivity(intent);
                break;
            case R.id.to_register:
                startActivityForResult(new Intent(this, RegisterActivity.class), 6666);
                break;
            case R.id.user_private:
                Logger.info("Tag", "click user private === ");
                PostLogService.postLog(mContext,
                        HomeWeatherFragment3.buildLogBean("h5.userPrivate"));
                Intent privacyIntent = new Intent(mContext, CommWebViewActivity.class);
                privacyIntent.putExtra("title", "隐私协议");
                privacyIntent.putExtra("url", UrlConstants.USER_PRIVACY_URL);
                mContext.startActivity(privacyIntent);
                break;
            case R.id.img_weChat_login:
                // This sign-in path calls WXEntryActivity with the app-wide API object rather than
                // this screen's presenter, so onLoginResult is not reached from here.
                WXEntryActivity.login(this, WeatherApplication.wxApi, false);
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure: empty mobile, malformed mobile, empty
     * password, then no network. A request is sent only when all four pass. For example, an empty
     * mobile with an empty password marks only the mobile field. The soft keyboard is hidden in
     * every case, failures included.
     */
    public void login() {
        mobile = mobileEditText.getText().toString();
        password = passwordEditText.getText().toString();
        clientId = DeviceUtils.getDeviceId(this);

        if (TextUtils.isEmpty(mobile)) {
            mobileEditText.setError(getString(R.string.account_nonull));
            mobileEditText.requestFocus();
            // 判断手机号是否正确
        } else if (!DeviceUtils.isMobileNumber(mobile)) {
            Toast.makeText(this, getString(R.string.mobile_error), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            passwordEditText.setError(getString(R.string.pws_nonull));
            passwordEditText.requestFocus();
        } else if (NetworkUtils.getNetworkType(this) == NetworkUtils.NETWORK_NONE) {
            Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
        } else {
            loadingProgressBar.setVisibility(View.VISIBLE);
            // The body carries the password and the device fields, while the mobile number is
            // passed to the presenter as a separate argument. app_type is always the string "2".
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("password", password);
                jsonObject.put("client_id", clientId);
                jsonObject.put("app_type", "2");
                jsonObject.put("registration_id", WeatherApplication.sdkManager.getRegistrationId(this));
                jsonObject.put("manufactor", WeatherApplication.channel);
                jsonObject.put("phone_info", WeatherApplication.deviceId);
            } catch (JSONException e) {
                loadingProgressBar.setVisibility(View.GONE);
                e.printStackTrace();
            }
            // Disables the button so the form cannot be sent twice until a result or an error
            // re-enables it. The success branch leaves it disabled because the screen finishes.
            confirmButton.setClickable(false);
            loginPresenter.login(mobile, jsonObject);
            Logger.debug("BaseActivity", "   loginPresenter.login(mobile,jsonObject);---login: ");
        }
        InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
    }

    @Override
    public void onLoginResult(LoginUserBean loginUserBean) {
        // Status 0 is success. Statuses 100, 104 and 105 each show their own string, and any other
        // status falls back to the same message as 105. Every non-zero branch hides the progress
        // bar and re-enables the button.
        switch (loginUserBean.getStatus()) {
            case 0:
                loadingProgressBar.setVisibility(View.GONE);
                Toast.makeText(this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                SessionState.isLoggedIn = true;
                // 存储登录信息
                PrefsUtil.putString("token", loginUserBean.getToken(), this);
                PrefsUtil.putString("mobile", mobile, this);
                PrefsUtil.putBoolean("isLogin", true, this);
                PrefsUtil.putString("userId", String.valueOf(loginUserBean.getUser_id()), this);
                PrefsUtil.putString("clientId", DeviceUtils.getDeviceId(this), this);
                CrashReport.setUserId(PrefsUtil.getString("userId", this));
                // The session token joins the three values just stored with "&". For example,
                // token abc, user id 42 and client d1 give abc&42&d1.
                SessionState.token = PrefsUtil.getString("token", this) + "&" + PrefsUtil.getString("userId", this) + "&"
                        + PrefsUtil.getString("clientId", this);
                // Overwrites children and home on the shared AppState object, then saves the whole
                // object as JSON under HomeAndSchoolBean.
                AppState.userHomeAndChildSchool.getData().setChildren(loginUserBean.getData().getChildren());
                AppState.userHomeAndChildSchool.getData().setHome(loginUserBean.getData().getHome());
                PrefsUtil.putString("HomeAndSchoolBean", new Gson().toJson(AppState.userHomeAndChildSchool), this);
                // A null area list is handled like an empty one, which removes the stored
                // userLocalData instead of keeping the previous value.
                if (loginUserBean.getData().getUser_area().getList() == null) {
                    saveUserAreas(new ArrayList<CityBean>());
                } else {
                    saveUserAreas(loginUserBean.getData().getUser_area().getList());
                }
                // The log is posted before openPersonalActivity finishes the tracked activities,
                // and this screen then finishes itself.
                postLoginLog(loginUserBean.getUser_id());
                openPersonalActivity();
                finish();
                break;
            case 100:
                loadingProgressBar.setVisibility(View.GONE);
                Toast.makeText(this, getString(R.string.login_error1), Toast.LENGTH_SHORT).show();
                confirmButton.setClickable(true);
                break;
            case 104:
                loadingProgressBar.setVisibility(View.GONE);
                Toast.makeText(this, getString(R.string.login_error2), Toast.LENGTH_SHORT).show();
                confirmButton.setClickable(true);
                break;
            case 105:
                loadingProgressBar.setVisibility(View.GONE);
                Toast.makeText(this, getString(R.string.login_error3), Toast.LENGTH_SHORT).show();
                confirmButton.setClickable(true);
                break;
            default:
                loadingProgressBar.setVisibility(View.GONE);
                Toast.makeText(this, getString(R.string.login_error3), Toast.LENGTH_SHORT).show();
                confirmButton.setClickable(true);
                break;
        }
    }

    @Override
    public void onLoginError(Throwable throwable) {
        loadingProgressBar.setVisibility(View.GONE);
        confirmButton.setClickable(true);
        if (throwable instanceof SocketTimeoutException) {
            Toast.makeText(this, getString(R.string.failure), Toast.LENGTH_SHORT).show();
        } else {
            Logger.error("login", throwable.toString());
            Toast.makeText(this, getString(R.string.login_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns each CityBean into an Area marked AREA_TYPE_OTHER_CITY, whose display name is looked
     * up from the area code, and stores the list as JSON under userLocalData. An empty list
     * removes that key instead. In both cases a RefreshEvent(2) is posted on the default EventBus
     * afterwards.
     */
    private void saveUserAreas(List<CityBean> list) {
        if (list.size() == 0) {
            PrefsUtil.remove(getApplicationContext(), "userLocalData");
        } else {
            List<Area> allCity = Collections.synchronizedList(new ArrayList<Area>());
            Area area;
            for (CityBean cityBean : list) {
                area = new Area();
                area.setAreaType(Area.AREA_TYPE_OTHER_CITY);
                area.setCid(cityBean.getId());
                area.setAreaCode(cityBean.getArea_code());
                // area_code must parse as an int for the name lookup.
                area.setName(AreaNameUtil.getAreaName(getApplication(), Integer.parseInt(cityBean.getArea_code())));
                allCity.add(area);
            }
            PrefsUtil.putString("userLocalData", new Gson().toJson(allCity), getApplicationContext());
        }
        EventBus.getDefault().post(new RefreshEvent(2));
    }

    /**
     * Builds a login event for the given user id. Latitude, longitude and area number are added
     * only when last_area is stored and does not contain "Unknown". postLog is inside the same
     * try, so a parse failure means no log is posted.
     */
    private void postLoginLog(int userId) {
        LogsBean bean = new LogsBean();
        bean.setDevID(DeviceUtils.getDeviceId(this));
        bean.setUserID(String.valueOf(userId));
        bean.setMobile(mobile);
        bean.setEventType("login");
        String areaJson = PrefsUtil.getString("last_area", this);
        try {
            if (!TextUtils.isEmpty(areaJson) && !areaJson.contains("Unknown")) {
                Area lastArea = new Gson().fromJson(areaJson, Area.class);
                bean.setLat(Double.parseDouble(lastArea.getLat()));
                bean.setLng(Double.parseDouble(lastArea.getLng()));
                bean.setAreaNum(Integer.valueOf(lastArea.getAreaCode()));
            }
            PostLogService.postLog(getApplicationContext(), bean);
        } catch (Exception e) {
            Logger.debug("BaseActivity", " error = " + e.getLocalizedMessage());
        }
    }

    private void openPersonalActivity() {
        ActivityHelper.finishAllActivities();
        startActivity(new Intent(this, PersonalActivity.class));
    }

    /**
     * Unlike postLoginLog, this reads mobile and userId from preferences and returns the bean
     * without posting it. If parsing the stored area fails, the filled bean is replaced by a blank
     * LogsBean, so the caller gets a non-null object with no device, user or page fields.
     */
    public LogsBean buildPageViewLog(String page) {
        LogsBean bean = new LogsBean();
        bean.setDevID(DeviceUtils.getDeviceId(this));
        bean.setMobile(PrefsUtil.getString("mobile", this));
        bean.setUserID(PrefsUtil.getString("userId", this));
        bean.setEventType("pv");
        bean.setPage(page);
        String areaJson = PrefsUtil.getString("last_area", this);
        try {
            if (!TextUtils.isEmpty(areaJson) && !areaJson.contains("Unknown")) {
                Area lastArea = new Gson().fromJson(areaJson, Area.class);
                bean.setLat(Double.parseDouble(lastArea.getLat()));
                bean.setLng(Double.parseDouble(lastArea.getLng()));
                bean.setAreaNum(Integer.valueOf(lastArea.getAreaCode()));
            }
        } catch (Exception e) {
            Logger.debug("BaseActivity", " error = " + e.getLocalizedMessage());
            bean = new LogsBean();
        }
        return bean;
    }

    @Override
    protected void onDestroy() {
        if (loadingProgressBar.isShown()) {
            loadingProgressBar.setVisibility(View.GONE);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // pageTitle labels this page in Umeng analytics. onPageStart here pairs with onPageEnd in
        // onPause.
        MobclickAgent.onPageStart(pageTitle);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageTitle);
        MobclickAgent.onPause(this);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 129, the screen closes when the first requested permission is still
        // denied, or the request was cut off (empty arrays, as a cancel), and stays open when it
        // is granted.
        if (requestCode == 129 && permissions.length > 0 && (checkSelfPermission(permissions[0]) == PackageManager.PERMISSION_GRANTED)) {
        } else if (requestCode == 129 && (permissions.length == 0 || checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED)) {
            finish();
        }
        // The base class still receives every result, other request codes included.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
