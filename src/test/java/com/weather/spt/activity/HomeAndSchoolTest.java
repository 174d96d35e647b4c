/*
 * Checks adding, editing and deleting a child's school entry on ChildEditActivity against the
 * local places API. signIn writes login flag, user id, client id and token to prefs, and each test
 * uses its own user id so server records stay apart. AppState.userHomeAndChildSchool is reset to
 * an empty value before each test. Tests seed the same child both in the server record
 * (SptPlacesApi.record) and in AppState, so the screen and the server start in agreement. The
 * intent extras areaType 300, operType and chlidNo pick the mode, and the result intent returns an
 * operType, for example 1105 after an add and 1107 after a delete.
 */
package com.weather.spt.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.weather.spt.app.AppState;
import com.weather.spt.bean.ChildrenBean;
import com.weather.spt.bean.TXPoiAddressBean;
import com.weather.spt.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import co.dorvevio.tingkeling.R;
import standin.server.LocalServer;
import standin.server.SptPlacesApi;
import testutil.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeAndSchoolTest {
    /**
     * Set in setUp rather than at construction.
     */
    private Application app;

    @Before
    public void setUp() {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        // Static state shared by the screens; emptied so children from earlier tests are not shown
        // or counted.
        AppState.userHomeAndChildSchool = AppState.emptyHomeAndSchool();
    }

    /**
     * The ids come from the user id: "u-spt8-child" gives clientId "client-u-spt8-child" and token
     * "token-u-spt8-child".
     */
    private void signIn(String userId) {
        PrefsUtil.putBoolean("isLogin", true, app);
        PrefsUtil.putString("userId", userId, app);
        PrefsUtil.putString("clientId", "client-" + userId, app);
        PrefsUtil.putString("token", "token-" + userId, app);
    }

    @Test
    public void aChildIsNotSavedWhenTheServerFails() {
        signIn("u-spt8-down");
        LocalServer server = LocalServer.start();
        // Adding a child gets HTTP 503 with body "down".
        server.route("/spt/place/childAdd", req -> {
            req.status = 503;
            return "down";
        });
        try {
            // No operType extra is given here, unlike the other tests.
            Intent intent = new Intent(app, ChildEditActivity.class).putExtra("areaType", 300).putExtra("chlidNo", 1);
            ChildEditActivity activity = Robolectric.buildActivity(ChildEditActivity.class, intent).setup().get();
            ((EditText) activity.findViewById(R.id.child_name_et)).setText("小红");
            ((TextView) activity.findViewById(R.id.child_edit_address)).setText("天河区华阳街");
            ((EditText) activity.findViewById(R.id.child_edit_school)).setText("华阳小学");
            activity.findViewById(R.id.bt_confirm).performClick();
            // Waits for the failure toast. The screen stays open and AppState keeps no child, so a
            // failed add saves nothing locally.
            Wait.until(() -> "添加小孩失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(!activity.isFinishing());
            assertTrue(AppState.userHomeAndChildSchool.getData().getChildren().isEmpty());
        } finally {
            // Runs whether or not the asserts pass, so the add route does not stay failing.
            new SptPlacesApi().register(server);
        }
    }

    @Test
    public void aChildIsAddedWithSchoolAndPhoto() throws Exception {
        signIn("u-spt8-child");
        // operType 1105 is sent back in the result intent after saving.
        Intent intent = new Intent(app, ChildEditActivity.class)
                .putExtra("areaType", 300).putExtra("operType", 1105).putExtra("chlidNo", 1);
        ChildEditActivity activity = Robolectric.buildActivity(ChildEditActivity.class, intent).setup().get();
        EditText name = activity.findViewById(R.id.child_name_et);

        // Nothing is sent without a name.
        activity.findViewById(R.id.bt_confirm).performClick();
        // The empty name is refused through an error on the field instead of a request.
        assertEquals(app.getString(R.string.nickname_nonull), name.getError().toString());

        name.setText("小明");
        // The school comes from the address search.
        activity.findViewById(R.id.child_edit_address).performClick();
        // The address field starts the keyword search screen for a result.
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TXPoiKeywordSearchActivity.class.getName(), search.intent.getComponent().getClassName());
        // Longitude 113.36, latitude 23.12 and name 华阳小学, in the order the constructor takes them.
        TXPoiAddressBean school = new TXPoiAddressBean("113.36", "23.12", "华阳小学", "440106", "广东省", "广州市", "天河区", "天河区华阳街");
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("address", school));
        // The school field is filled from the place's name.
        assertEquals("华阳小学", ((EditText) activity.findViewById(R.id.child_edit_school)).getText().toString());

        // The cropped photo is uploaded and comes back as a URL.
        Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // A small solid bitmap is enough to go through the crop and upload.
        photo.eraseColor(Color.RED);
        activity.findViewById(R.id.change_child_pic).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // List item 1 of the picker dialog is the album choice.
        picker.getListView().performItemClick(null, 1, 1); // album
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The picked image URI leads to a crop request with the system crop action.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The cropped bitmap comes back under the "data" extra.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        View progress = activity.findViewById(R.id.loading_progress);
        Wait.until(() -> progress.getVisibility() == View.VISIBLE); // the answer came: the photo is shown
        // Progress hides again once the upload has finished, after which the server has counted
        // one photo for this user.
        Wait.until(() -> progress.getVisibility() != View.VISIBLE);
        assertEquals(1, SptPlacesApi.photoCount("u-spt8-child"));

        activity.findViewById(R.id.bt_confirm).performClick();
        // Confirm posts the child and finishes, with RESULT_OK and the same operType 1105.
        Wait.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1105, shadowOf(activity).getResultIntent().getIntExtra("operType", 0));
        JsonObject child = SptPlacesApi.record("u-spt8-child").getAsJsonArray("children").get(0).getAsJsonObject();
        assertEquals("小明", child.get("child_name").getAsString());
        assertEquals("华阳小学", child.get("child_school").getAsString());
        // The school's position is stored as "lng,lat": 113.36 and 23.12 give "113.36,23.12".
        assertEquals("113.36,23.12", child.get("school_lnglat").getAsString());
        String logo = child.get("child_logo").getAsString();
        // The uploaded photo URL is the same on the server and in AppState.
        assertEquals(logo, AppState.userHomeAndChildSchool.getData().getChildren().get(0).getChild_logo());
        // Opening that URL returns bytes, so the server really keeps the image.
        try (InputStream in = new URL(logo).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void aChildIsShownForEditingAndDeleted() {
        signIn("u-spt8-del");
        // Seeds child 901 on the server and in AppState under the same id.
        JsonObject stored = new JsonObject();
        stored.addProperty("id", 901);
        stored.addProperty("child_name", "小刚");
        SptPlacesApi.record("u-spt8-del").getAsJsonArray("children").add(stored);
        ChildrenBean child = new ChildrenBean();
        child.setId(901);
        child.setChild_name("小刚");
        // Sex "1" is shown as the female radio button, as the check below confirms.
        child.setChild_sex("1");
        AppState.userHomeAndChildSchool.getData().getChildren().add(child);

        Intent intent = new Intent(app, ChildEditActivity.class)
                .putExtra("areaType", 300).putExtra("operType", 1106).putExtra("chlidNo", 1);
        ChildEditActivity activity = Robolectric.buildActivity(ChildEditActivity.class, intent).setup().get();
        assertEquals("小刚", ((EditText) activity.findViewById(R.id.child_name_et)).getText().toString());
        assertTrue(((RadioButton) activity.findViewById(R.id.sex_female)).isChecked());
        activity.findViewById(R.id.child_edit_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(activity::isFinishing);
        // A delete returns operType 1107, and the child is gone from both the server record and
        // AppState.
        assertEquals(1107, shadowOf(activity).getResultIntent().getIntExtra("operType", 0));
        assertEquals(0, SptPlacesApi.record("u-spt8-del").getAsJsonArray("children").size());
        assertTrue(AppState.userHomeAndChildSchool.getData().getChildren().isEmpty());
    }

    @Test
    public void aChildWithoutSchoolCoordinatesIsEditedAndSaved() {
        signIn("u-spt8-edit");
        // The server record holds only the id; the local child has a school and an address but no
        // school coordinates.
        JsonObject stored = new JsonObject();
        stored.addProperty("id", 902);
        SptPlacesApi.record("u-spt8-edit").getAsJsonArray("children").add(stored);
        ChildrenBean child = new ChildrenBean();
        child.setId(902);
        child.setChild_name("小兰");
        child.setChild_school("华阳小学");
        child.setChild_address("天河区华阳街");
        AppState.userHomeAndChildSchool.getData().getChildren().add(child);

        Intent intent = new Intent(app, ChildEditActivity.class)
                .putExtra("areaType", 300).putExtra("operType", 1106).putExtra("chlidNo", 1);
        ChildEditActivity activity = Robolectric.buildActivity(ChildEditActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.child_name_et)).setText("小芳");
        // Saving still goes through without coordinates: the toast reports success and the new
        // name is in AppState.
        activity.findViewById(R.id.bt_confirm).performClick();
        Wait.until(activity::isFinishing);
        assertEquals("保存小孩成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("小芳", AppState.userHomeAndChildSchool.getData().getChildren().get(0).getChild_name());
    }
}
