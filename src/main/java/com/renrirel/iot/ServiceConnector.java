/*
 * Receives the binding result for NotificationService and hands the service object to the
 * application.
 */
package com.renrirel.iot;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.renrirel.service.LocalBinder;

final class ServiceConnector implements ServiceConnection {

    final RMTApplication application;

    ServiceConnector(RMTApplication application) {
        this.application = application;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds only because NotificationService.onBind returns a LocalBinder.
        LocalBinder binder = (LocalBinder) service;
        application.notificationService = binder.getService();
        RMTApplication.markServiceBound();
    }

    /**
     * Leaves notificationService and serviceBound as they were; nothing is reset on disconnect.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Called when service unexpectedly disconnect.
    }

}
