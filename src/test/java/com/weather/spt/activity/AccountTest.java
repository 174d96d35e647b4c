package com.weather.spt.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.weather.spt.app.AppState;
import com.weather.spt.common.SessionState;
import com.weather.spt.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
    private static final Random RANDOM = new Random();
    private Application app;

    @Before
    public void setUp() {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        AppState.reset(app);
    }

    private static String newMobile() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        CharSequence s = ((TextView) a.findViewById(id)).getText();
        return s == null ? null : s.toString();
    }

    private static String error(Activity a, int id) {
        CharSequence s = ((EditText) a.findViewById(id)).getError();
        return s == null ? null : s.toString();
    }

    /** Clicks a view and waits for the answer (the progress bar the click showed is hidden again). */
    private static void clickAndWait(Activity a, int id) {
        a.findViewById(id).performClick();
        Wait.until(() -> a.isFinishing() || a.findViewById(R.id.loading_progressbar).getVisibility() != View.VISIBLE);
    }

    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private void register(String mobile, String password) {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.mobile_EditText, mobile);
        clickAndWait(reg, R.id.get_vcode);
        type(reg, R.id.verification_code_EditText, SptUserApi.smsCode(mobile));
        type(reg, R.id.password_EditText, password);
        clickAndWait(reg, R.id.bt_confirm);
        assertEquals(app.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
    }


    @Test
    public void registerRefusesAWrongCode() {
        String mobile = newMobile();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.mobile_EditText, mobile);
        clickAndWait(reg, R.id.get_vcode);
        type(reg, R.id.verification_code_EditText, "x" + SptUserApi.smsCode(mobile));
        type(reg, R.id.password_EditText, "secret1");
        clickAndWait(reg, R.id.bt_confirm);
        assertEquals(app.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
    }


    @Test
    public void resetThePasswordAndSignInWithTheNewOne() {
        String mobile = newMobile();
        register(mobile, "secret1");
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class,
                new Intent(app, ForgetPasswordActivity.class).putExtra("phoneNumber", mobile)).setup().get();
        clickAndWait(reset, R.id.get_vcode);
        assertEquals(app.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.verification_code_EditText, "000000".equals(SptUserApi.smsCode(mobile)) ? "111111" : "000000");
        type(reset, R.id.password_EditText, "newpass1");
        clickAndWait(reset, R.id.bt_confirm);
        assertEquals(app.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.verification_code_EditText, SptUserApi.smsCode(mobile));
        type(reset, R.id.password_EditText, "newpass1");
        clickAndWait(reset, R.id.bt_confirm);
        assertTrue(reset.isFinishing());
        assertEquals("newpass1", SptUserApi.user(mobile).get("password").getAsString());

        ForgetPasswordActivity unknown = Robolectric.buildActivity(ForgetPasswordActivity.class,
                new Intent(app, ForgetPasswordActivity.class).putExtra("phoneNumber", newMobile())).setup().get();
        clickAndWait(unknown, R.id.get_vcode);
        assertEquals(app.getString(R.string.not_moble_number), ShadowToast.getTextOfLatestToast());
    }
}
