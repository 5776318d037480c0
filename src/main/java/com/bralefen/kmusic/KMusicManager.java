package com.bralefen.kmusic;

import com.bralefen.env.AppEnvLite;
import com.bralefen.kmusic.bean.mvdb.MVAdapterBean;
import com.bralefen.kmusic.bean.mvdb.MVDBBean;
import com.bralefen.kmusic.bean.control.KSetting;
import com.bralefen.kmusic.bean.control.Setting;
import com.bralefen.kmusic.bean.search.SearchBean;
import com.bralefen.kmusic.bean.search.SelectedSongBean;
import com.bralefen.kmusic.bean.search.Singer;
import com.bralefen.kmusic.bean.search.SungBean;
import com.bralefen.kmusic.callback.KCompereSettingCallBack;
import com.bralefen.kmusic.callback.KSearchMusicCallBack;
import com.bralefen.kmusic.callback.KSelectedSongMusicCallBack;
import com.bralefen.kmusic.callback.KSungMusicCallBack;
import com.bralefen.kmusic.callback.SungDeleteCallBack;
import com.bralefen.manager.PreferenceManagerLite;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.thread.ThreadUtils;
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
import java.util.Collections;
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
                        MusicDBHandler.getInstance().delete(MVDBBean.class, WhereBuilder.create("id", "=", mv.id));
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

    private static final String MUSIC = "https://" + HttpConstant.HOST + "/music/";

    /**
     * The hot singers of the singer page's header, as the app's settings keep them beside the singer
     * categories ("kmusic_hot_singers", a JSON list); none when none are kept.
     */
    public List<Singer> getHotSingers() {
        try {
            List<Singer> singers = new Gson().fromJson(PreferenceManagerLite.getString("kmusic_hot_singers", ""),
                    new TypeToken<List<Singer>>() {
                    }.getType());
            return singers != null ? singers : Collections.<Singer>emptyList();
        } catch (RuntimeException e) {
            return Collections.emptyList();
        }
    }

    /** The anchor's song-request setting in the room (switch_allow 1: the audience may ask for songs). */
    public void getCompereSetting(String liveId, String compereId, final KCompereSettingCallBack callBack) {
        JsonRequest request = new JsonRequest(0, MUSIC + "compereSetting", settingListener(callBack));
        request.addGetParameter("liveid", liveId);
        request.addGetParameter("compereid", compereId);
        HttpClient.addRequest(request);
    }

    /** Switches the audience's song requests in the room on (1) or off (0). */
    public void setCompereSetting(String liveId, String compereId, int switchAllow, final KCompereSettingCallBack callBack) {
        JsonRequest request = new JsonRequest(1, MUSIC + "setCompereSetting", settingListener(callBack));
        request.addPostParameter("liveid", liveId);
        request.addPostParameter("compereid", compereId);
        request.addPostParameter("switch_allow", String.valueOf(switchAllow));
        HttpClient.addRequest(request);
    }

    private static JsonRequestListener settingListener(final KCompereSettingCallBack callBack) {
        return new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject data) {
                if (callBack != null) {
                    callBack.onFailure(errno);
                }
            }

            @Override
            public void onResponse(JSONObject jsonObj) {
                KSetting setting = new KSetting();
                JSONObject data = jsonObj == null ? null : jsonObj.optJSONObject("data");
                setting.setting = Setting.fromJSON(data == null ? null : data.optJSONObject("setting"));
                if (callBack != null) {
                    callBack.onSuccess(setting);
                }
            }
        };
    }

    /** A page of the songs asked for in the room (offset empty: the first). */
    public void getSelectedSongs(String liveId, String offset, final KSelectedSongMusicCallBack callBack) {
        ModelRequest<SelectedSongBean> request = new ModelRequest<>(MUSIC + "selectedSongs", new ModelRequestListener<SelectedSongBean>() {
            @Override
            public void onResponse(SelectedSongBean response) {
                callBack.onSuccess(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, SelectedSongBean response) {
                callBack.onFailure(errno);
            }

            @Override
            public void onAsyncResponse(SelectedSongBean response) {
            }
        });
        request.addGetParameter("liveid", liveId);
        addOffset(request, offset);
        HttpClient.addRequest(request);
    }

    /** A page of the songs sung in the anchor's room. */
    public void getSungMusic(String compereId, String liveId, String offset, final KSungMusicCallBack callBack) {
        ModelRequest<SungBean> request = new ModelRequest<>(MUSIC + "sungSongs", new ModelRequestListener<SungBean>() {
            @Override
            public void onResponse(SungBean response) {
                callBack.onSuccess(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, SungBean response) {
                callBack.onFailure(errno);
            }

            @Override
            public void onAsyncResponse(SungBean response) {
            }
        });
        request.addGetParameter("compereid", compereId);
        request.addGetParameter("liveid", liveId);
        addOffset(request, offset);
        HttpClient.addRequest(request);
    }

    /** A page of the catalogue's songs whose name or singer holds the keyword; source: the room. */
    public void searchMusic(String keyword, String offset, String source, final KSearchMusicCallBack callBack) {
        ModelRequest<SearchBean> request = new ModelRequest<>(MUSIC + "search", new ModelRequestListener<SearchBean>() {
            @Override
            public void onResponse(SearchBean response) {
                callBack.onSuccess(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, SearchBean response) {
                callBack.onFail(errno);
            }

            @Override
            public void onAsyncResponse(SearchBean response) {
            }
        });
        request.addGetParameter("keyword", keyword);
        request.addGetParameter("liveid", source);
        addOffset(request, offset);
        HttpClient.addRequest(request);
    }

    /** Takes the songs off the room's requests and sung list; the callback runs on the main thread. */
    public void deleteSongs(String liveId, List<String> musicIds, final SungDeleteCallBack callBack) {
        JsonRequest request = new JsonRequest(1, MUSIC + "deleteSongs", new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject data) {
                ThreadUtils.runOnUiThread(() -> callBack.onDeleteResult(false));
            }

            @Override
            public void onResponse(JSONObject jsonObj) {
                ThreadUtils.runOnUiThread(() -> callBack.onDeleteResult(true));
            }
        });
        request.addPostParameter("liveid", liveId);
        request.addPostParameter("musicids", android.text.TextUtils.join(",", musicIds));
        HttpClient.addRequest(request);
    }

    private static void addOffset(ModelRequest<?> request, String offset) {
        if (offset != null && !offset.isEmpty() && !"0".equals(offset)) {
            request.addGetParameter("offset", offset);
        }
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
