/*
 * Share popup with one action per button id: WeChat (two variants), Weibo and mail, each followed
 * by finish(). Any other clicked view just closes with a fade. The share helpers are static fields
 * replaced on every onCreate. The Weibo API is created during onCreate, and registered when the
 * Weibo app is installed, before any click can use it.
 */
package co.dorvevio.tingkeling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import co.dorvevio.tingkeling.share.SinaWeiboShare;
import co.dorvevio.tingkeling.share.WechatShare;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class PopupActivity extends Activity {
	
	private static WechatShare wechatShare;
	private static SinaWeiboShare sinaWeiboShare;
	private static IWeiboShareAPI iWeiboShareAPI = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.share_popup_view);
		wechatShare = new WechatShare(PopupActivity.this);

		init_Weibo_Share();
	}
	
	private void shareToWeibo(Context context) {
		sinaWeiboShare.sendMessage(context, iWeiboShareAPI);
	}
	
	private String createMessage() {
		// Builds the text body as two lines, the webpageurl string, a newline, then the
		// share_message_description string.
		return String.format("%s\n%s", getString(R.string.webpageurl), getString(R.string.share_message_description));
	}
	
	private void sendMail() {
		// The mailto: URI with ACTION_SENDTO limits the handlers to mail apps; the subject is left
		// empty.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		
		intent.putExtra(Intent.EXTRA_TEXT, createMessage());
		startActivity(intent);
	}	
	

	private void init_Weibo_Share() {
		Oauth2AccessToken accessToken = SinaWeiboShare.readAccessToken(PopupActivity.this);
		// A SinaWeiboShare is built only when the stored token is not a valid session.
		if(!accessToken.isSessionValid()){
			sinaWeiboShare = new SinaWeiboShare(this.getApplicationContext(), PopupActivity.this);
		}
		iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(PopupActivity.this, "YOUR_SINA_APP_KEY");

		
        if(iWeiboShareAPI.isWeiboAppInstalled())
        {
        	iWeiboShareAPI.registerApp();
        }

	}
	
	public void onClick(View v) {

		switch(v.getId()) {
			case R.id.weixin :
				wechatShare.shareToWechat(1);
				PopupActivity.this.finish();
				break;
			case R.id.friendcycle :
				wechatShare.shareToWechat(0);
				PopupActivity.this.finish();
				break;
			case R.id.weibo :
				shareToWeibo(this.getApplicationContext());
				PopupActivity.this.finish();
				break;
			case R.id.mail:
				sendMail();
				PopupActivity.this.finish();
				break;
			default :
				PopupActivity.this.finish();
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}	
}
