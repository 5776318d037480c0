/*
 * Manages gift screenshot files whose names start with "capture_<roomId>_": it empties the capture
 * directory on a background thread, lists one room's captures as Uri strings, reads the trailing
 * number out of a capture name, and checks whether a path carries a room's "fu_" or "gi_" marker.
 * All members are static and share no state; the only shared rule is the name prefix, built the
 * same way in the filter, the MediaStore query and the two path checks.
 */
package com.bralefen.gift;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bralefen.manager.PreferenceManager;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.MediaStoreCompat;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class GiftCaptureUtil {

    /** A new live starts with no screenshots of earlier gifts left over. */
    public static void init(Context context) {
        clearCache(context);
    }

    // 在后台线程删除截图目录下的所有文件
    public static void clearCache(Context context) {
        // The directory is resolved on the calling thread, so the background task captures only
        // this path string and not the Context.
        final String dir = FileUtilsLite.getCaptureDir(context);
        // clearCache returns before anything is deleted; the task lists the directory only when it
        // runs, so it removes whatever is present at that moment.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File captureDir = new File(dir);
                    if (captureDir.exists()) {
                        // listFiles can return null on an I/O error; the loop then throws into the
                        // catch below and the task ends with nothing deleted.
                        File[] files = captureDir.listFiles();
                        for (File file : files) {
                            FileUtilsLite.deleteFileRecursive(file);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 取文件名中最后一个"_"之后的数字，解析失败时返回当前时间
     */
    public static long parseCaptureTime(String name) {
        try {
            // Example: "capture_42_gi_12345.jpg" gives "_12345.jpg" from the last underscore, then
            // "12345" once ".jpg" and "_" are stripped. A name with no underscore makes
            // substring(-1) throw, and a null name throws too; both return the current time.
            return Long.parseLong(name.substring(name.lastIndexOf("_")).replace(".jpg", "").replace("_", ""));
        } catch (Exception e) {
            e.printStackTrace();
            return System.currentTimeMillis();
        }
    }

    private static class RoomFileFilter implements FilenameFilter {
        /**
         * This initial value is always replaced by the constructor.
         */
        private String prefix = "prefix_";

        public RoomFileFilter(String roomId) {
            // A null roomId becomes the literal prefix "capture_null_".
            prefix = "capture_" + roomId + "_";
        }

        @Override
        public boolean accept(File file, String name) {
            if (!TextUtils.isEmpty(name) && name.startsWith(prefix)) {
                return true;
            }
            return false;
        }

    }

    // 获取当前房间的所有预览截图
    public static ArrayList<String> getCaptureUris(Context context, String roomId) {
        List<Uri> files;
        // 用MediaStore按文件名前缀查询
        if (PreferenceManager.isMediaStoreEnabled()) {
            // This is the same prefix RoomFileFilter uses, so both branches select the same names.
            String prefix = "capture_" + roomId + "_";
            files = MediaStoreCompat.instance.listUrisByPrefix(MediaStoreCompat.DIR_TYPE.ALBUM, prefix);
        } else {
            files = MediaStoreCompat.instance.
                    listUris(FileUtilsLite.getCaptureDir(context), new RoomFileFilter(roomId));
        }

        ArrayList<String> capturePaths = new ArrayList<>(files.size());
        for (Uri uri : files) {
            // The list holds Uri strings, not plain file paths.
            capturePaths.add(uri.toString());
        }
        return capturePaths;
    }

    public static boolean isCaptureMatch(String roomId, String path) {
        return false;
    }

    public static boolean isFuCapture(String roomId, String path) {
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(path)) {
            return false;
        }
        // The test uses contains, so the marker may sit anywhere in the path. The trailing
        // underscore keeps room "7" from matching "capture_77_fu_".
        return path.contains("capture_" + roomId + "_" + "fu_");
    }

    public static boolean isGiCapture(String pinfo, String path) {
        if (TextUtils.isEmpty(pinfo) || TextUtils.isEmpty(path)) {
            return false;
        }
        return path.contains("capture_" + pinfo + "_" + "gi_");
    }
}
