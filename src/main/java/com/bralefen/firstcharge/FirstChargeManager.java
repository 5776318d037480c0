package com.bralefen.firstcharge;

import android.app.Activity;
import android.text.TextUtils;

import com.bralefen.firstcharge.bean.FirstChargeBean;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.payment.bean.FirstPayJudgeBean;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;

/**
 * The first-charge offer: whether the user may still take it (in its time window and not charged
 * yet), and the offer's page shown at most once a day on the main screen. Whether the user has
 * charged is remembered per user.
 */
public class FirstChargeManager {

    public static final String STATUS_URL = "https://" + HttpConstant.HOST + "/wallet/firstChargeStatus";
    public static final String JUDGE_URL = "https://" + HttpConstant.HOST + "/wallet/firstPayJudge";
    static final String KEY_CHARGED = "first_charged_";

    private static volatile FirstChargeManager instance;

    public static FirstChargeManager getInstance() {
        if (instance == null) {
            synchronized (FirstChargeManager.class) {
                if (instance == null) {
                    instance = new FirstChargeManager();
                }
            }
        }
        return instance;
    }

    private FirstChargeManager() {
    }

    /** The offer is open: in its time window and the user has not charged yet. */
    public static boolean isFirstChargeValid(FirstChargeBean bean) {
        return bean != null && bean.summary != null && bean.summary.is_in_time && !bean.summary.first_charged;
    }

    /** The current user has charged before (as the last status answer said). */
    public static boolean hasFirstCharged() {
        return PreferenceManagerLite.getBoolean(KEY_CHARGED + UserUtilsLite.getUid(), false);
    }

    /** Forgets what is known of the current user (log out, another account). */
    public static void reset() {
        PreferenceManagerLite.putBoolean(KEY_CHARGED + UserUtilsLite.getUid(), false);
    }

    /** Asks the offer's state for an entry point ("profile", "main"...); the answer also updates hasFirstCharged. */
    public void checkFirstChargeStatus(String from, final ModelRequestListener<FirstChargeBean> listener) {
        ModelRequest<FirstChargeBean> request = new ModelRequest<>(STATUS_URL, new ModelRequestListener<FirstChargeBean>() {
            @Override
            public void onAsyncResponse(FirstChargeBean bean) {
                if (bean != null && bean.summary != null) {
                    PreferenceManagerLite.putBoolean(KEY_CHARGED + UserUtilsLite.getUid(), bean.summary.first_charged);
                }
                if (listener != null) {
                    listener.onAsyncResponse(bean);
                }
            }

            @Override
            public void onResponse(FirstChargeBean bean) {
                if (listener != null) {
                    listener.onResponse(bean);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, FirstChargeBean bean) {
                if (listener != null) {
                    listener.onFailure(error, errno, msg, bean);
                }
            }
        });
        request.addGetParameter("from", from);
        HttpClient.addRequest(request);
    }

    /** Asks whether the offer's page is to be shown now; the answer holds its url (empty: none). */
    public void requestFirstPayJudge(ModelRequestListener<FirstPayJudgeBean> listener) {
        HttpClient.addRequest(new ModelRequest<>(JUDGE_URL, listener));
    }

    /** Shows the offer's page over the activity when the server gives one; the time shown is kept. */
    public void show(final Activity activity) {
        if (!UserUtilsLite.isLogin() || hasFirstCharged()) {
            return;
        }
        requestFirstPayJudge(new ModelRequestListener<FirstPayJudgeBean>() {
            @Override
            public void onAsyncResponse(FirstPayJudgeBean bean) {
            }

            @Override
            public void onResponse(FirstPayJudgeBean bean) {
                if (bean == null || TextUtils.isEmpty(bean.url) || activity == null || activity.isFinishing()) {
                    return;
                }
                PreferenceManager.saveFirstChargeTime();
                JumpUtils.H5RoundDialog.with(bean.url).show();
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, FirstPayJudgeBean bean) {
            }
        });
    }
}
