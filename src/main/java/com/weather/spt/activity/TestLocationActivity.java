/*
 * Compares two location sources side by side: the Tencent location SDK and the platform
 * LocationManager. onCreate builds a Tencent request and picks a system provider. Each press of
 * the locate button removes both listeners and registers them again. Each source writes its latest
 * fix into its own TextView, and both listeners are removed in onDestroy.
 */
package com.weather.spt.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvevio.tingkeling.R;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.weather.spt.common.BaseActivity;

import java.util.List;

public class TestLocationActivity extends BaseActivity implements LocationListener, View.OnClickListener, TencentLocationListener {

    private LocationManager sysLocationManager;
    private TencentLocationManager tencentManager;
    private Button locateButton;
    private TextView gpsText, sysText;
    /**
     * Built once in onCreate with level 3 and a 5000 ms interval, then reused on every button
     * press.
     */
    private TencentLocationRequest tencentRequest;
    /**
     * GPS or network provider chosen in onCreate; it stays null when neither is enabled, and then
     * the button starts only Tencent updates.
     */
    private String sysProvider;

    @Override
    @SuppressLint("MissingPermission")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_location:
                // Removing both listeners first keeps repeated presses from stacking duplicate
                // registrations.
                tencentManager.removeUpdates(TestLocationActivity.this);
                sysLocationManager.removeUpdates(TestLocationActivity.this);
                // Callbacks are delivered on the main looper, so the Tencent handler can update
                // its TextView directly.
                tencentManager.requestLocationUpdates(tencentRequest,
                        TestLocationActivity.this, getMainLooper());
                // 设置系统定位监听
                if (sysProvider != null) {
                    // Zero minimum time and distance ask for every update the provider produces.
                    sysLocationManager.requestLocationUpdates(sysProvider, 0L, 0.0F, TestLocationActivity.this);
                }
                break;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_location);
        locateButton = (Button) findViewById(R.id.btn_location);
        gpsText = (TextView) findViewById(R.id.text_location);
        sysText = (TextView) findViewById(R.id.text_location_sys);
        locateButton.setOnClickListener(this);
        // The request level and interval apply to every Tencent registration made from the button.
        tencentRequest = TencentLocationRequest.create()
                .setRequestLevel(3)
                .setInterval(5000);
        tencentManager = TencentLocationManager.getInstance(this);
        // 获取LocationManager
        sysLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //获取所有可用的地理位置提供器
        List<String> providers = sysLocationManager.getProviders(true);
        // GPS is preferred over network. When neither is enabled, a toast is shown and only the
        // Tencent fix is requested.
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            sysProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            sysProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            Toast.makeText(this, "请检查网络或GPS是否打开", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Both listeners are removed before super.onDestroy so neither source keeps delivering to
        // the finished activity.
        if (tencentManager != null) {
            tencentManager.removeUpdates(this);
        }
        if (sysLocationManager != null) {
            sysLocationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // The text is cleared first so each fix replaces the previous one rather than piling
            // up.
            sysText.setText("");
            sysText.append("\n---系统定位---\n");
            sysText.append("经度：" + String.valueOf(longitude) + "\n");
            sysText.append("纬度：" + String.valueOf(latitude) + "\n");
        }
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        // Only fixes with error 0 and a non-empty city code and street are shown; any other fix is
        // dropped without a message.
        if (tencentLocation != null && !TextUtils.isEmpty(tencentLocation.getCityCode())
                && !TextUtils.isEmpty(tencentLocation.getStreet()) && error == 0) {
            double latitude = tencentLocation.getLatitude();
            double longitude = tencentLocation.getLongitude();
            String code = tencentLocation.getCityCode();
            String city = tencentLocation.getCity();
            tencentLocation.getStreet();
            String streetNo = tencentLocation.getStreetNo();
            String address = tencentLocation.getAddress();
            String province = tencentLocation.getProvince();
            gpsText.setText("");
            gpsText.append("\n---腾讯定位---\n");
            gpsText.append("经度：" + String.valueOf(longitude) + "\n");
            gpsText.append("纬度：" + String.valueOf(latitude) + "\n");
            gpsText.append("code：" + code + "\n");
            gpsText.append("省份：" + province + "\n");
            gpsText.append("城市：" + city + "\n");
            gpsText.append("位置：" + streetNo + "\n");
            gpsText.append("地址：" + address + "\n");
        }
    }

    /**
     * The remaining callbacks exist to satisfy the listener interfaces and do nothing.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
    }
}
