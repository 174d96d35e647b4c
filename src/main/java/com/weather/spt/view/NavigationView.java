/*
 * Draws a large dashed white circle centred below the view's bottom edge, so only its upper arc
 * shows, plus three small dashed circles near that arc at 235°, 270° and 305°. All positions are
 * computed in each onDraw from the current width and height. Phones and tablets use the same
 * offsets, and other devices use a smaller circle.
 */
package com.weather.spt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import co.dorvevio.tingkeling.R;

import com.weather.spt.util.DeviceUtils;

public class NavigationView extends View {

    /**
     * Canvas angles in degrees, clockwise from 3 o'clock with y pointing down. 270 is straight up,
     * and 235 and 305 lie 35° to either side.
     */
    private float[] angles = {235, 270, 305};
    private Paint arcPaint;
    private Context context;
    /**
     * Radius of each small circle in pixels, from a dimension resource.
     */
    private int circleRadius = getContext().getResources().getDimensionPixelSize(R.dimen.circle_radius);

    public NavigationView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        // 指定虚线长度、虚线之间的间隔和虚线断点的起始位置
        DashPathEffect pathEffect = new DashPathEffect(new float[]{DeviceUtils.dp2px(context, 2), DeviceUtils.dp2px(context, 2), DeviceUtils.dp2px(context, 2), DeviceUtils.dp2px(context, 2)}, DeviceUtils.dp2px(context, 2));
        arcPaint = new Paint();
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStrokeWidth(DeviceUtils.dp2px(context, 1));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setPathEffect(pathEffect);

        Paint mShadowPaint = new Paint();
        mShadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setColor(Color.parseColor("#10000000"));
        mShadowPaint.setStrokeWidth(3);
        mShadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Tested in this order, so a device reporting both phone and tablet takes this branch. The
        // two branches draw the same thing.
        if (DeviceUtils.isPhone(context)) {
            // Centre (w/2, h + 100 dp) with radius h + 80 dp puts the top of the circle 20 dp
            // below the view's top.
            canvas.drawCircle(getWidth() / 2, getHeight() + DeviceUtils.dp2px(getContext(), 100),
                    getHeight() + DeviceUtils.dp2px(getContext(), 80), arcPaint);
            for (int i = 0; i < angles.length; i++) {
                // Converted with 3.14 for π, so 270° becomes 4.71 radians.
                double angle = angles[i] * 3.14 / 180;
                // The x and y radii differ, h + 20 dp and h - 20 dp, about (w/2, h). At 270°, y =
                // h - (h - 20 dp) = 20 dp, so the middle marker sits on the top of the large arc.
                canvas.drawCircle((float) (getWidth() / 2 + (getHeight() + DeviceUtils.dp2px(getContext(), 20)) * Math.cos(angle)),
                        (float) (getHeight() + (getHeight() - DeviceUtils.dp2px(getContext(), 20)) * Math.sin(angle)),
                        circleRadius, arcPaint);
            }
        } else if (DeviceUtils.isTablet(context)) {
            canvas.drawCircle(getWidth() / 2, getHeight() + DeviceUtils.dp2px(getContext(), 100),
                    getHeight() + DeviceUtils.dp2px(getContext(), 80), arcPaint);
            for (int i = 0; i < angles.length; i++) {
                double angle = angles[i] * 3.14 / 180;
                canvas.drawCircle((float) (getWidth() / 2 + (getHeight() + DeviceUtils.dp2px(getContext(), 20)) * Math.cos(angle)),
                        (float) (getHeight() + (getHeight() - DeviceUtils.dp2px(getContext(), 20)) * Math.sin(angle)),
                        circleRadius, arcPaint);
            }
        } else {
            // Centre (w/2, h + 20 dp) with radius h again puts the top at 20 dp. The markers lie
            // on a circle of radius h - 20 dp about (w/2, h), so the middle one is also at y = 20
            // dp.
            canvas.drawCircle(getWidth() / 2, getHeight() + DeviceUtils.dp2px(getContext(), 20),
                    getHeight(), arcPaint);
            for (int i = 0; i < angles.length; i++) {
                double angle = angles[i] * 3.14 / 180;
                canvas.drawCircle((float) (getWidth() / 2 + (getHeight() - DeviceUtils.dp2px(getContext(), 20)) * Math.cos(angle)),
                        (float) (getHeight() + (getHeight() - DeviceUtils.dp2px(getContext(), 20)) * Math.sin(angle)),
                        circleRadius, arcPaint);
            }
        }
    }
}
