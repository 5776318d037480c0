package com.qihoo.livecloud.faceu;

import java.io.File;

/**
 * The face sticker effect in use: a folder of PNG frames. Parsing counts its frames; 0 means the
 * effect can be drawn, -1 that the folder has no frame.
 */
public class QHVCEffectManager {
    private String mResourcePath;
    private int mPngTotalNum;

    public void setResourcePath(String path) {
        mResourcePath = path;
    }

    public int parseLocalConfig(String path) {
        mPngTotalNum = 0;
        File dir = path == null ? null : new File(path);
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().toLowerCase().endsWith(".png")) {
                    mPngTotalNum++;
                }
            }
        }
        return mPngTotalNum > 0 ? 0 : -1;
    }

    /** The folder set by setResourcePath, or path itself when none is set. */
    public int parseLocalConfigByResourcePath(String path) {
        return parseLocalConfig(mResourcePath != null ? mResourcePath : path);
    }

    public int GetPngTotalNum() {
        return mPngTotalNum;
    }

    public void clear() {
        mPngTotalNum = 0;
    }
}
