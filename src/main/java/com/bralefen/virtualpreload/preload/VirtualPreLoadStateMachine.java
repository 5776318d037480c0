/*
 * Runs a background polling loop that keeps cached preload data for the virtual avatar features
 * current and feeds its resource units to a zip download queue. A singleton owns a dedicated
 * handler thread whose PLoadHandler drives the cycle through message codes: 881 starts from cached
 * data or an immediate check, 883 marks the poll timer as elapsed, 882 reports that a zip round
 * finished, and 8888 asks for a version check at once. A new poll runs only after both the timer
 * and the previous zip round are done; each poll fetches a version record, refetches preload or
 * goods data when their stored versions differ, and then queues zips from the stored preload.
 * Static helpers keep the preload JSON and the preload and goods versions in preferences, and bad
 * preload data clears that cache and retries after 5 seconds.
 */
package com.bralefen.virtualpreload.preload;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowHandlerThread;
import com.didiglobal.booster.instrument.ShadowThread;
import com.bralefen.base.BaseApplication;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.virtualimage.info.VirtualCommonBean;
import com.bralefen.virtualimage.manager.VirtualCommonManager;
import com.bralefen.virtualimage.manager.VirtualConfig;
import com.bralefen.virtualimage.manager.VirtualGoodsListManager;
import com.bralefen.virtualimage.manager.VirtualSyncImageManager;
import com.bralefen.virtuallive.manager.VirtualLiveBackgroundManager;
import com.bralefen.virtuallive.manager.VirtualLiveRoleManager;
import com.bralefen.virtualpreload.VirtualGlobal;
import com.bralefen.virtualpreload.preloadbean.VirtualPreLoadBean;
import com.qihoo.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualPreLoadStateMachine {

    /**
     * Set once start() has sent the first 881 message, so later start() calls do not begin a
     * second cycle.
     */
    public boolean started = false;
    private static VirtualPreLoadStateMachine instance;
    private PLoadHandler handler;
    private HandlerThread handlerThread;
    private PreResourceLoadZipMachine zipMachine;

    /**
     * Counts every start() call, including the delayed calls start() posts for itself; once it
     * passes 6, start() returns at once.
     */
    public int pollCount = 0;

    /**
     * Lazily creates the single instance under the class lock; each construction starts its own
     * handler thread and zip machine.
     */
    public static synchronized VirtualPreLoadStateMachine getInstance() {
        if (instance == null) {
            instance = new VirtualPreLoadStateMachine("virtualpreload");
        }
        return instance;
    }

    public VirtualPreLoadStateMachine(String name) {
        // The polling thread is created and named through Booster's shadow thread helpers, and it
        // is started before getLooper so the looper exists for the handler.
        handlerThread = new ShadowHandlerThread(name, "\u200bcom.bralefen.virtualpreload.preload.VirtualPreLoadStateMachine");
        ShadowThread.setThreadName(handlerThread, "\u200bcom.bralefen.virtualpreload.preload.VirtualPreLoadStateMachine");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();

        // The zip queue reports back through this callback: stateFinished ends a download round,
        // and stateDownloading marks the high-priority packages as done.
        zipMachine = new PreResourceLoadZipMachine("virtualpreloadzip", new PreResourceLoadZipMachine.ZipLoadOverCallBack() {
            @Override
            public void onStateChanged(int state) {
                if (state == PreResourceLoadZipMachine.stateFinished) {
                    VirtualGlobal.setAllZipLoadOver(true);

                    VirtualGlobal.setUnloadCount(VirtualGlobal.unloadCount.get() + 0);

                    VirtualSyncImageManager.getInstance().refresh();

                    setAllowLoadAtNoWiFi(false);

                    // Any unit still unloaded after the round makes arg1 1, which tells the
                    // handler to queue the zips again on the next check; otherwise arg1 is 0.
                    final boolean anyUnloaded = VirtualGlobal.unloadCount.get() > 0;

                    if (VirtualGlobal.isDebug()) {
                        LivingLog.info("VirtualPreLoadStateMachine", "$$$$$$---所有资源包下载完成-----callback-----上一次zip队列加载完成---isNeedLocalToLoadZip==" +
                                handler.needsLocalLoad + "LoadOver==" + VirtualGlobal.getLoadOverCount() + "    UnLoadCounts==" + VirtualGlobal.getUnloadCounts());
                    }

                    // Removing a pending 882 first keeps only one completion report queued; the
                    // handler then reopens its zip gate and may start the next poll.
                    handler.removeMessages(882);
                    Message message = new Message();
                    message.what = 882;
                    message.arg1 = anyUnloaded ? 1 : 0;
                    handler.sendMessage(message);
                } else if (state == PreResourceLoadZipMachine.stateDownloading) {
                    VirtualGlobal.setPriorityZipLoadOver(true);
                    if (VirtualGlobal.isDebug()) {
                        LivingLog.info("VirtualPreLoadStateMachine", "$$$$$$---高优先级资源包下载完成-----callback");
                    }
                }
            }
        });

        // The handler is bound to the polling thread's looper, so its message handling and the
        // state changes made there run on that thread.
        createHandler(name, looper, zipMachine);
        started = false;
    }

    private void createHandler(String name, Looper looper, PreResourceLoadZipMachine zipMachine) {
        handler = new PLoadHandler(looper, zipMachine);
    }

    /**
     * Returns the raw preload JSON last stored by savePreload; hasLocalData and checkLocalState
     * treat null and empty alike as no data.
     */
    public static String getSavePreload() {
        return PreferenceManagerLite.getString(
                PreloadPref.PRELOAD);
    }

    /**
     * Stores the text as given, then, if it is not empty, parses its common section into
     * VirtualCommonManager and invalidates the goods list; an empty string only clears the stored
     * text. Parse errors are printed and leave the stored string in place.
     */
    public static void savePreload(String sign) {
        PreferenceManagerLite.putString(
                PreloadPref.PRELOAD, sign);
        if (!TextUtils.isEmpty(sign)) {
            try {
                JSONObject object = new JSONObject(sign);
                String commonText = object.optString(PreloadPref.COMMON);

                VirtualCommonBean common = VirtualCommonBean.parseCommon(commonText);
                if (common != null) {
                    VirtualCommonManager.getInstance().saveCommon(common);
                }
                VirtualGoodsListManager.getInstance().invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when both the new and the stored version are non-empty and equal, so an empty
     * stored version, as left by onPreloadError, always forces a new preload fetch.
     */
    public static boolean isPreloadVersionSame(String newPreLoadVersion) {
        if (!TextUtils.isEmpty(newPreLoadVersion) && !TextUtils.isEmpty(PreferenceManagerLite.getString(PreloadPref.PRELOAD_VERSION))) {
            if (VirtualGlobal.isDebug()) {
                LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------当前preLoadVersion===" + PreferenceManagerLite.getString(PreloadPref.PRELOAD_VERSION) +
                        "   对比-----preLoadVersion===" + newPreLoadVersion);
            }
            return TextUtils.equals(PreferenceManagerLite.getString(PreloadPref.PRELOAD_VERSION), newPreLoadVersion);
        }
        return false;
    }

    public static void savePreloadVersion(String newPreLoadVersion) {
        PreferenceManagerLite.putString(
                PreloadPref.PRELOAD_VERSION, newPreLoadVersion);
    }

    /**
     * Same rule as the preload check: either version empty gives false, so the goods list is
     * requested again.
     */
    public static boolean isGoodsVersionSame(String newGoodsVersion) {
        if (!TextUtils.isEmpty(newGoodsVersion) && !TextUtils.isEmpty(PreferenceManagerLite.getString(GoodsPref.GOODS_VERSION))) {
            return TextUtils.equals(PreferenceManagerLite.getString(GoodsPref.GOODS_VERSION), newGoodsVersion);
        }
        return false;
    }

    public static void saveGoodsVersion(String newGoodsVersion) {
        PreferenceManagerLite.putString(
                GoodsPref.GOODS_VERSION, newGoodsVersion);
    }

    /**
     * When cloud control is off, start() reposts itself on the handler after pollCount × 10000 ms:
     * 10 s, then 20 s, and so on up to 60 s, 210 s in all, after which the next call returns. If
     * cloud control is on but preload is off, nothing is reposted and the cycle does not begin.
     */
    public void start() {
        // 最多尝试6次，云控未打开时逐次延后再判断
        this.pollCount++;
        if (pollCount > 6) {
            return;
        }
        if (PreferenceManager.isVirtualCloudControlOpen() && PreferenceManager.isVirtualPreloadOpen()) {
            if (!this.started) {
                this.started = true;
                // Both gates open so that, when no local data exists, the immediate 883 sent by
                // the 881 branch starts a poll right away.
                handler.timerUp = true;
                handler.allZipLoadOver = true;
                Message message = new Message();
                message.what = 881;
                handler.sendMessage(message);
                if (VirtualGlobal.isDebug()) {
                    LivingLog.info("VirtualPreLoadStateMachine", "START---START---START---START---START---START" + this.started);
                }
            }
        } else {
            if (!PreferenceManager.isVirtualCloudControlOpen()) {
                LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------当前判断云控未打开---轮询再次判断运控---时间==" + pollCount * 20 * 1000 + "s");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        start();
                    }
                }, pollCount * 10 * 1000);

            }
        }
    }

    /**
     * Preference keys for the stored preload JSON and its version, plus the JSON field that holds
     * the common section.
     */
    private static class PreloadPref {
        public static final String PRELOAD_VERSION = "preloadversion";
        public static final String COMMON = "common";
        public static final String PRELOAD = "save_preload";
    }

    private static class GoodsPref {
        public static final String GOODS_VERSION = "goodsversion";
    }

    /**
     * Forwards the flag to the zip machine's foreground state; the finished callback sets it back
     * to false after each round, and a null zip machine is ignored.
     */
    public void setAllowLoadAtNoWiFi(boolean isForeground) {
        if (VirtualGlobal.isDebug()) {
            LivingLog.info("VirtualPreLoadStateMachine", "$$$$$$---设置allowLoadAtNoWiFi=" + isForeground);
        }

        if (zipMachine != null) {
            zipMachine.setForeground(isForeground);
        }
    }

    /**
     * Only sets the handler flag; poll() reads it the next time the timer or a finished zip round
     * starts a poll, and requests already sent go on.
     */
    public void setPollingPaused(boolean paused) {

        handler.setPaused(paused);
    }

    /** While the host is live, polling pauses so the preload does not compete with the stream. */
    public void setLiving(boolean living) {
        setPollingPaused(living);
    }

    /** In the avatar editor the zips may load without Wi-Fi, as in the foreground. */
    public void setInEditPage(boolean inEditPage) {
        setAllowLoadAtNoWiFi(inEditPage);
    }


    /**
     * Asks the polling thread for an immediate version check; the 8888 branch calls requestVersion
     * directly, so the pause flag and the two gates are not consulted.
     */
    public void triggerPoll() {

        if (handler != null) {
            handler.sendEmptyMessage(8888);
        }
    }


    /**
     * Runs the poll cycle on the polling thread. A poll needs two gates open: timerUp, set by each
     * 883 timer message, and allZipLoadOver, set by each 882 completion report; whichever of the
     * two arrives second starts poll().
     */
    private static class PLoadHandler extends Handler {
        //小于1时需要把本地数据加入zip下载队列
        private int needsLocalLoad = 0;
        /**
         * When true, handleMessage drops every message.
         */
        private boolean destroyed = false;
        //zip包队列是否加载完成
        private boolean allZipLoadOver = true;
        // 轮询间隔计时是否到达
        private boolean timerUp = true;
        //preload请求失败时候的重试次数
        private int retryCount = 0;
        private PreResourceLoadZipMachine zipMachine;
        /**
         * Set through setPaused; poll() skips its request while it is true, but only if local
         * preload data exists.
         */
        private boolean paused;

        /**
         * With no connection the cycle is parked: both gates are opened and a normal-length timer
         * is posted, so the 883 it sends starts poll() again.
         */
        private boolean checkNoNetwork() {
            if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
                allZipLoadOver = true;
                timerUp = true;
                schedulePoll(2);
                return true;
            }
            return false;
        }

        /**
         * Fetches the full preload data for the given version; clearing needsLocalLoad first makes
         * the following checkLocalState queue the zips.
         */
        private void requestPreload(final String preloadVersion) {
            if (checkNoNetwork()) return;
            needsLocalLoad = 0;
            if (VirtualGlobal.isDebug()) {
                LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------网络拉取preload数据---当前isNeedLocalToLoadZip==" + needsLocalLoad);
            }
            JsonAsyncRequestListener jsonRequestListener = new JsonAsyncRequestListener() {
                @Override
                public void onAsyncJsonResponse(JSONObject object) {
                    // A null response stops here without touching the zip queue; the timer already
                    // posted by requestVersion starts the next poll.
                    if (object == null) {
                        if (VirtualGlobal.isDebug()) {
                            LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------onResponse---请求/VirtualImage/getRoleList接口---null");
                        }
                        return;
                    }
                    String data = object.optString("data");
                    // The version is saved only together with non-empty data, so an empty data
                    // field keeps the old version and the next poll fetches again.
                    if (!TextUtils.isEmpty(data)) {
                        savePreload(data);
                        savePreloadVersion(preloadVersion);
                        if (VirtualGlobal.isDebug()) {
                            LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------保存preload数据和preloadversion");
                        }
                    }
                    // Runs even when nothing new was saved, so zips are queued from whatever
                    // preload is stored; with nothing stored this ends in onPreloadError.
                    checkLocalState();
                }

                @Override
                public void onResponse(JSONObject json) {
                }

                // Failure is only logged; the next poll comes from the timer posted by
                // requestVersion.
                @Override
                public void onFailure(HttpError error, int statusCode, String msg, JSONObject
                        object) {
                    if (VirtualGlobal.isDebug()) {
                        LivingLog.debug("VirtualPreLoadStateMachine", "@@@@@@------请求/VirtualImage/getRoleList接口---onFailure msg = " +
                                msg + " : errno=" + statusCode);
                    }
                }
            };
            JsonRequest request = new JsonRequest(0, HttpConstant.VirtualImage.GET_ROLE_LIST, jsonRequestListener);
            HttpClient.addRequest(request);
        }

        /**
         * In debug builds the interval is a fixed 120000 ms; otherwise it is 600000 ms plus up to
         * 120000 ms of random jitter, e.g. Math.random() = 0.5 gives 660000 ms, so each poll lands
         * between 10 and 12 minutes.
         */
        private long getPollDelay() {
            if (VirtualGlobal.isDebug()) {
                LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------定时轮询时间==" + 120 * 1000);
                return 120 * 1000;
            }
            double delay = 600000 + Math.random() * (120 * 1000);
            if (VirtualGlobal.isDebug()) {
                LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------定时轮询时间==" + (long) delay);
            }
            return (long) delay;
        }

        /**
         * Fetches the version record for this client version and the android platform, then
         * decides which data to refetch.
         */
        private void requestVersion() {
            if (VirtualGlobal.isDebug()) {
                LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------" + "getVersion---获取版本号--开始111111");
            }
            if (checkNoNetwork()) {
                return;
            }
            schedulePoll(0);//待请求的时候也往后延后定时时间
            if (VirtualGlobal.isDebug()) {
                LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------" + "getVersion---获取版本号--开始22222");
            }
            JsonAsyncRequestListener jsonRequestListener = new JsonAsyncRequestListener() {

                @Override
                public void onResponse(JSONObject json) {
                }

                @Override
                public void onAsyncJsonResponse(JSONObject object) {
                    if (object == null) {
                        if (VirtualGlobal.isDebug()) {
                            LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------onResponse---请求" + "/VirtualImage" +
                                    "/getVersion接口---null");
                        }
                        return;
                    }

                    try {
                        // getJSONObject and getString throw when a key is missing, so a record
                        // without data, goods, preload or newGoods skips this whole step;
                        // imageRole and background use optString and fall back to empty strings.
                        JSONObject data = object.getJSONObject("data");
                        if (data != null) {
                            final String goodsVersion = data.getString("goods");
                            String preloadVersion = data.getString("preload");
                            String newGoods = data.getString("newGoods");
                            String roleVersion = data.optString("imageRole");
                            String backgroundVersion = data.optString("background");

                            VirtualLiveBackgroundManager.updateVersion(backgroundVersion);
                            VirtualLiveRoleManager.updateVersion(roleVersion);

                            VirtualConfig.setNewGoods(newGoods);

                            // A changed or empty stored preload version fetches new preload data,
                            // whose response calls checkLocalState itself; otherwise the stored
                            // data is checked and queued directly.
                            if (!VirtualPreLoadStateMachine.isPreloadVersionSame(preloadVersion)) {
                                requestPreload(preloadVersion);
                            } else {
                                checkLocalState();
                            }
                            // The goods version is saved only on success, so a failed goods
                            // request is repeated on the next poll.
                            if (!VirtualPreLoadStateMachine.isGoodsVersionSame(goodsVersion)) {
                                VirtualGoodsListManager.requestGoodsList(new VirtualGoodsListManager.UpdataStateListener() {
                                    @Override
                                    public void onSuccess() {
                                        if (VirtualGlobal.isDebug()) {
                                            LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------重新保存goodsversion");
                                        }
                                        saveGoodsVersion(goodsVersion);
                                    }

                                    @Override
                                    public void onFailed() {

                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpError error, int statusCode, String msg, JSONObject
                        object) {
                    if (VirtualGlobal.isDebug()) {
                        LivingLog.debug("VirtualPreLoadStateMachine", "@@@@@@------" + "请求" + "/VirtualImage" +
                                "/getVersion接口---onFailure msg = " + msg + " : errno=" + statusCode);
                    }
                }
            };

            Map<String, String> params = new HashMap<>();
            params.put("clientVersion", AppEnvLite.getVersionName());
            params.put("devicePlatform", "android");
            String url = HttpUtils.buildUrl(HttpConstant.VirtualImage.GET_VERSION, params);

            JsonRequest request = new JsonRequest(0, url, jsonRequestListener);
            HttpClient.addRequest(request);
        }

        /**
         * Starts one poll: closes the timer gate and requests the version record.
         */
        private void poll() {
            // While paused by setPaused or by VirtualConfig, a poll is skipped only when local
            // data exists; with nothing cached the request goes ahead anyway.
            if (paused || VirtualConfig.isPreloadPaused()) {
                //需要轮训的时候，查看本地存储preload数据
                if (!hasLocalData()) {
                } else {
                    //直接定时暂停后轮询
                    schedulePoll(1);
                    if (VirtualGlobal.isDebug()) {
                        LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------当前轮询已经被暂停---本地有数据");
                    }
                    return;
                }
            }
            // Cleared here and set again only by the next 883, so a finished zip round cannot
            // start another poll before the timer runs out.
            this.timerUp = false;
            requestVersion();
        }

        /**
         * True only when the stored preload parses and has at least one unit; any parse exception
         * counts as no data.
         */
        private boolean hasLocalData() {
            String localCommon = getSavePreload();
            LivingLog.debug("VirtualPreLoadStateMachine", "local common data = " + localCommon);

            if (TextUtils.isEmpty(localCommon)) {
                return false;
            } else {
                try {
                    JSONObject object = new JSONObject(localCommon);
                    VirtualPreLoadBean preloadBean = VirtualPreLoadBean.analysis(object);
                    if (preloadBean != null && preloadBean.unitList != null && preloadBean.unitList
                            .size() > 0) {
                        return true;
                    }
                } catch (Exception e) {
                }
            }
            return false;
        }

        /**
         * Codes 0, 1 and 2 differ only in their debug log and all post 883 after getPollDelay;
         * code 3 posts it after 5000 ms. Pending 883 messages are removed first, so a new timer
         * replaces any earlier one.
         */
        private void schedulePoll(int op) {
            if (op == 0) {
                if (VirtualGlobal.isDebug()) {
                    LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------正常---发送定时轮询消息-------定时时间30s");
                }
            } else if (op == 1) {
                if (VirtualGlobal.isDebug()) {
                    LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------暂停轮询---发送定时轮询消息-------定时时间30s");
                }
            } else if (op == 2) {
                if (VirtualGlobal.isDebug()) {
                    LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------没有网络---发送定时轮询消息-------定时时间30s");
                }
            }
            if (op == 3) {
                removeMessages(883);
                Message message = new Message();
                message.what = 883;
                sendMessageDelayed(message, 5000L);
                if (VirtualGlobal.isDebug()) {
                    LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------getpreload数据有问题--发送定时消息重新获取数据-------定时时间5s");
                }
            } else {
                removeMessages(883);
                Message message = new Message();
                message.what = 883;
                sendMessageDelayed(message, getPollDelay());
            }
        }

        /**
         * Clears the stored preload and its version so the next poll finds no local data and
         * refetches. Retries run while retryCount is at most 5, so counts 0 to 5 give six retries
         * 5 s apart; after that onPreloadError schedules nothing itself.
         */
        private void onPreloadError() {
            savePreload("");
            savePreloadVersion("");
            if (retryCount <= 5) {
                retryCount++;
                schedulePoll(3);
            }
        }

        /**
         * Loads the stored preload, hands it to the shared VirtualGlobal.preLoadBean, and queues
         * its zips unless needsLocalLoad shows the last round loaded everything. Empty or
         * unparsable data goes to onPreloadError, while a null result from analysis does nothing.
         */
        private void checkLocalState() {
            final String localCommon = getSavePreload();
            if (!TextUtils.isEmpty(localCommon)) {
                if (VirtualGlobal.isDebug()) {
                    LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------本地保存的数据getSavePreload()==" + localCommon);
                }
                try {
                    JSONObject object = new JSONObject(localCommon);
                    final VirtualPreLoadBean preloadBean = VirtualPreLoadBean.analysis(object);
                    if (preloadBean != null) {
                        // The bean is assigned in the task's onComplete, passed to
                        // JobWorker.submitOnUiThread, rather than directly on the polling thread.
                        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                            @Override
                            public void onComplete(Object r) {
                                VirtualGlobal.preLoadBean = preloadBean;
                            }
                        });

                        if (VirtualGlobal.isDebug()) {
                            LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------switchCheckLocalState----isNeedLocalToLoadZip==" + needsLocalLoad + "");
                        }
                        // needsLocalLoad没有变成0，一直都不会主动去执行zip下载队列，就没办法触发all_zip_load_over
                        if (needsLocalLoad < 1) {
                            addToZipQueue(preloadBean);
                        } else {
                            if (VirtualGlobal.isDebug()) {
                                LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------preload的version没有变化，且已isNeedLocalToLoadZip>=1了，不需要再去验证下载");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onPreloadError();
                }
            } else {
                LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------preload保存的本地数据异常为null,立即启动getversion流程");
                onPreloadError();
            }
        }

        /**
         * Resets the shared load and unload counters so the finished callback counts only this
         * round, then closes the zip gate until the next 882.
         */
        private void addToZipQueue(VirtualPreLoadBean preloadBean) {
            if (VirtualGlobal.isDebug()) {
                LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------添加数据到zip包队列，准备开始zip队列下载资源");
            }
            VirtualGlobal.loadCount.set(0);
            VirtualGlobal.unloadCount.set(0);
            //预加载完成后，紧接着就是zip队列的下载资源了
            if (preloadBean == null || zipMachine == null || preloadBean.unitList.size() <= 0) {
                // A missing bean, missing zip machine or empty unit list is treated as bad data
                // and goes to onPreloadError without closing the zip gate.
                onPreloadError();
                return;
            }
            allZipLoadOver = false;
            zipMachine.addBeans(preloadBean.unitList);
        }

        /**
         * Dispatches the message codes on the polling thread.
         */
        @Override
        public final void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }

            if (msg.what == 881) {
                LivingLog.info("VirtualPreLoadStateMachine", "          第一次优先加载本地的数据                     ");
                // At first start, cached data is used at once: the normal timer is posted and the
                // cached zips are queued. With nothing cached, an immediate 883 opens the timer
                // gate and, with allZipLoadOver set by start(), polls at once.
                if (hasLocalData()) {
                    LivingLog.info("VirtualPreLoadStateMachine", "          本地有数据---开始 解析---验证---加载  并且发出定时消息           ");
                    schedulePoll(0);
                    checkLocalState();

                } else {//本地没有数据
                    LivingLog.info("VirtualPreLoadStateMachine", "          本地没有数据---立即开始进行getversion流程            ");
                    removeMessages(883);
                    Message delymsg = new Message();
                    delymsg.what = 883;
                    sendMessage(delymsg);
                }
            } else if (msg.what == 882) {
                allZipLoadOver = true;
                // arg1 1 means some units did not load, so needsLocalLoad goes back to 0 and the
                // next check queues them again; each fully loaded round adds 1, e.g. after one
                // full round it is 1 and an unchanged version no longer requeues the zips.
                if (msg.arg1 == 1) {
                    needsLocalLoad = 0;
                } else {
                    needsLocalLoad += 1;
                }
                if (VirtualGlobal.isDebug()) {
                    LivingLog.info("VirtualPreLoadStateMachine", "                               ");
                    LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------收到上一次下载zip队列完成消息----ALL_ZIP_LOAD_OVER_CMD---需判断定时时间到没到-----mTimerUp==" + timerUp + "-----尝试启动下一次轮询");
                }

                // The completion starts a poll only if the timer already fired while the zips were
                // loading; otherwise the pending 883 will.
                if (timerUp) {
                    if (VirtualGlobal.isDebug()) {
                        LivingLog.info("", "@@@@@@------上一次下载zip队列完成--并且--定时轮询时间已到了----启动下一次轮询");
                    }
                    poll();
                }


            } else if (msg.what == 883) {
                // Opening the timer gate here means a zip round still in progress defers the poll
                // until its 882 arrives.
                timerUp = true;
                if (VirtualGlobal.isDebug()) {
                    LivingLog.info("VirtualPreLoadStateMachine", "                               ");
                    LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------收到定时轮询时间到了的消息----TIME_UP_CMD---需判上一次zip下载流程是否结束-----mAllZipLoadOver==" + allZipLoadOver + "-----尝试启动下一次轮询");
                }

                if (allZipLoadOver) {
                    if (VirtualGlobal.isDebug()) {
                        LivingLog.info("VirtualPreLoadStateMachine", "@@@@@@------定时轮询时间到了--并且--上一次zip下载流程已结束结束----启动下一次轮询");
                    }
                    poll();
                }


            } else if (msg.what == 8888) {
                // Skips the pause check and leaves timerUp unchanged.
                requestVersion();
            }
        }

        public void setPaused(boolean paused) {
            if (VirtualGlobal.isDebug()) {
                if (paused) {
                    LivingLog.info("VirtualPreLoadStateMachine", "$$$$$$---请求轮询暂停");
                } else {
                    LivingLog.info("VirtualPreLoadStateMachine", "$$$$$$---轮询由暂停重新开始");
                }
            }

            this.paused = paused;
        }

        /**
         * Keeps the zip machine shared with the outer class, so addToZipQueue feeds the same queue
         * whose callback reports 882.
         */
        private PLoadHandler(Looper looper, PreResourceLoadZipMachine zipMachine) {
            super(looper);
            this.zipMachine = zipMachine;
        }

    }

}
