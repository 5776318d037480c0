/*
 * Starts the task panel as the anchor's in-live panel and checks its fragment gets the
 * anchor-living flag. Posting the task-finish event on the app's event bus must then finish the
 * activity.
 */
package com.bralefen.mytask;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bralefen.detail.refactor.livefeature.actionbar.TaskEventBean;
import com.bralefen.manager.EventBusManager;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The anchor's task panel: it holds the task list and closes when the live ends. */
@RunWith(RobolectricTestRunner.class)
public class MyAssignmentActivityTest {

    @Test
    public void closesWhenTheLiveEnds() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The `true` second argument is what makes the fragment's anchor-living argument true
        // below.
        MyAssignmentActivity.start(host, true, false);
        Intent intent = shadowOf(host).getNextStartedActivity();
        MyAssignmentActivity activity = Robolectric.buildActivity(MyAssignmentActivity.class, intent).setup().get();
        MyAssignmentFragment fragment = (MyAssignmentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.a2j);
        assertTrue(fragment.getArguments().getBoolean(MyAssignmentActivity.Companion.getAnchorLivingTaskKey()));
        assertFalse(activity.isFinishing());

        // The activity is expected to be finishing right after the post, with no looper idling, so
        // the event is handled during the post call.
        EventBusManager.getInstance().getEventBus().post(new TaskEventBean(TaskEventBean.getTYPE_MY_TASK_FINISH()));
        assertTrue(activity.isFinishing());
    }
}
