/*
 * Shows a web page in a full-screen activity styled as a dialog, reusing a preloaded WebView
 * looked up by the "tag" extra or building a new one for the "URL" extra. onCreate checks the
 * network and inflates the layout, then initView reads the extras, sends URLs outside the
 * whitelist to a separate web screen, sizes the dialog from the page's height parameter, attaches
 * the WebView and installs a client for loading state, error reports and navigation. Tapping the
 * close button or the root layout finishes without an animation. onDestroy releases the WebView
 * and its preload entry, and an optional event bus subscription lets a FinishDialogBean close the
 * dialog.
 */
package com.bralefen.main.activedialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.engine.logfile.LogManager;
import com.bralefen.XpackConfig;
import com.bralefen.base.BaseJsBridgeActivity;
import com.bralefen.env.AppEnvLite;
import com.bralefen.env.H5Utils;
import com.bralefen.h5plugin.bridge.DefaultJSCall;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.CookieUtils;
import com.bralefen.user.UserHttpManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.webview.RoundCornerWebView;
import com.bralefen.webview.SonicHelper;
import com.bralefen.webview.SonicWebView;
import com.bralefen.webview.WebViewGoneInfo;
import com.bralefen.webview.bridge.IJSBridgeMethod;
import com.huajiaostates.WSUtil;
import com.ixvavan.kuaiya.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/activity/h5preloaddialog")
public class H5PreloadDialogActivity extends BaseJsBridgeActivity implements View.OnClickListener {
    public static final String LOG_TAG = H5PreloadDialogActivity.class.getName();
    private SonicWebView sonicWebView;
    private Button closeButton;
    /**
     * Starts as the intent URL and is replaced by each whitelisted link the page navigates to.
     */
    public String url;
    /**
     * Key used both to fetch a preloaded WebView in initView and to remove it again in onDestroy.
     */
    public String tag;

    /**
     * Static, so one value is shared by every instance; it is cleared in onCreate and onDestroy
     * and set from the URL in initView.
     */
    private static AtomicBoolean canReplace = new AtomicBoolean(false);

    /**
     * Stays false unless the "extra_finish_live_end" extra is present; it gates both the event bus
     * registration and the reaction to FinishDialogBean.
     */
    private boolean finishOnLiveEnd;

    /**
     * Both views are resized together by updateLayoutSize, at setup and again on configuration
     * changes.
     */
    private View rootLayout;
    private ViewGroup contentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features are requested before super.onCreate and setContentView, because Android
        // rejects requestWindowFeature once content has been set.
        setImmersive(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        canReplace.set(false);

        // Without a network the activity closes before any view or WebView exists, so onDestroy
        // later finds sonicWebView null and finishOnLiveEnd false.
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_h5_preload_dialog);
        initView();
        // The isRegistered check matters because EventBus throws if the same subscriber is
        // registered twice.
        if (finishOnLiveEnd && !EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed and its tag is removed from the helper, so the same instance is
        // not handed out again for this tag.
        canReplace.set(false);
        if (sonicWebView != null) {
            sonicWebView.onDestroy();
            sonicWebView = null;
            SonicHelper.getInstance(this).removePreloadWebView(tag);
        }
        if (finishOnLiveEnd && EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishDialogBean event) {
        // Ignored unless this dialog was opened with the finish flag and the event itself asks to
        // finish.
        if (finishOnLiveEnd && event != null && event.finish) {
            finish();
        }
    }

    private void initView() {
        try {
            url = getIntent().getStringExtra("URL");
            tag = getIntent().getStringExtra("tag");
            if (getIntent().hasExtra("h5token")) {
                getIntent().getStringExtra("h5token");
            }
            // A URL containing the text "canreplace=1" sets the shared flag; any other URL,
            // including an empty one, clears it.
            if (!TextUtils.isEmpty(url) && url.contains("canreplace=1")) {
                canReplace.set(true);
            } else {
                canReplace.set(false);
            }
            if (getIntent().hasExtra("extra_finish_live_end")) {
                finishOnLiveEnd = getIntent().getBooleanExtra("extra_finish_live_end", false);
            }

            LogManager.getInstance().i("webviewpreload", "activity onCreate = " + url);

            // With no URL there is nothing to show, so the user gets a toast and setup stops
            // before any view is touched.
            if (TextUtils.isEmpty(url)) {
                ToastUtils.showToast(this, StringUtils.getString(R.string.h5_url_empty));
                finish();
                return;
            }

            // URLs outside the whitelist are not loaded here; they go to the regular web screen
            // through the application context, and this dialog closes.
            if (!HttpUtils.isInWhiteList(url)) {
                JumpUtils.H5Inner.jumpToWeb(AppEnvLite.getContext(), url);
                finish();
                return;
            }

            closeButton = (Button) findViewById(R.id.btn_close);
            if (Utils.isLandscape(this)) {
                // The cast assumes the button sits in a LinearLayout; a different parent throws,
                // which the outer catch turns into finish().
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) closeButton.getLayoutParams();
                layoutParams.setMargins(0, DisplayUtils.dip2px(0.0F), 0, 0);
                closeButton.setLayoutParams(layoutParams);
            }
            closeButton.setOnClickListener(this);

            // A preloaded view is tried first; cookies are synced only when a new view has to be
            // built for the URL.
            if (!TextUtils.isEmpty(tag)) {
                sonicWebView = SonicHelper.getInstance(this).getPreloadWebView(tag);
            }
            if (sonicWebView == null) {
                CookieUtils.syncCookie(this, url, "");
                sonicWebView = SonicHelper.getInstance(this).buildSonic(url);
            }

            if (sonicWebView != null) {
                // The size comes from the URL the WebView actually holds, which for a preloaded
                // view may differ from the intent URL; it is kept for rotation.
                currentUrl = sonicWebView.getUrl();
                rootLayout = findViewById(com.qihoo.qchatkit.R.id.root_layout);
                // The root layout is clickable, so a tap that reaches it closes the dialog just
                // like the close button.
                rootLayout.setOnClickListener(this);
                contentContainer = (ViewGroup) findViewById(R.id.web_container);
                // 设置宽高
                updateLayoutSize(currentUrl);

                // User agent, bridge methods and the default JS call are configured on the builder
                // before buildWebView creates the view.
                sonicWebView.setUserAgent(HttpUtils.getUserAgent())
                        .setJSBridgeMethod(getJSBridgeMethods())
                        .setJSBridgeDefaultJSCall(new DefaultJSCall("H5Inner"));
                RoundCornerWebView webView = sonicWebView.buildWebView(this);
                attachWebView(webView);

                // a preloaded webview may still be attached elsewhere
                ViewUtils.removeFromParent(webView);

                LogManager.getInstance().i("webviewpreload", "activity addView = " + this + ":" + url);
                contentContainer.addView(webView, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                sonicWebView.setSonicClient(new SonicWebView.SonicClient() {
                    @Override
                    public void onPageFinished(SonicWebView webViewTwo, WebView view, String url) {
                        LivingLog.d(LOG_TAG, "onPageFinished ");
                        // The loading view is shown in onPageStarted and hidden here, and also
                        // hidden after any load error.
                        findViewById(R.id.loading_view).setVisibility(View.GONE);
                    }

                    @Override
                    public void onPageStarted(SonicWebView webViewTwo, WebView view, String url, Bitmap favicon) {
                        findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onReceivedError(SonicWebView webViewTwo, WebView view, int errorCode, String errorDescription, String failingUrl) {
                        LivingLog.d(LOG_TAG, "onReceivedError code=" + errorCode + ",desc=" + errorDescription);
                        // Host lookup, connect and timeout errors only show a network toast. Any
                        // other error opens an http or https failing URL in an external viewer, if
                        // one is installed.
                        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT) {
                            ToastUtils.showToast(H5PreloadDialogActivity.this, StringUtils.getString(R.string.network_error));
                        } else {
                            Uri yoxiUri = Uri.parse(failingUrl);
                            String yoxiScheme = yoxiUri.getScheme();
                            if ("http".equalsIgnoreCase(yoxiScheme) || "https".equalsIgnoreCase(yoxiScheme)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, yoxiUri);
                                try {
                                    startActivity(intent);
                                    ToastUtils.showToast(H5PreloadDialogActivity.this, StringUtils.getString(R.string.h5_open_in_browser));
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        findViewById(R.id.loading_view).setVisibility(View.GONE);

                        // The current page URL goes into the report when the view is known,
                        // otherwise an empty string.
                        if (view != null) {
                            WarningReportService.INSTANCE.reportWebError(LOG_TAG, failingUrl, errorCode, errorDescription, view.getUrl());
                        } else {
                            WarningReportService.INSTANCE.reportWebError(LOG_TAG, failingUrl, errorCode, errorDescription, "");
                        }
                    }

                    @Override
                    public void onReceivedHttpError(SonicWebView webView, WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        // The request and response accessors used here need API 21, so older
                        // devices report nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (view != null) {
                                WarningReportService.INSTANCE.reportWebError(LOG_TAG, request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), view.getUrl());
                            } else {
                                WarningReportService.INSTANCE.reportWebError(LOG_TAG, request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), "");
                            }
                        }
                    }

                    @Override
                    public void onReceivedSslError(SonicWebView webView, WebView view, SslErrorHandler handler, SslError error) {
                        // Only reports the failure, with -1 in the error code position and the
                        // SslError text as the description.
                        if (handler != null && error != null) {
                            String failingUrl = error.getUrl();
                            String errorDescription = error.toString();

                            if (view != null) {
                                WarningReportService.INSTANCE.reportWebError(LOG_TAG, failingUrl, -1, errorDescription, view.getUrl());
                            } else {
                                WarningReportService.INSTANCE.reportWebError(LOG_TAG, failingUrl, -1, errorDescription, "");
                            }
                        }
                    }

                    @Override
                    public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail appDieDetail) {
                        // didCrash() needs API 26, so the analytics event and the log line are
                        // skipped on older devices.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "h5_renderprocessgone", WebViewGoneInfo.getMap("H5PreloadDialogActivity", appDieDetail.didCrash(), url));
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            LogManager.getInstance().i("webview", "H5PreloadDialogActivity onRenderProcessGone " + (appDieDetail != null ? appDieDetail.didCrash() : " null"));
                        // The result goes back to the WebView framework, where true means the lost
                        // renderer was handled and the app may keep running.
                        return H5Utils.INSTANCE.handleRenderProcessGone();
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(SonicWebView webViewTwo, WebView view, String url) {
                        LivingLog.d(LOG_TAG, "shouldOverrideUrlLoading url = " + url);
                        // App-scheme links open through a VIEW intent and the dialog closes
                        // afterward unless the link carries close_parent=false; for example
                        // "...?close_parent=false" keeps it open. If startActivity throws,
                        // closeParent stays true and the dialog still closes. Returning true stops
                        // the WebView from loading the link itself.
                        if (!TextUtils.isEmpty(url) && url.startsWith(XpackConfig.INSTANCE.getSchemePrefix())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri appUri = Uri.parse(url);
                            intent.setData(appUri);
                            boolean closeParent = true;
                            try {
                                startActivity(intent);
                                closeParent = !"false".equalsIgnoreCase(appUri.getQueryParameter("close_parent"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (closeParent) {
                                finish();
                            }
                            return true;
                        }
                        // Network type and an appname value are appended to the link through
                        // appendParams before its scheme is checked.
                        Map<String, String> header = new HashMap<>();
                        header.put("network", WSUtil.getNetworkType(H5PreloadDialogActivity.this));
                        header.put("appname", "wuye");
                        url = JumpUtils.H5Inner.appendParams(url, header);
                        // Links that are not http, https or the app scheme are blocked; mailto
                        // links are dropped silently, and anything else shows a toast and is
                        // reported together with the dialog's current URL.
                        if (!url.startsWith("https://") && !url.startsWith("http://") && !url.startsWith(XpackConfig.INSTANCE.getSchemePrefix())) {
                            if (!url.startsWith("mailto:")) {
                                ToastUtils.showToast(H5PreloadDialogActivity.this, StringUtils.getString(R.string.h5_unsupported_url));
                                UserHttpManager.getInstance();
                                UserHttpManager.reportH5InvalidUrl(H5PreloadDialogActivity.this.url, url);
                            }
                            return true;
                        }
                        // Whitelisted links are recorded as the new url and returning false lets
                        // the WebView load them in place; others open on the regular web screen
                        // and this dialog closes.
                        if (HttpUtils.isInWhiteList(url)) {
                            H5PreloadDialogActivity.this.url = url;
                            return false;
                        } else {
                            JumpUtils.H5Inner.jumpToWeb(AppEnvLite.getContext(), url);
                            finish();
                            return true;
                        }
                    }
                });
            }

        } catch (Exception e) {
            // Any exception during setup drops the WebView reference and closes the activity, so a
            // half-built dialog is never shown.
            if (sonicWebView != null) {
                sonicWebView = null;
            }
            finish();
        }
    }

    /**
     * Set in initView from the WebView's URL; an empty value makes onConfigurationChanged skip
     * resizing.
     */
    private String currentUrl;
    /**
     * Reads the "height" query parameter as a float, returning 0 when it is missing or, through
     * the default passed to parseFloat, when it is not a number.
     */
    private float getHeightFromUrl(String Url){
        Uri uri=Uri.parse(Url);
        String heightStr=uri.getQueryParameter("height");
        float height=0f;
        if(!TextUtils.isEmpty(heightStr)){
            height= NumberUtils.parseFloat(heightStr,0f);
        }
        return height;
    }
    /**
     * A height of 0.1 or less, including a missing one, leaves the content square. Narrow portrait
     * example: screen width 1080 and height=300 give content 1080 x (1080*300/375) = 1080 x 864,
     * with the root left at full screen size.
     */
    private void updateLayoutSize(String Url) {
        float height=getHeightFromUrl(Url);
        ViewGroup.LayoutParams rootLayoutParams = rootLayout.getLayoutParams();
        int rootLayoutWidth = DisplayUtils.getScreenWidth();
        int rootLayoutHeight = DisplayUtils.getScreenHeight();
        int contentWidth = 0;
        int contentHeight = 0;
        if (Utils.isLandscape(this)) {
            // Landscape and wide portrait screens share one rule: the root is 3/4 of the screen
            // width wide and one screen width tall. With a screen width of 2400 the root is 1800 x
            // 2400; height=582 gives a content width of 1800*291/582 = 900, so the content is 900
            // x 1800.
            rootLayoutWidth = DisplayUtils.getScreenWidth() * 3 / 4;
            rootLayoutHeight = DisplayUtils.getScreenWidth();
            contentWidth = rootLayoutWidth;
            contentHeight = rootLayoutWidth;
            if(height>0.1){
                contentWidth= (int) (rootLayoutWidth*(291f/height));
                contentHeight=rootLayoutWidth;
            }
        }else {
            if(!DisplayUtils.isWideScreen(DisplayUtils.getScreenRealWidth(),DisplayUtils.getScreenHeight())){
                contentWidth = rootLayoutWidth;
                contentHeight = rootLayoutWidth;
                if(height>0.1){
                    contentWidth=rootLayoutWidth;
                    contentHeight= (int) (rootLayoutWidth * (height/ 375f));
                }
            }else{
                rootLayoutWidth = DisplayUtils.getScreenWidth() * 3 / 4;
                rootLayoutHeight = DisplayUtils.getScreenWidth();
                contentWidth = rootLayoutWidth;
                contentHeight = rootLayoutWidth;
                if(height>0.1){
                    contentWidth= (int) (rootLayoutWidth*(291f/height));
                    contentHeight=rootLayoutWidth;
                }
            }
        }
        // New sizes only take effect once the modified params are set back on the views, so both
        // setLayoutParams calls are needed.
        rootLayoutParams.width = rootLayoutWidth;
        rootLayoutParams.height = rootLayoutHeight;
        rootLayout.setLayoutParams(rootLayoutParams);

        ViewGroup.LayoutParams contentLayoutParams = contentContainer.getLayoutParams();
        contentLayoutParams.width = contentWidth;
        contentLayoutParams.height = contentHeight;
        contentContainer.setLayoutParams(contentLayoutParams);
    }

    @Override
    protected void registerJSBridgeMethods(HashMap<String, IJSBridgeMethod> methods) {

    }

    @Override
    protected HashMap<String, Object> getSceneParams() {
        HashMap<String, Object> map = new HashMap<>();
        try {
            String scene = getIntent().getStringExtra("scene");
            map.put("scene", scene);
        } catch (Exception e) {
        }
        return map;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations after finish makes the dialog disappear without an exit
        // transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        // The close button and the root layout share one handler, and both finish the activity.
        switch (v.getId()) {
            case R.id.btn_close:
            case com.qihoo.qchatkit.R.id.root_layout:
                finish();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a rotation the layout is recomputed from the stored URL, since the landscape and
        // portrait rules give different sizes.
        if(!TextUtils.isEmpty(currentUrl)){
            updateLayoutSize(currentUrl);
        }
    }
}
