/*
 * When a popup closes while the activity is still live, this stops the search icon animation and
 * queues exactly one end-of-configuration message 2, dropping any already pending.
 */
package com.renrirel.wifioutlet.activity;

import android.widget.PopupWindow;

final class SmartConfigDismissListener implements PopupWindow.OnDismissListener {
	final SmartConfigActivity activity;
	
	SmartConfigDismissListener(SmartConfigActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onDismiss() {
		if(!activity.isFinishing()) {
			activity.searchIcon.clearAnimation();
			activity.handler.removeMessages(2);
			activity.handler.sendEmptyMessage(2);
		}
	}
}
