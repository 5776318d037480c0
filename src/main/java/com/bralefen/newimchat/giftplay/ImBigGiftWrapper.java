/*
 * Plays incoming big gifts one at a time, queueing the rest in pendingGifts and choosing how each
 * is shown. A gift can go to a PNG or video widget through PngGiftController, to a faceU,
 * interactive, 3D or virtual effect through the listener, or to a static picture in BigGiftView as
 * a fallback. addGift enqueues the gift, putting largev-1 and effect-only gifts ahead of the first
 * queued gift whose largev is not 1, and starts the head if nothing is playing. playBigGift sets
 * animDoing, which holds back further gifts until a completion, an error or the 90-second watchdog
 * posts MSG_NEXT_GIFT. That message runs on the WeakHandler, where loadNextBigGift clears
 * animDoing and starts the next full-screen animation or the next queued gift.
 */
package com.bralefen.newimchat.giftplay;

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
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.GiftPropertyEffect;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.refactor.livefeature.gift.BigGiftView;
import com.bralefen.detail.refactor.livefeature.gift.BigGiftWrapper;
import com.bralefen.detail.refactor.livefeature.gift.GiftUtil;
import com.bralefen.detail.refactor.livefeature.gift.PngGiftController;
import com.bralefen.env.WidgetZorder;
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
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.widget.GiftWidget;
import com.bralefen.views.VoteSurface;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 此类整合大礼物（PNG静态、PNG帧动画、Surface视频、faceU特效）的播放控制，调用方不用处理多个礼物排队播放的问题。
 * 如需接收动画播放结束的回调，可调用setListener()设置回调接口。
 */
public class ImBigGiftWrapper implements EffectAnimCallback, WeakHandler.IHandler, BigGiftView.LoadNextBigGiftListener, VoteSurface.playFullParticleAnimCallBack, PngGiftController.PngGiftListener {
    /**
     * Shows the static fallback picture and reports load-next through the listener set in the
     * constructor; release() nulls it, after which onAnimEnd(int) returns at once.
     */
    private BigGiftView bigGiftView;
    /**
     * Runs full-screen particle animations; its animStarted flag keeps addGift from starting a
     * gift, and it calls back onAnimEnd(int) when an animation finishes.
     */
    VoteSurface voteSurface;
    /**
     * Render-engine widget for PNG-sequence and video gifts, created lazily by showGiftWidget;
     * stop() and release() remove it from VideoRenderEngine and drop it, so the next gift builds a
     * fresh one.
     */
    GiftWidget giftWidget;
    /**
     * Set true at the end of the constructor; onAnimEnd(int) and loadNextBigGift only start a
     * queued gift while it is true.
     */
    private AtomicBoolean ready = new AtomicBoolean();
    /**
     * True from the moment playBigGift starts a gift until loadNextBigGift, reset() or stop()
     * clears it; while it is true, playBigGift refuses new gifts and they stay queued.
     */
    public AtomicBoolean animDoing = new AtomicBoolean(false);
    /**
     * Gifts waiting to play, head first; an entry is removed only after playBigGift accepts it, so
     * a gift refused while another plays stays at the head.
     */
    private LinkedList<ChatGift> pendingGifts = new LinkedList<>();
    /**
     * Gifts whose full-screen animation is pending, with the playing one at the head; while it is
     * non-empty, loadNextBigGift and onAnimEnd(int) serve it before pendingGifts.
     */
    private LinkedList<ChatGift> fullScreenQueue = new LinkedList<>();

    private static final int MSG_NEXT_GIFT = 505;
    /**
     * Watchdog message: resetAnimTimeout schedules it 90 s ahead, and if it fires it forces the
     * next gift.
     */
    private static final int MSG_ANIM_TIMEOUT = 606;
    /**
     * Queue advancing is routed through messages on this handler, which delivers them to
     * handleMessage of this object.
     */
    private WeakHandler handler = new WeakHandler(this);

    /**
     * When true, addGift drops effect-type gifts that are not addressed to the current user
     * instead of queueing them.
     */
    private boolean faceUSupported;
    /**
     * While true, addGift's filter ignores 3D and virtual-effect gifts; when false, those gifts
     * are filtered like faceU gifts.
     */
    private boolean enable3DGift = true;

    /**
     * Picture used by showStaticPic: prepareGift sets it to the gift's anim pic, or to the Android
     * property pic when that is non-empty and not a .zip.
     */
    private String animPicUrl;
    /**
     * Amount of the prepared gift, passed to BigGiftView.showGift.
     */
    private long amount;
    /**
     * Caption built by parseTitle; titleSpan holds the same text, with the receiver name coloured
     * in PK titles.
     */
    private String title;
    private SpannableString titleSpan;
    private boolean animShowing;
    /**
     * Set by parseTitle: true for PK gifts with a supported player unless repeat-gift hiding is
     * on, and for every gift that has a link room id.
     */
    private boolean hasPkSupport = false;
    private boolean hasLinkRoom = false;
    /**
     * Receiver-name colours for PK sides 1 and 2, indexed with pkNo - 1 after parseTitle clamps
     * pkNo to 1..2.
     */
    private int[] playerColors = {Color.parseColor("#ff55c1"), Color.parseColor("#00b1ef")};

    /**
     * Gift being played, set by playBigGift when a listener exists and by prepareGift; read for
     * title refresh, interactive-error handling and timeout logging.
     */
    private ChatGift currentGift;
    /**
     * Host that runs effects and supplies the render surface; without it playBigGift skips the PNG
     * controller, the effect branch never runs and showGiftWidget returns early, so only static
     * pictures play.
     */
    private BigGiftWrapper.BigGiftWrapperListener listener;
    /**
     * Passed through to the effect players; the widget listener forwards onGiftBestTime to it.
     */
    private AnimCaptureCallback animCaptureCallback;

    /**
     * One listener is shared by every widget; its giftInfo field is overwritten for each gift
     * shown.
     */
    private GiftListener giftListener = new GiftListener();
    /**
     * Tried first for each gift; its results come back through this class's PngGiftListener
     * methods.
     */
    private PngGiftController pngGiftController;

    /**
     * Id of the prepared gift, set in parseTitle and passed to BigGiftView.showGift.
     */
    private String giftId;



    /**
     * Receives render-widget events: a successful show advances the queue, and a failure falls
     * back to the static picture.
     */
    private class GiftListener implements GiftWidget.GiftListener {
        IGiftInfo giftInfo;

        @Override
        public void onShowStart() {
            if (currentGift == null) {
                return;
            }
            if (currentGift.isOnlyEffect()) {
                LivingLog.logDebug(IS_ONLY_EFFECT, "isOnlyEffect 只显示礼物效果");
                return;
            }
            // Rebuilds title and titleSpan from currentGift when the widget starts drawing it.
            refreshTitle(currentGift);
        }

        @Override
        public void onShowSuccessed() {
            animShowing = false;
            // Advancing through MSG_NEXT_GIFT also cancels the 90 s watchdog before the next gift
            // loads.
            handler.sendEmptyMessage(MSG_NEXT_GIFT);
        }

        @Override
        public void onShowGiftError() {
            // giftInfo was stored by showGiftWidget; it is cast to RenderGiftInfo to recover the
            // ChatGift that failed.
            ChatGift bean = ((RenderGiftInfo) giftInfo).getChatGift();
            // With no gift data there is nothing to show statically, so it skips straight to the
            // next gift.
            if (bean == null || bean.mGiftBean == null) {
                onLoadNext();
                LogManager.getInstance().d("surface gift anim show failed, bean="+bean);
                return;
            }
            LogManager.getInstance().d("surface gift anim show failed, giftId:" + bean.mGiftBean.giftid + ", title:" + bean.mGiftBean.giftname);
            // Fallback: prepares title and picture for the failed gift, shows it statically (which
            // rearms the watchdog), then deletes its effect files.
            prepareGift(bean);
            showStaticPic();
            deleteEffectFiles(bean.mGiftBean);
        }

        /**
         * Deletes the directory <disk dir>faceeff/<ver> on an IO worker when the gift's Android
         * effect has a non-empty version; a null anywhere along the property chain, or an empty
         * version, leaves the files alone.
         */
        private void deleteEffectFiles(GiftBean giftInfo) {
            if (giftInfo != null && giftInfo.relativeInfo != null && giftInfo.relativeInfo.property != null && giftInfo.relativeInfo.property.property_android != null) {
                GiftPropertyEffect effect = giftInfo.relativeInfo.property.property_android.effect;
                if (effect != null) {
                    final String ver = effect.ver;
                    if (!TextUtils.isEmpty(ver)) {
                        JobWorker.submit_IO(new JobWorker.Task<Object>() {
                            @Override
                            public Object doInBackground() {
                                String disk = GlobalFunctionsLite.getDiskDir(BaseApplication.getContext());
                                FileUtilsLite.deleteDirRecursive(disk + "faceeff"+File.separator + ver);
                                return null;
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void onGiftBestTime() {
            // Forwards the widget's best-time event to the capture callback, if one was supplied.
            LivingLog.logWarning("wzt-gift","big gift onGiftBestTime");
            if (animCaptureCallback != null) {
                animCaptureCallback.onGiftBestTime();
            }
        }
    }

    /**
     * Either view may be null and is then skipped; the constructor registers for BigGiftView
     * load-next and VoteSurface end callbacks, then marks the wrapper ready.
     */
    public ImBigGiftWrapper(BigGiftView bigGiftView, VoteSurface voteSurface) {
        this.bigGiftView = bigGiftView;
        this.voteSurface = voteSurface;
        pngGiftController = new PngGiftController(this);
        if (bigGiftView != null) {
            bigGiftView.setLoadNextListener(this);
        }
        if (this.voteSurface != null) {
            this.voteSurface.setCallback(this);
        }
        ready.set(true);
    }

    /**
     * Tries to start one gift and tells the caller whether to remove it from the queue: false
     * means busy, so keep it; true means started or unusable, so drop it. Example: while a gift
     * plays, a second call returns false and that gift stays at the head, while a bean without
     * mGiftBean returns true and is discarded unplayed.
     */
    private boolean playBigGift(ChatGift bean) {
        if (animDoing.get()) {
            if (bean != null && bean.mGiftBean != null && bean.mAuthorBean != null) {
                LogManager.getInstance().d("bigGift, canAnim: " + false +", giftId:" + bean.mGiftBean.giftid + ", giftName:" + bean.mGiftBean.giftname + ", senderId:" + bean.mAuthorBean.getUid());
            }
            return false;
        }
        // Returning true lets the caller discard a malformed entry; animDoing stays false, so the
        // next gift can start.
        if (bean == null || bean.mGiftBean == null || bean. mAuthorBean == null) {
            LogManager.getInstance().d("bigGift, canAnim, chatBean.giftInfo or chatBean.sender  is null:");
            return true;
        }
        animDoing.set(true);
        // Copies the property from relativeInfo when the top-level one is missing, so later
        // readers of mGiftBean.property find it.
        if (bean.mGiftBean.property == null && bean.mGiftBean.relativeInfo != null) {
            GiftPropertyBean bn = bean.mGiftBean.relativeInfo.property;
            if (bn != null) {
                bean.mGiftBean.property = bn;
            }
        }
        LogManager.getInstance().i("gift", "bigGift, doBigAnim, giftId:"+bean.mGiftBean.giftid+", giftName:" + bean.mGiftBean.giftname + ", senderId:" + bean.mAuthorBean.getUid());
        if (bigGiftView != null) {
            bigGiftView.prepare();
        }
        // The PNG controller is only tried when a host listener exists, because showGiftWidget
        // needs the listener's surface.
        if (listener != null) {
            currentGift = bean;
            GiftUtil.recordGiftEvent(bean);
            // The controller took the gift and reports back once its files are ready; the watchdog
            // covers the wait.
            if (pngGiftController.playGift(bean)) {
                resetAnimTimeout();
                return true;
            }
        }
        // The controller declined or there is no listener, so it prepares title and picture and
        // tries a local effect, which falls back to the static picture.
        prepareGift(bean);
        return playLocalEffect(bean);
    }

    /**
     * Plays the gift through the host's effect engine when the device, the host and the gift's
     * Android property allow a faceU, interactive, 3D or virtual effect and no effect is already
     * running; otherwise it shows the static picture. It always returns true, so the gift counts
     * as started.
     */
    private boolean playLocalEffect(ChatGift bean) {
        boolean toMe = bean != null && bean.mReceiver != null && bean.mReceiver.getUid() != null && bean.mReceiver.getUid().equals(UserUtilsLite.getUid());
        LivingLog.logWarning("wzt-u", "doLocalEffect, toMe:" + toMe + ", relativeInfo:" + bean.mGiftBean.relativeInfo);
        boolean alreadyPlayed = false;
        GiftRelativeInfo relativeInfo = bean.mGiftBean.relativeInfo;
        String sender = bean.mAuthorBean != null ? bean.mAuthorBean.uid : "";
        LogManager.getInstance().d("faceU, doLocalEffect, giftId:" + giftId + ", title:" + title + ", useFaceU:" + HardwareSupport.isDefaultSupported() + ", senderId:" + sender);
        if (relativeInfo != null) {
            if (HardwareSupport.isDefaultSupported() && listener != null && listener.isFaceUSupported() && relativeInfo.property != null && relativeInfo.property.property_android != null
                    && (relativeInfo.property.property_android.isFaceU() || relativeInfo.property.property_android.isInteractive()
                    || relativeInfo.property.property_android.is3DGift()
                    || relativeInfo.property.property_android.iseffectVirtualGift()) && relativeInfo.property.property_android.effect != null) {
                String faceURepeatTimes = relativeInfo.property.property_android.faceuRepeatNum;
                GiftEffectModel effectModel = relativeInfo.property.property_android.effect.toEffectModel();
                // Interactive gifts carry their interaction data into the effect model.
                if (relativeInfo.property.property_android.isInteractive()){
                    effectModel.interactiveInfo = bean.mGiftBean.interactive_info;
                }
                String animUrl = effectModel.url;
                LivingLog.logWarning("wzt-u", "url:" + animUrl);
                if (listener != null && !listener.isAnimRunning()) {
                    LogManager.getInstance().d("faceU, before doRandomFaceU, giftId:" + giftId + ", title:" + title + ", pic:" + animUrl);
                    GiftUtil.setGiftUrl(animUrl);
                    // 3D gifts play only when the user preference enables them; otherwise the
                    // static picture stands in and the method returns at once.
                    if (relativeInfo.property.property_android.is3DGift()) {
                        if (PreferenceManager.is3DGiftEnabled()) {
                            listener.playDirect3DGift(new RenderGiftInfo(bean), ImBigGiftWrapper.this, animCaptureCallback);
                        } else {
                            showStaticPic();
                            return true;
                        }
                    } else if (relativeInfo.property.property_android.iseffectVirtualGift()) {
                        listener.playVirtualGift(new RenderGiftInfo(bean), ImBigGiftWrapper.this, animCaptureCallback);
                    } else {
                        // Repeat count is faceuRepeatNum if it parses, else 2; interactive gifts
                        // with no count play once. Example: "3" gives 3, "abc" leaves 2, and an
                        // empty value on an interactive gift gives 1.
                        int repeatTimes = 2;
                        if (!TextUtils.isEmpty(faceURepeatTimes)) {
                            try {
                                repeatTimes = Integer.parseInt(faceURepeatTimes);
                            } catch (Exception e) {
                            }
                        } else if (relativeInfo.property.property_android.isInteractive()) {
                            repeatTimes = 1;
                        }
                        listener.playFaceUEffect(effectModel, ImBigGiftWrapper.this, animCaptureCallback, repeatTimes);
                    }
                    // Marks the gift as played and arms the watchdog; completion or failure
                    // returns through this object's effect callbacks.
                    alreadyPlayed = true;
                    resetAnimTimeout();
                }
            }
        }
        // Covers every case above that did not hand the gift to the effect engine, including an
        // effect that was already running.
        if (!alreadyPlayed) {
            showStaticPic();
        }
        return true;
    }

    /**
     * Reads animPicUrl, giftId and amount left by the last prepareGift, so prepareGift must run
     * first for the same gift.
     */
    private void showStaticPic() {
        GiftUtil.setGiftUrl(animPicUrl);
        if (bigGiftView != null) {
            bigGiftView.showGift(animPicUrl, giftId, amount);
        }
        resetAnimTimeout();
    }

    /**
     * Keeps at most one watchdog pending: the old one is removed before a new one is queued for 90
     * 000 ms, so each stage of a gift restarts the 90 s window.
     */
    private void resetAnimTimeout() {
        handler.removeMessages(MSG_ANIM_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_ANIM_TIMEOUT, 1000*90);
    }

    /**
     * Builds the render widget on first use and keeps it for later gifts. giftInfo is stored on
     * the listener so onShowGiftError can find the ChatGift that failed.
     */
    private void showGiftWidget(IGiftInfo giftInfo, String pngFileUrls, int iterTimes, GiftWidget.GiftType type) {
        if (listener == null) {
            return;
        }
        // Created once and reused; stop() and release() set it to null, so a later call creates a
        // fresh one.
        if (giftWidget == null) {
            giftWidget = new GiftWidget(giftListener, WidgetZorder.gift.ordinal());
            giftWidget.setLoop(false);
        }
        giftListener.giftInfo = giftInfo;
        TargetScreenSurface surface = listener.getTargetScreenSurface();
        giftWidget.showGift(type, surface, pngFileUrls, iterTimes, surface.getViewport(), giftInfo.getScreenShottime());
    }


    /**
     * Loads title, picture URL, amount and currentGift for bean, which is the state showStaticPic
     * reads. It returns without change when bean or its author is null, and it expects mGiftBean
     * to be non-null.
     */
    private void prepareGift(ChatGift bean) {
        if (bean == null) {
            return;
        }
        if (bean.mAuthorBean == null) {
            return;
        }
        GiftRelativeInfo relativeInfo = bean.mGiftBean.relativeInfo;
        parseTitle(bean, relativeInfo);
        animPicUrl = bean.mGiftBean.getAnimPic();
        if (relativeInfo != null && relativeInfo.property != null && relativeInfo.property.property_android != null) {
            // The Android property pic replaces the anim pic unless it is empty or ends in .zip.
            if (!TextUtils.isEmpty(relativeInfo.property.property_android.pic) && !relativeInfo.property.property_android.pic.endsWith(".zip")) {
                animPicUrl = relativeInfo.property.property_android.pic;
            }
        }
        currentGift = bean;
        GiftUtil.recordGiftEvent(currentGift);
        amount = bean.mGiftBean.amount;
    }

    /**
     * Builds one of three layouts: link-room gifts name sender and receiver, PK gifts also colour
     * the receiver by PK side, and the rest name the sender, plus the receiver when the related
     * uid differs from the receiver's. Names are cut to 6 characters plus "..." in the first two
     * layouts and to 8 in the last.
     */
    private void parseTitle(ChatGift bean, GiftRelativeInfo relativeInfo) {
        this.giftId = bean.mGiftBean.giftid;
        String name = bean.mAuthorBean.getVerifiedName();
        // mute_comment means the property hides repeated gifts; it turns off PK styling that comes
        // from mPkInfo and switches the plain layout to the repeat-count text.
        boolean mute_comment = bean.mGiftBean.relativeInfo != null && bean.mGiftBean.relativeInfo.property != null && bean.mGiftBean.relativeInfo.property.isHideRepeatGift();
        hasPkSupport = (bean.mPkInfo != null && bean.mPkInfo.hasSupportPlayer()) && !mute_comment;
        hasLinkRoom = !TextUtils.isEmpty(bean.link_room_id);
        // Any link room id forces the PK layout, whatever mute_comment says.
        if (hasLinkRoom) {
            hasPkSupport = true;
        }
        if (hasPkSupport) {
            int baseStringId = R.string.abg;
            String receiverName;
            if (hasLinkRoom) {
                AuchorBean receiver = bean.mReceiver;
                if (name.length() > 6) {
                    name = StringUtils.subString(name, 0, 6) + "...";
                }
                receiverName = receiver != null ? receiver.getVerifiedName() : "";
                if (receiverName.length() > 6) {
                    receiverName = StringUtils.subString(receiverName, 0, 6) + "...";
                }
                // hasPlus, set when effect_repeat_num is above 1, picks between the two title
                // strings.
                boolean hasPlus = relativeInfo != null && relativeInfo.effect_repeat_num > 1;
                int stringId = hasPlus ? baseStringId : R.string.abf;
                title = StringUtils.getString(stringId, name, receiverName,
                        bean.mGiftBean.giftname);
                titleSpan = new SpannableString(title);
            } else {
                AuchorBean receiver = bean.mReceiver;
                LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean = bean.mPkInfo.getSupportPkinfoBean();
                // PK side number defaults to 1 when unknown and is then clamped to 1..2; for
                // example getNo() 0 gives 1 and 3 gives 2.
                int pkNo = 1;
                if (pkinfoBean != null) {
                    pkNo = pkinfoBean.getNo();
                }
                if (pkNo > 2) {
                    pkNo = 2;
                } else if (pkNo < 1) {
                    pkNo = 1;
                }
                // In an official PK, if the receiver is not the supported player, the supported
                // side's anchor is named instead.
                if (receiver != null && pkinfoBean != null && bean.mPkInfo.isOfficial() && !pkinfoBean.isSupportPlayer(receiver.uid) && pkinfoBean.getAuchorBean() != null) {
                    receiver = pkinfoBean.getAuchorBean();
                }
                if (name.length() > 6) {
                    name = StringUtils.subString(name, 0, 6) + "...";
                }
                receiverName = receiver != null ? receiver.getVerifiedName() : "";
                if (receiverName.length() > 6) {
                    receiverName = StringUtils.subString(receiverName, 0, 6) + "...";
                }
                boolean hasPlus = relativeInfo != null && relativeInfo.effect_repeat_num > 1;
                int stringId = hasPlus ? baseStringId : R.string.abf;
                title = StringUtils.getString(stringId, name, receiverName,
                        bean.mGiftBean.giftname);
                titleSpan = new SpannableString(title);
                // The colour span covers the receiver name, starting 2 characters (hasPlus) or 3
                // characters after the end of the sender name. Example: sender "abcde", no plus
                // and receiver "xyz" give a span from 8 to 11.
                int blankPlus = hasPlus ? 2 : 3;
                int nameStart = name.length() + blankPlus;
                int nameEnd = nameStart + receiverName.length();
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(playerColors[pkNo - 1]);
                titleSpan.setSpan(foregroundColorSpan, nameStart, nameEnd,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        } else {
            if (name.length() > 8) {
                name = StringUtils.subString(name, 0, 8) + "...";
            }
            // The receiver is named only when the gift's related uid is known and differs from the
            // receiver's uid.
            String uid = ChatJsonUtils.getUidByKey(bean.mRelateId);
            String receiverName = "";
            if(!TextUtils.isEmpty(uid) && bean.mReceiver != null && !TextUtils.equals(uid,bean.mReceiver.getUid())){
                receiverName=bean.mReceiver.getVerifiedName();
                if(!TextUtils.isEmpty(receiverName)&&receiverName.length()>8){
                    receiverName = StringUtils.subString(receiverName, 0, 8) + "...";
                }
            }
            // With repeat-gift hiding on, the title uses the property's repeat count and repeat
            // name instead of the gift name.
            if (mute_comment) {
                GiftPropertyBean property = bean.mGiftBean.relativeInfo.property;
                LivingLog.logWarning("BigGiftWrapper", "**parseTitle**property.repeat_gift_num=" + property.repeat_gift_num + ",property.repeat_gift_name=" + property.repeat_gift_name);
                title = StringUtils.getString(R.string.abc, name, property.repeat_gift_num, property.repeat_gift_name);
            } else {
                // With no receiver shown, KTV, sun and plain gifts use different strings, checked
                // in that order.
                if(TextUtils.isEmpty(receiverName)){
                    if(relativeInfo != null && relativeInfo.isKTV()){
                        title=StringUtils.getString(R.string.aa1, name, bean.mGiftBean.giftname);
                    } else if (bean.mGiftBean.isSunGift()){
                        title = StringUtils.getString(R.string.abl, name, bean.mGiftBean.giftname);
                    } else {
                        boolean hasPlus = relativeInfo != null && relativeInfo.effect_repeat_num > 1;
                        int stringId = hasPlus ? R.string.abe : R.string.abb;
                        title = StringUtils.getString(stringId, name, bean.mGiftBean.giftname);
                    }
                }else {
                    boolean hasPlus = relativeInfo != null && relativeInfo.effect_repeat_num > 1;
                    int stringId = hasPlus ? R.string.abi : R.string.abh;
                    title=StringUtils.getString(stringId, name,receiverName, bean.mGiftBean.giftname);
                }
            }
            titleSpan = new SpannableString(title);
        }
    }
    /**
     * Null-guarded rerun of parseTitle for the gift now on screen.
     */
    private void refreshTitle(ChatGift bean) {
        if (bean == null || bean.mGiftBean == null) {
            return;
        }
        parseTitle(bean, bean.mGiftBean.relativeInfo);
    }
    /**
     * 加载全屏动画所用的图片并交给VoteSurface播放
     * @param bean
     */
    private void loadFullScreenAnim(final ChatGift bean) {
        // Type 0 loads the bitmap from fullScreenAnimUrl; type 1 decodes a bundled drawable on an
        // IO worker; any other type does nothing.
        if (bean.fullScreenType == 0) {
            if (TextUtils.isEmpty(bean.fullScreenAnimUrl)) {
                return;
            }
            BaseBitmapDataSubscriber callback = new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(final Bitmap bitmap) {
                    if (voteSurface == null) {
                        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                            @Override
                            public void onComplete(Object o) {
                                if (voteSurface != null) {
                                    onAnimEnd(bean.fullScreenType);
                                }
                            }
                        });

                        return;
                    }
                    if (bitmap == null || bitmap.isRecycled()) {
                        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                            @Override
                            public void onComplete(Object o) {
                                if (voteSurface != null) {
                                    onAnimEnd(bean.fullScreenType);
                                }
                            }
                        });
                        return;
                    }
                    // Fresco guarantees the bitmap only for the length of this callback;
                    // createBitmap derives the Bitmap that VoteSurface receives.
                    Bitmap mBitmap = Bitmap.createBitmap(bitmap);
                    voteSurface.startAnim(mBitmap, bean.fullScreenType);
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                }
            };
            FrescoImageLoader.getInstance().loadBitmap(bean.fullScreenAnimUrl, BaseApplication.getContext(), callback, "gift");
        } else if (bean.fullScreenType == 1) {
            JobWorker.submit_IO(new JobWorker.Task<Bitmap>() {
                @Override
                public Bitmap doInBackground() {
                    return BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.bpd);
                }

                @Override
                public void onComplete(Bitmap result) {
                    // If the surface is gone, the animation is ended at once so the queue moves
                    // on.
                    if (voteSurface != null) {
                        voteSurface.startAnim(result, bean.fullScreenType);
                    } else {
                        onAnimEnd(bean.fullScreenType);
                    }
                }
            });

        }
    }

    /**
     * Called from onRenderStart: it removes the widget from the engine but keeps the object, then
     * tells the host its animation stopped.
     */
    private void hideGiftWidget() {
        if (giftWidget != null) {
            VideoRenderEngine.INSTANCE.removeWidget(giftWidget, true);
        }
        if (listener != null) {
            listener.onAnimStopped();
        }
    }

    /**
     * 如果当前已有礼物正在播放，这里只是将礼物放到队列里。礼物队列里的礼物会「尽快」被自动播放。
     */
    public synchronized void addGift(ChatGift bean) {
        if (bean == null) {
            return;
        }
        // 带全屏动画地址的礼物不做faceU过滤
        if (TextUtils.isEmpty(bean.fullScreenAnimUrl)) {
            // hasFaceU marks gifts not addressed to this user that are faceU, interactive or tuya
            // gifts, or 3D and virtual gifts while enable3DGift is false.
            boolean hasFaceU = false;
            boolean toMe = bean != null && bean.mReceiver != null && bean.mReceiver.getUid() != null && bean.mReceiver.getUid().equals(UserUtilsLite.getUid());
            GiftRelativeInfo relativeInfo = bean.mGiftBean != null ? bean.mGiftBean.relativeInfo : null;
            if (!toMe && relativeInfo != null && relativeInfo.property != null && relativeInfo.property.property_android != null  && (relativeInfo.property.property_android.isFaceU()
                    || relativeInfo.property.property_android.isInteractive() || relativeInfo.property.property_android.isTuyaGift()
                    || (!enable3DGift && (relativeInfo.property.property_android.is3DGift() || relativeInfo.property.property_android.iseffectVirtualGift())))) {
                hasFaceU = true;
            }
            // Such gifts are dropped, not queued, while faceUSupported is true.
            if (hasFaceU && faceUSupported) {
                LogManager.getInstance().d("bigGift, anchor support faceU, roomid:" + bean.roomId + ", giftId:" + bean.mGiftBean.giftid);
                return;
            }
        }
        if (bean != null && bean.mGiftBean != null && bean.mAuthorBean != null) {
            LogManager.getInstance().i("gift", "bigGift, addChatGift, giftId:" + bean.mGiftBean.giftid + ", giftName:" + bean.mGiftBean.giftname + ", senderId:" + bean.mAuthorBean.getUid());
        }

        // largev-1 and effect-only gifts go before the first queued gift whose largev is not 1,
        // otherwise at the end. Example: queue [A(largev 1), B(0)] plus C(largev 1) gives [A, C,
        // B].
        if (bean.largev == 1 || bean.isOnlyEffect()) {
            int size = pendingGifts.size();
            boolean added = false;
            try {
                for (int i = 0; i < size; i++) {
                    ChatGift gift = pendingGifts.get(i);
                    if (gift != null && gift.largev != 1) {
                        added = true;
                        pendingGifts.add(i, bean);
                        break;
                    }
                }
                if (!added) {
                    pendingGifts.add(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
                pendingGifts.addFirst(bean);
            }
        } else {
            pendingGifts.addLast(bean);
        }
        // Only the head is tried, and it is removed only when playBigGift accepts it.
        ChatGift gift = pendingGifts.peek();
        // This local flag shadows the field: a running VoteSurface animation also holds back the
        // queue, and playBigGift then checks the field itself.
        boolean animDoing = (voteSurface != null && voteSurface.animStarted);
        if (!animDoing && playBigGift(gift)) {
            pendingGifts.poll();
        }
    }

    /**
     * Clears the picture view and the queue and frees the slot; unlike stop(), it leaves pending
     * handler messages, the widget, the surface and fullScreenQueue untouched.
     */
    public void reset() {
        if (bigGiftView != null) {
            bigGiftView.clearAnimation();
        }
        if (pendingGifts != null) {
            pendingGifts.clear();
        }
        animDoing.set(false);
    }

    /**
     * Stops the gift on screen: the big gift view, the video widget and the full-screen particles
     * end now, the timeout and next-gift steps are dropped and the wrapper is free for the next.
     */
    public void stop() {
        // Both messages are removed first, so a queued advance or timeout cannot start a new gift
        // after the stop.
        handler.removeMessages(MSG_NEXT_GIFT);
        handler.removeMessages(MSG_ANIM_TIMEOUT);
        if (bigGiftView != null) {
            bigGiftView.clearAnimation();
        }
        if (giftWidget != null) {
            VideoRenderEngine.INSTANCE.removeWidget(giftWidget, true);
            giftWidget = null;
        }
        if (voteSurface != null) {
            voteSurface.stopAll();
        }
        animDoing.set(false);
    }

    /** Drops the gifts still waiting to play (the queue and the full-screen queue). */
    public synchronized void clear() {
        pendingGifts.clear();
        fullScreenQueue.clear();
    }

    /**
     * Final teardown: removes the widget, releases both controllers and drops the references, so
     * later calls skip the null views and onAnimEnd(int) returns at once.
     */
    public void release() {
        if (this.giftWidget != null) {
            VideoRenderEngine.INSTANCE.removeWidget(giftWidget, true);
        }
        if (bigGiftView != null) {
            bigGiftView.releaseController();
        }
        if (pngGiftController != null) {
            pngGiftController.release();
        }
        listener = null;
        animCaptureCallback = null;
        bigGiftView = null;
        voteSurface = null;
        giftWidget = null;
    }

    public void setListener(BigGiftWrapper.BigGiftWrapperListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimError() {
        LogManager.getInstance().d("effect anim failed, giftId:" + giftId + ", title:" + title);
        if (currentGift != null && currentGift.mGiftBean != null && currentGift.mGiftBean.isAndroidInteractive()) {
            handler.sendEmptyMessage(MSG_NEXT_GIFT);
            return;
        }
        showStaticPic();
    }

    @Override
    public void onAnimEnd(int type) {
        if (bigGiftView == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                fullScreenQueue.poll();
                if (fullScreenQueue.size() > 0) {
                    ChatGift bean = fullScreenQueue.peek();
                    if (bean != null && !TextUtils.isEmpty(bean.fullScreenAnimUrl)) {
                        loadFullScreenAnim(bean);
                    }
                } else {
                    ChatGift chatBean = pendingGifts.peek();
                    if (chatBean != null) {
                        if (ready.get() && playBigGift(chatBean)) {
                            pendingGifts.poll();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onMp4Ready(IGiftInfo giftInfo, String mp4FileName, int repeatTimes) {
        showGiftWidget(giftInfo, mp4FileName, repeatTimes, GiftWidget.GiftType.Gift_VideoH264);
    }

    @Override
    public void onLoadNext() {
        handler.removeMessages(MSG_NEXT_GIFT);
        handler.sendEmptyMessage(MSG_NEXT_GIFT);
    }

    @Override
    public void onWebmReady(IGiftInfo giftInfo, String webmFileName, int repeatTimes) {
        showGiftWidget(giftInfo, webmFileName, repeatTimes, GiftWidget.GiftType.Gift_VideoWebm);
    }

    @Override
    public void onAnimEnd() {
        handler.sendEmptyMessage(MSG_NEXT_GIFT);
    }


    @Override
    public void onAnimStart() {
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_NEXT_GIFT) {
            handler.removeMessages(MSG_ANIM_TIMEOUT);
            handler.removeMessages(MSG_NEXT_GIFT);
            loadNextBigGift();
        } else if (msg.what == MSG_ANIM_TIMEOUT) {
            handler.sendEmptyMessage(MSG_NEXT_GIFT);
            if (currentGift != null && currentGift.mGiftBean != null) {
                LogManager.getInstance().i("gift", "bigGift, MSG_ANIM_TIMEOUT, giftId:" + currentGift.mGiftBean.giftid);
            } else {
                LogManager.getInstance().i("gift", "bigGift, MSG_ANIM_TIMEOUT, currentChatBean is null");
            }
        }
    }

    @Override
    public void onPngReady(IGiftInfo renderGiftInfo, String pngPath) {
        // PNG sequences play once.
        showGiftWidget(renderGiftInfo, pngPath, 1, GiftWidget.GiftType.Gift_PngList);
    }

    @Override
    public void onRenderStart() {
        hideGiftWidget();
    }

    @Override
    public void onDownloadFailed(IGiftInfo renderGiftInfo) {
        GiftUtil.reportRenderFailure(40);
        if (renderGiftInfo == null) {
            onLoadNext();
            LogManager.getInstance().d("surface gift anim download failed, bean="+renderGiftInfo);
            return;
        }
        ChatGift bean = ((RenderGiftInfo) renderGiftInfo).getChatGift();
        if (bean == null || bean.mGiftBean == null) {
            onLoadNext();
            LogManager.getInstance().d("surface gift anim download failed, bean="+bean);
            return;
        }
        LogManager.getInstance().d("surface gift anim download failed, giftId:" + bean.mGiftBean.giftid + ", title:" + bean.mGiftBean.giftname);
        prepareGift(bean);
        showStaticPic();
    }

    /**
     * Advances only if a gift was playing: it clears animDoing, then starts the head of
     * fullScreenQueue if there is one, or else plays the head of pendingGifts and removes it when
     * accepted. With animDoing already false it does nothing, so a duplicate advance request
     * cannot start two gifts.
     */
    public void loadNextBigGift() {
        LogManager.getInstance().i("gift", "bigGift, loadNextBig, mIsAnimDoing:" + animDoing.get());
        if (animDoing.get()) {
            animDoing.set(false);
            if(fullScreenQueue.size() > 0) {
                ChatGift bean = fullScreenQueue.peek();
                if (bean != null && !TextUtils.isEmpty(bean.fullScreenAnimUrl)) {
                    loadFullScreenAnim(bean);
                }
            } else {
                ChatGift chatBean = pendingGifts.peek();
                if (chatBean != null && ready.get()) {
                    if (playBigGift(chatBean)) {
                        pendingGifts.poll();
                    }
                }
            }
        }
    }

    /**
     * Log tag used when an effect-only gift skips the title refresh.
     */
    private static final String IS_ONLY_EFFECT = "is_only_effect";
}
