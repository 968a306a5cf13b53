package com.renrirel.service;

import android.os.AsyncTask;

import com.renrirel.device.DeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;

final class ServerConnectTask extends AsyncTask {
    final P2PManager owner; // 外部对象

    private final String serverIp1;

    private final String serverIp2;

    // 构造方法
    ServerConnectTask(P2PManager p2pManager, String ip1, String ip2) {
        super();
        this.owner = p2pManager;
        this.serverIp1 = ip1;
        this.serverIp2 = ip2;
    }

    /**
     * P2P_InitNetMgr2 is called off the UI thread; its status is not used.
     */
    @Override
    protected final Object doInBackground(Object... params) {
        // 调用P2P_InitNetMgr2方法，连接数据服务器
        P2PManager.P2P_InitNetMgr2(this.serverIp1, this.serverIp2,
                P2PManager.CONNECT_TYPE_MTKMOD_ONLY);

        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // 建立P2P通道
        
        // 返回本地的设备列表信息
        ArrayList<DeviceInfo> deviceList = DeviceManager.getInstance().getDevices();
        // Runs on the UI thread after init. A channel is requested for each known device, and
        // success arrives later as MGR_CTRLCODE_CREATECHNL in run().
        if (!deviceList.isEmpty()) {
            // 遍历设备信息，创建P2P连接
            for (final Iterator<DeviceInfo> it = deviceList.iterator(); it.hasNext();) {
                final DeviceInfo d = it.next();

                P2PManager.P2P_Connect_ByID(d.uuid);
            }
        }

        // The receive thread starts on the singleton whether or not init succeeded, and once for
        // every task that finishes.
        new Thread(P2PManager.instance).start();

    }
}
