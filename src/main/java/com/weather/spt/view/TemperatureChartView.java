/*
 * Draws horizontal lines with degree labels on a canvas, from min up to max. The step is 2 when
 * the code is "44" and 3 otherwise. The setters only store values.
 */
package com.weather.spt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The scale beside the hourly forecast: one line per temperature step between the minimum and the
 * maximum, labelled with its degree (2-degree steps for code "44", else 3).
 */
public class TemperatureChartView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String code = "";
    private int max;
    private int min;

    public TemperatureChartView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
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

    @Override
    protected void onDraw(Canvas canvas) {
        int step = "44".equals(code) ? 2 : 3;
        // Nothing is drawn for an empty or inverted range, or before the view has a height.
        if (max <= min || getHeight() == 0) {
            return;
        }
        for (int t = min; t <= max; t += step) {
            // min sits at the bottom edge and max one text height below the top. Example: min 10,
            // max 22 and step 3 give lines at 10, 13, 16, 19 and 22. With max 21 the last line is
            // 19, because the loop stops before passing max.
            float y = getHeight() - (t - min) * (getHeight() - paint.getTextSize()) / (max - min);
            canvas.drawLine(0, y, getWidth(), y, paint);
            canvas.drawText(t + "°", 0, y, paint);
        }
    }
}
