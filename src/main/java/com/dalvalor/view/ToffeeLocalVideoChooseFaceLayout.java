/*
 * Shows a five-column grid of face stickers for one tab category and turns taps into selection,
 * deselection or a download. Lists arrive from the list manager through listCallBack, pass through
 * applyFaceList and land in the adapter. Taps go through onItemClick and handleFaceClick, and a
 * missing sticker is fetched and unzipped on a single background thread whose result is posted to
 * a main-looper handler. That handler, the tap code and updateSelection share the adapter's
 * selected item and each bean's isDownloading flag. updateSelection and updateDownloadState can
 * defer a redraw by setting pendingRefresh, which refreshAdapter later consumes and resets.
 */
package com.dalvalor.view;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.didiglobal.booster.instrument.ShadowToast;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnvLite;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.utils.FileUtilsLite;
import com.qihoo.utils.NetworkUtils;
import com.dalvalor.R;
import com.dalvalor.activity.ToffeeFaceuDelActivity;
import com.dalvalor.info.ToffeeFaceItemBean;
import com.dalvalor.info.ToffeeTabCategory;
import com.dalvalor.listener.IToffeeDataChangedListener;
import com.dalvalor.listener.IToffeeDataEmptyCallBack;
import com.dalvalor.listener.IToffeeGetListCallBack;
import com.dalvalor.listener.ToffeeReTryCallBack;
import com.dalvalor.manager.ToffeeCategoryType;
import com.dalvalor.manager.ToffeeFaceuListManager;
import com.dalvalor.manager.ToffeeResourceCacheManager;
import com.dalvalor.utils.ToffeeFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class ToffeeLocalVideoChooseFaceLayout extends GridView implements WeakHandler.IHandler,
        ToffeeNetWorkUnableReachableWidget.OnReloadListener,
        AdapterView.OnItemClickListener {

    /**
     * Receives sticker events through notifyFaceStatusChanged, notifyFaceSelectionChanged and
     * notifyFaceDownloaded, each of which does nothing when no listener is set; a null bean passed
     * to onFaceSelected means the selection was cleared.
     */
    public interface IDataStatusChangedListener {
        /**
         * 贴纸状态发生改变，下载 ， 完成, 失败都会回调， 但没来点击
         *
         * @param bean
         */
        void onFaceStatusChanged(View view, ToffeeFaceItemBean bean);

        /**
         * 用户选择贴纸 ，没有下载 ，单击
         *
         * @param bean
         */
        void onFaceSelected(View view, ToffeeFaceItemBean bean);

        /**
         * 下载完成
         *
         * @param bean
         */
        void onFaceDownloaded(ToffeeFaceItemBean bean);
    }

    /**
     * Created in setupGrid from every constructor, so it exists before any setter runs; its
     * selected item is compared by identity in handleMessage and onItemClick.
     */
    protected ToffeeEffectGridAdapter adapter;

    private ToffeeTopToastDialog toastDialog;

    /**
     * Bound to the main looper so download results posted from the executor thread are handled on
     * the UI thread in handleMessage.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    /**
     * Decides which list is loaded and how it is shown; a cid of "-1" gets the cancel item at the
     * front and is skipped by updateDownloadState, and most methods return early while this is
     * null.
     */
    protected ToffeeTabCategory tabCategory;


    private ToffeeCategoryType categoryType;

    private IToffeeDataEmptyCallBack emptyCallBack;

    private IDataStatusChangedListener dataStatusListener;

    private IToffeeDataChangedListener dataChangedListener;

    private int pagePosition;

    private ToffeeReTryCallBack retryCallBack;

    private ViewPager viewPager;

    /**
     * Overwritten by getCachePath on each call, so it holds the last directory returned by
     * ToffeeFileUtils.getFaceEffectDir.
     */
    private String cachePath = "";

    public ToffeeLocalVideoChooseFaceLayout(Context context) {
        super(context);
        init();
    }

    public ToffeeLocalVideoChooseFaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToffeeLocalVideoChooseFaceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setCategoryType(ToffeeCategoryType categoryType) {
        this.categoryType = categoryType;
    }

    public void setEmptyCallBack(IToffeeDataEmptyCallBack emptyCallBack) {
        this.emptyCallBack = emptyCallBack;
    }

    public void setDataStatusListener(IDataStatusChangedListener dataStatusListener) {
        this.dataStatusListener = dataStatusListener;
    }

    public void setDataChangedListener(IToffeeDataChangedListener dataChangedListener) {
        this.dataChangedListener = dataChangedListener;
    }

    public void setPagePosition(int pagePosition) {
        this.pagePosition = pagePosition;
    }

    public void setRetryCallBack(ToffeeReTryCallBack retryCallBack) {
        this.retryCallBack = retryCallBack;
    }

    /**
     * The adapter receives the category before the field is set; set this before refreshIfNeeded
     * or loadFaces, which otherwise return early or fall back to cid "0".
     */
    public void setTabCategory(ToffeeTabCategory tabCategory) {
        adapter.setTabCategory(tabCategory);
        this.tabCategory = tabCategory;
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
    }

    /**
     * 外部发起重载列表
     */
    public void refreshIfNeeded() {
        if (tabCategory == null) {
            return;
        }
        // Loads only when the tab has a cid and the manager has not loaded it yet, so calls after
        // a successful load do nothing; update=true asks for a request rather than the cache.
        if (!TextUtils.isEmpty(tabCategory.getCid()) && !ToffeeFaceuListManager.getInstance().isLoaded(tabCategory.getCid())) {
            loadFaces(true);
        }
    }

    /**
     * Tells the data listener first, then drops the adapter selection, reports a null selection
     * and redraws, the same order onItemClick uses for a second tap.
     */
    public void clearSelection() {
        notifyDataCleared();
        adapter.setSelectedItem(null);
        notifyFaceSelectionChanged(null);
        adapter.notifyDataSetChanged();
    }

    /**
     * 单个贴纸列表回调
     */
    protected IToffeeGetListCallBack listCallBack = new IToffeeGetListCallBack() {
        @Override
        public void onListLoadedMore(String cid, List list, boolean moreAvailable) {
            if (tabCategory == null) return;
            // Only pages that report moreAvailable and match the current tab are applied; a page
            // with moreAvailable false is ignored here.
            if (moreAvailable && cid != null && cid.equals(tabCategory.getCid())) {
                onFacesLoaded(list);
                if (dataChangedListener != null && moreAvailable) {
                    dataChangedListener.onItemLongClick(ToffeeLocalVideoChooseFaceLayout.this, 1);
                }
            }
        }

        @Override
        public void onListLoaded(String cid, List list) {
            if (tabCategory == null) return;
            // Results for a cid other than the current tab's are dropped.
            if (cid != null && cid.equals(tabCategory.getCid())) {
                onFacesLoaded(list);
            }
        }
    };

    /**
     * Created lazily in downloadFaceZip; being single-threaded, it runs downloads one after
     * another in submission order.
     */
    ExecutorService exe = null;

    /**
     * 选择贴纸时立即执行的，用户没有下载，单击
     *
     * @param pos
     * @param bean
     * @return
     */
    private boolean handleFaceClick(final int pos, ToffeeFaceItemBean bean) {
        // Selects the bean first so the MSG_FD_OK or MSG_FD message for it can compare against the
        // selected item; returns true only when a download is already running, which tells
        // onItemClick to skip its own redraw.
        adapter.setSelectedItem(bean);

        if (bean.isDownloading) {
            //                    已有下载任务，用户没等及点击。
            adapter.notifyDataSetChanged();
            notifyFaceSelectionChanged(bean);
            return true;
        }

        // The sticker lives in a folder named by getId_ct(); with a cache path of "/d/" and id_ct
        // "k" this checks "/d/k/" and "/d/k/config", and only both existing counts as downloaded.
        String faceDir = getCachePath() + bean.getId_ct() + File.separator;

        File faceFile = new File(faceDir);
        String faceConfig = faceDir + "config";
        if (faceFile.isDirectory() && new File(faceConfig).isFile()) {
            //                已下载，单击
            dispatchFaceChosen(bean);
        } else {
            //              没下载，单击
            bean.isDownloading = true;
            // The bean was just marked busy, so a second tap meanwhile takes the early-return
            // branch above.
            FileUtilsLite.deleteDirRecursive(faceDir);//防止文件夹不完整
            if (NetworkUtils.isNetworkConnected(AppEnvLite.getContext())) {
                downloadFaceZip(bean.url, pos, bean);
            } else {
                // Offline, the failure message is posted instead of downloading; it is handled
                // after this method returns, so listeners first see the selection and then its
                // clearing.
                handler.sendMessage(handler.obtainMessage(MSG_FD, bean));
            }
            notifyFaceStatusChanged(bean);
        }
        notifyFaceSelectionChanged(bean);
        // False for both the already-downloaded and the newly started case, so onItemClick redraws
        // the grid.
        return false;
    }

    private String getCachePath() {
        // Reads the directory afresh on every call instead of relying on the stored field.
        cachePath = ToffeeFileUtils.getFaceEffectDir();
        return cachePath;
    }

    private void downloadFaceZip(String zipUrl, final int pos, final ToffeeFaceItemBean bean) {
        if (exe == null) exe = ShadowExecutors.newSingleThreadExecutor("\u200bcom.toffee.view.ToffeeLocalVideoChooseFaceLayout");
        exe.execute(new Runnable() {
            @Override
            public void run() {

                boolean ret = false;
                boolean hasError = false;

                // A timestamped temporary archive in the cache directory; it is deleted after the
                // unzip attempt, whether that returns or throws.
                File f = new File(getCachePath() + "ziptmp_" + System.currentTimeMillis());
                try {
                    URL url = new URL(zipUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                    // 设置连接超时和读取超时时间
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(10000);
                    conn.setInstanceFollowRedirects(true);

                    // 获取输入流
                    InputStream in = conn.getInputStream();
                    conn.getContentLength();
                    OutputStream fo = new FileOutputStream(f);
                    ToffeeFileUtils.copyStream(in, fo);
                    fo.close();
                    in.close();
                    ret = true;

                } catch (Throwable t) {
                    // Any failure while connecting, reading or writing leaves ret false, so the
                    // archive is not unzipped and MSG_FD is posted.
                    Log.i("xwc5", t.getMessage() + "");
                    hasError = true;
                }

                if (ret && f.isFile()) {
                    String dir = getCachePath();
                    try {
                        // The unzip result replaces ret, so a failed or throwing unzip reports
                        // failure even though the download itself succeeded.
                        ret = ToffeeFileUtils.unzipFile(f.getAbsolutePath(), dir);
                        FileUtilsLite.deleteFileRecursive(f);
                    } catch (Exception e) {
                        ret = false;
                        FileUtilsLite.deleteFileRecursive(f);
                        hasError = true;
                    }

                    // The archive unpacks into a folder named by bean.id; renaming it to
                    // getId_ct() gives the name handleFaceClick checks, e.g. with id "a" and id_ct
                    // "b", "<dir>/a" becomes "<dir>/b".
                    String oldDir = dir + File.separator + bean.id;
                    String newDir = dir + File.separator + bean.getId_ct();
                    try {
                        File oldFile = new File(oldDir);
                        File newFile = new File(newDir);
                        oldFile.renameTo(newFile);
                        // The cache manager keeps the bean only when the renamed folder passes its
                        // validity check, otherwise it drops any cached entry.
                        if (ToffeeResourceCacheManager.getInstance().isResourceValid(newFile)) {
                            //add to cache
                            ToffeeFaceuListManager.getInstance().cacheBean(bean);
                        } else {
                            ToffeeFaceuListManager.getInstance().removeBeanCache(bean);
                        }
                    } catch (Exception e) {
                        hasError = true;
                        e.printStackTrace();
                    }
                }

                // The result is posted to the main-looper handler so bean flags, listeners and the
                // adapter are touched on the UI thread.
                if (ret) {
                    handler.sendMessage(handler.obtainMessage(MSG_FD_OK, bean));
                } else {
                    handler.sendMessage(handler.obtainMessage(MSG_FD, bean));
                }
                onFaceDownloadFinished(bean.id, ret);
                if (hasError) {
                    NetworkUtils.isNetworkConnected(AppEnvLite.getContext());
                }
                if (ret) {

                    try {
                        // After a success, older folders for the same id are cleared; an exception
                        // here does not change the result, which was already posted.
                        deleteStaleFiles(bean.id, bean.getId_ct());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        });

    }

    private void onFaceDownloadFinished(String id, boolean ret) {
    }

    /**
     * Builds the toast dialog and the grid; runs from every constructor, so the adapter and dialog
     * exist before any public method is called.
     */
    private void init() {
        toastDialog = new ToffeeTopToastDialog(getContext());
        toastDialog.setBackgroundColor(AppEnvLite.getContext().getResources().getColor(R.color.n));
        toastDialog.setTextColor(getResources().getColor(R.color.f));
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        setupGrid();

        refreshCachePath();

    }

    private void refreshCachePath() {
        cachePath = ToffeeFileUtils.getFaceEffectDir();
    }

    private void setupGrid() {

        adapter = new ToffeeEffectGridAdapter();
        setAdapter(adapter);
        setOnItemClickListener(this);
        // Five fixed columns stretched to fill the width.
        setNumColumns(5);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.qihoo.bralefen.category.faceu");
    }


    /**
     * 单个列表回调
     *
     * @param list
     */
    public void onFacesLoaded(List<ToffeeFaceItemBean> list) {
        applyFaceList(list, true);
    }

    /**
     * 将 list 显示在当前 ui 中，并做空数据判定
     *
     * @param list：数据列表
     * @param isCategoryEmpty：是否要进行数据空回调
     */
    public void applyFaceList(List<ToffeeFaceItemBean> list,
                              boolean isCategoryEmpty) {
        // The list is copied so adding or moving the cancel item never changes the caller's list;
        // a null list is treated as empty.
        ArrayList<ToffeeFaceItemBean> target = new ArrayList<>();
        if (list != null) {
            target.addAll(list);
        }
        // Returns before touching the adapter when no tab is set, so the copy is discarded.
        if (tabCategory == null) return;
        // For the "-1" tab an empty list reports empty=true and a non-empty one empty=false, both
        // only when isCategoryEmpty is set; the cancel item is added only to a non-empty list.
        if (tabCategory.getCid().equals("-1")) {
            if (target.size() == 0) {
                if (isCategoryEmpty) {
                    if (this.emptyCallBack != null) {
                        this.emptyCallBack.onDataEmpty(categoryType, this.tabCategory, true);
                    }
                }
            } else {
                if (isCategoryEmpty) {
                    if (this.emptyCallBack != null) {
                        this.emptyCallBack.onDataEmpty(categoryType, this.tabCategory, false);
                    }
                }
                // Whether or not the list already holds a cancel item (found by equals), it ends
                // at index 0: for [A, cancel, B] the result is [cancel, A, B].
                ToffeeFaceItemBean cancelItem = ToffeeFaceItemBean.generateCancelBean();
                if (!target.contains(cancelItem)) {
                    target.add(0, cancelItem);
                } else {
                    target.remove(cancelItem);
                    target.add(0, cancelItem);
                }
            }

        } else {
            // For other tabs the callback gets false and fires only for the tab whose cid matches
            // the new-tab category; an empty list reports it only when offline.
            if (target.size() == 0) {
                if (NetworkUtils.isNetworkConnected(AppEnvLite.getContext()) == false &&
                        this.tabCategory.getCid().equals(ToffeeTabCategory.getNewTabCategory().getCid())) {
                    if (isCategoryEmpty) {
                        if (this.emptyCallBack != null) {
                            this.emptyCallBack.onDataEmpty(categoryType, this.tabCategory, false);
                        }
                    }
                }
            } else {
                if (this.tabCategory.getCid().equals(ToffeeTabCategory.getNewTabCategory().getCid())) {
                    if (isCategoryEmpty) {
                        if (this.emptyCallBack != null) {
                            this.emptyCallBack.onDataEmpty(categoryType, this.tabCategory, false);
                        }
                    }
                }
            }
        }

        // Items are replaced only once setViewPager has been called; before that the computed list
        // is dropped.
        if (this.viewPager != null) {
            adapter.replaceItems(target);
        }

    }

    /**
     * 列表是否包含 ToffeeFaceItemBean
     *
     * @param bean
     * @return
     */
    public boolean isFaceSelected(ToffeeFaceItemBean bean) {
        // Reports whether the adapter's items contain bean by equals, and stores the same answer
        // in pendingRefresh, which refreshAdapter reads.
        if (adapter.getItems() != null && adapter.getItems().contains(bean)) {
            pendingRefresh = true;
        } else {
            pendingRefresh = false;
        }
        return pendingRefresh;
    }

    protected void loadFaces(boolean update) {
        // A missing tab loads as cid "0", which falls through to the per-category request.
        String cidUsed = tabCategory != null ? tabCategory.getCid() : "0";
        // Cids "-1", "-2" and "-3" each use their own manager call and ignore update.
        if (cidUsed.equals("-1")) {
            ToffeeFaceuListManager.getInstance().loadFaceListAsync(categoryType, null, listCallBack, emptyCallBack);
        } else if (cidUsed.equals("-2")) {
            ToffeeFaceuListManager.getInstance().loadHotListAsync(categoryType, listCallBack);
        } else if (cidUsed.equals("-3")) {
            ToffeeFaceuListManager.getInstance().notifyNewTabAsync(listCallBack);
        } else {
            // The callback is passed weakly here; the listCallBack field keeps it reachable for as
            // long as this view is.
            if (update) {
                ToffeeFaceuListManager.getInstance().requestFaceListAsync(categoryType,
                        cidUsed, false, new WeakReference<>(listCallBack));
            } else {
                ToffeeFaceuListManager.getInstance().updateFromCacheAsync(categoryType,
                        cidUsed, new WeakReference<>(listCallBack));
            }
        }
    }

    public void insertLocalFace(ToffeeFaceItemBean bean) {

        // Only for the "-1" tab; the bean is selected even when it is already listed.
        if (tabCategory == null) return;
        if (!tabCategory.getCid().equals("-1")) return;
        if (adapter == null) return;
        if (bean == null) return;

        adapter.setSelectedItem(bean);
        // Edits the list returned by getItems() in place and then notifies the adapter; a new bean
        // goes to the front and into the manager, then the cancel item moves ahead of it, so
        // inserting N into [cancel, A] gives [cancel, N, A].
        List<ToffeeFaceItemBean> items = adapter.getItems();
        if (items.size() == 0) {
            items.add(bean);
            ToffeeFaceuListManager.getInstance().addItem(categoryType, bean);
        } else {
            if (!items.contains(bean)) {
                items.add(0, bean);
                ToffeeFaceuListManager.getInstance().addItem(categoryType, bean);
            }
        }
        ToffeeFaceItemBean cancelItem = ToffeeFaceItemBean.generateCancelBean();
        if (!items.contains(cancelItem)) {
            items.add(0, cancelItem);
        } else {
            items.remove(cancelItem);
            items.add(0, cancelItem);
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Fires onDataChanged on the data listener; each caller uses it while dropping the selection.
     */
    private void notifyDataCleared() {
        if (dataChangedListener != null) {
            dataChangedListener.onDataChanged();
        }
    }

    /**
     * 是否有外部容器装载
     *
     * @return
     */
    private boolean hasParent() {
        return getParent() != null;
    }


    /**
     * @param bean
     * <br> 通知外部贴纸对象状态改变,***不会处理外部相关逻辑***
     * 下载 ， 完成, 失败都会回调， 但没来点击
     */
    private void notifyFaceStatusChanged(ToffeeFaceItemBean bean) {
        if (dataStatusListener != null) {
            dataStatusListener.onFaceStatusChanged(this, bean);
        }

    }

    /**
     * @param bean
     * <br> 通知用户选择了贴纸对象,***不会处理外部相关逻辑***
     */
    private void notifyFaceSelectionChanged(ToffeeFaceItemBean bean) {
        if (dataStatusListener != null) {
            dataStatusListener.onFaceSelected(this, bean);
        }
    }

    private void notifyFaceDownloaded(ToffeeFaceItemBean bean) {
        if (dataStatusListener != null) {
            dataStatusListener.onFaceDownloaded(bean);
        }
    }

    /**
     * Forwards a ready sticker: called when a tap finds it already on disk, or when its download
     * finishes while it is still selected.
     */
    private void dispatchFaceChosen(ToffeeFaceItemBean bean) {
        if (dataChangedListener != null) {
            dataChangedListener.onItemClick(bean);
        }
    }


    /**
     * Set when a change was made without redrawing; refreshAdapter redraws if it is set and then
     * clears it.
     */
    private boolean pendingRefresh = false;


    public void updateDownloadState(ToffeeFaceItemBean bean) {
        // Skipped for the "-1" tab; for others the item with the same id takes the bean's
        // isDownloading value, but only when it differs.
        if (tabCategory == null) return;
        if (tabCategory.getCid().equals("-1")) return;
        for (ToffeeFaceItemBean fi :
                adapter.getItems()) {
            if (fi.id.equals(bean.id)) {
                if (fi.isDownloading != bean.isDownloading) {
                    fi.isDownloading = bean.isDownloading;
                    // Redraws at once only when this grid's page is the ViewPager's current one,
                    // so viewPager must be set whenever the grid has a parent; otherwise the
                    // redraw waits for refreshAdapter.
                    if (hasParent()) {
                        if (viewPager.getCurrentItem() == pagePosition) {
                            adapter.notifyDataSetChanged();
                        } else {
                            pendingRefresh = true;
                        }
                    }
                    break;
                }
            }
        }

    }

    public void updateSelection(ToffeeFaceItemBean bean) {
        if (adapter == null) {
            return;
        }
        // A real sticker enables checking and selects the adapter's own item with the same id,
        // keeping the identity comparisons in handleMessage and onItemClick working; no redraw
        // happens here, only pendingRefresh is set when the grid has a parent.
        if (bean != null && !bean.isCancelBean()) {
            adapter.setCheckable(true);
            boolean found = false;
            for (ToffeeFaceItemBean item :
                    adapter.getItems()) {
                if (item.id.equals(bean.id)) {
                    adapter.setSelectedItem(item);
                    found = true;
                    if (hasParent()) {
                        pendingRefresh = true;
                    }
                    break;
                }
            }
            // An id not in this grid clears any selection it had.
            if (!found) {
                if (adapter.getSelectedItem() != null) {
                    adapter.setSelectedItem(null);
                    if (hasParent()) {
                        pendingRefresh = true;
                    }
                }
            }
        } else {

            // Null or the cancel bean clears the selection and disables checking; only the cancel
            // bean also notifies the data listener, and only when something was selected.
            if (adapter.getSelectedItem() != null) {
                adapter.setSelectedItem(null);
                if (hasParent()) {
                    pendingRefresh = true;
                }
                if (bean != null && bean.isCancelBean()) {
                    notifyDataCleared();
                }
            }
            adapter.setCheckable(false);
        }
    }

    @Override
    public void onReload() {
        if (retryCallBack != null) {
            retryCallBack.onRetry();
        }
    }

    public void dismissToast() {
        if (this.toastDialog != null) {
            this.toastDialog.dismiss();
        }
    }

    /**
     * Messages from the download path: MSG_FD_OK after a successful download and unzip, MSG_FD
     * after a failure or when offline; obj is the bean in both.
     */
    private static final int MSG_FD_OK = 11;
    private static final int MSG_FD = 12;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

            case MSG_FD_OK:
                ToffeeFaceItemBean item = (ToffeeFaceItemBean) msg.obj;
                // The chosen event fires only if the user has not picked another sticker while
                // this one downloaded; the status and download events fire either way.
                if (item == adapter.getSelectedItem()) {
                    dispatchFaceChosen(item);
                }
                item.isDownloading = false;
                notifyFaceStatusChanged(item);
                notifyFaceDownloaded(item);
                adapter.notifyDataSetChanged();
                break;
            case MSG_FD:
                ToffeeFaceItemBean item1 = (ToffeeFaceItemBean) msg.obj;
                item1.isDownloading = false;
                // A failed sticker ends unselected; the toast shows only when it was the selected
                // one, using R.string.w when offline and R.string.v otherwise.
                if (item1 == adapter.getSelectedItem()) {
                    adapter.setSelectedItem(null);
                    notifyFaceSelectionChanged(null);
                    notifyDataCleared();

                    if (this.toastDialog != null) {
                        int resId = R.string.v;
                        if (!NetworkUtils.isNetworkConnected(getContext())) {
                            resId = R.string.w;
                        }
                        this.toastDialog.showMessage(resId);
                    }
                }
                notifyFaceStatusChanged(item1);
                adapter.notifyDataSetChanged();

                break;

            default:
                break;
        }
    }

    public void refreshAdapter(final boolean forceRefresh) {
        if (tabCategory == null) return;
        // For the "-1" tab a forced refresh rebuilds the list from the manager instead, returning
        // before pendingRefresh is cleared.
        if (tabCategory.getCid().equals("-1") && forceRefresh) {
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onFacesLoaded(ToffeeFaceuListManager.getInstance().getList(categoryType));
                }
            });
            return;
        }
        // The redraw is posted to the UI thread, so this may be called from any thread; the flag
        // is cleared at once, before the posted redraw runs.
        if (pendingRefresh || forceRefresh) {
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        pendingRefresh = false;

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissing the toast on detach keeps the dialog from outliving the view's window.
        dismissToast();
        super.onDetachedFromWindow();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps past the end of the item list are ignored.
        if (position > adapter.getItems().size() - 1) {
            return;
        }
        if (tabCategory == null) return;
        ToffeeFaceItemBean bean = adapter.getItem(position);

        // A view carrying an R.id.W0 tag is refused with a short toast and changes nothing.
        if (view.getTag(R.id.W0) != null) {
            //不可选了
            ShadowToast.show(ShadowToast.makeText(view.getContext(), "GNM673: unlockfaceudialog", Toast.LENGTH_SHORT));
            return;
        }

        // Records the current tab's cid on the bean before any handling.
        bean.exe_cid = tabCategory.getCid();

        if (bean.isCancelBean()) {

            // The cancel item opens ToffeeFaceuDelActivity, which needs the context to be an
            // Activity, and clears the selection without a redraw.
            ToffeeFaceuDelActivity.start((Activity) getContext(), categoryType);
            notifyDataCleared();

            adapter.setSelectedItem(null);
            notifyFaceSelectionChanged(null);

            return;
        }

        // Identity compare: tapping the selected item again deselects it; any other item goes to
        // handleFaceClick, which returns true when it already redrew.
        if (bean == adapter.getSelectedItem()) {
            //再次点击
            notifyDataCleared();
            adapter.setSelectedItem(null);
            notifyFaceSelectionChanged(null);

        } else {
            //选择贴纸
            if (handleFaceClick(position, bean)) return;
        }
        adapter.notifyDataSetChanged();
    }

    public void reload() {
        // Uses the cache path for ordinary cids (update=false).
        loadFaces(false);
    }

    private void deleteStaleFiles(String id_d, String id_c) {
        // Removes each entry in the cache directory whose name starts with id_d except the one
        // equal to id_c, ignoring case: with id_d "a" and id_c "a_b", entries "a" and "a_x" go
        // while "a_b" and "b" stay.
        String dir = getCachePath();
        File dirfile = new File(dir);
        if (!dirfile.isDirectory()) return;

        for (File f :
                dirfile.listFiles()) {
            String name = f.getName();
            // 防止误删
            if (!name.equalsIgnoreCase(id_c) && name.startsWith(id_d)) {
                f.delete();
            }
        }
    }
}
