package com.bralefen.snackbar;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bralefen.push.bean.GlobalShareAwardsEventBean;
import com.bralefen.snackbar.bar.DeepLinkBackVivoView;
import com.ixvavan.kuaiya.R;

/**
 * Per-page overlay helper of the snackbar activities. When the app was opened by another app's
 * deep link, a "back to that app" button is shown on the page once it is resumed; tapping it
 * (or goBack) returns there. It also shows share awards on the top page.
 */
public class BaseActivityManager {
    /** The deep link the user can go back through, shared by every page of the app. */
    private static DeepLinkEventBusBean pendingBack;

    private final Activity activity;
    private final ViewGroup container;
    private DeepLinkBackVivoView backView;

    public BaseActivityManager(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    /** The app went to the background while a deep link was pending. */
    public void onEventMainThread(DeepLinkEventBusBean bean) {
        if (bean != null && !TextUtils.isEmpty(bean.link)) {
            pendingBack = bean;
        }
    }

    public void onResume(boolean pushEnabled, boolean hasDecorContent) {
        if (pendingBack != null && hasDecorContent) {
            showBackView();
        } else {
            hideBackView();
        }
    }

    /** Shows the "back to that app" button now, if a deep link is pending. */
    public void show() {
        if (pendingBack != null) {
            showBackView();
        }
    }

    /** Leaves for the app's start screen instead of closing the last page. */
    public void backToHome() {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    /** Opens the deep link back to the app that sent the user here. */
    public void goBack() {
        DeepLinkEventBusBean back = pendingBack;
        pendingBack = null;
        hideBackView();
        if (back == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(back.link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            // No app handles the link any more: the button is simply gone.
        }
    }

    /** A share award is shown only on the top page, and only while pushes are on. */
    public void onGlobalShareAwards(GlobalShareAwardsEventBean bean, boolean isTopActivity, boolean pushEnabled) {
        if (bean == null || !isTopActivity || !pushEnabled || TextUtils.isEmpty(bean.text)) {
            return;
        }
        Toast.makeText(activity, bean.text, Toast.LENGTH_LONG).show();
    }

    /** The button sits on the left edge; it is kept through rotation but laid out again. */
    public void onConfigurationChanged(Configuration newConfig) {
        if (backView != null && backView.getView().getParent() != null) {
            backView.getView().requestLayout();
        }
    }

    public void onDestroy() {
        hideBackView();
        backView = null;
    }

    private void showBackView() {
        if (container == null) {
            return;
        }
        if (backView == null) {
            backView = new DeepLinkBackVivoView(activity);
            backView.setClickCallback(this::goBack);
        }
        String source = pendingBack.source;
        backView.setMessage(TextUtils.isEmpty(source)
                ? activity.getString(R.string.base_deep_link_back_default)
                : activity.getString(R.string.base_deep_link_back, source));
        View view = backView.getView();
        if (view.getParent() == null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP);
            lp.topMargin = (int) (80 * activity.getResources().getDisplayMetrics().density);
            container.addView(view, lp);
        }
    }

    private void hideBackView() {
        if (backView != null && backView.getView().getParent() != null) {
            ((ViewGroup) backView.getView().getParent()).removeView(backView.getView());
        }
    }
}
