/*
 * Shows a radar web page in a WebView for the location in the latest RadarData. onRadarDataEvent
 * stores the data and calls setWebView. Offline, setWebView loads a bundled retry page; online, it
 * builds the radar URL and loads it. It also posts a 30-second check that switches to the retry
 * page if no page title has arrived. While the retry page is shown, the full-screen button's
 * container is hidden and the outer layout is clickable, so tapping it reruns setWebView with the
 * stored data. The full-screen button opens RadarActivity with the same location fields.
 */
package com.weather.spt.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.dorvevio.tingkeling.R;

import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.activity.RadarActivity;
import com.weather.spt.event.RadarData;
import com.weather.spt.common.RadarWebViewClient;
import com.weather.spt.service.PostLogService;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.Logger;

public class RadarBelowLayout extends FrameLayout implements View.OnClickListener{
	
	private WebView     radarWebView;
	private ImageView   fullScreenButton;
	private RadarData   radarData;
	private String      radarUrl   = "";

	private RelativeLayout   radarLayout;
	private       Context context;
	/**
	 * Set to true only by onReceivedTitle and read by the delayed check. Nothing in this class
	 * sets it back to false, so once any title has arrived, later checks never switch to the retry
	 * page.
	 */
	private       boolean pageLoaded;
	
	public RadarBelowLayout(@NonNull Context context) {
		this(context, null);
	}
	
	public RadarBelowLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RadarBelowLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView(LayoutInflater.from(context));
	}
	
	
	/**
	 * Null data does nothing. Each non-null call posts its own delayed check, so repeated calls
	 * leave several checks pending.
	 */
	private void setWebView(RadarData data) {
		if (data != null) {
			WebChromeClient webChromeClient = new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
				}
				
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					pageLoaded = true;
				}
			};
			// show the retry page if no title has arrived within 30 seconds
			radarWebView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(!pageLoaded){
						radarWebView.loadUrl("file:///android_asset/radarRetry.html");
						((View) fullScreenButton.getParent()).setVisibility(GONE);
						radarLayout.setClickable(true);
					}
				}
			},30000);
			
			
			// The network check decides between loading the live radar URL and the local retry
			// page.
			if (DeviceUtils.isNetworkAvailable(context)) {
				radarWebView.setWebViewClient(new RadarWebViewClient());
				radarWebView.setWebChromeClient(webChromeClient);
				// Fills the RADAR_URL format with code, longitude, latitude and city, in that
				// order, so the format string must take four arguments in that order.
				radarUrl = String.format(UrlConstants.RADAR_URL, data.getCode(), data.getLongitude(), data.getLatitude(), data.getCity());
				Logger.info("radarTag3", data.getCode() + " --- " + data.getCity());
				Logger.info("radarTag3", radarUrl);
				radarWebView.loadUrl(radarUrl);
				((View) fullScreenButton.getParent()).setVisibility(VISIBLE);
				// With the layout not clickable during a live load, taps on it no longer rerun
				// setWebView.
				radarLayout.setClickable(false);
			} else {
				radarWebView.loadUrl("file:///android_asset/radarRetry.html");
				((View) fullScreenButton.getParent()).setVisibility(GONE);
				radarLayout.setClickable(true);
			}
		}
	}
	
	public View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_radar, this);
		radarWebView = (WebView) view.findViewById(R.id.radar_webView);
		//设置背景色
		radarWebView.setBackgroundColor(Color.TRANSPARENT);
		//背景设置
		radarWebView.setBackgroundResource(R.drawable.cappi_map);
		// Settings are applied once here, from the constructor, before setWebView loads any page.
		radarWebView.getSettings().setJavaScriptEnabled(true);
		radarWebView.getSettings().setDomStorageEnabled(true);
		//不保存密码
		@SuppressWarnings("deprecation") WebSettings settings = radarWebView.getSettings();
		settings.setSavePassword(false);
		//修复安全漏洞
		radarWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		radarWebView.removeJavascriptInterface("accessibility");
		radarWebView.removeJavascriptInterface("accessibilityTraversal");
		
		fullScreenButton = (ImageView) view.findViewById(R.id.btn_radar_full_screen);
		fullScreenButton.setOnClickListener(this);
		radarLayout = (RelativeLayout) view.findViewById(R.id.layout_radar);
		radarLayout.setOnClickListener(this);
		return view;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Logger.debug("radar","dispatchTouchEvent: "+ev.getAction());
		// Only logs the action code; dispatch is left unchanged. onInterceptTouchEvent below does
		// the same.
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.layout_radar:{
				// Retries with the last stored data. Before the first onRadarDataEvent this is
				// null and nothing happens.
				setWebView(radarData);
			}break;
			case R.id.btn_radar_full_screen:{
			
				// radarData is read without a null check, so this expects onRadarDataEvent to have
				// run. The log event is posted before the activity starts.
				PostLogService.postLog(context, HomeWeatherFragment3.buildLogBean("h5.radarFull"));
				Intent intent = new Intent();
				intent.putExtra("latitude", radarData.getLatitude());
				intent.putExtra("longitude", radarData.getLongitude());
				intent.putExtra("city", radarData.getCity());
				intent.putExtra("code", radarData.getCode());
				intent.setClass(context, RadarActivity.class);
				context.startActivity(intent);
			}break;
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Logger.debug("radar","onInterceptTouchEvent: "+ev.getAction());
		return super.onInterceptTouchEvent(ev);
	}
	
	
	public void onRadarDataEvent(RadarData event) {
		this.radarData = event;
		setWebView(radarData);
	}
}
