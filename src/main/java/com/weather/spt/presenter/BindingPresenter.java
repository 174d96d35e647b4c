/*
 * Two independent flows share this presenter: getAuthCode and register report to the
 * RegisterListener, while sendVcode and bindMobile report to the BindingCallback. Every method
 * creates the ApiService, subscribes on the io scheduler and delivers on the main thread. Errors
 * from sendVcode and bindMobile both land in onRequestError, so that callback cannot tell them
 * apart by method. The matching setter must be called before a request, since the handlers use the
 * field without a null check.
 */
package com.weather.spt.presenter;

import com.google.gson.JsonObject;
import com.weather.spt.api.ApiService;
import com.weather.spt.api.client.RetrofitClient;
import com.weather.spt.bean.AuthCodeBean;
import com.weather.spt.bean.LoginUserBean;
import com.weather.spt.bean.UserBean;

import org.json.JSONObject;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * SMS codes, registering (answers to a RegisterListener) and binding a mobile to a WeChat account
 * (answers to a BindingCallback). Answers arrive on the main thread.
 */
public class BindingPresenter {
    /**
     * Used only by getAuthCode and register; setCallback leaves it untouched.
     */
    private RegisterListener listener;
    /**
     * Used only by sendVcode and bindMobile; setListener leaves it untouched.
     */
    private BindingCallback callback;

    public interface RegisterListener {
        void onAuthCodeResult(AuthCodeBean authCodeBean);

        void onAuthCodeError(Throwable e);

        void onRegisterResult(UserBean userBean);

        void onRegisterError(Throwable e);
    }

    public interface BindingCallback {
        void onLoginResult(LoginUserBean loginUser);

        void onRequestError(Throwable throwable);

        /** "status" is a Double: 0 sent, 105 already bound, else failed. */
        void onSendCodeResult(HashMap<String, Object> result);
    }

    public void setListener(RegisterListener listener) {
        this.listener = listener;
    }

    public void setCallback(BindingCallback callback) {
        this.callback = callback;
    }

    public void getAuthCode(String deviceId, JSONObject body) {
        RetrofitClient.getRetrofit().create(ApiService.class).getAuthCode(deviceId, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> listener.onAuthCodeResult(bean), e -> listener.onAuthCodeError(e));
    }

    public void register(String mobile, JSONObject body) {
        RetrofitClient.getRetrofit().create(ApiService.class).register(mobile, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> listener.onRegisterResult(bean), e -> listener.onRegisterError(e));
    }

    /**
     * A status of 105 in the reply still arrives through onSendCodeResult; only a failed request
     * reaches onRequestError.
     */
    public void sendVcode(String clientId, JsonObject body) {
        RetrofitClient.getRetrofit().create(ApiService.class).sendBindCode(clientId, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(map -> callback.onSendCodeResult(map), e -> callback.onRequestError(e));
    }

    /** body: the WeChat user info with sms_code, client_id, app_type and the registration id. */
    public void bindMobile(String mobile, JsonObject body) {
        // A successful bind answers with the same LoginUserBean type that a sign-in uses,
        // delivered through onLoginResult.
        RetrofitClient.getRetrofit().create(ApiService.class).bindMobile(mobile, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> callback.onLoginResult(bean), e -> callback.onRequestError(e));
    }
}
