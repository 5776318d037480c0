/*
 * Shows one toggle for a club's auto-apply setting and sends each tap to the server through
 * NetManagerUtils.setAutoApply. start passes the current state and club id as extras. onCreate
 * builds the view, then loadIntentState copies those extras into the toggle. A tap requests the
 * opposite of what the toggle shows, and the toggle flips only once a parsable response arrives,
 * while the requesting flag blocks further taps until the call ends. On back, finishWithResult
 * hands the toggle's final state to the caller under result code 1003.
 */
package com.bralefen.knight.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.activities.KnightGroupBaseActivity;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;

public class KnightGroupSettingsAutoApplyActivity extends KnightGroupBaseActivity {
    /**
     * Copied from the "isAutoApply" extra in loadIntentState, defaulting to false; after that the
     * toggle's selected state is the live value.
     */
    private boolean autoApply = false;
    private ImageView autoApplyView;
    private String clubId;
    /**
     * Set before a request starts and cleared in both onResponse and onFailure, so taps made while
     * a request is pending are dropped instead of sending a second toggle.
     */
    private boolean requesting = false;

    private static final String tag = KnightGroupSettingsAutoApplyActivity.class.getSimpleName();


    @Override
    protected int getLayoutId() {
        return R.layout.cs;
    }

    private void initView() {
        titleBar.titleView.setText(R.string.aej);
        titleBar.rightIconView.setVisibility(View.GONE);
        autoApplyView = findViewById(R.id.beu);
        autoApplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (requesting) {
                    return;
                }
                requesting = true;

                // Sends the negation of what the toggle shows: a selected toggle requests false.
                // The view itself stays unchanged until the response arrives.
                NetManagerUtils.setAutoApply(clubId, !autoApplyView.isSelected(), new ModelRequestListener<BaseBean>() {


                    @Override
                    public void onAsyncResponse(final BaseBean response) {
                    }

                    @Override
                    public void onResponse(final BaseBean response) {
                        try {
                            final JSONObject json = new JSONObject(response.data);
                            String toast = json.optString("toast");
                            ToastUtils.showToast(KnightGroupSettingsAutoApplyActivity.this, toast);
                            // The flip happens only after response.data parsed as JSON; a parse
                            // failure jumps to the catch, so the toggle keeps its old state, and
                            // requesting is cleared afterwards either way.
                            autoApplyView.setSelected(!autoApplyView.isSelected());
                        } catch (Exception e) {
                            LivingLog.logDebug(tag, e.getLocalizedMessage());
                        }
                        requesting = false;
                    }


                    @Override
                    public void onFailure(HttpError error, int errno, String msg, BaseBean errBean) {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.showToast(KnightGroupSettingsAutoApplyActivity.this, msg);
                        } else {
                            // With no server message, a generic retry text is shown through the
                            // application context.
                            String message = StringUtilsLite.getString(com.qihoo.qchat.R.string.network_request_failure_later_retry);
                            ToastUtils.showToast(AppEnvLite.getContext(), message);
                        }
                        requesting = false;
                    }
                });

            }
        });
    }

    /**
     * The caller receives what the toggle shows at exit.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("isAutoApply", autoApplyView.isSelected());
        setResult(1003, intent);
        finish();
    }


    @Override
    public void onBackPressed() {
        // The result is set first: finish hands the caller only the result set before it, and
        // super.onBackPressed() finishes the activity too.
        finishWithResult();
        super.onBackPressed();
    }

    /**
     * Does nothing when the caller is finishing; the extras keys here must match those
     * loadIntentState reads.
     */
    public static void start(Activity activity, int requestCode, boolean selectStatus, String id) {
        if (Utils.isActivityFinishing(activity))
            return;
        Intent intent = new Intent(activity, KnightGroupSettingsAutoApplyActivity.class);
        intent.putExtra("isAutoApply", selectStatus);
        intent.putExtra("club_id", id);
        activity.startActivityForResult(intent, requestCode);
    }

    private void loadIntentState() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives false; a missing club id leaves clubId null, and that null is
            // passed to setAutoApply as is.
            autoApply = intent.getBooleanExtra("isAutoApply", false);
            clubId = intent.getStringExtra("club_id");
        }
        // Dereferences autoApplyView, so this must run after initView has found it.
        autoApplyView.setSelected(autoApply);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView comes first because loadIntentState writes into the view it finds.
        initView();

        loadIntentState();
    }
}
