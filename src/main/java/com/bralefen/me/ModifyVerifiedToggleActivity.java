/*
 * Shows two switches that hide the real name and the credentials, and saves each flip to the
 * server. onCreate asks for the stored verified info, and the type 24 reply sets the switches
 * unless a save has already been made. Each tap flips its flag and icon, then sends both flags as
 * "Y"/"N" through updateProfile. Loading disables every control until the type 25 reply. A failed
 * save clears verifiedInfo and fetches again so the switches return to the server's state. The
 * edit row opens ModifyVerifiedActivity.
 */
package com.bralefen.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.bean.VerifiedInfoBean;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.qihoo.qchatkit.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModifyVerifiedToggleActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TopBarView topBar;
    private ImageView realNameToggle, credentialsToggle;
    private View loadingView, editRow;
    /**
     * Non-null once any save has started; the type 24 handler reads it as a guard, and a failed
     * save resets it to null.
     */
    private VerifiedInfoBean verifiedInfo;
    /**
     * Current switch states, set both by taps and by server replies; saveVerifiedInfo turns them
     * into "Y" or "N".
     */
    private boolean hideRealname = false, hideCredentials = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ixvavan.kuaiya.R.layout.qv);
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        initView();
        UserUtils.getInstance();
        LivingLog.logWarning("devlog", "updating info!!");
        // The reply arrives as a type 24 UserBean event.
        UserHttpManager.getInstance().getVerifiedInfo(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        if (isFinishing()) {
            return;
        }
        switch (userBean.type) {
            // verified info loaded
            case 24:
                if (userBean.errno == 0 && userBean.verifiedInfo != null && verifiedInfo == null) {
                    LivingLog.logWarning("devlog", "updated info!!" + userBean.verifiedInfo);
                    // The server values replace the local flags only while no save has been made,
                    // so a tap made before this reply stays on screen.
                    updateToggles(userBean.verifiedInfo);
                }
                break;
            // verified info saved
            case 25:
                // Controls are re-enabled whether the save worked or not.
                hideLoading();
                if (userBean.errno == 0) {
                    ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.b_a));
                } else {
                    ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.b__));
                    // Clearing verifiedInfo reopens the guard at type 24, so the refetch resets
                    // the switches. Example: the user turns the real name switch on, the save
                    // fails, and the server still holds "N", so the switch shows off again.
                    verifiedInfo = null;
                    UserHttpManager.getInstance().getVerifiedInfo(null);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ixvavan.kuaiya.R.id.b2h:
                // The icon changes before the request, and showLoading in saveVerifiedInfo blocks
                // further taps until the type 25 reply.
                hideRealname = !hideRealname;
                if (hideRealname) {
                    realNameToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
                } else {
                    realNameToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
                }
                saveVerifiedInfo();
                break;
            case com.ixvavan.kuaiya.R.id.b2i:
                hideCredentials = !hideCredentials;
                if (hideCredentials) {
                    credentialsToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
                } else {
                    credentialsToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
                }
                saveVerifiedInfo();
                break;
            case com.ixvavan.kuaiya.R.id.cb2:
                // Started without a request code, so this screen gets no result back.
                startActivity(new Intent(this, ModifyVerifiedActivity.class));
                break;
            default:
                break;

        }
    }

    public void onClickTopLeftListener(View v) {
        onBackPressed();
    }

    private void initView() {
        loadingView = findViewById(R.id.loading_view);
        topBar = findViewById(R.id.actionbar_view_layout);
        topBar.titleView.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.b_8));

        realNameToggle = findViewById(com.ixvavan.kuaiya.R.id.b2h);
        realNameToggle.setOnClickListener(this);
        credentialsToggle = findViewById(com.ixvavan.kuaiya.R.id.b2i);
        credentialsToggle.setOnClickListener(this);

        editRow = findViewById(com.ixvavan.kuaiya.R.id.cb2);
        editRow.setOnClickListener(this);

        // Called last because hideLoading also sets the toggles and edit row clickable; before the
        // findViewById calls those fields are null.
        hideLoading();
    }

    private void updateToggles(VerifiedInfoBean info) {
        // The comparison ignores case, so "y" and "Y" both switch on, and any other value switches
        // off.
        if (info.hide_realname.toUpperCase().equals("Y")) {
            hideRealname = true;
            realNameToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
        } else {
            hideRealname = false;
            realNameToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
        }
        if (info.hide_credentials.toUpperCase().equals("Y")) {
            hideCredentials = true;
            credentialsToggle.setImageResource(R.drawable.icon_toggle_on_bingbing);
        } else {
            hideCredentials = false;
            credentialsToggle.setImageResource(R.drawable.icon_toggle_off_bingbing);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        realNameToggle.setClickable(true);
        credentialsToggle.setClickable(true);
        editRow.setClickable(true);
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // While loading, nothing can be tapped, so only one save is in flight at a time.
        realNameToggle.setClickable(false);
        credentialsToggle.setClickable(false);
        editRow.setClickable(false);
    }

    private void saveVerifiedInfo() {
        // Both flags go into every request, so each save carries the full state of the two
        // switches.
        verifiedInfo = new VerifiedInfoBean();
        if (hideRealname) {
            verifiedInfo.hide_realname = "Y";
        } else {
            verifiedInfo.hide_realname = "N";
        }
        if (hideCredentials) {
            verifiedInfo.hide_credentials = "Y";
        } else {
            verifiedInfo.hide_credentials = "N";
        }
        showLoading();
        LivingLog.logWarning("devlog", "modifyVerifiedInfo: " + verifiedInfo.hide_realname + " " + verifiedInfo.hide_credentials);
        // Only the two hide flags are passed; every other argument is null or false.
        UserHttpManager.getInstance().updateProfile(null, null, null, verifiedInfo.hide_realname, null, verifiedInfo.hide_credentials, null, null, false, null);
    }
}
