package com.qihoo.videocloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.qihoo.videocloud.config.CloudControlNet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QHVCNetCloudControlTest {

    @Test
    public void netSwitchesAreReadFromTheNetObject() {
        CloudControlNet net = CloudControlNet.fromJsonStr(
                "{\"upload\":{\"enable\":1},\"net\":{\"enable_localserver\":1,\"enable_p2p\":0,"
                        + "\"enable_preload_cache\":1,\"first_localserver_then_p2p\":1}}");
        assertEquals(1, net.getEnableLocalserver());
        assertEquals(0, net.getEnableP2P());
        assertEquals(1, net.getEnablePreloadCache());
        assertEquals(0, net.getEnablePersistence());
        assertEquals(1, net.getFirstLocalserverThenP2P());
    }

    @Test
    public void missingOrBrokenConfigTurnsEverythingOff() {
        for (String json : new String[]{null, "", "{", "{\"upload\":{}}"}) {
            CloudControlNet net = CloudControlNet.fromJsonStr(json);
            assertNotNull(net);
            assertEquals(0, net.getEnableLocalserver());
            assertEquals(0, net.getEnableP2P());
        }
    }
}
