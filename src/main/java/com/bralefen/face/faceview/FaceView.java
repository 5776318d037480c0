/*
 * Builds an emoji panel: a ViewPager of grid pages made from EmojiHelper's static type attributes
 * and type lists, a row of tab buttons, and a dot indicator that tracks the position within the
 * current type. Building goes through loadEmojis, and when the type-0 data is not ready, a message
 * sends the load to a private worker thread, which initializes EmojiHelper and then posts back to
 * the main looper to build the pages. Plain emoji grids report taps to the EmojiOnSendListener;
 * gif grids are filtered by user level, send taps to that listener, and report long-press drags to
 * a GitTouchListener; hot package grids post taps on the event bus. layoutMode decides tab
 * visibility, margins, which page kinds are added and whether the type-1 tab is hidden, and page
 * selection maps each pager index back to a type to update the tabs and dots. Touch handling keeps
 * an optional ScrollController from intercepting gestures, and detaching releases both handlers
 * and the worker thread.
 */
package com.bralefen.face.faceview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.didiglobal.booster.instrument.ShadowHandlerThread;
import com.didiglobal.booster.instrument.ShadowThread;
import com.bralefen.base.WeakHandler;
import com.bralefen.baseui.R;
import com.bralefen.bean.event.ClickHotPackageBean;
import com.bralefen.bean.event.SwitchHotPackagePageBean;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.env.AppEnvLite;
import com.bralefen.face.ImChatUitl;
import com.bralefen.face.faceadapterview.adapter.ViewPagerAdapter;
import com.bralefen.face.facehelper.EmojiHelper;
import com.bralefen.face.facehelper.EmojiOnSendListener;
import com.bralefen.face.facehelper.GitTouchListener;
import com.bralefen.face.model.EmojiAttributeModel;
import com.bralefen.face.model.EmojiModel;
import com.bralefen.face.model.EmojiPageModel;
import com.bralefen.face.model.EmojiTypeListModel;
import com.bralefen.face.view.GifGridView;
import com.bralefen.face.view.GifGridViewTouchMoveListener;
import com.bralefen.gifemoji.adapter.GifEmojiPackageAdapter;
import com.bralefen.manager.EventBusManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.ViewPagerDotIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Acts as its own WeakHandler target, so uiHandler's main-looper messages arrive in handleMessage;
 * onClick does nothing.
 */
public class FaceView extends RelativeLayout implements
        View.OnClickListener, WeakHandler.IHandler {

    private ViewPager viewPager;
    private LinearLayout tabContainer;
    /**
     * Tab buttons in the order they were added to tabContainer; highlightTab indexes into this
     * list, so in mode 3 the indexes run one lower than the types after the hidden type-1 tab.
     */
    private ArrayList<ImageView> tabImages = new ArrayList<>();
    private ViewPagerDotIndicator dotIndicator = null;
    private Context context;
    /**
     * Replaced on every loadEmojis; holds the EmojiViewAdapter of each plain and gif page, while
     * package pages' adapters are not added.
     */
    private ArrayList<EmojiViewAdapter> adapters;
    /**
     * Bound to the main looper so the 1203 message sent from the worker thread runs loadEmojis on
     * the UI thread.
     */
    private final WeakHandler uiHandler = new WeakHandler(this, Looper.getMainLooper());
    private FaceThreadHandler threadHandler;
    private HandlerThread emojiThread;
    private EmojiOnSendListener sendListener;
    /**
     * One grid per ViewPager page, in page order, so pageViews.get(position) in onPageSelected is
     * the page at that pager position.
     */
    private ArrayList<GridView> pageViews;

    /**
     * Vertical spacing in px for every grid, set once in init from 23dp.
     */
    private int gridSpacing = 0;
    /**
     * Set from the layoutMode XML attribute only by the two-argument constructor; the code acts on
     * 1 (no tab row, other margins), 3 (type-1 tab hidden, package pages only) and 0 (gif and
     * package pages added).
     */
    public int layoutMode = 0;

    /* 当前用户等级 */
    public int userLevel = 0;

    // 当前点点展示类型
    private int currentType = 0;

    /**
     * Base dot measure in px from 7dp; the indicator gets half of it and double of it.
     */
    private int dotSize;
    /**
     * Optional; when null, both touch overrides pass events through without touching any outer
     * scroller.
     */
    private ScrollController scrollController = null;
    private GitTouchListener touchListener;

    /**
     * Only this constructor reads the styled attributes, and it does so before init because init's
     * layout and page building branch on layoutMode; the three-argument constructor leaves
     * layoutMode at 0.
     */
    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.FaceView);
        layoutMode = typedArray.getInt(R.styleable.FaceView_layoutMode, 0);
        typedArray.recycle();
        init(context);
    }

    public FaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflates before the edit-mode check so a layout preview still shows the static layout,
        // while the worker thread, data lookups and view setup below are skipped there.
        inflate(context, R.layout.I0, this);

        if (isInEditMode()) {
            return;
        }

        // Started before any loadEmojis call, since a deferred load posts to threadHandler.
        startThread();

        dotSize = ImChatUitl.dp2px(7.0F);
        // Remembered so refreshIfUserChanged can detect a level change and rebuild the gif pages,
        // which depend on the level.
        userLevel = UserUtilsLite.getLevel();
        gridSpacing = ImChatUitl.dip2px(AppEnvLite.getContext(), 23.0F);

        viewPager = (ViewPager) findViewById(R.id.I);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        tabContainer = (LinearLayout) findViewById(R.id.K);
        dotIndicator = (ViewPagerDotIndicator) findViewById(R.id.J);
        dotIndicator.setIndicatorType(1);
        dotIndicator.setDotSize(dotSize / 2, dotSize * 2);
        // Zero dots at position 0 until buildTabs or a page selection supplies the real count.
        dotIndicator.setCurrentPosition(0, 0);

        // Mode 1 hides the tab row and lifts the indicator 15dp off the bottom.
        if(layoutMode == 1){
            tabContainer.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dotIndicator.getLayoutParams();
            layoutParams.bottomMargin = ImChatUitl.dip2px(AppEnvLite.getContext(), 15.0F);
            dotIndicator.setLayoutParams(layoutParams);
        }

        // With autoLoad off, nothing is built until a caller invokes loadEmojis.
        if (EmojiHelper.autoLoad) {
            loadEmojis(true);
        }
    }

    /**
     * Rebuilds the tab row from scratch: one ImageView per type, tagged with its
     * EmojiAttributeModel and showing attrIndex as its image. Entries are fetched with keys 0 to
     * size-1, so only types keyed in that range get a tab, and a null entry gets none. The first
     * tab starts highlighted and sets the indicator to its offset and count.
     */
    private void buildTabs(LinkedHashMap<Integer, EmojiAttributeModel> typeAttributes) {
        if (tabContainer.getChildCount() > 0) {
            tabContainer.removeAllViews();
        }
        if (tabImages.size() > 0) {
            tabImages.clear();
        }
        if (typeAttributes.size() > 0) {
            int padding = ImChatUitl.dip2px(AppEnvLite
                    .getContext(), 10.0F);
            int btnWidth = ImChatUitl.dip2px(AppEnvLite
                    .getContext(), 46.0F);
            // Page span and type of the hidden type-1 tab; they are set only once that entry is
            // reached, so click listeners of tabs built before it see no removal.
            int removePageInt = 0;
            int removeType = 0;
            boolean isTabRemove = false;
            for (int i = 0; i < typeAttributes.size(); i++) {
                EmojiAttributeModel emojitionTypeBean = typeAttributes
                        .get(i);
                // Example: type 1 covering pages 3 to 5 gives removePageInt 5 - 3 + 1 = 3.
                if (layoutMode == 3 && emojitionTypeBean != null && emojitionTypeBean.attrType == 1) { // 模式3下不显示类型为1的标签页
                    removePageInt = emojitionTypeBean.attrFlags - emojitionTypeBean
                            .attrOffset + 1;
                    isTabRemove = true;
                    removeType = emojitionTypeBean.attrType;
                } else {
                    if (emojitionTypeBean != null) {
                        ImageView btn = new ImageView(getContext());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                btnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                        btn.setPadding(padding, padding, padding, padding);
                        btn.setLayoutParams(params);
                        btn.setTag(emojitionTypeBean);
                        btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        btn.setImageResource(emojitionTypeBean.attrIndex);
                        // Copied into finals so each anonymous listener keeps the removal values
                        // as they were at this iteration.
                        final boolean finalIsTabRemove = isTabRemove;
                        final int finalRemoveType = removeType;
                        final int finalRemovePageInt = removePageInt;
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EmojiAttributeModel emojiBean = (EmojiAttributeModel) v.getTag();
                                if (emojiBean != null) {
                                    int changeIndex = viewPager.getCurrentItem();
                                    // For a type after the hidden one, its pager range shifts down
                                    // by the hidden span: with attrOffset 9 and 3 removed pages
                                    // the tab jumps to page 6, and the tab index is attrType - 1
                                    // because the hidden type has no button.
                                    if (finalIsTabRemove && finalRemoveType < emojiBean.attrType) { // 被移除的页数需要从页码中扣除
                                        // If the current page already lies in the tab's range the
                                        // pager stays put, so tapping the active tab keeps the
                                        // user's place.
                                        if (changeIndex >= emojiBean.attrOffset - finalRemovePageInt && changeIndex <= emojiBean.attrFlags - finalRemovePageInt) {
                                        } else {
                                            viewPager.setCurrentItem(emojiBean.attrOffset - finalRemovePageInt, false);
                                        }
                                        highlightTab(emojiBean.attrType - 1);
                                    } else {
                                        // Same range test without any shift, for types with no
                                        // hidden tab before them.
                                        if (changeIndex >= emojiBean.attrOffset && changeIndex <= emojiBean.attrFlags) {
                                        } else {
                                            viewPager.setCurrentItem(emojiBean.attrOffset, false);
                                        }
                                        highlightTab(emojiBean.attrType);
                                    }
                                    if(emojiBean.attrType == 2) {
                                        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "click_messagememes");
                                    }
                                }
                            }
                        });
                        // Highlight colour for the first tab and neutral colour for the rest,
                        // matching highlightTab.
                        if (i == 0) {
                            btn.setBackgroundResource(R.color.b);
                        } else {
                            btn.setBackgroundResource(R.color.i);
                        }
                        tabImages.add(btn);
                        tabContainer.addView(btn);
                        if (i == 0) {
                            int size = emojitionTypeBean.attrCount;
                            int offset = emojitionTypeBean.attrOffset;
                            dotIndicator.setCurrentPosition(offset, size);
                        }
                    }
                }
            }
        }

    }

    /**
     * Gives the highlight background to the tab at index and the neutral one to all others; an
     * index at or beyond the tab count leaves every tab unchanged.
     */
    private void highlightTab(int index) {
        if (tabImages.size() > index) {
            for (int i = 0; i < tabImages.size(); i++) {
                if (index == i) {
                    tabImages.get(i).setBackgroundResource(R.color.b);
                } else {
                    tabImages.get(i).setBackgroundResource(R.color.i);
                }
            }
        }
    }

    /**
     * Appends the pages of one type list to pageViews. loadState picks the kind: 0 builds plain
     * emoji grids in any mode, 1 builds gif grids in mode 0 only, 2 builds hot package grids in
     * modes 0 and 3; other combinations add nothing.
     */
    private void addPages(EmojiTypeListModel list) {
        if (list != null && list.pages != null && list.pages.size() > 0) {
            int pageInt = 0;
            while (pageInt < list.pages.size()) {
                final EmojiPageModel page = list.pages.get(pageInt);
                if (list.loadState == 0) {
                    GridView gv = new GridView(getContext());
                    EmojiViewAdapter adapter = new EmojiViewAdapter(
                            getContext(), page.emojis, list.totalCount);
                    gv.setAdapter(adapter);
                    adapters.add(adapter);
                    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            EmojiModel emojiBean = (EmojiModel) ((GridView) parent)
                                    .getAdapter().getItem(position);
                            // An item whose emojiWidth equals the R.drawable.C resource id goes to
                            // deleteEmoji; the name check below runs on its own, so an item
                            // meeting both goes to both callbacks.
                            if (emojiBean.emojiWidth == R.drawable.C) {
                                if (sendListener != null) {
                                    sendListener.deleteEmoji(emojiBean);
                                }

                            }
                            if (!TextUtils.isEmpty(emojiBean.emojiName)) {
                                if (sendListener != null) {
                                    sendListener.addEmoji(emojiBean);
                                }
                            }
                        }
                    });
                    // Columns come from typeIndex with integer division: typeIndex 20 gives (20 +
                    // 1) / 3 = 7 on a phone and (20 + 1) / 2 = 10 on a tablet.
                    int index;
                    if (isTablet()) {
                        index = 2;
                    } else {
                        index = 3;
                    }
                    gv.setNumColumns((list.typeIndex + 1) / index);
                    gv.setBackgroundColor(Color.TRANSPARENT);
                    gv.setHorizontalSpacing(1);
                    gv.setVerticalSpacing(gridSpacing);
                    gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                    gv.setCacheColorHint(0);
                    gv.setSelector(R.color.i);
                    gv.setLayoutParams(new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT));
                    gv.setGravity(Gravity.CENTER);
                    pageViews.add(gv);
                }
                // Gif pages stop at the first page whose pageIndex exceeds the user's level tier;
                // the break skips it and every later page of this list.
                if (layoutMode == 0 && list.loadState == 1) {
                    if (EmojiHelper.getInstance().getUserLevelTier() < page.pageIndex) {
                        break;
                    } else {
                        addGifPages(list, page);
                    }
                } else if (layoutMode == 0 && list.loadState == 2) {
                    addPackagePages(list, page);
                } else if (layoutMode == 3 && list.loadState == 2) {
                    addPackagePages(list, page);
                }
                pageInt++;
            }
        }
    }

    /**
     * Builds one gif grid for a page. When the tier from EmojiHelper is at most the user's level,
     * every emoji is kept; otherwise only those with emojiDuration at or below the tier. A page
     * left empty adds no view.
     */
    private void addGifPages(EmojiTypeListModel list, EmojiPageModel page) {
        final GifGridView gv = new GifGridView(getContext());
        List<EmojiModel> gifData = new ArrayList<EmojiModel>();
        int maxTier = EmojiHelper.getInstance().getUserLevelTier();
        if (maxTier <= UserUtilsLite.getLevel()) {
            gifData.addAll(page.emojis);
        } else {
            int i = 0;
            while (i < page.emojis.size()) {
                if (page.emojis.get(i).emojiDuration <= maxTier) {
                    gifData.add(page.emojis.get(i));
                    i++;
                } else {
                    i++;
                }
            }
        }
        if (gifData.size() > 0) {
            EmojiViewAdapter adapter = new EmojiViewAdapter(getContext(),
                    gifData, list.totalCount);
            gv.setAdapter(adapter);
            adapters.add(adapter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    EmojiModel emojiBean = (EmojiModel) ((GifGridView) parent)
                            .getAdapter().getItem(position);
                    // The level is read at tap time, so a gif that passed the tier filter can
                    // still be refused with a toast.
                    if (emojiBean.emojiDuration <= UserUtilsLite.getLevel()) {
                        if (sendListener != null) {
                            sendListener.sendGif(emojiBean);
                        }
                    } else {
                        ToastUtils.showToast(getContext(), StringUtilsLite.getString(R.string.F));
                    }
                }
            });

            gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Long press starts a drag in the grid; an invalid position returns false so
                    // the press is not consumed.
                    if (position != AdapterView.INVALID_POSITION) {
                        gv.startDrag(position);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            gv.setTouchMoveListener(new GifGridViewTouchMoveListener() {
                @Override
                public void onDragFinished(int from, int to) {
                    // getChildAt counts only visible children, so the adapter position is offset
                    // by the first visible one; the view is null when that cell is off screen.
                    View oldView = gv.getChildAt(to - gv.getFirstVisiblePosition());
                    if (oldView != null) {
                        EmojiViewAdapter.EmojiViewHolder holder = (EmojiViewAdapter.EmojiViewHolder) oldView.getTag();
                        if (holder != null) {
                            holder.container.setSelected(false);
                        }
                    }

                    // 修改Holder状态
                    View selectedView = gv.getChildAt(from - gv.getFirstVisiblePosition());
                    if (selectedView != null) {
                        EmojiViewAdapter.EmojiViewHolder selectedHolder = (EmojiViewAdapter.EmojiViewHolder) selectedView.getTag();
                        if (selectedHolder != null) {
                            selectedHolder.container.setSelected(false);
                        }
                    }

                    // After a drag both cells end unselected and the touch listener gets
                    // onTouchStart.
                    if (touchListener != null) {
                        touchListener.onTouchStart();
                    }

                }

                @Override
                public void onDragMoved(int from, int to, float x, float y, float dx, float dy) {
                    // On each move the cell under the finger is marked selected and the origin
                    // cell unselected; then the item under the finger, its position, the
                    // coordinates and the deltas go to onTouchMove.
                    EmojiModel emojiModel = (EmojiModel) gv.getAdapter().getItem(to);

                    View oldView = gv.getChildAt(to - gv.getFirstVisiblePosition());
                    if (oldView != null) {
                        EmojiViewAdapter.EmojiViewHolder holder = (EmojiViewAdapter.EmojiViewHolder) oldView.getTag();
                        if (holder != null) {
                            holder.container.setSelected(true);
                        }
                    }

                    // 修改Holder状态
                    View selectedView = gv.getChildAt(from - gv.getFirstVisiblePosition());
                    if (selectedView != null) {
                        EmojiViewAdapter.EmojiViewHolder selectedHolder = (EmojiViewAdapter.EmojiViewHolder) selectedView.getTag();
                        if (selectedHolder != null) {
                            selectedHolder.container.setSelected(false);
                        }
                    }

                    if (touchListener != null) {
                        touchListener.onTouchMove(emojiModel, to, x, y, dx, dy);
                    }

                }
            });

            int index;
            if (isTablet()) {
                index = 1;
            } else {
                index = 2;
            }
            // Gif and package grids use typeIndex without the +1: typeIndex 8 gives 4 columns on a
            // phone and 8 on a tablet.
            gv.setNumColumns(list.typeIndex / index);
            gv.setBackgroundColor(Color.TRANSPARENT);
            gv.setHorizontalSpacing(1);
            gv.setVerticalSpacing(gridSpacing);
            gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gv.setCacheColorHint(0);
            gv.setSelector(R.color.i);
            gv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            gv.setGravity(Gravity.CENTER);
            pageViews.add(gv);
        }
    }

    public void setTouchListener(GitTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setScrollController(ScrollController controller) {
        scrollController = controller;
    }

    /**
     * Down turns off the outer scroller and keeps it from stealing the gesture. Up turns scrolling
     * back on. Cancel releases the interception block and turns scrolling back on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollController != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    scrollController.setScrollEnabled(false);
                    scrollController.requestDisallowInterceptTouchEvent(true);
                    break;
                }

                // Renewed on each move so the outer scroller cannot take the gesture back partway
                // through.
                case MotionEvent.ACTION_MOVE: {
                    scrollController.requestDisallowInterceptTouchEvent(true);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    scrollController.setScrollEnabled(true);
                    scrollController.requestDisallowInterceptTouchEvent(false);
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    scrollController.setScrollEnabled(true);
                    scrollController.requestDisallowInterceptTouchEvent(false);
                    break;
                }
            }
        }
        // Dispatch to children is unchanged; only the outer scroller's state is adjusted.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs on emojiThread's looper and holds the view weakly, so queued work does not keep a
     * detached view alive; once the reference is cleared, messages are dropped.
     */
    private static class FaceThreadHandler extends Handler {
        private WeakReference<FaceView> viewRef;

        public FaceThreadHandler(FaceView facewall, Looper looper) {
            super(looper);
            viewRef = new WeakReference<FaceView>(facewall);
        }

        @Override
        public void handleMessage(Message msg) {
            FaceView faceView = viewRef.get();
            if (faceView == null) {
                return;
            }
            switch (msg.what) {
                case 301: {
                    // Runs on the worker thread; reloadEmojiData then hands the rebuild back to
                    // the main looper.
                    faceView.reloadEmojiData();
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the main thread; 1203 follows a worker-side data load and rebuilds with isNeedDelay
     * false, so a still-missing type 0 does not send the work back to the worker.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1203: {
                loadEmojis(false);
                break;
            }
        }
    }

    /** Leaves the hot gif pages (type 2) for the plain emoji pages. */
    public void hideHotPackage() {
        if (currentType == 2) {
            loadEmojis(false);
        }
    }

    public int getCurrentType() {
        return currentType;
    }

    /**
     * Rebuilds the whole pager, its tabs, pages and page listener, from EmojiHelper's gift
     * collections on tablets or the plain ones otherwise, and resets currentType to 0. When
     * isNeedDelay is true and the type-0 attribute is missing, it only queues message 301 to the
     * worker and returns; the worker's load then calls back here with false. The deferred path
     * needs the threadHandler created by startThread.
     */
    public void loadEmojis(boolean isNeedDelay) {
        currentType = 0;

        EmojiAttributeModel emojitionTypeBean =null;
        if(isTablet()){
            emojitionTypeBean = EmojiHelper.giftTypeAttributes
                    .get(currentType);
        }else{
            emojitionTypeBean = EmojiHelper.typeAttributes
                    .get(currentType);
        }

        if (emojitionTypeBean != null || !isNeedDelay) {// 无需延迟
        } else {
            // 数据未就绪时，先在工作线程加载表情数据
            threadHandler.sendEmptyMessage(301);
            return;
        }

        // New lists on every build, so pages and adapters from an earlier build are dropped with
        // the old pager adapter.
        pageViews = new ArrayList<GridView>();
        adapters = new ArrayList<EmojiViewAdapter>();
        // An exception while building is printed, and the pager still gets whatever pages were
        // added before it.
        try {
            if (isTablet()) {
                buildTabs(EmojiHelper.giftTypeAttributes);
                int i = 0;
                while (i < EmojiHelper.giftTypeLists.size()) {
                    addPages(EmojiHelper.giftTypeLists.get(i));
                    i++;
                }
                // Mode 1 on tablets uses margins of 10dp and 8dp; the phone branch below uses 25dp
                // and 15dp.
                if(layoutMode ==1){
                    ViewGroup.LayoutParams params= viewPager.getLayoutParams();
                    if(params!=null&&params instanceof LayoutParams){
                        LayoutParams params2 = (LayoutParams)params;
                        params2.topMargin = ImChatUitl.dip2px(getContext(), 10.0F);
                        viewPager.setLayoutParams(params);
                    }



                    ViewGroup.LayoutParams indicatorParams= dotIndicator.getLayoutParams();
                    if(params!=null&&params instanceof LayoutParams){
                        LayoutParams params2 = (LayoutParams)indicatorParams;
                        params2.bottomMargin = ImChatUitl.dip2px(getContext(), 8.0F);
                        dotIndicator.setLayoutParams(indicatorParams);
                    }

                }

            } else {
                buildTabs(EmojiHelper.typeAttributes);
                int i = 0;
                while (i < EmojiHelper.typeLists.size()) {
                    addPages(EmojiHelper.typeLists.get(i));
                    i++;
                }
                if(layoutMode == 1){

                    ViewGroup.LayoutParams params= viewPager.getLayoutParams();
                    if(params!=null&&params instanceof LayoutParams){
                        LayoutParams params2 = (LayoutParams)params;
                        params2.topMargin = ImChatUitl.dip2px(getContext(), 25.0F);
                        viewPager.setLayoutParams(params);
                    }
                    ViewGroup.LayoutParams indicatorParams= dotIndicator.getLayoutParams();
                    if(params!=null&&params instanceof LayoutParams){
                        LayoutParams params2 = (LayoutParams)indicatorParams;
                        params2.bottomMargin = ImChatUitl.dip2px(getContext(), 15.0F);
                        dotIndicator.setLayoutParams(indicatorParams);
                    }
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPager.setAdapter(new ViewPagerAdapter(pageViews));


        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                try {
                    int type = 0;
                    // The page's adapter mode is taken as its type, which is the key into the
                    // attribute maps.
                    ListAdapter adapter =  pageViews.get(arg0).getAdapter();
                    if(adapter instanceof  EmojiViewAdapter){
                       type = ((EmojiViewAdapter) pageViews.get(arg0).getAdapter()).mode;
                    } else if(adapter instanceof  GifEmojiPackageAdapter) {
                        type = ((GifEmojiPackageAdapter) pageViews.get(arg0).getAdapter()).mode;
                    }

                    EmojiAttributeModel emojitionTypeBean  = null;
                    if(isTablet()){
                        emojitionTypeBean = EmojiHelper.giftTypeAttributes
                                .get(type);
                    }else{
                        emojitionTypeBean = EmojiHelper.typeAttributes
                                .get(type);
                    }

                    if (emojitionTypeBean != null) {
                        boolean isTabRemove = false;
                        int removePageInt = 0;
                        int removeType = 0;
                        // In mode 3, types after 1 deduct the page span of the hidden type-1 tab,
                        // computed as in buildTabs.
                        if (layoutMode == 3) { // 模式3下类型为1的标签页被移除
                            isTabRemove = true;
                            removeType = 1;
                            for (EmojiAttributeModel attr : (isTablet() ? EmojiHelper.giftTypeAttributes : EmojiHelper.typeAttributes).values()) {
                                if (attr != null && attr.attrType == 1) {
                                    removePageInt = attr.attrFlags - attr.attrOffset + 1;
                                }
                            }
                        }
                        // attrCount is the number of dots shown for this type.
                        int size = emojitionTypeBean.attrCount;

                        // Position within the type: with attrOffset 9, 3 hidden pages and pager
                        // index 7, position = 7 - (9 - 3) = 1; types at or before 1 subtract only
                        // attrOffset.
                        int position = arg0 - (emojitionTypeBean.attrOffset - (isTabRemove && 1 < emojitionTypeBean.attrType ? removePageInt

                                : 0));
                        LivingLog
                                .logDebug(
                                        "emojitionTypeBean",
                                        "    arg0=="
                                                + arg0
                                                + "     position=="
                                                + position
                                                + "   size==="
                                                + size
                                                + "    emojitionTypeBean.minIndex==="
                                                + emojitionTypeBean.attrOffset
                                                + "   removePageInt="
                                                + (isTabRemove && 1 < emojitionTypeBean.attrType ? removePageInt
                                                : 0));
                        // Same type: only the dot moves. Only a change of type reaches the other
                        // branch, so lastType and type differ there and at most one
                        // SwitchHotPackagePageBean is posted.
                        if (currentType == type) {
                            dotIndicator.setCurrentPosition(position, size);
                        } else {
                            int lastType = currentType;
                            currentType = type;
                            // 设置滑动手势状态
                            if(lastType == 2) {
                                // 热图切换，暂停滑动
                                EventBusManager.getInstance().getBus().post(new SwitchHotPackagePageBean(false));
                            } else if(type == 2) {
                                // 热图页面，允许滑动
                                EventBusManager.getInstance().getBus().post(new SwitchHotPackagePageBean(true));
                            }
                            dotIndicator.setCurrentPosition(position, size);
                        }
                        // The tab index drops by one for types after the hidden type-1 tab, as in
                        // buildTabs.
                        highlightTab(isTabRemove
                                && 1 < emojitionTypeBean.attrType ? emojitionTypeBean.attrType - 1 : emojitionTypeBean.attrType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Detaching stops the worker thread and clears the queues of both handlers, so a reattached
     * view has no worker until startThread runs again.
     */
    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the disallow flag is set here; turning scrolling off and on is left to
        // dispatchTouchEvent, and the interception decision itself stays with the superclass.
        if (scrollController != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    scrollController.requestDisallowInterceptTouchEvent(true);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    scrollController.requestDisallowInterceptTouchEvent(true);
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    scrollController.requestDisallowInterceptTouchEvent(false);
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    scrollController.requestDisallowInterceptTouchEvent(false);
                    break;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public boolean isTablet() {
        return DisplayUtils.isTablet(getContext());
    }

    /**
     * Rebuilds only when the level differs and autoLoad is on; userLevel is updated first, so
     * repeated calls at the same level do nothing.
     */
    public void refreshIfUserChanged() {
        if (userLevel != UserUtilsLite.getLevel() && EmojiHelper.autoLoad) {
            userLevel = UserUtilsLite.getLevel();
            loadEmojis(true);
        }
    }

    /**
     * HandlerThread.getLooper waits until the new thread has prepared its looper, so the handler
     * is bound to a running looper.
     */
    public void startThread() {
        emojiThread = new ShadowHandlerThread("emojiThread", "\u200bcom.bralefen.face.faceview.FaceView");
        ShadowThread.setThreadName(emojiThread, "\u200bcom.bralefen.face.faceview.FaceView");
        emojiThread.start();
        threadHandler = new FaceThreadHandler(this,
                emojiThread.getLooper());
    }

    /**
     * Runs on the worker thread: loads EmojiHelper's data there, then posts 1203 to uiHandler so
     * the views are built on the main thread.
     */
    private void reloadEmojiData() {
        EmojiHelper.getInstance().initEmojis();
        uiHandler.sendEmptyMessage(1203);
    }

    /**
     * The fields are nulled after cleanup, so a second call only clears uiHandler again.
     */
    public void release() {
        uiHandler.removeCallbacksAndMessages(null);
        if (threadHandler != null) {
            threadHandler.removeCallbacksAndMessages(null);
            threadHandler = null;
        }
        // 释放线程资源
        if (emojiThread != null) {
            emojiThread.quit();
            emojiThread = null;
        }
    }

    /**
     * The highlighted cell of the package grids, shared by all package pages, so only one cell is
     * highlighted at a time.
     */
    private View selectedView;

    /**
     * Builds one hot package grid for a page with GifEmojiPackageAdapter, whose adapter is not
     * kept in adapters; an empty page adds no view.
     */
    private void addPackagePages(EmojiTypeListModel list, EmojiPageModel page) {
        GridView gv = new GridView(getContext());
        List<EmojiModel> gifData = new ArrayList<EmojiModel>();
        gifData.addAll(page.emojis);

        if (gifData.size() > 0) {
            GifEmojiPackageAdapter adapter = new GifEmojiPackageAdapter(getContext(),
                    gifData, list.totalCount);
            gv.setAdapter(adapter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                	// Re-tapping the highlighted cell returns before any event is posted; a new
                	// cell takes the highlight from the previous one through clearSelection, and
                	// the tapped item's emojiPath is then posted as ClickHotPackageBean.
                	if(null != view) {
						View viewSelected = view.findViewById(R.id.b4);
						if(selectedView == viewSelected) {
							return;
						}
						if(null != viewSelected) {
							clearSelection();
							selectedView = viewSelected;
							viewSelected.setBackgroundResource(R.drawable.r1);
						}
					}
                	EmojiModel emojiBean = (EmojiModel) ((GridView) parent)
                            .getAdapter().getItem(position);

                	ClickHotPackageBean clickHotPackage = new ClickHotPackageBean(emojiBean.emojiPath);
                	EventBusManager.getInstance().getBus().post(clickHotPackage);
                    LivingLog.logDebug("ClickHotPackageBean", "vvvvv");
                }
            });
            int index;
            if (isTablet()) {
                index = 1;
            } else {
                index = 2;
            }
            gv.setNumColumns(list.typeIndex / index);
            gv.setBackgroundColor(Color.TRANSPARENT);
            gv.setHorizontalSpacing(1);
            gv.setVerticalSpacing(gridSpacing);
            gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gv.setCacheColorHint(0);
            gv.setSelector(R.color.i);
            gv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            gv.setGravity(Gravity.CENTER);
            pageViews.add(gv);
        }
    }
    
    /**
     * Restores the unselected background of the highlighted cell and forgets it; does nothing when
     * no cell is highlighted.
     */
    public void clearSelection() {
    	if(null != selectedView) {
    		selectedView.setBackgroundResource(R.drawable.q1);
    		selectedView = null;
    	}
    }

    public void setOnSendListener(EmojiOnSendListener listener) {
        this.sendListener = listener;
    }

    @Override
    public void onClick(View v) {
    }


}
