/*
 * Shows a transparent overlay web page over the live room and links it to the native room through
 * a named-method JavaScript bridge. initWebView builds the main H5PluginWebView, connects the
 * dispatch managers to it and registers the IJSBridgeMethod handlers. Page calls arrive as JS
 * prompts or as console messages shaped like a JSON object; both go to JSBridge.handleJSCall, and
 * handlers answer through callBackJS with the JS function name the page passed. Native events such
 * as room changes, lifecycle, shakes, layout, recording and clear screen reach the page only
 * through callback names it registered earlier, and loadUrl drops many of those on every
 * navigation. A page loads along setRoomH5 or loadUrlForLive → loadUrl → token check or
 * exchangeToken → syncCookies → loadUrlWithParams; the room bean, the static webViewEnabled flag
 * and h5Token decide when and whether that happens, and destroy() ends the instance.
 */
package com.bralefen.h5plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.bralefen.XpackConfig;
import com.bralefen.audio.BralefenAudioPlayer;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatLocalTips;
import com.bralefen.detail.floatwindow.WatchesLiveFloatWindowHelper;
import com.bralefen.detail.refactor.livefeature.proom.manager.PartyRoomOrderManager;
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dispatch.CloseAllHalfPageEvent;
import com.bralefen.dispatch.H5ChatPushCallbackManager;
import com.bralefen.dispatch.H5HappyPKPositionManager;
import com.bralefen.dispatch.H5ParamsManager;
import com.bralefen.dispatch.H5PluginExternalGiftSequenceManager;
import com.bralefen.dispatch.H5RegisterCallbackListener;
import com.bralefen.dispatch.H5RegisterCallbackManager;
import com.bralefen.dispatch.H5RouteManager;
import com.bralefen.dispatch.HappyPKStatusChangeManager;
import com.bralefen.dispatch.ShareResaultEventBusModel;
import com.bralefen.dispatch.WebViewVisibilityManager;
import com.bralefen.dispatch.bean.AvailableFeaturesBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.env.H5Utils;
import com.bralefen.h5.JSBridgePreloadManager;
import com.bralefen.h5.PlayGameCallBack;
import com.bralefen.h5plugin.bean.CallShareData;
import com.bralefen.h5plugin.bean.PlayVideoData;
import com.bralefen.h5plugin.bean.WebAppData;
import com.bralefen.h5plugin.bean.WebAppLiveItemBean;
import com.bralefen.h5plugin.bean.WebAppWatchLiveItemBean;
import com.bralefen.h5plugin.bridge.CommonJsCall;
import com.bralefen.h5plugin.bridge.DefaultJSCall;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.imchat.api.OpenAppNotificationApi;
import com.bralefen.immerse.MarginWindowInsetsKt;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.utils.HttpEncryptUtils;
import com.bralefen.payment.MallPayManager;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.payment.bean.PaymentPageFinish;
import com.bralefen.playwith.PlayWithDialogManager;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.CookieUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.H5PluginWebView;
import com.bralefen.wallet.WalletManager;
import com.bralefen.webview.WebViewGoneInfo;
import com.bralefen.webview.bridge.IJSBridgeMethod;
import com.bralefen.webview.bridge.JSBridge;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.bean.RoomH5Bean;
import com.prinono.zego.uitl.PlayViewUtil;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CommonJsCall.CommonJsCallListener through callBackJS, so the shared methods that
 * commonJsCall registers on the same jsBridge answer through this manager's main webView.
 */
public class H5PluginManager implements CommonJsCall.CommonJsCallListener {
    /**
     * Main overlay view; null before initWebView and after destroy(), and most methods test for
     * that and then do nothing.
     */
    public H5PluginWebView webView;
    public H5Listener h5Listener;
    /**
     * Static, so one value is shared by every manager instance; setWebViewEnabled sets it from the
     * room bean's guest support or from the pending room flag. While true, a logged-out user gets
     * pages without waiting for a token, and isH5Supported reports true for that user.
     */
    private static boolean webViewEnabled;
    private H5PluginListener listener;
    private Context context;
    /**
     * Room data that getPublicRoomInfo and registerPublicRoomInfoCallback hand to the page; while
     * it is null those calls send no reply at all.
     */
    private JSONObject pendingMessage;
    private RelativeLayout rootLayout;
    private LinearLayout containerLayout;
    private JSBridge jsBridge;
    /**
     * Created with this manager as its listener; registerJsMethods lets it add its own methods to
     * jsBridge after the ones registered here.
     */
    private CommonJsCall commonJsCall = new CommonJsCall(this);
    /**
     * Extra views laid over rootLayout, keyed by the url passed to createWebView or, in debug
     * mode, by hotAreaKey. destroy() sets the map itself to null.
     */
    private HashMap<String,H5PluginWebView> extraWebViews = new HashMap<>();
    /**
     * Each String ending in Callback holds a JS function name the page registered through the
     * bridge; null means the page gets no such notification. resetCallbacks clears most of them,
     * and it runs on every loadUrl.
     */
    private String hostLifeCycleCallback = null;
    private String popViewCallback = null;
    private String shakeCallback = null;
    private String facePointCallback = null;
    private String recordCallback = null;
    private String multiPkCallback = null;
    private String clearScreenCallback = null;

    /**
     * Swaps the crashed main view for a fresh one in the same container and reports whether that
     * happened; onRenderProcessGone returns this value, so true tells WebView the app has dealt
     * with the lost renderer.
     */
    private boolean recreateWebView() {
        try {
            // All three references are only set once initWebView has run and are cleared by
            // destroy(), so a crash outside that window returns false.
            if (webView != null && rootLayout != null && containerLayout != null) {
                containerLayout.removeView(webView);
                webView.destroy();
                webView = null;
                // Reuses the saved immersive mode, layouts and listener; the new view starts GONE
                // with no page loaded, and initWebView asks for a new token when the user is
                // logged in.
                initWebView(fullScreenMode, rootLayout, containerLayout, listener);
                return true;
            }
        } catch (Exception e) {
            LogManager.getInstance().e("WebView", e);
            return false;
        }
        return false;
    }

    /**
     * Forgets the page's registered notification targets so a newly loaded page does not receive
     * events meant for the previous one. facePointCallback and faceUMenuCallback are cleared
     * separately by clearFaceUGame(true, ...) from loadUrl.
     */
    public void resetCallbacks() {
        popViewCallback = null;
        screenSizeCallback = null;
        clearScreenCallback = null;
        hostLifeCycleCallback = null;
        menuClickCallback = null;
        messageChannelCallback = null;
        roomCallback = null;
        shakeCallback = null;
        // Dropping the shake callback also stops accelerometer updates, so a page that wants
        // shakes has to call registerShakeCallback again after each load.
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeListener);
            sensorManager = null;
            sensor = null;
        }
        keyboardCallback = null;
        syncPullInfoCallback = null;
        pLayoutClickCallback = null;
        multiPkCallback = null;
        recordCallback = null;
        // These dispatchers keep their own registrations, so they are cleared here next to the
        // plain callback names.
        if(chatPushCallbackManager!=null){
            chatPushCallbackManager.clear();
        }
        if (happyPkPositionManager!=null){
            happyPkPositionManager.clear();
        }
        if (happyPkStatusManager!=null){
            happyPkStatusManager.clear();
        }
        if (giftSequenceManager!=null){
            giftSequenceManager.clear();
        }
    }
    /**
     * Set by registerMessageChannel; notifyMessageChannel forwards data to it wrapped by
     * JSBridgeUtil.buildResult with code 0.
     */
    private String messageChannelCallback = null;
    /**
     * Set by registerRoomCallback; onRoomChanged sends the new user, author and live id to it.
     */
    private String roomCallback = null;
    /**
     * Set by registerKeyboardEventCallback; both onKeyboardEvent and notifyVideoSize deliver to
     * this one name.
     */
    private String keyboardCallback = null;
    /**
     * Set by registerMenuClickCallback; onMenuClicked and tryOpenUrl pass clicked menu urls to it.
     */
    private String menuClickCallback = null;
    /**
     * Set by registerScreenSizeCallback and used by notifyScreenOrientationChange.
     */
    private String screenSizeCallback = null;
    /**
     * Set by registerSyncPullInfoCallback and used by sendSyncPullInfo, which passes data through
     * without wrapping it.
     */
    private String syncPullInfoCallback = null;
    // shows the loading dialog when the page is still loading after a delay
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            showLoading();
        }
    };

    /**
     * Set by registerPLayoutOnClickCallback and used by sendIdCallback.
     */
    private String pLayoutClickCallback = null;
    /**
     * Set by registerFaceUGameMenuClickCallback; notifyFaceUGameMenuClick needs it to reach the
     * page and reports failure of an open action when it is missing.
     */
    private String faceUMenuCallback = null;
    /**
     * Forces a new exchange on the next loadUrl, because loadUrl only skips the exchange while
     * h5Token is non-null. Clearing the flag lets a new exchange start even if one is still in
     * flight, whose response would then still store its token.
     */
    public void resetToken() {
        h5Token = null;
        tokenExchanging.set(false);
    }

    /**
     * True from the moment exchangeToken queues its request until the response or failure arrives;
     * loadUrl checks it so that repeated loads start only one exchange.
     */
    private AtomicBoolean tokenExchanging = new AtomicBoolean(false);

    /**
     * pendingRoomFlag and pendingRoomUrl remember what setPendingRoomState and loadUrlForLive
     * asked for while a room bean with its own url was in charge; setRoomH5 falls back to them
     * once the bean has no url.
     */
    private boolean pendingRoomFlag;
    private String pendingRoomUrl;

    /**
     * Receives what the page's faceU menu callback returns and turns it into a
     * playGameCallback.onGameAction call; action is the menu action the request carried.
     */
    private class MyValueCallback implements ValueCallback<String>{
        String action;
        MyValueCallback(String action) {
            this.action = action;
        }
        @Override
        public void onReceiveValue(String value) {
            try {
                LogManager.getInstance().i("faceu-game","playgame--action:"+action+"  ,onReceiveValue:"+value);

                // For an open action an empty return value means nothing on the page handled it,
                // so the game is told the open failed with a fixed message and parsing is skipped.
                if (TextUtils.equals(action,"open")){
                    if (TextUtils.isEmpty(value)){
                        if (playGameCallback!=null){
                            playGameCallback.onGameAction("open", false,"当前场景不支持");
                        }
                        return;
                    }
                }
                // Any other value must be a JSON object with success, msg and action; a value that
                // does not parse throws, is caught below and produces no game callback.
                JSONObject jsonObject = new JSONObject(value);
                boolean success = jsonObject.optBoolean("success");
                String msg = jsonObject.optString("msg");
                String resultAction = jsonObject.optString("action");
                if (playGameCallback!=null){
                    playGameCallback.onGameAction(resultAction,success,msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Built once and then reused, so its hint text and the full flag captured by its OK listener
     * stay those of the first call.
     */
    private CustomDialogNew insufficientBalanceDialog = null;

    /**
     * First call: records an analytics event, builds the dialog with the given hint or a default
     * text, and shows it; OK opens payment as full screen or dialog per the first call's full
     * flag. Later calls only show it again if it is hidden, without updating hint or full.
     */
    public void showInsufficientBalanceDialog(String hint, boolean full) {
        if (insufficientBalanceDialog == null) {
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_show_no_enough_dialog");
            insufficientBalanceDialog = new CustomDialogNew(context);
            insufficientBalanceDialog.setCanceledOnTouchOutside(false);
            insufficientBalanceDialog.setTitleText(StringUtils.getString(R.string.aho));
            if (!TextUtils.isEmpty(hint)) {
                insufficientBalanceDialog.setContent(hint);
            } else {
                insufficientBalanceDialog.setContent(StringUtils.getString(R.string.ahp));
            }
            insufficientBalanceDialog.setOkText(StringUtils.getString(R.string.ahq));
            insufficientBalanceDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void Trigger(Object data) {

                }

                @Override
                public void onCLickOk() {
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_recharge_click");
                    openPayment(full);
                }

                @Override
                public void onClickCancel() {
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_cancel_click");
                }
            });
            insufficientBalanceDialog.show();
        } else if (!insufficientBalanceDialog.isShowing()) {
            insufficientBalanceDialog.show();
        }
    }

    /**
     * JS function name set by registerRefreshBalanceCallback; a successful PaymentPageFinish event
     * calls it with a null result.
     */
    private String paymentCallback;

    /**
     * Full opens the full-screen payment activity, otherwise the dialog-style payment activity.
     */
    private void openPayment(boolean full) {
        if (full) {
            Intent intent = new Intent(context, PaymentActivity.class);
            // The context may not be an Activity, and starting an activity from a non-Activity
            // context needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            PaymentDialogActivity.start(context);
        }
    }

    /**
     * Stored by registerKeyEventCallback; nothing in this class sends to it and resetCallbacks
     * leaves it in place.
     */
    private String keyEventCallback = null;
    /**
     * sensorManager and sensor are non-null only while shake detection is registered; every place
     * that unregisters shakeListener also nulls both, which is how registerShakeMethod knows
     * whether to register again.
     */
    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Time and axis values of the last processed sample; they start at zero, so the first sample's
     * interval is the full epoch time and its computed speed is close to zero.
     */
    private long lastShakeTime;
    private float lastX, lastY, lastZ;
    /**
     * Static, so a threshold set by one page applies to every manager; registerShakeCallback
     * replaces it, with 30 when threshold is missing.
     */
    private static int shakeThreshold = 30;

    /**
     * Estimates shake strength from how much the acceleration vector changed since the last
     * processed sample and reports to the page when it reaches shakeThreshold.
     */
    private SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            final long timestamp = System.currentTimeMillis();
            long interval = timestamp - lastShakeTime;
            // Samples closer than 50 ms to the last processed one are dropped without updating the
            // stored values, so each interval is at least 50 ms.
            if (interval < 50) {
                return;
            }
            lastShakeTime = timestamp;

            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            float deltaX = x - lastX;
            float deltaY = y - lastY;
            float deltaZ = z - lastZ;

            lastX = x;
            lastY = y;
            lastZ = z;

            // Length of the change vector divided by the interval in ms, times 100. Example:
            // deltas 12, 9 and 0 give 15; over 50 ms that is 15 / 50 * 100 = 30, which reaches the
            // default threshold, while deltas 3, 4 and 0 give 5 / 50 * 100 = 10 and nothing is
            // sent.
            double asp = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / interval * 100;

            // The stored values were already updated above, so samples still feed later deltas
            // even when no callback is registered.
            if (asp >= shakeThreshold && shakeCallback != null) {
                JSONObject result = new JSONObject();
                try {
                    result.put("timestamp", timestamp);
                    result.put("aspeed", asp);
                    callBackJS(shakeCallback, JSBridgeUtil.buildResult(0, "", result));
                    LivingLog.d("H5PluginManager", "shake callback. data=" + result.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    private String publicRoomCallback = null;
    private AuchorBean authorInfo;
    private AuchorBean userInfo;
    private String liveId;
    private String routeKey;
    private MallPayManager mallPayManager;
    private WebViewVisibilityManager visibilityManager;
    private H5PluginExternalGiftSequenceManager giftSequenceManager;


    /**
     * Exact string match against currentUrl, the address loadUrl recorded, including the query;
     * isCurrentUrl instead compares the view's loaded address without its query.
     */
    public boolean isCurrentPage(String url) {
        if (webView == null) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return TextUtils.equals(currentUrl, url);
    }

    /**
     * Returns the flag set through setLoadableFlag, setRoomLoadable or setRoomH5; this class only
     * stores and reports it.
     */
    public boolean isLoadable() {
        return loadable;
    }

    /**
     * Forwards to H5PluginWebView.setTouchable and does nothing before initWebView or after
     * destroy().
     */
    public void setWebViewTouchable(boolean enabled) {
        if (webView != null) {
            webView.setTouchable(enabled);
        }
    }

    /**
     * useInsetsTop stays false, so appendInsetsTop leaves urls unchanged and getViewsFrame
     * subtracts the top inset or status bar height itself.
     */
    public H5PluginManager(Context context) {
        this.context = context;
    }

    /**
     * With useInsetsTop true each loaded url gains an insetsTop parameter and getViewsFrame
     * reports view tops without subtracting anything.
     */
    public H5PluginManager(Context context, boolean useInsetsTop) {
        this.context = context;
        this.useInsetsTop = useInsetsTop;
    }

    /**
     * Must run before any page can load: creates the main view hidden in containerLayout, picks
     * the layer type from preferences, wires the dispatch managers and the bridge, configures
     * WebSettings and the clients, and registers on the main EventBus. recreateWebView calls it
     * again with the saved arguments.
     */
    public void initWebView(boolean immersive, RelativeLayout rootLayout, LinearLayout containerLayout, H5PluginListener listener) {
        this.fullScreenMode = immersive;
        // Logged-in users start the token exchange right away so a later loadUrl is less likely to
        // wait; guests get no token here.
        if (UserUtilsLite.isLogin()) {
            exchangeToken();
        }
        this.listener = listener;
        this.rootLayout = rootLayout;
        webView = new H5PluginWebView(context);
        webView.setFocusableInTouchMode(true);
        this.containerLayout = containerLayout;
        containerLayout.addView(webView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The view stays GONE until the page calls showWebView, and then setWebViewVisible still
        // applies the clear-screen rule.
        webView.setVisibility(View.GONE);
        paramsManager = new H5ParamsManager(webView);
        // The layer type and paramsManager's hardware flag are set together so the page can read
        // what is in use through getParameters; enableHardwareAcceleration changes both later.
        boolean isHardwareAccEnable = PreferenceManager.isH5HardwareAccelerationEnabled();
        if (isHardwareAccEnable) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            paramsManager.setHardwareEnabled(true);
            LogManagerLite.getInstance().i("H5PluginManager", "setLayerType LAYER_TYPE_HARDWARE");
        } else {
            paramsManager.setHardwareEnabled(false);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            LogManagerLite.getInstance().i("H5PluginManager", "setLayerType LAYER_TYPE_SOFTWARE");
        }
        webView.setDrawingCacheEnabled(false);

        // Mall payment needs an Activity; with any other context mallPayMethod finds no manager
        // and ignores the call.
        if (context instanceof Activity) {
            mallPayManager = new MallPayManager((Activity) context, MallPayManager.FROM.LIVE, webView);
        }
        visibilityManager = new WebViewVisibilityManager(webView);
        routeManager = new H5RouteManager(webView);
        routeManager.setRouteCallback(routeCallback);
        registerCallbackManager = new H5RegisterCallbackManager(webView);
        // Pages register named callbacks through registerCallback; when notifyRegisterCallback
        // fires one, the manager reports back here and the host listener makes the actual JS call.
        registerCallbackManager.setListener(new H5RegisterCallbackListener() {
            @Override
            public void onCallbackRegistered(@NotNull String method, String callback, JSONObject data) {
                if (H5PluginManager.this.listener != null) {
                    H5PluginManager.this.listener.callJsWithParams(method, callback, data);
                }
            }
        });
        // These objects come from getInstance() and are handed this view, so the pushes they make
        // go to whichever manager last ran initWebView.
        chatPushCallbackManager = H5ChatPushCallbackManager.getInstance();
        chatPushCallbackManager.setWebView(webView);
        happyPkPositionManager = H5HappyPKPositionManager.getInstance();
        happyPkPositionManager.setWebView(webView);
        happyPkStatusManager = HappyPKStatusChangeManager.getInstance();
        happyPkStatusManager.setWebView(webView);
        giftSequenceManager = H5PluginExternalGiftSequenceManager.getInstance();
        giftSequenceManager.setWebView(webView);
        // Methods are registered before registerCallback attaches the bridge to the view, so a
        // page script calling early finds its handlers in place.
        jsBridge = new JSBridge();
        registerJsMethods();
        jsBridge.setPreloadJSCall(new DefaultJSCall("H5Plugin"));
        jsBridge.registerCallback(webView);
        WebSettings settings = webView.getSettings();
        // JavaScript is required because every bridge call travels through JS prompts or console
        // output.
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets page audio and video start without a tap, which sounds and effects played
            // during a live room need.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCachePath(context.getFilesDir().getAbsolutePath() + "H5plugin_app_cache/");
        settings.setAppCacheEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setUserAgentString(HttpUtils.getUserAgent());
        // The listener reports position changes to the page only after
        // registerNativeLayoutChangeCallback set a callback name.
        webView.addOnLayoutChangeListener(layoutChangeListener);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (H5PluginManager.this.listener != null) {
                    H5PluginManager.this.listener.onRefresh();
                }
                LogManager.getInstance().d("H5PluginManager onPageFinished: " + url);
                dismissLoading();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogManager.getInstance().d("H5PluginManager onReceivedError : errorCode " + errorCode +
                        " description " + description + " failingUrl " + failingUrl);
                dismissLoading();
                // Only these connection-level codes reset the plugin; other errors just close the
                // loading dialog and leave the page as it is.
                if (errorCode == WebViewClient.ERROR_UNKNOWN
                        || errorCode == WebViewClient.ERROR_HOST_LOOKUP
                        || errorCode == WebViewClient.ERROR_CONNECT
                        || errorCode == WebViewClient.ERROR_TIMEOUT
                        || errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE) {
                    // show the retry now
                    if (roomH5Bean != null && roomH5Bean.isRetry() && !TextUtils.isEmpty(currentUrl)) {
                        // Runs before currentUrl is cleared below, so the dialog receives the
                        // failing page's address for its retry.
                        showRetryDialog(currentUrl);
                    } else {
                        // Without a retry option only timeout and connect errors show a toast; the
                        // other listed codes fail silently.
                        if (errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_CONNECT) {
                            ToastUtils.showShort(BaseApplication.getContext(), StringUtils.getString(R.string.ahv));
                        }
                    }
                    LogManager.getInstance().d("H5PluginManager reset current url ,load about_blank ");
                    // Clearing currentUrl means a later token exchange or refresh has no page to
                    // reload until a new url is loaded.
                    currentUrl = "";
                    if (webView != null) {
                        webView.loadUrl("about:blank");
                    }
                    // Dropping the hot regions before hiding stops the blank view from still
                    // claiming touch areas.
                    setHotRegions(null);
                    setWebViewVisible(false);
                }
            }

            // recreates the webview when its render process is gone
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // The render-process details are only read on Android O and later, where
                // RenderProcessGoneDetail exists.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "h5_renderprocessgone",
                            WebViewGoneInfo.getMap("H5PluginManager",
                                    detail.didCrash(), currentUrl));
                    LogManager.getInstance().i("webview", "H5PluginManager onRenderProcessGone " + (detail != null ? (Object) detail.didCrash() : " null"));
                }
                // When H5Utils says not to recreate, the default handling of the base class
                // applies and the view is not replaced.
                if (H5Utils.INSTANCE.shouldRecreateWebView()) {
                    return recreateWebView();
                } else {
                    return super.onRenderProcessGone(view, detail);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Urls with the app's own scheme leave the WebView as an ACTION_VIEW intent; if no
                // activity handles it the exception is printed and the navigation is still
                // consumed.
                if (url.startsWith(XpackConfig.Companion.getSchemePrefix())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        H5PluginManager.this.context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Every other url is loaded in the same view and true is returned, so links never
                // open an outside browser.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // process console message for JS bridge
                if (consoleMessage != null) {
                    String msg = consoleMessage.message();
                    // Only a message that starts with { and ends with } is treated as a bridge
                    // call; ordinary logging passes through to the base handler unchanged.
                    if (!TextUtils.isEmpty(msg) && msg.startsWith("{") && msg.endsWith("}")) {
                        handleJsPrompt(consoleMessage.sourceId(), msg, "", null);
                    }
                }
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String s, GeolocationPermissions.Callback callback) {
                // A new dialog is built for each prompt; the origin s is allowed or refused by the
                // user's choice.
                CustomDialogNew geoDialog = new CustomDialogNew(context);
                geoDialog.setContent(StringUtils.getString(R.string.h5_location_prompt));
                geoDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                    @Override
                    public void Trigger(Object data) {

                    }

                    @Override
                    public void onCLickOk() {
                        // The third argument false means the decision is not retained, so the page
                        // asks again next time.
                        callback.invoke(s, true, false);
                    }

                    @Override
                    public void onClickCancel() {
                        callback.invoke(s, false, false);
                    }
                });
                geoDialog.show();
                super.onGeolocationPermissionsShowPrompt(s, callback);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Every prompt is a bridge call; cancelling the result and returning true keeps
                // any native prompt dialog from appearing.
                handleJsPrompt(url, message, defaultValue, result);
                result.cancel();
                return true;
            }

            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // Only the latest request is kept; the dialog's buttons act on whatever request
                // the field holds when tapped.
                H5PluginManager.this.permissionRequest = request;
                CustomDialogNew dialog = new CustomDialogNew(context);
                dialog.setContent(StringUtils.getString(R.string.aht));
                dialog.setDismissListener(new CustomDialogNew.DismissListener() {
                    @Override
                    public void Trigger(Object data) {

                    }

                    @Override
                    public void onCLickOk() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && permissionRequest != null) {
                            // Grants every resource the page asked for, with no per-resource
                            // choice.
                            permissionRequest.grant(permissionRequest.getResources());
                        }
                    }

                    @Override
                    public void onClickCancel() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && permissionRequest != null) {
                            permissionRequest.deny();
                        }
                    }
                });
                dialog.show();
            }

            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                // Clearing the field makes a tap on a dialog still open for a cancelled request do
                // nothing.
                H5PluginManager.this.permissionRequest = null;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LogManager.getInstance().d("H5PluginManager onReceived page: title= " + title);
                // The check is case-insensitive through toLowerCase, so any title containing error
                // in any casing triggers it.
                if (!TextUtils.isEmpty(title) && title.toLowerCase().contains("error")) {
                    // an error page title blanks and hides the plugin
                    if (webView != null) {
                        webView.loadUrl("about:blank");
                    }
                    setHotRegions(null);
                    setWebViewVisible(false);
                }
            }
        });
        // The guard matters because initWebView can run again through recreateWebView, and
        // EventBus rejects registering the same subscriber twice.
        if (!EventBusManager.getInstance().getMainBus().isRegistered(this)) {
            EventBusManager.getInstance().getMainBus().register(this);
        }
    }

    private PermissionRequest permissionRequest;

    /**
     * Returns the extra view stored under key, or null when there is none or after destroy()
     * nulled the map.
     */
    public H5PluginWebView getWebView(String key) {
        if (extraWebViews == null) {
            return null;
        }
        return extraWebViews.get(key);
    }

    /**
     * Shared entry for JS prompts and JSON-shaped console messages; only the message text is used,
     * the other arguments are ignored, and the result is always true.
     */
    private boolean handleJsPrompt(String url, String message, String defaultValue, JsPromptResult result) {
        if (jsBridge != null) {
            jsBridge.handleJSCall(message);
        }
        return true;
    }

    /**
     * Adds an extra transparent WebView to rootLayout sized width by height. A non-negative left
     * wins over right and a non-negative top wins over bottom; pass -1 to skip one side. Any view
     * already stored under url is destroyed first. When callback is set, prompts from this view
     * are forwarded as a string to that function on the main view.
     */
    public H5PluginWebView createWebView(String url, int left, int right, int top, int bottom, int width, int height, String callback) {
        H5PluginWebView extraWebView = new H5PluginWebView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        if (left >= 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.leftMargin = left;
        } else if (right >= 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = right;
        }
        if (top >= 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = top;
        } else if (bottom >= 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = bottom;
        }
        // rootLayout must already be set by initWebView; the view is added before the old entry is
        // removed, so replacing a key keeps one view in the layout.
        rootLayout.addView(extraWebView, params);
        WebSettings settings = extraWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        extraWebView.setBackgroundColor(Color.TRANSPARENT);
        // Runs before put, so an earlier view stored under the same key is detached and destroyed
        // rather than left in the layout.
        removeWebView(url);
        extraWebViews.put(url, extraWebView);
        if (!TextUtils.isEmpty(callback)) {
            extraWebView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                    if (H5PluginManager.this.webView != null) {
                        // JSONObject.quote turns the raw prompt text into a JS string literal,
                        // escaping quotes and backslashes, so the main page receives it as one
                        // argument.
                        H5PluginManager.this.webView.loadUrl("javascript:" + callback + "(" + JSONObject.quote(message) + ")");
                    }
                    result.cancel();
                    return true;
                }
            });
        }

        // Keys that are not http, https or about:blank, such as the hot area keys, create a view
        // that stays empty.
        if (url.startsWith("http://") || url.startsWith("https://") || url.equals("about:blank")) {
            extraWebView.loadUrl(url);
        }
        if (debugMode) {
            // 0x3fffffff is white with alpha 0x3f, so in debug mode the area shows as a faint
            // white box.
            extraWebView.setBackgroundColor(0x3fffffff);
        }
        return extraWebView;
    }

    /**
     * Detaches, destroys and forgets the extra view stored under key; a missing key, or a call
     * before initWebView or after destroy(), does nothing.
     */
    public void removeWebView(String key) {
        if (extraWebViews == null || rootLayout == null) {
            return;
        }
        H5PluginWebView extraWebView = getWebView(key);
        if (extraWebView != null) {
            rootLayout.removeView(extraWebView);
            extraWebView.destroy();
            extraWebViews.remove(key);
        }
    }

    /**
     * With a value callback, whatever the page function returns is passed back to it; callers that
     * do not care use callBackJS. A null or empty callback name only produces a log line, so
     * handlers can call this without checking.
     */
    public void callBackJsWithCallback(String callback, JSONObject result, ValueCallback<String> callbackValue) {
        LogManager.getInstance().i("H5PluginManager", "callBackJS " + callback + "  " + result);
        if (webView != null && !TextUtils.isEmpty(callback)) {
            if (callbackValue == null) {
                webView.callbackJS(callback, result);
            } else {
                webView.callbackJSWithResult(callback, result, callbackValue);
            }
        } else {
            LogManager.getInstance().d("H5PluginManager call back js  webview is null:" + (webView == null) + " call back is null" + TextUtils.isEmpty(callback));
        }
    }

    @Override
    public void callBackJS(String callback, JSONObject result) {
        callBackJsWithCallback(callback, result, null);
    }

    /**
     * Chat items go out on the chat EventBus, not to the page; sendBarrage uses this to show a
     * page message in the room chat.
     */
    public void postChatText(BaseChatText chatText) {
        EventBusManager.getInstance().getChatBus().post(chatText);
    }

    /**
     * data is passed to the page as it is, without JSBridgeUtil.buildResult.
     */
    public void sendSyncPullInfo(JSONObject data) {
        if (syncPullInfoCallback != null) {
            callBackJS(syncPullInfoCallback, data);
        }
    }
    /**
     * Set by registerNativeLayoutChangeCallback; resetCallbacks keeps it, and destroy() clears it.
     */
    private String layoutChangeCallback = null;
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Only real bound changes are reported, so a layout pass that keeps the same position
            // sends nothing.
            if(left!=oldLeft
                    ||  right!=oldRight
                    ||  top!=oldTop
                    ||  bottom!=oldBottom){
                    if (!TextUtils.isEmpty(layoutChangeCallback)){
                        try {
                            JSONObject jsonObject = new JSONObject();
                            // Values are the view's edges in pixels relative to its parent, old
                            // and new, wrapped with code 0.
                            jsonObject.put("left",left);
                            jsonObject.put("top",top);
                            jsonObject.put("right",right);
                            jsonObject.put("bottom",bottom);
                            jsonObject.put("oldLeft",oldLeft);
                            jsonObject.put("oldTop",oldTop);
                            jsonObject.put("oldRight",oldRight);
                            jsonObject.put("oldBottom",oldBottom);
                            callBackJS(layoutChangeCallback, JSBridgeUtil.buildResult(0,"",jsonObject));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                }
            }

        }
    };

    /**
     * Reports an id chosen in the native layout to the callback from
     * registerPLayoutOnClickCallback; nothing is sent before the page registers.
     */
    public void sendIdCallback(boolean success, String id) {
        if (pLayoutClickCallback != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("id", id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Success wraps the id with code 0, while failure sends the bare object with id and no
            // code.
            callBackJS(pLayoutClickCallback, success ? JSBridgeUtil.buildResult(0, "", data) : data);
        }
    }

    /**
     * The posted task reads facePointCallback when it runs, so data arriving just after the
     * callback was cleared is dropped.
     */
    public void sendFacePointData(final JSONObject data) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (facePointCallback != null) {
                    JSONObject result = JSBridgeUtil.buildResult(0,"",data);
                    callBackJS(facePointCallback, result);
                }
            }
        });

    }

    /**
     * The page receives data wrapped with code 0, and only after registerMultiPkCallback.
     */
    public void sendMultiPkCallback(JSONObject data){
        LogManager.getInstance().i("H5PluginManager","mJSMultiPkCallback:"+multiPkCallback+", data:"+data);
        if (multiPkCallback!=null){
            callBackJS(multiPkCallback,JSBridgeUtil.buildResult(0,"",data));
        }
    }

    /**
     * Keyboard events share the keyboard callback with notifyVideoSize, so the page tells them
     * apart by the event field.
     */
    public void onKeyboardEvent(String event, int width, int height) {
        notifyVideoSize(event, width, height);
    }

    /**
     * Sends event, width and height to the keyboard callback; nothing happens until the page
     * registers one.
     */
    public void notifyVideoSize(String event, int width, int height) {
        if (!TextUtils.isEmpty(keyboardCallback)) {
            JSONObject data = null;
            try {
                data = new JSONObject();
                data.put("event", event);
                data.put("width", width);
                data.put("height", height);
                callBackJS(keyboardCallback, JSBridgeUtil.buildResult(0, "", data));
            } catch (JSONException e) {
                LivingLog.e("H5PluginManager", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Passes a faceU game menu click to the page and hands the page's return value to
     * MyValueCallback, which turns it into onGameAction.
     */
    public void notifyFaceUGameMenuClick(JSONObject data) {
        LogManager.getInstance().i("faceu-game","playgame--mJSRegisterFaceUGameMenuClickCallback:"+faceUMenuCallback+",json:"+data);
        if (faceUMenuCallback != null) {
            JSONObject result = JSBridgeUtil.buildResult(0,"",data);
            // A null data gives an empty action, which MyValueCallback treats as a normal result
            // rather than as an open request.
            String action = data!=null?data.optString("action"):"";
            callBackJsWithCallback(faceUMenuCallback, result, new MyValueCallback(action));

        } else {
            // No page handler: an open action is reported as failed at once, other actions are
            // dropped.
            if (data!= null){
                String action = data.optString("action");
                if (TextUtils.equals("open", action)){
                    if (playGameCallback!=null){
                        playGameCallback.onGameAction(action, false,"当前场景不支持");
                    }
                }
            }


        }

    }

    private PlayGameCallBack playGameCallback;

    public void setPlayGameCallBack(PlayGameCallBack playGameCallBack) {
        this.playGameCallback = playGameCallBack;
    }

    /**
     * Fires the callback the page stored for action through registerCallback; does nothing before
     * initWebView and after destroy().
     */
    public void notifyRegisterCallback(String action, JSONObject data) {
        if (registerCallbackManager != null) {
            registerCallbackManager.notifyCallback(action, data);
        }
    }

    /**
     * Party room actions the page can trigger through the bridge or through routes; set through
     * setProomActionCallback, cleared by destroy(), and each caller skips the call while it is
     * null.
     */
    public interface ProomActionCallback{
        void showMiniProfile(AuchorBean userInfo);
        void onRouteSeat(@NonNull String roomId,String seat);
        void showGift();
        void onRouteProom();
    }
    public void setProomActionCallback(ProomActionCallback callback){
        this.proomActionCallback = callback;
    }
    private ProomActionCallback proomActionCallback;
    /**
     * Stores the recording state even when no callback is registered, so getParameters can report
     * it later; returns true only when the page was notified.
     */
    public boolean notifyRecordChange(boolean record) {
        this.recording = record;
        if (recordCallback == null) {
            return false;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("isRecord", record);
            callBackJS(recordCallback, JSBridgeUtil.buildResult(0, "", data));
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stores the clear-screen state, which also decides visibility in setWebViewVisible, then
     * notifies the page if it registered; returns true only when it did.
     */
    public boolean notifyClearScreen(boolean clear) {
        this.clearScreen = clear;
        if (clearScreenCallback == null) {
            return false;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("isClear", clear);
            callBackJS(clearScreenCallback, JSBridgeUtil.buildResult(0, "", data));
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * land is not used; the page gets the current screen size in pixels and converted to dp by
     * PlayViewUtil.
     */
    public void notifyScreenOrientationChange(boolean land) {
        if (screenSizeCallback == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("screenwidth_px", PlayViewUtil.getScreenWidth());
            data.put("screenheight_px", PlayViewUtil.getScreenHeight());
            data.put("screenwidth", PlayViewUtil.px2dp(PlayViewUtil.getScreenWidth()));
            data.put("screenheight", PlayViewUtil.px2dp(PlayViewUtil.getScreenHeight()));
            callBackJS(screenSizeCallback, JSBridgeUtil.buildResult(0, "", data));
            LivingLog.d("H5PluginManager", "onScreenOrientationChange callback. data=" + data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the page a native view was shown or hidden, with view and isshow; does nothing until
     * registerPopViewCallback was called.
     */
    public void notifyPopViewChange(String view, boolean show) {
        if (popViewCallback == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("view", view);
            data.put("isshow", show);
            callBackJS(popViewCallback, JSBridgeUtil.buildResult(0, "", data));
            LivingLog.d("H5PluginManager", "onPopViewChange callback. data=" + data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * u, a and lid become userInfo, authorInfo and liveId, which getRoomInfo, sendMessageToChannel
     * and loadUrlWithParams later read.
     */
    public void onRoomChanged(AuchorBean u, AuchorBean a, String lid) {
        LivingLog.e("GNM673","onRoomChanged");
        // Sound the previous page started through playSound is stopped so it does not carry into
        // the new room.
        BralefenAudioPlayer.stopPlay();
        this.userInfo = u;
        this.authorInfo = a;
        this.liveId = lid;
        if (!TextUtils.isEmpty(roomCallback)) {
            JSONObject result = new JSONObject();
            try {
                result.put("userInfo", JSBridgeUtil.toJson(userInfo));
                result.put("authorInfo", JSBridgeUtil.toJson(authorInfo));
                result.put("liveid", liveId);
                callBackJS(roomCallback, JSBridgeUtil.buildResult(0, "", result));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyMessageChannel(JSONObject data) {
        if (!TextUtils.isEmpty(messageChannelCallback)) {
            callBackJS(messageChannelCallback, JSBridgeUtil.buildResult(0, "", data));
        }
    }

    /**
     * Sends the tapped menu item url to the page; when no page registered, callBackJS only logs
     * the empty callback.
     */
    public void onMenuClicked(WebAppWatchLiveItemBean itemBean, boolean proom) {
        try {
            JSONObject data = new JSONObject().put("clickurl", itemBean.url).put("isproom ", proom);
            callBackJS(menuClickCallback, JSBridgeUtil.buildResult(0, "", data));
        } catch (JSONException e) {
            ToastUtils.showLong(BaseApplication.getContext(), "js error");
            LogManager.getInstance().d("H5PluginManageronMenuClicked occurs exception" + e.getMessage());
        }
    }

    /**
     * Returns true only when the page registered a menu callback and already shows url, ignoring
     * query strings, so the click is given to that page; otherwise the caller opens the url
     * itself.
     */
    public boolean tryOpenUrl(String url, boolean proom) {
        if (menuClickCallback == null) {
            return false;
        }
        if (isCurrentUrl(url)) {
            try {
                JSONObject data = new JSONObject().put("clickurl", url).put("isproom ", proom);
                callBackJS(menuClickCallback, JSBridgeUtil.buildResult(0, "", data));
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * onHidden and onVisible only forward the state to pages that used
     * registerVisibilityChangeCallback.
     */
    public void onHidden() {
        if (visibilityManager != null) {
            visibilityManager.notifyVisibility("hidden");
        }
    }

    public void onVisible() {
        if (visibilityManager != null) {
            visibilityManager.notifyVisibility("visible");
        }
    }

    /**
     * The destroy state is sent before destroy() because destroy() nulls the webView that
     * callBackJS needs.
     */
    public void onDestroy() {
        BralefenAudioPlayer.stopPlay();
        if (!TextUtils.isEmpty(hostLifeCycleCallback)) {
            try {
                JSONObject data = new JSONObject().put("state", "destroy");
                callBackJS(hostLifeCycleCallback, JSBridgeUtil.buildResult(0, "", data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        destroy();
    }

    public void onPause() {
        if (!TextUtils.isEmpty(hostLifeCycleCallback)) {
            try {
                JSONObject data = new JSONObject().put("state", "pause");
                callBackJS(hostLifeCycleCallback, JSBridgeUtil.buildResult(0, "", data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resume sends the lifecycle state and also marks the page visible, so a pause without
     * onHidden still gets a visible event.
     */
    public void onResume() {
        if (!TextUtils.isEmpty(hostLifeCycleCallback)) {
            try {
                JSONObject data = new JSONObject().put("state", "resume");
                callBackJS(hostLifeCycleCallback, JSBridgeUtil.buildResult(0, "", data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (visibilityManager != null) {
            visibilityManager.notifyVisibility("visible");
        }
    }

    /**
     * Final teardown: releases managers, the bridge and the shake sensor, removes and destroys the
     * main and extra views, leaves the EventBus and closes dialogs. After it most methods see a
     * null webView and do nothing, and no step puts the instance back into a usable state.
     */
    public void destroy() {
        if (mallPayManager != null) {
            mallPayManager.destroy();
            mallPayManager = null;
        }
        if (paramsManager!= null){
            paramsManager.destroy();
            paramsManager = null;
        }
        if (routeManager!=null){
            routeManager.destroy();
            routeManager =null;
        }
        if (registerCallbackManager != null) {
            registerCallbackManager.release();
            registerCallbackManager = null;
        }
        if (proomActionCallback!=null){
            proomActionCallback = null;
        }
        layoutChangeCallback = null;
        // jsBridge is destroyed but not nulled, so handleJsPrompt still passes messages to it if a
        // call arrives late.
        if (jsBridge != null) {
            jsBridge.destroy();
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeListener);
            sensorManager = null;
            sensor = null;
        }
        // Any exception while tearing down views is swallowed so the finally block still drops the
        // references.
        try {
            if (webView != null) {
                webView.removeOnLayoutChangeListener(layoutChangeListener);
                // The view is detached from its parent before destroy(), as WebView should not be
                // destroyed while attached.
                ViewParent parent = webView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webView);
                }
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearCache(false);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();
                // Removes timeoutRunnable while webView is still set, so the loading dialog cannot
                // pop up after teardown.
                dismissLoading();
                webView.destroy();
                webView = null;
            }
            if (extraWebViews != null) {
                removeExtraWebViews();
                extraWebViews.clear();
                extraWebViews = null;
            }
            if (EventBusManager.getInstance().getMainBus().isRegistered(this)) {
                EventBusManager.getInstance().getMainBus().unregister(this);
            }
            dismissRetry();
        } catch (Exception ex) {
        } finally {
            // showLoading and showRetryDialog check context and return early once it is null.
            context = null;
            rootLayout = null;
            listener = null;
            h5Token = null;
            callShareData = null;
            // With visibleAllowed false, setWebViewVisible only shows a view when clear screen is
            // off.
            visibleAllowed = false;
        }
    }

    private String h5Token;

    /**
     * Never null: an absent or empty token comes back as an empty string.
     */
    public String getToken() {
        if (!TextUtils.isEmpty(h5Token)) {
            return h5Token;
        }
        return "";
    }

    /**
     * Kitkat is the minimum; after that logged-in users are always supported and guests depend on
     * the static webViewEnabled flag. loadLiveMenu and reloadWatchData check it before any
     * request.
     */
    public static boolean isH5Supported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        return UserUtilsLite.isLogin() ? true : webViewEnabled;
    }

    /**
     * Asks the server for a page token for the current uid and, on success, loads the page that
     * was waiting for it. tokenExchanging is set before the request is queued and cleared in both
     * outcomes.
     */
    public void exchangeToken() {
        JsonRequestListener requestListener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                LivingLog.d("H5PluginManager", "exchangeToken resp received");
                try {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        // optString returns an empty string when token is missing, so h5Token
                        // becomes non-null anyway and later loadUrl calls stop exchanging until
                        // resetToken.
                        h5Token = data.optString("token");
                        if (listener != null) {
                            listener.onPageChanged(getToken());
                        }
                        // pendingUrl, kept by loadUrl, wins over currentUrl; pendingUrl already
                        // carries any insetsTop parameter, and appendInsetsTop skips urls that
                        // have one, so it is not added twice.
                        if (!TextUtils.isEmpty(pendingUrl)) {
                            loadUrl(pendingUrl);
                        } else if (!TextUtils.isEmpty(currentUrl)) {
                            loadUrl(currentUrl);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure while handling the reply forgets both the token and the waiting
                    // page, so nothing loads until the next loadUrl.
                    h5Token = null;
                    pendingUrl = null;
                }
                tokenExchanging.set(false);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject errBody) {
                LivingLog.d("H5PluginManager", "exchangeToken failure msg = " + errmsg + " : errno=" + errno);
                // On failure the waiting page is dropped as well, so the overlay stays hidden
                // until something calls loadUrl again.
                h5Token = null;
                pendingUrl = null;
                tokenExchanging.set(false);
            }
        };
        // Set before the request is queued so a loadUrl arriving meanwhile sees an exchange in
        // progress and does not start another.
        tokenExchanging.set(true);
        HttpRequest<JSONObject> request = new JsonRequest(0, HttpConstant.Login.EXCHANGE_H5_TOKEN, requestListener);
        request.addGetParameter("uid", UserUtilsLite.getUid());
        request.addGetParameter("src", "apih5");
        HttpClient.addRequest(request);
    }

    /**
     * The value is always saved for setRoomH5, but only becomes the loadable flag while the room
     * bean has no url of its own.
     */
    public void setRoomLoadable(boolean flag) {
        this.savedLoadable = flag;
        if (roomH5Bean != null && roomH5Bean.hasUrl()) {
            return;
        }
        loadable = flag;
    }

    /**
     * Passed to H5PluginWebView; ignored before initWebView and after destroy().
     */
    public void setScrollController(ScrollController controller) {
        if (webView != null) {
            webView.setScrollController(controller);
        }
    }

    /** The name the play view asks by; the same as isH5Supported. */
    public static boolean isPluginEnabled() {
        return isH5Supported();
    }

    /** Loads the current page again from a clean room state. */
    public void refresh() {
        // Clearing the room state first drops roomH5Bean, so loadUrlForLive does not skip the load
        // because a room url is set.
        resetRoomState();
        if (!TextUtils.isEmpty(currentUrl)) {
            loadUrlForLive(currentUrl);
        }
    }

    /** Leaves the room's pages: the extra web views go and the main one shows a blank page. */
    public void clearWebView() {
        // Extra views are removed first; about:blank then makes loadUrl clear currentUrl and load
        // the blank page directly without token or cookie steps.
        removeExtraWebViews();
        resetRoomState();
        loadUrlForLive("about:blank");
    }

    /** Turning the sound off stops what the page is playing through playSound. */
    public void setSoundEnabled(boolean enabled) {
        // Only turning sound off does something; turning it on leaves playback to later playSound
        // calls.
        if (!enabled) {
            BralefenAudioPlayer.stopPlay();
        }
    }

    /**
     * Afterwards setRoomH5 has no room url and no pending url to fall back to, and loadUrlForLive
     * loads whatever it is given.
     */
    public void resetRoomState() {
        roomH5Bean = null;
        pendingRoomUrl = null;
        pendingRoomFlag = false;
        savedLoadable = false;

    }

    /**
     * h5Listener receives playVideo requests; it is separate from the H5PluginListener passed to
     * initWebView.
     */
    public void setH5Listener(H5Listener h5Listener) {
        this.h5Listener = h5Listener;
    }

    /**
     * Maps each page-visible method name to its handler. A name registered twice keeps whichever
     * registration JSBridge applies, so each new name needs its own handler field here.
     */
    private void registerJsMethods() {
        jsBridge.registerMethod("getAnchors", getAnchorsMethod);
        jsBridge.registerMethod("setHotRegions", setHotRegionsMethod);
        jsBridge.registerMethod("showWebView", showWebViewMethod);
        jsBridge.registerMethod("registerRoomCallback", registerRoomMethod);
        jsBridge.registerMethod("registerMenuClickCallback", registerMenuClickMethod);
        jsBridge.registerMethod("registerHostLifeCycleCallback", registerHostLifeMethod);
        jsBridge.registerMethod("registerKeyEventCallback", registerKeyEventMethod);
        jsBridge.registerMethod("registerClearScreenCallback", registerClearScreenMethod);
        jsBridge.registerMethod("registerScreenSizeCallback", registerScreenSizeMethod);
        jsBridge.registerMethod("registerPopViewCallback", registerPopViewMethod);
        jsBridge.registerMethod("registerShakeCallback", registerShakeMethod);
        jsBridge.registerMethod("getRoomInfo", getRoomInfoMethod);
        jsBridge.registerMethod("registerMessageChannel", registerMessageChannelMethod);
        jsBridge.registerMethod("sendMessageToChannel", sendMessageToChannelMethod);
        jsBridge.registerMethod("registerPublicRoomInfoCallback", registerPublicRoomInfoMethod);
        jsBridge.registerMethod("registerKeyboardEventCallback", registerKeyboardEventMethod);
        jsBridge.registerMethod("getPublicRoomInfo", getPublicRoomInfoMethod);
        jsBridge.registerMethod("showProomMiniProfile", showProomMiniProfileMethod);
        jsBridge.registerMethod("showProomShowGift", showProomShowGiftMethod);
        jsBridge.registerMethod("getStatusBarHeight", getStatusBarHeightMethod);
        jsBridge.registerMethod("getPocket", getPocketMethod);
        jsBridge.registerMethod("purchase", purchaseMethod);
        jsBridge.registerMethod("showWanPopup", showWanPopupMethod);
        jsBridge.registerMethod("callShare", callShareMethod);
        jsBridge.registerMethod("requestLogin", requestLoginMethod);
        jsBridge.registerMethod("playSound", playSoundMethod);
        jsBridge.registerMethod("preloadRes", preloadResMethod);
        jsBridge.registerMethod("requestHostLayout", requestHostLayoutMethod);
        jsBridge.registerMethod("mallPay", mallPayMethod);
        jsBridge.registerMethod("registerVisibilityChangeCallback", registerVisibilityMethod);
        jsBridge.registerMethod("registerSyncPullInfoCallback", registerSyncPullInfoMethod);
        jsBridge.registerMethod("getSyncPullInfo", getSyncPullInfoMethod);
        jsBridge.registerMethod("invokePRoomLayoutMethods", invokePRoomLayoutMethod);
        jsBridge.registerMethod("getSign", getSignMethod);
        jsBridge.registerMethod("setPLayout", setPLayoutMethod);
        jsBridge.registerMethod("registerPLayoutOnClickCallback", registerPLayoutClickMethod);
        jsBridge.registerMethod("route", routeMethod);
        jsBridge.registerMethod("getParameters", getParametersMethod);
        jsBridge.registerMethod("invokeMultiPkMethods",invokeMultiPkMethod);
        jsBridge.registerMethod("registerMultiPkCallback",registerMultiPkMethod);
        jsBridge.registerMethod("setAudioDisable",setAudioDisableMethod);
        jsBridge.registerMethod("setVideoDisable",setVideoDisableMethod);
        jsBridge.registerMethod("setRemoteAudioDisable",setRemoteAudioDisableMethod);
        jsBridge.registerMethod("setRemoteVideoDisable",setRemoteVideoDisableMethod);
        jsBridge.registerMethod("disableFeatures",disableFeaturesMethod);
        jsBridge.registerMethod("registerRecordCallback",registerRecordMethod);
        jsBridge.registerMethod("getViewsFrame",getViewsFrameMethod);
        jsBridge.registerMethod("sendBarrage",sendBarrageMethod);
        // All audio-mixing names share one handler that switches on the method name, so a new name
        // has to be added both to audioMixingMethodNames and to handleEngineMethod.
        for (String method : audioMixingMethodNames) {
            jsBridge.registerMethod(method, audioMixingMethod);
        }
        jsBridge.registerMethod("registerFacePointChannel",registerFacePointMethod);
        jsBridge.registerMethod("drawImage",drawImageMethod);
        jsBridge.registerMethod("getPushStreamInfo",getPushStreamInfoMethod);
        jsBridge.registerMethod("registerFaceUGameMenuClickCallback",registerFaceUMenuMethod);
        jsBridge.registerMethod("clearFaceU",clearFaceUMethod);
        jsBridge.registerMethod("faceUGameInfoSync",faceUGameInfoSyncMethod);
        jsBridge.registerMethod("recharge", rechargeMethod);
        jsBridge.registerMethod("registerRefreshBalanceCallback", registerRefreshBalanceMethod);
        jsBridge.registerMethod("playVideo", playVideoMethod);
        jsBridge.registerMethod("registerChatPushCallback",chatPushMethod);
        jsBridge.registerMethod("registerHappyPkPositionChange",happyPkPositionMethod);
        jsBridge.registerMethod("registerHappyPkStatusChange",happyPkStatusMethod);
        jsBridge.registerMethod("sendData",sendDataMethod);
        jsBridge.registerMethod("receiveData",receiveDataMethod);
        jsBridge.registerMethod("getImmerse",getImmerseMethod);
        jsBridge.registerMethod("closeAction",closeActionMethod);
        jsBridge.registerMethod("showLinkApplyView",showLinkApplyViewMethod);
        jsBridge.registerMethod("showLinkMicInvitationView",showLinkMicInvitationMethod);
        jsBridge.registerMethod("registerCallback",registerCallbackMethod);
        jsBridge.registerMethod("setFollowInfo",setFollowInfoMethod);
        jsBridge.registerMethod("closeAllHalfPage",closeAllHalfPageMethod);
        jsBridge.registerMethod("registerNativeLayoutChangeCallback",registerNativeLayoutMethod);
        // commonJsCall registers its shared methods last, on the same bridge.
        commonJsCall.register(jsBridge);
    }

    /**
     * Only stores the name; sendMultiPkCallback delivers to it, and resetCallbacks clears it on
     * each load.
     */
    private IJSBridgeMethod registerMultiPkMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            multiPkCallback = callback;
        }
    };

    /**
     * The host builds the answer from params through buildResponse; it is sent as returned, and a
     * null answer or missing callback gets no reply.
     */
    private IJSBridgeMethod invokeMultiPkMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (listener != null && params != null) {
                LogManager.getInstance().i("H5PluginManager","method_JSMultiPkMethods:"+method+" - callback="+callback+" - params="+params);

                JSONObject result = listener.buildResponse(params);
                if (!TextUtils.isEmpty(callback) && result!= null) {
                    callBackJS(callback, result);
                }
            }
        }
    };

    private H5ParamsManager paramsManager;
    /**
     * Passes the current clear-screen and recording state to H5ParamsManager, which answers the
     * page itself; after destroy() the call is ignored.
     */
    private IJSBridgeMethod getParametersMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (paramsManager != null) {
                H5ParamsManager.RoomStatus roomStatus = new H5ParamsManager.RoomStatus();
                roomStatus.isClearScreen = H5PluginManager.this.clearScreen;
                roomStatus.isRecording = H5PluginManager.this.recording;
                paramsManager.getParameters(callback,params, roomStatus);
            }
        }
    };

    private H5RouteManager routeManager;
    private H5RegisterCallbackManager registerCallbackManager;
    private H5ChatPushCallbackManager chatPushCallbackManager;
    private H5HappyPKPositionManager happyPkPositionManager;
    private HappyPKStatusChangeManager happyPkStatusManager;
    /**
     * Forwards every route call with routeKey to H5RouteManager, which reports back through
     * routeCallback.
     */
    private IJSBridgeMethod routeMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (routeManager != null) {
                routeManager.route(routeKey, method, callback, params);
            }
        }
    };
    /**
     * Receives the actions H5RouteManager parsed from route calls and carries them out natively.
     */
    private H5RouteManager.H5PluginRouteCallback routeCallback = new H5RouteManager.H5PluginRouteCallback() {
        @Override
        public void openAppNotification(JSONObject params) {
            // The key is passed to OpenAppNotificationApi; a missing or empty key does nothing.
            if (params != null) {
                String key = params.optString("key");
                if (!TextUtils.isEmpty(key)) {
                    OpenAppNotificationApi.getInstance().openNotification(context, key);
                }
            }
        }

        @Override
        public void onRouteCall(String url, String callback, JSONObject params) {
            // These route results call listener without a null check, unlike the navigation routes
            // below.
            listener.callJsCallback(url, callback, params);

        }

        @Override
        public void onAvailableFeatures(AvailableFeaturesBean availableFeaturesBean) {
            if (listener != null) {
                listener.applyFeatures(availableFeaturesBean);
            }
        }

        @Override
        public void onLiveRoute(JSONObject params) {
            if (listener == null || params == null) {
                return;
            }
            // While the floating live window is showing, navigation routes are ignored so the page
            // cannot move the user to another room or seat.
            if (WatchesLiveFloatWindowHelper.Companion.isFloatWindowShowing()) {
                return;
            }
            listener.onLiveInfo(params);
        }

        @Override
        public void onRouteProom(JSONObject params) {
            if (proomActionCallback == null) {
                return;
            }
            if (WatchesLiveFloatWindowHelper.Companion.isFloatWindowShowing()) {
                return;
            }
            proomActionCallback.onRouteProom();
        }

        @Override
        public void onRouteSeat(JSONObject params) {
            if (proomActionCallback == null) {
                return;
            }
            if (WatchesLiveFloatWindowHelper.Companion.isFloatWindowShowing()) {
                return;
            }
            // Missing params give empty roomId and seat, which are still passed on.
            String roomId = params != null ? params.optString("roomId") : "";
            String seat = params != null ? params.optString("seat") : "";
            proomActionCallback.onRouteSeat(roomId, seat);
        }

        @Override
        public void onPartyRoomOrder(JSONObject params) {
            if (params == null){
                return;
            }
            if (WatchesLiveFloatWindowHelper.Companion.isFloatWindowShowing()) {
                return;
            }
            // The order is handed to PartyRoomOrderManager only when params exist and no floating
            // window is showing.
            PartyRoomOrderManager.Companion.getInstance().handleRoute(params);
        }

        @Override
        public void onRouteAction(JSONObject params) {
            listener.onPayResult(params);
        }

        @Override
        public void onRouteMethod(String methodName, String moduleName, JSONObject params) {
            listener.callJsWithData(methodName, moduleName, params);
        }

        @Override
        public void onRoomRoute(JSONObject params) {
            if (listener == null) {
                return;
            }
            if (WatchesLiveFloatWindowHelper.Companion.isFloatWindowShowing()) {
                return;
            }
            listener.onUserInfo(params);
        }

        @Override
        public void onRouteDismiss() {
            if (listener == null) {
                return;
            }
            // A dismiss route behaves like a back press on the host.
            listener.onBackPressed();
        }
    };
    private SharePopupMenu sharePopupMenu;
    private CallShareData callShareData;
    /**
     * Asks the host for the frames of the view ids in params and returns them in dp as x, y, w and
     * h per id; every failure path sends 90001.
     */
    private IJSBridgeMethod getViewsFrameMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (TextUtils.isEmpty(callback)){
                return;
            }
            if (listener!=null && params!= null){
                HashMap<String, Rect> viewFrames =  listener.parseViewRects(params);
                LogManagerLite.getInstance().i("getViewFrame","useInsetsTop:" + useInsetsTop +
                        ",insetsTop:" + MarginWindowInsetsKt.getInsetsTop() + ",anchorMap:" + viewFrames);
                if(viewFrames != null){
                    int statusHeight = DisplayUtils.getStatusBarHeight(BaseApplication.getContext());
                    try {
                        JSONObject result = new JSONObject();
                        for(String viewId : viewFrames.keySet()){
                            Rect r = viewFrames.get(viewId);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("x", PlayViewUtil.px2dp(r.left));
                            int paddingY = r.top;
                            // Example with useInsetsTop false, insets top 0 and full-screen mode
                            // on: a status bar height of 72 px and a top of 300 px gives y = 228
                            // px before px2dp. Outside full-screen mode a zero inset subtracts
                            // nothing.
                            if (!useInsetsTop){
                                // without insets the status bar height is taken off in full screen mode
                                int y = MarginWindowInsetsKt.getInsetsTop();
                                if(0 == y && fullScreenMode){
                                    y = statusHeight;
                                }
                                paddingY -= y;
                            }
                            jsonObject.put("y",PlayViewUtil.px2dp(paddingY));
                            jsonObject.put("w",PlayViewUtil.px2dp(r.width()));
                            jsonObject.put("h",PlayViewUtil.px2dp(r.height()));
                            result.put(viewId,jsonObject);
                        }
                        LivingLog.d("H5PluginManager","JSGetViewsFrame result " + result.toString());
                        LogManagerLite.getInstance().i("getViewFragme","params:" + params + ",result:" + result);
                        callBackJS(callback,JSBridgeUtil.buildResult(0,"",result));
                    } catch (JSONException ex){
                        ex.printStackTrace();
                        callBackJS(callback,JSBridgeUtil.buildResult(90001,"could not found anchors",null));
                    }
                }else {
                    callBackJS(callback,JSBridgeUtil.buildResult(90001,"could not found anchors",null));
                }
            }else {
                callBackJS(callback,JSBridgeUtil.buildResult(90001,"could not found anchors",null));
            }
        }
    };
    /**
     * A non-empty message is posted to the chat bus as a local H5 tip and answered with code 0; an
     * empty one gets no reply.
     */
    private IJSBridgeMethod sendBarrageMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (params!= null){
                String message = params.optString("message");
                if (!TextUtils.isEmpty(message)){
                    ChatLocalTips tip = ChatLocalTips.createH5Tip(message);
                    postChatText(tip);
                    callBackJS(callback,JSBridgeUtil.buildResult(0,"",new JSONObject()));
                }
            }
        }
    };


    /**
     * Returns the host's anchor rects in dp with top and bottom shifted up by the status bar
     * height; left and right are not shifted. Example: a bottom of 500 px with a 72 px status bar
     * becomes px2dp(428).
     */
    private IJSBridgeMethod getAnchorsMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (TextUtils.isEmpty(callback)){
                return;            }
            if (listener!=null){
                HashMap<String, Rect> anchorMap =  listener.getViewRects();
                if(anchorMap != null){
                    int statusHeight = DisplayUtils.getStatusBarHeight(BaseApplication.getContext());
                    try {
                        JSONObject result = new JSONObject();
                        for(String anchor : anchorMap.keySet()){
                            Rect r = anchorMap.get(anchor);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("left", PlayViewUtil.px2dp(r.left));
                            jsonObject.put("top",PlayViewUtil.px2dp(r.top - statusHeight));
                            jsonObject.put("right",PlayViewUtil.px2dp(r.right));
                            jsonObject.put("bottom",PlayViewUtil.px2dp(r.bottom - statusHeight));
                            result.put(anchor,jsonObject);
                        }
                        LivingLog.d("H5PluginManager","JSGetAnchors result " + result.toString());
                        callBackJS(callback,JSBridgeUtil.buildResult(0,"",result));
                    } catch (JSONException ex){
                        ex.printStackTrace();
                        callBackJS(callback,JSBridgeUtil.buildResult(90001,"could not found anchors",null));
                    }
                }else {
                    callBackJS(callback,JSBridgeUtil.buildResult(90001,"could not found anchors",null));
                }
            }else {
                callBackJS(callback,JSBridgeUtil.buildResult(90001,"could not found anchors",null));
            }
        }
    };
    private IJSBridgeMethod registerMessageChannelMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            messageChannelCallback = callback;
        }
    };
    /**
     * Sends params as a channel message for the current live id through a POST, then replies
     * success or 90000; without a known user uid it replies 90000 at once and sends nothing.
     */
    private IJSBridgeMethod sendMessageToChannelMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (TextUtils.isEmpty(callback)) {
                return;
            }
            if (userInfo == null || TextUtils.isEmpty(userInfo.uid)) {
                callBackJS(callback, JSBridgeUtil.buildResult(90000, "login state error", null));
                return;
            }
            if (params != null && listener != null) {
                // The host sees the message before the request; webView is read directly, so this
                // handler expects the main view to exist.
                listener.onWebAppEvent(webView.getUrl(), params.toString());
            }
            LivingLog.d("H5PluginManager", "JSSendMessageToChannel msg=" + (params != null ? params.toString() : ""));
            ModelRequestListener<BaseBean> requestListener = new ModelRequestListener<BaseBean>() {
                @Override
                public void onResponse(BaseBean response) {
                    callBackJS(callback, JSBridgeUtil.buildResult(0, "send message success", null));
                }

                @Override
                public void onFailure(HttpError httpError, int errno, String errmsg, BaseBean errResp) {
                    callBackJS(callback, JSBridgeUtil.buildResult(90000, "send message failed", null));
                }

                @Override
                public void onAsyncResponse(BaseBean response) {
                }
            };
            // The first constructor argument is 1 here and for purchase, both of which add POST
            // parameters, while the token request uses 0 with GET parameters.
            HttpRequest<BaseBean> request = new ModelRequest<>(1, HttpConstant.FEED.SEND_CHANNEL_MESSAGE, requestListener);
            request.addPostParameter("liveid", liveId);
            request.addPostParameter("content", params != null ? params.toString() : "");
            request.addPostParameter("userid", userInfo.uid);
            HttpClient.addRequest(request);
        }
    };

    private IJSBridgeMethod registerPublicRoomInfoMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            // The name is stored and, if room data is already present, the page gets it
            // immediately instead of waiting.
            publicRoomCallback = callback;
            if (pendingMessage != null) {
                callBackJS(callback, JSBridgeUtil.buildResult(0, "send message success", pendingMessage));
            }
        }
    };

    private IJSBridgeMethod registerKeyboardEventMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            keyboardCallback = callback;
        }
    };

    private IJSBridgeMethod getPublicRoomInfoMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (!TextUtils.isEmpty(callback)) {
                if (pendingMessage != null) {
                    callBackJS(callback, JSBridgeUtil.buildResult(0, "", pendingMessage));
                }
            }
        }
    };
    /**
     * user is a JSON string parsed into AuchorBean before the party room profile is shown; without
     * it, or without a callback object, nothing happens.
     */
    private IJSBridgeMethod showProomMiniProfileMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (params == null) {
                return;
            }
            String userJson = params.optString("user");
            if(!TextUtils.isEmpty(userJson) && proomActionCallback != null){
                AuchorBean user = JSONUtils.fromJson(AuchorBean.class,userJson);
                proomActionCallback.showMiniProfile(user);
            }
        }
    };
    private IJSBridgeMethod showProomShowGiftMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if(proomActionCallback != null){
                proomActionCallback.showGift();
            }
        }
    };
    /**
     * Replies with the status bar height in pixels, without converting it to dp.
     */
    private IJSBridgeMethod getStatusBarHeightMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (!TextUtils.isEmpty(callback)) {
                try {
                    int height = DisplayUtils.getStatusBarHeight(context);
                    JSONObject data = new JSONObject();
                    data.put("status_bar_height", height);
                    callBackJS(callback, JSBridgeUtil.buildResult(0, "", data));
                } catch (JSONException e) {
                    LivingLog.e("H5PluginManager", e.getLocalizedMessage());
                }
            }
        }
    };

    /**
     * Starts a resource preload for appname, version and downloadUrl and sends the preload result
     * to the page when the manager reports it; a missing callback skips the preload entirely.
     */
    private IJSBridgeMethod preloadResMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (TextUtils.isEmpty(callback)) {
                return;
            }
            if (params != null) {
                try {
                    String appName = params.optString("appname");
                    String version = params.optString("version");
                    String downloadUrl = params.optString("downloadUrl");
                    JSBridgePreloadManager.getInstance().preload(appName, version, downloadUrl,
                            new JSBridgePreloadManager.PreloadListener() {
                                @Override
                                public void onResult(int result) {
                                    JSONObject data = new JSONObject();
                                    try {
                                        data.put("result", result);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    callBackJS(callback, JSBridgeUtil.buildResult(0, "", data));
                                }
                            });
                } catch (Exception e) {
                }
            }
        }
    };
    /**
     * Payment goes to MallPayManager with the callback, which answers the page itself; ignored
     * when params are null or the context was not an Activity.
     */
    private IJSBridgeMethod mallPayMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (params != null) {
                if (mallPayManager != null) {
                    mallPayManager.pay(params, callback);
                }
            }
        }
    };
    private IJSBridgeMethod registerVisibilityMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (visibilityManager != null) {
                visibilityManager.registerCallback(callback);
            }
        }
    };
    /**
     * type 1 plays filepath from the H5 directory, optionally looping, if the file exists; type 2
     * stops playback; other types are ignored. A missing file fails silently.
     */
    private IJSBridgeMethod playSoundMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (params != null) {
                try {
                    int type = params.optInt("type");
                    String filepath = params.optString("filepath");
                    boolean isRepeat = params.optBoolean("isRepeat", false);
                    switch (type) {
                        case 1:
                            if (!TextUtils.isEmpty(filepath)) {
                                // filepath is appended to the H5 directory as given, so the page
                                // supplies a path relative to it.
                                String localPath = FileUtilsLite.getH5Dir() + filepath;
                                if (FileUtilsLite.fileExists(localPath)) {
                                    BralefenAudioPlayer.getInstance().setDataSource(localPath);
                                    BralefenAudioPlayer.getInstance().setLooping(isRepeat);
                                    BralefenAudioPlayer.getInstance().play();
                                }
                            }
                            break;
                        case 2:
                            BralefenAudioPlayer.stopPlay();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private IJSBridgeMethod getRoomInfoMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (!TextUtils.isEmpty(callback)) {
                // guests in a party room get placeholder room data
                if(ProomStateGetter.getInstance().isInProom()){
                    if(authorInfo == null){
                        authorInfo = new AuchorBean();
                    }
                    if(userInfo == null){
                        userInfo = new AuchorBean();
                        userInfo.uid = UserUtilsLite.getYoukeId();
                        userInfo.nickname = "youke";
                    }
                }
                // Outside a party room with no author set yet, the page gets 90000 instead of
                // partial data.
                if (authorInfo == null) {
                    callBackJS(callback, JSBridgeUtil.buildResult(90000, "room data not found", null));
                } else {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("authorInfo", JSBridgeUtil.toJson(authorInfo));
                        if (userInfo != null) {
                            data.put("userInfo", JSBridgeUtil.toJson(userInfo));
                        }
                        // liveid may be null when no room change has happened yet.
                        data.put("liveid", liveId);
                        callBackJS(callback, JSBridgeUtil.buildResult(0, "", data));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Filled by loadLiveMenu, which clears it first, and returned as the same list instance by
     * getWatchLiveItems.
     */
    private List<WebAppWatchLiveItemBean> watchLiveItems = new ArrayList<>();
    /**
     * Reused for every reloadWatchData reply; each reply overwrites its url and replaces its
     * entire list.
     */
    private WebAppData webAppData = new WebAppData();

    public List<WebAppWatchLiveItemBean> getWatchLiveItems() {
        return watchLiveItems;
    }

    /**
     * Forwards the params to the host's onLoginResult; there is no reply.
     */
    private IJSBridgeMethod setPLayoutMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if(params != null && listener != null){
                listener.onLoginResult(params);
            }
        }
    };

    private IJSBridgeMethod requestLoginMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            // The context is cast to Activity, so this expects the manager to be built with an
            // Activity.
            ActivityJumpUtils.jumpLoginActivity((Activity) context);
        }
    };

    private IJSBridgeMethod registerPLayoutClickMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            pLayoutClickCallback = callback;
        }
    };
    /**
     * The page receives exactly what HttpEncryptUtils.signParams returns, without buildResult
     * wrapping; a null result sends nothing.
     */
    private IJSBridgeMethod getSignMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (TextUtils.isEmpty(callback)) {
                return;
            }
            JSONObject data = HttpEncryptUtils.signParams(params);
            if (data != null) {
                callBackJS(callback, data);
            }
        }
    };

    /**
     * The host applies a layout described by params and may return an answer for the page.
     */
    private IJSBridgeMethod invokePRoomLayoutMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (listener!= null && params!= null){
                LogManager.getInstance().i("dy_layout", "h5_layout, params:" + params);

                // IJSBridgeMethod.onCall declares no exception, so a malformed layout is logged here
                try {
                    JSONObject result = listener.handleRequest(params);
                    if (!TextUtils.isEmpty(callback) && result!= null){
                        callBackJS(callback,result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    };
    /**
     * The host answers the query in params; the answer is sent as returned, and nothing is sent
     * when it is null.
     */
    private IJSBridgeMethod getSyncPullInfoMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            LogManager.getInstance().i("H5PluginManager", "method_JSGetSyncPullInfo, params:"+params);
            if (listener!= null && params!= null){
                try {
                    JSONObject result=listener.handleQuery(params);
                    if (!TextUtils.isEmpty(callback)&&result!=null){
                        callBackJS(callback,result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private IJSBridgeMethod registerSyncPullInfoMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            LogManager.getInstance().i("H5PluginManager","method_JSRegisterSyncPullInfoCallback = " +
                    ((params != null) ? params.toString() : ""));
            // Registering also hands params to the host's onNetworkChanged, so registration
            // doubles as the page's first sync request.
            syncPullInfoCallback = callback;
            if(listener != null){
               listener.onNetworkChanged(params);
            }
        }
    };
    /**
     * The register methods below treat an empty name as unregistering, storing null so later
     * notifications are skipped.
     */
    private IJSBridgeMethod registerMenuClickMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (TextUtils.isEmpty(callback)) {
                menuClickCallback = null;
            } else {
                menuClickCallback = callback;
            }
        }
    };


    private IJSBridgeMethod registerRoomMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (TextUtils.isEmpty(callback)) {
                roomCallback = null;
            } else {
                roomCallback = callback;
            }
        }
    };

    private IJSBridgeMethod registerHostLifeMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (TextUtils.isEmpty(callback)) {
                hostLifeCycleCallback = null;
            } else {
                hostLifeCycleCallback = callback;
            }
        }
    };
    private IJSBridgeMethod registerPopViewMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (TextUtils.isEmpty(callback)) {
                popViewCallback = null;
            } else {
                popViewCallback = callback;
            }
        }
    };
    /**
     * Starts or stops shake detection together with storing the callback; registering again only
     * updates the name and threshold while the sensor stays registered.
     */
    private IJSBridgeMethod registerShakeMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (TextUtils.isEmpty(callback)) {
                shakeCallback = null;
                if (sensorManager != null) {
                    sensorManager.unregisterListener(shakeListener);
                    sensorManager = null;
                    sensor = null;
                }
            } else {
                shakeCallback = callback;
                if (params != null) {
                    // threshold is read only when params exist, so a call without params keeps the
                    // previous static threshold.
                    shakeThreshold = params.optInt("threshold", 30);
                }
                if (sensorManager == null) {
                    // A device without an accelerometer keeps the callback name but never produces
                    // shake events.
                    sensorManager = (SensorManager) H5PluginManager.this.context.getSystemService(Context.SENSOR_SERVICE);
                    if (sensorManager != null) {
                        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                        if (sensor != null) {
                            sensorManager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_GAME);
                        }
                    }
                }
            }
        }
    };
    private IJSBridgeMethod registerScreenSizeMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (TextUtils.isEmpty(callback)) {
                screenSizeCallback = null;
            } else {
                screenSizeCallback = callback;
            }
        }
    };

    private IJSBridgeMethod registerClearScreenMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (TextUtils.isEmpty(callback)) {
                clearScreenCallback = null;
            } else {
                clearScreenCallback = callback;
            }
        }
    };

    private IJSBridgeMethod registerKeyEventMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (TextUtils.isEmpty(callback)) {
                keyEventCallback = null;
            } else {
                keyEventCallback = callback;
            }
        }
    };
    private IJSBridgeMethod registerRecordMethod =new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (TextUtils.isEmpty(callback)) {
                recordCallback = null;
            } else {
                recordCallback = callback;
            }
        }
    };

    /**
     * Missing params or a parsing error hide the view. isDebug is read after visibility, so it
     * affects later hot region and createWebView calls.
     */
    private IJSBridgeMethod showWebViewMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (params != null) {
                try {
                    boolean show = params.optBoolean("show");
                    setWebViewVisible(show);
                    debugMode = params.optBoolean("isDebug", false);
                } catch (Exception e) {
                    e.printStackTrace();
                    setWebViewVisible(false);
                }
            } else {
                setWebViewVisible(false);
            }
        }
    };
    /**
     * Converts the page's dp rectangles to pixels and installs them as the touchable and clipping
     * areas; a missing or empty areaList installs an empty list, and a JSON error passes null.
     */
    private IJSBridgeMethod setHotRegionsMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            LivingLog.d("H5PluginManager", "JSSetHotRegions");
            if (params != null) {
                ArrayList<Rect> hotRegions = new ArrayList<>();
                JSONArray areaList;
                JSONObject area;
                try {
                    areaList = params.optJSONArray("areaList");
                    if (areaList != null && areaList.length() > 0) {
                        for (int i = 0; i < areaList.length(); i++) {
                            // A non-object element throws ClassCastException, which the
                            // JSONException catch does not cover, so the whole call ends without
                            // changing the regions.
                            area = (JSONObject) areaList.get(i);
                            if (area != null) {
                                Rect hotArea = new Rect();
                                hotArea.top = PlayViewUtil.dp2px(area.optInt("top"));
                                hotArea.left = PlayViewUtil.dp2px(area.optInt("left"));
                                hotArea.right = PlayViewUtil.dp2px(area.optInt("right"));
                                hotArea.bottom = PlayViewUtil.dp2px(area.optInt("bottom"));
                                LivingLog.d("H5PluginManager", "hot area: top-left-right-bot:" + hotArea.top + "," + hotArea.left + "," + hotArea.right + "," + hotArea.bottom);
                                hotRegions.add(hotArea);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hotRegions = null;
                }
                setHotRegions(hotRegions);
            }
        }
    };

    /**
     * Copies the page's video request into PlayVideoData and passes it with the main view to
     * h5Listener; the whole copy sits in one try, so any failure, including missing params, is
     * logged and nothing is played.
     */
    private IJSBridgeMethod playVideoMethod =new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            try {
                LivingLog.e("h5_video", "method:" + method + ",callback:" + callback + "，params：" + params);
                PlayVideoData playVideoData = new PlayVideoData();
                playVideoData.id = params.optInt("id");
                playVideoData.videoType = params.optString("videoType");
                playVideoData.filepath = params.optString("filepath");
                playVideoData.url = params.optString("url");
                playVideoData.md5 = params.optString("md5");
                playVideoData.videoAction = params.optInt("videoAction");
                JSONObject position = params.optJSONObject("position");
                if (position != null) {
                    try {
                        // Sizes and positions arrive as numbers and are truncated to int, so 12.7
                        // becomes 12.
                        playVideoData.width = (int) position.optDouble("width");
                        playVideoData.height = (int) position.optDouble("height");
                        JSONObject point = position.optJSONObject("point");
                        if (point != null) {
                            playVideoData.left = (int) point.optDouble("left");
                            playVideoData.top = (int) point.optDouble("top");
                        }
                    } catch (Exception ex) {
                      LogManager.getInstance().e("H5PluginManager",ex);
                    }
                }

                playVideoData.zIndex = params.optInt("zIndex");
                playVideoData.loop = params.optInt("loop");
                playVideoData.renderMode = params.optInt("renderMode");
                // Audio is disabled unless the page explicitly passes disableAudio false.
                playVideoData.disableAudio = params.optBoolean("disableAudio",true);
                if (h5Listener != null) {
                    h5Listener.onPlayVideo(webView,callback, playVideoData);
                }


            } catch (Exception e) {
                e.printStackTrace();
                LogManager.getInstance().e("H5PluginManager",e);
            }
        }
    };
    private IJSBridgeMethod registerRefreshBalanceMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            try {
                paymentCallback = callback;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * showHint true shows the insufficient-balance dialog with hint; otherwise payment opens
     * directly. isFull chooses full-screen or dialog payment either way.
     */
    private IJSBridgeMethod rechargeMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            try {
                boolean showHint = params.optBoolean("showHint");
                String hint = params.optString("hint");
                boolean isFullScreen = params.optBoolean("isFull");
                if (showHint) {
                    showInsufficientBalanceDialog(hint, isFullScreen);
                } else {
                    openPayment(isFullScreen);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reports each synced action to the game as a success with an empty message.
     */
    private IJSBridgeMethod faceUGameInfoSyncMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            try {
                LogManager.getInstance().i("faceu-game","playgame--faceUGameInfoSync:"+params);
                if (params != null){
                    String action = params.optString("action");
                    if (playGameCallback!=null){
                        playGameCallback.onGameAction(action,true,"");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };



    /**
     * Clears the running game but keeps the face point and menu callbacks, unlike the clear done
     * by loadUrl.
     */
    private IJSBridgeMethod clearFaceUMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            LogManager.getInstance().i("faceu-game","playgame--method_clearFaceU---callback:"+callback);
            clearFaceUGame(false,"method_clearFaceU");
        }
    };

    private IJSBridgeMethod registerFaceUMenuMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            LogManager.getInstance().i("faceu-game","playgame----mJSRegisterFaceUGameMenuClickCallback---------callback-"+callback+",method:"+method+",params:"+params);
           faceUMenuCallback=callback;
        }
    };


    /**
     * The game draws the image from params; a callback name is required even though no reply is
     * sent.
     */
    private IJSBridgeMethod drawImageMethod =new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (TextUtils.isEmpty(callback)){
                return;
            }
            if (params!= null){
                if (playGameCallback!=null){
                    playGameCallback.drawImage(params);
                }
            }
        }
    };

    /**
     * removeCallback true is used by loadUrl so a new page starts without the old page's face
     * point and menu callbacks; the game is told clear in both cases.
     */
    private void clearFaceUGame(boolean removeCallback, String tag) {
        LogManager.getInstance().i("faceu-game","playgame--clearFaceuGame---from:"+tag+",mPlayGameCallBack:"+playGameCallback);
        if (removeCallback){
            facePointCallback = null;
            faceUMenuCallback=null;
        }
        if (playGameCallback!=null){
            playGameCallback.onGameAction("clear",true,"");
        }
    }

    /**
     * Replies with the game's stream info, or 90001 when it returns null; without a game callback
     * no reply is sent.
     */
    private IJSBridgeMethod getPushStreamInfoMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (TextUtils.isEmpty(callback)){
                return;
            }
            if (playGameCallback!=null){
               JSONObject result = playGameCallback.getPushStreamInfo();
               if (result!=null){
                   callBackJS(callback,JSBridgeUtil.buildResult(0,"",result));

               }else {
                   callBackJS(callback,JSBridgeUtil.buildResult(90001,"camera size not validate",null));
               }
            }
        }
    };



    private IJSBridgeMethod registerFacePointMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            LogManager.getInstance().i("faceu-game","playgame----method_JSRegisterFacePointChannel---------callback-"+callback+",method:"+method+",params:"+params);
            facePointCallback=callback;
        }
    };



    /**
     * One handler for all names in audioMixingMethodNames; exceptions, such as missing params, are
     * caught in invokeAudioMixing.
     */
    private IJSBridgeMethod audioMixingMethod = (method, callback, params) -> {
        invokeAudioMixing(method, callback, params);
    };



    private static final String[] audioMixingMethodNames = {
            "startAudioMixing",
            "stopAudioMixing",
            "pauseAudioMixing",
            "resumeAudioMixing",
            "adjustAudioMixingVolume",
            "adjustAudioMixingPlayoutVolume",
            "adjustAudioMixingPublishVolume",
            "getAudioMixingPlayoutVolume",
            "getAudioMixingPublishVolume",
            "getAudioMixingDuration",
            "getAudioMixingCurrentPosition",
            "setAudioMixingPosition"
    };

    private void invokeAudioMixing(String method, String callback, JSONObject params) {
        try {
            handleEngineMethod(method, callback, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when the host supplies a live engine; setters and controls send no reply, getters
     * reply with one value wrapped with code 0, and an unknown name does nothing.
     */
    private void handleEngineMethod(String method, String callback, JSONObject params) throws JSONException {
        QHLiveCloudHostInEngine engine = null;
        if (listener != null) {
            engine = listener.getLiveEngine();
        }
        if (engine == null) {
            return;
        }
        JSONObject result;
        switch (method) {
            case "startAudioMixing":
                // Missing fields fall back to optString and optInt defaults, so a missing cycle
                // passes 0.
                engine.startAudioMixing(params.optString("filePath"),
                        params.optBoolean("loopback"),
                        params.optBoolean("replace"),
                        params.optInt("cycle"));
                break;
            case "stopAudioMixing":
                engine.stopAudioMixing();
                break;
            case "pauseAudioMixing":
                engine.pauseAudioMixing();
                break;
            case "resumeAudioMixing":
                engine.resumeAudioMixing();
                break;
            case "adjustAudioMixingVolume":
                engine.adjustAudioMixingVolume(params.optInt("volume"));
                break;
            case "adjustAudioMixingPlayoutVolume":
                engine.adjustAudioMixingPlayoutVolume(params.optInt("volume"));
                break;
            case "adjustAudioMixingPublishVolume":
                engine.adjustAudioMixingPublishVolume(params.optInt("volume"));
                break;
            case "getAudioMixingPlayoutVolume":
                result = new JSONObject();
                result.put("volume", engine.getAudioMixingPlayoutVolume());
                callBackJS(callback, JSBridgeUtil.buildResult(0, "", result));
                break;
            case "getAudioMixingPublishVolume":
                result = new JSONObject();
                result.put("volume", engine.getAudioMixingPublishVolume());
                callBackJS(callback, JSBridgeUtil.buildResult(0, "", result));
                break;
            case "getAudioMixingDuration":
                result = new JSONObject();
                result.put("duration", engine.getAudioMixingDuration());
                callBackJS(callback, JSBridgeUtil.buildResult(0, "", result));
                break;
            case "getAudioMixingCurrentPosition":
                result = new JSONObject();
                result.put("position", engine.getAudioMixingCurrentPosition());
                callBackJS(callback, JSBridgeUtil.buildResult(0, "", result));
                break;
            case "setAudioMixingPosition":
                engine.setAudioMixingPosition(params.optInt("position"));
                break;
            default:
                break;
        }
    }

    // stream type 1 is audio, 2 is video
    private IJSBridgeMethod setAudioDisableMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            LogManager.getInstance().i("H5PluginManager", "method_JSSetAudioDisable method:"+method+" callback:"+callback+" params:"+(params != null ? params.toString() : ""));
            // disable must be present; the call passes stream type 1 with the flag to the host's
            // setOrientation.
            if (listener != null && params != null){
                if (!params.has("disable"))return;
                listener.setOrientation(1, params.optBoolean("disable"));
            }
        }
    };

    private IJSBridgeMethod setVideoDisableMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            LogManager.getInstance().i("H5PluginManager", "method_JSSetVideoDisable method:"+method+" callback:"+callback+" params:"+(params != null ? params.toString() : ""));
            // Same rule as setAudioDisable, with stream type 2.
            if (listener != null && params != null){
                if (!params.has("disable"))return;
                listener.setOrientation(2, params.optBoolean("disable"));
            }
        }
    };

    private IJSBridgeMethod setRemoteAudioDisableMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            LogManager.getInstance().i("H5PluginManager", "JSSetRemoteAudioDisable method:"+method+" callback:"+callback+" params:"+(params != null ? params.toString() : ""));
            if (listener != null && params != null){
                String uid = params.optString("uid");
                boolean disable = params.optBoolean("disable");
                // Both disable and a non-empty uid are needed; the remote audio change then goes
                // to onStatusChanged with type 1 and also to setLoading.
                if (!params.has("disable") || TextUtils.isEmpty(uid))return;
                listener.onStatusChanged(1, uid, disable);
                listener.setLoading(params.optString("uid"), params.optBoolean("disable"));
            }
        }
    };

    private IJSBridgeMethod setRemoteVideoDisableMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            LogManager.getInstance().i("H5PluginManager", "JSSetRemoteVideoDisable method:"+method+" callback:"+callback+" params:"+(params != null ? params.toString() : ""));
            if (listener != null && params != null){
                String uid = params.optString("uid");
                boolean disable = params.optBoolean("disable");
                // Remote video uses type 2 and, unlike remote audio, does not call setLoading.
                if (!params.has("disable") || TextUtils.isEmpty(uid))return;
                listener.onStatusChanged(2, uid, disable);
            }
        }
    };

    private IJSBridgeMethod disableFeaturesMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            // Hands the whole params object to the host's onConfigUpdate.
            if (listener != null && params != null){
                listener.onConfigUpdate(params);
            }
        }
    };


    /**
     * Converts the playview rectangle from dp to pixels and asks the host to move that uid's view;
     * getInt throws when any edge is missing, and the page then gets no reply.
     */
    private IJSBridgeMethod requestHostLayoutMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            try {
                JSONObject playview = params.optJSONObject("playview");
                if(playview != null){
                    // optString with a null fallback keeps uid null, not empty, when the field is
                    // missing.
                    String uid = playview.optString("uid",null);
                    int left = PlayViewUtil.dp2px(playview.getInt("left"));
                    int right = PlayViewUtil.dp2px(playview.getInt("right"));
                    int top = PlayViewUtil.dp2px(playview.getInt("top"));
                    int bottom = PlayViewUtil.dp2px(playview.getInt("bottom"));
                    notifyHostLayout(uid, left, top, right, bottom, callback);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The dispatch manager keeps the callback and params and pushes chat messages to the page
     * itself.
     */
    private IJSBridgeMethod chatPushMethod =  new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (chatPushCallbackManager !=null){
                chatPushCallbackManager.register(callback,params);
            }
        }
    };
    private IJSBridgeMethod happyPkPositionMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (happyPkPositionManager !=null){
                happyPkPositionManager.register(callback);
            }
        }
    };
    private IJSBridgeMethod happyPkStatusMethod =new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            // The host's full-screen and playing states are read once, at registration, and given
            // to the status manager as its starting values.
            if(happyPkStatusManager !=null) {
                boolean isLandscape = false;
                boolean isPlaying = false;
                if (listener != null) {
                    isLandscape = listener.isFullScreen();
                    isPlaying = listener.isPlaying();
                }
                happyPkStatusManager.register(callback,isLandscape,isPlaying);
            }
           }
    };
    //gift sequence pull
    private IJSBridgeMethod receiveDataMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            // The gift sequence manager keeps this callback and pushes data to the page itself.
            if (giftSequenceManager!=null){
                giftSequenceManager.register(callback);
            }
        }
    };
    /**
     * Forwards params to the host's onShare; the log line reads params before any check, so params
     * are expected to be present.
     */
    private IJSBridgeMethod sendDataMethod =new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            LogManager.getInstance().i("H5PluginManager", "sendData : callback="+callback+" - params="+params.toString());
            if (listener != null) {
                listener.onShare(params);
            }
        }
    };
    private IJSBridgeMethod registerCallbackMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            LogManager.getInstance().i("H5PluginManager", "registerCallback method:"+method+" callback:"+callback +" params:"+(params != null ? params.toString() : ""));
            // The manager keeps callbacks per method; notifyRegisterCallback later fires them
            // through the listener installed in initWebView.
            registerCallbackManager.register(method,callback,params);
        }
    };
    /**
     * Both link views are opened by the host through callJsEvent with the original method name, so
     * the host tells them apart by method.
     */
    private IJSBridgeMethod showLinkApplyViewMethod =new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            LogManager.getInstance().i("H5PluginManager", "showLinkApplyView method:"+method+" callback:"+callback +" params:"+(params != null ? params.toString() : ""));
            if (listener != null) {
                listener.callJsEvent(method,callback,params);
            }
        }
    };
    private IJSBridgeMethod showLinkMicInvitationMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            LogManager.getInstance().i("H5PluginManager", "showLinkMicInvitationView method:"+method+" callback:"+callback +" params:"+(params != null ? params.toString() : ""));
            if (listener != null) {
                listener.callJsEvent(method,callback,params);
            }
        }
    };
    private IJSBridgeMethod getImmerseMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            JSONObject result = new JSONObject();
            try {
                result.put("insetsTop", MarginWindowInsetsKt.getInsetsTop());
                // Replies through webView directly rather than callBackJS, so an empty callback is
                // passed on as it is.
                webView.callbackJS(callback,JSBridgeUtil.buildResult(0,"",result));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    private IJSBridgeMethod closeActionMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            try {
                // Only type 1 has an effect, closing the play-with dialog.
                if (params!= null && params.optInt("type")==1){
                    PlayWithDialogManager.getInstance().dismissDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private IJSBridgeMethod closeAllHalfPageMethod =new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            // Closing half pages is an app-wide event on the global bus rather than a host
            // listener call.
            EventBusManager.getInstance().getGlobalBus().post(new CloseAllHalfPageEvent());
        }
    };
    private IJSBridgeMethod setFollowInfoMethod =new  IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            LogManager.getInstance().i("H5PluginManager", "method_setFollowInfo method:"+method+" callback:"+callback+" params:"+(params != null ? params.toString() : ""));
            UserBean userBean = new UserBean();
            userBean.errno = 0;
            // An empty id posts nothing; otherwise a UserBean with errno 0 goes on the global bus,
            // with type 3 when isFollowed is true and type 4 when it is false or missing.
            String uid = params.optString("id");
            if (!TextUtils.isEmpty(uid)){
                boolean followed = params.optBoolean("isFollowed",false);
                userBean.mUserId = uid;
                if (followed){
                    userBean.type= 3;
                }else {
                    userBean.type= 4;
                }
                EventBusManager.getInstance().getGlobalBus().post(userBean);
            }


        }
    };

    private IJSBridgeMethod registerNativeLayoutMethod  = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            layoutChangeCallback = callback;
        }
    };

    /**
     * Together with clearScreen this decides whether showWebView may show the overlay; loadUrl and
     * destroy() reset it to false.
     */
    public void setVisibleAllowed(boolean visible) {
        this.visibleAllowed = visible;
    }

    /**
     * The host moves the view first; the page then gets return true with code 0, and nothing at
     * all when no listener is set.
     */
    private void notifyHostLayout(String uid, int left, int top, int right, int bottom, String callback) {
        if (listener != null) {
            listener.onViewportChanged(uid, left, top, right, bottom);

            JSONObject result = new JSONObject();
            try {
                result.put("return", true);
                callBackJS(callback, JSBridgeUtil.buildResult(0, "", result));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands the call to the host's onClose without reading params.
     */
    private IJSBridgeMethod showWanPopupMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (listener != null) {
                listener.onClose();
            }
        }
    };
    /**
     * Starts a share with the page's fields and remembers callback and params so onEventMainThread
     * can report the result; an empty callback clears the stored data.
     */
    private IJSBridgeMethod callShareMethod= new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (params!=null){
                    String relateId = params.optString("relateId");
                    String shareUrl = params.optString("url");
                    String shareTitle = params.optString("title");
                    String shareDescription = params.optString("desc");
                    String sharePic = params.optString("imageUrl");
                    String shareTo = params.optString("shareTo");
                    String sharePage = params.optString("sharePage");
                    String wxUname = params.optString("wxUname");
                    String wxPath = params.optString("wxPath");
                    int miniprogramType = params.optInt("wxType");
                    share(relateId, shareUrl, shareTitle, shareDescription, sharePic,  sharePage,shareTo, wxUname, wxPath, miniprogramType);
            if (TextUtils.isEmpty(callback)) {
                callShareData = null;
            } else {
                callShareData = new CallShareData();
                callShareData.callback = callback;
                callShareData.params = params;
            }
        }
            }
    };

    /**
     * An empty or all shareTo opens the share menu; any other value shares straight to that target
     * without a menu.
     */
    private void share(String relateId, String shareUrl, String shareTitle, String shareDescription, String sharePic, String sharePage, String shareTo, String wxUsername, String wxPath, int miniprogramType) {
        EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), "h5");

        if (TextUtils.isEmpty(shareTo) || "all".equalsIgnoreCase(shareTo)) {
            sharePopupMenu= new SharePopupMenu(context);
            sharePopupMenu.setShareInfo(relateId,shareUrl,shareTitle,shareDescription,sharePic,sharePage);
            sharePopupMenu.setWxMiniProgram(wxUsername, wxPath, miniprogramType);
            sharePopupMenu.showMenu(true);
            return;
        }
        SharePopupMenu.shareDirectly(context, relateId, shareUrl, shareTitle, shareDescription, sharePic, shareTo, sharePage, wxUsername, wxPath, miniprogramType);
    }

    /**
     * callShareData is not cleared after replying, so later share results also reach that callback
     * until another callShare replaces or clears it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareResaultEventBusModel event) {
        if(callShareData != null && callShareData.callback != null && event != null){
            JSONObject data = new JSONObject();
            try {
                // errorCode 0 becomes result 1 and any other code becomes -1.
                data.put("result", event.errorCode == 0 ? 1 : -1);
                data.put("shareTo", event.shareTo);
                data.put("timestamp", System.currentTimeMillis());
                data.put("params",callShareData.params);
                callBackJS(callShareData.callback, JSBridgeUtil.buildResult(0, "", data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PaymentPageFinish finish) {
        // Only a successful payment page close reaches the page, and it carries a null result.
        if (finish != null && finish.success && !TextUtils.isEmpty(paymentCallback)) {
            callBackJS(paymentCallback, null);
        }
    }

    /**
     * Replies with the locally known balance for the current uid, which purchase also lowers after
     * a successful buy.
     */
    private IJSBridgeMethod getPocketMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (TextUtils.isEmpty(callback)) {
                return;
            }
            long coins = WalletManager.getBalance(UserUtilsLite.getUid());
            JSONObject data = new JSONObject();
            try {
                data.put("uid", UserUtilsLite.getUid());
                data.put("balance", coins);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callBackJS(callback, JSBridgeUtil.buildResult(0, "", data));
        }
    };

    /**
     * Checks the local balance against price and, if high enough, posts the purchase with key,
     * taskid, price and postParams; the page gets the server reply, 92001 for low balance, or
     * 91001 when building the request fails.
     */
    private IJSBridgeMethod purchaseMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callback, JSONObject params) {
            if (TextUtils.isEmpty(callback) || params == null) {
                return;
            }
            try {
                final String taskid = params.optString("taskid");
                final String key = params.optString("key");
                final String hint = params.optString("hint");
                final int price = params.optInt("price");
                final long balance = WalletManager.getBalance(UserUtilsLite.getUid());
                // Example: balance 50 and price 100 show the insufficient-balance dialog in
                // full-screen mode and answer 92001 without any request.
                if (balance < price) {
                    LivingLog.d("H5PluginManager", "balance not enough! price=" + price);
                    showInsufficientBalanceDialog(hint, true);
                    LogManager.getInstance().d("gift send H5 result balance = " + balance + " - price=" + price);
                    callBackJS(callback, JSBridgeUtil.buildResult(92001, "balance not enough", null));
                    return;
                }
                JSONObject postParams = params.optJSONObject("postParams");
                JsonRequestListener requestListener = new JsonRequestListener() {
                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, JSONObject errBody) {
                        callBackJS(callback, JSBridgeUtil.buildResult(errno, errmsg, errBody));
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        callBackJS(callback, JSBridgeUtil.buildResult(0, "", response));
                        // The local balance is lowered by price only after a successful reply, so
                        // a failed purchase leaves it unchanged.
                        long curBalance = WalletManager.getBalance(UserUtilsLite.getUid()) - price;
                        WalletManager.setBalance(UserUtilsLite.getUid(), curBalance);
                    }
                };
                HttpRequest<JSONObject> request = new JsonRequest(1, HttpConstant.Login.H5_PURCHASE, requestListener);
                if (postParams != null) {
                    request.addPostParameter("param", postParams.toString());
                }
                request.addPostParameter("key", key);
                request.addPostParameter("taskid", taskid);
                request.addPostParameter("price", String.valueOf(price));
                HttpClient.addRequest(request);
            } catch (Exception e) {
                e.printStackTrace();
                callBackJS(callback, JSBridgeUtil.buildResult(91001, "invalid params", null));
            }
        }
    };


    /**
     * roomH5Bean, when it has a url, takes precedence over urls from loadUrlForLive; it also
     * decides the retry dialog and the loading timeout.
     */
    private RoomH5Bean roomH5Bean;
    /**
     * Address of the page loadUrl last started, before insetsTop and the query parameters of
     * loadUrlWithParams are added; empty after about:blank or a connection error.
     */
    private String currentUrl;
    /**
     * Set by showWebView isDebug; makes setHotRegions show each hot region as a tinted extra view.
     */
    private boolean debugMode = false;
    private boolean visibleAllowed = false;
    private boolean loadable;
    private boolean savedLoadable;
    private H5RetryDialog retryDialog;

    private boolean isValidUrl(String url)
    {
        return true;

    }

    /**
     * Central page load: resets plugin and page state, handles about:blank directly, and otherwise
     * loads once a token or guest permission allows, via syncCookies.
     */
    private void loadUrl(String url) {
        LivingLog.d("H5PluginManager", "origin url: " + url);
        // A few fixed page prefixes are replaced by other fixed prefixes before anything else, so
        // currentUrl, cookies and the load use the replaced address; two of the test prefixes map
        // to the same target.
        if (url.startsWith("https://activity.old-site.example/web/micro/share/banner/2020/main/index.html")) {
            url = url.replace("https://activity.old-site.example/web/micro/share/banner/2020/main/index.html",
                    "https://web.new-site.example/liveRoom/main/index.html");
        } else if (url.startsWith("https://activity.test.old-site.example/web/micro/share/banner/2020/main/index.html")) {
            url = url.replace("https://activity.test.old-site.example/web/micro/share/banner/2020/main/index.html",
                    "https://web.test.new-site.example/liveRoom/main/index.html");
        } else if (url.startsWith("https://activity.old-site.example/web/share/banner/room/hot/progress.html")) {
            url = url.replace("https://activity.old-site.example/web/share/banner/room/hot/progress.html",
                    "https://web.new-site.example/room/hot/progress.html");
        } else if (url.startsWith("https://activity.test.old-site.example/web/share/banner/room/hot/progress.html")) {
            url = url.replace("https://activity.test.old-site.example/web/share/banner/room/hot/progress.html",
                    "https://web.test.new-site.example/room/hot/progress.html");
        } else if (url.startsWith("https://activity.test.old-site.example/web/share/banner/room/layouttest/progress.html")) {
            url = url.replace("https://activity.test.old-site.example/web/share/banner/room/layouttest/progress.html",
                    "https://web.test.new-site.example/room/hot/progress.html");
        }
        LivingLog.d("H5PluginManager", "after replaced: " + url);

        LogManager.getInstance().d("H5PluginManager loadUrl " + url);
        // Every load drops the previous page's game, hot regions, callbacks, dialogs and
        // visibility permission, so the new page starts hidden and must register its callbacks
        // again.
        clearFaceUGame(true,"_loadUrl");
        setWebViewVisible(false);
        setHotRegions(null);
        resetCallbacks();
        dismissRetry();
        dismissLoading();
        visibleAllowed = false;
        if (listener != null) {
            listener.onReload();
        }
        // about:blank skips cookies, token and query parameters and leaves currentUrl empty, so
        // refresh and token replies have nothing to reload.
        if (TextUtils.equals(url, "about:blank")) {
            if (webView != null) {
                webView.loadUrl(url);
            }
            currentUrl = "";
            return;
        }
        // currentUrl is stored before appendInsetsTop, so it lacks the insetsTop parameter.
        currentUrl = url;
        url = appendInsetsTop(url);
        // without a token, guests load directly when allowed, others wait for the token exchange
        if (h5Token == null) {
            pendingUrl = url;
            // Example: webViewEnabled true and a guest, so the page loads without a token;
            // webViewEnabled true and logged in, or webViewEnabled false, so the url waits in
            // pendingUrl for exchangeToken.
            if (webViewEnabled) {
                if (!UserUtilsLite.isLogin()) {
                    if (webView != null) {
                        syncCookies(pendingUrl);
                        pendingUrl = null;
                    }
                } else {
                    if (!tokenExchanging.get()) {
                        exchangeToken();
                    }
                }
            } else {
                if (!tokenExchanging.get()) {
                    exchangeToken();
                }
            }


        } else {
            if (webView != null) {
                syncCookies(url);
                pendingUrl = null;
            }
        }
    }

    /**
     * Updates the static flag, and turning it on retries a url that was waiting for permission.
     */
    private void setWebViewEnabled(boolean flag) {
        webViewEnabled = flag;
        if (flag && !TextUtils.isEmpty(pendingUrl)) {
            loadUrl(pendingUrl);
        }
    }

    /**
     * Removes the pending 3-second timeout as well as closing an open dialog, so calling it before
     * the timer fires keeps the dialog from appearing.
     */
    private void dismissLoading() {
        if (webView != null) {
            webView.removeCallbacks(timeoutRunnable);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private H5LoadingDialog loadingDialog;

    /**
     * The host may suppress the loading dialog through isSupported.
     */
    private void showLoading() {
        if (context == null) {
            // the context is cleared by destroy()
            return;
        }
        if (listener != null) {
            if (!listener.isSupported()) {
                return;
            }
        }
        if (loadingDialog == null) {
            loadingDialog = new H5LoadingDialog(context);
        }
        loadingDialog.show();
    }

    private void dismissRetry() {
        if (retryDialog != null && retryDialog.isShowing()) {
            retryDialog.dismiss();
        }
    }

    /**
     * Built once and reused; retrying posts loadUrlForLive to the view's queue, so it goes through
     * the room-bean check again.
     */
    private void showRetryDialog(String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            if (retryDialog == null) {
                retryDialog = new H5RetryDialog(context);
                retryDialog.setRetryListener(new H5RetryListener() {
                    @Override
                    public void onRetry(final String url) {
                        if (webView != null) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadUrlForLive(url);
                                }
                            });
                        }
                    }
                });
            }
            if (retryDialog.hasShown(url)) {
                // can't be show again;
                return;
            }
            retryDialog.setUrl(url);
            retryDialog.show();
        }
    }

    /**
     * Example: show true with clearScreen true and visibleAllowed false keeps the view GONE; show
     * true with clearScreen false shows it whatever visibleAllowed is.
     */
    public void setWebViewVisible(boolean show) {
        if (webView != null) {
            if (show && (visibleAllowed || !clearScreen)) {
                webView.setVisibility(View.VISIBLE);
            } else {
                webView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Compares only the part before the first question mark, so page?a=1 matches page?b=2; an
     * empty loaded url never matches.
     */
    private boolean isCurrentUrl(String oriUrl) {
        if (webView == null) {
            return false;
        }
        String url = webView.getUrl();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        url = url.split("\\?")[0];
        if (TextUtils.equals(url, oriUrl.split("\\?")[0])) {
            return true;
        }
        return false;
    }

    /**
     * Hot regions go both to the host's clip rects and to the view's touch areas; null clears
     * both.
     */
    private void setHotRegions(ArrayList<Rect> rects) {
        if (listener != null) {
            listener.setClipRects(rects);
        }

        if (webView != null) {
            webView.setHotRegions(rects);
        }
        // in debug mode every hot region is shown as an extra webview
        if (debugMode && rootLayout != null) {
            removeExtraWebViews();
            if (rects != null && rects.size() > 0) {
                for (Rect area : rects) {
                    int left = area.left;
                    int top = area.top;
                    int width = area.right - left;
                    int height = area.bottom - top;
                    createWebView(hotAreaKey(area), left, -1, top, -1, width, height, null);
                }
            }
        }
    }

    /**
     * Example: a rectangle 10, 20, 110, 70 gives key hot:10-20-110-70, which createWebView does
     * not load because it is not a web address.
     */
    private String hotAreaKey(Rect area) {
        return "hot:" + area.left + "-" + area.top + "-" + area.right + "-" + area.bottom;
    }

    /**
     * Destroys every extra view and empties the map, including views created through createWebView
     * by other callers.
     */
    public void removeExtraWebViews() {
        if (extraWebViews != null && rootLayout != null) {
            for (String key : extraWebViews.keySet()) {
                H5PluginWebView extraWebView = getWebView(key);
                if (extraWebView != null) {
                    rootLayout.removeView(extraWebView);
                    extraWebView.destroy();
                }
            }
            extraWebViews.clear();
        }
    }

    /**
     * Only used when useInsetsTop is on; a url that already contains insetsTop anywhere is
     * returned unchanged.
     */
    private String appendInsetsTop(String url) {
        if(url != null && useInsetsTop && !url.contains("insetsTop")){
            Map<String, String> params = new HashMap<>();
            params.put("insetsTop", String.valueOf(MarginWindowInsetsKt.getInsetsTop()));
            url = JumpUtils.H5Inner.appendParams(url, params);
        }
        return url;
    }

    /**
     * Entry for room menu urls: does nothing when the plugin preference is off, remembers the url
     * for setRoomH5, and loads it only while no room bean url is in charge.
     */
    public void loadUrlForLive(String url) {
        if (!PreferenceManager.isH5PluginEnabled()) {
            return;
        }
        pendingRoomUrl = url;
        RoomH5Bean bean = roomH5Bean;
        // roombean has data
        if (bean != null && bean.hasUrl()) {
            return;
        }
        // roombean has no data
        url = JumpUtils.H5Inner.formatUrl(url);
        loadUrl(url);
    }

    /**
     * Clears every cookie in the shared CookieManager, then sets userId and the token cookies
     * before loading; pages on the cookie domain also get the login token, others only h5_token on
     * their own url.
     */
    private void syncCookies(String url) {
        if (!TextUtils.isEmpty(url)) {
            CookieSyncManager.createInstance(context).sync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
            String token = "";
            if (!TextUtils.isEmpty(h5Token)) {
                token = h5Token;
            }
            if (!TextUtils.isEmpty(UserUtilsLite.getUid())) {
                cookieManager.setCookie(CookieUtils.COOKIE_URL, "userId="
                        + UserUtilsLite.getUid() + "; Domain=" + CookieUtils.COOKIE_DOMAIN);
            }
            if (url.contains(CookieUtils.COOKIE_DOMAIN)) {
                cookieManager.setCookie(CookieUtils.COOKIE_URL, "h5_token="
                        + token + "; Domain=" + CookieUtils.COOKIE_DOMAIN);
                cookieManager.setCookie(CookieUtils.COOKIE_URL, "token="
                        + UserUtilsLite.getToken() + "; Domain=" + CookieUtils.COOKIE_DOMAIN);
            } else {
                cookieManager.setCookie(url, "h5_token="
                        + token);
            }
            CookieSyncManager.getInstance().sync();
            loadUrlWithParams(url);
        }
    }

    private String pendingUrl;

    /**
     * Only http, https and the app scheme load; other urls only show a toast.
     */
    private void loadUrlWithParams(String url) {
        if (!url.startsWith("https://")
                && !url.startsWith("http://")
                && !url.startsWith(XpackConfig.Companion.getSchemePrefix())) {
            ToastUtils.showShort(context, StringUtils.getString(R.string.ahu));
            return;
        } else if (!isValidUrl(url)) {
            JumpUtils.H5Inner.openUrl(AppEnvLite.getContext(), url);
            setWebViewVisible(false);
            return;
        }
        String finalUrl = url;
        Map<String, String> params = new HashMap<>();
        // t holds the current time in ms, so each load has a different address; liveId, authorId
        // and userId are added only when all three are known.
        params.put("t", String.valueOf(System.currentTimeMillis()));
        params.put("v", AppEnvLite.getVersionName());
        params.put("appname", "wuye");
        if (!TextUtils.isEmpty(liveId)
                && authorInfo != null
                && !TextUtils.isEmpty(authorInfo.getUid())
                && userInfo != null
                && !TextUtils.isEmpty(userInfo.getUid())) {
            params.put("liveId", liveId);
            params.put("authorId", authorInfo.getUid());
            params.put("userId", userInfo.getUid());
        }
        finalUrl = JumpUtils.H5Inner.appendParams(finalUrl, params);
        if (webView != null) {
            // The 3-second loading timeout is armed only when the room bean asks for a loading
            // dialog; onPageFinished and onReceivedError cancel it through dismissLoading.
            if (roomH5Bean != null && roomH5Bean.isLoading()) {
                webView.postDelayed(timeoutRunnable, 3000);
            }
            webView.loadUrl(finalUrl);
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "WebViewLoadTimes", "loadUrl", finalUrl);
        }
    }

    /**
     * Shared by loadLiveMenu and reloadWatchData, so starting either request cancels whichever of
     * the two is still pending.
     */
    private HttpTask requestTask;

    /**
     * Fetches the live menu for liveId, rebuilds watchLiveItems from it and hands the list to the
     * host; failures go to onErrorCode.
     */
    public void loadLiveMenu(String liveId) {
        if (!isH5Supported()) {
            return;
        }
        if (requestTask != null) {
            requestTask.cancel();
        }
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    JSONArray menu = response.optJSONArray("data");
                    if (menu != null) {
                        watchLiveItems.clear();
                        for (int i = 0; i < menu.length(); ++i) {
                            JSONObject liveItemBean = menu.optJSONObject(i);
                            if (liveItemBean != null) {
                                WebAppLiveItemBean bean = new WebAppLiveItemBean();
                                bean.key = liveItemBean.optString("key");
                                bean.name = liveItemBean.optString("name");
                                bean.icon = liveItemBean.optString("icon");
                                bean.url = liveItemBean.optString("url");
                                bean.taskid = liveItemBean.optInt("taskid");
                                bean.def = liveItemBean.optInt("default");
                                watchLiveItems.add(bean);
                            }
                        }
                        if (H5PluginManager.this.listener != null) {
                            H5PluginManager.this.listener.showWatchLiveList(watchLiveItems, "", "", "");
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject errBody) {
                if (H5PluginManager.this.listener != null) {
                    H5PluginManager.this.listener.onErrorCode(errno, errmsg);
                }
            }
        };
        HttpRequest<JSONObject> request = new JsonRequest(HttpConstant.H5Plugin.LIVE_MENU, listener);
        request.addGetParameter("liveid", liveId);
        requestTask = HttpClient.addRequest(request);
    }

    /**
     * isLandMode fills reloadWatchData's showSong argument and isWide is always false, so
     * orientation only decides whether the song item is kept.
     */
    public void loadWatchData(String authorId, String liveId, boolean newLive, boolean isLandMode, boolean fromProom) {
        reloadWatchData(authorId, liveId, newLive, isLandMode, false, fromProom);
    }

    /**
     * Requests the watch menu, from the party room endpoint when fromProom, fills webAppData and
     * hands it to the host on the UI thread via JobWorker; refresh also resets the room state and
     * reloads the current page.
     */
    public void reloadWatchData(String authorId, String liveId, boolean refresh, boolean showSong, boolean isWide, boolean fromProom) {
        if (!isH5Supported()) {
            return;
        }
        if (refresh) {
            resetRoomState();
            loadUrlForLive(currentUrl);
        }
        if (requestTask != null) {
            requestTask.cancel();
        }
        JsonAsyncRequestListener requestListener = new JsonAsyncRequestListener() {
            @Override
            public void onAsyncJsonResponse(@NonNull JSONObject response) {
                LivingLog.i(WatchMoreWanView.Companion.getTag(), "请求数据成功");
                LivingLog.d("H5PluginManager", "loadH5WatchData " + response.toString());
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    return;
                }
                webAppData.url = data.optString("url");
                JSONArray menu = data.optJSONArray("menu");
                if (menu == null) {
                    return;
                }
                int length = menu.length();
                if (length < 0) {
                    return;
                }
                List list = webAppData.webAppEntireList = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    JSONObject item = menu.optJSONObject(i);
                    if (item != null) {
                        WebAppWatchLiveItemBean bean = new WebAppWatchLiveItemBean();
                        bean.name = item.optString("name");
                        bean.icon = item.optString("icon");
                        bean.icon_2 = item.optString("icon_2");
                        bean.url = item.optString("url");
                        bean.key = item.optString("key");
                        bean.type = item.optString("type");
                        bean.bubble = item.optString("bubble");
                        // Items with key song are dropped unless showSong is true.
                        if (!TextUtils.equals(bean.key, "song") || showSong) {
                            list.add(bean);
                        }
                    }
                }
                webAppData.processForMultiPage(3);
                // The list is built in the async callback, and the host is only called from the
                // task submitted to the UI thread.
                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                    @Override
                    public void onComplete(Object result) {
                        if (listener != null) {
                            listener.openWebApp(webAppData, "", "", "");
                        }
                    }
                });
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject errBody) {
                LivingLog.i(WatchMoreWanView.Companion.getTag(), "请求数据失败");
                if (listener != null) {
                    listener.onErrorCode(errno, errmsg);
                }
            }

            @Override
            public void onResponse(JSONObject response) {
            }
        };
        LivingLog.i(WatchMoreWanView.Companion.getTag(), "请求数据开始");
        HttpRequest<JSONObject> request = new JsonRequest(1, fromProom ? HttpConstant.H5Plugin.PROOM_WATCH_MENU : HttpConstant.H5Plugin.WATCH_MENU, requestListener);
        request.addPostParameter("authorid", authorId);
        if (isWide) {
            request.addPostParameter("is_wide", "1");
        }
        if (fromProom) {
            String roomId = ProomStateGetter.getInstance().getRoomId();
            if (!TextUtils.isEmpty(roomId)) {
                request.addPostParameter("room_id", roomId);
            }
        }
        requestTask = HttpClient.addRequest(request);
        if (refresh) {
            loadUrlForLive(currentUrl);
        }
    }

    /**
     * The flag is saved for setRoomH5 and applied to webViewEnabled only while no room bean url is
     * in charge.
     */
    public void setPendingRoomState(boolean flag) {
        pendingRoomFlag = flag;
        if (roomH5Bean != null && roomH5Bean.hasUrl()) {
            return;
        }
        setWebViewEnabled(flag);
    }

    public boolean hasRoomUrl() {
        return roomH5Bean != null && roomH5Bean.hasUrl();
    }

    /**
     * A bean with a url enables guests per isSupport_guest and loads its default url when forced
     * or different from currentUrl; otherwise the saved loadable flag, pending flag and pending
     * url are restored, or about:blank is loaded.
     */
    public void setRoomH5(RoomH5Bean bean, boolean forceReload) {
        roomH5Bean = bean;
        if (bean != null && bean.hasUrl()) {
            setWebViewEnabled(bean.isSupport_guest());
            if (!PreferenceManager.isH5PluginEnabled()) {
                return;
            }
            String url = bean.getDefault_url();
            // not empty or not same as current url
            if (!TextUtils.isEmpty(url) && (forceReload || !isCurrentPage(url))) {
                loadUrl(url);
            }
        } else {
            if (pendingRoomUrl != null) {
                loadable = savedLoadable;
                setWebViewEnabled(pendingRoomFlag);
                loadUrl(pendingRoomUrl);
            } else {
                loadUrl("about:blank");
            }
        }
    }

    public void setLoadableFlag(boolean f) {
        loadable = f;
    }

    public String getCurrentUrl() {
        // Without a main view this returns the literal text web view is null rather than null, so
        // callers comparing urls should expect that.
        return webView == null ? "web view is null" : webView.getUrl();
    }
    /**
     * False before initWebView and after destroy(), when the manager is gone.
     */
    public boolean hasRegisterCallback(String action) {
        return registerCallbackManager != null ? registerCallbackManager.hasCallback(action) : false;
    }

    private  boolean recording;
    private boolean clearScreen;
    private boolean useInsetsTop;
    private boolean fullScreenMode;

    /**
     * Keeps paramsManager's flag in step with the layer type, as initWebView does; ignored without
     * a main view.
     */
    public void enableHardwareAcceleration(boolean flag) {
        if (webView == null) {
            return;
        }
        paramsManager.setHardwareEnabled(flag);
        if (flag) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        LogManagerLite.getInstance().i("H5PluginManager", "enableHardware " + flag);
    }

}
