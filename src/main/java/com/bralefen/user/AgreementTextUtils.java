package com.bralefen.user;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.bralefen.h5.H5UrlConstants;
import com.bralefen.utils.JumpUtils;
import com.ixvavan.kuaiya.R;

/**
 * The consent line of the sign-in and register screens: a lead-in text followed by the User
 * Agreement and the Privacy Policy, each drawn in the highlight colour and opening its page when
 * tapped.
 */
public class AgreementTextUtils {

    public static void setAgreementText(Activity activity, TextView textView, String leadIn, int highlightColor) {
        SpannableStringBuilder text = new SpannableStringBuilder(leadIn);
        text.append(' ');
        appendLink(activity, text, activity.getString(R.string.cor), H5UrlConstants.USER_AGREEMENT, highlightColor);
        text.append(activity.getString(R.string.beans_and));
        appendLink(activity, text, activity.getString(R.string.xt), H5UrlConstants.PRIVACY_POLICY, highlightColor);
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(0);
    }

    public static void applyAgreementText(Activity activity, TextView textView, int highlightColor) {
        setAgreementText(activity, textView, activity.getString(R.string.beans_agreement_lead_in), highlightColor);
    }

    public static void setText(Activity activity, TextView textView, int highlightColor) {
        applyAgreementText(activity, textView, highlightColor);
    }

    public static void setupAgreementText(Activity activity, TextView textView, int highlightColor) {
        applyAgreementText(activity, textView, highlightColor);
    }

    private static void appendLink(final Activity activity, SpannableStringBuilder text, String title,
                                   final String url, final int color) {
        int start = text.length();
        text.append(title);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                JumpUtils.H5Inner.newAgreementBuilder(url).start(activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
