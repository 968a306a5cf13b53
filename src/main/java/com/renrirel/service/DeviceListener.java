package com.renrirel.service;

import com.renrirel.device.DeviceInfo;

/**
 * 设备就绪监听
 */
public interface DeviceListener {

    // 设备就绪
    public void onDeviceReady(DeviceInfo device);

}
