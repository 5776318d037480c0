/*
 * Shows the account's device-check protection switch and its list of trusted devices. onCreate
 * reads the "bind" extra and builds the views. loadData then sets the switch icon from the flag
 * stored in UserUtils and fetches the device list from the server. Turning the switch on or off
 * writes the flag to UserUtils first, then sends it with the device's timezone through
 * updateServerSetting. The editor screen receives the last devices JSON and hands back an edited
 * list, which parseDevices reloads and rewraps so the next editor launch can read it.
 */
package com.ixvavan.kuaiya.user.safety;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bralefen.base.BaseActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;
import com.bralefen.user.RegisterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountProtection extends BaseActivity implements View.OnClickListener {
    private ImageView protectionSwitch;
    private ListView deviceList;
    private CommonDeviceAdapter deviceAdapter;
    private TopBarView topBar;
    /**
     * Overlay that swallows touches while visible; hideLoading removes it once the device request
     * ends.
     */
    private View loadingView;
    /**
     * Mirror of UserUtils.isCheckDevice. It is set by refreshSwitchState and by the enable and
     * disable methods, and onClick reads it to decide which way a tap goes.
     */
    private boolean protectionEnabled = false;
    /**
     * Comes from the "bind" launch extra; when true, turning protection on skips the dialog that
     * sends the user to registration.
     */
    private boolean isBindMode = false;
    private HttpTask requestTask;

    /**
     * Last device payload in server-response form, with errno and a data object holding a devices
     * array, passed to the editor screen; it stays an empty string until the first response or
     * editor result arrives.
     */
    private String devicesJson = "";

    private void initViews() {
        topBar = findViewById(R.id.d0);
        topBar.titleView.setText(StringUtils.getString(R.string.c_t));
        topBar.rightButton.setText(StringUtils.getString(R.string.cal));
        topBar.rightButton.setTextColor(Color.WHITE);
        topBar.rightButton.setOnClickListener(this);
        // The right button stays disabled until hideLoading runs after the device request succeeds
        // or fails.
        topBar.rightButton.setClickable(false);

        loadingView = findViewById(R.id.bjl);
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event, so taps never reach the views under
                // the overlay.
                return true;
            }
        });

        protectionSwitch = findViewById(R.id.d4_);
        protectionSwitch.setOnClickListener(this);
        deviceList = findViewById(R.id.a1i);
        deviceAdapter = new CommonDeviceAdapter(this);
        deviceList.setAdapter(deviceAdapter);
        loadData();

        // Overrides the white text color set above, after loadData has already started the
        // request.
        topBar.rightButton.setTextColor(getResources().getColor(R.color.a0g));
    }

    private void loadData() {
        refreshSwitchState();
        requestDevices();
    }

    private void showDisableDialog() {
        final CustomDialogNew dialog = new CustomDialogNew(this);
        dialog.setMessage(StringUtils.getString(R.string.cac));
        dialog.messageView.setTextSize(16);
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                // The icon is switched to the off image before disableProtection updates the
                // stored flag and the server.
                protectionSwitch.setImageResource(R.drawable.b5x);
                disableProtection();
            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }

            @Override
            public void Trigger(Object object) {}
        });
        dialog.show();
    }

    private void showEnableDialog() {
        final CustomDialogNew dialog = new CustomDialogNew(this);
        dialog.setMessage(StringUtils.getString(R.string.cd4));
        dialog.messageView.setTextSize(16);
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                // Accepting leaves this screen: openRegister finishes it and starts registration,
                // so protection is not turned on here.
                openRegister();
                dialog.dismiss();
            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }

            @Override
            public void Trigger(Object object) {

            }
        });
        dialog.show();
    }

    private void requestDevices() {
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject res) {
                if (res != null) {
                    // The raw response is kept even when errno is nonzero, so the editor receives
                    // it and applies its own errno check.
                    devicesJson = res.toString();
                    try {
                        List<DeviceBean> devices = new ArrayList<>();
                        // Only a successful response with a "data" object updates the list. An
                        // empty "devices" array leaves the previous rows, because setDevices
                        // ignores empty lists. A missing array throws inside the try and is only
                        // logged.
                        if (res != null && res.has("data") && res.optInt("errno") == 0) {
                            JSONObject obj = res.optJSONObject("data");
                            JSONArray devicesJSON = obj.optJSONArray("devices");
                            for (int i = 0; i < devicesJSON.length(); i++) {
                                JSONObject tmp = (JSONObject) devicesJSON.get(i);
                                DeviceBean bean = new DeviceBean(tmp.optString("device"), tmp.optString("addtime"), tmp.optString("deviceid"));
                                devices.add(bean);
                            }
                            deviceAdapter.setDevices(devices);
                            deviceAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs whether or not the response parsed, so the overlay goes away and the right
                // button is enabled once the server answers.
                hideLoading();
            }

            @Override
            public void onFailure(HttpError e, int errno, String errmsg, JSONObject res) {
                hideLoading();
            }
        };

        requestTask = HttpClient.addRequest(new JsonRequest(HttpConstant.USER.TRUSTED_DEVICES, listener));
    }

    private void disableProtection() {
        protectionEnabled = false;
        // The flag must be stored before updateServerSetting, which reads it back from UserUtils
        // rather than from protectionEnabled.
        UserUtils.setCheckDevice(protectionEnabled);
        updateServerSetting();
    }

    private void enableProtection() {
        protectionEnabled = true;
        UserUtils.setCheckDevice(protectionEnabled);
        updateServerSetting();
    }

    private void refreshSwitchState() {
        protectionEnabled = UserUtils.isCheckDevice();
        if (protectionEnabled) {
            protectionSwitch.setImageResource(R.drawable.b5y);
        } else {
            protectionSwitch.setImageResource(R.drawable.b5x);
        }
    }

    private void updateServerSetting() {
        Map<String, String> params = new HashMap<>();
        // Reads the stored flag, so callers set it first; "Y" turns device checking on and "N"
        // turns it off.
        if (UserUtils.isCheckDevice()) {
            params.put("option_check_device", "Y");
        } else {
            params.put("option_check_device", "N");
        }
        // The raw offset in milliseconds is cut to whole hours with a sign. 28800000 gives "+8",
        // -18000000 gives "-5", 19800000 (5.5 h) truncates to "+5", and zero gives "+0". Daylight
        // saving is not included.
        params.put("timezone", String.format("%+d", TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60));
        UserNetHelper.updateProfiles(params);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        topBar.rightButton.setClickable(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code used when launching the editor, written there as 0b1100101. The
        // result carries the editor's device list under "devices".
        if (requestCode == 101) {
            String devices = data.getStringExtra("devices");
            parseDevices(devices);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.d4_:
                // From off to on: in bind mode the switch turns on at once; otherwise a dialog
                // offers to leave for registration instead. From on to off, a confirmation dialog
                // is shown first.
                if (!protectionEnabled) { // open option
                    if (isBindMode) {
                        protectionSwitch.setImageResource(R.drawable.b5y);
                        enableProtection();
                    } else {
                        showEnableDialog();
                    }
                } else {
                    showDisableDialog();
                }
                break;
            case R.id.d5w:
                Intent intent = new Intent(this, AccountProtectionEdit.class);
                intent.putExtra("devices", devicesJson);
                // 0b1100101 is 64+32+4+1 = 101, the code onActivityResult checks.
                startActivityForResult(intent, 0b1100101);
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ah);
        // Read before initViews, so the value is in place before any switch tap is handled.
        isBindMode = getIntent().getBooleanExtra("bind", false);
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (requestTask != null) {
            // Cancels a device request still in flight when the screen closes.
            requestTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows in case the adapter's list changed while the editor was in front.
        deviceAdapter.notifyDataSetChanged();
    }

    public void openRegister() {
        // This screen is finished first, so returning from registration does not come back here.
        finish();
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * Expects the editor's result as an object with a "devices" array. Any parse failure,
     * including a null string, is only logged and leaves the list as it was.
     */
    private void parseDevices(String devices) {
        try {
            JSONObject devicesJSON = new JSONObject(devices);
            List<DeviceBean> devicesList = new ArrayList<>();
            JSONArray trustedDevices = devicesJSON.optJSONArray("devices");
            for (int i = 0; i < trustedDevices.length(); i++) {
                JSONObject tmp = (JSONObject) trustedDevices.get(i);
                DeviceBean bean = new DeviceBean(tmp.optString("device"), tmp.optString("addtime"), tmp.optString("deviceid"));
                devicesList.add(bean);
            }
            // setDevices ignores an empty list, so the list is cleared explicitly when the editor
            // removed every device.
            if (devicesList.size() == 0) {
                deviceAdapter.clearDevices();
            } else {
                deviceAdapter.setDevices(devicesList);
            }

            // Rewraps the list in the server response shape with errno 0, since
            // AccountProtectionEdit.parseDevices loads only that shape.
            JSONObject total = new JSONObject();
            total.put("errno", 0);
            total.put("data", devicesJSON);
            devicesJson = total.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
