/*
 * Configures the game room for portrait game mode on top of GameBase, with danmaku as the main
 * overlay. reset() sets the PORTAL_GAME_MODE layout type before super.reset(), hides the cart,
 * gradient and hot-word views, and puts each component into portrait. setRootLayout runs reset()
 * straight after the base class attaches the root view. Chat is added to danmaku as well as to the
 * base chat. Recording and screen clearing both pause or resume danmaku and buff gifts.
 */
package com.bralefen.detail.refactor.gamefeature;

import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.utils.DisplayUtils;

/**
 * Game room layout with the video in portrait game mode.
 */
public class GamePortVideo extends GameBase {
    @Override
    public void reset() {
        // The layout type is set before the base reset so it is already in effect when
        // super.reset() runs.
        playView.getLayoutManager().setLayoutType(LiveLayoutManager.LayoutType.PORTAL_GAME_MODE);
        super.reset();
        if (playView != null && playView.subscriptGroup != null) {
            playView.subscriptGroup.setGameMode(true);
        }
        if (bottomActionManager != null) {
            bottomActionManager.refreshBottomLayoutWithAudio(screenCleared);
        }
        if (cartIcon != null) {
            cartIcon.setVisibility(View.GONE);
        }
        if (gradualLayout != null) {
            gradualLayout.setVisibility(View.INVISIBLE);
        }
        if (hotWordView != null) {
            hotWordView.hide();
        }
        if (inputView != null) {
            inputView.updateInputMode(true);
        }
        if (danmakuManager != null) {
            danmakuManager.enterGameMode();
        }
        if (flyManager != null)
        {
            // Pending fly effects are cleared before unpausing, so effects queued in another
            // layout are not replayed here.
            flyManager.clearQueues();
            flyManager.setPaused(false);
        }
        if (h5Group != null) {
            h5Group.onOrientationChanged(false, false);
        }
        if(noticeGroup!= null){
            noticeGroup.setActiveNoticePaused(false);
        }
        if (giftGroup != null) {
            giftGroup.setBigGiftHidden(false);
            giftGroup.updateLayout(false, true, false, false);
        }

        if (tuhaoView != null) {
            tuhaoView.resetForSize250();
        }
        if (simuView != null) {
            simuView.applyOrientation(false);
        }
        if(voteSurface != null)
        {
            voteSurface.updateScreenWidth(false);
        }
        // Uses the giftView field directly, where the landscape layout goes through
        // playView.giftView.
        if (giftView != null) {
            giftView.updateLayout(false, false);
        }
        playView.setGiftBarState(false, false);

        if (recorderGroup != null) {
            recorderGroup.updateOrientation(false, false);
        }
        if(snaper != null)
        {
            snaper.onOrientationChanged(false, false);
        }
        if (profileGroup != null) {
            profileGroup.onOrientationChanged(false);
        }
        // move the guard pendant to the top right corner
        if (guardPendant != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) guardPendant.getLayoutParams();
            // Adds top alignment and, by passing 0, removes the ALIGN_PARENT_BOTTOM rule the
            // landscape layout sets, so only one vertical anchor applies.
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            // Keeps the left margin, places the pendant 76dp from the top and 8dp from the right,
            // and clears the bottom margin.
            params.setMargins(params.leftMargin, DisplayUtils.dpToPx(76.0f), DisplayUtils.dpToPx(8.0f), 0);
            guardPendant.setLayoutParams(params);
        }
    }

    @Override
    public void revert() {
        playView.getLayoutManager().setLayoutType(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE);
        super.revert();
        if (danmakuManager != null) {
            // Danmaku display is reset on leaving, undoing the enterGameMode call in reset.
            danmakuManager.resetDisplay();
        }
    }

    @Override
    public void setRootLayout(View view) {
        super.setRootLayout(view);
        // Running reset() here applies this layout as soon as a root view is attached, after the
        // base class has processed it.
        reset();
    }

    @Override
    public void addChat(BaseChatText chat) {
        super.addChat(chat);
        if (danmakuManager != null) {
            // Each chat message is also shown as danmaku in this layout.
            danmakuManager.addDanmaku(chat);
        }
    }

    @Override
    protected void updateRecordViews(boolean isRecorder) {
        super.updateRecordViews(isRecorder);
        if (isRecorder) {
            if (danmakuManager != null) {
                danmakuManager.pause();
            }
            if (buffGiftManager != null) {
                buffGiftManager.setHidden(true);
            }
        } else {
            // After recording, danmaku and buff gifts resume only when the screen is not cleared,
            // so a cleared screen stays clear.
            if (!screenCleared) {
                if (danmakuManager != null) {
                    danmakuManager.resume();
                }
                if (buffGiftManager != null) {
                    buffGiftManager.setHidden(false);
                }
            }
        }
    }

    @Override
    protected void clearScreen(boolean clear) {
        super.clearScreen(clear);
        if (bottomActionManager != null) {
            bottomActionManager.refreshBottomLayoutWithAudio(clear);
        }

        if (h5Group != null) {

            // Uses the screenCleared field as it stands after super.clearScreen, not the clear
            // argument.
            h5Group.setPluginVisible(screenCleared);
        }

        if (clear) {
            if (danmakuManager != null) {
                danmakuManager.pause();
            }
            if (buffGiftManager != null) {
                buffGiftManager.setHidden(true);
            }
        } else {
            if (danmakuManager != null) {
                danmakuManager.resume();
            }
            if (buffGiftManager != null) {
                buffGiftManager.setHidden(false);
            }
        }
    }
}
