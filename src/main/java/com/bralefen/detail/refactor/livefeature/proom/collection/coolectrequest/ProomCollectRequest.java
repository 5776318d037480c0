package com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.lidroid.xutils.BaseBean;

/** Puts a party room into the signed-in user's collection of rooms. */
public class ProomCollectRequest {

    static final String COLLECT = "https://" + HttpConstant.HOST + "/proom/collect";

    /** POST prid: the room is collected; the listener gets the server's answer (errno 0 when done). */
    public static void collect(String prid, ModelRequestListener<BaseBean> listener) {
        ModelRequest<BaseBean> request = new ModelRequest<>(1, COLLECT, listener);
        request.addPostParameter("prid", prid);
        HttpClient.addRequest(request);
    }
}
