/*
 * Plays the PK countdown Lottie animation and hides itself afterwards. startCountDown restarts the
 * animation and schedules message 1 on a main-looper WeakHandler. handleMessage then resets the
 * animation and sets the view to GONE 5000 ms later.
 */
package com.prinono.zego.lianmaipk.view;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.bralefen.base.CustomBaseView;
import com.bralefen.base.WeakHandler;
import com.ixvavan.kuaiya.R;

public class LianmaiPkCountDownView extends CustomBaseView implements
        WeakHandler.IHandler {

    private LottieAnimationView animationView;


    private WeakHandler handler;

    public LianmaiPkCountDownView(Context context,
                                  AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void initView() {
        animationView = findViewById(R.id.c63);
        // Only one handler is made, even if initView runs again.
        if (handler == null) {
            handler = new WeakHandler(this, Looper.getMainLooper());
        }
        // The animation file is set in a posted task, so it loads after the current main-thread
        // work.
        handler.post(new Runnable() {
            @Override
            public void run() {
                animationView.setAnimation("pk_countdown.json");
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.a2r;
    }

    public void resetAnimation() {
        animationView.cancelAnimation();
        animationView.setProgress(0f);
    }

    public boolean isAnimating() {
        return animationView.isAnimating();
    }

    /**
     * Removing any pending message 1 first means a restart pushes the hide back to a full 5000 ms
     * from now instead of hiding early.
     */
    public void startCountDown() {
        resetAnimation();
        animationView.playAnimation();
        handler.removeMessages(1);
        handler.sendMessageDelayed(handler.obtainMessage(1), 5000L);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                resetAnimation();
                setVisibility(GONE);
                break;
        }
    }
}
