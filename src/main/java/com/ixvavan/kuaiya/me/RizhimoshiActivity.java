/*
 * A debug settings screen where each switch is an ImageView whose picture mirrors a stored flag:
 * b5y when the flag is set and b5x when it is cleared. onCreate reads each flag once, paints the
 * matching image and registers this activity as the click listener. onClick then flips the stored
 * flag and repaints the same view, so the stored value decides the picture and the image is never
 * read back. Other rows start a log upload, open a proxy dialog or export the chat database. The
 * debug-plugin switch is shown only when an mm_log file under the app root holds the text open.
 */
package com.ixvavan.kuaiya.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.me.FlutterProxySettingDialogManager;
import com.bralefen.plugin.PluginDebug;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.VideoRenderSurfaceViewPlugin;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;
import com.qihoo.qchat.agent.QChatAgent;

import java.io.File;

/**
 * Acts as the single click listener for every row, so each new clickable view needs both a
 * setOnClickListener call in onCreate and a case in onClick.
 */
public class RizhimoshiActivity extends BaseActivity implements View.OnClickListener{
    private ImageView monitorSwitchView;
    /**
     * Stays null unless onCreate found mm_log set to open, which is why the permission callback
     * checks it before use.
     */
    private ImageView debugSwitchView;
    private TextView uploadOffButton;
    private TextView uploadOnButton;
    private ImageView uploadSwitchView;
    private ImageView logSwitchView;
    private View proxySettingView;
    private ImageView h265SwitchView;
    private ImageView lowSwitchView;
    private ImageView prefSwitchView;
    private ImageView liteSwitchView;
    private ImageView flagSwitchView;
    private ImageView optionSwitchView;
    private ImageView lowFrameSwitchView;
    /**
     * Wraps the monitor switch, and onCreate makes it visible only when the separate show flag is
     * 1.
     */
    private LinearLayout monitorLayout;


    @Override
    public void onClick(View view) {
        // Each toggle case follows one pattern: read the flag, set the image for the new state,
        // then write the opposite value.
        switch (view.getId()) {
            case R.id.dug:
                // Clearing removes the key instead of writing 0, and getInt falls back to its
                // default of 0, so a missing key and 0 both read as off. For example, a stored 1
                // makes this click remove the key and show b5x, and the next click reads 0, stores
                // 1 and shows b5y.
                if (PreferenceManagerLite.getInt("key_watches_monitor_switch_new", 0) == 1) {
                    monitorSwitchView.setImageResource(R.drawable.b5x);
                    PreferenceManagerLite.remove("key_watches_monitor_switch_new");
                } else {
                    monitorSwitchView.setImageResource(R.drawable.b5y);
                    PreferenceManagerLite.putInt("key_watches_monitor_switch_new",1);
                }
                break;
            case R.id.bgn:
                // Same remove-or-store-1 toggle as the monitor switch, using the shared upload key
                // from PreferenceManager.
                if (PreferenceManagerLite.getInt(PreferenceManager.KEY_UPLOAD_SWITCH, 0) == 1) {
                    uploadSwitchView.setImageResource(R.drawable.b5x);
                    PreferenceManagerLite.remove(PreferenceManager.KEY_UPLOAD_SWITCH);
                } else {
                    uploadSwitchView.setImageResource(R.drawable.b5y);
                    PreferenceManagerLite.putInt(PreferenceManager.KEY_UPLOAD_SWITCH,1);
                }
                break;
            case R.id.duh:
                if (PreferenceManagerLite.getInt(PreferenceManager.KEY_LOG_SWITCH, 0) == 1) {
                    logSwitchView.setImageResource(R.drawable.b5x);
                    PreferenceManagerLite.remove(PreferenceManager.KEY_LOG_SWITCH);
                } else {
                    logSwitchView.setImageResource(R.drawable.b5y);
                    PreferenceManagerLite.putInt(PreferenceManager.KEY_LOG_SWITCH,1);
                }
                break;
            case R.id.bka:
                // Both upload buttons show the same toast and pass the current user id to
                // uploadLog. They differ only in the second argument: 1 here and 0 for the other
                // button.
                ToastUtils.showToast(this, "正在上传,请稍候...", true);
                LogManager.getInstance().uploadLog(UserUtilsLite.getUserId(), 1, true);
                break;
            case R.id.bkb:
                ToastUtils.showToast(this, "正在上传,请稍候...", true);
                LogManager.getInstance().uploadLog(UserUtilsLite.getUserId(), 0, true);
                break;
            case R.id.a4w:
                // The debug switch flips only after the permission request succeeds. onFail does
                // nothing, so the flag and the image stay as they were.
                PermissionManager mPermissionManager = new PermissionManager();
                mPermissionManager.requestPermission(RizhimoshiActivity.this, new PermissionManager.PermissionRequstCallBack() {
                    @Override
                    public void onSuccess() {
                        // debugSwitchView is assigned only when onCreate showed the debug row, so
                        // this guard covers the case where it was never set.
                        if (debugSwitchView != null) {
                            if (PreferenceCacheManagerLite.isWatchesDebugOn()) {
                                debugSwitchView.setImageResource(R.drawable.b5x);
                                // This flag is kept in PreferenceCacheManagerLite rather than
                                // PreferenceManagerLite, and PluginDebug is disabled or enabled in
                                // step with it on each flip.
                                PreferenceCacheManagerLite.remove("key_watches_debug_switch_506");
                                PluginDebug.disable();
                            } else {
                                debugSwitchView.setImageResource(R.drawable.b5y);
                                PreferenceCacheManagerLite.putInt("key_watches_debug_switch_506", 1);
                                PluginDebug.enable();
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                    }
                });
                break;
            case R.id.aaf:
                //h265 开关
                if (PreferenceManagerLite.getInt("key_live_h265_switch", 0) == 1) {
                    h265SwitchView.setImageResource(R.drawable.b5x);
                    PreferenceManagerLite.remove("key_live_h265_switch");
                } else {
                    h265SwitchView.setImageResource(R.drawable.b5y);
                    PreferenceManagerLite.putInt("key_live_h265_switch",1);
                }
                break;
            case R.id.aag:
                if (PreferenceManagerLite.getInt("key_use_low_switch", 0) == 1) {
                    lowSwitchView.setImageResource(R.drawable.b5x);
                    PreferenceManagerLite.remove("key_use_low_switch");
                } else {
                    lowSwitchView.setImageResource(R.drawable.b5y);
                    PreferenceManagerLite.putInt("key_use_low_switch",1);
                }
                break;
            case R.id.aae:
                // The pref, lite, flag and option switches go through boolean getters and setters
                // on the managers instead of raw int keys, so clearing calls the setter with false
                // rather than remove.
                if (PreferenceManager.isPrefSwitchOn()) {
                    prefSwitchView.setImageResource(R.drawable.b5x);
                    PreferenceManager.setPrefSwitchOn(false);
                } else {
                    prefSwitchView.setImageResource(R.drawable.b5y);
                    PreferenceManager.setPrefSwitchOn(true);
                }
                break;
            case R.id.bfe:
                if (PreferenceManagerLite.isLiteSwitchOn()) {
                    liteSwitchView.setImageResource(R.drawable.b5x);
                    PreferenceManagerLite.setLiteSwitchOn(false);
                } else {
                    liteSwitchView.setImageResource(R.drawable.b5y);
                    PreferenceManagerLite.setLiteSwitchOn(true);
                }
                break;
            case R.id.cvi:
                if (PreferenceManager.isFlagSwitchOn()) {
                    flagSwitchView.setImageResource(R.drawable.b5x);

                    PreferenceManager.setFlagSwitchOn(false);
                } else {
                    flagSwitchView.setImageResource(R.drawable.b5y);
                    PreferenceManager.setFlagSwitchOn(true);
                }
                break;
            case R.id.cvh:
                if (PreferenceManager.isOptionSwitchOn()) {
                    optionSwitchView.setImageResource(R.drawable.b5x);
                    PreferenceManager.setOptionSwitchOn(false);
                } else {
                    optionSwitchView.setImageResource(R.drawable.b5y);
                    PreferenceManager.setOptionSwitchOn(true);
                }
                break;
            case R.id.bmf:
                //低帧率开关
                if (PreferenceManager.isLowFrameOn()) {
                    lowFrameSwitchView.setImageResource(R.drawable.b5x);
                    PreferenceManager.setLowFrameOn(false);
                    // The static renderer flag is written alongside the stored value, so the two
                    // agree after every click.
                    VideoRenderSurfaceViewPlugin.IS_LOW_FRAME = false;
                } else {
                    lowFrameSwitchView.setImageResource(R.drawable.b5y);
                    PreferenceManager.setLowFrameOn(true);
                    VideoRenderSurfaceViewPlugin.IS_LOW_FRAME = true;
                }
                break;
            case R.id.cj0:
                // The toast is shown directly after exportDB returns.
                QChatAgent.getInstance().exportDB();
                ToastUtils.show(AppEnvLite.getContext(),"导出成功！");
                break;
            case R.id.ai0:
                // A new dialog manager is built on each click.
                showProxySettingDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Finishes this activity.
     */
    public void onClickTopLeftListener(View view) {
        finish();
    }

    private TopBarView topBar;
    private TextView channelText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cq);
        monitorLayout= (LinearLayout) findViewById(R.id.bce);
        // This only ever makes the row visible. When the show flag is not 1, the row keeps
        // whatever visibility the layout gives it.
        if (PreferenceManagerLite.getInt("key_watches_monitor_switch_show", 0) == 1) {
            monitorLayout.setVisibility(View.VISIBLE);
        }
        channelText=(TextView) findViewById(R.id.bk_);
        // Prefixes the build channel from AppEnvLite with a fixed label.
        channelText.setText("渠道："+ AppEnvLite.getChannel());
        topBar=(TopBarView)findViewById(R.id.d0);
        topBar.titleView.setText("日志模式");
        uploadOffButton = (TextView) findViewById(R.id.bkb);
        logSwitchView = (ImageView) findViewById(R.id.duh);
        uploadOffButton.setOnClickListener(this);
        uploadOnButton = (TextView) findViewById(R.id.bka);
        uploadOnButton.setOnClickListener(this);
        proxySettingView = (View) findViewById(R.id.ai0);
        proxySettingView.setOnClickListener(this);
        // The initial image uses the same test as onClick, value 1 means set, so the first paint
        // and later clicks agree.
        if (PreferenceManagerLite.getInt(PreferenceManager.KEY_LOG_SWITCH, 0) == 1) {
            logSwitchView.setImageResource(R.drawable.b5y);
        } else {
            logSwitchView.setImageResource(R.drawable.b5x);
        }
        logSwitchView.setOnClickListener(this);
        uploadSwitchView = (ImageView) findViewById(R.id.bgn);
        if (PreferenceManagerLite.getInt(PreferenceManager.KEY_UPLOAD_SWITCH, 0) == 1) {
            uploadSwitchView.setImageResource(R.drawable.b5y);
        } else {
            uploadSwitchView.setImageResource(R.drawable.b5x);
        }
        uploadSwitchView.setOnClickListener(this);
        monitorSwitchView = (ImageView) findViewById(R.id.dug);
        if (PreferenceManagerLite.getInt("key_watches_monitor_switch_new", 0) == 1) {
            monitorSwitchView.setImageResource(R.drawable.b5y);
        } else {
            monitorSwitchView.setImageResource(R.drawable.b5x);
        }
        monitorSwitchView.setOnClickListener(this);
        h265SwitchView = (ImageView) findViewById(R.id.aaf);
        if (PreferenceManagerLite.getInt("key_live_h265_switch", 0) == 1) {
            h265SwitchView.setImageResource(R.drawable.b5y);
        } else {
            h265SwitchView.setImageResource(R.drawable.b5x);
        }
        h265SwitchView.setOnClickListener(this);
        lowSwitchView = (ImageView) findViewById(R.id.aag);
        if (PreferenceManagerLite.getInt("key_use_low_switch", 0) == 1) {
            lowSwitchView.setImageResource(R.drawable.b5y);
        } else {
            lowSwitchView.setImageResource(R.drawable.b5x);
        }
        lowSwitchView.setOnClickListener(this);
        prefSwitchView = (ImageView) findViewById(R.id.aae);
        // From here the remaining switches read their boolean getters for the first paint,
        // matching the getters onClick uses to flip them.
        if (PreferenceManager.isPrefSwitchOn()) {
            prefSwitchView.setImageResource(R.drawable.b5y);
        } else {
            prefSwitchView.setImageResource(R.drawable.b5x);
        }
        prefSwitchView.setOnClickListener(this);
        liteSwitchView = (ImageView) findViewById(R.id.bfe);
        if (PreferenceManagerLite.isLiteSwitchOn()) {
            liteSwitchView.setImageResource(R.drawable.b5y);
        } else {
            liteSwitchView.setImageResource(R.drawable.b5x);
        }
        liteSwitchView.setOnClickListener(this);
        flagSwitchView = (ImageView) findViewById(R.id.cvi);
        if (PreferenceManager.isFlagSwitchOn()) {
            flagSwitchView.setImageResource(R.drawable.b5y);
        } else {
            flagSwitchView.setImageResource(R.drawable.b5x);
        }
        flagSwitchView.setOnClickListener(this);
        optionSwitchView = (ImageView) findViewById(R.id.cvh);
        if (PreferenceManager.isOptionSwitchOn()) {
            optionSwitchView.setImageResource(R.drawable.b5y);
        } else {
            optionSwitchView.setImageResource(R.drawable.b5x);
        }
        optionSwitchView.setOnClickListener(this);
        lowFrameSwitchView = (ImageView) findViewById(R.id.bmf);
        if (PreferenceManager.isLowFrameOn()) {
            lowFrameSwitchView.setImageResource(R.drawable.b5y);
        } else {
            lowFrameSwitchView.setImageResource(R.drawable.b5x);
        }
        lowFrameSwitchView.setOnClickListener(this);
        findViewById(R.id.cj0).setVisibility(View.GONE);
        //mm_log 文件内容为 open 时显示调试开关
        try {
            // mm_log is looked up directly under FileUtilsLite's root directory. Its text is
            // trimmed and must then equal open exactly, so open followed by a newline passes but
            // OPEN does not.
            File dir = new File(FileUtilsLite.getRootDir(), "mm_log");
            if (dir.exists()) {
                String text = FileUtilsLite.readFile(dir.getAbsolutePath());
                if (text != null && "open".equals(text.trim())) {
                    // Showing the row, assigning debugSwitchView and attaching the listener happen
                    // together, so the debug case in onClick can only fire once the field is set.
                    findViewById(R.id.a4v).setVisibility(View.VISIBLE);
                    debugSwitchView = (ImageView) findViewById(R.id.a4w);
                    debugSwitchView.setOnClickListener(this);
                    if (PreferenceCacheManagerLite.isWatchesDebugOn()) {
                        debugSwitchView.setImageResource(R.drawable.b5y);
                    } else {
                        debugSwitchView.setImageResource(R.drawable.b5x);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Repeats the log and upload image mapping from above with the same keys, so the pictures
        // come out the same.
        if (PreferenceManagerLite.getInt(PreferenceManager.KEY_LOG_SWITCH, 0) == 1) {
            logSwitchView.setImageResource(R.drawable.b5y);
        } else {
            logSwitchView.setImageResource(R.drawable.b5x);
        }
        if (PreferenceManagerLite.getInt(PreferenceManager.KEY_UPLOAD_SWITCH, 0) == 1) {
            uploadSwitchView.setImageResource(R.drawable.b5y);
        } else {
            uploadSwitchView.setImageResource(R.drawable.b5x);
        }
        // Both upload buttons get the same background and text color.
        uploadOffButton.setBackgroundResource(R.drawable.yg);
        uploadOffButton.setTextColor(getResources().getColor(R.color.wo));
        uploadOnButton.setBackgroundResource(R.drawable.yg);
        uploadOnButton.setTextColor(getResources().getColor(R.color.wo));
    }

    /**
     * Holds the most recently created dialog manager, replaced on each proxy-row click.
     */
    FlutterProxySettingDialogManager proxySettingDialog;

    void showProxySettingDialog() {
        proxySettingDialog = new FlutterProxySettingDialogManager(this);
        proxySettingDialog.show();
    }
}
