/*
 * Sends one queued request to a device as a UDP datagram on the manager's socket, then either
 * schedules a resend or drops the request. onPreExecute opens the socket when needed and registers
 * this task in pendingTasks under the request key. While needsResend is set, onPostExecute posts
 * the request to the manager's handler after 500 ms; otherwise it removes the entry.
 */
package com.renrirel.service;

import android.os.AsyncTask;
import android.os.Message;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;

/**
 * 发送UDP命令
 * 
 */
final class UdpCommandTask extends AsyncTask {
    final UdpCommandReceiver manager; // 外部类

    private SendRequest request = null;

    // 构造方法
    public UdpCommandTask(UdpCommandReceiver udpManager,
            SendRequest sendrequest) {
        this.manager = udpManager;
        this.request = sendrequest;
    }

    /** 向设备发送UDP指令 */
    private Void sendUdpCommand() {
        try {
            InetSocketAddress inetsocketaddress = new InetSocketAddress(
                    this.request.device.ip, 7788);
            // 命令数据
            DatagramPacket datagrampacket = new DatagramPacket(
                    this.request.data, this.request.data.length,
                    inetsocketaddress);
            // 发送命令
            this.manager.socket.send(datagrampacket);

        } catch (Exception e1) {
            // A failed send is only logged; onPostExecute still runs and may schedule a resend.
            e1.printStackTrace();
        }
        return null;

    }

    @Override
    protected final Object doInBackground(Object... par) {
        // 发送UDP指令给指定的设备
        return this.sendUdpCommand();
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (this.request.needsResend) { // 需要重发
            Message msg = new Message();
            msg.obj = this.request;
            this.manager.handler.sendMessageDelayed(msg, 500L); // 延迟0.5秒
        } else {
            this.manager.pendingTasks.remove(request.key); // 移出需要发送的请求
        }
    }

    @Override
    protected final void onPreExecute() {
        // 检查Socket
        if (this.manager.socket == null || this.manager.socket.isClosed()) {
            // 创建新的Socket
            this.manager.startReceiving();
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }

        this.manager.pendingTasks.put(this.request.key, this);
    }
}
