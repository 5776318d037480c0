package com.bralefen.mytask;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.bralefen.detail.refactor.livefeature.actionbar.TaskEventBean;
import com.bralefen.manager.EventBusManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyAssignmentActivityTest {

    @Test
    public void theLivesEndClosesTheTaskPanel() throws Exception {
        StandInServer server = StandInServer.start().useForApp();
        try {
            // as the live room's task button opens it
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyAssignmentActivity.class)
                    .putExtra("anchor_living_task", false).putExtra("living_room_task", true);
            Activity panel = Robolectric.buildActivity(MyAssignmentActivity.class, intent).setup().get();
            assertFalse(panel.isFinishing());

            // PlayView posts this when the live ends
            EventBusManager.getInstance().getEventBus().post(new TaskEventBean(TaskEventBean.getTYPE_MY_TASK_FINISH()));
            assertTrue(panel.isFinishing());
        } finally {
            server.stop();
        }
    }
}
