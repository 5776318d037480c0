/*
 * Writes debug messages to logcat and, when fileLoggingEnabled is set, appends them to a text file
 * under an external-storage directory. Nothing is written unless debugEnabled is true, and only
 * enableDebugIfFlagged turns that flag on, when a DEBUG.txt file exists in that directory. The
 * file stream is opened on the first write and named from that moment's time and the process id.
 * Each line holds a timestamp, a level letter, the tag, the pid and the message.
 */
package com.norbelix.mobile.lbs.location.cell;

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

/**
 * 调试信息输出
 * 
 */
public class DebugLog2 {
	private static boolean debugEnabled = false;

	public static long nanosPerMilli = 1000 * 1000;
	public static boolean fileLoggingEnabled = true;
	private static String logDir = Environment.getExternalStorageDirectory()
			.getPath() + "/360location";

    public final static SimpleDateFormat timestampFormat = new SimpleDateFormat(
			"yy-MM-dd HH-mm-ss:SSS");
    
    @SuppressLint("NewApi")
    public static long getElapsedNanos() {
    	
        // elapsedRealtimeNanos exists only from API 17. The fallback multiplies milliseconds by
        // nanosPerMilli, so its resolution is one millisecond.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	try {
        		
            	return SystemClock.elapsedRealtimeNanos();
        	} catch (Throwable e) {
        		
        		e.printStackTrace();
        	}
        }
        return SystemClock.elapsedRealtime() * nanosPerMilli;
    }
    
    
    
	public static void debug(String msg) {
		if (isDebugEnabled()) {
			String tag = "qhlocation";
			Log.d(tag, msg);
			writeToFile("d", tag, msg);
		}
	}

	/**
	 * The shared Date and StringBuilder are reused on every call, which relies on writeToFile
	 * being synchronized.
	 */
	private static Date date = new Date();
	private static StringBuilder lineBuilder = new StringBuilder();

	private static PrintStream logStream;

	private static synchronized void writeToFile(String type, String tag,
			String msg) {

		if (!isDebugEnabled())
			return;

		if (!fileLoggingEnabled)
			return;

		try {
			String pid = Long.toString(android.os.Process.myPid());

			date.setTime(System.currentTimeMillis());
			String timestamp = timestampFormat.format(date);

			// The stream stays open for the life of the process until a write fails. The next
			// write then opens a new file named from the time of that write.
			if (logStream == null) {

				File logdirFile = new File(logDir);
				if (!logdirFile.exists()) {
					// mkdir creates only the last directory level and its result is ignored; a
					// failure surfaces when the stream is opened.
					logdirFile.mkdir();
				}

				SimpleDateFormat dformat = new SimpleDateFormat("yyMMdd_HHmmss");
				String folderDateTime = dformat.format(date);
				String fileName = "log" + folderDateTime + "_" + pid + ".txt";

				File file = new File(logDir, fileName);
				
				// Opening in append mode keeps earlier lines if a file of the same name already
				// exists.
				logStream = new PrintStream(new FileOutputStream(file, true));
			}

			lineBuilder.setLength(0);
			lineBuilder.append(timestamp).append(" ").append(type).append("[")
					.append(tag).append("]").append("[").append(pid)
					.append("] ").append(msg);
			String outString = lineBuilder.toString();
			logStream.println(outString);
			logStream.flush();
		} catch (Exception e) {
			// After any failure the stream is closed and cleared, so the next call tries to open a
			// file again.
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

	public static void error(String msg) {
		if (isDebugEnabled()) {
			String tag = "qhlocation";
			Log.e(tag, msg);
			writeToFile("e", tag, msg);
		}
	}


	/**
	 * 判断日志开关是否开启
	 * 
	 * @return
	 */
	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	/**
	 * 根据标志文件，设置调试开关
	 */
	public static void enableDebugIfFlagged() {
		try {
			// The flag is only ever switched on here. Once set, it stays set even if the flag file
			// is later removed.
			if (!debugEnabled) {

				// 判断是否打开debug开关
				File flagDebugFile = new File(logDir, "DEBUG.txt");
				if (flagDebugFile.exists()) {
					debugEnabled = true;
				}
			}
		} catch (Throwable e1) {

			e1.printStackTrace();
		}
	}

	public static void info(String msg) {
		if (isDebugEnabled()) {
			String tag = "qhlocation";
			Log.i(tag, msg);
			writeToFile("i", tag, msg);
		}
	}

	public static void warn(String msg) {

		if (isDebugEnabled()) {
			String tag = "qhlocation";
			Log.w(tag, msg);
			writeToFile("w", tag, msg);
		}
	}
}
