package com.bralefen.kmusic;

import com.bralefen.env.AppEnvLite;
import com.bralefen.kmusic.bean.mvdb.MVAdapterBean;
import com.bralefen.kmusic.bean.mvdb.MVDBBean;
import com.bralefen.kmusic.callback.KAudienceSelectedCallBack;
import com.bralefen.kmusic.callback.KMVDeleteCallBack;
import com.bralefen.kmusic.callback.MVDataCallBack;
import com.bralefen.music.helper.MusicDBHandler;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JobWorker;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the karaoke music screens: sizes in dp, the check that keeps emoji out of song
 * searches, and the logged-in user's recorded MVs kept in the local music database.
 */
public class KMusicManager {

    private static final KMusicManager INSTANCE = new KMusicManager();

    public static KMusicManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the logged-in user's MVs on a worker thread and hands them back on the main thread;
     * a failed read gives onFailure(-1).
     */
    public void loadMVs(final MVDataCallBack callBack) {
        JobWorker.submit_IO(new JobWorker.Task<List<MVAdapterBean>>() {
            @Override
            public List<MVAdapterBean> doInBackground() {
                try {
                    List<MVDBBean> stored = MusicDBHandler.getInstance().queryMVsByUser(UserUtilsLite.getUid());
                    List<MVAdapterBean> list = new ArrayList<>();
                    for (MVDBBean bean : stored) {
                        list.add(new MVAdapterBean(bean));
                    }
                    return list;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onComplete(List<MVAdapterBean> result) {
                if (callBack == null) {
                    return;
                }
                if (result == null) {
                    callBack.onFailure(-1);
                } else {
                    callBack.onSuccess(result);
                }
            }
        });
    }

    /**
     * Removes the given MVs from the database and deletes their video and cover files, on a worker
     * thread; the callback runs on the main thread.
     */
    public void deleteMVs(List<MVAdapterBean> mvs, final KMVDeleteCallBack callBack) {
        final List<MVAdapterBean> toDelete = mvs == null ? new ArrayList<MVAdapterBean>() : new ArrayList<>(mvs);
        JobWorker.submit_IO(new JobWorker.Task<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    for (MVAdapterBean mv : toDelete) {
                        MusicDBHandler.getInstance().delete(MVDBBean.class, WhereBuilder.c("id", "=", mv.id));
                        deleteFile(mv.sdCardPath);
                        deleteFile(mv.mvIconPath);
                    }
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            public void onComplete(Boolean result) {
                if (callBack == null) {
                    return;
                }
                if (Boolean.TRUE.equals(result)) {
                    callBack.onSuccess();
                } else {
                    callBack.onFailure();
                }
            }
        });
    }

    /** Where an audience member's song request for a live room goes. */
    private static final String SELECT_SONG = "https://" + HttpConstant.HOST + "/music/selectSong";

    /**
     * Asks for a song in the live room: it joins the room's selected songs on the server. The
     * callback, when given, hears of the outcome on the main thread.
     */
    public void selectSong(String liveId, final String songId, final KAudienceSelectedCallBack callBack) {
        JsonRequest request = new JsonRequest(1, SELECT_SONG, new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject data) {
                if (callBack != null) {
                    callBack.onFailed(errno, errmsg);
                }
            }

            @Override
            public void onResponse(JSONObject jsonObj) {
                if (callBack != null) {
                    callBack.onSelected(songId);
                }
            }
        });
        request.addPostParameter("liveid", liveId);
        request.addPostParameter("songid", songId);
        HttpClient.addRequest(request);
    }

    private static void deleteFile(String path) {
        if (path != null && path.length() > 0) {
            new File(path).delete();
        }
    }

    public static int dpToPx(int dp) {
        float density = AppEnvLite.getContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /** Whether the text holds an emoji or another symbol outside the basic plane. */
    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            int type = Character.getType(cp);
            if (Character.isSupplementaryCodePoint(cp) || type == Character.OTHER_SYMBOL
                    || (cp >= 0x2600 && cp <= 0x27BF)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }
}
