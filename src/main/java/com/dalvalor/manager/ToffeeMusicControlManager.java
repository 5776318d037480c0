/*
 * Singleton behind the music picker, created lazily; it makes sure ToffeeDatabaseManager is set up
 * because setCurrentMusic writes the play history. List requests go through request, which runs as
 * a background task. It first hands back the last saved answer for the same URL and parameters,
 * then sends the HTTP request and saves a successful data object as the new cache. Downloads write
 * to a .part file and rename it to the music's path on success, so isMusicCached only sees
 * finished files. The preview player is one looping MediaPlayer that play replaces and stopMusic
 * releases.
 */
package com.dalvalor.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.DownloadFileRequest;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LogUtils;
import com.dalvalor.asyctask.ToffeeNoParamAsyncTask;
import com.dalvalor.db.ToffeeDatabaseManager;
import com.dalvalor.info.ToffeeMusicCateListBean;
import com.dalvalor.info.ToffeeMusicItemBean;
import com.dalvalor.info.ToffeeMusicItemListBean;
import com.dalvalor.network.ToffeeGsonUtils;
import com.dalvalor.network.ToffeeNetworkUrls;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The music picker's data and player: the category, hot, category and search lists from the
 * server (the last answer of each kept as the cache handed back first), the downloads of the
 * picked music into the app's music folder, the preview player, and the play history of the
 * music that is played or picked.
 */
public class ToffeeMusicControlManager {
    private static final String TAG = "ToffeeMusicControlManager";
    /**
     * Name of the SharedPreferences file that holds one cached answer per request key.
     */
    private static final String CACHE = "toffee_music_cache";

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile ToffeeMusicControlManager instance;

    /**
     * Null whenever nothing is loaded; play creates a new one each time.
     */
    private MediaPlayer player;
    /**
     * While false, play and resume do nothing; pause and stopMusic still act.
     */
    private boolean canPlay = true;
    /**
     * The last music passed to setCurrentMusic; release clears it.
     */
    private ToffeeMusicItemBean currentMusic;

    public interface DownloadCallBack {
        void failed();

        void onProgress(int progress);

        void onSuccess();
    }

    public interface GetMusicItemListCallBack {
        void onCached(ToffeeMusicItemListBean result);

        void onSuccess(ToffeeMusicItemListBean result, boolean isFromServer);

        void failed();
    }

    public interface GetMusicCateListCallBack {
        void onCached(ToffeeMusicCateListBean result);

        void onSuccess(ToffeeMusicCateListBean result, boolean isFromServer);

        void failed();
    }

    /**
     * Shared form of the list answers; the public callbacks add a from-server flag, which is true
     * on every onSuccess here.
     */
    private interface Answer<T> {
        void onCached(T result);

        void onSuccess(T result);

        void failed();
    }

    private ToffeeMusicControlManager() {
        // Sets up the database if nothing has yet, passing the app context for both arguments.
        if (ToffeeDatabaseManager.getInstance().getDBOpenHelper() == null) {
            ToffeeDatabaseManager.getInstance().init(AppEnvLite.getContext(), AppEnvLite.getContext());
        }
    }

    public static ToffeeMusicControlManager getInstance() {
        // The second null check inside the lock stops two threads from each creating an instance.
        if (instance == null) {
            synchronized (ToffeeMusicControlManager.class) {
                if (instance == null) {
                    instance = new ToffeeMusicControlManager();
                }
            }
        }
        return instance;
    }

    /** Where the music of this id is kept once downloaded. */
    public String getMusicPath(String musicid) {
        // Example: id 42 gives toffee/music/42.mp3 under the app's files folder. mkdirs runs on
        // every call, so the folder exists before a download writes into it.
        File dir = new File(AppEnvLite.getContext().getFilesDir(), "toffee" + File.separator + "music");
        dir.mkdirs();
        return new File(dir, musicid + ".mp3").getAbsolutePath();
    }

    public boolean isMusicCached(String musicid) {
        return FileUtilsLite.fileExists(getMusicPath(musicid));
    }

    /** The music now played or picked; it goes to the top of the play history. */
    public void setCurrentMusic(ToffeeMusicItemBean bean) {
        currentMusic = bean;
        // Each call writes to the play history, including when the music came from the kept file.
        ToffeeDatabaseManager.getInstance().getPlayHistoryWrapper().insertPlayInfo(bean);
    }

    public void setCanPlay(boolean canPlay) {
        this.canPlay = canPlay;
    }

    /** Plays the downloaded music of this id from its start, over and over, while playing is allowed. */
    public void play(String musicid, String playurl) {
        // Any earlier player is released first, so at most one plays; a refused or uncached id
        // leaves nothing playing.
        stopMusic();
        if (!canPlay || !isMusicCached(musicid)) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(getMusicPath(musicid));
            // Looping is set before prepare and start, so the preview restarts at its end.
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (Exception e) {
            LogUtils.e(TAG, "play " + musicid + ": " + e);
            // A failure releases the half-built player, so player goes back to null.
            stopMusic();
        }
    }

    public void pause() {
        try {
            // isPlaying can itself throw IllegalStateException in a wrong player state, so the
            // check sits inside the catch too.
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        try {
            if (player != null && canPlay && !player.isPlaying()) {
                player.start();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void stopMusic() {
        if (player != null) {
            try {
                // stop throws in states such as idle or error; release still follows, so the
                // player is freed either way.
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
    }

    public void release() {
        stopMusic();
        // Unlike stopMusic, this also forgets the current music.
        currentMusic = null;
    }

    /** Downloads the music into its place; progress in percent, callbacks on the main thread. */
    public void downloadMusic(final String musicid, String playurl, final DownloadCallBack callBack) {
        final File file = new File(getMusicPath(musicid));
        // Downloading into a side file means an interrupted download never leaves a file at the
        // music's path.
        final File part = new File(file.getPath() + ".part");
        DownloadFileRequest request = new DownloadFileRequest(playurl, new HttpListener<File>() {
            @Override
            public void onResponse(File response) {
                // The rename shows the finished file in one step; a failed rename is reported as a
                // failed download.
                if (part.renameTo(file)) {
                    callBack.onSuccess();
                } else {
                    callBack.failed();
                }
            }

            @Override
            public void onFailure(HttpError error) {
                callBack.failed();
            }
        }) {
            @Override
            public File getFile() {
                return part;
            }

            @Override
            public void onDownloadProgress(long soFarBytes, long totalBytes, final boolean completed) {
                // Example: 3,000 of 12,000 bytes gives 25; an unknown total (0 or less) gives 0
                // until completed forces 100. The multiply is done in long, so it does not
                // overflow before the int cast.
                final int progress = completed ? 100 : totalBytes > 0 ? (int) (soFarBytes * 100 / totalBytes) : 0;
                // Posted to the main thread so the callback may update views.
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onProgress(progress);
                    }
                });
            }
        };
        HttpClient.addDownload(request, false);
    }

    public ToffeeNoParamAsyncTask asyncGetCateList(final GetMusicCateListCallBack callBack) {
        // Categories take no parameters, so their cache key is the URL followed by {}.
        return request(ToffeeNetworkUrls.MUSIC_CATE_GET, new HashMap<String, String>(), ToffeeMusicCateListBean.class, new Answer<ToffeeMusicCateListBean>() {
            @Override
            public void onCached(ToffeeMusicCateListBean result) {
                callBack.onCached(result);
            }

            @Override
            public void onSuccess(ToffeeMusicCateListBean result) {
                callBack.onSuccess(result, true);
            }

            @Override
            public void failed() {
                callBack.failed();
            }
        });
    }

    public ToffeeNoParamAsyncTask asyncGetHotList(GetMusicItemListCallBack callBack, int start) {
        Map<String, String> params = new HashMap<>();
        // start is part of the cache key, so each start value keeps its own cached answer.
        params.put("start", String.valueOf(start));
        return requestItems(ToffeeNetworkUrls.MUSIC_HOT_GET, params, callBack);
    }

    public ToffeeNoParamAsyncTask getMusicListByCate(GetMusicItemListCallBack callBack, String cateId, int start) {
        Map<String, String> params = new HashMap<>();
        params.put("cid", cateId);
        params.put("start", String.valueOf(start));
        return requestItems(ToffeeNetworkUrls.MUSIC_CATE_LIST_GET, params, callBack);
    }

    public ToffeeNoParamAsyncTask searchMusicList(GetMusicItemListCallBack callBack, String keyword, int start) {
        Map<String, String> params = new HashMap<>();
        // The keyword is in the key too, so each term and start pair has its own cache entry.
        params.put("keyword", keyword);
        params.put("start", String.valueOf(start));
        return requestItems(ToffeeNetworkUrls.MUSIC_SEARCH_GET, params, callBack);
    }

    private ToffeeNoParamAsyncTask requestItems(String url, Map<String, String> params, final GetMusicItemListCallBack callBack) {
        return request(url, params, ToffeeMusicItemListBean.class, new Answer<ToffeeMusicItemListBean>() {
            @Override
            public void onCached(ToffeeMusicItemListBean result) {
                callBack.onCached(result);
            }

            @Override
            public void onSuccess(ToffeeMusicItemListBean result) {
                callBack.onSuccess(result, true);
            }

            @Override
            public void failed() {
                callBack.failed();
            }
        });
    }

    /**
     * Hands back the cached answer of this request, if any, then asks the server; the server's
     * data replaces the cache. Callbacks run on the main thread unless the task was cancelled.
     */
    @SuppressLint("StaticFieldLeak")
    private <T> ToffeeNoParamAsyncTask request(final String url, final Map<String, String> params, final Type type, final Answer<T> answer) {
        // The key is the URL followed by the map's text, for example the URL then {start=0}, so
        // each parameter set caches separately.
        final String key = url + params;
        ToffeeNoParamAsyncTask task = new ToffeeNoParamAsyncTask() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Read on the background thread, since getSharedPreferences may load the file from
                // disk.
                final SharedPreferences prefs = AppEnvLite.getContext().getSharedPreferences(CACHE, Context.MODE_PRIVATE);
                String cached = prefs.getString(key, null);
                if (cached != null) {
                    // Parsed off the main thread; only the delivery is posted.
                    final T result = ToffeeGsonUtils.fromJson(cached, type);
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cancellation is checked when the post runs, so a task cancelled in
                            // the meantime delivers nothing.
                            if (!isCancelled()) {
                                answer.onCached(result);
                            }
                        }
                    });
                }
                HttpRequest<String> request = new HttpRequest<>(0, url, new HttpListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A cancelled task ignores the answer entirely, neither caching it nor
                        // reporting it.
                        if (isCancelled()) {
                            return;
                        }
                        T result = null;
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only errno 0 with a data object counts; a missing errno reads as -1
                            // and leads to failed.
                            if (json.optInt("errno", -1) == 0 && json.optJSONObject("data") != null) {
                                String data = json.getJSONObject("data").toString();
                                result = ToffeeGsonUtils.fromJson(data, type);
                                // The data object is cached rather than the whole response, so
                                // onCached parses the same shape as onSuccess.
                                prefs.edit().putString(key, data).apply();
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "parse " + url + ": " + e);
                        }
                        // A null parse and a thrown parse error both end in failed, and the old
                        // cache then stays.
                        if (result != null) {
                            answer.onSuccess(result);
                        } else {
                            answer.failed();
                        }
                    }

                    @Override
                    public void onFailure(HttpError error) {
                        if (!isCancelled()) {
                            answer.failed();
                        }
                    }
                });
                for (Map.Entry<String, String> e : params.entrySet()) {
                    request.addGetParameter(e.getKey(), e.getValue());
                }
                // The task only queues the request and returns; the answer arrives later through
                // the listener, where the isCancelled checks still apply.
                HttpClient.addRequest(request);
                return null;
            }
        };
        // Runs on the shared pool, so several list requests may overlap.
        task.executeParallel();
        // Returned so a caller can cancel it, which suppresses the callbacks through the
        // isCancelled checks.
        return task;
    }
}
