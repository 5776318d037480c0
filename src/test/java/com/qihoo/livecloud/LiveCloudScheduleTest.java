/*
 * Checks the failure returns of LiveCloudSchedule.newSchedulePrepare under Robolectric. A Recorded
 * callback keeps the arguments of each scheduleCallback. Idling the main looper runs whatever the
 * call posted, so each test sees both the synchronous return code and any later callback.
 */
package com.qihoo.livecloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.livecloud.recorder.callback.RecorderCallBack;
import com.qihoo.livecloud.tools.LiveCloudConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveCloudScheduleTest {

    /**
     * Keeps only scheduleCallback's arguments, because the schedule tests check nothing else; the
     * other three callbacks are left empty on purpose.
     */
    private static class Recorded implements RecorderCallBack {
        final List<Object[]> schedules = new ArrayList<>();

        @Override
        public void scheduleCallback(int sessionId, int proto, String sn, String appKey, String mainAddr) {
            // The five arguments are boxed in call order, so result[0] is the session id,
            // result[1] the proto and result[2] the sn, as the assertions index them.
            schedules.add(new Object[]{sessionId, proto, sn, appKey, mainAddr});
        }

        @Override
        public void recorderState(int sessionId, int pubEvent, int param, String ctx) {
        }

        @Override
        public void snCallback(int sn, String sid) {
        }

        @Override
        public void onEncodedMessage(int encodeId, int type, ByteBuffer byteBuffer, int size, long pts) {
        }
    }

    /**
     * Only sid varies between the tests, so an empty sid can be tested apart from the fixed cid
     * and uid.
     */
    private static LiveCloudConfig config(String sid) {
        LiveCloudConfig config = new LiveCloudConfig();
        config.setSid(sid);
        config.setCid("live_bralefen");
        config.setUid("1001");
        return config;
    }

    @Test
    public void prepareWithoutReachableSchedulerReportsFailureOnce() {
        Recorded callback = new Recorded();
        int ret = LiveCloudSchedule.newSchedulePrepare("", "sk", "live", config("sid-1"), callback);
        assertEquals(-1, ret);
        // The list is still empty here, so the failure is posted to the main looper rather than
        // called inline.
        assertTrue(callback.schedules.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, callback.schedules.size());
        Object[] result = callback.schedules.get(0);
        assertEquals(-1, result[0]);
        assertEquals(0, result[1]);
        assertNull(result[2]);
    }

    @Test
    public void prepareWithoutSessionIdDoesNotStart() {
        Recorded callback = new Recorded();
        int ret = LiveCloudSchedule.newSchedulePrepare("", "sk", "live", config(""), callback);
        assertEquals(-2, ret);
        // Idling here shows that the -2 return posts no callback at all, not just a late one.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(callback.schedules.isEmpty());
    }
}
