/*
 * Lets the user edit and submit a signature. onCreate puts the stored signature into the field,
 * and save puts the trimmed text into a JSON object of profile fields. It posts that object as the
 * "profiles" parameter to the profile-change endpoint and handles the reply in the listener. A
 * saving flag is set before the request and cleared in each callback and on a JSON error, so
 * repeated taps don't send a second request while one is pending.
 */
package com.bralefen.me;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the user's signature (an empty one is allowed: it clears it). The profile is sent as
 * the "signature" profile field; once the server accepts it, it is stored and the screen closes
 * with RESULT_OK.
 */
public class ModifyUserSignActivity extends BaseFragmentActivity {

    static final int MAX_LENGTH = 60;

    private EditText editText;
    private boolean saving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_text_me);
        editText = findViewById(R.id.modify_text_input_me);
        // Input is limited to MAX_LENGTH, 60 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        editText.setText(UserUtilsLite.getSignature());
        editText.setHint(R.string.modify_sign_hint_me);
        findViewById(R.id.modify_text_cancel_me).setOnClickListener(v -> finish());
        findViewById(R.id.modify_text_save_me).setOnClickListener(v -> save());
    }

    void save() {
        final String signature = editText.getText().toString().trim();
        // Unlike the nickname screen there is no empty check, so clearing the field sends an empty
        // signature. TextUtils.equals returns false for "" against a null stored value, so that
        // case also goes to the server.
        if (TextUtils.equals(signature, UserUtilsLite.getSignature())) {
            finish();
            return;
        }
        if (saving) {
            return;
        }
        saving = true;
        JSONObject profiles = new JSONObject();
        try {
            profiles.put("signature", signature);
        } catch (JSONException e) {
            // The flag is reset on this early return; otherwise every later tap would stop at the
            // saving check.
            saving = false;
            return;
        }
        HttpRequest request = new ModelRequest<>(1, HttpConstant.Login.MODIFY_PROFILE, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                saving = false;
                // The signature is stored locally only after the server accepts it, so a failure
                // leaves the old one in place.
                UserUtils.setSignature(signature);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                saving = false;
                ToastUtils.showToast(ModifyUserSignActivity.this,
                        TextUtils.isEmpty(msg) ? getString(R.string.modify_failed_me) : msg);
            }
        });
        // The body carries the fields as one JSON string, for example {"signature":"hello"}.
        request.addPostParameter("profiles", profiles.toString());
        // Nothing is sent until this call, so the parameter added just above is always part of the
        // request.
        HttpClient.addRequest(request);
    }
}
