/*
 * Shows a small non-focusable popup centred above an anchor view, with its content bobbing up and
 * down in an endless animation. The popup and animator are built on the first showAtAnchor and
 * reused after that, and dismiss stops both.
 */
package com.bralefen.profile.me;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

public class NoWorkPop {
    public Context context;
    private View contentView;
    private PopupWindow popupWindow;
    private ObjectAnimator animator;
    int popupWidth = DisplayUtils.dip2px(96.0F);
    int popupHeight = DisplayUtils.dip2px(62.0F);
    int offsetY = DisplayUtils.dip2px(5.0F);
    int animDuration = 300;
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Cancelling puts the content back at its resting position.
            if (contentView != null) {
                contentView.setTranslationY(0);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };


    public NoWorkPop(Context mContext) {
        context = mContext;
    }

    public PopupWindow createPopup() {
        contentView = LayoutInflater.from(context).inflate(R.layout.aa4, null);
        animator = ObjectAnimator.ofFloat(contentView, "translationY", 0, offsetY);

        animator.setDuration(animDuration);
        // Runs from 0 to offsetY and back forever until dismiss cancels it.
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.addListener(animatorListener);

        // The window is offsetY taller than the content, so the bobbing stays inside it.
        popupWindow = new PopupWindow(contentView,
                popupWidth, popupHeight + offsetY, false);
        return popupWindow;
    }
    public void dismiss() {
        // Does nothing when the popup was never created or is already hidden.
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
            animator.cancel();
        }
    }

    public boolean isShowing() {
        return null != popupWindow && popupWindow.isShowing();
    }

    public void showAtAnchor(View anchor) {
        if (null == popupWindow) {
            createPopup();
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Centres the popup on the anchor: an anchor at x=100 with width 200 and a popup 288 px
        // wide gives 100 + 100 - 144 = 56.
        int xoff = location[0] + anchor.getWidth() / 2 - popupWidth / 2;
        // Raises the window by popupHeight plus 5 dp; because the window is 5 dp taller than
        // popupHeight, its bottom lands on the anchor's top edge, and the bobbing content reaches
        // down to it.
        int yoff = location[1] - DisplayUtils.dip2px(5.0F) - popupHeight;
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xoff, yoff);
        animator.start();
    }
}
