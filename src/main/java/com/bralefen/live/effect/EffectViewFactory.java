package com.bralefen.live.effect;

import android.os.Handler;
import android.view.ViewGroup;

/**
 * Puts the panel of a beauty tab into the container: tab 0 is the normal beauty, tab 1 the pro
 * beauty of the byte effect engine. The manager of the shown tab handles resetDefault.
 */
public class EffectViewFactory {

    private EffectDialogListener dialogListener;
    private BaseEffectViewManager currentManager;

    public void setDialogListener(EffectDialogListener listener) {
        this.dialogListener = listener;
    }

    public void showEffectView(int modeIndex, ViewGroup container, boolean landscape, Handler handler) {
        if (container == null) {
            return;
        }
        container.removeAllViews();
        EffectView effectView = new EffectView(container.getContext(), landscape ? BeautyView.STYLE_LIGHT : BeautyView.STYLE_DARK);
        container.addView(effectView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        currentManager = modeIndex == EffectConstant.TYPE_PRO ? new ByteEffectViewManager() : new NormalEffectViewManager();
        currentManager.attach(effectView, handler, dialogListener);
    }

    /** Resets the beauty values of the tab shown now. */
    public void resetDefault() {
        if (currentManager != null) {
            currentManager.resetBeauty();
        }
    }
}
