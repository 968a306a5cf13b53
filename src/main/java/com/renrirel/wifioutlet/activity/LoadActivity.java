/*
 * Full-screen splash that posts DELAY_MSG to its handler as soon as it is created. checkNetwork
 * shows a long toast when getNetworkType reports -1 and, in every case, posts message 256 two
 * seconds later; enterMain opens BaseTabActivity and finishes this screen, so back does not return
 * to it.
 */
package com.renrirel.wifioutlet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import com.renrirel.iot.BaseActivity;
import com.renrirel.util.NetworkUtil;
import com.renrirel.wifioutlet.R;
import com.renrirel.wifioutlet.protocol.ToastUtil;

public class LoadActivity extends BaseActivity
{
	Context context = null;
	final private int DELAY_MSG = 1;
	Handler handler = new LoadHandler(this);

	/**
	 * 无网络时提示，然后延时发送跳转消息
	 */
	void checkNetwork()
	{
		if (NetworkUtil.getNetworkType() == -1)
		{
			ToastUtil.showToastWithDuration(context, R.string.net_not_connect, Toast.LENGTH_LONG);
		}
		handler.sendEmptyMessageDelayed(256, 2000L);
	}

	void enterMain()
	{
		startActivity(new Intent(this, BaseTabActivity.class));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.load_activity_layout);

		context = this;

		handler.sendEmptyMessage(DELAY_MSG);
	}
}
