/*
 * Abstract loader for material category lists of type T, with subclasses supplying parseCache and
 * handleResult. loadCategories runs the work in an async task. It first parses the cached JSON and
 * posts it to onCacheLoaded through ThreadHelper. It then sends an HTTP GET and reports the result
 * to onDataLoaded, along with whether the response text differs from the cache. A changed,
 * non-empty list is stored in preferences under cacheKeyPrefix plus the category value before
 * handleResult is called. Network failures are only logged, so callers get no onDataLoaded for
 * them.
 */
package com.dalvalor.manager;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.utils.LogUtils;
import com.dalvalor.asyctask.ToffeeNoParamAsyncTask;
import com.dalvalor.info.ToffeeBaseListResponseBean;
import com.dalvalor.listener.ToffeeBaseHttpListDataListenerV2;
import com.dalvalor.network.ToffeeBaseCameraRequest;
import com.dalvalor.network.ToffeeNetworkUrls;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 素材管理器
 */
public abstract class ToffeeMaterialManager<T> {


    /**
     * Static and non-final, so a change affects every subclass's cache keys. An example key is
     * "material_category" followed by the type's value.
     */
    protected static String cacheKeyPrefix = "material_category";

    /**
     * onCacheLoaded receives whatever parseCache returns for "" when nothing is cached.
     * onDataLoaded's list may be null.
     */
    public interface GetCategoryCallBack<T> {

        void onCacheLoaded(List<T> list);

        void onDataLoaded(List<T> list, boolean changed);

    }

    private static final String logTag = "ToffeeMaterialManager";

    @SuppressLint("StaticFieldLeak")
    private void fetchInBackground(final boolean executeOnExecutor, final ToffeeCategoryType type, final GetCategoryCallBack<T> callBack, final Class<T> classType) {
        ToffeeNoParamAsyncTask task = new ToffeeNoParamAsyncTask() {

            @Override
            protected Void doInBackground(Void... params) {
                fetchRemote(type, callBack, classType);
                return null;
            }
        };
        task.executeParallel(new Void[0]);
    }

    public static void putPreference(String key, String value) {
        PreferenceManagerLite.putString(key, value);
    }

    /**
     * Returns "" when the key is absent.
     */
    public static String readPreference(String key) {
        return PreferenceManagerLite.getString(key, "");
    }

    /**
     * 保存素材类型cache
     *
     * @param categoryType ToffeeCategoryType
     * @param cacheJson    缓存json分类
     */
    private synchronized void saveCategoryCache(ToffeeCategoryType categoryType, String cacheJson) {
        putPreference(cacheKeyPrefix + categoryType.getValue(), cacheJson);
    }

    /**
     * Always passes false, so both callbacks are delivered through ThreadHelper.post.
     */
    private void fetchRemote(final ToffeeCategoryType type, final GetCategoryCallBack<T> callBack, final Class<T> classType) {
        requestCategories(false, type, callBack, classType);
    }

    /**
     * When executeOnExecutor is true, the cache callback is skipped and onDataLoaded runs directly
     * on the HTTP listener's thread.
     */
    private void requestCategories(final boolean executeOnExecutor, final ToffeeCategoryType type, final GetCategoryCallBack<T> callBack, final Class<T> classType) {
        // Read before the request is sent. The listener later compares the response against this
        // snapshot.
        final String cacheJson = readCachedJson(type);
        if (!executeOnExecutor) {
            final List<T> list = parseCache(cacheJson);
            ThreadHelper.post(new Runnable() {

                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.onCacheLoaded(list);
                    }
                }
            });
        }
        HttpRequest request = new ToffeeBaseCameraRequest(0, ToffeeNetworkUrls.FACEU_TAB_GET, new ToffeeBaseHttpListDataListenerV2() {
            @Override
            public Class getParseClass() {
                return classType;
            }

            @Override
            public void onDataReturn(Object object, String source) {
                ToffeeBaseListResponseBean responseBean = (ToffeeBaseListResponseBean) object;
                // The list is null when the parsed bean is null.
                final List<T> list = responseBean == null ? null : responseBean.data;
                LogUtils.d(logTag, "onDataReturn:%s", source);
                LogUtils.d(logTag, "oldCacheInfo:%s", cacheJson);
                // Compares the raw text, so a reformatted but equal payload counts as changed.
                // With an empty cache, any non-empty response counts as changed.
                final boolean hasChanged = !TextUtils.equals(source, cacheJson);
                LogUtils.d(logTag, "dataChanged:%s", hasChanged);
                // Only a non-empty, changed list is cached and sent to handleResult. A non-null
                // object with null data is skipped here.
                if (object != null && list != null && !list.isEmpty() && hasChanged) {
                    saveCategoryCache(type, source);
                    handleResult(list, type, responseBean.msg, responseBean.errno);
                }
                // Runs whether or not the list was saved, so callers also see null, empty or
                // unchanged results.
                if (!executeOnExecutor) {
                    ThreadHelper.post(new Runnable() {

                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.onDataLoaded(list, hasChanged);
                            }
                        }
                    });
                }else if (callBack != null) {
                    callBack.onDataLoaded(list, hasChanged);
                }
            }
            @Override
            public void onFailure(HttpError error) {
                LogUtils.e(logTag,"updateFaceuCategory:onFailure" + error.toString());
            }
        });
        // Sends the category value as mtype, with rtype fixed at 2 and num at 15.
        request.addGetParameter("mtype", type.getValue());
        request.addGetParameter("rtype", String.valueOf(2));
        request.addGetParameter("num", String.valueOf(15));
        HttpClient.execute(request);
    }

    protected void loadCategories(ToffeeCategoryType type, GetCategoryCallBack<T> callBack, Class<T> classType) {
        fetchInBackground(false, type, callBack, classType);
    }
    protected abstract ArrayList<T> parseCache(String cacheJson);

    protected abstract void handleResult(List<T> list, ToffeeCategoryType type, String msg, int errno);

    /**
     * Synchronized on the instance, as is saveCategoryCache, so a read on this instance never
     * overlaps a write. A null or empty preference comes back as "".
     */
    protected synchronized String readCachedJson(ToffeeCategoryType categoryType) {
        String json = readPreference(cacheKeyPrefix + categoryType.getValue());
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        return json;
    }
}
