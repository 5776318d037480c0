package com.prinono.zego.lianmaipk.view;

import android.content.Context;
import android.view.View;

import com.bralefen.base.viewcontroller.BaseViewController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;

/**
 * Base for PK view controllers. The manager and dialog controller are injected and are null until
 * set.
 */
public class LianmaiPkBaseViewController extends BaseViewController {

    private LianmaiPkManager manager;

    private DialogController dialogController;

    private boolean active;

    public void setDialogController(DialogController dialogController) {
        this.dialogController = dialogController;
    }

    public void setManager(LianmaiPkManager manager) {
        this.manager = manager;
    }

    @Override
    public void inflateView(Context context, int layoutId) {
        super.inflateView(context, layoutId);
    }

    @Override
    public void attachView(Context context, View view) {

        super.attachView(context, view);

    }

    /**
     * Whether the PK screen this controller belongs to is the one in use; an inactive controller's
     * view is hidden.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (getRootView() != null) {
            getRootView().setVisibility(active ? View.VISIBLE : View.GONE);
        }
    }

    /** Called when the screen holding the PK views comes back to the front. */
    public void onResume() {
        if (getRootView() != null) {
            getRootView().setVisibility(active ? View.VISIBLE : View.GONE);
        }
    }

    protected DialogController getDialogController() {
        return dialogController;
    }

    LianmaiPkManager getManager() {
        return manager;
    }


    public interface DialogController {
        void onDismiss();
    }
}
