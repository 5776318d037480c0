/*
 * Presents music for the user to pick: a category list, a paged hot list whose top entries also
 * drive a cover carousel, and a search bar, all rendered by one adapter. The first onCreateView
 * inflates the layout and runs initialize, which reads the launch intent, builds the listeners,
 * wires them into the views and adapter, and requests categories and hot songs. Cached results are
 * shown first and server results replace them, while scrolling to the end appends further hot
 * pages. Tapping a song downloads it and returns its local path through finishWithMusic, and
 * searches and category picks open other activities. Lifecycle callbacks pause and resume the
 * adapter's playback and cancel pending requests.
 */
package com.dalvalor.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.base.WeakHandler;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LogUtils;
import com.dalvalor.R;
import com.dalvalor.activity.ToffeeCameraMusicCateActivity;
import com.dalvalor.activity.ToffeeCameraMusicSearchActivity;
import com.dalvalor.asyctask.ToffeeNoParamAsyncTask;
import com.dalvalor.audio.adapter.ToffeeMusicCateAdapter;
import com.dalvalor.audio.adapter.ToffeeMusicSelectAdapter;
import com.dalvalor.info.ToffeeMusicCateListBean;
import com.dalvalor.info.ToffeeMusicItemBean;
import com.dalvalor.info.ToffeeMusicItemListBean;
import com.dalvalor.manager.ToffeeFixErrorLinearLayoutmanager;
import com.dalvalor.manager.ToffeeMusicControlManager;

public class ToffeeSelectMusicFragment extends ToffeeCameraBaseMusicFragment implements View.OnClickListener, WeakHandler.IHandler {

    private TextView cancelText;
    private LinearLayout defaultLayout;
    private LinearLayout searchLayout;
    /**
     * Receives the delayed message 1 posted after a keyboard search so that handleMessage can
     * reset the search bar once the search screen has been started.
     */
    private WeakHandler handler = new WeakHandler(this);

    private RecyclerView recyclerView;
    private TextView localVideoButton;
    private ToffeeMusicSelectAdapter adapter;
    private ImageView searchIcon;
    private EditText searchEdit;

    private ToffeeMusicCateAdapter.MusicCateListener cateListener;
    private ToffeeMusicSelectAdapter.MusicEditListener editListener;
    private ToffeeMusicSelectAdapter.MusicItemListener itemListener;
    private RecyclerView.OnScrollListener scrollListener;
    private TextView.OnEditorActionListener editorActionListener;
    private ToffeeMusicSelectAdapter.TitleTabChangeListener tabChangeListener;
    private ToffeeMusicSelectAdapter.OnMusicCateClickListener cateClickListener;

    /**
     * Holds the latest hot-list request, either the first page or a load-more page, so it can be
     * replaced or cancelled; cateTask does the same for the category request.
     */
    private ToffeeNoParamAsyncTask hotTask;
    private ToffeeNoParamAsyncTask cateTask;

    /**
     * Last hot list applied to the adapter; loadCoverImage reads its top entries by carousel
     * index, and onResume refreshes only when it has at least one.
     */
    private ToffeeMusicItemListBean hotList;
    /**
     * Only tab 0 pages in loadMoreMusic, and the adapter reads this value through
     * tabChangeListener.
     */
    private int currentTab = 0;

    private boolean viewCreated;

    /**
     * Index of the carousel page now shown; async cover loads compare against it so a late bitmap
     * never lands on a newer page.
     */
    int currentPage = 0;

    SimpleDraweeView coverImage2;
    /**
     * Set while a load-more request is in flight so repeated idle-at-bottom scroll events do not
     * start overlapping page requests.
     */
    private boolean loadingMore = false;

    private InputMethodManager inputMethodManager;

    /**
     * When set, the next onResume either updates pendingBean's collected state or, with no bean,
     * reloads all data, then clears the flag.
     */
    boolean pendingPlay;
    private ToffeeMusicItemBean pendingBean;
    /**
     * currentPage is stored before loadCoverImage runs, because that method's callbacks drop any
     * result whose page no longer matches currentPage.
     */
    private ToffeeMusicSelectAdapter.AdPageChangeListener pageChangeListener
            = new ToffeeMusicSelectAdapter.AdPageChangeListener() {
        @Override
        public void onPageSelected(int pos) {
            try {
                currentPage = pos;
                loadCoverImage(pos);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };
    private ImageView backButton;
    /**
     * Read only in initViews, so enableBackButton must be called before the first onCreateView to
     * have an effect.
     */
    private boolean showBackButton = false;

    /**
     * The null checks skip the call before initViews has found the edit field or after detachment;
     * inputMethodManager is set at the end of initialize.
     */
    private void hideKeyboard() {
        if (searchEdit != null && getActivity() != null) {
            searchEdit.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private Intent getActivityIntent() {
        return getActivity().getIntent();
    }

    /**
     * Order matters: the intent is read first because initViews checks startFromLocalVideoExtra,
     * and listeners are built before initViews because it passes those fields to the adapter,
     * which would otherwise receive nulls.
     */
    private void initialize() {
        handleIntent2(getActivityIntent());
        initListeners();
        initViews();
        initEmpty();
        requestMusicData();

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Redraws the adapter's items and reloads the cover of the current carousel page; any
     * exception is logged rather than thrown.
     */
    private void refreshHotAdapter() {
        try {
            adapter.refreshItems();
            loadCoverImage(currentPage);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initListeners() {

        // Pages are requested only when scrolling stops and the list cannot move further down, not
        // on every scroll delta.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // reached the bottom of the list: load the next page
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!recyclerView.canScrollVertically(1)) {
                        loadMoreMusic();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        };
        // Expand and collapse ask the adapter for category selection states 2 and 1; a category
        // tap with an empty id is ignored.
        cateListener = new ToffeeMusicCateAdapter.MusicCateListener() {
            @Override
            public void onMoreClick() {
                adapter.setCateSelected(2);
            }

            @Override
            public void onCollapseClick() {
                adapter.setCateSelected(1);
            }

            @Override
            public void onCateClick(String id, String name) {
                if (!TextUtils.isEmpty(id)) {
                    hideKeyboard();
                    ToffeeCameraMusicCateActivity.start(getActivity(), id, name);
                }
            }
        };
        // Blank search keys from the adapter's own search field are ignored, so no empty search
        // screen is opened from here.
        editListener = new ToffeeMusicSelectAdapter.MusicEditListener() {
            @Override
            public void onSearch(String key) {
                if (!TextUtils.isEmpty(key)) {
                    hideKeyboard();
                    ToffeeCameraMusicSearchActivity.start(getActivity(), key);
                }
            }
        };
        itemListener = new ToffeeMusicSelectAdapter.MusicItemListener() {

            // Download first through downloadMusic; the pick is returned only if a file really
            // exists at the path the control manager gives for the music id, otherwise nothing
            // happens, and a failed download is ignored.
            @Override
            public void onItemClick(final ToffeeMusicItemBean bean) {
                downloadMusic(bean, new OnDownloadListener() {
                    @Override
                    public void onSuccess(ToffeeMusicItemBean bean) {
                        if (bean != null) {
                            String localPath = ToffeeMusicControlManager.getInstance().getMusicPath(bean.musicid);
                            if (FileUtilsLite.fileExists(localPath)) {
                                hideKeyboard();
                                finishWithMusic(localPath, bean.img, bean.musicid);
                            }
                        }
                    }

                    @Override
                    public void onFailed(ToffeeMusicItemBean bean) {

                    }
                });
            }

            // Passes false to selectMusic and reports start or stop back to the adapter's item
            // state listener so the row can update; a null bean or listener skips the
            // notification.
            @Override
            public void requestDownload(ToffeeMusicItemBean bean, final ToffeeMusicSelectAdapter.MusicItemStateListener listener) {
                selectMusic(bean, false, new OnDownloadListener() {
                    @Override
                    public void onSuccess(ToffeeMusicItemBean bean) {
                        if (bean != null) {
                            hideKeyboard();
                            if (listener != null) {
                                listener.onStarted(bean);
                            }
                        }
                    }

                    @Override
                    public void onFailed(ToffeeMusicItemBean bean) {
                        if (bean != null) {
                            if (listener != null) {
                                listener.onStopped(bean);
                            }
                        }
                    }
                });
            }
        };
        // Accepts the IME send or search action or a raw Enter key; the text is trimmed, so "
        // rock " searches "rock", while blank input still returns true and consumes the action
        // without opening anything.
        editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    String keyWord = String.valueOf(v.getText());
                    keyWord = keyWord.trim();
                    if (!TextUtils.isEmpty(keyWord)) {
                        ToffeeCameraMusicSearchActivity.start(getActivity(), keyWord);
                        // The search bar is reset 100 ms later through handleMessage rather than
                        // at once.
                        handler.sendEmptyMessageDelayed(1, 100);
                        hideKeyboard();
                    }

                    return true;
                }
                return false;
            }
        };
        tabChangeListener = new ToffeeMusicSelectAdapter.TitleTabChangeListener() {
            @Override
            public int getTabIndex() {
                return currentTab;
            }
        };
        // Opens the search activity with request code 1000 through the host activity, so the
        // result goes to the activity rather than to this fragment.
        cateClickListener = new ToffeeMusicSelectAdapter.OnMusicCateClickListener() {
            @Override
            public void onClick() {
                try {
                    Intent intent;
                    if (getActivity() == null || getActivity().getIntent() == null) {
                        intent = new Intent(getActivity(), ToffeeCameraMusicSearchActivity.class);
                    } else {
                        // reuse the caller's intent so its extras are passed on
                        intent = getActivity().getIntent();
                        intent.setClass(getActivity(), ToffeeCameraMusicSearchActivity.class);
                    }

                    getActivity().startActivityForResult(intent, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Only tab 0 pages; the request starts at adapter.getStart(). With start 40 and total 40
     * nothing is fetched and the flag is cleared straight away.
     */
    private void loadMoreMusic() {

        if (currentTab == 0) {
            if (loadingMore) {
                return;
            }
            loadingMore = true;
            int start = adapter.getStart();
            int total = adapter.getTotal();
            if (start >= total) {
                loadingMore = false;
                return;
            }
            // Any earlier hot request, including the initial load, is cancelled without
            // interrupting it before a new one replaces it in hotTask.
            if (hotTask != null) {
                hotTask.cancel(false);
            }

            hotTask = ToffeeMusicControlManager.getInstance().asyncGetHotList(new ToffeeMusicControlManager.GetMusicItemListCallBack() {
                @Override
                public void onCached(ToffeeMusicItemListBean result) {
                    // A cached page is appended immediately and the server result for the same
                    // offset again in onSuccess; appendItems drops a page whose start it has seen.
                    adapter.appendItems(result);
                }

                @Override
                public void onSuccess(ToffeeMusicItemListBean result, boolean isFromServer) {
                    // loadingMore is cleared only on success or failure, not on the cached
                    // callback, so a cached page alone does not permit another request.
                    adapter.appendItems(result);
                    loadingMore = false;
                }

                @Override
                public void failed() {
                    loadingMore = false;
                }
            }, start);
        }
    }

    /**
     * Runs the base class intent handling, then keeps the start-from extra, which initViews
     * compares against the local-video value.
     */
    private void handleIntent2(Intent intent) {
        handleIntent(intent);
        if (intent != null) {
            startFromLocalVideoExtra = intent.getStringExtra("INTENT_PARAM_START_FROM");
        }

    }

    /**
     * Uses inputMethodManager, so it must run after initialize has finished.
     */
    private void focusSearchInput() {
        if (searchEdit != null) {
            searchEdit.requestFocus();
            inputMethodManager.showSoftInput(searchEdit, 0);

        }
    }

    /**
     * Takes the cover URL of entry page in hotList's top list; a null list or an out-of-range page
     * throws and is caught, so no cover is loaded.
     */
    private void loadCoverImage(final int page) {
        try {
            ToffeeMusicItemListBean.ListBean bean = hotList.getTopList().get(page);
            String coverUrl = bean.getImg();
            if (TextUtils.isEmpty(coverUrl)) {
                return;
            }

            // The trailing "toffee" argument is passed straight to the loader.
            FrescoImageLoader.getInstance().loadBitmap(coverUrl, getActivity(), new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(@Nullable final Bitmap bitmap) {
                    // ignore results for a page that is no longer shown
                    if (currentPage != page || bitmap == null) {
                        return;
                    }
                    // The copy is needed because the bitmap handed to a Fresco
                    // BaseBitmapDataSubscriber is released after onNewResultImpl returns, while
                    // this one is used later on the UI thread.
                    final Bitmap coverBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread because the page can change between
                            // the loader callback and this runnable.
                            if (currentPage != page) {
                                return;
                            }
                            if (coverImage2 != null) {
                                coverImage2.setImageDrawable(new BitmapDrawable(coverBitmap));

                            }
                        }
                    });
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                }
            }, "toffee");

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 0: hide the state panel, 1: load failed (tap to retry), 2: no data
    private void updateLoadState(int state) {
        // The icon is hidden and its animation cleared in every state, ending the spinner started
        // by a retry click.
        iconImage.setVisibility(View.GONE);
        iconImage.clearAnimation();
        switch (state) {
            case 0:
                panelLayout.setVisibility(View.GONE);
                titleText.setOnClickListener(null);
                break;
            case 1:
                panelLayout.setVisibility(View.VISIBLE);
                titleText.setText(R.string.music_load_failed);
                titleText.setOnClickListener(this);
                break;
            case 2:
                panelLayout.setVisibility(View.VISIBLE);
                titleText.setText(R.string.music_list_empty);
                titleText.setOnClickListener(null);
                break;
            default:
        }
    }

    /**
     * Categories and hot songs are requested together; cached category data is shown at once, and
     * a success replaces it only when it came from the server.
     */
    private void requestMusicData() {
        LogUtils.d("dev_user", "start updateData");
        cateTask = ToffeeMusicControlManager.getInstance().asyncGetCateList(new ToffeeMusicControlManager.GetMusicCateListCallBack() {
            @Override
            public void onCached(ToffeeMusicCateListBean result) {
                LogUtils.d("dev_user", "asyncGetCateList cached");
                adapter.setCateList(result);
            }

            @Override
            public void onSuccess(ToffeeMusicCateListBean result, boolean isFromServer) {
                LogUtils.d("dev_user", "asyncGetCateList success");


                if (isFromServer) {
                    adapter.setCateList(result);
                }
            }

            @Override
            public void failed() {
                LogUtils.d("dev_user", "asyncGetCateList failed");

            }
        });
        // The hot list always starts at offset 0 here and replaces the adapter items, unlike
        // loadMoreMusic, which appends.
        hotTask = ToffeeMusicControlManager.getInstance().asyncGetHotList(new ToffeeMusicControlManager.GetMusicItemListCallBack() {
            @Override
            public void onCached(ToffeeMusicItemListBean result) {
                LogUtils.d("dev_user", "asyncGetHotList cached");
                hotList = result;
                adapter.setItems(result);
                refreshHotAdapter();
            }

            @Override
            public void onSuccess(ToffeeMusicItemListBean result, boolean isFromServer) {
                LogUtils.d("dev_user", "asyncGetHotList success");

                if (isFromServer) {
                    hotList = result;
                    adapter.setItems(result);
                    refreshHotAdapter();
                }
                // The panel choice depends on adapter.hasMore, not on the result: false gives the
                // empty-list panel after a success and the retry panel after a failure.
                if (!adapter.hasMore()) {
                    updateLoadState(2);
                } else {
                    updateLoadState(0);
                }
                setDownloadingState(false);
            }

            @Override
            public void failed() {
                LogUtils.d("dev_user", "asyncGetHotList failed");
                if (!adapter.hasMore()) {
                    updateLoadState(1);
                } else {
                    updateLoadState(0);
                }
                setDownloadingState(false);
            }
        }, 0);
    }

    /**
     * Sets the flag that initViews reads when it decides whether to show the back button.
     */
    public void enableBackButton() {
        showBackButton = true;
    }

    // restores the default search bar after a search was started
    @Override
    public void handleMessage(Message msg) {
        // Only what 1 is handled; it shows the default bar, hides the search bar and clears the
        // typed text.
        if (msg.what == 1) {
            defaultLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            searchEdit.setText("");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        backButton = (ImageView) findView(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        if (showBackButton) {
            backButton.setVisibility(View.VISIBLE);
        }
        recyclerView = (RecyclerView) findView(R.id.music_recycler_view);
        searchIcon = (ImageView) findView(R.id.search_icon);
        searchIcon.setOnClickListener(this);
        localVideoButton = (TextView) findView(R.id.local_video_button);
        localVideoButton.setOnClickListener(this);
        searchEdit = (EditText) findView(R.id.search_edit);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(editorActionListener);

        cancelText = (TextView) findView(R.id.cancel_text);
        cancelText.setOnClickListener(this);
        defaultLayout = (LinearLayout) findView(R.id.default_layout);
        defaultLayout.setOnClickListener(this);
        // Both the default bar and the search bar start hidden; clicking the default layout later
        // swaps it for the search layout and focuses the input.
        defaultLayout.setVisibility(View.GONE);
        findView(R.id.search_entry).setOnClickListener(this);
        searchLayout = (LinearLayout) findView(R.id.search_layout);
        searchLayout.setVisibility(View.GONE);
        searchEdit.setOnClickListener(this);

        ToffeeFixErrorLinearLayoutmanager linearLayoutManager = new ToffeeFixErrorLinearLayoutmanager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is created only here, so adapter-dependent callbacks such as onPause and
        // setUserVisibleHint rely on initViews having run.
        adapter = new ToffeeMusicSelectAdapter(getActivity(), 0);
        adapter.setMusicItemListener(itemListener);
        adapter.setMusicCateListener(cateListener);
        adapter.setMusicEditListener(editListener);
        adapter.setTitleTabChangeListener(tabChangeListener);
        adapter.setMusicCateClickListener(cateClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        // Launched from local video, the screen shows the local video button and asks the adapter
        // to hide its ad; otherwise the button stays hidden.
        if (startFromLocalVideoExtra != null && startFromLocalVideoExtra.equals("INTENT_VALUE_START_FROM_LOCALVIDEO")) {
            localVideoButton.setVisibility(View.VISIBLE);
            adapter.hideAd();
        } else {
            localVideoButton.setVisibility(View.GONE);
        }

        adapter.setAdPageChangeListener(pageChangeListener);
    }

    /**
     * All clicks registered with this fragment are routed by view id; the k3 id branch shows
     * iconImage, starts outAnimation and requests all data again.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.k3) {
            iconImage.setVisibility(View.VISIBLE);
            iconImage.startAnimation(outAnimation);
            requestMusicData();
        } else if (v.getId() == R.id.search_icon) {
            // the search icon has no action
        } else if (v.getId() == R.id.local_video_button) {
            // The local video button leaves through cancelAndFinish without choosing music.
            cancelAndFinish();
        } else if (v.getId() == R.id.cancel_text) {
            hideKeyboard();
            defaultLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.default_layout) {
            defaultLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            focusSearchInput();
        } else if (v.getId() == R.id.search_edit) {
            focusSearchInput();
        } else if (v.getId() == R.id.search_entry) {
            ToffeeCameraMusicSearchActivity.start(getActivity(), "");
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // the root view is kept and reused; detach it from its old parent first
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_select_music, container, false);
            initialize();
        } else {
            // The cached root view may still belong to the old container, and adding a view that
            // already has a parent throws, so it is removed first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Set on every call, so setUserVisibleHint touches the adapter only after a view exists.
        viewCreated = true;
        return rootView;
    }

    private void initEmpty() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d("dev_user", "onDestroy");
        // cancel(false) only marks the task cancelled without interrupting it; the log shows the
        // state before cancelling.
        if (cateTask != null) {
            LogUtils.d("dev_user", "getCateTask.cancel =" + cateTask.isCancelled());
            cateTask.cancel(false);
        }
        if (hotTask != null) {
            LogUtils.d("dev_user", "GetHotTask.cancel =" + hotTask.isCancelled());
            hotTask.cancel(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The keyboard is hidden here because the view may be destroyed while the fragment itself
        // is kept.
        hideKeyboard();
    }

    @Override
    public void onPause() {
        // Playback is stopped before super.onPause so no audio keeps playing after the fragment
        // leaves the screen.
        adapter.stopAllPlaying();
        adapter.pauseAutoPlay();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingPlay) {
            if (pendingBean != null) {
                adapter.updateCollected(pendingBean);
            } else {
                requestMusicData();
            }
            pendingPlay = false;
        }
        adapter.resumeAutoPlay();
        // The hot adapter and cover are refreshed only when a non-empty top list has already been
        // loaded.
        if (hotList != null && hotList.getTopList() != null && hotList.getTopList().size() > 0) {
            refreshHotAdapter();
        }
    }

    /**
     * This hint can arrive before onCreateView; the viewCreated check keeps it away from the
     * adapter until then, and hiding stops playback and auto-play.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (viewCreated) {
            if (isVisibleToUser) {
                adapter.resumeAutoPlay();
            } else {
                adapter.stopAllPlaying();
                adapter.pauseAutoPlay();
            }
        }
    }
}
