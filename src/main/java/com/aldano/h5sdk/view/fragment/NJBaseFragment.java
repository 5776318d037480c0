/*
 * Shared fragment base that rotates a root view by a screen-type code and pauses, resumes and
 * tears down a WebView in a guarded order.
 */
package com.aldano.h5sdk.view.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

public class NJBaseFragment extends Fragment {
    public String screenType;

    public void handleGameOrientation(View rootView) {
        if(rootView != null){
            // String.valueOf turns a null screenType into "null", so only the exact code "0"
            // rotates the view by 90 degrees; null or any other value resets the rotation to 0.
            if(TextUtils.equals("0",String.valueOf(screenType))){
                //横屏
                rootView.setRotation(90);
            }else {
                rootView.setRotation(0);
            }
        }
    }

    public void onWebViewDestroy(WebView webView) {
        if (webView != null) {
            try {
                webView.stopLoading();
                ViewGroup parent = (ViewGroup) webView.getParent();
                // If the WebView has no parent, this call throws; the catch below swallows it, and
                // the teardown steps after it are skipped.
                parent.removeView(webView);
                webView.removeAllViewsInLayout();
                webView.removeAllViews();
                webView.destroy();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // The fragment's own destroy runs whether the teardown succeeds or throws.
                super.onDestroy();
            }
        }else {
            super.onDestroy();
        }
    }

    public void onWebViewPause(WebView webView){
        if(webView != null){
            // A WebView that never loaded a URL is left untouched.
            if(TextUtils.isEmpty(webView.getUrl())){
                return;
            }
            webView.onPause();
        }
    }

    public void onWebViewResume(WebView webView){
        if(webView != null){
            if(TextUtils.isEmpty(webView.getUrl())){
                return;
            }
            // Timers are resumed for all WebViews before this view resumes, so page JavaScript
            // timers run again after a pause.
            webView.resumeTimers();
            webView.onResume();
        }
    }
    
}
