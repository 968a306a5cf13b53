/*
 * Opens the rule editing screen for the tapped row, passing it the device position, the whole
 * clock list and the tapped index. The edited result comes back through the activity's
 * onActivityResult under activity.requestCode.
 */
package com.renrirel.wifioutlet.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class RuleListItemClickListener implements AdapterView.OnItemClickListener {
	final RuleListActivity activity;

	RuleListItemClickListener(RuleListActivity loader) {
		this.activity = loader;
	}

	@Override
	public final void onItemClick(final AdapterView parent, final View view,
			final int position, final long id) {

		Intent intent = new Intent(activity.context, RuleSetActivity.class);
		intent.putExtra("position_bean", activity.position);
		intent.putExtra("list_clock", activity.clockList);
		intent.putExtra("position_clock", position);
		activity.startActivityForResult(intent, activity.requestCode);
	}
}
