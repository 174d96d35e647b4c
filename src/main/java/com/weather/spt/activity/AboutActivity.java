package com.weather.spt.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvevio.tingkeling.R;

import com.umeng.analytics.MobclickAgent;
import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.bean.UpdateInfo;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.util.AppUtil;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.util.UpdateChecker;

/**
 * Shows the version name and build time and lets the user check for a newer release by hand.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private Button updateButton;
	private boolean isUpToDate;
	private final String pageTitle = "关于我们";
	
	private void showUpdateDialog(UpdateInfo newInfo) {
		// Construct updating dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    // Not cancellable, so only the two buttons close the dialog.
	    builder.setCancelable(false);
	    builder.setTitle("更新提示");
	    builder.setMessage(newInfo.getVersion_desc());
	    String updateText = getString(R.string.update);
	    String cancelText = getString(R.string.cancel);
	    
	    // Add cancel button
	    builder.setNegativeButton(cancelText, null);
	    
	    // Add update button
	    builder.setPositiveButton(updateText, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		try {
	    			// Try to open the app market
		    		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		    		Intent intent = new Intent(Intent.ACTION_VIEW);
		    		intent.setData(uri);
		    		startActivity(intent);
				} catch (Exception e) {
					// If failed, open the download URL instead
					Uri uri = Uri.parse(UrlConstants.DOWNLOAD_URL);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					e.printStackTrace();
				}
	    	}
	    });
	    
	    // Show update dialog
	    builder.show();
	}
	
	private ProgressDialog checkingDialog;
	/**
	 * Show checking progress dialog
	 */
	private void showCheckingDialog() {
		// Indeterminate and not cancellable, so the dialog stays up until one of the update
		// callbacks dismisses it.
		checkingDialog = ProgressDialog.show(AboutActivity.this, "检查更新", "获取最新版本信息……", true, false);
		checkingDialog.show();
	} // end showCheckingDialog
	
	/**
	 * Dismiss checking progress dialog
	 */
	private void dismissCheckingDialog() {
		// The guard allows the call even when no dialog was created or it is already closed.
		if (checkingDialog != null && checkingDialog.isShowing()) {
			checkingDialog.dismiss();
		}
	} // end dismissCheckingDialog
	
	/**
	 * Load latest version info and then set update button text
	 */
	protected void checkForUpdate() {
	
		// Show checking dialog
		showCheckingDialog();
		
		// Save last check time
		PrefsUtil.put("lastChecked", System.currentTimeMillis(), this);
		
		// Start checking for update
		UpdateChecker.check(new UpdateChecker.UpdateCallback() {
			@Override
			public void onUpdateAvailable(final UpdateInfo newInfo) {
				// Close progressDialog
				dismissCheckingDialog();
				
				// Compare local version with the newest version
				int currentVersionCode = AppUtil.getVersionCode(AboutActivity.this);
				// Only a strictly higher remote version code counts as an update. Equal codes are
				// treated as up to date.
				if (newInfo.getVersion() > currentVersionCode) {
					
					// If it's out of date, transform the update button to "Update now"
					updateButton.setText("新版发布，立刻更新");
					// Show update dialog
					try {
						// If showing the dialog fails, the error is only logged. The button text
						// has already changed.
						showUpdateDialog(newInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Transform button text to "Up to date"
					updateButton.setText("已是最新版本");
					// Once set, later taps on the update button do nothing for the life of this
					// activity. A failed check leaves it false, so the user can try again.
					isUpToDate = true;
				}
			}
			
			@Override
			public void onCheckFailed() {
				// Close progressDialog
				dismissCheckingDialog();
				
				// Transform button text back original text
				updateButton.setText("版本更新");
				
				Toast.makeText(AboutActivity.this, "网络异常，未能获取最新版本信息", Toast.LENGTH_SHORT).show();
			}
		});
	} // end checkForUpdate
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.update:
			// Only check for update while not known to be up to date
			if (isUpToDate == false) {
				checkForUpdate();
			}
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		pageName = "about";
		
		ImageView iconView = (ImageView) findViewById(R.id.app_icon);
		TextView versionNameView = (TextView) findViewById(R.id.app_version_name);
		TextView versionBuildView = (TextView) findViewById(R.id.app_version_time);
		ImageView backView = (ImageView) findViewById(R.id.back);
		updateButton = (Button) findViewById(R.id.update);
		
		// Each view may be absent from the layout, so each one is null-checked. The icon's id
		// matches no case in onClick.
		if (iconView != null) {
			iconView.setOnClickListener(this);
		}
		if (backView != null) {
			backView.setOnClickListener(this);
		}
		if (updateButton != null) {
			updateButton.setOnClickListener(this);
		}
		if (versionNameView != null) {
			// Get version name
			String versionName = AppUtil.getVersionName(this);
			versionNameView.setText(versionName);
		}
		if (versionBuildView != null) {
			// Get version build time
			String versionBuild = getResources().getString(R.string.build_time);
			versionBuildView.setText(versionBuild);
		}
	} // end onCreate

	@Override
	public void onPause() {
	    super.onPause();
	    // Analytics pages use pageTitle, while pageName "about" is kept for BaseActivity.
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
