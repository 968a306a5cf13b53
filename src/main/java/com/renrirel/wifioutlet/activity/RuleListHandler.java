/*
 * Handles three message codes from the rule list screen on the thread whose looper it was built
 * with. Code 1 refreshes the adapter and scrolls to the top, code 2 shows a remote password
 * failure toast, and code 3 sends the current device's settings. Any other code is ignored.
 */
package com.renrirel.wifioutlet.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renrirel.device.DeviceInfo;
import com.renrirel.service.DeviceManager;
import com.renrirel.wifioutlet.R;
import com.renrirel.wifioutlet.protocol.CommandSender;
import com.renrirel.wifioutlet.protocol.ToastUtil;

final class RuleListHandler extends Handler {
	final RuleListActivity activity;

	RuleListHandler(RuleListActivity loader) {
		super();

		this.activity = loader;
	}

	@Override
	public final void handleMessage(final Message message) {

		switch (message.what) {

		// 刷新列表并回到顶部
		case 1:
			activity.adapter.notifyDataSetChanged();
			activity.listView.setSelection(0);
			break;

		// 密码错误
		case 2:
			ToastUtil.showToastWithDuration(activity.context,R.string.pwd_remote_failed,
					Toast.LENGTH_SHORT);
			break;

		// 通信
		case 3:
			// activity.position indexes DeviceManager's device list, so it must still point at the
			// device this screen was opened for.
			DeviceInfo device=DeviceManager.getInstance()
			                        .getDevices().get(activity.position);			
			CommandSender.getInstance().sendSettings(device, activity);
			break;
		}
	}
}
