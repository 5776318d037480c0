/*
 * Queues incoming chat gifts and plays them one at a time as big-gift animations, with a second
 * queue for full-screen animations drawn on a VoteSurface. addGift orders giftQueue by priority
 * and starts its head through doBigAnim, which picks the PNG controller, a virtual-PK render, a
 * faceU, 3D or virtual effect through BigGiftWrapperListener, or the fallback picture-and-title
 * display in doTransAnim2. The animDoing flag allows a single big gift at a time; completion
 * callbacks post handler message 505 after the banner or left-panel exit delay, and 505 runs
 * loadNextBigGift, which clears the flag and starts the next entry, preferring the full-screen
 * queue. Each start arms a 90-second message 606 that forces the same advance if no callback
 * arrives, and message 707 pops a finished full-screen entry before continuing.
 */
package com.bralefen.detail.refactor.livefeature.gift;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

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
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomGiftListener;
import com.bralefen.env.WidgetZorder;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.gift.view.GiftBroadAnimAware;
import com.bralefen.gift.view.GiftBroadcastListener;
import com.bralefen.gift.view.GiftBroadcastView;
import com.bralefen.gift.view.LeftGiftAnimView;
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
 * Receives callbacks from the effect renderer, BigGiftView, VoteSurface and PngGiftController;
 * most of them end in doTransAnim2 or postNextGiftDelay, while VoteSurface's onAnimEnd goes
 * through message 707 instead.
 */
public class BigGiftWrapper implements EffectAnimCallback, WeakHandler.IHandler,
        BigGiftView.LoadNextBigGiftListener, VoteSurface.playFullParticleAnimCallBack,
        PngGiftController.PngGiftListener {
    /**
     * bigGiftView, broadcastView and voteSurface may each be null; every use in this class checks
     * them first, and release sets all three to null.
     */
    private BigGiftView bigGiftView;
    private GiftBroadcastView broadcastView;
    private VoteSurface voteSurface;
    private ProomGiftListener proomGiftListener;
    /**
     * Built in the constructor with this wrapper as its listener; doBigAnim offers each gift to it
     * before any other playback path.
     */
    private PngGiftController pngGiftController;

    /**
     * Set true by the constructor and changed by setCanAnim; it is checked only when
     * loadNextBigGift or message 707 pull the next queued gift, so addGift can still start the
     * queue head while it is false.
     */
    private AtomicBoolean canAnim = new AtomicBoolean();
    /**
     * Set true by doBigAnim for a gift with a gift bean and sender, and cleared only by
     * loadNextBigGift and clearAll; while it is true doBigAnim refuses new gifts and type-0
     * full-screen gifts are not started by addFullScreenGift.
     */
    public AtomicBoolean animDoing = new AtomicBoolean(false); //只有播放完毕一个动画才会去取下一个 改变该值
    /**
     * The gift being played has already been polled, so this holds only waiting gifts and
     * currentGift is never its head.
     */
    private LinkedList<ChatGift> giftQueue = new LinkedList<>();      //礼物队列
    /**
     * Unlike giftQueue, the entry being shown stays at the head until message 707 polls it, so
     * peek here returns the running or next full-screen gift.
     */
    private LinkedList<ChatGift> fullScreenQueue = new LinkedList<>();

    /**
     * Bound to the main looper, so handleMessage and the 505, 606 and 707 steps always run on the
     * main thread.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    private BigGiftWrapperListener bigGiftListener;
    /**
     * Only forwarded to broadcastView.setGift; setPaused also stops the current gift.
     */
    private boolean paused = false;
    private AnimCaptureCallback animCaptureCallback;
    /**
     * Read only by addGift's skip rule, where false widens the skipped kinds to include 3D and
     * virtual-effect gifts.
     */
    private boolean faceUEnabled = true;
    private boolean skipFaceUAnchor;
    /**
     * Recomputed by parseTitle for each gift and forwarded to broadcastView.setGift; a link-room
     * gift forces pkMode to true.
     */
    private boolean pkMode = false;
    private boolean linkRoomMode = false;
    /**
     * Indexed with role - 1, where parseTitle clamps role to 1 or 2, so only these two entries are
     * ever read.
     */
    private int[] titleColors = new int[]{Color.parseColor("#ff55c1"), Color.parseColor("#00b1ef")};

    /**
     * Set when PngGiftController accepts a gift; GiftListener.onShowSuccessed and checkPngPlaying2
     * clear it.
     */
    private boolean pngGiftPlaying = false;
    /**
     * One instance serves the single GiftWidget; its giftInfo is overwritten by every onShowGift
     * call, so callbacks always refer to the latest rendered gift.
     */
    private GiftListener giftListener = new GiftListener();
    /**
     * Created lazily by the first onShowGift and reused for later gifts; release sets it to null,
     * so a later onShowGift builds a new one.
     */
    GiftWidget giftWidget;
    /**
     * Set by doBigAnim and setCurrentGift; the broadcast and left-panel code read the receiver and
     * gift bean from it, so it must be set before doTransAnim2 or onShowGiftInfo run.
     */
    private ChatGift currentGift;
    /**
     * Cached by parseTitle and setCurrentGift; on the PNG path doBigAnim skips setCurrentGift, so
     * these keep the previous gift's values until showGiftAnim parses the title again.
     */
    private String title, giftId, picUrl;
    private long giftAmount;
    /**
     * Same text as title; in PK mode without a link room it carries a colour span over the
     * anchor's name.
     */
    private SpannableString titleSpan;
    private GiftBroadAnimAware broadAnimAware;

    LeftGiftAnimView leftAnimView;

    /**
     * Starts the left view's exit animation and returns 500 ms as the wait before message 505;
     * returns 0 when there is no left view.
     */
    private long playLeftAnim() {
        if (leftAnimView != null) {
            leftAnimView.runExitAnim();
            return 500;
        }
        return 0;
    }

    /**
     * In left-panel mode the gift text goes to leftAnimView through doBigLeftAnim2; otherwise the
     * banner is tagged with the receiver's uid, or null when currentGift or its receiver is
     * missing, before it is shown.
     */
    private void showBroadcastGift() {
        if (isLeftAnimMode()) {
            if (broadAnimAware != null) {
                broadAnimAware.notifyBroadAnim();
            }
            doBigLeftAnim2();
        } else {
            if (broadcastView != null) {
                if (currentGift != null && currentGift.mReceiver != null) {
                    broadcastView.setAnchorUid(currentGift.mReceiver.uid);
                } else {
                    broadcastView.setAnchorUid(null);
                }
                broadcastView.show();
            }
        }
    }

    /**
     * Gives the delay used by postNextGiftDelay: 500 ms or 0 from playLeftAnim in left-panel mode,
     * otherwise whatever broadcastView.hide() returns, or 0 without a banner view.
     */
    private long getAnimDelay() {
        if (isLeftAnimMode()) {
            return playLeftAnim();
        }
        return broadcastView != null ? broadcastView.hide() : 0;
    }

    /**
     * Tries to play the gift's effect through bigGiftListener and falls back to doTransAnim2
     * whenever no effect was dispatched; the gift's receiver, relativeInfo property and effect
     * data decide which player is used.
     */
    private boolean doLocalEffect(ChatGift checkedBean) {
        boolean faceUHandled = false;
        AuchorBean receiver = checkedBean.mReceiver;
        // True only when the receiver's uid is non-null and equals the logged-in user's uid; a
        // null receiver sends the gift down the not-to-me branch.
        boolean faceUtoMe = (receiver != null && receiver.getUid() != null && checkedBean.mReceiver.getUid().equals(UserUtilsLite.getUid()));
        LivingLog.logWarning("wzt-u", "doLocalEffect, toMe:" + faceUtoMe + ", relativeInfo:" + checkedBean.mGiftBean.relativeInfo);
        GiftRelativeInfo relativeInfo = checkedBean.mGiftBean.relativeInfo;
        String senderId = checkedBean.mAuthorBean != null ? checkedBean.mAuthorBean.uid : "";
        LogManager.getInstance().i("BigGiftWrapper", "faceU, doLocalEffect" +
                ", giftId:" + giftId +
                ", title:" + title +
                ", useFaceU:" + HardwareSupport.isDefaultSupported() +
                ", senderId:" + senderId);
        // If hardware support, the listener, faceU support or any of the property objects is
        // missing, both branches are skipped and the fallback at the end runs.
        if (HardwareSupport.isDefaultSupported() && null != bigGiftListener && bigGiftListener.isFaceUSupported() && null != relativeInfo && null != relativeInfo.property &&
                null != relativeInfo.property.property_android) {
            // Gifts to the current user accept faceU, interactive, 3D and virtual-effect kinds;
            // gifts to others reach the else branch, which accepts only 3D and virtual-effect
            // kinds.
            if (faceUtoMe) {
                if (relativeInfo.property.property_android.isFaceU()
                        || relativeInfo.property.property_android.isInteractive()
                        || relativeInfo.property.property_android.is3DGift()
                        || relativeInfo.property.property_android.iseffectVirtualGift()) {
                    // With no effect data faceUHandled stays false and the gift falls back to
                    // doTransAnim2.
                    if (null != relativeInfo.property.property_android.effect) {
                        // Default of 2 plays; only playFaceUEffect uses it.
                        int repeat = 2;
                        String repeat_times = relativeInfo.property.property_android.faceuRepeatNum;
                        GiftEffectModel model = relativeInfo.property.property_android.effect.toEffectModel();
                        if (relativeInfo.property.property_android.isInteractive()) {
                            model.interactiveInfo = checkedBean.mGiftBean.interactive_info;
                        }
                        String url = model.url;
                        LivingLog.logWarning("wzt-u", "url:" + url);
                        // When another effect is already running nothing is dispatched,
                        // faceUHandled stays false and the fallback display runs instead; the
                        // effect is not retried later.
                        if (!bigGiftListener.isAnimRunning()) {
                            LogManager.getInstance().i("BigGiftWrapper", "faceU, before doRandomFaceU" +
                                    ", giftId:" + giftId +
                                    ", title:" + title +
                                    ", pic:" + url);
                            // The effect url is recorded first; if the 3D path then falls back,
                            // doTransAnim2 overwrites it with picUrl.
                            GiftUtil.setGiftUrl(url);
                            faceUHandled = true;
                            if (relativeInfo.property.property_android.is3DGift()) {
                                // When 3D gifts are turned off in preferences the fallback runs
                                // and the method returns at once; doTransAnim2 arms its own
                                // timeout.
                                if (!PreferenceManager.is3DGiftEnabled()) {
                                    doTransAnim2();
                                    return true;
                                }
                                bigGiftListener.playDirect3DGift(new RenderGiftInfo(checkedBean), this, animCaptureCallback);
                            } else if (relativeInfo.property.property_android.iseffectVirtualGift()) {
                                bigGiftListener.playVirtualGift(new RenderGiftInfo(checkedBean), this, animCaptureCallback);
                            } else {
                                // For example "3" gives 3 plays, a non-numeric value fails to
                                // parse and keeps 2, and an empty value gives 1 for an interactive
                                // gift or 2 otherwise.
                                if (!TextUtils.isEmpty(repeat_times)) {
                                    try {
                                        repeat = Integer.parseInt(repeat_times);
                                    } catch (Exception ignored) {
                                    }
                                } else if (relativeInfo.property.property_android.isInteractive()) {
                                    repeat = 1;
                                }
                                bigGiftListener.playFaceUEffect(model, this, animCaptureCallback, repeat);
                            }
                            // If neither onEffectAnimEnd nor onEffectAnimFailed arrives within 90
                            // seconds, message 606 advances the queue.
                            resetTimeoutMessage();
                        }
                    }
                }
            } else {
                // Mirrors the branch above for gifts sent to someone else, limited to 3D and
                // virtual-effect gifts.
                if (relativeInfo.property.property_android.is3DGift()
                        || relativeInfo.property.property_android.iseffectVirtualGift()) {
                    if (null != relativeInfo.property.property_android.effect) {
                        int repeat = 2;
                        String repeat_times = relativeInfo.property.property_android.faceuRepeatNum;
                        GiftEffectModel model = relativeInfo.property.property_android.effect.toEffectModel();
                        if (relativeInfo.property.property_android.isInteractive()) {
                            model.interactiveInfo = checkedBean.mGiftBean.interactive_info;
                        }
                        String url = model.url;
                        LivingLog.logWarning("wzt-u", "url:" + url);
                        if (!bigGiftListener.isAnimRunning()) {
                            LogManager.getInstance().i("BigGiftWrapper", "faceU, before doRandomFaceU" +
                                    ", giftId:" + giftId +
                                    ", title:" + title +
                                    ", pic:" + url);
                            GiftUtil.setGiftUrl(url);
                            faceUHandled = true;
                            if (relativeInfo.property.property_android.is3DGift()) {
                                if (!PreferenceManager.is3DGiftEnabled()) {
                                    doTransAnim2();
                                    return true;
                                }
                                bigGiftListener.playDirect3DGift(new RenderGiftInfo(checkedBean), this, animCaptureCallback);
                            } else if (relativeInfo.property.property_android.iseffectVirtualGift()) {
                                bigGiftListener.playVirtualGift(new RenderGiftInfo(checkedBean), this, animCaptureCallback);
                            } else {
                                if (!TextUtils.isEmpty(repeat_times)) {
                                    try {
                                        repeat = Integer.parseInt(repeat_times);
                                    } catch (Exception ignored) {
                                    }
                                } else if (relativeInfo.property.property_android.isInteractive()) {
                                    repeat = 1;
                                }
                                bigGiftListener.playFaceUEffect(model, this, animCaptureCallback, repeat);
                            }
                            resetTimeoutMessage();
                        }
                    }
                }
            }

        }
        // Covers every path that did not dispatch an effect, including missing hardware support, a
        // missing property, missing effect data and a busy renderer.
        if (!faceUHandled) {
            LogManager.getInstance().i("BigGiftWrapper", "doTransAnim() faceUtoMe = " + faceUHandled);
            doTransAnim2();
        }
        // Always true, so doBigAnim's caller polls the gift whichever path was taken.
        return true;
    }

    /**
     * Fallback display: the banner or left panel shows the parsed title and bigGiftView shows
     * picUrl with the amount. It reads currentGift, so setCurrentGift or doBigAnim must have set
     * it.
     */
    private void doTransAnim2() {
        LogManager.getInstance().i("BigGiftWrapper", "doTransAnim()");
        GiftUtil.setGiftUrl(picUrl);
        if (broadcastView != null) {
            LivingLog.logWarning("wzt-hj", "setGift: " + broadcastView.getTitleText());
            setGiftInfo(title, currentGift.getAuchorBean(), currentGift.mGiftBean);
            // An empty title hides the banner and left panel instead of showing a blank one; the
            // proom listener is still notified.
            if (TextUtils.isEmpty(title)) {
                hideGiftViews();
            } else {
                showBroadcastGift();
            }
            notifyProomGift(currentGift);
        }
        if (bigGiftView != null) {
            bigGiftView.showGift(picUrl, giftId, giftAmount);
        }
        // The queue then advances when bigGiftView calls onLoadNext, or after the 90-second
        // timeout.
        resetTimeoutMessage();
    }

    /**
     * Removing first keeps one pending timeout; for example starts at 0 s and 30 s leave a single
     * 606 due at 120 s, not one at 90 s.
     */
    private void resetTimeoutMessage() {
        handler.removeMessages(606);
        handler.sendEmptyMessageDelayed(606, 90 * 1000);
    }

    /**
     * INVISIBLE hides the views while keeping their layout space; the banner animation is
     * cancelled first.
     */
    private void hideGiftViews() {
        if (broadcastView != null) {
            broadcastView.cancelAnimation();
            broadcastView.setVisibility(View.INVISIBLE);
        }
        if (leftAnimView != null) {
            leftAnimView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Skipped in left-panel mode because doBigLeftAnim2 puts the text on leftAnimView instead.
     */
    private void setGiftInfo(String title, AuchorBean auchor, GiftBean gift) {
        if (broadcastView != null && !isLeftAnimMode())
            broadcastView.setGift(title, titleSpan, auchor, gift, paused, pkMode, linkRoomMode);
    }

    /**
     * Needs a proom listener, the gift and its gift bean; the receiver is passed even when it is
     * null.
     */
    private void notifyProomGift(ChatGift checkedBean) {
        if (proomGiftListener != null && checkedBean != null && checkedBean.mGiftBean != null) {
            proomGiftListener.onGiftShow(checkedBean.mReceiver, checkedBean.mGiftBean.getAnimIcon(), 2);
        }
    }

    /**
     * Shared path for MP4, WebM and PNG-sequence playback on the render engine. Without
     * bigGiftListener nothing is shown and no GiftListener callback fires, so only the pending 606
     * timeout moves the queue on.
     */
    private void onShowGift(IGiftInfo giftInfo, String path, int repeatNum, GiftWidget.GiftType giftType) {
        LogManager.getInstance().i("BigGiftWrapper", "onShowGift start");
        if (bigGiftListener == null) {
            LogManager.getInstance().i("BigGiftWrapper", "onShowGift  mGiftWrapperListener == null");
            return;
        }
        if (giftWidget == null) {
            // Created once with the gift z-order and this class's GiftListener, then reused for
            // later gifts.
            giftWidget = new GiftWidget(giftListener, WidgetZorder.gift.ordinal());
            giftWidget.setAutoRemove(false);
        }
        // Set before showGift so the GiftListener callbacks cast and use this gift.
        giftListener.giftInfo = giftInfo;
        TargetScreenSurface targetScreenSurface = bigGiftListener.getTargetScreenSurface();
        giftWidget.showGift(giftType, targetScreenSurface, path, repeatNum, targetScreenSurface.getViewport(), giftInfo.getScreenShottime());
    }

    /**
     * Does nothing when the gift or its sender is null, leaving the previous gift's title, picUrl
     * and amount in place.
     */
    private void setCurrentGift(ChatGift checkedBean) {
        if (checkedBean != null && checkedBean.mAuthorBean != null) {
            GiftRelativeInfo relativeInfo = checkedBean.mGiftBean.relativeInfo;
            parseTitle(checkedBean, relativeInfo);
            // 设置icon
            picUrl = checkedBean.mGiftBean.getAnimPic();
            GiftPropertyBean giftPropertyBean;
            GiftPropertyAndroid giftPropertyAndroid;
            if (null != relativeInfo
                    && null != (giftPropertyBean = relativeInfo.property)
                    && null != (giftPropertyAndroid = giftPropertyBean.property_android)) {
                String pic = giftPropertyAndroid.pic;
                // The Android property's pic replaces the animation picture only when it is
                // non-empty and not a zip; for example "a.png" replaces it while "a.zip" keeps
                // getAnimPic().
                if (!TextUtils.isEmpty(pic) && !pic.endsWith(".zip"))
                    picUrl = pic;
            }
            currentGift = checkedBean;
            GiftUtil.recordGiftEvent(checkedBean);
            giftAmount = checkedBean.mGiftBean.amount;
        }
    }

    /**
     * lv must be non-null since it is used without a check; auto-exit is turned off so its exit
     * animation runs only through playLeftAnim.
     */
    public BigGiftWrapper(BigGiftView bigGiftView, GiftBroadcastView broadcastView,
                          VoteSurface voteSurface, LeftGiftAnimView lv) {
        this.bigGiftView = bigGiftView;
        this.broadcastView = broadcastView;
        this.voteSurface = voteSurface;
        pngGiftController = new PngGiftController(this);
        if (bigGiftView != null) {
            bigGiftView.setLoadNextListener(this);
        }
        if (this.voteSurface != null) {
            this.voteSurface.setCallback(this);
        }
        canAnim.set(true);
        lv.setAutoExit(false);
        leftAnimView = lv;
    }

    /**
     * Writes giftId, pkMode, linkRoomMode, title and titleSpan from the gift; the author bean and
     * gift bean must be non-null.
     */
    private void parseTitle(ChatGift checkedBean, GiftRelativeInfo relativeInfo) {
        giftId = checkedBean.mGiftBean.giftid;
        String mUserNickname = checkedBean.mAuthorBean.getVerifiedName();
        // A hide-repeat gift turns off PK mode and, outside PK mode, selects the repeat title
        // built from repeat_gift_num and repeat_gift_name.
        boolean isRepeat = false;
        GiftPropertyBean property = null;
        if (checkedBean.mGiftBean.relativeInfo != null
                && (property = checkedBean.mGiftBean.relativeInfo.property) != null
                && property.isHideRepeatGift()) {
            isRepeat = true;
        }
        // PK mode needs PK info with a supported player and no hide-repeat property; a link room
        // id turns it on regardless.
        pkMode = checkedBean.mPkInfo != null && checkedBean.mPkInfo.hasSupportPlayer()
                && !isRepeat;

        linkRoomMode = !TextUtils.isEmpty(checkedBean.link_room_id);
        if (linkRoomMode) {
            pkMode = true;
        }
        if (pkMode) {
            int pkRes = R.string.abg;
            if (linkRoomMode) {
                AuchorBean anchor = checkedBean.mReceiver;
                // PK titles cut names longer than 6 characters, so "abcdefghij" becomes
                // "abcdef..." with length 9.
                if (mUserNickname.length() > 6) {
                    mUserNickname = StringUtils.substring(mUserNickname, 0, 6) + "...";
                }
                String anchorName = anchor == null ? "" : anchor.getVerifiedName();
                if (anchorName.length() > 6) {
                    anchorName = StringUtils.substring(anchorName, 0, 6) + "...";
                }
                // A gift counts as a combo when effect_repeat_num is above 1; a non-combo gift
                // switches to the other PK string resource.
                boolean isCombo = checkedBean.mGiftBean.relativeInfo.effect_repeat_num > 1;
                if (!isCombo) {
                    pkRes = R.string.abf;
                }

                title = StringUtils.getString(pkRes,
                        mUserNickname, anchorName,
                        checkedBean.mGiftBean.giftname);

                titleSpan = new SpannableString(title);
            } else {
                // Role starts at 1 and takes the PK info number, then is clamped, so 0 becomes 1
                // and 3 becomes 2 before it indexes titleColors.
                int role = 1;
                AuchorBean anchor = checkedBean.mReceiver;
                LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean = checkedBean.mPkInfo.getSupportPkinfoBean();
                if (pkinfoBean != null) {
                    role = pkinfoBean.getNo();
                }
                role = role > 2 ? 2 : (role < 1 ? 1 : role);

                // In an official PK where the receiver is not the supported player, the title
                // names the anchor taken from the PK info instead.
                if (anchor != null && pkinfoBean != null && checkedBean.mPkInfo.isOfficial() && !pkinfoBean.isSupportPlayer(anchor.uid) && pkinfoBean.getAuchorBean() != null) {
                    anchor = pkinfoBean.getAuchorBean();
                }

                if (mUserNickname.length() > 6) {
                    mUserNickname = StringUtils.substring(mUserNickname, 0, 6) + "...";
                }
                String anchorName = anchor == null ? "" : anchor.getVerifiedName();
                if (anchorName.length() > 6) {
                    anchorName = StringUtils.substring(anchorName, 0, 6) + "...";
                }
                boolean isCombo = checkedBean.mGiftBean.relativeInfo.effect_repeat_num > 1;
                if (!isCombo) {
                    pkRes = R.string.abf;
                }


                title = StringUtils.getString(pkRes,
                        mUserNickname, anchorName,
                        checkedBean.mGiftBean.giftname);

                titleSpan = new SpannableString(title);
                // The span starts after the truncated nickname plus 2 characters for a combo or 3
                // otherwise; with "abcdef..." (9 characters) and a combo it covers characters 11
                // up to 11 plus the anchor name's length.
                int pkRoleStart = isCombo ? (mUserNickname.length() + 2) : (mUserNickname.length() + 3);
                int pkRoleEnd = pkRoleStart + anchorName.length();
                titleSpan.setSpan(new ForegroundColorSpan(titleColors[role - 1]), pkRoleStart, pkRoleEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        } else {
            // Outside PK mode names are cut at 8 characters, so a 10-character nickname keeps its
            // first 8 followed by "...".
            if (mUserNickname.length() > 8) {
                mUserNickname = StringUtils.substring(mUserNickname, 0, 8) + "...";
            }
            // anchorName stays empty unless the relate id yields a uid, the receiver exists and
            // its uid differs from that uid.
            String anchorId = ChatJsonUtils.getUidByKey(checkedBean.mRelateId);
            String anchorName = "";
            if (!TextUtils.isEmpty(anchorId) && checkedBean.mReceiver != null && !TextUtils.equals(anchorId, checkedBean.mReceiver.getUid())) {
                anchorName = checkedBean.mReceiver.getVerifiedName();
                if (!TextUtils.isEmpty(anchorName) && anchorName.length() > 8)
                    anchorName = StringUtils.substring(anchorName, 0, 8) + "...";
            }
            if (isRepeat) {
                property = checkedBean.mGiftBean.relativeInfo.property;
                LivingLog.logWarning("BigGiftWrapper", "**parseTitle**property.repeat_gift_num=" + property.repeat_gift_num + ",property.repeat_gift_name=" + property.repeat_gift_name);
                title = StringUtils.getString(R.string.abc, mUserNickname, property.repeat_gift_num, property.repeat_gift_name);
            } else {
                // With no anchor name the title comes from the KTV, sun-gift, combo or plain
                // resource in that order; with an anchor name a combo picks one of two
                // three-argument resources.
                if (TextUtils.isEmpty(anchorName)) {
                    if (null != relativeInfo && relativeInfo.isKTV()) {
                        title = StringUtils.getString(R.string.aa1, mUserNickname, checkedBean.mGiftBean.giftname);
                    } else if (checkedBean.mGiftBean.isSunGift()) {
                        title = StringUtils.getString(R.string.abl, mUserNickname, checkedBean.mGiftBean.giftname);
                    } else {
                        boolean isCombo = null != relativeInfo && relativeInfo.effect_repeat_num > 1;
                        title = StringUtils.getString(isCombo ? R.string.abe : R.string.abb, mUserNickname, checkedBean.mGiftBean.giftname);
                    }
                } else {
                    boolean isCombo = null != relativeInfo && relativeInfo.effect_repeat_num > 1;
                    title = StringUtils.getString(isCombo ? R.string.abi : R.string.abh,
                            mUserNickname, anchorName, checkedBean.mGiftBean.giftname);
                }
            }
            titleSpan = new SpannableString(title);
        }
    }

    /**
     * Called when the render widget starts showing, so the title is parsed again here, because the
     * PNG path in doBigAnim did not parse it.
     */
    private void showGiftAnim(ChatGift mChatBean) {
        if (null != mChatBean && null != mChatBean.mGiftBean) {
            parseTitle(mChatBean, mChatBean.mGiftBean.relativeInfo);
            if (broadcastView != null) {
                setGiftInfo(title, mChatBean.getAuchorBean(), mChatBean.mGiftBean);
                showBroadcastGift();
                notifyProomGift(mChatBean);
            }
        }
    }

    /**
     * Each call adds another 505 without removing earlier ones; the first 505 handled removes the
     * rest, so a second one can't advance the queue twice.
     */
    private void postNextGiftDelay() {
        long delay = getAnimDelay();
        handler.sendEmptyMessageDelayed(505, delay);
    }

    /**
     * Type 0 loads the gift's url through Fresco and type 1 decodes a bundled drawable on an IO
     * worker; any other type starts nothing and sends no onAnimEnd.
     */
    private void showFullScreenAnim(final ChatGift giftBean) {
        if (giftBean.fullScreenType == 0) {
            if (TextUtils.isEmpty(giftBean.fullScreenAnimUrl)) {
                return;
            }
            FrescoImageLoader.getInstance().loadBitmap(giftBean.fullScreenAnimUrl, BaseApplication.getContext(), new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    if (voteSurface != null) {
                        // A null or recycled bitmap, or a missing surface, still ends the entry
                        // through onAnimEnd so the full-screen queue moves on.
                        if (null != bitmap && !bitmap.isRecycled()) {
                            Bitmap bitmapTemp = Bitmap.createBitmap(bitmap);
                            voteSurface.startAnim(bitmapTemp, giftBean.fullScreenType);
                        } else {
                            onAnimEnd(giftBean.fullScreenType);
                        }
                    } else {
                        onAnimEnd(giftBean.fullScreenType);
                    }
                }

                // On a load failure onAnimEnd is sent, so fullScreenQueue moves past this entry.
                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    onAnimEnd(giftBean.fullScreenType);
                }
            }, "gift");
        } else if (giftBean.fullScreenType == 1) {
            JobWorker.submit_IO(new JobWorker.Task<Bitmap>(){

                @Override
                public Bitmap doInBackground() {
                    // Decoding runs off the main thread through the IO worker; the result goes to
                    // voteSurface in onComplete.
                    return BitmapFactory.decodeResource(BaseApplication.getContext().getResources(), R.drawable.bpd);
                }

                @Override
                public void onComplete(Bitmap result) {
                    if (voteSurface != null) {
                        voteSurface.startAnim(result, giftBean.fullScreenType);
                    } else {
                        onAnimEnd(giftBean.fullScreenType);
                    }
                }

            });
        }
    }

    /**
     * Removes the render widget and then calls giftListener.onShowSuccessed, which clears
     * pngGiftPlaying and posts message 505, so stopping a gift also schedules the next one.
     */
    private void stopCurrentGift2() {
        LogManager.getInstance().i("BigGiftWrapper", "stopCurrentGift()");
        if (null != giftWidget) {
            VideoRenderEngine.INSTANCE.removeWidget(giftWidget, true);
            if (null != giftListener) {
                giftListener.onShowSuccessed();
            }
        }
        if (bigGiftListener != null) {
            bigGiftListener.onAnimStopped();
        }
        if (leftAnimView != null) {
            leftAnimView.resetPosition();
        }
    }

    /**
     * Same test parseTitle uses for PK mode, without the link-room override: PK info with a
     * supported player and no hide-repeat property.
     */
    private boolean isPkSupportPlayer(ChatGift checkedBean) {
        boolean isRepeat = false;
        if (checkedBean.mGiftBean.relativeInfo != null && checkedBean.mGiftBean.relativeInfo.property != null && checkedBean.mGiftBean.relativeInfo.property.isHideRepeatGift()) {
            isRepeat = true;
        }
        return !(checkedBean.mPkInfo == null || !checkedBean.mPkInfo.hasSupportPlayer() || isRepeat);
    }

    /**
     * Returns false only while animDoing is set, which leaves the gift queued; true tells the
     * caller to poll it, whether it played or was dropped for lacking a gift bean or sender.
     */
    private boolean doBigAnim(ChatGift checkedBean) {
        if(animDoing.get()) {
            if (null != checkedBean && null != checkedBean.mGiftBean && null != checkedBean.mAuthorBean) {
                LogManager.getInstance().i("BigGiftWrapper", "bigGift, canAnim: false" +
                        ", giftId:" + checkedBean.mGiftBean.giftid +
                        ", giftName:" + checkedBean.mGiftBean.giftname +
                        ", senderId:" + checkedBean.mAuthorBean.getUid());
            }
            return false;
        }
        if (null != checkedBean && null != checkedBean.mGiftBean && null != checkedBean.mAuthorBean) {
            animDoing.set(true);
            // Copies the relative property onto the gift bean when it has none, so later code
            // reading mGiftBean.property sees it.
            if (checkedBean.mGiftBean.property == null
                    && checkedBean.mGiftBean.relativeInfo != null
                    && checkedBean.mGiftBean.relativeInfo.property != null) {
                checkedBean.mGiftBean.property = checkedBean.mGiftBean.relativeInfo.property;
            }
            LogManager.getInstance().i("gift", "bigGift, doBigAnim" +
                    ", giftId:" + checkedBean.mGiftBean.giftid +
                    ", giftName:" + checkedBean.mGiftBean.giftname +
                    ", senderId:" + checkedBean.mAuthorBean.getUid()
                    + " - " + checkedBean.mGiftBean.isVirtualPKGift());
            if (null != bigGiftView) {
                bigGiftView.prepare();
            }
            // The PNG controller is tried only when a listener is set; when it accepts, title and
            // picUrl are not updated here.
            if (null != bigGiftListener) {
                currentGift = checkedBean;
                GiftUtil.recordGiftEvent(checkedBean);
                if (pngGiftController.playGift(checkedBean)) {
                    LogManager.getInstance().i("BigGiftWrapper", "mPngGiftController.showGift(chatBean)");
                    pngGiftPlaying = true;
                    resetTimeoutMessage();
                    return true;
                }
            }
            setCurrentGift(checkedBean);
            // Virtual PK gifts need hardware support and relativeInfo, and are played through
            // bigGiftListener.
            if (HardwareSupport.isDefaultSupported() && null != checkedBean.mGiftBean.relativeInfo && checkedBean.mGiftBean.isVirtualPKGift()) {
                RenderGiftInfo info = new RenderGiftInfo(checkedBean);
                bigGiftListener.playVirtualPkGift(info, this, animCaptureCallback);
                resetTimeoutMessage();
                return true;
            } else {
                return doLocalEffect(checkedBean);
            }
        } else {
            LogManager.getInstance().i("BigGiftWrapper", "bigGift, canAnim, chatBean.giftInfo or chatBean.sender  is null:");
            // A gift without a gift bean or sender returns true so the caller discards it, and
            // animDoing stays false.
            return true;
        }
    }

    /**
     * Requires leftAnimView to be non-null. The text is the parsed title, or a fixed prefix
     * followed by the receiver's verified name when the gift supports a PK player.
     */
    private void doBigLeftAnim2() {
        LivingLog.logInfo("BigGiftWrapper", "doBigLeftAnim() called");
        String sb = title;
        if (currentGift != null && currentGift.mReceiver != null) {
            if (isPkSupportPlayer(currentGift)) {
                sb = "给" + currentGift.mReceiver.getVerifiedName();
            }
            leftAnimView.setBroadcastKey(currentGift.mReceiver.uid);
            leftAnimView.setGiftText(sb, titleSpan);
        }
        leftAnimView.setGiftWithCombo(currentGift, false, true);
        leftAnimView.startAnimIfNeeded();
    }

    /**
     * Counts only waiting gifts; the one being played has already been removed.
     */
    public int getQueueSize() {
        return giftQueue != null ? giftQueue.size() : 0;
    }

    public ChatGift getCurrentGift() {
        return currentGift;
    }

    public void setSkipFaceUAnchor(boolean skipFaceUAnchor) {
        this.skipFaceUAnchor = skipFaceUAnchor;
    }

    /**
     * Does nothing unless animDoing is set, so a late or repeated 505 while idle can't start a
     * second gift. Full-screen entries take precedence over big gifts.
     */
    public void loadNextBigGift() {
        LogManager.getInstance().i("gift", "bigGift, loadNextBig, mIsAnimDoing:" + animDoing.get());
        if (animDoing.get()) {
            animDoing.set(false);
            if (broadcastView != null) {
                if (broadcastView.getVisibility() == View.VISIBLE)
                    broadcastView.setVisibility(View.INVISIBLE);
            }
            // 动画结束，继续播放下一个排队的普通全屏动画
            if (fullScreenQueue.size() > 0) {
                // Peeked, not polled; message 707 removes it once the animation ends.
                ChatGift mChatBeanTemp = fullScreenQueue.peek();
                if (mChatBeanTemp != null && !TextUtils.isEmpty(mChatBeanTemp.fullScreenAnimUrl)) {
                    showFullScreenAnim(mChatBeanTemp);
                }
                // 动画结束，继续播放下一个大礼物
            } else {
                ChatGift mChatBeanTemp = giftQueue.peek();
                if (mChatBeanTemp != null) {
                    if (canAnim.get()) {
                        // 更新礼物队列中的礼物列表
                        if (doBigAnim(mChatBeanTemp)) {
                            // Polled only when doBigAnim accepted it; a false result leaves it at
                            // the head.
                            giftQueue.poll();
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops pending 505, 606 and 707 messages, removes the render widget, releases controllers and
     * clears listeners, then nulls the references.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (null != giftWidget) {
            VideoRenderEngine.INSTANCE.removeWidget(giftWidget, true);
        }
        if (bigGiftView != null) {
            bigGiftView.releaseController();
        }
        if (pngGiftController != null) {
            pngGiftController.release();
        }
        if (broadcastView != null) {
            broadcastView.clearListener();
        }
        if (leftAnimView != null) {
            leftAnimView.clearProomListener();
        }
        bigGiftListener = null;
        animCaptureCallback = null;
        bigGiftView = null;
        broadcastView = null;
        voteSurface = null;
        proomGiftListener = null;
        giftWidget = null;
    }

    /**
     * Stops the current gift, which through onShowSuccessed also schedules the next one, whichever
     * value is passed.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        stopCurrentGift2();
        if (!paused && broadAnimAware != null) {
            broadAnimAware.notifyBroadAnim();
        }
    }

    /**
     * Hides the banner, left panel and bigGiftView; the queues and animDoing are left as they are.
     */
    public void resetAnim() {
        hideGiftViews();
        if (pngGiftController != null) {
            pngGiftController.notifyRenderStart();
        }
        if (bigGiftView != null) {
            bigGiftView.hide();
        }
    }

    /**
     * Stored here as well because showBroadcastGift and setPaused notify it directly in left-panel
     * mode.
     */
    public void setBroadAnimAware(GiftBroadAnimAware broadAnimAware) {
        if (broadcastView != null) {
            broadcastView.setAnimAware(broadAnimAware);
        }
        this.broadAnimAware = broadAnimAware;
    }

    public void setBroadcastListener(GiftBroadcastListener listener) {
        if (broadcastView != null) {
            broadcastView.setBroadcastListener(listener);
        }
    }

    public void setAnimCaptureCallback(AnimCaptureCallback callback) {
        this.animCaptureCallback = callback;
        if (bigGiftView != null) {
            bigGiftView.setCaptureCallback(callback);
        }
    }

    public void setBigGiftListener(BigGiftWrapperListener bigGiftListener) {
        this.bigGiftListener = bigGiftListener;
    }

    /**
     * Passes visible straight to setMarginInsetsDisabled; nothing else changes.
     */
    public void setBroadcastVisible(boolean visible) {
        if (broadcastView != null) {
            broadcastView.setMarginInsetsDisabled(visible);
        }
    }

    public void setProomGiftListener(ProomGiftListener listener) {
        this.proomGiftListener = listener;
    }

    /**
     * With a listener the pause is also applied to the target surface's render target; without a
     * widget nothing happens.
     */
    public void setWidgetPaused(boolean paused) {
        if (null != giftWidget) {
            giftWidget.setPaused(paused);
            if (null != bigGiftListener) {
                giftWidget.applyPaused(
                        bigGiftListener.getTargetScreenSurface().getRenderTarget(),
                        paused, true);
            }
        }
    }

    /*-------------effect动画失败---------------------------------*/

    @Override
    public void onEffectAnimFailed() {
        LogManager.getInstance().i("BigGiftWrapper", "effect anim failed, giftId:" + giftId + ", title:" + title);
        if (currentGift != null && currentGift.mGiftBean != null && currentGift.mGiftBean.isAndroidInteractive()) {
            postNextGiftDelay();
        } else {
            doTransAnim2();
        }
    }

    /**
     * false hides bigGiftView, the banner and the left panel at once; true only sets the flag, and
     * waiting gifts start at the next loadNextBigGift or message 707.
     */
    public synchronized void setCanAnim(boolean canAnim) {
        this.canAnim.set(canAnim);
        if (!canAnim) {
            if (bigGiftView != null) {
                bigGiftView.setVisibility(View.INVISIBLE);
            }
            hideGiftViews();
        }
    }

    /*------------全屏动画播放完毕-----------------*/

    @Override
    public void onAnimEnd(int type) {
        handler.sendEmptyMessage(707);
    }

    public void setFaceUEnabled(boolean enabled) {
        this.faceUEnabled = enabled;
    }

    /*----------MP4 download完毕---------*/

    @Override
    public void onMp4Ready(IGiftInfo renderGiftInfo, String path, int repeatNum) {
        onShowGift(renderGiftInfo, path, repeatNum, GiftWidget.GiftType.Gift_VideoH264);
    }

    @Override
    public void onEffectAnimEnd() {
        handler.removeMessages(505);
        postNextGiftDelay();
    }

    /*---------------WebM下载完毕-----------------*/

    @Override
    public void onWebmReady(IGiftInfo giftInfo, String path, int repeatNum) {
        // Plays the downloaded file as a WebM video gift with the given repeat count.
        onShowGift(giftInfo, path, repeatNum, GiftWidget.GiftType.Gift_VideoWebm);
    }

    /**
     * Clears the surface's running flag directly; it does not pop fullScreenQueue.
     */
    public void resetVoteFlag() {
        if (voteSurface != null) {
            voteSurface.animRunning = false;
        }
    }

    /*------显示完毕回掉-----------*/

    @Override
    public void onLoadNext() {
        postNextGiftDelay();
    }

    /**
     * Left-panel mode depends on the listener's answer, so it can change between gifts; without a
     * listener the banner mode is used.
     */
    public boolean isLeftAnimMode() {
        return bigGiftListener != null && bigGiftListener.isLeftAnimShowing();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // The 90-second timeout advances exactly as a normal end would, after the exit delay.
            case 606:
                postNextGiftDelay();
                if (currentGift != null && currentGift.mGiftBean != null) {
                    LogManager.getInstance().i("gift", "bigGift, MSG_ANIM_TIMEOUT, giftId:" + currentGift.mGiftBean.giftid);
                } else {
                    LogManager.getInstance().i("gift", "bigGift, MSG_ANIM_TIMEOUT, currentChatBean is null");
                }
                break;
            // Removing 606 and 505 cancels the timeout and any duplicate advances before the next
            // gift starts.
            case 505:
                handler.removeMessages(606);
                handler.removeMessages(505);
                if (broadcastView != null) {
                    if (broadcastView.getVisibility() == View.VISIBLE)
                        broadcastView.setVisibility(View.INVISIBLE);
                }
                if (leftAnimView != null) {
                    leftAnimView.clear();
                }
                loadNextBigGift();
                break;
            case 707:
                // Removes the entry that just finished, which stayed at the head while it played.
                fullScreenQueue.poll();
                if (fullScreenQueue.size() > 0) {
                    ChatGift mChatBeanTemp = fullScreenQueue.peek();
                    // 动画结束后，如果还有繁星动画继续播放下一个动画资源
                    if (mChatBeanTemp != null && !TextUtils.isEmpty(mChatBeanTemp.fullScreenAnimUrl)) {
                        showFullScreenAnim(mChatBeanTemp);
                    }
                } else {
                    // Once no full-screen entries remain, the big-gift queue resumes, subject to
                    // canAnim.
                    ChatGift mChatBeanTemp = giftQueue.peek();
                    // 全屏动画结束后，如果还有大礼物则继续显示大礼物
                    if (mChatBeanTemp != null) {
                        if (canAnim.get()) {
                            if (doBigAnim(mChatBeanTemp)) {
                                giftQueue.poll();
                            }
                        }
                    }
                }
                break;
        }
    }

    /*----------设置插队礼物信息---------*/

    @Override
    public void onShowGiftInfo() {
        // 如果设置插队礼物的显示信息
        if (broadcastView != null) {
            if (TextUtils.isEmpty(title)) {
                hideGiftViews();
            } else {
                setGiftInfo(title, currentGift.getAuchorBean(), currentGift.mGiftBean);
                showBroadcastGift();
            }
            notifyProomGift(currentGift);
        }
    }

    @Override
    public void onPngReady(IGiftInfo giftInfo, String path) {
        // PNG sequences always play once.
        onShowGift(giftInfo, path, 1, GiftWidget.GiftType.Gift_PngList);
    }

    @Override
    public void onRenderStart() {
        stopCurrentGift2();
    }

    /*----------下载失败回调-----------*/

    @Override
    public void onDownloadFailed(IGiftInfo bean) {
        LogManager.getInstance().i("BigGiftWrapper", "onDownloadFailed start");
        // The render failure is reported before any null check, so a null bean is counted too.
        GiftUtil.reportRenderFailure(40);

        if (bean == null) {
            onEffectAnimEnd();
            LogManager.getInstance().i("BigGiftWrapper", "surface gift anim download failed, bean=" + bean);
            return;
        }
        // bean must be a RenderGiftInfo; the gift is shown through the fallback display instead of
        // its effect.
        ChatGift checkedBean = ((RenderGiftInfo) bean).getChatGift();
        if (null != checkedBean && null != checkedBean.mGiftBean) {
            LogManager.getInstance().i("BigGiftWrapper", "surface gift anim download failed" +
                    ", giftId:" + checkedBean.mGiftBean.giftid +
                    ", title:" + checkedBean.mGiftBean.giftname);
            // 接着展示平台的飞屏文字资源
            setCurrentGift(checkedBean);
            doTransAnim2();
        } else {
            onEffectAnimEnd();
            LogManager.getInstance().i("BigGiftWrapper", "surface gift anim download failed, bean=" + checkedBean);
        }
    }


    /*----------添加普通礼物---------*/
    public synchronized void addGift(ChatGift chatBean) {
        // Unless it is a full-screen gift, a faceU-style gift for someone else is dropped when
        // skipFaceUAnchor is set. A missing gift bean skips this faceU check.
        if (chatBean == null)
            return;
        // 普通礼物动画
        if (TextUtils.isEmpty(chatBean.fullScreenAnimUrl)) {
            // 查询礼物是否送给自己
            boolean faceUtoMe = (chatBean != null && chatBean.mReceiver != null && chatBean.mReceiver.getUid() != null && chatBean.mReceiver.getUid().equals(UserUtilsLite.getUid()));
            GiftRelativeInfo relativeInfo = chatBean.mGiftBean != null ? chatBean.mGiftBean.relativeInfo : null;
            GiftPropertyBean giftPropertyBean;
            // && binds tighter than ||, so 3D and virtual-effect gifts count only when
            // faceUEnabled is false; gifts to the current user or without a property never count.
            boolean legalAnchorOfFaceuUseCase = !faceuEnabledOrRelinveInfoError(faceUtoMe, relativeInfo) &&
                    (giftPropertyBean = relativeInfo.property) != null &&
                    (null != giftPropertyBean.property_android) &&
                    ((giftPropertyBean.property_android.isFaceU())
                            || giftPropertyBean.property_android.isInteractive()
                            || giftPropertyBean.property_android.isTuyaGift()
                            || !faceUEnabled &&
                            (giftPropertyBean.property_android.is3DGift() ||
                                    giftPropertyBean.property_android.iseffectVirtualGift()));


            // Applies only to gifts without a full-screen url, since the rule is computed inside
            // that check.
            if (legalAnchorOfFaceuUseCase && skipFaceUAnchor) {
                LogManager.getInstance().i("BigGiftWrapper", "bigGift, anchor support faceU" +
                        ", roomid:" + chatBean.roomId +
                        ", giftId:" + chatBean.mGiftBean.giftid);
                return;
            }
        }
        if (null != chatBean.mGiftBean && null != chatBean.mAuthorBean) {
            LogManager.getInstance().i("gift", "bigGift, addChatGift" +
                    ", giftId:" + chatBean.mGiftBean.giftid +
                    ", giftName:" + chatBean.mGiftBean.giftname +
                    ", senderId:" + chatBean.mAuthorBean.getUid());
        }
        // A virtual PK gift goes before the first non-virtual-PK entry, or, when its largev is 1,
        // before the first entry whose largev isn't -1. For example queue [PK, normal] with a new
        // PK gift of largev 0 gives [PK, new, normal].
        if (chatBean.mGiftBean != null && chatBean.mGiftBean.isVirtualPKGift()) {

            try {
                int length = giftQueue.size();
                boolean isVirtualGift = false;
                for (int i = 0; i < length; i++) {
                    ChatGift tmpChatBean = giftQueue.get(i);
                    if (tmpChatBean != null) {
                        if (!tmpChatBean.mGiftBean.isVirtualPKGift()) {
                            giftQueue.add(i, chatBean);
                            isVirtualGift = true;
                            break;
                        } else if (chatBean.largev == 1 && tmpChatBean.largev != -1) {
                            giftQueue.add(i, chatBean);
                            isVirtualGift = true;
                            break;
                        }
                    }
                }
                if (!isVirtualGift)
                    giftQueue.add(chatBean);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception during the scan puts the gift at the very front.
                giftQueue.addFirst(chatBean);
            }
        } else if (chatBean.largev == 1 || chatBean.isOnlyEffect()) {
            // Gifts with largev 1 or effect-only gifts go before the first entry whose largev
            // isn't 1, so [L1, normal] plus a new one gives [L1, new, normal]; with no such entry
            // it is appended.
            int length = giftQueue.size();
            boolean isVirtualGift = false;
            try {
                for (int i = 0; i < length; i++) {
                    ChatGift tmpChatBean = giftQueue.get(i);
                    if (tmpChatBean != null && tmpChatBean.largev != 1) {
                        giftQueue.add(i, chatBean);
                        isVirtualGift = true;
                        break;
                    }
                }
                if (!isVirtualGift)
                    giftQueue.add(chatBean);
            } catch (Exception e) {
                e.printStackTrace();
                giftQueue.addFirst(chatBean);
            }
        } else {
            // 普通礼物处理
            giftQueue.addLast(chatBean);
        }

        ChatGift mChatBeanTemp = giftQueue.peek();

        // While a full-screen animation runs the gift just waits; message 707 resumes the queue
        // after the last full-screen entry.
        boolean isPlayingFullScreen = (voteSurface != null && voteSurface.animStarted);
        // 全屏动画播放中时不处理
        if (!isPlayingFullScreen) {
            // If another big gift is running doBigAnim returns false and the head stays queued for
            // loadNextBigGift.
            if (doBigAnim(mChatBeanTemp)) {
                giftQueue.poll();
            }
        }
    }

    // 送给自己，或礼物缺少relativeInfo/property时返回true
    private boolean faceuEnabledOrRelinveInfoError(boolean faceUtoMe, GiftRelativeInfo relativeInfo) {
        return faceUtoMe || ((null == relativeInfo) || (null == relativeInfo.property));
    }

    /*---------添加飞屏礼物-------*/

    public synchronized void addFullScreenGift(ChatGift chatBean) {
        if (chatBean == null) return;
        fullScreenQueue.add(chatBean);

        if (fullScreenQueue.size() > 0) {
            // The head may be an older entry, so a type-0 add can start that entry rather than the
            // one just added.
            ChatGift mChatBeanTemp = fullScreenQueue.peek();
            // 当前未处于动画播放状态，则立即开始繁星动画
            if (voteSurface != null && (voteSurface.animStarted == false) && mChatBeanTemp != null && !animDoing.get()
                    && chatBean.fullScreenType == 0) {
                // Type 0 starts only when the surface is idle and no big gift is running;
                // otherwise it waits for loadNextBigGift or message 707.
                showFullScreenAnim(mChatBeanTemp);
                // 如果全屏动画未在播放状态，则播放全屏动画
            } else if (voteSurface != null && !voteSurface.animStarted && chatBean.fullScreenType == 1) {
                // A type-1 gift jumps to the front and starts at once whenever the surface is
                // idle, even while a big gift is running.
                fullScreenQueue.removeLastOccurrence(chatBean);
                fullScreenQueue.addFirst(chatBean);
                showFullScreenAnim(chatBean);
            }
        }
    }

    /**
     * Ends a PNG gift still marked as playing by calling onShowSuccessed, which clears the flag
     * and posts the next-gift advance.
     */
    public void checkPngPlaying2() {
        LogManager.getInstance().i("BigGiftWrapper", "checkPngPlaying() isPngGiftPlaying = " + pngGiftPlaying);
        if (pngGiftPlaying) {
            if (null != giftListener) {
                giftListener.onShowSuccessed();
            }
            pngGiftPlaying = false;
        }
    }

    // 清除大礼物数据
    public void clearAll() {
        if (null != bigGiftView) {
            bigGiftView.clearAnimation();
        }
        // Only waiting big gifts are dropped; fullScreenQueue and pending handler messages stay.
        if (giftQueue != null) giftQueue.clear();
        if (pngGiftController != null) {
            pngGiftController.notifyRenderStart();
        }
        if (bigGiftView != null) {
            bigGiftView.hide();
        }
        LivingLog.logInfo("bigGift", "clear bigGift, mIsAnimDoing.set(false)");
        // Clearing the flag lets the next addGift start at once, and makes loadNextBigGift ignore
        // a late 505.
        animDoing.set(false);
    }


    /*----------礼物显示监听--------*/
    private class GiftListener implements GiftWidget.GiftListener {
        /**
         * Set by onShowGift before the widget is shown; the error callback casts it to
         * RenderGiftInfo.
         */
        IGiftInfo giftInfo;

        @Override
        public void onShowGiftError() {
            // Uses the gift that was rendered, not currentGift, for the fallback display.
            ChatGift checkedBean = ((RenderGiftInfo) giftInfo).getChatGift();

            LogManager.getInstance().i("BigGiftWrapper", "GiftListener onShowGiftError");
            if (null != checkedBean && null != checkedBean.mGiftBean) {
                LogManager.getInstance().i("BigGiftWrapper", "surface gift anim show failed" +
                        ", giftId:" + checkedBean.mGiftBean.giftid +
                        ", title:" + checkedBean.mGiftBean.giftname);
                setCurrentGift(checkedBean);
                doTransAnim2();
                // Also deletes the cached effect folder for this effect version after the failure.
                clearEffectCache(checkedBean.mGiftBean);
            } else {
                onEffectAnimEnd();
                LogManager.getInstance().i("BigGiftWrapper", "surface gift anim show failed, bean=" + checkedBean);
            }
        }

        /**
         * Needs a non-empty effect version; the directory is deleted on an IO worker.
         */
        private void clearEffectCache(GiftBean bean) {
            if (null != bean && null != bean.relativeInfo && null != bean.relativeInfo.property && null != bean.relativeInfo.property.property_android && null != bean.relativeInfo.property.property_android.effect) {
                final String ver = bean.relativeInfo.property.property_android.effect.ver;
                if (!TextUtils.isEmpty(ver))
                    JobWorker.submit_IO(new JobWorker.Task<Object>(){
                        @Override
                        public Object doInBackground() {
                            // The folder is the app data path plus "faceeff" and the version.
                            FileUtilsLite.deleteDirRecursive(GlobalFunctionsLite.getAppDataPath(BaseApplication.getContext()) +
                                    "faceeff" + File.separator + ver);
                            return null;
                        }
                    });
            }
        }

        @Override
        public void onGiftBestTime() {
            LivingLog.logWarning("wzt-gift", "big gift onGiftBestTime");
            if (animCaptureCallback != null) {
                animCaptureCallback.onBestCaptureTime();
            }
        }

        @Override
        public void onShowStart() {
            if (currentGift != null) {
                if (currentGift.isOnlyEffect()) {
                    LivingLog.logDebug("is_only_effect", "isOnlyEffect 只显示礼物效果");
                } else {
                    showGiftAnim(currentGift);
                }
            }
        }

        @Override
        public void onShowSuccessed() {
            LogManager.getInstance().i("BigGiftWrapper", "GiftListener onShowSuccessed");
            pngGiftPlaying = false;
            postNextGiftDelay();
        }

    }

    /**
     * Supplied by the host; playback methods get this wrapper as EffectAnimCallback so completion
     * and failure route back into the queue.
     */
    public interface BigGiftWrapperListener {
        void playDirect3DGift(RenderGiftInfo info, EffectAnimCallback effectCallback, AnimCaptureCallback callback);

        void playVirtualGift(RenderGiftInfo info, EffectAnimCallback effectCallback, AnimCaptureCallback callback);

        /**
         * num is the repeat count worked out in doLocalEffect, 1, 2 or the parsed faceuRepeatNum.
         */
        void playFaceUEffect(GiftEffectModel gem, EffectAnimCallback effectCallback, AnimCaptureCallback callback, int num);

        void playVirtualPkGift(RenderGiftInfo info, EffectAnimCallback effectCallback, AnimCaptureCallback callback);

        /**
         * Called from stopCurrentGift2 each time the current gift is stopped.
         */
        void onAnimStopped();

        /**
         * Gates the whole effect path in doLocalEffect; false sends each gift to the fallback
         * display.
         */
        boolean isFaceUSupported();

        /**
         * Decides between the left-panel view and the broadcast banner for each gift.
         */
        boolean isLeftAnimShowing();

        /**
         * Must return a non-null surface; onShowGift and setWidgetPaused use it directly.
         */
        TargetScreenSurface getTargetScreenSurface();

        /**
         * While it returns true doLocalEffect dispatches no new effect and uses the fallback
         * display instead.
         */
        boolean isAnimRunning();
    }
}
