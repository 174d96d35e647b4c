/*
 * Registers a user with a mobile number, SMS code and password through BindingPresenter, which
 * reports back through the listener methods this activity implements. requestAuthCode checks the
 * number and asks for a code. On success, onAuthCodeResult starts a 60-second countdown that keeps
 * the code button disabled. submitRegister checks all three fields and sends the registration.
 * onRegisterResult reports a "register" log on success and closes the screen. onLoginResult stores
 * the token, user id and client id, builds SessionState.token from them, caches home, school and
 * area data, and returns RESULT_OK. The error callbacks hide the progress bar and re-enable the
 * buttons.
 */
package com.weather.spt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.weather.spt.app.AppState;
import com.weather.spt.event.RefreshEvent;
import com.weather.spt.bean.AuthCodeBean;
import com.weather.spt.bean.CityBean;
import com.weather.spt.bean.LoginUserBean;
import com.weather.spt.bean.LogsBean;
import com.weather.spt.bean.UserBean;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.common.SessionState;
import com.weather.spt.db.Area;
import com.weather.spt.presenter.BindingPresenter;
import com.weather.spt.presenter.LoginPresenter;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.util.AreaNameUtil;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.Logger;
import com.weather.spt.util.Md5Utils;
import com.weather.spt.util.NetworkUtils;
import com.weather.spt.service.PostLogService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, LoginPresenter.AuthCodeListener, BindingPresenter.RegisterListener {
    private ImageView backButton;
    private EditText mobileInput;
    private EditText codeInput;
    private EditText passwordInput;
    private TextView getCodeButton;
    private Button confirmButton;
    /**
     * Created in onCreate with this activity as its listener, so every result comes back through
     * the callbacks below.
     */
    BindingPresenter registerApi;
    private ProgressBar progressBar;
    /**
     * Read from the input when a button is clicked and kept for onLoginResult, which stores it.
     */
    private String mobile;
    private String imei;
    private String deviceId;
    private String code;
    private String password;
    private final String pageTitle = "注册页";

    /**
     * A null list deletes the cached "userLocalData". Otherwise, each CityBean becomes an Area of
     * the other-city type, named by parsing its area code as an int, so a non-numeric code throws
     * NumberFormatException. RefreshEvent(2) is posted in both cases.
     */
    private void saveAreas(List<CityBean> list) {

        if (list == null) {
            // 直接删除缓存
            PrefsUtil.remove(getApplicationContext(), "userLocalData");
        } else {
            List<Area> areas = Collections.synchronizedList(new ArrayList<Area>());

            for (CityBean cityBean : list) {
                Area area = new Area();
                area.setAreaType(Area.AREA_TYPE_OTHER_CITY);
                area.setCid(cityBean.getId());
                area.setAreaCode(cityBean.getArea_code());
                area.setName(AreaNameUtil.getAreaName(getApplication(), Integer
                        .parseInt(cityBean.getArea_code())));
                areas.add(area);
            }
            // The whole list is stored as one JSON string under "userLocalData".
            PrefsUtil.putString("userLocalData", new Gson().toJson(areas), getApplicationContext());
        }
        EventBus.getDefault().post(new RefreshEvent(2));
    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        mobileInput = (EditText) findViewById(R.id.mobile_EditText);
        codeInput = (EditText) findViewById(R.id.verification_code_EditText);
        passwordInput = (EditText) findViewById(R.id.password_EditText);
        getCodeButton = (TextView) findViewById(R.id.get_vcode);
        getCodeButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
    }

    /**
     * Runs for 60 seconds and ticks every second. With 59000 ms left, the button shows 59 followed
     * by the retry text.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(
            60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

            getCodeButton.setText(millisUntilFinished
                    / 1000
                    + "秒后重新获取");
        }

        @Override
        public void onFinish() {
            // Restores the clickable state and normal style that onAuthCodeResult changed when the
            // countdown began.
            getCodeButton.setClickable(true);
            getCodeButton.setText("获取验证码");
            getCodeButton
                    .setBackgroundResource(R.drawable.vcode_normal_style);
        }
    };

    @Override
    public void onAuthCodeResult(AuthCodeBean authCodeBean) {
        // Status 0 means the code was sent. Otherwise the message comes from getOther() when
        // present, else from getDesc().
        if (authCodeBean.getStatus() == 0) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.send_success), Toast.LENGTH_SHORT).show();
            getCodeButton.setBackgroundResource(R.drawable.vcode_pressed_style);
            getCodeButton.setClickable(false);
            // The button stays unclickable until the countdown's onFinish runs.
            countDownTimer.start();
        } else if (authCodeBean.getOther() != null) {
            progressBar.setVisibility(View.GONE);
            getCodeButton.setClickable(true);
            Toast.makeText(this, (authCodeBean.getOther()).getMSG(), Toast.LENGTH_SHORT).show();
        } else {
            progressBar.setVisibility(View.GONE);
            getCodeButton.setClickable(true);
            Toast.makeText(this, authCodeBean.getDesc(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoginResult(LoginUserBean loginUserBean) {
        if (loginUserBean.getStatus() == 0) {
            // The session flag is set before the preferences below are written.
            SessionState.isLoggedIn = true;
            PrefsUtil.putString("token", loginUserBean.getToken(), this);
            PrefsUtil.putString("mobile", mobile, this);
            PrefsUtil.putBoolean("isLogin", true, this);
            PrefsUtil.putString("userId", String.valueOf(loginUserBean.getUser_id()), this);
            PrefsUtil.putString("clientId", DeviceUtils.getDeviceId(this), this);
            // Bugly 设置用户 Id
            CrashReport.setUserId(PrefsUtil.getString("userId", this));

            // Re-reads the three values just stored and joins them with "&". For example, token
            // "t", user id 7 and client "d" give "t&7&d".
            SessionState.token = PrefsUtil.getString("token", this) + "&" + PrefsUtil.getString("userId", this) + "&" + PrefsUtil.getString("clientId", this);

            // AppState.userHomeAndChildSchool must already hold data, since only its children and home
            // are replaced.
            AppState.userHomeAndChildSchool.getData().setChildren(loginUserBean.getData().getChildren());
            AppState.userHomeAndChildSchool.getData().setHome(loginUserBean.getData().getHome());
            // The whole bean is serialized again after its children and home are replaced.
            PrefsUtil.putString("HomeAndSchoolBean", new Gson().toJson(AppState.userHomeAndChildSchool), this);

            // A null area list from the server clears the cached areas in saveAreas.
            saveAreas(loginUserBean.getData().getUser_area().getList());

            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            // On failure both buttons become clickable again so the user can retry.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.failure), Toast.LENGTH_SHORT).show();
            getCodeButton.setClickable(true);
            confirmButton.setClickable(true);
        }
    }

    @Override
    public void onRegisterResult(UserBean userBean) {
        // Status 0 is success, 100 is a wrong code (only the code field is cleared), and 105 is an
        // existing account (the whole form is reset). Any other status matches no case and changes
        // nothing on screen.
        switch (userBean.getStatus()) {
            case 0:
                    /* 注册成功 */
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, getString(R.string.register_success), Toast.LENGTH_SHORT).show();
                // The confirm button stays unclickable because the screen finishes below.
                confirmButton.setClickable(false);

                // 用户注册成功 上报日志
                LogsBean logsBean = new LogsBean();
                logsBean.setDevID(DeviceUtils.getDeviceId(this));
                logsBean.setMobile(userBean.getMobile());
                logsBean.setUserID(userBean.getUser_id());
                logsBean.setEventType("register");
                String lastArea = PrefsUtil.getString("last_area", this);
                try {
                    // The stored area is used only when it is set and does not contain "Unknown".
                    // If parsing its JSON or numbers throws, the catch below runs and postLog is
                    // skipped.
                    if (!TextUtils.isEmpty(lastArea) && !lastArea.contains("Unknown")) {
                        Area area = new Gson().fromJson(lastArea, Area.class);
                        logsBean.setLat(Double.parseDouble(area.getLat()));
                        logsBean.setLng(Double.parseDouble(area.getLng()));
                        logsBean.setAreaNum(Integer.valueOf(area.getAreaCode()));
                    }
                    PostLogService.postLog(this.getApplicationContext(), logsBean);
                } catch (Exception e) {
                    Logger.log("BaseActivity", " error = " + e.getLocalizedMessage());
                }
                finish();
                break;
            case 100:
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, getString(R.string.code_error), Toast.LENGTH_SHORT).show();
                // Only the code is cleared, so the user can enter a new one for the same number.
                codeInput.setText("");
                confirmButton.setClickable(true);
                break;
            case 105:
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, getString(R.string.already), Toast.LENGTH_SHORT).show();
                mobileInput.setText("");
                codeInput.setText("");
                passwordInput.setText("");
                getCodeButton.setText(R.string.get_code);
                getCodeButton.setBackgroundResource(R.drawable.vcode_normal_style);
                getCodeButton.setClickable(true);
                confirmButton.setClickable(true);
                break;
        }
    }

    @Override
    public void onLoginError(Throwable e) {
        // Any error re-enables the buttons and hides the progress bar.
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.failure), Toast.LENGTH_SHORT).show();
        getCodeButton.setClickable(true);
        confirmButton.setClickable(true);
    }

    /**
     * Checks the fields in order and stops at the first failure, which sets an error on that field
     * and focuses it. A missing network only shows a toast.
     */
    public void submitRegister() {
        mobile = mobileInput.getText().toString();
        code = codeInput.getText().toString();
        password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            mobileInput.setError(getString(R.string.mobile_nonull));
            mobileInput.requestFocus();
        } else if (!DeviceUtils.isMobileNumber(mobile)) {
            mobileInput.setError(getString(R.string.mobile_error));
            mobileInput.requestFocus();
        } else if (TextUtils.isEmpty(code)) {
            codeInput.setError(getString(R.string.vcode_nonull));
            codeInput.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            passwordInput.setError(getString(R.string.pws_nonull));
            passwordInput.requestFocus();
        } else if (password.length() < 6) {
            passwordInput.setError(getString(R.string.pws_notlength));
            passwordInput.requestFocus();
        }else if (NetworkUtils.getNetworkType(this) == NetworkUtils.NETWORK_NONE) {
            Toast.makeText(this, getString(R.string.net_null), Toast.LENGTH_SHORT).show();
        } else {
            // 开始注册
            progressBar.setVisibility(View.VISIBLE);
            JSONObject params = new JSONObject();
            try {
                params.put("mobile", mobile);
                params.put("password", password);
                params.put("sms_code", code);
                params.put("phonetype ", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The confirm button stays unclickable until a result or error callback re-enables it.
            registerApi.register(mobile, params);
            confirmButton.setClickable(false);
        }
        // The keyboard is hidden on every path, whether validation passed or failed.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
    }

    @Override
    public void onAuthCodeError(Throwable e) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        getCodeButton.setClickable(true);
    }

    public void requestAuthCode() {
        mobile = mobileInput.getText().toString();

        // The device id serves as both the imei parameter and the id passed to getAuthCode.
        imei = DeviceUtils.getDeviceId(this);
        deviceId = imei;
        if (TextUtils.isEmpty(mobile)) {
            mobileInput.setError(getString(R.string.mobile_nonull));
            mobileInput.requestFocus();
        } else if (!DeviceUtils.isMobileNumber(mobile)) {
            mobileInput.setError(getString(R.string.mobile_error));
            mobileInput.requestFocus();
        } else if (NetworkUtils.getNetworkType(this) == NetworkUtils.NETWORK_NONE) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
        } else {
            // 连接服务器,请求验证码
            progressBar.setVisibility(View.VISIBLE);
            JSONObject params = new JSONObject();
            try {
                params.put("mobile", mobile);
                params.put("imei", imei);
                // Two MD5 digests are sent, each built from the imei, a fixed string and the
                // mobile number, in that order.
                params.put("md5_imei", Md5Utils.md5(imei + "SIGN_SALT" + mobile));
                params.put("md5_imei_test", Md5Utils.md5(imei + "SIGN_SALT_test" + mobile));
            } catch (JSONException e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, getString(R.string.failure), Toast.LENGTH_SHORT).show();
            }
            registerApi.getAuthCode(deviceId, params);
            // The code button stays unclickable until onAuthCodeResult or onAuthCodeError runs.
            getCodeButton.setClickable(false);
        }
    }

    @Override
    public void onRegisterError(Throwable e) {
        // Same rule as onLoginError: any error restores the buttons.
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.failure), Toast.LENGTH_SHORT).show();
        getCodeButton.setClickable(true);
        confirmButton.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.get_vcode:
                requestAuthCode();
                break;
            case R.id.bt_confirm:
                submitRegister();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        pageName = "register";

        initViews();

        // The presenter is created after initViews, so the views exist before any callback can
        // touch them.
        registerApi = new BindingPresenter();
        registerApi.setListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further onTick and onFinish calls from updating the button
        // after the activity is gone.
        countDownTimer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageTitle);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageTitle);
        MobclickAgent.onResume(this);
    }

}
