/*
 * Holds the download settings, an executor and a target directory, built through the nested
 * Builder. Its build() fills in any unset value with a default before the private constructor
 * copies the builder's fields. When no directory is set, a "Download" folder under the app cache
 * directory is created and used.
 */
package com.galderel.http.download;

import android.content.Context;

import com.galderel.http.upload.DefaultConfigurationFactory;

import java.io.File;
import java.util.concurrent.Executor;

public class DownloadConfiguration {

    private final Context context;
    private final Executor executor;

    private final File downloadDir;

    /**
     * Creates the named subdirectory under the app's cache directory if it is missing, and returns
     * it whether or not creation succeeded.
     */
    public static File getCacheDir(Context context, String cacheDir) {
        File dir = new File(context.getCacheDir(), cacheDir);
        dir.mkdirs();
        return dir;
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    private DownloadConfiguration(Builder builder) {
        this.context = builder.context;
        this.executor = builder.executor;
        boolean executorProvided = builder.executorProvided;
        this.downloadDir = builder.downloadDir;
    }

    public Executor getExecutor() {
        return executor;
    }

    public static class Builder {
        private Context context;
        private int corePoolSize = 3;
        private int maxPoolSize = 4;
        private Executor executor;
        private boolean executorProvided;
        private File downloadDir;

        /**
         * Keeps the application context rather than the caller's, so the configuration does not
         * hold on to a short-lived context such as an Activity.
         */
        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * Must run before the constructor copies the fields. A missing executor is created from
         * the pool sizes (3 core, 4 max), while a supplied one sets executorProvided instead.
         */
        private void applyDefaults() {
            if (executor == null) {
                executor = DefaultConfigurationFactory.createExecutor(corePoolSize, maxPoolSize);
            } else {
                executorProvided = true;
            }

            if (downloadDir == null) {
                downloadDir = getCacheDir(context, "Download");
            }
        }

        public DownloadConfiguration build() {
            applyDefaults();
            return new DownloadConfiguration(this);
        }

        public Builder setDownloadDir(File downloadDir) {
            this.downloadDir = downloadDir;
            return this;
        }
    }
}
