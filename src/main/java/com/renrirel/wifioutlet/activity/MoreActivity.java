/*
 * Shows the "more" screen and registers itself with the application on creation. selectItem opens
 * the user guide or the FAQ screen, chosen by the clicked view's id. Any other id does nothing.
 */
package com.renrirel.wifioutlet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renrirel.iot.BaseActivity;
import com.renrirel.wifioutlet.R;
import com.renrirel.wifioutlet.WifiOutletApplication;

public class MoreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WifiOutletApplication.getInstance().registerActivity(this);
		setContentView(R.layout.more_activity_layout);
	}

	public void selectItem(View view) {
		switch (view.getId()) {
		case R.id.userGuide_btn:
			startActivity(new Intent(this, UserGuideActivity.class));
			break;
		case R.id.faq_btn:
			startActivity(new Intent(this, FAQActivity.class));
			break;
		default:
			break;
		}
	}
}
