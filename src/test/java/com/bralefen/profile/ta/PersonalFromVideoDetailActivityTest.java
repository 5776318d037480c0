/*
 * Checks how a profile is opened from a video. It stores a viewer uid, calls the static
 * openPersonalPage with the application context, and reads the next started intent from the
 * application's shadow to check the target class and the "userid" extra. It then builds the
 * activity from that same intent, so it starts exactly as the app would start it. After finish(),
 * it checks the enter and exit animation resources that the activity handed to the pending
 * transition.
 */
package com.bralefen.profile.ta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bralefen.manager.PreferenceManagerLite;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A profile opened from a video: it slides in over the video and slides back out when closed. */
@RunWith(RobolectricTestRunner.class)
public class PersonalFromVideoDetailActivityTest {

    @Test
    public void opensWithTheUserAndSlidesOutWhenClosed() {
        // The stored viewer uid differs from the opened user id, so the page opened is another
        // user's profile.
        PreferenceManagerLite.setString("uid", "3001");
        PersonalFromVideoDetailActivity.openPersonalPage(RuntimeEnvironment.getApplication(), "2001", "video", 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PersonalFromVideoDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2001", started.getStringExtra("userid"));

        PersonalFromVideoDetailActivity activity = Robolectric.buildActivity(PersonalFromVideoDetailActivity.class, started).setup().get();
        // finish() is called directly, and the shadow records the transition animations passed by
        // the activity, which the two assertions then read.
        activity.finish();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(R.anim.ag, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.d_, shadow.getPendingTransitionExitAnimationResourceId());
    }
}
