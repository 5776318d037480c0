/*
 * Plays one live stream on a render surface for the child-mode viewing screen, using the LiveFeed
 * passed in the launching intent, and reports how long it was watched. onCreate reads the intent,
 * sets up the layout manager and loading view, then playVideoInPos adds a video widget to the
 * shared render engine with widgetListener attached. Player callbacks arrive off the UI thread and
 * are forwarded through the handler as codes 11001, 11002 and 11003, which handleMessage turns
 * into a log line, an engine teardown or a layout switch. Watch time runs from playStartTime and
 * is reported once per play on completion, error or onStop, and onStart restarts the clock if
 * playback carried on.
 */
package com.bralefen.detail;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.engine.logfile.LogManagerLite;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.childmode.ChildModeOpenActivity;
import com.bralefen.env.WidgetZorder;
import com.bralefen.live.layout.LiveLayoutBase;
import com.bralefen.live.layout.LiveLayoutDatas;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.main.exploretag.manager.ExploreTagManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.minisizewatch.MinisizeWatchInfo;
import com.bralefen.render.LiveWidgetFactory;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.QhvcSdkHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.video_render.DisplayMode;
import com.bralefen.video_render.RenderItemInfo;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.views.RenderSurfaceView;
import com.bralefen.video_render.widget.LiveWidget;
import com.bralefen.video_render.widget.LiveWidgetListener;
import com.bralefen.views.live.LiveLoadingView;
import com.ixvavan.kuaiya.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 青少年模式直播间
 */
public class WatchChildModeActivity extends FragmentActivity implements WeakHandler.IHandler, LiveLayoutManager.LayoutChangeListener {
    static {
        // Runs once when the class is first loaded, so the player SDK is in place before onCreate
        // builds any widget.
        QhvcSdkHelper.getInstance().loadSdk();
    }//强制加载sdk

    /**
     * Messages that widgetListener sends or posts here are dispatched to handleMessage, which this
     * activity implements for the handler.
     */
    private WeakHandler handler = new WeakHandler(this);

    public FragmentActivity getActivity() {
        return this;
    }
    private RenderSurfaceView renderSurfaceView;

    /**
     * Feed id from the intent; it is matched against the entry-time record on first frame and sent
     * with the watch-time report.
     */
    private String relateId;
    private String mixSn;//流sn
    private String channel;//渠道号
    private String usign;//流token
    public String tag;
    public int tagPosition;
    private int position;//list页面的列表位置 (用于统计上报的)

    private boolean hasFirstFrame;//是否有gl首帧
    private long playStartTime;//播放开始的时间(elapsedRealtime)
    private long playStartTimeMillis;//播放开始的时间戳(毫秒)
    private LiveWidget videoWidget;//gl播放控件
    private String from;
    private LiveLayoutManager layoutManager = new LiveLayoutManager();
    private LiveLoadingView loadingView;
    private String background;//房间背景图 (开始播放时，占位用)
    private AuchorBean author = new AuchorBean();
    private Button closeButton;

    /**
     * A missing LiveFeed or an empty relateid finishes the activity and leaves every field as it
     * was; other extras fall back to null or 0.
     */
    private void loadIntentData(Intent intent) {
        try {
            final LiveFeed liveFeed = intent.getParcelableExtra("focusinfo");
            if (liveFeed == null || TextUtils.isEmpty(liveFeed.relateid)) {
                finish();
                return;
            }
            this.relateId = liveFeed.relateid;
            this.background = intent.getStringExtra("background");
            this.author = liveFeed.author;
            this.mixSn = liveFeed.getMixSn();
            if (liveFeed.relay != null) {
                channel = liveFeed.relay.channel;
                usign = liveFeed.relay.getUsign();
            } else {
                // Cleared rather than left alone, so a later intent without relay data does not
                // replay with the previous feed's channel and token.
                channel = null;
                usign = null;
            }
            from = intent.getStringExtra("from");
            tag = intent.getStringExtra("tag");
            tagPosition = intent.getIntExtra("tagposition", 0);
            position = intent.getIntExtra("position", 0);
            this.trackDot = liveFeed.tjdot;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //统计观看时长的打点
    private String trackDot;
    private boolean isPaused = false;
    private boolean watchTimeRecorded = false;//观看时长是否已上报
    private int playerState = 1;    //1: 空闲; 2: 播放中

    /**
     * 监听渲染view大小变化
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Deferred with post so the refresh runs after the current layout pass instead of
            // inside it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout();
                }
            });
        }
    };

    //渲染控件布局变化
    private void refreshLayout() {
        // Returns once onDestroy has nulled the surface, so refreshes posted late do nothing.
        if (renderSurfaceView == null) {
            return;
        }
        LiveLayoutBase layout = layoutManager.getCurrentLayout();
        // With no current layout the widget is fitted straight to the surface's render rect;
        // otherwise the layout positions its own widgets.
        if (layoutManager == null || layout == null) {
            VideoRenderEngine.instance.updateWidgetRect(videoWidget, renderSurfaceView.getRenderRect(), renderSurfaceView.getRenderTarget());
        } else {
            layout.refreshLayout();
        }
    }

    /**
     * Player callbacks; anything that touches views is moved to the UI thread through
     * runOnUiThread or the handler.
     */
    private LiveWidgetListener widgetListener = new LiveWidgetListener() {

        @Override
        public void onFirstFrame(final String uid, String sn, RenderItemInfo.RenderType renderType) {
            // This runs on the player's callback thread. The report is counted only when relateId
            // and sn match what recordFeed recorded, and every call clears the helper's state.
            if (relateId != null) {
                WatchEventHelper.getInstance().reportEnterTime(relateId, sn);
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only a first frame from the author's uid hides the loading view; frames for
                    // any other uid leave it shown, though the layout is still refreshed.
                    if (uid != null && author != null && uid.equals(author.uid) && loadingView != null) {
                        loadingView.hideLoading();
                    }
                    refreshLayout();
                }
            });
        }

        @Override
        public void onInfo(int type, long extra) {
            // Only info type 2001 sets hasFirstFrame and moves playerState to playing (2), which
            // onNetworkWeak and onStart rely on.
            if (handler != null && type == 2001) {
                hasFirstFrame = true;
                playerState = 2;
                Message msg = handler.obtainMessage();
                // Falls back to a fresh Message if the handler returns none.
                if (msg == null) {
                    msg = new Message();
                }
                msg.what = 11001;
                msg.arg1 = type;
                // extra is narrowed to int; handleMessage reads only arg1 for this code.
                msg.arg2 = (int) extra;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onReport(String reason, String data, int line) {
        }

        @Override
        public void onSizeChanged(final int width, final int height) {
            if (handler == null) {
                return;
            }
            // Width and height travel in arg1 and arg2 to handleMessage, which passes them to
            // setVideoSize.
            Message message = handler.obtainMessage();
            message.what = 11003;
            message.arg1 = width;
            message.arg2 = height;
            handler.sendMessage(message);
        }

        @Override
        public void onNetworkWeak(String tips, String data) {
            if (playerState == 2) {//仅在播放中提示
                long time = System.currentTimeMillis();
                final String tip = StringUtils.getString(R.string.b3s);
                LivingLog.debug("wzt-net", "tips:" + tip);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingView != null && !isPaused) {
                            loadingView.showTips(tip);
                        }
                    }
                });
                // Also posts a MinisizeWatchInfo with state 3 on the app event bus for its other
                // subscribers.
                MinisizeWatchInfo minisizeWatchInfo = new MinisizeWatchInfo();
                minisizeWatchInfo.setState(3);
                EventBusManager.getInstance().getEventBus().post(minisizeWatchInfo);
            }
        }

        @Override
        public void onStreamMessage(String messageId, String data) {
        }

        @Override
        public void onCompletion() {
            LivingLog.debug("WatchChildModeActivity", "player onCompletion");
            // Back to idle before reporting; reportWatchTime does nothing if this play was already
            // reported.
            playerState = 1;
            reportWatchTime();
        }

        @Override
        public void onError(int type, long reason) {
            LivingLog.debug("WatchChildModeActivity", "watch live error sn:" + mixSn + " - what:" + type + " - extra:" + reason);
            LogManagerLite.getInstance().log("link", "watch live error sn:" + mixSn + " - what:" + type + " - extra:" + reason);
            if (handler == null) {
                return;
            }
            Message msg = handler.obtainMessage();
            if (msg == null) {
                msg = new Message();
            }
            // handleMessage answers 11002 by tearing down the engine and nulling videoWidget, so
            // the next playVideoInPos builds a fresh widget.
            msg.what = 11002;
            msg.arg1 = type;
            msg.arg2 = (int) reason;
            handler.sendMessage(msg);
            playerState = 1;
            reportWatchTime();
        }

        @Override
        public void onTargetFrame(byte[] displayData, int width, int height) {
        }

        @Override
        public void onSeiMeta(String uuid, int type, long pts, byte[] data) {
        }
    };

    /**
     * A widget is built on the first call only. Later calls such as onNewIntent reuse it through
     * updateLive, and videoRect and useLinkMode are ignored then. The play start times and
     * watchTimeRecorded reset on every call.
     */
    private void playVideoInPos(String channel, String sn, String usign, String uid, Rect videoRect, boolean useLinkMode) {
        LivingLog.debug("WatchChildModeActivity", "playVideoInPos pos=" + "0" + " sn=" + sn + " uid=" + uid);
        playStartTime = SystemClock.elapsedRealtime();
        playStartTimeMillis = System.currentTimeMillis();
        watchTimeRecorded = false;
        RenderItemInfo renderItemInfo = new RenderItemInfo();
        renderItemInfo.renderType = RenderItemInfo.RenderType.Player360;
        renderItemInfo.channel = channel;
        renderItemInfo.usign = usign;
        renderItemInfo.sn = sn;
        renderItemInfo.uid = uid;
        renderItemInfo.roomID = getRoomIdHash();
        // Before Lollipop hardware decoding is never used; from Lollipop on it follows the stored
        // preference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            renderItemInfo.isHardDecoding = PreferenceManagerLite.isHardDecoding();
        } else {
            renderItemInfo.isHardDecoding = false;
        }
        if (videoWidget == null) {
            // The widget is drawn at the main_video z-order with CLIP display mode on the
            // surface's render target.
            videoWidget = LiveWidgetFactory.instance.getLiveWidget(renderItemInfo, WidgetZorder.main_video.ordinal());
            VideoRenderEngine.instance.addWidget(videoWidget, renderSurfaceView.getRenderTarget(),
                    videoRect, DisplayMode.CLIP);
            // Needs onCreate to have switched to a layout first; registering the widget here lets
            // the layout's refresh position it.
            layoutManager.getCurrentLayout().getLayoutDatas().setMainWidget(videoWidget);
        } else {
            videoWidget.updateLive(renderItemInfo);
        }
        // Set on both paths so a reused widget also reports to this activity.
        videoWidget.setListener(widgetListener);
    }

    //上报观看时长，只上报一次
    private void reportWatchTime() {
        LivingLog.debug("living_watch_time_event", "watchTimeRecorded: " + watchTimeRecorded + " mVideoStartTime:" + playStartTime + ", currPosition:" + position);
        // playStartTime stays 0 until the first play, so nothing is reported before then. Example:
        // start at elapsedRealtime 120000, report at 185500 gives 65500 ms, and integer division
        // yields 65 seconds.
        if (!watchTimeRecorded && playStartTime > 0) {
            long result = (SystemClock.elapsedRealtime() - playStartTime) / 1000;// 毫秒转换成秒
            String uid = "";
            if (author != null && author.getUid() != null) {
                uid = author.getUid();
            }
            // 记录观看时间
            LivingLog.debug("WatchChildModeActivity", "watche time = " + result + " id = " + relateId);
            LivingLog.debug("WatchChildModeActivity", "watche authorId = " + uid + " from = " + from);
            LivingLog.debug("WatchChildModeActivity", "watche tag = " + tag + " tagPosition = " + tagPosition);
            LivingLog.debug("WatchChildModeActivity", "watche start time = " + playStartTimeMillis / 1000);
            // Display name for the tag, sent with the report alongside its rank.
            String name = ExploreTagManager.getInstance().getNameByRank(tag);
            EventAgentWrapper.onLivingWatchTimeEvent(BaseApplication.getContext(), from, playStartTimeMillis / 1000, result,
                    relateId, tag, tagPosition, uid, position, name, trackDot);
            watchTimeRecorded = true; //置为true，防止重复记录
        }
    }

    /**
     * Tears down playback in the shared render engine by removing its widgets and releasing its
     * players; used by onDestroy and by the error message.
     */
    private void setEngineState(int state) {
        VideoRenderEngine.instance.removeAllWidgets();
        VideoRenderEngine.instance.releasePlayers(true);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive while the activity is finishing are dropped, so no teardown or
        // layout switch runs after exit has begun.
        if (getActivity() == null) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 11001:
                if (msg.arg1 == 2001) {
                    LivingLog.info("WatchChildModeActivity", "开始播放");
                }
                break;
            case 11003:
                int width = msg.arg1;
                int height = msg.arg2;
                setVideoSize(width, height, false);
                break;
            case 11002:
                setEngineState(2);//播放错误，关闭播放器
                // Nulled because the engine no longer holds it; playVideoInPos then creates and
                // adds a new widget instead of updating a removed one.
                videoWidget = null;
                break;
            default:
                break;
        }
    }

    /**
     * Prefers the author's uid, then the logged-in user's uid, and otherwise "0".
     */
    private String resolveUid() {
        String uid = "0";
        if (author != null && !TextUtils.isEmpty(author.getUid())) {
            uid = author.getUid();
        } else if (UserUtilsLite.hasToken()) {
            uid = UserUtilsLite.getUid();
        }
        return uid;
    }

    /**
     * The uid is parsed as a long (0 if unparsable), cut to its low 32 bits and made non-negative.
     * Example: "4294967301" parses to 4294967301, whose low 32 bits give 5, so the room id is 5.
     */
    public int getRoomIdHash() {
        long roomIdLong = NumberUtils.parseLong(resolveUid(), 0);
        int roomIdInt = (int) roomIdLong;
        int roomHash = roomIdInt;
        return Math.abs(roomHash);
    }

    /**
     * Square or wider video picks the equal-split layout; taller video picks the different-size
     * layout. Example: 1280x720 gives PORTAL_SPLIT_EQUAL, 720x1280 gives PORTAL_DIFFERENT_SIZE.
     */
    public void setVideoSize(int width, int height, boolean isAutoMute) {
        boolean isLandspaceVideo = width >= height;
        LivingLog.debug("wzt-watch", "setViewVideoSize, width:" + width + ", Height:" + height + ", isLandspaceVideo:" + isLandspaceVideo
                + ", orientation:" + getResources().getConfiguration().orientation + ", screen-width:" + getResources().getDisplayMetrics().widthPixels);
        if (isLandspaceVideo) {
            layoutManager.switchLayout(LiveLayoutManager.LayoutType.PORTAL_SPLIT_EQUAL);
        } else {
            layoutManager.switchLayout(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE);
        }
    }

    /**
     * Layout changes need no response here.
     */
    @Override
    public void onLayoutChanged(boolean placeVote) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen from dimming while the stream is watched.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.g5);
        closeButton = findViewById(R.id.bvw);
        renderSurfaceView = findViewById(R.id.ay3);
        renderSurfaceView.addOnLayoutChangeListener(layoutChangeListener);
        loadingView = findViewById(R.id.bxc);
        // The layout and its datas must target the render surface before playVideoInPos, which
        // stores the new widget into these datas.
        LiveLayoutBase normalLayout = layoutManager.switchLayout(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE);
        LiveLayoutDatas layoutDatas = new LiveLayoutDatas();
        layoutDatas.setTarget(renderSurfaceView.getRenderTarget());
        normalLayout.setLayoutDatas(layoutDatas);
        layoutManager.setLayoutChangeListener(this);
        // Read before the loading view uses background and before play uses the stream fields.
        loadIntentData(getIntent());
        loadingView.setBackgroundUrl(background);
        loadingView.showLoading();
        // The first play sizes the widget from the surface's render rect.
        playVideoInPos(channel, mixSn, usign, resolveUid(), renderSurfaceView.getRenderRect(), false);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View tv = findViewById(R.id.ajg);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the child-mode screen over this one.
                ChildModeOpenActivity.start(WatchChildModeActivity.this);
            }
        });
        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        // Tears down the engine, then nulls the surface so pending refreshes return early, and
        // clears the entry-time record so a stale entry is not matched later.
        setEngineState(0);
        renderSurfaceView = null;
        WatchEventHelper.getInstance().clear();
        super.onDestroy();
    }

    /**
     * Integer events arrive on the main thread: 11001 resumes rendering, 11002 and 11003 pause it,
     * and other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer mode) {
        if (mode == null) {
            return;
        }
        switch (mode) {
            case 11001:
                VideoRenderEngine.instance.setRenderPaused(false);
                break;
            case 11002:
            case 11003:
                VideoRenderEngine.instance.setRenderPaused(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadIntentData(intent);
        // The rect is built from the surface's current size, but it only matters if no widget
        // exists, for example after an error nulled it.
        playVideoInPos(channel, mixSn, usign, resolveUid(), new Rect(0, 0, renderSurfaceView.getWidth(), renderSurfaceView.getHeight()), false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        VideoRenderEngine.instance.onActivityStart();
        // If onStop already reported and the stream is still playing, the clock restarts so the
        // next report counts only time after the return.
        if (watchTimeRecorded && playerState == 2) {
            playStartTime = SystemClock.elapsedRealtime();
            playStartTimeMillis = System.currentTimeMillis();
            watchTimeRecorded = false;
        }
    }

    @Override
    protected void onStop() {
        VideoRenderEngine.instance.onActivityStop();
        // Reports every time the activity leaves the foreground; a report already sent for this
        // play is not repeated.
        reportWatchTime();
        super.onStop();
    }
}
