/*
 * Password recovery screen in two steps, run by ResetPasswordPresenter, which answers through the
 * ResetPasswordView callbacks implemented here. Tapping the code link checks the mobile number and
 * the network, then adds MD5 digests of device id, a fixed salt and the mobile number. It then
 * asks the presenter to send an SMS code, and a success locks the link behind a 60-second
 * countdown. Tapping confirm checks mobile, code and new password and sends them to
 * presenter.resetPassword, with the code passed through SmsCodeEncoder. Each request shows the
 * loading bar and locks its own control, and the callbacks hide the bar and unlock controls for
 * the cases they handle.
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
import com.umeng.analytics.MobclickAgent;
import com.weather.spt.bean.LogsBean;
import com.weather.spt.bean.UserBean;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.db.Area;
import com.weather.spt.presenter.ResetPasswordPresenter;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.Logger;
import com.weather.spt.util.Md5Utils;
import com.weather.spt.util.NetworkUtils;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.util.SmsCodeEncoder;
import com.weather.spt.service.PostLogService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener, ResetPasswordPresenter.ResetPasswordView {
    private final String pageTitle = "找回密码页";
    /**
     * Created and attached in onCreate, so both request methods depend on onCreate having run
     * before any click.
     */
    ResetPasswordPresenter presenter;
    private EditText mobileEditText, verificationCodeEditText, passwordEditText;
    private ImageView backButton;
    private TextView getCodeView;
    private Button confirmButton;
    private ProgressBar loadingProgressBar;
    /**
     * Filled from the inputs on each request; deviceKey always gets the same value as deviceId.
     */
    private String mobile, deviceId, deviceKey, verificationCode, password;

    /**
     * Must run before fillPhoneNumber, which writes into mobileEditText.
     */
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        mobileEditText = (EditText) findViewById(R.id.mobile_EditText);
        verificationCodeEditText = (EditText) findViewById(R.id.verification_code_EditText);
        passwordEditText = (EditText) findViewById(R.id.password_EditText);
        getCodeView = (TextView) findViewById(R.id.get_vcode);
        getCodeView.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(this);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
    }

    /**
     * Counts down 60 seconds in 1-second ticks while the get-code link is locked after a code was
     * sent.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds, e.g. 45300 ms left shows 45.
            getCodeView.setText(millisUntilFinished / 1000 + "秒后重新获取");

        }

        @Override
        public void onFinish() {
            // At the end the link becomes clickable again and its normal label and background
            // return.
            getCodeView.setClickable(true);
            getCodeView.setText("获取验证码");
            getCodeView.setBackgroundResource(R.drawable.vcode_normal_style);
        }
    };

    @Override
    public void onSendCodeResult(UserBean userBean) {
        //服务器的处理结果
        if (userBean.getStatus() == 0) {
            loadingProgressBar.setVisibility(View.GONE);
            Toast.makeText(ForgetPasswordActivity.this, getString(R.string.send_success), Toast.LENGTH_SHORT).show();
            getCodeView.setBackgroundResource(R.drawable.vcode_pressed_style);
            getCodeView.setClickable(false);
            // The link was already made unclickable by requestVerificationCode; it stays locked
            // until the countdown's onFinish.
            countDownTimer.start();
        } else if (userBean.getStatus() == 104) {
            loadingProgressBar.setVisibility(View.GONE);
            Toast.makeText(ForgetPasswordActivity.this, getString(R.string.not_moble_number), Toast.LENGTH_SHORT).show();
            // Statuses 104 and 101 show their own messages and unlock the link, so the user can
            // correct the number or ask again.
            getCodeView.setClickable(true);
        } else if (userBean.getStatus() == 101) {
            loadingProgressBar.setVisibility(View.GONE);
            Toast.makeText(ForgetPasswordActivity.this, getString(R.string.code_fail), Toast.LENGTH_SHORT).show();
            getCodeView.setClickable(true);
        }
    }

    @Override
    public void onSendCodeFailure(Throwable throwable) {
        loadingProgressBar.setVisibility(View.GONE);
        Toast.makeText(ForgetPasswordActivity.this, getString(R.string.failure), Toast.LENGTH_SHORT).show();
        getCodeView.setClickable(true);
    }

    public void fillPhoneNumber() {
        Intent intent = getIntent();
        // The caller may pass the number in the phoneNumber extra; without it getStringExtra
        // returns null and the field shows nothing.
        String phoneNumber = intent.getStringExtra("phoneNumber");
        mobileEditText.setText(phoneNumber);
    }

    @Override
    public void onModifyResult(UserBean resData) {
        switch (resData.getStatus()) {
            case 0:
                loadingProgressBar.setVisibility(View.GONE);
                Toast.makeText(ForgetPasswordActivity.this, getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
                // Confirm is disabled, not just made unclickable, because the screen closes below.
                confirmButton.setEnabled(false);
                //记录忘记密码的事件埋点
                LogsBean logsBean = new LogsBean();
                logsBean.setDevID(DeviceUtils.getDeviceId(ForgetPasswordActivity.this));
                logsBean.setMobile(resData.getMobile());
                logsBean.setUserID(resData.getUser_id());
                logsBean.setEventType("forgot");
                // Coordinates and area number are added only when a stored area is present and not
                // marked Unknown; parse errors are caught, so the screen still finishes.
                String areaString = PrefsUtil.getString("last_area", this);
                try {
                    if (!TextUtils.isEmpty(areaString) && !areaString.contains("Unknown")) {
                        Area cityInfo = new Gson().fromJson(areaString, Area.class);
                        logsBean.setLat(Double.parseDouble(cityInfo.getLat()));
                        logsBean.setLng(Double.parseDouble(cityInfo.getLng()));
                        logsBean.setAreaNum(Integer.valueOf(cityInfo.getAreaCode()));
                    }
                    PostLogService.postLog(getApplicationContext(), logsBean);
                } catch (Exception e) {
                    Logger.log("BaseActivity", " error = " + e.getLocalizedMessage());
                }

                // Closes after the log attempt, whether or not it succeeded.
                finish();
                break;
            case 100:
                loadingProgressBar.setVisibility(View.GONE);
                Toast.makeText(ForgetPasswordActivity.this, getString(R.string.code_error), Toast.LENGTH_SHORT).show();
                // Wrong code: only the code field is cleared, keeping the number and password so
                // the user can type a new code.
                verificationCodeEditText.setText("");
                confirmButton.setClickable(true);
                break;
            case 105:
                loadingProgressBar.setVisibility(View.GONE);
                Toast.makeText(ForgetPasswordActivity.this, getString(R.string.not_moble_number), Toast.LENGTH_SHORT).show();
                // Status 105 resets the whole form and the get-code link, so the flow starts again
                // from requesting a code.
                mobileEditText.setText("");
                verificationCodeEditText.setText("");
                passwordEditText.setText("");
                getCodeView.setText(R.string.get_code);
                getCodeView.setBackgroundResource(R.drawable.vcode_normal_style);
                getCodeView.setClickable(true);
                confirmButton.setClickable(true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onModifyFailure(Throwable throwable) {
        loadingProgressBar.setVisibility(View.GONE);
        Toast.makeText(ForgetPasswordActivity.this, getString(R.string.failure), Toast.LENGTH_SHORT).show();
        getCodeView.setClickable(true);
        confirmButton.setClickable(true);
    }

    public void submitPasswordReset() {
        // Stops at the first problem, marks that field with an error and focuses it; the network
        // check comes last, so nothing is sent while offline.
        mobile = mobileEditText.getText().toString();
        verificationCode = verificationCodeEditText.getText().toString();
        password = passwordEditText.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            mobileEditText.setError(getString(R.string.mobile_nonull));
            mobileEditText.requestFocus();
        } else if (!DeviceUtils.isMobile(mobile)) {
            mobileEditText.setError(getString(R.string.mobile_error));
            mobileEditText.requestFocus();
        } else if (TextUtils.isEmpty(verificationCode)) {
            verificationCodeEditText.setError(getString(R.string.vcode_nonull));
            verificationCodeEditText.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            passwordEditText.setError(getString(R.string.pws_nonull));
            passwordEditText.requestFocus();
        } else if (NetworkUtils.getNetworkType(this) == NetworkUtils.NETWORK_NONE) {
            Toast.makeText(ForgetPasswordActivity.this, getString(R.string.net_null), Toast.LENGTH_SHORT).show();
        } else {
            loadingProgressBar.setVisibility(View.VISIBLE);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mobile", mobile);
                jsonObject.put("password", password);
                // The code is not sent as typed; it goes through SmsCodeEncoder first.
                jsonObject.put("sms_code", SmsCodeEncoder.encode(verificationCode));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            presenter.resetPassword(mobile, jsonObject);
            // Blocks double submission until one of the modify callbacks makes confirm clickable
            // again.
            confirmButton.setClickable(false);
        }
        // Runs on every path, including failed checks, so the keyboard is hidden after each
        // confirm tap.
        InputMethodManager imm = (InputMethodManager) this.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
    }

    public void requestVerificationCode() {
        mobile = mobileEditText.getText().toString();
        // The device id is read on each tap and used for the imei field, both digests and the
        // deviceKey passed to the presenter.
        deviceId = DeviceUtils.getDeviceId(ForgetPasswordActivity.this);
        deviceKey = deviceId;
        if (TextUtils.isEmpty(mobile)) {
            mobileEditText.setError(getString(R.string.mobile_nonull));
            mobileEditText.requestFocus();
        } else if (!DeviceUtils.isMobile(mobile)) {
            mobileEditText.setError(getString(R.string.mobile_error));
            mobileEditText.requestFocus();
        } else if (NetworkUtils.getNetworkType(this) == NetworkUtils.NETWORK_NONE) {
            // The offline path hides the bar in case an earlier request left it visible.
            loadingProgressBar.setVisibility(View.GONE);
            Toast.makeText(ForgetPasswordActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
        } else {
            loadingProgressBar.setVisibility(View.VISIBLE);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mobile", mobile);
                jsonObject.put("imei", deviceId);
                // Each digest covers device id, a fixed salt and the mobile number joined in that
                // order; the second uses a different salt string and goes in its own field.
                jsonObject.put("md5_imei", Md5Utils.md5(deviceId + "SIGN_SALT" + mobile));
                jsonObject.put("md5_imei_test", Md5Utils.md5(deviceId + "SIGN_SALT_test" + mobile));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            presenter.sendVerificationCode(deviceKey, jsonObject);
            // Locks the link so a code cannot be requested twice while waiting; onSendCodeResult
            // or onSendCodeFailure decides when it unlocks.
            getCodeView.setClickable(false);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.get_vcode:
                requestVerificationCode();
                break;
            case R.id.bt_confirm:
                submitPasswordReset();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        pageName = "forgetPassword";
        initViews();
        fillPhoneNumber();
        // The presenter is created after the views are bound, so its callbacks can update them.
        presenter = new ResetPasswordPresenter();
        presenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks no longer update the views of a destroyed screen.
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
