/*
 * Runs the WeChat sign-in round trip: the static login sends an authorization request, and the
 * WeChat SDK later delivers the result to this activity through handleIntent, which calls onResp.
 * On success the returned code is exchanged over HTTP for an access token and open id, which are
 * then used to fetch the user profile. Both requests are queued with OkHttp, and the second is
 * started from the first one's callback. The profile is stored in AppState.userInfo, then
 * TransitActivity is opened and the activity finishes; each failure along the way just finishes.
 * On API 26 with a translucent theme, orientation requests are neutralised by reflection.
 */
package co.dorvevio.tingkeling.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import co.dorvevio.tingkeling.R;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.weather.spt.activity.TransitActivity;
import com.weather.spt.app.WeatherApplication;
import com.weather.spt.app.AppState;
import com.weather.spt.util.Logger;
import com.weather.spt.util.DeviceUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {
	/**
	 * Set by login and read later in getUserInfo on the activity instance that WeChat opens, which
	 * is why it is static; it decides only whether TransitActivity receives the login data extra.
	 */
	private static boolean skipTransit;
	/**
	 * Created in onCreate; onNewIntent relies on it already being set.
	 */
	private IWXAPI wxApi;
	/**
	 * Shared by the token request and the profile request, which run one after the other.
	 */
	private final OkHttpClient httpClient = new OkHttpClient();

	public static void login(Context context, IWXAPI api, Boolean skipTransit) {
		// If WeChat is not installed, a toast is shown and no request is sent, so skipTransit
		// keeps its previous value.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(
				context.getApplicationContext(),
				R.string.not_install_weChat, Toast.LENGTH_SHORT
			).show();
		} else {
			WXEntryActivity.skipTransit = skipTransit;
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "app_wechat";
			// Completes asynchronously: the answer arrives later in onResp of this activity, not
			// here.
			api.sendReq(req);
		}
	}

	/**
	 * getUserInfo only queues the call, so this catch handles errors raised while building the
	 * request, such as a malformed URL, not network failures.
	 */
	private void requestUserInfo(String accessToken, String openId) {
		String url = getString(R.string.url_wx_userinfo) + "?access_token="
			+ accessToken + "&openid=" + openId;
		try {
			getUserInfo(url);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Overwrites screenOrientation in the private ActivityInfo held by Activity so that no fixed
	 * orientation is recorded; returns false if the field is missing or inaccessible, leaving the
	 * orientation unchanged.
	 */
	private boolean forceUnspecifiedOrientation() {
		boolean result;
		try {
			Field f = Activity.class.getDeclaredField("mActivityInfo");
			f.setAccessible(true);
			((ActivityInfo) f.get(this)).screenOrientation =
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			f.setAccessible(false);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Builds the token endpoint query from the app id, the app secret and the one-off code passed
	 * in by onResp, with grant_type authorization_code, then queues it; the result arrives in the
	 * callback inside getAccessToken.
	 */
	private void requestAccessToken(String code) throws Exception {
		String request = getString(R.string.url_wx_access_token) + "?" +
		   	"appid=" + "YOUR_WECHAT_APP_ID" +
		   	"&secret=" + "YOUR_WECHAT_APP_SECRET" +
		   	"&code=" + code +
		   	"&grant_type=authorization_code";
		getAccessToken(request);
	}

	/**
	 * Reads the theme's window attributes through the internal styleable array and passes them to
	 * the hidden static ActivityInfo.isTranslucentOrFloating; any reflection failure yields false,
	 * so the orientation handling is then skipped.
	 */
	private boolean isTranslucent() {
		boolean translucent = false;
		try {
			Class<?> styleableClass = Class.forName(
				"com.android.internal.R$styleable");
			Field windowField = styleableClass.getField("Window");
			int[] stylableWindow = (int[]) windowField.get(null);
			TypedArray ta = this.obtainStyledAttributes(stylableWindow);
			Method isTranslucentMethod = ActivityInfo.class.getMethod(
				"isTranslucentOrFloating", TypedArray.class);
			isTranslucentMethod.setAccessible(true);
			translucent = (Boolean) isTranslucentMethod.invoke(null, ta);
			isTranslucentMethod.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return translucent;
	}

	/**
	 * The callback runs on an OkHttp worker thread. A failed call or a non-2xx response is logged,
	 * and the activity finishes.
	 */
	public void getAccessToken(final String url) {
		Request request = new Request.Builder()
			.url(url).get().build();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				finish();
			}

			@Override
			public void onResponse(Call call, Response response) {
				if (!response.isSuccessful()) {
					Logger.info("WeChat", "请求失败");
					finish();
					return;
				} else {
					String json;
					JSONObject jsonObject;
					try {
						// The body can be read only once, so the string is kept and parsed twice:
						// one copy keeps the tokens for the next request, the other is stripped
						// for logging.
						json = response.body().string();
						jsonObject = new JSONObject(json);
						// Tokens are left out of the log
						JSONObject logged = new JSONObject(json);
						logged.remove("access_token");
						logged.remove("refresh_token");
						Logger.info("WeChat", "http返回的json数据：" +
								logged.toString());
						// getString throws JSONException when access_token or openid is absent,
						// which ends in finish without a profile request.
						requestUserInfo(jsonObject.getString("access_token"),
								jsonObject.getString("openid"));
					} catch (JSONException e) {
						e.printStackTrace();
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						finish();
					}
				}
			}
		});
	}

	public void getUserInfo(final String url) {
		Request request = new Request.Builder()
			.url(url).get().build();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				e.printStackTrace();
				finish();
			}

			@Override
			public void onResponse(Call call, Response response) {
				if (!response.isSuccessful()) {
					Logger.info("WeChat", "请求失败");
					finish();
					return;
				} else {
					String json;
					JSONObject jsonObject;
					try {
						json = response.body().string();
						jsonObject = new JSONObject(json);
						Logger.info("WeChat", "获取到的用户数据：" +
								jsonObject.toString());
						// The raw profile JSON is stored app-wide before the login payload is
						// built, so it is kept even if unionid turns out to be missing below.
						AppState.userInfo = jsonObject.toString();
						JSONObject loginData = new JSONObject();
						// loginData carries unionid, the device client id, app_type 2 and the
						// registration id from sdkManager; a missing unionid throws and finishes
						// without opening TransitActivity.
						loginData.put("unionid",
								jsonObject.getString("unionid"));
						loginData.put("client_id", DeviceUtils.getClientId(
								WXEntryActivity.this));
						loginData.put("app_type", 2);
						loginData.put("registration_id",
							WeatherApplication.sdkManager.getRegistrationId(
								WXEntryActivity.this
							)
						);
						// Both branches open TransitActivity and finish; only the second branch
						// attaches loginData under the data extra.
						if (skipTransit) {
							Intent intent = new Intent(WXEntryActivity.this,
									TransitActivity.class);
							startActivity(intent);
							finish();
						} else {
							Intent intent = new Intent(WXEntryActivity.this,
									TransitActivity.class);
							intent.putExtra("data", loginData.toString());
							startActivity(intent);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						finish();
					}
				}
			}
		});
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Applies only on API 26 with a translucent theme, and runs before super.onCreate so the
		// base class already sees the unspecified orientation.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			if (isTranslucent()) {
				boolean success = forceUnspecifiedOrientation();
				Logger.info("WeChat", "onCreate fixOrientation when Oreo, result = " + success);
			}
		}
		super.onCreate(savedInstanceState);
		this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// Lets the SDK parse the launching intent and dispatch it to onReq or onResp of this
		// activity.
		this.wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// The intent is dispatched before finish, so onResp can still start its HTTP chain, whose
		// callbacks later finish or open TransitActivity.
		this.wxApi.handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq baseReq) {
		// Requests coming from WeChat are only logged; the activity is left open.
		switch (baseReq.getType()) {
			case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
				Logger.info("WeChat", "getMessage from wx");
				break;
			case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
				Logger.info("WeChat", "showMessage from wx");
				break;
			default:
				break;
		}
	}

	@Override
	public void onResp(BaseResp baseResp) {
		// The code and message are logged at error level for every response, success included.
		Logger.error("WeChat","微信登录错误码:" + baseResp.errCode);
		Logger.error("WeChat","微信登录错误信息:" + baseResp.errStr);
		switch (baseResp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				try {
					// The cast assumes the response answers a SendAuth request; a
					// ClassCastException or an error while building the request lands in the catch
					// and finishes.
					requestAccessToken(((SendAuth.Resp) baseResp).code);
				} catch (Exception e) {
					e.printStackTrace();
					finish();
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				finish();
				// This still runs after finish, because finish only schedules the activity to
				// close.
				Logger.info("WeChat", "微信失败");
				break;
			// Other error codes close it too.
			default:
				finish();
				break;
		}
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// On API 26 with a translucent theme the request is dropped, consistent with onCreate;
		// otherwise it passes through.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
			if (isTranslucent()) {
				Logger.info("WeChat", "avoid calling setRequestedOrientation when Oreo.");
				return;
			}
		}
		super.setRequestedOrientation(requestedOrientation);
	}
}
