/*
 * A full-screen pager of short videos whose list source depends on the integer "videos_from"
 * intent extra. handleIntent reads that extra and picks a data loader and a page adapter. It also
 * takes a starting list cached in the VideosPagerManager singleton under a source-specific tag,
 * then clears that singleton. A loader reports back through onVideosLoaded: the first result after
 * a loading overlay replaces the pager content, and later results are appended. The fields
 * videosFrom, loopKey and loopEnabled, set in handleIntent, decide whether more videos may be
 * fetched and whether reaching the end closes the screen.
 */
package com.ixvavan.kuaiya.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;

import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.location.Location;
import com.bralefen.main.keybroaddialog.CommentKeyboardPauseEvent;
import com.bralefen.main.nearby.dynamic.NearByDynamicDataLoader;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video.BaseFocusDetailActivity;
import com.bralefen.video.NearbySinglePageFragmentHook;
import com.bralefen.video.VideosPagerManager;
import com.bralefen.video.adapter.FocusVideoLoadingsAdapter;
import com.bralefen.video.adapter.MomentVideoLoadingsAdapter;
import com.bralefen.video.loader.BaseVideosDataLoader;
import com.bralefen.video.loader.FousDynamicVideoLoader;
import com.bralefen.video.loader.MomentVideosDataLoader;
import com.bralefen.video.loader.NearbyDynamicVideoLoader;
import com.bralefen.video.loader.SongHighVideoLoader;
import com.bralefen.video.loader.SquareActivityVideosLoader;
import com.bralefen.video.loader.SquareHotDynamicVideoLoader;
import com.bralefen.video.loader.SquareVideosLoader;
import com.bralefen.video.loader.TopicDynamicVideoLoader;
import com.bralefen.video.loader.VideoFromNearbyLoader;
import com.bralefen.video.loader.VideosDataLoader;
import com.bralefen.video.loader.VideosFromBannerLoader;
import com.bralefen.video.loader.VideosFromIdsLoader;
import com.bralefen.video.view.BaseDetailPageView;
import com.bralefen.video.view.FocusDeletedView;
import com.bralefen.video.view.VideoDetailPageView;
import com.bralefen.views.live.LiveLoadingView;
import com.bralefen.wallet.MyWalletCache;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.moment.bean.MomentItemBean;
import com.ixvavan.kuaiya.songhigh.selected.SongSelectedVideoDataLoader;
import com.lidroid.xutils.BaseBean;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XiaoshipingActivity extends BaseFocusDetailActivity implements BaseVideosDataLoader.VideosLoadListener {

    /**
     * Stays null for sources 10, 11, 14, 15 and unknown values, and when handleIntent returns
     * early, so loadMoreVideos shows a toast instead of paging in those cases.
     */
    private VideosDataLoader dataLoader;

    public XiaoshipingActivity() {
        super();
        new NearbySinglePageFragmentHook();
    }

    /**
     * Non-null only from showLoadingView until the first onVideosLoaded; onVideosLoaded uses it to
     * tell a first load (replace content) from a later page (append).
     */
    private LiveLoadingView mLoadingView;
    /**
     * Adds a full-size overlay on top of the content container. The tip text is chosen once, from
     * connectivity at the moment of the call, and is not refreshed if the network changes while
     * the overlay is shown.
     */
    private void showLoadingView() {
        ViewGroup contentContainer = getContentContainer();
        mLoadingView = new LiveLoadingView(this);
        mLoadingView.setCoverUri("defaulturi");
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentContainer.addView(mLoadingView, params);
        String scoreMessage;
        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            scoreMessage =  StringUtils.getString(R.string.cfm);
        } else {
            scoreMessage = StringUtils.getString(R.string.ax0);
        }
        mLoadingView.setTipText(scoreMessage);
    }

    /**
     * Holds -1 until handleIntent reads "videos_from"; it also stays -1 when the extra is absent,
     * which falls to the default branch of the source switch.
     */
    private int videosFrom = -1;
    /**
     * Value 20 turns on the shared-element styling in onCreate, finishAfterTransition in close,
     * and the per-page request in onPageChanged.
     */
    private boolean isFromNearbyButton() {
        return videosFrom == 20;
    }

    @Override
    protected BaseDetailPageView createDetailPageView() {
        return new VideoDetailPageView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acy;
    }

    @Override
    public void onError(String msg) {
    }

    /**
     * Taken from the "load_more_video_loop" extra, or null when the extra is absent;
     * loadMoreVideos refuses to page when looping is on but this is empty.
     */
    private String loopKey;
    /**
     * Recomputed in handleIntent: true for sources 6 and 8, or whenever loopKey is non-empty.
     */
    private boolean loopEnabled = false;

    /**
     * Turns both visibility and the indicator's enabled state on or off together, so a hidden
     * indicator does not stay enabled.
     */
    private void setPagerVisible(boolean visible) {
        pagerIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
        pagerIndicator.setIndicatorEnabled(visible);
    }

    /**
     * The first guard catches sources 6 or 8 opened without a loop key. Example: videosFrom 8 and
     * no "load_more_video_loop" extra gives loopEnabled true and loopKey null, so a toast is shown
     * and nothing loads.
     */
    @Override
    protected void loadMoreVideos() {
        if (loopEnabled && TextUtils.isEmpty(loopKey)) {
            ToastUtils.showToast(BaseApplication.getContext(), R.string.cfl);
            return;
        }
        if (dataLoader == null) {
            ToastUtils.showToast(BaseApplication.getContext(), R.string.cfl);
            return;
        }
        dataLoader.loadMore();
    }

    /**
     * True only when looping is enabled and the pager currently allows scrolling; onEmpty and
     * playNext both depend on it.
     */
    @Override
    public boolean canLoadMore() {
        return loopEnabled && viewPager.getCanScroll();
    }

    /**
     * Incremented on each video change and reported once in onDestroy.
     */
    private int videosWatchCount = 0;

    @Override
    public void onVideoChanged() {
        super.onVideoChanged();
        videosWatchCount++;
    }

    /**
     * Source 20 finishes through the activity transition so the shared element can animate back;
     * all other sources use the base close.
     */
    @Override
    public void close() {
        if (isFromNearbyButton()) {
            ActivityCompat.finishAfterTransition(this);
        } else {
            super.close();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (isFromNearbyButton()) {
        }
    }

    /**
     * Shows the empty overlay only when more loading is possible; otherwise an empty result leaves
     * the screen unchanged. The overlay's close button routes through close(), so source 20 still
     * gets its exit transition.
     */
    @Override
    public void onEmpty() {
        if (!canLoadMore()) {
            return;
        }
        FocusDeletedView focusDeletedView = new FocusDeletedView(XiaoshipingActivity.this);
        focusDeletedView.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiaoshipingActivity.this.close();
            }
        });
        focusDeletedView.setMessage(StringUtils.getString(R.string.cfa));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getContentContainer().addView(focusDeletedView, params);
    }
    @Override
    public void playNext() {
        LivingLog.debug("ActivityVideoDetail", "**XiaoshipingActivity**playNext,mLastPos=" + lastPosition + ",mAdapter.getCount()=" + adapter.getCount() + ",vp_loadings.getCanScroll()=" + viewPager.getCanScroll());
        //关闭自循环播放
        int nextItemPos = (lastPosition + 1);
        if (nextItemPos >= adapter.getCount()) {
            if (canLoadMore()) {
                close();
            }
            return;
        }
        // The next item exists, so the pager scrolls to it, passing true, false and 100 to the
        // pager.
        viewPager.scrollToPosition(nextItemPos, true, false, 100);
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The "from" extra is only reported to analytics as the "type" value of a "from" event; it
        // does not affect loading.
        if (intent.hasExtra("from")) {
            String from = intent.getStringExtra("from");
            HashMap<String, String> map = new HashMap<>();
            map.put("type", from);
            EventAgentWrapper.onEvent(this, "from", map);
        }
        // Defaults to 0 when the caller gives no start position.
        int curPos = intent.getIntExtra("video_cur_pos", 0);
        LivingLog.debug("ActivityVideoDetail", "handleIntent:curPos:", curPos);
        String offset = intent.getStringExtra("videos_offset");
        videosFrom = intent.getIntExtra("videos_from", -1);
        if (intent.hasExtra("load_more_video_loop")) {
            loopKey = intent.getStringExtra("load_more_video_loop");
        } else {
            loopKey = null;
        }
        // Example: videosFrom 5 with no loop extra gives false, so canLoadMore is false and
        // reaching the end never closes the screen.
        loopEnabled = (videosFrom == 6 || videosFrom == 8) || !TextUtils.isEmpty(loopKey);
        // The indicator is shown only for source 8 opened without a loop key.
        setPagerVisible(videosFrom == 8 && TextUtils.isEmpty(loopKey));
        // Sources 6 and 13 fetch by an id list and return here, so they never use a cached list or
        // the "relateid" fallback below.
        if (videosFrom == 6 || videosFrom == 13) {
            loadVideoIds(intent, curPos);
            return;
        }
        // Source 8 builds its request from the intent's Uri and returns here as well.
        if (videosFrom == 8) {
            loadBannerVideos(intent.getData());
            return;
        }
        // Optional extras become null when absent, and hasMore defaults to true when
        // "video_has_more" is missing.
        String rankName = (intent.hasExtra("videos_rank_name")) ? intent.getStringExtra("videos_rank_name") :null;
        String tab = (intent.hasExtra("videos_tab")) ? intent.getStringExtra("videos_tab") : null;

        String viewed = (intent.hasExtra("viewed")) ? intent.getStringExtra("viewed") : null;
        boolean hasMore = intent.hasExtra("video_has_more") ? intent.getBooleanExtra("video_has_more", true) : true;
        LivingLog.debug("ActivityVideoDetail", "handleIntent:videosFrom:", videosFrom);
        ArrayList videos = null;
        // Each branch takes the cached list under its own tag, then clears the whole manager, so
        // the handed-over list is consumed once. Branches 10, 11, 14, 15 and default create no
        // loader and show a fixed list.
        switch (videosFrom) {
            case 5:
                LivingLog.debug("ActivityVideoDetail", "handleIntent:来自关注tab小视频活动:", "curPos:", curPos);
                dataLoader = new FousDynamicVideoLoader(rankName, offset, true);
                adapter = new FocusVideoLoadingsAdapter();
                videos = (ArrayList) VideosPagerManager.getInstance().get("tag_focus");
                VideosPagerManager.getInstance().clear();
                break;
            case 3:
                String liveid = intent.getStringExtra("videos_moments_liveid");
                LivingLog.debug("ActivityVideoDetail", "handleIntent:来自小视频活动:liveid:", liveid, "offset:", offset);
                dataLoader = new MomentVideosDataLoader(liveid, offset, 1);
                adapter = new MomentVideoLoadingsAdapter();
                videos = (ArrayList) VideosPagerManager.getInstance().get("tag_moments");
                VideosPagerManager.getInstance().clear();
                break;
            case 2:
                String tag = intent.getStringExtra("videos_tag");
                LivingLog.debug("ActivityVideoDetail", "handleIntent:来自小视频活动:tag:", tag, "offset:", offset);
                dataLoader = new SquareActivityVideosLoader(tag, offset, true);
                adapter = new FocusVideoLoadingsAdapter();
                videos = (ArrayList) VideosPagerManager.getInstance().get("tag_square");
                VideosPagerManager.getInstance().clear();
                break;
            case 1:
                LivingLog.debug("ActivityVideoDetail", "handleIntent:来自广场:rankName:", rankName, "offset:", offset);
                dataLoader = new SquareVideosLoader(rankName, offset, hasMore);
                adapter = new FocusVideoLoadingsAdapter();
                videos = (ArrayList) VideosPagerManager.getInstance().get("tag_square");
                VideosPagerManager.getInstance().clear();
                break;
            case 10:
                LivingLog.debug("ActivityVideoDetail", "handleIntent:来自我的动态小视频:", "curPos:", curPos);
                adapter = new FocusVideoLoadingsAdapter();
                videos = (ArrayList) VideosPagerManager.getInstance().get("tag_dynamic");
                VideosPagerManager.getInstance().clear();
                break;
            case 11:
                LivingLog.debug("ActivityVideoDetail", "handleIntent:来自他的关注小视频:", "curPos:", curPos);
                adapter = new FocusVideoLoadingsAdapter();
                videos = (ArrayList) VideosPagerManager.getInstance().get("tag_follow");
                VideosPagerManager.getInstance().clear();
                break;
            case 9:
                LivingLog.debug("ActivityVideoDetail", "handleIntent:附近动态小视频:", "curPos:", curPos);
                dataLoader = new NearbyDynamicVideoLoader(rankName, offset, true);
                adapter = new FocusVideoLoadingsAdapter();
                videos = (ArrayList) VideosPagerManager.getInstance().get("tag_nearby");
                VideosPagerManager.getInstance().clear();
                break;
            case 12:
                NearByDynamicDataLoader loader = new NearByDynamicDataLoader(offset, true);
                loader.setLocation(Location.getLatitude(), Location.getLongitude());
                dataLoader = loader;
                adapter = new FocusVideoLoadingsAdapter();
                videos = (ArrayList) VideosPagerManager.getInstance().get("video_nearby");
                VideosPagerManager.getInstance().clear();
                break;
            case 14:
                LivingLog.debug("ActivityVideoDetail", "handleIntent:来自碰碰小视频:", "curPos:", curPos);
                adapter = new FocusVideoLoadingsAdapter();
                videos = (ArrayList) VideosPagerManager.getInstance().get("tag_pengpeng_video");
                VideosPagerManager.getInstance().clear();
                break;
            case 15:
                LivingLog.debug("ActivityVideoDetail", "handleIntent:来自我的小视频:", "curPos:", curPos);
                adapter = new FocusVideoLoadingsAdapter();
                videos = (ArrayList) VideosPagerManager.getInstance().get("tag_my_works");
                VideosPagerManager.getInstance().clear();
                break;
            case 16:
                LivingLog.debug("ActivityVideoDetail", "handleIntent:来自热门动态小视频活动:", "curPos:", curPos,",rankName=" + rankName, ",offset=" + offset);
                dataLoader = new SquareHotDynamicVideoLoader(rankName, offset, true, viewed);
                adapter = new FocusVideoLoadingsAdapter();
                videos = (ArrayList) VideosPagerManager.getInstance().get("tag_hot_dynamic");
                VideosPagerManager.getInstance().clear();
                break;
            case 17:
                LivingLog.debug("ActivityVideoDetail", "handleIntent:话题合集页中动态小视频:", "curPos:", curPos);
                dataLoader = new TopicDynamicVideoLoader(tab, rankName, offset, true);
                adapter = new FocusVideoLoadingsAdapter();
                videos = (ArrayList) VideosPagerManager.getInstance().get("tag_hot_feed");
                VideosPagerManager.getInstance().clear();
                break;
            case 18:
                LivingLog.debug("ActivityVideoDetail", "handleIntent:来自神曲嗨唱的小视频:", "curPos:", curPos);
                dataLoader = new SongHighVideoLoader(offset, hasMore);
                adapter = new FocusVideoLoadingsAdapter();
                videos = (ArrayList) VideosPagerManager.getInstance().get("TAG_SONGHIGH");
                VideosPagerManager.getInstance().clear();
                break;
            case 19:
                LivingLog.debug("ActivityVideoDetail", "handleIntent:来自我的歌曲精选:", "curPos:", curPos);
                adapter = new FocusVideoLoadingsAdapter();
                dataLoader = new SongSelectedVideoDataLoader(offset, hasMore);
                // The stored value is read as any Collection and copied into a new ArrayList; a
                // null entry stays null so the fallback below handles it.
                Collection songVideos = (Collection) VideosPagerManager.getInstance().get("video_tag");
                videos = songVideos == null ? null : new ArrayList(songVideos);
                VideosPagerManager.getInstance().clear();
                break;
            case 20:
                LivingLog.debug("ActivityVideoDetail", "handleIntent:来自附近按钮的小视频:", "curPos:", curPos);
                dataLoader = new VideoFromNearbyLoader(offset, hasMore);
                LivingLog.debug("ActivityVideoDetail", "handleIntent:来自附近按钮的小视频:", "offset:", offset);
                LivingLog.debug("ActivityVideoDetail", "handleIntent:来自附近按钮的小视频:", "hasMore:", hasMore);
                adapter = new FocusVideoLoadingsAdapter();
                videos = (ArrayList) VideosPagerManager.getInstance().get("tag_naerby_imgview");
                VideosPagerManager.getInstance().clear();
                break;
            default:
                adapter = new FocusVideoLoadingsAdapter();
                break;
        }
        LivingLog.debug("ActivityVideoDetail", "handleIntent:videos大小:", Utils.getSize(videos));
        // A null or empty cached list falls back to a single item built from "relateid", shown
        // from position 0. The adapter is swapped to MomentVideoLoadingsAdapter whatever the
        // branch chose. The branch's loader is never given a listener or started, and a missing id
        // shows a toast and finishes.
        if (Utils.isEmpty(videos)) {
            if (videos == null) {
                videos = new ArrayList<>();
            }
            String videoId = intent.getStringExtra("relateid");
            LivingLog.debug("ActivityVideoDetail", "handleIntent:videoId:", videoId);
            if (TextUtils.isEmpty(videoId)) {
                ToastUtils.showShortToast(this, StringUtils.getString(R.string.cl8));
                finish();
                return;
            }
            MomentItemBean m = new MomentItemBean();
            m.videoid = videoId;
            videos.add(m);
            adapter = new MomentVideoLoadingsAdapter();
            initVideos(videos, 0);
        } else {
            // The cached list is shown at curPos first, and only then is the loader started, so
            // its pages arrive as appends through onVideosLoaded.
            initVideos(videos, curPos);
            if (dataLoader != null) {
                dataLoader.setListener(this);
                dataLoader.load();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAfterTransition runs after the base back handling.
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the pager is locked and the indicator hidden. Back in portrait, the
        // indicator's visibility follows loopEnabled rather than the narrower rule used in
        // handleIntent.
        boolean side = Utils.isPortrait(this);
        viewPager.setScrollLocked(!side);
        if (!side) {
            pagerIndicator.setVisibility(View.GONE);
        } else {
            setPagerVisible(loopEnabled);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These checks read videosFrom, so they only take effect if handleIntent has already run
        // by this point.
        if (isFromNearbyButton()) {
            ((ImageView) findViewById(R.id.axd)).setImageResource(R.drawable.b3r);
            View container = findViewById(android.R.id.content);
            // The content view gets the transition name "share_element_name" and a ChangeBounds
            // return transition on API 21 and up. The background is made transparent (color 0) so
            // the shared element can animate over the previous screen.
            ViewCompat.setTransitionName(container, "share_element_name");
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setSharedElementReturnTransition(new ChangeBounds());
            }
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        // Every source keeps the screen on while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Posts the integer 7501 on the system bus; onDestroy posts 7502, so subscribers see the
        // two as a pair.
        EventBusManager.getInstance().getSystemBus().post(7501);
    }

    @Override
    protected void onDestroy() {
        // Teardown stops the loader and releases playback. It clears VideosPagerManager again so
        // no cached list outlives this screen, then posts the closing event and reports how many
        // video changes were seen.
        super.onDestroy();
        if (dataLoader != null) {
            dataLoader.destroy();
        }
        playbackHelper.release();
        VideosPagerManager.getInstance().clear();
        EventBusManager.getInstance().getSystemBus().post(7502);
        //视频页面的统计
        EventAgentWrapper.recordVideosWatchCount(this, videosWatchCount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        // Ignores null events and events that arrive while finishing; only user types 1 and 15
        // refresh the follow state of the playing video.
        boolean isFinished = isFinishing();
        if (!isFinished) {
            if (userBean != null) {
                int type = userBean.type;
                if (type == 1 || type == 15) {
                    playbackHelper.onFollowChanged();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // The keyboard pause event is posted before the base pause runs.
        EventBusManager.getInstance().getEventBus().post(new CommentKeyboardPauseEvent());
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The wallet cache is refreshed on every start, not only the first.
        MyWalletCache.getInstance().refresh();
    }

    /**
     * On the first load after an overlay, the overlay is dismissed, removed and nulled, and the
     * pager is rebuilt at curPos. Later calls append instead and ignore curPos. Example: 3 items
     * plus a page of 5 updates the indicator to a count of 8 at the current position.
     */
    public void onVideosLoaded(ArrayList<? extends Parcelable> videos, int curPos) {
        // 如果存在loading 的情况 也就是时有loading 的情况  需要先隐藏loading 再添加之后的视频
        if (mLoadingView != null) {
            ViewGroup contentContainer = getContentContainer();
            mLoadingView.dismiss(true);
            contentContainer.removeView(mLoadingView);
            mLoadingView = null;
            initVideos(videos, curPos);
            return;
        }
        adapter.addVideos(videos);
        pagerIndicator.update(adapter.getCount(), viewPager.getCurrentPosition());
    }

    @Override
    public void onVideosLoaded(ArrayList<? extends Parcelable> videos) {
        // Loaders that report no position open the first batch at index 0.
        onVideosLoaded(videos, 0);
    }

    @Override
    protected void onPageChanged(int position) {
        // Only source 20 records the page position in the hook's static state. It then sends a
        // per-page request, and only for items that are VideoFeed; other item types are skipped.
        if (isFromNearbyButton()) {
            NearbySinglePageFragmentHook.setCurrentPosition(position);
            Object item = adapter.getItem(position);
            if (item instanceof VideoFeed) {
                requestImmersiveVideo((VideoFeed) item);
            }
        }
    }

    private void loadBannerVideos(Uri data) {
        // A null Uri shows a toast and returns, leaving dataLoader null and the adapter as it was.
        if (data == null) {
            ToastUtils.showShortToast(this, StringUtils.getString(R.string.aiw));
            return;
        }
        // Each query parameter is null when absent and is passed to the banner loader unchanged.
        String from = data.getQueryParameter("name");
        String section = data.getQueryParameter("section");
        String start = data.getQueryParameter("start");
        String length = data.getQueryParameter("length");
        // The overlay goes up before loading starts, so the first onVideosLoaded replaces content
        // rather than appending.
        showLoadingView();
        adapter = new FocusVideoLoadingsAdapter();
        dataLoader = new VideosFromBannerLoader(from, section, start, length);
        dataLoader.setListener(this);
        dataLoader.load();
    }

    private void loadVideoIds(@NonNull Intent intent, final int pos) {
        String videoIds = intent.getStringExtra("videos_ids");
        LivingLog.debug("ActivityVideoDetail", "handleVideoIds:videoIds:", videoIds);
        // An empty id list only shows a toast; unlike the "relateid" fallback, the activity is not
        // finished.
        if (TextUtils.isEmpty(videoIds)) {
            ToastUtils.showShortToast(this, StringUtils.getString(R.string.aiw));
            return;
        }
        showLoadingView();
        adapter = new FocusVideoLoadingsAdapter();
        // The loader receives the loop key, the raw id string, true and the offset "0".
        dataLoader = new VideosFromIdsLoader(loopKey, videoIds, true, String.valueOf(0));
        // A wrapping listener is used instead of the activity so the first batch opens at the
        // caller's position pos rather than 0; errors and empty results are forwarded unchanged.
        dataLoader.setListener(new BaseVideosDataLoader.VideosLoadListener() {
            @Override
            public void onVideosLoaded(ArrayList<? extends Parcelable> videos) {
                LivingLog.debug("ActivityVideoDetail", "handleVideoIds:videos:", videos);
                XiaoshipingActivity.this.onVideosLoaded(videos, pos);
            }

            @Override
            public void onError(String err) {
                XiaoshipingActivity.this.onError(err);
            }

            @Override
            public void onEmpty() {
                XiaoshipingActivity.this.onEmpty();
            }
        });
        dataLoader.load();
    }

    private void requestImmersiveVideo(VideoFeed focusVideoFeed) {
        // The request is keyed by the feed's relateid; successful responses are ignored, and
        // failures are only logged with the error, errno and message.
        ModelRequest<BaseBean> request = RequestUtils.createRequest("immersiveVideo", focusVideoFeed.relateid);
        request.setListener(new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onResponse(BaseBean baseBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean baseBean) {
                LivingLog.debug("ActivityVideoDetail", "immersiveVideo  " + error, " ", errno, " ", errmsg);
            }
        });
        HttpClient.addRequest(request);
    }

}
