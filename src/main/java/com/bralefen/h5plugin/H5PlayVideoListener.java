/*
 * Package-private callback for a page's video control request: WebView, callback name, parameters.
 */
package com.bralefen.h5plugin;

import android.webkit.WebView;

import com.bralefen.h5plugin.bean.PlayVideoData;

interface H5PlayVideoListener {
    /**
     * 播放/停止/暂停等视频播放控制
     */
    void onPlayVideo(WebView webView, String callback, PlayVideoData videoParam);
}
