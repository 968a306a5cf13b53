/*
 * Caches one clock-setting row's views: headers use the icon and text views, picker rows use
 * timePicker, and day rows use dayView, dayCheckBox and dayIndex.
 */
package com.renrirel.wifioutlet.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

/**
 * 时间设定列表控件对象的持有者
 * 
 */
final class ClockSettingHolder {
	ImageView icon;
	TextView titleView;
	TextView contentView;
	TimePicker timePicker = null;
	TextView dayView = null;
	int dayIndex = 0;
	CheckBox dayCheckBox = null;
}
