/*
 * Shows the rules of one device, chosen by its index in DeviceManager's list. onCreate reads the
 * index, binds the device to the adapter and sends a settings request. onDataReceived parses
 * replies: a rule list replaces clockList and posts code 1, and a failed list reply posts code 2.
 * Adding a rule starts RuleSetActivity for a result. On RESULT_OK this activity becomes the data
 * listener for the device's transport and posts code 3 after a delay; reply code 1282 cancels that
 * message and resends the settings request.
 */
package com.renrirel.wifioutlet.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.renrirel.device.DeviceInfo;
import com.renrirel.iot.BaseActivity;
import com.renrirel.service.DataListener;
import com.renrirel.service.DeviceManager;
import com.renrirel.service.P2PManager;
import com.renrirel.service.UdpCommandReceiver;
import com.renrirel.util.NetworkUtil;
import com.renrirel.wifioutlet.R;
import com.renrirel.wifioutlet.adapter.RuleAdapter;
import com.renrirel.wifioutlet.protocol.CommandSender;
import com.renrirel.wifioutlet.protocol.ResponseParser;
import com.renrirel.wifioutlet.protocol.ToastUtil;

import java.util.ArrayList;

/**
 * 插座的定时规则列表
 *
 */
public class RuleListActivity extends BaseActivity implements View.OnClickListener, DataListener {
	
	Context context = null;
	RuleAdapter adapter = null;
	/**
	 * Passed to the adapter at creation and sent to RuleSetActivity as an extra; it is cleared and
	 * refilled in place and never reassigned, so the adapter keeps the same list object.
	 */
	ArrayList clockList = new ArrayList();
	ListView listView = null;
	private Button backButton = null, addButton = null;
	
	/**
	 * position stays -1 when there are no extras or no devices; requestCode 16 tags the
	 * RuleSetActivity launch so onActivityResult can recognise its result.
	 */
	int position = -1, requestCode = 16;
	public Handler handler = new RuleListHandler(this);
	
	@Override
	public final void onDataReceived(DeviceInfo deviceInfo, byte[] data) {
		int result = ResponseParser.getInstance().parseResponse(deviceInfo, data);
		if(result == 0) {
			// The rule list is taken only when data[11] is 0 and the reply code is 1281; the
			// parsed list fully replaces clockList before code 1 is posted.
			if(data[11] == 0) {
				if (deviceInfo.replyCode == 1281) {
					ArrayList clocks = ResponseParser.getInstance().parseRuleList(data, deviceInfo.uuid);
					clockList.clear();
					clockList.addAll(clocks);
					handler.sendEmptyMessage(1);
				}
			}
			// This check does not depend on data[11]: the pending code-3 message is dropped and
			// settings are requested again for the device at position.
			if (deviceInfo.replyCode == 1282) {
				handler.removeMessages(3);
				DeviceInfo outletInfo = DeviceManager.getInstance().getDevices().get(position);
				CommandSender.getInstance().sendSettings(outletInfo, this);
			}
		}
		else if (result == 5 && deviceInfo.replyCode == 1281) {
			handler.sendEmptyMessage(2);
			return;
		}
	}

	@Override
	protected void onActivityResult(int reqeustcode, int resultcode, Intent intent) {
		super.onActivityResult(reqeustcode, resultcode, intent);
		// Both the result code and the request code must match, so a cancelled result leaves the
		// listener and the handler untouched.
		if(resultcode == Activity.RESULT_OK && reqeustcode == requestCode) {
			DeviceInfo deviceInfo = DeviceManager.getInstance().getDevices().get(position);
			// UDP devices deliver replies through UdpCommandReceiver, others through P2PManager;
			// code 3 is then delayed 500 ms for UDP and 1500 ms otherwise.
			if(deviceInfo.udp)UdpCommandReceiver.getInstance().setCallback(this);
			else P2PManager.getInstance().setDataListener(this);
			handler.sendEmptyMessageDelayed(3, deviceInfo.udp ? 500 : 1500);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.clock_back:
				finish();
				break;
			case R.id.clock_add_time_btn:
				// No "position_clock" extra is passed, so RuleSetActivity opens with clockPosition
				// -1 and no existing rule.
				Intent intent = new Intent(context, RuleSetActivity.class);
				intent.putExtra("position_bean", position);
				intent.putExtra("list_clock", clockList);
				startActivityForResult(intent, requestCode);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rule_list_activity_layout);
		context = this;
		
		backButton = (Button) findViewById(R.id.clock_back);
		addButton = (Button) findViewById(R.id.clock_add_time_btn);
		
		listView = (ListView) findViewById(R.id.clock_timing_lv);
		adapter = new RuleAdapter(context, clockList);
		
		listView.setAdapter(adapter);
		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		listView.setOnItemClickListener(new RuleListItemClickListener(RuleListActivity.this));
		
		Bundle extras = getIntent().getExtras();
		ArrayList<DeviceInfo> devices = DeviceManager.getInstance().getDevices();
		// Both checks guard devices.get(position); with no extras or no devices, nothing is bound
		// or sent.
		if (extras != null && !devices.isEmpty()) {
			position = extras.getInt("item_position");
			DeviceInfo deviceInfo = devices.get(position);
			adapter.setDevice(deviceInfo);
			// Without a network only a toast is shown, and the rule list stays empty.
			if(NetworkUtil.getNetworkType() != -1) {
				CommandSender.getInstance().sendSettings(deviceInfo, this);
			}
			else ToastUtil.showToast(context, R.string.net_not_connect);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every pending message, including a delayed code 3, so none is handled after
		// destruction.
		handler.removeCallbacksAndMessages(null);
	}
}
