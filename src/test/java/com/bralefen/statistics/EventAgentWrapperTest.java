package com.bralefen.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventAgentWrapperTest {

    private static QHStatAgent.Event last() {
        List<QHStatAgent.Event> events = QHStatAgent.getEvents();
        return events.get(events.size() - 1);
    }

    @Test
    public void eventsReachTheAgentWithUserOnlyOnTheCentralPath() {
        Context context = RuntimeEnvironment.getApplication();
        EventAgentWrapper.setUid("10086");

        EventAgentWrapper.onEvent(context, "private_dlg_agree", "private_dlg_last_state", "1");
        QHStatAgent.Event event = last();
        assertEquals("private_dlg_agree", event.id);
        assertEquals("1", event.attributes.get("private_dlg_last_state"));
        assertEquals("10086", event.attributes.get("__user__"));
        assertEquals(QHStatAgent.DataUploadLevel.L5, event.level);

        EventAgentWrapper.onDIDEvent(context, "did-1");
        event = last();
        assertEquals("did_event", event.id);
        assertEquals("did-1", event.attributes.get("did"));
        assertFalse(event.attributes.containsKey("__user__"));
        assertEquals(QHStatAgent.DataUploadLevel.L9, event.level);

        int before = QHStatAgent.getEvents().size();
        EventAgentWrapper.onEvent(null, "dropped", "k", "v");
        assertEquals(before, QHStatAgent.getEvents().size());
    }
}
