/*
 * Shows a warning screen whose message comes from the "errmsg" extra and whose behaviour comes
 * from the "type" extra. Type 1 shows a 15-second countdown that closes the screen when it ends,
 * type 2 shows an OK button that closes it, and any other type finishes at once. The timer is
 * created in onCreate before initViews starts it, and onDestroy cancels it; the back key is
 * ignored.
 */
package com.bralefen.me;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

public class WraningActivity extends BaseActivity implements View.OnClickListener {
    private TextView countdownText;
    private TextView messageView;
    private Button okButton;
    private View dialogView;

    /**
     * Countdown length in seconds; 15 gives a 15000 ms timer that ticks every 1000 ms.
     */
    private int countdownSeconds = 15;
    private String errorMessage = "";
    /**
     * Stays 1, the countdown type, when the intent has no "type" extra.
     */
    private int warningType = 1;

    private MyCount countDownTimer;

    private void initViews() {
        dialogView = findViewById(R.id.bmv);
        countdownText = (TextView) findViewById(R.id.l0);
        messageView = (TextView) findViewById(R.id.l1);
        TextView actionHintText = (TextView) findViewById(R.id.l2);
        okButton = (Button) findViewById(com.qihoo.qchatkit.R.id.btn_ok);
        okButton.setOnClickListener(this);

        // A null or empty message hides the view instead of showing the format string with an
        // empty value.
        if (TextUtils.isEmpty(errorMessage)){
            messageView.setVisibility(View.GONE);
        }else {
            messageView.setText(StringUtils.getString(R.string.b9z, errorMessage));
        }

        // The width is the screen minus 40dp on each side, and the height is 1.2 times that; if
        // dip2px(40) returns 120, a 1080-pixel screen gives w = 840 and h = 1008.
        int w  = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(40) * 2;
        int h = (int) (w * 1.2);
        // The cast requires the dialog view's layout params to be LinearLayout.LayoutParams.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dialogView.getLayoutParams();
        // With no params yet the height wraps its content and h is not used; otherwise the height
        // is fixed to h.
        if (lp == null){
            lp = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        }else {
            lp.width = w;
            lp.height = h;
        }
        dialogView.setLayoutParams(lp);

        if (warningType == 1){
            countdownText.setVisibility(View.VISIBLE);
            startCountdown();
        }else if (warningType == 2){
            okButton.setVisibility(View.VISIBLE);
        }else {
            finish();
        }
    }

    /**
     * onFinish closes the screen even while it is paused; only the label updates are skipped then.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // isDestroyed exists only from API 17, hence the version check before calling it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (isDestroyed()) {
                    return;
                }
            }
            if (isPaused) {
                return;
            }
            if (countdownText != null) {
                // Integer division truncates, so 14999 ms left shows "14".
                countdownText.setText(millisUntilFinished / 1000 + "");
            }
        }
    }

    private void startCountdown() {
        // The timer is built in onCreate before initViews calls this, so the null check only
        // guards against another call order.
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == com.qihoo.qchatkit.R.id.btn_ok || id == R.id.a6p){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null){
            if (intent.hasExtra("errmsg")){
                errorMessage = intent.getStringExtra("errmsg");
            }

            if (intent.hasExtra("type")){
                warningType = intent.getIntExtra("type", 1);
            }
        }
        // Must be created before initViews, whose call to startCountdown needs it.
        countDownTimer = new MyCount(countdownSeconds * 1000, 1000);
        setContentView(R.layout.qh);
        setImmersive(false);
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The back key is swallowed, so only the timer or a close button ends the screen.
     */
    @Override
    public void onBackPressed() {

    }
}
