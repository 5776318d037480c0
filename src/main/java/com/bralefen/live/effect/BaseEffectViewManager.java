package com.bralefen.live.effect;

import android.os.Handler;

import java.util.List;

/**
 * Drives one beauty tab: fills its panels from the stored values and sends every change to the
 * host's handler as a message (beauty type or filter code as the message id).
 */
public abstract class BaseEffectViewManager {

    private EffectView effectView;
    private Handler handler;
    private EffectDialogListener dialogListener;
    private List<BeautyView.BeautyItem> beautyItems;

    /** Binds the panels, the host's handler and the dialog listener, then fills the panels. */
    public void attach(EffectView effectView, Handler handler, EffectDialogListener dialogListener) {
        this.effectView = effectView;
        this.handler = handler;
        this.dialogListener = dialogListener;
        initViews();
    }

    public EffectView getEffectView() {
        return effectView;
    }

    public Handler getHandler() {
        return handler;
    }

    public EffectDialogListener getDialogListener() {
        return dialogListener;
    }

    /** The tab's beauty items, made once. */
    public List<BeautyView.BeautyItem> getBeautyItems() {
        if (beautyItems == null) {
            beautyItems = createBeautyItems();
        }
        return beautyItems;
    }

    public abstract void initViews();

    /** Puts every beauty value of the tab back to its default and tells the host. */
    public abstract void resetBeauty();

    public abstract List<BeautyView.BeautyItem> createBeautyItems();
}
