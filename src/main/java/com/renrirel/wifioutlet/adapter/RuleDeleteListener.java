/*
 * Deletes the rule at the tagged position and sends the result. The remaining list goes out
 * through sendSetAlarms, or, when the list becomes empty, a delete for the removed Frame is sent.
 * Message 3 is then posted to RuleListActivity's handler after 500 ms for UDP devices or 1500 ms
 * otherwise. The adapter's context must be a RuleListActivity.
 */
package com.renrirel.wifioutlet.adapter;

import android.view.View;

import com.renrirel.wifioutlet.activity.RuleListActivity;
import com.renrirel.wifioutlet.bean.Frame;
import com.renrirel.wifioutlet.protocol.CommandSender;

/**
 * RuleAdapter 中删除规则监听器
 * 
 */
final class RuleDeleteListener implements View.OnClickListener {
    final RuleAdapter adapter;

	RuleDeleteListener(RuleAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		int p = (Integer) view.getTag();
		Frame frame = (Frame) adapter.rules.remove(p);
		adapter.notifyDataSetChanged();
		if (adapter.rules.size() != 0) {
			CommandSender.getInstance().sendSetAlarms(adapter.device,
					adapter.rules, (RuleListActivity) adapter.context);
		} else {
			CommandSender.getInstance().sendDeleteAlarm(adapter.device, frame,
					(RuleListActivity) adapter.context);
		}
		((RuleListActivity) adapter.context).handler.sendEmptyMessageDelayed(3,
				adapter.device.udp ? 500 : 1500);
	}

}
