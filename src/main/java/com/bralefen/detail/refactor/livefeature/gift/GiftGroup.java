/*
 * Routes each incoming chat gift in a live room to one of two display paths. Gifts whose relative
 * info supports an effect go to the BigGiftWrapper queue. All others go to two LeftGiftAnimView
 * slots that share one pending list and key map. addGift first normalizes the bean in place.
 * addSmallGift then keeps a running repeat total per gift key, so a repeated gift either updates
 * the slot already showing it or adds hints to its pending entry. Layout, keyboard and visibility
 * calls move the container and size the video gift view, and release clears every queue and drops
 * the slot and wrapper references.
 */
package com.bralefen.detail.refactor.livefeature.gift;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.engine.logfile.LogManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomGiftListener;
import com.bralefen.embroidered.views.VideoGiftPlayView;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.view.GiftBroadAnimAware;
import com.bralefen.gift.view.GiftBroadcastListener;
import com.bralefen.gift.view.GiftBroadcastView;
import com.bralefen.gift.view.LeftGiftAnimView;
import com.bralefen.immerse.MarginWindowInsetsKt;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.main.keybroaddialog.InterJ;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.gradual.GradualRecycleView;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class GiftGroup {

    /**
     * Both slots get this list and giftInfoMap in the constructor, so they are the queue the slots
     * read from. addSmallGift stores each pending entry in both under its key and creates one only
     * when the map lookup misses, so there is at most one pending entry per key.
     */
    public List<LeftGiftAnimView.SimpleGiftInfo> pendingGifts = new ArrayList();
    private Map<String, LeftGiftAnimView.SimpleGiftInfo> giftInfoMap = new HashMap();
    /**
     * Running repeat total per gift key. Only clearCaches resets it, so totals carry across gifts
     * of the same key for the life of the room.
     */
    public Map<String, Integer> repeatCounts = new HashMap(100);
    private boolean destroyed = false;
    /**
     * canShow gates addGift as a whole, while visible gates only addSmallGift and whether the
     * slots accept gifts. The constructor sets both to true.
     */
    public AtomicBoolean canShow = new AtomicBoolean();
    public AtomicBoolean visible = new AtomicBoolean();

    private View giftContainer;
    private LeftGiftAnimView firstGiftView;
    private LeftGiftAnimView secondGiftView;
    /**
     * This is the big-gift LeftGiftAnimView. It is also handed to BigGiftWrapper and given the
     * broadcast fly icon.
     */
    private final LeftGiftAnimView bigGiftView;
    private VideoGiftPlayView videoGiftView;
    private GradualRecycleView recycleView;

    private BigGiftWrapper bigGiftWrapper;
    private boolean landscape;
    private boolean keyboardShown = false;
    private boolean fullScreen = false;
    private int portraitTopMargin;
    private int landscapeTopMargin;
    private int bottomOffset;
    private boolean proomMode = false;

    // 是否有礼物视频正在播放
    private boolean videoPlaying = false;

    /**
     * Both slots report big animations here. While a video gift is playing, the request is
     * dropped, not queued, so combos that arrive during a video show no video of their own.
     */
    private LeftGiftAnimView.OnShowBigAnimListener bigAnimListener = new LeftGiftAnimView.OnShowBigAnimListener() {
        @Override
        public void onBigAnimShow(boolean start, String giftId, int giftNum, int comboType) {
            if (videoPlaying) {
                return;
            }
            videoGiftView.playGift(giftId, "", 1, giftNum,comboType);
        }
    };

    /**
     * Keeps videoPlaying true from the first rendered frame until completion or error. onStart
     * leaves it unchanged, so a video that starts but never renders a frame does not block
     * bigAnimListener.
     */
    private VideoGiftPlayView.IVideoGiftStateListener videoStateListener = new VideoGiftPlayView.IVideoGiftStateListener() {
        @Override
        public void onFirstFrame() {
            videoPlaying = true;
        }

        @Override
        public void onComplete() {
            videoPlaying = false;
        }

        @Override
        public void onError() {
            videoPlaying = false;
        }

        @Override
        public void onStart(String url) {
        }
    };

    /**
     * lastSendTimes holds, per author uid, the last time checkSendInterval returned true.
     * lastCheckTime is one timestamp shared by all callers of checkMinuteInterval, and 0 means it
     * has never passed.
     */
    private Map<String, Long> lastSendTimes = new HashMap<>();
    private long lastCheckTime = 0;

    /**
     * The state listener is attached to the video view before any gift can arrive, so videoPlaying
     * is tracked from the start. Scene types 0 and 1 tell the two slots apart while they read the
     * same queue.
     */
    public GiftGroup(boolean landscape, View view, VoteSurface voteSurface, LeftGiftAnimView.OnAnimItemClickListener clickListener) {
        this.landscape = landscape;
        firstGiftView = view.findViewById(R.id.bqv);
        secondGiftView = view.findViewById(R.id.bqw);
        videoGiftView=view.findViewById(R.id.bqp);
        videoGiftView.setVideoGiftStateListener(videoStateListener);
        giftContainer = view.findViewById(R.id.lg);
        recycleView = view.findViewById(R.id.ayf);
        firstGiftView.setItemClickListener(clickListener);
        secondGiftView.setItemClickListener(clickListener);

        BigGiftView bigGiftView = (BigGiftView) view.findViewById(R.id.mu);
        GiftBroadcastView giftBroadcastView = (GiftBroadcastView) view.findViewById(R.id.ava);
        MarginWindowInsetsKt.applyTopInsetMargin(giftBroadcastView);
        SimpleDraweeView broadcastTrans = (SimpleDraweeView) view.findViewById(R.id.av4);
        giftBroadcastView.setBroadcastTrans(broadcastTrans);
        this.bigGiftView = view.findViewById(R.id.mr);
        this.bigGiftView.setFlyIcon(broadcastTrans);
        bigGiftWrapper = new BigGiftWrapper(bigGiftView, giftBroadcastView, voteSurface,this.bigGiftView);
        // At first the broadcast banner shows only in landscape, matching setLandMode.
        bigGiftWrapper.setBroadcastVisible(landscape);
        firstGiftView.setGiftQueue(pendingGifts, giftInfoMap);
        secondGiftView.setGiftQueue(pendingGifts, giftInfoMap);
        firstGiftView.setSceneType(0);
        secondGiftView.setSceneType(1);
        canShow.set(true);
        visible.set(true);
        // Margins come from screen size. On a 2000 px tall screen portraitTopMargin is 1100, and
        // on a 1080 px wide screen landscapeTopMargin is 486. updateLayout then offsets them by dp
        // values.
        portraitTopMargin = (int) (0.55f * DisplayUtils.getScreenHeight());
        landscapeTopMargin = (int) (0.45f * DisplayUtils.getScreenWidth());
        bottomOffset = view.getResources().getDimensionPixelOffset(R.dimen.gb);
        firstGiftView.setBigAnimListener(bigAnimListener);
        secondGiftView.setBigAnimListener(bigAnimListener);

    }

    /**
     * Registers a one-shot global layout listener that removes itself on its first callback, so
     * each call sizes the recycler once after the next layout. The height is parent height minus
     * the container's bottom, minus bottomOffset, minus 46dp in portrait. For example, parent
     * 1920, bottom 1200 and offset 40 at density 3 give 1920-1200-40-138=542. The result can be
     * negative when the container sits near the parent's bottom, and any exception is only
     * printed.
     */
    private void updateRecycleHeight(final boolean isLandscape) {
        if (giftContainer != null) {
            giftContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    try {
                        // The removal method has a different name before JELLY_BEAN, so the
                        // matching one is chosen.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            giftContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            giftContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        // Falls back to the display height when the container has no ViewGroup
                        // parent.
                        int theParentHeight = DisplayUtils.getDisplayHeight();
                        ViewParent viewParent = giftContainer.getParent();
                        int parentHeight = theParentHeight;
                        if (viewParent != null && viewParent instanceof ViewGroup) {
                            parentHeight = ((ViewGroup) viewParent).getHeight();
                        }
                        int height = parentHeight - giftContainer.getBottom() - bottomOffset - (isLandscape ? 0 : DisplayUtils.dip2px(46));
                        ViewGroup.LayoutParams layoutParams = recycleView.getLayoutParams();
                        layoutParams.height = height;
                        recycleView.setLayoutParams(layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void dispatchBigGift(ChatGift gift) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.addGift(gift);
        }
    }

    /**
     * Runs under the same lock as addGift and the visibility setters, so repeat totals, the
     * pending list and the slots change together.
     */
    private synchronized void addSmallGift(ChatGift gift) {
        // 是否是派对拦截小礼物展示
        if(proomMode && PreferenceManagerLite.getInt("proom_smallgift_new",1)==1) {
            if (smallGiftInterceptor != null) {
                smallGiftInterceptor.onSmallGift(gift);
            }
            return;
        }
        if (!visible.get()) {
            return;
        }
        if (gift == null || gift.mGiftBean == null) {
            return;
        }
        GiftBean giftBean = gift.mGiftBean;
        // needReset is true when the custom repeat number is positive. Such a gift clears pending
        // hints instead of adding to them, and it is ignored when its key already has a total.
        boolean needReset = giftBean.relativeInfo.customRepeat != null && giftBean.relativeInfo.customRepeat.number > 0;
        LeftGiftAnimView.SimpleGiftInfo giftInfo = new LeftGiftAnimView.SimpleGiftInfo(gift, proomMode);
        String key = giftInfo.getKey();
        // 本地根据最大数字值判断是否续接
        Integer incrementRepeat = repeatCounts.get(key);
        int keepRepeatNum = gift.mGiftBean.relativeInfo.getKeepRepeatNum();
        // Starts from the kept repeat number, or 1 when it is zero or negative.
        int giftNum = keepRepeatNum > 0 ? keepRepeatNum : 1;
        // When the key already has a total, the kept repeat number is added to it. For example, a
        // stored total of 5 and keepRepeatNum 3 give 8. A keepRepeatNum of 0 leaves the total
        // unchanged.
        if (incrementRepeat != null) {//连击类型
            incrementRepeat += keepRepeatNum;
            giftNum = incrementRepeat;
            if (needReset) {
                return;
            }
        }
        if (giftBean.subtype != 1) {//subtype为1时不覆盖连击数
            giftBean.relativeInfo.repeatNum = giftNum;
        }
        // Stored before a slot is chosen, so the total advances even when the gift only ends up
        // pending.
        repeatCounts.put(key, giftNum);
        // A slot already showing this gift takes the update. Otherwise an empty slot starts it,
        // and if neither exists the gift waits in the shared queue.
        LeftGiftAnimView leftGiftAnimView = findAvailableView(giftInfo);
        if (leftGiftAnimView != null) {//左侧小礼物假如正在展示此礼物动画,则累加
            leftGiftAnimView.setGift(gift, proomMode);
            leftGiftAnimView.startAnimIfNeeded();
        } else {
            // Both slots are busy with other gifts. Only the first gift of a key creates the
            // pending entry, and later ones either reset its hints or add the new total as a hint.
            LeftGiftAnimView.SimpleGiftInfo pendingInfo = giftInfoMap.get(key);
            if (pendingInfo == null) {
                pendingInfo = new LeftGiftAnimView.SimpleGiftInfo(gift, proomMode);
                pendingGifts.add(pendingInfo);
                giftInfoMap.put(pendingInfo.getKey(), pendingInfo);
            }
            if (needReset) {
                pendingInfo.resetHints();
            } else {
                pendingInfo.addHint(giftNum);
            }
        }
    }

    /**
     * Lookup order is first the slot already showing the same gift (first slot, then second), then
     * an empty slot (first, then second). A repeated gift therefore stays in its current slot
     * instead of moving to an empty one. Returns null when both hold other gifts.
     */
    private LeftGiftAnimView findAvailableView(LeftGiftAnimView.SimpleGiftInfo simpleGiftInfo) {
        if (firstGiftView.isSameGift(simpleGiftInfo)) {
            return firstGiftView;
        }
        if (secondGiftView.isSameGift(simpleGiftInfo)) {
            return secondGiftView;
        }
        if (firstGiftView.isInfoEmpty()) {
            return firstGiftView;
        }
        if (secondGiftView.isInfoEmpty()) {
            return secondGiftView;
        }
        return null;
    }

    /**
     * Returns a type-3 penalty with the effect model and ugly_time only when the Android property
     * marks a penalty gift, ugly_time is positive and isFaceU holds. It returns a type-4 penalty
     * for an unpenalty gift. In every other case it returns null, including when effect is null,
     * even for an unpenalty gift. gift itself must not be null.
     */
    public static GiftPenalty getPenalty(ChatGift gift) {
        if (gift.mGiftBean != null && gift.mGiftBean.relativeInfo != null &&
                gift.mGiftBean.relativeInfo.property != null) {
            GiftPropertyAndroid bean = gift.mGiftBean.relativeInfo.property.property_android;
            if (bean != null && bean.effect != null) {
                if (bean.isPenaltyGift() && bean.ugly_time > 0 && bean.isFaceU()) {
                    return new GiftPenalty(bean.effect.toEffectModel(), bean.ugly_time);
                }
                if (bean.isUnPenaltyGift()) {
                    return new GiftPenalty();
                }
            }
        }
        return null;
    }

    public static boolean isSentToMe(ChatGift gift) {
        // False when the gift has no receiver. Otherwise it compares the receiver's uid with the
        // current user's uid.
        return gift.mReceiver != null && TextUtils.equals(gift.mReceiver.getUid(), UserUtilsLite.getUid());
    }

    /**
     * An empty uid means the current user, which makes the result the same as isSentToMe.
     */
    public static boolean isReceivedBy(ChatGift gift, String uid) {
        if (TextUtils.isEmpty(uid)) {
            return (gift.mReceiver != null && TextUtils.equals(gift.mReceiver.getUid(), UserUtilsLite.getUid()));
        } else {
            return (gift.mReceiver != null && TextUtils.equals(gift.mReceiver.getUid(), uid));
        }
    }

    /**
     * Also null-safe for gift and author. An empty uid is replaced by the current user's uid.
     */
    public boolean isSentBy(ChatGift gift, String uid) {
        if (TextUtils.isEmpty(uid)) {
            uid = UserUtilsLite.getUid();
        }
        return (gift != null && gift.mAuthorBean != null && TextUtils.equals(gift.mAuthorBean.getUid(), uid));
    }

    public void setAnimCaptureCallback(AnimCaptureCallback callback) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setAnimCaptureCallback(callback);
        }
    }

    public void setBroadAnimAware(GiftBroadAnimAware broadAnimAware) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setBroadAnimAware(broadAnimAware);
        }
    }

    public void setBroadcastListener(GiftBroadcastListener broadcastListener) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setBroadcastListener(broadcastListener);
        }
        // The listener goes to both the wrapper and the big-gift slot, so each reports to the same
        // broadcast listener.
        if (this.bigGiftView != null) {
            this.bigGiftView.setBroadcastListener(broadcastListener);
        }
    }

    public void setBigGiftFlag(boolean skip) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setSkipFaceUAnchor(skip);
        }
    }

    public void setBigGiftWrapperListener(BigGiftWrapper.BigGiftWrapperListener bigGiftWrapperListener) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setBigGiftListener(bigGiftWrapperListener);
        }
    }

    public void setTopMargin(int topMargin) {
        if (giftContainer != null) {
            // The cast requires the container's parent to be a RelativeLayout; any other layout
            // params throw ClassCastException. The top window inset is added to the given margin.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) giftContainer.getLayoutParams();
            layoutParams.topMargin = topMargin + MarginWindowInsetsKt.getTopInset();
            giftContainer.setLayoutParams(layoutParams);
        }
    }

    /** The gifts may take no more than this height (the party room's seats stand below). */
    public void setMaxHeight(int maxHeight) {
        // Only shrinks the container. A MATCH_PARENT or WRAP_CONTENT height (both negative) or a
        // height above the limit is replaced, and a limit of zero or less is ignored. With a limit
        // of 600, a height of 800 becomes 600, while 400 stays 400.
        if (giftContainer != null && maxHeight > 0) {
            ViewGroup.LayoutParams layoutParams = giftContainer.getLayoutParams();
            if (layoutParams.height < 0 || layoutParams.height > maxHeight) {
                layoutParams.height = maxHeight;
                giftContainer.setLayoutParams(layoutParams);
            }
        }
    }

    /** The room is shown across (true) or upright: the big gifts' broadcast banner shows only across. */
    public void setLandMode(boolean landscape) {
        this.landscape = landscape;
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setBroadcastVisible(landscape);
        }
    }

    /**
     * addSmallGift reads this flag for every gift. It decides interception and is also passed into
     * each SimpleGiftInfo and setGift call.
     */
    public void setProomMode(boolean proomMode) {
        this.proomMode = proomMode;
    }

    public void setProomGiftListener(ProomGiftListener listener) {
        if (firstGiftView != null) {
            firstGiftView.setProomListener(listener);
        }
        if (secondGiftView != null) {
            secondGiftView.setProomListener(listener);
        }
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setProomGiftListener(listener);
        }
    }

    public void setSmallGiftInterceptor(ProomSmallGiftInterceptor smallGiftInterceptor) {
        this.smallGiftInterceptor = smallGiftInterceptor;
    }

    /** While the room is not interactive the gift items take no clicks. */
    public void setInteractive(boolean interactive) {
        if (firstGiftView != null) {
            firstGiftView.setClickable(interactive);
        }
        if (secondGiftView != null) {
            secondGiftView.setClickable(interactive);
        }
    }

    public void setBigGiftMuted(boolean muted) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setWidgetPaused(muted);
        }
    }

    /**
     * When this is null, small gifts intercepted in proom mode are dropped.
     */
    private ProomSmallGiftInterceptor smallGiftInterceptor;

    public interface ProomSmallGiftInterceptor {
        void onSmallGift(ChatGift gift);
    }

    /**
     * Has no effect after release. Hiding makes the two slots and the video view invisible but
     * leaves canShow and the big gift path unchanged. Showing again only lets the slots accept
     * gifts and does not set any view back to VISIBLE here.
     */
    public synchronized void setGiftVisible(boolean visible) {
        if (destroyed) {
            return;
        }
        this.visible.set(visible);
        firstGiftView.setAcceptGifts(visible);
        secondGiftView.setAcceptGifts(visible);
        if (!visible) {
            firstGiftView.setVisibility(View.INVISIBLE);
            secondGiftView.setVisibility(View.INVISIBLE);
            videoGiftView.setVisibility(View.INVISIBLE);
        }
    }

    public synchronized void setVisibleAndReady(boolean visibleAndReady) {
        setVisibleState(visibleAndReady, visibleAndReady);
    }

    /**
     * visible controls whether the slots and the big-gift slot accept gifts and are hidden.
     * canShow controls whether addGift runs at all and whether the wrapper may animate.
     * setVisibleAndReady sets both to the same value.
     */
    public synchronized void setVisibleState(boolean visible, boolean canShow) {
        if (destroyed) {
            return;
        }
        this.canShow.set(canShow);
        this.visible.set(visible);
        firstGiftView.setAcceptGifts(visible);
        secondGiftView.setAcceptGifts(visible);
        bigGiftView.setAcceptGifts(visible);
        bigGiftWrapper.setCanAnim(canShow);
        if (!visible) {
            firstGiftView.setVisibility(View.INVISIBLE);
            secondGiftView.setVisibility(View.INVISIBLE);
            bigGiftView.setVisibility(View.INVISIBLE);
            videoGiftView.setVisibility(View.INVISIBLE);
            LogManager.getInstance().d("gift, setVisible false");
        }
    }

    public void setBigGiftPlaying(boolean bigGiftFlag) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setFaceUEnabled(bigGiftFlag);
        }
    }

    /**
     * keyboardShown is read only by updateLayout, so the container moves only on the next
     * updateLayout call.
     */
    public void onKeyboardShow() {
        keyboardShown = true;
    }

    public void onKeyboardHide() {
        keyboardShown = false;
    }

    public void resumeBigGift() {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.resetVoteFlag();
        }
    }

    /**
     * Moves both slots by -0.7 times offsetY over 300 ms. For example, an offset of 200 gives a
     * translationY of -140, which lifts the slots. An offset of 0 returns them to their resting
     * place.
     */
    public void translateGiftViews(boolean b, int offsetY) {
        if (firstGiftView != null && secondGiftView != null) {
            float dest = (float) (-0.7d * offsetY);
            firstGiftView.animate().translationY(dest).setInterpolator(new InterJ()).setDuration(300).start();
            secondGiftView.animate().translationY(dest).setInterpolator(new InterJ()).setDuration(300).start();
        }
    }

    /**
     * Checks run in this order: shown and not destroyed, then bean present, then amount limit,
     * then author present. The bean is then normalized and the gift dispatched.
     */
    public synchronized void addGift(ChatGift gift) {
        if (!canShow.get() || destroyed) {
            return;
        }
        if (gift.mGiftBean == null) {
            return;
        }
        // Gifts with a positive amount below limit_amount are dropped. For example, amount 10 with
        // limit 50 is dropped, while amount 0 always passes this check.
        if (gift.mGiftBean.amount > 0 && gift.mGiftBean.amount < gift.limit_amount) {
            LogManager.getInstance().d("限制特效, limit_amount:" + gift.limit_amount + ", amount:" + gift.mGiftBean.amount + ", giftId:" + gift.mGiftBean.giftid);
            return;
        }
        if (gift == null || gift.mGiftBean == null || gift.mAuthorBean == null) {
            LogManager.getInstance().d("gift, add ChatBean, sender is null");
            return;
        }
        GiftBean giftBean = gift.mGiftBean;
        // Normalization changes the caller's gift bean in place. An empty relative info is
        // replaced, any subtype other than 2 or 3 becomes 2, and a missing property is copied from
        // the relative info.
        if (giftBean.relativeInfo == null || giftBean.relativeInfo.isEmpty()) {
            giftBean.relativeInfo = GiftRelativeInfo.createCompatible();
        }
        if (giftBean.subtype != 2 && giftBean.subtype != 3) {
            giftBean.subtype = 2;
        }
        if (giftBean.property == null) {
            giftBean.property = giftBean.relativeInfo.property;
        }
        boolean isBigGift = giftBean.relativeInfo.isSupportEffectGift();
        if (isBigGift) {
            dispatchBigGift(gift);
        } else {
            addSmallGift(gift);
        }
    }

    /**
     * Goes straight to the wrapper's full-screen path and skips the canShow, amount and author
     * checks in addGift.
     */
    public void showBigGift(ChatGift gift) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.addFullScreenGift(gift);
        }
    }

    /**
     * 用来判断是否三分钟只能触发一次
     */
    public boolean checkSendInterval(ChatGift chatGift) {
        // Per author, returns true for the first gift and then only once at least 3 whole minutes
        // have passed since the last true. Integer division makes 2 min 59 s count as 2, so that
        // returns false. The timestamp is updated only on true. A null author or empty uid gives
        // false.
        if (chatGift != null && chatGift.mAuthorBean != null) {
            String authorUid = chatGift.mAuthorBean.getUid();
            if (TextUtils.isEmpty(authorUid)) {
                return false;
            }
            Long oldTime = lastSendTimes.get(authorUid);
            if (oldTime != null) {
                long diff = System.currentTimeMillis() - oldTime;
                if ((diff / (1000 * 60)) >= 3) {
                    lastSendTimes.put(authorUid, System.currentTimeMillis());
                    return true;
                } else {
                    return false;
                }
            } else {
                lastSendTimes.put(authorUid, System.currentTimeMillis());
                return true;
            }
        }
        return false;
    }

    /**
     * One timestamp is shared by every author. With checkHost set, only a gift whose author is the
     * host can pass. Returns true when at least one whole minute has passed since the last true,
     * and false results leave the timestamp unchanged.
     */
    public boolean checkMinuteInterval(String hostUid, String authorUid, boolean checkHost) {
        if (checkHost) {
            if (TextUtils.isEmpty(hostUid)) {
                return false;
            }
            if (!hostUid.equals(authorUid)) {
                return false;
            }
        }
        if (lastCheckTime > 0) {
            long diff = System.currentTimeMillis() - lastCheckTime;
            if ((diff / (1000 * 60)) >= 1) {
                lastCheckTime = System.currentTimeMillis();
                return true;
            } else {
                return false;
            }
        } else {
            lastCheckTime = System.currentTimeMillis();
            return true;
        }
    }

    public void stopBigGift() {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.checkPngPlaying2();
        }
    }

    public void clearGifts() {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.clearAll();
        }
        clearCaches();
    }

    /**
     * Also resets repeatCounts, so the next gift of any key starts its total from its own kept
     * repeat number again.
     */
    public void clearCaches() {
        if (pendingGifts != null) {
            pendingGifts.clear();
        }
        if (firstGiftView != null) {
            firstGiftView.clear();
        }
        if (secondGiftView != null) {
            secondGiftView.clear();
        }
        if (repeatCounts != null) {
            repeatCounts.clear();
        }
        if (giftInfoMap != null) {
            giftInfoMap.clear();
        }
    }

    public int getBigGiftCount() {
        if (bigGiftWrapper != null) {
            return bigGiftWrapper.getQueueSize();
        }
        return 0;
    }

    public ChatGift getCurrentBigGift() {
        if (bigGiftWrapper != null) {
            return bigGiftWrapper.getCurrentGift();
        }
        return null;
    }

    /**
     * Clears everything while the references are still set. Setting destroyed then turns addGift,
     * setGiftVisible and setVisibleState into no-ops before the slots and wrapper are dropped.
     */
    public void release() {
        clearGifts();
        destroyed = true;
        if (firstGiftView != null) {
            firstGiftView.clearProomListener();
            firstGiftView = null;
        }
        if (secondGiftView != null) {
            secondGiftView.clearProomListener();
            secondGiftView = null;
        }
        if (bigGiftWrapper != null) {
            bigGiftWrapper.release();
            bigGiftWrapper = null;
        }

        if (lastSendTimes != null) {
            lastSendTimes.clear();
        }
    }



    /**
     * Sets the container's top margin and the video view's size for the current mode. The video
     * view is reset and then sized 640x360dp in landscape or 360x640dp in portrait. In full-screen
     * portrait, a guest on mic (-20dp) takes priority over the owner on mic (-60dp), then an open
     * keyboard (-13dp), then the base margin. Outside full screen, followInMic is ignored. For
     * example, a base of 1100 with the owner on mic at density 3 gives 920. fullScreen is stored
     * even when there is no container.
     */
    public void updateLayout(boolean isLandscape, boolean fullScreen, boolean ownerInMic, boolean followInMic) {
        this.fullScreen = fullScreen;
        if (giftContainer == null) {
            return;
        }
        if (fullScreen) {
            if (isLandscape) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) giftContainer.getLayoutParams();
                // Full-screen landscape sits 19dp below the plain landscape margin.
                layoutParams.topMargin = landscapeTopMargin + KMusicManager.dpToPx(19);
                giftContainer.setLayoutParams(layoutParams);
                videoGiftView.reset();
                RelativeLayout.LayoutParams videoLayout= (RelativeLayout.LayoutParams) videoGiftView.getLayoutParams();
                videoLayout.width=DisplayUtils.dip2px(640);
                videoLayout.height=DisplayUtils.dip2px(360);
                videoGiftView.setLayoutParams(videoLayout);
            }else {
                videoGiftView.reset();
                RelativeLayout.LayoutParams videoLayout= (RelativeLayout.LayoutParams) videoGiftView.getLayoutParams();
                videoLayout.width=DisplayUtils.dip2px(360);
                videoLayout.height=DisplayUtils.dip2px(640);
                videoGiftView.setLayoutParams(videoLayout);
                if (followInMic) {//嘉宾是否上麦
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) giftContainer.getLayoutParams();
                    layoutParams.topMargin = portraitTopMargin - KMusicManager.dpToPx(20);
                    giftContainer.setLayoutParams(layoutParams);
                } else if (ownerInMic) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) giftContainer.getLayoutParams();
                    layoutParams.topMargin = portraitTopMargin - KMusicManager.dpToPx(60);
                    giftContainer.setLayoutParams(layoutParams);
                } else if (keyboardShown) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) giftContainer.getLayoutParams();
                    layoutParams.topMargin = portraitTopMargin - KMusicManager.dpToPx(13);
                    giftContainer.setLayoutParams(layoutParams);
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) giftContainer.getLayoutParams();
                    layoutParams.topMargin = portraitTopMargin;
                    giftContainer.setLayoutParams(layoutParams);
                }
            }
        } else {
            if (!isLandscape) {
                videoGiftView.reset();
                RelativeLayout.LayoutParams videoLayout= (RelativeLayout.LayoutParams) videoGiftView.getLayoutParams();
                videoLayout.width=DisplayUtils.dip2px(360);
                videoLayout.height=DisplayUtils.dip2px(640);
                videoGiftView.setLayoutParams(videoLayout);
                if (ownerInMic) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) giftContainer.getLayoutParams();
                    layoutParams.topMargin = portraitTopMargin - KMusicManager.dpToPx(60);
                    giftContainer.setLayoutParams(layoutParams);
                } else if (keyboardShown) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) giftContainer.getLayoutParams();
                    layoutParams.topMargin = portraitTopMargin - KMusicManager.dpToPx(13);
                    giftContainer.setLayoutParams(layoutParams);
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) giftContainer.getLayoutParams();
                    layoutParams.topMargin = portraitTopMargin;
                    giftContainer.setLayoutParams(layoutParams);
                }
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) giftContainer.getLayoutParams();
                layoutParams.topMargin = landscapeTopMargin;
                giftContainer.setLayoutParams(layoutParams);
                videoGiftView.reset();
                RelativeLayout.LayoutParams videoLayout= (RelativeLayout.LayoutParams) videoGiftView.getLayoutParams();
                videoLayout.width=DisplayUtils.dip2px(640);
                videoLayout.height=DisplayUtils.dip2px(360);
                videoGiftView.setLayoutParams(videoLayout);
            }
        }
        // The recycler height is recomputed only below API N.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            updateRecycleHeight(isLandscape);
        }
    }

    public void setBigGiftHidden(boolean b) {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.setPaused(b);
        }
    }

    public void pauseBigGift() {
        if (bigGiftWrapper != null) {
            bigGiftWrapper.resetAnim();
        }
    }
}
