/*
 * Re-enables a device row when its delayed message arrives; the message's what field holds the row
 * position.
 */
package com.renrirel.wifioutlet.adapter;

import android.os.Handler;
import android.os.Message;

/**
 * 控制频率上限
 * 
 */
final class DeviceHandler extends Handler {
    final DeviceAdapter adapter;

	DeviceHandler(DeviceAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void handleMessage(Message msg) {
		adapter.releaseHolder(msg.what);
	}

}
