/*
 * Wraps a single ForecastChart in a horizontally scrolling container and feeds it parsed forecast
 * data. loadForecast reads the first row's forecast entries on a caller-supplied executor and
 * splits them into alternating day and night temperatures. It also computes their minimums and
 * maximums and the first three AQI strings. The results travel in a Bundle through handler, which
 * applies them to the chart and invalidates it on the handler's thread. Which entries count as day
 * depends on the issue hour parsed from f_et.
 */
package com.weather.spt.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.weather.spt.bean.WeatherBean;
import com.weather.spt.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 @description: 预报
 */
public class ForecastContentView extends HorizontalScrollView {
    /**
     * The scroll view's single child, holding the chart.
     */
    LinearLayout container;
    ForecastChart chart;
    /**
     * Ensures the margins are handed to the chart only on the first measure pass.
     */
    boolean measured;

    public ForecastContentView(Context context) {
        super(context);
        initViews(context);
    }

    public ForecastContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ForecastContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
    
    private void initViews(Context context){
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        addView(container);
        chart = new ForecastChart(context);
        container.addView(chart);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(!measured){
            measured = true;
            // The cast requires this view to sit in a LinearLayout; otherwise it throws
            // ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
            // Passes the sum of the horizontal margins, for example 16 + 16 = 32.
            chart.setParentWidth(params.rightMargin + params.leftMargin);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(getMeasuredHeight() == 0){
            return;
        }
    }
    
    /**
     * Created while the view is constructed, so it is bound to the constructing thread's looper.
     * The keys read here must match those put in loadForecast.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            chart.setInterfaceDate(bundle.getString("interfaceDate"));
            chart.setMaxForecastNumber(bundle.getFloat("dayMax"));
            chart.setMinForecastNumber(bundle.getFloat("dayMin"));
            chart.setMaxNightForecastNumber(bundle.getFloat("nightMax"));
            chart.setMinNightForecastNumber(bundle.getFloat("nightMin"));
            chart.setNigthForecastNumber(bundle.getIntArray("nightNumber"));
            chart.setForecastNumber(bundle.getIntArray("dayNumber"));
            chart.setAqiNumber(bundle.getStringArray("teramlAQI"));
            // Unchecked cast back to the list placed under "fRowsBean".
            chart.setForecastRows((List<WeatherBean.RowsBean.FRowsBean>) bundle.getSerializable("fRowsBean"));
            chart.invalidate();
        }
    };

    /**
     * rows must be non-empty, or get(0) throws. With no forecast entries it returns before any
     * work, and the chart keeps its previous data.
     */
    public void loadForecast(List<WeatherBean.RowsBean> rows, ExecutorService executorService) {
       if (rows.get(0).getF_rows() == null) {
            return;
        }
        // A copy: the first row may be dropped below, and the answer's list is read again elsewhere.
        final List<WeatherBean.RowsBean.FRowsBean> fRows = new ArrayList<>(rows.get(0).getF_rows());
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // f_et is read as text shaped like "YYYY-MM-DD HH:mm...". When it is null,
                // issueHour stays null, no branch below fills the arrays, and every minimum and
                // maximum stays 0.
                String f_et = rows.get(0).getF_et();
                String issueDay = "";
                String issueHour = null;
                int dayMax = 0, dayMin = 0, nightMax = 0, nightMin = 0;

                if (f_et != null){
                    String[] colonParts = f_et.split(":");
                    // Takes the last two characters before the first colon, so "YYYY-MM-DD 20:00"
                    // gives "20".
                    String hourTime = colonParts[0].substring(colonParts[0].length() - 2);
                    String[] dateAndTime = f_et.split(" ");
                    // Takes the part before the first space, splits it on "-" and keeps the third
                    // field, the day.
                    issueDay = dateAndTime[0].split("-")[2];
                    issueHour = hourTime;
                }

                int[] forecastNumber = new int[]{};
                int[] nigthForecastNumber = new int[]{};

                String[] teramlAQI = new String[6];
                // Issued at 20 on a day other than today's: the first entry is dropped, then even
                // indices are day and odd are night. For example, i = 7 fills night slot 3. This
                // needs at least 13 entries.
                if (!DateUtil.getDayOfMonth().equals(issueDay) && issueHour != null && issueHour.equals("20")) {
                    fRows.remove(0);
                    forecastNumber = new int[6];
                    nigthForecastNumber = new int[6];
                    // Minimums and maximums are seeded from the first reading of each line.
                    dayMax = dayMin = (int) Float.parseFloat(fRows.get(0).getT());
                    nightMax = nightMin = (int) Float.parseFloat(fRows.get(1).getT());
                    for (int i = 0; i < 12; i++) {
                        WeatherBean.RowsBean.FRowsBean weatherInfoModel = fRows
                                .get(i);
                        if (i % 2 == 0) {
                            int t = (int) Float.parseFloat(weatherInfoModel
                                    .getT());
                            forecastNumber[i / 2] = t;
                            if (dayMax < t)
                                dayMax = t;
                            if (dayMin > t)
                                dayMin = t;
                        } else {
                            int t = (int) Float.parseFloat(weatherInfoModel
                                    .getT());
                            nigthForecastNumber[i / 2] = t;
                            if (nightMax < t)
                                nightMax = t;
                            if (nightMin > t)
                                nightMin = t;
                        }
                    }

                } else if (issueHour != null && issueHour.equals("08")) {
                    forecastNumber = new int[6];
                    nigthForecastNumber = new int[6];
                    dayMax = dayMin = (int) Float.parseFloat(fRows.get(0).getT());
                    nightMax = nightMin = (int) Float.parseFloat(fRows.get(1).getT());
                    for (int i = 0; i < 12; i++) {
                        WeatherBean.RowsBean.FRowsBean weatherInfoModel = fRows
                                .get(i);
                        if (i % 2 == 0) {
                            int t = (int) Float.parseFloat(weatherInfoModel
                                    .getT());
                            forecastNumber[i / 2] = t;
                            if (dayMax < t)
                                dayMax = t;
                            if (dayMin > t)
                                dayMin = t;
                        } else {
                            int t = (int) Float.parseFloat(weatherInfoModel
                                    .getT());
                            nigthForecastNumber[i / 2] = t;
                            if (nightMax < t)
                                nightMax = t;
                            if (nightMin > t)
                                nightMin = t;
                        }
                    }
                } else if (issueHour != null) {
                    forecastNumber = new int[5];
                    nigthForecastNumber = new int[6];
                    dayMax = dayMin = (int) Float.parseFloat(fRows.get(1).getT());
                    nightMax = nightMin = (int) Float.parseFloat(fRows.get(0).getT());
                    for (int i = 0; i < 11; i++) {
                        WeatherBean.RowsBean.FRowsBean weatherInfoModel = fRows
                                .get(i);
                        if (i % 2 != 0) {
                            int t = (int) Float.parseFloat(weatherInfoModel
                                    .getT());
                            forecastNumber[i / 2] = t;
                            if (dayMax < t)
                                dayMax = t;
                            if (dayMin > t)
                                dayMin = t;
                        } else {
                            int t = (int) Float.parseFloat(weatherInfoModel
                                    .getT());
                            nigthForecastNumber[i / 2] = t;
                            if (nightMax < t)
                                nightMax = t;
                            if (nightMin > t)
                                nightMin = t;
                        }
                    }
                }

                // Keeps max - min at least 1; all days at 25 become 26 and 25.
                if (dayMax == dayMin){
                    dayMax++;
                }
                if (nightMax == nightMin) {
                    nightMax++;
                }

                // Needs at least three entries. Slots 3 to 5 of the six-element array stay null.
                for (int k = 0; k < 3; k++) {
                    teramlAQI[k] = fRows.get(k).getAqi_s();
                }

                Bundle bundle = new Bundle();
                // sendMessage queues the bundle to the handler's thread, so the chart setters do
                // not run on the executor thread.
                Message msg = handler.obtainMessage();
                bundle.putString("interfaceDate", f_et);
                bundle.putFloat("dayMax", dayMax);
                bundle.putFloat("dayMin", dayMin);
                bundle.putFloat("nightMax", nightMax);
                bundle.putFloat("nightMin", nightMin);
                bundle.putIntArray("nightNumber", nigthForecastNumber);
                bundle.putIntArray("dayNumber", forecastNumber);
                bundle.putStringArray("teramlAQI", teramlAQI);
                bundle.putSerializable("fRowsBean", (Serializable) fRows);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Returns false without calling super. Neither scrolling nor the chart gets touches, and the
     * gesture is reported to the parent as not handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }
}
