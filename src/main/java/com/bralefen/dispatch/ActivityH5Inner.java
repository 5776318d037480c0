/*
 * Hosts an in-app web page in a WebView and connects it to native features such as sharing,
 * following, payment, login, location and face verification. onCreate reads the dialog-window and
 * permission extras, then calls initWithIntent either at once or after the base permission
 * request. initWithIntent reads the start URL and options, builds the top bar, creates the WebView
 * through SonicHelper, attaches the bridge handlers, chrome client and page client, and loads the
 * URL. Pages call native code through "MyApp:" prompt messages in onJsPrompt and through the named
 * bridge methods from buildJsBridgeMethods. Answers go back by loading javascript: URLs or through
 * callbackJS, and event-bus results arrive through the onEventMainThread handlers once onResume
 * has registered them.
 */
package com.bralefen.dispatch;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallavel.lib.asocial.auth.AuthListener;
import com.rallavel.lib.asocial.auth.AuthManager;
import com.rallavel.lib.asocial.utils.NetUtil;
import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.google.gson.reflect.TypeToken;
import com.bralefen.XpackConfig;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.detail.refactor.livefeature.proom.collection.mycollectproom.ProomCollectEventBusBean;
import com.bralefen.detail.refactor.livefeature.proom.manager.PartyRoomOrderManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dispatch.fadada.WBH5FaceVerifySDK;
import com.bralefen.districtrank.util.DistrictRankUtil;
import com.bralefen.districtrank.view.DistrictHostInfoView;
import com.bralefen.districtrank.view.LiveHostRankCallback;
import com.bralefen.env.AppEnvLite;
import com.bralefen.env.H5Utils;
import com.bralefen.finish.LiveFinishShareDialog;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.h5plugin.bridge.CommonJsCall;
import com.bralefen.h5plugin.bridge.DefaultJSCall;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.imagepicker.gallery.GalleryActivity;
import com.bralefen.imchat.api.OpenAppNotificationApi;
import com.bralefen.immerse.MarginWindowInsets;
import com.bralefen.immerse.MarginWindowInsetsKt;
import com.bralefen.location.Location;
import com.bralefen.location.Map360;
import com.bralefen.main.MainActivity;
import com.bralefen.main.explore.activity.CityIconManager;
import com.bralefen.main.exploretag.hot.active.FollowDialogManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.me.ModifyUserActivity;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.me.realname.ZhimaVerificationInputActivity;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.payment.MallPayManager;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.payment.bean.PaymentPageFinish;
import com.bralefen.pk.PKTypeEvent;
import com.bralefen.playwith.PlayWithDialogManager;
import com.bralefen.privacy.PrivacyConfig;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.snackbar.SnackBarBaseFragmentActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.CookieUtils;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewError;
import com.bralefen.webview.CommonWebView;
import com.bralefen.webview.SonicHelper;
import com.bralefen.webview.SonicWebView;
import com.bralefen.webview.WebViewGoneInfo;
import com.bralefen.webview.bridge.IJSBridgeMethod;
import com.huajiaostates.WSUtil;
import com.norbelix.mobile.lbs.location.QHLocation;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * The router path lets other code open this screen by path. createOpenIntent builds a direct
 * intent that carries the same "URL" and "share" extras that initWithIntent reads.
 */
@Route(path = "/activity/h5inner")
public class ActivityH5Inner extends BaseFragmentActivity implements View.OnClickListener, CommonJsCall.CommonJsCallListener {
    /**
     * Main-looper handler shared by all instances. It defers the rank screenshot until the
     * temporary view has been added, and it moves the location result onto the main thread before
     * it reaches the WebView.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set true in onCreate and false in onDestroy. It is one static flag for every instance, not a
     * count of open pages.
     */
    public static boolean isRunning = false;
    private final String tag = ActivityH5Inner.class.getSimpleName();
    /**
     * Pending file-chooser callbacks from the WebView. onActivityResult with request code 1 hands
     * the picked file to whichever one is set, checking fileCallback first, and then clears it so
     * it is answered once.
     */
    public ValueCallback<Uri[]> fileCallbackArray;
    public ValueCallback<Uri> fileCallback;
    public String liveId;
    public String authorId;
    protected TopBarView topBar;
    protected CommonWebView webView;
    protected View backView;
    private CustomDialogNew noEnoughDialog;
    private AuthManager authManager;
    private String payCallbackName;
    /**
     * Maps a page URL to the title reported by onReceivedTitle. onPageStarted restores a cached
     * title when a URL is loaded again, and onBackPressed restores and removes the title of the
     * page it goes back to.
     */
    private Map<String, String> titleMap = new HashMap<>();
    private String url;
    private String shareTitle;
    private String shareContent;
    private String shareImage;
    private String shareLinkUrl;
    private String shareTo;
    private String sharePage;
    private String fromWhere;
    /**
     * Comes from the "share" extra or the saved state. When true, the right top-bar button opens
     * the share flow and isShareInfoIncomplete may hide it.
     */
    private boolean shareEnabled = true;
    private String titleOverride = null;
    private String rightUrl;
    private String rightText;
    /**
     * Read from the "from" extra and saved across recreation. On a back press that leaves the
     * activity, 0 sets RESULT_OK, 2 opens the main activity with the square tab selected, and any
     * other value does neither.
     */
    private int fromType = 0;
    /**
     * Maps a page URL to a path set by the "forceFinish" prompt. canFinishOnBack finishes the
     * activity on back when the current URL has an entry whose path it contains.
     */
    private HashMap<String, String> urlPathMap = new HashMap<String, String>();
    private String wxUname;
    private String wxPath;
    private ViewGroup containerGroup;
    private LinearLayout llContainer;
    private RelativeLayout webContainer;
    private SharePopupMenu sharePopupMenu;
    /**
     * Holds the orientation extra. initWithIntent requests a new orientation only when it differs
     * from the current request.
     */
    private int orientationType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private String warningType;
    /**
     * Colour string for the right button, replaced by the "rightTextColor" extra. Color.parseColor
     * throws IllegalArgumentException on a string it can't read; initWithIntent catches that, but
     * setRightButton does not.
     */
    private String rightTextColor = "#000000";
    /**
     * When true, onCreate skips the base permission request and goes straight to initWithIntent.
     * It is set by the "no_permission" extra or by a special H5 URL.
     */
    private boolean skipPermission = false;
    private boolean transparent;
    private PermissionManager permissionManager;
    private boolean backFinish;
    private String image;
    private boolean hideTopBar;
    private String zhimaParam;
    private String h5Token;
    /**
     * Used by setupBottomDialog. With isHwRatio the window height is the screen width times this
     * ratio, otherwise the screen height times it. Example: height 2000 px and ratio 0.6 give a
     * 1200 px window.
     */
    private float dialogRatio;
    private boolean isHwRatio;
    private String scene;
    /**
     * Domain and scheme lists read by loadFilterLists from the stored H5 domain config. Each stays
     * null when its array is missing, and every check treats null as an empty list.
     */
    private List<String> blackList;
    private List<String> whiteList;
    private List<String> schemaList;
    private MallPayManager mallPayManager;
    private WebViewVisibilityManager visibilityManager;
    private H5ParamsManager paramsManager;
    private H5RouteManager routeManager;
    private H5RegisterCallbackManager registerCallbackManager;
    private SonicWebView sonicWebView;
    public boolean showExemption = false;
    private WBH5FaceVerifySDK faceVerifySdk;
    private CommonJsCall commonJsCall = new CommonJsCall(this);
    /**
     * When true, any CloseActivityEvent finishes this page. When false, only events whose
     * isForce() returns true do.
     */
    private boolean handleCloseEvent;
    private boolean dialogNoDim;//弹框蒙层是否透明
    /**
     * Chrome client attached in initWithIntent. It handles file choosers, titles, alerts and the
     * "MyApp:" prompt channel that pages use to call native code.
     */
    private SonicWebView.SonicWebChromeClient webChromeClient = new SonicWebView.SonicWebChromeClient() {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

            // The face-verification SDK gets the first chance at the chooser. When it claims the
            // request, it owns the callback and nothing below runs.
            if (faceVerifySdk != null && faceVerifySdk.handleFileChooser(webView, filePathCallback, ActivityH5Inner.this, fileChooserParams)) {
                return true;
            }

            // The WebView hands out a new callback per request. An earlier one still pending is
            // answered with null, so that page request is closed before the field is replaced.
            if (fileCallbackArray != null) {
                fileCallbackArray.onReceiveValue(null);
            }
            fileCallbackArray = filePathCallback;

            // A fresh PermissionManager is used here rather than the permissionManager field.
            PermissionManager permissionManager = new PermissionManager();
            permissionManager.requestStoragePermission(ActivityH5Inner.this, new PermissionManager.PermissionRequstCallBack() {
                @Override
                public void onFail() {
                    if (fileCallbackArray != null) {
                        fileCallbackArray.onReceiveValue(null);
                        fileCallbackArray = null;
                    }
                }

                @Override
                public void onSuccess() {
                    // Request code 1 matches the gallery branch in onActivityResult, which
                    // delivers the first picked image to the stored callback.
                    startActivityForResult(new Intent(ActivityH5Inner.this, GalleryActivity.class), 1);
                }
            });
            // Returning true tells the WebView that the app owns filePathCallback and will answer
            // it, either on denial here or in onActivityResult.
            return true;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            // The older chooser overloads chain with empty accept type and capture strings into
            // the three-argument form below.
            openFileChooser(valueCallback, "");
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            openFileChooser(valueCallback, acceptType, "");
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {

            if (faceVerifySdk != null && faceVerifySdk.handleOpenFileChooser(valueCallback, acceptType, ActivityH5Inner.this)) {
                return;
            }

            // The single-URI callback goes through the same permission and gallery flow as the
            // array variant, using the same request code.
            fileCallback = valueCallback;
            final PermissionManager permissionManager = new PermissionManager();
            permissionManager.requestStoragePermission(ActivityH5Inner.this, new PermissionManager.PermissionRequstCallBack() {
                @Override
                public void onFail() {
                    if (fileCallback != null) {
                        fileCallback.onReceiveValue(null);
                        fileCallback = null;
                    }
                }

                @Override
                public void onSuccess() {
                    startActivityForResult(new Intent(ActivityH5Inner.this, GalleryActivity.class), 1);
                }
            });
        }

        @Override
        public void onReceivedTitle(WebView webview, String title) {
            LivingLog.logInfo(tag, "onReceivedTitle: title=" + title);
            // The title is cached under the WebView's current URL, which onPageStarted and
            // onBackPressed use later to restore it.
            titleMap.put(webview.getUrl(), title);
            // For fromWhere "noble" the page's own title wins and the "title" extra is only a
            // fallback. Otherwise the extra wins. Example: extra "Shop" and page title "Home" show
            // "Home" for noble and "Shop" for any other fromWhere.
            if (TextUtils.equals(fromWhere, "noble")) {
                if (!TextUtils.isEmpty(title)) {
                    topBar.titleView.setText(title);
                } else {
                    topBar.titleView.setText(titleOverride);
                }
            } else {
                if (!TextUtils.isEmpty(titleOverride)) {
                    topBar.titleView.setText(titleOverride);
                } else {
                    topBar.titleView.setText(title);
                }
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // No dialog is shown once the activity is finishing. Returning true also keeps the
            // WebView from showing its own alert.
            if (ActivityH5Inner.this.isFinishing()) {
                return true;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityH5Inner.this);
            builder.setTitle(StringUtils.getString(com.ixvavan.kuaiya.R.string.ane)).setMessage(message).setPositiveButton(StringUtils.getString(com.qihoo.qchatkit.R.string.comfirm), null);
            builder.setCancelable(false);
            builder.setIcon(com.ixvavan.kuaiya.R.drawable.ao7);
            builder.create().show();
            // The JsResult is confirmed at once, so the page's alert() call returns without
            // waiting for the user to tap the button.
            result.confirm();
            return true;
        }

        /**
         * 拦截 JS prompt 调用
         */
        @Override
        public boolean onJsPrompt(final WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            //step 1: message 以 MyApp: 开头时，解析其后的 JSON 指令，如：MyApp:{"func":"callShareTo","args":[...]}
            if (message.startsWith("MyApp:") && !TextUtils.isEmpty(message)) {
                // info is the text after the six-character "MyApp:" prefix. Example:
                // "MyApp:{\"func\":\"login\"}" gives "{\"func\":\"login\"}". A bare "MyApp:"
                // leaves it empty, and nothing is parsed.
                String info = "";
                if (message.length() > 6) {
                    info = message.substring(6, message.length());
                }
                if (!TextUtils.isEmpty(info)) {
                    try {
                        //step 2: 解析数据msg
                        JSONObject jo = new JSONObject(info);
                        // Without a "func" key the message is ignored and the prompt is only
                        // confirmed.
                        if (!jo.isNull("func")) {
                            String func = jo.getString("func");
                            // 处理跳转分享 不指定分享渠道
                            if (!TextUtils.isEmpty(func) && func.equals("callShare")) {
                                // "callShare" needs at least five args. When the first is
                                // "areaRank" a rank screenshot is shared; otherwise the share menu
                                // opens with platform "all". Args 5 to 7 are optional and default
                                // to "" and 0.
                                if (!jo.isNull("args")) {
                                    JSONArray arrayObject = jo.getJSONArray("args");
                                    if (arrayObject != null && arrayObject.length() >= 5) {
                                        String relateid = arrayObject.getString(0);
                                        if (!TextUtils.isEmpty(relateid) && TextUtils.equals("areaRank", relateid)) {
                                            showAreaRankView(arrayObject.getString(0), arrayObject.getString(1), arrayObject.getString(2), arrayObject.getString(3), arrayObject.getString(4));
                                        } else {
                                            String wxUname = arrayObject.optString(5);
                                            String wxPath = arrayObject.optString(6);
                                            int wxType = arrayObject.optInt(7);
                                            doShare(arrayObject.getString(0), arrayObject.getString(1), arrayObject.getString(2), arrayObject.getString(3), arrayObject.getString(4),
                                                    "all", sharePage, wxUname, wxPath, wxType);
                                        }
                                    }
                                }
                            }
                            // 处理根据渠道跳转分享
                            else if (!TextUtils.isEmpty(func) && func.equals("callShareTo")) {
                                if (!jo.isNull("args")) {
                                    JSONArray arrayObject = jo.getJSONArray("args");
                                    // "callShareTo" needs at least six args. The sixth is the
                                    // platform passed to doShare, and args 6 to 8 are the optional
                                    // mini-program values.
                                    if (arrayObject != null && arrayObject.length() >= 6) {
                                        String wxUname = arrayObject.optString(6);
                                        String wxPath = arrayObject.optString(7);
                                        int wxType = arrayObject.optInt(8);
                                        doShare(arrayObject.getString(0), arrayObject.getString(1), arrayObject.getString(2), arrayObject.getString(3),
                                                arrayObject.getString(4), arrayObject.getString(5), sharePage, wxUname, wxPath, wxType);
                                    }
                                }
                            }
                            // 关注
                            else if (!TextUtils.isEmpty(func) && func.equals("follow")) {
                                if (!jo.isNull("args")) {
                                    JSONArray arrayObject = jo.getJSONArray("args");
                                    if (arrayObject != null && arrayObject.length() >= 2) {
                                        // args[0] is the user id and args[1] the operation: 0
                                        // follows and any other number unfollows. A non-numeric
                                        // args[1] throws JSONException, which the catch below
                                        // swallows.
                                        followUser(arrayObject.getString(0), arrayObject.getInt(1));
                                    }
                                }
                            }//跳转到登录界面
                            else if (!TextUtils.isEmpty(func) && func.equals("login")) {
                                jumpToLogin();
                            }//跳转到芝麻认证
                            else if (!TextUtils.isEmpty(func) && func.equals("zhima")) {
                                if (!jo.isNull("args")) {
                                    JSONArray arrayObject = jo.getJSONArray("args");
                                    if (arrayObject != null && arrayObject.length() >= 1) {
                                        // The stored URL is opened only when the verification
                                        // activity started with request code 101 returns
                                        // RESULT_OK. onActivityResult then opens it and finishes
                                        // this page.
                                        zhimaParam = arrayObject.getString(0);
                                        startZhimaVerify();
                                    }
                                }
                            }//记录当前页面返回时直接结束页面所匹配的路径
                            else if (!TextUtils.isEmpty(func) && func.equals("forceFinish")) {
                                if (!jo.isNull("args")) {
                                    JSONArray arrayObject = jo.getJSONArray("args");
                                    if (arrayObject != null && arrayObject.length() >= 1) {
                                        String path = arrayObject.getString(0);
                                        if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                                            String currentUrl = webView.getUrl();
                                            if (!TextUtils.isEmpty(currentUrl)) {
                                                urlPathMap.put(currentUrl, path);
                                            }
                                        }
                                    }
                                }
                            } else if (!TextUtils.isEmpty(func) && func.equals("reloadUrl")) {
                                if (!jo.isNull("args")) {
                                    JSONArray arrayObject = jo.getJSONArray("args");
                                    if (arrayObject != null && arrayObject.length() >= 1) {
                                        String path = arrayObject.getString(0);
                                        LivingLog.logDebug("h5debug", "reloadUrl=" + path);
                                        // openUrl starts a new H5 activity for the path and
                                        // finishes this one with finish=true, so "reload" replaces
                                        // the page instead of navigating in place.
                                        openUrl(path, false, true);
                                    }
                                }
                            } else if (!TextUtils.isEmpty(func) && func.equals("showMyIncome")) {
                                // The right button is pointed at the income URL for the current
                                // uid and shown, whatever the share settings decided earlier.
                                setRightButton(StringUtils.getString(com.ixvavan.kuaiya.R.string.dp),
                                        StringUtils.getIncomeUrl(UserUtilsLite.getUid()), false);
                                topBar.rightButton.setVisibility(View.VISIBLE);
                            } else if (!TextUtils.isEmpty(func) && func.equals("PageLoaded")) {
                                LivingLog.logDebug("GNM673", "ActivityH5Inner PageLoaded");
                                // The top bar and back view are hidden only when hideTopBar was
                                // requested by extra or by the notitle query parameter.
                                if (topBar != null && hideTopBar) {
                                    topBar.setVisibility(View.GONE);
                                }
                                if (backView != null && hideTopBar) {
                                    backView.setVisibility(View.GONE);
                                }
                            }//为用户进行关注
                            else if (!TextUtils.isEmpty(func) && func.equals("activeFollow")) {
                                if (!jo.isNull("args")) {
                                    JSONArray arrayObject = jo.getJSONArray("args");
                                    if (arrayObject != null && arrayObject.length() >= 1) {
                                        String uid = arrayObject.getString(0);
                                        if (!TextUtils.isEmpty(uid)) {
                                            //关注活动
                                            FollowDialogManager.getInstance().showFollowDialog(ActivityH5Inner.this, 1, uid);
                                            UserBean uf = new UserBean(48);
                                            uf.mUserId = uid;
                                            EventBusManager.getInstance().getBus().post(uf);
                                        }
                                    }
                                }
                            } else if (!TextUtils.isEmpty(func) && func.equals("auth")) {
                                if (!jo.isNull("args")) {
                                    JSONArray arrayObject = jo.getJSONArray("args");
                                    if (arrayObject != null && arrayObject.length() >= 1) {
                                        String channel = arrayObject.getString(0);
                                        // Only the "wx" channel starts an authorisation, and the
                                        // result comes back through lrAuthListener. Any other
                                        // channel is ignored.
                                        if (TextUtils.equals("wx", channel)) {
                                            startWeixinAuth();
                                        }
                                    }
                                }
                            } else if (!TextUtils.isEmpty(func) && func.equals("activeFollowCancel")) {
                                if (!jo.isNull("args")) {
                                    JSONArray arrayObject = jo.getJSONArray("args");
                                    if (arrayObject != null && arrayObject.length() >= 1) {
                                        String uid = arrayObject.getString(0);
                                        if (!TextUtils.isEmpty(uid)) {
                                            // 取消关注活动
                                            UserBean uf = new UserBean(49);
                                            uf.mUserId = uid;
                                            // A UserBean of type 49 is posted with the uid. Unlike
                                            // activeFollow, no dialog is shown.
                                            EventBusManager.getInstance().getBus().post(uf);
                                        }
                                    }
                                }
                            } else if (!TextUtils.isEmpty(func) && func.equals("modifyUser")) {
                                //跳转用户设置界面
                                Intent intent = new Intent(ActivityH5Inner.this, ModifyUserActivity.class);
                                // Request code 2 makes onActivityResult reload the WebView when
                                // the profile screen returns, whatever its result code.
                                startActivityForResult(intent, 2);
                            }
                        }
                    } catch (Exception e) {
                        // Missing keys, wrong types and bad JSON all end here. The prompt is still
                        // confirmed below.
                        e.printStackTrace();
                    }
                }
            }
            // Each prompt that reaches here is confirmed with no value, so the page never receives
            // a return string. Returning true keeps the WebView from showing its own prompt
            // dialog.
            result.confirm();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            LivingLog.logInfo(tag, "onCloseWindow");
            // A window.close() from the page goes through onBackPressed, so it may step back in
            // the WebView history instead of closing the activity.
            onBackPressed();
        }

        // Neither the geolocation callback nor the permission request is answered here. Location
        // reaches pages through the onLocationPermission route instead.
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
        }

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {
        }
    };
    /**
     * Lock used only by getAuthManager to create the AuthManager once.
     */
    private Object authLock = new Object();
    LRAuthListener lrAuthListener = new LRAuthListener(this);
    /**
     * A static class holding the activity through a WeakReference, so a pending authorisation does
     * not keep a destroyed activity alive. Callbacks after the activity is collected do nothing.
     */
    static class LRAuthListener implements AuthListener {
        WeakReference<Activity> activityRef;

        LRAuthListener(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAuthFailed(String error, String message, AuthManager.AuthChannel channel) {
        }

        @Override
        public void onAuthSuccess(String openid, String token, AuthManager.AuthChannel channel) {
            if (activityRef.get() == null) {
                return;
            }

            try {
                // The switch has only a default branch, so every channel goes on to fetch the user
                // profile. Any exception, including a failed cast, is swallowed.
                switch (channel) {
                    default:
                        ((ActivityH5Inner) activityRef.get()).fetchWeixinUserInfo(token, openid);
                        break;
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onCancel() {
        }
    }


    /**
     * True only when url is non-null and starts with one of the two special-page prefixes. It lets
     * onCreate skip the permission request and makes isNormalPage return false.
     */
    private boolean isSpecialH5Url() {
        return !(url == null || !(url.startsWith(H5UrlConstants.SPECIAL_PAGE_URL) || url.startsWith(H5UrlConstants.SPECIAL_PAGE_URL_ALT)));
    }


    private void jumpToLogin() {
        ActivityJumpUtils.jumpLoginActivity(this);
    }

    /**
     * Reads the stored config, a JSON object with optional "black_list", "white_list" and
     * "schema_list" string arrays. Example: {"white_list":[".a.example"]} sets only whiteList. A
     * missing array leaves that list as it was, and a parse error stops with the lists already
     * set.
     */
    private void loadFilterLists() {
        String listJsonStr = PreferenceManager.getH5DomainConfig();
        if (TextUtils.isEmpty(listJsonStr)) {
            return;
        }


        try {
            JSONObject configObj = new JSONObject(listJsonStr);
            JSONArray blackArray = configObj.optJSONArray("black_list");
            if (blackArray != null) {
                blackList = JSONUtils.fromJson(blackArray.toString(), new TypeToken<List<String>>() {
                }.getType());
            }

            JSONArray whiteArray = configObj.optJSONArray("white_list");
            if (whiteArray != null) {
                whiteList = JSONUtils.fromJson(whiteArray.toString(), new TypeToken<List<String>>() {
                }.getType());
            }

            JSONArray schemaArray = configObj.optJSONArray("schema_list");
            if (schemaArray != null) {
                schemaList = JSONUtils.fromJson(schemaArray.toString(), new TypeToken<List<String>>() {
                }.getType());
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Opens url in a new H5 activity through JumpUtils, optionally transparent, and finishes this
     * activity when finish is true. An empty url does nothing.
     */
    private void openUrl(String url, boolean transparent, boolean finish) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        JumpUtils.H5Inner jumpUtils = JumpUtils.H5Inner.from(url);
        jumpUtils.setTransparent(transparent);
        jumpUtils.start();
        if (finish) {
            finish();
        }
    }

    /**
     * Asks for fine-location permission. On grant it starts locating and resolves a city from the
     * fix; on denial or location error the page gets success 0. The Map360 instance is created on
     * the first grant and reused.
     */
    private void requestLocationPermission() {
        if (permissionManager == null) {
            permissionManager = new PermissionManager();
        }
        // 检查定位权限
        permissionManager.requestPermission(ActivityH5Inner.this, Manifest.permission.ACCESS_FINE_LOCATION, new PermissionManager.PermissionRequstCallBack() {
            @Override
            public void onFail() {
                sendLocationPermissionResult(0);
            }

            @Override
            public void onSuccess() {
                if (map360 == null) {
                    map360 = new Map360(ActivityH5Inner.this);
                }

                map360.setLocationListener(new Map360.Map360LocationListener() {
                    @Override
                    public void onLocationChanged(QHLocation qhLocation) {
                        CityIconManager.CityIconBean bean = getCityIconBean();
                        if (null == bean) {
                            bean = CityIconManager.getDefaultCity();
                        }
                        if (null == bean) {
                            sendLocationPermissionResult(0);
                            return;
                        }
                        // The chosen city is stored and auto-locate is switched off, so the stored
                        // city stays until it is changed again.
                        PreferenceManagerLite.remove("select_city_preference_key");
                        PreferenceManagerLite.setSelectedCity(bean.title);
                        PreferenceManagerLite.setCityAutoLocate(false);
                        // The success result is posted to the main looper before it reaches the
                        // WebView. The error path below calls sendLocationPermissionResult
                        // directly.
                        mainHandler.post(() -> notifyLocationGranted());
                    }

                    @Override
                    public void onLocationError(int i) {
                        sendLocationPermissionResult(0);
                    }

                    private CityIconManager.CityIconBean getCityIconBean() {
                        // The lookup key is the province and city strings joined with no
                        // separator.
                        String locationCityCode = Location.getProvince() + Location.getCity();
                        return CityIconManager.getInstance().getCityIconBean(locationCityCode);
                    }

                    private void notifyLocationGranted() {
                        sendLocationPermissionResult(1);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle bundle) {
                    }
                });

                // 开启定位
                map360.startLocation();
                // The toast shows right after locating starts. The result reaches the page later
                // through confirmLocationPermission.
                ToastUtils.showToastRes(ActivityH5Inner.this, com.qihoo.qchatkit.R.string.please_wait_for_location);
            }
        });
    }

    /**
     * Finds the white-list entry that the URL's domain matches, or null, and passes it with
     * h5Token to CookieUtils.setH5Cookie. It runs before each page load and on every onResume.
     */
    private void syncCookie(String url) {
        String siteUrl = findWhiteListMatch(url);
        CookieUtils.setH5Cookie(this, url, h5Token, siteUrl);
    }

    /**
     * Does nothing unless both text and url are non-empty. The click opens url in a new H5
     * activity and keeps this one open. An empty rightTextColor falls back to the colour resource.
     */
    private void setRightButton(String text, final String url, final boolean transparent) {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(url)) {
            topBar.rightButton.setText(text);
            if (TextUtils.isEmpty(rightTextColor)) {
                topBar.rightButton.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.text_pink_bingbing));
            } else {
                topBar.rightButton.setTextColor(Color.parseColor(rightTextColor));
            }
            topBar.rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(url, transparent, false);
                }
            });
        }

    }

    /**
     * 生成区域排行榜信息视图并分享其截图
     */
    private void showAreaRankView(String relateId, String shareImage, String shareContent, String shareLink, String rankUrl) {
        LivingLog.logInfo(tag, "relateId:" + relateId + "avatar:" + shareImage + "nickname:" + shareContent + "exp:" + shareLink + "text:" + rankUrl);
        // Only "areaRank" is accepted, and a container is needed to host the temporary view.
        // shareImage is passed to the upload step, and the other three strings are bound to the
        // view.
        if (TextUtils.isEmpty(relateId) || !TextUtils.equals("areaRank", relateId) || containerGroup == null) {
            return;
        }
        final ViewGroup container = containerGroup;
        final DistrictHostInfoView hostHeaderView = new DistrictHostInfoView(this);
        hostHeaderView.bindData(shareContent, shareLink, rankUrl);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = getResources().getDimensionPixelSize(com.ixvavan.kuaiya.R.dimen.hy);
        container.addView(hostHeaderView, layoutParams);
        // Posting defers the capture to a later main-loop message, after the view has been added
        // to the container. The view is removed straight after the bitmap is taken.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                shareRankBitmap(hostHeaderView, shareImage);
                container.removeView(hostHeaderView);
            }
        });

    }

    /**
     * True when sharing is on and any of title, content, image or link from the URL query is
     * empty. initWithIntent then hides the right button. With sharing off it returns false and the
     * button stays visible.
     */
    private boolean isShareInfoIncomplete() {
        return shareEnabled &&
                (TextUtils.isEmpty(shareTitle)
                        || TextUtils.isEmpty(shareContent)
                        || TextUtils.isEmpty(shareImage)
                        || TextUtils.isEmpty(shareLinkUrl));
    }

    /**
     * Shown whenever the showExemption query parameter is true; nothing here checks the stored
     * flag first. Confirming logs the live id and author id and stores "mokuai_shopping_exemption"
     * as true.
     */
    private void showExemptionDialog() {
        final CustomDialogNew dialog = new CustomDialogNew(this);
        CharSequence t = "免责声明";
        dialog.setTitleText(t);
        dialog.setContentText("列表中的商品由第三方提供哦，相关服务和责任将由第三方承担。商品都是主播为您亲自筛选的，快去看看吧！");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setShowCancel(false);
        dialog.setShowClose(false);
        dialog.confirmButton.setText("知道了");
        dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> map = new HashMap<>();
                map.put("liveid", liveId);
                map.put("pid", authorId);
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "click_freeduty_accept_button_live", map);
                dialog.dismiss();
                PreferenceManagerLite.putBoolean("mokuai_shopping_exemption", true);
            }
        });
        dialog.show();
    }

    /**
     * A platform other than "all", compared ignoring case, shares directly. An empty platform or
     * "all" builds a new SharePopupMenu, keeps it in the field and shows it.
     */
    private void doShare(String relateId, String url, String title, String Content, String image, String platform, String Column, String wxUname, String wxPath, int wxType) {
        EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), "h5");
        if (!TextUtils.isEmpty(platform) && !"all".equalsIgnoreCase(platform)) {
            SharePopupMenu.shareDirectly(this, relateId, url, title, Content, image, platform, Column, wxUname, wxPath, wxType);
        } else {
            sharePopupMenu = new SharePopupMenu(ActivityH5Inner.this);
            sharePopupMenu.setShareInfo(relateId, url, title, Content, image, Column);
            sharePopupMenu.setWxMiniProgram(wxUname, wxPath, wxType);
            sharePopupMenu.showMenu(true);
        }
    }

    /**
     * Order: cookies are synced first, then app and configured schemes open outside and finish.
     * Internal http(s) URLs load in place, external http(s) URLs open outside and finish, and any
     * other scheme shows a toast and is reported. An empty url does nothing.
     */
    private void loadPageUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            syncCookie(url);

            if (shouldOpenExternally(url)) {
                JumpUtils.H5Inner.openOutside(AppEnvLite.getContext(), url);
                finish();
                return;
            }

            if (url.startsWith("https://") || url.startsWith("http://")) {
                if (isInternalUrl(url)) {
                    // With no sonicWebView nothing is loaded, and the load event is not logged.
                    if (sonicWebView != null) {
                        sonicWebView.loadUrl(JumpUtils.H5Inner.prepareUrl(url));
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "WebViewLoadTimes", "loadUrl", url);
                    }
                } else {
                    JumpUtils.H5Inner.openOutside(AppEnvLite.getContext(), url);
                    finish();
                }


            } else {
                ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.cx4));
                // The report pairs this.url, the activity's current page URL, with the rejected
                // url.
                UserHttpManager.getInstance().reportH5InvalidUrl(this.url, url);
            }
        }
    }

    private void startWeixinAuth() {
        getAuthManager().authorize(AuthManager.AuthChannel.WEIXIN, lrAuthListener);
    }

    /**
     * Sends {"errno":"0","errorMsg":"","openid":…,"token":…,"nickname":…,"headimgurl":…} to
     * appAuthCallback. errno is a string here. If building fails, an empty string is sent.
     * escapeJs prepares the text for the single-quoted JavaScript literal.
     */
    private void sendAuthResultToJs(String openId, String accessToken, String nickName, String avatarUrl) {
        String jsonData = "";
        try {
            JSONStringer jsonStringer = new JSONStringer();
            jsonStringer.object();

            jsonStringer.key("errno");
            jsonStringer.value("0");

            jsonStringer.key("errorMsg");
            jsonStringer.value("");


            jsonStringer.key("openid");
            jsonStringer.value(openId);

            jsonStringer.key("token");
            jsonStringer.value(accessToken);

            jsonStringer.key("nickname");
            jsonStringer.value(nickName);

            jsonStringer.key("headimgurl");
            jsonStringer.value(avatarUrl);

            jsonStringer.endObject();
            jsonData = jsonStringer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsonData = StringUtils.escapeJs(jsonData);
        String script = "javascript:appAuthCallback('" + jsonData + "')";
        webView.loadUrl(script);
    }

    /**
     * On success msg is replaced by the JSON text. If building throws, the original message is
     * escaped and sent as plain text. Example: 0, "success", "42", 0 gives
     * {"errorCode":0,"errorMsg":"success","uid":"42","followType":0}.
     */
    private void sendFollowResult(int errorCode, String msg, String userId, int followType) {
        try {
            JSONStringer s = new JSONStringer();
            s.object();

            s.key("errorCode");
            s.value(errorCode);

            s.key("errorMsg");
            s.value(msg);

            s.key("uid");
            s.value(userId);

            s.key("followType");
            s.value(followType);


            s.endObject();
            msg = s.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        msg = StringUtils.escapeJs(msg);
        String script = "javascript:followResult('" + msg + "')";
        webView.loadUrl(script);
    }

    /**
     * Calls confirmLocationPermission with {"success":1} or {"success":0}. Nothing is sent once
     * the activity is finishing.
     */
    private void sendLocationPermissionResult(int isSuccess) {
        if (isFinishing()) {
            return;
        }
        String info = "";
        try {
            JSONStringer s = new JSONStringer();
            s.object();

            s.key("success");
            s.value(isSuccess);
            s.endObject();
            info = s.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String script = "javascript:confirmLocationPermission('" + info + "')";
        webView.loadUrl(script);
    }

    /**
     * 区域排行榜截屏上传
     */
    private void shareRankBitmap(DistrictHostInfoView hostInfoView, String shareContentInfo) {
        // The drawing cache is read while the temporary view is still attached. A null, invalid or
        // zero-size bitmap and any throwable during upload each end with the failure toast.
        hostInfoView.setDrawingCacheEnabled(true);
        Bitmap bitmapDrawingCache = hostInfoView.getDrawingCache();
        if (BitmapUtilsLite.isValid(bitmapDrawingCache)) {
            if (bitmapDrawingCache.getWidth() > 0 && bitmapDrawingCache.getHeight() > 0) {
                try {
                    // A copy is made so the uploaded bitmap stays usable after the view's drawing
                    // cache goes away when the view is removed.
                    Bitmap createBitmap = Bitmap.createBitmap(bitmapDrawingCache);
                    DistrictRankUtil.uploadRankImage(this, shareContentInfo, createBitmap, new LiveHostRankCallback() {
                        @Override
                        public void onImageReady(String path, String imgPath) {
                            LivingLog.logInfo(tag, "showShareMenu:分享图片");
                            //分享弹窗
                            LiveFinishShareDialog liveFinishShareDialog = new LiveFinishShareDialog(ActivityH5Inner.this);
                            liveFinishShareDialog.shareImageWithText(path, StringUtils.getString(com.ixvavan.kuaiya.R.string.b0w));
                            liveFinishShareDialog.setImageMode(true);
                            liveFinishShareDialog.show();
                            liveFinishShareDialog.setPageTitle(StringUtils.getString(com.ixvavan.kuaiya.R.string.b0y));
                        }

                        // A failed upload shows nothing to the user.
                        @Override
                        public void onImageFailed() {
                        }
                    });
                } catch (Throwable ignore) {
                    ToastUtils.showToastRes(this, com.ixvavan.kuaiya.R.string.b0x);
                }
            } else {
                ToastUtils.showToastRes(this, com.ixvavan.kuaiya.R.string.b0x);
            }

        } else {

            ToastUtils.showToastRes(this, com.ixvavan.kuaiya.R.string.b0x);
        }
    }

    /**
     * 跳转支付页面
     *
     * @param isFullScreen 是否全屏
     */
    private void openPayPage(boolean isFullScreen) {
        // The full-screen page starts with FLAG_ACTIVITY_NEW_TASK. The other choice opens the
        // dialog-style payment activity.
        if (isFullScreen) {
            Intent intent = new Intent(this, PaymentActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            PaymentDialogActivity.start(this);
        }
    }

    private void followUser(String userId, int followOper) {
        // An empty id shows a toast chosen by the operation: 0 means follow, anything else
        // unfollow.
        if (TextUtils.isEmpty(userId)) {
            if (followOper == 0) {
                ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.dj));
            } else {
                ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.di));
            }
            return;
        }
        // A blocked user can't be followed, but an unfollow still goes through.
        if(BlackManager.getInstance().isBlocked(userId)&& followOper==0){
            ToastUtils.showToast(BaseApplication.getContext(),StringUtils.getString(com.ixvavan.kuaiya.R.string.dm));
            return;
        }
        // The request is only sent here. onEventMainThread passes UserBean types 3 and 4 to the
        // page as follow results.
        if (followOper == 0) {
            UserNetHelper.followUser(userId, null);
        } else {
            UserNetHelper.unfollow(userId);
        }
    }

    /**
     * Creates the AuthManager on first use. The null check is repeated inside authLock so that a
     * second caller that waited for the lock reuses the first instance.
     */
    private AuthManager getAuthManager() {
        if (null == authManager) {
            synchronized (authLock) {
                if (null == authManager) {
                    authManager = new AuthManager(this);
                }
            }
        }
        return authManager;
    }

    /**
     * appname starts as "wuye" and is replaced by AppEnvLite.getAppName() when that is non-empty.
     * The network type is added too. shouldOverrideUrlLoading always sends "wuye" instead.
     */
    private String appendCommonParams(String url) {
        Map<String, String> params = new HashMap<>();
        params.put("appname", "wuye");
        params.put("network", WSUtil.getNetworkType(this));

        if (!TextUtils.isEmpty(AppEnvLite.getAppName())) {
            params.put("appname", AppEnvLite.getAppName());
        }

        return JumpUtils.H5Inner.appendParams(url, params);
    }

    private String extractDomain(String url) {
        String host = null;
        try {
            host = Uri.parse(url).getHost();
        } catch (Exception ignore) {
        }
        if (TextUtils.isEmpty(host)) {
            return null;
        }

        Pattern pattern = Pattern.compile("[a-zA-Z0-9\\-_]+(\\.[a-zA-Z0-9\\-_]+)+");
        Matcher m = pattern.matcher(host);

        if (m.matches()) {
            return host.toLowerCase(Locale.US);
        }

        return null;
    }

    /**
     * One leading dot of the suffix is dropped, and a match needs an exact host or a whole-label
     * subdomain. Example: suffix ".example.com" matches "example.com" and "a.example.com" but not
     * "badexample.com". domain is not lowercased here; extractDomain already did that.
     */
    private static boolean isDomainOrSubdomain(String domain, String suffix) {
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(suffix)) {
            return false;
        }
        String base = (suffix.startsWith(".") ? suffix.substring(1) : suffix).toLowerCase(Locale.US);
        if (base.isEmpty()) {
            return false;
        }
        return domain.equals(base) || domain.endsWith("." + base);
    }

    public static Intent createOpenIntent(Context context, String url, boolean shareEnabled) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Intent intent = null;
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserUtilsLite.getUid());
        // userId is appended before the prefix is checked, so both kinds of intent carry it.
        url = JumpUtils.H5Inner.appendParams(url, params);
        // Only "bralefen"-prefixed URLs become a generic ACTION_VIEW intent. "http" prefixes, which
        // include https, open this activity. Anything else returns null.
        if (url.startsWith("bralefen")) {
            try {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url.trim()));
            } catch (Exception e) {
                ToastUtils.showToast(context, StringUtils.getString(com.ixvavan.kuaiya.R.string.apr));
            }
        } else if (url.startsWith("http")) {
            intent = new Intent(context, ActivityH5Inner.class);
            intent.putExtra("URL", url);
            intent.putExtra("share", shareEnabled);
        }
        return intent;
    }

    private void fetchWeixinUserInfo(final String token, final String openid) {
        // Token and openid are joined into the query as they are, without URL encoding.
        final String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + token + "&openid=" + openid;

        JobWorker.submit_IO(new JobWorker.Task<String>() {
            @Override
            public String doInBackground() {
                // The request runs on an IO worker. onComplete then parses the reply, and the
                // result is sent to JS even when the reply can't be read.
                return NetUtil.httpGet(url);
            }

            @Override
            public void onComplete(String result) {
                String nickName = "";
                String avatarUrl = "";
                try {
                    JSONObject jo = new JSONObject(result);
                    // nickname and headimgurl are optional and fall back to "".
                    nickName = jo.optString("nickname");
                    avatarUrl = jo.optString("headimgurl");
                } catch (Exception e) {
                }
                // The page gets a result for every completed request. An unreadable reply sends
                // empty nickname and avatar.
                sendAuthResultToJs(openid, token, nickName, avatarUrl);
            }
        });
    }


    /**
     * Order matters: the black list overrides the white list, and the white list overrides the
     * built-in suffixes. A null URL, a host that fails extractDomain, or any exception gives
     * false.
     */
    private boolean isInternalUrl(String url) {
        if (url == null) {
            return false;
        }

        try {
            String domain = extractDomain(url);

            if (domain == null) {
                return false;
            }

            // 黑名单里的永远不是内部页面
            if (isInBlackList(domain)) {
                return false;
            }

            // 在白名单里永远是内部页面
            if (isInWhiteList(domain)) {
                return true;
            }

            // The built-in suffixes are checked with isDomainOrSubdomain, so entries with and
            // without a leading dot behave the same. Example: "m.mainsite.example" matches
            // "mainsite.example".
            if (isDomainOrSubdomain(domain, ".360.cn")
                    || isDomainOrSubdomain(domain, ".360.com")
                    || isDomainOrSubdomain(domain, ".so.com")
                    || isDomainOrSubdomain(domain, ".360kan.com")
                    || isDomainOrSubdomain(domain, ".360pay.cn")
                    || isDomainOrSubdomain(domain, ".partnersite.example")
                    || isDomainOrSubdomain(domain, ".alipay.com")
                    || isDomainOrSubdomain(domain, "mainsite.example")) {
                return true;
            }

            return false;
        } catch (Exception ignore) {

        }

        return false;
    }

    private boolean canFinishOnBack() {
        boolean result = false;
        if (webView != null) {
            String currentUrl = webView.getUrl();
            String path = urlPathMap.get(currentUrl);
            LivingLog.logDebug("h5debug", "currentUrl=" + currentUrl + ",path=" + path);
            if (!TextUtils.isEmpty(currentUrl) && !TextUtils.isEmpty(path)) {
                if (currentUrl.contains(path)) {
                    result = true;
                }
            }
        }
        LivingLog.logDebug("h5debug", "isBackFinish=" + result);
        return result;
    }

    /**
     * The app's own scheme prefix is checked before the configured scheme prefixes. Matching is a
     * plain startsWith on the raw URL.
     */
    private boolean shouldOpenExternally(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.startsWith(XpackConfig.Companion.getAppSchemePrefix())) {
            return true;
        }

        if (schemaList == null) {
            return false;
        }

        for (String item : schemaList) {
            if (url.startsWith(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A plain suffix match with no label boundary. Example: entry "ad.example" matches
     * "x.ad.example" and also "bad.example".
     */
    private boolean isInBlackList(String domain) {
        if (blackList == null || blackList.size() == 0) {
            return false;
        }

        for (String item : blackList) {
            if (domain.endsWith(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the same whole-label match as the built-in suffixes.
     */
    private boolean isInWhiteList(String domain) {
        if (whiteList == null || whiteList.size() == 0) {
            return false;
        }

        for (String item : whiteList) {
            if (isDomainOrSubdomain(domain, item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first white-list entry the domain matches, exactly as written in the config,
     * including any leading dot. Returns null for an empty URL, an unusable host or no white list.
     */
    private String findWhiteListMatch(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String domain = extractDomain(url);
        if (domain == null) {
            return null;
        }

        if (whiteList == null || whiteList.size() == 0) {
            return null;
        }

        for (String item : whiteList) {
            if (isDomainOrSubdomain(domain, item)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Request code 101 ties the verification result to the zhimaParam URL in onActivityResult. The
     * fallback activity is started without a result.
     */
    private void startZhimaVerify() {
        if (ZhimaVerificationInputActivity.isSupported(getPackageManager())) {
            startActivityForResult(new Intent(ActivityH5Inner.this, ZhimaVerificationInputActivity.class), 101);
        } else {
            UnApplyRealNameActivity.start(ActivityH5Inner.this);
        }
    }

    @Override
    public SnackBarBaseFragmentActivity.ImmerseConfig getImmerseConfig() {
        // Only the exact lower-case value "true" turns on immersive mode. A null url makes
        // Uri.parse throw, which is caught and gives DEFAULT.
        try {
            String immerse = Uri.parse(url).getQueryParameter("immerse");
            if ("true".equals(immerse)) {
                return SnackBarBaseFragmentActivity.ImmerseConfig.IMMERSE;
            } else {
                return SnackBarBaseFragmentActivity.ImmerseConfig.DEFAULT;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return SnackBarBaseFragmentActivity.ImmerseConfig.DEFAULT;
    }

    /**
     * Makes the window a full-height panel on the right at the side-dialog width, full screen,
     * sliding in from the right. setTheme must come before the content is set, which is why
     * initDialogWindow runs before super.onCreate.
     */
    protected void setupLandscapeWindow(WindowManager.LayoutParams lp) {
        setTheme(com.ixvavan.kuaiya.R.style.q7);
        lp.width = DisplayUtils.getSideDialogWidth();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.RIGHT;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(com.qihoo.qchatkit.R.anim.slide_in_right, com.qihoo.qchatkit.R.anim.slide_out_right);
    }

    /**
     * Makes the window a full-width sheet at the bottom. Its height is a fraction of screen width
     * or height, as described at dialogRatio. dialogNoDim picks the theme with a clear scrim.
     */
    protected void setupBottomDialog(WindowManager.LayoutParams lp) {
        if (dialogNoDim) {
            setTheme(com.ixvavan.kuaiya.R.style.a2a);//弹框蒙层透明
        } else {
            setTheme(com.ixvavan.kuaiya.R.style.uo);
        }

        lp.width = DisplayUtils.getScreenWidth();
        if (isHwRatio) {
            lp.height = (int) (DisplayUtils.getScreenWidth() * dialogRatio);
        } else {
            lp.height = (int) (DisplayUtils.getScreenHeight() * dialogRatio);
        }
        lp.gravity = Gravity.BOTTOM;
        overridePendingTransition(com.qihoo.qchat.R.anim.mini_push_up_in, com.qihoo.qchat.R.anim.mini_push_up_out);
        LivingLog.logInfo(tag, "height:" + lp.height + ",width:" + lp.width + ",mIsHwRatio:" + isHwRatio + ",mHeightRatio:" + dialogRatio);

    }

    /**
     * Maps bridge method names to handlers. The same map is registered with commonJsCall and
     * returned for the SonicWebView. The handler fields are set by field initialisers, which run
     * before onCreate, so none is null here.
     */
    protected HashMap<String, IJSBridgeMethod> buildJsBridgeMethods() {
        HashMap<String, IJSBridgeMethod> map = new HashMap<>();
        map.put("callShare", callShareMethod);
        map.put("requestLogin", loginMethod);
        map.put("mallPay", mallPayMethod);
        map.put("registerVisibilityChangeCallback", visibilityMethod);
        map.put("getParameters", paramsMethod);
        map.put("route", routeMethod);
        map.put("invokePkMethod", pkMethod);
        map.put("closePage", closePageMethod);
        map.put("updatePublicRoomCollectState", collectMethod);
        map.put("recharge", rechargeMethod);
        map.put("registerRefreshBalanceCallback", refreshBalanceMethod);
        map.put("getImmerse", immerseMethod);
        map.put("closeAction", closeActionMethod);
        map.put("registerCallback", registerCallbackMethod);
        map.put("enableAutoDismissOnClick", autoDismissMethod);
        map.put("closeAllHalfPage", closeAllHalfPageMethod);
        commonJsCall.register(map);
        return map;
    }

    protected void applyWindowAttributes(Window window, WindowManager.LayoutParams lp) {
        // Null window or params are skipped without error.
        if (window != null && lp != null) {
            window.setAttributes(lp);
        }
    }

    /**
     * 余额不足弹窗
     */
    public void showNoEnoughDialog(String hint, boolean isFullScreen) {
        // The dialog is built once. Later calls only show it again if it is hidden, so the hint
        // and the isFullScreen value captured by the first call stay in effect.
        if (noEnoughDialog == null) {
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_show_no_enough_dialog");
            noEnoughDialog = new CustomDialogNew(this);
            noEnoughDialog.setCanceledOnTouchOutside(false);
            noEnoughDialog.setTitleText(StringUtils.getString(com.ixvavan.kuaiya.R.string.aho));
            if (!TextUtils.isEmpty(hint)) {
                noEnoughDialog.setContentText(hint);
            } else {
                noEnoughDialog.setContentText(StringUtils.getString(com.ixvavan.kuaiya.R.string.ahp));
            }

            noEnoughDialog.setConfirmText(StringUtils.getString(com.ixvavan.kuaiya.R.string.ahq));
            noEnoughDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onCLickOk() {
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_recharge_click");
                    openPayPage(isFullScreen);
                }

                @Override
                public void onClickCancel() {
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_cancel_click");
                }

                @Override
                public void Trigger(Object o) {

                }
            });
            noEnoughDialog.show();
        } else {
            if (!noEnoughDialog.isShowing()) {
                noEnoughDialog.show();
            }
        }
    }


    private IJSBridgeMethod loginMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callbackId, JSONObject data) {
            // Opens the login screen. Nothing is reported back to callbackId.
            ActivityJumpUtils.jumpLoginActivity(ActivityH5Inner.this);
        }
    };

    private IJSBridgeMethod rechargeMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callbackId, JSONObject data) {
            try {
                // optBoolean and optString default to false and "". A call without showHint opens
                // the payment page directly. A null data throws NullPointerException, which the
                // catch below swallows.
                boolean showHint = data.optBoolean("showHint");
                String hint = data.optString("hint");
                boolean isFullScreen = data.optBoolean("isFull");
                if (showHint) {
                    showNoEnoughDialog(hint, isFullScreen);

                } else {
                    openPayPage(isFullScreen);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private IJSBridgeMethod refreshBalanceMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callbackId, JSONObject data) {
            try {
                // Only the latest callback id is kept. A successful PaymentPageFinish event calls
                // it with null data.
                payCallbackName = callbackId;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private IJSBridgeMethod callShareMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callbackId, JSONObject data) {
            // Missing keys become "" and wxType 0, so an empty shareTo opens the share menu.
            if (data != null) {
                String relateId = data.optString("relateId");
                String shareLinkUrl = data.optString("url");
                String shareTitle = data.optString("title");
                String shareDesc = data.optString("desc");
                String shareImage = data.optString("imageUrl");
                String shareTo = data.optString("shareTo");
                String type = data.optString("sharePage");
                String wxUname = data.optString("wxUname");
                String wxPath = data.optString("wxPath");
                int wxType = data.optInt("wxType");
                doShare(relateId, shareLinkUrl, shareTitle, shareDesc, shareImage, shareTo, type, wxUname, wxPath, wxType);
            }
        }
    };

    private IJSBridgeMethod mallPayMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callbackId, JSONObject data) {
            // Payment goes through only once initWithIntent has created mallPayManager.
            if (data != null && mallPayManager != null) {
                mallPayManager.pay(data, callbackId);
            }
        }
    };

    private IJSBridgeMethod visibilityMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callbackId, JSONObject data) {
            if (visibilityManager != null) {
                // onResume and onPause notify registered callbacks with "visible" and "hidden".
                visibilityManager.registerCallback(callbackId);
            }
        }
    };

    private IJSBridgeMethod paramsMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callbackId, JSONObject data) {
            if (paramsManager != null) {
                paramsManager.getParameters(callbackId, data, null);
            }
        }
    };

    private IJSBridgeMethod closePageMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callbackId, JSONObject data) {
            // Ends the page directly, bypassing the back-press logic.
            finish();
        }
    };

    private IJSBridgeMethod collectMethod = (method, callbackId, data) -> {
        if (data == null) {
            return;
        }
        // A missing "isCollect" posts false.
        boolean collect = data.optBoolean("isCollect");
        EventBusManager.getInstance().getBus().post(new ProomCollectEventBusBean(collect));
    };

    private IJSBridgeMethod routeMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callbackId, JSONObject data) {
            if (routeManager != null) {
                // scene comes from the "scene" extra and is null when that extra is absent.
                routeManager.route(scene, method, callbackId, data);
            }
        }
    };

    private IJSBridgeMethod registerCallbackMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callbackId, JSONObject data) {
            if (registerCallbackManager != null) {
                // Registration is handed on with the method name and the callback id.
                registerCallbackManager.register(method, callbackId, data);
            }
        }
    };

    private IJSBridgeMethod pkMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callbackId, JSONObject data) {
            if (null != data) {
                // Only the key's presence counts, not its value. Checks run in the order rank,
                // happy, gift, so the first key found picks PK type 1, 2 or 3.
                if (data.has("showRankPk")) {
                    EventBusManager.getInstance().getBus().post(new PKTypeEvent(1));
                } else if (data.has("showHappyPk")) {
                    EventBusManager.getInstance().getBus().post(new PKTypeEvent(2));
                } else if (data.has("showGiftPk")) {
                    EventBusManager.getInstance().getBus().post(new PKTypeEvent(3));
                }
            }
        }
    };

    private IJSBridgeMethod immerseMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callbackId, JSONObject data) {
            JSONObject result = new JSONObject();
            try {
                // Replies with code 0 and the top inset, so the page can pad its content under the
                // status bar.
                result.put("insetsTop", MarginWindowInsetsKt.getInsetsTop());
                webView.callbackJS(callbackId, JSBridgeUtil.buildResult(0, "", result));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private IJSBridgeMethod closeActionMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callbackId, JSONObject data) {
            try {
                if (data != null) {
                    // Only type 1 acts, closing the play-with dialog. A missing type reads as 0
                    // and does nothing.
                    int type = data.optInt("type");
                    if (type == 1) {
                        PlayWithDialogManager.getInstance().closeDialog();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private IJSBridgeMethod autoDismissMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callbackId, JSONObject data) {
            if (data != null) {
                try {
                    boolean enable = data.optBoolean("enable");
                    // When enabled, a touch outside the window finishes the activity, which
                    // matters when it is shown as a bottom or side dialog.
                    setFinishOnTouchOutside(enable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private IJSBridgeMethod closeAllHalfPageMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String method, String callbackId, JSONObject data) {
            // Other pages decide on this event themselves; this activity does not subscribe to it
            // here.
            EventBusManager.getInstance().getBus().post(new CloseAllHalfPageEvent());
        }
    };

    @Override
    protected boolean isNormalPage() {
        // Special H5 pages report themselves as not normal pages to the base activity.
        return !isSpecialH5Url();
    }

    protected void initWithIntent(Intent intent, Bundle savedInstanceState, boolean supportDialog) {

        // The extra uses the platform constants for portrait and landscape, and 2 here stands for
        // reverse landscape. Any other value leaves the orientation unchanged. Failures are
        // ignored.
        try {
            if (intent != null && intent.hasExtra("screen_orientation_type")) {
                orientationType = intent.getIntExtra("screen_orientation_type", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (orientationType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {//竖屏
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else if (orientationType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//横屏
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else if (orientationType == 2) {//反向横屏
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                }
            }
        } catch (Exception e) {

        }

        // The layout must be set before the views below are looked up.
        setContentView(getLayoutId());
        try {
            // A fresh start reads the extras. A restore reads only the six saved values, so title,
            // hideTopBar, h5token, scene, image and the close-event flag keep their defaults after
            // recreation.
            if (savedInstanceState == null) {
                url = getIntent().getStringExtra("URL");
                if (getIntent().hasExtra("image")) {
                    image = getIntent().getStringExtra("image");
                }

                if (getIntent().hasExtra("rightUrl")) {
                    rightUrl = getIntent().getStringExtra("rightUrl");
                }
                if (getIntent().hasExtra("rightText")) {
                    rightText = getIntent().getStringExtra("rightText");
                }
                if (getIntent().hasExtra("share")) {
                    shareEnabled = getIntent().getBooleanExtra("share", true);
                }
                if (getIntent().hasExtra("title")) {
                    titleOverride = getIntent().getStringExtra("title");
                }

                if (getIntent().hasExtra("backFinish")) {
                    backFinish = getIntent().getBooleanExtra("backFinish", true);
                }
                if (getIntent().hasExtra("from")) {
                    fromType = getIntent().getIntExtra("from", 0);
                }
                if (getIntent().hasExtra("hideTopbar")) {
                    hideTopBar = getIntent().getBooleanExtra("hideTopbar", false);
                }
                if (getIntent().hasExtra("h5token")) {
                    h5Token = getIntent().getStringExtra("h5token");
                }
                if (getIntent().hasExtra("scene")) {
                    scene = getIntent().getStringExtra("scene");
                }
                if (getIntent().hasExtra("handle_close_event")) {
                    handleCloseEvent = getIntent().getBooleanExtra("handle_close_event", false);
                }
            } else {
                url = savedInstanceState.getString("URL");

                rightUrl = savedInstanceState.getString("rightUrl");
                rightText = savedInstanceState.getString("rightText");
                shareEnabled = savedInstanceState.getBoolean("share");
                backFinish = savedInstanceState.getBoolean("backFinish");
                fromType = savedInstanceState.getInt("from");
            }
            // Share text, mini-program values and flags come from the start URL's query. Example:
            // "…?shareTitle=Hi&notitle=TRUE" gives shareTitle "Hi" and hides the top bar, because
            // notitle is compared ignoring case.
            if (!TextUtils.isEmpty(url)) {
                url = url.trim();

                Uri uri = Uri.parse(url);

                shareTitle = uri.getQueryParameter("shareTitle");
                shareContent = uri.getQueryParameter("shareContent");
                shareImage = uri.getQueryParameter("shareImage");
                shareLinkUrl = uri.getQueryParameter("shareLinkurl");
                shareTo = uri.getQueryParameter("shareTo");
                sharePage = uri.getQueryParameter("sharePage");
                fromWhere = uri.getQueryParameter("fromWhere");
                wxUname = uri.getQueryParameter("wxUname");
                wxPath = uri.getQueryParameter("wxPath");
                transparent = uri.getBooleanQueryParameter("transparent", false);
                showExemption = uri.getBooleanQueryParameter("showExemption", showExemption);
                authorId = uri.getQueryParameter("authorId");
                liveId = uri.getQueryParameter("liveId");

                // The exemption dialog opens during setup, before the WebView exists.
                if (showExemption) {
                    showExemptionDialog();
                }

                // The notitle query can only turn hiding on, never undo a true extra.
                if (!hideTopBar) {
                    hideTopBar = "true".equalsIgnoreCase(uri.getQueryParameter("notitle"));
                }
            } else {
                finish();
            }

        } catch (Exception ex) {

        }

        // An empty url ends here with a toast, before any view or WebView setup. Without this
        // check, finish() above would be followed by a full setup.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.cx1));
            finish();
            return;
        }

        // Common params go into the url field itself, so later loads, saved state and reports all
        // carry them.
        url = appendCommonParams(url);

        // The lists must be loaded before syncCookie and loadPageUrl below, which depend on the
        // white list and scheme list.
        loadFilterLists();

        containerGroup = (ViewGroup) findViewById(com.ixvavan.kuaiya.R.id.b10);
        llContainer = (LinearLayout) findViewById(com.ixvavan.kuaiya.R.id.b0z);
        topBar = (TopBarView) findViewById(com.qihoo.qchatkit.R.id.actionbar_view_layout);

        backView = findViewById(com.ixvavan.kuaiya.R.id.jy);
        backView.setOnClickListener(this);


        if (intent.hasExtra("bgColor")) {
            try {
                // The value is passed to setBackgroundResource, so the extra must be a drawable or
                // colour resource id. Anything that fails falls back to white.
                int bgColor = intent.getIntExtra("bgColor", 0xffffffff);
                topBar.setBackgroundResource(bgColor);
            } catch (Exception e) {
                topBar.setBackgroundResource(com.qihoo.qchat.R.color.color_white_ffffff);
            }
        } else {
            topBar.setBackgroundResource(com.qihoo.qchat.R.color.color_white_ffffff);
        }

        if (intent.hasExtra("centerTextColor")) {
            try {
                int colorInt = intent.getIntExtra("centerTextColor", 0xffffffff);
                // This extra is also read as a colour resource id. Failures keep the default title
                // colour.
                topBar.titleView.setTextColor(AppEnvLite.getContext().getResources().getColor(colorInt));
            } catch (Exception e) {
            }
        }

        topBar.findViewById(com.qihoo.qchatkit.R.id.top_bar_left_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The title starts as the "title" extra, which may be null, until the page reports its
        // own.
        topBar.titleView.setText(titleOverride);

        boolean showRightTopbar = !isShareInfoIncomplete();
        topBar.rightButton.setVisibility(showRightTopbar ? View.VISIBLE : View.GONE);
        if (intent.hasExtra("rightTextColor")) {
            try {
                rightTextColor = intent.getStringExtra("rightTextColor");
                topBar.rightButton.setTextColor(Color.parseColor(rightTextColor));
            } catch (Exception e1) {
                topBar.rightButton.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.text_pink_bingbing));
            }
        } else {
            topBar.rightButton.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.text_pink_bingbing));
        }

        // A floating back view replaces the hidden bar. fitsSystemWindows and the insets listener
        // keep it clear of the screen cutout.
        if (hideTopBar) {
            topBar.setVisibility(View.GONE);
            backView.setVisibility(View.VISIBLE);
            //适配刘海
            backView.setFitsSystemWindows(true);
            ViewCompat.setOnApplyWindowInsetsListener(backView, new MarginWindowInsets(DisplayUtils.dip2px(3.0f)));
        }

        if (shareEnabled) {
            topBar.rightButton.setCompoundDrawablesWithIntrinsicBounds(com.ixvavan.kuaiya.R.drawable.a0b, 0, 0, 0);
            topBar.rightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Missing share fields are filled lazily on the first click and stored in the
                    // fields, so later clicks reuse them. Title falls back to the bar text,
                    // content to the title, image to the "image" extra or an app icon written as
                    // JPEG, link to url, and target to "all".
                    if (TextUtils.isEmpty(shareTitle)) {
                        if (topBar.titleView != null) {
                            shareTitle = topBar.titleView.getText().toString();
                        } else {
                            shareTitle = StringUtils.getString(com.ixvavan.kuaiya.R.string.app_name);
                        }
                    }
                    if (TextUtils.isEmpty(shareContent)) {
                        shareContent = shareTitle;
                    }
                    if (TextUtils.isEmpty(shareImage)) {
                        if (TextUtils.isEmpty(image)) {
                            File imgFile = FileUtilsLite.getIconFile();
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), com.ixvavan.kuaiya.R.drawable.ao7);
                            BitmapUtilsLite.compressToJpegFile(bitmap, imgFile);
                            if (imgFile != null && imgFile.exists()) {
                                shareImage = imgFile.getAbsolutePath();
                            }
                        } else {
                            shareImage = image;
                        }
                    }
                    if (TextUtils.isEmpty(shareLinkUrl)) {
                        shareLinkUrl = url;
                    }
                    if (!TextUtils.isEmpty(shareLinkUrl)) {
                        shareLinkUrl = shareLinkUrl.trim();
                    }
                    if (TextUtils.isEmpty(shareTo)) {
                        shareTo = "all";
                    }
                    doShare("", shareLinkUrl, shareTitle, shareContent, shareImage, shareTo, sharePage, wxUname, wxPath, 0);
                }
            });

        }
        // Cookies are synced before the WebView is built, so the first request carries them.
        syncCookie(url);
        webContainer = (RelativeLayout) findViewById(com.ixvavan.kuaiya.R.id.elq);
        SystemClock.uptimeMillis();
        // If buildSonic returns null, everything below is skipped: no WebView is created and no
        // URL is loaded.
        sonicWebView = SonicHelper.getInstance(this)
                .setUserAgent(HttpUtils.getUserAgent())
                .buildSonic(url);
        if (sonicWebView != null) {
            sonicWebView.setUserAgent(HttpUtils.getUserAgent())
                    .setJSBridgeMethod(buildJsBridgeMethods())
                    .setJSBridgeDefaultJSCall(new DefaultJSCall("H5Inner"))
                    .setDefaultTitle(StringUtils.getString(com.ixvavan.kuaiya.R.string.dl));

            webView = sonicWebView.buildWebView(this);
            ViewUtils.allowMediaAutoPlay(webView);
            // setBackgrounds uses webView, so it must follow buildWebView.
            setBackgrounds(supportDialog);
            webContainer.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            sonicWebView.setSonicWebChromeClient(webChromeClient);

            // Each manager holds the WebView to answer its bridge calls. All are created once here
            // and released in onDestroy.
            mallPayManager = new MallPayManager(this, MallPayManager.FROM.H5, webView);

            visibilityManager = new WebViewVisibilityManager(webView);

            routeManager = new H5RouteManager(webView);
            routeManager.setRouteCallback(routeCallback);

            paramsManager = new H5ParamsManager(webView);

            registerCallbackManager = new H5RegisterCallbackManager(webView);

            sonicWebView.setSonicClient(new SonicWebView.SonicClient() {
                @Override
                public void onPageStarted(SonicWebView sonicWebView, WebView webView, String url, Bitmap favicon) {
                    // Each load shows the loading view and hides the error view. A title cached
                    // for the URL is shown at once.
                    findViewById(com.ixvavan.kuaiya.R.id.e3).setVisibility(View.VISIBLE);
                    ViewError errorLayout = (ViewError) findViewById(com.ixvavan.kuaiya.R.id.e2);
                    if (errorLayout != null) {
                        errorLayout.setVisibility(View.GONE);
                    }

                    String title = titleMap.get(url);
                    if (!TextUtils.isEmpty(title)) {
                        topBar.titleView.setText(title);
                    }
                }

                @Override
                public void onPageFinished(SonicWebView sonicWebView, WebView webView, String url) {
                    LivingLog.logInfo(tag, "onPageFinished ");
                    findViewById(com.ixvavan.kuaiya.R.id.e3).setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(SonicWebView sonicView, WebView view, int errorCode, String description, String failingUrl) {
                    LivingLog.logInfo(tag, "onReceivedError code=" + errorCode + ",desc=" + description);
                    // Only host lookup, connect and timeout errors show the retry layout. Any
                    // other code opens the activity's url field, not failingUrl, with ACTION_VIEW.
                    if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT) {
                        ToastUtils.showToast(ActivityH5Inner.this, StringUtils.getString(com.ixvavan.kuaiya.R.string.dr));
                        ViewError errorLayout = (ViewError) findViewById(com.ixvavan.kuaiya.R.id.e2);
                        if (errorLayout != null) {
                            errorLayout.setVisibility(View.VISIBLE);
                            errorLayout.retryButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    topBar.titleView.setVisibility(View.VISIBLE);
                                    WebView currentWebview = webView;
                                    if (currentWebview != null) {
                                        currentWebview.reload();
                                    }
                                }
                            });
                        }

                    } else {
                        Uri uri = Uri.parse(url);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                        ToastUtils.showToast(ActivityH5Inner.this, StringUtils.getString(com.ixvavan.kuaiya.R.string.dq));
                    }
                    findViewById(com.ixvavan.kuaiya.R.id.e3).setVisibility(View.GONE);
                    // shouldShowTopBar is a hook that returns true here, so the bar reappears
                    // after an error even when it was hidden.
                    if (topBar != null && shouldShowTopBar()) {
                        LivingLog.logInfo(tag, "reshow topbar");
                        topBar.setVisibility(View.VISIBLE);
                    }

                    CommonWebView currentWebview = webView;
                    if (currentWebview != null) {
                        currentWebview.onReceivedError();
                    }

                    // Errors are reported under warningType, which is "webview" unless the intent
                    // named another.
                    if (null != view) {
                        WarningReportService.Companion.report(warningType, failingUrl, errorCode, description, view.getUrl());
                        LogManager.getInstance().log(tag, "url:" + view.getUrl() + "  onReceivedError:" + description);
                    } else {
                        WarningReportService.Companion.report(warningType, failingUrl, errorCode, description, "");
                    }
                }


                @Override
                public boolean shouldOverrideUrlLoading(SonicWebView sonicWebView, WebView webView, String url) {
                    LivingLog.logInfo(tag, "shouldOverrideUrlLoading url = " + url);
                    if (TextUtils.isEmpty(url)) {
                        return true;
                    }

                    // App and configured schemes are sent to the system. A missing handler or a
                    // security refusal is only logged, and the WebView does not load the URL.
                    if (shouldOpenExternally(url)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }

                        return true;
                    }

                    Map<String, String> params = new HashMap<>();
                    params.put("network", WSUtil.getNetworkType(ActivityH5Inner.this));
                    params.put("appname", "wuye");
                    // The params are added to a copy. When false is returned the WebView loads its
                    // own request URL, so only the url field keeps the extra params.
                    url = JumpUtils.H5Inner.appendParams(url, params);
                    if (url.startsWith("https://") || url.startsWith("http://")) {
                        if (isInternalUrl(url)) {
                            ActivityH5Inner.this.url = url;
                            return false;
                        }

                        // External http(s) links leave the app and close this page.
                        JumpUtils.H5Inner.openOutside(AppEnvLite.getContext(), url);
                        finish();
                        return true;
                    }

                    // mailto: links are dropped without a toast. Every other scheme is reported
                    // along with the current page URL.
                    if (!url.startsWith("mailto:")) {
                        ToastUtils.showToast(ActivityH5Inner.this, StringUtils.getString(com.ixvavan.kuaiya.R.string.cx4));
                        UserHttpManager.getInstance().reportH5InvalidUrl(ActivityH5Inner.this.url, url);
                    }

                    return true;
                }

                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    // After the renderer goes away the WebView can't be used again. It is removed,
                    // destroyed and cleared, and the activity finishes 100 ms later. Per the
                    // platform API, returning false here lets the system end the app process.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "h5_renderprocessgone", WebViewGoneInfo.getMap("ActivityH5Inner", detail.didCrash(), url));
                        LogManager.getInstance().log("webview", "ActivityH5Inner onRenderProcessGone " + (detail != null ? detail.didCrash() : " null"));
                    }
                    if (webView != null) {
                        ViewParent parent = webView.getParent();
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(webView);
                        }
                        webView.destroy();
                        webView = null;
                        ThreadUtils.postDelayed(() -> finish(), 100L);
                    }
                    return H5Utils.Companion.isRenderGoneHandled();
                }

                @Override
                public void onReceivedHttpError(SonicWebView sonicWebView, WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
                    // HTTP errors are only reported. The page stays as the WebView shows it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (null != webView) {
                            WarningReportService.Companion.report(warningType, request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), webView.getUrl());
                            LogManager.getInstance().log(tag, "url:" + webView.getUrl() + "  onReceivedHttpError:" + errorResponse.getReasonPhrase());
                        } else {
                            WarningReportService.Companion.report(warningType, request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), "");
                        }
                    }
                }

                @Override
                public void onReceivedSslError(SonicWebView sonicWebView, WebView webView, SslErrorHandler handler, SslError error) {
                    // SSL errors are reported with code -1 and the error text.
                    if (null != handler && null != error) {
                        String url = error.getUrl();
                        String msg = error.toString();
                        if (null != webView) {
                            WarningReportService.Companion.report(warningType, url, -1, msg, webView.getUrl());
                            LogManager.getInstance().log(tag, "url:" + webView.getUrl() + "  onReceivedHttpError:" + msg);
                        } else {
                            WarningReportService.Companion.report(warningType, url, -1, msg, "");
                        }
                    }
                }
            });

            // The SDK is created once and attached to the WebView. Its callback asks for camera
            // permission when the page needs it.
            if (faceVerifySdk == null) {
                faceVerifySdk = new WBH5FaceVerifySDK(faceVerifyCallback);
            }

            faceVerifySdk.setupWebView(webView, getApplicationContext());

            // This runs after the share listener was set, so when both rightText and rightUrl are
            // given, the button opens rightUrl instead of sharing. Visibility was already decided
            // above.
            setRightButton(rightText, rightUrl, false);
            // The load comes last, once every client and manager is in place.
            loadPageUrl(url);
        }
    }

    protected boolean shouldShowTopBar() {
        return true;
    }

    protected int getLayoutId() {
        return com.ixvavan.kuaiya.R.layout.c0;
    }

    @Override
    public void callBackJS(String callbackId, JSONObject data) {
        // Used by commonJsCall and the payment callback. With no WebView or an empty id, the call
        // is only logged.
        if (webView != null && !TextUtils.isEmpty(callbackId)) {
            webView.callbackJS(callbackId, data);
        } else {

            LogManager.getInstance().logError(tag, "callBackJS", 1576, tag, " call back js  webview is null:"
                    + (webView == null) + " call back is null" + TextUtils.isEmpty(callbackId));
        }

    }

    @Override
    public void finish() {
        // Each finish() posts ChargeResult, whatever the reason for closing. Pages started as
        // dialogs also get an exit animation matching their entry.
        super.finish();
        try {
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }

            if (getIntent().getBooleanExtra("support_dialog", false)) {
                boolean changeOrientation = intent.getBooleanExtra("if_orientation_change", false);
                if (changeOrientation) {
                    overridePendingTransition(com.qihoo.qchatkit.R.anim.slide_in_right, com.qihoo.qchatkit.R.anim.slide_out_right);
                } else {
                    overridePendingTransition(com.qihoo.qchat.R.anim.mini_push_up_in, com.qihoo.qchat.R.anim.mini_push_up_out);
                }
            }
            EventBusManager.getInstance().getBus().post(new ChargeResult());

        } catch (Exception ignore) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The face-verification SDK gets the first chance at every result.
            if (faceVerifySdk != null && faceVerifySdk.handleActivityResult(requestCode, resultCode, data)) {
                return;
            }

            if (requestCode == 101 && resultCode == RESULT_OK) {
                if (!TextUtils.isEmpty(zhimaParam)) {
                    openUrl(zhimaParam, false, true);
                }
            } else if (requestCode == 1) {
                if (data != null) {
                    Bundle bundle = data.getBundleExtra("pics");
                    if (bundle != null) {
                        Serializable serializable = bundle.getSerializable("pics_array");
                        if (serializable != null) {
                            // Only the first picked path is used. From Android Q on, a content URI
                            // comes from the FileProvider authority package name plus
                            // ".fileProvider". Older versions use Utils.getFileUri.
                            ArrayList<String> photoUrls = (ArrayList<String>) serializable;
                            if (photoUrls != null && photoUrls.size() > 0) {
                                String url = photoUrls.get(0);
                                if (TextUtils.isEmpty(url)) {
                                    return;
                                }
                                Uri uri;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    File file = new File(url);
                                    uri = FileProvider.getUriForFile(AppEnvLite.getContext(), AppEnvLite.getPackageName() + ".fileProvider", file);
                                } else {
                                    uri = Utils.getFileUri(ActivityH5Inner.this, new File(url));
                                }
                                if (fileCallback != null) {
                                    fileCallback.onReceiveValue(uri);
                                    fileCallback = null;
                                } else if (fileCallbackArray != null) {
                                    fileCallbackArray.onReceiveValue(new Uri[]{uri});
                                    fileCallbackArray = null;
                                }
                            }
                        }
                    }
                } else {
                    // A cancelled pick arrives with null data and is answered with null, so the
                    // page's chooser can be used again.
                    if (fileCallback != null) {
                        fileCallback.onReceiveValue(null);
                        fileCallback = null;
                    } else if (fileCallbackArray != null) {
                        fileCallbackArray.onReceiveValue(null);
                        fileCallbackArray = null;
                    }
                }
            } else if (requestCode == 2) {
                //用户设置界面返回跳转到此页面，需要重新刷新h5页面
                if (webView != null) {
                    webView.reload();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        LivingLog.logInfo(tag, "onBackPressed");
        // Below Android O, a true return from the support fragment manager's popBackStackImmediate() ends the back
        // press here. The WebView history and finish logic are then never reached.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && getSupportFragmentManager() != null && getSupportFragmentManager().popBackStackImmediate()) {
            return;
        }

        // A forceFinish match leaves at once, skipping WebView history and the fromType handling.
        if (canFinishOnBack()) {
            super.onBackPressed();
            return;
        }

        // goBack() runs before backFinish is checked, so with backFinish set the WebView may still
        // step back while the activity goes on to finish. When the press ends here, the cached
        // title of the page now shown is restored and removed from the cache.
        if (sonicWebView != null && sonicWebView.goBack() && !backFinish) {
            try {
                String url = webView.getUrl();
                String title = titleMap.get(url);
                if (!TextUtils.isEmpty(title)) {
                    topBar.titleView.setText(title);
                    titleMap.remove(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // The activity reaches this point only when no history step handled the press.
        if (fromType == 0) {
            setResult(RESULT_OK);
        } else if (fromType == 2) {
            // 启动MainActivity
            Bundle bundle = new Bundle();
            bundle.putBoolean("selectSquareTab", true);
            MainActivity.startWithBundle(this, bundle);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the floating back view is routed here, and it behaves like the system back key.
            case com.ixvavan.kuaiya.R.id.jy:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // isRunning is set before anything can fail, and onDestroy clears it.
        isRunning = true;
        final Intent intent = getIntent();
        boolean supportDialog = false;
        try {
            supportDialog = intent.getBooleanExtra("support_dialog", false);
            dialogNoDim = intent.getBooleanExtra("dialog_no_dim", false);
            // The window is set up before super.onCreate so its theme and size apply from the
            // start. A failure in this block leaves supportDialog and skipPermission false.
            initDialogWindow(intent, supportDialog);
            url = intent.getStringExtra("URL");

            if (TextUtils.isEmpty(warningType = intent.getStringExtra("WarningType"))) {

                warningType = "webview";
            }
            boolean noPermission = intent.getBooleanExtra("no_permission", false);
            // Special H5 pages skip the base permission request, just like the "no_permission"
            // extra.
            skipPermission = noPermission || isSpecialH5Url();

        } catch (Exception h5Ex) {
        }
        super.onCreate(savedInstanceState);

        if (skipPermission) {
            initWithIntent(intent, savedInstanceState, supportDialog);
        } else {
            final boolean finalSupportDialog = supportDialog;
            PermissionManager permissionManager = new PermissionManager();
            permissionManager.requestBasePermission(this, new PermissionManager.PermissionRequstCallBack() {
                @Override
                public void onFail() {
                    // In strict privacy mode a refusal closes the page. Otherwise the application
                    // finishes its base init and the page opens as if permission were granted.
                    if (PrivacyConfig.Companion.isStrictMode()) {
                        finish();
                    } else {
                        BaseApplication.getInstance().initBaseApplication();
                        onSuccess();
                    }
                }

                @Override
                public void onSuccess() {
                    initWithIntent(intent, savedInstanceState, finalSupportDialog);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        isRunning = false;
        // The bus checked here is getBus(), while onResume registers on getSubscribeBus().
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
        if (mallPayManager != null) {
            mallPayManager.destroy();
            mallPayManager = null;
        }
        if (sonicWebView != null) {
            sonicWebView.onDestroy();
            sonicWebView = null;
        }
        if (paramsManager != null) {
            paramsManager.destroy();
            paramsManager = null;
        }

        if (registerCallbackManager != null) {
            registerCallbackManager.release();
            registerCallbackManager = null;
        }

        if (routeManager != null) {
            routeManager.destroy();
            routeManager = null;
        }

        // The cached titles go away with the page. The next instance starts with an empty map.
        if (titleMap != null) {
            titleMap.clear();
        }

        // Clears the full-screen page case that onResume set.
        DialogDisturbWatcher.getInstance().setDisturbState(DialogDisturbWatcher.DisturbSplashPage, false);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        if (isFinishing()) {
            return;
        }
        // Types 1 and 15 reload the page, after syncing cookies and rechecking the URL. Type 3 is
        // a follow result and type 4 an unfollow result; a non-zero errno sends errmsg, zero sends
        // "success".
        switch (userBean.type) {
            case 1:
            case 15:
                loadPageUrl(url);
                webView.reload();
                break;
            case 3:
                if (userBean.errno != 0) {
                    sendFollowResult(userBean.errno, userBean.errmsg, userBean.mUserId, 0);
                } else {
                    sendFollowResult(userBean.errno, "success", userBean.mUserId, 0);
                }
                break;
            case 4:
                if (userBean.errno != 0) {
                    sendFollowResult(userBean.errno, userBean.errmsg, userBean.mUserId, 1);
                } else {
                    sendFollowResult(userBean.errno, "success", userBean.mUserId, 1);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieManager cm = CookieManager.getInstance();
        cm.getCookie(".mainsite.example/");
        if (visibilityManager != null) {
            // Pages that registered through registerVisibilityChangeCallback learn that they went
            // hidden.
            visibilityManager.notifyVisibility("hidden");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registration is checked each time, so repeated resumes register only once.
        if (!EventBusManager.getInstance().getSubscribeBus().isRegistered(this)) {
            EventBusManager.getInstance().getSubscribeBus().register(this);
        }
        // Cookies are synced again on each resume with the current url, which
        // shouldOverrideUrlLoading may have changed.
        syncCookie(url);
        if (visibilityManager != null) {
            visibilityManager.notifyVisibility("visible");
        }
        DialogDisturbWatcher.getInstance().setDisturbState(DialogDisturbWatcher.DisturbSplashPage, true);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Right URL and text are saved only when non-empty, so a restore reads null for them.
        outState.putString("URL", url);
        if (!TextUtils.isEmpty(rightUrl)) {
            outState.putString("rightUrl", rightUrl);
        }
        if (!TextUtils.isEmpty(rightText)) {
            outState.putString("rightText", rightText);
        }

        // Only URL, right button text and link, share and backFinish flags, and "from" are saved.
        outState.putBoolean("share", shareEnabled);
        outState.putBoolean("backFinish", backFinish);
        outState.putInt("from", fromType);
    }

    /**
     * 设置背景颜色
     */
    protected void setBackgrounds(boolean supportDialog) {
        // For dialog pages the top bar is always hidden and the WebView is transparent, so the
        // container's drawable shows. The transparent flag picks which drawable is used. Normal
        // pages give the WebView either a transparent or a white background.
        if (supportDialog) {
            if (transparent) {
                containerGroup.setBackgroundResource(com.ixvavan.kuaiya.R.drawable.aif);
                if (llContainer != null) llContainer.setBackgroundResource(com.ixvavan.kuaiya.R.drawable.aif);
            } else {
                containerGroup.setBackgroundResource(com.ixvavan.kuaiya.R.drawable.aly);
            }
            topBar.setVisibility(View.GONE);
            webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } else {
            webView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));

            if (transparent) {
                webView.setBackgroundResource(com.qihoo.qchat.R.color.color_transparent);
                containerGroup.setBackgroundResource(com.ixvavan.kuaiya.R.drawable.aif);
                if (llContainer != null) llContainer.setBackgroundResource(com.ixvavan.kuaiya.R.drawable.aif);
            } else {
                webView.setBackgroundResource(com.qihoo.qchatkit.R.color.white);
                containerGroup.setBackgroundResource(com.ixvavan.kuaiya.R.drawable.aly);
            }
        }
    }

    protected void initDialogWindow(Intent intent, boolean supportDialog) {
        Window w = getWindow();
        // Nothing changes for normal pages. dialog_ratio defaults to 1, a full-height sheet, and
        // if_orientation_change picks the right-side panel instead of the bottom sheet.
        if (supportDialog) {
            dialogRatio = intent.getFloatExtra("dialog_ratio", 1f);
            isHwRatio = intent.getBooleanExtra("is_hwratio", false);
            boolean changeOrientation = intent.getBooleanExtra("if_orientation_change", false);
            WindowManager.LayoutParams lp = w.getAttributes();

            if (changeOrientation) {
                setupLandscapeWindow(lp);
            } else {
                setupBottomDialog(lp);
            }
            applyWindowAttributes(w, lp);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareResaultEventBusModel model) {
        if (isFinishing() || model == null) return;
        // If building the JSON fails, the raw error message is escaped and sent instead. Example:
        // code 0 and "ok" send {"errno":0,"errmsg":"ok"} to appShareCallback.
        String callBackString = model.errorMsg;
        try {
            JSONStringer s = new JSONStringer();
            s.object();

            s.key("errno");
            s.value(model.errorCode);

            s.key("errmsg");
            s.value(model.errorMsg);

            s.endObject();
            callBackString = s.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LivingLog.logDebug("share", "分享结果回调" + callBackString);
        callBackString = StringUtils.escapeJs(callBackString);
        String script = "javascript:appShareCallback('" + callBackString + "')";
        webView.loadUrl(script);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseActivityEvent closeActivityEvent) {
        // The page finishes when handleCloseEvent is set or the event is forced, and it is not
        // already finishing. Example: a non-forced event closes only pages opened with
        // handle_close_event true.
        boolean showCash = false;
        if (handleCloseEvent || closeActivityEvent.isForce()) {
            showCash = true;
        }
        if (isFinishing() || closeActivityEvent == null || !showCash) return;
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PaymentPageFinish finish) {
        // Only a successful payment calls the callback registered by
        // registerRefreshBalanceCallback, and an empty id does nothing.
        if (finish != null && finish.success) {
            if (!TextUtils.isEmpty(payCallbackName)) {
                callBackJS(payCallbackName, null);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BackRefreshEvent event) {
        // Reloads only once a WebView exists, after re-syncing cookies and rechecking the URL
        // through loadPageUrl.
        if (webView != null) {
            loadPageUrl(url);
            webView.reload();
        }
    }

    /**
     * Receives the route actions that H5RouteManager decodes. Closing a party room and plain close
     * both finish the page; onIgnored does nothing.
     */
    private H5RouteManager.H5InnerRouteCallback routeCallback = new H5RouteManager.H5InnerRouteCallback() {


        @Override
        public void onOpenNotification(JSONObject paramsObj) {
            if (paramsObj != null) {
                String notificationKey = paramsObj.optString("key");
                // An empty "key" opens nothing.
                if (!TextUtils.isEmpty(notificationKey)) {
                    OpenAppNotificationApi.getInstance().openNotification(ActivityH5Inner.this, notificationKey);
                }

            }
        }

        @Override
        public void onPartyRoomRequest(JSONObject paramsObj) {
            if (paramsObj == null) {
                return;
            }

            PartyRoomOrderManager.Companion.getInstance().handleOrderRequest(paramsObj);

        }

        @Override
        public void onPartyRoomJoin(JSONObject paramsObj) {
            if (paramsObj == null) {
                return;
            }

            PartyRoomOrderManager.Companion.getInstance().joinRoom(ActivityH5Inner.this, paramsObj);

        }

        @Override
        public void onPartyRoomClose(JSONObject paramsObj) {
            if (paramsObj == null) {
                return;
            }
            PartyRoomOrderManager.Companion.getInstance().handleRoomClose(paramsObj);

            finish();
        }

        @Override
        public void onClose(JSONObject paramsObj) {
            finish();
        }

        @Override
        public void onLocationPermission(JSONObject paramsObj) {
            if (permissionManager == null) {
                permissionManager = new PermissionManager();
            }
            // 检查定位权限是否开启
            if (permissionManager.hasLocationPermission(AppEnvLite.getContext())) {
                sendLocationPermissionResult(1);
            } else {
                // 申请定位权限
                requestLocationPermission();
            }

        }

        @Override
        public void onIgnored(JSONObject paramsObj) {

        }
    };

    /**
     * Created on the first location grant and reused by later requests from this page.
     */
    private Map360 map360 = null;
    /**
     * Asks for camera permission on the SDK's behalf and tells it when permission is granted. A
     * refusal is not passed on.
     */
    private WBH5FaceVerifySDK.WBH5FaceVerifyCallBack faceVerifyCallback = new WBH5FaceVerifySDK.WBH5FaceVerifyCallBack() {
        @Override
        public void onRequestPermission() {
            if (permissionManager == null) {
                permissionManager = new PermissionManager();
            }
            permissionManager.requestCameraPermission(ActivityH5Inner.this, new PermissionManager.PermissionRequstCallBack() {
                @Override
                public void onSuccess() {
                    if (faceVerifySdk != null) {
                        faceVerifySdk.onPermissionGranted(ActivityH5Inner.this);
                    }
                }

                @Override
                public void onFail() {
                }
            });
        }
    };

    /**
     * Marker event with no fields. Posting it reloads the current page in any running instance
     * subscribed to the bus.
     */
    public static class BackRefreshEvent {
    }

}
