/*
 * Runs a keyword music search and shows the results as a paged list fetched from
 * ToffeeMusicControlManager.searchMusicList. onCreate takes the keyword from the intent, builds
 * the listeners and views, puts the keyword into the search box, checks the network, and searches
 * from offset 0. Submitting from the keyboard hides it, clears the list, and then either shows the
 * retry state when offline or stores the trimmed text as keyword and searches again. Scrolling to
 * the bottom loads the next page for the stored keyword at the adapter's current count, with
 * isLoadingMore keeping one request at a time. Tapping a row downloads the track, hides the
 * keyboard and plays the file.
 */
package com.dalvalor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.utils.FileUtilsLite;
import com.qihoo.utils.NetworkUtils;
import com.dalvalor.R;
import com.dalvalor.audio.adapter.ToffeeMusicMainAdapter;
import com.dalvalor.info.ToffeeMusicItemBean;
import com.dalvalor.info.ToffeeMusicItemListBean;
import com.dalvalor.manager.ToffeeFixErrorLinearLayoutmanager;
import com.dalvalor.manager.ToffeeMusicControlManager;

/**
 * 音乐搜索界面
 */
public class ToffeeCameraMusicSearchActivity extends ToffeeCameraBaseMusicActivity implements View.OnClickListener {
    //the context
    private Context hostContext;
    //the adapter
    private ToffeeMusicMainAdapter musicAdapter;
    //The music list
    private RecyclerView musicList;
    //The listener
    private ToffeeMusicMainAdapter.MusicItemListener musicItemListener;
    //The listener
    private RecyclerView.OnScrollListener scrollListener;
    //The editor action listener
    private TextView.OnEditorActionListener editorActionListener;
    //The loading more state
    private boolean isLoadingMore = false;
    //The activity close button
    private TextView cancelButton;
    //The search editor
    private EditText searchInput;
    //The input method manager
    private InputMethodManager inputMethodManager;
    //The keyword
    private String keyword;
    //The back button
    private ImageView backButton;

    /**
     * 实例化
     */
    private void setupViews() {
        //create all listeners
        createListeners();
        //init views
        initView();
        //set the title
        updateTitle();
        //获取输入法Service
        inputMethodManager = (InputMethodManager) hostContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 填充查询关键词
     */
    private void fillKeyword() {
        //关键词不为空时
        if (!TextUtils.isEmpty(keyword)) {
            //set keyword
            searchInput.setText(keyword);
            //set selection
            searchInput.setSelection(keyword.length());
        }
    }

    /**
     * 创建监听器
     */
    private void createListeners() {
        // canScrollVertically(1) returning false at SCROLL_STATE_IDLE means the list has settled
        // at its end. That triggers at most one load per settled scroll.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //当停止滚动且列表触底
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    //加载更多
                    loadMoreMusic();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        };

        // The listener accepts the SEND or SEARCH IME actions, or any key event whose code is
        // Enter. It returns true to consume them and false to let other actions fall through.
        editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int index, KeyEvent event) {
                // Example: pressing the keyboard's search button gives IME_ACTION_SEARCH, the
                // action set on searchInput in initView. A hardware Enter arrives with a non-null
                // KeyEvent instead.
                if ((index == EditorInfo.IME_ACTION_SEND || index == EditorInfo.IME_ACTION_SEARCH)
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    //关闭软键盘
                    inputMethodManager.hideSoftInputFromWindow(getWindow()
                            .getDecorView().getWindowToken(), 0);
                    //清空搜索结果列表
                    musicAdapter.clearList();

                    //没网的情况 直接显示加载失败界面
                    if (!NetworkUtils.isNetworkConnected(hostContext)) {
                        // The list was just cleared, so the retry state shows even if results were
                        // on screen before. Tapping retry searches again with the previous
                        // keyword, not the new text.
                        showLoadState(1);
                        return true;
                    }
                    //获取关键词
                    String key = String.valueOf(textView.getText()).trim();
                    // Input that is blank after trimming leaves the list cleared and keyword
                    // unchanged, and no request or state view follows.
                    if (!TextUtils.isEmpty(key)) {
                        //设置当前显示的关键词
                        keyword = key;
                        //进行搜索
                        searchMusic();
                    }
                    return true;
                }
                return false;
            }
        };

        // There are two click paths. A plain click downloads and plays. A click on the state
        // control downloads with the flag false and only reports the outcome to the row.
        musicItemListener = new ToffeeMusicMainAdapter.MusicItemListener() {
            @Override
            public void onMusicClick(final ToffeeMusicItemBean bean) {
                //下载音乐
                downloadMusic(bean, new OnDownloadListener() {
                    @Override
                    public void onDownloaded(ToffeeMusicItemBean bean) {
                        if (bean != null) {
                            //获取下载完成的地址
                            String filePath = ToffeeMusicControlManager.getInstance().getMusicPath(bean.musicid);
                            //校验
                            if (FileUtilsLite.fileExists(filePath)) {
                                //尝试关闭输入法
                                try {
                                    // The keyboard is hidden before playback starts. Any Throwable
                                    // is caught, so a failure here does not stop playback.
                                    inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                                //开始播放
                                startPlayback(filePath, bean.img, bean.musicid);
                            }
                        }
                    }

                    @Override
                    public void onDownloadFailed(ToffeeMusicItemBean bean) {
                    }
                });
            }

            // The download outcome is forwarded to the adapter's per-row state listener. A null
            // bean or a null listener drops it.
            @Override
            public void onMusicStateClick(ToffeeMusicItemBean bean, final ToffeeMusicMainAdapter.MusicItemStateListener stateListener) {
                //下载音乐
                downloadMusicWithState(bean, false, new OnDownloadListener() {
                    @Override
                    public void onDownloaded(ToffeeMusicItemBean bean) {
                        if (bean != null) {
                            if (stateListener != null) {
                                stateListener.onDownloaded(bean);
                            }
                        }
                    }

                    @Override
                    public void onDownloadFailed(ToffeeMusicItemBean bean) {
                        if (bean != null) {
                            if (stateListener != null) {
                                stateListener.onDownloadFailed(bean);
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * 根据状态Showview
     *
     * @param state state
     *              0:hide empty view;1:network error, click to retry;2:no data
     */
    private void showLoadState(int state) {
        //set load view visibility
        loadingView.setVisibility(View.GONE);
        //clear animation
        loadingView.clearAnimation();

        // Every state hides and stops the spinner first. Unlike the category screen, state 2
        // always uses the generic no-data text.
        switch (state) {
            case 2:
                //show empty
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.music_no_data);
                emptyText.setOnClickListener(null);
                break;
            case 1:
                //show empty
                emptyLayout.setVisibility(View.VISIBLE);
                //set text
                emptyText.setText(R.string.network_error_retry);
                // Only state 1 makes emptyText tappable. onClick's empty_text branch then repeats
                // the search.
                emptyText.setOnClickListener(this);
                break;
            case 0:
                //hide empty
                emptyLayout.setVisibility(View.GONE);
                emptyText.setOnClickListener(null);
                break;
        }
    }

    /**
     * 设置标题
     */
    private void updateTitle() {
        // The title comes from a string resource, not from the keyword.
        setTitle(getString(R.string.music_search_title));
    }

    //加载更多音乐
    private void loadMoreMusic() {
        //正在加载更多,则无视
        if (isLoadingMore) {
            return;
        }
        // The flag is set before the checks so that overlapping scroll events are ignored. Every
        // early return clears it again.
        isLoadingMore = true;

        //获取列表Size
        int index = musicAdapter.getCount();
        //已是最大
        if (index >= musicAdapter.getTotalCount()) {
            // Example: 30 rows loaded with a total of 30 ends here. With a total of 50, the next
            // request uses offset 30.
            isLoadingMore = false;
            return;
        }
        //关键字为空
        if (TextUtils.isEmpty(keyword)) {
            // The stored keyword, not the current box text, decides which search is paged.
            isLoadingMore = false;
            return;
        }
        //获取列表
        ToffeeMusicControlManager.getInstance().searchMusicList(new ToffeeMusicControlManager.GetMusicItemListCallBack() {
            // A cached page is appended but leaves isLoadingMore set. Only onSuccess or failed
            // release it.
            @Override
            public void onCached(ToffeeMusicItemListBean bean) {
                //刷新列表
                musicAdapter.appendMusicList(bean);
            }

            // onSuccess appends the page and ends the in-flight state.
            @Override
            public void onSuccess(ToffeeMusicItemListBean bean, boolean isLatest) {
                //刷新列表
                musicAdapter.appendMusicList(bean);
                //停止加载
                isLoadingMore = false;
            }

            // On failure no rows are added and no state view changes, so a later scroll can try
            // again.
            @Override
            public void failed() {
                //停止加载
                isLoadingMore = false;
            }
        }, keyword, index);
    }

    /**
     * 开启这个界面
     *
     * @param activity the activity
     * @param keyword  the keyword
     */
    public static void start(Activity activity, String keyword) {
        // A null activity makes the call do nothing.
        if (activity == null) {
            return;
        }
        try {
            //get the intent
            Intent intent = null;
            // The caller's intent is reused and retargeted, so its existing extras, including any
            // start-from value, carry over. KEY_KEYWORD is then overwritten on that same object.
            if (activity != null && activity.getIntent() != null) {
                intent = activity.getIntent();
                //set class
                intent.setClass(activity, ToffeeCameraMusicSearchActivity.class);
            } else {
                intent = new Intent(activity, ToffeeCameraMusicSearchActivity.class);
            }
            //put extra content
            intent.putExtra("KEY_KEYWORD", keyword);
            //start for result
            activity.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            // Start failures are printed and swallowed.
            e.printStackTrace();
        }
    }

    /**
     * 进行网络查询最新数据
     */
    private void searchMusic() {
        //关键字为空
        if (TextUtils.isEmpty(keyword)) {
            // An empty keyword means no request, so opening the screen without one leaves the list
            // empty.
            return;
        }

        //根据关键词进行查询
        ToffeeMusicControlManager.getInstance().searchMusicList(new ToffeeMusicControlManager.GetMusicItemListCallBack() {
            // Cached results replace the list immediately. The state view waits for onSuccess or
            // failed.
            @Override
            public void onCached(ToffeeMusicItemListBean bean) {
                //刷新列表
                musicAdapter.setMusicList(bean);
            }

            // Offset 0 makes this a fresh result set. An empty result shows the no-data state.
            @Override
            public void onSuccess(ToffeeMusicItemListBean bean, boolean isLatest) {
                //刷新列表
                musicAdapter.setMusicList(bean);
                //根据列表状态显示无数据或隐藏状态图
                if (musicAdapter.isEmpty()) {
                    showLoadState(2);
                } else {
                    showLoadState(0);
                }
                //隐藏加载状态
                setLoading(false);
            }

            // Rows that are already shown stay visible on failure. The retry state appears only
            // for an empty list.
            @Override
            public void failed() {
                //根据列表状态显示网络异常或隐藏状态图
                if (musicAdapter.isEmpty()) {
                    showLoadState(1);
                } else {
                    showLoadState(0);
                }
                //隐藏加载状态
                setLoading(false);
            }
        }, keyword, 0);
    }

    @Override
    protected void initView() {
        // hostContext must already be set, because the layout manager and adapter below are built
        // with it.
        super.initView();
        musicList = (RecyclerView) findViewById(R.id.music_list);
        cancelButton = (TextView) findViewById(R.id.cancel_button);
        searchInput = (EditText) findViewById(R.id.search_input);
        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        ToffeeFixErrorLinearLayoutmanager linearLayoutManager = new ToffeeFixErrorLinearLayoutmanager(hostContext,  RecyclerView.VERTICAL, false);
        musicList.setLayoutManager(linearLayoutManager);

        //create the adapter
        musicAdapter = new ToffeeMusicMainAdapter(hostContext, 1);
        // The constant comes first in equalsIgnoreCase, so a null startFrom simply leaves local
        // mode off.
        if ("INTENT_VALUE_START_FROM_LOCALVIDEO".equalsIgnoreCase(startFrom)) {
            musicAdapter.setLocalMode();
        }
        musicAdapter.setItemListener(musicItemListener);
        //set the adapter
        musicList.setAdapter(musicAdapter);
        //set the scroll listener
        musicList.addOnScrollListener(scrollListener);
        //set the cancel listener
        cancelButton.setOnClickListener(this);
        //set the search action
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        //set the listener
        searchInput.setOnEditorActionListener(editorActionListener);
        //load the anim
        loadingAnim = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
        touchView.setOnTouchListener(touchListener);
    }

    @Override
    public void onClick(View view) {
        // Cancel and back both close the screen. The empty_text branch shows the spinner and
        // repeats the search for the stored keyword.
        if (view.getId() == R.id.cancel_button || view.getId() == R.id.back_button) {
            //按下取消以及关闭图标执行相同回退操作
            finish();
        } else if (view.getId() == R.id.empty_text) {
            //view is emptyText
            //show the loading state
            setLoading(true);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startAnimation(rotateAnim);
            //search
            searchMusic();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupViews must run before fillKeyword and checkNetwork, which use searchInput and
        // musicAdapter.
        super.onCreate(savedInstanceState);
        //set view
        setContentView(R.layout.activity_music_search);
        //set context
        hostContext = this;
        // hostContext is assigned before setupViews, which uses it for the input method service
        // and the adapter.
        setStatusBarColor(Color.parseColor("#f2222222"));
        //parse intent
        parseIntent(getIntent());

        //setup view
        setupViews();
        //填充查询关键词
        fillKeyword();
        //校验网络环境
        checkNetwork();
        //search
        searchMusic();
    }

    /**
     * Only keyword and startFrom are re-read. The search box and the results are not updated here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //parseIntent
        parseIntent(intent);
    }

    @Override
    public void onPause() {
        // Adapter playback is paused and released before the activity pauses. onResume resumes it.
        musicAdapter.pause();
        musicAdapter.release();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Unlike the category screen, resuming has no pending item to handle.
        super.onResume();
        musicAdapter.resume();
    }

    /**
     * 校验网络环境
     */
    private void checkNetwork() {
        //没网的情况
        if (!NetworkUtils.isNetworkConnected(hostContext)) {
            // When offline, the retry state is shown only if no rows are listed. The loading flag
            // is cleared either way.
            if (musicAdapter.isEmpty()) {
                showLoadState(1);
            }
            //隐藏加载状态
            setLoading(false);
        }
    }

    /**
     * 解析Intent
     *
     * @param intent the new intent
     */
    private void parseIntent(Intent intent) {
        // The base class parses its part first. A null intent leaves keyword and startFrom
        // unchanged.
        parseBaseIntent(intent);
        if (intent != null) {
            //get keyword
            keyword = intent.getStringExtra("KEY_KEYWORD");

            // startFrom is read here so that initView can decide on local mode.
            startFrom = intent.getStringExtra("INTENT_PARAM_START_FROM");
        }
    }
}
