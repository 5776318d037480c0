/*
 * Turns an HTTP response into a BaseBean subclass, or any JSON-mapped class, and reports it to a
 * ModelRequestListener. onResponse checks the status, resolves the result class from targetClass
 * or the listener's generic argument, reads the body through readBody, and then either fills a
 * bean from the server envelope with parseBean or maps the whole body with JSONUtils.
 * notifyFailure also posts user-state events for errno 1105 and 1104 and writes a request log.
 * Both notify methods deliver to the listener on the main thread, and success calls
 * onAsyncResponse first on the current thread. bodyReadFailed is shared between readBody and
 * onResponse and is reset before each read.
 */
package com.bralefen.network.Request;

import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ClassUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.UserStateBean;
import com.lidroid.xutils.BaseBean;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ModelRequest<T extends BaseBean> extends HttpRequest {
    protected ModelRequestListener<T> listener;
    private Class targetClass;
    /**
     * Set by readBody when the body cannot be read, so onResponse stops after readBody has already
     * posted a failure.
     */
    private boolean bodyReadFailed;
    private static final String TAG = "ModelRequest";

    public ModelRequest(String url) {
        this(0, url);
    }

    public ModelRequest(int method, String url) {
        this(method, url, null);
    }

    public ModelRequest(String url, ModelRequestListener<T> listener) {
        this(0, url, listener);
    }

    public ModelRequest(int method, String url, ModelRequestListener<T> listener) {
        super(method, url, null);
        this.listener = listener;
    }

    /**
     * Maps the envelope's data string into cls, or falls back to cls's no-arg constructor when
     * data is empty or maps to null, then copies the envelope fields onto the bean. For a body
     * with errno 0 and a data object but no time, the bean holds the mapped fields plus the data
     * text, errno 0 and time 0. Returns null when the body is not JSON or cls cannot be
     * constructed.
     */
    public static <T extends BaseBean> T parseBean(String bodyData, Class<T> cls) {
        String data = null;
        try {
            JSONObject job = new JSONObject(bodyData);
            // optString gives an empty string when data is missing, and for a JSON object value it
            // returns that object's JSON text.
            data = job.optString("data");
            T bean = !TextUtils.isEmpty(data) ? JSONUtils.fromJson(cls, data.toString()) : null;
            if (null == bean) {
                bean = cls.newInstance();
            }
            bean.data = data;
            bean.errno = job.optInt("errno");
            bean.errmsg = job.optString("errmsg");
            bean.time = job.optLong("time");
            bean.consume = job.optInt("consume");
            bean.md5 = job.optString("md5");
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the "data" object of a server answer into cls; null when the answer is not JSON, has
     * no data or the data does not fit.
     */
    public static <M> M parseModel(String bodyData, Class<M> cls) {
        try {
            JSONObject data = new JSONObject(bodyData).optJSONObject("data");
            return data == null ? null : JSONUtils.fromJson(cls, data.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the body as a string and closes it; a missing body gives null. On an IOException it
     * sets bodyReadFailed, posts an errno 2 failure and returns an empty string.
     */
    protected String readBody(Response r) {

        String data = null;
        try {
            ResponseBody responseBody = r.body();
            if (responseBody != null) {
                data = responseBody.string();
                responseBody.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            bodyReadFailed = true;
            postOnMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailure(new HttpError(e), 2, "解析失败", null);
                    }
                }
            });
            data = "";
        }
        LivingLog.logWarning("xchen-url_request", "url-request:--->" + data);
        return data;
    }

    protected void notifyFailure(final HttpError error, final int errno, final String msg, final T data) {
        LivingLog.logWarning("http", "Failure = " + (null == error ? "null" : error.toString()) + " errno = " + errno + " msg = " + msg);
        // Errno 1105 posts a user state 34 event carrying the message and the bean's data; errno
        // 1104 posts state 39, but only while a token exists.
        if (errno == 1105) {
            UserStateBean userStateBean = new UserStateBean(34);
            userStateBean.errno = errno;
            userStateBean.errmsg = msg;
            userStateBean.data = data.data;
            EventBusManager.getInstance().getBus().post(userStateBean);
        } else if (errno == 1104 && UserUtilsLite.hasToken()) {
            UserStateBean userStateBean = new UserStateBean(39);
            userStateBean.errno = errno;
            EventBusManager.getInstance().getBus().post(userStateBean);
        }
        // Every failure that reaches this method is written to the request log, even when no
        // listener is set.
        LogManagerLite.getInstance().write(LogManagerLite.getInstance().buildRequestLog(getRequestData(), null, errno, msg));
        if (listener == null) {
            return;
        }
        postOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(error, errno, msg, data);
                }
            }
        });
    }

    protected void notifySuccess(final T t) {
        if (this.listener == null) {
            return;
        }

        // Only a positive time from the response updates the server clock.
        if (t.time > 0) {
            HttpUtilsLite.setServerTime(t.time);
        }

        if (!TextUtils.isEmpty(getUrl()) &&
                getUrl().contains("/privacy/check")) {

        }

        // Called on the delivering thread before onResponse is posted to the main thread.
        listener.onAsyncResponse(t);
        postOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResponse(t);
                }
            }
        });
    }

    public void setTargetClass(Class targetClass) {
        this.targetClass = targetClass;
    }

    public void setListener(ModelRequestListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(final HttpError error) {
        super.onFailure(error);

        //检查重试
        if (retrysuccess) {
            return;
        }

        LivingLog.logWarning("http", "Failure = " + (null == error ? "null" : error.toString()) + " errno = " + -1 + " msg = ");
        // Transport failures are logged with errno -1 and the error text, except after a
        // successful retry.
        LogManagerLite.getInstance().write(LogManagerLite.getInstance().buildRequestLog(getRequestData(), null, -1, null != error ? error.toString() : "null"));
        if (listener == null) {
            return;
        }
        postOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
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
        // With no listener, the body is closed and the response is dropped unread.
        if (listener == null) {
            if (r.body() != null) {
                r.body().close();
            }
            return;
        }
        if (!r.isSuccessful()) {
            if (r.body() != null) {
                r.body().close();
            }
            notifyFailure(new HttpError("http server error:" + r.code(), 1), 1, "http server error:" + r.code(), null);
            return;
        }
        Class tClass = targetClass;
        if (null == tClass) {
            // Without an explicit target, the type argument that the listener's class gives
            // ModelRequestListener is used; a null result ends as errno 2.
            tClass = ClassUtils.getGenericClass(listener.getClass(), ModelRequestListener.class);
        } else
            LivingLog.logWarning(TAG, "onResponse:tClass:" + tClass + "AppConfig.DEBUG:false");
        if (tClass == null) {
            if (r.body() != null) {
                r.body().close();
            }
            notifyFailure(new HttpError("解析失败", 2), 2, "解析失败 tClass is null", null);
            return;
        }
        // Reset before each read so that a failure from an earlier response does not stop this
        // one.
        bodyReadFailed = false;
        String data = readBody(r);
        if (bodyReadFailed) {
            return;
        }
        LivingLog.logWarning("http", "url = " + getUrl());
        LivingLog.logWarning("http", "response = tClass" + tClass);
        LivingLog.logWarning("http", "response = " + data);
        // Both null from a missing body and an empty string count as a parse failure.
        if (TextUtils.isEmpty(data)) {
            notifyFailure(new HttpError("解析失败 data = " + data, 2), 2, "解析失败", null);
            return;
        }
        // Bean types read the server envelope: errno 0 is a success, and any other errno is a
        // failure that still passes the bean to the listener.
        if (BaseBean.class.isAssignableFrom(tClass)) {
            BaseBean bean = parseBean(data, tClass);
            if (bean == null) {
                notifyFailure(new HttpError("解析失败", 2), 2, "解析失败 bean parse fail " + data, null);
            } else if (bean.errno == 0) {
                notifySuccess((T) bean);
            } else {
                notifyFailure(new HttpError(bean.errmsg, 0), bean.errno, bean.errmsg, (T) bean);
            }
        } else {
            // Other types are mapped from the whole trimmed body, not from its data field; a throw
            // from the mapping or from notifySuccess's direct listener call becomes errno 2.
            data = data.trim();
            try {
                notifySuccess((T) JSONUtils.fromJson(tClass, data));
            } catch (Exception e) {
                notifyFailure(new HttpError("解析失败", 2), 2, "解析失败 data parse fail " + data, null);
                e.printStackTrace();
            }
        }
    }

}
