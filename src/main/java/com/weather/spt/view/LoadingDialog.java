/*
 * A Dialog whose only content is an indeterminate ProgressBar, built in onCreate when the dialog
 * is first shown.
 */
package com.weather.spt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * A small round progress dialog in the given style; show() and cancel() come from Dialog.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Back presses and outside taps don't close it; code must call cancel() or dismiss().
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
    }
}
