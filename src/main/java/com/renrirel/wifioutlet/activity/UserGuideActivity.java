/*
 * Shows the usage instructions screen, whose whole content is user_guide_activity_layout, inflated
 * once in onCreate.
 */
package com.renrirel.wifioutlet.activity;

import android.os.Bundle;

import com.renrirel.iot.BaseActivity;
import com.renrirel.wifioutlet.R;

/**
 * 使用说明
 */
public class UserGuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_guide_activity_layout);
	}
}
