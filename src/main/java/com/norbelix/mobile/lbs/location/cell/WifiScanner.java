/*
 * Wi-Fi implementation of the base scanner. doStart obtains the WifiManager and registers a
 * receiver whose scan-results broadcast calls onScanResultReceived with type 0. startScan asks for
 * a scan when Wi-Fi is enabled or scanning is always available, and records wifiAvailable.
 * collectScanResults refreshes the connected hotspot, then maps each scan result by its normalized
 * BSSID. wifiManager stays null until doStart runs, so start must be called before any scan or
 * isWifiEnabled.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import java.util.List;
import java.util.Map;

@SuppressLint("InlinedApi")
class WifiScanner extends BaseScanner {

	private WifiManager wifiManager;
	private ScanResultReceiver receiver;
	private boolean wifiAvailable = true;
	/**
	 * Static, so the run of consecutive empty results is counted across all instances.
	 */
	private static int scanFailCount = 0;
	public WifiScanner(Context context) {
		this.context = context;
	}

	/**
	 * 更新当前连接的wifi
	 * 
	 * @param timeStamp
	 * @return
	 */
	private boolean updateConnectedWifi(long timeStamp) {
		// The existing hotspot object is reused and re-parsed. It is cleared when there is no
		// connection info or the BSSID is invalid. An exception leaves the previous value in
		// place.
		try {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				if(currentHotspot == null)
					currentHotspot = new WifiHotspot();
				((WifiHotspot) currentHotspot).parseScanData(wifiInfo, timeStamp);
				if(!currentHotspot.isValid())
					currentHotspot = null;
			} else {
				currentHotspot = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (currentHotspot != null);
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	protected boolean startScan() {
		try {
			boolean startedScan = false;
			boolean scaleAlwaysAvailable = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				try {
					scaleAlwaysAvailable = wifiManager.isScanAlwaysAvailable();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			// wifiAvailable starts true and keeps the value from the last startScan, and
			// collectScanResults returns early while it is false.
			if (!scaleAlwaysAvailable && !wifiManager.isWifiEnabled()) {
				wifiAvailable = false;
			} else {
				wifiAvailable = true;
				startedScan = wifiManager.startScan();
			}
			DebugLog2.debug("startedScan wifi:" + wifiAvailable
					+ ", scanSuccess:" + startedScan);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// The result reports Wi-Fi availability, not whether the platform accepted the scan
		// request.
		return wifiAvailable;
	}
	@SuppressLint("NewApi")
	@Override
	protected boolean collectScanResults(long timeStamp,
			Map<String, AccessPoint> hotspotMap) {
		// The connected hotspot is refreshed before the availability check, so getCurrentHotspot
		// stays current even when scanning is unavailable.
		updateConnectedWifi(timeStamp);


		if (DebugLog2.isDebugEnabled())
			DebugLog2.debug("wifiscan  ----  timeStamp-->" + timeStamp);

		if (!wifiAvailable)
			return false;

		List<ScanResult> scanResults = wifiManager.getScanResults();

		if (scanResults == null || scanResults.size() == 0) {

			if (DebugLog2.isDebugEnabled())
				DebugLog2.debug("wifi getScanResults faild");

			// 统计连续获取失败次数
			scanFailCount++;
			// The counter resets at 5, so this message is logged on every fifth consecutive empty
			// result.
			if (scanFailCount == 5) {

				if (DebugLog2.isDebugEnabled())
					DebugLog2.debug("wifi getScanResults faild2");
				scanFailCount = 0;
			}

			return false;
		}
		 
		scanFailCount = 0;

		for (ScanResult r : scanResults) {
			if (r == null)
				continue;

			try {
				if (DebugLog2.isDebugEnabled()) {
					DebugLog2.debug(String.format(
							"wifiscan  ----  timeStamp-- %09d(%06d) --- %s : %s",
							r.timestamp / 1000, timeStamp - r.timestamp / 1000,
							r.BSSID, r.SSID));
				}

				WifiHotspot hotspot = new WifiHotspot();
				// ScanResult.timestamp is microseconds since boot. Dividing by 1000 gives
				// milliseconds on the elapsedRealtime base that LocationQuery subtracts from its
				// uptime.
				hotspot.parseScanData(r, r.timestamp / 1000);
				// A repeated BSSID keeps the last result. Invalid entries are stored too and are
				// dropped later by collectValidEntries.
				hotspotMap.put(hotspot.getBssid(), hotspot);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	@Override
	protected void doStart() {

		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		receiver = new ScanResultReceiver();

		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			// new Handler() binds to the calling thread's Looper, so onReceive runs on that
			// thread. On a thread without a Looper it throws, and the receiver is not registered.
			context.registerReceiver(receiver, filter,null,new Handler());
		} catch (Throwable t) {
			t.printStackTrace();
		}

		if (DebugLog2.isDebugEnabled())
			DebugLog2.debug("WifiMonitor doStart:" + context.getPackageName());
	}

	@Override
	protected void doStop() {
		context.unregisterReceiver(receiver);

		if (DebugLog2.isDebugEnabled())
			DebugLog2.debug("WifiMonitor doStop:" + context.getPackageName());
	}

	public boolean isNetworkConnected() {

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null NetworkInfo ends in the catch and returns false.
			boolean isWifiConnected = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.isConnected();
			return isWifiConnected;

		} catch (Throwable t) {
			t.printStackTrace();
		}

		return false;
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}
	private class ScanResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// wifi扫描完成广播
				if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
					// The receive time comes from elapsedRealtime, the clock BaseScanner compares
					// with cacheTime.
					long timeStamp = SystemClock.elapsedRealtime();
					onScanResultReceived(timeStamp, 0);
				} else {
					if (DebugLog2.isDebugEnabled())
						DebugLog2.info("WifiStateReceiver action:" + action);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
