/*
 * Lists DeviceManager's devices with name, online state and a switch image, and throttles switch
 * taps. Each row layout carries its DeviceViewHolder as tag. DeviceClickListener disables the row,
 * sends a toggle and posts a delayed message whose what is the row position. DeviceHandler then
 * calls releaseHolder to re-enable that row. holders maps each position to the holder currently
 * showing it.
 */
package com.renrirel.wifioutlet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrirel.device.DeviceInfo;
import com.renrirel.service.DeviceManager;
import com.renrirel.wifioutlet.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 设备列表信息的展现 Adapter
 * 
 */
public final class DeviceAdapter extends BaseAdapter {
    /**
     * Replaced in the constructor by DeviceManager's list; getDevices returns this same reference.
     */
    ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
    Context context = null;
	private LayoutInflater inflater = null;
	private DeviceClickListener clickListener = new DeviceClickListener(this);
	/** Device 部位与View的对应关系表 */
    HashMap<Integer, DeviceViewHolder> holders = new HashMap<Integer, DeviceViewHolder>();
	/** Device 开关时连续发送的最高频率控制 */
    Handler handler = new DeviceHandler(this);

	public DeviceAdapter(Context context) {
		this.context = context;
		devices = DeviceManager.getInstance().getDevices();
		inflater = LayoutInflater.from(this.context);
	}

	/**
	 * 取消该位置的延时消息并恢复其开关可点击
	 */
	public final DeviceViewHolder releaseHolder(int id) {
		handler.removeMessages(id);
		DeviceViewHolder vh = holders.get(id);
		if (vh != null)
			vh.layout.setEnabled(true);//开关设置为可用
		return vh;
	}

	public final ArrayList<DeviceInfo> getDevices() {
		return devices;
	}

	@Override
	public final int getCount() {
		return devices.size();
	}

	@Override
	public final Object getItem(int p) {
		return devices.get(p);
	}

	@Override
	public final long getItemId(int p) {
		return p;
	}

	@Override
	public final View getView(int p, View v, ViewGroup parent) {
		DeviceViewHolder holder;

		if (v == null) {//如果为null则New一个Holder
			holder = new DeviceViewHolder(this);
			v = inflater.inflate(R.layout.adapter_device_view, null);
			holder.nameView = (TextView) v.findViewById(R.id.outletName_tv);
			holder.switchButton = (ImageButton) v.findViewById(R.id.lock_iv);
			// The button ignores clicks, so taps reach the layout, which owns the listener.
			holder.switchButton.setClickable(false);
			holder.layout = (LinearLayout) v.findViewById(R.id.layout);
			holder.stateView = (TextView) v.findViewById(R.id.outletState_tv);
			holder.arrowView = (ImageView) v.findViewById(R.id.arrow_iv);

			v.setTag(holder);
			holder.layout.setOnClickListener(clickListener);
		} else {
			holder = (DeviceViewHolder) v.getTag();
		}

		holder.arrowView.setVisibility(View.GONE);
		holder.position = p;
		// Reset on each bind because a recycled row may still point at an old position or stay
		// disabled from a pending toggle.
		holder.layout.setTag(holder);
		holder.layout.setEnabled(true);

		DeviceInfo d = devices.get(p);
        // Offline devices show the offline icon whatever their open flag is.
        if (d.online) {
            holder.stateView.setText(R.string.online);
            holder.stateView.setTextColor(Color.BLUE);
            if (d.open) {
                holder.switchButton.setBackgroundResource(R.drawable.adapter_device_switch_selector);
            }
			else {
                holder.switchButton.setBackgroundResource(R.drawable.selector_switch_close_selector);
            }
		} else {
            holder.stateView.setText(R.string.offline);
            holder.stateView.setTextColor(Color.GRAY);
            holder.switchButton.setBackgroundResource(R.drawable.icon_device_switch_offline);
        }

        holder.nameView.setText(d.name);
		// Overwrites this position's entry with the holder now showing it.
		holders.put(p, holder);
		return v;
	}
}
