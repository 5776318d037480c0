package com.bralefen.gifemoji;

import android.text.TextUtils;

import com.bralefen.face.facehelper.EmojiHelper;
import com.bralefen.face.model.EmojiModel;
import com.bralefen.gifemoji.model.HotGifListBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * GIF emojis of the chat: the hot GIF packages (shown as an emoji page; a tap searches the
 * package's keyword) and the search of GIFs by keyword as the user types.
 */
public class GifManager {

    public static final String TAG = "GifManager";
    /** Longest input that is still searched for GIFs. */
    private static final int MAX_KEYWORD_LENGTH = 10;

    /** Set once the hot GIF page has been built into the emoji pages. */
    public static boolean isInitialized = false;

    private static final List<EmojiModel> hotPackages = new ArrayList<>();
    private static boolean loading;

    /** The keyword of the search whose answer is awaited; answers for another are dropped. */
    public String keyword;

    /** Loads the hot GIF packages once; the emoji pages are rebuilt with them. */
    public void init() {
        synchronized (hotPackages) {
            if (loading || !hotPackages.isEmpty()) {
                return;
            }
            loading = true;
        }
        HttpClient.addRequest(new JsonRequest(HttpConstant.Gif.HOT_PACKAGES, new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject data) {
                loading = false;
                LivingLog.logInfo(TAG, "hot packages failed: " + errno + "," + errmsg);
            }

            @Override
            public void onResponse(JSONObject json) {
                JSONObject data = json == null ? null : json.optJSONObject("data");
                JSONArray list = data == null ? null : data.optJSONArray("list");
                List<EmojiModel> models = new ArrayList<>();
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item == null || TextUtils.isEmpty(item.optString("keyword"))) {
                        continue;
                    }
                    EmojiModel model = new EmojiModel();
                    model.emojiName = item.optString("name");
                    model.emojiPath = item.optString("keyword");
                    model.emojiTag = item.optString("icon");
                    model.emojiOrder = i;
                    model.emojiFlags = 2;
                    models.add(model);
                }
                synchronized (hotPackages) {
                    hotPackages.clear();
                    hotPackages.addAll(models);
                    loading = false;
                }
                if (!models.isEmpty()) {
                    EmojiHelper.getInstance().loadHotGifEmotion();
                }
            }
        }));
    }

    /** The hot GIF packages as emoji entries; emojiPath holds the keyword a tap searches. */
    public List<EmojiModel> getEmotionModels() {
        synchronized (hotPackages) {
            return new ArrayList<>(hotPackages);
        }
    }

    /** Typed text is searched when it is not blank and short (at most 10 characters). */
    public boolean canSearch(String text) {
        if (text == null) {
            return false;
        }
        String word = text.trim();
        return word.length() > 0 && word.length() <= MAX_KEYWORD_LENGTH;
    }

    public boolean isSearchable(String text) {
        return canSearch(text);
    }

    /** Searches GIFs for the keyword; type 0: typed text, 1: a hot package's keyword. */
    public void search(String keyword, ModelRequestListener<HotGifListBean> listener, int type) {
        ModelRequest<HotGifListBean> request = new ModelRequest<HotGifListBean>(HttpConstant.Gif.SEARCH, listener);
        request.setTargetClass(HotGifListBean.class);
        request.addGetParameter("keyword", keyword);
        request.addGetParameter("type", type);
        HttpClient.addRequest(request);
    }
}
