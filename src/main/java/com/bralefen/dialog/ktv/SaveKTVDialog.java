/*
 * A bottom dialog whose OK button reads save and whose cancel button reads discard. Each override
 * runs the base handling first and then the matching SaveKTVListener method, so the listener hears
 * the choice after the base class has acted on the click. Without a listener, both buttons do only
 * the base behaviour.
 */
package com.bralefen.dialog.ktv;

import android.content.Context;

import com.bralefen.dialog.CustomBottomDialog;
import com.ixvavan.kuaiya.R;

/**
 * Asks whether to keep the song just sung: save (onSave) or discard (onDiscard).
 */
public class SaveKTVDialog extends CustomBottomDialog {

    public interface SaveKTVListener {
        void onDiscard();

        void onSave();
    }

    private SaveKTVListener saveKTVListener;

    public SaveKTVDialog(Context context) {
        super(context);
        setContentText(context.getString(R.string.beans_ktv_save_question));
        setOkText(context.getString(R.string.beans_save));
        setCancelText(context.getString(R.string.beans_discard));
    }

    public void setSaveKTVListener(SaveKTVListener listener) {
        this.saveKTVListener = listener;
    }

    @Override
    protected void onOk() {
        super.onOk();
        if (saveKTVListener != null) {
            saveKTVListener.onSave();
        }
    }

    @Override
    protected void onCancelClicked() {
        super.onCancelClicked();
        if (saveKTVListener != null) {
            saveKTVListener.onDiscard();
        }
    }
}
