/*
 * Holds a lazily created singleton whose clearAccountData wipes per-user state across many app
 * modules: publishing data, first-charge and payment state, several stored preferences, party room
 * fields, snackbar messages, push and analytics user ids, stored user info and state, blacklist,
 * caches, WebView cookies and wallet data. Push is told about logout early and re-initialized near
 * the end, after user info and cookies are cleared.
 */
package com.bralefen.me.accountswitch;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.bralefen.base.BaseApplication;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.dynamicpublish.DynamicPublishManager;
import com.bralefen.firstcharge.FirstChargeManager;
import com.bralefen.live.faceu.FaceuListManager;
import com.bralefen.main.exploretag.manager.ExploreTagManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.playwith.PlayWithDialogManager;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.bralefen.snackbar.bar.SnackBarHelper;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.Utils;
import com.bralefen.view.payBean.PaymentMethod;
import com.bralefen.wallet.MyWalletCache;
import com.qihoo.qpush.report.StatAgent;

public class AccountManager {
    private static AccountManager instance;

    private AccountManager() {
    }

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from each creating
     * one.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Syncs before and after removing all cookies so the removal reaches storage; any Throwable is
     * swallowed so a cookie problem never stops clearAccountData from running its remaining steps.
     */
    private void clearCookies() {
        try {
            CookieSyncManager.createInstance(BaseApplication.getContext()).sync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Throwable t) {
            // Ignore
        }
    }

    public void clearAccountData() {
        DynamicPublishManager.getInstance().clear();
        FirstChargeManager.reset();
        PreferenceManagerLite.remove("SUN_LAYOUT_ISCLICK");
        PreferenceManagerLite.remove("sun_layout_isclick_num");
        PreferenceManagerLite.remove("key_award_not_received");
        PreferenceManager.partyState = PreferenceManager.PartyState.none;
        PreferenceManager.partyRoomId = "";
        PreferenceManager.partyLiveId = "";
        PaymentMethod.reset();
        SnackBarHelper.getInstance().clearMessages();
        // Logout reaches push while user ids are still set; the push client is re-initialized only
        // after user info, user state and cookies are gone.
        PushInitManager.getInstance().onLogout();
        StatAgent.setUserId(BaseApplication.getContext(), null);
        EventAgentWrapper.setUid(null);
        UserUtils.clearUserInfo(0);
        Utils.clearUserState();
        BlackManager.getInstance().clear();
        ExploreTagManager.clearCache();
        clearCookies();
        PushInitManager.getInstance().reInitPush();
        WorldRedPackageManager.getInstance().clearReceivers();
        MyWalletCache.getInstance().clear();
        FaceuListManager.clearCharmList();
        PlayWithDialogManager.reset();
    }
}
