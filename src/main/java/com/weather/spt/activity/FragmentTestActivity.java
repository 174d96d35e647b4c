/*
 * Test screen with a pull-to-refresh layout: a pull shows the spinner, and two seconds later a
 * toast appears and the spinner stops, with no data loaded.
 */
package com.weather.spt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Toast;

import co.dorvevio.tingkeling.R;

import com.weather.spt.common.BaseActivity;
import com.weather.spt.util.Logger;

public class FragmentTestActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout swipeRefreshLayout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytest);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperereshlayout);
        // If the layout has no such view, setup is skipped instead of crashing on null.
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(
                    android.R.color.holo_blue_bright, android.R.color.holo_purple, android.R.color.holo_orange_light, android.R.color.holo_red_light);
            swipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    @Override
    public void onRefresh() {
        Logger.log("BaseActivity", "onRefresh: ");
        // The Handler is created in onRefresh on the main thread, so the delayed Runnable runs
        // there and can show a toast and update the layout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "取消加载显示……", Toast.LENGTH_SHORT).show();
                if (swipeRefreshLayout != null) {
                    // Nothing else ends the refresh, so without this call the spinner keeps
                    // turning.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }, 2000);
    }
}
