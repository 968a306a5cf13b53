/*
 * Backs a three-group expandable list that edits one timed rule: start time, duration and repeat
 * days. Headers show the current values. Children are 24-hour TimePickers for the first two groups
 * and checkable day rows for the third. The listener classes write into this adapter's
 * package-private fields and refresh the header views captured by getGroupView. saveRule packs
 * those fields into a Frame and sends the whole rule list.
 */
package com.renrirel.wifioutlet.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renrirel.device.DeviceInfo;
import com.renrirel.service.DataListener;
import com.renrirel.wifioutlet.R;
import com.renrirel.wifioutlet.bean.Frame;
import com.renrirel.wifioutlet.protocol.CommandSender;
import com.renrirel.wifioutlet.protocol.PacketUtil;
import com.renrirel.wifioutlet.protocol.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 规则时间设置 Adapter
 * 
 */
public final class ClockSettingAdapter extends BaseExpandableListAdapter {
	Context context = null;
	private LayoutInflater inflater = null;
	private String minuteText = null;
	private String hourText = null;

	/**
	 * Edited values; the constructor sets the start to now unless a Frame overrides it.
	 */
	int startHour = 0;
	int startMinute = 0;
	int durationHour = 0;
	int durationMinute = 0;
	/**
	 * Day flags, 1 meaning selected; flag i is repeat child i+1 and weekday array entry i+1,
	 * because child 0 and entry 0 are the every-day row.
	 */
	byte[] weekdays = new byte[7];
	/**
	 * Checked state of the every-day row; updateRepeat only ever clears it.
	 */
	boolean everyDay = true;

	// views
	TextView startView = null;
	/**
	 * Header content views captured once by getGroupView so the listeners can update them in
	 * place.
	 */
	TextView durationView = null;
	TextView repeatView = null;

	// contents
	String startText = null;
	private String durationText = null;
	private String repeatText = null;
	int[] groupIcons = new int[] { R.drawable.icon_clock_adapter_item1,
			R.drawable.icon_clock_adapter_item1,
			R.drawable.icon_time_multiple_icon };
	private String[] groupTitles = null;
	private Locale locale = null;
	/**
	 * One shared listener serves every day row.
	 */
	private View.OnClickListener dayClickListener = new DayClickListener(this);

	// 构造方法
	public ClockSettingAdapter(Context context, Frame frame) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 初始化设置开始时间为当前时间
		Calendar c = Calendar.getInstance();
		startHour = c.get(Calendar.HOUR_OF_DAY);
		startMinute = c.get(Calendar.MINUTE);

		Resources resources = context.getResources();
		groupTitles = new String[] { resources.getString(R.string.start_time),
				resources.getString(R.string.last_time),
				resources.getString(R.string.repeat_time) };

		locale = Locale.getDefault();
		minuteText = this.context.getResources().getString(R.string.minute_text);
		hourText = this.context.getResources().getString(R.string.hour_text);
		// The stored duration is in minutes, so 90 splits into 1 and 30. weekdays takes frame.data
		// by reference, so day toggles also change that array. updateRepeat gets null because no
		// header view exists yet.
		if (frame != null) {
			Calendar c1 = PacketUtil.toCalendar(frame.timestamp);
			startHour = c1.get(Calendar.HOUR_OF_DAY);
			startMinute = c1.get(Calendar.MINUTE);
			durationHour = frame.duration / 60;
			durationMinute = frame.duration % 60;
			weekdays = frame.data;
			updateRepeat(null);
		}

	}

	/**
	 * Omits zero parts: 0h45 shows 45 plus minuteText, 2h0 shows 2 plus hourText, and 1h30 shows
	 * both; 0h0 still shows 0 plus minuteText.
	 */
	final void updateDuration(TextView durationView) {
		if (durationHour == 0) {
			durationText = new StringBuilder().append(durationMinute)
					.append(minuteText).toString();
		} else if (durationMinute == 0) {
			durationText = new StringBuilder().append(durationHour)
					.append(hourText).toString();
		} else {
			durationText = new StringBuilder().append(durationHour)
					.append(hourText).append(durationMinute).append(minuteText)
					.toString();
		}
		durationView.setText(durationText);
	}

	/**
	 * Builds repeatText by joining the selected day names with commas.
	 */
	final void updateRepeat(TextView repeatView) {
		String weekday1 = "";
		for (int i = 0; i < weekdays.length; i++) {
			if (weekdays[i] == 1) {
				// The Chinese locale keeps only the second character of each day name; other
				// locales keep the whole entry.
				if (locale.getLanguage().equals("zh")) {
					weekday1 += context.getResources().getStringArray(
							R.array.weekday)[i + 1].substring(1, 2)
							+ ",";
				} else {
					weekday1 += context.getResources().getStringArray(
							R.array.weekday)[i + 1]
							+ ",";
				}
			}
		}
		String str;
		// Any selected day clears everyDay and drops the trailing comma, with 周 prefixed in
		// Chinese. No selection leaves everyDay unchanged and shows the no-repeat string.
		if (weekday1.length() != 0) {
			everyDay = false;
			if (locale.getLanguage().equals("zh")) {
				weekday1 = weekday1.substring(0, weekday1.length() - 1);
				str = locale.getLanguage().equals("zh") ? "周" + weekday1
						: weekday1;
			} else {
				str = weekday1.substring(0, weekday1.length() - 1);
			}
		} else {
			str = context.getResources().getString(R.string.no_repeat_day);
		}
		repeatText = str;
		// Null lets the constructor fill repeatText before any header view exists.
		if (repeatView != null) {
			repeatView.setText(repeatText);
		}

	}

	/**
	 * p == -1 inserts the new Frame at index 0, and any other p replaces that index. True means
	 * only that the duration was nonzero and the list was handed to sendSetAlarms.
	 */
	public final boolean saveRule(DeviceInfo device, ArrayList rules, int p,
			DataListener l) {
		Calendar c1 = Calendar.getInstance();
		int oldHour = c1.get(Calendar.HOUR_OF_DAY);
		int oldMinute = c1.get(Calendar.MINUTE);
		if (durationHour == 0 && durationMinute == 0) {
			ToastUtil.showToast(context, R.string.toast_clock2);
			return false;
		}
		// While everyDay holds and the start is at or before now, tomorrow's flag is set and
		// everyDay stays true. i is tomorrow's Calendar.DAY_OF_WEEK: on Saturday 7+1 wraps to 1,
		// which sets weekdays[0].
		if (everyDay
				&& (startHour < oldHour || (startHour == oldHour && startMinute <= oldMinute))) {
			int i = c1.get(Calendar.DAY_OF_WEEK) + 1;
			if (i == 8) {
				i = 1;
			}
			weekdays[i - 1] = 1;
		}
		boolean isSet = false;
		for (int i = 1; i < weekdays.length; i++) {
			if (weekdays[i] == 1) {
				isSet = true;
				break;
			}
		}
		// Shifts now, in epoch seconds, by the chosen minus the current hour:minute and keeps the
		// current seconds. At 14:30:20 with a start of 08:15, diff = 29700 - 52200 = -22500,
		// giving today at 08:15:20.
		long stampTime = c1.getTime().getTime() / 1000;
		int m1 = 60;
		int diff = startHour * m1 * m1 + startMinute * m1 - oldHour * m1 * m1
				- oldMinute * m1;
		int timestamp = (int) ((stampTime + diff));

		// Minutes, e.g. 1h30 gives 90.
		int duration = durationHour * m1 + durationMinute;
		Frame frame = new Frame(timestamp, duration, weekdays);
		if (p == -1) {//新建  Rule
			rules.add(0, frame);
		} else {//修改     Rule
			rules.remove(p);
			rules.add(p, frame);
		}

		CommandSender.getInstance().sendSetAlarms(device, rules, l);
		return true;
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public final int getChildType(int groupPosition, int childPosition) {
		// Separate types keep recycling within one kind, since each picker group and the day rows
		// carry different listeners.
		int type = 2;
		if (groupPosition == 0) {//开始时间
			type = 0;
		} else if (groupPosition == 1) {//持续时间
			type = 1;
		}
		return type;
	}

	@Override
	public final int getChildTypeCount() {
		return 3;
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ClockSettingHolder holder;
		// Listeners are attached only on first inflation; both pickers share one layout.
		if (convertView == null) {
			holder = new ClockSettingHolder();
			if (getChildType(groupPosition, childPosition) == 0) {
				convertView = inflater.inflate(
						R.layout.adapter_clock_set_sub1_item_view, null);
				holder.timePicker = (TimePicker) convertView
						.findViewById(R.id.sub_item_tp);
				holder.timePicker.setIs24HourView(true);
				holder.timePicker.setCurrentHour(startHour);
				holder.timePicker.setCurrentMinute(startMinute);
				holder.timePicker
						.setOnTimeChangedListener(new StartTimeChangedListener(
								this));
			} else if (getChildType(groupPosition, childPosition) == 1) {
				convertView = inflater.inflate(
						R.layout.adapter_clock_set_sub1_item_view, null);
				holder.timePicker = (TimePicker) convertView
						.findViewById(R.id.sub_item_tp);
				holder.timePicker.setIs24HourView(true);
				holder.timePicker.setCurrentHour(durationHour);
				holder.timePicker.setCurrentMinute(durationMinute);
				holder.timePicker
						.setOnTimeChangedListener(new DurationChangedListener(
								this));
			} else if (getChildType(groupPosition, childPosition) == 2) {
				convertView = inflater.inflate(
						R.layout.adapter_clock_set_sub2_item_view, null);
				holder.dayView = (TextView) convertView
						.findViewById(R.id.rule_time_day_iv);
				holder.dayCheckBox = (CheckBox) convertView
						.findViewById(R.id.rule_time_day_selected_cb);
				convertView.setOnClickListener(dayClickListener);
			}
			convertView.setTag(holder);
		} else {
			holder = (ClockSettingHolder) convertView.getTag();
		}

		// Values are reapplied on each call because a recycled row still shows its old content.
		if (groupPosition == 0) {//开始时间
			holder.timePicker.requestFocus();
			holder.timePicker.setCurrentHour(startHour);
			holder.timePicker.setCurrentMinute(startMinute);
		} else if (groupPosition == 1) {//持续时间
			holder.timePicker.requestFocus();
			holder.timePicker.setCurrentHour(durationHour);
			holder.timePicker.setCurrentMinute(durationMinute);
		} else {
			// Child 0 mirrors everyDay and child n mirrors weekdays[n-1]; dayIndex tells
			// DayClickListener which row was clicked.
			holder.dayCheckBox.setChecked((childPosition == 0) ? everyDay
					: (weekdays[childPosition - 1] == 1));
			holder.dayView.setText(context.getResources().getStringArray(
					R.array.weekday)[childPosition]);
			if (holder.dayCheckBox.isChecked()) {
				holder.dayView.setTextColor(context.getResources().getColor(
						R.color.blue));
			} else {
				holder.dayView.setTextColor(context.getResources().getColor(
						android.R.color.black));
			}
			holder.dayIndex = childPosition;
		}
		return convertView;
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		// One row per weekday array entry, entry 0 being the every-day row.
		return groupPosition == 2 ? context.getResources().getStringArray(
				R.array.weekday).length : 1;
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return groupTitles[groupPosition];
	}

	@Override
	public final int getGroupCount() {
		return groupTitles.length;
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ClockSettingHolder holder;
		if (convertView == null) {
			holder = new ClockSettingHolder();
			convertView = inflater.inflate(
					R.layout.adapter_clock_set_group_item_view, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.group_item_iv);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.group_item_tv);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.group_item_show_content_tv);

			convertView.setTag(holder);
			// Only the first header inflated for each group is captured for the listeners.
			if (groupPosition == 0 && startView == null) {
				startView = holder.contentView;
			} else if (groupPosition == 1 && durationView == null) {
				durationView = holder.contentView;
			} else if (groupPosition == 2 && repeatView == null) {
				repeatView = holder.contentView;
			}
		} else {
			holder = (ClockSettingHolder) convertView.getTag();
		}

		holder.icon.setBackgroundResource(groupIcons[groupPosition]);
		holder.titleView.setText(groupTitles[groupPosition]);

		if (groupPosition == 0) {
			// H:MM, e.g. 8 and 5 give 8:05.
			startText = new StringBuilder()
					.append(startHour)
					.append((startMinute < 10) ? (":0" + startMinute)
							: (":" + startMinute)).toString();
			holder.contentView.setText(startText);
			convertView.setBackgroundResource(isExpanded ? R.drawable.clock_item_expand_top_selector
					: R.drawable.clock_item_top_selector);
		} else if (groupPosition == 1) {
			updateDuration(holder.contentView);
			convertView.setBackgroundResource(isExpanded ? R.drawable.clock_item_expand_middle_selector
					: R.drawable.clock_item_middle_selector);
		} else if (groupPosition == 2) {
			// repeatText changes only through updateRepeat, which the constructor or
			// DayClickListener calls.
			holder.contentView.setText(repeatText);
			convertView.setBackgroundResource(isExpanded ? R.drawable.clock_item_expand_bottom_selector
					: R.drawable.clock_item_bottom_selector);
		}
		return convertView;
	}

	@Override
	public final boolean hasStableIds() {
		return false;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		// Day rows respond through their own click listener instead of list selection.
		return false;
	}

}
