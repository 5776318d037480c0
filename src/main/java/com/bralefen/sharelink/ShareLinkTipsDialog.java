package com.bralefen.sharelink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.sharelink.bean.CloseLoginBean;
import com.bralefen.utils.ActivityJumpUtils;
import com.ixvavan.kuaiya.R;

/**
 * 口令登录前的提示弹窗：去登录 / 取消
 */
public class ShareLinkTipsDialog extends BaseFragmentActivity implements View.OnClickListener {


    private Button loginButton;

    private Button closeButton;

    public static long lastLaunchTime = 0;

    /**
     * Launches within 500 ms of the last accepted call are dropped; the timestamp is updated
     * before the null and finishing checks, so a rejected activity still starts the 500 ms window.
     */
    public static void launch(Activity activity) {
        long now = SystemClock.uptimeMillis();
        if (now - lastLaunchTime > 500) {
            lastLaunchTime = now;
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(activity, ShareLinkTipsDialog.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ahd);
        initView();
    }

    private void initView() {
        TextView content = (TextView) findViewById(R.id.e40);
        loginButton = (Button) findViewById(R.id.eg2);
        closeButton = (Button) findViewById(R.id.e38);
        loginButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.eg2) {
            // Posts CloseLoginBean on the event bus before opening the login screen, then closes
            // this prompt.
            EventBusManager.getInstance().getEventBus().post(new CloseLoginBean());
            ActivityJumpUtils.jumpLoginActivity(ShareLinkTipsDialog.this);
            finish();
        } else if (id == R.id.e38) {
            finish();
        }
    }
}
