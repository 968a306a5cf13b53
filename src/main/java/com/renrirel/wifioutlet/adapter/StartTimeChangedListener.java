/*
 * Copies each start-time picker change into the ClockSettingAdapter and writes it to the captured
 * start header as H:MM, e.g. 7 and 9 give 7:09; getGroupView must already have set startView.
 */
package com.renrirel.wifioutlet.adapter;

import android.widget.TimePicker;

/**
 * 开始时间变更监听器
 * 
 */
final class StartTimeChangedListener implements TimePicker.OnTimeChangedListener {
    final ClockSettingAdapter adapter;

	StartTimeChangedListener(ClockSettingAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onTimeChanged(TimePicker timePicker, int hours, int minutes) {
		adapter.startHour = hours;
		adapter.startMinute = minutes;
		adapter.startText =new StringBuilder().append(adapter.startHour).append(
						(adapter.startMinute < 10) ? (":0" + adapter.startMinute)
								: (":" + adapter.startMinute)).toString();
		adapter.startView.setText(adapter.startText);
	}

}
