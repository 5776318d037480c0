/*
 * Builds the bottom action bar of a live-play screen by inflating one layout, keeping references
 * to its buttons, and letting callers rearrange it through a family of layout methods
 * (gift-button, full, right, wide, narrow, left-aligned, split). Each layout method first hides or
 * shows a fixed group of views, then branches on its flags, and several of them replace the gift
 * area's layout params. They consult a PlayBottomHideControl created in the constructor for
 * per-button hide rules. Treasure-box and external gift-sequence visibility go through
 * setTreasureBoxState and updateExternalGiftSequence. Gift-button flags are cached by
 * updateGiftBuffState so that updateGiftButton can replay them with fresh gift data. In edit mode
 * initViews returns before inflating, so every view field stays null.
 */
package com.prinono.zego;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvavan.kuaiya.R;
import com.bralefen.XpackConfig;
import com.bralefen.detail.gift.model.list.GiftHalfBean;
import com.bralefen.detail.refactor.livefeature.actionbar.ExternalGiftSequenceView;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGiftButton;
import com.bralefen.detail.uicontrol.PlayBottomHideControl;
import com.bralefen.live.audio.AudioLiveStateGetter;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.TreasureBoxManager;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;

public class PlayBottomView extends RelativeLayout {

    /**
     * Pixel sizes read from dimension resources in initViews; the layout methods use them to build
     * iconSize-square params for the gift area and side button and to set their margins.
     */
    private int iconSize;
    private int marginGap;
    private int marginEdge;
    /**
     * The same view is returned by getMoreBtn, getMoreButton and getTaskView; besides the layout
     * methods, moreHidden and isSpecialMode decide whether it may be shown.
     */
    private View moreBtn;
    /**
     * Several layout methods replace this view's layout params with a new iconSize square, each
     * with its own margins and relative rule, so the last layout applied decides its position.
     */
    public View giftAreaView;
    public View shareBtnView;
    public View bottomPanelView;
    public View micBtnView;
    public View linkBtnView;
    /**
     * Together with treasureBoxAnim, this view's visibility is what isTreasureBoxVisible,
     * refreshTreasureBox and updateTreasureHint read to decide whether the box currently counts as
     * shown.
     */
    public View treasureBoxBg;
    public View moreBtnContainer;
    public View sideBtnView;
    public View hideBtnView;
    public View fullBtnView;
    public TextView pkLabelView;
    public View treasureBoxHint;
    public View bottomLeftView;
    public LottieAnimationView treasureBoxAnim;
    public FrameLayout frameContainer;
    private View roundBtnView;
    public View rightCenterView;
    private View specialBtnView;
    private View extraBtnView;
    private View giftIndicatorView;

    /**
     * updateGiftBuffState resets and replaces its image, and loadBuffIcon loads the buff icon into
     * it; getGiftButton and getPresentGiftView both return this view.
     */
    private SimpleDraweeView presentGiftImage;
    private LottieAnimationView buffAnimView;
    private TextView buffTextView;
    private TextView badgeTextView;
    /** A dot on the more button while private messages wait unread. */
    private View messageDotView;
    /** The count of task rewards waiting, on the more button (where the task entry is). */
    private TextView taskRedPointView;
    /**
     * getPresentGiftImage returns this button's icon view, not presentGiftImage, so the two
     * getters with similar names give different views.
     */
    private FastGiftButton fastGiftButton;
    /**
     * Its visibility is read by isEffectVisible, which gates the external gift sequence, so
     * callers set this view before calling updateExternalGiftSequence.
     */
    private LottieAnimationView giftEffectView;
    private ExternalGiftSequenceView externalGiftSequenceView;
    /**
     * Created once in the constructor and never replaced; its rules are read only when a layout or
     * update method runs.
     */
    private PlayBottomHideControl hideControl;
    /** The play screen's names for the bar's buttons: the chip gifts fly to the gift area (the backpack sits in the gift panel), the mic slot is the record button. */
    public View packageButton;
    public View shareButton;
    public View recordButton;

    // 缓存礼物按钮的状态
    private boolean isPk;
    private boolean giftHidden;
    private boolean showBuff;
    private boolean showGiftIndicator;
    /**
     * Stays false until updateGiftBuffState runs once; until then updateGiftButton has no cached
     * flags to replay and does nothing.
     */
    private boolean giftStateSet = false;
    /**
     * The last URL passed to loadBuffIcon, kept so updateGiftBuffState can load it again when it
     * turns the buff on.
     */
    private String buffIconUrl;

    public PlayBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must exist before any layout method runs, because applyFullLayout and the update methods
        // call it on every pass.
        hideControl = new PlayBottomHideControl();
        initViews(context);
    }

    public interface ShoppingShowListener {

    }

    private ShoppingShowListener shoppingListener;

    /**
     * Set by resetMoreBtnState; while true, the non-vertical branch of applyFullLayout keeps
     * moreBtn invisible whatever the hide control says.
     */
    private boolean moreHidden = false;
    /**
     * Records the vertical argument of the last applyFullLayout call; while it is true,
     * resetMoreBtnState will not reveal moreBtn.
     */
    private boolean isSpecialMode = false;

    /**
     * A null view is ignored; GONE also frees the view's space in the layout.
     */
    private void setVisibleOrGone(View v, boolean isVisible) {
        if (v != null) {
            if (isVisible) {
                v.setVisibility(VISIBLE);
            } else {
                v.setVisibility(GONE);
            }
        }
    }

    /**
     * Unlike setVisibleOrGone, this expects a non-null view; INVISIBLE keeps the view's space, so
     * siblings placed relative to it stay where they are.
     */
    private void setVisibleOrInvisible(View v, boolean isVisible) {
        if (isVisible) {
            v.setVisibility(VISIBLE);
        } else {
            v.setVisibility(INVISIBLE);
        }
    }

    /**
     * Shows the view only when asked to and xpack mode is off; for example, isVisible true while
     * XpackConfig reports xpack mode still gives GONE.
     */
    private void setVisibleIfEnabled(View v, boolean isVisible) {
        if (!isVisible || XpackConfig.INSTANCE.isXpackMode()) {
            v.setVisibility(GONE);
        } else {
            v.setVisibility(VISIBLE);
        }
    }

    private void initViews(Context context) {
        // Returns before inflating so the layout editor can render the view; every view field then
        // stays null.
        if (isInEditMode()) {
            return;
        }

        // inflate attaches the layout to this view and returns this view, so the lookups below
        // search its new children.
        View layout = inflate(context, R.layout.acr, this);

        moreBtn = layout.findViewById(R.id.rz);
        layout.findViewById(R.id.cau);
        layout.findViewById(R.id.s0);
        giftAreaView = layout.findViewById(R.id.pu);
        shareBtnView = layout.findViewById(R.id.s2);
        bottomPanelView = layout.findViewById(R.id.r8);
        micBtnView = layout.findViewById(R.id.t0);
        linkBtnView = layout.findViewById(R.id.ty);
        treasureBoxBg = layout.findViewById(R.id.ti);
        moreBtnContainer = layout.findViewById(R.id.blx);
        sideBtnView = layout.findViewById(R.id.q_);
        hideBtnView = layout.findViewById(R.id.tq);
        fullBtnView = layout.findViewById(R.id.ro);
        pkLabelView = (TextView) layout.findViewById(R.id.px);
        bottomLeftView = layout.findViewById(R.id.blu);
        frameContainer = (FrameLayout) layout.findViewById(R.id.ar3);
        treasureBoxAnim = (LottieAnimationView) layout.findViewById(R.id.c6d);
        treasureBoxHint = layout.findViewById(R.id.tl);

        specialBtnView = layout.findViewById(R.id.py);
        extraBtnView = layout.findViewById(R.id.s3);
        giftIndicatorView = layout.findViewById(R.id.aw4);
        layout.findViewById(R.id.s1);

        // This id comes from another package's R class, not from the app's own R.
        presentGiftImage = (SimpleDraweeView) layout.findViewById(com.qihoo.qchatkit.R.id.btn_present_gift);
        fastGiftButton = (FastGiftButton) layout.findViewById(R.id.qw);
        giftEffectView = (LottieAnimationView) layout.findViewById(R.id.tp);
        externalGiftSequenceView = (ExternalGiftSequenceView) layout.findViewById(R.id.alg);
        buffAnimView = (LottieAnimationView) layout.findViewById(R.id.sl);
        buffTextView = (TextView) layout.findViewById(R.id.uy);
        badgeTextView = (TextView) layout.findViewById(R.id.e34);
        messageDotView = layout.findViewById(R.id.play_message_dot);
        taskRedPointView = (TextView) layout.findViewById(R.id.play_task_red_point);
        roundBtnView = layout.findViewById(R.id.so);
        rightCenterView = layout.findViewById(R.id.sn);
        // These are aliases, not copies: each public name refers to the same view object as the
        // field it is set from.
        packageButton = giftAreaView;
        shareButton = shareBtnView;
        recordButton = micBtnView;

        Resources res = context.getResources();
        // getDimensionPixelOffset truncates the dimension to whole pixels.
        iconSize = res.getDimensionPixelOffset(R.dimen.a1v);
        marginGap = res.getDimensionPixelOffset(R.dimen.a1t);
        marginEdge = res.getDimensionPixelOffset(R.dimen.a1u);

        // The label is chosen once here; a later call to updateShoppingLabel refreshes it.
        updateShoppingLabel();
    }

    /**
     * Chooses between two presentations of the treasure box: a looping animation when
     * TreasureBoxManager enables it and the viewer is not in a proom, otherwise the static
     * background, with the hint shown only if hints are enabled and the viewer is not in a proom.
     */
    private void updateTreasureBox() {
        if (TreasureBoxManager.getInstance().isAnimationEnabled() && !ProomStateGetter.getInstance().isInProom()) {
            treasureBoxAnim.setVisibility(VISIBLE);
            String treasureBoxPath = TreasureBoxManager.getInstance().getAnimationPath();
            treasureBoxAnim.setAnimation(treasureBoxPath);
            // INFINITE makes the animation loop until setTreasureBoxState(false) pauses it.
            treasureBoxAnim.setRepeatCount(LottieDrawable.INFINITE);
            treasureBoxAnim.playAnimation();
            treasureBoxHint.setVisibility(VISIBLE);
            // In animation mode the background is made INVISIBLE rather than GONE, so views placed
            // relative to it keep their positions.
            treasureBoxBg.setVisibility(View.INVISIBLE);
        } else {
            treasureBoxBg.setVisibility(View.VISIBLE);
            if (TreasureBoxManager.getInstance().isHintEnabled() && !ProomStateGetter.getInstance().isInProom()) {
                treasureBoxHint.setVisibility(VISIBLE);
            } else {
                treasureBoxHint.setVisibility(INVISIBLE);
            }
            treasureBoxAnim.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * In both cases presentGiftImage is made visible and buffTextView hidden; show only decides
     * whether the buff animation and the badge are shown and whether the animation plays or is
     * cleared.
     */
    private void updateBuffState(boolean show) {
        if (show) {
            presentGiftImage.setVisibility(VISIBLE);
            buffAnimView.setVisibility(View.VISIBLE);
            buffAnimView.playAnimation();
            buffTextView.setVisibility(View.GONE);
            badgeTextView.setVisibility(View.VISIBLE);
        } else {
            presentGiftImage.setVisibility(VISIBLE);
            buffAnimView.setVisibility(View.GONE);
            buffAnimView.clearAnimation();
            buffTextView.setVisibility(View.GONE);
            badgeTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Skips null views, so setAllClickListeners can pass every view without checks.
     */
    private void bindClickListener(View v, OnClickListener listener) {
        if (v != null) {
            v.setOnClickListener(listener);
        }
    }

    /**
     * Here isTreasure drives the fast gift button, hasClickAction the bottom panel and pkHiding
     * the treasure box. It starts by hiding the full, side, left, share, round, right-center, more
     * and effect views and the gift sequence, and shows the more-button container.
     */
    public void layoutWithGiftButton(boolean isAudioLive, boolean isRecording, boolean isTogether, boolean isTreasure, boolean hasClickAction, boolean pkHiding, boolean hasAnim) {
        fullBtnView.setVisibility(GONE);
        moreBtnContainer.setVisibility(VISIBLE);
        sideBtnView.setVisibility(GONE);
        bottomLeftView.setVisibility(GONE);
        rightCenterView.setVisibility(GONE);
        roundBtnView.setVisibility(GONE);
        shareBtnView.setVisibility(GONE);
        moreBtn.setVisibility(GONE);
        giftEffectView.setVisibility(GONE);
        updateExternalGiftSequence(false);

        // When recording, the mic shows and the link button stays invisible; otherwise the link
        // button shows only when isTogether is true. For example, isRecording true with isTogether
        // true gives mic visible and link invisible.
        if (isRecording) {
            micBtnView.setVisibility(VISIBLE);
            linkBtnView.setVisibility(View.INVISIBLE);
        } else {
            micBtnView.setVisibility(View.INVISIBLE);
            if (isTogether) {
                linkBtnView.setVisibility(VISIBLE);
            } else {
                linkBtnView.setVisibility(View.INVISIBLE);
            }
        }
        // Audio live hides every gift control and shows only the hide button; the gift-area params
        // below are then left unchanged.
        if (isAudioLive) {
            giftAreaView.setVisibility(View.INVISIBLE);
            setTreasureBoxState(false);
            bottomPanelView.setVisibility(View.INVISIBLE);
            fastGiftButton.setVisibility(View.GONE);
            giftEffectView.setVisibility(View.GONE);
            sideBtnView.setVisibility(View.INVISIBLE);
            hideBtnView.setVisibility(View.VISIBLE);
        } else {
            hideBtnView.setVisibility(View.INVISIBLE);
            giftAreaView.setVisibility(VISIBLE);
            setVisibleOrInvisible(bottomPanelView, hasClickAction);
            setTreasureBoxState(pkHiding);
            setVisibleIfEnabled(fastGiftButton, isTreasure);

            // Places the gift area as an iconSize square to the left of the view with id qw (the
            // fast gift button) with marginGap on its right.
            RelativeLayout.LayoutParams svLp = new LayoutParams(iconSize, iconSize);
            svLp.addRule(LEFT_OF, R.id.qw);
            svLp.setMargins(0, 0, marginGap, 0);
            giftAreaView.setLayoutParams(svLp);
        }
    }

    /**
     * Passes every argument through unchanged to applyFullLayout.
     */
    public void updateBottomLayout(boolean vertical, boolean audio, boolean pkModeAudio, boolean together, boolean gift, boolean treasure, boolean effect, boolean pkHiding) {
        applyFullLayout(vertical, audio, pkModeAudio, together, gift, treasure, effect, pkHiding);
    }

    /**
     * vertical picks one of two arrangements: vertical hides the gift controls and shows the hide
     * button plus mic or link, while non-vertical removes mic and link and shows gift controls
     * filtered through the hide control.
     */
    public void applyFullLayout(boolean vertical, boolean audio, boolean pkModeAudio, boolean together, boolean gift, boolean treasure, boolean effect, boolean pkHiding) {
        // Set from the hide control alone, before the branch, so it holds for both arrangements.
        fullBtnView.setVisibility(hideControl.shouldHideFullBtn() ? INVISIBLE : VISIBLE);

        // Remembered so a later resetMoreBtnState does not bring the more button back in this
        // mode.
        isSpecialMode = vertical;
        bottomLeftView.setVisibility(GONE);
        moreBtnContainer.setVisibility(GONE);
        sideBtnView.setVisibility(GONE);
        rightCenterView.setVisibility(GONE);
        roundBtnView.setVisibility(GONE);
        shareBtnView.setVisibility(View.GONE);

        if (vertical) {
            giftAreaView.setVisibility(View.INVISIBLE);
            setTreasureBoxState(false);
            bottomPanelView.setVisibility(View.INVISIBLE);
            moreBtn.setVisibility(View.INVISIBLE);
            fastGiftButton.setVisibility(View.GONE);
            giftEffectView.setVisibility(View.GONE);
            updateExternalGiftSequence(false);
            hideBtnView.setVisibility(View.VISIBLE);

            if (audio) {
                // The mic is hidden if the hide control asks for it or if AudioLiveStateGetter
                // reports audio live; that check reads global state, not the audio argument.
                if (hideControl.shouldHideMicBtn() || AudioLiveStateGetter.getInstance().isAudioLive()) {
                    micBtnView.setVisibility(View.INVISIBLE);
                } else {
                    micBtnView.setVisibility(VISIBLE);
                }
                linkBtnView.setVisibility(View.INVISIBLE);
            } else {
                micBtnView.setVisibility(View.INVISIBLE);
                if (pkModeAudio) {
                    linkBtnView.setVisibility(VISIBLE);
                } else {
                    linkBtnView.setVisibility(View.INVISIBLE);
                }
            }

        } else {
            // GONE rather than INVISIBLE, so mic and link take no space in this arrangement.
            micBtnView.setVisibility(GONE);
            linkBtnView.setVisibility(GONE);

            hideBtnView.setVisibility(View.INVISIBLE);
            giftAreaView.setVisibility(hideControl.shouldHideGiftArea() ? View.INVISIBLE : View.VISIBLE);

            if (moreHidden || hideControl.shouldHideMoreBtn()) {
                moreBtn.setVisibility(View.INVISIBLE);
            } else {
                moreBtn.setVisibility(View.VISIBLE);
            }

            // Each argument is ANDed with the matching hide-control rule; for example gift true
            // with shouldHideBottomPanel true still leaves the panel invisible.
            setVisibleOrInvisible(bottomPanelView, gift && !hideControl.shouldHideBottomPanel());
            setTreasureBoxState(treasure && !hideControl.shouldHideTreasureBox());
            setVisibleIfEnabled(fastGiftButton, together && !hideControl.shouldHideFastGift());
            // The effect view must be set before the next call, because updateExternalGiftSequence
            // reads isEffectVisible.
            setVisibleIfEnabled(giftEffectView, effect);
            // With pkHiding true, effect false and no hide rule, the effect view has just become
            // GONE, so the sequence is shown; effect true keeps it hidden.
            updateExternalGiftSequence(pkHiding && !effect);

            // Fresh params with only a left margin of marginEdge and no relative rule, so any
            // LEFT_OF rule from layoutWithGiftButton is dropped.
            RelativeLayout.LayoutParams svLp = new RelativeLayout.LayoutParams(iconSize, iconSize);
            svLp.setMargins(marginEdge, 0, 0, 0);
            giftAreaView.setLayoutParams(svLp);
        }
    }

    public void setSpecialBtnVisible(boolean isVisible) {
        setVisibleOrGone(specialBtnView, isVisible);
    }

    public void setSideBtnBackground(boolean isChecked) {
        if (isChecked) {
            sideBtnView.setBackgroundResource(R.drawable.qq);
        } else {
            sideBtnView.setBackgroundResource(R.drawable.qp);
        }
    }

    /**
     * The sequence shows only if the caller asks, the hide control allows it and the gift effect
     * view is not visible. refreshLayout runs on every call, and reset runs whenever the result is
     * hidden.
     */
    public void updateExternalGiftSequence(boolean shouldShow) {
        boolean show = shouldShow && !hideControl.shouldHideGiftSequence() && !isEffectVisible();
        externalGiftSequenceView.setVisibility(show ? VISIBLE : GONE);
        externalGiftSequenceView.refreshLayout();
        if (!show) {
            externalGiftSequenceView.reset();
        }
    }

    /**
     * A hide-control rule overrides show; refreshLayout on the gift sequence runs after the change
     * in both cases.
     */
    public void updateFastGiftVisible(boolean show) {
        if (show && !hideControl.shouldHideFastGift()) {
            fastGiftButton.setVisibility(VISIBLE);
        } else {
            fastGiftButton.setVisibility(GONE);
        }
        externalGiftSequenceView.refreshLayout();
    }

    /**
     * true does not force anything to appear: updateTreasureBox still picks the animation or the
     * background from manager state. false pauses the animation and makes all three views
     * INVISIBLE, keeping their space.
     */
    public void setTreasureBoxState(boolean isVisible) {
        if (isVisible) {
            updateTreasureBox();
        } else {
            treasureBoxAnim.setVisibility(View.INVISIBLE);
            treasureBoxAnim.pauseAnimation();
            treasureBoxBg.setVisibility(View.INVISIBLE);
            treasureBoxHint.setVisibility(View.INVISIBLE);
        }
    }

    public void setExtraBtnVisible(boolean isVisible) {
        setVisibleOrGone(extraBtnView, isVisible);
    }

    /**
     * Full button always shown, mic and link always invisible; when not audio live, isRecording
     * drives the treasure box and isTogether the fast gift button.
     */
    public void applyRightLayout(boolean isAudioLive, boolean isRecording, boolean isTogether) {
        fullBtnView.setVisibility(VISIBLE);
        micBtnView.setVisibility(View.INVISIBLE);
        linkBtnView.setVisibility(View.INVISIBLE);
        rightCenterView.setVisibility(GONE);
        roundBtnView.setVisibility(GONE);
        bottomLeftView.setVisibility(GONE);
        moreBtnContainer.setVisibility(GONE);
        sideBtnView.setVisibility(GONE);
        shareBtnView.setVisibility(GONE);
        giftEffectView.setVisibility(View.GONE);
        updateExternalGiftSequence(false);

        if (isAudioLive) {
            giftAreaView.setVisibility(View.INVISIBLE);
            bottomPanelView.setVisibility(View.INVISIBLE);
            moreBtn.setVisibility(View.INVISIBLE);
            hideBtnView.setVisibility(VISIBLE);
            setTreasureBoxState(false);
            fastGiftButton.setVisibility(GONE);
        } else {
            moreBtn.setVisibility(VISIBLE);
            bottomPanelView.setVisibility(VISIBLE);
            giftAreaView.setVisibility(View.VISIBLE);
            hideBtnView.setVisibility(View.INVISIBLE);
            setTreasureBoxState(isRecording);
            setVisibleIfEnabled(fastGiftButton, isTogether);
        }

        // Runs in both branches, so even in audio live the gift area is resized and moved to
        // marginEdge from the left.
        RelativeLayout.LayoutParams svLp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        svLp.setMargins(marginEdge, 0, 0, 0);
        giftAreaView.setLayoutParams(svLp);
    }

    /**
     * Like applyRightLayout, but with the share, round and right-center buttons, and the gift area
     * pushed one icon slot further right.
     */
    public void applyWideLayout(boolean isAudioLive, boolean isRecording, boolean isTogether) {
        fullBtnView.setVisibility(VISIBLE);
        bottomPanelView.setVisibility(View.INVISIBLE);
        micBtnView.setVisibility(View.INVISIBLE);
        linkBtnView.setVisibility(View.INVISIBLE);
        sideBtnView.setVisibility(GONE);
        moreBtnContainer.setVisibility(GONE);
        bottomLeftView.setVisibility(GONE);
        giftEffectView.setVisibility(View.GONE);
        updateExternalGiftSequence(false);

        moreBtn.setVisibility(View.INVISIBLE);
        if (isAudioLive) {
            giftAreaView.setVisibility(View.INVISIBLE);
            setTreasureBoxState(false);
            bottomPanelView.setVisibility(View.INVISIBLE);
            shareBtnView.setVisibility(View.INVISIBLE);
            fastGiftButton.setVisibility(GONE);
            rightCenterView.setVisibility(View.INVISIBLE);
            roundBtnView.setVisibility(View.INVISIBLE);
        } else {
            shareBtnView.setVisibility(VISIBLE);

            // The right-center button is shown only on API 21 (Lollipop) and later; below that it
            // is INVISIBLE so its space is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rightCenterView.setVisibility(VISIBLE);
            } else {
                rightCenterView.setVisibility(View.INVISIBLE);
            }
            roundBtnView.setVisibility(VISIBLE);
            giftAreaView.setVisibility(View.VISIBLE);
            hideBtnView.setVisibility(View.INVISIBLE);
            setTreasureBoxState(isRecording);
            setVisibleIfEnabled(fastGiftButton, isTogether);
        }

        RelativeLayout.LayoutParams svLp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        // The left margin skips one icon slot plus a gap: with iconSize 40, marginGap 8 and
        // marginEdge 12 it is 12 + 40 + 8 = 60 pixels.
        svLp.setMargins(marginEdge + iconSize + marginGap, 0, 0, 0);
        giftAreaView.setLayoutParams(svLp);
    }

    public void setShoppingAutoState(boolean show) {
        setShoppingState(show, true);
    }

    public void setShoppingState(boolean show, boolean fromUser) {

    }

    /**
     * The badge is visible only while updateBuffState(true) is in effect, so text set at other
     * times stays unseen.
     */
    public void setBadgeText(String text) {
        badgeTextView.setText(text);
    }

    /**
     * Replays the last flags from updateGiftBuffState with the new bean; does nothing before that
     * method has run once.
     */
    public void updateGiftButton(GiftHalfBean giftListBean) {
        LivingLog.debug("GiftListBean", "礼物按钮更新");
        if (giftStateSet) {
            updateGiftBuffState(isPk, giftHidden, showBuff, showGiftIndicator, giftListBean);
        }
    }

    /**
     * Caches the four flags for updateGiftButton, then applies them in priority order: PK gift
     * first, then a hidden button, then the buff, then the bean's halfFlag. showForbiddenGift
     * drives giftIndicatorView except when the button is hidden, where the indicator is always
     * GONE.
     */
    public void updateGiftBuffState(boolean usePkGift, boolean hideGiftButton, boolean showBuffGift, boolean showForbiddenGift, GiftHalfBean giftListBean) {
        if (null == giftListBean) {
            LivingLog.debug("GiftListBean", "isPK==" + usePkGift + "    showBuff===" + showBuffGift + "    showGiftIndicator===" + showForbiddenGift);
        } else {
            LivingLog.debug("GiftListBean", "isPK==" + usePkGift + "    showBuff===" + showBuffGift + "    showGiftIndicator===" + showForbiddenGift + "    type===" + giftListBean.type + "    halfFlag===" + giftListBean.halfFlag + "    halfPercentText===" + giftListBean.halfPercentText);
        }

        giftStateSet = true;
        isPk = usePkGift;
        giftHidden = hideGiftButton;
        showBuff = showBuffGift;
        showGiftIndicator = showForbiddenGift;
        // Resets the drawee hierarchy so an image from an earlier state, such as a loaded buff
        // icon, does not stay on the button.
        presentGiftImage.getHierarchy().reset();
        if (usePkGift) {
            presentGiftImage.setVisibility(VISIBLE);
            presentGiftImage.setImageResource(R.drawable.c5t);
            setVisibleOrGone(giftIndicatorView, showForbiddenGift);
            // The PK image replaces any buff: updateBuffState(false) hides the buff animation and
            // badge.
            updateBuffState(false);
        } else if (hideGiftButton) {
            presentGiftImage.setVisibility(GONE);
            giftIndicatorView.setVisibility(GONE);
        } else {
            presentGiftImage.setVisibility(VISIBLE);
            if (showBuffGift) {
                updateBuffState(true);
                // showBuff was set to true just above, so loadBuffIcon loads the cached URL into
                // presentGiftImage.
                loadBuffIcon(buffIconUrl);
            } else {
                // The plain path hides the buff views here itself rather than calling
                // updateBuffState, then picks the image from the bean.
                presentGiftImage.setVisibility(VISIBLE);
                buffAnimView.setVisibility(View.GONE);
                badgeTextView.setVisibility(View.GONE);
                buffAnimView.clearAnimation();
                if (null != giftListBean) {
                    LivingLog.debug("GiftListBean", "PlayBottomView------updateGiftButton------halfFlag==" + giftListBean.halfFlag + "    halfPercentText===" + giftListBean.halfPercentText);
                    // halfFlag 1 and 0 both show the cbn image with the bean's text, or an empty
                    // text if it has none; any other value, for example 2, hides the text and
                    // shows the default hh image.
                    if (giftListBean.halfFlag == 1) {
                        buffTextView.setVisibility(View.VISIBLE);
                        presentGiftImage.setImageResource(R.drawable.cbn);
                        buffTextView.setText(!TextUtils.isEmpty(giftListBean.halfPercentText) ? giftListBean.halfPercentText : "");
                    } else if (giftListBean.halfFlag == 0) {
                        buffTextView.setVisibility(View.VISIBLE);
                        presentGiftImage.setImageResource(R.drawable.cbn);
                        buffTextView.setText(!TextUtils.isEmpty(giftListBean.halfPercentText) ? giftListBean.halfPercentText : "");
                    } else {
                        buffTextView.setVisibility(View.GONE);
                        presentGiftImage.setImageResource(R.drawable.hh);
                    }
                } else {
                    buffTextView.setVisibility(View.GONE);
                    presentGiftImage.setImageResource(R.drawable.hh);
                }
            }
            setVisibleOrGone(giftIndicatorView, showForbiddenGift);
            LivingLog.debug("GiftListBean", "PlayBottomView------mTextBuffGift.getText()==" + buffTextView.getText());
        }
    }

    public ExternalGiftSequenceView getExternalGiftSequenceView() {
        return externalGiftSequenceView;
    }

    public View getFastGiftButton() {
        return fastGiftButton;
    }

    /** Where the tips point: the gift sequence button, the props (the backpack, as packageButton) and the keys (the treasure box). */
    public View getGiftSequenceAnchor() {
        return externalGiftSequenceView;
    }

    public View getDaojuAnchor() {
        return packageButton;
    }

    public View getYaoshiAnchor() {
        return treasureBoxBg;
    }

    /**
     * Returns the fast gift button's icon, unlike getPresentGiftView and getGiftButton, which
     * return presentGiftImage.
     */
    public SimpleDraweeView getPresentGiftImage() {
        return fastGiftButton.getIconView();
    }

    /**
     * The count is held by the fast gift button, not by this view.
     */
    public int getGiftCount() {
        return fastGiftButton.getGiftCount();
    }

    /** The task entry lies in the more menu. */
    public View getTaskView() {
        return moreBtn;
    }

    public TextView getTaskRedPoint() {
        return taskRedPointView;
    }

    /**
     * GONE when there is no new message, so the dot takes no space.
     */
    public void setMessageBadge(boolean hasNewMessage) {
        setVisibleOrGone(messageDotView, hasNewMessage);
    }

    /**
     * Returns the same view as getMoreButton and getTaskView.
     */
    public View getMoreBtn() {
        return moreBtn;
    }

    public View getMoreButton() {
        return moreBtn;
    }

    /** The gift button: a click on it opens the gift panel (PlayBottomActionManager). */
    public View getGiftButton() {
        return presentGiftImage;
    }

    /** The whole action bar, which the play screen hides in clean mode. */
    public View getActionContainer() {
        return this;
    }

    /** The record button: shown or hidden, clickable while clickState is not 0, selected while the recording switch shows. */
    public void updateRecordState(boolean visible, int clickState, boolean showRecordingSwitchState) {
        // The record button is micBtnView, so a later layout method may change its visibility
        // again; INVISIBLE here keeps its space.
        setVisibleOrInvisible(recordButton, visible);
        recordButton.setEnabled(clickState != 0);
        recordButton.setSelected(showRecordingSwitchState);
    }

    public View getPresentGiftView() {
        return presentGiftImage;
    }

    /**
     * Rules changed on the returned object take effect only at the next layout or update call that
     * reads them.
     */
    public PlayBottomHideControl getHideControl() {
        return hideControl;
    }

    public boolean isGiftHidden() {
        return hideControl.shouldHideMicBtn();
    }

    /**
     * Counts the box as shown if either the animation or the background is visible; the hint is
     * not checked.
     */
    public boolean isTreasureBoxVisible() {
        return treasureBoxAnim.getVisibility() == VISIBLE || treasureBoxBg.getVisibility() == VISIBLE;
    }

    public boolean isEffectVisible() {
        return giftEffectView.getVisibility() == View.VISIBLE;
    }

    /**
     * Adds a LEFT_OF rule against the view with id ro (the full button) to moreBtn's existing
     * params in place. The cast assumes those params are RelativeLayout params; missing view or
     * params leaves everything as it was.
     */
    public void addMoreBtnRule() {
        View view = getMoreBtn();
        if (view == null) {
            return;
        }
        LayoutParams lps = (LayoutParams) view.getLayoutParams();
        if (lps == null) {
            return;
        }
        lps.addRule(LEFT_OF, R.id.ro);
    }

    /**
     * Only re-runs updateTreasureBox when the box is already shown, so it can switch between
     * animation and background but never brings back a box that setTreasureBoxState(false) hid.
     */
    public void refreshTreasureBox() {
        if (treasureBoxAnim.getVisibility() == VISIBLE || treasureBoxBg.getVisibility() == VISIBLE) {
            updateTreasureBox();
        }
    }

    /**
     * Shows the hint when either animation or hints are enabled; unlike updateTreasureBox it does
     * not check whether the viewer is in a proom, and it does nothing while the box is hidden.
     */
    public void updateTreasureHint() {
        if (treasureBoxAnim.getVisibility() == VISIBLE || treasureBoxBg.getVisibility() == VISIBLE) {
            if (TreasureBoxManager.getInstance().isAnimationEnabled()) {
                treasureBoxHint.setVisibility(VISIBLE);
            } else if (TreasureBoxManager.getInstance().isHintEnabled()) {
                treasureBoxHint.setVisibility(VISIBLE);
            } else {
                treasureBoxHint.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Returns the gift controls to their defaults: extra button GONE, fast gift button emptied and
     * GONE, effect and gift sequence hidden, and presentGiftImage back to the hh image with the
     * buff views hidden.
     */
    public void resetGiftViews() {
        setExtraBtnVisible(false);
        setShoppingHidden(false);
        if (null != fastGiftButton) {
            if (null != fastGiftButton.getIconView()) {
                fastGiftButton.getIconView().setImageURI("");
            }
            fastGiftButton.setVisibility(GONE);
        }
        // The effect view is hidden before the sequence update because updateExternalGiftSequence
        // reads isEffectVisible.
        setVisibleIfEnabled(giftEffectView, false);
        updateExternalGiftSequence(false);
        if (presentGiftImage != null) {
            presentGiftImage.setImageResource(R.drawable.hh);
            updateBuffState(false);
        }

        if (giftEffectView != null) {
            setShoppingState(false, false);
        }
    }

    /**
     * The URL is always stored but loaded only while showBuff is true, so a URL given before the
     * buff is on is loaded later by updateGiftBuffState.
     */
    public void loadBuffIcon(String buffIconUrl) {
        this.buffIconUrl = buffIconUrl;
        if (showBuff) {
            FrescoImageLoader.getInstance().loadImage(presentGiftImage, buffIconUrl, "live_buff_icon");
        }
    }

    /**
     * flag true hides the more button with GONE and remembers that; flag false shows it only when
     * canVisible is true and applyFullLayout last ran non-vertical, and otherwise leaves its
     * visibility as it is.
     */
    public void resetMoreBtnState(boolean flag, int currentPkMode, boolean canVisible) {
        LivingLog.debug("updateSyncpullCompat", " reSetBottomMoreBtnVisibleState33333");
        this.moreHidden = flag;
        if (flag) {
            moreBtn.setVisibility(View.GONE);
        } else if (canVisible && !isSpecialMode) {
            moreBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener is bound to every view listed, so it must tell the views apart by the clicked
     * view; null views are skipped. The treasure-box views, specialBtnView, extraBtnView and
     * giftIndicatorView get no listener here.
     */
    public void setAllClickListeners(OnClickListener l) {
        bindClickListener(giftAreaView, l);
        bindClickListener(pkLabelView, l);
        bindClickListener(shareBtnView, l);
        bindClickListener(presentGiftImage, l);
        bindClickListener(buffAnimView, l);
        bindClickListener(micBtnView, l);
        bindClickListener(linkBtnView, l);
        bindClickListener(frameContainer, l);
        bindClickListener(hideBtnView, l);
        bindClickListener(fullBtnView, l);
        bindClickListener(moreBtnContainer, l);
        bindClickListener(sideBtnView, l);
        bindClickListener(roundBtnView, l);
        bindClickListener(rightCenterView, l);
        bindClickListener(moreBtn, l);
        bindClickListener(fastGiftButton, l);
        bindClickListener(giftEffectView, l);
        bindClickListener(externalGiftSequenceView, l);
    }

    /**
     * Uses the asd string only when the user's level is above 0 and PreferenceManager has not
     * recorded the label tip as shown; otherwise the c67 string.
     */
    public void updateShoppingLabel() {
        if (UserUtilsLite.getLevel() > 0 && !PreferenceManager.isLabelTipShown()) {
            pkLabelView.setText(StringUtils.getString(R.string.asd));
        } else {
            pkLabelView.setText(StringUtils.getString(R.string.c67));
        }
    }

    public void setShoppingListener(ShoppingShowListener shoppingShowListener) {
        this.shoppingListener = shoppingShowListener;
    }

    /**
     * Removes the gift area, share, fast gift, effect and right-side buttons, always requests the
     * treasure box, and shows the side button, left area and bottom panel; mic and link follow the
     * same recording and together rule as the other layouts.
     */
    public void applyNarrowLayout(boolean isAudioLive, boolean isRecording, boolean isTogether, boolean isVerticalPk, boolean isVoicePk, boolean isScreenShot) {
        fullBtnView.setVisibility(GONE);
        moreBtnContainer.setVisibility(VISIBLE);
        rightCenterView.setVisibility(GONE);
        roundBtnView.setVisibility(GONE);
        giftAreaView.setVisibility(GONE);
        moreBtn.setVisibility(GONE);
        shareBtnView.setVisibility(GONE);
        fastGiftButton.setVisibility(GONE);
        giftEffectView.setVisibility(GONE);
        updateExternalGiftSequence(false);

        if (isRecording) {
            micBtnView.setVisibility(VISIBLE);
            linkBtnView.setVisibility(View.INVISIBLE);
        } else {
            micBtnView.setVisibility(View.INVISIBLE);
            if (isTogether) {
                linkBtnView.setVisibility(VISIBLE);
            } else {
                linkBtnView.setVisibility(View.INVISIBLE);
            }
        }
        hideBtnView.setVisibility(View.INVISIBLE);
        sideBtnView.setVisibility(VISIBLE);
        bottomLeftView.setVisibility(View.VISIBLE);
        setTreasureBoxState(true);
        bottomPanelView.setVisibility(View.VISIBLE);

        // Places the side button as an iconSize square to the left of the view with id r8 (the
        // bottom panel), with marginGap on its right.
        RelativeLayout.LayoutParams sideBtnLp = new LayoutParams(iconSize, iconSize);
        sideBtnLp.addRule(LEFT_OF, R.id.r8);
        sideBtnLp.setMargins(0, 0, marginGap, 0);
        sideBtnView.setLayoutParams(sideBtnLp);
    }

    /**
     * In audio live it keeps only hide, mic and link; otherwise hasClickAction drives the fast
     * gift button, pkNarrowScreen the bottom panel, pkHiding the treasure box and hasAnim the
     * effect view.
     */
    public void applyLeftAlignLayout(boolean isAudioLive, boolean isRecording, boolean isTogether, boolean hasClickAction, boolean pkNarrowScreen, boolean pkHiding, boolean hasAnim, boolean isS002) {
        bottomLeftView.setVisibility(GONE);
        fullBtnView.setVisibility(VISIBLE);
        moreBtnContainer.setVisibility(GONE);
        rightCenterView.setVisibility(GONE);
        roundBtnView.setVisibility(GONE);
        sideBtnView.setVisibility(GONE);
        shareBtnView.setVisibility(GONE);

        if (isAudioLive) {
            giftAreaView.setVisibility(View.INVISIBLE);
            setTreasureBoxState(false);
            bottomPanelView.setVisibility(View.INVISIBLE);
            moreBtn.setVisibility(View.INVISIBLE);
            giftEffectView.setVisibility(View.GONE);
            updateExternalGiftSequence(false);
            hideBtnView.setVisibility(VISIBLE);
            fastGiftButton.setVisibility(GONE);

            if (isRecording) {
                micBtnView.setVisibility(VISIBLE);
                linkBtnView.setVisibility(View.INVISIBLE);
            } else {
                micBtnView.setVisibility(View.INVISIBLE);
                if (isTogether) {
                    linkBtnView.setVisibility(VISIBLE);
                } else {
                    linkBtnView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            hideBtnView.setVisibility(View.INVISIBLE);
            giftAreaView.setVisibility(VISIBLE);
            micBtnView.setVisibility(View.INVISIBLE);
            linkBtnView.setVisibility(View.INVISIBLE);
            setVisibleIfEnabled(fastGiftButton, hasClickAction);
            moreBtn.setVisibility(View.VISIBLE);

            setVisibleOrInvisible(bottomPanelView, pkNarrowScreen);
            setTreasureBoxState(pkHiding);
            setVisibleIfEnabled(giftEffectView, hasAnim);
            // The sequence needs isS002 with neither an animation nor a click action; for example
            // isS002 true, hasAnim false and hasClickAction true keeps it hidden. The effect view
            // is set first because updateExternalGiftSequence reads isEffectVisible.
            updateExternalGiftSequence(isS002 && !hasAnim && !hasClickAction);

            RelativeLayout.LayoutParams svLp = new RelativeLayout.LayoutParams(iconSize, iconSize);
            svLp.setMargins(marginEdge, 0, 0, 0);
            giftAreaView.setLayoutParams(svLp);
        }
    }

    /**
     * Like applyLeftAlignLayout, but it also shows the side button at the left edge with the gift
     * area to its right, and the gift sequence ignores hasClickAction.
     */
    public void applySplitLayout(boolean isAudioLive, boolean isRecording, boolean isTogether, boolean hasClickAction, boolean pkNarrowScreen, boolean pkHiding, boolean hasAnim, boolean isS002) {
        bottomLeftView.setVisibility(GONE);
        fullBtnView.setVisibility(VISIBLE);
        moreBtnContainer.setVisibility(GONE);
        rightCenterView.setVisibility(GONE);
        roundBtnView.setVisibility(GONE);
        shareBtnView.setVisibility(GONE);

        if (isAudioLive) {
            giftAreaView.setVisibility(View.INVISIBLE);
            setTreasureBoxState(false);
            bottomPanelView.setVisibility(View.INVISIBLE);
            shareBtnView.setVisibility(View.INVISIBLE);
            moreBtn.setVisibility(View.INVISIBLE);
            fastGiftButton.setVisibility(GONE);
            linkBtnView.setVisibility(View.INVISIBLE);
            sideBtnView.setVisibility(View.INVISIBLE);
            hideBtnView.setVisibility(View.VISIBLE);
            giftEffectView.setVisibility(View.GONE);
            updateExternalGiftSequence(false);

            if (isRecording) {
                micBtnView.setVisibility(VISIBLE);
                linkBtnView.setVisibility(View.INVISIBLE);
            } else {
                micBtnView.setVisibility(View.INVISIBLE);
                if (isTogether) {
                    linkBtnView.setVisibility(VISIBLE);
                } else {
                    linkBtnView.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            hideBtnView.setVisibility(View.INVISIBLE);
            giftAreaView.setVisibility(View.VISIBLE);
            sideBtnView.setVisibility(VISIBLE);
            moreBtn.setVisibility(VISIBLE);
            setVisibleIfEnabled(fastGiftButton, hasClickAction);
            micBtnView.setVisibility(View.INVISIBLE);
            linkBtnView.setVisibility(View.INVISIBLE);

            setVisibleOrInvisible(bottomPanelView, pkNarrowScreen);
            setTreasureBoxState(pkHiding);
            setVisibleIfEnabled(giftEffectView, hasAnim);
            // With isS002 true and hasAnim false the sequence is requested even when
            // hasClickAction is true.
            updateExternalGiftSequence(isS002 && !hasAnim);

            RelativeLayout.LayoutParams svLp = new RelativeLayout.LayoutParams(iconSize, iconSize);
            svLp.setMargins(marginGap, 0, 0, 0);
            // Places the gift area to the right of the view with id q_ (the side button),
            // marginGap away; the side button's new params below give it marginEdge from the left.
            svLp.addRule(RIGHT_OF, R.id.q_);
            giftAreaView.setLayoutParams(svLp);

            RelativeLayout.LayoutParams sideBtnLp = new LayoutParams(iconSize, iconSize);
            sideBtnLp.setMargins(marginEdge, 0, 0, 0);
            sideBtnView.setLayoutParams(sideBtnLp);
        }
    }

    public void setShoppingHidden(boolean hide) {

    }
}
