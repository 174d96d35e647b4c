/*
 * Shows the active weather alerts grouped by city and area. onCreate starts a load through
 * AlertInfoLoader, which reports back through onAlertsLoaded or onLoadFailed. Non-empty results
 * are grouped on a background thread, and the outcome is sent to the handler as a message. The
 * handler maps code 101 to showing the list, 202 to the empty-tips text and 303 to a network error
 * toast with a retry link that repeats loadAlerts.
 */
package com.weather.spt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvevio.tingkeling.R;

import com.umeng.analytics.MobclickAgent;
import com.weather.spt.adapter.AlertInfoAdapter;
import com.weather.spt.bean.AlertInfo;
import com.weather.spt.bean.Area;
import com.weather.spt.bean.City;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.loader.AlertInfoLoader;
import com.weather.spt.util.AreaNameUtil;
import com.weather.spt.util.NetworkUtils;

import java.util.List;
import java.util.Map;

public class AlertInfoActivity extends BaseActivity implements AlertInfoLoader.AlertLoadListener {
	private ImageView backButton;
	private ListView listView;
	private ProgressBar loadingBar;
	private TextView tipsView;
	private TextView refreshView;
	private AlertInfoAdapter adapter;
	/**
	 * Written by the grouping thread in parseAlerts and read on the handler's thread only after
	 * that thread sends 101.
	 */
	private Map<City, Map<Area, List<AlertInfo>>> alertsByArea;
	/**
	 * Areas passed in through the weatherAreaQueue extra, a different Area type from the map's
	 * keys; null when the extra is absent.
	 */
	private List<com.weather.spt.db.Area> weatherAreas;
	private AlertInfoLoader alertLoader;
	private final String pageTitle = "生效预警信息页";
	/**
	 * Created in a field initializer, so it is bound to the thread that creates the activity; the
	 * loader callbacks and the grouping thread reach the views only through it. Returning false
	 * lets Handler.handleMessage run too, which is not overridden here.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 101) {
				showAlerts();
			}

			if (msg.what == 202) {
				refreshView.setVisibility(View.GONE);
				loadingBar.setVisibility(View.GONE);
				tipsView.setVisibility(View.VISIBLE);
			}

			if (msg.what == 303) {
				loadingBar.setVisibility(View.GONE);
				Toast.makeText(AlertInfoActivity.this, getString(R.string.net_bad), Toast.LENGTH_LONG).show();
				refreshView.setVisibility(View.VISIBLE);
				// The listener is replaced on each failure; a tap shows the spinner again and
				// repeats the whole load.
				refreshView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadingBar.setVisibility(View.VISIBLE);
						loadAlerts();
						refreshView.setVisibility(View.GONE);
					}
				});
			}

			return false;
		}
	});

	private void loadAlerts() {
		// The extra is read again on every load, including retries.
		weatherAreas = (List<com.weather.spt.db.Area>) getIntent().getSerializableExtra("weatherAreaQueue");

		int networkType = NetworkUtils.getNetworkType(this);
		// Type 0 is treated as having no connection: the spinner is hidden and no load starts. No
		// refresh link is shown here, so this path offers no retry.
		if (networkType == 0) {
			loadingBar.setVisibility(View.GONE);
			Toast.makeText(this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
		} else {
			try {
				// Only exceptions thrown while starting the load are caught here; failures
				// reported later arrive through onLoadFailed.
				alertLoader.load();
			} catch (Exception e) {
				loadingBar.setVisibility(View.GONE);
				e.printStackTrace();
			}
		}
	}

	private void parseAlerts(final List<AlertInfo> alerts) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Match the alerts
					if (weatherAreas != null) {
						alertsByArea = AreaNameUtil.groupAlerts(AlertInfoActivity.this, alerts, weatherAreas);
					} else {
						alertsByArea = AreaNameUtil.groupAlerts(AlertInfoActivity.this, alerts, null);
					}
					
					// no alert data
					if (alertsByArea == null || alertsByArea.size() <= 0) {
						handler.sendEmptyMessage(202);
						return;
					}
					
					handler.sendEmptyMessage(101);
				} catch (Exception e) {
					// Posted rather than set directly, because this code runs off the handler's
					// thread.
					handler.post(() -> loadingBar.setVisibility(View.GONE));
					e.printStackTrace();
				}
			}
		}).start();
	} // end parseAlerts

	private void showAlerts() {
		refreshView.setVisibility(View.GONE);
		
		// Get adapter
		adapter = new AlertInfoAdapter(this, alertsByArea);
		
		// Set adapter for list view
		listView.setAdapter(adapter);
		
		// Remove loading bar
		loadingBar.setVisibility(View.GONE);
	} // end showAlerts

	@Override
	public void onLoadFailed() {
		
		handler.sendEmptyMessage(303);
	}

	@Override
	public void onAlertsLoaded(final List<AlertInfo> alerts) {
		// Null or empty results skip the grouping thread and go straight to the tips text.
		if (alerts == null || alerts.size() == 0) {
			handler.sendEmptyMessage(202);
		} else {
			parseAlerts(alerts);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_info);
		pageName = "alertInfo";
		
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView = (ListView) findViewById(R.id.info_listview);
		loadingBar = (ProgressBar) findViewById(R.id.loading_progressbar);
		loadingBar.setVisibility(View.VISIBLE);
		tipsView = (TextView) findViewById(R.id.tips_textview);
		refreshView = (TextView) findViewById(R.id.freshen_textview);
		alertLoader = new AlertInfoLoader(this);
		
		loadAlerts();
	} // end onCreate

	@Override
	protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(pageTitle);
	    MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart(pageTitle);
	    MobclickAgent.onResume(this);
	}
}
