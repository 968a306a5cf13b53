/*
 * Lists devices through a DeviceListAdapter and registers itself with the application. Tapping a
 * row opens that device's rule list through RuleItemClickListener, which passes the row position.
 */
package com.renrirel.wifioutlet.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.renrirel.iot.BaseActivity;
import com.renrirel.wifioutlet.R;
import com.renrirel.wifioutlet.WifiOutletApplication;
import com.renrirel.wifioutlet.adapter.DeviceListAdapter;

/**
 * 插座列表，点击某个插座进入其定时规则列表
 */
public class RuleActivity extends BaseActivity {

	private DeviceListAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WifiOutletApplication.getInstance().registerActivity(this);
		setContentView(R.layout.rule_activity_layout);
		
		ListView listView = (ListView) findViewById(R.id.rule_lv);
		adapter = new DeviceListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new RuleItemClickListener(RuleActivity.this));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows each time this screen returns to the front, since device data may have
		// changed while another activity was on top.
		adapter.notifyDataSetChanged();
	}
}
