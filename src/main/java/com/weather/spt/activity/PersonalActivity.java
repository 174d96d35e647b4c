/*
 * Shows the signed-in user's profile screen and handles WeChat bind and unbind, logout, cache
 * clearing and photo editing. onCreate sets up the presenters, views and permission checks. A
 * background thread then loads provinces and, through the handler, calls refreshUserInfo on the
 * main thread. refreshUserInfo fills the views from AppState.currentUser or fetches the user
 * through UserInfoPresenter. Presenter callbacks update the views and the shared static state in
 * AppState, SessionState and PrefsUtil preferences. Logout, cache clearing and token expiry all
 * remove the stored login keys, call clearLoginState and finish the activity; EventBus delivers
 * UserBean updates on the main thread while the activity is registered.
 */
package com.weather.spt.activity;

import android.Manifest.permission;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.wxapi.WXEntryActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.weather.spt.app.AppState;
import com.weather.spt.app.WeatherApplication;
import com.weather.spt.event.RefreshEvent;
import com.weather.spt.bean.LogsBean;
import com.weather.spt.bean.Province;
import com.weather.spt.bean.ResponseResult;
import com.weather.spt.bean.UserBean;
import com.weather.spt.common.ActivityHelper;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.common.SessionState;
import com.weather.spt.db.Area;
import com.weather.spt.db.OperationDB;
import com.weather.spt.presenter.BindPresenter;
import com.weather.spt.presenter.LogoutPresenter;
import com.weather.spt.presenter.UserInfoPresenter;
import com.weather.spt.util.AreaNameUtil;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.Logger;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.service.PostLogService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and as the callback target of all three
 * presenters, so every network result comes back into this class's methods.
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener, BindPresenter.BindView,
        LogoutPresenter.LogoutCallback, UserInfoPresenter.UserInfoCallback {

    /**
     * Page name passed to MobclickAgent in onResume and onPause, so each page start is paired with
     * a page end under the same title.
     */
    private final String pageTitle = "个人中心页";
    private TextView mobileTextView; // 电话号码
    private TextView usernameTextView;// 用户名
    private TextView emailTextView; // 邮箱
    private TextView provinceTextView; // 省
    private TextView cityTextView; // 市
    private TextView nicknameTextView; // 用户名昵称
    private ImageView sexImageView; // 用户性别
    private ImageView userPicImageView; // 用户头像
    private Button weChatBindButton; // 微信按钮
    private TextView weChatStatusTextView; // 微信绑定状态
    private ProgressBar loadingProgressBar;
    /**
     * True when the account is currently bound to WeChat. onClick reads it to choose between
     * binding and showing the unbind dialog; fillUserInfo and the bind/unbind callbacks set it.
     */
    private boolean bindingWeChat = false;
    /**
     * Null until fillUserInfo or onEventMainThread assigns it. The photo and edit clicks do
     * nothing while it is null, and onLogoutSuccess skips mobile and user id in the log.
     */
    private UserBean userBean;
    private TextView messageTextView;
    /**
     * Set from onUnreadLoaded and used only to toggle the visibility of messageTextView.
     */
    private boolean hasUnread;
    /**
     * Only the latest progress dialog is kept. If a second one is shown before the first is
     * dismissed, dismissProgressDialog can no longer reach the first.
     */
    private ProgressDialog progressDialog;
    /**
     * The three presenters are created in initPresenters, and each reports back to this activity
     * through the interface it implements.
     */
    UserInfoPresenter userPresenter;
    LogoutPresenter logoutPresenter;
    BindPresenter wechatBindPresenter;
    /**
     * Built before initViews runs, because initViews already passes it to ImageLoader for the
     * placeholder picture.
     */
    DisplayImageOptions imageOptions;

    /**
     * Written by the thread in loadProvinces; here it only decides whether the refresh message is
     * sent.
     */
    private List<Province> provinces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration with EventBus comes first and is undone in onDestroy. initPresenters must
        // precede initViews, which reads imageOptions.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        EventBus.getDefault().register(this);
        pageName = "personal";
        initPresenters();
        initViews();
        checkPermissions();

        // Only READ_PHONE_STATE gates the loading here. If it is granted but CAMERA is not, the
        // permission dialog from checkPermissions appears and loading still starts.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            loadProvinces();
            // Asks for the unread-message status of the stored mobile number; the answer arrives
            // in onUnreadLoaded or onUnreadFailed.
            userPresenter.loadMessageStatus(PrefsUtil.getString("mobile", this));
            ActivityHelper.addActivity(this);
        }
    }

    /**
     * Creates the image options and the presenters and attaches this activity to each presenter as
     * its callback.
     */
    private void initPresenters() {
        // 初始化ImageLoader的options
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new CircleBitmapDisplayer())
                .build();

        userPresenter = new UserInfoPresenter();
        userPresenter.setCallback(this);

        logoutPresenter = new LogoutPresenter();
        logoutPresenter.setView(this);

        wechatBindPresenter = new BindPresenter();
        wechatBindPresenter.attachView(this);
    }

    /**
     * Created while the activity is constructed on the main thread, so the callback runs there.
     * This lets refreshUserInfo touch views even though the message is sent from a worker thread.
     * The message code is ignored, and returning false still lets Handler's own handleMessage run.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            refreshUserInfo();
            return false;
        }
    });

    /**
     * Reads provinces on a new thread so the UI thread is not blocked. Only a non-null result
     * posts message 101, which starts refreshUserInfo; on null the user info is never requested
     * from this path.
     */
    private void loadProvinces() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                provinces = AreaNameUtil.getProvinces(PersonalActivity.this);
                if (provinces != null) {
                    handler.sendEmptyMessage(101);
                }

            }
        }).start();
    }

    /**
     * Uses the cached AppState.currentUser when present. Otherwise it shows a progress dialog and
     * fetches the user with mobile, device id and token from preferences; the answer comes back to
     * onUserInfoLoaded or onUserInfoFailed.
     */
    private void refreshUserInfo() {
        if (AppState.currentUser != null) { // 如果AppState里面有数据，直接填充
            fillUserInfo();

        } else if (AppState.currentUser == null) {
            showProgress("正在加载用户信息...");
            userPresenter.getUserInfo(PrefsUtil.getString("mobile", this),DeviceUtils.getDeviceId(this),PrefsUtil.getString("token",this));
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions() { // 安卓6.0，应用需要动态申请权限
        // On devices below Android 6.0 permissions are granted at install time, so nothing is
        // checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The dialog cannot be dismissed with back. The user must either close the page or
                // request the permissions.
                builder.setCancelable(false);
                builder.setMessage("无法取得相应权限，是否获取权限？");
                builder.setNegativeButton(getString(R.string.clos), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PersonalActivity.this.finish();

                    }
                });

                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only permissions still denied are requested. If the list is empty no
                        // request is made and onRequestPermissionsResult is not triggered.
                        ArrayList<String> permissionList = DeviceUtils.getDeniedPermissions(PersonalActivity.this,
                                1290);
                        if (permissionList.size() > 0) {
                            PersonalActivity.this.requestPermissions(permissionList
                                    .toArray(new String[permissionList.size()]), 0x81);

                        }

                    }
                });

                builder.show();

            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 0x81 is the request code used in checkPermissions. One denied permission is enough to
        // close the page. An empty grantResults array, which happens when the request is
        // interrupted, leaves granted true and so loads provinces.
        if (requestCode == 0x81) {
            boolean granted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }

            if (granted) {
                loadProvinces();

            } else {
                PersonalActivity.this.finish();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Copies AppState.currentUser into the views. userBean is the same object as
     * AppState.currentUser, so the fallback values written below (nickname from account, email as
     * 未设置) change the shared user as well.
     */
    private void fillUserInfo() {
        userBean = AppState.currentUser;
        UserBean.UserInfoBean user_info = userBean.getUser_info();
        UserBean.UserCenterBean user_center = userBean.getUser_center();

        // A null or empty photo URL, or the default moreng.png, skips loading, so the placeholder
        // set in initViews stays.
        if (!(userBean.getUser_info().getPhoto() == null || "".equals(userBean
                .getUser_info().getPhoto()))
                && !userBean.getUser_info().getPhoto().contains("moreng.png")) {
            // The cached copies are evicted only when online, which forces a fresh download of a
            // photo that may have changed under the same URL. Offline, the cached image is shown
            // instead.
            if (DeviceUtils.isNetworkAvailable(this)) {
                DiskCacheUtils.removeFromCache(userBean.getUser_info().getPhoto(),
                        ImageLoader.getInstance().getDiskCache());
                MemoryCacheUtils.removeFromCache(userBean.getUser_info().getPhoto(),
                        ImageLoader.getInstance().getMemoryCache());
            }

            ImageLoader.getInstance().displayImage(userBean.getUser_info().getPhoto(),
                    userPicImageView, imageOptions,
                    new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                Bitmap loadedImage) {

                        }
                    });
        }

        if (userBean.getUser_info().getNickname() != null) {
            usernameTextView.setText(userBean.getUser_info().getNickname());
            nicknameTextView.setText(userBean.getUser_info().getNickname());

        } else {
            // No nickname: the account name is shown in both places and stored as the nickname.
            usernameTextView.setText(userBean.getUser_center().getAccount());
            nicknameTextView.setText(userBean.getUser_center().getAccount());
            user_info.setNickname(userBean.getUser_center().getAccount());

        }

        if (userBean.getUser_center().getEmail() != null) {
            emailTextView.setText(userBean.getUser_center().getEmail());

        } else {
            emailTextView.setText("未设置");
            user_center.setEmail("未设置");

        }

        showLocation();
        mobileTextView.setText(userBean.getUser_center().getMobile());

        // Any non-null value other than the male string shows the female icon. A null sex leaves
        // the icon unchanged.
        if (userBean.getUser_info().getSex() != null) {
            if (userBean.getUser_info().getSex()
                    .equals(getString(R.string.male))) {
                sexImageView.setBackgroundResource(R.mipmap.male);
            } else {
                sexImageView.setBackgroundResource(R.mipmap.female);
            }
        }

        // Status "0" means bound, so the button offers unbinding; "1" means unbound. Any other
        // value leaves bindingWeChat and the texts as they were.
        if ("0".equals(userBean.getUser_info().getBindStatus())) { // 绑定微信
            bindingWeChat = true;
            weChatBindButton.setText(R.string.to_unbinding_wechat);
            weChatStatusTextView.setText(R.string.has_binding_wechat);

        } else if ("1".equals(userBean.getUser_info().getBindStatus())) { // 解绑微信
            bindingWeChat = false;
            weChatBindButton.setText(R.string.to_binding_wechat);
            weChatStatusTextView.setText(R.string.no_binding_wechat);
        }

        // Reassigns the same info objects taken at the top of the method. The fallbacks were
        // already written into them.
        userBean.setUser_center(user_center);
        userBean.setUser_info(user_info);
    }

    /**
     * Shown only when both province and city are present. Otherwise the text views keep their
     * previous content.
     */
    private void showLocation() {
        if (userBean.getUser_info().getProvince() != null
                && userBean.getUser_info().getCity() != null) {
            provinceTextView.setText(userBean.getUser_info().getProvince());
            cityTextView.setText(userBean.getUser_info().getCity());
        }
    }

    /**
     * Starts a thread that posts straight back to the UI thread, where the visibility change
     * actually happens; the exception handler only covers posting the runnable.
     */
    private void setMessageVisible(final boolean show) {
        new Thread() {
            @Override
            public void run() {
                try {
                    PersonalActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (show) {
                                messageTextView.setVisibility(View.VISIBLE);

                            } else {
                                messageTextView.setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // The user picture and the edit icon both open PersonalEditActivity with request code
        // 7777. onActivityResult then handles the returned photo.
        switch (v.getId()) {
        case R.id.exit:
            showLogoutDialog();
            break;

        case R.id.clear_cahce:
            showClearCacheDialog();

            break;
        // The same button binds or unbinds, depending on bindingWeChat.
        case R.id.btn_weChat_binding: // 绑定微信
            if (!bindingWeChat) {
                bindWeChat();
            } else {
                showUnbindWeChatDialog();
            }
            break;
        case R.id.user_pic:

            if (userBean != null) {
                Intent editIntent = new Intent(PersonalActivity.this,
                        PersonalEditActivity.class);
                editIntent.putExtra(("userInfo"), userBean);
                startActivityForResult(editIntent, 7777);
            }

            break;

        case R.id.back:

            finish();

            break;
        case R.id.edit:

            if (userBean != null) {
                Intent editIntent = new Intent(PersonalActivity.this,
                        PersonalEditActivity.class);
                editIntent.putExtra(("userInfo"), userBean);
                startActivityForResult(editIntent, 7777);
            }

            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs only for the edit screen's request code with RESULT_OK. userBean is non-null here
        // because the edit screen can only be opened with it set. The new photo URL is evicted
        // from both caches before display, so an image stored under the same URL is not reused.
        if (requestCode == 7777 && resultCode == RESULT_OK) {
            userBean.getUser_info().setPhoto(data.getStringExtra("photo"));

            DiskCacheUtils.removeFromCache(data.getStringExtra("photo"),
                    ImageLoader.getInstance().getDiskCache());
            MemoryCacheUtils.removeFromCache(data.getStringExtra("photo"),
                    ImageLoader.getInstance().getMemoryCache());

            ImageLoader.getInstance().displayImage(data.getStringExtra("photo"), userPicImageView,
                    imageOptions,
                    new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                Bitmap loadedImage) {

                        }
                    });
        }

    };

    /**
     * The optional buttons get a listener only if found in the layout. userPicImageView is used
     * without a null check, and the picture first shows a drawable placeholder through
     * ImageLoader.
     */
    public void initViews() {
        ImageView mback = (ImageView) findViewById(R.id.back);
        Button mexit = (Button) findViewById(R.id.exit); // 登出
        userPicImageView = (ImageView) findViewById(R.id.user_pic);
        weChatBindButton = (Button) findViewById(R.id.btn_weChat_binding);
        weChatStatusTextView = (TextView) findViewById(R.id.user_weChat);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        Button clear_cahce = (Button) findViewById(R.id.clear_cahce);
        ImageView edit = (ImageView) findViewById(R.id.edit);

        if (mexit != null) {
            mexit.setOnClickListener(this);
        }
        if (mback != null) {
            mback.setOnClickListener(this);
        }
        if (edit != null) {
            edit.setOnClickListener(this);
        }
        if (clear_cahce != null) {
            clear_cahce.setOnClickListener(this);
        }
        if (weChatBindButton != null) {
            weChatBindButton.setOnClickListener(this);
        }

        userPicImageView.setOnClickListener(this);
        ImageLoader.getInstance().displayImage("drawable://2130837736",
                userPicImageView, imageOptions);
        mobileTextView = (TextView) findViewById(R.id.user_mobile);
        usernameTextView = (TextView) findViewById(R.id.username_textview);
        emailTextView = (TextView) findViewById(R.id.user_email);
        provinceTextView = (TextView) findViewById(R.id.user_province);
        cityTextView = (TextView) findViewById(R.id.user_city);
        nicknameTextView = (TextView) findViewById(R.id.nickname);
        sexImageView = (ImageView) findViewById(R.id.sex_ImageView);
        messageTextView = (TextView) findViewById(R.id.user_message);

        // From KitKat on, the status bar is translucent and the title bar is pushed down by a
        // fixed top margin of 50 pixels, so it does not sit under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            RelativeLayout mTitleLayout = (RelativeLayout) findViewById(R.id.rl_actionbar);
            RelativeLayout.LayoutParams layoutParams = null;
            if (mTitleLayout != null) {
                layoutParams = (RelativeLayout.LayoutParams) mTitleLayout
                        .getLayoutParams();
            }
            if (layoutParams != null) {
                layoutParams.setMargins(0, 50, 0, 0);

            }
            if (mTitleLayout != null) {
                mTitleLayout.setLayoutParams(layoutParams);
            }

        }

    }

    private void bindWeChat() { // 绑定微信
        // Starts the WeChat login flow with the application's shared WeChat API object, passing
        // true.
        WXEntryActivity.login(this, WeatherApplication.wxApi, true);
    }

    @Override
    public void onBindResult(HashMap<String, Object> result) {
        // The status is compared by its string form. For example, a Double 0 prints as "0.0" and
        // counts as success, while an Integer 0 would print "0" and count as failure.
        if (result.get("status").toString().equals("0.0")) {
            Toast.makeText(this, R.string.binding_wechat_success,
                    Toast.LENGTH_SHORT).show();
            weChatBindButton.setText(R.string.to_unbinding_wechat);
            weChatStatusTextView.setText(R.string.has_binding_wechat);

            // Writes "0", the bound value that fillUserInfo maps to bound, so a later refill from
            // AppState keeps the same state.
            AppState.currentUser.getUser_info().setBindStatus("0");
            bindingWeChat = true;

        } else {
            Toast.makeText(this, R.string.binding_wechat_failed,
                    Toast.LENGTH_SHORT).show();
        }

        // The spinner is hidden and the button re-enabled whether the bind succeeded or failed.
        loadingProgressBar.setVisibility(View.GONE);
        weChatBindButton.setClickable(true);
    }

    @Override
    public void onBindError(Throwable t) {
        loadingProgressBar.setVisibility(View.GONE);
        weChatBindButton.setClickable(true);
        Toast.makeText(this, R.string.binding_wechat_failed,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUnbindResult(HashMap<String, Object> result) {
        // Uses the same "0.0" status check as onBindResult. Success writes "1", the unbound value
        // read by fillUserInfo.
        loadingProgressBar.setVisibility(View.GONE);
        if (result.get("status").toString().equals("0.0")) {
            Toast.makeText(this, R.string.unbinding_wechat_success,
                    Toast.LENGTH_SHORT).show();
            AppState.currentUser.getUser_info().setBindStatus("1");
            weChatBindButton.setText(R.string.to_binding_wechat);
            weChatStatusTextView.setText(R.string.no_binding_wechat);
            bindingWeChat = false;
        } else {
            Toast.makeText(this, R.string.unbinding_wechat_failed,
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onUnbindError(Throwable t) {
        loadingProgressBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.unbinding_wechat_failed,
                Toast.LENGTH_SHORT).show();
    }

    private void showUnbindWeChatDialog() {
        // A stored user id such as "123.0" is cut at the first dot to "123" and saved back. The
        // unbind request below then reads this trimmed id from preferences.
        String originUserId = PrefsUtil.getString(
                "userId", PersonalActivity.this);
        if (originUserId.contains(".")) {
            PrefsUtil.putString(
                    "userId",
                    originUserId.substring(0,
                            originUserId.indexOf(".")), PersonalActivity.this);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.msg_binding_wechat));
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming shows the spinner; onUnbindResult or onUnbindError hides it again.
                loadingProgressBar.setVisibility(View.VISIBLE);
                wechatBindPresenter.unbindWeChat(
                        PrefsUtil.getString("userId",
                                PersonalActivity.this),
                        PrefsUtil.getString("mobile", PersonalActivity.this));
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();

    }

    @Override
    public void onUserInfoLoaded(UserBean userBean) {
        // Status 0 is success. The user is put into AppState before fillUserInfo, which reads from
        // there, and also saved as JSON under "UserBean". Any other status is handled as an
        // expired token.
        if (userBean.getStatus() == 0) {
            AppState.currentUser = userBean;
            String userBeanString = new Gson().toJson(userBean,
                    UserBean.class);
            Logger.debug("userbean", userBeanString);
            PrefsUtil.putString("UserBean", userBeanString, this);
            dismissProgressDialog();
            // Tells other EventBus subscribers that the user changed, using refresh code 4.
            EventBus.getDefault().post(new RefreshEvent(4));
            fillUserInfo();

        } else {
            dismissProgressDialog();
            onTokenExpired();
        }

    }

    @Override
    public void onUserInfoUpdated(UserBean userBean) {
    }

    @Override
    public void onUserInfoFailed(Throwable t) {
        dismissProgressDialog();
        // Offers a retry, which calls refreshUserInfo again and so issues a new request while
        // AppState.currentUser is still null. Closing the dialog ends the page.
        showLoadFailedDialog();
    }

    private void showLoadFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("获取用户信息失败，是否重试？");
        builder.setNegativeButton(getString(R.string.clos), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PersonalActivity.this.finish();

            }
        });

        builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                refreshUserInfo();

            }
        });

        builder.show();

    }

    private void onTokenExpired() {
        // Removes the stored credentials, marks the user as logged out, resets AppState and the
        // login state, and then sends the user to LoginActivity.
        Toast.makeText(this, "Token已失效，请重新登录", Toast.LENGTH_SHORT).show();
        PrefsUtil.remove(this, "mobile", "token", "userId");
        PrefsUtil.putBoolean("isLogin", false, this);
        AppState.reset(this);
        clearLoginState();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    public void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.exit_tips));
        builder.setPositiveButton(getString(R.string.exit_text),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress("正在注销用户...");
                        // A JSONException only gets logged, and the logout is still sent with
                        // whatever fields were added.
                        JSONObject postBody = new JSONObject();
                        try {
                            postBody.put("client_id", DeviceUtils.getDeviceId(PersonalActivity.this));
                            postBody.put("user_id", PrefsUtil.getString("userId", PersonalActivity.this));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The result arrives in onLogoutSuccess or onLogoutFailed, and both of
                        // them dismiss the progress dialog.
                        logoutPresenter.logout(postBody);
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();

    }

    @Override
    public void onLogoutSuccess(ResponseResult result) {
        dismissProgressDialog();
        // AppState is reset first; the log below still reads this activity's userBean field, which
        // is null when the user was never loaded.
        AppState.reset(this);
        LogsBean log = new LogsBean();
        log.setDevID(DeviceUtils.getDeviceId(this));
        if (userBean != null) {
            log.setMobile(userBean.getMobile());
            log.setUserID(userBean.getUser_id());
        }
        log.setEventType("logout");
        // Location fields are added only when the last area is stored and does not contain
        // "Unknown". If parsing the area or its numbers throws, the catch also skips
        // PostLogService.postLog, so no logout log is sent.
        String json = PrefsUtil.getString("last_area", this);
        try {
            if (!TextUtils.isEmpty(json) && !json.contains("Unknown")) {
                Area area = new Gson().fromJson(json, Area.class);
                log.setLat(Double.parseDouble(area.getLat()));
                log.setLng(Double.parseDouble(area.getLng()));
                log.setAreaNum(Integer.valueOf(area.getAreaCode()));
            }

            PostLogService.postLog(getApplicationContext(), log);
        } catch (Exception e) {
            Logger.error("BaseActivity", " error = " + e.getLocalizedMessage());
        }

        // Removes the same six keys as the cache-clearing dialog; the login flag and SessionState
        // flags are then cleared too.
        PrefsUtil.remove(this, new String[] {
                "mobile", "token", "userId",
                SessionState.KEY_LAST_WEATHER_DATE,
                "HomeAndSchoolBean","UserBean" });
        PrefsUtil.putBoolean("isLogin", false, this);
        SessionState.isLoggedIn = false;
        SessionState.pendingSync = false;
        clearLoginState();
        // The second dismiss does nothing when the dialog was already dismissed, because isShowing
        // is then false.
        dismissProgressDialog();
        finish();
        Toast.makeText(this, "已退出", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLogoutFailed(Throwable t) {
        dismissProgressDialog();
        Toast.makeText(this, "注销用户失败，请重试！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Requires AppState.userHomeAndChildSchool and its data to be non-null. Subscribers are told of the
     * change through RefreshEvent(3).
     */
    public void clearLoginState() {
        // The children and home lists are replaced with empty lists, not set to null.
        AppState.currentUser = null;
        AppState.userHomeAndChildSchool.getData().setChildren(new ArrayList<>());
        AppState.userHomeAndChildSchool.getData().setHome(new ArrayList<>());
        EventBus.getDefault().post(new RefreshEvent(3));
    }

    @Override
    public void onUnreadLoaded(List<String> data) {
        // The joined string of the list is searched for the character "1". For example, ["0", "1"]
        // becomes "[0, 1]" and marks unread, while an empty list always clears it.
        if (data.size() > 0) {
            hasUnread = data.toString().contains("1");
        } else {
            hasUnread = false;
        }
        setMessageVisible(hasUnread);

    }

    @Override
    public void onUnreadFailed(Throwable t) {
    }

    /**
     * Asks for confirmation, then deletes all local database items and clears the same stored
     * login keys and flags as logout. It makes no server call, resets no AppState and sends no
     * log.
     */
    private void showClearCacheDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete_file_tips));
        builder.setPositiveButton(getString(R.string.exit_text),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress("正在清空缓存...");
                        new OperationDB(null).deleteAllItem(false);
                        PrefsUtil.remove(PersonalActivity.this,
                                "mobile",
                                "token",
                                "userId",
                                SessionState.KEY_LAST_WEATHER_DATE,
                                "HomeAndSchoolBean",
                                "UserBean");
                        PrefsUtil.putBoolean(
                                "isLogin",
                                false,
                                PersonalActivity.this);
                        SessionState.isLoggedIn = false;
                        SessionState.pendingSync = false;
                        clearLoginState();
                        dismissProgressDialog();
                        finish();
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();

    }

    @Override
    protected void showProgress(String message) {
        // ProgressDialog.show creates an indeterminate dialog that cannot be cancelled with back.
        // Each call replaces the field, so only the newest dialog can later be dismissed.
        progressDialog = ProgressDialog.show(this, "提示", message, true, false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    /**
     * Receives UserBean objects posted on EventBus and runs on the main thread, so views can be
     * updated directly. Unlike fillUserInfo it applies no nickname or email fallback and leaves
     * the photo and WeChat state as they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        AppState.currentUser = userBean;
        PersonalActivity.this.userBean = userBean;

        mobileTextView.setText(userBean.getUser_center().getMobile());
        usernameTextView.setText(userBean.getUser_info().getNickname());
        emailTextView.setText(userBean.getUser_center().getEmail());
        nicknameTextView.setText(userBean.getUser_info().getNickname());
        showLocation();
        if (userBean.getUser_info().getSex() != null) {
            if (userBean.getUser_info().getSex()
                    .equals(getString(R.string.male))) {
                sexImageView.setBackgroundResource(R.mipmap.male);
            } else {
                sexImageView.setBackgroundResource(R.mipmap.female);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so no events are delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts Umeng page and session tracking. onPause ends both with the same title.
        MobclickAgent.onPageStart(pageTitle);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageTitle);
        MobclickAgent.onPause(this);
    }

}
