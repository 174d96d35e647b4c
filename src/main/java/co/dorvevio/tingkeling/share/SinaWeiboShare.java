/*
 * Builds share requests for the Sina Weibo client and keeps its OAuth token in SharedPreferences.
 * sendMessage picks a single-object request (text only) or a multi-object request (text plus the
 * app icon) from the API level the installed client reports, with both bodies built from app
 * resources. AuthListener receives an authorization result, stores a valid token through
 * writeAccessToken and reports the outcome in toasts. readAccessToken rebuilds a token from the
 * same preference keys.
 */
package co.dorvevio.tingkeling.share;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import co.dorvevio.tingkeling.R;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class SinaWeiboShare {
	private static final String TAG = "SinaWeiboShare";

	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String REDIRECT_URL = "http://weibo-redirect.example/services/market.html";
	public static final String SCOPE = 
			"email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";
	
	private Context context;
	private Activity activity;
	
	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
	private Oauth2AccessToken mAccessToken;
    /** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
    private SsoHandler mSsoHandler;
    
    private WeiboAuth mWeiboAuth;
    
    public SinaWeiboShare(Context context, Activity activity) {
    	this.context = context;
    	this.activity = activity;
    }
    
    /**
     * Handles the authorization callback, using the enclosing instance's context and token field.
     */
    class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// Obtain the Access Token through the callback
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				updateTokenView(false);
				// 保存Token到SharedPreferences
				writeAccessToken(context, mAccessToken);
				Toast.makeText(context, "Success!!", Toast.LENGTH_SHORT).show();
			} else {
				// 授权失败时，显示返回的 Code
				String code = values.getString("code");
				String message = "Failed";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(context, "Cancelled", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(context, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
     * 显示当前 Token 信息。
     * 
     */
	private void updateTokenView(boolean hasExisted) {
		// Turns the token's expiry time in milliseconds into a local date string such as
		// 2030/01/02 03:04:05.
		String date = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
				.format(new java.util.Date(mAccessToken.getExpiresTime()));
		String format = "Token expires time:";
		String message = String.format(format, mAccessToken.getToken(), date);
		if (hasExisted) {
			message = "weibosdk_demo_token_has_existed" + "\n" + message;
		}
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * 保存 Token 对象到 SharedPreferences。
	 * 
	 * @param token
	 *            Token 对象
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// With a null context or token nothing is written.
		if (null == context || null == token) {
			return;
		}

		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
		// Commit writes synchronously, so a readAccessToken call right after sees the new values.
		editor.commit();
	}

	/**
	 * 从 SharedPreferences 读取 Token 信息。
	 * 
	 * @return 返回 Token 对象
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		// Returns null only for a null context; otherwise it always returns a token object.
		if (null == context) {
			return null;
		}

		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_APPEND);
		// Keys never saved come back as empty strings and an expiry of 0.
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
		return token;
	}
	
	/**
	 * These keys and the preference file name are shared by writeAccessToken and readAccessToken,
	 * so changing one side alone loses saved tokens.
	 */
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	
	public void sendMessage(Context context, IWeiboShareAPI weiboShareAPI){
		// A null API does nothing.
		if (weiboShareAPI == null) return;
    	if (weiboShareAPI.isWeiboAppSupportAPI()) {
            //判断客户端版本是否支持多条消息分享
            int supportApiLevel = weiboShareAPI.getWeiboAppSupportAPI();
            // A reported level of 10350 takes the single-message path; 10351 or above falls
            // through to the multi-message path, as does a client that reports no API support at
            // all.
            if (supportApiLevel < 10351) {
            	//分享单条微博消息
            	sendSingleMessage(context, weiboShareAPI);
            	return;
            }
        }
    	//分享多条微博消息
    	sendMultiMessage(context, weiboShareAPI);
    }
	
	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 * 
	 * @see #sendMultiMessage
	 * @see #sendSingleMessage
	 */
	private void sendMultiMessage(Context context, IWeiboShareAPI weiboShareAPI) {
		// 1. 初始化微博分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		
		// 设置文本
		weiboMessage.textObject = getTextObj(context);
		
		//设置图片
		weiboMessage.imageObject = getImageObj(context);
	
		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		if (request != null) {
			// 用transaction唯一标识一个请求
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
		}

		// 3. 发送请求消息到微博，唤起微博分享界面
		if (weiboShareAPI != null){
			weiboShareAPI.sendRequest(request);
		}
	}
	
	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 * 
	 * @see {@link #sendMultiMessage}
	 */
	private void sendSingleMessage(Context context, IWeiboShareAPI weiboShareAPI) {
		
		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		
		//设置文字: a single message holds one object, and the text carries the link.
		weiboMessage.mediaObject = getTextObj(context);
	
		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		if (request != null) {
			// 用transaction唯一标识一个请求
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = weiboMessage;
		}

		// 3. 发送请求消息到微博，唤起微博分享界面
		if (weiboShareAPI != null){
			weiboShareAPI.sendRequest(request);
		}
	}
	
	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj(Context context) {
		TextObject textObject = new TextObject();
		// The text comes from R.string.share_weibo_content.
		textObject.text = context.getResources().getString(R.string.share_weibo_content);
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * */
	private ImageObject getImageObj(Context context) {
		ImageObject imageObject = new ImageObject();
		//设置图片
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.appicon);
		imageObject.setImageObject(icon);
		return imageObject;
	}
}
