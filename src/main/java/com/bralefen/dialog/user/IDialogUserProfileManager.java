package com.bralefen.dialog.user;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;

/**
 * The profile card a room opens on a user: who is looked at (a viewer, the host, or a user of a
 * party room) and the listeners and room facts the card's buttons need.
 */
public interface IDialogUserProfileManager {

    void setProfileMode(int mode);

    void setVirtualClickListener(DialogUserProfileManager.ClickVirtualListener listener);

    void setPermission(PRoomPermission permission);

    void showPeerProfile(String uid, String displayUid, String anchorName, AuchorBean anchorBean);

    void showProomProfile(String uid, String displayUid, String anchorName, AuchorBean anchorBean,
                          PRoomPermission permission, String roomType, String invariableId, String roomId,
                          boolean canSay, boolean isAuthor);

    void showHostProfile(String uid, String displayUid, String anchorName, String roomId, AuchorBean anchorBean);

    void setOnClickToSayListener(DialogUserProfileManager.OnClickToSayListener listener);

    void setKickUserListener(DialogUserProfileManager.KickUserListener listener);

    void setRoomId(String roomId);

    void setAnchorMode(boolean isAnchorMode);

    void setReportListener(DialogUserProfileManager.ReportAuchorListener reportListener);

    void setFromSource(String source);

    void setHostUid(String uid);

    void dismissAll();

    void refresh();

    void onDestroy();
}
