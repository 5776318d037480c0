package com.bralefen.dialog.ktv;

import android.content.Context;

import com.bralefen.dialog.CustomBottomDialog;
import com.ixvavan.kuaiya.R;

/**
 * Tells the singer that the song was saved by itself (the live ended while singing); OK reports onSave.
 */
public class AutoSaveKTVDialog extends CustomBottomDialog {

    public interface AutoSaveListener {
        void onSave();
    }

    private AutoSaveListener autoSaveListener;

    public AutoSaveKTVDialog(Context context) {
        super(context);
        setContentText(context.getString(R.string.beans_ktv_auto_saved));
        setCancelVisible(false);
    }

    public void setAutoSaveListener(AutoSaveListener listener) {
        this.autoSaveListener = listener;
    }

    @Override
    protected void onOk() {
        super.onOk();
        if (autoSaveListener != null) {
            autoSaveListener.onSave();
        }
    }
}
