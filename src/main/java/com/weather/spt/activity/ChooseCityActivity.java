/*
 * Shows a fixed grid of city names, and tapping one opens TXPoiKeywordSearchActivity with that
 * city as "region", passing on areaType, operType and address from this screen's own intent. Any
 * search result that carries data is handed straight back to this screen's caller, and this screen
 * closes.
 */
package com.weather.spt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import co.dorvevio.tingkeling.R;

import com.weather.spt.adapter.CityAdapter;
import com.weather.spt.common.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChooseCityActivity extends BaseActivity implements View.OnClickListener {
    private GridView cityGrid;
    private ImageView backButton;
    private CityAdapter cityAdapter;
    private List<String> cityNames;
    private int areaType;
    private int operType;
    private String address = "";

    /**
     * Must run before initViews, which builds the adapter from cityNames; missing extras become -1
     * for the types and "" for address.
     */
    private void initData() {
        String[] cities = {"广州市", "佛山市", "深圳市", "东莞市",
                "清远市", "汕头市", "潮州市", "揭阳市",
                "梅州市", "河源市", "韶关市", "江门市",
                "阳江市", "茂名市", "湛江市", "珠海市",
                "肇庆市", "云浮市", "中山市", "惠州市"
                , "汕尾市"};
        cityNames = new ArrayList<String>(Arrays.asList(cities));
        Intent intent = getIntent();
        areaType = intent.getIntExtra("areaType", -1);
        operType = intent.getIntExtra("operType", -1);
        if (intent.getStringExtra("address") != null) address = intent.getStringExtra("address");
    }

    private void initViews() {
        cityGrid = (GridView) findViewById(R.id.choose_city_gridview);
        cityAdapter = new CityAdapter(this, cityNames);
        cityGrid.setAdapter(cityAdapter);
        cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TXPoiKeywordSearchActivity.class);
                intent.putExtra("areaType", areaType);
                intent.putExtra("operType", operType);
                intent.putExtra("region", cityNames.get(position));
                intent.putExtra("address", address);
                // Request code 1 is the only request made here, so onActivityResult does not check
                // it.
                startActivityForResult(intent, 1);
            }
        });
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result with data is forwarded, with the search's own result code; a result
        // without data leaves the grid open for another choice.
        if (data != null) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        initData();
        initViews();
    }
}
