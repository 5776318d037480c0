/*
 * Provides the music cache directory and simple file helpers for it. The base directory is
 * resolved lazily as the app base directory plus /kmusic/, and it is created on first use.
 * getCacheFilePath maps a URL to a file in that directory named by the MD5 of the URL.
 * readFileText returns a file's text, and getAvailableSpaceMb reports free space on the storage
 * that holds the cache.
 */
package com.bralefen.music.helper;

import android.os.StatFs;
import android.text.TextUtils;

import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.MD5Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class MusicFileController {

    private static String baseDir = null;

    public static String getCacheFilePath(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        if (baseDir == null) {
            ensureBaseDir();
        }
        // The name is the hash of the whole string, so a URL with a suffix such as _temp maps to
        // an unrelated name, not the plain name plus a suffix.
        return new StringBuffer().append(baseDir).append(MD5Util.md5String(url)).toString();
    }

    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path))
            return;
        FileUtilsLite.deleteDirRecursive(path);
    }

    /**
     * 获取缓存目录所在存储的剩余空间(MB)
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableSpaceMb() {
        StatFs statFs = new StatFs(MusicFileController.getBaseDir());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        // Available blocks times block size gives free bytes, then two divisions by 1024 give MB.
        // For example, 262144 blocks of 4096 bytes is 1073741824 bytes, which is 1024 MB. The
        // product is computed as a long.
        return (availableBlocks * blockSize) / 1024 / 1024;
    }

    public static String getBaseDir() {
        if (baseDir == null) {
            ensureBaseDir();
        }
        return baseDir;
    }

    private static void ensureBaseDir() {
        if (baseDir == null) {
            // The trailing slash lets getCacheFilePath append a hashed file name directly.
            baseDir = FileUtilsLite.getBaseDir() + "/kmusic/";
        }
        File f = new File(baseDir);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    public static String readFileText(String filePath) {
        File cjsonFile = new File(filePath);
        if (!cjsonFile.exists()) {
            return null;
        }
        BufferedReader bufferedReader = null;
        try {
            StringBuilder sb = new StringBuilder();
            bufferedReader = new BufferedReader(new FileReader(cjsonFile));
            String line;
            // readLine strips line terminators and none are added back, so all lines are joined
            // into one string. The method returns null when the file is missing or reading fails.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
