/*
 * Code 1 polls every 200 ms until WifiOutletApplication.initialized is set, then has the activity
 * check the network. Any other code first clears pending code-256 messages. Code 256 itself then
 * enters the main screen as the time-limit path.
 */
package com.renrirel.wifioutlet.activity;

import android.os.Handler;
import android.os.Message;

import com.renrirel.wifioutlet.WifiOutletApplication;

/**
 * 针对异步初始化主界面的消息处理器
 */
final class LoadHandler extends Handler {

	final LoadActivity activity;

	LoadHandler(LoadActivity activity) {
		this.activity = activity;
	}

	/**
	 * 主界面启动完成之后执行如果主界面未启动完毕则延迟检测主界面是否初始化完毕
	 */
	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1) {// 检测主界面是否加载完毕待加载完毕之后才允许进入相应的主界面
			if (WifiOutletApplication.initialized) {
				activity.checkNetwork();
			} else {
				activity.handler.sendEmptyMessageDelayed(1, 200);
			}
		} else {
			removeMessages(256);// 清除其他的超时消息
			if (msg.what == 256) {// 主界面启动超过限定时间
				activity.enterMain();
			}
		}
	}
}
