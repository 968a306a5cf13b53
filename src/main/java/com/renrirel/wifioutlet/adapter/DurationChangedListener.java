/*
 * Copies each duration picker change into the ClockSettingAdapter and rewrites the duration
 * header; the adapter's durationView must not be null.
 */
package com.renrirel.wifioutlet.adapter;

import android.widget.TimePicker;

/**
 * 持续时间变更监听器
 * 
 */
final class DurationChangedListener implements TimePicker.OnTimeChangedListener {
    final ClockSettingAdapter adapter;

	DurationChangedListener(ClockSettingAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onTimeChanged(TimePicker timePicker, int hours, int minutes) {
		adapter.durationHour = hours;
		adapter.durationMinute = minutes;
		adapter.updateDuration(adapter.durationView);
	}

}
