/*
 * Checks the about screen's update button against the release version the local server reports.
 * Each test writes a version into the shared release JSON, builds AboutActivity, clicks the button
 * and waits for its text to change, then asserts the new text and whether an AlertDialog is open.
 * setUp records the served version and tearDown writes it back, since later tests read the same
 * object.
 */
package com.weather.spt.activity;

import android.app.Dialog;
import android.widget.Button;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import co.dorvevio.tingkeling.R;
import standin.server.LocalServer;
import standin.server.SptCommonApi;
import testutil.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** W13: the manual update check of the about screen against the server's release. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * Tests change the served version through this reference, and tearDown restores the value
     * saved in setUp.
     */
    private final JsonObject release = SptCommonApi.APP.getAsJsonObject("release");
    private int savedVersion;

    @Before
    public void setUp() {
        LocalServer.start();
        savedVersion = release.get("version").getAsInt();
    }

    @After
    public void tearDown() {
        release.addProperty("version", savedVersion);
    }

    private Button checkWithServerVersion(int version) {
        release.addProperty("version", version);
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        final Button update = controller.get().findViewById(R.id.update);
        update.performClick();
        // Blocks until the button no longer reads "版本更新", which is the case for both results.
        Wait.until(() -> !"版本更新".contentEquals(update.getText()));
        return update;
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialog() {
        // With the server at 2, the button must show the update prompt and an AlertDialog must be
        // on screen.
        Button update = checkWithServerVersion(2);
        assertEquals("新版发布，立刻更新", update.getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing());
    }

    @Test
    public void equalServerVersionSaysUpToDate() {
        Button update = checkWithServerVersion(1);
        assertEquals("已是最新版本", update.getText().toString());
        // Only the latest dialog's type is checked, so a null result passes, because null
        // instanceof is false.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog));
    }
}
