/*
 * Shows a full-screen ad image and closes itself after a short countdown, or when the user taps
 * skip. First the image for the cached ad version is requested; then AdPresenter fetches the
 * latest ad. If the response's version differs from the cached one, or isUpdate is "1", the new
 * image is loaded. When a Glide load succeeds, ImageLoadListener stores its version and URL in
 * prefs for the next launch. The countdown starts from either ad callback, or straight away when
 * offline, and ticks once a second on skipText.
 */
package com.weather.spt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.weather.spt.bean.WeatherBackgroundBean;
import com.weather.spt.presenter.AdPresenter;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.DateUtil;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements AdPresenter.AdCallback {

    private TextView skipText;
    private ImageView splashImage;
    private AdPresenter adPresenter;
    /**
     * Suffix for the prefs keys, which become "ad_update_time_NEW_ad" and "ad_old_img_url_NEW_ad".
     */
    private String adType = "ad";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies when the window is created.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        bindViews();
        // bindViews must come first, because requestAd loads into splashImage and the countdown
        // writes to skipText.
        requestAd();
    }

    private void bindViews() {
        skipText = (TextView) findViewById(R.id.skip_textview);
        splashImage = (ImageView) findViewById(R.id.splash_imageview);

        String imgAdUrl = getIntent().getStringExtra("imgAdUrl");
        // The intent's image is requested first. Later cached or new loads into the same view
        // replace it.
        Glide.with(this).load(imgAdUrl).into(splashImage);

        if (splashImage != null) {
            splashImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The URL is read at click time, so a value saved by onSplashAdLoaded during
                    // this visit already applies.
                    String imgAdClickUrl = PrefsUtil.getValue("ad_img_click_url", SplashActivity.this);
                    if (!TextUtils.isEmpty(imgAdClickUrl)) {
                        Intent toCommWebView = new Intent(SplashActivity.this, CommWebViewActivity.class);
                        toCommWebView.putExtra("title", "广告详情");
                        toCommWebView.putExtra("url", imgAdClickUrl);
                        startActivity(toCommWebView);
                    }
                }
            });
        }

        if (skipText != null) {
            skipText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }
            });
        }
    }

    /**
     * Trace: 1s after startCountdown the label shows 3, then 2, then 1, then 0 at one-second
     * steps. On the fourth run countdown reaches -1 and the screen finishes, about four seconds
     * after the start.
     */
    int countdown = 3;
    Runnable countdownTask  = new Runnable() {
        public void run() {
            skipText.setVisibility(View.VISIBLE);
            skipText.setText("跳过 " + countdown);
            countdown--;

            if (countdown == -1) {
                finish();
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            } else {
                // The task reposts itself on skipText, so each run schedules the next tick.
                skipText.postDelayed(countdownTask, 1000L);
            }
        }
    };

    @Override
    public void onSplashAdFailed(Throwable throwable) {
        com.weather.spt.util.Logger.log("log", this.adType + "接口请求失败");
        startCountdown();
    }

    @Override
    public void onSplashAdLoaded(JSONObject jsonObject) {
        try {
            // The countdown starts before parsing, so it runs even if reading the JSON throws.
            startCountdown();
            // This version is written only by ImageLoadListener after a successful load, so a
            // failed download leaves the previous version in place.
            String oldVersion = PrefsUtil.getValue("ad_update_time_NEW_" + this.adType, this);
            com.weather.spt.util.Logger.log("log", this.adType + "_取出缓存的广告版本号KEY  = ad_update_time_NEW_" + this.adType + " = " + oldVersion);

            if (jsonObject != null) {
                final JSONObject clickObj = jsonObject.optJSONObject("pic_ad_click");
                if (clickObj != null) {
                    // The click target is taken from the "imageUrl" field of pic_ad_click. The
                    // image's click listener reads it from prefs.
                    PrefsUtil.putValue("ad_img_click_url", clickObj.optString("imageUrl"), this);
                }

                // The response's "status" field serves as the version string that is compared and
                // stored.
                String newVersion = jsonObject.optString("status");
                JSONObject picAdObj = jsonObject.optJSONObject("pic_ad");
                if (null != picAdObj) {
                    WeatherBackgroundBean bean = new Gson().fromJson(picAdObj.toString(), WeatherBackgroundBean.class);
                    if (null != bean) {

                        // With no cached version or a different one, the new image is loaded. If
                        // the version is the same, the image is reloaded only when isUpdate is "1".
                        if (TextUtils.isEmpty(oldVersion)) {
                            com.weather.spt.util.Logger.log("log", "本地没有版本缓存");
                            loadNewImage(bean, this.adType, newVersion);
                        } else if (!DateUtil.isVersionEqual(oldVersion, newVersion)) {
                            com.weather.spt.util.Logger.log("log", this.adType + "_本地版本 = " + oldVersion + "  线上版本 = " + newVersion);
                            loadNewImage(bean, this.adType, newVersion);
                        } else {
                            com.weather.spt.util.Logger.log("log", this.adType + "_ " + bean.getIsUpdate());

                            if ("1".equals(bean.getIsUpdate())) {
                                loadNewImage(bean, this.adType, newVersion);
                            } else {
                                com.weather.spt.util.Logger.log("log", this.adType + "_不更新广告");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The two ad callbacks start it, and requestAd does when offline, so the countdown starts once
     * requestSplashAd reports back or at once without a network.
     */
    private void startCountdown() {
        skipText.postDelayed(countdownTask, 1000L);
    }

    private void requestAd() {
        String version = PrefsUtil.getValue("ad_update_time_NEW_" + this.adType, this);
        // The cached image is requested before the ad call, so it is shown even offline. When
        // offline, requestSplashAd is not called and the countdown starts at once.
        if (!TextUtils.isEmpty(version)) {
            loadCachedImage(this.adType, version);
        }

        this.adPresenter = new AdPresenter();
        this.adPresenter.setCallback(this);
        if (DeviceUtils.isNetworkAvailable(this)) {
            this.adPresenter.requestSplashAd();
        } else {
            com.weather.spt.util.Logger.log("dev_debug", "获取首页背景图，没网络尝试请求缓存");
            startCountdown();
        }
    }

    private void loadNewImage(WeatherBackgroundBean bean, String key, String version) {
        com.weather.spt.util.Logger.log("log", this.adType + "_加载最新图片");
        if (bean != null) {
            String imgUrl = bean.getImageUrl();
            // Loads with the version as the Glide signature, and the listener records the version
            // and URL once the image arrives.
            Glide.with(this).load(imgUrl).apply(buildOptions(key, version)).listener(new ImageLoadListener(key, version, this, imgUrl)).into(splashImage);
        }
    }

    private void loadCachedImage(String key, String version) {
        com.weather.spt.util.Logger.log("log", this.adType + "_加载缓存图片");
        if (splashImage != null) {
            // Even an empty URL is handed to Glide, so the placeholder from buildOptions stays in
            // view.
            String imgUrl = PrefsUtil.getValue("ad_old_img_url_NEW_" + key, this);
            com.weather.spt.util.Logger.log("log", this.adType + "_" + imgUrl);

            if (TextUtils.isEmpty(imgUrl)) {
                com.weather.spt.util.Logger.log("log", this.adType + "_没有缓存图片 , sk_key = " + key);
            }

            Glide.with(this).load(imgUrl).apply(buildOptions(key, version)).listener(new ImageLoadListener(key, version, this, imgUrl)).into(splashImage);
        }
    }

    private RequestOptions buildOptions(String key, String version) {
        // The version in the signature keys Glide's caches, so the same URL under a new version is
        // fetched again rather than served from disk.
        return new RequestOptions().placeholder(R.drawable.bg_default).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).signature(new ObjectKey(version)).encodeQuality(70);
    }

    /**
     * Both methods return false, so Glide still delivers the image or the error to the target.
     * Only a successful load updates prefs.
     */
    class ImageLoadListener implements RequestListener {
        private String version;
        private String key;
        private String url;
        private Activity activity;

        public ImageLoadListener(String key, String version, Activity activity, String url) {
            this.key = key;
            this.version = version;
            this.activity = activity;
            this.url = url;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            com.weather.spt.util.Logger.log("log", SplashActivity.this.adType + "_保存/更新广告版本 = ad_update_time_NEW_" + key + "  版本 = " + version);
            // Saving only here means the next launch's requestAd shows this exact image as the
            // cached one.
            PrefsUtil.putValue("ad_update_time_NEW_" + key, this.version, activity);
            PrefsUtil.putValue("ad_old_img_url_NEW_" + key, this.url, activity);
            return false;
        }
    }
}
