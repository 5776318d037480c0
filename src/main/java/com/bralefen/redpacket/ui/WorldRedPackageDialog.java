/*
 * Shows one world red packet in a full-screen modal dialog and chooses between a follow panel, a
 * can't-grab panel and a grab panel. The caller shows the dialog, which runs onCreate and looks up
 * the views, and then calls bindPacket. bindPacket stores the two beans and reads any locally
 * saved receiver record before calling setViewMode. setViewMode rewires panel visibility and click
 * handlers each time it runs. In grab mode the open button either checks the typed answer locally
 * after a random delay or sends password, code and verifyCookie to the server. Each outcome either
 * switches mode, saves a receiver record that later bindPacket calls read, or slides the packet up
 * and hands over to the detail dialog.
 */
package com.bralefen.redpacket.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.wallet.GetPocketWorldRedPKGBean;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.WorldRedPacketPreference;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.bralefen.redpacket.request.receiver.Receiver;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.qihoo.utils.NetworkUtils;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import okhttp3.Response;

/**
 * Acts as its own click listener for the close button and the backdrop; all other views get their
 * own anonymous listeners.
 */
public class WorldRedPackageDialog extends Dialog implements DialogInterface, View.OnClickListener {

    private Context context = null;
    private RelativeLayout rootLayout = null;
    private ImageView closeButton = null;
    private SimpleDraweeView senderAvatar = null;
    private TextView senderNameText = null;
    private TextView commentText = null;
    private RelativeLayout contentLayout = null;
    private RelativeLayout redPacketLayout = null;
    private View focusPanel = null;
    private TextView focusButton = null;
    private LinearLayout cantPanel = null;
    private TextView cantText = null;
    private TextView shareButton = null;
    private TextView detailButton = null;
    private LinearLayout getPanel = null;
    private LinearLayout verifyCodeLayout = null;
    private EditText verifyCodeInput = null;
    private ImageView refreshCodeButton = null;
    private ImageView verifyCodeImage = null;
    private EditText passwordInput = null;
    private SimpleDraweeView openButton = null;
    private TextView tipText = null;
    /**
     * Last mode passed to setViewMode; switchFocusToGet reads it so it only promotes from FOCUS.
     */
    private RPD_VIEW_MODE viewMode = null;
    /**
     * Created on first need and reused, so repeated detail views share one dialog and its
     * listeners are reattached each time.
     */
    private WorldRedPackageDetailDialog detailDialog = null;
    private WorldRedPacketItemBean packetItem = null;
    private GetPocketWorldRedPKGBean pocketBean = null;
    /**
     * Set once from the constructor; updateTipText reads it only when the packet is not openable
     * within the next five minutes.
     */
    private boolean hideTipWhenNotSelf = false;
    /**
     * Largest stable bottom edge recorded by the layout listener; a smaller bottom later means the
     * content has shrunk.
     */
    private int layoutMaxHeight = 0;
    /**
     * Kept so dismiss can cancel a running slide-up, whose end callback would otherwise open the
     * detail dialog.
     */
    private ObjectAnimator dismissAnimator = null;
    /**
     * Whether the tip is meant to be shown; the layout listener uses it to decide whether to
     * restore the tip after hiding it.
     */
    private boolean tipVisible = false;
    /**
     * Text for the can't-grab panel, filled from a server message, a saved receiver or a random
     * pick; empty falls back to a default string.
     */
    public String resultComment = null;
    /**
     * Set when an open attempt starts and cleared in every completion path, so extra taps during
     * the delay or request are ignored.
     */
    private boolean isOpening = false;
    /**
     * crypt_code value taken from the verification image response; it is sent with the next
     * receive request.
     */
    private String verifyCookie = null;
    /**
     * Passed through unchanged to followUser when the follow button is tapped.
     */
    private String sourceFrom = null;
    private OnShareClickListener shareListener = null;

    public enum RPD_VIEW_MODE {
        /**
         * Shown when bindPacket gets isFocus false or the server answers 4100; its button follows
         * the sender or starts login.
         */
        FOCUS,
        // 不能抢
        CANT,
        // 可以抢，点击开始抢
        GET,
        // 已经抢到
        ALREADY_GET,
    }

    /**
     * onShare is called from the can't-grab panel's share button with a prepared text and the
     * item; the listener is also handed to the detail dialog, whose dismissal calls
     * onDetailClosed.
     */
    public interface OnShareClickListener {
        void onShare(String text, WorldRedPacketItemBean itemBean);

        void onDetailClosed();
    }

    /**
     * context is kept for the finishing-Activity check in refreshVerifyCode and the Activity cast
     * used to start login.
     */
    public WorldRedPackageDialog(Context context, boolean hideTipWhenFalse) {
        super(context, R.style.uc);
        this.context = context;
        hideTipWhenNotSelf = hideTipWhenFalse;
    }

    /**
     * Puts back the idle open-button image once an attempt finishes, whatever the result.
     */
    private void resetOpenButtonImage() {
        if (openButton != null) {
            FrescoImageLoader.getInstance().loadImage(openButton, FrescoImageLoader.getResourceUri(R.drawable.ccf), "other");
        }
    }

    /**
     * When verify_code and request_server are both 1, the password is checked first and then the
     * code; otherwise only the code is required. For example, with both flags 1, a blank password
     * and code "ab", the first string is shown as a toast and false is returned. Inputs are
     * trimmed before the check.
     */
    private boolean validateInput() {
        String pwd = passwordInput.getText().toString().trim();
        String code = verifyCodeInput.getText().toString().trim();
        String tip = null;
        if (pocketBean.verify_code == 1 && pocketBean.request_server == 1) {
            if (TextUtils.isEmpty(pwd)) {
                tip = getContext().getResources().getString(R.string.cy2);
            } else if (TextUtils.isEmpty(code)) {
                tip = getContext().getResources().getString(R.string.cy3);
            }
        } else if (TextUtils.isEmpty(code)) {
            tip = getContext().getResources().getString(R.string.cy3);
        }
        if (TextUtils.isEmpty(tip)) {
            return true;
        }
        ToastUtils.showToast(getContext(), tip);
        return false;
    }

    /**
     * nextInt(4) returns 0 to 3, so one of the first four strings is picked with equal chance.
     */
    private String randomResultComment() {
        Random random = new Random();
        int rnd = random.nextInt(4);
        switch (rnd) {
            case 0:
                return getContext().getResources().getString(R.string.cxi);
            case 1:
                return getContext().getResources().getString(R.string.cxj);
            case 2:
                return getContext().getResources().getString(R.string.cxk);
            case 3:
                return getContext().getResources().getString(R.string.cxl);
            case 4:
                return getContext().getResources().getString(R.string.cxm);
            default:
                return null;
        }
    }

    /**
     * Takes the first ";"-separated segment that begins with crypt_code and returns everything
     * after its first "=". For "crypt_code=abc; Path=/" the split gives "crypt_code=abc" and "
     * Path=/", the first matches, and "abc" is returned. Segments are not trimmed, so only a
     * segment starting exactly with crypt_code matches. If that segment has no "=", indexOf
     * returns -1 and the whole segment is returned.
     */
    private String parseCryptCode(String cookie) {
        if (TextUtils.isEmpty(cookie)) {
            return null;
        }
        String[] array = cookie.split(";");
        String token = null;
        for (String s : array) {
            if (s.startsWith("crypt_code")) {
                token = s;
                break;
            }
        }
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        return token.substring(token.indexOf("=") + 1, token.length());
    }

    /**
     * Runs from onCreate after setContentView; every later method relies on the fields assigned
     * here being non-null.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.ckh);
        rootLayout.setOnClickListener(this);
        closeButton = findViewById(R.id.f02);
        senderAvatar = findViewById(R.id.f0g);
        senderNameText = findViewById(R.id.f0e);
        commentText = findViewById(R.id.f0f);
        contentLayout = findViewById(R.id.ezu);
        redPacketLayout = findViewById(R.id.ezv);
        RelativeLayout containerLayout = findViewById(R.id.ezs);
        focusPanel = findViewById(R.id.f0_);
        TextView descText = findViewById(R.id.f0a);
        focusButton = findViewById(R.id.f09);
        cantPanel = findViewById(R.id.f00);
        cantText = findViewById(R.id.f01);
        shareButton = findViewById(R.id.ezy);
        detailButton = findViewById(R.id.ezz);
        getPanel = findViewById(R.id.f0c);
        RelativeLayout verifyCodeLay = findViewById(R.id.f07);
        verifyCodeInput = findViewById(R.id.f08);
        verifyCodeLayout = findViewById(R.id.f05);
        refreshCodeButton = findViewById(R.id.f06);
        verifyCodeImage = findViewById(R.id.f03);
        passwordInput = findViewById(R.id.f04);
        openButton = findViewById(R.id.f0d);
        tipText = findViewById(R.id.f0b);
        closeButton.setOnClickListener(this);
        // On each show the root scales from 0 to 1 and fades in over 300 ms; the overshoot tension
        // of 2 briefly pushes it past full size before settling.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
                PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
                PropertyValuesHolder holder3 = PropertyValuesHolder.ofFloat("alpha", 0, 1);
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(rootLayout, holder1, holder2, holder3).setDuration(300);
                animator.setInterpolator(new OvershootInterpolator(2));
                animator.start();
            }
        });
        // Back presses and touches outside cancel the dialog, in addition to the close button and
        // backdrop handled in onClick.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Both the refresh button and the image itself fetch a fresh verification image.
        refreshCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshVerifyCode();
            }
        });
        verifyCodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshVerifyCode();
            }
        });
        // Requires a network connection; it opens the detail dialog with no receiver, which also
        // dismisses this dialog.
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
                    ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getResources().getString(com.qihoo.qchatkit.R.string.world_rpkg_tip_noline));
                    return;
                }
                showDetailDialog(null);
            }
        });
    }

    /**
     * The detail dialog is shown before setData is called, then given the share listener and a
     * dismiss hook that forwards onDetailClosed. This dialog is dismissed last, so the detail
     * dialog takes its place; that dismiss also cancels any pending slide-up.
     */
    private void showDetailDialog(Receiver receiver) {
        if (detailDialog == null) {
            detailDialog = new WorldRedPackageDetailDialog(context);
        }
        detailDialog.show();
        detailDialog.setData(packetItem, receiver);
        detailDialog.setShareListener(shareListener);
        detailDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (shareListener != null) {
                    shareListener.onDetailClosed();
                }
            }
        });
        dismiss();
    }

    /**
     * Does nothing without a network, without a bound pocketBean, or unless verify_code is 1 and
     * verify_url is non-empty.
     */
    private void refreshVerifyCode() {
        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getResources().getString(com.qihoo.qchatkit.R.string.world_rpkg_tip_noline));
            return;
        }
        if (pocketBean == null) {
            return;
        }
        if (pocketBean != null && pocketBean.verify_code == 1 && !TextUtils.isEmpty(pocketBean.verify_url)) {
            WorldRedPackageManager.getInstance().requestRedPacketCode(pocketBean.verify_url, new WorldRedPackageManager.WorldRedpacketCodeCallBack() {
                @Override
                public void onSuccess(final Response response) {
                    // Only the first Set-Cookie header is parsed. A missing header or a missing
                    // crypt_code closes the response and calls the empty onFailure, so the old
                    // image and cookie value stay in place, except that verifyCookie has already
                    // been overwritten.
                    List<String> cookies = response.headers("Set-Cookie");
                    if (cookies != null && cookies.size() > 0) {
                        String string = cookies.get(0);
                        verifyCookie = parseCryptCode(string);
                        if (TextUtils.isEmpty(verifyCookie)) {
                            response.close();
                            onFailure(0);
                            return;
                        }
                        // The body is read and decoded in doInBackground. A read error leaves the
                        // empty buffer, which yields a null bitmap, so the displayed image is left
                        // unchanged.
                        JobWorker.submit_IO(new JobWorker.Task<Bitmap>() {
                            @Override
                            public Bitmap doInBackground() {
                                byte[] buffer = new byte[0];
                                try {
                                    buffer = response.body().bytes();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (buffer != null && buffer.length > 0) {
                                    return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                                }
                                return null;
                            }

                            @Override
                            public void onComplete(Bitmap bitmap) {
                                // Skips the view update once the host Activity is finishing, so a
                                // late result does not touch a dying window.
                                if (context == null || ((context instanceof Activity) && ((Activity) context).isFinishing())) {
                                    return;
                                }
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    verifyCodeImage.setImageBitmap(bitmap);
                                }
                            }
                        });
                    } else {
                        response.close();
                        onFailure(0);
                    }
                }

                @Override
                public void onFailure(int errno) {
                }
            });
        }
    }

    /**
     * Uses one of two fixed dimensions for the content area: the taller one, a3z, when the
     * verification row is shown and a3y otherwise.
     */
    private void adjustContentHeight(boolean verifyCode) {
        if (contentLayout == null) {
            return;
        }
        ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
        if (verifyCode) {
            lp.height = AppEnvLite.getContext().getResources().getDimensionPixelOffset(R.dimen.a3z);
        } else {
            lp.height = AppEnvLite.getContext().getResources().getDimensionPixelOffset(R.dimen.a3y);
        }
        contentLayout.setLayoutParams(lp);
    }

    /**
     * Needs packetItem and the views to be set. Each call reloads the sender header, hides the tip
     * and resets tipVisible, then shows one panel and replaces that panel's click listener, so
     * calling it again never stacks handlers.
     */
    private void setViewMode(RPD_VIEW_MODE mode) {
        viewMode = mode;
        FrescoImageLoader.getInstance().loadImage(senderAvatar, packetItem.senderinfo.avatar, "user_avatar");
        senderNameText.setText(packetItem.senderinfo.getVerifiedName());
        commentText.setText(packetItem.comment);
        if (tipText != null) {
            tipText.setVisibility(View.GONE);
            tipVisible = false;
        }
        switch (mode) {
            case FOCUS:
                getPanel.setVisibility(View.GONE);
                focusPanel.setVisibility(View.VISIBLE);
                cantPanel.setVisibility(View.GONE);
                // With a token it only issues the follow request and does not change the mode;
                // switchFocusToGet does that. Without a token it starts login with the "dialog"
                // extra, which needs context to be an Activity.
                focusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetworkUtils.isNetworkConnected(context)) {
                            ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getResources().getString(com.qihoo.qchatkit.R.string.world_rpkg_tip_noline));
                            return;
                        }
                        if (UserUtilsLite.hasToken()) {
                            UserNetHelper.followUser(sourceFrom, packetItem.feedid);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("dialog", true);
                            LoginAndRegisterActivity.start((Activity) context, intent);
                        }
                    }
                });
                break;
            case CANT:
                getPanel.setVisibility(View.GONE);
                focusPanel.setVisibility(View.GONE);
                cantPanel.setVisibility(View.VISIBLE);
                // An empty resultComment shows the default string cxg.
                if (TextUtils.isEmpty(resultComment)) {
                    cantText.setText(context.getResources().getString(R.string.cxg));
                } else {
                    cantText.setText(resultComment);
                }
                detailButton.setVisibility(View.VISIBLE);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
                            ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getResources().getString(com.qihoo.qchatkit.R.string.world_rpkg_tip_noline));
                            return;
                        }
                        if (shareListener != null) {
                            String tip = getContext().getResources().getString(R.string.cy0);
                            shareListener.onShare(tip, packetItem);
                        }
                    }
                });
                break;
            case GET:
                focusPanel.setVisibility(View.GONE);
                cantPanel.setVisibility(View.GONE);
                getPanel.setVisibility(View.VISIBLE);
                // The verification row, its taller layout and a fresh image appear only when both
                // flags are 1, matching the checks in validateInput.
                if (pocketBean.verify_code == 1 && pocketBean.request_server == 1) {
                    verifyCodeLayout.setVisibility(View.VISIBLE);
                    adjustContentHeight(true);
                    refreshVerifyCode();
                } else {
                    verifyCodeLayout.setVisibility(View.GONE);
                    adjustContentHeight(false);
                }
                // openNext5Minutes decides whether updateTipText shows the decoded hint or the
                // generic or hidden tip.
                if (packetItem != null) {
                    boolean canOpen = packetItem.openNext5Minutes();
                    updateTipText(canOpen, packetItem.guid, packetItem.ts_id);
                }
                FrescoImageLoader.getInstance().loadImage(openButton, FrescoImageLoader.getResourceUri(R.drawable.ccf), "other");
                openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in order: input, network, then the in-flight flag, so a
                        // rejected input never sets isOpening.
                        if (!validateInput()) {
                            return;
                        }
                        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
                            ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getResources().getString(com.qihoo.qchatkit.R.string.world_rpkg_tip_noline));
                            return;
                        }
                        if (isOpening) {
                            return;
                        }
                        isOpening = true;
                        setOpeningButtonImage();
                        // When request_server is not 1, no request is made. After
                        // (nextInt(3)+2)*1000 ms, which is 2000, 3000 or 4000 ms (nextInt
                        // returning 1 gives 3000), the typed code is compared by checkAnswer.
                        if (pocketBean.request_server != 1) {
                            Random random = new Random();
                            int delay = (random.nextInt(3) + 2) * 1000;
                            openButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isOpening = false;
                                    resetOpenButtonImage();
                                    String input = verifyCodeInput.getText().toString().trim();
                                    boolean result = checkAnswer(packetItem.ts_id, packetItem.guid, input);
                                    // A correct answer switches to CANT with a random comment and
                                    // saves an empty receiver with state 1, so the next bindPacket
                                    // reopens in CANT. A wrong answer only shows a toast and stays
                                    // in GET.
                                    if (result) {
                                        String comment = randomResultComment();
                                        resultComment = comment;
                                        setViewMode(RPD_VIEW_MODE.CANT);
                                        Receiver receiver = new Receiver();
                                        WorldRedPackageManager.getInstance().saveReceiver(packetItem.ts_id, receiver, 1);
                                    } else {
                                        String tips = getContext().getResources().getString(R.string.cxf);
                                        ToastUtils.showToast(getContext(), tips);
                                    }
                                }
                            }, delay);
                            return;
                        }
                        // The password is sent untrimmed while the code is trimmed, together with
                        // the cookie value from the last image fetch.
                        WorldRedPackageManager.getInstance().requestReceive(passwordInput.getText().toString(), verifyCodeInput.getText().toString().trim(), verifyCookie, packetItem,
                                new WorldRedPackageManager.WorldRedpacketReceiverCallBack() {
                                    @Override
                                    public void onSuccess(Receiver receiver) {
                                        isOpening = false;
                                        // On success a receive record is stored for the current
                                        // uid with the current time, and the packet slides up
                                        // before the detail dialog opens with the returned
                                        // receiver.
                                        WorldRedPacketPreference.saveReceiveRecord(UserUtilsLite.getUid(), System.currentTimeMillis(), 1);
                                        resetOpenButtonImage();
                                        playDismissAnimation(receiver);
                                    }

                                    @Override
                                    public void onFailure(int errno, String message) {
                                        isOpening = false;
                                        resetOpenButtonImage();
                                        // The error code decides the next step. 4100 goes to
                                        // FOCUS. 4101, 4104 and 4109 go to CANT and save the
                                        // message with state 1, and 4103 does the same with state
                                        // 3; bindPacket later treats 1 and 3 the same way. 4102
                                        // and 4105 to 4108 fetch a new image, clear the password
                                        // and stay in GET. Any other code shows a random comment
                                        // and saves nothing.
                                        switch (errno) {
                                            case 4100:
                                                setViewMode(RPD_VIEW_MODE.FOCUS);
                                                break;
                                            case 4101:
                                            case 4104:
                                                resultComment = message;
                                                setViewMode(RPD_VIEW_MODE.CANT);
                                                Receiver receiver = new Receiver();
                                                receiver.comment = resultComment;
                                                WorldRedPackageManager.getInstance().saveReceiver(packetItem.ts_id, receiver, 1);
                                                break;
                                            case 4102:
                                            case 4105:
                                            case 4106:
                                            case 4107:
                                            case 4108:
                                                refreshVerifyCode();
                                                if (passwordInput != null) {
                                                    passwordInput.setText(null);
                                                }
                                                ToastUtils.showToast(getContext(), message);
                                                break;
                                            case 4103:
                                                resultComment = message;
                                                setViewMode(RPD_VIEW_MODE.CANT);
                                                Receiver receiver2 = new Receiver();
                                                receiver2.comment = resultComment;
                                                WorldRedPackageManager.getInstance().saveReceiver(packetItem.ts_id, receiver2, 3);
                                                break;
                                            case 4109:
                                                resultComment = message;
                                                setViewMode(RPD_VIEW_MODE.CANT);
                                                Receiver receiver3 = new Receiver();
                                                receiver3.comment = resultComment;
                                                WorldRedPackageManager.getInstance().saveReceiver(packetItem.ts_id, receiver3, 1);
                                                break;
                                            default:
                                                resultComment = randomResultComment();
                                                setViewMode(RPD_VIEW_MODE.CANT);
                                                break;
                                        }
                                    }
                                });
                    }
                });
                break;
        }
    }

    /**
     * If the packet is not openable soon, the tip is hidden when hideTipWhenNotSelf is true and
     * otherwise shows cxv. Otherwise the value decoded from tsId and guid is formatted into cxw.
     * If decoding throws, the tip keeps the hidden state setViewMode left it in.
     */
    private void updateTipText(boolean isLuckyRecever, String guid, String tsId) {
        if (!isLuckyRecever) {
            if (tipText != null) {
                if (hideTipWhenNotSelf) {
                    tipText.setVisibility(View.GONE);
                    tipVisible = false;
                } else {
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(R.string.cxv);
                    tipVisible = true;
                }
            }
            return;
        }
        if (TextUtils.isEmpty(guid) || tipText == null) {
            return;
        }
        String decrypt = null;
        try {
            decrypt = WorldRedPackageManager.decode(tsId, guid);
            String format = getContext().getResources().getString(R.string.cxw);
            String tip = String.format(format, decrypt);
            tipText.setText(tip);
            tipText.setVisibility(View.VISIBLE);
            tipVisible = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the packet layout up by 100 dp over 500 ms, then opens the detail dialog with the
     * receiver. Animator.cancel calls onAnimationCancel before onAnimationEnd, so the flag stops a
     * dismissed dialog from opening the detail.
     */
    private void playDismissAnimation(final Receiver receiver) {
        dismissAnimator = ObjectAnimator.ofFloat(redPacketLayout, "translationY", 0, -DisplayUtils.dpToPx(100.0F));
        dismissAnimator.setDuration(500);
        dismissAnimator.addListener(new Animator.AnimatorListener() {
            private boolean cancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    showDetailDialog(receiver);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        dismissAnimator.start();
    }

    /**
     * Image shown while an open attempt is pending; resetOpenButtonImage restores the idle one.
     */
    private void setOpeningButtonImage() {
        if (openButton != null) {
            FrescoImageLoader.getInstance().loadImage(openButton, FrescoImageLoader.getResourceUri(R.drawable.c36), "other");
        }
    }

    /**
     * False while either this dialog or its detail dialog is on screen, so callers can avoid
     * stacking a second packet dialog.
     */
    public boolean canShow() {
        if (detailDialog != null && detailDialog.isShowing()) {
            return false;
        }
        return !isShowing();
    }

    /**
     * Uses the same decode as the tip; true only when both the decoded value and the answer are
     * non-empty and equal. It returns false before the views exist, because tipText is null then,
     * and also when decode throws.
     */
    public boolean checkAnswer(String tsId, String guid, String answer) {
        if (TextUtils.isEmpty(guid) || tipText == null) {
            return false;
        }
        String decrypt = null;
        try {
            decrypt = WorldRedPackageManager.decode(tsId, guid);
            if (!TextUtils.isEmpty(decrypt) && !TextUtils.isEmpty(answer) && decrypt.equals(answer)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Does nothing if no detail dialog was ever created.
     */
    public void dismissDetailDialog() {
        if (detailDialog != null) {
            detailDialog.closeDialog();
        }
    }

    /**
     * Ignored in every mode except FOCUS, so a later follow event cannot reset a CANT panel.
     */
    public void switchFocusToGet() {
        if (viewMode == RPD_VIEW_MODE.FOCUS) {
            setViewMode(RPD_VIEW_MODE.GET);
        }
    }

    /**
     * Forces the openable-tip branch whenever isFocus is true, without consulting
     * openNext5Minutes.
     */
    public void refreshTip(boolean isFocus, WorldRedPacketItemBean itemBean) {
        if (isFocus && itemBean != null) {
            updateTipText(true, itemBean.guid, itemBean.ts_id);
        }
    }

    /**
     * Null beans dismiss the dialog at once. A saved receiver for ts_id takes priority: state 0
     * falls through, 1 and 3 reopen in CANT with the saved comment, 2 goes straight to the detail
     * dialog, and any other state returns without setting a mode. Without an overriding record,
     * isFocus false gives FOCUS and true gives GET.
     */
    public void bindPacket(String sourceFrom, boolean isFocus, GetPocketWorldRedPKGBean bean, WorldRedPacketItemBean itemBean) {
        if (itemBean == null || bean == null) {
            this.dismiss();
            return;
        }
        this.sourceFrom = sourceFrom;
        this.pocketBean = bean;
        this.packetItem = itemBean;
        Receiver receiver = WorldRedPackageManager.getInstance().getReceiver(itemBean.ts_id);
        if (receiver != null) {
            switch (receiver.catchReceiver) {
                case 0:
                    break;
                case 1:
                case 3:
                    resultComment = receiver.comment;
                    setViewMode(RPD_VIEW_MODE.CANT);
                    return;
                case 2:
                    showDetailDialog(receiver);
                    this.dismiss();
                    return;
                default:
                    return;
            }
        }
        if (!isFocus) {
            setViewMode(RPD_VIEW_MODE.FOCUS);
        } else {
            setViewMode(RPD_VIEW_MODE.GET);
        }
    }

    public void setShareListener(OnShareClickListener listener) {
        shareListener = listener;
    }

    /**
     * The animator is cancelled after the window is dismissed, so a pending slide-up cannot
     * trigger showDetailDialog afterwards.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissAnimator != null) {
            dismissAnimator.cancel();
        }
    }

    /**
     * Only the close button and the root backdrop dismiss; R.id.f02 and R.id.ckh are the ids
     * assigned to them in initViews.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.f02 || v.getId() == R.id.ckh) {
            dismissIfShowing();
        }
    }

    /**
     * Stretches the window to match the parent in both directions, then looks up the views and
     * installs the listener that hides the tip when the content shrinks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ara);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);
        initViews();
        contentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A repeated positive bottom is taken as the full height. With bottoms 1200, then
                // 1200, then 800: layoutMaxHeight becomes 1200, and 800 < 1200 makes the tip
                // INVISIBLE, which keeps its space so the hide itself does not move the bottom. A
                // return to 1200 is above the old 800, so the tip becomes visible again if
                // tipVisible is still true.
                if (bottom == oldBottom && oldBottom > 0) {
                    layoutMaxHeight = bottom;
                }
                if (bottom > 0 && bottom < layoutMaxHeight) {
                    // 布局变矮时隐藏提示
                    if (tipVisible && tipText != null) {
                        tipText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (bottom > oldBottom && oldBottom > 0) {
                        // 布局恢复时显示提示
                        if (tipVisible && tipText != null) {
                            tipText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds no behaviour; the pop-in comes from the show listener set in initViews.
     */
    @Override
    public void show() {
        super.show();
    }
}
