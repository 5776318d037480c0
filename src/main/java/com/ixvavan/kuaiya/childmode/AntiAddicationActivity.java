package com.ixvavan.kuaiya.childmode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.childmode.PasswordActivity;

/**
 * Child mode's stop screen, over whatever was shown: the time allowed is used up, or (extra
 * "locktime") it is the night lock window. Only the guardian password lets the user go on; back
 * does not close it.
 */
public class AntiAddicationActivity extends Activity {

    private static final int REQUEST_PASSWORD = 4701;
    /** Result code PasswordActivity gives when the password matched. */
    private static final int RESULT_PASSWORD_OK = 31323;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean lockTime = getIntent().getBooleanExtra("locktime", false);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        TextView message = new TextView(this);
        message.setTextColor(Color.parseColor("#333333"));
        message.setGravity(Gravity.CENTER);
        message.setText(lockTime
                ? "青少年模式下，每日22时至次日6时无法使用，请注意休息"
                : "青少年模式下，单次使用时间已达上限，请注意休息");
        root.addView(message);

        Button unlock = new Button(this);
        unlock.setText("输入监护密码继续使用");
        unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordActivity.launch(AntiAddicationActivity.this, REQUEST_PASSWORD,
                        PasswordActivity.Type.VerifyPassword, "输入密码", "请输入监护密码", "");
            }
        });
        root.addView(unlock);
        setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PASSWORD && resultCode == RESULT_PASSWORD_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // the screen stays until the password is given
    }
}
