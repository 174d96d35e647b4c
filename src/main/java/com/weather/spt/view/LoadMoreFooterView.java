/*
 * Inflates the footer layout into itself and drives only the hint text. The hint's bottom margin
 * stands for how far the user has pulled, and its text shows the load state.
 */
package com.weather.spt.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

/**
 * The load-more footer: its bottom margin follows the pull, and its hint follows the state
 * (0 normal, 1 release to load, 2 loading).
 */
public class LoadMoreFooterView extends LinearLayout {
    private final TextView hintText;

    public LoadMoreFooterView(Context context) {
        super(context);
        inflate(context, R.layout.vw_xscrollview_footer, this);
        hintText = (TextView) findViewById(R.id.footer_hint_text);
    }

    public int getBottomMargin() {
        // The cast needs the hint's parent in the layout to be a LinearLayout.
        return ((LayoutParams) hintText.getLayoutParams()).bottomMargin;
    }

    public void setBottomMargin(int margin) {
        LayoutParams params = (LayoutParams) hintText.getLayoutParams();
        // Negative margins are clamped to 0.
        params.bottomMargin = Math.max(0, margin);
        hintText.setLayoutParams(params);
    }

    public void setState(int state) {
        // Any state other than 0 or 1 shows the loading text.
        hintText.setText(state == 0 ? R.string.xscroll_footer_normal
                : state == 1 ? R.string.xscroll_footer_ready : R.string.xscroll_footer_loading);
    }

    public void hide() {
        hintText.setVisibility(GONE);
    }

    public void show() {
        hintText.setVisibility(VISIBLE);
    }
}
