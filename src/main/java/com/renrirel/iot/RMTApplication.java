/*
 * Application subclass that keeps a static reference to itself, binds NotificationService at
 * startup and tracks live activities so exitApp can close them all. ServiceConnector fills
 * notificationService and sets serviceBound once the binding connects. Until then both keep their
 * defaults. exitApp tears everything down and ends the process.
 */
package com.renrirel.iot;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.renrirel.service.NotificationService;
import com.renrirel.service.P2PManager;

import java.util.ArrayList;

public class RMTApplication extends Application {
    /**
     * Null until onCreate runs, so callers of getInstance before that get null.
     */
    private static RMTApplication sInstance = null;

    public static RMTApplication getInstance() {
        return sInstance;
    }

    NotificationService notificationService = null;

    public static boolean serviceBound = false;
    private ArrayList<Activity> activities = new ArrayList<Activity>();

    protected static void markServiceBound() {
        serviceBound = true;
    }

    protected ServiceConnection serviceConnection = new ServiceConnector(this);

    public final void registerActivity(Activity activity) {
        // Destroyed activities are dropped first so the list doesn't keep growing with dead
        // entries.
        activities.removeIf(item -> item.isDestroyed());
        activities.add(activity);
    }
    public final void exitApp() {
        for (Activity item : activities) {
            if (item != null && !item.isFinishing()) {
                item.finish();
            }
        }
        // Unbinds and stops P2P networking before System.exit kills the process, so nothing after
        // this call runs in callers.
        unbindService(serviceConnection);
        P2PManager.getInstance().stopNetMgr();
        System.exit(0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // BIND_AUTO_CREATE creates the service if it isn't running. The connection callback
        // arrives later, not inside this call.
        bindService(new Intent(this, NotificationService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onTerminate() {
        unbindService(serviceConnection);
        super.onTerminate();
    }
}
