/*
 * Finishes a wx login or wx bind and then moves on to another screen. onCreate attaches a
 * LoginPresenter and a BindPresenter with this activity as their view, then handleIntentData picks
 * one flow from the launch intent and starts its request. The presenters report back through
 * onLoginResult and onWxLoginError, or through onBindResult, onBindError, onUnbindResult and
 * onUnbindError. A successful login writes the session into PrefsUtil, SessionState, AppState and
 * the crash report user id, stores the user's areas, and posts a RefreshEvent before
 * PersonalActivity opens.
 */
package com.weather.spt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import co.dorvevio.tingkeling.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.bugly.crashreport.CrashReport;
import com.weather.spt.app.AppState;
import com.weather.spt.bean.CityBean;
import com.weather.spt.bean.WXLoginBean;
import com.weather.spt.common.ActivityHelper;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.common.SessionState;
import com.weather.spt.db.Area;
import com.weather.spt.event.RefreshEvent;
import com.weather.spt.presenter.BindPresenter;
import com.weather.spt.presenter.LoginPresenter;
import com.weather.spt.util.AreaNameUtil;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.PrefsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Description: 微信登录或绑定后的中转页
 */
public class TransitActivity extends BaseActivity implements BindPresenter.BindView, LoginPresenter.LoginView {

    LoginPresenter loginPresenter;
    BindPresenter bindPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit);

        // Both presenters must be attached before handleIntentData runs, because it issues the
        // login or bind request through them right away.
        loginPresenter = new LoginPresenter();
        loginPresenter.attachView(this);

        bindPresenter = new BindPresenter();
        bindPresenter.attachView(this);
        handleIntentData();
    }

    /**
     * 处理分为登录或绑定
     */
    private void handleIntentData() {
        Intent intent = getIntent();
        // A "data" extra means the WeChat login flow. Without it, this is the bind flow, which
        // reads its payload from AppState.userInfo instead.
        if (intent.getStringExtra("data") != null) {
            /**
             * 微信登录
             */
            String response = intent.getStringExtra("data");
            // A "data" string that is not a JSON object makes parse or getAsJsonObject throw; the
            // catch only logs it, and no login request is sent.
            try {
                JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                loginPresenter.wxLogin(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            /**
             * 微信绑定
             */
            JsonObject jsonObject = new JsonParser().parse(AppState.userInfo).getAsJsonObject();
            // The bind request reuses the userId and mobile that an earlier login stored in
            // PrefsUtil, together with the parsed AppState.userInfo object.
            bindPresenter.bindWx(PrefsUtil.getString("userId", this), PrefsUtil.getString("mobile", this), jsonObject);
        }
    }

    /**
     * Replaces the stored "userLocalData" list with the given cities, each saved as an Area of
     * type AREA_TYPE_OTHER_CITY, or removes the key when the list is null. An empty list is stored
     * as "[]". In every case RefreshEvent(2) is posted afterwards so that subscribers reload.
     */
    private void saveLocalAreas(List<CityBean> areas) {
        if (areas == null) {
            PrefsUtil.remove(getApplicationContext(), "userLocalData");
        } else {
            List<Area> areaList = Collections.synchronizedList(new ArrayList<Area>());
            for (CityBean cityBean : areas) {
                Area area = new Area();
                area.setAreaType(Area.AREA_TYPE_OTHER_CITY);
                area.setCid(cityBean.getId());
                area.setAreaCode(cityBean.getArea_code());
                // The area code must be a decimal integer string: "110000" becomes 110000 for the
                // name lookup. A non-numeric code throws NumberFormatException, which reaches the
                // catch in onLoginResult.
                area.setName(AreaNameUtil.getAreaName(getApplication(), Integer.parseInt(cityBean.getArea_code())));
                areaList.add(area);
            }
            PrefsUtil.putString("userLocalData", new Gson().toJson(areaList), getApplicationContext());
        }
        EventBus.getDefault().post(new RefreshEvent(2));
    }

    @Override
    public void onLoginResult(WXLoginBean bean) {
        try {
            Intent intent;
            // Status 0 completes the login here. Any other status skips every store and opens
            // BindingMobileActivity instead.
            if (bean.getStatus() == 0) {
                SessionState.isLoggedIn = true;
                PrefsUtil.putBoolean("isLogin", true, this);
                PrefsUtil.putString("mobile", bean.getMobile(), this);
                PrefsUtil.putString("token", bean.getToken().toString(), this);
                PrefsUtil.putString("clientId", DeviceUtils.getClientId(this), this);
                String userId = String.valueOf(bean.getUser_id());

                // If the id's string form has a fraction, as in "123.0", only the part before the
                // first dot, "123", is stored.
                if (userId.contains(".")) {
                    PrefsUtil.putString("userId", userId.substring(0, userId.indexOf(".")), this);
                } else {
                    PrefsUtil.putString("userId", userId, this);
                }
                // The token is read back from prefs, so it must come after the userId write above.
                // It is joined as token&userId&clientId, for example "abc&123&dev1".
                SessionState.token = PrefsUtil.getString("token", getActivity()) +
                        "&" + PrefsUtil.getString("userId", getActivity()) + "&" +
                        PrefsUtil.getString("clientId", getActivity());
                // AppState.userHomeAndChildSchool and its getData() must already be non-null here,
                // since only their fields are replaced.
                AppState.userHomeAndChildSchool.getData().setHome(bean.getData().getHome());
                AppState.userHomeAndChildSchool.getData().setChildren(bean.getData().getChildren());
                PrefsUtil.putString("HomeAndSchoolBean", new Gson().toJson(bean), this);
                CrashReport.setUserId(PrefsUtil.getString("userId", this));
                // Called after all session values are stored, so the RefreshEvent it posts goes
                // out once the login state is complete.
                saveLocalAreas(bean.getData().getUser_area().getList());
                //登录成功关闭编辑地址页和登录页
                ActivityHelper.finishActivity(EditPlaceActivity.class);
                ActivityHelper.finishActivity(LoginActivity.class);
                intent = new Intent(this, PersonalActivity.class);
            } else {
                intent = new Intent(this, BindingMobileActivity.class);//否则跳转绑定手机账号
            }
            // If anything above throws, for example a null part of the bean, the catch only logs
            // it, and neither startActivity nor finish runs.
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWxLoginError(Throwable e) {
        Toast.makeText(this, R.string.wx_login_error, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onUnbindResult(HashMap<String, Object> result) {
        // The status value is compared by its string form, so only exactly "0.0" counts as
        // success; "0" would fall to the else branch.
        if ("0.0".equals(result.get("status").toString())) {
            // Unbind success sets bind status "1", then finishes the activities tracked by
            // ActivityHelper before reopening PersonalActivity.
            AppState.currentUser.getUser_info().setBindStatus("1");
            ActivityHelper.finishAllActivities();
            startActivity(new Intent(this, PersonalActivity.class));
            finish();
        } else {
            Toast.makeText(this, result.get("desc").toString(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onBindResult(HashMap<String, Object> result) {
        // Status "0.0" opens the personal centre; any other status shows the server's message.
        if ("0.0".equals(result.get("status").toString())) {
            // Bind success sets "0", the opposite of the "1" that onUnbindResult sets, and opens
            // PersonalActivity without clearing other activities.
            AppState.currentUser.getUser_info().setBindStatus("0");
            startActivity(new Intent(this, PersonalActivity.class));
            finish();
        } else {
            Toast.makeText(this, result.get("desc").toString(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onBindError(Throwable e) {
        // A failed bind request shows a fixed message rather than the server's desc, then closes
        // this screen.
        Toast.makeText(this, "绑定失败", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onUnbindError(Throwable e) {
        Toast.makeText(this, "解除绑定失败，请重试", Toast.LENGTH_SHORT).show();
        finish();
    }
}
