/*
 * Drives native video widgets from a web page's play requests and reports results back to that
 * page through a named JavaScript function. play copies the page's PlayVideoData into an
 * H5PlayVideoInfo, remembers the WebView and passes the info to updateWidget. Based on
 * videoAction, updateWidget creates or updates a widget, or pauses, resumes or removes one.
 * Widgets are stored by id key, and every widget reports through one shared listener that writes
 * to the last WebView given to play. destroy takes every widget out of the render engine and
 * empties the map.
 */
package com.bralefen.h5plugin;

import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.bralefen.h5plugin.bean.PlayVideoData;
import com.bralefen.h5plugin.utils.JSBridgeUtil;
import com.bralefen.h5video.IH5PlayVideoListener;
import com.bralefen.info.H5PlayVideoInfo;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.DisplayMode;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.widget.H5VideoPlayerWidget;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class H5PlayVideoManager {

    /**
     * Replaced by each play call with a different WebView; widget callbacks, including those from
     * widgets created for an earlier page, go to this one, and are dropped while it is null.
     */
    private WebView webView = null;
    /**
     * Holds one widget per id key; a repeat put for an existing key keeps its place in insertion
     * order, and destroy walks the map in that order.
     */
    private final LinkedHashMap<String, H5VideoPlayerWidget> widgets = new LinkedHashMap<>();
    /**
     * Shared by every widget; sends code 0, an empty message, and an object with the keys id,
     * videoAction and error to the page function named in the request.
     */
    private final IH5PlayVideoListener videoListener = new IH5PlayVideoListener() {
        @Override
        public void onVideoCallback(String mVideoCallBack, int mId, int mVideoAction, int errCode) {
            evaluateJs(webView, mVideoCallBack, JSBridgeUtil.buildResponse(0, "", buildResultJson(mId, mVideoAction, errCode)));
        }
    };
    /**
     * A zIndex above 0 selects this surface; 0 or below selects the background one.
     */
    private TargetScreenSurface foregroundSurface;
    private TargetScreenSurface backgroundSurface;

    public H5PlayVideoManager(TargetScreenSurface foregroundSurface, TargetScreenSurface backgroundSurface) {
        this.foregroundSurface = foregroundSurface;
        this.backgroundSurface = backgroundSurface;
    }

    /**
     * Actions 0 and 1 create or update a widget; 2 pauses, 3 resumes, 4 removes, and any other
     * value above 1 with an existing widget does nothing and sends no callback.
     */
    private void updateWidget(H5PlayVideoInfo mH5PlayVideoInfo) {
        if (mH5PlayVideoInfo == null) {
            return;
        }
        H5VideoPlayerWidget mConsumerCaslWidget = widgets.get(mH5PlayVideoInfo.getIdKey());
        // A widget that must be recreated is removed from the map and the engine first and then
        // treated as absent; with an action above 1 this then produces the -1001 error.
        if (mConsumerCaslWidget != null && mConsumerCaslWidget.needRecreate(mH5PlayVideoInfo)) {
            removeWidget(mH5PlayVideoInfo);
            mConsumerCaslWidget = null;
        }
        if (mH5PlayVideoInfo.mVideoAction > 1) {
            if (mConsumerCaslWidget == null) {
                // Pause, resume or remove on an id with no widget reports error -1001 to the
                // page's callback.
                notifyError(mH5PlayVideoInfo, -1001);
                return;
            }
            switch (mH5PlayVideoInfo.mVideoAction) {
                case 2:
                    mConsumerCaslWidget.pause();
                    break;
                case 3:
                    mConsumerCaslWidget.resume();
                    break;
                case 4: {
                    removeWidget(mH5PlayVideoInfo);
                    break;
                }
            }
            return;
        }
        TargetScreenSurface mSurface = mH5PlayVideoInfo.mZorderIndex > 0 ? foregroundSurface : backgroundSurface;
        // Converts width and height to right and bottom edges: left 10, top 20, width 100, height
        // 50 gives Rect(10, 20, 110, 70).
        Rect dstRect = new Rect(mH5PlayVideoInfo.mViewPortX, mH5PlayVideoInfo.mViewPortY, mH5PlayVideoInfo.mViewPortX + mH5PlayVideoInfo.mViewPortW, mH5PlayVideoInfo.mViewPortY + mH5PlayVideoInfo.mViewPortH);
        DisplayMode displayMode = DisplayMode.CLIP;
        // renderMode 1 selects FIT and 2 selects FULL; any other value keeps CLIP.
        switch (mH5PlayVideoInfo.mRenderMode) {
            case 1:
                displayMode = DisplayMode.FIT;
                break;
            case 2:
                displayMode = DisplayMode.FULL;
                break;
        }
        // A new widget is put in the map before it is added to the engine; no success callback is
        // sent from here, since results come from the widget through videoListener.
        if (mConsumerCaslWidget == null) {
            mConsumerCaslWidget = new H5VideoPlayerWidget(mH5PlayVideoInfo, videoListener, mH5PlayVideoInfo.mZorderIndex);
            widgets.put(mH5PlayVideoInfo.getIdKey(), mConsumerCaslWidget);
            VideoRenderEngine.instance.addWidget(mConsumerCaslWidget, mSurface, dstRect, displayMode);
            return;
        }
        // An existing widget takes the new info and is passed to addWidget again with the possibly
        // changed surface, rectangle and mode; its layer is then brought in line.
        mConsumerCaslWidget.updateInfo(mH5PlayVideoInfo);
        widgets.put(mH5PlayVideoInfo.getIdKey(), mConsumerCaslWidget);
        VideoRenderEngine.instance.addWidget(mConsumerCaslWidget, mSurface, dstRect, displayMode);
        // 层级变化时更新层级
        {
            int current_zorder = mConsumerCaslWidget.getLayer();
            int param_zorder = mH5PlayVideoInfo.mZorderIndex;
            if (current_zorder != param_zorder) {
                mConsumerCaslWidget.setLayer(param_zorder);
            }
        }
    }

    /**
     * Errors use the same listener as widget callbacks, so the page gets them in the same response
     * shape with the error code filled in.
     */
    private void notifyCallback(H5PlayVideoInfo mH5PlayVideoInfo, int errCode) {

        IH5PlayVideoListener videoListener = this.videoListener;
        if (videoListener != null) {
            videoListener.onVideoCallback(mH5PlayVideoInfo.mVideoCallBack, mH5PlayVideoInfo.mId, mH5PlayVideoInfo.mVideoAction, errCode);
        }
    }

    private void notifyError(H5PlayVideoInfo videoParam, int errCode) {
        notifyCallback(videoParam, errCode);
    }

    /**
     * Does nothing without a WebView or function name; for function "cb" and params {"id":1} it
     * runs cb({"id":1}), using evaluateJavascript on releases after KitKat and a javascript: URL
     * on older ones.
     */
    private void evaluateJs(WebView webView, String jsFuncName, JSONObject params) {
        if (webView == null || TextUtils.isEmpty(jsFuncName)) {
            return;
        }
        if (params != null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(jsFuncName + "(" + params.toString() + ")", null);
            } else {
                webView.loadUrl("javascript:" + jsFuncName + "(" + params.toString() + ")");
            }
        } else {
            webView.loadUrl("javascript:" + jsFuncName + "()");
        }
    }

    /**
     * A failing put is only printed, and the object is returned as far as it was filled.
     */
    private JSONObject buildResultJson(int id, int videoAction, int errorCode) {
        JSONObject dataJson = null;
        try {
            dataJson = new JSONObject();
            dataJson.put("id", id);
            dataJson.put("videoAction", videoAction);
            dataJson.put("error", errorCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataJson;
    }

    /**
     * Unknown keys are ignored; otherwise the map entry is dropped before the widget is removed
     * from the engine.
     */
    private void removeWidget(H5PlayVideoInfo mH5PlayVideoInfo) {
        H5VideoPlayerWidget mConsumerCaslWidget = widgets.get(mH5PlayVideoInfo.getIdKey());
        if (mConsumerCaslWidget == null) {
            return;
        }
        widgets.remove(mH5PlayVideoInfo.getIdKey());
        VideoRenderEngine.instance.removeWidget(mConsumerCaslWidget, true);
    }

    /**
     * videoParam is dereferenced at once and must not be null; its fields are copied one to one
     * into the info object.
     */
    public void play(WebView webView, String callback, PlayVideoData videoParam) {
        LivingLog.debug("zhangsan", "playVideo---callback:" + callback + "，params：" + videoParam);

        if (this.webView != webView) {
            this.webView = webView;
        }
        H5PlayVideoInfo playVideoInfo = new H5PlayVideoInfo();
        playVideoInfo.mId = videoParam.id;
        playVideoInfo.mVideoCallBack = callback;
        playVideoInfo.mVideoType = videoParam.videoType;
        playVideoInfo.mFilePath = videoParam.filepath;
        playVideoInfo.mPlayUrl = videoParam.url;
        playVideoInfo.mMd5 = videoParam.md5;
        playVideoInfo.mVideoAction = videoParam.videoAction;
        playVideoInfo.mViewPortX = videoParam.left;
        playVideoInfo.mViewPortY = videoParam.top;
        playVideoInfo.mViewPortW = videoParam.width;
        playVideoInfo.mViewPortH = videoParam.height;
        playVideoInfo.mZorderIndex = videoParam.zIndex;
        playVideoInfo.mLoop = videoParam.loop;
        playVideoInfo.mRenderMode = videoParam.renderMode;
        playVideoInfo.disableAudio = videoParam.disableAudio;
        updateWidget(playVideoInfo);
    }

    /**
     * 释放所有的播放实例
     */
    public void destroy() {
        // Every widget is removed from the engine before the map is cleared; the WebView reference
        // is kept, so later play calls still work.
        for (H5VideoPlayerWidget widget : widgets.values()) {
            VideoRenderEngine.instance.removeWidget(widget, true);
        }
        widgets.clear();
    }


}
