/*
 * Lists the areas of a City passed in the "city" extra and acts on a tapped area according to the
 * mode carried in the intent flags. Mode 1111 returns the city, with the chosen area set, under
 * "areaResult" with result code 1101. Mode 2222 drops the first area when there are several and
 * opens ShortcutsNotificationSettingActivity for the chosen area. Whatever that page returns is
 * passed back to this page's caller with code 2202. In any other mode a tap does nothing.
 */
package com.weather.spt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.umeng.analytics.MobclickAgent;
import com.weather.spt.adapter.AreaDetailAdapter;
import com.weather.spt.bean.Area;
import com.weather.spt.bean.City;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.view.DividerItemDecoration;

import java.util.List;

/**
 * 选择城市下属地区的Activity
 */
public class AreaDetailActivity extends BaseActivity implements View.OnClickListener {

    private final String pageTitle = "选择地区页";

    private City city;
    private List<Area> areas;
    private ImageView backButton;
    private RecyclerView placeList;
    private AreaDetailAdapter areaAdapter;

    /**
     * Read from the intent flags rather than an extra, so callers set it with setFlags.
     */
    private int mode;
    /**
     * Passed through unchanged to ShortcutsNotificationSettingActivity in mode 2222; it is 0 when
     * the extra is missing.
     */
    private int requestCode;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResult(2202, data);
        finish();
    }

    // 页面的初始化
    private void initViews() {
        placeList = (RecyclerView) findViewById(R.id.place_listview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        placeList.setLayoutManager(linearLayoutManager);
        placeList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_textView);
        title.setText(getString(R.string.place));

        // The search bar from the shared layout is hidden; this page only lists the areas it was
        // given.
        LinearLayout searchLinearLayout = (LinearLayout) findViewById(R.id.search_linearlayout);
        searchLinearLayout.setVisibility(View.GONE);
    }

    // 接收各页面传过来的参数
    private void initData() {
        Intent intent = getIntent();
        mode = intent.getFlags();
        requestCode = intent.getIntExtra("requestCode", 0);
        // The "city" extra is required; a missing one fails on the next line when its area list is
        // read.
        city = (City) intent.getSerializableExtra("city");
        // 该城市下的地区
        areas = city.getAreaList();

        // In mode 2222 the first area is dropped only when at least one other remains, so a
        // single-area city keeps its only entry.
        if(mode == 2222 && areas.size() > 1){
            areas.remove(0);
        }
        areaAdapter = new AreaDetailAdapter(this, areas);
        areaAdapter.setOnItemClickListener(new AreaDetailAdapter.AreaItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(mode == 1111){
                    Intent intent = new Intent();
                    // setArea changes the City object itself, which is then sent back whole as the
                    // result.
                    city.setArea(areas.get(position));
                    intent.putExtra("areaResult", city);
                    setResult(1101, intent);
                    finish();
                }else if(mode == 2222){
                    // Flags 2222 pass the same mode on to the next page; the area name is built as
                    // "cityName-areaName".
                    Intent intent = new Intent(AreaDetailActivity.this, ShortcutsNotificationSettingActivity.class);
                    intent.setFlags(2222);
                    city.setArea(areas.get(position));
                    intent.putExtra("requestCode", requestCode);
                    intent.putExtra("areaCode", city.getArea().getAreaId());
                    intent.putExtra("areaName", city.getCityName() + "-" + city.getArea().getAreaName());
                    startActivityForResult(intent, 2200);
                }
                
            }
        });

        // 设置Adapter
        placeList.setAdapter(areaAdapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_detail);
        pageName = "areaDetail";

        // initViews must run first because initData sets the adapter on the RecyclerView that
        // initViews finds.
        initViews();
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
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
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
