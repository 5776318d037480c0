package com.bralefen.privacy;

import android.content.Context;

import com.bralefen.env.AppEnvLite;
import com.bralefen.h5.H5UrlConstants;
import com.ixvavan.kuaiya.R;

/**
 * How this build treats privacy before and without the user's consent: whether the policy dialog
 * is shown, what runs when permissions are refused, which agreements and data are shown or sent.
 */
public class PrivacyCommon {

    /** Refused permissions close the page (true) instead of letting the app go on without them. */
    private final boolean strict = false;
    /** Refused start permissions lead to the basic (fallback) mode. */
    private final boolean permissionFallback = true;
    private final boolean showAgreement = true;
    private final boolean showRecommend = true;

    // ---- consent and start ----

    /** The privacy policy dialog is shown before anything else runs. */
    public boolean skipPrivacyPolicy() {
        return false;
    }

    /** Reading the list of installed apps is not allowed. */
    public boolean isAppListPermissionAllowed() {
        return false;
    }

    /** Safe mode (no data collection until consent) stays on. */
    public boolean isSafeModeDisabled() {
        return false;
    }

    /** The phone permission is asked for, not assumed. */
    public boolean grantPhonePermissionByDefault() {
        return false;
    }

    public boolean isSkipPhonePermission() {
        return false;
    }

    /** Device information is sent only after consent. */
    public boolean isDeviceInfoAllowed() {
        return false;
    }

    public boolean isPermissionFallbackEnabled() {
        return permissionFallback;
    }

    // ---- refused permissions ----

    public boolean isStrict() {
        return strict;
    }

    public boolean isStrictMode() {
        return strict;
    }

    public boolean isRestricted() {
        return strict;
    }

    // ---- agreements and recommendation ----

    public boolean isLoginAgreementEnabled() {
        return showAgreement;
    }

    public boolean isAgreementHidden() {
        return !showAgreement;
    }

    public boolean shouldHideAgreement() {
        return !showAgreement;
    }

    /** The agreement links are hidden in privacy mode. */
    public boolean isPrivacyMode() {
        return !showAgreement;
    }

    /** Personalised recommendation can be switched by the user. */
    public boolean showRecommend() {
        return showRecommend;
    }

    // ---- the policy dialog ----

    public String getTitle() {
        return string(R.string.corerest_privacy_title);
    }

    public String getContent() {
        return string(R.string.corerest_privacy_content);
    }

    public String getPolicyUrl() {
        return H5UrlConstants.PRIVACY_POLICY;
    }

    private static String string(int id) {
        Context context = AppEnvLite.getContext();
        return context == null ? "" : context.getString(id);
    }
}
