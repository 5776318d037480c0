package com.ixvavan.kuaiya.feedback;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.bralefen.env.AppEnvLite;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Feedback is sent only with both a text and a way to reach the user. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void sendingAsksFirstForTheTextThenForTheContact() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        activity.findViewById(R.id.cv3).performClick();
        assertEquals(activity.getString(R.string.a44), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.a_8)).setText("the gift list is empty");
        activity.findViewById(R.id.cv3).performClick();
        assertEquals(activity.getString(R.string.a43), ShadowToast.getTextOfLatestToast());
    }
}
