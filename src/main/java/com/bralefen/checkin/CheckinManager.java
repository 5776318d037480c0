package com.bralefen.checkin;

import com.bralefen.checkin.bean.CheckinData;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

/**
 * The daily check-in: asks the server for the signed-in user's check-in state.
 */
public class CheckinManager {

    private static final CheckinManager INSTANCE = new CheckinManager();

    public static CheckinManager getInstance() {
        return INSTANCE;
    }

    private CheckinManager() {
    }

    /** The answer (or the failure) goes to the listener. */
    public void requestCheckinData(ModelRequestListener<CheckinData> listener) {
        ModelRequest<CheckinData> request = new ModelRequest<CheckinData>(HttpConstant.Checkin.DATA, listener);
        request.setTargetClass(CheckinData.class);
        HttpClient.addRequest(request);
    }
}
