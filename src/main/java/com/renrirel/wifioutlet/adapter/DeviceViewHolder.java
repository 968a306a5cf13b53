/*
 * Holds one device row's views and its current list position, which DeviceClickListener reads to
 * pick the device and key the delayed release.
 */
package com.renrirel.wifioutlet.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 设备列表控件对象的持有者
 * 
 */
public final class DeviceViewHolder {
	/** 设备名 */
	TextView nameView;
	/**在线状态 */
	TextView stateView;
	public ImageButton switchButton;
	LinearLayout layout;
	ImageView arrowView;
	int position = 0;
    final DeviceAdapter owner;

	public DeviceViewHolder(DeviceAdapter deviceAdapter) {
		owner = deviceAdapter;
	}

}
