/*
 * Shows tidal data on a screen with a back button that finishes the activity. It reads the
 * serializable "tidalBean" extra and passes it to TidalView.
 */
package com.weather.spt.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import co.dorvevio.tingkeling.R;

import com.weather.spt.bean.TidalBean;
import com.weather.spt.view.TidalView;

public class TidaDialogActivity extends AppCompatActivity {

    private TidalView tidalView;
    private ImageView backButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transparent_activity);
        tidalView = (TidalView) findViewById(R.id.tidal_content_view);
        backButton = (ImageView) findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TidaDialogActivity.this.finish();
            }
        });

        // The cast assumes the extra is a TidalBean; if the extra is absent, getSerializableExtra
        // returns null and that null is passed to setData.
        TidalBean tidalBean = (TidalBean) getIntent().getSerializableExtra("tidalBean");
        tidalView.setData(tidalBean);
    }
}
