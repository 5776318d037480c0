package com.qihoo.qpush.report.store;

import android.content.Context;

/**
 * Builds the report agent's one store; its first initialisation puts back a batch that an earlier
 * process took for sending and did not finish.
 */
public class ReportStoreFactory {
    private static ReportStoreImpl store;

    public static synchronized void initialize(Context context) {
        if (store == null) {
            store = new ReportStoreImpl();
        }
        store.finishSending(context, false);
    }

    public static synchronized ReportStoreImpl createStore() {
        if (store == null) {
            store = new ReportStoreImpl();
        }
        return store;
    }
}
