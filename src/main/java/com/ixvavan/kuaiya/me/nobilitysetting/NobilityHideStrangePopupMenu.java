/*
 * Popup dialog with two options that set hiding for everything at once. Tapping an option posts
 * is_hide "Y" or "N" to SET_ALL_HIDE and closes the dialog, and a success response is reported to
 * an optional AllHideListener. The dialog is built lazily on the first show and reused afterwards.
 */
package com.ixvavan.kuaiya.me.nobilitysetting;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

public class NobilityHideStrangePopupMenu implements View.OnClickListener {
    private View popupView;
    private Dialog popupDialog;
    private View hideAllOption;
    private View showAllOption;
    private AllHideListener listener;

    private void initView(Context context) {
        popupView = LayoutInflater.from(context).inflate(R.layout.a4c, null);
        popupDialog = new Dialog(context, R.style.m1);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the content spans the full width and is
        // as tall as its views.
        popupDialog.setContentView(popupView, new ViewGroup.LayoutParams(-1, -2));
        popupDialog.setCanceledOnTouchOutside(true);
        popupView.findViewById(R.id.cancel_tv).setOnClickListener(this);
        hideAllOption = popupView.findViewById(R.id.arw);
        showAllOption = popupView.findViewById(R.id.arv);
        showAllOption.setOnClickListener(this);
        hideAllOption.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_tv:
                popupDialog.dismiss();
                break;
            // arv sends false (show all) and arw sends true (hide all); the dialog closes at once
            // without waiting for the server.
            case R.id.arv:
                sendHideRequest(false);
                popupDialog.dismiss();
                break;
            case R.id.arw:
                sendHideRequest(true);
                popupDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the dialog only on the first call, so later calls reuse views inflated with that
     * first context. Before each show, the window is set to x 0, y equal to the screen height, and
     * the full screen width.
     */
    public void show(Context context) {
        if (popupDialog == null) {
            initView(context);
        }
        Window window = popupDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = DisplayUtils.getScreenHeight();
        lp.width = DisplayUtils.getScreenWidth();
        window.setAttributes(lp);
        popupDialog.show();
    }

    public interface AllHideListener {
        void onHideChanged(boolean hide);
    }

    public void setListener(AllHideListener listener) {
        this.listener = listener;
    }

    private void sendHideRequest(final boolean hide) {
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onFailure(HttpError e, int errno, String errmsg, BaseBean bean) {
                // An empty or null errmsg falls back to a fixed failure toast.
                if (TextUtils.isEmpty(errmsg)) {
                    ToastUtils.showToast(AppEnvLite.getContext(), "设置失败");
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), errmsg);
                }
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                if (baseBean.errno == 0) {
                    // Qualified with the outer instance because the local request listener shadows
                    // the field. The field is read when the response arrives, so a listener set
                    // after sending still receives the callback.
                    if (NobilityHideStrangePopupMenu.this.listener != null) {
                        NobilityHideStrangePopupMenu.this.listener.onHideChanged(hide);
                    }
                    ToastUtils.showToast(AppEnvLite.getContext(), "设置成功");
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), "设置失败");
                }
            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }
        };
        HttpRequest request = new ModelRequest(1, HttpConstant.Login.SET_ALL_HIDE, listener);
        // The flag is sent as "Y" to hide and "N" to show.
        request.addPostParameter("is_hide", hide ? "Y" : "N");
        HttpClient.addRequest(request);
    }

}
