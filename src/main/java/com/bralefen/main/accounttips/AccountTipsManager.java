/*
 * Decides whether a signed-in user without a bound mobile number should get an account-security
 * nudge, and shows that nudge as a snackbar. shouldShowTips and disableTips read and clear a
 * per-user preference flag keyed by uid. checkAccountTips refreshes the wallet cache and reports
 * through the callback whether the balance warrants tips, and showAccountSnackbar then shows the
 * nudge. A static flag, shared by all instances, records whether tips were shown.
 */
package com.bralefen.main.accounttips;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.immerse.MarginWindowInsetsKt;
import com.bralefen.snackbar.bar.TSnackbar;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.RegisterActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.bean.WalletBean;
import com.qihoo.qchatkit.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class AccountTipsManager {
    /**
     * Only read and written through isTipsShown and setTipsShown; nothing in this class changes it
     * on its own.
     */
    private static AtomicBoolean sTipsShown = new AtomicBoolean(false);

    /**
     * Non-null only while a wallet result is awaited; it unregisters itself on the first loaded or
     * failed result.
     */
    private MyWalletCache.GetMyWalletListener walletListener = null;
    private OnAccountTipsCallback callback = null;
    public ViewGroup tipsContainer;

    private static ViewGroup getContentView(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * False for a logged-out user or one with a bound mobile; otherwise the stored flag, which
     * stays true until disableTips writes false. For uid 42 the key is 42_show_account_tips.
     */
    public static boolean shouldShowTips() {
        if (TextUtils.isEmpty(UserUtilsLite.getUid()) || !UserUtilsLite.hasToken()) {
            return false;
        }

        if (UserUtils.isMobileBound()) {
            return false;
        }

        return PreferenceManagerLite.getBoolean(UserUtilsLite.getUid() + "_show_account_tips", true);
    }

    public static boolean isTipsShown() {
        return sTipsShown.get();
    }

    public static void setTipsShown(boolean shown) {
        sTipsShown.set(shown);
    }

    public static void disableTips() {
        if (TextUtils.isEmpty(UserUtilsLite.getUid()) || !UserUtilsLite.hasToken()) {
            return;
        }
        PreferenceManagerLite.setBoolean(UserUtilsLite.getUid() + "_show_account_tips", false);
    }

    /**
     * Only the latest callback is kept: calling again before the wallet answers replaces it,
     * reuses the registered listener and asks for another refresh.
     */
    public void checkAccountTips(OnAccountTipsCallback callback) {
        this.callback = callback;
        if (walletListener == null) {
            walletListener = new MyWalletCache.GetMyWalletListener() {
                @Override
                public void onWalletLoaded(WalletBean data) {
                    if (walletListener != null) {
                        MyWalletCache.getInstance().removeListener(walletListener);
                        walletListener = null;
                    }
                    if (AccountTipsManager.this.callback != null) {
                        // Tips are needed when balance is at least 500 or balance plus extra is at
                        // least 1000. Balance 400 with extra 700 gives 1100 and true; 400 with
                        // extra 500 gives 900 and false.
                        if (MyWalletCache.getBalance() < 500 && MyWalletCache.getBalance() + MyWalletCache.getExtraBalance() < 1000) {
                            AccountTipsManager.this.callback.onResult(false);
                        } else {
                            AccountTipsManager.this.callback.onResult(true);
                        }
                    }
                    // Clearing the callback means each request gets at most one result; a failed
                    // load below reports false.
                    AccountTipsManager.this.callback = null;
                }

                @Override
                public void onWalletFailed(int errno, String msg) {
                    if (walletListener != null) {
                        MyWalletCache.getInstance().removeListener(walletListener);
                        walletListener = null;
                    }
                    if (AccountTipsManager.this.callback != null) {
                        AccountTipsManager.this.callback.onResult(false);
                    }
                    AccountTipsManager.this.callback = null;
                }
            };
            MyWalletCache.getInstance().addListener(walletListener);
        }
        MyWalletCache.getInstance().refresh();
    }

    public void showAccountSnackbar(final Activity activity) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflated without a parent and padded by the top window inset, then added at the child
        // count so it draws above the existing content.
        tipsContainer = (ViewGroup) layoutInflater.inflate(R.layout.coordinglayout, null);
        tipsContainer.setPadding(0, MarginWindowInsetsKt.getTopInset(), 0, 0);
        if (getContentView(activity) != null) {
            final int indexOfChild = getContentView(activity).getChildCount();
            getContentView(activity).addView(tipsContainer, indexOfChild);
        }

        if (tipsContainer == null) {
            return;
        }

        final TSnackbar snackbar = TSnackbar.make(activity.getApplicationContext(),
                tipsContainer, "您的账号安全系数较低，点此加强账户安全", 0);

        final TSnackbar.SnackbarLayout sbView = (TSnackbar.SnackbarLayout) snackbar.getView();

        sbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration opens with type 1; if starting it throws, the error is printed and
                // the snackbar is still dismissed.
                try {
                    Intent intent = new Intent(activity, RegisterActivity.class);
                    intent.putExtra("type", 1);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    public interface OnAccountTipsCallback {
        void onResult(boolean needShowTips);
    }
}
