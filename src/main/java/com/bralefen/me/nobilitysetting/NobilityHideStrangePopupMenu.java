/*
 * Shows a dialog with choices to hide all followings, show all followings, or cancel, and sends
 * the choice to the HIDE_ALL_FOLLOWINGS endpoint as is_hide "Y" or "N". The dialog is built on the
 * first show call and reused after that. When the server replies with errno 0, the registered
 * AllHideListener is told the new state so the caller can refresh.
 */
package com.bralefen.me.nobilitysetting;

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

public class NobilityHideStrangePopupMenu implements View.OnClickListener{

    private View contentView;
    private View hideAllView;
    private View showAllView;
    private Dialog dialog;
    private Context context;
    private AllHideListener listener;

    /**
     * Inflates the layout and wires the cancel, hide-all and show-all views to this class's
     * onClick. Tapping outside the dialog also closes it.
     */
    private void createDialog(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.aa5, null);
        dialog = new Dialog(context, com.qihoo.qchatkit.R.style.UserMiniDialog);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        contentView.findViewById(com.qihoo.qchatkit.R.id.cancel_tv).setOnClickListener(this);
        hideAllView = contentView.findViewById(R.id.b2g);
        showAllView = contentView.findViewById(R.id.b2f);
        showAllView.setOnClickListener(this);
        hideAllView.setOnClickListener(this);
    }

    /**
     * isHide is final so the callback can report the exact value that was sent. A failure only
     * shows the server message, or a fallback text when that message is empty, and the listener is
     * not called.
     */
    private void requestHideStatus(final boolean isHide) {
        ModelRequestListener callback = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean arg0) {}
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                if (TextUtils.isEmpty(errmsg)) {
                    ToastUtils.showToast(AppEnvLite.getContext(), "设置失败");
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), errmsg);
                }
                return ;
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                // Only errno 0 notifies the listener. Any other errno shows the failure text and
                // leaves the caller's state alone.
                if (baseBean.errno == 0) {
                    if (listener != null) {
                        listener.onAllHideChanged(isHide);
                    }
                    ToastUtils.showToast(AppEnvLite.getContext(), "设置成功");
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), "设置失败");
                }
                return ;
            }
        };
        HttpRequest request = new ModelRequest(1, HttpConstant.Login.HIDE_ALL_FOLLOWINGS, callback);
        request.addPostParameter("is_hide", isHide ? "Y" : "N");
        HttpClient.sendRequest(request);
    }

    public void setAllHideListener(AllHideListener listener) {
        this.listener = listener;
    }

    /**
     * The dialog is created only on the first call, using that call's context, and later calls
     * reuse it. Before each show, the window is set to x 0, y equal to the screen height, and the
     * full screen width.
     */
    public void show(Context context) {
        if (dialog == null) {
            createDialog(context);
        }
        this.context = context;

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = DisplayUtils.getScreenHeight();
        params.width = DisplayUtils.getScreenWidth();
        window.setAttributes(params);

        dialog.show();
    }

    public interface AllHideListener {
        void onAllHideChanged(boolean isHide);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.qihoo.qchatkit.R.id.cancel_tv :
                dialog.dismiss();
                break;
            // Both choices dismiss the dialog immediately, before the request completes, so the
            // outcome reaches the user only through a toast and the listener.
            case R.id.b2f :
                requestHideStatus(false);
                dialog.dismiss();
                break;
            case R.id.b2g :
                requestHideStatus(true);
                dialog.dismiss();
                break;
            default:
                break;
        }
    }
}
