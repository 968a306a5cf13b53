/*
 * Singleton that listens on UDP port 7002 for device announcements, on a thread started by
 * UdpBroadcastTask. Each packet is parsed into a DeviceInfo. If DeviceManager already holds an
 * equal device, that entry's status and address fields are updated in place, and every listener
 * then gets the freshly parsed object. The same socket sends the discovery broadcasts, so it must
 * be open before those packets go out.
 */
package com.renrirel.service;

import android.os.AsyncTask;

import com.renrirel.device.DeviceInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UdpReceiver implements Runnable {
    private static UdpReceiver INSTANCE = new UdpReceiver();

    static public UdpReceiver getInstance() {
        return INSTANCE;
    }

    /**
     * Copy-on-write lets the receive thread iterate while other threads add or remove listeners.
     */
    private List<DeviceListener> listeners = new CopyOnWriteArrayList<DeviceListener>();

    DatagramSocket socket = null;
    boolean running = false;

    private UdpReceiver() {
    }

    private void handlePacket(DatagramPacket packet) {

        if (packet != null) {
            byte[] bytes = packet.getData();
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.parse(bytes);
            final ArrayList<DeviceInfo> manager = DeviceManager.getInstance().getDevices();
            DeviceInfo existedDevice;
            // indexOf relies on DeviceInfo.equals to decide whether a device is known; unknown
            // devices are not added here.
            int index = manager.indexOf(deviceInfo);
            if(index != -1) {
                existedDevice = manager.get(index);
                // Marks the device as seen over UDP and online, and copies over the fields a fresh
                // packet can change.
                existedDevice.udp  = true;
                existedDevice.online = true;
                existedDevice.open = deviceInfo.open;
                existedDevice.macAddress = deviceInfo.macAddress;
                existedDevice.ip = deviceInfo.ip;
            }

            for (DeviceListener listener : listeners) {
                // Listeners receive the parsed object, not the stored entry updated above.
                listener.onDeviceReady(deviceInfo);
            }
        }
    }

    @Override
    public final void run() {
        try {
            if (socket == null) {
                socket = new DatagramSocket(7002);
                // Broadcast is enabled so that UdpBroadcastTask can send to the broadcast address
                // through this socket.
                socket.setBroadcast(true);
            }
            final byte message[] = new byte[512];
            DatagramPacket packet = new DatagramPacket(message, message.length);
            while (running ) {
                socket.receive(packet); // 等待获得数据
                handlePacket(packet); // 解析收到的数据包

                Thread.sleep(20);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeSocket();
        }
    }

    private void closeSocket() {
        running = false;

        if ((socket != null) && !socket.isClosed()) {
            socket.close();
            socket = null;
        }
    }

    public final void addListener(DeviceListener listener) {
        // Duplicates are skipped, so a listener added twice is notified once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void startBroadcast() {
        UdpBroadcastTask udpBroadcastTask = new UdpBroadcastTask(this);
        udpBroadcastTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void removeListener(DeviceListener listener) {
        listeners.remove(listener);
    }
}
