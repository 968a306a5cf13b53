/*
 * Checks in the background whether the two P2P server hostnames still resolve to the addresses a
 * connection was started with, and reconnects if they do not. Resolved addresses are saved in
 * shared preferences, where ReconnectHandler and the retry path here read them back. Each mismatch
 * raises the retryCount it shares with P2PManager. onPostExecute then restarts the connection with
 * the stored addresses and runs another check, or, once three failures are counted, connects to a
 * fixed address.
 */
package com.renrirel.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.renrirel.iot.RMTApplication;
import com.renrirel.util.PrefKeys;

import java.net.InetAddress;

final class DnsResolveTask extends AsyncTask {
    final P2PManager owner; // 外部类

    // 构造方法
    DnsResolveTask(P2PManager p2pManager) {
        this.owner = p2pManager;
    }

    private static Boolean resolveServers(String... params) {
        boolean primaryFailed = false;
        boolean secondaryFailed = false;

        String ip1 = null;
        String ip2 = null;

        try {
            InetAddress address = InetAddress.getByName("p2p-primary.example"); // 解析主机名
            ip1 = address.getHostAddress(); // 获取ip
        } catch (Exception ex) {
            primaryFailed = true;
        }

        try {
            InetAddress address = InetAddress.getByName("p2p-secondary.example"); // 解析主机名
            ip2 = address.getHostAddress(); // 获取ip
        } catch (Exception ex) {
            secondaryFailed = true;
        }
        // 存储服务器的IP
        final SharedPreferences.Editor editor = RMTApplication.getInstance()
                .getSharedPreferences(PrefKeys.KEY_SERVER_IP,
                        Context.MODE_PRIVATE).edit();
        if (!primaryFailed && !params[0].equals(ip1)) {
            editor.putString(PrefKeys.KEY_SERVER_IP1, ip1);
        }
        if (!secondaryFailed && !params[1].equals(ip2)) {
            editor.putString(PrefKeys.KEY_SERVER_IP2, ip2);
        }
        editor.commit();

        // One matching address counts as success, even if the other one changed and was just
        // stored.
        if ((!primaryFailed && params[0].equals(ip1))
                || (!secondaryFailed && params[1].equals(ip2))) {
            return true;
        }
        P2PManager.retryCount++;
        return false;

    }

    @Override
    protected final Object doInBackground(Object... params) {

        return resolveServers((String[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        final Boolean serverBoolean = (Boolean) result;

        if (!serverBoolean && P2PManager.retryCount < 3) {
            // The retry is skipped while the receive loop is running; startConnect resets
            // retryCount to 0 whenever either address is non-empty.
            if (!this.owner.running) {
                SharedPreferences preferences = RMTApplication.getInstance()
                        .getSharedPreferences(PrefKeys.KEY_SERVER_IP,
                                Context.MODE_PRIVATE);
                // servers
                String serverIP1 = preferences.getString(PrefKeys.KEY_SERVER_IP1,
                        "");
                String serverIP2 = preferences.getString(PrefKeys.KEY_SERVER_IP2,
                        "");

                // 连接服务器
                this.owner.startConnect(serverIP1, serverIP2);
                new DnsResolveTask(this.owner).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new String[] { serverIP1,
                                serverIP2 });
            }
        } else if (!serverBoolean && P2PManager.retryCount >= 3) {
            owner.startConnect("203.0.113.10", "");
        }
    }

}
