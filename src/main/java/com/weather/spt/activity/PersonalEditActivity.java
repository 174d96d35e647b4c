/*
 * Lets the user edit nickname, email, sex, province, city and avatar, starting from the UserBean
 * passed in the launching intent under "userInfo". onCreate loads the province list on a worker
 * thread and hands it to messageHandler, which builds the province popup. Picking a province
 * rebuilds the city popup, and both picks write into userInfo. An avatar taken by camera or picked
 * from the gallery goes through the system crop screen to UserInfoPresenter.uploadPhoto, and the
 * answer returns through onPhotoUploaded and handler messages 202 or 303. The confirm button
 * validates the form and sends the edits; a success reply is stored in AppState and preferences,
 * posted on EventBus, and closes the screen.
 */
package com.weather.spt.activity;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvevio.tingkeling.R;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.umeng.analytics.MobclickAgent;
import com.weather.spt.app.AppState;
import com.weather.spt.event.RefreshEvent;
import com.weather.spt.bean.City;
import com.weather.spt.bean.Province;
import com.weather.spt.bean.UserBean;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.region.RegionPicker;
import com.weather.spt.presenter.UserInfoPresenter;
import com.weather.spt.util.AreaNameUtil;
import com.weather.spt.util.BitmapUtil;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.NetworkUtils;
import com.weather.spt.util.PrefsUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PersonalEditActivity extends BaseActivity implements View.OnClickListener,
        UserInfoPresenter.UserInfoCallback {

    private ImageView backView;
    private ImageView avatarView;
    private EditText nicknameInput;
    private EditText emailInput;
    private Button confirmButton;
    private TextView provinceText;
    private TextView cityText;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private LinearLayout avatarChanger;
    /**
     * Cropped avatar from request 5500; it is encoded and uploaded right after it is read.
     */
    private Bitmap avatarBitmap;
    private PopupMenu provincePopup;
    private Menu provinceMenu;
    private PopupMenu cityPopup;
    private Menu cityMenu;
    /**
     * Written by the worker thread in loadProvinces; the popup is built only after message 101
     * reaches the main thread.
     */
    private List<Province> provinces;
    /**
     * Stays null until a province is chosen or a saved selection is restored, so the city popup
     * cannot open before then.
     */
    private List<City> cities;
    private ProgressBar loadingBar;
    /**
     * userCenter and userInfo are the parts of userBean that the form edits in place; saveProfile
     * writes them back into userBean before sending.
     */
    private UserBean.UserCenterBean userCenter;
    private UserBean.UserInfoBean userInfo;
    private UserBean userBean;
    /**
     * Shared holder of the last chosen province index; -1 means nothing was chosen.
     */
    RegionPicker regionPicker;
    /**
     * Spinner shown only while the newly uploaded avatar is reloaded; loadingBar covers the
     * network requests.
     */
    private ProgressBar progressBar;
    /**
     * Photo URL returned by the last successful upload; it is sent back to the caller as the
     * "photo" extra.
     */
    private String uploadedPhotoUrl = null;
    UserInfoPresenter userPresenter;
    /**
     * Becomes true only once the new avatar has finished loading into avatarView, not when the
     * upload itself succeeds.
     */
    private boolean photoUploaded = false;
    private final String pageTitle = "编辑个人信息页";
    /**
     * Built in onCreate before initViews, because every avatar display here uses these options.
     */
    DisplayImageOptions imageOptions;

    /**
     * Binds the views and routes the clicks of avatar changer, back, confirm, province and city to
     * onClick.
     */
    private void initViews() {
        provinceText = (TextView) findViewById(R.id.user_province);
        cityText = (TextView) findViewById(R.id.user_city);
        avatarChanger = (LinearLayout) findViewById(R.id.changer_userpic);
        backView = (ImageView) findViewById(R.id.back);
        avatarView = (ImageView) findViewById(R.id.user_pic);
        // Shows the default avatar at once, so the circle is filled before showUserInfo may
        // replace it.
        ImageLoader.getInstance().displayImage("drawable://2130837736", avatarView, imageOptions);
        nicknameInput = (EditText) findViewById(R.id.username_et);
        emailInput = (EditText) findViewById(R.id.user_email_et);
        confirmButton = (Button) findViewById(R.id.bt_confirm);
        maleRadio = (RadioButton) findViewById(R.id.sex_male);
        femaleRadio = (RadioButton) findViewById(R.id.sex_female);
        loadingBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        avatarChanger.setOnClickListener(this);
        backView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        provinceText.setOnClickListener(this);
        cityText.setOnClickListener(this);
    }

    /**
     * Nothing is filled in when the intent has no "userInfo" extra.
     */
    private void showUserInfo() {
        userBean = (UserBean) getIntent().getSerializableExtra("userInfo");
        if (userBean != null) {
            userCenter = userBean.getUser_center();
            userInfo = userBean.getUser_info();
            //设置默认显示的用户信息
            if (userBean.getUser_info().getNickname() != null && !"".equals(userBean.getUser_info().getNickname())) {
                nicknameInput.setText(userBean.getUser_info().getNickname());
                // Puts the cursor after the existing nickname.
                nicknameInput.setSelection(userBean.getUser_info().getNickname().length());
            }

            if (userBean.getUser_info().getProvince() != null) {
                provinceText.setText(userBean.getUser_info().getProvince());
            } else {
                // The placeholder string is what saveProfile later treats as "no province chosen".
                provinceText.setText(getString(R.string.province_nonull));
            }
            if (userBean.getUser_info().getCity() != null) {
                cityText.setText(userBean.getUser_info().getCity());
            } else {
                cityText.setText(getString(R.string.city_nonull));
            }
            if (userBean.getUser_info().getSex() != null) {
                // Any non-null sex other than the male button's text checks the female button; a
                // null sex leaves both unchecked.
                if (maleRadio.getText().equals(userBean.getUser_info().getSex())) {
                    maleRadio.setChecked(true);
                } else {
                    femaleRadio.setChecked(true);
                }
            }

            emailInput.setText(userBean.getUser_center().getEmail());

            if (userBean.getUser_info().getPhoto() != null) {
                // An empty photo, or one containing "moreng.png", gets the default avatar instead
                // of being loaded.
                if (!"".equals(userBean.getUser_info().getPhoto()) && !userBean.getUser_info().getPhoto().contains
                        ("moreng.png")) {
                    ImageLoader.getInstance().displayImage(userBean.getUser_info().getPhoto(), avatarView, imageOptions);
                } else {
                    ImageLoader.getInstance().displayImage("drawable://2130837736", avatarView, imageOptions);
                }
            } else {
                ImageLoader.getInstance().displayImage("drawable://2130837736", avatarView, imageOptions);
            }
        }
    }

    /**
     * Must run after provinces is set; it is called from message 101.
     */
    private void populateProvinceMenu() {
        provincePopup = new PopupMenu(this, provinceText);
        provinceMenu = provincePopup.getMenu();
        for (int i = 0; i < provinces.size(); i++) {
            // Item ids are the list index plus one, so item.getItemId() - 1 gets the index back;
            // for example the third province has id 3 and index 2.
            provinceMenu.add(0, i + 1, i, provinces.get(i).getProvinceName());
        }
        provincePopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                provinceText.setText(item.getTitle());
                // Remembering the index lets a later visit to this screen rebuild the city list
                // through loadCitiesForProvince.
                regionPicker.setSelectedProvince(item.getItemId() - 1);

                //省份 ID 与首个城市 ID 相同时，用其区县作为城市列表
                if (provinces.get(item.getItemId() - 1).getProvinceId() == provinces.get(item.getItemId() - 1)
                        .getCityList().get(0).getCityId()) {
                    cities = new ArrayList<>();
                    for (int i = 0; i < provinces.get(item.getItemId() - 1).getCityList().get(0).getAreaList().size();
                         i++) {
                        City city = new City();
                        city.setCityId(provinces.get(item.getItemId() - 1).getCityList().get(0).getAreaList().get(i)
                                .getAreaId());
                        city.setCityName(provinces.get(item.getItemId() - 1).getCityList().get(0).getAreaList().get(i)
                                .getAreaName());
                        cities.add(city);
                    }
                } else {
                    // The province's own list is used directly rather than a copy.
                    cities = provinces.get(item.getItemId() - 1).getCityList();
                }
                populateCityMenu();
                // A new province clears the shown city, so saveProfile rejects the form until a
                // city is chosen again.
                cityText.setText(getString(R.string.city_nonull));
                String province = String.valueOf(item.getTitle());
                // The full name is stored here; saveProfile shortens it to two or three
                // characters.
                userInfo.setProvince(province);

                return false;
            }
        });
    }

    /**
     * Built again each time a province is chosen or restored, replacing the previous popup.
     */
    private void populateCityMenu() {
        cityPopup = new PopupMenu(this, cityText);
        cityMenu = cityPopup.getMenu();
        for (int i = 0; i < cities.size(); i++) {
            cityMenu.add(0, i + 1, i, cities.get(i).getCityName());
        }
        cityPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                cityText.setText(item.getTitle());
                String city = String.valueOf(item.getTitle());
                // && binds tighter than ||, so the test is "contains 区" or "longer than two and
                // contains 县" or "contains 市", and then the last character is dropped. For example
                // 海淀区 gives 海淀 and 杭州市 gives 杭州, while a two-character name ending in 县 is kept
                // whole.
                if (city.contains("区") || city.length() > 2 && city.contains("县") || city.contains("市")) {
                    city = city.substring(0, city.length() - 1);
                }
                // Only the stored value is shortened; cityText keeps the full name.
                userInfo.setCity(city);
                return false;
            }
        });
    }

    /**
     * Reading the region data happens off the main thread; the views are touched only after the
     * handler message.
     */
    private void loadProvinces() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                provinces = AreaNameUtil.getProvinces(PersonalEditActivity.this);
                if (provinces != null) {
                    // If the list is null no message is sent, and the province popup is never
                    // built.
                    messageHandler.sendEmptyMessage(101);
                }
            }
        }).start();
    }

    /**
     * Rebuilds the city popup for a province index restored from regionPicker; unlike a menu pick,
     * it changes neither cityText nor userInfo.
     */
    private void loadCitiesForProvince(int provinceId) {
        cities = new ArrayList<>();
        //省份 ID 与首个城市 ID 相同时，用其区县作为城市列表
        if (provinces.get(provinceId).getProvinceId() == provinces.get(provinceId).getCityList().get(0).getCityId()) {
            cities = new ArrayList<>();
            for (int i = 0; i < provinces.get(provinceId).getCityList().get(0).getAreaList().size(); i++) {
                City city = new City();
                city.setCityId(provinces.get(provinceId).getCityList().get(0).getAreaList().get(i).getAreaId());
                city.setCityName(provinces.get(provinceId).getCityList().get(0).getAreaList().get(i).getAreaName());
                cities.add(city);
            }

        } else {
            cities = provinces.get(provinceId).getCityList();
        }

        // The city popup is ready now, but no city is selected until the user picks one.
        populateCityMenu();
    }

    /**
     * Checks run in a fixed order and only the first failing field gets an error and focus;
     * nothing is sent until all pass.
     */
    private void saveProfile() {
        String email = emailInput.getText().toString();
        String nickname = nicknameInput.getText().toString();
        String province = provinceText.getText().toString();
        String city = cityText.getText().toString();

        if (TextUtils.isEmpty(nickname)) {
            nicknameInput.setError(getString(R.string.nickname_nonull));
            nicknameInput.requestFocus();
        } else if (DeviceUtils.isInvalidNickname(nickname)) {
            nicknameInput.setError(getString(R.string.nickname_error));
            nicknameInput.requestFocus();
        } else if (TextUtils.isEmpty(province) || getString(R.string.province_nonull).equals(province)) {
            provinceText.setError(getString(R.string.province_nonull));
            provinceText.requestFocus();
        } else if (TextUtils.isEmpty(city) || getString(R.string.city_nonull).equals(city)) {
            cityText.setError(getString(R.string.city_nonull));
            cityText.requestFocus();
        } else if (("未设置".equals(email) || email.length() <= 0) || DeviceUtils.isEmail(email)) {
            userCenter.setEmail(email);
            userInfo.setNickname(nickname);
            //省份只保留前两个字，含“黑”或“内”的（黑龙江、内蒙古）保留三个字。
            if (userInfo.getProvince().contains("黑") || userInfo.getProvince().contains("内")) {
                // For example 黑龙江省 becomes 黑龙江 and 广东省 becomes 广东; the stored province must have
                // at least three or two characters for these substrings.
                userInfo.setProvince(userInfo.getProvince().substring(0, 3));
            } else {
                userInfo.setProvince(userInfo.getProvince().substring(0, 2));
            }

            // When neither button is checked, the female text is stored.
            if (maleRadio.isChecked()) {
                userInfo.setSex(maleRadio.getText().toString());
            } else {
                userInfo.setSex(femaleRadio.getText().toString());
            }

            userBean.setUser_center(userCenter);
            userBean.setUser_info(userInfo);

            // With no network only a toast is shown; the edits stay in userBean but nothing is
            // sent.
            if (NetworkUtils.getNetworkType(this) == NetworkUtils.NETWORK_NONE) {
                Toast.makeText(this, getString(R.string.net_null), Toast.LENGTH_SHORT).show();
            } else {
                // Only these five fields are sent; a failure while building the JSON is printed
                // and the object is sent with whatever keys were put before it.
                JSONObject userInfoObject = new JSONObject();
                try {
                    userInfoObject.put("city", userBean.getUser_info().getCity());
                    userInfoObject.put("province", userBean.getUser_info().getProvince());
                    userInfoObject.put("nickname", userBean.getUser_info().getNickname());
                    userInfoObject.put("sex", userBean.getUser_info().getSex());
                    userInfoObject.put("email", userBean.getUser_center().getEmail());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadingBar.setVisibility(View.VISIBLE);
                // The answer arrives through onUserInfoUpdated or onUserInfoFailed, and both hide
                // loadingBar.
                userPresenter.updateUserInfo(PrefsUtil.getString("mobile", this), DeviceUtils.getDeviceId(this),
                        PrefsUtil.getString("token", this), userInfoObject);

            }
        } else {
            emailInput.setError(getString(R.string.email_error));
            emailInput.requestFocus();

        }
    }

    /**
     * Request code 3300 means camera and 4400 means gallery; onActivityResult passes both to
     * startCrop.
     */
    private void showAvatarPicker() {
        String[] items = new String[]{getString(R.string.camera), getString(R.string.album)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle2);
        builder.setTitle(getString(R.string.select));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent imageIntent;
                switch (which) {
                    case 0:
                        imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes to this file, and onActivityResult for 3300 reads the
                        // same path, so the two must stay equal.
                        imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), "test.jpg")));
                        startActivityForResult(imageIntent, 3300);

                        break;
                    case 1:
                        imageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        imageIntent.setType("image/*");
                        startActivityForResult(imageIntent, 4400);

                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Asks for a square 200 by 200 crop; the result comes back as request 5500.
     */
    public void startCrop(Uri uri) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);// 裁剪框比例
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 200);// 输出图片大小
        cropIntent.putExtra("outputY", 200);
        // With return-data true, the cropped bitmap comes back in the result extras under "data".
        cropIntent.putExtra("return-data", true);
        startActivityForResult(cropIntent, 5500);
    }

    /**
     * Status 0 is success; any other status keeps the screen open with a failure toast.
     */
    @Override
    public void onUserInfoUpdated(UserBean userInfo) {
        if (userInfo.getStatus() == 0) {
            loadingBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.update_success), Toast.LENGTH_SHORT).show();
            // The server's reply becomes the current user and is saved under "UserBean", the key
            // message 202 also writes.
            AppState.currentUser = userInfo;
            PrefsUtil.putString("UserBean", new Gson().toJson(userInfo, UserBean.class), this);
            // The parameter hides the userInfo field, so this posts the edited field userBean, not
            // the server's reply.
            EventBus.getDefault().post(userBean);
            EventBus.getDefault().post(new RefreshEvent(4));
            finish();
        } else {
            loadingBar.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.update_failure), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPhotoUploaded(UserBean userBean) {
        if (userBean.getStatus() == 0) {
            if (userBean.getPhoto() != null) {
                uploadedPhotoUrl = userBean.getPhoto();
                messageHandler.sendEmptyMessage(202);
            } else {
                messageHandler.sendEmptyMessage(303);
            }
        } else {
            messageHandler.sendEmptyMessage(303);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case 4400:
                if (resultCode == RESULT_OK) {
                    // A cancelled pick gives no RESULT_OK and starts nothing.
                    startCrop(data.getData());
                }
                break;
            case 3300:
                if (resultCode == RESULT_OK) {
                    // The captured image is read from the file named in showAvatarPicker, not from
                    // data.
                    startCrop(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "test.jpg")));

                }
                break;
            case 5500:
                //取得裁剪后的图片并上传
                if (data != null) {
                    // Extras are tried first; the content URI is read only when the result has no
                    // extras.
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        avatarBitmap = bundle.getParcelable("data");

                    } else {
                        if (data.getData() != null) {
                            ContentResolver resolver = getContentResolver();
                            try {
                                avatarBitmap = MediaStore.Images.Media.getBitmap(resolver, data.getData());

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Upload starts only when a bitmap was read and BitmapUtil.encode returns
                    // non-null; otherwise nothing is sent and loadingBar stays hidden.
                    if (avatarBitmap != null && BitmapUtil.encode(avatarBitmap) != null) {
                        loadingBar.setVisibility(View.VISIBLE);
                        userPresenter.uploadPhoto(DeviceUtils.getDeviceId(this), PrefsUtil.getString
                                ("userId", this), PrefsUtil.getString
                                ("token", this), BitmapUtil.encode(avatarBitmap));
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUserInfoFailed(Throwable t) {
        loadingBar.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.failure), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPhotoUploadFailure(Throwable t) {
        messageHandler.sendEmptyMessage(303);
    }

    @Override
    public void onUnreadLoaded(List<String> messages) {

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_province:
                // The popup opens only after the province list has loaded and is non-empty.
                if (provinces != null && provinces.size() > 0) {
                    provincePopup.show();
                }
                break;
            case R.id.user_city:
                // cities is null until a province is chosen or restored, so the city text does
                // nothing before then.
                if (cities != null && cities.size() > 0) {
                    cityPopup.show();
                }
                break;
            case R.id.back:
                // The photo extra is returned only after a new avatar finished displaying; a null
                // original photo also passes the "" test.
                if (!"".equals(userBean.getUser_info().getPhoto()) && photoUploaded) {
                    Intent intent = new Intent();
                    intent.putExtra("photo", uploadedPhotoUrl);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.changer_userpic:
                showAvatarPicker();
                break;
            case R.id.bt_confirm:
                // The result is set before validation, so it stays set even if saveProfile stops
                // on a field error. The screen closes from onUserInfoUpdated.
                if (!"".equals(userBean.getUser_info().getPhoto()) && photoUploaded) {
                    Intent intent = new Intent();
                    intent.putExtra("photo", uploadedPhotoUrl);
                    setResult(RESULT_OK, intent);
                }
                saveProfile();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_edit);
        pageName = "personalEdit";
        regionPicker = RegionPicker.getInstance(this);
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true)
                .bitmapConfig(android.graphics.Bitmap.Config.RGB_565).displayer(new com
                        .nostra13.universalimageloader.core.display.CircleBitmapDisplayer()).build();
        initViews();
        userPresenter = new UserInfoPresenter();
        userPresenter.setCallback(this);
        // The province load runs in the background while showUserInfo fills the form from the
        // intent.
        loadProvinces();
        showUserInfo();

    }


    /**
     * Created while the activity is built, so its messages are handled on the main thread. 101
     * means provinces loaded, 202 photo uploaded, 303 upload failed.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Restores the city popup when regionPicker still holds a chosen province index.
                case 101:
                    populateProvinceMenu();
                    if (regionPicker.getSelectedProvince() != -1) {
                        loadCitiesForProvince(regionPicker.getSelectedProvince());
                    }
                    break;
                // Used for a failed upload, a non-zero status, or a missing photo URL.
                case 303:
                    loadingBar.setVisibility(View.GONE);
                    Toast.makeText(PersonalEditActivity.this, getString(R.string.update_img_failure), Toast
                            .LENGTH_SHORT).show();
                    break;
                case 202:
                    // The new photo URL is saved under the same "UserBean" key that onUserInfoUpdated
                    // writes.
                    AppState.currentUser.getUser_info().setPhoto(uploadedPhotoUrl);
                    PrefsUtil.putString("UserBean", new Gson().toJson
                            (AppState.currentUser, UserBean.class), PersonalEditActivity.this);
                    EventBus.getDefault().post(new RefreshEvent(4));
                    loadingBar.setVisibility(View.GONE);
                    // loadingBar gives way to progressBar while the new image is fetched.
                    progressBar.setVisibility(View.VISIBLE);

                    // The upload may return a URL that was shown before, so both caches are
                    // cleared to force a fresh download.
                    MemoryCacheUtils.removeFromCache(uploadedPhotoUrl, ImageLoader.getInstance().getMemoryCache());
                    DiskCacheUtils.removeFromCache(uploadedPhotoUrl, ImageLoader.getInstance().getDiskCache());
                    ImageLoader.getInstance().displayImage(uploadedPhotoUrl, avatarView,
                            imageOptions, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    progressBar.setVisibility(View.GONE);
                                    // Only onLoadingComplete is overridden, so on a failed load
                                    // progressBar stays visible and photoUploaded stays false.
                                    photoUploaded = true;
                                }
                            });
                    break;
            }
            return false;
        }
    });

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageTitle); // 统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageTitle); // 统计页面
        MobclickAgent.onResume(this);
    }
}
