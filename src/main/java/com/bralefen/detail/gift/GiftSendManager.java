/*
 * Sends paid gifts to the server for private messages, live and room scenes, PK and multi-PK,
 * video feeds and a generic path, debits the cached wallet on success and reports each outcome to
 * one OnSendListener. Each send builds a SecurityPostJsonRequest with client retry off and queues
 * it on HttpClient; its listener calls deductBalance then onGiftSent, or onGiftFailed. For
 * repeat-send gifts, shared per-repeatId maps count requests and responses, and once every request
 * has answered reportRepeatGiftToServer posts one summary. A 2706 failure shows a reused dialog
 * whose confirm resends the same parameters with confirm_amount true.
 */
package com.bralefen.detail.gift;

import android.content.Context;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorSelectData;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorSelectData;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.imchathelper.ImGiftHelper;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.priorityqueue.task.MsgUnCallbackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.view.payBean.PaymentMethod;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.WalletManager;
import com.bralefen.wallet.bean.WalletBean;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps state across sends: dialogs are built lazily and cached in fields, and the repeat maps
 * keep entries per repeatId; only repeatParams entries are removed, after the report is queued. It
 * implements the wallet listener so refreshBalances can register it with MyWalletCache.
 */
public class GiftSendManager implements MyWalletCache.GetMyWalletListener {
    /**
     * Recreated by showNoEnoughDialogWithLandscape whenever it is missing or hidden, so its body
     * text can follow the type argument; the other three dialogs are built once and then reused.
     */
    private CustomDialogNew noEnoughBalanceDialog;
    private CustomDialogNew noEnoughCoinDialog;
    private CustomDialogNew noEnoughVoucherDialog;
    private CustomDialogNew priceChangedDialog;
    /**
     * Read when the coin dialog's confirm is clicked, not when the dialog is built, so a listener
     * set after the dialog exists is still used; null means confirm calls nothing.
     */
    public OnBalanceListener balanceListener;
    public GiftEventSubject eventSubject;

    /**
     * The single consumer of send results and balance updates; every use checks it for null.
     * release clears it, so responses that arrive afterwards still debit the wallet cache but
     * notify nobody.
     */
    OnSendListener sendListener;
    // 连送结果检查
    public ConcurrentHashMap<String, Boolean> repeatEnded = new ConcurrentHashMap<>();
    /**
     * Second gate for reportRepeatGiftToServer: the report goes out only when this holds true for
     * the id as well as repeatEnded. Nothing in this class writes it, so it must be set from
     * outside before a report can be sent.
     */
    public ConcurrentHashMap<String, Boolean> repeatCallbackDone = new ConcurrentHashMap<>();
    /**
     * Responses counted as success per repeatId, incremented by
     * MyJsonRequestListener.countSuccess.
     */
    public ConcurrentHashMap<String, Integer> successCounts = new ConcurrentHashMap<>();
    /**
     * Responses counted as failure per repeatId, incremented by
     * MyJsonRequestListener.countFailure.
     */
    public ConcurrentHashMap<String, Integer> failureCounts = new ConcurrentHashMap<>();
    /**
     * Requests sent per repeatId, incremented before the request is built and only when customData
     * has no customRepeat key; responses are counted whether or not that key is present.
     */
    public ConcurrentHashMap<String, Integer> requestCounts = new ConcurrentHashMap<>();
    /**
     * Sum of keepNumber over successful responses per repeatId, sent to the server as
     * repeat_number. For example, three successes with keepRepeat.number 5 give 15.
     */
    public ConcurrentHashMap<String, Integer> successKeepNums = new ConcurrentHashMap<>();
    /**
     * Report fields captured from the first send of a repeat series; later sends with the same id
     * keep that first entry. Removed as soon as reportRepeatGiftToServer queues the report.
     */
    private ConcurrentHashMap<String, HashMap<String, Object>> repeatParams = new ConcurrentHashMap<>();
    /**
     * Marks ids whose report has started. Entries are never removed here, so each repeatId is
     * reported at most once per manager.
     */
    private ConcurrentHashMap<String, Boolean> callbackStarted = new ConcurrentHashMap<>();

    /**
     * Subtracts money from the cached balance picked by balanceType (909 the stamina balance, 804
     * the voucher balance, anything else coins), persists it through WalletManager under the
     * current uid and returns the new value. Example: coins 1000 and money 300 give 700, which is
     * saved and returned. No floor is applied, so a larger money leaves the cached balance
     * negative; refreshBalances clamps negatives to 0 only in what it reports.
     */
    final long deductBalance(int balanceType, long money) {
        long balance;
        if (balanceType == 909){
            MyWalletCache.setStaminaBalance(MyWalletCache.getStaminaBalance() - money);
            WalletManager.saveStaminaBalance(UserUtilsLite.getUid(), MyWalletCache.getStaminaBalance());
            balance = MyWalletCache.getStaminaBalance();
        } else if (balanceType == 804) {
            MyWalletCache.setVoucherBalance(MyWalletCache.getVoucherBalance() - money);
            WalletManager.saveVoucherBalance(UserUtilsLite.getUid(), MyWalletCache.getVoucherBalance());
            balance = MyWalletCache.getVoucherBalance();
        } else {
            MyWalletCache.setCoins(MyWalletCache.getCoins() - money);
            WalletManager.saveCoins(UserUtilsLite.getUid(), MyWalletCache.getCoins());
            balance = MyWalletCache.getCoins();
        }
        return balance;
    }


    /**
     * Posts a private-message gift tied to imBean and does nothing when imBean is null. The
     * listener reports with from fixed at 4, matching the platform parameter sent, and passes a
     * null ChatGift on success.
     */
    private void sendGiftRequest(GiftModel giftModel, final String senderId, final MessageBean imBean, JSONObject data, final long tmpPay) {
        LogManager.getInstance().i("giftviewSendclick", "beginSendGift");

        if (imBean == null) {
            return;
        }
        // Only the f query parameter goes into the URL; every other field is added through
        // addSecurityPostParameter.
        Map<String, String> parameters = new HashMap<>(2);
        parameters.put("f", "wuye_android");
        final int balanceType = PaymentMethod.getBalanceType();
        // Balance type 804 uses the voucher endpoint; any other type, including 909, uses the
        // direct send endpoint.
        String url = balanceType == 804 ? HttpUtils.buildUrl(HttpConstant.WALLET.VOUCHER_SEND_GIFT, parameters) : HttpUtils.buildUrl(HttpConstant.WALLET.DIRECT_SEND_GIFT, parameters);
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {

                // Logged on every onResponse call before errno is checked, so it also fires for
                // server-side rejections and for a null body.
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "audience_gift_send_success");
                String errmsg = "";
                String url2 = "";
                if (json != null) {
                    try {
                        // getInt and getString throw when a key is missing. A response without
                        // errno or errmsg goes to the catch block, and neither sendListener nor
                        // onFailure is told.
                        int errno = json.getInt("errno");
                        errmsg = json.getString("errmsg");
                        // url2 stays empty unless data.message_data.text is present; the value is
                        // later written into the stored message.
                        JSONObject dataJson = json.optJSONObject("data");
                        if(dataJson != null){
                            JSONObject messageData = dataJson.optJSONObject("message_data");
                            if(messageData != null){
                                url2 = messageData.optString("text");
                            }
                        }
                        if (errno == 0) {
                            long balance;
                            // When the gift JSON carries custom 1, the caller-supplied tmpPay is
                            // debited instead of giftModel.tempPay. Example: custom 1 with tmpPay
                            // 50 debits 50 whatever tempPay holds.
                            if(data != null && data.optInt("custom", 0) == 1){
                                balance = deductBalance(balanceType, tmpPay);
                            }else{
                                balance = deductBalance(balanceType, giftModel.tempPay);
                            }
                            if(sendListener != null){
                                sendListener.onGiftSent(4, null, giftModel, balance, json, balanceType, data);
                            }
                            final String finalUrl = url2;
                            // The local message update is queued on PriorityQueueSource after the
                            // listener has been told: it stores url2, sets status 1, persists
                            // those columns and then posts a clone on the event bus.
                            PriorityQueueSource.submit(new MsgUnCallbackTask() {
                                @Override
                                public void asyncInvoke() {
                                    imBean.setUrl2(finalUrl);
                                    imBean.setStatus(1);
                                    ImApi.getInstance().updateMessage(imBean, "status", "desc", "messageid", "url2");
                                    EventBusManager.getInstance().getBus().post(imBean.clone());
                                    LivingLog.log("sendimgift","礼物发送返回isrepeatGift===="+imBean.isrepeatGift());
                                }
                            });
                        }else{
                            // A non-zero errno is reported through onFailure, which calls
                            // onGiftFailed once for the response.
                            onFailure(null, errno, errmsg, json);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    // A null body is handled like an error with errno -1 and the still-empty
                    // errmsg.
                    onFailure(null, -1, errmsg, null);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {

                // Errno 2202 shows a fixed resource string; any other code goes through
                // GiftConstant.getErrorMessage with the server text.
                if (errno == 2202) {
                    ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.alx));
                } else {
                    String desc = GiftConstant.getErrorMessage(errno, errmsg);
                    ToastUtils.showToast(AppEnvLite.getContext(), desc);
                }
                // Reports keepCount 0 because private-message sends do no repeat counting.
                if(sendListener != null){
                    sendListener.onGiftFailed(4, giftModel, errno, errmsg, json, balanceType, 0);
                }
            }
        };
        // The listener above reads giftModel, data and tmpPay only when the response arrives; the
        // request fields below are added first.
        HttpRequest httpRequest = new SecurityPostJsonRequest(url, listener);
        httpRequest.addSecurityPostParameter("receiver", senderId);
        httpRequest.addSecurityPostParameter("giftid", giftModel.giftid);
        // dcsn joins sender uid, receiver id and the current millisecond with no separator; uid
        // 12, receiver 34 and time t give 1234 followed by t.
        httpRequest.addSecurityPostParameter("dcsn", UserUtilsLite.getUid() + senderId + System.currentTimeMillis());
        if(balanceType == 804){
            httpRequest.addSecurityPostParameter("reward_method", "MessageVoucherSendGift");
        }
        // tjdot always starts with imchat, so the emptiness test passes whenever data is non-null.
        // data is changed in place before it is serialised as giftjson, so the caller's object
        // keeps the key.
        String tjdot = "imchat" + System.currentTimeMillis();
        if(data != null && !TextUtils.isEmpty(tjdot)){
            try {
                data.put("tjdot", tjdot);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        if(data != null){
            httpRequest.addSecurityPostParameter("giftjson", data.toString());
        }
        // platform is always 4 here, matching the from value reported to sendListener.
        httpRequest.addSecurityPostParameter("platform", "4");
        HttpClient.addRequest(httpRequest);
    }

    /**
     * Called after each counted response. It resets repeatEnded to false and sets it true only
     * when every request sent under the id has answered. Example: requestCount 3 with 2 successes
     * and 1 failure ends the series and calls reportRepeatGiftToServer; 2 answers out of 3 leave
     * it open. A later send with the same id raises requestCount again, so repeatEnded can turn
     * false again.
     */
    private void checkRepeatSendResult(String repeatId) {
        if(failureCounts == null || successCounts == null || requestCounts == null || repeatEnded == null || callbackStarted == null){
            return;
        }
        int failureCount = failureCounts.get(repeatId) == null ? 0 : failureCounts.get(repeatId);
        int successCount = successCounts.get(repeatId) == null ? 0 : successCounts.get(repeatId);
        int requestCount = requestCounts.get(repeatId) == null ? 0 : requestCounts.get(repeatId);
        LogManager.getInstance().i("SendRepeatGiftMessage", "handleRepeatSendRequestResult---repeatId:" + repeatId + ",requestCount:" + requestCount + ",successCount:" + successCount + ",failureCount:" + failureCount);
        repeatEnded.put(repeatId, false);
        if (requestCount > 0 && requestCount == (failureCount + successCount)) {
            LogManager.getInstance().i("SendRepeatGiftMessage", "handleRepeatSendRequestResult request end");
            repeatEnded.put(repeatId, true);
            reportRepeatGiftToServer(repeatId);
        }
    }

    /**
     * Shows the price-changed dialog with the server message; confirm hands bean back through
     * onDialogListener, which each caller uses to resend. The dialog is created once with the
     * first context and reused, but the dismiss listener is replaced on every call, so confirm
     * always retries the parameters of the most recent failed send.
     */
    final void showPriceChangedDialog(final Context context, String message, final GiftSendHelper.SendGiftParamsBean bean, final OnDialogListener onDialogListener){
        if(priceChangedDialog == null){
            priceChangedDialog = new CustomDialogNew(context);
            priceChangedDialog.setCanceledOnTouchOutside(false);
            priceChangedDialog.setTitleText(com.bralefen.utils.StringUtils.getString(R.string.aav));
            priceChangedDialog.setConfirmText(com.bralefen.utils.StringUtils.getString(R.string.aau));
        }
        priceChangedDialog.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void Trigger(Object o) {

            }

            @Override
            public void onCLickOk() {
                if(onDialogListener != null){
                    onDialogListener.onConfirm(bean);
                }
            }

            @Override
            public void onClickCancel() {

            }
        });
        priceChangedDialog.setContentText(message);
        priceChangedDialog.show();
    }

    /**
     * Builds the insufficient-coins dialog on first use and logs the show event only then; later
     * calls just reshow it when hidden. Confirm calls balanceListener.onBalanceInsufficient.
     */
    public void showNoEnoughBalanceDialog(final Context context){
        if(noEnoughCoinDialog == null){
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_show_no_enough_dialog");
            noEnoughCoinDialog = new CustomDialogNew(context);
            noEnoughCoinDialog.setCanceledOnTouchOutside(false);
            noEnoughCoinDialog.setTitleText(com.bralefen.utils.StringUtils.getString(R.string.aaa));
            noEnoughCoinDialog.setContentText(com.bralefen.utils.StringUtils.getString(R.string.aaf));
            noEnoughCoinDialog.setConfirmText(com.bralefen.utils.StringUtils.getString(R.string.a_o));
            noEnoughCoinDialog.setDismissListener(new CustomDialogNew.DismissListener() {

                @Override
                public void Trigger(Object o) {

                }

                @Override
                public void onCLickOk() {
                    if(balanceListener != null){
                        balanceListener.onBalanceInsufficient();
                    }
                }

                @Override
                public void onClickCancel() {

                }
            });
            noEnoughCoinDialog.show();
        }else if(!noEnoughCoinDialog.isShowing()){
            noEnoughCoinDialog.show();
        }
    }

    /**
     * Uses the same build-once pattern as the coin dialog. Confirm asks for a pay-type change
     * through eventSubject, and only when PaymentMethod.canSwitchPayType allows it; no analytics
     * event is logged here.
     */
    public void showNoEnoughVoucherDialog(final Context context){
        if(noEnoughVoucherDialog == null){
            noEnoughVoucherDialog = new CustomDialogNew(context);
            noEnoughVoucherDialog.setCanceledOnTouchOutside(false);
            noEnoughVoucherDialog.setTitleText(com.bralefen.utils.StringUtils.getString(R.string.aae));
            noEnoughVoucherDialog.setContentText(com.bralefen.utils.StringUtils.getString(R.string.aad));
            noEnoughVoucherDialog.setConfirmText(com.bralefen.utils.StringUtils.getString(R.string.a_p));
            noEnoughVoucherDialog.setDismissListener(new CustomDialogNew.DismissListener() {

                @Override
                public void Trigger(Object o) {

                }

                @Override
                public void onCLickOk() {
                    if(PaymentMethod.canSwitchPayType()){
                        if(eventSubject != null){
                            eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.CHANGE_PAY_TYPE, "GiftSendManager---showNoEnoughVoucherDialog---onCLickOk"));
                        }
                    }
                }

                @Override
                public void onClickCancel() {

                }
            });
            noEnoughVoucherDialog.show();
        }else if(!noEnoughVoucherDialog.isShowing()){
            noEnoughVoucherDialog.show();
        }
    }

    /**
     * Removes this manager from MyWalletCache's listeners, undoing the addListener made in
     * refreshBalances; release calls it.
     */
    public void registerWalletListener() {
        MyWalletCache cache = MyWalletCache.getInstance();
        cache.removeListener(this);
    }

    /**
     * Reads the four cached balances in a JobWorker task, clamping each negative value to 0, then
     * in onComplete reports them in the order coins, sunshine, voucher, stamina. Only after that
     * does it register as a wallet listener and ask the cache to refresh, so the listener first
     * sees the cached numbers and later, through onWalletLoaded, the reloaded ones.
     */
    public void refreshBalances(){
        JobWorker.submit(new JobWorker.Task<List<Long>>() {

            @Override
            public List<Long> doInBackground() {
                long coins = MyWalletCache.getCoins() >= 0 ? MyWalletCache.getCoins() : 0;
                long sunshineBalance = MyWalletCache.getSunshineBalance() >= 0 ? MyWalletCache.getSunshineBalance() : 0;
                long voucher = MyWalletCache.getVoucherBalance() >= 0 ? MyWalletCache.getVoucherBalance() : 0;
                long staminaBalance = MyWalletCache.getStaminaBalance() >= 0 ? MyWalletCache.getStaminaBalance() : 0;
                return Arrays.asList(coins, sunshineBalance, voucher, staminaBalance);
            }

            @Override
            public void onComplete(List<Long> result) {
                super.onComplete(result);
                if(sendListener != null){
                    // The list indexes follow the order built in doInBackground: 0 coins, 1
                    // sunshine, 2 voucher, 3 stamina.
                    sendListener.onBalanceUpdated(result.get(0), result.get(1), result.get(2), result.get(3));
                }
                MyWalletCache cache = MyWalletCache.getInstance();
                cache.addListener(GiftSendManager.this);
                cache.refresh();
            }
        });
    }

    @Override
    public void onWalletFailed(int errno, String errmsg) {

    }

    @Override
    public void onWalletLoaded(WalletBean walletBean) {
        if(sendListener != null){
            sendListener.onBalanceUpdated(MyWalletCache.getCoins(), MyWalletCache.getSunshineBalance(), MyWalletCache.getVoucherBalance(), MyWalletCache.getStaminaBalance());
        }
    }

    /**
     * Sends to one member, or to all members, of a multi-PK link room identified by the
     * selection's session id. A null selection shows a toast and reports onGiftFailed with errno
     * -1 and keepCount 0 without sending. isResend becomes confirm_amount and is true only on the
     * retry from the price-changed dialog.
     */
    public void sendMultiPkGift(GiftModel gift, final int from, String feedId, JSONObject customData, boolean isAll, String userid, MultipkGiftAuthorSelectData multipkGiftAuthorSelectData, final int balanceType, final String tjdot, final boolean isResend, final String extra) {
        LogManager.getInstance().i("giftviewSendclick", "beginSendMultiPKNew");
        if (multipkGiftAuthorSelectData == null) {
            ToastUtils.showToast(BaseApplication.getContext(), "请选择主播");
            if (sendListener != null) {
                sendListener.onGiftFailed(from, gift, -1, "", null, balanceType, 0);
            }
            return;
        }

        // The parameter bean is built before any request so the price-changed dialog can resend
        // exactly these arguments.
        GiftSendHelper.SendGiftParamsBean bean = GiftSendHelper.SendGiftParamsBean.create().gift(gift).platform(from)
                .feedId(feedId).relative(customData).isAllMai(isAll).receivers(userid).selectAuthor(multipkGiftAuthorSelectData)
                .balanceType(balanceType).tjdot(tjdot).rewardExtra(extra);

        String repeatId = null;
        int keepCount = 0;
        // Repeat tracking needs a repeat-capable gift and non-null customData. optString gives an
        // empty string when repeatId is absent, which skips the counters; keepCount comes from
        // keepRepeat.number and defaults to 0.
        if(gift.isSupportRepeatSendGift() && customData != null){
            repeatId = customData.optString("repeatId");
            JSONObject repeat = customData.optJSONObject("keepRepeat");
            if (repeat != null) {
                keepCount = repeat.optInt("number", 0);
            }
            boolean customRepeat = customData.has("customRepeat");
            if (!TextUtils.isEmpty(repeatId) && !customRepeat) {
                // The request is counted before it is built, so its own response cannot complete
                // the series before it is counted.
                requestCounts.put(repeatId, requestCounts.get(repeatId) == null ? 1 : requestCounts.get(repeatId) + 1);
                // Only the first send of a series records the report fields, including scene
                // multi_pk and the member list.
                if (repeatParams.get(repeatId) == null) {
                    HashMap<String, Object> repeatParam = new HashMap<>();
                    repeatParam.put("giftid", gift.giftid);
                    repeatParam.put("scene", "multi_pk");
                    repeatParam.put("platform", from);
                    repeatParam.put("feedid", feedId);
                    repeatParam.put("receivers", userid);
                    if(multipkGiftAuthorSelectData.getMembers() != null){
                        repeatParam.put("author_array", multipkGiftAuthorSelectData.getMembers());
                    }
                    repeatParams.put(repeatId, repeatParam);
                }
            }
        }

        final int keepCount2 = keepCount;
        // The listener captures repeatId and keepCount2 so this response is counted against its
        // own series; a null repeatId makes counting a no-op.
        JsonRequestListener listener = new MyJsonRequestListener(repeatId, keepCount2) {

            @Override
            public void onResponse(JSONObject json) {
                // Counted before the body is read, so a response without data still counts as a
                // success.
                countSuccess();

                long balance = 0;
                // Only gifts with isGift debit the wallet, using the server's amount; otherwise
                // the reported balance is 0. Example: amount 200 on coins 1000 reports 800.
                if (gift.isGift() && json != null) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        long amount = data.optLong("amount");
                        balance = deductBalance(balanceType, amount);
                        // A positive reqFPS is forwarded as SET_REQ_FPS; 0 or a missing key sends
                        // nothing.
                        int reqFPS = data.optInt("reqFPS");
                        if (reqFPS > 0) {
                            eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_REQ_FPS, "GiftSendManager---SEND_NORMAL_GIFT", reqFPS));
                        }
                    }
                }

                // The ChatGift of type 30 names the selection's active author as receiver, also
                // for send-to-all.
                ChatGift chatGift = createChatGift(30, multipkGiftAuthorSelectData.getActiveAuthor(), balance, feedId);
                if(sendListener != null){
                    sendListener.onGiftSent(from, chatGift, gift, balance, json, balanceType, customData);
                }
            }


            // Resends with the bean's stored fields and isResend true, so the server receives
            // confirm_amount true.
            void retrySendMultiPkGift(GiftSendHelper.SendGiftParamsBean customBean) {
                sendMultiPkGift(customBean.mGiftBean, customBean.mPlatform, customBean.mFeedId, customBean.mRelative,
                        customBean.mIsAllMai, customBean.mReceivers, customBean.mSelectAuthor,
                        customBean.mBalanceType, customBean.mTjdot, true, customBean.rewardExtra);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                countFailure();

                // 2706: 礼物价格已变化
                if (2706 == errno) {
                    // For a price change the dialog appears only when the send listener can supply
                    // a context; the gift view is hidden and a gift-version check requested in
                    // either case, and onGiftFailed is not called for this code.
                    Context context = null;
                    if (sendListener != null) {
                        context = sendListener.getContext();
                    }
                    if (context != null) {
                        showPriceChangedDialog(context, errmsg, bean, customBean -> retrySendMultiPkGift(customBean));
                    }
                    if (eventSubject != null) {
                        eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "GiftSendManager---GIFT_PRICE_CHANGED"));
                    }
                    if (eventSubject != null) {
                        eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.CHECK_GIFT_VERSION, "GiftSendManager---GIFT_PRICE_CHANGED"));
                    }
                }else{
                    if(sendListener != null){
                        // Other failures reach the send listener with the series keep number so it
                        // can account for the failed batch.
                        sendListener.onGiftFailed(from, gift, errno, errmsg, json, balanceType, keepCount2);
                    }
                }

            }
        };
        Map<String, String> parameters = new HashMap<>(2);
        parameters.put("f", "wuye_android");
        // isAll picks the send-to-all endpoint; receivers then go as receiver_ids and dcsn leaves
        // out the receiver.
        String url = isAll ? HttpUtils.buildUrl(HttpConstant.MultiPk.SEND_GIFT_ALL, parameters) : HttpUtils.buildUrl(HttpConstant.MultiPk.SEND_GIFT, parameters);
        HttpRequest httpRequest = new SecurityPostJsonRequest(url, listener);
        httpRequest.addSecurityPostParameter("sender", UserUtilsLite.getUid());
        httpRequest.addSecurityPostParameter("platform", from);
        httpRequest.addSecurityPostParameter("link_room_id", multipkGiftAuthorSelectData.getSessionId());

        final String dcsn;
        if (isAll) {
            httpRequest.addSecurityPostParameter("receiver_ids", userid);
            // For all-receiver sends dcsn is the sender uid followed by the millisecond time, e.g.
            // uid 12 at time t gives 12 then t.
            dcsn = UserUtilsLite.getUid() + System.currentTimeMillis();
        } else {
            httpRequest.addSecurityPostParameter("receiver", userid);
            dcsn = UserUtilsLite.getUid() + userid + System.currentTimeMillis();
        }
        // public_feature_levels carries the selection's extra string, and author_array its member
        // list, each only when present.
        if (!TextUtils.isEmpty(multipkGiftAuthorSelectData.getExtra())) {
            httpRequest.addSecurityPostParameter("public_feature_levels", multipkGiftAuthorSelectData.getExtra());
        }
        if (multipkGiftAuthorSelectData.getMembers() != null) {
            httpRequest.addSecurityPostParameter("author_array", multipkGiftAuthorSelectData.getMembers());
        }
        if (!TextUtils.isEmpty(extra)) {
            httpRequest.addSecurityPostParameter("extra", extra);
        }
        httpRequest.addSecurityPostParameter("feedid", feedId);
        httpRequest.addSecurityPostParameter("giftid", gift.giftid);
        httpRequest.addSecurityPostParameter("dcsn", dcsn);

        // tjdot is written into customData before it is serialised, so giftjson carries it too;
        // the caller's object is changed in place.
        if (customData != null && !TextUtils.isEmpty(tjdot)) {
            try {
                customData.put("tjdot", tjdot);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        httpRequest.addSecurityPostParameter("gift_amount", gift.getRealAmount());
        httpRequest.addSecurityPostParameter("confirm_amount", isResend);
        if (customData != null) {
            httpRequest.addSecurityPostParameter("giftjson", customData.toString());
        }

        // pay_type maps balance type 909 to 64, 804 to 2 and every other type to 1; this endpoint
        // always receives it, unlike sendPkGift.
        int requestPayType = 1;
        if(balanceType == 909){
            requestPayType = 64;
        }else if (balanceType == 804) {
            requestPayType = 2;
        }
        httpRequest.addSecurityPostParameter("pay_type", requestPayType);
        if (!TextUtils.isEmpty(tjdot)) {
            httpRequest.addSecurityPostParameter("tjdot", tjdot);
        }
        if (!TextUtils.isEmpty(gift.check_version)) {
            httpRequest.addSecurityPostParameter("check_version", gift.check_version);
        }
        // Client retry is turned off; the resend path in this class is the price-changed dialog.
        httpRequest.setRetry(false);
        HttpClient.addRequest(httpRequest);
    }

    /**
     * Sends to one anchor in a two-side PK. A null anchor only shows a toast and returns, with no
     * onGiftFailed call, unlike sendMultiPkGift. For an official PK the receiver and the repeat
     * report use officialId, while player and dcsn still use the anchor's uid.
     */
    public void sendPkGift(final GiftModel gift, final int from, String feedId, final JSONObject customData,
                           String pkid, final AuchorBean auchorBean, LinkPkGetPkInfoBean linkPkGetPKInfoBean,
                           boolean isOfficialPK, String officialId, final int balanceType, final String tjdot,
                           final boolean sendAgain, final String extra) {
        LogManager.getInstance().i("giftviewSendclick", "beginSendPK");
        if (auchorBean == null) {
            ToastUtils.showToast(BaseApplication.getContext(), com.bralefen.utils.StringUtils.getString(R.string.ab7));
            return;
        }

        GiftSendHelper.SendGiftParamsBean paramsBean = GiftSendHelper.SendGiftParamsBean.create()
                .gift(gift).platform(from).feedId(feedId).relative(customData).pkid(pkid).receiver(auchorBean)
                .pkInfo(linkPkGetPKInfoBean).isOfficialPK(isOfficialPK).officialId(officialId)
                .balanceType(balanceType).tjdot(tjdot).rewardExtra(extra);

        String repeatId = null;
        int keepCount = 0;
        if(gift.isSupportRepeatSendGift() && customData != null){
            repeatId = customData.optString("repeatId");
            JSONObject repeat = customData.optJSONObject("keepRepeat");
            if (repeat != null) {
                keepCount = repeat.optInt("number", 0);
            }
            boolean customRepeat = customData.has("customRepeat");
            if (!TextUtils.isEmpty(repeatId) && !customRepeat) {
                requestCounts.put(repeatId, requestCounts.get(repeatId) == null ? 1 : requestCounts.get(repeatId) + 1);
                if (repeatParams.get(repeatId) == null) {
                    HashMap<String, Object> repeatParam = new HashMap<>();
                    repeatParam.put("giftid", gift.giftid);
                    repeatParam.put("scene", "double_pk");
                    repeatParam.put("platform", from);
                    repeatParam.put("feedid", feedId);
                    if(isOfficialPK){
                        repeatParam.put("receivers", officialId);
                    }else{
                        repeatParam.put("receivers", auchorBean.getUid());
                    }
                    // author_array for the report is built from every entry of the PK info list as
                    // uid and live id pairs; an empty list leaves the key out, so the report sends
                    // none.
                    List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> list = linkPkGetPKInfoBean.getPkInfoList();
                    if(list != null && !list.isEmpty()){
                        List<MultipkGiftAuthorViewManager.PKMember> members = new ArrayList<>();
                        for(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean : list){
                            MultipkGiftAuthorViewManager.PKMember pkMember = new MultipkGiftAuthorViewManager.PKMember(pkinfoBean.getUid(), pkinfoBean.getLiveid());
                            members.add(pkMember);
                        }
                        repeatParam.put("author_array", members);
                    }
                    repeatParams.put(repeatId, repeatParam);
                }
            }
        }

        final int keepCount2 = keepCount;
        JsonRequestListener listener = new MyJsonRequestListener(repeatId, keepCount2) {

            @Override
            public void onResponse(JSONObject json) {
                countSuccess();

                long balance = 0;
                // Same debit rule as the multi-PK path: only isGift gifts debit, using the server
                // amount.
                if (gift.isGift() && json != null) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        long amount = data.optLong("amount");
                        balance = deductBalance(balanceType, amount);
                        int reqFPS = data.optInt("reqFPS");
                        if (reqFPS > 0) {
                            eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_REQ_FPS, "GiftSendManager---SEND_NORMAL_GIFT", reqFPS));
                        }
                    }
                }

                ChatGift chatGift = createChatGift(30, auchorBean, balance, feedId);
                if(sendListener != null){
                    sendListener.onGiftSent(from, chatGift, gift, balance, json, balanceType, customData);
                }
            }

            void retrySendPkGift(GiftSendHelper.SendGiftParamsBean customBean) {
                sendPkGift(customBean.mGiftBean, customBean.mPlatform, customBean.mFeedId, customBean.mRelative,
                        customBean.mPkid, customBean.mReceiver, customBean.mPkInfoBean,
                        customBean.mIsOfficialPK, customBean.mOfficialId, customBean.mBalanceType,
                        customBean.mTjdot, true, customBean.rewardExtra);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                countFailure();

                // 2706: 礼物价格已变化
                if (2706 == errno) {
                    Context context = null;
                    if (sendListener != null) {
                        context = sendListener.getContext();
                    }
                    if (context != null) {
                        // The retry keeps the same PK, receiver, PK info and official flag, with
                        // sendAgain true.
                        showPriceChangedDialog(context, errmsg, paramsBean, customBean -> retrySendPkGift(customBean));
                    }
                    if (eventSubject != null) {
                        eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "GiftSendManager---GIFT_PRICE_CHANGED"));
                    }
                    if (eventSubject != null) {
                        eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.CHECK_GIFT_VERSION, "GiftSendManager---GIFT_PRICE_CHANGED"));
                    }
                }else{
                    if(sendListener != null){
                        sendListener.onGiftFailed(from, gift, errno, errmsg, json, balanceType, keepCount2);
                    }
                }
            }
        };
        Map<String, String> parameters = new HashMap<>(2);
        parameters.put("f", "wuye_android");
        // Balance type 804 uses the voucher endpoint, paired below with reward_method
        // PkVoucherSendGift; other types use the PK endpoint.
        String url = balanceType == 804 ? HttpUtils.buildUrl(HttpConstant.WALLET.VOUCHER_SEND_GIFT, parameters) : HttpUtils.buildUrl(HttpConstant.WALLET.PK_SEND_GIFT, parameters);
        HttpRequest httpRequest = new SecurityPostJsonRequest(url, listener);
        httpRequest.addSecurityPostParameter("sender", UserUtilsLite.getUid());
        httpRequest.addSecurityPostParameter("platform", from);


        // uId is the anchor's uid and is used for dcsn and player even when officialId is the
        // receiver.
        String uId = auchorBean.getUid();
        if (isOfficialPK) {
            httpRequest.addSecurityPostParameter("receiver", officialId);
        } else {
            httpRequest.addSecurityPostParameter("receiver", uId);
        }
        httpRequest.addSecurityPostParameter("feedid", feedId);
        httpRequest.addSecurityPostParameter("giftid", gift.giftid);
        // Example: sender uid 12 and anchor uid 34 at time t give dcsn 1234 followed by t.
        String dcsn = UserUtilsLite.getUid() + uId + System.currentTimeMillis();
        httpRequest.addSecurityPostParameter("dcsn", dcsn);

        if (customData != null && !TextUtils.isEmpty(tjdot)) {
            try {
                customData.put("tjdot", tjdot);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        httpRequest.addSecurityPostParameter("gift_amount", gift.getRealAmount());
        httpRequest.addSecurityPostParameter("confirm_amount", sendAgain);
        if (customData != null) {
            httpRequest.addSecurityPostParameter("giftjson", customData.toString());
        }
        // pkid and player are always sent; player is the anchor uid.
        httpRequest.addSecurityPostParameter("pkid", pkid);
        httpRequest.addSecurityPostParameter("player", uId);

        if(balanceType == 804){
            httpRequest.addSecurityPostParameter("reward_method", "PkVoucherSendGift");
        }

        if (!TextUtils.isEmpty(tjdot)) {
            httpRequest.addSecurityPostParameter("tjdot", tjdot);
        }

        // Only balance type 909 sends pay_type, as 64; other types send none on this path.
        if (balanceType == 909) {
            httpRequest.addSecurityPostParameter("pay_type", 64);
        }

        if (!TextUtils.isEmpty(gift.check_version)) {
            httpRequest.addSecurityPostParameter("check_version", gift.check_version);
        }

        httpRequest.setRetry(false);
        HttpClient.addRequest(httpRequest);
    }

    /**
     * Sends the one summary for a repeat series. It proceeds only when no report has started for
     * the id, repeatEnded is true and repeatCallbackDone is true; callbackStarted is then marked
     * first so a second caller cannot post again. If repeatParams has no entry the id is still
     * marked and nothing is sent.
     */
    public void reportRepeatGiftToServer(String repeatId) {
        if (failureCounts == null || successCounts == null || requestCounts == null || repeatEnded == null || callbackStarted == null) {
            return;
        }
        if (!this.callbackStarted.containsKey(repeatId) && repeatEnded.containsKey(repeatId) && repeatEnded.get(repeatId) && repeatCallbackDone.containsKey(repeatId) && repeatCallbackDone.get(repeatId)) {
            callbackStarted.put(repeatId, true);
            // repeat_number is the summed keepNumber of successful sends, 0 when none succeeded.
            // Example: keep numbers 5 and 5 plus one failed 5 give 10.
            int successKeepNum = successKeepNums.get(repeatId) == null ? 0 : successKeepNums.get(repeatId);
            LivingLog.log("jdoe", "handleRepeatSendRequestResult callbackServer start repeatId:" + repeatId + ",successKeepNum:" + successKeepNum);
            LogManager.getInstance().i("SendRepeatGiftMessage", "handleRepeatSendRequestResult callbackServer start repeatId:" + repeatId + ",successKeepNum:" + successKeepNum);
            HashMap<String, Object> repeatParam = repeatParams.get(repeatId);
            if (repeatParam != null) {
                Map<String, String> parameters = new HashMap<>(2);
                parameters.put("f", "wuye_android");
                String url = HttpUtils.buildUrl(HttpConstant.WALLET.REPEAT_GIFT_CALLBACK, parameters);
                // The report outcome is only logged; neither success nor failure changes any map.
                JsonRequestListener listener = new JsonRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null && response.optInt("errno") == 0) {
                            LivingLog.log("jdoe", "handleRepeatSendRequestResult callbackServer onResponse");
                            LogManager.getInstance().i("SendRepeatGiftMessage", "handleRepeatSendRequestResult callbackServer onResponse");
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, JSONObject response) {
                        LivingLog.log("jdoe", "handleRepeatSendRequestResult callbackServer onFailure errno:" + errno);
                        LogManager.getInstance().i("SendRepeatGiftMessage", "handleRepeatSendRequestResult callbackServer onFailure errno:" + errno + ",errmsg:" + errmsg);
                    }
                };
                HttpRequest<JSONObject> request = new SecurityPostJsonRequest(url, listener);
                // Fields come from the stored params, so the report reflects the first send of the
                // series.
                request.addSecurityPostParameter("token", UserUtilsLite.getToken());
                request.addSecurityPostParameter("giftid", repeatParam.get("giftid"));
                request.addSecurityPostParameter("scene", repeatParam.get("scene"));
                request.addSecurityPostParameter("platform", repeatParam.get("platform"));
                request.addSecurityPostParameter("feedid", repeatParam.get("feedid"));
                request.addSecurityPostParameter("receivers", repeatParam.get("receivers"));
                request.addSecurityPostParameter("repeat_number", successKeepNum);
                if (repeatParam.containsKey("author_array")) {
                    request.addSecurityPostParameter("author_array", repeatParam.get("author_array"));
                }
                request.setRetry(false);
                HttpClient.addRequest(request);
                // The params entry is dropped right after queuing, not after the response; the
                // counters stay in place.
                repeatParams.remove(repeatId);
            }
        }
    }

    /**
     * Logs the click, opens the payment screen and then notifies the gift UI through eventSubject;
     * the no-enough-balance dialog's confirm calls it.
     */
    public void onRechargeClick(Context context, boolean isLandscape){
        EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_recharge_click");
        openPaymentDialog(context, isLandscape);
        if(eventSubject != null){
            eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.NO_ENOUGH_BALANCE_ClICKOK_LANDSCAPE, "GiftSendManager---showNoEnoughBalanceDialog---onCLickOk"));
        }
    }

    /**
     * Dismisses only dialogs that exist and are showing. They stay cached for reuse, except
     * noEnoughBalanceDialog, which its next show rebuilds anyway.
     */
    public void dismissAllDialogs() {
        if (noEnoughBalanceDialog != null && noEnoughBalanceDialog.isShowing()) {
            noEnoughBalanceDialog.dismiss();
        }
        if (noEnoughCoinDialog != null && noEnoughCoinDialog.isShowing()) {
            noEnoughCoinDialog.dismiss();
        }
        if (noEnoughVoucherDialog != null && noEnoughVoucherDialog.isShowing()) {
            noEnoughVoucherDialog.dismiss();
        }
        if (priceChangedDialog != null && priceChangedDialog.isShowing()) {
            priceChangedDialog.dismiss();
        }
    }

    public void openPaymentDialog(Context context, boolean isLandscape) {
        PaymentDialogActivity.start(context, isLandscape);
    }

    /**
     * Builds the chat record handed to onGiftSent: the sender is a fresh bean for the current
     * user, the post-debit balance goes into receiverBalance, and feedId becomes mRelateId. Every
     * send path here that builds one uses type 30.
     */
    public ChatGift createChatGift(int type, AuchorBean auchorBean, long balance, String feedId) {
        ChatGift chatGift = new ChatGift();
        chatGift.type = type;
        chatGift.mAuthorBean = CreateAuthorBeanHelper.createCurrentUserBean(true);
        chatGift.mReceiver = auchorBean;
        chatGift.receiverBalance = balance;
        chatGift.mRelateId = feedId;
        return chatGift;
    }

    public void setEventSubject(GiftEventSubject eventSubject) {
        this.eventSubject = eventSubject;
    }

    /**
     * Drops the send listener and unregisters from wallet updates; requests already queued still
     * run their debit code when they answer.
     */
    public void release() {
        sendListener = null;
        registerWalletListener();
    }

    /**
     * Non-PK shortcut: isAnyPk false and an empty pkid, which is still posted as pkid.
     */
    public void sendOtherGift(final GiftModel giftModel, final int from, final AuchorBean auchorBean, String feedId, String giftJson, final int balanceType, final String tjdot, int payType) {
        sendOtherGiftWithPayType(giftModel, from, auchorBean, feedId, giftJson, balanceType, tjdot, payType, false, "");
    }

    /**
     * Generic send with no repeat tracking and no price-changed handling: every failure goes
     * straight to onGiftFailed with keepCount 0. On success it debits giftModel.tempPay, the
     * client-side price, rather than a server amount.
     */
    public void sendOtherGiftWithPayType(final GiftModel giftModel, final int from, final AuchorBean auchorBean,
                                         String feedId, final String giftJson, final int balanceType,
                                         final String tjdot, int payType, boolean isAnyPk, String pkid) {
        LogManager.getInstance().i("giftsend", "otherSendGift balanceType:" + balanceType);
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                // The debit comes before the sendListener null check, so the cache changes even
                // after release.
                long balance = deductBalance(balanceType, giftModel.tempPay);
                ChatGift chatGift = createChatGift(30, auchorBean, balance, feedId);
                if(sendListener != null){
                    JSONObject giftJsonObject = null;
                    // giftJson is reparsed for the callback; if it is not valid JSON, onGiftSent
                    // receives a null giftJson.
                    try {
                        giftJsonObject = new JSONObject(giftJson);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                    sendListener.onGiftSent(from, chatGift, giftModel, balance, json, balanceType, giftJsonObject);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                if(sendListener != null){
                    sendListener.onGiftFailed(from, giftModel, errno, errmsg, json, balanceType, 0);
                }
            }
        };
        Map<String, String> parameters = new HashMap<>(2);
        parameters.put("f", "wuye_android");
        String url = "";
        // isAnyPk overrides the voucher or normal choice, so a voucher PK send uses the PK
        // endpoint together with reward_method VoucherSendGift.
        if(balanceType == 804){
            url = HttpConstant.WALLET.VOUCHER_SEND_GIFT;
        }else{
            url = HttpConstant.WALLET.SEND_GIFT;
        }
        if(isAnyPk){
            url = HttpConstant.WALLET.PK_SEND_GIFT;
        }
        url = HttpUtils.buildUrl(url, parameters);
        HttpRequest httpRequest = new SecurityPostJsonRequest(url, listener);
        httpRequest.addSecurityPostParameter("sender", UserUtilsLite.getUid());
        httpRequest.addSecurityPostParameter("platform", from);
        httpRequest.addSecurityPostParameter("receiver", auchorBean.uid);
        httpRequest.addSecurityPostParameter("feedid", feedId);
        httpRequest.addSecurityPostParameter("giftid", giftModel.giftid);
        // Same dcsn form as the other paths: sender uid, receiver uid, then the millisecond time.
        String dcsn = UserUtilsLite.getUid() + auchorBean.uid + System.currentTimeMillis();
        httpRequest.addSecurityPostParameter("dcsn", dcsn);
        // tjdot is merged into a parsed copy; if giftJson fails to parse, the raw string is sent
        // without tjdot.
        String giftJson_ = giftJson;
        if (!TextUtils.isEmpty(tjdot)) {
            try {
                JSONObject obj = new JSONObject(giftJson);
                obj.put("tjdot", tjdot);
                giftJson_ = obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // payType 0 means no pay_type field; any other value is sent as a string.
        if(payType != 0){
            httpRequest.addSecurityPostParameter("pay_type", String.valueOf(payType));
        }
        httpRequest.addSecurityPostParameter("giftjson", giftJson_);
        if(!TextUtils.isEmpty(tjdot)){
            httpRequest.addSecurityPostParameter("tjdot", tjdot);
        }

        if(balanceType == 804){
            httpRequest.addSecurityPostParameter("reward_method", "VoucherSendGift");
        }

        // buff_type price is requested when the gift has a property, the buff manager holds a
        // price item and needsBuff returns false for the gift's platform parsed as int, with 0
        // when unparsable.
        if (giftModel.property != null && BuffGiftManager.getInstance().hasItem("price") && !BuffGiftManager.needsBuff(NumberUtils.parseInt(giftModel.platform, 0), giftModel)) {
            httpRequest.addSecurityPostParameter("buff_type", "price");
        }
        // check_version is added here without the emptiness check used on the other paths.
        httpRequest.addSecurityPostParameter("check_version", giftModel.check_version);

        httpRequest.addSecurityPostParameter("pkid", pkid);
        httpRequest.addSecurityPostParameter("player", auchorBean.uid);
        httpRequest.setRetry(false);
        HttpClient.addRequest(httpRequest);
    }

    /**
     * Checks the network first and shows the reply tip when offline; returns quietly when
     * giftModel is null. It then creates a type 6 IM message from the gift JSON and sends it
     * through sendGiftRequest, which updates that message on success.
     */
    public void sendPrivateMessageGift(final GiftModel giftModel, String receiverId, final JSONObject relative, long tmpPay) {

        if(!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())){
            ToastUtils.showToast(BaseApplication.getContext(), ImConst.replyTipText);
            return;
        }
        if(giftModel == null){
            return;
        }
        // The returned instance is not used; toGiftJson is called statically.
        ImGiftHelper.getInstance();
        String giftJson = ImGiftHelper.toGiftJson(giftModel.toGiftBean());
        LivingLog.log("asmith", "发私信礼物giftjson==" + giftJson);
        MessageBean messageBean = ImApi.getInstance().createMessage(receiverId, giftJson, 6, "", "");
        sendGiftRequest(giftModel, receiverId, messageBean, relative, tmpPay);
    }

    /**
     * Sends to one anchor in a live room or, when GiftBaseCache.isRoomType(from) is true, in a
     * room. A null anchor or empty uid shows a toast and returns with no onGiftFailed. Unlike the
     * PK paths the debit does not depend on isGift. customData must be non-null because giftjson
     * reads it unconditionally.
     */
    public void sendNormalGift(final GiftModel gift, final int from, final AuchorBean auchorBean, String feedId,
                               final JSONObject customData, final int balanceType, final String tjdot,
                               final boolean isResend, final String extra) {
        LogManager.getInstance().i("giftsend", "sendNormalGift balanceType:" + balanceType);
        LogManager.getInstance().i("giftviewSendclick", "sendNormalGift");
        if (auchorBean == null || TextUtils.isEmpty(auchorBean.uid)) {
            ToastUtils.showToast(BaseApplication.getContext(), "请选择主播");
            return;
        }

        String repeatId = null;
        int keepCount = 0;
        if (gift.isSupportRepeatSendGift() && customData != null) {
            repeatId = customData.optString("repeatId");
            JSONObject repeat = customData.optJSONObject("keepRepeat");
            if (repeat != null) {
                keepCount = repeat.optInt("number", 0);
            }

            boolean customRepeat = customData.has("customRepeat");
            if (!TextUtils.isEmpty(repeatId) && !customRepeat) {
                requestCounts.put(repeatId, requestCounts.get(repeatId) == null ? 1 : requestCounts.get(repeatId) + 1);
                if (repeatParams.get(repeatId) == null) {
                    HashMap<String, Object> repeatParam = new HashMap<>();
                    repeatParam.put("giftid", gift.giftid);
                    // scene is public_room for room platforms and live otherwise; receivers is the
                    // anchor uid.
                    repeatParam.put("scene", GiftBaseCache.isRoomType(from) ? "public_room" : "live");
                    repeatParam.put("platform", from);
                    repeatParam.put("feedid", feedId);
                    repeatParam.put("receivers", auchorBean.uid);
                    repeatParams.put(repeatId, repeatParam);
                }
            }
        }

        final int keepCount2 = keepCount;

        GiftSendHelper.SendGiftParamsBean paramsBean = GiftSendHelper.SendGiftParamsBean.create().gift(gift).platform(from)
                .receiver(auchorBean).feedId(feedId).relative(customData).balanceType(balanceType).tjdot(tjdot).rewardExtra(extra);

        JsonRequestListener listener = new MyJsonRequestListener(repeatId, keepCount2) {

            @Override
            public void onResponse(JSONObject json) {
                countSuccess();

                long balance = 0;
                // Any response with data debits the server amount, whatever the gift kind.
                // Example: amount 50 on voucher balance 120 reports 70 for type 804.
                if (json != null) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        long amount = data.optLong("amount");
                        balance = deductBalance(balanceType, amount);
                        int reqFPS = data.optInt("reqFPS");
                        if (reqFPS > 0) {
                            eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_REQ_FPS, "GiftSendManager---SEND_NORMAL_GIFT", reqFPS));
                        }
                    }
                }

                ChatGift chatGift = createChatGift(30, auchorBean, balance, feedId);
                if(sendListener != null){
                    sendListener.onGiftSent(from, chatGift, gift, balance, json, balanceType, customData);
                }
            }

            // Resends the stored arguments with isResend true, so confirm_amount is true on the
            // retry.
            void retrySendNormalGift(GiftSendHelper.SendGiftParamsBean customBean) {
                sendNormalGift(customBean.mGiftBean, customBean.mPlatform, customBean.mReceiver, customBean.mFeedId,
                        customBean.mRelative, customBean.mBalanceType, customBean.mTjdot, true, customBean.rewardExtra);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                countFailure();

                // 2706: 礼物价格已变化
                if (2706 == errno) {
                    Context context = null;
                    if (sendListener != null) {
                        context = sendListener.getContext();
                    }
                    if (context != null) {
                        showPriceChangedDialog(context, errmsg, paramsBean, customBean -> retrySendNormalGift(customBean));
                    }
                    if (eventSubject != null) {
                        eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "GiftSendManager---GIFT_PRICE_CHANGED"));
                    }
                    if (eventSubject != null) {
                        eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.CHECK_GIFT_VERSION, "GiftSendManager---GIFT_PRICE_CHANGED"));
                    }
                }else{
                    if(sendListener != null){
                        sendListener.onGiftFailed(from, gift, errno, errmsg, json, balanceType, keepCount2);
                    }
                }
            }
        };
        Map<String, String> parameters = new HashMap<>(2);
        parameters.put("f", "wuye_android");
        String url = "";
        // Room platforms always use the room endpoint, whatever the balance type; other platforms
        // choose voucher or normal by type 804.
        if(GiftBaseCache.isRoomType(from)){
            url = HttpConstant.Proom.SEND_GIFT;
            url = HttpUtils.buildUrl(url, parameters);
        }else{
           if(balanceType == 804){
               url = HttpUtils.buildUrl(HttpConstant.WALLET.VOUCHER_SEND_GIFT, parameters);
           }else{
               url = HttpUtils.buildUrl(HttpConstant.WALLET.SEND_GIFT, parameters);
           }
        }
        HttpRequest httpRequest = new SecurityPostJsonRequest(url, listener);
        httpRequest.addSecurityPostParameter("sender", UserUtilsLite.getUid());
        httpRequest.addSecurityPostParameter("platform", from);
        httpRequest.addSecurityPostParameter("receiver", auchorBean.uid);

        // public_feature_levels is sent only when the anchor bean has a value.
        if (!TextUtils.isEmpty(auchorBean.public_feature_levels)) {
            httpRequest.addSecurityPostParameter("public_feature_levels", auchorBean.public_feature_levels);
        }

        httpRequest.addSecurityPostParameter("feedid", feedId);
        httpRequest.addSecurityPostParameter("giftid", gift.giftid);

        // Example: sender uid 12 and anchor uid 34 at time t give dcsn 1234 followed by t.
        String dcsn = UserUtilsLite.getUid() + auchorBean.uid + System.currentTimeMillis();
        httpRequest.addSecurityPostParameter("dcsn", dcsn);

        // tjdot is put into customData before it is serialised, so giftjson carries it.
        if(!TextUtils.isEmpty(tjdot)) {
            try {
                customData.put("tjdot", tjdot);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        httpRequest.addSecurityPostParameter("gift_amount", gift.getRealAmount());
        httpRequest.addSecurityPostParameter("confirm_amount", isResend);
        // giftjson is the full customData, including repeatId and keepRepeat when the caller set
        // them.
        httpRequest.addSecurityPostParameter("giftjson", customData.toString());

        if(balanceType == 804){
            httpRequest.addSecurityPostParameter("reward_method", "VoucherSendGift");
        }

        if (!TextUtils.isEmpty(tjdot)) {
            httpRequest.addSecurityPostParameter("tjdot", tjdot);
        }

        if (gift.property != null && BuffGiftManager.getInstance().hasItem("price")
                && !BuffGiftManager.needsBuff(NumberUtils.parseInt(gift.platform, 0), gift)) {
            httpRequest.addSecurityPostParameter("buff_type", "price");
        }

        // In rooms pay_type is 1, or 2 for voucher, and reward_method PRSendGift is added after
        // any VoucherSendGift from above.
        if(GiftBaseCache.isRoomType(from)){
            int payType = 1;
            if(balanceType == 804){
                payType = 2;
            }
            httpRequest.addSecurityPostParameter("pay_type", payType);
            httpRequest.addSecurityPostParameter("reward_method", "PRSendGift");
        }
        // Balance type 909 adds pay_type 64 after any room value, so a room send with 909 carries
        // both additions.
        if(balanceType == 909){
            int payType = 64;
            httpRequest.addSecurityPostParameter("pay_type", payType);
        }

        if (!TextUtils.isEmpty(extra)) {
            httpRequest.addSecurityPostParameter("extra", extra);
        }
        // Room ids come from the global room state, not from the arguments; the public and party
        // flags are checked separately, so both ids can be sent.
        if (ProomStateGetter.getInstance().isPublicRoom()) {
            httpRequest.addSecurityPostParameter("public_room_id", ProomStateGetter.getInstance().getRoomId());
        }
        if (ProomStateGetter.getInstance().isPartyRoom()) {
            httpRequest.addSecurityPostParameter("party_room_id", ProomStateGetter.getInstance().getRoomId());
        }


        if (!TextUtils.isEmpty(gift.check_version)) {
            httpRequest.addSecurityPostParameter("check_version", gift.check_version);
        }

        httpRequest.setRetry(false);
        HttpClient.addRequest(httpRequest);
    }

    /**
     * Proom 普通礼物 支持选人
     */
    public void sendProomNormalGift(
            final GiftModel gift,
            final int from,
            final AuchorBean auchorBean,
            ProomGiftAuthorSelectData multipkGiftAuthorSelectData,
            String feedId,
            final JSONObject customData,
            final int balanceType, final String tjdot, final boolean isResend, final String extra) {
        // Requires receverUids, which can name several receivers. The request always goes to the
        // room endpoint, and the chat record uses the selection's effective author.
        LogManager.getInstance().i("giftsend", "sendProomNormalGift balanceType:" + balanceType);
        if (auchorBean == null || TextUtils.isEmpty(auchorBean.receverUids)) {
            ToastUtils.showToast(BaseApplication.getContext(), "请选择主播");
            return;
        }
        GiftSendHelper.SendGiftParamsBean paramsBean = GiftSendHelper.SendGiftParamsBean.create()
                .gift(gift).platform(from).receiver(auchorBean).proomGiftAuthorSelectData(multipkGiftAuthorSelectData)
                .feedId(feedId).relative(customData).balanceType(balanceType).tjdot(tjdot).rewardExtra(extra);

        int keepCount = 0;
        String repeatId = null;
        if (gift.isSupportRepeatSendGift() && customData != null) {
            repeatId = customData.optString("repeatId");
            JSONObject repeat = customData.optJSONObject("keepRepeat");
            if (repeat != null) {
                keepCount = repeat.optInt("number", 0);
            }

            boolean customRepeat = customData.has("customRepeat");
            if (!TextUtils.isEmpty(repeatId) && !customRepeat) {
                requestCounts.put(repeatId, requestCounts.get(repeatId) == null ? 1 : requestCounts.get(repeatId) + 1);
                if (repeatParams.get(repeatId) == null) {
                    HashMap<String, Object> repeatParam = new HashMap<>();
                    repeatParam.put("giftid", gift.giftid);
                    // scene follows from as in sendNormalGift; receivers holds receverUids rather
                    // than a single uid.
                    repeatParam.put("scene", GiftBaseCache.isRoomType(from) ? "public_room" : "live");
                    repeatParam.put("platform", from);
                    repeatParam.put("feedid", feedId);
                    repeatParam.put("receivers", auchorBean.receverUids);
                    repeatParams.put(repeatId, repeatParam);
                }
            }
        }

        final int keepCount2 = keepCount;
        JsonRequestListener listener = new MyJsonRequestListener(repeatId, keepCount2) {

            @Override
            public void onResponse(JSONObject json) {
                countSuccess();
                multipkGiftAuthorSelectData.getIndex();

                long balance = 0;
                if (json != null) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        long amount = data.optLong("amount");
                        balance = deductBalance(balanceType, amount);
                        int reqFPS = data.optInt("reqFPS");
                        if (reqFPS > 0) {
                            eventSubject.notifyEvent(GiftEvent.createWithData(GiftEvent.TYPE.SET_REQ_FPS, "GiftSendManager---SEND_NORMAL_GIFT", reqFPS));
                        }
                    }
                }

                // The ChatGift receiver is the selection's effective author rather than
                // auchorBean, so the selection must be non-null when a response arrives.
                ChatGift chatGift = createChatGift(30, multipkGiftAuthorSelectData.getEffectiveAuthor(), balance, feedId);
                if(sendListener != null){
                    sendListener.onGiftSent(from, chatGift, gift, balance, json, balanceType, customData);
                }
            }

            void retrySendProomGift(GiftSendHelper.SendGiftParamsBean customBean) {
                sendProomNormalGift(customBean.mGiftBean, customBean.mPlatform, customBean.mReceiver, customBean.mProomGiftAuthorSelectData,
                        customBean.mFeedId, customBean.mRelative, customBean.mBalanceType,
                        customBean.mTjdot, true, customBean.rewardExtra);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                countFailure();

                // 2706: 礼物价格已变化
                if (2706 == errno) {
                    Context context = null;
                    if (sendListener != null) {
                        context = sendListener.getContext();
                    }
                    if (context != null) {
                        showPriceChangedDialog(context, errmsg, paramsBean, customBean -> retrySendProomGift(customBean));
                    }
                    if (eventSubject != null) {
                        eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "GiftSendManager---GIFT_PRICE_CHANGED"));
                    }
                    if (eventSubject != null) {
                        eventSubject.notifyEvent(GiftEvent.create(GiftEvent.TYPE.CHECK_GIFT_VERSION, "GiftSendManager---GIFT_PRICE_CHANGED"));
                    }
                }else{
                    if(sendListener != null){
                        sendListener.onGiftFailed(from, gift, errno, errmsg, json, balanceType, keepCount2);
                    }
                }
            }
        };
        Map<String, String> parameters = new HashMap<>(2);
        parameters.put("f", "wuye_android");
        // Always the room endpoint; balance type changes only pay_type and reward_method.
        String url = HttpConstant.Proom.SEND_GIFT;

        url = HttpUtils.buildUrl(url, parameters);
        HttpRequest httpRequest = new SecurityPostJsonRequest(url, listener);
        httpRequest.addSecurityPostParameter("sender", UserUtilsLite.getUid());
        httpRequest.addSecurityPostParameter("platform", from);
        // receiver carries receverUids, while dcsn below still uses auchorBean.uid;
        // public_feature_levels is sent even when empty.
        httpRequest.addSecurityPostParameter("receiver", auchorBean.receverUids);

        httpRequest.addSecurityPostParameter("public_feature_levels", auchorBean.public_feature_levels);

        httpRequest.addSecurityPostParameter("feedid", feedId);
        httpRequest.addSecurityPostParameter("giftid", gift.giftid);

        // Example: sender uid 12 and auchorBean.uid 34 at time t give dcsn 1234 followed by t.
        String dcsn = UserUtilsLite.getUid() + auchorBean.uid + System.currentTimeMillis();
        httpRequest.addSecurityPostParameter("dcsn", dcsn);

        if(!TextUtils.isEmpty(tjdot)) {
            try {
                customData.put("tjdot", tjdot);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }

        httpRequest.addSecurityPostParameter("gift_amount", gift.getRealAmount());
        httpRequest.addSecurityPostParameter("confirm_amount", isResend);
        httpRequest.addSecurityPostParameter("giftjson", customData.toString());

        if(balanceType == 804){
            httpRequest.addSecurityPostParameter("reward_method", "VoucherSendGift");
        }
        if (!TextUtils.isEmpty(tjdot)) {
            httpRequest.addSecurityPostParameter("tjdot", tjdot);
        }

        if (gift.property != null && BuffGiftManager.getInstance().hasItem("price")
                && !BuffGiftManager.needsBuff(NumberUtils.parseInt(gift.platform, 0), gift)) {
            httpRequest.addSecurityPostParameter("buff_type", "price");
        }
        // 全体礼物
        if(GiftBaseCache.isRoomType(from)){
            int payType = 1;
            if(balanceType == 804){
                payType = 2;
            }
            httpRequest.addSecurityPostParameter("pay_type", payType);
            // reward_method here is PRSendToAllGift, added after any VoucherSendGift.
            httpRequest.addSecurityPostParameter("reward_method", "PRSendToAllGift");
        }
        if (!TextUtils.isEmpty(extra)) {
            httpRequest.addSecurityPostParameter("extra", extra);
        }
        // Balance type 909 adds pay_type 64 after any room value, as in sendNormalGift.
        if(balanceType == 909){
            int payType = 64;
            httpRequest.addSecurityPostParameter("pay_type", payType);
        }
        // Room ids come from the global room state, checked separately for public and party rooms.
        if (ProomStateGetter.getInstance().isPublicRoom()) {
            httpRequest.addSecurityPostParameter("public_room_id", ProomStateGetter.getInstance().getRoomId());
        }
        if (ProomStateGetter.getInstance().isPartyRoom()) {
            httpRequest.addSecurityPostParameter("party_room_id", ProomStateGetter.getInstance().getRoomId());
        }

        if (!TextUtils.isEmpty(gift.check_version)) {
            httpRequest.addSecurityPostParameter("check_version", gift.check_version);
        }
        httpRequest.setRetry(false);
        HttpClient.addRequest(httpRequest);
    }



    /**
     * Sends a gift on a video feed item through the direct endpoint, with no balance type, repeat
     * tracking or price-changed handling. Success saves the anchor in the IM store, debits tempPay
     * from coins for isGift and from sunshine for isSunGift, calls onVideoGiftSent after each
     * debit and then shows a toast. Failures report balanceType 517.
     */
    public void sendVideoGift(final GiftModel gift, final int from, final AuchorBean auchorBean, String feedId,String giftJson, final String extra, final  BaseFocusFeed feed) {
        LogManager.getInstance().i("giftviewSendclick", "sendVideoGift");

        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {

                ImApi.getInstance().saveAuthor(auchorBean);

                if(gift.isGift()){
                    // A gift that is both isGift and isSunGift debits both balances and calls
                    // onVideoGiftSent twice.
                    MyWalletCache.setCoins(MyWalletCache.getCoins() - gift.tempPay);
                    WalletManager.saveCoins(UserUtilsLite.getUid(), MyWalletCache.getCoins());
                    if(sendListener != null){
                        sendListener.onVideoGiftSent(from,gift, MyWalletCache.getCoins(), json, extra, feed);
                    }
                }

                if(gift.isSunGift()){
                    MyWalletCache.setSunshineBalance(MyWalletCache.getSunshineBalance() - gift.tempPay);
                    WalletManager.saveSunshineBalance(UserUtilsLite.getUid(), MyWalletCache.getSunshineBalance());
                    if(sendListener != null){
                        sendListener.onVideoGiftSent(from, gift, MyWalletCache.getSunshineBalance(), json, extra, feed);
                    }
                }

                ToastUtils.showToast(BaseApplication.getContext(), com.bralefen.utils.StringUtils.getString(R.string.abk));
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                if(sendListener != null){
                    sendListener.onGiftFailed(from, gift, errno, errmsg, json, 517, 0);
                }
            }
        };

        Map<String, String> parameters = new HashMap<>(2);
        parameters.put("f", "wuye_android");
        // Video gifts always use the direct endpoint; no pay_type, reward_method or tjdot is sent.
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.DIRECT_SEND_GIFT, parameters);
        HttpRequest httpRequest = new SecurityPostJsonRequest(url, listener);
        httpRequest.addSecurityPostParameter("sender", UserUtilsLite.getUid());
        httpRequest.addSecurityPostParameter("receiver", auchorBean.uid);
        httpRequest.addSecurityPostParameter("platform", from);
        httpRequest.addSecurityPostParameter("feedid", feedId);
        httpRequest.addSecurityPostParameter("giftid", gift.giftid);
        String dcsn = UserUtilsLite.getUid() + auchorBean.uid + System.currentTimeMillis();
        httpRequest.addSecurityPostParameter("dcsn", dcsn);
        // giftJson must be non-null; toString on a String returns the same text.
        httpRequest.addSecurityPostParameter("giftjson", giftJson.toString());
        if (!TextUtils.isEmpty(gift.check_version)) {
            httpRequest.addSecurityPostParameter("check_version", gift.check_version);
        }
        httpRequest.setRetry(false);
        HttpClient.addRequest(httpRequest);
    }

    public void setBalanceListener(OnBalanceListener balanceListener) {
        this.balanceListener = balanceListener;
    }

    public void setSendListener(OnSendListener sendListener) {
        this.sendListener = sendListener;
    }

    /**
     * Portrait form of showNoEnoughDialogWithLandscape.
     */
    public void showNoEnoughDialog(final Context context, int type) {
        showNoEnoughDialogWithLandscape(context, type, false);
    }

    /**
     * type is a string resource id for the body text. A new dialog replaces the field whenever the
     * old one is missing or hidden, so each show can use a new context and text; while one is
     * showing, a call only logs the event.
     */
    public void showNoEnoughDialogWithLandscape(final Context context, int type, boolean isLandscape){
        EventAgentWrapper.onEvent(BaseApplication.getContext(), "audience_gift_show_no_enough_dialog");
        if(noEnoughBalanceDialog == null || !noEnoughBalanceDialog.isShowing()){
            noEnoughBalanceDialog = new CustomDialogNew(context);
            noEnoughBalanceDialog.setCanceledOnTouchOutside(false);
            noEnoughBalanceDialog.setTitleText(com.bralefen.utils.StringUtils.getString(R.string.aaa));
            noEnoughBalanceDialog.setContentText(com.bralefen.utils.StringUtils.getString(type));
            noEnoughBalanceDialog.setConfirmText(com.bralefen.utils.StringUtils.getString(R.string.aax));
            // The confirm handler holds the manager and context weakly, so a lingering dialog does
            // not keep them reachable.
            noEnoughBalanceDialog.setDismissListener(new WeakAccountDialogDismissListener(this, context, isLandscape));
            noEnoughBalanceDialog.show();
        }
    }

    /**
     * Receives every send outcome; getContext is used only to host the price-changed dialog, and a
     * null return skips that dialog.
     */
    public interface OnSendListener {
        void onBalanceUpdated(long coins, long sunshineBalance, long voucher, long staminaBalance);

        Context getContext();

        /**
         * chatGift is null for private-message sends; giftJson is the caller's gift JSON, to which
         * several paths have already added tjdot.
         */
        void onGiftSent(int from, ChatGift chatGift, GiftModel gift, long balance, JSONObject response, int balanceType, JSONObject giftJson);

        /**
         * keepCount is the repeat keep number on repeat-capable paths and 0 elsewhere; balanceType
         * 517 comes from video sends.
         */
        void onGiftFailed(int from, GiftModel gift, int errno, String errmsg, JSONObject response, int balanceType, int keepCount);

        void onVideoGiftSent(int from, GiftModel gift, long balance, JSONObject response, String extra, BaseFocusFeed feed);
    }

    public interface OnBalanceListener {
        void onBalanceInsufficient();
    }

    /**
     * Receives the stored send parameters when the price-changed dialog is confirmed.
     */
    public interface OnDialogListener {
        void onConfirm(GiftSendHelper.SendGiftParamsBean paramsBean);
    }

    /**
     * Inner, non-static listener base that ties a response to its repeat series through the outer
     * maps. With an empty repeatId both count methods do nothing.
     */
    public abstract class MyJsonRequestListener implements JsonRequestListener {
        public String repeatId;
        public int keepNumber;

        public MyJsonRequestListener(String repeatId, int keepNumber){
            this.repeatId = repeatId;
            this.keepNumber = keepNumber;
        }

        protected void countFailure(){
            if (!TextUtils.isEmpty(repeatId) && failureCounts != null) {
                // Each failure raises the count and then rechecks whether the series has ended.
                failureCounts.put(repeatId, failureCounts.get(repeatId) == null ? 1 : failureCounts.get(repeatId) + 1);
                checkRepeatSendResult(repeatId);
            }
        }

        protected void countSuccess(){
            if (!TextUtils.isEmpty(repeatId) && successCounts != null) {
                successCounts.put(repeatId, successCounts.get(repeatId) == null ? 1 : successCounts.get(repeatId) + 1);
                // keepNumber is added only on success, so repeat_number in the report counts kept
                // items of successful sends. Example: 4 then 6 gives 10.
                successKeepNums.put(repeatId, (successKeepNums.get(repeatId) == null ? 0 : successKeepNums.get(repeatId)) + keepNumber);
                checkRepeatSendResult(repeatId);
            }
        }
    }

    /**
     * Static so it holds no implicit manager reference; both targets are weak, and confirm does
     * nothing once either has been collected.
     */
    private static class WeakAccountDialogDismissListener extends CustomDialogNew.DismissListener {
        private WeakReference<GiftSendManager> managerRef;
        private WeakReference<Context> contextRef;
        private boolean isLandscape;

        public WeakAccountDialogDismissListener(GiftSendManager cls, Context ctx, boolean isLandscape){
            this.managerRef = new WeakReference<>(cls);
            this.contextRef = new WeakReference<>(ctx);
            this.isLandscape = isLandscape;
        }
        @Override
        public void Trigger(Object obj) {

        }

        @Override
        public void onCLickOk() {
            if(managerRef == null || managerRef.get() == null){
                return;
            }
            if(contextRef == null || contextRef.get() == null){
                return;
            }
            managerRef.get().onRechargeClick(contextRef.get(), isLandscape);
        }

        @Override
        public void onClickCancel() {
            // Cancel only logs an analytics event.
            EventAgentWrapper.onEvent(BaseApplication.getContext(), "payment_no_enough_dialog_cancel_click");
        }


    }
}
