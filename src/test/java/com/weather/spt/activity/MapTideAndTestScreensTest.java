/*
 * Covers the radar playback screen, the tide dialog, the diagnostics list, the location test
 * screen and the fragment refresh demo. frames builds radar frame JSON, newest first, and parses
 * it with Gson. radar opens GaoRatiaMapActivity with those frames, and highlighted tells the
 * current time slot by its background colour. Timing is checked by moving the main looper forward
 * with idleFor rather than by waiting in real time.
 */
package com.weather.spt.activity;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weather.spt.bean.TidalBean;
import com.weather.spt.bean.WeatherBean;
import com.weather.spt.graytest.GrayTestActivity;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.util.SdkManager;
import com.weather.spt.view.TidalView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import standin.server.LocalServer;
import testutil.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W16: the radar map, the tide dialog, the diagnostics list and the test screens. */
@RunWith(RobolectricTestRunner.class)
public class MapTideAndTestScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        LocalServer.start();
    }

    /** Radar frames newest first, as the weather server lists them; images from the local server. */
    private static ArrayList<WeatherBean.RowsBean.CappiBean> frames(int n) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < n; i++) {
            // Each frame is five or six minutes older than the last: with n = 6, frame 0 is 10:50
            // and frame 5 is 10:20. Each frame gets its own image URL on the local server.
            json.append(i == 0 ? "" : ",").append("{\"dt\":\"10:").append(50 - i * 6)
                    .append("\",\"url\":\"http://127.0.0.1:18080/spt/image?color=").append(i).append("0").append(n).append("0ff\"}");
        }
        // The anonymous TypeToken subclass keeps the generic list type, which Gson needs to build
        // the beans.
        return new Gson().fromJson(json.append("]").toString(),
                new TypeToken<ArrayList<WeatherBean.RowsBean.CappiBean>>() { }.getType());
    }

    private static GaoRatiaMapActivity radar(ArrayList<WeatherBean.RowsBean.CappiBean> frames) {
        // The frames travel as the cappiList extra.
        Intent intent = new Intent("12130").putExtra("cappiList", frames);
        return Robolectric.buildActivity(GaoRatiaMapActivity.class, intent).setup().get();
    }

    private static boolean highlighted(TextView slot) {
        // The background must be a ColorDrawable, or the cast throws; only the argb(ff, 5b, 5b,
        // 5b) colour counts as highlighted.
        return ((ColorDrawable) slot.getBackground()).getColor() == Color.argb(0xff, 0x5b, 0x5b, 0x5b);
    }

    @Test
    public void sixRadarFramesPlayOldestFirstEveryTwoSeconds() {
        GaoRatiaMapActivity a = radar(frames(6));
        CheckBox play = a.findViewById(R.id.play_state);
        Wait.until(play::isChecked);
        TextView first = a.findViewById(R.id.ratai_timebar_text1);
        TextView second = a.findViewById(R.id.ratai_timebar_text2);
        // The slots reverse the list: slot 1 holds the oldest frame, 10:20, and slot 6 the newest,
        // 10:50.
        assertEquals("10:20", first.getText().toString());
        assertEquals("10:50", ((TextView) a.findViewById(R.id.ratai_timebar_text6)).getText().toString());
        assertTrue(highlighted(first));
        // Two seconds of looper time move the highlight one slot, from the first to the second.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(highlighted(second) && !highlighted(first));

        // Unchecking play stops the timer, so four more seconds leave the second slot highlighted.
        play.setChecked(false);
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertTrue(highlighted(second));
    }

    @Test
    public void fewerThanSixFramesKeepPlaybackOff() {
        GaoRatiaMapActivity a = radar(frames(3));
        TextView third = a.findViewById(R.id.ratai_timebar_text3);
        Wait.until(() -> third.getText().length() > 0);
        CheckBox play = a.findViewById(R.id.play_state);
        // With three frames the play box is both disabled and unchecked.
        assertFalse(play.isEnabled() || play.isChecked());
        // Closed while its pictures still load: the late pictures are dropped.
        Robolectric.buildActivity(GaoRatiaMapActivity.class, new Intent("12130").putExtra("cappiList", frames(5))).setup().destroy();
        // Lets the loads started by the destroyed screen finish, so their late pictures land after
        // the activity is gone.
        Wait.settle();
    }

    @Test
    public void tideDialogShowsTheGivenTidesOnly() {
        // Tides 1 and 2 are filled in; tides 3 and 4 have empty times.
        TidalBean tides = new Gson().fromJson("{\"tide1_time\":\"03:12\",\"tide1_type\":\"高潮\",\"tide1_height\":\"312\","
                + "\"tide2_time\":\"09:40\",\"tide2_type\":\"低潮\",\"tide2_height\":\"45\",\"tide3_time\":\"\",\"tide4_time\":\"\"}", TidalBean.class);
        TidaDialogActivity a = Robolectric.buildActivity(TidaDialogActivity.class,
                new Intent(app, TidaDialogActivity.class).putExtra("tidalBean", tides)).setup().get();
        TidalView view = a.findViewById(R.id.tidal_content_view);
        // Child n of the view holds tide n, so child 2 is the second tide, 低潮 at 09:40, 45.
        View secondTide = view.getChildAt(2);
        assertEquals("低潮", ((TextView) secondTide.findViewById(R.id.tidal_title_textview)).getText().toString());
        assertEquals("09:40", ((TextView) secondTide.findViewById(R.id.tidal_time_textview)).getText().toString());
        assertEquals("45", ((TextView) secondTide.findViewById(R.id.tidal_cm_textview)).getText().toString());
        // Tides with an empty time are hidden, so children 3 and 4 are GONE.
        assertEquals(View.GONE, view.getChildAt(3).getVisibility());
        assertEquals(View.GONE, view.getChildAt(4).getVisibility());
        // Filled again with four tides, the view shows all four.
        view.setData(new Gson().fromJson("{\"tide1_time\":\"03:12\",\"tide2_time\":\"09:40\",\"tide3_time\":\"15:20\",\"tide4_time\":\"21:50\"}", TidalBean.class));
        // setData can fill the same view again; four times make child 4 visible.
        assertEquals(View.VISIBLE, view.getChildAt(4).getVisibility());
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void diagnosticsRowIsCopiedToTheClipboard() {
        // The registration id saved under the SDK key is what the RegisterID row shows.
        PrefsUtil.putString(SdkManager.KEY_REGISTRATION_ID, "reg-gray-1", app);
        GrayTestActivity a = Robolectric.buildActivity(GrayTestActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Measured and laid out very tall, so the RecyclerView binds row 13; without this it has
        // no view holder there and the lookup returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        View row = list.findViewHolderForAdapterPosition(13).itemView;
        assertEquals("RegisterID", ((TextView) row.findViewById(R.id.label)).getText().toString());
        row.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("reg-gray-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast joins the row label with 复制成功。.
        assertEquals("RegisterID复制成功。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationTestShowsTheTencentFixBesideTheSystemFix() {
        TestLocationActivity a = Robolectric.buildActivity(TestLocationActivity.class).setup().get();
        // The button starts a location request; text_location fills with a fix whose city is 广州市.
        a.findViewById(R.id.btn_location).performClick();
        TextView tencent = a.findViewById(R.id.text_location);
        Wait.until(() -> tencent.getText().length() > 0);
        assertTrue(tencent.getText().toString().contains("城市：广州市"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(114.06);
        // A simulated GPS fix at 22.5, 114.06 reaches the screen's system listener once the looper
        // is idled.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(a.getMainLooper()).idle();
        assertTrue(((TextView) a.findViewById(R.id.text_location_sys)).getText().toString().contains("纬度：22.5"));
    }

    @Test
    public void locationTestWithNoSystemProviderStillShowsTheTencentFix() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both system providers are off; the text_location fix must still arrive.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        TestLocationActivity a = Robolectric.buildActivity(TestLocationActivity.class).setup().get();
        a.findViewById(R.id.btn_location).performClick();
        TextView tencent = a.findViewById(R.id.text_location);
        Wait.until(() -> tencent.getText().length() > 0);
    }

    @Test
    public void testScreensOpenAndTheRefreshDemoEnds() {
        // This screen only has to build without throwing.
        Robolectric.buildActivity(TestInfoActivity.class).setup();
        FragmentTestActivity a = Robolectric.buildActivity(FragmentTestActivity.class).setup().get();
        SwipeRefreshLayout swipe = a.findViewById(R.id.swiperereshlayout);
        // Refreshing starts on; onRefresh ends it after two seconds of looper time and shows a
        // toast.
        swipe.setRefreshing(true);
        a.onRefresh();
        shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(swipe.isRefreshing());
        assertEquals("取消加载显示……", ShadowToast.getTextOfLatestToast());
    }
}
