/*
 * Runs the visuals leading into a PK: the entry animation, the countdown and the background. The
 * entry Lottie view and the players view are looked up in the activity, not under this
 * controller's root. The countdown and background views are found under the root. resetPrepareView
 * stops and hides all three so the sequence can be played again from the start.
 */
package com.prinono.zego.lianmaipk.view;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.callback.LianmaiPkStartPrepareController;
import com.prinono.zego.lianmaipk.util.LianmaiPkUtil;

public class LianmaiPkStartPrepareView extends LianmaiPkBaseViewController
        implements LianmaiPkStartPrepareController {

    /**
     * Shows the countdown view, which hides itself again once its own timer fires.
     */
    @Override
    public void startCountDown() {
        LianmaiPkCountDownView countDownView = (LianmaiPkCountDownView) findView(R.id.cre);
        if (countDownView != null) {
            countDownView.setVisibility(View.VISIBLE);
            countDownView.startCountDown();
        }
    }

    @Override
    public void resetPrepareView() {
        LottieAnimationView enterView = getEnterLottieView();
        if (enterView != null) {
            enterView.setVisibility(View.GONE);
            enterView.cancelAnimation();
            enterView.setProgress(0);
        }

        LianmaiPkCountDownView countDownView = (LianmaiPkCountDownView) findView(R.id.cre);
        if (countDownView != null) {
            countDownView.setVisibility(View.GONE);
            countDownView.resetAnimation();
        }

        // INVISIBLE keeps the players view's space in the layout while hiding it.
        RelativeLayout relativeLayout = getEnterPlayersView();
        if (relativeLayout != null) {
            relativeLayout.clearAnimation();
            relativeLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showBackground(LinkPkGetPkInfoBean pkInfo) {
        LianmaiPkBgView pkBgView = (LianmaiPkBgView) findView(R.id.brz);
        if (pkBgView != null) {
            pkBgView.setPkInfo(pkInfo);
            pkBgView.setVisibility(View.VISIBLE);
            pkBgView.startShowAnimation();
        }
    }

    @Override
    public LottieAnimationView getEnterLottieView() {
        return (LottieAnimationView) getActivity().findViewById(R.id.c69);
    }

    public HappyPkEnterPlayersView getEnterPlayersView() {
        return getActivity().findViewById(R.id.b1d);
    }


    /**
     * Reports whether the countdown's Lottie animation is playing right now.
     */
    public boolean isCountDownRunning() {
        return ((LianmaiPkCountDownView) findView(R.id.cre)).isAnimating();
    }
    @Override
    public void updateBackgroundProgress(int leftScore, int rightScore) {
        LianmaiPkBgView pkBgView = (LianmaiPkBgView) findView(R.id.brz);
        if (pkBgView != null) {
            pkBgView.updateProgress(leftScore, rightScore);
        }
    }

    @Override
    public LianmaiPkCountDownView getCountDownView() {
        return (LianmaiPkCountDownView) findView(R.id.cre);
    }

    /**
     * The asset file is chosen by the home side, so the red and blue halves match the bar.
     * Cancelling and resetting progress makes a repeat call replay from the start.
     */
    @Override
    public void showEnterAnimation(LinkPkGetPkInfoBean pkInfo) {
        LottieAnimationView lottieAnimationView = getEnterLottieView();
        if (lottieAnimationView != null) {
            boolean homeIsLeft = LianmaiPkUtil.isSinglePlayerPk(pkInfo);
            lottieAnimationView.setImageAssetsFolder("happy_pk_enter/images");
            lottieAnimationView.setAnimation(homeIsLeft ?
                    "happy_pk_enter/left_red_right_blue_load.json" :
                    "happy_pk_enter/left_blue_right_red_load.json");
            lottieAnimationView.setScaleX(1f);
            lottieAnimationView.bringToFront();
            lottieAnimationView.setVisibility(View.VISIBLE);
            lottieAnimationView.cancelAnimation();
            lottieAnimationView.setProgress(0f);
            lottieAnimationView.playAnimation();
            playEnterAnimation(pkInfo);
        }
    }

    /**
     * Fills the players view, then fades it in over 1000 ms after a 500 ms delay. Its layout is
     * adjusted and it is made visible only when the fade starts.
     */
    private void playEnterAnimation(LinkPkGetPkInfoBean pkInfo) {
        final HappyPkEnterPlayersView enterPlayersView = getEnterPlayersView();
        enterPlayersView.showPlayers(pkInfo, false);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(1000);
        fadeIn.setStartOffset(500);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (enterPlayersView != null) {
                    enterPlayersView.adjustLayout();
                    enterPlayersView.bringToFront();
                    enterPlayersView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        enterPlayersView.startAnimation(fadeIn);
    }
}
