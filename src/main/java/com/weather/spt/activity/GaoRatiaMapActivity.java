/*
 * Shows radar imagery on an AMap map in one of three modes picked by the launching intent's
 * action: a six-frame animation with a time bar and play toggle, one ground overlay over a wide
 * area, or a six-frame animation that starts by itself. onCreate builds the views and map, then
 * loadIntentData sets the camera and bounds and starts the image downloads. Each download callback
 * fills the shared frames array and bumps loadedCount, and the sixth arrival starts frameRunnable,
 * which swaps the overlay image every two seconds through the shared handler. onDestroy cancels
 * the loop and nulls frames so late downloads are dropped.
 */
package com.weather.spt.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.weather.spt.bean.WeatherBean;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.util.Logger;
import com.weather.spt.view.MapViewLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GaoRatiaMapActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, AMapLocationListener,
    LocationSource, MapViewLayout.InterceptListener {
  private ImageView backButton;
  private CheckBox playCheckBox;
  private MapView mapView;
  private AMap aMap;
  /**
   * Geographic rectangle every overlay covers; it is set in loadIntentData before any overlay is
   * added.
   */
  private LatLngBounds bounds;
  private MapViewLayout contentLayout;
  private LocationSource.OnLocationChangedListener locationListener;
  private AMapLocationClient locationClient;
  private AMapLocationClientOption locationOption;
  private ImageLoader imageLoader;
  private String actionCode;
  /**
   * True only for action "12111", and returned by canIntercept.
   */
  private boolean historyMode;
  /**
   * Six slots filled by the download callbacks; a null value makes later callbacks return early.
   */
  private Bitmap[] frames;
  /**
   * Six labels whose indexes match the frames indexes, so the label at i describes frame i.
   */
  private TextView[] timeTexts;
  private LinearLayout timeBar;
  /**
   * Count of finished downloads, shared by all callbacks of one screen; it is read before it is
   * incremented.
   */
  private int loadedCount = 0;

  /**
   * Runs frameRunnable both for the first post and for every two-second repost.
   */
  private Handler handler = new Handler();
  private final String pageTitle = "雷达图页";


  /**
   * Must run before loadIntentData, which uses aMap, timeBar and playCheckBox.
   */
  private void initViews(Bundle savedInstanceState) {
    setContentView(R.layout.activity_gao_ratia_map);
    contentLayout = (MapViewLayout) findViewById(R.id.content_layout);
    //获取地图控件引用
    mapView = (MapView) findViewById(R.id.map);
    //在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，创建地图
    if (mapView != null) {
      mapView.onCreate(savedInstanceState);
    }
    //初始化地图控制器对象
    if (aMap == null) {
      aMap = mapView.getMap();
      UiSettings settings = aMap.getUiSettings();
      settings.setRotateGesturesEnabled(false);
      settings.setZoomControlsEnabled(false);

      // With this as the location source, enabling the my-location layer makes the map call
      // activate.
      aMap.setLocationSource(this);// 设置定位监听
      aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
      // 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
      aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    }
    contentLayout.setInterceptListener(this);
    backButton = (ImageView) findViewById(R.id.back);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    timeBar = (LinearLayout) findViewById(R.id.time_bar);
    // Fixed at six to match the six frames the animation cycles through.
    timeTexts = new TextView[6];
    timeTexts[0] = (TextView) findViewById(R.id.ratai_timebar_text1);
    timeTexts[1] = (TextView) findViewById(R.id.ratai_timebar_text2);
    timeTexts[2] = (TextView) findViewById(R.id.ratai_timebar_text3);
    timeTexts[3] = (TextView) findViewById(R.id.ratai_timebar_text4);
    timeTexts[4] = (TextView) findViewById(R.id.ratai_timebar_text5);
    timeTexts[5] = (TextView) findViewById(R.id.ratai_timebar_text6);
    playCheckBox = (CheckBox) findViewById(R.id.play_state);
  }

  /**
   * Marks the label of the frame being shown: dark grey background with white text, the reverse of
   * unhighlight.
   */
  private void highlight(TextView textView) {
    textView.setBackgroundColor(Color.argb(0xff, 0x5b, 0x5b, 0x5b));
    textView.setTextColor(Color.WHITE);
  }

  private void unhighlight(TextView textView) {
    textView.setBackgroundColor(Color.WHITE);
    textView.setTextColor(Color.argb(0xff, 0x5b, 0x5b, 0x5b));
  }

  private void loadIntentData() {
    Intent intent = getIntent();
    imageLoader = ImageLoader.getInstance();
    actionCode = "12130";

    // getAction must be non-null here, or equals throws a NullPointerException.
    if (intent.getAction().equals("12130")) {
      // 雷达记录,cappi
      historyMode = false;
      timeBar.setVisibility(View.VISIBLE);
      aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.73475, 114.2718), 6));
      // The builder keeps the extremes of the points, so the bounds span latitude 19.20 to 25.90
      // and longitude 108.50 to 120.10.
      bounds = new LatLngBounds.Builder()
          .include(new LatLng(25.902085, 108.499904))
          .include(new LatLng(19.202085, 120.100100))
          .build();

      frames = new Bitmap[6];
      final List<WeatherBean.RowsBean.CappiBean> cappiList = (List<WeatherBean.RowsBean.CappiBean>) intent.getSerializableExtra("cappiList");

      if (cappiList != null) {
        // Reversed in place so the list's last item becomes frame 0, e.g. [A..F] is shown as F, E,
        // …, A.
        Collections.reverse(cappiList);
        // Callbacks can finish in any order, so each URL maps back to its list slot; a repeated
        // URL keeps only its last index.
        final Map<String, Integer> urlIndex = new HashMap<>();

        for (int i = 0; i < cappiList.size(); i++) {
          WeatherBean.RowsBean.CappiBean cappi = cappiList.get(i);
          urlIndex.put(cappi.getUrl(), i);

          imageLoader.loadImage(cappi.getUrl(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
              super.onLoadingComplete(imageUri, view, loadedImage);
              // An image that arrives after the screen is closed is dropped.
              if (frames == null) {
                return;
              }
              int index = urlIndex.get(imageUri);
              timeTexts[index].setText(cappiList.get(index).getDt());
              frames[index] = loadedImage;
              Logger.debug("GaoRatiaMapActivity", "onLoadingComplete: " + imageUri + "--"
                  + cappiList.get(index).getDt() + "--" + cappiList.get(index).getUrl());
              // The check comes before the increment, so it fires on the sixth completion (count
              // 5). A list with fewer than six items never enables playback. Setting the listener
              // before setChecked(true) makes that call reach onCheckedChanged and post the first
              // frame.
              if (loadedCount == 5) {
                playCheckBox.setOnCheckedChangeListener(GaoRatiaMapActivity.this);
                playCheckBox.setEnabled(true);
                playCheckBox.setChecked(true);
              }
              loadedCount++;
            }
          });
        }
      }
    } else if (intent.getAction().equals("12111")) {
      // 历史记录页
      historyMode = true;
      // No frames array is made here, so this mode never feeds the animation.
      timeBar.setVisibility(View.INVISIBLE);
      aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.472195, 119.256060), 4));
      // Spans latitude 6.60 to 49.65 and longitude 73.29 to 165.22.
      bounds = new LatLngBounds.Builder()
          .include(new LatLng(49.649160, 73.28926))
          .include(new LatLng(6.595230, 165.222850))
          .build();
      addRadarOverlay();
    } else {
      // 实时页面
      timeBar.setVisibility(View.VISIBLE);
      aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.73475, 114.2718), 6));
      bounds = new LatLngBounds.Builder()
          .include(new LatLng(25.902085, 108.499904))
          .include(new LatLng(19.202085, 120.100100))
          .build();
      // Frames here are stored in arrival order (slot = loadedCount), not in list order, and no
      // labels are set.
      frames = new Bitmap[6];
      List<WeatherBean.RowsBean.CappiBean> cappiList = (List<WeatherBean.RowsBean.CappiBean>) intent.getSerializableExtra("cappiList");
      if (cappiList != null) {
        for (WeatherBean.RowsBean.CappiBean cappi : cappiList) {
          imageLoader.loadImage(cappi.getUrl(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
              super.onLoadingComplete(imageUri, view, loadedImage);
              if (frames == null) {
                return;
              }
              frames[loadedCount] = loadedImage;
              // On the sixth completion the loop starts after 2000 ms without the play toggle.
              if (loadedCount == 5) {
                handler.postDelayed(frameRunnable, 2000);
              }
              loadedCount++;
            }
          });
        }
      }
    }
  }

  /**
   * Adds one overlay with a centred anchor and 10% transparency that spans bounds; no image is set
   * on it here.
   */
  private void addRadarOverlay() {
    GroundOverlayOptions options = new GroundOverlayOptions()
        .anchor(0.5f, 0.5f)
        .transparency(0.1f)
        .positionFromBounds(bounds);
    aMap.addGroundOverlay(options);
  }


  /**
   * The offset reported to MapViewLayout is the map's zoom level, so it sits on the same scale as
   * getMaxOffset's 5 and onIntercept's zoomTo(5).
   */
  @Override
  public float getTopOffset() {
    return aMap.getCameraPosition().zoom;
  }

  @Override
  public void onIntercept() {
    aMap.moveCamera(CameraUpdateFactory.zoomTo(5));
  }

  @Override
  public float getMaxOffset() {
    return 5;
  }

  /**
   * Only the history mode, action "12111", lets the layout intercept.
   */
  @Override
  public boolean canIntercept() {
    return historyMode;
  }


  /**
   * 定位激活
   */
  @Override
  public void activate(LocationSource.OnLocationChangedListener listener) {
    // The client is built only once; later calls just replace the listener. setOnceLocationLatest
    // asks for a single fix, which arrives in onLocationChanged.
    locationListener = listener;
    if (locationClient == null) {
      locationClient = new AMapLocationClient(this);
      locationOption = new AMapLocationClientOption();
      //设置定位监听
      locationClient.setLocationListener(this);
      //设置为高精度定位模式
      locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
      //设置定位参数
      locationOption.setOnceLocationLatest(true);
      locationClient.setLocationOption(locationOption);
      locationClient.startLocation();
    }
  }

  @Override
  public void deactivate() {
    // The client is destroyed and nulled, so the next activate builds a fresh one.
    locationListener = null;
    if (locationClient != null) {
      locationClient.stopLocation();
      locationClient.onDestroy();
    }
    locationClient = null;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Checking posts a frame at once; unchecking removes the pending repost. frameIndex lives in
    // the runnable, so play resumes at the next frame.
    if (isChecked) {
      handler.post(frameRunnable);
    } else {
      handler.removeCallbacks(frameRunnable);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    pageName = "gaoRatiaMap";
    // Views and the map must exist before loadIntentData moves the camera and shows the time bar.
    initViews(savedInstanceState);
    loadIntentData();
  }

  @Override
  protected void onDestroy() {
    // Cancelling the loop first and nulling frames stops any pending frame or late download from
    // using the array.
    handler.removeCallbacks(frameRunnable);
    frames = null;
    if (locationClient != null) {
      locationClient.onDestroy();
    }
    super.onDestroy();
    mapView.onDestroy();
  }

  /**
   * 定位结果回调函数
   */
  @Override
  public void onLocationChanged(AMapLocation amapLocation) {
    if (locationListener != null && amapLocation != null) {
      // An error code of 0 means the fix succeeded, and it is handed to the map's location layer;
      // other codes are only logged.
      if (amapLocation != null && amapLocation.getErrorCode() == 0) {
        locationListener.onLocationChanged(amapLocation);
      } else {
        String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
        Logger.error("AmapErr", errText);
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    mapView.onPause();
    MobclickAgent.onPageEnd("雷达图页");
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The MapView needs the activity's lifecycle calls forwarded, here resume and pause, which
    // come paired with the analytics page timing.
    mapView.onResume();
    MobclickAgent.onPageStart("雷达图页");
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The map's state saved here is given back to mapView.onCreate in initViews when the activity
    // is recreated.
    mapView.onSaveInstanceState(outState);
  }

  /**
   * Swaps the overlay image to the current frame, moves the highlight to its label, advances the
   * index and reposts itself every 2000 ms until removeCallbacks.
   */
  Runnable frameRunnable = new Runnable() {
    public int frameIndex = 0;
    GroundOverlay overlay;

    @Override
    public void run() {
      // The overlay is created on the first run only, and later runs just replace its image.
      if (overlay == null) {
        overlay = aMap.addGroundOverlay(new GroundOverlayOptions()
            .anchor(0.5f, 0.5f)
            .transparency(0.1f)
            .positionFromBounds(bounds));
      }
      overlay.setImage(BitmapDescriptorFactory.fromBitmap(frames[frameIndex]));

      // Every label is cleared first so that only the current frame's label stays highlighted.
      for (TextView timeText : timeTexts) {
        unhighlight(timeText);
      }
      highlight(timeTexts[frameIndex]);

      frameIndex++;
      // The index wraps from 5 back to 0: the sequence goes 0,1,2,3,4,5,0,…
      if (frameIndex > 5) {
        frameIndex = 0;
      }
      handler.postDelayed(frameRunnable, 2000);
    }
  };
}
