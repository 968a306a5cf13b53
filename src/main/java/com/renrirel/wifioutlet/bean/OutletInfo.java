/*
 * Plain holder for network details: the Wi-Fi ssid, the passphrase (the psk argument is stored
 * into key), the encryption type and the channel, plus the device's MAC, IP, UUID and signal
 * strength. Values are stored as given, without checks.
 */
package com.renrirel.wifioutlet.bean;

public final class OutletInfo {
	public String ssid = null;			// 名称
	public String key = null;    		// 密码
	public int encryption = 0;			// 加密方式
	public int channel = 0;				// 信道，通道
	public String mac = null;			// MAC地址
	public String ip = null;			// IP地址
	public String uuid = null;			// UUID
	public int rssi = 0;				// 信号强度
	
	public OutletInfo(final String ssid, final String psk, final int encryptionType, final int channel, final String mac, final String ip, final String uuid, final int rssi) {
		this.ssid = ssid;
		this.key = psk;
		this.encryption = encryptionType;
		this.channel = channel;
		this.mac = mac;
		this.ip = ip;
		this.uuid = uuid;
		this.rssi = rssi;
	}
}
