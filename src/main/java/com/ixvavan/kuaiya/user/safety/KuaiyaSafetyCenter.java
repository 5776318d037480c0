/*
 * Shows the safety centre with two rows, each opening its own tip screen and passing on the mobile
 * number from this screen's intent when it is non-empty. The activity joins the shared event bus
 * in onCreate and leaves it in onDestroy. While registered, a UserBean event of type 44 or 45
 * delivered on the main thread closes it.
 */
package com.ixvavan.kuaiya.user.safety;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.base.BaseActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KuaiyaSafetyCenter extends BaseActivity implements View.OnClickListener{

    private TopBarView topBar;
    private RelativeLayout suspendLayout,unsuspendLayout;
    /**
     * Read once from the launching intent in onCreate; it may be null when the extra is absent.
     */
    private String mobile;

    private void initViews() {
        topBar = (TopBarView) findViewById(R.id.d0);
        topBar.titleView.setText(StringUtils.getString(R.string.cb2, new Object[0]));

        suspendLayout = (RelativeLayout) findViewById(R.id.b_n);
        suspendLayout.setOnClickListener(this);

        unsuspendLayout = (RelativeLayout) findViewById(R.id.b_z);
        unsuspendLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_n:  //suspend account
                Intent intent = new Intent(this,SuspendTipActivity.class);
                // The extra is left out when mobile is null or empty, so the tip screen gets no
                // "mobile" key at all.
                if(!TextUtils.isEmpty(mobile)) {
                    intent.putExtra("mobile",mobile);
                }
                startActivity(intent);
                break;
            case R.id.b_z:  //unsuspend account
                Intent intentUnsuspend = new Intent(this, UnsuspendTipActivity.class);
                if (!TextUtils.isEmpty(mobile)) {
                    intentUnsuspend.putExtra("mobile", mobile);
                }
                startActivity(intentUnsuspend);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registration check keeps a second register call from failing if this instance is
        // already subscribed.
        if(!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        setContentView(R.layout.bt);
        mobile = getIntent().getStringExtra("mobile");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the bus from holding and calling a destroyed activity.
        if(EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        // both event types close this screen
        switch (userBean.type) {
            case 44:
                finish();
                break;
            case 45:
                finish();
                break;
            default:
                break;
        }
        
    }
}
