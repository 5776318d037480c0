/*
 * Holds the inputs of one location query: device identifiers, network type, the cell and Wi-Fi
 * lists, the connected Wi-Fi and a GPS fix. appendQueryParams serializes them into an
 * ampersand-separated key=value string and reports whether any cell or Wi-Fi data went in.
 * isSimilarTo compares two queries by the overlap of their cell lists and then their Wi-Fi lists.
 * The remaining predicates classify how much radio data the query carries.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.location.Location;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 定位查询请求参数模型
 * 
 */
public class LocationQuery {
	/**
	 * Sent as the v parameter of every query.
	 */
	private static final String VERSION = "4.3.0"; 
	
	/**
	 * These static fields are shared by every query instance and are read by appendQueryParams.
	 */
	public static String manufacturer;		// 设备制造商
	public static String deviceModel;		// 设备类型
	public static String osName;			// 系统版本

	public int networkType;			// 网络类型
	public String visitorId;		// 设备 vid
    public String deviceId;		// 设备id
    public String oaid;		// 设备id
	public String imei;				// 设备id
	public String userId;				// 应用 用户Id
	public String beaconId;        // 支持ibeacon定位
	public String packageName;			// 应用包名
	public long timestamp;
	public AccessPoint strongestCell;
	public AccessPoint currentWifi;	
	public String ipAddress;
	public Location gpsLocation;
	public List<AccessPoint> wifiList;
	public List<AccessPoint> cellList;
	
	public String ipv6Address;
	public boolean coordinateTransformed = false;		// 是否坐标转换
	
	public String language;

	/**
	 * 获取软件版本号
	 */
	public static String getVersion() {
		return VERSION;
	}
	
	/**
	 * 获取两个wifi列表的重叠率
	 * 
	 * @param set1
	 * @param set2
	 * @return
	 */
	public static float jaccardSimilarity(List<AccessPoint> set1,
			List<AccessPoint> set2) {
		// Identical references and two empty or null lists give 1, and exactly one empty list
		// gives 0. Otherwise keys come from getBssid and the intersection is derived as total
		// minus union. For example, {a,b,c} and {b,c,d} give a total of 6 and a union of 4, so the
		// intersection is 2 and the result is 2/4 = 0.5.
		if (set1 == set2)
			return 1;

		if (isEmpty(set1) && isEmpty(set2))
			return 1;

		if (isEmpty(set1) || isEmpty(set2))
			return 0;


        int total = set1.size() + set2.size();

        Set<String> tempSet = new HashSet<String>();
        for (AccessPoint scanResult : set1) {
            tempSet.add(scanResult.getBssid());
        }
        for (AccessPoint scanResult : set2) {
            tempSet.add(scanResult.getBssid());
        }
        int union = tempSet.size();

        int intersection = total - union;
        float similarity = (float)intersection / union;
        return similarity;
	}


	private static boolean isEmpty(List<?> list) {
		return list == null || list.size() == 0;
	}

	/**
	 * 比较俩个定位查询条件的相似度
	 * 
	 * @param other
	 * @param cellSimilarThreshold
	 * @param wifiSimilarThreshold
	 * @return
	 */
	public boolean isSimilarTo(LocationQuery other,
			float cellSimilarThreshold, float wifiSimilarThreshold) {

		// 基站重合率
		float cellLike = jaccardSimilarity(cellList, other.cellList);
		if (DebugLog2.isDebugEnabled()) {
			DebugLog2.debug("cell like:" + cellLike);
		}

		// Cells are checked first, so the Wi-Fi overlap is not computed when the cells already
		// fail. Two queries with no cells score 1 and pass any threshold up to 1.
		if (cellLike < cellSimilarThreshold)
			return false;

		// wifi 重合率
		float wifiLike = jaccardSimilarity(this.wifiList, other.wifiList);
		if (DebugLog2.isDebugEnabled()) {
			DebugLog2.debug("wifi like:" + wifiLike);
		}

		if (wifiLike < wifiSimilarThreshold)
			return false;

		return true;
	}

	
	/**
	 * 将查询条件追加到字符串
	 * 
	 * @param strBuilder
	 * @param needGps
	 * @param needIptoL
	 * @param seperator
	 * @param isWifiEnable
	 * @param isUseEnctyptGps
	 * @param isNeedIndoorInfo
	 */
	public boolean appendQueryParams(StringBuilder strBuilder,
			boolean needGps, boolean needIptoL, String seperator,
			boolean isWifiEnable,
			boolean isUseEnctyptGps,
			boolean isNeedIndoorInfo 
			) {
		// now is wall-clock time and uptime is time since boot. Their difference converts
		// elapsed-clock timestamps into absolute times below.
		long now = System.currentTimeMillis();		// 查询时间

		// This becomes true once any cell, the connected Wi-Fi or any Wi-Fi list entry has been
		// appended. It is the method's return value.
		boolean isCanScan = false;

		// 系统启动后经过的时间
		long uptime = SystemClock.elapsedRealtime();

		strBuilder.append(
		"v=");
		strBuilder.append(VERSION);
		strBuilder.append(
		"&t=");
		strBuilder.append(now);

		// IP

		if (ipAddress != null && ipAddress.length() > 0) {
			strBuilder.append(
			"&ip=");
			strBuilder.append(ipAddress);
		}
		// ipv6
		if (ipv6Address != null && ipv6Address.length() > 0) {
			strBuilder.append(
			"&cip6=");
			strBuilder.append(ipv6Address);
		}
		
		// 设备的imei号
		if (imei != null) {
			strBuilder.append(
			"&md5_ie=");
			// The IMEI is sent only as an MD5 hash. A non-null empty string is still hashed and
			// sent.
			strBuilder.append(DeviceUtils2.toMd5(imei));
		}
		// 设备 vid
		if (visitorId != null) {
			strBuilder.append("&vid=");
			strBuilder.append(visitorId);
		}
		// oaid 设备标识
		if (oaid != null && oaid.length() > 0) {
		    strBuilder.append("&oaid=");
		    strBuilder.append(oaid);
        }
		// 设备id
        if (deviceId != null && deviceId.length() > 0) {
            strBuilder.append("&qhid=");
            strBuilder.append(deviceId);
        }
        
		// 本应用登录的用户id
		if (userId != null) {
			strBuilder.append(
			"&uid=");
			strBuilder.append(userId);
		}
		// 包名
		if (packageName != null) {
			strBuilder.append(
			"&pkg=");
			strBuilder.append(packageName);
		}

		// 网络类型
		strBuilder.append(
		"&net=");
		strBuilder.append(networkType);

		/* cell loc */ 
		if (cellList != null && cellList.size() > 0) {
			// Cell keys are joined with the separator. bt_gps records whether any cell has
			// coordinates, and deltaTime ends as the largest cell timestamp.
			String temp = "";
			boolean bt_gps = false;
			long deltaTime = 0;
			boolean first = true;
			StringBuilder cellBuild = new StringBuilder();

			int count = cellList.size();
			AccessPoint cell;
			for (int i = 0; i < count; i++) {
				cell = cellList.get(i);
				if (!first)
					cellBuild.append(seperator);

				cellBuild.append(cell.getKey());

				if (!bt_gps && cell.getCoordinates() != null)
					bt_gps = true;

				if (deltaTime < cell.getTimestamp())
					deltaTime = cell.getTimestamp();
				first = false;
				isCanScan = true;
			}

			temp = cellBuild.toString();
			// Base64 under e_bt is used only when encryption is requested and at least one cell
			// has coordinates; otherwise the plain list goes under bt.
			if (isUseEnctyptGps && bt_gps) {
				strBuilder.append(
				"&e_bt=");
				temp = Base64.encodeToString(temp.getBytes(), Base64.NO_WRAP);
			} else {
				strBuilder.append("&bt=");
			}
			strBuilder.append(temp);

			// 记录时间
			if (deltaTime != 0) {
				strBuilder.append("&bt_t=");
				// 最近一次更新的绝对时间
				strBuilder.append(now - uptime + deltaTime);
			}
		}

		if (DebugLog2.isDebugEnabled())
			DebugLog2.debug("location isWifiEnable = " + isWifiEnable);

		// 当前连接的WIFI
		if (currentWifi != null && currentWifi.isValid() && isWifiEnable) {
			strBuilder.append(
					"&wm=");
			strBuilder.append(currentWifi.getKey());
			isCanScan = true;
		}
		/* wifi loc */
		if (wifiList != null && wifiList.size() > 0) {
			// Three outputs are built in parallel: keys go straight into wf, Base64 SSIDs into
			// temp, and ages in seconds into temp2. The first entry writes each parameter name,
			// and later ones write the separator or a comma.
			StringBuilder temp = new StringBuilder("");
			StringBuilder temp2 = new StringBuilder("");
			boolean first = true;
			int count = wifiList.size();
			AccessPoint ap;
			for (int i = 0; i < count; i++) {
				ap = wifiList.get(i);

				if (first) {
					strBuilder.append(
					"&wf=");
					strBuilder.append(ap.getKey());
					temp.append(
							"&wf_ssid=");
					temp.append(Base64.encodeToString(ap.getName().getBytes(),
							Base64.NO_CLOSE | Base64.NO_WRAP));
					// Age is uptime minus the entry's elapsed-clock timestamp in milliseconds,
					// rounded to whole seconds. For example, 2,600 ms gives round(2.6) = 3.
					long delta = uptime - ap.getTimestamp();
					temp2.append(
					"&wf_gt=");
					temp2.append(Math.round(delta / 1000f));
					first = false;
				} else {
					strBuilder.append(seperator);
					strBuilder.append(ap.getKey());
					temp.append(",");
					temp.append(Base64.encodeToString(ap.getName().getBytes(),
							Base64.NO_CLOSE | Base64.NO_WRAP));
					long delta = uptime - ap.getTimestamp();
					temp2.append(",");
					temp2.append(Math.round(delta / 1000f));
				}
				isCanScan = true;
			}
			// wf_t carries the wall-clock query time and is followed by the per-entry ages. SSIDs
			// are appended only when indoor information is requested.
			strBuilder.append("&wf_t=").append(now).append(temp2);
			// 需要返回室内地图坐标信息，查询时追加参数
			if (isNeedIndoorInfo) {
				strBuilder.append(temp);
				strBuilder.append(
						"&need_indoor=1");
			}
		}

		/* gps */
		if (this.gpsLocation != null) {
			try {

				// Six decimals keep latitude and longitude to about ten centimetres. The format
				// uses US symbols so the decimal separator is always a point.
				DecimalFormat format = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
				String strGps = format.format(gpsLocation.getLatitude()) + ","
						+ format.format(gpsLocation.getLongitude());
				// When encryption is requested, the same latitude,longitude text is Base64-encoded
				// under e_gps instead of gps.
				if (!isUseEnctyptGps) {
					strBuilder.append(
							"&gps=");
				} else {
					strBuilder.append("&e_gps=");
					strGps = Base64.encodeToString(strGps.getBytes(),
							Base64.NO_WRAP);
				}
				strBuilder.append(strGps);

				// 速度
				if (this.gpsLocation.hasSpeed()) {
					DecimalFormat speedFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
					strBuilder.append(
							"&gps_s=");
					strBuilder.append(speedFormat.format(gpsLocation
							.getSpeed()));
					if (DebugLog2.isDebugEnabled())
						DebugLog2.debug("location gps_s= "
								+ speedFormat.format(gpsLocation.getSpeed()));

				}

				// 方向
				if (this.gpsLocation.hasBearing()) {
					DecimalFormat bearingFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
					strBuilder.append(
							"&gps_fx=");
					strBuilder.append(bearingFormat.format(gpsLocation
							.getBearing()));
					if (DebugLog2.isDebugEnabled())
						DebugLog2.debug("location gps_fx= "
								+ bearingFormat.format(gpsLocation.getBearing()));
				}

				if (DebugLog2.isDebugEnabled())
					DebugLog2.debug("location gps = "
							+ format.format(gpsLocation.getLatitude()) + " lng = "
							+ format.format(gpsLocation.getLongitude()));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// gps_t and gps_r are appended outside the try, so they are sent even when formatting
			// above throws.
			strBuilder.append(
			"&gps_t=");
			strBuilder.append(gpsLocation.getTime());
			if (gpsLocation.hasAccuracy()) {
				strBuilder.append(
				"&gps_r=");
				strBuilder.append(gpsLocation.getAccuracy());
			}
		}

		// 设备类型
		if (!TextUtils.isEmpty(deviceModel)) {
			strBuilder.append(
			"&md=");
			strBuilder.append(deviceModel);
		}
		// 设备生产商
		if (!TextUtils.isEmpty(manufacturer)) {
			strBuilder.append(
			"&sm=");
			strBuilder.append(manufacturer);
		}
		// 操作系统版本号
		if (!TextUtils.isEmpty(osName)) {
			strBuilder.append(
			"&os=");
			strBuilder.append(osName);
		}

		if (!TextUtils.isEmpty(beaconId)) {
			strBuilder.append(
					"&beacon=");
			strBuilder.append(beaconId);
			if (DebugLog2.isDebugEnabled())
				DebugLog2.debug("ibeacon ---- &beacon  ===== " + beaconId);
		}

		// 语言参数
		if (!TextUtils.isEmpty(language)) {
			strBuilder.append(
					"&language=");
			strBuilder.append(language);
		}

		// 广告参数
		strBuilder.append(
		"&ad=");
		// The ad parameter carries the needGps flag as 1 or 0.
		strBuilder.append(needGps ? 1 : 0);

		// 是否坐标转换
		strBuilder.append(
		"&ct=");
		strBuilder.append(coordinateTransformed ? 1 : 0);

		// ip定位方法ID
		strBuilder.append(
		"&ip_mtd=");
		strBuilder.append(needIptoL ? 1 : 0);

		// True only if cell or Wi-Fi data was appended. The IP, GPS and device fields do not
		// affect it.
		return isCanScan;

	}

	/**
	 * 不超过两个基站
	 * 
	 * @return
	 */
	public boolean hasFewCells() {
		// A null list counts as few cells, as does any count of two or less.
		return cellList == null || cellList.size() <= 2;
	}

	/**
	 * 只存在基站信息
	 * 
	 * @return
	 */
	public boolean hasCellOnly() {
		// The connected Wi-Fi is ignored here: only an empty Wi-Fi list together with a non-empty
		// cell list gives true.
		if (!isEmpty(wifiList))
			return false;
		
		if (isEmpty(cellList))
			return false;
		
		return true;
	}
	
	/**
	 * Unlike isNoData, this also counts currentWifi. A query with only a connected Wi-Fi therefore
	 * has data while isNoData also returns true.
	 */
	public boolean hasData() {
		if (!isEmpty(wifiList))
			return true;
		
		if (!isEmpty(cellList))
			return true;

		if (null != currentWifi)
			return true;
		
		return false;
	}
	
	/**
	 * 无任何基站，wifi信息
	 * 
	 * @return
	 */
	public boolean isNoData() {
		
		if (!isEmpty(wifiList))
			return false;
		
		if (!isEmpty(cellList))
			return false;
		
		return true;
	}

	/**
	 * 不超过三个wifi
	 * 
	 * @return
	 */
	public boolean hasFewWifi() {
		// A null list counts as few Wi-Fi entries, as does any count of three or less.
		return wifiList == null || wifiList.size() <= 3;
	}

}
