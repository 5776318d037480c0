package com.prinono.zego.lianmaipk.callback;

import android.graphics.Rect;

import com.bralefen.bean.AuchorBean;

/** The cover shown over one player's video during a link PK (name, mute, PK state). */
public interface LianmaiPkVideoCoverController {
    /** The uid of the player whose video this covers. */
    String getUid();

    void show();

    void hide();

    void setAnchorBean(AuchorBean anchor);

    void setMuted(boolean muted);

    void setAudioEnabled(boolean enabled);

    /** The player takes part in the PK now. */
    void setPlaying(boolean playing);

    void setHighlighted(boolean highlighted);

    void setSwitchable(boolean switchable);

    void setChangeRoomVisible(boolean visible);

    /** Which side style the cover takes (left or right team). */
    void setSideStyle(boolean left);

    /** Where the cover stands on the screen. */
    Rect getCoverRect();

    /** Marks the player as drawn when the round ends even. */
    void showDrawMark();

    /** Marks the player as winner; bonus is the winner's reward (0 when none). */
    void showWinMark(long bonus);

    void showLoseMark(long bonus);
}
