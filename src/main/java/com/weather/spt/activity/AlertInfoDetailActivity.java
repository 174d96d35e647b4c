/*
 * Shows the alerts passed in the "alertInfo" extra as a list under the first alert's area name,
 * and for chosen alert codes also loads a regional alert page into a locked-down WebView. onCreate
 * reads the extras, then runs initViews before initData, because initData needs the views. Tapping
 * a row sends that row's type plus category to ApiService2.getAlertMean on an io thread. The
 * result, or a 404, opens AlertInfoMeanActivity with the same alert and the isAttachHttp flag.
 * finish is overridden so that, outside debug mode, leaving this page also starts MainActivity.
 */
package com.weather.spt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import co.dorvevio.tingkeling.R;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.weather.spt.api.client.RetrofitClient;
import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.api.ApiService2;
import com.weather.spt.adapter.AlertInfoAdapter2;
import com.weather.spt.app.WeatherApplication;
import com.weather.spt.bean.AlertInfo;
import com.weather.spt.bean.AlertMean;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.util.Logger;
import com.weather.spt.util.AreaNameUtil;
import com.weather.spt.view.ListViewForScrollView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.HttpException;

/**
 * 预警详情页（页面的中文名：生效预警信息详情页）
 */
public class AlertInfoDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView areaTextView;
    private ListViewForScrollView detailListView;
    /**
     * Kept so initData can read the "code" extra after onCreate has returned.
     */
    private Intent intent;
    private List<AlertInfo> alertInfoList;
    /**
     * Set from the "isAttachHttp" extra. It chooses where areaCode comes from and which rule shows
     * the WebView, and it is passed to the adapter and to the next screen.
     */
    private boolean attachHttp = false;
    /**
     * Read from the first alert only, and compared with "true" when attachHttp is set.
     */
    private String isTk;
    private final String pageTitle/* 预警信息详情页 */ = "生效预警信息详情页";
    private ProgressBar loadingProgressBar;
    private WebView webView;
    /**
     * Area prefix that initWebView puts in front of "00.html" to name the regional alert page.
     */
    private String areaCode = "";


    /**
     * Must run after setContentView, or findViewById finds nothing. The back button is
     * null-checked and gets this activity as its click listener.
     */
    private void initViews() {
        ImageView back = (ImageView) findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(this);
        }
        areaTextView = (TextView) findViewById(R.id.tv_area);
        detailListView = (ListViewForScrollView) findViewById(R.id.detail_listview);
        webView = (WebView) findViewById(R.id.alert_info_webview);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "alertInfoDetail";
        intent = getIntent();
        // Unchecked cast of the Serializable extra; a missing extra gives null, which the check
        // below handles.
        alertInfoList = (List<AlertInfo>) intent.getSerializableExtra("alertInfo");
        attachHttp = intent.getBooleanExtra("isAttachHttp", false);
        // With a null or empty list there is nothing to show, so the page closes without inflating
        // its layout. Outside debug mode finish starts the main screen as well.
        if (alertInfoList != null && alertInfoList.size() != 0) {
            setContentView(R.layout.activity_alert_info_detail);
            initViews();
            initData();
        } else {
            finish();
        }
    }


    private void initData() {
        try {
            // The try covers only the list setup. A failure here is printed and the rest of the
            // method still runs.
            isTk = alertInfoList.get(0).getIsTK();
            AlertInfoAdapter2 adapter = new AlertInfoAdapter2(this, alertInfoList, attachHttp);
            detailListView.setAdapter(adapter);
            areaTextView.setText(alertInfoList.get(0).getAreaName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On the attached path the first alert's own area code is cut to its first four
        // characters; otherwise the caller supplies the code in the "code" extra.
        if (attachHttp) {
            // For example "110105" gives "1101". A code shorter than four characters throws
            // StringIndexOutOfBoundsException here, outside the try above.
            areaCode = alertInfoList.get(0).getAreaCode().substring(0, 4);
        } else {
            areaCode = intent.getStringExtra("code");
        }
        // The page shows when the list is local and the first alert's joined type and category is
        // one of the codes in isTargetAlertType, or when the list is attached and isTk is "true".
        // Otherwise the WebView keeps its layout visibility.
        if (!attachHttp && isTargetAlertType(alertInfoList.get(0).getAlertType() + alertInfoList.get(0).getCategory()) ||
                (attachHttp && isTk.equals("true"))) {
            initWebView();
        }


        // The tapped row is looked up by position in alertInfoList, so the adapter must list
        // alerts in the same order.
        detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // AlertType 为 "6" 时不加载预警指引
                if (!"6".equals(alertInfoList.get(position).getAlertType())) {
                    // The guide code joins type and category as strings, so type "2" with category
                    // "11B01" gives "211B01".
                    String code = alertInfoList.get(position).getAlertType() + alertInfoList.get(position).getCategory();
                    loadAlertMean(code, alertInfoList.get(position));
                }
            }
        });
    }


    /**
     * 判断是否为特殊类型代码
     */
    private boolean isTargetAlertType(String type) {
        // Exact, case-sensitive match against a fixed set of joined codes.
        return "311B01".equals(type) ||
                "211B01".equals(type) ||
                "111B01".equals(type) ||
                "111B01".equals(type);
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Made visible before loading; the client below hides it again on an error or on a page
        // outside the known hosts.
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setSupportZoom(true);  // 支持缩放
        webView.getSettings().setBuiltInZoomControls(true);  // 启用内置缩放装置
        webView.getSettings().setDisplayZoomControls(false);  // 禁用网页上的缩放按钮
        webView.getSettings().setUseWideViewPort(true);   // 启用支持 html 标签的 viewport
        webView.getSettings().setLoadWithOverviewMode(true);  // 适合屏幕
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // File access, JavaScript and saved passwords are turned off, and the named JavaScript
        // interfaces are removed, so the page is shown as static content.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setSavePassword(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 不属于已知地址的页面不显示
                if (!url.contains(UrlConstants.HOST_PRIMARY) && !url.contains(UrlConstants.HOST_SECONDARY) && !url.contains(UrlConstants.HOST_TERTIARY)) {
                    view.setVisibility(View.GONE);
                } else {
                    // A page from any of the three known hosts keeps the view visible and only
                    // drops its child views.
                    view.removeAllViews();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is logged and then loaded in this same WebView. Returning true marks
                // the URL as handled, so navigation never leaves the page.
                Logger.d("webViewTag3", url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Any reported error hides the whole view, not only the failed resource.
                view.setVisibility(View.GONE);
            }
        };
        webView.setWebViewClient(client);
        // With areaCode "1101" this loads ALERT_PAGE_URL followed by "110100.html".
        webView.loadUrl(UrlConstants.ALERT_PAGE_URL + areaCode + "00.html");
    }


    /**
     * Fetches the guide for one joined alert code and opens AlertInfoMeanActivity with the result.
     * The progress bar stays visible until the request completes or fails.
     */
    public void loadAlertMean(String code, final AlertInfo alertInfo) {
        AlertMean mean = AreaNameUtil.getAlertMean(this, "211B34");
        Logger.i("AlertInfoDetailActivity", "getAleatMean: " + new Gson().toJson(mean));
        loadingProgressBar.setVisibility(View.VISIBLE);
        ApiService2 apiService = RetrofitClient.getRetrofit().create(ApiService2.class);
        // The request runs on an io thread and its results arrive on the main thread, where the
        // views are changed.
        apiService.getAlertMean(code)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<JSONObject, Observable<AlertMean>>() {
                    @Override
                    public Observable<AlertMean> call(JSONObject jsonObject) {
                        // A guide object is built only when the response has all three keys:
                        // alertMean, alertCode and alertHelp.
                        if (jsonObject.has("alertMean") && jsonObject.has("alertCode") && jsonObject.has("alertHelp")) {
                            AlertMean alertMean = new AlertMean();
                            try {
                                alertMean.setAlertCode(jsonObject.getString("alertCode"));
                                alertMean.setAlertMean(jsonObject.getString("alertMean"));
                                alertMean.setAlertHelp(jsonObject.getString("alertHelp"));
                                return Observable.just(alertMean);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<AlertMean>() {
                    @Override
                    public void onCompleted() {
                        loadingProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        loadingProgressBar.setVisibility(View.GONE);
                        // Only a 404 still opens the guide screen. The alert goes without an
                        // "alertmean" extra, so that screen hides its guide cards. Any other error
                        // only hides the progress bar.
                        if (throwable instanceof HttpException) {
                            HttpException httpException = (HttpException) throwable;
                            if (httpException.code() == 404) {
                                Intent intent = new Intent();
                                intent.setClass(AlertInfoDetailActivity.this, AlertInfoMeanActivity.class);
                                intent.putExtra("alertInfo", alertInfo);
                                intent.putExtra("isAttachHttp", attachHttp);
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onNext(AlertMean alertMean) {
                        Logger.i("AlertInfoDetailActivity", "onNext: " + new Gson().toJson(alertMean));
                        Logger.i("AlertInfoDetailActivity", "onItemClick: ------AlertMean----" + new Gson().toJson(alertMean));
                        if (alertMean != null) {
                            // The response holds only the code, text and help, so type, category
                            // and area code are copied from the tapped alert.
                            // AlertInfoMeanActivity builds its guide URL from these values.
                            alertMean.setAlertType(alertInfo.getAlertType());
                            alertMean.setCategory(alertInfo.getCategory());
                            alertMean.setAreaCode(alertInfo.getAreaCode());
                        }

                        // Same type "6" rule as the item listener.
                        if (!"6".equals(alertInfo.getAlertType())) {
                            Intent intent = new Intent();
                            intent.setClass(AlertInfoDetailActivity.this, AlertInfoMeanActivity.class);
                            // Java assertions are normally off on Android, so a null guide reaches
                            // setAlertIcon. The NullPointerException is caught there, and the
                            // screen then opens without the "alertmean" extra.
                            try {
                                assert alertMean != null;
                                alertMean.setAlertIcon(alertInfo.getIcon());
                                intent.putExtra("alertmean", alertMean);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            intent.putExtra("alertInfo", alertInfo);
                            intent.putExtra("isAttachHttp", attachHttp);
                            startActivity(intent);
                        }

                    }
                });
    }

    @Override
    public void finish() {
        // Outside debug mode, every exit also starts MainActivity before closing. This includes
        // the empty-list case in onCreate and the back button.
        if (!WeatherApplication.debugMode) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        super.finish();
    }


    @Override
    public void onClick(View v) {
        // The back button is the only view given this listener.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking under pageTitle; onPageStart and onResume here pair with onPageEnd and
        // onPause in onPause.
        MobclickAgent.onPageStart(pageTitle);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageTitle);
        MobclickAgent.onPause(this);
    }
}
