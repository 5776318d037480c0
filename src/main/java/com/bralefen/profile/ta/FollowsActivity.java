/*
 * Shows a user's follow list. onCreate reads an author from the intent, decides whether it is the
 * signed-in user, sets the top bar title and puts a FollowsFragment for that author into the
 * container. While alive, the activity is registered on the app event bus and with the network
 * state manager. Network events delivered on the main thread are stored and handed out through
 * getNetWorkBean. Both registrations are undone in onDestroy, and onPause posts a keyboard pause
 * event.
 */
package com.bralefen.profile.ta;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.main.keybroaddialog.CommentKeyboardPauseEvent;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.NetWorkBean;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.profile.fragments.FollowsFragment;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowsActivity extends BaseFragmentActivity implements NetWorkBean.NetWorkObserver{
    private boolean isSelf;
    private NetWorkBean netWorkBean;
    private AuchorBean author = null;

    /**
     * Requires author to be non-null, which onCreate checks first. The title is R.string.bw3 for
     * the own profile; for others, gender "F" in any letter case gives bvj and anything else gives
     * bvl.
     */
    private void initViews() {
        TopBarView topBulletinView=findViewById(R.id.e05);
        topBulletinView.setBackgroundColor(this.getResources().getColor(com.qihoo.qchatkit.R.color.white));
        if (isSelf) {
            topBulletinView.titleView.setText(StringUtils.getString(R.string.bw3));
        }else {
            if ("F".equalsIgnoreCase(author.gender)) {
                topBulletinView.titleView.setText(StringUtils.getString(R.string.bvj));
            }else {
                topBulletinView.titleView.setText(StringUtils.getString(R.string.bvl));
            }
        }
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FollowsFragment mFollowsFragment = (FollowsFragment) mFragmentManager.findFragmentById(R.id.arx);
        // A fragment already in the container, such as one the fragment manager restored after
        // recreation, is reused, so a second copy is not added.
        if (mFollowsFragment == null) {
            mFollowsFragment = FollowsFragment.newInstance(author.uid, author.gender);
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.arx, mFollowsFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public NetWorkBean getNetWorkBean() {
        return this.netWorkBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check keeps a repeated register call from throwing. Registration
        // happens before the intent checks, so an early finish still relies on onDestroy to
        // unregister.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        NetworkStateManager.getInstance().addObserver(this);
        setContentView(R.layout.bs);
        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }

        try {
            AuchorBean mAuchorBean= intent.getParcelableExtra("follows_extra_author");
            // The author is accepted only with a non-empty uid. A missing, unreadable or uid-less
            // extra leaves author null, and the page finishes below.
            if (null != mAuchorBean && !TextUtils.isEmpty(mAuchorBean.getUid())) {
                author = mAuchorBean;
                isSelf = TextUtils.equals(mAuchorBean.getUid(), UserUtilsLite.getUid());
            }
        } catch (Exception e) {
        }

        if (null == author) {
            finish();
            return;
        }

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        NetworkStateManager.getInstance().removeObserver(this);
    }

    /**
     * Keeps only the latest network state; getNetWorkBean returns null until the first event
     * arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetWorkBean netWorkBean) {
        this.netWorkBean = netWorkBean;
    }
    @Override
    protected void onPause() {
        EventBusManager.getInstance().getEventBus().post(new CommentKeyboardPauseEvent());
        super.onPause();
    }
}
