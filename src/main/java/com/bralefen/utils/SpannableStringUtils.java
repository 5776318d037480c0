/*
 * Collects styled pieces into one SpannableStringBuilder. A piece's text and style wait in the
 * Builder fields until append or create commits them, so the setters style the text given last and
 * must come before the next append. After each commit the style fields are reset, so no style
 * carries into the next piece.
 */
package com.bralefen.utils;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.bralefen.env.AppEnvLite;

/**
 * Builds styled text piece by piece: getBuilder(text) starts the first piece, the setters style
 * the current piece, append starts the next one, and create gives the whole text.
 */
public class SpannableStringUtils {

    public static Builder getBuilder(CharSequence text) {
        return new Builder(text);
    }

    public static class Builder {
        /**
         * create returns this same object, so anything appended after create is added to the text
         * already handed out.
         */
        private final SpannableStringBuilder mResult = new SpannableStringBuilder();
        private CharSequence mText;
        private int mForegroundColor;
        /**
         * A separate flag is needed because 0 is itself a valid color (fully transparent).
         */
        private boolean mHasColor;
        private ClickableSpan mClickSpan;
        /**
         * 0 means no drawable.
         */
        private int mDrawableRes;
        private boolean mAlignCenter;

        Builder(CharSequence text) {
            // Null becomes "", so the piece still commits; null in mText marks a piece that has
            // already been committed.
            mText = text == null ? "" : text;
        }

        public Builder setForegroundColor(int color) {
            mForegroundColor = color;
            mHasColor = true;
            return this;
        }

        /** Makes the piece clickable; the TextView needs LinkMovementMethod. */
        public Builder setClickSpan(ClickableSpan span) {
            mClickSpan = span;
            return this;
        }

        /** Shows the drawable in place of the piece's text. */
        public Builder setDrawableRes(int resId) {
            mDrawableRes = resId;
            return this;
        }

        public Builder setResourceId(int resId) {
            return setDrawableRes(resId);
        }

        /** Centres the piece's drawable on the text line instead of resting on the baseline. */
        public Builder setAlignCenter(boolean center) {
            mAlignCenter = center;
            return this;
        }

        public Builder setCenterVertical(boolean center) {
            return setAlignCenter(center);
        }

        public Builder append(CharSequence text) {
            commit();
            mText = text == null ? "" : text;
            return this;
        }

        public SpannableStringBuilder create() {
            commit();
            return mResult;
        }

        private void commit() {
            // After create, mText is null, so a second create does not append the last piece
            // again.
            if (mText == null) {
                return;
            }
            // An ImageSpan draws over the characters it covers, so an empty piece with a drawable
            // gets one space to cover; otherwise the span would be empty and nothing would show.
            CharSequence text = mText.length() == 0 && mDrawableRes != 0 ? " " : mText;
            int start = mResult.length();
            mResult.append(text);
            int end = mResult.length();
            if (mHasColor) {
                // With EXCLUSIVE_EXCLUSIVE, text appended right after this range does not take on
                // its span.
                mResult.setSpan(new ForegroundColorSpan(mForegroundColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (mClickSpan != null) {
                mResult.setSpan(mClickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (mDrawableRes != 0) {
                Drawable d = AppEnvLite.getContext().getResources().getDrawable(mDrawableRes, null);
                // ImageSpan sizes itself from the drawable's bounds, and with bounds of zero it
                // draws nothing.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                // ALIGN_CENTER exists only from API 29, so older systems fall back to baseline
                // alignment even when centring was asked for.
                int align = mAlignCenter && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
                        ? DynamicDrawableSpan.ALIGN_CENTER : DynamicDrawableSpan.ALIGN_BASELINE;
                mResult.setSpan(new ImageSpan(d, align), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mText = null;
            mHasColor = false;
            mClickSpan = null;
            mDrawableRes = 0;
            mAlignCenter = false;
        }
    }
}
