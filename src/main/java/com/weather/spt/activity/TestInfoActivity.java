/*
 * Screen that only shows the activity_test_info layout and adds no logic of its own.
 */
package com.weather.spt.activity;

import android.os.Bundle;

import co.dorvevio.tingkeling.R;

import com.weather.spt.common.BaseActivity;

public class TestInfoActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout is set after the base class setup has run.
		setContentView(R.layout.activity_test_info);
	}
}
