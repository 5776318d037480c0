/*
 * Shows the "about" screen: a version label, an update badge, and handlers that open in-app web
 * pages, a website, or other screens. Tapping the version label quickly enough counts taps.
 * Reaching the threshold stores log mode in preferences and shows the debug panel and library
 * entry. initViews also shows them at startup if log mode is already stored. A delayed WeakHandler
 * message resets the tap count, and onDestroy cancels it. onResume refreshes the badge and resumes
 * any pending upgrade, as do matching activity and permission results.
 */
package com.bralefen.me;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bralefen.base.BaseActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnvLite;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.upgrade.Upgrade;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

public class AboutUsActivity extends BaseActivity implements WeakHandler.IHandler {

    private TopBarView mActionBar;
    private TextView updateBadge;
    private int clickCount = 0;
    private long lastClickTime = 0;
    /**
     * Delivers the delayed reset message (what 0) to handleMessage; set to null in onDestroy.
     */
    private WeakHandler mHandler = new WeakHandler(this);
    /**
     * Largest gap between two taps for the second to count toward the same streak.
     */
    private long clickWindowMillis = 500;
    private int clickThreshold = 5;
    /**
     * Idle time after the latest tap before handleMessage zeroes clickCount.
     */
    private int resetDelayMillis = 2000;
    private View debugPanel;
    private View libraryEntry;

    /**
     * A stored code of 0 means nothing is recorded, so the badge stays hidden. Example: stored 120
     * and running 118 shows it, while stored 118 and running 118 hides it.
     */
    private void refreshUpdateBadge() {
        if (updateBadge == null) {
            return;
        }
        long historyCode = PreferenceManagerLite.getLong("versioncode", 0L);
        if (historyCode == 0) {
            updateBadge.setVisibility(View.INVISIBLE);
            return;
        }
        long currentCode = AppEnvLite.getVersionCode();
        if (historyCode > currentCode) {
            updateBadge.setVisibility(View.VISIBLE);
        } else {
            updateBadge.setVisibility(View.INVISIBLE);
        }
    }

    private void initViews() {
        mActionBar = (TopBarView) findViewById(com.qihoo.qchatkit.R.id.actionbar_view_layout);
        mActionBar.titleView.setText(StringUtils.getString(R.string.bp2));
        debugPanel = findViewById(R.id.bow);
        libraryEntry = findViewById(R.id.bo8);

        TextViewWithFont tv = (TextViewWithFont) this.findViewById(R.id.ehx);
        tv.setText("v" + getVersionName());
        // Only the stored value 1 counts as log mode. Disabling the label stops further taps once
        // the panels are shown.
        boolean debug = PreferenceManagerLite.getInt(PreferenceManager.KEY_LOG_MODE, 0) == 1;
        if (debug) {
            debugPanel.setVisibility(View.VISIBLE);
            tv.setEnabled(false);
            libraryEntry.setVisibility(View.VISIBLE);
        } else {
            debugPanel.setVisibility(View.GONE);
            tv.setEnabled(true);
            libraryEntry.setVisibility(View.GONE);
        }
        // Tapping the version label repeatedly in quick succession turns on log mode.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace with taps 300 ms apart: the first tap falls into the else branch, because
                // lastClickTime starts at 0 and the gap is huge, so the count becomes 1. The next
                // taps make it 2, 3 and 4, each toasting how many remain. The fifth reaches
                // clickThreshold, and log mode is stored and shown.
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime <= clickWindowMillis) {
                    clickCount++;
                    if (clickCount < clickThreshold) {
                        ToastUtils.showTextToast(AboutUsActivity.this, "还差" + (clickThreshold - clickCount) + "次将开启日志模式", false);
                    } else {
                        ToastUtils.showTextToast(AboutUsActivity.this, "已开启日志模式", false);
                        PreferenceManagerLite.putInt(PreferenceManager.KEY_LOG_MODE, 1);
                        debugPanel.setVisibility(View.VISIBLE);
                        tv.setEnabled(false);
                        libraryEntry.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A slow tap starts a new streak at 1 rather than 0, since this tap itself
                    // counts.
                    clickCount = 1;
                    ToastUtils.showTextToast(AboutUsActivity.this, "连击" + clickThreshold + "次将开启日志模式", false);
                }

                // Clearing the earlier pending reset keeps only one timer. That timer runs from
                // the latest tap, so the count drops to 0 two seconds after the last tap.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, resetDelayMillis);
                // Updated after the comparison so the gap is always measured against the previous
                // tap.
                lastClickTime = currentTime;

            }
        });

        updateBadge = (TextView) findViewById(R.id.b51);
        libraryEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutUsActivity.this, ActivityLibrary.class);
                startActivity(intent);
            }
        });

    }

    /**
     * These public handlers take a View, the signature Android's layout onClick attribute needs.
     * Each one builds an in-app web page for a rules URL, titled from a string resource, then
     * starts it.
     */
    public void onClickSheQuGuanLiGuiFanListener(View v) {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.newBuilder(H5UrlConstants.COMMUNITY_RULES);
        inner.setTitle(StringUtils.getString(R.string.bp8));
        inner.setFlag(false);
        inner.start();
    }

    public void onClickZhuBoGuanLiGuiFanListener(View v) {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.newBuilder(H5UrlConstants.ANCHOR_RULES);
        inner.setTitle(StringUtils.getString(R.string.bpj));
        inner.setFlag(false);
        inner.start();
    }

    public void onClickYongHuWeiGuiGuanLiGuiFanListener(View v) {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.newBuilder(H5UrlConstants.USER_VIOLATION_RULES);
        inner.setTitle(StringUtils.getString(R.string.bpk));
        inner.setFlag(false);
        inner.start();
    }

    /**
     * The agreement builder is used here, and no title is set.
     */
    public void onClickAgreenListener(View v) {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.newAgreementBuilder(H5UrlConstants.AGREEMENT);
        inner.setFlag(false);
        inner.start();
    }

    public void onClickWenMingListener(View v) {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.newBuilder(H5UrlConstants.CIVILIZED_CONVENTION);
        inner.setTitle(StringUtils.getString(R.string.bp7));
        inner.setFlag(false);
        inner.start();
    }

    public void onClickTopLeftListener(View v) {
        finish();
    }

    /**
     * Opens the site through an implicit VIEW intent. If starting it throws, for example when no
     * app can handle the URL, a toast is shown instead.
     */
    public void onClickGoWebSiteListener(View v) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://website.example/"));
            startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.bq3));
        }
    }

    public void onClickGoContactUsListener(View v) {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.newBuilder(H5UrlConstants.CONTACT_US);
        inner.setFlag(false);
        inner.start();
    }

    /**
     * Uses the agreement builder, like onClickAgreenListener.
     */
    public void onClickUserPrivateAgreenListener(View v) {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.newAgreementBuilder(H5UrlConstants.USER_PRIVACY_AGREEMENT);
        inner.setFlag(false);
        inner.start();
    }

    public void onClickGoNetDetectListener(View v) {
        NetworkDetectActivity.start(this);
    }

    public void onClickGoLogListener(View v) {
        Intent intent = new Intent(this, ActivityLogMode.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ag);
        initViews();
    }

    /**
     * Removing the pending reset stops it from reaching handleMessage after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler = null;
        }
    }

    /**
     * The badge is refreshed on every resume, so a version code stored while away shows up on
     * return.
     */
    @Override
    protected void onResume() {
        refreshUpdateBadge();
        super.onResume();
        Upgrade.resumeUpgrade(this, false);
    }

    /**
     * Returns an empty string if the package lookup fails, so the label then reads just "v".
     */
    public String getVersionName() {
        String version = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * The reset message is the only one this activity sends, so any message clears the streak.
     */
    @Override
    public void handleMessage(Message msg) {
        clickCount = 0;
    }

    /**
     * Only a RESULT_OK with request code 10086 resumes the upgrade. Other results are left to the
     * base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 10086) {
            Upgrade.resumeUpgrade(this, false);
        }
    }

    /**
     * Runs a manual update check and records the click with the current user id.
     */
    public void onClickUpdate(View v) {
        new Upgrade(this).checkUpdate(false);
        EventAgentWrapper.onCheckUpdateClickEvent(this, UserUtilsLite.getUserId());
    }

    /**
     * For request code 10086, a granted first result resumes the upgrade. A denied or empty result
     * opens the install-permission settings on Android 8.0 and above, and does nothing on older
     * versions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10086) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Upgrade.resumeUpgrade(AboutUsActivity.this, false);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Upgrade.openInstallPermissionSettings(AboutUsActivity.this);
            }
        }
    }
}
