/*
 * Draws a short-range rainfall chart: three level icons stacked down the left, a baseline with six
 * tick marks and time labels, and a filled, round-cornered area of rainfall amounts above it.
 * setData parses the bean list into rainfallValues, records the largest value, builds six time
 * labels and then invalidates. onMeasure derives the column, row and step geometry from the
 * measured size. onDraw then calls drawHeader followed by drawRainCurve, and both read that shared
 * geometry. The area appears only after setData has supplied a positive value, and the geometry
 * exists only once onMeasure has run with a non-zero height.
 */
package com.weather.spt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import co.dorvevio.tingkeling.R;

import com.weather.spt.bean.WeatherBean;
import com.weather.spt.util.DateUtil;
import com.weather.spt.util.DeviceUtils;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RainingView extends View {
    private Paint gridPaint;
    private Paint textPaint;
    private Paint bitmapPaint;
    private Paint rainPaint;
    private Paint barPaint;
    private Paint dashPaint;
    private float density;
    private int[] rainIconIds;
    private Bitmap[] rainBitmaps;
    /**
     * Pixel width of one time column, one sixth of the measured width; the baseline spans five of
     * them.
     */
    private int columnWidth;
    /**
     * Height of one rainfall grade row: chartBottom divided by three in integer math, then widened
     * to float.
     */
    private float rowHeight;
    /**
     * Y of the chart floor: the measured height minus 25dp, leaving room for the time labels drawn
     * at the bottom edge.
     */
    private int chartBottom;
    private int topOffset;
    private float labelY;
    private float iconOffsetY;
    private NumberFormat numberFormat;
    private Rect digitBounds = new Rect();
    private Rect twoDigitBounds = new Rect();
    private Rect unitBounds = new Rect();
    private Rect timeBounds = new Rect();
    private String[] timeLabels;
    private String lastTime;
    /**
     * Rainfall per sample; null until setData runs, which keeps drawRainCurve from drawing
     * anything.
     */
    private Float[] rainfallValues;
    /**
     * Largest parsed value. It starts at 0, so negative samples never raise it, and zero means no
     * positive sample, which suppresses the area.
     */
    private float maxRainfall;
    private Path scratchPath;
    private Path rainPath;
    /**
     * Horizontal distance between consecutive samples: columnWidth / 3 in integer math, times 0.9.
     */
    private double stepWidth;
    private float startX;
    /**
     * Index of the first positive sample, written by the first loop of drawRainCurve and read by
     * the second.
     */
    private int startIndex = 0;

    /**
     * Kept for the DeviceUtils.dip2px calls made while measuring and drawing.
     */
    private Context context;
    public RainingView(Context context) {
        this(context,null);
    }

    public RainingView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RainingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // initPaints must run before initResources, which measures text with textPaint and would
        // hit a null paint otherwise.
        initPaints();
        initResources();
    }

    /**
     * 雨量等级
     */
    private Map<String, Integer> rainLevelOf(float fallValues) {
        // Maps the peak value to a grade (rows of chart height) and a scale value that fills those
        // rows. Peak 0.8 gives grade 1 over 1, peak 2.5 gives grade 2 over 3, and peak 7 gives
        // grade 3 over 5. Zero and negative peaks land in grade 1; a NaN peak matches no branch
        // and leaves the map empty.
        Map<String,Integer> result = new HashMap<String,Integer>();
        if(fallValues  <= 1 ) {
            result.put("grade", 1);
            result.put("maxRainfall", 1);
        } else if(fallValues <= 3 ) {
            result.put("grade",2);
            result.put("maxRainfall", 3);
        } else if(fallValues > 3) {
            result.put("grade", 3);
            result.put("maxRainfall", 5);
        }
        return result;
    }

    /**
     * Needs textPaint from initPaints. It measures sample strings into the bounds rects, decodes
     * the three icons and configures numberFormat.
     */
    private void initResources() {
        textPaint.getTextBounds("0", 0, "0".length(), digitBounds);
        textPaint.getTextBounds("00", 0, "00".length(), twoDigitBounds);
        textPaint.getTextBounds("分钟", 0, "分钟".length(), unitBounds);
        textPaint.getTextBounds("00:00",0,"00:00".length(),timeBounds);


        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and no alpha, so the icons take half the memory of
        // ARGB_8888 and lose any transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // Order matters: drawHeader puts element i in row i, so home_rain3 occupies the top row
        // and home_rain1 the bottom.
        rainIconIds = new int[]{R.mipmap.home_rain3,R.mipmap.home_rain2,R.mipmap.home_rain1};
        rainBitmaps = new Bitmap[rainIconIds.length];

        for(int i = 0; i < rainIconIds.length; i++) {
            rainBitmaps[i] =  BitmapFactory.decodeResource(getResources(), rainIconIds[i], options);
        }
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(1);
        // Rounding UP with one fraction digit turns 0.12 into 0.2 and 1.01 into 1.1.
        numberFormat.setRoundingMode(RoundingMode.UP);
    }

    /**
     * Draws the three icons at the left edge at y = 0, rowHeight and 2 * rowHeight. It then draws
     * the baseline at rowHeight * 3 across five columns from startX; columnWidth 180 gives a 900px
     * line.
     */
    private void drawHeader(Canvas canvas) {
        float drawY;
        for (int i = 0; i < 3; i++) {
            drawY = rowHeight * i;
            canvas.drawBitmap(rainBitmaps[i],0,drawY, bitmapPaint);
        }
        canvas.drawLine(startX, rowHeight * 3, startX + columnWidth * 5, rowHeight * 3, gridPaint);
    }


    private void initPaints() {
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setStrokeWidth(1);

        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStyle(Paint.Style.STROKE);
        // Alpha 100 of 255 gives a semi-transparent white stroke.
        dashPaint.setARGB(100, 255, 255, 255);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        dashPaint.setStrokeWidth(1);
        // The intervals alternate on and off: 1px dash, 2px gap, 4px dash, 8px gap, repeating
        // every 15px, with the pattern shifted by 1px.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{1, 2, 4, 8},
                1);
        dashPaint.setPathEffect(dashPathEffect);
        dashPaint.setAntiAlias(true);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        bitmapPaint.setStyle(Paint.Style.STROKE);
        bitmapPaint.setARGB(200, 255, 255, 255);
        bitmapPaint.setStrokeCap(Paint.Cap.ROUND);
        bitmapPaint.setStrokeWidth(1);


        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(Color.WHITE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(20);
        barPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_lg));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(1);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_me));

        rainPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // rainPaint keeps the default FILL style, so the closed rainPath is painted as a solid
        // area.
        rainPaint.setARGB(0xff, 0xff, 0xff, 0xff);
        rainPaint.setStrokeWidth(0.0f);
        rainPaint.setStrokeCap(Paint.Cap.ROUND);
        rainPaint.setStrokeJoin(Paint.Join.ROUND);
        // A 45px corner radius rounds every joint of rainPath, softening the straight segments
        // between samples.
        CornerPathEffect cornerPathEffect = new CornerPathEffect(45);
        rainPaint.setPathEffect(cornerPathEffect);

        scratchPath = new Path();
        rainPath = new Path();

    }



    /**
     * Relies on the geometry from onMeasure. It draws the labels and ticks whenever data exists,
     * and the filled area only when maxRainfall is non-zero.
     */
    private void drawRainCurve(Canvas canvas) {
        if(rainfallValues != null) {

            String timeValue = "";
            for(int i = 0; i < timeLabels.length; i++) {
                timeValue = timeLabels[i];

                // Label i starts 5dp right of column i's left edge, with its text baseline at the
                // view's bottom edge. The matching tick hangs 10px below the chart baseline at
                // startX + i * columnWidth.
                canvas.drawText(timeValue, (float) (columnWidth * i * 1.0) + DeviceUtils.dip2px(context,5), getMeasuredHeight() , textPaint);
                canvas.drawLine(startX + i*columnWidth, rowHeight * 3, startX + i*columnWidth, rowHeight * 3 + 10 , gridPaint);

            }
            if(maxRainfall != 0) {
                float drawX = 0;
                float drawY = 0;
                Map<String, Integer> level = rainLevelOf(maxRainfall);
                // Finds the first positive sample. When it is not at index 0, the path starts one
                // step earlier on the baseline so the area rises from zero. A non-zero maxRainfall
                // implies a positive sample exists, so this loop always sets startIndex.
                for (int i = 0; i < rainfallValues.length; i++) {

                    if (rainfallValues[i] > 0 && i >= 1) {
                        drawX = (float) (i - 1) * (float) stepWidth + startX;
                        rainPath.moveTo(drawX, rowHeight * 3);
                        startIndex = i;
                        break;
                    } else if (rainfallValues[i] > 0) {
                        drawX = (float) (i) * (float) stepWidth + startX;
                        rainPath.moveTo(drawX, rowHeight * 3);
                        startIndex = i;
                        break;
                    }
                }
                for (int i = startIndex; i < rainfallValues.length; i++) {

                    // Samples past the five-column baseline are pinned to its right end. With
                    // columnWidth 180 and stepWidth 54, indexes 0 to 16 get x = i * 54 + startX,
                    // and index 17 onward all share startX + 900.
                    if(columnWidth * 5 + startX > i * stepWidth + startX) {
                        drawX = (float) (i) * (float) stepWidth + startX;
                    }else {
                        drawX = columnWidth * 5 + startX;
                    }

                    if(rainfallValues[i] > 0) {
                        // The height above chartBottom is rowHeight * grade / scale * value. With
                        // rowHeight 70 and peak 2.5 (grade 2, scale 3), a value of 1.5 gives y =
                        // chartBottom - 70.
                        drawY = (float) chartBottom - rowHeight * level.get("grade") / level.get("maxRainfall") * rainfallValues[i];
                    }else {
                        drawY = (float) chartBottom;
                    }

                    rainPath.lineTo(drawX,drawY);
                    // After the last sample the path drops to chartBottom and returns to the
                    // baseline, closing the area that the fill covers.
                    if(i == rainfallValues.length - 1) {
                        //移到指定位置
                        rainPath.lineTo(drawX, chartBottom);
                        rainPath.lineTo(drawX, rowHeight * 3);
                        break;
                    }

                }
                // Both gradient colours are the same 0x91-alpha white, so the fill is a uniform
                // translucent white.
                Shader mShader = new LinearGradient(0,0,0,0,0x91ffffff, 0x91ffffff, Shader.TileMode.REPEAT);
                rainPaint.setShader(mShader);
                canvas.drawPath(rainPath,rainPaint);

                // Resetting after each draw makes the next onDraw rebuild rainPath from scratch
                // instead of appending to it.
                scratchPath.reset();
                rainPath.reset();
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The header is drawn first, so the rainfall area paints over the baseline.
        drawHeader(canvas);
        drawRainCurve(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default width is 300 raw pixels, while the default height is 130dp.
        int defaultWidth = 300;
        int defaultHeight = DeviceUtils.dip2px(context, 130);

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //宽度
        if (modeWidth != MeasureSpec.EXACTLY) {
            // AT_MOST caps the default at the offered size, UNSPECIFIED takes the default
            // outright, and EXACTLY keeps the offered size.
            if (modeWidth == MeasureSpec.AT_MOST) {
                widthSize = Math.min(defaultWidth, widthSize);
            } else {
                widthSize = defaultWidth;
            }
        }

        //高度
        if (modeHeight != MeasureSpec.EXACTLY) {
            if (modeHeight == MeasureSpec.AT_MOST) {
                heightSize = Math.min(defaultHeight, heightSize);
            } else {
                heightSize = defaultHeight;
            }
        }

        setMeasuredDimension(widthSize, heightSize);

        // With zero height no geometry is computed, and the fields keep their earlier or default
        // values.
        if (getMeasuredHeight() == 0) {
            return;
        }

        int deltaWidth = getMeasuredWidth();
        int featureWidth = deltaWidth / 6;
        density = DeviceUtils.getDensity(getContext());
        columnWidth = featureWidth;
        // A 260px height at density 2 gives chartBottom 210, rowHeight 70, topOffset 20 and labelY
        // 220.
        chartBottom = (int) (getMeasuredHeight() - density * 25);
        rowHeight = (chartBottom / 3);
        topOffset = (int) (density * 10);
        labelY = getMeasuredHeight() - density * 20;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        int image_height = options.outHeight;
        int imgae_width = options.outWidth;

        iconOffsetY = (rowHeight - image_height) / 2;
        startX = (columnWidth - imgae_width) / 2;
        // columnWidth / 3 is integer division: 180 gives 60, which becomes 54 after the 0.9
        // factor.
        stepWidth = columnWidth/ 3 * 0.9;
    }


    public void setData(List<WeatherBean.RowsBean.Qpf6minBean> qpf6minBeanList) {
        // Needs at least two beans. With n beans, entries 1 to n-2 become rainfallValues, so 22
        // beans give 20 values. Each getR must parse as a float, or Float.parseFloat throws before
        // invalidate is reached.
        rainfallValues = new Float[qpf6minBeanList.size() - 2];
        timeLabels = new String[6];
        maxRainfall = 0;
        float currentValue;
        for(int i = 0; i < rainfallValues.length; i++) {
            currentValue = Float.parseFloat(qpf6minBeanList.get(i + 1).getR());
            if (currentValue > maxRainfall) maxRainfall = currentValue;
            rainfallValues[i] = currentValue;
        }

        //获取时间
        lastTime = qpf6minBeanList.get(1).getDt().split(" ")[1];

        // lastTime is the text after the first space in the second bean's getDt.
        // DateUtil.getTimeList is called once per label and must return at least six entries.
        for(int i = 0; i < timeLabels.length; i++) {
            timeLabels[i] = DateUtil.getTimeList(lastTime).get(i);
        }
        invalidate();
    }
}
