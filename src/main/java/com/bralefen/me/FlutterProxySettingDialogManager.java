/*
 * Runs a dialog for entering an IP and port that are stored in preferences under flutter_ip and
 * flutter_port, or for removing them. show reads the stored values, inflates the layout and binds
 * it; text watchers copy each edit into the ip and port fields, and the save button is enabled
 * only while both are non-empty. Saving or clearing shows a toast and dismisses the dialog.
 */
package com.bralefen.me;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

public class FlutterProxySettingDialogManager {
    private Context context;
    /**
     * Replaced by a new Dialog on each call to show.
     */
    public Dialog dialog;
    private Button clearButton;
    private Button saveButton;
    private EditText ipEdit;
    private EditText portEdit;
    /**
     * Copies of the edit texts, kept in step by the watchers, and read by saveProxy.
     */
    private String ip;
    private String port;

    public FlutterProxySettingDialogManager(Context context) {
        this.context = context;
    }

    private void updateSaveButton() {
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port)) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
        }
    }

    private void clearProxy() {
        // Setting the text to empty fires the watchers, which also clear ip and port and disable
        // save.
        ipEdit.setText("");
        portEdit.setText("");
        PreferenceManagerLite.remove("flutter_ip");
        PreferenceManagerLite.remove("flutter_port");
        ToastUtils.showTextToast(AppEnvLite.getContext(), "已成功关闭代理");
        dismissDialog();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.a6n) {
                clearProxy();
            } else if (v.getId() == R.id.ck_) {
                saveProxy();
            }
        }
    };

    private void bindViews(View view) {
        clearButton = (Button) view.findViewById(R.id.a6n);
        clearButton.setOnClickListener(clickListener);
        saveButton = (Button) view.findViewById(R.id.ck_);
        saveButton.setOnClickListener(clickListener);
        ipEdit = (EditText) view.findViewById(R.id.bdu);
        portEdit = (EditText) view.findViewById(R.id.cth);
        // The text is set before the watchers are added, so updateSaveButton is called directly to
        // set the initial state.
        ipEdit.setText(ip);
        portEdit.setText(port);
        updateSaveButton();
        ipEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ip = s.toString();
                updateSaveButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        portEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                port = s.toString();
                updateSaveButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void saveProxy() {
        // Saves the watcher copies, which the enabled save button guarantees are both non-empty.
        PreferenceManagerLite.putString("flutter_ip", ip);
        PreferenceManagerLite.putString("flutter_port", port);
        ToastUtils.showTextToast(AppEnvLite.getContext(), "已成功设置代理");
        dismissDialog();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        ip = PreferenceManagerLite.getString("flutter_ip");
        port = PreferenceManagerLite.getString("flutter_port");
        // Outside touches do not cancel the dialog, so it closes through save, clear or the back
        // key.
        dialog = new Dialog(context, R.style.fz);
        View view = LayoutInflater.from(context).inflate(R.layout.ne, null);
        bindViews(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager inputManager =
                        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT. It opens the keyboard on the IP
                // field once the dialog is visible.
                inputManager.showSoftInput(ipEdit, 1);
            }
        });

        dialog.show();

    }
}
