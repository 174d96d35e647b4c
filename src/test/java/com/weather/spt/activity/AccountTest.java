/*
 * Walks the account screens end to end against the local server and SptUserApi, which supplies the
 * SMS codes it sent and exposes the stored user and feedback records. Tests register fresh random
 * mobiles through RegisterActivity and sign in through LoginActivity. They then open the screen
 * each flow leads to and check toasts, field errors, the started activity, PrefsUtil entries and
 * server records. Helpers open activities through Robolectric and remember them, type into fields,
 * and click while waiting on the shared loading progress bar. setUp and tearDown reset AppState
 * and the sign-in flags, so static session state does not leak from one test into the next.
 */
package com.weather.spt.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.weather.spt.app.AppState;
import com.weather.spt.app.WeatherApplication;
import com.weather.spt.bean.UserBean;
import com.weather.spt.common.SessionState;
import com.weather.spt.util.PrefsUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import co.dorvevio.tingkeling.R;
import standin.server.LocalServer;
import standin.server.SptUserApi;
import testutil.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, password reset, WeChat sign-in and bind, the personal centre and profile, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Source of fresh mobiles; a reused number could hit an account registered earlier on the
     * server.
     */
    private static final Random RANDOM = new Random();
    /**
     * Every activity opened through open(), kept so tearDown can unregister it from EventBus.
     */
    private final List<Activity> opened = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        // Granted up front; one test takes READ_PHONE_STATE away again to get a personal centre
        // with no user.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        AppState.reset(app);
    }

    @After
    public void tearDown() {
        // Lets pending background answers land before the state below is cleared, so they cannot
        // write into the next test.
        Wait.settle();
        // the screens are left open: stop them hearing later tests' events
        for (Activity a : opened) {
            if (EventBus.getDefault().isRegistered(a)) {
                EventBus.getDefault().unregister(a);
            }
        }
        AppState.reset(app);
        // The static sign-in flag is cleared as well, so the next test starts signed out.
        SessionState.isLoggedIn = false;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        opened.add(activity);
        return activity;
    }

    private static String newMobile() {
        // Always 11 digits starting 139: the random part is zero-padded to eight digits, so
        // nextInt giving 4217 yields 13900004217.
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        CharSequence s = ((TextView) a.findViewById(id)).getText();
        // getText may be null; returning null instead of throwing lets a Wait.until on this text
        // simply keep polling.
        return s == null ? null : s.toString();
    }

    private static String error(Activity a, int id) {
        CharSequence s = ((EditText) a.findViewById(id)).getError();
        // Null means the field shows no error.
        return s == null ? null : s.toString();
    }

    /** Clicks a view and waits for the answer (the progress bar the click showed is hidden again). */
    private static void clickAndWait(Activity a, int id) {
        a.findViewById(id).performClick();
        // Also ends at once when validation stops the click before the progress bar appears; a
        // screen that finished counts as answered too.
        Wait.until(() -> a.isFinishing() || a.findViewById(R.id.loading_progressbar).getVisibility() != View.VISIBLE);
    }

    private static String next(Activity a) {
        // Consumes the next started activity, so a second call returns the one after it.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private void register(String mobile, String password) {
        RegisterActivity reg = open(RegisterActivity.class, null);
        type(reg, R.id.mobile_EditText, mobile);
        clickAndWait(reg, R.id.get_vcode);
        // The code the server sent to this mobile, read back from SptUserApi, so the form is
        // filled as by a user who got the SMS.
        type(reg, R.id.verification_code_EditText, SptUserApi.smsCode(mobile));
        type(reg, R.id.password_EditText, password);
        clickAndWait(reg, R.id.bt_confirm);
        // Registration must succeed, because callers go on to use the account.
        assertEquals(app.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
    }

    /** Signs in on the login screen and returns the screen it opened. */
    private String login(String mobile, String password) {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.mobile_EditText, mobile);
        type(login, R.id.password_EditText, password);
        clickAndWait(login, R.id.bt_confirm);
        // A successful sign-in closes the login screen; the returned name is the screen it
        // started.
        assertTrue(login.isFinishing());
        return next(login);
    }

    @Test
    public void registerThenSignInLandsOnThePersonalCentre() {
        String mobile = newMobile();
        register(mobile, "secret1");
        assertEquals(PersonalActivity.class.getName(), login(mobile, "secret1"));
        // the session MainActivity reads
        assertTrue(SessionState.isLoggedIn);
        assertTrue(PrefsUtil.getBoolean("isLogin", false, app));
        assertEquals(mobile, PrefsUtil.getString("mobile", app));

        PersonalActivity personal = open(PersonalActivity.class, null);
        // The user details load after the screen opens, so the test waits for the mobile to
        // appear.
        Wait.until(() -> mobile.equals(text(personal, R.id.user_mobile)));
        assertEquals(app.getString(R.string.no_binding_wechat), text(personal, R.id.user_weChat));

        // clearing the cache signs out
        personal.findViewById(R.id.clear_cahce).performClick();
        // The click only asks; the screen stays open until the dialog is confirmed.
        assertFalse(personal.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(personal::isFinishing);
        assertFalse(SessionState.isLoggedIn);
        // The default is true, so false here means the preference was written, not merely missing.
        assertFalse(PrefsUtil.getBoolean("isLogin", true, app));
    }

    @Test
    public void signInChecksMobileAndPassword() {
        LoginActivity login = open(LoginActivity.class, null);
        // An empty mobile is flagged on the field itself, not with a toast.
        clickAndWait(login, R.id.bt_confirm);
        assertEquals(app.getString(R.string.account_nonull), error(login, R.id.mobile_EditText));
        type(login, R.id.mobile_EditText, "12345");
        clickAndWait(login, R.id.bt_confirm);
        // A five-digit number is refused with a toast instead.
        assertEquals(app.getString(R.string.mobile_error), ShadowToast.getTextOfLatestToast());

        String mobile = newMobile();
        type(login, R.id.mobile_EditText, mobile);
        type(login, R.id.password_EditText, "secret1");
        clickAndWait(login, R.id.bt_confirm);
        // The mobile is not registered yet, so the unknown-account message shows.
        assertEquals(app.getString(R.string.login_error2), ShadowToast.getTextOfLatestToast());
        register(mobile, "secret1");
        type(login, R.id.password_EditText, "wrong12");
        clickAndWait(login, R.id.bt_confirm);
        // Now the account exists, so a wrong password gives the other message and the screen stays
        // open for another try.
        assertEquals(app.getString(R.string.login_error1), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A cut-off permission request (empty answers) counts as a cancel: the screen closes.
        login.onRequestPermissionsResult(129, new String[0], new int[0]);
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerRefusesAWrongCode() {
        String mobile = newMobile();
        RegisterActivity reg = open(RegisterActivity.class, null);
        type(reg, R.id.mobile_EditText, mobile);
        clickAndWait(reg, R.id.get_vcode);
        // The x prefix guarantees the code differs from the one sent.
        type(reg, R.id.verification_code_EditText, "x" + SptUserApi.smsCode(mobile));
        type(reg, R.id.password_EditText, "secret1");
        clickAndWait(reg, R.id.bt_confirm);
        assertEquals(app.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());

        // A server error stops the spinner and lets the user try again.
        LocalServer server = LocalServer.start();
        // Replaces the register route with a 500 reply, so the next confirm fails on the server
        // side.
        server.route("/spt/user/register", req -> {
            req.status = 500;
            return "error";
        });
        try {
            type(reg, R.id.verification_code_EditText, SptUserApi.smsCode(mobile));
            clickAndWait(reg, R.id.bt_confirm);
            // Waits for the failure toast itself, not only for the spinner to hide.
            Wait.until(() -> app.getString(R.string.failure).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Puts SptUserApi's handlers back on the server even if the steps above fail, so later
            // requests are served as usual.
            new SptUserApi().register(server);
        }
        // After the failure the confirm button must accept another press.
        assertTrue(reg.findViewById(R.id.bt_confirm).isClickable());
    }

    @Test
    public void resetThePasswordAndSignInWithTheNewOne() {
        String mobile = newMobile();
        register(mobile, "secret1");
        // The phoneNumber extra supplies the mobile, so only the code and password are typed.
        ForgetPasswordActivity reset = open(ForgetPasswordActivity.class,
                new Intent(app, ForgetPasswordActivity.class).putExtra("phoneNumber", mobile));
        clickAndWait(reset, R.id.get_vcode);
        assertEquals(app.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        // Picks a code that cannot match: 000000, or 111111 when the real code happens to be
        // 000000.
        type(reset, R.id.verification_code_EditText, "000000".equals(SptUserApi.smsCode(mobile)) ? "111111" : "000000");
        type(reset, R.id.password_EditText, "newpass1");
        clickAndWait(reset, R.id.bt_confirm);
        assertEquals(app.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.verification_code_EditText, SptUserApi.smsCode(mobile));
        type(reset, R.id.password_EditText, "newpass1");
        clickAndWait(reset, R.id.bt_confirm);
        assertTrue(reset.isFinishing());
        // Only the new password now signs in, landing on the personal centre.
        assertEquals(PersonalActivity.class.getName(), login(mobile, "newpass1"));

        ForgetPasswordActivity unknown = open(ForgetPasswordActivity.class,
                new Intent(app, ForgetPasswordActivity.class).putExtra("phoneNumber", newMobile()));
        clickAndWait(unknown, R.id.get_vcode);
        // A mobile that was never registered is refused when asking for a code.
        assertEquals(app.getString(R.string.not_moble_number), ShadowToast.getTextOfLatestToast());

        // A server error on the reset stops the spinner and lets the user try again.
        LocalServer server = LocalServer.start();
        // Overrides the reset route, so any code and password fail with a 500.
        server.route("/spt/user/resetPassword", req -> {
            req.status = 500;
            return "error";
        });
        try {
            type(unknown, R.id.verification_code_EditText, "123456");
            type(unknown, R.id.password_EditText, "newpass1");
            clickAndWait(unknown, R.id.bt_confirm);
        } finally {
            new SptUserApi().register(server);
        }
        assertEquals(app.getString(R.string.failure), ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.findViewById(R.id.bt_confirm).isClickable());
    }

    @Test
    public void weChatSignInOfANewUserBindsAMobileAndSignsIn() {
        // Built from a random mobile so that no earlier run has bound this unionid.
        String unionid = "wx" + newMobile();
        // what WXEntryActivity keeps and hands on after WeChat's OAuth
        AppState.userInfo = "{\"unionid\":\"" + unionid + "\",\"nickname\":\"微信用户\"}";
        // The same data shape WXEntryActivity hands on: unionid, client_id and app_type 2.
        Intent wx = new Intent(app, TransitActivity.class)
                .putExtra("data", "{\"unionid\":\"" + unionid + "\",\"client_id\":\"c1\",\"app_type\":2}");
        TransitActivity transit = open(TransitActivity.class, wx);
        Wait.until(transit::isFinishing);
        // An unknown unionid leads to the screen that binds a mobile.
        assertEquals(BindingMobileActivity.class.getName(), next(transit));

        String mobile = newMobile();
        // Saved before binding, because the bind request must carry it to the server, as checked
        // below.
        WeatherApplication.sdkManager.savePushRegistrationId("push-" + mobile, app);
        BindingMobileActivity bind = open(BindingMobileActivity.class, null);
        type(bind, R.id.mobile_EditText, mobile);
        clickAndWait(bind, R.id.get_vcode);
        type(bind, R.id.verification_code_EditText, "x");
        clickAndWait(bind, R.id.bt_confirm);
        // A code of x is wrong whatever was sent; this screen's toast is compared as a literal,
        // not a string resource.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.verification_code_EditText, SptUserApi.smsCode(mobile));
        clickAndWait(bind, R.id.bt_confirm);
        assertTrue(bind.isFinishing());
        assertEquals(PersonalActivity.class.getName(), next(bind));
        assertEquals(mobile, PrefsUtil.getString("mobile", app));
        // The server record now holds the push id saved before binding.
        assertEquals("push-" + mobile, SptUserApi.user(mobile).get("registration_id").getAsString());

        // now known: the WeChat sign-in goes straight to the personal centre
        PrefsUtil.remove(app, "mobile");
        // The mobile preference was removed just above, so the last check here proves this WeChat
        // sign-in writes it again.
        TransitActivity again = open(TransitActivity.class, wx);
        Wait.until(again::isFinishing);
        assertEquals(PersonalActivity.class.getName(), next(again));
        assertEquals(mobile, PrefsUtil.getString("mobile", app));

        // the personal centre shows the binding and unbinds it
        PersonalActivity personal = open(PersonalActivity.class, null);
        Wait.until(() -> app.getString(R.string.has_binding_wechat).equals(text(personal, R.id.user_weChat)));
        // For a bound account this button asks to unbind; confirming removes the unionid from the
        // server record.
        personal.findViewById(R.id.btn_weChat_binding).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> app.getString(R.string.no_binding_wechat).equals(text(personal, R.id.user_weChat)));
        assertFalse(SptUserApi.user(mobile).has("unionid"));

        // binding again: WeChat hands back to TransitActivity without "data"
        TransitActivity bindAgain = open(TransitActivity.class, null);
        // Opened with no extras, the screen binds the account in AppState.userInfo to the
        // signed-in user instead of signing in; bind status "0" and the unionid back on the server
        // confirm it.
        Wait.until(bindAgain::isFinishing);
        assertEquals(PersonalActivity.class.getName(), next(bindAgain));
        assertEquals("0", AppState.currentUser.getUser_info().getBindStatus());
        assertEquals(unionid, SptUserApi.user(mobile).get("unionid").getAsString());

        // a refused binding says why and leaves the page
        AppState.userInfo = "{}";
        // userInfo now has no unionid, so the server refuses the binding and the literal toast
        // explains why.
        TransitActivity refused = open(TransitActivity.class, null);
        Wait.until(refused::isFinishing);
        assertEquals("缺少微信账号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editTheNicknameAndSeeItBackThenSignOut() {
        String mobile = newMobile();
        register(mobile, "secret1");
        login(mobile, "secret1");
        // The server's own record: properties added here are what the personal centre reads, and
        // later asserts read server-side changes back from it.
        JsonObject user = SptUserApi.user(mobile);
        user.addProperty("province", "山东");
        // 市中区 as the city menu stores it
        user.addProperty("city", "市中");
        PersonalActivity personal = open(PersonalActivity.class, null);
        Wait.until(() -> mobile.equals(text(personal, R.id.user_mobile)));

        personal.findViewById(R.id.edit).performClick();
        // The edit screen is built from the intent the personal centre started, so it receives the
        // user loaded there.
        PersonalEditActivity edit = open(PersonalEditActivity.class, shadowOf(personal).getNextStartedActivity());
        type(edit, R.id.username_et, "");
        // A plain click suffices: the empty nickname is caught on the field.
        edit.findViewById(R.id.bt_confirm).performClick();
        assertEquals(app.getString(R.string.nickname_nonull), error(edit, R.id.username_et));
        type(edit, R.id.username_et, "小明");
        clickAndWait(edit, R.id.bt_confirm);
        assertTrue(edit.isFinishing());
        // The personal centre shows the new name without being reopened.
        assertEquals("小明", text(personal, R.id.nickname));
        assertEquals("小明", user.get("nickname").getAsString());
        // The city goes back to the server unchanged, still in the short form the menu stores.
        assertEquals("市中", user.get("city").getAsString());

        personal.findViewById(R.id.exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(personal::isFinishing);
        assertFalse(PrefsUtil.getBoolean("isLogin", true, app));
        // Signing out drops the session token from the server record.
        assertFalse(user.has("token"));
        // signed out, the page switch of MainActivity counts an empty home list
        assertEquals(0, AppState.userHomeAndChildSchool.getData().getHome().size());
    }

    @Test
    public void signOutBeforeTheUserIsLoadedAndARefusedPhotoIsReported() {
        // without the phone-state permission the personal centre loads no user
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Marks a signed-in session in preferences only, with no user loaded.
        PrefsUtil.putBoolean("isLogin", true, app);
        PersonalActivity personal = open(PersonalActivity.class, null);
        personal.findViewById(R.id.exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(personal::isFinishing);
        assertFalse(PrefsUtil.getBoolean("isLogin", true, app));

        // signed out, the server refuses the cropped photo
        UserBean user = new Gson().fromJson("{\"user_info\":{},\"user_center\":{}}", UserBean.class);
        // A user whose info and centre objects are empty is enough for the edit screen to open.
        PersonalEditActivity edit = open(PersonalEditActivity.class,
                new Intent(app, PersonalEditActivity.class).putExtra("userInfo", user));
        // Delivers the cropped photo as an 8x8 bitmap in the data extra of an OK result.
        edit.onActivityResult(5500, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // The upload is refused for the signed-out user, so the spinner hides and the failure
        // toast is left.
        Wait.until(() -> edit.findViewById(R.id.loading_progressbar).getVisibility() != View.VISIBLE);
        assertEquals(app.getString(R.string.update_img_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsCheckedAndReachesTheServer() {
        FeedbackActivity feedback = open(FeedbackActivity.class, null);
        // With nothing typed, the empty content is caught with a toast.
        feedback.findViewById(R.id.send_Button).performClick();
        assertEquals("请输入您的宝贵意见", ShadowToast.getTextOfLatestToast());
        // The random mobile makes this content unique among all the feedback the server has kept.
        String content = "雷雨天停课通知太晚 " + newMobile();
        type(feedback, R.id.feedback_EditText, content);
        type(feedback, R.id.mobile_EditText, "12345");
        feedback.findViewById(R.id.send_Button).performClick();
        // A bad contact mobile is marked on the field, not shown as a toast.
        assertEquals(app.getString(R.string.mobile_error), error(feedback, R.id.mobile_EditText));
        type(feedback, R.id.mobile_EditText, newMobile());
        feedback.findViewById(R.id.send_Button).performClick();
        Wait.until(feedback::isFinishing);
        // The server's feedback list must hold an entry with exactly this content.
        assertTrue(SptUserApi.feedback().stream().anyMatch(f -> content.equals(f.get("content").getAsString())));
    }
}
