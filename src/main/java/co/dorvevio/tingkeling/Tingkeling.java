/*
 * Application object that holds state shared across screens: the last location and coordinates, an
 * offer text, and a private preferences file with the push id, akey, latest version and tutorial
 * flag. SplashActivity feeds it the location, offer and push token. sendId posts device details
 * with that token and stores the akey from the reply, which getAkey later returns. The static
 * sInstance gives access to the object without a context once onCreate has run.
 */
package co.dorvevio.tingkeling;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.text.TextUtils;

import co.dorvevio.tingkeling.common.AppUtils;
import co.dorvevio.tingkeling.common.DeviceId;
import com.weather.spt.app.WeatherApplication;

import com.tencent.map.geolocation.TencentLocation;
import com.renvanix.libwnihttp.HttpListener.HttpResult;
import com.renvanix.libwnihttp.HttpListener.OnHttpTaskListener;
import com.renvanix.libwnihttp.HttpPostTask;

import org.json.JSONObject;

public class Tingkeling extends WeatherApplication {

	public static final String PREFERENCE_NAME = "_tingkeling_preferences";
	public static final String PREFERENCE_TENCENT_ID_KEY = "TENCENT_ID_KEY";
	public static final String PREFERENCE_AKEY_KEY = "TINGKELING_AKEY_KEY";
	public static final String PREFERENCE_APP_VER_KEY = "TINGKELING_APP_VER_KEY";
	public static final String PREFERENCE_TUTORIAL_KEY = "TINGKELING_TUTORIAL_KEY";
	
	/**
	 * Set in onCreate and cleared in onTerminate; getInstance returns null outside that span.
	 */
	private static Tingkeling sInstance = null;
	
	public static final double DEF_LAT = 23.108934;
	public static final double DEF_LON = 113.324704;
	
	private static DeviceId deviceId = null;
	private TencentLocation location = null;
	/**
	 * Static coordinates start at the defaults and change only when setLocation receives a fix
	 * with non-zero latitude and longitude. getLat and getLon return them.
	 */
	public static double lat = DEF_LAT;
	public static double lon = DEF_LON;
	
	public static final double ELAPSE  = 10000.0;
	
	private SharedPreferences preferences = null;
	
	private String mOffer = null;
	
	@Override
	public void onCreate(){
		super.onCreate();
		initPrefs();
		sInstance = this;
		// Needed by sendId, which posts its device id.
		deviceId = new DeviceId(this);
	}
	
	@Override
	public void onTerminate(){
		sInstance = null;
	}
	
	@Override
	public void onLowMemory(){
		super.onLowMemory();
	}
	
	@Override
	public void onTrimMemory(int level){
		super.onTrimMemory(level);
	}
	
	public TencentLocation getLocation() {
		return this.location;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public String getOffer() {
		// A null or empty offer falls back to the default_offer string resource.
		return TextUtils.isEmpty(mOffer) ? getString(R.string.default_offer) : mOffer;
	}
	
	public void setOffer(String value) {
		this.mOffer = value;
	}
	
	public double getDefLat() {
		return DEF_LAT;
	}

	public double getDefLon() {
		return DEF_LON;
	}

	public void setLocation (TencentLocation location){
		this.location = location;

		// A null or zero-coordinate location is still stored in location, but lat and lon keep
		// their previous values.
		if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
			lat = location.getLatitude();
			lon = location.getLongitude();
		}
	}
	
	private void initPrefs(){
		if (preferences == null)
			preferences = getSharedPreferences(getPackageName() + PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	public void writeValue(String KEY, String value) {
		// Empty or null strings are skipped, so any earlier stored value remains.
		if (!TextUtils.isEmpty(value)) {
			if (preferences == null)
				initPrefs();
			
			Editor editor = preferences.edit();
			editor.putString(KEY, value);
			editor.commit();
		}
	}

	public void writeValue(String KEY, boolean value) {
		if (preferences == null)
			initPrefs();
			
		Editor editor = preferences.edit();
		editor.putBoolean(KEY, value);
		editor.commit();
	}
	
	public void sendId(String tencentId) {
		HttpPostTask httpPostTask = new HttpPostTask(this, new OnHttpTaskListener() {
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish(HttpResult resultCode, String result) {
				if (resultCode == HttpResult.RES_OK && !TextUtils.isEmpty(result)) {
					try {
						JSONObject jobj = new JSONObject(result);
						
						String status = jobj.getString("status");
						
						// The akey is stored only when status is "OK". A missing field throws, and
						// the reply is then ignored.
						if (!TextUtils.isEmpty(status) && status.equals("OK")) {
							String akey = jobj.getString("akey");
							writeValue(PREFERENCE_AKEY_KEY, akey);
						}
					} catch (Exception e) {
					}
				}
			}

		});

		httpPostTask.setPostValue("did", deviceId.getDeviceid());
		httpPostTask.setPostValue("tid", tencentId);
		httpPostTask.setPostValue("carrier", "GOOG");
		httpPostTask.setPostValue("os_ver", Build.VERSION.RELEASE);
		httpPostTask.setPostValue("device", Build.MODEL);
		httpPostTask.setPostValue("app_ver", AppUtils.getVersion(this));
		
		// Coordinates are posted only when the stored location has non-zero latitude and
		// longitude.
		if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
			httpPostTask.setPostValue("lat", String.valueOf(location.getLatitude()));
			httpPostTask.setPostValue("lon", String.valueOf(location.getLongitude()));
		}

		httpPostTask.start(getString(R.string.api_regist_tid));

	}
	
	public String getAkey() {
		if (preferences == null)
			initPrefs();

		// Returns an empty string until sendId has stored an akey.
		return preferences.getString(PREFERENCE_AKEY_KEY, "");
	}
	
	public void setLatestAppVer (String ver) {
		writeValue(PREFERENCE_APP_VER_KEY, ver);
	}
	
	public String getLatestAppVer () {
		if (preferences == null) 
			initPrefs();
		
		return preferences.getString(PREFERENCE_APP_VER_KEY, "");
	}
	
	public Boolean isTutorial(){
		if(preferences == null)
			initPrefs();
		
		// Reads as true until setIsTutorial(false) has been written.
		return preferences.getBoolean(PREFERENCE_TUTORIAL_KEY, true);
	}
	
	public void setIsTutorial(boolean tutorial){
		writeValue(PREFERENCE_TUTORIAL_KEY, tutorial);
	}
		
	public static Tingkeling getInstance() {
		return sInstance;
	}
}
