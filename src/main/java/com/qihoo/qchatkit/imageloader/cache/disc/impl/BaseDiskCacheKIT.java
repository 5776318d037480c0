/*
 * Stores downloaded or decoded images as files named by a FileNameGeneratorKIT. getFile decides
 * the directory on each call. Both save methods write to a ".tmp" sibling first and rename it into
 * place only after a full write, so a reader checking the final name never sees a half-written
 * image. get and remove work on the same name without touching the data.
 */
package com.qihoo.qchatkit.imageloader.cache.disc.impl;

import android.graphics.Bitmap;

import com.qihoo.qchatkit.imageloader.cache.disc.DiskCacheKIT;
import com.qihoo.qchatkit.imageloader.cache.disc.naming.FileNameGeneratorKIT;
import com.qihoo.qchatkit.imageloader.core.DefaultConfigurationFactoryKIT;
import com.qihoo.qchatkit.imageloader.utils.IoUtilsKIT;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A disc cache of one file per image uri in cacheDir (the reserve dir when cacheDir can't be
 * made); a file is written under a temporary name and renamed once whole.
 */
public abstract class BaseDiskCacheKIT implements DiskCacheKIT {
    /**
     * Appended to the final file's absolute path, so the temporary file sits in the same
     * directory, where a rename does not have to cross file systems.
     */
    static final String TEMP_SUFFIX = ".tmp";

    protected final File cacheDir;
    protected final File reserveCacheDir;
    /**
     * Unless one is given, the name comes from DefaultConfigurationFactoryKIT, which uses the
     * uri's hash code.
     */
    protected final FileNameGeneratorKIT fileNameGenerator;

    public BaseDiskCacheKIT(File cacheDir) {
        this(cacheDir, null);
    }

    public BaseDiskCacheKIT(File cacheDir, File reserveCacheDir) {
        this(cacheDir, reserveCacheDir, DefaultConfigurationFactoryKIT.createFileNameGenerator());
    }

    public BaseDiskCacheKIT(File cacheDir, File reserveCacheDir, FileNameGeneratorKIT fileNameGenerator) {
        // reserveCacheDir may be null; in that case there is simply no fallback directory.
        if (cacheDir == null || fileNameGenerator == null) {
            throw new IllegalArgumentException("cacheDir and fileNameGenerator must be given");
        }
        this.cacheDir = cacheDir;
        this.reserveCacheDir = reserveCacheDir;
        this.fileNameGenerator = fileNameGenerator;
    }

    @Override
    public File getDirectory() {
        return cacheDir;
    }

    @Override
    public File get(String imageUri) {
        return getFile(imageUri);
    }

    @Override
    public boolean save(String imageUri, InputStream imageStream, IoUtilsKIT.CopyListener listener) throws IOException {
        File file = getFile(imageUri);
        // Any leftover temporary file from an earlier failed save is overwritten by the new
        // FileOutputStream.
        File temp = new File(file.getAbsolutePath() + TEMP_SUFFIX);
        boolean saved = false;
        OutputStream os = new BufferedOutputStream(new FileOutputStream(temp));
        try {
            saved = IoUtilsKIT.copyStream(imageStream, os, listener);
        } finally {
            // The stream is closed before the rename, so all buffered bytes are on disk when the
            // file gets its final name.
            IoUtilsKIT.closeSilently(os);
            // A rename that fails counts as a failed save, so the method returns false rather than
            // claim a file that is not there.
            if (saved && !temp.renameTo(file)) {
                saved = false;
            }
            // Any failure, including an exception from copyStream, removes the temporary file.
            // Exceptions still propagate after this cleanup.
            if (!saved) {
                temp.delete();
            }
        }
        return saved;
    }

    @Override
    public boolean save(String imageUri, Bitmap bitmap) throws IOException {
        File file = getFile(imageUri);
        File temp = new File(file.getAbsolutePath() + TEMP_SUFFIX);
        OutputStream os = new BufferedOutputStream(new FileOutputStream(temp));
        boolean saved = false;
        try {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } finally {
            IoUtilsKIT.closeSilently(os);
            if (saved && !temp.renameTo(file)) {
                saved = false;
            }
            if (!saved) {
                temp.delete();
            }
        }
        return saved;
    }

    @Override
    public boolean remove(String imageUri) {
        // Returns false when no file exists for the uri.
        return getFile(imageUri).delete();
    }

    @Override
    public void close() {
    }

    @Override
    public void clear() {
        // Only entries directly in cacheDir are deleted; reserveCacheDir is not touched. listFiles
        // returns null when cacheDir is missing or not a directory.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    protected File getFile(String imageUri) {
        File dir = cacheDir;
        // Switches to the reserve directory only when cacheDir is missing, cannot be created, and
        // the reserve exists or can be created. Otherwise the path stays under cacheDir, even if
        // that directory does not exist.
        if (!dir.exists() && !dir.mkdirs() && reserveCacheDir != null && (reserveCacheDir.exists() || reserveCacheDir.mkdirs())) {
            dir = reserveCacheDir;
        }
        return new File(dir, fileNameGenerator.generate(imageUri));
    }
}
