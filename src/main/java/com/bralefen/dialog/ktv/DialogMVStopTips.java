/*
 * A CustomDialogNew with the stop question as its content. onOk runs the base OK handling first
 * and then tells the AutoStopListener. The listener is optional: with none set, OK does only the
 * base behaviour.
 */
package com.bralefen.dialog.ktv;

import android.content.Context;

import com.bralefen.dialog.CustomDialogNew;
import com.ixvavan.kuaiya.R;

/**
 * Asks the anchor whether to stop the music video now playing; OK reports onStop.
 */
public class DialogMVStopTips extends CustomDialogNew {

    public interface AutoStopListener {
        void onStop();
    }

    private AutoStopListener autoStopListener;

    public DialogMVStopTips(Context context) {
        super(context);
        setContentText(context.getString(R.string.beans_mv_stop_question));
    }

    public void setAutoStopListener(AutoStopListener listener) {
        this.autoStopListener = listener;
    }

    @Override
    protected void onOk() {
        super.onOk();
        if (autoStopListener != null) {
            autoStopListener.onStop();
        }
    }
}
