package com.prinono.zego.lianmaipk.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The PK cover of the watch screen: the viewer sees one cover over the mixed stream and taps it to
 * open the player's card; it never changes room itself.
 */
public class LianmaiPkWatchesVideoCoverView extends LianmaiPkVideoCoverView {

    public LianmaiPkWatchesVideoCoverView(Context context) {
        super(context);
    }

    public LianmaiPkWatchesVideoCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChangeRoomVisible(boolean visible) {
        super.setChangeRoomVisible(false);
    }
}
