/*
 * Shows a tip screen with a title and one confirm button that starts the freeze flow by opening
 * SuspendWarningActivity with status "freeze". The "mobile" extra from the launching intent is
 * passed on. While the activity exists it is subscribed on the app's EventBus, and it finishes
 * itself when a UserBean of type 44 is posted, so code elsewhere can close it. Registration
 * happens in onCreate and is undone in onDestroy.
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

public class SuspendTipActivity extends BaseActivity implements View.OnClickListener{

    private TopBarView topBar;
    private Button confirmButton;
    /**
     * Phone number from the launching intent's "mobile" extra; null when the extra is absent.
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
            Intent intent = new Intent(this, SuspendWarningActivity.class);
            intent.putExtra("status", "freeze");
            // A null or empty number is not put into the intent, so the next screen sees no
            // "mobile" extra at all.
            if (!TextUtils.isEmpty(mobile)) {
                intent.putExtra("mobile", mobile);
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check avoids the exception EventBus throws when the same subscriber is
        // registered twice.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(R.layout.en);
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
     * Delivered on the main thread, so finish runs there; a UserBean of any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean bean) {
        if (bean.type == 44) {
            SuspendTipActivity.this.finish();
        }
    }
}
