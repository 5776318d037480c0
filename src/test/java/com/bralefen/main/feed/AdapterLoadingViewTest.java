/*
 * Checks how the footer handles taps: in the failed state a tap calls the listener once, while in
 * the no-more state a tap calls nothing.
 */
package com.bralefen.main.feed;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdapterLoadingViewTest {

    /**
     * Counts listener calls across the whole test.
     */
    private int requests;

    @Test
    public void failedPageIsRetriedOnTapAndTheLastPageIsNot() {
        AdapterLoadingView footer = new AdapterLoadingView(RuntimeEnvironment.getApplication());
        footer.setListener((View view, AdapterLoadingView loadingView, boolean noMore, boolean visible) -> {
            requests++;
            // Switches the footer to loading as a real loader would, which the assertion after the
            // first tap relies on.
            loadingView.setStatus(AdapterLoadingView.STATUS_LOADING);
        });

        footer.updateState(false, true);
        assertEquals(AdapterLoadingView.STATUS_FAILED, footer.getStatus());
        footer.performClick();
        assertEquals(1, requests);
        assertEquals(AdapterLoadingView.STATUS_LOADING, footer.getStatus());

        footer.updateState(true, false);
        assertEquals(AdapterLoadingView.STATUS_NO_MORE, footer.getStatus());
        footer.performClick();
        // Still 1, since the tap in the no-more state does not reach the listener.
        assertEquals(1, requests);
    }
}
