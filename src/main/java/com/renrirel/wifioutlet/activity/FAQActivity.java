/*
 * Shows the frequently asked questions screen by inflating faq_activity_layout when the activity
 * is created.
 */
package com.renrirel.wifioutlet.activity;

import android.os.Bundle;

import com.renrirel.iot.BaseActivity;
import com.renrirel.wifioutlet.R;

/**
 * 常见问题
 */
public class FAQActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_activity_layout);
	}
}
