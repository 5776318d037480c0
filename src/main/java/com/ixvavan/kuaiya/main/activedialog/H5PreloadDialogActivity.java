/*
 * Shows a web page as a full-screen dialog overlay, reusing a Sonic web view preloaded under a tag
 * or building a new one for the URL. onCreate sets up the window, closes at once when there is no
 * network, inflates the layout, then calls initView. initView reads the intent extras, picks or
 * builds the web view, sizes the mask and the web container from the URL's height parameter, and
 * installs a client that routes custom-scheme links, foreign hosts and load errors. A static
 * canReplace flag is shared by every instance and is cleared on create and destroy. When
 * extra_finish_live_end is true, the activity listens on the event bus for FinishDialogBean.
 */
package com.ixvavan.kuaiya.main.activedialog;

import com.bralefen.base.disturb.DialogDisturbWatcher;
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
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.engine.logfile.LogManager;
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
import com.bralefen.webview.RoundCornerWebView;
import com.bralefen.webview.SonicHelper;
import com.bralefen.webview.SonicWebView;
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
    /**
     * Page address from the "URL" extra; it is overwritten with the rewritten link when in-view
     * navigation to a safe host is allowed, and is reported as the source page for illegal links.
     */
    public String url;
    /**
     * Key for fetching the preloaded web view from SonicHelper; the same key is removed in
     * onDestroy.
     */
    public String preloadTag;
    /**
     * URL the web view held at setup, kept only to recompute the layout after configuration
     * changes; navigation does not update it.
     */
    private String currentUrl;
    public static final String TAG = H5PreloadDialogActivity.class.getName();
    private SonicWebView sonicWebView;
    private View maskView;
    private Button closeButton;
    private ViewGroup webContainer;
    /**
     * Static, so whichever instance wrote last decides what isCanReplace returns.
     */
    private static AtomicBoolean canReplace = new AtomicBoolean(false);
    private boolean finishWhenLiveEnd;

    public static boolean isCanReplace() {
        return canReplace.get();
    }

    private void initView() {
        try {
            this.url = getIntent().getStringExtra("URL");
            this.preloadTag = getIntent().getStringExtra("tag");
            if (getIntent().hasExtra("h5token")) {
                getIntent().getStringExtra("h5token");
            }
            // Plain substring test over the whole URL, not a parsed query parameter.
            if (!TextUtils.isEmpty(url) && url.contains("canreplace=1")) {
                canReplace.set(true);
            } else {
                canReplace.set(false);
            }
            if (getIntent().hasExtra("extra_finish_live_end")) {
                finishWhenLiveEnd = getIntent().getBooleanExtra("extra_finish_live_end", false);
            }
            LogManager.getInstance().log("webviewpreload", "activity onCreate = " + this.url);
            // Without a URL the dialog shows a toast and closes, and the return skips all view
            // setup.
            if (TextUtils.isEmpty(this.url)) {
                ToastUtils.showToast(this, StringUtils.getString(R.string.cjx));
                finish();
                return;
            }
            closeButton = (Button) findViewById(R.id.a0e);
            // The cast assumes the close button sits in a LinearLayout.
            if (Utils.isLandscape(this)) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) closeButton.getLayoutParams();
                params.setMargins(0, DisplayUtils.dip2px(0.0f), 0, 0);
                closeButton.setLayoutParams(params);
            }
            closeButton.setOnClickListener(this);
            // With no tag the lookup is skipped, so sonicWebView stays null and a new view is
            // built below.
            if (!TextUtils.isEmpty(preloadTag))
                sonicWebView = SonicHelper.getInstance(this).getPreloadWebView(preloadTag);
            // Host checks and cookie sync apply only to freshly built views. An unsafe host is
            // opened in the regular in-app H5 page instead, and this dialog closes.
            if (sonicWebView == null) {
                if (!HttpUtils.isSafeHost(this.url)) {
                    JumpUtils.H5Inner.open(AppEnvLite.getContext(), this.url);
                    finish();
                    return;
                }
                CookieUtils.syncCookie(this, this.url, "");
                sonicWebView = SonicHelper.getInstance(this).buildSonic(this.url);
            }
            // Guards against buildSonic returning null; in that case nothing is added to the
            // container.
            if (sonicWebView != null) {
                // For a preloaded view this is the URL it was loaded with, which may differ from
                // the intent's URL.
                currentUrl = sonicWebView.getUrl();
                maskView = findViewById(R.id.cjs);
                maskView.setOnClickListener(this);
                webContainer = (ViewGroup) findViewById(R.id.dur);
                // maskView and webContainer must be assigned before this call, because
                // updateLayoutSize sets their layout params.
                updateLayoutSize(currentUrl);

                sonicWebView.
                        setUserAgent(HttpUtils.getUserAgent())
                        .setJSBridgeMethod(getJsBridgeMethods())
                        .setJSBridgeDefaultJSCall(new DefaultJSCall("H5Inner"));

                final RoundCornerWebView webView = sonicWebView.buildWebView(this);

                // A preloaded view may still be attached to another parent, and addView would
                // throw IllegalStateException on a child that already has one, so it is detached
                // first.
                bindWebView(webView);
                ViewUtils.removeFromParent(webView);
                LogManager.getInstance().log("webviewpreload", "activity addView = " + this + ":" + this.url);
                webContainer.addView(webView, new android.widget.RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                sonicWebView.setSonicClient(new SonicWebView.SonicClient() {
                    @Override
                    public void onPageFinished(SonicWebView webView, WebView view, String url) {
                        LivingLog.d(TAG, "onPageFinished ");
                        // R.id.dus is shown while a page loads and hidden once it finishes or
                        // fails.
                        findViewById(R.id.dus).setVisibility(View.GONE);
                    }

                    @Override
                    public void onPageStarted(SonicWebView webView, WebView view, String url, Bitmap favicon) {
                        findViewById(R.id.dus).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(SonicWebView webView, WebView view, String url) {
                        LivingLog.d(TAG, "shouldOverrideUrlLoading url = " + url);
                        // Custom-scheme links are sent out as ACTION_VIEW intents and never loaded
                        // here (returns true). The dialog closes unless the link carries
                        // close_parent=false, and it also closes if starting the intent throws.
                        if (!TextUtils.isEmpty(url) && url.startsWith("bralefen://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri data = Uri.parse(url);
                            intent.setData(data);
                            boolean finish = true;
                            try {
                                startActivity(intent);
                                //添加默认关闭父页面逻辑
                                finish = !"false".equalsIgnoreCase(data.getQueryParameter("close_parent"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                finish = true;
                            }
                            if (finish) {
                                finish();
                            }
                            return true;
                        } else {
                            // Every other link first gets the current network type appended as a
                            // "network" parameter; the scheme checks below run on that rewritten
                            // string.
                            Map<String, String> deliverParams = new HashMap<>();
                            deliverParams.put("network", WSUtil.getNetworkType(H5PreloadDialogActivity.this));
                            String iserver = JumpUtils.H5Inner.appendParams(url, deliverParams);
                            // Links outside http, https and the custom scheme are blocked. mailto
                            // links are dropped silently; any other scheme gets a toast and is
                            // reported with this dialog's URL as the source.
                            if (!iserver.startsWith("https://")
                                    && !iserver.startsWith("http://")
                                    && !iserver.startsWith("bralefen://")) {
                                if (!iserver.startsWith("mailto:")) {

                                    ToastUtils.showToast(H5PreloadDialogActivity.this, StringUtils.getString(R.string.ck0));
                                    UserHttpManager.getInstance();

                                    UserHttpManager.reportIllegalUrl(H5PreloadDialogActivity.this.url, iserver);
                                }
                            } else {
                                // Returning false lets the web view continue the navigation in
                                // place. A foreign http(s) host is instead handed to the regular
                                // H5 page, and the dialog closes.
                                boolean isSafeHost = HttpUtils.isSafeHost(iserver);
                                if (isSafeHost) {
                                    H5PreloadDialogActivity.this.url = iserver;
                                    return false;
                                }
                                JumpUtils.H5Inner.open(AppEnvLite.getContext(), iserver);
                                finish();
                            }
                            return true;
                        }
                    }

                    @Override
                    public void onReceivedError(SonicWebView webView, WebView view, int errorCode, String description, String failingUrl) {
                        LivingLog.d(TAG, "onReceivedError code=" + errorCode + ",desc=" + description);
                        // These are WebViewClient's host-lookup (-2), connect (-6) and timeout
                        // (-8) codes, which only get a toast. Any other error hands the failing
                        // URL to the system through ACTION_VIEW.
                        if (errorCode == -2 || errorCode == -6 || errorCode == -8) {
                            ToastUtils.showToast(H5PreloadDialogActivity.this, StringUtils.getString(R.string.dr));
                        } else {
                            try {
                                Uri uri = Uri.parse(failingUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                ToastUtils.showToast(H5PreloadDialogActivity.this, StringUtils.getString(R.string.cjy));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        findViewById(R.id.dus).setVisibility(View.GONE);

                        // The page URL is attached when the WebView is available; otherwise an
                        // empty string is sent.
                        if (view != null) {
                            WarningReportService.INSTANCE.reportWebError(TAG, failingUrl, errorCode, description, view.getUrl());
                        } else {
                            WarningReportService.INSTANCE.reportWebError(TAG, failingUrl, errorCode, description, "");
                        }
                    }

                    @Override
                    public void onReceivedHttpError(SonicWebView webView, WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        // WebResourceRequest and getStatusCode exist only from API 21, so older
                        // devices report nothing here.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (view != null) {
                                WarningReportService.INSTANCE.reportWebError(TAG, request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), view.getUrl());
                            } else {
                                WarningReportService.INSTANCE.reportWebError(TAG, request.getUrl().toString(),  errorResponse.getStatusCode(), errorResponse.getReasonPhrase(), "");
                            }
                        }
                    }

                    @Override
                    public void onReceivedSslError(SonicWebView webView, WebView view, SslErrorHandler handler, SslError error) {
                        // SSL errors are only reported, with -1 standing in for the missing
                        // numeric code and the error's toString as the message.
                        if(handler != null && error != null){
                            String waringurl = error.getUrl();
                            String wariingmsg = error.toString();
                            if (view != null) {
                                WarningReportService.INSTANCE.reportWebError(TAG, waringurl, -1, wariingmsg, view.getUrl());
                            } else {
                                WarningReportService.INSTANCE.reportWebError(TAG, waringurl,  -1, wariingmsg, "");
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any exception during setup closes the dialog. Clearing the reference means onDestroy
            // skips the web view teardown and the preload-tag removal.
            if (sonicWebView != null) {
                sonicWebView = null;
            }
            finish();
        }
    }

    /**
     * Reads the "height" query parameter; a missing or empty value gives 0, and 0 is also passed
     * to NumberUtils as the default.
     */
    private float parseHeight(String url) {
        Uri uri = Uri.parse(url);
        String heightStr = uri.getQueryParameter("height");
        if (!TextUtils.isEmpty(heightStr))
            return NumberUtils.parseFloat(heightStr, 0.0f);
        return 0.0f;
    }

    /**
     * In portrait on a non-wide screen, the mask fills the screen and the web area is screen-width
     * wide with a height scaled by height/375. For example, width 1080 and height=500 give
     * 1080*500/375 = 1440. In landscape or on a wide screen, the mask is 3/4 of the screen width
     * and the web area is maskWidth tall and maskWidth*291/height wide. For example, screen width
     * 1920 gives mask 1440, and height=582 gives a web area 720 wide and 1440 tall. Heights of 0.1
     * or less mean unset and give a square area.
     */
    private void updateLayoutSize(String url) {
        float height = parseHeight(url);
        ViewGroup.LayoutParams maskLayoutParams = maskView.getLayoutParams();
        int maskWidth = DisplayUtils.getScreenWidth();
        int maskHeight = DisplayUtils.getScreenHeight();
        int webWidth = 0, webHeight = 0;
        if (Utils.isLandscape(this)) {
            maskWidth = DisplayUtils.getScreenWidth() * 3 / 4;
            maskHeight = DisplayUtils.getScreenWidth();
            if (height > 0.1) {
                webWidth = (int) (maskWidth * (291f / height));
                webHeight = maskWidth;
            } else {
                webWidth = maskWidth;
                webHeight = webWidth;
            }
        } else {
            boolean wideScreen = DisplayUtils.isWideScreen(DisplayUtils.getRealWidth(), DisplayUtils.getScreenHeight());
            if (!wideScreen) {
                if (height > 0.1) {
                    webWidth = maskWidth;
                    webHeight = (int) (webWidth * (height / 375f));
                } else {
                    webWidth = maskWidth;
                    webHeight = webWidth;
                }
            } else {
                maskWidth = DisplayUtils.getScreenWidth() * 3 / 4;
                maskHeight = DisplayUtils.getScreenWidth();
                if (height > 0.1) {
                    webWidth = (int) (maskWidth * (291f / height));
                    webHeight = maskWidth;
                } else {
                    webWidth = maskWidth;
                    webHeight = webWidth;
                }
            }
        }
        maskLayoutParams.width = maskWidth;
        maskLayoutParams.height = maskHeight;
        maskView.setLayoutParams(maskLayoutParams);

        ViewGroup.LayoutParams webLayoutParams = webContainer.getLayoutParams();
        webLayoutParams.width = webWidth;
        webLayoutParams.height = webHeight;
        webContainer.setLayoutParams(webLayoutParams);
    }

    @Override
    protected HashMap<String, Object> getJsBridgeParams() {
        // A missing extra stores null under "scene"; exceptions are swallowed so the map is always
        // returned.
        HashMap<String, Object> param = new HashMap<>();
        try {
            param.put("scene", getIntent().getStringExtra("scene"));
        } catch (Exception e) {
        }
        return param;
    }

    /**
     * Every close path, including back, clicks and events, goes through here, so all of them skip
     * the exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0);
    }

    @Override
    public void onClick(View v) {
        // Both the close button and a tap on the mask close the dialog.
        switch (v.getId()) {
            case R.id.a0e:
            case R.id.cjs:
                finish();
                break;
        }
    }

    @Override
    protected void registerJsBridgeMethods(HashMap<String, IJSBridgeMethod> iJSBridgeMethods) {

    }

    /**
     * Recomputes the mask and web sizes after rotation; this is skipped if setup never stored a
     * URL.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!TextUtils.isEmpty(currentUrl))
            updateLayoutSize(currentUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, so the window is configured before
        // super.onCreate and layout inflation.
        setNetworkReceiverEnabled(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Clears any value left by an earlier instance; initView then sets it from this dialog's
        // URL.
        canReplace.set(false);
        // Without a network the activity closes before inflating the layout, so initView never
        // runs.
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            finish();
            return;
        }
        setContentView(R.layout.te);
        initView();
        // finishWhenLiveEnd is read in initView, so registration must come after it. The
        // isRegistered check prevents a second register call, which EventBus would reject.
        if(finishWhenLiveEnd && !EventBusManager.getInstance().getBus().isRegistered(this)){
            EventBusManager.getInstance().getBus().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the static flag makes isCanReplace return false once this dialog is gone.
        canReplace.set(false);
        if (sonicWebView != null) {
            sonicWebView.onDestroy();
            sonicWebView = null;
            // Removing the tag stops SonicHelper from handing this destroyed view to a later
            // dialog.
            SonicHelper.getInstance(this).removePreloadWebView(preloadTag);
        }
        if(finishWhenLiveEnd && EventBusManager.getInstance().getBus().isRegistered(this)){
            EventBusManager.getInstance().getBus().unregister(this);
        }

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishDialogBean event){
        // Closes only if this dialog opted in through extra_finish_live_end and the event's finish
        // flag is set; a null event is ignored.
        if(finishWhenLiveEnd && event != null && event.finish){
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including the one that precedes finishing the dialog.
        DialogDisturbWatcher.getInstance().checkPending();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
