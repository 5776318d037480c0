/*
 * Keeps one shared, in-memory copy of the user's owned virtual goods, fetched from the mine goods
 * list endpoint and reused for ten minutes. loadMineList parses the reply into display items and a
 * set of unit ids. It also records the gap between server time and the device's elapsed-realtime
 * clock, which getServerTime, formatExpireTime and isExpired depend on. isExpired and
 * removeExpired prune expired entries from the same list and set that getMallItems and the
 * callbacks hand out.
 */
package com.bralefen.virtualimage.manager;

import android.os.SystemClock;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.virtualimage.info.VirtualGoodsInfo;
import com.bralefen.virtualimage.info.VirtualMallItemInfo;
import com.bralefen.virtualimage.info.VirtualMineGoodsInfo;
import com.bralefen.virtualimage.listener.IVirtualUpdataStateListener;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class VirtualMineListManager {
    private static final String TAG = "VirtualMineListManager";
    private static VirtualMineListManager instance;
    /**
     * Starts ten minutes in the past so the first cached load always requests: elapsedRealtime is
     * never negative, so now minus this is at least ten minutes and fails the freshness test.
     */
    private long lastRequestTime = -10 * 60 * 1000;
    private List<VirtualMallItemInfo> mallItems = new ArrayList<>();
    /**
     * Unit ids of every parsed entry that has one, hidden entries included; rebuilt on each
     * successful load and shrunk as expired items are found.
     */
    private Set<String> units = new HashSet<>();
    /**
     * Server clock minus elapsedRealtime at the last sync, in milliseconds; zero until a reply
     * arrives, so getServerTime returns plain uptime before that.
     */
    private long serverTimeOffset = 0;

    public static VirtualMineListManager getInstance() {
        if (instance == null) {
            instance = new VirtualMineListManager();
        }
        return instance;
    }

    /**
     * For example, a sync at uptime 5,000 ms with server time 1,700,000,000,000 ms stores
     * 1,699,999,995,000, and at uptime 65,000 this returns 1,700,000,060,000.
     */
    public long getServerTime() {
        return SystemClock.elapsedRealtime() + serverTimeOffset;
    }

    public void addUnit(String id) {
        if (units != null && !TextUtils.isEmpty(id)) {
            units.add(id);
        }
    }

    public boolean containsUnit(String id) {
        if (units != null && !TextUtils.isEmpty(id)) {
            return units.contains(id);
        }
        return false;
    }

    /**
     * With usecache, hands back the held list at once if the last full load was under ten minutes
     * ago; otherwise queues a request, and the callback later gets the same shared list instance.
     */
    public void loadMineList(final IVirtualUpdataStateListener callback, boolean usecache) {
        if (usecache && (SystemClock.elapsedRealtime() - lastRequestTime) < 10 * 60 * 1000 && mallItems != null) {
            if (callback != null) {
                callback.onUpdateSuccess(mallItems);
            }
            return;
        }
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                if (baseBean != null && !TextUtils.isEmpty(baseBean.data)) {
                    try {
                        // The reply time is multiplied by 1000, so it is read as seconds and kept
                        // as a millisecond offset.
                        syncServerTime(baseBean.time * 1000L);
                        JSONArray arrGoods = new JSONArray(baseBean.data);
                        // Cleared only after the array parses, so malformed data keeps the old
                        // list; it is refilled in place, so holders of getMallItems see the new
                        // contents.
                        if (mallItems != null) {
                            mallItems.clear();
                        }
                        if (units != null) {
                            units.clear();
                        }
                        for (int i = 0; i < arrGoods.length(); i++) {
                            VirtualMineGoodsInfo simpleGoods = JSONUtils.fromJson(VirtualMineGoodsInfo.class, arrGoods.get(i).toString());
                            // Units are collected even for entries whose isShow is not 1, so
                            // containsUnit also reports owned goods that are not listed.
                            if (simpleGoods != null && !TextUtils.isEmpty(simpleGoods.getUnit())) {
                                units.add(simpleGoods.getUnit());
                            }
                            VirtualGoodsInfo goods = new VirtualGoodsInfo();
                            if (simpleGoods != null && simpleGoods.getIsShow() == 1) {
                                goods.setAmount(simpleGoods.getAmount());
                                goods.setBorder(simpleGoods.getBorder());
                                goods.setGoodsId(simpleGoods.getGoodsId());
                                goods.setCorner(simpleGoods.getCorner());
                                goods.setGender(simpleGoods.getGender());
                                goods.setRightIcon(simpleGoods.getRightIcon());
                                goods.setGoodsName(simpleGoods.getGoodsName());
                                goods.setIcon(simpleGoods.getIcon());
                                goods.setUnit(simpleGoods.getUnit());
                            }

                            // 包装成MallItemInfo
                            VirtualMallItemInfo item = new VirtualMallItemInfo();
                            // Only entries with isShow equal to 1 get fields copied and are added
                            // to the list; the rest are skipped.
                            item.setTabType(-1);
                            if (simpleGoods != null && simpleGoods.getIsShow() == 1) {
                                item.setAmount(simpleGoods.getAmount());
                                item.setBorder(simpleGoods.getBorder());
                                item.setCorner(simpleGoods.getCorner());
                                item.setRightIcon(simpleGoods.getRightIcon());
                                item.setGender(simpleGoods.getGender());
                                item.setName(simpleGoods.getGoodsName());
                                item.setIcon(simpleGoods.getIcon());
                                item.addGoods(goods);
                                // Zero marks an item as never expiring, which isExpired skips and
                                // formatExpireTime shows as permanent.
                                if (simpleGoods.getWillExpire() == 1) {
                                    item.setExpireTime(simpleGoods.getExpireTime());
                                } else {
                                    item.setExpireTime(0);
                                }
                                mallItems.add(item);
                            }
                        }
                        // Set only after a full parse, starting the ten-minute cache window.
                        lastRequestTime = SystemClock.elapsedRealtime();
                        if (callback != null) {
                            callback.onUpdateSuccess(mallItems);
                        }
                    } catch (Exception e) {
                        // A parse failure after the clear leaves the list and units partly filled,
                        // so the cache time is reset and the next cached load requests again.
                        lastRequestTime = -10 * 60 * 1000;
                        e.printStackTrace();
                        LogManager.getInstance().logError("virtual_" + TAG, e);
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                } else {
                    // A null bean or empty data counts as failure and leaves the list, units and
                    // timestamp as they were.
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }

            @Override
            public void onFailure(HttpError httpError, int i, String s, BaseBean baseBean) {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        };
        ModelRequest request = new ModelRequest(HttpConstant.VirtualImage.MINE_GOODS_LIST, listener);
        HttpClient.addRequest(request);
    }

    public List<VirtualMallItemInfo> getMallItems() {
        return mallItems;
    }

    private void syncServerTime(long time) {
        this.serverTimeOffset = time - SystemClock.elapsedRealtime();
    }

    /**
     * Renders the time left until an absolute server-clock millisecond time, with a month as 30
     * days and a year as 360. Each branch takes whole larger units and raises a zero remainder to
     * 1, e.g. 3 days 20 minutes gives "3天1小时", 45 days gives "1月15天", 400 days gives "1年1月".
     */
    public String formatExpireTime(long time) {
        if (time <= 0) {
            return "永久";
        }
        long diff = time - getServerTime();
        long minDiff = 60 * 60 * 1000;
        long dayDiff = 24 * 60 * 60 * 1000;
        long monthDiff = 30L * 24 * 60 * 60 * 1000;
        long yearDiff = 12L * 30 * 24 * 60 * 60 * 1000;
        if (diff <= 0) {
            return "已过期";
        } else if (diff < minDiff) {
            // Anything under an hour is shown as one hour rather than zero.
            return "0天1小时";
        } else if (diff < dayDiff) {
            long h = (long) (diff / 60 / 60 / 1000);
            return "0天" + h + "小时";
        } else if (diff < monthDiff) {
            long d = (long) (diff / 24 / 60 / 60 / 1000);
            long h = (long) ((diff - d * 24 * 60 * 60 * 1000) / 60 / 60 / 1000);
            if (h < 1) {
                h = 1;
            }
            return d + "天" + h + "小时";
        } else if (diff < yearDiff) {
            long m = (long) (diff / 30 / 24 / 60 / 60 / 1000);
            long d = (long) ((diff - m * 30 * 24 * 60 * 60 * 1000) / 24 / 60 / 60 / 1000);
            if (d < 1) {
                d = 1;
            }
            return m + "月" + d + "天";
        } else {
            long y = (long) (diff / 12 / 30 / 24 / 60 / 60 / 1000);
            long m = (long) ((diff - y * 12 * 30 * 24 * 60 * 60 * 1000) / 30 / 24 / 60 / 60 / 1000);
            if (m < 1) {
                m = 1;
            }
            return y + "年" + m + "月";
        }
    }

    /**
     * True when the expire time is nonzero and before the estimated server time; it also drops the
     * unit of the item's first goods from the owned set.
     */
    public boolean isExpired(VirtualMallItemInfo item) {
        if (item != null && item.getExpireTime() != 0
                && item.getExpireTime() < getServerTime()) {
            if (item.getGoods() != null && item.getGoods().get(0) != null) {
                VirtualGoodsInfo goods = item.getGoods().get(0);
                units.remove(goods.getUnit());
            }
            return true;
        }
        return false;
    }

    public boolean removeExpired() {
        boolean isRemoved = false;
        if (mallItems != null) {
            // Walks backwards so removing index i does not shift the items still to check; returns
            // true if at least one item went.
            for (int i = mallItems.size() - 1; i >= 0; i--) {
                if (VirtualMineListManager.getInstance().isExpired(mallItems.get(i))) {
                    VirtualMallItemInfo item = mallItems.get(i);
                    if (item.getGoods() != null && item.getGoods().get(0) != null) {
                        VirtualGoodsInfo goods = item.getGoods().get(0);
                        units.remove(goods.getUnit());
                    }
                    mallItems.remove(i);
                    isRemoved = true;
                }
            }
        }
        return isRemoved;
    }
}
