package com.bralefen.proom;

import android.graphics.Rect;

import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean;
import com.bralefen.proom.bean.ProomUser;
import com.bralefen.proom.virtualview.bean.ProomDyStreamBean;

/** What the party room's screen does for the views of its dynamic layout. */
public interface ProomLayoutListener {
    /** A seated user's place on screen (the seat's rect). */
    void onUserClicked(ProomUser user, Rect rect);

    void onOpenH5(String url);

    /** The contributors of the room's rank of uid were tapped. */
    void onShowRanks(String uid);

    /** A seat's mic control was tapped. */
    void onLinkControl(LinkControlBean controlBean);

    /** A seated user was tapped. */
    void onGiftClicked(ProomUser user);

    /** The stream a seated user (uid) sends in. */
    void onDyStream(String uid, ProomDyStreamBean dyStreamBean);

    /** An empty seat was tapped: the seat, whether the host and whether guests may take it. */
    void onLinkAction(int action, boolean ingQuit, boolean off);

    /** The follow button of uid's seat was tapped. */
    void onFollow(String uid);
}
