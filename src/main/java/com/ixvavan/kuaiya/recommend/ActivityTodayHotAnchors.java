/*
 * Hosts one anchor-list fragment under a titled top bar and keeps that list's follow state in step
 * with follow results. onCreate places a StarsChildFragment in the container and registers the
 * activity on the shared EventBus. onDestroy unregisters it. In between, UserBean events of type 4
 * or 3 are turned into updateFollowState calls on the held fragment, and a failed type 3 result
 * shows a toast instead.
 */
package com.ixvavan.kuaiya.recommend;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.recommend.StarsChildFragment;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 今日热门主播
 */
public class ActivityTodayHotAnchors extends BaseFragmentActivity {

    /**
     * Kept so event handlers can reach the fragment; it stays null until onCreate runs, which is
     * why both event branches check it.
     */
    private StarsChildFragment hotAnchorsFragment = null;

    public void onClickTopLeftListener(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ex);

        TopBarView topbar = findViewById(R.id.d5m);
        TextView tabName = topbar.titleView;
        tabName.setText(getString(R.string.by_));

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();

        new StarsChildFragment();
        hotAnchorsFragment = StarsChildFragment.newInstance("", true);
        trans.replace(R.id.b8t, hotAnchorsFragment, "hot_anchors");

        trans.commit();
        // EventBus throws if the same subscriber registers twice, so registration is guarded;
        // onDestroy uses the matching check before unregistering.
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the fragment and toast calls below
     * run where views may be touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean entity) {
        // Events that arrive while the activity is finishing are dropped, so the fragment is not
        // updated and no toast is shown as the screen closes.
        if (this.isFinishing()) {
            return;
        }
        switch (entity.type) {
            case 4: {
                if (hotAnchorsFragment != null) {
                    // The state passed is 1 when errno is 0 and 0 for any other errno, so a failed
                    // result still reaches the list as state 0.
                    hotAnchorsFragment.updateFollowState(
                            entity.errno == 0 ? 1 : 0,
                            String.valueOf(entity.mUserId), false, false);
                }
                break;
            }
            case 3: {
                // On error the toast uses the server text if present, or a fixed string when
                // errmsg is null or empty, and the list is left unchanged.
                if (entity.errno != 0) {
                    if (TextUtils.isEmpty(entity.errmsg)) {
                        ToastUtils.showToast(ActivityTodayHotAnchors.this,
                                R.string.c8d);
                    } else {
                        ToastUtils.showToastText(ActivityTodayHotAnchors.this,
                                entity.errmsg);
                    }
                    return;
                }
                if (hotAnchorsFragment != null) {
                    // Errors already returned above, so errno is 0 here and the state passed is
                    // always 1.
                    hotAnchorsFragment.updateFollowState(entity.errno == 0 ? 1 : 0,
                            String.valueOf(entity.mUserId), true, false);
                }
                break;
            }
        }
    }
}
