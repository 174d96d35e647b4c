/*
 * Feedback screen: the user types an opinion plus an email, a mobile number or both, and the Send
 * click checks them. It then packs them with device and app details into a JSONObject and posts it
 * through the Retrofit ApiService. The request runs on the io scheduler and its result comes back
 * on the main thread. There the modal progress dialog kept in a field is dismissed. Status 0 sends
 * an event log through PostLogService and closes the screen, while any other status or an error
 * shows a retry toast. The back icon closes the page, the FAQ link logs a click and opens a web
 * view, and page timing is reported to MobclickAgent in onResume and onPause.
 */
package com.weather.spt.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvevio.tingkeling.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.weather.spt.api.ApiService;
import com.weather.spt.api.client.ResponseConverter;
import com.weather.spt.api.client.RetrofitClient;
import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.app.WeatherApplication;
import com.weather.spt.bean.LogsBean;
import com.weather.spt.bean.ResponseResult;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.db.Area;
import com.weather.spt.util.AppUtil;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.Logger;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.fragment.HomeWeatherFragment3;
import com.weather.spt.service.PostLogService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈页
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page name passed to both MobclickAgent.onPageStart and onPageEnd; the two calls must use the
     * same string so the page visit pairs up.
     */
    private final String pageTitle = "意见反馈页";
    private EditText feedbackEditText, emailEditText, mobileEditText;
    private TextView faqView;
    private ImageView backButton;
    private Button sendButton;
    /**
     * Holds the dialog from the latest showProgress call so dismissProgressDialog can close it
     * when the request finishes; each showProgress call replaces it with a new dialog.
     */
    private ProgressDialog progressDialog;

    private void dismissProgressDialog() {
        // The null check covers a result arriving when showProgress never ran; the isShowing check
        // skips a dialog that is already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void showProgress(String msg) {
        // Indeterminate and not cancelable, so the user cannot back out of the dialog while the
        // request is in flight.
        progressDialog = ProgressDialog.show(this, "温馨提示", msg, true, false);
        progressDialog.show();
    }

    /**
     * 意见反馈
     */
    public void submitFeedback(JSONObject jsonObject) {
        showProgress("正在提交意见信息...");
        // The network call runs on the io scheduler; observeOn comes before flatMap and both
        // subscribers, so they run on the main thread, which lets them touch dialogs and toasts.
        RetrofitClient.getRetrofit().create(ApiService.class).postFeedback(jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .flatMap(new Func1() {
                    // Turns the raw JSON body into a ResponseResult stream through
                    // ResponseConverter; Func1 is used without type parameters, so call below
                    // casts and forwards to this typed method.
                    public rx.Observable<ResponseResult> convert(JSONObject jsonObject) {
                        return ResponseConverter.parse(jsonObject, ResponseResult.class);
                    }

                    @Override
                    public Object call(Object o) {
                        return convert((JSONObject) o);
                    }
                })
                .subscribe(new Action1() {
                    // Dismisses the dialog first, so it closes whatever status comes back.
                    public void onSuccess(ResponseResult responseResult) {
                        dismissProgressDialog();
                        // Only status 0 counts as success; any other status keeps the page open
                        // with the typed text, so the user can send it again.
                        if (responseResult.getStatus() == 0) {
                            //记录忘记密码的事件埋点
                            LogsBean logsBean = new LogsBean();
                            logsBean.setDevID(DeviceUtils.getDeviceId(FeedbackActivity.this));
                            logsBean.setMobile(PrefsUtil.getString("mobile", FeedbackActivity.this));
                            logsBean.setUserID(PrefsUtil.getString("userId", FeedbackActivity.this));
                            logsBean.setEventType("forgot");
                            // The last selected area is stored as a JSON string; it is parsed only
                            // when present and not marked Unknown, otherwise the log goes out
                            // without coordinates or area number.
                            String areaString = PrefsUtil.getString("last_area", FeedbackActivity.this);
                            try {
                                if (!TextUtils.isEmpty(areaString) && !areaString.contains("Unknown")) {
                                    Area cityInfo = new Gson().fromJson(areaString, Area.class);
                                    // A lat, lng or area code that is not numeric throws here; the
                                    // catch below then skips postLog, so that log is lost, but the
                                    // toast and finish still run.
                                    logsBean.setLat(Double.parseDouble(cityInfo.getLat()));
                                    logsBean.setLng(Double.parseDouble(cityInfo.getLng()));
                                    logsBean.setAreaNum(Integer.valueOf(cityInfo.getAreaCode()));
                                }
                                PostLogService.postLog(getApplicationContext(), logsBean);
                            } catch (Exception e) {
                                Logger.log("BaseActivity", " error = " + e.getLocalizedMessage());
                            }
                            Toast.makeText(FeedbackActivity.this, "提交意见成功！", Toast.LENGTH_LONG).show();
                            // The page closes only after a confirmed success.
                            finish();
                        } else {
                            Toast.makeText(FeedbackActivity.this, "提交意见失败，请重试", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void call(Object o) {
                        onSuccess((ResponseResult) o);
                    }
                }, new Action1() {
                    // Network and parse failures end here; the dialog is dismissed and the typed
                    // text stays for another try.
                    public void onError(Throwable throwable) {
                        dismissProgressDialog();
                        Toast.makeText(FeedbackActivity.this, "提交意见失败，请重试", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void call(Object o) {
                        onError((Throwable) o);
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; onCreate registers this listener on the back icon, the FAQ text
        // and the send button.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.faq_tv:
                // The FAQ click is logged before the web page opens; the title and url extras are
                // what CommWebViewActivity is given.
                PostLogService.postLog(FeedbackActivity.this, HomeWeatherFragment3.buildLogBean("h5.FAQ"));
                Intent intent = new Intent(this, CommWebViewActivity.class);
                intent.putExtra("title", "常见问题");
                intent.putExtra("url", UrlConstants.FAQ_URL);
                startActivity(intent);
                break;
            case R.id.send_Button:

                // Checks run in order: text required, then at least one contact, then the format
                // of each contact that was filled in; any failure breaks out of the switch before
                // anything is sent.
                String strFeedbackInfo = feedbackEditText.getText().toString();
                String strEmail = emailEditText.getText().toString();
                String strMobile = mobileEditText.getText().toString();

                if (TextUtils.isEmpty(strFeedbackInfo)) {
                    Toast.makeText(this, "请输入您的宝贵意见", Toast.LENGTH_SHORT).show();
                    break;
                } else if (TextUtils.isEmpty(strEmail) && TextUtils.isEmpty(strMobile)) {
                    Toast.makeText(this, "请输入手机号或者邮箱，方便我们联系您！", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    if (mobileEditText.getText().length() > 0) {
                        if (!DeviceUtils.isMobile(mobileEditText.getText().toString())) {
                            mobileEditText.setError(getString(R.string.mobile_error));
                            break;
                        }
                    }
                    if (emailEditText.getText().length() > 0) {
                        if (!DeviceUtils.isEmail(emailEditText.getText().toString())) {
                            emailEditText.setError(getString(R.string.email_error));
                            break;
                        }
                    }
                }
                // An empty contact field is sent as an empty string, so the email and mobile keys
                // are both present in the body whenever the earlier puts succeed.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("content", strFeedbackInfo);
                    jsonObject.put("registration_id", WeatherApplication.sdkManager.getRegistrationId(FeedbackActivity.this));
                    jsonObject.put("manufactor", WeatherApplication.channel);
                    jsonObject.put("phone_info", WeatherApplication.deviceId);
                    jsonObject.put("app_version", AppUtil.getVersionName(FeedbackActivity.this));
                    if (TextUtils.isEmpty(emailEditText.getText())) {
                        jsonObject.put("email", "");
                    } else {
                        jsonObject.put("email", emailEditText.getText().toString());
                    }

                    if (TextUtils.isEmpty(mobileEditText.getText())) {
                        jsonObject.put("mobile", "");
                    } else {
                        jsonObject.put("mobile", mobileEditText.getText().toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even if a put threw, sending only the keys added before the exception.
                submitFeedback(jsonObject);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        pageName = "Feedback";
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        feedbackEditText = (EditText) findViewById(R.id.feedback_EditText);
        emailEditText = (EditText) findViewById(R.id.email_EditText);
        mobileEditText = (EditText) findViewById(R.id.mobile_EditText);
        sendButton = (Button) findViewById(R.id.send_Button);
        sendButton.setOnClickListener(this);
        faqView = (TextView) findViewById(R.id.faq_tv);
        faqView.setOnClickListener(this);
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
