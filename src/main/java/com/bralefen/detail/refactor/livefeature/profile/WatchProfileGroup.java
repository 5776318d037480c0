package com.bralefen.detail.refactor.livefeature.profile;

import android.app.Activity;
import android.text.TextUtils;

import com.bralefen.detail.refactor.livefeature.LiveStateBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.dialog.user.DialogUserProfileManager;

/**
 * The profile cards of a live room: a viewer's card (with "@" to mention the user) and the host's
 * card, over the room's live. The room hears when the viewer mentions a user or closes a card.
 */
public class WatchProfileGroup {

    private final ProfileListener listener;
    private ProomProfileListener proomProfileListener;
    private PRoomPermission proomPermission;
    private Activity activity;
    private DialogUserProfileManager profileManager;
    private LiveFeed liveFeed;
    private AuchorBean author;
    private String roomId;
    private String pendingText;
    private long currentHeat;
    private long highestHeat;
    private boolean enabled = true;
    private boolean landscape;

    public WatchProfileGroup(ProfileListener listener) {
        this.listener = listener;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    private DialogUserProfileManager manager() {
        if (profileManager == null && activity != null) {
            profileManager = new DialogUserProfileManager(activity);
            profileManager.setOnClickToSayListener(new DialogUserProfileManager.OnClickToSayListener() {
                @Override
                public void onClickToSay(String name) {
                    if (listener != null && !TextUtils.isEmpty(name)) {
                        listener.onMention(TextUtils.isEmpty(pendingText) ? "@" + name + " " : pendingText + "@" + name + " ");
                    }
                }
            });
        }
        if (profileManager != null) {
            profileManager.setRoomId(roomId);
            profileManager.setAuthorUid(author == null ? null : author.uid);
        }
        return profileManager;
    }

    /** The live of the room: its host and id. */
    public void setLiveFeed(LiveFeed feed) {
        this.liveFeed = feed;
        this.roomId = feed == null ? null : feed.relateid;
        this.author = feed == null ? null : feed.author;
    }

    public AuchorBean getAuthor() {
        return author;
    }

    /** What the viewer typed before opening a card; a mention from the card goes after it. */
    public void setPendingText(String pendingText) {
        this.pendingText = pendingText;
    }

    public void updateHeat(long current, long highest) {
        this.currentHeat = current;
        this.highestHeat = highest;
    }

    /** A party room shows the cards itself. */
    public void setProomProfileListener(ProomProfileListener listener) {
        this.proomProfileListener = listener;
    }

    /** Party rooms turn the cards off while they show their own. */
    public void setProfileEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            dismiss();
        }
    }

    public void onOrientationChanged(boolean landscape) {
        this.landscape = landscape;
        dismiss();
    }

    public void updateLayout(boolean landscape, boolean videoLandscape) {
        this.landscape = landscape;
    }

    /** A user's card; the host's uid shows the host's card. */
    public void showProfile(String uid, String displayUid, String name, AuchorBean bean, String from) {
        showUserCard(uid, displayUid, name, bean, from);
    }

    public void showUserCard(String uid, String displayUid, String name, AuchorBean bean, String from) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (proomProfileListener != null) {
            proomProfileListener.showProfileCard(uid, displayUid, name, roomId, author, false);
            return;
        }
        if (!enabled) {
            return;
        }
        if (author != null && TextUtils.equals(uid, author.uid)) {
            showAnchorCard(bean != null ? bean : author);
            return;
        }
        DialogUserProfileManager manager = manager();
        if (manager == null) {
            return;
        }
        manager.setFromSource(from);
        manager.showUserProfile(uid, displayUid, name, roomId, true, bean, false);
    }

    /** The party room's permissions of the viewer: the cards offer what they allow. */
    public void setProomPermission(PRoomPermission permission, LiveStateBean stateBean) {
        this.proomPermission = permission;
        if (profileManager != null) {
            profileManager.setPermission(permission);
        }
    }

    /** A party room's card (the room shows it while the live room's own cards are off). */
    public void showPRoomProfile(String uid, String displayUid, String name, AuchorBean bean, PRoomPermission permission,
                                 String roomType, String proomId, String liveId) {
        DialogUserProfileManager manager = TextUtils.isEmpty(uid) ? null : manager();
        if (manager != null) {
            manager.showProomProfile(uid, displayUid, name, bean, permission != null ? permission : proomPermission,
                    roomType, proomId, liveId, true, author != null && TextUtils.equals(uid, author.uid));
        }
    }

    public void showAnchorCard(AuchorBean anchor) {
        if (!enabled || anchor == null) {
            return;
        }
        DialogUserProfileManager manager = manager();
        if (manager == null) {
            return;
        }
        manager.showHostProfile(anchor.uid, anchor.display_uid, anchor.getVerifiedName(), roomId, anchor);
        if (listener != null) {
            listener.onProfileAction(anchor.uid, roomId);
        }
    }

    public void showAuthorCard(AuchorBean anchor) {
        showAnchorCard(anchor);
    }

    public void dismiss() {
        if (profileManager != null) {
            profileManager.dismissAll();
            if (listener != null) {
                listener.onProfileClosed();
            }
        }
    }

    /** The room was left. */
    public void release() {
        dismiss();
        liveFeed = null;
        author = null;
        roomId = null;
        pendingText = null;
        currentHeat = 0;
        highestHeat = 0;
    }

    public void destroy() {
        release();
        profileManager = null;
        activity = null;
    }
    /** The mic-order list's size cap of the room, kept for the popularity panel. */
    private int maiXuListCap;

    /**
     * The viewer tapped the room's heat: the popularity panel's figures (the room's current and
     * highest heat and its mic-order cap). The panel itself (the audience sidebar) is not in
     * this build, so the figures are only kept.
     */
    public void showPopularity(boolean watchLand, int maiXuListCap, boolean proom, long current, long highest) {
        this.landscape = watchLand;
        updateMaiXuList(proom, maiXuListCap);
        updateHeat(current, highest);
    }

    public void updateMaiXuList(boolean proom, int maiXuListCap) {
        this.maiXuListCap = maiXuListCap;
    }

    /** After an orientation change: the cards open for the old layout close. */
    public void refresh() {
        dismiss();
    }
}
