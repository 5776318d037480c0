/*
 * Lets the user switch four nobility privacy options: hiding room entry, hiding from gift
 * rankings, hiding followings from strangers, and mystery mode. onCreate reads locally held flags
 * and privilege data once to decide which rows are visible and which toggle image each shows, and
 * each toggle tap in onClick then calls one update method. Every update method reads the current
 * local flag, posts the opposite value as a JSON "profiles" parameter to the UPDATE_PROFILE
 * endpoint, and flips the local flag and toggle image only after the server answers with errno 0.
 * Failure replies show the server message and pass the error code to handleAuthError, which may
 * log the user out.
 */
package com.bralefen.me.nobilitysetting;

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
import com.lidroid.xutils.BaseBean;
import com.qihoo.qchat.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class NobilityHideSettingActivity extends BaseActivity implements View.OnClickListener {
    private TopBarView topBar;
    private ImageView roomAccessToggle;
    private ImageView giftRankToggle;
    private ImageView followingsToggle;
    private ImageView mysteryToggle;

    private TextView mysteryStatusText;

    private RelativeLayout roomAccessLayout;
    private RelativeLayout giftRankLayout;
    private RelativeLayout mysteryLayout;
    private RelativeLayout followingsListLayout;
    private RelativeLayout giftRankListLayout;

    private ImageView unusedToggle;
    /**
     * Preference key for whether the mystery explanation dialog is still due. It reads as true
     * when unset, so the dialog appears on the first mystery tap only.
     */
    private static String firstMysteryKey = "first_mystery";

    /**
     * Routes taps by view id. A toggle tap only starts a server request, so the toggle image
     * changes when that request succeeds, not at the moment of the tap.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.ixvavan.kuaiya.R.id.cgg:
                updateRoomAccessPrivacy();
                break;
            case com.ixvavan.kuaiya.R.id.cgf:
                updateGiftRankPrivacy();
                break;
            case com.ixvavan.kuaiya.R.id.cgh:
                //keep the View for unused
                break;
            case com.ixvavan.kuaiya.R.id.bme:
                //enter the list of giftRank hidden
                startActivity(new Intent(this, NobilityGiftRankHiddenListActivity.class));
                break;
            case com.ixvavan.kuaiya.R.id.bnh:
                //enter the list of followings which hided for strangers
                startActivity(new Intent(this, NobilityHideFollowingsListActivity.class));
                break;
            case com.ixvavan.kuaiya.R.id.cgi:
                updateFollowingsPrivacy();
                break;
            case com.ixvavan.kuaiya.R.id.cgl:
                // On the first mystery tap the flag is cleared before the dialog is shown, so it
                // stays cleared even if the dialog is dismissed at once. The update request is
                // sent straight away as well, without waiting for the dialog to close.
                if (PreferenceManagerLite.getBoolean(firstMysteryKey, true)) {
                    PreferenceManagerLite.setBoolean(firstMysteryKey, false);
                    MysteryExplainDialog dialog = new MysteryExplainDialog(this);
                    dialog.show();
                }
                updateMysteryManPrivacy();
                break;
            default:
                break;
        }
    }

    /**
     * Binds the views and sets each row's visibility and toggle image from locally held flags.
     * Nothing here contacts the server, so the screen shows the local state until a toggle request
     * succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ixvavan.kuaiya.R.layout.dw);
        roomAccessToggle = (ImageView) findViewById(com.ixvavan.kuaiya.R.id.cgg);
        roomAccessToggle.setOnClickListener(this);
        giftRankToggle = (ImageView) findViewById(com.ixvavan.kuaiya.R.id.cgf);
        giftRankToggle.setOnClickListener(this);
        unusedToggle = (ImageView) findViewById(com.ixvavan.kuaiya.R.id.cgh);
        unusedToggle.setOnClickListener(this);
        followingsToggle = (ImageView) findViewById(com.ixvavan.kuaiya.R.id.cgi);
        followingsToggle.setOnClickListener(this);
        // The followings row is not gated by any privilege check, unlike the rows below, and its
        // image simply mirrors the stored flag.
        if (UserUtils.isHiddenFollowingsStranger()) {
            followingsToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
        } else {
            followingsToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
        }
        mysteryToggle = (ImageView) findViewById(com.ixvavan.kuaiya.R.id.cgl);
        mysteryToggle.setOnClickListener(this);
        mysteryStatusText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.cgk);

        roomAccessLayout = (RelativeLayout) findViewById(com.ixvavan.kuaiya.R.id.bn6);
        giftRankLayout = (RelativeLayout) findViewById(com.ixvavan.kuaiya.R.id.bmc);
        //keep the View for unused
        RelativeLayout unusedLayout = (RelativeLayout) findViewById(com.ixvavan.kuaiya.R.id.bne);
        RelativeLayout unusedLayout2 = (RelativeLayout) findViewById(com.ixvavan.kuaiya.R.id.bni);
        findViewById(com.ixvavan.kuaiya.R.id.cgj);
        mysteryLayout = (RelativeLayout) findViewById(com.ixvavan.kuaiya.R.id.bql);

        giftRankListLayout = (RelativeLayout) findViewById(com.ixvavan.kuaiya.R.id.bme);
        giftRankListLayout.setOnClickListener(this);
        followingsListLayout = (RelativeLayout) findViewById(com.ixvavan.kuaiya.R.id.bnh);
        followingsListLayout.setOnClickListener(this);

        topBar = (TopBarView) findViewById(com.ixvavan.kuaiya.R.id.cge);
        topBar.titleView.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bcj));
        // The left button finishes the activity. Requests already sent still complete, which is
        // why every callback checks isFinishing before touching views.
        topBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NobilityHideSettingActivity.this.finish();
            }
        });

        // The room-access and gift-rank rows appear only when the privilege bean exists and its
        // hidden_profiles grants that option. With a null bean, both rows and the gift-rank list
        // row are hidden.
        HiddenPrivilegeBean hiddenPrivilegeBean = UserUtils.getHiddenPrivilege();
        if (hiddenPrivilegeBean != null) {
            if (NobilityConfigHelper.isRoomAccessHidden(hiddenPrivilegeBean.hidden_profiles)) {
                roomAccessLayout.setVisibility(View.VISIBLE);
                // Each toggle uses the on image when the option is active and the off image
                // otherwise. The success callbacks follow the same pattern.
                if (UserUtils.isHiddenRoomAccess()) {
                    roomAccessToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                } else {
                    roomAccessToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                }
            } else {
                roomAccessLayout.setVisibility(View.GONE);
            }

            // The row that opens the list of gift-rank-hidden users is shown only while the
            // gift-rank option is on. updateGiftRankPrivacy keeps that row in step after each
            // successful toggle.
            if (NobilityConfigHelper.isGiftRankHidden(hiddenPrivilegeBean.hidden_profiles)) {
                giftRankLayout.setVisibility(View.VISIBLE);
                if (UserUtils.isHiddenGiftRank()) {
                    giftRankToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                    giftRankListLayout.setVisibility(View.VISIBLE);
                } else {
                    giftRankToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                    giftRankListLayout.setVisibility(View.GONE);
                }
            } else {
                giftRankLayout.setVisibility(View.GONE);
                giftRankListLayout.setVisibility(View.GONE);
            }
        } else {
            roomAccessLayout.setVisibility(View.GONE);
            giftRankLayout.setVisibility(View.GONE);
            giftRankListLayout.setVisibility(View.GONE);
        }
        // Mystery mode is gated by the user's noble id rather than by the privilege bean, so its
        // row is shown or hidden whether or not the bean is null. The status text is set to one of
        // two strings that match the toggle.
        if (NobilityManager.getInstance().hasMysteryPrivilege(UserUtils.getNobleId())) {
            mysteryLayout.setVisibility(View.VISIBLE);
            mysteryStatusText.setVisibility(View.VISIBLE);
            if (UserUtils.isMysteryMod()) {
                mysteryToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                mysteryStatusText.setText(com.ixvavan.kuaiya.R.string.blg);
            } else {
                mysteryToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                mysteryStatusText.setText(com.ixvavan.kuaiya.R.string.blh);
            }
        } else {
            mysteryLayout.setVisibility(View.GONE);
            mysteryStatusText.setVisibility(View.GONE);
        }
    }

    /**
     * 更新“隐藏我的关注”状态
     */
    private void updateFollowingsPrivacy() {
        // Without a connection the method stops here with a toast, and nothing changes.
        if (!HttpUtilsLite.isNetworkConnected(this)) {
            ToastUtils.showToastRes(this, R.string.network_disabled);
            return;
        }
        // The current flag is captured once as final, and the callback uses it to decide which way
        // to flip, so the value sent and the later local update agree. For example, if the flag is
        // true, the request sends "N", and a success sets the flag to false and shows the off
        // image.
        final boolean isHide = UserUtils.isHiddenFollowingsStranger();

        Map<String, String> attributes = new HashMap<String, String>();
        if (isHide) {
            attributes.put("option_hidden_followings_stranger", "N");
        } else {
            attributes.put("option_hidden_followings_stranger", "Y");
        }
        // Each update also sends the device's whole-hour time zone offset from getTimezoneOffset.
        attributes.put("timezone", getTimezoneOffset());


        ModelRequestListener callback = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                // The reply can arrive after the user has left the screen. Returning while the
                // activity is finishing avoids touching its views.
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showToast(NobilityHideSettingActivity.this, "" + errmsg);
                // The error code is passed on so that an invalid-token reply can log the user out.
                handleAuthError(errno);
            }

            @Override
            public void onResponse(BaseBean modelRequest) {
                if (isFinishing()) {
                    return;
                }
                // A null response ends silently, with no toast and no state change.
                if (modelRequest == null) {
                    return;
                }
                // Only errno 0 counts as success. Any other value leaves the local flag and image
                // untouched and shows the server's errmsg.
                if (modelRequest.errno == 0) {
                    if (isHide) {
                        UserUtils.setHiddenFollowingsStranger(false);
                        followingsToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                        ToastUtils.showToast(AppEnvLite.getContext(), "设置成功");
                    } else {
                        UserUtils.setHiddenFollowingsStranger(true);
                        followingsToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                        ToastUtils.showToast(getApplicationContext(), "设置成功");
                    }
                } else {
                    ToastUtils.showToast(NobilityHideSettingActivity.this, "" + modelRequest.errmsg);
                }
            }

        };
        // Copies the attribute map into a JSONObject so the server receives a single profiles
        // string, e.g. {"option_hidden_followings_stranger":"Y","timezone":"+8"}. Key order
        // follows the HashMap and is not fixed. A JSONException on one entry is printed and that
        // entry is skipped, while the rest are still sent.
        JSONObject json = new JSONObject();
        Set<Map.Entry<String, String>> set = attributes.entrySet();
        Iterator<Map.Entry<String, String>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // The request is sent asynchronously. The method returns at once, and all outcome handling
        // happens in the callback above.
        HttpRequest request = new ModelRequest(1, HttpConstant.Login.UPDATE_PROFILE, callback);
        request.addPostParameter("profiles", json.toString());
        HttpClient.sendRequest(request);

    }

    /**
     * 更新神秘人状态
     */
    private void updateMysteryManPrivacy() {
        if (!HttpUtilsLite.isNetworkConnected(this)) {
            ToastUtils.showToastRes(this, R.string.network_disabled);
            return;
        }
        // Follows the same flow as updateFollowingsPrivacy under the key option_mystery_man. On
        // success the status text also switches between its two strings.
        final boolean isHide = UserUtils.isMysteryMod();

        Map<String, String> attributes = new HashMap<String, String>();
        if (isHide) {
            attributes.put("option_mystery_man", "N");
        } else {
            attributes.put("option_mystery_man", "Y");
        }
        attributes.put("timezone", getTimezoneOffset());

        ModelRequestListener callback = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showToast(NobilityHideSettingActivity.this, "" + errmsg);
                handleAuthError(errno);
            }

            @Override
            public void onResponse(BaseBean modelRequest) {
                if (isFinishing()) {
                    return;
                }
                if (modelRequest == null) {
                    return;
                }
                if (modelRequest.errno == 0) {
                    if (isHide) {
                        UserUtils.setOptionMysteryMan(false);
                        mysteryToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                        mysteryStatusText.setText(com.ixvavan.kuaiya.R.string.blh);
                    } else {
                        UserUtils.setOptionMysteryMan(true);
                        mysteryToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                        mysteryStatusText.setText(com.ixvavan.kuaiya.R.string.blg);
                        // The analytics event is logged only when mystery mode is switched on, not
                        // when it is switched off.
                        EventAgentWrapper.onEvent(NobilityHideSettingActivity.this, "open_shenmiren");
                    }
                } else {
                    ToastUtils.showToast(NobilityHideSettingActivity.this, "" + modelRequest.errmsg);
                }
            }

        };
        JSONObject json = new JSONObject();
        Set<Map.Entry<String, String>> set = attributes.entrySet();
        Iterator<Map.Entry<String, String>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        HttpRequest request = new ModelRequest(1, HttpConstant.Login.UPDATE_PROFILE, callback);
        request.addPostParameter("profiles", json.toString());
        HttpClient.sendRequest(request);

    }

    /**
     * 更新进入房间状态
     */
    private void updateRoomAccessPrivacy() {
        if (!HttpUtilsLite.isNetworkConnected(this)) {
            ToastUtils.showToastRes(this, R.string.network_disabled);
            return;
        }
        // Follows the same flow as the other update methods under option_hidden_room_access. On
        // success it shows no toast, and only the toggle image changes.
        final boolean isHide = UserUtils.isHiddenRoomAccess();

        Map<String, String> attributes = new HashMap<String, String>();
        if (isHide) {
            attributes.put("option_hidden_room_access", "N");
        } else {
            attributes.put("option_hidden_room_access", "Y");
        }
        attributes.put("timezone", getTimezoneOffset());

        ModelRequestListener callback = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showToast(NobilityHideSettingActivity.this, "" + errmsg);
                handleAuthError(errno);
            }

            @Override
            public void onResponse(BaseBean modelRequest) {
                if (isFinishing()) {
                    return;
                }
                if (modelRequest == null) {
                    return;
                }
                if (modelRequest.errno == 0) {
                    if (isHide) {
                        UserUtils.setHiddenRoomAccess(false);
                        roomAccessToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                    } else {
                        UserUtils.setHiddenRoomAccess(true);
                        roomAccessToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                    }
                } else {
                    ToastUtils.showToast(NobilityHideSettingActivity.this, "" + modelRequest.errmsg);
                }
            }

        };
        JSONObject json = new JSONObject();
        Set<Map.Entry<String, String>> set = attributes.entrySet();
        Iterator<Map.Entry<String, String>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        HttpRequest request = new ModelRequest(1, HttpConstant.Login.UPDATE_PROFILE, callback);
        request.addPostParameter("profiles", json.toString());
        HttpClient.sendRequest(request);

    }

    /**
     * 更新礼物饭团状态
     */
    private void updateGiftRankPrivacy() {
        if (!HttpUtilsLite.isNetworkConnected(this)) {
            ToastUtils.showToastRes(this, R.string.network_disabled);
            return;
        }
        // Follows the same flow under option_hidden_gift_rank. Besides the image, success also
        // shows or hides the row that opens the hidden list, keeping the rule applied in onCreate.
        final boolean isHide = UserUtils.isHiddenGiftRank();

        Map<String, String> attributes = new HashMap<String, String>();
        if (isHide) {
            attributes.put("option_hidden_gift_rank", "N");
        } else {
            attributes.put("option_hidden_gift_rank", "Y");
        }
        attributes.put("timezone", getTimezoneOffset());

        ModelRequestListener callback = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showToast(NobilityHideSettingActivity.this, "" + errmsg);
                handleAuthError(errno);
            }

            @Override
            public void onResponse(BaseBean modelRequest) {
                if (isFinishing()) {
                    return;
                }
                if (modelRequest == null) {
                    return;
                }
                if (modelRequest.errno == 0) {
                    if (isHide) {
                        UserUtils.setHiddenGiftRank(false);
                        giftRankToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                        // A toast appears only when hiding is cancelled. Turning hiding on changes
                        // the image and the list row without a toast.
                        ToastUtils.showToast(AppEnvLite.getContext(), "榜单隐身已取消");
                        giftRankListLayout.setVisibility(View.GONE);
                    } else {
                        UserUtils.setHiddenGiftRank(true);
                        giftRankToggle.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                        giftRankListLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtils.showToast(NobilityHideSettingActivity.this, "" + modelRequest.errmsg);
                }
            }

        };
        JSONObject json = new JSONObject();
        Set<Map.Entry<String, String>> set = attributes.entrySet();
        Iterator<Map.Entry<String, String>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        HttpRequest request = new ModelRequest(1, HttpConstant.Login.UPDATE_PROFILE, callback);
        request.addPostParameter("profiles", json.toString());
        HttpClient.sendRequest(request);

    }

    /**
     * 鉴权验证是否成功
     *
     * @param errno 错误码
     * @return true:token已经失效，要重新去请求获取新token；false:token依然有效，不需要重新请求
     */
    private boolean handleAuthError(int errno) {
        // Only error code 1104 while a user is logged in is treated as an invalid token. In that
        // case both UserBean flags are raised, logout is started and the method returns true.
        // Every other case returns false with no side effect.
        if (errno == 1104 && UserUtilsLite.isLoggedIn()) {
            UserBean.needAuth = true;
            UserBean.tokenFail = true;
            UserHttpManager.getInstance().logout(errno);
            return true;
        }
        return false;
    }

    /**
     * Converts the default time zone's raw offset from milliseconds to whole hours by integer
     * division and formats it with an explicit sign. For example, 28800000 ms gives 8 and "+8",
     * -18000000 ms gives "-5", and 19800000 ms (5.5 h) truncates to "+5". The raw offset excludes
     * daylight saving, so the value stays the same through the year.
     */
    private String getTimezoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        int offset = tz.getRawOffset() / 1000 / 60 / 60;
        return String.format("%+d", offset);
    }
}
