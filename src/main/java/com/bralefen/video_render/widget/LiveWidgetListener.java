/*
 * Declares the callbacks a live widget reports to its host. Only onInfo and onSizeChanged must be
 * implemented, and every other method defaults to doing nothing. Some defaults forward:
 * onFirstFrame calls four other methods, and each buffering call passes on to the matching stream
 * call. An implementer who overrides a target method therefore hears both paths. One who overrides
 * a forwarding method stops the forwarding unless it calls the interface default.
 */
package com.bralefen.video_render.widget;

import com.bralefen.video_render.RenderItemInfo;

/**
 * Events of a live widget's stream. Screens implement the ones they use; the stream start, stop,
 * progress and first-frame events also reach the stream-named methods.
 */
public interface LiveWidgetListener {
    void onInfo(int what, long extra);

    void onSizeChanged(int width, int height);

    default void onError(int what, long extra) {
    }

    default void onCompletion() {
    }

    default void onSeiMeta(String sei, int seiType, long seiPts, byte[] seiData) {
    }

    default void onTargetFrame(byte[] data, int width, int height) {
    }

    /** The first frame of the stream is shown. */
    default void onFirstFrame(String uid, String sn, RenderItemInfo.RenderType renderType) {
        // Calls run in this order: first-frame-available, widget-ready, render-state, then
        // surface-created. Each gets the same uid, sn and type, even where the parameter names
        // differ.
        onFirstFrameAvailable(uid, sn, renderType);
        onWidgetReady(uid, sn, renderType);
        onRenderStateChanged(uid, sn, renderType);
        onSurfaceCreated(uid, sn, renderType);
    }

    /** The widget's picture is up on its surface (the camera screen applies mirror and beauty here). */
    default void onSurfaceCreated(String uid, String sn, RenderItemInfo.RenderType renderType) {
    }

    default void onSurfaceDestroyed(String uid, String sn) {
    }

    default void onRenderPrepared(String uid, String sn) {
    }

    default void onRenderInfo(String uid, String sn, int what) {
    }

    default void onFirstFrameAvailable(String streamKey, String format, RenderItemInfo.RenderType renderType) {
    }

    default void onWidgetReady(String msg, String resultCache, RenderItemInfo.RenderType renderType) {
    }

    default void onRenderStateChanged(String streamID, String msg, RenderItemInfo.RenderType renderType) {
    }

    default void onBufferingStart(String uid, String sn) {
        // Buffering start, stop and progress map to the stream calls, with uid passed as the
        // stream key and sn as the format argument.
        onStreamStart(uid, sn);
    }

    default void onBufferingStop(String uid, String sn) {
        onStreamStop(uid, sn);
    }

    default void onBufferingProgress(String uid, String sn, int percent) {
        onStreamProgress(uid, sn, percent);
    }

    default void onStreamStart(String streamKey, String format) {
    }

    default void onStreamStop(String streamKey, String format) {
    }

    default void onStreamProgress(String streamKey, String format, int progress) {
    }

    default void onStreamMessage(String streamID, String msg) {
    }

    default void onStreamError(String streamID, String msg, int errorCode) {
    }

    default void onStreamEvent(String streamID, String msg) {
    }

    default void onResourceFailed(String resDir, String errmsg) {
    }

    default void onResourceStatus(String resDir, String errmsg, int value) {
    }

    default void onResourceNotice(String resDir, String errmsg) {
    }

    default void onReport(String reason, String data, int line) {
    }

    default void onNetworkWeak(String tips, String data) {
    }
}
