/*
 * Handles reconnect requests for P2PManager on the thread that created it. Message 1 reads the
 * stored server addresses, restarts the connection with them and starts a DNS check against them.
 */
package com.renrirel.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.renrirel.iot.RMTApplication;
import com.renrirel.util.PrefKeys;

final class ReconnectHandler extends Handler {
    ReconnectHandler(P2PManager p2pManager) {
        this.owner = p2pManager;
    }

    final P2PManager owner; // 外部类

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1: {
            // Drops any further queued reconnect messages, so a burst of requests leads to one
            // reconnect.
            this.removeMessages(1);
            // Skipped while the receive loop is still running.
            if (!this.owner.running) {
                SharedPreferences preferences = RMTApplication.getInstance()
                        .getSharedPreferences(PrefKeys.KEY_SERVER_IP,
                                Context.MODE_PRIVATE);
                String serverIP1 = preferences.getString(
                        PrefKeys.KEY_SERVER_IP1, "");
                String serverIP2 = preferences.getString(
                        PrefKeys.KEY_SERVER_IP2, "");

                // 连接服务器
                owner.startConnect(serverIP1, serverIP2);
                // The check compares fresh DNS results with the addresses just used.
                new DnsResolveTask(this.owner).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
                                serverIP1, serverIP2 });
            }
            break;
        }
        default:
            break;
        }
    }
}
