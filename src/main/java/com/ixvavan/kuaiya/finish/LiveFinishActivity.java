/*
 * Shows the summary screen for a finished live broadcast and builds a shareable image of it.
 * onCreate binds the views, then reads the replay feed from the launching intent, which fills in
 * the author, watch count, duration and rank label. That feed also starts a chain of requests: the
 * moment list, then achievement data (from cache or network), then the post-live guide check.
 * Separate requests fetch the verify notice and, for secret lives, the privacy counts. Each
 * callback drops its result once the activity is destroyed or finishing, and onDestroy cancels
 * every tracked task still reachable. finish() opens the verify notice and guide page gathered
 * along the way before closing.
 */
package com.ixvavan.kuaiya.finish;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AfterLiveJugementBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.PrivacyInfo;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.face.ImChatUitl;
import com.bralefen.finish.HonorDialog;
import com.bralefen.finish.LiveFinishGiftView;
import com.bralefen.finish.LiveFinishManager;
import com.bralefen.finish.LiveFinishMomentView;
import com.bralefen.finish.LiveFinishShareDialog;
import com.bralefen.finish.ShareTipsDialog;
import com.bralefen.finish.WonderfulHourManager;
import com.bralefen.finish.bean.LiveAchievementBean;
import com.bralefen.finish.manager.LiveStopManager;
import com.bralefen.gift.GiftInfo;
import com.bralefen.gift.ReceiveGiftManager;
import com.bralefen.live.utils.LiveUtils;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.LightTextView;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.radar.RadarView;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.ixvavan.kuaiya.dialog.VerifyChannelActivity;
import com.bralefen.me.WraningActivity;
import com.bralefen.moment.bean.MomentBean;
import com.bralefen.moment.bean.MomentItemBean;
import com.bralefen.profile.ta.PersonalActivity;
import com.lidroid.xutils.BaseBean;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own click listener for the buttons wired in initViews. The WeakHandler is built
 * around this instance and is only used here for delayed runnables, since handleMessage does
 * nothing.
 */
public class LiveFinishActivity extends BaseActivity implements View.OnClickListener, WeakHandler.IHandler {
    private TextView titleText;
    private SimpleDraweeView backgroundImage;
    private ViewGroup bottomContainer;
    private LinearLayout infoLayout;
    private TextView watchCountText;
    private TextView durationText;
    private TextView beanCountText;
    private RoundedImageView avatarImage;
    private TextView authorNameText;
    private TextView userNameText;
    private TextView subtitleText;
    /**
     * These four views are the pieces rendered into the share bitmaps, and three of them also get
     * their top margins from applyTopMargins.
     */
    private View shareRootView, shareAvatarView, shareContentView, shareGiftView;

    private RelativeLayout headerLayout;
    private RelativeLayout footerLayout;

    private View replayRankLayout;
    private TextView rankText;

    /**
     * Whether this view and giftView are visible decides the default share mode and whether the
     * share-mode toggle stays on screen.
     */
    private LiveFinishMomentView momentView = null;
    private LiveFinishGiftView giftView = null;

    private LiveFinishShareDialog shareDialog = null;
    private HonorDialog honorDialog = null;

    private AuchorBean author;
    /**
     * Stays empty until readIntentExtras copies the feed's relateid; every request and gift lookup
     * uses it as the live id.
     */
    private String relateId = "";
    private boolean isSecretLive = false;
    private ReplayFeed replayFeed;
    private String liveLabel;

    /**
     * onDestroy removes all of this handler's callbacks, which also drops a honor dialog still
     * waiting to be shown.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Makes loadBackground take effect only once per activity instance.
     */
    private boolean backgroundLoaded = false;

    /**
     * Cached share image files, two for each kind of image: the plain path is used normally, and
     * the Alt path when share mode is on and its toggle is visible. A file is reused while
     * isFileValid accepts it.
     */
    private String shareImagePath = "";
    private String shareImagePathAlt = "";
    private String shareShotPath = "";
    private String shareShotPathAlt = "";
    private AtomicBoolean shareSaving = new AtomicBoolean();
    private boolean hasWarning = false;
    private String warningReason = "";
    private Button stateButton;
    /**
     * Set only by a successful judgement response; finish() opens it as an in-app page when
     * non-empty.
     */
    private String guideUrl = null;
    /**
     * Comes from giftView.hasGifts in initViews, not from the intent, and selects the margin table
     * in adjustLayoutByState.
     */
    private boolean isPrivateLive = false;
    private boolean hasMoments = false;
    /**
     * Starts true and is checked by both adjustLayoutByState and applyTopMargins, so clearing it
     * freezes the current margins.
     */
    private boolean layoutAdjustEnabled = true;
    private ViewGroup loadingContainer;
    private TextView loadingText;
    private ViewGroup achievementContainer;
    private RadarView radarView;
    private View shareModeToggle;
    private boolean shareMode = false;
    private TextView modeText;
    private ImageView modeIcon;
    private TextView scoreText;
    /**
     * Set by bindMoments: 3 for a video moment list, 1 for fallback pictures, 2 for none. Only 1
     * makes the share button render the avatar-based image; the initial 0 uses the content-based
     * one.
     */
    public int momentMode;

    /**
     * Holds weak references, so a task already collected is simply skipped when onDestroy cancels
     * the rest; Vector's methods are synchronized.
     */
    private List<WeakReference<HttpTask>> httpTasks = new Vector();

    /**
     * Asks the server whether this finished live should lead to a guide page, and stores the URL
     * for finish(). It is called after achievement data is bound, or after the achievement request
     * fails.
     */
    private void loadAfterLiveJudgement() {
        ModelRequestListener listener = new ModelRequestListener<AfterLiveJugementBean>() {
            @Override
            public void onAsyncResponse(AfterLiveJugementBean result) {
            }

            @Override
            public void onResponse(AfterLiveJugementBean result) {
                // A non-zero errno is ignored, and guideUrl is only written when guidance is
                // allowed, so a later negative answer never clears an earlier URL.
                if (destroyed || isFinishing() || result.errno != 0) {
                    return;
                }
                if (result.getCan_be_guided()) {
                    guideUrl = result.getGuide_url();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, AfterLiveJugementBean errinfo) {
            }
        };
        HttpRequest request = new ModelRequest(1, HttpConstant.LIVE.AFTER_LIVE_JUDGEMENT, listener);
        request.addPostParameter("token", UserUtilsLite.getToken());
        request.addPostParameter("liveid", relateId);
        HttpTask httpTask = HttpClient.addRequest(request);

        // The weak reference lets onDestroy cancel the request without this list keeping a
        // finished task alive.
        httpTasks.add(new WeakReference(httpTask));
    }

    /**
     * The -1 default is replaced by readIntentExtras, which reads 0 when the extra is missing;
     * both values fall outside the 1..10 honor range.
     */
    private int rank = -1;
    private TextView rankLabelText = null;

    /**
     * Requires the "info" extra with a non-null author, otherwise the screen closes at once. The
     * steps run in order: relateId and giftInfo are set first because bindRankFeed reads giftInfo,
     * and momentView must already be bound by initViews.
     */
    private void readIntentExtras() {
        LivingLog.d("zs-live", "\u76f4\u64ad\u7ed3\u675f\u52a0\u8f7d");
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("info")) {
            hasWarning = intent.getBooleanExtra("warning", false);
            warningReason = intent.getStringExtra("reason");
            replayFeed = intent.getParcelableExtra("info");
            isSecretLive = intent.getBooleanExtra("isSecretLive", false);

            // A missing "rank" extra gives 0, which skips the rank label and the rank honor.
            rank = intent.getIntExtra("rank", 0);

            liveLabel = intent.getStringExtra("livelabel");

            if (replayFeed != null && replayFeed.author != null) {

                relateId = replayFeed.relateid;
                momentView.setRelateId(relateId);
                // Must run before bindRankFeed, which falls back to this gift's name when the rank
                // is outside 1..10.
                giftInfo = ReceiveGiftManager.getInstance().getTopWorldGift(relateId);

                author = replayFeed.author;
                bindAuthor(author);
                bindReplayFeed(replayFeed);
                bindRankFeed(replayFeed);
                ShareTipsDialog shareTipsDialog = new ShareTipsDialog(this);

                honorDialog = new HonorDialog(this);
                // Rank takes precedence over gift: a rank of 4 with a top gift shows only the rank
                // honor. With neither, no dialog is scheduled.
                if (rank >= 1 && rank <= 10) {
                    honorDialog.setRank(rank);
                    showHonorDialogDelayed();
                } else if (giftInfo != null) {
                    honorDialog.setGift(giftInfo);
                    showHonorDialogDelayed();
                } else {
                    skipHonorDialog();
                }
            } else {
                // The finish override runs here, but verifyNotice and guideUrl are still unset at
                // this point, so it only closes the screen.
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Shows the honor dialog 2000 ms later, skipping it if by then the activity is destroyed or
     * finishing.
     */
    private void showHonorDialogDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroyed || isFinishing()) {
                    return;
                }
                honorDialog.showDialog();
            }
        }, 2000);
    }

    /**
     * Filled by loadVerifyNotice; finish() launches VerifyChannelActivity with it when its url is
     * non-empty.
     */
    public VerifyChannelActivity.VerifyNotice verifyNotice;

    /**
     * Picks the avatar-based image only for picture moments (momentMode 1) and the content-based
     * image otherwise. The dialog is created once and reused for later taps.
     */
    private void showShareDialog() {
        String shareImagePath;
        if (momentMode == 1) {
            shareImagePath = createMomentShareImage();
        } else {
            shareImagePath = createShareImage();
        }

        if (shareDialog == null) {
            shareDialog = new LiveFinishShareDialog(this);
        }
        shareDialog.shareImage(shareImagePath);
        shareDialog.show();
    }

    /**
     * Returns the path of a JPEG built from the share root, the content view, the header and the
     * footer. A cached file is returned without re-rendering, so later UI changes are not captured
     * while it stays valid.
     */
    private String createShareImage() {
        String dest = "";
        // Both conditions are needed: when updateAchievement hides the toggle, shareMode can be
        // true while the plain path is still used.
        boolean useAlt = shareModeToggle != null && shareModeToggle.getVisibility() == View.VISIBLE
                && shareMode;
        if (useAlt) {
            // A new temp path is made when there is none yet or the old file is missing or under
            // 10 bytes.
            if (TextUtils.isEmpty(shareImagePathAlt) || !isFileValid(shareImagePathAlt)) {
                shareImagePathAlt = FileUtilsLite.createTempImagePath(BaseApplication.getContext());
                dest = shareImagePathAlt;
            } else {
                return shareImagePathAlt;
            }
        } else {
            if (TextUtils.isEmpty(shareImagePath) || !isFileValid(shareImagePath)) {
                shareImagePath = FileUtilsLite.createTempImagePath(BaseApplication.getContext());
                dest = shareImagePath;
            } else {
                return shareImagePath;
            }
        }
        try {
            Bitmap bmp = BitmapUtilsLite.getViewBitmap(shareRootView);
            Bitmap head = BitmapUtilsLite.getViewBitmap(shareContentView);
            if (head == null) {
                // Falls back to drawing the view directly when no cached drawing bitmap is
                // available.
                head = BitmapUtilsLite.drawViewBitmap(shareContentView);
            }
            Bitmap finalBmp = BitmapUtilsLite.mergeBitmaps(bmp,
                    head, BitmapUtilsLite.getViewBitmap(headerLayout), BitmapUtilsLite.getViewBitmap(footerLayout));
            // Quality 100 keeps the JPEG at the highest compression quality; when merging yields
            // null nothing is written.
            if (finalBmp != null) {
                BitmapUtilsLite.saveBitmap(finalBmp, new File(dest), 100, Bitmap.CompressFormat.JPEG);
            } else {
                shareSaving.set(false);
            }
            // Turns drawing caches back off after the snapshots are taken.
            shareContentView.setDrawingCacheEnabled(false);
            headerLayout.setDrawingCacheEnabled(false);
            footerLayout.setDrawingCacheEnabled(false);
            shareRootView.setDrawingCacheEnabled(false);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // The path is returned even when nothing was written; on the next tap isFileValid rejects
        // the missing file and rendering is tried again.
        return dest;
    }

    /**
     * Same steps as createShareImage, except the avatar view replaces the content view and the
     * result is cached in the shareShotPath slots.
     */
    private String createMomentShareImage() {
        String dest = "";
        boolean useAlt = shareModeToggle != null && shareModeToggle.getVisibility() == View.VISIBLE
                && shareMode;
        if (useAlt) {
            if (TextUtils.isEmpty(shareShotPathAlt) || !isFileValid(shareShotPathAlt)) {
                shareShotPathAlt = FileUtilsLite.createTempImagePath(BaseApplication.getContext());
                dest = shareShotPathAlt;
            } else {
                return shareShotPathAlt;
            }
        } else {
            if (TextUtils.isEmpty(shareShotPath) || !isFileValid(shareShotPath)) {
                shareShotPath = FileUtilsLite.createTempImagePath(BaseApplication.getContext());
                dest = shareShotPath;
            } else {
                return shareShotPath;
            }
        }
        try {
            Bitmap bmp = BitmapUtilsLite.getViewBitmap(shareRootView);
            Bitmap head = BitmapUtilsLite.getViewBitmap(shareAvatarView);
            if (head == null) {
                head = BitmapUtilsLite.drawViewBitmap(shareAvatarView);
            }
            Bitmap finalBmp = BitmapUtilsLite.mergeBitmaps(bmp,
                    head, BitmapUtilsLite.getViewBitmap(headerLayout), BitmapUtilsLite.getViewBitmap(footerLayout));
            if (finalBmp != null) {
                BitmapUtilsLite.saveBitmap(finalBmp, new File(dest), 100, Bitmap.CompressFormat.JPEG);
            } else {
                shareSaving.set(false);
            }
            shareAvatarView.setDrawingCacheEnabled(false);
            headerLayout.setDrawingCacheEnabled(false);
            footerLayout.setDrawingCacheEnabled(false);
            shareRootView.setDrawingCacheEnabled(false);
        } catch (Throwable t) {
            t.printStackTrace();
            Log.e("wzt-daw", "create ex", t);
        }
        return dest;
    }

    /**
     * Uses the achievement bean cached by LiveStopManager when there is one; otherwise it requests
     * it through the same manager.
     */
    private void requestAchievement() {
        LiveAchievementBean bean = LiveStopManager.getInstance().getCachedAchievement();
        if (bean != null) {
            bindAchievement(bean);
            return;
        }

        ModelRequestListener listener = new ModelRequestListener<LiveAchievementBean>() {
            @Override
            public void onAsyncResponse(LiveAchievementBean liveStopBean) {
            }

            @Override
            public void onResponse(LiveAchievementBean liveStopBean) {
                if (destroyed || isFinishing()) {
                    return;
                }
                bindAchievement(liveStopBean);
                // bindAchievement already ignores null, so a null result ends the chain without
                // the guide-page check.
                if (liveStopBean == null) {
                    return;
                }
                LivingLog.d("LiveFinishActivity", "requestStopLive:onResponse:data:", liveStopBean.data);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, LiveAchievementBean errinfo) {
                // On failure the achievement block stays hidden, but the guide check still runs so
                // finish() can redirect.
                achievementContainer.setVisibility(View.GONE);
                loadAfterLiveJudgement();
            }
        };
        LiveStopManager.getInstance().requestStopLive(listener);
    }

    private LightTextView consumerCountText = null;

    /**
     * Recomputed by bindRankFeed before any achievement state arrives, and read by
     * updateStateButton for state 1.
     */
    private boolean isBeyondFiveMinutes = true;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m5: {
                // This id is the state button, which deletes the replay and shows a toast for
                // success or failure.
                deleteReplay(relateId, true);
                break;
            }
            case R.id.agi: {
                PersonalActivity.launch(this,author.uid, "",0);
                break;
            }
            case R.id.agg: {
                // Goes through the finish override, so a pending verify notice or guide URL opens
                // on close.
                finish();
                break;
            }
            case R.id.dc3: {
                EventAgentWrapper.onEvent(LiveFinishActivity.this, "living_finish_share_click", "liveid", relateId);
                showShareDialog();
                break;
            }
            case R.id.sr: {
                // Flips share mode, which switches the radar chart and which cached share file is
                // used.
                setShareMode(!shareMode);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Paired with the release call in onDestroy.
        LiveFinishManager.getInstance().init();
        setContentView(R.layout.cn);
        initViews();
        readIntentExtras();
        // A warning from the intent opens the warning screen with the reason, and loadVerifyNotice
        // is skipped.
        if (hasWarning) {
            Intent intent = new Intent(LiveFinishActivity.this, WraningActivity.class);
            intent.putExtra("errmsg", warningReason);
            intent.putExtra("type", 2);
            startActivity(intent);
        } else {
            loadVerifyNotice();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        ReceiveGiftManager.getInstance().clear();
        if (handler != null) {
            // Passing null removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }

        for (WeakReference<HttpTask> reference : httpTasks) {
            HttpTask httpTask = reference.get();
            if (httpTask != null) {
                Log.d("leak","httptask = "+httpTask.getRequest().getUrl());
                httpTask.cancel();
            }

        }
        LiveStopManager.getInstance().release();
        LiveFinishManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void finish() {
        if (verifyNotice != null && !TextUtils.isEmpty(verifyNotice.url)) {
            Intent intent = new Intent(LiveFinishActivity.this, VerifyChannelActivity.class);
            intent.putExtra("verifyNotice", verifyNotice);
            startActivity(intent);
        }
        if (!TextUtils.isEmpty(guideUrl)) {
            JumpUtils.H5Inner.create(guideUrl).start();
        }
        super.finish();
    }

    /**
     * Makes the loading row visible with the given text; updateStateButton case 0 hides it again.
     */
    private void showLoadingText(int resid) {
        loadingContainer.setVisibility(View.VISIBLE);
        loadingText.setText(resid);
    }

    /**
     * Loads this live's moment list. Success and failure both go on to bind moments, refresh gifts
     * and request achievement data, so the chain continues even when the list cannot be loaded.
     */
    private void loadMomentVideos(String relateId) {
        LivingLog.d("zs-live", "\u76f4\u64ad\u7ed3\u675f\u52a0\u8f7d\u7cbe\u5f69\u5c0f\u89c6\u9891-----relateId===" + relateId);
        ModelRequestListener listener = new ModelRequestListener<MomentBean>() {
            @Override
            public void onAsyncResponse(MomentBean result) {
            }

            @Override
            public void onResponse(MomentBean result) {
                if (destroyed || isFinishing()) {
                    return;
                }
                if (result == null) {
                    return;
                }

                // The header count is what gets passed to momentView, which can differ from the
                // number of items in the list.
                int num = 0;
                if (result.head != null) {
                    num = result.head.smallvideos;
                }
                bindMoments(result.list, num);
                refreshGiftVisibility();
                requestAchievement();
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, MomentBean errinfo) {
                if (destroyed || isFinishing()) {
                    return;
                }
                // Binding null makes bindMoments try the stored pictures or hide the moment view.
                bindMoments(null, 0);
                refreshGiftVisibility();
                requestAchievement();
            }
        };
        HttpRequest request = new ModelRequest(HttpConstant.FEED.MOMENT_LIST, listener);
        request.addGetParameter("relateid", relateId);
        request.addGetParameter("offset", "");
        HttpTask httpTask = HttpClient.addRequest(request);
        httpTasks.add(new WeakReference(httpTask));
    }

    /**
     * Shows and fills the gift view only when the gift manager has gifts for this live id.
     */
    private void refreshGiftVisibility() {
        List<GiftInfo> giftInfoList = ReceiveGiftManager.getInstance().getGiftsByLive(relateId);
        // Assumes getGiftsByLive never returns null.
        if (giftInfoList.size() > 0) {
            giftView.setVisibility(View.VISIBLE);
            giftView.showGifts(relateId);
        } else {
            giftView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view and wires click handlers. It runs before the intent is read, so every
     * section that depends on data starts hidden and is revealed by later callbacks.
     */
    private void initViews() {
        shareSaving.set(false);

        titleText = (TextView) findViewById(R.id.agf);
        TextView headerTitleText = (TextView) findViewById(R.id.aga);

        shareRootView = findViewById(R.id.agk);
        shareAvatarView = findViewById(R.id.age);
        shareContentView = findViewById(R.id.agd);
        shareGiftView = findViewById(R.id.agc);
        infoLayout = (LinearLayout) findViewById(R.id.bf9);

        backgroundImage = (SimpleDraweeView) findViewById(R.id.agb);

        footerLayout = (RelativeLayout) findViewById(R.id.b_f);
        avatarImage = (RoundedImageView) findViewById(R.id.agj);
        authorNameText = (TextView) findViewById(R.id.agz);
        durationText = (TextView) findViewById(R.id.ags);
        ImageView closeIcon = (ImageView) findViewById(R.id.agg);

        subtitleText = (TextView) findViewById(R.id.agy);
        beanCountText = (TextView) findViewById(R.id.agu);

        headerLayout = (RelativeLayout) findViewById(R.id.ago);
        userNameText = (TextView) findViewById(R.id.agv);
        momentView = (LiveFinishMomentView) findViewById(R.id.bf_);

        watchCountText = (TextView) findViewById(R.id.d_5);

        giftView = (LiveFinishGiftView) findViewById(R.id.bf8);

        // relateId is still empty here, so getRelateId reads it straight from the intent's feed.
        isPrivateLive = giftView.hasGifts(getRelateId());

        consumerCountText = (LightTextView) findViewById(R.id.d88);

        replayRankLayout = findViewById(R.id.b7x);
        rankText = (TextView) findViewById(R.id.d86);
        // Stays hidden until setRankText gets achievement data.
        rankText.setVisibility(View.GONE);

        rankLabelText = (TextView) findViewById(R.id.dat);

        bottomContainer = (ViewGroup) findViewById(R.id.cqq);

        TextView shareText = (TextView) findViewById(R.id.dc3);

        avatarImage.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        shareText.setOnClickListener(this);
        // Stays hidden until bindMoments finds videos or pictures.
        momentView.setVisibility(View.GONE);


        ImageView powerRow1 = (ImageView) findViewById(R.id.agn);

        // The header is as tall as a fixed share of the screen width and is pulled up by its own height
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
        // On a 1080 px wide screen the height is 1080 * 0.29333332 = 316.8, cast to 316 px, with a
        // top margin of -316.
        params1.height = (int) (getResources().getDisplayMetrics().widthPixels * 0.29333332f);
        params1.topMargin = -params1.height;
        headerLayout.setLayoutParams(params1);

        stateButton = (Button) findViewById(R.id.m5);
        stateButton.setOnClickListener(this);

        loadingContainer = (ViewGroup) findViewById(R.id.cgv);
        loadingContainer.setVisibility(View.GONE);
        loadingText = (TextView) findViewById(R.id.dj9);

        achievementContainer = (ViewGroup) findViewById(R.id.c7);
        // Shown only after achievement data with a non-empty chart arrives.
        achievementContainer.setVisibility(View.GONE);
        radarView = (RadarView) findViewById(R.id.caz);

        shareModeToggle = findViewById(R.id.sr);
        shareModeToggle.setOnClickListener(this);

        modeText = (TextView) findViewById(R.id.dj0);
        modeIcon = (ImageView) findViewById(R.id.azd);

        scoreText = (TextView) findViewById(R.id.dit);

        // Starts in non-share mode: the radar is hidden and the plain share paths are used.
        setShareMode(false);
    }

    /**
     * Chooses between three moment modes: server videos (3), pictures kept by WonderfulHourManager
     * (1), or none (2). It then adjusts margins using the number of items shown.
     */
    private void bindMoments(List<MomentItemBean> list, int num) {
        int momentNum = 0;
        if (list != null && list.size() > 0) {
            LivingLog.d("zs-live", "\u7cbe\u5f69\u5c0f\u89c6\u9891num-----moment size:" + list.size());
            momentMode = 3;
            momentView.setVisibility(View.VISIBLE);
            momentView.setMoments(list, momentMode, num);
            hasMoments = true;
            momentNum = list.size();
        } else {
            // Only used when the server list is null or empty; each picture path becomes an item
            // that carries only a cover.
            List<String> picList = WonderfulHourManager.getInstance().getPictures(relateId);
            if (picList != null && picList.size() != 0) {
                List<MomentItemBean> picBeans = new ArrayList<>();
                for (int i = 0; i < picList.size(); i++) {
                    MomentItemBean temp = new MomentItemBean();
                    temp.cover = picList.get(i);
                    picBeans.add(temp);
                }
                momentMode = 1;
                momentView.setVisibility(View.VISIBLE);

                // For pictures the count passed is the number of pictures, not a server-reported
                // count.
                momentView.setMoments(picBeans, momentMode, picBeans.size());
                hasMoments = true;
                momentNum = picList.size();
            } else {
                LivingLog.d("zs-live", "\u6ca1\u6709\u7cbe\u5f69\u5c0f\u89c6\u9891,\u6267\u884c\u7cbe\u5f69\u65f6\u523b\u903b\u8f91-------\u7cbe\u5f69\u65f6\u523b\u6ca1\u6709\u56fe\u7247");
                momentView.setVisibility(View.GONE);
                momentMode = 2;
                hasMoments = false;
            }
        }
        // momentNum stays 0 when nothing is shown, which leads to the default margin cases.
        adjustLayoutByState(momentNum);
    }

    /**
     * The blurred background prefers the large avatar and uses the regular one only when the large
     * one is empty.
     */
    private void bindAuthor(AuchorBean info) {
        if (TextUtils.isEmpty(info.avatar_l)) {
            loadBackground(info.avatar);
        } else {
            loadBackground(info.avatar_l);
        }
        loadAvatarBadge(info.avatar, info.getVerifiedType(), info.getTuHaoMedal());
        setAuthorName(info.getVerifiedName());
        // The subtitle is formatted with the logged-in user's id, and the name row shows the
        // stored nickname rather than the author's name.
        setSubtitle(StringUtils.getString(R.string.ad2, UserUtilsLite.getUserId()));
        userNameText.setText(PreferenceManager.getNickname());
    }

    private void loadAvatarBadge(String url, int level, int hao) {
        FrescoImageLoader.getInstance().loadImage(avatarImage, url, "live_finish");
        avatarImage.setVerifiedAndMedal(level, hao);
    }

    private void setAuthorName(String name) {
        authorNameText.setText(name);
    }

    private void setWatchCount(String counts) {
        // Empty or null counts are shown as "0".
        if (TextUtils.isEmpty(counts)) {
            watchCountText.setText("0");
        } else {
            watchCountText.setText(counts);
        }
    }

    private void setDurationText(String duration) {
        durationText.setText(duration);
    }

    private void setBeanCount(String beans) {
        beanCountText.setText(beans);
    }

    private void loadBackground(String url) {
        if (backgroundLoaded) return;

        backgroundLoaded = true;
        LivingLog.d("LiveFinishActivity", "setLoadingData:bgUrl:", url);
        // Blur radius 60 is passed to the loader along with the "live_finish" tag.
        FrescoImageLoader.getInstance().loadBlurImage(backgroundImage, url, 60, "live_finish");
    }

    /**
     * Requested only for secret lives; it fetches the feed with privacy data and shows its
     * consumer count.
     */
    public void loadPrivacyInfo() {
        ModelRequestListener listener = new ModelRequestListener<BaseFocusFeed>() {

            @Override
            public void onAsyncResponse(BaseFocusFeed result) {

            }

            @Override
            public void onResponse(BaseFocusFeed result) {
                if (destroyed || isFinishing()) {
                    return;
                }
                if (result != null) {
                    PrivacyInfo privacyInfo = null;
                    // The feed parser may return either a LiveFeed or a ReplayFeed, and both carry
                    // privacy_info; any other subtype leaves the count unchanged.
                    if (result instanceof LiveFeed) {
                        LiveFeed feed = (LiveFeed) result;
                        privacyInfo = feed.privacy_info;
                    } else if (result instanceof ReplayFeed) {
                        ReplayFeed feed = (ReplayFeed) result;
                        privacyInfo = feed.privacy_info;
                    }
                    if (privacyInfo != null) {
                        setConsumerCount(NumberUtils.formatNumber(privacyInfo.consumers));
                    }
                }

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseFocusFeed errinfo) {

            }
        };
        ModelAdapterRequest request = new ModelAdapterRequest(0, HttpConstant.FEED.FEED_INFO, listener);
        request.setParser(new BaseFocusFeed.FocusFeedParser());
        request.addGetParameter("relateid", relateId);
        request.addGetParameter("privacy", "Y");
        HttpTask httpTask = HttpClient.addRequest(request);


        httpTasks.add(new WeakReference(httpTask));
    }

    private void setConsumerCount(String consumers) {
        if (TextUtils.isEmpty(consumers)) {
            consumerCountText.setText("0");
        } else {
            consumerCountText.setText(consumers);
        }
    }

    /**
     * Picks seven top margins in dp from whether the live counts as private and whether moments
     * are shown. For example, private with three moments uses a title margin of 50 dp, and any
     * other count uses 30 dp for one or two and 10 dp otherwise.
     */
    private void adjustLayoutByState(int num) {
        if (!layoutAdjustEnabled) {
            return;
        }
        if (isPrivateLive && hasMoments) {
            switch (num) {
                case 1:
                case 2:
                applyTopMargins(30, 20, 30, 15, 10, 20, 20);
                    break;
                case 3:
                applyTopMargins(50, 20, 30, 15, 10, 20, 20);
                    break;
                default:
                    applyTopMargins(10, 20, 30, 15, 10, 20, 20);
                    break;
            }
        } else if (!isPrivateLive && hasMoments) {
            switch (num) {
                case 3:
                    applyTopMargins(65, 35, 35, 25, 0, 35, 30);
                    break;
                default:
                    applyTopMargins(20, 0, 20, 25, 20, 10, 20);
                    break;
            }
        } else if (isPrivateLive && !hasMoments) {

            // Private lives without moments get the largest spacing, since nothing fills the
            // moment area.
            applyTopMargins(50, 0, 60, 50, 30, 40, 40);
        } else {
            applyTopMargins(20, 0, 20, 25, 20, 10, 20);
        }
    }

    /**
     * The flag drives the mode text and icon, whether the radar chart shows, and which cached
     * share file createShareImage and createMomentShareImage pick.
     */
    private void setShareMode(boolean canShare) {
        shareMode = canShare;
        modeText.setText(canShare ? R.string.arq : R.string.ars);
        modeIcon.setImageResource(canShare ? R.drawable.bb0 : R.drawable.bb1);
        radarView.setVisibility(canShare ? View.VISIBLE : View.GONE);
    }

    private void setSubtitle(String subTitle) {
        subtitleText.setText(subTitle);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * Falls back from relateId to the stored feed and then to the intent. Reading the intent also
     * stores the parsed feed in replayFeed, and an empty string is returned when none is found.
     */
    private String getRelateId() {
        if (!TextUtils.isEmpty(relateId)) {
            return relateId;
        } else {
            if (replayFeed != null) {
                return replayFeed.relateid;
            }
        }
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("info")) {
            replayFeed = intent.getParcelableExtra("info");
            if (replayFeed != null) {
                return replayFeed.relateid;
            }
        }
        return "";
    }

    private GiftInfo giftInfo = null;

    /**
     * Shows the score and radar chart, and hides the whole block when data or its chart is
     * missing.
     */
    private void updateAchievement(LiveAchievementBean data) {
        if (data == null) {
            achievementContainer.setVisibility(View.GONE);
            return;
        }

        String scoreStr = String.valueOf(data.score);
        String template = StringUtils.getString(R.string.a4u, scoreStr);
        SpannableString spanText = new SpannableString(template);
        // The 14sp span covers everything after the score digits. With score 87 it starts at index
        // 2, so it only lines up when the formatted text begins with the score.
        spanText.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(this, 14f)), scoreStr.length(), template.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        scoreText.setText(spanText);

        if (!Utils.isEmpty(data.chart)) {
            radarView.setData(RadarView.buildData(data.chart, radarView.getMaxValue()));

            // With moments or gifts on screen, sharing defaults to the plain layout and the toggle
            // stays so the user can switch. With neither, share mode turns on, the toggle is
            // removed and the score moves up 10 dp.
            if (momentView.getVisibility() == View.VISIBLE || giftView.getVisibility() == View.VISIBLE) {
                setShareMode(false);
            } else {
                setShareMode(true);
            }
            if (!(momentView.getVisibility() == View.VISIBLE || giftView.getVisibility() == View.VISIBLE)) {
                shareModeToggle.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scoreText.getLayoutParams();
                lp.topMargin = DisplayUtils.dpToPx(-10);
                scoreText.setLayoutParams(lp);
            }
        }
        // The block only appears when the chart has entries; a score alone does not show it.
        achievementContainer.setVisibility(Utils.isEmpty(data.chart) ? View.GONE : View.VISIBLE);
    }

    /**
     * Applies the replay state, achievement chart, rank and bean count, then starts the guide
     * check. Null data skips all of this, including the guide check.
     */
    private void bindAchievement(LiveAchievementBean data) {
        if (data == null) {
            return;
        }
        updateStateButton(data.state);
        updateAchievement(data);
        // data.rank is cast to int before being shown.
        setRankText((int) data.rank);
        setBeanCount(NumberUtils.formatNumber(data.beans));
        loadAfterLiveJudgement();
    }

    /**
     * Joins three strings and makes the middle one bold at 15sp. For rank 7, the span runs from
     * the end of the first string to the end of the string formatted with "7".
     */
    private void setRankText(int rank) {
        String temp = StringUtils.getString(R.string.a4n);
        String temp1 = StringUtils.getString(R.string.a55, String.valueOf(rank));
        String temp2 = StringUtils.getString(R.string.a54);
        String text = temp + temp1 + temp2;
        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(this, 15f)), temp.length(), temp.length() + temp1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new StyleSpan(Typeface.BOLD), temp.length(), temp.length() + temp1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        rankText.setText(spanText);
        rankText.setVisibility(View.VISIBLE);
    }

    /**
     * State 0 shows the delete button. States 1 and 2 hide it and show a loading message, which
     * for state 1 depends on isBeyondFiveMinutes. Any other value leaves the views unchanged.
     */
    private void updateStateButton(int state) {
        switch (state) {
        case 0:
            stateButton.setVisibility(View.VISIBLE);
            loadingContainer.setVisibility(View.GONE);
            break;
        case 1:
            stateButton.setVisibility(View.GONE);

                showLoadingText(isBeyondFiveMinutes ? R.string.arr : R.string.art);

            break;
        case 2:
            stateButton.setVisibility(View.GONE);

            showLoadingText(R.string.arr);

            break;
        }
    }

    /**
     * Fills watch count and duration, starts the moment request, and for secret lives shows the
     * rank row and requests privacy info.
     */
    private void bindReplayFeed(ReplayFeed feed) {
        setWatchCount(NumberUtils.formatNumber(feed.watches));
        loadMomentVideos(feed.relateid);
        if (isSecretLive) {
            replayRankLayout.setVisibility(View.VISIBLE);
            loadPrivacyInfo();
        } else {
            replayRankLayout.setVisibility(View.GONE);
        }
        if (feed.duration > 0) {
            setDurationText(TimeUtils.formatDuration(feed.duration, ":"));
        } else {
            // A zero or negative duration is shown as "00:01".
            setDurationText("00:01");
        }
    }

    /**
     * Sets the honor label from the rank or the top gift, and decides whether the live counts as
     * beyond five minutes.
     */
    private void bindRankFeed(ReplayFeed feed) {
        String label = "";
        // This range matches the honor dialog check above. Rank 0 therefore falls back to the top
        // gift label, if any.
        if (rank >= 1 && rank <= 10) {
            if (rank == 1) {
                // Ranks 1, 2 and 3 use their own strings; ranks 4 to 10 use one string formatted
                // with the number.
                label = StringUtils.getString(R.string.a4i);
            } else if (rank == 2) {
                label = StringUtils.getString(R.string.a4j);
            } else if (rank == 3) {
                label = StringUtils.getString(R.string.a4k);
            } else {
                label = StringUtils.getString(R.string.a4l, Integer.valueOf(rank));
            }
        } else {
            if (giftInfo != null) {
                label = StringUtils.getString(R.string.a4r, giftInfo.name);
            }
        }
        rankLabelText.setText(label);
        rankLabelText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);

        isBeyondFiveMinutes = true;
        LivingLog.i("\u76f4\u64ad\u7ed3\u675f\u7684\u65f6\u95f4", "feed.duration===" + feed.duration);
        // Both conditions are needed to clear the flag: a duration of 240 with user level 3 clears
        // it and shows the loading text at once, while a duration of 240 with level 6 keeps it
        // true.
        if (feed.duration <= 5 * 60 && UserUtilsLite.getLevel() <= 5) {
            isBeyondFiveMinutes = false;
        }
        LivingLog.i("\u76f4\u64ad\u7ed3\u675f\u7684\u65f6\u95f4", "mIsBeyond5===" + isBeyondFiveMinutes);
        if (!isBeyondFiveMinutes) {
            showLoadingText(R.string.art);
        }
    }

    /**
     * Sends liveLabel as the category name, which is null when the intent had no "livelabel"
     * extra, and keeps any returned notice for finish().
     */
    private void loadVerifyNotice() {


        ModelRequestListener listener = new ModelRequestListener<VerifyChannelActivity.VerifyInfo>() {
            @Override
            public void onAsyncResponse(VerifyChannelActivity.VerifyInfo result) {
            }

            @Override
            public void onResponse(VerifyChannelActivity.VerifyInfo result) {
                if (destroyed || isFinishing()) {
                    return;
                }
                if (result != null) {
                    // A response without a notice keeps any earlier value.
                    if (result.veriti_notice != null) {
                        verifyNotice = result.veriti_notice;
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, VerifyChannelActivity.VerifyInfo errinfo) {
            }
        };
        HttpRequest request = new ModelRequest(HttpConstant.FEED.VERIFY_NOTICE, listener);
        request.addGetParameter("cate_name", liveLabel);
        HttpTask httpTask = HttpClient.addRequest(request);

        httpTasks.add(new WeakReference(httpTask));
    }

    /**
     * Treats a file as usable only if it exists and holds at least 10 bytes.
     */
    private boolean isFileValid(String path) {
        File file = new File(path);
        return file.exists() && file.length() >= 10;
    }

    /**
     * Deletes the replay of the given live id. Toasts depend on showToast, and the success toast
     * is shown again in debug builds.
     */
    private void deleteReplay(String liveId, final boolean showToast) {
        LiveUtils.deleteReplay(liveId, new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean errinfo) {
                if (destroyed || isFinishing()) {
                    return;
                }
                LivingLog.d("LiveFinishActivity", "\u5220\u9664\u56de\u653e\u5931\u8d25");
                if (showToast) {
                    ToastUtils.showToast(LiveFinishActivity.this, StringUtils.getString(R.string.a4g));
                }
            }

            @Override
            public void onResponse(BaseBean result) {
                if (destroyed || isFinishing()) {
                    return;
                }
                if (showToast) {
                    ToastUtils.showToast(LiveFinishActivity.this, StringUtils.getString(R.string.n1));
                }
                // After a successful delete the button is hidden so it cannot be pressed again.
                stateButton.setVisibility(View.GONE);
                LivingLog.d("LiveFinishActivity", "\u5220\u9664\u56de\u653e\u6210\u529f");
                if (LivingLog.isDebug()) {
                    ToastUtils.showToast(LiveFinishActivity.this, "\u5220\u9664\u56de\u653e\u6210\u529f");
                }
            }

            @Override
            public void onAsyncResponse(BaseBean result) {
            }
        });
    }

    /**
     * Sets top margins in dp, converted to pixels, on seven views. The parameter names do not all
     * match their views: avatar goes to shareAvatarView, edgeTop to shareContentView and share to
     * shareGiftView. Each view must sit in a LinearLayout for the cast to hold.
     */
    private void applyTopMargins(int title, int avatar, int edgeTop, int share, int gift, int info, int bottom) {
        if (!layoutAdjustEnabled) {
            return;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleText.getLayoutParams();
        lp.topMargin = ImChatUitl.dpToPx(BaseApplication.getContext(), title);
        titleText.setLayoutParams(lp);
        lp = (LinearLayout.LayoutParams) shareAvatarView.getLayoutParams();
        lp.topMargin = ImChatUitl.dpToPx(BaseApplication.getContext(), avatar);
        shareAvatarView.setLayoutParams(lp);
        lp = (LinearLayout.LayoutParams) shareContentView.getLayoutParams();
        lp.topMargin = ImChatUitl.dpToPx(BaseApplication.getContext(), edgeTop);
        shareContentView.setLayoutParams(lp);
        lp = (LinearLayout.LayoutParams) shareGiftView.getLayoutParams();
        lp.topMargin = ImChatUitl.dpToPx(BaseApplication.getContext(), share);
        shareGiftView.setLayoutParams(lp);
        lp = (LinearLayout.LayoutParams) giftView.getLayoutParams();
        lp.topMargin = ImChatUitl.dpToPx(BaseApplication.getContext(), gift);
        giftView.setLayoutParams(lp);
        lp = (LinearLayout.LayoutParams) infoLayout.getLayoutParams();
        lp.topMargin = ImChatUitl.dpToPx(BaseApplication.getContext(), info);
        infoLayout.setLayoutParams(lp);
        lp = (LinearLayout.LayoutParams) bottomContainer.getLayoutParams();
        lp.topMargin = ImChatUitl.dpToPx(BaseApplication.getContext(), bottom);
        bottomContainer.setLayoutParams(lp);
    }

    private void skipHonorDialog() {
    }
}
