package com.bralefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LivingLogTest {

    private static ShadowLog.LogItem last(String tag) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        return items.get(items.size() - 1);
    }

    @Test
    public void partsAreJoinedAndATrailingThrowableBecomesTheStackTrace() {
        LivingLog.logFormat("PKViewsGroup", "startPk:cosumeTime:", 12, "leftTime:", 30L);
        assertEquals("startPk:cosumeTime:12leftTime:30", last("PKViewsGroup").msg);
        assertEquals(Log.DEBUG, last("PKViewsGroup").type);

        LivingLog.d("ChatCustomChat", "parse text_style failed", new IllegalStateException("bad style"));
        String msg = last("ChatCustomChat").msg;
        assertTrue(msg.startsWith("parse text_style failed\n"));
        assertTrue(msg.contains("IllegalStateException: bad style"));
    }

    @Test
    public void aPatternIsFormattedAndABrokenOneFallsBackToJoining() {
        LivingLog.error("PROOM6", "getMyPermission failed errno:%d,msg:%s", 1005, "busy");
        assertEquals("getMyPermission failed errno:1005,msg:busy", last("PROOM6").msg);
        assertEquals(Log.ERROR, last("PROOM6").type);

        LivingLog.debug("rate", "100%", " done");
        assertEquals("100% done", last("rate").msg);
    }
}
