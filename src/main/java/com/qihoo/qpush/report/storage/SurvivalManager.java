package com.qihoo.qpush.report.storage;

import android.content.Context;

import com.qihoo.qpush.report.StatAgent;

/**
 * Keeps the report agent's daily survival report going: once started, network changes and the
 * screen coming on may start the SurvivalService (StatAgent.registerConnectivityListener).
 */
public class SurvivalManager {
    private static final SurvivalManager instance = new SurvivalManager();

    public static SurvivalManager getInstance() {
        return instance;
    }

    public void start(Context context) {
        StatAgent.registerConnectivityListener(context);
    }
}
