/*
 * Debug logging for the search code. Every log method returns at once unless logging is enabled.
 * Otherwise it writes to logcat under one tag and, while writeToFile is set, appends a
 * time-stamped line to a text file in the map_search directory on external storage. Logging is
 * turned on by setEnabled or by a DEBUG.txt file in that directory. nowNanos gives a clock in
 * nanoseconds that is not affected by wall-clock changes.
 */
package com.norbelix.mobile.lbs.search;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

class MapSearchLog {
	public static final String TAG = "map_search";
	private static boolean enabled = false;
	public static boolean writeToFile = true;
	private static PrintStream logStream;
	private static String logDir = Environment.getExternalStorageDirectory()
			+ "/map_search";

	public static long NANOS_PER_MS = 1000000;
	public static final SimpleDateFormat fileNameFormat = new SimpleDateFormat(
			"yyMMdd_HHmmss");

	@SuppressLint("NewApi")
	public static long nowNanos() {
		// elapsedRealtimeNanos exists from API 17. Older devices fall back to milliseconds times
		// 1,000,000, so 1500 ms becomes 1,500,000,000 ns.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				return SystemClock.elapsedRealtimeNanos();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return SystemClock.elapsedRealtime() * NANOS_PER_MS;
	}

	/**
	 * These are shared buffers, touched only inside the synchronized writeLog.
	 */
	private static Date date = new Date();
	private static StringBuilder lineBuilder = new StringBuilder();

	public static void logDebug(String msg) {
		if (!isEnabled()) {
			return;
		}
		Log.d(TAG, msg);
		writeLog("d", TAG, msg);
	}

	private synchronized static void writeLog(String type, String tag, String msg) {
		if (!isEnabled()) {
			return;
		}
		if (!writeToFile) {
			return;
		}
		try {
			date.setTime(System.currentTimeMillis());
			String dateStr = fileNameFormat.format(date);
			// The file is opened in append mode on the first write and named after that moment.
			// All later lines go to the same file until an error closes it.
			if (logStream == null) {
				File dir = new File(logDir);
				if (!dir.exists()) {
					dir.mkdir();
				}
				logStream = new PrintStream(new FileOutputStream(new File(
						logDir, dateStr + ".txt"), true));
			}
			lineBuilder.setLength(0);
			lineBuilder.append(dateStr).append(" ").append(type).append("[")
					.append(tag).append("]").append(msg);
			dateStr = lineBuilder.toString();
			logStream.println(dateStr);
			logStream.flush();
		} catch (Exception e) {
			try {
				e.printStackTrace();
				if (logStream != null) {
					logStream.close();
					logStream = null;
				}
			} catch (Exception e2) {
			}
		}
	}

	public static void setEnabled(boolean flag) {
		enabled = flag;
		// Even after setEnabled(false), logging is switched back on if DEBUG.txt exists.
		checkDebugFile();
	}

	public static void logError(String msg) {
		if (!isEnabled()) {
			return;
		}
		Log.e(TAG, msg);
		writeLog("e", TAG, msg);
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void checkDebugFile() {
		try {
			if (enabled) {
				return;
			}
			File file = new File(logDir, "DEBUG.txt");
			if (file.exists()) {
				enabled = true;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void logInfo(String msg) {
		if (!isEnabled()) {
			return;
		}
		Log.i(TAG, msg);
		writeLog("i", TAG, msg);
	}

	public static void logWarn(String msg) {
		if (!isEnabled()) {
			return;
		}
		Log.w(TAG, msg);
		writeLog("w", TAG, msg);
	}
}
