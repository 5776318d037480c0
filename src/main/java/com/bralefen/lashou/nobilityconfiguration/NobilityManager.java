package com.bralefen.lashou.nobilityconfiguration;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.lashou.bean.LashouChatBean;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.ninepatch.NinePatchChunk;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.engine.utils.JSONUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The noble (nobility) levels and their privileges, by noble id. The list comes from the server
 * (kept in preferences for the next start); every lookup of an unknown or empty id finds nothing.
 */
public class NobilityManager {

    public static final String CONFIG_URL = "https://" + HttpConstant.HOST + "/lashou/nobilityConfig";
    static final String KEY_CONFIG = "key_nobility_configuration";

    private static volatile NobilityManager instance;

    private final Map<String, NobilityConfigurationBean> nobles = new LinkedHashMap<>();
    private final Map<String, LashouChatBean> chatBeans = new LinkedHashMap<>();

    public interface NobleChatCallBack {
        void onNobleChatResult(LashouChatBean bean);
    }

    public static NobilityManager getInstance() {
        if (instance == null) {
            synchronized (NobilityManager.class) {
                if (instance == null) {
                    instance = new NobilityManager();
                }
            }
        }
        return instance;
    }

    private NobilityManager() {
        setConfiguration(PreferenceManagerLite.getString(KEY_CONFIG));
    }

    /** Asks the server for the noble list; a good answer replaces the known levels and is stored. */
    public void requestNobilityConfiguration() {
        HttpClient.addRequest(new JsonRequest(CONFIG_URL, new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject data) {
            }

            @Override
            public void onResponse(JSONObject json) {
                JSONObject data = json == null ? null : json.optJSONObject("data");
                if (data != null && setConfiguration(data.toString())) {
                    PreferenceManagerLite.putString(KEY_CONFIG, data.toString());
                }
            }
        }));
    }

    /** Takes the levels of a noble list json ({"noble_list": [...]}); false when it holds none. */
    synchronized boolean setConfiguration(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        NobilityBean bean = JSONUtils.fromJson(NobilityBean.class, json);
        if (bean == null || bean.noble_list == null) {
            return false;
        }
        nobles.clear();
        chatBeans.clear();
        for (NobilityConfigurationBean noble : bean.noble_list) {
            if (noble != null && !TextUtils.isEmpty(noble.getId())) {
                nobles.put(noble.getId(), noble);
            }
        }
        return true;
    }

    public synchronized NobilityConfigurationBean getNobilityBean(String nobleId) {
        if (TextUtils.isEmpty(nobleId)) {
            return null;
        }
        return nobles.get(nobleId);
    }

    public NobilityConfigurationBean getNobilityConfiguration(String nobleId) {
        return getNobilityBean(nobleId);
    }

    public NobilityConfigurationBean getConfigById(String nobleId) {
        return getNobilityBean(nobleId);
    }

    public NobilityConfigurationBean findNobility(String nobleId) {
        return getNobilityBean(nobleId);
    }

    public NobilityConfigurationBean getNobilityInfo(String nobleId) {
        return getNobilityBean(nobleId);
    }

    /** A noble id the list knows. */
    public boolean isNoble(String nobleId) {
        return getNobilityBean(nobleId) != null;
    }

    public boolean isNobleValid(String nobleId) {
        return isNoble(nobleId);
    }

    /** A known noble level that is shown (is_show 1). */
    public boolean isNobleActive(String nobleId) {
        NobilityConfigurationBean bean = getNobilityBean(nobleId);
        return bean != null && bean.isShow();
    }

    /** The level of a noble id; 0 for none, so any noble ranks above a plain user. */
    public int getNobleLevel(String nobleId) {
        NobilityConfigurationBean bean = getNobilityBean(nobleId);
        return bean == null ? 0 : bean.getLevel();
    }

    public String getNobleName(String nobleId) {
        NobilityConfigurationBean bean = getNobilityBean(nobleId);
        return bean == null ? "" : bean.getNobleName();
    }

    /** The badge (icon url) of the noble level, null when it has none. */
    public String getNobleBadge(String nobleId) {
        NobilityConfigurationBean bean = getNobilityBean(nobleId);
        if (bean == null || TextUtils.isEmpty(bean.getNobleIcon())) {
            return null;
        }
        return bean.getNobleIcon();
    }

    /** The app drawable "noble_icon_LEVEL" of the noble's level; 0 when there is none. */
    public int getNobleIconResId(String nobleId) {
        int level = getNobleLevel(nobleId);
        if (level <= 0) {
            return 0;
        }
        return AppEnvLite.getContext().getResources().getIdentifier("noble_icon_" + level, "drawable",
                AppEnvLite.getContext().getPackageName());
    }

    public boolean hasNobleIcon(String nobleId) {
        return getNobleIconResId(nobleId) != 0;
    }

    /** Whether the noble level may go about as a mystery man. */
    public boolean hasMysteryPrivilege(String nobleId) {
        NobilityConfigurationBean bean = getNobilityBean(nobleId);
        return bean != null && bean.mysteryManIsOpen();
    }

    public boolean canMystery(String nobleId) {
        return hasMysteryPrivilege(nobleId);
    }

    public String getMysteryAvatar(String nobleId) {
        NobilityConfigurationBean bean = getNobilityBean(nobleId);
        return bean == null ? null : bean.getMysteryManIcon();
    }

    public String getMysteryName(String nobleId) {
        NobilityConfigurationBean bean = getNobilityBean(nobleId);
        return bean == null ? null : bean.getMysteryManNickname();
    }

    /** The mystery man's text, "name|title". */
    public String getMysteryText(String nobleId) {
        NobilityConfigurationBean bean = getNobilityBean(nobleId);
        return bean == null ? null : bean.getMysteryManText();
    }

    /**
     * The chat bubbles of the noble level (its chat skin): read off the main thread, handed to the
     * callback on the main thread; null when the level has no open chat skin.
     */
    public void getNobleChatBean(final String nobleId, final NobleChatCallBack callBack) {
        final NobilityConfigurationBean bean = getNobilityBean(nobleId);
        if (bean == null || !bean.chatSkinIsOpen()) {
            if (callBack != null) {
                callBack.onNobleChatResult(null);
            }
            return;
        }
        synchronized (this) {
            LashouChatBean cached = chatBeans.get(nobleId);
            if (cached != null) {
                if (callBack != null) {
                    callBack.onNobleChatResult(cached);
                }
                return;
            }
        }
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                final LashouChatBean chat = new LashouChatBean();
                chat.nobleid = nobleId;
                chat.leftTextBgFilePath = chatSkinPath(bean.getChatLeftResource());
                chat.rightTextBgFilePath = chatSkinPath(bean.getChatRightResource());
                chat.leftTextBg = loadBubble(chat.leftTextBgFilePath);
                chat.rightTextBg = loadBubble(chat.rightTextBgFilePath);
                synchronized (NobilityManager.this) {
                    chatBeans.put(nobleId, chat);
                }
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onNobleChatResult(chat);
                        }
                    }
                });
            }
        });
    }

    private static String chatSkinPath(String resource) {
        if (TextUtils.isEmpty(resource)) {
            return null;
        }
        return FileUtilsLite.getChatDir() + resource + (resource.endsWith(".png") ? "" : ".9.png");
    }

    private static Drawable loadBubble(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : NinePatchChunk.createDrawable(AppEnvLite.getContext(), bitmap, null);
    }
}
