package com.bralefen.network;

import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Sends a batch of requests at once and reports all their results together, on the main thread,
 * in request order: the model requests' beans (each parsed as the class at its index), then the
 * JSON requests' answers. A failed request leaves its slot null and its reason in
 * getFailedResult(slot).
 */
public class ConcurrentDataLoader {

    /** Gets the batch's results; screens implement one of the two. */
    public interface Callbacks {
        default void onLoaded(Object[] results) {
        }

        default void onComplete(Object[] results) {
        }
    }

    /** Told of each failed request as it fails: its slot, the errno and the message. */
    public interface FailedCallback {
        void onFailed(int code, int subCode, String message);
    }

    private Object[] results;
    private ConcurrentFailedResult[] failures;
    private int pending;
    private Callbacks callbacks;
    private FailedCallback failedCallback;

    public void setFailedCallback(FailedCallback callback) {
        failedCallback = callback;
    }

    public void load(HttpRequest[] requests, Class[] classes, Callbacks callbacks) {
        load(requests, classes, null, callbacks);
    }

    public void loadAll(HttpRequest[] requests, Class[] classes, Callbacks callbacks) {
        load(requests, classes, null, callbacks);
    }

    public void loadWithJsonRequests(HttpRequest[] requests, Class[] classes, JsonRequest[] jsonRequests,
                                     Callbacks callbacks) {
        load(requests, classes, jsonRequests, callbacks);
    }

    /** Null entries count as requests that failed at once. */
    @SuppressWarnings("unchecked")
    public void load(HttpRequest[] requests, Class[] classes, JsonRequest[] jsonRequests, Callbacks callbacks) {
        int n = requests == null ? 0 : requests.length;
        int m = jsonRequests == null ? 0 : jsonRequests.length;
        this.callbacks = callbacks;
        results = new Object[n + m];
        failures = new ConcurrentFailedResult[n + m];
        pending = n + m;
        if (pending == 0) {
            finish();
            return;
        }
        for (int i = 0; i < n; i++) {
            HttpRequest request = requests[i];
            ModelRequestListener listener = modelListener(i);
            if (request instanceof ModelRequest) {
                ((ModelRequest) request).setTargetClass(classes[i]);
                ((ModelRequest) request).setListener(listener);
            } else if (!adapt(request, classes[i], listener)) {
                failed(i, -1, null);
                continue;
            }
            HttpClient.addRequest(request);
        }
        for (int j = 0; j < m; j++) {
            final int slot = n + j;
            JsonRequest request = jsonRequests[j];
            if (request == null) {
                failed(slot, -1, null);
                continue;
            }
            request.setListener(new JsonRequestListener() {
                @Override
                public void onFailure(HttpError error, int errno, String errmsg, JSONObject data) {
                    failed(slot, errno, errmsg);
                }

                @Override
                public void onResponse(JSONObject jsonObj) {
                    succeeded(slot, jsonObj);
                }
            });
            HttpClient.addRequest(request);
        }
    }

    /**
     * The adapter requests (ModelAdapterRequest and its kind) take the result class through
     * setResponseClass or setTargetClass and the listener through setListener.
     */
    private static boolean adapt(HttpRequest request, Class cls, ModelRequestListener listener) {
        if (request == null) {
            return false;
        }
        try {
            Method setClass;
            try {
                setClass = request.getClass().getMethod("setResponseClass", Class.class);
            } catch (NoSuchMethodException e) {
                setClass = request.getClass().getMethod("setTargetClass", Class.class);
            }
            setClass.invoke(request, cls);
            request.getClass().getMethod("setListener", ModelRequestListener.class).invoke(request, listener);
            return true;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private ModelRequestListener modelListener(final int slot) {
        return new ModelRequestListener<Object>() {
            @Override
            public void onResponse(Object response) {
                succeeded(slot, response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, Object response) {
                failed(slot, errno, msg);
            }

            @Override
            public void onAsyncResponse(Object o) {
            }
        };
    }

    private void succeeded(int slot, Object result) {
        results[slot] = result;
        done();
    }

    private void failed(int slot, int errno, String msg) {
        failures[slot] = new ConcurrentFailedResult(errno, msg);
        if (failedCallback != null) {
            failedCallback.onFailed(slot, errno, msg);
        }
        done();
    }

    private void done() {
        if (--pending == 0) {
            finish();
        }
    }

    private void finish() {
        if (callbacks != null) {
            callbacks.onLoaded(results);
            callbacks.onComplete(results);
        }
    }

    /** Why the request at the slot failed, or null when it did not. */
    public ConcurrentFailedResult getFailedResult(int slot) {
        return failures == null || slot < 0 || slot >= failures.length ? null : failures[slot];
    }

    /** True when no request of the batch gave a result. */
    public static boolean isEmpty(Object[] results) {
        for (Object o : results) {
            if (o != null) {
                return false;
            }
        }
        return true;
    }

    /** True when any request of the batch failed. */
    public static boolean hasFailure(Object[] results) {
        for (Object o : results) {
            if (o == null) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasError(Object[] results) {
        return hasFailure(results);
    }

    public static boolean isFailed(Object[] results) {
        return hasFailure(results);
    }
}
