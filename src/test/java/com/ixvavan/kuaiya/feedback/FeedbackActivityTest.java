package com.ixvavan.kuaiya.feedback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.bralefen.base.permission.dialog.PrivatePolicyManager;
import com.bralefen.dispatch.ActivityH5Dispatch;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.JumpUtils;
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
        PrivatePolicyManager.setAgreed(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // a page's feedback link, through the app's link dispatcher
        JumpUtils.H5Inner.create("bralefen://bralefen.com/goto/feedback").start(RuntimeEnvironment.getApplication());
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityH5Dispatch dispatch = Robolectric.buildActivity(ActivityH5Dispatch.class, link).setup().get();
        Intent page = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), page.getComponent().getClassName());
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, page).setup().get();

        activity.findViewById(R.id.cv3).performClick();
        assertEquals(activity.getString(R.string.a44), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.a_8)).setText("the gift list is empty");
        activity.findViewById(R.id.cv3).performClick();
        assertEquals(activity.getString(R.string.a43), ShadowToast.getTextOfLatestToast());
    }
}
