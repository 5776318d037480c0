/*
 * A plain Dialog whose content is a ListView of reasons from report_reasons_core. A tap sends that
 * reason's text through report and closes the dialog at once, without waiting for the server.
 * report reads relateId when the tap happens, so setRelateId must be called before the user picks.
 * Results come back as toasts on the given activity.
 */
package com.bralefen.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.net.UserNetHelper;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

/**
 * Lets the user report a user (the uid given) or, once setRelateId names one, a feed: the user
 * picks a reason from the list and the report goes to the server; a toast tells how it went.
 */
public class ReportDialog extends Dialog {
    private final Activity activity;
    private final String uid;
    private String relateId;

    public ReportDialog(Activity activity, String uid) {
        super(activity);
        this.activity = activity;
        this.uid = uid;
        setCanceledOnTouchOutside(true);
        ListView list = new ListView(activity);
        // The array is final so the anonymous listener can index it by the tapped position; e.g.
        // position 2 sends the third reason string.
        final String[] reasons = activity.getResources().getStringArray(R.array.report_reasons_core);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, reasons));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                report(reasons[position]);
                // The dialog closes right after the request starts. The toasts use the activity
                // rather than this dialog, so they can still show once the dialog is gone.
                dismiss();
            }
        });
        setTitle(R.string.report_title_core);
        setContentView(list);
    }

    /** The feed the report is about; empty or null reports the user. */
    public void setRelateId(String relateId) {
        this.relateId = relateId;
    }

    void report(String reason) {
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                Toast.makeText(activity, R.string.report_done_core, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                // A server message is shown as it is; an empty or null one falls back to the
                // generic failure text.
                Toast.makeText(activity, TextUtils.isEmpty(msg) ? activity.getString(R.string.report_failed_core) : msg,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
            }
        };
        if (!TextUtils.isEmpty(relateId)) {
            UserNetHelper.reportFeed(relateId, reason, listener);
        } else {
            // A user report passes empty strings for the two middle arguments and sends only the
            // uid and the reason.
            UserNetHelper.reportUserBasic(uid, "", "", reason, listener);
        }
    }
}
