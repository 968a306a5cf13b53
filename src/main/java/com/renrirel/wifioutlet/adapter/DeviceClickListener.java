/*
 * Handles a tap on a device row. It disables the row and sends a toggle for that position's
 * device, reporting back to the DeviceActivity. It then schedules re-enabling after 1500 ms
 * through the adapter's handler. The adapter's context must be a DeviceActivity.
 */
package com.renrirel.wifioutlet.adapter;

import android.view.View;

import com.renrirel.device.DeviceInfo;
import com.renrirel.wifioutlet.activity.DeviceActivity;
import com.renrirel.wifioutlet.protocol.CommandSender;

/**
 * 点击设备开关的监听器
 * 
 */
final class DeviceClickListener implements View.OnClickListener {
    final DeviceAdapter adapter;

	DeviceClickListener(DeviceAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		v.setEnabled(false);//禁点
		DeviceViewHolder vh = (DeviceViewHolder) v.getTag();
		DeviceInfo d = adapter.devices.get(vh.position);

		CommandSender.getInstance().sendToggle(d, (DeviceActivity) adapter.context);
		adapter.holders.put(vh.position, vh);
		adapter.handler.sendEmptyMessageDelayed(vh.position, 1500);
	}

}
