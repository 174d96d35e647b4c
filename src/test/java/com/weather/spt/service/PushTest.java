/*
 * Exercises push registration and push-message handling with Robolectric. Broadcasts are sent to
 * the app, and the main looper is idled so the receivers run. The services those receivers start
 * are then run by hand on the test thread against a local server, whose CLIENTS and LOGS
 * collections the tests inspect. Every MessageEvent code posted on the default EventBus is
 * collected in codes by this instance's subscriber, which is registered before each test and
 * unregistered after it. Registration completes off the test thread, so several checks poll with
 * Wait.until instead of asserting at once.
 */
package com.weather.spt.service;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.app.WeatherApplication;
import com.weather.spt.event.MessageEvent;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import standin.server.LocalServer;
import standin.server.SptCommonApi;
import testutil.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * A concurrent list, because Wait.until reads it in a loop while events may be added from
     * another thread.
     */
    private final List<Integer> codes = new CopyOnWriteArrayList<>();
    private Application app;

    @Subscribe
    public void onMessage(MessageEvent event) {
        // Keeps every code in arrival order, duplicates included; the tests only ask whether a
        // code is present.
        codes.add(event.getCode());
    }

    @Before
    public void setUp() {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Registration is held per instance; without this unregister, the instance from an earlier
        // test would keep receiving the events of later tests.
        EventBus.getDefault().unregister(this);
    }

    /** Runs the next queued start of this service class on this thread, as its worker would. */
    private <T extends android.app.IntentService> Intent runStarted(Class<T> type) {
        Intent started;
        // Pops started services in order and discards those of other classes, so each call
        // consumes its match; running out of starts before a match fails the assertion.
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull("no start of " + type.getSimpleName(), started);
        } while (!type.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    private static JsonObject clientWith(String registrationId) {
        // A linear scan that returns the first client whose registration_id equals the argument,
        // or null, which is the condition Wait.until polls on.
        for (JsonObject c : SptCommonApi.CLIENTS.values()) {
            if (c.has("registration_id") && registrationId.equals(c.get("registration_id").getAsString())) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void aHuaweiTokenIsSavedAndRegisteredWithTheServerAndABootLogSent() {
        // The nanoTime suffix keeps the token unique, so clientWith cannot match a client left on
        // the server by another test.
        String token = "hw-" + System.nanoTime();
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION")
                .setPackage(app.getPackageName()).putExtra("device_token", token));
        // Idling delivers the broadcast to its receiver, which queues the service start that
        // runStarted then finds.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent start = runStarted(RegisterPushService.class);
        // Calling onHandleIntent directly runs the work synchronously here rather than on an
        // IntentService worker thread.
        Robolectric.buildService(RegisterPushService.class, start).create().get().onHandleIntent(start);
        // Both conditions are needed: the server must hold a client for this token, and code 1
        // must have been posted.
        Wait.until(() -> clientWith(token) != null && codes.contains(1));
        assertEquals("2", clientWith(token).get("app_type").getAsString());

        // Counting the logs first proves that a new entry was appended; the last entry is then
        // taken as the one this run sent.
        int logsBefore = SptCommonApi.LOGS.size();
        Intent log = runStarted(PostLogService.class);
        Robolectric.buildService(PostLogService.class, log).create().get().onHandleIntent(log);
        assertTrue(SptCommonApi.LOGS.size() > logsBefore);
        assertEquals("boot", SptCommonApi.LOGS.get(SptCommonApi.LOGS.size() - 1).get("eventType").getAsString());
    }

    @Test
    public void withoutAPushIdTheServiceWarnsAndStillRegisters() {
        Intent start = new Intent(app, RegisterPushService.class);
        Robolectric.buildService(RegisterPushService.class, start).create().get().onHandleIntent(start);
        // Code -5 is checked without waiting, so it must have been posted during onHandleIntent
        // itself; code 1 may arrive later and is polled.
        assertTrue(codes.contains(-5));
        Wait.until(() -> codes.contains(1));
        assertFalse(codes.contains(-4));
    }

    @Test
    public void aPushIdThatComesAfterTheFirstTryIsStillSent() {
        String id = "late-" + System.nanoTime();
        // The id is saved 1500 ms later on a separate scheduled thread, so it is absent when
        // onHandleIntent starts; the test passes only if the id still reaches the server.
        Executors.newSingleThreadScheduledExecutor().schedule(
                () -> WeatherApplication.sdkManager.savePushRegistrationId(id, app), 1500, TimeUnit.MILLISECONDS);
        Intent start = new Intent(app, RegisterPushService.class);
        Robolectric.buildService(RegisterPushService.class, start).create().get().onHandleIntent(start);
        Wait.until(() -> clientWith(id) != null);
        // Unlike the run with no id at all, code -5 must not be posted here.
        assertFalse(codes.contains(-5));
    }

    @Test
    public void aClickedXiaomiPushOpensItsPage() {
        String url = UrlConstants.ALMANAC_URL;
        MiPushMessage message = new MiPushMessage("黄历", "今日黄历", null, null, Collections.singletonMap("url", url));
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("message", message).putExtra("clicked", true));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The click must start an activity whose component, url extra and title all come from the
        // message built above.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.weather.spt.activity.CommWebViewActivity", opened.getComponent().getClassName());
        assertEquals(url, opened.getStringExtra("url"));
        assertEquals("黄历", opened.getStringExtra("title"));
    }

    @Test
    public void aClickedHuaweiNotificationWithoutAMessageOpensTheMainScreen() {
        // The broadcast carries no message extra, and MainActivity must still be started.
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.CLICK").setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("com.weather.spt.activity.MainActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
