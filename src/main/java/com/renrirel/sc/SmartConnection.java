/*
 * Eagerly created singleton wrapping the ElianNative library. The auth mode set by NetworkUtil is
 * stored here and passed into each start call.
 */
package com.renrirel.sc;

import com.mediatek.elian.ElianNative;

public class SmartConnection {
    private static SmartConnection mInstance = new SmartConnection();
    private ElianNative elian = null;
    private byte mAuthMode;

    private SmartConnection() {
        if (elian == null) {
            // static native setup before the instance is created
            ElianNative.LoadLib();
            elian = new ElianNative();
        }
    }

    public static SmartConnection getInstance() {
        return mInstance;
    }

    /**
     * Re-initialises the native side on every start. It then passes ssid and password, an empty
     * third string and the current mAuthMode, which is 0 until setmAuthMode is called.
     */
    public int StartSmartConnection(String ssid, String password) {
        elian.InitSmartConnection(null, 1, 1);
        return elian.StartSmartConnection(ssid, password, "", mAuthMode);
    }

    public int StopSmartConnection() {
        // -1 is returned only when there is no native instance; otherwise the native result is
        // passed through.
        int error = -1;
        if (elian != null) {
            error = elian.StopSmartConnection();
        }
        return error;
    }

    public byte getmAuthMode() {
        return mAuthMode;
    }

    public void setmAuthMode(byte paramByte) {
        this.mAuthMode = paramByte;
    }
}
