/*
 * Turns a raw HTTP response into a typed result for a ModelRequestListener using an IParser, and
 * reports each outcome to that listener. onResponse checks the HTTP status, resolves the target
 * class, reads the body through readBody, records the envelope's time field as server time, builds
 * a ServerData from the envelope and hands the inner data object to the parser. Failures go
 * through notifyFailure and successes through notifySuccess, and both post the listener call to
 * the main thread; success also calls onAsyncResponse first, on the calling thread. The parser
 * comes from the constructor or setParser, else from the static parserRegistry, keyed by
 * targetClass, when a response arrives.
 */
package com.bralefen.network.Request;

import android.text.TextUtils;

import com.bralefen.bean.feed.IParser;
import com.bralefen.bean.feed.IStoreData;
import com.bralefen.bean.feed.ServerData;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.R;
import com.bralefen.utils.ClassUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.LogUtils;
import com.bralefen.utils.StringUtilsLite;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 基础http封装
 *
 * @param <T> type produced by the parser
 */
public class ModelAdapterRequestLite<T> extends HttpRequest {

    /**
     * Receives every outcome; when null, onResponse closes the response and drops it without
     * parsing.
     */
    protected ModelRequestListener<T> listener;
    private IParser<T> parser;

    /**
     * Key into parserRegistry; when null, onResponse derives a class from the listener's generic
     * type argument only to check that one exists.
     */
    private Class targetClass;

    public ModelAdapterRequestLite(int method, String url, ModelRequestListener<T> listener) {
        this(method, url, listener, null);
    }

    public ModelAdapterRequestLite(int method, String url, ModelRequestListener<T> listener, IParser<T> parser) {
        super(method, url, null);
        this.listener = listener;
        this.parser = parser;
    }

    public ModelAdapterRequestLite(String url, ModelRequestListener<T> listener) {
        this(0, url, listener);
    }

    /**
     * On an IOException the listener gets an errno 2 failure posted to the main thread and null is
     * returned, so onResponse stops without reporting the same response again.
     */
    protected String readBody(Response r) {
        String body = "";
        try {
            body = r.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            postOnMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailure(new HttpError(e), 2, StringUtilsLite.getString(R.string.parse_failed), null);
                    }
                }
            });
            return null;
        }
        LivingLog.logInfo("xchen-url_request", "url-request:--->" + body);
        return body;
    }


    /**
     * Shared by all instances and keyed by target class; onResponse consults it only while no
     * parser is set, and nothing in this class adds entries.
     */
    static Map<Class, IParser> parserRegistry = new HashMap<Class, IParser>();


    private static final String TAG = "ModelAdapterRequestLite";

    protected void notifyFailure(final HttpError error, final int errno, final String msg, final String data, final T extra) {
        LivingLog.logInfo("http", "Failure = " + (null == error ? "null" : error.toString()) + " errno = " + errno + " msg = " + msg);
        // The listener is checked again inside the Runnable because the field can change before
        // the main thread runs the posted task.
        if (listener == null) {
            return;
        }
        postOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(error, errno, msg, extra);
                }
            }
        });
    }

    protected void notifySuccess(final T result, String data) {
        if (listener == null) {
            return;
        }
        // Runs on the thread that delivered the response, before onResponse is posted, so a
        // listener can handle the result there first.
        listener.onAsyncResponse(result);
        postOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResponse(result);
                }
            }
        });
    }

    public void setTargetClass(Class targetClass) {
        this.targetClass = targetClass;
    }

    public void setParser(IParser parser) {
        this.parser = parser;
    }


    @Override
    public void onFailure(final HttpError error) {
        super.onFailure(error);
        //检查重试
        if (retrysuccess) {
            return;
        }

        LivingLog.logInfo("http", "Failure = " + (null == error ? "null" : error.toString()) + " errno = " + -1 + " msg = ");
        if (listener == null) {
            return;
        }
        postOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Transport failures use errno -1 with an empty message, unlike the errno 1
                    // and 2 codes that onResponse reports.
                    listener.onFailure(error, -1, "", null);
                }
            }
        });

    }

    @Override
    public void onResponse(Response r) {
        if (r == null) {
            return;
        }

        // Once resolved, the parser is kept for later responses; a null targetClass looks up the
        // null key, which a HashMap accepts.
        if (parser == null) {
            parser = parserRegistry.get(targetClass);
        }

        if (listener == null) {
            r.close();
            return;
        }
        // A status outside 200 to 299 closes the response and reports errno 1 with the code in the
        // message, for example "http server error:500".
        if (!r.isSuccessful()) {
            r.close();
            notifyFailure(new HttpError("http server error:" + r.code(), 1), 1, "http server error:" + r.code(), "", null);
            return;
        }
        // The class only gates parsing here: a null result means errno 2, but otherwise the parser
        // alone shapes the result.
        Class tClass = targetClass;
        if (null == tClass) {
            tClass = ClassUtils.getGenericClass(listener.getClass(), ModelRequestListener.class);
        }
        LivingLog.logInfo(TAG, "onResponse:tClass:" + tClass + "AppConfig.DEBUG:false");
        if (tClass == null) {
            r.close();
            notifyFailure(new HttpError(StringUtilsLite.getString(R.string.parse_failed), 2), 2, StringUtilsLite.getString(R.string.parse_failed), "", null);
            return;
        }
        String data = readBody(r);
        // readBody returns null only after it has already posted an errno 2 failure, so returning
        // here avoids a second report.
        if (data == null) {
            return;
        }
        LivingLog.logInfo("http", "url = " + getUrl());
        LivingLog.logInfo("http", "response = " + data);
        LogUtils.log(TAG, "onResponse:data:" + data);
        // Only a truly empty body fails here; a whitespace-only body passes, trims to nothing and
        // then fails as JSON inside the try.
        if (TextUtils.isEmpty(data)) {
            notifyFailure(new HttpError(StringUtilsLite.getString(R.string.parse_failed), 2), 2, StringUtilsLite.getString(R.string.parse_failed), "", null);
            return;
        }
        data = data.trim();
        try {
            //默认解析
            //解析服务器外面的时间
            JSONObject jo = new JSONObject(data);
            JSONObject jobData = jo.optJSONObject("data");
            long time = jo.optLong("time");
            // optLong gives 0 for a missing or non-numeric time, so only a positive value updates
            // the server clock.
            if (time > 0) {
                HttpUtilsLite.setServerTime(time);
            }
            ServerData serverData = ServerData.fromJSON(jo, jobData != null ? jobData.toString() : null);
            if (null == serverData) {
                notifyFailure(new HttpError(StringUtilsLite.getString(R.string.parse_failed), 2), 2, StringUtilsLite.getString(R.string.parse_failed), "", null);
                return;
            }
            // A nonzero server errno is reported with that errno, the server message and the raw
            // data string before the parser ever runs.
            if (serverData.errno != 0) {
                notifyFailure(new HttpError(serverData.errmsg, 0), serverData.errno, serverData.errmsg, serverData.data, null);
                return;
            }
            T extra = parser.parse(jobData);
            // Results that implement IStoreData also receive the whole ServerData envelope.
            if (null != extra && extra instanceof IStoreData) {
                IStoreData iStore = (IStoreData) extra;
                iStore.storeData(serverData);
            }
            // A null parse result is reported as a failure carrying the envelope's errno and
            // errmsg.
            if (extra == null || serverData.errno != 0) {
                notifyFailure(new HttpError(serverData.errmsg, 0), serverData.errno, serverData.errmsg, serverData.data, extra);
                return;
            }

            notifySuccess(extra, serverData.data);
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure(new HttpError(StringUtilsLite.getString(R.string.parse_failed), 2), 2, StringUtilsLite.getString(R.string.parse_failed), "", null);
        }
    }
}
