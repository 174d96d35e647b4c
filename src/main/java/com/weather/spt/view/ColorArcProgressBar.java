/*
 * Draws a fixed-size gauge: a gradient-stroked arc of sweepAngle degrees starting at 120°,
 * optional tick marks outside it, an "AQI n" line, a caption below and, when enabled, a scaled
 * bitmap above the centre. initPaints derives the arc rectangle, the centre and the gradient from
 * diameter, padding and progressWidth, and onMeasure uses the same sum. Any setter that changes
 * geometry must therefore re-run initPaints. The attribute constructors call readAttributes before
 * initPaints so that XML width and colours reach the paints. The arc is always drawn over the full
 * sweepAngle, and currentValue appears only as text.
 */
package com.weather.spt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import co.dorvevio.tingkeling.R;

import co.dorvevio.tingkeling.R.styleable;
import com.weather.spt.util.DeviceUtils;

public class ColorArcProgressBar extends View {
    /**
     * Diameter of the arc in pixels, taken from a dimension resource. setDiameter replaces it with
     * a value converted from dp.
     */
    private int diameter = getContext().getResources().getDimensionPixelSize(R.dimen.progressbar_diameter);;
    private RectF arcRect;
    private Paint arcPaint,
            valuePaint,
            textPaint,
            dialPaint,
            outerPaint;
    /**
     * Angles follow Canvas.drawArc: degrees clockwise from 3 o'clock. Start 120 plus sweep 300
     * ends at 420, which is 60°, leaving a 60° gap centred on the bottom. scale is set only in
     * setMaxValues, for example 300 / 500 = 0.6 degrees per unit. tickLength and padding are
     * pixels.
     */
    private float startAngle = 120,
            sweepAngle = 300,
            minValue = 0,
            maxValue = 500,
            currentValue = 0,
            lastValue,
            scale,
            tickLength = 5,
            padding = 13;
    /**
     * Default gradient colours from resources. The attribute constructors replace this array in
     * readAttributes.
     */
    private int[] colors = {getResources().getColor(R.color.aqi_excellent), getResources().getColor(R.color.aqi_middle), getResources().getColor(R.color.aqi_wrost)};
    private float progressWidth = 10;
    private int duration = 1000;
    private boolean needDial, showCurBitmap;
    /**
     * valueColor and dialColor are parsed with Color.parseColor on every draw, so they must be
     * strings that parseColor accepts, such as "#RRGGBB". Otherwise drawing throws
     * IllegalArgumentException.
     */
    private String text = "", valueColor = "#57F501", dialColor = "#111111";
    private float textSize = getContext().getResources().getDimensionPixelSize(R.dimen.progressbar_text_size),
            valueTextSize = getContext().getResources().getDimensionPixelSize(R.dimen.progressbar_value_size);
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Drawable resource that is decoded only when showCurBitmap is true.
     */
    private int bitmapRes = R.mipmap.aqi_1;
    private SweepGradient sweepGradient;
    private Matrix gradientMatrix;
    private float centerX, centerY;
    /**
     * Eight major divisions of five steps each give 40 tick positions, 360 / 40 = 9° apart.
     */
    private final int tickCount = 8;

    /**
     * Reads no attributes, so the field defaults are used: resource colours, a 10 px stroke and
     * sweep 300.
     */
    public ColorArcProgressBar(Context context) {
        super(context, null);
        initPaints();
    }

    /**
     * Attributes are read before initPaints so the XML stroke width and colours are the ones baked
     * into the paints and the gradient.
     */
    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        readAttributes(context, attrs);
        initPaints();
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initPaints();
    }

    /**
     * Rebuilds every paint and all derived geometry from the current fields. Because it runs again
     * from setDiameter and setProgressWidth, any paint tweak made elsewhere is lost unless its
     * source is kept in a field.
     */
    private void initPaints() {
        arcRect = new RectF();
        //圆弧外接矩形
        arcRect.top = padding + progressWidth / 2+8;
        arcRect.left = padding + progressWidth / 2+8;
        arcRect.right = diameter + padding + progressWidth / 2 +8;
        arcRect.bottom = diameter + padding + progressWidth / 2 + 8;
        //圆心绘制点
        centerX = (2 * padding + progressWidth + diameter +16) / 2;
        centerY = (2 * padding + progressWidth + diameter+16) / 2;
        //刻度
        dialPaint = new Paint();
        dialPaint.setColor(Color.parseColor(dialColor));
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(progressWidth);
        arcPaint.setColor(Color.GREEN);
        valuePaint = new Paint();
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint = new Paint();
        outerPaint.setAntiAlias(true);
        outerPaint.setColor(Color.WHITE);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setStrokeWidth(DeviceUtils.dp2px(getContext(), 2.5f));
        outerPaint.setStrokeCap(Paint.Cap.ROUND);
        // Applied to the canvas in onDraw so that lines, arcs and bitmaps get anti-aliasing and
        // bitmap filtering.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Null positions spread the colours evenly around a full turn about the centre. The
        // gradient is recreated here so it follows any change of centre.
        sweepGradient = new SweepGradient(centerX, centerY, colors,
                null);
        gradientMatrix = new Matrix();
    }

    /**
     * Precondition: obtainStyledAttributes must succeed for this styleable. The TypedArray is read
     * in full before recycle at the end.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, styleable.ColorArcProgressBar);
        int color1 = typedArray.getColor(styleable.ColorArcProgressBar_arcColor1, Color.GREEN);
        // Colours two and three fall back to colour one, so setting only the first colour yields a
        // single-colour arc.
        int color2 = typedArray.getColor(styleable.ColorArcProgressBar_arcColor2, color1);
        int color3 = typedArray.getColor(styleable.ColorArcProgressBar_arcColor3, color1);
        colors = new int[]{color1, color2, color3};
        sweepAngle = typedArray.getInteger(styleable.ColorArcProgressBar_arcSweepAngle, 300);
        // The fallback is 10 dp converted to pixels, unlike the 10 px field default used by the
        // one-argument constructor.
        progressWidth = typedArray.getDimension(styleable.ColorArcProgressBar_arcProgressWidth, DeviceUtils.dp2px(getContext(), 10));
        needDial = typedArray.getBoolean(styleable.ColorArcProgressBar_arcNeedDial, false);
        text = typedArray.getString(styleable.ColorArcProgressBar_arcText);
        currentValue = typedArray.getFloat(styleable.ColorArcProgressBar_arcCurrentValue, 0);
        maxValue = typedArray.getFloat(styleable.ColorArcProgressBar_arcMaxValue, 500);
        // maxValue has already been read from the attributes, so the clamp in setCurrentValues
        // uses the XML maximum.
        setCurrentValues(currentValue);//当前数值
        // The caption read from arcText is replaced here by the fixed caption.
        setCurrentText("优");//当前文字
        setMaxValues(maxValue);//最大取值
        typedArray.recycle();//回收
    }

    /**
     * 是否需要刻度线
     *
     * @param needDial
     */
    private void setIsNeedDial(boolean needDial) {
        this.needDial = needDial;
    }

    /**
     * Drawing order is ticks, arc, value text, caption, bitmap. The tick loop rotates the canvas,
     * and its rotations must add up to a full turn before the arc is drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        /**抗锯齿和图片过滤*/
        canvas.setDrawFilter(drawFilter);
        //圆环刻度线
        if (needDial) {
            // Each of the 40 steps rotates 360 / 40 = 9°, exactly a full turn in total. Drawing
            // after the loop is therefore back in its original orientation, including on skipped
            // steps.
            for (int i = 0; i < tickCount * 5; i++) {
                int sca = tickCount * 5;
                // sca * 3 / 8 = 15 and sca * 5 / 8 = 25, so steps 16 through 24 are skipped. They
                // span 144°..216° from the top, the bottom area around the arc's gap.
                if (i > sca * 3 / 8 && i < sca * 5 / 8) {
                    canvas.rotate(360 / sca, centerX, centerY);
                    continue;
                }
                // Every fifth step draws a major tick. Lines point straight up from the centre, so
                // step 0 is at 12 o'clock and the rotation places the others.
                if (i % 5 == 0) {
                    dialPaint.setStrokeWidth(DeviceUtils.dp2px(getContext(), 2));
                    dialPaint.setColor(Color.parseColor(dialColor));
                    // A major tick starts 8 px outside the stroke's outer edge and runs outward
                    // the full padding.
                    canvas.drawLine(centerX, centerY - diameter / 2 - progressWidth / 2 - 8, centerX, centerY - diameter / 2 - progressWidth / 2 - 8 - padding, dialPaint);
                } else {
                    dialPaint.setStrokeWidth(DeviceUtils.dp2px(getContext(), 1.4f));
                    dialPaint.setColor(Color.parseColor(dialColor));
                    // A minor tick is tickLength long and centred in the padding band. It is
                    // offset by (13 - 5) / 2 = 4 px with the defaults.
                    canvas.drawLine(centerX, centerY - diameter / 2 - progressWidth / 2 - 8 - (padding - tickLength) / 2,
                            centerX, centerY - diameter / 2 - progressWidth / 2 - 8 - (padding - tickLength) / 2 - tickLength, dialPaint);
                }
                canvas.rotate(360 / sca, centerX, centerY);
            }
        }
        // SweepGradient starts at 3 o'clock. Rotating it 115° puts the first colour just before
        // the arc's 120° start, so the colours run in order along the 300° stroke.
        gradientMatrix.setRotate(115, centerX, centerY);
        sweepGradient.setLocalMatrix(gradientMatrix);
        arcPaint.setShader(sweepGradient);
        // useCenter false draws an open stroke with round caps instead of a pie wedge.
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, arcPaint);
        // diameter / 2 is integer division before the conversion to float.
        float radius = diameter / 2;
        //value数值
        valuePaint.setColor(Color.parseColor(valueColor));
        // "%.0f" rounds to a whole number, so 123.6 shows as "AQI 124". The baseline is radius / 2
        // - 20 px below the centre, shifted 5 px right.
        canvas.drawText("AQI " + String.format("%.0f", currentValue), centerX + 5, centerY + radius / 2 - 20, valuePaint);
        //文字
        canvas.drawText(text, centerX, centerY + radius, textPaint);
        if (showCurBitmap) {
            //当前bitmap
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), bitmapRes);
            Matrix matrix = new Matrix();
            if (DeviceUtils.isTablet(getContext())) {
                matrix.postScale(2, 2);
            }else{
                matrix.postScale(1.4f, 1.4f);
            }
            Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            canvas.drawBitmap(resizeBmp, centerX - resizeBmp.getWidth() / 2 + 5, centerY - radius / 2 - 20, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and always reports a square of 2 * padding + progressWidth +
        // diameter + 16. That is 252 px with the example numbers, twice the centre coordinate.
        setMeasuredDimension((int) (2 * padding + progressWidth + diameter+16), (int) (2 * padding + progressWidth + diameter+16));
    }

    public void setCurrentBitmap(int bitmapRes) {
        this.bitmapRes = bitmapRes;
        invalidate();
    }

    public void setCurrentText(String text) {
        this.text = text;
        invalidate();
    }

    public void setCurrentValColor(String valColor) {
        this.valueColor = valColor;
        invalidate();
    }

    /**
     * Clamps to [minValue, maxValue]; any negative value becomes minValue. There is no invalidate
     * here, so the number changes on the next redraw.
     */
    public void setCurrentValues(float currentValues) {
        if (currentValues > maxValue) {
            currentValues = maxValue;
        }
        if (currentValues < 0) {
            currentValues = minValue;
        }
        this.currentValue = currentValues;
        lastValue = minValue;
    }

    /**
     * The argument is in dp and is converted to pixels. initPaints then recomputes the rectangle,
     * the centre and the gradient from it.
     */
    public void setDiameter(int diameter) {
        this.diameter = DeviceUtils.dp2px(getContext(), diameter);
        initPaints();
    }

    /**
     * Division by a float maxValue of 0 gives infinity rather than throwing. currentValue is not
     * clamped again against the new maximum.
     */
    public void setMaxValues(float maxValues) {
        this.maxValue = maxValues;
        this.scale = sweepAngle / maxValue;
    }

    /**
     * The width is in pixels, and the arc's inset and centre are recomputed from it.
     */
    public void setProgressWidth(int width) {
        this.progressWidth = width;
        initPaints();
    }

    /**
     * No invalidate, so the bitmap appears or disappears on the next draw.
     */
    public void setShowCurBitmap(boolean showCurBitmap) {
        this.showCurBitmap = showCurBitmap;
    }

    /**
     * Only the value line's size changes; the caption keeps textSize. The new size is kept in
     * valueTextSize, so it survives later initPaints calls.
     */
    public void setTextSize(int textSize) {
        this.valueTextSize = textSize;
        valuePaint.setTextSize(textSize);
    }

}
