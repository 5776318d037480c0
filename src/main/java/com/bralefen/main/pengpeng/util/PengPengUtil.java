/*
 * Static helpers for the PengPeng feature. One queues a request to the PengPeng endpoint and
 * reports the result only through the caller's listener. The other shows a tip dialog with confirm
 * and cancel buttons and hands its dismissal to the caller's listener.
 */
package com.bralefen.main.pengpeng.util;

import android.content.Context;

import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.builder.TipDialogBuilder;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

public class PengPengUtil {

    /**
     * 发送碰碰请求
     */
    public static void requestPengPeng(ModelRequestListener<BaseBean> listener) {
        ModelRequest<BaseBean> request = new ModelRequest<BaseBean>(1, HttpConstant.PengPeng.REQUEST_URL, listener);
        // The request is queued rather than executed here, so the method returns before any
        // response arrives.
        HttpClient.addRequest(request);
    }

    /**
     * 显示带确定、取消按钮的提示弹窗
     */
    public static void showTipDialog(Context context, CustomDialogNew.DismissListener listener) {
        TipDialogBuilder dialogBuilder = TipDialogBuilder.newBuilder(context);
        dialogBuilder.setTitle(StringUtils.getString(R.string.bqv));
        // Content is set empty, so only the title carries text.
        dialogBuilder.setContent("");
        dialogBuilder.setPositiveText(StringUtils.getString(com.qihoo.qchatkit.R.string.tip_sure));
        dialogBuilder.setNegativeText(StringUtils.getString(com.qihoo.qchatkit.R.string.tip_cancel));
        // The caller's listener is the only hook back from the dialog, since nothing is returned.
        dialogBuilder.setDismissListener(listener);
        dialogBuilder.create().show();
    }

}
