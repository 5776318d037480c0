/*
 * Shows one small gift at a time and chains its entrance, combo and fade-out animations over a
 * queue of pending gifts. Gifts go through addGift into a SmallGiftProvider, and the
 * SmallGiftConsumer built in initProvider calls canConsume and then consume, which either extends
 * the running combo or starts showNewGift. showNewGift loads the gift image, pops it in, flies the
 * view from startPoint to endPoint and hands off to the combo view, whose onNextReady and
 * onFlashNum callbacks lead to effect playback. The animation and effect paths post handler
 * message 1, which fades the view out, resets it to IDLE and then either pulls the next gift or
 * reports completion through SmallGiftCallback. initProvider must run before addGift, setPaused,
 * finish or release, because they all use the provider.
 */
package com.bralefen.detail.refactor.livefeature.proom.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.CustomConstraint;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.GiftRepeatManager;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.repeat.RepeatComboBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.SmallGiftInfo;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.FadeAnimTask;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.comboconsumer.ComboStatus;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.giftconsumer.SmallGiftConsumer;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.giftconsumer.SmallGiftListener;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.giftconsumer.SmallGiftProvider;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.giftconsumer.SmallGiftStatus;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.giftconsumer.SmallGiftViewInterface;
import com.bralefen.detail.refactor.livefeature.proom.utils.ProomUtils;
import com.bralefen.embroidered.views.VideoGiftPlayView;
import com.bralefen.gift.view.GiftMultiplyView;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 小礼物总的控制类
 * 包含礼物入场、礼物连击、礼物队列的总的控制类
 */
public class ProomSmallGiftView extends CustomConstraint implements SmallGiftViewInterface<SmallGiftInfo>, WeakHandler.IHandler, ProomSmallGiftComboView.ComboCallback {
    private ProomSmallGiftComboView comboView;
    /**
     * Delivers the delayed message 1, which starts the fade-out in handleMessage; cancelPending
     * removes it.
     */
    WeakHandler handler = new WeakHandler(this);
    /**
     * Listener that came with the gift passed to showNewGift; running it after a failed image load
     * or a finished fade lets the next gift be consumed.
     */
    private SmallGiftListener listener;
    private VideoGiftPlayView videoView;

    SimpleDraweeView giftImage;
    GiftMultiplyView multiplyView;
    //  for animation
    int originX;
    //  for animation
    int originY;
    /**
     * Host callback; while null, the busy and sender checks return false and canConsume refuses
     * every gift.
     */
    SmallGiftCallback callback;

    /**
     * Host hooks: isBusy and getSenderUid gate canConsume, moveTo positions the gift on entry
     * (true) and in updatePosition (false, where a true return snaps the view to endPoint),
     * onComplete2 reports a finished fade with no next gift, and onComboPng receives a combo frame
     * path with its width and height.
     */
    public interface SmallGiftCallback {

        // Proom回调
        boolean moveTo(SmallGiftInfo info, String iconUrl, boolean enter);
        boolean isBusy();
        String getSenderUid();
        void onComplete2(boolean fullAnim);
        boolean canCombo(SmallGiftInfo info, String iconUrl);
        void onComboPng(String path, int width, int height);
    }


    public ProomSmallGiftView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aez;
    }

    private SmallGiftProvider<SmallGiftInfo> provider;
    /**
     * Binds the child views, wires this view as the combo view's callback, prepares the video
     * player, and ends with resetView so the view starts hidden and IDLE, ready to accept its
     * first gift.
     */
    @Override
    protected void initView() {
        giftImage = (SimpleDraweeView) findViewById(R.id.b_c);
        comboView = (ProomSmallGiftComboView) findViewById(R.id.avb);
        comboView.initialize();
        comboView.setComboCallback(this);
        multiplyView = (GiftMultiplyView) findViewById(R.id.eer);

        videoView = (VideoGiftPlayView) findViewById(R.id.bbg);
        videoView.initPlayer(true);
        resetView();
    }

    /**
     * Plays the gift's repeat effect once the combo view is ready; a missing effect url or a
     * failed load still schedules the fade-out, so the view does not stay on screen.
     */
    private void playGiftEffect(SmallGiftInfo info) {
        if (info.giftInfo.effectModel == null
                || TextUtils.isEmpty(info.giftInfo.effectModel.url)) {
            handler.sendEmptyMessageDelayed(1, 300);
            return;
        }

        GiftRepeatManager manager = GiftRepeatManager.getInstance();
        manager.loadRepeatPng(0, info.giftInfo.effectModel, new GiftRepeatManager.OnLoadPngListener() {
            @Override
            public void onLoadFailed(GiftEffectModel model) {
                handler.sendEmptyMessageDelayed(1, 300);
            }

            @Override
            public void onLoadSuccess(GiftEffectModel model, RepeatComboBean bean) {
                // The P entry is a video; its stop, completion and error callbacks each schedule
                // the fade-out 300 ms later.
                if (bean.getP() != null) {
                    videoView.setVisibility(View.VISIBLE);
                    videoView.play(bean.getP().getPath(), "", 1, bean.getP().getW(), bean.getP().getH());
                    videoView.setStateListener(new VideoGiftPlayView.IVideoGiftStateListener() {
                        @Override
                        public void onStop(String s) {
                            handler.sendEmptyMessageDelayed(1, 300);
                        }

                        @Override
                        public void onComplete() {
                            handler.sendEmptyMessageDelayed(1, 300);
                        }

                        @Override
                        public void onError() {
                            handler.sendEmptyMessageDelayed(1, 300);
                        }

                        @Override
                        public void onFirstFrame() {

                        }
                    });
                }
                // A combo frame needs both landscape and portrait images; showComboPng then picks
                // one of them by the current orientation.
                if (bean.getF_l() != null && bean.getF_p() != null) {
                    if (info.giftInfo.isAllInGift) {
                        //当为全屏礼物时，只有开启了全屏动画，才显示连击框
                        if (info.giftInfo.showFullAnim) {
                            showComboPng(bean);
                        }
                    }else {
                        showComboPng(bean);
                    }
                }

            }
        });

    }

    /**
     * Hides and resets the view, empties the queue, releases the combo view, drops the host
     * callback and forgets every accumulated repeat count; the provider must have been created by
     * initProvider.
     */
    public void release() {
        // 1. 序列的处理
        resetView();

        //2. 强引用的处理
        provider.clear();
        comboView.release();
        callback = null;

        repeatNums.clear();
    }

    /**
     * Calls onNext on the given listener; callers use it only after checking that the view is idle
     * or that the peeked gift can be consumed.
     */
    final void runListener(SmallGiftListener listener) {
        listener.onNext();
    }

    /**
     * Combo-count thresholds copied from GiftManagerCache; updateFlashIndex looks for the first
     * entry the count reaches.
     */
    private ArrayList<Long> flashGiftNums = new ArrayList<>();

    private ViewGroup getParentGroup() {
        ViewParent parent = getParent();
        if (parent == null) {
            return null;
        }
        if (!(parent instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) parent;
        return group;
    }

    /**
     * Like playGiftEffect but without video: it only shows the combo frame, returns silently when
     * there is no effect, and still schedules the fade-out if loading fails.
     */
    private void loadRepeatEffect(final SmallGiftInfo info) {

        if (info.giftInfo.effectModel == null
                || TextUtils.isEmpty(info.giftInfo.effectModel.url)) {
            return;
        }
        GiftRepeatManager manager = GiftRepeatManager.getInstance();
        manager.loadRepeatPng(0, info.giftInfo.effectModel, new GiftRepeatManager.OnLoadPngListener() {

            @Override
            public void onLoadFailed(GiftEffectModel model) {
                handler.sendEmptyMessageDelayed(1, 300);

            }

            @Override
            public void onLoadSuccess(GiftEffectModel model, RepeatComboBean bean) {
                if (bean.getF_l() != null && bean.getF_p() != null) {
                    showComboPng(bean);
                }

            }
        });
    }

    /**
     * IDLE lets canConsume take any gift, COMBOING accepts only matching combo gifts, and
     * CONSUMING (entry animation or fade) accepts none.
     */
    private SmallGiftStatus status = SmallGiftStatus.IDLE;
    public SmallGiftStatus getStatus() {
        return status;
    }

    /**
     * Running repeat count per repeatId, kept across gifts until release clears it.
     */
    private Map<String, Integer> repeatNums = new HashMap<>();

    /**
     * Accumulates the gift's repeat count and writes it back into the gift. For example, a first
     * gift with keepNum 0 gets 1 and one with keepNum 5 gets 5; a later gift with keepNum 3 on an
     * id holding 5 gets 8. Gifts with an empty repeatId are left unchanged.
     */
    private void updateRepeatNum(SmallGiftInfo info) {
        String repeatId = info.giftInfo.giftBean.relativeInfo.repeatId;
        if (TextUtils.isEmpty(repeatId)) {
            return;
        }
        // 相同repeatId的礼物，数值在已记录的基础上累加
        int keepNum = info.giftInfo.giftBean.relativeInfo.getKeepRepeatNum();
        int num = 1;
        if (!repeatNums.containsKey(repeatId)) {
            if (keepNum > 0) {
                num = keepNum;
            }
        } else {
            num = keepNum + repeatNums.get(repeatId);
        }
        repeatNums.put(repeatId, num);
        info.giftInfo.giftBean.relativeInfo.repeatNum = num;
    }

    /**
     * A gift already marked shown does not switch the status to COMBOING; the combo view animates
     * it either way.
     */
    final void startCombo(SmallGiftInfo info) {
        if (!info.isShown) {
            status = SmallGiftStatus.COMBOING;
        }
        comboView.startCombo(info);
    }

    /**
     * Keeps the previous thresholds when the cache returns nothing, and only logs the failure.
     */
    private void initFlashGiftNum() {
        ArrayList<Long> numbers = GiftManagerCache.getInstance().getNumbers();
        if (numbers != null && numbers.size() >= 1) {
            flashGiftNums.clear();
            flashGiftNums.addAll(numbers);
            LivingLog.logInfo("ProomSmallGiftManager", "**initFlashGiftNum**flashGiftNumArray=" + flashGiftNums);
        } else {
            LivingLog.logDebug("ProomSmallGiftManager", "**initFlashGiftNum**flashGiftNumArray " +
                    "init failed!");
        }
    }

    /**
     * Without a callback the host counts as not busy.
     */
    private boolean isCallbackBusy() {
        if (callback == null) {
            return false;
        }
        return callback.isBusy();
    }

    /**
     * Compares the host's sender uid with the gift author's; false without a callback.
     */
    private boolean isSelfSender(SmallGiftInfo info) {
        if (callback == null) {
            return false;
        }
        return TextUtils.equals(callback.getSenderUid(), info.giftInfo.author.uid);
    }

    private boolean isSameCombo(SmallGiftInfo info1, SmallGiftInfo info2) {
        // 1.两者都可以连接
        // 2.礼物ID相同
        // 3.发送者ID相同
        // 4.连击ID不为空
        return ProomUtils.canCombo(info1) && ProomUtils.canCombo(info2) &&
                TextUtils.equals(info1.giftInfo.giftBean.giftid, info2.giftInfo.giftBean.giftid)
                && TextUtils.equals(info1.giftInfo.author.uid, info2.giftInfo.author.uid)
                && !TextUtils.isEmpty(info2.giftInfo.giftBean.relativeInfo.repeatId);
    }

    /**
     * Rules are tested in order: while the host is busy, only moving gifts from the local sender
     * pass; after that, an idle view takes anything, and a comboing view takes only a gift of the
     * same combo while the combo view itself is idle.
     */
    @Override
    public boolean canConsume(SmallGiftInfo info) {
        if (callback == null) {
            return false;
        }
        if (info == null) {
            return false;
        }
        // 1. 已完成的礼物不可以消费
        if (info.isFinished) {
            return false;
        }
        // 2. Proom忙碌时，礼物不动的不可以消费
        if (isCallbackBusy() && info.isAnimating == false) {
            return false;
        }
        // 3. Proom忙碌时，不是自己的礼物不可以消费
        if (isCallbackBusy() && !isSelfSender(info)) {
            return false;
        }
        // 4. 空闲时可以消费
        if (status == SmallGiftStatus.IDLE) {
            return true;
        }
        // 5. 连击时看看能否连击
        return status == SmallGiftStatus.COMBOING
                && isSameCombo(currentInfo, info)
                && comboView.getStatus() == ComboStatus.IDLE;
    }

    /**
     * Does nothing without a callback; in landscape it sends the landscape frame, otherwise the
     * portrait frame.
     */
    private void showComboPng(RepeatComboBean bean) {
        if (callback != null) {
            if (DisplayUtils.isLandscape()) {
                if (bean.getF_l() != null) {
                    callback.onComboPng(bean.getF_l().getPath(), bean.getF_l().getW(), bean.getF_l().getH());
                }
            } else {
                if (bean.getF_p() != null) {
                    callback.onComboPng(bean.getF_p().getPath(), bean.getF_p().getW(), bean.getF_p().getH());
                }
            }
        }
    }

    /**
     * A gift of the same combo inherits the current end point so it lands where the running gift
     * sits; an unrelated gift starts a fresh entrance only when idle. In every case the gift
     * becomes currentInfo.
     */
    @Override
    public void consume(SmallGiftInfo info, SmallGiftListener l) {
        if (isSameCombo(currentInfo, info)) {
            info.endPoint = currentInfo.endPoint;
            startCombo(info);
        } else if (status == SmallGiftStatus.IDLE) {
            // Combo画布空闲时，进入新的礼物动画
            showNewGift(info, l);
        }
        currentInfo = info;
    }

    /**
     * Gift now on screen; resetView clears it, and the callbacks that see null here do nothing.
     */
    private SmallGiftInfo currentInfo;

    /**
     * Sets CONSUMING at once so no further gift is accepted while the image loads; the visible
     * animation starts only when Fresco reports the final image.
     */
    private void showNewGift(final SmallGiftInfo info, SmallGiftListener l) {
        listener = l;
        status = SmallGiftStatus.CONSUMING;
        setVisibility(VISIBLE);
        // Set on the first onFinalImageSet so the pop and entrance run only once per load even if
        // the listener fires again.
        final AtomicBoolean ab = new AtomicBoolean(false);
        FrescoImageLoader.getInstance().loadImage(giftImage, info.giftInfo.giftBean.getAnimPic(),
                new BaseControllerListener() {
                    // After a 300 ms pause, moves the whole view from startPoint to endPoint in
                    // 620 ms while the image shrinks from 1.0 to 0.6.
                    final void startEnterAnimation() {
                        originX = info.endPoint.x;
                        originY = info.endPoint.y;
                        ObjectAnimator animatorX = ObjectAnimator.ofFloat(giftImage,
                                View.SCALE_X,
                                1.0f, 0.6f);
                        animatorX.setInterpolator(new AccelerateInterpolator());
                        animatorX.setDuration(620);
                        ObjectAnimator animatorY = ObjectAnimator.ofFloat(giftImage,
                                View.SCALE_Y,
                                1.0f, 0.6f);
                        animatorY.setInterpolator(new AccelerateInterpolator());
                        animatorY.setDuration(620);
                        ObjectAnimator animatorLeft = ObjectAnimator.ofFloat(
                                ProomSmallGiftView.this,
                                View.TRANSLATION_X,
                                info.startPoint.x, info.endPoint.x);
                        animatorLeft.setInterpolator(new LinearInterpolator());
                        animatorLeft.setDuration(620);
                        ObjectAnimator animatorTop = ObjectAnimator.ofFloat(
                                ProomSmallGiftView.this,
                                View.TRANSLATION_Y,
                                info.startPoint.y, info.endPoint.y);
                        animatorTop.setInterpolator(new LinearInterpolator());
                        animatorTop.setDuration(620);
                        AnimatorSet set = new AnimatorSet();
                        set.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Pins the final position to originX and originY, which
                                // updatePosition may have moved while the animation ran.
                                setTranslationX(originX);
                                setTranslationY(originY);
                                // Gifts not yet shown fade out after 300 ms; shown ones stay until
                                // the combo view calls onNextReady.
                                if (info.isShown == false) {
                                    handler.sendEmptyMessageDelayed(1, 300);
                                }
                                if (ProomUtils.canCombo(info)) {
                                    startCombo(info);
                                }
                            }
                        });
                        set.setStartDelay(300);
                        set.play(animatorLeft).with(animatorTop)
                                .with(animatorX).with(animatorY);
                        set.start();
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        // A failed image load hides the view and runs the listener at once so the
                        // queue keeps moving.
                        resetView();
                        runListener(l);
                    }

                    @Override
                    public void onFinalImageSet(String id,
                                                @Nullable Object imageInfo,
                                                @Nullable Animatable anim) {
                        if (ab.get()) {
                            return;
                        }
                        ab.set(true);
                        String senderNickname = info.giftInfo.author.getVerifiedName();
                        String maxLengthName = senderNickname;
                        // Long names are cut to three characters plus an ellipsis before the
                        // character 送 is appended; for example "Alexander" becomes "Ale...送".
                        int maxLength = 3;
                        if (!TextUtils.isEmpty(senderNickname)) {
                            if (senderNickname.length() > maxLength) {
                                maxLengthName = senderNickname.substring(0, maxLength) + "...";
                            }
                        }
                        multiplyView.setText(maxLengthName + "送");

                        if (ProomUtils.canCombo(info)) {
                            addComboInfo(info);
                        }
                        if (callback != null) {
                            callback.canCombo(info, info.giftIcon);
                            callback.moveTo(info, info.giftName, true);
                        }
                        // Places the view at the start point at full scale, then scales the whole
                        // view 0 to 1.7 to 1.0 in 580 ms before the entrance starts.
                        setX(info.startPoint.x);
                        setY(info.startPoint.y);
                        giftImage.setScaleX(1.0f);
                        giftImage.setScaleY(1.0f);
                        ObjectAnimator animatorX = ObjectAnimator.ofFloat(
                                ProomSmallGiftView.this,
                                View.SCALE_X,
                                0.0f, 1.7f, 1.0f);
                        animatorX.setInterpolator(new AccelerateInterpolator());
                        animatorX.setDuration(580);
                        ObjectAnimator animatorY = ObjectAnimator.ofFloat(
                                ProomSmallGiftView.this,
                                View.SCALE_Y,
                                0.0f, 1.7f, 1.0f);
                        animatorY.setInterpolator(new AccelerateInterpolator());
                        animatorY.setDuration(580);
                        AnimatorSet set = new AnimatorSet();
                        set.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                startEnterAnimation();
                            }
                        });
                        set.play(animatorX).with(animatorY);
                        set.start();
                    }
                }, "gift");
    }

    /**
     * Stops further gifts by clearing the queue; if a gift is still animating, removal from the
     * parent waits until its fade ends in handleMessage.
     */
    public void finish() {
        finished = true;
        provider.clear();
        removeIfIdle();
    }

    private boolean finished = false;
    /**
     * Removes this view from its parent only when idle and only if the parent is a ViewGroup.
     */
    private void removeIfIdle() {
        if (status != SmallGiftStatus.IDLE) {
            return;
        }
        ViewGroup group = getParentGroup();
        if (group != null) {
            group.removeView(this);
        }
    }

    /**
     * Returns the view to its hidden, empty, IDLE state; handleMessage reads what it needs from
     * currentInfo before calling this.
     */
    final void resetView() {

        setVisibility(GONE);
        multiplyView.setText("");
        videoView.setVisibility(INVISIBLE);
        status = SmallGiftStatus.IDLE;
        currentInfo = null;
    }

    /**
     * Called by the combo view when it is ready. A shown gift plays its effect; otherwise the
     * listener runs if the queued head can join, or else the fade-out is scheduled.
     */
    @Override
    public void onNextReady() {
        if (currentInfo == null) {
            return;
        }
        if (currentInfo.isShown) {
            playGiftEffect(currentInfo);
        } else {
            if (canConsume(provider.peek())) {
                runListener(listener);
            } else {
                handler.sendEmptyMessageDelayed(1, 300);
            }
        }
    }

    /**
     * Index into flashGiftNums of the threshold last reached, or -1 for none.
     */
    private int flashIndex = -1;

    /**
     * Swaps in the effect for the new combo count and shows its frame, but only when the count
     * crosses into a different threshold.
     */
    @Override
    public void onFlashNum(int num) {
        if (currentInfo == null) {
            return;
        }
        //全屏礼物或自定义连击礼物不处理
        if (currentInfo.giftInfo.isAllInGift || currentInfo.giftInfo.isCustomRepeat) {
            return;
        }
        if (!updateFlashIndex(num)) {
            return;
        }
        // Only the first effect model of the list is used.
        List<GiftEffectModel> list = currentInfo.giftInfo.getEffectList(num);
        if (list != null && list.size() > 0 && list.get(0) != null) {
            currentInfo.giftInfo.effectModel = list.get(0);
            loadRepeatEffect(currentInfo);
        }

    }

    /**
     * Finds the first threshold the count reaches and reports whether that index changed. With
     * thresholds [100, 50, 10], a count of 60 gives index 1; a second call with 70 gives 1 again
     * and returns false. A count of 1 or less first resets the index to -1.
     */
    private boolean updateFlashIndex(int num) {
        if (currentInfo == null) {
            return false;
        }
        if (currentInfo.giftInfo == null) {
            return false;
        }
        if (num <= 1) {
            flashIndex = -1;
        }
        int index = -1;
        if (flashGiftNums != null) {
            for (int i = 0; i < flashGiftNums.size(); i++) {
                if (num >= flashGiftNums.get(i)) {
                    index = i;
                    break;
                }
            }
            if (flashIndex != index) {
                flashIndex = index;
                return true;
            }
        }
        return false;
    }

    /**
     * Pausing holds the queued gifts; resuming lets them go on and notifies the consumer.
     */
    public void setPaused(boolean paused) {
        if (paused) {
            provider.pause();
        } else {
            provider.resume();
            provider.notifyConsumer();
        }
    }

    public void setCallback(SmallGiftCallback callback) {
        this.callback = callback;
    }

    /**
     * Message 1 is the only one handled: it fades the view out and then decides what comes next.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // CONSUMING during the fade makes canConsume refuse new gifts until resetView sets
                // IDLE.
                status = SmallGiftStatus.CONSUMING;
                FadeAnimTask.fadeOut(this, new FadeAnimTask.FadeAnimListener() {
                    @Override
                    public void onFadeEnd(Animator animation) {
                        if (currentInfo == null) {
                            return;
                        }
                        // Read before resetView clears currentInfo; it is passed to onComplete2.
                        boolean animating = currentInfo.isAnimating;
                        resetView();
                        if (finished) {
                            removeIfIdle();
                        }
                        // If the queued head can be consumed right away, the listener runs and the
                        // host is not told of completion.
                        if (listener != null) {
                            if (canConsume(provider.peek())) {
                                runListener(listener);
                                return;
                            }
                        }
                        if (callback != null) {
                            callback.onComplete2(animating);
                        }
                    }
                });
        }
    }

    /**
     * Creates the queue: moving gifts get priority, and finished gifts whose author uid equals the
     * key are removable. It links the queue to a consumer that calls back into this view, then
     * loads the flash thresholds.
     */
    public void initProvider() {
        provider = new SmallGiftProvider<SmallGiftInfo>() {
            @Override
            protected boolean isPriority(SmallGiftInfo smallGiftInfo) {
                return smallGiftInfo.isAnimating;
            }

            @Override
            protected boolean isRemovable(SmallGiftInfo smallGiftInfo, String key) {
                if (smallGiftInfo == null) {
                    return false;
                }
                return smallGiftInfo.isFinished
                        && TextUtils.equals(smallGiftInfo.giftInfo.author.uid, key);
            }
        };
        SmallGiftConsumer<SmallGiftInfo> consumer = new SmallGiftConsumer<>(this, provider);
        provider.setConsumer(consumer);
        initFlashGiftNum();
    }

    /**
     * Resets the queue and wakes the consumer so it checks the queue again.
     */
    public void resetProvider() {
        provider.reset();
        provider.notifyConsumer();
    }

    public boolean hasFlashGift() {
        return provider.hasFlashGift();
    }

    public SmallGiftInfo getNextGift() {
        return provider.getNext();
    }

    /**
     * The repeat count is set before the gift is queued, so it is already in place when the gift
     * is consumed.
     */
    public void addGift(SmallGiftInfo info) {
        updateRepeatNum(info);
        provider.prepare();
        provider.add(info);
    }

    public void removeGift(String uid) {
        provider.remove(uid);
    }

    final void addComboInfo(SmallGiftInfo info) {
        comboView.addComboInfo(info);
    }

    /**
     * Does nothing unless a gift is on screen, the view and its ancestors are visible, and a
     * callback is set; when moveTo accepts, the view jumps to the updated end point.
     */
    public void updatePosition() {
        if (currentInfo == null) {
            return;
        }
        if (!isShown()) {
            return;
        }
        if (callback == null) {
            return;
        }
        if (callback.moveTo(currentInfo, currentInfo.giftName, false)) {
            int x = currentInfo.endPoint.x;
            int y = currentInfo.endPoint.y;
            // Storing the origin too keeps a running entrance from snapping back to the old end
            // point when it ends.
            originX = x;
            originY = y;
            setTranslationX(x);
            setTranslationY(currentInfo.endPoint.y);
        }
    }

    @Override
    public void clear() {
    }

    /**
     * Drops any pending fade-out message, so a scheduled fade will not start.
     */
    @Override
    public void cancelPending() {
        handler.removeMessages(1);
    }
}
