/*
 * Wraps the native NetMgrAPI as one shared instance that connects to P2P servers, sends bytes to a
 * device over its channel, and runs a receive loop that polls status and dispatches events.
 * Connecting is asynchronous: startConnect launches ServerConnectTask, which later runs this
 * object's run() on a new thread. When a channel is created, the matching DeviceInfo is marked
 * online and DeviceListeners are notified, and incoming data goes to the single DataListener. The
 * running flag is shared with ReconnectHandler and DnsResolveTask, which start a new connection
 * only while the loop is not running.
 */
package com.renrirel.service;

import android.os.Handler;
import android.util.Log;

import com.mg.network.NetMgrAPI;
import com.renrirel.device.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * P2P管理类
 */
public final class P2PManager extends NetMgrAPI implements Runnable {
    /**
     * Counts failed DNS checks in DnsResolveTask, which compares it against 3; startConnect resets
     * it.
     */
    static int retryCount = 0;

    static P2PManager instance = new P2PManager();

    /**
     * True only while run() is looping; it is written by run(), stopNetMgr and the destroy event.
     */
    boolean running = false; // 状态值

    private DataListener dataListener = null; // 接收设备数据的返回值

    // 设备就绪监听
    private List<DeviceListener> listeners = new CopyOnWriteArrayList<DeviceListener>();

    /**
     * Receives message 1, which reconnects using the stored server addresses.
     */
    private Handler handler = new ReconnectHandler(this);

    private P2PManager() {

    }

    public static P2PManager getInstance() {
        return P2PManager.instance;
    }

    final void startConnect(String serverIP1, String serverIP2) {
        // Nothing happens when both addresses are empty, and the retry counter then keeps its
        // value.
        if (serverIP1.length() != 0 || serverIP2.length() != 0) {
            retryCount = 0;
            new ServerConnectTask(this, serverIP1, serverIP2).execute();
        }
    }

    /** 发送指令 */
    public final void sendData(DeviceInfo device, byte[] data,
            DataListener listener) {
        // Replaces the data listener, so replies from any device go to the listener given most
        // recently.
        this.dataListener = listener;
        // 将设备数据发出去
        this.P2P_WriteData(device.channelId, data, data.length);

    }

    /** 增加设备就绪监听 */
    public final void addListener(DeviceListener listener) {
        // The copy-on-write list lets run() walk the listeners on its own thread while others add
        // or remove them, and contains() keeps each listener registered once.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public final void setDataListener(DataListener listener) {
        this.dataListener = listener;
    };

    public final void restart() {
        this.stopNetMgr();
        // The reconnect is posted 300 ms after shutdown; stopNetMgr has already set running to
        // false, so the handler goes ahead.
        this.handler.sendEmptyMessageDelayed(1, 300);
    }

    public final void removeListener(DeviceListener listener) {
        this.listeners.remove(listener);
    }

    /** 停止NetMgr服务 */
    public final void stopNetMgr() {
        this.P2P_UninitNetMgr();
        this.running = false;
    }

    /** 接收数据的线程（一直在循环接收，不断从中获取数据，出现异常时结束） */
    @Override
    public final void run() {
        this.running = true;

        int bufferLength = 65536;

        // This buffer is reused across status calls and replaced by a larger one when a message
        // exceeds bufferLength.
        byte[] data = new byte[bufferLength];
        // P2P_GetStatus fills these one-element arrays as out-parameters: status, channel id and
        // data length.
        final int[] status = new int[1]; // 通信是否成功，
        // 0表示通讯成功，
        // 其它值表示失败
        final int[] channelIdRef = new int[1]; // 通道ID
        final int[] bufferLengthRef = new int[] { bufferLength }; // 数据长度

        boolean shouldStop = false;

        try {
            do {
                if (shouldStop) {
                    break;
                }
                try {
                    // 查询运行状态
                    int type = P2P_GetStatus(status, channelIdRef, data,
                            bufferLengthRef); // 返回结果

                    if (status[0] == 0) { // 成功
                        int channelId = channelIdRef[0];
                        int len = bufferLengthRef[0];

                        switch (type) {
                        case MGR_CTRLCODE_CREATECHNL: { // 创建通道成功
                            try {
                                // The first 26 bytes are decoded as UTF-8 and used as the device
                                // name for lookup.
                                String uuid = new String(data, 0, 26, "utf-8");
                                // 更新设备的P2P状态
                                DeviceInfo d = DeviceManager.getInstance()
                                        .findDeviceByName(uuid);
                                if (d != null) {
                                    d.channelId = channelId; // 存储设备的P2P通道
                                    d.p2p = true;
                                    // Listeners fire only when a device goes from offline to
                                    // online, so a repeated channel creation for an online device
                                    // does not notify them again.
                                    if (!d.online) {
                                        d.online = true;
                                        // 设备就绪
                                        for (DeviceListener listener : this.listeners) {
                                            listener.onDeviceReady(d);
                                        }
                                    }
                                }

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case MGR_CTRLCODE_DISCONNCHNL: { // 通道关闭
                            break;
                        }
                        case MGR_CTRLCODE_MGRDESTROY: { // 停止接收并重新连接
                            // Ends the loop and posts an immediate reconnect through the handler.
                            shouldStop = true;

                            this.running = false;
                            handler.sendEmptyMessage(1);
                            break;
                        }
                        case MGR_DATA_READY: { // 接收内容

                            int[] datalenref = { 0 };
                            // 从队列中读取数据
                            int result_P2PData = P2P_ReadData(channelId, data,
                                    datalenref);

                            if (result_P2PData == 0) {
                                // The length from the first read decides whether the buffer grows.
                                // For example, 70000 > 65536 replaces it with a 70000-byte array,
                                // which is kept for later reads. The second read then fills the
                                // buffer that is handed on.
                                if (datalenref[0] > bufferLength) {
                                    data = new byte[datalenref[0]];
                                    bufferLength = datalenref[0];

                                    Log.d("ARLOG",
                                            "Channel bufferLength new len: " + len);
                                }
                                // 再次从队列中读取数据
                                int result_read = P2P_ReadData(channelId, data,
                                        datalenref);
                                if (result_read != 0) {
                                    Log.d("ARLOG",
                                            "P2P_ReadData error return: "
                                                    + result_read);
                                    break;
                                }
                                // 获取设备
                                DeviceInfo d = DeviceManager.getInstance()
                                        .findDeviceById(channelId);
                                if (d != null) {
                                    // The listener gets the whole buffer, not an array trimmed to
                                    // the message length.
                                    this.dataListener.onDataReceived(d, data);
                                }
                            }
                            break;
                        }

                        default:
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends the loop. Unlike MGR_CTRLCODE_MGRDESTROY, no reconnect is
                    // posted.
                    e.printStackTrace();
                    break;
                }
            } while (true);
        } finally {
            // Clears running on every exit, including the break after an exception.
            this.running = false;
        }

    }
}
