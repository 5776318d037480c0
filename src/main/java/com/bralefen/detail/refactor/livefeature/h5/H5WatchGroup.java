/*
 * Connects a live-room screen to an H5 plugin layer held by H5PluginManager and to a pop-up panel
 * of play items held by WatchMoreWanView. The required order is init first, which stores the
 * activity and container and creates the panel. initPlugin comes next; it builds the manager once,
 * and the room, sync, chat and push methods feed it data afterwards. Room info that arrives before
 * the manager exists is buffered and replayed when the manager is built. Sync beans, chat 105
 * messages and openWebApp results switch the play status, which goes to the status listener and is
 * held back while a room H5 bean carries its own url. Item clicks in the panel go to keyed
 * processors or to a default one that opens the item in the plugin page.
 */
package com.bralefen.detail.refactor.livefeature.h5;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.collection.ArrayMap;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatWebAppChange;
import com.bralefen.detail.refactor.watchmore.WatchMoreWanListener;
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.dispatch.bean.AvailableFeaturesBean;
import com.bralefen.h5.PlayGameCallBack;
import com.bralefen.h5plugin.H5Listener;
import com.bralefen.h5plugin.H5PluginListener;
import com.bralefen.h5plugin.H5PluginManager;
import com.bralefen.h5plugin.PopupViewObserver;
import com.bralefen.h5plugin.bean.WebAppData;
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.live.game.FaceUGameData;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.bean.H5WanBean;
import com.prinono.zego.bean.RoomH5Bean;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relays between the plugin manager, the panel and the room through three interfaces:
 * groupListener, callback and statusListener.
 */
public class H5WatchGroup implements PopupViewObserver {
    private RelativeLayout container;
    private AuchorBean author;
    /**
     * Set by onOrientationChanged and cleared by resetPluginState. It is re-sent to the manager
     * whenever a group listener is attached, and while it is true getViewRects leaves out its
     * second rectangle.
     */
    private boolean isFullScreen;
    private String liveId;
    private H5PluginManager h5PluginManager;
    private Activity activity;
    /**
     * Passed to loadWatchData and reloadWatchData. In canShowPlugin it lets the panel load even
     * when the manager reports itself not loadable.
     */
    private boolean anchorMode;
    /**
     * Stays true until the first sync reaches the manager through onH5Wan or updateRoomBean. While
     * true, the default url is loaded even if it is already the current page; unloadPlugin sets it
     * back to true.
     */
    private boolean isFirstSync = true;
    private H5WatchGroupCallback callback;
    /**
     * Given to the manager at the end of every initPlugin call, so a listener set later takes
     * effect on the next initPlugin call.
     */
    public H5Listener h5Listener;
    private WatchMoreWanListener watchMoreWanListener;
    private H5WatchGroupListener groupListener;
    /**
     * When it is non-null and hasUrl() is true, updateWanStatus stores the status in
     * pendingWanStatus instead of notifying.
     */
    private RoomH5Bean roomH5Bean;
    private H5StatusListener statusListener;

    /**
     * Passed to loadWatchData, reloadWatchData, onMenuClicked and tryOpenUrl. setProomMode stores
     * the inverse of its argument here.
     */
    private boolean wanEnabled;
    /**
     * Kept here so that a manager created after setProomActionCallback still receives the callback
     * in initPlugin.
     */
    private H5PluginManager.ProomActionCallback proomActionCallback;
    // Room info received before the plugin manager exists; applied in initPlugin
    private AuchorBean pendingLoginUser;
    private AuchorBean pendingAnchor;
    private String pendingLiveId;
    // Wan status held back while the room H5 bean has its own url
    private boolean pendingWanStatus;

    /**
     * isPkRunning blocks the doll item in the panel. onPluginStart fires just before onClose
     * starts a load.
     */
    public interface H5WatchGroupCallback {
        boolean isPkRunning();

        void onPluginStart();
    }

    /**
     * isBlocking stops every panel item click. onStatusChanged receives whether the H5 play layer
     * is on.
     */
    public interface H5StatusListener {
        boolean isBlocking();

        void onStatusChanged(boolean h5Play);
    }

    /**
     * Registers the three keyed item processors. Each one passes liveId and the author's uid to
     * groupListener, so an author must be set before such an item is clicked.
     */
    public H5WatchGroup() {
        this.itemProcessors.put("song", new H5ItemProcessor() {
            @Override
            public void process(WebAppWatchLiveItemBean bean) {
                if (H5WatchGroup.this.groupListener != null) {
                    H5WatchGroup.this.groupListener.onSongClick(H5WatchGroup.this.liveId, H5WatchGroup.this.author.getUid());
                }
            }
        });
        this.itemProcessors.put("knight", new H5ItemProcessor() {
            @Override
            public void process(WebAppWatchLiveItemBean bean) {
                if (H5WatchGroup.this.groupListener != null) {
                    H5WatchGroup.this.groupListener.onKnightClick(H5WatchGroup.this.liveId, H5WatchGroup.this.author.getUid());
                }
            }
        });
        this.itemProcessors.put("getSun", new H5ItemProcessor() {
            @Override
            public void process(WebAppWatchLiveItemBean bean) {
                if (H5WatchGroup.this.groupListener != null) {
                    H5WatchGroup.this.groupListener.onGetSunClick(H5WatchGroup.this.liveId, H5WatchGroup.this.author.getUid());
                }
            }
        });
        // The panel's play flag starts off until setWanEnabled(true) or setProomMode(false) is
        // called.
        this.wanEnabled = false;
    }

    /**
     * Does nothing when no status listener is attached.
     */
    private void notifyStatusChanged(boolean h5Play) {
        if (this.statusListener != null) {
            this.statusListener.onStatusChanged(h5Play);
        }
    }

    /**
     * Decides whether a play status is shown now or deferred. With no room bean, or a bean without
     * a url, the listener hears it at once. If the bean has a url, a call with true only sets
     * pendingWanStatus = true, and updateRoomBean(null) later sends that true to the listener.
     */
    private void updateWanStatus(boolean h5Play) {
        if (this.roomH5Bean == null || !this.roomH5Bean.hasUrl()) {
            notifyStatusChanged(h5Play);
        } else {
            this.pendingWanStatus = h5Play;
        }
    }

    /**
     * Builds the manager only on the first call. The container must already be set by init,
     * because the web view is attached into it and into a LinearLayout looked up inside it. Later
     * calls only re-apply h5Listener.
     */
    public void initPlugin(Activity activity) {
        if (this.h5PluginManager == null) {
            this.h5PluginManager = new H5PluginManager(activity, true);
            LinearLayout linearLayout = (LinearLayout) this.container.findViewById(R.id.bze);
            // Most callbacks forward to groupListener and return false or null when no group
            // listener is attached.
            this.h5PluginManager.initWebView(false, this.container, linearLayout, new H5PluginListener() {
                @Override
                public void onReload() {
                    if (H5WatchGroup.this.groupListener != null) {
                        H5WatchGroup.this.groupListener.onReload();
                    }
                }

                @Override
                public void onRefresh() {
                    // onRefresh passes the manager's token to updateToken, while onPageChanged
                    // passes the new url to the same method.
                    if (H5WatchGroup.this.watchMoreWanListener != null) {
                        H5WatchGroup.this.watchMoreWanListener.updateToken(H5WatchGroup.this.h5PluginManager.getToken());
                    }
                }

                @Override
                public void onPageChanged(String url) {
                    if (H5WatchGroup.this.watchMoreWanListener != null) {
                        H5WatchGroup.this.watchMoreWanListener.updateToken(url);
                    }
                }

                @Override
                public boolean isFullScreen() {
                    if (H5WatchGroup.this.groupListener != null) {
                        return H5WatchGroup.this.groupListener.isFullScreen();
                    }
                    return false;
                }

                @Override
                public boolean isSupported() {
                    if (H5WatchGroup.this.groupListener != null) {
                        return H5WatchGroup.this.groupListener.isSupported();
                    }
                    return false;
                }

                @Override
                public QHLiveCloudHostInEngine getLiveEngine() {
                    if (H5WatchGroup.this.groupListener != null) {
                        return H5WatchGroup.this.groupListener.getLiveEngine();
                    }
                    return null;
                }

                @Override
                public void onLiveInfo(JSONObject data) {
                    if (H5WatchGroup.this.groupListener != null) {
                        H5WatchGroup.this.groupListener.onLiveInfo(data);
                    }
                }

                @Override
                public void setLoading(String text, boolean show) {
                    if (H5WatchGroup.this.groupListener != null) {
                        H5WatchGroup.this.groupListener.setLoading(text, show);
                    }
                }

                @Override
                public JSONObject handleRequest(JSONObject request) throws JSONException {
                    if (H5WatchGroup.this.groupListener != null) {
                        return H5WatchGroup.this.groupListener.handleRequest(request);
                    }
                    return null;
                }

                @Override
                public void onStatusChanged(int index, String status, boolean create) {
                    if (H5WatchGroup.this.groupListener != null) {
                        H5WatchGroup.this.groupListener.onStatusChanged(index, status, create);
                    }
                }

                @Override
                public void onShare(JSONObject data) {
                    if (H5WatchGroup.this.groupListener != null) {
                        H5WatchGroup.this.groupListener.onShare(data);
                    }
                }

                @Override
                public void onPayResult(JSONObject data) {
                    if (H5WatchGroup.this.groupListener != null) {
                        H5WatchGroup.this.groupListener.onPayResult(data);
                    }
                }

                @Override
                public void onBackPressed() {
                    if (H5WatchGroup.this.groupListener != null) {
                        H5WatchGroup.this.groupListener.onBackPressed();
                    }
                }

                @Override
                public void onLoginResult(JSONObject json) {
                    if (H5WatchGroup.this.groupListener != null) {
                        H5WatchGroup.this.groupListener.onLoginResult(json);
                    }
                }

                @Override
                public JSONObject handleQuery(JSONObject query) throws JSONException {
                    if (H5WatchGroup.this.groupListener != null) {
                        return H5WatchGroup.this.groupListener.handleQuery(query);
                    }
                    return null;
                }

                @Override
                public void setOrientation(int orientation, boolean isFull) {
                    if (H5WatchGroup.this.groupListener != null) {
                        H5WatchGroup.this.groupListener.setOrientation(orientation, isFull);
                    }
                }

                @Override
                public void applyFeatures(AvailableFeaturesBean availableFeatures) {
                    if (H5WatchGroup.this.groupListener != null) {
                        H5WatchGroup.this.groupListener.applyFeatures(availableFeatures);
                    }
                }

                @Override
                public boolean isPlaying() {
                    // Reports not playing when no group listener is attached.
                    return H5WatchGroup.this.groupListener != null && H5WatchGroup.this.groupListener.isPlaying();
                }

                @Override
                public HashMap<String, Rect> getViewRects() {
                    HashMap<String, Rect> paths = new HashMap<>();
                    View player = H5WatchGroup.this.container.findViewById(R.id.rz);
                    Rect playerRect = new Rect();
                    if (player != null && player.getGlobalVisibleRect(playerRect)) {
                        LivingLog.logInfo("WatchesActivity", "PlayView onH5GetAnchors  rect=" + playerRect.toString());
                        paths.put("btnPlay", playerRect);
                    } else {
                        LivingLog.logInfo("WatchesActivity", "PlayView onH5GetAnchors  rect not found!");
                    }
                    if (!H5WatchGroup.this.isFullScreen) {
                        View scale = H5WatchGroup.this.container.findViewById(R.id.blw);
                        if (scale != null && scale.getVisibility() == View.VISIBLE) {
                            Rect scaleRect = new Rect();
                            if (scale.getGlobalVisibleRect(scaleRect)) {
                                LivingLog.logInfo("WatchesActivity", "PlayView onH5GetAnchors scale rect=" + scaleRect.toString());
                                paths.put("btnScale", scaleRect);
                            } else {
                                LivingLog.logInfo("WatchesActivity", "PlayView onH5GetAnchors scale rect not found!");
                            }
                        }
                    }
                    return paths;
                }

                @Override
                public JSONObject buildResponse(JSONObject object) {
                    if (H5WatchGroup.this.groupListener != null) {
                        return H5WatchGroup.this.groupListener.buildResponse(object);
                    }
                    return null;
                }

                @Override
                public HashMap<String, Rect> parseViewRects(JSONObject data) {
                    HashMap<String, Rect> rects = new HashMap<>();
                    JSONArray array = data.optJSONArray("views");
                    if (array != null) {
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            String type = array.optString(i);
                            if ("giftBtn".equals(type)) {
                                View view = H5WatchGroup.this.container.findViewById(R.id.r8);
                                Rect rect = new Rect();
                                if (view != null && view.getGlobalVisibleRect(rect)) {
                                    rects.put("giftBtn", rect);
                                }
                            }
                        }
                    }
                    return rects;
                }

                @Override
                public void onConfigUpdate(JSONObject config) {
                    if (H5WatchGroup.this.groupListener != null) {
                        H5WatchGroup.this.groupListener.onConfigUpdate(config);
                    }
                }

                @Override
                public void openWebApp(WebAppData data, String url, String title, String params) {
                    if (H5WatchGroup.this.author == null) {
                        return;
                    }
                    if (data != null && data.webAppEntireList != null) {
                        if (data.webAppEntireList.isEmpty()) {
                            if (H5WatchGroup.this.watchMoreWanListener != null) {
                                H5WatchGroup.this.watchMoreWanListener.setWebAppData(data);
                            }
                            H5WatchGroup.this.updateWanStatus(false);
                            H5WatchGroup.this.h5PluginManager.setRoomLoadable(false);
                            return;
                        }
                        // For a non-empty list the status is updated before the panel receives the
                        // data.
                        H5WatchGroup.this.updateWanStatus(true);
                        if (H5WatchGroup.this.watchMoreWanListener != null) {
                            H5WatchGroup.this.watchMoreWanListener.setWebAppData(data);
                        }
                        H5WatchGroup.this.h5PluginManager.setRoomLoadable(true);
                        return;
                    }
                    H5WatchGroup.this.updateWanStatus(false);
                    H5WatchGroup.this.h5PluginManager.setRoomLoadable(false);
                }

                @Override
                public void showWatchLiveList(List<WebAppWatchLiveItemBean> list, String url, String title, String params) {
                }

                @Override
                public void onWebAppEvent(String event, String data) {
                }

                @Override
                public void setClipRects(ArrayList<Rect> visibleRects) {
                    if (H5WatchGroup.this.clipRects == null) {
                        H5WatchGroup.this.clipRects = new ArrayList<>();
                    } else {
                        H5WatchGroup.this.clipRects.clear();
                        if (visibleRects != null && visibleRects.size() != 0) {
                            H5WatchGroup.this.clipRects.addAll(visibleRects);
                        }
                    }
                }

                @Override
                public void onNetworkChanged(JSONObject network) {
                    if (H5WatchGroup.this.groupListener != null) {
                        H5WatchGroup.this.groupListener.onNetworkChanged(network);
                    }
                }

                @Override
                public void onViewportChanged(String name, int width, int height, int screenOrientation, int resizePadding) {
                    if (H5WatchGroup.this.groupListener != null) {
                        H5WatchGroup.this.groupListener.onViewportChanged(name, width, height, screenOrientation, resizePadding);
                    }
                }

                @Override
                public void onErrorCode(int errorCode, String msg) {
                    if (H5WatchGroup.this.watchMoreWanListener != null) {
                        H5WatchGroup.this.watchMoreWanListener.setWebAppData(null);
                    }
                }

                @Override
                public void callJsWithParams(String method, String id, JSONObject params) {
                    if (H5WatchGroup.this.groupListener != null) {
                        H5WatchGroup.this.groupListener.callJsWithParams(method, id, params);
                    }
                }

                @Override
                public void callJsEvent(String functionName, String jsonCallbackName, JSONObject eventData) {
                    if (H5WatchGroup.this.groupListener != null) {
                        H5WatchGroup.this.groupListener.callJsEvent(functionName, jsonCallbackName, eventData);
                    }
                }

                @Override
                public void callJsCallback(String jsonCallbackName, String jsonCallbackParam, JSONObject jsonObject) {
                    if (H5WatchGroup.this.groupListener != null) {
                        H5WatchGroup.this.groupListener.callJsCallback(jsonCallbackName, jsonCallbackParam, jsonObject);
                    }
                }

                @Override
                public void callJsWithData(String methodName, String methodData, JSONObject jsonObject) {
                    if (H5WatchGroup.this.groupListener != null) {
                        H5WatchGroup.this.groupListener.callJsWithData(methodName, methodData, jsonObject);
                    }
                }

                @Override
                public void onUserInfo(JSONObject userInfo) {
                    if (H5WatchGroup.this.groupListener != null) {
                        H5WatchGroup.this.groupListener.onUserInfo(userInfo);
                    }
                }

                @Override
                public void onClose() {
                    if (!UserUtilsLite.hasToken()) {
                        if (H5WatchGroup.this.activity != null) {
                            ActivityJumpUtils.jumpLoginActivity(H5WatchGroup.this.activity);
                            return;
                        }
                        return;
                    }
                    if (H5WatchGroup.this.h5PluginManager != null && H5WatchGroup.this.h5PluginManager.isLoadable() && H5WatchGroup.this.author != null) {
                        if (H5WatchGroup.this.callback != null) {
                            H5WatchGroup.this.callback.onPluginStart();
                        }
                        H5WatchGroup.this.h5PluginManager.onResume();
                        H5WatchGroup.this.h5PluginManager.loadWatchData(H5WatchGroup.this.author.uid, H5WatchGroup.this.liveId, false, H5WatchGroup.this.anchorMode, H5WatchGroup.this.wanEnabled);
                    }
                }
            });
            // A new web view starts hidden; reloadWithAuthor and onOrientationChanged also hide it
            // again.
            this.h5PluginManager.setWebViewVisible(false);
            // Replays the room info that setRoomInfo buffered, if any of the three values is set.
            // The buffer is then cleared so it is not replayed on a later call.
            if (!(this.pendingLoginUser == null && this.pendingAnchor == null && this.pendingLiveId == null)) {
                this.h5PluginManager.onRoomChanged(this.pendingLoginUser, this.pendingAnchor, this.pendingLiveId);
                this.pendingLoginUser = null;
                this.pendingAnchor = null;
                this.pendingLiveId = null;
            }
            // Makes this object the panel's popup observer, so onPopupShown and onPopupHidden
            // reach the manager.
            if (this.watchMoreWanListener != null) {
                this.watchMoreWanListener.setPopupViewObserver(this);
            }
            if (this.proomActionCallback != null) {
                this.h5PluginManager.setProomActionCallback(this.proomActionCallback);
            }
        }
        // Runs on every call, not only when the manager is created.
        this.h5PluginManager.setH5Listener(this.h5Listener);
    }

    /**
     * Must run before initPlugin and setH5WatchGroupListener, since both use the container or the
     * panel created here. Each call creates a fresh panel.
     */
    public void init(Activity activity, RelativeLayout container) {
        this.activity = activity;
        this.container = container;
        this.watchMoreWanListener = new WatchMoreWanView(activity);
        this.watchMoreWanListener.setOnWanClickListener(new WatchMoreWanView.OnWanClickListener() {
            @Override
            public void onItemClick(View v, WebAppWatchLiveItemBean bean) {
                if (H5WatchGroup.this.statusListener != null && H5WatchGroup.this.statusListener.isBlocking()) {
                    return;
                }
                if (bean == null) {
                    LogManager.getInstance().d("WatchesActivity bean is null ");
                } else if (TextUtils.equals(WatchMoreWanView.Companion.getDollKey(), bean.key) && H5WatchGroup.this.callback != null && H5WatchGroup.this.callback.isPkRunning()) {
                    ToastUtils.showToast(v.getContext(), "PK\u671f\u95f4\u65e0\u6cd5\u5f00\u542f\u6293\u5a03\u5a03");
                    LogManager.getInstance().d("WatchesActivity can not play toy during pk ");
                } else {
                    H5ItemProcessor processor = H5WatchGroup.this.itemProcessors.get(bean.key);
                    if (processor != null) {
                        processor.process(bean);
                    } else {
                        H5WatchGroup.this.defaultItemProcessor.process(bean);
                    }
                }
                if (H5WatchGroup.this.watchMoreWanListener != null) {
                    H5WatchGroup.this.watchMoreWanListener.dismiss();
                }
            }

            @Override
            public boolean isWanClickable() {
                if (H5WatchGroup.this.groupListener == null) {
                    return false;
                }
                return H5WatchGroup.this.groupListener.isWanClickable();
            }

            @Override
            public void dismiss() {
                if (H5WatchGroup.this.groupListener != null) {
                    H5WatchGroup.this.groupListener.onWanDismiss();
                }
            }

            @Override
            public void show() {
                if (H5WatchGroup.this.h5PluginManager != null) {
                    H5WatchGroup.this.h5PluginManager.onResume();
                }
                if (H5WatchGroup.this.groupListener != null) {
                    H5WatchGroup.this.groupListener.onWanShow();
                }
            }
        });
    }

    /**
     * Written by the plugin's setClipRects callback and read by isTouchInH5.
     */
    private ArrayList<Rect> clipRects = new ArrayList<>();
    /**
     * Keyed by item key: "song", "knight" and "getSun" are filled in the constructor, and any
     * other key uses defaultItemProcessor.
     */
    private ArrayMap<String, H5ItemProcessor> itemProcessors = new ArrayMap<>();
    // Used for items without a dedicated processor
    H5ItemProcessor defaultItemProcessor = new H5ItemProcessor() {
        @Override
        public void process(WebAppWatchLiveItemBean bean) {
            // Items of type "call_h5" go to onMenuClicked. Any other item is first offered to
            // tryOpenUrl, and only when that returns false is its url checked and loaded in the
            // live page.
            if ("call_h5".equals(bean.type)) {
                H5WatchGroup.this.h5PluginManager.onMenuClicked(bean, H5WatchGroup.this.wanEnabled);
            } else if (!H5WatchGroup.this.h5PluginManager.tryOpenUrl(bean.url, H5WatchGroup.this.wanEnabled)) {
                String url = bean.url;
                StringUtils.checkUrl(url);
                H5WatchGroup.this.h5PluginManager.loadUrlForLive(url);
            }
        }
    };

    /**
     * Tests the point against each stored rectangle, with the edges included. With the rectangle
     * left 10, top 20, right 110, bottom 220, the point (110, 50) counts as inside and (111, 50)
     * does not. Null entries are skipped.
     */
    public boolean isTouchInH5(float x, float y) {
        if (this.clipRects == null || this.clipRects.size() <= 0) {
            return false;
        }
        Iterator<Rect> it = this.clipRects.iterator();
        while (it.hasNext()) {
            Rect rect = it.next();
            if (rect != null && x <= rect.right && x >= rect.left && y <= rect.bottom && y >= rect.top) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs an activity, H5 support and an author, or nothing happens. The plugin is ensured and
     * hidden every time. Only when loadRoom is true is the room pushed and the watch data
     * reloaded, and reloadWan only goes to reloadWatchData.
     */
    public void reloadWithAuthor(boolean loadRoom, boolean reloadWan) {
        if (this.activity != null && H5PluginManager.isH5Supported() && this.author != null) {
            initPlugin(this.activity);
            this.h5PluginManager.setWebViewVisible(false);
            if (loadRoom) {
                this.h5PluginManager.onRoomChanged(UserUtils.getCurrentUser(), this.author, this.liveId);
                this.h5PluginManager.reloadWatchData(this.author.getUid(), this.liveId, true, this.anchorMode, reloadWan, this.wanEnabled);
            }
        }
    }

    /** The plugin page is made (once) before the room hands it data. */
    public void ensureLoaded() {
        // Does nothing until init has stored an activity, or after release has cleared it.
        if (this.activity != null) {
            initPlugin(this.activity);
        }
    }

    /** A party room has no game panel of its own: its H5 layer takes the room's actions. */
    public void setProomMode(boolean proomMode) {
        // A party room turns play off, and a normal room turns it on.
        setWanEnabled(!proomMode);
    }

    /** An H5 page that the room links to, over the room (half screen) or full screen. */
    public void openUrl(boolean fullScreen, String url) {
        // Full screen opens an opaque, full-size page, and otherwise the page is half-height and
        // transparent. The plugin manager is not involved.
        JumpUtils.H5Inner inner = JumpUtils.SubscriptH5Inner.create(url);
        inner.setHalfScreen(!fullScreen);
        inner.setTransparent(!fullScreen);
        inner.start();
    }

    /**
     * Dropped when H5 is unsupported or the manager does not exist yet; the value is not kept for
     * later.
     */
    public void setPluginVisible(boolean isVisible) {
        if (H5PluginManager.isH5Supported() && this.h5PluginManager != null) {
            this.h5PluginManager.setVisibleAllowed(isVisible);
        }
    }

    public void setPluginActive(boolean active) {
        if (this.h5PluginManager != null) {
            // The active flag goes to notifyRecordChange.
            this.h5PluginManager.notifyRecordChange(active);
        }
    }

    /**
     * Only hides the page; unlike resume, it leaves hardware acceleration alone.
     */
    public void pause() {
        if (this.h5PluginManager != null) {
            this.h5PluginManager.onHidden();
        }
    }

    public void resume() {
        if (this.h5PluginManager != null) {
            this.h5PluginManager.onVisible();
        }
        // Re-enables hardware acceleration, which undoes suspend.
        setPluginPaused(false);
    }

    /**
     * Returns false when it used the back press to close the panel. It returns true when the
     * caller should handle back itself.
     */
    public boolean handleBack() {
        if (this.watchMoreWanListener != null && this.watchMoreWanListener.isShowing()) {
            this.watchMoreWanListener.dismiss();
            return false;
        }
        return true;
    }

    public interface H5ItemProcessor {
        void process(WebAppWatchLiveItemBean webAppWatchLiveItemBean);
    }

    /**
     * A null chat and types other than 104 and 105 are ignored. For 104, malformed JSON is logged
     * and dropped.
     */
    public void onChat(BaseChat chat) {
        if (chat != null) {
            switch (chat.type) {
                case 104:
                    if (H5PluginManager.isH5Supported() && this.h5PluginManager != null) {
                        try {
                            LivingLog.logInfo("WatchesActivity", "on dispatch TYPE_WEB_APP_PLUGIN_MSG. msg=" + chat.text);
                            JSONObject jsonObject = new JSONObject(chat.text);
                            this.h5PluginManager.notifyMessageChannel(jsonObject);
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    return;
                case 105:
                    // Turns play on only when isWan is exactly 1, and off for any other value.
                    if (H5PluginManager.isH5Supported() && this.h5PluginManager != null && (chat instanceof ChatWebAppChange)) {
                        ChatWebAppChange change = (ChatWebAppChange) chat;
                        if (change.isWan == 1) {
                            updateWanStatus(true);
                            this.h5PluginManager.setRoomLoadable(true);
                        } else {
                            updateWanStatus(false);
                            this.h5PluginManager.setRoomLoadable(false);
                        }
                        String url = change.loadUrl;
                        // Loads the url as sent, with no extra parameters, and only if it is
                        // non-empty and not already the current page.
                        if (!TextUtils.isEmpty(url) && !this.h5PluginManager.isCurrentPage(url)) {
                            StringUtils.checkUrl(url);
                            this.h5PluginManager.loadUrlForLive(url);
                        }
                        LogManager.getInstance().d("H5PluginManager H5WatchGroup receive 105 default url " + url + " current loading url: " + this.h5PluginManager.getCurrentUrl() + " isNotSameUrl: " + (!this.h5PluginManager.isCurrentPage(url)));
                    }
                    return;
                default:
                    return;
            }
        }
    }

    public void handlePushMessage(BasePushMessage data) {
        // Only type 104 is handled. data must be non-null, because its type is read first.
        if (data.mType == 104 && H5PluginManager.isH5Supported() && this.h5PluginManager != null) {
            try {
                LivingLog.logInfo("WatchesActivity", "on dispatch push TYPE_WEB_APP_MSG. msg=" + data.mText);
                JSONObject jsonObject = new JSONObject(data.mText);
                this.h5PluginManager.notifyMessageChannel(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setPluginAudio(boolean audio) {
        if (this.h5PluginManager != null) {
            // The audio flag is passed on as the web view's touchable flag.
            this.h5PluginManager.setWebViewTouchable(audio);
        }
    }

    @Override
    public void onPopupShown(String tag) {
        if (this.h5PluginManager != null) {
            this.h5PluginManager.notifyPopViewChange(tag, true);
        }
    }

    public void hideUserSelect() {
        JSONObject data = new JSONObject();
        try {
            // Sends {"hideUserSelect": true} through the multi-PK callback.
            data.put("hideUserSelect", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (this.h5PluginManager != null) {
            this.h5PluginManager.sendMultiPkCallback(data);
        }
    }

    public void sendPluginPosition(String position, int pxPerViewPointX, int pxPerViewPointY) {
        if (this.h5PluginManager != null) {
            this.h5PluginManager.notifyVideoSize(position, pxPerViewPointX, pxPerViewPointY);
        }
    }

    public void updatePluginState(boolean isAnchor, String status) {
        // Dropped before init and after release, because the activity is null then.
        if (this.activity != null) {
            if (this.h5PluginManager != null) {
                this.h5PluginManager.sendIdCallback(isAnchor, status);
            }
        }
    }

    @Override
    public void onPopupHidden(String tag) {
        if (this.h5PluginManager != null) {
            this.h5PluginManager.notifyPopViewChange(tag, false);
        }
    }

    /**
     * Only resumes the manager; the panel view is not dismissed here.
     */
    public void hideWanPanel() {
        if (this.h5PluginManager != null) {
            this.h5PluginManager.onResume();
        }
    }

    public void setRoomInfo(AuchorBean loginUser, AuchorBean anchor, String liveId) {
        // The live id is set before the author so that setAuthor passes the new id to the panel.
        setLiveId(liveId);
        setAuthor(anchor);
        if (H5PluginManager.isH5Supported() && this.h5PluginManager != null) {
            this.h5PluginManager.onRoomChanged(loginUser, anchor, liveId);
            return;
        }
        // No manager yet, so the values are buffered for initPlugin. A later call overwrites them,
        // and only the latest set is replayed.
        this.pendingLoginUser = loginUser;
        this.pendingAnchor = anchor;
        this.pendingLiveId = liveId;
    }

    public void selectUser(String uid) {
        // An empty or null uid is ignored. Otherwise {"selectUser": {"uid": uid}} goes through the
        // multi-PK callback.
        if (!TextUtils.isEmpty(uid)) {
            JSONObject data = new JSONObject();
            try {
                JSONObject selectUser = new JSONObject();
                selectUser.put("uid", uid);
                data.put("selectUser", selectUser);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (this.h5PluginManager != null) {
                this.h5PluginManager.sendMultiPkCallback(data);
            }
        }
    }

    /**
     * Resets the manager's token; restorePlugin below resets its callbacks.
     */
    public void recyclePlugin() {
        if (this.h5PluginManager != null) {
            this.h5PluginManager.resetToken();
        }
    }

    public void restorePlugin() {
        if (this.h5PluginManager != null) {
            this.h5PluginManager.resetCallbacks();
        }
    }

    public void onOrientationChanged(boolean isFullScreen, boolean isFullHorizontal) {
        // The flag is stored even with no manager, so getViewRects and a later
        // setH5WatchGroupListener see it. Entering full screen hides the web view, but leaving it
        // does not show it again.
        this.isFullScreen = isFullScreen;
        if (H5PluginManager.isH5Supported() && this.h5PluginManager != null) {
            LivingLog.logInfo("WatchesActivity", "orientationChanged " + isFullScreen + ", videoLand:" + isFullHorizontal);
            if (isFullScreen) {
                this.h5PluginManager.setWebViewVisible(false);
            }
            this.h5PluginManager.notifyScreenOrientationChange(isFullScreen);
        }
    }

    public void refresh() {
        if (this.h5PluginManager != null) {
            this.h5PluginManager.refresh();
        }
    }

    public void resetRoomState() {
        // Clears only the room H5 bean and the deferred status, which lets updateWanStatus notify
        // directly again.
        this.roomH5Bean = null;
        this.pendingWanStatus = false;
        if (this.h5PluginManager != null) {
            this.h5PluginManager.resetRoomState();
        }
    }

    public void resetPluginState() {
        // Wider than resetRoomState: it also clears anchor mode and full screen and wipes the web
        // view. It leaves isFirstSync unchanged.
        this.anchorMode = false;
        this.isFullScreen = false;
        this.pendingWanStatus = false;
        this.roomH5Bean = null;
        if (this.h5PluginManager != null) {
            this.h5PluginManager.clearWebView();
        }
    }

    /** The live ended: the plugin page is unloaded. */
    public void onLiveFinished() {
        // Same as unloadPlugin.
        unloadPlugin();
    }

    /** Landscape play is full screen for the plugin. */
    public void setLandscape(boolean landscape) {
        // Landscape counts as both full screen and full horizontal.
        onOrientationChanged(landscape, landscape);
    }

    /** Shows or hides the plugin; notify also tells the status listener. */
    public void setVisible(boolean visible, boolean notify) {
        setPluginVisible(visible);
        if (notify) {
            // Sends the visibility straight to the listener, skipping the room-bean deferral in
            // updateWanStatus.
            notifyStatusChanged(visible);
        }
    }

    /** The room's effects are suspended: the plugin page is paused too. */
    public void suspend() {
        // Pausing switches off the web view's hardware acceleration.
        setPluginPaused(true);
    }

    public void destroy() {
        // Same as release.
        release();
    }

    public void unloadPlugin() {
        // isFirstSync is reset even with no manager. With a manager, room state is cleared and a
        // blank page is loaded, but the manager itself is kept. The next sync therefore loads its
        // default url even if it is unchanged.
        this.isFirstSync = true;
        if (this.h5PluginManager != null) {
            resetRoomState();
            this.h5PluginManager.loadUrlForLive("about:blank");
        }
    }

    public void sendFaceUData(FaceUGameData data) {
        // A null argument is ignored. The data is serialised to JSON text and parsed into a
        // JSONObject before sending. It is recycled only after the send, so a failure before that
        // point skips recycle and is only logged.
        if (data != null) {
            try {
                String jsonStr = JSONUtils.toJsonString(data);
                JSONObject json = new JSONObject(jsonStr);
                if (this.h5PluginManager != null) {
                    this.h5PluginManager.sendFacePointData(json);
                }
                data.recycle();
            } catch (Exception e) {
                LogManager.getInstance().i("faceu-game", "h5WatchGroup sendFaceUData2JS--" + e.getMessage());
            }
        }
    }

    public void sendJsonToJs(JSONObject object) {
        if (this.h5PluginManager != null) {
            // The object is forwarded as a menu-click notification.
            this.h5PluginManager.notifyFaceUGameMenuClick(object);
        }
    }

    public void setAuthor(AuchorBean author) {
        // A null author is stored but the panel is not touched. For a non-null author the panel
        // receives its uid and the live id current at this moment.
        this.author = author;
        if (this.author != null) {
            if (this.watchMoreWanListener != null) {
                this.watchMoreWanListener.setAuthorId(this.author.getUid());
                this.watchMoreWanListener.setLiveId(this.liveId);
            }
        }
    }

    public void setAnchorMode(boolean mode) {
        this.anchorMode = mode;
    }

    public void setH5Listener(H5Listener listener) {
        this.h5Listener = listener;
    }

    public void setStatusListener(H5StatusListener callback) {
        this.statusListener = callback;
    }

    public void setCallback(H5WatchGroupCallback callback) {
        this.callback = callback;
    }

    /**
     * init must have run, because the panel is used without a null check. The current full-screen
     * state is re-sent so a new listener starts in step with it.
     */
    public void setH5WatchGroupListener(H5WatchGroupListener groupListener) {
        this.groupListener = groupListener;
        if (groupListener != null) {
            this.watchMoreWanListener.setGroupListener(groupListener);
            if (this.h5PluginManager != null) {
                this.h5PluginManager.notifyScreenOrientationChange(this.isFullScreen);
            }
        }
    }

    public void setPluginSound(boolean sound) {
        if (this.h5PluginManager != null) {
            this.h5PluginManager.setSoundEnabled(sound);
        }
    }

    public void setWanEnabled(boolean enable) {
        this.wanEnabled = enable;
    }

    public void setPlayGameCallback(PlayGameCallBack callBack) {
        if (this.h5PluginManager != null) {
            this.h5PluginManager.setPlayGameCallBack(callBack);
        }
    }

    public void setProomActionCallback(H5PluginManager.ProomActionCallback callback) {
        // Ignored before init and after release; in that case the callback is not stored either.
        if (this.activity != null) {
            LivingLog.logFormat("setProomActionCallback");
            this.proomActionCallback = callback;
            if (this.h5PluginManager != null) {
                this.h5PluginManager.setProomActionCallback(callback);
            }
        }
    }

    public void setLiveId(String liveId) {
        // Does not update the panel; setAuthor passes the id on.
        this.liveId = liveId;
    }

    public void setScrollController(ScrollController scrollController) {
        // Both the panel and the manager get the same controller, each only if it exists.
        if (this.watchMoreWanListener != null) {
            this.watchMoreWanListener.setScrollController(scrollController);
        }
        if (this.h5PluginManager != null) {
            this.h5PluginManager.setScrollController(scrollController);
        }
    }

    /**
     * Returns true only after starting a load. That requires H5 support, a manager that is
     * loadable or in anchor mode, and an author. In that case the panel's loading view is shown,
     * the manager is resumed and watch data is requested. Otherwise nothing changes and false is
     * returned.
     */
    public boolean canShowPlugin() {
        LivingLog.logWarning(WatchMoreWanView.Companion.getTAG(), "是否可以显示玩儿:isPluginOpen:" + H5PluginManager.isH5Supported());
        if (this.h5PluginManager != null) {
            LivingLog.logWarning(WatchMoreWanView.Companion.getTAG(), "existH5Plugin:" + this.h5PluginManager.isLoadable());
        }
        LivingLog.logWarning(WatchMoreWanView.Companion.getTAG(), "mAuthorBean:不为空:" + (this.author != null));
        if (H5PluginManager.isH5Supported() && this.h5PluginManager != null && (this.h5PluginManager.isLoadable() || this.anchorMode)) {
            if (this.author != null) {
                LivingLog.logWarning(WatchMoreWanView.Companion.getTAG(), "请求数据");
                if (this.watchMoreWanListener != null) {
                    this.watchMoreWanListener.showLoading();
                }
                this.h5PluginManager.onResume();
                this.h5PluginManager.loadWatchData(this.author.uid, this.liveId, false, this.anchorMode, this.wanEnabled);
                return true;
            }
        }
        return false;
    }

    public void setH5Wan(H5WanBean bean) {
        // Same as onH5Wan.
        onH5Wan(bean);
    }

    /**
     * Needs an activity and a non-null bean. The plugin is ensured first, so room info buffered by
     * setRoomInfo reaches the manager before this sync. groupListener.onLinkSyncPulled fires after
     * the sync is applied.
     */
    public void onH5Wan(H5WanBean bean) {
        if (this.activity != null) {
            if (bean != null) {
                initPlugin(this.activity);
                if (this.h5PluginManager != null) {
                    LivingLog.logWarning("H5PluginManager", "onLinkSyncPull: bean=" + bean.toString());
                    LogManager.getInstance().d("H5PluginManager PlayView onLinkSyncPull bean=" + bean.toString());
                    if (bean.getIswan() == 1) {
                        updateWanStatus(true);
                        this.h5PluginManager.setRoomLoadable(true);
                    } else {
                        updateWanStatus(false);
                        this.h5PluginManager.setRoomLoadable(false);
                    }
                    String defaultUrl = bean.getDefault_url();
                    // The guest-support flag is handed over whether or not a url is loaded.
                    this.h5PluginManager.setPendingRoomState(bean.isSupport_guest());
                    boolean firstSync = this.isFirstSync;
                    // On the first sync the default url loads even if it is already the current
                    // page. After that, the same url is skipped and only a changed url loads.
                    if (!TextUtils.isEmpty(defaultUrl) && (this.isFirstSync || !this.h5PluginManager.isCurrentPage(defaultUrl))) {
                        boolean startWithHttp = defaultUrl.startsWith("http");
                        String authorId = this.author != null ? this.author.getUid() : "";
                        LogManager.getInstance().d("H5PluginManager PlayView onLinkSyncPull loadUrlLog:isNewProom:" + ProomStateGetter.getInstance().isNewProom() + "proomId:" + ProomStateGetter.getInstance().getProomId() + "authorId:" + authorId + "liveId:" + this.liveId + "startsWithHttp:" + startWithHttp);
                        String realUrl;
                        // In a new party room, a url starting with "http" (which also covers
                        // https) gets pVersion=1. proomId is added too, but only when it is
                        // non-empty.
                        if (ProomStateGetter.getInstance().isNewProom() && defaultUrl.startsWith("http")) {
                            Map<String, String> params = new HashMap<>();
                            params.put("pVersion", "1");
                            if (!TextUtils.isEmpty(ProomStateGetter.getInstance().getProomId())) {
                                params.put("proomId", ProomStateGetter.getInstance().getProomId());
                            }
                            realUrl = JumpUtils.H5Inner.appendParams(defaultUrl, params);
                        } else {
                            realUrl = defaultUrl;
                        }
                        LogManager.getInstance().d("H5PluginManager PlayView onLinkSyncPull loadUrlLog:realUrl:" + realUrl);
                        StringUtils.checkUrl(realUrl);
                        this.h5PluginManager.loadUrlForLive(realUrl);
                    }
                    LogManager.getInstance().d("H5PluginManager PlayView onLinkSyncPull bean=" + bean + " isFirstSync: " + firstSync + " current loading url: " + this.h5PluginManager.getCurrentUrl() + " isNotSameUrl: " + (true ^ this.h5PluginManager.isCurrentPage(defaultUrl)));
                    // Cleared after every sync that reaches the manager, even one with an empty
                    // url.
                    this.isFirstSync = false;
                }
                if (this.groupListener != null) {
                    this.groupListener.onLinkSyncPulled();
                }
            }
        }
    }

    public void callJs(String methodName, JSONObject jsonObject) {
        if (this.h5PluginManager != null) {
            this.h5PluginManager.callBackJS(methodName, jsonObject);
        }
    }

    public void updateRoomBean(RoomH5Bean bean) {
        // Stored first, so updateWanStatus starts deferring as soon as a bean with a url is set.
        // Setting null stops the deferral.
        this.roomH5Bean = bean;
        if (bean != null) {
            // Unlike onH5Wan, this does not check for an activity before initPlugin.
            initPlugin(this.activity);
            if (this.h5PluginManager != null) {
                if (bean.getIswan() == 1) {
                    // Notifies directly instead of through updateWanStatus, and uses
                    // setLoadableFlag rather than setRoomLoadable.
                    notifyStatusChanged(true);
                    this.h5PluginManager.setLoadableFlag(true);
                } else {
                    notifyStatusChanged(false);
                    this.h5PluginManager.setLoadableFlag(false);
                }
                String defaultUrl = bean.getDefault_url();
                // Rewrites the bean's own default url with pVersion=1, and proomId when present.
                // This happens only in a new party room and only for urls starting with "http".
                if (!TextUtils.isEmpty(defaultUrl) && ProomStateGetter.getInstance().isNewProom() && defaultUrl.startsWith("http")) {
                    Map<String, String> params = new HashMap<>();
                    params.put("pVersion", "1");
                    if (!TextUtils.isEmpty(ProomStateGetter.getInstance().getProomId())) {
                        params.put("proomId", ProomStateGetter.getInstance().getProomId());
                    }
                    bean.setDefault_url(JumpUtils.H5Inner.appendParams(defaultUrl, params));
                }
                this.h5PluginManager.setRoomH5(bean, this.isFirstSync);
                this.isFirstSync = false;
                return;
            }
            return;
        }
        // Clearing the bean replays the deferred status. For example, a bean with a url followed
        // by a chat 105 with isWan 0 leaves false stored, and this branch sends false to the
        // listener.
        if (this.h5PluginManager != null) {
            notifyStatusChanged(this.pendingWanStatus);
            this.h5PluginManager.setRoomH5(null, false);
        }
    }

    public void release() {
        // Destroys the panel and the manager but keeps the references. It then drops the activity,
        // the listeners and the buffered room info, so the activity-guarded methods stop doing
        // anything.
        if (this.watchMoreWanListener != null) {
            this.watchMoreWanListener.onDestroy();
        }
        if (this.h5PluginManager != null) {
            this.h5PluginManager.onDestroy();
        }
        this.activity = null;
        this.groupListener = null;
        this.statusListener = null;
        this.proomActionCallback = null;
        this.pendingLoginUser = null;
        this.pendingAnchor = null;
        this.pendingLiveId = null;
    }

    public void notifyMiniLive() {
        try {
            // The panel is dismissed in every case. The event is sent only if the page has
            // registered "miniLive", with the author uid (empty when there is no author) and the
            // live id. Any exception is printed and swallowed.
            if (this.watchMoreWanListener != null) {
                this.watchMoreWanListener.dismiss();
            }
            if (hasPluginFeature("miniLive")) {
                JSONObject data = new JSONObject();
                data.put("isMiniLive", true);
                data.put("authorId", this.author != null ? this.author.getUid() : "");
                data.put("liveId", this.liveId);
                dispatchJsEvent("miniLive", JSBridgeUtil.buildResult(0, "", data));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPluginPaused(boolean paused) {
        if (this.h5PluginManager != null) {
            // Paused turns hardware acceleration off, and unpaused turns it back on.
            this.h5PluginManager.enableHardwareAcceleration(!paused);
        }
    }

    public void sendData(JSONObject jsonObject) {
        // Dropped when there is no activity, no object or no manager.
        if (this.activity != null && jsonObject != null && this.h5PluginManager != null) {
            this.h5PluginManager.sendSyncPullInfo(jsonObject);
        }
    }

    public void dispatchJsEvent(String functionName, JSONObject params) {
        if (this.h5PluginManager != null) {
            // Passes the function name and params to notifyRegisterCallback.
            this.h5PluginManager.notifyRegisterCallback(functionName, params);
        }
    }

    public WatchMoreWanView getWatchMoreView() {
        // init always assigns a WatchMoreWanView, so after init the cast holds. Before init it
        // returns null.
        return (WatchMoreWanView) this.watchMoreWanListener;
    }

    public WebView getH5View() {
        if (this.h5PluginManager != null) {
            // Null until initPlugin has created the manager.
            return this.h5PluginManager.webView;
        }
        return null;
    }

    /**
     * Works like chat type 105 in onChat, but any url starting with "http" gets pVersion=1 without
     * a new-party-room check. It also gets the proomId argument when that is non-empty. A null or
     * empty url loads nothing.
     */
    public void onChatWebAppChange(BaseChat data, String proomId) {
        String findUrl;
        if (H5PluginManager.isH5Supported() && this.h5PluginManager != null && (data instanceof ChatWebAppChange)) {
            ChatWebAppChange chat = (ChatWebAppChange) data;
            if (chat.isWan == 1) {
                updateWanStatus(true);
                this.h5PluginManager.setRoomLoadable(true);
            } else {
                updateWanStatus(false);
                this.h5PluginManager.setRoomLoadable(false);
            }
            String url = chat.loadUrl;
            if (url != null && url.startsWith("http")) {
                Map<String, String> params = new HashMap<>();
                params.put("pVersion", "1");
                if (!TextUtils.isEmpty(proomId)) {
                    params.put("proomId", proomId);
                }
                findUrl = JumpUtils.H5Inner.appendParams(url, params);
            } else {
                findUrl = url;
            }
            if (!TextUtils.isEmpty(findUrl) && !this.h5PluginManager.isCurrentPage(findUrl)) {
                StringUtils.checkUrl(findUrl);
                this.h5PluginManager.loadUrlForLive(findUrl);
            }
            LogManager.getInstance().d("H5PluginManager H5WatchGroup receive 105 default url " + findUrl + " current loading url: " + this.h5PluginManager.getCurrentUrl() + " isNotSameUrl: " + (!this.h5PluginManager.isCurrentPage(findUrl)));
        }
    }

    public boolean hasPluginFeature(String feature) {
        // Reports false while there is no manager. Otherwise it asks whether the page registered a
        // callback under this name.
        if (this.h5PluginManager != null) {
            return this.h5PluginManager.hasRegisterCallback(feature);
        }
        return false;
    }
}
