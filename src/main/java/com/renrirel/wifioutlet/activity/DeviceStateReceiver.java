/*
 * Marks every device in the activity offline when either the no-network or have-network action
 * arrives, so any connectivity change resets the online state shown in the list. Other actions are
 * ignored.
 */
package com.renrirel.wifioutlet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrirel.util.PrefKeys;

/**
 * 设备所在的网络切换监听器
 *
 */
final class DeviceStateReceiver extends BroadcastReceiver {

    final DeviceActivity activity;

    DeviceStateReceiver(DeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (PrefKeys.ACTION_NO_NETWORK.equals(action) || PrefKeys.ACTION_HAVE_NETWORK.equals(action)) {
            activity.markAllOffline();
        }
    }
}
