/*
 * Bound service that holds a Wi-Fi multicast lock while it is alive and listens for connectivity
 * changes through a ConnectivityReceiver. onCreate acquires and registers both, and onDestroy
 * releases them.
 */
package com.renrirel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;

public class NotificationService extends Service {

    /**
     * onBind hands every client this same binder.
     */
    private LocalBinder binder = new LocalBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private ConnectivityReceiver connectivityReceiver = null;
    private WifiManager.MulticastLock multicastLock = null;

    @Override
    public void onCreate() {
        connectivityReceiver = new ConnectivityReceiver();
        WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // While held, the lock keeps the Wi-Fi interface from filtering out multicast and
        // broadcast packets.
        multicastLock = manager.createMulticastLock("multicast.test");
        multicastLock.acquire();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(connectivityReceiver);

        // Checked so release is only called on a lock that is currently held.
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
    }
}
