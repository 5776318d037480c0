/*
 * Floating small video window for one linked guest in a live room, which keeps a render-engine
 * widget lined up with its on-screen position and shows the guest's status overlays. Changes in
 * position from setX/setY, translation and layout are posted to the main thread and pushed to
 * VideoRenderEngine as a rectangle. bindSlaveLink, setLinkStatus and updateMuteButton decide which
 * overlay groups, avatars and mute controls are shown. Touches are shared between a drag listener
 * and an optional ScrollController. Taps and engine callbacks reach the host through
 * SmallVideoControlListener. Most view setup is deferred to initView, so view fields stay null
 * until a method that calls it has run.
 */
package com.prinono.zego.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.constraint.ConstraintGroup;
import com.bralefen.detail.refactor.OnLinkUpdateFrameListener;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.video_render.RenderItemInfo;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.widget.LiveWidget;
import com.bralefen.video_render.widget.LiveWidgetListener;
import com.bralefen.video_render.widget.LiveWidgetUpdateFrameListener;
import com.bralefen.views.RoundedImageView;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.view.LianmaiPkVideoCoverView;

import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LinkVideoView extends ConstraintLayout implements View.OnClickListener,
        WeakHandler.IHandler, MyDragListener2.OnDragTouchCallback {

    // Hands out increasing render indexes shared by all link views
    static class IndexMaker {

        private AtomicInteger counter = new AtomicInteger(1);
        static IndexMaker instance = new IndexMaker();

        static int nextIndex() {
            return instance.counter.addAndGet(1);
        }
    }

    /**
     * Callbacks to the host that owns this window: render item creation, engine events, the target
     * screen, and user actions such as close, mute, drag and guest taps.
     */
    public interface SmallVideoControlListener {

        RenderItemInfo createRenderItem(String uid, String level, String gift, boolean mute, boolean border);

        void onRenderEvent(String uid, String msg, RenderItemInfo.RenderType renderType);

        void onSeiMeta(String uid, int msgSrc, long tsNtp, byte[] payload);

        TargetScreenSurface getTargetScreen();

        void onCloseClicked(LinkVideoView view);

        void onMuteReset(boolean muted);

        void onMuteToggled(boolean muted);

        void onMuteChanged(boolean muted);

        void onDragEnd();

        void onGuestClick(SlaveLink slaveLink);

        void onAttached(LinkVideoView view);

        void onWindowShown();
    }

    /**
     * Runs on the main looper and carries only messages 100, which shows the control group, and
     * 101, which hides it.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    SlaveLink slaveLink;
    SmallVideoControlListener controlListener;

    private boolean guideFlag = false;
    private boolean muted = false;
    private boolean isPkLink;
    private boolean dragEnabled = true;
    private boolean dragBounded = false;
    private MyDragListener2 dragListener;

    private ConstraintGroup infoGroup;
    private ImageView guideImage;
    private TextView messageView;
    private RoundedImageView avatarView;
    private TextView nicknameView;
    private TextView locationView;
    private ScrollController scrollController;
    private ConstraintGroup controlGroup;
    private ImageView closeButton;
    private ImageView muteButton;
    private SimpleDraweeView guestAvatarView;
    private ConstraintGroup guestGroup;
    private SimpleDraweeView avatarImage;
    private TextView nameView;
    private TextView hintView;
    private ConstraintGroup loadingGroup;
    private ImageView loadingImage;
    private LottieAnimationView animationView;
    private TextView statusTextView;
    private LianmaiPkVideoCoverView coverView;
    private OnLinkUpdateFrameListener frameListener;
    private View touchView;
    /**
     * Position slot reported by getRenderPos and written in log lines; it is set only through
     * setRenderPos.
     */
    private int renderPos = 1;
    /**
     * Set from the shared IndexMaker when the view is built, so each window starts with its own
     * index; resetIndexIfChanged replaces it when a different guest is bound.
     */
    private AtomicInteger renderIndex = new AtomicInteger(IndexMaker.nextIndex());
    private boolean allowLink = true;
    private CameraController cameraController = new CameraController(this);
    private PlayerController playerController = new PlayerController(this);
    /**
     * Passed to ensureInitialized; setVisibility checks it, and skipHide is honoured only when it
     * is not 0.
     */
    private int linkType = 1;
    private boolean initialized = false;
    private boolean muteHidden = false;
    private boolean skipHide;
    boolean touchEnabled = true;

    private LianmaiPkManager pkManager;

    /**
     * Last code given to setLinkStatus; updateMuteButton shows the mute button only while this is
     * 0.
     */
    private int linkStatus = 0;

    LiveWidget liveWidget;

    /**
     * Of the engine callbacks, only SEI metadata and render state changes are forwarded to
     * controlListener; the rest are ignored. Both forwarded calls return early while no listener
     * is set.
     */
    LiveWidgetListener liveWidgetListener = new LiveWidgetListener() {

        @Override
        public void onStreamMessage(@Nullable String streamID, @Nullable String msg) {

        }

        @Override
        public void onSizeChanged(int width, int height) {

        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onError(int what, long extra) {

        }

        @Override
        public void onStreamError(@Nullable String streamID, @Nullable String msg, int errorCode) {

        }

        @Override
        public void onInfo(int what, long extra) {

        }

        @Override
        public void onSeiMeta(String sei, int seiType, long seiPts, byte[] seiData) {
            if (controlListener == null) {
                return;
            }
            controlListener.onSeiMeta(sei, seiType, seiPts, seiData);
        }

        @Override
        public void onTargetFrame(@Nullable byte[] data, int width, int height) {

        }

        @Override
        public void onStreamEvent(@Nullable String streamID, @Nullable String msg) {

        }

        @Override
        public void onRenderStateChanged(@Nullable String streamID, @Nullable String msg, @NotNull RenderItemInfo.RenderType renderType) {
            if (controlListener == null) {
                return;
            }
            controlListener.onRenderEvent(streamID, msg, renderType);
        }

    };

    /**
     * Relays each frame update from the widget to the frameListener set through setFrameListener.
     */
    LiveWidgetUpdateFrameListener liveWidgetFrameListener = new LiveWidgetUpdateFrameListener() {
        @Override
        public void onUpdateFrame() {
            frameListener.onUpdateFrame();
        }
    };

    /**
     * INVISIBLE rather than GONE keeps the icon's space in the layout while the Lottie animation
     * plays in its place.
     */
    private void hideLoadingIcon() {
        setLoadingImageVisibility(View.INVISIBLE);
    }

    /**
     * Registers the header views with the info group, and each one is added with its own
     * visibility. The message view is added as GONE, so it stays hidden until setMessage shows it.
     */
    private void initInfoViews() {
        infoGroup = new ConstraintGroup(View.GONE);
        messageView = findViewById(R.id.buc);
        avatarView = findViewById(R.id.b1g);
        nicknameView = findViewById(R.id.cg3);
        locationView = findViewById(R.id.em);
        infoGroup.addView(findViewById(R.id.buq), R.id.buq, View.VISIBLE);
        infoGroup.addView(avatarView, R.id.b1g, View.VISIBLE);
        infoGroup.addView(nicknameView, R.id.cg3, View.VISIBLE);
        infoGroup.addView(locationView, R.id.em, View.VISIBLE);
        infoGroup.addView(messageView, R.id.buc, View.GONE);
    }

    /**
     * The mute button is looked up here but is not added to the group, so its visibility is driven
     * only by updateMuteButton, setMuteHidden and setLinkStatus.
     */
    private void initCloseViews() {
        controlGroup = new ConstraintGroup(View.GONE);
        closeButton = findViewById(R.id.tw);
        muteButton = findViewById(R.id.tx);
        controlGroup.addView(closeButton, R.id.tw, View.GONE);
    }

    private void initGuestViews() {
        guestGroup = new ConstraintGroup(View.GONE);
        avatarImage = findViewById(R.id.bun);
        nameView = findViewById(R.id.buo);
        hintView = findViewById(R.id.bup);
        guestGroup.addView(avatarImage, R.id.bun, View.VISIBLE);
        guestGroup.addView(nameView, R.id.buo, View.VISIBLE);
        guestGroup.addView(hintView, R.id.bup, View.VISIBLE);
    }

    private void initLoadingViews() {
        loadingGroup = new ConstraintGroup(View.GONE);
        loadingImage = findViewById(R.id.bum);
        animationView = findViewById(R.id.crb);
        statusTextView = findViewById(R.id.bul);
        loadingGroup.addView(loadingImage, R.id.bum, View.GONE);
        loadingGroup.addView(animationView, R.id.crb, View.GONE);
        loadingGroup.addView(statusTextView, R.id.bul, View.VISIBLE);
    }

    /**
     * The update is posted so that it runs on the main thread after the move that triggered it,
     * when getX and getY already hold the new values. Nothing is sent while linking is disallowed,
     * while the view is not VISIBLE, or when no listener, widget or target screen is set. For
     * x=100, y=200, width=300 and height=400 the engine receives Rect(100, 200, 400, 600). getX
     * and getY include translation, so dragging moves the video with the window.
     */
    private void notifyPositionChanged() {
        if (!isAllowLink()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (getVisibility() != View.VISIBLE) {
                    return;
                }
                if (controlListener == null) {
                    return;
                }
                if (liveWidget != null) {
                    TargetScreenSurface target = getScreenSurface();
                    LivingLog.logInfo("wzt-link", "onViewPosChanged getLeft()=" + getLeft()
                            + " x=" + getX() + "  RenderPos=" + renderPos
                            + " index=" + renderIndex.get() + " screen=" + target);
                    if (target == null) {
                        return;
                    }
                    Rect rect = new Rect((int) getX(), (int) getY(), (int) getX() + getWidth(), (int) getY() + getHeight());
                    VideoRenderEngine.instance.updateWidgetPosition(liveWidget, rect, target);
                }

            }
        });
    }

    /**
     * Starts the Lottie animation if it is not already running, and shows it; calling it again
     * while it plays does not restart it.
     */
    private void stopLoadingAnimation() {
        if (animationView != null) {
            if (!animationView.isAnimating()) {
                animationView.playAnimation();
            }
            setLoadingAnimVisibility(View.VISIBLE);
        }
    }

    private void setLoadingAnimVisibility(int visibility) {
        if (loadingGroup != null) {
            loadingGroup.setViewVisibility(R.id.crb, visibility);
        }
    }

    private void setLoadingImageVisibility(int visibility) {
        if (loadingGroup != null) {
            loadingGroup.setViewVisibility(R.id.bum, visibility);
        }
    }

    private void setLoadingGroupVisibility(int visibility) {
        if (loadingGroup != null) {
            loadingGroup.setVisibility(visibility);
        }
    }

    /**
     * The initialized flag makes this idempotent, so every public entry point can call it first.
     * The layout is inflated into this view. The drag listener takes the current dragEnabled and
     * dragBounded fields, so values given to setDragEnabled or setDragBounded before
     * initialization still apply. initCloseViews must run before closeButton and muteButton get
     * listeners, because it is what assigns them. The cover view receives whatever manager
     * setPkManager stored earlier.
     */
    private void initView() {
        if (initialized) {
            return;
        }
        initialized = true;
        View root = ViewGroup.inflate(getContext(), R.layout.a3s, this);
        guideImage = root.findViewById(com.qihoo.qchatkit.R.id.anim_view);

        touchView = root.findViewById(R.id.buj);
        initCloseViews();
        dragListener = new MyDragListener2(LinkVideoView.this);
        dragListener.setDragEnabled(dragEnabled);
        dragListener.setBounded(dragBounded);
        touchView.setOnTouchListener(dragListener);
        dragListener.setDragTouchCallback(this);
        touchView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        initInfoViews();
        guestAvatarView = findViewById(R.id.buk);
        initGuestViews();
        initLoadingViews();
        coverView = findViewById(R.id.cs3);
        coverView.setManager(pkManager);
    }

    private void setGuestHintVisibility(int visibility) {
        if (guestGroup != null) {
            guestGroup.setViewVisibility(R.id.bup, visibility);
        }
    }

    private void setGuestGroupVisibility(int visibility) {
        if (guestGroup != null) {
            guestGroup.setVisibility(visibility);
        }
    }

    private void showLoadingImage() {
        setLoadingImageVisibility(View.VISIBLE);
    }

    /**
     * Stops the animation and rewinds it to the first frame, so the next play starts from the
     * beginning, then removes it from the layout.
     */
    private void resetLoadingAnimation() {
        if (animationView != null) {
            animationView.cancelAnimation();
            animationView.setProgress(0.0F);
            setLoadingAnimVisibility(View.GONE);
        }
    }

    /**
     * Traced cases: a null new link keeps the index; binding when nothing is bound takes a fresh
     * index; if either link has no guest the index is kept; guests with the same uid keep it. Only
     * a switch from guest uid "a" to "b" draws a new value, for example 5 becoming 6 when nothing
     * else has drawn an index in between.
     */
    private void resetIndexIfChanged(SlaveLink newLink) {

        // 如果原值为null，有值，重置
        // 如果原值有不同的uid，重置
        if (newLink == null) {
            return;
        }
        if (slaveLink == null) {
            renderIndex.set(IndexMaker.nextIndex());
            return;
        }
        if (slaveLink.getGuest() == null || newLink.getGuest() == null) {
            return;
        }
        if (TextUtils.equals(slaveLink.getGuest().getUid(), newLink.getGuest().getUid())) {
            return;
        }
        renderIndex.set(IndexMaker.nextIndex());
    }

    public LinkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LiveWidget getLiveWidget() {
        return liveWidget;
    }

    public PlayerController getPlayerController() {
        return playerController;
    }

    public int getRenderPos() {
        return renderPos;
    }

    public SlaveLink getSlaveLink() {
        return slaveLink;
    }

    /**
     * Asks the listener each time rather than caching the screen, so the result follows whatever
     * target the host currently has.
     */
    @Nullable
    public TargetScreenSurface getScreenSurface() {
        return controlListener.getTargetScreen();
    }

    public int getLinkType() {
        return linkType;
    }

    public int getRenderIndex() {
        return renderIndex.get();
    }

    public void hideCoverView() {
        if (coverView != null) {
            coverView.setCoverVisible(false);
        }
    }

    public void hideGuideImage() {
        if (guideImage != null) {
            guideImage.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the same overlays that setLinkStatus clears for codes 3 and 4, but leaves the mute
     * button unchanged.
     */
    public void hideAllViews() {
        resetLoadingAnimation();
        if (guestAvatarView != null) {
            guestAvatarView.setVisibility(View.GONE);
        }
        setGuestGroupVisibility(GONE);
        setLoadingGroupVisibility(GONE);
    }

    /** A guest's link is bound to this window (resetLink unbinds it). */
    public boolean isConnected() {
        return slaveLink != null;
    }

    public boolean isAllowLink() {
        return allowLink;
    }

    /**
     * Returns false before initView has run, because the group does not exist yet.
     */
    public boolean isInfoGroupHidden() {
        return infoGroup != null && infoGroup.getVisibility() == View.GONE;
    }

    public boolean isPkLink() {
        return isPkLink;
    }

    /**
     * Drag bounds come from the screen size minus the status bar height, and in landscape the two
     * screen dimensions are passed in swapped order. With a 1080 by 2340 screen and an 80 px
     * status bar, portrait gives (1080, 2260) and landscape gives (2340, 1000).
     */
    public void onShowLinkWindow() {
        initView();
        if (DisplayUtils.isLandscape(getContext())) {
            dragListener.setBounds(DisplayUtils.getScreenHeight(), DisplayUtils.getScreenWidth() - DisplayUtils.getStatusBarHeight(getContext()));
        } else {
            dragListener.setBounds(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight() - DisplayUtils.getStatusBarHeight(getContext()));
        }

        if (controlListener != null) {
            controlListener.onAttached(this);
        }
    }

    /**
     * Clears the mute state and tells the host, then unbinds the guest. renderIndex is left
     * unchanged, but because slaveLink becomes null, the next bindSlaveLink draws a new index.
     */
    public void resetLink() {
        muted = false;
        if (controlListener != null) {
            controlListener.onMuteReset(muted);
        }
        slaveLink = null;
        guideFlag = false;
        isPkLink = false;
    }

    public void ensureInitialized(int type) {
        linkType = type;
        initView();
    }

    /**
     * initView runs first so that controlGroup exists before its close view is changed.
     */
    public void setCloseVisibility(int visibility) {
        initView();
        if (controlGroup != null) {
            controlGroup.setViewVisibility(R.id.tw, visibility);
        }
    }

    public void setControlVisibility(int visibility) {
        controlGroup.setVisibility(visibility);
    }

    public void setAllowLink(boolean allowLink) {
        this.allowLink = allowLink;
    }

    /**
     * The flag is stored even before the button exists, so updateMuteButton applies it later.
     */
    public void setMuteHidden(boolean hide) {
        if (muteButton != null) {
            muteButton.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
        muteHidden = hide;
    }

    public void setSkipHide(boolean skipHide) {
        this.skipHide = skipHide;
    }

    /**
     * Stored for initView, and also pushed at once if the cover view was already inflated, so the
     * order of calls does not matter.
     */
    public void setPkManager(LianmaiPkManager pkManager) {
        this.pkManager = pkManager;
        if (coverView != null) {
            coverView.setManager(pkManager);
        }
    }

    public void setLiveWidget(LiveWidget player) {
        this.liveWidget = player;
    }

    /**
     * Returning false while touch is disabled keeps every event from this window and its children.
     * While dragging is allowed, DOWN stops the outer ScrollController from scrolling and from
     * intercepting, MOVE keeps it from intercepting, and UP or CANCEL restore both. The event is
     * still passed to the children in every case.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        if (!dragEnabled) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (scrollController != null) {
                    scrollController.setScrollEnabled(false);
                    scrollController.requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (scrollController != null) {
                    scrollController.requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (scrollController != null) {
                    scrollController.setScrollEnabled(true);
                    scrollController.requestDisallowInterceptTouchEvent(false);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (scrollController != null) {
                    scrollController.setScrollEnabled(true);
                    scrollController.requestDisallowInterceptTouchEvent(false);
                }
                break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Stores the state and swaps the icon, then decides visibility in order. The button is hidden
     * when the bound guest has a non-empty uid that differs from the current user's. It is then
     * hidden for any linkStatus other than 0. Otherwise it follows muteHidden. muteButton must
     * already be initialized.
     */
    public void updateMuteButton(boolean isMute) {
        this.muted = isMute;
        if (isMute) {
            muteButton.setImageResource(R.drawable.bq4);
        } else {
            muteButton.setImageResource(R.drawable.bq3);
        }
        if (slaveLink != null
                && slaveLink.guest != null) {
            AuchorBean guestBean = slaveLink.guest;
            boolean hidden = false;
            // another user's link: the mute button is not ours to show
            if (!TextUtils.isEmpty(guestBean.uid)
                    && !TextUtils.equals(slaveLink.guest.uid, UserUtilsLite.getUid())) {
                hidden = true;
            }
            if (hidden) {
                muteButton.setVisibility(View.GONE);
                return;
            }
        }
        if (linkStatus != 0) {
            muteButton.setVisibility(View.GONE);
            return;
        }
        if (muteHidden) {
            muteButton.setVisibility(View.GONE);
        } else {
            muteButton.setVisibility(View.VISIBLE);
        }
    }

    public void setFrameListener(OnLinkUpdateFrameListener listener) {
        this.frameListener = listener;
    }

    /**
     * The guide is dismissed here only for windows where guideFlag is false. Setting the stored
     * count to 0 stops showGuideAnim from showing it again. onDragEnd fires only when the drag
     * listener still reports a drag in progress.
     */
    @Override
    public void onDragFinished() {
        if (!guideFlag) {
            if (guideImage != null && guideImage.getVisibility() == VISIBLE) {
                hideGuideImage();
                int num = PreferenceManagerLite.getInt("lianmai_small_window_guide_anim", 1);
                if (num == 1) {
                    PreferenceManagerLite.setInt("lianmai_small_window_guide_anim", 0);
                }
            }
        }
        if (dragListener.isDragging()) {
            if (controlListener != null) {
                controlListener.onDragEnd();
            }
        }
    }

    /**
     * Message 100 shows the controls only while a guest is bound, then queues 101 three seconds
     * later, which hides them again.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100: {
                if (slaveLink == null) {
                    return;
                }
                setControlVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(101, 3000);
                break;
            }
            case 101: {
                setControlVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Every code first hides the info header through updateGuestInfo, and an unlisted code does
     * nothing more. Codes 3 and 4 clear all overlays and the mute button. Codes 1, 2 and 14 show
     * the blurred guest avatar with name and hint. Codes 11 to 13 show the loading group with a
     * status text. Code 5 only refreshes the mute icon. The code is stored before initView, so
     * later calls to updateMuteButton see it.
     */
    public void setLinkStatus(int statusCode) {
        linkStatus = statusCode;
        initView();
        updateGuestInfo(View.GONE);
        switch (statusCode) {
            case 3:
            case 4:
                resetLoadingAnimation();
                if (guestAvatarView != null) {
                    guestAvatarView.setVisibility(View.GONE);
                }
                setGuestGroupVisibility(GONE);
                setLoadingGroupVisibility(GONE);
                if (muteButton != null) {
                    muteButton.setVisibility(View.GONE);
                }
                break;
            // Shows the blurred avatar background together with the guest card, and fills name and
            // avatar only when a guest is bound. Code 1 and code 2 each set a different hint text.
            case 1:
            case 2: {
                if (guestAvatarView != null) {
                    guestAvatarView.setVisibility(View.VISIBLE);
                }
                setLoadingGroupVisibility(GONE);
                setGuestGroupVisibility(VISIBLE);
                if (slaveLink != null && slaveLink.getGuest() != null) {

                    if (nameView != null) {
                        nameView.setText(slaveLink.getGuest().getVerifiedName());
                    }

                    if (avatarImage != null) {
                        FrescoImageLoader.getInstance().loadImage(avatarImage, slaveLink.getGuest().avatar, "user_avatar");
                    }
                    if (guestAvatarView != null) {
                        FrescoImageLoader.getInstance().loadBlurImage(guestAvatarView, slaveLink.getGuest().avatar, 10, "user_avatar");
                    }
                }
                if (hintView != null) {
                    if (statusCode == 1) {
                        hintView.setText(StringUtils.getString(R.string.b7y));
                        setGuestHintVisibility(VISIBLE);
                    } else if (statusCode == 2) {
                        hintView.setText(StringUtils.getString(R.string.b7j));
                        setGuestHintVisibility(VISIBLE);
                    } else if (statusCode == 14) {
                        setGuestHintVisibility(INVISIBLE);
                    }
                }
                resetLoadingAnimation();
                break;
            }
            // Code 11 plays the Lottie animation in place of the static icon. Codes 12 and 13 stop
            // and rewind it and show the static icon, so only one of the two is ever visible.
            case 12:
            case 13:
            case 11: {
                if (guestAvatarView != null) {
                    guestAvatarView.setVisibility(View.VISIBLE);
                }
                setGuestGroupVisibility(GONE);
                setLoadingGroupVisibility(VISIBLE);
                if (statusTextView != null) {
                    if (statusCode == 11) {
                        statusTextView.setText(StringUtils.getString(R.string.b7n));
                        stopLoadingAnimation();
                        hideLoadingIcon();
                    } else if (statusCode == 12) {
                        statusTextView.setText(StringUtils.getString(R.string.b7w));
                        resetLoadingAnimation();
                        showLoadingImage();
                    } else if (statusCode == 13) {
                        statusTextView.setText(StringUtils.getString(R.string.b7v));
                        resetLoadingAnimation();
                        showLoadingImage();
                    }
                }
                break;
            }
            // Same card as codes 1 and 2, but the hint is made INVISIBLE so that the card keeps
            // its layout.
            case 14: {
                if (guestAvatarView != null) {
                    guestAvatarView.setVisibility(View.VISIBLE);
                }
                setLoadingGroupVisibility(GONE);
                setGuestGroupVisibility(VISIBLE);
                if (slaveLink != null && slaveLink.getGuest() != null) {

                    if (nameView != null) {
                        nameView.setText(slaveLink.getGuest().getVerifiedName());
                    }

                    if (avatarImage != null) {
                        FrescoImageLoader.getInstance().loadImage(avatarImage, slaveLink.getGuest().avatar, "user_avatar");
                    }
                    if (guestAvatarView != null) {
                        FrescoImageLoader.getInstance().loadBlurImage(guestAvatarView, slaveLink.getGuest().avatar, 10, "user_avatar");
                    }
                }
                if (hintView != null) {
                    if (statusCode == 1) {
                        hintView.setText(StringUtils.getString(R.string.b7y));
                        setGuestHintVisibility(VISIBLE);
                    } else if (statusCode == 2) {
                        hintView.setText(StringUtils.getString(R.string.b7j));
                        setGuestHintVisibility(VISIBLE);
                    } else if (statusCode == 14) {
                        setGuestHintVisibility(INVISIBLE);
                    }
                }
                resetLoadingAnimation();
                break;
            }
            // linkStatus is already 5 at this point, so updateMuteButton refreshes the icon and
            // then leaves the button GONE.
            case 5: {
                updateMuteButton(muted);
                break;
            }
        }
    }

    /**
     * The host is told the window is shown only while the drag listener reports an active drag.
     */
    @Override
    public void onDragging() {
        if (dragListener.isDragging()) {
            if (controlListener != null) {
                controlListener.onWindowShown();
            }
        }
    }

    public void setRenderPos(int renderPos) {
        this.renderPos = renderPos;
    }

    public void setScrollController(ScrollController scrollController) {
        this.scrollController = scrollController;
    }

    /**
     * initView runs first so that coverView exists. The index check must compare against the old
     * slaveLink before the field is overwritten. For a non-null link the guest's uid and bean go
     * to the cover view, and a link without a guest is not handled here.
     */
    public void bindSlaveLink(SlaveLink slaveLink) {
        initView();
        resetIndexIfChanged(slaveLink);
        this.slaveLink = slaveLink;
        if (slaveLink != null) {
            coverView.setUid(slaveLink.getGuest().getUid());
            coverView.setGuest(slaveLink.getGuest());
        }
        updateMuteButton(muted);
    }

    /**
     * Close resets mute to false before notifying the host. Mute toggles the state and tells the
     * host before redrawing the button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tw: {
                updateMuteButton(false);
                if (controlListener != null) {
                    controlListener.onCloseClicked(this);
                }
                break;
            }
            case R.id.tx: {
                muted = !muted;
                controlListener.onMuteToggled(muted);
                updateMuteButton(muted);
                break;
            }
            // On PK windows, where guideFlag is true, a tap on a visible window with a bound guest
            // goes to onGuestClick; on other windows it reports the current mute state. A tap then
            // toggles the controls: if hidden they are shown at once by message 100, and if shown
            // any pending 101 is dropped and a new 101 hides them immediately.
            case R.id.buj: {
                hideGuideImage();
                if (guideFlag) {
                    if (slaveLink != null && controlListener != null && getVisibility() == View.VISIBLE) {
                        controlListener.onGuestClick(slaveLink);
                    }
                } else {
                    if (controlListener != null) {
                        controlListener.onMuteChanged(muted);
                    }
                }
                if (controlGroup.getVisibility() != View.VISIBLE) {
                    handler.sendMessage(handler.obtainMessage(100, 0, 0));
                } else {
                    handler.removeMessages(101);
                    handler.sendEmptyMessage(101);
                }
                break;
            }
        }
    }

    /**
     * Does not intercept anything itself; while a ScrollController is set it only asks it to stop
     * intercepting on DOWN and MOVE and to allow it again on UP or CANCEL.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            return false;
        }
        if (!dragEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        if (scrollController != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (scrollController != null) {
                        scrollController.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (scrollController != null) {
                        scrollController.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    if (scrollController != null) {
                        scrollController.requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (scrollController != null) {
                        scrollController.requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The render widget is repositioned only when the layout bounds actually change.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            LivingLog.logWarning("wzt-link", "onLayout " + l + " " + t + " " + r + " " + b
                    + "  RenderPos=" + renderPos + " index=" + renderIndex.get());
            notifyPositionChanged();
        }
    }

    /**
     * isPkLink is set after binding, and guideFlag picks it up only at the next setVisibility
     * call.
     */
    public void bindPkLink(SlaveLink slaveLink, boolean isPkLink) {
        bindSlaveLink(slaveLink);
        this.isPkLink = isPkLink;
    }

    public void setControlListener(SmallVideoControlListener controlListener) {
        this.controlListener = controlListener;
    }

    /**
     * Stored for initView and dispatchTouchEvent, and pushed to the drag listener if it already
     * exists.
     */
    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
        if (dragListener != null) {
            dragListener.setDragEnabled(enabled);
        }
    }

    public void setDragBounded(boolean enabled) {
        this.dragBounded = enabled;
        if (dragListener != null) {
            dragListener.setBounded(enabled);
        }
    }

    /**
     * Translation moves the drawn window without a layout pass, so the render widget is
     * repositioned here as well.
     */
    @Override
    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX);
        notifyPositionChanged();
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        notifyPositionChanged();
    }

    /**
     * Making the view visible runs onShowLinkWindow, which inflates it, so touchView is non-null
     * by the next line. Message 100 is then queued for one second later, except when linkType is
     * not 0 and skipHide is set. Any visibility other than VISIBLE resets mute and tells the host.
     * guideFlag is copied from isPkLink on every call, before the view's own visibility changes.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            onShowLinkWindow();
            touchView.setEnabled(true);
            if (linkType != 0) {
                if (!skipHide) {
                    handler.sendMessageDelayed(handler.obtainMessage(100, 1, 0), 1000);
                }
            } else {
                handler.sendMessageDelayed(handler.obtainMessage(100, 1, 0), 1000);
            }
        }
        if (touchView != null) {
            touchView.setVisibility(visibility);
        }
        if (visibility != VISIBLE) {
            muted = false;
            if (controlListener != null) {
                controlListener.onMuteReset(muted);
            }
        }
        guideFlag = isPkLink;
        super.setVisibility(visibility);
    }

    /**
     * Each absolute move is logged and posted to the render engine so the video follows the
     * window.
     */
    @Override
    public void setX(float x) {
        super.setX(x);
        LivingLog.logInfo("wzt-link", "setX " + x + "  RenderPos=" + renderPos
                + " index=" + renderIndex.get());
        notifyPositionChanged();
    }

    @Override
    public void setY(float y) {
        super.setY(y);
        LivingLog.logInfo("wzt-link", "setY " + y + "  RenderPos=" + renderPos
                + " index=" + renderIndex.get());
        notifyPositionChanged();
    }

    /**
     * Visibility goes through the info group, but the text is set directly, so initView must have
     * run.
     */
    public void setMessage(int visibility, String text) {
        if (infoGroup != null) {
            infoGroup.setViewVisibility(R.id.buc, visibility);
        }
        messageView.setText(text);
    }

    /**
     * The group visibility is applied even when no guest is bound. An empty location, or one that
     * contains the keep-secret string, is replaced with the fallback text R.string.clq.
     */
    public void updateGuestInfo(int visibility) {
        initView();
        infoGroup.setVisibility(visibility);
        if (slaveLink != null) {
            FrescoImageLoader.getInstance().loadImage(avatarView, slaveLink.getGuest().avatar, "user_avatar");
            avatarView.setAuthor(slaveLink.getGuest());
            nicknameView.setText(slaveLink.getGuest().nickname);
            String location = slaveLink.getGuest().location;
            if (TextUtils.isEmpty(location) || location.contains(StringUtils.getString(com.qihoo.qchat.R.string.keep_secret))) {
                location = StringUtils.getString(R.string.clq);
            }
            locationView.setText(location);
        }
    }

    /**
     * The stored count defaults to 1, so the guide is shown on the first call only and the count
     * is then set to 0.
     */
    public void showGuideAnim() {
        initView();
        if (guideImage != null) {
            int num = PreferenceManagerLite.getInt("lianmai_small_window_guide_anim", 1);
            if (num == 1) {
                guideImage.setVisibility(VISIBLE);
                PreferenceManagerLite.setInt("lianmai_small_window_guide_anim", 0);
            }
        }
    }

    public CameraController getCameraController() {
        return cameraController;
    }

    /**
     * Same rectangle that notifyPositionChanged sends to the engine: position including
     * translation, plus the current size.
     */
    Rect getVisibleRect() {
        return new Rect((int) getX(), (int) getY(), (int) getX() + getWidth(), (int) getY() + getHeight());
    }

    /**
     * initView runs first, so the returned cover view is never null.
     */
    public LianmaiPkVideoCoverView getCoverView() {
        initView();
        return coverView;
    }
}
