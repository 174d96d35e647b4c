/*
 * Lets the user pick a city or county inside the province passed in the launching intent, by
 * tapping the list or by typing a search, and hands the pick back to the caller through setResult.
 * initData reads the intent flags into mode (1111 or 2222), plus the province extra and
 * requestCode. When the province's id equals its first city's id, that city's areas are shown as a
 * flat list whose taps return at once. Otherwise taps open AreaDetailActivity for a result, and
 * onActivityResult relays its answer. Typing runs searchCities or searchAreas, and
 * showSearchResults swaps the list for the matches; tapped matches are saved to a comma-separated
 * preference that loadHistory shows, at most three at a time.
 */
package com.weather.spt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.umeng.analytics.MobclickAgent;
import com.weather.spt.adapter.CityDetailAdapter;
import com.weather.spt.adapter.SearchResultAdapter;
import com.weather.spt.bean.Area;
import com.weather.spt.bean.City;
import com.weather.spt.bean.Province;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.util.AreaNameUtil;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择地区
 * 
 */
public class CityDetailActivity extends BaseActivity implements View.OnClickListener,
        SearchView.OnQueryTextListener {
    /**
     * Main list: either the province's cities or, in the flat case, its first city's areas wrapped
     * as City objects.
     */
    private RecyclerView placeList;
    private ImageView backButton;
    private CityDetailAdapter cityAdapter;
    /**
     * What placeList shows, and what both search methods scan.
     */
    private List<City> cities;
    private City selectedCity;
    private Province province;
    /**
     * Filled only in the flat case, index for index with cities; the search methods fall back to
     * it for an entry whose area list is null.
     */
    private List<Area> areas;
    private Area selectedArea;
    private RecyclerView searchResultList;
    private LinearLayout searchLayout;
    private String[] historyItems;
    private SearchView searchView;
    private ArrayAdapter historyAdapter;
    private GridView historyGrid;
    private LinearLayout historyLayout;
    private SearchResultAdapter searchAdapter;
    /**
     * Rebuilt on each search; the result click listener indexes into it by adapter position.
     */
    private List<Area> searchResults;
    private TextView clearHistoryView;
    /**
     * True only when the intent carries a true "notification" extra; it selects searchCities over
     * searchAreas.
     */
    private boolean fromNotification;
    /**
     * Taken from the "requestCode" extra (default 0) and forwarded to the next screens in mode
     * 2222.
     */
    private int requestCode;
    private TextView titleView;
    /**
     * Read from the intent flags, not an extra; 1111 and 2222 choose which click paths react.
     */
    private int mode;
    private final String pageTitle = "选择城市页";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_detail);
        pageName = "cityDetail";
        // initViews must run first, because initData's loadHistory and bindClearHistory use views
        // it looks up.
        initViews();
        initData();
    }

    /** 获取控件 */
    private void initViews() {
        placeList = (RecyclerView) findViewById(R.id.place_listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        placeList.setLayoutManager(layoutManager);
        placeList.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL));
        searchResultList = (RecyclerView) findViewById(R.id.search_result);
        LinearLayoutManager searchLayoutManager = new LinearLayoutManager(this);
        searchResultList.setLayoutManager(searchLayoutManager);
        searchResultList.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL));
        historyGrid = (GridView) findViewById(R.id.gv_search_history);
        historyLayout = (LinearLayout) findViewById(R.id.ll_history);
        searchLayout = (LinearLayout) findViewById(R.id.search_linearlayout);
        clearHistoryView = (TextView) findViewById(R.id.clear_history);
        titleView = (TextView) findViewById(R.id.title_textView);
        titleView.setText(getString(R.string.place));
        searchView = (SearchView) findViewById(R.id.place_search);
        searchView.setOnQueryTextListener(this);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
    }

    /** 搜索城市 */
    private void searchCities(String searchText) {
        // A new list on every call, so an empty query reaches showSearchResults with no matches.
        searchResults = new ArrayList<>();
        if (!TextUtils.isEmpty(searchText)) {
            for (int i = 0; i < cities.size(); i++) {
                if (cities.get(i).getAreaList() != null) {
                    // Starts at index 1, so the first area of each city is not compared, whereas
                    // searchAreas starts at 0. With areas [A, B, C], only B and C can match here.
                    for (int k = 1; k < cities.get(i).getAreaList().size(); k++) {
                        if (cities.get(i).getAreaList().get(k).getAreaName().contains(searchText)) {
                            searchResults.add(cities.get(i).getAreaList().get(k));
                        } else {
                            // Hides both lists on a non-match; showSearchResults then makes the
                            // result list visible again, so only placeList stays hidden.
                            searchResultList.setVisibility(View.GONE);
                            placeList.setVisibility(View.GONE);
                        }
                    }

                } else if (areas.get(i).getAreaName().contains(searchText)) {
                    searchResults.add(areas.get(i));
                }
            }
        }
        showSearchResults();
    }

    /** 初始化数据 */
    private void initData() {
        Intent intent = getIntent();
        // The caller must set flags 1111 or 2222; any other value leaves list taps without effect.
        mode = intent.getFlags();
        if (intent.hasExtra("notification") && intent.getBooleanExtra("notification", false)) {
            fromNotification = intent.getBooleanExtra("notification", false);
        }
        requestCode = intent.getIntExtra("requestCode", 0);
        province = (Province) intent.getSerializableExtra("province");
        // History is loaded before the province check, so the history panel appears even without a
        // province extra.
        loadHistory();
        bindClearHistory();
        if (null != province) {
            // Flat case: for example, province id 5 with cityList[0] id 5 lists the areas of that
            // first city directly instead of the cities.
            if (province.getProvinceId() == province.getCityList().get(0).getCityId()) {
                cities = new ArrayList<>();
                areas = new ArrayList<>();
                for (int i = 0; i < province.getCityList().get(0).getAreaList().size(); i++) {

                    // Each area is copied into a new City for the adapter and a new Area for
                    // search, with the same id and name; selectedCity and selectedArea end up
                    // holding the last copy.
                    selectedCity = new City();

                    selectedCity
                            .setCityId(province.getCityList().get(0).getAreaList().get(i).getAreaId());
                    selectedCity.setCityName(province.getCityList().get(0).getAreaList().get(i)
                            .getAreaName());
                    cities.add(selectedCity);

                    selectedArea = new Area();
                    selectedArea.setAreaId(province.getCityList().get(0).getAreaList().get(i)
                            .getAreaId());
                    selectedArea.setAreaName(province.getCityList().get(0).getAreaList().get(i)
                            .getAreaName());
                    areas.add(selectedArea);

                }
                cityAdapter = new CityDetailAdapter(this, cities);
                cityAdapter.setOnItemClickListener(new CityDetailAdapter.CityItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Only mode 1111 reacts here; the result is a City named and numbered
                        // after the province, carrying the tapped entry as its Area, with code
                        // 1101.
                        if (mode == 1111) {
                            City city = new City();
                            Area area = new Area();
                            Intent intent = new Intent();
                            city.setCityName(province.getProvinceName());
                            city.setCityId(province.getProvinceId());
                            area.setAreaName(cities.get(position).getCityName());
                            area.setAreaId(cities.get(position).getCityId());
                            city.setArea(area);
                            intent.putExtra("areaResult", city);
                            setResult(1101, intent);
                            finish();
                        }
                    }
                });
                placeList.setAdapter(cityAdapter);
            } else {
                // Nested case: the province's real cities are shown, so search walks their real
                // area lists.
                cities = province.getCityList();
                cityAdapter = new CityDetailAdapter(this, cities);
                cityAdapter.setOnItemClickListener(new CityDetailAdapter.CityItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Mode 1111 opens AreaDetailActivity under request 1100 and mode 2222
                        // under 2200; passing the same flag keeps the child in the same mode, and
                        // onActivityResult relays what it returns.
                        if (mode == 1111) {
                            Intent intent = new Intent(CityDetailActivity.this,
                                    AreaDetailActivity.class);
                            selectedCity = cities.get(position);
                            intent.putExtra("city", selectedCity);
                            intent.setFlags(1111);
                            startActivityForResult(intent, 1100);
                        } else if (mode == 2222) {
                            Intent intent = new Intent(CityDetailActivity.this,
                                    AreaDetailActivity.class);
                            selectedCity = cities.get(position);
                            intent.putExtra("city", selectedCity);
                            intent.putExtra("requestCode", requestCode);

                            intent.setFlags(2222);
                            startActivityForResult(intent, 2200);
                        }
                    }
                });
                placeList.setAdapter(cityAdapter);
            }
        }

    }

    /** 搜索区县 */
    private void searchAreas(String searchText) {
        // Same as searchCities except that every area, index 0 included, is compared.
        searchResults = new ArrayList<>();
        if (!TextUtils.isEmpty(searchText)) {
            for (int i = 0; i < cities.size(); i++) {
                if (cities.get(i).getAreaList() != null) {
                    for (int k = 0; k < cities.get(i).getAreaList().size(); k++) {
                        if (cities.get(i).getAreaList().get(k).getAreaName().contains(searchText)) {
                            searchResults.add(cities.get(i).getAreaList().get(k));
                        } else {
                            searchResultList.setVisibility(View.GONE);
                            placeList.setVisibility(View.GONE);

                        }
                    }

                } else if (areas.get(i).getAreaName().contains(searchText)) {
                    searchResults.add(areas.get(i));
                }
            }
        }
        showSearchResults();
    }

    private void showSearchResults() {
        // Shows results in place of the main list; a new adapter and listener are made on each
        // keystroke.
        searchResultList.setVisibility(View.VISIBLE);
        searchAdapter = new SearchResultAdapter(this, searchResults);
        searchResultList.setAdapter(searchAdapter);
        placeList.setVisibility(View.GONE);
        searchAdapter.setOnItemClickListener(new SearchResultAdapter.SearchItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Saved before leaving, so the name heads the history on the next loadHistory.
                saveHistory(searchResults.get(position).getAreaName());
                Intent intent = new Intent();
                // Mode 2222 goes to ShortcutsNotificationSettingActivity with the area id and the
                // name AreaNameUtil resolves, awaiting code 2202 under request 2200. Any other
                // mode returns the Area wrapped in an otherwise empty City with code 1101.
                if (mode == 2222) {
                    intent.setClass(CityDetailActivity.this,
                            ShortcutsNotificationSettingActivity.class);
                    intent.setFlags(2222);
                    intent.putExtra("requestCode", requestCode);
                    intent.putExtra("areaCode", searchResults.get(position).getAreaId());
                    intent.putExtra("areaName",
                            AreaNameUtil.getAreaName(getActivity(), searchResults.get(position).getAreaId()));
                    startActivityForResult(intent, 2200);
                } else {

                    selectedCity = new City();
                    selectedCity.setArea(searchResults.get(position));
                    intent.putExtra("areaResult", selectedCity);
                    setResult(1101, intent);
                    finish();
                }
            }
        });
    }

    /** 加载搜索历史 */
    public void loadHistory() {
        // The stored value is comma-separated with a trailing comma, newest first, for example
        // "B,A,".
        String history = PrefsUtil.getString("history", getApplication());

        if (history != null) {
            historyLayout.setVisibility(View.VISIBLE);
            // substring drops the trailing comma before the split: "B,A," becomes "B,A" and then
            // ["B","A"].
            historyItems = history.trim().substring(0, history.length() - 1).split(",");
            final List<String> historyList = new ArrayList<>();
            for (int i = 0; i < historyItems.length; i++) {
                historyList.add(i, historyItems[i]);
            }
            // At most three entries are shown, the first three, which are the most recent since
            // saveHistory prepends.
            if (historyList.size() < 3) {
                historyAdapter = new ArrayAdapter<>(this,
                        R.layout.item_search_history, historyList);
            } else {
                historyAdapter = new ArrayAdapter<>(this,
                        R.layout.item_search_history, historyList.subList(0, 3));
            }
            historyGrid.setAdapter(historyAdapter);
            historyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Putting the entry into the search box changes its text, which reaches
                    // onQueryTextChange and runs the search.
                    searchView.setQuery(historyList.get(position), true);
                }
            });
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    public void bindClearHistory() {
        clearHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is removed, then the history is reloaded, so the panel hides at once.
                PrefsUtil.remove(getApplication(), "history");
                loadHistory();
            }
        });
    }

    /** 保存搜索历史 */
    public void saveHistory(String entry) {
        String text = entry.trim();
        String history = PrefsUtil.getString("history", getApplication());
        StringBuilder builder = new StringBuilder();
        if (history != null) {
            // split drops trailing empty strings, so "B,A," gives ["B","A"].
            String[] hisArrays = history.split(",");
            ArrayList<String> hisList;
            hisList = new ArrayList<>(Arrays.asList(hisArrays));
            if (hisList.size() > 0) {
                for (int i = 0; i < hisList.size(); i++) {
                    // Only the first equal entry is removed, then the entry goes to the front:
                    // saving "A" into "B,A," stores "A,B,".
                    if (text.equals(hisList.get(i))) {
                        hisList.remove(i);
                        break;
                    }
                }
                hisList.add(0, text);
            }

            // The list is not trimmed here, so the stored history keeps every distinct entry,
            // while loadHistory displays only three.
            if (hisList.size() > 0) {
                for (int i = 0; i < hisList.size(); i++) {
                    builder.append(hisList.get(i) + ",");
                }
                PrefsUtil.putString("history", builder.toString(), getApplication());
            }
        } else {
            // The first entry is stored as "A,", keeping the trailing comma that loadHistory
            // strips.
            text = text + ",";
            PrefsUtil.putString("history", "" + text, getApplication());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Mode 1111: AreaDetailActivity's pick is passed on to this screen's caller with the same
        // code 1101.
        if (requestCode == 1100 && resultCode == 1101) {
            City city = (City) data.getSerializableExtra("areaResult");
            Intent intent = new Intent();
            intent.putExtra("areaResult", city);
            setResult(1101, intent);
            finish();
        }
        // Mode 2222: the child's result intent is passed on unchanged with code 2202.
        if (requestCode == 2200 && resultCode == 2202) {
            setResult(2202, data);
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so any click here closes the screen.
        finish();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default; searching happens as the text
        // changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (!TextUtils.isEmpty(newText)) {
            if (fromNotification) {
                searchCities(newText);
            } else {
                searchAreas(newText);
            }
            historyLayout.setVisibility(View.GONE);
        } else {
            // Clearing the query brings back the main list and the history panel and hides the
            // results.
            placeList.setVisibility(View.VISIBLE);
            loadHistory();
            searchResultList.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume under the same name.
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
