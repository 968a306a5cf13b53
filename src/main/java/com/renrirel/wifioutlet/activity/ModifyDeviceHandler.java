/*
 * Shows the results of remote operations on the modify-device screen. Codes 1 to 3 each show a
 * short toast: remote failure, update failure or update success. Code 4 writes the fields of an
 * OutletInfo into the test text view, and unknown codes are ignored.
 */
package com.renrirel.wifioutlet.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirel.wifioutlet.R;
import com.renrirel.wifioutlet.bean.OutletInfo;
import com.renrirel.wifioutlet.protocol.ToastUtil;

final class ModifyDeviceHandler extends Handler {

    final ModifyDeviceActivity activity;

    ModifyDeviceHandler(ModifyDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                ToastUtil.showToastWithDuration(activity, R.string.pwd_remote_failed, Toast.LENGTH_SHORT);
                return;
            case 2:
                ToastUtil.showToastWithDuration(activity, R.string.pwd_remote_update_failed, Toast.LENGTH_SHORT);
                break;
            case 3:
                ToastUtil.showToastWithDuration(activity, R.string.pwd_remote_update_success, Toast.LENGTH_SHORT);
                return;
            case 4:
                // Code 4 requires msg.obj to be an OutletInfo, or the cast throws; the text is
                // built by string concatenation, so a null field prints as "null".
                OutletInfo outletInfo = (OutletInfo) msg.obj;
                ((TextView) activity.findViewById(R.id.test_tv)).setText(
                        "设备IP=" + outletInfo.ssid + ", mac=" + outletInfo.key + ", DNS数=" + outletInfo.encryption +
                                ", 模块在线=" + outletInfo.channel + ", 服务器地址1=" + outletInfo.mac + ", 服务器地址2=" + outletInfo.ip +
                                ", 模块登陆服务器地址=" + outletInfo.uuid + ", 服务器重启次数" + outletInfo.rssi
                );
                break;
            default:
                break;
        }
    }
}
