/*
 * At app start, after base setup, creates the CommandSender instance and reloads devices before
 * setting initialized, so the flag turns true only after the reload call returns.
 */
package com.renrirel.wifioutlet;

import com.renrirel.iot.RMTApplication;
import com.renrirel.wifioutlet.protocol.CommandSender;

public class WifiOutletApplication extends RMTApplication {
	// 应用加载完毕的标识，LoadHandler据此进入主界面
	public static boolean initialized = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化指令发送器，产生一个Instance
		CommandSender.getInstance();
		CommandSender.reloadDevices();
		initialized = true;
	}
}
