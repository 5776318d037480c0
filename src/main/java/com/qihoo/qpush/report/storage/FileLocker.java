/*
 * Serializes work on a lock file between threads and, when enabled, between processes. Each path
 * maps to one shared single-permit Semaphore, and a FileChannel lock is taken on top of that
 * permit. Callers get an instance from open() or create() and call lock() or tryLock(). They must
 * then call unlock() whatever the outcome, because both methods keep the permit even when no file
 * lock is obtained. close() releases the channel and file but not the permit. When ReportConfig
 * flag 4 is set, only the semaphore is used.
 */
package com.qihoo.qpush.report.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.qihoo.qpush.report.ReportConfig;

import java.io.Closeable;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class FileLocker implements Closeable {

    /**
     * Resolved once by getLockFilePath and reused for every later key. It is separate from
     * GlobalConfig2's field of the same name.
     */
    private static String lockDir = "";
    /**
     * Every instance for the same path shares one Semaphore. The map is only touched while holding
     * the class lock, as create() does, so lookup and insert do not race.
     */
    private static HashMap<String, Semaphore> semaphores = new HashMap<String, Semaphore>();
    private String path;
    private RandomAccessFile file = null;
    private FileChannel channel = null;
    private Semaphore semaphore;
    private FileLock fileLock = null;

    /**
     * False when ReportConfig flag 4 is set. In that case no file is opened and locking reduces to
     * the per-path semaphore.
     */
    private boolean enabled = true;

    private FileLocker(String path) {
        this.path = path;
        enabled = !ReportConfig.hasFlag(4);
        initFile();
    }

    /**
     * The semaphore is looked up or registered before the enabled check, so disabled instances
     * still share one permit per path. Errors while creating or opening the file are logged and
     * leave channel null. tryLock and lock treat a null channel as a reason to call this again,
     * and the second call finds the same semaphore.
     */
    private void initFile() {
        synchronized (FileLocker.class) {
            if (semaphores.containsKey(path)) {
                this.semaphore = semaphores.get(path);
            } else {
                this.semaphore = new Semaphore(1);
                semaphores.put(path, this.semaphore);
            }
        }

        if (!enabled) {
            return;
        }

        try {
            File f = new File(path);
            // The parent directories are created first because createNewFile and RandomAccessFile
            // fail when the directory is missing.
            if (!f.getParentFile().exists()) {
                f.getParentFile().mkdirs();
            }

            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (Throwable e) {
                    CommonUtil.logException("FL", "", e);
                }
            }

            file = new RandomAccessFile(path, "rw");
            channel = file.getChannel();
        } catch (Throwable e) {
            CommonUtil.logException("FL", "", e);
        }
    }

    /**
     * Blocks on the per-path permit, then attempts a non-blocking file lock. It returns false when
     * the file cannot be opened, another process holds the lock, or the attempt throws, and the
     * permit stays held in each case. Only an interrupt while waiting for the permit is rethrown.
     */
    public boolean tryLock() throws Exception {
        try {
            semaphore.acquire();
            if (!enabled) {
                return true;
            }

            CommonUtil.logDebug("FL", "tryLock");

            if (channel == null) {
                initFile();
            }

            try {
                if (channel == null) {
                    return false;
                }

                // FileChannel.tryLock returns null when another program already holds an
                // overlapping lock on the file.
                fileLock = channel.tryLock();
                if (fileLock == null) {
                    return false;
                } else {
                    return true;
                }
            } catch (Throwable e) {
                return false;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public void lock() throws Exception {
        try {
            semaphore.acquire();
            if (!enabled) {
                return;
            }

            CommonUtil.logDebug("FL", "lock");

            // If initFile fails again, channel stays null and the next line throws
            // NullPointerException with the permit held; the caller's unlock() gives it back.
            if (channel == null) {
                initFile();
            }

            // Blocks until the process-level lock is granted. The permit is held throughout, so
            // other threads for the same path wait on the semaphore instead.
            fileLock = channel.lock();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Releases the file lock if one is held, then gives the permit back only when none are
     * available. As a result, repeated unlock calls cannot raise the count above one.
     */
    public void unlock() {

        if (enabled && fileLock != null) {
            CommonUtil.logDebug("FL", "unlock");
            try {
                fileLock.release();
                fileLock = null;
            } catch (Throwable e) {
            }
        }

        // Synchronizing on the shared semaphore makes the check and release atomic against other
        // unlock calls for the same path.
        synchronized (semaphore) {
            if (semaphore.availablePermits()==0) {
                semaphore.release();
            }
        }
    }

    @Override
    public synchronized void close() {

        if (!enabled) {
            return;
        }

        if (channel != null) {
            CommonUtil.logDebug("FL", "close");
            try {
                channel.close();
                channel = null;
            } catch (Throwable e) {
            }
        }

        if (file != null) {
            try {
                file.close();
                file = null;
            } catch (Throwable e) {
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        close();
    }

    public static FileLocker open(Context context, String key) {
        String path = getLockFilePath(context, key);
        return create(path);
    }

    /**
     * Prefers the dcsdk subdirectory of the external files dir when storage is mounted and that
     * dir exists, and otherwise uses dcsdk under internal files. For example, key "upload" yields
     * lockDir + "/upload.lock".
     */
    public static String getLockFilePath(Context context, String key) {
        if (TextUtils.isEmpty(lockDir)) {
            String locSD = Environment.getExternalStorageState();
            if (android.os.Environment.MEDIA_MOUNTED.equals(locSD)) {
                File dir = context.getExternalFilesDir("dcsdk"); // 外部存储 Android/data/{包名}/files/dcsdk
                if (dir == null) {
                    lockDir = context.getFilesDir().getPath() + File.separator + "dcsdk";
                } else {
                    lockDir = dir.getPath();
                }
            } else {
                lockDir = context.getFilesDir().getPath() + File.separator + "dcsdk";
            }

            FileUtil2.ensureDir(lockDir);
        }

        return lockDir + File.separator + key + ".lock";
    }

    /**
     * Class-level synchronization uses the same monitor that initFile takes around the semaphore
     * map.
     */
    public static synchronized FileLocker create(String path) {
        return new FileLocker(path);
    }
}
