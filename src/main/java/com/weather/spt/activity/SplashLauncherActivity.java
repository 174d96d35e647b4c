/*
 * Shows a splash image for three seconds and then opens MainActivity, while a fade animation runs
 * on the image. On create it asks AdPresenter for splash ad data if the network is up. The
 * callback caches the returned JSON and picks a background URL, either the new one from the
 * response or the one stored earlier in PrefsUtil, and showSplashImage loads it with Glide.
 * Offline, or when the request fails, the bundled splash drawable is shown. backgroundUrl is the
 * state shared between the callback and showSplashImage.
 */
package com.weather.spt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import co.dorvevio.tingkeling.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.presenter.AdPresenter;
import com.weather.spt.util.DateUtil;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.PrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 * 在splash的时候去请求开屏广告
 * 图片采用不定期更新的时机模式
 *
 */
public class SplashLauncherActivity extends BaseActivity implements AdPresenter.AdCallback {
    /**
     * Target for every Glide load; it is bound in onCreate before loadSplashAd runs, so any
     * callback finds it set.
     */
    private ImageView splashImage;
    private AdPresenter adLoader;
    /**
     * URL chosen by onSplashAdLoaded; while it stays empty, showSplashImage falls back to the
     * packaged drawable.
     */
    private String backgroundUrl = "";

    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {
        // The presenter reports back through onSplashAdLoaded or onSplashAdFailed on this
        // activity, and the same flow ends in one of those or in showSplashImage.
        adLoader = new AdPresenter();
        adLoader.setCallback(this);
        if (DeviceUtils.isNetworkAvailable(this)) {
            adLoader.requestSplashAd();
        } else {
            showSplashImage();
        }
    }

    /**
     * 显示开屏广告
     */
    private void showSplashImage() {
        // With no URL chosen, as on the offline path, Glide loads the packaged drawable; otherwise
        // that same drawable is the placeholder while the remote image downloads.
        if (TextUtils.isEmpty(backgroundUrl)) {
            Glide
                    .with(getActivity())
                    .load(Integer.valueOf(R.drawable.application_splash))
                    .into(splashImage);
        } else {
            Glide
                    .with(SplashLauncherActivity.this)
                    .load(backgroundUrl)
                    .apply(RequestOptions.placeholderOf(R.drawable.application_splash))
                    .into(splashImage);
        }
    }

    @Override
    public void onSplashAdFailed(Throwable error) {
        Glide
                .with(getActivity())
                .load(Integer.valueOf(R.drawable.application_splash))
                .into(splashImage);
    }

    @Override
    public void onSplashAdLoaded(JSONObject resultObj) {
        try {
            if (resultObj != null) {
                // The whole response is cached before any field is read, so it is stored even if a
                // later lookup throws.
                PrefsUtil.putString("splash_ads_img_obj", resultObj.toString(), getApplication());
                //开屏背景图片更新时间
                String back_up_time = resultObj.getString("status");
                String save_time = PrefsUtil.getString("splash_ads_background_update_time", this);
                //开屏背景图片
                JSONObject subjectObj = resultObj.getJSONObject("pic_fir");
                String backgroundImgUrl = subjectObj.getString("imageUrl");
                String isUpdate = subjectObj.getString("isUpdate");
                // Three cases: no stored time means first run, so the new URL and time are saved
                // and shown; a changed time with isUpdate "1" replaces the stored URL and time;
                // every other case reuses the stored URL. Example: the stored time differs from
                // status but isUpdate is "0", so the old cached URL is shown and the stored time
                // is left as it was.
                if (save_time != null) {
                    if (DateUtil.isTimeChanged(save_time, back_up_time)) {
                        if ("1".equals(isUpdate)) {
                            backgroundUrl = backgroundImgUrl;
                            PrefsUtil.putString("splash_ads_background_update_time", back_up_time, getApplication());
                            PrefsUtil.putString("splash_ads_background_url", backgroundImgUrl, getApplication());
                        } else {
                            backgroundUrl = PrefsUtil.getString("splash_ads_background_url", this);
                        }
                        showSplashImage();
                    } else {
                        backgroundUrl = PrefsUtil.getString("splash_ads_background_url", this);
                        showSplashImage();
                    }
                } else {
                    PrefsUtil.putString("splash_ads_background_update_time", back_up_time, getApplication());
                    PrefsUtil.putString("splash_ads_background_url", backgroundImgUrl, getApplication());
                    backgroundUrl = backgroundImgUrl;
                    showSplashImage();
                }
            }
        } catch (JSONException e) {
            // A missing key such as status or pic_fir lands here; showSplashImage then uses
            // whatever backgroundUrl holds, which is empty unless it was set above, so the
            // drawable shows.
            e.printStackTrace();
            showSplashImage();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_launcher);
        splashImage = (ImageView) findViewById(R.id.ivSplash);
        loadSplashAd();

        // The handoff to MainActivity fires after 3000 ms whether or not the ad request has
        // answered; finish removes the splash from the back stack.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashLauncherActivity.this, MainActivity.class));
                // Zero animation ids suppress the default window transition between the two
                // screens.
                overridePendingTransition(0, 0);
                finish();
            }
        }, 3000);

        // The image fades from opaque to transparent over the first second; no fill-after is set,
        // so the view returns to full opacity when the animation ends.
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(1000);
        splashImage.startAnimation(fadeOut);
    }
}
