/*
 * State for one small gift animation: icon, name, gift info, start and end points, and flags for
 * animating, finished and shown. The animating and finished flags start false.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean;

import android.graphics.Point;

import com.bralefen.gift.view.LeftGiftAnimView;

public class SmallGiftInfo {
    public String giftIcon;
    public String giftName;
    public LeftGiftAnimView.SimpleGiftInfo giftInfo;
    public Point startPoint, endPoint;
    public boolean isAnimating = false;
    public boolean isFinished = false;

    public boolean isShown;
}
