/*
 * Draws the multi-day forecast by hand on a canvas. Callers fill it through setters: the issue
 * date, the day and night value arrays with their own bounds, the AQI texts and the rows. These
 * setters only store values, so a redraw must be requested separately; only setParentWidth asks
 * for a new layout, because the width depends on it. onDraw gives one column to each entry of the
 * longer array. It splits the height into a date row, an upper band for day values, a lower band
 * for night values and an AQI row at the bottom.
 */
package com.weather.spt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.weather.spt.bean.WeatherBean;
import com.weather.spt.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The daily forecast: one column per day, from the forecast's issue date, with the day maxima and
 * the night minima as two lines, each scaled between its own minimum and maximum, and the air
 * quality under the first days.
 */
public class ForecastChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int parentWidth;
    private String interfaceDate;
    /**
     * Bounds of the two scales. Equal bounds put every point of that line at the bottom of its
     * band.
     */
    private float dayMax, dayMin, nightMax, nightMin;
    private int[] dayNumbers = {};
    private int[] nightNumbers = {};
    private String[] aqis = {};
    /**
     * Only checked for null: while rows is null, nothing is drawn.
     */
    private List<WeatherBean.RowsBean.FRowsBean> rows;

    public ForecastChart(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setParentWidth(int parentWidth) {
        this.parentWidth = parentWidth;
        requestLayout();
    }

    public void setInterfaceDate(String interfaceDate) {
        this.interfaceDate = interfaceDate;
    }

    public void setMaxForecastNumber(float max) {
        dayMax = max;
    }

    public void setMinForecastNumber(float min) {
        dayMin = min;
    }

    public void setMaxNightForecastNumber(float max) {
        nightMax = max;
    }

    public void setMinNightForecastNumber(float min) {
        nightMin = min;
    }

    public void setNigthForecastNumber(int[] numbers) {
        nightNumbers = numbers;
    }

    public void setForecastNumber(int[] numbers) {
        dayNumbers = numbers;
    }

    public void setAqiNumber(String[] aqis) {
        this.aqis = aqis;
    }

    public void setForecastRows(List<WeatherBean.RowsBean.FRowsBean> rows) {
        this.rows = rows;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As wide as the screen less the scroller's margins.
        int width = getResources().getDisplayMetrics().widthPixels - parentWidth;
        // The height follows the parent's spec as usual; only the width is fixed here.
        setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**
     * "MM/dd" of the issue date plus days, or "" without a date. Issued at 20 on another day than
     * today, ForecastContentView has dropped that night: the columns start the next day.
     */
    private String dayLabel(int days) {
        try {
            Calendar c = Calendar.getInstance();
            // Parses the leading "yyyy-MM-dd" and ignores the rest. A null date, or one without a
            // space-separated time part, ends in the catch and gives an empty label.
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(interfaceDate));
            String[] dateAndTime = interfaceDate.split(" ");
            // Today's day of month is compared as text with the date's day field, so both must be
            // written the same way, including any leading zero.
            boolean dropped = dateAndTime[1].startsWith("20") && !DateUtil.getDayOfMonth().equals(dateAndTime[0].split("-")[2]);
            // Issued at 20:00 on a day other than today, column 0 shows the issue day plus one and
            // column 1 shows plus two. Otherwise column 0 is the issue day itself.
            c.add(Calendar.DAY_OF_MONTH, dropped ? days + 1 : days);
            return new SimpleDateFormat("MM/dd", Locale.US).format(c.getTime());
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = Math.max(dayNumbers.length, nightNumbers.length);
        if (n == 0 || rows == null) {
            return;
        }
        // One text line is 1.5 times the text size and serves as the unit for all vertical
        // spacing.
        float line = paint.getTextSize() * 1.5f;
        float cell = getWidth() / (float) n;
        float half = (getHeight() - line * 4.5f) / 2;
        for (int i = 0; i < n; i++) {
            float x = cell * i + cell / 2;
            canvas.drawText(dayLabel(i), x, line, paint);
            if (i < dayNumbers.length) {
                // A value at dayMax lands at three lines (y 90 in the example) and a value at
                // dayMin at two lines plus half (y 142.5). The label sits half a line above the
                // dot.
                float y = line * 2 + half - scale(dayNumbers[i], dayMin, dayMax) * (half - line);
                canvas.drawText(dayNumbers[i] + "°", x, y - line / 2, paint);
                canvas.drawCircle(x, y, paint.getStrokeWidth() * 2, paint);
            }
            if (i < nightNumbers.length) {
                // Same scaling one band lower: nightMax lands at y 172.5 and nightMin at y 225 in
                // the example. The label sits a line below the dot.
                float y = line * 2 + half * 2 - scale(nightNumbers[i], nightMin, nightMax) * (half - line);
                canvas.drawText(nightNumbers[i] + "°", x, y + line, paint);
                canvas.drawCircle(x, y, paint.getStrokeWidth() * 2, paint);
            }
            if (i < aqis.length && aqis[i] != null) {
                // Drawn half a line above the bottom edge. Null entries and columns past the end
                // of the array stay blank.
                canvas.drawText(aqis[i], x, getHeight() - line / 2, paint);
            }
        }
    }

    private static float scale(int value, float min, float max) {
        // The fraction of the range, 0 at min and 1 at max. Values outside the range go beyond the
        // band, and equal bounds give 0 instead of dividing by zero.
        return max == min ? 0 : (value - min) / (max - min);
    }
}
