/*
 * Fetches each page in PAGES at most once per process, on the first preload call, and writes each
 * html answer that arrives to a file under the app cache's h5precache folder. preload queues one
 * StringRequest per url with HttpClient, and the listener passes a non-null body to save. save
 * creates the folder when needed and names the file by the url's hash in hex. Failed requests and
 * failed writes are dropped without a retry or a log.
 */
package com.ixvavan.kuaiya.cover;

import android.content.Context;

import com.bralefen.env.AppEnvLite;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.Request.StringRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the H5 pages the main screen opens first (the H5 home and customer service) once per
 * process and keeps their html under the cache folder h5precache, named by the url's hash.
 */
public class H5PreCacheManager {

    private static final String[] PAGES = {H5UrlConstants.H5_HOME, H5UrlConstants.KEFU_URL};
    private static final H5PreCacheManager INSTANCE = new H5PreCacheManager();

    /**
     * Read and set only inside the synchronized preload, so two callers cannot both queue the
     * requests.
     */
    private boolean started;

    public static H5PreCacheManager getInstance() {
        return INSTANCE;
    }

    private H5PreCacheManager() {
    }

    public synchronized void preload() {
        if (started) {
            return;
        }
        // This is set before the context check, so a first call without a context still uses up
        // the one attempt.
        started = true;
        Context context = AppEnvLite.getContext();
        if (context == null) {
            return;
        }
        final File dir = new File(context.getCacheDir(), "h5precache");
        for (final String url : PAGES) {
            HttpClient.addRequest(new StringRequest(url, new HttpListener<String>() {
                @Override
                public void onResponse(String html) {
                    if (html != null) {
                        save(dir, url, html);
                    }
                }

                @Override
                public void onFailure(HttpError error) {
                }
            }));
        }
    }

    private static void save(File dir, String url, String html) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        // A negative hash still gives eight hex digits, e.g. -1 becomes ffffffff.html. The same
        // url always maps to the same file, which is overwritten.
        File file = new File(dir, Integer.toHexString(url.hashCode()) + ".html");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(html.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }
}
