package com.bralefen.base.permission.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bralefen.env.AppEnvLite;
import com.bralefen.statistics.Statistics;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivatePolicyManagerTest {

    @Test
    public void untilThePolicyIsAgreedTheAppIsInSafeModeAndHandsOutNoStatisticsId() {
        Context context = RuntimeEnvironment.getApplication();
        AppEnvLite.init(context, context.getPackageName(), "1.0", 1, "kuaiya", "test");
        PrivatePolicyManager manager = PrivatePolicyManager.getInstance();
        manager.reset(); // a fresh install, whatever an earlier test in this JVM agreed to
        Statistics.statisticsId = ""; // and no statistics id made yet
        List<String> ids = new ArrayList<>();

        assertTrue(manager.needShowDialog());
        Statistics.init(context, "test", "", manager.isSafeMode(), ids::add);
        assertTrue(ids.isEmpty());
        assertFalse(Statistics.isRidReady());

        // The user agrees on the cover dialog.
        manager.agree();
        assertFalse(manager.needShowDialog());
        assertFalse(manager.isSafeMode());
        assertEquals(1, PrivatePolicyManager.getAgreementVersion());
        Statistics.init(context, "test");
        Statistics.requestRid(context, ids::add);
        Statistics.requestRid(context, ids::add);
        assertEquals(2, ids.size());
        assertEquals(ids.get(0), ids.get(1)); // one id per install

        // Withdrawn at login: the dialog is due again.
        manager.reset();
        assertTrue(manager.needShowDialog());
        assertEquals(0, PrivatePolicyManager.getAgreementVersion());
    }
}
