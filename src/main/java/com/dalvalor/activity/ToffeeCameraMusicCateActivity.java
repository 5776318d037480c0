/*
 * Shows one music category as a paged list in a RecyclerView, fetched from
 * ToffeeMusicControlManager by the category id and name passed in the launching intent. onCreate
 * registers with the event bus, reads the intent, creates the listeners before initView hands them
 * to the adapter and list, checks the network, and then requests the first page at offset 0.
 * Scrolling to the bottom while idle requests the next page at the adapter's current count, and
 * isLoadingMore allows only one such request at a time. Tapping a row downloads the track through
 * the base class helpers and plays the file. Event code 10 stores an item that onResume plays, and
 * event code 11 reloads the list at once.
 */
package com.dalvalor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.FileUtilsLite;
import com.qihoo.utils.NetworkUtils;
import com.dalvalor.R;
import com.dalvalor.audio.adapter.ToffeeMusicMainAdapter;
import com.dalvalor.info.ToffeeEventBean;
import com.dalvalor.info.ToffeeMusicItemBean;
import com.dalvalor.info.ToffeeMusicItemListBean;
import com.dalvalor.manager.ToffeeFixErrorLinearLayoutmanager;
import com.dalvalor.manager.ToffeeMusicControlManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Cate列表界面
 */
public class ToffeeCameraMusicCateActivity extends ToffeeCameraBaseMusicActivity implements View.OnClickListener {
    //the context
    private Context hostContext;
    //The adapter
    private ToffeeMusicMainAdapter musicAdapter;
    //The music list
    private RecyclerView musicList;
    //The listener
    private ToffeeMusicMainAdapter.MusicItemListener musicItemListener;
    //The listener
    private RecyclerView.OnScrollListener scrollListener;
    //The scroll to load more state
    private boolean isLoadingMore = false;
    //The cate id
    private String cateId;
    //The cate name
    private String cateName;
    //The back button
    private ImageView backButton;
    //The cate name text
    private TextView titleView;

    //set by event 10, handled in onResume
    boolean hasPendingMusic;
    //The music item bean delivered with event 10
    private ToffeeMusicItemBean pendingMusicItem;


    /**
     * 校验网络环境
     */
    private void checkNetwork() {
        //没网的情况
        if (!NetworkUtils.isNetworkConnected(hostContext)) {
            // When offline, an empty list gets the tap-to-retry state, while a list that already
            // has rows keeps them. onCreate still calls refreshMusicList afterwards, so a cached
            // result can still fill the list.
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
     * @param intent
     */
    private void parseIntent(Intent intent) {
        // The base class parses its part first. With a null intent, cateId, cateName and startFrom
        // keep their previous values.
        parseBaseIntent(intent);
        if (intent != null) {
            cateId = intent.getStringExtra("KEY_CATE_ID");
            cateName = intent.getStringExtra("KEY_CATE_NAME");

            // initView compares startFrom with the local-video value to switch the adapter into
            // local mode.
            startFrom = intent.getStringExtra("INTENT_PARAM_START_FROM");

        }
    }

    /**
     * 实例化
     */
    private void setupViews() {
        //create all listeners
        createListeners();
        //init views
        initView();
        //show title
        showCateName();
    }

    /**
     * 创建监听器
     */
    private void createListeners() {
        // canScrollVertically(1) returning false means the list cannot move further down. Checking
        // only at SCROLL_STATE_IDLE fires at most once per settled scroll rather than on every
        // frame.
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


        // There are two click paths. A plain click downloads the track and plays it. A click on
        // the state control downloads with the flag false and only reports the outcome back to the
        // row, without playing.
        musicItemListener = new ToffeeMusicMainAdapter.MusicItemListener() {
            @Override
            public void onMusicClick(final ToffeeMusicItemBean bean) {
                //下载音乐
                downloadMusic(bean, new OnDownloadListener() {
                    @Override
                    public void onDownloaded(ToffeeMusicItemBean bean) {
                        // Playback starts only if a file exists at the path the manager gives for
                        // this musicid. Otherwise the click ends silently.
                        if (bean != null) {
                            //获取下载完成的地址
                            String filePath = ToffeeMusicControlManager.getInstance().getMusicPath(bean.musicid);
                            //校验
                            if (FileUtilsLite.fileExists(filePath)) {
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

            // The download outcome is passed to the adapter's per-row state listener. A null bean
            // or a null listener drops it.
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
     * 展示标题
     */
    private void showCateName() {
        //set the title
        if (!TextUtils.isEmpty(cateName)) {
            //show the title
            titleView.setText(cateName);
        }
    }

    /**
     * 加载更多
     */
    private void loadMoreMusic() {
        //正在加载更多,则无视
        if (isLoadingMore) {
            return;
        }
        // The flag is set before the checks so that repeated scroll events are ignored. Each early
        // return below must clear it, or no further page would ever load.
        isLoadingMore = true;

        //获取列表Size
        int index = musicAdapter.getCount();
        //已是最大
        if (index >= musicAdapter.getTotalCount()) {
            // Example: 20 rows shown with a total of 20 stops here. With a total of 45, the
            // request below asks for offset 20.
            isLoadingMore = false;
            return;
        }
        //Cate id为空
        if (TextUtils.isEmpty(cateId)) {
            isLoadingMore = false;
            return;
        }
        //获取列表
        ToffeeMusicControlManager.getInstance().getMusicListByCate(new ToffeeMusicControlManager.GetMusicItemListCallBack() {
            // onCached appends the cached page but leaves isLoadingMore set. Only onSuccess or
            // failed release it.
            @Override
            public void onCached(ToffeeMusicItemListBean bean) {
                //刷新列表
                musicAdapter.appendMusicList(bean);
            }

            @Override
            public void onSuccess(ToffeeMusicItemListBean bean, boolean isLatest) {
                //刷新列表
                musicAdapter.appendMusicList(bean);
                //停止加载
                isLoadingMore = false;
            }

            @Override
            public void failed() {
                //停止加载
                isLoadingMore = false;
            }
        }, cateId, index);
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

        // The spinner is hidden for every state. A value other than 0, 1 or 2 only hides the
        // spinner.
        switch (state) {
            case 2:
                //show empty
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setOnClickListener(null);
                //set text
                if (cateId != null && cateId.equals("-100")) {
                    // Category id "-100" also puts the adapter into mode 3 in initView. Here it
                    // shows the favourite-empty hint and text instead of the generic no-data text.
                    emptyLayout.findViewById(R.id.favorite_empty_hint).setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.favorite_empty);
                } else {
                    emptyText.setText(R.string.music_no_data);
                }
                break;
            case 1:
                //show empty
                emptyLayout.setVisibility(View.VISIBLE);
                //set text
                emptyText.setText(R.string.network_error_retry);
                // Tapping emptyText then reaches onClick's retry branch. States 2 and 0 clear the
                // listener, so the same view stops reacting to taps.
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
     * 开启这个界面
     *
     * @param activity the activity
     * @param item     the cate id
     * @param cateName the cate name
     */
    public static void start(Activity activity, String item, String cateName) {
        // Without an activity there is nothing to start from, so the call does nothing.
        if (activity == null) {
            return;
        }
        try {
            //get the intent
            Intent intent = null;
            // The caller's own intent is reused and retargeted, so every extra already on it, such
            // as the start-from value, travels to this screen. The caller's intent object is
            // changed in place.
            if (activity != null && activity.getIntent() != null) {
                intent = activity.getIntent();
                //set class
                intent.setClass(activity, ToffeeCameraMusicCateActivity.class);
            } else {
                intent = new Intent(activity, ToffeeCameraMusicCateActivity.class);
            }
            //put extra content
            intent.putExtra("KEY_CATE_ID", item);
            //put name
            intent.putExtra("KEY_CATE_NAME", cateName);
            //start for result
            activity.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            // Any failure to start is printed and swallowed, so callers get no error.
            e.printStackTrace();
        }
    }


    /**
     * 进行网络查询最新数据
     */
    private void refreshMusicList() {
        //Empty data
        if (TextUtils.isEmpty(cateId)) {
            // Without a category id no request is made, and the loading and state views stay as
            // they are.
            return;
        }

        //根据Cate进行查询
        ToffeeMusicControlManager.getInstance().getMusicListByCate(new ToffeeMusicControlManager.GetMusicItemListCallBack() {
            // Cached data replaces the list right away. The empty or retry state is decided only
            // in onSuccess or failed.
            @Override
            public void onCached(ToffeeMusicItemListBean bean) {
                //刷新列表
                musicAdapter.setMusicList(bean);
            }

            // Offset 0 means a full reload, so setMusicList replaces the rows rather than
            // appending.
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

            // On failure, rows that are already shown stay visible. The retry state appears only
            // when nothing is listed.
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
        }, cateId, 0);
    }

    @Override
    protected void initView() {
        super.initView();
        //The music list
        musicList = (RecyclerView) findViewById(R.id.music_list);
        //The back button
        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        //The title view
        titleView = (TextView) findViewById(R.id.title_text);

        // The adapter and list must exist before checkNetwork and refreshMusicList, which read
        // musicAdapter, run in onCreate.
        ToffeeFixErrorLinearLayoutmanager linearLayoutManager = new ToffeeFixErrorLinearLayoutmanager(hostContext, RecyclerView.VERTICAL, false);
        musicList.setLayoutManager(linearLayoutManager);

        //create the adapter
        musicAdapter = new ToffeeMusicMainAdapter(hostContext, 2);
        // Mode 3 is chosen for the same "-100" id that showLoadState treats as the favourites
        // case.
        if (cateId != null && cateId.equals("-100")) {
            musicAdapter.setMode(3);
        }
        // equalsIgnoreCase is called on the constant, so a null startFrom just leaves local mode
        // off.
        if ("INTENT_VALUE_START_FROM_LOCALVIDEO".equalsIgnoreCase(startFrom)) {
            musicAdapter.setLocalMode();
        }
        musicAdapter.setItemListener(musicItemListener);
        //set the adapter
        musicList.setAdapter(musicAdapter);
        //set the listener
        musicList.addOnScrollListener(scrollListener);
    }

    @Override
    public void onClick(View view) {
        // The retry path shows the rotating spinner and reloads from offset 0.
        if (view.getId() == R.id.empty_text) {
            //view is emptyText
            //show the loading state
            setLoading(true);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startAnimation(rotateAnim);
            //refresh list
            refreshMusicList();
        } else if (view.getId() == R.id.back_button) {
            //view is back, finish
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set view
        setContentView(R.layout.activity_music_cate);
        setStatusBarColor(Color.parseColor("#f2222222"));
        //set context
        hostContext = this;
        // Registration happens before any data is requested, so events 10 and 11 are not missed.
        // onDestroy unregisters.
        EventBusManager.getInstance().getBus().register(this);

        //parse intent
        parseIntent(getIntent());
        //setup view
        setupViews();
        //校验
        checkNetwork();
        //refresh
        refreshMusicList();
    }

    @Override
    protected void onDestroy() {
        EventBusManager.getInstance().getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, so the adapter can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ToffeeEventBean event) {
        // Code 10 only records the request, and onResume acts on it. event.obj is cast to
        // ToffeeMusicItemBean, and a null obj leaves pendingMusicItem unchanged. Other codes
        // besides 10 and 11 are ignored.
        if (event.msgcode == 10) {
            hasPendingMusic = true;
            if (event.obj != null) {
                pendingMusicItem = (ToffeeMusicItemBean) event.obj;
            }
        } else if (event.msgcode == 11) {
            refreshMusicList();
        }
    }

    /**
     * Only the fields are re-read. The title, adapter mode and list keep what onCreate built.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //parseIntent
        parseIntent(intent);
    }

    @Override
    public void onPause() {
        // Adapter playback is paused and released before the activity pauses. onResume calls
        // resume to restore it.
        musicAdapter.pause();
        musicAdapter.release();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        musicAdapter.resume();
        // With a stored item, playPending plays it. Without one, the list is reloaded. The flag is
        // cleared so this runs once per event.
        if (hasPendingMusic) {
            if (pendingMusicItem != null) {
                musicAdapter.playPending(pendingMusicItem);
            } else {
                refreshMusicList();
            }
            hasPendingMusic = false;
        }
    }
}
