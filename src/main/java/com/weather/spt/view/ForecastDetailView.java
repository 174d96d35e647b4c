/*
 * Draws the hourly forecast on a canvas with one column per temperature. Each column has the time
 * and weather text as its top two rows, a dot with its degree label joined to the previous dot by
 * a line, and the AQI text at the bottom. The setters only store values. The temperature array
 * sets the column count, and shorter time, text or AQI arrays leave those columns blank.
 */
package com.weather.spt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The hourly forecast: for each step its time, weather text, temperature on a line scaled between
 * the minimum and the maximum, and air quality.
 */
public class ForecastDetailView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String code = "";
    private int max;
    private int min;
    private int[] temperatures = {};
    private String[] times = {};
    private String[] icons = {};
    private String[] aqis = {};

    public ForecastDetailView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIfTwoHour(String code) {
        this.code = code;
    }

    public void setMaxTeramlNumber(int max) {
        this.max = max;
    }

    public void setMinTeramlNumber(int min) {
        this.min = min;
    }

    public void setTermalNumber(int[] temperatures) {
        this.temperatures = temperatures;
    }

    public void setTeramlTime(String[] times) {
        this.times = times;
    }

    public void setWeatherIcon(String[] icons) {
        this.icons = icons;
    }

    public void setTeramAQI(String[] aqis) {
        this.aqis = aqis;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = temperatures.length;
        if (n == 0) {
            return;
        }
        float line = paint.getTextSize() * 1.5f;
        float cell = getWidth() / (float) n;
        float top = line * 3.5f;
        float bottom = Math.max(top + line, getHeight() - line * 2);
        float lastX = 0, lastY = 0;
        for (int i = 0; i < n; i++) {
            float x = cell * i + cell / 2;
            // min maps to bottom and max to top, so in the example a temperature halfway between
            // them lands at 172.5. Equal bounds put every point at the bottom instead of dividing
            // by zero.
            float y = max == min ? bottom : bottom - (temperatures[i] - min) * (bottom - top) / (max - min);
            canvas.drawText(i < times.length ? String.valueOf(times[i]) : "", x, line, paint);
            canvas.drawText(i < icons.length ? String.valueOf(icons[i]) : "", x, line * 2, paint);
            canvas.drawCircle(x, y, paint.getStrokeWidth() * 2, paint);
            canvas.drawText(temperatures[i] + "°", x, y - line / 2, paint);
            if (i > 0) {
                // Each segment runs from the previous column's point, kept in lastX and lastY.
                canvas.drawLine(lastX, lastY, x, y, paint);
            }
            canvas.drawText(i < aqis.length && aqis[i] != null ? aqis[i] : "", x, getHeight() - line / 2, paint);
            lastX = x;
            lastY = y;
        }
    }
}
