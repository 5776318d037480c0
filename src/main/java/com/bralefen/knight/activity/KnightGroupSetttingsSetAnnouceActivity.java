/*
 * Edits a club's announcement text and saves it with NetManagerUtils.modifyAnnounce. start passes
 * the club id and current text, and onCreate reads them before initView so the text can be placed
 * in the input. The title bar's right button runs confirmAnnounce, which checks length, emptiness
 * and connectivity before sendAnnounce issues the request. A reply with errno 0 returns the new
 * text as the result, finishes, and posts a refresh event on the shared event bus.
 */
package com.bralefen.knight.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.lidroid.xutils.BaseBean;
import com.qihoo.qchat.R;
import com.qihoo.utils.NetworkUtils;

import org.json.JSONObject;

public class KnightGroupSetttingsSetAnnouceActivity extends KnightGroupBaseActivity {
    private static final String tag = KnightGroupSetttingsSetAnnouceActivity.class.getSimpleName();
    private EditText announceInput;
    private String clubId;
    /**
     * Initial text from the "announceText" extra; it is null when the caller passed none.
     */
    private String announceText;

    @Override
    protected int getLayoutId() {
        return com.bralefen.knightgroup.R.layout.cu;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void sendAnnounce(String clubId, final String announceText) {
        // Checked here as well as in confirmAnnounce; when offline, a toast is shown and nothing
        // is sent.
        if (!NetworkUtils.isNetworkConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.network_disabled));
            return;
        }

        NetManagerUtils.modifyAnnounce(clubId, announceText, new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(BaseBean response) {
                // Only errno 0 counts as success. The result carries the submitted text under
                // "announceText", and the refresh event lets bus listeners reload club data.
                if (response != null && response.errno == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("announceText", announceText);
                    setResult(RESULT_OK, intent);
                    finish();

                    EventBusManager.getInstance().getBus().post(new RefreshKnightGroupBelongsChangeBean());
                }
                // Shown for every response, success or error code, taken from the server's "toast"
                // field.
                try {
                    final JSONObject json = new JSONObject(response.data);
                    String toast = json.optString("toast");
                    ToastUtils.showToast(KnightGroupSetttingsSetAnnouceActivity.this, toast);
                } catch (Exception e) {
                    LivingLog.logDebug(tag, e.getLocalizedMessage());
                }

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean errBean) {
                LivingLog.logInfo(tag, String.format("msg:%s", msg));
                ToastUtils.showToast(KnightGroupSetttingsSetAnnouceActivity.this, msg);
            }
        });
    }

    private void initView() {
        titleBar.titleView.setText(com.ixvavan.kuaiya.R.string.adl);
        titleBar.rightIconView.setVisibility(View.GONE);
        titleBar.rightButton.setVisibility(View.VISIBLE);
        titleBar.rightButton.setText("确定");
        announceInput = findViewById(com.ixvavan.kuaiya.R.id.e8s);

        titleBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmAnnounce();
            }
        });

        try {
            announceInput.setText(announceText);
            // Puts the cursor after the text. A null announceText makes length() throw, and the
            // catch logs it so the screen still opens.
            announceInput.setSelection(announceText.length());
        } catch (Exception e) {
            Log.d(tag, e.getLocalizedMessage());
        }
    }

    private void confirmAnnounce() {
        String string = announceInput.getText().toString();
        // Length counts UTF-16 chars, so 12 characters pass and 13 are refused. This test comes
        // before the empty test, so over-long text always gets the length toast.
        if (string.length() > 12) {
            ToastUtils.showToast(KnightGroupSetttingsSetAnnouceActivity.this, "团宣言不超过12个字");
            return;
        }
        // Whitespace-only text is not empty and passes this check.
        if ((TextUtils.isEmpty(string))) {
            ToastUtils.showToast(KnightGroupSetttingsSetAnnouceActivity.this, "提交名称不符合规定哦～");
            return;
        }
        if (!NetworkUtils.isNetworkConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.network_disabled));
            return;
        }

        sendAnnounce(clubId, string);
    }

    /**
     * Skipped when the caller is finishing; the extras keys match those onCreate reads.
     */
    public static void start(Activity activity, int requestCode, String clubId, String announceText) {
        if (Utils.isActivityFinishing(activity))
            return;
        Intent intent = new Intent(activity, KnightGroupSetttingsSetAnnouceActivity.class);
        intent.putExtra("clubId", clubId);
        intent.putExtra("announceText", announceText);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            this.clubId = intent.getStringExtra("clubId");
            this.announceText = intent.getStringExtra("announceText");
        }
        // Must follow the extras read, since initView copies announceText into the input.
        initView();
    }
}
