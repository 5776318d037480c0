package com.bralefen.base.permission.dialog;

import com.bralefen.manager.PreferenceManagerLite;

/**
 * Whether the user has agreed to the privacy policy. Until they agree, the app runs in safe mode
 * and the policy dialog is due. The agreement and the policy version agreed to survive a restart.
 */
public class PrivatePolicyManager {
    /** The policy version this build shows; the server is told which version was agreed to. */
    private static final int AGREEMENT_VERSION = 1;
    private static final String KEY_AGREED = "privacy_policy_agreed";
    private static final String KEY_AGREEMENT_VERSION = "agreement_version";

    /** False when the privacy configuration skips the policy altogether. */
    public static boolean showPolicy = true;

    private static final PrivatePolicyManager INSTANCE = new PrivatePolicyManager();

    private boolean needShow = true;

    private PrivatePolicyManager() {
    }

    public static PrivatePolicyManager getInstance() {
        return INSTANCE;
    }

    public static void setAgreed(boolean agreed) {
        PreferenceManagerLite.putBoolean(KEY_AGREED, agreed);
        if (agreed) {
            PreferenceManagerLite.putInt(KEY_AGREEMENT_VERSION, AGREEMENT_VERSION);
        }
    }

    /** The policy version agreed to, or 0 before any agreement. */
    public static int getAgreementVersion() {
        return PreferenceManagerLite.getInt(KEY_AGREEMENT_VERSION, 0);
    }

    public boolean isPolicyAgreed() {
        return !showPolicy || PreferenceManagerLite.getBoolean(KEY_AGREED, false);
    }

    public boolean hasAgreed() {
        return isPolicyAgreed();
    }

    /** Safe mode: nothing personal is collected before the policy is agreed to. */
    public boolean isSafeMode() {
        return !isPolicyAgreed();
    }

    /** The dialog is due while the policy is not agreed to and nobody put it off. */
    public boolean needShowDialog() {
        return needShow && !isPolicyAgreed();
    }

    public boolean hasPrivacyPolicy() {
        return needShowDialog();
    }

    public void agree() {
        setAgreed(true);
    }

    public void setNeedShow(boolean show) {
        needShow = show;
    }

    /** Withdraws the agreement, so the dialog is due again. */
    public void reset() {
        PreferenceManagerLite.remove(KEY_AGREED);
        PreferenceManagerLite.remove(KEY_AGREEMENT_VERSION);
        needShow = true;
    }
}
