/*
 * Toggles a day row in a ClockSettingAdapter's repeat group and keeps the adapter's weekdays and
 * everyDay in step. The row's holder gives the day index. The checkbox and text colour flip, and
 * the adapter fields are updated. The repeat group is collapsed and re-expanded so every row
 * redraws from the new state, and updateRepeat then refreshes the captured header.
 */
package com.renrirel.wifioutlet.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renrirel.wifioutlet.R;

/**
 * ClockSettingAdapter 中日期选择监听器
 * 
 */
final class DayClickListener implements View.OnClickListener {
    final ClockSettingAdapter adapter;

	DayClickListener(ClockSettingAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		ClockSettingHolder holder = (ClockSettingHolder) v.getTag();
		int position = holder.dayIndex;
		CheckBox cb = (CheckBox) v.findViewById(R.id.rule_time_day_selected_cb);
		TextView textView = (TextView) v.findViewById(R.id.rule_time_day_iv);
		// The every-day row cannot be unchecked directly; it clears only through the day flags.
		if (position == 0 && cb.isChecked()) {
			return;
		}

		cb.setChecked(!cb.isChecked());

		if (cb.isChecked()) {
			textView
					.setTextColor(adapter.context.getResources().getColor(R.color.blue));
		} else {
			textView.setTextColor(adapter.context.getResources().getColor(android.R.color.black));
		}

		if (position == 0 && cb.isChecked()) {
			adapter.everyDay = true;
			// Checking every-day clears all day flags.
			for (int i = position; i < adapter.weekdays.length; i++) {
				adapter.weekdays[i] = 0;
			}
			ExpandableListView er = (ExpandableListView) v.getParent();
			er.collapseGroup(2);
			er.expandGroup(2);
		} else if (position != 0) {
			adapter.weekdays[position - 1] = cb.isChecked() ? (byte) 1
					: (byte) 0;
			boolean isSet = false;
			for (int i = 0; i < adapter.weekdays.length; i++) {
				if (adapter.weekdays[i] == 1) {
					isSet = true;
					break;
				}
			}
			// everyDay turns true again once the last day is cleared.
			adapter.everyDay = !isSet;
			if (!adapter.everyDay) {
				ExpandableListView er = (ExpandableListView) v.getParent();
				er.collapseGroup(2);
				er.expandGroup(2);
			}
		}

		adapter.updateRepeat(adapter.repeatView);
	}
}
