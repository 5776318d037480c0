/*
 * Fetches cloud-control values with one GET carrying every processor's key, then parses and
 * applies the answer on a single daemon worker thread. apply compares each value with the copy
 * kept in an xUtils database, so only new or changed values, or all of them on a forced refresh,
 * reach a processor and the event bus. Every database read and write here runs on that worker, one
 * task at a time. query reads a stored value on the same worker and calls back on the main thread,
 * whereas processors in apply run on the worker.
 */
package com.bralefen.cloudcontrol;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bralefen.cloudcontrol.info.CloudControlState;
import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Cloud control: asks the server for the values of the given keys, keeps each in the local store
 * and, when a value is new or changed (or on a forced refresh), hands it to the key's processor
 * and posts it on the event bus. The end of a refresh is posted as a {@link CloudControlState}.
 */
public class ControlManager implements IControlManager {

    private static final String TAG = "ControlManager";
    /** Server endpoint: GET keys=k1,k2,... answers {"errno":0,"data":{"k1":"v1",...}}. */
    public static final String URL = "https://" + HttpConstant.HOST + "/cloudcontrol/getControls";

    private static volatile ControlManager instance;

    /**
     * One daemon thread runs tasks in order, so a query queued after a refresh's apply sees its
     * stores, and the thread does not keep the process alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "cloud-control");
        t.setDaemon(true);
        return t;
    });
    private final Handler main = new Handler(Looper.getMainLooper());
    private DbUtils db;

    public static ControlManager getInstance() {
        if (instance == null) {
            synchronized (ControlManager.class) {
                if (instance == null) {
                    instance = new ControlManager();
                }
            }
        }
        return instance;
    }

    /**
     * Created on first use; synchronized so two callers cannot create two handles.
     */
    private synchronized DbUtils db() {
        if (db == null) {
            DbUtils.DaoConfig config = new DbUtils.DaoConfig(AppEnvLite.getContext());
            config.setDbName("cloud_control.db");
            config.setDbVersion(1);
            db = DbUtils.create(config);
        }
        return db;
    }

    @Override
    public void refresh(Map<String, ? extends ControlProcessor> processors, boolean force) {
        refresh(processors, force, false);
    }

    /**
     * Fetches the keys of processors; postState: post a CloudControlState when done (also when
     * the request failed).
     */
    public void refresh(final Map<String, ? extends ControlProcessor> processors, final boolean force,
                        final boolean postState) {
        if (processors == null || processors.isEmpty()) {
            return;
        }
        // Copied so later changes to the caller's map do not change which processors the answer is
        // matched against.
        final Map<String, ControlProcessor> copy = new HashMap<>(processors);
        HttpRequest<String> request = new HttpRequest<>(0, URL, new HttpListener<String>() {
            @Override
            public void onResponse(final String body) {
                worker.execute(() -> {
                    // -1 marks a parse or apply failure, giving CloudControlState(false, 0);
                    // otherwise the state reports success with the count, e.g. three handed-on
                    // values give (true, 3).
                    int changed = -1;
                    try {
                        changed = apply(copy, parse(body), force);
                    } catch (Exception e) {
                        Log.w(TAG, "bad cloud control answer", e);
                    }
                    if (postState) {
                        EventBusManager.getInstance().getEventBus().post(new CloudControlState(changed >= 0, Math.max(changed, 0)));
                    }
                });
            }

            @Override
            public void onFailure(HttpError error) {
                // A failed request stores and processes nothing; only the state event, if asked
                // for, reports it.
                if (postState) {
                    EventBusManager.getInstance().getEventBus().post(new CloudControlState(false, 0));
                }
            }
        });
        // HashMap key order is not fixed, so the keys may go out in any order, e.g. keys=b,a.
        request.addGetParameter("keys", TextUtils.join(",", copy.keySet()));
        HttpClient.addRequest(request);
    }

    /** The key/value pairs of a server answer; an answer with errno != 0 throws. */
    static Map<String, String> parse(String body) throws Exception {
        JSONObject json = new JSONObject(body);
        // A missing errno counts as 0, that is, success.
        if (json.optInt("errno", 0) != 0) {
            throw new IllegalStateException("errno " + json.optInt("errno") + " " + json.optString("errmsg"));
        }
        Map<String, String> values = new HashMap<>();
        Object data = json.opt("data");
        if (data instanceof JSONObject) {
            JSONObject obj = (JSONObject) data;
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                Object v = obj.opt(k);
                // JSON null becomes a Java null; numbers and booleans become their text, e.g. 1
                // becomes "1".
                values.put(k, v == null || v == JSONObject.NULL ? null : v.toString());
            }
        } else if (data instanceof JSONArray) {
            // The array form is a list of key/value objects; items without a key are skipped, and
            // a missing value becomes null.
            JSONArray arr = (JSONArray) data;
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item != null && item.has("key")) {
                    Object v = item.opt("value");
                    values.put(item.optString("key"), v == null || v == JSONObject.NULL ? null : v.toString());
                }
            }
        }
        return values;
    }

    /**
     * Stores each answered value; a new or changed value (every value when force) goes to its
     * processor and onto the event bus. Returns how many were handed on.
     */
    int apply(Map<String, ControlProcessor> processors, Map<String, String> values, boolean force) {
        int changed = 0;
        for (Map.Entry<String, String> e : values.entrySet()) {
            // Keys the server sent but no processor asked for are neither stored nor posted.
            ControlProcessor processor = processors.get(e.getKey());
            if (processor == null) {
                continue;
            }
            ControlDBInfo stored = read(e.getKey());
            // TextUtils.equals treats two nulls as equal, so a stored null followed by a null
            // answer is unchanged; a missing row counts as new.
            boolean isNew = stored == null || !TextUtils.equals(stored.value, e.getValue());
            if (!isNew && !force) {
                continue;
            }
            final ControlDBInfo info = new ControlDBInfo(e.getKey(), e.getValue());
            // Storing and processing fail separately: a failed store is logged and the processor
            // still runs, and either way the value is posted and counted.
            try {
                db().replace(info);
            } catch (Exception ex) {
                Log.w(TAG, "store " + info.key, ex);
            }
            try {
                processor.process(info);
            } catch (Exception ex) {
                Log.w(TAG, "process " + info.key, ex);
            }
            // Posted on the worker thread, after the processor has run.
            EventBusManager.getInstance().getEventBus().post(info);
            changed++;
        }
        return changed;
    }

    private ControlDBInfo read(String key) {
        try {
            Selector s = Selector.from(ControlDBInfo.class);
            s.where(WhereBuilder.create("key", "=", key));
            List<ControlDBInfo> list = db().findAll(s);
            // Only the first matching row is used; a query error reads as no stored value, which
            // apply then treats as new.
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Hands the stored value of key (if any) to processor.onControlChanged on the main thread.
     */
    @Override
    public void query(final String key, final ControlProcessor processor) {
        if (processor == null || TextUtils.isEmpty(key)) {
            return;
        }
        worker.execute(() -> {
            final ControlDBInfo info = read(key);
            // With nothing stored, the processor is not called at all.
            if (info != null) {
                main.post(() -> processor.onControlChanged(info));
            }
        });
    }
}
