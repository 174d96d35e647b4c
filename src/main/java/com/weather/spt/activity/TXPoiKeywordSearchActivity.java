/*
 * Lets the user search for a place by keyword within a chosen city, then returns or saves the
 * picked address. Each text change sends the keyword and the current region through the Tencent
 * suggestion search, and the results are rebuilt into TXPoiAddressBean rows shown by a fresh
 * adapter. onAddressSelected handles a picked row: for a home, it posts the address through
 * AddHomePresenter and then writes the returned id into AppState, persisting it as JSON before
 * returning; other types go straight back to the caller as the activity result. onCreate must set
 * city and suggestionParam before the init methods run, since they read both.
 */
package com.weather.spt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvevio.tingkeling.R;

import com.google.gson.Gson;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.SuggestionResultObject;
import com.weather.spt.adapter.TXPoiKeywordSearchAdapter;
import com.weather.spt.app.AppState;
import com.weather.spt.bean.HomeBean;
import com.weather.spt.bean.TXPoiAddressBean;
import com.weather.spt.bean.UserHomeAndChildSchool;
import com.weather.spt.db.Area;
import com.weather.spt.presenter.AddHomePresenter;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.Logger;
import com.weather.spt.util.PrefsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关键字搜索结果
 */
public class TXPoiKeywordSearchActivity extends AppCompatActivity implements View.OnClickListener, AddHomePresenter.AddHomeCallback {

    private EditText keywordInput;
    private TextView cityView;
    private PopupMenu cityMenu;
    private Menu menu;
    /**
     * Fixed list of 21 cities; the popup menu is built from it in the same order.
     */
    private List<String> cities;
    /**
     * Region name taken from the current location, then overridden by the region extra, with a
     * fixed default; it must be non-null before initCities compares against it.
     */
    private String city;
    private String searchKeyword = "";
    TencentSearch tencentSearch;
    /**
     * One request object reused for every search: menu clicks change its region and edits change
     * its keyword, so each request carries the latest of both.
     */
    SuggestionParam suggestionParam;
    private RecyclerView resultList;
    private String hint = "";
    /**
     * Stays 0 unless the intent carries areaType; compared with Area.AREA_TYPE_HOME to decide
     * whether a pick is saved as the home.
     */
    private int areaType;
    private AddHomePresenter addHomePresenter;
    /**
     * Kept so onAddHomeSuccess can copy its fields into the stored home and return it to the
     * caller.
     */
    private TXPoiAddressBean selectedAddress;

    /**
     * 初始化界面相关数据
     */
    private void initViews() {
        cityView = (TextView) findViewById(R.id.tv_choose_city);
        resultList = (RecyclerView) findViewById(R.id.search_recyclerView);
        keywordInput = (EditText) findViewById(R.id.et_keyword);
        // The hint comes from the address extra; a null or empty value keeps the hint defined in
        // the layout.
        if (!TextUtils.isEmpty(hint)) {
            keywordInput.setHint(hint);
        }
        ImageView mBackBtn = (ImageView) findViewById(R.id.back);
        assert mBackBtn != null;
        mBackBtn.setOnClickListener(this);
        cityView.setOnClickListener(this);
        addHomePresenter = new AddHomePresenter();
        addHomePresenter.setCallback(this);
    }

    /**
     * 初始化城市相关数据
     */
    private void initCities() {
        cities = new ArrayList<>(Arrays.asList("广州市", "佛山市", "深圳市", "东莞市", "清远市",
                "汕头市", "潮州市", "揭阳市", "梅州市", "河源市", "韶关市", "江门市", "阳江市", "茂名市",
                "湛江市", "珠海市", "肇庆市", "云浮市", "中山市", "惠州市", "汕尾市"));
        // The label is set only when the city matches a list entry; a located city outside the
        // list leaves the label unchanged while searches still use it as the region.
        for (int i = 0; i < cities.size(); i++) {
            if(city.equals(cities.get(i))) {
                city = cities.get(i);
                cityView.setText(city);
            }
        }
        //设置联想recyclerView布局
        resultList.setLayoutManager(new LinearLayoutManager(this));

        // Search client used by requestSuggestions for every keyword request.
        tencentSearch = new TencentSearch(this);
    }

    /**
     * 绑定搜索框输入监听，调用接口获取输入相关联想结果
     */
    private void bindSearchWatcher() {
        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each non-empty edit sends a new request; clearing the box sends nothing and
                // leaves the last results on screen.
                searchKeyword = String.valueOf(s);
                if (!"".equals(searchKeyword)) {
                    suggestionParam.keyword(searchKeyword);
                    requestSuggestions();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 初始化城市选择菜单
     */
    private void initCityMenu() {
        cityMenu = new PopupMenu(this, cityView);
        menu = cityMenu.getMenu();
        for (int i = 0; i < cities.size(); i++) {
            // Item ids run from 1 upward and the order argument is the list index, so the menu
            // shows the cities in list order.
            menu.add(Menu.NONE, i + 1, i, cities.get(i));
        }
        cityMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                cityView.setText(item.getTitle());
                // Only the region of the shared param changes; no new search runs until the next
                // text edit.
                suggestionParam.region(String.valueOf(item.getTitle()));
                return false;
            }
        });
    }

    /**
     * 地图搜索接口请求
     */
    private void requestSuggestions() {
        tencentSearch.suggestion(suggestionParam, new HttpResponseListener() {
            @Override
            public void onSuccess(int requestCode, BaseObject baseObject) {
                // The cast relies on the suggestion call delivering a SuggestionResultObject to
                // this listener.
                SuggestionResultObject result = (SuggestionResultObject) baseObject;
                if (result.data != null) {
                    List<TXPoiAddressBean> addressList = new ArrayList<>();
                    for (SuggestionResultObject.SuggestionData data : result.data) {

                        double longitude = data.location.lng;
                        double latitude = data.location.lat;
                        String address = data.address;
                        String title = data.title;
                        String area_code = data.adcode;
                        String province = data.province;
                        String city = data.city;
                        String district = data.district;


                        // Coordinates are passed as strings, longitude first, then latitude,
                        // followed by the text fields.
                        TXPoiAddressBean addressBean = new TXPoiAddressBean(String.valueOf(longitude),
                                String.valueOf(latitude),
                                title, area_code, province, city, district, address);
                        addressList.add(addressBean);
                    }
                    // A new adapter replaces the list on each response, so older results are
                    // dropped; a response with null data leaves the previous adapter in place.
                    TXPoiKeywordSearchAdapter adapter = new TXPoiKeywordSearchAdapter(TXPoiKeywordSearchActivity.this, addressList);
                    resultList.setAdapter(adapter);
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                // A failure is reported to the user only when the device is offline; other
                // failures show nothing.
                if (!DeviceUtils.isNetworkAvailable(TXPoiKeywordSearchActivity.this)) {
                    Toast.makeText(TXPoiKeywordSearchActivity.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 联想列表item点击回调
     * @param addressBean 联想地址
     */
    public void onAddressSelected(TXPoiAddressBean addressBean) {
        selectedAddress = addressBean;
        // A home pick needs a server round trip before returning; every other area type returns
        // the address immediately.
        if(areaType == Area.AREA_TYPE_HOME) {
            JSONObject params = new JSONObject();
            try {
                params.put("user_id", PrefsUtil.getString("userId", TXPoiKeywordSearchActivity.this));
                params.put("client_id", PrefsUtil.getString("clientId", TXPoiKeywordSearchActivity.this));
                params.put("token", PrefsUtil.getString("token", TXPoiKeywordSearchActivity.this));
                params.put("home_name", addressBean.getTitle());
                // Sent as "lng,lat", for example "113.26,23.13", matching the format written back
                // in onAddHomeSuccess.
                params.put("home_lnglat", addressBean.getLongitude() + "," + addressBean.getLatitude());
                params.put("home_areacode", addressBean.getAdcode());
                params.put("home_address", addressBean.getAddress());
                // If a home already exists, its id is sent so the first home is the one targeted;
                // otherwise the request carries no home_id.
                if(AppState.userHomeAndChildSchool.getData().getHome().size() > 0) {
                    params.put("home_id", AppState.userHomeAndChildSchool.getData().getHome().get(0).getId());
                }
            } catch (Exception e) {
                // A failed put is only logged, and the request is still sent with whichever fields
                // were set.
                e.printStackTrace();
            }
            addHomePresenter.addHome(params);
        } else {
            Intent intent = new Intent();
            intent.putExtra("address", addressBean);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onAddHomeFailed(Throwable error) {
        Logger.d("addHome", "error:" + error.toString());
        Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAddHomeSuccess(JSONObject resultObj) {
        // An empty home list gets a blank HomeBean so index 0 exists for the setters below.
        if(AppState.userHomeAndChildSchool.getData().getHome().size() == 0) {
            AppState.userHomeAndChildSchool.getData().getHome().add(new HomeBean());
        }
        try {
            // The server's id goes into the first home together with the fields of
            // selectedAddress, mirroring what was posted.
            AppState.userHomeAndChildSchool.getData().getHome().get(0).setId(resultObj.getInt("id"));
            AppState.userHomeAndChildSchool.getData().getHome().get(0).setHome_areacode(selectedAddress.getAdcode());
            AppState.userHomeAndChildSchool.getData().getHome().get(0).setHome_lnglat(selectedAddress.getLongitude() + "," + selectedAddress.getLatitude());
            AppState.userHomeAndChildSchool.getData().getHome().get(0).setHome_name(selectedAddress.getTitle());
            AppState.userHomeAndChildSchool.getData().getHome().get(0).setHome_address(selectedAddress.getAddress());
            // The whole AppState object is saved as JSON so the updated home is stored along with
            // the rest of the data.
            PrefsUtil.putString("HomeAndSchoolBean",
                    new Gson()
                            .toJson(AppState.userHomeAndChildSchool, UserHomeAndChildSchool.class),
                    TXPoiKeywordSearchActivity.this);
            Intent intent = new Intent();
            intent.putExtra("address", selectedAddress);
            setResult(RESULT_OK, intent);
            finish();
        } catch (JSONException e) {
            // If the response has no id, no result is set and the screen stays open.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_choose_city:
                cityMenu.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_keyword_search);
        // Keeps the soft keyboard hidden when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Both the hint and the area type are read only when the areaType extra is present.
        if (getIntent().hasExtra("areaType")) {
            Intent intent = getIntent();
            hint = intent.getStringExtra("address");
            areaType = intent.getIntExtra("areaType", -1);
        }

        if (AppState.location != null) {
            city = AppState.location.getCity();
        } else {
            city = "广州市";
        }
        if (getIntent().getStringExtra("region") != null) { // the city picked in ChooseCityActivity
            city = getIntent().getStringExtra("region");
        }

        // The region is fixed here; the keyword is added on the first edit.
        suggestionParam = new SuggestionParam().region(city);

        // Order matters: initViews finds the views that initCities writes to, and initCityMenu
        // needs both cityView and the city list.
        initViews();
        initCities();
        bindSearchWatcher();
        initCityMenu();
    }
}
