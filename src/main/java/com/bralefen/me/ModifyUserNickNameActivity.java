/*
 * Lets the user edit and submit a nickname. onCreate puts the stored nickname into the field and
 * wires the cancel and save buttons; save trims the text, sends it through UserHttpManager and
 * then waits for the listener. The saving flag is set before the request and cleared in both
 * onResponse and onFailure, so taps while a request is pending send nothing.
 */
package com.bralefen.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

/**
 * Changes the user's nickname: the server checks it; once it accepts, the nickname is stored and
 * the screen closes with RESULT_OK. An empty or unchanged name closes without a request.
 */
public class ModifyUserNickNameActivity extends BaseFragmentActivity {

    static final int MAX_LENGTH = 16;

    private EditText editText;
    private boolean saving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_text_me);
        editText = findViewById(R.id.modify_text_input_me);
        // The length filter caps the field at MAX_LENGTH, 16 characters, whether the text is typed
        // or pasted.
        editText.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(MAX_LENGTH)});
        editText.setText(UserUtilsLite.getNickname());
        editText.setHint(R.string.modify_nickname_hint_me);
        findViewById(R.id.modify_text_cancel_me).setOnClickListener(v -> finish());
        findViewById(R.id.modify_text_save_me).setOnClickListener(v -> save());
    }

    void save() {
        // Trimming means "  Bob " is checked and sent as "Bob", and a name made only of spaces
        // becomes empty and is refused below.
        final String nickname = editText.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.showToast(this, getString(R.string.modify_nickname_empty_me));
            return;
        }
        // This runs after trimming, so adding only spaces around the current name closes the
        // screen without a request.
        if (nickname.equals(UserUtilsLite.getNickname())) {
            finish();
            return;
        }
        if (saving) {
            return;
        }
        saving = true;
        UserHttpManager.getInstance().updateNickname(nickname, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                saving = false;
                // The nickname is stored locally only after the server accepts it, so a failed
                // request leaves the old value in place.
                UserUtils.setNickname(nickname);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                saving = false;
                // When the server sends no message, the generic failure string is shown instead.
                ToastUtils.showToast(ModifyUserNickNameActivity.this,
                        TextUtils.isEmpty(msg) ? getString(R.string.modify_failed_me) : msg);
            }
        });
    }
}
