/*
 * Checks that leaving a screen sends a "stay" usage log built from the area stored under
 * last_area. A RadarActivity is created and destroyed, the PostLogService start this queues is
 * picked out, and running that start by hand appends the log to the local server's LOGS. When the
 * stored area code is not numeric, no such start is queued.
 */
package com.weather.spt.service;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.weather.spt.activity.RadarActivity;
import com.weather.spt.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.LocalServer;
import standin.server.SptCommonApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UsageLogTest {
    private Application app;

    @Before
    public void setUp() {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent stayLogOfARadarVisit() {
        // setup followed by destroy runs the whole activity lifecycle, and the log start is queued
        // along the way.
        Robolectric.buildActivity(RadarActivity.class, new Intent(app, RadarActivity.class).putExtra("code", "440106"))
                .setup().destroy();
        Intent started;
        // Drains the queue of started services, discarding other classes, and returns null when no
        // PostLogService start was queued.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (PostLogService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void aScreensStayReachesTheLogServer() {
        PrefsUtil.putString("last_area", "{\"areaCode\":\"440106\",\"lat\":\"23.12\",\"lng\":\"113.36\"}", app);
        Intent log = stayLogOfARadarVisit();
        int before = SptCommonApi.LOGS.size();
        Robolectric.buildService(PostLogService.class, log).create().get().onHandleIntent(log);

        // Index before is the first entry appended by this run; for example, with 3 logs already
        // present, index 3 is this run's entry.
        JsonObject sent = SptCommonApi.LOGS.get(before);
        assertEquals("stay", sent.get("eventType").getAsString());
        assertEquals("app.radar", sent.get("page").getAsString());
        // The stored areaCode string "440106" must arrive as the number 440106.
        assertEquals(440106, sent.get("areaNum").getAsInt());
    }

    @Test
    public void aStoredAreaWithABadCodeDropsTheStayLog() {
        PrefsUtil.putString("last_area", "{\"areaCode\":\"天河\",\"lat\":\"23.12\",\"lng\":\"113.36\"}", app);
        // A non-numeric areaCode means no PostLogService start is queued at all.
        assertNull(stayLogOfARadarVisit());
    }
}
