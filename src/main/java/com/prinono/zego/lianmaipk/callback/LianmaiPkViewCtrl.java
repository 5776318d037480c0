package com.prinono.zego.lianmaipk.callback;

import android.view.View;

/** The PK bar as the controller drives it: its view, and its fade-in when the round starts. */
public interface LianmaiPkViewCtrl {

    View getView();

    void fadeInBar();
}
