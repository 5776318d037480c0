package com.bralefen.lashou.warmup;

import android.text.TextUtils;

import com.bralefen.download.CommonDownloadInfo;
import com.bralefen.download.CommonDownloadManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.utils.FileUtilsLite;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * Keeps the LaShou warm-up notices (the room banners announcing an event) on the device: asks the
 * server for the list newer than the stored version (at start: all of it) and fetches each
 * notice's files into the notice folder under its version. The stored version moves on only when a
 * list was read.
 */
public class LaShouNoticeManager {

    public static final String NOTICE_URL = "https://" + HttpConstant.HOST + "/lashou/noticeList";
    static final String KEY_VERSION = "key_lashou_notice_version";

    private static final LaShouNoticeManager INSTANCE = new LaShouNoticeManager();

    private boolean requesting;

    public static LaShouNoticeManager getInstance() {
        return INSTANCE;
    }

    private LaShouNoticeManager() {
    }

    /** @param from "start" (asks for the whole list) or "backend" (the periodic check) */
    public synchronized void updateNotice(String from) {
        if (requesting) {
            return;
        }
        requesting = true;
        String version = TextUtils.equals(from, "start") ? "0" : PreferenceManagerLite.getStringOrDefault(KEY_VERSION, "0");
        JsonRequest request = new JsonRequest(NOTICE_URL, new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject data) {
                done();
            }

            @Override
            public void onResponse(JSONObject json) {
                done();
                JSONObject data = json == null ? null : json.optJSONObject("data");
                if (data != null) {
                    onNoticeList(data);
                }
            }
        });
        request.addGetParameter("version", version);
        request.addGetParameter("from", from);
        HttpClient.addRequest(request);
    }

    private synchronized void done() {
        requesting = false;
    }

    void onNoticeList(JSONObject data) {
        JSONArray list = data.optJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject notice = list.optJSONObject(i);
                if (notice != null) {
                    fetch(notice.optString("url"), notice.optString("ver"));
                }
            }
        }
        String version = data.optString("version");
        if (!TextUtils.isEmpty(version)) {
            PreferenceManagerLite.putString(KEY_VERSION, version);
        }
    }

    private void fetch(String url, String ver) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(ver)) {
            return;
        }
        String dir = FileUtilsLite.getNoticeDir() + ver + File.separator;
        if (FileUtilsLite.isNonEmptyDir(dir)) {
            return;
        }
        CommonDownloadInfo info = new CommonDownloadInfo(url, FileUtilsLite.getNoticeDir() + ver + ".zip");
        info.autoUnzip = true;
        info.unzipDir = dir;
        CommonDownloadManager.getInstance().download(info, null);
    }

    /** The room is left: a check still running is forgotten, so the next one may go out. */
    public synchronized void destroy() {
        requesting = false;
    }
}
