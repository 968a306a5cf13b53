/*
 * Adapter over DeviceManager's device list that shows only each device's name. The list reference
 * is taken once in the constructor, and count and items come from it. getView inflates a fresh row
 * on every call, ignoring convertView; it hides the lock button and state text and disables the
 * arrow.
 */
package com.renrirel.wifioutlet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirel.device.DeviceInfo;
import com.renrirel.service.DeviceManager;
import com.renrirel.wifioutlet.R;

import java.util.ArrayList;

public final class DeviceListAdapter extends BaseAdapter
{
	private LayoutInflater inflater = null;
	
	/**
	 * outlet list display on interface
	 */
	private ArrayList<DeviceInfo> outlets = new ArrayList<DeviceInfo>();
	
	
	/**
	 * Construction method
	 * @param context context
	 */
	public DeviceListAdapter(Context context)
	{
		outlets = DeviceManager.getInstance().getDevices();
		inflater = LayoutInflater.from(context);
	}
	

	@Override
	public int getCount()
	{
		return outlets.size();
	}

	@Override
	public Object getItem(int position)
	{
		return outlets.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position itself, so an item's id changes when an earlier item is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{		
		View view = inflater.inflate(R.layout.adapter_device_view, null);
		TextView deviceName = (TextView) view.findViewById(R.id.outletName_tv);
		ImageButton lockBtn = (ImageButton) view.findViewById(R.id.lock_iv);
		TextView stateText = (TextView) view.findViewById(R.id.outletState_tv);
		ImageView arrowView = (ImageView) view.findViewById(R.id.arrow_iv); 
		
		arrowView.setEnabled(false);
		DeviceInfo bean = outlets.get(position);
		
		lockBtn.setVisibility(View.GONE);
		stateText.setVisibility(View.GONE);
						
		deviceName.setText(bean.name);
		return view;
	}
}
