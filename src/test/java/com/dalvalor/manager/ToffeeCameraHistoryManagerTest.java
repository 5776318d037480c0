/*
 * Saves four CameraInfo records through the history manager singleton, the fourth reusing id "a"
 * with a new title. It then calls the static load as an app start does and checks both the full
 * list and the history list. The run ends by deleting a record and loading again.
 */
package com.dalvalor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.bralefen.env.AppEnvLite;
import com.dalvalor.db.CameraInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToffeeCameraHistoryManagerTest {

    /**
     * Builds a record whose title is "clip " plus the id, so a changed title is easy to tell
     * apart.
     */
    private static CameraInfo video(String id, int type, long savedAt) {
        CameraInfo info = new CameraInfo();
        info.videoId = id;
        info.type = type;
        info.mSaveTime = savedAt;
        info.mTitle = "clip " + id;
        return info;
    }

    @Test
    public void draftsOutliveARestartNewestFirstAndDeletedOnesStayGone() {
        Context app = RuntimeEnvironment.getApplication();
        // The environment is set up before the manager singleton is first used.
        AppEnvLite.init(app, app.getPackageName(), "8.1.9.1029", 1029, "kuaiya", "test");
        ToffeeCameraHistoryManager history = ToffeeCameraHistoryManager.getInstance();
        history.saveCameraInfo(video("a", CameraInfo.DRAFT, 100));
        history.saveCameraInfo(video("b", CameraInfo.NORMAL, 200));
        history.saveCameraInfo(video("c", CameraInfo.DRAFT, 300));
        CameraInfo renamed = video("a", CameraInfo.DRAFT, 100);
        renamed.mTitle = "renamed";
        // This has the same id and save time as the first "a", so three records after load show
        // that saving replaced "a" instead of adding a fourth.
        history.saveCameraInfo(renamed);

        // app start
        ToffeeCameraHistoryManager.load();
        assertEquals(3, history.getCameraInfoList().size());
        // Only drafts appear in getHistoryList, newest save time first: "c" at 300 comes before
        // "a" at 100, and "b" (NORMAL) is left out.
        assertEquals("c", history.getHistoryList().get(0).videoId);
        assertEquals("renamed", history.getHistoryList().get(1).mTitle);
        assertEquals(2, history.getHistoryList().size());

        history.deleteByVideoId("c");
        ToffeeCameraHistoryManager.load();
        // Loading again after the delete does not bring "c" back, and "a" moves to the front of
        // the history.
        assertNull(history.getCameraInfo("c"));
        assertEquals("a", history.getHistoryList().get(0).videoId);
    }
}
