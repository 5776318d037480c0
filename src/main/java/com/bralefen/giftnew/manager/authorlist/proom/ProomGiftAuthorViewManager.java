/*
 * Manages the horizontal recipient picker of a gift panel for a room's users: it inflates the
 * layout, builds one avatar view per user, and keeps the current pick both in its own fields and
 * in a shared ProomGiftAuthorSelectData that the listener receives. Data arrives through
 * updateData, which replaces the user list, refreshes selectData, rebuilds the avatars and then
 * finds the selected user again by uid. Tapping an avatar opens a details panel: the avatars slide
 * into a stack at the left, the panel slides in from the right edge and then scales open, and
 * collapsing reverses this and lets the list scroll again. A select-all toggle instead marks every
 * avatar and reports one merged recipient built from the whole list. attach must run before the
 * other methods, since they use the views it finds.
 */
package com.bralefen.giftnew.manager.authorlist.proom;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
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
import com.bralefen.detail.gift.views.ProomGiftViewAuchorSingleView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.giftnew.manager.authorlist.IGiftAuthorViewManager;
import com.bralefen.giftnew.manager.authorlist.ShowProfileBean;
import com.bralefen.proom.bean.ProomUser;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ProomGiftAuthorViewManager implements IGiftAuthorViewManager<ProomGiftAuthorData> {

    /**
     * Set by attach and cleared by destroy; rebuildAuthorViews does nothing while it is null.
     */
    private Context context;
    private ProomGiftAuthorListener listener;

    /**
     * Changed only through setAllSelected, which mirrors it into selectData.setAlternate.
     */
    private boolean allSelected = false;
    private ArrayList<ProomUser> users = new ArrayList<>();
    private ProomGiftAuthorSelectData selectData = new ProomGiftAuthorSelectData();
    /**
     * -1 means no single user is picked; selectIndex compares against it to ignore a repeated tap
     * on the same avatar.
     */
    private int selectedIndex = -1;
    /**
     * Only assigned through setSelectedAuthor, so selectData.setAuthor always holds the same
     * value.
     */
    private AuchorBean selectedAuthor = null;

    /**
     * Set true by both expand paths and false by both collapse paths; clearSelection uses it as
     * the panel-is-open flag.
     */
    private boolean animating = false;
    /**
     * True from the start of an animated expand or collapse until its scale animator ends, and
     * cleared by the instant collapse; avatar taps are ignored while it is set.
     */
    private boolean animationRunning = false;
    /**
     * Milliseconds for tap-driven expand and collapse; passing 0 instead takes the instant paths.
     */
    private long animationDuration = 200;

    private View dismissView;
    private Button followButton;
    private Button profileButton;
    private TextView giftToText;
    private TextView selectAllToggle;
    private ProomGiftViewAuchorSingleView currentAuthorView;
    private RelativeLayout authorPanel;
    private RelativeLayout contentLayout;
    private HorizontalScrollView scrollView;
    private LinearLayout listLayout;

    /**
     * Horizontal step between stacked avatars while the panel is open; replaced in initViews by a
     * dimension resource.
     */
    private int itemSpacing = 10;
    /**
     * Screen width minus 73dp, set in initViews; the open panel is this wide minus the stack's
     * extra width.
     */
    private int panelWidth = 0;
    /**
     * Left of the first avatar, re-read on each frame and used as the origin of the stack.
     */
    private int firstChildLeft;
    /**
     * Returned by the scroll view's touch listener, so true consumes touches and stops the list
     * scrolling; set when an expand starts and cleared only when a collapse finishes.
     */
    private boolean touchBlocked;
    private ValueAnimator scaleShowAnimator;
    private ObjectAnimator panelShowAnimator;
    private ValueAnimator childrenShowAnimator;
    private ValueAnimator scaleHideAnimator;
    private ObjectAnimator panelHideAnimator;
    private ValueAnimator childrenHideAnimator;

    public ProomGiftAuthorViewManager(ProomGiftAuthorListener l) {
        listener = l;
    }

    @Override
    public void attach(final Context c, ViewGroup container) {
        initViews(c, container);
    }

    /**
     * Resets to the unselected, collapsed state: clears the pick, snaps the panel shut, turns
     * select-all off and scrolls the list back; updateItemsSelected(false) still reports the
     * merged author when the list is not empty.
     */
    @Override
    public void refresh() {
        this.selectedIndex = -1;
        setSelectedAuthor(null);
        collapsePanel(0);
        setAllSelected(false);
        updateItemsSelected(false);
        scrollView.fullScroll(View.FOCUS_UP);
        selectAllToggle.setSelected(false);
    }

    /**
     * Applies follow-state changes keyed by uid to every listed user and to the selected author,
     * leaving uids absent from the map alone. If the selected author's uid is absent the method
     * returns without touching the follow button; otherwise the button shows only while that
     * author is not followed.
     */
    @Override
    public void updateSelection(HashMap<String, Boolean> changedAuthors) {
        for (ProomUser tmpProomUser : users) {
            if (toAuthorBean(tmpProomUser) == null) {
                continue;
            }
            Boolean aBoolean = changedAuthors.get(toAuthorBean(tmpProomUser).getUid());
            if (aBoolean == null) {
                continue;
            }
            toAuthorBean(tmpProomUser).followed = aBoolean;
        }

        if (selectedAuthor != null) {
            Boolean selectBool = changedAuthors.get(selectedAuthor.getUid());
            if (selectBool == null) {
                return;
            }
            selectedAuthor.followed = selectBool;

            if (!selectedAuthor.followed) {
                followButton.setVisibility(View.VISIBLE);
            } else {
                followButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null data or a null user list leaves everything as it was. Both branches replace users and
     * refresh selectData before rebuilding, so the new views and refreshSelectedAuthor see the new
     * list. Only when hasMore is false is data.selectedIndex used: index 2 in a list of 5 makes
     * users.get(2) the selected author before the refresh. Otherwise the previous selected author
     * is kept and refreshSelectedAuthor looks it up by uid in the new list.
     */
    @Override
    public void updateData(ProomGiftAuthorData data) {
        if (data == null || data.proomUsers == null) {
            return;
        }

        if (data.hasMore) {
            users.clear();
            users.addAll(data.proomUsers);

            updateSelectData();
            rebuildAuthorViews();
            refreshSelectedAuthor();
        } else {
            selectedIndex = data.selectedIndex;
            users.clear();
            users.addAll(data.proomUsers);

            updateSelectData();

            if (users != null && users.size() > 0 && selectedIndex >= 0 && selectedIndex < users.size()) {
                setSelectedAuthor(toAuthorBean(users.get(selectedIndex)));
            }

            rebuildAuthorViews();
            refreshSelectedAuthor();
        }
    }

    /**
     * Clearing context makes later rebuildAuthorViews calls return early, and cancelling the
     * animators stops their per-frame callbacks from touching the views.
     */
    @Override
    public void destroy() {
        context = null;
        users.clear();
        cancelAnimations();
    }

    @Override
    public void dismiss() {
        refresh();
    }

    /**
     * Each animator field stays null until its expand or collapse has run once, hence the checks.
     */
    private void cancelAnimations() {
        if (panelHideAnimator != null) {
            panelHideAnimator.cancel();
        }
        if (scaleHideAnimator != null) {
            scaleHideAnimator.cancel();
        }
        if (childrenHideAnimator != null) {
            childrenHideAnimator.cancel();
        }
        if (panelShowAnimator != null) {
            panelShowAnimator.cancel();
        }
        if (scaleShowAnimator != null) {
            scaleShowAnimator.cancel();
        }
        if (childrenShowAnimator != null) {
            childrenShowAnimator.cancel();
        }
    }

    /**
     * Re-applies the current pick after the user list has changed.
     */
    private void refreshSelectedAuthor() {
        if (isAllSelected()) { // 全选
            setSelectedAuthor(null);
            selectAllToggle.setSelected(true);
            setAllSelected(true);
            updateItemsSelected(true);

            // On an empty list the flag is turned back off, so select-all is not left on with
            // nobody to send to.
            if (users == null || users.size() == 0) {
                setAllSelected(false);
                updateItemsSelected(false);
            }
        } else { // 非全选
            // The pick is found again by uid, because the old object may not be in the new list;
            // the listed object then replaces it.
            AuchorBean tmpAuthor = selectedAuthor;
            selectedIndex = indexOfAuthor(tmpAuthor);

            // 获取带有status的selectedAuthor
            boolean selectSuccess = false;
            if (users != null && selectedIndex >= 0 && users.size() > selectedIndex) {
                setSelectedAuthor(toAuthorBean(users.get(selectedIndex)));
                selectSuccess = true;
            } else {
                setSelectedAuthor(null);

                // Reports that the previous pick is gone (false), only when there was one.
                if (listener != null && tmpAuthor != null) {
                    listener.onAuthorSelectChanged(tmpAuthor, selectData, false);
                }
            }

            if (selectSuccess) { // 成功的选中了某个人

                // Opened without animation but deferred with post, so the avatars just added by
                // rebuildAuthorViews get a layout pass before their getLeft values are read.
                if (listLayout != null) {
                    listLayout.post(() -> expandPanelNow());
                }

                bindSelectedAuthor(selectedAuthor, users.get(selectedIndex));
                if (listener != null) {
                    listener.onAuthorClicked(selectedAuthor);
                }
            } else { // 选中的人已经不存在了
                selectedIndex = -1;
                collapsePanel(0);
            }

            // Non-null here only after a successful lookup, since the failure branch clears the
            // pick.
            if (null != selectedAuthor && listener != null) {
                listener.onAuthorChosen(selectedAuthor, selectData);
            }
        }
    }

    /**
     * Shared by the follow and profile buttons, the select-all toggle and every avatar; avatars
     * fall to the default case and are told apart by the index stored as their tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Follow button: forwards the selected author, and does nothing without a single
                // pick.
                case R.id.ax3:
                    if (listener == null || selectedAuthor == null) {
                        return;
                    }
                    listener.onAuthorInfoClicked(selectedAuthor);
                    break;
                // Profile button: asks the listener to show the selected author's profile.
                case R.id.ax5:
                    if (listener == null || selectedAuthor == null) {
                        return;
                    }
                    listener.onShowProfile(new ShowProfileBean(selectedAuthor,true,2));
                    break;
                // Select-all toggle: drops the single pick and flips the mode. Turning it on first
                // closes an open panel through clearSelection, and in both directions
                // updateItemsSelected reports the merged author.
                case R.id.cyw:
                    setSelectedAuthor(null);
                    if (selectAllToggle.isSelected()) {
                        trackGiftEvent("1");
                        setAllSelected(false);
                        updateItemsSelected(false);
                        selectAllToggle.setSelected(false);
                    } else {
                        trackGiftEvent("0");
                        clearSelection();
                        selectAllToggle.setSelected(true);
                        setAllSelected(true);
                        updateItemsSelected(true);
                    }
                    break;
                default:
                    // Avatar taps are dropped while an expand or collapse animation runs and while
                    // select-all is on.
                    if (animationRunning) {
                        return;
                    }
                    int index = (int) v.getTag();
                    // 如果点了全部所有人的列表不处理
                    if (isAllSelected()) {
                        return;
                    }
                    selectIndex(index);
                    break;
            }
        }
    };

    /**
     * Tapping the avatar already picked does nothing. Otherwise the panel animates open, the old
     * pick is reported as replaced with true, and the new user becomes selectedAuthor, fills the
     * panel and goes to onAuthorChosen. An index at or past users.size() only opens the panel.
     */
    private void selectIndex(int index) {
        if (selectedIndex == index) {
            return;
        }

        selectedIndex = index;
        expandPanel(animationDuration);
        if (users != null && users.size() > selectedIndex) {
            if (selectedAuthor != null && listener != null) {
                listener.onAuthorSelectChanged(selectedAuthor, selectData, true);
            }

            setSelectedAuthor(toAuthorBean(users.get(selectedIndex)));
            if (selectedAuthor != null) {
                bindSelectedAuthor(selectedAuthor, users.get(selectedIndex));
                if (listener != null) {
                    listener.onAuthorChosen(selectedAuthor, selectData);
                }
            }
        }
    }

    /**
     * Records a fixed event name and from-value through EventAgentWrapper.
     */
    private void trackGiftEvent(String value) {
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "public_house_whole_wheat_gift", "from", "liveroom_barrage");
    }

    /**
     * Only acts while the panel is open: animates it shut, drops the pick and reports null as the
     * changed author with false. Called from the dismiss area and when select-all is switched on.
     */
    private void clearSelection() {
        if (isAnimating()) {
            collapsePanel(animationDuration);
            selectedIndex = -1;
            setSelectedAuthor(null);
            if (listener != null) {
                listener.onAuthorSelectChanged(selectedAuthor, selectData, false);
            }
        }
    }

    /**
     * Returns the user's getUser() result, or null when the ProomUser or its user is null. Before
     * that it writes the user's own uid into receverUids and its feature level, as text and as a
     * number, so a single pick carries the same fields buildMergedAuthor sets on the merged
     * author.
     */
    private static AuchorBean toAuthorBean(ProomUser proomUser) {
        if (proomUser != null && proomUser.getUser() != null) {
            proomUser.getUser().receverUids = proomUser.getUser().getUid();
            proomUser.getUser().public_feature_levels = String.valueOf(proomUser.getFeature_level());
            proomUser.getUser().feature_level = proomUser.getFeature_level();
        }
        return proomUser != null && proomUser.getUser() != null ? proomUser.getUser() : null;
    }

    /**
     * Every listed uid followed by a comma, skipping unusable entries: uids 11 and 22 give
     * "11,22,". Used as selectData's extra info.
     */
    private String joinUids() {
        StringBuffer buffer = new StringBuffer();
        for (ProomUser user : users) {
            if (user != null && user.getUser() != null) {
                buffer.append(user.getUser().getUid()).append(",");
            }
        }

        return buffer.toString();
    }

    /**
     * Builds the select-all recipient: a clone of the first usable user whose receverUids lists
     * the usable uids and whose public_feature_levels comes from joinFeatureLevels, flagged with
     * quanmaiType. For uids 11 and 22 receverUids is "11,22", with no trailing comma. Returns null
     * for a null or empty list or one with no usable user.
     */
    private AuchorBean buildMergedAuthor(ArrayList<ProomUser> proomUsers) {
        AuchorBean result = null;
        if (proomUsers == null || proomUsers.size() <= 0) {
            return result;
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < proomUsers.size(); i++) {
            ProomUser tmpProomUser = proomUsers.get(i);
            if (tmpProomUser == null || tmpProomUser.getUser() == null) {
                continue;
            }

            if (result == null) {
                result = tmpProomUser.getUser().clone();
            }

            if (i == 0) {
                buffer.append(tmpProomUser.getUser().getUid());
            } else {
                buffer.append("," + tmpProomUser.getUser().getUid());
            }
        }

        if (result != null) {
            result.receverUids = buffer.toString();
            result.public_feature_levels = joinFeatureLevels();
            result.quanmaiType = true;
        }
        return result;
    }

    /**
     * Replaces all avatar views with one per entry in users, in order, tagged with its index so
     * the click listener can map a tap back to users.
     */
    private void rebuildAuthorViews() {
        if (listLayout == null || context == null) {
            return;
        }

        listLayout.clearAnimation();
        listLayout.removeAllViews();
        ProomGiftViewAuchorSingleView singleView;
        for (int i = 0; i < users.size(); i++) {
            singleView = new ProomGiftViewAuchorSingleView(context);
            singleView.setTag(i);
            singleView.setOnClickListener(itemClickListener);
            LinearLayout.LayoutParams lpSingleView = new LinearLayout.LayoutParams(DisplayUtils.dip2px(33),
                    DisplayUtils.dip2px(33));
            lpSingleView.leftMargin = DisplayUtils.dip2px(1);
            lpSingleView.rightMargin = DisplayUtils.dip2px(17);
            listLayout.addView(singleView, lpSingleView);
            singleView.bindUser(users.get(i), false);
        }
    }

    private void initViews(Context c, ViewGroup container) {
        context = c;
        View root = LayoutInflater.from(c).inflate(R.layout.wk, container);

        selectAllToggle = root.findViewById(R.id.cyw);
        selectAllToggle.setSelected(false);
        selectAllToggle.setOnClickListener(itemClickListener);

        dismissView = root.findViewById(R.id.awy);
        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelection();
            }
        });

        scrollView = root.findViewById(R.id.ax0);
        // Returning touchBlocked consumes touches while the panel is open or animating, so the
        // list cannot scroll away from the stacked avatars.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return touchBlocked;
            }
        });

        contentLayout = root.findViewById(R.id.ax2);
        listLayout = root.findViewById(R.id.awx);

        authorPanel = root.findViewById(R.id.ax1);
        currentAuthorView = root.findViewById(R.id.ax4);
        giftToText = root.findViewById(R.id.ax6);
        followButton = root.findViewById(R.id.ax3);
        followButton.setOnClickListener(itemClickListener);

        profileButton = root.findViewById(R.id.ax5);
        profileButton.setOnClickListener(itemClickListener);

        // The panel starts off-screen to the right, matching the collapsed state; pivot 0 makes
        // the content scale open from its left edge.
        authorPanel.setTranslationX(DisplayUtils.getScreenWidth());
        contentLayout.setPivotX(0f);
        // swallow clicks on the panel so they don't reach the views below
        authorPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // panelWidth leaves 73dp of the screen for the avatar stack; expandPanel further subtracts
        // the stack's extra width.
        itemSpacing = root.getResources().getDimensionPixelOffset(R.dimen.mr);
        panelWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(73);
    }

    private boolean isAllSelected() {
        return allSelected;
    }

    private boolean isAnimating() {
        return animating;
    }

    /**
     * Matches by uid rather than by object, so an author from an earlier list is found in a new
     * one; returns -1 for null, a null uid, an empty list or no match.
     */
    private int indexOfAuthor(AuchorBean targetAuthor) {
        if (targetAuthor == null) {
            return -1;
        }

        if (users == null || users.size() == 0) {
            return -1;
        }

        for (int i = 0; i < users.size(); i++) {
            AuchorBean tmpItemAuthor = toAuthorBean(users.get(i));
            if (tmpItemAuthor == null) {
                continue;
            }

            if (targetAuthor.getUid() != null && targetAuthor.getUid().equals(tmpItemAuthor.getUid())) {
                return i;
            }
        }
        return -1;
    }

    private void expandPanelNow() {
        expandPanel(0);
    }

    /**
     * listRightMargin is the stack's extra width: with 4 avatars and itemSpacing 10 it is 30, so
     * the panel becomes panelWidth - 30 wide and ends at translationX 30, just right of the stack.
     * Only RelativeLayout, FrameLayout and LinearLayout parents get the new width.
     */
    private void expandPanel(long duration) {
        setAnimating(true);
        final int listRightMargin = (listLayout.getChildCount() - 1) * itemSpacing;
        if (authorPanel.getParent() != null) {
            if (authorPanel.getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) authorPanel.getLayoutParams();
                params.width = panelWidth - listRightMargin;
                authorPanel.setLayoutParams(params);
            } else if (authorPanel.getParent() instanceof FrameLayout) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) authorPanel.getLayoutParams();
                params.width = panelWidth - listRightMargin;
                authorPanel.setLayoutParams(params);
            } else if (authorPanel.getParent() instanceof LinearLayout) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) authorPanel.getLayoutParams();
                params.width = panelWidth - listRightMargin;
                authorPanel.setLayoutParams(params);
            }
        }

        // 直接展开
        if (duration == 0) {
            expandPanelWithoutAnimation(listRightMargin);
            return;
        }

        // 动画方式的展开
        // 缩放动画
        scaleShowAnimator = ValueAnimator.ofInt(0, 100);
        scaleShowAnimator.setDuration(duration);
        scaleShowAnimator.setInterpolator(new OvershootInterpolator(1.1f));
        // The evaluator serves only as a per-frame hook that sets scaleX to the
        // overshoot-interpolated fraction, which passes slightly above 1 before settling at 1; the
        // 0-100 values are not used.
        scaleShowAnimator.setEvaluator(new IntEvaluator() {
            @Override
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                contentLayout.setScaleX(fraction);
                return super.evaluate(fraction, startValue, endValue);
            }
        });
        scaleShowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // End of the last expand step; only now are avatar taps accepted again.
                animationRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // 位移动画
        panelShowAnimator = ObjectAnimator.ofFloat(authorPanel, "translationX",
                authorPanel.getTranslationX(), listRightMargin);
        // Slides the panel from wherever it is, off-screen when closed, to just right of the
        // stack.
        panelShowAnimator.setDuration(duration);

        // item按序平移动画
        childrenShowAnimator = ValueAnimator.ofInt(0, 100);
        childrenShowAnimator.setDuration(duration);
        childrenShowAnimator.setInterpolator(new LinearInterpolator());
        childrenShowAnimator.setEvaluator(new IntEvaluator() {
            @Override
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {

                // Moves each avatar from its place in the scrolled list toward a stack that starts
                // at the first avatar's left, itemSpacing apart. At fraction 1 with scrollX 0,
                // firstChildLeft 2 and itemSpacing 10, the avatar at index 2 with left 102 gets
                // translationX -102 + 22 = -80 and is drawn at 22. The scrollX term keeps the
                // stack at the visible start of the list however far it was scrolled.
                for (int i = 0; i < listLayout.getChildCount(); i++) {
                    View childView = listLayout.getChildAt(i);
                    if (childView == null) {
                        continue;
                    }
                    if (i == 0) {
                        firstChildLeft = childView.getLeft();
                    }
                    childView.setTranslationX(scrollView.getScrollX()
                            - childView.getLeft() * fraction
                            + (firstChildLeft + itemSpacing * i) * fraction);
                }

                return super.evaluate(fraction, startValue, endValue);
            }
        });

        // Chains the steps: the panel slide starts with the avatar slide, and the scale-open
        // starts when the avatar slide ends.
        childrenShowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                touchBlocked = true;
                panelShowAnimator.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                scaleShowAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // setStateVisibility(GONE) is applied to every avatar as the panel opens; collapse
        // restores VISIBLE.
        setItemsState(View.GONE);
        childrenShowAnimator.start();

        // 动画开始
        animationRunning = true;
    }

    /**
     * Jumps to the end state of the animated expand: full scale, panel at listRightMargin, avatars
     * stacked by the same formula at fraction 1, touches blocked; animationRunning is not changed
     * here.
     */
    private void expandPanelWithoutAnimation(final int listRightMargin) {
        setAnimating(true);
        contentLayout.setScaleX(1);
        authorPanel.setTranslationX(listRightMargin);
        touchBlocked = true;
        for (int i = 0; i < listLayout.getChildCount(); i++) {
            View childView = listLayout.getChildAt(i);
            if (childView == null) {
                continue;
            }
            if (i == 0) {
                firstChildLeft = childView.getLeft();
            }
            childView.setTranslationX(scrollView.getScrollX()
                    - childView.getLeft()
                    + (firstChildLeft + itemSpacing * i));
        }
        setItemsState(View.GONE);
    }

    /**
     * animating is cleared at once, so a second clearSelection does nothing, while
     * animationRunning stays true until the scale-down ends.
     */
    private void collapsePanel(long duration) {
        if (duration == 0) {
            collapsePanelWithoutAnimation();
            return;
        }

        setAnimating(false);

        // 位移动画
        panelHideAnimator = ObjectAnimator
                .ofFloat(authorPanel, "translationX", authorPanel.getTranslationX(), DisplayUtils.getScreenWidth());
        panelHideAnimator.setDuration(duration);

        // 缩放动画
        scaleHideAnimator = ValueAnimator.ofInt(0, 100);
        scaleHideAnimator.setDuration(duration);
        scaleHideAnimator.setInterpolator(new LinearInterpolator());
        scaleHideAnimator.setEvaluator(new IntEvaluator() {
            @Override
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                contentLayout.setScaleX(1 - fraction);
                return super.evaluate(fraction, startValue, endValue);
            }
        });
        scaleHideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            // Only the end of a collapse lets the list scroll again.
            @Override
            public void onAnimationEnd(Animator animation) {
                animationRunning = false;
                touchBlocked = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // item按序平移动画
        childrenHideAnimator = ValueAnimator.ofInt(0, 100);
        childrenHideAnimator.setDuration(duration);
        childrenHideAnimator.setInterpolator(new LinearInterpolator());
        childrenHideAnimator.setEvaluator(new IntEvaluator() {
            @Override
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                // Slides avatars from the stack back to their own places: at fraction 0 the offset
                // is -left + firstChildLeft + itemSpacing * i, and at fraction 1 it is 0. Unlike
                // the expand formula it has no scrollX term.
                float reverse = 1 - fraction;
                for (int i = 0; i < listLayout.getChildCount(); i++) {
                    View childView = listLayout.getChildAt(i);
                    if (childView == null) {
                        continue;
                    }
                    if (i == 0) {
                        firstChildLeft = childView.getLeft();
                    }
                    childView.setTranslationX(-childView.getLeft() * reverse
                            + (firstChildLeft + itemSpacing * i) * reverse);
                }

                return super.evaluate(fraction, startValue, endValue);
            }
        });

        // All three collapse steps start together when the avatar slide starts.
        childrenHideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                touchBlocked = true;
                scaleHideAnimator.start();
                panelHideAnimator.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        childrenHideAnimator.start();

        setItemsState(View.VISIBLE);

        // 动画开始
        animationRunning = true;
    }

    /**
     * End state of the animated collapse, applied at once: panel off-screen, content scaled to 0,
     * avatars back in place, and both touch and tap blocking cleared.
     */
    private void collapsePanelWithoutAnimation() {
        setAnimating(false);

        authorPanel.setTranslationX(DisplayUtils.getScreenWidth());

        contentLayout.setScaleX(0f);

        for (int i = 0; i < listLayout.getChildCount(); i++) {
            View childView = listLayout.getChildAt(i);
            if (childView == null) {
                continue;
            }
            childView.setTranslationX(0);
        }

        setItemsState(View.VISIBLE);

        touchBlocked = false;
        animationRunning = false;
    }

    /**
     * Feature levels of all listed users in order, comma-separated, with an empty slot for a null
     * entry so positions match users: levels 3, null, 5 give "3,,5". Feeds the merged author and
     * selectData's source id.
     */
    public String joinFeatureLevels() {
        if (users != null) {
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < users.size(); i++) {
                if (i != 0) {
                    sb.append(",");
                }
                if (users.get(i) != null) {
                    sb.append(users.get(i).getFeature_level());
                }
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * Marks or unmarks every avatar, then reports the merged author from buildMergedAuthor to
     * onAuthorSelectCancelled in both cases; nothing is reported for an empty list.
     */
    private void updateItemsSelected(boolean selected) {
        for (int i = 0; i < listLayout.getChildCount(); i++) {
            if (listLayout.getChildAt(i) instanceof ProomGiftViewAuchorSingleView) {
                ((ProomGiftViewAuchorSingleView) listLayout.getChildAt(i)).setAllSelected(selected);
            }
        }

        AuchorBean choosedAuthor = buildMergedAuthor(users);
        if (choosedAuthor != null && listener != null) {
            listener.onAuthorSelectCancelled(choosedAuthor, selectData);
        }
    }

    private void setAllSelected(boolean selected) {
        this.allSelected = selected;
        selectData.setAlternate(selected);
    }

    private void setAnimating(boolean animating) {
        this.animating = animating;
    }

    private void setSelectedAuthor(AuchorBean author) {
        this.selectedAuthor = author;
        selectData.setAuthor(author);
    }

    /**
     * The follow button is hidden only when the author is followed and UserUtilsLite.hasToken() is
     * true; otherwise it shows.
     */
    private void bindSelectedAuthor(AuchorBean author, ProomUser proomUser) {
        currentAuthorView.bindUser(proomUser,false);
        giftToText.setText("送给 " + author.getVerifiedName());
        if (author.followed && UserUtilsLite.hasToken()) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Casts every child to ProomGiftViewAuchorSingleView, the type rebuildAuthorViews adds;
     * updateItemsSelected checks with instanceof instead.
     */
    private void setItemsState(int state) {
        if (listLayout == null || listLayout.getChildCount() <= 0) {
            return;
        }

        for (int i = 0; i < listLayout.getChildCount(); i++) {
            ((ProomGiftViewAuchorSingleView) listLayout.getChildAt(i)).setStateVisibility(state);
        }
    }

    /**
     * Copies list-wide values into selectData after each list change: joined feature levels as
     * source id, the user count as index, joined uids as extra info, and a clone of the first user
     * as alternate author. With an empty list or an unusable first entry the previous alternate
     * author stays.
     */
    private void updateSelectData() {
        selectData.setSourceId(joinFeatureLevels());
        selectData.setIndex(users.size());
        selectData.setExtraInfo(joinUids());

        if (users.size() > 0) {
            ProomUser tmpUser = users.get(0);
            if (tmpUser != null && tmpUser.getUser() != null) {
                selectData.setAlternateAuthor(tmpUser.getUser().clone());
            }
        }
    }
}
