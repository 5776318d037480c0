/*
 * Lets the user pick trusted devices and delete them on the server. onCreate builds the views and
 * loads the "devices" extra, which must have the server response shape: errno 0 and a "data"
 * object holding a "devices" array. Tapping a row toggles its selection in EditDeviceAdapter. The
 * delete button confirms with a summary of the selection, then calls the delete endpoint with the
 * selected ids and drops those rows once the server reports success. Leaving by back or by the d5w
 * view returns the adapter's current list as JSON with RESULT_OK.
 */
package com.ixvavan.kuaiya.user.safety;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bralefen.base.BaseActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountProtectionEdit extends BaseActivity implements View.OnClickListener {
    private TopBarView topBar;
    private ListView deviceList;
    /**
     * Held so onDestroy can cancel a pending delete request.
     */
    private HttpTask requestTask;
    private EditDeviceAdapter deviceAdapter;
    private View loadingView;
    private View deleteButton;

    private void showDeleteDialog() {
        final CustomDialogNew dialog = new CustomDialogNew(this);
        dialog.titleView.setText(StringUtils.getString(R.string.caj));
        String summary = deviceAdapter.buildSelectedSummary();
        // With nothing to summarize no dialog is shown, and the dialog built above is dropped
        // unshown.
        if (TextUtils.isEmpty(summary)) {
            return;
        }
        dialog.setMessage(StringUtils.getString(R.string.cdj, summary));
        dialog.messageView.setTextSize(16);
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                // The dialog's OK button only starts the request; the rows change when the
                // response arrives.
                submitDeletion();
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

    private void submitDeletion() {
        // The overlay blocks touches until either callback hides it.
        showLoading();
        // The selected ids are sent as the "duis" query parameter.
        String ids = deviceAdapter.getSelectedDeviceIds();
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject res) {
                // Hidden first, so the overlay goes away even when the response body is null.
                hideLoading();
                if (res != null) {
                    try {
                        // errno 0 means success: the selected rows are removed locally, so the
                        // list matches the server without a reload. Any other errno shows the
                        // server's errmsg.
                        if (res != null && res.optInt("errno") == 0) {
                            ToastUtils.showToast(getActivityContext(), StringUtils.getString(R.string.cai));
                            deviceAdapter.removeSelectedDevices();
                            deviceAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showToast(getActivityContext(), res.optString("errmsg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpError e, int errno, String errmsg, JSONObject res) {
                hideLoading();
                // The errmsg from the network layer is shown as it is.
                ToastUtils.showToast(getActivityContext(), errmsg);
            }
        };

        HttpRequest<JSONObject> request = new JsonRequest(HttpConstant.USER.DELETE_TRUSTED_DEVICES, listener);
        request.addGetParameter("duis", ids);
        requestTask = HttpClient.addRequest(request);
    }

    private void initViews() {
        topBar = findViewById(R.id.d0);
        topBar.titleView.setText(StringUtils.getString(R.string.c_t));
        topBar.rightButton.setText(StringUtils.getString(R.string.cap));
        topBar.rightButton.setTextColor(Color.WHITE);
        topBar.rightButton.setOnClickListener(this);
        topBar.leftButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.czg);
        deleteButton.setOnClickListener(this);
        deviceList = findViewById(R.id.a1i);
        deviceAdapter = new EditDeviceAdapter(this);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EditDeviceAdapter.DeviceViewHolder holder = (EditDeviceAdapter.DeviceViewHolder)view.getTag();
                DeviceBean item = deviceAdapter.getDevice(position);
                // Flips the row's selected state through the adapter; the same two calls, with the
                // opposite value, handle either direction.
                if (item.selected) {
                    deviceAdapter.updateDevice(position, false, item);
                    deviceAdapter.deselectDevice(position);
                } else {
                    deviceAdapter.updateDevice(position, true, item);
                    deviceAdapter.selectDevice(position);
                }
                deviceAdapter.notifyDataSetChanged();
            }
        });

        loadingView = findViewById(R.id.bjl);
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps the list and buttons unreachable while the overlay
                // is visible.
                return true;
            }
        });

        // Overrides the white text color set earlier in this method.
        topBar.rightButton.setTextColor(getResources().getColor(R.color.a0c));
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Hands back the current list, including any deletions, so AccountProtection's
        // onActivityResult (request code 101) can reload it.
        Intent intent = new Intent();
        String devices = deviceAdapter.buildDevicesJson();
        intent.putExtra("devices", devices);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.czg:
                showDeleteDialog();
                break;
            case R.id.d5t:
                onBackPressed();
                break;
            case R.id.d5w:
                // Returns the same result as back, without going through onBackPressed.
                Intent intent = new Intent();
                String devices = deviceAdapter.buildDevicesJson();
                intent.putExtra("devices", devices);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ai);
        initViews();
        // The caller passes its stored response JSON, which is an empty string if no response had
        // arrived yet.
        String devices = getIntent().getStringExtra("devices");
        parseDevices(devices);
    }

    @Override
    protected void onDestroy() {
        if (requestTask != null) {
            requestTask.cancel();
        }
        super.onDestroy();
    }

    private void parseDevices(String devices) {
        // TextUtils.isEmpty also covers null, so a missing extra leaves the list empty.
        if (TextUtils.isEmpty(devices)) {
            return;
        }
        try {
            JSONObject res = new JSONObject(devices);
            List<DeviceBean> devicesList = new ArrayList<>();
            // Only errno 0 with a "data" object is loaded; AccountProtection.parseDevices rewraps
            // edited lists in this shape for that reason.
            if (res != null && res.has("data") && res.optInt("errno") == 0) {
                JSONObject obj = res.optJSONObject("data");
                JSONArray trustedDevices = obj.optJSONArray("devices");
                for (int i = 0; i < trustedDevices.length(); i++) {
                    JSONObject tmp = (JSONObject) trustedDevices.get(i);
                    DeviceBean bean = new DeviceBean(tmp.optString("device"), tmp.optString("addtime"), tmp.optString("deviceid"));
                    devicesList.add(bean);
                }
                deviceAdapter.setDevices(devicesList);
                deviceAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the anonymous listeners this activity as a Context, since "this" inside them refers to
     * the listener.
     */
    private Context getActivityContext() {
        return this;
    }
}
