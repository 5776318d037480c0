/*
 * Shows a selectable music list in a RecyclerView, with a header slide show of top items in mode 0
 * and one row per music item after it. setItems replaces the list and appendItems adds later
 * pages, wrapping each source entry in a ToffeeMusicItemBean whose isPlaying and isDownloading
 * flags drive how its row is drawn. Tapping a row goes through togglePlay to playItem, which plays
 * cached music through ToffeeMusicControlManager or asks MusicItemListener.requestDownload and
 * waits for MusicItemStateListener callbacks before redrawing rows. Header page changes go through
 * selectTopItem to playTopItem instead. When TitleTabChangeListener reports tab 1, counting,
 * binding, stopping and toggling all use secondaryItems instead of items.
 */
package com.dalvalor.audio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.utils.ToastUtils;
import com.qihoo.utils.NetworkUtils;
import com.dalvalor.R;
import com.dalvalor.info.ToffeeMusicCateListBean;
import com.dalvalor.info.ToffeeMusicItemBean;
import com.dalvalor.info.ToffeeMusicItemListBean;
import com.dalvalor.manager.ToffeeMusicControlManager;
import com.dalvalor.view.ToffeeMusicSlideShow;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter positions are list indexes shifted by headerCount, so every conversion between a tapped
 * row and a bean has to go through that offset.
 */
public class ToffeeMusicSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for string resources, the category grid layout manager and network toasts.
     */
    private Context context;
    /**
     * One rotation animation, loaded once and shared by every row that shows the downloading icon.
     */
    private Animation animation;
    /**
     * Category grid adapter; it is created in the constructor so setCateList, setCateSelected and
     * setMusicCateListener work before any row is bound.
     */
    private ToffeeMusicCateAdapter cateAdapter;

    /**
     * The most recently bound header holder; it stays null until the header row is bound, and
     * refreshAd expects it to be set by then.
     */
    private MusicAdViewHolder adViewHolder;

    private MusicItemListener musicItemListener;
    private MusicEditListener musicEditListener;
    private AdPageChangeListener adPageChangeListener;
    private TitleTabChangeListener titleTabChangeListener;
    private OnMusicCateClickListener musicCateClickListener;

    private TextView.OnEditorActionListener editorActionListener;
    private ToffeeMusicCateAdapter.MusicCateListener musicCateListener;

    /**
     * Fixed by setMode in the constructor; only mode 0 makes position 0 a header row in
     * getItemViewType.
     */
    private int mode = 0;
    /**
     * Number of rows placed before the first music item: 1 for mode 0 and 0 for modes 1 and 2.
     */
    private int headerCount = 1;

    private boolean adHidden = false;
    /**
     * Paging cursor and total taken from the last page accepted by setItems or appendItems.
     */
    private int start = 0, total = 0;

    /**
     * Main list of wrapped beans, shown unless the tab listener reports tab 1.
     */
    private ArrayList<ToffeeMusicItemBean> items = new ArrayList<>();
    /**
     * Beans shown by the header slide show; playback of these goes through selectTopItem.
     */
    private ArrayList<ToffeeMusicItemBean> topItems = new ArrayList<>();
    /**
     * Shown instead of items when the tab listener reports tab 1.
     */
    private ArrayList<ToffeeMusicItemBean> secondaryItems = new ArrayList<>();

    /**
     * When false, playItem still updates the bean flags but does not ask the manager to start
     * playback.
     */
    boolean autoPlay = true;
    /**
     * Index into the currently shown list of the last row passed to togglePlay, or -1 when no row
     * has been tapped yet.
     */
    private int selectedIndex = -1;
    /**
     * Index into topItems of the last header page selected through selectTopItem, or -1 before
     * any.
     */
    private int selectedTopIndex = -1;
    /**
     * Converts a list index to an adapter position: with headerCount 1, index 3 becomes row 4, and
     * any negative index such as the initial -1 becomes row 0.
     */
    final int toAdapterPosition(int position) {
        return position >= 0 ? position + headerCount : 0;
    }

    public ToffeeMusicSelectAdapter(Context context, int mode) {
        this.context = context;
        // setMode must run first so headerCount is known before anything is counted or bound.
        setMode(mode);
        init();
    }

    /**
     * Fills the author into the music_author_format string; null or empty authors give an empty
     * label.
     */
    private String formatAuthor(String author) {
        if (!TextUtils.isEmpty(author)) {
            return context.getResources().getString(R.string.music_author_format, author);
        }
        return "";
    }

    /**
     * Turns a count of seconds into mm:ss, for example "125" gives 125 / 60 = 2 and 125 % 60 = 5,
     * so "02:05"; 6000 gives "100:00". Text that does not parse, including null, is returned
     * unchanged.
     */
    private String formatDuration(String duration) {
        try {
            int seconds = Integer.parseInt(duration);
            int secs = seconds % 60;
            int minutes = seconds / 60;
            duration = new StringBuffer().append(String.format("%02d", minutes)).append(":").append(String.format("%02d", secs)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    private void init() {
        initAdapters();
        createEditorListener();
    }

    /**
     * One listener shared by every search row created in onCreateViewHolder.
     */
    private void createEditorListener() {
        editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the send or search IME action, or on any key event carrying the Enter
                // key code.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Leading and trailing spaces are dropped, so input made only of spaces never
                    // reaches onSearch.
                    String content = String.valueOf(v.getText()).trim();
                    if (!TextUtils.isEmpty(content)) {
                        if (musicEditListener != null) {
                            musicEditListener.onSearch(content);
                        }
                    }
                    // The action is consumed even when the text was blank, so the keyboard does
                    // not treat it as unhandled.
                    return true;
                }
                return false;
            }
        };
    }

    private void initAdapters() {
        cateAdapter = new ToffeeMusicCateAdapter(context);
        ToffeeMusicHistoryAdapter historyAdapter = new ToffeeMusicHistoryAdapter(context);
        // Loaded here once and reused for every downloading row.
        animation = AnimationUtils.loadAnimation(context, R.anim.music_loading_rotate);
    }

    /**
     * Music can play when the device is online or the track is already in the manager's cache.
     */
    private boolean canPlay(String musicid) {
        return NetworkUtils.isNetworkConnected(AppEnvLite.getContext()) || ToffeeMusicControlManager.getInstance().isMusicCached(musicid);
    }

    /**
     * Only a null bean or a null list is rejected; an empty list still counts as a list.
     */
    private boolean hasList(ToffeeMusicItemListBean bean) {
        if (bean == null)
            return false;
        return (bean.getList() != null);
    }

    public void appendItems(ToffeeMusicItemListBean bean) {
        if (!hasList(bean))
            return;
        // Pages are accepted only when their start is beyond the stored one, so a repeated or
        // older page is dropped. With start 20, a second page that also starts at 20 is ignored.
        if (this.start >= bean.getStart())
            return;
        this.start = bean.getStart();
        this.total = bean.getTotal();
        int started = items.size();
        for (int i = 0; i < bean.getList().size(); i++) {
            items.add(new ToffeeMusicItemBean(bean.getList().get(i)));
        }
        // Notifies the appended rows as inserted. With headerCount 1, 20 old items and 10 new ones,
        // this starts at row 21 with a count of 10.
        notifyItemRangeInserted(headerCount + started, items.size() - started);
    }

    public void hideAd() {
        this.adHidden = true;
    }

    public int getStart() {
        return start;
    }

    public int getTotal() {
        return total;
    }

    /**
     * True whenever the server total is positive; it does not compare the total with how many
     * items are loaded.
     */
    public boolean hasMore() {
        return total > 0;
    }

    /**
     * Pausing affects only later playItem calls; playback that is already running is not stopped.
     */
    public void pauseAutoPlay() {
        this.autoPlay = false;
    }

    public void resumeAutoPlay() {
        this.autoPlay = true;
    }

    /** Binds the rows again, after their items changed. */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    /**
     * Rebinds the header labels for its current page without starting playback.
     */
    public void refreshAd() {
        adViewHolder.refresh(false);
    }

    /**
     * Clears isPlaying on the shown list and redraws only the rows that changed, then rewinds the
     * slide show. It does not pause the manager; selectTopItem pauses before calling it.
     */
    public void stopAllPlaying() {
        ArrayList<ToffeeMusicItemBean> beans = items;
        if (titleTabChangeListener != null && titleTabChangeListener.getTabIndex() == 1) {
            beans = secondaryItems;
        }
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).isPlaying) {
                beans.get(i).isPlaying = false;
                notifyItemChanged(toAdapterPosition(i));
            }
        }
        if (adViewHolder != null && adViewHolder.slideShow != null) {
            adViewHolder.slideShow.reset();
        }
    }

    public void setAdPageChangeListener(AdPageChangeListener listener) {
        this.adPageChangeListener = listener;
    }

    public void setCateList(ToffeeMusicCateListBean bean) {
        cateAdapter.setData(bean);
    }

    public void setCateSelected(int index) {
        if (cateAdapter != null) {
            cateAdapter.setMode(index);
            notifyItemChanged(-2);
        }
    }

    /**
     * Replaces the main list and resets the paging cursor to this page, so later appendItems calls
     * accept only pages that start beyond it.
     */
    public void setItems(ToffeeMusicItemListBean bean) {
        if (!hasList(bean))
            return;
        List<ToffeeMusicItemListBean.ListBean> topList = bean.getTopList();
        // topItems is replaced only by a non-empty top list; an absent or empty top list keeps the
        // previous header items.
        if (topList != null && topList.size() > 0) {
            topItems.clear();
            for (int i = 0; i < topList.size(); i++) {
                ToffeeMusicItemListBean.ListBean src = topList.get(i);
                topItems.add(new ToffeeMusicItemBean(src));
            }
        }

        items.clear();
        this.start = bean.getStart();
        this.total = bean.getTotal();

        List<ToffeeMusicItemListBean.ListBean> listBeans = bean.getList();
        for (int i = 0; i < listBeans.size(); i++) {
            ToffeeMusicItemListBean.ListBean src = listBeans.get(i);
            items.add(new ToffeeMusicItemBean(src));
        }
        notifyDataSetChanged();
    }

    /**
     * The listener is kept here and also handed to the category adapter, which reports selections
     * itself.
     */
    public void setMusicCateListener(ToffeeMusicCateAdapter.MusicCateListener listener) {
        this.musicCateListener = listener;
        cateAdapter.setListener(listener);
    }

    public void setMusicEditListener(MusicEditListener listener) {
        this.musicEditListener = listener;
    }

    public void setMusicItemListener(MusicItemListener listener) {
        this.musicItemListener = listener;
    }

    public void setMusicCateClickListener(OnMusicCateClickListener listener) {
        this.musicCateClickListener = listener;
    }

    public void setTitleTabChangeListener(TitleTabChangeListener listener) {
        this.titleTabChangeListener = listener;
    }

    /**
     * Copies the collected flag to the first bean with the same musicid in items, and then to the
     * first match in topItems. Each list that contains a match triggers a full rebind.
     */
    public void updateCollected(ToffeeMusicItemBean bean) {
        int position = -1;
        if (items != null && items.size() > 0) {
            for (int i = 0, size = items.size(); i < size; i++) {
                ToffeeMusicItemBean itemBean = items.get(i);
                if (itemBean.musicid.equals(bean.musicid)) {
                    position = i;
                    itemBean.is_collected = bean.is_collected;
                    break;
                }
            }
            if (position >= 0)
                notifyDataSetChanged();
        }
        position = -1;
        if (topItems != null && topItems.size() > 0) {
            for (int i = 0, size = topItems.size(); i < size; i++) {
                ToffeeMusicItemBean itemBean = topItems.get(i);
                if (itemBean.musicid.equals(bean.musicid)) {
                    position = i;
                    itemBean.is_collected = bean.is_collected;
                    break;
                }
            }
            if (position >= 0) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the list of the active tab. For example, mode 0 with 20 items gives 21 rows.
        ArrayList<ToffeeMusicItemBean> beans = items;
        if (titleTabChangeListener != null && titleTabChangeListener.getTabIndex() == 1) {
            beans = secondaryItems;
        }
        return headerCount + beans.size();
    }

    // view types: 0 search bar, 1 cate bar, 3 header ad, 4 music item
    @Override
    public int getItemViewType(int position) {
        // In mode 0 row 0 is the header slide show (type 3) and every later row is a music item
        // (type 4); in other modes every row is a music item.
        if (mode == 0) {
            if (1 == position)
                return 4;
            if (position == 0)
                return 3;
            return 4;
        } else {
            return 4;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Picks the binding by holder class rather than by view type.
        if (holder instanceof MusicEditViewHolder) {
            // nothing to bind
        } else if (holder instanceof MusicCateViewHolder) {
            // config style of cate list
            MusicCateViewHolder cateViewHolder = (MusicCateViewHolder) holder;
            if (cateViewHolder != null && cateAdapter != null) {
                // Sizes the category row to the height the category adapter computes for its grid.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, cateAdapter.computeHeight());
                cateViewHolder.rootView.setLayoutParams(layoutParams);
            }
        } else if (holder instanceof MusicAdViewHolder) {
            // Keeps this holder so refreshAd, stopAllPlaying and togglePlay can reach the slide
            // show; binding a header again replaces it.
            adViewHolder = (MusicAdViewHolder) holder;
            if (topItems != null) {
                // Hands the topItems list itself to the slide show on every header bind.
                adViewHolder.setItems(topItems);
            }
            if (!adHidden) {
                adViewHolder.downloadButton.setVisibility(View.GONE);
            } else {
                adViewHolder.downloadButton.setVisibility(View.GONE);
            }
        } else if (holder instanceof MusicItemViewHolder) {
            MusicItemViewHolder musicItemViewHolder = (MusicItemViewHolder) holder;
            // Converts the adapter position back to a list index; with headerCount 1, row 4 reads
            // index 3.
            int index = position - headerCount;
            ToffeeMusicItemBean itemBean = null;
            ArrayList<ToffeeMusicItemBean> beans = items;
            if (titleTabChangeListener != null && titleTabChangeListener.getTabIndex() == 1) {
                beans = secondaryItems;
            }
            // A position outside the shown list leaves the holder with whatever it showed before.
            if (index >= 0 && index < beans.size()) {
                itemBean = beans.get(index);
            }
            if (itemBean == null)
                return;
            final ToffeeMusicItemBean bean = itemBean;
            // Title color marks the playing row; the other rows are drawn in opaque white.
            int descColor = bean.isPlaying ? 0xffff4081 : 0xffffffff;
            musicItemViewHolder.titleView.setText(bean.title);
            musicItemViewHolder.titleView.setTextColor(descColor);
            /// check if need set moving style
            if (bean.isPlaying) {
                musicItemViewHolder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // A repeat limit of -1 keeps the playing title scrolling without end; other rows
                // fall back to end ellipsis.
                musicItemViewHolder.titleView.setMarqueeRepeatLimit(-1);
            } else {
                musicItemViewHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                musicItemViewHolder.titleView.setMarqueeRepeatLimit(1);
            }
            musicItemViewHolder.authorView.setText(formatAuthor(bean.author));
            musicItemViewHolder.durationView.setText(formatDuration(bean.duration));

            // Status icon states: a spinning downloading icon while playing and downloading, a
            // playing icon once the download is done, and a play icon when idle.
            if (bean.isPlaying) {
                if (bean.isDownloading) {
                    musicItemViewHolder.statusIcon.setImageResource(R.drawable.music_item_downloading);
                    // The shared animation instance is started here and is cleared whenever this
                    // row is bound in another state.
                    musicItemViewHolder.statusIcon.startAnimation(animation);
                } else {
                    musicItemViewHolder.statusIcon.clearAnimation();
                    musicItemViewHolder.statusIcon.setImageResource(R.drawable.music_item_playing);
                }
            } else {
                musicItemViewHolder.statusIcon.clearAnimation();
                musicItemViewHolder.statusIcon.setImageResource(R.drawable.music_item_play);
            }
            musicItemViewHolder.indicatorView.setVisibility(bean.isPlaying ? View.VISIBLE : View.GONE);

            // Captures the index from bind time; rebinding the row replaces this listener, so the
            // index stays current with the data.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlay(index);
                }
            };
            musicItemViewHolder.rootView.setOnClickListener(clickListener);
            // The indicator reports the bean to onItemClick and does not toggle playback.
            musicItemViewHolder.indicatorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (musicItemListener != null)
                        musicItemListener.onItemClick(bean);
                }
            });

            // Cover is loaded through Fresco into the row's drawee view with the "toffee" tag.
            FrescoImageLoader.getInstance().loadImage(musicItemViewHolder.coverImage, bean.img, "toffee");
        }
    }

    /**
     * Header row holding a slide show of topItems plus title, author and duration labels for the
     * page shown.
     */
    private class MusicAdViewHolder extends RecyclerView.ViewHolder {
        private ToffeeMusicSlideShow slideShow;
        private ImageView downloadButton;
        private ImageView moreButton;
        private ImageView nextButton;
        private TextView titleView;
        private TextView authorView;
        private TextView durationView;

        /**
         * Index into topItems of the slide show's current page, kept in sync by onPageChanged.
         */
        public int position = 0;

        public MusicAdViewHolder(View itemView) {
            super(itemView);
            slideShow = itemView.findViewById(R.id.music_slide_show);
            slideShow.setPageChangedListener(new ToffeeMusicSlideShow.OnPageChangedListener() {
                @Override
                public void onPageScrolled(int position, float offset, int pixels) {

                }

                @Override
                public void onPageChanged(int page) {
                    // Stores the page before refresh(true), which reads it to choose which top
                    // item to select and play.
                    position = page;
                    if (adPageChangeListener != null) {
                        adPageChangeListener.onPageSelected(page);
                        // Playing on page change only happens when an AdPageChangeListener is set.
                        refresh(true);
                    }
                }
            });
            slideShow.setMusicChangeListener(new ToffeeMusicSlideShow.OnMusicChangeListener() {
                @Override
                public void onPlayStateChanged(int position, boolean paused) {
                    // Pause and resume go straight to the manager without changing any bean's
                    // flags.
                    if (paused)
                        ToffeeMusicControlManager.getInstance().pause();
                    else
                        ToffeeMusicControlManager.getInstance().resume();
                }

                @Override
                public void onItemClicked(int position) {
                    if (musicItemListener != null && topItems != null) {
                        // Uses the slide show's own position argument, not this holder's page
                        // field.
                        ToffeeMusicItemBean bean = topItems.get(position);
                        musicItemListener.onItemClick(bean);
                    }
                }
            });
            downloadButton = itemView.findViewById(R.id.music_download);
            // One listener serves the download, more and next buttons and tells them apart by view
            // id.
            downloadButton.setOnClickListener(clickListener);
            moreButton = itemView.findViewById(R.id.music_more);
            moreButton.setOnClickListener(clickListener);
            nextButton = itemView.findViewById(R.id.music_next);
            nextButton.setOnClickListener(clickListener);

            titleView = itemView.findViewById(R.id.music_ad_title);
            authorView = itemView.findViewById(R.id.music_ad_author);
            durationView = itemView.findViewById(R.id.music_duration);

            // Called from the constructor, where topItems may still be empty; the labels are then
            // filled by refresh.
            bindCurrent();
        }

        private void setItems(ArrayList<ToffeeMusicItemBean> items) {
            slideShow.setMusicItems(items);
        }

        /**
         * Shows the raw author text here, not formatAuthor; the catch also covers a page index
         * outside topItems.
         */
        private void bindCurrent() {
            if (topItems.size() <= 0)
                return;
            try {
                ToffeeMusicItemBean bean = topItems.get(position);
                /// update labels according current music bean
                String title = bean.title;
                String author = bean.author;
                String duration = bean.duration;
                titleView.setText(title);
                authorView.setText(author);
                durationView.setText(ToffeeMusicSelectAdapter.this.formatDuration(duration));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * With play true, the current page's top item is selected and started before the labels
         * are rebound.
         */
        public void refresh(boolean play) {
            if (topItems.size() <= 0)
                return;
            if (play)
                selectTopItem(position);
            bindCurrent();
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The lookup runs first, so a page outside topItems throws, is caught below,
                    // and skips the button handling.
                    String musicid = topItems.get(position).musicid;
                    if (v.getId() == R.id.music_download) {
                        try {
                            // Shows the network toast and stops when the device is offline.
                            if (!NetworkUtils.isNetworkConnected(AppEnvLite.getContext())) {
                                ToastUtils.showToastRes(context, R.string.network_unavailable);
                                return;
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else if (v.getId() == R.id.music_more) {
                        // The more button opens categories through OnMusicCateClickListener, if
                        // one is set.
                        if (musicCateClickListener != null)
                            musicCateClickListener.onClick();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Search row whose input uses the search IME action, which editorActionListener turns into
     * onSearch.
     */
    private class MusicEditViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public EditText searchInput;

        public MusicEditViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            searchInput = rootView.findViewById(R.id.music_search_input);
            searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        }
    }

    private class MusicCateViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public RecyclerView recyclerView;

        public MusicCateViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            recyclerView = itemView.findViewById(R.id.music_cate_list);
        }
    }

    /**
     * Music row; statusIcon shows the download or play state and indicatorView appears only on the
     * playing row.
     */
    private class MusicItemViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public SimpleDraweeView coverImage;
        public TextView titleView;
        public TextView authorView;
        public TextView durationView;
        /// down loading or playing
        public ImageView statusIcon;
        /// shown while the item is playing
        public TextView indicatorView;

        public MusicItemViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            RelativeLayout rootLayout = rootView.findViewById(R.id.music_item_root);
            LinearLayout statusLayout = rootView.findViewById(R.id.music_item_status);
            coverImage = rootView.findViewById(R.id.music_cover);
            titleView = rootView.findViewById(R.id.music_title);
            authorView = rootView.findViewById(R.id.music_author);
            durationView = rootView.findViewById(R.id.music_duration);
            statusIcon = rootView.findViewById(R.id.music_status_icon);
            indicatorView = rootView.findViewById(R.id.music_use);
        }
    }

    /**
     * onItemClick is raised by the row indicator and by header slide show taps; requestDownload
     * gets the bean and a state listener to report back on.
     */
    public interface MusicItemListener {
        void onItemClick(ToffeeMusicItemBean bean);
        void requestDownload(ToffeeMusicItemBean bean, MusicItemStateListener listener);
    }

    /**
     * onStarted starts playback only if the bean is still marked playing; onStopped clears both
     * flags.
     */
    public interface MusicItemStateListener {
        void onStarted(ToffeeMusicItemBean bean);
        void onStopped(ToffeeMusicItemBean bean);
    }

    public interface MusicEditListener {
        void onSearch(String keyword);
    }

    public interface AdPageChangeListener {
        void onPageSelected(int position);
    }

    /**
     * Queried on every count, bind, stop and toggle, so changing the tab needs a rebind to keep
     * rows and data matched.
     */
    public interface TitleTabChangeListener {
        int getTabIndex();
    }

    /**
     * Raised by the header's more button.
     */
    public interface OnMusicCateClickListener {
        void onClick();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //根据viewType的不同，绑定不同的view
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.toffee_music_search_item, parent, false);
            MusicEditViewHolder musicEditViewHolder = new MusicEditViewHolder(view);
            musicEditViewHolder.searchInput.setOnEditorActionListener(editorActionListener);
            return musicEditViewHolder;
        } else if (viewType == 1) {
            /// cate bar
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.toffee_music_cate_item, parent, false);
            MusicCateViewHolder musicCateViewHolder = new MusicCateViewHolder(view);
            // Category list is a vertical grid of five columns backed by the shared category
            // adapter.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 5, RecyclerView.VERTICAL, false);
            musicCateViewHolder.recyclerView.setLayoutManager(layoutManager);
            musicCateViewHolder.recyclerView.setAdapter(cateAdapter);
            return musicCateViewHolder;
        } else if (viewType == 3) {
            /// header ad view here
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.toffee_music_ad_item, parent, false);
            MusicAdViewHolder adViewHolder = new MusicAdViewHolder(view);
            return adViewHolder;
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.toffee_music_list_item, parent, false);
            return new MusicItemViewHolder(view);
        }
        // Any view type outside 0, 1, 3 and 4 yields no holder.
        return null;
    }

    /**
     * Mode 0 keeps one header row and modes 1 and 2 have none; any other value leaves headerCount
     * at its default of 1.
     */
    private void setMode(int mode) {
        this.mode = mode;
        if (mode == 0) {
            this.headerCount = 1;
        } else if (mode == 1) {
            this.headerCount = 0;
        } else if (mode == 2) {
            this.headerCount = 0;
        }
    }

    private void selectTopItem(int index) {
        int old = selectedTopIndex;
        selectedTopIndex = index;
        // Pauses current playback and clears the list rows' flags before the top item starts, so a
        // list row and a header item are not both shown as playing.
        ToffeeMusicControlManager.getInstance().pause();
        stopAllPlaying();
        // The index must be inside topItems; refresh only checks that the list is not empty.
        ToffeeMusicItemBean bean = topItems.get(index);
        playTopItem(bean, old, index);
    }

    /**
     * Cached music plays at once and becomes the manager's current music. Uncached music needs the
     * network: offline shows a toast and returns with the flags unchanged, otherwise the bean is
     * marked downloading and handed to requestDownload. The callbacks here change flags but do not
     * redraw anything.
     */
    private void playTopItem(ToffeeMusicItemBean bean, int old, int now) {
        MusicItemStateListener listener = new MusicItemStateListener() {
            @Override
            public void onStarted(ToffeeMusicItemBean bean) {
                if (bean.isPlaying) {
                    bean.isDownloading = false;
                    bean.isPlaying = true;
                    ToffeeMusicControlManager.getInstance().play(bean.musicid, bean.playurl);
                }
            }

            @Override
            public void onStopped(ToffeeMusicItemBean bean) {
                bean.isDownloading = false;
                bean.isPlaying = false;
            }
        };
        // Read before the download is requested, so the isPlaying flip below follows the state at
        // call time.
        boolean play = canPlay(bean.musicid);
        if (ToffeeMusicControlManager.getInstance().isMusicCached(bean.musicid)) {
            /// dont need download again
            bean.isDownloading = false;
            ToffeeMusicControlManager.getInstance().play(bean.musicid, bean.playurl);
            ToffeeMusicControlManager.getInstance().setCurrentMusic(bean);
        } else {
            if (!NetworkUtils.isNetworkConnected(context)) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.network_unavailable));
                return;
            }
            bean.isDownloading = true;
            if (musicItemListener != null) {
                /// request download
                musicItemListener.requestDownload(bean, listener);
            }
        }
        if (play) {
            // Flips rather than sets the flag: a cached, idle bean goes from false to true.
            bean.isPlaying = !bean.isPlaying;
        }
    }

    /**
     * Same flow as playTopItem for list rows, with playback gated by autoPlay and with callbacks
     * that redraw the old and new rows.
     */
    private void playItem(ToffeeMusicItemBean bean, int old, int now) {
        // refresh the display of items
        MusicItemStateListener listener = new MusicItemStateListener() {
            @Override
            public void onStarted(ToffeeMusicItemBean bean) {
                // Start requests are ignored unless the bean is still marked playing, so a row
                // stopped while downloading stays stopped.
                if (bean.isPlaying) {
                    bean.isDownloading = false;
                    bean.isPlaying = true;
                    if (autoPlay)
                        ToffeeMusicControlManager.getInstance().play(bean.musicid, bean.playurl);
                    // Redraws are handed to ThreadHelper.runOnUiThread because the download
                    // callbacks may come from another thread.
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When the selection moved, both rows are redrawn; for example old 2
                            // and now 5 with headerCount 1 redraws rows 3 and 6. A negative index
                            // is skipped.
                            if (old != now) {
                                if (old >= 0)
                                    notifyItemChanged(toAdapterPosition(old));
                                if (now >= 0)
                                    notifyItemChanged(toAdapterPosition(now));
                            } else {
                                if (now >= 0)
                                    notifyItemChanged(toAdapterPosition(now));
                            }
                        }
                    });
                }
            }

            @Override
            public void onStopped(ToffeeMusicItemBean bean) {
                // Stopping clears both flags whatever the bean's state was, then redraws the same
                // rows as onStarted.
                bean.isDownloading = false;
                bean.isPlaying = false;
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (old != now) {
                            if (old >= 0)
                                notifyItemChanged(toAdapterPosition(old));
                            if (now >= 0)
                                notifyItemChanged(toAdapterPosition(now));
                        } else {
                            if (now >= 0)
                                notifyItemChanged(toAdapterPosition(now));
                        }
                    }
                });
            }
        };
        // Checked before the cache branch runs, so the flip at the end uses the same
        // online-or-cached answer.
        boolean play = canPlay(bean.musicid);
        if (ToffeeMusicControlManager.getInstance().isMusicCached(bean.musicid)) {
            /// dont need download again
            bean.isDownloading = false;
            if (autoPlay)
                ToffeeMusicControlManager.getInstance().play(bean.musicid, bean.playurl);
            ToffeeMusicControlManager.getInstance().setCurrentMusic(bean);
        } else {
            // Offline and uncached, the method returns before the flip, so isPlaying keeps its old
            // value and the row keeps showing play.
            if (!NetworkUtils.isNetworkConnected(context)) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.network_unavailable));
                return;
            }
            bean.isDownloading = true;
            if (musicItemListener != null) {
                /// request download
                musicItemListener.requestDownload(bean, listener);
            }
        }
        if (play) {
            // This flip runs after requestDownload returns; onStarted plays only when isPlaying is
            // true, so a callback made inside requestDownload sees the value from before the flip.
            bean.isPlaying = !bean.isPlaying;
        }
    }

    /**
     * Rewinds the header slide show first, then either switches playback to another row or toggles
     * the same row.
     */
    private void togglePlay(int index) {
        if (adViewHolder != null && adViewHolder.slideShow != null) {
            adViewHolder.slideShow.reset();
        }
        int old = selectedIndex;
        selectedIndex = index;
        ArrayList<ToffeeMusicItemBean> bl = items;
        if (titleTabChangeListener != null && titleTabChangeListener.getTabIndex() == 1)
            bl = secondaryItems;
        ToffeeMusicItemBean bean = null;
        if (selectedIndex >= 0 && selectedIndex < bl.size())
            bean = bl.get(selectedIndex);
        ToffeeMusicItemBean oldBean = null;
        if (old >= 0 && old < bl.size())
            oldBean = bl.get(old);
        // Switching rows clears the old bean's flags and pauses the manager before the new bean is
        // played.
        if (old != selectedIndex) {
            /// playing other
            if (oldBean != null) {
                oldBean.isPlaying = false;
                oldBean.isDownloading = false;
                ToffeeMusicControlManager.getInstance().pause();
            }
            if (bean != null)
                playItem(bean, old, selectedIndex);
            // On the first tap old is -1, which toAdapterPosition maps to row 0, so row 0 is
            // redrawn as well.
            notifyItemChanged(toAdapterPosition(old));
            notifyItemChanged(toAdapterPosition(selectedIndex));
        } else {
            /// play or pause
            if (bean != null) {
                // On the same row a playing bean is paused and cleared at once; an idle one goes
                // back through playItem, which uses the cache or a download.
                if (bean.isPlaying) {
                    bean.isPlaying = false;
                    bean.isDownloading = false;
                    ToffeeMusicControlManager.getInstance().pause();
                } else {
                    playItem(bean, old, selectedIndex);
                }
            }
            // Only the tapped row needs redrawing here, because no other row changed state.
            notifyItemChanged(toAdapterPosition(selectedIndex));
        }
    }
}
