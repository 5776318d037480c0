/*
 * Shows a live room's audience in four tabs: a popularity H5 page in a web view, and noble-online,
 * boss-seat and default lists, each backed by its own RecyclerView and adapter and filled by HTTP
 * requests. loadAudienceList is the entry point. It stores the room and anchor ids, sets
 * currentSource, styles the chosen tab, then either rebuilds the web view or hands off to
 * refreshAudienceList. refreshAudienceList redisplays a list already loaded, shows the error view
 * once after a failure, or sends a request whose callbacks act only while currentSource still
 * names the requesting tab. The noble list then pages through LiveAudienceScrollListener, which
 * carries on from the first response's offset and more values.
 */
package com.bralefen.live.audience.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.logfile.LogManager;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.base.CustomBaseView;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bossclub.seats.BossClubBossSeatsGuideView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.env.H5Utils;
import com.bralefen.feed.list.ListUtilsKt;
import com.bralefen.live.audience.adapter.ClubItem;
import com.bralefen.live.audience.adapter.LiveAudienceAdapter;
import com.bralefen.live.audience.adapter.LiveAudienceBossSeatsAdapter;
import com.bralefen.live.audience.adapter.LiveNormalAudienceAdapter;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.CookieUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.utils.youke.YoukeHelper;
import com.bralefen.views.common.ViewError;
import com.bralefen.webview.RoundCornerWebView;
import com.bralefen.webview.SonicHelper;
import com.bralefen.webview.SonicWebView;
import com.bralefen.webview.WebViewGoneInfo;
import com.huajiaostates.WSUtil;
import com.prinono.zego.bean.audience.AudienceList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Live audience view with tabs for popularity ranking, noble online, boss seats and default audience list.
 */
public class LiveAudienceView extends CustomBaseView {
    /**
     * These strings are the only values currentSource is compared against, by tab clicks,
     * loadAudienceList and every response callback. In loadAudienceList, any other non-null source
     * takes the default branch, and its request uses the default audience URL.
     */
    private static final String SOURCE_POPULARITY = "popularity_source";
    private static final String SOURCE_NOBLE = "noble_online";
    private static final String SOURCE_BOSS_SEATS = "boss_seats";
    private static final String SOURCE_DEFAULT = "default";

    // 缓存加载状态
    private boolean defaultLoaded = false;
    /**
     * A Loaded flag is set only by onResponse of a first-page request, and nothing in this class
     * sets it back to false. Once it is true, refreshAudienceList redisplays that adapter's rows
     * without sending a request.
     */
    private boolean nobleLoaded = false;
    private boolean bossLoaded = false;
    /**
     * There is one listener per list, and each is registered by loadAudienceList while its tab is
     * unloaded. The noble listener also holds the offset and more flag that loadNextPage sends and
     * checks.
     */
    private LiveAudienceScrollListener nobleScrollListener = new LiveAudienceScrollListener();
    private PeopleOnlineScrollListener defaultScrollListener = new PeopleOnlineScrollListener();
    private BossSeatsScrollListener bossScrollListener = new BossSeatsScrollListener();
    /**
     * refreshAudienceList sets this to true just before sending a first-page request, and no code
     * here sets it to false. onResponse passes its value to nobleAdapter.setData.
     */
    public boolean requesting = false;
    /**
     * pendingRefresh is read only at the top of refreshAudienceList, which passes it to
     * setHideTitleCard on all three adapters before any branch runs.
     */
    public boolean pendingRefresh = false;
    /**
     * 当前房间ID
     */
    private String liveId;

    /**
     * Each list tab owns one RecyclerView, layout manager and adapter. A call to
     * refreshAudienceList, or one of its callbacks, makes at most one of the three lists VISIBLE
     * and sets the others INVISIBLE.
     */
    protected RecyclerView normalRecyclerView;
    private LinearLayoutManager normalLayoutManager;
    private LiveNormalAudienceAdapter normalAdapter;
    protected RecyclerView nobleRecyclerView;
    private LinearLayoutManager nobleLayoutManager;
    private LiveAudienceAdapter nobleAdapter;
    protected RecyclerView bossRecyclerView;
    private LinearLayoutManager bossLayoutManager;
    private LiveAudienceBossSeatsAdapter bossAdapter;
    private View popularityIndicator;
    private View nobleIndicator;
    private View bossIndicator;
    private View defaultIndicator;
    private TextView popularityLabel;
    private TextView nobleLabel;
    private TextView bossLabel;
    private TextView defaultLabel;
    private View popularityTab;
    private View nobleTab;
    private View bossTab;
    private View defaultTab;
    private TextView bottomCountView;
    private TextView topCountView;
    private TextView emptyText;
    /**
     * webContainer is looked up only in initSonicWebView, so it stays null until the popularity
     * page first opens. That is why showPopularityPage and refreshAudienceList check it for null
     * before changing its visibility.
     */
    private RelativeLayout webContainer;
    /**
     * Each popularity-page open replaces this session, after initSonicWebView destroys the
     * previous one. onDestroyView destroys the current one but leaves the field set.
     */
    private SonicWebView sonicWebView;
    /**
     * Set by loadAudienceList. Compared with the logged-in uid to decide whether the viewer is the
     * anchor, for tab clicks, the tall-screen height cut and the paging userid.
     */
    private String anchorId;
    /**
     * Guards the one-time height cut in loadAudienceList. Later loads by the anchor leave the
     * three list heights alone instead of removing another 38 dp each time.
     */
    private boolean marginAdjusted;
    /**
     * savedOffset and savedPosition only record the last arguments passed to
     * scrollToPositionWithOffset, and the getters at the end of the class read them back.
     */
    private int savedOffset;
    private int savedPosition;
    private ImageView emptyImage;
    private View emptyView;
    private ViewError errorView;
    private View loadingView;
    private LiveAudienceAdapter.OnAudienceClickListener audienceClickListener;
    /**
     * Async callbacks compare their own source with this field, so a response for a tab the user
     * has since left changes nothing on screen.
     */
    private String currentSource; // 当前选中的Tab：popularity_source、noble_online、boss_seats、default
    /**
     * onFailure sets a LoadFailed flag for its source. refreshAudienceList consumes it on the next
     * selection of that tab: it shows the error view and sets the flag back to false.
     */
    private boolean nobleLoadFailed;
    private boolean bossLoadFailed;
    private boolean defaultLoadFailed;
    /**
     * Both fields are set only by setProomMode. proomMode hides the popularity tab in
     * loadAudienceList. Together with proomAnchor, it makes onResponse drop the anchor's own row
     * from the list.
     */
    private boolean proomMode = false;
    private boolean proomAnchor = false;
    // 是否展示 Boss Seat 引导卡片
    private boolean bossGuideShown = false;

    /**
     * Looked up in initRecyclerViews. updateBossGuide returns without doing anything while this is
     * null.
     */
    private BossClubBossSeatsGuideView bossGuideView;
    /**
     * Forwards the guide card's join-group click to the audience listener.
     * setAudienceClickListener attaches this callback, and a click while no listener is stored is
     * ignored.
     */
    private BossClubBossSeatsGuideView.BossSeatsGuideCallback bossGuideCallback = new BossClubBossSeatsGuideView.BossSeatsGuideCallback() {
        @Override
        public void onJoinGroupClick() {
            if (audienceClickListener == null) {
                return;
            }
            audienceClickListener.onBossSeatsGuideClick();
        }
    };

    public LiveAudienceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // Every view field used later is assigned here and used later without a null check.
        // initView must therefore finish before loadAudienceList, setAudienceClickListener or
        // setProomMode runs.
        popularityTab = findViewById(com.ixvavan.kuaiya.R.id.ct8);
        nobleTab = findViewById(com.ixvavan.kuaiya.R.id.cgs);
        bossTab = findViewById(com.ixvavan.kuaiya.R.id.nz);
        defaultTab = findViewById(com.ixvavan.kuaiya.R.id.cn_);
        bottomCountView = findViewById(com.ixvavan.kuaiya.R.id.ctb);
        topCountView = findViewById(com.ixvavan.kuaiya.R.id.ct_);
        // Both count views use the same number typeface, so the top and bottom counts render
        // alike.
        bottomCountView.setTypeface(GlobalFunctionsLite.getNumberTypeface());
        topCountView.setTypeface(GlobalFunctionsLite.getNumberTypeface());
        initRecyclerViews();
        bindViews();
        emptyText = findViewById(com.ixvavan.kuaiya.R.id.aic);
        emptyView = findViewById(com.qihoo.qchatkit.R.id.empty_view);
        errorView = findViewById(com.qihoo.qchatkit.R.id.error_view);
        // The error view is styled and given its text once here; afterwards, refreshAudienceList
        // and onFailure only toggle its visibility.
        errorView.setDefaultStyle();
        errorView.setErrorText(StringUtils.getString(com.ixvavan.kuaiya.R.string.cx3));
        emptyImage = findViewById(com.ixvavan.kuaiya.R.id.ai1);
        loadingView = findViewById(com.qihoo.qchatkit.R.id.loading_view);
        // Click listeners are installed last, after every field the handlers touch has been
        // assigned.
        setTabClickListeners();
    }

    @Override
    protected int getLayoutId() {
        return com.ixvavan.kuaiya.R.layout.a5k;
    }

    /**
     * 绑定View
     */
    private void bindViews() {
        // Each tab has an indicator and a label. The four select*Tab methods restyle all eight
        // together.
        popularityIndicator = findViewById(com.ixvavan.kuaiya.R.id.ctc);
        nobleIndicator = findViewById(com.ixvavan.kuaiya.R.id.cgt);
        bossIndicator = findViewById(com.ixvavan.kuaiya.R.id.o0);
        defaultIndicator = findViewById(com.ixvavan.kuaiya.R.id.cna);

        popularityLabel = findViewById(com.ixvavan.kuaiya.R.id.eco);
        nobleLabel = findViewById(com.ixvavan.kuaiya.R.id.eb8);
        bossLabel = findViewById(com.ixvavan.kuaiya.R.id.e2z);
        defaultLabel = findViewById(com.ixvavan.kuaiya.R.id.cnb);
    }

    /**
     * 初始化SonicWebView，加载H5页面
     */
    private void initSonicWebView() {
        // Any previous WebView and session are released before a new one is built, so each call
        // leaves exactly one WebView in the container.
        webContainer = findViewById(com.ixvavan.kuaiya.R.id.ez0);
        // Any previous WebView and session are released before a new one is built, so each call
        // leaves exactly one WebView in the container.
        webContainer.removeAllViews();
        if (sonicWebView != null) {
            sonicWebView.onDestroy();
        }
        // rurl is also captured by onRenderProcessGone for its event report. showPopularityPage
        // later calls buildH5Url again and loads the wrapped form of that URL.
        String rurl = buildH5Url();
        // Cookies for rurl are synced before the session is built, so the page's requests can
        // carry them.
        CookieUtils.syncCookie(this.getContext(), rurl, "");
        sonicWebView = SonicHelper.getInstance(getContext()).buildSonic(rurl);
        // The null check covers setUserAgent and every later call on sonicWebView.
        if (sonicWebView != null) {
            sonicWebView.setUserAgent(HttpUtils.getUserAgent());
            // The WebView comes from the session, gets the shared setup from ViewUtils, and fills
            // the container with MATCH_PARENT in both directions.
            RoundCornerWebView w = sonicWebView.buildWebView(this.getContext());
            ViewUtils.setupWebView(w);
            webContainer.addView(w, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            sonicWebView.setSonicClient(new SonicWebView.SonicClient() {
                // Loads every navigation into the same WebView and returns true to mark it
                // handled, so links stay inside this view.
                @Override
                public boolean shouldOverrideUrlLoading(SonicWebView sonicWebView, WebView webView, String url) {
                    webView.loadUrl(url);
                    return true;
                }

                // Shows the loading view only while the popularity tab is selected, so a page that
                // starts loading after the user switches tabs does not cover a list.
                @Override
                public void onPageStarted(SonicWebView sonicWebView, WebView webView, String url, Bitmap favicon) {
                    if (SOURCE_POPULARITY.equals(currentSource)) {
                        loadingView.setVisibility(VISIBLE);
                    }
                }

                // Hides the loading view shown by showPopularityPage or onPageStarted, and again
                // acts only while the popularity tab is still current.
                @Override
                public void onPageFinished(SonicWebView sonicWebView, WebView webView, String url) {
                    if (SOURCE_POPULARITY.equals(currentSource) && loadingView != null) {
                        loadingView.setVisibility(GONE);
                    }
                }

                // The crash flag is reported and logged only on API 26 (O) and above, where
                // RenderProcessGoneDetail exists. The return value of
                // H5Utils.handleRenderProcessGone tells WebView whether the lost renderer was
                // handled.
                @Override
                public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "h5_renderprocessgone", WebViewGoneInfo.getMap("LiveAudienceView", detail.didCrash(), rurl));
                        LogManager.getInstance().writeLog("webview", "LiveAudienceView onRenderProcessGone " + (detail != null ? detail.didCrash() : " null"));
                    }
                    return H5Utils.Companion.handleRenderProcessGone();
                }

                // Load errors are reported with the failing URL, code and description, plus the
                // WebView's current URL, or an empty string when no WebView is passed. The
                // displayed page is not changed here.
                @Override
                public void onReceivedError(SonicWebView sonicWebView, WebView wv, int errorCode, String description, String failingUrl) {
                    if (wv != null) {
                        WarningReportService.Companion.reportWebError("LiveAudienceView", failingUrl, errorCode, description, wv.getUrl());
                    } else {
                        WarningReportService.Companion.reportWebError("LiveAudienceView", failingUrl, errorCode, description, "");
                    }
                }

                // A null handler or null error skips the report. Otherwise the report uses code
                // -1, SslError.toString() as the description, and the same current-URL rule as
                // onReceivedError.
                @Override
                public void onReceivedSslError(SonicWebView sonicWebView, WebView wv, SslErrorHandler handler, SslError error) {
                    if (handler == null || error == null) {
                        return;
                    }
                    String url = error.getUrl();
                    String description = error.toString();
                    if (wv != null) {
                        WarningReportService.Companion.reportWebError("LiveAudienceView", url, -1, description, wv.getUrl());
                    } else {
                        WarningReportService.Companion.reportWebError("LiveAudienceView", url, -1, description, "");
                    }
                }

                // Reports the response status code and reason phrase on API 21 (LOLLIPOP) and
                // above; below that level, HTTP errors are not reported.
                @Override
                public void onReceivedHttpError(SonicWebView sonicWebView, WebView wv, WebResourceRequest req, WebResourceResponse resp) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (wv != null) {
                            WarningReportService.Companion.reportWebError("LiveAudienceView", req.getUrl().toString(), resp.getStatusCode(), resp.getReasonPhrase(), wv.getUrl());
                        } else {
                            WarningReportService.Companion.reportWebError("LiveAudienceView", req.getUrl().toString(), resp.getStatusCode(), resp.getReasonPhrase(), "");
                        }
                    }
                }
            });
        }
    }

    /**
     * 设置Tab点击事件
     */
    private void setTabClickListeners() {
        // Unlike the other three tabs, this click does not check currentSource. Clicking
        // popularity while it is already selected rebuilds the web view and reloads the page.
        popularityTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSource = SOURCE_POPULARITY;
                showPopularityPage();
            }
        });
        nobleTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-clicking the selected tab is ignored. The last argument is true only when the
                // viewer is the anchor. For example, with anchorId "42" and logged-in uid "42" it
                // is true: the popularity tab stays visible (outside proom mode) and the request
                // sends userid=42. For any other viewer, the click hides the popularity tab.
                if (SOURCE_NOBLE.equals(currentSource)) {
                    return;
                }
                currentSource = SOURCE_NOBLE;
                loadAudienceList(liveId, anchorId, currentSource, TextUtils.equals(anchorId, UserUtilsLite.getUid()));
            }
        });
        bossTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SOURCE_BOSS_SEATS.equals(currentSource)) {
                    return;
                }
                currentSource = SOURCE_BOSS_SEATS;
                loadAudienceList(liveId, anchorId, currentSource, TextUtils.equals(anchorId, UserUtilsLite.getUid()));
            }
        });
        defaultTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SOURCE_DEFAULT.equals(currentSource)) {
                    return;
                }
                currentSource = SOURCE_DEFAULT;
                loadAudienceList(liveId, anchorId, currentSource, TextUtils.equals(anchorId, UserUtilsLite.getUid()));
            }
        });
    }

    /**
     * Shows the loading view and hides every list and the guide, then rebuilds the web view and
     * loads the page. onPageFinished hides the loading view again.
     */
    private void showPopularityPage() {
        selectPopularityTab();
        emptyView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        normalRecyclerView.setVisibility(GONE);
        nobleRecyclerView.setVisibility(GONE);
        bossRecyclerView.setVisibility(GONE);
        // Passing false always hides the card, because updateBossGuide can show it only when
        // visible is true.
        updateBossGuide(false);
        initSonicWebView();
        if (webContainer != null) {
            webContainer.setVisibility(VISIBLE);
        }
        if (sonicWebView != null) {
            sonicWebView.loadUrl(JumpUtils.H5Inner.wrapUrl(buildH5Url()));
        }
    }

    /**
     * 控制 Boss Seats 引导卡片的显隐状态。
     * 规则：只在 Boss Seat Tab 可见时展示引导，其他情况强制隐藏。
     */
    private void updateBossGuide(boolean visible) {
        // The checks run in order and the first that applies hides the card. For example, with
        // currentSource "boss_seats", bossGuideShown true and no active restriction,
        // updateBossGuide(true) shows the card and updateBossGuide(false) hides it. Any other
        // currentSource hides it whatever is passed.
        if (bossGuideView == null) {
            return;
        }
        // 监听方要求隐藏时不显示引导卡片
        if (audienceClickListener != null && audienceClickListener.isBossGuideRestricted() && audienceClickListener.isBossGuideRestrictionActive()) {
            bossGuideView.setVisibility(GONE);
            return;
        }
        // 未开启引导时不显示引导卡片
        if (!bossGuideShown) {
            bossGuideView.setVisibility(GONE);
            return;
        }
        // 仅在 Boss Seat Tab 显示引导卡片
        if (!SOURCE_BOSS_SEATS.equals(currentSource)) {
            bossGuideView.setVisibility(GONE);
            return;
        }
        bossGuideView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The four select methods follow one pattern. The chosen tab gets a visible indicator and a
     * bold label in the darker gray; the other three get an INVISIBLE indicator, which keeps its
     * layout space, and a normal label in the lighter gray.
     */
    private void selectBossTab() {
        popularityIndicator.setVisibility(INVISIBLE);
        popularityLabel.setTypeface(null, Typeface.NORMAL);
        popularityLabel.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_gray_666666));
        nobleIndicator.setVisibility(INVISIBLE);
        nobleLabel.setTypeface(null, Typeface.NORMAL);
        nobleLabel.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_gray_666666));
        bossIndicator.setVisibility(VISIBLE);
        bossLabel.setTypeface(null, Typeface.BOLD);
        bossLabel.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_gray_333333));
        defaultIndicator.setVisibility(INVISIBLE);
        defaultLabel.setTypeface(null, Typeface.NORMAL);
        defaultLabel.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_gray_666666));
    }

    /**
     * Same pattern, with the noble tab as the selected one.
     */
    private void selectNobleTab() {
        popularityIndicator.setVisibility(INVISIBLE);
        popularityLabel.setTypeface(null, Typeface.NORMAL);
        popularityLabel.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_gray_666666));
        nobleIndicator.setVisibility(VISIBLE);
        nobleLabel.setTypeface(null, Typeface.BOLD);
        nobleLabel.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_gray_333333));
        bossIndicator.setVisibility(INVISIBLE);
        bossLabel.setTypeface(null, Typeface.NORMAL);
        bossLabel.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_gray_666666));
        defaultIndicator.setVisibility(INVISIBLE);
        defaultLabel.setTypeface(null, Typeface.NORMAL);
        defaultLabel.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_gray_666666));
    }

    /**
     * Same pattern, with the default tab as the selected one.
     */
    private void selectDefaultTab() {
        popularityIndicator.setVisibility(INVISIBLE);
        popularityLabel.setTypeface(null, Typeface.NORMAL);
        popularityLabel.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_gray_666666));
        nobleIndicator.setVisibility(INVISIBLE);
        nobleLabel.setTypeface(null, Typeface.NORMAL);
        nobleLabel.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_gray_666666));
        bossIndicator.setVisibility(INVISIBLE);
        bossLabel.setTypeface(null, Typeface.NORMAL);
        bossLabel.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_gray_666666));
        defaultIndicator.setVisibility(VISIBLE);
        defaultLabel.setTypeface(null, Typeface.BOLD);
        defaultLabel.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_gray_333333));
    }

    /**
     * Same pattern, with the popularity tab as the selected one.
     */
    private void selectPopularityTab() {
        popularityIndicator.setVisibility(VISIBLE);
        popularityLabel.setTypeface(null, Typeface.BOLD);
        popularityLabel.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_gray_333333));
        nobleIndicator.setVisibility(INVISIBLE);
        nobleLabel.setTypeface(null, Typeface.NORMAL);
        nobleLabel.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_gray_666666));
        bossIndicator.setVisibility(INVISIBLE);
        bossLabel.setTypeface(null, Typeface.NORMAL);
        bossLabel.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_gray_666666));
        defaultIndicator.setVisibility(INVISIBLE);
        defaultLabel.setTypeface(null, Typeface.NORMAL);
        defaultLabel.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_gray_666666));
    }

    /**
     * Passes the current bossGuideShown as the wanted visibility. updateBossGuide still hides the
     * card off the boss tab or while the listener restricts it.
     */
    private void refreshBossGuide() {
        updateBossGuide(bossGuideShown);
    }

    private synchronized void notifyUserChanged(String userid) {
    }

    /**
     * 构建H5 URL
     */
    private String buildH5Url() {
        // liveId is whatever the last loadAudienceList stored. authorId and userId both take the
        // logged-in uid, and network comes from WSUtil for the current context.
        Map<String, String> params = new HashMap<>();
        params.put("liveId", liveId);
        params.put("authorId", UserUtilsLite.getUid());
        params.put("userId", UserUtilsLite.getUid());
        params.put("network", WSUtil.getNetworkType(getContext()));
        params.put("appname", "wuye");
        return JumpUtils.H5Inner.buildUrl("https://h.liveapp.example/static/livingpie/index.html", params);
    }

    /**
     * Builds three vertical lists. normalAdapter is given the current proomMode, which stays false
     * unless setProomMode ran earlier; setProomMode also updates the adapter later.
     */
    private void initRecyclerViews() {
        normalRecyclerView = findViewById(com.ixvavan.kuaiya.R.id.d_a);
        normalLayoutManager = new LinearLayoutManager(getContext());
        normalLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        normalRecyclerView.setLayoutManager(normalLayoutManager);
        normalAdapter = new LiveNormalAudienceAdapter();
        normalAdapter.setProomMode(proomMode);
        normalRecyclerView.setAdapter(normalAdapter);
        nobleRecyclerView = findViewById(com.ixvavan.kuaiya.R.id.d_q);
        nobleLayoutManager = new LinearLayoutManager(getContext());
        nobleLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        nobleRecyclerView.setLayoutManager(nobleLayoutManager);
        nobleAdapter = new LiveAudienceAdapter();
        nobleRecyclerView.setAdapter(nobleAdapter);
        bossRecyclerView = findViewById(com.ixvavan.kuaiya.R.id.d_c);
        bossLayoutManager = new LinearLayoutManager(getContext());
        bossLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        bossRecyclerView.setLayoutManager(bossLayoutManager);
        bossAdapter = new LiveAudienceBossSeatsAdapter();
        bossRecyclerView.setAdapter(bossAdapter);
        bossGuideView = findViewById(com.ixvavan.kuaiya.R.id.nr);
        // Here currentSource is still null and bossGuideShown is false, so the card starts hidden
        // whatever is passed.
        updateBossGuide(false);
    }

    public void setUserId(String userId) {
        notifyUserChanged(userId);
    }

    /**
     * 加载观众列表
     *
     * @param liveId   房间ID
     * @param anchorId 主播ID
     * @param source   数据来源
     */
    public void loadAudienceList(String liveId, String anchorId, String source, boolean hasPopularity) {
        // Runs before currentSource changes, so it reapplies the guide for the previous tab. Every
        // later path (showPopularityPage, or each branch of refreshAudienceList and its callbacks)
        // sets the card again for the new tab.
        refreshBossGuide();
        this.liveId = liveId;
        this.anchorId = anchorId;
        // Only the anchor on a tall screen triggers this, and only once. Each of the three list
        // heights is reduced by 38 dp, converted to pixels by DisplayUtils.dip2px.
        if (TextUtils.equals(UserUtilsLite.getUid(), anchorId) && !marginAdjusted && DisplayUtils.isTallScreen()) {
            marginAdjusted = true;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) normalRecyclerView.getLayoutParams();
            params.height -= DisplayUtils.dip2px(38.0F);
            normalRecyclerView.setLayoutParams(params);
            ViewGroup.MarginLayoutParams hParams = (ViewGroup.MarginLayoutParams) nobleRecyclerView.getLayoutParams();
            hParams.height -= DisplayUtils.dip2px(38.0F);
            nobleRecyclerView.setLayoutParams(hParams);
            ViewGroup.MarginLayoutParams eParams = (ViewGroup.MarginLayoutParams) bossRecyclerView.getLayoutParams();
            eParams.height -= DisplayUtils.dip2px(38.0F);
            bossRecyclerView.setLayoutParams(eParams);
        }
        // currentSource is assigned before the branches, so in-flight callbacks for the old tab
        // see a mismatch and stop. The popularity tab is shown only when hasPopularity is true and
        // proomMode is false.
        currentSource = source;
        popularityTab.setVisibility(hasPopularity && !proomMode ? VISIBLE : GONE);
        // source must be non-null, because equals is called on it.
        if (source.equals(SOURCE_POPULARITY)) {
            showPopularityPage();
            return;
        } else if (source.equals(SOURCE_NOBLE)) {
            selectNobleTab();
            // Listeners are added only while the tab is unloaded. Any earlier registration is
            // removed first, so selecting an unloaded tab more than once keeps one registration.
            if (!nobleLoaded) {
                nobleRecyclerView.removeOnScrollListener(nobleScrollListener);
                nobleRecyclerView.addOnScrollListener(nobleScrollListener);
            }
        } else if (source.equals(SOURCE_BOSS_SEATS)) {
            selectBossTab();
            // The boss and default branches add their listener without removing an earlier
            // registration first.
            if (!bossLoaded) {
                bossRecyclerView.addOnScrollListener(bossScrollListener);
            }
        } else {
            selectDefaultTab();
            if (!defaultLoaded) {
                normalRecyclerView.addOnScrollListener(defaultScrollListener);
            }
        }
        // hasPopularity arrives as popularityExist, which decides the userid request parameter.
        refreshAudienceList(liveId, anchorId, source, hasPopularity);
    }

    /**
     * 刷新观众列表
     *
     * @param liveId   房间ID
     * @param anchorId 主播ID
     * @param source   数据来源
     */
    void refreshAudienceList(final String liveId, final String anchorId, final String source, boolean popularityExist) {
        // Checks run in order: a loaded tab redisplays its adapter, a failed tab shows the error
        // view once, and otherwise a request is sent. For example, a second selection of noble
        // after a successful load shows nobleAdapter's rows with no network call.
        normalAdapter.setHideTitleCard(pendingRefresh);
        nobleAdapter.setHideTitleCard(pendingRefresh);
        bossAdapter.setHideTitleCard(pendingRefresh);
        if (webContainer != null) {
            webContainer.setVisibility(GONE);
        }
        errorView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        // For a loaded default tab, an adapter with zero rows gets the empty view and text instead
        // of the list; the loading view is set INVISIBLE in both cases.
        if (SOURCE_DEFAULT.equals(source) && defaultLoaded) {
            loadingView.setVisibility(INVISIBLE);
            if (normalAdapter.getAudienceCount() == 0) {
                emptyView.setVisibility(VISIBLE);
                emptyText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.b0d));
                normalRecyclerView.setVisibility(INVISIBLE);
                nobleRecyclerView.setVisibility(INVISIBLE);
                bossRecyclerView.setVisibility(INVISIBLE);
                updateBossGuide(false);
            } else {
                normalRecyclerView.setVisibility(VISIBLE);
                nobleRecyclerView.setVisibility(INVISIBLE);
                bossRecyclerView.setVisibility(INVISIBLE);
                updateBossGuide(false);
                emptyView.setVisibility(INVISIBLE);
            }
            return;
        }
        // This is the same cached redisplay for the noble tab, with its own empty text.
        if (SOURCE_NOBLE.equals(source) && nobleLoaded) {
            loadingView.setVisibility(INVISIBLE);
            if (nobleAdapter.getAudienceCount() == 0) {
                emptyView.setVisibility(VISIBLE);
                emptyText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.b0c));
                normalRecyclerView.setVisibility(INVISIBLE);
                nobleRecyclerView.setVisibility(INVISIBLE);
                bossRecyclerView.setVisibility(INVISIBLE);
                updateBossGuide(false);
            } else {
                normalRecyclerView.setVisibility(INVISIBLE);
                nobleRecyclerView.setVisibility(VISIBLE);
                bossRecyclerView.setVisibility(INVISIBLE);
                updateBossGuide(false);
                emptyView.setVisibility(INVISIBLE);
            }
            return;
        }
        // For the boss tab, even an empty cached list calls refreshBossGuide, so the guide card
        // can appear beside the empty view when bossGuideShown is true.
        if (SOURCE_BOSS_SEATS.equals(source) && bossLoaded) {
            loadingView.setVisibility(INVISIBLE);
            if (bossAdapter.getAudienceCount() == 0) {
                emptyView.setVisibility(VISIBLE);
                emptyText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.b0b));
                normalRecyclerView.setVisibility(INVISIBLE);
                nobleRecyclerView.setVisibility(INVISIBLE);
                bossRecyclerView.setVisibility(INVISIBLE);
                refreshBossGuide();
            } else {
                normalRecyclerView.setVisibility(INVISIBLE);
                nobleRecyclerView.setVisibility(INVISIBLE);
                bossRecyclerView.setVisibility(VISIBLE);
                updateBossGuide(bossGuideShown);
                emptyView.setVisibility(INVISIBLE);
            }
            return;
        }
        // A failed tab shows the error view on its next selection, and its LoadFailed flag is
        // then cleared so the selection after that requests again.
        if (SOURCE_NOBLE.equals(source) && nobleLoadFailed) {
            nobleLoadFailed = false;
            loadingView.setVisibility(INVISIBLE);
            loadingView.setVisibility(INVISIBLE);
            normalRecyclerView.setVisibility(INVISIBLE);
            nobleRecyclerView.setVisibility(INVISIBLE);
            bossRecyclerView.setVisibility(INVISIBLE);
            updateBossGuide(false);
            errorView.setVisibility(VISIBLE);
            return;
        }
        if (SOURCE_BOSS_SEATS.equals(source) && bossLoadFailed) {
            bossLoadFailed = false;
            loadingView.setVisibility(INVISIBLE);
            loadingView.setVisibility(INVISIBLE);
            normalRecyclerView.setVisibility(INVISIBLE);
            nobleRecyclerView.setVisibility(INVISIBLE);
            bossRecyclerView.setVisibility(INVISIBLE);
            updateBossGuide(false);
            errorView.setVisibility(VISIBLE);
            return;
        }
        if (SOURCE_DEFAULT.equals(source) && defaultLoadFailed) {
            defaultLoadFailed = false;
            loadingView.setVisibility(INVISIBLE);
            normalRecyclerView.setVisibility(INVISIBLE);
            nobleRecyclerView.setVisibility(INVISIBLE);
            bossRecyclerView.setVisibility(INVISIBLE);
            updateBossGuide(false);
            errorView.setVisibility(VISIBLE);
            return;
        }
        // This is the network path: every list is hidden, the loading view is shown, and a
        // first-page request is built for the source.
        normalRecyclerView.setVisibility(INVISIBLE);
        nobleRecyclerView.setVisibility(INVISIBLE);
        bossRecyclerView.setVisibility(INVISIBLE);
        refreshBossGuide();
        loadingView.setVisibility(VISIBLE);
        requesting = true;
        // Captures anchorId so onResponse can build the owner bean that proom mode removes from
        // the list.
        String finalUserId = anchorId;
        ModelRequestListener<AudienceList> requestListener = new ModelRequestListener<AudienceList>() {

            @Override
            public void onAsyncResponse(AudienceList response) {
            }

            // The failure flag is recorded even when the tab is no longer current, so the next
            // selection of that tab shows the error once. For the boss tab, bossGuideShown is also
            // recomputed and applied before that check.
            @Override
            public void onFailure(HttpError error, int errno, String msg, AudienceList response) {
                if (Utils.isActivityFinishing(getContext())) {
                    return;
                }
                if (SOURCE_NOBLE.equals(source)) {
                    nobleLoadFailed = true;
                } else if (SOURCE_BOSS_SEATS.equals(source)) {
                    bossLoadFailed = true;
                    // True only when a listener is set and its isBossGuideDisabled returns false.
                    bossGuideShown = audienceClickListener != null && !audienceClickListener.isBossGuideDisabled();
                    updateBossGuide(bossGuideShown);
                } else {
                    defaultLoadFailed = true;
                }
                // Screen changes after this point apply only while this request's tab is still
                // selected.
                if (!isCurrentSource()) {
                    return;
                }
                loadingView.setVisibility(INVISIBLE);
                emptyView.setVisibility(INVISIBLE);
                normalRecyclerView.setVisibility(INVISIBLE);
                nobleRecyclerView.setVisibility(INVISIBLE);
                bossRecyclerView.setVisibility(INVISIBLE);
                refreshBossGuide();
                errorView.setVisibility(VISIBLE);
            }

            // Stale responses return before any Loaded flag is set. A tab left before its response
            // arrives therefore stays unloaded and is requested again on its next selection.
            @Override
            public void onResponse(AudienceList response) {
                if (Utils.isActivityFinishing(getContext())) {
                    return;
                }
                if (!isCurrentSource()) {
                    return;
                }
                // bossGuideShown is recomputed before the boss branch below passes it to
                // updateBossGuide.
                if (SOURCE_BOSS_SEATS.equals(source)) {
                    bossGuideShown = audienceClickListener != null && !audienceClickListener.isBossGuideDisabled();
                }
                if (SOURCE_NOBLE.equals(source)) {
                    nobleLoaded = true;
                } else if (SOURCE_BOSS_SEATS.equals(source)) {
                    bossLoaded = true;
                } else {
                    defaultLoaded = true;
                }
                // Only the first noble page seeds the paging state. A response.more of 1 lets
                // loadNextPage run; any other value stops paging.
                if (SOURCE_NOBLE.equals(source) && nobleScrollListener != null && response != null) {
                    nobleScrollListener.scrollOffset = response.offset;
                    nobleScrollListener.hasMore = response.more;
                    nobleAdapter.hasMore = response.more == 1;
                }
                if (SOURCE_BOSS_SEATS.equals(source) && bossScrollListener != null && response != null) {
                    bossScrollListener.scrollOffset = response.offset;
                    bossScrollListener.hasMore = response.more;
                }
                // This reads currentSource where the other checks read source. The two are equal
                // at this point, because isCurrentSource returned true above.
                if (SOURCE_DEFAULT.equals(currentSource) && response != null) {
                    normalAdapter.setListCap(response.list_cap);
                }
                loadingView.setVisibility(INVISIBLE);
                // A null response and a null or empty list are handled the same way: the empty
                // view is shown, all lists are hidden, and the empty image and text are set by
                // source.
                final List<AuchorBean> users = response == null ? null : response.list;
                if (users == null || users.size() <= 0) {
                    emptyView.setVisibility(VISIBLE);
                    normalRecyclerView.setVisibility(INVISIBLE);
                    nobleRecyclerView.setVisibility(INVISIBLE);
                    bossRecyclerView.setVisibility(INVISIBLE);
                    refreshBossGuide();
                    updateEmptyImage();
                } else {
                    emptyView.setVisibility(INVISIBLE);
                    List<AuchorBean> audience = response.list;
                    // The owner bean holds only the anchor's uid. The loop below removes rows that
                    // AuchorBean.equals matches against it.
                    AuchorBean owner = new AuchorBean();
                    owner.uid = finalUserId;
                    // 房间模式主播不显示自己
                    if (proomMode && proomAnchor) {
                        Iterator<AuchorBean> iterator = audience.iterator();
                        while (iterator.hasNext()) {
                            AuchorBean audienceInfoBase = iterator.next();
                            if (audienceInfoBase != null && audienceInfoBase.equals(owner)) {
                                iterator.remove();
                            }
                        }
                    }
                    // If dropping the anchor leaves no rows, the same empty handling runs and no
                    // adapter is updated.
                    if (audience.isEmpty()) {
                        emptyView.setVisibility(VISIBLE);
                        normalRecyclerView.setVisibility(INVISIBLE);
                        nobleRecyclerView.setVisibility(INVISIBLE);
                        bossRecyclerView.setVisibility(INVISIBLE);
                        refreshBossGuide();
                        updateEmptyImage();
                        return;
                    }
                    // Each branch shows its own list, scrolls to the top and replaces the
                    // adapter's data. Only the default adapter also gets a ClubItem, built from
                    // response.club, or null when the response has none.
                    if (SOURCE_DEFAULT.equals(source)) {
                        normalRecyclerView.setVisibility(VISIBLE);
                        nobleRecyclerView.setVisibility(INVISIBLE);
                        bossRecyclerView.setVisibility(INVISIBLE);
                        updateBossGuide(false);
                        normalLayoutManager.scrollToPosition(0);
                        ClubItem clubItem = response.club != null ? new ClubItem(response.club) : null;
                        normalAdapter.setData(clubItem, audience);
                    } else if (SOURCE_BOSS_SEATS.equals(source)) {
                        normalRecyclerView.setVisibility(INVISIBLE);
                        nobleRecyclerView.setVisibility(INVISIBLE);
                        bossRecyclerView.setVisibility(VISIBLE);
                        updateBossGuide(bossGuideShown);
                        bossLayoutManager.scrollToPosition(0);
                        bossAdapter.setData(audience);
                    } else {
                        normalRecyclerView.setVisibility(INVISIBLE);
                        nobleRecyclerView.setVisibility(VISIBLE);
                        bossRecyclerView.setVisibility(INVISIBLE);
                        updateBossGuide(false);
                        nobleLayoutManager.scrollToPosition(0);
                        // The noble adapter also receives the requesting field and the source
                        // string along with the rows.
                        nobleAdapter.setData(audience, requesting, source);
                    }
                }
            }

            // An empty or null source never matches. For example, a response with source
            // "noble_online" after the user has switched to "boss_seats" returns false, and the
            // callback stops.
            boolean isCurrentSource() {
                return !TextUtils.isEmpty(source) && source.equals(currentSource);
            }

            // The same drawable is used for all three sources; only the empty text differs by
            // source.
            void updateEmptyImage() {
                if (SOURCE_NOBLE.equals(source)) {
                    emptyImage.setImageResource(com.ixvavan.kuaiya.R.drawable.b1n);
                    emptyText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.b0c));
                } else if (SOURCE_BOSS_SEATS.equals(source)) {
                    emptyImage.setImageResource(com.ixvavan.kuaiya.R.drawable.b1n);
                    emptyText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.b0b));
                } else {
                    emptyImage.setImageResource(com.ixvavan.kuaiya.R.drawable.b1n);
                    emptyText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.b0d));
                }
            }
        };
        // Every first-page request sends room_id and userid. Only the noble request adds paging
        // parameters: offset 0 and num 20.
        HttpRequest req;
        Map<String, String> params = new HashMap<String, String>();
        params.put("room_id", this.liveId);
        String userid;
        // userid is anchorId when popularityExist is true; otherwise it is the logged-in uid if a
        // token exists, or else YoukeHelper's guest uid. For example, a viewer without a token on
        // a tab whose popularityExist is false sends the guest uid.
        if (popularityExist) {
            userid = anchorId;
        } else if (UserUtilsLite.hasToken()) {
            userid = UserUtilsLite.getUid();
        } else {
            userid = YoukeHelper.getGuestUid();
        }
        params.put("userid", userid);
        if (SOURCE_NOBLE.equals(source)) {
            req = new ModelRequest(HttpConstant.Other.NOBLE_ONLINE_LIST, requestListener);
            params.put("offset", String.valueOf(0));
            params.put("num", String.valueOf(20));
        } else if (SOURCE_BOSS_SEATS.equals(source)) {
            req = new ModelRequest(HttpConstant.BossClub.BOSS_SEATS_LIST, requestListener);
        } else {
            req = new ModelRequest(HttpConstant.Other.AUDIENCE_LIST, requestListener);
        }
        req.setGetParameter(params);
        HttpClient.addRequest(req);
    }


    /**
     * Stores the position and offset for the getters, then scrolls only the default list's layout
     * manager.
     */
    public void scrollToPositionWithOffset(int position, int offset) {
        LivingLog.logInfo("LiveAudienceView", "scrollToPositionWithOffset:position:" + position + "offset:" + offset);
        savedPosition = position;
        savedOffset = offset;
        normalLayoutManager.scrollToPositionWithOffset(position, offset);
    }

    /**
     * The same listener goes to all three adapters and is kept for the guide checks and the guide
     * callback. bossGuideView is dereferenced without a null check, so this needs initView to have
     * run.
     */
    public void setAudienceClickListener(LiveAudienceAdapter.OnAudienceClickListener audienceClickListener) {
        normalAdapter.setOnAudienceClickListener(audienceClickListener);
        nobleAdapter.setOnAudienceClickListener(audienceClickListener);
        bossAdapter.setOnAudienceClickListener(audienceClickListener);
        this.audienceClickListener = audienceClickListener;
        bossGuideView.setCallback(bossGuideCallback);
    }

    /**
     * Both counts are formatted by ListUtilsKt.formatCount. The null checks make this call a no-op
     * for any view not yet looked up.
     */
    public void updateCountViews(long topCount, long bottomCount) {
        if (bottomCountView != null) {
            bottomCountView.setText(ListUtilsKt.formatCount(bottomCount));
        }
        if (topCountView != null) {
            topCountView.setText(ListUtilsKt.formatCount(topCount));
        }
    }

    /**
     * Releases the current web session if one was built; webContainer and the sonicWebView field
     * are left as they are.
     */
    public void onDestroyView() {
        if (sonicWebView != null) {
            sonicWebView.onDestroy();
        }
    }

    /**
     * Pages the noble list. scrollOffset and hasMore come first from the first-page response, then
     * from each later page.
     */
    private class LiveAudienceScrollListener extends RecyclerView.OnScrollListener {
        private int lastVisiblePosition;
        private int scrollOffset;
        private int hasMore;

        /**
         * Returns unless hasMore is exactly 1. Otherwise it requests 20 rows starting at
         * scrollOffset, using the same NOBLE_ONLINE_LIST endpoint as the first page.
         */
        private void loadNextPage() {
            if (hasMore != 1) {
                return;
            }
            ModelRequestListener<AudienceList> requestListener = new ModelRequestListener<AudienceList>() {

                @Override
                public void onAsyncResponse(AudienceList response) {

                }

                @Override
                public void onFailure(HttpError error, int errno, String msg, AudienceList response) {
                    if (Utils.isActivityFinishing(getContext())) {
                        return;
                    }
                }

                // A page is applied only while the noble tab is current. Its offset and more
                // replace the listener's values before the rows are handled.
                @Override
                public void onResponse(AudienceList response) {
                    if (Utils.isActivityFinishing(getContext())) {
                        return;
                    }
                    if (SOURCE_NOBLE.equals(currentSource) && response != null) {
                        // The null checks in this block are redundant because the enclosing
                        // condition already requires a non-null response. An empty page shows the
                        // empty view only when the list holds no rows yet.
                        nobleScrollListener.scrollOffset = response == null ? 0 : response.offset;
                        nobleScrollListener.hasMore = response == null ? 0 : response.more;
                        loadingView.setVisibility(INVISIBLE);
                        final List<AuchorBean> users = response == null ? null : response.list;
                        if ((users == null || users.size() <= 0) && nobleAdapter.getAudienceCount() <= 0) {
                            emptyView.setVisibility(VISIBLE);
                            normalRecyclerView.setVisibility(INVISIBLE);
                            nobleRecyclerView.setVisibility(INVISIBLE);
                            updateEmptyImage();
                        } else {
                            emptyView.setVisibility(INVISIBLE);
                            normalRecyclerView.setVisibility(INVISIBLE);
                            nobleRecyclerView.setVisibility(VISIBLE);
                            normalLayoutManager.scrollToPositionWithOffset(0, 0);
                            List<AuchorBean> audience = response.list;
                            if (Utils.isEmpty(audience)) {
                                return;
                            }
                            // hasMore here is this listener's own field, which already holds the
                            // more value copied from this page, and addData appends rather than
                            // replaces.
                            nobleAdapter.addData(audience, hasMore);
                        }
                    }
                }

                void updateEmptyImage() {
                    if (SOURCE_NOBLE.equals(currentSource)) {
                        emptyImage.setImageResource(com.ixvavan.kuaiya.R.drawable.b1n);
                        emptyText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.b0c));
                    }

                }
            };
            HttpRequest req = new ModelRequest(HttpConstant.Other.NOBLE_ONLINE_LIST, requestListener);
            Map<String, String> params = new HashMap<String, String>();
            params.put("room_id", liveId);
            // Paging uses the same uid as the first request: the logged-in uid, or the guest uid
            // if the user has no token.
            String userid = TextUtils.equals(anchorId, UserUtilsLite.getUid()) ? anchorId : (UserUtilsLite.hasToken() ? UserUtilsLite.getUid() : YoukeHelper.getGuestUid());
            params.put("userid", userid);
            params.put("offset", String.valueOf(this.scrollOffset));
            params.put("num", String.valueOf(20));
            req.setGetParameter(params);
            HttpClient.addRequest(req);
        }


        /**
         * Acts only on the noble tab. Paging starts when the last visible position equals the
         * adapter's audience count. For example, with 20 rows loaded, a last visible position of
         * 20 calls loadNextPage, and 19 does nothing.
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (!SOURCE_NOBLE.equals(currentSource)) {
                return;
            }
            LivingLog.logDebug("LiveAudicneScrollListener", " previous position:" + lastVisiblePosition);
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) lm;
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                if (linearLayoutManager.findLastVisibleItemPosition() == nobleAdapter.getAudienceCount()) {
                    loadNextPage();
                }
            }
        }
    }

    /**
     * On the default tab, this only records the last visible position for the debug log; it never
     * requests more rows.
     */
    private class PeopleOnlineScrollListener extends RecyclerView.OnScrollListener {
        private int lastVisiblePosition;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (!SOURCE_DEFAULT.equals(currentSource)) {
                return;
            }
            LivingLog.logDebug("PeopleOnlineScrollListener", " previous position:" + lastVisiblePosition);
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) lm;
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }

    /**
     * On the boss tab, this only records the last visible position for the debug log. scrollOffset
     * and hasMore hold the offset and more values from the first boss response.
     */
    private class BossSeatsScrollListener extends RecyclerView.OnScrollListener {
        private int lastVisiblePosition;
        public int scrollOffset;
        public int hasMore;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (!SOURCE_BOSS_SEATS.equals(currentSource)) {
                return;
            }
            LivingLog.logDebug("BossSeatsScrollListener", " previous position:" + lastVisiblePosition);
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) lm;
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

    }

    /**
     * 设置房间模式
     *
     * @param mode     是否房间模式
     * @param isAnchor 是否主播
     */
    public void setProomMode(boolean mode, boolean isAnchor) {
        // The adapters are updated only if they exist. bossRecyclerView and bossTab, however, are
        // used without a null check, so this needs initView to have run.
        LivingLog.logInfo("LiveAudienceView", String.format("setProomMode : %b,isAnchor:%b", mode, isAnchor));
        proomMode = mode;
        proomAnchor = isAnchor;
        if (normalAdapter != null) {
            normalAdapter.setProomMode(mode);
        }
        if (nobleAdapter != null) {
            nobleAdapter.setProomMode(mode);
        }
        // 仅在房间模式下展示老板位
        if (mode && !ProomStateGetter.getInstance().isBossSeatsHidden()) {
            bossRecyclerView.setVisibility(VISIBLE);
            bossTab.setVisibility(VISIBLE);
        } else {
            bossRecyclerView.setVisibility(GONE);
            bossTab.setVisibility(GONE);
            updateBossGuide(false);
        }
    }

    /**
     * Returns 0 until scrollToPositionWithOffset is first called.
     */
    public int getSavedOffset() {
        return savedOffset;
    }

    public int getSavedPosition() {
        return savedPosition;
    }
}
