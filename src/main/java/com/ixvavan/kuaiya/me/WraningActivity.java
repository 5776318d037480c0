/*
 * Shows a warning screen that the back key cannot close. It can carry an error message from the
 * "errmsg" extra. onCreate reads the extras and builds the timer before initViews, which sizes the
 * dialog and picks the mode from the "type" extra. Type 1, also the default, shows a 15-second
 * countdown that finishes the screen when it ends. Type 2 shows the confirm button, and any other
 * value finishes the screen at once. onDestroy cancels the timer so no more ticks or finish calls
 * arrive afterwards.
 */
package com.ixvavan.kuaiya.me;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

public class WraningActivity extends BaseActivity implements View.OnClickListener {

    private String errorMessage = "";
    /**
     * Length of the countdown in seconds. It becomes the timer's 15000 ms total in onCreate.
     */
    private int countdownSeconds = 15;
    /**
     * 1 selects the countdown mode, 2 selects the confirm button, and any other value closes the
     * screen in initViews. It stays 1 when the intent has no "type" extra.
     */
    private int messageType = 1;

    private TextView countdownText, messageText;
    private View dialogView;
    private Button confirmButton;
    private MyCount countDown;

    private void startCountDown() {
        if (countDown != null) {
            countDown.start();
        }
    }

    private void initViews() {
        dialogView = findViewById(R.id.b88);
        countdownText = (TextView) findViewById(R.id.i3);
        messageText = (TextView) findViewById(R.id.i4);
        TextView titleText = (TextView) findViewById(R.id.i5);
        confirmButton = (Button) findViewById(R.id.ng);
        confirmButton.setOnClickListener(this);
        // An empty or null message hides the message line. Otherwise the text goes into the b2o
        // template.
        if (TextUtils.isEmpty(errorMessage)) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setText(StringUtils.getString(R.string.b2o,errorMessage));
        }

        // The dialog width is the screen width minus a 40dp margin on each side, and the height is
        // 1.2 times that. For example, a 1080px screen at density 3 gives 1080 - 2*120 = 840 wide
        // and 1008 tall.
        int maxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(40) * 2;
        int maxHeight = (int) (maxWidth * 1.2);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dialogView
                .getLayoutParams();
        // With no existing layout params, only the width is fixed and the height wraps its
        // content. maxHeight applies only when params already exist.
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(maxWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            lp.width = maxWidth;
            lp.height = maxHeight;
        }
        dialogView.setLayoutParams(lp);
        switch (messageType) {
            case 1:
                countdownText.setVisibility(View.VISIBLE);
                startCountDown();
                break;
            case 2:
                confirmButton.setVisibility(View.VISIBLE);
                break;
            // An unknown type closes the screen right after it is laid out.
            default:
                finish();
                break;
        }
    }

    /**
     * 屏蔽掉back键
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        // R.id.ng falls through to the R.id.a0g case, so both views finish the screen.
        switch (v.getId()) {
            case R.id.ng:
                ;
            case R.id.a0g:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("errmsg")) {
                errorMessage = intent.getStringExtra("errmsg");
            }
            if (intent.hasExtra("type")) {
                messageType = intent.getIntExtra("type", 1);
            }
        }
        // Ticks once per second. It is built before initViews because startCountDown needs it in
        // type 1.
        countDown = new MyCount(countdownSeconds * 1000, 1000);
        setContentView(R.layout.nb);
        setSwipeBackEnabled(false);
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (countDown != null) {
            countDown.cancel();
        }
        super.onDestroy();
    }

    /**
     * Writes the remaining whole seconds to countdownText on each tick and finishes the activity
     * when the time runs out.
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
            // isDestroyed exists only from API 17, so older devices rely on the destroyed flag check
            // below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                return;
            }

            if( destroyed ){

                return ;

            }

            if (countdownText != null) {
                // Integer division drops the fraction. For example, 14999 ms left shows "14", so
                // the shown count starts below 15.
                countdownText.setText(millisUntilFinished / 1000 + "");
            }
        }
    }
}
