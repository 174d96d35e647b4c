/*
 * Sets a TextView's typeface at construction to a font loaded from the app's assets, named by the
 * typefacePath XML attribute. With no path set, the default typeface stays.
 */
package com.weather.spt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

/**
 * 自定义字体TextView
 */
public class WeatherTypefacedTextView extends TextView {

    public WeatherTypefacedTextView(Context context) {
        this(context, null);
    }

    public WeatherTypefacedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherTypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Skipped in the layout editor's preview, so previews show the default typeface.
        if (!isInEditMode()) {
            TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
                    R.styleable.WeatherTypefacedTextView,
                    defStyle,
                    0);
            String typefacePath = styledAttrs.getString(R.styleable.WeatherTypefacedTextView_typefacePath);
            if (!TextUtils.isEmpty(typefacePath)) {
                // createFromAsset throws when the path names no font asset, so a wrong attribute
                // value fails construction.
                Typeface customTypeFace = Typeface.createFromAsset(getContext().getAssets(), typefacePath);
                if (customTypeFace != null) {
                    setTypeface(customTypeFace);
                }
            }
            // Recycled after reading so the framework can reuse the TypedArray.
            styledAttrs.recycle();
        }
    }
}
