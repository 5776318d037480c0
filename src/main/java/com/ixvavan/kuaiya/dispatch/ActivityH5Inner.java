/*
 * Shows an in-app web page in a Sonic-backed WebView and connects it to native features such as
 * sharing, login, follow, payment, recharge, location, real-name and face verification, and file
 * picking. onCreate reads the launch extras, shaping the window as a bottom sheet or a right-side
 * panel when dialog mode is requested. It then builds the page through initViews, either at once
 * or after the H5 permission is granted; initViews parses options from the URL query, wires the
 * bridge methods and web clients, and loads the page. Every navigation passes the same checks:
 * custom schemes are handed off, http(s) hosts accepted by isTrustedUrl load in place, and other
 * hosts open elsewhere while this screen closes. The page calls native code through registered
 * bridge methods or "MyApp:" prompt messages. Results go back through bridge callbacks or named
 * JavaScript functions, and event-bus subscribers pass login, follow, share, payment and close
 * events back to the page.
 */
package com.ixvavan.kuaiya.dispatch;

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
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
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

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallavel.lib.asocial.auth.AuthListener;
import com.rallavel.lib.asocial.auth.AuthManager;
import com.rallavel.lib.asocial.utils.NetUtil;
import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.google.gson.reflect.TypeToken;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.detail.refactor.livefeature.proom.collection.mycollectproom.ProomCollectEventBusBean;
import com.bralefen.detail.refactor.livefeature.proom.manager.PartyRoomOrderManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dispatch.CloseActivityEvent;
import com.bralefen.dispatch.H5ParamsManager;
import com.bralefen.dispatch.H5RouteManager;
import com.bralefen.dispatch.ShareResaultEventBusModel;
import com.bralefen.dispatch.WebViewVisibilityManager;
import com.bralefen.dispatch.fadada.WBH5FaceVerifySDK;
import com.bralefen.districtrank.util.DistrictRankUtil;
import com.bralefen.districtrank.view.DistrictHostInfoView;
import com.bralefen.districtrank.view.LiveHostRankView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.finish.LiveFinishShareDialog;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.h5plugin.bridge.CommonJsCall;
import com.bralefen.h5plugin.bridge.DefaultJSCall;
import com.bralefen.location.Location;
import com.bralefen.location.Map360;
import com.bralefen.main.explore.activity.CityIconManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.payment.MallPayManager;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.payment.bean.PaymentPageFinish;
import com.bralefen.pk.PKTypeEvent;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.statistics.EventAgentWrapper;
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
import com.bralefen.webview.bridge.IJSBridgeMethod;
import com.huajiaostates.WSUtil;
import com.bralefen.base.BaseApplication;
import com.ixvavan.kuaiya.imagepicker.gallery.XiangceActivity;
import com.ixvavan.kuaiya.lashou.view.ActivitySubscriptH5Inner;
import com.bralefen.main.MainActivity;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.ixvavan.kuaiya.main.exploretag.hot.active.FollowDialogManager;
import com.ixvavan.kuaiya.me.XiugaixinxiActivity;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.ixvavan.kuaiya.me.realname.ZhimaVerificationInputActivity;
import com.ixvavan.kuaiya.payment.FufeiActivty;
import com.ixvavan.kuaiya.payment.FufeibanpingActivity;
import com.norbelix.mobile.lbs.location.QHLocation;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Router entry for the in-app H5 screen. Subclasses can override getLayoutId, initViews,
 * shouldShowTopBar, applyTransparentBackground, applyDialogWindow and the two window-layout
 * methods to change appearance without touching the navigation checks.
 */
@Route(path = "/activity/h5inner")
public class ActivityH5Inner extends BaseFragmentActivity implements View.OnClickListener, CommonJsCall.CommonJsCallListener {
    /**
     * Log tag; callBackJS also passes it as the module name to the file logger when a callback
     * cannot be delivered.
     */
    private final String tag = ActivityH5Inner.class.getSimpleName();
    /**
     * Static flag set to true at the start of every onCreate and to false in every onDestroy, so
     * it follows the lifecycle of whichever instance ran last rather than counting open pages.
     */
    public static boolean sIsAlive = false;
    /**
     * Pending result for the single-Uri file chooser path, filled by openFileChooser. It is
     * cleared once onActivityResult or a denied storage permission delivers a value. When both
     * callbacks are pending, onActivityResult serves this one first.
     */
    public ValueCallback<Uri> fileCallback;
    /**
     * Pending result for onShowFileChooser. A newer chooser request first answers the older one
     * with null, so the previous file input is released before it is replaced.
     */
    public ValueCallback<Uri[]> filePathCallback;
    private RelativeLayout webContainer;
    protected CommonWebView webView;
    protected View backButton;
    protected TopBarView topBar;
    /**
     * Page address taken from the "URL" extra or from saved state, then trimmed and given network
     * and appname parameters. shouldOverrideUrlLoading replaces it whenever an in-app navigation
     * is allowed, so saved state, reload events and cookie syncing all use the latest accepted
     * address.
     */
    private String url;
    private String imageUrl;
    /**
     * Share fields come from the shareTitle, shareContent, shareImage and shareLinkurl query
     * parameters and may stay null. The top-bar share click fills any empty one from the title,
     * the app icon or the page address just before sharing.
     */
    private String shareTitle;
    private String shareContent;
    private String shareImage;
    private String shareLinkUrl;
    private String rightUrl;
    private String rightText;
    /**
     * Read from the "share" extra. When true, the right button gets the share icon and share click
     * handler, and the flag is also passed to setupRightButton for the page opened from that
     * button.
     */
    private boolean shareEnabled = true;
    /**
     * Title from the intent. It takes priority over the document title from onReceivedTitle,
     * except on "noble" pages, where it is only the fallback.
     */
    private String title = null;
    /**
     * Read from the "from" extra. onBackPressed returns RESULT_OK when it is 0 and reopens the
     * main screen with its square tab selected when it is 2; other values add nothing before
     * closing.
     */
    private int fromType = 0;
    private String shareTo;
    /**
     * When true, a back press lets the activity close after the WebView has already stepped back
     * one entry, instead of stopping at that step.
     */
    private boolean backFinish;
    private String sharePage;
    private String fromWhere;
    /**
     * Hides the top bar and shows the floating back button instead. It is set by the "hideTopbar"
     * extra or, when that is false, by a "notitle=true" query parameter, and it is applied again
     * when the page posts PageLoaded.
     */
    private boolean hideTopbar = false;
    private String wxUname;
    private String wxPath;
    /**
     * Set by the zhima prompt command. If the verification screen returns RESULT_OK for request
     * 101, this value is opened as a new H5 page and this screen closes.
     */
    private String zhimaToken;
    /**
     * Passed to CookieUtils each time cookies are synced for a URL.
     */
    private String h5token;
    /**
     * Read from the "scene" extra and forwarded to H5RouteManager.route with every "route" bridge
     * call.
     */
    private String scene;
    private SonicWebView sonicWebView;
    /**
     * Category attached to every error report; it becomes "webview" when the "WarningType" extra
     * is absent or empty.
     */
    private String warningType;
    /**
     * When true, onCreate builds the views without the H5 permission request. It is set by the
     * "no_permission" extra or because the URL is internal.
     */
    private boolean noPermission = false;
    /**
     * Value of "screen_orientation_type": 1 requests portrait, 0 landscape and 2 reverse
     * landscape; any other value leaves the requested orientation alone.
     */
    private int orientationType = 1;
    /**
     * Color string for the right button, parsed with Color.parseColor; the "rightTextColor" extra
     * can replace it, and setupRightButton reads it again.
     */
    private String rightTextColor = "#000000";
    /**
     * From the showExemption query parameter. When true, initViews shows the disclaimer dialog as
     * soon as the URL has been parsed.
     */
    public boolean showExemption = false;

    /**
     * Receives background drawables in applyTransparentBackground and briefly hosts the rank card
     * in showAreaRank, which only runs when this is non-null.
     */
    private ViewGroup rootLayout;
    private LinearLayout contentLayout;
    /**
     * From the "transparent" query parameter; it chooses which background drawables
     * applyTransparentBackground sets on the root, content and WebView.
     */
    private boolean transparent;

    /**
     * 宿主加载的H5地址列表
     */
    private List<String> whiteList;
    /**
     * 宿主禁止加载的H5地址列表
     */
    private List<String> blackList;
    /**
     * 支持的H5 scheme,h5可跳转本地APP页面
     */
    private List<String> schemaList;
    /**
     * H5页面title记录表
     */
    private Map<String, String> titleByUrl = new HashMap<>();

    /**
     * Bridge dispatcher for common calls; getJsMethods registers the method table with it, and it
     * answers the page through callBackJS.
     */
    private CommonJsCall jsCall = new CommonJsCall(this);
    /**
     * 商城支付
     */
    private MallPayManager mallPayManager;
    /**
     * Kept so the menu built for the latest "all" share stays referenced while it is shown.
     */
    private SharePopupMenu sharePopupMenu;
    private PermissionManager permissionManager;

    /**
     * These three managers are created in initViews around the WebView and stay null if the Sonic
     * view cannot be built, which is why every bridge method that uses one checks it for null
     * first.
     */
    private WebViewVisibilityManager visibilityManager;
    private H5ParamsManager paramsManager;
    private H5RouteManager routeManager;

    /**
     * Built on the first recharge request that asks for a hint, then reused by later requests.
     */
    private CustomDialogNew noEnoughDialog;

    /**
     * Read from the liveId and authorId query parameters and sent with the disclaimer-acceptance
     * statistics event.
     */
    public String liveId;
    public String authorId;

    /**
     * The page counts as external unless its URL starts with one of the two configured H5 domain
     * prefixes.
     */
    @Override
    protected boolean isExternalPage() {
        return !isInternalUrl();
    }

    /**
     * 页面布局
     */
    protected int getLayoutId() {
        return com.ixvavan.kuaiya.R.layout.bq;
    }

    /**
     * Chrome client given to the Sonic view. It handles window close, alerts, the prompt-based
     * command channel, title tracking and file choosing; its permission and geolocation hooks are
     * empty.
     */
    private SonicWebView.SonicWebChromeClient chromeClient = new SonicWebView.SonicWebChromeClient() {

        @Override
        public void onCloseWindow(WebView window) {
            LivingLog.d(tag, "onCloseWindow");
            onBackPressed();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            // A finishing activity cannot show a dialog; returning true still tells WebView the
            // alert was handled.
            if (isFinishing()) {
                return true;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityH5Inner.this);
            //设置对话框标题
            builder.setTitle(StringUtils.getString(com.ixvavan.kuaiya.R.string.bk_, new Object[0])).setMessage(message).setPositiveButton(StringUtils.getString(com.ixvavan.kuaiya.R.string.mt, new Object[0]), null);
            builder.setCancelable(false);
            builder.setIcon(com.ixvavan.kuaiya.R.drawable.aea);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // Confirmed right after showing, so the page's alert() call returns without waiting
            // for the user to press the button.
            result.confirm();
            return true;

        }

        @Override
        public boolean onJsPrompt(WebView view, String url,
                                  String message, String defaultValue, final JsPromptResult result) {
            // Confirmed before any parsing, so the page's prompt() returns at once. Every message,
            // recognized or not, is consumed here by returning true.
            result.confirm();
            // Only "MyApp:"-prefixed messages carry commands; the rest is a JSON object with a
            // func name and an optional args array. Example:
            // MyApp:{"func":"follow","args":["123",0]} loses its six prefix characters and calls
            // followUser("123", 0).
            if (!message.startsWith("MyApp:") || TextUtils.isEmpty(message)) {
                return true;
            }
            String funcBody = "";
            // A message of exactly six characters has no body and is ignored.
            if (message.length() > 6) {
                funcBody = message.substring(6, message.length());
            } else {
                return true;
            }

            if (TextUtils.isEmpty(funcBody)) {
                return true;
            }

            // A JSON or index error in any branch is caught below and printed, so a malformed
            // command is dropped without affecting the page.
            try {
                JSONObject jObject = new JSONObject(funcBody);
                if (!jObject.isNull("func")) {
                    String func = jObject.getString("func");
                    if (!TextUtils.isEmpty(func) && func.equals("callShare")) {
                        if (!jObject.isNull("args")) {

                            JSONArray args = jObject.getJSONArray("args");
                            // callShare needs at least five args: relateId, url, title, content
                            // and image. A relateId of "areaRank" builds a rank share image
                            // instead. Otherwise the optional args 5 to 7 give the mini-program
                            // name, path and type, which default to empty strings and 0.
                            if (args != null && args.length() >= 5) {
                                String relateId = args.getString(0);
                                if (!TextUtils.isEmpty(relateId) && TextUtils.equals("areaRank", relateId)) {
                                    showAreaRank(args.getString(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4));
                                } else {
                                    String wxUname = args.optString(5);
                                    String wxPath = args.optString(6);
                                    int wxType = args.optInt(7);
                                    showShareMenu(args.getString(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4), "all", sharePage, wxUname, wxPath, wxType);
                                }
                            }
                        }
                    } else if (!TextUtils.isEmpty(func) && func.equals("callShareTo")) {
                        if (!jObject.isNull("args")) {
                            JSONArray args = jObject.getJSONArray("args");
                            // callShareTo adds the share target as the sixth arg, which moves the
                            // optional mini-program fields to positions 6 to 8.
                            if (args != null && args.length() >= 6) {
                                String wxUname = args.optString(6);
                                String wxPath = args.optString(7);
                                int wxType = args.optInt(8);
                                showShareMenu(args.getString(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4), args.getString(5), sharePage, wxUname, wxPath, wxType);
                            }
                        }
                    } else if (!TextUtils.isEmpty(func) && func.equals("follow")) {
                        if (!jObject.isNull("args")) {
                            JSONArray args = jObject.getJSONArray("args");
                            if (args != null && args.length() >= 2) {
                                // args[1] is the follow type: 0 follows and any other value
                                // unfollows. The result comes back later through the UserBean
                                // subscriber and followResult.
                                followUser(args.getString(0), args.getInt(1));
                            }
                        }
                    } else if (!TextUtils.isEmpty(func) && func.equals("login")) {
                        jumpToLogin();
                    } else if (!TextUtils.isEmpty(func) && func.equals("zhima")) {
                        if (!jObject.isNull("args")) {
                            JSONArray args = jObject.getJSONArray("args");
                            if (args != null && args.length() >= 1) {
                                // Kept so that onActivityResult can open it as an H5 page when
                                // verification returns successfully.
                                zhimaToken = args.getString(0);
                                startZhimaVerification();
                            }
                        }
                    } else if (!TextUtils.isEmpty(func) && func.equals("forceFinish")) {
                        if (!jObject.isNull("args")) {
                            JSONArray args = jObject.getJSONArray("args");
                            if (args != null && args.length() >= 1) {
                                // Records that back on the current page should close the activity
                                // when its URL contains this path. The entry is keyed by the URL
                                // at the time of the call; see shouldFinishOnBack.
                                String path = args.getString(0);
                                if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                                    String currentUrl = webView.getUrl();
                                    if (!TextUtils.isEmpty(currentUrl)) {
                                        forceFinishUrls.put(currentUrl, path);
                                    }
                                }
                            }
                        }
                    } else if (!TextUtils.isEmpty(func) && func.equals("reloadUrl")) {
                        if (!jObject.isNull("args")) {
                            JSONArray args = jObject.getJSONArray("args");
                            if (args != null && args.length() >= 1) {
                                String reloadUrl = args.getString(0);
                                LivingLog.i("h5dev", "reloadUrl=" + reloadUrl);
                                // Opens the given address as a new H5 screen and closes this one.
                                openH5Page(reloadUrl, false, true);
                            }
                        }
                    } else if (!TextUtils.isEmpty(func) && func.equals("showMyIncome")) {
                        // Points the right button at the current user's income page, with sharing
                        // off for the page opened from it, and makes the button visible.
                        setupRightButton(StringUtils.getString(com.ixvavan.kuaiya.R.string.dp, new Object[0]), StringUtils.getMyIncomeUrl(UserUtilsLite.getUserId()), false);
                        topBar.rightButton.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(func) && func.equals("PageLoaded")) {
                        LivingLog.i("GNM673", "ActivityH5Inner PageLoaded");
                        // Applies hideTopbar again once the page reports it has loaded; either
                        // view can be null if initViews has not run yet.
                        if (topBar != null && hideTopbar) {
                            topBar.setVisibility(View.GONE);
                        }
                        if (backButton != null && hideTopbar) {
                            backButton.setVisibility(View.GONE);
                        }
                    } else if (!TextUtils.isEmpty(func) && func.equals("activeFollow")) {
                        if (!jObject.isNull("args")) {
                            JSONArray args = jObject.getJSONArray("args");
                            if (args != null && args.length() >= 1) {
                                String uid = args.getString(0);
                                if (!TextUtils.isEmpty(uid)) {
                                    // Shows the follow dialog and posts a UserBean of type 48
                                    // carrying the uid on the default bus. activeFollowCancel
                                    // below posts type 49 without showing a dialog.
                                    FollowDialogManager.getInstance().showFollowDialog(ActivityH5Inner.this, 1, uid);
                                    UserBean bean = new UserBean(48);
                                    bean.mUserId = uid;
                                    EventBusManager.getInstance().getDefaultBus().post(bean);
                                }
                            }
                        }
                    } else if (!TextUtils.isEmpty(func) && func.equals("auth")) {
                        if (!jObject.isNull("args")) {
                            JSONArray args = jObject.getJSONArray("args");
                            if (args != null && args.length() >= 1) {
                                String type = args.getString(0);
                                // Only the "wx" type starts an authorization; its result returns
                                // through authListener, fetchWeixinUserInfo and sendAuthResult.
                                if (TextUtils.equals("wx", type)) {
                                    startWeixinAuth();
                                }
                            }
                        }

                    } else if (!TextUtils.isEmpty(func) && func.equals("activeFollowCancel")) {
                        if (!jObject.isNull("args")) {
                            JSONArray args = jObject.getJSONArray("args");
                            if (args != null && args.length() >= 1) {
                                String uid = args.getString(0);
                                if (!TextUtils.isEmpty(uid)) {
                                    UserBean bean = new UserBean(49);
                                    bean.mUserId = uid;
                                    EventBusManager.getInstance().getDefaultBus().post(bean);
                                }
                            }
                        }
                    } else if (!TextUtils.isEmpty(func) && func.equals("modifyUser")) {
                        Intent intent = new Intent(ActivityH5Inner.this, XiugaixinxiActivity.class);
                        // Request code 2 makes onActivityResult reload the page when the profile
                        // editor returns, whatever result it sets.
                        startActivityForResult(intent, 2);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            LivingLog.d(tag, "onReceivedTitle: title=" + title);
            // Remembers each URL's document title so that onPageStarted and onBackPressed can
            // restore it when that URL is shown again.
            titleByUrl.put(view.getUrl(), title);
            // On "noble" pages the document title wins and the intent title is the fallback; on
            // all other pages the order is reversed.
            if (TextUtils.equals(fromWhere, "noble")) {
                if (!TextUtils.isEmpty(title)) {
                    topBar.titleView.setText(title);
                } else {
                    topBar.titleView.setText(ActivityH5Inner.this.title);
                }
            } else {
                if (!TextUtils.isEmpty(ActivityH5Inner.this.title)) {
                    topBar.titleView.setText(ActivityH5Inner.this.title);
                } else {
                    topBar.titleView.setText(title);
                }
            }

        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // The older WebView chooser overloads all end in the three-argument form, with an
            // empty accept type and capture.
            openFileChooser(uploadMsg, "");
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg, acceptType, "");
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // The face-verification SDK is asked first. If it handles the request, the gallery
            // does not open and fileCallback is not touched.
            if (faceVerifySdk != null) {
                if (faceVerifySdk.handleOpenFileChooser(uploadMsg, acceptType, ActivityH5Inner.this)) {
                    return;
                }
            }
            fileCallback = uploadMsg;
            PermissionManager permissionManager = new PermissionManager();
            permissionManager.requestStoragePermission(ActivityH5Inner.this, new PermissionManager.PermissionRequstCallBack() {
                @Override
                public void onSuccess() {
                    // Request code 1 sends the gallery result to onActivityResult, which gives the
                    // first chosen file to whichever callback is pending.
                    startActivityForResult(new Intent(ActivityH5Inner.this, XiangceActivity.class), 1);
                }

                @Override
                public void onFail() {
                    // A denied storage permission answers null so that the page's file input is
                    // released.
                    if (fileCallback != null) {
                        fileCallback.onReceiveValue(null);
                        fileCallback = null;
                    }
                }
            });
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, WebChromeClient.FileChooserParams fileChooserParams) {
            if (faceVerifySdk != null) {
                if (faceVerifySdk.handleShowFileChooser(view, filePath, ActivityH5Inner.this, fileChooserParams)) {
                    return true;
                }
            }
            // An earlier unanswered request is answered with null before the new callback replaces
            // it.
            if (ActivityH5Inner.this.filePathCallback != null) {
                ActivityH5Inner.this.filePathCallback.onReceiveValue(null);
            }
            ActivityH5Inner.this.filePathCallback = filePath;
            PermissionManager permissionManager = new PermissionManager();
            permissionManager.requestStoragePermission(ActivityH5Inner.this, new PermissionManager.PermissionRequstCallBack() {
                @Override
                public void onSuccess() {
                    startActivityForResult(new Intent(ActivityH5Inner.this, XiangceActivity.class), 1);
                }

                @Override
                public void onFail() {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                }
            });
            // Returning true tells WebView that the app owns this chooser and will answer
            // filePathCallback itself, later or on denial.
            return true;
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {

        }

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {

        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

        }
    };

    private AuthManager authManager;
    /**
     * Lock object used only for the lazy creation in getAuthManager.
     */
    private Object authLock = new Object();

    private void startWeixinAuth() {
        AuthManager authManager = getAuthManager();
        authManager.auth(AuthManager.AuthChannel.WEIXIN, authListener);
    }


    /**
     * Double-checked creation: the outer check skips locking once the manager exists, and the
     * inner check keeps two callers from each building one.
     */
    private AuthManager getAuthManager() {
        if (authManager == null) {
            synchronized (authLock) {
                if (authManager == null) {
                    authManager = new AuthManager(this);
                }
            }
        }
        return authManager;
    }

    /**
     * Built once per activity and passed to every WeChat-channel auth call from startWeixinAuth.
     */
    LRAuthListener authListener = new LRAuthListener(this);

    class LRAuthListener implements AuthListener {
        WeakReference<Activity> activityRef;

        LRAuthListener(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAuthFailed(String errorCode, String errorMsg, AuthManager.AuthChannel channel) {

        }

        @Override
        public void onAuthSuccess(String openId, String token, AuthManager.AuthChannel channel) {
            // Results that arrive after the weakly held activity has been collected are dropped.
            if (activityRef.get() == null) {
                return;
            }
            try {

                // Every channel takes the default branch, which fetches the user profile with the
                // returned token and openId; exceptions are swallowed, and failure and cancel are
                // ignored.
                switch (channel) {
                    default:
                        fetchWeixinUserInfo(token, openId);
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
     * Posting this event makes the subscriber below run the current URL through loadTargetUrl and
     * reload the page.
     */
    public static class BackRefreshEvent {

    }

    /**
     * Request code 101 lets onActivityResult open zhimaToken after a RESULT_OK return. When the
     * device does not support the input screen, the real-name application screen opens instead and
     * no result comes back.
     */
    private void startZhimaVerification() {
        if (ZhimaVerificationInputActivity.isSupported(getPackageManager())) {
            startActivityForResult(new Intent(this, ZhimaVerificationInputActivity.class), 101);
        } else {
            UnApplyRealNameActivity.start(this);
        }
    }

    /**
     * Maps a page URL to a path fragment; entries are added by the forceFinish prompt command and
     * read by shouldFinishOnBack.
     */
    private HashMap<String, String> forceFinishUrls = new HashMap<>();

    private boolean shouldFinishOnBack() {
        boolean isBackFinish = false;
        if (webView != null) {
            String currentUrl = webView.getUrl();
            String paths = forceFinishUrls.get(currentUrl);
            LivingLog.i("h5dev", "currentUrl=" + currentUrl + ",path=" + paths);
            if (!TextUtils.isEmpty(currentUrl) && !TextUtils.isEmpty(paths) && currentUrl.contains(paths)) {
                isBackFinish = true;
            }
        }

        LivingLog.i("h5dev", "isBackFinish=" + isBackFinish);
        return isBackFinish;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BackRefreshEvent event) {
        // loadTargetUrl syncs cookies and may load or redirect the stored URL, and the reload then
        // refreshes what the WebView shows; both are skipped before the WebView exists.
        if (webView != null) {
            loadTargetUrl(url);
            webView.reload();
        }
    }

    /**
     * 判断当前打开的H5地址是不是站内H5地址
     */
    private boolean isInternalUrl() {
        boolean result = false;
        // Internal means the URL starts with either configured H5 domain prefix; a null URL is
        // treated as external.
        if (url != null) {
            result = url.startsWith(H5UrlConstants.H5_DOMAIN_PREFIX) || url.startsWith(H5UrlConstants.H5_STATIC_DOMAIN_PREFIX);
        }
        return result;
    }

    private void jumpToLogin() {
        ActivityJumpUtils.jumpLoginActivity(this);
    }

    /**
     * Reads the remote H5 list config. The black_list, white_list and schema_list arrays each
     * replace their list when present; a missing key leaves that list null, and a parse error is
     * ignored.
     */
    private void loadUrlLists() {
        String urlListStr = PreferenceManager.getH5UrlListConfig();
        if (!TextUtils.isEmpty(urlListStr)) {
            try {
                JSONObject urlListObj = new JSONObject(urlListStr);
                JSONArray blackArray = urlListObj.optJSONArray("black_list");
                if (blackArray != null) {
                    blackList = (List<String>) JSONUtils.fromJson(blackArray.toString(), new TypeToken<List<String>>() {
                    }.getType());
                }
                JSONArray whiteArray = urlListObj.optJSONArray("white_list");
                if (whiteArray != null) {
                    whiteList = (List<String>) JSONUtils.fromJson(whiteArray.toString(), new TypeToken<List<String>>() {
                    }.getType());
                }

                JSONArray schemaArray = urlListObj.optJSONArray("schema_list");
                if (schemaArray != null) {
                    schemaList = (List<String>) JSONUtils.fromJson(schemaArray.toString(), new TypeToken<List<String>>() {
                    }.getType());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * After the permission is granted, this starts one location fix and shows a toast. The page
     * later gets confirmLocationPermission with success 1, or with 0 on denial, failure or an
     * unknown city.
     */
    private void requestLocationPermission() {
        if (permissionManager == null) {
            permissionManager = new PermissionManager();
        }
        permissionManager.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, new PermissionManager.PermissionRequstCallBack() {
            @Override
            public void onSuccess() {
                if (map360 == null) {
                    map360 = new Map360(ActivityH5Inner.this);
                }
                map360.setLocationListener(new Map360.Map360LocationListener() {
                    // The lookup key is the province and city names joined directly; for example,
                    // province "A" and city "B" look up "AB".
                    private CityIconManager.CityIconBean currentCityBean() {
                        String provinceName = Location.getProvince();
                        String cityName = Location.getCity();
                        String key = provinceName + cityName;
                        return CityIconManager.getInstance().getCityIcon(key);
                    }

                    @Override
                    public void onLocationSuccess(QHLocation location) {
                        CityIconManager.CityIconBean bean = currentCityBean();
                        if (bean == null) {
                            bean = CityIconManager.getDefaultCityIcon();
                        }
                        // When neither the located city nor the default icon exists, the page is
                        // told the location step failed.
                        if (bean == null) {
                            notifyLocationPermission(0);
                            return;
                        }
                        // Stores the located city as the selected one and marks it as not chosen
                        // by hand, then reports success on the main thread through mainHandler.
                        PreferenceManagerLite.remove("select_city_preference_key");
                        PreferenceManagerLite.setSelectedCity(bean.title);
                        PreferenceManagerLite.setCityManualSelected(false);
                        mainHandler.post(() -> notifyLocationPermission(1));
                    }

                    @Override
                    public void onLocationFailed(int errorCode) {
                        notifyLocationPermission(0);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }
                });
                map360.startLocation();
                ToastUtils.showToastRes(ActivityH5Inner.this, com.ixvavan.kuaiya.R.string.bl0);
            }

            @Override
            public void onFail() {
                notifyLocationPermission(0);
            }
        });

    }

    /**
     * Static handler on the main looper. It posts the location success report back to the UI
     * thread and delays the rank-card capture in showAreaRank.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Builds the name-to-handler table for the Sonic bridge and registers the same table with
     * jsCall. initViews calls it once while setting up the WebView.
     */
    protected HashMap<String, IJSBridgeMethod> getJsMethods() {
        HashMap<String, IJSBridgeMethod> methodsMap = new HashMap<String, IJSBridgeMethod>();
        methodsMap.put("callShare", callShareMethod);
        methodsMap.put("requestLogin", loginMethod);
        methodsMap.put("mallPay", mallPayMethod);
        methodsMap.put("registerVisibilityChangeCallback", visibilityMethod);
        methodsMap.put("getParameters", parametersMethod);
        methodsMap.put("route", routeMethod);
        methodsMap.put("invokePkMethod", pkMethod);
        methodsMap.put("closePage", closePageMethod);
        methodsMap.put("updatePublicRoomCollectState", collectStateMethod);
        methodsMap.put("recharge", rechargeMethod);
        methodsMap.put("registerRefreshBalanceCallback", refreshBalanceMethod);
        jsCall.register(methodsMap);
        return methodsMap;
    }

    /**
     * Bridge callback stored by registerRefreshBalanceCallback; it is called with no data when a
     * successful PaymentPageFinish event arrives.
     */
    private String payCallbackName;

    private IJSBridgeMethod rechargeMethod = new IJSBridgeMethod() {

        @Override
        public void onCall(String methodName, String callback, JSONObject params) {
            try {
                // When showHint is true, the low-balance dialog shows the hint text before
                // recharging; otherwise the recharge page opens directly. isFull selects the
                // full-screen recharge activity.
                boolean showDialog = params.optBoolean("showHint");
                String message = params.optString("hint");
                boolean fullScreen = params.optBoolean("isFull");
                if (showDialog) {
                    showNoEnoughDialog(message, fullScreen);
                } else {
                    openRechargePage(fullScreen);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private IJSBridgeMethod refreshBalanceMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String methodName, String callback, JSONObject params) {
            try {
                // Only the most recent registration is kept; the PaymentPageFinish subscriber
                // calls it.
                payCallbackName = callback;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private IJSBridgeMethod callShareMethod = new IJSBridgeMethod() {

        @Override
        public void onCall(String methodName, String callback, JSONObject params) {
            // Same share path as the prompt-based callShare, but with named fields. A missing key
            // becomes an empty string or 0, and an empty or "all" shareTo shows the full menu.
            if (params != null) {
                String relateId = params.optString("relateId");
                String url = params.optString("url");
                String title = params.optString("title");
                String content = params.optString("desc");
                String imageUrl = params.optString("imageUrl");
                String shareTo = params.optString("shareTo");
                String sharePage = params.optString("sharePage");
                String wxUname = params.optString("wxUname");
                String wxPath = params.optString("wxPath");
                int wxType = params.optInt("wxType");
                showShareMenu(relateId, url, title, content, imageUrl, shareTo, sharePage, wxUname, wxPath, wxType);
            }
        }
    };

    private IJSBridgeMethod loginMethod = new IJSBridgeMethod() {

        @Override
        public void onCall(String methodName, String callback, JSONObject params) {
            ActivityJumpUtils.jumpLoginActivity(ActivityH5Inner.this);
        }
    };
    private IJSBridgeMethod mallPayMethod = new IJSBridgeMethod() {

        @Override
        public void onCall(String methodName, String callback, JSONObject json) {
            // Ignored until initViews has created the pay manager, which gets the callback name so
            // it can answer the page itself.
            if (json != null && mallPayManager != null) {
                mallPayManager.pay(json, callback);
            }
        }
    };
    private IJSBridgeMethod visibilityMethod = new IJSBridgeMethod() {

        @Override
        public void onCall(String methodName, String callback, JSONObject json) {
            // visibilityManager sends "visible" to this callback from onResume and "hidden" from
            // onPause.
            if (visibilityManager != null) {
                visibilityManager.registerCallback(callback);
            }
        }
    };

    private IJSBridgeMethod parametersMethod = new IJSBridgeMethod() {

        @Override
        public void onCall(String methodName, String callback, JSONObject json) {
            if (paramsManager != null) {
                paramsManager.getParameters(callback, json);
            }
        }
    };

    private IJSBridgeMethod closePageMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String methodName, String callback, JSONObject params) {
            finish();
        }
    };

    private IJSBridgeMethod collectStateMethod = (methodName, callback, params) -> {
        if (params == null) {
            return;
        }
        boolean isCollect = params.optBoolean("isCollect");
        EventBusManager.getInstance().getDefaultBus().post(new ProomCollectEventBusBean(isCollect));
    };

    private IJSBridgeMethod routeMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String methodName, String callbackId, JSONObject json) {
            // The scene extra goes with every route; actions that need this activity come back
            // through routeCallback.
            if (routeManager != null) {
                routeManager.route(scene, methodName, callbackId, json);
            }
        }
    };

    private IJSBridgeMethod pkMethod = new IJSBridgeMethod() {
        @Override
        public void onCall(String methodName, String callbackId, JSONObject json) {
            // Only the first key found is used, checked in the order showRankPk, showHappyPk,
            // showGiftPk, which post PKTypeEvent 1, 2 or 3.
            if (json != null) {
                if (json.has("showRankPk")) {
                    EventBusManager.getInstance().getDefaultBus().post(new PKTypeEvent(1));
                } else if (json.has("showHappyPk")) {
                    EventBusManager.getInstance().getDefaultBus().post(new PKTypeEvent(2));
                } else if (json.has("showGiftPk")) {
                    EventBusManager.getInstance().getDefaultBus().post(new PKTypeEvent(3));
                }
            }
        }
    };

    /**
     * Actions that H5RouteManager passes back. Placing an order or closing ends this screen,
     * updating or showing an order keeps it open, and the location request checks the permission
     * first.
     */
    private H5RouteManager.H5InnerRouteCallback routeCallback = new H5RouteManager.H5InnerRouteCallback() {
        @Override
        public void onOrderAndClose(JSONObject json) {
            if (json == null) {
                return;
            }
            PartyRoomOrderManager.Companion.getInstance().placeOrder(json);
            finish();
        }

        @Override
        public void onOrderUpdate(JSONObject json) {
            if (json == null) {
                return;
            }
            PartyRoomOrderManager.Companion.getInstance().updateOrder(json);
        }

        @Override
        public void onLocationPermission(JSONObject json) {
            if (permissionManager == null) {
                permissionManager = new PermissionManager();
            }
            // With the permission already granted, success is reported at once; otherwise the
            // permission request and a location fix run first.
            if (permissionManager.hasLocationPermission(AppEnvLite.getContext())) {
                notifyLocationPermission(1);
            } else {
                requestLocationPermission();
            }
        }

        @Override
        public void onClosePage(JSONObject json) {
            finish();
        }

        @Override
        public void onOrderShow(JSONObject json) {
            if (json == null) {
                return;
            }
            PartyRoomOrderManager.Companion.getInstance().showOrder(ActivityH5Inner.this, json);
        }
    };

    @Override
    public void callBackJS(String callbackName, JSONObject obj) {
        // Needs both a WebView and a callback name; otherwise it only logs which of the two was
        // missing.
        if (webView != null && !TextUtils.isEmpty(callbackName)) {
            webView.callbackJS(callbackName, obj);
        } else {
            LogManager.getInstance().logWithLine(tag, "callBackJS", 1576, tag, " call back js  webview is null:" + (webView == null) + " call back is null" + TextUtils.isEmpty(callbackName));
        }
    }

    private Map360 map360 = null;

    @Override
    public void finish() {
        // super.finish runs first. Dialog-mode pages then replace the exit animation so it matches
        // the side-panel or bottom-sheet entrance, and every finish posts a ChargeResult.
        super.finish();
        try {
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            boolean dialog = getIntent().getBooleanExtra("support_dialog", false);
            if (dialog) {
                boolean isChangeScreen = intent.getBooleanExtra("if_orientation_change", false);
                if (isChangeScreen) {
                    overridePendingTransition(com.ixvavan.kuaiya.R.anim.cl, com.ixvavan.kuaiya.R.anim.cn);
                } else {
                    overridePendingTransition(com.ixvavan.kuaiya.R.anim.b_, com.ixvavan.kuaiya.R.anim.ba);
                }
            }
            EventBusManager.getInstance().getDefaultBus().post(new ChargeResult());
        } catch (Exception e) {
        }
    }

    /**
     * 微信登陆
     */
    private void fetchWeixinUserInfo(final String token, final String openId) {
        // The token and openId go into the query of the user-info request, which runs on an IO
        // worker; onComplete then builds the page callback.
        final String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + token + "&openid=" + openId;
        JobWorker.submit_IO(new JobWorker.Task<String>() {
            @Override
            public String doInBackground() {
                return NetUtil.httpGet(url);
            }

            @Override
            public void onComplete(String json) {
                // Nickname and avatar stay empty when the body is not JSON, so sendAuthResult
                // still receives the openId and token.
                String nick = "";
                String headimgurl = "";
                try {
                    JSONObject o = new JSONObject(json);
                    nick = o.optString("nickname");
                    headimgurl = o.optString("headimgurl");
                } catch (Exception e) {
                }
                sendAuthResult(openId, token, nick, headimgurl);
            }
        });
    }

    private WBH5FaceVerifySDK faceVerifySdk;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Face-verification results are handled first and end processing. Otherwise request 101, 1
        // or 2 is handled, and any exception in that handling is caught and printed.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (faceVerifySdk != null) {
                if (faceVerifySdk.handleActivityResult(requestCode, resultCode, data)) {
                    return;
                }
            }

            if (requestCode == 101 && resultCode == RESULT_OK) {
                if (!TextUtils.isEmpty(zhimaToken)) {
                    openH5Page(zhimaToken, false, true);
                }
            } else if (requestCode == 1) {
                if (data != null) {
                    Bundle bundle = data.getBundleExtra("pics");
                    if (bundle != null) {
                        Serializable serializable = bundle.getSerializable("pics_array");
                        if (serializable != null) {
                            ArrayList<String> filePaths = (ArrayList<String>) serializable;
                            if (filePaths != null && filePaths.size() > 0) {
                                // Only the first picked file is returned. From API 29 the URI
                                // comes from FileProvider under the package's ".fileProvider"
                                // authority; older versions use Utils.getUriForFile.
                                String path = filePaths.get(0);
                                if (!TextUtils.isEmpty(path)) {
                                    Uri uri = null;
                                    if (Build.VERSION.SDK_INT >= 29) {
                                        uri = FileProvider.getUriForFile(AppEnvLite.getContext(), AppEnvLite.getPackageName() + ".fileProvider", new File(path));
                                    } else {
                                        uri = Utils.getUriForFile(this, new File(path));
                                    }

                                    // The single-Uri callback is served first, and the array
                                    // callback only when that one is null; each is cleared after
                                    // use so it cannot be answered twice.
                                    if (fileCallback != null) {
                                        fileCallback.onReceiveValue(uri);
                                        fileCallback = null;
                                    } else {
                                        if (filePathCallback != null) {
                                            Uri[] uris = new Uri[1];
                                            uris[0] = uri;
                                            filePathCallback.onReceiveValue(uris);
                                            filePathCallback = null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A gallery return with no data answers whichever callback is pending with
                    // null.
                    if (fileCallback != null) {
                        fileCallback.onReceiveValue(null);
                        fileCallback = null;
                    } else {
                        if (filePathCallback != null) {
                            filePathCallback.onReceiveValue(null);
                            filePathCallback = null;
                        }
                    }
                }
            } else if (requestCode == 2) {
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
        LivingLog.d(tag, "onBackPressed");
        // Below Android O, a pending fragment back-stack entry is popped first and consumes the
        // press.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // 先处理 Fragment 回退栈
            if (getSupportFragmentManager() != null && getSupportFragmentManager().popBackStackImmediate()) {
                return;
            }
        }

        // Checked in order: a forceFinish match closes at once. Otherwise the WebView steps back
        // and the cached title is restored, unless backFinish lets the press continue. If neither
        // stops it, fromType decides the extra work before closing.
        if (shouldFinishOnBack()) {
            super.onBackPressed();
        } else {
            // goBack runs before backFinish is checked, so with backFinish set the WebView still
            // steps back and then the activity closes.
            if (sonicWebView != null && sonicWebView.goBack() && !backFinish) {
                try {
                    // The title cached for the page now shown is put back and removed from the
                    // map.
                    String currentUrl = webView.getUrl();
                    String title = titleByUrl.get(currentUrl);
                    if (!TextUtils.isEmpty(title)) {
                        topBar.titleView.setText(title);
                        titleByUrl.remove(currentUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            if (fromType == 0) {
                setResult(Activity.RESULT_OK);
            } else if (fromType == 2) {
                Bundle tbundle = new Bundle();
                tbundle.putBoolean("selectSquareTab", true);
                MainActivity.startWithBundle(this, tbundle);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.ixvavan.kuaiya.R.id.h2:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sIsAlive = true;
        final Intent intent = getIntent();
        boolean support_dialog = false;
        try {
            support_dialog = intent.getBooleanExtra("support_dialog", false);
            // dialogNoDim must be read before applyDialogWindow, because setBottomSheetLayout uses
            // it to choose the theme.
            dialogNoDim = intent.getBooleanExtra("dialog_no_dim", false);
            // Runs before super.onCreate because it calls setTheme and changes window attributes;
            // the dialog theme has to be in place before the base class sets up the window.
            applyDialogWindow(intent, support_dialog);
            url = intent.getStringExtra("URL");
            warningType = intent.getStringExtra("WarningType");
            if (TextUtils.isEmpty(warningType)) {
                warningType = "webview";
            }
            // Internal pages, or callers passing no_permission, skip the H5 permission request.
            noPermission = intent.getBooleanExtra("no_permission", false) || isInternalUrl();

        } catch (Exception e) {
        }
        final boolean tsupportDialog = support_dialog;
        super.onCreate(savedInstanceState);
        // Without that exemption, the views are built only after the H5 permission is granted; a
        // denial closes the screen without building them.
        if (noPermission) {
            initViews(intent, savedInstanceState, support_dialog);

        } else {
            PermissionManager permissionManager = new PermissionManager();
            permissionManager.requestH5Permission(this, new PermissionManager.PermissionRequstCallBack() {
                @Override
                public void onSuccess() {
                    initViews(intent, savedInstanceState, tsupportDialog);
                }

                @Override
                public void onFail() {
                    finish();
                }
            });
        }
        // ActivitySubscriptH5Inner instances leave the disturb state alone; onResume and onDestroy
        // make the same exception.
        if (!(this instanceof ActivitySubscriptH5Inner)) {
            DialogDisturbWatcher.getInstance().setDisturbState(5, true);
        }
    }

    /**
     * 初始化H5界面，分离出来，以便动态权限判断，并进入此处
     */
    protected void initViews(Intent intent, Bundle savedInstanceState, boolean supportDialog) {

        try {
            if (intent != null) {
                // The orientation is requested only when it differs from the current request.
                if (intent.hasExtra("screen_orientation_type")) {
                    orientationType = intent.getIntExtra("screen_orientation_type", 1);
                    if (orientationType == 1) {
                        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    } else if (orientationType == 0) {
                        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    } else if (orientationType == 2) {
                        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

        setContentView(getLayoutId());
        try {
            // A fresh launch reads every option from the intent. A restored instance reads only
            // URL, right button, share, backFinish and from, so title, hideTopbar, h5token, scene
            // and handle_close_event keep their defaults after recreation.
            if (savedInstanceState == null) {
                url = getIntent().getStringExtra("URL");
                if (getIntent().hasExtra("image")) {
                    imageUrl = getIntent().getStringExtra("image");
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
                    title = getIntent().getStringExtra("title");
                }
                if (getIntent().hasExtra("backFinish")) {
                    backFinish = getIntent().getBooleanExtra("backFinish", true);
                }

                if (getIntent().hasExtra("from")) {
                    fromType = getIntent().getIntExtra("from", 0);
                }
                if (getIntent().hasExtra("hideTopbar")) {
                    hideTopbar = getIntent().getBooleanExtra("hideTopbar", false);
                }
                if (getIntent().hasExtra("h5token")) {
                    h5token = getIntent().getStringExtra("h5token");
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

            if (!TextUtils.isEmpty(url)) {
                url = url.trim();
                // Share and display options come from the page URL's query string. Missing share
                // fields stay null and are filled by the share button when it is pressed.
                Uri in = Uri.parse(url);
                shareTitle = in.getQueryParameter("shareTitle");
                shareContent = in.getQueryParameter("shareContent");
                shareImage = in.getQueryParameter("shareImage");
                shareLinkUrl = in.getQueryParameter("shareLinkurl");
                shareTo = in.getQueryParameter("shareTo");
                sharePage = in.getQueryParameter("sharePage");
                fromWhere = in.getQueryParameter("fromWhere");
                wxUname = in.getQueryParameter("wxUname");
                wxPath = in.getQueryParameter("wxPath");
                transparent = in.getBooleanQueryParameter("transparent", false);
                showExemption = in.getBooleanQueryParameter("showExemption", showExemption);
                authorId = in.getQueryParameter("authorId");
                liveId = in.getQueryParameter("liveId");
                if (showExemption) {
                    showExemptionDialog();
                }
                // An explicit hideTopbar extra takes priority; only when it is false does
                // notitle=true hide the bar.
                if (!hideTopbar) {
                    hideTopbar = "true".equalsIgnoreCase(in.getQueryParameter("notitle"));
                }
            } else {
                finish();
            }

        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.cjx, new Object[0]));
            finish();
        }
        // Every loaded URL carries network and, when set, appname parameters. The list config is
        // loaded next so that the host checks used by syncCookies and loadTargetUrl can use it.
        url = appendBaseParams(url);
        loadUrlLists();

        rootLayout = findViewById(com.ixvavan.kuaiya.R.id.aqe);
        contentLayout = findViewById(com.ixvavan.kuaiya.R.id.aqd);
        topBar = findViewById(com.ixvavan.kuaiya.R.id.d0);
        backButton = findViewById(com.ixvavan.kuaiya.R.id.h2);
        backButton.setOnClickListener(this);
        if (intent.hasExtra("bgColor")) {
            try {
                // bgColor is used as a resource id; if it fails, the default top-bar color is
                // used.
                int bgColor = intent.getIntExtra("bgColor", Color.WHITE);
                topBar.setBackgroundResource(bgColor);
            } catch (Exception e) {
                topBar.setBackgroundResource(com.ixvavan.kuaiya.R.color.mr);
            }
        } else {
            topBar.setBackgroundResource(com.ixvavan.kuaiya.R.color.mr);
        }
        if (intent.hasExtra("centerTextColor")) {
            try {
                int textColor = intent.getIntExtra("centerTextColor", Color.WHITE);
                // centerTextColor is also read as a color resource id; if it is invalid, the
                // current title color stays.
                topBar.titleView.setTextColor(AppEnvLite.getContext().getResources().getColor(textColor));
            } catch (Exception e) {

            }
        }
        topBar.findViewById(com.ixvavan.kuaiya.R.id.d5t).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        topBar.titleView.setText(title);
        boolean needShare = needsShareInfo();
        // The right button is hidden while sharing is on and any of the four share fields is
        // empty; with sharing off it stays visible.
        topBar.rightButton.setVisibility(needShare ? View.GONE : View.VISIBLE);
        if (intent.hasExtra("rightTextColor")) {
            try {
                rightTextColor = intent.getStringExtra("rightTextColor");
                topBar.rightButton.setTextColor(Color.parseColor(rightTextColor));
            } catch (Exception e) {
                topBar.rightButton.setTextColor(getResources().getColor(com.ixvavan.kuaiya.R.color.a0c));
            }
        } else {
            topBar.rightButton.setTextColor(getResources().getColor(com.ixvavan.kuaiya.R.color.a0c));

        }

        if (hideTopbar) {
            topBar.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        }
        if (shareEnabled) {
            topBar.rightButton.setCompoundDrawablesWithIntrinsicBounds(com.ixvavan.kuaiya.R.drawable.wc, 0, 0, 0);
            topBar.rightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Empty share fields are filled on click: title from the top bar, content from
                    // the title, image from imageUrl or the app icon saved to the share file, link
                    // from the page URL, and target "all". Filled values are kept for later
                    // clicks.
                    if (TextUtils.isEmpty(shareTitle)) {
                        if (topBar.titleView != null) {
                            shareTitle = topBar.titleView.getText().toString();
                        } else {
                            shareTitle = StringUtils.getString(com.ixvavan.kuaiya.R.string.app_name, new Object[0]);
                        }
                    }
                    if (TextUtils.isEmpty(shareContent)) {
                        shareContent = shareTitle;
                    }
                    if (TextUtils.isEmpty(shareImage)) {
                        if (TextUtils.isEmpty(imageUrl)) {
                            File file = FileUtilsLite.getShareImageFile();
                            BitmapUtilsLite.saveBitmap(BitmapFactory.decodeResource(getResources(), com.ixvavan.kuaiya.R.drawable.aea), file);
                            if (file != null && file.exists()) {
                                shareImage = file.getAbsolutePath();
                            }
                        } else {
                            shareImage = imageUrl;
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
                    showShareMenu("", shareLinkUrl, shareTitle, shareContent, shareImage, shareTo, sharePage, wxUname, wxPath, 0);

                }
            });
        }

        // Cookies are set for the initial URL before the Sonic session is built for it.
        syncCookies(url);
        webContainer = findViewById(com.ixvavan.kuaiya.R.id.dl0);
        SystemClock.uptimeMillis();
        sonicWebView = SonicHelper.getInstance(this).setUserAgent(HttpUtils.getUserAgent()).buildSonic(url);

        // If SonicHelper returns no view, nothing below runs: no WebView, bridge, managers or
        // load, so the screen shows only its layout.
        if (sonicWebView != null) {
            sonicWebView.setUserAgent(HttpUtils.getUserAgent()).setJSBridgeMethod(getJsMethods()).setJSBridgeDefaultJSCall(new DefaultJSCall("H5Inner")).setDefaultTitle(StringUtils.getString(com.ixvavan.kuaiya.R.string.dl, new Object[0]));
            webView = sonicWebView.buildWebView(this);
            ViewUtils.setupWebView(webView);
            applyTransparentBackground(supportDialog);
            webContainer.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            sonicWebView.setSonicWebChromeClient(chromeClient);

            mallPayManager = new MallPayManager(this, MallPayManager.FROM.H5, webView);
            visibilityManager = new WebViewVisibilityManager(webView);
            routeManager = new H5RouteManager(webView);
            routeManager.setInnerRouteCallback(routeCallback);

            paramsManager = new H5ParamsManager(webView);
            sonicWebView.setSonicClient(new SonicWebView.SonicClient() {

                @Override
                public boolean shouldOverrideUrlLoading(SonicWebView sonicWebView, WebView view, String url) {
                    // Decides each navigation. Empty and custom-scheme URLs are consumed, with the
                    // latter sent as a VIEW intent. http(s) URLs get a network parameter and
                    // either load in place or open elsewhere while this screen closes; mailto is
                    // consumed; anything else shows a toast and is reported.
                    LivingLog.d(tag, "shouldOverrideUrlLoading url = " + url);
                    if (TextUtils.isEmpty(url)) {
                        return true;
                    }
                    if (isCustomSchemeUrl(url)) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        } catch (SecurityException se) {
                            se.printStackTrace();
                        }
                        return true;
                    }
                    Map<String, String> params = new HashMap<>();
                    params.put("network", WSUtil.getNetworkType(ActivityH5Inner.this));
                    String newUrl = JumpUtils.H5Inner.appendParams(url, params);
                    if (newUrl.startsWith("https://") || newUrl.startsWith("http://")) {
                        if (isTrustedUrl(newUrl)) {
                            ActivityH5Inner.this.url = newUrl;
                        } else {
                            JumpUtils.H5Inner.openUrl(AppEnvLite.getContext(), newUrl);
                            finish();
                            return true;
                        }
                    } else if (newUrl.startsWith("mailto:")) {
                        return true;
                    } else {
                        ToastUtils.showToast(ActivityH5Inner.this, StringUtils.getString(com.ixvavan.kuaiya.R.string.ck0, new Object[0]));
                        UserHttpManager.getInstance();
                        UserHttpManager.reportIllegalUrl(ActivityH5Inner.this.url, newUrl);
                        return true;
                    }
                    // Returning false lets the WebView load the URL it asked for, not newUrl; the
                    // network parameter only reaches the stored address.
                    return false;
                }

                @Override
                public void onPageStarted(SonicWebView view, WebView webView, String url, Bitmap favicon) {
                    // A new load shows the view with id e0 and hides the error view, then restores
                    // any title cached for the URL.
                    findViewById(com.ixvavan.kuaiya.R.id.e0).setVisibility(View.VISIBLE);
                    ViewError viewError = (ViewError) findViewById(com.ixvavan.kuaiya.R.id.dz);
                    if (viewError != null) {
                        viewError.setVisibility(View.GONE);
                    }
                    String title = titleByUrl.get(url);
                    if (!TextUtils.isEmpty(title)) {
                        topBar.titleView.setText(title);
                    }
                }

                @Override
                public void onPageFinished(SonicWebView view, WebView webView, String url) {
                    LivingLog.d(tag, "onPageFinished ");
                    findViewById(com.ixvavan.kuaiya.R.id.e0).setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(SonicWebView sonicWebView, WebView view, int errorCode, String description, String failingUrl) {
                    LivingLog.d(tag, "onReceivedError code=" + errorCode + ",desc=" + description);
                    // Host-lookup, connect and timeout failures show a toast and the retry view.
                    // Any other error sends the stored page URL to ACTION_VIEW with a tip toast.
                    if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT
                            || errorCode == WebViewClient.ERROR_TIMEOUT) {
                        ToastUtils.showToast(ActivityH5Inner.this, StringUtils.getString(com.ixvavan.kuaiya.R.string.dr, new Object[0]));
                        ViewError viewError = (ViewError) findViewById(com.ixvavan.kuaiya.R.id.dz);
                        if (viewError != null) {
                            viewError.setVisibility(View.VISIBLE);
                            viewError.retryButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    topBar.titleView.setVisibility(View.VISIBLE);

                                    if (webView != null) {
                                        webView.reload();
                                    }
                                }
                            });
                        }
                    } else {
                        Uri uri = Uri.parse(ActivityH5Inner.this.url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        String tipString = StringUtils.getString(com.ixvavan.kuaiya.R.string.dq, new Object[0]);
                        ToastUtils.showToast(ActivityH5Inner.this, tipString);
                    }
                    findViewById(com.ixvavan.kuaiya.R.id.e0).setVisibility(View.GONE);
                    // Subclasses can override shouldShowTopBar to keep the bar hidden after an
                    // error.
                    if (topBar != null && shouldShowTopBar()) {
                        LivingLog.d(tag, "reshow topbar");
                        topBar.setVisibility(View.VISIBLE);
                    }
                    if (webView != null) {
                        webView.onReceivedError();
                    }
                    // Each error is reported with the warning type, failing URL, code, description
                    // and, when known, the current page URL.
                    if (view != null) {
                        WarningReportService.Companion.report(warningType, failingUrl, errorCode, description, view.getUrl());
                        LogManager.getInstance().log(tag, "url:" + view.getUrl() + "  onReceivedError:" + description);
                    } else {
                        WarningReportService.Companion.report(warningType, failingUrl, errorCode, description, "");
                    }
                }

                @Override
                public void onReceivedHttpError(SonicWebView sonicWebView, WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
                    // HTTP error details are read only on Lollipop and later, with the status code
                    // and reason phrase of the response.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        String message = errorResponse.getReasonPhrase();
                        if (webView != null) {
                            WarningReportService.Companion.report(warningType, request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), webView.getUrl());
                            LogManager.getInstance().log(tag, "url:" + webView.getUrl() + "  onReceivedHttpError:" + message);
                        } else {
                            WarningReportService.Companion.report(warningType, request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), "");
                        }
                    }
                }


                @Override
                public void onReceivedSslError(SonicWebView sonicWebView, WebView webView, SslErrorHandler handler, SslError error) {
                    // SSL errors are reported with code -1 and the error's string form; null
                    // arguments skip the report.
                    if (handler == null || error == null) {
                        return;
                    }
                    String url = error.getUrl();
                    String message = error.toString();
                    if (webView != null) {
                        WarningReportService.Companion.report(warningType, url, -1, message, webView.getUrl());
                        LogManager.getInstance().log(tag, "url:" + webView.getUrl() + "  onReceivedHttpError:" + message);
                    } else {
                        WarningReportService.Companion.report(warningType, url, -1, message, "");
                    }
                }

            });
            // The face SDK is created once per activity and attached to the WebView; its camera
            // requests come back through faceVerifyCallback.
            if (faceVerifySdk == null) {
                faceVerifySdk = new WBH5FaceVerifySDK(faceVerifyCallback);
            }
            faceVerifySdk.initWebView(webView, getApplicationContext());


            // The right button is set from the extras, and then the URL goes through the checks in
            // loadTargetUrl.
            this.setupRightButton(rightText, rightUrl, this.shareEnabled);
            loadTargetUrl(url);
        }
    }

    /**
     * Asks for camera permission on behalf of the face SDK and opens its camera once granted; a
     * denial does nothing.
     */
    private class FaceVerifyPermissionCallback implements WBH5FaceVerifySDK.WBH5FaceVerifyCallBack {
        @Override
        public void onRequestCameraPermission() {
            if (permissionManager == null) {
                permissionManager = new PermissionManager();
            }
            permissionManager.requestCameraPermission(ActivityH5Inner.this, new PermissionManager.PermissionRequstCallBack() {
                @Override
                public void onSuccess() {
                    if (faceVerifySdk != null) {
                        faceVerifySdk.openCamera(ActivityH5Inner.this);
                    }
                }

                @Override
                public void onFail() {

                }
            });
        }
    }

    private WBH5FaceVerifySDK.WBH5FaceVerifyCallBack faceVerifyCallback = new FaceVerifyPermissionCallback();

    /**
     * 是否应该显示{@link #topBar}
     */
    protected boolean shouldShowTopBar() {
        return true;
    }

    /**
     * Suffix match against the white list; an empty or missing list never matches. Example: host
     * "m.site.example" matches entry "site.example".
     */
    private boolean endsWithWhiteList(String host) {
        boolean result = false;
        if (whiteList == null || whiteList.size() == 0) {
            return false;
        }
        for (String url : whiteList) {
            if (host.endsWith(url)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Same suffix rule against the black list; isTrustedUrl checks this first, so a black-list hit
     * wins over any white-list hit.
     */
    private boolean endsWithBlackList(String host) {
        boolean result = false;
        if (blackList == null || blackList.size() == 0) {
            return false;
        }
        for (String url : blackList) {
            if (host.endsWith(url)) {
                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * 按地址类型加载到webview或跳转
     */
    private void loadTargetUrl(String mUrl) {
        // Shared by the first load and the reload events. Cookies are synced first. Custom schemes
        // go to JumpUtils and close this screen, and http(s) loads only when isTrustedUrl passes,
        // otherwise opening elsewhere and closing. Other schemes show a toast and are reported
        // against the stored url.
        if (!TextUtils.isEmpty(mUrl)) {
            syncCookies(mUrl);
            if (isCustomSchemeUrl(mUrl)) {
                JumpUtils.H5Inner.openUrl(AppEnvLite.getContext(), mUrl);
                finish();
                return;
            }
            if (mUrl.startsWith("https://") || mUrl.startsWith("http://")) {
                if (isTrustedUrl(mUrl)) {
                    if (sonicWebView != null) {
                        sonicWebView.loadUrl(mUrl);
                    }
                } else {
                    JumpUtils.H5Inner.openUrl(AppEnvLite.getContext(), mUrl);
                    finish();
                    return;
                }
            } else {
                ToastUtils.showToast(ActivityH5Inner.this, StringUtils.getString(com.ixvavan.kuaiya.R.string.ck0, new Object[0]));
                UserHttpManager.getInstance();
                UserHttpManager.reportIllegalUrl(url, mUrl);
            }
        }
    }

    /**
     * 添加基础参数
     */
    private String appendBaseParams(String h5url) {
        Map<String, String> params = new HashMap<>();
        params.put("network", WSUtil.getNetworkType(this));
        if (!TextUtils.isEmpty(AppEnvLite.getAppName())) {
            params.put("appname", AppEnvLite.getAppName());
        }
        return JumpUtils.H5Inner.appendParams(h5url, params);
    }

    private boolean isCustomSchemeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        boolean isCustomSchemaUrl = false;
        if (url.startsWith("appscheme://")) {
            isCustomSchemaUrl = true;
        } else {
            if (schemaList == null) {
                return false;
            } else {
                for (String s : schemaList) {
                    if (url.startsWith(s)) {
                        isCustomSchemaUrl = true;
                        break;
                    }
                }
            }
        }
        return isCustomSchemaUrl;
    }

    private String extractDomain(String url) {
        String matcherUrl = null;
        String host = Uri.parse(url.replace('\\', '/')).getHost();
        if (host == null) {
            return null;
        }
        String regex = "[a-zA-Z0-9\\-_]+(\\.[a-zA-Z0-9\\-_]+)+";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(host);
        if (matcher.matches()) {
            matcherUrl = host;
        }
        return matcherUrl;
    }

    /**
     * Checked in order: a host that cannot be extracted fails, a black-list suffix fails, a
     * white-list suffix passes, and then a fixed set of suffixes decides. Any exception also
     * fails.
     */
    private boolean isTrustedUrl(String url) {
        boolean result = false;
        if (url == null) {
            return false;
        }
        try {
            String host = extractDomain(url);
            if (host == null) {
                return false;
            }
            if (endsWithBlackList(host)) {
                return false;
            }
            if (endsWithWhiteList(host)) {
                return true;
            }
            if (host.endsWith(".360.cn") || host.endsWith(".360.com")
                    || host.endsWith(".so.com") || host.endsWith(".360kan.com")
                    || host.endsWith(".360pay.cn") || host.endsWith(".alipay.com")
                    || host.endsWith("mainsite.example")
                    || host.endsWith(".partnersite.example")) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 种cookie
     */
    private void syncCookies(String url) {
        // The cookie domain is the first white-list entry found anywhere in the host, or null when
        // there is none.
        String domain = findWhiteListMatch(url);
        CookieUtils.setCookies(this, url, h5token, domain);
    }

    /**
     * From the "handle_close_event" extra; when set, any CloseActivityEvent closes this page, not
     * only close-all events.
     */
    private boolean handleCloseEvent;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseActivityEvent event) {
        boolean isClose = false;
        // Closes on a close-all event, or on any event when handleCloseEvent is set, unless the
        // activity is already finishing.
        if (handleCloseEvent || event.isCloseAll()) {
            isClose = true;
        }
        if (isFinishing()) {
            return;
        }
        if (event != null && isClose) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PaymentPageFinish pageFinish) {
        if (pageFinish == null) {
            return;
        }
        // Only successful payments notify the page, through the callback stored by
        // registerRefreshBalanceCallback.
        if (pageFinish.success && !TextUtils.isEmpty(payCallbackName)) {
            callBackJS(payCallbackName, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieManager.getInstance().getCookie(".mainsite.example/");
        if (visibilityManager != null) {
            visibilityManager.notifyVisibility("hidden");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers on the global bus at each resume when not already registered. Cookies are
        // synced again for the current URL, and the page is told it is visible.
        if (!EventBusManager.getInstance().getGlobalBus().isRegistered(this)) {
            EventBusManager.getInstance().getGlobalBus().register(this);
        }
        syncCookies(url);
        if (visibilityManager != null) {
            visibilityManager.notifyVisibility("visible");
        }
        if (!(this instanceof ActivitySubscriptH5Inner)) {
            DialogDisturbWatcher.getInstance().setDisturbState(5, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean ub) {
        if (isFinishing()) {
            return;
        }
        // Types 1 and 15 reload the page. Types 3 and 4 are passed to followResult with followType
        // 0 and 1, with "success" replacing the message when errno is 0.
        switch (ub.type) {
            case 1:
            case 15: {
                loadTargetUrl(url);
                webView.reload();
                return;
            }
            case 3: {
                if (ub.errno != 0) {
                    notifyFollowResult(ub.errno, ub.errmsg, ub.mUserId, 0);
                } else {
                    notifyFollowResult(ub.errno, "success", ub.mUserId, 0);
                }
            }
            break;
            case 4:
                if (ub.errno != 0) {
                    notifyFollowResult(ub.errno, ub.errmsg, ub.mUserId, 1);
                } else {
                    notifyFollowResult(ub.errno, "success", ub.mUserId, 1);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ShareResaultEventBusModel shareResau) {
        if (isFinishing()) {
            return;
        }
        if (shareResau != null) {
            // If building the JSON fails, the raw error message is sent instead; quote() turns it
            // into a JS string literal. Example: code 0 and message "ok" give
            // appShareCallback("{\"errno\":0,\"errmsg\":\"ok\"}").
            String callbackData = shareResau.errorMsg;
            try {
                JSONStringer jsonStringer = new JSONStringer();
                jsonStringer.object();
                jsonStringer.key("errno");
                jsonStringer.value(shareResau.errorCode);
                jsonStringer.key("errmsg");
                jsonStringer.value(shareResau.errorMsg);
                jsonStringer.endObject();
                callbackData = jsonStringer.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LivingLog.i("share", "分享结果回调" + callbackData);
            webView.loadUrl("javascript:appShareCallback(" + JSONObject.quote(callbackData) + ")");

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the same subset that initViews restores; empty right-button values are left out
        // and read back as null.
        outState.putString("URL", url);
        if (!TextUtils.isEmpty(rightUrl))
            outState.putString("rightUrl", rightUrl);
        if (!TextUtils.isEmpty(rightText))
            outState.putString("rightText", rightText);
        outState.putInt("from", fromType);
        outState.putBoolean("share", shareEnabled);
        outState.putBoolean("backFinish", backFinish);
    }

    @Override
    protected void onDestroy() {
        sIsAlive = false;
        // Unregisters from the default bus, then releases the pay manager and the Sonic view
        // before the base class is destroyed, and clears the title map.
        if (EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().unregister(this);
        }
        if (mallPayManager != null) {
            mallPayManager.destroy();
            mallPayManager = null;
        }

        if (sonicWebView != null) {
            sonicWebView.onDestroy();
            sonicWebView = null;
        }
        if (titleByUrl != null) {
            titleByUrl.clear();
        }
        // Resets the disturb state that onCreate and onResume set, again skipping
        // ActivitySubscriptH5Inner instances.
        if (!(this instanceof ActivitySubscriptH5Inner)) {
            DialogDisturbWatcher.getInstance().setDisturbState(5, false);
        }
        super.onDestroy();
    }

    /**
     * True only when sharing is on and at least one of title, content, image or link is empty.
     */
    private boolean needsShareInfo() {
        boolean result = false;
        if (shareEnabled == false) {
        } else {
            result = TextUtils.isEmpty(shareTitle) ||
                    TextUtils.isEmpty(shareContent) ||
                    TextUtils.isEmpty(shareImage) ||
                    TextUtils.isEmpty(shareLinkUrl);
        }
        return result;
    }

    private void setupRightButton(String text, final String link, final boolean shareEnabled) {

        // Does nothing unless both text and link are set. The click opens the link as a new H5
        // page with the given share flag and keeps this one open.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(link)) {
            return;
        }
        topBar.rightButton.setText(text);
        if (TextUtils.isEmpty(rightTextColor)) {
            topBar.rightButton.setTextColor(getResources().getColor(com.ixvavan.kuaiya.R.color.a0c));
        } else {
            topBar.rightButton.setTextColor(Color.parseColor(rightTextColor));

        }
        topBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openH5Page(link, shareEnabled, false);
            }
        });
    }

    /**
     * Type 0 follows and any other value unfollows. An empty uid shows a toast chosen by type, and
     * a blacklisted uid is blocked only when following.
     */
    private void followUser(String uid, int type) {
        if (TextUtils.isEmpty(uid)) {
            if (type == 0) {
                ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.dj, new Object[0]));
            } else {
                ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.di, new Object[0]));
            }
            return;
        }
        if (BlackManager.getInstance().isBlacked(uid) && type == 0) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.dm, new Object[0]));
            return;
        }
        if (type == 0) {
            UserNetHelper.follow(uid, (String) null);
        } else {
            UserNetHelper.unfollow(uid);
        }
    }

    private void notifyFollowResult(int errorCode, String msg, String uid, int type) {
        try {
            // Example: errorCode 0, msg "success", uid "9" and type 1 give
            // followResult("{\"errorCode\":0,\"errorMsg\":\"success\",\"uid\":\"9\",\"followType\":1}");
            // if building fails, the plain message is quoted instead.
            JSONStringer jsonStringer = new JSONStringer();
            jsonStringer.object();
            jsonStringer.key("errorCode");
            jsonStringer.value(errorCode);
            jsonStringer.key("errorMsg");
            jsonStringer.value(msg);
            jsonStringer.key("uid");
            jsonStringer.value(uid);
            jsonStringer.key("followType");
            jsonStringer.value(type);
            jsonStringer.endObject();
            msg = jsonStringer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.loadUrl("javascript:followResult(" + JSONObject.quote(msg) + ")");
    }

    public static Intent createH5Intent(Context context, String url, boolean needsShare) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Adds the current user id first. URLs starting with "appscheme" get a VIEW intent, http
        // ones an intent for this activity with URL and share extras; empty or other URLs give
        // null.
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserUtilsLite.getUserId());
        String newUrl = JumpUtils.H5Inner.appendParams(url, params);
        Intent intent = null;
        if (newUrl.startsWith("appscheme")) {
            try {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(newUrl.trim()));
            } catch (Exception e) {
                ToastUtils.showToast(context, StringUtils.getString(com.ixvavan.kuaiya.R.string.ajh, new Object[0]));
            }
        } else if (newUrl.startsWith("http")) {
            intent = new Intent(context, ActivityH5Inner.class);
            intent.putExtra("URL", newUrl);
            intent.putExtra("share", needsShare);
        }
        return intent;
    }

    private void showExemptionDialog() {
        // Disclaimer that cannot be dismissed by touching outside and has no cancel or close
        // buttons. Accepting logs the live and author ids, closes the dialog and stores the
        // shopping-exemption preference.
        CustomDialogNew dialog = new CustomDialogNew(this);
        dialog.setTitleText("免责声明");
        dialog.setContentText("列表中的商品由第三方提供哦，相关服务和责任将由第三方承担。商品都是主播为您亲自筛选的，快去看看吧！");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelVisible(false);
        dialog.setCloseVisible(false);
        dialog.confirmButton.setText("知道了");
        dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    private void notifyLocationPermission(int value) {
        // Skipped while finishing. Otherwise it sends {"success":value} inside single quotes to
        // confirmLocationPermission, or an empty string if building the JSON fails.
        if (isFinishing()) {
            return;
        }
        String arg = "";
        try {
            JSONStringer jsonStringer = new JSONStringer();
            jsonStringer.object();
            jsonStringer.key("success");
            jsonStringer.value(value);
            jsonStringer.endObject();
            arg = jsonStringer.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.loadUrl("javascript:confirmLocationPermission('" + arg + "')");
    }

    /**
     * 打开其他的H5Inner界面
     *
     * @param finish 是否关闭当前界面
     */
    private void openH5Page(String link, boolean shareEnabled, boolean finish) {
        // Empty links are ignored. Otherwise a new H5 screen starts through JumpUtils.H5Inner with
        // the given share flag, and finish closes this one after the start.
        if (TextUtils.isEmpty(link)) {
            return;
        }
        JumpUtils.H5Inner h5IntParams = JumpUtils.H5Inner.create(link);
        h5IntParams.setShare(shareEnabled);
        h5IntParams.start();
        if (finish) {
            finish();
        }
    }

    private void showAreaRank(String relateId, String avatar, String nickname, String exp, String text) {
        LivingLog.d(tag, "relateId:" + relateId + "avatar:" + avatar + "nickname:" + nickname
                + "exp:" + exp + "text:" + text);
        // Only relateId "areaRank" with an existing root layout goes on. The card is added below
        // the top margin so it is part of the view tree before the posted capture.
        if (TextUtils.isEmpty(relateId) || !TextUtils.equals("areaRank", relateId) || rootLayout == null) {
            return;
        }
        DistrictHostInfoView districtHostInfoView = new DistrictHostInfoView(this);
        districtHostInfoView.setInfo(nickname, exp, text);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = getResources().getDimensionPixelSize(com.ixvavan.kuaiya.R.dimen.gy);
        rootLayout.addView(districtHostInfoView, params);
        // Posting delays the capture until after the current UI message, giving the added card a
        // chance to be measured and drawn; the card is removed right after the capture.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                shareRankImage(districtHostInfoView, avatar);
                rootLayout.removeView(districtHostInfoView);
            }
        });
    }

    private void shareRankImage(DistrictHostInfoView districtHostInfoView, String avatar) {
        districtHostInfoView.setDrawingCacheEnabled(true);
        Bitmap bitmap = districtHostInfoView.getDrawingCache();
        // An invalid or zero-sized capture shows a failure toast. Otherwise a copy of the cache
        // goes to DistrictRankUtil, and when the image is ready it opens an image-only share
        // dialog.
        if (!BitmapUtilsLite.isValid(bitmap) || !(bitmap.getWidth() > 0) || !(bitmap.getHeight() > 0)) {
            ToastUtils.showToastRes(this, com.ixvavan.kuaiya.R.string.au9);
            return;
        }
        try {
            Bitmap cache = Bitmap.createBitmap(bitmap);
            DistrictRankUtil.createShareImage(this, avatar, cache, new LiveHostRankView.LiveHostRankCallback() {

                @Override
                public void onImageReady(String filePath, String shareUrl) {
                    LivingLog.d(tag, "showShareMenu:分享图片");
                    LiveFinishShareDialog liveFinishShareDialog = new LiveFinishShareDialog(ActivityH5Inner.this);
                    liveFinishShareDialog.setShareImage(filePath, StringUtils.getString(com.ixvavan.kuaiya.R.string.au8, new Object[0]));
                    liveFinishShareDialog.setImageOnly(true);
                    liveFinishShareDialog.showDialog();
                    liveFinishShareDialog.setShareTitle(StringUtils.getString(com.ixvavan.kuaiya.R.string.au_, new Object[0]));
                }

                @Override
                public void onFailed() {

                }

                @Override
                public void onStart() {

                }

            });
        } catch (Throwable e) {
            ToastUtils.showToastRes(this, com.ixvavan.kuaiya.R.string.au9);
        }
    }

    private void showShareMenu(String relateId, String url, String title, String content, String imageUrl,
                               String shareTo, String sharePage, String wxUname, String wxPath, int wxType) {
        EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), "h5");
        // An empty or "all" target shows the full share menu with mini-program data; a specific
        // target shares directly through SharePopupMenu.shareTo.
        if (TextUtils.isEmpty(shareTo) || "all".equalsIgnoreCase(shareTo)) {
            sharePopupMenu = new SharePopupMenu(this);
            sharePopupMenu.setShareInfo(relateId, url, title, content, imageUrl, sharePage);
            sharePopupMenu.setMiniProgram(wxUname, wxPath, wxType);
            sharePopupMenu.showMenu(true);
        } else {
            SharePopupMenu.shareTo(this, relateId, url, title, content, imageUrl, shareTo, sharePage, wxUname, wxPath, wxType);
        }
    }

    private void sendAuthResult(String openId, String token, String nickname, String headimgurl) {
        String result = "";
        // errno is sent as the string "0". The JSON goes through StringUtils.escapeForJs before
        // being wrapped in single quotes for appAuthCallback.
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
            jsonStringer.value(token);
            jsonStringer.key("nickname");
            jsonStringer.value(nickname);
            jsonStringer.key("headimgurl");
            jsonStringer.value(headimgurl);
            jsonStringer.endObject();
            result = jsonStringer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = StringUtils.escapeForJs(result);
        webView.loadUrl("javascript:appAuthCallback('" + result + "')");
    }

    public void showNoEnoughDialog(String message, final boolean fullScreen) {
        // The first call builds and shows the dialog with the given message (or a default) and
        // fullScreen choice. Later calls only show that same dialog again, keeping its first
        // message and mode.
        if (noEnoughDialog == null) {
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_show_no_enough_dialog");
            noEnoughDialog = new CustomDialogNew(this);
            noEnoughDialog.setCanceledOnTouchOutside(false);
            noEnoughDialog.setTitleText(StringUtils.getString(com.ixvavan.kuaiya.R.string.abs, new Object[0]));
            if (!TextUtils.isEmpty(message)) {
                noEnoughDialog.setContentText(message);
            } else {
                noEnoughDialog.setContentText(StringUtils.getString(com.ixvavan.kuaiya.R.string.abt, new Object[0]));
            }
            noEnoughDialog.setConfirmText(StringUtils.getString(com.ixvavan.kuaiya.R.string.abu, new Object[0]));
            noEnoughDialog.setDismissListener(new CustomDialogNew.DismissListener() {

                @Override
                public void onCLickOk() {
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_recharge_click");
                    openRechargePage(fullScreen);
                }

                @Override
                public void Trigger(Object o) {

                }

                @Override
                public void onClickCancel() {
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_cancel_click");
                }
            });
            noEnoughDialog.show();
        } else if (!noEnoughDialog.isShowing()) {
            noEnoughDialog.show();
        }
    }

    private void openRechargePage(boolean platform) {
        // true opens FufeiActivty as a new task; false uses FufeibanpingActivity.start2.
        if (platform) {
            Intent i = new Intent(ActivityH5Inner.this, FufeiActivty.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            FufeibanpingActivity.start2(ActivityH5Inner.this);
        }
    }

    /**
     * 透明化，方便dialog模式
     */
    protected void applyTransparentBackground(boolean transparentFlag) {
        // transparentFlag is the dialog-mode flag: dialog pages hide the top bar and clear the
        // WebView background. transparent then picks the a9q or ac1 drawables for the root and
        // content.
        if (transparentFlag) {
            if (transparent) {
                rootLayout.setBackgroundResource(com.ixvavan.kuaiya.R.drawable.a9q);
                if (contentLayout != null) {
                    contentLayout.setBackgroundResource(com.ixvavan.kuaiya.R.drawable.a9q);
                }
            } else {
                rootLayout.setBackgroundResource(com.ixvavan.kuaiya.R.drawable.ac1);
            }
            topBar.setVisibility(View.GONE);
            webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } else {
            webView.setBackgroundColor(ContextCompat.getColor(ActivityH5Inner.this, android.R.color.transparent));
            if (transparent) {
                webView.setBackgroundResource(com.ixvavan.kuaiya.R.color.m6);
                rootLayout.setBackgroundResource(com.ixvavan.kuaiya.R.drawable.a9q);
                if (contentLayout != null) {
                    contentLayout.setBackgroundResource(com.ixvavan.kuaiya.R.drawable.a9q);
                }
            } else {
                webView.setBackgroundResource(com.ixvavan.kuaiya.R.color.a2z);
                rootLayout.setBackgroundResource(com.ixvavan.kuaiya.R.drawable.ac1);
            }
        }
    }

    /**
     * 支持dialog
     */
    protected void applyDialogWindow(Intent intent, boolean supportDialog) {
        Window window = getWindow();
        // Only dialog mode changes the window: dialog_ratio defaults to 1.0, and
        // if_orientation_change selects the right-side panel instead of the bottom sheet.
        if (supportDialog) {
            dialogRatio = intent.getFloatExtra("dialog_ratio", 1.0f);
            isHwRatio = intent.getBooleanExtra("is_hwratio", false);
            boolean isChangeScreen = intent.getBooleanExtra("if_orientation_change", false);
            WindowManager.LayoutParams windowParams = window.getAttributes();
            if (isChangeScreen) {
                setRightSideLayout(windowParams);
            } else {
                setBottomSheetLayout(windowParams);
            }
            window.setAttributes(windowParams);
        }
    }

    /**
     * 侧栏布局（屏幕右侧）
     */
    protected void setRightSideLayout(WindowManager.LayoutParams lp) {
        // Full-height panel against the right edge, with its width from DisplayUtils and the
        // fullscreen flag set. Because it runs before super.onCreate, its theme applies to this
        // window.
        setTheme(com.ixvavan.kuaiya.R.style.pm);
        lp.width = DisplayUtils.getRightPanelWidth();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.RIGHT;
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        overridePendingTransition(com.ixvavan.kuaiya.R.anim.cl, com.ixvavan.kuaiya.R.anim.cn);

    }

    /**
     * 底部弹起式布局（屏幕底部）
     */
    protected void setBottomSheetLayout(WindowManager.LayoutParams lp) {
        // With is_hwratio the height is the ratio times the screen width, otherwise the ratio
        // times the screen height. Example: on a 1080 by 2340 screen, ratio 0.5 gives 540 or 1170
        // pixels.
        boolean nodim = dialogNoDim;
        if (nodim) {
            setTheme(com.ixvavan.kuaiya.R.style.zb);
        } else {
            setTheme(com.ixvavan.kuaiya.R.style.se);
        }
        lp.width = DisplayUtils.getScreenWidth();
        if (isHwRatio) {
            lp.height = (int) (DisplayUtils.getScreenWidth() * dialogRatio);
        } else {
            lp.height = (int) (DisplayUtils.getScreenHeight() * dialogRatio);
        }
        lp.gravity = Gravity.BOTTOM;
        overridePendingTransition(com.ixvavan.kuaiya.R.anim.b_, com.ixvavan.kuaiya.R.anim.ba);
    }

    private boolean dialogNoDim;
    private float dialogRatio;
    private boolean isHwRatio;

    /**
     * Uses contains rather than the suffix rule in endsWithWhiteList. Example: host
     * "a.site.example.net" matches entry "site.example" here but not there.
     */
    private String findWhiteListMatch(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String host = extractDomain(url);
        if (host != null && whiteList != null && whiteList.size() != 0) {
            for (String item : whiteList) {
                if (host.contains(item)) {
                    return item;
                }
            }
        }
        return null;
    }
}
