/*
 * Static helpers that query Android connectivity and Wi-Fi state through
 * RMTApplication.getInstance, so they need the application's onCreate to have run first. The one
 * instance method, setAuthModeForSsid, reads scan results for an SSID and stores the matching auth
 * mode on SmartConnection, where the next smart-connection start uses it.
 */
package com.renrirel.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renrirel.iot.RMTApplication;
import com.renrirel.sc.SmartConnection;

import java.util.List;

public final class NetworkUtil {

    private static NetworkUtil sInstance = null;
    private NetworkUtil() {
    }

    public static NetworkUtil getInstance() {
        if(null == sInstance) {
            sInstance = new NetworkUtil();
        }
        return sInstance;
    }

    public static boolean isWifiConnected() {
        boolean result = false;

        // The INTERNET permission is checked for the package first; without it the result is
        // false.
        boolean permitted = RMTApplication.getInstance().getPackageManager().checkPermission(
                Manifest.permission.INTERNET, RMTApplication.getInstance().getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (permitted) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) RMTApplication.getInstance().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()
                        && networkInfo.getTypeName().equals("WIFI")) {
                    result = true;
                }
            }
        }

        return result;
    }

    public static String getWifiSsid() {
        WifiManager wm = (WifiManager) RMTApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        String ssid = null;
        // Returns null when Wi-Fi is off or no connection info is available.
        if (wm.isWifiEnabled()) {
            WifiInfo wifiInfo = wm.getConnectionInfo();
            if (wifiInfo != null) {
                ssid = wifiInfo.getSSID();
                if (!TextUtils.isEmpty(ssid)) {
                    int length = ssid.length();
                    // WifiInfo wraps text SSIDs in double quotes, and they are stripped here, so
                    // "\"HomeNet\"" becomes HomeNet.
                    if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                        ssid = ssid.substring(1, length - 1);
                    }
                }
            }
        }
        return ssid;
    }

    public static String getWifiBssid() {
        // Never returns null: a missing manager, missing info, a null BSSID or any exception all
        // give "".
        String bssid = "";
        try {
            WifiManager wm = (WifiManager) RMTApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm == null ? null : wm.getConnectionInfo();
            bssid = wifiInfo != null ? wifiInfo.getBSSID() : "";
            if(bssid != null) {
                return bssid;
            }

            bssid = "";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bssid;
    }

    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) RMTApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // -1 means no connected network, 1 means Wi-Fi, 2 means a GPRS or EDGE link and 3 means
        // any other connected network.
        int type = -1;
        if (isConnected(networkInfo)) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                type = 1;
            } else {
                int networkStatus = networkInfo.getSubtype();
                if (networkStatus == TelephonyManager.NETWORK_TYPE_GPRS
                        || networkStatus == TelephonyManager.NETWORK_TYPE_EDGE) {
                    type = 2;
                } else {
                    type = 3;
                }
            }
        }
        return type;
    }

    private static boolean isConnected(NetworkInfo networkInfo) {
        // Requires the network to be both available and connected; a null info counts as not
        // connected.
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    /**
     * Auth mode codes stored on SmartConnection. They are instance fields, so setAuthModeForSsid
     * must be called through getInstance. AUTH_SHARED, AUTH_WEP_ALT and AUTH_UNUSED are never
     * chosen below.
     */
    private byte AUTH_OPEN = 0;
    private byte AUTH_SHARED = 1;
    private byte AUTH_WEP_ALT = 2;
    private byte AUTH_WPA_EAP = 3;
    private byte AUTH_WPA_PSK = 4;
    private byte AUTH_UNUSED = 5;
    private byte AUTH_WPA2_EAP = 6;
    private byte AUTH_WPA2_PSK = 7;
    private byte AUTH_WPA_WPA2_EAP = 8;
    private byte AUTH_WPA_WPA2_PSK = 9;
    public final void setAuthModeForSsid(String ssid) {

        WifiManager wm = (WifiManager) RMTApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        // Stays AUTH_OPEN when Wi-Fi is off, when no scan result matches ssid, or when the
        // matching results carry none of the tested flags.
        byte mode = AUTH_OPEN;
        if (wm.isWifiEnabled()) {

            List<ScanResult> results = wm.getScanResults();
            final int count = results.size();
            for (int i = 0; i < count; i++) {
                final ScanResult result = results.get(i);
                // ScanResult.SSID has no quotes, matching the form getWifiSsid returns.
                if (result.SSID.equals(ssid)) {
                    // "WPA2-PSK" doesn't contain "WPA-PSK", so each flag is tested independently.
                    // For example, [WPA-PSK-CCMP][WPA2-PSK-CCMP] sets both PSK flags and gives
                    // AUTH_WPA_WPA2_PSK (9).
                    boolean wpaPsk = result.capabilities.contains("WPA-PSK");
                    boolean wpa2Psk = result.capabilities.contains("WPA2-PSK");
                    boolean wpaEap = result.capabilities.contains("WPA-EAP");
                    boolean wpa2Eap = result.capabilities.contains("WPA2-EAP");
                    boolean wep = result.capabilities.contains("WEP");

                    // WEP is checked first and maps to AUTH_OPEN, ahead of any WPA flags.
                    if(wep) {
                        mode = AUTH_OPEN;
                    } else if (wpaPsk && wpa2Psk) {
                        mode = AUTH_WPA_WPA2_PSK;
                    } else if (wpa2Psk) {
                        mode = AUTH_WPA2_PSK;
                    } else if (wpaPsk) {
                        mode = AUTH_WPA_PSK;
                    } else if (wpaEap && wpa2Eap) {
                        mode = AUTH_WPA_WPA2_EAP;
                    } else if (wpa2Eap) {
                        mode = AUTH_WPA2_EAP;
                    } else if (wpaEap) {
                        mode = AUTH_WPA_EAP;
                    } else {
                        mode = AUTH_OPEN;
                        // no known security flag: keep looking at further results
                        continue;
                    }
                    // The search ends at the first matching result that has any recognised flag.
                    break;
                }
            }
        }
        // Runs even when Wi-Fi is off, which resets the stored mode to AUTH_OPEN.
        SmartConnection.getInstance().setmAuthMode(mode);
    }
}
