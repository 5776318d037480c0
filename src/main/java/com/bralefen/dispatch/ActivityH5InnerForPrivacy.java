/*
 * Hosts an in-app WebView page, reached through a router path, that may also be shown as a bottom
 * sheet or a right-side panel. onCreate sizes the window, then runs initView either at once or
 * after a permission request. initView reads the page settings from the launching intent or from
 * saved state, builds the top bar and configures the WebView. Every URL, both the first one and
 * each link followed inside the page, goes through one chain of checks: custom-scheme detection,
 * an http(s) check, then a domain policy built from a remote blacklist and whitelist and a fixed
 * set of built-in suffixes. Cookies are synced for the current URL before loading and again on
 * every resume.
 */
package com.bralefen.dispatch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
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
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.engine.utils.JSONUtils;
import com.google.gson.reflect.TypeToken;
import com.bralefen.XpackConfig;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.immerse.MarginWindowInsets;
import com.bralefen.main.MainActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpUtils;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.privacy.PrivacyConfig;
import com.bralefen.snackbar.ActivityUtils;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.CookieUtils;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.TopBarView;
import com.huajiaostates.WSUtil;
import com.ixvavan.kuaiya.R;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

@Route(path = "/activity/h5inner_privacy")
public class ActivityH5InnerForPrivacy extends FragmentActivity implements View.OnClickListener {
    private final String tag = ActivityH5InnerForPrivacy.class.getSimpleName();
    /**
     * Single-URI file chooser callback. onActivityResult for request code 1 hands it the picked
     * image, or null, and then clears it so it fires at most once.
     */
    public ValueCallback<Uri> uploadMessage;
    /**
     * Multi-URI file chooser callback. It is used only when uploadMessage is null, and is cleared
     * after delivery in the same way.
     */
    public ValueCallback<Uri[]> filePathCallback;
    protected WebView webView;
    protected TopBarView topBar;
    protected View closeView;
    private LinearLayout containerLayout;
    private ViewGroup rootContainer;
    /**
     * Page titles keyed by WebView URL, filled by onReceivedTitle. onBackPressed reads an entry
     * back, and removes it, to restore the title after going back in history.
     */
    private Map<String, String> titleMap = new HashMap<>();
    private String url;
    private String rightUrl;
    private String rightText;
    private boolean transparent;
    private String title = null;
    private int from = 0;
    private boolean backFinish;
    /**
     * Maps a WebView URL to a path fragment. When the current URL contains its mapped path,
     * isBackFinishPage makes back close the activity instead of stepping through history.
     */
    private HashMap<String, String> urlPathMap = new HashMap<>();
    private boolean hideTopBar;

    /**
     * Token from the "h5token" extra. It is kept across recreation and passed to
     * CookieUtils.setH5Cookies on every cookie sync.
     */
    private String h5Token;

    /**
     * Fraction of the screen used as the bottom-sheet height, from "dialog_ratio", default 1.0.
     */
    private float dialogRatio;
    /**
     * When true, the bottom-sheet height is taken from the screen width rather than the screen
     * height.
     */
    private boolean isHwRatio;

    private boolean dialogNoDim;

    /**
     * URL opened through openJumpUrl once request code 101 returns RESULT_OK.
     */
    private String pendingUrl;

    /**
     * Holds the raw "screen_orientation_type" extra. Only 0, 1 and 2 change the requested
     * orientation.
     */
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Colour string given to Color.parseColor for the right button. It becomes null when the extra
     * cannot be parsed, and setupRightButton then falls back to a colour resource.
     */
    private String rightTextColor = "#000000";

    /**
     * When true, initView runs directly in onCreate without going through PermissionManager.
     */
    private boolean noPermission = false;

    /**
     * Domain and scheme lists filled by loadUrlLists from the stored remote config. Each stays
     * null when its key is absent, and every check treats null or empty as "no entries".
     */
    private List<String> blackList;
    private List<String> whiteList;
    private List<String> schemaList;

    static {
        new Handler(Looper.getMainLooper());
    }

    /**
     * Single entry point for loading a URL into the WebView. Checks run in order and the first one
     * that applies decides: custom scheme (hand off externally and close), non-http(s) (toast and
     * report, page stays open), domain not allowed (hand off externally and close), otherwise
     * load.
     */
    private void openUrl(final String url) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Cookies are set before any branch, so even a URL that ends up handed off externally has
        // had its cookies synced.
        syncCookies(url);

        if (isSchemeUrl(url)) {
            JumpUtils.H5Inner.openExternal(AppEnvLite.getContext(), url);
            finish();
            return;
        }

        if (!url.startsWith("https://") && !url.startsWith("http://")) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.cx4));

            UserHttpManager.getInstance();
            UserHttpManager.reportH5InvalidUrl(this.url, url);

            return;
        }

        if (!isAllowedUrl(url)) {
            JumpUtils.H5Inner.openExternal(AppEnvLite.getContext(), url);
            finish();
            return;
        }

        if (webView != null) {
            // The URL passes through JumpUtils.H5Inner.wrapUrl before loading, and every
            // successful load is counted as a "WebViewLoadTimes" event.
            webView.loadUrl(JumpUtils.H5Inner.wrapUrl(url));
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "WebViewLoadTimes", "loadUrl", url);
        }
    }

    /**
     * Adds the fixed "appname" query parameter through JumpUtils.H5Inner.appendParams. initView
     * applies it once to the starting URL, and shouldOverrideUrlLoading adds the same key again
     * for each followed link.
     */
    private String addAppParam(String url) {
        Map<String, String> parmaMap = new HashMap<>();
        parmaMap.put("appname", "wuye");
        return JumpUtils.H5Inner.appendParams(url, parmaMap);
    }

    /**
     * Extracts the host part (dotted domain) from a URL.
     */
    private String extractDomain(String url) {
        // Uri.parse does not lower-case the host, so case is normalised only after the pattern
        // check. A parse failure or an empty host (for example "mailto:a@b") gives null.
        String host;
        try {
            host = Uri.parse(url.trim()).getHost();
        } catch (Exception e) {
            return null;
        }
        if (TextUtils.isEmpty(host)) {
            return null;
        }

        String patternString = "[a-zA-Z0-9\\-_]+(\\.[a-zA-Z0-9\\-_]+)+";
        Pattern compile = Pattern.compile(patternString);
        Matcher matcher = compile.matcher(host);

        if (matcher.matches()) {
            return host.toLowerCase(Locale.ROOT);
        }

        return null;
    }

    /**
     * Whether the domain equals the entry or is a subdomain of it.
     */
    private boolean matchesDomain(String domain, String entry) {
        // Entries are trimmed, lower-cased and may start with one dot. With entry ".Example.com",
        // base becomes "example.com". Then "example.com" and "a.example.com" match, but
        // "badexample.com" does not, because a subdomain must end with "." + base.
        if (domain == null || TextUtils.isEmpty(entry)) {
            return false;
        }
        String base = entry.trim().toLowerCase(Locale.ROOT);
        if (base.startsWith(".")) {
            base = base.substring(1);
        }
        if (base.isEmpty()) {
            return false;
        }
        return domain.equals(base) || domain.endsWith("." + base);
    }

    /**
     * Builds a launch intent without starting it. The current uid is always appended as "userId".
     * A URL starting with "bralefen" becomes an ACTION_VIEW intent on that URI. A URL starting
     * with "http" targets this activity with the "URL" and "share" extras. Any other prefix
     * returns null, as does an empty URL.
     */
    public static Intent createIntent(final Context context, String url, boolean shareToChat) {
        if (TextUtils.isEmpty(url))
            return null;
        Intent intent = null;
        Map<String, String> parmaMap = new HashMap<>();
        parmaMap.put("userId", UserUtilsLite.getUid());
        url = JumpUtils.H5Inner.appendParams(url, parmaMap);
        if (url.startsWith("bralefen")) {
            try {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url.trim()));
            } catch (Exception e) {
                ToastUtils.showToast(context, StringUtils.getString(R.string.apr));
            }
        } else if (url.startsWith("http")) {
            intent = new Intent(context, ActivityH5InnerForPrivacy.class);
            intent.putExtra("URL", url);
            intent.putExtra("share", shareToChat);
        }
        return intent;
    }

    /**
     * Returns the whitelist entry contained in the URL's domain, or null if none matches.
     */
    private String findWhiteListMatch(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // Returns the whitelist entry exactly as configured, untrimmed, rather than the domain,
        // because syncCookies passes that entry to the cookie helper. Null means no entry matched
        // or the URL has no usable domain.
        String domain = extractDomain(url);
        if (domain == null || whiteList == null || whiteList.size() == 0) {
            return null;
        }

        for (String whiteItem : whiteList) {
            if (matchesDomain(domain, whiteItem)) {
                return whiteItem;
            }
        }
        return null;
    }

    /**
     * Whether the URL may be loaded inside this WebView. A blacklisted domain is
     * always rejected; whitelisted and built-in domains are allowed.
     *
     * @param url URL
     * @return true for allowed URLs, false otherwise.
     */
    private boolean isAllowedUrl(String url) {
        // Order matters: the blacklist is checked before the whitelist, so a domain listed in both
        // is rejected. Any exception during the checks also yields false, which sends the URL to
        // an external handler.
        if (url == null) {
            return false;
        }

        try {
            String domain = extractDomain(url);
            if (domain == null) {
                return false;
            }

            if (isBlackListed(domain)) {
                return false;
            }

            if (isWhiteListed(domain)) {
                return true;
            }

            // Built-in domains are checked last. The endsWith tests need a leading label, so "a.x"
            // passes for suffix ".x" but the bare "x" does not. The final entry uses matchesDomain
            // and accepts both its apex and its subdomains.
            if (domain.endsWith(".360.cn") || domain.endsWith(".360.com")
                    || domain.endsWith(".so.com") || domain.endsWith(".360kan.com")
                    || domain.endsWith(".360pay.cn") || domain.endsWith(".partnervideo.example")
                    || domain.endsWith(".alipay.com") || matchesDomain(domain, "streamapp.example")) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    // Whether pressing back should close the page directly
    private boolean isBackFinishPage() {
        // True only when the WebView's current URL has a non-empty path registered in urlPathMap
        // and contains that path. With no WebView, or no entry for the URL, it returns false.
        boolean backFinish = false;
        if (webView != null) {
            String currentUrl = webView.getUrl();
            String path = urlPathMap.get(currentUrl);

            LivingLog.logDebug("h5debug", "currentUrl=" + currentUrl + ",path=" + path);

            if (!TextUtils.isEmpty(currentUrl) && !TextUtils.isEmpty(path) && currentUrl.contains(path)) {
                backFinish = true;
            }
        }

        LivingLog.logDebug("h5debug", "isBackFinish=" + backFinish);
        return backFinish;
    }

    /**
     * Whether the URL uses a custom scheme that must be opened outside the WebView.
     */
    private boolean isSchemeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.startsWith(XpackConfig.INSTANCE.getScheme())) {
            return true;
        }

        if (url.startsWith("mailto:")) {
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
     * The blacklist comes from the remote configuration.
     */
    private boolean isBlackListed(String domain) {
        // Empty or missing list means nothing is blocked. Entries are matched with matchesDomain,
        // so an entry also blocks all its subdomains.
        if (blackList == null || blackList.size() == 0) {
            return false;
        }

        // suffix match
        for (String blackItem : blackList) {
            if (matchesDomain(domain, blackItem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same matching as isBlackListed, so whitelisting "example.com" also admits "m.example.com".
     */
    private boolean isWhiteListed(String domain) {
        if (whiteList == null || whiteList.size() == 0) {
            return false;
        }

        // suffix match
        for (String whiteItem : whiteList) {
            if (matchesDomain(domain, whiteItem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the URL is one of the pages that can be opened without the permission request.
     */
    private boolean isH5Url() {
        // Reads the url field, so it is meaningful only after onCreate has copied the "URL" extra
        // into it. Only a prefix match on the two policy constants counts.
        return url != null
                && (url.startsWith(H5UrlConstants.PRIVACY_POLICY_URL)
                || url.startsWith(H5UrlConstants.USER_AGREEMENT_URL));
    }

    /**
     * The stored config is a JSON object with optional "black_list", "white_list" and
     * "schema_list" string arrays. A list is replaced only when its key is present. Malformed JSON
     * leaves all three as they were, which is null on the first call from initView.
     */
    private void loadUrlLists() {
        // refresh black, white and scheme lists
        String url = PreferenceManager.getH5DomainConfig();
        if (!TextUtils.isEmpty(url)) {
            try {
                JSONObject json = new JSONObject(url);

                JSONArray blackArray = json.optJSONArray("black_list");
                if (blackArray != null) {
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    blackList = JSONUtils.fromJson(blackArray.toString(), type);
                }

                JSONArray whiteArray = json.optJSONArray("white_list");
                if (whiteArray != null) {
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    whiteList = JSONUtils.fromJson(whiteArray.toString(), type);
                }

                JSONArray schemaArray = json.optJSONArray("schema_list");
                if (schemaArray != null) {
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    schemaList = JSONUtils.fromJson(schemaArray.toString(), type);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Starts a new H5Inner jump for the URL and, when finish is true, closes this page. An empty
     * URL does nothing and does not finish.
     */
    private void openJumpUrl(String url, boolean needToken, boolean finish) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(url);
        inner.setNeedToken(needToken);
        inner.start();
        if (finish) {
            finish();
        }
    }

    /**
     * Syncs cookies for the URL.
     */
    private void syncCookies(String url) {
        // Called from openUrl, from initView and from onResume, each time with the URL as it is at
        // that moment. The matched whitelist entry, or null, goes to the cookie helper together
        // with h5Token.
        String matchWhite = findWhiteListMatch(url);

        CookieUtils.setH5Cookies(this, url, h5Token, matchWhite);
    }

    /**
     * The button is set up only when both text and target URL are present. Otherwise it keeps the
     * GONE visibility that initView gives it.
     */
    private void setupRightButton(final String rightText, final String rightUrl) {
        if (TextUtils.isEmpty(rightText) || TextUtils.isEmpty(rightUrl)) {
            return;
        }

        topBar.rightView.setText(rightText);
        // A null rightTextColor comes from a failed parse in initView and selects the resource
        // colour here, so Color.parseColor never sees the value that already failed.
        if (TextUtils.isEmpty(rightTextColor)) {
            topBar.rightView.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.text_pink_bingbing));
        } else {
            topBar.rightView.setTextColor(Color.parseColor(rightTextColor));
        }

        topBar.rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Builds the page after any permission step. It resolves orientation, reads the page settings,
     * prepares the URL and lists, wires the top bar and close button, configures the WebView, and
     * finally calls openUrl. If no URL can be found it returns early with a toast, so every view
     * lookup below assumes a non-empty url.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    protected void initView(Intent intent, Bundle savedInstanceState, boolean isDialog) {
        try {
            // 1 (portrait) and 0 (landscape) map to themselves, and 2 maps to reverse landscape.
            // The orientation is requested only when it differs from the current one. Any other
            // value is stored but changes nothing.
            if (intent != null && intent.hasExtra("screen_orientation_type")) {
                screenOrientation = intent.getIntExtra("screen_orientation_type", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else if (screenOrientation == 2) {
                    // type 2 is mapped to reverse landscape
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // The layout must be inflated before the findViewById calls below.
        setContentView(R.layout.c1);
        try {
            // A fresh launch reads only the extras that are present, so absent ones keep their
            // field defaults. After recreation, values come from onSaveInstanceState, and
            // hideTopBar is not among them, so it can then be set only by the "notitle" query
            // parameter.
            if (savedInstanceState == null) {

                url = getIntent().getStringExtra("URL");
                getIntent().hasExtra("image");
                if (getIntent().hasExtra("rightUrl")) {
                    rightUrl = getIntent().getStringExtra("rightUrl");
                }
                if (getIntent().hasExtra("rightText")) {
                    rightText = getIntent().getStringExtra("rightText");
                }
                if (getIntent().hasExtra("title")) {
                    title = getIntent().getStringExtra("title");
                }
                if (getIntent().hasExtra("backFinish")) {
                    backFinish = getIntent().getBooleanExtra("backFinish", true);
                }
                if (getIntent().hasExtra("from")) {
                    from = getIntent().getIntExtra("from", 0);
                }
                if (getIntent().hasExtra("hideTopbar")) {
                    hideTopBar = getIntent().getBooleanExtra("hideTopbar", false);
                }

                if (getIntent().hasExtra("h5token")) {
                    h5Token = getIntent().getStringExtra("h5token");
                }

                if (getIntent().hasExtra("handle_close_event")) {
                    getIntent().getBooleanExtra("handle_close_event", false);
                }

            } else {
                url = savedInstanceState.getString("URL");
                rightUrl = savedInstanceState.getString("rightUrl");
                rightText = savedInstanceState.getString("rightText");
                backFinish = savedInstanceState.getBoolean("backFinish");
                from = savedInstanceState.getInt("from");
                title = savedInstanceState.getString("title");
                h5Token = savedInstanceState.getString("h5token");
            }
            // The query string drives two switches: "transparent=true" selects the transparent
            // backgrounds in updateBackground, and "notitle=true" hides the top bar when the extra
            // did not already do so.
            if (!TextUtils.isEmpty(url)) {
                url = url.trim();
                Uri uri = Uri.parse(url);
                transparent = uri.getBooleanQueryParameter("transparent", false);
                if (!hideTopBar) {
                    hideTopBar = "true".equalsIgnoreCase(uri.getQueryParameter("notitle"));
                }
            } else {
                finish();
            }
        } catch (Exception ignored) {

        }

        // Second guard for an empty URL. It also catches the case where an exception above left
        // url unset.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.cx1));
            finish();
            return;
        }

        // The app parameter is added to the stored URL itself, so the saved state and later cookie
        // syncs see it too.
        url = addAppParam(url);

        // Must run before the WebView client is installed and before openUrl, because both rely on
        // the domain and scheme lists.
        loadUrlLists();

        rootContainer = findViewById(R.id.b10);
        containerLayout = findViewById(R.id.b0z);
        topBar = findViewById(com.qihoo.qchatkit.R.id.actionbar_view_layout);
        closeView = findViewById(R.id.jy);
        closeView.setOnClickListener(this);

        // "bgColor" carries a resource id. If applying it throws, for example because the default
        // -1 is not a resource, the top bar falls back to a white colour resource.
        if (intent.hasExtra("bgColor")) {
            try {
                int id = intent.getIntExtra("bgColor", -1);
                topBar.setBackgroundResource(id);
            } catch (Exception e) {
                topBar.setBackgroundResource(com.qihoo.qchat.R.color.color_white_ffffff);
            }
        } else {
            topBar.setBackgroundResource(com.qihoo.qchat.R.color.color_white_ffffff);
        }

        if (intent.hasExtra("centerTextColor")) {
            try {
                int id = intent.getIntExtra("centerTextColor", -1);
                topBar.titleView.setTextColor(AppEnvLite.getContext().getResources().getColor(id));
            } catch (Exception ignored) {
            }
        }

        topBar.findViewById(com.qihoo.qchatkit.R.id.top_bar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        topBar.titleView.setText(title);
        topBar.rightView.setVisibility(View.GONE);

        // A string that Color.parseColor rejects clears rightTextColor, which later sends
        // setupRightButton to the resource colour.
        if (intent.hasExtra("rightTextColor")) {
            try {
                rightTextColor = intent.getStringExtra("rightTextColor");
                topBar.rightView.setTextColor(Color.parseColor(rightTextColor));
            } catch (Exception e) {
                rightTextColor = null;
                topBar.rightView.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.text_pink_bingbing));
            }
        } else {
            topBar.rightView.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.text_pink_bingbing));
        }

        // Without a top bar, the standalone close view is the only way back. It is offset from the
        // system bars by a 3dp margin inset listener.
        if (hideTopBar) {
            topBar.setVisibility(View.GONE);
            closeView.setVisibility(View.VISIBLE);
            closeView.setFitsSystemWindows(true);
            ViewCompat.setOnApplyWindowInsetsListener(closeView, new MarginWindowInsets(DisplayUtils.dip2px(3.0F)));
        }

        syncCookies(url);

        SystemClock.uptimeMillis();

        webView = findViewById(R.id.cum);
        if (webView != null) {
            WebSettings settings = webView.getSettings();

            String agent = HttpUtils.getUserAgent();
            settings.setUserAgentString(agent);
            settings.setJavaScriptEnabled(true);

            // This replaces the title set just above with a string resource. The page's own title
            // or the "title" extra takes over once onReceivedTitle fires.
            topBar.titleView.setText(StringUtils.getString(R.string.dl));
            ViewUtils.allowMediaAutoPlay(webView);
            updateBackground(isDialog);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    LivingLog.logInfo(tag, "onJsAlert " + message);
                    result.confirm();
                    return true;
                }

                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                    LivingLog.logInfo(tag, "onJsPrompt " + message);
                    result.cancel();
                    return true;
                }

                @Override
                public void onReceivedTitle(WebView view, String webTitle) {
                    LivingLog.logInfo(tag, "onReceivedTitle: title=" + webTitle);
                    titleMap.put(view.getUrl(), webTitle);
                    if (!TextUtils.isEmpty(title)) {
                        topBar.titleView.setText(title);
                    } else {
                        topBar.titleView.setText(webTitle);
                    }
                    super.onReceivedTitle(view, webTitle);
                }
            });
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LivingLog.logInfo(tag, "shouldOverrideUrlLoading url = " + url);
                    if (TextUtils.isEmpty(url)) {
                        return true;
                    }

                    // Launch failures, whether no activity can handle the URL or a security
                    // refusal, are only logged. Returning true keeps the WebView from trying to
                    // load the scheme itself.
                    if (isSchemeUrl(url)) {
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

                    // The "network" and "appname" parameters are appended before the checks, so
                    // the URL recorded below carries both.
                    Map<String, String> parmaMap = new HashMap<>();
                    parmaMap.put("network", WSUtil.getNetworkType(ActivityH5InnerForPrivacy.this));
                    parmaMap.put("appname", "wuye");
                    url = JumpUtils.H5Inner.appendParams(url, parmaMap);

                    if (!url.startsWith("https://") && !url.startsWith("http://")) {
                        if (!url.startsWith("mailto:")) {
                            ToastUtils.showToast(ActivityH5InnerForPrivacy.this, StringUtils.getString(R.string.cx4));

                            UserHttpManager.reportH5InvalidUrl(ActivityH5InnerForPrivacy.this.url, url);
                        }

                        return true;
                    }

                    // A disallowed domain closes this page after handing off, just as openUrl
                    // does.
                    if (!isAllowedUrl(url)) {
                        JumpUtils.H5Inner.openExternal(AppEnvLite.getContext(), url);
                        finish();
                        return true;
                    }
                    // Records the accepted URL so later cookie syncs and the saved state use the
                    // newest page. Calling super lets the WebView load the navigation itself.
                    ActivityH5InnerForPrivacy.this.url = url;
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
            // A transparent WebView lets the backgrounds chosen in updateBackground show through.
            webView.setBackgroundColor(Color.TRANSPARENT);
            settings.setLoadWithOverviewMode(true);
            settings.setAllowFileAccess(true);
            settings.setDomStorageEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            settings.setAllowContentAccess(true);
            settings.setDatabaseEnabled(true);
            settings.setAppCacheEnabled(true);
            settings.setSaveFormData(false);
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(true);
            settings.setTextZoom(100);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);

            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);

            // Called after the top bar colours are fixed, so the rightTextColor decision above is
            // already made.
            setupRightButton(rightText, rightUrl);

            // Loading goes through the same checks used for in-page navigation, so a first URL
            // that fails the domain policy closes the activity right away.
            openUrl(url);
        }
    }

    /**
     * Returns true only when the WebView actually had history to go back to.
     */
    public boolean goBackInWebView() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * rightUrl and rightText are written only when non-empty. A restore then reads them as null,
     * which leaves setupRightButton inactive.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("URL", url);
        if (!TextUtils.isEmpty(rightUrl)) {
            outState.putString("rightUrl", rightUrl);
        }
        if (!TextUtils.isEmpty(rightText)) {
            outState.putString("rightText", rightText);
        }
        outState.putInt("from", from);
        outState.putBoolean("backFinish", backFinish);
        outState.putString("title", title);
        outState.putString("h5token", h5Token);
    }

    /**
     * Dialog mode always hides the top bar and only swaps the container backgrounds. Full-screen
     * mode also gives the WebView a transparent or white background resource. The "transparent"
     * query flag picks the drawable in both modes.
     */
    protected void updateBackground(boolean isDialog) {
        if (isDialog) {
            if (transparent) {
                rootContainer.setBackgroundResource(R.drawable.aif);
                if (containerLayout != null) {
                    containerLayout.setBackgroundResource(R.drawable.aif);
                }
            } else {
                rootContainer.setBackgroundResource(R.drawable.aly);
            }
            topBar.setVisibility(View.GONE);

            webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } else {
            webView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
            if (transparent) {
                webView.setBackgroundResource(com.qihoo.qchat.R.color.color_transparent);
                rootContainer.setBackgroundResource(R.drawable.aif);
                if (containerLayout != null) {
                    containerLayout.setBackgroundResource(R.drawable.aif);
                }
            } else {
                webView.setBackgroundResource(com.qihoo.qchatkit.R.color.white);
                rootContainer.setBackgroundResource(R.drawable.aly);
            }
        }
    }

    /**
     * Does nothing unless the page is a dialog. "if_orientation_change" selects the right-side
     * panel style; otherwise the bottom sheet is used. The changed attributes are then written
     * back to the window.
     */
    protected void applyDialogWindow(Intent intent, boolean isDialog) {
        Window windowReal = getWindow();
        WindowManager.LayoutParams lp = null;
        if (isDialog) {
            dialogRatio = intent.getFloatExtra("dialog_ratio", 1.0f);
            isHwRatio = intent.getBooleanExtra("is_hwratio", false);
            boolean isOritentationChange = intent.getBooleanExtra("if_orientation_change", false);
            lp = windowReal.getAttributes();
            if (isOritentationChange) {
                applySlideInStyle(lp);
            } else {
                applyBottomDialogStyle(lp);
            }
            applyWindowAttributes(windowReal, lp);
        }
    }

    /**
     * Calls setTheme, so it must run before super.onCreate, which is why onCreate calls
     * applyDialogWindow first. The panel is full height with a width from DisplayUtils, and slides
     * in from the right.
     */
    protected void applySlideInStyle(WindowManager.LayoutParams lp) {
        setTheme(R.style.q7);
        lp.width = DisplayUtils.getSidePanelWidth();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.RIGHT;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(com.qihoo.qchatkit.R.anim.slide_in_right, com.qihoo.qchatkit.R.anim.slide_out_right);
    }

    /**
     * The theme depends on dialogNoDim, which onCreate reads just before calling
     * applyDialogWindow.
     */
    protected void applyBottomDialogStyle(WindowManager.LayoutParams lp) {
        if (dialogNoDim) {
            setTheme(R.style.a2a);
        } else {
            setTheme(R.style.uo);
        }
        lp.width = DisplayUtils.getScreenWidth();
        // For a 1080x2340 screen with ratio 0.6, the sheet is 1080 wide and 1404 high, or 648 high
        // when isHwRatio bases it on the width.
        if (isHwRatio) {
            lp.height = (int) (DisplayUtils.getScreenWidth() * dialogRatio);
        } else {
            lp.height = (int) (DisplayUtils.getScreenHeight() * dialogRatio);
        }
        lp.gravity = Gravity.BOTTOM;
        overridePendingTransition(com.qihoo.qchat.R.anim.mini_push_up_in, com.qihoo.qchat.R.anim.mini_push_up_out);
        LivingLog.logInfo(tag, "height:" + lp.height + ",width:" + lp.width + ",mIsHwRatio:" + isHwRatio + ",mHeightRatio:" + dialogRatio);
    }

    protected void applyWindowAttributes(Window windowReal, WindowManager.LayoutParams lp) {
        if (windowReal != null && lp != null) {
            windowReal.setAttributes(lp);
        }
    }

    /**
     * The exit animation is chosen after super.finish so that it applies to this close, and it
     * mirrors the enter animation chosen in onCreate. A ChargeResult is posted on the event bus
     * whenever the intent is present. All errors are swallowed so finish itself never throws.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            Intent intent = getIntent();
            if (intent == null)
                return;
            boolean isDialog = getIntent().getBooleanExtra("support_dialog", false);
            if (isDialog) {
                boolean isOritentationChange = intent.getBooleanExtra("if_orientation_change", false);
                if (isOritentationChange) {
                    overridePendingTransition(com.qihoo.qchatkit.R.anim.slide_in_right, com.qihoo.qchatkit.R.anim.slide_out_right);
                } else {
                    overridePendingTransition(com.qihoo.qchat.R.anim.mini_push_up_in, com.qihoo.qchat.R.anim.mini_push_up_out);
                }
            }

            EventBusManager.getInstance().getBus().post(new ChargeResult());

        } catch (Exception ignored) {
        }
    }

    /**
     * Request code 101 with RESULT_OK opens pendingUrl and closes the page. Code 1 is an image
     * pick whose first path is sent to the file chooser callback. Code 2 reloads the WebView.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
                if (!TextUtils.isEmpty(pendingUrl)) {
                    openJumpUrl(pendingUrl, false, true);
                }
            } else if (requestCode == 1) {
                Uri uri = null;
                if (data != null) {
                    Bundle bundle = data.getBundleExtra("pics");
                    if (bundle != null) {
                        Serializable array = bundle.getSerializable("pics_array");
                        if (array != null) {
                            ArrayList<String> pics = (ArrayList<String>) array;
                            if (pics != null && pics.size() > 0) {
                                String path = pics.get(0);
                                if (!TextUtils.isEmpty(path)) {
                                    // From Android Q onward, the file is exposed through the
                                    // FileProvider authority "<package>.fileProvider"; older
                                    // versions use Utils.getFileUri.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        uri = FileProvider.getUriForFile(AppEnvLite.getContext(), AppEnvLite.getPackageName() + ".fileProvider", new File(path));
                                    } else {
                                        uri = Utils.getFileUri(this, new File(path));
                                    }

                                    // Only one callback is served. The single-URI callback takes
                                    // priority, and the one used is cleared so the WebView's
                                    // chooser is not answered twice.
                                    if (this.uploadMessage != null) {
                                        uploadMessage.onReceiveValue(uri);
                                        uploadMessage = null;
                                    } else if (filePathCallback != null) {
                                        filePathCallback.onReceiveValue(new Uri[]{uri});
                                        filePathCallback = null;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // With no result data, the pending callback gets null, which ends the chooser
                    // request.
                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    } else if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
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

    /**
     * Back is handled in this order: the fragment back stack (below Android O only), a page
     * registered in urlPathMap, WebView history, and finally closing with a result chosen by
     * "from".
     */
    @Override
    public void onBackPressed() {
        LivingLog.logInfo(tag, "onBackPressed");
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O) && getSupportFragmentManager() != null && getSupportFragmentManager().popBackStackImmediate()) {
            return;
        }

        if (isBackFinishPage()) {
            super.onBackPressed();
            return;
        }

        // goBackInWebView is evaluated before backFinish. History navigation therefore happens
        // whenever it is possible, and when backFinish is set the else branch still closes the
        // activity.
        if (webView != null && goBackInWebView() && !backFinish) {
            try {
                String currentUrl = webView.getUrl();
                String title = titleMap.get(currentUrl);
                if (!TextUtils.isEmpty(title)) {
                    topBar.titleView.setText(title);
                    titleMap.remove(currentUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A "from" of 0 returns RESULT_OK to the caller, 2 opens the main screen with the
            // square tab selected, and any other value just closes.
            if (from == 0) {
                this.setResult(Activity.RESULT_OK);
            } else if (from == 2) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("selectSquareTab", true);
                MainActivity.startWithBundle(this, bundle);
            }
            super.onBackPressed();
        }
    }

    /**
     * Only the close view shown when the top bar is hidden is registered here, and it behaves
     * exactly like the back button.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.jy) {
            onBackPressed();
        }
    }

    /**
     * Window setup has to come before super.onCreate because the dialog styles call setTheme.
     * Errors while reading extras are swallowed, leaving a non-dialog page that asks for
     * permissions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        boolean isDialog = false;
        try {
            isDialog = intent.getBooleanExtra("support_dialog", false);
            dialogNoDim = intent.getBooleanExtra("dialog_no_dim", false);
            applyDialogWindow(intent, isDialog);
            url = intent.getStringExtra("URL");

            // url is assigned first because isH5Url reads that field. The policy and agreement
            // pages therefore open without any permission request.
            noPermission = intent.getBooleanExtra("no_permission", false) || isH5Url();
        } catch (Exception e) {

        }

        super.onCreate(savedInstanceState);

        if (noPermission) {
            initView(intent, savedInstanceState, isDialog);
        } else {
            boolean finalIsDialog = isDialog;
            new PermissionManager()
                    .requestPermission(this,
                            new PermissionManager.PermissionRequstCallBack() {
                                @Override
                                public void onSuccess() {
                                    initView(intent, savedInstanceState, finalIsDialog);
                                }

                                @Override
                                public void onFail() {
                                    // Under restricted privacy mode a refused permission closes
                                    // the page. Otherwise the base application is initialised and
                                    // the page is built anyway through onSuccess.
                                    if (PrivacyConfig.INSTANCE.isRestricted()) {
                                        finish();
                                    } else {
                                        BaseApplication.getInstance().initBaseApplication();
                                        onSuccess();
                                    }
                                }
                            });
        }
    }

    /**
     * The WebView is stopped, has JavaScript disabled, is cleared, emptied and destroyed before
     * being set to null, so the null checks elsewhere skip it afterwards.
     */
    @Override
    protected void onDestroy() {
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
        if (webView != null) {
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearView();
            webView.removeAllViews();
            webView.setVisibility(View.GONE);
            webView.destroy();
            webView = null;
        }
        if (titleMap != null) {
            titleMap.clear();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieManager.getInstance().getCookie(".streamapp.example/");
    }

    /**
     * Cookies are re-synced on every return to the foreground, using the latest URL recorded by
     * shouldOverrideUrlLoading.
     */
    @Override
    protected void onResume() {
        super.onResume();

        syncCookies(url);
    }

    /**
     * Every launch from this activity goes through ActivityUtils.wrapIntent, including the scheme
     * intents started from shouldOverrideUrlLoading.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(ActivityUtils.wrapIntent(intent));
    }
}
