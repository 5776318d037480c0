package com.bralefen.lashou.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bralefen.lashou.LashouSubscriptManager;

/**
 * Countdown text of an activity subscript: registered with LashouSubscriptManager, whose
 * one-second tick calls refreshTime; the fetcher gives the text for the server time and is told
 * once when the time is up.
 */
public class ActivitySubscriptTimerTextView extends AppCompatTextView {

    public interface TimeFetcher {
        boolean isFinished(long curTime);

        String getCountdownText(long curTime);

        void onFinish(long serverTime);
    }

    private TimeFetcher timeFetcher;

    public ActivitySubscriptTimerTextView(Context context) {
        super(context);
    }

    public ActivitySubscriptTimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimeFetcher(TimeFetcher timeFetcher) {
        this.timeFetcher = timeFetcher;
    }

    public void refreshTime() {
        TimeFetcher fetcher = timeFetcher;
        if (fetcher == null) {
            return;
        }
        long now = LashouSubscriptManager.getInstance().currentServerTime();
        if (fetcher.isFinished(now)) {
            timeFetcher = null;
            fetcher.onFinish(now);
        } else {
            setText(fetcher.getCountdownText(now));
        }
    }
}
