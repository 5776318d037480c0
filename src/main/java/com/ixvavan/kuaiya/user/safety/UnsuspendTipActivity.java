/*
 * Shows a tip screen for the unfreeze flow whose confirm button opens SuspendActivity with status
 * "unfreeze". It forwards the "mobile" extra it was started with. From onCreate until onDestroy it
 * listens on the app's EventBus and finishes itself when a UserBean of type 45 is posted, a
 * different type from the one the freeze screens react to.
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

public class UnsuspendTipActivity extends BaseActivity implements View.OnClickListener{

    private TopBarView topBar;
    private Button confirmButton;
    /**
     * Phone number read from the launching intent; null if the "mobile" extra was not set.
     */
    private String mobile;

    private void initViews() {
        topBar = (TopBarView) findViewById(R.id.d0);
        topBar.titleView.setText(StringUtils.getString(R.string.cd_));
        confirmButton = (Button) findViewById(R.id.pm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pm) {
            Intent intent = new Intent(this, SuspendActivity.class);
            intent.putExtra("status", "unfreeze");
            // Only a non-empty number is passed on; otherwise the extra is left out.
            if (!TextUtils.isEmpty(mobile)) {
                intent.putExtra("mobile", mobile);
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips registration if already registered, since EventBus throws on a duplicate.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(R.layout.eo);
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
     * Handled on the main thread; only type 45 closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        if (bean.type == 45) {
            UnsuspendTipActivity.this.finish();
        }
    }
}
