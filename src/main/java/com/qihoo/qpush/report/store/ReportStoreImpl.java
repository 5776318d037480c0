package com.qihoo.qpush.report.store;

import android.content.Context;

import com.qihoo.qpush.report.StatAgent;
import com.qihoo.qpush.report.control.ReportData;
import com.qihoo.qpush.report.storage.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The reports that wait to be sent. New reports are held in memory until flushReports appends
 * them, one JSON text a line, to the app key's pending file. readReports takes the pending file
 * as the batch being sent (the cached reports) until finishSending drops it, once sent, or puts
 * it back in front of the pending reports. A report kind that the remote config turned off for an
 * app key (addProperty) is not kept.
 */
public class ReportStoreImpl {
    private final List<String> reports = new ArrayList<>();
    private final Map<String, Set<String>> turnedOff = new HashMap<>();
    private final Map<String, ReportData> limits = new HashMap<>();

    private static File pendingFile(Context context) {
        return new File(context.getFilesDir(), "QH_REPORTS_" + CommonUtil.getAppKey(context));
    }

    private static File sendingFile(Context context) {
        return new File(context.getFilesDir(), "QH_REPORTS_" + CommonUtil.getAppKey(context) + ".sending");
    }

    public synchronized boolean hasCachedReports(Context context) {
        return sendingFile(context).exists();
    }

    public synchronized boolean hasPendingReports(Context context) {
        return !reports.isEmpty() || pendingFile(context).length() > 0;
    }

    public synchronized void flushReports(Context context) {
        if (reports.isEmpty()) {
            return;
        }
        StringBuilder lines = new StringBuilder();
        for (String report : reports) {
            lines.append(report).append('\n');
        }
        if (append(pendingFile(context), CommonUtil.toUtf8Bytes(lines.toString()))) {
            reports.clear();
        }
    }

    /** The batch being sent: the one taken earlier if it is not finished, else the pending file. */
    public synchronized byte[] readReports(Context context) {
        File sending = sendingFile(context);
        File pending = pendingFile(context);
        if (!sending.exists() && (pending.length() == 0 || !pending.renameTo(sending))) {
            return new byte[0];
        }
        try (RandomAccessFile file = new RandomAccessFile(sending, "r")) {
            byte[] data = new byte[(int) file.length()];
            file.readFully(data);
            return data;
        } catch (Throwable e) {
            CommonUtil.logException("QHStore", "readReports", e);
            return new byte[0];
        }
    }

    /** Ends the batch that readReports took: dropped once sent, otherwise back before the pending reports. */
    public synchronized void finishSending(Context context, boolean sent) {
        File sending = sendingFile(context);
        if (!sending.exists()) {
            return;
        }
        File pending = pendingFile(context);
        if (!sent && pending.length() > 0) {
            byte[] later = new byte[(int) pending.length()];
            try (RandomAccessFile file = new RandomAccessFile(pending, "r")) {
                file.readFully(later);
            } catch (Throwable e) {
                CommonUtil.logException("QHStore", "finishSending", e);
                return;
            }
            if (!append(sending, later)) {
                return;
            }
        }
        if (sent) {
            sending.delete();
        } else {
            pending.delete();
            sending.renameTo(pending);
        }
    }

    public synchronized void addReport(Context context, String key, String type, JSONObject body, StatAgent.EventLevel level) {
        addReport(context, key, type, null, body, level);
    }

    public synchronized void addReport(Context context, String key, String type, String tag, JSONObject body, StatAgent.EventLevel level) {
        Set<String> off = turnedOff.get(key);
        if (off != null && off.contains(type)) {
            return;
        }
        try {
            JSONObject report = new JSONObject();
            report.put("type", type);
            report.put("key", key);
            if (tag != null) {
                report.put("tag", tag);
            }
            report.put("level", level.name());
            report.put("data", body);
            reports.add(report.toString());
        } catch (Throwable e) {
            CommonUtil.logException("QHStore", "addReport", e);
        }
    }

    public synchronized void addTimedReport(Context context, String key, JSONObject body, long duration, StatAgent.EventLevel level) {
        try {
            body.put("duration", duration);
        } catch (Throwable e) {
            CommonUtil.logException("QHStore", "addTimedReport", e);
        }
        addReport(context, key, "timed", body, level);
    }

    public synchronized void addProperty(Context context, String key, String value) {
        Set<String> off = turnedOff.get(key);
        if (off == null) {
            off = new HashSet<>();
            turnedOff.put(key, off);
        }
        off.add(value);
    }

    public synchronized void addData(Context context, String sessionId, ReportData data) {
        limits.put(sessionId, data);
    }

    private static boolean append(File file, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(data);
            return true;
        } catch (Throwable e) {
            CommonUtil.logException("QHStore", "append", e);
            return false;
        }
    }
}
