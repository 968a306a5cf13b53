/*
 * Drives the configuration progress popup from the activity's handler. Message 1 ticks a countdown
 * once per second, message 2 ends the configuration and closes both popups, and message 3 reports
 * a newly found device. All three work on state held by SmartConfigActivity, such as countdown,
 * progressBar and the popups, which the listeners in this package also touch.
 */
package com.renrirel.wifioutlet.activity;

import android.os.Handler;
import android.os.Message;

import com.renrirel.wifioutlet.R;
import com.renrirel.wifioutlet.protocol.PopupHelper;
import com.renrirel.wifioutlet.protocol.ToastUtil;

final class SmartConfigHandler extends Handler {
	final SmartConfigActivity activity;

	SmartConfigHandler(SmartConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {

		// 进度条倒计时 
		case 1:
			if (activity.progressPopup != null && activity.progressPopup.isShowing()) {
				// The bar shows the value from before the decrement. For example, countdown 3
				// displays 3s and leaves 2, and the tick that displays 0 hands over to message 2
				// instead of rescheduling.
				int count = activity.countdown;
				activity.countdown--;
				activity.progressBar.setProgress(count);
				activity.percentView.setText(count+"s");
				if (activity.progressBar.getProgress() > 0) {
					
					activity.handler.sendEmptyMessageDelayed(1, 1000);
				} else {
					
					this.activity.handler.sendEmptyMessage(2);
				}
			}
			break;
			
		// 结束一键配置
		case 2:
			if(activity.progressBar != null) {
				activity.progressBar.setProgress(--activity.countdown);
				activity.percentView.setText(activity.countdown+"s");
			}		
			
			activity.onSearchFinished();
			
			activity.onSetupFinished();
					
			PopupHelper.dismissSafely(activity.progressPopup);
			PopupHelper.dismissSafely(activity.searchPopup);
	
			if(activity.foundDevices.size() == 0){
				ToastUtil.showToast(activity, R.string.queryAllOutlet_fail);
			}
			break;
		
		// 找到新设备
		case 3:
			// Dropping queued copies means a burst of discoveries already waiting yields one toast
			// and one dismissal.
			activity.handler.removeMessages(3);
			PopupHelper.dismissSafely(activity.progressPopup);
			PopupHelper.dismissSafely(activity.searchPopup);
			ToastUtil.showToast(activity, R.string.newOutlet);
			break;
			
		default:
			break;
		}

	}		
}
