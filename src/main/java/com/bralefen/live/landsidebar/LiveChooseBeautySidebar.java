package com.bralefen.live.landsidebar;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.bralefen.live.hd.ChooseBeautyLandView;

/**
 * The beauty and filter panel as a sidebar of the live and prepare screens; changes go to the
 * host's handler like the bottom panel's.
 */
public class LiveChooseBeautySidebar extends BaseSidebar {

    private ChooseBeautyLandView beautyView;
    private Handler messageHandler;

    public LiveChooseBeautySidebar(Activity activity) {
        super(activity);
    }

    public void setMessageHandler(Handler handler) {
        this.messageHandler = handler;
        if (beautyView != null) {
            beautyView.setMessageHandler(handler);
        }
    }

    @Override
    protected View createContentView(Activity context) {
        beautyView = new ChooseBeautyLandView(context, null);
        beautyView.setMessageHandler(messageHandler);
        return beautyView;
    }
}
