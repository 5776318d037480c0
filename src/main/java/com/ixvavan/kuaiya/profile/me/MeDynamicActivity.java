/*
 * Hosts the user's own dynamic feed fragment under a top bar and tracks network state for it.
 * onCreate registers the activity with NetworkStateManager and onDestroy unregisters it. In
 * between, every NetWorkBean delivered on the main thread replaces the stored one, which
 * getNetWorkBean hands out to observers. Pausing the activity broadcasts a keyboard pause event.
 */
package com.ixvavan.kuaiya.profile.me;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.main.keybroaddialog.CommentKeyboardPauseEvent;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.NetWorkBean;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.profile.me.MeDynamicFragment;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeDynamicActivity extends BaseFragmentActivity implements  NetWorkBean.NetWorkObserver {

    private void initViews() {
        TopBarView topBarView = findViewById(R.id.d6n);
        topBarView.setBackgroundColor(getResources().getColor(R.color.a2z));

        topBarView.titleView.setText(StringUtils.getString(R.string.bn6));

        FragmentManager fm = getSupportFragmentManager();
        // Looks the fragment up first so that, after the activity is recreated, the restored
        // instance is reused instead of a second one being added on top.
        MeDynamicFragment fragment = (MeDynamicFragment) fm.findFragmentById(R.id.a82);

        if (fragment == null) {
            Bundle args = new Bundle();
            // The feed is always opened for the logged-in user's id, with silent refresh off and a
            // top padding flag of 1.
            args.putString("uid", UserUtilsLite.getUserId());
            args.putBoolean("refresh_silent", false);
            args.putInt("padding_top", 1);

            fragment = MeDynamicFragment.newInstance(args);
            FragmentTransaction fTrans = fm.beginTransaction();
            fTrans.add(R.id.a82, fragment);
            fTrans.commit();
        }
    }

    private NetWorkBean netWorkBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cv);
        NetworkStateManager.getInstance().register((Object) MeDynamicActivity.this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetworkStateManager.getInstance().unregister(MeDynamicActivity.this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetWorkBean baseEventBusBean) {
        // Only the latest network state is kept; earlier events are overwritten.
        netWorkBean = baseEventBusBean;
    }

    @Override
    public NetWorkBean getNetWorkBean() {
        return netWorkBean;
    }
    @Override
    protected void onPause() {
        // Posted before super.onPause so the event goes out before the base class handles the
        // pause.
        EventBusManager.getInstance().getEventBus().post(new CommentKeyboardPauseEvent());
        super.onPause();
    }
}
