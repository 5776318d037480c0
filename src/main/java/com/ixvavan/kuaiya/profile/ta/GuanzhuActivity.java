/*
 * Shows a follows-list fragment for one author passed in through the intent. onCreate registers
 * with the default event bus and the network state manager, sets the layout, and reads the author
 * parcelable. It then either finishes or sets up the title and the fragment. Network changes
 * arrive as NetWorkBean events and are stored for getNetWorkBean, as NetWorkObserver requires.
 * onDestroy undoes both registrations, and onPause posts a keyboard-pause event.
 */
package com.ixvavan.kuaiya.profile.ta;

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

public class GuanzhuActivity extends BaseFragmentActivity implements NetWorkBean.NetWorkObserver {
    private AuchorBean author;
    private boolean isSelf;
    private NetWorkBean netWorkBean;

    /**
     * Only called once author is known to be non-null. The title uses one string for your own
     * page; otherwise it depends on whether gender is "F", ignoring case.
     */
    private void setupViews() {

        TopBarView mTopBarView = this.findViewById(R.id.d6n);
        mTopBarView.setBackgroundColor(getResources().getColor(R.color.a2z));
        if(this.isSelf) {
            mTopBarView.titleView.setText(StringUtils.getString(R.string.bn8, new Object[0]));
        } else if("F".equalsIgnoreCase(this.author.gender)) {
            mTopBarView.titleView.setText(StringUtils.getString(R.string.bmo, new Object[0]));
        } else {
            mTopBarView.titleView.setText(StringUtils.getString(R.string.bmq, new Object[0]));
        }

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // An existing fragment in the container, for example one restored after recreation, is
        // reused so a second copy is not added.
        FollowsFragment fragment = (FollowsFragment)fragmentManager.findFragmentById(R.id.aik);
        if(fragment == null) {
            fragment = FollowsFragment.newInstance(this.author.uid, this.author.gender);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.aik, fragment);
            transaction.commit();
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked first because greenrobot EventBus throws if the same subscriber is registered
        // twice.
        if(!EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().register(this);
        }

        NetworkStateManager.getInstance().register((Object) this);
        this.setContentView(R.layout.bm);
        Intent intent = this.getIntent();
        if(intent != null) {
            try {
                // A bad extra is ignored, leaving author null, which leads to finish below.
                AuchorBean extraAuthor = (AuchorBean)intent.getParcelableExtra("follows_extra_author");
                // The author is accepted only with a non-empty uid; isSelf compares that uid with
                // the logged-in user id.
                if(extraAuthor != null && !TextUtils.isEmpty(extraAuthor.getUid())) {
                    this.author = extraAuthor;
                    this.isSelf = TextUtils.equals(extraAuthor.getUid(), UserUtilsLite.getUserId());
                }
            } catch (Exception e) {
                // ignored
            }
        }

        // Finishing here still leaves both registrations made above; onDestroy removes them.
        if(this.author == null) {
            this.finish();
        } else {
            this.setupViews();
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        if(EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().unregister(this);
        }

        NetworkStateManager.getInstance().unregister(this);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(NetWorkBean netWorkBean) {
        this.netWorkBean = netWorkBean;
    }

    @Override
    public NetWorkBean getNetWorkBean() {
        return this.netWorkBean;
    }

    protected void onPause() {
        // The event is posted before super.onPause.
        EventBusManager.getInstance().getDefaultBus().post(new CommentKeyboardPauseEvent());
        super.onPause();
    }
}
