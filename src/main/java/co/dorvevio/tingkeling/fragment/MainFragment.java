/*
 * Shows current weather, tide and forecast data, taken from a fresh device location or from the
 * coordinates and area passed in the arguments. onCreateView reads the arguments. A launch from
 * neither search nor splash first asks for a location, and the location callback then starts
 * loadData or shows an error; other launches call loadData at once. loadData sends a GET request
 * and, when the reply's status is "OK", parses it into MainData and hands it to setData4Layout,
 * which fills the views. onStop halts whichever step is running and records it in two flags so
 * that onStart restarts it.
 */
package co.dorvevio.tingkeling.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvevio.tingkeling.FortuneActivity;
import co.dorvevio.tingkeling.MainActivity;
import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.Tingkeling;
import co.dorvevio.tingkeling.anim.ModAlphaAnim;
import co.dorvevio.tingkeling.anim.ModAnimListener;
import co.dorvevio.tingkeling.anim.ModTranslateAnim;
import co.dorvevio.tingkeling.common.AppUtils;
import co.dorvevio.tingkeling.common.Telop2Res;
import co.dorvevio.tingkeling.data.MainData;
import co.dorvevio.tingkeling.data.MrfData;
import co.dorvevio.tingkeling.data.SrfData;
import co.dorvevio.tingkeling.view.CurrentWeatherView;
import co.dorvevio.tingkeling.view.LoadingView;
import co.dorvevio.tingkeling.view.MrfView;
import co.dorvevio.tingkeling.view.SrfView;
import co.dorvevio.tingkeling.view.TideLayout;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.renvanix.libwnihttp.HttpGetTask;
import com.renvanix.libwnihttp.HttpListener;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment implements TencentLocationListener {
	final String TAG = "MainFragment";

	/**
	 * Only the section number goes into the arguments, so the other keys that getBundleValues
	 * reads are absent and come back as 0, null or false.
	 */
	public static MainFragment newInstance(int sectionNumber) {
		MainFragment fragment = new MainFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Display width in pixels, measured in setData4Layout and passed to both forecast views.
	 */
	private int frgmt_width;
	/**
	 * Weather code from the arguments, used to pick the background at once when launched from
	 * splash.
	 */
	private int telop = 0;
	private double lat;
	private double lon;
	/**
	 * When not empty, loadData queries by this area instead of lat and lon; FortuneActivity also
	 * receives it.
	 */
	private String areaid;
	private ScrollView main_scroll;
	private String akey;

	private View rootView;
	/**
	 * The request in flight or last sent; onStop cancels it and clears the field.
	 */
	private HttpGetTask httpGetTask = null;

	private LoadingView loadingView;

	// Tencent Location API
	private int RETRY_LOCATION = 3;
	/**
	 * Non-null only while location updates are registered; stopLocation nulls it, and onStop reads
	 * that to decide whether locating must restart.
	 */
	private TencentLocationManager locationManager = null;
	private TencentLocationRequest request;
	/**
	 * Set by onStop, read and then cleared by onStart.
	 */
	private boolean stoppedLocating = false, stoppedLoading = false;

	public MainFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_main, container, false);

		// setBackgroundImg needs the package name to look up drawables by name.
		packageName = getActivity().getPackageName();

		// Set up current application instance
		Activity act = getActivity();
		app = (Tingkeling) act.getApplication();

		main_scroll = ((ScrollView) findViewById(R.id.main_scroll));

		// Configure background overlay

		getBundleValues();
		// From splash the background is set now from the passed weather code; otherwise
		// setData4Layout sets it once data arrives.
		if (isSplash) {
			setBackgroundImg(telop);
		}

		loadingView = (LoadingView) findViewById(R.id.loading_view);

		// Load Data
		if (!isSearch && !isSplash) {
			// A device location is needed first; onLocationChanged calls loadData when it gets
			// one.
			getLocation();
		} else {
			// Splash and search launches already carry an area or coordinates in their arguments.
			loadData();
		}

		return rootView;
	}

	/**
	 * Looks up views only inside this fragment's layout, and returns null before onCreateView has
	 * inflated it.
	 */
	private View findViewById(int id) {
		return this.rootView == null ? null : this.rootView.findViewById(id);
	}

	/**
	 * Without arguments only the default coordinates are set, and areaid and akey stay null.
	 */
	private void getBundleValues() {
		Bundle b = getArguments();
		if (b == null) {
			// Default Value
			lat = 23.108934;
			lon = 113.324704;
		} else {
			lat = getArguments().getDouble("intent_flag_lat");
			lon = getArguments().getDouble("intent_flag_lon");
			areaid = getArguments().getString("intent_flag_areaid");
			telop = getArguments().getInt("intent_flag_telop");
			akey = getArguments().getString("intent_flag_akey");
			isSplash = getArguments().getBoolean("intent_flag_from_splash");
			isSearch = getArguments().getBoolean("intent_flag_from_search");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The host must be MainActivity, since it is cast and told which section is attached.
	 */
	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		((MainActivity) act).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));

		// Each callback is set only when the host implements that interface; otherwise its field
		// stays null.
		if (act instanceof OnMenuItemSelectedListener) {
			mCallback = (OnMenuItemSelectedListener) act;
		}
		if (act instanceof OnDecisionPointListener) {
			mPointNameCallback = (OnDecisionPointListener) act;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts again the step that onStop cut short: the location request or the data request.
		if (stoppedLocating) {
			getLocation();
		} else if (stoppedLoading) {
			loadData();
		}
		stoppedLocating = stoppedLoading = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops location updates and cancels any request in flight, so no result reaches the views
		// after the fragment stops. onStart starts the step again.
		stoppedLocating = locationManager != null;
		stoppedLoading = httpGetTask != null && httpGetTask.getStatus() != AsyncTask.Status.FINISHED;
		stopLocation();
		if (httpGetTask != null) {
			httpGetTask.cancel(true);
			httpGetTask = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private Tingkeling app = null;
	private boolean isSplash = false;
	private boolean isSearch = false;
	private String packageName = null;

	public interface OnMenuItemSelectedListener {
		public void onMenuItemSelected(int fragment_index, String cityname);
	}

	public OnMenuItemSelectedListener mCallback;

	public interface OnDecisionPointListener {
		public void onDecisionPointListener(String pointname);
	}

	public OnDecisionPointListener mPointNameCallback;

	/**
	 * Builds the request URL from the current fields and starts the task. The listener shows the
	 * spinner when the task starts, and on finish it fills the layout, retries, or shows one of
	 * two messages.
	 */
	private void loadData() {
		httpGetTask = new HttpGetTask(getActivity(),
				new HttpListener.OnHttpTaskListener() {
					@Override
					public void onStart() {
						// Hides a failure message left from an earlier attempt before the spinner
						// shows.
						showFailedToGetData(false);
						loadingView.start();
					}

					@Override
					public void onFinish(HttpListener.HttpResult resultCode, String result) {
						loadingView.stop();

						// Success needs RES_OK, a non-empty body and status "OK". A body without
						// "status" makes getString throw, so it lands in the catch and shows the
						// failure message.
						if (resultCode == HttpListener.HttpResult.RES_OK
								&& !(TextUtils.isEmpty(result))) {
							try {
								JSONObject json = new JSONObject(result);
								String status = json.getString("status");
								if (!(TextUtils.isEmpty(status))
										&& status.equals("OK")) {
									MainData mainData = new MainData();
									mainData.init(result);

									String pointname = mainData.getName();
									// The place name goes to the host only when the data has one.
									if (!TextUtils.isEmpty(pointname))
										mPointNameCallback
												.onDecisionPointListener(pointname);
									showForeignPoint(false);

									// optString gives an empty string when "region" is missing;
									// setData4Layout shows this value followed by a suffix.
									app.setOffer(json.optString("region"));

									setData4Layout(mainData);
								} else {
									// A refused status after a splash launch falls back to the
									// default coordinates; any other launch shows the foreign
									// point message.
									if (isSplash) {
										retryDataLoading();
									} else {
										showForeignPoint(true);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showFailedToGetData(true);
							}
						} else {
							showFailedToGetData(true);
						}
					}
				});

		String url = getString(R.string.api_top_wx);
		Uri.Builder uribuilder = Uri.parse(url).buildUpon();
		// akey is always added, and the area is preferred over coordinates when set.
		uribuilder.appendQueryParameter("akey", akey);

		if (!TextUtils.isEmpty(areaid)) {
			uribuilder.appendQueryParameter("areaid", areaid);
		} else {
			uribuilder.appendQueryParameter("lat", String.valueOf(lat));
			uribuilder.appendQueryParameter("lon", String.valueOf(lon));
		}

		// Counts whole 10-second units since the epoch, so requests within the same 10 seconds
		// carry the same value; for example, 12,345 ms and 19,999 ms both give 1.
		uribuilder.appendQueryParameter("t",
				String.valueOf(System.currentTimeMillis() / 10000));

		uribuilder.appendQueryParameter("app_ver",
				AppUtils.getVersion(getActivity()));

		url = uribuilder.build().toString();
		httpGetTask.start(url);
	}

	/**
	 * Tells the user the place is not covered, then reloads with the app's default coordinates.
	 */
	private void retryDataLoading() {
		Toast.makeText(getActivity(), getString(R.string.foreign_point),
				Toast.LENGTH_LONG).show();

		lat = app.getDefLat();
		lon = app.getDefLon();
		// Cleared so that loadData queries by the default coordinates instead of the old area, and
		// a refusal of those shows the foreign point message instead of retrying again.
		areaid = null;
		isSplash = false;
		loadData();
	}

	/**
	 * Switches between the message and the content. The same TextView holds three different
	 * messages, so the text is set on every call.
	 */
	private void showForeignPoint(boolean isShow) {

		TextView tv = (TextView) findViewById(R.id.foreign_point);
		if (tv != null) {
			tv.setText(R.string.foreign_point);
			tv.setVisibility((isShow) ? View.VISIBLE : View.GONE);
		}
		if (main_scroll != null) {
			main_scroll.setVisibility((isShow) ? View.GONE : View.VISIBLE);
		}
		
		// Each call installs a new listener in place of the previous one. It closes the AQI
		// balloon on any touch-down and returns false, so scrolling still works.
		main_scroll.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
            	int action = event.getAction();
            	switch (action) {
    			case MotionEvent.ACTION_DOWN:
    				CurrentWeatherView cwv = (CurrentWeatherView)findViewById(R.id.current_weather);
                	if (cwv != null) {
                		cwv.closeAqiBalloon();
                	}
    				break;
            	}
            	return false;
            }
    	});
	}

	/**
	 * Shares its message view with showForeignPoint and showLocationErrorMessage; whichever runs
	 * last decides the text shown.
	 */
	private void showFailedToGetData(boolean isShow) {
		TextView tv = (TextView) findViewById(R.id.foreign_point);
		if (tv != null) {
			tv.setText(R.string.failed_to_get_data);
			tv.setVisibility((isShow) ? View.VISIBLE : View.GONE);
		}
		View main_scroll = findViewById(R.id.main_scroll);
		if (main_scroll != null) {
			main_scroll.setVisibility((isShow) ? View.GONE : View.VISIBLE);
		}
	}
	
	// For location error
	private void showLocationErrorMessage() {
		TextView tv = (TextView) findViewById(R.id.foreign_point);
		if (tv != null) {
			tv.setText(R.string.failed_location);
			tv.setVisibility(View.VISIBLE);
		}
		View main_scroll = findViewById(R.id.main_scroll);
		if (main_scroll != null) {
			main_scroll.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the layout from parsed data. The display width and density are read here so the
	 * forecast views can size their items.
	 */
	private void setData4Layout(MainData mainData) {

		if (mainData != null) {
			WindowManager wm = (WindowManager) getActivity()
					.getSystemService(Context.WINDOW_SERVICE);
			Point point = new Point();
			wm.getDefaultDisplay().getSize(point);
			// This is the full display width in pixels, not the fragment's own width.
			frgmt_width = point.x;

			// If from splash, the background is already set.
			if (!isSplash) {
				setBackgroundImg(mainData.getTelop());
			}
			// Cleared so that any later load sets the background from its own data.
			isSplash = false;

			// Tide
			TideLayout main_tide = (TideLayout) findViewById(R.id.main_tide);
			main_tide.addData(mainData.getTideDataArray());

			// Current Weather
			CurrentWeatherView cwv = (CurrentWeatherView) findViewById(R.id.current_weather);
			cwv.setData(mainData, new CurrentWeatherView.OnWarnIconSelectedListener() {

				@Override
				public void onWarnItemSelected(int fragment_index, String cityname) {
					mCallback.onMenuItemSelected(fragment_index, cityname);
				}
			});

			// For error message
			if (mainData.isError()) {
				cwv.setFailedToGetData();
			}

			// Mid Range Forecast
			MrfView mrfView = (MrfView) findViewById(R.id.main_mrf);
			final MrfData[] mrfData = mainData.getMrfData();
			// A missing or empty mid-range forecast hides its view completely (GONE), while an
			// empty short-range forecast below keeps its space (INVISIBLE).
			if (mrfData != null && mrfData.length > 0) {
				DisplayMetrics dm = this.getActivity().getResources()
						.getDisplayMetrics();
				float density = dm.density;
				mrfView.setData(mrfData, frgmt_width, density);

				// Add OnClick Listener for Fortune Items.
				mrfView.setOnFortuneClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MainFragment.this.getActivity(),
								FortuneActivity.class);
						// areaid is null here when the data was loaded by coordinates.
						intent.putExtra("intent_flag_areaid", areaid);
						MainFragment.this.startActivity(intent);
					}
				});
			} else {
				mrfView.setVisibility(View.GONE);
			}

			// Short Range Forecast
			SrfView srfView = (SrfView) findViewById(R.id.main_srf);
			SrfData[] srfData = mainData.getSrfData();
			if (srfData != null && srfData.length > 0) {
				DisplayMetrics dm = this.getActivity().getResources()
						.getDisplayMetrics();
				float density = dm.density;
				srfView.setData(srfData, frgmt_width, density);
			} else {
				srfView.setVisibility(View.INVISIBLE);
			}
			
			// Offer			
			((TextView) findViewById(R.id.offer)).setText(
					Tingkeling.getInstance().getOffer() + getString(R.string.offer_suffix));

			//start intro animation
			RelativeLayout wxcontent = (RelativeLayout)findViewById(R.id.wxcontent);
			// The intro animation runs only on API 14 or later; older devices just show the
			// content.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){	//4.0ics
				wxcontent.setVisibility(View.VISIBLE);
				cwv.startIntroAnim(mainData.isGuangdong());
			}else{
				wxcontent.setVisibility(View.VISIBLE);
			}
			
			
			// The flag is cleared first so that the tutorial runs only once.
			if(app.isTutorial()){
				app.setIsTutorial(false);
				
				// Starts 400 px down and waits 1750 ms. It then scrolls back to the top over 650
				// ms and starts the tap hint when that ends.
				main_scroll.scrollTo(0, 400);
				main_scroll.postDelayed(new Runnable(){
					@Override
					public void run() {
						ObjectAnimator anim = ObjectAnimator.ofInt(main_scroll ,"scrollY", new int[]{400, 0} );
						anim.setDuration(650);
						anim.setInterpolator(new AccelerateDecelerateInterpolator());
						anim.addListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator animator) {}
							@Override
							public void onAnimationRepeat(Animator animator) {}
							@Override
							public void onAnimationCancel(Animator animator) {}		    
						    @Override
						    public void onAnimationEnd(Animator animator) {
						 		startTutorialAnim();
						    }
						});
						anim.start();
					}
				}, 1750);
			}
		}
	}

	/**
	 * Picks one of five background drawables by name for the weather code. For example, a mapped
	 * number 3 and a random pick of 4 give "mainbg_03_04".
	 */
	private void setBackgroundImg(int wx) {
		ImageView iv_main_bg = (ImageView) findViewById(R.id.main_bg);

		Integer wxNum = Telop2Res.telop2num(wx);
		if (wxNum == null) {
			// Codes that the mapping does not know use number 0.
			wxNum = 0;
		}

		Random r = new Random();
		int rNum = r.nextInt(5);
		String strResCode = String.format("mainbg_%02d_%02d", wxNum, rNum);
		// getResources throws IllegalStateException when the fragment is not attached; that case
		// is ignored and the background stays as it is.
		try {
			int resid = getResources().getIdentifier(strResCode, "drawable",
					packageName);
			// getIdentifier returns 0 when no drawable has that name, and the background is then
			// left unchanged.
			if (resid != 0) {
				iv_main_bg.setImageResource(resid);
				iv_main_bg.startAnimation(new ModAlphaAnim(0f, 1f, 0, 300));
			}
		} catch (IllegalStateException e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the background image from its view once the fragment is destroyed.
		if (rootView != null) {
			ImageView iv_main_bg = (ImageView) findViewById(R.id.main_bg);
			if (iv_main_bg != null) {
				iv_main_bg.setImageDrawable(null);
			}
		}
	}

	/**
	 * After a 500 ms delay the tap hint fades in while sliding from 90 px above into place over
	 * 500 ms. It holds for 3000 ms, then reverses and is hidden.
	 */
	private void startTutorialAnim(){
		
		final ImageView v = (ImageView)findViewById(R.id.tap_here);
		v.setVisibility(View.VISIBLE);
		
		AnimationSet set = new AnimationSet(true);
		set.setStartOffset(500);
		set.addAnimation(new ModAlphaAnim(0.0f, 1.0f, 0, 500));
		set.addAnimation(new ModTranslateAnim(0.0f, 0.0f, -90.0f, 0.0f, 0, 500));
		set.setAnimationListener(new ModAnimListener(){
			public void onAnimationEnd(Animation animation){
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(new ModAlphaAnim(1.0f, 0.0f, 0, 500));
				set.addAnimation(new ModTranslateAnim(0.0f, 0.0f, 0.0f, -90.0f, 0, 500));
				set.setStartOffset(3000);
				set.setAnimationListener(new ModAnimListener(){
					public void onAnimationEnd(Animation animation) {
						v.setVisibility(View.GONE);
					}
				});
				v.startAnimation(set);
			}
		});
		v.startAnimation(set);
	}
	
	/**
	 * Removes this listener and clears the manager, so onStop sees nothing to restart. It also
	 * stops the spinner if it is showing.
	 */
	private void stopLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager = null;

			if (loadingView.isShown()) {
				loadingView.stop();
			}
		}
	}

	/**
	 * A running listener is stopped first, so updates are never registered twice.
	 */
	private void getLocation() {
		if (locationManager != null) {
			stopLocation();
		}

		// Posted, so the spinner starts on a later pass of this thread's message loop rather than
		// inside the current call.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				loadingView.start();
			}
		});

		request = TencentLocationRequest.create();
		// 60s取一次定位
		request.setInterval(60 * 1000);
		// 选择3级，确保精度
		request.setRequestLevel(3);
		locationManager = TencentLocationManager.getInstance(getActivity());
		// Every update reaches this fragment through onLocationChanged.
		locationManager.requestLocationUpdates(request, this);
	}

	/**
	 * A fix counts only when both coordinates are non-zero. A good fix is shared with the app and
	 * kept for loadData.
	 */
	@Override
	public void onLocationChanged(TencentLocation location, int error,
			String reason) {
		if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
			// Share location with all activities and fragments.
			if (app != null) {
				app.setLocation(location);
			}
			lat = location.getLatitude();
			lon = location.getLongitude();
		} else {
			// The counter starts at 3 and is only decremented here. The first two bad callbacks
			// request updates again, and the third falls through.
			RETRY_LOCATION--;
			if (RETRY_LOCATION > 0) {
				locationManager.requestLocationUpdates(request, this);
				return;
			}
		}

		// After a usable fix or the last retry, updates stop before loadData runs or the error
		// message shows.
		stopLocation();
		if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
			loadData();
		} else {
			showLocationErrorMessage();	// Show error message
		}
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
		// Do nothing..
	}
}
