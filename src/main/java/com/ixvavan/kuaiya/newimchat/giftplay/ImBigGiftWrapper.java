/*
 * Queues incoming chat gifts and plays them one at a time, either on the big-gift view, on the
 * full-screen surface, through the PNG/video controller, or as face-sticker, 3D and virtual
 * effects run by the listener. addChatGift drops gifts the anchor side plays itself, puts largev
 * or effect-only gifts ahead of ordinary ones, and tries to start the queue head. doBigAnim claims
 * the shared animDoing flag, picks a player, and fills currentGift, giftId, titleText and
 * animPicUrl through prepareCurrentGift and parseTitle. Completion, failure and a 90-second
 * timeout all end in MSG_NEXT_GIFT on the WeakHandler, whose loadNextBigGift clears animDoing and
 * starts the next gift, preferring the full-screen queue. Listener-based players are skipped while
 * setBigGiftListener has not supplied a listener.
 */
package com.ixvavan.kuaiya.newimchat.giftplay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.GiftPropertyEffect;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.refactor.livefeature.gift.BigGiftView;
import com.bralefen.detail.refactor.livefeature.gift.BigGiftWrapper;
import com.bralefen.detail.refactor.livefeature.gift.GiftUtil;
import com.bralefen.detail.refactor.livefeature.gift.PngGiftController;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.live.config.HardwareSupport;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.video_render.IGiftInfo;
import com.bralefen.video_render.IGiftShowListener;
import com.bralefen.views.VoteSurface;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 私聊大礼物播放
 */
public class ImBigGiftWrapper implements EffectAnimCallback, WeakHandler.IHandler, BigGiftView.LoadNextBigGiftListener,VoteSurface.playFullParticleAnimCallBack, PngGiftController.PngGiftListener{

    /**
     * Plays the default animation through showGift; the constructor also registers this object as
     * its next-gift listener.
     */
    private BigGiftView bigGiftView;
    /**
     * Cleared when the listener reports show success or error.
     */
    private boolean isShowing;
    VoteSurface voteSurface;//大图效果
    /**
     * Copied from mGiftBean.amount in prepareCurrentGift and passed to showGift together with
     * animPicUrl and giftId.
     */
    private long giftAmount;

    /**
     * Read by addChatGift: when true, face-sticker, interactive and doodle gifts sent to someone
     * else are dropped instead of queued.
     */
    private boolean anchorSupportsFaceU;

    /**
     * Handled by handleMessage, which cancels the timeout and advances the queue.
     */
    private static final int MSG_NEXT_GIFT = 505;
    /**
     * Armed for 90 seconds each time playback starts; when it fires, the queue advances even if no
     * player reported completion.
     */
    private static final int MSG_ANIM_TIMEOUT = 606;

    /**
     * When false, addChatGift treats 3D and virtual gifts like face-sticker gifts, so they are
     * also dropped while anchorSupportsFaceU is set.
     */
    private boolean allow3DGift = true;
    /**
     * Both PK flags are recomputed by every parseTitle call and only choose the title layout.
     */
    private boolean hasPkPlayer = false;
    private boolean isLinkRoom = false;

    private WeakHandler handler;

    private SpannableString titleSpannable;

    private BigGiftWrapper.BigGiftWrapperListener bigGiftListener;

    /**
     * Handed to every listener-driven player; its capture() is called when the listener reports
     * the gift's best moment.
     */
    private AnimCaptureCallback captureCallback;
    /**
     * Set by doBigAnim and prepareCurrentGift; read by the listener callbacks and the timeout log
     * to know which gift is on screen.
     */
    private ChatGift currentGift;

    /**
     * Set true in the constructor; checked before starting the next normal gift from
     * loadNextBigGift and onFullScreenAnimDone, but not from addChatGift.
     */
    private AtomicBoolean canAnim = new AtomicBoolean();
    /**
     * True while a gift is playing; doBigAnim refuses to start another while it is set, and
     * loadNextBigGift clears it before picking the next gift.
     */
    public AtomicBoolean animDoing = new AtomicBoolean(false);
    /**
     * Ordered so largev or effect-only gifts sit before all ordinary gifts; the head is only
     * polled once doBigAnim accepts it.
     */
    private LinkedList<ChatGift> normalGiftQueue;
    private LinkedList<ChatGift> fullScreenGiftQueue;
    /**
     * Gets this object as its listener, so its showPngGift and showVideoGift calls come back here
     * and are forwarded to bigGiftListener.
     */
    private PngGiftController pngGiftController;

    /**
     * PK礼物label显示的颜色
     */
    private int[] pkColors = new int[]{
            Color.parseColor("#ff55c1"),       //PK 1号颜色
            Color.parseColor("#00b1ef")     //PK 2号颜色
    };
    /**
     * Registered on bigGiftListener by setBigGiftListener, so results of listener-rendered effects
     * come back through these methods.
     */
    private IGiftShowListener giftShowListener = new IGiftShowListener() {

        @Override
        public void onShowStart() {
            // Builds the title only when a current gift exists and is not effect-only; effect-only
            // gifts show no title.
            if (ImBigGiftWrapper.this.currentGift != null) {
                if(ImBigGiftWrapper.this.currentGift.isOnlyEffect()){
                    //只显示礼物效果
                    LivingLog.i("is_only_effect", "isOnlyEffect 只显示礼物效果");
                    return;
                }
                prepareGiftTitle(ImBigGiftWrapper.this.currentGift);
            }
        }

        @Override
        public void onShowSuccessed() {
            // A finished effect advances the queue through the handler, not by a direct call.
            isShowing = false;
            handler.sendEmptyMessage(MSG_NEXT_GIFT);
        }

        // A failed download falls back to the view animation for the same gift; animDoing stays
        // set, so the queue moves on when the view or the timeout asks for the next gift.
        @Override
        public void onDownloadFailed(IGiftInfo bean) {
            GiftUtil.logAction(40);
            String log = "surface gift anim download failed, ";
            if (bean == null) {
                ImBigGiftWrapper.this.scheduleNextGift();
                LogManager.getInstance().write(log+ "bean=" + bean);
                return;
            }
            // The cast requires the IGiftInfo to be a RenderGiftInfo, which is what doLocalEffect
            // passes to the listener.
            ChatGift chatBean = ((RenderGiftInfo) bean).getChatGift();
            if (chatBean == null || chatBean.mGiftBean == null ) {
                ImBigGiftWrapper.this.scheduleNextGift();
                LogManager.getInstance().write(log+ "bean=" + chatBean);
                return;
            }
            LogManager.getInstance().write(log +
                    "giftId:" + chatBean.mGiftBean.giftid + ", title:" + chatBean.mGiftBean.giftname);
            prepareCurrentGift(chatBean);
            showCurrentGift();
        }

        @Override
        public void onGiftBestTime() {
            LivingLog.d("wzt-gift", "big gift onGiftBestTime");
            if (ImBigGiftWrapper.this.captureCallback != null) {
                ImBigGiftWrapper.this.captureCallback.capture();
            }
        }

        // Same fallback as a failed download; it also deletes the gift's cached effect directory
        // after starting the view animation.
        @Override
        public void onShowGiftError(IGiftInfo bean) {
            ImBigGiftWrapper.this.isShowing = false;
            GiftUtil.logAction(41);
            String logInfo = "surface gift anim show failed, ";
            if (bean == null) {
                ImBigGiftWrapper.this.scheduleNextGift();
                LogManager.getInstance().write("surface gift anim download failed, bean=" + bean);
                return;
            }
            ChatGift chatBean = ((RenderGiftInfo) bean).getChatGift();
            if (chatBean == null || chatBean.mGiftBean == null) {
                ImBigGiftWrapper.this.scheduleNextGift();
                LogManager.getInstance().write(logInfo + "bean=" + chatBean);
                return;
            }
            LogManager.getInstance().write(logInfo +
                    "giftId:" + chatBean.mGiftBean.giftid
                    + ", title:" + chatBean.mGiftBean.giftname);
            prepareCurrentGift(chatBean);
            showCurrentGift();
            removeEffectFiles(chatBean.mGiftBean);
        }
    };

    /**
     * Set by parseTitle; passed to showGift and used in log lines.
     */
    private String giftId;

    /**
     * Either view may be null; each non-null one gets this object as its callback.
     */
    public ImBigGiftWrapper(BigGiftView bigGiftView, VoteSurface voteSurface) {
        handler = new WeakHandler(this);
        normalGiftQueue = new LinkedList<>();
        fullScreenGiftQueue = new LinkedList<>();
        this.bigGiftView = bigGiftView;
        this.voteSurface = voteSurface;
        pngGiftController = new PngGiftController(this);

        if (this.bigGiftView != null) {
            this.bigGiftView.setLoadNextBigGiftListener(this);
        }
        if (this.voteSurface != null) {
            this.voteSurface.setFullParticleAnimCallback(this);
        }
        canAnim.set(true);
    }

    /**
     * Removing first keeps at most one pending timeout, so each new start restarts the 90 000 ms
     * window instead of adding another timer.
     */
    private void scheduleTimeout() {
        handler.removeMessages(MSG_ANIM_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_ANIM_TIMEOUT, 90000L);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_NEXT_GIFT:
                // Clearing both message kinds collapses a burst of next-gift requests and a
                // pending timeout into a single loadNextBigGift call.
                handler.removeMessages(MSG_ANIM_TIMEOUT);
                handler.removeMessages(MSG_NEXT_GIFT);
                loadNextBigGift();
                break;
            case MSG_ANIM_TIMEOUT:
                // The timeout clears no state itself; it posts MSG_NEXT_GIFT so the normal advance
                // path in loadNextBigGift runs.
                handler.sendEmptyMessage(MSG_NEXT_GIFT);

                if (currentGift != null && currentGift.mGiftBean != null) {
                    LogManager.getInstance().writeWithTag("gift", "bigGift, MSG_ANIM_TIMEOUT, giftId:" + currentGift.mGiftBean.giftid);
                } else {
                    LogManager.getInstance().writeWithTag("gift", "bigGift, MSG_ANIM_TIMEOUT, currentChatBean is null");
                }
                break;
        }
    }

    /**
     * Effect-callback counterpart of the listener's download failure, with the same fallback to
     * the view animation.
     */
    @Override
    public void onDownloadFailed(IGiftInfo bean) {
        GiftUtil.logAction(40);
        String log = "surface gift anim download failed, ";
        if (bean == null) {
            scheduleNextGift();
            LogManager.getInstance().write(log + "bean=" + bean);
            return;
        }
        ChatGift chatBean = ((RenderGiftInfo) bean).getChatGift();
        if (chatBean == null || chatBean.mGiftBean == null) {
            scheduleNextGift();
            LogManager.getInstance().write(log + "bean=" + chatBean);
            return;
        }
        LogManager.getInstance().write(log +
                "giftId:" + chatBean.mGiftBean.giftid + ", title:" + chatBean.mGiftBean.giftname);
        prepareCurrentGift(chatBean);
        showCurrentGift();
    }

    //显示礼物的动画
    private void showCurrentGift() {
        // Uses the animPicUrl, giftId and giftAmount left by the last prepareCurrentGift and
        // parseTitle, so those must run first for the right gift.
        GiftUtil.logAnimUrl(animPicUrl);
        if (bigGiftView != null) {
            bigGiftView.showGift(animPicUrl, giftId, giftAmount);
        }
        scheduleTimeout();
    }
    private String titleText;
    private String animPicUrl;

    /**
     * Only the title is rebuilt here; animPicUrl and giftAmount stay as prepareCurrentGift left
     * them.
     */
    private void prepareGiftTitle(ChatGift chatBean) {
        if (chatBean != null && chatBean.mGiftBean != null) {
            parseTitle(chatBean, chatBean.mGiftBean.relativeInfo);
        }
    }

    /**
     * Acts only when animDoing is set; with the flag clear it returns without touching either
     * queue.
     */
    public void loadNextBigGift() {
        LogManager.getInstance().writeWithTag("gift", "bigGift, loadNextBig, mIsAnimDoing:" + animDoing.get());
        if (animDoing.get()) {
            animDoing.set(false);
            // A full-screen head is peeked, not polled; onFullScreenAnimDone removes it once its
            // animation ends.
            if (fullScreenGiftQueue.size() > 0) {
                ChatGift nextBean = fullScreenGiftQueue.peek();
                if (nextBean != null && !TextUtils.isEmpty(nextBean.fullScreenAnimUrl)) {
                    loadFullScreenAnim(nextBean);
                }
            } else {
                ChatGift nextBean = normalGiftQueue.peek();
                // The head is polled only when doBigAnim returns true; a false result leaves it
                // queued for the next advance.
                if (nextBean != null && canAnim.get() && doBigAnim(nextBean)) {
                    normalGiftQueue.poll();
                }
            }
        }
    }

    /**
     * True means the head is used up, either started or discarded because its gift or sender is
     * null; false means a gift is already playing and the bean must stay queued.
     */
    private boolean doBigAnim(ChatGift chatBean) {
        if (animDoing.get()) {
            if (chatBean != null && chatBean.mGiftBean != null && chatBean.mAuthorBean != null) {
                LogManager.getInstance().
                        write("bigGift, canAnim: false, giftId:"
                                + chatBean.mGiftBean.giftid + ", giftName"
                                + ":" + chatBean.mGiftBean.giftname + ", senderId:" + chatBean.mAuthorBean.getUid());
            }
            return false;
        } else {
            if (chatBean == null || chatBean.mGiftBean == null
                    || chatBean.mAuthorBean == null) {
                LogManager.getInstance().write("bigGift, canAnim, chatBean.giftInfo or chatBean.sender  is null:");
                // A malformed bean returns true without setting animDoing, so callers poll it and
                // drop it.
                return true;
            }

            animDoing.set(true);
            // Copies the property from relativeInfo when the gift bean has none, so later property
            // checks see it.
            if (chatBean.mGiftBean.property == null
                    && chatBean.mGiftBean.relativeInfo != null
                    && chatBean.mGiftBean.relativeInfo.property != null) {
                chatBean.mGiftBean.property = chatBean.mGiftBean.relativeInfo.property;
            }
            LogManager.getInstance().writeWithTag("gift", "bigGift, doBigAnim, giftId:" + chatBean.mGiftBean.giftid + ", giftName"
                    + ":" + chatBean.mGiftBean.giftname + ", senderId:" + chatBean.mAuthorBean.getUid());

            if (bigGiftView != null) {
                bigGiftView.reset();
            }
            // The PNG/video route is tried only when a listener exists; if the controller accepts
            // the gift, only the timeout is armed and the local effect path is skipped.
            if (bigGiftListener != null) {
                currentGift = chatBean;
                GiftUtil.logGift(currentGift);
                if(pngGiftController.playPngGift(chatBean)){
                    scheduleTimeout();
                    return true;
                }
            }
            // The title and picture are prepared before doLocalEffect so the fallback view
            // animation has its data ready.
            prepareCurrentGift(chatBean);
            return doLocalEffect(chatBean);
        }
    }

    /**
     * 本地效果，未播放本地效果时显示礼物动画
     * @return 总是返回 true
     */
    private boolean doLocalEffect(ChatGift chatBean) {
        // An effect starts only if the device supports face stickers, the listener allows and has
        // not disabled effects, and the Android property is face, interactive, 3D or virtual with
        // a non-null effect; otherwise the view animation plays.
        boolean isToMe = chatBean != null && chatBean.mReceiver != null && chatBean.mReceiver.getUid() != null && chatBean.mReceiver
                .getUid().equals(UserUtilsLite.getUserId());
        LivingLog.d("wzt-u", "doLocalEffect, toMe:" + isToMe + ", relativeInfo:" + chatBean.mGiftBean.relativeInfo);
        GiftRelativeInfo relativeInfo = chatBean.mGiftBean.relativeInfo;
        String senderId = chatBean.mAuthorBean != null ? chatBean.mAuthorBean.uid : "";
        LogManager.getInstance().write("faceU, doLocalEffect, giftId:" + giftId
                + ", title:" + titleText
                + ", useFaceU:" + HardwareSupport.useFaceU()
                + ", senderId:" + senderId);
        boolean effectStarted = false;

        if (HardwareSupport.useFaceU()) {
            //能执行普通faceu贴纸等效果
            if (bigGiftListener != null && bigGiftListener.canShowEffect()) {
                //显示普通faceu贴纸等效果
                if (relativeInfo != null
                        && relativeInfo.property != null && relativeInfo.property.property_android != null) {
                    GiftPropertyAndroid gpa = relativeInfo.property.property_android;
                    if (gpa.isFaceU() || gpa.isInteractive() || gpa.is3DGift() || gpa.iseffectVirtualGift()) {
                        GiftPropertyEffect effect = gpa.effect;
                        if (effect != null) {
                            String num = gpa.faceuRepeatNum;
                            GiftEffectModel m = effect.toEffectModel();
                            if (gpa.isInteractive()) {
                                //互动信息
                                m.interactiveInfo = chatBean.mGiftBean.interactive_info;
                            }
                            String url = m.url;

                            LivingLog.d("wzt-u", "url:" + url);
                            //贴纸效果未关闭时才播放
                            if (!bigGiftListener.isEffectDisabled()) {
                                LogManager.getInstance().write("faceU, before doRandomFaceU, giftId:"
                                        + giftId + ", title:" + titleText + ", pic:" + url);
                                GiftUtil.logAnimUrl(url);
                                if (gpa.is3DGift()) {
                                    // With 3D gifts turned off in preferences, the view animation
                                    // plays and the method returns before the timeout and
                                    // effectStarted lines, though showCurrentGift arms the timeout
                                    // itself.
                                    if (!PreferenceManager.is3DGiftEnabled()) {
                                        showCurrentGift();
                                        return true;
                                    }
                                    bigGiftListener.show3DGift(new RenderGiftInfo(chatBean), this, captureCallback);
                                } else if (gpa.iseffectVirtualGift()) {
                                    bigGiftListener.showVirtualGift(new RenderGiftInfo(chatBean), this, captureCallback);
                                } else {
                                    // Repeat count: faceuRepeatNum "3" gives 3, a value that fails
                                    // to parse such as "x" keeps 2, and an empty value gives 1 for
                                    // interactive stickers and 2 otherwise.
                                    int count = 2;
                                    if (!TextUtils.isEmpty(num)) {
                                        try {
                                            count = Integer.parseInt(num);
                                        } catch (Exception ex) {
                                        }
                                    } else if (gpa.isInteractive()) {
                                        //互动贴纸默认执行一次
                                        count = 1;
                                    }
                                    bigGiftListener.showFaceU(m, this, captureCallback, count);
                                }
                                // Listener-driven effects get the same 90-second timeout as the
                                // view animation.
                                scheduleTimeout();
                                effectStarted = true;
                            }
                        }
                    }
                }
            }
        }
        if (!effectStarted) {
            showCurrentGift();
        }
        return true;
    }

    /**
     * Returns early on a null bean or sender, but reads mGiftBean without a check; each caller
     * checks mGiftBean first.
     */
    private void prepareCurrentGift(ChatGift chatBean) {
        if (chatBean == null || chatBean.mAuthorBean == null) {
            return;
        }
        GiftRelativeInfo giftRelativeInfo = chatBean.mGiftBean.relativeInfo;
        parseTitle(chatBean, giftRelativeInfo);

        animPicUrl = chatBean.mGiftBean.getAnimPic();
        if (giftRelativeInfo != null && giftRelativeInfo.property != null && giftRelativeInfo.property.property_android != null) {
            GiftPropertyAndroid gpa = giftRelativeInfo.property.property_android;
            String pic = gpa.pic;
            // The property picture replaces the gift's own animation picture unless it is empty or
            // a ".zip"; for example "a.webp" replaces it and "a.zip" does not.
            if (!TextUtils.isEmpty(pic) && !pic.endsWith(".zip")) {
                animPicUrl = pic;
            }
        }
        currentGift = chatBean;
        GiftUtil.logGift(currentGift);
        giftAmount = chatBean.mGiftBean.amount;
    }

    /**
     * 添加礼物队列
     */
    public synchronized void addChatGift(ChatGift chatBean) {
        if (chatBean == null) {
            return;
        }
        // Gifts with a full-screen URL skip the filter below and are always queued.
        boolean hasFullScreenEffect = !TextUtils.isEmpty(chatBean.fullScreenAnimUrl);
        if (!hasFullScreenEffect) {
            //收礼人是当前用户时由本地播放
            boolean toMe = chatBean != null && chatBean.mReceiver != null && chatBean.mReceiver.getUid() != null && chatBean.mReceiver
                    .getUid().equals(UserUtilsLite.getUserId());
            GiftRelativeInfo relativeInfo = chatBean.mGiftBean != null ? chatBean.mGiftBean.relativeInfo : null;
            boolean canActive = false;
            if (!toMe && relativeInfo != null && relativeInfo.property != null
                    && relativeInfo.property.property_android != null) {
                GiftPropertyAndroid gpa = relativeInfo.property.property_android;
                //主播支持faceU时，faceU、互动和涂鸦礼物不在本地播放
                canActive = gpa.isFaceU() || gpa.isInteractive() || gpa.isTuyaGift();
                //不允许3D礼物时，3D和虚拟礼物同样处理
                if (!allow3DGift && (gpa.is3DGift() || gpa.iseffectVirtualGift())) {
                    canActive = true;
                }
            }
            // Only gifts not sent to the current user reach this check; a dropped gift is logged
            // and never queued.
            boolean playInServer = canActive && anchorSupportsFaceU;
            if (playInServer) {
                LogManager.getInstance().write("bigGift, anchor support faceU, roomid:" + chatBean.roomId
                        + ", giftId:" + chatBean.mGiftBean.giftid);
                return;
            }
        }
        if (chatBean.mGiftBean != null && chatBean.mAuthorBean != null) {
            LogManager.getInstance().writeWithTag("gift", "bigGift, addChatGift, giftId:" + chatBean.mGiftBean.giftid + ", giftName"
                    + ":" + chatBean.mGiftBean.giftname + ", senderId:" + chatBean.mAuthorBean.getUid());
        }
        // Priority insert: with [A(largev 1), B(0), C(0)] a new largev 1 or effect-only X goes in
        // before B, giving [A, X, B, C]; with no ordinary gift it is appended.
        if (chatBean.largev == 1 || chatBean.isOnlyEffect()) {
            int count = normalGiftQueue.size();
            boolean added = false;
            try {
                for (int i = 0; i < count; i++) {
                    ChatGift giftBean = normalGiftQueue.get(i);
                    if (giftBean != null) {
                        if (giftBean.largev != 1) {
                            normalGiftQueue.add(i, chatBean);
                            added = true;
                            break;
                        }
                    }
                }
                if (!added) {
                    normalGiftQueue.add(chatBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If the scan throws, the gift is put at the very front instead.
                normalGiftQueue.addFirst(chatBean);
            }
        } else {
            normalGiftQueue.addLast(chatBean);
        }
        // The head, which may not be the gift just added, is tried unless the full-screen surface
        // is playing; doBigAnim returns false while busy, so it stays queued.
        ChatGift nextBean = normalGiftQueue.peek();
        boolean isFullScreenEffectDoing = voteSurface != null && voteSurface.isPlaying;
        boolean doNextBigAnim = true;
        if(isFullScreenEffectDoing){
            doNextBigAnim = false;
        }
        if(doNextBigAnim){
            if(doBigAnim(nextBean)){
                normalGiftQueue.poll();
            }
        }
    }

    /**
     * A starting listener effect stops any PNG gift the listener is showing.
     */
    @Override
    public void onEffectAnimStart() {
        if (bigGiftListener != null) {
            bigGiftListener.stopCurrentPngGift();
        }
    }

    @Override
    public void onEffectAnimFailed() {
        LogManager.getInstance().write("effect anim failed, giftId:" + giftId + ", title:" + titleText);
        if (currentGift != null && currentGift.mGiftBean != null && currentGift.mGiftBean.isAndroidInteractive()) {
            handler.sendEmptyMessage(MSG_NEXT_GIFT);
        } else {
            showCurrentGift();
        }
    }

    /**
     * Clears only the normal queue and the view; the full-screen queue and pending handler
     * messages remain, and clearing animDoing lets the next addChatGift start at once.
     */
    public void clearGifts() {
        if (bigGiftView != null) {
            bigGiftView.clearAnimation();
        }
        if (normalGiftQueue != null) {
            normalGiftQueue.clear();
        }
        animDoing.set(false);
    }

    @Override
    public void scheduleNextGift() {
        handler.removeMessages(MSG_NEXT_GIFT);
        handler.sendEmptyMessage(MSG_NEXT_GIFT);
    }

    @Override
    public void requestNextGift() {
        handler.sendEmptyMessage(MSG_NEXT_GIFT);
    }

    /**
     * Writes giftId, hasPkPlayer, isLinkRoom, titleText and titleSpannable; callers must ensure
     * mGiftBean and mAuthorBean are non-null.
     */
    private void parseTitle(ChatGift chatBean, GiftRelativeInfo info) {
        giftId = chatBean.mGiftBean.giftid;
        String senderName = chatBean.mAuthorBean.getVerifiedName();
        GiftRelativeInfo relativeInfo = chatBean.mGiftBean.relativeInfo;
        boolean repeatHideGift = relativeInfo != null && relativeInfo.property != null && relativeInfo.property.isHideRepeatGift();

        // A gift whose property hides repeats never gets the PK layout from mPkInfo; a link room
        // id sets it anyway on the next line.
        hasPkPlayer = (chatBean.mPkInfo != null && chatBean.mPkInfo.hasSupportPlayer() && !repeatHideGift) ? true: false;
        isLinkRoom = !TextUtils.isEmpty(chatBean.link_room_id);
        if(isLinkRoom){
            hasPkPlayer = true;
        }
        if (hasPkPlayer) {
            if (isLinkRoom) {
                AuchorBean receiver = chatBean.mReceiver;
                String sendername = senderName;
                // PK titles cut names to 6 characters plus "...", so a 9-character name keeps its
                // first 6; the non-PK branch uses 8.
                if (sendername.length() > 6) {
                    sendername = StringUtils.substring(sendername, 0, 6) + "...";
                }
                String receivername = "";
                if (receiver != null) {
                    receivername = receiver.getVerifiedName();
                }
                if (receivername.length() > 6) {
                    receivername = StringUtils.substring(receivername, 0, 6) + "...";
                }
                boolean hasMulti = relativeInfo != null && relativeInfo.effect_repeat_num > 1;

                int titleId = R.string.a8s;
                if (!hasMulti) {
                    titleId = R.string.a8r;
                }
                titleText = StringUtils.getString(titleId, new Object[]{sendername, receivername, chatBean.mGiftBean.giftname});
                titleSpannable = new SpannableString(titleText);
            } else {
                AuchorBean receiver = chatBean.mReceiver;
                int no = 1;
                LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean = chatBean.mPkInfo.getSupportPkinfoBean();
                if (pkinfoBean != null) {
                    no = pkinfoBean.getNo();
                }
                // Clamps the PK side to 1 or 2 so it can index pkColors: 5 becomes 2 and 0 becomes
                // 1.
                no = (no > 2 ? 2 : (no < 1 ? 1 : no));

                // In an official PK, when the receiver is not the supported player, the title
                // names the supported side's anchor instead.
                if (receiver != null && pkinfoBean != null && chatBean.mPkInfo.isOfficial() && !pkinfoBean.isSupportPlayer(receiver.uid) && pkinfoBean.getAuchorBean() != null) {
                    receiver = pkinfoBean.getAuchorBean();
                }

                if (senderName.length() > 6) {
                    senderName = StringUtils.substring(senderName, 0, 6) + "...";
                }
                String receiverName = receiver != null ? receiver.getVerifiedName() : "";
                if (receiverName.length() > 6) {
                    receiverName = StringUtils.substring(receiverName, 0, 6) + "...";
                }

                boolean hasMulti = relativeInfo != null && relativeInfo.effect_repeat_num > 1;

                int titleId = R.string.a8s;
                if (!hasMulti) {
                    titleId = R.string.a8r;
                }
                titleText = StringUtils.getString(titleId, new Object[]{senderName, receiverName, chatBean.mGiftBean.giftname});
                titleSpannable = new SpannableString(titleText);
                // The colored span starts after the sender name plus 2 (multi) or 3 characters;
                // sender "Alice" with hasMulti false gives start 8, and receiver "Bob" gives end
                // 11.
                int start1 = senderName.length() + (hasMulti ? 2 : 3);
                int end1 = start1 + receiverName.length();
                titleSpannable.setSpan(new ForegroundColorSpan(pkColors[no - 1]), start1, end1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

        } else {
            if (senderName.length() > 8) {
                senderName = StringUtils.substring(senderName, 0, 8) + "...";
            }
            // The receiver name appears only when the related id yields an inviter uid that
            // differs from the receiver's uid; otherwise single-name templates are used.
            String inviterUid = ChatJsonUtils.getInviterUid(chatBean.mRelateId);
            String receiverName = "";
            if (!TextUtils.isEmpty(inviterUid) && (chatBean.mReceiver != null && !TextUtils.equals(inviterUid, chatBean.mReceiver.getUid()))) {
                receiverName = chatBean.mReceiver.getVerifiedName();
                if (!TextUtils.isEmpty(receiverName) && receiverName.length() > 8) {
                    receiverName = StringUtils.substring(receiverName, 0, 8) + "...";
                }
            }

            if (repeatHideGift) {
                GiftPropertyBean property = chatBean.mGiftBean.relativeInfo.property;
                LivingLog.d("BigGiftWrapper", "**parseTitle**"
                        + "property.repeat_gift_num=" + property.repeat_gift_num
                        + ",property.repeat_gift_name=" + property.repeat_gift_name);
                // Repeat-hidden gifts show the property's repeat count and name rather than the
                // gift name.
                titleText = StringUtils.getString(R.string.a8p, new Object[]{senderName, property.repeat_gift_num, property.repeat_gift_name});
            } else if (TextUtils.isEmpty(receiverName)) {
                if (info != null && info.isKTV()) {
                    titleText = StringUtils.getString(R.string.a7j, new Object[]{senderName, chatBean.mGiftBean.giftname});
                }else if(chatBean.mGiftBean.isSunGift()){
                    titleText = StringUtils.getString(R.string.a8w, new Object[]{senderName, chatBean.mGiftBean.giftname});
                }else {
                    boolean hasMulti = relativeInfo != null && relativeInfo.effect_repeat_num > 1;
                    int titleId = R.string.a8o;
                    if (hasMulti) {
                        titleId = R.string.a8q;
                    }
                    titleText = StringUtils.getString(titleId, new Object[]{senderName, chatBean.mGiftBean.giftname});
                }
            } else {
                boolean hasMulti = relativeInfo != null && relativeInfo.effect_repeat_num > 1;
                int titleId = R.string.a8t;
                if (hasMulti) {
                    titleId = R.string.a8u;
                }
                titleText = StringUtils.getString(titleId, new Object[]{senderName, receiverName, chatBean.mGiftBean.giftname});
            }
            titleSpannable = new SpannableString(titleText);
        }
    }

    /**
     * Deletes the effect directory named by the effect version under the app files path on an IO
     * worker; nothing happens when the version is empty.
     */
    private void removeEffectFiles(final GiftBean giftBean) {
        if (giftBean != null && giftBean.relativeInfo != null && giftBean.relativeInfo.property != null && giftBean.relativeInfo.property.property_android != null) {
            GiftPropertyEffect effect = giftBean.relativeInfo.property.property_android.effect;
            if (effect != null) {
                final String effectVer = effect.ver;
                if (!TextUtils.isEmpty(effectVer)) {
                    JobWorker.submit_IO(new JobWorker.Task<Object>() {
                        @Override
                        public Object doInBackground() {
                            String effectDir = GlobalFunctionsLite.getFilesPath(BaseApplication.getContext()) + "faceeff" + File.separator + effectVer;
                            FileUtilsLite.delete(effectDir);
                            return null;
                        }
                    });
                }
            }
        }
    }

    /**
     * Registering giftShowListener here is what routes listener effect results back into this
     * queue.
     */
    public void setBigGiftListener(BigGiftWrapper.BigGiftWrapperListener bigGiftListener) {
        this.bigGiftListener = bigGiftListener;
        if (this.bigGiftListener != null) {
            this.bigGiftListener.setGiftListener(giftShowListener);
        }
    }

    @Override
    public void onFullScreenAnimDone(final int animType) {
        if (bigGiftView == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                fullScreenGiftQueue.poll();
                if (fullScreenGiftQueue.size() > 0) {
                    ChatGift nextBean = fullScreenGiftQueue.peek();
                    if (nextBean != null) {
                        if (!TextUtils.isEmpty(nextBean.fullScreenAnimUrl)) {
                            loadFullScreenAnim(nextBean);
                        }
                    }
                } else {
                    ChatGift nextBean = normalGiftQueue.peek();
                    if (nextBean != null && canAnim.get()) {
                        if(doBigAnim(nextBean)){
                            normalGiftQueue.poll();
                        }
                    }
                }
            }
        });
    }

    /**
     * 加载大图动画
     */
    private void loadFullScreenAnim(final ChatGift chatBean) {
        // Type 0 loads a remote bitmap through Fresco; type 1 decodes a bundled drawable on an IO
        // worker; any other type plays nothing.
        if (chatBean.fullScreenType == 0) {
            if (TextUtils.isEmpty(chatBean.fullScreenAnimUrl)) {
                return;
            }
            FrescoImageLoader.getInstance().loadBitmap(chatBean.fullScreenAnimUrl, BaseApplication.getContext(), new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(final Bitmap bitmap) {
                    if (voteSurface != null) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            Bitmap aniBitmap = Bitmap.createBitmap(bitmap);
                            voteSurface.playFullScreenAnim(aniBitmap, chatBean.fullScreenType);
                        } else {
                            JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                                @Override
                                public void onComplete(Object result) {
                                    if (voteSurface != null) {
                                        onFullScreenAnimDone(chatBean.fullScreenType);
                                    }
                                }
                            });
                        }
                    } else {
                        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                            @Override
                            public void onComplete(Object result) {
                                if (voteSurface != null) {
                                    onFullScreenAnimDone(chatBean.fullScreenType);
                                }
                            }
                        });
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                }
            }, "gift");
        } else if (chatBean.fullScreenType == 1) {
            JobWorker.submit_IO(new JobWorker.Task<Bitmap>() {
                @Override
                public void onComplete(Bitmap result) {
                    if (voteSurface != null) {
                        // The decoded bitmap is handed to the surface; without a surface the
                        // animation is reported done straight away.
                        voteSurface.playFullScreenAnim(result, chatBean.fullScreenType);
                    } else {
                        onFullScreenAnimDone(chatBean.fullScreenType);
                    }
                }

                @Override
                public Bitmap doInBackground() {
                    Bitmap bitmap = BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.bb_);
                    return bitmap;
                }
            });
        }
    }

    @Override
    public void showPngGift(final IGiftInfo bean, String moviePath) {
        if(bigGiftListener != null){
            bigGiftListener.showPngGift(bean, moviePath);
        }
    }

    @Override
    public void showVideoGift(IGiftInfo bean, String filepath,  int totalTime) {
        if(bigGiftListener != null){
            bigGiftListener.showVideoGift(bean, filepath, totalTime);
        }
    }

    @Override
    public void onAnimEnd() {
    }
}
