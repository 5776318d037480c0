package com.bralefen.live.landsidebar;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.bralefen.h5.PlayGameCallBack;
import com.bralefen.live.hd.ChooseFaceLayout;

/**
 * The FaceU (face effects) panel as a sidebar of a landscape live: the same chooser as the bottom
 * panel, taking a share of the screen's width; picks go to the host's handler and game callback.
 */
public class LiveFaceuSidebar extends BaseSidebar {
    /** Share of the screen's width the panel takes in landscape. */
    static final float WIDTH_SHARE = 0.45f;

    private ChooseFaceLayout faceLayout;
    private PlayGameCallBack gameCallBack;
    private Handler messageHandler;
    private int screenWidth;

    public LiveFaceuSidebar(Activity activity) {
        super(activity);
    }

    public void setGameCallBack(PlayGameCallBack gameCallBack) {
        this.gameCallBack = gameCallBack;
        if (faceLayout != null) {
            faceLayout.setGameCallBack(gameCallBack);
        }
    }

    public void setMessageHandler(Handler handler) {
        this.messageHandler = handler;
        if (faceLayout != null) {
            faceLayout.setGameHandler(handler);
        }
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    @Override
    protected int getContentWidth() {
        return screenWidth > 0 ? (int) (screenWidth * WIDTH_SHARE) : super.getContentWidth();
    }

    @Override
    protected View createContentView(Activity context) {
        faceLayout = new ChooseFaceLayout(context);
        faceLayout.setGameCallBack(gameCallBack);
        faceLayout.setGameHandler(messageHandler);
        return faceLayout;
    }

    /** Closes the panel, leaving what was picked. */
    public void hide() {
        if (isShowing()) {
            dismiss();
        }
    }
}
