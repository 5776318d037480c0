/*
 * Loads user records by uid through a user-info POST request, keeps each answer in a per-uid
 * cache, and fans one network answer out to every caller that asked while it was in flight.
 * loadBean is the entry point: it queues the callback when the uid is already being fetched,
 * otherwise serves the cache or calls requestBean, whose listener stores the result and drains the
 * queue. requestingUids, callBackQueues and beanCache are shared state that release empties;
 * fetchBean goes straight to the network and touches none of them.
 */
package com.bralefen.lashou;

import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import com.bralefen.bean.AuchorBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class LaShouBorderMedalAuchorBeanHelper {

    private static volatile LaShouBorderMedalAuchorBeanHelper instance;
    private static final Object lock = new Object();

    /**
     * Answers by uid; a uid mapped to null makes loadBean return without calling anyone back.
     */
    private final ArrayMap<String, AuchorBean> beanCache = new ArrayMap<>();

    /**
     * Callbacks that arrived while their uid was in flight, delivered in arrival order by
     * drainCallBacks.
     */
    private final ArrayMap<String, Queue<CallBack>> callBackQueues = new ArrayMap<>();

    /**
     * Uids with a request sent and no answer yet; while a uid is here, loadBean queues instead of
     * sending.
     */
    private final ArraySet<String> requestingUids = new ArraySet<>();

    /**
     * Set by release so a late response still fills the cache but calls nobody; loadBean clears it
     * again.
     */
    private boolean released = false;

    private LaShouBorderMedalAuchorBeanHelper() {
    }

    public static LaShouBorderMedalAuchorBeanHelper getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LaShouBorderMedalAuchorBeanHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Polls each queued callback in FIFO order and hands it the bean, leaving the queue empty but
     * still mapped; returns true only when there was nothing to deliver.
     */
    private boolean drainCallBacks(String uid, AuchorBean bean) {
        Queue<CallBack> callBacks = callBackQueues.get(uid);
        if (callBacks == null || callBacks.isEmpty()) {
            return true;
        }
        while (!callBacks.isEmpty()) {
           CallBack cb = callBacks.poll();
           if (cb == null) {
               continue;
           }
            cb.onBeanLoaded(bean);
        }
        return false;
    }

    private void requestBean(String uid, CallBack callBack) {
        ModelRequestListener<AuchorBean> requestListener = new ModelRequestListener<AuchorBean>() {
            @Override
            public void onResponse(AuchorBean auchorBean) {
                beanCache.remove(uid);
                beanCache.put(uid, auchorBean);
                requestingUids.remove(uid);
                if (released) {
                    return;
                }
                // The direct callback runs before the queued ones, so the first caller hears
                // first.
                if (callBack != null) {
                    callBack.onBeanLoaded(auchorBean);
                }
                drainCallBacks(uid, auchorBean);
            }

            @Override
            public void onAsyncResponse(AuchorBean auchorBean) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, AuchorBean obj) {
                // A failure drops the queued callbacks of this uid, and none of them is told.
                beanCache.remove(uid);
                requestingUids.remove(uid);
                callBackQueues.remove(uid);
            }
        };
        HashMap<String, String> param = new HashMap<>();
        param.put("uid", String.valueOf(uid));
        HttpRequest request = new ModelRequest<>(1, HttpConstant.Login.USER_INFO, requestListener);
        request.setPostParameters(param);
        HttpClient.send(request);
        // The uid is marked in flight right after the send call, so later loadBean calls for it
        // queue their callbacks instead of sending again.
        requestingUids.add(uid);
    }

    public void release() {
        released = true;
        requestingUids.clear();
        callBackQueues.clear();
        beanCache.clear();
    }

    public void setAutoRefresh(boolean auto) {}

    /** Asks the server for the user again, past the cache; the callback gets the answer. */
    public void requestAuthor(String uid, CallBack cb) {
        loadBean(uid, true, cb);
    }

    public void loadBean(String uid, boolean force, CallBack cb) {
        // Any load undoes an earlier release, so responses deliver again.
        released = false;
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // A duplicate call while in flight never sends a second request, and a null callback is
        // simply dropped.
        if (requestingUids.contains(uid)) {
            if (cb == null) {
                return;
            }
            Queue<CallBack> callBacks = callBackQueues.get(uid);
            if (callBacks == null) {
                callBacks = new LinkedList<>();
                callBackQueues.put(uid, callBacks);
            }
            callBacks.add(cb);
            return;
        }
        // force skips the cache but not the in-flight check above, so a forced call during a fetch
        // waits for that fetch's answer.
        if (force) {
            requestBean(uid, cb);
            return;
        }
        if (beanCache.containsKey(uid)) {
            AuchorBean bean = beanCache.get(uid);
            if (bean == null) {
                return;
            }
            // The cached bean is stamped with the uid under both fields before delivery, and
            // drainCallBacks then serves any callbacks still queued.
            bean.uid = uid;
            bean.userid = uid;
            if (cb != null) {
                cb.onBeanLoaded(bean);
            }
            drainCallBacks(uid, bean);
            return;
        }
        requestBean(uid, cb);
    }

    /**
     * One-off request with its own listener: no caching, no queuing, and a failure calls nothing.
     */
    public void fetchBean(String uid, CallBack callBack) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        ModelRequestListener<AuchorBean> requestListener = new ModelRequestListener<AuchorBean>() {
            @Override
            public void onResponse(AuchorBean auchorBean) {
                if (callBack != null) {
                    callBack.onBeanLoaded(auchorBean);
                }
            }

            @Override
            public void onAsyncResponse(AuchorBean auchorBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, AuchorBean obj) {

            }
        };
        HashMap<String, String> param = new HashMap<>();
        param.put("uid", String.valueOf(uid));
        HttpRequest request = new ModelRequest<>(1, HttpConstant.Login.USER_INFO, requestListener);
        request.setPostParameters(param);
        HttpClient.send(request);
        return;
    }

    public interface CallBack{

        void onBeanLoaded(AuchorBean bean);
    }

}
