/*
 * Shows a web page in a small rounded window over the current screen, using the URL and optional
 * token and size passed in the launching intent. onCreate sets up the window, checks the network
 * and reads the corner radius, and initView then reads the extras, appends network and app-name
 * parameters, syncs cookies, builds the web view and loads the page. The client callbacks send
 * links in the app's own scheme to the system, keep allow-listed hosts inside the dialog, and pass
 * any other host to JumpUtils.H5Inner.openUrl before closing. The url and h5Token fields are
 * shared by these steps, and onResume reads them to resync cookies.
 */
package com.bralefen.detail.backpack;

import android.content.ActivityNotFoundException;
import android.content.Intent;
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

import com.alibaba.android.arouter.facade.annotation.Route;
import com.engine.logfile.LogManager;
import com.bralefen.XpackConfig;
import com.bralefen.base.BaseJsBridgeActivity;
import com.bralefen.env.AppEnvLite;
import com.bralefen.env.H5Utils;
import com.bralefen.h5plugin.bridge.DefaultJSCall;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.CookieUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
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

@Route(path = "/activity/h5rounddialog")
public class WebViewDialogActivity extends BaseJsBridgeActivity implements View.OnClickListener  {

    /**
     * Set only in initView, and only when buildSonic returns non-null. onDestroy sets it back to
     * null, after which loadPage loads nothing.
     */
    private SonicWebView sonicWebView;

    /**
     * Starts as the "URL" extra with parameters appended. In-page navigation to an allow-listed
     * host replaces it, and onResume, the render-gone event and the error fallback all read it.
     */
    public String url;

    private RoundCornerWebView webView;

    private ViewGroup container;

    /**
     * Fully qualified class name, used as the log tag and as the source name in web error reports.
     */
    public final static String TAG = WebViewDialogActivity.class.getName();

    /**
     * Pixel size read in onCreate before initView, which applies it to all four corners.
     */
    private int cornerRadius;

    /**
     * Stays null unless the intent carries an "h5token" extra. Every syncCookie call receives it.
     */
    private String h5Token;

    /**
     * Size in dp. At the default of 0 the container keeps its inflated size.
     */
    private int width = 0;

    private int height = 0;

    private void initView() {
        // The checks after this block run even if reading the extras throws, so a missing URL
        // still ends in the empty-URL branch.
        try {
            url = getIntent().getStringExtra("URL");
            if (getIntent().hasExtra("h5token")) {
                h5Token = getIntent().getStringExtra("h5token");
            }
            width = getIntent().getIntExtra("width", 0);
            height = getIntent().getIntExtra("height", 0);
        } catch (Exception e) {
        }
        // A missing or empty URL closes the dialog, and the return keeps the web view from being
        // built.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(WebViewDialogActivity.this, StringUtils.getString(R.string.webview_url_empty));
            finish();
            return;
        }
        // Parameters are appended before the cookie sync and the load, so both see the final URL.
        url = wrapUrl(url);
        container = (ViewGroup)findViewById(R.id.webview_container);
        // Both sizes must be positive. For example, width 300 and height 400 are each converted
        // with dip2px, and if the container has no layout params its size is left unchanged.
        if (width > 0 && height > 0) {
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            if (lp != null) {
                lp.width = DisplayUtils.dip2px(width);
                lp.height = DisplayUtils.dip2px(height);
                container.setLayoutParams(lp);
            }
        }
        findViewById(R.id.close_button).setOnClickListener(this);

        // Cookies are written for the URL before the web view exists, and loadPage writes them
        // again just before loading.
        CookieUtils.syncCookie(this, url, h5Token);
        // If buildSonic returns null, the rest of setup is skipped, including the client and
        // loadPage, and only the close button works.
        sonicWebView = SonicHelper.getInstance(this).buildSonic(url);
        if (sonicWebView != null) {
            // The bridge methods come from the base class through getJSBridgeMethod, and calls
            // with no matching method go to a DefaultJSCall named "H5Inner".
            sonicWebView.setUserAgent(HttpUtils.getUserAgent()).setJSBridgeMethod(getJSBridgeMethod()).setJSBridgeDefaultJSCall(new DefaultJSCall("H5Inner"));
            webView = sonicWebView.buildWebView(this);
            setupWebView(webView);
            ViewUtils.allowMediaAutoPlay(webView);
            sonicWebView.setRoundWebView(true);
            webView.setLeftTopRadius(cornerRadius);
            webView.setLeftBottomRadius(cornerRadius);
            webView.setRightTopRadius(cornerRadius);
            webView.setRightBottomRadius(cornerRadius);
            // The web view fills the container, so the container size set above decides the
            // visible size of the page.
            container.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            sonicWebView.setSonicClient(new SonicWebView.SonicClient() {

                @Override
                public void onPageFinished(SonicWebView sonicWebView, WebView webView, String url) {
                    LivingLog.logInfo(TAG, "onPageFinished ");
                    // The loading view is shown in onPageStarted and hidden here and in
                    // onReceivedError.
                    findViewById(R.id.loading_view).setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(SonicWebView sonicWebView, WebView webView, String url, Bitmap favicon) {
                    findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedHttpError(SonicWebView sonicWebView, WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
                    // WebResourceRequest.getUrl and the response status are only used on API 21
                    // and later. The report carries the page URL as well, or an empty string when
                    // the web view is null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (webView != null) {
                            WarningReportService.INSTANCE.reportWebError(TAG, request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), webView.getUrl());
                        } else {
                            WarningReportService.INSTANCE.reportWebError(TAG, request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), "");
                        }
                    }
                }

                @Override
                public void onReceivedSslError(SonicWebView sonicWebView, WebView webView, SslErrorHandler handler, SslError error) {
                    // SSL errors carry no HTTP status, so -1 goes in the status position of the
                    // report.
                    if (handler != null && error != null) {
                        String url = error.getUrl();
                        String errorString = error.toString();
                        if (webView != null) {
                            WarningReportService.INSTANCE.reportWebError(TAG, url, -1, errorString, webView.getUrl());
                        } else {
                            WarningReportService.INSTANCE.reportWebError(TAG, url, -1, errorString, "");
                        }
                    }
                }

                @Override
                public void onReceivedError(SonicWebView sonicWebView, WebView webView, int errorCode, String description, String failingUrl) {
                    LivingLog.logInfo(TAG, "onReceivedError code=" + errorCode + ",desc=" + description);
                    // Host lookup, connect and timeout errors only show a network toast. Any other
                    // code opens the activity's url field, not failingUrl, in an outside
                    // ACTION_VIEW activity and shows a load-error toast.
                    switch (errorCode) {
                        case android.webkit.WebViewClient.ERROR_HOST_LOOKUP:
                        case android.webkit.WebViewClient.ERROR_CONNECT:
                        case android.webkit.WebViewClient.ERROR_TIMEOUT:
                            ToastUtils.showToast(WebViewDialogActivity.this, StringUtils.getString(R.string.webview_network_error));
                            break;
                        default:
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            ToastUtils.showToast(WebViewDialogActivity.this, StringUtils.getString(R.string.webview_load_error));
                            break;
                    }

                    findViewById(R.id.loading_view).setVisibility(View.GONE);
                    if (webView != null) {
                        WarningReportService.INSTANCE.reportWebError(TAG, failingUrl, errorCode, description, webView.getUrl());
                    } else {
                        WarningReportService.INSTANCE.reportWebError(TAG, failingUrl, errorCode, description, "");
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(SonicWebView sonicWebView, WebView webView, String url) {
                    LivingLog.logInfo(TAG, "shouldOverrideUrlLoading url = " + url);
                    // Links in the app's configured scheme are handed to the system and the method
                    // returns true even when no activity can handle them, so the web view never
                    // loads them.
                    if(!TextUtils.isEmpty(url) && url.startsWith(XpackConfig.INSTANCE.getScheme())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    // These are the same two parameters that wrapUrl adds to the first URL.
                    Map<String, String> params = new HashMap<>();
                    String netWorkType = WSUtil.getNetworkType(WebViewDialogActivity.this);
                    params.put("network", netWorkType);
                    params.put("appname", "wuye");
                    String realUrl = JumpUtils.H5Inner.appendParams(url, params);
                    // Only http, https and the app scheme pass this check. A mailto link is
                    // blocked without a toast, and any other scheme is blocked with one.
                    if (!realUrl.startsWith("https://") && !realUrl.startsWith("http://") && !realUrl.startsWith(XpackConfig.INSTANCE.getScheme())) {
                        if (!realUrl.startsWith("mailto:")) {
                            ToastUtils.showToast(WebViewDialogActivity.this, StringUtils.getString(R.string.webview_unsupported_scheme));
                        }
                        return true;
                    } else if (isTrustedUrl(realUrl)) {
                        WebViewDialogActivity.this.url = realUrl;
                        return false;
                    } else {
                        JumpUtils.H5Inner.openUrl(AppEnvLite.getContext(), realUrl);
                        finish();
                        return true;
                    }
                }

                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    // RenderProcessGoneDetail exists only on API 26 and later, so the event and
                    // the log are limited to those versions. The dialog is closed on every
                    // version, and the returned flag tells the platform whether the loss was
                    // handled.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "h5_renderprocessgone", WebViewGoneInfo.getMap("WebViewDialogActivity", detail.didCrash(), url));
                        LogManager.getInstance().i("webview", "WebViewDialogActivity onRenderProcessGone " + (detail != null ? detail.didCrash() : " null"));
                    }
                    finish();
                    return H5Utils.INSTANCE.shouldHandleRenderProcessGone();
                }
            });
            loadPage(url);
        }
    }

    /**
     * Does nothing for an empty URL. Otherwise it resyncs cookies, rejects schemes other than
     * http, https and the app scheme with a toast, and loads an allow-listed URL through
     * prepareUrl while counting it in a WebViewLoadTimes event. Any other URL is passed to openUrl
     * and the dialog closes.
     */
    private void loadPage(String url) {
        if (!TextUtils.isEmpty(url)) {
            CookieUtils.syncCookie(this, url, h5Token);
            if(!url.startsWith("https://") && !url.startsWith("http://") && !url.startsWith(XpackConfig.INSTANCE.getScheme())) {
                ToastUtils.showToast(WebViewDialogActivity.this, StringUtils.getString(R.string.webview_unsupported_scheme));
                return;
            }
            if (isTrustedUrl(url)) {
                if (sonicWebView != null) {
                    sonicWebView.loadUrl(JumpUtils.H5Inner.prepareUrl(url));
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "WebViewLoadTimes", "loadUrl", url);
                }
            } else {
                JumpUtils.H5Inner.openUrl(AppEnvLite.getContext(), url);
                finish();
            }
        }
    }

    /**
     * Adds a "network" value from WSUtil.getNetworkType and a fixed "appname" value. The format of
     * the result is up to JumpUtils.H5Inner.appendParams.
     */
    private String wrapUrl(String url) {
        Map<String, String> params = new HashMap<>();
        String netWorkType = WSUtil.getNetworkType(this);
        params.put("network", netWorkType);
        params.put("appname", "wuye");
        return JumpUtils.H5Inner.appendParams(url, params);
    }

    private boolean isTrustedUrl(String url) {
        boolean trustComponent = false;
        if (url == null) {
            return trustComponent;
        }
        try {
            if (url.indexOf('\\') >= 0) {
                return trustComponent;
            }
            String domainName = Uri.parse(url).getHost();
            if (domainName == null) {
                return false;
            }
            if (domainName.contains("-.") || domainName.contains(".-")) {
                return trustComponent;
            }
            if (domainName.indexOf('.') < 0) {
                return false;
            } else {
                return domainName.endsWith(".group-portal.example") || domainName.endsWith(".group-site.example") || domainName.endsWith(".group-pay.example") || domainName.endsWith(".stream-tv.example") || domainName.endsWith(".alipay.com") || domainName.equals("liveapp.example") || domainName.endsWith(".liveapp.example");
            }
        } catch (Exception e) {
            return trustComponent;
        }
    }

    @Override
    protected HashMap<String, Object> getJsBridgeParams() {
        HashMap<String, Object> invokeMap = new HashMap<>();
        try {
            invokeMap.put("scene", getIntent().getStringExtra("scene"));
        } catch (Exception e) {

        }
        return invokeMap;
    }

    @Override
    protected void registerJSBridgeMethods(HashMap<String, IJSBridgeMethod> aJSBridgeMap) {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the close button is wired to this listener, and a click closes the dialog.
        if (id == R.id.close_button) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and the fullscreen flag are set before super.onCreate and
        // setContentView, because a window feature must be requested before content is set.
        setTranslucentStatusBar(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Without a network the dialog closes before any layout or registration happens.
        if(!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToastRes(this, com.qihoo.qchat.R.string.network_disabled);
            finish();
            return ;
        }
        cornerRadius = getResources().getDimensionPixelOffset(R.dimen.webview_dialog_corner_radius);
        setContentView(R.layout.activity_webview_dialog);
        initView();
        // Runs even when initView has called finish for an empty URL, and onDestroy pairs it with
        // unregisterActivity.
        BackpackActivityCloseManager.registerActivity(this);
    }

    @Override
    protected void onDestroy() {
        BackpackActivityCloseManager.unregisterActivity(this);
        // Destroying the web view and then clearing the field means later loadPage calls do
        // nothing.
        if (sonicWebView != null) {
            sonicWebView.onDestroy();
            sonicWebView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the current url, which in-page navigation may have changed since onCreate.
        CookieUtils.syncCookie(this, url, h5Token);
    }

}
