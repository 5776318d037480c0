package com.bralefen.lashou.view;

import android.widget.TextView;

/**
 * Pieces of the activity subscript templates: what a countdown does when it runs out.
 */
public class ActivitySubscriptTemplateLoader {

    public interface OnCountDownOver {
        void onCountDownOver(long endTime, long serverTime);
    }

    /** When the countdown runs out its text becomes the template's text for that moment. */
    public static class CountOverImpl implements OnCountDownOver {
        private final TextView textView;
        private final String countdownContent;

        public CountOverImpl(TextView textView, String countdownContent) {
            this.textView = textView;
            this.countdownContent = countdownContent;
        }

        @Override
        public void onCountDownOver(long endTime, long serverTime) {
            textView.setText(countdownContent);
        }
    }
}
