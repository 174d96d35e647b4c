/*
 * Runs the followed-places screen. Places from the launching intent are arranged into a grid of
 * home, school and other-city tiles with add placeholders, and weather is fetched one area at a
 * time before the grid is shown. The string field state decides how each WeatherPresenter callback
 * is applied: the initial cycle appends results in order, Add inserts a new other-city tile, and
 * update replaces a home or school tile. Results from the search, POI and child-edit screens
 * arrive in onActivityResult, which sets currentArea and state and then queries weather. A bound
 * CityManageService syncs adds and deletes with the server, and a StatusEvent on EventBus removes
 * the tile that onAreaSaved recorded.
 */
package com.weather.spt.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvevio.tingkeling.R;

import com.umeng.analytics.MobclickAgent;
import com.weather.spt.adapter.PlaceGridAdapter;
import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.api.WeatherPresenter;
import com.weather.spt.event.SchoolChangeEvent;
import com.weather.spt.event.StatusEvent;
import com.weather.spt.bean.ChildrenBean;
import com.weather.spt.bean.City;
import com.weather.spt.bean.TXPoiAddressBean;
import com.weather.spt.bean.WeatherBean;
import com.weather.spt.common.ActivityHelper;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.db.Area;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.Logger;
import com.weather.spt.util.PrefsUtil;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * The activity is its own click, tile-action and weather listener, so the callbacks below edit
 * areas, weathers and the adapter's items at matching indices.
 */
public class EditPlaceActivity extends BaseActivity
        implements View.OnClickListener,
        PlaceGridAdapter.OnPlaceActionListener,
        WeatherPresenter.WeatherCallback {
    /**
     * Page name passed to the analytics page start and end calls in onResume and onPause.
     */
    private final String pageTitle = "我的关注页";
    /**
     * Taken from the first raw intent entry and kept out of the grid; after that it is read only
     * by the duplicate check.
     */
    private Area selfArea; // area for self location
    private ImageView backButton, editButton, cornerArrow;

    private GridView placeGridView;
    private PlaceGridAdapter placeAdapter;
    /**
     * Grid model handed to PlaceGridAdapter; after arrangeAreas it holds home tiles, then school
     * tiles, then other-city tiles ending in one add placeholder.
     */
    private List<Area> areas; // areas passed in via the intent
    /**
     * Synchronized list filled during the fetch cycle in the same order as areas, so
     * weathers.get(i) belongs to areas.get(i).
     */
    private List<WeatherBean> weathers;
    private ProgressBar loadingProgress;
    private TextView usageGuideView;
    private TextView videoGuideView;

    private CityServiceConnection serviceConnection;
    private com.weather.spt.service.CityManageService.LocalBinder cityService;

    private WeatherPresenter weatherPresenter;
    /**
     * Index into areas of the next area to query in the cycle state; reaching areas.size() ends
     * the cycle.
     */
    private int fetchIndex;
    // area state
    private String state;
    private final String stateCycle = "Cycle"; // loop to fetch weather for all areas
    private final String stateAdd = "Add"; // operation for adding an area
    private final String stateUpdate = "update"; // operation for updating an area
    private final String stateDelete = "delete";
    /**
     * Toggled by the edit button and by a long press on any tile, and cleared by the back key.
     */
    private boolean editMode;
    /**
     * Area being added or updated; built or fetched in onActivityResult and read again when its
     * weather or cloud id arrives.
     */
    private Area currentArea;
    /**
     * Holds the weather of a logged-in add between the Add branch of onWeatherLoaded and
     * onCloudCityAdded.
     */
    private WeatherBean pendingWeather; // store weather temporarily
    /**
     * Index in areas recorded by onAreaSaved for a delete and used by onDeleteCityEvent; it is -1
     * until a delete is requested, and indexOf also yields -1 for an area not in the list.
     */
    private int deletePosition = -1; // tile of the area being deleted

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_edit);
        // Registered before initData so StatusEvent deliveries can reach onDeleteCityEvent;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        pageName = "editPlan";
        // initData must run first, because initViews hands areas to the adapter and starts the
        // first weather query.
        initData();
        initViews();
        ActivityHelper.addActivity(this);
    }

    /*
    * Layout according to following pattern:
    *   - 1. Cloud area(200)
    *   - 2. School areas(300), padded to two entries
    *   - 3. Local areas(0), followed by a placeholder for adding
    * The first raw entry is the self location (100) and is kept aside.
    */
    private List<Area> arrangeAreas(List<Area> rawList) {
        List<Area> results = new ArrayList<>();
        List<Area> areaCloud = new ArrayList<>();
        List<Area> areaFamily = new ArrayList<>();
        List<Area> areaLocal = new ArrayList<>();
        // Needs at least one raw entry. The first one is forced to the position type, so the loop
        // skips it along with any other position entries.
        selfArea = rawList.get(0);
        selfArea.setAreaType(Area.AREA_TYPE_POSITION);
        // An area whose type matches none of the three sections is dropped.
        for (Area area : rawList) {
            if (area.getAreaType() != Area.AREA_TYPE_POSITION) {
                if (area.getAreaType() == Area.AREA_TYPE_HOME) areaCloud.add(area);
                if (area.getAreaType() == Area.AREA_TYPE_SCHOOL) areaFamily.add(area);
                if (area.getAreaType() == Area.AREA_TYPE_OTHER_CITY) areaLocal.add(area);
            }
        }
        // Example: raw [self, home H, school S, other X] gives [H, S, school placeholder, X, add
        // placeholder]; raw [self] alone gives [home placeholder, school placeholder, school
        // placeholder, add placeholder].
        if (areaCloud.size() == 0) areaCloud.add(createPlaceholder(Area.AREA_TYPE_HOME));
        if (areaFamily.size() < 2) {
            // Pads the school section to two slots, so grid indices 1 and 2 are school tiles
            // whenever the home section has a single entry, which onWeatherLoaded and
            // onActivityResult rely on; more than two schools are kept as they are.
            int diff = 2 - areaFamily.size();
            for (int i = 0; i < diff; i++) areaFamily.add(createPlaceholder(Area.AREA_TYPE_SCHOOL));
        }
        // The other-city section always ends with an add placeholder, so later inserts go at
        // areas.size() - 1 to stay before it.
        areaLocal.add(createPlaceholder(Area.AREA_TYPE_OTHER_CITY));
        results.addAll(areaCloud);
        results.addAll(areaFamily);
        results.addAll(areaLocal);
        return results;
    }

    /**
     * Compares the picked city's numeric id with the self location's code as text, then with each
     * listed area's code parsed as an int. On a hit it shows a toast and returns true, so
     * onActivityResult drops the pick.
     */
    private boolean isDuplicateCity(City city) {
        if(("" + city.getArea().getAreaId()).equals(selfArea.getAreaCode())) {
            Toast.makeText(EditPlaceActivity.this, getString(R.string.add_city_repeat2), Toast.LENGTH_LONG).show();
            return true;
        } else {
            for(int i = 0; i < areas.size(); i++) {
                Area area = areas.get(i);
                boolean isDup = false;
                if (area != null) {
                    // Null and "Unknown" codes never match; a code that fails to parse is logged
                    // and counts as no match.
                    if(area.getAreaCode() != null && !area.getAreaCode().equals("Unknown")) {
                        try {
                            isDup = Integer.parseInt(area.getAreaCode()) == city.getArea().getAreaId();
                        } catch (Exception e) {
                            Logger.e("TAG", " format area is error ");
                        }
                    }
                    // Only real position and other-city tiles count; home and school tiles with
                    // the same code do not block the add.
                    if (area.getAreaType() == Area.AREA_TYPE_POSITION && !area.isPlaceholderArea() && isDup) {
                        Toast.makeText(EditPlaceActivity.this, getString(R.string.add_city_repeat2), Toast.LENGTH_LONG).show();
                        return true;
                    }

                    if (area.getAreaType() == Area.AREA_TYPE_OTHER_CITY && !area.isPlaceholderArea() && isDup) {
                        // The other-city message names the existing tile that already holds this
                        // city.
                        Toast.makeText(EditPlaceActivity.this, getString(R.string.add_city_repeat) + "  "
                                + areas.get(i).getName(), Toast.LENGTH_LONG).show();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Placeholders carry only a type and the placeholder flag; the click listener treats them as
     * add slots for that type.
     */
    private Area createPlaceholder(int areaType) {
        Area ret = new Area();
        ret.setPlaceholderArea(true);
        ret.setAreaType(areaType);
        return ret;
    }

    private void initData() {
        Intent intent = getIntent();
        Intent serviceIntent = new Intent(this, com.weather.spt.service.CityManageService.class);
        serviceConnection = new CityServiceConnection();
        // Binding is asynchronous, so cityService stays null until onServiceConnected runs.
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        weatherPresenter = new WeatherPresenter(this, getApplication());
        // The caller must supply a List<Area> under cityData with at least one entry, since
        // arrangeAreas reads index 0.
        areas = arrangeAreas((List<Area>) intent.getSerializableExtra("cityData"));

        weathers = Collections.synchronizedList(new ArrayList<WeatherBean>());
        fetchIndex = 0;
        state = stateCycle; // initially loop to get the areas
    }

    private void initViews() {
        loadingProgress = (ProgressBar) findViewById(R.id.loading_city_progressbar);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        editButton = (ImageView) findViewById(R.id.edit);
        editButton.setOnClickListener(this);
        cornerArrow = (ImageView) findViewById(R.id.city_corner_mark);
        usageGuideView = (TextView) findViewById(R.id.sygl);
        usageGuideView.setOnClickListener(this);
        videoGuideView = (TextView) findViewById(R.id.spzy);
        videoGuideView.setOnClickListener(this);
        placeGridView = (GridView) findViewById(R.id.place_gridview);
        placeAdapter = new PlaceGridAdapter(this, areas, this);
        placeGridView.setAdapter(placeAdapter);
        placeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int offset = 0;
                Area area = areas.get(position);

                if (area.isPlaceholderArea()) { // placeholder: add an area
                    // Every add flow needs the network; an offline tap only shows a toast.
                    if (!DeviceUtils.isNetworkAvailable(EditPlaceActivity.this)) {
                        Toast.makeText(EditPlaceActivity.this, "请连接到网络", Toast.LENGTH_SHORT).show();
                    } else {
                        if (area.getAreaType() == Area.AREA_TYPE_HOME) { // 云区域
                            // Home and school slots need a logged-in user; otherwise the login
                            // screen opens instead and nothing is added.
                            if(!PrefsUtil.getBoolean("isLogin", false, getApplication())) {
                                startActivity(new Intent(EditPlaceActivity.this, LoginActivity.class));
                            } else {
                                Intent intent = new Intent(getActivity(), TXPoiKeywordSearchActivity.class);
                                // Request 1102 brings back a POI address, which onActivityResult
                                // turns into the home tile.
                                intent.putExtra("areaType", 200); // 云区域
                                intent.putExtra("operType", 1105); // 判断Add操作,还是Update操作
                                startActivityForResult(intent, 1102);
                            }

                        } else if (area.getAreaType() == Area.AREA_TYPE_SCHOOL) { // 学校区域
                            if(!PrefsUtil.getBoolean("isLogin", false, getApplication())) {
                                startActivity(new Intent(EditPlaceActivity.this, LoginActivity.class));
                            } else {
                                int tmpPosition = position;
                                // Routes a tap on the second school placeholder to slot 1 when
                                // slot 1 is also empty, so schools fill in order: with [home,
                                // placeholder, placeholder] a tap on index 2 sends chlidNo 1.
                                if(position == 2 && areas.get(position - 1).isPlaceholderArea()) { // 如果学校区域为二, 则设置学校位置
                                    tmpPosition = position - 1;
                                }
                                Intent intent = new Intent(getActivity(), ChildEditActivity.class);
                                intent.putExtra("areaType", Area.AREA_TYPE_SCHOOL);
                                intent.putExtra("operType", 1105);
                                intent.putExtra("chlidNo", tmpPosition); // 第几个学校
                                startActivityForResult(intent, 1103);
                            }
                        } else if (area.getAreaType() == Area.AREA_TYPE_OTHER_CITY) { // 本地区域
                            // Request 1100 with result code 1101 carries the picked City back to
                            // onActivityResult.
                            Intent intent = new Intent(EditPlaceActivity.this, PlaceSearchActivity.class);
                            startActivityForResult(intent, 1100);
                        }

                    }
                } else { // select area
                    if (!editMode) { // add offset account for placeholder areas
                        // Counts placeholders up to and including the tapped tile to turn a grid
                        // index into an index among real areas, and the +1 leaves room for the
                        // self-location entry removed by arrangeAreas. Example: [home placeholder,
                        // S, school placeholder, X, add placeholder] tapping X at 3 gives offset 2
                        // and selectCityView 3 - 2 + 1 = 2.
                        for (int i = 0; i <= position; i++) {
                            offset = (areas.get(i).isPlaceholderArea()) ? offset + 1 : offset;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("selectCityView", (position - offset + 1));
                        setResult(RESULT_OK, intent);
                        EditPlaceActivity.this.finish();
                    } else if (area.getAreaType() == Area.AREA_TYPE_SCHOOL) { // edit mode: edit or delete this school's child
                        Intent intent = new Intent(getActivity(), ChildEditActivity.class);
                        intent.putExtra("areaType", Area.AREA_TYPE_SCHOOL);
                        // onActivityResult treats a returned operType of 1107 as removing this
                        // school and any other value as a child to apply.
                        intent.putExtra("operType", 1106);
                        intent.putExtra("chlidNo", position);
                        startActivityForResult(intent, 1103);
                    }
                }
            }
        });
        placeGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles edit mode the same way the edit button does; returning true consumes the
                // long press, so no item click follows.
                if (editMode) {
                    editMode = false;
                    editButton.setBackgroundResource(R.mipmap.ic_edit_white_24dp);
                } else {
                    editMode = true;
                    editButton.setBackgroundResource(R.mipmap.ic_done_white_24dp);
                }
                placeAdapter.setEditMode(editMode);
                return true;
            }
        });

        // Starts the fetch cycle at index 0; each onWeatherLoaded in the cycle state queries the
        // next area.
        weatherPresenter.queryWeather(areas.get(fetchIndex));
    }

    @Override
    public void onCycleStart() {
        // Hides the grid while loading. In the cycle state it also feeds an empty result for a
        // placeholder, which appends a blank WeatherBean and advances fetchIndex the same way a
        // real result would.
        showContent(false);
        if(state.equals("Cycle")) {
            WeatherBean weatherBean = new WeatherBean();
            Area area = new Area();
            area.setPlaceholderArea(true);
            onWeatherLoaded(area, weatherBean);
        }
    }

    /**
     * Finishes a logged-in add once a cloud id is known: pendingWeather and currentArea go in at
     * the same index before the trailing placeholder, the id is stored on the area, and
     * onAreaSaved posts the area on EventBus.
     */
    public void onCloudCityAdded(int cloudId) {
        // Computed before areas.add, so weathers, the adapter and areas share one index; with 5
        // tiles the new one lands at 4 and the placeholder moves to 5.
        int cloudIndex = areas.size() - 1; // just before the trailing placeholder
        weathers.add(cloudIndex, pendingWeather);
        placeAdapter.addItem(cloudIndex, pendingWeather);
        currentArea.setCid(cloudId);
        areas.add(cloudIndex, currentArea);
        onAreaSaved(currentArea, "AddForLocal");
        showContent(true);
    }

    @Override
    public void onWeatherLoaded(Area area, WeatherBean weatherData) {
        if(state.equals(stateCycle)) { // initial loading of areas
            weathers.add(weatherData);
            fetchIndex++;
            if(areas.size() > fetchIndex) {
                weatherPresenter.queryWeather(areas.get(fetchIndex));
            } else {
                // The adapter receives the weathers only after the last area answers, and then
                // state moves to Add for later picks.
                placeAdapter.setWeathers(weathers);
                showContent(true);
                state = stateAdd;
            }
        } else if(state.equals(stateAdd)) { // add local area
            // Only the first row is inspected. A null sk_s value means no usable data, so the add
            // is dropped and the grid is shown again.
            WeatherBean.RowsBean rawData = weatherData.getRows().get(0);
            if(rawData.getSk_s() != null) { // add only if api data is available for the area
                pendingWeather = weatherData;
                // When logged in, the area is sent to the server and no tile is inserted here,
                // since onCloudCityAdded does that; otherwise the tile is inserted locally right
                // away.
                if(cityService.isLoggedIn()) { // server sync
                    try {
                        cityService.addCity(currentArea.getAreaCode());
                    } catch (JSONException e) {
                        Toast.makeText(getApplication(), getResources().getText(R.string.cloud_add_error), Toast.LENGTH_LONG).show();
                        showContent(true);
                        e.printStackTrace();
                    }
                } else { // local sync
                    // Inserts before the trailing add placeholder.
                    int position = areas.size() - 1;
                    placeAdapter.addItem(position, weatherData);
                    areas.add(position, currentArea);
                    onAreaSaved(currentArea, "AddForLocal");
                    showContent(true);
                }
            } else {
                showContent(true);
            }
        } else if(state.equals(stateUpdate)) { // update area from cloud/school selection
            // Home results replace grid index 0, which holds the home tile when the home section
            // has one entry.
            if (area.getAreaType() == Area.AREA_TYPE_HOME) {
                areas.set(0, area);
                weathers.set(0, weatherData);
                placeAdapter.updateItem(0, weatherData);
                showContent(true);
            } else if(area.getAreaType() == Area.AREA_TYPE_SCHOOL) {
                // childIndex, set by onActivityResult, picks the slot: 1 maps to index 1, and
                // every other value to index 2.
                int index = (childIndex == 1) ? 1 : 2;
                areas.set(index, area);
                weathers.set(index, weatherData);
                placeAdapter.updateItem(index, weatherData);
                placeAdapter.notifyDataSetChanged();
                showContent(true);
            }
        }
    }

    @Override
    public void onAreaSaved(Area area, String operType) {
        if(operType.equals("AddForLocal")) {
            area.setSetting("AddForLocal");
        } else {
            // Recorded before the delete request, so onDeleteCityEvent knows which tile to remove
            // when a success status arrives.
            deletePosition = areas.indexOf(area);
            try {
                cityService.deleteCity(area.getCid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        EventBus.getDefault().post(area);
    }

    @Override
    public void onWeatherError(Area area, Throwable e) {
        showContent(true);
        // In the cycle and update states an empty result is substituted so the cycle moves on to
        // the next area instead of stopping; in the Add state the pick is simply dropped.
        if(state.equals(stateCycle) || state.equals(stateUpdate)) {
            WeatherBean weatherBean = new WeatherBean();
            onWeatherLoaded(area, weatherBean);
        }
        // Only timeouts get a network toast; other errors show nothing beyond the grid.
        if(e instanceof SocketTimeoutException) {
            Toast.makeText(getApplication(), getResources().getText(R.string.net_error_tip), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Swaps the progress bar and the grid: false whenever a query starts, true when a result is
     * applied or dropped.
     */
    public void showContent(boolean show) {
        if(show) {
            loadingProgress.setVisibility(View.GONE);
            placeGridView.setVisibility(View.VISIBLE);
        } else {
            loadingProgress.setVisibility(View.VISIBLE);
            placeGridView.setVisibility(View.GONE);
        }
    }

    /**
     * School slot number from the last child-edit result; it defaults to 1 when the extra is
     * absent.
     */
    int childIndex;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Local city pick: duplicates are rejected with a toast, and offline picks are dropped
        // without a message.
        if(requestCode == 1100 && resultCode == 1101) {
            state = stateAdd;
            City city = (City) data.getSerializableExtra("areaResult");
            if(isDuplicateCity(city)) return; // ignore if city repeated
            if(DeviceUtils.isNetworkAvailable(this)) { // adding only works online
                showContent(false);
                currentArea = new Area();
                currentArea.setName(city.getArea().getAreaName());
                // The area code is the city's numeric id as text, which isDuplicateCity parses
                // back to compare.
                currentArea.setAreaCode(String.valueOf(city.getArea().getAreaId()));
                currentArea.setAreaType(Area.AREA_TYPE_OTHER_CITY); // 本地区域
                weatherPresenter.queryWeather(currentArea);
            }
        } else if(requestCode == 1102 && resultCode == RESULT_OK) {
            // Replaces the home tile from a POI address; the grid stays visible if no address came
            // back.
            state = stateUpdate;
            TXPoiAddressBean poiAddress = (TXPoiAddressBean) data.getSerializableExtra("address");
            if(poiAddress != null) {
                showContent(false);
                currentArea = new Area();
                currentArea.setPlaceholderArea(false);
                currentArea.setName(poiAddress.getTitle());
                currentArea.setAreaCode(poiAddress.getAdcode());
                currentArea.setLng(poiAddress.getLongitude());
                currentArea.setLat(poiAddress.getLatitude());
                currentArea.setAreaType(Area.AREA_TYPE_HOME); // cloud area
                weatherPresenter.queryWeather(currentArea);
            }
            // SchoolChangeEvent (MainActivity rebuilds its home and school pages) is posted even when
            // no address came back.
            EventBus.getDefault().post(new SchoolChangeEvent());
        } else if(requestCode == 1103 && resultCode == RESULT_OK) {

            int operType =  data.getIntExtra("operType", -1);
            // 1107 clears a school slot, which becomes a placeholder with an empty WeatherBean.
            if(operType == 1107) {
                WeatherBean weatherBean = new WeatherBean();
                Area area = new Area();
                area.setPlaceholderArea(true);
                area.setAreaType(Area.AREA_TYPE_SCHOOL);
                childIndex = data.getIntExtra("chlidNo", 1);
                int index = (childIndex == 1) ? 1 : 2;
                // Keeps filled schools first: clearing slot 1 while slot 2 holds a school moves
                // that school and its weather to slot 1 and clears slot 2. Example: [H, S1, S2]
                // with chlidNo 1 gives [H, S2, placeholder].
                if(index == 1 && !areas.get(2).isPlaceholderArea()) {
                    Area movedArea = areas.get(2);
                    WeatherBean movedWeather = weathers.get(2);
                    areas.set(1, movedArea);
                    weathers.set(1, movedWeather);
                    placeAdapter.updateItem(1, movedWeather);

                    areas.set(2,area);
                    weathers.set(2,weatherBean);
                    placeAdapter.updateItem(2, weatherBean);
                } else {
                    areas.set(index, area);
                    weathers.set(index, weatherBean);
                    placeAdapter.updateItem(index, weatherBean);
                }

                placeAdapter.notifyDataSetChanged();
                showContent(true);
                EventBus.getDefault().post(new SchoolChangeEvent());
            } else {
                state = stateUpdate;
                ChildrenBean childrenBean = (ChildrenBean) data.getSerializableExtra("child");
                childIndex = data.getIntExtra("chlidNo", 1);
                if (childrenBean != null) {
                    showContent(false);
                    // Edits the existing tile object in place, so the area in the grid already has
                    // the new fields before its weather returns.
                    currentArea = areas.get(childIndex);
                    currentArea.setPlaceholderArea(false);
                    currentArea.setName(childrenBean.getChild_school());
                    currentArea.setAreaCode(childrenBean.getSchool_areacode());
                    // school_lnglat is read as longitude and latitude separated by a comma; a
                    // value without a comma throws ArrayIndexOutOfBoundsException.
                    currentArea.setLng(childrenBean.getSchool_lnglat().split(",")[0]);
                    currentArea.setLat(childrenBean.getSchool_lnglat().split(",")[1]);
                    currentArea.setAreaType(Area.AREA_TYPE_SCHOOL); // school
                    weatherPresenter.queryWeather(currentArea);
                }
                EventBus.getDefault().post(new SchoolChangeEvent());
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Edit toggles mode and icon in step with the long-press handler; both guide links open
        // the same web view with their own title and URL.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.edit:
                if (editMode) {
                    editMode = false;
                    v.setBackgroundResource(R.mipmap.ic_edit_white_24dp);
                } else {
                    editMode = true;
                    v.setBackgroundResource(R.mipmap.ic_done_white_24dp);
                }
                placeAdapter.setEditMode(editMode);
                break;
            case R.id.sygl:
                intent = new Intent(this,CommWebViewActivity.class);
                intent.putExtra("title", "使用攻略");
                intent.putExtra("url", UrlConstants.USAGE_GUIDE_URL);
                startActivity(intent);
                break;
            case R.id.spzy:
                intent = new Intent(this,CommWebViewActivity.class);
                intent.putExtra("title", "视频指引");
                intent.putExtra("url", UrlConstants.VIDEO_GUIDE_URL);
                startActivity(intent);
                break;
            default:
        }
    }

    /**
     * Delivered on the main thread, so the adapter change runs on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteCityEvent(StatusEvent event) {
        // The event tells how the delete went; the tile is the one handed to onAreaSaved.
        if (event.getStatus() == 0) placeAdapter.removeItem(deletePosition);
    }

    /**
     * Once connected, it hands this activity to the service binder so the service can call back
     * into it; disconnection clears cityService.
     */
    public class CityServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            cityService = (com.weather.spt.service.CityManageService.LocalBinder) iBinder;
            cityService.setEditActivity(EditPlaceActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            cityService = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing state makes any late weather result match no branch in onWeatherLoaded, so no
        // tile is changed after teardown starts.
        state = "";
        weatherPresenter.cancel();
        // Drops the service's reference to this activity before unbinding.
        if(cityService != null) cityService.setEditActivity(null);
        unbindService(serviceConnection);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press in edit mode only leaves edit mode; repeated presses, and presses
        // outside edit mode, fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && editMode ) {
            editMode = false;
            editButton.setBackgroundResource(R.mipmap.ic_edit_white_24dp);
            placeAdapter.setEditMode(editMode);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page end and start calls use the same pageTitle, so each visit is reported as a
        // pair.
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
