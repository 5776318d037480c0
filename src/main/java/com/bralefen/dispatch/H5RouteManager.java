/*
 * Sends a page's route call to one of two host callbacks and answers the page's JS callback. route
 * takes the name and params out of the call's data. It tries the plugin callback first, and the
 * full-page callback only when no plugin callback is set. answer then reports errno 0 for a
 * handled name, or 1 with "unknown route". After destroy clears the callbacks and the web view,
 * route reaches neither callback and sends no answer.
 */
package com.bralefen.dispatch;

import android.text.TextUtils;

import com.bralefen.dispatch.bean.AvailableFeaturesBean;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.webview.CommonWebView;

import org.json.JSONObject;

/**
 * Carries out an H5 page's "route" call: the call's data names where to go ("name") with its
 * "params"; a plugin page in a room and a full page (ActivityH5Inner) each hear the routes they
 * handle through their callback. A name the page's host does not handle is answered with errno 1.
 */
public class H5RouteManager {

    /** Routes of an H5 plugin inside a live room. */
    public interface H5PluginRouteCallback {
        void openAppNotification(JSONObject params);

        void onRouteCall(String url, String callback, JSONObject params);

        void onAvailableFeatures(AvailableFeaturesBean availableFeaturesBean);

        void onLiveRoute(JSONObject params);

        void onRouteProom(JSONObject params);

        void onRouteSeat(JSONObject params);

        void onPartyRoomOrder(JSONObject params);

        void onRouteAction(JSONObject params);

        void onRouteMethod(String methodName, String moduleName, JSONObject params);

        void onRoomRoute(JSONObject params);

        void onRouteDismiss();
    }

    /** Routes of a full-screen H5 page. */
    public interface H5InnerRouteCallback {
        void onOpenNotification(JSONObject paramsObj);

        void onPartyRoomRequest(JSONObject paramsObj);

        void onPartyRoomJoin(JSONObject paramsObj);

        void onPartyRoomClose(JSONObject paramsObj);

        void onClose(JSONObject paramsObj);

        void onLocationPermission(JSONObject paramsObj);

        void onIgnored(JSONObject paramsObj);
    }

    /**
     * The target of the answer. It is null after destroy, which makes answer return without
     * sending.
     */
    private CommonWebView webView;
    /**
     * Only one of these two is used per call: a set plugin callback wins even when an inner
     * callback is also set.
     */
    private H5PluginRouteCallback pluginCallback;
    private H5InnerRouteCallback innerCallback;

    public H5RouteManager(CommonWebView webView) {
        this.webView = webView;
    }

    /**
     * Which overload is picked depends on the argument's type, and that decides which host kind
     * this manager serves.
     */
    public void setRouteCallback(H5PluginRouteCallback callback) {
        this.pluginCallback = callback;
    }

    public void setRouteCallback(H5InnerRouteCallback callback) {
        this.innerCallback = callback;
    }

    /**
     * @param scene  the page's scene (room plugin key or page scene), kept for the answer
     * @param method the bridge method ("route")
     * @param data   {"name": ..., "params": {...}} or {"url": ...}
     */
    public void route(String scene, String method, String callback, JSONObject data) {
        // optString gives "" for a missing name, so the switches below never get null. A null or
        // nameless call falls to their default branches.
        String name = data == null ? "" : data.optString("name");
        JSONObject params = data == null ? null : data.optJSONObject("params");
        // Without a "params" object, the whole data object is passed on as params. For example,
        // {"name":"live","roomId":5} gives onLiveRoute that same object, while null data leaves
        // params null.
        if (params == null) {
            params = data;
        }
        // With neither callback set, handled is false and the page gets errno 1.
        boolean handled = pluginCallback != null ? routePlugin(name, callback, data, params)
                : innerCallback != null && routeInner(name, params);
        answer(callback, handled, scene, name);
    }

    private boolean routePlugin(String name, String callback, JSONObject data, JSONObject params) {
        H5PluginRouteCallback c = pluginCallback;
        switch (name) {
            case "openNotification":
                c.openAppNotification(params);
                return true;
            case "availableFeatures":
                c.onAvailableFeatures(AvailableFeaturesBean.parse(params));
                return true;
            case "live":
                c.onLiveRoute(params);
                return true;
            case "proom":
                c.onRouteProom(params);
                return true;
            case "seat":
                c.onRouteSeat(params);
                return true;
            case "partyRoomOrder":
                c.onPartyRoomOrder(params);
                return true;
            case "action":
                c.onRouteAction(params);
                return true;
            case "method":
                // method and module are read from params (which may be the whole data), and are ""
                // when params is null.
                c.onRouteMethod(params == null ? "" : params.optString("method"),
                        params == null ? "" : params.optString("module"), params);
                return true;
            case "room":
                c.onRoomRoute(params);
                return true;
            case "dismiss":
                c.onRouteDismiss();
                return true;
            default:
                // Any other name, "" included, is taken as a URL route when data has a non-empty
                // "url". For example, data {"url": u} with no name reaches onRouteCall(u,
                // callback, data). The url is read from data, not from params.
                String url = data == null ? "" : data.optString("url");
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                c.onRouteCall(url, callback, params);
                return true;
        }
    }

    private boolean routeInner(String name, JSONObject params) {
        H5InnerRouteCallback c = innerCallback;
        switch (name) {
            case "openNotification":
                c.onOpenNotification(params);
                return true;
            case "partyRoomRequest":
                c.onPartyRoomRequest(params);
                return true;
            case "partyRoomJoin":
                c.onPartyRoomJoin(params);
                return true;
            case "partyRoomClose":
                c.onPartyRoomClose(params);
                return true;
            case "close":
                c.onClose(params);
                return true;
            case "locationPermission":
                c.onLocationPermission(params);
                return true;
            // Unknown names still reach the host through onIgnored, but the page is told they were
            // not handled.
            default:
                c.onIgnored(params);
                return false;
        }
    }

    private void answer(String callback, boolean handled, String scene, String name) {
        if (webView == null || TextUtils.isEmpty(callback)) {
            return;
        }
        // The answer repeats the scene and the name it resolved ("" when none was given) next to
        // errno.
        JSONObject data = new JSONObject();
        try {
            data.put("scene", scene);
            data.put("name", name);
        } catch (Exception ignored) {
        }
        webView.callbackJS(callback, JSBridgeUtil.buildResult(handled ? 0 : 1, handled ? "" : "unknown route", data));
    }

    /**
     * After this, route calls reach no callback and send no answer.
     */
    public void destroy() {
        webView = null;
        pluginCallback = null;
        innerCallback = null;
    }
}
