/*
 * Shows one user's profile page: a pull-to-refresh header with a square cover, avatar, photo-wall
 * banner and follow, message, chat and shop buttons above a sticky tab strip and a view pager of
 * fragments. The static launchers pick either this screen or FlutterPersonalActivity from a
 * preference, and onCreate repeats that check. On create, the page reads the uid from the intent,
 * builds the views and asks PersonalHeaderDataLoader for the header; the loader's callback binds
 * the header, the banner and the shop info, and switches between loading, error, content and
 * anonymous states. EventBus events about follows, notices and profile changes then patch the
 * header or reload it. The isLoading flag keeps at most one header request running at a time.
 */
package com.bralefen.profile.ta;


import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rallavel.lib.asocial.wxapi.WXMiniProgram;
import com.astuetz.PagerSlidingTabStripEx;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseFragment;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.bean.feed.ImageFeed;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.deeplink.BaseDeepLinkManager;
import com.bralefen.detail.refactor.DataSupport;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.ReportDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.main.feed.photobrowse.PhotoBrowseDialog;
import com.bralefen.main.feed.photobrowse.model.PhotoBrowseInfo;
import com.bralefen.main.feed.photobrowse.view.PhotoBrowseView;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.NetWorkBean;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.personal.PersonalMorePopupMenu;
import com.bralefen.profile.ViewPagerViewCatch;
import com.bralefen.profile.loader.PersonalHeaderDataLoader;
import com.bralefen.profile.me.MeDynamicFragment;
import com.bralefen.profile.me.MeFragmentListener;
import com.bralefen.profile.me.PersonalHeaderInfoView;
import com.bralefen.profile.views.NoScrollViewPager;
import com.bralefen.profile.views.PersonalHeaderView;
import com.bralefen.profile.views.PersonalInfoViewListenerImpl;
import com.bralefen.profile.views.StickyNavLayout;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.share.PersonalShareMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.LowMemoryBitmapUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.PersonalBannerView;
import com.bralefen.knightgroup.view.UserLevelView;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.views.listview.header.RefreshHeaderMum4CustomSwipeLayout;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.detail.WatchesListActivity;
import com.ixvavan.kuaiya.me.ActivityPhotoSourceChoose;
import com.bralefen.newimchat.main.ImChatActivity;
import com.bralefen.newimchat.newsyahello.SayHelloDialogManager;
import com.bralefen.tagging.bean.ChangeMakingsTag;
import com.lidroid.xutils.BaseBean;
import com.brabefen.swiperefresh.CustomSwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that holds the profile header and its pager, and also acts as the click handler for the
 * message, follow, chat and shop buttons in the bottom bar.
 */
public class PersonalActivity extends BaseFragmentActivity implements NetWorkBean.NetWorkObserver, ViewPagerViewCatch, View.OnClickListener {

    /**
     * Opens the profile for uid in a new task. When the Flutter page preference is on, the uid
     * goes under the extra "uid"; otherwise it goes under "userid", which is the key onCreate
     * reads. The "visitor_mypage" event is recorded only on the native branch.
     */
    public static void launch(Context context, String uid, String from, int flag) {
        if (PreferenceManager.isFlutterPersonalPageEnabled()) {
            Intent intent = new Intent(context, FlutterPersonalActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("uid", uid);
            intent.putExtra("from", from);
            intent.putExtra("flag", flag);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, PersonalActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("userid", uid);
            intent.putExtra("from", from);
            intent.putExtra("flag", flag);
            context.startActivity(intent);

            EventAgentWrapper.onEvent(context, "visitor_mypage");
        }
    }

    /**
     * Alias of launch with the same arguments and behaviour.
     */
    public static void start(Context context, String uid, String from, int flag) {
        launch(context, uid, from, flag);
    }

    /**
     * Same choice between the two screens as launch, but waits for a result. The context must be
     * an Activity, since it is cast before startActivityForResult, and a plain Context would throw
     * ClassCastException. The Flutter branch also marks the intent with isActivityForResult.
     */
    public static void launchForResult(Context context, String uid, int requestCode) {
        if (PreferenceManager.isFlutterPersonalPageEnabled()) {
            Intent intent = new Intent(context, FlutterPersonalActivity.class);
            intent.putExtra("uid", uid);
            intent.putExtra("isActivityForResult", true);
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            Intent intent = new Intent(context, PersonalActivity.class);
            intent.putExtra("userid", uid);
            ((Activity) context).startActivityForResult(intent, requestCode);

            EventAgentWrapper.onEvent(context, "visitor_mypage");
        }
    }

    /**
     * 当前页面是否由应用跳转产生的
     */
    private boolean isDeepLinkEntry = false;
    /**
     * Raw "from" extra, kept for the entry statistics and for the deep-link check in onCreate.
     */
    private String fromSource;
    /**
     * Loading, error, anonymous-state and content views; showLoading, showError, showContent and
     * showMysteryState each make exactly one of these four visible.
     */
    protected ViewLoading loadingView;
    protected ViewError errorView;
    private View stateView;
    private View contentLayout;
    private CustomDialogNew blockDialog;

    /**
     * Fetches the header for pageUid and reports back through headerDataListener; created in
     * initData.
     */
    private PersonalHeaderDataLoader headerLoader;
    private ViewPager viewPager;
    /**
     * 顶部标签栏
     */
    private PagerSlidingTabStripEx tabStrip;
    /**
     * 页面切换适配器
     */
    private PersonalPagerAdapter pagerAdapter;

    /**
     * Square avatar image in the header, faded out as the header collapses (alpha 1 - progress).
     */
    private SimpleDraweeView headerAvatar;
    /**
     * Square cover image whose height is set to the screen width. It is scaled while the page is
     * pulled down and shows either the first wall image or avatarUrl.
     */
    private SimpleDraweeView coverImage;
    /**
     * Small avatar in the top bar. It starts fully transparent and its alpha follows the sticky
     * scroll progress, so it appears as the header collapses.
     */
    private SimpleDraweeView avatarView;

    private RelativeLayout coverLayout;

    private PersonalHeaderInfoView headerInfoView;
    private CustomSwipeRefreshLayout refreshLayout;
    private StickyNavLayout stickyNavLayout;
    private PersonalTopBarView topBarView;
    private ViewGroup chatContainer;

    private PersonalBannerView bannerView;

    /**
     * Screen width in pixels. It sizes the square cover views and is the divisor in the pull-down
     * zoom formula.
     */
    private int screenWidth;

    /**
     * Uid of the profile being shown, taken from the "userid" extra.
     */
    private String pageUid;
    /**
     * Latest header data, or null before the first successful load and after reloadOnResume. Most
     * click paths return early while it is null.
     */
    private AuchorBean authorBean;
    /**
     * Last network state received on the event bus, returned by getNetWorkBean.
     */
    private NetWorkBean netWorkBean;

    private FrescoImageLoader imageLoader;
    /**
     * URL drawn into the top-bar avatar and used as the cover fallback. It starts empty, is set
     * from the first wall image in bindBanner, and then follows the selected banner card.
     */
    private String avatarUrl = "";
    /**
     * True while a header request is running. requestHeaderData sets it, and both loader callbacks
     * clear it unless the activity is finishing.
     */
    private boolean isLoading = false;
    /**
     * Whether pageUid is the logged-in user, computed in initPage and again in refreshPage. It
     * switches the top-bar button between share and more, and hides the action bar for one's own
     * page.
     */
    boolean isSelf = false;

    private DataSupport dataSupport = new DataSupport();
    private ViewGroup followContainer;
    private TextView followText;
    private ViewGroup messageContainer;
    private ViewGroup shopButton;
    private PersonalHeaderViewListenerImpl headerViewListener;

    /**
     * Set by the top bar before it opens the profile editor, so the page reloads once on return.
     */
    public boolean fromEditProfile = false;
    /**
     * Shop link from the shop info request. openMiniProgram refuses to run while it is null or
     * empty.
     */
    private String shopUrl;
    /**
     * Last collapse progress of the sticky header, from 0 when fully expanded to 1 when fully
     * collapsed. It is reapplied to the top bar when header data arrives.
     */
    private float stickyProgress = 0;
    /**
     * The "flag" extra, default 0, passed to the dynamic fragment as its "flag" argument.
     */
    private int entryFlag = 0;
    /**
     * Photo-wall URLs from the last header load. A non-empty list is what allows the banner to
     * reappear when the pull-down offset returns to zero.
     */
    private List<String> wallImages;

    private PersonalWorksFragment worksFragment;
    private PersonalProfileFragment profileFragment;
    private MeDynamicFragment dynamicFragment;

    /**
     * Top-bar right button: on one's own page it opens the share menu, on someone else's page it
     * opens the more popup.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.e04) {
                if (isSelf) {
                    showShareMenu();
                } else {
                    showMoreMenu(v);
                }
            }
        }
    };

    /**
     * Tapping the tab already shown scrolls that fragment back to its top. Tapping another tab
     * while the header is not fully collapsed (progress below 1) scrolls the target fragment to
     * its top before switching, so it lines up with the partly expanded header.
     */
    private PagerSlidingTabStripEx.OnPagerTabClickListener tabClickListener = new PagerSlidingTabStripEx.OnPagerTabClickListener() {
        @Override
        public void onTabClick(int index) {
            if (index == viewPager.getCurrentItem()) {
                // instantiateItem returns the adapter's fragment for that index and creates it if
                // needed, so the cast works for any index the adapter holds.
                Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, index);
                if (fragment instanceof MeFragmentListener) {
                    ((MeFragmentListener) fragment).scrollToTop();
                }
            } else {
                if (stickyNavLayout.getScrollProgress() < 1.0f) {
                    Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, index);
                    if (fragment instanceof MeFragmentListener) {
                        ((MeFragmentListener) fragment).scrollToTop();
                    }
                }
                viewPager.setCurrentItem(index);
            }
        }
    };

    /**
     * Fragment shown in the pager, or null when called before initViews has created the adapter
     * and pager.
     */
    @Override
    public Fragment getCurrentFragment() {
        if (pagerAdapter != null && viewPager != null) {
            return pagerAdapter.getFragment(viewPager.getCurrentItem());
        }
        return null;
    }

    /**
     * Reacts to the pull-down offset of the refresh layout; negative offsets are ignored. The
     * banner is hidden while the page is pulled and shown again at zero only if there are wall
     * images. The cover zooms in proportion to the pull.
     */
    private CustomSwipeRefreshLayout.OnTargetOffsetTopChangeListener offsetChangeListener = new CustomSwipeRefreshLayout.OnTargetOffsetTopChangeListener() {
        @Override
        public void onTargetOffsetTopChanged(int currentTargetOffsetTop) {
            if (currentTargetOffsetTop >= 0) {
                if (currentTargetOffsetTop > 0) {
                    bannerView.setVisibility(View.GONE);
                } else if (wallImages != null && wallImages.size() > 0) {
                    bannerView.setVisibility(View.VISIBLE);
                }
                // currentTargetOffsetTop * 2 is integer math and is then divided as a float. For
                // example, an offset of 108 on a 1080-pixel screen gives 1 + 216 / 1080 = 1.2.
                float scale = 1f + (currentTargetOffsetTop * 2 / (screenWidth + 0.0f));
                coverImage.setScaleX(scale);
                coverImage.setScaleY(scale);
                coverImage.requestLayout();

                Log.d("PersonalActivity", "currentTargetOffsetTop====" + currentTargetOffsetTop);
            }
        }
    };

    /**
     * Pulling to refresh reloads the header and every tab.
     */
    private CustomSwipeRefreshLayout.OnRefreshListener refreshListener = new CustomSwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshPage();
        }
    };

    /**
     * Ties the sticky header's collapse state to the top bar, the refresh layout and the tab
     * fragments.
     */
    private StickyNavLayout.onStickStateChangeListener stickStateListener = new StickyNavLayout.onStickStateChangeListener() {

        @Override
        public void onStickStateChanged(boolean isSticky) {
            // Forwards the stick state to the fragment currently shown, if it implements
            // MeFragmentListener.
            Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            if (fragment instanceof MeFragmentListener) {
                ((MeFragmentListener) fragment).onStickStateChanged(isSticky);
            }
        }

        // value is the collapse progress. The top-bar avatar fades in with it and the header
        // avatar fades out as 1 - value; for example, at 0.25 the top-bar avatar is at 0.25 alpha
        // and the header avatar at 0.75.
        @Override
        public void onScrollChanged(float value) {
            stickyProgress = value;
            if (topBarView != null) {
                topBarView.setScrollAlpha(value);
                if (imageLoader == null) {
                    imageLoader = FrescoImageLoader.getInstance();
                }
                // Redraws the top-bar avatar from avatarUrl on every scroll step, because
                // avatarUrl can change when the banner selection changes.
                imageLoader.displayImage(avatarView, avatarUrl, "user_avatar");
                avatarView.setAlpha(value);
            }
            headerAvatar.setAlpha(1 - value);
            // Pull-to-refresh is allowed only when the header is fully expanded (exactly 0). Any
            // collapse removes both the enabled state and the listener, so a drag inside the
            // collapsed page cannot start a refresh.
            if (value == 0) {
                refreshLayout.setEnabled(true);
                refreshLayout.setOnRefreshListener(refreshListener);
            } else {
                refreshLayout.setEnabled(false);
                refreshLayout.setOnRefreshListener((CustomSwipeRefreshLayout.OnRefreshListener) null);

            }
            // The dynamic fragment is told it is collapsed only while it is the first page and
            // progress is above 0.1. The refresh toggles below apply to both fragments whatever
            // page is shown: progress above 0.1 disables their own refresh, and 0.1 or less
            // enables it.
            if (viewPager.getCurrentItem() == 0 && dynamicFragment != null) {
                if (value > 0.1f) {
                    dynamicFragment.setTopCollapsed(true);
                } else {
                    dynamicFragment.setTopCollapsed(false);
                }
            }
            if (dynamicFragment != null) {
                if (value > 0.1f) {
                    dynamicFragment.setRefreshEnabled(false);
                } else {
                    dynamicFragment.setRefreshEnabled(true);
                }
            }
            if (worksFragment != null) {
                if (value > 0.1f) {
                    worksFragment.setRefreshEnabled(false);
                } else {
                    worksFragment.setRefreshEnabled(true);
                }
            }
        }
    };

    /**
     * Pager scroll handling; the scrolled and selected callbacks only log.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            LivingLog.debug("devuser", "onPageScrollStateChanged-state=" + state);
            if (refreshLayout != null) {
                // The outer refresh layout is enabled only when the pager is idle and the header
                // is fully expanded, so a horizontal swipe can't trigger a vertical refresh.
                refreshLayout.setEnabled((state == ViewPager.SCROLL_STATE_IDLE && stickyNavLayout.getScrollProgress() == 0.0f));
            }
            // After a swipe settles with the header not fully collapsed, the new page is scrolled
            // to its top to match the header.
            if (state == ViewPager.SCROLL_STATE_IDLE && stickyNavLayout.getScrollProgress() < 1.0f) {
                Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                if (fragment instanceof MeFragmentListener) {
                    ((MeFragmentListener) fragment).scrollToTop();
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0,
                                   float arg1, int arg2) {
            super.onPageScrolled(arg0, arg1, arg2);
            LivingLog.debug("devuser", "onPageScrolled-position=" + arg0);

        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            LivingLog.debug("devuser", "onPageSelected-position=" + position);

        }
    };

    /**
     * Must run after initViews, because showLoading touches the state views. It creates the loader
     * for pageUid and starts the first header request.
     */
    private void initData() {
        headerLoader = new PersonalHeaderDataLoader(pageUid, headerDataListener);
        showLoading();
        requestHeaderData();
    }

    /**
     * Receives the header load result. Both callbacks do nothing once the activity is finishing.
     */
    private PersonalHeaderDataLoader.LoadPersonalHeaderDataListener headerDataListener = new PersonalHeaderDataLoader.LoadPersonalHeaderDataListener() {
        @Override
        public void onHeaderLoaded(AuchorBean bean) {
            if (isFinishing()) {
                return;
            }
            isLoading = false;
            // A null bean skips all binding but still stops the refresh and shows the content.
            if (bean != null) {
                authorBean = bean;
                // Anonymous profiles switch to the mystery state and return before showContent, so
                // that state stays visible.
                if (bean.show_mystery_online) {
                    bindMysteryInfo(bean);
                    return;
                }
                if (topBarView != null) {
                    topBarView.bindAnchor(authorBean);
                    topBarView.setScrollAlpha(stickyProgress);
                    topBarView.setInfoHidden(false);
                }
                if (headerInfoView != null) {
                    headerInfoView.bindAuthor(bean);
                }
                // The follow button's selected state and label mirror bean.followed; the follow
                // event handler updates them the same way later.
                followText.setSelected(bean.followed);
                if (bean.followed) {
                    followText.setText(R.string.a5x);
                } else {
                    followText.setText(R.string.a5t);
                }

                // The header's height may change after binding new data, so the sticky layout
                // re-measures its collapse range.
                if (stickyNavLayout != null) {
                    stickyNavLayout.requestRemeasure();
                }
                //界面成功获取了用户信息之后，请求背景图
                String avatar_l = authorBean.avatar_l;
                if (imageLoader == null) {
                    imageLoader = FrescoImageLoader.getInstance();
                }
                imageLoader.loadImage(headerAvatar, avatar_l, "user_avatar");

                // Each wall image becomes a CardInfo for the banner. With no wall images the
                // banner is hidden and the cover falls back to avatarUrl.
                wallImages = authorBean.wall;
                ArrayList<CardInfo> infos = new ArrayList<CardInfo>();
                if (wallImages != null && wallImages.size() > 0) {
                    for (int i = 0; i < wallImages.size(); i++) {
                        CardInfo info = new CardInfo();
                        info.image = wallImages.get(i);
                        infos.add(info);
                    }
                    bindBanner(infos, wallImages);

                } else {
                    bannerView.setVisibility(View.GONE);
                    if (imageLoader == null) {
                        imageLoader = FrescoImageLoader.getInstance();
                    }
                    imageLoader.loadImage(coverImage, avatarUrl, "user_avatar");
                }

                // The works count comes as text. NumberUtils.parseInt falls back to 0, and the tab
                // title count is updated only when the count is above 0.
                int count = NumberUtils.parseInt(bean.works, 0);
                if (count > 0) {
                    pagerAdapter.setTitleCount(count);
                    tabStrip.notifyDataSetChanged();
                }
                // Shop info is requested after every successful header bind, keyed by the author's
                // uid.
                loadShopInfo(authorBean.getUid());
            }
            stopRefreshing();
            showContent();
        }


        // The error view replaces the page only when nothing has been shown yet; with data already
        // loaded, a failed refresh just stops the spinner.
        @Override
        public void onHeaderLoadFailed() {
            if (isFinishing()) {
                return;
            }
            isLoading = false;
            stopRefreshing();
            if (authorBean == null) {
                showError();
            }
        }
    };

    /**
     * Builds the pager pages. The works fragment is created and given the count listener, while
     * the returned list holds the dynamic fragment at index 0 and the profile fragment at index 1.
     * All pages receive pageUid, so pageUid must be set before this runs.
     */
    private ArrayList<BaseFragment> createFragments() {
        ArrayList<BaseFragment> result = new ArrayList<BaseFragment>();
        worksFragment = PersonalWorksFragment.newInstance(pageUid);
        worksFragment.setOnWorkCountChange(workCountListener);

        Bundle dynamicArguments = new Bundle();
        dynamicArguments.putString("uid", pageUid);
        // The dynamic page gets a 1dp top padding, a loading indicator on first show, and the
        // entry flag.
        dynamicArguments.putInt("padding_top", DisplayUtils.dp2px(1f));

        dynamicArguments.putBoolean("show_loading", true);
        dynamicArguments.putInt("flag", entryFlag);
        dynamicFragment = MeDynamicFragment.newInstance(dynamicArguments);
        Bundle profileArguments = new Bundle();
        profileArguments.putString("uid", pageUid);
        profileFragment = PersonalProfileFragment.newInstance(profileArguments);
        result.add(dynamicFragment);
        result.add(profileFragment);
        return result;
    }

    /**
     * When the works fragment reports a new count, the tab title and the tab strip are refreshed;
     * before the adapter exists the call is ignored.
     */
    private PersonalWorksFragment.OnWorkCountChange workCountListener = new PersonalWorksFragment.OnWorkCountChange() {
        @Override
        public void onCountChanged(int number) {
            if (pagerAdapter != null) {
                pagerAdapter.setTitleCount(number);
                tabStrip.notifyDataSetChanged();
            }
        }
    };

    /**
     * Finds and sets up all views. It depends on isSelf and pageUid being set first, as initPage
     * does, and must run before initData.
     */
    private void initViews() {
        stateView = findViewById(R.id.btc);
        contentLayout = findViewById(R.id.content_layout);

        loadingView = findViewById(R.id.bjl);
        loadingView.setBackgroundColor(Color.WHITE);
        errorView = findViewById(R.id.aav);
        initErrorView(errorView);
        topBarView = findViewById(R.id.c2s);
        topBarView.setSelfProfile(isSelf);
        topBarView.rightImage.setOnClickListener(clickListener);
        topBarView.setMoreIcon(R.drawable.ath);
        // The top bar starts opaque with its user info hidden; onHeaderLoaded shows the info and
        // resets the alpha to the real scroll progress.
        topBarView.setScrollAlpha(1f);
        topBarView.setInfoHidden(true);

        stickyNavLayout = findViewById(R.id.aun);
        stickyNavLayout.setOnStickStateChangeListener(stickStateListener);

        // Refresh layout with a custom header. It reports the pull offset for the cover zoom and
        // reloads the page on refresh.
        refreshLayout = findViewById(R.id.cvm);
        RefreshHeaderMum4CustomSwipeLayout refreshHeaderMum4 = new RefreshHeaderMum4CustomSwipeLayout(this);
        refreshLayout.setCustomHeadview(refreshHeaderMum4);
        refreshLayout.setKeepTopRefreshingHead(false);
        refreshLayout.setRefreshMode(2);
        refreshLayout.enableTopProgressBar(true);
        refreshLayout.setOnTargetOffsetTopChangeListener(offsetChangeListener);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(refreshListener);


        headerAvatar = findViewById(R.id.gl);
        headerAvatar.setVisibility(View.GONE);
        Resources resources = getResources();
        int headerSize = resources.getDimensionPixelSize(R.dimen.ym);
        int avatarSize = resources.getDimensionPixelSize(R.dimen.a4p);
        int textMaxWidth = resources.getDimensionPixelOffset(R.dimen.yk);
        // Screen width read from the application context's display metrics. The header avatar,
        // cover and cover container all become square with that side length.
        screenWidth = AppEnvLite.getContext().getResources().getDisplayMetrics().widthPixels;
        headerAvatar.getLayoutParams().height = screenWidth;
        coverImage = findViewById(R.id.gm);
        coverImage.getLayoutParams().height = screenWidth;
        coverLayout = findViewById(R.id.ar_);
        coverLayout.getLayoutParams().height = screenWidth;

        viewPager = (NoScrollViewPager) findViewById(R.id.aur);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // recreate fragments.
        viewPager.setOffscreenPageLimit(2);
        ArrayList<BaseFragment> pagerFragments = createFragments();
        pagerAdapter = new PersonalPagerAdapter(getSupportFragmentManager(), pagerFragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(2);

        tabStrip = findViewById(R.id.auo);
        tabStrip.setTabBackground(R.drawable.a8b);
        tabStrip.setShouldExpand(true);
        tabStrip.setOnPagerTabClickListener(tabClickListener);
        // setViewPager must come before setOnPageChangeListener so the strip, rather than the
        // pager, forwards page changes to pageChangeListener.
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(pageChangeListener);

        headerInfoView = findViewById(R.id.c2f);
        headerInfoView.setActionsVisible(!isSelf);
        headerInfoView.setDisplayFlags(-1073741825L);
        headerInfoView.setIsSelf(isSelf);
        headerViewListener = new PersonalHeaderViewListenerImpl();
        // On one's own page the avatar opens the photo picker with cropping under request code
        // 1001, which onActivityResult handles. On other pages it opens the large avatar view,
        // which reads authorBean and so needs the header loaded.
        headerInfoView.getAvatarView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelf) {
                    Intent intent = new Intent(PersonalActivity.this, ActivityPhotoSourceChoose.class);
                    intent.putExtra("crop", true);
                    startActivityForResult(intent, 1001);
                    PersonalActivity.this.overridePendingTransition(R.anim.af, R.anim.ai);
                } else {
                    Intent intent = new Intent(PersonalActivity.this, PersonalBigAvatarActivity.class);
                    intent.putExtra("imgUrl", authorBean.avatar_l);
                    startActivity(intent);
                }
            }
        });

        TextView nickName = findViewById(R.id.css);
        followText = (TextView) findViewById(R.id.apm);
        messageContainer = (ViewGroup) findViewById(R.id.cst);
        messageContainer.setOnClickListener(PersonalActivity.this);
        followContainer = (ViewGroup) findViewById(R.id.apn);
        followContainer.setOnClickListener(PersonalActivity.this);
        chatContainer = (ViewGroup) findViewById(R.id.ckr);
        chatContainer.setOnClickListener(PersonalActivity.this);
        shopButton = (ViewGroup) findViewById(R.id.ayl);
        shopButton.setOnClickListener(PersonalActivity.this);
        // On one's own page the action bar is hidden and the refresh layout's bottom margin is set
        // to 0, so the content reaches the bottom edge.
        if (isSelf) {
            findViewById(R.id.kc).setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = refreshLayout.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
            }
        }
        bannerView = (PersonalBannerView) findViewById(R.id.dy);

        avatarView = (SimpleDraweeView) findViewById(R.id.c2r);
        avatarView.setAlpha(0.0f);
    }

    /**
     * Recomputes isSelf, because the logged-in user may have changed since the page was built,
     * then reloads the header and all tabs.
     */
    private void refreshPage() {
        isSelf = TextUtils.equals(pageUid, UserUtilsLite.getUserId());
        if (topBarView != null) {
            topBarView.setSelfProfile(isSelf);
        }
        requestHeaderData();
        refreshFragments();
    }

    /**
     * Drops the call while a request is running. The flag is set only when a loader exists, so a
     * call before initData leaves it false.
     */
    private void requestHeaderData() {
        if (isLoading) {
            return;
        }
        if (headerLoader != null) {
            headerLoader.load();
            isLoading = true;
        }
    }

    /**
     * Clears authorBean so that a failed reload shows the error view rather than stale data, then
     * clears the preference that asked for this refresh.
     */
    private void reloadOnResume() {
        authorBean = null;
        showLoading();
        requestHeaderData();
        PreferenceManager.setNeedRefreshPersonal(false);
    }

    /**
     * 更新所有页签的内容
     */
    private void refreshFragments() {
        // Touches every page through instantiateItem, so pages not yet created are created and
        // then asked to refresh.
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, i);
            if (fragment instanceof MeFragmentListener) {
                ((MeFragmentListener) fragment).onRefresh();
            }
        }
    }

    /**
     * Ends the refresh animation only if one is running.
     */
    private void stopRefreshing() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }
    }

    private PersonalMorePopupMenu morePopupMenu;
    /**
     * Actions from the more popup shown for other users.
     */
    private PersonalMorePopupMenu.ButtonMoreListener moreButtonListener = new PersonalMorePopupMenu.ButtonMoreListener() {
        @Override
        public void onNoticeClick() {
            if (authorBean != null) {
                String notice = "N";
                if (authorBean.notice) {
                    notice = "N";
                } else {
                    notice = "Y";
                }
                UserHttpManager.getInstance().setLiveNotice(authorBean.uid, notice, null);
            }
        }

        // Records the block statistics and then defers to blockUser, which checks login again and
        // either unblocks or confirms.
        @Override
        public void onBlockClick() {
            if (!UserUtilsLite.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity(PersonalActivity.this);
            } else {
                EventAgentWrapper.onRecordAddBlacklist(PersonalActivity.this,
                        UserUtilsLite.getUserId(), pageUid);

                EventAgentWrapper.onEvent(PersonalActivity.this, "personal_ban_click");
                blockUser();

            }
        }

        @Override
        public void onReportClick() {
            showComplain();
            EventAgentWrapper.onEvent(PersonalActivity.this, "personal_accuse_click");
        }

        @Override
        public void onShareClick() {
            showShareMenu();
        }
    };


    /**
     * The popup is created once for pageUid and reused. Its follow and notice state is refreshed
     * from the last header data, when there is any, before each show.
     */
    private void showMoreMenu(View clickView) {
        if (morePopupMenu == null) {
            morePopupMenu = new PersonalMorePopupMenu(pageUid);
        }
        AuchorBean authorBean = this.authorBean;
        if (authorBean != null) {
            morePopupMenu.setState(authorBean.followed, authorBean.notice);
        }

        morePopupMenu.show(this, clickView, moreButtonListener);
        EventAgentWrapper.onEvent(PersonalActivity.this, "personal_more_click");
    }

    @Override
    public NetWorkBean getNetWorkBean() {
        return netWorkBean;
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for network state before the layout is set; onDestroy unregisters it.
        NetworkStateManager.getInstance().register((Object) this);
        setContentView(R.layout.activity_gerenye);

        // Exceptions while reading the intent are swallowed, and initPage still runs with whatever
        // fields were set.
        try {
            if (getIntent() != null) {
                String userid = getIntent().getStringExtra("userid");
                // With the Flutter page enabled, this screen forwards the uid and source to the
                // Flutter one and finishes itself.
                if (PreferenceManager.isFlutterPersonalPageEnabled()) {
                    Intent intent = new Intent(this, FlutterPersonalActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("uid", userid);
                    intent.putExtra("from", getIntent().getStringExtra("from"));
                    startActivity(intent);
                    finish();
                }
                if (getIntent().hasExtra("from")) {
                    fromSource = getIntent().getStringExtra("from");
                    // A deep-link source marks this entry so that Back can return to the home
                    // screen when no main screen exists.
                    if (BaseDeepLinkManager.isDeepLinkFrom(fromSource)) {
                        isDeepLinkEntry = true;
                    } else {
                        isDeepLinkEntry = false;
                    }
                }
                entryFlag = getIntent().getIntExtra("flag", 0);
                if (TextUtils.isEmpty(fromSource)) {
                    EventAgentWrapper.onEvent(this, "enter_personal_page");
                } else {
                    EventAgentWrapper.onEvent(this, "enter_personal_page", "from", fromSource);
                }
                // A missing or empty userid closes the page before any view is built.
                if (TextUtils.isEmpty(userid)) {
                    finish();
                    return;
                }
                pageUid = userid;
            }
        } catch (Exception e) {
        }
        initPage();

    }

    /**
     * isSelf must be known before initViews, which shapes the top bar and action bar from it.
     */
    private void initPage() {
        isSelf = TextUtils.equals(pageUid, UserUtilsLite.getUserId());
        initViews();
        initData();
    }

    /**
     * Handles the cropped image from the photo picker started with request code 1001. A missing
     * intent, empty path or missing file each shows the same failure toast and stops.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            String filePath;
            if (data == null) {
                LogManager.getInstance().writeLog("modify avator data is null");
                ToastUtils.showToast(this, StringUtils.getString(R.string.fa));
                return;
            }
            filePath = data.getStringExtra("file");
            if (TextUtils.isEmpty(filePath)) {
                LogManager.getInstance().writeLog("modify avator filePath is null");
                ToastUtils.showToast(this, StringUtils.getString(R.string.fa));
                return;
            }
            LogManager.getInstance().writeLog("modify avator filePath =" + filePath);
            File file = new File(filePath);
            if (!file.exists()) {
                LogManager.getInstance().writeLog("modify avator file is not exist");
                ToastUtils.showToast(this, StringUtils.getString(R.string.fa));
                return;
            }
            // The file is decoded at sample size 1 before its length is checked, so a zero-length
            // file that still decodes can be re-saved.
            Bitmap bitmap = LowMemoryBitmapUtils.decodeFile(filePath, 1);
            LogManager.getInstance().writeLog("modify avator file length = " + file.length());
            // A zero-length file is re-encoded from the decoded bitmap as JPEG at quality 100 into
            // a new temp path, and is uploaded only if that temp file ends up non-empty. Any other
            // file is uploaded as it is.
            if (file.length() == 0) {
                filePath = FileUtilsLite.createTempImagePath(BaseApplication.getContext());
                File tempFile = new File(filePath);
                if (BitmapUtilsLite.saveBitmapToFile(bitmap, tempFile, 100, false, Bitmap.CompressFormat.JPEG)) {
                    LivingLog.debug("devuser", "tempFile--length==" + tempFile.length());
                    LogManager.getInstance().writeLog("modify avator tempFile---length=" + tempFile.length());
                }
                if (tempFile.length() > 0) {
                    uploadAvatar(tempFile);
                    LogManager.getInstance().writeLog("modify avator tempFile---uploading");
                    LivingLog.debug("devuser", "tempFile--uploading");
                }
            } else {
                uploadAvatar(file);
            }

        }
    }

    @Override
    public void onBackPressed() {
        // A deep-link entry with no main screen behind it returns to home through the inherited
        // activity manager instead of closing into nothing; without the manager, normal Back runs.
        if (isDeepLinkEntry && BaseDeepLinkManager.isFromDeepLink() && !BaseDeepLinkManager.hasMainActivity()) {
            if (activityManager != null) {
                activityManager.backToHome();
                return;
            }
        }
        super.onBackPressed();

    }

    /**
     * Uploads the avatar file with the id "avatar". On success, the returned data string is parsed
     * as JSON, and a non-empty "url" becomes the local avatar and large avatar and is sent to the
     * profile update as {"avatar": url}.
     */
    private void uploadAvatar(File file) {
        if (file == null) {
            return;
        }
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onResponse(BaseBean baseBean) {
                if (baseBean != null) {
                    try {
                        JSONObject obj = new JSONObject(baseBean.data);
                        if (obj.has("url")) {
                            String url = obj.optString("url");
                            if (!TextUtils.isEmpty(url)) {
                                UserUtils.setAvatar(url);
                                UserUtils.setAvatarLarge(url);
                                LogManager.getInstance().writeLog("modify avator upload success");
                                JSONObject objInfo = new JSONObject();
                                objInfo.put("avatar", url);
                                UserNetHelper.modifyUserInfo(objInfo.toString(), null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogManager.getInstance().writeLog("modify avator json error- msg:" + e.getMessage());
                    }
                } else {
                    LogManager.getInstance().writeLog("modify avator bean is null");
                }
            }

            @Override
            public void onFailure(HttpError httpError, int httpCode, String msg, BaseBean response) {
                ToastUtils.showToast(PersonalActivity.this, StringUtils.getString(R.string.fa));
                LogManager.getInstance().writeLog("modify avator error" + httpCode + " - msg" + msg);
                WarningReportService.Companion.reportRequestError(HttpConstant.Other.UPLOAD_FILE, httpCode, msg);

            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

        };
        HttpRequest req = new ModelRequest<>(1, HttpConstant.Other.UPLOAD_FILE, listener);
        req.addPostParameter("uploadid", "avatar");
        req.addFiles(file.getAbsolutePath());

        HttpClient.addRequest(req);

    }

    protected void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        stateView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 显示错误提示界面
     */
    protected void showError() {
        loadingView.setVisibility(View.GONE);
        stateView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示加载界面
     */
    protected void showLoading() {
        contentLayout.setVisibility(View.GONE);
        stateView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示匿名状态
     */
    protected void showMysteryState() {
        contentLayout.setVisibility(View.GONE);
        stateView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }


    /**
     * Retry switches to the loading state and requests the header again; the isLoading guard still
     * applies.
     */
    protected void initErrorView(ViewError error) {
        error.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                requestHeaderData();
            }
        });
    }

    /**
     * Unregisters from network state, and from the event bus only when registered, since
     * unregistering an unregistered subscriber fails in EventBus.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetworkStateManager.getInstance().unregister(this);
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reloads when a preference asks for a personal page refresh or when the top bar opened the
     * profile editor. The field is reset first so the reload happens once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (PreferenceManager.needRefreshPersonal() || fromEditProfile) {
            fromEditProfile = false;
            reloadOnResume();
        }
    }

    /**
     * Applies user events to this page. Events are ignored until header data with a uid exists,
     * and while the activity is finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        if (isFinishing()) {
            return;
        }
        if (authorBean == null || authorBean.uid == null || bean == null) {
            return;
        }
        String currentUid = authorBean.uid;
        // Follow and unfollow results only apply when they concern this author. On success the
        // button, the header view and authorBean.followed are updated together, and only when
        // headerInfoView exists. On failure the server message is shown, or a generic one when it
        // is empty.
        switch (bean.type) {
            case 3: //关注
                if (!currentUid.equals(bean.mUserId)) {
                    break;
                }
                if (0 == bean.errno) { //关注成功
                    if (headerInfoView != null) {
                        followText.setSelected(true);
                        followText.setText(R.string.a5x);
                        headerInfoView.onFollowed();
                        authorBean.followed = true;
                        ToastUtils.showToastById(this, R.string.c89);
                    }
                } else {
                    if (TextUtils.isEmpty(bean.errmsg)) {
                        ToastUtils.showToastById(BaseApplication.getContext(), R.string.c8d);
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), bean.errmsg);
                    }
                }

                break;
            case 4: //取消关注
                if (!currentUid.equals(bean.mUserId)) {
                    break;
                }
                if (0 == bean.errno) { //取消关注成功
                    if (headerInfoView != null) {
                        followText.setSelected(false);
                        followText.setText(R.string.a5t);
                        headerInfoView.onUnfollowed();
                        authorBean.followed = false;
                        ToastUtils.showToastById(this, R.string.c88);
                    }
                } else {
                    if (TextUtils.isEmpty(bean.errmsg)) {
                        ToastUtils.showToastById(BaseApplication.getContext(), R.string.c8d);
                    } else {
                        ToastUtils.showToast(BaseApplication.getContext(), bean.errmsg);
                    }
                }

                break;
            case 1://更新全部信息
            case 15:
                // A full-info update rebuilds the page for pageUid, including re-checking whether
                // it is one's own page.
                if (headerLoader != null && !TextUtils.isEmpty(pageUid)) {
                    headerLoader.setUserId(pageUid);
                    refreshPage();
                }
                break;
            case 6:
                requestHeaderData();
                refreshFragments();
                break;
            case 28:
                // While the activity is paused this event is dropped entirely. On success the page
                // is refreshed; otherwise the server message or a fallback text is shown.
                if (paused) {
                    return;
                }
                if (bean.errno == 0) {
                    ToastUtils.showToast(PersonalActivity.this, StringUtils.getString(R.string.bm5));
                    refreshPage();
                } else if (TextUtils.isEmpty(bean.errmsg)) {
                    ToastUtils.showToast(PersonalActivity.this, StringUtils.getString(R.string.bm4));
                } else {
                    ToastUtils.showToast(PersonalActivity.this, bean.errmsg);
                }
                break;
            case 32:
                // Stores the notice state from the event ("Y" means on) whether or not the request
                // succeeded, then shows the result.
                if (authorBean != null) {
                    authorBean.notice = TextUtils.equals("Y", bean.notice);
                }
                if (bean.errno == 0) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bf0));
                } else {
                    ToastUtils.showToastById(BaseApplication.getContext(), R.string.c8d);
                }
                break;
            case 36:
                requestHeaderData();
                refreshFragments();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles blocking: an already blocked user is unblocked right away, while blocking first asks
     * for confirmation. Both require a login.
     */
    private void blockUser() {
        if (!UserUtilsLite.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(PersonalActivity.this);
            return;
        }
        if (BlackManager.getInstance().isBlocked(pageUid)) {
            BlackManager.getInstance().removeBlock(pageUid);
        } else {
            showBlockDialog();
        }
    }

    /**
     * Does nothing after destroy, and shows an error toast when offline. The dialog field is
     * cleared on dismiss, so each show after a dismissal builds a fresh dialog. Confirming adds
     * pageUid to the block list.
     */
    private void showBlockDialog() {
        if (destroyed) {
            return;
        }
        if (!HttpUtilsLite.isNetworkAvailable(PersonalActivity.this)) {
            ToastUtils.showToast(this, getString(R.string.bce));
            return;
        }
        if (blockDialog == null) {
            blockDialog = new CustomDialogNew(this);
            blockDialog.setContentText(StringUtils.getString(R.string.bm6));
            blockDialog.setTitleText(StringUtils.getString(R.string.bm9));
        }
        blockDialog.show();
        blockDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object object) {
                blockDialog = null;
            }

            @Override
            public void onClickCancel() {
            }

            @Override
            public void onCLickOk() {
                BlackManager.getInstance().addBlock(pageUid);
            }
        });
    }

    /**
     * Bottom-bar clicks; all of them are ignored until header data has loaded.
     */
    @Override
    public void onClick(View v) {
        if (authorBean == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.cst://私信
                headerViewListener.onMessageClick(authorBean, v);
                break;
            case R.id.apn://关注
                headerViewListener.onFollowClick(authorBean, v);
                break;
            case R.id.ckr://聊天
                headerViewListener.onSayHelloClick(authorBean, v);
                break;
            case R.id.ayl://商城
                // The shop requires a login. After the login check it runs the disclaimer check,
                // and the click event is logged with the author's uid.
                if (!UserUtilsLite.isLogin()) {
                    ActivityJumpUtils.jumpLoginActivity(PersonalActivity.this);
                    return;
                }
                checkShoppingExemption();
                EventAgentWrapper.onClickEvent(AppEnvLite.getContext(), "click_shop_button_homepage",
                        authorBean.getUid());
                break;
            default:
                break;
        }
    }

    PersonalShareMenu shareMenu;

    /**
     * Builds the share menu once for pageUid. Before header data arrives the label and image stay
     * empty, and the share info receives a null author.
     */
    private void showShareMenu() {
        if (shareMenu == null) {
            shareMenu = new PersonalShareMenu(this, pageUid);
        }
        String label = "";
        String imgUrl = "";
        if (authorBean != null) {
            label = authorBean.getVerifiedName();
            imgUrl = authorBean.avatar;
        }
        shareMenu.setShareMode(true, 3);
        shareMenu.setShareInfo(pageUid, UserUtils.formatProfileUrl(pageUid),
                PersonalShareMenu.SHARE_TITLE, PersonalShareMenu.SHARE_CONTENT,
                imgUrl, false, pageUid, label, "", authorBean);
        shareMenu.setStatInfo(pageUid, "personal_page", "profile");
        EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), "personal_page");
        shareMenu.show();

    }

    /**
     * Reporting requires a login; a new report dialog for pageUid is created each time.
     */
    private void showComplain() {
        if (!UserUtilsLite.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(PersonalActivity.this);
            return;
        }
        ReportDialog report = new ReportDialog(PersonalActivity.this, pageUid);
        report.show();
    }

    /**
     * The disclaimer is shown until the user accepts it once; after that the saved preference
     * opens the shop directly.
     */
    private void checkShoppingExemption() {
        if (PreferenceManagerLite.getBoolean("person_mokuai_shopping_exemption", false)) {
            openMiniProgram();
        } else {
            showDisclaimerDialog();
        }
    }

    /**
     * The disclaimer can be closed only by its confirm button: no cancel button, no outside touch
     * and no back key. Confirming logs the click, closes the dialog, opens the shop and saves the
     * preference, so this dialog is not shown again.
     */
    private void showDisclaimerDialog() {
        CustomDialogNew newDialog = new CustomDialogNew(this);
        newDialog.setTitleText("免责声明");
        newDialog.setContentText("小店中的商品由第三方提供哦，相关服务和责任将由第三方承担。商品都是主播为您亲自筛选的，快去看看吧！");
        newDialog.setCanceledOnTouchOutside(false);
        newDialog.setCancelVisible(false);
        newDialog.setBackCancelable(false);
        newDialog.confirmButton.setText("知道了");
        newDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgentWrapper.onClickEvent(AppEnvLite.getContext(),
                        "click_freeduty_accept_button_homepage",
                        authorBean.getUid());
                newDialog.dismiss();
                openMiniProgram();
                PreferenceManagerLite.setBoolean("person_mokuai_shopping_exemption", true);
            }
        });
        newDialog.show();
    }

    /**
     * Opens the author's shop as a mini program. It needs both the header data and a non-empty
     * shopUrl; otherwise it shows a network error toast.
     */
    public void openMiniProgram() {
        if (authorBean == null || shopUrl == null || shopUrl.equals("")) {
            ToastUtils.showToast(this, "网络连接错误，请稍后重试！");
            return;
        }
        String url = shopUrl;

        // Appends the opening tag and the viewer's uid. For example, a shopUrl ending in "?id=5"
        // with viewer 42 becomes "...?id=5&open_tag=hj&t_id=42", so shopUrl must already contain a
        // query string.
        url += "&open_tag=hj" + "&t_id=" + UserUtilsLite.getUserId();
        String miniProId;
        int miniProType;
        if (HttpConstant.isTestEnvironment) {
            miniProId = "<MINI_PROGRAM_ID_TEST>";
            miniProType = 2;
        } else {
            miniProId = "<MINI_PROGRAM_ID_RELEASE>";
            miniProType = 0;
        }

        // Without the app that hosts mini programs, a dialog with only a confirm button explains
        // that it is needed instead of launching.
        if (!WXMiniProgram.Companion.isWeChatInstalled()) {
            final CustomDialogNew warnDialog = new CustomDialogNew(this);
            warnDialog.setTitleText("跳转失败说明");
            warnDialog.setContentText("星河目前仅支持跳转微信小程序查询，对您造成的不便深感歉意，您可安装微信后点击重试。");
            warnDialog.setCancelVisible(false);
            warnDialog.confirmButton.setText("确定");
            warnDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warnDialog.dismiss();
                }
            });
            warnDialog.show();

        } else {
            String networkTYpe = HttpUtilsLite.getNetworkType(this);
            // A network type of "none" is treated as offline.
            if ("none".equals(networkTYpe)) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.b9i));
            } else {
                // Any program type other than 1 or 2 is sent as 0. The test branch gives 2 and the
                // release branch gives 0.
                int miniProgramType = miniProType;
                if (miniProgramType != 1 && miniProgramType != 2) {
                    miniProgramType = 0;
                }
                WXMiniProgram.Companion.launchMiniProgram(url, miniProId, miniProgramType);
            }
        }
    }

    /**
     * Fills the banner and sets the cover from the first card's image. With an empty or null list,
     * only the cover is reloaded from the current avatarUrl.
     */
    public void bindBanner(List<CardInfo> cards, List<String> wallImages) {
        if (cards != null && cards.size() != 0) {
            bannerView.setData(cards);
            if (imageLoader == null) {
                imageLoader = FrescoImageLoader.getInstance();
            }
            // A null image on the first card leaves avatarUrl unchanged, while the cover is then
            // loaded with an empty URL.
            if (cards.get(0).image != null) {
                avatarUrl = cards.get(0).image;
            }

            String avatar = "";
            if (cards.get(0).image != null) {
                avatar = cards.get(0).image;
            }
            imageLoader.loadImage(coverImage, avatar, "user_avatar");

            bannerView.setListener(new PersonalBannerView.Listener() {

                // Opens the photo browser at the tapped index. Every image gets the banner's
                // on-screen rectangle as its start bounds, and no preloaded bitmaps are supplied.
                @Override
                public void onItemClick(CardInfo card, int index) {
                    List<Rect> rect = new ArrayList<>();
                    int[] location = new int[2];
                    bannerView.getLocationOnScreen(location);
                    Rect startRect = new Rect();
                    startRect.set(location[0], location[1], location[0] + bannerView.getWidth(),
                            location[1] + bannerView.getHeight());
                    for (int i = 0; i < cards.size(); i++) {
                        rect.add(startRect);

                    }
                    PhotoBrowseInfo browseInfo = PhotoBrowseInfo.create(wallImages, rect, index);
                    ImageFeed feeds = new ImageFeed();
                    feeds.relateid = authorBean.userid;
                    PhotoBrowseDialog.create(PersonalActivity.this, null,
                            browseInfo, false, false, new PhotoBrowseView.LoadingBitmapCallback() {
                                @Override
                                public Bitmap loadBitmap(int index) {
                                    return null;
                                }
                            }).show();


                }

                @Override
                public void onSelectedChanged(CardInfo oldCardInfo, int position, CardInfo currentCardInfo, int flag) {
                    // The cover follows the image of the newly selected card. An empty image keeps the
                    // previous avatarUrl.
                    if (currentCardInfo != null && !TextUtils.isEmpty(currentCardInfo.image)) {
                        avatarUrl = currentCardInfo.image;

                    }
                    imageLoader.loadImage(coverImage, avatarUrl, "user_avatar");

                }
            });
        } else {
            if (imageLoader == null) {
                imageLoader = FrescoImageLoader.getInstance();
            }
            imageLoader.loadImage(coverImage, avatarUrl, "user_avatar");
        }

    }

    /**
     * When a tag change concerns this profile's uid, the profile tab reloads its data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeMakingsTag bean) {
        if (TextUtils.equals(pageUid, bean.uid)) {
            if (profileFragment != null) {
                profileFragment.loadData();
            }
        }
    }

    /**
     * Caches the network state for getNetWorkBean.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetWorkBean bean) {
        netWorkBean = bean;
    }


    /**
     * Asks for the author's shop only while the "personal_shop_switch" preference is 1, its
     * default. The button stays visible unless the reply's status is not 1 or its shopUrl is
     * empty. shopUrl is stored either way, and a failed request leaves the button and shopUrl as
     * they were.
     */
    public void loadShopInfo(String authorId) {
        int shopSwitch = PreferenceManagerLite.getInt("personal_shop_switch", 1);
        if (shopSwitch != 1) {
            return;
        }
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }
                JSONObject data = response.optJSONObject("data");
                int status = data.optInt("status");
                shopUrl = data.optString("shopUrl");
                if (status != 1 || shopUrl == null || shopUrl.equals("")) {
                    shopButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject response) {
            }


        };

        JsonRequest req = new JsonRequest(HttpConstant.Shop.SHOP_INFO, listener);
        req.addGetParameter("authorId", authorId);
        HttpClient.addRequest(req);
    }

    /**
     * Handles the bottom-bar message, chat and follow actions. Each one sends a logged-out user to
     * login first.
     */
    private class PersonalHeaderViewListenerImpl extends PersonalInfoViewListenerImpl {
        public PersonalHeaderViewListenerImpl() {
        }

        /**
         * Opens the chat screen with a full copy of the author's data and display type 0, then
         * records the entry statistics.
         */
        public void onMessageClick(AuchorBean itemBean, View clickView) {
            PersonalActivity contextActivity = PersonalActivity.this;
            if (!UserUtilsLite.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity(contextActivity);
                return;
            }
            if (authorBean != null) {
                Intent intent = new Intent(contextActivity, ImChatActivity.class);
                intent.putExtra("mAuchorBean", CreateAuthorBeanHelper.copyFullInfo(PersonalActivity.this.authorBean));
                intent.putExtra("showType", 0);
                contextActivity.startActivity(intent);
                EventAgentWrapper.onEvent(contextActivity, "personal_message_click");
                //私信
                EventAgentWrapper.onEnterMessagePage(contextActivity, "personal_page");
            }
        }

        /**
         * Shows the greeting dialog for the author. Its third argument is true unless the
         * live-room watch list screen has been created, and the text is the notice shown when
         * voice can't be sent from a live room.
         */
        public void onSayHelloClick(AuchorBean itemBean, View clickView) {
            PersonalActivity contextActivity = PersonalActivity.this;
            if (!UserUtilsLite.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity(contextActivity);
                return;
            }
            if (authorBean != null) {
                new SayHelloDialogManager(contextActivity, authorBean.getUid(),
                        !WatchesListActivity.isActivityCreated,
                        "直播间内不可发语音哦").showDialog();
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "hello_personal_send");
            }
        }

        /**
         * Chooses unfollow or follow from itemBean.followed and returns true once a request is
         * sent, or false when login is needed. The button state changes later, in the follow event
         * handler.
         */
        public boolean onFollowClick(AuchorBean itemBean, View clickView) {
            if (!UserUtilsLite.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity(PersonalActivity.this);
                return false;
            }
            if (itemBean.followed) {
                UserNetHelper.unfollow(itemBean.getUid());
            } else {
                UserNetHelper.followUser(itemBean.getUid(), "0");
            }
            return true;
        }
    }

    /**
     * Shows the anonymous state for a profile that hides its identity. It shows the avatar frame,
     * the level and an anonymous id, and hides the top-bar info and the chat button.
     */
    private void bindMysteryInfo(AuchorBean bean) {
        showMysteryState();
        if (bean == null) {
            return;
        }
        GoldBorderRoundedView dracon = (GoldBorderRoundedView) findViewById(R.id.btb);
        if (dracon != null) {
            if (ProomStateGetter.getInstance().isInProom()) {
                dracon.setAuthor(bean, null, 0, 0);
            } else {
                dracon.setAuthor(bean, null, 0, 0);
            }
        }
        TextView name = (TextView) findViewById(R.id.btf);
        TextView title = (TextView) findViewById(R.id.btd);
        TextView mystery = (TextView) findViewById(R.id.bte);
        if (bean.noble != null) {
            // The mystery text is split on "|" and needs at least two parts: "a|b" shows a as the
            // name and b as the title, and an empty part falls back to the default string. The
            // anonymous id line is set whenever bean.noble exists.
            String mysteryInfo = NobilityManager.getInstance().getMysteryText(bean.noble.id);
            if (!TextUtils.isEmpty(mysteryInfo)) {
                String[] mysteryInfos = mysteryInfo.split("\\|");
                if (mysteryInfos != null && mysteryInfos.length > 1) {
                    if (name != null && title != null) {
                        String text = !TextUtils.isEmpty(mysteryInfos[0]) ? mysteryInfos[0] : StringUtils.getString(R.string.b4m);
                        name.setText(text);
                        text = !TextUtils.isEmpty(mysteryInfos[1]) ? mysteryInfos[1] : StringUtils.getString(R.string.b4g);
                        title.setText(text);
                    }
                }
            }
            mystery.setText(StringUtils.getString(R.string.b4l, bean.noble.mystery_id));
        }
        UserLevelView button = (UserLevelView) findViewById(R.id.btg);
        button.setLevel(bean.level);
        if (topBarView != null) {
            topBarView.setInfoHidden(true);
        }
        chatContainer.setVisibility(View.GONE);
    }
}
