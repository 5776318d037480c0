package com.bralefen.dispatch.fadada;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Face verification inside an H5 page (the signing service's page records a short video of the
 * face): a file chooser that asks for a video is answered by the camera, after the host has asked
 * for the camera permission. Other file choosers are left to the page's host.
 */
public class WBH5FaceVerifySDK {

    public static final int VIDEO_REQUEST = 0x11;

    /** The host asks the user for the camera and calls onPermissionGranted when given. */
    public interface WBH5FaceVerifyCallBack {
        void onRequestPermission();
    }

    private final WBH5FaceVerifyCallBack callBack;
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> fileCallback;

    public WBH5FaceVerifySDK(WBH5FaceVerifyCallBack callBack) {
        this.callBack = callBack;
    }

    /** The page needs media playback without a tap and file access for the recording. */
    public void setupWebView(WebView webView, Context context) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
    }

    static boolean isVideoRequest(String[] acceptTypes) {
        if (acceptTypes == null) {
            return false;
        }
        for (String type : acceptTypes) {
            if (type != null && type.startsWith("video")) {
                return true;
            }
        }
        return false;
    }

    public boolean handleFileChooser(WebView webView, ValueCallback<Uri[]> callback, Activity activity,
                                     WebChromeClient.FileChooserParams params) {
        if (params == null || !isVideoRequest(params.getAcceptTypes())) {
            return false;
        }
        filePathCallback = callback;
        askCamera();
        return true;
    }

    public boolean handleOpenFileChooser(ValueCallback<Uri> callback, String acceptType, Activity activity) {
        if (!isVideoRequest(new String[]{acceptType})) {
            return false;
        }
        fileCallback = callback;
        askCamera();
        return true;
    }

    private void askCamera() {
        if (callBack != null) {
            callBack.onRequestPermission();
        }
    }

    /** The camera may be used: record the face video. */
    public void onPermissionGranted(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        activity.startActivityForResult(intent, VIDEO_REQUEST);
    }

    /** Hands the recording (or nothing, when cancelled) to the waiting page; false for other requests. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != VIDEO_REQUEST) {
            return false;
        }
        Uri result = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
            filePathCallback = null;
        }
        if (fileCallback != null) {
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        }
        return true;
    }
}
