/*
 * Debug timer that prints nested start/stop lines with elapsed milliseconds to standard output,
 * and does nothing unless logging was enabled when the class loaded. Each start pushes the
 * function name and its start time onto a stack kept per process-thread key, and each stop pops
 * the newest entry, so calls must pair up in last-in-first-out order on the same thread. A run of
 * '=' whose length equals the nesting depth marks both lines of a pair, and the entry points are
 * synchronized on the class, which guards the shared map.
 */
package com.qihoo.qchat.utils;

import com.qihoo.qchat.config.GlobalConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class TimerUtils {
    private static java.lang.StringBuilder mStringBuilder = new java.lang.StringBuilder();

    /**
     * Read once at class initialization; changing GlobalConfig.isLog later does not switch timing
     * on or off.
     */
    private static boolean isDebug = GlobalConfig.isLog;

    /**
     * Keyed by "pid-tid"; each list is a stack whose elements are one-entry maps from function
     * name to start time in milliseconds.
     */
    private static Map<String, ArrayList<Map<String, Long>>> dataMap = new HashMap<String, ArrayList<Map<String, Long>>>();

    private static String buildStartLog(String ptid, String prefix, String functionName, boolean isPrefix, boolean isPtid) {
        java.lang.StringBuilder builder = new java.lang.StringBuilder();
        builder.append("ScannerTimer ");
        if (isPrefix) {
            builder.append("start ");
        }
        if (isPtid) {
            builder.append("ptid:");
            builder.append(ptid);
            builder.append(' ');
        }
        builder.append(prefix);
        builder.append(' ');
        builder.append(functionName);
        builder.append(' ');
        builder.append(prefix);
        return builder.toString();
    }

    private static String buildStopLog(String ptid, String prefix, String functionName, Long elapse, boolean isPrefix, boolean isPtid) {
        java.lang.StringBuilder builder = new java.lang.StringBuilder();
        builder.append("ScannerTimer ");
        if (isPrefix) {
            // Two spaces so "stop  " is as wide as "start " and paired lines line up, e.g.
            // "ScannerTimer stop  ptid:100-7 == load elapse 12 ==".
            builder.append("stop  ");
        }
        if (isPtid) {
            builder.append("ptid:");
            builder.append(ptid);
            builder.append(' ');
        }
        builder.append(prefix);
        builder.append(' ');
        builder.append(functionName);
        builder.append(' ');
        builder.append("elapse ");
        builder.append(elapse);
        builder.append(' ');
        builder.append(prefix);
        return builder.toString();
    }

    private static String getCallFunctionName() {
        StackTraceElement[] stes = Thread.currentThread().getStackTrace();
        // Takes the method name at a fixed depth of the current stack, so the depth counts the
        // frames of this helper and of start(String); an extra wrapper between the timed method
        // and start(String), such as start(), shifts which frame is named.
        return stes[4].getMethodName();
    }

    private static String getLine(int number) {
        if (number == 0) return "";
        if (number == 1) return "=";
        if (number == 2) return "==";
        if (number == 3) return "===";
        if (number == 4) return "====";
        java.lang.StringBuilder builder = new java.lang.StringBuilder();
        for (int i = 0; i < number; i++) {
            builder.append('=');
        }
        return builder.toString();
    }

    private static String getPidTid() {
        return android.os.Process.myPid() + "-" + android.os.Process.myTid();
    }

    public static synchronized void start() {
        start(null);
    }

    public static synchronized void stop() {
        if (!isDebug) return;

        String ptid = getPidTid();

        ArrayList<Map<String, Long>> dataList = dataMap.get(ptid);
        // The prefix is taken before popping, so a stop at depth 2 prints "==" just like the start
        // that pushed depth 2.
        String prefix = getLine(dataList.size());

        Map<String, Long> map = dataList.remove(dataList.size() - 1);
        Set<Entry<String, Long>> set = map.entrySet();
        Iterator<Entry<String, Long>> iterator = set.iterator();
        Entry<String, Long> next = iterator.next();


        String functionName = next.getKey();
        Long start = next.getValue();

        Long stop = System.currentTimeMillis();
        Long elapse = stop - start;

        System.out.println(buildStopLog(ptid, prefix, functionName, elapse, true, true));
    }

    public static synchronized void start(String functionName) {

        if (!isDebug) return;

        String ptid = getPidTid();

        Long start = System.currentTimeMillis();
        if (functionName == null) functionName = getCallFunctionName();

        Map<String, Long> map = new HashMap<String, Long>();
        map.put(functionName, start);

        ArrayList<Map<String, Long>> dataList = dataMap.get(ptid);
        if (dataList == null) {
            dataList = new ArrayList<Map<String, Long>>();
            dataList.add(map);
            dataMap.put(ptid, dataList);
        } else {
            dataList.add(map);
        }
        String prefix = getLine(dataList.size());
        System.out.println(buildStartLog(ptid, prefix, functionName, true, true));
    }

}
