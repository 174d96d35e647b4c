/*
 * Shows the welcome layout. Each tap on its text view calls UpdateChecker.check with a callback
 * whose two methods are empty, so nothing on screen changes whether the check finds an update or
 * fails.
 */
package com.weather.spt.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.weather.spt.bean.UpdateInfo;
import com.weather.spt.util.UpdateChecker;

/**
 * 闪屏页
 */
public class WelcomeActivity extends AppCompatActivity {
    /**
     * Created once in onCreate and kept in a field, so every tap passes the same callback
     * instance.
     */
    private UpdateChecker.UpdateCallback updateListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        TextView textView = (TextView) findViewById(R.id.textView);
        updateListener = new UpdateChecker.UpdateCallback() {
            @Override
            public void onUpdateAvailable(UpdateInfo updateInfo) {

            }

            @Override
            public void onCheckFailed() {

            }
        };
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateChecker.check(updateListener);
            }
        });
    }
}
