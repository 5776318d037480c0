/*
 * Checks that WarningReportService.INSTANCE.reportPayFailure reaches the server as a "pay_failure"
 * warning with its channel, code and message. A server from StandInServer is started and set up
 * for the app before each test and stopped after it. The test waits for the "warnings" table to
 * fill, then reads row "1".
 */
package com.bralefen.network.service.warning;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WarningReportServiceTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void payFailureIsReportedToTheServer() throws Exception {
        WarningReportService.INSTANCE.reportPayFailure("weixin", -2, "user cancelled");

        // Polls every 10 ms for up to 15 s because the row may be stored after reportPayFailure
        // returns; if none arrives, the reads below fail.
        long end = System.currentTimeMillis() + 15000;
        while (server.store().table("warnings").size() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        JsonObject warning = server.store().find("warnings", "1");
        assertEquals("pay_failure", warning.get("kind").getAsString());
        assertEquals("weixin", warning.get("channel").getAsString());
        // The int -2 is read back with getAsString, so this passes whether the row keeps it as the
        // number or the string "-2".
        assertEquals("-2", warning.get("code").getAsString());
        assertEquals("user cancelled", warning.get("msg").getAsString());
    }
}
