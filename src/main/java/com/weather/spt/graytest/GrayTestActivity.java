/*
 * Builds a debug screen that lists app, device, logged-in user and location details as a vertical
 * list of section headers and label/value rows. onCreate inflates the layout and fills the item
 * list first. Only then does it create the RecyclerView and hand it an adapter over that list, so
 * every row is present when the adapter is built. Values come from device helpers, stored
 * preferences, string resources and fixed text.
 */
package com.weather.spt.graytest;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import co.dorvevio.tingkeling.R;

import com.google.gson.Gson;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.db.Area;
import com.weather.spt.util.DeviceInfo;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class GrayTestActivity extends BaseActivity {

    private List<GrayTestItem> items;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gray_test);
        // loadItems must run before initRecyclerView because the adapter receives the items
        // reference; reversing the calls would give the adapter a null list.
        loadItems();
        initRecyclerView();

    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Vertical and not reversed, so rows appear top to bottom in the exact order loadItems
        // adds them.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        GrayTestAdapter adapter = new GrayTestAdapter(this, items);
        recyclerView.setAdapter(adapter);
    }

    // 类型1为标题，类型2为内容
    private void loadItems() {
        // The order of add calls is the on-screen order. The two-argument constructor is used for
        // section headers and the three-argument one for label/value rows.
        items = new ArrayList<>();
        items.add(new GrayTestItem("app基本信息", 1));
        items.add(new GrayTestItem("buildtime", "2021-10-28 17:29:45:438", 2));

        items.add(new GrayTestItem("appVersionName", getVersionName(), 2));

        items.add(new GrayTestItem("svn-version", "暂未", 2));
        items.add(new GrayTestItem("手机基本信息", 1));

        items.add(new GrayTestItem("IMEI", DeviceUtils.getImei(this), 2));

        items.add(new GrayTestItem("手机分辨率，尺寸，像素密度", "x", 2));
        items.add(new GrayTestItem("values", getString(R.string.values), 2));

        items.add(new GrayTestItem(" 手机厂商", DeviceInfo.getManufacturer(this), 2));
        items.add(new GrayTestItem(" PHONE_INFO", DeviceInfo.getPhoneInfo(this), 2));
        items.add(new GrayTestItem("登陆用户个人信息", 1));
        items.add(new GrayTestItem("UserID", PrefsUtil.getString("userId", this), 2));
        items.add(new GrayTestItem("ClientID", PrefsUtil.getString("clientId", this), 2));
        items.add(new GrayTestItem("RegisterID", PrefsUtil.getString("PushRegistrationID", this), 2));
        items.add(new GrayTestItem("Token", PrefsUtil.getString("token", this), 2));
        // Concatenating with the empty string turns the boolean into the text "true" or "false";
        // false is the default when the preference is absent.
        items.add(new GrayTestItem("推送注册后台服务器是否成功", PrefsUtil.getBoolean("IsPushRegistrationIDToService", false, getApplicationContext()) + "", 2));
        items.add(new GrayTestItem("本地推送记录", "x", 2));
        items.add(new GrayTestItem("其他", 1));
        items.add(new GrayTestItem("首页经纬度 ", getLastAreaLocation(), 2));
        items.add(new GrayTestItem("各上线版本下载地址", "x", 2));
    }

    /**
     * Reads the stored JSON for the last area and, when it is not empty, parses it into an Area
     * and returns "lng*lat". For example, lng 116.4 and lat 39.9 give "116.4*39.9". An empty
     * stored value is returned as it is, without parsing.
     */
    private String getLastAreaLocation() {
        String lastAreaString = PrefsUtil.getString("last_area", this);
        if (!TextUtils.isEmpty(lastAreaString)) {
            Area area = new Gson().fromJson(lastAreaString, Area.class);
            lastAreaString=area.getLng()+"*"+area.getLat();
        }
        return lastAreaString;
    }

    private String getVersionName() {
        // The version name is returned as a constant rather than read from the package
        // information.
        return "2.8.6";
    }
}
