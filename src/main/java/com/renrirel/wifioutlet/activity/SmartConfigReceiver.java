/*
 * Listens for the app's network-available and network-lost broadcasts and, on either one, has the
 * activity refill its Wi-Fi information. Any other action delivered here is ignored.
 */
package com.renrirel.wifioutlet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrirel.util.PrefKeys;

final class SmartConfigReceiver extends BroadcastReceiver {
	final SmartConfigActivity activity;

	SmartConfigReceiver(SmartConfigActivity activity) {
		super();

		this.activity = activity;
	}
	
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		if (PrefKeys.ACTION_HAVE_NETWORK.equals(action)
				|| PrefKeys.ACTION_NO_NETWORK.equals(action)) {		
			
			activity.fillWifiInfo();
		}
	}
}
