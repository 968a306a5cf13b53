/*
 * Edits one rule of a device for RuleListActivity. onCreate copies the rule list and both indexes
 * from the extras; when "position_clock" is present, that rule goes to ClockSettingAdapter,
 * otherwise the adapter gets null. Saving requires the device to be online and a network to exist.
 * The adapter then saves the rule, and on success the screen returns RESULT_OK and closes.
 */
package com.renrirel.wifioutlet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.renrirel.device.DeviceInfo;
import com.renrirel.iot.BaseActivity;
import com.renrirel.service.DataListener;
import com.renrirel.service.DeviceManager;
import com.renrirel.util.NetworkUtil;
import com.renrirel.wifioutlet.R;
import com.renrirel.wifioutlet.adapter.ClockSettingAdapter;
import com.renrirel.wifioutlet.bean.Frame;
import com.renrirel.wifioutlet.protocol.ResponseParser;
import com.renrirel.wifioutlet.protocol.ToastUtil;

import java.util.ArrayList;

public class RuleSetActivity extends BaseActivity implements View.OnClickListener, DataListener {
	private Button backButton = null;
	ExpandableListView expandableListView = null;
	private Button saveButton = null;
	ClockSettingAdapter adapter = null;
	
	private ArrayList clocks = new ArrayList();
	private int beanPosition = -1, clockPosition  = -1;
	
	@Override
	public final void onDataReceived(DeviceInfo deviceInfo, byte[] data) {
		// The parse result is discarded; this screen takes no action of its own on replies.
		ResponseParser.getInstance().parseResponse(deviceInfo, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rule_time_back:
				finish();
				break;
			case R.id.rule_save_time_btn:
				// beanPosition indexes DeviceManager's device list, the same index
				// RuleListActivity used.
				DeviceInfo deviceInfo = DeviceManager.getInstance().getDevices().get(beanPosition);
				if(!deviceInfo.online) {
					ToastUtil.showToast(this, R.string.switch_not_online);
					return;
				}
				if(NetworkUtil.getNetworkType() == -1) {
					ToastUtil.showToast(this, R.string.net_not_connect);
					return;
				}
				// When saveRule returns false the screen stays open, so the user can retry or go
				// back.
				if(adapter.saveRule(deviceInfo, clocks, clockPosition, this)) {
					setResult(Activity.RESULT_OK);
					finish();
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rule_set_activity_layout);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			ArrayList list_clock = (ArrayList) extras.getSerializable("list_clock");
			beanPosition = extras.getInt("position_bean");
			// A default of -1 marks a new rule; "list_clock" is needed whenever extras exist,
			// because addAll throws on null.
			clockPosition = extras.getInt("position_clock", -1);
			clocks.addAll(list_clock);
		}
		
		backButton = (Button) findViewById(R.id.rule_time_back);
		saveButton = (Button) findViewById(R.id.rule_save_time_btn);
		expandableListView = (ExpandableListView) findViewById(R.id.rule_time_expendable_lv);
		Frame clock = null;
		
		// With clockPosition -1 the adapter receives a null rule.
		if(clockPosition != -1) {
			clock = (Frame) clocks.get(clockPosition);
		}
		adapter = new ClockSettingAdapter(getBaseContext(), clock);
		expandableListView.setAdapter(adapter);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		
		expandableListView.setOnGroupExpandListener(new RuleSetGroupExpandListener(RuleSetActivity.this));
	}
}
