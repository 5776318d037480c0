/*
 * Settings screen that turns the user's preferences into switches and entries, keeps each switch
 * in step with local stores and the server, and handles cache clearing and logout. Setup runs in
 * onCreate in a fixed order: initViews binds and seeds the views, refreshSwitches reads current
 * values and starts status queries, then anchor info and bound-account status are fetched. A tap
 * goes through onClick, which flips a local value, redraws the switch and, for server-backed
 * options, sends a settings map built by the sync helpers. Event-bus events and network callbacks
 * can refresh the same switches later.
 */
package com.ixvavan.kuaiya.me;

import com.bralefen.me.DistancePrivacyActivity;

import com.bralefen.me.AboutUsActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didiglobal.booster.instrument.ShadowThread;
import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.YouKeManager;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.lashou.nobilityconfiguration.HiddenPrivilegeBean;
import com.bralefen.lashou.nobilityconfiguration.NobilityConfigHelper;
import com.bralefen.link.LinkNetUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.manager.PrivilegeManager;
import com.bralefen.me.bean.BindAccountData;
import com.bralefen.me.bean.BindAccountInfo;
import com.bralefen.me.dialog.LogoutDialog;
import com.bralefen.music.MusicManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.pk.linkpk.LinkPkUtils;
import com.bralefen.pk.linkpk.bean.PkRejectConfigBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.DiskUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.MediaStoreCompat;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.BlackBGViewLoading;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.blacklist.ActivityBlackList;
import com.ixvavan.kuaiya.childmode.ChildModeOpenActivity;
import com.bralefen.me.accountswitch.AccountManager;
import com.bralefen.me.accountswitch.MessageMaxIdCacheManager;
import com.ixvavan.kuaiya.me.accountswitch.ZhanghaoqiehuanActivity;
import com.bralefen.me.fieldcontrol.FieldControlActivity;
import com.ixvavan.kuaiya.me.nobilitysetting.NobilityHideSettingActivity;
import com.ixvavan.kuaiya.user.bind.AccoutSafeActivity;
import com.lidroid.xutils.BaseBean;
import com.qihoo.utils.NetworkUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Cancelled in onDestroy when set.
     */
    private HttpTask requestTask;

    /**
     * Running total of bytes removed by the clearing thread, reset at the start of each clear and
     * shown in the final toast.
     */
    long cacheSize = 0;

    private ImageView soundSwitch;

    private ImageView sayHiSwitch;

    private ImageView hiddenNearbySwitch;

    private View musicItem;

    private BlackBGViewLoading loadingView;

    private TopBarView topBar;

    private TextView realNameStatusText;

    private LinearLayout nobilityEntry;

    private TextViewWithFont nobilityHint;

    private TextViewWithFont nobilityActionText;

    private ImageView followSwitch;

    private ImageView refuseInviteSwitch;

    private ImageView rejectLinkPkSwitch;

    private LinearLayout wifiOnlyLayout;

    private ImageView wifiOnlySwitch;

    private LinearLayout resolutionLayout;

    private TextView resolutionTitle;

    private TextView resolutionSubtitle;

    private ImageView resolutionSwitch;

    private View resolutionDivider;

    private View musicItemDivider;

    private View blacklistEntry;

    private View aboutEntry;

    private View accountSwitchEntry;

    private View childModeEntry;

    private View clearCacheEntry;

    private View accountSafeEntry;

    private View fieldControlEntry;

    private View privacyEntry;

    private View notificationEntry;

    private View notificationTipEntry;

    private LinearLayout guardRankEntry;

    private View guardRankDivider;

    private TextViewWithFont newsBadge;
    
    private ImageView giftCaptureSaveSwitch;
    
    private ImageView liveTimerSwitch;
    
    /**
     * Kept so onClick can see that a clear is still running and not start a second one.
     */
    private Thread clearCacheThread;

    /**
     * Held as fields so the same listener instances are passed to every query and set call made by
     * this screen.
     */
    private RefuseInviteStatusListener refuseInviteListener = new RefuseInviteStatusListener(this);

    private RejectLinkPkStatusListener rejectLinkPkListener = new RejectLinkPkStatusListener(this);

    public void onLayoutReady() {

    }

    /**
     * Logout runs as a JobWorker task: the loading overlay shows first, then the current account
     * is removed and a type-2 UserBean with errno 0 is posted on the user bus, and only after that
     * does the screen enter guest mode and hide the overlay.
     */
    private void logout() {
        JobWorker.submit(new JobWorker.Task<Void>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public Void doInBackground() throws IOException, JSONException {
                AccountManager.getInstance().removeCurrentAccount();
                UserBean bean = new UserBean(2);
                bean.errno = 0;
                EventBusManager.getInstance().getUserBus().post(bean);
                return super.doInBackground();
            }

            @Override
            public void onComplete(Void result) {
                super.onComplete(result);
                YouKeManager.getInstance().enterGuestMode(SettingActivity.this);
                hideLoading();
            }
        });
    }

    /**
     * The Fresco cache and album directory are cleared, then every .mp4 in the video cache and
     * every regular file in the player, version and picture-log directories is deleted. Sizes are
     * added to cacheSize before each delete, so a file that fails to delete is still counted. The
     * image-loader cache adds nothing to the total, and the album clear adds whatever deleteDir
     * returns.
     */
    private void clearCache() {
        // Reset before the thread starts so the toast reports only this run.
        cacheSize = 0;
        clearCacheThread = new Thread(ShadowThread.makeThreadName("SettingActivity-clear",
                "\u200bcom.ixvavan.kuaiya.me.SettingActivity$4")) {
            @Override
            public void run() {
                FrescoImageLoader.getInstance().clearCache();
                cacheSize += MediaStoreCompat.instance.deleteDir(MediaStoreCompat.DIR_TYPE.ALBUM);
                // listFiles returns null when the directory is missing or is not a directory,
                // which the null check below treats as nothing to delete.
                File[] files = new File(DiskUtils.getVideoCacheDir())
                        .listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                if (filename.endsWith(".mp4")) {
                                    return true;
                                }
                                return false;
                            }
                        });
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file != null && file.exists()) {
                            cacheSize += file.length();
                            file.delete();
                        }
                    }
                }
                // The isFile filter skips subdirectories; only top-level files in the directory
                // are removed and counted.
                File[] ijkFiles = new File(DiskUtils.getPlayerCacheDir())
                        .listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File pathname) {
                                if (pathname.isFile()) {
                                    return true;
                                }
                                return false;
                            }
                        });
                if (ijkFiles != null && ijkFiles.length > 0) {
                    for (File file : ijkFiles) {
                        if (file != null && file.exists()) {
                            cacheSize += file.length();
                            file.delete();
                        }
                    }
                }

                File[] versionFiles = new File(
                        FileUtilsLite.getVersionDir(SettingActivity.this.getApplication()))
                        .listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File pathname) {
                                if (pathname.isFile()) {
                                    return true;
                                }
                                return false;
                            }
                        });
                if (versionFiles != null && versionFiles.length > 0) {
                    for (File file : versionFiles) {
                        if (file != null && file.exists()) {
                            cacheSize += file.length();
                            file.delete();
                        }
                    }
                }

                File[] pictureLog = new File(
                        FileUtilsLite.getPictureLogDir())
                        .listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File pathname) {
                                if (pathname.isFile()) {
                                    return true;
                                }
                                return false;
                            }
                        });
                if (pictureLog != null && pictureLog.length > 0) {
                    for (File file : pictureLog) {
                        if (file != null && file.exists()) {
                            cacheSize += file.length();
                            file.delete();
                        }
                    }
                }
                
                // The total is formatted by Utils.formatFileSize, so a run that found nothing
                // reports a size of zero.
                ToastUtils.showToast(SettingActivity.this,
                        StringUtils.getString(R.string.b36, Utils.formatFileSize(cacheSize)));
            }
        };
        ShadowThread.setThreadName(this.clearCacheThread, "\u200bcom.ixvavan.kuaiya.me.SettingActivity");
        this.clearCacheThread.start();
    }

    /**
     * Verified users get a status text and a leading icon, and the trailing arrow icon stays in
     * both cases. Unverified users get empty text.
     */
    private void updateRealNameStatus() {
        if (UserUtils.isRealNameVerified()) {
            realNameStatusText.setText(StringUtils.getString(R.string.cc7));
            realNameStatusText.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.akw, 0, R.drawable.as, 0);
        } else {
            realNameStatusText.setText("");
            realNameStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.as, 0);
        }
    }

    /**
     * Stops at once with a toast when offline. The local flag and the switch image change only
     * after the server answers with errno 0, so a failed request leaves both as they were and
     * shows the server message instead.
     */
    private void toggleSayHi() {
        if (!HttpUtilsLite.isNetworkConnected(this)) {
            ToastUtils.showResToast(this, R.string.bce);
            return;
        }
        // Captured before the request so the response handler flips from the same value that was
        // sent, even if the flag changes in between.
        boolean isSayHiEnabled = UserUtils.isSayHiEnabled();
        Map<String, String> map = new HashMap<String, String>();
        // The server field is a rejection, so it carries the requested new state: "Y" when
        // say-hi is currently on, "N" when it is off.
        if (isSayHiEnabled) {
            map.put("rejectSayHi", "Y");
        } else {
            map.put("rejectSayHi", "N");
        }
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
            public void onAsyncResponse(BaseBean response) {

            };

            public void onResponse(BaseBean response) {
                if (isFinishing()) {
                    return;
                }
                if (response == null) {
                    return;
                }
                if (response.errno == 0) {
                    if (isSayHiEnabled) {
                        UserUtils.setSayHiEnabled(false);
                        sayHiSwitch.setImageResource(R.drawable.b5x);
                    } else {
                        UserUtils.setSayHiEnabled(true);
                        sayHiSwitch.setImageResource(R.drawable.b5y);
                    }
                    ToastUtils.showToast(SettingActivity.this, "\u8bbe\u7f6e\u6210\u529f");
                } else {
                    ToastUtils.showToast(SettingActivity.this, response.errmsg + "");
                }
            }

            public void onFailure(HttpError error, int errno, String errmsg,
                    BaseBean errBean) {
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showToast(SettingActivity.this, errmsg + "");
            };
        };
        // The map is packed into one JSON object and sent as the single "profiles" post parameter.
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ModelRequest<BaseBean> request = new ModelRequest<BaseBean>(
                1, HttpConstant.Login.UPDATE_PROFILES, listener);
        request.addPostParameter("profiles", jsonObject.toString());
        HttpClient.addRequest(request);
    }

    private void showLoading() {
        if (loadingView != null){
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no privilege bean the default hint string shows. With a bean, the action text replaces
     * the hint when message or decoration hiding is on. Otherwise the bean's own message shows,
     * with the default string if that message is empty.
     */
    private void updateNobilityHint() {
        HiddenPrivilegeBean bean = UserUtils.getHiddenPrivilege();
        if (bean != null) {
            if (isNobilityHidden(bean)) {
                nobilityHint.setVisibility(View.GONE);
                nobilityActionText.setVisibility(View.VISIBLE);
            } else {
                nobilityHint.setVisibility(View.VISIBLE);
                nobilityActionText.setVisibility(View.GONE);
                nobilityHint.setText(TextUtils.isEmpty(bean.getMessage()) ? StringUtils
                        .getString(R.string.b6c) : bean.getMessage());
            }
        } else {
            nobilityHint.setVisibility(View.VISIBLE);
            nobilityActionText.setVisibility(View.GONE);
            nobilityHint.setText(StringUtils
                    .getString(R.string.b6c));
        }
    }

    /**
     * Static so it can be called without a screen instance; it sends the locally stored reject
     * flag rather than a value passed in.
     */
    public static void syncRejectLinkPk() {
        Map<String, String> map = new HashMap<String, String>();
        if (UserUtils.isRejectLinkPk()) {
            map.put("reject_linkpk", "Y");
        } else {
            map.put("reject_linkpk", "N");
        }
        // The raw offset is in milliseconds and excludes daylight saving. For example 28800000 /
        // 1000 / 60 / 60 = 8 gives "+8" and -18000000 gives "-5". Integer division truncates, so a
        // 5.5-hour zone (19800000) gives "+5".
        int offset = TimeZone.getDefault().getRawOffset();
        map.put("timezone",
                String.format("%+d", offset / 1000 / 60 / 60));
        UserNetHelper.updateSettings(map);
    }

    /**
     * Unlike say-hi, the local flag and switch flip before the request, and the map is built from
     * the new stored value, so the server gets the state now shown.
     */
    private void toggleHiddenNearby() {
        if (!HttpUtilsLite.isNetworkConnected(this)) {
            ToastUtils.showResToast(this, R.string.bce);
            return;
        }
        if (UserUtils.isHiddenNearby()) {
            UserUtils.setHiddenNearby(false);
            hiddenNearbySwitch.setImageResource(R.drawable.b5x);
        } else {
            UserUtils.setHiddenNearby(true);
            hiddenNearbySwitch.setImageResource(R.drawable.b5y);
        }
        Map<String, String> map = new HashMap<String, String>();
        if (UserUtils.isHiddenNearby()) {
            map.put("option_hidden_nearby", "Y");
        } else {
            map.put("option_hidden_nearby", "N");
        }
        int offset = TimeZone.getDefault().getRawOffset();
        map.put("timezone",
                String.format("%+d", offset / 1000 / 60 / 60));
        UserNetHelper.updateSettings(map);
    }

    /**
     * Sends the Wi-Fi-only flag that onClick has already stored. If offline it only shows a toast,
     * so the local value stays changed and the server is not updated.
     */
    private void syncPlaySetting() {
        if (!HttpUtilsLite.isNetworkConnected(this)) {
            ToastUtils.showResToast(this, R.string.bce);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        
        if (UserUtils.isWifiOnlyPlay()) {
            map.put(UserUtils.KEY_WIFI_ONLY, "Y");
        } else {
            map.put(UserUtils.KEY_WIFI_ONLY, "N");
        }
        UserNetHelper.updateSettings(map);
    }
    
    /**
     * Fetches the bound-account list with the login token and shows the badge on the
     * account-switch entry when MessageMaxIdCacheManager reports a newer message for any listed
     * account. An empty or null list hides the badge, and a failure leaves it as it was.
     */
    private void loadBindAccountStatus() {
        ModelRequestListener listener = new ModelRequestListener<BindAccountData>() {
            
            @Override
            public void onResponse(BindAccountData response) {
                boolean hasNew = false;
                if(response.list != null && response.list.size()> 0) {
                    hasNew = MessageMaxIdCacheManager.getInstance().hasNewMessage(response.list);
                }
                newsBadge.setVisibility(hasNew ? View.VISIBLE : View.GONE);
            }
            
            @Override
            public void onFailure(HttpError error, int errno, String errname,
                    BindAccountData response) {

            }

            @Override
            public void onAsyncResponse(BindAccountData response) {
                
            }
        };
        ModelRequest<BindAccountData> request = new ModelRequest<BindAccountData>(0, 
                HttpConstant.Account.BIND_ACCOUNT_LIST, listener);
        request.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.addRequest(request);
    }
    
    /**
     * Binds views and click listeners and seeds switch images from stored preferences. It must run
     * before refreshSwitches, which dereferences the switches bound here.
     */
    private void initViews() {
        topBar = (TopBarView) findViewById(R.id.d0);
        topBar.titleView.setText(StringUtils.getString(R.string.b5t));

        onLayoutReady();

        aboutEntry = findViewById(R.id.at);
        aboutEntry.setOnClickListener(this);

        fieldControlEntry = findViewById(R.id.af0);
        fieldControlEntry.setOnClickListener(this);
        accountSwitchEntry = findViewById(R.id.c3);
        accountSwitchEntry.setOnClickListener(this);
        newsBadge = (TextViewWithFont) findViewById(R.id.by);
        musicItem = findViewById(R.id.b7m);
        musicItemDivider = findViewById(R.id.b7n);

        soundSwitch = (ImageView) findViewById(R.id.d4b);
        soundSwitch.setOnClickListener(this);

        clearCacheEntry = findViewById(R.id.zt);
        clearCacheEntry.setOnClickListener(this);

        accountSafeEntry = findViewById(R.id.c6);
        accountSafeEntry.setOnClickListener(this);

        realNameStatusText = (TextView) findViewById(R.id.c0);
        notificationTipEntry = findViewById(R.id.boz);
        notificationTipEntry.setOnClickListener(this);
        childModeEntry = findViewById(R.id.ys);
        childModeEntry.setOnClickListener(this);
        notificationEntry = findViewById(R.id.boy);
        notificationEntry.setOnClickListener(this);
        privacyEntry = findViewById(R.id.bi3);
        privacyEntry.setOnClickListener(this);
        blacklistEntry = findViewById(R.id.ju);
        blacklistEntry.setOnClickListener(this);

        followSwitch = (ImageView) findViewById(R.id.d56);
        followSwitch.setOnClickListener(this);

        sayHiSwitch = (ImageView) findViewById(R.id.d51);
        sayHiSwitch.setOnClickListener(this);

        refuseInviteSwitch = (ImageView) findViewById(R.id.d50);
        refuseInviteSwitch.setOnClickListener(this);

        rejectLinkPkSwitch = (ImageView) findViewById(R.id.d4z);
        rejectLinkPkSwitch.setOnClickListener(this);

        hiddenNearbySwitch = (ImageView) findViewById(R.id.d4p);
        hiddenNearbySwitch.setOnClickListener(this);

        guardRankEntry = (LinearLayout) findViewById(R.id.b_k);
        guardRankEntry.setOnClickListener(this);
        guardRankDivider = findViewById(R.id.b_l);

        nobilityEntry = (LinearLayout) findViewById(R.id.ba5);
        nobilityEntry.setOnClickListener(this);
        // Hidden from the start; nothing on this screen makes it visible again.
        nobilityEntry.setVisibility(View.GONE);

        findViewById(R.id.ba6);

        // 切换清晰和高清的 titleContent
        if (PreferenceManager.isResolutionSwitchEnabled() && PreferenceManager.isHdSupported()) {
            resolutionDivider = findViewById(R.id.bcl);

            resolutionLayout = (LinearLayout) findViewById(R.id.b7i);
            resolutionSwitch = (ImageView) findViewById(R.id.d49);
            resolutionTitle = (TextView) findViewById(R.id.dc1);
            resolutionSubtitle = (TextView) findViewById(R.id.dc2);

            resolutionLayout.setOnClickListener(this);
            resolutionSwitch.setOnClickListener(this);

            resolutionDivider.setVisibility(View.VISIBLE);
            resolutionLayout.setVisibility(View.VISIBLE);
            resolutionSubtitle.setVisibility(View.VISIBLE);

            // A stored value of 720 means the HD option is on; any other value, including the
            // default 0, shows the standard option.
            if (PreferenceManagerLite.getInt("resolution_select", 0) == 720) {
                resolutionSwitch.setImageResource(R.drawable.b5y);
                resolutionTitle.setText(R.string.app);
                resolutionSubtitle.setText(R.string.apq);
            } else {
                resolutionSwitch.setImageResource(R.drawable.b5x);
                resolutionTitle.setText(R.string.apr);
                resolutionSubtitle.setText(R.string.aps);
            }
        }

        wifiOnlyLayout = (LinearLayout) findViewById(R.id.b9w);
        wifiOnlyLayout.setOnClickListener(this);

        wifiOnlySwitch = (ImageView) findViewById(R.id.d4v);
        wifiOnlySwitch.setOnClickListener(this);

        nobilityHint = (TextViewWithFont) findViewById(R.id.d1m);
        nobilityActionText = (TextViewWithFont) findViewById(R.id.d1l);
        loadingView = (BlackBGViewLoading) findViewById(R.id.ab9);
        loadingView.setLoadingText(StringUtils.getString(R.string.db));

        // On API 20 and below music is forced off whatever the stored preference says.
        if (Build.VERSION.SDK_INT > 20) {
            MusicManager.musicEnabled = PreferenceManager.isMusicEnabled();
        } else {
            MusicManager.musicEnabled = false;
        }

        if (MusicManager.musicEnabled) {
            musicItem.setVisibility(View.GONE);
            musicItemDivider.setVisibility(View.GONE);
        } else {
            musicItem.setVisibility(View.GONE);
            musicItemDivider.setVisibility(View.GONE);
        }

        // Switch images use b5y for on and b5x for off throughout this screen.
        if (PreferenceManager.isSoundEnabled()) {
            soundSwitch.setImageResource(R.drawable.b5y);
        } else {
            soundSwitch.setImageResource(R.drawable.b5x);
        }
        if (UserUtils.isSayHiEnabled()) {
            sayHiSwitch.setImageResource(R.drawable.b5y);
        } else {
            sayHiSwitch.setImageResource(R.drawable.b5x);
        }

        updateNobilityHint();
        giftCaptureSaveSwitch = (ImageView) findViewById(R.id.d4k);
        giftCaptureSaveSwitch.setOnClickListener(this);
        liveTimerSwitch = (ImageView) findViewById(R.id.d4q);
        liveTimerSwitch.setOnClickListener(this);
    }

    /**
     * Sends both follow options and the timezone together, each taken from the locally stored
     * value, so the server receives the full current state and not just the option that changed.
     */
    private void syncFollowSettings() {
        Map<String, String> map = new HashMap<String, String>();

        if (UserUtils.isOptionFollow()) {
            map.put("option_follow", "Y");
        } else {
            map.put("option_follow", "N");
        }

        if (UserUtils.isFollowedSixin()) {
            map.put("option_followed_sixin", "Y");
        } else {
            map.put("option_followed_sixin", "N");
        }
        int offset = TimeZone.getDefault().getRawOffset();
        map.put("timezone",
                String.format("%+d", offset / 1000 / 60 / 60));
        UserNetHelper.updateSettings(map);
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Request code 641 comes from the nobility page opened in onClick and only reloads anchor info
     * so the hint can update. Any other result is passed on as this screen's own result and the
     * screen closes. Codes other than OK and CANCELED keep the RESULT_OK set in onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        onLayoutReady();
        if (requestCode == 641) {
            loadAnchorInfo();
        } else {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
            } else if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Flips the stored followed-message flag, redraws the switch, then sends the follow
        // settings map.
        case R.id.d56:
            if (UserUtils.isFollowedSixin()) {
                UserUtils.setFollowedSixin(false);
                followSwitch.setImageResource(R.drawable.b5x);
            } else {
                UserUtils.setFollowedSixin(true);
                followSwitch.setImageResource(R.drawable.b5y);
            }
            syncFollowSettings();
            break;
        case R.id.b_k:
            Intent intent = new Intent(SettingActivity.this, GuardRankActivity.class);
            startActivity(intent);
            break;
        case R.id.ba5:
            // With hiding active the hide-settings screen opens. Otherwise the bean URL, if
            // present, opens with code 641 so onActivityResult reloads anchor info on return. A
            // null bean or empty URL does nothing.
            HiddenPrivilegeBean bean = UserUtils.getHiddenPrivilege();
            if (bean != null) {
                if (isNobilityHidden(bean)) {
                    Intent nobilityIntent = new Intent(SettingActivity.this,
                            NobilityHideSettingActivity.class);
                    startActivity(nobilityIntent);
                } else if (!TextUtils.isEmpty(bean.getUrl())){
                    JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(bean.getUrl()
                            .replace("https://h.videosite.example/static/html/noble/index.html", "https://h5.liveapp.example/web/csr/long/noble/index.html"));
                    inner.setShowTopBar(false);
                    inner.startForResult(SettingActivity.this, 641);
                }
            }
            break;
        case R.id.at:
            intent = new Intent(SettingActivity.this, AboutUsActivity.class);
            startActivity(intent);
            break;
        case R.id.d4z:
            if (!NetworkUtils.isNetworkConnected(this)) {
                ToastUtils.showResToast(this, R.string.bce);
                return;
            }
            // Holds the negation of the stored reject flag, so it is the new reject value that is
            // stored, drawn and then sent by syncRejectLinkPk.
            boolean linkPkEnabled = !UserUtils.isRejectLinkPk();
            UserUtils.setRejectLinkPk(linkPkEnabled);
            rejectLinkPkSwitch.setSelected(linkPkEnabled);
            syncRejectLinkPk();
            ToastUtils.showResToast(this, R.string.b5r);
            break;
        case R.id.af0:
            intent = new Intent(SettingActivity.this, FieldControlActivity.class);
            startActivity(intent);
            break;
        case R.id.c3:
            if (newsBadge.getVisibility() == View.VISIBLE) {
                EventAgentWrapper.onEvent(this, "my_news_click");
            }
            EventAgentWrapper.onEvent(this, "my_account_click");
            ZhanghaoqiehuanActivity.start(SettingActivity.this);
            break;
        case R.id.c6:
            intent = new Intent(SettingActivity.this, AccoutSafeActivity.class);
            startActivity(intent);
            break;
        case R.id.zt:
            // Ignores taps while a previous clear is still running.
            if (this.clearCacheThread != null && this.clearCacheThread.isAlive()) {
                break;
            }
            clearCache();
            break;
        case R.id.bi3:
            intent = new Intent(SettingActivity.this, DistancePrivacyActivity.class);
            startActivity(intent);
            break;
        case R.id.ju:
            intent = new Intent(SettingActivity.this, ActivityBlackList.class);
            startActivity(intent);
            break;
        case R.id.ys:
            intent = new Intent(SettingActivity.this, ChildModeOpenActivity.class);
            startActivity(intent);
            break;
        case R.id.d4b:
            if (PreferenceManager.isSoundEnabled()) {
                PreferenceManager.setSoundEnabled(false);
                soundSwitch.setImageResource(R.drawable.b5x);
            } else {
                PreferenceManager.setSoundEnabled(true);
                soundSwitch.setImageResource(R.drawable.b5y);
            }
            break;
        case R.id.d4p:
            toggleHiddenNearby();
            break;
        case R.id.b9w:
        // The switch's selected state is flipped first and then stored, so the view and the stored
        // flag always end up equal before the sync.
        case R.id.d4v:
            if (!HttpUtilsLite.isNetworkConnected(this)) {
                ToastUtils.showResToast(getApplicationContext(),
                        R.string.bce);
                return;
            }
            wifiOnlySwitch.setSelected(!wifiOnlySwitch.isSelected());
            UserUtils.setWifiOnlyPlay(wifiOnlySwitch.isSelected());
            syncPlaySetting();
            break;
        case R.id.b7i:
        case R.id.d49:
            // 切换清晰和高清视频播放
            if (PreferenceManagerLite.getInt("resolution_select", 0) == 720) {
                PreferenceManagerLite.putInt("resolution_select", 0);
                resolutionSwitch.setImageResource(R.drawable.b5x);
                resolutionTitle.setText(R.string.apr);
                resolutionSubtitle.setText(R.string.aps);
            } else {
                PreferenceManagerLite.putInt("resolution_select", 720);
                resolutionSwitch.setImageResource(R.drawable.b5y);
                resolutionTitle.setText(R.string.app);
                resolutionSubtitle.setText(R.string.apq);
            }
            break;
        case R.id.d50:
            if (!HttpUtilsLite.isNetworkConnected(this)) {
                ToastUtils.showResToast(getApplicationContext(),
                        R.string.bce);
                return;
            }
            // Updated locally and on screen before the request. If the set fails, the listener
            // restores the old value.
            boolean refuseInvite = !UserUtils.isRefuseInvite();
            UserUtils.setRefuseInvite(refuseInvite);
            refuseInviteSwitch.setSelected(refuseInvite);
            if (refuseInvite) {
                ToastUtils.showResToast(getApplicationContext(), R.string.b3n);
            }
            LinkNetUtils.setRefuseInviteStatus(refuseInvite, refuseInviteListener);
            break;
        case R.id.d51:
            toggleSayHi();
            break;
        case R.id.d4q:
            // Live-timer counting defaults to off (0); gift capture saving below defaults to on
            // (1).
            if (PreferenceManagerLite.getInt("setting_live_timer_count_switch", 0) == 0) {
                PreferenceManagerLite.putInt("setting_live_timer_count_switch", 1);
                liveTimerSwitch.setImageResource(R.drawable.b5y);                
            } else {
                PreferenceManagerLite.putInt("setting_live_timer_count_switch", 0);
                liveTimerSwitch.setImageResource(R.drawable.b5x);
            }
            break;
        case R.id.d4k:
            if (PreferenceManagerLite.getInt("setting_gift_capture_save_album_switch", 1) == 0) {
                PreferenceManagerLite.putInt("setting_gift_capture_save_album_switch", 1);
                giftCaptureSaveSwitch.setSelected(true);
            } else {
                PreferenceManagerLite.putInt("setting_gift_capture_save_album_switch", 0);
                giftCaptureSaveSwitch.setSelected(false);
            }
            break;
        case R.id.boz:
            intent = new Intent(SettingActivity.this, XinxiaoxitishiActivity.class);
            startActivity(intent);
            break;
        case R.id.boy:
            intent = new Intent(SettingActivity.this, TongzhiActivity.class);
            startActivity(intent);
            EventAgentWrapper.onEvent(SettingActivity.this, "notification_enter");
            break;
        default:
            break;
        }
    }

    /**
     * The dialog can log out, switch accounts or cancel; switching opens the account screen before
     * the dialog is dismissed.
     */
    public void onClickLogoutListener(View v) {
        final LogoutDialog dialog = new LogoutDialog(SettingActivity.this);
        dialog.setOnLogoutDialogListener(new LogoutDialog.OnLogoutDialogListener() {
            @Override
            public void onLogout() {
                dialog.dismiss();
                logout();
            }

            @Override
            public void onCancel() {
                dialog.cancel();
            }

            @Override
            public void onSwitchAccount() {
                ZhanghaoqiehuanActivity.start(SettingActivity.this);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void onClickTopLeftListener(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Guarded because greenrobot EventBus throws when the same subscriber registers twice.
        if (!EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().register(this);
        }
        setContentView(R.layout.eg);

        initViews();
        refreshSwitches();

        // RESULT_OK is the default result unless onActivityResult replaces it.
        this.setResult(RESULT_OK);
        loadAnchorInfo();
        loadBindAccountStatus();
        // Runs last, after the views exist and the initial requests have been sent.
        SettingActivityLiteHook.init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the register in onCreate, so events cannot reach a destroyed
        // screen.
        if (requestTask != null) {
            requestTask.cancel();
        }

        if (EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        // Type 45 closes the screen, 44 logs out, and 15 reloads the switches, anchor info and
        // bound-account badge; other types are ignored.
        switch (userBean.type) {
        case 45:
            finish();
            break;
        case 44:
            logout();
            break;
        case 15:
            refreshSwitches();
            loadAnchorInfo();
            loadBindAccountStatus();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so a verification change made on another screen shows when the user
        // comes back.
        updateRealNameStatus();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reads stored values into every switch and shows the guard-rank entry for modes 1 and 2,
     * hiding it for mode 0. Any other mode leaves its visibility unchanged. The refuse-invite and
     * link-PK queries at the end answer later through their listeners and may overwrite the values
     * drawn here.
     */
    public void refreshSwitches() {
        if (UserUtils.getGuardRankMode() == 0) {
            guardRankEntry.setVisibility(View.GONE);
            guardRankDivider.setVisibility(View.GONE);
        } else if (UserUtils.getGuardRankMode() == 1) {
            guardRankEntry.setVisibility(View.VISIBLE);
            guardRankDivider.setVisibility(View.VISIBLE);
        } else if (UserUtils.getGuardRankMode() == 2) {
            guardRankEntry.setVisibility(View.VISIBLE);
            guardRankDivider.setVisibility(View.VISIBLE);
        }
        if (UserUtils.isFollowedSixin()) {
            followSwitch.setImageResource(R.drawable.b5y);
        } else {
            followSwitch.setImageResource(R.drawable.b5x);
        }
        refuseInviteSwitch.setSelected(UserUtils.isRefuseInvite());
        rejectLinkPkSwitch.setSelected(UserUtils.isRejectLinkPk());
        if (UserUtilsLite.isHiddenNearbyEnabled()) {
            hiddenNearbySwitch.setImageResource(R.drawable.b5y);
        } else {
            hiddenNearbySwitch.setImageResource(R.drawable.b5x);
        }
        if (PreferenceManagerLite.getInt("setting_gift_capture_save_album_switch", 1) == 0) {
            giftCaptureSaveSwitch.setSelected(false);
        } else {
            giftCaptureSaveSwitch.setSelected(true);
        }
        if (PreferenceManagerLite.getInt("setting_live_timer_count_switch", 0) == 0) {
            liveTimerSwitch.setImageResource(R.drawable.b5x);                
        } else {
            liveTimerSwitch.setImageResource(R.drawable.b5y);
        }
        if (!PreferenceManager.isExtraSettingVisible()) {
            findViewById(R.id.bco).setVisibility(View.GONE);
            findViewById(R.id.b9j).setVisibility(View.GONE);
        }else{
            findViewById(R.id.bco).setVisibility(View.VISIBLE);
            findViewById(R.id.b9j).setVisibility(View.VISIBLE);
        }
        UserUtils.syncLocalSettings();
        PrivilegeManager.getInstance().refresh();
        UserUtils.isHiddenNearby();

        LinkNetUtils.queryRefuseInviteStatus(refuseInviteListener);
        LinkPkUtils.instance.loadRejectConfig(rejectLinkPkListener);
        wifiOnlySwitch.setSelected(UserUtils.isWifiOnlyPlay());
    }

    /**
     * Asks for anchor info with need=knight. A response is ignored once the screen is finishing or
     * the user is logged out; otherwise it is saved to both user stores before the nobility hint
     * is rebuilt from it.
     */
    public void loadAnchorInfo() {
        ModelRequestListener listener = new ModelRequestListener<AuchorMeBean>() {

            public void onAsyncResponse(AuchorMeBean response) {
            }

            public void onResponse(AuchorMeBean response) {
                if (isFinishing()) {
                    return;
                }
                if (!UserUtilsLite.isLogin()) {
                    return;
                }
                if (response != null) {
                    UserHttpManager.saveAnchorInfo(response);
                    UserUtils.saveAnchorInfo(response);
                    updateNobilityHint();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg,
                    AuchorMeBean errBean) {
            }
        };
        ModelRequest<AuchorMeBean> request = new ModelRequest<AuchorMeBean>(
                1, HttpConstant.Login.ANCHOR_ME, listener);
        request.addPostParameter("need", "knight");
        HttpClient.addRequest(request);
    }

    /**
     * Callbacks for the refuse-invite query and set calls: a changed value to draw, or a failed
     * set carrying the value to restore.
     */
    public interface OnRefuseInviteStatusListener {
        void onRefuseInviteStatusChanged(boolean refuse);

        void onRefuseInviteSetFailed(boolean oldValue);
    }

    /**
     * Static and holding only a weak reference, so a pending network callback does not keep the
     * screen alive. Each callback returns early once the screen is gone or destroyed.
     */
    private static class RefuseInviteStatusListener
            implements OnRefuseInviteStatusListener {

        WeakReference<SettingActivity> activityRef;

        RefuseInviteStatusListener(SettingActivity activity) {
            activityRef = new WeakReference<SettingActivity>(activity);
        }

        @Override
        public void onRefuseInviteStatusChanged(boolean refuse) {
            if (activityRef == null) {
                return;
            }
            SettingActivity settingActivity = activityRef.get();
            if (settingActivity == null) {
                return;
            }
            if (settingActivity.activityDestroyed) {
                return;
            }
            if (settingActivity.refuseInviteSwitch != null) {
                settingActivity.refuseInviteSwitch.setSelected(refuse);
            }
        }

        @Override
        public void onRefuseInviteSetFailed(boolean oldValue) {
            if (activityRef == null) {
                return;
            }
            SettingActivity settingActivity = activityRef.get();
            if (settingActivity == null) {
                return;
            }
            if (settingActivity.activityDestroyed) {
                return;
            }
            if (settingActivity.refuseInviteSwitch != null) {
                // Restores the value from before the failed set so the switch matches the stored
                // state again.
                settingActivity.refuseInviteSwitch.setSelected(oldValue);
                ToastUtils.showToast(settingActivity.getApplicationContext(),
                        "设置失败");
            }
        }
    }

    /**
     * Draws the server's reject flag on the link-PK switch. Only "Y" selects it, and a missing or
     * empty value goes to onFailure, which does nothing, so the switch keeps its local value.
     */
    private class RejectLinkPkStatusListener
            implements ModelRequestListener<PkRejectConfigBean> {

        WeakReference<SettingActivity> activityRef;

        RejectLinkPkStatusListener(SettingActivity activity) {
            activityRef = new WeakReference<SettingActivity>(activity);
        }

        @Override
        public void onAsyncResponse(PkRejectConfigBean response) {
        }

        @Override
        public void onResponse(PkRejectConfigBean response) {
            if (activityRef == null) {
                return;
            }
            if (response == null || TextUtils.isEmpty(response.getReject_linkpk())) {
                onFailure(null, -1, "", null);
            } else {
                boolean reject = TextUtils.equals(response.getReject_linkpk(), "Y");
                SettingActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                if (activity.activityDestroyed) {
                    return;
                }
                if (activity.rejectLinkPkSwitch != null) {
                    activity.rejectLinkPkSwitch.setSelected(reject);
                }
            }
        }

        @Override
        public void onFailure(HttpError error, int errno, String errmsg, PkRejectConfigBean errBean) {
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BindAccountInfo bindInfo) {
        if (isFinishing()) {
            return;
        }
        if (bindInfo != null) {
            // Only bind-event types 1 and 2 reload the bound-account badge.
            if (bindInfo.type == 1 || bindInfo.type == 2) {
                loadBindAccountStatus();
            }
        }
    }

    /**
     * Hiding counts as active when either message hiding or decoration hiding is set in the bean's
     * hidden profiles.
     */
    private boolean isNobilityHidden(HiddenPrivilegeBean bean) {
        boolean hideMsg = NobilityConfigHelper.isMessageHidden(bean.hidden_profiles);
        boolean hideUnreadDecorate = NobilityConfigHelper.isDecorationHidden(bean.hidden_profiles);
        return hideMsg || hideUnreadDecorate;
    }

}
