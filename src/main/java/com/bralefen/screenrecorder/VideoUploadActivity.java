/*
 * Drives the screen shown while a video is published and, after success, shared. onCreate and
 * onNewIntent read a VideoUploadData from the intent and size the cover and player views from its
 * width and height. startPublish then builds a fresh PublishVideoManager with this activity as its
 * listener. Progress callbacks fill the percentage text and the progress cover. Success swaps that
 * cover for a looping preview and the share buttons, whose clicks fill the one shared shareInfo
 * and hand it to shareOperation. The WeakHandler carries message 101 from the player's completion
 * callback to handleMessage, which replays the file.
 */
package com.bralefen.screenrecorder;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallavel.lib.asocial.share.ShareManager;
import com.engine.stackblur.StackBlurManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.share.ShareContentBuilder;
import com.bralefen.share.ShareInfo;
import com.bralefen.share.ShareOperation;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.share.VideoParam;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.ProgressMarkView;
import com.ixvavan.kuaiya.R;

/**
 * 视频上传页面
 */

@Route(path = "/localvideo/VideoUploadActivity")
public class VideoUploadActivity extends BaseFragmentActivity implements PublishVideoManager.PublishVideoListener, View.OnClickListener, WeakHandler.IHandler {

    private View tipLayout;
    private TextView progressText;
    private ProgressMarkView progressMarkView;
    private View contentLayout;
    private View shareLayout;
    private BralefenPlayView playView;
    private View closeButton;
    private ImageView coverView;
    private Animation popupAnimation;
    private PublishVideoManager publishManager;
    private ShareOperation shareOperation;
    private ShareInfo shareInfo;
    /**
     * Public, and set to null by both of its own buttons; it holds a value only while the
     * leave-confirmation dialog built in onBackPressed is open.
     */
    public CustomDialogNew dialog;
    private WeakHandler handler;


    /**
     * Set by loadIntentData; shareTo, onPublishPrepared and handleMessage use it without a null
     * check, so they rely on loadIntentData having succeeded.
     */
    private VideoUploadData uploadData;
    /**
     * Read from the should_compose extra; only when it is false does startPublish start the upload
     * itself, from position 0.
     */
    private boolean shouldCompose = true;

    /**
     * Builds the share objects and the handler at construction, so they exist before onCreate;
     * shareInfo is the single instance that onPublishPrepared and shareTo fill in step by step.
     */
    public VideoUploadActivity() {
        shareOperation = new ShareOperation();
        shareInfo = new ShareInfo();
        handler = new WeakHandler(this);
    }

    /**
     * Must run after setContentView and before loadIntentData, because the layout helpers size the
     * views found here. The close button and each of the six share buttons route to onClick.
     */
    private void initView() {
        coverView = findViewById(R.id.el5);
        tipLayout = findViewById(com.qihoo.qchatkit.R.id.tipLayout);
        progressText = findViewById(com.qihoo.qchatkit.R.id.tv_progress);
        progressMarkView = findViewById(R.id.cvm);
        contentLayout = findViewById(R.id.ele);
        shareLayout = findViewById(com.qihoo.qchatkit.R.id.share_layout);
        playView = findViewById(R.id.eop);
        closeButton = findViewById(com.qihoo.qchatkit.R.id.btn_fabu_close);
        closeButton.setOnClickListener(this);
        findViewById(R.id.dic).setOnClickListener(this);
        findViewById(R.id.dia).setOnClickListener(this);
        findViewById(R.id.dhp).setOnClickListener(this);
        findViewById(R.id.dht).setOnClickListener(this);
        findViewById(R.id.di9).setOnClickListener(this);
        findViewById(R.id.di_).setOnClickListener(this);

        // Of these player callbacks, only completion does anything.
        playView.setOnPlayStateListener(new BralefenPlayView.OnPlayStateListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {

            }

            @Override
            public void onBufferingStart() {

            }

            @Override
            public void onBufferingStop() {

            }

            @Override
            public void onSeekComplete() {

            }

            @Override
            public void onRenderStart() {

            }

            @Override
            public void onProgress(int progress, int duration) {

            }

            @Override
            public void onError(int what, int extra) {

            }

            @Override
            public void onPlayCompleted() {
                // Posting message 101 makes handleMessage play the same file again, so the preview
                // loops; onPause removes a pending one.
                if (handler != null) {
                    handler.sendEmptyMessage(101);
                }

            }
        });
    }


    /**
     * Returns false when the intent or its upload_data extra is absent, and the caller then
     * finishes the activity. On success it also resets the cover and player sizes and hides the
     * close button until publishing succeeds.
     */
    private boolean loadIntentData(Intent intent) {
        if (intent == null) {
            return false;
        }
        // Any exception thrown while reading the extras is caught and ignored; whether loading
        // counts as successful is decided only by the null check after the block.
        try {
            uploadData = intent.getParcelableExtra("upload_data");
            shouldCompose = intent.getBooleanExtra("should_compose", true);
            int width = uploadData.getWidth();
            int height = uploadData.getHeight();
            if (uploadData != null) {
                LivingLog.logInfo("wzt-mode", "---------------mode:" + uploadData.getMode());
            }

        } catch (Exception e) {
        }
        if (uploadData == null) {
            return false;
        }
        layoutCover();
        layoutPlayView();
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Fits the preview into a box 68% of the screen wide and at most 4:3 tall-to-wide. On a 1080
     * px screen the box is 734 wide. A 720x1280 video (ratio 1.78, taller than 1.33) gets height
     * 978 and width 978/1.78 = 550. A 1280x720 video (ratio 0.5625) keeps width 734 and gets
     * height 412.
     */
    private void layoutPlayView() {
        if (playView == null || uploadData == null) {
            return;
        }
        int screenWidth = DisplayUtils.getScreenWidth();
        int width = (int) (screenWidth * 0.68F);
        int height;
        float COMMON_RATIO = 16.0F / 12.0F;
        float videoRatio = uploadData.getHeight() * 1.0f / uploadData.getWidth();
        if (COMMON_RATIO < videoRatio) {
            height = (int) (width * COMMON_RATIO);
            width = (int) (height / videoRatio);
        } else {
            height = (int) (width * videoRatio);
        }
        playView.getLayoutParams().width = width;
        playView.getLayoutParams().height = height;
        playView.requestLayout();
    }


    /**
     * Releases and unhooks any earlier manager, so a second intent does not leave two publishers
     * reporting here. It then creates a new manager bound to the current uploadData and gives
     * shareOperation the shared shareInfo.
     */
    private void startPublish() {
        if (publishManager != null) {
            publishManager.removeListener(this);
            publishManager.release();
        }
        publishManager = new PublishVideoManager(this, this);
        publishManager.setVideoData(uploadData);
        publishManager.setAutoSave(uploadData.isAutoSave());
        shareOperation.setShareInfo(shareInfo);

        // Loaded here, but it only runs on the share layout in onPublishSuccess.
        popupAnimation = AnimationUtils.loadAnimation(BaseApplication.getContext(), com.qihoo.qchatkit.R.anim.popup_up);

        if (!TextUtils.isEmpty(uploadData.getCover())) {
            // Decoding and blurring run on an IO worker, and each result goes back to the UI
            // thread through runOnUiThread before a view is touched. The raw frame goes to the
            // progress cover and a radius-25 blur of it goes to coverView. Either step stops
            // quietly if its bitmap is unusable.
            JobWorker.submit_IO(new JobWorker.Task<Object>() {
                @Override
                public Object doInBackground() {
                    final Bitmap bitmap = BitmapUtilsLite.loadBitmap(uploadData.getCover());
                    if (BitmapUtilsLite.isBitmapAvailable(bitmap)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressMarkView.setImageBitmap(bitmap);
                            }
                        });
                    }
                    if (!BitmapUtilsLite.isBitmapAvailable(bitmap)) {
                        return null;
                    }
                    Bitmap coverBmp = new StackBlurManager(bitmap).process(25);
                    if (!BitmapUtilsLite.isBitmapAvailable(coverBmp)) {
                        return null;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            coverView.setImageBitmap(coverBmp);
                        }
                    });
                    return null;
                }
            });
        }

        // The shrink runs whether or not a cover image was found.
        animateCoverShrink();

        // Only when should_compose is false does this method start the upload, from offset 0.
        if (!shouldCompose) {
            publishManager.startFrom(0);
        }
    }

    /**
     * Shrinks the progress cover from full size to 68% over 500 ms, the same 0.68 factor used for
     * the width of the preview box.
     */
    private void animateCoverShrink() {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.68f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.68f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(progressMarkView, pvhX, pvhY).setDuration(500L);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (publishManager != null && publishManager.isRunning()) {//如果还在发布的状态就不再改变布局
                    return;
                }
                // Reached only when no publish is running at the end of the animation. The tip is
                // then placed 27% of the screen height above the bottom, for example 631 px on a
                // 2340 px screen.
                tipLayout.setVisibility(View.VISIBLE);
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                int bottomMargin = (int) (screenHeight * 0.27f);
                ((RelativeLayout.LayoutParams) tipLayout.getLayoutParams()).bottomMargin = bottomMargin;
                tipLayout.requestLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Gives the progress cover the full screen width and the video's aspect ratio; for example,
     * 720x1280 on a 1080 px screen gives a height of 1920 px. It also clears any earlier
     * translation or scale, so a reload starts from the unshrunk state.
     */
    private void layoutCover() {
        if (progressMarkView == null || uploadData == null) {
            return;
        }
        progressMarkView.setProgress(0);

        int screenWidth = DisplayUtils.getScreenWidth();

        int height = (int) (uploadData.getHeight() * 1.0F / uploadData.getWidth() * screenWidth);

        progressMarkView.getLayoutParams().width = screenWidth;
        progressMarkView.getLayoutParams().height = height;
        progressMarkView.setTranslationY(0);
        progressMarkView.setScaleX(1.0f);
        progressMarkView.setScaleY(1.0f);
        progressMarkView.requestLayout();
    }


    /**
     * Fills the author, nickname, plugin type and origin into shareInfo before any share click.
     * from falls back to 2 when uploadData keeps its default of -1, and setOptionalShareData
     * receives the author uid with fixed tags.
     */
    @Override
    public void onPublishPrepared() {
        shareInfo.author = UserUtilsLite.getUid();
        shareInfo.pluginType = uploadData.pluginType;
        shareInfo.nickName = UserUtilsLite.getNickname();
        if (uploadData.getFrom() != -1) {
            shareInfo.from = uploadData.getFrom();
        } else {
            shareInfo.from = 2;
        }
        shareInfo.setOptionalShareData(shareInfo.author, "video_publish", "video");
    }

    /**
     * Ignored after the activity is destroyed. Values above 100 are capped, so the text and cover
     * never show more than 100%; lower values pass through as given.
     */
    @Override
    public void onPublishProgress(int progress) {
        if (destroyed) {
            return;
        }
        if (progress > 100) {
            progress = 100;
        }
        if (progressText != null) {
            progressText.setText(progress + "%");
        }
        if (progressMarkView != null) {
            progressMarkView.setProgress(progress);
        }
    }

    /**
     * Shows a toast and closes the screen, the same handling as onPublishFailed.
     */
    @Override
    public void onPublishError() {
        if (destroyed) {
            return;
        }
        ToastUtils.showToast(this, StringUtils.getString(R.string.c73));
        finish();
    }

    /**
     * For person videos the screen closes at once. Otherwise the progress views are hidden and the
     * share layout, preview player and close button are shown, and then the listener is removed so
     * no further callbacks arrive.
     */
    @Override
    public void onPublishSuccess() {
        if (destroyed) {
            return;
        }
        //遛哈页面发视频就不需要进入分享环节,直接关闭就好
        if (uploadData != null && VideoUploadData.isPengpengVideo(uploadData.getMode())) {
            if (publishManager != null) {
                publishManager.removeListener(this);
            }
            finish();
            return;
        }

        if (tipLayout != null) {
            tipLayout.setVisibility(View.GONE);
        }
        if (progressMarkView != null) {
            progressMarkView.setVisibility(View.GONE);
        }
        if (shareLayout != null) {
            shareLayout.setVisibility(View.VISIBLE);
            if (popupAnimation != null) {
                shareLayout.startAnimation(popupAnimation);
            }
        }
        if (contentLayout != null) {
            contentLayout.setVisibility(View.VISIBLE);
        }
        if (playView != null) {
            if (uploadData.getVideo() != null) {
                playView.play(uploadData.getVideo());
            }
        }
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }
        // Success statistics are sent only for compose index 1 or 2; any other index sends
        // nothing.
        if (publishManager != null) {
            publishManager.removeListener(this);
            int composeIndex = ComposeVideoManager.getInstance().getComposeIndex();
            if (composeIndex == 1) {
                EventAgentWrapper.onEvent(this, "mv_publish_success");
            } else if (composeIndex == 2) {
                EventAgentWrapper.onEvent(this, "self_timer_publish_success");
            }
        }
    }

    @Override
    public void onPublishFailed(String errorInfo) {
        if (destroyed) {
            return;
        }
        ToastUtils.showToast(this, StringUtils.getString(R.string.c73));
        finish();
    }

    /**
     * A manager that is still running is detached from this activity before the screen closes;
     * onDestroy still calls release on it, as it does on any manager.
     */
    @Override
    public void finish() {
        if (publishManager != null && publishManager.isRunning()) {
            publishManager.detach(this);
        }
        super.finish();
    }

    /**
     * Close finishes the screen; each other listed id maps one to one onto a share channel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.qihoo.qchatkit.R.id.btn_fabu_close:
                finish();
                break;
            case R.id.dic:
                shareTo(ShareManager.ShareChannel.WEIXIN_CIRCLE);
                break;
            case R.id.dia:
                shareTo(ShareManager.ShareChannel.WEIXIN);
                break;
            case R.id.dhp:
                shareTo(ShareManager.ShareChannel.QQ);
                break;
            case R.id.dht:
                shareTo(ShareManager.ShareChannel.QZONE);
                break;
            case R.id.di9:
                shareTo(ShareManager.ShareChannel.WEIBO);
                break;
            case R.id.di_:
                shareTo(ShareManager.ShareChannel.WEIBO_STORY);
                break;
            default:
                break;
        }
    }

    /**
     * Reachable only through share buttons, which become visible with the share layout in
     * onPublishSuccess, so publishManager is expected to hold the release id and cover URL. The
     * title is always the default share title, and desc falls back to it when the video has no
     * title.
     */
    private void shareTo(ShareManager.ShareChannel channel) {
        String desc = uploadData.getTitle();
        String image = publishManager.getCoverUrl(false);

        final String title = SharePopupMenu.DEFAULT_TITLE;
        final String releaseId = publishManager.getReleaseId();
        shareInfo.releateId = releaseId;

        shareInfo.url = ShareContentBuilder.buildLiveShareUrl(releaseId, shareInfo.author, UserUtilsLite.getUid());

        shareInfo.title = title;
        shareInfo.channel = channel;

        if (!TextUtils.isEmpty(desc)) {
            shareInfo.desc = desc;
        } else {
            shareInfo.desc = title;
        }
        shareInfo.imageUrl = image;

        shareInfo.mVideoParam = new VideoParam();
        //获取加了水印的本地视频，是否加成功由此变量(savePath)判断
        String savePath = uploadData.getSavePath();
        // Without a saved file, the raw recording is shared with its own size and shape and
        // watermark state 0. With one, only the saved path and state 1 are set.
        if (TextUtils.isEmpty(savePath)) {
            shareInfo.mVideoParam.mWatermarkState = 0;
            shareInfo.mVideoParam.localVideoPath = uploadData.getVideo();
            shareInfo.mVideoParam.mVideoWidth = uploadData.getWidth();
            shareInfo.mVideoParam.mVideoHeight = uploadData.getHeight();

            shareInfo.mVideoParam.mVideoType = uploadData.getVideoShape();

        } else {
            shareInfo.mVideoParam.mWatermarkState = 1;
            shareInfo.mVideoParam.localVideoPath = savePath;
        }

        shareOperation.doSocialShare(this, true, false);

        // Click statistics follow the same rule as the success statistics: only compose index 1 or
        // 2 sends an event.
        int composeIndex = ComposeVideoManager.getInstance().getComposeIndex();
        if (composeIndex == 1) {
            EventAgentWrapper.onPublishVideoShareClick(BaseApplication.getContext(), "mv_publish_share", channelName(channel));
        } else if (composeIndex == 2) {
            EventAgentWrapper.onPublishVideoShareClick(BaseApplication.getContext(), "self_timer_publish_share", channelName(channel));
        }
    }

    /**
     * Maps a channel to its statistics name; a channel not listed yields an empty string.
     */
    private String channelName(ShareManager.ShareChannel channel) {
        String channelName = "";
        if (ShareManager.ShareChannel.WEIXIN_CIRCLE == channel) {
            channelName = "pengyouquan";
        } else if (ShareManager.ShareChannel.WEIXIN == channel) {
            channelName = "weixin";
        } else if (ShareManager.ShareChannel.QQ == channel) {
            channelName = "qq";
        } else if (ShareManager.ShareChannel.QZONE == channel) {
            channelName = "qzone";
        } else if (ShareManager.ShareChannel.WEIBO == channel) {
            channelName = "weibo";
        } else if (ShareManager.ShareChannel.WEIBO_STORY == channel) {
            channelName = "weibo_story";
        }
        return channelName;
    }

    /**
     * Asks for confirmation only when a manager exists and is not running; during an upload, or
     * before any manager exists, the default back action runs. Person videos get a different
     * message and first-button text. Confirming cancels and resets the publish and closes the
     * screen, while the first button only dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        String messageStr = StringUtils.getString(R.string.s2);
        String firstTextStr = StringUtils.getString(R.string.c5i);
        String secondTextStr = StringUtils.getString(R.string.ac2);
        if (uploadData != null && VideoUploadData.isPengpengVideo(uploadData.getMode())) {
            messageStr = StringUtils.getString(R.string.c6m);
            firstTextStr = StringUtils.getString(R.string.c6i);
            secondTextStr = StringUtils.getString(R.string.ac2);
        }
        if (publishManager != null && !publishManager.isRunning()) {
            dialog = new CustomDialogNew(this);
            dialog.setMessage(messageStr);
            dialog.cancelButton.setText(firstTextStr);
            dialog.cancelButton.setVisibility(View.VISIBLE);
            dialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialog = null;
                }
            });
            dialog.confirmButton.setText(secondTextStr);
            dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialog = null;
                    publishManager.cancelPublish();
                    publishManager.reset();
                    VideoUploadActivity.this.finish();
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Finishes at once when no upload data can be read, so startPublish never runs without it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fy);
        initView();

        if (!loadIntentData(getIntent())) {
            finish();
            return;
        }
        startPublish();
    }

    /**
     * A new intent to the running activity restarts the whole flow with the new data; startPublish
     * releases the earlier manager first.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!loadIntentData(intent)) {
            finish();
            return;
        }
        startPublish();
    }

    /**
     * Removing a pending message 101 stops a completion that raced with pausing from restarting
     * playback in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (playView != null && playView.isPlaying()) {
            playView.pause();
            if (handler != null) {
                handler.removeMessages(101);
            }
        }
    }

    /**
     * Only a paused player is resumed; a stopped or never-started one stays as it is.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (playView != null && playView.isPaused()) {
            playView.resume();
        }
    }

    /**
     * Release runs on destroy even when finish has already detached this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (publishManager != null) {
            publishManager.release();
        }
        if (shareLayout != null) {
            shareLayout.clearAnimation();
        }
    }

    /**
     * Message 101 restarts the preview from the uploaded file; other codes are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                if (playView != null && uploadData.getVideo() != null) {
                    playView.play(uploadData.getVideo());
                }
                break;
        }
    }
}
