/*
 * Process-wide singleton that keeps the repeat-send quantities, a map of boolean flags by key, and
 * entry points that deliver a GiftListBean to a GetGiftListBeanCallBack. Both fetch methods reject
 * a guid of 0 at once. They then do their work on a JobWorker task and post each outcome through
 * ThreadUtils.runOnUiThread. fetchGiftList first asks getGiftListBean and falls back to the base
 * class's callback-based fetch when no categories come back, while loadGiftList goes straight to
 * that fetch. The quantities are filled lazily from getCustomRepeatList by getNumbers, or replaced
 * by updateNumbers.
 */
package com.bralefen.detail.gift;

import android.util.SparseArray;

import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.JobWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//用于存储批量送礼的个数、礼物列表请求和标志位
public class GiftManagerCache extends GiftBaseCache {


    /**
     * volatile, so the double-checked locking in getInstance never hands out a partially
     * constructed instance.
     */
    private static volatile GiftManagerCache instance = null;
    /**
     * Repeat-send quantities, in the order of the last list given to updateNumbers.
     */
    private ArrayList<Long> numbers;

    public static interface GetGiftListBeanCallBack {
        void onSuccess(GiftListBean bean);

        void onFailure();

        void onRepeatList(List<GiftCustomRepeatBean> list);

    }

    /**
     * Filled only by setFlag, which stores a primitive, so no key maps to null; emptied by
     * clearFlags.
     */
    private HashMap<String, Boolean> flags;

    private GiftManagerCache() {
        new SparseArray<>();
        new HashMap<>();
        numbers = new ArrayList<>();
        flags = new HashMap<>();
    }

    public static GiftManagerCache getInstance() {
        if (instance == null) {
            synchronized (GiftManagerCache.class) {
                if (instance == null)
                    instance = new GiftManagerCache();
            }
        }
        return instance;
    }

    public void clearFlags() {
        flags.clear();
    }

    public ArrayList<Long> getNumbers() {
        // An empty list triggers a refill on every call, so when getCustomRepeatList yields
        // nothing it is asked again each time; the field itself is returned, not a copy.
        if (numbers.size() < 1) {
            updateNumbers(getCustomRepeatList());
        }
        return numbers;
    }


    public boolean isFlagged(String key) {
        // The containsKey check makes an unknown key read as false instead of unboxing a null from
        // get.
        if (!flags.containsKey(key))
            return false;
        return flags.get(key);
    }

    /**
     * Loads the gift list of a plain live room (platform 1) ahead of use, so the panel opens with
     * it cached.
     */
    public void preloadGifts(String key) {
        // The cast picks this overload, since a bare null would be ambiguous with the
        // GiftUpdateCallBack overload; with no listener the results are dropped.
        fetchGiftList(key, 1, (GetGiftListBeanCallBack) null);
    }

    // 先取缓存的礼物列表，没有分类时再请求
    public synchronized void fetchGiftList(final String key, int guid, final GetGiftListBeanCallBack l) {

        // A guid of 0 fails without any lookup; the failure is still posted rather than called
        // inline, and a null listener is tolerated.
        if (guid == 0) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        l.onFailure();
                    }
                }
            });
            return;
        }

        final int temp = guid;
        // synchronized covers only the submit; the lookup and the fetch run later on the worker,
        // and the task's null return value goes unused because results travel through the
        // listener.
        JobWorker.submit(new JobWorker.Task<GiftListBean>() {

            @Override
            public GiftListBean doInBackground() {

                final GiftListBean bean = getGiftListBean(temp);
                // A bean counts as usable only when it has at least one category; otherwise the
                // base class's GiftUpdateCallBack overload of fetchGiftList is called, which is a
                // different method, not recursion into this one.
                if (bean != null && bean.category != null && bean.category.size() > 0) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (l != null) {
                                // onSuccess always comes before onRepeatList, which receives the
                                // bean's repeat list as is.
                                l.onSuccess(bean);
                                l.onRepeatList(bean.repeat);
                            }
                        }
                    });
                } else {
                    fetchGiftList(key, temp, new GiftBaseCache.GiftUpdateCallBack() {
                        @Override
                        public void onSuccess(int guid, final GiftListBean bean) {
                            // A success that carries a null bean is reported as a failure.
                            if (bean == null) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (l != null)
                                            l.onFailure();
                                    }
                                });
                            } else {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (l != null) {
                                            l.onSuccess(bean);
                                            l.onRepeatList(bean.repeat);
                                        }

                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(int guid) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (l != null)
                                        l.onFailure();
                                }
                            });
                        }
                    });
                }
                return null;
            }
        });


    }

    // 直接请求礼物列表，不读缓存
    public synchronized void loadGiftList(final String key, int guid, final GetGiftListBeanCallBack l) {

        if (guid == 0) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        l.onFailure();
                    }
                }
            });
            return;
        }

        final int temp = guid;

        JobWorker.submit(new JobWorker.Task<GiftListBean>() {

            @Override
            public GiftListBean doInBackground() {

                // Same delivery as the fallback in fetchGiftList, but getGiftListBean is never
                // consulted.
                fetchGiftList(key, temp, new GiftBaseCache.GiftUpdateCallBack() {
                    @Override
                    public void onSuccess(int guid, final GiftListBean bean) {
                        if (bean == null) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (l != null)
                                        l.onFailure();
                                }
                            });
                        } else {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (l != null) {
                                        l.onSuccess(bean);
                                        l.onRepeatList(bean.repeat);
                                    }

                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int guid) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (l != null)
                                    l.onFailure();
                            }
                        });
                    }
                });
                return null;
            }
        });


    }


    public void updateNumbers(List<GiftCustomRepeatBean> list) {
        // Cleared first, so a null or empty list leaves no quantities and the next getNumbers
        // tries getCustomRepeatList again; duplicates and order are kept.
        numbers.clear();

        if (list == null || list.size() == 0)
            return;

        for (GiftCustomRepeatBean b : list) {
            numbers.add(b.number);
        }
    }


    public void setFlag(String key, boolean flag) {
        flags.put(key, flag);
    }

}
