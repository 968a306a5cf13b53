/*
 * Singleton that receives replies to UDP commands on port 7798 and matches them to pending sends.
 * sendCommand starts a UdpCommandTask and records the single DataListener. run removes the
 * matching entry from pendingTasks, which stops RetryHandler from resending it, and passes the
 * reply with its device to that listener. closeSocket resets socket and running so that
 * startReceiving can launch a new thread later.
 */
package com.renrirel.service;

import android.os.AsyncTask;
import android.os.Handler;

import com.renrirel.device.DeviceInfo;
import com.renrirel.util.ByteCodec;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UdpCommandReceiver implements Runnable {
    private static UdpCommandReceiver INSTANCE = new UdpCommandReceiver();
    private byte[] buffer = new byte[512];
    /**
     * One listener serves all commands; each sendCommand replaces it, so replies go to whichever
     * caller sent last.
     */
    private DataListener callback = null;

    DatagramSocket socket = null;
    boolean running = false;
    /**
     * Keyed by the sender's IP text joined with the reply's sequence number. A ConcurrentHashMap
     * is used because the receive thread and the handler's thread both change it.
     */
    Map<String, UdpCommandTask> pendingTasks = new ConcurrentHashMap<String, UdpCommandTask>();
    CallbackListener resultCallback = null;
    /**
     * The no-argument Handler constructor binds it to the looper of the thread that initialises
     * this class.
     */
    Handler handler = new RetryHandler(this);

    private UdpCommandReceiver() {
    }

    public static UdpCommandReceiver getInstance() {
        return INSTANCE;
    }

    private void closeSocket() {
        running = false;

        if ((socket != null) && !socket.isClosed()) {
            socket.close();
            socket = null;
        }
    }

    // Starts the receiving thread once; returns whether it is running.
    final boolean startReceiving() {
        if (!running) {
            running = true;
            new Thread(this).start();
        }
        return running;
    }

    @Override
    public final void run() {
        final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            if (socket == null) {
                // Opened on the first run and reused while it stays set; closeSocket sets it back
                // to null.
                socket = new DatagramSocket(7798);
            }
            while (running) {
                socket.receive(packet);
                final InetAddress address = packet.getAddress();
                byte[] b = new byte[packet.getLength()];
                System.arraycopy(packet.getData(), 0, b, 0, b.length);
                // Replies shorter than 9 bytes can't hold the sequence field and are skipped.
                if (b.length < 9) {
                    continue;
                }
                int seq = ByteCodec.bytesToShort(new byte[]{b[5], b[6]});
                final String key = address.getHostAddress() + seq;
                pendingTasks.remove(key);
                // Replies from an IP not in DeviceManager's list still clear their retry entry but
                // are not delivered.
                DeviceInfo deviceInfo = DeviceManager.getInstance().findDeviceByIp(address.getHostAddress());
                if(deviceInfo != null && callback != null) {
                    callback.onDataReceived(deviceInfo, b);
                }
                Thread.sleep(10);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after any exception, including a receive interrupted by closing the socket, and
            // leaves running false.
            closeSocket();
        }
    }

    public final void sendCommand(DeviceInfo deviceInfo, byte[] commandWrapper, DataListener dataListener) {
        callback = dataListener;
        try {
            SendRequest sendRequest = new SendRequest(this, deviceInfo, commandWrapper);
            UdpCommandTask sendTask = new UdpCommandTask(this, sendRequest);
            // The thread pool executor lets several commands send in parallel.
            sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setCallback(DataListener callback) {
        this.callback = callback;
    }

}
