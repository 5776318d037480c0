/*
 * Base view for PK screens that finds its LianmaiPkManager from its context, either because the
 * context is the manager or because it can provide one. A manager passed to setManager replaces
 * the found one.
 */
package com.prinono.zego.lianmaipk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.base.CustomBaseView;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;

public abstract class LianmaiPkBaseView extends CustomBaseView {
    private LianmaiPkManager manager;

    public LianmaiPkBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * If the context is neither kind, the manager stays null and getManager tries again on each
     * call.
     */
    private void resolveManager() {
        if (getContext() instanceof LianmaiPkManager) {
            manager = (LianmaiPkManager) getContext();
        } else if (getContext() instanceof LianmaiPkManagerProvider) {
            manager = ((LianmaiPkManagerProvider) getContext()).getLianmaiPkManager();
        }
    }

    @Override
    protected void initView() {
        resolveManager();
    }

    LianmaiPkManager getManager() {
        if (manager == null) {
            resolveManager();
        }
        return manager;
    }

    public void setManager(LianmaiPkManager manager) {
        this.manager = manager;
    }
}
