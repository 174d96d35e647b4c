/*
 * Intercepts WebView navigation and sends special links elsewhere: mailto links go to a mail
 * composer, the app scheme opens the notification settings screen, and opensafari links open
 * externally. Returning true stops the WebView from loading the link; unmatched links return false
 * and load normally.
 */
package co.dorvevio.tingkeling.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.dorvevio.tingkeling.NotificationSettingActivity;

public class MyWebViewClient extends WebViewClient {

	private Context context;
	
	public MyWebViewClient(Context con) {
		context = con;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {	
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {

	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// A failed load of the app scheme goes back, so the page that linked to it stays shown.
		if(failingUrl.startsWith("tingkeling://")) {
			view.goBack();
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		boolean overrided = false;
		if(!context.equals(null)) {
			if(checkMail(url)) {
				overrided = true;
			} else if(url.startsWith("tingkeling://")) {
				Intent i = new Intent(context, NotificationSettingActivity.class);
				context.startActivity(i);
				overrided = true;
			} else if(url.startsWith("opensafari")){
				String openUrl = url.replaceAll("opensafari", "http");
				if (url.endsWith(".mp3")){
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setDataAndType(Uri.parse(openUrl),"audio/*");
					context.startActivity(it);
					overrided=true;
				} else if (url.endsWith(".mp4") || url.endsWith(".m4v") || url.endsWith(".3gp")){
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setDataAndType(Uri.parse(openUrl),"video/*");
					context.startActivity(it);
					overrided = true;
				}else {
					Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(openUrl));
					context.startActivity(i);
					overrided=true;
				}
			}
		}

		return overrided;

	}

	private boolean checkMail(String url) {
		boolean overrided = false;
		try {
			if(url.startsWith("mailto:")) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				context.startActivity(intent);
				overrided = true;
			}
		} catch(Exception e) {}
		return overrided;
	}
}
