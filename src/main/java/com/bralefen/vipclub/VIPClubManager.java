/*
 * Keeps local copies of VIP club image resources and serves them as nine-patch drawables.
 * updateResource fetches the resource list, records each res_id's local path in preferences as
 * JSON, and queues the entries. A handler message then downloads them one at a time, with each
 * finished download scheduling the next after 500 ms. VipClubDownloadedEvent is posted on the
 * event bus when the queue is found empty or when the list request fails. updateConfig and
 * requestUserLevel are separate requests: the first posts a parsed PushVipClubBean, and the second
 * sends a level.
 */
package com.bralefen.vipclub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.VIPClubRes;
import com.bralefen.env.AppEnvLite;
import com.bralefen.gift.faceanim.DownloadGiftFileListener;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.ninepatch.NinePatchChunk;
import com.bralefen.ppio.PreDownloadFileRequest;
import com.bralefen.push.bean.PushVipClubBean;
import com.bralefen.push.bean.VipClubDownloadedEvent;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.SecurityUtils;
import com.lidroid.xutils.BaseBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VIPClubManager implements WeakHandler.IHandler {
    /**
     * Entries waiting for download. The handler takes them one at a time, holding lock while it
     * does.
     */
    private BlockingQueue<VIPClubRes> pendingQueue = new LinkedBlockingQueue<>();
    /**
     * True while a download message has been sent and not yet handled. enqueue reads it to decide
     * whether to send a new one.
     */
    private AtomicBoolean processing = new AtomicBoolean();
    private WeakHandler handler = new WeakHandler(this);
    private static final Object lock = new Object();
    private static final int MESSAGE_DOWNLOAD_VIP_CLUB = 1001;
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private volatile static VIPClubManager instance;
    /**
     * Keys are res_id values and values are local file paths. It is filled in updateResource and
     * saved to preferences as JSON.
     */
    private ConcurrentHashMap resPathMap = new ConcurrentHashMap<>();

    public static VIPClubManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new VIPClubManager();
                }
            }
        }
        return instance;
    }

    private VIPClubManager() {

    }

    /**
     * An empty queue clears the processing flag under the lock, so a fresh batch always starts the
     * chain with an immediate message. When a chain is already running, the new entries are only
     * appended.
     */
    private void enqueue(List<VIPClubRes> resList) {
        synchronized (lock) {
            if (pendingQueue.size() <= 0) {
                processing.set(false);
            }
            pendingQueue.addAll(resList);
        }

        if (!processing.get()) {
            processing.set(true);
            handler.removeMessages(MESSAGE_DOWNLOAD_VIP_CLUB);
            handler.sendEmptyMessage(MESSAGE_DOWNLOAD_VIP_CLUB);
        }
    }

    /**
     * Sends the level as a GET parameter. Every response and failure callback is empty, so nothing
     * is read back.
     */
    public void requestUserLevel(int level) {
        ModelRequest request = new ModelRequest(0, HttpConstant.USER.VIP_CLUB_LEVEL, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean baseBean) {

            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean baseBean) {

            }
        });

        request.addGetParameter("level", String.valueOf(level));
        HttpClient.addRequest(request);
    }

    /**
     * Counts a resource as downloaded only if a file exists at the path derived from its url and
     * extension.
     */
    private boolean isDownloaded(String url, String type) {
        String resPath = getResPath(url, type);
        return FileUtilsLite.isFileExists(resPath);
    }

    /**
     * With notify true, the call is part of the queue chain, and each exit (invalid entry, already
     * on disk, success, failure) schedules the next download. With notify false, it is a
     * standalone download.
     */
    public void downloadRes(VIPClubRes res, final boolean notify) {
        if (res == null || !res.isValidPng()) {
            if (notify) {
                scheduleNextDownload();
            }
            return;
        }

        final String url = res.res_url;
        final String type = res.res_ext;
        if (isDownloaded(url, type)) {
            if (notify) {
                scheduleNextDownload();
            }
            return;
        }

        final String resPath = getResPath(url, type);
        DownloadGiftFileListener listener = new DownloadGiftFileListener(resPath, url) {
            @Override
            public void onResponse(File response) {
                if (null != response && response.exists()) {
                    if (notify) {
                        scheduleNextDownload();
                    }
                }
            }

            @Override
            public void onFailure(HttpError e) {
                // Removes any partial file, so isDownloaded will not treat it as present on a
                // later pass.
                FileUtilsLite.deleteFile(resPath);
                if (notify) {
                    scheduleNextDownload();
                }
            }
        };
        PreDownloadFileRequest request = new PreDownloadFileRequest();
        request.setFilePath(resPath);
        request.setUrl(res.res_url);
        request.setListener(listener);
        request.start();
    }

    public String getResPath(String url, String type) {
        // The file name is a hash of the url plus the extension, so the same url with a different
        // extension maps to a different file. For example, extension png gives the VIP club
        // directory followed by the hash and ".png".
        return FileUtilsLite.getVipClubDir() + SecurityUtils.hashString(url) + "." + type;
    }

    public void updateConfig() {
        JsonAsyncRequestListener listener = new JsonAsyncRequestListener() {

            @Override
            public void onResponse(JSONObject response) {

            }

            @Override
            public void onAsyncJsonResponse(JSONObject response) {
                // A response without a "data" object throws JSONException inside the try block,
                // and nothing is posted.
                if (response == null) {
                    return;
                }

                try {
                    PushVipClubBean pushVipClubBean = new PushVipClubBean();
                    pushVipClubBean.parse(response.getJSONObject("data"));
                    EventBusManager.getInstance().getBus().post(pushVipClubBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject response) {

            }

        };
        JsonRequest request = new JsonRequest(0, HttpConstant.USER.VIP_CLUB_PUSH, listener);
        HttpClient.addRequest(request);
    }

    @Override
    public void handleMessage(Message msg) {
        // Takes one entry under the lock. If there is one, it downloads it with notify true, so
        // the next message comes from that download's callbacks. If the queue is empty, it posts
        // the completion event instead.
        switch (msg.what) {
            case MESSAGE_DOWNLOAD_VIP_CLUB:
                VIPClubRes clubRes = null;
                synchronized (lock) {
                    clubRes = pendingQueue.poll();
                    while ((clubRes == null) && (pendingQueue.size() != 0)) {
                        clubRes = pendingQueue.poll();
                    }
                }

                if (clubRes != null) {
                    downloadRes(clubRes, true);
                } else {
                    EventBusManager.getInstance().getBus().post(new VipClubDownloadedEvent());
                }
                // The flag is cleared as soon as a download starts, not when it finishes.
                processing.set(false);
                break;
        }
    }

    public void updateResource() {
        JsonAsyncRequestListener listener = new JsonAsyncRequestListener() {

            @Override
            public void onResponse(JSONObject response) {

            }

            @Override
            public void onAsyncJsonResponse(JSONObject response) {
                // The map is cleared before the response is checked, so a null response or a
                // missing "vip_club" array leaves it empty and does not save it.
                resPathMap.clear();
                if (response != null) {
                    JSONObject data = response.optJSONObject("data");
                    JSONArray arr = data == null ? null : data.optJSONArray("vip_club");
                    if (arr != null) {
                        List<VIPClubRes> resList = new ArrayList<VIPClubRes>();
                        int len = arr.length();

                        for (int i = 0; i < len; i++) {
                            JSONObject msgJson;
                            try {
                                msgJson = (JSONObject) arr.get(i);
                                VIPClubRes res = new VIPClubRes();
                                // Missing fields default to empty strings. An entry with an empty
                                // res_id is still queued but gets no map entry.
                                res.res_ext = msgJson.optString("res_ext", "");
                                res.res_id = msgJson.optString("res_id", "");
                                res.res_url = msgJson.optString("res_url", "");
                                resList.add(res);

                                if (!TextUtils.isEmpty(res.res_id)) {
                                    resPathMap.put(res.res_id, getResPath(res.res_url, res.res_ext));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        enqueue(resList);

                        // Serializes the whole res_id to path map. getCachedPath later reads this
                        // JSON back.
                        Gson gson = new GsonBuilder().create();
                        String json = gson.toJson(resPathMap);
                        PreferenceManagerLite.setVipClubResMap(json);
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject response) {
                // Posting the completion event here lets waiting listeners go on even though no
                // list arrived.
                EventBusManager.getInstance().getBus().post(new VipClubDownloadedEvent());
            }

        };

        HashMap<String, String> urlParams = new HashMap<>();
        String url = HttpUtils.buildUrl(HttpConstant.USER.VIP_CLUB_LIST, urlParams);
        JsonRequest request = new JsonRequest(url, listener);
        HttpClient.addRequest(request);
    }

    public Drawable getJoinTipDrawable(String url) {
        VIPClubManager instance = VIPClubManager.getInstance();
        String resPath = instance.getCachedPath(url);
        if (TextUtils.isEmpty(resPath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();

        // The file is treated as 480 dpi art and scaled to the screen density. For example, on a
        // 240 dpi screen a 300 px wide image decodes to 150 px.
        options.inDensity = 480;
        options.inTargetDensity = AppEnvLite.getContext().getResources().getDisplayMetrics().densityDpi;
        Bitmap bitmap = BitmapFactory.decodeFile(resPath, options);
        if (bitmap != null && !bitmap.isRecycled()) {
            return NinePatchChunk.createNinePatchDrawable(AppEnvLite.getContext(), bitmap, null);
        }
        return null;
    }

    /**
     * The argument is looked up among the res_id keys saved by updateResource, and the JSON is
     * parsed again from preferences on each call. An empty argument gives "", and a key not in the
     * map gives null.
     */
    public String getCachedPath(String url) {
        String path = "";
        if (TextUtils.isEmpty(url)) {
            return path;
        }
        String json = PreferenceManagerLite.getVipClubResMap();
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new GsonBuilder().create();
            java.lang.reflect.Type type = new TypeToken<ConcurrentHashMap<String, String>>() {
            }.getType();
            ConcurrentHashMap<String, String> map = gson.fromJson(json, type);
            if (map != null) {
                path = map.get(url);
            }
        }

        return path;
    }

    /**
     * True only when a path is recorded for the key and a file exists there.
     */
    public boolean isResFileExists(String url) {
        VIPClubManager instance = VIPClubManager.getInstance();
        return FileUtilsLite.isFileExists(instance.getCachedPath(url));
    }

    /**
     * Decodes the whole bitmap only to test it. The result is true only when the cached file
     * decodes and NinePatchChunk.createNinePatchDrawable returns non-null.
     */
    public boolean isJoinTipSupported(String url) {
        VIPClubManager instance = VIPClubManager.getInstance();
        Drawable drawable = instance.getJoinTipDrawable(url);
        return drawable != null;
    }

    /**
     * Removing the pending message first keeps at most one download message queued, which then
     * fires after 500 ms.
     */
    public void scheduleNextDownload() {
        handler.removeMessages(MESSAGE_DOWNLOAD_VIP_CLUB);
        handler.sendEmptyMessageDelayed(MESSAGE_DOWNLOAD_VIP_CLUB, 500);
    }
}
