/*
 * Keeps an in-memory list of CameraInfo records mirrored to a JSON file in the app's files folder
 * through Gson. load must run before use, since read is what fills the list. Every save, and each
 * delete that removes a record, rewrites the whole file. Public reads and writes synchronize on
 * the single instance. The list getters return sorted copies, ordered by CameraInfo's own
 * comparison.
 */
package com.dalvalor.manager;

import android.content.Context;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.dalvalor.db.CameraInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The short videos the user recorded (finished ones and drafts), one record a video id. The list
 * is kept in a file of the app, read once at start (load) and written on each change.
 */
public class ToffeeCameraHistoryManager {

    private static final String FILE_NAME = "toffee_camera_history.json";

    private static final ToffeeCameraHistoryManager sInstance = new ToffeeCameraHistoryManager();

    private final Gson gson = new Gson();
    private final List<CameraInfo> infos = new ArrayList<>();

    public static ToffeeCameraHistoryManager getInstance() {
        return sInstance;
    }

    /** Reads the saved records; called at app start. */
    public static void load() {
        sInstance.read();
    }

    /** The drafts, newest first. */
    public synchronized ArrayList<CameraInfo> getHistoryList() {
        ArrayList<CameraInfo> drafts = new ArrayList<>();
        for (CameraInfo info : infos) {
            if (info.type == CameraInfo.DRAFT) {
                drafts.add(info);
            }
        }
        Collections.sort(drafts);
        return drafts;
    }

    /** Every record, newest first. */
    public synchronized ArrayList<CameraInfo> getCameraInfoList() {
        // A copy, so sorting does not reorder the stored list, and the file keeps insertion order.
        ArrayList<CameraInfo> all = new ArrayList<>(infos);
        Collections.sort(all);
        return all;
    }

    public synchronized CameraInfo getCameraInfo(String videoId) {
        int i = indexOf(videoId);
        return i < 0 ? null : infos.get(i);
    }

    /** Adds the record, or replaces the one with the same video id. */
    public synchronized void saveCameraInfo(CameraInfo info) {
        // Records without a video id are dropped, since the id is the lookup key.
        if (info == null || TextUtils.isEmpty(info.videoId)) {
            return;
        }
        int i = indexOf(info.videoId);
        if (i < 0) {
            infos.add(info);
        } else {
            // Replacing in place keeps the record's position in the list and the file.
            infos.set(i, info);
        }
        write();
    }

    public synchronized void deleteCameraInfo(String videoId) {
        int i = indexOf(videoId);
        // An unknown id changes nothing and skips the write.
        if (i >= 0) {
            infos.remove(i);
            write();
        }
    }

    public void deleteByVideoId(String videoId) {
        deleteCameraInfo(videoId);
    }

    private int indexOf(String videoId) {
        for (int i = 0; i < infos.size(); i++) {
            if (TextUtils.equals(infos.get(i).videoId, videoId)) {
                return i;
            }
        }
        return -1;
    }

    private static File file() {
        Context context = AppEnvLite.getContext();
        return new File(context.getFilesDir(), FILE_NAME);
    }

    private synchronized void read() {
        // Clearing first makes a second load replace the list rather than add to it.
        infos.clear();
        File f = file();
        // No file yet means no records.
        if (!f.isFile()) {
            return;
        }
        try (Reader in = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            List<CameraInfo> saved = gson.fromJson(in, new TypeToken<List<CameraInfo>>() {
            }.getType());
            if (saved != null) {
                infos.addAll(saved);
            }
        } catch (Exception e) {
            infos.clear();
        }
    }

    /**
     * Called from synchronized methods; a failed write is dropped, so the file can lag behind
     * memory until the next change.
     */
    private void write() {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file()), StandardCharsets.UTF_8)) {
            gson.toJson(infos, out);
        } catch (Exception ignored) {
        }
    }
}
