/*
 * Provides static file helpers for a reporting cache: choosing and creating storage directories,
 * reading, writing, copying and appending files, and measuring free space. getRootDir picks
 * external storage when it is mounted and the one-time write probe in isExternalStorageWritable
 * has not failed; otherwise it picks the app's internal files directory, and it caches that choice
 * in a static field. getAvailableSpace measures that cached root, so it returns -1 until
 * getRootDir has run, and writeBytes refuses to write when that figure is at or below the
 * configured minimum. Most public helpers log failures and return false, an empty result or -1
 * instead of throwing; copyFileContents is the one that throws, and copyFile catches it.
 */
package com.qihoo.qpush.report.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.qpush.report.ReportConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.Random;

public class FileUtil2 {

    /**
     * 内部储存下的缓存目录
     */
    private static String cacheDir = null;
    /**
     * Android中的内部储存和外部储存目录
     */
    private static String rootDir = null;

    /**
     * Set once the external-storage write probe has run, whatever its outcome, so later calls to
     * isExternalStorageWritable skip the probe.
     */
    static boolean sdCardChecked = false;

    /**
     * Starts true and is cleared only when the probe fails; getExternalDir reads it to decide
     * whether external storage may be returned.
     */
    private static boolean sdCardWritable = true;

    /**
     * Always resolves under the internal files directory, whatever getRootDir chose, and caches
     * the path; ensureDir runs on every call, so a deleted directory is recreated.
     */
    public static String getCacheDir(Context context) {
        if (cacheDir == null) {
            String dir = joinPath(context.getFilesDir().getAbsolutePath(),
                    GlobalConfig2.persistenceDir);
            cacheDir = dir;
            ensureDir(dir);
        } else {
            ensureDir(cacheDir);
        }
        return cacheDir;
    }

    /**
     * Unlike getCacheDir, builds the path under getRootDir, so it may land on external storage,
     * and the result is not cached.
     */
    public static String prepareCacheDir(Context context) {
        String dir = joinPath(FileUtil2.getRootDir(context),
                GlobalConfig2.persistenceDir);
        ensureDir(dir);
        return dir;
    }

    /**
     * The first call fixes the root: external storage if it is mounted and getExternalDir yields a
     * path, else the internal files directory. Later calls return the cached value even if the
     * storage state has changed.
     */
    public static String getRootDir(Context context) {
        if (rootDir != null) return rootDir;

        String dir;
        // isExternalStorageWritable reports only the mount state; a failed write probe shows up
        // here as getExternalDir returning null, which falls through to the internal directory.
        if (isExternalStorageWritable()) dir = getExternalDir();
        else return rootDir = getInternalDir(context);
        if (dir == null) {
            dir = getInternalDir(context);
        }
        return rootDir = dir;
    }

    private static String getInternalDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * 向Cache里写文件
     *
     * @param fileName 文件名
     * @param content 文件内容
     * @return 写是否成功
     */
    public static boolean writeText(String fileName, String content) {
        boolean wr = false;
        try {
            // getBytes uses the platform default charset; a null content throws here and is
            // caught, giving false.
            wr = writeBytes(fileName, content.getBytes());
        } catch (Throwable t) {
            CommonUtil.logException("ReportEnv", "", t);
        }
        return wr;
    }

    /**
     * Free bytes on the cached root's file system, computed as available blocks times block size;
     * -1 when no root has been cached yet or StatFs fails.
     */
    public static long getAvailableSpace() {
        if (rootDir == null) return -1L;
        long blockSize;
        long blocks;
        try {
            StatFs fs = new StatFs(rootDir);

            blockSize = fs.getBlockSize();
            blocks = fs.getAvailableBlocks();
            return (blocks * blockSize);
        } catch (Throwable t) {
            CommonUtil.logException("ReportEnv", "", t);
        }
        return -1L;
    }


    /**
     * 判断外部储存是否可写，并且创建过程模拟一个写操作，杜绝写入功能未健壮的情况
     *
     * @return 返回SDCard的挂载状态
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (TextUtils.isEmpty(state)) {
            return false;
        }
        boolean isMounted = state.equals(Environment.MEDIA_MOUNTED);
        FileOutputStream fos = null;
        // The probe runs only on the first check that finds storage mounted; an unmounted state
        // skips it without setting sdCardChecked.
        if (isMounted && !sdCardChecked) {
            try {
                String chars = randomString(3);
                String sdPath = FileUtil2.joinPath(Environment
                                .getExternalStorageDirectory().getAbsolutePath(),
                        GlobalConfig2.persistenceDir);
                File dirs = new File(sdPath);
                if (!dirs.exists()) {
                    dirs.mkdirs();
                }
                // The probe name is the directory path with three random characters appended and
                // no separator, so the file sits beside that directory rather than inside it.
                File file = new File(sdPath + chars);
                if (!file.exists()) {
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);
                fos.write("a".getBytes());
                // The probe file is deleted right after the write; if any step throws,
                // sdCardWritable is cleared, and because sdCardChecked is set in finally the probe
                // never runs again.
                file.delete();
            } catch (Throwable e) {
                CommonUtil.logDebug("ReportEnv",
                        "SD卡存在但是，应用无法往SD卡里写数据" + e.toString());
                Log.w("ReportEnv",
                        "SD卡存在但是，应用无法往SD卡里写数据" + e.toString());
                sdCardWritable = false;
            } finally {
                sdCardChecked = true;
                CommonUtil.closeQuietly(fos);
            }
        }

        // The result reflects mounting only, not whether the probe write succeeded.
        return isMounted;
    }

    /**
     * 获取ExternalStorage目录路径
     *
     * @return ExternalStorage目录路径
     */
    private static String getExternalDir() {
        String filesDir = null;
        try {
            String state = Environment.getExternalStorageState();
            if (TextUtils.isEmpty(state)) {
                return null;
            }
            // Returns the storage root only while it is mounted and not marked unwritable by the
            // probe; any exception leaves null.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                File sdPath = Environment.getExternalStorageDirectory();
                if (sdCardWritable) filesDir = sdPath.toString();
            }
        } catch (Throwable t) {
        }
        return filesDir;
    }

    /**
     * Returns false when the source is missing or is a directory, or when dest already exists, so
     * nothing is overwritten; missing parent folders of dest are created before the copy.
     */
    public static boolean copyFile(String src, String dest) {
        boolean r = false;
        try {
            File fs = new File(src);
            File fd = new File(dest);
            if (!fs.exists()) return false;
            if (fd.exists()) return false;
            File parent = fd.getParentFile();
            // A dest with no parent path gives null here; the resulting exception is caught and
            // false is returned.
            if (!parent.exists()) parent.mkdirs();
            if (fs.isDirectory()) return false;
            copyFileContents(fs, fd, true);
            return true;
        } catch (Throwable t) {
            CommonUtil.logException("ReportEnv", "", t);
        }
        return r;
    }

    /**
     * Appends the text of src to an existing dest line by line; both files are read and written in
     * the platform default charset.
     */
    public static boolean appendFile(String src, String dest) {
        boolean r = false;
        FileOutputStream fst = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            File fsd = new File(src);
            File fsr = new File(dest);
            if (!fsd.exists() || !fsr.exists()) return false;
            if (fsd.isDirectory() || fsr.isDirectory()) return false;
            fst = new FileOutputStream(dest, true);
            osw = new OutputStreamWriter(fst);
            bw = new BufferedWriter(osw);
            fis = new FileInputStream(src);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            String temp = null;
            long len = fsr.length();
            // A dest of 10 bytes or more gets a line break first, so the first appended line does
            // not join its last line; shorter files get no leading break.
            if (len >= 10) bw.newLine();
            // Every line, including the last, is written back with the platform line separator, so
            // the original terminators of src are not kept.
            while ((temp = br.readLine()) != null) {
                bw.append(temp);
                bw.newLine();
            }
            bw.flush();
            return true;
        } catch (Throwable t) {
            CommonUtil.logException("ReportEnv", "", t);
        } finally {
            CommonUtil.closeQuietly(br);
            CommonUtil.closeQuietly(isr);
            CommonUtil.closeQuietly(fis);
            CommonUtil.closeQuietly(bw);
            CommonUtil.closeQuietly(osw);
            CommonUtil.closeQuietly(fst);
        }
        return r;

    }

    /**
     * 删除文件
     *
     * @param path 文件路径
     * @return 文件存在且删除成功时返回true
     */
    public static boolean deleteFile(String path) {
        boolean b = false;
        final File file = new File(path);
        CommonUtil.logDebug("ReportEnv", "删除文件" + path);
        if (file.exists()) {
            b = file.delete();
        }
        return b;
    }

    /**
     * 读取文件内容；文件不存在时创建空文件，超出缓存大小限制时删除文件。
     * limit大于0时，一次读取的字节数达到limit即停止读取。
     */
    protected static byte[] readBytes(String path, long limit) {

        byte[] contents = new byte[0];

        if (TextUtils.isEmpty(path)) return contents;
        File file = new File(path);

        if (!file.exists()) {
            try {
                if (!file.getParentFile().exists())
                    file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (Throwable e) {
            }
            return contents;
        }

        if (file.length() > GlobalConfig2.getCachedMaxBackupSize()) {
            CommonUtil.logDebug("ReportEnv", "超出缓存大小限制:" + GlobalConfig2.getCachedMaxBackupSize());
            file.delete();
            return contents;
        }

        FileInputStream fis = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = fis.read(buffer)) > 0) {
                bos.write(buffer, 0, length);
                // The limit is compared with each chunk's length, not the running total: with
                // limit 500 and a 3000-byte file, the first read fills 1024 bytes and all 1024 are
                // returned. A limit above 1024 never triggers because one read returns at most
                // 1024 bytes, and a limit of 0 or less reads the whole file.
                if (length >= limit && limit > 0)
                    return bos.toByteArray();
            }
            contents = bos.toByteArray();
        } catch (Throwable t) {
            CommonUtil.logException("ReportEnv", "", t);
            // A read failure deletes the file, so the caller gets an empty result and the next
            // call recreates an empty file.
            file.delete();
        } finally {
            CommonUtil.closeQuietly(fis);
            CommonUtil.closeQuietly(bos);
        }
        return contents;
    }

    /**
     * 生成由字母和数字组成的随机字符串
     *
     * @param length 字符串长度
     * @return 随机字符串
     */
    private static String randomString(int length) {
        Random random = new Random();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // nextInt(62) matches the 62-character alphabet, so every index is valid.
            buf.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(random.nextInt(62)));
        }
        return buf.toString();
    }

    /**
     * 进行一些边角处理，并返回路径名称
     *
     * @param dir 缓存文件路径
     * @param name 缓存文件名称
     * @return 拼接好的路径+名称
     */
    public static String joinPath(String dir, String name) {
        // Null parts become empty, and a slash is added only when dir lacks one: ("/data/files",
        // "x") and ("/data/files/", "x") both give "/data/files/x", while (null, "x") gives "/x".
        if (dir == null) dir = "";
        if (name == null) name = "";
        StringBuffer buf = new StringBuffer(dir);
        if (!dir.endsWith("/"))
            buf.append('/');
        return buf.append(name).toString();
    }


    /**
     * 检查该路径目录是否存在，不存在进行创建
     *
     * @param path 目录路径
     * @return 目录已存在或创建成功时返回true
     */
    public static boolean ensureDir(String path) {
        boolean r = false;
        File d = new File(path);
        if (d.isDirectory()) return true;
        // A path that exists as a regular file returns false and is left untouched.
        if (!d.exists()) return d.mkdirs();
        return r;
    }

    /**
     * 从源文件拷贝内容到新文件
     *
     * @param source          源文件
     * @param destination     新文件
     * @param keepTime 是否保留源文件的修改时间
     * @throws Exception
     */
    private static void copyFileContents(File source,
                                         File destination, boolean keepTime)
            throws Exception {
        if (destination.exists() && destination.isDirectory())
            throw new IOException("Destination '" + destination
                    + "' exists but is a directory");
        FileOutputStream fos = null;
        FileInputStream fis = null;
        FileChannel input = null;
        FileChannel output = null;
        try {
            fis = new FileInputStream(source);
            fos = new FileOutputStream(destination);
            input = fis.getChannel();
            output = fos.getChannel();
            long inputSize = input.size();
            long inputSizeRemaining = inputSize;

            long p = 0;
            long a = 0;
            // Copies in slices of at most 256 KiB, advancing by the count transferFrom reports: a
            // 600 KiB file is copied as 256, 256, then 88 KiB.
            while (p < inputSize) {
                if (inputSizeRemaining > (256 * 1024)) {
                    a = output.transferFrom(input, p, 256 * 1024);
                } else {
                    a = output.transferFrom(input, p, inputSizeRemaining);
                }
                inputSizeRemaining -= a;
                p += a;
            }
        } finally {
            CommonUtil.closeQuietly(output);
            CommonUtil.closeQuietly(fos);
            CommonUtil.closeQuietly(input);
            CommonUtil.closeQuietly(fis);
        }
        // Checked after the channels are closed; a short copy throws here, and copyFile logs it
        // and returns false.
        if (source.length() != destination.length())
            throw new IOException("Failed to copy full contents from '"
                    + source + "' to '" + destination + "'");
        if (keepTime)
            destination.setLastModified(source.lastModified());
    }


    /**
     * 从Cache里读取文件 返回字符串格式
     *
     * @param path 文件名称
     * @return 返回表示文件的String
     */
    public static String readString(String path, long limit) {
        String r = "";
        try {
            byte[] m = readBytes(path, limit);
            // Decodes with the platform default charset; every case where readBytes returns an
            // empty array yields an empty string.
            r = new String(m);
        } catch (Throwable t) {
            CommonUtil.logException("ReportEnv", "", t);
        }
        return r;
    }

    /**
     * 向Cache里写文件
     *
     * @param path 文件名
     * @param bytes   文件内容
     * @return 写是否成功
     */
    protected static boolean writeBytes(String path, byte[] bytes) {

        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);

        // Parent folders and an empty file are created before the null and free-space checks, so a
        // rejected write can still leave an empty file behind.
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();
        if (!file.exists()) {
            CommonUtil.logDebug("ReportEnv", "开始创建文件" + path);
            File e = new File(path);
            try {
                e.createNewFile();
                CommonUtil.logDebug("ReportEnv", "文件" + path
                        + "创建成功");
            } catch (Throwable e1) {
                CommonUtil.logException("ReportEnv", "", e1);
            }
        }

        if (bytes == null)
            return false;
        // getAvailableSpace gives -1 before getRootDir has run, and that -1 is what gets compared
        // with the configured minimum here.
        if (FileUtil2.getAvailableSpace() <= GlobalConfig2
                .getCachedMinStorageSize())
            return false;

        boolean flag = false;
        FileOutputStream fos = null;
        try {
            // Opened with append set to false, so the bytes replace any existing contents.
            fos = new FileOutputStream(path, false);
            fos.write(bytes);
            fos.flush();
            flag = true;
        } catch (Throwable t) {
            CommonUtil.logDebug("ReportEnv", t.toString());
        } finally {
            CommonUtil.closeQuietly(fos);
        }
        return flag;
    }
}
