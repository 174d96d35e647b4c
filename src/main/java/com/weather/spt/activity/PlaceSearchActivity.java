/*
 * Lets the user pick an area, either by browsing provinces or by typing part of an area name, and
 * returns the choice to the caller as a City under "areaResult" with result code 1101.
 * loadProvinces copies the province list on a worker thread and posts message 101. The main-thread
 * handler then runs showPlaces, which builds the province list and the history grid. Each text
 * change runs searchAreas, which rebuilds searchResults and posts 202 so that showSearchResults
 * shows them. Recent picks live in preferences under "history" as one comma-terminated string,
 * written by saveHistory and read by loadHistory. Browsing a province opens CityDetailActivity
 * with request 1100, and a 1101 reply from it is passed on unchanged.
 */
package com.weather.spt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.weather.spt.adapter.PlaceAdapter;
import com.weather.spt.adapter.SearchResultAdapter;
import com.weather.spt.bean.Area;
import com.weather.spt.bean.City;
import com.weather.spt.bean.Province;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.util.AreaNameUtil;
import com.weather.spt.view.DividerItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaceSearchActivity extends BaseActivity implements View.OnClickListener, SearchView.OnQueryTextListener {
    private PlaceAdapter placeAdapter;
    private RecyclerView placeList;
    private ImageView backButton;
    private RecyclerView searchResultList;
    private SearchResultAdapter searchResultAdapter;
    /**
     * Replaced by a new list on every search. Both the adapter built in showSearchResults and its
     * click listener read this field.
     */
    private List<Area> searchResults;
    /**
     * Written by the worker thread in loadProvinces and read on the main thread once message 101
     * arrives. It is null until then.
     */
    private List<Province> provinces;
    private SearchView searchView;
    private LinearLayout searchLayout;
    private LinearLayout listLayout;
    private GridView historyGrid;
    private LinearLayout historyLayout;
    private String[] historyArray;
    private ArrayAdapter historyAdapter;
    private TextView clearHistoryView;
    /**
     * Wraps the area chosen from the search results, so the caller receives the same City type
     * that the province path returns.
     */
    private City selectedCity;
    private final String pageTitle = "地区搜索页";

    private void initViews() {
        placeList = (RecyclerView) findViewById(R.id.place_recyclerView);
        placeList.setLayoutManager(new LinearLayoutManager(this));
        // 添加分隔线
        placeList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        searchResultList = (RecyclerView) findViewById(R.id.search_result);
        searchResultList.setLayoutManager(new LinearLayoutManager(this));
        // 添加分隔线
        searchResultList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        searchLayout = (LinearLayout) findViewById(R.id.search_linearlayout);
        listLayout = (LinearLayout) findViewById(R.id.ll_listview);
        historyGrid = (GridView) findViewById(R.id.gv_search_history);
        historyLayout = (LinearLayout) findViewById(R.id.ll_history);
        clearHistoryView = (TextView) findViewById(R.id.clear_history);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        searchView = (SearchView) findViewById(R.id.place_search);
        searchView.setOnQueryTextListener(this);
    }

    /**
     * The field is initialised while the activity is being built on the main thread, so the
     * handler is bound to the main looper. This lets loadProvinces post 101 from its worker thread
     * while the view work still runs on the UI thread.
     */
    private Handler handler = new Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 101) {
                showPlaces();
            }

            if (msg.what == 202) {
                showSearchResults();
            }
            // Returning false lets Handler.handleMessage run afterwards, and this class does not
            // override it.
            return false;
        }
    });

    /**
     * Rebuilds searchResults from scratch on every text change, matching area names by substring
     * across all provinces and cities. An empty keyword leaves the list empty and posts nothing.
     * Cities whose area list is null are skipped. Before loadProvinces has filled provinces, nothing
     * is found.
     */
    private void searchAreas(String keyword) {
        this.searchResults = new ArrayList<>();
        if (!TextUtils.isEmpty(keyword) && provinces != null) {
            for (int j = 0; j < provinces.size(); j++) {
                for (int i = 0; i < provinces.get(j).getCityList().size(); i++) {
                    if (provinces.get(j).getCityList().get(i).getAreaList() != null) {
                        for (int k = 0; k < provinces.get(j).getCityList().get(i).getAreaList().size(); k++) {
                            // The match is a case-sensitive substring test, so the keyword "ab"
                            // matches an area named "xaby" but not "xAby".
                            if (provinces.get(j).getCityList().get(i).getAreaList().get(k).getAreaName().contains(keyword)) {
                                searchResults.add(provinces.get(j).getCityList().get(i).getAreaList().get(k));
                                // One 202 message is posted for each match, so a keyword that
                                // matches five areas queues five identical redraws of the same
                                // list.
                                handler.sendEmptyMessage(202);
                            } else {
                                // A non-matching area hides both lists. The queued 202 messages
                                // run only after this loop returns, so any match still makes the
                                // result list visible in the end.
                                searchResultList.setVisibility(View.GONE);
                                listLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    private void showPlaces() {
        // History is shown alongside the province list once the provinces are ready.
        loadHistory();
        bindClearHistory();

        // Moves the home province (Guangdong) to the front so it is listed first. Removing it and
        // re-inserting it at index 0 shifts the entries before i down by one.
        for (int i = 0; i < provinces.size(); i++) {
            if (provinces.get(i).getProvinceId() == AreaNameUtil.HOME_PROVINCE) {
                Province homeProvince = provinces.get(i);
                provinces.remove(provinces.get(i));
                provinces.add(0, homeProvince);
            }
        }
        // The adapter receives the reordered list, so the click position below indexes the same
        // order the user sees.
        placeAdapter = new PlaceAdapter(this, provinces);
        placeList.setAdapter(placeAdapter);
        placeAdapter.setOnItemClickListener(new PlaceAdapter.PlaceItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(PlaceSearchActivity.this, CityDetailActivity.class);
                intent.setFlags(1111);
                intent.putExtra("province", provinces.get(position));
                // Request code 1100 is the one onActivityResult checks before passing a 1101 reply
                // on.
                startActivityForResult(intent, 1100);
            }
        });
    }

    private void loadProvinces() {
        Thread mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // A copy, as showPlaces reorders it and the other screens index the shared list.
                    provinces = new ArrayList<>(AreaNameUtil.getProvinces(PlaceSearchActivity.this));
                    if (provinces != null && provinces.size() > 0) {
                        handler.sendEmptyMessage(101);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }

    private void showSearchResults() {
        searchResultList.setVisibility(View.VISIBLE);
        // A fresh adapter is built over the current searchResults on every 202 message.
        searchResultAdapter = new SearchResultAdapter(this, searchResults);
        searchResultList.setAdapter(searchResultAdapter);
        listLayout.setVisibility(View.GONE);
        searchResultAdapter.setOnItemClickListener(new SearchResultAdapter.SearchItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Moves the chosen name to the front of the stored history before the screen
                // closes.
                saveHistory(searchResults.get(position).getAreaName());
                Intent intent = new Intent();
                selectedCity = new City();
                selectedCity.setArea(searchResults.get(position));
                intent.putExtra("areaResult", selectedCity);
                // Uses the same result code and extra key as the province path in
                // onActivityResult, so the caller handles both paths the same way.
                setResult(1101, intent);
                finish();
            }
        });
    }

    public void loadHistory() {
        // Returns null when nothing has been saved yet or the history has been cleared.
        String result = PrefsUtil.getString("history", getApplication());

        if (result != null) {
            historyLayout.setVisibility(View.VISIBLE);
            // 去除 result 中最后一个 ','
            String trimmed = result.trim().substring(0, result.length() - 1);

            // The final character, the comma that saveHistory always appends, has been dropped, so
            // "b,a," becomes "b,a" and splits into ["b", "a"].
            historyArray = trimmed.split(",");

            final List<String> historyList = new ArrayList<>();

            for (int i = 0; i < historyArray.length; i++) {
                historyList.add(i, historyArray[i]);
            }

            // At most three entries are shown. saveHistory stores the newest first, so with five
            // saved names the grid shows the three most recent.
            if (historyList.size() < 3) {
                historyAdapter = new ArrayAdapter(this,
                        R.layout.item_search_history, historyList);
            } else {
                historyAdapter = new ArrayAdapter(this,
                        R.layout.item_search_history,
                        historyList.subList(0, 3));
            }

            historyGrid.setAdapter(historyAdapter);
            historyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // Setting the query fires onQueryTextChange, which runs the search for the
                    // tapped entry.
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

                PrefsUtil.remove(PlaceSearchActivity.this.getApplication(), "history");

                // With the key removed, loadHistory reads null and hides the history section.
                loadHistory();
            }
        });
    }

    /**
     * Keeps history newest first and free of duplicates. For example, stored "a,b," plus a pick of
     * "b" becomes [a, b], then [a], then [b, a], and is saved as "b,a,".
     */
    public void saveHistory(String result) {

        String text = result.trim();

        String history = PrefsUtil.getString("history", getApplication());

        if (history != null) {

            // String.split drops trailing empty strings, so "a,b," yields exactly ["a", "b"].
            String[] histroyArray = history.split(",");

            ArrayList<String> storedWords = new ArrayList<>(
                    Arrays.asList(histroyArray));

            if (storedWords.size() > 0) {
                for (int i = 0; i < storedWords.size(); i++) {
                    if (text.equals(storedWords.get(i))) {
                        storedWords.remove(i);
                        break;
                    }
                }
                storedWords.add(0, text);
            }
            if (storedWords.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < storedWords.size(); i++) {
                    sb.append(storedWords.get(i) + ",");
                }

                PrefsUtil.putString("history", sb.toString(),
                        getApplication());
            }
        } else {
            // This is the first entry, written with the same trailing comma that loadHistory
            // strips.
            String entry = text + ",";

            PrefsUtil.putString("history", entry + "", getApplication());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a 1101 reply to request 1100 is passed on. Any other result leaves this screen
        // open.
        if (requestCode == 1100 && resultCode == 1101) {
            City city = (City) data.getSerializableExtra("areaResult");
            Intent intent = new Intent();
            intent.putExtra("areaResult", city);
            setResult(1101, intent);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_search);

        pageName = "placeSearch";

        initViews();
        // Runs after initViews, because the handler's showPlaces uses the views bound there.
        loadProvinces();
    }

    @Override
    public void onPause() {
        super.onPause();
        // pageTitle is the Umeng page label. Starting it in onResume and ending it in onPause
        // keeps each visit paired.
        MobclickAgent.onPageEnd(pageTitle);
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Non-empty text searches and hides history. Empty text brings back the province list and
        // history and hides the results.
        if (!TextUtils.isEmpty(newText)) {
            searchAreas(newText);
            historyLayout.setVisibility(View.GONE);
        } else {
            listLayout.setVisibility(View.VISIBLE);
            loadHistory();
            searchResultList.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling. Results are
        // already produced on every text change.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        searchView.clearFocus(); //防止搜索框自动获取焦点
        MobclickAgent.onPageStart(pageTitle);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads history each time the screen becomes visible, in addition to the reload in
        // showPlaces.
        loadHistory();
    }
}
