/*
 * Clears app caches on a background thread and reports how much space was freed. run first clears
 * the image loader's cache through FrescoImageLoader. It then deletes .mp4 files from the video
 * cache directory, and plain files from the general cache, image cache and temp directories.
 * Before deleting each file it adds the file's length to the owning SettingActivity's clearedSize,
 * and it ends with a toast showing that total. SettingActivity resets clearedSize to zero before
 * starting the thread, so the toast covers only this run.
 */
package com.bralefen.me;

import com.didiglobal.booster.instrument.ShadowThread;
import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.utils.DiskUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.ixvavan.kuaiya.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

/**
 * Keeps a strong reference to the activity for the whole run, because the thread adds to the
 * activity's clearedSize and uses it as the toast context.
 */
class ClearCacheThread extends Thread {
    final SettingActivity activity;

    ClearCacheThread(SettingActivity activity, String name) {
        // Passes the given name through ShadowThread.makeThreadName together with a fixed marker
        // string, so the thread's name combines both.
        super(ShadowThread.makeThreadName(name, "\u200bcom.bralefen.me.SettingActivity$5"));
        this.activity = activity;
    }

    public void run() {
        // Whatever this call frees is not added to clearedSize, so the toast counts only the files
        // deleted below.
        FrescoImageLoader.getInstance().clearCache();

        // clear movie cache.
        File[] mp4Files = new File(DiskUtils.getVideoCacheDir()).listFiles(new FilenameFilter() {
            public boolean accept(File file, String filename) {
                if (filename.endsWith(".mp4")) {
                    return true;
                }
                return false;
            }
        });
        // listFiles returns null when a directory is missing or unreadable, so each block checks
        // for null first. Only the top level of each directory is scanned.
        if(mp4Files != null && mp4Files.length > 0) {
            for(File file : mp4Files) {
                if(file != null && file.exists()) {
                    // The length is added before delete and the result of delete is not checked,
                    // so a file that stays on disk still counts toward the total.
                    activity.clearedSize += file.length();
                    file.delete();
                }
            }
        }

        // These filters keep any regular file whatever its extension, and skip directories.
        File[] cacheFilles = new File(DiskUtils.getCacheDir()).listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                if (pathname.isFile()) {
                    return true;
                }
                return false;
            }
        });
        if(cacheFilles != null && cacheFilles.length > 0) {
            for(File file : cacheFilles) {
                if(file != null && file.exists()) {
                    activity.clearedSize += file.length();
                    file.delete();
                }
            }
        }

        File[] imageCaches = new File(DiskUtils.getImageCacheDir()).
                listFiles(new FileFilter() {
                    public boolean accept(File pathname) {
                        if (pathname.isFile()) {
                            return true;
                        }
                        return false;
                    }});
        if(imageCaches != null && imageCaches.length > 0) {
            for(File file : imageCaches) {
                if(file != null && file.exists()) {
                    activity.clearedSize += file.length();
                    file.delete();
                }
            }
        }

        File[] temps = new File(FileUtilsLite.getTempDir()).
                listFiles(new FileFilter() {
                    public boolean accept(File pathname) {
                        if (pathname.isFile()) {
                            return true;
                        }
                        return false;
                    }});
        if(temps != null && temps.length > 0) {
            for(File file : temps) {
                if(file != null && file.exists()) {
                    activity.clearedSize += file.length();
                    file.delete();
                }
            }
        }

        // Shows the sum for all four directories; for example, 3 MB of videos plus 500 KB of temp
        // files gives a toast for about 3.5 MB.
        ToastUtils.showToast(activity, StringUtils.getString(R.string.b_g, Utils.formatFileSize(activity.clearedSize)));
    }
}
