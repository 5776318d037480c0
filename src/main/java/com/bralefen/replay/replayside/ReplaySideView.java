/*
 * Shows a horizontal strip of replay clips that moves between an expanded and a collapsed state,
 * and reports loads and taps through ReplayCallBack. requestReplays fetches clips for a relate id,
 * and loadReplays filters them by maxDiff on a worker thread. Back on the main thread, the result
 * sizes the items from screen size and orientation, sets the strip's start offset and fills the
 * inner adapter. expand and collapse swap icons, hint and backgrounds around the root view's
 * animator, and toggle taps and a delayed message 100 call them. hide sets a flag that stops a
 * pending load before layout.
 */
package com.bralefen.replay.replayside;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.face.ImChatUitl;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.recyclerview.SpaceItemDecoration;
import com.bralefen.views.recyclerview.WrapContentLinearLayoutManager;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

public class ReplaySideView extends RelativeLayout implements View.OnClickListener, WeakHandler.IHandler {
    /**
     * Horizontal gap between items, given to SpaceItemDecoration in init.
     */
    private static final int itemSpacing = DisplayUtils.dpToPx(20f);
    private Context context;
    private View rootView;
    private LinearLayout toggleLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ReplayAdapter adapter;
    private int screenWidth = 0;//屏幕宽度
    private int screenHeight = 0;//屏幕高度
    private int itemWidth = 0;//item宽度
    private int itemHeight = 0;//item高度
    private int startOffset = 0;//列表初始偏移量
    private ImageView toggleIcon;
    private TextView hintText;
    /**
     * Delivers message 100 to handleMessage, which collapses the strip; it is posted five seconds
     * after the first-ever expanded load and removed on any toggle tap or list touch.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * Set by hide and cleared by resume; while true, a finishing load stores its clips but skips
     * layout, the adapter update and the callback.
     */
    private boolean hidden = false;
    private LinearLayout contentLayout;
    private int layoutMode = 2;//1竖屏 2横屏
    /**
     * Item width in pixels from the last sizing pass, copied into itemWidth; it stays 0 until a
     * load or setLayoutMode with mode 1 or 2 runs.
     */
    private int itemSize = 0;
    private ReplayCallBack callBack = null;
    private boolean expanded = true;//默认展开
    /**
     * Last filtered clip list; setLayoutMode reads its size to place the strip, and requestReplays
     * empties it before each new load.
     */
    private ArrayList<ReplayBean> replays = new ArrayList<>();

    /**
     * Does nothing for a null or empty list, so an empty response leaves the adapter showing
     * whatever it had before.
     */
    private void loadReplays(final ArrayList<ReplayBean> pagerBeans, final int maxDiff) {
        if (pagerBeans == null || pagerBeans.size() == 0) {
            return;
        }
        new AsyncTask<Void, Void, List<ReplayBean>>() {
            @Override
            protected List<ReplayBean> doInBackground(Void... params) {
                // Runs off the main thread and builds its own list; the shared replays field is
                // only updated on the main thread in onPostExecute.
                ArrayList<ReplayBean> loaded = new ArrayList<>();
                for (int i = 0; i < pagerBeans.size(); i++) {
                    ReplayBean item = pagerBeans.get(i);
                    // Keeps a clip only when diff times 1000 does not exceed maxDiff: with maxDiff
                    // 30000, diff 30 is kept and diff 31 is dropped. Null entries are skipped.
                    if (item != null && item.diff * 1000 <= maxDiff) {
                        loaded.add(ReplayBean.formt(item));
                    }
                }
                return loaded;
            }

            @Override
            protected void onPostExecute(List<ReplayBean> result) {
                // The shared list is refreshed before the hidden check, so a later setLayoutMode
                // still sees the loaded count even when the view was hidden.
                replays.clear();
                if (result != null) {
                    replays.addAll(result);
                }
                if (hidden) {
                    cancel(true);
                    return;
                }
                if (result != null && result.size() > 0) {
                    refreshScreenSize();
                    // Same sizing as setLayoutMode, but the mode comes from the current
                    // orientation rather than from a caller.
                    if (isLandscape()) {
                        layoutMode = 2;
                    } else {
                        layoutMode = 1;
                    }
                    int itemNum = 4;
                    if (layoutMode == 1) {
                        // Portrait: the row width is the screen's shorter side less 120 dp, split
                        // into 3.5 items; with 1080 px at 3 px per dp that is (1080 - 360) / 3.5,
                        // truncated to 205.
                        int parent = screenWidth > screenHeight ? screenHeight : screenWidth;
                        int width = parent - ImChatUitl.dpToPx(BaseApplication.getContext(), 120);
                        itemSize = (int) (width / 3.5);
                        itemHeight = ImChatUitl.dpToPx(BaseApplication.getContext(), 124.0F);
                        int max = screenWidth > screenHeight ? screenWidth : screenHeight;
                        // Top padding is the longer side less 300 dp, e.g. 1920 - 900 = 1020 px at
                        // 3 px per dp, and the content area is then 150 dp tall.
                        setPadding(0, max - ImChatUitl.dpToPx(BaseApplication.getContext(), 300.0F), 0, 0);
                        setContentHeight(150);
                    } else if (layoutMode == 2) {
                        // Landscape: the start-offset threshold rises to 5, and the row width is
                        // the longer side less 140 dp over 4.5, e.g. (1920 - 420) / 4.5 = 333 px
                        // at 3 px per dp.
                        itemNum = 5;
                        int parent = screenWidth > screenHeight ? screenWidth : screenHeight;
                        int width = parent - ImChatUitl.dpToPx(BaseApplication.getContext(), 140);
                        itemSize = (int) (width / 4.5);
                        itemHeight = ImChatUitl.dpToPx(BaseApplication.getContext(), 70.0F);
                        int max = screenWidth > screenHeight ? screenHeight : screenWidth;
                        setPadding(0, max - ImChatUitl.dpToPx(BaseApplication.getContext(), 220.0F), 0, 0);
                        setContentHeight(96);
                    }
                    itemWidth = itemSize;
                    if (result != null && result.size() > 0) {
                        int num = result.size();
                        // With fewer clips than itemNum, startOffset is the row width left after
                        // the items and their spacing: two portrait clips of 205 px with 100 dp
                        // (300 px) of spacing on 1080 px give 1080 - (300 + 410) = 370. Fuller
                        // lists start at 0.
                        if (result.size() < itemNum) {
                            int parent = isLandscape() ? (screenWidth > screenHeight ? screenWidth : screenHeight) : (screenWidth > screenHeight ? screenHeight : screenWidth);
                            int tW = ImChatUitl.dpToPx(BaseApplication.getContext(), 20 * num + 40 + 20);
                            startOffset = parent - (tW + itemSize * num);
                        } else {
                            startOffset = 0;
                        }
                    }
                    // Only the first load ever, as tracked by the "first_show" preference, opens
                    // expanded and schedules the five-second auto-collapse; every later load
                    // starts collapsed with duration 0.
                    if (PreferenceManagerLite.getBoolean("first_show", true)) {
                        PreferenceManagerLite.setBoolean("first_show", false);
                        expand(0);
                        handler.sendEmptyMessageDelayed(100, 5000L);
                    } else {
                        collapse(0);
                    }
                    // The cast holds because doInBackground returns an ArrayList.
                    adapter.setReplays((ArrayList<ReplayBean>) result);
                    if (callBack != null) {
                        // Fires only for a non-empty result while the view is not hidden.
                        callBack.onReplaysLoaded(true);
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.executeOnExecutor(ShadowExecutors.newCachedThreadPool("\u200bcom.bralefen.replay.replayside.ReplaySideView"), new Void[0]);
    }

    /**
     * Keeps its own copy of the clips and binds each to a cover image and time label sized from
     * the outer itemWidth and itemHeight; one shared listener handles taps.
     */
    private class ReplayAdapter extends RecyclerView.Adapter<ReplayAdapter.ReplayHolder> {
        private ArrayList<ReplayBean> replays = new ArrayList<>();
        private View.OnClickListener itemClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound bean is read back from the cover's tag, which bind sets.
                ReplayBean replayBean = (ReplayBean) v.getTag();
                if (replayBean != null) {
                    if (callBack != null) {
                        callBack.onReplayClick(replayBean);
                    }
                }
                // The statistics event is sent on every tap, even when no bean or callback is
                // present.
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "replay_moments_detail");
            }
        };

        @Override
        public int getItemCount() {
            return replays.size();
        }

        @Override
        public void onBindViewHolder(ReplayHolder holder, int position) {
            ReplayBean replayBean = null;
            if (replays != null) {
                // replays is initialised at declaration and never reassigned, so this always reads
                // the entry for the position.
                replayBean = replays.get(position);
            }
            if (holder != null) {
                holder.bind(replayBean);
            }
        }

        @Override
        public ReplayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates afu without attaching; its views must match the casts in ReplayHolder.
            return new ReplayHolder(LayoutInflater.from(context).inflate(R.layout.afu, parent, false));
        }

        public void setReplays(ArrayList<ReplayBean> infos) {
            // Null or empty input is ignored, so the previous items stay on screen.
            if (infos != null && infos.size() > 0) {
                replays.clear();
                replays.addAll(infos);
                notifyDataSetChanged();
            }
        }

        public class ReplayHolder extends RecyclerView.ViewHolder {
            public RoundedImageView cover;
            public TextView timeText;
            public RelativeLayout coverContainer;

            public ReplayHolder(View itemView) {
                super(itemView);
                cover = (RoundedImageView) itemView.findViewById(R.id.d5j);
                timeText = (TextView) itemView.findViewById(R.id.d5s);
                coverContainer = (RelativeLayout) itemView.findViewById(R.id.d5k);
            }

            public void bind(ReplayBean replayBean) {
                if (replayBean != null) {
                    // cover must sit in a RelativeLayout and coverContainer in a FrameLayout, or
                    // these casts throw. Sizes come from the last sizing pass, so a bind before
                    // any pass uses 0.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cover.getLayoutParams();
                    lp.height = itemHeight;
                    lp.width = itemWidth;
                    cover.setLayoutParams(lp);
                    FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) coverContainer.getLayoutParams();
                    fl.width = itemWidth;
                    coverContainer.setLayoutParams(fl);
                    FrescoImageLoader.getInstance().loadImage(cover, replayBean.cover, "user_avatar");
                    timeText.setText(replayBean.showTime);
                    // The tag carries the bean to the shared click listener.
                    cover.setTag(replayBean);
                    cover.setOnClickListener(itemClickListener);
                }
            }
        }
    }

    /**
     * Runs init, which inflates the children and sets up the list and adapter.
     */
    public ReplaySideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReplaySideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context) {
        refreshScreenSize();
        this.context = context;
        // Inflating with attachToRoot true returns this view, so rootView is the ReplaySideView
        // itself and the animators in expand and collapse act on the whole view.
        rootView = LayoutInflater.from(context).inflate(R.layout.afv, this, true);
        toggleLayout = (LinearLayout) rootView.findViewById(R.id.d5x);
        toggleLayout.setOnClickListener(this);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.d5y);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.d5z);
        layoutManager = new WrapContentLinearLayoutManager(context);
        layoutManager.setOrientation(WrapContentLinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, itemSpacing));
        // Any touch on the list cancels the pending auto-collapse; returning false lets the list
        // still scroll.
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handler.removeMessages(100);
                return false;
            }
        });
        adapter = new ReplayAdapter();
        recyclerView.setAdapter(adapter);
        toggleIcon = (ImageView) rootView.findViewById(R.id.d5w);
        hintText = (TextView) rootView.findViewById(R.id.d60);
    }

    /**
     * Reads the application's current display size in pixels; callers refresh it before each
     * sizing pass so rotations are picked up.
     */
    private void refreshScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        dm = BaseApplication.getContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Any orientation other than portrait counts as landscape; with no context it reports false.
     */
    public boolean isLandscape() {
        return context != null && context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Marks the strip expanded, shows the cpc icon, hides the hint and passes startOffset and the
     * duration to rootView's animator. In the listener's c callback the toggle is set to 96 dp in
     * landscape or 150 dp in portrait, the content gets a5w and the toggle aif.
     */
    private void expand(int duration) {
        expanded = true;
        toggleIcon.setImageResource(R.drawable.cpc);
        if (hintText.getVisibility() == View.VISIBLE) {
            hintText.setVisibility(View.GONE);
        }
        isLandscape();
        ViewPropertyAnimatorCompat animatorCompat = ViewCompat.c(rootView);
        animatorCompat.o(startOffset);
        animatorCompat.i(new DecelerateInterpolator());
        animatorCompat.h(duration);
        animatorCompat.j(new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void c(View view) {
                if (isLandscape()) {
                    setContainerHeight(ImChatUitl.dpToPx(BaseApplication.getContext(), 96.0F));
                    contentLayout.setBackgroundResource(R.drawable.a5w);

                } else {
                    setContainerHeight(ImChatUitl.dpToPx(BaseApplication.getContext(), 150.0F));
                    contentLayout.setBackgroundResource(R.drawable.a5w);
                }
                toggleLayout.setBackgroundResource(R.drawable.aif);
            }

            @Override
            public void b(View view) {
            }
        });
        animatorCompat.n();
    }

    /**
     * Sets toggleLayout's height in pixels, so callers convert from dp first; skipped when
     * toggleLayout is null.
     */
    private void setContainerHeight(int height) {
        if (toggleLayout != null) {
            LinearLayout.LayoutParams toggleLp = (LinearLayout.LayoutParams) toggleLayout.getLayoutParams();
            toggleLp.height = height;
            toggleLayout.setLayoutParams(toggleLp);
        }
    }

    /**
     * Takes dp, converts it to pixels and sets contentLayout's height; init must have run, and
     * contentLayout's params must be RelativeLayout.LayoutParams.
     */
    private void setContentHeight(int height) {
        final RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        contentParams.height = ImChatUitl.dpToPx(BaseApplication.getContext(), height);
        contentLayout.setLayoutParams(contentParams);
    }

    /**
     * Marks the strip collapsed, shows the hint and the cpd icon, and passes dY to rootView's
     * animator. In the listener's b callback the toggle is set to 96 dp in either orientation and
     * the backgrounds swap opposite to expand: content gets aif and the toggle a5w.
     */
    private void collapse(int duration) {
        expanded = false;

        if (hintText.getVisibility() == View.GONE) {
            hintText.setVisibility(View.VISIBLE);
        }

        toggleIcon.setImageResource(R.drawable.cpd);
        int dY;
        // dY is the screen's horizontal extent for the current orientation less 50 dp, picked by
        // min or max so it holds however the display metrics are oriented; e.g. 1080 - 150 = 930
        // px in portrait at 3 px per dp.
        if (isLandscape()) {
            dY = (screenWidth > screenHeight ? screenWidth : screenHeight) - ImChatUitl.dpToPx(BaseApplication.getContext(), 50.0F);
        } else {
            dY = (screenWidth > screenHeight ? screenHeight : screenWidth) - ImChatUitl.dpToPx(BaseApplication.getContext(), 50.0F);
        }
        isLandscape();
        ViewPropertyAnimatorCompat animatorCompat = ViewCompat.c(rootView);
        animatorCompat.o(dY);
        animatorCompat.i(new DecelerateInterpolator());
        animatorCompat.h(duration);
        animatorCompat.j(new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void c(View view) {
            }

            @Override
            public void b(View view) {
                if (isLandscape()) {
                    setContainerHeight(ImChatUitl.dpToPx(BaseApplication.getContext(), 96.0F));
                    contentLayout.setBackgroundResource(R.drawable.aif);
                } else {
                    setContainerHeight(ImChatUitl.dpToPx(BaseApplication.getContext(), 96.0F));
                    contentLayout.setBackgroundResource(R.drawable.aif);
                }
                toggleLayout.setBackgroundResource(R.drawable.a5w);
            }
        });
        animatorCompat.n();
    }

    /**
     * A null or empty relateId sends nothing. Failures are only logged; a response without videos
     * is ignored, and otherwise the shared list is cleared and the videos go to loadReplays with
     * the same maxDiff.
     */
    public void requestReplays(String relateId, final int maxDiff) {
        LivingLog.logDebug("replay_side", "加载精彩瞬间");
        if (TextUtils.isEmpty(relateId)) {
            return;
        }
        ModelRequestListener<ReplayHttpBean> requestListener = new ModelRequestListener<ReplayHttpBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, ReplayHttpBean extra) {
                LivingLog.logInfo("replay_side", "Failure: errnomsg" + errmsg);
            }

            @Override
            public void onResponse(ReplayHttpBean response) {
                LivingLog.logInfo("replay_side", "onSuccess: " + response);
                if (response == null || response.videos == null) {
                    return;
                }
                LivingLog.logDebug("rs", "精彩小视频数量===" + response.videos.size());
                replays.clear();
                loadReplays(response.videos, maxDiff);
            }

            @Override
            public void onAsyncResponse(ReplayHttpBean response) {
            }
        };
        // GET request to HttpConstant.Replay.URL with the id as relateid, queued through
        // HttpClient.
        HttpRequest request = new ModelRequest(HttpConstant.Replay.URL, requestListener);
        request.addGetParameter("relateid", relateId);
        HttpClient.addRequest(request);
        LivingLog.logDebug("replay_side", "加载精彩瞬间relateid==" + relateId);
    }

    /**
     * Mode 1 sizes for portrait and mode 2 for landscape; any other value keeps the previous item
     * size with a threshold of four. After sizing it recomputes startOffset from the stored clips,
     * collapses with duration 250 once init has run, and rebinds every item so the new sizes
     * apply.
     */
    public void setLayoutMode(int mode) {
        refreshScreenSize();
        layoutMode = mode;
        int itemNum = 4;
        if (mode == 1) {
            int parent = screenWidth > screenHeight ? screenHeight : screenWidth;
            int width = parent - ImChatUitl.dpToPx(BaseApplication.getContext(), 120);
            itemSize = (int) (width / 3.5);
            itemHeight = ImChatUitl.dpToPx(BaseApplication.getContext(), 124.0F);
            int max = screenWidth > screenHeight ? screenWidth : screenHeight;
            setPadding(0, max - ImChatUitl.dpToPx(BaseApplication.getContext(), 300.0F), 0, 0);
            setContentHeight(150);
        } else if (mode == 2) {
            itemNum = 5;
            int parent = screenWidth > screenHeight ? screenWidth : screenHeight;
            int width = parent - ImChatUitl.dpToPx(BaseApplication.getContext(), 140);
            itemSize = (int) (width / 4.5);
            itemHeight = ImChatUitl.dpToPx(BaseApplication.getContext(), 70.0F);
            int max = screenWidth > screenHeight ? screenHeight : screenWidth;
            setPadding(0, max - ImChatUitl.dpToPx(BaseApplication.getContext(), 220.0F), 0, 0);
            setContentHeight(96);
        }
        itemWidth = itemSize;
        // startOffset keeps its old value when no clips are stored.
        if (replays != null && replays.size() > 0) {
            int num = replays.size();
            if (replays.size() < itemNum) {
                int parent = isLandscape() ? (screenWidth > screenHeight ? screenWidth : screenHeight) : (screenWidth > screenHeight ? screenHeight : screenWidth);
                int tW = ImChatUitl.dpToPx(BaseApplication.getContext(), 20 * num + 40 + 20);
                startOffset = parent - (tW + itemSize * num);
            } else {
                startOffset = 0;
            }
        }
        int dY;
        if (isLandscape()) {
            dY = (screenWidth > screenHeight ? screenWidth : screenHeight);
        } else {
            dY = (screenWidth > screenHeight ? screenHeight : screenWidth);
        }
        int tW = ImChatUitl.dpToPx(BaseApplication.getContext(), 54.0F);
        dY = dY - tW;
        if (rootView != null) {
            collapse(250);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only clears the hidden flag; the GONE visibility set by hide is not restored here.
     */
    public void resume() {
        hidden = false;
    }

    public void setCallBack(ReplayCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Besides hiding the view, the flag makes a load still in flight stop before laying out or
     * notifying the callback.
     */
    public void hide() {
        hidden = true;
        setVisibility(View.GONE);
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 100 is the auto-collapse posted after the first expanded load.
        if (msg.what == 100) {
            collapse(250);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only taps on the toggle d5x are handled: they cancel the pending auto-collapse, flip
        // between expanded and collapsed with duration 250, and log a statistics event.
        if (id == R.id.d5x) {
            handler.removeMessages(100);
            if (expanded) {
                collapse(250);
            } else {
                expand(250);
            }
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "replay_moments");
        }
    }

    /**
     * onReplaysLoaded receives true after a non-empty load while not hidden; onReplayClick
     * receives the tapped clip.
     */
    public interface ReplayCallBack {
        void onReplaysLoaded(boolean loaded);

        void onReplayClick(ReplayBean data);
    }
}
