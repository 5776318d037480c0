package com.prinono.zego.lianmaipk.callback;

import com.airbnb.lottie.LottieAnimationView;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.view.LianmaiPkCountDownView;

/**
 * What comes before a link PK round on screen (LianmaiPkStartPrepareView): the PK background,
 * the enter animation and the countdown.
 */
public interface LianmaiPkStartPrepareController {

    void startCountDown();

    /** Puts the countdown, background and enter views back to their state before a PK. */
    void resetPrepareView();

    void showBackground(LinkPkGetPkInfoBean pkInfo);

    LottieAnimationView getEnterLottieView();

    /** The background's progress between the two sides' scores. */
    void updateBackgroundProgress(int leftScore, int rightScore);

    LianmaiPkCountDownView getCountDownView();

    void showEnterAnimation(LinkPkGetPkInfoBean pkInfo);
}
