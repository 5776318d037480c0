/*
 * Configures the game room for the landscape split-equal video layout by layering
 * orientation-specific changes on top of GameBase. reset() first sets the LAND_SPLIT_EQUAL layout
 * type and then calls super.reset(), after which each optional component is switched to landscape
 * and game mode. revert() restores the PORTAL_DIFFERENT_SIZE layout type. updateRecordViews and
 * clearScreen both show or hide the same three overlay views, and both consult the shared
 * screenCleared flag. Null checks on each component let any of them be absent.
 */
package com.bralefen.detail.refactor.gamefeature;

import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.utils.DisplayUtils;

/**
 * Game room layout with the video split equally in landscape.
 */
public class GameLandVideoPort extends GameBase {

    @Override
    public void reset() {
        // The layout type is set before super.reset() runs, so the base reset already works
        // against the landscape layout.
        playView.getLayoutManager().setLayoutType(LiveLayoutManager.LayoutType.LAND_SPLIT_EQUAL);

        super.reset();
        if (playView != null && playView.subscriptGroup != null) {
            playView.subscriptGroup.setGameMode(true);
        }
        if (bottomActionManager != null) {
            // Passes the current screenCleared field, so the bottom bar keeps whatever clear state
            // was active before the layout switch.
            bottomActionManager.refreshBottomLayoutWithAudio(screenCleared);
        }
        if (inputView != null) {
            inputView.updateInputMode(true);
        }
        if (cartIcon != null) {
            cartIcon.setVisibility(View.VISIBLE);
        }

        if (h5Group != null) {
            // Every orientation hook below gets false as its first flag and true as its second;
            // GamePortVideo.reset passes false and false, so that second flag is what tells
            // landscape from portrait.
            h5Group.onOrientationChanged(false, true);
        }
        if(noticeGroup != null){
            noticeGroup.setActiveNoticePaused(false);
        }
        if (giftGroup != null) {
            giftGroup.setBigGiftHidden(false);
            giftGroup.updateLayout(false, true, true, false);
        }
        if(flyManager != null)
        {
            flyManager.onStateChanged(false,true);
            // The fly manager is unpaused here as well as told about the state change, so queued
            // effects resume in this layout.
            flyManager.setPaused(false);
        }
        if (danmakuManager != null) {
            danmakuManager.resetDisplay();
        }
        if (tuhaoView != null) {
            tuhaoView.resetForSize187();
        }
        if (simuView != null) {
            simuView.applyOrientation(false);
        }
        if (voteSurface != null) {
            voteSurface.updateScreenWidth(false);
        }
        if (playView.giftView != null) {
            playView.giftView.updateLayout(false, true);
        }
        playView.setGiftBarState(false, true);
        if (recorderGroup != null) {
            recorderGroup.updateOrientation(false, true);
        }
        if (snaper != null) {
            snaper.onOrientationChanged(false, true);
        }
        if (profileGroup != null) {
            profileGroup.onOrientationChanged(true);
            profileGroup.refresh();
        }
        // move the guard pendant to the bottom right corner
        if (guardPendant != null) {
            // The cast requires the pendant to sit in a RelativeLayout; other layout params would
            // throw ClassCastException.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) guardPendant.getLayoutParams();
            // Passing 0 as the subject removes the ALIGN_PARENT_TOP rule, which the portrait
            // layout adds. Without this, top and bottom alignment would both apply.
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Keeps the existing left margin, clears the top margin, and sets 8dp on the right and
            // 44dp on the bottom, which keeps the pendant off the bottom edge.
            params.setMargins(params.leftMargin, 0, DisplayUtils.dpToPx(8.0f), DisplayUtils.dpToPx(44.0f));
            guardPendant.setLayoutParams(params);
        }
    }

    @Override
    public void revert() {
        // Restores the portrait layout type before the base class undoes its own state.
        playView.getLayoutManager().setLayoutType(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE);

        super.revert();

        if (cartIcon != null) {
            cartIcon.setVisibility(View.GONE);
        }

        if (danmakuManager != null) {
            // Danmaku is paused rather than reset when leaving this layout.
            danmakuManager.pause();
        }
    }

    @Override
    public void addChat(BaseChatText chat) {
        // Chat goes only to the base class here; the portrait game layout also forwards it to the
        // danmaku manager.
        super.addChat(chat);
    }

    @Override
    public void updateData(GameStateBean stateBean) {
        super.updateData(stateBean);
        if(profileGroup != null)
        {
            // With no state bean, the list cap falls back to 50.
            profileGroup.updateMaiXuList(false,stateBean!=null?stateBean.maiXuListCap:50);
        }
    }

    @Override
    protected void updateRecordViews(boolean isRecorder) {
        super.updateRecordViews(isRecorder);
        // While recording, the cart, gradient layer, hot words and buff gifts are all hidden.
        if (isRecorder) {
            if (cartIcon != null) {
                cartIcon.setVisibility(View.GONE);
            }
            if (gradualLayout != null) {
                gradualLayout.setVisibility(View.INVISIBLE);
            }
            if (hotWordView != null) {
                hotWordView.hide();
            }
            if (buffGiftManager != null) {
                buffGiftManager.setHidden(true);
            }
        } else {
            // When recording ends, the three overlays come back only if the screen is not cleared.
            // The cart icon is shown either way, so with screenCleared true only the cart
            // reappears.
            if (!screenCleared) {
                if (gradualLayout != null) {
                    gradualLayout.setVisibility(View.VISIBLE);
                }
                if (hotWordView != null) {
                    hotWordView.showView();
                }
                if (buffGiftManager != null) {
                    buffGiftManager.setHidden(false);
                }
            }
            if (cartIcon != null) {
                cartIcon.setVisibility(View.VISIBLE);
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
            // Reads the screenCleared field after super.clearScreen has run, not the clear
            // argument.
            h5Group.setPluginVisible(screenCleared);
        }

        if (clear) {
            if (gradualLayout != null) {
                gradualLayout.setVisibility(View.INVISIBLE);
            }
            if (hotWordView != null) {
                hotWordView.hide();
            }
            if (buffGiftManager != null) {
                buffGiftManager.setHidden(true);
            }
        } else {
            if (gradualLayout != null) {
                gradualLayout.setVisibility(View.VISIBLE);
            }
            if (hotWordView != null) {
                hotWordView.showView();
            }
            if (buffGiftManager != null) {
                buffGiftManager.setHidden(false);
            }
        }
    }


}
