/*
 * Lets the user build a list of alert entries for one area, each made from a type and then a
 * level, and submits them to the warning service. onCreate sets up the views, fills the list and
 * title from the intent, and then binds the list to its adapter. A type click records
 * selectedType, and a level click turns that type plus the level text into a list entry. Tapping
 * an entry removes it. The confirm button turns alertList into one request through buildAddRequest
 * and sends it through addAlert, which returns result code 2202 on success.
 */
package com.weather.spt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvevio.tingkeling.R;

import com.umeng.analytics.MobclickAgent;
import com.weather.spt.api.client.RetrofitClient;
import com.weather.spt.api.WarningApi;
import com.weather.spt.app.AppState;
import com.weather.spt.bean.City;
import com.weather.spt.bean.ResponseResult;
import com.weather.spt.bean.WarningInformationAdd;
import com.weather.spt.bean.WarningInformationQuery;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.util.NetworkUtils;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.view.ListViewForScrollView;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlertTypeActivity extends BaseActivity implements View.OnClickListener {

    private final String pageTitle = "预警类型等级页";

    private TextView titleView;
    private ImageView backButton;
    private Button confirmButton;

    private RadioGroup radioGroupWeather;
    private RadioGroup radioGroupLevel;
    private RadioGroup radioGroupExtra;
    /**
     * The click handler in initViews treats indices 0 to 3, 4 to 7 and 8 to 9 as three separate
     * radio groups, so adding or reordering ids here must keep that split.
     */
    private int[] typeViewIds = {R.id.type_textview1, R.id.type_textview2,
            R.id.type_textview3, R.id.type_textview4,
            R.id.type_textview5, R.id.type_textview6, R.id.type_textview7, R.id.type_textview8, R.id.type_textview9, R.id.type_textview10};
    private int[] classViewIds = {R.id.class_textview1, R.id.class_textview2,
            R.id.class_textview3, R.id.class_textview4,
            R.id.class_textview5};

    /**
     * Filled in initViews in the same order as the id arrays, so an index here matches the same
     * index in typeViewIds or classViewIds.
     */
    private RadioButton[] typeButtons = new RadioButton[typeViewIds.length];
    private TextView[] classViews = new TextView[classViewIds.length];

    private ProgressBar loadingBar;
    private ListViewForScrollView alertListView;
    private ArrayAdapter<String> alertAdapter;

    private List<String> alertList;
    /**
     * selectedType is set by a type click and reset to null after each added entry, so a type must
     * be picked again before every level.
     */
    private String selectedType;
    private String selectedClass;

    /**
     * 添加预警到服务器
     *
     * @param userId 用户ID
     * @param body   请求数据
     */
    private void addAlert(String userId, WarningInformationAdd body) {
        // Shown here and hidden in both callbacks, so it stays visible while the request is in
        // flight.
        loadingBar.setVisibility(View.VISIBLE);

        // The service takes a list, so the single body is wrapped in a one-element list.
        List<WarningInformationAdd> requestBodys = new ArrayList<>();
        requestBodys.add(body);

        final Call<ResponseResult> call = RetrofitClient.getRetrofit().create(WarningApi.class).addWarningSettings(userId, requestBodys);

        call.enqueue(new Callback<ResponseResult>() {

            @Override
            public void onFailure(Call<ResponseResult> call, Throwable t) {
                // A ConnectException is also reported to NetworkUtils; every failure hides the
                // progress bar and shows a toast.
                if (t instanceof ConnectException) {
                    NetworkUtils.onConnectException();
                }
                loadingBar.setVisibility(View.GONE);
                Toast.makeText(AlertTypeActivity.this, "添加预警信息失败，请重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<ResponseResult> call, Response<ResponseResult> response) {
                loadingBar.setVisibility(View.GONE);
                // Success needs both an HTTP success and a body status of 0. Any other status
                // shows the same failure toast and leaves the page open.
                if (response.isSuccessful() && response.body().getStatus() == 0) {
                    Toast.makeText(AlertTypeActivity.this, "添加预警信息成功！", Toast.LENGTH_LONG).show();
                    Intent resultData = new Intent();
                    // The empty intent only carries result code 2202 back to the caller before the
                    // page closes.
                    setResult(2202, resultData);
                    finish();
                } else {
                    Toast.makeText(AlertTypeActivity.this, "添加预警信息失败，请重试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_type);
        pageName = "alertType";

        // init the views
        initViews();
        // initViews must run first because it creates alertList and titleView, which this method
        // fills. The adapter is built afterwards so it starts with the loaded entries.
        loadIntentData();
        initAdapter();
    }

    private void initViews() {
        alertList = new ArrayList<>();
        loadingBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        alertListView = (ListViewForScrollView) findViewById(R.id.alert_type_listview);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(this);

        radioGroupWeather = (RadioGroup) findViewById(R.id.radio1);
        radioGroupLevel = (RadioGroup) findViewById(R.id.radio2);
        radioGroupExtra = (RadioGroup) findViewById(R.id.radio3);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        for (int i = 0; i < typeViewIds.length; i++) {
            typeButtons[i] = (RadioButton) findViewById(typeViewIds[i]);
        }
        for (int i = 0; i < classViewIds.length; i++) {
            classViews[i] = (TextView) findViewById(classViewIds[i]);
        }

        // Each type button clears the two groups it does not belong to, so only one type is
        // checked across all three groups. For example, a click on index 5 falls in the 4 to 7
        // range and clears the weather and extra groups.
        for (int i = 0; i < typeViewIds.length; i++) {
            final int position = i;
            typeButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position < 4) {
                        radioGroupLevel.clearCheck();
                        radioGroupExtra.clearCheck();
                    } else if (3 < position && position < 8) {
                        radioGroupWeather.clearCheck();
                        radioGroupExtra.clearCheck();
                    } else {
                        radioGroupWeather.clearCheck();
                        radioGroupLevel.clearCheck();
                    }

                    // 设置选定的预警类型
                    selectedType = typeButtons[position].getText().toString();
                }
            });
        }

        for (int i = 0; i < classViewIds.length; i++) {
            final int position = i;
            classViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A level needs a type first; without one, only a toast is shown and nothing
                    // is added.
                    if (selectedType == null) {
                        Toast.makeText(AlertTypeActivity.this, "请先选择预警类型", Toast.LENGTH_SHORT).show();
                    } else {
                        selectedClass = classViews[position].getText().toString();
                        // 保存选中的预警类型等级
                        String level = selectedType + "-" + selectedClass + "预警";
                        // An empty list skips the duplicate check. Otherwise, an equal string
                        // already present makes isDuplicate show a toast and the entry is dropped.
                        if (alertList.size() == 0) {
                            alertList.add(level);
                        } else {
                            if (!isDuplicate(level)) {
                                alertList.add(level);
                            }
                        }
                        alertAdapter.notifyDataSetChanged();

                        // Clearing all three groups and selectedType after each add makes the next
                        // entry start from a fresh type choice.
                        radioGroupWeather.clearCheck();
                        radioGroupLevel.clearCheck();
                        radioGroupExtra.clearCheck();

                        selectedType = null;
                    }
                }
            });
        }
    }

    /**
     * Compares by string equality and stops at the first match, so the toast appears once per
     * rejected entry.
     */
    private boolean isDuplicate(String alert) {
        boolean duplicate = false;
        for (int i = 0; i < alertList.size(); i++) {
            if (alert.equals(alertList.get(i))) {
                Toast.makeText(this, getString(R.string.add_alert_repeat), Toast.LENGTH_SHORT).show();
                duplicate = true;
                break;
            }
        }
        return duplicate;
    }

    private void initAdapter() {
        // The adapter wraps alertList itself, so any code that changes alertList must call
        // notifyDataSetChanged to refresh the view.
        alertAdapter = new ArrayAdapter<String>(this,
                R.layout.item_place_detail, R.id.item_place_detail,
                alertList);
        alertListView.setAdapter(alertAdapter);
        alertAdapter.notifyDataSetChanged();

        alertListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping an entry removes it at once, with no confirmation.
                alertList.remove(position);
                alertAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 加载页面Intent数据
     */
    private void loadIntentData() {
        Intent intent = getIntent();

        // 进入修改预警页面
        int position = intent.getIntExtra("position", -1);
        if (position != -1) {
            // Reads that index from the shared AppState.warningInfo list, so the caller must pass
            // a valid index into it.
            WarningInformationQuery.ListBean page = AppState.warningInfo.getList().get(position);

            List<WarningInformationQuery.ListBean.WeatherBean> weathers = page.getWeather();
            String weatherType;
            String weatherLevel;
            for (WarningInformationQuery.ListBean.WeatherBean weather : weathers) {
                weatherType = DeviceUtils.getWeatherTypeName(weather.getWeather_type());
                weatherLevel = DeviceUtils.getWeatherLevelName(String.valueOf(weather.getWeather_level()));
                // Loaded entries use the names DeviceUtils returns for the stored type and level
                // codes, joined as "type-level".
                alertList.add(weatherType + "-" + weatherLevel);
            }

            titleView.setText(page.getArea_name());
            // The area code is kept in the title view's tag, and buildAddRequest reads it back
            // from there.
            titleView.setTag(page.getArea_code());
        } else {
            // 进入添加新的预警页面
            City city = (City) intent.getSerializableExtra("areaResult");
            // Without a City extra the title keeps its layout text and tag.
            if (city != null) {
                titleView.setText(city.getCityName() + "-" + city.getArea().getAreaName());
                titleView.setTag(city.getArea().getAreaId());
            }
        }
    }

    /**
     * Each entry is trimmed and split on "-": the first part is mapped to a type code and the
     * second to a level code. For example, "T-L预警" splits into "T" and "L预警". Area name and code
     * come from the title view's text and tag.
     */
    public WarningInformationAdd buildAddRequest() {
        List<WarningInformationAdd.WeatherBean> weather = new ArrayList<>();
        for (String s : alertList) {
            WarningInformationAdd.WeatherBean weatherBean = new WarningInformationAdd.WeatherBean();
            String[] split = s.trim().split("-");
            weatherBean.setWeather_type(DeviceUtils.getWeatherTypeCode(split[0]));
            weatherBean.setWeather_level(DeviceUtils.getWeatherLevelCode(split[1]));
            weather.add(weatherBean);
        }
        WarningInformationAdd add = new WarningInformationAdd();
        add.setApp_type(1);
        add.setArea_name(titleView.getText().toString());
        // String.valueOf turns a missing tag into the text "null".
        add.setArea_code(String.valueOf(titleView.getTag()));
        add.setClient_id(DeviceUtils.getClientId(this));
        add.setWeather(weather);
        return add;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics page time covers only the visible
        // period.
        MobclickAgent.onPageStart(pageTitle);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageTitle);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bt_confirm:
                // Confirm sends nothing when the list is empty; the user id comes from the stored
                // "userId" preference.
                if (alertList.size() > 0) {
                    WarningInformationAdd add = buildAddRequest();
                    addAlert(PrefsUtil.getString("userId", getApplication()), add);
                } else {
                    Toast.makeText(AlertTypeActivity.this, "至少选择一项", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
