/*
 * Adds devices in two modes. Searching broadcasts a discovery on Wi-Fi and posts a search-timeout
 * message after 3 s; setup sends the SSID and password through DeviceManager's smart config while
 * a countdown popup runs. DeviceManager calls onDeviceReady for each reported device. A new device
 * whose replyCode fits the active mode is added to CommandSender and foundDevices, followed by a
 * debounced device-found message. onSearchFinished and onSetupFinished close each mode by clearing
 * its flag, which stops new devices being accepted.
 */
package com.renrirel.wifioutlet.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrirel.device.DeviceInfo;
import com.renrirel.iot.BaseActivity;
import com.renrirel.sc.SmartConnection;
import com.renrirel.service.DeviceListener;
import com.renrirel.service.DeviceManager;
import com.renrirel.util.NetworkUtil;
import com.renrirel.util.PrefKeys;
import com.renrirel.wifioutlet.R;
import com.renrirel.wifioutlet.protocol.CommandSender;
import com.renrirel.wifioutlet.protocol.PopupHelper;
import com.renrirel.wifioutlet.protocol.PreferenceStore;
import com.renrirel.wifioutlet.protocol.ToastUtil;
import com.renrirel.wifioutlet.widget.RoundProgressBar;

import java.util.HashMap;

/**
 * 添加设备界面
 */
public class SmartConfigActivity extends BaseActivity implements DeviceListener {
	private static String TAG = "SmartConfigActivity";
	
	private Context context = null;
	private LayoutInflater inflater = null;
	
	PopupWindow progressPopup = null;
	PopupWindow searchPopup = null;

	private TextView ssidView = null;
	private EditText pwdEdit = null;
	RoundProgressBar progressBar = null;
	/**
	 * Seconds left in the setup countdown; reset to initialCountdown (30) each time a hidden
	 * progress popup is shown again.
	 */
	int countdown = 30;
	private final int initialCountdown = 30;
	private View progressView = null, searchView = null;
	TextView percentView = null;
	/**
	 * Message codes posted to SmartConfigHandler: setup start, search timeout and device found.
	 */
	private final int msgSetupStart = 1, msgSearchTimeout = 2, msgDeviceFound = 3;
	ImageView searchIcon = null;
	private PopupWindow guidePopup = null;

	/**
	 * Gate onDeviceReady: a new device is accepted only while the flag of its mode is set.
	 */
	boolean searching = false, settingUp = false;
	
	private SmartConfigReceiver stateReceiver = null;
	
	/**
	 * Devices accepted in the current search or setup, keyed by MAC address; cleared when each
	 * mode starts, and a repeated MAC replaces the earlier entry.
	 */
	HashMap foundDevices = new HashMap(); 
	
	final Handler handler = new SmartConfigHandler(this); 
	
	/**
	 * Shows the current Wi-Fi SSID and the password stored under that SSID by setupSocket; with no
	 * SSID both fields are emptied.
	 */
	final void fillWifiInfo() {
		String ssid = NetworkUtil.getWifiSsid();
		if(ssid != null) {
			ssidView.setText(ssid);
			//读取以前保存的密码
			pwdEdit.setText(PreferenceStore.getInstance().loadString(ssid));
		}
		else {
			ssidView.setText("");
			pwdEdit.setText("");
		}
	}

	@Override
	public final void onDeviceReady(DeviceInfo deviceInfo) {
		// Reports whose udpPort is not 1 return at once.
		if(deviceInfo.udpPort != 1) return;
		CommandSender sender = CommandSender.getInstance();
		// A device the sender already held is updated and not re-added. A new one is added only if
		// replyCode matches the active mode: 1 while searching, 2 while setting up.
		boolean known = sender.updateIfKnown(deviceInfo);
		if(!known && ((searching && deviceInfo.replyCode == 1) || (settingUp && deviceInfo.replyCode == 2))) {
			CommandSender.getInstance().addDevice(deviceInfo);
			foundDevices.put(deviceInfo.macAddress, deviceInfo);
			// Removing and reposting makes msgDeviceFound fire once, 1 s after the last device of
			// a burst: devices at 0 s and 0.6 s yield one message at 1.6 s.
			handler.removeMessages(msgDeviceFound);
			handler.sendEmptyMessageDelayed(msgDeviceFound, 1000);
		}
	}
	
	/**
	 * 搜索结束，不再接受搜索到的设备
	 */
	final void onSearchFinished() {
		searching = false;
	}

	/**
	 * 一键配置结束，不再接受新配置的设备
	 */
	final void onSetupFinished() {
		settingUp = false;
	}

	public void back(View view) {
		finish();
	}
	
	/**
	 * Dismissing the search or progress popup also runs its dismiss listener.
	 */
	public void closePopup(View view) {
		PopupHelper.dismissSafely(guidePopup);
		PopupHelper.dismissSafely(searchPopup);
		PopupHelper.dismissSafely(progressPopup);
	}

	public void onChange(View view) {
		CheckBox checkBox = (CheckBox) view;
		// Checked shows the password as plain text; unchecked masks it.
		pwdEdit.setTransformationMethod(checkBox.isChecked() ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartconfig_activity_layout);
		
		context = this;
		inflater = LayoutInflater.from(this);
		
		ssidView = (TextView) findViewById(R.id.ssid);
		pwdEdit = (EditText) findViewById(R.id.pwd);
		pwdEdit.requestFocus();
		
		//加载配网信息
		fillWifiInfo();
		
		stateReceiver = new SmartConfigReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(PrefKeys.ACTION_HAVE_NETWORK);
		filter.addAction(PrefKeys.ACTION_NO_NETWORK);
		registerReceiver(stateReceiver, filter);
		DeviceManager.getInstance().addListener(this);
	}

	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate is unregistered first. Each popup is dismissed only
		// if it exists and is showing, and listener removal sits outside the try, so it runs even
		// if those calls throw.
		unregisterReceiver(stateReceiver);
		try {
			if (guidePopup != null && guidePopup.isShowing()) guidePopup.dismiss();
			if (searchPopup != null && searchPopup.isShowing()) searchPopup.dismiss();
			if (progressPopup != null && progressPopup.isShowing()) progressPopup.dismiss();
			SmartConnection.getInstance().StopSmartConnection();
		} catch (Exception e) {
			e.getMessage();
		}
		DeviceManager.getInstance().removeListener(this);
		super.onDestroy();
	}

	public void searchSockets(View view) {
		// foundDevices is cleared even when the network checks below fail.
		foundDevices.clear();
		// getNetworkType returns -1 with no network; any value other than 1 gets the not-Wi-Fi
		// toast.
		if (NetworkUtil.getNetworkType() == -1) {
			ToastUtil.showToastWithDuration(this, R.string.net_not_connect, Toast.LENGTH_LONG);
		}
		else if (NetworkUtil.getNetworkType() != 1) {
			ToastUtil.showToast(context, R.string.not_wifi);
		}	
		else {
			// The popup and its view are built once and reused; later searches restart the
			// rotation and reshow it only if hidden.
			if (searchPopup == null) {
				searchView = inflater.inflate(R.layout.smartconfig_find_popup_view, null);
				searchIcon = (ImageView) searchView.findViewById(R.id.find_iv);
				
				//开启搜索动画
				Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.find_rotate);
				searchIcon.setAnimation(rotateAnimation);
				searchPopup = new PopupWindow(searchView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				PopupHelper.setupPopup(searchPopup, getResources().getDrawable(R.drawable.icon_black_bg));
				searchPopup.showAtLocation(searchView, Gravity.CENTER, 0, 0);
				searchPopup.setOnDismissListener(new SmartConfigDismissListener(this));
			}
			else if (!searchPopup.isShowing()) {
				Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.find_rotate);
				searchIcon.setAnimation(rotateAnimation);
				searchPopup.showAtLocation(searchView, Gravity.CENTER, 0, 0);
			}
			// Set before the broadcast, so replies to it are accepted; the timeout message follows
			// 3 s later.
			searching = true;
			handler.sendEmptyMessageDelayed(msgSearchTimeout, 3000);
			DeviceManager.getInstance().startBroadcast();
		}
	}

	public void setupSocket(View view) {
		if (NetworkUtil.getNetworkType() == -1) {
			ToastUtil.showToastWithDuration(this, R.string.net_not_connect, Toast.LENGTH_LONG);
		}
		else if (!NetworkUtil.isWifiConnected()) {
			ToastUtil.showToast(context, R.string.settingNotWifi);
		} else {
			foundDevices.clear();
			String ssid = NetworkUtil.getWifiSsid();
			String pwd = pwdEdit.getText().toString();
			// Set before smart config starts, so devices reporting replyCode 2 are accepted.
			settingUp = true;
			handler.sendEmptyMessage(msgSetupStart);
			if (progressPopup == null) {
				progressView = inflater.inflate(R.layout.smartconfig_progress_popup_view, null);
				ImageView progressBg = (ImageView) progressView.findViewById(R.id.progressBg_iv);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBg.getLayoutParams();
				int[] size = CommandSender.getInstance().getScreenSize(this);
				// Sizes scale with size[1] by integer division: for size[1]=1920 the background is
				// 1920*274/1136 = 463, the ring 463 - 1920*50/1136 = 463 - 84 = 379, and the
				// stroke 1920*31/1136 = 52.
				params.width = params.height = size[1] * 274 / 1136;
				progressBg.setLayoutParams(params);

				progressBar = (RoundProgressBar) progressView.findViewById(R.id.configProgress);
				params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
				params.width = params.height = size[1] * 274 / 1136 - size[1] * 25 * 2 / 1136;
				progressBar.setCompactMax();
				progressBar.setStrokeWidth(size[1] * 31 / 1136);
				progressBar.setLayoutParams(params);
				progressBar.resetSecondaryProgress();
				progressBar.setProgress(initialCountdown);
				percentView = (TextView) progressView.findViewById(R.id.persent_tv);
				percentView.setText(initialCountdown + "s"); 
				progressPopup = new PopupWindow(progressView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				PopupHelper.setupPopup(progressPopup, getResources().getDrawable(R.drawable.icon_black_bg));				
				progressPopup.showAtLocation(progressView, Gravity.CENTER, 0, 0);
				progressPopup.setOnDismissListener(new SmartConfigStopListener(this));
			} else if (!progressPopup.isShowing()) {
				countdown = initialCountdown;
				progressBar.setProgress(countdown);
				progressPopup.showAtLocation(progressView, Gravity.CENTER, 0, 0);
			}
			// SSID and password are stored after sending starts, so fillWifiInfo restores this
			// password for the same SSID next time.
			DeviceManager.getInstance().startSmartConfig(ssid, pwd);
			PreferenceStore.getInstance().saveSsid(ssid);
			PreferenceStore.getInstance().saveString(ssid, pwd);
		}
	}

	public void showGuide(View view) {
		int id = view.getId();
		View guideRoot = null;
		switch (id) {
		case R.id.q_search_ib:// 寻找普通插座
			guideRoot = inflater.inflate(R.layout.smartconfig_search_popup_view, null);
			break;

		case R.id.q_setup_ib:// 新建普通插座
			guideRoot = inflater.inflate(R.layout.smartconfig_setup_popup_view, null);
			break;
		}
		// A new guide popup is built on every call and replaces the previous reference in
		// guidePopup.
		guidePopup = new PopupWindow(guideRoot, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		PopupHelper.setupPopup(guidePopup, getResources().getDrawable(R.drawable.icon_black_bg));
		guidePopup.showAtLocation(guideRoot, Gravity.CENTER, 0, 0);
	}
}
