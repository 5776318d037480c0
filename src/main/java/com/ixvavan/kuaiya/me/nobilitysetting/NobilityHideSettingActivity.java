/*
 * Screen where a user with nobility privileges switches four profile privacy options (hidden room
 * access, hidden gift rank, hidden followings for strangers, mystery mode) and opens two list
 * screens. onCreate decides which rows are visible from the hidden-privilege bean and the nobility
 * level, and paints each toggle from the flag cached in UserUtils. A tap goes through onClick to
 * an update method that sends the inverted flag and the device time-zone offset to the
 * MODIFY_PROFILES endpoint. Only a success response writes the new flag back to UserUtils and
 * repaints the toggle, so the cached state and the images follow what the server accepted.
 */
package com.ixvavan.kuaiya.me.nobilitysetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.bralefen.env.AppEnvLite;
import com.bralefen.lashou.nobilityconfiguration.HiddenPrivilegeBean;
import com.bralefen.lashou.nobilityconfiguration.NobilityConfigHelper;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.me.dialog.MysteryExplainDialog;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.StringUtils;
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
 * Acts as the one click listener for every toggle and list row, and dispatches by view id in
 * onClick.
 */
public class NobilityHideSettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout hiddenRoomLayout;
    private RelativeLayout giftRankLayout;
    /**
     * Each toggle image shows b5y when its option is on and b5x when it is off; onCreate and every
     * success callback keep to that pairing.
     */
    private ImageView hiddenRoomToggle;
    private ImageView giftRankToggle;
    private ImageView thirdToggle;
    private ImageView followingsToggle;
    private ImageView mysteryToggle;
    private TopBarView topBar;

    /**
     * Caption under the mystery toggle; it switches between bdk (on) and bdl (off) together with
     * mysteryToggle's image.
     */
    private TextView mysteryText;
    /**
     * Row that opens the gift-rank hidden list; it is visible only while gift rank hiding is on,
     * both in onCreate and after a successful toggle.
     */
    private RelativeLayout giftRankListEntry;
    private RelativeLayout followingsListLayout;
    private RelativeLayout mysteryLayout;
    /**
     * Preference key for the one-time mystery explanation dialog; a missing value counts as true,
     * meaning the dialog has not been shown yet.
     */
    private static String firstMysteryKey = "first_mystery";

    /**
     * Converts the default zone's raw offset (in milliseconds, without daylight saving) to whole
     * hours with a forced sign. For example 28800000 ms gives 8 and "+8", -18000000 gives "-5",
     * and 0 gives "+0". Integer division truncates toward zero, so 19800000 ms (5.5 h) gives "+5".
     */
    private String getTimeZoneOffset() {
        TimeZone tz = java.util.TimeZone.getDefault();
        int gmt = tz.getRawOffset();
        int timezone = gmt / 1000 / 60 / 60;
        return String.format("%+d", timezone);
    }

    /**
     * Flips mystery mode on the server. It reads the cached flag, sends the opposite value, and
     * commits it locally only when the server answers with errno 0.
     */
    private void updateMysteryOption() {
        // When offline, the tap ends here with a toast and sends nothing, so the toggle keeps its
        // current state.
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToastRes(this, R.string.bce);
            return;
        }
        // Captured as final so the callback applies the inverse of the value that was actually
        // sent.
        final boolean hidden = UserUtils.isMysteryManEnabled();
        Map<String, String> profiles = new HashMap<>();
        // The request carries the inverse of the current state: enabled sends "N", disabled sends
        // "Y".
        if (hidden) {
            profiles.put("option_mystery_man", "N");
        } else {
            profiles.put("option_mystery_man", "Y");
        }
        // Every option change also sends the device time-zone offset.
        profiles.put("timezone", getTimeZoneOffset());
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError e, int errno, String errmsg, BaseBean baseBean) {
                // The response can arrive after the screen has closed; returning early keeps the
                // callback away from a finishing activity's views and toasts.
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showToast(NobilityHideSettingActivity.this, "" + errmsg);
                // A failure with errno 1104 also marks the session for re-authentication through
                // handleLoginError.
                handleLoginError(errno);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                if (isFinishing()) {
                    return;
                }
                // A null body leaves both the state and the toggle unchanged and shows no message.
                if (baseBean == null) {
                    return;
                }
                // The flag, image and caption change only on this branch, so any failure leaves
                // the screen showing the last confirmed state.
                if (baseBean.errno == 0) {
                    if (hidden) {
                        UserUtils.setMysteryManEnabled(false);
                        mysteryToggle.setImageResource(R.drawable.b5x);
                        mysteryText.setText(R.string.bdl);
                    } else {
                        UserUtils.setMysteryManEnabled(true);
                        mysteryToggle.setImageResource(R.drawable.b5y);
                        mysteryText.setText(R.string.bdk);
                        // The analytics event is logged only when mystery mode is turned on, not
                        // when it is turned off.
                        EventAgentWrapper.onEvent(NobilityHideSettingActivity.this, "open_shenmiren");
                    }
                } else {
                    ToastUtils.showToast(NobilityHideSettingActivity.this, "" + baseBean.errmsg);
                }
            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }
        };
        // Copies the map into JSON; if a put fails, the error is only logged and that key is
        // dropped. Example body: profiles={"option_mystery_man":"Y","timezone":"+8"}, and key
        // order may vary because the map is a HashMap.
        JSONObject object = new JSONObject();
        for (Map.Entry<String, String> entry : profiles.entrySet()) {
            try {
                object.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // All four options use this same endpoint and post parameter; only the option key differs.
        HttpRequest request = new ModelRequest(1, HttpConstant.Login.MODIFY_PROFILES, listener);
        request.addPostParameter("profiles", object.toString());
        HttpClient.addRequest(request);
    }

    /**
     * Same flow as updateMysteryOption, but for option_hidden_room_access, with no caption and no
     * analytics.
     */
    private void updateHiddenRoomAccess() {
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToastRes(this, R.string.bce);
            return;
        }
        final boolean hidden = UserUtils.isHiddenRoomAccess();
        Map<String, String> profiles = new HashMap<>();
        if (hidden) {
            profiles.put("option_hidden_room_access", "N");
        } else {
            profiles.put("option_hidden_room_access", "Y");
        }
        profiles.put("timezone", getTimeZoneOffset());
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError e, int errno, String errmsg, BaseBean baseBean) {
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showToast(NobilityHideSettingActivity.this, "" + errmsg);
                handleLoginError(errno);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                if (isFinishing()) {
                    return;
                }
                if (baseBean == null) {
                    return;
                }
                if (baseBean.errno == 0) {
                    if (hidden) {
                        UserUtils.setHiddenRoomAccess(false);
                        hiddenRoomToggle.setImageResource(R.drawable.b5x);
                    } else {
                        UserUtils.setHiddenRoomAccess(true);
                        hiddenRoomToggle.setImageResource(R.drawable.b5y);
                    }
                } else {
                    ToastUtils.showToast(NobilityHideSettingActivity.this, "" + baseBean.errmsg);
                }
            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }
        };
        JSONObject object = new JSONObject();
        for (Map.Entry<String, String> entry : profiles.entrySet()) {
            try {
                object.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HttpRequest request = new ModelRequest(1, HttpConstant.Login.MODIFY_PROFILES, listener);
        request.addPostParameter("profiles", object.toString());
        HttpClient.addRequest(request);
    }

    /**
     * Same flow, but for option_hidden_gift_rank. It also shows or hides giftRankListEntry, so the
     * hidden-list row can be reached only while hiding is on.
     */
    private void updateHiddenGiftRank() {
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToastRes(this, R.string.bce);
            return;
        }
        final boolean hidden = UserUtils.isHiddenGiftRank();
        Map<String, String> profiles = new HashMap<>();
        if (hidden) {
            profiles.put("option_hidden_gift_rank", "N");
        } else {
            profiles.put("option_hidden_gift_rank", "Y");
        }
        profiles.put("timezone", getTimeZoneOffset());
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError e, int errno, String errmsg, BaseBean baseBean) {
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showToast(NobilityHideSettingActivity.this, "" + errmsg);
                handleLoginError(errno);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                if (isFinishing()) {
                    return;
                }
                if (baseBean == null) {
                    return;
                }
                if (baseBean.errno == 0) {
                    if (hidden) {
                        UserUtils.setHiddenGiftRank(false);
                        giftRankToggle.setImageResource(R.drawable.b5x);
                        // Only the turning-off path shows a confirmation toast, and it uses the
                        // context from AppEnvLite.
                        ToastUtils.showToast(AppEnvLite.getContext(), "榜单隐身已取消");
                        giftRankListEntry.setVisibility(View.GONE);
                    } else {
                        UserUtils.setHiddenGiftRank(true);
                        giftRankToggle.setImageResource(R.drawable.b5y);
                        giftRankListEntry.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtils.showToast(NobilityHideSettingActivity.this, "" + baseBean.errmsg);
                }
            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }
        };
        JSONObject object = new JSONObject();
        for (Map.Entry<String, String> entry : profiles.entrySet()) {
            try {
                object.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HttpRequest request = new ModelRequest(1, HttpConstant.Login.MODIFY_PROFILES, listener);
        request.addPostParameter("profiles", object.toString());
        HttpClient.addRequest(request);
    }

    /**
     * Same flow, but for option_hidden_followings_stranger. Both success paths show the same
     * toast, one through AppEnvLite's context and one through the application context.
     */
    private void updateHiddenFollowings() {
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToastRes(this, R.string.bce);
            return;
        }
        final boolean hidden = UserUtils.isHiddenFollowingsStranger();
        Map<String, String> profiles = new HashMap<>();
        if (hidden) {
            profiles.put("option_hidden_followings_stranger", "N");
        } else {
            profiles.put("option_hidden_followings_stranger", "Y");
        }
        profiles.put("timezone", getTimeZoneOffset());
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError e, int errno, String errmsg, BaseBean baseBean) {
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showToast(NobilityHideSettingActivity.this, "" + errmsg);
                handleLoginError(errno);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                if (isFinishing()) {
                    return;
                }
                if (baseBean == null) {
                    return;
                }
                if (baseBean.errno == 0) {
                    if (hidden) {
                        UserUtils.setHiddenFollowingsStranger(false);
                        followingsToggle.setImageResource(R.drawable.b5x);
                        ToastUtils.showToast(AppEnvLite.getContext(), "设置成功");
                    } else {
                        UserUtils.setHiddenFollowingsStranger(true);
                        followingsToggle.setImageResource(R.drawable.b5y);
                        ToastUtils.showToast(getApplicationContext(), "设置成功");
                    }
                } else {
                    ToastUtils.showToast(NobilityHideSettingActivity.this, "" + baseBean.errmsg);
                }
            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }
        };
        JSONObject object = new JSONObject();
        for (Map.Entry<String, String> entry : profiles.entrySet()) {
            try {
                object.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HttpRequest request = new ModelRequest(1, HttpConstant.Login.MODIFY_PROFILES, listener);
        request.addPostParameter("profiles", object.toString());
        HttpClient.addRequest(request);
    }

    /**
     * Routes each tap by view id: a toggle calls its update method, and the two list rows open
     * their screens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bv2:
                updateHiddenRoomAccess();
                break;
            case R.id.bv1:
                updateHiddenGiftRank();
                break;
            case R.id.bv3:
                break;
            case R.id.b7r:
                startActivity(new Intent(this, NobilityGiftRankHiddenListActivity.class));
                break;
            case R.id.b8r:
                startActivity(new Intent(this, NobilityHideFollowingsListActivity.class));
                break;
            case R.id.bv4:
                updateHiddenFollowings();
                break;
            case R.id.bv7:
                // The first read defaults to true. The flag is stored as false before the dialog
                // is shown, so later taps never show it again.
                if (PreferenceManagerLite.getBoolean(firstMysteryKey, true)) {
                    PreferenceManagerLite.setBoolean(firstMysteryKey, false);
                    //首次点击时显示说明dialog
                    new MysteryExplainDialog(this).show();
                }
                // The toggle request goes out on every tap, including the first one that also
                // shows the dialog.
                updateMysteryOption();
                break;
            default:
                break;
        }
    }

    /**
     * Binds views, wires clicks, then sets visibility and toggle images from cached user state
     * only; no network request is made here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.de);
        hiddenRoomToggle = (ImageView) findViewById(R.id.bv2);
        hiddenRoomToggle.setOnClickListener(this);
        giftRankToggle = (ImageView) findViewById(R.id.bv1);
        giftRankToggle.setOnClickListener(this);
        thirdToggle = (ImageView) findViewById(R.id.bv3);
        thirdToggle.setOnClickListener(this);
        followingsToggle = (ImageView) findViewById(R.id.bv4);
        followingsToggle.setOnClickListener(this);
        // The followings toggle is painted without any privilege check, unlike the hidden-room,
        // gift-rank and mystery rows below.
        followingsToggle.setImageResource(UserUtils.isHiddenFollowingsStranger() ? R.drawable.b5y : R.drawable.b5x);
        mysteryToggle = (ImageView) findViewById(R.id.bv7);
        mysteryToggle.setOnClickListener(this);
        mysteryText = (TextView) findViewById(R.id.bv6);
        hiddenRoomLayout = (RelativeLayout) findViewById(R.id.b8h);
        giftRankLayout = (RelativeLayout) findViewById(R.id.b7p);
        RelativeLayout thirdLayout = (RelativeLayout) findViewById(R.id.b8o);
        RelativeLayout followingsLayout = (RelativeLayout) findViewById(R.id.b8s);
        View mysteryDividerView = findViewById(R.id.bv5);
        mysteryLayout = (RelativeLayout) findViewById(R.id.ba4);
        giftRankListEntry = (RelativeLayout) findViewById(R.id.b7r);
        giftRankListEntry.setOnClickListener(this);
        followingsListLayout = (RelativeLayout) findViewById(R.id.b8r);
        followingsListLayout.setOnClickListener(this);
        topBar = (TopBarView) findViewById(R.id.bv0);
        // The title string is fetched with an empty argument array, so no format arguments are
        // applied.
        topBar.titleView.setText(StringUtils.getString(R.string.b68, new Object[0]));
        topBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The hidden-room and gift-rank rows appear only when this bean exists and its
        // hidden_profiles grant the option. A null bean hides both rows and the list entry.
        HiddenPrivilegeBean hiddenPrivilegeBean = UserUtils.getHiddenPrivilege();
        if (hiddenPrivilegeBean != null) {
            if (NobilityConfigHelper.hasHiddenRoomAccess(hiddenPrivilegeBean.hidden_profiles)) {
                hiddenRoomLayout.setVisibility(View.VISIBLE);
                if (UserUtils.isHiddenRoomAccess()) {
                    hiddenRoomToggle.setImageResource(R.drawable.b5y);
                } else {
                    hiddenRoomToggle.setImageResource(R.drawable.b5x);
                }
            } else {
                hiddenRoomLayout.setVisibility(View.GONE);
            }
            // The list entry follows the current gift-rank flag, which matches what
            // updateHiddenGiftRank does after a successful toggle.
            if (NobilityConfigHelper.hasHiddenGiftRank(hiddenPrivilegeBean.hidden_profiles)) {
                giftRankLayout.setVisibility(View.VISIBLE);
                if (UserUtils.isHiddenGiftRank()) {
                    giftRankToggle.setImageResource(R.drawable.b5y);
                    giftRankListEntry.setVisibility(View.VISIBLE);
                } else {
                    giftRankToggle.setImageResource(R.drawable.b5x);
                    giftRankListEntry.setVisibility(View.GONE);
                }
            } else {
                giftRankLayout.setVisibility(View.GONE);
                giftRankListEntry.setVisibility(View.GONE);
            }
        } else {
            hiddenRoomLayout.setVisibility(View.GONE);
            giftRankLayout.setVisibility(View.GONE);
            giftRankListEntry.setVisibility(View.GONE);
        }
        // The mystery row and its caption depend only on the nobility level, not on the
        // hidden-privilege bean.
        if (NobilityManager.getInstance().hasMysteryManPrivilege(UserUtils.getNobilityLevel())) {
            mysteryLayout.setVisibility(View.VISIBLE);
            mysteryText.setVisibility(View.VISIBLE);
            if (UserUtils.isMysteryManEnabled()) {
                mysteryToggle.setImageResource(R.drawable.b5y);
                mysteryText.setText(R.string.bdk);
            } else {
                mysteryToggle.setImageResource(R.drawable.b5x);
                mysteryText.setText(R.string.bdl);
            }
        } else {
            mysteryLayout.setVisibility(View.GONE);
            mysteryText.setVisibility(View.GONE);
        }

    }

    // 1104: 登录凭证失效，标记需要重新认证
    private boolean handleLoginError(int errno) {
        // Acts only for a logged-in user: it sets both static UserBean flags before notifying
        // UserHttpManager. It returns true when handled, but the callers in this class ignore the
        // result.
        if (errno == 1104 && UserUtilsLite.isLogin()) {
            UserBean.needAuth = true;
            UserBean.tokenFail = true;
            UserHttpManager.getInstance().onTokenFail(errno);
            return true;
        }
        return false;
    }

}
