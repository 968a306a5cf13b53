package com.renrirel.service;

import com.renrirel.device.DeviceInfo;

/**
 * 与设备之间的请求
 */
final class SendRequest {
    public String key; // 主键
    public DeviceInfo device; // 设备
    public byte[] data; // 发送的数据
    public int retryCount; // 发送次数
    public boolean needsResend; // 构造后为true

    final UdpCommandReceiver owner;

    // 构造方法
    public SendRequest(UdpCommandReceiver udpManager, DeviceInfo dev,
            byte[] data) {
        this.owner = udpManager;
        this.key = null;
        this.device = null;
        this.data = null;
        // retryCount starts at 1, and needsResend is true once the constructor finishes.
        this.retryCount = 1;
        this.needsResend = false;

        this.device = dev;
        this.data = data;
        this.needsResend = true;

        // The key is ip followed by sendSequence, so two requests to the same device with the same
        // sendSequence share one pendingTasks entry.
        this.key = dev.ip + dev.sendSequence; // 主键值
    }
}
