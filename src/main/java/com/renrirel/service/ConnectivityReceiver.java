/*
 * Reacts to connectivity broadcasts by restarting device discovery and P2P whenever the Wi-Fi
 * access point changes. It also rebroadcasts the intent with an app action telling listeners
 * whether a network is present. lastBssid remembers the access point across calls, so a repeat
 * broadcast for the same access point does nothing.
 */
package com.renrirel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renrirel.util.NetworkUtil;
import com.renrirel.util.PrefKeys;

public class ConnectivityReceiver extends BroadcastReceiver {
    private String newBssid = null;
    private String lastBssid = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // getWifiBssid returns "" rather than null, so the equals below can't throw.
        newBssid = NetworkUtil.getWifiBssid();

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            if (!newBssid.equals(lastBssid)) {
                UdpReceiver.getInstance().startBroadcast();
                P2PManager.getInstance().restart();

                // Reuses the incoming intent, keeping its extras and changing only the action.
                intent.setAction(PrefKeys.ACTION_HAVE_NETWORK);
                context.sendBroadcast(intent);

                // An empty BSSID means no Wi-Fi info, as on mobile data, so the auth mode lookup
                // is skipped.
                if(!"".equals(newBssid)) {
                    String ssid = NetworkUtil.getWifiSsid();
                    if (ssid != null) {
                        NetworkUtil.getInstance().setAuthModeForSsid(ssid);
                    }
                }
            }
            lastBssid = newBssid;
        } else {
            // Cleared so that reconnecting later to the same access point counts as a change and
            // restarts discovery.
            lastBssid = null;
            intent.setAction(PrefKeys.ACTION_NO_NETWORK);
            context.sendBroadcast(intent);
        }
    }
}
