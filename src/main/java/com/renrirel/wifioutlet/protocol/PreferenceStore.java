/*
 * A lazily created wrapper around an app-private SharedPreferences file named "IoT". getInstance
 * must run before any of the static accessors, because it is the only place prefs is assigned.
 * Every write uses commit, which saves synchronously.
 */
package com.renrirel.wifioutlet.protocol;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrirel.iot.RMTApplication;

public final class PreferenceStore {
    private static PreferenceStore instance = null;
    private static SharedPreferences prefs = null;

    public static PreferenceStore getInstance() {
        // The first call creates both the preferences handle and the instance. Later calls return
        // the cached instance.
        if(instance == null) {
            Context context = RMTApplication.getInstance();
            prefs = context.getSharedPreferences("IoT", Context.MODE_PRIVATE);
            instance = new PreferenceStore();
        }
        return instance;
    }

    public static void saveSsid(String ssid) {
        prefs.edit().putString("SSID", ssid).commit();
    }
    public static void saveString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
    public static String loadString(String key) {
        // A key that is missing yields an empty string.
        return prefs.getString(key, "");
    }

	/**
	 * 存储一条数据。
	 */
	public static void storeString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	/**
	 * Passwords are keyed by MAC address. A built-in default is returned when none is stored.
	 */
	public static String loadPassword(String macAddress) {
		return prefs.getString(macAddress, "666666");
	}

}
