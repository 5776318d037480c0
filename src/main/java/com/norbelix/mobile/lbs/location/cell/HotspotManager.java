/*
 * Combines cell and Wi-Fi scans, the GPS fix and local network details into one location query.
 * start builds the CellCollector and WifiScanner and looks up system services. doScanHotspots
 * starts lazily, requests scans and fills a LocationQuery with cell and Wi-Fi lists. fillParams
 * then adds device identifiers, the GPS fix, the network type, IP addresses and process-wide
 * device fields. getLocationParamString chains these steps and serialises the query.
 * isWifiEnabled, requestWifiScan and stop use fields that only start assigns.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

public class HotspotManager {

    /**
     * Timeout floors and maximum ages used by doScanHotspots; they are static and mutable, so they
     * affect every instance.
     */
    public static long minScanTimeout = 30 * 1000L;
    public static long defaultScanTimeout = 8000L;
    public static long locationTimeout = 5000L;
    public static long cellMaxAge = 10000L;
    public static long wifiMaxAge = 3000L;
    public static long cellMaxAgeLong = 60000L;
    public static long wifiMaxAgeLong = 30000L;
    /**
     * When true, fillParams never reads the Wi-Fi MAC address.
     */
    public static boolean macRestricted;
    private Context context;
    private String packageName;

    public String channel;

    private WifiScanner wifiScanner;
    private CellCollector cellCollector;
    private LocationManager locationManager;
    private ConnectivityManager connectivityManager;

    private boolean started = false;

    /**
     * Cached addresses, each with the elapsed-realtime moment of its last successful lookup.
     */
    private String localIpv4;
    private long lastIpv4Time;
    private String localIpv6;
    private long lastIpv6Time;

    public HotspotManager(Context context) {
        this.context = context;
    }

    /**
     * From API 17 on, the age is elapsed realtime minus the fix's elapsed-realtime nanos converted
     * to millis; older versions compare wall-clock times. Any throwable returns 0, which callers
     * treat as a fresh fix.
     */
    @SuppressLint("NewApi")
    public static long getLocationAge(Location location) {
        long locationAge;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                long locationNanos = location.getElapsedRealtimeNanos();
                long elapsedTimeMillis = SystemClock.elapsedRealtime();

                long locationMillis = locationNanos / DebugLog2.nanosPerMilli;//nanosecond;millisecond
                // location last update spent
                locationAge = elapsedTimeMillis - locationMillis;
            } catch (Throwable t) {
                t.printStackTrace();
                return 0;
            }
        } else {
            long locationMillis = location.getTime();
            long diff = System.currentTimeMillis() - locationMillis;
            locationAge = diff;
        }
        return locationAge;
    }

    private void ensureStarted() {
        if (!started) {
            start();
        }
    }

    private String getLocalIpv4() {
        try {
            long elapsedRealTime = SystemClock.elapsedRealtime();
            // The timestamp starts at 0, so the first call looks up the address once the device
            // has been up for more than 30 s.
            if ((elapsedRealTime - lastIpv4Time) > 30000L) {
                String ip = null;
                try {
                    ip = findIpv4();
                    // The time is updated only on success, so a SocketException leaves localIpv4
                    // null and retries on the next call.
                    lastIpv4Time = elapsedRealTime;
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                localIpv4 = ip;
                if (DebugLog2.isDebugEnabled()) {
                    DebugLog2.debug("local ipv4:" + localIpv4);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localIpv4;
    }

    private String getLocalIpv6() {
        try {
            long elapsedRealTime = SystemClock.elapsedRealtime();
            if ((elapsedRealTime - lastIpv6Time) > 30000L) {
                String ip = null;
                try {
                    // Joined addresses are URL-encoded, so the "+" separators become "%2B" and
                    // colons become "%3A".
                    ip = URLEncoder.encode(getIpv6Addresses(), "UTF-8");
                    lastIpv6Time = elapsedRealTime;
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                localIpv6 = ip;
                if (DebugLog2.isDebugEnabled()) {
                    DebugLog2.debug("local ipv6:" + localIpv6);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localIpv6;
    }


    /**
     * Returns the first non-loopback IPv4 address in enumeration order, or null if there is none;
     * link-local IPv4 addresses are not skipped.
     */
    private String findIpv4() throws SocketException {
        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
        while (en.hasMoreElements()) {
            NetworkInterface nif = en.nextElement();
            Enumeration<InetAddress> inet = nif.getInetAddresses();
            while (inet.hasMoreElements()) {
                InetAddress ip = inet.nextElement();
                if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                    return ip.getHostAddress().toString();
                }
            }
        }
        return null;
    }

    /**
     * Skips loopback and link-local addresses, joins the rest with "+" and returns "" when none
     * remain.
     */
    public static String getIpv6Addresses() throws SocketException {
        String retVal = "";
        final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
            while (addresses.hasMoreElements()) {
                final InetAddress inetAddress = addresses.nextElement();
                if (inetAddress.isLoopbackAddress()) continue;
                if (inetAddress.isLinkLocalAddress()) continue;
                if (inetAddress instanceof Inet6Address) {
                    String ip = ((Inet6Address) inetAddress).getHostAddress();
                    if (retVal.length() > 0) {
                        retVal += ("+" + ip);
                    } else {
                        retVal = ip;
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Drops fixes that report accuracy above 10,000 m and fixes whose age is not under maxAge;
     * e.g. with maxAge 10000 an age of 9,999 is kept and 10,000 is dropped. Any exception,
     * including one thrown before start has run, yields null.
     */
    public Location getGpsLocation(long maxAge) {
        try {
            Location location = locationManager.getLastKnownLocation("gps");
            if (location == null) {
                return null;
            }
            if (location.hasAccuracy() && location.getAccuracy() > 10000.0F) {
                if (DebugLog2.isDebugEnabled()) {
                    DebugLog2.debug("discard gps result:" + location + ",Accuracy=" + location.getAccuracy());
                }
                return null;
            }
            long age = getLocationAge(location);
            if (age < maxAge) {
                return location;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getLocationParamString(boolean hasCrLf, boolean sameCipher, boolean onePreferCipher) {
        LocationQuery q = new LocationQuery();
        // The same flag forces the Wi-Fi scan path and adds the GPS fix in fillParams; any failed
        // step returns "".
        boolean scanWifi = true;
        if (!hotspotScanOk(q, scanWifi, 5000L)) {
            return "";
        }
        if (!fillParams(q, scanWifi)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (!q.appendQueryParams(sb, hasCrLf, false, "%2b", isWifiEnabled(), sameCipher, onePreferCipher)) {
            return "";
        }
        if (DebugLog2.isDebugEnabled()) {
            DebugLog2.debug(" #### getLocationParamString #### :" + sb.toString());
        }
        return sb.toString();
    }

    /**
     * Applies the same accuracy and age filters as getGpsLocation but returns only whether a fix
     * passes.
     */
    public boolean hasRecentGps(int maxAge) {
        try {
            Location location = locationManager.getLastKnownLocation("gps");
            if (location == null) {
                return false;
            }
            if (location.hasAccuracy() && location.getAccuracy() > 10000.0F) {
                if (DebugLog2.isDebugEnabled()) {
                    DebugLog2.debug("discard gps result:" + location + ",Accuracy=" + location.getAccuracy());
                }
                return false;
            }
            return getLocationAge(location) < ((long) maxAge);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean fillParams(LocationQuery q, boolean includeGPS) {
        try {
            // Needs the lists filled by doScanHotspots first; an empty query stops here before any
            // identifiers are read.
            if (!q.hasData()) {
                return false;
            }
            q.imei = DeviceUtils2.getHashedImei(context);
            q.visitorId = DeviceUtils2.getVerifyId(context);
            q.oaid = DeviceUtils2.getOaid(context);
            q.deviceId = DeviceUtils2.getSerialNo();

            if (includeGPS) {
                q.gpsLocation = getGpsLocation(10000L);
            }
            q.networkType = cellCollector.getNetworkType();
            q.ipAddress = getLocalIpv4();
            q.ipv6Address = getLocalIpv6();
            q.packageName = packageName;
            q.userId = channel;

            // These LocationQuery fields are static, so each is filled once per process. An
            // encoded model longer than 16 characters is cut to its first 15, while exactly 16 is
            // kept; e.g. 20 characters become 15.
            if (TextUtils.isEmpty(LocationQuery.deviceModel)) {
                String model = URLEncoder.encode(Build.MODEL, "UTF-8");
                if (!TextUtils.isEmpty(model)) {
                    LocationQuery.deviceModel = model.length() > 16 ? model.substring(0, 15) : model;
                }
            }

            if (!macRestricted && TextUtils.isEmpty(LocationQuery.manufacturer)) {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wm.getConnectionInfo();
                String mac = info.getMacAddress();
                if (!TextUtils.isEmpty(mac)) {
                    // Only an MD5 hash of the MAC address is stored.
                    LocationQuery.manufacturer = DeviceUtils2.toMd5(mac);
                }
            }

            if (TextUtils.isEmpty(LocationQuery.osName)) {
                // Build.VERSION.SDK is the API level as a string.
                LocationQuery.osName = URLEncoder.encode(Build.VERSION.SDK, "UTF-8");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean hotspotScanOk(LocationQuery q, boolean forceUpdate, long timeout) {
        return doScanHotspots(q, forceUpdate, timeout, false);
    }

    public boolean doScanHotspots(LocationQuery q, boolean forceUpdate, long timeout, boolean getCurrentIp) {
        if (DebugLog2.isDebugEnabled()) {
            DebugLog2.debug("netlocation ----  getHotspots start ---- ");
        }

        ensureStarted();

        try {
            boolean isNetworkConnected = wifiScanner.isNetworkConnected();

            // With timeout 5000 the cell scan gets max(5000, 30000) = 30,000 ms, or 90,000 ms when
            // connected.
            long cellScanTimeout = Math.max(timeout, minScanTimeout);
            if (isNetworkConnected) {
                cellScanTimeout *= 3L;
            }
            cellCollector.requestScan(cellScanTimeout);

            // With timeout 5000, forceUpdate gives max(5000, 5000) = 5000 ms and no forceUpdate
            // gives 8000 ms; either value is tripled when connected.
            long wifiScanTimeout = Math.max(timeout, forceUpdate ? locationTimeout : defaultScanTimeout);
            if (isNetworkConnected) {
                wifiScanTimeout *= 3L;
            }
            wifiScanner.requestScan(wifiScanTimeout);

            // The timestamp is taken after the scan requests and before the results are read.
            q.timestamp = SystemClock.elapsedRealtime();

            // Each collector filters its results by a short and a long maximum age.
            q.cellList = cellCollector.getHotspots(cellMaxAge, cellMaxAgeLong);
            q.strongestCell = cellCollector.getCurrentHotspot();
            q.wifiList = wifiScanner.getHotspots(wifiMaxAge, wifiMaxAgeLong);
            q.currentWifi = wifiScanner.getCurrentHotspot();

            if (!q.hasData()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    public int getCellCount() {
        return cellCollector.getMcc();
    }

    /**
     * Returns false before start has run, when there is no active network, or when that network is
     * unavailable.
     */
    public boolean isNetworkAvailable() {
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return false;
        }
        if (!activeNetInfo.isAvailable()) {
            return false;
        }
        return true;
    }


    public boolean isWifiEnabled() {
        return wifiScanner.isWifiEnabled();
    }

    @SuppressLint("MissingPermission")
    public void start() {
        // A second call does nothing; if any step below throws, started stays false and the next
        // ensureStarted builds fresh collectors.
        if (started) {
            return;
        }
        try {
            cellCollector = new CellCollector(context);
            wifiScanner = new WifiScanner(context);
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            packageName = context.getPackageName();

            cellCollector.start();
            wifiScanner.start();
            // Set only after both collectors have started successfully.
            started = true;
            DebugLog2.debug("HotspotManager started:" + DeviceUtils2.getVerifyId(context));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void requestWifiScan() {
        wifiScanner.requestScan(3000L);
    }

    /**
     * Does not check started; clearing the flag makes the next scan create new collectors through
     * start.
     */
    public void stop() {
        cellCollector.stop();
        wifiScanner.stop();
        started = false;
        DebugLog2.debug("HotspotManager stop");
    }

}
