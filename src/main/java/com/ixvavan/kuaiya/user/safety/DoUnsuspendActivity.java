/*
 * Shows a single unfreeze button that starts SuspendActivity with status "unfreeze" and the
 * "mobile" extra this screen was launched with. The activity stays subscribed to the event bus
 * from onCreate to onDestroy. It closes itself when a UserBean event of type 45 arrives on the
 * main thread.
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

public class DoUnsuspendActivity extends BaseActivity implements View.OnClickListener {
    private TopBarView topBar;
    private Button unsuspendButton;
    /**
     * Launch extra, forwarded to SuspendActivity only when non-empty.
     */
    private String mobile;

    private void initViews() {
        topBar = findViewById(R.id.d0);
        topBar.titleView.setText(StringUtils.getString(R.string.cck));
        unsuspendButton = findViewById(R.id.pm);
        unsuspendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.pm) {
            Intent intent = new Intent(this, SuspendActivity.class);
            intent.putExtra("status", "unfreeze");
            // An empty or null mobile is not forwarded, so SuspendActivity then gets no "mobile"
            // extra at all.
            if (!TextUtils.isEmpty(this.mobile)) {
                intent.putExtra("mobile", this.mobile);
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check prevents a second registration, which EventBus rejects with an
        // exception.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }

        // b6 is the go-live channel list; this screen has the unfreeze tip's views (title bar, unfreeze button).
        setContentView(R.layout.eo);
        mobile = getIntent().getStringExtra("mobile");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered on destroy, so the bus no longer holds or calls this finished activity.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean event) {
        // UserBean events of any other type are ignored.
        if (event.type == 45) {
            finish();
        }
    }
}
