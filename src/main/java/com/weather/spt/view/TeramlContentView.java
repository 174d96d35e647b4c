/*
 * Shows a six-point temperature forecast in two children, a TemperatureChartView and a
 * ForecastDetailView, added side by side to this LinearLayout. loadForecast gathers temperatures,
 * icons, AQI strings and times on the supplied executor, finds the range and posts everything in a
 * Bundle to handler. handleMessage widens the range to whole, even-width degrees, pushes it and
 * the arrays into both children and invalidates them. A code of "44" shifts the sampled entries by
 * two and changes the step divisor.
 */
package com.weather.spt.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.weather.spt.bean.WeatherBean;
import com.weather.spt.util.DeviceUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class TeramlContentView extends LinearLayout {
    //温度折线View
    TemperatureChartView topView;
    //温度其他信息View
    ForecastDetailView detailView;
    //屏幕的倍数
    private float density;
    //竖线个数
    private int stepCount;
    //采样点数
    private final int sampleCount = 30;

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this view. That thread must have a Looper, and all child updates run on it.
     */
    Handler handler = new Handler () {
        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            // Temperatures were already truncated to ints, so ceil and floor only convert the
            // floats back. For max 25 and min 18, the odd gap of 7 lowers min to 17.
            int  max = (int) Math.ceil(bundle.getFloat("max"));
            int min = (int) Math.floor(bundle.getFloat("min"));
            //保证是偶数，对齐中间竖线
            if((max - min) % 2 != 0) min = min - 1;

            // A gap of 8 gives ceil(8/2)+3 = 7 for code "44" and ceil(8/3)+3 = 6 otherwise.
            if(bundle.getString("code").equals("44")) {
                stepCount = (int) (Math.ceil((max-min) *1.0/2)+3);
            }else {
                stepCount = (int) (Math.ceil((max-min) *1.0/3)+3);
            }

            topView.setIfTwoHour(bundle.getString("code"));
            topView.setMaxTeramlNumber(max);
            topView.setMinTeramlNumber(min);

            detailView.setIfTwoHour(bundle.getString("code"));
            detailView.setMaxTeramlNumber(max);
            detailView.setMinTeramlNumber(min);
            detailView.setTermalNumber(bundle.getIntArray("teramlNumber"));
            detailView.setTeramlTime(bundle.getStringArray("teramlTime"));
            detailView.setWeatherIcon(bundle.getStringArray("teramlIcon"));
            detailView.setTeramAQI(bundle.getStringArray("teramlAQI"));
            detailView.invalidate();
            topView.invalidate();
        }
    };
    public TeramlContentView(Context context) {
        this(context, null);
    }

    public TeramlContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeramlContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setLayerType(LAYER_TYPE_SOFTWARE,null); // 关闭硬件加速
        topView = new TemperatureChartView(context);
        detailView = new ForecastDetailView(context);
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        topView.setLayoutParams(topParams);
        detailView.setLayoutParams(detailParams);
        addView(topView);
        addView(detailView);
        density = DeviceUtils.getDensity(getContext());

    }


    /**
     * Requires a non-null code. When forecast is non-null it needs at least six entries, or eight
     * for code "44"; a null forecast sends no message.
     */
    public void loadForecast(final List<WeatherBean.RowsBean.GBean> forecast, final String code, ExecutorService executorService) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {

                if (forecast != null) {
                    int horizon = 6;
                    float max = -Float.MAX_VALUE;
                    int[] temperatures = new int[horizon];
                    String[] icons = new String[horizon];
                    String[] times = new String[horizon];
                    String[] aqis = new String[horizon];
                    float min = Float.MAX_VALUE;
                    for (int i = 0; i < horizon; i++) {
                        WeatherBean.RowsBean.GBean currentForecast;
                        if (code.equals("44")) {
                            currentForecast = forecast.get(i + 2);
                        } else {
                            currentForecast = forecast.get(i);
                        }
                        // The int cast truncates toward zero: "-3.7" becomes -3 and "21.9" becomes
                        // 21.
                        temperatures[i] = (int) Float.parseFloat(currentForecast.getT());
                        icons[i] = currentForecast.getI();
                        aqis[i] = currentForecast.getAqi_s();
                        String time = currentForecast.getDt().split(" ")[1].trim();
                        // Drops the last three characters of the time token, so "14:00:00" becomes
                        // "14:00".
                        times[i] = time.substring(0, time.length() - 3);

                        max = (temperatures[i] > max) ?
                                temperatures[i] : max;
                        min = (temperatures[i] < min) ?
                                temperatures[i] : min;
                    }

                    // Equal extremes would give a zero range, so max is raised by one. If every
                    // temperature is 20, max becomes 21, and the handler then lowers min to 19.
                    max = max == min ? max + 1 : max;
                    Message message = handler.obtainMessage();

                    Bundle bundle = new Bundle();
                    bundle.putString("code", code);
                    bundle.putFloat("max", max);
                    bundle.putFloat("min", min);
                    bundle.putIntArray("teramlNumber", temperatures);
                    bundle.putStringArray("teramlIcon", icons);
                    bundle.putStringArray("teramlTime", times);
                    bundle.putStringArray("teramlAQI",aqis);

                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
