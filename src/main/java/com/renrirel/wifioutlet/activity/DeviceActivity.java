/*
 * Shows the device list and keeps each row's online text and switch icon in step with device
 * replies. The activity registers with DeviceManager for device-ready and data callbacks, decodes
 * replies through ResponseParser and posts the outcome to its handler as a message code, with the
 * DeviceInfo in msg.obj. Tapping a row opens ModifyDeviceActivity for that position, and RESULT_OK
 * from it refreshes the adapter. A network-state receiver and the device listener are added in
 * onCreate and removed in onDestroy.
 */
package com.renrirel.wifioutlet.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirel.device.DeviceInfo;
import com.renrirel.iot.BaseActivity;
import com.renrirel.service.DataListener;
import com.renrirel.service.DeviceListener;
import com.renrirel.service.DeviceManager;
import com.renrirel.util.PrefKeys;
import com.renrirel.wifioutlet.R;
import com.renrirel.wifioutlet.WifiOutletApplication;
import com.renrirel.wifioutlet.adapter.DeviceAdapter;
import com.renrirel.wifioutlet.protocol.CommandSender;
import com.renrirel.wifioutlet.protocol.ResponseParser;
import com.renrirel.wifioutlet.widget.RefreshListView;

/**
 * Device UI.
 */
public class DeviceActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, DeviceListener, DataListener
{
	final private int MSG_REFRESH_DONE = 1;
	final private int MSG_SHOW_STATE = 2;
	final private int MSG_SWITCHED = 3;
	final private int MSG_DEVICE_READY = 4;
	final private int MSG_WRONG_PASSWORD = 5;

	DeviceAdapter deviceAdapter = null;
	RefreshListView deviceListView = null;

	private DeviceStateReceiver stateReceiver = null;
	private Button addButton = null;

	Handler handler = new DeviceHandler(this);

	/**
	 * 将所有设备标记为离线，并刷新列表中可见的条目
	 */
	final void markAllOffline()
	{
		// Clears all three connection flags on every device DeviceManager holds, then patches only
		// the rows now on screen.
		for (DeviceInfo deviceInfo : DeviceManager.getInstance().getDevices())
		{
			deviceInfo.online = false;
			deviceInfo.udp = false;
			deviceInfo.connected = false;
		}

		// 第0项为列表头
		for (int childIndex = deviceListView.getFirstVisiblePosition() == 0 ? 1 : 0; childIndex < deviceListView.getChildCount(); childIndex++)
		{
			RelativeLayout labelLayout = (RelativeLayout) deviceListView.getChildAt(childIndex);
			if (labelLayout != null)
			{
				ImageButton outletLock = (ImageButton) labelLayout.findViewById(R.id.lock_iv);
				TextView outletState = (TextView) labelLayout.findViewById(R.id.outletState_tv);
				if (outletLock != null && outletState != null)
				{
					outletState.setText(R.string.offline);
					outletState.setTextColor(Color.GRAY);
					outletLock.setBackgroundResource(R.drawable.icon_device_switch_offline);
				}
			}
		}
	}

	@Override
	public final void onDeviceReady(DeviceInfo deviceInfo)
	{
		// Only posts MSG_DEVICE_READY, so view work for the device happens when the handler runs,
		// not on the calling thread.
		Message message = new Message();
		message.what = MSG_DEVICE_READY;
		message.obj = deviceInfo;
		handler.sendMessage(message);
	}

	/**
	 * The result code comes from parseResponse: 0 decodes by the device's replyCode, which is
	 * read after parsing; 5 (a wrong password) posts MSG_WRONG_PASSWORD.
	 */
	@Override
	public final void onDataReceived(DeviceInfo deviceInfo, byte[] buffer)
	{
		ResponseParser parser = ResponseParser.getInstance();
		int resultCode = parser.parseResponse(deviceInfo, buffer);
		if (resultCode == 0)
		{
			// With a zero result the buffer must hold at least 12 bytes, as byte 11 is read before
			// the reply code is checked; each case acts only when it is zero.
			byte resultState = buffer[11];
			switch (deviceInfo.replyCode)
			{
			case 272:
				// 时间同步
				break;
			case 128:
				// 设备广播信息
				if (resultState == 0x00)
				{
					// Reply 128 carries the switch state in byte 21, while 1024 and 1025 use byte
					// 12; 0x55 sets open and any other value clears it.
					if (buffer[21] == 0x55)
					{
						deviceInfo.open = true;
					} else
					{
						deviceInfo.open = false;
					}
					Message msg1 = new Message();
					// The message code depends only on the case (128 and 1025 post MSG_SHOW_STATE,
					// 1024 posts MSG_SWITCHED), not on the open value.
					msg1.what = MSG_SHOW_STATE;
					msg1.obj = deviceInfo;
					handler.sendMessage(msg1);
				}
				break;
			case 1024:
				if (resultState == 0x00)
				{
					if (buffer[12] == 0x55)
					{
						deviceInfo.open = true;
					} else
					{
						deviceInfo.open = false;
					}
					Message msg = new Message();
					msg.what = MSG_SWITCHED;
					msg.obj = deviceInfo;
					handler.sendMessage(msg);
				}
				break;
			case 1025:
				if (resultState == 0x00)
				{
					if (buffer[12] == 0x55)
					{
						deviceInfo.open = true;
					} else
					{
						deviceInfo.open = false;
					}
					Message msg = new Message();
					msg.what = MSG_SHOW_STATE;
					msg.obj = deviceInfo;
					handler.sendMessage(msg);
				}
				break;
			default:
				break;
			}
		} else if (resultCode == 5)
		{
			// Only result code 5 is reported; other non-zero codes post nothing.
			handler.sendEmptyMessage(MSG_WRONG_PASSWORD);
		}
	}

	public final void markOnline(DeviceInfo deviceInfo)
	{
		// The row is the device's list index plus one for the header, minus the first visible
		// position: index 4 with first visible 3 gives child 2; getChildAt returns null for
		// off-screen rows, and the check below skips them.
		int labelIndex = DeviceManager.getInstance().getDevices().indexOf(deviceInfo);
		if (labelIndex >= 0)
		{
			// 第0项为列表头
			RelativeLayout labelLayout = (RelativeLayout) deviceListView.getChildAt(labelIndex + 1 - deviceListView.getFirstVisiblePosition());
			if (labelLayout != null)
			{
				ImageButton outletLock = (ImageButton) labelLayout.findViewById(R.id.lock_iv);
				TextView outletState = (TextView) labelLayout.findViewById(R.id.outletState_tv);
				if (outletLock != null && outletState != null)
				{
					outletState.setText(R.string.online);
					outletState.setTextColor(Color.BLUE);
						
					// The open flag from the last reply picks the switch drawable; the online text
					// and blue colour are set either way.
					if (deviceInfo.open)
					{
						outletLock.setBackgroundResource(R.drawable.adapter_device_switch_selector);
					} else
					{
						outletLock.setBackgroundResource(R.drawable.selector_switch_close_selector);
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK, which ModifyDeviceActivity sets after a rename or delete, refreshes the
		// list; the request code is not checked.
		switch (resultCode)
		{
		case RESULT_OK:
			deviceAdapter.notifyDataSetChanged();
			break;
		case RESULT_CANCELED:
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.add_device_btn:
			startActivity(new Intent(DeviceActivity.this,
					SmartConfigActivity.class));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WifiOutletApplication.getInstance().registerActivity(this);

		setContentView(R.layout.device_activity_layout);

		addButton = (Button) findViewById(R.id.add_device_btn);
		addButton.setOnClickListener(this);

		/*
		 * Set device list.
		 */
		deviceAdapter = new DeviceAdapter(this);
		deviceListView = (RefreshListView) findViewById(R.id.refreshable_listview);
		deviceListView.setAdapter(deviceAdapter);
		deviceListView.setOnItemClickListener(this);
		deviceListView.setOnRefreshListener(new DeviceRefreshListener(this));

		stateReceiver = new DeviceStateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(PrefKeys.ACTION_NO_NETWORK);
		filter.addAction(PrefKeys.ACTION_HAVE_NETWORK);
		registerReceiver(stateReceiver, filter);

		CommandSender.getInstance().sendTimeSync(this);

		DeviceManager.getInstance();
		// The getInstance result is discarded; registration goes through the static addListener
		// and is undone by removeListener in onDestroy.
		DeviceManager.addListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(stateReceiver);
		DeviceManager.removeListener(this);
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position,
			long id)
	{
		if (position >= 0)
		{
			Intent intent = new Intent();
			intent.setClass(DeviceActivity.this, ModifyDeviceActivity.class);
			// The list position goes out as "position", which ModifyDeviceActivity uses directly
			// as an index into DeviceManager's device list.
			intent.putExtra("position", position);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onResume()
	{

		// Refreshing on each resume picks up changes made while another screen was in front.
		deviceAdapter.notifyDataSetChanged();

		super.onResume();
	}

}
