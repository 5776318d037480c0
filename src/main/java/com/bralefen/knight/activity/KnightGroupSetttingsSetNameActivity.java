/*
 * Edits a club's name and saves it with NetManagerUtils.modifyClubName. start passes the club id
 * and current name, onCreate reads them, and initView prefills the input. The title bar's right
 * button runs confirmName, which accepts only non-empty names made entirely of characters in the
 * range isChineseChar tests, then checks connectivity and calls submitName. A reply with errno 0
 * returns the new name under "nameText", finishes and posts a refresh event on the shared event
 * bus.
 */
package com.bralefen.knight.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bralefen.env.AppEnvLite;
import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.activities.KnightGroupBaseActivity;
import com.bralefen.knightgroup.bean.event.RefreshKnightGroupBelongsChangeBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;
import com.qihoo.utils.NetworkUtils;

import org.json.JSONObject;

public class KnightGroupSetttingsSetNameActivity extends KnightGroupBaseActivity {
    private static final String tag = KnightGroupSetttingsSetNameActivity.class.getSimpleName();
    private EditText nameInput;
    /**
     * Current name from the "nameText" extra; the input is prefilled only when it is non-empty.
     */
    private String initialName;
    private String clubId;

    @Override
    protected int getLayoutId() {
        return R.layout.cv;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void initView() {
        titleBar.titleView.setText(R.string.adm);
        titleBar.rightIconView.setVisibility(View.GONE);
        titleBar.rightButton.setVisibility(View.VISIBLE);
        titleBar.rightButton.setText("确定");
        titleBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmName();
            }
        });

        nameInput = findViewById(R.id.e8x);

        if (!TextUtils.isEmpty(initialName)) {
            nameInput.setText(initialName);
            // Puts the cursor after the prefilled name.
            nameInput.setSelection(initialName.length());
        }
    }

    private void submitName(String clubId, final String name) {
        // A second connectivity check after the one in confirmName; when offline, a toast is shown
        // and nothing is sent.
        if (!NetworkUtils.isNetworkConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(com.qihoo.qchat.R.string.network_disabled));
            return;
        }

        NetManagerUtils.modifyClubName(clubId, name, new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(BaseBean response) {
                // Only errno 0 counts as success. The result carries the submitted name, and the
                // refresh event lets bus listeners reload club data.
                if (response != null && response.errno == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("nameText", name);
                    setResult(RESULT_OK, intent);
                    finish();

                    EventBusManager.getInstance().getBus().post(new RefreshKnightGroupBelongsChangeBean());
                }
                // Shown for every response, success or error code, taken from the server's "toast"
                // field.
                try {
                    final JSONObject json = new JSONObject(response.data);
                    String toast = json.optString("toast");
                    ToastUtils.showToast(KnightGroupSetttingsSetNameActivity.this, toast);
                } catch (Exception e) {
                    LivingLog.logDebug(tag, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean errBean) {
                LivingLog.logInfo(tag, String.format("msg:%s", msg));
                ToastUtils.showToast(KnightGroupSetttingsSetNameActivity.this, msg);
            }
        });
    }

    private void confirmName() {
        String string = nameInput.getText().toString();
        // Emptiness is tested first because isValidName returns true for "", where the loop has
        // nothing to reject. Example: "骑士团" passes, "骑士1" fails on '1' (0x31), and "Knight" fails
        // on 'K'.
        if ((TextUtils.isEmpty(string)) || (!isValidName(string))) {
            ToastUtils.showToast(KnightGroupSetttingsSetNameActivity.this, "提交名称不符合规定哦～");
            return;
        }
        if (!NetworkUtils.isNetworkConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(com.qihoo.qchat.R.string.network_disabled));
            return;
        }

        submitName(clubId, string);
    }

    /**
     * Skipped when the caller is finishing; the extras keys match those onCreate reads.
     */
    public static void start(Activity activity, int requestCode, String clubId, String nameText) {
        if (Utils.isActivityFinishing(activity)) {
            return;
        }

        Intent intent = new Intent(activity, KnightGroupSetttingsSetNameActivity.class);
        intent.putExtra("clubId", clubId);
        intent.putExtra("nameText", nameText);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            initialName = intent.getStringExtra("nameText");
            clubId = intent.getStringExtra("clubId");
        }

        // Must come after the extras are read, since initView uses initialName.
        initView();
    }

    /**
     * Tests each UTF-16 char on its own and rejects null. Characters outside the Basic
     * Multilingual Plane arrive as surrogate chars, which fall outside the range and are rejected.
     */
    public static boolean isValidName(String name) {
        if (name==null){
            return false;
        }

        char[] array = name.toCharArray();
        for (char character : array) {
            if (!isChineseChar(character)) {
                return false;
            }
        }
        return true;
    }

    // CJK unified ideographs range
    public static boolean isChineseChar(char character) {
        // Both bounds are inclusive, so 0x4E00 and 0x9FA5 themselves pass. Punctuation such as the
        // ideographic comma (0x3001) lies below the range and fails.
        return character >= 0x4E00 && character <= 0x9FA5;
    }
}
