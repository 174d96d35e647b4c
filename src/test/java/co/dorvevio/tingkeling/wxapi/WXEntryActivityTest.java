/*
 * Drives WXEntryActivity's WeChat auth callback against the local server that setUp starts. A
 * successful response with a code makes the activity fetch the user, keep it in AppState.userInfo
 * and start TransitActivity with a JSON "data" extra. A cancel, a send failure or a code the
 * server rejects only closes the screen. Each test builds a fresh activity through setup(), so
 * onResp reaches a resumed screen. Tests poll with Wait.until because the code exchange does not
 * finish inside onResp.
 */
package co.dorvevio.tingkeling.wxapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.weather.spt.activity.TransitActivity;
import com.weather.spt.app.AppState;
import com.weather.spt.app.WeatherApplication;

import co.dorvevio.tingkeling.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.LocalServer;
import testutil.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	@Before
	public void setUp() {
		LocalServer.start();
	}

	/**
	 * Builds a SendAuth response the way WeChat would deliver it; code may be null, as in the
	 * failure cases, or empty.
	 */
	private static SendAuth.Resp auth(int errCode, String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = code;
		return resp;
	}

	@Test
	public void anAuthCodeBecomesTheUserAndOpensTransit() throws Exception {
		WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		a.onResp(auth(BaseResp.ErrCode.ERR_OK, "code-tk5"));
		// The exchange completes after onResp returns, so the test polls for the started activity
		// instead of reading it at once.
		Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);

		Intent transit = shadowOf(a).getNextStartedActivity();
		assertEquals(TransitActivity.class.getName(), transit.getComponent().getClassName());
		// AppState.userInfo is the JSON the activity kept; its unionid must match the one handed
		// to TransitActivity, so both name the same account.
		JSONObject user = new JSONObject(AppState.userInfo);
		JSONObject data = new JSONObject(transit.getStringExtra("data"));
		assertEquals(user.getString("unionid"), data.getString("unionid"));
		// The handed-on data carries app_type 2 and a client_id whose value the test does not fix.
		assertEquals(2, data.getInt("app_type"));
		assertTrue(data.has("client_id"));
		// The activity also closes itself after handing over, so finishing is awaited.
		Wait.until(a::isFinishing);
	}

	@Test
	public void noWechatARefusalOrABadCodeOpensNothing() {
		WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		// The sign-in screens' call: WeChat is not installed here, so no request goes out.
		WXEntryActivity.login(a, WeatherApplication.wxApi, false);
		assertEquals(a.getString(R.string.not_install_weChat), ShadowToast.getTextOfLatestToast());

		// A user cancel closes the screen straight away, with no wait needed.
		a.onResp(auth(BaseResp.ErrCode.ERR_USER_CANCEL, null));
		assertTrue(a.isFinishing());
		// Any other failure closes the screen too.
		WXEntryActivity failed = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		failed.onResp(auth(BaseResp.ErrCode.ERR_SENT_FAILED, null));
		assertTrue(failed.isFinishing());

		// The token endpoint refuses an empty code: no token, so nothing is opened.
		WXEntryActivity b = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		// An empty code still takes the ERR_OK path; waiting for finishing first means the missing
		// start is checked only after the refused exchange has ended.
		b.onResp(auth(BaseResp.ErrCode.ERR_OK, ""));
		Wait.until(b::isFinishing);
		assertNull(shadowOf(b).peekNextStartedActivity());
	}
}
