/*
 * Caches the results of an access-point scan and refreshes them on demand, while subclasses supply
 * the platform scan through startScan and collectScanResults. getHotspots returns the cached list
 * while it is younger than expiredTime. It also keeps returning that list while no scan result has
 * arrived since it was cached, until forceRefreshTime passes. Otherwise it collects a fresh map
 * and keeps at most 50 sorted valid entries. requestScan limits how often scans start, and
 * onScanResultReceived records lastScanTime for both checks. start and stop use the started flag
 * to run doStart and doStop once each.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

abstract class BaseScanner {
	private boolean started = false;
	private long cacheTime = 0;
	private long lastScanTime = 0;
	private long lastRequestTime = 0;

	/**
	 * 取有效的基站集合，经过排序和数量限制
	 * 
	 * @param src
	 * @param dest
	 */
	private void collectValidEntries(Map<String, AccessPoint> src, List<AccessPoint> dest) {
		// An empty source returns at once and leaves dest untouched. Otherwise invalid entries are
		// dropped and the rest are sorted by AccessPoint's natural ordering. Only the first 50 are
		// kept, so 80 valid entries yield the first 50 after the sort.
		int srcCount = src.size();
		if (srcCount == 0)
			return;
		List<AccessPoint> temp = new ArrayList<AccessPoint>();

		Iterator<Entry<String, AccessPoint>> iterator = src.entrySet().iterator();
		AccessPoint ap;
		Entry<String, AccessPoint> entry;
		while (iterator.hasNext()) {
			entry = iterator.next();
			ap = entry.getValue();
			if (!ap.isValid())
				continue;

			temp.add(ap);
		}

		// 基站信息按信号强度排序
		Collections.sort(temp);

		if (DebugLog2.isDebugEnabled()) {
			DebugLog2.debug("allCount:" + srcCount + ", validCount:" + temp.size());
		}

		srcCount = temp.size();

		if (srcCount > 50)
			srcCount = 50;

		for (int i = 0; i < srcCount; i++) {
			dest.add(temp.get(i));
		}
	}

	/**
	 * 当前连接的wifi
	 */
	protected AccessPoint currentHotspot;
	protected Context context;
	private List<AccessPoint> cachedHotspots;

	public AccessPoint getCurrentHotspot() {
		return currentHotspot;
	}

	/**
	 * 获取节点扫描结果
	 * 
	 * @param expiredTime
	 *            过期时间
	 * @param forceRefreshTime
	 *            强制刷新限制时间
	 * @return
	 */
	public synchronized List<AccessPoint> getHotspots(long expiredTime, long forceRefreshTime) {
		long currentSystemTime = SystemClock.elapsedRealtime();

		// A cache that is fresh but empty does not count as a hit, so an empty list always leads
		// to a new collection.
		if (currentSystemTime - cacheTime < expiredTime) {
			if (cachedHotspots != null && cachedHotspots.size() > 0)
				return cachedHotspots;
		}

		// lastScanTime older than cacheTime means no scan-complete broadcast has arrived since the
		// last collection, so collecting again would read the same platform results.
		if (lastScanTime < cacheTime) {
			// 处于强制刷新保护状态
			if (currentSystemTime - cacheTime < forceRefreshTime) {
				// 有数据可用
				if (cachedHotspots != null && cachedHotspots.size() > 0) {
					if (DebugLog2.isDebugEnabled()) {
						DebugLog2.debug(this + ", not received scan result");
					}
					return cachedHotspots;
				}
			} else {
				if (DebugLog2.isDebugEnabled()) {
					DebugLog2.debug(this + ", forceRefresh timeout");
				}
			}
		}

		Map<String, AccessPoint> apMap;
		List<AccessPoint> aps;

		try {
			if (DebugLog2.isDebugEnabled()) {
				DebugLog2.debug(this + ", force updateScanResult");
			}

			// 节点信息集合
			apMap = new HashMap<String, AccessPoint>();
			// The boolean returned by collectScanResults is ignored. An empty map still replaces
			// the cache and resets cacheTime.
			collectScanResults(currentSystemTime, apMap);

			if (DebugLog2.isDebugEnabled()) {
				DebugLog2.debug(this + ", get hotspot map:" + apMap.size());
			}

			aps = new ArrayList<AccessPoint>();
			collectValidEntries(apMap, aps);
			cachedHotspots = aps;
			cacheTime = currentSystemTime;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return cachedHotspots;
	}

	/**
	 * 通知扫描完成
	 * 
	 * @param timeStamp
	 *            扫描时间
	 * @param type
	 *            0:wifi 1:cell loc 2:cell ap
	 */
	protected void onScanResultReceived(long timeStamp, int type) {
		// The timeStamp is compared with cacheTime and with SystemClock.elapsedRealtime(), so
		// callers must pass a value from that clock.
		this.lastScanTime = timeStamp;
		if (DebugLog2.isDebugEnabled()) {
			String sType;
			switch (type) {
				case 0:
					sType = "wifi ap";
					break;
				case 1:
					sType = "cell loc";
					break;
				case 2:
					sType = "cell ap";
					break;
				default:
					sType = "other";
			}
			DebugLog2.debug("onScanResultReceived Type= *" + sType + "* value= " + type);
		}
	}

	/**
	 * 请求新的扫描
	 * 
	 * @param scanLimit
	 */
	public final void requestScan(long scanLimit) {
		try {
			long now = SystemClock.elapsedRealtime();

			// 限制请求频率
			if (now - lastRequestTime > scanLimit && now - lastScanTime > scanLimit) {
				if (DebugLog2.isDebugEnabled()) {
					DebugLog2.debug(this + ", startScan");
				}

				// The request time is recorded before startScan runs and regardless of what it
				// returns, so a failed scan still blocks retries for scanLimit.
				lastRequestTime = now;
				startScan();
			}

			if (DebugLog2.isDebugEnabled()) {
				DebugLog2.debug(this + ", scan limit:" + scanLimit);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * 发起新的节点扫描
	 * 
	 * @return
	 */
	protected abstract boolean startScan();

	/**
	 * 枚举扫描结果
	 * 
	 * @param timeStamp
	 *            扫描时间
	 * @param hotspotMap
	 *            输出参数
	 * @return true - 扫描可用 false - 扫描不可用
	 */
	protected abstract boolean collectScanResults(long timeStamp, Map<String, AccessPoint> hotspotMap);

	/**
	 * 开始监控
	 */
	public final void start() {
		if (!started) {
			if (DebugLog2.isDebugEnabled()) {
				DebugLog2.debug(this + ", start");
			}
			try {

				doStart();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The started flag is set even when doStart throws, so a failed start is not retried
			// until stop has been called.
			started = true;
		}
	}

	/**
	 * 子类实现启动操作
	 */
	protected abstract void doStart();

	/**
	 * 停止监控
	 */
	public final void stop() {
		try {
			if (started) {
				// The flag is cleared before doStop runs, so the scanner counts as stopped even if
				// doStop throws.
				started = false;
				if (DebugLog2.isDebugEnabled()) {
					DebugLog2.debug(this + ", stop");
				}
				doStop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 子类实现停止操作
	 */
	protected abstract void doStop();


}
