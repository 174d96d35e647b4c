/*
 * Collects a text, a duration in milliseconds and an optional style, then builds a TextView and
 * shows it as the view of a new Toast.
 */
package com.weather.spt.view;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast with a styled text view: make(ctx, text, ms).setStyle(style).show().
 */
public class ToastBuilder {
    private final Context context;
    private final String text;
    private final int duration;
    private int style;

    private ToastBuilder(Context context, String text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    public static ToastBuilder make(Context context, String text, int duration) {
        return new ToastBuilder(context, text, duration);
    }

    public ToastBuilder setStyle(int style) {
        this.style = style;
        return this;
    }

    public void show() {
        // Style 0 uses the plain context. Any other value is applied both as the theme wrapper and
        // as the default style resource.
        TextView view = new TextView(style == 0 ? context : new ContextThemeWrapper(context, style), null, 0, style);
        view.setText(text);
        Toast toast = new Toast(context);
        toast.setView(view);
        // Milliseconds are reduced to Toast's two lengths: 3000 becomes LENGTH_LONG, and 2000 or
        // less becomes LENGTH_SHORT.
        toast.setDuration(duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
}
