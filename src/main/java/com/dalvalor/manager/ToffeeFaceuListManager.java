/*
 * Keeps the in-memory lists of face effect and gift items for a camera feature and fills them from
 * per-category JSON strings stored in preferences, falling back to a bundled raw resource when
 * nothing is stored. The public Async methods run the work on a ToffeeNoParamAsyncTask and deliver
 * results to weakly held listeners through ThreadHelper.runOnUiThread. requestFaceList first
 * replays the stored list, then fetches the server list, saves it when its text differs and
 * rebuilds the merged list through loadFaceList. Items enter the merged lists only if
 * ToffeeResourceCacheManager holds their id_ct, and checkResourceCache drops entries whose files
 * are gone.
 */
package com.dalvalor.manager;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.utils.LogUtils;
import com.dalvalor.R;
import com.dalvalor.asyctask.ToffeeNoParamAsyncTask;
import com.dalvalor.info.ToffeeBaseListResponseBean;
import com.dalvalor.info.ToffeeEncryptBean;
import com.dalvalor.info.ToffeeFaceItemBean;
import com.dalvalor.info.ToffeeTabCategory;
import com.dalvalor.listener.IToffeeDataEmptyCallBack;
import com.dalvalor.listener.IToffeeGetListCallBack;
import com.dalvalor.listener.ToffeeBaseHttpListDataListener;
import com.dalvalor.network.ToffeeBaseCameraRequest;
import com.dalvalor.network.ToffeeNetworkUrls;
import com.dalvalor.utils.ToffeeFileUtils;
import com.dalvalor.utils.ToffeeTextResourceReader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ToffeeFaceuListManager {
    static final String TAG = "ToffeeFaceuListManager";
    private static String cacheKeyPrefix = "fu_l_p_s_k";//faceu list put sharedPreferences key
    /**
     * Created lazily in getInstance; being public and static it can be read directly from outside,
     * but it stays null until getInstance has run once.
     */
    public static ToffeeFaceuListManager instance;
    /**
     * Merged list for the faceu type, handed out by reference through getList and loadFaceList; as
     * a CopyOnWriteArrayList, iterating it while background work appends sees a snapshot instead
     * of throwing ConcurrentModificationException.
     */
    private List<ToffeeFaceItemBean> faceuItems = new CopyOnWriteArrayList<>();
    /**
     * Merged list that getList returns for every type other than faceu.
     */
    private List<ToffeeFaceItemBean> giftItems = new CopyOnWriteArrayList<>();
    /**
     * Set by loadFaceListAsync and read only in the cid branch of loadFaceList; held weakly so
     * this singleton does not keep the listener alive.
     */
    private WeakReference<IToffeeDataEmptyCallBack> emptyCallBack;
    /**
     * Cids with a request in flight or a successful reply: added at the start of requestFaceList
     * and again on success, removed for one cid on failure and all at once by clearLoadedCids.
     * Synchronized because background tasks and the UI thread both write it.
     */
    Set<String> loadedCids = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Last callback passed to loadFaceList; onDataReturn reuses it to rebuild the merged list, so
     * it stays null until loadFaceList has run at least once.
     */
    WeakReference<IToffeeGetListCallBack> getListCallBack;

    private ToffeeFaceuListManager() {
    }

    /**
     * Double-checked lazy creation: the outer check skips the lock once the instance exists, and
     * the inner check stops two threads that both saw null from each creating one.
     */
    public static ToffeeFaceuListManager getInstance() {
        if (instance == null) {
            synchronized (ToffeeFaceuListManager.class) {
                if (instance == null) {
                    instance = new ToffeeFaceuListManager();
                }
            }
        }
        return instance;
    }

    /**
     * Appends stored items to the shared list for the type and posts that list under the my-tab
     * cid, whichever source was read. A non-null cid merges only that cid's stored list; with no
     * categories known the type-level list or the raw resource is merged; otherwise every
     * category's list is merged and the result filtered to those categories. Synchronized so two
     * merges into the same list do not interleave; it reads preferences but makes no network call.
     */
    final synchronized void loadFaceList(final ToffeeCategoryType type, final String cid, final WeakReference<IToffeeGetListCallBack> callback) {
        // Kept so a later server reply in requestFaceList can call back into this method with it.
        getListCallBack=callback;
        // The shared list itself rather than a copy, so merged items persist across calls and the
        // listener receives the live list.
        final List<ToffeeFaceItemBean> items = getList(type);
        if (cid != null) {
            String cache = readCache(type, cid);
            if (!TextUtils.isEmpty(cache)) {
                List<ToffeeFaceItemBean> bigTabFaceItems = parseFaceItems(cache);
                if (bigTabFaceItems != null) {
                    for (int i = 0, size = bigTabFaceItems.size(); i < size; i++) {
                        ToffeeFaceItemBean bean = bigTabFaceItems.get(i);
                        // Added only when the bean's resource is known to
                        // ToffeeResourceCacheManager and an equal bean is not already present, so
                        // repeated loads do not duplicate items.
                        if (isBeanCached(bean) && !items.contains(bean)) {
                            items.add(bean);
                        }
                    }
                }
            }
            // Runs on the UI thread; the empty callback is called with false for the my-tab
            // category before the list listener gets the merged list.
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (emptyCallBack != null) {
                        IToffeeDataEmptyCallBack callBack = emptyCallBack.get();
                        if (callBack != null) {
                            callBack.onDataEmpty(type, ToffeeTabCategory.getMyTabCategory(), false);
                        }
                    }
                    if (callback != null) {
                        IToffeeGetListCallBack callBack = callback.get();
                        if (callBack != null) {
                            callBack.onListLoaded(ToffeeTabCategory.getMyTabCategory().getCid(), items);
                        }
                    }
                }
            });
            return;
        }
        //大Tab
        List<ToffeeTabCategory> categoryList = ToffeeFaceuCategoryManagerV2.getInstance().getCategories(type);
        //第一次缓存
        if (categoryList == null) {
            // No categories are known yet, so the type-level key without a cid is read; if nothing
            // was stored the bundled raw resource is parsed instead, giving a first run a list to
            // show.
            String cache = readCache(type, null);
            if (TextUtils.isEmpty(cache)) {
                cache = ToffeeTextResourceReader.readRawResource(AppEnvLite.getContext(),
                        R.raw.a);
            }
            List<ToffeeFaceItemBean> hots = parseFaceItems(cache);
            if (hots != null) {
                for (int i = 0, size = hots.size(); i < size; i++) {
                    ToffeeFaceItemBean bean = hots.get(i);
                    if (isBeanCached(bean) && !items.contains(bean)) {
                        items.add(bean);
                    }
                }
            }
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        IToffeeGetListCallBack callBack = callback.get();
                        if (callBack != null) {
                            callBack.onListLoaded(ToffeeTabCategory.getMyTabCategory().getCid(), items);
                        }
                    }
                }
            });
            return;
        }
        //后面每次都拼接列表内容，刷新
        for (ToffeeTabCategory category : categoryList) {
            // Each category's stored list is read under its own cid key; categories with nothing
            // stored add nothing.
            String cache = readCache(type, category.getCid());
            if (!TextUtils.isEmpty(cache)) {
                List<ToffeeFaceItemBean> bigTabFaceItems = parseFaceItems(cache);
                if (bigTabFaceItems != null) {
                    for (int i = 0, size = bigTabFaceItems.size(); i < size; i++) {
                        ToffeeFaceItemBean bean = bigTabFaceItems.get(i);
                        if (isBeanCached(bean) && !items.contains(bean)) {
                            items.add(bean);
                        }
                    }
                }
            }
        }
        // Also removes items merged by earlier calls if none of their categories match the current
        // category cids.
        filterByCategories(items, categoryList);
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    IToffeeGetListCallBack callBack = callback.get();
                    if (callBack != null) {
                        callBack.onListLoaded(ToffeeTabCategory.getMyTabCategory().getCid(), items);
                    }
                }
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    public void loadFaceListAsync(final ToffeeCategoryType type, final String cid, final IToffeeGetListCallBack callback, IToffeeDataEmptyCallBack callBack) {
        // Stored before the task starts so the cid branch of loadFaceList finds it; it replaces
        // the listener from any earlier call.
        this.emptyCallBack = new WeakReference<>(callBack);
        new ToffeeNoParamAsyncTask() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs on a background worker; loadFaceList posts its result to the UI thread
                // itself.
                loadFaceList(type, cid, new WeakReference<>(callback));
                return null;
            }
        }.executeParallel(new Void[0]);
    }

    /**
     * Posts onListLoaded with the new tab's cid and a null list, so the listener learns the tab
     * but receives no items.
     */
    private void notifyNewTab(IToffeeGetListCallBack callback) {
        final WeakReference<IToffeeGetListCallBack> weakBack = new WeakReference<>(callback);
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (weakBack != null) {
                    IToffeeGetListCallBack callBack = weakBack.get();
                    if (callBack != null) {
                        callBack.onListLoaded(ToffeeTabCategory.getNewTabCategory().getCid(), null);
                    }
                }
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    public void notifyNewTabAsync(final IToffeeGetListCallBack backBack) {
        new ToffeeNoParamAsyncTask() {
            @Override
            protected Void doInBackground(Void... params) {
                notifyNewTab(backBack);
                return null;
            }
        }.executeParallel(new Void[0]);
    }

    /**
     * Returns null for an empty string or when ToffeeEncryptBean yields no response, otherwise the
     * response's data list; every caller checks for null before iterating.
     */
    private List<ToffeeFaceItemBean> parseFaceItems(String dataString) {
        if (TextUtils.isEmpty(dataString)) {
            return null;
        }
        FaceListResponseBean encryptBean = new ToffeeEncryptBean<FaceListResponseBean>().parseString(dataString,
                FaceListResponseBean.class);
        if (encryptBean != null) {
            return encryptBean.data;
        }
        return null;
    }

    /**
     * The key is the prefix, the type value and, when given, the cid appended directly; readCache
     * builds the same key, so the two must change together. Synchronized on this instance like
     * readCache.
     */
    final synchronized void saveCache(String dataString, ToffeeCategoryType type, String cid) {
        if (cid != null) {
            ToffeeMaterialManager
                    .putPreference(cacheKeyPrefix + type.getValue() + cid, dataString);

        } else {
            ToffeeMaterialManager
                    .putPreference(cacheKeyPrefix + type.getValue(), dataString);
        }
    }

    /**
     * Delivers twice to the callback: onListLoaded with the stored list first, then
     * onListLoadedMore with the server list. The stored string is kept to decide whether the reply
     * is new.
     */
    private void requestFaceList(final ToffeeCategoryType type, final String cid,
                               final boolean isFirstPage, final WeakReference<IToffeeGetListCallBack> callback) {
        // Marked before the request is sent, so isLoaded returns true while it is in flight;
        // onFailure removes it again.
        loadedCids.add(cid);
        //从缓存加载列表
        String cacheString = readCache(type, cid);
        // Only the first page falls back to the bundled raw resource; for later pages an empty
        // cache stays empty and parses to null.
        if (isFirstPage && TextUtils.isEmpty(cacheString)) {
            cacheString = ToffeeTextResourceReader.readRawResource(AppEnvLite.getContext(),
                    R.raw.a);
        }
        final String listJson = cacheString;
        if (callback != null) {
            LogUtils.d(TAG, "getListCallBack-callback1 for cid %s,callback:%s", cid, callback.get());
            // Parsed and posted even when nothing is stored, so the first delivery may carry a
            // null list.
            final List<ToffeeFaceItemBean> cataItems = parseFaceItems(listJson);
            LogUtils.d(TAG, "cid %s cache size:%s", cid, cataItems == null ? 0 : cataItems.size());
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        IToffeeGetListCallBack callBack = callback.get();
                        if (callBack != null) {
                            callBack.onListLoaded(cid, cataItems);
                        }
                    }
                }
            });
        }
        final ToffeeBaseCameraRequest<ToffeeFaceItemBean> request = new ToffeeBaseCameraRequest<>(0,
                ToffeeNetworkUrls.FACEU_LIST_GET, new ToffeeBaseHttpListDataListener<ToffeeFaceItemBean>() {
            @Override
            public void onDataReturn(final List<ToffeeFaceItemBean> data, String dataString) {
                LogUtils.d(TAG, "onDataReturn for cid %s : %s", cid, dataString);
                // Compares the raw reply text with what was replayed, so any textual difference
                // counts as an update; on a first page with no cache the comparison is against the
                // raw resource.
                final boolean updated = !TextUtils.equals(dataString, listJson);
                LogUtils.d(TAG, "dataChanged for cid %s:%s", cid, updated);
                if (updated) {
                    // Saving only on change also means the next request compares against this
                    // reply.
                    saveCache(dataString, type, cid);
                }
                ThreadHelper.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Re-added on the UI thread once the reply has arrived.
                        loadedCids.add(cid);
                        if (callback != null) {
                            IToffeeGetListCallBack callBack = callback.get();
                            LogUtils.d(TAG, "getListCallBack-callback2 for cid %s,callback:%s", cid, callBack);
                            if (callBack != null) {
                                LogUtils.d(TAG, "updateFaceuList from server on Success for cid %s,list size:%s",
                                        cid, data != null ? data.size() : 0);
                                // The updated flag tells the listener whether this list differs
                                // from the replay it already received.
                                callBack.onListLoadedMore(cid, data, updated);
                            }
                        }
                        // The cid "-1" never triggers a rebuild; for any other changed cid the
                        // merged list is rebuilt with this request's callback, with loadFaceList
                        // running on the UI thread.
                        if (updated && (!cid.equals("-1"))) {
                            if (callback != null) {
                                loadFaceList(type, cid, callback);
                            }
                        }
                    }
                });
                // A second rebuild on the reply's own thread uses the callback last given to
                // loadFaceList, which may belong to a different listener than this request's.
                if (updated && (!cid.equals("-1"))) {
                    if (getListCallBack != null) {
                        LogUtils.log(TAG,"dataChanged:getMyListCallBack=="+ getListCallBack+";cid=="+cid);
                        loadFaceList(type, cid, getListCallBack);
                    }
                }

            }

            @Override
            public Class<ToffeeFaceItemBean> getParseClass() {
                return ToffeeFaceItemBean.class;
            }

            @Override
            public void onFailure(HttpError error) {
                // Un-marking the cid makes isLoaded return false so a later call can try again.
                loadedCids.remove(cid);
                LogUtils.log(TAG, "onFailure" + error.toString());
            }
        });
        request.addGetParameter("id", "0");
        request.addGetParameter("cat", type.getValue());
        // Unlike cat, which carries the requested type, mtype below is always the faceu type
        // value.
        request.addGetParameter("cid", cid);
        request.addGetParameter("mtype", ToffeeCategoryType.faceu.getValue());
        request.addGetParameter("rtype", String.valueOf(1));
        request.addGetParameter("level", "11");
        // Only queues the request; the listener above runs when it completes, after this method
        // has returned.
        HttpClient.addRequest(request);
    }

    @SuppressLint("StaticFieldLeak")
    public void requestFaceListAsync(final ToffeeCategoryType type, final String cid, final boolean isFirstPage, final WeakReference<IToffeeGetListCallBack> callback) {
        new ToffeeNoParamAsyncTask() {
            @Override
            protected Void doInBackground(Void... params) {
                requestFaceList(type, cid, isFirstPage,
                        callback);
                return null;
            }
        }.executeParallel(new Void[0]);
    }

    /**
     * Keeps an item only if at least one of its category ids equals a category cid; items without
     * a category list are removed, and a null category list leaves values untouched. Example: with
     * category cids 1 and 2, an item tagged [2, 5] stays and one tagged [7] goes.
     */
    private void filterByCategories(List<ToffeeFaceItemBean> values, List<ToffeeTabCategory> categories) {
        if (categories == null) {
            return;
        }
        List<String> cids = new ArrayList<>();
        for (ToffeeTabCategory category : categories) {
            cids.add(category.getCid());
        }
        //过滤不符合当前分类的内容
        if (values != null) {
            // Removal goes through values.remove rather than the iterator; with the
            // CopyOnWriteArrayList that loadFaceList passes, the iterator walks a snapshot and
            // continues after a removal.
            Iterator<ToffeeFaceItemBean> iterator = values.iterator();
            while (iterator.hasNext()) {
                ToffeeFaceItemBean item = iterator.next();
                List<String> categoryIds = item.getCategory();
                boolean showable = false;

                if (categoryIds != null) {
                    for (String s : categoryIds) {
                        if (cids.contains(s)) {
                            showable = true;
                            break;
                        }
                    }
                }
                if (!showable && values.contains(item)) {
                    values.remove(item);
                }
            }
        }
    }

    /**
     * Returns an empty string instead of null when nothing is stored, so callers only need
     * TextUtils.isEmpty.
     */
    private synchronized String readCache(ToffeeCategoryType type, String cid) {
        String key;
        if (cid == null) {
            key = cacheKeyPrefix + type.getValue();
        } else {
            key = cacheKeyPrefix + type.getValue() + cid;
        }
        String dataString = ToffeeMaterialManager.readPreference(key);
        if (TextUtils.isEmpty(dataString)) {
            dataString = "";
        }
        return dataString;
    }

    /**
     * Reads only the type-level key, with the raw resource as fallback, and posts the parsed list
     * unfiltered under the hot tab cid; unlike loadFaceList it checks no resource cache and leaves
     * the shared lists alone.
     */
    private void loadHotList(final ToffeeCategoryType type, IToffeeGetListCallBack callback) {
        final WeakReference<IToffeeGetListCallBack> weakBack = new WeakReference<>(callback);
        //第一次缓存
        String cache = readCache(type, null);
        if (TextUtils.isEmpty(cache)) {
            cache = ToffeeTextResourceReader.readRawResource(AppEnvLite.getContext(), R.raw.a);
        }
        final List<ToffeeFaceItemBean> hots = parseFaceItems(cache);
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (weakBack != null) {
                    IToffeeGetListCallBack callback = weakBack.get();
                    if (callback != null) {
                        callback.onListLoaded(ToffeeTabCategory.getHotTabCategory().getCid(), hots);
                    }
                }
            }
        });

    }

    @SuppressLint("StaticFieldLeak")
    public void loadHotListAsync(final ToffeeCategoryType type, final IToffeeGetListCallBack callback) {
        new ToffeeNoParamAsyncTask() {
            @Override
            protected Void doInBackground(Void... params) {
                loadHotList(type, callback);
                return null;
            }
        }.executeParallel(new Void[0]);
    }


    /**
     * 直接从缓存更新
     */
    @SuppressLint("StaticFieldLeak")
    public void updateFromCacheAsync(final ToffeeCategoryType type, final String cid,
                              final WeakReference<IToffeeGetListCallBack> callback) {
        // Reads only this cid's stored string, with no raw-resource fallback and no network call,
        // and posts the parsed list, possibly null, under the same cid.
        new ToffeeNoParamAsyncTask() {
            @Override
            protected Void doInBackground(Void... params) {
                String dataString = readCache(type, cid);
                if (callback != null) {
                    final List<ToffeeFaceItemBean> owns = parseFaceItems(dataString);
                    LogUtils.d(TAG, "asyncUpdateFacuListFromCache cid %s cache size:", owns == null ? 0 : owns.size());
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                IToffeeGetListCallBack callBack = callback.get();
                                if (callBack != null) {
                                    callBack.onListLoaded(cid, owns);
                                }
                            }
                        }
                    });
                }
                return null;
            }
        }.executeParallel(new Void[0]);
    }

    /**
     * Hands out the live list, so a caller that edits it changes this manager's state; faceu gets
     * its own list and every other type the gift list.
     */
    public List<ToffeeFaceItemBean> getList(ToffeeCategoryType type) {
        if (type == ToffeeCategoryType.faceu) {
            return faceuItems;
        }
        return giftItems;
    }

    /**
     * True from the moment requestFaceList starts for the cid until a failure for it or
     * clearLoadedCids.
     */
    public boolean isLoaded(String cid) {
        if (loadedCids.contains(cid)) {
            return true;
        }
        return false;
    }

    /**
     * Looks up the bean's id_ct in ToffeeResourceCacheManager; a null bean counts as not cached.
     */
    public boolean isBeanCached(ToffeeFaceItemBean bean) {
        if (bean == null) {
            return false;
        }
        String id = bean.getId_ct();
        return ToffeeResourceCacheManager.getInstance().contains(id);
    }

    public boolean isIdCached(String id) {
        if (id == null) {
            return false;
        }
        return ToffeeResourceCacheManager.getInstance().contains(id);
    }

    public void removeBeanCache(ToffeeFaceItemBean bean) {
        if (bean == null) {
            return;
        }
        String id = bean.getId_ct();
        ToffeeResourceCacheManager.getInstance().remove(id);
    }

    public void removeIdCache(String id) {
        if (id == null) {
            return;
        }
        ToffeeResourceCacheManager.getInstance().remove(id);
    }


    //加入缓存
    public void cacheBean(ToffeeFaceItemBean bean) {
        if (bean == null) {
            return;
        }
        String id = bean.getId_ct();
        // Once registered, later loadFaceList merges accept this bean.
        ToffeeResourceCacheManager.getInstance().add(id);
    }


    /**
     * Concrete subclass that gives ToffeeEncryptBean a class to parse into; its data field holds
     * the items.
     */
    private class FaceListResponseBean extends ToffeeBaseListResponseBean<ToffeeFaceItemBean> {
    }

    /**
     * The gift type goes to the gift list and every other type to the faceu list; an item equal to
     * one already present is skipped.
     */
    public synchronized void addItem(ToffeeCategoryType type, ToffeeFaceItemBean item) {
        if (type == ToffeeCategoryType.gift) {
            if (!giftItems.contains(item)) {
                giftItems.add(item);
            }
        } else {
            if (!faceuItems.contains(item)) {
                faceuItems.add(item);
            }
        }
    }

    // 检查本地资源，若本地资源被删除，清除缓存
    public void checkResourceCache(ToffeeCategoryType category, String filePath, String cId) {
        // Acts only when the path is empty or the file is missing. If the effect directory is
        // absent or empty, every cache and list is cleared; otherwise only this id is dropped from
        // the resource cache and from the list for the category.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            String dir = ToffeeFileUtils.getFaceEffectDir();
            File dirLoc = new File(dir);
            if (!dirLoc.exists()) {
                ToffeeFaceuListManager.getInstance().clearCache();
            } else if (dirLoc.length() == 0 || dirLoc.listFiles() == null || dirLoc.listFiles().length == 0) {
                ToffeeFaceuListManager.getInstance().clearCache();
            } else {
                if (ToffeeFaceuListManager.getInstance().isIdCached(cId)) {
                    ToffeeFaceuListManager.getInstance().removeIdCache(cId);
                }
                if (category == ToffeeCategoryType.gift) {
                    removeGiftItem(cId);
                } else {
                    removeFaceuItem(cId);
                }
            }
        }
    }

    public synchronized boolean removeGiftItem(String id) {
        boolean flag = false;
        int gisize = giftItems.size();
        for (int i = 0; i < gisize; i++) {
            // Removes the first item whose id_ct equals id and stops; the break keeps the loop
            // from reading past the now shorter list. The result tells whether anything was
            // removed.
            if (giftItems.get(i).getId_ct().equals(id)) {
                giftItems.remove(i);
                flag = true;
                break;
            }
        }
        return flag;
    }

    public synchronized boolean removeFaceuItem(String id) {
        boolean flag = false;
        int faceuSize = faceuItems.size();
        for (int i = 0; i < faceuSize; i++) {
            if (faceuItems.get(i).getId_ct().equals(id)) {
                faceuItems.remove(i);
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Empties the resource cache and both lists; the stored preference strings and loadedCids are
     * left as they are.
     */
    public void clearCache() {
        ToffeeResourceCacheManager.getInstance().clear();
        giftItems.clear();
        faceuItems.clear();
    }

    public void clearLoadedCids() {
        this.loadedCids.clear();
    }
}
