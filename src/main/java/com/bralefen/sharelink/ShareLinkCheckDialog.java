/*
 * Shows a confirmation screen for a parsed share-link cipher, with the sharer's avatar and
 * nickname, a message, and confirm and cancel buttons. launch debounces calls and starts this
 * activity with the CipherParseBean in an intent extra; onCreate and onNewIntent read that extra
 * and bind it to the views. Confirm, when online and a schema is present, posts close events,
 * opens the schema with from_anhao=1, reports action "1" and clears the pending bean in
 * ShareLinkManager; cancel and back report "0" and clear it.
 */
package com.bralefen.sharelink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.sharelink.bean.CipherParseBean;
import com.bralefen.sharelink.bean.CloseLoginBean;
import com.bralefen.sharelink.bean.SharelinkColseLinkBean;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.qihoo.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 暗号解析确认窗口
 */
public class ShareLinkCheckDialog extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Null when the intent carries no extra; then nothing is bound and both buttons only finish
     * the screen.
     */
    private CipherParseBean cipherParseBean;

    private SimpleDraweeView avatarView;
    private TextView nicknameView;
    private TextView confirmContentView;
    private Button cancelButton, confirmButton;

    /**
     * Each view is null-checked and each text is applied only when non-empty, so the layout's
     * default text stays for missing values.
     */
    private void bindData(CipherParseBean bean) {
        if (null == bean) {
            return;
        }
        if (null != bean.share && null != avatarView) {
            if (!TextUtils.isEmpty(bean.share.avatar)) {
                LivingLog.logDebug("CihperParse", "intentCipherParseBean.sharer.avatar====" + bean.share.avatar);
                FrescoImageLoader.getInstance().loadImage(avatarView, bean.share.avatar, "user_avatar");
            }
            if (!TextUtils.isEmpty(bean.share.nickname)) {
                if (null != nicknameView) {
                    nicknameView.setText(bean.share.nickname);
                }
            }
        }
        if (null != bean.confirm && null != confirmContentView && null != confirmButton) {
            if (!TextUtils.isEmpty(bean.confirm.content)) {
                confirmContentView.setText(bean.confirm.content);
            }
            if (!TextUtils.isEmpty(bean.confirm.button_text)) {
                confirmButton.setText(bean.confirm.button_text);
            }
        }
    }

    /**
     * Static, so the 500 ms window is shared by every launch call in the process, across
     * activities.
     */
    public static long lastLaunchTime = 0;

    public static void launch(Activity activity, CipherParseBean cipherParseBean) {
        long currentTime = SystemClock.uptimeMillis();
        // Example: calls at 1000 and 1300 ms uptime differ by 300, so the second is dropped; a
        // call at 1600 ms differs by 600 and goes ahead. The time is stored before the null checks
        // below, so a call that then bails out still opens a new window.
        if (currentTime - lastLaunchTime > 500){
            lastLaunchTime = currentTime;
        }else {
            return;
        }
        if (null == activity || activity.isFinishing() || null == cipherParseBean) {
            return;
        }
        Intent _intent = new Intent();
        // This key must match the one read in initView and onNewIntent.
        _intent.putExtra("ShareLinkCheckDialog_intent", cipherParseBean);
        _intent.setClass(activity, ShareLinkCheckDialog.class);
        activity.startActivity(_intent);
    }

    private void initView() {
        avatarView = (SimpleDraweeView) findViewById(R.id.b82);
        nicknameView = (TextView) findViewById(R.id.dut);
        confirmContentView = (TextView) findViewById(R.id.dus);
        confirmButton = (Button) findViewById(R.id.vg);
        cancelButton = (Button) findViewById(R.id.vd);
        // Both buttons are used at once, so the layout must contain vg and vd or this throws.
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        Intent _intent = getIntent();
        if (null != _intent) {
            cipherParseBean = _intent.getParcelableExtra("ShareLinkCheckDialog_intent");
        }
        bindData(cipherParseBean);
    }

    @Override
    public void onBackPressed() {
        if (null != cipherParseBean) {
            ShareLinkManager.getInstance().reportCipherAction(cipherParseBean.cipher_id, "0");
            ShareLinkManager.getInstance().clearPendingBean();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.vg:{
                // Returns without finish when offline, so the screen stays open for another try.
                if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())){
                    ToastUtils.showToast(AppEnvLite.getContext(), "请检查网络");
                    return;
                }
                // With no bean or an empty schema the screen just closes, without a report or
                // clearing the pending bean.
                if (cipherParseBean != null && !TextUtils.isEmpty(cipherParseBean.schema)) {
                    LivingLog.logDebug("CihperParse", "暗号点击确定---11111");
                    //通知关闭登录弹窗
                    EventBusManager.getInstance().getEventBus().post(new CloseLoginBean());
                    //关闭sharelinkActivity
                    EventBusManager.getInstance().getEventBus().post(new SharelinkColseLinkBean());
                    LivingLog.logDebug("EventBus-CihperParse","111111");
                    Map<String, String> map = new HashMap<>();
                    map.put("from_anhao", "1");
                    // Adds from_anhao=1 to the schema's parameters before the in-app page is
                    // opened with it.
                    String gotoSchema = JumpUtils.H5Inner.appendParams(cipherParseBean.schema, map);
                    LivingLog.logDebug("CihperParse", "暗号点击确定---schema==" + gotoSchema);
                    JumpUtils.H5Inner.create(gotoSchema).start(this);
                    // Reported only after navigation starts; "1" marks confirm, while cancel and
                    // back send "0".
                    ShareLinkManager.getInstance().reportCipherAction(cipherParseBean.cipher_id, "1");
                    ShareLinkManager.getInstance().clearPendingBean();
                }
                finish();
                break;
            }
            case R.id.vd:{
                if (null != cipherParseBean) {
                    ShareLinkManager.getInstance().reportCipherAction(cipherParseBean.cipher_id, "0");
                    ShareLinkManager.getInstance().clearPendingBean();
                }
                finish();
                break;
            }
            default:{
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ahc);
        setWindowOption(false);
        initView();
        LivingLog.logDebug("CihperParse", "onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LivingLog.logDebug("CihperParse", "onNewIntent");
        // Replacing the intent makes later getIntent calls see the new one; if it lacks the extra,
        // the bean becomes null and the views keep the previous text.
        setIntent(intent);
        if (null != intent) {
            cipherParseBean = intent.getParcelableExtra("ShareLinkCheckDialog_intent");
        }
        bindData(cipherParseBean);
    }
}
