/*
 * Handles pull-to-refresh on the device list. With a network it marks every device offline and
 * restarts the sender services; without one it does neither. In both cases it posts code 1 after
 * 2500 ms so the refresh indicator always ends.
 */
package com.renrirel.wifioutlet.activity;

import com.renrirel.util.NetworkUtil;
import com.renrirel.wifioutlet.protocol.CommandSender;
import com.renrirel.wifioutlet.widget.OnRefreshListener;

final class DeviceRefreshListener implements OnRefreshListener {

    final DeviceActivity activity;

    DeviceRefreshListener(DeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        if (NetworkUtil.getNetworkType() != -1) {
            activity.markAllOffline();
            CommandSender.getInstance().restartServices();
        }
        activity.handler.sendEmptyMessageDelayed(1, 2500);
    }
}
