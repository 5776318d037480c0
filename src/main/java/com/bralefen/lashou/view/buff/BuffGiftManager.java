/*
 * Process-wide singleton that drives the buff badge and its effect animation for the current room.
 * Buff gifts arrive through handleBuffGift and host price syncs through applyBuffPrice. Both
 * update the bound BuffGiftView, then setEffectState asks the OnBuffGiftListener to play or hide
 * the effect. updateVisibility gates that on the hidden, paused, landscape and PK flags. A room
 * fly-screen, when the features bean allows it, is posted with its delay to a main-looper
 * WeakHandler and shown from handleMessage. clearState wipes per-room data, while release also
 * drops the views, listener and activity, so setContainer and setListener must be called again
 * afterwards.
 */
package com.bralefen.lashou.view.buff;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.engine.logfile.LogManagerLite;
import com.bralefen.XpackConfig;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.buff.BuffRoomEffectBean;
import com.bralefen.bean.comment.buff.BuffRoomFlyScreenBean;
import com.bralefen.detail.fly.FlyItem;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.dispatch.bean.AvailableFeaturesBean;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.utils.DisplayUtils;
import com.prinono.zego.bean.HostSyncPullBean;

import java.io.File;
import java.lang.ref.WeakReference;

public class BuffGiftManager implements WeakHandler.IHandler {

    private static final int MSG_GIFT_SHOW_FLY_SCREEN = 106;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile BuffGiftManager instance;
    /**
     * Bound to the main looper, so handleMessage and the fly-screen it shows run on the UI thread.
     */
    private final WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    private String roomId;
    private String userId;
    private BuffRoomEffectBean roomEffect;
    private BuffGiftView giftView;
    private BuffGiftView secondaryGiftView;
    private boolean isHidden = false;
    /**
     * Set when a played effect ends. It lets handleBuffGift replay the effect even when the view
     * reports no change, and is reset at each effect state change.
     */
    private boolean effectFinished = false;
    private OnBuffGiftListener listener;
    // 是否正在播放特效
    private boolean effectShowing = false;
    private WeakReference<Activity> activityRef;
    /**
     * Source of the effect model for getBuffEffect; handleBuffGift and applyBuffPrice replace it.
     */
    private ChatGift pendingGift;
    private AvailableFeaturesBean features;
    /**
     * While true, needsBuff returns true for any non-null gift, and both the badge and the effect
     * stay suppressed.
     */
    private boolean isPaused = false;
    /**
     * Set by the first buff gift. It blocks later room fly-screens until clearState, and its
     * removeMessages call cancels one that is already waiting.
     */
    private boolean flyScreenPending = false;

    static {
        String folderName = "buff" + File.separator;
    }

    public static BuffGiftManager getInstance() {
        if (instance == null) {
            synchronized (BuffGiftManager.class) {
                if (instance == null) {
                    instance = new BuffGiftManager();
                }
            }
        }
        return instance;
    }

    /**
     * Static and side-effect free: it reads the paused flag only if an instance already exists and
     * never creates one. Example: with no paused instance, a gift priced 1 of a plain message type
     * returns true through the price check.
     */
    public static boolean needsBuff(int messageType, GiftModel giftBean) {
        if (giftBean == null) {
            return false;
        }
        if (instance != null && instance.isPaused) {
            return true;
        }

        boolean needBuff = GiftBaseCache.isPkType(messageType)
                || GiftBaseCache.isMessageType(messageType)
                || giftBean.getPrice() == 1
                || giftBean.isBuffGift()
                || giftBean.isPKFreeGift()
                || giftBean.isRedPacket()
                || giftBean.isSunGift()
                || giftBean.isWelfare()
                || giftBean.isNoBuffGift();
        return needBuff;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * A null or empty id is ignored and the previous room id kept; only clearState sets it to "".
     */
    public void setRoomId(String roomId) {
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        this.roomId = roomId;
    }

    public void setListener(OnBuffGiftListener listener) {
        this.listener = listener;
    }

    /**
     * Only hiding refreshes the view at once; un-hiding waits for the next updateVisibility call.
     */
    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
        if (isHidden) {
            updateVisibility(false);
        }
    }

    /**
     * A null bean is stored, which turns fly-screens off. A non-null one retries the roomEffect
     * kept earlier, so an effect that came before the features is scheduled now.
     */
    public void setFeatures(AvailableFeaturesBean features) {
        this.features = features;
        if (features == null) {
            return;
        }
        // 尝试去执行飘屏
        handleRoomEffect(roomEffect);
    }

    /**
     * The effect is stored first, so a call that bails out here can be retried from setFeatures.
     * It is cleared only once a message is actually posted.
     */
    private void handleRoomEffect(BuffRoomEffectBean roomEffect) {
        this.roomEffect = roomEffect;
        if (features == null || !features.getBuff_gift_flyscreen()) {
            return;
        }
        if (flyScreenPending) {
            return;
        }
        if (roomEffect != null && listener != null) {
            BuffRoomFlyScreenBean flyscreen = roomEffect.flyscreen;
            if (flyscreen != null && flyscreen.showFlyScreen()) {
                Message message = handler.obtainMessage(MSG_GIFT_SHOW_FLY_SCREEN);
                message.obj = flyscreen;
                // delay is in milliseconds, as sendMessageDelayed expects.
                handler.sendMessageDelayed(message, flyscreen.delay);
                this.roomEffect = null;
            }
        }
    }

    public void showGiftText(String text) {
        if (listener != null) {
            listener.showText(text);
        }
    }

    /** The screen's animations were stopped, so the buff effect no longer shows. */
    public void onAnimStopped() {
        effectShowing = false;
    }

    /** Visibility follows the orientation: the buff shows in portrait only. */
    public void setLandscape(boolean landscape) {
        updateVisibility(true);
    }

    /**
     * Without a listener or its FlyManager the fly-screen is dropped, not retried.
     */
    private void showFlyScreen(BuffRoomFlyScreenBean flyScreenBean) {
        if (listener == null) {
            return;
        }
        FlyManager flyManager = listener.getFlyManager();
        if (flyManager == null) {
            return;
        }
        FlyItem item = new FlyItem(flyScreenBean.text, flyScreenBean.user_info);
        item.icon = flyScreenBean.icon;
        flyManager.enqueue(item, true);
    }

    private GiftEffectModel getBuffEffect() {
        if (pendingGift != null) {
            return pendingGift.getBuffEffect();
        }
        return null;
    }

    /**
     * The label is pushed to the listener on every call, and hideEffect runs for every hide
     * request, even one that changes no state.
     */
    private void setEffectState(boolean shouldShow) {
        if (listener == null) {
            return;
        }
        String label = getBuffLabel();
        listener.updateText(label);
        if (!shouldShow) {
            listener.hideEffect();
        }
        if (shouldShow == effectShowing) {
            return;
        }
        // A blocked show leaves effectShowing untouched, so a later call can start the effect once
        // hidden, PK and paused all clear.
        if (shouldShow) {
            if (isHidden) {
                return;
            }
            if (listener != null && listener.isPkRunning()) {
                return;
            }
            if (isPaused) {
                return;
            }
        }
        effectShowing = shouldShow;
        effectFinished = false;
        GiftEffectModel buffEffect = getBuffEffect();
        if (shouldShow) {
            // The callback keeps effectShowing in step with the animation; only a normal end marks
            // the effect finished.
            listener.playEffect(label, buffEffect, new EffectAnimCallback() {
                @Override
                public void onAnimEnd() {
                    effectShowing = false;
                    effectFinished = true;
                }

                @Override
                public void onAnimError() {
                    effectShowing = false;
                }

                @Override
                public void onAnimStart() {
                    effectShowing = true;
                }
            });
        } else {
            listener.hideEffect();
        }
    }

    /**
     * The primary view is checked before the secondary. 1 means no discount.
     */
    public float getBuffRatio(String uid) {
        if (giftView != null && giftView.matchesUser(uid)) {
            return giftView.getBuffRatio();
        }
        if (secondaryGiftView != null && secondaryGiftView.matchesUser(uid)) {
            return secondaryGiftView.getBuffRatio();
        }
        // 默认返回1,不打折
        return 1f;
    }

    String getUserId() {
        return userId;
    }

    String getRoomId() {
        return roomId;
    }

    /**
     * Returns an empty label when no main view is bound.
     */
    private String getBuffLabel() {
        if (giftView == null) {
            return "";
        }
        return giftView.getBuffText();
    }


    /**
     * Calls the listener without a null check, so a listener must be set.
     */
    void stopEffect() {
        listener.clearEffects();
        setEffectState(false);
    }

    /** The price factor of the badge that shows the item ("gift" or "price"), 1 when none does. */
    public float getBuffValue(String item) {
        if (giftView != null && giftView.hasItem(item)) {
            return giftView.getBuffRatio();
        }
        if (secondaryGiftView != null && secondaryGiftView.hasItem(item)) {
            return secondaryGiftView.getBuffRatio();
        }
        return 1f;
    }

    /**
     * True when either bound view shows the item.
     */
    public boolean hasItem(String item) {
        return giftView != null && giftView.hasItem(item)
                || secondaryGiftView != null && secondaryGiftView.hasItem(item);
    }

    /**
     * Handles only the fly-screen message, and drops it while XpackConfig reports isXpack.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case MSG_GIFT_SHOW_FLY_SCREEN:
                if (XpackConfig.INSTANCE.isXpack()) {
                    return;
                }
                if (msg.obj instanceof BuffRoomFlyScreenBean) {
                    showFlyScreen((BuffRoomFlyScreenBean) msg.obj);
                }
                break;
        }
    }

    /**
     * 绑定主视图
     */
    public void setContainer(View view) {
        // The view must be a BuffGiftView, or the cast throws. The view gets this manager back so
        // it can read the room and user ids.
        giftView = (BuffGiftView) view;
        giftView.setManager(this);
    }

    /**
     * Null when no activity is bound or it has been collected.
     */
    Activity getActivity() {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    /**
     * A non-buff gift returns false and changes nothing. A buff gift always cancels a waiting
     * fly-screen, even when no view is bound. The gift is then stored as pendingGift, and only the
     * primary view shows it. If showGift fails and no effect has finished since the last state
     * change, it returns false. Otherwise it starts the effect and returns true.
     */
    public boolean handleBuffGift(ChatGift gift) {
        if (gift == null) {
            return false;
        }
        GiftBean giftBean = gift.mGiftBean;
        if (giftBean == null) {
            return false;
        }

        if (giftBean.isBuffGift()) {
            handler.removeMessages(MSG_GIFT_SHOW_FLY_SCREEN);
            flyScreenPending = true;
        } else {
            return false;
        }

        if (giftView == null && secondaryGiftView == null) {
            return false;
        }

        pendingGift = gift;
        if (giftView == null) {
            return false;
        }
        boolean success = giftView.showGift(gift, false, 0);
        if (!success && !effectFinished) {
            return false;
        }
        if (gift.mGiftBean.relativeInfo != null
                && gift.mGiftBean.relativeInfo.property != null) {
            String ratio = gift.mGiftBean.relativeInfo.property.buff_ratio * 10.0F + "折";
        }
        setEffectState(true);
        LogManagerLite.getInstance().d("devtag: 收到Buff礼物消息");
        return true;
    }

    /**
     * The gift is only null-checked. The primary view is reset only while it is showing.
     */
    public void clearBuff(GiftModel gift) {
        if (gift == null) {
            return;
        }
        if (giftView == null) {
            return;
        }
        if (giftView.isShowing()) {
            giftView.reset();
        }
    }

    /**
     * Unlike reset, this also unbinds the views, listener and activity.
     */
    public void release() {
        clearState();
        giftView = null;
        secondaryGiftView = null;
        listener = null;
        if (activityRef != null) {
            activityRef.clear();
        }
    }

    /** The play view's name for release. */
    public void destroy() {
        release();
    }

    /**
     * active true hides the badge and effect; false shows them unless a PK is running.
     */
    public void refresh(boolean active) {
        if (active) {
            updateVisibility(false);
        } else {
            updateVisibility(listener == null || !listener.isPkRunning());
        }
    }

    public void reset() {
        clearState();
    }

    /**
     * 重置全部数据
     */
    public void clearState() {
        if (giftView != null) {
            giftView.reset();
        }
        if (secondaryGiftView != null) {
            secondaryGiftView.reset();
        }
        userId = "";
        roomId = "";
        effectShowing = false;
        isPaused = false;
        handler.removeMessages(MSG_GIFT_SHOW_FLY_SCREEN);
        flyScreenPending = false;
        features = null;
        roomEffect = null;
    }

    /**
     * A null activity is ignored, keeping the previous reference.
     */
    public void bindActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<>(activity);
    }

    /**
     * pendingGift is rebuilt before the view update, so the effect started below reads the new
     * price. The rest runs only when updateBuffPrice reports a change, and the listener must be
     * set.
     */
    public void applyBuffPrice(HostSyncPullBean.BuffPrice buffPrice, long init) {
        if (giftView == null) {
            return;
        }
        pendingGift = giftView.buildChatGift(buffPrice, init);
        if (giftView.updateBuffPrice(buffPrice, init)) {
            listener.clearEffects();
            String ratio = buffPrice.buff_ratio * 10.0F + "折";
            setEffectState(true);
            updateVisibility(true);
            handleRoomEffect(buffPrice.buff_room_effect);
        }
    }

    /**
     * Nothing happens without a bound view or while it shows no "price" item. In that case the
     * listener must be non-null, because its methods are called unguarded.
     */
    public void updateVisibility(boolean needBuff) {
        // gift-view has not bound yet.
        if (giftView == null) {
            return;
        }
        if (!giftView.hasItem("price")) {
            return;
        }
        // The badge shows only in portrait, both by display and by listener, and only when not
        // hidden, not paused and with no PK running.
        boolean show = needBuff && !DisplayUtils.isLandscape() && !isHidden
                && !listener.isLandscape() && !isPaused && !listener.isPkRunning();
        giftView.setVisibility(show ? View.VISIBLE : View.GONE);
        // Orientation is not checked here. Example: needBuff true in landscape, with nothing
        // hidden, paused or PK, sets the view to GONE yet still plays the effect.
        boolean playEffect = needBuff && !isHidden && !listener.isPkRunning() && !isPaused;
        setEffectState(playEffect);
    }

    /**
     * Resuming calls updateVisibility(true), which still respects the hidden, PK and orientation
     * checks.
     */
    public void setPaused(boolean isPaused) {
        this.isPaused = isPaused;
        if (isPaused) {
            updateVisibility(false);
        } else {
            updateVisibility(true);
        }
    }

    /**
     * Hooks the host screen supplies for PK and orientation state, fly-screens and effect
     * playback.
     */
    public interface OnBuffGiftListener {
        boolean isPkRunning();

        boolean isLandscape();

        FlyManager getFlyManager();

        void hideEffect();

        void playEffect(String text, GiftEffectModel effectModel, EffectAnimCallback callback);

        void clearEffects();

        void showText(String text);

        void updateText(String text);
    }

}
