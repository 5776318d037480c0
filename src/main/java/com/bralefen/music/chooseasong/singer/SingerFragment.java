/*
 * Shows singer categories in a list, optionally topped by a grid of hot singers, inside a parent
 * fragment that acts as its FragmentListener. When the view is created, initViews reads the
 * arguments, builds the list and header, and starts a background HandlerThread. Its
 * SingerThreadHandler calls loadCategories, which parses the cached categories from
 * PreferenceManager into the shared categories list. loadCategories then posts message 81 to the
 * fragment's WeakHandler, whose handleMessage gives the list to the adapter or shows the empty
 * view. The refresh button sends the same request again; onDestroy quits the worker thread and
 * undoes the event bus registration made in onCreate.
 */
package com.bralefen.music.chooseasong.singer;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didiglobal.booster.instrument.ShadowHandlerThread;
import com.didiglobal.booster.instrument.ShadowThread;
import com.bralefen.base.BaseFragment;
import com.bralefen.base.WeakHandler;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.bean.search.Singer;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.music.chooseasong.bean.SingerBean;
import com.bralefen.music.chooseasong.bean.SingerCatetory;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.qihoo.qchatkit.view.RefreshListView;
import com.ixvavan.kuaiya.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SingerFragment extends BaseFragment implements View.OnClickListener, WeakHandler.IHandler {
    public static final String TAG = SingerFragment.class.getSimpleName();
    /**
     * The parent fragment cast to FragmentListener; back, category and hot-singer clicks are all
     * passed to it, and it stays null when there is no parent fragment.
     */
    private FragmentListener listener = null;
    /**
     * Receives message 81 from the worker thread; the message is dispatched to this fragment's
     * handleMessage through WeakHandler.IHandler.
     */
    private WeakHandler handler = new WeakHandler(this);
    private RefreshListView listView;
    private SingerFragmentAdapter adapter;
    private ViewEmpty emptyView = null;
    private View loadingView;
    private View errorView;
    /**
     * Read from the "fragmentBackIndex" argument, and 0 when the fragment has no arguments; only
     * getBackIndex exposes it.
     */
    private int backIndex = 0;
    private TopBarView topBar;
    /**
     * Set from the parent's isShowHotSingers, so it stays false when there is no parent listener.
     */
    private boolean showHeader = false;
    private SingerFragmentHeadView headView;
    /**
     * Written on the worker thread by loadCategories and read in handleMessage; this class only
     * appends to it and never clears it.
     */
    private ArrayList<SingerCatetory> categories = new ArrayList<>();

    //handler thread
    private HandlerThread workThread;
    /**
     * The what code the worker handler checks before loading categories.
     */
    private static final int ACTION_REQUEST_CATEGORY = 801;
    private SingerThreadHandler workHandler;
    /**
     * Runs on the worker thread, called from SingerThreadHandler. Message 81 is sent even when
     * parsing returns null, so the UI still leaves its loading state and shows the empty view when
     * nothing was cached.
     */
    private void loadCategories(){
        //从本地缓存读取分类
        ArrayList<SingerCatetory>list = SingerCatetory.parseCategories(PreferenceManager.getSingerCategories());
        if(list != null){
            categories.addAll(list);
        }
        handler.sendEmptyMessage(81);
    }

    /**
     * Static, and holds the fragment only weakly, so a queued request does not keep a destroyed
     * fragment alive; a message that arrives after the fragment is collected is dropped.
     */
    private static class SingerThreadHandler extends Handler {
        private WeakReference<SingerFragment> fragmentRef;
        public SingerThreadHandler(SingerFragment fragment, Looper looper){
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            SingerFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if(msg.what == ACTION_REQUEST_CATEGORY){
                fragment.loadCategories();
            }
        }
    }

    private void initViews(View rootView) {
        if (rootView == null) {
            return;
        }
        // The parent fragment must implement FragmentListener or this cast throws; with no parent
        // the listener is null and the header stays off.
        listener = (FragmentListener) getParentFragment();
        if (listener != null) {
            showHeader = listener.isShowHotSingers();
        }
        Bundle b = getArguments();
        if (b != null) {
            backIndex = b.getInt("fragmentBackIndex");
        }

        topBar = (TopBarView) rootView.findViewById(R.id.a5d);
        listView = (RefreshListView) rootView.findViewById(R.id.a5c);
        adapter = new SingerFragmentAdapter(getActivity().getApplicationContext());

        // Both pull-to-refresh directions are off; the only reload is the refresh button.
        listView.setHeaderRefreshEnable(false);
        listView.setFooterRefreshEnable(false);

        errorView = rootView.findViewById(com.qihoo.qchatkit.R.id.error_view);
        emptyView = (ViewEmpty) rootView.findViewById(com.qihoo.qchatkit.R.id.empty_view);
        loadingView = rootView.findViewById(com.qihoo.qchatkit.R.id.loading_view);
        rootView.findViewById(com.qihoo.qchatkit.R.id.refresh_btn).setOnClickListener(this);

        // The head view is always created, but it is attached only when the header is wanted and
        // the hot-singer list is non-empty.
        headView = new SingerFragmentHeadView(this.getActivity());
        if (showHeader) {
            //插入头部的热门歌手
            List<Singer>singers = KMusicManager.getInstance().getHotSingers();
            if(singers != null && singers.size() > 0){
                // Copies the icon, name and id of each Singer into a SingerBean, the type the head
                // view takes.
                ArrayList<SingerBean>newlist = new ArrayList<SingerBean>();
                for (int i = 0; i < singers.size(); i++) {
                    SingerBean mine = new SingerBean();
                    mine.icon = singers.get(i).icon;
                    mine.name = singers.get(i).name;
                    mine.singerid = singers.get(i).singerid;
                    newlist.add(mine);
                }
                headView.setSingers(newlist);
                headView.setListener(listener);
                // The header is added before setAdapter, which older ListView versions require.
                listView.addHeaderView(headView.getRootView());
            }
        }

        listView.setAdapter(adapter);
        topBar.titleView.setText(StringUtils.getString(R.string.bih));
        topBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Back goes to the parent with the fixed argument 1, not with backIndex.
                    listener.onBack(1);
                }
            }
        });

        adapter.setListener(listener);
        //获取分类
        if (workThread != null) {
            workThread.quit();
        }
        ShadowHandlerThread thread = new ShadowHandlerThread("singerThread",
                "\u200bcom.bralefen.music.chooseasong.singer.SingerFragment");
        workThread = thread;
        ShadowThread.setThreadName(thread, "\u200bcom.bralefen.music.chooseasong.singer.SingerFragment");
        // The thread must be started before getLooper, which blocks until the looper exists.
        // Started in onViewCreated; a thread left from an earlier view is quit first, and the
        // last one is quit in onDestroy.
        thread.start();
        workHandler = new SingerThreadHandler(this, workThread.getLooper());
        workHandler.sendEmptyMessage(ACTION_REQUEST_CATEGORY);
    }

    /**
     * 根据参数构造Fragment
     */
    public static SingerFragment newInstance(Bundle bundle) {
        SingerFragment f = new SingerFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Hides the empty, loading and error views and shows the list.
     */
    private void showList(){
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike showList, this keeps the list visible under the empty view.
     */
    private void showEmpty(){
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 81:
            	//获取了分类
                if(categories != null && categories.size() > 0){
                    showList();
                    adapter.setData(categories);
                }else{
                    showEmpty();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.qihoo.qchatkit.R.id.refresh_btn:
                // Runs loadCategories again on the worker thread; the result reaches the UI
                // through the same message 81.
                workHandler.sendEmptyMessage(ACTION_REQUEST_CATEGORY);
                break;
        }
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // EventBus rejects registering the same subscriber twice, so the check comes first.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this) == false) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(R.layout.aht, container, false);
    }

    @Override
    public void onDestroy() {
        // Stops the worker looper; category requests still queued are not delivered.
        workThread.quit();
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageBean msg) {
        if (!isInvalid()) {
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            UserUtilsLite.hasToken();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        UserUtilsLite.hasToken();
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Returns the back index taken from the arguments, or 0 if none were given.
     */
    public int getBackIndex() {
        return backIndex;
    }
}
