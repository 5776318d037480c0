/*
 * A bottom dialog for a party room's settings. showRoom stores the room and permission, and
 * applyRoom shows or hides each row by PRoomPermission checks and loads the name, cover, avatar
 * and background. onClick checks the matching permission again, shows the toast "暂无此权限" when it is
 * missing, and otherwise opens an H5 page, the name edit activity, an image picker or the
 * background picker. Each change of the link switch posts is_link to the server. The background
 * picker is built on first use and kept until resetBackgroundsDialog; callers reach it through the
 * public background methods. showRoom must run before the setters, because they write into room.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.PRoomBean;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.activity.ModifyProomNameActivity;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.detail.refactor.livefeature.proom.utils.ProomUtils;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import org.json.JSONException;
import org.json.JSONObject;

public class PRoomSettingDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set only by showRoom; applyRoom and every setter read or write it, so it is null until
     * showRoom runs with a non-null room.
     */
    private PRoomBean room;
    private String liveId;
    private String roomId;
    /**
     * Used only when the background picker is first built; a picker that already exists keeps the
     * value it was built with.
     */
    private boolean fromOwner;

    private PRoomPermission permission;

    private Switch manageLianXianSwitch;
    private View manageLianXianLayout;

    private TextView nameText;
    private SimpleDraweeView coverView;//封面图
    private SimpleDraweeView avatarView;//头像图
    private SimpleDraweeView backgroundView;
    /**
     * Given to the background picker when it is built; assigning it later does not reach a picker
     * that already exists.
     */
    public PRoomChooseBackgroundListener backgroundListener;

    /**
     * Created lazily by showBackgroundsDialog and reused until resetBackgroundsDialog sets it back
     * to null.
     */
    private PRoomChooseBackgroundsDialog backgroundsDialog = null;

    private View contentView;
    private View manageView;
    private View linkLayout;
    private View linkline;
    private View helpBtn;
    private View backeroundTVBT;

    /**
     * The owner activity is set only when the context is an Activity; otherwise getOwnerActivity()
     * stays null, and the name, cover, avatar and background actions return without opening
     * anything.
     */
    public PRoomSettingDialog(@NonNull final Context context) {
        super(context, R.style.a49);
        final Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
            setOwnerActivity(activity);
        }
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.aew);
        bindViews();
    }

    //同步设置到服务器
    private void syncLinkSetting() {
        // Without link permission, changes to the switch stay local and are not sent.
        if (!PRoomPermission.hasAllowLink(permission)) {
            return;
        }
        // The body is {"is_link":1} when the switch is on and {"is_link":0} when it is off.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("is_link", manageLianXianSwitch.isChecked() ? 1 : 0);
        } catch (JSONException e) {

        }
        ProomNetUtils.updateRoomSetting(liveId, jsonObject.toString(), new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onResponse(BaseBean baseBean) {

            }

            @Override
            public void onFailure(HttpError httpError, int errno, String msg, BaseBean baseBean) {
                // The failure message is toasted only while manageView is visible and the message
                // is non-empty, and it uses the application context.
                if (manageView.getVisibility() != View.VISIBLE) {
                    return;
                }
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                }
            }
        });
    }

    private void openHelpPage() {
        // roomId comes from room.prid through applyRoom and is appended as the roomId query value.
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(H5UrlConstants.PROOM_HELP_URL + "?roomId=" + roomId);
        inner.setLiveId(liveId);
        inner.setShowTitle(false);
        inner.setShowShare(false);
        inner.start();
    }

    private void openProomRules() {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(HttpConstant.Proom.RULES_URL + "?roomId=" + roomId);
        inner.setLiveId(liveId);
        inner.setShowTitle(false);
        inner.setShowShare(false);
        inner.start();
        // The rules and policy pages close this dialog after opening, while openHelpPage leaves it
        // open.
        dismiss();
    }

    private void openProomPolicy() {
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(HttpConstant.Proom.POLICY_URL + "?roomId=" + roomId);
        inner.setLiveId(liveId);
        inner.setShowTitle(false);
        inner.setShowShare(false);
        inner.start();
        dismiss();
    }

    private void bindViews() {
        manageLianXianSwitch = findViewById(R.id.cws);
        manageLianXianSwitch.setOnCheckedChangeListener(this);
        View cancelBtn = findViewById(R.id.cwr);
        cancelBtn.setOnClickListener(this);
        // Hidden even though clicks are wired, so the cancel branch in onClick is reached only if
        // the view is made visible again.
        cancelBtn.setVisibility(View.GONE);

        contentView = findViewById(R.id.lh);
        manageView = findViewById(R.id.cwt);
        linkLayout = findViewById(R.id.d9q);
        linkline = findViewById(R.id.cwk);
        helpBtn = findViewById(R.id.cw4);
        backeroundTVBT = findViewById(R.id.cx1);
        helpBtn.setOnClickListener(this);
        backeroundTVBT.setOnClickListener(this);

        findViewById(R.id.cwq).setOnClickListener(this);
        nameText = findViewById(R.id.ed5);

        findViewById(R.id.cwd).setOnClickListener(this);
        coverView = findViewById(R.id.bb8);//封面图片

        findViewById(R.id.cw9).setOnClickListener(this);
        avatarView = findViewById(R.id.bb6);//头像

        findViewById(R.id.cw_).setOnClickListener(this);
        backgroundView = findViewById(R.id.bb7);//背景图

        findViewById(R.id.cwp).setOnClickListener(this);
    }

    //打开背景编辑框
    private void showBackgroundsDialog(boolean fromOwner) {

        // Needs an owner activity because the picker is built from it; without one the tap does
        // nothing.
        if (getOwnerActivity() == null) {
            return;
        }
        if (backgroundsDialog == null) {
            // Built once, with the room id, backgroundListener and fromOwner current at that
            // moment.
            backgroundsDialog = PRoomChooseBackgroundsDialog.Companion.newInstance(getOwnerActivity(), room.prid, backgroundListener, fromOwner);
        }
        backgroundsDialog.show();
    }

    //应用房间信息(更新部分界面)
    private void applyRoom(PRoomBean room, PRoomPermission permission) {
        if (room != null) {
            this.liveId = room.liveid;
            this.roomId = room.prid;
            // This runs before this.permission is assigned, so if the checked state changes, the
            // listener's syncLinkSetting sees the previous permission.
            manageLianXianSwitch.setChecked(room.isLink());
        }
        this.permission = permission;
        contentView.setVisibility(PRoomPermission.hasAllowLink(permission) ? View.VISIBLE : View.GONE);//关闭或开启连线管理
        manageView.setVisibility(PRoomPermission.hasAllowLink(this.permission) ? View.VISIBLE : View.GONE);
        helpBtn.setVisibility(PRoomPermission.hasAdminPermission(this.permission) ? View.VISIBLE : View.GONE);
        // Shown when any one of the kick, host, mic-switch or link-invite permissions is present.
        backeroundTVBT.setVisibility((PRoomPermission.hasKick(this.permission)
                || PRoomPermission.hasAsHost(this.permission)
                || PRoomPermission.hasSwitchMic(this.permission)
                || PRoomPermission.hasLinkInvite(this.permission)) ? View.VISIBLE : View.GONE);
        // For example, with no admin permission (helpBtn gone) and none of the four permissions
        // above (backeroundTVBT gone), hide is true and both linkLayout and its divider line are
        // hidden; if either view is visible, both stay shown.
        final boolean hide = (backeroundTVBT.getVisibility() != View.VISIBLE)
                && (helpBtn.getVisibility() != View.VISIBLE);
        linkLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
        linkline.setVisibility(hide ? View.GONE : View.VISIBLE);

        // Without basic permission, the two views ed3 and cwc are hidden and the per-field rows in
        // the else branch are left as they were.
        if (!PRoomPermission.hasBasicPermission(this.permission)) {
            findViewById(R.id.ed3).setVisibility(View.GONE);
            findViewById(R.id.cwc).setVisibility(View.GONE);
        } else {
            //修改房间名
            boolean permit = PRoomPermission.hasBaseInfo(this.permission);
            findViewById(R.id.btl).setVisibility(permit ? View.VISIBLE : View.GONE);
            findViewById(R.id.cwq).setVisibility(permit ? View.VISIBLE : View.GONE);
            // The name is always written and shown here, even when permit is false and its edit
            // row is hidden.
            setName(this.room.prname);

            //修改封面
            findViewById(R.id.btj).setVisibility(permit ? View.VISIBLE : View.GONE);
            findViewById(R.id.cwd).setVisibility(permit ? View.VISIBLE : View.GONE);

            //修改头像
            findViewById(R.id.bth).setVisibility(permit ? View.VISIBLE : View.GONE);
            findViewById(R.id.cw9).setVisibility(permit ? View.VISIBLE : View.GONE);
            // Cover and avatar load only with base-info permission; otherwise their views keep
            // whatever they showed before.
            if (permit) {
                setAvatar(this.room.avatar);
                setCover(this.room.cover);
            }

            //修改背景
            permit = PRoomPermission.hasBackground(this.permission);
            findViewById(R.id.bti).setVisibility(permit ? View.VISIBLE : View.GONE);
            findViewById(R.id.cw_).setVisibility(permit ? View.VISIBLE : View.GONE);
            if (permit) {
                setBackground(this.room.background);
            }

            // This branch runs only when hasBasicPermission is true, so the view is always set
            // visible here.
            findViewById(R.id.cwp).setVisibility(PRoomPermission.hasBasicPermission(this.permission) ? View.VISIBLE : View.GONE);
        }
    }

    //是否在显示选择背景界面
    public boolean isBackgroundsShowing() {
        return Utils.isDialogShowing(backgroundsDialog);
    }

    //重置背景选择界面
    public void resetBackgroundsDialog() {
        // Drops the reference without dismissing; the next showBackgroundsDialog builds a new
        // picker with the current listener and fromOwner.
        backgroundsDialog = null;
    }

    //关闭背景选择界面
    public void dismissBackgroundsDialog() {
        if (backgroundsDialog != null) {
            backgroundsDialog.dismiss();
        }
    }

    //选择了背景
    public void onBackgroundSelected(PRoomBackgroundBean background) {
        // The picker's listener is cleared before applyBackground, and then both the picker and
        // this dialog are dismissed.
        if (backgroundsDialog != null) {
            backgroundsDialog.setBackgroundListener(null);
            backgroundsDialog.applyBackground(background);
            backgroundsDialog.dismiss();
        }
        dismiss();
    }

    /** An uploaded background is being saved: the picker closes, the room shows it once saved. */
    public void onBackgroundUploadStart() {
        dismissBackgroundsDialog();
    }

    /** The room's background as the server keeps it now: the picker marks it as picked. */
    public void updateBackgroundInfo(PRoomBackgroundBean background) {
        // A null background or a missing picker is ignored.
        if (backgroundsDialog != null && background != null) {
            backgroundsDialog.setBackground(background);
        }
    }

    //更新背景界面
    public void updateBackgroundsDialog(String nextCursor, String jsonList) {
        // Does nothing when no picker has been built since the last reset.
        if (backgroundsDialog == null) {
            return;
        }
        backgroundsDialog.updateBackgrounds(nextCursor, jsonList);
    }

    /**
     * Like the other setters, this writes into room, so showRoom must have run first.
     */
    public void setAvatar(String url) {
        this.room.avatar = url;
        FrescoImageLoader.getInstance().loadImage(avatarView, url, "user_avatar");
    }

    public void setBackground(String url) {
        // A null or empty URL is replaced with a local drawable's URI, and that replacement is
        // also stored in room.background.
        if (TextUtils.isEmpty(url)) {
            url = FrescoImageLoader.getDrawableUri(R.drawable.c90);
        }
        this.room.background = url;
        FrescoImageLoader.getInstance().loadImage(backgroundView, url, "proom");
    }

    public void setCover(String url) {
        this.room.cover = url;
        FrescoImageLoader.getInstance().loadImage(coverView, url, "proom");
    }

    public void setName(String name) {
        this.room.prname = name;
        nameText.setText(name);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires both for user toggles and for setChecked in applyRoom when the checked state
        // actually changes.
        if (buttonView == manageLianXianSwitch) {
            syncLinkSetting();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.cwr) {
            dismiss();
        } else if (viewId == R.id.cw4) {
            // The click on cw4 (helpBtn) opens the rules page; the help page opens from cwp.
            openProomRules();
        } else if (viewId == R.id.cx1) {
            // The click on cx1 (backeroundTVBT) opens the policy page.
            openProomPolicy();
        } else if (viewId == R.id.cwq) {
            //修改房间名
            if (!PRoomPermission.hasBaseInfo(permission)) {
                ToastUtils.showToast(getContext(), "暂无此权限");
                return;
            }
            if (getOwnerActivity() != null) {
                ModifyProomNameActivity.Companion companion = ModifyProomNameActivity.Companion;
                companion.start(getOwnerActivity(), room.prname, room.prid);
            }
        } else if (viewId == R.id.cwd) {
            //修改封面图片
            if (!PRoomPermission.hasBaseInfo(permission)) {
                ToastUtils.showToast(getContext(), "暂无此权限");
                return;
            }
            Activity owner = getOwnerActivity();
            if (owner == null) {
                return;
            }
            // Request code 10002 marks the cover pick; the avatar pick below uses 10003.
            ProomUtils.pickImage(owner, 10002);
        } else if (viewId == R.id.cw9) {
            //修改头像
            if (!PRoomPermission.hasBaseInfo(permission)) {
                ToastUtils.showToast(getContext(), "暂无此权限");
                return;
            }
            Activity owner = getOwnerActivity();
            if (owner == null) {
                return;
            }
            ProomUtils.pickImage(owner, 10003);
        } else if (viewId == R.id.cw_) {
            //修改背景
            if (!PRoomPermission.hasBackground(permission)) {
                ToastUtils.showToast(getContext(), "暂无此权限");
                return;
            }
            // Passes the fromOwner saved by showRoom, but it only matters the first time the
            // picker is built.
            showBackgroundsDialog(fromOwner);
        } else if (viewId == R.id.cwp) {
            //帮助
            if (!PRoomPermission.hasBasicPermission(permission)) {
                ToastUtils.showToast(getContext(), "暂无此权限");
                return;
            }
            openHelpPage();
        }
    }

    /**
     * Runs on the first show(), so the window is sized before applyRoom fills the views; without a
     * window the default layout is kept.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        if (w == null) {
            return;
        }
        WindowManager.LayoutParams lp = w.getAttributes();
        // A fixed height of 360 dp converted to pixels, spanning the full width and anchored to
        // the bottom edge.
        lp.height = DisplayUtils.dip2px(360f);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.ey;
        w.setAttributes(lp);
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * The room's settings as the party room's watch screen opens them (not from the owner's own
     * go-live screen). dynamicBackground (the room's background moves) changes nothing here.
     */
    public void showSettings(PRoomBean room, PRoomPermission permission, boolean dynamicBackground) {
        // fromOwner is always false from here, and dynamicBackground is not used.
        showRoom(room, permission, false);
    }

    public void showRoom(PRoomBean room, PRoomPermission permission, boolean fromOwner) {
        // A null room leaves the dialog unshown and its state untouched.
        if (room == null) {
            return;
        }
        super.show();
        // room is assigned before applyRoom because applyRoom reads this.room for the name, cover,
        // avatar and background.
        this.room = room;
        this.fromOwner = fromOwner;
        applyRoom(room, permission);
    }
}
