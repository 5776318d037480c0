/*
 * Shows a bottom sheet of link-mic controls for one link, described by a LinkControlBean, and
 * sends the user's choice to the server through ProomNetUtils. Callers must call setData before
 * show. show dismisses the dialog at once if no bean was set; otherwise refreshControls shows one
 * of two panels: the "me" panel (mode entries, audio switch, zoom) or the "other" panel (zoom,
 * audio, video and end-link texts), as permission allows. onClick maps each tapped view id to a
 * request and then dismisses. Only the audio and video requests write their result back into the
 * bean; mode, zoom and end-link requests only report failures.
 */
package com.bralefen.detail.refactor.livefeature.proom.linkmic;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.virtuallive.manager.VirtualLiveManager;
import com.bralefen.virtuallive.view.VirtualLiveCircleProgress;
import com.lidroid.xutils.BaseBean;
import com.qihoo.qchatkit.R;

public class LinkMineControlDialog extends Dialog implements View.OnClickListener {
    /**
     * The link being controlled; it stays null until setData is called. Every request and
     * refreshControls read it, and show refuses to stay open without it.
     */
    private LinkControlBean linkBean;
    private PRoomPermission permission;

    private LinearLayout meControlsLayout = null;
    private RelativeLayout zoomLayout = null;
    private RelativeLayout videoModeLayout = null;
    private RelativeLayout audioModeLayout = null;
    private RelativeLayout arModeLayout = null;
    private ImageView videoModeIcon = null;
    private ImageView audioModeIcon = null;
    private ImageView arModeIcon = null;
    private ImageView audioSwitchIcon = null;
    private ImageView zoomIcon = null;

    private LinearLayout otherControlsLayout = null;
    private TextView zoomText;
    private TextView audioText;
    private TextView videoText;
    private TextView endLinkText;
    private View zoomDivider;
    private View audioDivider;
    private View videoDivider;

    private VirtualLiveCircleProgress zoomProgress = null;
    /**
     * Overwritten on each tap of the video text with the current video state before it is toggled;
     * it is package-visible, so other code in this package can read the last value.
     */
    boolean videoPending = false;

    /**
     * Views do not exist until onCreate runs bindViews, so the fields below stay null until the
     * first show.
     */
    public LinkMineControlDialog(@NonNull Context context) {
        super(context, R.style.UserMiniDialog);
    }

    /**
     * Sends changeLinkMedia with the fourth argument true; requestVideoChange passes false there.
     * A failure is only logged and changes nothing locally. The dialog is not redrawn after
     * success, so the new state appears on the next show.
     */
    private void requestAudioChange(boolean isOpen) {
        ProomNetUtils.changeLinkMedia(linkBean.getProomId(), linkBean.getLiveid(), linkBean.getLinkid(), true, isOpen, new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                LivingLog.logInfo("wzt-change", "changeAudio, errno:" + errno + ", msg:" + msg);
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onResponse(BaseBean response) {
                // A non-null response with a nonzero errno is ignored. On errno 0, a holder of the
                // switch-mic permission updates the bean's allow flag; anyone else updates the
                // open flag.
                if (response != null && response.errno == 0) {
                    if (PRoomPermission.hasSwitchMic(permission)) {
                        linkBean.allowAudio(isOpen);
                    }else{
                        linkBean.openAudio(isOpen);
                    }
                }
            }
        });
    }

    /**
     * Works like requestAudioChange but for video, passing false as the media flag and updating
     * the bean's video allow or open flag on errno 0.
     */
    private void requestVideoChange(boolean isOpen) {
        ProomNetUtils.changeLinkMedia(linkBean.getProomId(), linkBean.getLiveid(), linkBean.getLinkid(), false, isOpen, new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                LivingLog.logInfo("wzt-change", "changeVideo, errno:" + errno + ", msg:" + msg);
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onResponse(BaseBean response) {
                if (response != null && response.errno == 0) {
                    if (PRoomPermission.hasSwitchMic(permission)) {
                        linkBean.allowVideo(isOpen);
                    }else{
                        linkBean.openVideo(isOpen);
                    }
                }
            }
        });
    }

    /**
     * Relies on the layout set in onCreate, so it must run after setContentView. The dialog is the
     * click listener for every view registered here, and onClick dispatches on the same ids.
     */
    private void bindViews() {
        zoomText = findViewById(com.ixvavan.kuaiya.R.id.f1r);
        audioText = findViewById(com.ixvavan.kuaiya.R.id.iw);
        videoText = findViewById(com.ixvavan.kuaiya.R.id.eo0);
        endLinkText = findViewById(com.ixvavan.kuaiya.R.id.d3v);
        zoomDivider = findViewById(com.ixvavan.kuaiya.R.id.f1q);
        audioDivider = findViewById(com.ixvavan.kuaiya.R.id.enx);
        videoDivider = findViewById(com.ixvavan.kuaiya.R.id.c88);
        zoomText.setOnClickListener(this);
        audioText.setOnClickListener(this);
        videoText.setOnClickListener(this);
        endLinkText.setOnClickListener(this);
        // This view has no case in onClick, so tapping it only reaches the final dismiss.
        findViewById(com.ixvavan.kuaiya.R.id.bu3).setOnClickListener(this);

        meControlsLayout = findViewById(com.ixvavan.kuaiya.R.id.bsn);
        otherControlsLayout = findViewById(com.ixvavan.kuaiya.R.id.bsq);

        LinearLayout buttonsLayout = findViewById(com.ixvavan.kuaiya.R.id.bso);
        RelativeLayout audioLayout = findViewById(com.ixvavan.kuaiya.R.id.d2p);

        audioSwitchIcon = findViewById(com.ixvavan.kuaiya.R.id.b6_);
        audioSwitchIcon.setOnClickListener(this);

        zoomLayout = findViewById(com.ixvavan.kuaiya.R.id.d3s);
        zoomIcon = findViewById(com.ixvavan.kuaiya.R.id.b7w);
        zoomIcon.setOnClickListener(this);

        videoModeLayout = findViewById(com.ixvavan.kuaiya.R.id.d38);
        videoModeLayout.setOnClickListener(this);
        audioModeLayout = findViewById(com.ixvavan.kuaiya.R.id.d36);
        audioModeLayout.setOnClickListener(this);
        arModeLayout = findViewById(com.ixvavan.kuaiya.R.id.d37);
        arModeLayout.setOnClickListener(this);

        videoModeIcon = findViewById(com.ixvavan.kuaiya.R.id.b71);
        audioModeIcon = findViewById(com.ixvavan.kuaiya.R.id.b6z);
        arModeIcon = findViewById(com.ixvavan.kuaiya.R.id.b70);

        // checkVirtualLive looks this view up again if it is still null.
        zoomProgress = findViewById(com.ixvavan.kuaiya.R.id.esb);
    }

    /**
     * Sends the requested mode ("audio", "video" or "ar" from onClick) together with the link's
     * ids and uid. On failure, it shows the server message as a short toast when the message is
     * non-empty and writes the error to both logs. Success does nothing locally, so the bean's
     * mode is not updated here.
     */
    private void changeMode(String mode) {
        ProomNetUtils.linkChangeMode(linkBean.getProomId(), linkBean.getLiveid(), linkBean.getLinkid(), linkBean.getUid(), mode, new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                LivingLog.logInfo("wzt-change", "linkChangeMode, errno:" + errno + ", msg:" + msg);
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showShortToast(AppEnvLite.getContext(), msg);
                }
                LogManager.getInstance().writeLog("proom-new", "linkChangeMode, errno:" + errno + ", msg:" + msg);
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onResponse(BaseBean response) {
            }
        });
    }

    /**
     * Unlike the other requests, this one sends only the proom id and link id; a failure is only
     * logged.
     */
    private void endLink() {
        ProomNetUtils.linkEnd(linkBean.getProomId(), linkBean.getLinkid(), new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                LivingLog.logInfo("wzt-change", "linkEnd, errno:" + errno + ", msg:" + msg);
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onResponse(BaseBean response) {
            }
        });
    }

    /**
     * Sends the bean's current isBigger value unchanged. Failures are toasted and logged as in
     * changeMode, and success leaves the bean as it was.
     */
    private void zoomLink() {
        ProomNetUtils.linkZoom(linkBean.getProomId(), linkBean.getLiveid(), linkBean.getLinkid(), linkBean.getUid(), linkBean.isBigger(), new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                LivingLog.logInfo("wzt-change", "linkZoom, errno:" + errno + ", msg:" + msg);
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showShortToast(AppEnvLite.getContext(), msg);
                }
                LogManager.getInstance().writeLog("proom-new", "linkZoom, errno:" + errno + ", msg:" + msg);
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onResponse(BaseBean response) {
            }
        });
    }

    /**
     * Computes showZoom once: it needs both the zoom permission and a zoomable link. It then
     * branches on whether the link belongs to the current user, and shows exactly one of the two
     * control panels.
     */
    private void refreshControls() {
        boolean showZoom = PRoomPermission.hasZoom(permission) && linkBean.isZoomable();
        if (linkBean.isMe()) {//自己的控制
            if (this.meControlsLayout != null) {
                this.meControlsLayout.setVisibility(View.VISIBLE);
            }
            if (this.otherControlsLayout != null) {
                this.otherControlsLayout.setVisibility(View.GONE);
            }

            if (this.audioSwitchIcon != null) {
                // The switch is selected only when audio is both open and allowed; for example,
                // audio that is open but disallowed shows as unselected.
                if (linkBean.isOpenAudio() && linkBean.isAllowAudio()) {
                    this.audioSwitchIcon.setSelected(true);
                } else {
                    this.audioSwitchIcon.setSelected(false);
                }
            }

            // Modes are matched with TextUtils.equals. A null or unknown mode matches none of the
            // three branches and leaves the mode views as the layout or a previous refresh left
            // them.
            if (TextUtils.equals(linkBean.getMode(), "ar")) {//AR
                if (this.videoModeLayout != null) {
                    this.videoModeLayout.setVisibility(View.VISIBLE);
                }
                if (this.videoModeIcon != null) {
                    this.videoModeIcon.setSelected(false);
                }
                if (this.audioModeIcon != null) {
                    this.audioModeIcon.setSelected(false);
                }
                if (this.arModeIcon != null) {
                    this.arModeIcon.setSelected(true);
                }
                // In the ar and video branches, a radio link hides the audio-mode entry; the AR
                // entry's visibility is not touched in these two branches.
                if (!linkBean.isRadio()) {
                    if (this.audioModeLayout != null) {
                        this.audioModeLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (this.audioModeLayout != null) {
                        this.audioModeLayout.setVisibility(View.GONE);
                    }
                }
            } else if (TextUtils.equals(linkBean.getMode(), "video")) {//视频
                if (this.videoModeLayout != null) {
                    this.videoModeLayout.setVisibility(View.VISIBLE);
                }
                if (this.videoModeIcon != null) {
                    this.videoModeIcon.setSelected(true);
                }
                if (this.audioModeIcon != null) {
                    this.audioModeIcon.setSelected(false);
                }
                if (this.arModeIcon != null) {
                    this.arModeIcon.setSelected(false);
                }
                if (!linkBean.isRadio()) {
                    if (this.audioModeLayout != null) {
                        this.audioModeLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (this.audioModeLayout != null) {
                        this.audioModeLayout.setVisibility(View.GONE);
                    }
                }
            } else if (TextUtils.equals(linkBean.getMode(), "audio")) {//音频
                if (this.audioModeLayout != null) {
                    this.audioModeLayout.setVisibility(View.VISIBLE);
                }
                if (this.videoModeIcon != null) {
                    this.videoModeIcon.setSelected(false);
                }
                if (this.audioModeIcon != null) {
                    this.audioModeIcon.setSelected(true);
                }
                if (this.arModeIcon != null) {
                    this.arModeIcon.setSelected(false);
                }
                // In audio mode, a radio link hides both the video and AR entries, leaving only
                // the audio entry.
                if (!linkBean.isRadio()) {
                    if (this.videoModeLayout != null) {
                        this.videoModeLayout.setVisibility(View.VISIBLE);
                    }
                    // When the link is not radio, the AR layout is shown as well.
                    if (this.arModeLayout != null) {
                        this.arModeLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (this.videoModeLayout != null) {
                        this.videoModeLayout.setVisibility(View.GONE);
                    }
                    if (this.arModeLayout != null) {
                        this.arModeLayout.setVisibility(View.GONE);
                    }
                }
            }

            // The zoom icon's selected state mirrors isBigger; without showZoom the whole zoom row
            // is hidden.
            if (showZoom) {
                if (this.zoomLayout != null) {
                    this.zoomLayout.setVisibility(View.VISIBLE);
                }

                if (this.zoomIcon != null) {
                    if (linkBean.isBigger()) {
                        this.zoomIcon.setSelected(true);
                    } else {
                        this.zoomIcon.setSelected(false);
                    }
                }
            } else {
                if (this.zoomLayout != null) {
                    this.zoomLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // Controls for another user's link: only the other panel is visible.
            if (meControlsLayout != null) {
                meControlsLayout.setVisibility(View.GONE);
            }
            if (otherControlsLayout != null) {
                otherControlsLayout.setVisibility(View.VISIBLE);
            }

            // switchMic decides whether the audio and video toggle texts appear. hasLinkMic
            // decides the video text's background and, outside radio, whether the end-link text is
            // shown.
            boolean switchMic = PRoomPermission.hasSwitchMic(permission);
            boolean hasLinkMic = PRoomPermission.hasLinkInvite(permission);

            // A radio link never offers the video toggle, and its end-link text is always shown.
            if (linkBean.isRadio()) {//电台
                if (showZoom) {
                    if (zoomText != null) {
                        zoomText.setVisibility(View.VISIBLE);
                        // Picks one of two string resources by isBigger, so the text follows the
                        // current zoom state.
                        zoomText.setText(linkBean.isBigger() ? com.ixvavan.kuaiya.R.string.cu2 : com.ixvavan.kuaiya.R.string.cu3);
                    }
                    if (zoomDivider != null) {
                        zoomDivider.setVisibility(View.VISIBLE);
                    }
                }
                if (audioText != null) {
                    if (switchMic) {
                        if (linkBean.isAllowAudio()) {
                            audioText.setText(com.bralefen.R.string.cdj);
                        } else {
                            audioText.setText(com.ixvavan.kuaiya.R.string.bta);
                        }
                        // The background is btn_selector_middle when the zoom text sits above this
                        // one, else btn_selector_top.
                        audioText.setBackgroundResource(showZoom ? R.drawable.btn_selector_middle : R.drawable.btn_selector_top);
                    } else {
                        audioText.setVisibility(View.GONE);
                    }
                }
                if (videoText != null) {
                    videoText.setVisibility(View.GONE);
                }
                if (audioDivider != null) {
                    audioDivider.setVisibility(View.GONE);
                }
                // The divider above the end-link text is shown only when the audio text is
                // present. Otherwise the end text takes the bottom background under zoom or the
                // single background alone; for example, with no zoom and no switchMic it is the
                // only entry and uses btn_selector_single.
                if (endLinkText != null) {
                    endLinkText.setVisibility(View.VISIBLE);
                    if (switchMic) {
                        videoDivider.setVisibility(View.VISIBLE);
                    } else {
                        videoDivider.setVisibility(View.GONE);
                        endLinkText.setBackgroundResource(showZoom ? R.drawable.btn_selector_bottom : R.drawable.btn_selector_single);
                    }
                }
            } else {
                // The non-radio branch adds the video toggle and makes the end-link text depend on
                // hasLinkMic.
                if (showZoom) {
                    if (zoomText != null) {
                        zoomText.setVisibility(View.VISIBLE);
                        zoomText.setText(linkBean.isBigger() ? com.ixvavan.kuaiya.R.string.cu2 : com.ixvavan.kuaiya.R.string.cu3);
                    }
                    if (zoomDivider != null) {
                        zoomDivider.setVisibility(View.VISIBLE);
                    }
                }

                if (audioText != null) {
                    if (switchMic) {
                        if (linkBean.isAllowAudio()) {
                            audioText.setText(com.bralefen.R.string.cdj);
                        } else {
                            audioText.setText(com.ixvavan.kuaiya.R.string.bta);
                        }
                        audioText.setBackgroundResource(showZoom ? R.drawable.btn_selector_middle : R.drawable.btn_selector_top);
                    } else {
                        audioText.setVisibility(View.GONE);
                        audioDivider.setVisibility(View.GONE);
                    }
                }
                if (videoText != null) {
                    if (switchMic) {
                        if (linkBean.isAllowVideo()) {
                            videoText.setText(com.ixvavan.kuaiya.R.string.cdk);
                        } else {
                            videoText.setText(com.ixvavan.kuaiya.R.string.btc);
                        }
                        // The video text uses btn_selector_middle when the end-link text follows
                        // it (hasLinkMic), else btn_selector_bottom.
                        videoText.setBackgroundResource(hasLinkMic ? R.drawable.btn_selector_middle : R.drawable.btn_selector_bottom);
                    } else {
                        videoText.setVisibility(View.GONE);
                        videoDivider.setVisibility(View.GONE);
                    }
                }

                if (endLinkText != null) {
                    // Without hasLinkMic the end-link text is not made visible here; its
                    // visibility stays as the layout or an earlier refresh left it.
                    if (hasLinkMic) {
                        endLinkText.setVisibility(View.VISIBLE);
                    }
                    // The divider above the end-link text is needed whenever a zoom or toggle
                    // entry sits above it; with neither, the end text takes the single background.
                    if (showZoom || switchMic) {
                        videoDivider.setVisibility(View.VISIBLE);
                    } else {
                        videoDivider.setVisibility(View.GONE);
                        endLinkText.setBackgroundResource(R.drawable.btn_selector_single);
                    }
                }
            }
        }
    }

    /**
     * Makes the dialog span the full screen width, size its height to its content, sit at the
     * bottom and close on an outside touch. It needs the window, so onCreate calls it after
     * setContentView.
     */
    protected void setWindowLayout() {
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = DisplayUtils.getScreenWidth();
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Returns true when the virtual model is ready; otherwise shows the loading progress and returns false.
     */
    public boolean checkVirtualLive() {
        // When the model is not ready, it styles the progress view as a full, filled circle with
        // no ring width and a white inner color, then starts its loading animation and makes it
        // visible. The caller decides what to tell the user.
        if (!VirtualLiveManager.isModelReady()) {
            if (zoomProgress == null) {
                zoomProgress = findViewById(com.ixvavan.kuaiya.R.id.esb);
            }
            zoomProgress.setProgress(1.0f);
            zoomProgress.setRingColor(getContext().getResources().getColor(com.qihoo.qchat.R.color.color_red_ff2398));
            zoomProgress.setInnerColor(Color.WHITE);
            zoomProgress.setPaintStyle(Paint.Style.FILL);
            zoomProgress.setRingWidth(0.0f);
            zoomProgress.startLoading();
            zoomProgress.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    /**
     * Returns true only when a bean is set and both its uid and link id match; with no bean it
     * returns false. A caller can use this to tell whether the dialog already shows a given link.
     */
    public boolean isSameLink(String uid, String linkId) {
        if (linkBean != null && TextUtils.equals(uid, linkBean.getUid()) && TextUtils.equals(linkId, linkBean.getLinkid())) {
            return true;
        }
        return false;
    }

    /**
     * Only stores the references; nothing is redrawn here. refreshControls runs on show, so
     * changing data on an open dialog shows only after show is called again.
     */
    public void setData(PRoomPermission permission, LinkControlBean bean) {
        this.permission = permission;
        this.linkBean = bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must exist before the window is adjusted and before
        // bindViews looks up views.
        super.onCreate(savedInstanceState);
        setContentView(com.ixvavan.kuaiya.R.layout.o8);
        setWindowLayout();
        bindViews();
    }

    @Override
    public void show() {
        // super.show comes first because Dialog.show runs onCreate on the first show, so views are
        // bound before refreshControls uses them. With no bean, the dialog closes at once.
        super.show();
        if (linkBean == null) {
            dismiss();
            return;
        }
        refreshControls();
    }

    @Override
    public void onClick(View v) {
        // Every case that ends with break falls to the final dismiss. Permission or support
        // refusals return early and keep the dialog open, while "already in this mode" paths
        // dismiss on their own without sending a request.
        switch (v.getId()) {
            case com.ixvavan.kuaiya.R.id.f1r:
            case com.ixvavan.kuaiya.R.id.b7w:
                zoomLink();
                break;

            case com.ixvavan.kuaiya.R.id.iw:
            case com.ixvavan.kuaiya.R.id.b6_:
                boolean audioPending;
                // A switch-mic holder acting on another user toggles that user's allow flag.
                // Otherwise users toggle their own open flag, and a disallowed link gets a toast
                // with no request. For example, for your own link with audio open and allowed,
                // audioPending is true and the request asks for false.
                if (PRoomPermission.hasSwitchMic(permission) && !linkBean.isMe()) {
                    audioPending = linkBean.isAllowAudio();
                } else {
                    audioPending = linkBean.isOpenAudio();
                    if (!linkBean.isAllowAudio()) {
                        ToastUtils.showShortToastRes(BaseApplication.getContext(), com.ixvavan.kuaiya.R.string.bxu);
                        return;
                    }
                }
                requestAudioChange(!audioPending);
                break;

            case com.ixvavan.kuaiya.R.id.eo0:
                // Same toggle rule as audio, using the video flags and keeping the prior state in
                // the videoPending field.
                videoPending = false;
                if (PRoomPermission.hasSwitchMic(permission) && !linkBean.isMe()) {
                    videoPending = linkBean.isAllowVideo();
                } else {
                    videoPending = linkBean.isOpenVideo();
                    if (!linkBean.isAllowVideo()) {
                        ToastUtils.showShortToastRes(BaseApplication.getContext(), com.ixvavan.kuaiya.R.string.bxu);
                        return;
                    }
                }
                requestVideoChange(!videoPending);
                break;

            case com.ixvavan.kuaiya.R.id.d36://AUDIO
                // Choosing the current mode shows a toast and closes the dialog without a request.
                if (TextUtils.equals(linkBean.getMode(), "audio")) {
                    ToastUtils.showToast(getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.cw3), false);
                    dismiss();
                    return;
                }
                changeMode("audio");
                break;

            case com.ixvavan.kuaiya.R.id.d38://VIDEO
                // Switching to video requires allowVideo, unless a switch-mic holder is acting on
                // another user's link.
                if (!(PRoomPermission.hasSwitchMic(permission) && !linkBean.isMe()) && !linkBean.isAllowVideo()) {
                    ToastUtils.showShortToastRes(BaseApplication.getContext(), com.ixvavan.kuaiya.R.string.bxu);
                    return;
                }
                if (TextUtils.equals(linkBean.getMode(), "video")) {
                    ToastUtils.showToast(getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.cw3), false);
                    dismiss();
                    return;
                }
                changeMode("video");
                break;

            case com.ixvavan.kuaiya.R.id.d37://AR
                // AR needs device support first and then a loaded model. When the model is not
                // ready, checkVirtualLive starts the loading progress and the early return keeps
                // the dialog open so the progress stays visible.
                if (!VirtualLiveManager.isSupported()) {
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.avo), true);
                    return;
                }
                if (checkVirtualLive()) {
                    // The same allowVideo rule as the video entry applies before switching to AR.
                    if (!(PRoomPermission.hasSwitchMic(permission) && !linkBean.isMe()) && !linkBean.isAllowVideo()) {
                        ToastUtils.showShortToastRes(BaseApplication.getContext(), com.ixvavan.kuaiya.R.string.bxu);
                        return;
                    }
                    if (TextUtils.equals(linkBean.getMode(), "ar")) {
                        ToastUtils.showToast(getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.cw3), false);
                        dismiss();
                        return;
                    }
                    changeMode("ar");
                } else {// 虚拟形象没有加载
                    ToastUtils.showShortToast(AppEnvLite.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.cw2));
                    return;
                }
                break;

            case com.ixvavan.kuaiya.R.id.d3v:
                // Ends the link; the dialog then closes without waiting for the response.
                endLink();
                break;
        }
        // Reached after every request path, so the dialog closes as soon as the request is sent
        // and before any server result arrives.
        dismiss();
    }
}
