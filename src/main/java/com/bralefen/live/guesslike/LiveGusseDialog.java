/*
 * Shows a full-screen, right-aligned dialog with a pager of live recommendation pages: an optional
 * channel page when DispatchChannelInfo is given, and a guess-like page that is always last. The
 * constructor sets the layout and channelId, then initViews builds the items, adapter and tab
 * strip; a lone guess-like page shows a plain title instead of tabs. Clicks reported through the
 * adapter open a channel or the watch page unless the StateGetListener blocks jumps, then slide
 * the content out. The touched flag records any touch on the dialog, and the animating flag keeps
 * dismiss from running mid-slide.
 */
package com.bralefen.live.guesslike;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.astuetz.PagerSlidingTabStripEx2;
import com.bralefen.base.CustomBaseDialog;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.DispatchChannelInfo;
import com.bralefen.detail.GuessLikeParams;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.detail.WatchesListLoadMoreManager;
import com.bralefen.detail.floatwindow.WatchesLiveFloatWindowHelper;
import com.bralefen.env.AppEnvLite;
import com.bralefen.home.channels.hot.HotFeedParams;
import com.bralefen.live.WatchesPagerManager;
import com.bralefen.main.ConfigFeedsKt;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchatkit.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LiveGusseDialog extends CustomBaseDialog {

    public static final java.lang.String TAG = LiveGusseDialog.class.getSimpleName();

    /**
     * Page models in tab order, read by the adapter, tabTitle and hasOnlyGuessLike.
     */
    private List<LiveMoreItem> items;
    private View closeView;
    protected ViewPager2 viewPager;
    protected PagerSlidingTabStripEx2 tabStrip;
    private LiveMoreAdapter adapter;
    private TextView titleView;

    private View contentContainer;

    private View touchBlockView;

    /**
     * Root layout; its dispatch hook marks touched for every touch inside the dialog, including
     * ones a child consumes.
     */
    private TouchAwareRelativeLayout container;

    private boolean isSpeechRoom;

    public LiveGusseDialog(Context context, String channelId, DispatchChannelInfo info, LiveChannelDataLoader.ChannelLoadHelper helper) {
        super(context, R.style.RightSideShowDialog);
        DisplayUtils.refreshScreenSize();
        items = new ArrayList<>();
        touched = false;
        this.setContentView(R.layout.a62);
        // channelId must be set before initViews, which passes it to each page item;
        // adapterListener is already assigned by its field initializer at this point.
        setChannelId(channelId);

        initViews(info, helper);
    }

    private float downX;
    private boolean animating = false;

    public static String liveRecommendedClickEvent = "liveroom_recommended_list_click";
    public static String liveMoreClickEvent = "liveroom_morelive_click";
    public static String speechRecommendedClickEvent = "speechroom_recommended_list_click";
    public static String speechMoreClickEvent = "speechroom_morerooms_click";

    private StateGetListener stateListener;

    /**
     * Slides the content right by its own width over 500 ms and dismisses at the end or on cancel.
     * With no container or a width of 0 it returns without dismissing, so the dialog stays open.
     */
    private void dismissWithAnimation() {
        if (contentContainer == null || contentContainer.getWidth() == 0) {
            return;
        }
        contentContainer.animate().translationX(contentContainer.getWidth()).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // animating must be cleared before dismiss, which otherwise returns early.
                animating = false;
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animating = false;
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(DispatchChannelInfo info, LiveChannelDataLoader.ChannelLoadHelper helper) {
        container = findViewById(com.qihoo.qchat.R.id.container);
        container.setOnDispatchTouchEvent(new TouchAwareRelativeLayout.OnDispatchTouchEvent() {
            @Override
            public void onDispatch(MotionEvent ev) {
                touched = true;
            }
        });
        // Reached only for touches that no child consumes. DOWN is consumed so the rest of the
        // gesture arrives here; the first MOVE or the UP then closes the dialog without animation.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touched = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        dismiss();
                        return true;
                    default:
                        return false;
                }
            }
        });
        contentContainer = findViewById(R.id.content_container);

        touchBlockView = findViewById(com.ixvavan.kuaiya.R.id.bnq);
        touchBlockView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touched = true;
                // isTouchBlocked returns false, so this view never consumes events and only marks
                // touched.
                if (touchBlockView != null && isTouchBlocked()) {
                    return true;
                }
                return false;
            }
        });
        closeView = findViewById(com.ixvavan.kuaiya.R.id.b0h);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        viewPager = findViewById(com.ixvavan.kuaiya.R.id.eqy);
        // Returning false leaves ViewPager2's own touch handling in place.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        if (info != null) {
            items.add(new LiveMoreItem.LiveChannel(channelId, info, info.getTitle()));
        }

        // Logged-in users see "猜你喜欢", others "精彩直播"; onGuessLikeTitle may later replace it.
        String guessTitle = UserUtilsLite.isLogin() ? "猜你喜欢" : "精彩直播";

        items.add(new LiveMoreItem.LiveGuessLike(channelId, guessTitle));

        adapter = new LiveMoreAdapter(items, adapterListener, helper);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(1);

        titleView = findViewById(com.ixvavan.kuaiya.R.id.e7i);
        titleView.setText(guessTitle);

        tabStrip = findViewById(com.ixvavan.kuaiya.R.id.cm1);
        tabStrip.setTextColorResource(com.ixvavan.kuaiya.R.color.a2d);
        // No indicator or underline, and tabs share the strip's width.
        tabStrip.setIndicatorHeight(0);
        tabStrip.setUnderlineHeight(0);
        tabStrip.setShouldExpand(true);
        tabStrip.setOnPagerTabClickListener(new PagerSlidingTabStripEx2.OnPagerTabClickListener() {
            @Override
            public void onTabClick(int position) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }
            }
        });
        // Tab labels come from tabTitle, so long titles are cut to four characters.
        tabStrip.setViewPager(viewPager, position -> tabTitle(position));

        // Without channel info the only page is guess-like, so a single title replaces the tab
        // strip.
        if (hasOnlyGuessLike()) {
            titleView.setVisibility(View.VISIBLE);
            tabStrip.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.GONE);
            tabStrip.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasOnlyGuessLike() {
        return items != null && items.size() == 1 && items.get(0) instanceof LiveMoreItem.LiveGuessLike;
    }

    /**
     * Returns the item title cut to its first four characters, e.g. a six-character title keeps
     * four and "精彩直播" stays whole; positions outside items give an empty string.
     */
    private CharSequence tabTitle(int position) {
        if (position >= 0 && position < items.size()) {
            String title = items.get(position).getTitle();
            if (title.length() > 4) {
                return title.substring(0, 4);
            }
            return title;
        }
        return "";
    }

    private boolean touched;

    private boolean isTouchBlocked() {
        return false;
    }

    /**
     * Lets the owner tell whether the user has touched the dialog since it was built.
     */
    public boolean isTouched() {
        return touched;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    private LiveMoreAdapter.Listener adapterListener = new LiveMoreAdapter.Listener() {
        @Override
        public void onChannelClick(@NotNull View v, @NotNull LiveMoreViewHolder.LiveChannelViewHolder.ChannelFeedClickInfo info) {
            // A blocked jump shows a toast and leaves the dialog open.
            if (stateListener != null && stateListener.isJumpBlocked()) {
                ToastUtils.showToast(getContext() , "连麦中不支持跳转");
                return;
            }
            DispatchChannelInfo dispatchChannelInfo = new DispatchChannelInfo(info.getName(), info.getTitle(), info.getFeedPosition(), 0L, "", true, null, "livetheme", !isSpeechRoom);
            dispatchChannelInfo.setDispatchFeeds(info.getFeeds());
            ConfigFeedsKt.openDispatchChannel(v.getContext(), dispatchChannelInfo);
            dismissWithAnimation();
        }

        @Override
        public void onGuessLikeTitle(String title) {
            // Updates every guess-like item and the single title, then redraws the tabs so the new
            // text shows in both layouts.
            for (LiveMoreItem item : items) {
                if (item instanceof LiveMoreItem.LiveGuessLike) {
                    ((LiveMoreItem.LiveGuessLike) item).setTitle(title);
                    titleView.setText(title);
                }
            }
            tabStrip.notifyDataSetChanged();
        }

        // Opens the watch page on the tapped feed. The clicked list and paging params (offset from
        // the click, 40 per page, channelId) are stored under "liveguess", the key also given to
        // createIntent, before startActivity; then a click event is logged and the content slides
        // out.
        @Override
        public void onLiveClick(@NotNull View v, int position, @NotNull LiveFeed feed, String offset, List<? extends LiveFeed> list) {
            LivingLog.logWarning(TAG, "onLiveClick");
            if (stateListener != null && stateListener.isJumpBlocked()) {
                ToastUtils.showToast(getContext() , "连麦中不支持跳转");
                return;
            }
            Intent intent = WatchesListActivity.WatchIntent.createIntent(v.getContext(), feed, "guesslike", position, "liveguess", position);

            // As in onChannelClick, the flag is the opposite of isSpeechRoom.
            WatchesListActivity.WatchIntent.putLivingBack(!isSpeechRoom, intent);

            HotFeedParams hotFeedParams = new HotFeedParams("" , String.valueOf(offset), 0, new ArrayList<>(), 40, false);
            GuessLikeParams params = new GuessLikeParams(hotFeedParams, true, channelId);

            WatchesPagerManager.getInstance().setFeedList("liveguess", list);
            WatchesListLoadMoreManager.INSTANCE.putParams("liveguess", params);

            v.getContext().startActivity(intent);

            HashMap<String, String> map = new HashMap<>();
            // Speech rooms log only the position; live rooms also log the author uid, empty when
            // absent, and the trump flag.
            if(isSpeechRoom){
                map.put("position", "" + position);
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), speechRecommendedClickEvent, map);
            }else{
                map.put("position", "" + position);
                map.put("uid", TextUtils.isEmpty(feed.getAuthorId()) ? "" : feed.getAuthorId());
                map.put("trump", String.valueOf(feed.is_trump));
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), liveRecommendedClickEvent, map);
            }
            dismissWithAnimation();
        }
    };

    public void onClick(View view) {

    }

    /**
     * Forwards a loaded guess-like page to the adapter, which exists from the constructor on.
     */
    public void onFeedsLoaded(List<LiveFeed> feeds, boolean success, boolean hasMore) {
        adapter.setGuessLikeFeeds(feeds, success, hasMore);
    }

    public void setSpeechRoom(boolean speechRoom) {
        isSpeechRoom = speechRoom;
    }

    //设置要获取的状态监听器
    public void setStateListener(StateGetListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Ignored while the slide-out runs, since its end calls dismiss again; stateListener is
     * cleared once the dialog has closed.
     */
    @Override
    public void dismiss() {
        if (animating) {
            return;
        }
        super.dismiss();
        stateListener = null;
    }

    @Override
    protected void onStart() {
        // Stretches the window to full screen and pins it to the right edge before the dialog
        // starts.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.y = 0;
            params.gravity = Gravity.RIGHT;
            window.setAttributes(params);
        }
        super.onStart();
    }


    public interface StateGetListener {
        boolean isJumpBlocked();//返回true时不允许跳转
    }

    private String channelId;

    @Override
    public void show() {
        // While the live float window exists the dialog is not shown; the call is only logged.
        if (WatchesLiveFloatWindowHelper.Companion.isFloatWindowExist()) {
            LivingLog.logWarning(TAG, "show ignore. while WatchesLiveFloatWindow isexist.");
            return;
        }
        super.show();
    }
}
