/*
 * Shows the second screen of the freeze flow, reached from SuspendTipActivity; its confirm button
 * opens SuspendActivity with status "freeze". The "mobile" extra it received is passed on. The
 * activity is subscribed on the app's EventBus from onCreate until onDestroy, and a posted
 * UserBean of type 44 finishes it, so one event can close it and the tip screen together.
 */
package com.ixvavan.kuaiya.user.safety;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.bralefen.base.BaseActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SuspendWarningActivity extends BaseActivity implements View.OnClickListener{

    private TopBarView topBar;
    private Button confirmButton;
    /**
     * Phone number passed in through the "mobile" extra; null when the caller did not set one.
     */
    private String mobile;

    private void initViews() {
        topBar = (TopBarView) findViewById(R.id.d0);
        topBar.titleView.setText(StringUtils.getString(R.string.cat));
        confirmButton = (Button) findViewById(R.id.p_);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.p_) {
            Intent intent = new Intent(this, SuspendActivity.class);
            intent.putExtra("status", "freeze");
            // A null or empty number is not copied, so SuspendActivity then gets no "mobile"
            // extra.
            if (!TextUtils.isEmpty(mobile)) {
                intent.putExtra("mobile", mobile);
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guards against registering twice, which EventBus rejects with an exception.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(R.layout.fc);
        mobile = getIntent().getStringExtra("mobile");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Runs on the main thread; only type 44 closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        if (bean.type == 44) {
            SuspendWarningActivity.this.finish();
        }
    }
}
