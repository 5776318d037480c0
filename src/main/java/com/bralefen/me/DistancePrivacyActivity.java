/*
 * Runs a privacy settings screen with two kinds of controls: labels showing whether five runtime
 * permissions are granted, and eight switch icons for profile visibility options. onCreate builds
 * the views and draws each switch from the flags stored through UserUtils. onResume re-reads the
 * permissions, so the labels catch up after the user returns from the system settings page. A tap
 * on a switch sends one profile update carrying that option's new Y/N value plus the device's hour
 * offset. Only a successful response (errno 0) flips the stored flag and redraws that icon.
 */
package com.bralefen.me;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.lashou.nobilityconfiguration.HiddenPrivilegeBean;
import com.bralefen.lashou.nobilityconfiguration.NobilityConfigHelper;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.privacy.PrivacyConfig;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the one click listener for every switch icon, permission label and the
 * privacy link; onClick tells them apart by view id.
 */
public class DistancePrivacyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag for LivingLog; here it is used only by the recommend visibility log in initViews.
     */
    private final String logTag = DistancePrivacyActivity.class.getSimpleName();
    /**
     * One instance serves the five hasPermission checks in refreshPermissionStatus; opening
     * settings goes through the static openAppSettings instead.
     */
    private PermissionManager permissionManager = new PermissionManager();

    /**
     * Switch icons: each shows one of two drawables, chosen by refreshSwitchIcons and later
     * overwritten by the matching toggle's success callback.
     */
    private ImageView hiddenFeedIcon;
    private ImageView hiddenUserIcon;
    private ImageView liveIcon;
    private ImageView recommendIcon;
    private ImageView hiddenSendAmountIcon;
    private ImageView receiverAmountIcon;
    private ImageView receiverAmountXsbIcon;
    private ImageView totalRankIcon;

    private TopBarView topBar;
    /**
     * Permission labels; their text is set only in refreshPermissionStatus, so until onResume runs
     * they show whatever the layout holds.
     */
    private TextView phoneStatusText;
    private TextView locationStatusText;
    private TextView cameraStatusText;
    private TextView storageStatusText;
    private TextView audioStatusText;
    private TextView privacyLinkText;

    /**
     * Snapshots taken by refreshPermissionStatus at each resume. onClick reads the phone and
     * storage ones to choose between the confirm dialog and a direct jump to settings. They are
     * not re-read while the screen stays in front.
     */
    private boolean phonePermissionGranted;
    private boolean locationPermissionGranted;
    private boolean cameraPermissionGranted;
    private boolean storagePermissionGranted;
    private boolean audioPermissionGranted;
    /**
     * Hidden in initViews when the user's hidden-privilege config lacks the hidden_profiles
     * privilege.
     */
    private LinearLayout profileContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b5);
        // All view lookups happen here, before onResume runs, and refreshPermissionStatus relies
        // on the labels already being bound.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after the app settings page opened from
        // here closes, so a permission the user just changed shows up at once.
        refreshPermissionStatus();
    }

    private void initViews() {
        topBar = (TopBarView) findViewById(R.id.cy);
        topBar.titleView.setText("隐私设置");

        liveIcon = (ImageView) findViewById(R.id.d4r);
        liveIcon.setOnClickListener(this);
        hiddenFeedIcon = (ImageView) findViewById(R.id.d4t);
        hiddenFeedIcon.setOnClickListener(this);
        hiddenUserIcon = (ImageView) findViewById(R.id.d4s);
        hiddenUserIcon.setOnClickListener(this);
        recommendIcon = (ImageView) findViewById(R.id.d4y);
        recommendIcon.setOnClickListener(this);
        hiddenSendAmountIcon = (ImageView) findViewById(R.id.d4l);
        hiddenSendAmountIcon.setOnClickListener(this);
        receiverAmountIcon = (ImageView) findViewById(R.id.d4i);
        receiverAmountIcon.setOnClickListener(this);
        receiverAmountXsbIcon = (ImageView) findViewById(R.id.d4j);
        receiverAmountXsbIcon.setOnClickListener(this);
        totalRankIcon = (ImageView) findViewById(R.id.d4f);
        totalRankIcon.setOnClickListener(this);
        // Draws all eight icons from the stored flags before any request is made, so the switches
        // match local state on first display.
        refreshSwitchIcons();

        // The labels are clickable themselves; onClick picks their action by id and by the cached
        // granted state.
        phoneStatusText = (TextView) findViewById(R.id.c1q);
        phoneStatusText.setOnClickListener(this);
        locationStatusText = (TextView) findViewById(R.id.c1n);
        locationStatusText.setOnClickListener(this);
        cameraStatusText = (TextView) findViewById(R.id.c1o);
        cameraStatusText.setOnClickListener(this);
        storageStatusText = (TextView) findViewById(R.id.c1r);
        storageStatusText.setOnClickListener(this);
        audioStatusText = (TextView) findViewById(R.id.c1p);
        audioStatusText.setOnClickListener(this);

        privacyLinkText = (TextView) findViewById(R.id.c1s);
        privacyLinkText.setOnClickListener(this);

        profileContainer = (LinearLayout) findViewById(R.id.aoa);

        // PrivacyConfig decides whether the view cc1 stays; the log line records the same value
        // that the check below reads again.
        LivingLog.d(logTag, "showRecommend:" + PrivacyConfig.INSTANCE.showRecommend());
        if (!PrivacyConfig.INSTANCE.showRecommend()) {
            findViewById(R.id.cc1).setVisibility(View.GONE);
        }

        // A null privilege config leaves profileContainer visible; it is hidden only when a config
        // exists and NobilityConfigHelper reports no hidden_profiles privilege.
        HiddenPrivilegeBean config = UserUtils.getHiddenPrivilege();
        if (null != config
                && !NobilityConfigHelper.hasPrivilege(config.hidden_profiles)) {
            profileContainer.setVisibility(View.GONE);
        }

        // Both views default to hidden: a missing preference reads as false. Only a stored true
        // makes ak2 (tied to charm_hide_receiver) or biu (tied to charm_hide_total_rank) visible.
        boolean show_receiver = PreferenceManagerLite.getBoolean("charm_hide_receiver", false);
        findViewById(R.id.ak2).setVisibility(show_receiver?View.VISIBLE:View.GONE);

        boolean show_total_rank = PreferenceManagerLite.getBoolean("charm_hide_total_rank", false);
        findViewById(R.id.biu).setVisibility(show_total_rank?View.VISIBLE:View.GONE);
    }

    private void refreshPermissionStatus() {
        // Each check runs again on every resume rather than being kept across visits, since
        // permissions can be granted or revoked in system settings at any time.
        phonePermissionGranted = permissionManager.hasPermission(this, Manifest.permission.READ_PHONE_STATE);
        locationPermissionGranted = permissionManager.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        cameraPermissionGranted = permissionManager.hasPermission(this, Manifest.permission.CAMERA);
        storagePermissionGranted = permissionManager.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        audioPermissionGranted = permissionManager.hasPermission(this, Manifest.permission.RECORD_AUDIO);

        // Each of the five labels shows one text when granted and the other otherwise; the
        // booleans above hold the same results for onClick.
        phoneStatusText.setText(phonePermissionGranted ? "已开启" : "去设置");
        locationStatusText.setText(locationPermissionGranted ? "已开启" : "去设置");
        cameraStatusText.setText(cameraPermissionGranted ? "已开启" : "去设置");
        storageStatusText.setText(storagePermissionGranted ? "已开启" : "去设置");
        audioStatusText.setText(audioPermissionGranted ? "已开启" : "去设置");
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; every branch then reaches refreshSwitchIcons below, including
        // permission and link taps.
        switch (v.getId()) {
            // Phone and storage are the two rows that ask for confirmation when already granted;
            // when not granted, they go straight to settings.
            case R.id.c1q:
                if (phonePermissionGranted) {
                    showClosePermissionDialog();
                } else {
                    openPermissionSettings();
                }
                break;
            // Location, camera and audio go straight to settings whatever their granted state.
            case R.id.c1n:
                openPermissionSettings();
                break;
            case R.id.c1o:
                openPermissionSettings();
                break;
            case R.id.c1r:
                if (storagePermissionGranted) {
                    showClosePermissionDialog();
                } else {
                    openPermissionSettings();
                }
                break;
            case R.id.c1p:
                openPermissionSettings();
                break;
            case R.id.c1s:
                // Opens the privacy policy page in the in-app web view, with its top bar turned
                // off.
                JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(H5UrlConstants.PRIVACY_URL);
                inner.setShowTopBar(false);
                inner.start();
                break;
            // Each switch tap starts an async update; the icon changes only later, in that
            // request's success callback.
            case R.id.d4r:
                toggleHiddenLive();
                break;
            case R.id.d4t:
                toggleHiddenFeed();
                break;
            case R.id.d4s:
                toggleHiddenUser();
                break;
            case R.id.d4y:
                toggleRecommend();
                break;
            case R.id.d4l:
                toggleHiddenSendAmount();
                break;
            case R.id.d4i:
                toggleHiddenReceiverAmount();
                break;
            case R.id.d4j:
                toggleHiddenReceiverAmountXsb();
                break;
            case R.id.d4f:
                toggleHiddenTotalRank();
                // This click sends a single request for total rank. Its response updates only
                // that flag and icon.
                break;
            default:
                break;
        }
        // Redraws every icon from the stored flags right after the tap. Because a toggle changes
        // its flag only on success, this redraw still shows the pre-tap state; the callback then
        // replaces the tapped icon.
        refreshSwitchIcons();
    }

    private void showClosePermissionDialog() {
        // Built fresh on each tap; the confirm listener captures this local so it can dismiss it.
        CustomDialogNew dialog = new CustomDialogNew(this);
        dialog.setContent("关闭该权限可能会导致快呀无法正常使用，确认关闭吗？");
        dialog.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings open first, then the dialog closes.
                openPermissionSettings();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void openPermissionSettings() {
        // Every permission row ends here; the label is refreshed by onResume when the user comes
        // back.
        PermissionManager.openAppSettings(this);
    }

    private void toggleHiddenFeed() {
        // With no network the tap only shows a toast; nothing is sent and no flag changes.
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showShort(this, R.string.bce);
            return;
        }

        // Reads the current stored flag, and the request asks for its opposite: true sends
        // option_hidden_feed=N. The callback captures this value, so on success it stores !enable
        // even if the flag changed while the request was in flight.
        final boolean enable = UserUtils.isHiddenFeed();
        Map<String, String> extras = new HashMap<String, String>();

        if (enable) {
            extras.put("option_hidden_feed", "N");
        } else {
            extras.put("option_hidden_feed", "Y");
        }
        // Every update carries the device's whole-hour UTC offset alongside the option.
        extras.put("timezone", getTimezoneOffset());
        // onAsyncResponse is left empty; all UI work happens in onResponse and onFailure.
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, BaseBean baseBean) {
                // A finishing activity skips both the toast and the auth check, so an error that
                // arrives after leaving the screen is dropped.
                if (isFinishing()) {
                    return;
                }

                // Concatenating with "" turns a null message into the text "null" rather than
                // throwing.
                ToastUtils.showToast(DistancePrivacyActivity.this, "" + msg);
                // Besides the toast, one specific error code can log the user out; see
                // handleAuthFailure.
                handleAuthFailure(errorCode);
            }

            @Override
            public void onResponse(BaseBean bean) {
                if (isFinishing()) {
                    return;
                }
                // A null body is ignored: no toast, no flag change, and the icon stays as onClick
                // last drew it.
                if (bean == null) {
                    return;
                }

                // Only errno 0 counts as success. The flag is written and the icon set to match,
                // using the same mapping as refreshSwitchIcons (b5y when hidden).
                if (bean.errno == 0) {
                    if (enable) {
                        hiddenFeedIcon.setImageResource(R.drawable.b5x);
                        UserUtils.setHiddenFeed(false);
                    } else {
                        hiddenFeedIcon.setImageResource(R.drawable.b5y);
                        UserUtils.setHiddenFeed(true);
                    }
                } else {
                    // A nonzero errno leaves the flag untouched and shows the server's errmsg.
                    ToastUtils.showToast(DistancePrivacyActivity.this, "" + bean.errmsg);
                }
            }
        };

        // Folds the two entries into one JSON object sent as the single profiles parameter, e.g.
        // {"option_hidden_feed":"Y","timezone":"-3"}. HashMap iteration means the key order in the
        // string is not fixed.
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Each call queues its own request; rapid taps queue several, each built from the flag
        // value read at its own tap.
        HttpRequest request = new ModelRequest<BaseBean>(1, HttpConstant.Login.UPDATE_PROFILES, listener);
        request.addPostParameter("profiles", jsonObject.toString());
        HttpClient.addRequest(request);
    }

    /**
     * Same flow as toggleHiddenFeed for option_hidden_user: network check, inverted Y/N, timezone,
     * and a flag change only on errno 0.
     */
    private void toggleHiddenUser() {
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showShort(this, R.string.bce);
            return;
        }

        final boolean enable = UserUtils.isHiddenUser();
        Map<String, String> extras = new HashMap<String, String>();

        if (enable) {
            extras.put("option_hidden_user", "N");
        } else {
            extras.put("option_hidden_user", "Y");
        }
        extras.put("timezone", getTimezoneOffset());
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, BaseBean baseBean) {
                if (isFinishing()) {
                    return;
                }

                ToastUtils.showToast(DistancePrivacyActivity.this, "" + msg);
                handleAuthFailure(errorCode);
            }

            @Override
            public void onResponse(BaseBean bean) {
                if (isFinishing()) {
                    return;
                }
                if (bean == null) {
                    return;
                }

                if (bean.errno == 0) {
                    if (enable) {
                        UserUtils.setHiddenUser(false);
                        hiddenUserIcon.setImageResource(R.drawable.b5x);
                    } else {
                        UserUtils.setHiddenUser(true);
                        hiddenUserIcon.setImageResource(R.drawable.b5y);
                    }
                } else {
                    ToastUtils.showToast(DistancePrivacyActivity.this, "" + bean.errmsg);
                }
            }
        };

        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HttpRequest request = new ModelRequest<BaseBean>(1, HttpConstant.Login.UPDATE_PROFILES, listener);
        request.addPostParameter("profiles", jsonObject.toString());
        HttpClient.addRequest(request);
    }

    /**
     * Same flow for option_hidden_live; on success it writes the flag and liveIcon.
     */
    private void toggleHiddenLive() {
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showShort(this, R.string.bce);
            return;
        }

        final boolean enable = UserUtils.isHiddenLive();
        Map<String, String> extras = new HashMap<String, String>();

        if (enable) {
            extras.put("option_hidden_live", "N");
        } else {
            extras.put("option_hidden_live", "Y");
        }
        extras.put("timezone", getTimezoneOffset());
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, BaseBean baseBean) {
                if (isFinishing()) {
                    return;
                }

                ToastUtils.showToast(DistancePrivacyActivity.this, "" + msg);
                handleAuthFailure(errorCode);
            }

            @Override
            public void onResponse(BaseBean bean) {
                if (isFinishing()) {
                    return;
                }
                if (bean == null) {
                    return;
                }

                if (bean.errno == 0) {
                    if (enable) {
                        UserUtils.setHiddenLive(false);
                        liveIcon.setImageResource(R.drawable.b5x);
                    } else {
                        UserUtils.setHiddenLive(true);
                        liveIcon.setImageResource(R.drawable.b5y);
                    }
                } else {
                    ToastUtils.showToast(DistancePrivacyActivity.this, "" + bean.errmsg);
                }
            }
        };

        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HttpRequest request = new ModelRequest<BaseBean>(1, HttpConstant.Login.UPDATE_PROFILES, listener);
        request.addPostParameter("profiles", jsonObject.toString());
        HttpClient.addRequest(request);
    }

    // UTC offset in whole hours with sign, e.g. "+8"
    private String getTimezoneOffset() {
        // Uses the default zone's raw offset, which leaves out daylight saving, so a zone on
        // summer time still reports its standard offset.
        TimeZone tz = TimeZone.getDefault();

        // Milliseconds to hours by integer division, truncating toward zero: 19800000 (+5:30)
        // gives "+5", -12600000 (-3:30) gives "-3", and 0 gives "+0" because %+d always prints a
        // sign.
        return String.format("%+d", tz.getRawOffset() / 1000 / 60 / 60);
    }

    /**
     * Recommendation option, with its icon mapping reversed: b5x marks enabled and b5y disabled,
     * matching refreshSwitchIcons.
     */
    private void toggleRecommend(){
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showShort(this, R.string.bce);
            return;
        }

        // Here true means enabled, so a true flag sends option_recommend=N to turn it off.
        final boolean enable = UserUtils.isRecommendEnabled();
        Map<String, String> extras = new HashMap<String, String>();

        if (enable) {
            extras.put("option_recommend", "N");
        } else {
            extras.put("option_recommend", "Y");
        }
        extras.put("timezone", getTimezoneOffset());
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, BaseBean baseBean) {
                if (isFinishing()) {
                    return;
                }

                ToastUtils.showToast(DistancePrivacyActivity.this, "" + msg);
                handleAuthFailure(errorCode);
            }

            @Override
            public void onResponse(BaseBean bean) {
                if (isFinishing()) {
                    return;
                }
                if (bean == null) {
                    return;
                }

                if (bean.errno == 0) {
                    if (enable) {
                        // Turning recommendation off stores false and shows b5y, the opposite of
                        // the hidden-style switches.
                        UserUtils.setRecommendEnabled(false);
                        recommendIcon.setImageResource(R.drawable.b5y);
                    } else {
                        UserUtils.setRecommendEnabled(true);
                        recommendIcon.setImageResource(R.drawable.b5x);
                    }
                } else {
                    ToastUtils.showToast(DistancePrivacyActivity.this, "" + bean.errmsg);
                }
            }
        };

        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HttpRequest request = new ModelRequest<BaseBean>(1, HttpConstant.Login.UPDATE_PROFILES, listener);
        request.addPostParameter("profiles", jsonObject.toString());
        HttpClient.addRequest(request);
    }

    /**
     * Same request shape for option_hidden_receiver_amount; writes receiverAmountIcon on success.
     */
    private void toggleHiddenReceiverAmount(){
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showShort(this, R.string.bce);
            return;
        }

        final boolean enable = UserUtils.isHiddenReceiverAmount();
        Map<String, String> extras = new HashMap<String, String>();

        if (enable) {
            extras.put("option_hidden_receiver_amount", "N");
        } else {
            extras.put("option_hidden_receiver_amount", "Y");
        }
        extras.put("timezone", getTimezoneOffset());
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, BaseBean baseBean) {
                if (isFinishing()) {
                    return;
                }

                ToastUtils.showToast(DistancePrivacyActivity.this, "" + msg);
                handleAuthFailure(errorCode);
            }

            @Override
            public void onResponse(BaseBean bean) {
                if (isFinishing()) {
                    return;
                }
                if (bean == null) {
                    return;
                }

                if (bean.errno == 0) {
                    if (enable) {
                        UserUtils.setHiddenReceiverAmount(false);
                        receiverAmountIcon.setImageResource(R.drawable.b5x);
                    } else {
                        UserUtils.setHiddenReceiverAmount(true);
                        receiverAmountIcon.setImageResource(R.drawable.b5y);
                    }
                } else {
                    ToastUtils.showToast(DistancePrivacyActivity.this, "" + bean.errmsg);
                }
            }
        };

        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HttpRequest request = new ModelRequest<BaseBean>(1, HttpConstant.Login.UPDATE_PROFILES, listener);
        request.addPostParameter("profiles", jsonObject.toString());
        HttpClient.addRequest(request);
    }

    /**
     * Same flow for option_hidden_receiver_amount_xsb; it is independent of the plain receiver
     * amount option, with its own flag, key and icon.
     */
    private void toggleHiddenReceiverAmountXsb(){
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showShort(this, R.string.bce);
            return;
        }

        final boolean enable = UserUtils.isHiddenReceiverAmountXsb();
        Map<String, String> extras = new HashMap<String, String>();

        if (enable) {
            extras.put("option_hidden_receiver_amount_xsb", "N");
        } else {
            extras.put("option_hidden_receiver_amount_xsb", "Y");
        }
        extras.put("timezone", getTimezoneOffset());
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, BaseBean baseBean) {
                if (isFinishing()) {
                    return;
                }

                ToastUtils.showToast(DistancePrivacyActivity.this, "" + msg);
                handleAuthFailure(errorCode);
            }

            @Override
            public void onResponse(BaseBean bean) {
                if (isFinishing()) {
                    return;
                }
                if (bean == null) {
                    return;
                }

                if (bean.errno == 0) {
                    if (enable) {
                        UserUtils.setHiddenReceiverAmountXsb(false);
                        receiverAmountXsbIcon.setImageResource(R.drawable.b5x);
                    } else {
                        UserUtils.setHiddenReceiverAmountXsb(true);
                        receiverAmountXsbIcon.setImageResource(R.drawable.b5y);
                    }
                } else {
                    ToastUtils.showToast(DistancePrivacyActivity.this, "" + bean.errmsg);
                }
            }
        };

        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HttpRequest request = new ModelRequest<BaseBean>(1, HttpConstant.Login.UPDATE_PROFILES, listener);
        request.addPostParameter("profiles", jsonObject.toString());
        HttpClient.addRequest(request);
    }

    /**
     * Same flow for option_hidden_send_amount; writes hiddenSendAmountIcon on success.
     */
    private void toggleHiddenSendAmount(){
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showShort(this, R.string.bce);
            return;
        }

        final boolean enable = UserUtils.isHiddenSendAmount();
        Map<String, String> extras = new HashMap<String, String>();

        if (enable) {
            extras.put("option_hidden_send_amount", "N");
        } else {
            extras.put("option_hidden_send_amount", "Y");
        }
        extras.put("timezone", getTimezoneOffset());
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, BaseBean baseBean) {
                if (isFinishing()) {
                    return;
                }

                ToastUtils.showToast(DistancePrivacyActivity.this, "" + msg);
                handleAuthFailure(errorCode);
            }

            @Override
            public void onResponse(BaseBean bean) {
                if (isFinishing()) {
                    return;
                }
                if (bean == null) {
                    return;
                }

                if (bean.errno == 0) {
                    if (enable) {
                        UserUtils.setHiddenSendAmount(false);
                        hiddenSendAmountIcon.setImageResource(R.drawable.b5x);
                    } else {
                        UserUtils.setHiddenSendAmount(true);
                        hiddenSendAmountIcon.setImageResource(R.drawable.b5y);
                    }
                } else {
                    ToastUtils.showToast(DistancePrivacyActivity.this, "" + bean.errmsg);
                }
            }
        };

        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HttpRequest request = new ModelRequest<BaseBean>(1, HttpConstant.Login.UPDATE_PROFILES, listener);
        request.addPostParameter("profiles", jsonObject.toString());
        HttpClient.addRequest(request);
    }

    /**
     * Same flow for option_hidden_total_rank. Its view biu is visible only when
     * charm_hide_total_rank is true, but this method does not check that itself.
     */
    private void toggleHiddenTotalRank(){
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showShort(this, R.string.bce);
            return;
        }

        final boolean enable = UserUtils.isHiddenTotalRank();
        Map<String, String> extras = new HashMap<String, String>();

        if (enable) {
            extras.put("option_hidden_total_rank", "N");
        } else {
            extras.put("option_hidden_total_rank", "Y");
        }
        extras.put("timezone", getTimezoneOffset());
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String msg, BaseBean baseBean) {
                if (isFinishing()) {
                    return;
                }

                ToastUtils.showToast(DistancePrivacyActivity.this, "" + msg);
                handleAuthFailure(errorCode);
            }

            @Override
            public void onResponse(BaseBean bean) {
                if (isFinishing()) {
                    return;
                }
                if (bean == null) {
                    return;
                }

                if (bean.errno == 0) {
                    if (enable) {
                        UserUtils.setHiddenTotalRank(false);
                        totalRankIcon.setImageResource(R.drawable.b5x);
                    } else {
                        UserUtils.setHiddenTotalRank(true);
                        totalRankIcon.setImageResource(R.drawable.b5y);
                    }
                } else {
                    ToastUtils.showToast(DistancePrivacyActivity.this, "" + bean.errmsg);
                }
            }
        };

        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HttpRequest request = new ModelRequest<BaseBean>(1, HttpConstant.Login.UPDATE_PROFILES, listener);
        request.addPostParameter("profiles", jsonObject.toString());
        HttpClient.addRequest(request);
    }

    /**
     * Reads all eight flags from UserUtils and sets each icon. It sends no requests, so onClick
     * can call it after every tap.
     */
    private void refreshSwitchIcons(){
        if (UserUtils.isHiddenLive()){
            liveIcon.setImageResource(R.drawable.b5y);
        } else {
            liveIcon.setImageResource(R.drawable.b5x);
        }

        if (UserUtils.isHiddenFeed()){
            hiddenFeedIcon.setImageResource(R.drawable.b5y);
        } else {
            hiddenFeedIcon.setImageResource(R.drawable.b5x);
        }

        if (UserUtils.isHiddenUser()){
            hiddenUserIcon.setImageResource(R.drawable.b5y);
        } else {
            hiddenUserIcon.setImageResource(R.drawable.b5x);
        }

        // The one inverted switch: an enabled flag shows b5x.
        if (UserUtils.isRecommendEnabled()){
            recommendIcon.setImageResource(R.drawable.b5x);
        } else {
            recommendIcon.setImageResource(R.drawable.b5y);
        }

        if (UserUtils.isHiddenSendAmount()){
            hiddenSendAmountIcon.setImageResource(R.drawable.b5y);
        } else {
            hiddenSendAmountIcon.setImageResource(R.drawable.b5x);
        }

        if (UserUtils.isHiddenReceiverAmount()){
            receiverAmountIcon.setImageResource(R.drawable.b5y);
        } else {
            receiverAmountIcon.setImageResource(R.drawable.b5x);
        }

        if (UserUtils.isHiddenReceiverAmountXsb()){
            receiverAmountXsbIcon.setImageResource(R.drawable.b5y);
        } else {
            receiverAmountXsbIcon.setImageResource(R.drawable.b5x);
        }

        if (UserUtils.isHiddenTotalRank()){
            totalRankIcon.setImageResource(R.drawable.b5y);
        } else {
            totalRankIcon.setImageResource(R.drawable.b5x);
        }
    }


    /**
     * Returns true only when errorCode is 1104 and a user is logged in. It then marks UserBean as
     * needing auth with a failed token and starts logout with that code. Any other code, or a
     * logged-out user, returns false with no side effect.
     */
    private boolean handleAuthFailure(int errorCode) {
        if (errorCode == 1104 && UserUtilsLite.isLogin()) {
            // Both static flags are set before logout is called, so they are already in place
            // while logout runs.
            UserBean.needAuth = true;
            UserBean.tokenFail = true;
            UserHttpManager.getInstance().logout(errorCode);
            return true;
        }
        return false;
    }
}
