/*
 * String constants: three server IP keys and the two intent actions ConnectivityReceiver sets when
 * the network goes away or comes back.
 */
package com.renrirel.util;

public final class PrefKeys {
    public static String KEY_SERVER_IP = "sp_server_ip";
    public static String KEY_SERVER_IP1 = "sp_server_ip1";
    public static String KEY_SERVER_IP2 = "sp_server_ip2";
    public static String ACTION_NO_NETWORK = "change.no.network.action";
    public static String ACTION_HAVE_NETWORK = "change.have_network.action";
}
