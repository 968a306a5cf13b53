/*
 * Edits one device taken by the "position" extra from DeviceManager's list. Rename and delete
 * change the shared list object and DeviceDatabase, then finish with RESULT_OK; the test button
 * and password popup send commands through CommandSender with this activity as listener.
 * onDataReceived decodes password-change (266) and test (496) replies and posts a message code to
 * the handler. The password confirmed by the device is kept in PreferenceStore under its MAC
 * address and reloaded from there when a change fails.
 */
package com.renrirel.wifioutlet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.renrirel.device.DeviceInfo;
import com.renrirel.device.PacketFrame;
import com.renrirel.iot.BaseActivity;
import com.renrirel.service.DataListener;
import com.renrirel.service.DeviceManager;
import com.renrirel.util.ByteCodec;
import com.renrirel.util.NetworkUtil;
import com.renrirel.wifioutlet.R;
import com.renrirel.wifioutlet.bean.OutletInfo;
import com.renrirel.wifioutlet.db.DeviceDatabase;
import com.renrirel.wifioutlet.protocol.CommandSender;
import com.renrirel.wifioutlet.protocol.PacketUtil;
import com.renrirel.wifioutlet.protocol.PopupHelper;
import com.renrirel.wifioutlet.protocol.PreferenceStore;
import com.renrirel.wifioutlet.protocol.ResponseParser;
import com.renrirel.wifioutlet.protocol.ToastUtil;

public class ModifyDeviceActivity extends BaseActivity implements
		View.OnClickListener, DataListener
{
	private DeviceInfo device = null;
	/**
	 * Stays -1 until onCreate reads the extra; deleteDevice acts only when it is not negative.
	 */
	private int position = -1;
	private EditText nameEdit = null;

	private PopupWindow pwdPopup = null;
	LinearLayout pwdView = null;

	final private int MSG_WRONG_PASSWORD = 1;
	final private int MSG_PWD_FAIL = 2;
	final private int MSG_PWD_OK = 3;
	final private int MSG_TEST_RESULT = 4;

	Handler handler = new ModifyDeviceHandler(this);

	public void back(View view)
	{
		finish();
	}

	/**
	 * delete device
	 * 
	 * @param view
	 *            view
	 */
	public void deleteDevice(View view)
	{
		if (position >= 0)
		{
			DeviceManager.getInstance().getDevices().remove(device);
			
			DeviceDatabase db = DeviceDatabase.getInstance(this);
			db.deleteDevice(device);

			Intent intent = new Intent();
			// Returned as "bean_position", though DeviceActivity's onActivityResult reads only the
			// result code.
			intent.putExtra("bean_position", position);
			ModifyDeviceActivity.this.setResult(RESULT_OK, intent);

			finish();
		}
	}

	/**
	 * Handler after change name button clicked.
	 * 
	 * @param view
	 *            View
	 */
	public void modifyOutlet(View view)
	{
		// Trimmed first, so a name of spaces only counts as empty and is refused with a toast
		// while the screen stays open.
		String name = nameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name))
		{
			Toast.makeText(this, R.string.toast_device_name_not_null,
					Toast.LENGTH_SHORT).show();
		} else
		{
			// device is the element held in DeviceManager's list, so the new name shows there once
			// the caller refreshes on RESULT_OK.
			device.name = name;
			DeviceDatabase db = DeviceDatabase.getInstance(this);
			db.updateDevice(device);

			setResult(RESULT_OK);

			finish();
		}
	}

	/**
	 * Handler after modify password button clicked..
	 * 
	 * @param view view
	 */
	public void modifyPwd(View view)
	{
		if (NetworkUtil.getNetworkType() == -1)
		{
			ToastUtil.showToastWithDuration(this, R.string.net_not_connect, Toast.LENGTH_LONG);
		} else
		{
			// The popup and its close and confirm listeners are built once and reused; the
			// old-password field is refilled from CommandSender on every opening, overwriting
			// earlier edits.
			if (pwdPopup == null)
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				pwdView = (LinearLayout) inflater.inflate(R.layout.modify_device_pwd_view, null);
				pwdPopup = new PopupWindow(pwdView, LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				pwdPopup.setFocusable(true);
				PopupHelper
						.setupPopup(
								pwdPopup,
								getResources().getDrawable(
										R.drawable.icon_black_bg));

				ImageView closeView = (ImageView) pwdView.findViewById(R.id.close_iv);
				Button sureButton = (Button) pwdView.findViewById(R.id.sure_btn);

				closeView.setOnClickListener(this);
				sureButton.setOnClickListener(this);
			}

			EditText oldPwdEdit = (EditText) pwdView.findViewById(R.id.old_et);

			String password = CommandSender.getInstance().getPassword(device);
			oldPwdEdit.setText(password);

			pwdPopup.showAtLocation(pwdView, Gravity.CENTER, 0, 0);
			pwdPopup.setOnDismissListener(new ModifyDismissListener(this));
		}
	}

	@Override
	public void onBackPressed()
	{
		if (pwdPopup != null && pwdPopup.isShowing())
		{
			pwdPopup.dismiss();
		}

		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.test_btn:
			if (NetworkUtil.getNetworkType() == -1)
			{
				ToastUtil.showToastWithDuration(this, R.string.net_not_connect,
						Toast.LENGTH_LONG);
			} else
			{
				CommandSender.getInstance().sendTest(
						device, this);
			}
			break;
		case R.id.close_iv:
			pwdPopup.dismiss();
			break;
		case R.id.sure_btn:
			EditText oldPwdEdit = (EditText) pwdView.findViewById(R.id.old_et);
			EditText newPwdEdit1 = (EditText) pwdView.findViewById(R.id.new_et1);
			EditText newPwdEdit2 = (EditText) pwdView.findViewById(R.id.new_et2);

			String oldPwd = oldPwdEdit.getText().toString();
			String newPwd1 = newPwdEdit1.getText().toString();
			String newPwd2 = newPwdEdit2.getText().toString();

			// Checks stop at the first failure: old password, first new, second new, then whether
			// the two new entries match.
			if (oldPwd.length() == 0)
			{
				ToastUtil.showToastWithDuration(this, R.string.pwd_old_input, Toast.LENGTH_SHORT);
			} else if (newPwd1.length() == 0)
			{
				ToastUtil.showToastWithDuration(this, R.string.pwd_new1_input, Toast.LENGTH_SHORT);
			} else if (newPwd2.length() == 0)
			{
				ToastUtil.showToastWithDuration(this, R.string.pwd_new2_input, Toast.LENGTH_SHORT);
			} else if (!newPwd1.equals(newPwd2))
			{
				ToastUtil.showToastWithDuration(this, R.string.pwd_twice_is_not_same, Toast.LENGTH_SHORT);
			} else
			{
				// The typed old password replaces the device's before sending; a failed change
				// (code 5 on reply 266) reloads it from PreferenceStore.
				device.password = oldPwd;
				CommandSender.getInstance().sendWifiConfig(device,
						oldPwd, newPwd1, this);
				pwdPopup.dismiss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void onDataReceived(DeviceInfo deviceInfo, byte[] buffer)
	{
		ResponseParser parser = ResponseParser.getInstance();
		int resultCode = parser.parseResponse(deviceInfo, buffer);
		if (resultCode == 0)
		{
			byte resultState = buffer[11];
			if (deviceInfo.replyCode == 266)
			{
				// 修改密码的应答，密码以0结尾
				if (resultState == 0x00)
				{
					// The new password is in bytes 12 to 19 and ends at the first zero byte:
					// 'a','b','c',0 gives validBytesNum 3 and "abc"; with no zero all 8 bytes are
					// kept, decoded in the platform default charset.
					byte[] pwdBytes =
					{ buffer[12], buffer[13], buffer[14], buffer[15],
							buffer[16], buffer[17], buffer[18], buffer[19] };
					int length = pwdBytes.length;
					int validBytesNum = 0;
					for (int byteIndex = 0; byteIndex < length; ++byteIndex)
					{
						if (pwdBytes[byteIndex] == 0)
						{
							break;
						} else
						{
							validBytesNum++;
						}
					}
					byte[] trimmedBytes = new byte[validBytesNum];
					System.arraycopy(pwdBytes, 0, trimmedBytes, 0,
							validBytesNum);
					String pwdString = new String(trimmedBytes);
					deviceInfo.password = pwdString;
					PreferenceStore.getInstance().storeString(deviceInfo.macAddress, pwdString);
					handler.sendEmptyMessage(MSG_PWD_OK);
					return;
				}
				// A non-zero state posts no message.
			} else if (deviceInfo.replyCode == 496)
			{
				// For reply 496 byte 11 is the first MAC byte, not a state, and is not checked;
				// the fields are MAC 11-16, encryption 17, channel 18, IP 19-22, subnet 23-26,
				// gateway 27-30 and RSSI 31, so the buffer needs at least 32 bytes.
				byte[] macBytes =
				{ buffer[11], buffer[12], buffer[13], buffer[14],
						buffer[15], buffer[16] };
				String mac = PacketUtil.toHexString(macBytes);
				byte encryption = buffer[17];
				byte channel = buffer[18];
				byte[] ipBytes =
				{ buffer[19], buffer[20], buffer[21], buffer[22] };
				String ip = ByteCodec.ipToString(ipBytes);
				ipBytes = new byte[]
				{ buffer[23], buffer[24], buffer[25], buffer[26] };
				String subnet = ByteCodec.ipToString(ipBytes);
				ipBytes = new byte[]
				{ buffer[27], buffer[28], buffer[29], buffer[30] };
				String gateway = ByteCodec.ipToString(ipBytes);
				byte rssi = buffer[31];
				OutletInfo outletInfo = new OutletInfo(deviceInfo.ip, mac,
						encryption, channel, ip, subnet, gateway, rssi);

				Message msg = new Message();
				msg.what = MSG_TEST_RESULT;
				msg.obj = outletInfo;
				handler.sendMessage(msg);
			}
		} else if (resultCode == 5)
		{
			PacketFrame packet = new PacketFrame();
			packet.parse(buffer);

			// With result code 5, reply code 266 posts MSG_PWD_FAIL and restores the saved password;
			// any other reply code posts MSG_WRONG_PASSWORD.
			if (deviceInfo.replyCode == 266)
			{
				handler.sendEmptyMessage(MSG_PWD_FAIL);

				deviceInfo.password = PreferenceStore.getInstance().loadPassword(deviceInfo.macAddress);
			} else
			{
				handler.sendEmptyMessage(MSG_WRONG_PASSWORD);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_device_activity_layout);

		Intent intent = getIntent();
		if (intent != null)
		{
			nameEdit = (EditText) findViewById(R.id.deviceName_et);
			// Defaults to 0 when the extra is missing, opening the first device; an index past the
			// list end throws from get.
			position = intent.getIntExtra("position", 0);
			device = DeviceManager.getInstance().getDevices().get(position);
			nameEdit.setText(device.name);
		}

		Button button = (Button) findViewById(R.id.test_btn);
		// The test button is wired only for devices marked udp and hidden for others, so onClick
		// gets test_btn only for udp devices.
		if (device.udp)
		{
			button.setOnClickListener(this);
		} else
		{
			button.setVisibility(View.GONE);
		}
	}
}
