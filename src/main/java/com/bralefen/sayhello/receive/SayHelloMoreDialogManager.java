/*
 * Shows the more menu for one sender's card. The first item opens a list of report reasons and
 * sends the chosen one to the server; the second adds the sender to the blacklist. The listener
 * hears of a report only when the server answers with success. It hears of a block right after the
 * blacklist call, without waiting on anything.
 */
package com.bralefen.sayhello.receive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.bralefen.blacklist.BlackManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.sayhello.R;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

/**
 * The "more" menu of a greeting card: report the sender (with a reason) or block them. The
 * listener hears a report once the server took it, and a block at once.
 */
public class SayHelloMoreDialogManager {

    public interface SayHelloMoreListener {
        void onReported();

        void onBlocked();
    }

    private final Context context;
    private final String uid;
    private final SayHelloMoreListener listener;

    public SayHelloMoreDialogManager(Context context, String uid, SayHelloMoreListener listener) {
        this.context = context;
        this.uid = uid;
        this.listener = listener;
    }

    public void show() {
        // Nothing is shown without a context or a uid, or while the host activity is finishing.
        if (context == null || TextUtils.isEmpty(uid)
                || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        String[] items = {context.getString(R.string.say_hello_report), context.getString(R.string.say_hello_block)};
        new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the report item and any other index is the block item, matching the
                // order of the items array above.
                if (which == 0) {
                    showReasons();
                } else {
                    BlackManager.getInstance().addToBlacklist(uid);
                    if (listener != null) {
                        listener.onBlocked();
                    }
                }
            }
        }).show();
    }

    private void showReasons() {
        final String[] reasons = context.getResources().getStringArray(R.array.report_reasons_core);
        new AlertDialog.Builder(context).setTitle(R.string.report_title_core).setItems(reasons, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the same array that fills the list, so it always names one of the
                // shown reasons.
                report(reasons[which]);
            }
        }).show();
    }

    private void report(String reason) {
        UserNetHelper.reportUserBasic(uid, "sayhello", "", reason, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onResponse(BaseBean response) {
                ToastUtils.showToastRes(context, R.string.report_done_core);
                if (listener != null) {
                    listener.onReported();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                // The server's own message is preferred, and the generic failure text is used only
                // when msg is empty; a failed report never reaches the listener.
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showToastRes(context, R.string.report_failed_core);
                } else {
                    ToastUtils.showToast(context, msg);
                }
            }
        });
    }
}
