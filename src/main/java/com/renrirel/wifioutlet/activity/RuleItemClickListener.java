/*
 * Opens RuleListActivity for the tapped row, passing the row position as "item_position".
 * RuleListActivity uses it as an index into DeviceManager's device list, so rows must line up with
 * that list.
 */
package com.renrirel.wifioutlet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * 插座列表项点击监听器，打开对应插座的定时规则列表
 */
final class RuleItemClickListener implements AdapterView.OnItemClickListener {

	final RuleActivity activity;

	RuleItemClickListener(RuleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent intent = new Intent(activity, RuleListActivity.class);
		intent.putExtra("item_position", position);
		activity.startActivity(intent);
	}
}
