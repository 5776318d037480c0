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
