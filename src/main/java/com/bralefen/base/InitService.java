package com.bralefen.base;

/** Log tag of the start-up service work (connecting the background service), done by InitServiceHandler. */
public final class InitService {
    public static final String TAG = "InitService";

    private InitService() {
    }
}
