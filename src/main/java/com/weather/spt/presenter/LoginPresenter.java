/*
 * Holds two independent listeners, one per sign-in path, set through overloads of attachView
 * chosen by the argument's type. login reports to the AuthCodeListener and wxLogin to the
 * LoginView; each creates the ApiService, runs on the io scheduler and answers on the main thread.
 */
package com.weather.spt.presenter;

import com.google.gson.JsonObject;
import com.weather.spt.api.ApiService;
import com.weather.spt.api.client.RetrofitClient;
import com.weather.spt.bean.LoginUserBean;
import com.weather.spt.bean.WXLoginBean;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Signs in by mobile and password (answer to an AuthCodeListener) or by WeChat unionid (answer to
 * a LoginView). Answers arrive on the main thread.
 */
public class LoginPresenter {
    private AuthCodeListener listener;
    private LoginView loginView;

    public interface AuthCodeListener {
        void onLoginResult(LoginUserBean loginUserBean);

        void onLoginError(Throwable throwable);
    }

    public interface LoginView {
        void onLoginResult(WXLoginBean bean);

        void onWxLoginError(Throwable e);
    }

    public void attachView(AuthCodeListener listener) {
        this.listener = listener;
    }

    /**
     * Setting one listener leaves the other untouched; an object implementing both interfaces
     * makes this overloaded call ambiguous unless it is cast.
     */
    public void attachView(LoginView loginView) {
        this.loginView = loginView;
    }

    /**
     * The matching attachView must have set listener first, since the handlers call it without a
     * null check.
     */
    public void login(String mobile, JSONObject body) {
        RetrofitClient.getRetrofit().create(ApiService.class).login(mobile, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> listener.onLoginResult(bean), e -> listener.onLoginError(e));
    }

    /** body: unionid, client_id, app_type and registration_id, as WXEntryActivity builds it. */
    public void wxLogin(JsonObject body) {
        // Failure goes to onWxLoginError rather than a shared error method, so the two sign-in
        // paths stay apart.
        RetrofitClient.getRetrofit().create(ApiService.class).wxLogin(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> loginView.onLoginResult(bean), e -> loginView.onWxLoginError(e));
    }
}
