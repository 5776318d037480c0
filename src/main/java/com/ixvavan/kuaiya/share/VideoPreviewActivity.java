/*
 * Shows a preview page for a short video passed in as a parcelable FlyVideoData extra: it plays
 * the clip, shows a countdown of the time left, and offers a panel of social share channels.
 * onCreate calls loadIntent, which fills the ShareInfo and computes a first player box size, and
 * then initView, which wires the views and the player listener. Player callbacks post messages to
 * a WeakHandler, and handleMessage updates the timer, resizes the box once from the real video
 * size, or reloads the url after completion. The isActive flag, set in onResume and cleared in
 * onPause, gates these updates.
 */
package com.ixvavan.kuaiya.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallavel.lib.asocial.share.ShareManager;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.manager.EventBusManager;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.share.OnePageShareView;
import com.bralefen.share.ShareContentBuilder;
import com.bralefen.share.ShareInfo;
import com.bralefen.share.ShareOperation;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.share.ShareTopBarView;
import com.bralefen.share.SimpleShareViewListener;
import com.bralefen.share.bean.ShareHJBean;
import com.bralefen.share.bean.ShareHJEvent;
import com.bralefen.share.bean.ShareViewType;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 微视频预览页
 */

public class VideoPreviewActivity extends BaseFragmentActivity implements View.OnClickListener, WeakHandler.IHandler{
    /**
     * Progress message: arg1 is the current position and arg2 the total length, both in
     * milliseconds as used by handleMessage.
     */
    private static final int REFRESH_PLAY_PROGRESS = 0xc9;
    //播放结束后重新加载视频
    private static final int RESET_PLAY = 301;
    /**
     * A dimension resource id, not a pixel value; loadIntent turns it into pixels with
     * getDimensionPixelOffset.
     */
    private static final int CONTENT_VIEW_TOP_OFFSET = R.dimen.dd;
    /**
     * Together with CONTENT_VIEW_LARGER_WEIGHT this gives the 3:5 width-to-height ratio of the
     * first box size set in loadIntent.
     */
    private static final int CONTENT_VIEW_SMALL_WEIGHT = 3;
    private static final int CONTENT_VIEW_LARGER_WEIGHT = 5;
    private static final int VIDEO_FORMAT_VERTICAL= 1;

    /**
     * Posted on the event bus as a plain Integer event when loadIntent has read valid video data.
     */
    private static final int EVENT_SET_PLAY_STATE = 7001;
    /**
     * Posted on the event bus as a plain Integer event each time this page finishes.
     */
    private static final int EVENT_SHOW_CANCEL_PLAY = 7002;

    private BralefenPlayView playView;
    private TextView timeText;
    private WeakHandler handler = new WeakHandler(this);
    //当前界面是否处于活动状态,用于播放器重置状态,根据状态UI提示
    private boolean isActive = false;
    private OnePageShareView shareView;
    private ShareOperation shareOperation = new ShareOperation();
    private ShareInfo shareInfo = new ShareInfo();
    /**
     * Data read from the intent; may stay null if the extra is absent, so later uses check it.
     */
    private FlyVideoData videoData;
    private String videoUrl;
    /**
     * Only positive positions are kept, so the timer can still be set to zero when the clip
     * completes.
     */
    private int playPosition;//当前播放位置,防止重置视频时没有播放进度显示
    private View overlayView;
    /**
     * Player box width in pixels, first from the 3:5 ratio in loadIntent and then from the real
     * video size in handleMessage; 0 means the layout width is left alone.
     */
    private int videoWidth;
    private int contentHeight;
    /**
     * Once true, later video size reports no longer change the player box.
     */
    private boolean sizeApplied = false;
    /**
     * True while the user has paused by tapping; it keeps onResume from restarting playback.
     */
    private boolean userPaused = false;
    /**
     * Set once the player reports it is prepared; taps on the player do nothing before that.
     */
    private boolean playReady = false;
    /**
     * Parcelable carrier for the video and author fields handed to this page through start.
     */
    public static class FlyVideoData implements android.os.Parcelable {
        public static final Parcelable.Creator<FlyVideoData> CREATOR = new Creator<FlyVideoData>() {
            @Override
            public FlyVideoData createFromParcel(Parcel in) {
                return new FlyVideoData(in);
            }

            @Override
            public FlyVideoData[] newArray(int size) {
                return new FlyVideoData[size];
            }
        };
        public String url;
        public String videoId;
        public String coverUrl;
        public String roomId;
        public String author;
        public String nickname;
        public String originAuthor;
        public String origin_nickname;
        public FlyVideoData() {
        }
        /**
         * Fields are read in exactly the order writeToParcel writes them; reordering either side
         * would shift values into the wrong fields.
         */
        protected FlyVideoData(Parcel in) {
            url = in.readString();
            videoId = in.readString();
            coverUrl = in.readString();
            author = in.readString();
            originAuthor = in.readString();
            nickname = in.readString();
            origin_nickname = in.readString();
            roomId = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(videoId);
            dest.writeString(coverUrl);
            dest.writeString(author);
            dest.writeString(originAuthor);
            dest.writeString(nickname);
            dest.writeString(origin_nickname);
            dest.writeString(roomId);
        }
    }
    /**
     * Fills the share panel with five channels and routes each channel callback to shareTo, except
     * the in-app one handled below.
     */
    private void setupShareView() {
        shareView.setTitle(StringUtils.getString(R.string.c3r));
        List<ShareViewType> shareViewTypes = new ArrayList<>();
        shareViewTypes.add(new ShareViewType("朋友圈", 1, ShareViewType.ICON_WEIXIN_CIRCLE));
        shareViewTypes.add(new ShareViewType("微信", 0, ShareViewType.ICON_WEIXIN));
        shareViewTypes.add(new ShareViewType("微博", 2, ShareViewType.ICON_WEIBO));
        shareViewTypes.add(new ShareViewType("QQ", 3, ShareViewType.ICON_QQ));
        shareViewTypes.add(new ShareViewType("QQ空间", 4, ShareViewType.ICON_QZONE));
        UserUtilsLite.isLogin();
        shareView.setShareViewTypes(shareViewTypes);
        shareView.setShareViewListener(new SimpleShareViewListener() {
            @Override
            public void onShareQzone() {
                shareTo(ShareManager.ShareChannel.QZONE);
            }

            @Override
            public void onShareWeixin() {
                shareTo(ShareManager.ShareChannel.WEIXIN);
            }

            @Override
            public void onShareWeibo() {
                shareTo(ShareManager.ShareChannel.WEIBO);
            }

            @Override
            public void onShareQQ() {
                shareTo(ShareManager.ShareChannel.QQ);
            }

            @Override
            public void onShareHJ() {
                // This channel does not go through shareTo: it builds a ShareHJBean from the cover
                // and video id and opens ShareToKYActivity instead.
                ShareHJBean bean = new ShareHJBean();
                bean.type = 0;
                if(videoData != null)
                    bean.picPath = videoData.coverUrl;
                bean.relateId = shareInfo.releateId;
                bean.event = 1;
                ShareToKYActivity.start(VideoPreviewActivity.this,bean);
                EventAgentWrapper.onContentShare(BaseApplication.getContext(),"hj",shareInfo.releateId,shareInfo.page,shareInfo.resourceType,shareInfo.roomId,shareInfo.origin_author);
            }

            @Override
            public void onShareWeixinCircle() {
                shareTo(ShareManager.ShareChannel.WEIXIN_CIRCLE);
            }
        });
    }

    private void initView() {
        ((ShareTopBarView)findViewById(R.id.c7f)).initTopBar();
        ((ShareTopBarView)findViewById(R.id.c7f)).backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
((TextView)((ShareTopBarView)findViewById(R.id.c7f)).findViewById(R.id.d5r)).setText(StringUtils.getString(R.string.c2o));
        playView = (BralefenPlayView) findViewById(R.id.c6y);
        RelativeLayout playContainerLayout = (RelativeLayout) findViewById(R.id.c6x);
        // videoWidth is only positive when loadIntent found the screen tall enough; otherwise the
        // layout's own size stays until the real video size arrives.
        if(videoWidth  > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playContainerLayout.getLayoutParams();
            if(layoutParams != null) {
                layoutParams.width = videoWidth;
                layoutParams.height = contentHeight;
            }else{
                layoutParams = new RelativeLayout.LayoutParams(videoWidth,contentHeight);
            }
            playContainerLayout.setLayoutParams(layoutParams);
        }
        // The cover image is loaded only when there is a non-empty cover url.
        if (videoData != null && !TextUtils.isEmpty(videoData.coverUrl)) {
            SimpleDraweeView view = (SimpleDraweeView) findViewById(R.id.c7g);
            FrescoImageLoader.getInstance().loadImage(view, videoData.coverUrl,"small_video");
        }
        if(!TextUtils.isEmpty(videoUrl)) {
            playView.setVideoUrl(videoUrl);
        }
        playView.setOnPlayStateListener(new BralefenPlayView.OnPlayStateListener() {
            @Override
            public void onBufferingEnd() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onCompletion() {
                // Completion work is skipped while the page is paused.
                if (isActive) {
                    if (playPosition > 0) {
                        // Sends the last position as both values so the timer reads zero: for 9000
                        // ms, (9000 - 9000) / 1000 = 0.
                        handler.sendMessage(handler.obtainMessage(REFRESH_PLAY_PROGRESS, playPosition, playPosition));
                    }
                    // After one second RESET_PLAY sets the same url again so the clip can be
                    // replayed.
                    handler.sendEmptyMessageDelayed(RESET_PLAY,1000);
                }
            }

            @Override
            public void onProgress(int current, int total) {
                // Progress is forwarded only while active, so the timer is not touched when the
                // page is in the background.
                if (isActive && handler != null) {
                    handler.sendMessage(handler.obtainMessage(REFRESH_PLAY_PROGRESS, current, total));
                }
            }

            @Override
            public void onError(int errorCode, int percent) {

            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                    LivingLog.d("wzt-video", "onVideoSizeChanged, w:" + width + ", h:" + height);
                    // Only positive sizes are posted; handleMessage still applies just the first
                    // of them because of sizeApplied.
                    if (isActive && width>0 && height > 0) {
                        Message msg = handler.obtainMessage(0x191);
                        msg.arg1 = width;
                        msg.arg2 = height;
                        handler.sendMessage(msg);
                    }
            }

            @Override
            public void onPrepared() {
                // Enables the play/pause toggle in onClick.
                playReady = true;
            }

            @Override
            public void onBufferingStart() {

            }
        });
        shareView = (OnePageShareView) findViewById(R.id.dn_);
        setupShareView();
        timeText = (TextView) findViewById(R.id.c6f);
        // Taps on the player reach onClick, which toggles pause.
        playView.setOnClickListener(this);
        overlayView = findViewById(R.id.dn4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadIntent must run before initView, which relies on videoUrl, videoData, videoWidth and
        // contentHeight computed there.
        setContentView(R.layout.a7x);
        loadIntent(getIntent());
        initView();
    }

    /**
     * Puts the data under the same extra key that loadIntent reads.
     */
    public static void start(Activity context, FlyVideoData data) {
        Intent intent = new Intent();
        intent.setClass(context, VideoPreviewActivity.class);
        intent.putExtra("extra_video_info",data);
        context.startActivity(intent);
    }

    private void loadIntent(Intent intent) {
        // With no intent the page closes; initView still runs afterwards in onCreate.
        if(intent == null){
            finish();
            return;
        }

        // When the extra is missing, videoData stays null and no share info or sizes are set, so
        // videoWidth stays 0.
        videoData = intent.getParcelableExtra("extra_video_info");
        if(videoData != null){
            videoUrl = videoData.url;
            shareInfo.imageUrl = videoData.coverUrl;
            shareInfo.releateId = videoData.videoId;
            shareInfo.roomId = videoData.roomId;
            shareInfo.origin_author = videoData.originAuthor;
            shareInfo.nickName = videoData.nickname;
            shareInfo.origin_nickname = videoData.origin_nickname;
            shareInfo.title = SharePopupMenu.SHARE_TITLE;
            shareInfo.desc = SharePopupMenu.SHARE_DESC;
            shareInfo.from = 2;
            // Builds the share link from the video id, the author field of shareInfo and the
            // current user id.
            shareInfo.url = ShareContentBuilder.buildShareUrl(shareInfo.releateId,
                    shareInfo.author, UserUtilsLite.getUserId());
            shareInfo.setOptionalShareData(videoData.author,"video_preview","video");
            shareOperation.setShareInfo(shareInfo);
            //计算视频播放器布局的合适宽度
            int screenW = DisplayUtils.getScreenWidth();
            int screenH = DisplayUtils.getScreenHeight();
            // The shorter screen side sets the square base; e.g. 1080x1920 with a 63 px status bar
            // gives playViewH 1017, and with a 100 px top offset contentHeight is 917.
            int playViewW = Math.min(screenW, screenH);
            int playViewH = playViewW - DisplayUtils.getStatusBarHeight((Context) this);
            contentHeight = playViewH - getResources().getDimensionPixelOffset(CONTENT_VIEW_TOP_OFFSET);
            // Only when playViewH exceeds the base height is a width set: 917 * 1 * 3 / 5 = 550.2,
            // truncated to 550 px.
            if(playViewH > DisplayUtils.getBaseHeight()) {//需要设置宽度
                videoWidth = (int) (contentHeight * VIDEO_FORMAT_VERTICAL * CONTENT_VIEW_SMALL_WEIGHT / (CONTENT_VIEW_LARGER_WEIGHT + 0f));
            }
            EventBusManager.getInstance().getEventBus().post(EVENT_SET_PLAY_STATE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marked active before playback so progress and completion messages are handled again.
        isActive = true;
        // Resumes playback unless the user paused by tapping, which shows the overlay.
        if(playView != null
                && !userPaused
                && overlayView.getVisibility() != View.VISIBLE) {
            playView.play();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared first so callbacks arriving during pause are ignored.
        isActive = false;
        if(playView != null) {
            if(playView.isPlaying()) {
                playView.pause();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareHJEvent event) {
        // Records a share success only for event type 1 and only while the page is open and has
        // video data.
        if(!isFinishing() && event != null && event.eventType == 1 && videoData != null){
            EventAgentWrapper.onShareSuccess(BaseApplication.getContext(),"hj",shareInfo.releateId,shareInfo.from,""
            ,shareInfo.page,shareInfo.resourceType,shareInfo.roomId,shareInfo.origin_author);
        }
    }

    /**
     * Records the share attempt, stores the chosen channel on shareInfo, then asks shareOperation
     * to run the social share.
     */
    private void shareTo(ShareManager.ShareChannel toChannel) {
        EventAgentWrapper.onContentShare(BaseApplication.getContext(),toChannel.getChannelName(),shareInfo.releateId,shareInfo.page,shareInfo.resourceType,shareInfo.roomId,shareInfo.origin_author);
        shareInfo.channel = toChannel;
        shareOperation.doSocialShare(this, true,false);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case REFRESH_PLAY_PROGRESS:
                if (isActive && timeText != null) {
                    LivingLog.d("wzt-video", "play, set progress:" + msg.arg1);
                    // Keeps the last non-zero position, which onCompletion later sends to show
                    // zero remaining.
                    if(msg.arg1 > 0 && playPosition != msg.arg1) {
                            playPosition = msg.arg1;
                    }
                    // Remaining whole seconds, rounded down by integer division: current 3500 and
                    // total 10000 give 6.
                    int time = (msg.arg2 - msg.arg1)/1000;
                    timeText.setText(TimeUtils.formatDuration(time));
                }
                break;
            // Video size message posted from onVideoSizeChanged, with width in arg1 and height in
            // arg2.
            case 0x191:{
                // Returns from handleMessage once a size has been applied, so the box is resized
                // at most once.
                if(sizeApplied) return;
                int w = msg.arg1;
                int h = msg.arg2;
                if (w > 0 && h > 0) {
                    // Keeps contentHeight and scales the width to the video ratio: 917 * 720 /
                    // 1280 = 515.8, truncated to 515 px.
                    videoWidth = (int) (contentHeight * w / (h + 0.0f));
                    RelativeLayout playContainerLayout = (RelativeLayout) findViewById(R.id.c6x);
                    if(videoWidth > 0) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playContainerLayout.getLayoutParams();
                        if(layoutParams != null) {
                            layoutParams.width = videoWidth;
                            layoutParams.height = contentHeight;
                        }else{
                            layoutParams = new RelativeLayout.LayoutParams(videoWidth,contentHeight);
                        }
                        playContainerLayout.setLayoutParams(layoutParams);
                        // Set only after a positive width was applied, so a size that rounds to 0
                        // allows a later retry.
                        sizeApplied = true;
                    }
                }
            }
                break;
            case RESET_PLAY:
                // The delayed reload is dropped if the page was paused during the one-second wait.
                if (isActive) {
                    if (playView != null && !TextUtils.isEmpty(videoUrl)) {
                        playView.setVideoUrl(videoUrl);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.c6y:
                // Taps before the player is prepared are ignored.
                if(playReady) {
                    if(playView.isPaused()) {
                        // userPaused and the overlay change only when play or pause reports
                        // success, so they follow the player's real state.
                        if(playView.play()) {
                            userPaused = false;
                            overlayView.setVisibility(View.INVISIBLE);
                        }
                    } else if(playView.isPlaying()){
                        if(playView.pause()) {
                            // userPaused is set here and cleared only when play succeeds above.
                            userPaused = true;
                            overlayView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Posted after super.finish on each call to finish.
        EventBusManager.getInstance().getEventBus().post(EVENT_SHOW_CANCEL_PLAY);
    }
}
