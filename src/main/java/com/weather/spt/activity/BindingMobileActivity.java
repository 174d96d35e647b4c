/*
 * Runs the screen where a user binds a mobile number to an account. The user fills in the number,
 * asks the presenter to send an SMS code, then submits that code along with the stored account
 * JSON. The presenter reports back through the BindingCallback methods, which update the UI. A
 * successful bind saves session values to preferences, rebuilds the session token and updates
 * shared app state. It then clears local data, posts a refresh event, closes every activity and
 * opens the personal screen. Each request disables its button, and only a callback enables it
 * again.
 */
package com.weather.spt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvevio.tingkeling.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.weather.spt.app.WeatherApplication;
import com.weather.spt.app.AppState;
import com.weather.spt.bean.LoginUserBean;
import com.weather.spt.common.ActivityHelper;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.common.SessionState;
import com.weather.spt.event.RefreshEvent;
import com.weather.spt.presenter.BindingPresenter;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.util.Logger;
import com.weather.spt.util.Md5Utils;
import com.weather.spt.util.NetworkUtils;
import com.weather.spt.util.DeviceUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

public class BindingMobileActivity extends BaseActivity implements View.OnClickListener, BindingPresenter.BindingCallback {
    private EditText mobileEditText;
    private EditText codeEditText;
    private TextView vcodeButton;
    private Button confirmButton;
    /**
     * Set from the device IMEI before each request and passed to the presenter as the client
     * identifier.
     */
    private String clientId;
    private BindingPresenter presenter;
    private final String pageTitle = "绑定手机页";


    private ProgressBar loadingProgressBar;
    /**
     * Taken from the input field on every code request and bind attempt, so onLoginResult saves
     * the number from the most recent attempt.
     */
    private String mobile;

    //重置验证码按钮
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        // Ticks once a second for 60 seconds after a code has been sent successfully, counting
        // down on the code button.
        @Override
        @SuppressLint("SetTextI18n")
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, truncated: 59500 ms becomes "59秒后重新获取".
            vcodeButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }

        @Override
        public void onFinish() {
            // The countdown has run out, so the button becomes clickable again and gets back its
            // idle text and style.
            vcodeButton.setClickable(true);
            vcodeButton.setText("获取验证码");
            vcodeButton.setBackgroundResource(R.drawable.vcode_normal_style);
        }
    };

    /**
     * The presenter holds this activity as its callback, so every network result comes back to the
     * on...Result and onRequestError methods below.
     */
    private void initPresenter() {
        presenter = new BindingPresenter();
        presenter.setCallback(this);
    }

    //发送验证码
    private void requestVcode() {
        // The number is checked in a fixed order: empty, then bad format, then no network. Only
        // the first failing check reports an error.
        mobile = mobileEditText.getText().toString();
        String Custom_IMEI = DeviceUtils.getImei(this);
        clientId = Custom_IMEI;
        if (TextUtils.isEmpty(mobile)) {
            mobileEditText.setError(getString(R.string.mobile_nonull));
            mobileEditText.requestFocus();
        } else if (!DeviceUtils.isValidMobile(mobile)) {
            mobileEditText.setError(getString(R.string.mobile_error));
            mobileEditText.requestFocus();
        } else if (NetworkUtils.getNetworkType(BindingMobileActivity.this) == NetworkUtils.NETWORK_NONE) {
            // The spinner is hidden here in case an earlier request left it visible.
            loadingProgressBar.setVisibility(View.GONE);
            Toast.makeText(BindingMobileActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();

        } else {
            loadingProgressBar.setVisibility(View.VISIBLE);
            // The body holds the mobile, the IMEI and two MD5 digests. Each digest is made from
            // IMEI + a fixed string + mobile, in that order.
            JsonObject jsonObject = new JsonObject();
            String md5_imei;
            String md5_imei_test;
            String phoneNum;
            try {
                phoneNum = mobile;
                jsonObject.addProperty("mobile", phoneNum);
                jsonObject.addProperty("imei", Custom_IMEI);

                md5_imei = Md5Utils.md5(Custom_IMEI + "<sign_salt>" + phoneNum);
                jsonObject.addProperty("md5_imei", md5_imei);
                md5_imei_test = Md5Utils.md5(Custom_IMEI + "<sign_salt_test>" + phoneNum);
                jsonObject.addProperty("md5_imei_test", md5_imei_test);
            } catch (Exception e) {
                e.printStackTrace();
            }
            presenter.sendVcode(clientId, jsonObject);
            // Disabled to stop repeated sends. onSendCodeResult or onRequestError makes it
            // clickable again.
            vcodeButton.setClickable(false);
        }
    }

    //发送绑定请求
    private void submitBinding() {
        JsonParser parser;
        JsonObject jsonObject = new JsonObject();

        mobile = mobileEditText.getText().toString();
        String vcode = codeEditText.getText().toString();
        clientId = DeviceUtils.getImei(this);

        // Same checks as requestVcode, plus a non-empty SMS code check before the network check.
        if (TextUtils.isEmpty(mobile)) {
            mobileEditText.setError(getString(R.string.mobile_nonull));
            mobileEditText.requestFocus();
        } else if (!DeviceUtils.isValidMobile(mobile)) {
            mobileEditText.setError(getString(R.string.mobile_error));
            mobileEditText.requestFocus();
        } else if (TextUtils.isEmpty(vcode)) {
            codeEditText.setError(getString(R.string.vcode_nonull));
            codeEditText.requestFocus();
        } else if (NetworkUtils.getNetworkType(BindingMobileActivity.this) == NetworkUtils.NETWORK_NONE) {
            Toast.makeText(BindingMobileActivity.this, getString(R.string.net_null), Toast.LENGTH_SHORT).show();
        } else {
            loadingProgressBar.setVisibility(View.VISIBLE);
            try {
                // The bind body starts from the account JSON kept in AppState.userInfo. When that
                // is null the method returns before sending anything.
                if (AppState.userInfo == null) {
                    return;
                } else {
                    parser = new JsonParser();
                    jsonObject = parser.parse(AppState.userInfo).getAsJsonObject();
                }
                // addProperty replaces keys that already exist, so these values override any of
                // the same name in the stored user info.
                jsonObject.addProperty("sms_code", vcode);
                jsonObject.addProperty("client_id", clientId);
                // app_type is always sent as the string "2".
                jsonObject.addProperty("app_type", "2");
                jsonObject.addProperty("registration_id", WeatherApplication.sdkManager.getRegistrationId(this));
                // the request body holds the SMS code and account data, so only a marker is logged
                Logger.debug("wxregister", "binding request prepared");
            } catch (Exception e) {
                e.printStackTrace();
                loadingProgressBar.setVisibility(View.GONE);
            }
            presenter.bindMobile(mobile, jsonObject);
            // Stays disabled until onLoginResult or onRequestError runs.
            confirmButton.setClickable(false);
        }
    }

    private void resetLocalData() {
        // Wipes the "userLocalData" preferences file, then posts RefreshEvent(2) so subscribers
        // reload their data.
        PrefsUtil.clear(getApplicationContext(), "userLocalData");
        EventBus.getDefault().post(new RefreshEvent(2));
    }

    public void initViews() {
        ImageView back_image = (ImageView) findViewById(R.id.back);

        mobileEditText = (EditText) findViewById(R.id.mobile_EditText);
        codeEditText = (EditText) findViewById(R.id.verification_code_EditText);
        vcodeButton = (TextView) findViewById(R.id.get_vcode);//验证码textview
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        if (back_image != null) {
            back_image.setOnClickListener(this);
        }

        if (vcodeButton != null) {
            vcodeButton.setOnClickListener(this);
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(this);
        }
    }


    @Override
    public void onLoginResult(LoginUserBean loginUser) {
        // Status 0 means success. Any other status shows the server's desc text and leaves the
        // user on this screen.
        if (loginUser.getStatus() == 0) {
            SessionState.isLoggedIn = true;
            PrefsUtil.put("token", loginUser.getToken(), this);
            PrefsUtil.put("mobile", mobile, this);
            PrefsUtil.put("isLogin", true, this);
            PrefsUtil.put("userId", String.valueOf(loginUser.getUser_id()), this);
            PrefsUtil.put("clientId", DeviceUtils.getImei(this), this);
            CrashReport.setUserId(PrefsUtil.get("userId", this));//腾讯bugly为用户id设置标签
            // The token is joined from the values just saved, in the form token&userId&clientId,
            // for example "abc&42&<imei>".
            SessionState.token = PrefsUtil.get("token", getContext()) + "&"
                    + PrefsUtil.get("userId", getContext()) + "&"
                    + PrefsUtil.get("clientId", getContext());
            //将服务器得到的孩子和班级信息存在userInfoBean对象中
            AppState.userHomeAndChildSchool.getData().setHome(loginUser.getData().getHome());
            // Copies home and children from the response into the shared AppState holder. Both
            // getData() results must be non-null.
            AppState.userHomeAndChildSchool.getData().setChildren(loginUser.getData().getChildren());
            // The whole response is kept as JSON under "HomeAndSchoolBean" so it can be restored
            // later.
            PrefsUtil.put("HomeAndSchoolBean", new Gson().toJson(loginUser), BindingMobileActivity.this);
            resetLocalData();
            // Every open activity is closed before PersonalActivity starts, so the user cannot go
            // back into the login or binding flow.
            ActivityHelper.finishAllActivities();
            startActivity(new Intent(BindingMobileActivity.this, PersonalActivity.class));
            BindingMobileActivity.this.finish();
        } else {
            Toast.makeText(BindingMobileActivity.this, loginUser.getDesc(), Toast.LENGTH_SHORT).show();
        }
        // Runs on both branches, so the spinner and confirm button are reset whatever the status.
        loadingProgressBar.setVisibility(View.GONE);
        confirmButton.setClickable(true);
    }

    @Override
    public void onRequestError(Throwable throwable) {
        // Either request may be the one that failed, so both buttons are enabled again.
        loadingProgressBar.setVisibility(View.GONE);
        vcodeButton.setClickable(true);
        confirmButton.setClickable(true);
        Toast.makeText(BindingMobileActivity.this, getString(R.string.failure), Toast.LENGTH_SHORT).show();
        Logger.debug("BaseActivity", throwable.getMessage());
    }

    @Override
    public void onSendCodeResult(HashMap<String, Object> result) {
        // The status is read as a Double, the type Gson gives a JSON number in an Object map. A
        // missing status throws when it is unboxed.
        if ((Double) result.get("status") == 0) {
            loadingProgressBar.setVisibility(View.GONE);
            Toast.makeText(BindingMobileActivity.this, getString(R.string.send_success), Toast.LENGTH_SHORT).show();
            vcodeButton.setBackgroundResource(R.drawable.vcode_pressed_style);
            vcodeButton.setClickable(false);
            // The countdown starts only on success and keeps the button disabled until onFinish.
            countDownTimer.start();
        } else if ((Double) result.get("status") == 105) {
            loadingProgressBar.setVisibility(View.GONE);
            Toast.makeText(BindingMobileActivity.this, getString(R.string.already), Toast.LENGTH_SHORT).show();
            vcodeButton.setClickable(true);
        } else {
            loadingProgressBar.setVisibility(View.GONE);
            Toast.makeText(BindingMobileActivity.this, getString(R.string.code_fail), Toast.LENGTH_SHORT).show();
            vcodeButton.setClickable(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Sends each click to a handler by view id. The ids match the listeners registered in
        // initViews.
        switch (v.getId()) {
            case R.id.get_vcode:
                requestVcode();
                break;
            case R.id.bt_confirm:
                submitBinding();
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone);
        // pageName is a field inherited from BaseActivity.
        pageName = "bindingMobile";
        // Views must be bound before the presenter is created, and both must be ready before any
        // click reaches onClick.
        initViews();
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The analytics page-end and pause here pair with the page-start and resume in onResume.
        MobclickAgent.onPageEnd(pageTitle);//统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageTitle);
        MobclickAgent.onResume(this);
    }

}
