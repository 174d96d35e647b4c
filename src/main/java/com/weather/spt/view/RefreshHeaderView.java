/*
 * Inflates the header layout into itself. The container's height stands for how far the list is
 * pulled, and the hint text shows the refresh state.
 */
package com.weather.spt.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

/**
 * The pull-to-refresh header: its visible height follows the pull, and its hint follows the state
 * (0 pull, 1 release to refresh, 2 and above refreshing).
 */
public class RefreshHeaderView extends LinearLayout {
    private final View container;
    private final TextView hintText;

    public RefreshHeaderView(Context context) {
        super(context);
        inflate(context, R.layout.vw_xscrollview_header, this);
        container = findViewById(R.id.header_container);
        hintText = (TextView) findViewById(R.id.header_hint_text);
    }

    public int getVisibleHeight() {
        // Reads the raw layout height, which may be the MATCH_PARENT or WRAP_CONTENT constant
        // until setVisibleHeight has set a pixel value.
        return container.getLayoutParams().height;
    }

    public void setVisibleHeight(int height) {
        LayoutParams params = (LayoutParams) container.getLayoutParams();
        // Negative heights are clamped to 0, which collapses the header.
        params.height = Math.max(0, height);
        container.setLayoutParams(params);
    }

    public void setState(int state) {
        // Every state other than 0 or 1, negative ones included, shows the refreshing text.
        hintText.setText(state == 0 ? R.string.xscroll_header_normal
                : state == 1 ? R.string.xscroll_header_ready : R.string.xscroll_header_loading);
    }
}
