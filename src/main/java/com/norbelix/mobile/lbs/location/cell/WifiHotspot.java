/*
 * Builds a Wi-Fi AccessPoint from a platform ScanResult or WifiInfo. It normalizes the BSSID to
 * lowercase text without separators and marks the entry valid from that BSSID. getKey appends a
 * two-digit signal level to the BSSID to form the key sent in queries.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.Locale;

/**
 * WIFI热点
 * 
 */
class WifiHotspot extends AccessPoint {

	@Override
	public String getKey() {
		StringBuilder strBuilder = new StringBuilder();
		// The level is written as exactly two digits. Below 1 becomes 00, 1 to 9 get a leading
		// zero, 10 to 99 are kept, and 100 or more become 99. For example, a1b2c3d4e5f6 at level 7
		// gives a1b2c3d4e5f607.
		int level = getLevel();
		if (level < 1) {
			strBuilder.append(bssid).append("00");
		} else if (level >= 10) {
			strBuilder.append(bssid).append(level >= 100 ? 99 : level);
		} else {
			strBuilder.append(bssid).append("0").append(level);
		}

		return strBuilder.toString();
	}

	public void parseScanData(Object data, long timeStamp) {
		String bssid = null;

		if (data instanceof ScanResult) {
			ScanResult scanResult = (ScanResult) data;
			bssid = scanResult.BSSID;
			this.name = scanResult.SSID;
			int level = scanResult.level;
			this.setSignal(level);
		} else if (data instanceof WifiInfo) {
			WifiInfo wifiInfo = (WifiInfo) data;
			bssid = wifiInfo.getBSSID();
			this.name = wifiInfo.getSSID();
			int level = wifiInfo.getRssi();
			this.setSignal(level);
		}

		// A null BSSID, or data of any other type, leaves an empty BSSID, which isValidBssid
		// rejects.
		if (bssid == null)
			bssid = "";

		// Separators are stripped after lowercasing, so AA:BB:CC:DD:EE:FF becomes aabbccddeeff.
		// That form is the one compared in isValidBssid and used as the map key.
		this.bssid = bssid.toLowerCase(Locale.US).replace(":", "")
				.replace("-", "").replace(".", "");

		this.valid = this.isValidBssid();
		this.setTimestamp(timeStamp);
	}

	/**
	 * 检查bssid是否有效
	 * 
	 * @return
	 */
	boolean isValidBssid() {
		// Rejects an empty BSSID and the two fixed values shown, all in the normalized form.
		return bssid != null && bssid.length() != 0
				&& !"000000000000".equals(bssid)
				&& !"ffffffffffff".equals(bssid);
	}
}
