package com.renrirel.service;

import com.renrirel.device.DeviceInfo;

/**
 * 通知界面，设备有数据更新
 * 
 */
public interface DataListener {

    /** 通知界面，设备有数据更新 */
    public void onDataReceived(DeviceInfo device, byte[] buf);

}
