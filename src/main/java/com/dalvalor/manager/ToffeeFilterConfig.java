package com.dalvalor.manager;

import com.engine.logfile.LogManagerLite;
import com.bralefen.dynamicloader.DynamicLoadListener;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.FileUtilsLite;
import com.dalvalor.utils.ToffeeFileUtils;

import java.util.HashMap;

public class ToffeeFilterConfig {
    // cleared once the filter package has been unpacked successfully
    private static boolean enabled = true;

    static void onDownloadComplete() {
        copyAndUnzip();
    }

    public static void preload() {
        if (!enabled)
            return;
        // With no zip on disk, the download is requested first, and unpacking happens in the
        // completion callback. A failed download is only logged, so a later preload() call is what
        // retries it.
        if (!FileUtilsLite.fileExists(ToffeeFileUtils.getFilterZipPath())) {
            HashMap<String, Integer> files = new HashMap<>();
            files.put("filter.zip", 100);
            DynamicLoaderMgr.getInstance().addListenerWithFiles(new DynamicLoadListener() {
                @Override
                public void onProgress(float v) {
                }
                @Override
                public void onComplete(boolean success, CompleteType completeType) {
                    if (success)
                        onDownloadComplete();
                    else
                        LogManagerLite.getInstance().i("ToffeeFilterConfig"," download filter.zip failed!!!");
                }
            }, files);
        } else copyAndUnzip();
    }

    private static void copyAndUnzip() {
        // Unzips only when the check returns false. enabled becomes false only when unzipFile
        // reports success, which keeps a failed unzip retryable on the next preload().
        if (!ToffeeFilterCheck.checkZipNeedCopyAndUnZip(ToffeeFileUtils.getFilterDir()))
            enabled = !FileUtilsLite.unzipFile(ToffeeFileUtils.getFilterZipPath(), AppEnvLite.getAppDataDir());
    }
}
