/*
 * Shows a device's timer rules as list rows, each a Frame with a start timestamp, a duration in
 * minutes and per-day flags. getView formats the start as H:MM, the duration without zero parts
 * and the selected days as a comma list. Each row's delete icon carries its position as tag and
 * gets a RuleDeleteListener. That listener removes the entry and sends the change to the device
 * set through setDevice.
 */
package com.renrirel.wifioutlet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirel.device.DeviceInfo;
import com.renrirel.wifioutlet.R;
import com.renrirel.wifioutlet.bean.Frame;
import com.renrirel.wifioutlet.protocol.PacketUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 规则时间信息的展现 Adapter
 * 
 */
public final class RuleAdapter extends BaseAdapter {
	/** 规则数据 */
	ArrayList rules = new ArrayList();
	Context context = null;
	DeviceInfo device = null;
	private LayoutInflater inflater = null;
	private Locale locale = null;

	/**
	 * Keeps the caller's list itself, so rules removed by RuleDeleteListener also leave that list.
	 */
	public RuleAdapter(Context context, ArrayList list) {
		this.context = context;
		rules = list;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.locale = Locale.getDefault();
	}

	/**
	 * RuleDeleteListener reads this device, so it has to be set before any delete click.
	 */
	public final void setDevice(DeviceInfo device) {
		this.device = device;
	}

	@Override
	public final int getCount() {
		return rules.size();
	}

	@Override
	public final Object getItem(int position) {
		Object o = null;
		// Out-of-range positions give null instead of throwing.
		if (rules.size() > position && position >= 0) {
			o = rules.get(position);
		}
		return o;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and ignores convertView, so no recycled state carries
		// over.
		convertView = inflater.inflate(R.layout.adapter_clock_view, null);
		TextView start_time_tv = (TextView) convertView
				.findViewById(R.id.rule_item_start_time_tv);
		TextView continue_time_tv = (TextView) convertView
				.findViewById(R.id.rule_item_continue_time_tv);
		TextView weekday_tv = (TextView) convertView
				.findViewById(R.id.rule_item_weekday_tv);
		ImageView delete_iv = (ImageView) convertView
				.findViewById(R.id.rule_item_delete_iv);

		// The row position that RuleDeleteListener removes.
		delete_iv.setTag(position);

		Frame frame = (Frame) this.rules.get(position);

		// 开始时间位置
		Calendar c = PacketUtil.toCalendar(frame.timestamp);
		int h = c.get(Calendar.HOUR_OF_DAY);
		int m = c.get(Calendar.MINUTE);
		start_time_tv.setText(h + ":" + (m < 10 ? ("0" + m) : m));

		// 持续时间位置
		int duration = frame.duration;
		// Non-Chinese locales surround the numbers with spaces, e.g. " 1 ".
		String h1 = locale.getLanguage().equals("zh") ? duration / 60 + ""
				: (" " + duration / 60 + " ");
		String m1 = locale.getLanguage().equals("zh") ? duration % 60 + ""
				: (" " + duration % 60 + " ");
		String cc;
		// duration is in minutes: 45 shows only minutes, 60 shows only hours, 90 shows 1 hour 30
		// minutes.
		if (duration / 60 == 0) {
			cc = "" + context.getString(R.string.last_text) + m1
					+ context.getString(R.string.minute_text);
		} else if (duration % 60 == 0) {
			cc = "" + context.getString(R.string.last_text) + h1
					+ context.getString(R.string.hour_text);
		} else {
			cc = "" + context.getString(R.string.last_text) + h1
					+ context.getString(R.string.hour_text) + m1
					+ context.getString(R.string.minute_text);
		}
		continue_time_tv.setText(cc);

		// 星期*位置
		byte[] data = frame.data;
		String weekString = "";
		// Flag i names weekday array entry i+1; with no flag set, entry 0 is shown instead.
		for (byte i = 0; i < data.length - 1; i++) {
			if (data[i] == 1) {
				weekString += context.getResources().getStringArray(
						R.array.weekday)[i + 1]
						+ ",";
			}
		}
		if (weekString.length() != 0) {
			// Drops the trailing comma.
			weekString = weekString.substring(0, weekString.length() - 1);
			weekday_tv.setText(weekString);
		} else {
			weekday_tv.setText(context.getResources().getStringArray(
					R.array.weekday)[0]);
		}

		delete_iv.setOnClickListener(new RuleDeleteListener(this));
		return convertView;
	}

}
