/*
 * AsyncTask that starts SmartConnection with the given credentials and keeps it running for
 * DURATION_SECONDS (30) on a background thread. It then stops it in onPostExecute on the main
 * thread.
 */
package com.renrirel.service;

import android.os.AsyncTask;

import com.renrirel.sc.SmartConnection;

final class SmartConnectTask extends AsyncTask {
    final DeviceManager owner;
    private final String ssid;
    private final String password;

    SmartConnectTask(DeviceManager manager, String ssid, String password) {
        super();
        owner = manager;
        this.ssid = ssid;
        this.password = password;
        DURATION_SECONDS = 30;
    }

    private final int DURATION_SECONDS;

    private Void runSmartConnect() {
        SmartConnection.getInstance().StartSmartConnection(ssid, password);
        try {
            Thread.sleep(DURATION_SECONDS * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return runSmartConnect();
    }

    @Override
    protected void onPostExecute(Object aVoid) {
        SmartConnection.getInstance().StopSmartConnection();
    }
}
