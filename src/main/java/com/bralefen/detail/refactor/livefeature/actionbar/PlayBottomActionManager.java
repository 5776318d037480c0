/*
 * Holds the room state the bottom bar depends on, and lays the bar out again from it. Most setters
 * store a flag and then call refresh, which works out whether the bar is visible and which buttons
 * it shows. Taps come back through onClick and go to one of four places: the gift helper, the
 * bottom action, the game action, or the listener. Opening and closing the gift panel both run
 * through setGiftShowing, which tells the listener and updates the fast-gift button.
 * setProomAction attaches and detaches the party-room action on the bar, and destroy lets go of
 * every collaborator.
 */
package com.bralefen.detail.refactor.livefeature.actionbar;

import android.app.Dialog;
import android.view.View;

import com.bralefen.detail.gift.model.list.GiftHalfBean;
import com.bralefen.detail.refactor.LiveStateListener;
import com.bralefen.detail.refactor.dialog.LiveMoreMenuView;
import com.bralefen.detail.refactor.dialog.WatchMoreDialog;
import com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean;
import com.prinono.zego.PlayBottomView;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Drives the watch screen's bottom action bar: it keeps the room state the bar depends on (audio
 * live, recording, PK and its buff, multi-link, fast gift, gift sequence, clean screen, input and
 * gift panel) and lays the bar out again whenever that state changes (refresh). Taps on the bar
 * go to the room's actions and the gift panel; the host hears when panels open and close.
 */
public class PlayBottomActionManager implements View.OnClickListener {

    /** The gift panel of the room, as the gift view hands it over. */
    public interface GiftHelper {
        void showGiftPanel();

        void hideGiftPanel();

        boolean isGiftPanelShowing();
    }

    /**
     * Final and possibly null. Most methods check it and do nothing without it, so a manager built
     * with no view only keeps state.
     */
    private final PlayBottomView bottomView;
    private IPlayBottomListener listener;
    private IPlayBottomAction bottomAction;
    private IPlayGameAction gameAction;
    private IPlayProomAction proomAction;
    private LiveStateListener liveStateListener;
    private GiftHelper giftHelper;

    /**
     * Atomic, and handed out by getMultiPkFlag, so other code can read or set the same flag. A set
     * made through that reference does not trigger refresh the way setMultiPk does.
     */
    private final AtomicBoolean multiPkFlag = new AtomicBoolean(false);
    private boolean showing;
    private boolean active;
    /**
     * Both visible and actionVisible start true, so the bar shows by default. refresh needs both
     * of them true and no input open.
     */
    private boolean visible = true;
    private boolean actionVisible = true;
    private boolean screenCleared;
    private boolean audioMode;
    private boolean recordState;
    private boolean flyScreenEnabled;
    private boolean giftShowing;
    private boolean inputShowing;
    private boolean danmuOpen;
    private boolean supportsShopping;
    private boolean messageRedDot;
    private boolean admin;
    private boolean pkMode;
    private boolean pk;
    private boolean showBuff;
    private boolean seatShown;
    private boolean seatFollowing;
    private String roomId;
    private String anchorUid;
    private FastGift fastGift;
    private ExternalGiftSequenceBean giftSequence;
    private GiftHalfBean giftHalfBean;

    /**
     * Registers this manager as the click listener for all of the bar's views. destroy undoes this
     * by passing null.
     */
    public PlayBottomActionManager(PlayBottomView bottomView) {
        this.bottomView = bottomView;
        if (bottomView != null) {
            bottomView.setAllClickListeners(this);
        }
    }

    public void setListener(IPlayBottomListener listener) {
        this.listener = listener;
    }

    public void setGiftHelper(GiftHelper giftHelper) {
        this.giftHelper = giftHelper;
    }

    public void setBottomAction(IPlayBottomAction bottomAction) {
        this.bottomAction = bottomAction;
    }

    public void setGameAction(IPlayGameAction gameAction) {
        this.gameAction = gameAction;
    }

    public void setProomAction(IPlayProomAction proomAction) {
        // Detaches the old action only when a different one replaces it. Passing the same instance
        // again skips the detach but still calls attachView again.
        if (this.proomAction != null && this.proomAction != proomAction) {
            this.proomAction.detachView();
        }
        this.proomAction = proomAction;
        if (proomAction != null) {
            proomAction.attachView(bottomView);
        }
    }

    public void setLiveStateListener(LiveStateListener liveStateListener) {
        this.liveStateListener = liveStateListener;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setAnchorInfo(String anchorUid, String roomId) {
        this.anchorUid = anchorUid;
        this.roomId = roomId;
    }

    /** A room became current (true) or was left. */
    public void setActive(boolean active) {
        this.active = active;
        refresh();
    }

    /** Whether the bar is showing for the current live (false once it finished). */
    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public boolean isShowing() {
        // Also true while the gift panel is open, even after showing was set false. For example,
        // showing=false with giftShowing=true returns true.
        return showing || giftShowing;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        refresh();
    }

    public void setActionVisible(boolean actionVisible) {
        this.actionVisible = actionVisible;
        refresh();
    }

    public void setScreenCleared(boolean screenCleared) {
        this.screenCleared = screenCleared;
        // Clearing the screen first closes the gift panel and then tells the listener. Setting
        // false only relayouts the bar.
        if (screenCleared) {
            hidePanels();
            if (listener != null) {
                listener.onCleanScreen();
            }
        }
        refresh();
    }

    public void setAudioMode(boolean audioMode) {
        this.audioMode = audioMode;
        refresh();
    }

    public void refreshBottomLayoutWithAudio(boolean audioMode) {
        // Another entry point to setAudioMode, which stores the flag and relayouts the bar.
        setAudioMode(audioMode);
    }

    public void setRecordState(boolean recordState) {
        this.recordState = recordState;
        refresh();
    }

    public void setFlyScreenEnabled(boolean flyScreenEnabled) {
        this.flyScreenEnabled = flyScreenEnabled;
    }

    public void setDanmuState(boolean open) {
        this.danmuOpen = open;
    }

    public void setSupportsShopping(boolean supportsShopping) {
        this.supportsShopping = supportsShopping;
        if (bottomView != null) {
            // Shopping visibility goes straight to the view, not through refresh.
            bottomView.setShoppingHidden(!supportsShopping);
        }
    }

    public void setMessageRedDot(boolean show) {
        this.messageRedDot = show;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setPkMode(boolean pkMode) {
        this.pkMode = pkMode;
        refresh();
    }

    public void setPkFlag(boolean pk) {
        this.pk = pk;
    }

    public void setMultiPk(boolean multiPk) {
        multiPkFlag.set(multiPk);
        // Relayouts the bar because isLinking reads this flag.
        refresh();
    }

    public AtomicBoolean getMultiPkFlag() {
        return multiPkFlag;
    }

    /** A multi-link (or seat) is running: the bar shows its link button instead of the mic. */
    public boolean isLinking() {
        // Either flag counts. For example, multi-PK off but seatShown on makes this true, and
        // refresh then lays the bar out as linking.
        return multiPkFlag.get() || seatShown;
    }

    /** PK state and whether the PK buff gift shows on the gift button. */
    public void refreshPkState(boolean pk, boolean showBuff) {
        this.pk = pk;
        this.showBuff = showBuff;
        if (bottomView != null) {
            // Pushes the state to the view together with the gift data cached by updateGiftButton.
            // It does not relayout; the layout's buff flag (pk && showBuff) picks up the new
            // values at the next refresh.
            bottomView.updateGiftBuffState(pk, false, showBuff, false, giftHalfBean);
        }
    }

    /** The buff's remaining time shows as the gift button's badge. */
    public void setBuffIcon(String second) {
        if (bottomView != null) {
            // The buff seconds and setCountDown write the same badge, so whichever call comes last
            // shows.
            bottomView.setBadgeText(second);
        }
    }

    public void setCountDown(String count) {
        if (bottomView != null) {
            bottomView.setBadgeText(count);
        }
    }

    public void updateGiftButton(GiftHalfBean data) {
        // Cached so that refreshPkState can pass the current gift data to the view.
        this.giftHalfBean = data;
        if (bottomView != null) {
            bottomView.updateGiftButton(data);
        }
    }

    public void setFastGift(FastGift fastGift) {
        this.fastGift = fastGift;
        if (bottomAction != null) {
            bottomAction.setFastGift(fastGift);
        }
        // Relayouts the bar because the layout takes whether a fast gift exists.
        refresh();
    }

    public void setExternalGiftSequence(ExternalGiftSequenceBean bean) {
        this.giftSequence = bean;
        if (bottomView != null) {
            // refresh sets this again from the cached bean, so the hint survives a relayout.
            bottomView.updateExternalGiftSequence(bean != null);
        }
    }

    public void setGiftShowing(boolean giftShowing) {
        // Returns early on no change, so the listener hears each real open or close once.
        // hidePanels on an already closed panel sends no callback.
        if (this.giftShowing == giftShowing) {
            return;
        }
        this.giftShowing = giftShowing;
        if (listener != null) {
            listener.onGiftShow(giftShowing);
        }
        // Only the fast-gift button depends on the panel state, so a full refresh is not run.
        refreshFastGift();
    }

    public void setInputShowing(boolean inputShowing) {
        this.inputShowing = inputShowing;
        refresh();
    }

    /** The text input opened: the bar's panels close and the bar steps aside. */
    public void onInputShow() {
        // The panel is closed before the input flag hides the bar through refresh.
        hidePanels();
        setInputShowing(true);
    }

    public void hideTaskTip() {
        if (listener != null) {
            listener.onDismissTips();
        }
    }

    /** Seats of a party room: a follower of the room sees them first. */
    public void showSeat(boolean following, boolean show) {
        this.seatFollowing = following;
        this.seatShown = show;
        refresh();
    }

    public void showPkSeat(boolean following, boolean show) {
        // Forces pkMode on. A later showSeat leaves it on.
        this.pkMode = true;
        showSeat(following, show);
    }

    /** Closes what the bar opened (the gift panel). */
    public void hidePanels() {
        // Asks the helper to hide only when it reports the panel open. setGiftShowing(false) still
        // runs, so the cached flag and the listener follow even without a helper.
        if (giftHelper != null && giftHelper.isGiftPanelShowing()) {
            giftHelper.hideGiftPanel();
        }
        setGiftShowing(false);
    }

    /** Same as tapping the gift button. */
    public void clickBottomView() {
        openGift();
    }

    private void openGift() {
        // Without a helper, or with the screen cleared, the tap is dropped and giftShowing stays
        // false.
        if (giftHelper == null || screenCleared) {
            return;
        }
        giftHelper.showGiftPanel();
        setGiftShowing(true);
    }

    private void refreshFastGift() {
        if (bottomView != null) {
            // The fast-gift button shows only when a fast gift exists, the gift panel is closed
            // and the screen is not cleared.
            bottomView.updateFastGiftVisible(fastGift != null && !giftShowing && !screenCleared);
        }
    }

    /** Lays the bar out for the current state. */
    public void refresh() {
        if (bottomView == null) {
            return;
        }
        // With the input open, for example, the bar becomes INVISIBLE, which keeps its space, and
        // the layout steps below are skipped until a later refresh.
        boolean shown = visible && actionVisible && !inputShowing;
        bottomView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        if (!shown) {
            return;
        }
        boolean linking = isLinking();
        // Passes audio, recording, linking, whether a fast gift exists, whether any action handler
        // is set, and the PK buff (pk && showBuff). The final flag is fixed false.
        bottomView.layoutWithGiftButton(audioMode, recordState, linking, fastGift != null,
                bottomAction != null || gameAction != null, pk && showBuff, false);
        bottomView.shareBtnView.setVisibility(View.VISIBLE);
        refreshFastGift();
        // Reapplied after layout so the gift-sequence hint matches the cached bean.
        bottomView.updateExternalGiftSequence(giftSequence != null);
    }

    @Override
    public void onClick(View v) {
        if (bottomView == null || v == null) {
            return;
        }
        // Checks go in order and the first match wins. The gift area and the present-gift view
        // both open the gift panel.
        if (v == bottomView.giftAreaView || v == bottomView.getPresentGiftView()) {
            openGift();
        } else if (v == bottomView.getFastGiftButton()) {
            // Needs both a handler and a fast gift; otherwise the tap does nothing.
            if (bottomAction != null && fastGift != null) {
                bottomAction.showFastGift();
            }
        } else if (v == bottomView.shareBtnView) {
            // The listener hears of the share first, then the bottom action handles the tap.
            if (listener != null) {
                listener.onShareShow(true);
            }
            if (bottomAction != null) {
                bottomAction.onShareClick();
            }
        } else if (v == bottomView.getMoreBtn() || v == bottomView.moreBtnContainer) {
            if (listener != null) {
                listener.onMoreMenuShow(true);
            }
            showMoreMenu();
        } else if (v == bottomView.hideBtnView) {
            // The hide button only clears the screen. Restoring it takes a call to
            // setScreenCleared(false).
            setScreenCleared(true);
        } else if (v == bottomView.sideBtnView && gameAction != null) {
            // Without a game action, a side-button tap matches no branch and does nothing.
            gameAction.onGameStart();
        } else if (v == bottomView.frameContainer && bottomAction != null) {
            bottomAction.showChat();
        }
    }

    /** The room was left: forget its state but keep the bar. */
    public void release() {
        // Closes the gift panel first, while the helper is still set. Collaborators, the view and
        // display flags such as audioMode or screenCleared are kept, and no refresh runs.
        hidePanels();
        fastGift = null;
        giftSequence = null;
        giftHalfBean = null;
        roomId = null;
        anchorUid = null;
        pk = false;
        showBuff = false;
        seatShown = false;
        multiPkFlag.set(false);
    }

    public void destroy() {
        release();
        // The party-room action is detached from the bar before it is dropped.
        if (proomAction != null) {
            proomAction.detachView();
            proomAction = null;
        }
        listener = null;
        bottomAction = null;
        gameAction = null;
        liveStateListener = null;
        giftHelper = null;
        if (bottomView != null) {
            // Removes this manager as the bar's click listener, so later taps no longer reach it.
            bottomView.setAllClickListeners(null);
        }
    }

    /** The room's listener for the "more" menu that the more button opens (a game room sets it). */
    private WatchMoreDialog.OnWatchMoreClickListener watchMoreListener;

    public void setWatchMoreListener(WatchMoreDialog.OnWatchMoreClickListener watchMoreListener) {
        this.watchMoreListener = watchMoreListener;
    }

    private void showMoreMenu() {
        // Without a listener for the menu, the more button only notifies the listener.
        if (watchMoreListener == null) {
            return;
        }
        // A new dialog is built on each tap. The menu's own listener dismisses it.
        Dialog dialog = new Dialog(bottomView.getContext());
        LiveMoreMenuView menu = new LiveMoreMenuView(bottomView.getContext());
        menu.setClickListener(watchMoreListener);
        // Uses the anchor and room set by setAnchorInfo or setRoomId. Both are null after release.
        menu.setAuthorAndLiveId(anchorUid, roomId);
        menu.setMenuListener(dialog::dismiss);
        menu.initMenuItems();
        dialog.setContentView(menu);
        dialog.show();
    }
}
