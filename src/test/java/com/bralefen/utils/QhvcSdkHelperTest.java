/*
 * Checks that QhvcSdkHelper starts the SDK with the app's version and unique id and loads the
 * stats native library. A second initSdk must not replace the config. After a connectivity
 * broadcast, the config's network type follows the current network. A service-area update with an
 * empty area keeps the earlier area while turning cloud control off.
 */
package com.bralefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bralefen.env.AppEnvLite;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.sdk.ServiceAreaConfig;
import com.qihoo.livecloud.tools.NetUtil;
import com.qihoo.livecloud.tools.Stats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (another instrumentation set): the SDK starts once per process, and the
// Application of an earlier test in a shared sandbox may have started it already.
@Config(instrumentedPackages = "com.qihoo.livecloud.tools")
public class QhvcSdkHelperTest {

    @Test
    public void initStartsTheSdkOnceAndFollowsNetworkAndArea() {
        Application app = RuntimeEnvironment.getApplication();
        AppEnvLite.init(app, "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");

        QhvcSdkHelper.getInstance().init();
        QHVCSdkConfig config = QHVCSdk.getInstance().getConfig();
        assertNotNull(config);
        assertEquals("1.0", config.getAppVersion());
        assertEquals(AppEnvLite.getUniqueId(), config.getMachineId());
        assertTrue(Stats.isSoLoaded());

        // A second start must leave the very same config object in place, which is checked with
        // assertSame.
        QhvcSdkHelper.getInstance().initSdk();
        assertSame(config, QHVCSdk.getInstance().getConfig());

        // A marker that only a receiver reacting to the broadcast would overwrite.
        config.setNetworkType("stale");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered only when the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NetUtil.getNetworkTypeName(app), config.getNetworkType());

        QHVCSdk.getInstance().updateCloudControlServiceArea("sg", true);
        // The empty area does not replace sg, but the false flag still applies to the config.
        QHVCSdk.getInstance().updateCloudControlServiceArea("", false);
        assertEquals("sg", ServiceAreaConfig.getCurrentArea());
        assertEquals(false, config.getEnableCloudControl());
    }
}
