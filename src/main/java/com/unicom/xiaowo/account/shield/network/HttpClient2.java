package com.unicom.xiaowo.account.shield.network;

import android.net.Network;

import com.didiglobal.booster.instrument.ShadowExecutors;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class HttpClient2 {

    private static volatile HttpClient2 instance;
    private ExecutorService executor;

    private HttpClient2() {
        executor =ShadowExecutors.newFixedThreadPool(5, "\u200bcom.unicom.xiaowo.account.shield.d.a");
    }

    /**
     * Double-checked lazy init. The volatile field makes sure other threads see a fully built
     * instance.
     */
    public static HttpClient2 getInstance() {
        if (instance == null) {
            synchronized (HttpClient2.class) {
                if (instance == null) {
                    instance = new HttpClient2();
                }
            }
        }
        return instance;
    }

    public void request(final String url, final HashMap<String, String> params,
            final Network network, final HttpCallback callback) {
        // Requests run on a five-thread pool. If the request throws, callback is never called, so
        // the caller has to depend on its own timeout.
        executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        String response =new HttpRequest()
                            .execute(url, params, network);
                        callback.onResult(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    public interface HttpCallback {
        void onResult(String response);
    }
}
