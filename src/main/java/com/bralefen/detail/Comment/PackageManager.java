/*
 * Runs the flow of grabbing a shared red packet from a feed and showing the result. grabRedPacket
 * posts the grab request and shows a progress dialog, then hands the returned errno to
 * processSharePacketResult. That method either opens the packet dialog, fetches packet detail to
 * show, or shows a toast or real-name dialog. Boolean flags let only one grab and one detail fetch
 * run at a time. feedId and hostUid stored by grabRedPacket are reused by fetchPacketDetail and
 * passed into every dialog, and a static map records per user and packet whether it was opened.
 */
package com.bralefen.detail.Comment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bralefen.bean.RenqiRedPacketDetailBean;
import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup;
import com.bralefen.dialog.CustomDialogV2;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.network.Request.SecurityPostModelRequest;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.LogUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.WalletManager;
import com.bralefen.wallet.bean.WalletBean;
import com.ixvavan.kuaiya.R;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PackageManager implements ProgressDialog.Progressdialoglistener {
    /**
     * Keyed by the current uid joined with tsId, so uid "12" and tsId "34" give "1234". Being
     * static, it is shared by all instances and is written in this class only through
     * saveRedPacketState.
     */
    private static HashMap<String, Boolean> openedPacketState = new HashMap();
    private CustomDialogV2 tipDialog;
    FragmentActivity activity;
    String feedId;
    String hostUid;
    /**
     * Set while a detail request is in flight so repeated fetchPacketDetail calls are ignored;
     * either callback clears it, but only if the activity is still alive.
     */
    private boolean fetchingDetail = false;
    ProgressDialog progressDialog;
    /**
     * Replaced by each showRedPacketDialog call; dismissDialogs is the only place that sets it
     * back to null.
     */
    RenqiRedPacketDialog redPacketDialog = null;
    private RedPacketGroup.OnRedPacketListener redPacketListener;
    /**
     * Same guard as fetchingDetail, for grabRedPacket; it is cleared only in callbacks that find
     * the activity still alive.
     */
    private boolean requesting = false;
    private boolean portrait = true;


    public boolean isRedPacketDialogVisible() {
        if (redPacketDialog != null) {
            return redPacketDialog.isVisible();
        }
        return false;
    }

    /**
     * hostUid stays null until grabRedPacket runs, and that call also overwrites feedId. If the
     * fragment is not attached, getActivity() returns null and isActivityGone then reports true.
     */
    public PackageManager(Fragment fragment, String feedId, boolean z) {
        this.activity = fragment.getActivity();
        this.feedId = feedId;
    }

    /**
     * No feedId is set here; it comes from the first grabRedPacket call.
     */
    public PackageManager(FragmentActivity activity, boolean z) {
        this.activity = activity;
    }

    /**
     * Skipped without a token. On success each account figure is stored in WalletManager under the
     * account's uid before EventPostIncome is posted, so listeners read the new values; failures
     * and a null account are ignored.
     */
    private void refreshWallet() {
        if (UserUtilsLite.hasToken()) {
            HttpRequest walletRequest = new ModelRequest(0, HttpConstant.WALLET.ACCOUNT_INFO, new ModelRequestListener<WalletBean>() {
                public void onAsyncResponse(WalletBean walletBean) {
                }

                public void onFailure(HttpError httpError, int errno, String msg, WalletBean walletBean) {
                }

                public void onResponse(WalletBean walletBean) {
                    if (walletBean != null && walletBean.account != null) {
                        WalletManager.setBalance(walletBean.account.uid, walletBean.account.balance);
                        WalletManager.setIncome(walletBean.account.uid, walletBean.account.income);
                        WalletManager.setSunBalance(walletBean.account.uid, walletBean.account.sun_balance);
                        WalletManager.setSunIncome(walletBean.account.uid, walletBean.account.sun_income);
                        WalletManager.setBeikeBalance(walletBean.account.uid, walletBean.account.beike_balance);
                        WalletManager.setShowBeikeCategory(walletBean.account.uid, walletBean.show_beike_category);
                        EventBusManager.getInstance().getDefaultBus().post(new EventPostIncome());
                    }
                }
            });
            walletRequest.addPostParameter("use_beike", "1");
            HttpClient.send(walletRequest);
        }
    }

    /**
     * An empty or null tsId is ignored, so no entry is keyed by the uid alone.
     */
    public static void saveRedPacketState(String tsId, boolean opened) {
        if (!TextUtils.isEmpty(tsId)) {
            openedPacketState.put(UserUtilsLite.getUid() + tsId, opened);
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismissLoading();
        }
    }


    /**
     * Checked before any UI work in the network callbacks, since responses can arrive after the
     * activity has started finishing.
     */
    private boolean isActivityGone() {
        return activity == null || ((activity instanceof Activity) && activity.isFinishing());
    }

    /**
     * Maps the grab errno to UI and listener calls; null info returns before any UI change or
     * statistics event. Only errno 0 is recorded as success in the event at the end.
     */
    private void processSharePacketResult(RenqiRedPacketInfo renqiRedPacketInfo, int errno, String errmsg, OpenShareRedPacketListener shareRedPacketListener) {
        LivingLog.logInfo("redpacket_dev", "redpacket---processSharePacketResult-errno:" + errno);
        if (renqiRedPacketInfo == null) {
            return;
        }

        boolean success = false;
        String tsId = renqiRedPacketInfo.tsId;
        switch (errno) {
            // Refreshes the wallet and tells the listener first, then dismisses any shown packet
            // dialog and opens a new one with type 0 for the same info.
            case 0:
                success = true;
                refreshWallet();
                dismissProgress();
                if (shareRedPacketListener != null) {
                    shareRedPacketListener.onPacketOpened(tsId);
                }
                dismissRedPacketDialog();
                openRedPacket(renqiRedPacketInfo, shareRedPacketListener);
                break;
            case 2901:
                ToastUtils.showToast(activity, StringUtils.getString(R.string.c2l));
                if (shareRedPacketListener != null) {
                    shareRedPacketListener.onPacketInvalid(tsId);
                }
                dismissProgress();
                break;
            // Both codes skip progress dismissal, which the grab callback has already done, and
            // the detail is fetched and shown as a type 2903 dialog.
            case 2902:
            case 2903:
                if (shareRedPacketListener != null) {
                    shareRedPacketListener.onPacketOpened(tsId);
                }
                dismissRedPacketDialog();
                fetchPacketDetail(renqiRedPacketInfo, shareRedPacketListener);
                break;
            case 2904:
                ToastUtils.showToast(activity, StringUtils.getString(R.string.c2m));
                if (shareRedPacketListener != null) {
                    shareRedPacketListener.onPacketInvalid(tsId);
                }
                dismissProgress();
                break;
            case 2910:
                //未实名认证
                dismissProgress();
                showErrorDialog(errmsg);
                break;
            // Also reached by the -1 errno that grabRedPacket produces for a null response body.
            default:
                dismissProgress();
                ToastUtils.showToast(activity, errmsg);
                break;
        }

        if (success) {
            EventAgentWrapper.onEvent(activity, Events.OPEN_SHARE_PACKET_SUCCESS);
        } else {
            EventAgentWrapper.onEvent(activity, Events.OPEN_SHARE_PACKET_FAIL);
        }
    }

    public void updateRemainingTime(long countTime) {
        if (redPacketDialog != null) {
            redPacketDialog.updateCountTime(countTime);
        }
    }

    /**
     * Unlike dismissDialogs, it keeps the redPacketDialog reference, so updateRemainingTime and
     * updateDialogStatus still reach the dismissed dialog.
     */
    public void dismissRedPacketDialog() {
        if (redPacketDialog != null && redPacketDialog.getShowsDialog() && redPacketDialog.getFragmentManager() != null) {
            redPacketDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * redPacketDialog is cleared only when it was shown and attached to a fragment manager;
     * otherwise the reference remains and update calls still reach it.
     */
    public void dismissDialogs() {
        if (!(redPacketDialog == null || !redPacketDialog.getShowsDialog() || redPacketDialog.getFragmentManager() == null)) {
            redPacketDialog.dismissAllowingStateLoss();
            redPacketDialog = null;
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    /**
     * Shows the detail without packet info, using type 2903, the same code that leads to
     * fetchPacketDetail in processSharePacketResult.
     */
    private void showDetail(RenqiRedPacketDetailBean bean, OpenShareRedPacketListener listener) {
        showRedPacketDialog(null, 2903, bean, listener);
    }

    /**
     * Builds a new dialog on each call. The bundle carries keys "packageinfo", "packagedetail",
     * "hostUid", "feedId" and "type", and a null info or detail just leaves its key out. Callers
     * here pass type 0 to open, 5900 for the prompt and 2903 for detail.
     */
    private void showRedPacketDialog(RenqiRedPacketInfo info, int optype, RenqiRedPacketDetailBean detail, OpenShareRedPacketListener shareRedPacketListener) {
        redPacketDialog = new RenqiRedPacketDialog();
        redPacketDialog.setOnRedPacketListener(redPacketListener);
        redPacketDialog.setOpenShareRedPacketListener(shareRedPacketListener);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        Bundle bundle = new Bundle();
        if (info != null) {
            bundle.putParcelable("packageinfo", info);
        }
        if (detail != null) {
            bundle.putParcelable("packagedetail", detail);
        }
        bundle.putString("hostUid", hostUid);
        bundle.putString("feedId", feedId);
        bundle.putInt("type", optype);
        redPacketDialog.setArguments(bundle);
        // If show throws, for example once the activity state is saved, the exception is only
        // printed and redPacketDialog still references the unshown dialog.
        try {
            redPacketDialog.show(transaction, "df");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDialogDispear() {
    }

    /**
     * Confirm opens the real-name activity, and cancel does nothing extra. The dialog is kept in
     * tipDialog so that dismissDialogs can close it.
     */
    private void showErrorDialog(String errmsg) {
        tipDialog = new CustomDialogV2(activity);
        tipDialog.setTitleText(StringUtils.getString(R.string.pq));
        tipDialog.setContentText(errmsg);
        tipDialog.setNegativeText(StringUtils.getString(R.string.pj));
        tipDialog.setPositiveText(StringUtils.getString(R.string.pp));
        tipDialog.setDismissListener(new CustomDialogV2.DismissListener() {
            public void onCancel() {
            }

            public void onConfirm() {
                UnApplyRealNameActivity.start(activity, 1, true);
            }

            public void onAction(Object obj) {

            }
        });
        tipDialog.show();
    }

    /**
     * Creates the progress dialog once and reuses it, passing this instance as its listener, whose
     * onDialogDispear does nothing.
     */
    private void showProgress() {
        if (!isActivityGone()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setup(false, this);
            }
            progressDialog.showLoading();
        }
    }

    /**
     * Only updates the stored flag and logs; no dialog is changed here.
     */
    public void onOrientationChanged(boolean orientationPortrait) {
        if (portrait != orientationPortrait) {
            LivingLog.logDebug("dev_change", "orientationChanged=" + orientationPortrait);
            portrait = orientationPortrait;
        } else {
            LivingLog.logDebug("dev_change", "orientationChanged return= " + orientationPortrait);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean event) {
        int type = event.type;
    }

    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    public void setRedPacketListener(RedPacketGroup.OnRedPacketListener listener) {
        redPacketListener = listener;
    }

    public void openRedPacket(RenqiRedPacketInfo info, OpenShareRedPacketListener shareRedPacketListener) {
        showRedPacketDialog(info, 0, null, shareRedPacketListener);
    }

    public void showRedPacketPrompt(RenqiRedPacketInfo info, OpenShareRedPacketListener shareRedPacketListener) {
        showRedPacketDialog(info, 5900, null, shareRedPacketListener);
    }

    /**
     * Ignores null info and any call made while a fetch is running. On a non-null bean the
     * listener is told the original tsId was opened. The opened state is then saved under the
     * bean's own tsId (opened when isNull is 0), and the detail dialog is shown.
     */
    public void fetchPacketDetail(RenqiRedPacketInfo renqiRedPacketInfo, OpenShareRedPacketListener shareRedPacketListener) {
        if (renqiRedPacketInfo != null) {
            if (!fetchingDetail) {
                fetchingDetail = true;
                String tsId = renqiRedPacketInfo.tsId;
                HttpRequest httpRequest = new SecurityPostModelRequest(HttpUtils.buildUrl(HttpConstant.NewRedPacket.PACKET_DETAIL, new HashMap() {
                    {
                        put("f", "wuye_android");
                    }
                }), new ModelRequestListener<RenqiRedPacketDetailBean>() {
                    public void onAsyncResponse(RenqiRedPacketDetailBean renqiRedPacketDetailBean) {
                    }

                    public void onFailure(HttpError httpError, int errno, String errmsg, RenqiRedPacketDetailBean renqiRedPacketDetailBean) {
                        if (!isActivityGone()) {
                            fetchingDetail = false;
                            // For this errno the server message is shown; any other failure shows
                            // a fixed string.
                            if (errno == 2212) {
                                ToastUtils.showToast(activity, errmsg);
                            } else {
                                ToastUtils.showToast(activity, StringUtils.getString(R.string.pv));
                            }
                        }
                    }

                    public void onResponse(RenqiRedPacketDetailBean renqiRedPacketDetailBean) {
                        if (!isActivityGone()) {
                            fetchingDetail = false;
                            if (renqiRedPacketDetailBean != null) {
                                if (shareRedPacketListener != null) {
                                    shareRedPacketListener.onPacketOpened(tsId);
                                }
                                if (!TextUtils.isEmpty(renqiRedPacketDetailBean.tsId)) {
                                    saveRedPacketState(renqiRedPacketDetailBean.tsId, renqiRedPacketDetailBean.isNull == 0);
                                }
                                showDetail(renqiRedPacketDetailBean, shareRedPacketListener);
                            }
                        }
                    }
                });
                httpRequest.addSecurityPostParameter("tsId", tsId);
                httpRequest.addSecurityPostParameter("feedId", feedId);
                httpRequest.addSecurityPostParameter("hostUid", hostUid);
                HttpClient.send(httpRequest);
            }
        }
    }

    /**
     * Stores feedId and hostUid first, even when the network is down or a grab is already running,
     * so later detail fetches and dialogs use them.
     */
    public void grabRedPacket(RenqiRedPacketInfo renqiRedPacketInfo, String hostUid, String feedId, OpenShareRedPacketListener shareRedPacketListener) {
        this.feedId = feedId;
        this.hostUid = hostUid;
        if (HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
            // A second call while requesting is true, or a call with null info, does nothing and
            // shows no progress.
            if (!requesting && renqiRedPacketInfo != null) {
                requesting = true;
                String tsId = renqiRedPacketInfo.tsId;
                showProgress();
                HttpRequest httpRequest = new SecurityPostJsonRequest(HttpUtils.buildUrl(HttpConstant.NewRedPacket.GRAB_PACKET, new HashMap() {
                    {
                        put("f", "wuye_android");
                    }
                }), new JsonRequestListener() {
                    public void onFailure(HttpError httpError, int errno, String errmsg, JSONObject data) {
                        if (!isActivityGone()) {
                            requesting = false;
                            dismissProgress();
                            processSharePacketResult(renqiRedPacketInfo, errno, errmsg, shareRedPacketListener);
                        }
                    }

                    public void onResponse(JSONObject jsonObj) {
                        if (!isActivityGone()) {
                            requesting = false;
                            dismissProgress();
                            // A null body goes through onFailure with errno -1, so it ends in the
                            // default branch of processSharePacketResult.
                            if (jsonObj == null) {
                                onFailure(null, -1, "-----", null);
                                return;
                            }
                            // If the body has no integer "errno", getInt throws and the exception
                            // is logged, so no result handling runs.
                            try {
                                processSharePacketResult(renqiRedPacketInfo, jsonObj.getInt("errno"), "success", shareRedPacketListener);
                            } catch (Exception e) {
                                LogUtils.printException(e);
                            }
                        }
                    }
                });
                httpRequest.addSecurityPostParameter("hostUid", hostUid);
                // Joins the current uid, the host uid and the current millisecond time as one
                // string, e.g. "12" + "34" + 5678 gives "12345678".
                httpRequest.addSecurityPostParameter("dcsn", UserUtilsLite.getUid() + hostUid + System.currentTimeMillis());
                httpRequest.addSecurityPostParameter("tsId", tsId);
                httpRequest.addSecurityPostParameter("feedId", this.feedId);
                HttpClient.send(httpRequest);
            }
        } else {
            ToastUtils.showToastRes(AppEnvLite.getContext(), com.qihoo.qchat.R.string.network_disabled);
        }
    }

    /**
     * Forwards to the last shown dialog, even one closed by dismissRedPacketDialog.
     */
    public void updateDialogStatus(int status) {
        if (redPacketDialog != null) {
            redPacketDialog.updateStatus(status);
        }
    }
}
