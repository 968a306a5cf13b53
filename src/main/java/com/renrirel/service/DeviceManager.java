/*
 * Eager singleton holding the shared device list and routing listener registration to both
 * UdpReceiver and P2PManager. The find methods scan that list linearly and return the first match
 * or null. startSmartConfig launches a SmartConnectTask that runs a timed credential broadcast off
 * the main thread.
 */
package com.renrirel.service;

import android.os.AsyncTask;

import com.renrirel.device.DeviceInfo;

import java.util.ArrayList;

public final class DeviceManager {
    private static DeviceManager sInstance = new DeviceManager();
    public static DeviceManager getInstance() {
        return sInstance;
    }

    private ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();

    private DeviceManager() {
    }

    public final ArrayList<DeviceInfo> getDevices() {
        // Returns the live list, not a copy; UdpReceiver updates entries in it directly.
        return devices;
    }

    /**
     * Registers with both sources so one listener hears devices found over UDP and over P2P.
     */
    public static void addListener(DeviceListener listener) {
        UdpReceiver.getInstance().addListener(listener);
        P2PManager.getInstance().addListener(listener);
    }

    public static void removeListener(DeviceListener listener) {
        UdpReceiver.getInstance().removeListener(listener);
        P2PManager.getInstance().removeListener(listener);
    }

    public final DeviceInfo findDeviceById(int id) {
        for (DeviceInfo device : devices) {
            if (device.channelId == id) {
                return device;
            }
        }
        return null;
    }

    public final DeviceInfo findDeviceByIp(String ip) {
        for (DeviceInfo device : devices) {
            if (device.ip.equals(ip)) {
                return device;
            }
        }
        return null;
    }

    public final DeviceInfo findDeviceByName(String name) {
        for (DeviceInfo device : devices) {
            // Compares the given name against each device's uuid field.
            if (device.uuid.equals(name)) {
                return device;
            }
        }
        return null;
    }

    public final void startSmartConfig(String ssid, String securityCode) {
        SmartConnectTask smartConnectTask = new SmartConnectTask(this, ssid, securityCode);
        // The thread pool executor lets the 30-second task run without holding up AsyncTasks
        // queued on the default serial executor.
        smartConnectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void startBroadcast() {
        UdpReceiver.getInstance().startBroadcast();
    }
}
