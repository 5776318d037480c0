/*
 * Shows an H5 page from the intent's URL inside a dialog-shaped, full-screen activity backed by a
 * Sonic web view. onCreate closes at once without a network connection. Otherwise initView reads
 * the extras, appends the network type to the URL, sizes the dialog from the orientation and the
 * URL's height parameter, then builds and loads the web view. Each navigation is filtered by
 * isTrustedUrl: trusted links stay here, and untrusted ones open in the in-app H5 page and close
 * this one. Cookies are synced before loading and on every resume, and an optional event bus
 * subscription closes the page on a finish event.
 */
package com.ixvavan.kuaiya.main.activedialog;

import com.bralefen.base.disturb.DialogDisturbWatcher;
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
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bralefen.base.BaseJsBridgeActivity;
import com.bralefen.env.AppEnvLite;
import com.bralefen.h5plugin.bridge.DefaultJSCall;
import com.bralefen.main.activedialog.FinishDialogBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.service.warning.WarningReportService;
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
import com.bralefen.webview.SonicHelper;
import com.bralefen.webview.SonicWebView;
import com.bralefen.webview.bridge.IJSBridgeMethod;
import com.huajiaostates.WSUtil;
import com.ixvavan.kuaiya.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/activity/h5dialog")
public class ActiveDialogActivity extends BaseJsBridgeActivity implements View.OnClickListener {

    public static final String TAG = ActiveDialogActivity.class.getName();
    private SonicWebView sonicWebView;
    /**
     * Holds the URL with the network parameter added, replaced whenever a trusted link is
     * followed. Error handling, reporting and cookie sync all use its current value.
     */
    public String url;
    private View dialogRoot;
    private Button closeButton;
    private RelativeLayout webContainer;
    private WebView webView;
    //为true时，收到结束事件后关闭本页
    private boolean finishOnLiveEnd;
    /**
     * Optional token from the intent, passed to every cookie sync.
     */
    private String h5Token;

    /**
     * 从url参数中读取高度
     */
    private float getHeightParam() {
        float height = 0.0f;
        // Reads the height query parameter, using 0 as the fallback when it is absent, empty or
        // unparsable, which updateLayoutSize treats as no height given.
        Uri uri = Uri.parse(url);
        String v = uri.getQueryParameter("height");
        if (!TextUtils.isEmpty(v)) {
            height = NumberUtils.parseFloat(v, 0.0f);

        }
        return height;
    }

    /**
     * 按屏幕方向和height参数设置弹窗尺寸
     */
    private void updateLayoutSize() {
        float height = getHeightParam();
        ViewGroup.LayoutParams params = this.dialogRoot.getLayoutParams();
        int dialogW;
        int dialogH;
        int width;
        int heigth;
        // In landscape the outer root is three quarters of the screen width wide and one full
        // screen width tall. In portrait it fills the screen.
        if (Utils.isLandscape(this)) {
            dialogW = DisplayUtils.getScreenWidth() * 3 / 4;
            dialogH = DisplayUtils.getScreenWidth();
            // Values at or below 0.1 count as no height. With a height, the web area is dialogW
            // tall and its width scales by 291 over the height: a screen width of 1920 gives
            // dialogW 1440, and a height of 582 gives a width of 1440 × 0.5 = 720.
            if (height > 0.1) {
                width = (int) (dialogW * (291.0f / height));
                heigth = dialogW;
            } else {
                // Without a height, the web area is a square as wide as the root, in both
                // orientations.
                width = dialogW;
                heigth = width;
            }
        } else {
            dialogW = DisplayUtils.getScreenWidth();
            dialogH = DisplayUtils.getScreenHeight();
            if (height > 0.1) {
                width = dialogW;
                // The height is read against a 375-wide layout: a screen width of 1080 and a
                // height of 500 give 500 / 375 × 1080 = 1440 pixels tall at full width.
                heigth = (int) ((height / 375) * dialogW);
            } else {
                width = dialogW;
                heigth = width;
            }
        }
        // The root takes the outer size and the web container takes the derived inner size. Both
        // are set again on every configuration change.
        params.width = dialogW;
        params.height = dialogH;
        this.dialogRoot.setLayoutParams(params);
        params = this.webContainer.getLayoutParams();
        params.width = width;
        params.height = heigth;
        this.webContainer.setLayoutParams(params);
    }

    /**
     * 初始化页面
     */
    private void initView() {
        // Errors while reading the extras are swallowed. The URL then stays empty and the page
        // closes below with a toast.
        try {
            this.url = getIntent().getStringExtra("URL");
            if (getIntent().hasExtra("h5token")) {
                this.h5Token = getIntent().getStringExtra("h5token");
            }
            if (getIntent().hasExtra("extra_finish_live_end")) {
                this.finishOnLiveEnd = getIntent().getBooleanExtra("extra_finish_live_end", false);
            }
        } catch (Exception e) {
        }
        // An empty URL closes the page before any view or web view is set up.
        if (TextUtils.isEmpty(this.url)) {
            ToastUtils.show(this, StringUtils.getString(R.string.h5_url_empty, new Object[0]));
            finish();
            return;
        }
        // The network type is appended before the cookie sync and the web view build, so both see
        // the final URL.
        this.url = addNetworkParam(this.url);
        this.dialogRoot = findViewById(R.id.dialog_root);
        this.dialogRoot.setOnClickListener(this);
        this.webContainer = (RelativeLayout)findViewById(R.id.web_container);
        // Sizing needs both dialogRoot and webContainer, so it runs only after both are found.
        updateLayoutSize();
        this.closeButton = (Button)findViewById(R.id.btn_close);
        if (Utils.isLandscape(this)) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.closeButton.getLayoutParams();
            params.setMargins(0, DisplayUtils.dip2px(0.0f), 0, 0);
            this.closeButton.setLayoutParams(params);
        }
        this.closeButton.setOnClickListener(this);
        CookieUtils.syncCookie(this, this.url, this.h5Token);
        // If no Sonic web view is built, no web view is added and no page loads.
        this.sonicWebView = SonicHelper.getInstance(this).buildSonic(this.url);
        if (this.sonicWebView != null) {
            this.sonicWebView.setUserAgent(HttpUtils.getUserAgent()).setJSBridgeMethod(getJSBridgeMethod()).setJSBridgeDefaultJSCall(new DefaultJSCall("H5Inner"));
            this.webView = this.sonicWebView.buildWebView(this);
            setupWebView(this.webView);
            ViewUtils.initWebView(this.webView);
            this.webContainer.addView(this.webView, -1, -1);
            this.sonicWebView.setSonicClient(new SonicWebView.SonicClient() {
                @Override
                public boolean shouldOverrideUrlLoading(SonicWebView wv, WebView wv2, String url) {
                    LivingLog.d(ActiveDialogActivity.TAG, "shouldOverrideUrlLoading url = " + url);
                    // Links with the app's own scheme go to the system as a VIEW intent. They
                    // always close this page, even when no activity handles them.
                    if (!TextUtils.isEmpty(url) && url.startsWith("bralefen://")) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        try {
                            ActiveDialogActivity.this.startActivity(intent);
                        } catch (ActivityNotFoundException activityNotFoundException) {
                            activityNotFoundException.printStackTrace();
                        }
                        ActiveDialogActivity.this.finish();
                        return true;
                    } else {
                        // Other links first get the network type appended. Web or app-scheme links
                        // that pass isTrustedUrl become the current url and load here, since
                        // returning false lets the web view continue. The rest open in the in-app
                        // H5 page and close this one.
                        Map<String, String> signatureParams = new HashMap();
                        signatureParams.put("network", WSUtil.getNetworkType(ActiveDialogActivity.this));
                        String urlStr = JumpUtils.H5Inner.appendParams(url, signatureParams);
                        if (urlStr.startsWith("https://") || urlStr.startsWith("http://") || urlStr.startsWith("bralefen://")) {
                            if (ActiveDialogActivity.this.isTrustedUrl(urlStr)) {
                                ActiveDialogActivity.this.url = urlStr;
                                return false;
                            }
                            JumpUtils.H5Inner.open(AppEnvLite.getContext(), urlStr);
                            ActiveDialogActivity.this.finish();
                            return true;
                        } else {
                            // Any other scheme is blocked. Mailto links are blocked silently;
                            // everything else gets a toast and a report pairing the current page
                            // URL with the rejected one.
                            if (!urlStr.startsWith("mailto:")) {
                                ToastUtils.show(ActiveDialogActivity.this, StringUtils.getString(R.string.h5_url_not_supported, new Object[0]));
                                UserHttpManager.getInstance().reportIllegalUrl(ActiveDialogActivity.this.url, urlStr);
                            }
                            return true;
                        }
                    }
                }

                @Override
                public void onPageFinished(SonicWebView sonicWebView, WebView webView, String url) {
                    LivingLog.d(ActiveDialogActivity.TAG, "onPageFinished ");
                    // The loading view is shown when a page starts and hidden when it finishes or
                    // fails.
                    ActiveDialogActivity.this.findViewById(R.id.loading_view).setVisibility(View.GONE);
                }

                @Override
                public void onReceivedHttpError(SonicWebView view, WebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
                    // WebResourceRequest.getUrl needs API 21, so older devices report nothing. The
                    // report carries the status, the reason and the web view's current URL, or an
                    // empty string when there is no web view.
                    if (Build.VERSION.SDK_INT >= 21) {
                        String overUrl = request.getUrl().toString();
                        if (webView != null){
                            WarningReportService.Companion.report(TAG, overUrl, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), webView.getUrl());
                        }else{
                            WarningReportService.Companion.report(TAG, overUrl, errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), "");
                        }
                    }
                }

                @Override
                public void onReceivedSslError(SonicWebView view, WebView webView, SslErrorHandler handler, SslError error) {
                    // SSL errors are only reported, with -1 as the status and the error's text as
                    // the description, and only when both the handler and the error are present.
                    if (handler != null && error != null) {
                        String url = error.getUrl();
                        String desp = error.toString();
                        if (webView != null){
                            WarningReportService.Companion.report(TAG, url, -1, desp, webView.getUrl());
                        }else{
                            WarningReportService.Companion.report(TAG, url, -1, desp, "");
                        }
                    }
                }

                @Override
                public void onReceivedError(SonicWebView sonicWebView, WebView webView, int errorCode, String description, String failingUrl) {
                    LivingLog.d(ActiveDialogActivity.TAG, "onReceivedError code=" + errorCode + ",desc=" + description);
                    // These three codes are shown as a network error. Any other failure opens the
                    // current url in an external viewer with a toast, and a missing viewer is
                    // ignored.
                    if (errorCode == -2 || errorCode == -6 || errorCode == -8) {
                        ToastUtils.show(ActiveDialogActivity.this, StringUtils.getString(R.string.network_error, new Object[0]));
                    } else {
                        Uri uri = Uri.parse(ActiveDialogActivity.this.url);
                        try {
                            ActiveDialogActivity.this.startActivity(new Intent("android.intent.action.VIEW", uri));
                            ToastUtils.show(ActiveDialogActivity.this, StringUtils.getString(R.string.h5_load_failed_open_browser, new Object[0]));
                        } catch (ActivityNotFoundException activityNotFoundException) {
                            activityNotFoundException.printStackTrace();
                        }
                    }
                    // Whichever branch runs, the loading view is hidden and the failure is
                    // reported.
                    ActiveDialogActivity.this.findViewById(R.id.loading_view).setVisibility(View.GONE);
                    if (webView != null) {
                        WarningReportService.Companion.report(ActiveDialogActivity.TAG, failingUrl, errorCode, description, webView.getUrl());
                    } else {
                        WarningReportService.Companion.report(ActiveDialogActivity.TAG, failingUrl, errorCode, description, "");
                    }
                }

                @Override
                public void onPageStarted(SonicWebView sonicWebView, WebView webView, String url, Bitmap favicon) {
                    ActiveDialogActivity.this.findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
                }
            });
            loadUrl(this.url);
        }
    }

    private void loadUrl(String url) {
        // An empty URL does nothing. Web and app-scheme URLs load here only if trusted, and a
        // trusted URL does nothing without a Sonic web view. Untrusted ones open in the in-app H5
        // page and close this one. Other schemes only show a toast and leave the page open.
        if (!TextUtils.isEmpty(url)) {
            CookieUtils.syncCookie(this, url, this.h5Token);
            if (url.startsWith("https://") || url.startsWith("http://") || url.startsWith("bralefen://")) {
                if (isTrustedUrl(url)) {
                    if (this.sonicWebView != null) {
                        this.sonicWebView.loadUrl(url);
                        return;
                    }
                    return;
                }
                JumpUtils.H5Inner.open(AppEnvLite.getContext(), url);
                finish();
                return;
            }
            ToastUtils.show(this, StringUtils.getString(R.string.h5_url_not_supported, new Object[0]));
        }
    }

    private String addNetworkParam(String urlStr) {
        // Builds the same single network-type parameter that shouldOverrideUrlLoading adds to
        // followed links.
        Map<String, String> signatureParams = new HashMap();
        signatureParams.put("network", WSUtil.getNetworkType(this));
        return JumpUtils.H5Inner.appendParams(urlStr, signatureParams);
    }

    /**
     *信任域名判断
     */
    private boolean isTrustedUrl(String urlStr) {
        boolean ret = false;
        // Rejected: a null URL, a host with no dot, any character other than letters, digits,
        // hyphen and dot, a hyphen next to a dot, and any parse exception.
        if (urlStr == null) {
            return ret;
        }
        try {
            String host = Uri.parse(urlStr).getHost();
            if (host != null && !host.contains("-.") && !host.contains(".-")) {
                Pattern pattern = Pattern.compile("[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+");//匹配域名
                Matcher matcher = pattern.matcher(host);
                if (!matcher.matches()) {
                    return ret;
                }
                String domain = matcher.group(0);
                if (domain == null) {
                    ret = false;
                    return ret;
                } else if (domain.endsWith(".360.cn") || domain.endsWith(".360.com") || domain.endsWith(".so.com") || domain.endsWith(".360kan.com") || domain.endsWith(".360pay.cn") || domain.endsWith(".alipay.com") || domain.equals("bralefen.com") || domain.endsWith(".bralefen.com")) {
                    ret = true;
                    return ret;
                } else {
                    return ret;
                }
            }
            return false;
        } catch (Exception e) {
        }
        return ret;
    }

    @Override
    protected HashMap<String, Object> getBridgeParams() {
        // Passes the intent's scene extra to the JS bridge. The value may be null, and on failure
        // the map is returned empty.
        HashMap<String, Object> map = new HashMap();
        try {
            map.put("scene", getIntent().getStringExtra("scene"));
            return map;
        } catch (Exception e) {
            return map;
        }
    }

    /**
     * Adds no methods of its own to the bridge map.
     */
    @Override
    protected void registerJSBridgeMethods(HashMap<String, IJSBridgeMethod> hashMap) {
    }

    @Override
    public void finish() {
        super.finish();
        // The transition override follows super.finish so that it replaces the closing animation;
        // zero for both sides means no animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        // Both the close button and the dialog root close the page.
        switch (v.getId()) {
            case R.id.btn_close:
            case R.id.dialog_root:
                finish();
            default:
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizing is skipped when initView closed early with no URL, since the views were never
        // looked up.
        if (!TextUtils.isEmpty(this.url)) {
            updateLayoutSize();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar and window settings are applied before super.onCreate and setContentView,
        // since window features must be requested before content is set.
        setStatusBarEnabled(false);
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        super.onCreate(savedInstanceState);
        // Without a network connection the page closes before any layout is inflated. onDestroy
        // still runs its cleanup.
        if (!HttpUtilsLite.isNetworkConnected(this)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_active_dialog);
        initView();
        // The event bus subscription exists only when the intent asked to close on live end, and
        // it is never registered twice.
        if (this.finishOnLiveEnd && !EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the Sonic web view and unregisters under the same condition used for
        // registering. It calls the disturb watcher's pending check on every destroy, including
        // early closes.
        if (this.sonicWebView != null) {
            this.sonicWebView.onDestroy();
        }
        if (this.finishOnLiveEnd && EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        DialogDisturbWatcher.getInstance().checkPending();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishDialogBean fBean) {
        // Delivered on the main thread. The page closes only when closing on live end was
        // requested and the event's finish flag is true.
        if (this.finishOnLiveEnd && fBean != null && fBean.finish) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs cookies on every resume with the current url, which may be a trusted link
        // followed since the first load.
        CookieUtils.syncCookie(this, this.url, this.h5Token);
    }
}
