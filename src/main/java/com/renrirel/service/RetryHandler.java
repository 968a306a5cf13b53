/*
 * Handler that resends a pending UDP command when a message for its request arrives, unless a
 * reply has already removed it from UdpCommandReceiver.pendingTasks. retryCount lives on the
 * shared SendRequest. Counts 0, 1 and 2 allow a resend, so at most three resends follow the first
 * send, after which the entry is dropped.
 */
package com.renrirel.service;

import android.os.Handler;
import android.os.Message;

final class RetryHandler extends Handler {

    final UdpCommandReceiver owner;

    RetryHandler(UdpCommandReceiver receiver) {
        super();
        owner = receiver;
    }

    @Override
    public final void handleMessage(Message msg) {

        SendRequest sendRequest = (SendRequest) msg.obj;
        UdpCommandTask udpCommandTask = owner.pendingTasks.get(sendRequest.key);
        // 在这里是解决异步问题，防止这样一种情况：这个命令其实已经发送成功了。
        if (udpCommandTask != null) {
            if (sendRequest.retryCount < 3) {
                owner.pendingTasks.remove(sendRequest.key);
                UdpCommandTask udpCommandTaskNew = new UdpCommandTask(owner, sendRequest);
                // Incremented on the shared request before execute, so the new task already sees
                // the updated count.
                sendRequest.retryCount++;
                udpCommandTaskNew.execute();
                owner.pendingTasks.put(sendRequest.key, udpCommandTaskNew);
            } else {
                owner.pendingTasks.remove(sendRequest.key);
            }
        }
    }
}
