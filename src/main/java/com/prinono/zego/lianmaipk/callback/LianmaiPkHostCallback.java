package com.prinono.zego.lianmaipk.callback;

import android.view.View;

import com.bralefen.bean.AuchorBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.view.LianmaiPkBgView;

/**
 * The live screen that hosts a link PK: it holds the PK bar and background and hears each stage of
 * the round (prepare, count-down, punishment, end) from LianmaiPkController.
 */
public interface LianmaiPkHostCallback {

    /** The host screen is still running (not finishing). */
    boolean isActive();

    /** The host has laid out its PK container and can take the bar. */
    boolean isReady();

    void onPkPrepare();

    void onPkViewPrepare();

    /** Adds the PK bar's view to the host's container. */
    void addPkView(View view);

    void onPkViewShown(LinkPkGetPkInfoBean pkInfo);

    void onPkStatusChanged(LinkPkGetPkInfoBean pkInfo);

    void onStartPk(LinkPkGetPkInfoBean pkInfo);

    void onPrepareFinished();

    void showLoseTip();

    void hideLoseTip();

    LianmaiPkBgView getBgView();

    /** Where the bar ended up on the screen (left and top, in pixels). */
    void onPkBarLayout(int left, int top);

    /** The controller lets go of the host; onlyUI keeps the link itself running. */
    void onRelease(boolean onlyUI);

    void onCountDownStart();

    /** Milliseconds left in the PK round. */
    void onCountDownTick(long leftMillis);

    void onPunishStart();

    /** Seconds left in the punishment stage. */
    void onPunishTick(long leftSeconds);

    void onPkFinished();

    /** The anchor of this host; its PK side sorts first. */
    AuchorBean getAuchorBean();
}
