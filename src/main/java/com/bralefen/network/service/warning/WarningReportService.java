/*
 * Turns each client-side warning into one request to the warning endpoint. Every public method
 * maps its arguments to a fixed kind string and a flat list of name/value pairs, then hands them
 * to post(). post() adds the kind and the app version, appends the pairs, logs the request data
 * and queues it on HttpClient. No state is kept between reports, so the methods can be called in
 * any order.
 */
package com.bralefen.network.service.warning;

import android.util.Log;

import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;

/**
 * Reports what went wrong on the client (web pages, playback, uploads, payments, links...) to the
 * server's warning endpoint: one POST per warning with its kind and fields. Fire and forget: a
 * failed report is only logged.
 */
public class WarningReportService {

    /**
     * All three names refer to the same object. The constructor is private and every method is
     * static, so the instance carries no state.
     */
    public static final WarningReportService INSTANCE = new WarningReportService();
    public static final WarningReportService Companion = INSTANCE;
    public static final WarningReportService instance = INSTANCE;

    private static final String TAG = "WarningReportService";
    /**
     * Built once, when the class loads, from the host constant.
     */
    private static final String URL = "https://" + HttpConstant.HOST + "/warning/report";

    private WarningReportService() {
    }

    /** Posts one warning: kind plus name/value pairs. */
    private static void post(String kind, Object... namesAndValues) {
        // With a null listener, no result or failure ever reaches the caller.
        HttpRequest<String> request = new HttpRequest<>(1, URL, null);
        request.setRetry(false);
        // The kind and version go in before the caller's pairs, so every report carries both.
        request.addPostParameter("kind", kind);
        request.addPostParameter("version", AppEnvLite.getVersionName());
        // The arguments are read as name, value pairs. The i + 1 bound drops a trailing name that
        // has no value. For example, five arguments send the pairs at 0 and 2 and skip index 4.
        // Names pass through String.valueOf, so a null name is sent as "null".
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            request.addPostParameter(String.valueOf(namesAndValues[i]), namesAndValues[i + 1]);
        }
        // Logged before the request is queued, so each report shows up in the log.
        Log.i(TAG, kind + " " + request.getRequestData());
        HttpClient.addRequest(request);
    }

    public static void reportWebError(String tag, String url, int code, String description, String pageUrl) {
        post("web", "tag", tag, "url", url, "code", code, "msg", description, "page", pageUrl);
    }

    /**
     * Same five arguments and the same "web" kind as reportWebError, so both calls produce
     * identical reports.
     */
    public static void report(String tag, String url, int code, String description, String pageUrl) {
        reportWebError(tag, url, code, description, pageUrl);
    }

    /** A warning of a module: its id or URL, a code or detail, and a message. */
    public static void report(String module, Object code, String msg) {
        // Only the argument count separates this from the five-argument report(): three arguments
        // send the "module" kind instead of "web".
        post("module", "module", module, "code", code, "msg", msg);
    }

    public static void reportWarning(String module, String url, int code, String msg) {
        post("warning", "module", module, "url", url, "code", code, "msg", msg);
    }

    public static void reportFirstFrameTimeout(String liveId, String url) {
        post("first_frame_timeout", "liveid", liveId, "url", url);
    }

    public static void reportPlayerError(String liveId, String url, int state, long time) {
        post("player_error", "liveid", liveId, "url", url, "state", state, "time", time);
    }

    /**
     * The field names are shared across kinds: errno is sent as "code" and detail as "msg", as in
     * most reports below.
     */
    public static void reportPlayError(String url, int errno, String detail) {
        post("play_error", "url", url, "code", errno, "msg", detail);
    }

    public static void reportRequestError(String url, int code, String msg) {
        post("request_error", "url", url, "code", code, "msg", msg);
    }

    public static void reportHttpError(String url, int code, String msg) {
        post("http_error", "url", url, "code", code, "msg", msg);
    }

    public static void reportDownloadFailure(String url, int code, String msg) {
        post("download_failure", "url", url, "code", code, "msg", msg);
    }

    public static void reportImageLoadFailed(String id, int code, String msg) {
        post("image_load_failed", "id", id, "code", code, "msg", msg);
    }

    public static void reportImImageLoadFailed(String id, int code, String msg) {
        post("im_image_load_failed", "id", id, "code", code, "msg", msg);
    }

    public static void reportImageUploadFailed(String groupId, String host, Object code, String msg) {
        post("im_image_upload_failed", "group", groupId, "host", host, "code", code, "msg", msg);
    }

    public static void reportVideoUploadFailed(String groupId, String host, Object code, String msg) {
        post("im_video_upload_failed", "group", groupId, "host", host, "code", code, "msg", msg);
    }

    public static void reportPayFailure(String channel, int code, String msg) {
        post("pay_failure", "channel", channel, "code", code, "msg", msg);
    }

    public static void reportPushRegisterFailed(String vendor, int code, String msg) {
        post("push_register_failed", "vendor", vendor, "code", code, "msg", msg);
    }

    /**
     * result and reason are renamed to the shared "code" and "msg" fields.
     */
    public static void reportScheduleFailed(String uid, int result, String reason) {
        post("schedule_failed", "uid", uid, "code", result, "msg", reason);
    }

    public static void reportUploadError(String url, int code, String msg) {
        post("upload_error", "url", url, "code", code, "msg", msg);
    }

    public static void reportUploadFailed(String stamp, int code, String msg) {
        post("upload_failed", "stamp", stamp, "code", code, "msg", msg);
    }

    /** An upload that failed: what was uploaded, the code or job, and the message or target. */
    public static void reportUploadFailure(Object what, Object code, Object msg) {
        post("upload_failure", "what", what, "code", code, "msg", msg);
    }

    public static void reportConnectFail(String uid, String sn, int errorCode, String eventCode) {
        post("connect_fail", "uid", uid, "sn", sn, "code", errorCode, "event", eventCode);
    }

    public static void reportLinkWarning(String liveId, String streamId, int error, int code, String event,
                                         boolean anchor, String uid) {
        // The boolean anchor is sent as the number 1 or 0 rather than as true or false.
        post("link_warning", "liveid", liveId, "stream", streamId, "error", error, "code", code,
                "event", event, "anchor", anchor ? 1 : 0, "uid", uid);
    }

    public static void reportLiveEnterTime(String feedId, String sn, long duration) {
        // duration is sent as a long, whatever unit the caller measured it in.
        post("live_enter_time", "feedid", feedId, "sn", sn, "duration", duration);
    }

    public static void reportMixStreamError(String uid, String sn, int ret) {
        post("mix_stream_error", "uid", uid, "sn", sn, "code", ret);
    }

    /**
     * fps and speed are strings and are passed through unchanged, without parsing.
     */
    public static void reportPushStatus(String uid, String sn, String status, String fps, String speed) {
        post("push_status", "uid", uid, "sn", sn, "status", status, "fps", fps, "speed", speed);
    }
}
