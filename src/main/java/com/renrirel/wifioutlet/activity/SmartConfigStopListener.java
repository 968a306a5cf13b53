/*
 * On popup dismissal, stops the SmartConnection singleton, then replaces any pending message 2
 * with one fresh copy so the end step runs once. Unlike SmartConfigDismissListener, it does this
 * even while the activity is finishing.
 */
package com.renrirel.wifioutlet.activity;

import android.widget.PopupWindow;

import com.renrirel.sc.SmartConnection;

final class SmartConfigStopListener implements PopupWindow.OnDismissListener {
	final SmartConfigActivity activity;
	
	SmartConfigStopListener(SmartConfigActivity activity) {
		this.activity= activity;
	}
	
	@Override
	public final void onDismiss() {
		SmartConnection.getInstance().StopSmartConnection();
		activity.handler.removeMessages(2);
		activity.handler.sendEmptyMessage(2);
	}
}
