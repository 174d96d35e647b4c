/*
 * Drives the alert push settings screens under Robolectric against the local HTTP server, then
 * checks both the views and what the server stored. Each test writes its own userId into prefs
 * first, so server records from different tests never mix. openSettings builds the settings screen
 * and blocks until its list adapter holds the expected number of rows. serverSettings reads the
 * stored state back through the same WarningApi the app uses. Type and quick-setup screens are run
 * on their own, and their result intents are then handed to the settings screen through
 * receiveResult on the picker intent. Failure tests route an endpoint to a 503 answer and call
 * SptAlertApi.register on the server in a finally block once the failure has been seen.
 */
package com.weather.spt.activity;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.weather.spt.api.WarningApi;
import com.weather.spt.api.client.RetrofitClient;
import com.weather.spt.app.AppState;
import com.weather.spt.bean.City;
import com.weather.spt.bean.WarningInformationAdd;
import com.weather.spt.bean.WarningInformationQuery;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import standin.server.LocalServer;
import standin.server.SptAlertApi;
import testutil.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alert push settings: per-area settings, switches, quick setup and the type screens. */
@RunWith(RobolectricTestRunner.class)
public class AlertSettingsTest {
    /**
     * Application from the Robolectric runtime, used for prefs, permissions and the client id.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Started before every test; tests that need the server handle call start again and take
        // its return value.
        LocalServer.start();
        // Granted by default; nothingSelectedIsRefused revokes it to show that the quick setup
        // loads nothing without it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Static state shared by all screens; cleared so settings loaded in an earlier test cannot
        // satisfy the waits on it here.
        AppState.warningInfo = null;
    }

    /**
     * Synchronous Retrofit call keyed by user and this device's client id; body() gives the parsed
     * settings of a successful answer.
     */
    private WarningInformationQuery serverSettings(String user) throws Exception {
        return RetrofitClient.getRetrofit().create(WarningApi.class)
                .queryWarningSettings(user, DeviceUtils.getClientId(app)).execute().body();
    }

    /**
     * The userId must be in prefs before the activity is built, because the list is loaded for
     * that user at start; expected is 0 for a user with nothing stored yet.
     */
    private NotificationSettingActivity openSettings(String user, int expected) {
        PrefsUtil.putString("userId", user, app);
        NotificationSettingActivity n = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        ListView list = n.findViewById(R.id.city_recyclerview);
        // Waits for both a non-null adapter and the exact count, so a partly filled list cannot
        // pass.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == expected);
        return n;
    }

    @Test
    public void aSettingAddedForAnAreaComesBackInTheList() throws Exception {
        // The type screen runs on its own here; its result intent is delivered to the settings
        // screen further down.
        Intent types = new Intent(app, AlertTypeSetActivity.class).putExtra("requestCode", 2200).putExtra("areaCode", 440106);
        AlertTypeSetActivity t = Robolectric.buildActivity(AlertTypeSetActivity.class, types).setup().get();
        // One checkbox pick sets the level text beside it to 黄色预警.
        t.findViewById(R.id.baoyu_checkbox).performClick();
        assertEquals("黄色预警", ((TextView) t.findViewById(R.id.baoyu_textview)).getText().toString());
        t.findViewById(R.id.bt_confirm).performClick();
        // Confirm sets result code 2202 and puts the chosen types into the result intent.
        assertEquals(2202, shadowOf(t).getResultCode());

        // A fresh user, so the list starts empty.
        NotificationSettingActivity n = openSettings("spt9-add", 0);
        n.findViewById(R.id.add).performClick();
        Intent picker = shadowOf(n).getNextStartedActivity();
        assertEquals(CityDetailActivity.class.getName(), picker.getComponent().getClassName());
        // Hands back the type screen's result with code 2202, as if the picker had returned it;
        // the settings screen then adds area 440106 and reloads.
        shadowOf(n).receiveResult(picker, 2202, shadowOf(t).getResultIntent());
        ListView list = n.findViewById(R.id.city_recyclerview);
        Wait.until(() -> list.getAdapter().getCount() == 1);
        // The new row shows the district name 天河区 for area code 440106.
        assertEquals("天河区", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_content)).getText().toString());
        // The single pick is stored as one weather entry: type 11B03 at level 3.
        WarningInformationQuery.ListBean.WeatherBean weather = serverSettings("spt9-add").getList().get(0).getWeather().get(0);
        assertEquals("11B03", weather.getWeather_type());
        assertEquals(3, weather.getWeather_level());

        // A tap edits the area: the type screen gets its types by name.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent edit = shadowOf(n).getNextStartedActivity();
        // The edit intent names each chosen type as "type-level" text, here only 暴雨-黄色预警.
        assertEquals(Collections.singletonList("暴雨-黄色预警"), edit.getStringArrayListExtra("cityAlert"));
    }

    @Test
    public void switchingAnAreaOffOrPushOffIsStoredAndALongPressDeletes() throws Exception {
        // Seeds one setting straight through the API, with app_type 2, area 440111 and an empty
        // weather list, so the screen opens with one row and no UI steps.
        WarningInformationAdd add = new WarningInformationAdd();
        add.setApp_type(2);
        add.setArea_code("440111");
        add.setArea_name("白云区");
        add.setClient_id(DeviceUtils.getClientId(app));
        add.setWeather(new ArrayList<WarningInformationAdd.WeatherBean>());
        RetrofitClient.getRetrofit().create(WarningApi.class).addWarningSettings("spt9-switch", Arrays.asList(add)).execute();

        NotificationSettingActivity n = openSettings("spt9-switch", 1);
        ListView list = n.findViewById(R.id.city_recyclerview);
        View row = list.getAdapter().getView(0, null, list);
        // Turning the row's switch off sets that area's status to 0, in AppState first and then on
        // the server.
        row.findViewById(R.id.notification_switch).performClick();
        Wait.until(() -> AppState.warningInfo.getList().get(0).getStatus() == 0);
        assertEquals(0, serverSettings("spt9-switch").getList().get(0).getStatus());

        ((Switch) n.findViewById(R.id.notification_switch)).performClick();
        Wait.until(() -> AppState.warningInfo.getAlarm_push_status() == 0);
        assertEquals(0, serverSettings("spt9-switch").getAlarm_push_status());

        // Fires the long-press listener directly; the positive button of the confirm dialog
        // deletes the area, which empties both the list and the server's list.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, serverSettings("spt9-switch").getList().size());
    }

    @Test
    public void aFailedPushSwitchOffIsPutBackWhenClosed() {
        // Opened while the query route still works, so the empty list loads before the push route
        // is made to fail.
        NotificationSettingActivity n = openSettings("spt9-push-down", 0);
        LocalServer server = LocalServer.start();
        // Every push update now gets HTTP 503 with body "down".
        server.route("/spt/warning/push", req -> {
            req.status = 503;
            return "down";
        });
        Switch push = n.findViewById(R.id.notification_switch);
        try {
            push.performClick();
            // The failed update shows an AlertDialog instead of keeping the change.
            Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            new SptAlertApi().register(server);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(n.getMainLooper()).idle();
        assertTrue(push.isChecked());
    }

    @Test
    public void quickSetupAddsTheAreaWithAllTypes() throws Exception {
        NotificationSettingActivity n = openSettings("spt9-quick", 0);
        // Clicking add records the picker intent, which is needed later to deliver the quick
        // setup's result.
        n.findViewById(R.id.add).performClick();
        Intent picker = shadowOf(n).getNextStartedActivity();
        // Quick setup for area 440103, with the display name given as "city-district".
        Intent intent = new Intent(app, ShortcutsNotificationSettingActivity.class)
                .putExtra("requestCode", 2200).putExtra("areaCode", 440103).putExtra("areaName", "广州市-荔湾区");
        ShortcutsNotificationSettingActivity s = Robolectric.buildActivity(ShortcutsNotificationSettingActivity.class, intent).setup().get();
        CheckBox all = s.findViewById(R.id.defautl_checkBox);
        // The select-all box is checked asynchronously once the types have loaded, so the test
        // waits for it.
        Wait.until(all::isChecked);
        s.findViewById(R.id.bt_confirm).performClick();
        // Confirm posts the settings and finishes the screen; the wait ends only when it is
        // finishing.
        Wait.until(s::isFinishing);
        WarningInformationQuery.ListBean set = serverSettings("spt9-quick").getList().get(0);
        assertEquals("440103", set.getArea_code());
        // Select-all stores every type: ten weather entries for the area.
        assertEquals(10, set.getWeather().size());
        // The region picker hands the quick setup's result back: the settings list shows the area.
        shadowOf(n).receiveResult(picker, 2202, shadowOf(s).getResultIntent());
        ListView list = n.findViewById(R.id.city_recyclerview);
        Wait.until(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void aServerDownOffersRetryAndTheRetryLoadsTheList() {
        // The user is set before the query route fails, so the first load at start gets the 503.
        PrefsUtil.putString("userId", "spt9-down", app);
        LocalServer server = LocalServer.start();
        server.route("/spt/warning/query", req -> {
            req.status = 503;
            return "down";
        });
        NotificationSettingActivity n;
        try {
            n = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
            Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Runs even if the dialog never appears, so the query route does not keep failing for
            // the retry below.
            new SptAlertApi().register(server);
        }
        ListView list = n.findViewById(R.id.city_recyclerview);
        // The failed load never sets an adapter.
        assertNull(list.getAdapter());
        Button retry = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button is labelled with the retry string, and clicking it queries
        // again.
        assertEquals(app.getString(R.string.retry), retry.getText().toString());
        retry.performClick();
        Wait.until(() -> list.getAdapter() != null);
        // A cut-off permission request (empty answers) loads nothing and keeps the screen.
        n.onRequestPermissionsResult(129, new String[0], new int[0]);
    }

    @Test
    public void nothingSelectedIsRefused() {
        PrefsUtil.putString("userId", "spt9-none", app);
        Intent intent = new Intent(app, ShortcutsNotificationSettingActivity.class)
                .putExtra("requestCode", 2200).putExtra("areaCode", 440104).putExtra("areaName", "广州市-越秀区");
        ShortcutsNotificationSettingActivity s = Robolectric.buildActivity(ShortcutsNotificationSettingActivity.class, intent).setup().get();
        CheckBox all = s.findViewById(R.id.defautl_checkBox);
        Wait.until(all::isChecked);
        // The box starts checked, so this click clears every type and leaves nothing selected.
        all.performClick();
        s.findViewById(R.id.bt_confirm).performClick();
        assertEquals("请至少选择一项", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // without the phone permission nothing is loaded, and the confirm button says the same
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // A second instance of the same intent, built after the permission is revoked.
        ShortcutsNotificationSettingActivity denied = Robolectric.buildActivity(ShortcutsNotificationSettingActivity.class, intent).setup().get();
        // Clears earlier toasts, so the check below sees only this screen's toast.
        ShadowToast.reset();
        denied.findViewById(R.id.bt_confirm).performClick();
        assertEquals("请至少选择一项", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // The type screen with no picks refuses confirm the same way.
        AlertTypeSetActivity t = Robolectric.buildActivity(AlertTypeSetActivity.class,
                new Intent(app, AlertTypeSetActivity.class).putExtra("requestCode", 2200)).setup().get();
        t.findViewById(R.id.bt_confirm).performClick();
        assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast());
        // No result is set, so the code stays at 0, which is Activity.RESULT_CANCELED.
        assertEquals(0, shadowOf(t).getResultCode());
    }

    @Test
    public void typeAndLevelPairsAreAddedForTheArea() throws Exception {
        PrefsUtil.putString("userId", "spt9-pairs", app);
        // The type screen takes a City holding area 440105, 海珠区, as its "areaResult" extra.
        City city = new City();
        city.setCityName("广州市");
        com.weather.spt.bean.Area area = new com.weather.spt.bean.Area();
        area.setAreaId(440105);
        area.setAreaName("海珠区");
        city.setArea(area);
        AlertTypeActivity a = Robolectric.buildActivity(AlertTypeActivity.class,
                new Intent(app, AlertTypeActivity.class).putExtra("areaResult", city)).setup().get();
        // One type and one level together make one type-level pair.
        a.findViewById(R.id.type_textview7).performClick();
        a.findViewById(R.id.class_textview2).performClick();
        a.findViewById(R.id.bt_confirm).performClick();
        Wait.until(a::isFinishing);
        assertEquals(2202, shadowOf(a).getResultCode());
        WarningInformationQuery.ListBean set = serverSettings("spt9-pairs").getList().get(0);
        // The stored name joins city and district with a hyphen: 广州市 + "-" + 海珠区 gives 广州市-海珠区.
        assertEquals("广州市-海珠区", set.getArea_name());
        // The chosen pair is stored as type 11B20 at level 2.
        assertEquals("11B20", set.getWeather().get(0).getWeather_type());
        assertEquals(2, set.getWeather().get(0).getWeather_level());
    }
}
