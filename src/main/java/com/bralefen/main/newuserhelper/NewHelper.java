package com.bralefen.main.newuserhelper;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;

/**
 * Asks the server, at most once a day, for the actions meant for a new user on the square. The
 * time of the last request is kept under "newuseraction" (MainActivity logs it).
 */
public class NewHelper {

    public static final String URL = "https://" + HttpConstant.HOST + "/activity/newUserActions";
    private static final String KEY_LAST_REQUEST = "newuseraction";
    private static final long INTERVAL = 24 * 60 * 60 * 1000L;

    private static final NewHelper INSTANCE = new NewHelper();

    public interface NewUserActionCallback {
        void onSuccess(NewUserActions newUserActions);

        void onFail(int errno, String err);
    }

    public static NewHelper getInstance() {
        return INSTANCE;
    }

    private NewHelper() {
    }

    public boolean shouldRequest() {
        long last = PreferenceManagerLite.getLong(KEY_LAST_REQUEST, 0L);
        return System.currentTimeMillis() - last >= INTERVAL;
    }

    public void setLastRequestTime(long time) {
        PreferenceManagerLite.setLong(KEY_LAST_REQUEST, time);
    }

    public void requestNewUserActions(String token, int isNew, String from, final NewUserActionCallback callback) {
        ModelAdapterRequest<NewUserActions> request = new ModelAdapterRequest<NewUserActions>(1, URL, new ModelRequestListener<NewUserActions>() {
            @Override
            public void onAsyncResponse(NewUserActions response) {
            }

            @Override
            public void onResponse(NewUserActions response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, NewUserActions response) {
                if (callback != null) {
                    callback.onFail(errno, errmsg);
                }
            }
        });
        request.setResponseClass(NewUserActions.class);
        request.addPostParameter("token", token == null ? "" : token);
        request.addPostParameter("isnew", String.valueOf(isNew));
        request.addPostParameter("from", from);
        HttpClient.addRequest(request);
    }
}
