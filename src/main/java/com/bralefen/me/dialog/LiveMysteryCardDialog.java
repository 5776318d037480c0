package com.bralefen.me.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

/**
 * The card shown in a room for a user who is online as a mystery man: no name or avatar, only the
 * mystery id. The anchor also sees what the mystery-man privilege hides.
 * The room managers use two call forms: showDialog / setData / dismissDialog, and init (which shows
 * it) / bindData / close.
 */
public class LiveMysteryCardDialog extends Dialog {

    private final TextView idView;
    private final TextView explainView;

    public LiveMysteryCardDialog(Activity activity) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(activity);
        titleView.setTextSize(18);
        titleView.setText(R.string.mystery_explain_title_me);
        idView = new TextView(activity);
        explainView = new TextView(activity);
        explainView.setText(R.string.mystery_explain_message_me);
        explainView.setVisibility(View.GONE);
        content.addView(titleView);
        content.addView(idView);
        content.addView(explainView);
        setContentView(content);
        setCanceledOnTouchOutside(true);
    }

    public void setIsAuthor(boolean isAuthor) {
        explainView.setVisibility(isAuthor ? View.VISIBLE : View.GONE);
    }

    public void showDialog() {
        show();
    }

    /** Shows the card (the party-room form of showDialog). */
    public void init() {
        showDialog();
    }

    /** An empty mystery id leaves the id line empty. */
    public void setData(AuchorBean user, String mysteryId) {
        idView.setText(TextUtils.isEmpty(mysteryId) ? "" : StringUtils.getString(R.string.aj3, mysteryId));
    }

    public void bindData(AuchorBean user, String mysteryId) {
        setData(user, mysteryId);
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void close() {
        dismissDialog();
    }
}
