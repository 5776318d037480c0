/*
 * Keeps the signed-in user's last loaded wallet balances in static volatile fields, where -1 means
 * nothing has been loaded, and tells registered listeners about each load or failure.
 * requestWallet sends the account-info request. onAnswer parses the JSON answer, checks errno and
 * the account, and copies the figures through update into these fields and into WalletManager's
 * per-uid store. Only then does it post onWalletLoaded to each listener on the main thread.
 * Network errors, a nonzero errno, unparsable JSON and a missing account are all posted as
 * onWalletFailed instead, so each listener hears once per request.
 */
package com.bralefen.wallet;

import android.os.Handler;
import android.os.Looper;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;
import com.bralefen.wallet.bean.WalletBean;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's wallet as last loaded: balances for the gift and pay screens, and the
 * listeners told when a new wallet answer (or a failure) arrives.
 */
public class MyWalletCache {

    /**
     * errno is the server's own code when it sent a nonzero one, and -1 for any failure found on
     * this side.
     */
    public interface GetMyWalletListener {
        void onWalletLoaded(WalletBean walletBean);

        void onWalletFailed(int errno, String errmsg);
    }

    /**
     * The balances are static, so the getters work without the instance; the instance only holds
     * the listeners and the main-thread handler.
     */
    private static final MyWalletCache INSTANCE = new MyWalletCache();

    /**
     * Volatile because update may write these on the thread that delivers the HTTP answer while
     * screens read them on another.
     */
    private static volatile long balance = -1;
    private static volatile long balanceP = -1;
    private static volatile long sunshineBalance = -1;
    private static volatile long voucherBalance = -1;
    private static volatile long beikeBalance = -1;
    private static volatile long staminaBalance = -1;

    /**
     * Guarded by its own monitor; callbacks are never run while holding it (see snapshot).
     */
    private final List<GetMyWalletListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static MyWalletCache getInstance() {
        return INSTANCE;
    }

    // ---- balances; -1 until a wallet was loaded ----

    public static long getBalance() { return balance; }

    /**
     * setBalance and setCoins write the same field.
     */
    public static void setBalance(long value) { balance = value; }

    /**
     * getCoins, getCoinBalance and getBralefenBalance all return this same balance field.
     */
    public static long getCoins() { return balance; }

    public static void setCoins(long value) { balance = value; }

    public static long getCoinBalance() { return balance; }

    public static long getBralefenBalance() { return balance; }

    /** The pocket (p) balance, spent after the main one. */
    public static long getExtraBalance() { return balanceP; }

    public static long getSunshineBalance() { return sunshineBalance; }

    public static void setSunshineBalance(long value) { sunshineBalance = value; }

    /**
     * Same field as setSunshineBalance.
     */
    public static void setSunBalance(long value) { sunshineBalance = value; }

    public static long getVoucherBalance() { return voucherBalance; }

    public static void setVoucherBalance(long value) { voucherBalance = value; }

    /** Noble vouchers. */
    public static long getNobleBalance() { return voucherBalance; }

    /**
     * getNobleBalance and getNobleBeanBalance both read the voucher field.
     */
    public static long getNobleBeanBalance() { return voucherBalance; }

    public static long getBeikeBalance() { return beikeBalance; }

    /**
     * Stamina changes only through setStaminaBalance; a wallet answer leaves it as it was.
     */
    public static long getStaminaBalance() { return staminaBalance; }

    public static void setStaminaBalance(long value) { staminaBalance = value; }

    // ---- listeners and loading ----

    public void addListener(GetMyWalletListener listener) {
        // Null and already-registered listeners are skipped, so no listener gets two callbacks for
        // one answer.
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(GetMyWalletListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Forgets the balances (sign-out, account switch). */
    public void clear() {
        // -1 puts every balance back into the "not loaded" state the getters report.
        balance = -1;
        balanceP = -1;
        sunshineBalance = -1;
        voucherBalance = -1;
        beikeBalance = -1;
        staminaBalance = -1;
    }

    public void refresh() {
        requestWallet();
    }

    /** Loads the wallet from the server; the listeners hear of it on the main thread. */
    public void requestWallet() {
        // The answer body goes to onAnswer; a transport failure goes straight to notifyFailed.
        HttpClient.addRequest(new HttpRequest<String>(0, HttpConstant.WALLET.ACCOUNT_INFO, new HttpListener<String>() {
            @Override
            public void onResponse(String body) {
                onAnswer(body);
            }

            @Override
            public void onFailure(HttpError error) {
                // String.valueOf turns a null message into the text "null"; a null error gives
                // empty text.
                notifyFailed(-1, error == null ? "" : String.valueOf(error.getMessage()));
            }
        }));
    }

    void onAnswer(String body) {
        WalletBean bean;
        try {
            JSONObject json = new JSONObject(body);
            // A missing errno counts as 0, so an answer like {"data":{"account":{"balance":50}}}
            // is taken as success and sets balance to 50.
            int errno = json.optInt("errno", 0);
            if (errno != 0) {
                notifyFailed(errno, json.optString("errmsg"));
                return;
            }
            JSONObject data = json.optJSONObject("data");
            // With no "data" object the bean stays null and the failure is reported as "no
            // account".
            bean = data == null ? null : new Gson().fromJson(data.toString(), WalletBean.class);
        } catch (Exception e) {
            notifyFailed(-1, String.valueOf(e.getMessage()));
            return;
        }
        // update dereferences bean.account, so an answer without one must stop here.
        if (bean == null || bean.account == null) {
            notifyFailed(-1, "no account");
            return;
        }
        // Figures are stored before any callback is posted, so a listener reading the static
        // getters sees the new values.
        update(bean);
        // bean is assigned inside the try, so it is not effectively final; this copy is what the
        // lambda can capture.
        final WalletBean loaded = bean;
        for (final GetMyWalletListener l : snapshot()) {
            main.post(() -> l.onWalletLoaded(loaded));
        }
    }

    /** Takes the figures of a wallet answer, here and in the per-uid store. */
    static void update(WalletBean bean) {
        // Static: only the answer's own figures are used. With a null uid the in-memory fields
        // change but nothing is saved per account.
        WalletBean.Account a = bean.account;
        balance = a.balance;
        balanceP = a.balance_p;
        sunshineBalance = a.sun_balance;
        voucherBalance = a.voucher_balance;
        beikeBalance = a.beike_balance;
        if (a.uid != null) {
            WalletManager.setBalance(a.uid, a.balance);
            WalletManager.setBalanceP(a.uid, a.balance_p);
            WalletManager.setSunBalance(a.uid, a.sun_balance);
            WalletManager.setVoucherBalance(a.uid, a.voucher_balance);
            WalletManager.setBeikeBalance(a.uid, a.beike_balance);
            // Income, sun income and the beike tab flag are kept only in the per-uid store, not in
            // fields here.
            WalletManager.setIncome(a.uid, a.income);
            WalletManager.setSunIncome(a.uid, a.sun_income);
            WalletManager.setShowBeikeCategory(a.uid, bean.show_beike_category);
        }
    }

    private void notifyFailed(final int errno, final String msg) {
        for (final GetMyWalletListener l : snapshot()) {
            main.post(() -> l.onWalletFailed(errno, msg));
        }
    }

    /**
     * Callers loop over a copy taken under the lock, so a listener added or removed during
     * delivery cannot break the loop.
     */
    private List<GetMyWalletListener> snapshot() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }
}
