/*
 * Runs the launch sequence as a chain in which each step starts the next one from its own
 * callback. The steps are push registration, then a location request after a one-second delay,
 * then a lookup for the current coordinates, then a version check, then a launch-message fetch,
 * and finally MainActivity. The progress bar and caption move through 10, 30, 50, 70, 90 and 100
 * as the chain advances. The fields telop, areaid and version carry the lookup's answer to the
 * version check and to MainActivity. An update prompt or an unseen launch message pauses the chain
 * in a dialog, and its buttons decide where the chain goes next.
 */
package co.dorvevio.tingkeling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.renvanix.libwnihttp.HttpGetTask;
import com.renvanix.libwnihttp.HttpListener.HttpResult;
import com.renvanix.libwnihttp.HttpListener.OnHttpTaskListener;

import org.json.JSONObject;

import java.util.Locale;

public class SplashActivity extends Activity implements TencentLocationListener {
	public static final String PREFERENCE_NAME = "_launch_preferences";
	public static final String PREFERENCE_MSG_ID_KEY = "MSG_ID";

	private Tingkeling app = null;
	private SharedPreferences preferences = null;

	/**
	 * Counts down location attempts. onLocationChanged decrements it on each empty or zero fix and
	 * asks again while it stays above 0, so a third bad fix moves on with whatever coordinates
	 * Tingkeling already holds.
	 */
	private int RETRY_LOCATION = 3;
	private TencentLocationManager locationManager = null;
	/**
	 * Alias for the activity, used where an anonymous listener needs the activity rather than
	 * itself.
	 */
	private SplashActivity ref = this;
	private TencentLocationRequest request;
	/**
	 * Posts the delayed start of the location step; onDestroy clears anything still pending.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Filled from the lookup answer or its fallback. telop and areaid go to MainActivity as
	 * extras, and version is read by checkVerup.
	 */
	private int telop;
	private String areaid;
	private String version;
	
	private ProgressBar pb;
	private TextView tv;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_activity);
		
		// initial progressBar
		init_progressBar();

		app = (Tingkeling) getApplication();
		
		callPush();
		
        // The location step starts one second after push registration is requested, without
        // waiting for the registration result.
        handler.postDelayed(new splashHandler(), 1000);
    }
    
    class splashHandler implements Runnable {
        public void run() {
        	getLocation();
        }
    }
	/**
	 * initial progress bar
	 */
	private void init_progressBar(){
		pb = (ProgressBar) this.findViewById(R.id.progressBar);
		pb.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progressbar));
		pb.setProgress(0);
		pb.setMax(100);
		
		tv = (TextView) this.findViewById(R.id.progressBar_title);
	}
	
	/**
	 * startup_anim
	 * change textView and progressbar value
	 */
	private void startup_anim(int progressStatus){
		String showTxt;
		
		// Only the six fixed steps have their own caption. Any other value shows the default text
		// but still sets the bar to that value.
		switch(progressStatus){
		case 10:
			showTxt = getString(R.string.status_10);
			break;
		case 30:
			showTxt = getString(R.string.status_30);
			break;
		case 50:
			showTxt = getString(R.string.status_50);
			break;
		case 70:
			showTxt = getString(R.string.status_70);
			break;
		case 90:
			showTxt = getString(R.string.status_90);
			break;
		case 100:
			showTxt = getString(R.string.status_100);
			break;
		default:
			showTxt = getString(R.string.default_text);
			break;
		}
		
		// Once checkVerup hides both views for the update dialog, later calls such as the 100 from
		// gotoMainActivity leave them untouched.
		if(tv.getVisibility() == View.GONE || pb.getVisibility() == View.GONE)
			return;
		else{
			tv.setText(showTxt);
			tv.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
			pb.setProgress(progressStatus);
		}
	}
	
	/**
	 * gotoMainActivity
	 * start MainActivity and close the splash screen
	 */
	private void gotoMainActivity(){
		startup_anim(100);
		
		Intent intent = new Intent(this, MainActivity.class);
		
		intent.putExtra("intent_flag_telop", telop);
		intent.putExtra("intent_flag_areaid", areaid);
		intent.putExtra("intent_flag_from_splash", true);
		
		startActivity(intent);
		// Finishing removes the splash from the back stack, so back from MainActivity does not
		// return here.
		finish();
	}
	
	private void getLocation(){
		startup_anim(30);

		request = TencentLocationRequest.create();
		request.setInterval(60000);
		request.setRequestLevel(3);
		
		locationManager = TencentLocationManager.getInstance(ref);
		// Each fix arrives in onLocationChanged, which decides whether to retry or go on to
		// getCurrentPointWx.
		locationManager.requestLocationUpdates(request, ref);
	}
	
	private void getCurrentPointWx (){
		startup_anim(50);

		HttpGetTask httpGetTask = new HttpGetTask(this, new OnHttpTaskListener() {
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish(HttpResult resultCode, String result) {
				// The user left the splash while this answer was on its way.
				if (isFinishing())
					return;
				// A non-OK answer, an empty body, or JSON missing WX, areaid or ver all end with
				// telop 0, the fixed areaid and an empty version. region is optional, so a missing
				// one stores an empty value and getOffer falls back to its default.
				if (resultCode == HttpResult.RES_OK && !TextUtils.isEmpty(result)) {
					try {
						JSONObject jobj = new JSONObject(result);

						telop = jobj.getInt("WX");
						areaid = jobj.getString("areaid");
						version = jobj.getString("ver");
						
						app.setOffer(jobj.optString("region"));
						
					} catch (Exception e) {
						telop = 0;
						areaid="440100";
						version = "";
					}
				}
				else {
					telop = 0;
				    areaid="440100";
				    version = "";
				}

				// The chain goes on to the version check whether or not the lookup succeeded.
				checkVerup();
			}

		});

		String url = getString(R.string.api_splash_wx);
		
		url += "?carrier=GOOG";

		// Locale.US keeps a decimal point on every device locale, and %f prints six decimals. With
		// the default coordinates this appends "&lat=23.108934&lon=113.324704".
		if (app != null)
			url += String.format(Locale.US, "&lat=%f&lon=%f", app.getLat(), app.getLon());
		
		httpGetTask.start(url);
	}
	
	private void checkVerup(){
		startup_anim(70);

		String curver = "";
		PackageInfo packageInfo;
		
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			
			curver = packageInfo.versionName;
			// A failed lookup leaves version empty. Replacing it with the installed version makes
			// diff 0, so no update prompt is shown.
			if (TextUtils.isEmpty(version))
				version = packageInfo.versionName;
			
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Versions compare part by part as numbers, e.g. "2.10" is greater than "2.9", and a missing
		// part counts as 0. Parts that are not numbers compare the whole strings instead, so if the
		// package lookup failed, curver stays empty and any non-empty version counts as newer.
		int diff = 0;
		if (!TextUtils.isEmpty(version)) {
			try {
				String[] sv = version.split("\\."), cv = curver.split("\\.");
				for (int i = 0; diff == 0 && i < Math.max(sv.length, cv.length); i++)
					diff = Long.compare(i < sv.length ? Long.parseLong(sv[i]) : 0, i < cv.length ? Long.parseLong(cv[i]) : 0);
			} catch (NumberFormatException e) {
				diff = version.compareTo(curver);
			}
		}
		// Only a server version newer than the installed one prompts for an update. An equal or
		// older version goes on to the launch message.
		if (diff > 0) {
			// verup check
			app.setLatestAppVer(version);
			
			// Hiding both views also makes startup_anim skip every later step.
			pb.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
			
			showMsgDialog(getString(R.string.title_infomation), getString(R.string.please_update_app), "", getString(R.string.update), getString(R.string.skip), true);
		} else {
			checkLaunchMessage();
		}
	}
	
	public void gotoMarket(String packageName) {
		// If nothing can open the store link, the exception is ignored and the caller still
		// finishes the splash.
		final Uri uri = Uri.parse("market://details?id=" + packageName);
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		try {
			startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	private void checkLaunchMessage (){
		startup_anim(90);
		
		HttpGetTask httpGetTask = new HttpGetTask(this, new OnHttpTaskListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish(HttpResult resultCode, String result) {
				// The user left the splash while this answer was on its way.
				if (isFinishing())
					return;
				if (resultCode == HttpResult.RES_OK && !TextUtils.isEmpty(result)) {
					try {
						JSONObject jobj = new JSONObject(result);
						
						int msgid = jobj.getInt("message-id");
						String title = jobj.getString("title");
						String msg = jobj.getString("message");
						String url = jobj.getString("url");
						long validtm = jobj.getLong("valid-until");
						
						String rightbtn_text = getString(R.string.skip);
						String leftbtn_text;
						
						// Without a url the dialog has only an OK button. The null right-button
						// text makes showMsgDialog add no negative button.
						if (TextUtils.isEmpty(url)){
							leftbtn_text = getString(R.string.ok);
							rightbtn_text = null;
						}
						else 
							leftbtn_text = getString(R.string.go_to_check);
						
						if (preferences == null)
							preferences = getSharedPreferences(getPackageName() + PREFERENCE_NAME, Context.MODE_PRIVATE);

						int preNum = preferences.getInt(PREFERENCE_MSG_ID_KEY, 0);
						
						// valid-until is in seconds, so it is multiplied by 1000 to compare with
						// milliseconds. The message must also have a higher id than the one last
						// stored, so with 4 stored, message-id 4 is skipped as already seen.
						if (msgid > preNum && validtm*1000 >= System.currentTimeMillis()) {
    						if (preferences != null)  {
    							// The id is stored before the dialog appears, so each message is
    							// shown at most once even if the dialog is dismissed.
    							Editor editor = preferences.edit();
    							editor.putInt(PREFERENCE_MSG_ID_KEY, msgid);
    							editor.commit();
    						}
							
							showMsgDialog(title, msg, url, leftbtn_text, rightbtn_text, false);
							
							// From here the dialog buttons decide where to go, so the fall-through
							// to MainActivity must not run.
							return;
						}

					} catch (Exception e) {
					}
				}

				// Failures, parse errors, and old or expired messages all continue straight to
				// MainActivity.
				gotoMainActivity();
			}
		});

		String url;
		String akey = app.getAkey();
		
		// The akey exists only after sendId has stored one. Until then the message is requested
		// without it.
		if(TextUtils.isEmpty(akey))
			url = String.format("%s", getString(R.string.api_launch_msg));
		else
			url = String.format("%s?akey=%s", getString(R.string.api_launch_msg), akey);
		
		httpGetTask.start(url);
		
	}
	
	/**
	 * show message dialog
	 * 
	 * @param title
	 * @param msg
	 * @param url
	 */
	private void showMsgDialog(String title, String msg, final String url, String posiButton, String negaButton, final boolean isVerup) {
        // Every button or cancel path leaves the splash, either to the store, to
        // WebContentActivity or to MainActivity.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(msg);
		// For an update this opens the store page for this package and closes the splash. A message
		// with a url opens it in WebContentActivity and closes the splash. Anything else continues to
		// MainActivity.
		alertDialogBuilder.setPositiveButton(posiButton, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog,int which) {
		    	  if(isVerup){
		    		  final String packageName = getPackageName();
		    		  gotoMarket(packageName);
		    		  finish();
		    	  }
		    	  else if (!TextUtils.isEmpty(url)) {
		    		  Intent intent = new Intent(ref, WebContentActivity.class);
		    		  intent.putExtra("intent_value_url", url);
		    		  startActivity(intent);
		    		  finish();
		    	  }
		    	  else
		    		  gotoMainActivity();
		      }
		});
		
		// The negative button appears only when its text is non-null, as for launch messages
		// without a url.
		if (negaButton != null) { 
			alertDialogBuilder.setNegativeButton(negaButton, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog,int which) {
		    	  gotoMainActivity();
		      }
			});
		}
		alertDialogBuilder.setCancelable(true);
		// Dismissing with back or an outside tap skips, as the negative button does.
		alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		      public void onCancel(DialogInterface dialog) {
		    	  gotoMainActivity();
		      }
		});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	/**
	 * regist tencent push with callback
	 */
	private void callPush(){
		// Registration completes asynchronously, and the splash chain never waits for its result.
		startup_anim(10);

		Context context = getApplicationContext();
		
		XGPushManager.registerPush(context, new XGIOperateCallback() {
			@Override
			public void onFail(Object data, int errCode, String msg) {
			}

			// success
			@Override
			public void onSuccess(Object data, int flag) {
				// On success the token is saved, then posted through sendId. The reply to that
				// post supplies the akey used by checkLaunchMessage.
				String tencentId = data.toString();
				
				if(app != null){
					app.writeValue(Tingkeling.PREFERENCE_TENCENT_ID_KEY, tencentId);
					app.sendId(tencentId);
				}	
			}
		});
	}

	@Override
	public void onLocationChanged(TencentLocation location, int error, String reason) {
		// A zero latitude or longitude counts as no fix, just like a null location.
		if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
			RETRY_LOCATION--;
			
			if (RETRY_LOCATION > 0) {
				locationManager.requestLocationUpdates(request, this);
				return;
			}
		}
		else if (app != null)
			app.setLocation(location);
		
		// Reached on a usable fix or once the retries run out. In the latter case app keeps its
		// earlier coordinates.
		locationManager.removeUpdates(this);

		getCurrentPointWx();
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash drops the pending location step and the location updates, so no later
		// fix goes on to MainActivity.
		handler.removeCallbacksAndMessages(null);
		if (locationManager != null)
			locationManager.removeUpdates(this);
		super.onDestroy();
	}

}
