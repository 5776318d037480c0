/*
 * Drives a gift recipient picker made of a row of author avatars, a whole-mic toggle and a panel
 * that slides in with the chosen author and follow and profile buttons. New author lists arrive
 * through updateData: resetData always rebuilds the row, while updateAuthors rebuilds it only when
 * the set of uids differs. Both then run refreshState to carry the earlier selection over to the
 * new list. Taps go through one shared click listener into selectItem, closePanel or the whole-mic
 * branch. The selection is mirrored into the shared selectData object, which is handed to the
 * listener callbacks. attach must run before any data call because the views are bound there.
 */
package com.bralefen.giftnew.manager.authorlist.multipk;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.views.PkGiftViewAuchorSingleView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.giftnew.manager.authorlist.IGiftAuthorViewManager;
import com.bralefen.giftnew.manager.authorlist.ShowProfileBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultipkGiftAuthorViewManager implements IGiftAuthorViewManager<MultipkGiftAuthorData> {
    private Context context;
    private TextView wholeWheatText;
    private HorizontalScrollView itemScrollView;
    private RelativeLayout contentLayout;
    private View dismissView;
    private LinearLayout itemContainer;
    private RelativeLayout panelLayout;
    private PkGiftViewAuchorSingleView singleAuthorView;
    private TextView giftToText;
    private Button followButton;
    private Button profileButton;

    /**
     * Only ever cleared and refilled, never reassigned, so it is never null. Its iterators walk a
     * snapshot, so the loops below see a fixed list while it is refilled.
     */
    private List<AuchorBean> authorList = new CopyOnWriteArrayList<>();
    /**
     * Index into authorList of the single chosen author, or -1 when there is none. selectItem
     * compares against it to ignore a repeat tap on the same avatar.
     */
    private int selectedIndex = -1;
    private AuchorBean selectedAuthor = null;
    private boolean wholeWheatSelected = false;
    private MultipkGiftAuthorListener listener;
    /**
     * One object changed in place by setSelectedAuthor, setWholeWheatSelected and
     * updateSelectData, and passed to the listener callbacks that take it, so it always holds the
     * latest state.
     */
    private MultipkGiftAuthorSelectData selectData = new MultipkGiftAuthorSelectData();

    private boolean panelOpened = false;
    /**
     * True from the start of a show or hide sequence until its final scale animator ends. Avatar
     * taps are ignored while it is set.
     */
    private boolean animating = false;
    private long animDuration = 200;
    private int itemSpacing = 10;
    private int maxPanelWidth = 0;
    /**
     * Left edge of the first avatar, re-read on every animation frame. It is the anchor the other
     * avatars stack against.
     */
    private int firstItemLeft;
    /**
     * Returned from the scroll view's touch listener, so true swallows touches and stops the row
     * scrolling. It is set when a show starts and cleared only when a hide finishes.
     */
    private boolean touchBlocked;

    private ObjectAnimator panelHideAnimator;
    private ValueAnimator panelScaleOutAnimator;
    private ValueAnimator itemsSlideOutAnimator;
    private ObjectAnimator panelShowAnimator;
    private ValueAnimator panelScaleAnimator;
    private ValueAnimator itemsSlideInAnimator;

    public MultipkGiftAuthorViewManager(MultipkGiftAuthorListener listener) {
        this.listener = listener;
    }

    /**
     * Stops all six show and hide animators. destroy calls it when the manager is torn down.
     */
    private void cancelAnimators() {
        if (panelHideAnimator != null) {
            panelHideAnimator.cancel();
            panelHideAnimator.removeAllUpdateListeners();
        }
        if (panelScaleOutAnimator != null) {
            panelScaleOutAnimator.cancel();
            panelScaleOutAnimator.removeAllUpdateListeners();
        }
        if (itemsSlideOutAnimator != null) {
            itemsSlideOutAnimator.cancel();
            itemsSlideOutAnimator.removeAllUpdateListeners();
        }
        if (panelShowAnimator != null) {
            panelShowAnimator.cancel();
            panelShowAnimator.removeAllUpdateListeners();
        }
        if (panelScaleAnimator != null) {
            panelScaleAnimator.cancel();
            panelScaleAnimator.removeAllUpdateListeners();
        }
        if (itemsSlideInAnimator != null) {
            itemsSlideInAnimator.cancel();
            itemsSlideInAnimator.removeAllUpdateListeners();
        }
    }

    /**
     * Re-applies the selection after the author list is replaced. Whole-mic mode survives only if
     * the list is non-empty, and it is announced again through setItemsSelected. Otherwise the
     * previous single author is looked up by uid in the new list.
     */
    private void refreshState() {
        wholeWheatText.setVisibility(View.GONE);
        wholeWheatText.setVisibility(View.VISIBLE);
        if (isWholeWheatSelected()) {
            if (authorList == null || authorList.size() == 0) {
                wholeWheatText.setSelected(false);
                setWholeWheatSelected(false);
                setItemsSelected(false);
            } else {
                wholeWheatText.setSelected(true);
                setWholeWheatSelected(true);
                setItemsSelected(true);
            }
        } else {
            AuchorBean oldAuthor = getSelectedAuthor();
            int newIndex = indexOfAuthor(oldAuthor);
            // Example: with b chosen, a change from [a, b] to [b, c] gives newIndex 0, so the
            // selection follows the author. If b is gone, newIndex is -1.
            boolean newOK = newIndex >= 0
                    && authorList != null && authorList.size() > newIndex;
            if (newOK) {
                selectedIndex = newIndex;
                setSelectedAuthor(authorList.get(selectedIndex));
            } else {
                selectedIndex = -1;
                setSelectedAuthor(null);
                // The old author is passed here because the selection has already been cleared.
                if (listener != null && oldAuthor != null) {
                    listener.onAccept(oldAuthor, selectData);
                }
            }
            if (newOK) {
                //显示卡片面板
                if (itemContainer != null) {
                    // Posted because rebuildItems just recreated the avatars, and the slide
                    // offsets read each child's getLeft(), which only holds real values after the
                    // next layout pass.
                    itemContainer.post(() -> showPanelImmediately());
                }
                //更新送礼文本和关注按钮
                updateSendInfo(getSelectedAuthor(), authorList.get(selectedIndex));
                if (listener != null) {
                    listener.onItemClick(getSelectedAuthor());
                }
            } else {
                selectedIndex = -1;
                // A zero duration resets the panel and the avatar offsets at once.
                hidePanel(0);
            }
            // Runs on both branches, with a null author when the selection was lost.
            if (listener != null && selectData != null) {
                listener.onReject(getSelectedAuthor(), selectData);
            }
        }
    }

    /**
     * One handler for the whole-mic toggle, the follow button, the profile button and every
     * avatar. Avatars fall to the default branch and are told apart by the index stored in their
     * tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.crl://全麦
                    if (isWholeWheatSelected()) {
                        //取消全麦
                        trackEvent("1");
                        setWholeWheatSelected(false);
                        setItemsSelected(false);
                        wholeWheatText.setSelected(false);
                    } else {
                        //全麦
                        trackEvent("0");
                        // Closes any single-author panel first, so the single selection is cleared
                        // and reported before whole-mic mode is announced.
                        closePanel();
                        wholeWheatText.setSelected(true);
                        setWholeWheatSelected(true);
                        setItemsSelected(true);
                    }
                    break;
                case R.id.awn://关注
                    if (listener != null) {
                        if (getSelectedAuthor() != null) {
                            listener.onFollow(getSelectedAuthor());
                        }
                    }
                    break;
                case R.id.awp://主播详情
                    if (listener != null) {
                        if (getSelectedAuthor() != null) {
                            listener.onShowProfile(new ShowProfileBean(getSelectedAuthor(), false, 3));
                        }
                    }

                    break;
                default:
                    // Taps are dropped while a show or hide sequence runs.
                    if (animating) {
                        return;
                    }
                    int index = (Integer) v.getTag();
                    // While whole-mic mode is on, single avatars cannot be picked.
                    if (!wholeWheatText.isSelected()) {
                        selectItem(index);
                    }
                    break;
            }
        }
    };

    /**
     * Reports the whole-mic tap to the statistics wrapper under a fixed event name and source.
     */
    private void trackEvent(String selected) {
        //多人视频-全麦点击
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "multipk_whole_wheat_gift",
                "from", "liveroom_barrage"
        );
    }

    /**
     * Opens the panel with the animated slide, then records and reports the author at index.
     * Tapping the already selected index does nothing.
     */
    private void selectItem(int index) {
        //当前选中和前一次选中不一致时，才做UI更新
        if (selectedIndex != index) {
            selectedIndex = index;
            showPanel(animDuration);
            if (authorList != null && authorList.size() > selectedIndex) {
                setSelectedAuthor(authorList.get(selectedIndex));
                if (getSelectedAuthor() != null) {
                    updateSendInfo(getSelectedAuthor(), authorList.get(selectedIndex));
                    if (listener != null) {
                        listener.onReject(getSelectedAuthor(), selectData);
                    }
                }
            }
        }
    }

    /**
     * Acts only when a panel is open. The listener then receives a null author, since the
     * selection is cleared first.
     */
    private void closePanel() {
        if (panelOpened) {
            hidePanel(animDuration);
            selectedIndex = -1;
            setSelectedAuthor(null);
            if (listener != null) {
                listener.onAccept(getSelectedAuthor(), selectData);
            }
        }
    }

    /**
     * Returns a copy of the first non-null author with quanmaiType set, or null for a null, empty
     * or all-null list. The loop keeps going, but clone is assigned only once. The result is what
     * onInvite receives.
     */
    private AuchorBean cloneQuanmaiAuthor(List<AuchorBean> list) {
        AuchorBean clone = null;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                AuchorBean author = list.get(i);
                if (author != null && clone == null) {
                    clone = author.clone();
                }
            }
            if (clone != null) {
                clone.quanmaiType = true;
            }
        }
        return clone;
    }

    private AuchorBean getSelectedAuthor() {
        return selectedAuthor;
    }

    /**
     * Inflates the layout into contentView and binds the views. The panel starts pushed right by a
     * full screen width, and contentLayout scales out from its left edge because its pivot is 0.
     */
    private void initViews(Context context, ViewGroup contentView) {
        View view = LayoutInflater.from(context).inflate(R.layout.w_, contentView);
        wholeWheatText = view.findViewById(R.id.crl);
        wholeWheatText.setSelected(false);
        wholeWheatText.setOnClickListener(clickListener);
        dismissView = view.findViewById(R.id.awa);
        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePanel();
            }
        });
        itemScrollView = view.findViewById(R.id.awk);
        // Returning touchBlocked consumes the touch when it is true, so the row cannot scroll
        // while the panel is shown or animating.
        itemScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return touchBlocked;
            }
        });
        contentLayout = view.findViewById(R.id.awm);
        itemContainer = view.findViewById(R.id.aw_);
        panelLayout = view.findViewById(R.id.awl);
        singleAuthorView = view.findViewById(R.id.awo);
        giftToText = view.findViewById(R.id.awq);
        followButton = view.findViewById(R.id.awn);
        followButton.setOnClickListener(clickListener);
        profileButton = view.findViewById(R.id.awp);
        profileButton.setOnClickListener(clickListener);
        panelLayout.setTranslationX(DisplayUtils.getScreenWidth());
        contentLayout.setPivotX(0);
        // An empty click handler makes the panel clickable, so taps on its background are consumed
        // there and do nothing.
        panelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        itemSpacing = contentView.getResources().getDimensionPixelOffset(R.dimen.mr);
        // The widest the panel may be; showPanel subtracts the stacked avatars' span from it. For
        // example, if dip2px(73) gives 219 on a 1080px screen, the limit is 861px.
        maxPanelWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(73);
    }

    /**
     * Recreates one avatar per list slot, each 1dp + 33dp + 17dp wide including margins, and
     * stores i as the tag the click handler reads back. Does nothing while context is null, that
     * is before attach or after destroy.
     */
    private void rebuildItems() {
        if (itemContainer != null) {
            if (context == null) {
                return;
            }
            itemContainer.clearAnimation();
            itemContainer.removeAllViews();
            for (int i = 0; i < authorList.size(); i++) {
                PkGiftViewAuchorSingleView pkAuthorSingleView = new PkGiftViewAuchorSingleView(context);
                pkAuthorSingleView.setTag(i);
                pkAuthorSingleView.setOnClickListener(clickListener);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.dip2px(33),
                        DisplayUtils.dip2px(33));
                lp.leftMargin = DisplayUtils.dip2px(1);
                lp.rightMargin = DisplayUtils.dip2px(17);
                itemContainer.addView(pkAuthorSingleView, lp);
                pkAuthorSingleView.bindAuthor(authorList.get(i), false);
            }
        }
    }

    private boolean isWholeWheatSelected() {
        return wholeWheatSelected;
    }

    /**
     * Matches by uid rather than identity, so a fresh copy of the same author in a new list is
     * still found. Returns the first match or -1.
     */
    private int indexOfAuthor(AuchorBean info) {
        if (info == null) {
            return -1;
        }
        if (authorList == null || authorList.size() == 0) {
            return -1;
        }
        for (int i = 0; i < authorList.size(); i++) {
            AuchorBean b = authorList.get(i);
            if (b != null && info.getUid().equals(b.getUid())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Treats the lists as the same when their sizes match and every incoming uid appears somewhere
     * in the current list. Order is ignored, so [a, b] to [b, a] counts as unchanged, and so does
     * [a, b] to [a, a].
     */
    private boolean isListChanged(List<AuchorBean> authorList) {
        if ((this.authorList == null && authorList != null) || (this.authorList != null && authorList == null)) {
            return true;
        }
        if (this.authorList.size() != authorList.size()) {
            return true;
        }
        for (AuchorBean author : authorList) {
            Iterator<AuchorBean> iterator = this.authorList.iterator();
            boolean changed = false;
            while (iterator.hasNext()) {
                AuchorBean selfAuchor = iterator.next();
                if (selfAuchor.uid.equals(author.uid)) {
                    // Set when a matching uid is found; if none is found, the method returns true
                    // below.
                    changed = true;
                }
            }
            if (!changed) {
                return true;
            }
        }
        return false;
    }

    private void showPanelImmediately() {
        showPanel(0);
    }

    /**
     * Opens the panel beside the stacked avatars. With n avatars spaced itemSpacing apart, the
     * stack spans (n - 1) * itemSpacing, so 4 avatars at 10px give showWidth 30. The panel moves
     * right by 30 and its width shrinks to maxPanelWidth - 30, so its right edge stays put.
     */
    private void showPanel(long duration) {
        panelOpened = true;
        int showWidth = (itemContainer.getChildCount() - 1) * itemSpacing;
        // Only RelativeLayout, FrameLayout and LinearLayout parents get the new width; any other
        // parent keeps the old one.
        if (panelLayout.getParent() != null) {
            if (panelLayout.getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelLayout.getLayoutParams();
                lp.width = maxPanelWidth - showWidth;
                panelLayout.setLayoutParams(lp);
            } else if (panelLayout.getParent() instanceof FrameLayout) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) panelLayout.getLayoutParams();
                lp.width = maxPanelWidth - showWidth;
                panelLayout.setLayoutParams(lp);
            } else if (panelLayout.getParent() instanceof LinearLayout) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) panelLayout.getLayoutParams();
                lp.width = maxPanelWidth - showWidth;
                panelLayout.setLayoutParams(lp);
            }
        }
        if (duration == 0) {
            //立即显示
            showPanelInstantly(showWidth);
            return;
        }
        if (panelScaleAnimator != null) {
            panelScaleAnimator.cancel();
            panelScaleAnimator.removeAllUpdateListeners();
        }
        // The int values 0 to 100 are not read. The evaluator serves as a per-frame hook that
        // writes the interpolated fraction into contentLayout's scaleX. The overshoot interpolator
        // lets that fraction pass 1 briefly, so the panel bounces.
        panelScaleAnimator = ValueAnimator.ofInt(0, 100);
        panelScaleAnimator.setDuration(duration);
        panelScaleAnimator.setInterpolator(new OvershootInterpolator(1.1f));
        panelScaleAnimator.setEvaluator(new IntEvaluator() {
            @Override
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                int v = super.evaluate(fraction, startValue, endValue);
                contentLayout.setScaleX(fraction);
                return v;
            }
        });
        panelScaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        if (panelShowAnimator != null) {
            panelShowAnimator.cancel();
            panelShowAnimator.removeAllUpdateListeners();
        }
        // Starts from the panel's current offset, so a show that interrupts a hide continues from
        // where the panel is.
        panelShowAnimator = ObjectAnimator.ofFloat(panelLayout, "translationX",
                new float[]{panelLayout.getTranslationX(), showWidth});
        panelShowAnimator.setDuration(duration);
        if (itemsSlideInAnimator != null) {
            itemsSlideInAnimator.cancel();
            itemsSlideInAnimator.removeAllUpdateListeners();
        }
        itemsSlideInAnimator = ValueAnimator.ofInt(0, 100);
        itemsSlideInAnimator.setDuration(duration);
        itemsSlideInAnimator.setInterpolator(new LinearInterpolator());
        itemsSlideInAnimator.setEvaluator(new IntEvaluator() {
            @Override
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                int v = super.evaluate(fraction, startValue, endValue);
                for (int i = 0; i < itemContainer.getChildCount(); i++) {
                    View child = itemContainer.getChildAt(i);
                    if (child != null) {
                        if (i == 0) {
                            firstItemLeft = child.getLeft();
                        }
                        // Moves each avatar from its own left edge toward firstItemLeft +
                        // itemSpacing * i, plus the scroll offset. Example: with scrollX 0,
                        // firstItemLeft 3, spacing 10 and the third avatar at left 309, fraction 1
                        // gives tx = -309 + 23 = -286, so it lands at x 23, 20px after the first.
                        float tx = itemScrollView.getScrollX() - child.getLeft() * fraction
                                + (firstItemLeft + itemSpacing * i) * fraction;
                        child.setTranslationX(tx);
                    }
                }
                return v;
            }
        });
        // The avatar slide and the panel translation run together. The panel scales up only when
        // the slide ends, and animating clears at the end of that scale.
        itemsSlideInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                touchBlocked = true;
                panelShowAnimator.start();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                panelScaleAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        setItemsVisibility(View.GONE);
        itemsSlideInAnimator.start();

        animating = true;
    }

    /**
     * Applies the final frame of the animated show directly. It needs laid-out children, which is
     * why refreshState posts it.
     */
    private void showPanelInstantly(int showWidth) {
        panelOpened = true;
        contentLayout.setScaleX(1f);
        panelLayout.setTranslationX(showWidth);
        touchBlocked = true;
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            View child = itemContainer.getChildAt(i);
            if (child != null) {
                if (i == 0) {
                    firstItemLeft = child.getLeft();
                }
                float tx = itemScrollView.getScrollX() - child.getLeft()
                        + (firstItemLeft + itemSpacing * i);
                child.setTranslationX(tx);
            }
        }
        setItemsVisibility(View.GONE);
    }

    /**
     * Reverses showPanel: the avatars slide back to translation 0 while the panel scales down and
     * moves off by a screen width. A zero duration resets everything in one step.
     */
    private void hidePanel(long duration) {
        if (duration == 0) {
            //立即隐藏
            hidePanelInstantly();
            return;
        }
        // Cleared before the animation runs, so a closePanel call during the hide does nothing.
        this.panelOpened = false;
        if (this.panelHideAnimator != null) {
            this.panelHideAnimator.cancel();
            this.panelHideAnimator.removeAllUpdateListeners();
        }
        this.panelHideAnimator = ObjectAnimator.ofFloat(this.panelLayout, "translationX",
                new float[]{this.panelLayout.getTranslationX(), DisplayUtils.getScreenWidth()});
        this.panelHideAnimator.setDuration(duration);
        if (this.panelScaleOutAnimator != null) {
            this.panelScaleOutAnimator.cancel();
            this.panelScaleOutAnimator.removeAllUpdateListeners();
        }
        this.panelScaleOutAnimator = ValueAnimator.ofInt(0, 100);
        this.panelScaleOutAnimator.setDuration(duration);
        this.panelScaleOutAnimator.setInterpolator(new LinearInterpolator());
        this.panelScaleOutAnimator.setEvaluator(new IntEvaluator() {
            @Override
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                int v = super.evaluate(fraction, startValue, endValue);
                contentLayout.setScaleX(1 - fraction);
                return v;
            }
        });
        this.panelScaleOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
                touchBlocked = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        if (itemsSlideOutAnimator != null) {
            itemsSlideOutAnimator.cancel();
            itemsSlideOutAnimator.removeAllUpdateListeners();
        }
        itemsSlideOutAnimator = ValueAnimator.ofInt(0, 100);
        itemsSlideOutAnimator.setDuration(duration);
        itemsSlideOutAnimator.setInterpolator(new LinearInterpolator());
        itemsSlideOutAnimator.setEvaluator(new IntEvaluator() {
            @Override
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                int v = super.evaluate(fraction, startValue, endValue);
                for (int i = 0; i < itemContainer.getChildCount(); i++) {
                    View child = itemContainer.getChildAt(i);
                    if (child != null) {
                        if (i == 0) {
                            firstItemLeft = child.getLeft();
                        }
                        // Goes from the stacked offset firstItemLeft + itemSpacing * i - left at
                        // fraction 0 to 0 at fraction 1, which puts each avatar back at its
                        // laid-out place.
                        float tx = -child.getLeft() * (1 - fraction)
                                + (firstItemLeft + itemSpacing * i) * (1 - fraction);
                        child.setTranslationX(tx);
                    }
                }
                return v;
            }
        });
        // All three hide animators start together, and touches stay blocked until the scale-out
        // ends.
        itemsSlideOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                touchBlocked = true;
                panelScaleOutAnimator.start();
                panelHideAnimator.start();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        itemsSlideOutAnimator.start();
        setItemsVisibility(View.VISIBLE);
        animating = true;
    }

    /**
     * Also scales contentLayout to 0, the state an animated show grows from.
     */
    private void hidePanelInstantly() {
        panelOpened = false;
        panelLayout.setTranslationX(DisplayUtils.getScreenWidth());
        contentLayout.setScaleX(0);
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            View child = itemContainer.getChildAt(i);
            if (child != null) {
                child.setTranslationX(0f);
            }
        }
        setItemsVisibility(View.VISIBLE);
        touchBlocked = false;
        animating = false;
    }

    /**
     * Sets or clears whole-mic highlighting on every avatar. Then it calls onInvite with a quanmai
     * copy of the first author both when turning on and when turning off, provided the list holds
     * a non-null author.
     */
    private void setItemsSelected(boolean selected) {
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            if (itemContainer.getChildAt(i) instanceof PkGiftViewAuchorSingleView) {
                PkGiftViewAuchorSingleView v = (PkGiftViewAuchorSingleView) itemContainer.getChildAt(i);
                v.setAllSelected(selected);
            }
        }

        AuchorBean quanmai = cloneQuanmaiAuthor(authorList);
        if (quanmai != null && listener != null) {
            listener.onInvite(quanmai, selectData);
        }
    }

    private void setItemsVisibility(int visibility) {
    }

    /**
     * Keeps the flag and selectData's delegated state in step, so set the flag only through here.
     */
    private void setWholeWheatSelected(boolean selected) {
        wholeWheatSelected = selected;
        selectData.setDelegated(wholeWheatSelected);
    }

    /**
     * Keeps the field and selectData's author in step.
     */
    private void setSelectedAuthor(AuchorBean selectedAuthor) {
        this.selectedAuthor = selectedAuthor;
        selectData.setAuthor(selectedAuthor);
    }

    /**
     * Every caller passes the same author twice: the panel avatar is bound to author, and the
     * caption uses old's name. The follow button hides only when the author is followed and
     * UserUtilsLite.hasToken() is true.
     */
    private void updateSendInfo(AuchorBean old, AuchorBean author) {
        singleAuthorView.bindAuthor(author, true);
        giftToText.setText("送给 " + old.getVerifiedName());
        if (old.followed && UserUtilsLite.hasToken()) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins uids and feature_level values in list order with commas, skipping nulls, and stores a
     * clone of the first author as the delegate. For example, a (level 2) and b (level 5) give tag
     * "a,b" and extra "2,5". The index is the list size, nulls included. If slot 0 is null, the
     * rest keep a leading comma and the delegate is left unchanged.
     */
    private void updateSelectData(List<AuchorBean> authorList, List<PKMember> members) {

        StringBuffer tag = new StringBuffer();
        StringBuffer extra = new StringBuffer();

        for (int i = 0; i < authorList.size(); i++) {
            AuchorBean author = authorList.get(i);
            if (author != null) {
                if (i == 0) {
                    tag.append(author.getUid());
                    extra.append(author.feature_level);

                    AuchorBean delegate = author.clone();
                    selectData.setDelegate(delegate);
                } else {
                    tag.append("," + author.getUid());
                    extra.append("," + author.feature_level);
                }
            }
        }

        selectData.setTag(tag.toString());
        selectData.setExtra(extra.toString());
        selectData.setIndex(authorList.size());
        selectData.setMembers(members);
    }

    /**
     * A Parcelable pair of uid and feedid that goes into selectData as the members list. The
     * parcel constructor reads the strings in the order writeToParcel writes them, so the two must
     * change together.
     */
    public static class PKMember implements Parcelable {
        public String uid;
        public String feedid;

        public PKMember(String uid, String feedid) {
            this.uid = uid;
            this.feedid = feedid;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.uid);
            dest.writeString(this.feedid);
        }

        protected PKMember(Parcel in) {
            this.uid = in.readString();
            this.feedid = in.readString();
        }

        public static final Parcelable.Creator<PKMember> CREATOR = new Parcelable.Creator<PKMember>() {
            @Override
            public PKMember createFromParcel(Parcel source) {
                return new PKMember(source);
            }

            @Override
            public PKMember[] newArray(int size) {
                return new PKMember[size];
            }
        };
    }

    /**
     * Full replace: stores the session id, takes index as the new selection and rebuilds the row
     * even when the authors are the same. A null list changes only the session id. If index is out
     * of range, the earlier author is kept and refreshState looks for it by uid.
     */
    public void resetData(String sessionId, List<AuchorBean> authorList, List<PKMember> members, int index) {
        selectData.setSessionId(sessionId);
        if (authorList != null) {
            this.selectedIndex = index;
            this.authorList.clear();
            this.authorList.addAll(authorList);
            if (this.authorList != null && this.authorList.size() > 0) {
                if (index >= 0 && index < this.authorList.size()) {
                    setSelectedAuthor(this.authorList.get(index));
                }
            }
            rebuildItems();
            updateSelectData(authorList, members);
            refreshState();
        }
    }

    /**
     * Works like resetData without a session or index, but returns early when isListChanged finds
     * the same uid set, leaving the avatars and the selection untouched.
     */
    public void updateAuthors(List<AuchorBean> authorList, List<PKMember> members) {
        if (authorList != null) {
            if (!isListChanged(authorList)) {
                return;
            }
            this.authorList.clear();
            this.authorList.addAll(authorList);
            rebuildItems();
            updateSelectData(authorList, members);
            refreshState();
        }
    }

    /**
     * Clears every selection and shuts the panel without animation; dismiss also lands here.
     * setItemsSelected(false) still calls onInvite when the list has an author.
     */
    @Override
    public void refresh() {
        selectedIndex = -1;
        setSelectedAuthor(null);
        hidePanel(0);
        setWholeWheatSelected(false);
        setItemsSelected(false);
        itemScrollView.fullScroll(View.FOCUS_UP);
        wholeWheatText.setSelected(false);
    }

    @Override
    public void attach(Context context, ViewGroup contentView) {
        this.context = context;
        initViews(context, contentView);
    }

    /**
     * selected picks the lighter update. Otherwise resetData receives title as the session id and
     * pkType as the starting index.
     */
    @Override
    public void updateData(MultipkGiftAuthorData data) {
        if (data.selected) {
            updateAuthors(data.authors, data.members);
        } else {
            resetData(data.title, data.authors, data.members, data.pkType);
        }

    }

    /**
     * Applies follow states by uid to every author in the list, then to the selected author, whose
     * follow button is shown or hidden to match. Uids missing from the map are left as they were.
     */
    @Override
    public void updateSelection(HashMap<String, Boolean> followMap) {
        for (AuchorBean author : authorList) {
            if (author != null) {
                Boolean follow = followMap.get(author.getUid());
                if (follow != null) {
                    author.followed = follow;
                }
            }
        }
        if (getSelectedAuthor() != null) {
            Boolean follow = followMap.get(getSelectedAuthor().getUid());
            if (follow != null) {
                getSelectedAuthor().followed = follow;
                if (!follow) {
                    followButton.setVisibility(View.VISIBLE);
                } else {
                    followButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Drops the context so rebuildItems stops adding avatars, and stops the animators. The bound
     * views stay in place.
     */
    @Override
    public void destroy() {
        context = null;
        cancelAnimators();
    }

    @Override
    public void dismiss() {
        refresh();
    }
}
