/*
 * Runs device-list UI updates on the handler's thread, chosen by message code. Code 1 ends the
 * pull-to-refresh. Code 2 marks a device online, and code 3 redraws a device's switch. Code 4
 * marks a device online and may query it, and code 5 shows a remote-failure toast. Code 1 is also
 * the delayed refresh timeout that DeviceRefreshListener posts after 2.5 s.
 */
package com.renrirel.wifioutlet.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renrirel.device.DeviceInfo;
import com.renrirel.wifioutlet.R;
import com.renrirel.wifioutlet.adapter.DeviceViewHolder;
import com.renrirel.wifioutlet.protocol.CommandSender;
import com.renrirel.wifioutlet.protocol.ToastUtil;

final class DeviceHandler extends Handler {

    final DeviceActivity activity;

    DeviceHandler(DeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.handler.removeMessages(1);// 清除下拉刷新的超时消息
                activity.deviceListView.finishRefreshing();
                return;
            case 2:
                activity.markOnline((DeviceInfo) msg.obj);
                return;
            case 3: {
                DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
                // The holder is found by the device's equals-based index in the adapter's list, so
                // msg.obj must match an element of that list.
                int position = activity.deviceAdapter.getDevices().indexOf(deviceInfo);
                DeviceViewHolder holder = activity.deviceAdapter.releaseHolder(position);
                // An open device gets the open switch selector; any other state gets the closed
                // one.
                if (deviceInfo.open) {
                    holder.switchButton.setBackgroundResource(R.drawable.adapter_device_switch_selector);
                } else {
                    holder.switchButton.setBackgroundResource(R.drawable.selector_switch_close_selector);
                }
                return;
            }
            case 4: {
                DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
                activity.markOnline(deviceInfo);
                // The query is sent only when the device is still in the adapter's list and has
                // p2p set; other devices are only marked online.
                if (activity.deviceAdapter.getDevices().contains(deviceInfo) && deviceInfo.p2p) {
                    CommandSender.getInstance().sendQuery(deviceInfo, activity);
                }
                return;
            }
            case 5:
                ToastUtil.showToastWithDuration(activity, R.string.pwd_remote_failed, Toast.LENGTH_SHORT);
                return;
            default:
                return;
        }
    }
}
