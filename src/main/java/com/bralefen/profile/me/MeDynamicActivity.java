/*
 * Hosts the current user's MeDynamicFragment under a white top bar and keeps network state for it.
 * onCreate registers with NetworkStateManager, which onDestroy undoes, then adds the fragment only
 * when the container holds none. The latest NetWorkBean delivered on the main thread is kept and
 * returned through getNetWorkBean, which gives null until the first event. Pausing posts
 * CommentKeyboardPauseEvent before the pause continues.
 */
package com.bralefen.profile.me;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.main.keybroaddialog.CommentKeyboardPauseEvent;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.NetWorkBean;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeDynamicActivity extends BaseFragmentActivity implements NetWorkBean.NetWorkObserver {
    private NetWorkBean netWorkBean;

    private void setupFragment() {
        TopBarView topBar = (TopBarView) findViewById(R.id.e05);
        topBar.setBackgroundColor(getResources().getColor(com.qihoo.qchatkit.R.color.white));
        topBar.titleView.setText(StringUtils.getString(R.string.bw1));

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragment into ael, so adding only
        // when none is found avoids a second copy.
        MeDynamicFragment meDynamicFragment = (MeDynamicFragment) fm.findFragmentById(R.id.ael);
        if (meDynamicFragment == null) {
            Bundle bundle = new Bundle();
            // The fragment gets the signed-in uid, refresh_silent false and padding_top 1.
            bundle.putString("uid", UserUtilsLite.getUid());
            bundle.putBoolean("refresh_silent",false);
            bundle.putInt("padding_top",1);
            meDynamicFragment = MeDynamicFragment.newInstance(bundle);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.ael,meDynamicFragment);
            transaction.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.da);
        NetworkStateManager.getInstance().register(this);
        setupFragment();
    }

    @Override
    public NetWorkBean getNetWorkBean() {
        return netWorkBean;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetWorkBean netWorkBean) {
        this.netWorkBean = netWorkBean;
    }

    @Override
    protected void onPause() {
        EventBusManager.getInstance().getBus().post(new CommentKeyboardPauseEvent());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy, pairing the register call in onCreate.
        NetworkStateManager.getInstance().unregister(this);
    }
}
